/*
 * Shows a loss-report summary, grouped by goods, for a chosen date range and lets the user drill
 * into a goods row. Each range button or a returned custom span sets m_strTimeFrom and
 * m_strTimeTo. It then builds the same p_goods_loss_stat filter, hands it to the shared
 * DbAccessAdapter through setProperties, runs MainActivity.m_dbAccess.queryDataForAdapter and
 * refreshes the totals line. A tap opens LostRecord with the row's goods and the current range. A
 * long press opens GoodsInfoGo, whose result code onActivityResult maps to a permission-checked
 * follow-up screen.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * Activity whose listeners all write into the same adapter and range fields, so the latest range
 * choice is the one a later row tap forwards.
 */
public class LostReport extends Activity {
	
	/**
	 * Request code for the long-press GoodsInfoGo screen; onActivityResult matches it together
	 * with a non-null result Intent to pick the navigation branch.
	 */
	private static final int REQUEST_CODE_GOODS_INFO_GO = 999901;

	/**
	 * Request code for SelectTimeSpan; onActivityResult reruns the query only when this code comes
	 * back with RESULT_OK, so a cancelled picker leaves the current range and rows in place.
	 */
	public static final int REQUEST_CODE_SELECT_TIME_SPAN = 901;

	//列对象变量
	private ArrayList<ColumnProperty> m_columnPropertyArr= new ArrayList<ColumnProperty>();
	/**
	 * Header list whose adapter is built from m_columnPropertyArr, so the header and data columns
	 * share one definition.
	 */
	private ListView			m_listViewOfColumn;		//列对象列表
    private ListView 			m_listViewOfData;   //数据列表
    /**
     * Single data adapter reused by every query; each setProperties call replaces its filter
     * rather than creating a new adapter, so the bound ListView keeps the same adapter object.
     */
    private DbAccessAdapter 	m_adapterForListView= new DbAccessAdapter(null);//适配器
    
    /**
     * Range start, empty until a range is chosen; every range handler overwrites both bounds
     * before querying.
     */
    private String m_strTimeFrom= "";
    /**
     * Range end; the handlers append 23:59:59 so the whole last day falls inside the range.
     */
    private String m_strTimeTo= "";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or the lookups would return null.
        setContentView(R.layout.lost_report);
        
        // Every button is wired here to one of the listener fields declared further down.
        ImageButton btnGoBack= (ImageButton) findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(onClickListener_OfGoBack);
        
        Button btnToday= (Button) findViewById(R.id.btnToday);
        btnToday.setOnClickListener(onClickListener_OfToday);
        Button btnYesterday= (Button) findViewById(R.id.btnYesterday);
        btnYesterday.setOnClickListener(onClickListener_OfYesterday);
        Button btnTheDayBeforeYesterday= (Button) findViewById(R.id.btnTheDayBeforeYesterday);
        btnTheDayBeforeYesterday.setOnClickListener(onClickListener_OfTheDayBeforeYesterday);
        
        Button btnThisWeek= (Button) findViewById(R.id.btnThisWeek);
        btnThisWeek.setOnClickListener(onClickListener_OfThisWeek);
        Button btnLastWeek= (Button) findViewById(R.id.btnLastWeek);
        btnLastWeek.setOnClickListener(onClickListener_OfLastWeek);
        
        Button btnThisMonth= (Button) findViewById(R.id.btnThisMonth);
        btnThisMonth.setOnClickListener(onClickListener_OfThisMonth);
        Button btnLastMonth= (Button) findViewById(R.id.btnLastMonth);
        btnLastMonth.setOnClickListener(onClickListener_OfLastMonth);
        
        Button btnThisYear= (Button) findViewById(R.id.btnThisYear);
        btnThisYear.setOnClickListener(onClickListener_OfThisYear);
        Button btnTimeSpan= (Button) findViewById(R.id.btnTimeSpan);
        btnTimeSpan.setOnClickListener(onClickListener_OfTimeSpan);

