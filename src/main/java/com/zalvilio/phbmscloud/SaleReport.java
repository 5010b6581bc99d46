/*
 * Shows a per-goods sales ranking for a chosen date range and the total quantity, amount and, when
 * allowed, gross profit. Each range button builds m_strTimeFrom and m_strTimeTo with Calendar and
 * formats them into a "p_sale_qty" filter with the shop and department ids. It then configures the
 * shared DbAccessAdapter, runs MainActivity.m_dbAccess.queryDataForAdapter and refreshes the
 * totals. A custom range comes back from SelectTimeSpan through onActivityResult. Tapping a row
 * opens SaleRecord for the same range, and a long press opens GoodsInfoGo, whose result code
 * onActivityResult routes to other screens after a module permission check.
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

/**
 * Keeps the last chosen range in fields, so row clicks can pass the same period on to the detail
 * screen.
 */
public class SaleReport extends Activity {
	// 时间范围选择代码
	public static final int REQUEST_CODE_SELECT_TIME_SPAN = 901;

	/**
	 * Holds only the column header row; its adapter is built from m_columnPropertyArr in onCreate.
	 */
	private ListView m_listViewOfColumn; // 列表视图
	/**
	 * Holds the query result rows, backed by m_adapterForListView.
	 */
	private ListView m_listViewOfData; // 列表视图
	/**
	 * Filled once in onCreate and passed both to the header adapter and to every setProperties
	 * call, so headers and data columns come from one list.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Built with null and given its context in onCreate before it is attached. Every query handler
	 * and click listener reads or rewrites this one instance.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null); // 用于列表视图的适配器
	/**
	 * Stays empty until a range is chosen. The start is a bare date such as "yyyy-MM-dd", while
	 * the end carries "23:59:59", so the whole last day falls inside the range.
	 */
	private String m_strTimeFrom = "";
	private String m_strTimeTo = "";

