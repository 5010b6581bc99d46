/*
 * Shows a per-goods stock movement report for a date range the user picks, and lets the user drill
 * into a chosen goods item. Each range button computes a start date and an end time of 23:59:59,
 * builds a stored-procedure command string from the shop id, department id and those two times,
 * and hands it to the shared DbAccessAdapter. MainActivity.m_dbAccess then fills that adapter, and
 * SetRowColor tints its rows. The last range stays in m_strTimeFrom and m_strTimeTo so a row tap
 * can pass it on. Goods detail choices come back through onActivityResult, which checks module
 * permissions before opening the next screen.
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
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The column ListView acts as a header and the data ListView holds the rows. No data is queried
 * until a range button is pressed or a time span is returned.
 */
public class InoutReport extends Activity {
	/**
	 * One column list is shared by the header adapter and every setProperties call, so the header
	 * and the data rows always use the same columns in the same order.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	/**
	 * Built with a null argument and only given its context in onCreate. Every query reloads this
	 * same instance rather than replacing it.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);

	/**
	 * These two request codes only need to differ from each other, because onActivityResult tells
	 * the two returned results apart by them.
	 */
	private static final int REQUEST_CODE_SELECT_TIME_SPAN = 905;
	private static final int REQUEST_CODE_GOODS_INFO_GO = 999901;

	/**
	 * The time range used by the last query. Both are empty until a range has been chosen, and a
	 * row tap sends them on to SaleRecord as they stand.
	 */
	private String m_strTimeFrom = "";
	private String m_strTimeTo = "";

