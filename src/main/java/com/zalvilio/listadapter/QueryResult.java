/*
 * Holds a query outcome: a success flag, column names, and rows as lists of string cells, all
 * empty until filled.
 */
package com.zalvilio.listadapter;

import java.util.ArrayList;

public class QueryResult {

    public boolean m_blSuccess = false;
    public ArrayList<String> m_strColumnNameArr;
    public ArrayList<ArrayList<String>> m_strData;

    public QueryResult(){
        m_blSuccess = false;
        m_strColumnNameArr = new ArrayList<>();
        m_strData = new ArrayList<>();
    }

}