	// 用来响应ListView的项目事件
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() // 为ListView设置监听器
	{
		// Marks the row, then reads its id and its name and barcode columns, and opens SaleRecord
		// for that goods item.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 设置当前行为被选择的行
			m_adapterForListView.setCurRow(position);
			// 显示销售记录
			int iGoodsId = (int) m_adapterForListView.getItemId(position);
			// Looked up by database column name rather than position, so reordering
			// m_columnPropertyArr does not change what is read.
			String strGoodsName = m_adapterForListView
					.getItemTextByColumnNameInDb(position, "c_goods_name");
			String strBarcode = m_adapterForListView
					.getItemTextByColumnNameInDb(position, "c_barcode");
			// 弹出界面
			Intent intent = new Intent();
			intent.setClass(SaleReport.this, SaleRecord.class);
			intent.putExtra("goods_id", iGoodsId);
			intent.putExtra("goods_name", strGoodsName);
			intent.putExtra("barcode", strBarcode);
			// Passes the range of the current list, so the detail screen covers the same period as
			// the ranking.
			intent.putExtra("time_from", m_strTimeFrom);
			intent.putExtra("time_to", m_strTimeTo);
			startActivity(intent);
		}
	};

	// 用来响应ListView的项目长按事件
	private final static int REQUEST_CODE_GOODS_INFO_GO = 999901; // 货品资料Go

	/**
	 * Opens GoodsInfoGo for the pressed row; the choice made there comes back through
	 * onActivityResult.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() // 为ListView设置监听器
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long id) {
			// 设置当前行为被选择的行
			m_adapterForListView.setCurRow(position);
			// 获得货品id
			String strGoodsId = m_adapterForListView
					.getItemTextByColumnNameInDb(position, "c_goods_id");
			// The id is read as column text, converted with StringToDouble and truncated by the
			// int cast, so a text of "15.0" gives 15.
			int iGoodsId = (int) MainActivity.StringToDouble(strGoodsId);
			// 弹出界面
			Intent intent = new Intent();
			intent.setClass(SaleReport.this, GoodsInfoGo.class);
			intent.putExtra("goods_id", iGoodsId);
			intent.putExtra("record_id", 0);
			intent.putExtra("see_edit_log", false);
			// The reply is matched in onActivityResult by REQUEST_CODE_GOODS_INFO_GO together with
			// its result code.
			startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO); // 启动新Activity并且获得新Activity返回的数据
			return true; // 返回true，响应过了长按事件就不再执行短按事件了
		}
	};

	// 返回键
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Returns RESULT_CANCELED with an empty Intent, so the caller gets no data from this
			// screen.
			setResult(RESULT_CANCELED, intent); // 设置返回的数据和结果代码
			finish(); // 关闭当前Activity
		}
	};

	// 今天
	private View.OnClickListener onClickListener_OfToday = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 获得今天日期
			Calendar cal = Calendar.getInstance(); // 今天
			// Calendar.MONTH counts from 0, hence the +1, and %02d pads to two digits, so month
			// index 2 becomes "03".
			m_strTimeFrom = String.format("%d-%02d-%02d", cal.get(Calendar.YEAR), cal
					.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));

			// 查询
			String strFilter4 = String.format(
					"p_sale_qty %d,%d,'%s','%s',1", MainActivity.m_lShopId,
					MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo); // 为list view构建过滤条件
			// Every range handler follows the same order: setProperties first, because the query
			// reads its filter from the adapter, then the query, then the totals, which sum the
			// rows the query just loaded.
			m_adapterForListView.setProperties("销售排行统计", "", "", "c_goods_id",
					strFilter4, "", m_columnPropertyArr,
					0, false, true);
			int iRet = MainActivity.m_dbAccess
					.queryDataForAdapter(m_adapterForListView);
			// Only a return of 1 counts as success; any other value shows the adapter's
			// m_strErrMsg. The totals are still recomputed afterwards.
			if (iRet != 1) {
				Toast.makeText(SaleReport.this, m_adapterForListView.m_strErrMsg,
						Toast.LENGTH_SHORT).show();
			}
			
			// 显示总数量和金额
			ShowRowCountAndAmount();
		}
	};

	// 昨天
	private View.OnClickListener onClickListener_OfYesterday = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 获得日期
			Calendar cal = Calendar.getInstance(); // 今天
			// Adding to DAY_OF_YEAR carries over month and year boundaries, so on the first day of
			// a month this gives the last day of the previous month.
			cal.add(Calendar.DAY_OF_YEAR, -1); // 昨天
			m_strTimeFrom = String.format("%d-%02d-%02d", cal.get(Calendar.YEAR), cal
					.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));

			// 查询
			String strFilter4 = String.format(
					"p_sale_qty %d,%d,'%s','%s',1", MainActivity.m_lShopId,
					MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo); // 为list view构建过滤条件
			m_adapterForListView.setProperties("销售排行统计", "", "", "c_goods_id",
					strFilter4, "", m_columnPropertyArr,
					0, false, true);
			int iRet = MainActivity.m_dbAccess
					.queryDataForAdapter(m_adapterForListView);
			if (iRet != 1) {
				Toast.makeText(SaleReport.this, m_adapterForListView.m_strErrMsg,
						Toast.LENGTH_SHORT).show();
			}
			
			// 显示总数量和金额
			ShowRowCountAndAmount();
		}
	};

	// 前天
	private View.OnClickListener onClickListener_OfTheDayBeforeYesterday = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 获得日期
			Calendar cal = Calendar.getInstance(); // 今天
			// The same as yesterday, but two days back, which can also cross a month or year
			// boundary.
			cal.add(Calendar.DAY_OF_YEAR, -2); // 前天
			m_strTimeFrom = String.format("%d-%02d-%02d", cal.get(Calendar.YEAR), cal
					.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));

			// 查询
			String strFilter4 = String.format(
					"p_sale_qty %d,%d,'%s','%s',1", MainActivity.m_lShopId,
					MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo); // 为list view构建过滤条件
			m_adapterForListView.setProperties("销售排行统计", "", "", "c_goods_id",
					strFilter4, "", m_columnPropertyArr,
					0, false, true);
			int iRet = MainActivity.m_dbAccess
					.queryDataForAdapter(m_adapterForListView);
			if (iRet != 1) {
				Toast.makeText(SaleReport.this, m_adapterForListView.m_strErrMsg,
						Toast.LENGTH_SHORT).show();
			}
			
			// 显示总数量和金额
			ShowRowCountAndAmount();
		}
	};

	// 本周
	private View.OnClickListener onClickListener_OfThisWeek = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int iDay;

			// 获得当前周数
			Calendar calToday = Calendar.getInstance(); // 今天
			// WEEK_OF_YEAR follows the default locale's first day of the week, so "this week"
			// starts on Sunday or Monday depending on the device.
			int iCurYearWeek = calToday.get(Calendar.WEEK_OF_YEAR);
			// 获得本周的日期段
			Calendar calTime = Calendar.getInstance(); // 今天
			iDay = calTime.get(Calendar.WEEK_OF_YEAR);
			// Steps back one day at a time until the week number changes, which lands on the last
			// day of the previous week. If weeks start on Monday and today is Wednesday, three
			// steps reach Sunday.
			while (true) {
				if (iDay != iCurYearWeek) {
					break;
				}
				calTime.add(Calendar.DAY_OF_YEAR, -1); // 昨天
				iDay = calTime.get(Calendar.WEEK_OF_YEAR);
			}
			// One day forward from that Sunday gives the week's first day, Monday. Today itself is
			// the first day when the loop stops after one step.
			calTime.add(Calendar.DAY_OF_YEAR, 1); // 本周第一天
			m_strTimeFrom = String.format("%d-%02d-%02d", calTime.get(Calendar.YEAR),
					calTime.get(Calendar.MONTH) + 1, calTime.get(Calendar.DATE));
			// The range ends today, not on the last day of the week.
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
					calToday.get(Calendar.YEAR), calToday
							.get(Calendar.MONTH) + 1, calToday.get(Calendar.DATE));

			// 查询
			String strFilter4 = String.format(
					"p_sale_qty %d,%d,'%s','%s',1", MainActivity.m_lShopId,
					MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo); // 为list view构建过滤条件
			m_adapterForListView.setProperties("销售排行统计", "", "", "c_goods_id",
					strFilter4, "", m_columnPropertyArr, 0,
					false, true);
			int iRet = MainActivity.m_dbAccess
					.queryDataForAdapter(m_adapterForListView);
			if (iRet != 1) {
				Toast.makeText(SaleReport.this, m_adapterForListView.m_strErrMsg,
						Toast.LENGTH_SHORT).show();
			}
			
			// 显示总数量和金额
			ShowRowCountAndAmount();
		}
	};

	// 上周
	private View.OnClickListener onClickListener_OfLastWeek = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int iDay;

			// 获得当前周数
			Calendar calToday = Calendar.getInstance(); // 今天
			// Both walks below compare against this week number, so they stop at the same day.
			int iCurYearWeek = calToday.get(Calendar.WEEK_OF_YEAR);
			// 移动到上周结束
			Calendar calTempTo = Calendar.getInstance(); // 今天
			iDay = calTempTo.get(Calendar.WEEK_OF_YEAR);
			// Walks back to the last day of the previous week, which becomes the end of the range.
			while (true) {
				if (iDay != iCurYearWeek) {
					break;
				}
				calTempTo.add(Calendar.DAY_OF_YEAR, -1); // 昨天
				iDay = calTempTo.get(Calendar.WEEK_OF_YEAR);
			}
			// 移动到上周开始
			Calendar calTime = Calendar.getInstance(); // 今天
			iDay = calTime.get(Calendar.WEEK_OF_YEAR);
			// Repeats the same walk on a separate Calendar, so calTempTo stays on the end day
			// while calTime moves on to the start.
			while (true) {
				if (iDay != iCurYearWeek) {
					break;
				}
				calTime.add(Calendar.DAY_OF_YEAR, -1); // 昨天
				iDay = calTime.get(Calendar.WEEK_OF_YEAR);
			}
			// Six days back from the previous week's last day gives its first day, assuming a
			// seven-day week. From Wednesday with Monday-start weeks, this is Sunday minus 6, the
			// previous Monday.
			calTime.add(Calendar.DAY_OF_YEAR, -6);
			m_strTimeFrom = String.format("%d-%02d-%02d", calTime.get(Calendar.YEAR),
					calTime.get(Calendar.MONTH) + 1, calTime.get(Calendar.DATE));
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
					calTempTo.get(Calendar.YEAR), calTempTo
							.get(Calendar.MONTH) + 1, calTempTo.get(Calendar.DATE));

			// 查询
			String strFilter4 = String.format(
					"p_sale_qty %d,%d,'%s','%s',1", MainActivity.m_lShopId,
					MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo); // 为list view构建过滤条件
			m_adapterForListView.setProperties("销售排行统计", "", "", "c_goods_id",
					strFilter4, "", m_columnPropertyArr, 0,
					false, true);
			int iRet = MainActivity.m_dbAccess
					.queryDataForAdapter(m_adapterForListView);
			if (iRet != 1) {
				Toast.makeText(SaleReport.this, m_adapterForListView.m_strErrMsg,
						Toast.LENGTH_SHORT).show();
			}
			
			// 显示总数量和金额
			ShowRowCountAndAmount();
		}
	};

	// 本月
	private View.OnClickListener onClickListener_OfThisMonth = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 获得日期
			Calendar cal = Calendar.getInstance(); // 当前日期
			// The start is pinned to day 01 of the current month and the end is today.
			m_strTimeFrom = String.format("%d-%02d-01", cal.get(Calendar.YEAR), cal
					.get(Calendar.MONTH) + 1);
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));

			// 查询
			String strFilter4 = String.format(
					"p_sale_qty %d,%d,'%s','%s',1", MainActivity.m_lShopId,
					MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo); // 为list view构建过滤条件
			m_adapterForListView.setProperties("销售排行统计", "", "", "c_goods_id",
					strFilter4, "", m_columnPropertyArr, 0,
					false, true);
			int iRet = MainActivity.m_dbAccess
					.queryDataForAdapter(m_adapterForListView);
			if (iRet != 1) {
				Toast.makeText(SaleReport.this, m_adapterForListView.m_strErrMsg,
						Toast.LENGTH_SHORT).show();
			}
			
			// 显示总数量和金额
			ShowRowCountAndAmount();
		}
	};

	// 上月
	private View.OnClickListener onClickListener_OfLastMonth = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 获得当前月份
			Calendar calToday = Calendar.getInstance(); // 今天
			// The zero-based month index is only compared here, never printed, so no +1 is needed.
			int iCurMonth = calToday.get(Calendar.MONTH);
			// 获得上月的日期段
			Calendar cal = Calendar.getInstance(); // 今天
			int iMonth = cal.get(Calendar.MONTH);
			// Stepping back until the month changes lands on the previous month's last day. From
			// the 1st one step is enough, and DATE then yields 30, 31, 28 or 29 as the range end.
			while (true) {
				if (iMonth != iCurMonth) {
					break;
				}
				cal.add(Calendar.DAY_OF_YEAR, -1); // 昨天
				iMonth = cal.get(Calendar.MONTH);
			}
			// The start is day 01 of the month the walk ended in, so crossing January also moves
			// the year back.
			m_strTimeFrom = String.format("%d-%02d-01", cal.get(Calendar.YEAR), cal
					.get(Calendar.MONTH) + 1);
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));

			// 查询
			String strFilter4 = String.format(
					"p_sale_qty %d,%d,'%s','%s',1", MainActivity.m_lShopId,
					MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo); // 为list view构建过滤条件
			m_adapterForListView.setProperties("销售排行统计", "", "", "c_goods_id",
					strFilter4, "", m_columnPropertyArr, 0,
					false, true);
			int iRet = MainActivity.m_dbAccess
					.queryDataForAdapter(m_adapterForListView);
			if (iRet != 1) {
				Toast.makeText(SaleReport.this, m_adapterForListView.m_strErrMsg,
						Toast.LENGTH_SHORT).show();
			}
			
			// 显示总数量和金额
			ShowRowCountAndAmount();
		}
	};

	// 本年
	private View.OnClickListener onClickListener_OfThisYear = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 获得日期
			Calendar cal = Calendar.getInstance(); // 当前日期
			m_strTimeFrom = String.format("%d-01-01", cal.get(Calendar.YEAR));
			// The whole calendar year is used, including days after today.
			m_strTimeTo = String.format("%d-12-31 23:59:59", cal.get(Calendar.YEAR));

			// 查询
			String strFilter4 = String.format(
					"p_sale_qty %d,%d,'%s','%s',1", MainActivity.m_lShopId,
					MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo); // 为list view构建过滤条件
			m_adapterForListView.setProperties("销售排行统计", "", "", "c_goods_id",
					strFilter4, "", m_columnPropertyArr, 0,
					false, true);
			int iRet = MainActivity.m_dbAccess
					.queryDataForAdapter(m_adapterForListView);
			if (iRet != 1) {
				Toast.makeText(SaleReport.this, m_adapterForListView.m_strErrMsg,
						Toast.LENGTH_SHORT).show();
			}
			
			// 显示总数量和金额
			ShowRowCountAndAmount();
		}
	};

	// 时间段
	private View.OnClickListener onClickListener_OfTimeSpan = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SaleReport.this, SelectTimeSpan.class);
			// The chosen range comes back through onActivityResult under
			// REQUEST_CODE_SELECT_TIME_SPAN.
			startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN); // 启动新Activity并且获得新Activity返回的数据
		}
	};

	// 初始化界面、按钮和列表
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or those lookups return null.
		setContentView(R.layout.sale_report);

		// 返回按钮
		ImageButton btnGoBack;
		btnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(onClickListener_OfGoBack);

		// 今天
		Button btnToday;
		btnToday = (Button) findViewById(R.id.btnToday);
		btnToday.setOnClickListener(onClickListener_OfToday);

		// 昨天
		Button btnYesterday;
		btnYesterday = (Button) findViewById(R.id.btnYesterday);
		btnYesterday.setOnClickListener(onClickListener_OfYesterday);

		// 前天
		Button btnTheDayBeforeYesterday;
		btnTheDayBeforeYesterday = (Button) findViewById(R.id.btnTheDayBeforeYesterday);
		btnTheDayBeforeYesterday.setOnClickListener(onClickListener_OfTheDayBeforeYesterday);

		// 本周
		Button btnThisWeek;
		btnThisWeek = (Button) findViewById(R.id.btnThisWeek);
		btnThisWeek.setOnClickListener(onClickListener_OfThisWeek);
		
		// 上周
		Button btnLastWeek;
		btnLastWeek = (Button) findViewById(R.id.btnLastWeek);
		btnLastWeek.setOnClickListener(onClickListener_OfLastWeek);
		
		// 本月
		Button btnThisMonth;
		btnThisMonth = (Button) findViewById(R.id.btnThisMonth);
		btnThisMonth.setOnClickListener(onClickListener_OfThisMonth);

		// 上月
		Button btnLastMonth;
		btnLastMonth = (Button) findViewById(R.id.btnLastMonth);
		btnLastMonth.setOnClickListener(onClickListener_OfLastMonth);
		
		// 本年
		Button btnThisYear;
		btnThisYear = (Button) findViewById(R.id.btnThisYear);
		btnThisYear.setOnClickListener(onClickListener_OfThisYear);
		
		// 时间段
		Button btnTimeSpan;
		btnTimeSpan = (Button) findViewById(R.id.btnTimeSpan);
		btnTimeSpan.setOnClickListener(onClickListener_OfTimeSpan);

		// 列表视图
		m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
		// 列表视图
		m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);

		// ===================================================================================
		// 1、界面显示
		// ===================================================================================
		// 构造列属性数组
		{
			// Starts the column list from empty before adding the eight columns.
			m_columnPropertyArr.clear();
			// The arguments are header text, database column, width, gravity and a last number
			// that is passed through to ColumnProperty.
			m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 60,
					Gravity.CENTER,
					4));
			m_columnPropertyArr
					.add(new ColumnProperty("货品名称", "c_goods_name", 100,
							Gravity.LEFT, 0));
			// 00 is an int literal for zero, the same as the 0 width used for unit and spec.
			m_columnPropertyArr.add(new ColumnProperty("条码", "c_barcode", 00,
					Gravity.CENTER, 0));
			m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name",
					0, Gravity.CENTER, 0));
			m_columnPropertyArr
					.add(new ColumnProperty("规格", "c_goods_packspec", 0,
							Gravity.LEFT, 0));
			m_columnPropertyArr.add(new ColumnProperty("销售数量", "c_total_qty", 70,
					Gravity.RIGHT,
					4));
			m_columnPropertyArr.add(new ColumnProperty("销售金额", "c_total_amt", 70,
					Gravity.RIGHT,
					4));
			// mShowInPrice changes only the profit column's width here, so the column count stays
			// the same. ShowRowCountAndAmount reads the same flag to decide whether profit is
			// totalled.
			if (MainActivity.m_dbAccess.m_loginInfo.mShowInPrice) // 利润
			{
				m_columnPropertyArr.add(new ColumnProperty("毛利", "c_total_prf",
						70, Gravity.RIGHT, 4));
			} else {
				m_columnPropertyArr.add(new ColumnProperty("毛利", "c_total_prf",
						0, Gravity.RIGHT, 4));
			}
		}
		// 为列表视图添加列标题适配器
		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		// The header adapter also gets the data adapter, which ties the header row to the data
		// list.
		adapterOfColumn.setColumnProperty(m_columnPropertyArr,
				m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);
		// 为列表视图添加适配器
		m_adapterForListView.m_context = this;
		m_listViewOfData.setAdapter(m_adapterForListView);
		// Short and long presses use separate listeners. The long press returns true, so it does
		// not also fire the short press handler.
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles two request codes: a returned time span, and a navigation choice from
		// GoodsInfoGo.
		if (requestCode == REQUEST_CODE_SELECT_TIME_SPAN) // 时间范围选择
		{
			// 如果可以则获取数据中的参数
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// 返回时间段
				m_strTimeFrom = bundle.getString("time_from");
				m_strTimeTo = bundle.getString("time_to");

				// 查询
				String strFilter4 = String.format(
						"p_sale_qty %d,%d,'%s','%s',1",
						MainActivity.m_lShopId, MainActivity.m_lDepartId,
						m_strTimeFrom, m_strTimeTo); // 为list view构建过滤条件
				// Runs the same sequence as the range buttons: configure, query, report failure,
				// then refresh the totals.
				m_adapterForListView.setProperties("销售排行统计", "", "",
						"c_goods_id", strFilter4, "", m_columnPropertyArr,
						0, false, true);
				int iRet = MainActivity.m_dbAccess
						.queryDataForAdapter(m_adapterForListView);
				if (iRet != 1) {
					Toast.makeText(SaleReport.this,
							m_adapterForListView.m_strErrMsg,
							Toast.LENGTH_SHORT).show();
				}

				// 显示总数量和金额
				ShowRowCountAndAmount();
			}
		} else if (requestCode == REQUEST_CODE_GOODS_INFO_GO && data != null) { // 货品资料Go
			// The data != null check in the condition protects against a result sent back without
			// an Intent.
			Bundle bundle = data.getExtras();
			bundle.getInt("record_id");
			// The goods id comes from the returned extras, not from the row that was long-pressed.
			int iGoodsId = bundle.getInt("goods_id");

			// One Intent is shared, and only the branch that matches sets its target class.
			Intent intent = new Intent();
			// Each result code maps to one screen. Most branches first ask getModuleEnablePopedom
			// with a module name and show "没有权限!" when it returns false. A code that matches no
			// branch does nothing.
			if (resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO) // 查看货品资料
			{
				boolean blEnable = MainActivity.m_mainActivity
						.getModuleEnablePopedom("货品资料");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, GoodsOperate.class);
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT) // 货品进出明细
			{
				boolean blEnable = MainActivity.m_mainActivity
						.getModuleEnablePopedom("货品进出明细");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					// SimpleReport serves several reports, and the "title" extra tells them apart,
					// together with the goods id.
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "货品进出明细");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD) // 进货记录
			{
				boolean blEnable = MainActivity.m_mainActivity
						.getModuleEnablePopedom("采购入库统计");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看进货记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD) // 退货记录
			{
				boolean blEnable = MainActivity.m_mainActivity
						.getModuleEnablePopedom("退货统计");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看退货记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD) // 销售记录
			{
				boolean blEnable = MainActivity.m_mainActivity
						.getModuleEnablePopedom("销售统计");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看销售记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD) // 领用统计
			{
				boolean blEnable = MainActivity.m_mainActivity
						.getModuleEnablePopedom("领用统计");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看领用记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD) // 报损统计
			{
				boolean blEnable = MainActivity.m_mainActivity
						.getModuleEnablePopedom("报损统计");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看报损记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD) // 期初库存
			{
				boolean blEnable = MainActivity.m_mainActivity
						.getModuleEnablePopedom("期初库存统计");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看期初库存");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE) // 部门库存
			{
				// This branch opens the department stock report without calling
				// getModuleEnablePopedom.
				intent.setClass(this, SimpleReport.class);
				intent.putExtra("title", "查看部门库存");
				intent.putExtra("goods_id", iGoodsId);
				startActivity(intent);
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE) // 客户价格表
			{
				boolean blEnable = MainActivity.m_mainActivity
						.getModuleEnablePopedom("客户价格表");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "客户价格表");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE) // 查看图片
			{
				boolean blEnable = MainActivity.m_mainActivity
						.getModuleEnablePopedom("货品资料");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					// Opens GoodsPicture rather than SimpleReport, guarded by the same "货品资料"
					// permission as the goods info branch.
					intent.setClass(this, GoodsPicture.class);
					intent.putExtra("title", "查看部门库存");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Sums columns of the loaded rows, finding each one by database name with
	 * getColumnPosi_nameInDB and passing its position to getSumOf. Each total is printed with one
	 * decimal, so 12.345 shows as 12.3. Profit is included only when mShowInPrice is set.
	 */
	void ShowRowCountAndAmount() {
		if (MainActivity.m_dbAccess.m_loginInfo.mShowInPrice) {
			// 总数量
			double dTotalQty = m_adapterForListView
					.getSumOf(m_adapterForListView
							.getColumnPosi_nameInDB("c_total_qty"));
			// 总金额
			double dTotalAmt = m_adapterForListView
					.getSumOf(m_adapterForListView
							.getColumnPosi_nameInDB("c_total_amt"));
			// 总利润
			double dTotalPrf = m_adapterForListView
					.getSumOf(m_adapterForListView
							.getColumnPosi_nameInDB("c_total_prf"));

			// 显示到界面上
			String strTotal = String.format("总数量:%.1f  总金额:%.1f  总毛利:%.1f ",
					dTotalQty, dTotalAmt, dTotalPrf);
			// txtSum is looked up again on each call instead of being kept in a field.
			TextView txtTemp = (TextView) findViewById(R.id.txtSum);
			txtTemp.setText(strTotal);
		} else {
			// 总数量
			double dTotalQty = m_adapterForListView
					.getSumOf(m_adapterForListView
							.getColumnPosi_nameInDB("c_total_qty"));
			// 总金额
			double dTotalAmt = m_adapterForListView
					.getSumOf(m_adapterForListView
							.getColumnPosi_nameInDB("c_total_amt"));

			// 显示到界面上
			String strTotal = String.format("总数量:%.1f  总金额:%.1f", dTotalQty,
					dTotalAmt);
			// Without profit, the text holds only the quantity and amount totals.
			TextView txtTemp = (TextView) findViewById(R.id.txtSum);
			txtTemp.setText(strTotal);
		}

	}
}