        // The header list and the data list are separate views, linked only through the shared
        // column definitions and adapter.
        m_listViewOfColumn=(ListView)findViewById(R.id.listViewOfColumn); //取得列对象列表
        m_listViewOfData=(ListView)findViewById(R.id.listViewOfData       //取得数据列表
        		);
        // The column list is built once here and passed unchanged to the header adapter and to
        // every later setProperties call. Each entry pairs a display title with the database
        // column name that the adapter and ShowRowCountAndAmount look up.
        m_columnPropertyArr.clear();	//定义列
        m_columnPropertyArr.add(new ColumnProperty("资料ID","c_goods_id",60,17,4 ));
        m_columnPropertyArr.add(new ColumnProperty("货品名称","c_goods_name",100,3,0 ));
        m_columnPropertyArr.add(new ColumnProperty("条码","c_barcode",0,17,0 ));
        m_columnPropertyArr.add(new ColumnProperty("单位","c_goodsunit_name",0,17,0 ));
        m_columnPropertyArr.add(new ColumnProperty("规格","c_goods_packspec",0,3,0 ));
        m_columnPropertyArr.add(new ColumnProperty("数量","c_qty",70,5,6 ));
        m_columnPropertyArr.add(new ColumnProperty("金额","c_taxamount",70,5,6 ));

        // The header adapter receives the data adapter as well, which ties the two lists to the
        // same column set.
        ColumnAdapter adapterOfColumn=new ColumnAdapter(this);  //列适配器
        adapterOfColumn.setColumnProperty(m_columnPropertyArr,m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        // The context is assigned here because the adapter was constructed with null in its field
        // initializer, before the activity existed.
        m_adapterForListView.m_context=this;
        m_listViewOfData.setAdapter(m_adapterForListView);//数据适配器与设置列表绑定(只是建立了初步联系,还要监听函数)

        // Both listeners read the row the user touched from the same adapter that the range
        // queries fill.
        m_listViewOfData.setOnItemClickListener(onItemClickListener);
        m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
    }

    /**
     * Tap handler that opens the loss-record detail for the touched goods row.
     */
    private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {//列表单击监听事件

        public void onItemClick(AdapterView<?> adapterView,View view,int row,long id) {
            // Marks the touched row as current in the adapter before any values are read from it.
            m_adapterForListView.setCurRow(row);//置当前行

            // The adapter's item id for the row is narrowed to int and passed on as the goods id.
            int iGoodsId= (int)m_adapterForListView.getItemId(row);
            String strGoodsName= m_adapterForListView.getItemTextByColumnNameInDb(row,"c_goods_name");
            String strBarcode= m_adapterForListView.getItemTextByColumnNameInDb(row,"c_barcode");

            // Forwards both range strings so LostRecord covers the same period as the summary row
            // the user tapped.
            Intent intent=new Intent();
            intent.setClass(LostReport.this,LostRecord.class); //转到报损记录
            intent.putExtra("goods_id",iGoodsId);//传参数
            intent.putExtra("goods_name",strGoodsName);
            intent.putExtra("barcode",strBarcode);
            intent.putExtra("time_from",m_strTimeFrom);
            intent.putExtra("time_to",m_strTimeTo);
            startActivity(intent);
        }
    };