	/**
	 * Wires up the back button, the nine range buttons, the two lists, and the row click and
	 * long-click handlers. It then builds the column set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inout_report);

		((ImageButton) findViewById(R.id.btnGoBack)).setOnClickListener(onClickListener_OfGoBack);
		((Button) findViewById(R.id.btnToday)).setOnClickListener(onClickListener_OfToday);
		((Button) findViewById(R.id.btnYesterday)).setOnClickListener(onClickListener_OfYesterday);
		((Button) findViewById(R.id.btnTheDayBeforeYesterday)).setOnClickListener(onClickListener_OfTheDayBeforeYesterday);
		((Button) findViewById(R.id.btnThisWeek)).setOnClickListener(onClickListener_OfThisWeek);
		((Button) findViewById(R.id.btnLastWeek)).setOnClickListener(onClickListener_OfLastWeek);
		((Button) findViewById(R.id.btnThisMonth)).setOnClickListener(onClickListener_OfThisMonth);
		((Button) findViewById(R.id.btnLastMonth)).setOnClickListener(onClickListener_OfLastMonth);
		((Button) findViewById(R.id.btnThisYear)).setOnClickListener(onClickListener_OfThisYear);
		((Button) findViewById(R.id.btnTimeSpan)).setOnClickListener(onClickListener_OfTimeSpan);

		m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);

		// Clearing first keeps the list from holding duplicate columns if onCreate runs again on
		// the same instance. The db column names given here are the ones SetRowColor and the click
		// handlers read back by name.
		m_columnPropertyArr.clear();
		m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, Gravity.CENTER, 4));
		m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_no", 40, Gravity.CENTER, 0));
		m_columnPropertyArr.add(new ColumnProperty("货品名称", "c_goods_name", 0, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name", 0, Gravity.CENTER, 0));
		m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec", 0, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("条码", "c_barcode", 0, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("期初", "c_qty0", 40, Gravity.RIGHT, 4));
		m_columnPropertyArr.add(new ColumnProperty("进货", "c_qty1", 40, Gravity.RIGHT, 4));
		m_columnPropertyArr.add(new ColumnProperty("退货", "c_qty3", 40, Gravity.RIGHT, 4));
		m_columnPropertyArr.add(new ColumnProperty("销售", "c_qty11", 40, Gravity.RIGHT, 4));
		m_columnPropertyArr.add(new ColumnProperty("其他", "c_qty12", 40, Gravity.RIGHT, 4));
		m_columnPropertyArr.add(new ColumnProperty("期末", "c_qty13", 40, Gravity.RIGHT, 4));

		// The header adapter gets both the columns and the data adapter, which links the header to
		// the rows it labels.
		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);

		// The context is set before the adapter is attached to the list, so it is in place before
		// the list first asks the adapter for views.
		m_adapterForListView.m_context = this;
		m_listViewOfData.setAdapter(m_adapterForListView);
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
	}

	/**
	 * Closes the report with RESULT_CANCELED and an empty intent, so the caller gets no data back.
	 */
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			InoutReport.this.setResult(RESULT_CANCELED, intent);
			InoutReport.this.finish();
		}
	};

	/**
	 * A tap marks the row as current and opens SaleRecord for that goods item. It passes on the
	 * range of the last query, or empty strings if no query has run yet.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			m_adapterForListView.setCurRow(position);
			// The goods id comes from the adapter's item id, which is keyed on c_goods_id through
			// setProperties. Rows with a zero or negative id open nothing.
			final int iGoodsId = (int) m_adapterForListView.getItemId(position);

			if (iGoodsId > 0) {
				String strGoodsName = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_name");
				String strBarcode = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_barcode");

				Intent intent = new Intent();
				intent.setClass(InoutReport.this, SaleRecord.class);
				intent.putExtra("goods_id", iGoodsId);
				intent.putExtra("goods_name", strGoodsName);
				intent.putExtra("barcode", strBarcode);
				intent.putExtra("time_from", m_strTimeFrom);
				intent.putExtra("time_to", m_strTimeTo);

				InoutReport.this.startActivity(intent);
			}
		}
	};

	/**
	 * A long press opens GoodsInfoGo for the goods item with record id 0 and edit log viewing off.
	 * The choice made there comes back under REQUEST_CODE_GOODS_INFO_GO.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			m_adapterForListView.setCurRow(position);
			String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");

			// Here the id is read as column text and parsed through StringToDouble, then cast to
			// int. Example: "125" gives 125.0, which becomes 125. Text that parses to zero or less
			// opens nothing.
			int iGoodsId = (int) MainActivity.StringToDouble(strGoodsId);
			if (iGoodsId > 0) {
				Intent intent = new Intent();

				intent.setClass(InoutReport.this, GoodsInfoGo.class);
				intent.putExtra("goods_id", iGoodsId);
				intent.putExtra("record_id", 0);
				intent.putExtra("see_edit_log", false);
				InoutReport.this.startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);
			}

			// Returning true consumes the long press, so the plain item click handler does not
			// also run for the same touch.
			return true;
		}
	};

	/**
	 * Covers the current calendar day, from its date with no time part through 23:59:59 on that
	 * same date.
	 */
	private View.OnClickListener onClickListener_OfToday = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar calendar = Calendar.getInstance();

			// Calendar.MONTH is zero-based, hence the +1. Example: June 5 of a year Y gives
			// "Y-06-05" and "Y-06-05 23:59:59".
			m_strTimeFrom = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR),
					(calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", calendar.get(Calendar.YEAR),
					(calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));

			// The command passes the shop id, the department id, the two times quoted as literals,
			// and a trailing 0. The same layout is built by every range handler and by the span
			// result.
			String strFilter4 = String.format("p_in_out_store_report_simplify %d,%d,'%s','%s',0",
					MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);

			m_adapterForListView.setProperties("进销存报表(按货品统计)", "", "", "c_goods_id",
					strFilter4, "", m_columnPropertyArr, 0, false, true);

			// A return of 1 counts as success. Any other value shows the adapter's error message,
			// and the rows are still recolored afterwards.
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, InoutReport.this);
			if (iRet != 1) {
				Toast.makeText(InoutReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}

			// Must run after the query, because it reads the rows the query just loaded.
			SetRowColor();
		}
	};

	private View.OnClickListener onClickListener_OfYesterday = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar calendar = Calendar.getInstance();
			// Subtracting through Calendar.add rolls across month and year ends. Example: January
			// 1 of year Y becomes December 31 of Y-1, and both times are built from that date.
			calendar.add(Calendar.DAY_OF_MONTH, -1);

			m_strTimeFrom = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR),
					(calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", calendar.get(Calendar.YEAR),
					(calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));

			String strFilter4 = String.format("p_in_out_store_report_simplify %d,%d,'%s','%s',0",
					MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);

			m_adapterForListView.setProperties("进销存报表(按货品统计)", "", "", "c_goods_id",
					strFilter4, "", m_columnPropertyArr, 0, false, true);

			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, InoutReport.this);
			if (iRet != 1) {
				Toast.makeText(InoutReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}

			SetRowColor();
		}
	};

	private View.OnClickListener onClickListener_OfTheDayBeforeYesterday = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar calendar = Calendar.getInstance();
			// Same as yesterday but two days back. Example: March 1 in a non-leap year becomes
			// February 27.
			calendar.add(Calendar.DAY_OF_MONTH, -2);

			m_strTimeFrom = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR),
					(calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", calendar.get(Calendar.YEAR),
					(calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));

			String strFilter4 = String.format("p_in_out_store_report_simplify %d,%d,'%s','%s',0",
					MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);

			m_adapterForListView.setProperties("进销存报表(按货品统计)", "", "", "c_goods_id",
					strFilter4, "", m_columnPropertyArr, 0, false, true);

			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, InoutReport.this);
			if (iRet != 1) {
				Toast.makeText(InoutReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}

			SetRowColor();
		}
	};

	private View.OnClickListener onClickListener_OfThisWeek = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The start is the first day of the week that contains today, by the default
			// Calendar's week numbering. The end is today at 23:59:59.
			Calendar calendarToday = Calendar.getInstance();
			int iWeek = calendarToday.get(Calendar.WEEK_OF_YEAR);

			// step back into the previous week, then one day forward to the first day of this week
			Calendar calendar = Calendar.getInstance();
			int iWeek1 = calendar.get(Calendar.WEEK_OF_YEAR);
			while (iWeek1 == iWeek) {
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				iWeek1 = calendar.get(Calendar.WEEK_OF_YEAR);
			}
			// Example with weeks starting Sunday: from Wednesday the 12th the loop stops on
			// Saturday the 8th, and this line moves to Sunday the 9th, so the range is the 9th
			// through the 12th.
			calendar.add(Calendar.DAY_OF_MONTH, 1);

			m_strTimeFrom = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR),
					(calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", calendarToday.get(Calendar.YEAR),
					(calendarToday.get(Calendar.MONTH) + 1), calendarToday.get(Calendar.DAY_OF_MONTH));

			String strFilter4 = String.format("p_in_out_store_report_simplify %d,%d,'%s','%s',0",
					MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);

			m_adapterForListView.setProperties("进销存报表(按货品统计)", "", "", "c_goods_id",
					strFilter4, "", m_columnPropertyArr, 0, false, true);

			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, InoutReport.this);
			if (iRet != 1) {
				Toast.makeText(InoutReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}

			SetRowColor();
		}
	};

	/**
	 * Covers the whole previous week. The end is the last day before the current week, and the
	 * start is six days before that.
	 */
	private View.OnClickListener onClickListener_OfLastWeek = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar calendarToday = Calendar.getInstance();
			int iWeek = calendarToday.get(Calendar.WEEK_OF_YEAR);

			// last day of the previous week
			Calendar calendar = Calendar.getInstance();
			int iWeek1 = calendar.get(Calendar.WEEK_OF_YEAR);
			while (iWeek1 == iWeek) {
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				iWeek1 = calendar.get(Calendar.WEEK_OF_YEAR);
			}

			// first day of the previous week
			Calendar calendarStart = Calendar.getInstance();
			iWeek1 = calendarStart.get(Calendar.WEEK_OF_YEAR);
			while (iWeek1 == iWeek) {
				calendarStart.add(Calendar.DAY_OF_MONTH, -1);
				iWeek1 = calendarStart.get(Calendar.WEEK_OF_YEAR);
			}
			// The second loop lands on the same day as the first, so moving back six more days
			// gives a seven-day span. Example: from Wednesday June 12, with weeks starting Sunday,
			// both loops stop at Saturday June 8, and this gives Sunday June 2. The range is June
			// 2 through June 8 at 23:59:59.
			calendarStart.add(Calendar.DAY_OF_MONTH, -6);

			m_strTimeFrom = String.format("%d-%02d-%02d", calendarStart.get(Calendar.YEAR),
					(calendarStart.get(Calendar.MONTH) + 1), calendarStart.get(Calendar.DAY_OF_MONTH));
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", calendar.get(Calendar.YEAR),
					(calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));

			String strFilter4 = String.format("p_in_out_store_report_simplify %d,%d,'%s','%s',0",
					MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);

			m_adapterForListView.setProperties("进销存报表(按货品统计)", "", "", "c_goods_id",
					strFilter4, "", m_columnPropertyArr, 0, false, true);

			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, InoutReport.this);
			if (iRet != 1) {
				Toast.makeText(InoutReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}

			SetRowColor();
		}
	};

	private View.OnClickListener onClickListener_OfThisMonth = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar calendar = Calendar.getInstance();

			// Starts on the first of the current month and ends today at 23:59:59, not at the end
			// of the month.
			m_strTimeFrom = String.format("%d-%02d-01", calendar.get(Calendar.YEAR),
					(calendar.get(Calendar.MONTH) + 1));
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", calendar.get(Calendar.YEAR),
					(calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));

			String strFilter4 = String.format("p_in_out_store_report_simplify %d,%d,'%s','%s',0",
					MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);

			m_adapterForListView.setProperties("进销存报表(按货品统计)", "", "", "c_goods_id",
					strFilter4, "", m_columnPropertyArr, 0, false, true);

			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, InoutReport.this);
			if (iRet != 1) {
				Toast.makeText(InoutReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}

			SetRowColor();
		}
	};

	/**
	 * Walks back one day at a time until Calendar.MONTH changes, which leaves the calendar on the
	 * last day of the previous month.
	 */
	private View.OnClickListener onClickListener_OfLastMonth = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar calendarToday = Calendar.getInstance();
			int iMonth = calendarToday.get(Calendar.MONTH);

			// step back to the last day of the previous month
			Calendar calendar = Calendar.getInstance();
			int iMonth1 = calendar.get(Calendar.MONTH);
			while (iMonth1 == iMonth) {
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				iMonth1 = calendar.get(Calendar.MONTH);
			}

			// Both ends come from that stepped-back calendar, so the year follows it. Example:
			// from January 10 of year Y the loop stops at December 31 of Y-1, giving "Y-1-12-01"
			// through "Y-1-12-31 23:59:59". From March 5 it gives all of February, ending on the
			// 28th or 29th depending on the year.
			m_strTimeFrom = String.format("%d-%02d-01", calendar.get(Calendar.YEAR),
					(calendar.get(Calendar.MONTH) + 1));
			m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", calendar.get(Calendar.YEAR),
					(calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));

			String strFilter4 = String.format("p_in_out_store_report_simplify %d,%d,'%s','%s',0",
					MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);

			m_adapterForListView.setProperties("进销存报表(按货品统计)", "", "", "c_goods_id",
					strFilter4, "", m_columnPropertyArr, 0, false, true);

			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, InoutReport.this);
			if (iRet != 1) {
				Toast.makeText(InoutReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}

			SetRowColor();
		}
	};

	private View.OnClickListener onClickListener_OfThisYear = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar calendar = Calendar.getInstance();

			// The end is December 31 of the current year, so the range covers the whole year,
			// including days that have not come yet.
			m_strTimeFrom = String.format("%d-01-01", calendar.get(Calendar.YEAR));
			m_strTimeTo = String.format("%d-12-31 23:59:59", calendar.get(Calendar.YEAR));

			String strFilter4 = String.format("p_in_out_store_report_simplify %d,%d,'%s','%s',0",
					MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);

			m_adapterForListView.setProperties("进销存报表(按货品统计)", "", "", "c_goods_id",
					strFilter4, "", m_columnPropertyArr, 0, false, true);

			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, InoutReport.this);
			if (iRet != 1) {
				Toast.makeText(InoutReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}

			SetRowColor();
		}
	};

	/**
	 * Opens SelectTimeSpan for a custom range. The query runs only when onActivityResult receives
	 * RESULT_OK for this request.
	 */
	private View.OnClickListener onClickListener_OfTimeSpan = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(InoutReport.this, SelectTimeSpan.class);
			InoutReport.this.startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);
		}
	};

	/**
	 * Handles two results. A returned time span reruns the report, and a goods detail choice opens
	 * the matching screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if ((requestCode == REQUEST_CODE_SELECT_TIME_SPAN) && (resultCode == RESULT_OK)) {
			Bundle bundle = data.getExtras();
			m_strTimeFrom = bundle.getString("time_from");
			m_strTimeTo = bundle.getString("time_to");

			// The returned times pass through escapeSqlLiteral before being placed inside the
			// quoted literals. The unescaped values are kept in the fields for later row taps.
			String strFilter4 = String.format("p_in_out_store_report_simplify %d,%d,'%s','%s',0",
					MainActivity.m_lShopId, MainActivity.m_lDepartId,
					escapeSqlLiteral(m_strTimeFrom), escapeSqlLiteral(m_strTimeTo));

			m_adapterForListView.setProperties("进销存报表(按货品统计)", "", "", "c_goods_id",
					strFilter4, "", m_columnPropertyArr, 0, false, true);

			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, InoutReport.this);
			if (iRet != 1) {
				Toast.makeText(InoutReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}

			SetRowColor();
		} else if ((requestCode == REQUEST_CODE_GOODS_INFO_GO) && (data != null)) {
			Bundle bundle = data.getExtras();
			bundle.getInt("record_id");
			int iGoodsId = bundle.getInt("goods_id");

			Intent intent = new Intent();
			if (resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, GoodsOperate.class);
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "货品进出明细");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看进货记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看退货记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看销售记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看领用记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看报损记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看期初库存");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE) {
				intent.setClass(this, SimpleReport.class);
				intent.putExtra("title", "查看部门库存");
				intent.putExtra("goods_id", iGoodsId);
				startActivity(intent);
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "客户价格表");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, GoodsPicture.class);
					intent.putExtra("title", "查看部门库存");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Doubles each single quote so the value stays inside a single-quoted literal. Example: ab'c
	 * becomes ab''c. Null is returned as null, which String.format then writes as the text "null".
	 */
	private static String escapeSqlLiteral(String strValue) {
		if (strValue == null) {
			return null;
		}
		return strValue.replace("'", "''");
	}

	/**
	 * Tints each loaded row in place, then refreshes the list once.
	 */
	void SetRowColor() {
		int n = m_adapterForListView.getCount();
		for (int i = 0; i < n; i++) {
			boolean blIsSum = false;

			String strText = m_adapterForListView.getItemTextByColumnNameInDb(i, "c_goods_no");
			// A row whose c_goods_no contains one marker text, or equals another, counts as a
			// total row. It gets the total color and skips the movement test below.
			if ((strText.indexOf("合计") >= 0) || (strText.equals("总计"))) {
				blIsSum = true;
				m_adapterForListView.setItemColor(i, "#70F0A060");
			}

			if (!blIsSum) {
				String strQty1 = m_adapterForListView.getFormatedItemTextByColumnNameInDb(i, "c_qty1");
				String strQty3 = m_adapterForListView.getFormatedItemTextByColumnNameInDb(i, "c_qty3");
				String strQty11 = m_adapterForListView.getFormatedItemTextByColumnNameInDb(i, "c_qty11");
				String strQty12 = m_adapterForListView.getFormatedItemTextByColumnNameInDb(i, "c_qty12");

				// Only the four movement columns c_qty1, c_qty3, c_qty11 and c_qty12 are tested,
				// as formatted text against "0". A row whose only nonzero values are in c_qty0 or
				// c_qty13 gets no color here.
				if ((!strQty1.equals("0")) || (!strQty3.equals("0"))
						|| (!strQty11.equals("0")) || (!strQty12.equals("0"))) {
					m_adapterForListView.setItemColor(i, "#70A0F0A0");
				}
			}
		}

		// A single notification after the loop redraws the list with every color set above.
		m_adapterForListView.notifyDataSetChanged();
	}
}
