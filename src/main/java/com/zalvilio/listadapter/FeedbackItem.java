/*
 * One feedback row with id, type, text and time; the int constructor arguments are stored in long
 * fields.
 */
package com.zalvilio.listadapter;

public class FeedbackItem {
    public long  m_iId = 0;
    public long  m_iType= 0;
    public String m_strText = "";           // Text content
    public String m_strTime = "";

    public FeedbackItem(int iId, int iType, String strText, String strTime){
        m_iId = iId;
        m_iType = iType;
        m_strText = strText;
        m_strTime = strTime;
    }
}
