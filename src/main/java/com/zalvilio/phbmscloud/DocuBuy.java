/*
 * Lists purchase documents of one document type, filtered by a chosen time range, under a header
 * row, with a row count and a total amount. onCreate builds one column list for both the header
 * adapter and the data adapter, sets today as the default range, runs a stored procedure and then
 * loads the rows. Each time button rewrites m_strTimeFilter and calls RetrieveDocu, which adds it
 * to the fixed filter and queries again. A custom range comes back through onActivityResult.
 * Tapping a row opens its detail screen, and on return only that row is read again using
 * m_iCurRow; a long press opens the row's edit log.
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

public class DocuBuy extends Activity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a reply
     * from the range picker apart from a return from the detail screen.
     */
    private static final int REQUEST_CODE_SELECT_TIME_SPAN = 14001;
    private static final int REQUEST_CODE_SHOW_DETAIL = 14004;

    private ListView  m_listViewOfColumn;       // 各列列名
    private ListView  m_listViewOfData;         // 各行数据

    /**
     * Row tapped last. onActivityResult reads this row again after the detail screen closes, so it
     * has to be set before that screen starts.
     */
    private int m_iCurRow = 0;                  // 当前行

    /**
     * SQL condition on c_time. When it is empty there is no time limit, and RetrieveDocu uses the
     * fixed filter alone.
     */
    String m_strTimeFilter = "";                   // 时间过滤条件
    /**
     * RetrieveDocu puts this first in every query, so rows must match both of its conditions
     * whatever time range is chosen.
     */
    String m_strFixFilter = "c_docutype_id = 14 and c_approve = 1";         // 固定过滤条件

    String m_strVendorFilter = "";              // 供应商过滤条件

    /**
     * Column definitions shared by the header list and the data adapter. ShowRowCountAndAmount
     * looks up c_buy_total_taxamt here by its database name, so the total depends on that entry
     * staying in the list.
     */
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    /**
     * Built without a context; onCreate sets m_context before the adapter is attached to the list.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
    boolean m_blCanEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.docu_buy);

        // Read from the intent that started this screen; false when the extra is missing.
        m_blCanEdit = getIntent().getBooleanExtra("edit",false);

        ///////////////////////////////////////////////////////
        // 初始化过滤条件
        Calendar calendar = Calendar.getInstance();
        // The default range has only a lower bound, so later rows also match. Calendar.MONTH
        // starts at zero, hence the +1, and month and day are not zero-padded.
        m_strTimeFilter = String.format("c_time >= '%d-%d-%d'"
                , calendar.get(Calendar.YEAR)
                , calendar.get(Calendar.MONTH) + 1
                , calendar.get(Calendar.DAY_OF_MONTH) );

        ///////////////////////////////////////////////////////
        // 给按钮设定监听器
        ImageButton imbtnGoBack = (ImageButton) this.findViewById(R.id.btnGoBack);
        imbtnGoBack.setOnClickListener(onClickListener_OfGoBack);

        ((Button) this.findViewById(R.id.btnToday)).setOnClickListener(onClickListener);
        ((Button) this.findViewById(R.id.btnYesterday)).setOnClickListener(onClickListener);
        ((Button) this.findViewById(R.id.btnOneWeek)).setOnClickListener(onClickListener);
        ((Button) this.findViewById(R.id.btnTimeSpan)).setOnClickListener(onClickListener);
        ((Button) this.findViewById(R.id.btnTimeAll)).setOnClickListener(onClickListener);

        m_listViewOfColumn = (ListView)this.findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView)this.findViewById(R.id.listViewOfData);

        m_columnPropertyArr.clear();

        //                          列名   列名     列宽   对齐方式
        //                                                Gravity
        m_columnPropertyArr.add(new ColumnProperty("单据ID","c_docubuy_id",0,Gravity.CENTER,4));
        m_columnPropertyArr.add(new ColumnProperty("供应商","c_docubuy_no",0,Gravity.LEFT,0));
        m_columnPropertyArr.add(new ColumnProperty("供应商","c_vendor_name",120,Gravity.LEFT,0));
        m_columnPropertyArr.add(new ColumnProperty("时间","c_time",80,Gravity.CENTER,22));
        m_columnPropertyArr.add(new ColumnProperty("确认","c_accepted",40,Gravity.CENTER,19));
        m_columnPropertyArr.add(new ColumnProperty("金额","c_buy_total_taxamt",80,Gravity.RIGHT,6));
        m_columnPropertyArr.add(new ColumnProperty("完成","c_finish",40,Gravity.CENTER,19));

        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        // The header adapter gets the same column list plus the data adapter, so the header and
        // the rows use one set of column definitions.
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        ///////////////////////////
        m_adapterForListView.m_context = this;
        m_listViewOfData.setAdapter(m_adapterForListView); //相互关联
        m_listViewOfData.setOnItemClickListener(onItemClickListener);
        m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);

        // 修正商品购进数量
        MainActivity.m_mainActivity.sqlExecProcedure(MainActivity.m_dbAccess.m_loginInfo,"p_update_goods_buy_qty");

        ////////////////////
        RetrieveDocu();
    }

    /**
     * For the range picker only RESULT_OK counts, so cancelling keeps the old filter. A return
     * from the detail screen is handled whatever its result code, because the document may have
     * been accepted there.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        if (requestCode == REQUEST_CODE_SELECT_TIME_SPAN && resultCode == RESULT_OK) {
            // 返回开始时间和截止时间
            Bundle bundle = data.getExtras();
            String strTimeFrom = bundle.getString("time_from");
            String strTimeTo = bundle.getString("time_to");
            m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'",strTimeFrom,strTimeTo);
            RetrieveDocu();
        }
        else if (requestCode == REQUEST_CODE_SHOW_DETAIL ) {
            // 显示详情之后重新读取当前行
            int iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
            // Only the row at m_iCurRow is read again, not the whole query. If that fails the
            // error is shown, but the table is still redrawn and the totals are recomputed.
            if (iRet != 1) {
                Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            m_adapterForListView.notifyDataSetChanged();    // 刷新表格显示

            // 刷新行数和总额
            ShowRowCountAndAmount();
        }
    }

    // GoBack按钮的单击监听器
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Reports RESULT_CANCELED with an empty intent to the caller, then closes the screen.
            DocuBuy.this.setResult(RESULT_CANCELED, intent);
            DocuBuy.this.finish();
        }
    };

    /**
     * Shared by the five time buttons; it picks the handler by the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnToday) {
                onButtonToday();
            } else if (id == R.id.btnYesterday) {
                onButtonYesterday();
            } else if (id == R.id.btnOneWeek) {
                onButtonOneWeek();
            } else if (id == R.id.btnTimeSpan) {
                onButtonTimeSpan();
            } else if (id == R.id.btnTimeAll) {
                onButtonTimeAll();
            }
        }
    };

    // 点击按钮"今天"
    void onButtonToday() {
        // Builds the same filter as onCreate, so this brings back the default range.
        Calendar calendar = Calendar.getInstance();
        m_strTimeFilter = String.format("c_time >= '%d-%d-%d'"
                , calendar.get(Calendar.YEAR)
                , calendar.get(Calendar.MONTH) + 1
                , calendar.get(Calendar.DAY_OF_MONTH) );

        RetrieveDocu();
    }

    // 点击按钮"昨天"
    void onButtonYesterday() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries over month and year, so on the first of a month this gives the last
        // day of the previous month.
        calendar.add(Calendar.DATE, -1);
        String strTime1 = String.format("%d-%d-%d"
                , calendar.get(Calendar.YEAR)
                , calendar.get(Calendar.MONTH) + 1
                , calendar.get(Calendar.DAY_OF_MONTH) );
        // Ending at 23:59:59 of the same day covers all of yesterday and leaves out today.
        String strTime2 = String.format("%d-%d-%d 23:59:59"
                , calendar.get(Calendar.YEAR)
                , calendar.get(Calendar.MONTH) + 1
                , calendar.get(Calendar.DAY_OF_MONTH) );
        m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);
        RetrieveDocu();
    }

    // 点击按钮"近一周
    void onButtonOneWeek() {
        Calendar calendarToday = Calendar.getInstance();

        int iThisMonth = calendarToday.get(Calendar.MONTH);

        Calendar calendar = Calendar.getInstance();
        // The lower bound is midnight seven days back and the upper bound is the end of today, so
        // the range covers eight calendar days: today plus the seven before it.
        calendar.add(Calendar.DATE, -7);
        String strTime1 = String.format("%d-%d-%d"
                , calendar.get(Calendar.YEAR)
                , calendar.get(Calendar.MONTH) + 1
                , calendar.get(Calendar.DAY_OF_MONTH) );
        String strTime2 = String.format("%d-%d-%d 23:59:59"
                , calendarToday.get(Calendar.YEAR)
                , calendarToday.get(Calendar.MONTH) + 1
                , calendarToday.get(Calendar.DAY_OF_MONTH) );
        m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);
        RetrieveDocu();
    }

    // 点击按钮"时间区间"
    void onButtonTimeSpan() {
        Intent intent = new Intent();
        intent.setClass(DocuBuy.this, SelectTimeSpan.class);
        // The filter is not changed here; onActivityResult builds it only after the picker returns
        // RESULT_OK.
        this.startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);
    }

    // 点击按钮"所有"
    void onButtonTimeAll() {
        // An empty time filter makes RetrieveDocu query with the fixed conditions only.
        m_strTimeFilter = "";
        RetrieveDocu();
    }

    // 从数据库取数据
    boolean RetrieveDocu() {
        String strFilter = "";

        // Joins the fixed and time filters with "and" and drops whichever is empty. After "All"
        // the result is just c_docutype_id = 14 and c_approve = 1. After "Today" the c_time lower
        // bound is added after another "and".
        strFilter = m_strFixFilter;
        if (!m_strTimeFilter.isEmpty()) {
            if (!strFilter.isEmpty()) {
                strFilter = strFilter + " and " + m_strTimeFilter;
            } else {
                strFilter = m_strTimeFilter;
            }
        }

        // Set again on each call so that the adapter holds the current filter before
        // queryDataForAdapter runs.
        m_adapterForListView.setProperties("采购单",
                "vw_docubuy_full", "t_docubuy", "c_docubuy_id",
                strFilter, "c_time", m_columnPropertyArr,
                0, false, false); //相互关联
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
        // A return of 1 means success. Any other value shows the adapter's error text and returns
        // false, and the totals line keeps its old text.
        if (iRet != 1) {
            Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        } else {
            ShowRowCountAndAmount();
            return true;
        }

        return false;
    }

    // 显示行数和总额
    void ShowRowCountAndAmount() {
        // With three rows summing to 1234.5 this shows 合计 :      3行        总金额: 1234.50. The sum
        // is taken over the column found by the database name c_buy_total_taxamt.
        String strTotal = String.format("合计 :      %d行        总金额: %.2f"
                , m_adapterForListView.getCount()
                , m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_buy_total_taxamt")));
        ((TextView) this.findViewById(R.id.textSum)).setText(strTotal);
    }

    // 鼠标单击
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The row is stored both in the adapter and in m_iCurRow; onActivityResult needs
            // m_iCurRow to read this row again when the detail screen returns.
            m_adapterForListView.setCurRow(position);
            m_iCurRow = position;
            // The adapter's long item id for the row is cut to int and sent as docubuy_id, the
            // extra that DocuBuyDetail reads.
            int iRcdId = (int) m_adapterForListView.getItemId(position);

            // 在表格中点击显示详情
            Intent intent = new Intent();
            intent.setClass(DocuBuy.this, DocuBuyDetail.class);
            intent.putExtra("docubuy_id", iRcdId);
            startActivityForResult(intent, REQUEST_CODE_SHOW_DETAIL);
        }
    };

    //鼠标长点击
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // 当前行
            m_adapterForListView.setCurRow(position);
            int iId = (int) m_adapterForListView.getItemId(position);

            Intent  intent = new Intent();
            intent.setClass(DocuBuy.this, EditLog.class);
            intent.putExtra("record_id", iId);
            intent.putExtra("table_name", "采购单");
            // Started without a request code, so coming back from the log triggers no reread.
            startActivity(intent);
            // Returning true consumes the long press, so the tap handler does not also open the
            // detail screen.
            return true;
        }
    };

}
