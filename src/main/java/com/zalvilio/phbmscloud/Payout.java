/*
 * Shows a list of expense records read from the vw_payout view, and lets the user narrow it by
 * time and by expense category, add records and open them for editing. The time buttons and the
 * category picker each rebuild one SQL fragment held in a field. RetrieveDocu joins both fragments
 * into the adapter's filter, reruns the query and refreshes the row count and total. Adding chains
 * two child screens, a category picker and then an amount form, and the result is inserted into
 * t_payout and fetched back into the list. Clicking a row stores its position in m_iCurRow, and
 * the edit screen's result later either deletes that row or re-reads it.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import java.util.Locale;

//显示支出记录的Activity类
public class Payout extends Activity {
	/**
	 * Each request code is distinct so onActivityResult can tell which child screen returned; the
	 * two category-picker codes open the same screen and differ only in what is done with the
	 * chosen ID.
	 */
	private static final int REQUEST_CODE_SELECT_TIME_SPAN 		  = 50001;
	private static final int REQUEST_CODE_FILTE_BY_REASON 		  = 50002;
	private static final int REQUEST_CODE_SELECT_REASON_FOR_ADD   = 50003;
	private static final int REQUEST_CODE_NEW_PAYOUT 		  	  = 50004;
	private static final int REQUEST_CODE_MODI_PAYOUT 		  	  = 50005;
	
	private ListView m_listViewOfColumn;//根据label调整column位置，使其与下面的列表框对齐
	private ListView m_listViewOfData;  //显示支出记录的列表框
	/**
	 * Position of the row last clicked; the edit-result branches use it to delete or re-read that
	 * row, so it must still point to the same row when the edit screen returns.
	 */
	private int   m_iCurRow       = 0;
	/**
	 * SQL condition on c_time; an empty string means no time limit. onCreate starts it at records
	 * from today's date on.
	 */
	String m_strTimeFilter        = "";
	/**
	 * SQL condition on the expense category, set from the filter picker; empty means all
	 * categories, and nothing in this class sets it back to empty.
	 */
	String m_strReasonFilter      = "";
	
	private ArrayList<ColumnProperty> m_columnPropertyArr    = new ArrayList<ColumnProperty>();    // 定义列的LABEL属性 
	/**
	 * Created without a context; onCreate assigns m_context before the list view is given this
	 * adapter. It holds the loaded rows that the count, total, delete and re-read steps use.
	 */
	private DbAccessAdapter m_adapterForListView             = new DbAccessAdapter(null);//用以为列表框提供数据
	
	
	/**
	 * Permission flags passed in by the caller; the edit flag gates creating new records, and both
	 * are forwarded to the edit screen.
	 */
	boolean m_blCanEdit           = false;
	boolean m_blCanApprove        = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payout);
		//获取传进来的参数
		Intent intent = getIntent();
		m_blCanEdit          = intent.getBooleanExtra("edit", false);
		m_blCanApprove       = intent.getBooleanExtra("approve", false);
		//调用API得到当前时间
		Calendar ca = Calendar.getInstance();
		//设置筛选条件
		m_strTimeFilter = String.format("c_time >= '%d-%d-%d'", ca.get(Calendar.YEAR),ca.get(Calendar.MONTH)+1,ca.get(Calendar.DAY_OF_MONTH));
		
		//注册 GoBack 按钮单击事件
		((ImageButton)findViewById(R.id.btnGoBack)).setOnClickListener(onClickListener_OfGoBack);
		//注册按钮单击事件
		((Button)findViewById(R.id.btnToday)).setOnClickListener(onClickListener);
		((Button)findViewById(R.id.btnYesterday)).setOnClickListener(onClickListener);
		((Button)findViewById(R.id.btnOneWeek)).setOnClickListener(onClickListener);
		((Button)findViewById(R.id.btnTimeSpan)).setOnClickListener(onClickListener);
		((Button)findViewById(R.id.btnTimeAll)).setOnClickListener(onClickListener);
		((Button)findViewById(R.id.btnFilter)).setOnClickListener(onClickListener);
	    ((Button)findViewById(R.id.btnNewPayout)).setOnClickListener(onClickListener);
		
		//配置与布局有关的列表框

		m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);
		
		// 定义各列LABEL的属性
		m_columnPropertyArr.clear();
		// ShowRowCountAndAmount finds the money column by its database name c_money, so that name
		// must match the column the query returns.
		m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_payout_id", 0, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,4));
		m_columnPropertyArr.add(new ColumnProperty("费用类别", "c_payout_reson_name", 160, Gravity.LEFT,0));
		m_columnPropertyArr.add(new ColumnProperty("时间", "c_time",              80, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,22));
		m_columnPropertyArr.add(new ColumnProperty("审批", "c_approve",           40, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,19));
		m_columnPropertyArr.add(new ColumnProperty("金额", "c_money",             80, Gravity.RIGHT, 6));
		
		// 设置列的LABEL，并传递dbAdapter给它供其查询label中下拉列表内容的下拉列表
		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		adapterOfColumn.setColumnProperty(m_columnPropertyArr,m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);
		
		m_adapterForListView.m_context = this;
		// 设置数据列表框
		m_listViewOfData.setAdapter(m_adapterForListView);
		//列表框注册事件监听器
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		//为列表项注册长按事件监听器
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
		
		// The first load uses only today's time filter, since the category filter is still empty.
		RetrieveDocu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//选择时间跨度的返回
		if(requestCode == REQUEST_CODE_SELECT_TIME_SPAN	&& resultCode == RESULT_OK){
			// The bounds arrive as strings from the time-span screen; a missing bound stays null
			// and is formatted into the condition as the text null.
			Bundle b = data.getExtras();	
			String TimeFrom = b.getString("time_from");
			String Timeto = b.getString("time_to");
			//时间中的单引号需转义，否则会破坏SQL语句
			if(TimeFrom != null)
				TimeFrom = TimeFrom.replace("'", "''");
			if(Timeto != null)
				Timeto = Timeto.replace("'", "''");
			// Replaces any earlier time condition, including one set by the quick buttons, with a
			// range that includes both ends.
			m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", TimeFrom,Timeto);
			RetrieveDocu();
		}
		//按类别查看的返回筛选ID
		else if(requestCode == REQUEST_CODE_FILTE_BY_REASON && resultCode == RESULT_OK){
			int iRcdId = data.getExtras().getInt("rcd_id");
			// Only one category condition is kept, so a new choice replaces the old one;
			// RetrieveDocu joins it with the current time condition.
			m_strReasonFilter = String.format("c_payout_reson_id = %d",iRcdId);
			RetrieveDocu();
		}
		//新建支出记录，选择支出类别返回
		else if(requestCode == REQUEST_CODE_SELECT_REASON_FOR_ADD && resultCode == RESULT_OK){  
			// The chosen category is not stored here; it goes to the amount form, which must
			// return it as reason_id for the insert.
			int iRcdId = data.getExtras().getInt("rcd_id");
			Intent intent = new Intent();
			intent.setClass(this, NewPayout.class);
			intent.putExtra("reason_id", iRcdId);
			startActivityForResult(intent, REQUEST_CODE_NEW_PAYOUT);
		}
		//新建支出记录，填写金额后返回
		else if(requestCode == REQUEST_CODE_NEW_PAYOUT & resultCode == RESULT_OK){	
			Bundle b = data.getExtras();
			int		  iReasonId = b.getInt("reason_id");
			double    dbMoney   = b.getDouble("money");
			String    strMemo   = b.getString("memo");
			//备注中的单引号需转义，否则会破坏SQL语句
			if(strMemo != null)
				strMemo = strMemo.replace("'", "''");
			//保存支出记录到DB，返回服务器分配的记录ID
			String strColumns = "c_payout_reson_id,c_shop_id,c_depart_id,c_user_id,c_money,c_memo";
			// Locale.US keeps the decimal separator a dot whatever the device language, so 12.5
			// becomes 12.50000000 in the SQL. Shop, department and user IDs come from the session
			// fields in MainActivity.
			String strValues  = String.format(Locale.US, " values (%d,%d,%d,%d,%.8f,'%s')",iReasonId,MainActivity.m_lShopId,MainActivity.m_lDepartId,MainActivity.m_lUserId,dbMoney,strMemo);
			// Returns the new c_payout_id; zero or less means the insert failed, and the reason is
			// left in the login info's mErrMsg.
			int iNewRcdId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "费用支出", "t_payout", "c_payout_id", strColumns, strValues, "");
			if(iNewRcdId <= 0){		
				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg,Toast.LENGTH_SHORT).show();
				return;
			}
			//从DB查询新的支出记录
			int iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewRcdId);
			// The new record is fetched into the adapter by its ID instead of rerunning the whole
			// filtered query; any return other than 1 is a failure.
			if(iRet != 1){
				Toast.makeText(this, m_adapterForListView.m_strErrMsg,Toast.LENGTH_SHORT).show();
				return;
			}
			//显示新加的支出记录！最后一项可见
			final Handler handler = new Handler();
			// The scroll waits 200 ms so the list has taken in the new row before it moves the
			// selection to the last position.
			handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	    			//确保插入后更新列表框(m_listViewOfData)里的内容，并让最后一项可见
	    		    m_listViewOfData.setSelection(m_listViewOfData.getCount()-1);  
	            }
	        }, 200);
		    // Runs right away, not inside the delayed task, because the adapter already holds the
		    // new row.
		    ShowRowCountAndAmount();
		}
		//修改界面要求删除记录后返回
		else if(requestCode == REQUEST_CODE_MODI_PAYOUT & resultCode == 50009){	
			// The record ID is read from the adapter at the last clicked position, before the row
			// is removed.
			int iRcdId = (int) m_adapterForListView.getItemId(m_iCurRow);
			//从数据库删除记录
			int iRet = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "费用支出", "t_payout", "c_payout_id", iRcdId);
			// The list row is removed only when the database delete returns exactly 1, so after a
			// failure the list still shows the record.
			if(iRet != 1){
				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg,Toast.LENGTH_SHORT).show();
				return;
			}
			//从列表框删除
			m_adapterForListView.removeItem(m_iCurRow);
			m_adapterForListView.notifyDataSetChanged();
			Toast.makeText(this, "删除成功!",Toast.LENGTH_SHORT).show();
			ShowRowCountAndAmount();
		}
		else if(requestCode == REQUEST_CODE_MODI_PAYOUT){	
			//从数据库查询新纪录，并更新列表框	
			int iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView,m_iCurRow);
			// Any other return from the edit screen, including a cancel, re-reads the row at
			// m_iCurRow so changed values show; on failure a message appears, but the refresh and
			// total still run.
			if(iRet != 1){
				Toast.makeText(this, m_adapterForListView.m_strErrMsg,Toast.LENGTH_SHORT).show();
			}
		    m_adapterForListView.notifyDataSetChanged();
		    ShowRowCountAndAmount();
		}
	}
	
	// 实现按钮单击事件监听器
	private android.view.View.OnClickListener onClickListener_OfGoBack = new android.view.View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Hands RESULT_CANCELED and an empty intent back to the caller.
			Payout.this.setResult(RESULT_CANCELED, intent);
			Payout.this.finish();
		}
	};
	
	//实现按钮单击事件监听器
	private android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// One listener serves all seven buttons and dispatches on the view ID.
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
			} else if (id == R.id.btnFilter) {
				onButtonFilter();
			} else if (id == R.id.btnNewPayout) {
				onButtonNewDocu();
			}
		}
	};
	
	/**
	 * Same condition onCreate sets: records on or after today's date. Calendar months start at
	 * zero, hence the plus one.
	 */
	void onButtonToday(){
		//调用API得到当前时间
		Calendar ca = Calendar.getInstance();
		//设置筛选条件
		m_strTimeFilter = String.format("c_time >= '%d-%d-%d'", ca.get(Calendar.YEAR),ca.get(Calendar.MONTH)+1,ca.get(Calendar.DAY_OF_MONTH));
		RetrieveDocu();
	}
	
	void onButtonYesterday(){
		//调用API得到当前时间
		Calendar caTomorrow = Calendar.getInstance();
		// Steps back one day; Calendar carries the change across months and years, so the first of
		// a month gives the last day of the month before.
		caTomorrow.add(Calendar.DAY_OF_MONTH, -1);
		String strTimeFrom=String.format("%d-%d-%d", caTomorrow.get(Calendar.YEAR),caTomorrow.get(Calendar.MONTH)+1,caTomorrow.get(Calendar.DAY_OF_MONTH));
		// The upper bound adds 23:59:59 so records from the whole of that day fall inside the
		// range.
		String strTimeTo=String.format("%d-%d-%d 23:59:59", caTomorrow.get(Calendar.YEAR),caTomorrow.get(Calendar.MONTH)+1,caTomorrow.get(Calendar.DAY_OF_MONTH));
		//设置筛选条件
		m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'",strTimeFrom, strTimeTo);
		RetrieveDocu();
	}
	
	void onButtonOneWeek(){
		//调用API得到当前时间
		Calendar caEnd = Calendar.getInstance();
		caEnd.get(Calendar.MONTH);
		//调用API得到当前时间
		Calendar ca = Calendar.getInstance();
		// The start is seven days back and the end is today at 23:59:59, so the range covers eight
		// calendar days counting today.
		ca.add(Calendar.DAY_OF_MONTH, -7);
		String strTimeFrom=String.format("%d-%d-%d", ca.get(Calendar.YEAR),ca.get(Calendar.MONTH)+1,ca.get(Calendar.DAY_OF_MONTH));
		String strTimeTo=String.format("%d-%d-%d 23:59:59", caEnd.get(Calendar.YEAR),caEnd.get(Calendar.MONTH)+1,caEnd.get(Calendar.DAY_OF_MONTH));
		m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'",strTimeFrom, strTimeTo);
		RetrieveDocu();
	}
	
	void onButtonTimeSpan(){
		Intent intent = new Intent();
		intent.setClass(this, SelectTimeSpan.class);    
		startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);
	}
	
	void onButtonTimeAll(){
		// Clears only the time condition; an active category condition still applies.
		m_strTimeFilter = "";
		RetrieveDocu();
	}
	
	void onButtonFilter(){
		Intent intent = new Intent();
		// The extras match those in onButtonNewDocu; only the request code decides what the
		// returned rcd_id is used for.
		intent.setClass(this, DialogItemSelect.class);
		intent.putExtra("title","选择费用类别");
		intent.putExtra("query_name","费用类别子表");
		intent.putExtra("query_name_for_new", "费用类别");
		intent.putExtra("table_name",  "t_payout_reson");
		intent.putExtra("index_column","c_payout_reson_id");
		intent.putExtra("column_name", "费用类别");
		intent.putExtra("column_name_in_db", "c_payout_reson_name");
		intent.putExtra("filter", "");
		intent.putExtra("order_by", "c_payout_reson_name");
		intent.putExtra("is_procedure", false);
		startActivityForResult(intent, REQUEST_CODE_FILTE_BY_REASON);    
	}
	
	void onButtonNewDocu(){
		//不允许编辑时不能新建
		if(!m_blCanEdit){
			Toast.makeText(this, "没有权限!",Toast.LENGTH_SHORT).show();
			return;
		}	
		if(MainActivity.m_lUserId == 0){
			Toast.makeText(this, "未登录!",Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, DialogItemSelect.class);
		intent.putExtra("title","选择费用类别");
		intent.putExtra("query_name","费用类别子表");
		intent.putExtra("query_name_for_new", "费用类别");
		intent.putExtra("table_name",  "t_payout_reson");
		intent.putExtra("index_column","c_payout_reson_id");
		intent.putExtra("column_name", "费用类别");
		intent.putExtra("column_name_in_db", "c_payout_reson_name");
		intent.putExtra("filter", "");
		intent.putExtra("order_by", "c_payout_reson_name");
		intent.putExtra("is_procedure", false);
		startActivityForResult(intent, REQUEST_CODE_SELECT_REASON_FOR_ADD);    
	}

	/**
	 * Joins the non-empty conditions with and. With both set, the filter is the time condition,
	 * then and, then for example c_payout_reson_id = 7; with both empty there is no filter. Rows
	 * come from vw_payout ordered by c_time. Returns false and shows the adapter's error when the
	 * query does not return 1.
	 */
	boolean RetrieveDocu(){
		String strFilter = "";
		if(!m_strTimeFilter.isEmpty()){
			if(!strFilter.isEmpty())
				strFilter += " and " + m_strTimeFilter;
			else
				strFilter = m_strTimeFilter;
		}
		if(!m_strReasonFilter.isEmpty()){
			if(!strFilter.isEmpty())
				strFilter += " and " + m_strReasonFilter;
			else
				strFilter = m_strReasonFilter;
		}
		// Properties must be set before queryDataForAdapter, since the query takes the view, key,
		// filter and order from them.
		m_adapterForListView.setProperties("费用支出","vw_payout", "t_payout","c_payout_id", strFilter, "c_time", m_columnPropertyArr, 0, false, false);
		//查询数据库
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
		if(iRet != 1){
			Toast.makeText(this, m_adapterForListView.m_strErrMsg,Toast.LENGTH_SHORT).show();
			return false;
		}
		ShowRowCountAndAmount();
		return true;
	}
	
	/**
	 * Shows the adapter's row count and the sum of the column whose database name is c_money,
	 * rounded to two decimals.
	 */
	void ShowRowCountAndAmount(){
		//获取列表数内容的行数和总金额，显示到textSum
		String strTotal = String.format("合计 :      %d行        总金额: %.2f",m_adapterForListView.getCount(),m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_money")));
		((TextView) findViewById(R.id.textSum)).setText(strTotal);
	}
	
	//列表项单击事件监听器
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, //发生单击动作的AdapterView
				View view,                             //AdapterView中被单击的View       
				int position,                          //从0开始的整数，表示列表项的位置                          
				long id)                               //被点击列表项id
		{
			// Sets both the adapter's current row and m_iCurRow; the latter lets the edit result
			// find this row again.
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;
			//获取ID
			int iRcdId = (int) m_adapterForListView.getItemId(position);
			//根据ID从数据库查询支出单据信息
			final int iPayoutId = iRcdId;
			// A separate adapter reads the record straight from t_payout by ID, so the edit screen
			// gets database values rather than the list's copy.
			ArrayList<ColumnProperty> columnPropertyArr    = new ArrayList<ColumnProperty>();
			columnPropertyArr.add(new ColumnProperty("c_payout_id", "c_payout_id",80, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,4));
			columnPropertyArr.add(new ColumnProperty("c_money",     "c_money",80, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,8));
			columnPropertyArr.add(new ColumnProperty("c_approve",   "c_approve",80, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,4));
			columnPropertyArr.add(new ColumnProperty("c_memo",      "c_memo",80, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,0));
			String strFilter = "";
			strFilter = String.format("c_payout_id = %d",iPayoutId);
			DbAccessAdapter adapter = new DbAccessAdapter(Payout.this);
			adapter.setProperties("费用支出","t_payout", "", "c_payout_id", strFilter, "", columnPropertyArr, 0, false, false);
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
			if(iRet != 1){
				Toast.makeText(Payout.this, adapter.m_strErrMsg,Toast.LENGTH_SHORT).show();
				return;
			}
			// An empty result means no record has this ID, so the user is told and the edit screen
			// is not opened.
			if(adapter.getCount() <= 0){
				Toast.makeText(Payout.this, "该付款记录不存在!", Toast.LENGTH_SHORT).show(); 
				return;
			}
			String strMoney = adapter.getFormatedItemTextByColumnNameInDb(0, "c_money");
			String strApprove = adapter.getFormatedItemTextByColumnNameInDb(0, "c_approve");
			String strMemo = adapter.getFormatedItemTextByColumnNameInDb(0, "c_memo");
			boolean blApprove = false;
			// Any approval text other than 0 counts as approved.
			if(!strApprove.equals("0"))
				blApprove = true;
			Intent intent = new Intent();
			intent.setClass(Payout.this, PayoutEdit.class);
			intent.putExtra("record_id", iPayoutId);
			// The amount goes over as a double parsed from the formatted text, and both permission
			// flags are forwarded unchanged.
			intent.putExtra("money", MainActivity.StringToDouble(strMoney));
			intent.putExtra("approved", blApprove);
			intent.putExtra("memo", strMemo);
			intent.putExtra("edit", m_blCanEdit);
			intent.putExtra("approve",m_blCanApprove);
			startActivityForResult(intent, REQUEST_CODE_MODI_PAYOUT);
		}
	};
	
	//列表项长按事件监听器
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> arg0, 
				                       View    arg1, 
				                       int     position, 
				                       long    id)
		{
			// Opens the change log of this record without waiting for a result; returning true
			// consumes the long press, so the normal click does not also open the edit screen.
			m_adapterForListView.setCurRow(position);
			int iId = (int) m_adapterForListView.getItemId(position);
			Intent intent = new Intent();
			intent.setClass(Payout.this, EditLog.class);
			intent.putExtra("record_id", iId);
			intent.putExtra("table_name", "费用支出");
			startActivity(intent);
			return true;
		}
	};

}
