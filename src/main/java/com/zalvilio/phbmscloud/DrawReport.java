/*
 * Shows a per-goods summary report for a chosen time span, built from a header list and a data
 * list that share one DbAccessAdapter. Each period button works out a start and end date string,
 * stores them in m_strTimeFrom and m_strTimeTo, hands a p_goods_draw_stat command built from them
 * to the adapter, runs MainActivity.m_dbAccess.queryDataForAdapter, and refreshes the totals line.
 * A custom span comes back from SelectTimeSpan through onActivityResult and takes the same path.
 * Tapping a row opens DrawRecord with the stored span. Long-pressing opens GoodsInfoGo, whose
 * result code onActivityResult uses to choose the next screen once a permission check passes.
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
 * Screen for the report; onCreate must run before any handler, because the handlers use the
 * adapter and column list that it sets up.
 */
public class DrawReport extends Activity {
	// 数据表格
	private ListView m_listViewOfColumn;
	/**
	 * Shows the result rows; m_listViewOfColumn above it shows only the header built from the same
	 * column list.
	 */
	private ListView m_listViewOfData;
	/**
	 * Defines the report columns; the adapter receives this list on every query, so the header and
	 * the rows stay in step.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>(); // 数据表的属性列表
	/**
	 * Built with a null context, which onCreate replaces before the adapter is attached; the
	 * header adapter, the data list, the click handlers and the totals line all share this one
	 * instance.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	
	/**
	 * Request code for the GoodsInfoGo menu; onActivityResult matches on it to route the menu
	 * choice.
	 */
	private static final int REQUEST_CODE_GOODS_INFO_GO = 999901;
	
	/**
	 * Request code for the custom time-span picker; onActivityResult acts on it only when the
	 * result is RESULT_OK.
	 */
	public static final int REQUEST_CODE_SELECT_TIME_SPAN = 901;

	/**
	 * Start of the current span, such as "2024-03-05" with no time part; empty until a period is
	 * chosen, and passed on to DrawRecord when a row is tapped.
	 */
	private String m_strTimeFrom = "";
	/**
	 * End of the current span, with " 23:59:59" added so that the whole last day is included.
	 */
	private String m_strTimeTo = "";
	
