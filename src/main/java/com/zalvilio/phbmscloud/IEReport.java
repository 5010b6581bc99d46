/*
 * Shows an income and expense report in a header list and a data list. Each range button builds a
 * start and end time string and formats a call to p_ie_report with the shop and department ids
 * held in MainActivity. It loads the shared DbAccessAdapter through MainActivity.m_dbAccess, shows
 * the adapter's error message if the return value is not 1, and then tints rows with SetRowColor.
 * A custom range comes back from SelectTimeSpan through onActivityResult, which runs the same
 * query steps. onCreate must have set the adapter's context and bound both list views before any
 * button can query.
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
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class IEReport extends Activity {

	/**
	 * onActivityResult only acts when the returned request code equals this value and the result
	 * is RESULT_OK, so any other activity's result is ignored.
	 */
	private static final int REQUEST_CODE_SELECT_TIME_SPAN 			= 905;
	
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	
	/**
	 * The same three column definitions go to the header adapter in onCreate and to the data
	 * adapter on every query, so both lists agree on which columns they show.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Created without a context; onCreate sets m_context before the adapter is bound or queried.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);

	/**
	 * The range start as a "yyyy-MM-dd" string. The range end adds " 23:59:59" so that the whole
	 * last day falls inside the range.
	 */
	private String m_strTimeFrom = "";
	private String m_strTimeTo = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ie_report);

		ImageButton btnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(onClickListener_OfGoBack);

		Button btnToday = (Button)findViewById(R.id.btnToday);
		btnToday.setOnClickListener(onClickListener_OfToday);
		
		Button btnYesterday = (Button)findViewById(R.id.btnYesterday);
		btnYesterday.setOnClickListener(onClickListener_OfYesterday);

		Button btnTheDayBeforeYesterday = (Button)findViewById(R.id.btnTheDayBeforeYesterday);
		btnTheDayBeforeYesterday.setOnClickListener(onClickListener_OfTheDayBeforeYesterday);
		
		Button btnThisWeek = (Button)findViewById(R.id.btnThisWeek);
		btnThisWeek.setOnClickListener(onClickListener_OfThisWeek);
		
		Button btnLastWeek = (Button)findViewById(R.id.btnLastWeek);
		btnLastWeek.setOnClickListener(onClickListener_OfLastWeek);
		
		Button btnThisMonth = (Button)findViewById(R.id.btnThisMonth);
		btnThisMonth.setOnClickListener(onClickListener_OfThisMonth);
		
		Button btnLastMonth = (Button)findViewById(R.id.btnLastMonth);
		btnLastMonth.setOnClickListener(onClickListener_OfLastMonth);

		Button btnThisYear = (Button)findViewById(R.id.btnThisYear);
		btnThisYear.setOnClickListener(onClickListener_OfThisYear);
		

		Button btnTimeSpan = (Button)findViewById(R.id.btnTimeSpan);
		btnTimeSpan.setOnClickListener(onClickListener_OfTimeSpan);

		// 栏目信息
		m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);

		// Clearing first keeps the list at exactly these three entries before they are handed to
		// the adapters.
		m_columnPropertyArr.clear();
		// The c_id entry has an empty title, and its key matches the "c_id" key that every
		// setProperties call passes.
		m_columnPropertyArr.add(new ColumnProperty("", "c_id", 0, 17, 4));
		m_columnPropertyArr.add(new ColumnProperty("类别", "c_money_type", 200, 3, 0));
		m_columnPropertyArr.add(new ColumnProperty("金额", "c_money", 100, 5, 6));
		

		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		// The header adapter gets both the column list and the data adapter, so it can be driven
		// by the data adapter's column settings.
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);

		// The context must be in place before setAdapter and before any queryDataForAdapter call,
		// because the data adapter was created with null.
		m_adapterForListView.m_context = this;
		m_listViewOfData.setAdapter(m_adapterForListView);
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
	}

	private ListView.OnItemClickListener onItemClickListener = new ListView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Records the tapped row as the adapter's current row.
			m_adapterForListView.setCurRow(position);

			int dataId = (int)m_adapterForListView.getItemId(position);
		}
	};

	private ListView.OnItemLongClickListener onItemLongClickListener = new ListView.OnItemLongClickListener(){
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Returning true below consumes the long press, so the ordinary item click does not
			// also fire for the same touch.
			m_adapterForListView.setCurRow(position);

			int dataId = (int)m_adapterForListView.getItemId(position);

			return true;
		}
	};


	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Returns RESULT_CANCELED with an empty intent, so the caller gets no report data
			// back.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

	private View.OnClickListener onClickListener_OfToday = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar cal = Calendar.getInstance();

			// Calendar.MONTH is zero-based, hence the +1. For example, month index 0 is written as
			// "01", and %02d pads single-digit days the same way.
			m_strTimeFrom = String.format("%d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));

			// "@shop_id bigint,@depart_id bigint,@time_from datetime,@time_to datetime"
			String strFilter = String.format("p_ie_report %d,%d,'%s','%s'", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);

			// Every range handler passes identical properties, so only strFilter changes. It
			// carries the whole procedure call with the shop id, the department id and the two
			// quoted times.
			m_adapterForListView.setProperties("收支报表", "", "", "c_id", strFilter, "", m_columnPropertyArr, 0, false, true);
			// A return of 1 counts as success. On any other value the adapter's m_strErrMsg is
			// shown, but SetRowColor still runs over whatever rows the adapter holds.
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, IEReport.this);
			if (iRet != 1)
			{
				Toast.makeText(IEReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}

			SetRowColor();
		}
	};

	private View.OnClickListener onClickListener_OfYesterday = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar cal = Calendar.getInstance();

			// add() carries across month and year edges. Stepping back from the first day of a
			// month gives the last day of the previous month, and both strings take that day's
			// year and month.
			cal.add(Calendar.DATE, -1);

			m_strTimeFrom = String.format("%d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));

			// "@shop_id bigint,@depart_id bigint,@time_from datetime,@time_to datetime"
			String strFilter = String.format("p_ie_report %d,%d,'%s','%s'", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);

			m_adapterForListView.setProperties("收支报表", "", "", "c_id", strFilter, "", m_columnPropertyArr, 0, false, true);
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, IEReport.this);
			if (iRet != 1)
			{
				Toast.makeText(IEReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}

			SetRowColor();
		}
	};

	private View.OnClickListener onClickListener_OfTheDayBeforeYesterday = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar cal = Calendar.getInstance();

			cal.add(Calendar.DATE, -2);

			m_strTimeFrom = String.format("%d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));

			// "@shop_id bigint,@depart_id bigint,@time_from datetime,@time_to datetime"
			String strFilter = String.format("p_ie_report %d,%d,'%s','%s'", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);

			m_adapterForListView.setProperties("收支报表", "", "", "c_id", strFilter, "", m_columnPropertyArr, 0, false, true);
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, IEReport.this);
			if (iRet != 1)
			{
				Toast.makeText(IEReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}

			SetRowColor();
		}
	};

	private View.OnClickListener onClickListener_OfThisWeek = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar calToday = Calendar.getInstance();
			// The loop steps back one day at a time until WEEK_OF_YEAR changes, which lands on the
			// last day of the previous week. Adding one day then gives the first day of the
			// current week, as set by the Calendar's first-day-of-week. For example, if today is
			// the third day of its week, the loop runs three times and the +1 lands on day one.
			int iWeekOfToday = calToday.get(Calendar.WEEK_OF_YEAR);
			
			Calendar calDate = Calendar.getInstance();
			int iWeekOfDate = calDate.get(Calendar.WEEK_OF_YEAR);
			
			while (iWeekOfDate == iWeekOfToday)
			{
				calDate.add(Calendar.DATE, -1);			
				iWeekOfDate = calDate.get(Calendar.WEEK_OF_YEAR);
			}
			
			calDate.add(Calendar.DATE, 1);

			m_strTimeFrom = String.format("%d-%02d-%02d", calDate.get(Calendar.YEAR), calDate.get(Calendar.MONTH) + 1, calDate.get(Calendar.DATE));
			// The range ends at the end of today, not at the end of the week.
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", calToday.get(Calendar.YEAR), calToday.get(Calendar.MONTH) + 1, calToday.get(Calendar.DATE));

			// "@shop_id bigint,@depart_id bigint,@time_from datetime,@time_to datetime"
			String strFilter = String.format("p_ie_report %d,%d,'%s','%s'", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);

			m_adapterForListView.setProperties("收支报表", "", "", "c_id", strFilter, "", m_columnPropertyArr, 0, false, true);
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, IEReport.this);
			if (iRet != 1)
			{
				Toast.makeText(IEReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}

			SetRowColor();
		}
	};

	private View.OnClickListener onClickListener_OfLastWeek = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar calToday = Calendar.getInstance();
			int iThisWeek = calToday.get(Calendar.WEEK_OF_YEAR);

			Calendar calDate = Calendar.getInstance();
			int iWeekOfDate = calDate.get(Calendar.WEEK_OF_YEAR);

			// This first walk leaves calDate on the last day of the previous week, which becomes
			// the end of the range.
			while (iWeekOfDate == iThisWeek)
			{
				calDate.add(Calendar.DATE, -1);
				iWeekOfDate = calDate.get(Calendar.WEEK_OF_YEAR);
			}

			Calendar calFrom = Calendar.getInstance();
			iWeekOfDate = calFrom.get(Calendar.WEEK_OF_YEAR);

			// calFrom repeats the same walk, and the -6 that follows moves it to the first day of
			// that previous week. For example, if the walk stops on the seventh day of last week,
			// six days back is its first day.
			while (iWeekOfDate == iThisWeek)
			{
				calFrom.add(Calendar.DATE, -1);
				iWeekOfDate = calFrom.get(Calendar.WEEK_OF_YEAR);
			}


			calFrom.add(Calendar.DATE, -6);

			m_strTimeFrom = String.format("%d-%02d-%02d", calFrom.get(Calendar.YEAR), calFrom.get(Calendar.MONTH) + 1, calFrom.get(Calendar.DATE));
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", calDate.get(Calendar.YEAR), calDate.get(Calendar.MONTH) + 1, calDate.get(Calendar.DATE));

			// "@shop_id bigint,@depart_id bigint,@time_from datetime,@time_to datetime"
			String strFilter = String.format("p_ie_report %d,%d,'%s','%s'", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);

			m_adapterForListView.setProperties("收支报表", "", "", "c_id", strFilter, "", m_columnPropertyArr, 0, false, true);
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, IEReport.this);
			if (iRet != 1)
			{
				Toast.makeText(IEReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}

			SetRowColor();
		}
	};

	private View.OnClickListener onClickListener_OfThisMonth = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar cal = Calendar.getInstance();

			// The range runs from day 01 of the current month to the end of today.
			m_strTimeFrom = String.format("%d-%02d-01", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));

			// "@shop_id bigint,@depart_id bigint,@time_from datetime,@time_to datetime"
			String strFilter = String.format("p_ie_report %d,%d,'%s','%s'", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);

			m_adapterForListView.setProperties("收支报表", "", "", "c_id", strFilter, "", m_columnPropertyArr, 0, false, true);
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, IEReport.this);
			if (iRet != 1)
			{
				Toast.makeText(IEReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}

			SetRowColor();
		}
	};

	private View.OnClickListener onClickListener_OfLastMonth = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar calToday = Calendar.getInstance();
			int iThisMonth = calToday.get(Calendar.MONTH);

			Calendar cal = Calendar.getInstance();
			int iMonthOfDate = cal.get(Calendar.MONTH);

			// Steps back until the month index changes, which leaves cal on the last day of the
			// previous month. From day 15, for example, the loop runs 15 times. Because YEAR is
			// read from the same cal, starting in January gives December of the previous year.
			while (iMonthOfDate == iThisMonth)
			{
				cal.add(Calendar.DATE, -1);
				iMonthOfDate = cal.get(Calendar.MONTH);
			}

			// Both bounds come from the stepped-back cal: day 01 and the last day of that month,
			// which the loop found.
			m_strTimeFrom = String.format("%d-%02d-01", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));

			// "@shop_id bigint,@depart_id bigint,@time_from datetime,@time_to datetime"
			String strFilter = String.format("p_ie_report %d,%d,'%s','%s'", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);

			m_adapterForListView.setProperties("收支报表", "", "", "c_id", strFilter, "", m_columnPropertyArr, 0, false, true);
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, IEReport.this);
			if (iRet != 1)
			{
				Toast.makeText(IEReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}

			SetRowColor();
		}
	};


	private View.OnClickListener onClickListener_OfThisYear = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar cal = Calendar.getInstance();

			// Covers the whole calendar year through December 31, including days that have not
			// happened yet.
			m_strTimeFrom = String.format("%d-01-01", cal.get(Calendar.YEAR));
			m_strTimeTo = String.format("%d-12-31 23:59:59", cal.get(Calendar.YEAR));

			// "@shop_id bigint,@depart_id bigint,@time_from datetime,@time_to datetime"
			String strFilter = String.format("p_ie_report %d,%d,'%s','%s'", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);

			m_adapterForListView.setProperties("收支报表", "", "", "c_id", strFilter, "", m_columnPropertyArr, 0, false, true);
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, IEReport.this);
			if (iRet != 1)
			{
				Toast.makeText(IEReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}

			SetRowColor();
		}
	};

	private View.OnClickListener onClickListener_OfTimeSpan = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Opens SelectTimeSpan. Its chosen range returns in onActivityResult under
			// REQUEST_CODE_SELECT_TIME_SPAN.
			Intent intent = new Intent();

			// 设置目标Activity
			intent.setClass(IEReport.this, SelectTimeSpan.class);

			// 启动时间段选择，等待返回结果
			startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 判断是否从时间段选择返回
		if(requestCode==REQUEST_CODE_SELECT_TIME_SPAN && resultCode==RESULT_OK)
		{
			// Reads the range from the "time_from" and "time_to" extras of the returned intent.
			Bundle bundle=data.getExtras();
			m_strTimeFrom = bundle.getString("time_from");
			m_strTimeTo = bundle.getString("time_to");

			// "@shop_id bigint,@depart_id bigint,@time_from datetime,@time_to datetime"
			String strFilter = String.format("p_ie_report %d,%d,'%s','%s'", MainActivity.m_lShopId, MainActivity.m_lDepartId, quoteSqlText(m_strTimeFrom), quoteSqlText(m_strTimeTo));

			m_adapterForListView.setProperties("收支报表", "", "", "c_id", strFilter, "", m_columnPropertyArr, 0, false, true);
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, IEReport.this);
			if (iRet != 1)
			{
				Toast.makeText(IEReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}

			SetRowColor();
		}
	}

	/**
	 * Doubles every single quote, so a'b becomes a''b. null is returned as null, and String.format
	 * then writes it as the text "null" between the quotes.
	 */
	private static String quoteSqlText(String str)
	{
		if (str == null)
		{
			return null;
		}
		return str.replace("'", "''");
	}

	/**
	 * Tints each row whose adapter item id is 100 or more with the colour "#70F0A060". Rows below
	 * 100 are not touched, so they keep whatever colour the adapter already gives them. One
	 * notifyDataSetChanged after the loop redraws all rows at once instead of once per row.
	 */
	void SetRowColor()
	{
		int n = m_adapterForListView.getCount();
		for(int i=0; i<n; i++)
		{
			long lId = m_adapterForListView.getItemId(i);
			if (lId >= 100)
			{
				m_adapterForListView.setItemColor(i, "#70F0A060");
			}
		}
		m_adapterForListView.notifyDataSetChanged();
	}	
}