    /**
     * Long-press handler that opens GoodsInfoGo; what happens afterwards depends on the result
     * code it returns.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener=new AdapterView.OnItemLongClickListener() {//列表长按监听事件
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int row, long id) {
            m_adapterForListView.setCurRow(row);//置当前行

            // This path reads the goods id as the c_goods_id column text, unlike the tap handler,
            // which uses the item id.
            String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(row, "c_goods_id");

            // StringToDouble converts the column text, and the cast to int truncates the result.
            int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);

            Intent intent= new Intent();
            intent.setClass(LostReport.this,GoodsInfoGo.class);  //转到货品信息导航
            intent.putExtra("goods_id",iGoodsId);                 //传参数
            intent.putExtra("record_id",0);                   //传参数
            intent.putExtra("see_edit_log",false);                   //传参数
            // Started for a result so onActivityResult can route the user to the screen
            // GoodsInfoGo selects.
            startActivityForResult(intent,REQUEST_CODE_GOODS_INFO_GO);      //传参数，需监听返回

            // Returning true consumes the long press, so the tap handler does not also fire and
            // open LostRecord.
            return true;
        }
    };

    /**
     * Leaves the report and reports RESULT_CANCELED to the caller.
     */
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() { //返回管理界面

        public void onClick(View v) {
            Intent intent = new Intent();
            // The Intent is empty, so the caller gets only the cancelled result code.
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    /**
     * Today: the range runs from the start of the current date to 23:59:59 on that same date.
     */
    private View.OnClickListener onClickListener_OfToday= new View.OnClickListener() {//今天

        public void onClick(View v) {
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so one is added. For March 5 this gives
            // "2024-03-05"-style text with zero padding from %02d.
            m_strTimeFrom= String.format("%d-%02d-%02d", c.get(Calendar.YEAR),(c.get(Calendar.MONTH)+1),c.get(Calendar.DAY_OF_MONTH));
            m_strTimeTo= String.format("%d-%02d-%02d 23:59:59", c.get(Calendar.YEAR),(c.get(Calendar.MONTH)+1),c.get(Calendar.DAY_OF_MONTH));
            // Both bounds are quoted inside the procedure-style filter text, after the shop and
            // department ids taken from MainActivity.
            String strFilter= String.format("p_goods_loss_stat %d,%d,'%s','%s',0,0,0,0,0,0",
                    MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
            // The same title, key column and column list are used by every range handler, so only
            // the filter text differs between queries.
            m_adapterForListView.setProperties("报损统计(按货品汇总)", "", "",
                    "c_goods_id", strFilter, "", m_columnPropertyArr, 0, false,true);	//使用自定义,强制使用外表

            // A return value other than 1 counts as failure, and the adapter's own m_strErrMsg is
            // shown.
            int iRet= MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            // The totals line below is refreshed whether or not the query succeeded.
            if (iRet!=1) {
                Toast.makeText(LostReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }

            //显示行数，总数量总金额
            ShowRowCountAndAmount();
        }
    };

    /**
     * Yesterday: the same query as for today, moved back one calendar day.
     */
    private View.OnClickListener onClickListener_OfYesterday= new View.OnClickListener() {//昨天

        public void onClick(View v) {
            Calendar c= Calendar.getInstance();
            // Calendar.add carries across months and years, so on March 1 this gives the last day
            // of February, and on January 1 it gives December 31 of the previous year.
            c.add(Calendar.DAY_OF_MONTH, -1); // 昨天,当前号减一
            m_strTimeFrom= String.format("%d-%02d-%02d", c.get(Calendar.YEAR),(c.get(Calendar.MONTH)+1),c.get(Calendar.DAY_OF_MONTH));
            m_strTimeTo= String.format("%d-%02d-%02d 23:59:59", c.get(Calendar.YEAR),(c.get(Calendar.MONTH)+1),c.get(Calendar.DAY_OF_MONTH));
            String strFilter= String.format("p_goods_loss_stat %d,%d,'%s','%s',0,0,0,0,0,0",
                    MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
            m_adapterForListView.setProperties("报损统计(按货品汇总)", "", "",
                    "c_goods_id", strFilter, "", m_columnPropertyArr, 0, false,true);	//使用自定义,强制使用外表

            int iRet= MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet!=1) {
                Toast.makeText(LostReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }

            //显示行数，总数量总金额
            ShowRowCountAndAmount();
        }
    };

    /**
     * The day before yesterday: the same query as for today, moved back two calendar days.
     */
    private View.OnClickListener onClickListener_OfTheDayBeforeYesterday= new View.OnClickListener() {//前天

        public void onClick(View v) {
            Calendar c= Calendar.getInstance();
            // Carries over month ends, so March 2 gives the last day of February.
            c.add(Calendar.DAY_OF_MONTH, -2); // 前天,当前号减二
            m_strTimeFrom= String.format("%d-%02d-%02d", c.get(Calendar.YEAR),(c.get(Calendar.MONTH)+1),c.get(Calendar.DAY_OF_MONTH));
            m_strTimeTo= String.format("%d-%02d-%02d 23:59:59", c.get(Calendar.YEAR),(c.get(Calendar.MONTH)+1),c.get(Calendar.DAY_OF_MONTH));
            String strFilter= String.format("p_goods_loss_stat %d,%d,'%s','%s',0,0,0,0,0,0",
                    MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
            m_adapterForListView.setProperties("报损统计(按货品汇总)", "", "",
                    "c_goods_id", strFilter, "", m_columnPropertyArr, 0, false,true);	//使用自定义,强制使用外表

            int iRet= MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet!=1) {
                Toast.makeText(LostReport.this,m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }

            //显示行数，总数量总金额
            ShowRowCountAndAmount();
        }
    };

    /**
     * This week: the range runs from the first day of the current week, as Calendar's locale
     * defines it, to the end of today.
     */
    private View.OnClickListener onClickListener_OfThisWeek= new View.OnClickListener() {//本周

        public void onClick(View v) {
            Calendar cToday= Calendar.getInstance();
            // Records today's week number so the loop can detect the first date that falls in a
            // different week.
            int iOldWeek = cToday.get(Calendar.WEEK_OF_YEAR);

            Calendar c= Calendar.getInstance();
            int iWeek = c.get(Calendar.WEEK_OF_YEAR);
            // Steps back one day at a time until the week number changes, which leaves c on the
            // last day of the previous week. On the week's first day it takes one step.
            while(iWeek == iOldWeek)  //若为本周,时间往前推
            {
                c.add(Calendar.DATE, -1); // 减1天
                iWeek = c.get(Calendar.WEEK_OF_YEAR);
            }
            // Steps forward again onto the first day of the current week. If weeks start on Sunday
            // and today is Wednesday the 17th, c stops on Saturday the 13th and this gives Sunday
            // the 14th.
            c.add(Calendar.DATE, 1);      // 回到本周第一天,加1天

            m_strTimeFrom= String.format("%d-%02d-%02d", c.get(Calendar.YEAR),(c.get(Calendar.MONTH)+1),c.get(Calendar.DAY_OF_MONTH));
            // The end bound comes from cToday, not from c, so the range closes at the end of
            // today.
            m_strTimeTo= String.format("%d-%02d-%02d 23:59:59", cToday.get(Calendar.YEAR),(cToday.get(Calendar.MONTH)+1),cToday.get(Calendar.DAY_OF_MONTH));
            String strFilter= String.format("p_goods_loss_stat %d,%d,'%s','%s',0,0,0,0,0,0",
                    MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
            m_adapterForListView.setProperties("报损统计(按货品汇总)", "", "",
                    "c_goods_id", strFilter, "", m_columnPropertyArr, 0, false,true);	//使用自定义,强制使用外表

            int iRet= MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet!=1) {
                Toast.makeText(LostReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }

            //显示行数，总数量总金额
            ShowRowCountAndAmount();
        }
    };

    /**
     * Last week: the range runs from the first to the last day of the previous week.
     */
    private View.OnClickListener onClickListener_OfLastWeek= new View.OnClickListener() {//上周

        public void onClick(View v) {
            Calendar cToday= Calendar.getInstance();
            int iOldWeek = cToday.get(Calendar.WEEK_OF_YEAR);

            Calendar c= Calendar.getInstance();
            int iWeek = c.get(Calendar.WEEK_OF_YEAR);
            // Same walk as in the this-week handler, leaving c on the last day of the previous
            // week, which becomes the end bound.
            while(iWeek == iOldWeek)  //若为本周,时间往前推
            {
                c.add(Calendar.DATE, -1); // 减1天
                iWeek = c.get(Calendar.WEEK_OF_YEAR);
            }
            // A second calendar repeats the same walk independently so that start can be moved
            // without changing c.
            Calendar start= Calendar.getInstance();
            iWeek = start.get(Calendar.WEEK_OF_YEAR);
            while(iWeek == iOldWeek)  //若为本周,时间往前推
            {
                start.add(Calendar.DATE, -1); // 减1天
                iWeek = start.get(Calendar.WEEK_OF_YEAR);
            }
            // Assumes a seven-day week. With the current week starting on Sunday the 14th, start
            // sits on Saturday the 13th, and subtracting six gives Sunday the 7th, so the range is
            // the 7th to the 13th at 23:59:59.
            start.add(Calendar.DATE, -6);      // 回到上周第一天,减6天

            m_strTimeFrom= String.format("%d-%02d-%02d", start.get(Calendar.YEAR),(start.get(Calendar.MONTH)+1),start.get(Calendar.DAY_OF_MONTH));
            // The end bound is c, the last day of the previous week, not today.
            m_strTimeTo= String.format("%d-%02d-%02d 23:59:59", c.get(Calendar.YEAR),(c.get(Calendar.MONTH)+1),c.get(Calendar.DAY_OF_MONTH));
            String strFilter= String.format("p_goods_loss_stat %d,%d,'%s','%s',0,0,0,0,0,0",
                    MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
            m_adapterForListView.setProperties("报损统计(按货品汇总)", "", "",
                    "c_goods_id", strFilter, "", m_columnPropertyArr, 0, false,true);	//使用自定义,强制使用外表

            int iRet= MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet!=1) {
                Toast.makeText(LostReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }

            //显示行数，总数量总金额
            ShowRowCountAndAmount();
        }
    };

    /**
     * This month: the range runs from the first day of the current month to the end of today.
     */
    private View.OnClickListener onClickListener_OfThisMonth= new View.OnClickListener() {//本月

        public void onClick(View v) {
            Calendar c= Calendar.getInstance();
            // The day is fixed to 01, so only the year and month come from the calendar.
            m_strTimeFrom= String.format("%d-%02d-01", c.get(Calendar.YEAR),(c.get(Calendar.MONTH)+1));
            m_strTimeTo= String.format("%d-%02d-%02d 23:59:59", c.get(Calendar.YEAR),(c.get(Calendar.MONTH)+1),c.get(Calendar.DAY_OF_MONTH));
            String strFilter= String.format("p_goods_loss_stat %d,%d,'%s','%s',0,0,0,0,0,0",
                    MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
            m_adapterForListView.setProperties("报损统计(按货品汇总)", "", "",
                    "c_goods_id", strFilter, "", m_columnPropertyArr, 0, false,true);	//使用自定义,强制使用外表

            int iRet= MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet!=1) {
                Toast.makeText(LostReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }

            //显示行数，总数量总金额
            ShowRowCountAndAmount();
        }
    };

    /**
     * Last month: the range covers the whole previous calendar month.
     */
    private View.OnClickListener onClickListener_OfLastMonth= new View.OnClickListener() {//上月

        public void onClick(View v) {
            Calendar cToday= Calendar.getInstance();
            int iOldMonth= cToday.get(Calendar.MONTH);

            Calendar c= Calendar.getInstance();
            int iMonth= c.get(Calendar.MONTH);
            // Steps back until the month changes, which leaves c on the last day of the previous
            // month. From March 5 it stops on February 28 or 29, so the month length never needs
            // computing.
            while(iMonth == iOldMonth)  //若为本月,时间往前推
            {
                c.add(Calendar.DATE, -1);      // 减一天
                iMonth = c.get(Calendar.MONTH);
            }
            // Year and month are both taken from c, so in January this yields December of the
            // previous year.
            m_strTimeFrom= String.format("%d-%02d-01", c.get(Calendar.YEAR),(c.get(Calendar.MONTH)+1));
            m_strTimeTo= String.format("%d-%02d-%02d 23:59:59", c.get(Calendar.YEAR),(c.get(Calendar.MONTH)+1),c.get(Calendar.DAY_OF_MONTH));
            String strFilter= String.format("p_goods_loss_stat %d,%d,'%s','%s',0,0,0,0,0,0",
                    MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
            m_adapterForListView.setProperties("报损统计(按货品汇总)", "", "",
                    "c_goods_id", strFilter, "", m_columnPropertyArr, 0, false,true);	//使用自定义,强制使用外表

            int iRet= MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet!=1) {
                Toast.makeText(LostReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }

            //显示行数，总数量总金额
            ShowRowCountAndAmount();
        }
    };

    /**
     * This year: the range covers January 1 to December 31 at 23:59:59 of the current year, which
     * includes days that have not happened yet.
     */
    private View.OnClickListener onClickListener_OfThisYear= new View.OnClickListener() {//今年

        public void onClick(View v) {
            Calendar c= Calendar.getInstance();
            // Only the year is formatted; the month and day are fixed text.
            m_strTimeFrom= String.format("%d-01-01",c.get(Calendar.YEAR));
            m_strTimeTo= String.format("%d-12-31 23:59:59", c.get(Calendar.YEAR));
            String strFilter= String.format("p_goods_loss_stat %d,%d,'%s','%s',0,0,0,0,0,0",
                    MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
            m_adapterForListView.setProperties("报损统计(按货品汇总)", "", "",
                    "c_goods_id", strFilter, "", m_columnPropertyArr, 0, false,true);	//使用自定义,强制使用外表

            int iRet= MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet!=1) {
                Toast.makeText(LostReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }

            //显示行数，总数量总金额
            ShowRowCountAndAmount();
        }
    };

    /**
     * Opens SelectTimeSpan for a custom range; the query runs later in onActivityResult, not here.
     */
    private View.OnClickListener onClickListener_OfTimeSpan= new View.OnClickListener() {//按时间段选择

        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(LostReport.this, SelectTimeSpan.class);
            // Nothing is queried here, so the list keeps its previous rows until the picker
            // returns with RESULT_OK.
            startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);
            return;
        }
    };

    /**
     * Handles both child screens. A confirmed time span reruns the summary query. A GoodsInfoGo
     * result with data is routed by its result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker must return RESULT_OK; any other result, such as back, falls through and
        // changes nothing.
        if (requestCode == REQUEST_CODE_SELECT_TIME_SPAN && resultCode == RESULT_OK)	//若时间段编辑返回
        {
            // The returned strings replace the stored range, so a later row tap forwards the
            // custom range to LostRecord.
            Bundle bundle = data.getExtras();
            m_strTimeFrom = bundle.getString("time_from");
            m_strTimeTo = bundle.getString("time_to");

            String strFilter= String.format("p_goods_loss_stat %d,%d,'%s','%s',0,0,0,0,0,0",
                    MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
            m_adapterForListView.setProperties("报损统计(按货品汇总)", "", "",
                    "c_goods_id", strFilter, "", m_columnPropertyArr, 0, false,true);	//使用自定义,强制使用外表

            int iRet= MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet!=1) {
                Toast.makeText(LostReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            //显示行数，总数量总金额
            ShowRowCountAndAmount();
        }
        else if(requestCode== REQUEST_CODE_GOODS_INFO_GO && data != null) {
            // This branch runs for any result code as long as data is non-null; codes that match
            // none of the cases below simply do nothing.
            Bundle bundle= data.getExtras();

            bundle.getInt("record_id"); //货品流水记录号,0为不存在
            // A goods id of 0 means no goods, as noted below; it is forwarded unchanged to the
            // chosen screen.
            int iGoodsId= bundle.getInt("goods_id"); //货品编号,0为不存在
            // One Intent is created and filled only by whichever branch matches and passes its
            // permission check.
            Intent intent= new Intent();
            // Each branch first asks MainActivity whether the module name is enabled for the user.
            // If it is not, only a toast is shown and nothing opens.
            if(resultCode== GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO) //货品资料
            {
                // The goods-info permission module gates the editor screen.
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
                if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show(); //无权限
                } else {
                    //转至修改单个货品界面
                    intent.setClass(this, GoodsOperate.class);    //转至货品资料查看
                    intent.putExtra("goods_id", iGoodsId);    //传参数
                    startActivity(intent);
                }
            }
            else if(resultCode== GoodsInfoGo.RESULT_CODE_GO_INOUT) //货品进出明细
            {
                // The in/out-detail screen is the shared SimpleReport screen; the title extra
                // selects which detail report it shows.
                boolean blEnable= MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
                if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show(); //无权限
                } else {
                    //转至该货品操作记录界面
                    intent.setClass(this, SimpleReport.class);    //转至货品进出明细查看
                    intent.putExtra("title", "货品进出明细");        //标题
                    intent.putExtra("goods_id", iGoodsId);     //传参数
                    startActivity(intent);
                }
            }
            else if(resultCode== GoodsInfoGo.RESULT_CODE_GO_IN_RCD) //进货记录
            {
                // The purchase record is gated by the purchase-in statistics module and opens in
                // SimpleReport.
                boolean blEnable= MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
                if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show(); //无权限
                } else {
                    //转至该货品操作记录界面
                    intent.setClass(this, SimpleReport.class);   //转至货品进货记录查看
                    intent.putExtra("title", "查看进货记录");       //标题
                    intent.putExtra("goods_id", iGoodsId);    //传参数
                    startActivity(intent);
                }
            }
            else if(resultCode== GoodsInfoGo.RESULT_CODE_GO_BACK_RCD) //退货记录
            {
                // The return record is gated by the returns statistics module.
                boolean blEnable= MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
                if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show(); //无权限
                } else {
                    //转至该货品操作记录界面
                    intent.setClass(this, SimpleReport.class);    //转至货品退货记录查看
                    intent.putExtra("title", "查看退货记录");        //标题
                    intent.putExtra("goods_id", iGoodsId);    //传参数
                    startActivity(intent);
                }
            }
            else if(resultCode== GoodsInfoGo.RESULT_CODE_GO_SALE_RCD) //销售记录
            {
                // The sales record is gated by the sales statistics module.
                boolean blEnable= MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
                if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show(); //无权限
                } else {
                    //转至该货品操作记录界面
                    intent.setClass(this, SimpleReport.class);    //转至货品销售记录查看
                    intent.putExtra("title", "查看销售记录");        //标题
                    intent.putExtra("goods_id", iGoodsId);    //传参数
                    startActivity(intent);
                }
            }
            else if(resultCode== GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD) //领用记录
            {
                // The requisition record is gated by the requisition statistics module.
                boolean blEnable= MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
                if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show(); //无权限
                } else {
                    //转至该货品操作记录界面
                    intent.setClass(this, SimpleReport.class);    //转至货品领用记录查看
                    intent.putExtra("title", "查看领用记录");        //标题
                    intent.putExtra("goods_id", iGoodsId);     //传参数
                    startActivity(intent);
                }
            }
            else if(resultCode== GoodsInfoGo.RESULT_CODE_GO_LOST_RCD) //报损记录
            {
                // The loss record reuses the loss statistics module, which is the same module this
                // report belongs to.
                boolean blEnable= MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
                if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show(); //报损统计无权限
                } else {
                    //转至该货品操作记录界面
                    intent.setClass(this, SimpleReport.class);   //转至货品报损记录查看
                    intent.putExtra("title", "查看报损记录");       //标题
                    intent.putExtra("goods_id", iGoodsId);     //传参数
                    startActivity(intent);
                }
            }
            else if(resultCode== GoodsInfoGo.RESULT_CODE_GO_INIT_RCD) //期初库存记录
            {
                // The opening-stock record is gated by the opening-stock statistics module.
                boolean blEnable= MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
                if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show(); //无权限
                } else {
                    //转至该货品操作记录界面
                    intent.setClass(this, SimpleReport.class);           //转至货品期初库存记录查看
                    intent.putExtra("title", "查看期初库存");               //标题
                    intent.putExtra("goods_id", iGoodsId);                //传参数
                    startActivity(intent);
                }
            }
            else if(resultCode== GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE) //部门库存
            {
                //转至该货品操作记录界面
                intent.setClass(this, SimpleReport.class);           //转至货品部门库存记录查看
                // This branch opens the department-stock view directly, with no module permission
                // lookup.
                intent.putExtra("title","查看部门库存");               //标题
                intent.putExtra("goods_id",iGoodsId);                //传参数
                startActivity(intent);
            }
            else if(resultCode== GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE) //客户价格表
            {
                // The client price table is gated by the module of the same name and opens in
                // SimpleReport.
                boolean blEnable= MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
                if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show(); //客户价格表无权限
                } else{
                    intent.setClass(this, SimpleReport.class); //转至客户价格表查看
                    intent.putExtra("title","客户价格表");          //标题
                    intent.putExtra("goods_id",iGoodsId);        //传参数
                    startActivity(intent);
                }
            }
            else if(resultCode== GoodsInfoGo.RESULT_CODE_GO_PICTURE) //相片查看
            {
                // Photo viewing is gated by the same goods-info module as the editor branch.
                boolean blEnable= MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
                if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show(); //相片查看无权限
                } else{
                    intent.setClass(this, GoodsPicture.class); //转至相片查看
                    intent.putExtra("title","查看部门库存");     //标题
                    intent.putExtra("goods_id",iGoodsId);   //传参数
                    startActivity(intent);
                }
            }
        }//REQUEST_CODE_GOODS_INFO_GO
    }

    //显示行数，总数量总金额
    void   ShowRowCountAndAmount(){
        // Builds the footer from the adapter's row count and the sums of the c_qty and c_taxamount
        // columns, found by database column name, with one decimal place each. Rows with
        // quantities 2, 5 and 1.5 would show a row count of 3 and a total quantity of 8.5.
        String strTotal= String.format("行数:%d  总数量:%.1f  总金额:%.1f",m_adapterForListView.getCount(),
                m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_qty")),
                m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_taxamount")));
        // The footer view is looked up on each call; every query path calls this method after it
        // runs, including after a failed query.
        TextView txtSum= (TextView) findViewById(R.id.txtSum);
        txtSum.setText(strTotal);
    }
}
