/*
 * Lists transfer documents matching a fixed filter (document type, c_approve = 1, current
 * department) and lets the user narrow them by time, open one in a detail screen or open its edit
 * log. onCreate reads the edit and approve flags from the launching intent, builds the header
 * columns and wires both list views to one shared DbAccessAdapter, then loads with a today filter.
 * Each time button rewrites m_strTimeFilter and calls RetrieveDocu, which ANDs it onto the fixed
 * filter and reloads the adapter through MainActivity.m_dbAccess. Returning from the detail screen
 * re-reads only the row at m_iCurRow.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class DocuExchIn extends Activity
{
    /**
     * Request codes let onActivityResult tell the time-span picker's result apart from a return
     * from the detail screen.
     */
    private static final int REQUEST_CODE_SELECT_TIME_SPAN = 20001;
    private static final int REQUEST_CODE_SHOW_DETAIL = 20004;
    private ListView m_listViewOfColumn;
    private ListView m_listViewOfData;
    /**
     * Row index saved on a short tap so that only that row is re-queried when the detail screen
     * returns.
     */
    private int m_iCurRow = 0;

    String m_strTimeFilter = "";
    /**
     * Built once when the activity object is constructed, so it captures MainActivity.m_lDepartId
     * at that moment; later changes to that field do not reach this instance.
     */
    String m_strFixFilter = String.format( "c_docutype_id = 23 and c_approve = 1 and " +
            "c_depart_id = %d", MainActivity.m_lDepartId );
    String m_strVendorFilter = "";

    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    /**
     * Shared by the data list and the header's ColumnAdapter; its context is assigned in onCreate
     * before any query runs.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter( null );

    boolean m_blCanEdit = false;
    boolean m_blCanApprove = false;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The current row is set on the adapter before its id is read; the long id is narrowed
            // to int for the extra.
            m_adapterForListView.setCurRow( position );
            m_iCurRow = position;
            int iRcdId = (int)  m_adapterForListView.getItemId( position );
            Intent intent = new Intent();
            intent.setClass( DocuExchIn.this,  DocuExchInDetail.class);
            // The permission flags are passed through so the detail screen gets the same edit and
            // approve rights this screen received.
            intent.putExtra( "docuout_id", iRcdId );
            intent.putExtra( "edit", m_blCanEdit );
            intent.putExtra( "approve", m_blCanApprove );
            // Started for a result so that onActivityResult refreshes the tapped row afterwards.
            startActivityForResult( intent, REQUEST_CODE_SHOW_DETAIL );
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            m_adapterForListView.setCurRow( position );
            int iId = (int)m_adapterForListView.getItemId( position );
            Intent intent = new Intent();
            intent.setClass( DocuExchIn.this, EditLog.class);
            intent.putExtra( "record_id", iId );
            intent.putExtra( "table_name", "调拨入库单" );
            startActivity(intent);
            // Returning true consumes the long press, so the short-click listener does not also
            // open the detail screen.
            return true;
        }
    };

    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            // Reports RESULT_CANCELED with an empty intent, so the caller gets no data back.
            DocuExchIn.this.setResult( RESULT_CANCELED, intent );
            finish();
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Dispatches on the view id; an id matching none of the five buttons does nothing.
            int id = v.getId();

            if( id == R.id.btnToday )
            {
                onButtonToday();
            }
            else if( id == R.id.btnYesterday )
            {
                onButtonYesterday();
            }
            else if( id == R.id.btnOneWeek)
            {
                onButtonOneWeek();
            }
            else if( id == R.id.btnTimeSpan )
            {
                onButtonTimeSpan();
            }
            else if( id == R.id.btnTimeAll )
            {
                onButtonTimeAll();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docu_exch_in);

        Intent intent = getIntent();
        // Both flags default to false when the launching intent does not carry them.
        m_blCanEdit = intent.getBooleanExtra( "edit", false );
        m_blCanApprove = intent.getBooleanExtra( "approve", false );

        Calendar calendar = Calendar.getInstance();
        // Same start-of-today filter as onButtonToday; Calendar.MONTH is zero-based, hence the +1,
        // and %d adds no zero padding, so month 3 day 5 is written as 3-5.
        m_strTimeFilter = String.format( "c_time >= '%d-%d-%d'",
                calendar.get( Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH) );

        ((ImageButton)findViewById( R.id.btnGoBack )).setOnClickListener( onClickListener_OfGoBack );

        ((Button)findViewById( R.id.btnToday )).setOnClickListener( onClickListener );
        ((Button)findViewById( R.id.btnYesterday )).setOnClickListener( onClickListener );
        ((Button)findViewById( R.id.btnOneWeek )).setOnClickListener( onClickListener );
        ((Button)findViewById( R.id.btnTimeSpan )).setOnClickListener( onClickListener );
        ((Button)findViewById( R.id.btnTimeAll )).setOnClickListener( onClickListener );


        m_listViewOfColumn = (ListView)findViewById( R.id.listViewOfColumn );
        m_listViewOfData = (ListView)findViewById( R.id.listViewOfData );

        // init the header column
        m_columnPropertyArr.clear();
        // The same list is handed to setProperties in RetrieveDocu, so header and data columns
        // stay aligned; it must be filled before the first RetrieveDocu call.
        m_columnPropertyArr.add( new ColumnProperty( "单据ID", "c_docuin_exch_id", 0, Gravity.CENTER, 4 ) );
        m_columnPropertyArr.add( new ColumnProperty( "单号", "c_docuout_no", 0, Gravity.LEFT, 0) );
        m_columnPropertyArr.add( new ColumnProperty( "调出部门", "c_depart1_name", 80, Gravity.LEFT, 0 ) );
        m_columnPropertyArr.add( new ColumnProperty( "时间", "c_time", 80, Gravity.CENTER, 22 ) );
        m_columnPropertyArr.add( new ColumnProperty( "出库审批", "c_approve", 60, Gravity.CENTER, 19 ) );
        m_columnPropertyArr.add( new ColumnProperty( "入库审批", "c_accepted", 60, Gravity.CENTER, 19) );

        ColumnAdapter adapterOfColumn = new ColumnAdapter( this );
        adapterOfColumn.setColumnProperty( m_columnPropertyArr, m_adapterForListView );
        m_listViewOfColumn.setAdapter( adapterOfColumn );

        // The context must be set before the adapter is attached and before RetrieveDocu queries
        // through it.
        m_adapterForListView.m_context = this;
        m_listViewOfData.setAdapter( m_adapterForListView );
        m_listViewOfData.setOnItemClickListener( onItemClickListener);
        m_listViewOfData.setOnItemLongClickListener( onItemLongClickListener );

        RetrieveDocu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult( requestCode, resultCode, data );
        int iRet;
        // Only RESULT_OK from the picker changes the filter; cancelling the picker keeps the
        // previous filter and list.
        if (requestCode == REQUEST_CODE_SELECT_TIME_SPAN && resultCode == RESULT_OK)
        {
            Bundle b = data.getExtras();
            String strTimeFrom = b.getString("time_from");
            String strTimeTo = b.getString("time_to");

            // The picker's strings are inserted as they are into the filter text.
            m_strTimeFilter = String.format( "c_time >= '%s' and c_time <= '%s'", strTimeFrom, strTimeTo  );
            RetrieveDocu();

        }
        else if( requestCode == REQUEST_CODE_SHOW_DETAIL )
        {
            // Runs whatever the detail screen's result code is; it refreshes just the row at
            // m_iCurRow, and on a return other than 1 it shows the error but still notifies the
            // list and updates the count.
            iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter( m_adapterForListView, m_iCurRow );
            if( iRet != 1 )
                Toast.makeText( this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT ).show();

            m_adapterForListView.notifyDataSetChanged();
            ShowRowCountAndAmount();
        }
    }

    void onButtonToday()
    {
        Calendar   calendar   =   Calendar.getInstance();
        m_strTimeFilter = String.format( "c_time >= '%d-%d-%d'",
                calendar.get( Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH) );
        RetrieveDocu();

    }

    void onButtonYesterday()
    {
        Calendar   calendar   =   Calendar.getInstance();
        // Calendar rolls across month and year ends; both bounds fall on the same day, the start
        // with no time part and the end at 23:59:59.
        calendar.add( Calendar.DAY_OF_MONTH, -1 );
        String strTime1 = String.format( "%d-%d-%d",
                calendar.get( Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH) );
        String strTime2 = String.format( "%d-%d-%d 23:59:59",
                calendar.get( Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH) );
        m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);
        RetrieveDocu();
    }

    void onButtonOneWeek()
    {
        Calendar   calendarToday   =   Calendar.getInstance();
        calendarToday.get( Calendar.MONTH );

        Calendar   calendar   =   Calendar.getInstance();
        // The window runs from the start of the day seven days back to 23:59:59 today; if today is
        // the 10th it covers the 3rd to the 10th, eight calendar days.
        calendar.add( Calendar.DAY_OF_MONTH, -7 );
        String strTime1 = String.format( "%d-%d-%d",
                calendar.get( Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH) );
        String strTime2 = String.format( "%d-%d-%d 23:59:59",
                calendarToday.get( Calendar.YEAR), calendarToday.get(Calendar.MONTH) + 1, calendarToday.get(Calendar.DAY_OF_MONTH) );
        m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);
        RetrieveDocu();
    }

    void onButtonTimeSpan()
    {
        Intent intent = new Intent();
        intent.setClass(this,  SelectTimeSpan.class);
        // The chosen span is applied in onActivityResult under REQUEST_CODE_SELECT_TIME_SPAN.
        startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);
    }

    void onButtonTimeAll()
    {
        // An empty time filter makes RetrieveDocu query with the fixed filter alone.
        m_strTimeFilter = "";
        RetrieveDocu();
    }

    boolean RetrieveDocu()
    {
        boolean blOk = false;
        int iRet;
        // With a time filter set the result is the fixed filter, then " and ", then the time
        // filter; the else branch applies only when the fixed filter is empty.
        String strFilter = m_strFixFilter;
        if( ! m_strTimeFilter.isEmpty() )
        {
            if( ! strFilter.isEmpty() )
                strFilter = strFilter + " and " + m_strTimeFilter;
            else
                strFilter = m_strTimeFilter;
        }

        // The adapter is reconfigured on every call so it always carries the current filter; the
        // other arguments are the same every time.
        m_adapterForListView.setProperties( "调拨入库单", "vw_docuin_exch", "t_docuout", "c_docuout_id",
                strFilter, "c_time", m_columnPropertyArr, 0, false, false );
        // A return of 1 means success; any other value shows the adapter's error message, leaves
        // the count label unchanged and makes this method return false.
        iRet = MainActivity.m_dbAccess.queryDataForAdapter( m_adapterForListView );

        if( iRet != 1 )
            Toast.makeText( this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT ).show();
        else
        {
            ShowRowCountAndAmount();
            blOk = true;
        }

        return blOk;
    }

    void ShowRowCountAndAmount()
    {
        String strTotal;

        // Only the adapter's row count is shown here.
        strTotal = String.format( "合计 :      %d行",  m_adapterForListView.getCount() );

        ((TextView) findViewById( R.id.textSum)).setText( strTotal );
    }
}
