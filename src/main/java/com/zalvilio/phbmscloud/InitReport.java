/*
 * Shows a per-goods stock report for the current shop and department over a chosen time range,
 * with a column-header list and a data list that share one column definition. Each range button
 * (today, yesterday, the day before, this or last week, this or last month, this year) computes
 * the two boundary strings, builds the procedure-call text, hands it to the shared data adapter
 * and runs it through MainActivity.m_dbAccess, then refreshes the totals line. The time-span
 * button gets the range from SelectTimeSpan and handles it the same way in onActivityResult. A tap
 * on a row opens InitRecord for that goods item with the current range. A long tap opens
 * GoodsInfoGo, whose result code picks a follow-up screen after a permission check.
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

public class InitReport extends Activity
{

	/**
	 * Column definitions built once in onCreate and passed again to setProperties on every query,
	 * so the header list and the data list always use the same columns in the same order.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	/**
	 * Single data adapter shared by the data list, the header adapter, the query runner and both
	 * click listeners; each new query replaces its contents rather than creating a new adapter.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
    /**
     * Range boundaries of the last query, kept so a row tap can pass the same range on to
     * InitRecord; both stay empty until a range has been chosen.
     */
    private String m_strTimeFrom="";
    private String m_strTimeTo="";
    /**
     * Request codes tell onActivityResult which child screen is returning: the goods action menu
     * or the time-span picker.
     */
    private final static int REQUEST_CODE_GOODS_INFO_GO = 999901;
    public final static int REQUEST_CODE_SELECT_TIME_SPAN = 901;


	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Marks the tapped row as current in the adapter before its values are read.
			m_adapterForListView.setCurRow(position);
            // The row id from the adapter is used as the goods id and narrowed to int, because the
            // extra is read back as an int.
            int iGoodsId = (int)m_adapterForListView.getItemId(position);
            // Values are fetched by database column name, not by position, so they still resolve
            // if the column order in m_columnPropertyArr changes.
            String strGoodsName=m_adapterForListView.getItemTextByColumnNameInDb(position,"c_goods_name");
            String strBarcode=m_adapterForListView.getItemTextByColumnNameInDb(position,"c_barcode");
            Intent intent = new Intent();
            intent.setClass(InitReport.this,InitRecord.class);
            intent.putExtra("goods_id",iGoodsId);
            intent.putExtra("goods_name",strGoodsName);
            intent.putExtra("barcode",strBarcode);
            intent.putExtra("time_from",m_strTimeFrom);
            intent.putExtra("time_to",m_strTimeTo);
            startActivity(intent);
		}
	};


    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {

            // Unlike the tap handler, this reads the goods id as the text of the c_goods_id cell,
            // parses it with StringToDouble and truncates it to int; for example "123" becomes
            // 123.0 and then 123.
            m_adapterForListView.setCurRow(position);
            String strGoodsId=m_adapterForListView.getItemTextByColumnNameInDb(position,"c_goods_id");
            int iGoodsId=(int)MainActivity.StringToDouble(strGoodsId);
            Intent intent = new Intent();
            intent.setClass(InitReport.this,GoodsInfoGo.class);
            intent.putExtra("goods_id",iGoodsId);
            // A record id of 0 and see_edit_log false open the goods menu for the item itself, not
            // for a particular record.
            intent.putExtra("record_id",0);
            intent.putExtra("see_edit_log",false);
            // Started for a result so that onActivityResult can act on the menu entry the user
            // picks.
            startActivityForResult(intent,REQUEST_CODE_GOODS_INFO_GO);

            // Returning true consumes the long press, so Android does not also deliver a normal
            // tap to onItemClick for the same gesture.
            return true;
        }
    };





    /**
     * Wires the back button, the eight fixed-range buttons and the custom-span button, defines the
     * columns, and attaches the header and data adapters. No query runs here, so the list stays
     * empty until a range button is pressed.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_report);

        ImageButton imgBtnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
        imgBtnGoBack.setOnClickListener(onClickListener_OfGoBack);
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

		// 设置列属性数组
		m_columnPropertyArr.clear();
		// Each entry pairs a display caption with a database column name; those names must match
		// columns returned by the query, because the click handlers and ShowRowCountAndAmount look
		// up c_goods_id, c_goods_name, c_barcode, c_qty and c_taxamount by name.
		ColumnProperty columnProperty1 = new ColumnProperty("资料ID", "c_goods_id",
				60, 17, 4);
		m_columnPropertyArr.add(columnProperty1);
		columnProperty1 = new ColumnProperty("货品名称", "c_goods_name", 100, 3, 0);
		m_columnPropertyArr.add(columnProperty1);
        columnProperty1 = new ColumnProperty("条码", "c_barcode", 0, 17, 0);
        m_columnPropertyArr.add(columnProperty1);
		columnProperty1 = new ColumnProperty("单位", "c_goodsunit_name", 0,
				17, 0);
		m_columnPropertyArr.add(columnProperty1);
		columnProperty1 = new ColumnProperty("规格", "c_goods_packspec", 0, 3, 0);
		m_columnPropertyArr.add(columnProperty1);
        columnProperty1 = new ColumnProperty("数量", "c_qty", 70, 5, 6);
        m_columnPropertyArr.add(columnProperty1);
        columnProperty1 = new ColumnProperty("金额", "c_taxamount", 70, 5, 6);
        m_columnPropertyArr.add(columnProperty1);

		// The header adapter is given the data adapter as well as the column list, which ties the
		// header row to the same column set the data list uses.
		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		adapterOfColumn.setColumnProperty(m_columnPropertyArr,
				m_adapterForListView);


		m_listViewOfColumn.setAdapter(adapterOfColumn);

        // The context is assigned here because the adapter was built with null in its field
        // initializer, before the activity had a context; it is set before setAdapter attaches it
        // to the list.
        m_adapterForListView.m_context=InitReport.this;//必须设置!!!!!!!!!!
		m_listViewOfData.setAdapter(m_adapterForListView);

		// Both listeners are attached only to the data list; the header list has no row actions.
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
	}


    /**
     * Leaves the report with RESULT_CANCELED and an intent that carries no extras, so a caller
     * waiting for a result receives nothing to process.
     */
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            Intent intent=new Intent();

            setResult(RESULT_CANCELED, intent);
            finish();

        }
    };


    private View.OnClickListener onClickListener_OfToday= new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {

            // Uses the device's current date and time zone through Calendar.getInstance.
            Calendar calendar=Calendar.getInstance();

            // Calendar.MONTH is zero-based, hence the +1, and %02d pads it, so month index 2
            // prints as 03 and day 7 as 07. The start has no time part, so it means midnight at
            // the start of the day.
            m_strTimeFrom=String.format("%d-%02d-%02d",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
            // The end is the same day at 23:59:59, so the range covers the whole day, including
            // rows stamped in its last second.
            m_strTimeTo=String.format("%d-%02d-%02d 23:59:59",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));

            // The query is a text call to the stored procedure with shop id, department id, the
            // two quoted boundaries and six trailing zeros. The boundaries come from the Calendar
            // values above, so they contain only digits, dashes, spaces and colons.
            String strFilter4 = String.format("p_goods_left_stat %d,%d,'%s','%s',0,0,0,0,0,0",MainActivity.m_lShopId,MainActivity.m_lDepartId,
                    m_strTimeFrom,m_strTimeTo);

            // Loads the report title, the key column c_goods_id, the procedure text and the shared
            // column list into the adapter; the remaining arguments are identical in every handler
            // of this class.
            m_adapterForListView.setProperties("期初库存统计(按货品汇总)", "", "",
                    "c_goods_id", strFilter4, "", m_columnPropertyArr, 0, false,true);

            // Runs the query the adapter now holds and fills the adapter with its rows; a return
            // value of 1 means success.
            int iRet = MainActivity.m_dbAccess
                    .queryDataForAdapter(m_adapterForListView);

            // Any other return value shows the adapter's error message. The totals are refreshed
            // either way, so they always describe whatever the adapter holds afterward.
            if(iRet!=1)
            {
                Toast.makeText(InitReport.this, m_adapterForListView.m_strErrMsg , Toast.LENGTH_SHORT).show();
            }

            ShowRowCountAndAmount();

        }
    };


    private View.OnClickListener onClickListener_OfYesterday= new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {

            Calendar calendar=Calendar.getInstance();
            // Calendar.add rolls across month and year boundaries, so on the 1st of a month this
            // lands on the last day of the previous month, with MONTH and YEAR adjusted to match.
            calendar.add(Calendar.DAY_OF_MONTH,-1);

            m_strTimeFrom=String.format("%d-%02d-%02d",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
            m_strTimeTo=String.format("%d-%02d-%02d 23:59:59",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));

            String strFilter4 = String.format("p_goods_left_stat %d,%d,'%s','%s',0,0,0,0,0,0",MainActivity.m_lShopId,MainActivity.m_lDepartId,
                    m_strTimeFrom,m_strTimeTo );

            m_adapterForListView.setProperties("期初库存统计(按货品汇总)", "", "",
                    "c_goods_id", strFilter4, "", m_columnPropertyArr, 0, false,true);

            int iRet = MainActivity.m_dbAccess
                    .queryDataForAdapter(m_adapterForListView);

            if(iRet!=1)
            {
                Toast.makeText(InitReport.this, m_adapterForListView.m_strErrMsg , Toast.LENGTH_SHORT).show();
            }
            ShowRowCountAndAmount();

        }
    };


    private View.OnClickListener onClickListener_OfTheDayBeforeYesterday= new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {

            Calendar calendar=Calendar.getInstance();
            // Same as yesterday but two days back; the add handles month and year rollover the
            // same way.
            calendar.add(Calendar.DAY_OF_MONTH,-2);

            m_strTimeFrom=String.format("%d-%02d-%02d",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
            m_strTimeTo=String.format("%d-%02d-%02d 23:59:59",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));

            String strFilter4 = String.format("p_goods_left_stat %d,%d,'%s','%s',0,0,0,0,0,0",MainActivity.m_lShopId,MainActivity.m_lDepartId,
                    m_strTimeFrom,m_strTimeTo);

            m_adapterForListView.setProperties("期初库存统计(按货品汇总)", "", "",
                    "c_goods_id", strFilter4, "", m_columnPropertyArr, 0, false,true);

            int iRet = MainActivity.m_dbAccess
                    .queryDataForAdapter(m_adapterForListView);

            if(iRet!=1)
            {
                Toast.makeText(InitReport.this, m_adapterForListView.m_strErrMsg , Toast.LENGTH_SHORT).show();
            }

            ShowRowCountAndAmount();

        }
    };

    private View.OnClickListener onClickListener_OfThisWeek= new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {

            // Today's week number is the reference; the end of the range is today at 23:59:59, not
            // the end of the week.
            Calendar calendarToday=Calendar.getInstance();
            int iWeek=calendarToday.get(Calendar.WEEK_OF_YEAR);

            Calendar calendar=Calendar.getInstance();

            // Steps back one day at a time until the week number changes, which leaves the
            // calendar on the last day of the previous week. The first day of the week follows the
            // default locale. For example, with weeks starting on Sunday and today a Wednesday, it
            // steps back four times and stops on Saturday.
            while(iWeek==calendar.get(Calendar.WEEK_OF_YEAR) )
            {
                calendar.add(Calendar.DAY_OF_MONTH,-1);
            }

            // One day forward from that Saturday gives Sunday, the first day of the current week,
            // which becomes the start of the range.
            calendar.add(Calendar.DAY_OF_MONTH,1);

            m_strTimeFrom=String.format("%d-%02d-%02d",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
            m_strTimeTo=String.format("%d-%02d-%02d 23:59:59",calendarToday.get(Calendar.YEAR),calendarToday.get(Calendar.MONTH)+1,calendarToday.get(Calendar.DAY_OF_MONTH));

            String strFilter4 = String.format("p_goods_left_stat %d,%d,'%s','%s',0,0,0,0,0,0",MainActivity.m_lShopId,MainActivity.m_lDepartId,
                    m_strTimeFrom,m_strTimeTo );

            m_adapterForListView.setProperties("期初库存统计(按货品汇总)", "", "",
                    "c_goods_id", strFilter4, "", m_columnPropertyArr, 0, false,true);

            int iRet = MainActivity.m_dbAccess
                    .queryDataForAdapter(m_adapterForListView);

            if(iRet!=1)
            {
                Toast.makeText(InitReport.this, m_adapterForListView.m_strErrMsg , Toast.LENGTH_SHORT).show();
            }

            ShowRowCountAndAmount();

        }
    };


    private View.OnClickListener onClickListener_OfLastWeek= new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            Calendar calendarToday=Calendar.getInstance();
            int iWeek=calendarToday.get(Calendar.WEEK_OF_YEAR);

            Calendar calendar=Calendar.getInstance();

            // The same backward walk as in this week stops on the last day of the previous week,
            // which becomes the end of last week's range.
            while(iWeek==calendar.get(Calendar.WEEK_OF_YEAR) )
            {
                calendar.add(Calendar.DAY_OF_MONTH,-1);
            }



            // A second calendar repeats the same walk independently to get the same last day of
            // the previous week.
            Calendar calendarStart=Calendar.getInstance();

            while(iWeek==calendarStart.get(Calendar.WEEK_OF_YEAR) )
            {
                calendarStart.add(Calendar.DAY_OF_MONTH,-1);
            }

            // Six more days back from that last day gives the first day of the previous week; for
            // example, from a Saturday six days back is the Sunday, so the range spans seven days.
            calendarStart.add(Calendar.DAY_OF_MONTH,-6);


            m_strTimeFrom=String.format("%d-%02d-%02d",calendarStart.get(Calendar.YEAR),calendarStart.get(Calendar.MONTH)+1,calendarStart.get(Calendar.DAY_OF_MONTH));
            // The end is the last day of the previous week at 23:59:59, taken from the first
            // calendar.
            m_strTimeTo=String.format("%d-%02d-%02d 23:59:59",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));

            String strFilter4 = String.format("p_goods_left_stat %d,%d,'%s','%s',0,0,0,0,0,0",MainActivity.m_lShopId,MainActivity.m_lDepartId,
                    m_strTimeFrom,m_strTimeTo);

            m_adapterForListView.setProperties("期初库存统计(按货品汇总)", "", "",
                    "c_goods_id", strFilter4, "", m_columnPropertyArr, 0, false,true);

            int iRet = MainActivity.m_dbAccess
                    .queryDataForAdapter(m_adapterForListView);

            if(iRet!=1)
            {
                Toast.makeText(InitReport.this, m_adapterForListView.m_strErrMsg , Toast.LENGTH_SHORT).show();
            }

            ShowRowCountAndAmount();

        }
    };

    private View.OnClickListener onClickListener_OfThisMonth= new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {

            Calendar calendar=Calendar.getInstance();

            // The start is the 1st of the current month, written as a literal day 01, so no
            // calendar arithmetic is needed.
            m_strTimeFrom=String.format("%d-%02d-01",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1);
            // The end is today at 23:59:59, so the range covers the month so far and not the whole
            // month.
            m_strTimeTo=String.format("%d-%02d-%02d 23:59:59",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));

            String strFilter4 = String.format("p_goods_left_stat %d,%d,'%s','%s',0,0,0,0,0,0",MainActivity.m_lShopId,MainActivity.m_lDepartId,
                    m_strTimeFrom,m_strTimeTo);

            m_adapterForListView.setProperties("期初库存统计(按货品汇总)", "", "",
                    "c_goods_id", strFilter4, "", m_columnPropertyArr, 0, false,true);

            int iRet = MainActivity.m_dbAccess
                    .queryDataForAdapter(m_adapterForListView);

            if(iRet!=1)
            {
                Toast.makeText(InitReport.this, m_adapterForListView.m_strErrMsg , Toast.LENGTH_SHORT).show();
            }

            ShowRowCountAndAmount();


        }
    };


    private View.OnClickListener onClickListener_OfLastMonth= new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            Calendar calendarToday=Calendar.getInstance();
            int iMonth=calendarToday.get(Calendar.MONTH);

            Calendar calendar=Calendar.getInstance();
            // Steps back until the month index changes, leaving the calendar on the last day of
            // the previous month. For example, on the 5th it takes five steps. In January it lands
            // on 31 December, and YEAR follows, so the year stays correct.
            while( iMonth==calendar.get(Calendar.MONTH) )
            {
                calendar.add(Calendar.DAY_OF_MONTH,-1);
            }

            // The start is the 1st of the month the walk landed in, taken from the same calendar
            // so that year and month agree.
            m_strTimeFrom=String.format("%d-%02d-01",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1);
            // The end is the day the walk stopped on, which is that month's last day, so month
            // lengths of 28 to 31 days need no table.
            m_strTimeTo=String.format("%d-%02d-%02d 23:59:59",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));

            String strFilter4 = String.format("p_goods_left_stat %d,%d,'%s','%s',0,0,0,0,0,0",MainActivity.m_lShopId,MainActivity.m_lDepartId,
                    m_strTimeFrom,m_strTimeTo);

            m_adapterForListView.setProperties("期初库存统计(按货品汇总)", "", "",
                    "c_goods_id", strFilter4, "", m_columnPropertyArr, 0, false,true);

            int iRet = MainActivity.m_dbAccess
                    .queryDataForAdapter(m_adapterForListView);

            if(iRet!=1)
            {
                Toast.makeText(InitReport.this, m_adapterForListView.m_strErrMsg , Toast.LENGTH_SHORT).show();
            }

            ShowRowCountAndAmount();


        }
    };

    private View.OnClickListener onClickListener_OfThisYear= new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {

            Calendar calendar=Calendar.getInstance();

            // Unlike this month, the range covers the whole calendar year from 1 January to 31
            // December 23:59:59, including days after today.
            m_strTimeFrom=String.format("%d-01-01",calendar.get(Calendar.YEAR));
            m_strTimeTo=String.format("%d-12-31 23:59:59",calendar.get(Calendar.YEAR));

            String strFilter4 = String.format("p_goods_left_stat %d,%d,'%s','%s',0,0,0,0,0,0",MainActivity.m_lShopId,MainActivity.m_lDepartId,
                    m_strTimeFrom,m_strTimeTo);

            m_adapterForListView.setProperties("期初库存统计(按货品汇总)", "", "",
                    "c_goods_id", strFilter4, "", m_columnPropertyArr, 0, false,true);

            int iRet = MainActivity.m_dbAccess
                    .queryDataForAdapter(m_adapterForListView);

            if(iRet!=1)
            {
                Toast.makeText(InitReport.this, m_adapterForListView.m_strErrMsg , Toast.LENGTH_SHORT).show();
            }
            ShowRowCountAndAmount();


        }
    };


    private View.OnClickListener onClickListener_OfTimeSpan= new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {

            // Only opens the picker; the query for a custom span runs in onActivityResult once the
            // picker returns RESULT_OK.
            Intent intent = new Intent();
            intent.setClass(InitReport.this, SelectTimeSpan.class);
            startActivityForResult(intent,REQUEST_CODE_SELECT_TIME_SPAN);

        }
    };



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A custom span is applied only when the picker returns RESULT_OK; any other result leaves
        // the previous report and range untouched.
        if(requestCode==REQUEST_CODE_SELECT_TIME_SPAN&&resultCode==RESULT_OK)
        {
            // The picker's result intent is expected to carry time_from and time_to as strings in
            // its extras.
            Bundle bd=data.getExtras();
            // The raw values are kept in the fields so that row taps pass them to InitRecord as
            // entered; only the copies placed in the query text are escaped.
            m_strTimeFrom = bd.getString("time_from");
            m_strTimeTo = bd.getString("time_to");

            // These boundaries come from another screen rather than from Calendar, so each is
            // passed through escapeSqlText before being placed inside the quoted arguments.
            String strFilter4 = String.format("p_goods_left_stat %d,%d,'%s','%s',0,0,0,0,0,0",MainActivity.m_lShopId,MainActivity.m_lDepartId,
                    escapeSqlText(m_strTimeFrom),escapeSqlText(m_strTimeTo) );


            m_adapterForListView.setProperties("期初库存统计(按货品汇总)", "", "",
                    "c_goods_id", strFilter4, "", m_columnPropertyArr, 0, false,true);

            int iRet = MainActivity.m_dbAccess
                    .queryDataForAdapter(m_adapterForListView);

            if(iRet!=1)
            {
                Toast.makeText(InitReport.this, m_adapterForListView.m_strErrMsg , Toast.LENGTH_SHORT).show();
            }

            ShowRowCountAndAmount();
        }
        else if(requestCode==REQUEST_CODE_GOODS_INFO_GO&&data!=null)
        {

            // Results from the goods menu are handled only when an intent came back; the result
            // code then picks the target screen and the goods id from the extras is forwarded to
            // it.
            Bundle bd=data.getExtras();
            bd.getInt("record_id");
            int iGoodsId=bd.getInt("goods_id");

            Intent intent = new Intent();

            // Each branch checks the module permission that matches its target screen and shows a
            // no-permission toast when getModuleEnablePopedom returns false. A result code that
            // matches no branch does nothing.
            if (resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO)// 货品资料
            {
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
                if(!blEnable)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Opens the goods data screen for the goods id the menu returned, which may
                    // differ from the row that was long-pressed if the menu changed it.
                    intent.setClass(InitReport.this, GoodsOperate.class);
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }
            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT)// 货品进出明细
            {
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
                if(!blEnable)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The SimpleReport branches differ only in the title extra and in the
                    // permission name they check; the title tells SimpleReport which report to
                    // show for the goods id.
                    intent.setClass(InitReport.this, SimpleReport.class);
                    intent.putExtra("title", "货品进出明细");
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }
            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD)// 采购入库统计
            {
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
                if(!blEnable)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    intent.setClass(InitReport.this, SimpleReport.class);
                    intent.putExtra("title", "查看进货记录");
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }
            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD)// 退货统计
            {
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
                if(!blEnable)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    intent.setClass(InitReport.this, SimpleReport.class);
                    intent.putExtra("title", "查看退货记录");
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }
            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD)// 销售统计
            {
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
                if(!blEnable)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    intent.setClass(InitReport.this, SimpleReport.class);
                    intent.putExtra("title", "查看销售记录");
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }

            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD)// 领用统计
            {
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
                if(!blEnable)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    intent.setClass(InitReport.this, SimpleReport.class);
                    intent.putExtra("title", "查看领用记录");
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }
            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD)// 报损统计
            {
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
                if(!blEnable)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    intent.setClass(InitReport.this, SimpleReport.class);
                    intent.putExtra("title", "查看报损记录");
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }
            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD)// 期初库存统计
            {
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
                if(!blEnable)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    intent.setClass(InitReport.this, SimpleReport.class);
                    intent.putExtra("title", "查看期初库存");
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }

            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE)// 部门库存
            {
                // This branch opens the department stock view without a permission check, unlike
                // the others.
                intent.setClass(InitReport.this, SimpleReport.class);
                intent.putExtra("title", "查看部门库存");
                intent.putExtra("goods_id", iGoodsId);
                startActivity(intent);
            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE)// 客户价格表
            {
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
                if(!blEnable)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    intent.setClass(InitReport.this, SimpleReport.class);
                    intent.putExtra("title", "客户价格表");
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }
            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE)// 货品图片
            {
                // The picture branch checks the same permission as the goods data branch.
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
                if(!blEnable)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    intent.setClass(InitReport.this, GoodsPicture.class);
                    intent.putExtra("title", "查看部门库存");
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }
            }

        }

    }


    /**
     * Doubles every single quote so the text can sit inside a quoted string argument of the query;
     * for example O'Brien becomes O''Brien. A null input returns null.
     */
    private static String escapeSqlText(String strText)
    {
        return strText == null ? null : strText.replace("'", "''");
    }


    /**
     * Writes the row count and the sums of the c_qty and c_taxamount columns, each sum with two
     * decimals, into the totals text view. The column positions are looked up by database name, so
     * they follow the current column list.
     */
    void ShowRowCountAndAmount()
    {
        // Called after every query, successful or not, so the line always matches the adapter's
        // current contents.
        String strTotal = String.format("行数:%d  总数量:%.2f  总金额:%.2f",
                m_adapterForListView.getCount(), m_adapterForListView
                        .getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_qty")),
                m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_taxamount")));
        // The view is looked up on every call rather than cached in a field.
        TextView textTotal = (TextView) findViewById(R.id.txtSum);
        textTotal.setText(strTotal);
    }
}
