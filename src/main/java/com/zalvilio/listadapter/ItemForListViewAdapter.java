/*
 * Holds one list row: an id, an optional color string and a list of column texts that callers read
 * and edit by column index.
 */
package com.zalvilio.listadapter;

import java.util.ArrayList;

public class ItemForListViewAdapter {

    private int m_iId;
    /**
     * The caller's list is kept, not copied, so setTextArr and addRowNumber change the list passed
     * in.
     */
    private ArrayList<String> m_strTextArr;
    private String m_strColor = "";         //= #FF00FF00
    public ItemForListViewAdapter(int id, ArrayList<String> listItem){
        m_iId = id;
        m_strTextArr = listItem;
    }

    public void setTextArr(ArrayList<String> newArr){
        m_strTextArr.clear();
        m_strTextArr.addAll(newArr);
    }

    public void setId(int newId) { m_iId = newId; }
    public int getId() { return m_iId; }

    public void setColor(String colorStr) {m_strColor = colorStr; }
    public String getColor() { return m_strColor; }

    public ArrayList<String> getStringList() {return m_strTextArr; }
    /**
     * Columns at or past the end give an empty string, and setText ignores them.
     */
    public String getText(int iCol){
        if(iCol >= m_strTextArr.size())
            return "";
        return m_strTextArr.get(iCol);
    }
    public void setText(int iCol, String newText){
        if(iCol < m_strTextArr.size())
            m_strTextArr.set(iCol, newText);
    }

    /**
     * Inserts the number as column 0 and shifts the rest up one, e.g. after addRowNumber(3),
     * getText(0) is "3" and the old column 0 is at 1.
     */
    public void addRowNumber(int number){
        if(m_strTextArr!=null)
            m_strTextArr.add(0, Integer.toString(number));
    }
}
