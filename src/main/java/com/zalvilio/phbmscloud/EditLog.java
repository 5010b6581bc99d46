/*
 * Lists entries from t_edit_log. Retrieve joins three filters with "and": a fixed filter that
 * keeps only 修改 and 添加 entries and drops the query-definition tables, a time filter, and an
 * optional table/record/column filter. If a record_id extra above 0 arrives, the screen shows that
 * record's changes with no time limit; otherwise it starts with today's entries. The time buttons
 * replace the time filter and call Retrieve, and SelectTimeSpan and SetEditLogFilter hand back new
 * filters through onActivityResult. Tapping a row opens EditLogDetail, and on return only that
 * row, found by m_iCurRow, is queried again.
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

public class EditLog extends Activity {

	/**
	 * onActivityResult tells the three child screens apart by these request codes.
	 */
	private static final int REQUEST_CODE_SELECT_TIME_SPAN  = 41001;
	private static final int REQUEST_CODE_SET_FILTER				= 41005;
	private static final int REQUEST_CODE_SHOW_DETAIL				= 41004;
	
	/**
	 * Set when a row is tapped and used when EditLogDetail returns, to re-query just that row.
	 */
	private int     m_iCurRow = 0;
	
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;

	/**
	 * An empty string means no time limit, and Retrieve then leaves it out of the combined filter.
	 */
	String m_strTimeFilter = "";				// 由控件中的"从...到..."之类的按钮产生
	
	/**
	 * This value is never empty, so in Retrieve the other filters are always appended after it
	 * with " and ".
	 */
	String m_strFixFilter = "(c_type = '修改' or c_type = '添加') and c_table_name1 != '查询定义' and c_table_name1 != '查询定义_列定义' and c_table_name1 != '列定义'";		// 固定条件：只显示修改和添加，排除查询定义相关的表
	
	/**
	 * Rebuilt from scratch each time the filter screen returns RESULT_OK; it stays empty until
	 * then, unless a record_id extra sets it in onCreate.
	 */
	String m_strFilter = "";			// 按表名、记录号、列名设置的过滤条件
	
	private ArrayList<ColumnProperty> m_columnPropertyArr;

	private DbAccessAdapter m_adapterForListView;

	
	////////////////////////////////////////////////////////////////
	// Activity生命周期 -- 初始化各种控件对象
	public EditLog() {
		super();
		m_columnPropertyArr			 = new ArrayList<ColumnProperty>();
		m_adapterForListView = new DbAccessAdapter(null);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 准备Activity布局，这个布局中，按钮，ListView等都已经准备好了，现在只需要加入对象逻辑就可以了
		setContentView(R.layout.edit_log);					

		Intent intent = this.getIntent();
		// 0 is the default when the extra is missing, and it selects the today-only branch below.
		int iRecordId = intent.getIntExtra("record_id", 0);
		String strTableName = intent.getStringExtra("table_name");

		////////////////////////////////////////////////////////////////
		// 本页面特有的按钮
		ImageButton btnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(onClickListener_OfGoBack);			// 设置响应事件

		Button btnToday = (Button)findViewById(R.id.btnToday);
		btnToday.setOnClickListener(onClickListener);

		Button btnYesterday = (Button)findViewById(R.id.btnYesterday);
		btnYesterday.setOnClickListener(onClickListener);

		Button btnOneWeek = (Button)findViewById(R.id.btnOneWeek);
		btnOneWeek.setOnClickListener(onClickListener);

		Button btnTimeSpan = (Button)findViewById(R.id.btnTimeSpan);
		btnTimeSpan.setOnClickListener(onClickListener);

		Button btnTimeAll = (Button)findViewById(R.id.btnTimeAll);
		btnTimeAll.setOnClickListener(onClickListener);
		
		Button btnSetFilter = (Button)findViewById(R.id.btnSetFilter);		// 设置其他过滤条件
		btnSetFilter.setOnClickListener(onClickListener);

		
		////////////////////////////////////////////////////////////////
		// 准备ListView相关的控件
		m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
		m_listViewOfData   = (ListView) findViewById(R.id.listViewOfData);

		// -- 表头
		m_columnPropertyArr.clear();
		m_columnPropertyArr.add(new ColumnProperty("记录号",	"c_edit_log_id",	0, 	Gravity.CENTER, 4));
		m_columnPropertyArr.add(new ColumnProperty("时间", 		"c_time",			80,  Gravity.CENTER, 22));
		m_columnPropertyArr.add(new ColumnProperty("类别",		"c_type",			40,	Gravity.CENTER, 0));
		m_columnPropertyArr.add(new ColumnProperty("记录ID",		"c_record_id",			70,	Gravity.CENTER, 4));
		m_columnPropertyArr.add(new ColumnProperty("表名称",		"c_table_name1",	120,	Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("列名称",		"c_column_name1",	80,	Gravity.LEFT, 0));

		// -- 
		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);	// 用参数属性表来填写ColumnAdapter
		m_listViewOfColumn.setAdapter(adapterOfColumn); 				    // 指定这个列表显示的头行的Adapter

		////////////////////////////////////////////////////////////////
		// 显示修改日志记录列表
		// 设置listView的属性
		m_adapterForListView.m_context = this;
		m_listViewOfData.setAdapter(m_adapterForListView);					// 指定这个列表显示的Adapter
		m_listViewOfData.setOnItemClickListener(onItemClickListener);		// 指定点击行的响应事件

		// In this branch m_strTimeFilter stays empty, so the record's changes from any time are
		// listed.
		if( iRecordId>0 ) {				// 传入了记录号，只显示该记录的修改日志
			m_strFilter = String.format("c_table_name1 = '%s' and c_record_id = %d",			// 显示这一张表的一条记录的变更记录
					quoteLiteral(strTableName), iRecordId );
			Retrieve();
		} else {
			Calendar calendar = Calendar.getInstance();				// 显示当天的
			// Calendar.MONTH counts from 0, hence +1. The parts are not zero-padded, so month
			// index 2 and day 5 give YYYY-3-5.
			m_strTimeFilter = String.format("c_time >= '%d-%d-%d'",					// 时间过滤从今天开始
										calendar.get(Calendar.YEAR), 
										calendar.get(Calendar.MONTH)+1,
										calendar.get(Calendar.DAY_OF_MONTH));
			Retrieve();
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			m_adapterForListView.setCurRow(position);		// 设置当前行
			m_iCurRow = position;

			// 打开一个新的Activity来显示修改日志详情
			int iRcdId = (int)m_adapterForListView.getItemId(position);		// 该行的记录号
			Intent intent = new Intent();
			intent.setClass(EditLog.this, EditLogDetail.class);
			intent.putExtra("edit_log_id", iRcdId);
			// Started for a result so that, on return, onActivityResult re-queries the row at
			// m_iCurRow.
			startActivityForResult(intent, REQUEST_CODE_SHOW_DETAIL);
       }
    };
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}

	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The six filter buttons share this one listener and are told apart by view id; any
			// other id does nothing.
			int id = v.getId();
			if( id==R.id.btnToday ) {
				onButtonToday();
			} else if( id==R.id.btnYesterday ) {
				onButtonYesterday();
			} else if( id==R.id.btnOneWeek ) {
				onButtonOneWeek();
			} else if( id==R.id.btnTimeSpan ) {
				onButtonTimeSpan();
			} else if( id==R.id.btnTimeAll ) {
				onButtonTimeAll();
			} else if( id==R.id.btnSetFilter ) {
				onButtonSetFilter();
			}
		}
	};
	/**
	 * Builds the same from-today filter that onCreate uses by default, with no upper bound.
	 */
	void onButtonToday() {
		Calendar calendar = Calendar.getInstance();
		m_strTimeFilter = String.format("c_time >= '%d-%d-%d'", 
										calendar.get(Calendar.YEAR),
										calendar.get(Calendar.MONTH)+1, 
										calendar.get(Calendar.DAY_OF_MONTH));
		Retrieve();
	}

	void onButtonYesterday() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add moves back one day and rolls over month and year boundaries.
		calendar.add(Calendar.DAY_OF_MONTH, -1);

		String strTime1 = String.format("%d-%d-%d", 
									      calendar.get(Calendar.YEAR),
									      calendar.get(Calendar.MONTH)+1, 
									      calendar.get(Calendar.DAY_OF_MONTH));
		// Both bounds use yesterday's date, so the range is inclusive from the start of the day to
		// 23:59:59.
		String strTime2 = String.format("%d-%d-%d 23:59:59",
									      calendar.get(Calendar.YEAR),
									      calendar.get(Calendar.MONTH)+1, 
									      calendar.get(Calendar.DAY_OF_MONTH) );
		m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);
		Retrieve();
	}

	void onButtonOneWeek() {
		Calendar calendarToday = Calendar.getInstance();
		calendarToday.get(Calendar.MONTH);
		
		Calendar calendar = Calendar.getInstance();
		// The lower bound is the start of the day seven days back and the upper bound is 23:59:59
		// today, so the range spans eight calendar dates.
		calendar.add(Calendar.DAY_OF_MONTH, -7 );
		
		String strTime1 = String.format("%d-%d-%d", 
									      calendar.get(Calendar.YEAR),
									      calendar.get(Calendar.MONTH)+1, 
									      calendar.get(Calendar.DAY_OF_MONTH));
		String strTime2 = String.format("%d-%d-%d 23:59:59",
									      calendarToday.get(Calendar.YEAR),
									      calendarToday.get(Calendar.MONTH)+1, 
									      calendarToday.get(Calendar.DAY_OF_MONTH) );
		m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);
		Retrieve();
	}

	void onButtonTimeSpan() {
		Intent intent = new Intent();
		intent.setClass(this, SelectTimeSpan.class);
		startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);				// 选择起始时间
	}

	void onButtonTimeAll() {
		// With the time filter empty, Retrieve combines only the fixed filter and m_strFilter.
		m_strTimeFilter = "";				// 清除时间过滤
		Retrieve();
	}

	void onButtonSetFilter() {
		Intent intent = new Intent();
		intent.setClass(this, SetEditLogFilter.class);
		startActivityForResult(intent, REQUEST_CODE_SET_FILTER);				// 设置查询条件
	}

	////////////////////////////////////////////////////////////////
	// Activity生命周期 -- 响应其他Activity回调
	@Override                                                      
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		////////////////////////////////////////////////////////////////
		// 对返回值进行处理
		if (requestCode == REQUEST_CODE_SELECT_TIME_SPAN && resultCode == RESULT_OK) {          // 选择时间段
				// On RESULT_OK the time-span screen returns time_from and time_to, and both become
				// inclusive bounds.
				Bundle bundle    = data.getExtras();
				String strTimeFrom = bundle.getString("time_from");
				String strTimeTo   = bundle.getString("time_to");
				m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", quoteLiteral(strTimeFrom), quoteLiteral(strTimeTo));
				Retrieve();
		} else if( requestCode == REQUEST_CODE_SET_FILTER && resultCode == RESULT_OK ) {          // 设置过滤条件

			Bundle bundle = data.getExtras();
			int		iCheckRecordId = bundle.getInt("record_id");
			String  strTableName = bundle.getString("table_name");
			String  strColumnName = bundle.getString("column_name");

			// The table condition is always present. The record id is added only when above 0 and
			// the column only when non-empty, so table t_goods, record 12 and an empty column give
			// c_table_name1 = 't_goods' and c_record_id = 12. The column_name extra must not be
			// null, because isEmpty() is called on it.
			this.m_strFilter = String.format("c_table_name1 = '%s'", quoteLiteral(strTableName) );
			if( iCheckRecordId>0 ) {
				String str1 = String.format("c_record_id = %d", iCheckRecordId);
				m_strFilter += " and "+str1;
			}
			if( !strColumnName.isEmpty() ) {
				String str1 = String.format("c_column_name1 = '%s'", quoteLiteral(strColumnName));
				m_strFilter += " and "+str1;
			}

			Retrieve();		// 与时间过滤条件一起重新查询
			
		} else if( requestCode == REQUEST_CODE_SHOW_DETAIL ) {
			// 从详情页面返回，重新查询当前行
			int iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
			if( iRet != 1 ) {
					Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
			// Forces the ListView to redraw with the re-queried row values.
			m_adapterForListView.notifyDataSetChanged();
		}
	}

	// 将字符串中的单引号加倍，以便放入SQL字符串常量中
	private static String quoteLiteral(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * Example: fixed filter F and today's filter T with no other filter give "F and T". The method
	 * returns true only when the query returns 1, and shows the error toast otherwise.
	 */
	boolean Retrieve() {
		// 组合固定条件、时间过滤条件和其他过滤条件
		boolean bRet = false;
		String strFilter = m_strFixFilter;
		
		if( !m_strTimeFilter.isEmpty() ) {
			if( !strFilter.isEmpty() ) strFilter += " and "+m_strTimeFilter;
			else strFilter = m_strTimeFilter;
		}
		if( !m_strFilter.isEmpty() ) {
			if( !strFilter.isEmpty() ) strFilter += " and "+m_strFilter;
			else strFilter = m_strFilter;
		}
		
		// Every call passes all query settings again, so the latest combined filter replaces the
		// previous one before the query runs.
		m_adapterForListView.setProperties("查看修改日志", 			// 第一个参数为标题
									  		"t_edit_log",
									  		 "", 								// 本页面是查询页面，不会有写的表存在
									  		  "c_edit_log_id",
									  		  strFilter,
									  		 "c_time", 
									  		  m_columnPropertyArr,
									  		  0, false, false );
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
		if( iRet!=1 ) {
			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else {
			bRet = true;
		}
		return bRet;
	}
}
