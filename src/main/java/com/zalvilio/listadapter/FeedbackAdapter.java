/*
 * Backs an Android list with chat-style feedback rows kept in an in-memory list of FeedbackItem.
 * Callers add, clear or remove rows, and each of those calls notifyDataSetChanged so the list view
 * asks again for getCount and getView. getView builds a nested LinearLayout holding the row's text
 * and time, pushed to the right with a different bubble background when the item's type is 1.
 */
package com.zalvilio.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilio.phbmscloud.R;

import java.util.ArrayList;

public class FeedbackAdapter extends BaseAdapter{
    private static final String TAG = "FeedbackAdapter";

    /**
     * Rows in display order; the list index is the position passed to getView, getItem and
     * getItemId.
     */
    private ArrayList<FeedbackItem> m_listItemArr;
    /**
     * Selected row, -1 until setCurRow is called.
     */
    private int m_iCurRow = -1;
    public Context m_context;

//    initialization
    public FeedbackAdapter(Context context){
        m_context = context;
        //initially it is an empty list
        this.m_listItemArr = new ArrayList<>();
    }
    /**
     * Pairs with the index returned by addOneRow; indexes at or past the end are ignored, and the
     * list is not refreshed.
     */
    public void setItemId(int iRow, int id){
        if(iRow < m_listItemArr.size())
            m_listItemArr.get(iRow).m_iId = id;
    }
    @Override
    public int getCount() {
        return m_listItemArr.size();
    }

    @Override
    public Object getItem(int i){
        // Gives null instead of throwing for positions at or past the end.
        if(i >= m_listItemArr.size())
            return null;
        return m_listItemArr.get(i);
    }

    @Override
    public long getItemId(int i){
        Log.d(TAG, " go into the getItemId founction()");
        // Positions before the start or at or past the end give -1. Otherwise the stored long id is returned.
        if(i < 0 || i >= m_listItemArr.size())
            return -1;
        return m_listItemArr.get(i).m_iId;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view tree is built on every call, so the recycled view argument is not reused.
        LinearLayout linearLayout = new LinearLayout(m_context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
        linearLayout.setPadding(12, 6, 12, 6);

        // Type 1 rows get 80 px of left padding and right gravity so the bubble sits at the right
        // edge; other types get the 80 px on the right and stay at the left.
        if (m_listItemArr.get(i).m_iType==1){
            linearLayout.setPadding(80, 6, 12, 6);
            linearLayout.setGravity(Gravity.RIGHT);
        }
        else {
            linearLayout.setPadding(12, 6, 80, 6);
        }

        // Wrap content lets the bubble's width follow its text.
        LinearLayout.LayoutParams lpForLinearLayout =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout_center = new LinearLayout(m_context);
        linearLayout_center.setOrientation(LinearLayout.VERTICAL);
        // The same type test picks the bubble drawable; the wider inner padding, 34, goes on the
        // right for type 1 and on the left otherwise.
        if (m_listItemArr.get(i).m_iType==1){
            linearLayout_center.setBackgroundResource(R.drawable.feedback_item_right);
            linearLayout_center.setPadding(22, 10, 34, 6);
        }
        else {
            linearLayout_center.setBackgroundResource(R.drawable.feedback_item);
            linearLayout_center.setPadding(34,10,18,6);
        }
        TextView txtContent = new TextView(m_context);
        txtContent.setTextColor(Color.parseColor("#333333"));
        txtContent.setTextSize(16);
        txtContent.setGravity(Gravity.LEFT);
        txtContent.setText(m_listItemArr.get(i).m_strText);
        linearLayout_center.addView(txtContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Added second to a vertical layout, so the time shows below the text.
        TextView txtTime = new TextView(m_context);
        txtTime.setTextColor(Color.parseColor("#000033"));
        txtTime.setTextSize(12);
        txtTime.setGravity(Gravity.LEFT);
        txtTime.setText(m_listItemArr.get(i).m_strTime);
        txtTime.setPadding(0, 0, 0, 4);
        linearLayout_center.addView(txtTime, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(linearLayout_center, lpForLinearLayout);

        // The row position becomes the view id.
        linearLayout.setId(i);

        return linearLayout;
    }

    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
    }

    /**
     * Appends a row, refreshes the list and returns its index, size minus one after the add, e.g.
     * 0 for the first row.
     */
    public int addOneRow(int iId, int iType, String strText, String strTime){
        m_listItemArr.add(new FeedbackItem(iId, iType, strText, strTime));
        this.notifyDataSetChanged();

        return m_listItemArr.size()-1;
    }
    public void clearItem(){
        m_listItemArr.clear();
        notifyDataSetChanged();
    }
    /**
     * Indexes at or past the end are ignored; later rows shift down one, so an index kept from
     * addOneRow that is past iRow now points at the next row.
     */
    public void removeItem(int iRow){
        if(iRow < m_listItemArr.size()) {
            m_listItemArr.remove(iRow);
            notifyDataSetChanged();
        }
    }
    /**
     * Stores the selection and refreshes the list.
     */
    public void setCurRow(int iRow){
        m_iCurRow = iRow;
        notifyDataSetChanged();
    }
    public int getCurRow(){
        return m_iCurRow;
    }
}
