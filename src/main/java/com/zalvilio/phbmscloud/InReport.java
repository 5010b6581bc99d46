/*
 * Shows purchase-in statistics grouped by goods for a chosen date range. Each range button, or a
 * range returned from SelectTimeSpan, sets m_strTimeFrom and m_strTimeTo. It then builds a
 * p_goods_in_stat call string from those bounds and the shop and department ids held in
 * MainActivity. That string goes into the single shared DbAccessAdapter through setProperties,
 * MainActivity.m_dbAccess.queryDataForAdapter fills the adapter, and the totals line is refreshed.
 * A tap on a row opens InRecord with the goods and the current range. A long press opens
 * GoodsInfoGo for a result, and onActivityResult sends the returned choice on to another screen
 * after a module permission check.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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

/**
 * Nothing is queried in onCreate, so the list stays empty until a range button is pressed or a
 * span is chosen.
 */
public class InReport extends Activity {
    /**
     * Column definitions filled in onCreate and shared by the header adapter and by every
     * setProperties call, so the header and the data rows always use the same column list.
     */
    private ArrayList< ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    /**
     * One adapter reused for every query; each range change replaces its properties and rows
     * rather than creating a new adapter, and it also holds the current row and the last error
     * message.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
    /**
     * Request code for SelectTimeSpan; onActivityResult matches on it to read the chosen range.
     */
    public static final int REQUEST_CODE_SELECT_TIME_SPAN = 901;
    /**
     * Request code for GoodsInfoGo; onActivityResult uses it to pick the branch that routes the
     * user's choice to another screen.
     */
    private static final int REQUEST_CODE_GOODS_INFO_GO = 999901;

    /**
     * Range bounds in "yyyy-MM-dd" for the start and "yyyy-MM-dd 23:59:59" for the end; they stay
     * empty until a range is chosen, and the tap handler forwards whatever they hold to InRecord.
     */
    private String m_strTimeFrom = "";
    private String m_strTimeTo = "";

    //保存列列表视图和列表视图的对象
    private ListView m_listViewOfColumn;  //列列表视图
    private ListView m_listViewOfData;    //普通数据的列表视图