	/**
	 * Wires the buttons, builds the column definitions and attaches the adapters, but runs no
	 * query, so the list stays empty until a period is chosen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draw_report);
		
		final ImageButton btnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(onClickListener_OfGoBack);
		
		final Button btnToday = (Button)findViewById(R.id.btnToday);                // 今天
		final Button btnYesterday = (Button)findViewById(R.id.btnYesterday);         // 昨天
		final Button btnTheDayBeforeYesterday = (Button)findViewById(R.id.btnTheDayBeforeYesterday); // 前天
		final Button btnThisWeek = (Button)findViewById(R.id.btnThisWeek);           // 本周
		final Button btnLastWeek = (Button)findViewById(R.id.btnLastWeek);           // 上周
		final Button btnThisMonth = (Button)findViewById(R.id.btnThisMonth); 	     // 本月
		final Button btnLastMonth = (Button)findViewById(R.id.btnLastMonth);         // 上月
		final Button btnThisYear = (Button)findViewById(R.id.btnThisYear);           // 今年
		final Button btnTimeSpan = (Button)findViewById(R.id.btnTimeSpan);           // 时间范围
		btnToday.setOnClickListener(onClickListener_OfToday);
		btnYesterday.setOnClickListener(onClickListener_OfYesterday);
		btnTheDayBeforeYesterday.setOnClickListener(onClickListener_OfTheDayBeforeYesterday);
		btnThisWeek.setOnClickListener(onClickListener_OfThisWeek);
		btnLastWeek.setOnClickListener(onClickListener_OfLastWeek);
		btnThisMonth.setOnClickListener(onClickListener_OfThisMonth);
		btnLastMonth.setOnClickListener(onClickListener_OfLastMonth);
		btnThisYear.setOnClickListener(onClickListener_OfThisYear);
		btnTimeSpan.setOnClickListener(onClickListener_OfTimeSpan);
		
		this.m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
		this.m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);
		
		// The list is a field that is filled here, so clearing it first stops the columns from
		// being doubled if onCreate runs again on the same instance.
		this.m_columnPropertyArr.clear();
		// The database names "c_goods_id", "c_qty" and "c_in_taxamount" are also used by the key
		// column, the long-press lookup and ShowRowCountAndAmount, so renaming one here means
		// renaming it there too.
		this.m_columnPropertyArr.add(new ColumnProperty("资料ID"	  , "c_goods_id", 60, Gravity.CENTER, 4));
		this.m_columnPropertyArr.add(new ColumnProperty("货品名称", "c_goods_name", 100, Gravity.LEFT, 0));
		this.m_columnPropertyArr.add(new ColumnProperty("条码", "c_barcode", 0, Gravity.CENTER, 0));
		this.m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name", 0, Gravity.CENTER, 0));
		this.m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec", 0, Gravity.LEFT, 0));
		this.m_columnPropertyArr.add(new ColumnProperty("数量", "c_qty", 70, Gravity.RIGHT, 6));
		this.m_columnPropertyArr.add(new ColumnProperty("金额", "c_in_taxamount", 70, Gravity.RIGHT, 6));

		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		// The header adapter is given the data adapter as well as the columns, linking the two
		// lists to the same column set.
		adapterOfColumn.setColumnProperty(this.m_columnPropertyArr, this.m_adapterForListView);
		this.m_listViewOfColumn.setAdapter(adapterOfColumn);
		
		// Sets the context before the adapter is attached, replacing the null it was built with.
		this.m_adapterForListView.m_context = this;
		this.m_listViewOfData.setAdapter(this.m_adapterForListView);
		
		this.m_listViewOfData.setOnItemClickListener(onItemClickListener);
		this.m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
	}
	
    /**
     * Handles two kinds of result: a custom span from SelectTimeSpan, which reloads the report,
     * and a choice from the GoodsInfoGo menu, which opens another screen for that goods.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
        // Reads the extras only on RESULT_OK; a cancelled picker leaves the span and the list
        // unchanged.
        if ((requestCode == REQUEST_CODE_SELECT_TIME_SPAN)&&(resultCode == RESULT_OK)) { // 返回确认
        	Bundle bundle = data.getExtras();
        	this.m_strTimeFrom = bundle.getString("time_from");
        	this.m_strTimeTo = bundle.getString("time_to");
        	
        	//数据连接
        	String strFilter4 = String.format("p_goods_draw_stat %d,%d,'%s','%s',0,0,0,0,0,0", MainActivity.m_lShopId, MainActivity.m_lDepartId, quoteSqlLiteral(this.m_strTimeFrom), quoteSqlLiteral(this.m_strTimeTo));
			this.m_adapterForListView.setProperties("领用统计(按货品汇总)", "", "", "c_goods_id", strFilter4, "", this.m_columnPropertyArr, 0, false, true);
			
			// 填充ListView
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(this.m_adapterForListView);
			// Any return value other than 1 counts as failure and shows the adapter's error text;
			// the totals line below is refreshed either way.
			if (iRet != 1) {
				Toast.makeText(this, this.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
			this.ShowRowCountAndAmount();
        }else if ((requestCode == REQUEST_CODE_GOODS_INFO_GO) && (data != null)) {     // 从功能快捷菜单(选单)返回确认
			Bundle bundle = data.getExtras();
			bundle.getInt("record_id");
			int iGoodsId = bundle.getInt("goods_id");
	        Intent intent = new Intent();
	        // 查看权限
	        if (resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
		        	intent.setClass(this, GoodsOperate.class);
		        	intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
	        }else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT) {
	        	boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
		    		intent.setClass(this, SimpleReport.class);
		    		intent.putExtra("title", "货品进出明细");
		    		intent.putExtra("goods_id", iGoodsId);
		    		startActivity(intent);
				}
			}else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
		        	intent.setClass(this, SimpleReport.class);
		    		intent.putExtra("title", "查看进货记录");
		    		intent.putExtra("goods_id", iGoodsId);
		        	startActivity(intent);
				}
			}else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
		        	intent.setClass(this, SimpleReport.class);
		    		intent.putExtra("title", "查看退货记录");
		    		intent.putExtra("goods_id", iGoodsId);
		        	startActivity(intent);
				}
			}else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
		        	intent.setClass(this, SimpleReport.class);
		    		intent.putExtra("title", "查看销售记录");
		    		intent.putExtra("goods_id", iGoodsId);
		        	startActivity(intent);
				}
			}else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
		        	intent.setClass(this, SimpleReport.class);
		    		intent.putExtra("title", "查看领用记录");
		    		intent.putExtra("goods_id", iGoodsId);
		    		startActivity(intent);
				}
	        }else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD) {
		        boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
			    	intent.setClass(this, SimpleReport.class);
			    	intent.putExtra("title", "查看报损记录");
			    	intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			}else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
			    	intent.setClass(this, SimpleReport.class);
			    	intent.putExtra("title", "查看期初库存");
			    	intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
	        }else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE) {
				intent.setClass(this, SimpleReport.class);
		    	intent.putExtra("title", "查看部门库存");
		    	intent.putExtra("goods_id", iGoodsId);
				startActivity(intent);
	        }else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
				if (blEnable == false) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
			    	intent.setClass(this, SimpleReport.class);
			    	intent.putExtra("title", "客户价格表");
			    	intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
	        }else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
				if (blEnable == false) {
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
	 * Opens the detail records for the tapped goods and passes along the span that is being shown,
	 * so the detail screen covers the same dates.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Marks the row as current in the adapter before its values are read.
			m_adapterForListView.setCurRow(position);
			
			// The goods id comes from the adapter's item id, which setProperties ties to the
			// "c_goods_id" key column.
			final int iGoodsId = (int)m_adapterForListView.getItemId(position);          // 货品资料
			final String strGoodsName = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_name");   // 货品名称
			final String strBarcode = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_barcode");  // 条码
			
        	Intent intent = new Intent();
			intent.setClass(DrawReport.this, DrawRecord.class);
			intent.putExtra("goods_id", iGoodsId); 
			intent.putExtra("goods_name", strGoodsName); 
			intent.putExtra("barcode", strBarcode); 
			intent.putExtra("time_from", m_strTimeFrom); 
			intent.putExtra("time_to", m_strTimeTo); 
			DrawReport.this.startActivity(intent);
		}
	};
	
	/**
	 * Opens the GoodsInfoGo menu for the pressed goods and waits for its result code.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener(){
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
			m_adapterForListView.setCurRow(position);
			
			String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");
			// Here the id is read as text from the c_goods_id column and converted through a
			// double to an int, so a value such as "123" becomes 123.
			final int iGoodsId = (int) MainActivity.StringToDouble(strGoodsId);
			
			Intent intent = new Intent();
        	intent.setClass(DrawReport.this, GoodsInfoGo.class);
        	intent.putExtra("goods_id", iGoodsId);
        	intent.putExtra("record_id", 0);
        	intent.putExtra("see_edit_log", false);
        	// Returning true consumes the long press, so the normal click handler does not also
        	// open DrawRecord.
        	startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);
			return true;
		}
	};
	
	/**
	 * Finishes the screen with RESULT_CANCELED and an empty intent, so the caller sees a cancel
	 * rather than a result.
	 */
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener(){//返回按钮
        @Override
        public void onClick(View v){
        	int iResult = RESULT_CANCELED;
        	Intent intent = new Intent();
        	DrawReport.this.setResult(iResult, intent);
	    	DrawReport.this.finish();
        }
	};
	
