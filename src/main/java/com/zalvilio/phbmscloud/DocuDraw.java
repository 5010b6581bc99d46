/*
 * An Android activity that lists stock-out documents of type 5 (labelled 领用单) for the logged-in
 * shop and department, with a running row count and amount total. It builds a SQL filter from a
 * fixed part, a time part and an optional receiving-department part, and RetrieveDocu reloads the
 * list through MainActivity.m_dbAccess. Buttons and list clicks start child activities for a
 * result. onActivityResult then tells the returns apart by request and result code, and refreshes,
 * removes or requeries rows. m_iCurRow, set on each item click, is the shared link that tells the
 * returning branches which row to act on.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class DocuDraw extends Activity {

	/**
	 * Each request code is distinct, so onActivityResult can tell which child activity is
	 * returning.
	 */
	private static final int REQUEST_CODE_SELECT_TIME_SPAN = 17101;
	private static final int REQUEST_CODE_FILTE_BY_DEPART1 = 17102;
	private static final int REQUEST_CODE_NEW_DOCU_DRAW = 17103;
	private static final int REQUEST_CODE_MODI_DOCU_DRAW = 17104;
	private static final int REQUEST_CODE_DOCU_OPERATE = 13998;
	private static final int REQUEST_CODE_DOCU_DO_UNAPPROVE = 13999;
	
	
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	private EditText m_editInput;
	/**
	 * Position of the row last clicked or long-clicked, reused after a child activity returns to
	 * remove, requery or unapprove that row; positions only stay valid if the list was not
	 * reloaded in between.
	 */
	private int m_iCurRow = 0;
	
	String m_strTimeFilter = "";
	/**
	 * MainActivity's static shop and department ids are read once, when this activity object is
	 * constructed, and baked into the filter string.
	 */
	String m_strFixFilter = String.format("c_docutype_id = 5 and c_shop_id = %d and c_depart_id = %d", 
											MainActivity.m_lShopId, MainActivity.m_lDepartId);  //领用单
	/**
	 * Stays empty until a department is picked through SelectDepart; after that it stays applied,
	 * because nothing in this class resets it.
	 */
	String m_strDepart1Filter = "";
	
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Built with a null context; onCreate assigns m_context before binding the adapter to the data
	 * list.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	
	/**
	 * Both flags come from the launching intent, default to false, and are passed on to the edit
	 * screen.
	 */
	boolean  m_blCanEdit = false;
	boolean  m_blCanApprove = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docu_draw);  //领用
        
        Intent intent = getIntent();
        m_blCanEdit = intent.getBooleanExtra("edit", false);
        m_blCanApprove = intent.getBooleanExtra("approve", false);
		
    	//default time filter
		Calendar ca = Calendar.getInstance();  
		int iYear = ca.get(Calendar.YEAR);
		int iMonth = ca.get(Calendar.MONTH) + 1;  //Calendar months are zero-based
		int iDayOfMonth = ca.get(Calendar.DAY_OF_MONTH);
		// Only a lower bound is set, so the default view shows everything from the start of today
		// onward; the same string is rebuilt by onButtonToday.
		m_strTimeFilter = String.format("c_time >= '%d-%d-%d'", iYear, iMonth, iDayOfMonth);
		
		
		ImageButton imgBtn = (ImageButton) findViewById(R.id.btnGoBack);
		imgBtn.setOnClickListener(onClickListener_OfGoBack);		

		Button btnToday = (Button) findViewById(R.id.btnToday);
		btnToday.setOnClickListener(onClickListener);
		
		Button btnYesterday = (Button) findViewById(R.id.btnYesterday);
		btnYesterday.setOnClickListener(onClickListener);
		
		Button btnOneWeek = (Button) findViewById(R.id.btnOneWeek);
		btnOneWeek.setOnClickListener(onClickListener);
		
		Button btnTimeSpan = (Button) findViewById(R.id.btnTimeSpan);
		btnTimeSpan.setOnClickListener(onClickListener);
		
		Button btnTimeAll = (Button) findViewById(R.id.btnTimeAll);
		btnTimeAll.setOnClickListener(onClickListener);
		
		Button btnOneDepart1 = (Button) findViewById(R.id.btnOneDepart1);
		btnOneDepart1.setOnClickListener(onClickListener);
		
		Button btnNewDocu = (Button) findViewById(R.id.btnNewDocu);
		btnNewDocu.setOnClickListener(onClickListener);
		
		
		m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);  //display column names of list view
		m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);  //display data of list view
       
		//-----------------------------------------------------------------------------
		m_columnPropertyArr.clear();   		
			// Column order and the c_approve and c_in_total_amt_of_tax names matter: later code
			// looks up approval text and sums the amount by these database column names.
			m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_docuout_id",  0, Gravity.CENTER, 4));
			m_columnPropertyArr.add(new ColumnProperty("单号",  "c_docuout_no",  0, Gravity.LEFT, 0));
			m_columnPropertyArr.add(new ColumnProperty("出库部门",  "c_depart_name",  0, Gravity.LEFT, 0));
			m_columnPropertyArr.add(new ColumnProperty("领用部门",  "c_depart1_name",  160, Gravity.LEFT, 0));
			m_columnPropertyArr.add(new ColumnProperty("时间",  "c_time",  80, Gravity.CENTER, 22));
			m_columnPropertyArr.add(new ColumnProperty("审批",  "c_approve",  40, Gravity.CENTER, 19));
			m_columnPropertyArr.add(new ColumnProperty("金额", "c_in_total_amt_of_tax",  70, Gravity.RIGHT, 6));
			
        // The header list shares m_adapterForListView, so column headers and data rows are laid
        // out from the same property list.
        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        adapterOfColumn.setColumnProperty(m_columnPropertyArr,  m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);    		
    	
		
		//-----------------------------------------------------------------------------
		//----- bind m_adapterForListView to the data list view ------
		m_adapterForListView.m_context = this;
		m_listViewOfData.setAdapter(m_adapterForListView);		
		
		// A short click opens the edit screen, and a long click opens either the edit log or the
		// operate menu.
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
		
		// Runs the first query with the fixed filter plus today's time filter.
		RetrieveDocu();
    }
    
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	// A time span needs RESULT_OK. It replaces any previous time filter with an inclusive
    	// range built from the picker's strings.
    	if (requestCode == REQUEST_CODE_SELECT_TIME_SPAN && resultCode == RESULT_OK){
    		Bundle bundle = data.getExtras();
    		String strTimeFrom = bundle.getString("time_from");
    		String strTimeTo = bundle.getString("time_to");
			m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'",  strTimeFrom, strTimeTo);
			RetrieveDocu();
    	} else if (requestCode == REQUEST_CODE_FILTE_BY_DEPART1 && resultCode == RESULT_OK){
    		// Builds the receiving-department filter from the returned depart_id and reloads the
    		// list; the time filter is kept and combined with it.
    		Bundle bundle = data.getExtras();
    		int iDepartId = bundle.getInt("depart_id");
    		m_strDepart1Filter = String.format("c_depart1_id = %d", iDepartId);
    		RetrieveDocu();  //use the filter for retrieve
    	} else if (requestCode == REQUEST_CODE_NEW_DOCU_DRAW && resultCode == 1709){
    		// NewDocuDraw signals a saved document with result code 1709 and its id. Only that
    		// record is queried and added to the adapter, rather than reloading the whole list.
    		Bundle bundle = data.getExtras();
    		int iNewDocuId = bundle.getInt("new_docu_id");
    		int iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewDocuId);
    		if (iRet != 1){
    			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show(); 
    		}else{
    			// The scroll to the last row is posted on a Handler and runs 200 ms later, outside
    			// this callback.
    			new Handler().postDelayed(new Runnable(){
    				public void run() { 
    					 m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1);
    				}
    			}, 200); 
    			
    			ShowRowCountAndAmount();
    		}
    	} else if (requestCode == REQUEST_CODE_MODI_DOCU_DRAW && resultCode == 1728){
    		// Result code 1728 from the edit screen means the row no longer belongs in the list,
    		// so it is removed by position and the totals are recomputed.
    		m_adapterForListView.removeItem(m_iCurRow);
    		m_adapterForListView.notifyDataSetChanged();
    		ShowRowCountAndAmount();
    	} else if (requestCode == REQUEST_CODE_MODI_DOCU_DRAW){
	  		int iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow); 
	  		if (iRet != 1) {
	  			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
	  		}
	     	m_adapterForListView.notifyDataSetChanged();
	     	ShowRowCountAndAmount();
    	}
		else if (requestCode == REQUEST_CODE_DOCU_OPERATE && resultCode == DocuOperate.RESULT_CODE_DOCU_EDIT_LOG){
    		Bundle bundle = data.getExtras();
    		int iRcdId = bundle.getInt("docu_id");
    		Intent intent = new Intent();  
			intent.setClass(this, EditLog.class);					
			intent.putExtra("record_id", iRcdId);
			intent.putExtra("table_name", "领用单");
			startActivity(intent);
    	}else if (requestCode == REQUEST_CODE_DOCU_OPERATE && resultCode == DocuOperate.RESULT_CODE_DOCU_UNAPPROVE){
    		Bundle bundle = data.getExtras();
    		// Users whose group id is above 1 may not unapprove.
    		if (MainActivity.m_lUserGroupId > 1){
    			Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    			return;
    		}
    		// Approval state and owner are reread from vw_docuout for this one id instead of
    		// trusting the possibly stale list row. Example: a row shown approved but already
    		// unapproved elsewhere gets "0" here and stops.
    		int iDocuId = (int)m_adapterForListView.getItemId(m_iCurRow);
    		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
    	  	//----- retrieve docu data into adapter1
    			columnPropertyArr1.add(new ColumnProperty("c_user_id", "c_user_id", 80, Gravity.CENTER, 0));
    			columnPropertyArr1.add(new ColumnProperty("c_approve", "c_approve", 80, Gravity.CENTER, 4));
    			
			String strReadFrom = "vw_docuout";
			String strFilter1 = "c_docuout_id = " + Integer.toString(iDocuId);
			DbAccessAdapter adapter1 = new DbAccessAdapter(this);
			adapter1.setProperties("领用单", strReadFrom, "", "c_docuout_id", strFilter1, "", columnPropertyArr1, 0, false, false);

			int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
			if (iRet1 != 1) {
				Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show(); 
			}else if (adapter1.getCount() > 0){
				String strUserId = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_user_id");
				String strApprove = adapter1.getItemTextByColumnNameInDb(0, "c_approve");
				if (strApprove.equals("0")){
					Toast.makeText(this, "该单据已经被撤销审批!", Toast.LENGTH_SHORT).show();
					return ;
				}
				
				// The formatted user id is parsed as a double and truncated to long before
				// comparing with the logged-in user; only the document's creator may continue.
				long lUserId = (long)MainActivity.StringToDouble(strUserId);
				if (lUserId != MainActivity.m_lUserId){
					Toast.makeText(this, "非开单人不能撤销审批!", Toast.LENGTH_SHORT).show();
					return;
				}
		
				//询问是否撤销审批,转到DialogYesNo
				Intent intent = new Intent();  
				// A yes/no dialog confirms. The actual update happens only when it returns
				// RESULT_OK under REQUEST_CODE_DOCU_DO_UNAPPROVE.
				intent.setClass(this, DialogYesNo.class);
				intent.putExtra("message", "确定要撤销审批?");
				intent.putExtra("int_value", 0);
				startActivityForResult(intent, REQUEST_CODE_DOCU_DO_UNAPPROVE);
			}else{
				Toast.makeText(this, "该单据已经不存在!", Toast.LENGTH_SHORT).show();
			}
    		
    	}else if (requestCode == REQUEST_CODE_DOCU_DO_UNAPPROVE && resultCode == RESULT_OK){
    		// The id is taken again from m_iCurRow, which still points at the long-clicked row.
    		int iDocuId = (int)m_adapterForListView.getItemId(m_iCurRow);
			//reset the approve flag of the document
			String strValues = String.format("c_approve = 0", MainActivity.m_lUserId);
			// sqlUpdate writes c_approve = 0 to the t_docuout row keyed by c_docuout_id. A return
			// of 1 is success, and on failure the message is read from the shared login info.
			int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "领用单", "t_docuout", "c_docuout_id", strValues, iDocuId);
			if (iRet != 1){
				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "撤销完成!", Toast.LENGTH_SHORT).show();
				// After a successful update, only the current row is requeried, so its approval
				// column reads "0" and a later long click goes straight to the edit log.
				int iRet1 = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
				if (iRet1 != 1){
					Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
				 }
				m_adapterForListView.notifyDataSetChanged();
			}
    		
    	}
	}

    
    
	/**
	 * Same lower-bound-only filter as the default set in onCreate.
	 */
	void onButtonToday(){  //领用
		//default time filter
		Calendar ca = Calendar.getInstance();  
		int iYear = ca.get(Calendar.YEAR);
		int iMonth = ca.get(Calendar.MONTH) + 1;  //Calendar months are zero-based
		int iDayOfMonth = ca.get(Calendar.DAY_OF_MONTH);
		m_strTimeFilter = String.format("c_time >= '%d-%d-%d'", iYear, iMonth, iDayOfMonth);
		RetrieveDocu();
	}
	
	void onButtonYesterday() {
		Calendar ca = Calendar.getInstance();  
		// Stepping back one day through Calendar handles month and year rollover before the fields
		// are read.
		ca.add(Calendar.DAY_OF_MONTH, -1);
		int iYear = ca.get(Calendar.YEAR);
		int iMonth = ca.get(Calendar.MONTH) + 1;  //Calendar months are zero-based
		int iDayOfMonth = ca.get(Calendar.DAY_OF_MONTH);
		String strTime1 = String.format("%d-%d-%d", iYear, iMonth, iDayOfMonth);
		// The upper bound includes the whole of yesterday, up to 23:59:59.
		String strTime2 = String.format("%d-%d-%d 23:59:59", iYear, iMonth, iDayOfMonth);
		m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);
		RetrieveDocu();
	}
	
	void onButtonOneWeek() {
		Calendar ca = Calendar.getInstance();  
		int iYear = ca.get(Calendar.YEAR);
		int iMonth = ca.get(Calendar.MONTH) + 1;  //Calendar months are zero-based
		int iDayOfMonth = ca.get(Calendar.DAY_OF_MONTH);
		
		Calendar ca1 = Calendar.getInstance();  
		// The range runs from the start of the day seven days back to the end of today, which
		// covers eight calendar days.
		ca1.add(Calendar.DAY_OF_MONTH, -7);
		int iYear1 = ca1.get(Calendar.YEAR);
		int iMonth1 = ca1.get(Calendar.MONTH) + 1;  //Calendar months are zero-based
		int iDayOfMonth1 = ca1.get(Calendar.DAY_OF_MONTH);
				
		String strTime1 = String.format("%d-%d-%d", iYear1, iMonth1, iDayOfMonth1);
		String strTime2 = String.format("%d-%d-%d 23:59:59", iYear, iMonth, iDayOfMonth);
		m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);

		RetrieveDocu();
	}
	
	void onButtonTimeSpan() {
		Intent intent = new Intent();  
		intent.setClass(this, SelectTimeSpan.class);
		startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);		
	}
	
	void onButtonTimeAll() {
		// An empty time filter makes RetrieveDocu skip the time clause and keep only the fixed and
		// department parts.
		m_strTimeFilter = "";
		RetrieveDocu();
	}
	
	void onButtonOneDepart1() {
		Intent intent = new Intent();  
		intent.setClass(this, SelectDepart.class);
		startActivityForResult(intent, REQUEST_CODE_FILTE_BY_DEPART1);
	}
	
	void onButtonNewDocu() {  //本地新建领用单		
		
		// The guards run in order: edit permission, then a logged-in user (id 0 means none), then
		// a refusal when the shop is both multi-department and the header.
		if (!m_blCanEdit){
			Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (MainActivity.m_lUserId == 0){
			Toast.makeText(this, "未登录!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (MainActivity.m_lIsMultyDepart == 1 && MainActivity.m_lIsHeader == 1){
			Toast.makeText(this, "连锁总部不允许领用!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A positive id means an unfinished local draw document exists and is reopened instead of
		// creating another.
		int iDocuId = MainActivity.m_mainActivity.getLastDocuId(MainActivity.DOCU_TYPE_DRAW);
		if (iDocuId <= 0) {  //no unfinished local docu			
			int iVendorId = getFirstVendorId();  //get vendor of is_vendor = 1
			int iClient = getFirstClientId();    //get client of is_client = 1
			// A new document gets the lowest flagged vendor and client ids, which are 0 if none
			// are found or the lookup fails; an id of 0 or less here aborts.
			iDocuId = MainActivity.m_mainActivity.newLocalDocu(MainActivity.m_dbAccess.m_loginInfo, MainActivity.DOCU_TYPE_DRAW, iVendorId, iClient);
			if (iDocuId <= 0) {
				Toast.makeText(this, "新建领用单失败!", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {  //last time opened, but not closed by end user
			// A reopened document is reassigned to the current user, shop and department before
			// editing.
			MainActivity.m_mainActivity.updateDocuUser(iDocuId, MainActivity.m_dbAccess.m_loginInfo.mUserId);
			MainActivity.m_mainActivity.updateDocuShopAndDepart(iDocuId, MainActivity.m_dbAccess.m_loginInfo.mShopId, MainActivity.m_dbAccess.m_loginInfo.mDepartId);
		}
			
		Intent intent = new Intent();  
		intent.setClass(this, NewDocuDraw.class);
		intent.putExtra("docu_id", iDocuId);
		startActivityForResult(intent, REQUEST_CODE_NEW_DOCU_DRAW);
	}
	
	private  View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {  //安装按钮鼠标按键事件的监听器
		@Override
		public void onClick(View v) {				//处理按钮的鼠标按下事件
				
		       // Leaving returns RESULT_CANCELED with an empty intent.
		       Intent intent = new Intent();
		       setResult(RESULT_CANCELED, intent);
		       finish();
			}
		};
		
	private  View.OnClickListener onClickListener = new View.OnClickListener() {  //安装按钮鼠标按键事件的监听器 ， 领用
				@Override
				public void onClick(View v) {				//处理按钮的鼠标按下事件
						// One listener serves every filter and new-document button and dispatches
						// on the view id; ids not listed are ignored.
						int rcdId = v.getId();
						if (rcdId == R.id.btnToday) {
							onButtonToday();
						} else if (rcdId == R.id.btnYesterday) {
							onButtonYesterday();
						} else if (rcdId == R.id.btnOneWeek) {
							onButtonOneWeek();
						} else if (rcdId == R.id.btnTimeSpan) {
							onButtonTimeSpan();
						} else if (rcdId == R.id.btnTimeAll) {
							onButtonTimeAll();
						} else if (rcdId == R.id.btnOneDepart1) {
							onButtonOneDepart1();
						} else if (rcdId == R.id.btnNewDocu){  //本地新建单据--领用单
							onButtonNewDocu(); 
						}
				}
			};
	
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	    // The adapter's current row and m_iCurRow are set together, so the later result
    	    // handling acts on the clicked row.
    	    m_adapterForListView.setCurRow(position);
			m_iCurRow = position;
			
			int iRcdId = (int)m_adapterForListView.getItemId(position);

			Intent intent = new Intent();  
			intent.setClass(DocuDraw.this, DocuDrawEdit.class);
			intent.putExtra("docuout_id", iRcdId);
			intent.putExtra("edit", m_blCanEdit);
			intent.putExtra("approve", m_blCanApprove);
			startActivityForResult(intent, REQUEST_CODE_MODI_DOCU_DRAW);
		}
	};
	

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    	    m_adapterForListView.setCurRow(position);
			m_iCurRow = position;
			int iId = (int)m_adapterForListView.getItemId(position); //long value

			// Documents whose approval text is "0" go straight to the edit log. Any other value
			// opens DocuOperate, whose result may be an edit-log or unapprove request.
			String strApprove = m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow, "c_approve");
			if (strApprove.equals("0")) {
				Intent intent = new Intent();
				intent.setClass(DocuDraw.this, EditLog.class);					
				intent.putExtra("record_id", iId);
				intent.putExtra("table_name", "领用单");
				startActivity(intent);
			}else{
				Intent intent = new Intent();  
				intent.setClass(DocuDraw.this, DocuOperate.class);
				intent.putExtra("docu_id", iId);
				startActivityForResult(intent, REQUEST_CODE_DOCU_OPERATE);				
			}
			
			// Returning true consumes the long click, so the ordinary item click does not also
			// fire.
			return true; //long click event is handled
		}
	};	
	
	/**
	 * Returns true only when the query reports 1. Otherwise it shows the adapter's error message
	 * and returns false without touching the totals.
	 */
	boolean RetrieveDocu(){  //领用
		// Non-empty parts are joined with " and ", giving for example fixed filter and time filter
		// and c_depart1_id = 3.
		String strFilter = m_strFixFilter;
		if (!m_strTimeFilter.isEmpty()) {
			if (!strFilter.isEmpty()){
				strFilter += " and " + m_strTimeFilter;
			}else{
				strFilter = m_strTimeFilter;
			}
		}
		
		if (!m_strDepart1Filter.isEmpty()){
			if (!strFilter.isEmpty()){
				strFilter += " and " + m_strDepart1Filter;
			}else{
				strFilter = m_strDepart1Filter;
			}
		}
		
		//----- retrieve docuout data into m_adapterForListView --------------------------------------
		String strReadFrom = "vw_docuout_full";
		String strWriteTo = "t_docuout";
		String strKeyColumn = "c_docuout_id";		
		
		// The adapter's source, target table, key column and filter are reset on every call, so
		// later single-row requeries use the current filter.
		m_adapterForListView.setProperties("领用单", strReadFrom, strWriteTo, strKeyColumn, strFilter, "c_time", m_columnPropertyArr, 0, false, false); 		
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
		if (iRet != 1) {
			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show(); 
		}
		else
		{
			ShowRowCountAndAmount();
			
			return true;
		}
		return false;
	}
	
	/**
	 * The amount is the adapter's sum over the column whose database name is
	 * c_in_total_amt_of_tax, shown with two decimals beside the row count.
	 */
	void ShowRowCountAndAmount() {
		String strTotal = String.format("合计 :      %d行        总金额: %.2f", 
										m_adapterForListView.getCount(), 
										m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_in_total_amt_of_tax")));
		TextView tvTotal = (TextView) findViewById(R.id.textSum);    
		tvTotal.setText(strTotal);
	}
	
	/**
	 * Returns the smallest c_vendor_id whose c_is_vendor is 1, or 0 when the query fails or no
	 * such vendor exists.
	 */
	int getFirstVendorId() {
		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
	  		//----- retrieve vendor name data into adapter1
			columnPropertyArr1.add(new ColumnProperty("供应商ID", "c_vendor_id", 80, Gravity.CENTER, 0));
			columnPropertyArr1.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, Gravity.CENTER, 0));    //第二列 显示供应商编号            			
			columnPropertyArr1.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, Gravity.CENTER, 0));    //第三列 显示供应商名称            			

		String strFilter1 = "c_vendor_id = (select min(c_vendor_id) from t_vendor where c_is_vendor = 1)";
		DbAccessAdapter adapter1 = new DbAccessAdapter(this);
		adapter1.setProperties("供货商名称子表", "t_vendor", "", "c_vendor_id", strFilter1, "", columnPropertyArr1, 0, false, false);
		int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
		if (iRet1 != 1) {
			Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
			return 0;
		}
		if (adapter1.getCount() > 0){
			// Column 0 holds the id as text, which is parsed as a double and rounded, so "12.0"
			// becomes 12.
			return (int)Math.round(Double.parseDouble(adapter1.getItemText(0, 0)));
		}
		return 0;
 	}
	
	/**
	 * Works like getFirstVendorId, returning the smallest c_client_id with c_is_client = 1, or 0.
	 */
	int getFirstClientId() {
		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
	  		//----- retrieve client data into adapter1
			columnPropertyArr1.add(new ColumnProperty("客户ID", "c_client_id", 80, Gravity.CENTER, 0));
			columnPropertyArr1.add(new ColumnProperty("客户编号", "c_client_no", 80, Gravity.CENTER, 0));    //第二列 显示客户编号            			
			columnPropertyArr1.add(new ColumnProperty("客户名称", "c_client_name", 80, Gravity.CENTER, 0));    //第三列 显示客户名称            			

		// The subselect picks the minimum id, so the outer filter matches at most that one client
		// row.
		String strFilter1 = "c_client_id = (select min(c_client_id) from t_client where c_is_client = 1)";
		DbAccessAdapter adapter1 = new DbAccessAdapter(this);
		adapter1.setProperties("客户名称子表", "t_client", "", "c_client_id", strFilter1, "", columnPropertyArr1, 0, false, false);
		int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
		if (iRet1 != 1) {
			Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
			return 0;
		}
		if (adapter1.getCount() > 0){
			return (int)Math.round(Double.parseDouble(adapter1.getItemText(0, 0)));
		}
		return 0;		
	}

}