    /**
     * Short tap opens InRecord for the tapped goods.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener(){
        @Override
        public void onItemClick(
                AdapterView<?> parent, View view, int position, long id) {
            // The row is marked current before its cells are read, so the adapter can show which
            // row was used.
            m_adapterForListView.setCurRow(position);  //设置行
            // The goods id comes from the adapter's item id here, while the long-press handler
            // reads the c_goods_id cell text instead.
            int iGoodsId = (int) m_adapterForListView.getItemId(position);
            String strGoodsName = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_name");
            String strBarcode = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_barcode");
            Intent intent=new Intent();
            intent.setClass(InReport.this, InRecord.class);
            intent.putExtra("goods_id", iGoodsId);
            intent.putExtra("goods_name", strGoodsName);
            intent.putExtra("barcode", strBarcode);

            // Passing the current range lets InRecord start with the same span the report is
            // showing.
            intent.putExtra("time_from", m_strTimeFrom);  //初始起始时间
            intent.putExtra("time_to", m_strTimeTo);  //初始结束时间

            startActivity(intent);
        }
    };


    /**
     * Long press opens GoodsInfoGo; returning true consumes the event, so the short-tap handler
     * does not also run.
     */
    private OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener(){
        @Override
        public boolean onItemLongClick(
                AdapterView<?> parent, View view, int position, long id) {
            m_adapterForListView.setCurRow(position);  //设置行
            String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");
            // The cell text is parsed as a double and truncated to int, e.g. "1234" becomes 1234.0
            // and then 1234.
            int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);
            Intent intent=new Intent();
            intent.setClass(InReport.this, GoodsInfoGo.class);
            intent.putExtra("goods_id", iGoodsId);  //资料号
            // record_id 0 and see_edit_log false are fixed values sent for every long press from
            // this screen.
            intent.putExtra("record_id", 0);  //默认编号
            intent.putExtra("see_edit_log", false);
            // The choice made in GoodsInfoGo comes back through onActivityResult with
            // REQUEST_CODE_GOODS_INFO_GO.
            startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);
            return true;
        }
    };

    /**
     * Back button closes the screen with RESULT_CANCELED and an empty intent, so the caller
     * receives no data.
     */
    private OnClickListener onClickListener_OfGoBack = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();   //Itent就是我们要发送的内容
            InReport.this.setResult(RESULT_CANCELED, intent);     //设置返回数据
            InReport.this.finish();//关闭Activity
        }
    };

    /**
     * Today: the range runs from today's date with no time part up to 23:59:59 of the same day.
     */
    private OnClickListener onClickListener_OfToday = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //今天
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so one is added; %02d pads values such as month 3 to
            // "03".
            m_strTimeFrom = String.format("%d-%02d-%02d",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH)+1,
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            // The end bound carries 23:59:59 so that records from late in the day still fall
            // inside the range.
            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH)+1,
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            //重新获得一个查询
            String strFilter = String.format(
                    "p_goods_in_stat %d,%d,'%s','%s',0,0,0,0,0,0",
                    MainActivity.m_lShopId,
                    MainActivity.m_lDepartId,
                    m_strTimeFrom,m_strTimeTo
            );

            // The procedure call text takes the shop id, the department id, the two quoted bounds
            // and six zeros. It is stored as the adapter's query, with c_goods_id as the key
            // column, and reuses m_columnPropertyArr.
            m_adapterForListView.setProperties(
                    "采购入库统计(按货品汇总)", "", "", "c_goods_id",
                    strFilter, "", m_columnPropertyArr, 0, false, true
            );
            // queryDataForAdapter returning 1 counts as success; any other value shows the
            // adapter's m_strErrMsg in a toast.
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if( iRet != 1)
                Toast.makeText(InReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();

            // Totals are refreshed even after a failed query, so they always reflect whatever rows
            // the adapter now holds.
            ShowRowCountAndAmount();  //显示行数和金额合计
        }
    };

    /**
     * Yesterday: same steps as today, on the date one day back.
     */
    private OnClickListener onClickListener_OfYesterday = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //昨天
            Calendar calendar = Calendar.getInstance();
            // Calendar.add rolls over month and year, so on the first of a month this lands on the
            // last day of the previous month.
            calendar.add(Calendar.DATE, -1);  //前移一天
            m_strTimeFrom = String.format("%d-%02d-%02d",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH)+1,
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH)+1,
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            //重新获得一个查询
            String strFilter = String.format(
                    "p_goods_in_stat %d,%d,'%s','%s',0,0,0,0,0,0",
                    MainActivity.m_lShopId,
                    MainActivity.m_lDepartId,
                    m_strTimeFrom,m_strTimeTo
            );

            m_adapterForListView.setProperties(
                    "采购入库统计(按货品汇总)", "", "", "c_goods_id",
                    strFilter, "", m_columnPropertyArr, 0, false, true
            );
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if( iRet != 1)
                Toast.makeText(InReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();

            ShowRowCountAndAmount();  //显示行数和金额合计
        }
    };

    /**
     * The day before yesterday: same steps as today, on the date two days back.
     */
    private OnClickListener onClickListener_OfTheDayBeforeYesterday = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //前天
            Calendar calendar = Calendar.getInstance();
            // Two days back also rolls over month and year boundaries through Calendar.add.
            calendar.add(Calendar.DATE, -2);  //前移两天
            m_strTimeFrom = String.format("%d-%02d-%02d",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH)+1,
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH)+1,
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            //重新获得一个查询
            String strFilter = String.format(
                    "p_goods_in_stat %d,%d,'%s','%s',0,0,0,0,0,0",
                    MainActivity.m_lShopId,
                    MainActivity.m_lDepartId,
                    m_strTimeFrom,m_strTimeTo
            );

            m_adapterForListView.setProperties(
                    "采购入库统计(按货品汇总)", "", "", "c_goods_id",
                    strFilter, "", m_columnPropertyArr, 0, false, true
            );
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if( iRet != 1)
                Toast.makeText(InReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();

            ShowRowCountAndAmount();  //显示行数和金额合计
        }
    };

    /**
     * This week: from the first day of the current week up to the end of today.
     */
    private OnClickListener onClickListener_OfThisWeek = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //本周
            Calendar calendarToday = Calendar.getInstance();
            // WEEK_OF_YEAR and the first day of the week follow the default locale of
            // Calendar.getInstance, so the week start depends on the device settings.
            int iCurWeek = calendarToday.get(Calendar.WEEK_OF_YEAR);
            //给定的日期所在的周，就是从前往后的七天范围(与国人的周意义不同)
            Calendar calendar = Calendar.getInstance();
            // Walks back one day at a time until the week number changes, then steps one day
            // forward to land on the week's first day. For example, with Sunday-start weeks and
            // today a Wednesday, it visits Wed, Tue, Mon, Sun and Sat, stops on Sat, and moves
            // forward to Sun; the loop runs at most seven times.
            for(;;
            ) {
                // The week number has to be read again after every add, since the calendar object
                // changes each step.
                int iWeek = calendar.get(Calendar.WEEK_OF_YEAR);   //需要重新获取
                if( iWeek == iCurWeek ) {
                    calendar.add(Calendar.DATE, -1);  //前移一天
                }
                else {
                    calendar.add(Calendar.DATE, 1);  //后移一天
                    break;
                }
            }
            //此处查询，计算本周首天
            m_strTimeFrom = String.format("%d-%02d-%02d",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH)+1,
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            // The end bound is today, not the last day of the week.
            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
                    calendarToday.get(Calendar.YEAR),
                    calendarToday.get(Calendar.MONTH)+1,
                    calendarToday.get(Calendar.DAY_OF_MONTH)
            );

            //重新获得一个查询
            String strFilter = String.format(
                    "p_goods_in_stat %d,%d,'%s','%s',0,0,0,0,0,0",
                    MainActivity.m_lShopId,
                    MainActivity.m_lDepartId,
                    m_strTimeFrom,m_strTimeTo
            );

            m_adapterForListView.setProperties(
                    "采购入库统计(按货品汇总)", "", "", "c_goods_id",
                    strFilter, "", m_columnPropertyArr, 0, false, true
            );
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if( iRet != 1)
                Toast.makeText(InReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();

            ShowRowCountAndAmount();  //显示行数和金额合计
        }
    };

    /**
     * Last week: the full previous week, from its first day to the end of its last day.
     */
    private OnClickListener onClickListener_OfLastWeek = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //上周
            Calendar calendarToday = Calendar.getInstance();
            int iCurWeek = calendarToday.get(Calendar.WEEK_OF_YEAR);
            //给定的日期所在的周，就是从前往后的七天范围(与国人的周意义不同)
            Calendar calendar = Calendar.getInstance();
            // The same backward walk as this week, but without the step forward, so the calendar
            // stops on the last day of the previous week, which becomes the end bound.
            for(;;) {
                int iWeek = calendar.get(Calendar.WEEK_OF_YEAR);   //需要重新获取
                if( iWeek == iCurWeek ) {
                    calendar.add(Calendar.DATE, -1);  //前移一天
                }
                else {
                    break;
                }
            }
            // A second calendar repeats the walk and then goes back six more days to reach the
            // previous week's first day. For example, with Sunday-start weeks and today a
            // Wednesday, the walk stops on Saturday, and six days earlier is the Sunday before it.
            Calendar calendarStart = Calendar.getInstance();
            for(;;) {
                int iWeek = calendarStart.get(Calendar.WEEK_OF_YEAR);   //需要重新获取
                if( iWeek == iCurWeek ) {
                    calendarStart.add(Calendar.DATE, -1);  //前移一天
                }
                else {
                    //计算到上周第一天
                    calendarStart.add(Calendar.DATE, -6);  //前移六天
                    break;
                }
            }

            //此处查询，计算上周末周首天
            m_strTimeFrom = String.format("%d-%02d-%02d",
                    calendarStart.get(Calendar.YEAR),
                    calendarStart.get(Calendar.MONTH)+1,
                    calendarStart.get(Calendar.DAY_OF_MONTH)
            );

            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH)+1,
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            //重新获得一个查询
            String strFilter = String.format(
                    "p_goods_in_stat %d,%d,'%s','%s',0,0,0,0,0,0",
                    MainActivity.m_lShopId,
                    MainActivity.m_lDepartId,
                    m_strTimeFrom,m_strTimeTo
            );

            m_adapterForListView.setProperties(
                    "采购入库统计(按货品汇总)", "", "", "c_goods_id",
                    strFilter, "", m_columnPropertyArr, 0, false, true
            );
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if( iRet != 1)
                Toast.makeText(InReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();

            ShowRowCountAndAmount();  //显示行数和金额合计
        }
    };

    /**
     * This month: from day 01 of the current month to the end of today.
     */
    private OnClickListener onClickListener_OfThisMonth = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //本月
            Calendar calendar = Calendar.getInstance();
            // The start day is written literally as 01, so only the year and the month are
            // formatted.
            m_strTimeFrom = String.format("%d-%02d-01",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH)+1
            );

            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH)+1,
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            //重新获得一个查询
            String strFilter = String.format(
                    "p_goods_in_stat %d,%d,'%s','%s',0,0,0,0,0,0",
                    MainActivity.m_lShopId,
                    MainActivity.m_lDepartId,
                    m_strTimeFrom,m_strTimeTo
            );

            m_adapterForListView.setProperties(
                    "采购入库统计(按货品汇总)", "", "", "c_goods_id",
                    strFilter, "", m_columnPropertyArr, 0, false, true
            );
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if( iRet != 1)
                Toast.makeText(InReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();

            ShowRowCountAndAmount();  //显示行数和金额合计
        }
    };

    /**
     * Last month: from day 01 of the previous month to the end of that month's last day.
     */
    private OnClickListener onClickListener_OfLastMonth = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //上月
            Calendar calendarToday = Calendar.getInstance();
            // Only the month field is compared, which is enough here because stepping back from
            // January reaches December, a different month value.
            int iMonth = calendarToday.get(Calendar.MONTH);
            Calendar calendar = Calendar.getInstance();
            // Steps back one day until the month differs; that first differing day is the previous
            // month's last day. On the 15th, for example, it takes fifteen steps, and Calendar.add
            // also carries the year back when the current month is January.
            for(;;) {
                int MONTH = calendar.get(Calendar.MONTH);
                if( MONTH == iMonth ) {
                    calendar.add(Calendar.DATE, -1);  //前移一天
                }
                else {
                    //此处查询，计算上月末月首天
                    m_strTimeFrom = String.format("%d-%02d-01",
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH)+1
                    );

                    break;
                }
            }

            // The end bound reuses the calendar where the loop stopped, which is the last day of
            // the previous month.
            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH)+1,
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            //重新获得一个查询
            String strFilter = String.format(
                    "p_goods_in_stat %d,%d,'%s','%s',0,0,0,0,0,0",
                    MainActivity.m_lShopId,
                    MainActivity.m_lDepartId,
                    m_strTimeFrom,m_strTimeTo
            );

            m_adapterForListView.setProperties(
                    "采购入库统计(按货品汇总)", "", "", "c_goods_id",
                    strFilter, "", m_columnPropertyArr, 0, false, true
            );
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if( iRet != 1)
                Toast.makeText(InReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();

            ShowRowCountAndAmount();  //显示行数和金额合计
        }
    };

    /**
     * This year: from January 1 to December 31, 23:59:59, of the current year, so days after today
     * are included in the range.
     */
    private OnClickListener onClickListener_OfThisYear = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //今年
            Calendar calendar = Calendar.getInstance();
            m_strTimeFrom = String.format("%d-01-01",
                    calendar.get(Calendar.YEAR)
            );

            m_strTimeTo = String.format("%d-12-31 23:59:59",
                    calendar.get(Calendar.YEAR)
            );

            //重新获得一个查询
            String strFilter = String.format(
                    "p_goods_in_stat %d,%d,'%s','%s',0,0,0,0,0,0",
                    MainActivity.m_lShopId,
                    MainActivity.m_lDepartId,
                    m_strTimeFrom,m_strTimeTo
            );

            m_adapterForListView.setProperties(
                    "采购入库统计(按货品汇总)", "", "", "c_goods_id",
                    strFilter, "", m_columnPropertyArr, 0, false, true
            );
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if( iRet != 1)
                Toast.makeText(InReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();

            ShowRowCountAndAmount();  //显示行数和金额合计
        }
    };

    /**
     * Opens SelectTimeSpan; its result is handled in onActivityResult under
     * REQUEST_CODE_SELECT_TIME_SPAN, where the report is rebuilt from the returned bounds.
     */
    private OnClickListener onClickListener_OfTimeSpan = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent();
            intent.setClass(InReport.this, SelectTimeSpan.class);
            startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);
        }
    };

    /**
     * Wires the back button, the range buttons, both list views and both row listeners. It defines
     * the columns and attaches the header and data adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below relies on the ids in the in_report layout set here.
        setContentView(R.layout.in_report);

        //返回按钮
        ImageButton btnGoBack= (ImageButton)findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(onClickListener_OfGoBack);

        Button btnToday = (Button) findViewById(R.id.btnToday);
        btnToday.setOnClickListener(onClickListener_OfToday);

        Button btnYesterday = (Button) findViewById(R.id.btnYesterday);
        btnYesterday.setOnClickListener(onClickListener_OfYesterday);

        Button btnTheDayBeforeYesterday = (Button) findViewById(R.id.btnTheDayBeforeYesterday);
        btnTheDayBeforeYesterday.setOnClickListener(onClickListener_OfTheDayBeforeYesterday);

        Button btnThisWeek = (Button) findViewById(R.id.btnThisWeek);
        btnThisWeek.setOnClickListener(onClickListener_OfThisWeek);

        Button btnLastWeek = (Button) findViewById(R.id.btnLastWeek);
        btnLastWeek.setOnClickListener(onClickListener_OfLastWeek);

        Button btnThisMonth = (Button) findViewById(R.id.btnThisMonth);
        btnThisMonth.setOnClickListener(onClickListener_OfThisMonth);

        Button btnLastMonth = (Button) findViewById(R.id.btnLastMonth);
        btnLastMonth.setOnClickListener(onClickListener_OfLastMonth);

        Button btnThisYear = (Button) findViewById(R.id.btnThisYear);
        btnThisYear.setOnClickListener(onClickListener_OfThisYear);

        Button btnTimeSpan = (Button) findViewById(R.id.btnTimeSpan);
        btnTimeSpan.setOnClickListener(onClickListener_OfTimeSpan);

        m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);

        //列属性和内容属性定义
        m_columnPropertyArr.clear();
        // Each ColumnProperty takes a header text, the database column name, a width, a gravity
        // and one further int; the same column names are used later to read cells.
        m_columnPropertyArr.add( new ColumnProperty("资料ID", "c_goods_id", 60, Gravity.CENTER|Gravity.CENTER_VERTICAL, 4) );
        m_columnPropertyArr.add( new ColumnProperty("货品名称",  "c_goods_name", 100, Gravity.LEFT, 0) );
        m_columnPropertyArr.add( new ColumnProperty("条码",  "c_barcode", 0, Gravity.CENTER | Gravity.CENTER_VERTICAL, 0) );
        m_columnPropertyArr.add( new ColumnProperty("单位", "c_goodsunit_name", 0, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0) );
        m_columnPropertyArr.add( new ColumnProperty("规格", "c_goods_packspec", 0, Gravity.LEFT, 0) );

        // c_qty and c_taxamount must keep these database names, because ShowRowCountAndAmount
        // finds the columns to sum by them.
        m_columnPropertyArr.add( new ColumnProperty("数量", "c_qty", 70, Gravity.RIGHT, 6) );
        m_columnPropertyArr.add( new ColumnProperty("金额", "c_taxamount", 70, Gravity.RIGHT, 6) );

        //列标题适配器
        ColumnAdapter adapterOfColumn = new ColumnAdapter( this );
        // The header adapter gets both the column list and the data adapter, which ties the header
        // list to the data list it labels.
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        //适配数据到视图
        m_adapterForListView.m_context = this;
        // The adapter's context is assigned on the line above, before it is attached to the list
        // view.
        m_listViewOfData.setAdapter(m_adapterForListView);

        //为ListView添加事件监听器（短按）
        m_listViewOfData.setOnItemClickListener(onItemClickListener);

        //为ListView添加事件监听器（长按）
        m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
    }

    /**
     * Handles results from both SelectTimeSpan and GoodsInfoGo, which are told apart by request
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK rebuilds the report; a cancelled span leaves the current range and rows
        // unchanged.
        if( requestCode == REQUEST_CODE_SELECT_TIME_SPAN
        ) {
            if( resultCode == Activity.RESULT_OK ) {
                Bundle bundle = data.getExtras();
                // The returned bounds replace the stored range, so later taps forward them to
                // InRecord.
                m_strTimeFrom = bundle.getString("time_from");
                m_strTimeTo = bundle.getString("time_to");

                //重新获得一个查询
                String strFilter = String.format(
                        "p_goods_in_stat %d,%d,'%s','%s',0,0,0,0,0,0",
                        MainActivity.m_lShopId,
                        MainActivity.m_lDepartId,
                        escapeSqlLiteral(m_strTimeFrom), escapeSqlLiteral(m_strTimeTo)
                );

                // From here on, the steps match the range buttons, except that both bounds first
                // pass through escapeSqlLiteral.
                m_adapterForListView.setProperties(
                        "采购入库统计(按货品汇总)", "", "", "c_goods_id",
                        strFilter, "", m_columnPropertyArr, 0, false, true
                );
                int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
                if(iRet != 1)
                    Toast.makeText(InReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();

                ShowRowCountAndAmount();  //显示行数和金额合计
            }
        }
        else if( requestCode == REQUEST_CODE_GOODS_INFO_GO && data != null ) {
            // Reached only when GoodsInfoGo returns data. The goods id it returns, not the list
            // row, decides which goods the next screen shows.
            Bundle bundle = data.getExtras();
            int iRecId = bundle.getInt("record_id");
            int iGoodsId = bundle.getInt("goods_id");

            // One Intent is shared; only the branch matching the result code sets its target class
            // and extras.
            Intent intent = new Intent();
            // Before opening a screen, each branch checks the relevant module with
            // getModuleEnablePopedom and shows a toast instead if it is not enabled.
            if( resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO ) {  //查看商品资料
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
                if (!blEnable) {
                    Toast.makeText(InReport.this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(InReport.this, GoodsOperate.class);
                    intent.putExtra("goods_id", iGoodsId);  //资料号
                    startActivity(intent);
                }
            }
            else if( resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT ) {  //出入明细表
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
                if (!blEnable) {
                    Toast.makeText(InReport.this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(InReport.this, SimpleReport.class);
                    intent.putExtra("title", "货品进出明细");  //标题
                    intent.putExtra("goods_id", iGoodsId);  //资料号
                    startActivity(intent);
                }
            }
            else if( resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD ) {  //查看进货单
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
                if (!blEnable) {
                    Toast.makeText(InReport.this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(InReport.this, SimpleReport.class);
                    intent.putExtra("title", "查看进货记录");  //标题
                    intent.putExtra("goods_id", iGoodsId);  //资料号
                    startActivity(intent);
                }
            }
            else if( resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD ) {  //查看退货单
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
                if (!blEnable) {
                    Toast.makeText(InReport.this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(InReport.this, SimpleReport.class);
                    intent.putExtra("title", "查看退货记录");  //标题
                    intent.putExtra("goods_id", iGoodsId);  //资料号
                    startActivity(intent);
                }
            }
            else if( resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD ) {  //查看销售单
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
                if (!blEnable) {
                    Toast.makeText(InReport.this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(InReport.this, SimpleReport.class);
                    intent.putExtra("title", "查看销售记录");  //标题
                    intent.putExtra("goods_id", iGoodsId);  //资料号
                    startActivity(intent);
                }
            }
            else if( resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD ) {  //查看领用单
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
                if (!blEnable) {
                    Toast.makeText(InReport.this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(InReport.this, SimpleReport.class);
                    intent.putExtra("title", "查看领用记录");  //标题
                    intent.putExtra("goods_id", iGoodsId);  //资料号
                    startActivity(intent);
                }
            }
            else if( resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD ) {  //查看报损单
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
                if (!blEnable) {
                    Toast.makeText(InReport.this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(InReport.this, SimpleReport.class);
                    intent.putExtra("title", "查看报损记录");  //标题
                    intent.putExtra("goods_id", iGoodsId);  //资料号
                    startActivity(intent);
                }
            }
            else if( resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD ) {  //查看期初库存单
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
                if (!blEnable) {
                    Toast.makeText(InReport.this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(InReport.this, SimpleReport.class);
                    intent.putExtra("title", "查看期初库存");  //标题
                    intent.putExtra("goods_id", iGoodsId);  //资料号
                    startActivity(intent);
                }
            }
            else if( resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE ) {  //查看部门库存
                // The department stock branch opens SimpleReport without any module permission
                // check.
                intent.setClass(InReport.this, SimpleReport.class);
                intent.putExtra("title", "查看部门库存");  //标题
                intent.putExtra("goods_id", iGoodsId);  //资料号
                startActivity(intent);
            }
            else if( resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE ) {  //客户价格表
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
                if (!blEnable) {
                    Toast.makeText(InReport.this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(InReport.this, SimpleReport.class);
                    intent.putExtra("title", "客户价格表");  //标题
                    intent.putExtra("goods_id", iGoodsId);  //资料号
                    startActivity(intent);
                }
            } else if( resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE ) {  //货品图片
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
                if (!blEnable) {
                    Toast.makeText(InReport.this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    // The picture screen receives the goods id, plus the same title extra the
                    // department stock branch sends.
                    intent.setClass(InReport.this, GoodsPicture.class);
                    intent.putExtra("title", "查看部门库存");  //标题
                    intent.putExtra("goods_id", iGoodsId);  //资料号
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Doubles each single quote so a value stays inside its quoted argument in the call string,
     * e.g. a'b becomes a''b; null is passed through unchanged.
     */
    private static String escapeSqlLiteral(String strValue) {
        return strValue == null ? null : strValue.replace("'", "''");
    }

    /**
     * Shows the row count and the sums of the quantity and amount columns, each to one decimal.
     * The columns are located by their database names, so they must be in m_columnPropertyArr.
     */
    void ShowRowCountAndAmount() {
        //显示行数和金额
        String strTotal = String.format("行数:%d  总数量:%.1f  总金额:%.1f",
                m_adapterForListView.getCount(),
                m_adapterForListView.getSumOf( m_adapterForListView.getColumnPosi_nameInDB("c_qty") ),
                m_adapterForListView.getSumOf( m_adapterForListView.getColumnPosi_nameInDB("c_taxamount") )
        );

        // The totals view is looked up again on every call rather than kept in a field.
        TextView txtSum = (TextView) findViewById(R.id.txtSum);
        txtSum.setText(strTotal);
    }
}