	/**
	 * Sets the span to today, from midnight to 23:59:59.
	 */
	private View.OnClickListener onClickListener_OfToday = new View.OnClickListener(){
        @Override
        public void onClick(View v){
        	final Calendar calendar = Calendar.getInstance();
        	// Calendar.MONTH counts from zero, so one is added; a MONTH of 2 is printed as "03".
        	m_strTimeFrom = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
        	m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
        	
			String strFilter4 = String.format("p_goods_draw_stat %d,%d,'%s','%s',0,0,0,0,0,0", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
    		m_adapterForListView.setProperties("领用统计(按货品汇总)", "", "", "c_goods_id", strFilter4, "", m_columnPropertyArr, 0, false, true);
    		
    		// 填充ListView
    		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
    		if (iRet != 1) {
    			Toast.makeText(DrawReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
    		}
    		ShowRowCountAndAmount();
        }

	};
	/**
	 * Steps back one day; Calendar.add carries across month and year edges, so the day before the
	 * 1st is the last day of the previous month.
	 */
	private View.OnClickListener onClickListener_OfYesterday = new View.OnClickListener(){
        @Override
        public void onClick(View v){
        	final Calendar calendar = Calendar.getInstance();
        	calendar.add(Calendar.DAY_OF_MONTH, -1);//向前推一天
        	m_strTimeFrom = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
        	m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
        	
			String strFilter4 = String.format("p_goods_draw_stat %d,%d,'%s','%s',0,0,0,0,0,0", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
    		m_adapterForListView.setProperties("领用统计(按货品汇总)", "", "", "c_goods_id", strFilter4, "", m_columnPropertyArr, 0, false, true);
    		
    		// 填充ListView
    		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
    		if (iRet != 1) {
    			Toast.makeText(DrawReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
    		}
    		ShowRowCountAndAmount();
        }
	};
	/**
	 * Same as yesterday, but steps back two days.
	 */
	private View.OnClickListener onClickListener_OfTheDayBeforeYesterday = new View.OnClickListener(){
        @Override
        public void onClick(View v){
        	final Calendar calendar = Calendar.getInstance();
        	calendar.add(Calendar.DAY_OF_MONTH, -2);//向前推两天
        	m_strTimeFrom = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
        	m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
        	
			String strFilter4 = String.format("p_goods_draw_stat %d,%d,'%s','%s',0,0,0,0,0,0", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
    		m_adapterForListView.setProperties("领用统计(按货品汇总)", "", "", "c_goods_id", strFilter4, "", m_columnPropertyArr, 0, false, true);
    		
    		// 填充ListView
    		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
    		if (iRet != 1) {
    			Toast.makeText(DrawReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
    		}
    		ShowRowCountAndAmount();
        }
	};
	/**
	 * Finds the first day of the current week by stepping back one day at a time until
	 * WEEK_OF_YEAR changes, then stepping forward one day. Where the week starts follows the
	 * Calendar's locale. For example, if weeks start on Sunday and today is Wednesday, the loop
	 * stops on Saturday and the step forward lands on Sunday.
	 */
	private View.OnClickListener onClickListener_OfThisWeek = new View.OnClickListener(){
        @Override
        public void onClick(View v){
        	Calendar calendarToday = Calendar.getInstance();	
        	int iWeekToday = calendarToday.get(Calendar.WEEK_OF_YEAR);
        	
        	final Calendar calendar = Calendar.getInstance();
        	int iWeekFirst = calendar.get(Calendar.WEEK_OF_YEAR);
        	while (iWeekFirst == iWeekToday) {
        		calendar.add(Calendar.DAY_OF_MONTH, -1);//向前推一天
        		iWeekFirst = calendar.get(Calendar.WEEK_OF_YEAR);
        	}
        	// The loop leaves the calendar on the last day of the previous week, so this step
        	// moves it back to the first day of the current week.
        	calendar.add(Calendar.DAY_OF_MONTH, 1);
        	
        	m_strTimeFrom = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
        	m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", calendarToday.get(Calendar.YEAR), (calendarToday.get(Calendar.MONTH) + 1), calendarToday.get(Calendar.DAY_OF_MONTH));
        	
			String strFilter4 = String.format("p_goods_draw_stat %d,%d,'%s','%s',0,0,0,0,0,0", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
    		m_adapterForListView.setProperties("领用统计(按货品汇总)", "", "", "c_goods_id", strFilter4, "", m_columnPropertyArr, 0, false, true);
    		
    		// 填充ListView
    		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
    		if (iRet != 1) {
    			Toast.makeText(DrawReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
    		}
    		ShowRowCountAndAmount();
        }
	};
	/**
	 * Finds the last day of the previous week with the same walk-back as this week, then reaches
	 * its first day by going back six more days. With Sunday-start weeks and today a Wednesday,
	 * both calendars stop on Saturday and the start moves back to the Sunday before it.
	 */
	private View.OnClickListener onClickListener_OfLastWeek = new View.OnClickListener(){
        @Override
        public void onClick(View v){
        	Calendar calendarToday = Calendar.getInstance();	
        	int iWeekToday = calendarToday.get(Calendar.WEEK_OF_YEAR);
        	
        	final Calendar calendar = Calendar.getInstance();
        	int iWeekTo = calendar.get(Calendar.WEEK_OF_YEAR);
        	while (iWeekTo == iWeekToday) {
        		calendar.add(Calendar.DAY_OF_MONTH, -1);//向前推一天
        		iWeekTo = calendar.get(Calendar.WEEK_OF_YEAR);
        	}
        	
        	// Repeats the walk-back on a separate calendar, so the -6 below shifts only the start
        	// date and the end date stays where it is.
        	Calendar calendarFrom = Calendar.getInstance();
        	int iWeekFrom = calendarFrom.get(Calendar.WEEK_OF_YEAR);
        	while (iWeekFrom == iWeekToday) {
        		calendarFrom.add(Calendar.DAY_OF_MONTH, -1);//向前推一天
        		iWeekFrom = calendarFrom.get(Calendar.WEEK_OF_YEAR);
        	}
        	calendarFrom.add(Calendar.DAY_OF_MONTH, -6);//从上周最后一天推到上周第一天
        	
        	m_strTimeFrom = String.format("%d-%02d-%02d", calendarFrom.get(Calendar.YEAR), (calendarFrom.get(Calendar.MONTH) + 1), calendarFrom.get(Calendar.DAY_OF_MONTH));
        	m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
        	
			String strFilter4 = String.format("p_goods_draw_stat %d,%d,'%s','%s',0,0,0,0,0,0", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
    		m_adapterForListView.setProperties("领用统计(按货品汇总)", "", "", "c_goods_id", strFilter4, "", m_columnPropertyArr, 0, false, true);
    		
    		// 填充ListView
    		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
    		if (iRet != 1) {
    			Toast.makeText(DrawReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
    		}
    		ShowRowCountAndAmount();
        }
	};
	/**
	 * Runs from the 1st of the current month to the end of today.
	 */
	private View.OnClickListener onClickListener_OfThisMonth = new View.OnClickListener(){
        @Override
        public void onClick(View v){
        	final Calendar calendar = Calendar.getInstance();
        	m_strTimeFrom = String.format("%d-%02d-01", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1));
        	m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
        	
			String strFilter4 = String.format("p_goods_draw_stat %d,%d,'%s','%s',0,0,0,0,0,0", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
    		m_adapterForListView.setProperties("领用统计(按货品汇总)", "", "", "c_goods_id", strFilter4, "", m_columnPropertyArr, 0, false, true);
    		
    		// 填充ListView
    		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
    		if (iRet != 1) {
    			Toast.makeText(DrawReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
    		}
    		ShowRowCountAndAmount();
        }
	};
	/**
	 * Steps back one day at a time until MONTH changes, which lands on the last day of the
	 * previous month. If today is the 10th, the loop runs ten times and stops on the 30th or 31st,
	 * depending on the month before. YEAR is read from the same calendar, so going back from
	 * January gives December of the previous year.
	 */
	private View.OnClickListener onClickListener_OfLastMonth = new View.OnClickListener(){
        @Override
        public void onClick(View v){
        	Calendar calendarToday = Calendar.getInstance();	
        	int iMonthToday = calendarToday.get(Calendar.MONTH);
        	
        	final Calendar calendar = Calendar.getInstance();
        	int iMonth = calendar.get(Calendar.MONTH);
        	while (iMonth == iMonthToday) {
        		calendar.add(Calendar.DAY_OF_MONTH, -1);//向前推一天
        		iMonth = calendar.get(Calendar.MONTH);
        	}
        	
        	// The start is the 1st of the month found above, and the end is the day the loop
        	// stopped on, which is that month's last day.
        	m_strTimeFrom = String.format("%d-%02d-01", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1));
        	m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
        	
			String strFilter4 = String.format("p_goods_draw_stat %d,%d,'%s','%s',0,0,0,0,0,0", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
    		m_adapterForListView.setProperties("领用统计(按货品汇总)", "", "", "c_goods_id", strFilter4, "", m_columnPropertyArr, 0, false, true);
    		
    		// 填充ListView
    		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
    		if (iRet != 1) {
    			Toast.makeText(DrawReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
    		}
    		ShowRowCountAndAmount();
        }
	};
	/**
	 * Covers the whole calendar year, from January 1 to December 31 23:59:59, including days that
	 * have not come yet.
	 */
	private View.OnClickListener onClickListener_OfThisYear = new View.OnClickListener(){
        @Override
        public void onClick(View v){
        	final Calendar calendar = Calendar.getInstance();
        	m_strTimeFrom = String.format("%d-01-01", calendar.get(Calendar.YEAR));
        	m_strTimeTo = String.format("%d-12-31 23:59:59", calendar.get(Calendar.YEAR));
        	
			String strFilter4 = String.format("p_goods_draw_stat %d,%d,'%s','%s',0,0,0,0,0,0", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
    		m_adapterForListView.setProperties("领用统计(按货品汇总)", "", "", "c_goods_id", strFilter4, "", m_columnPropertyArr, 0, false, true);
    		
    		// 填充ListView
    		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
    		if (iRet != 1) {
    			Toast.makeText(DrawReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
    		}
    		ShowRowCountAndAmount();
        }
	};
	/**
	 * Only opens the picker; the query runs later in onActivityResult, when the picker returns
	 * RESULT_OK.
	 */
	private View.OnClickListener onClickListener_OfTimeSpan = new View.OnClickListener(){
        @Override
        public void onClick(View v){
        	Intent intent = new Intent();						// 跳转的页面
        	intent.setClass(DrawReport.this, SelectTimeSpan.class);
        	DrawReport.this.startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);
        }
	};
	
	/**
	 * Escapes a value for a single-quoted literal by doubling each quote. Null is returned as
	 * null, which String.format then prints as "null".
	 */
	private static String quoteSqlLiteral(String strValue) {
		return (strValue == null) ? null : strValue.replace("'", "''");
	}
	
	/**
	 * Writes the row count and the sums of the quantity and amount columns into txtSum. Each sum
	 * is found by column name through getColumnPosi_nameInDB, and %.1f rounds it to one decimal,
	 * so 12.34 is shown as 12.3.
	 */
	void ShowRowCountAndAmount() {
	    // 显示总数量、总金额
		String strTotal = String.format("行数:%d  总数量:%.1f  总金额:%.1f",
				m_adapterForListView.getCount(),
				m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_qty")),
				m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_in_taxamount")));
		
		TextView txtSum = (TextView) DrawReport.this.findViewById(R.id.txtSum);
		txtSum.setText(strTotal);
	}
}
