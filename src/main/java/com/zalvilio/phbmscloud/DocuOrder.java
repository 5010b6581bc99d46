/*
 * Shows a filterable list of order documents read from the vw_docuorder_full view, with a separate
 * header list and a footer giving the row count and total amount. The activity keeps three filter
 * fragments: fixed, time and client. Buttons and picker screens rewrite the time or client
 * fragment, and RetrieveDocu joins all three and re-queries the shared list adapter. Taps and
 * long-presses record the touched row in m_iCurRow and open sub-activities. When they return,
 * onActivityResult uses that same index to re-read, remove or append rows, so the index must still
 * match the row that was touched.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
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

public class DocuOrder  extends Activity {

	/**
	 * Each request code is distinct, so onActivityResult can tell which sub-activity has returned
	 * and route its result to the right branch.
	 */
	private static final int REQUEST_CODE_SELECT_TIME_SPAN = 13301;		
	private static final int REQUEST_CODE_FILTE_BY_CLIENT = 13302;		
	private static final int REQUEST_CODE_NEW_DOCU = 13303;	
	private static final int REQUEST_CODE_MODI_DOCUORDER = 13304;		

	private static final int REQUEST_CODE_DOCU_OPERATE = 13998;	
	private static final int REQUEST_CODE_DOCU_DO_UNAPPROVE = 13999;	

	/**
	 * The header rows and the data rows are separate list views; the column adapter shares the
	 * data adapter so both show the same columns.
	 */
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	/**
	 * Index of the row last tapped or long-pressed; later result handling re-reads or removes the
	 * row at this index.
	 */
	private int m_iCurRow = 0;

	/**
	 * The filters are SQL WHERE fragments; an empty fragment is skipped when RetrieveDocu joins
	 * them, and the fixed fragment is always included.
	 */
	String m_strTimeFilter = "";
	String m_strFixFilter = "c_docutype_id = 29";
	/**
	 * Once a client is picked this fragment stays set, so later time changes are still limited to
	 * that client.
	 */
	String m_strClientFilter = "";
		
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty> ();
    
    /**
     * Created without a context; onCreate assigns m_context before the adapter is attached to the
     * list.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	/**
	 * Both permission flags come from the launching intent and are passed on to the edit screen.
	 */
	boolean m_blCanEdit = false;
	boolean m_blCanApprove = false;
    
    private OnItemClickListener onItemClickListener = new OnItemClickListener()
    {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The current row is stored before the edit screen opens, so the
			// REQUEST_CODE_MODI_DOCUORDER result can refresh or remove the right row.
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;
			int iRcdId = (int)m_adapterForListView.getItemId(position);	
			
			Intent intent = new Intent();
			intent.setClass(DocuOrder.this, DocuOrderEdit.class);
			intent.putExtra("docuorder_id", iRcdId);
			intent.putExtra("edit", m_blCanEdit);
			intent.putExtra("approve", m_blCanApprove);
			
			startActivityForResult(intent, REQUEST_CODE_MODI_DOCUORDER);		     	
		}
	    
    };
    
    private OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener()
    {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long id) {
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;
			int iId = (int)m_adapterForListView.getItemId(position);	
			
			// An approve flag of "0" opens the edit log directly; any other value opens the
			// operate screen, whose result is handled under REQUEST_CODE_DOCU_OPERATE.
			String strApproveFlag = m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow, "c_approve");
			if(strApproveFlag.equals("0")){
				Intent intent = new Intent();
				intent.setClass(DocuOrder.this, EditLog.class);		
				intent.putExtra("record_id", iId);
				intent.putExtra("table_name", "销售订单");
				startActivity(intent);	
			}
			else{
				Intent intent = new Intent();
				intent.setClass(DocuOrder.this, DocuOperate.class);
				intent.putExtra("docu_id", iId);
				
				startActivityForResult(intent, REQUEST_CODE_DOCU_OPERATE);	
			}
			// Returning true consumes the long-press, so the normal item click does not also fire
			// for the same touch.
			return true;
		}
	    
    };

    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();		  
		    // Reports cancellation with an empty intent, so the caller gets no data back from this
		    // screen.
		    setResult(Activity.RESULT_CANCELED,intent);	
		    DocuOrder.this.finish();	
		}
    	
    };
       
    /**
     * One listener serves every filter and new-document button and dispatches on the view id; an
     * id not listed here does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			 int nId = v.getId();
			 if(nId == R.id.btnToday){
				 onButtonToday();
			 }
			 else if(nId == R.id.btnYesterday){
				 onButtonYesterday();
			 }
			 else if(nId == R.id.btnOneWeek){
				 onButtonOneWeek();
			 }
			 else if(nId == R.id.btnTimeSpan){
				 onButtonTimeSpan();
			 }
			 else if(nId == R.id.btnTimeAll){
				 onButtonTimeAll();
			 }
			 else if(nId == R.id.btnOneClient){
				 onButtonOneClient();
			 }
			 else if(nId == R.id.btnNewDocu){
				 onButtonNewDocu();
			 }
		}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docu_order);	
        
        Intent intent = getIntent();
        m_blCanEdit = intent.getBooleanExtra("edit", false);
        m_blCanApprove = intent.getBooleanExtra("approve", false);
        
        // The default filter starts at midnight today. Calendar.MONTH is zero-based, hence +1: a
        // MONTH value of 2 is written as 3. The parts are not zero-padded.
        Calendar cur = Calendar.getInstance();
        m_strTimeFilter = String.format("c_time >= '%d-%d-%d'", 
        		cur.get(Calendar.YEAR), cur.get(Calendar.MONTH)+1, cur.get(Calendar.DATE));
                
        ImageButton btnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(onClickListener_OfGoBack);
        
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
        
        Button btnOneClient = (Button)findViewById(R.id.btnOneClient);
        btnOneClient.setOnClickListener(onClickListener);
        
        Button btnNewDocu = (Button)findViewById(R.id.btnNewDocu);
        btnNewDocu.setOnClickListener(onClickListener);
        
        m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);  
        m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);     
        
        // The order of this list sets the column order of both the header and the data rows.
        m_columnPropertyArr.clear();
        m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_docuorder_id", 0, Gravity.CENTER, 4));
        m_columnPropertyArr.add(new ColumnProperty("单号", "c_docuorder_no", 0, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("客户", "c_client_name",  90, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("制单", "c_user_name", 50, Gravity.CENTER, 0));
        m_columnPropertyArr.add(new ColumnProperty("下单时间", "c_time", 80, Gravity.CENTER, 22));
        m_columnPropertyArr.add(new ColumnProperty("交货日期", "c_time", 0, Gravity.CENTER, 22));
        m_columnPropertyArr.add(new ColumnProperty("审批", "c_approve", 35, Gravity.CENTER, 19));
        m_columnPropertyArr.add(new ColumnProperty("金额", "c_total_order_amount", 70, Gravity.RIGHT, 5));
        m_columnPropertyArr.add(new ColumnProperty("完成", "c_all_finish", 35, Gravity.CENTER, 19));
        
        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);
        
        m_adapterForListView.m_context = this;
        m_listViewOfData.setAdapter(m_adapterForListView);   
        m_listViewOfData.setOnItemClickListener(onItemClickListener);   	
        m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);          

        // Runs last so that the views, adapters and listeners are all in place before the first
        // query fills the list.
        RetrieveDocu();	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  	
    	super.onActivityResult(requestCode, resultCode, data);

    	if(requestCode == REQUEST_CODE_SELECT_TIME_SPAN && resultCode == RESULT_OK) {  
    		Bundle extras = data.getExtras();
    	    String strTimeFrom = extras.getString("time_from");	
    	    String strTimeTo = extras.getString("time_to");	
    		// The picker's strings go straight into the filter, so their format must match how
    		// c_time compares in the database.
    		m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTimeFrom, strTimeTo);
    	    
    	    RetrieveDocu();
    	}
       	
    	else if(requestCode == REQUEST_CODE_FILTE_BY_CLIENT && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            int iClientId = extras.getInt("client_id");	
        	// A client pick replaces any earlier client filter; it does not add to it.
        	m_strClientFilter = String.format("c_client_id = %d", iClientId);
        	
            RetrieveDocu();	
        }
    	
    	else if (requestCode == REQUEST_CODE_NEW_DOCU && resultCode == 510) {	               
            Bundle extras = data.getExtras();
            int iNewDocuId = extras.getInt("new_docu_id");
            
            // A return value other than 1 means failure, and the adapter's error message is shown.
            int iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewDocuId);
            if(iRet != 1){
    			Toast.makeText(DocuOrder.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
    		}
    		else{
    			// Scrolling to the last row is posted with a 200 ms delay rather than done at
    			// once, so it runs after this callback returns and the list has the new row.
    			Handler handler=new Handler();
    			handler.postDelayed(
    					new Runnable(){ 
    					      public void run() { 
    					    	  m_listViewOfData.setSelection(m_listViewOfData.getCount()-1);
    				         } 
    			}, 200);
    			
    			ShowRowCountAndAmount();
    		}
        }
    	
    	else if (requestCode == REQUEST_CODE_MODI_DOCUORDER && resultCode == 531) {	
    		m_adapterForListView.removeItem(m_iCurRow);
    		m_adapterForListView.notifyDataSetChanged();

    		ShowRowCountAndAmount();
		}			
    	
    	else if (requestCode == REQUEST_CODE_MODI_DOCUORDER) {	    
            // Re-reads only the row at m_iCurRow from the database, so edits made on the edit
            // screen show without reloading the whole list.
            int iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
            if(iRet != 1){
    			Toast.makeText(DocuOrder.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
    		}
    		m_adapterForListView.notifyDataSetChanged();	
    		ShowRowCountAndAmount();
        }
    	
    	else if (requestCode == REQUEST_CODE_DOCU_OPERATE) {	 
    		if(resultCode == DocuOperate.RESULT_CODE_DOCU_EDIT_LOG) {
	            Bundle extras = data.getExtras();
	            int iRcdId = extras.getInt("docu_id");	
	     					
				Intent intent = new Intent();
				intent.setClass(DocuOrder.this, EditLog.class);		
				intent.putExtra("record_id", iRcdId);
				intent.putExtra("table_name", "销售订单");
				startActivity(intent);			
    		}
    		else if(resultCode == DocuOperate.RESULT_CODE_DOCU_UNAPPROVE) {
	            data.getExtras();	
	            // Only user groups 1 or lower may withdraw approval; every other group gets a
	            // toast and the method returns.
	            if(MainActivity.m_lUserGroupId > 1){	
	            	Toast.makeText(DocuOrder.this, "没有权限!", Toast.LENGTH_SHORT).show();
	            	return;
	            }
	            
	            // The state is read fresh from the database instead of trusting the cached row,
	            // because the document may have changed or been deleted since it was listed.
	            int iDocuId = (int) (m_adapterForListView.getItemId(m_iCurRow));
	            
	            ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty> ();
	            columnPropertyArr.add(new ColumnProperty("c_user_id", "c_user_id", 80, Gravity.CENTER, 0));
	            columnPropertyArr.add(new ColumnProperty("c_approve", "c_approve", 80, Gravity.CENTER, 4));
	            String strFrom = "vw_docuorder";
	            String strFilter = "c_docuorder_id = " + Integer.toString(iDocuId);
	            DbAccessAdapter adapter = new DbAccessAdapter(DocuOrder.this);
	            adapter.setProperties("销售订单",strFrom, "", "c_docuorder_id", strFilter, "", 
	            		columnPropertyArr, 0, false, false);			
	    		
	    		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
	    		if(iRet != 1){
	    		   	Toast.makeText(DocuOrder.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
	    		} 
	    		
	    		else if(adapter.getCount() > 0){
	    			String strUserId = adapter.getFormatedItemTextByColumnNameInDb(0, "c_user_id");
	    			String strApprove = adapter.getItemTextByColumnNameInDb(0, "c_approve");
	    			// A document whose approve flag is already "0" is rejected before any dialog
	    			// appears.
	    			if(strApprove.equals("0")){
	    				Toast.makeText(DocuOrder.this, "该单据已经被撤销审批!", Toast.LENGTH_SHORT).show();
	    				return;
	    			}
	    			
	    			// The user id text is converted through a double and then cast to long, so a
	    			// value such as "7.0" becomes 7.
	    			long lUserId = (long) MainActivity.StringToDouble(strUserId);
	    			
	    			// Only the user who created the document gets the confirmation dialog;
	    			// everyone else gets a refusal toast.
	    			if(lUserId == MainActivity.m_lUserId){
	    				Intent intent = new Intent();
	    				intent.setClass(DocuOrder.this, DialogYesNo.class);
	    				intent.putExtra("message", "确定要撤销审批?");
	    				intent.putExtra("int_value", 0);
	    				startActivityForResult(intent, REQUEST_CODE_DOCU_DO_UNAPPROVE);	
	    			}
	    			else{
	    				Toast.makeText(DocuOrder.this, "非开单人不能撤销审批!", Toast.LENGTH_SHORT).show();
		 			}
	    		}
		    	else{
		    		Toast.makeText(DocuOrder.this, "该单据已经不存在!", Toast.LENGTH_SHORT).show();	
		    	}	
    		}
    	} 
    	
    	else if (requestCode == REQUEST_CODE_DOCU_DO_UNAPPROVE && resultCode == RESULT_OK) {	 
    		 // Relies on m_iCurRow still holding the long-pressed row, since the dialog result
    		 // carries no document id.
    		 int iDocuId = (int) (m_adapterForListView.getItemId(m_iCurRow));
    		
    		 String strValues = String.format("c_approve = 0", MainActivity.m_lUserId);
    	 	 // Sets c_approve to 0 in t_docuorder for this id; a return of 1 means success, and
    	 	 // any other value shows the login info's error.
    	 	 int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "销售订单", "t_docuorder", "c_docuorder_id", strValues, iDocuId);
    	 	 if(iRet != 1){
    	 	   	Toast.makeText(DocuOrder.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
    	 	 } 		 
    	 	 else{    		 	
     		 	Toast.makeText(DocuOrder.this, "撤销完成!", Toast.LENGTH_SHORT).show();
     		 	   				
 	            // After the update, only this row is re-read so its approval column refreshes in
 	            // place.
 	            int iRet2 = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
 	            if(iRet2 != 1){
 	    			Toast.makeText(DocuOrder.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
 	    		}
 	            
 	            m_adapterForListView.notifyDataSetChanged();	
    	 	 }		
    	}
	    		    	    	    
    }

    void onButtonToday(){
        Calendar cur = Calendar.getInstance();
        m_strTimeFilter = String.format("c_time >= '%d-%d-%d'", 
        		cur.get(Calendar.YEAR), cur.get(Calendar.MONTH)+1, cur.get(Calendar.DATE));
        
        RetrieveDocu();	
    }
    
    /**
     * Calendar.add rolls the month and year back when needed, so day 1 goes back to the last day
     * of the previous month. The range covers that whole day, ending at 23:59:59.
     */
    void onButtonYesterday(){	      
        Calendar cur = Calendar.getInstance();
        cur.add(Calendar.DAY_OF_MONTH, -1);
        
        String strTime1 = String.format("%d-%d-%d", 
        		cur.get(Calendar.YEAR), cur.get(Calendar.MONTH)+1, cur.get(Calendar.DATE));
        String strTime2 = String.format("%d-%d-%d 23:59:59", 
        		cur.get(Calendar.YEAR), cur.get(Calendar.MONTH)+1, cur.get(Calendar.DATE));
        
        m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);
        
        RetrieveDocu();	
    }
    
    void onButtonOneWeek(){
        Calendar cur = Calendar.getInstance();
        int myYear = cur.get(Calendar.YEAR);         
        int myMonth = cur.get(Calendar.MONTH); 
        int myDay = cur.get(Calendar.DATE); 
        Calendar cur2 = Calendar.getInstance();
        // The start is seven days back at midnight and the end is today at 23:59:59. If today is
        // day 10, the range covers days 3 to 10, which is eight calendar days.
        cur2.add(Calendar.DAY_OF_MONTH, -7);
        
        String strTime1 = String.format("%d-%d-%d", 
        		cur2.get(Calendar.YEAR), cur2.get(Calendar.MONTH)+1, cur2.get(Calendar.DATE));
        String strTime2 = String.format("%d-%d-%d 23:59:59", 
        		myYear, myMonth+1, myDay);
        
        m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);
        
        RetrieveDocu();	
    }

    void onButtonTimeSpan(){
        Intent intent = new Intent();	
        intent.setClass(DocuOrder.this, SelectTimeSpan.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);		
    } 
    
    void onButtonTimeAll(){

    	// An empty time fragment is skipped by RetrieveDocu, so only the fixed and client filters
    	// apply.
    	m_strTimeFilter = "";
    	
    	RetrieveDocu();	
    }
    
    void onButtonOneClient(){
        Intent intent = new Intent();	
        intent.setClass(DocuOrder.this, SelectClient.class);
        startActivityForResult(intent, REQUEST_CODE_FILTE_BY_CLIENT);		
    }
    
    void onButtonNewDocu(){
    	// Creating a document needs the edit flag and a logged-in user; a user id of 0 counts as
    	// not logged in.
    	if(!m_blCanEdit){
     		Toast.makeText(DocuOrder.this, "没有权限!", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	if(MainActivity.m_lUserId == 0){
    		Toast.makeText(DocuOrder.this, "未登录!", Toast.LENGTH_SHORT).show();
    		return;
    	}

    	//查找可利用的草单
    	int iDocuId = MainActivity.m_mainActivity.getLastDocuId(MainActivity.DOCU_TYPE_ORDER);
    	// When no reusable draft id above 0 is found, a new local document is made with the first
    	// vendor and client. Either may be 0 if its lookup failed, and that 0 is passed on as is.
    	if(iDocuId <= 0){
			int iVendorId = getFirstVendorId();
			int iClient = getFirstClientId();			
			iDocuId = MainActivity.m_mainActivity.newLocalDocu(MainActivity.m_dbAccess.m_loginInfo, MainActivity.DOCU_TYPE_ORDER, iVendorId, iClient);
			if(iDocuId <= 0){
				Toast.makeText(DocuOrder.this, "在本地新建单据失败!", Toast.LENGTH_SHORT).show();
				return;
			}
    	}
    	else{
    		//更改制单人
    		MainActivity.m_mainActivity.updateDocuUser(iDocuId, MainActivity.m_dbAccess.m_loginInfo.mUserId);
    		//更改商家和部门
    		MainActivity.m_mainActivity.updateDocuShopAndDepart(iDocuId, MainActivity.m_dbAccess.m_loginInfo.mShopId, MainActivity.m_dbAccess.m_loginInfo.mDepartId);    		
    	}
    	
        Intent intent = new Intent();	
        intent.setClass(DocuOrder.this, NewDocuOrder.class);
        intent.putExtra("docu_id", iDocuId);
        startActivityForResult(intent, REQUEST_CODE_NEW_DOCU);		
    }
    
    boolean RetrieveDocu() {
    	// Fragments are joined with " and ". With a time filter set, this gives "c_docutype_id =
    	// 29 and c_time >= '…'". The else branches run only if the earlier fragments are empty.
    	String strFilter = m_strFixFilter;
    	
    	if (!m_strTimeFilter.isEmpty()){
    		if(!strFilter.isEmpty())
    			strFilter += " and " + m_strTimeFilter;
    		else
    			strFilter = m_strTimeFilter;
    	}
    	
    	if (!m_strClientFilter.isEmpty()){
    		if(!strFilter.isEmpty())
    			strFilter += " and " + m_strClientFilter;
    		else
    			strFilter = m_strClientFilter;
    	}

    	// Besides the filter, the query reads vw_docuorder_full, names t_docuorder and the key
    	// column c_docuorder_id, and sorts by c_time.
    	m_adapterForListView.setProperties("销售订单","vw_docuorder_full", 
    			"t_docuorder", "c_docuorder_id", 
    			strFilter, "c_time", m_columnPropertyArr, 0, false, false);
		
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
		// On failure the list keeps what the adapter already held, and the footer is not
		// refreshed.
		if(iRet != 1){
		   	Toast.makeText(DocuOrder.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		   	
		   	return false;
		}  
		
		ShowRowCountAndAmount();
		return true;
	} 
    
    void ShowRowCountAndAmount(){
		// The total sums the column found by its database name c_total_order_amount and is printed
		// to two decimals, so 12.345 shows as 12.35.
		String strTotal = String.format("合计 :      %d行        总金额: %.2f", 
			m_adapterForListView.getCount(), 
			m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_total_order_amount")));
		
		TextView textSum = (TextView)findViewById(R.id.textSum);
		textSum.setText(strTotal);   	
    }
    
	int getFirstVendorId(){
		int iVendorId = 0;
		
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty> ();
		columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, Gravity.CENTER, 0));
		String strFrom = "t_vendor";
		
    	// The subquery picks the lowest vendor id among rows with c_is_vendor = 1, so at most that
    	// one row comes back.
    	String strFilter = "c_vendor_id = (select min(c_vendor_id) from t_vendor where c_is_vendor = 1)";
		
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("供货商名称子表",strFrom, "", "c_vendor_id", strFilter, "", 
				columnPropertyArr, 0, false, false);
		
		//执行SQL语句查询数据
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if(iRet != 1){
		   	Toast.makeText(DocuOrder.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		   	// Returns 0 when the query fails or finds no row; the caller passes that 0 on
		   	// unchanged.
		   	return iVendorId;
		} 
				
		//检查数据条数
		if(adapter.getCount() > 0){
			// Column 0 is c_vendor_id. Its text is parsed as a double and rounded, so "15.0"
			// yields 15.
			iVendorId = (int)Math.round( Double.parseDouble(adapter.getItemText(0, 0)) );
		}
		
		return iVendorId;
	}  
	
	int getFirstClientId(){
		int iClientId = 0;
		
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty> ();
		columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("客户编号", "c_client_no", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name", 80, Gravity.CENTER, 0));
		
		String strFrom = "t_client";
		
    	// Same pattern as getFirstVendorId: the lowest id among rows with c_is_client = 1.
    	String strFilter = "c_client_id = (select min(c_client_id) from t_client where c_is_client = 1)";
    	
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("客户名称子表",strFrom, "", "c_client_id", strFilter, "", 
				columnPropertyArr, 0, false, false);
			
		//执行SQL语句查询数据
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if(iRet != 1){
		   	Toast.makeText(DocuOrder.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		   	return iClientId;
		} 
				
		//检查数据条数
		if(adapter.getCount() > 0){
			// Column 0 is c_client_id; the text is parsed and rounded to an int, and 0 is returned
			// if there is no row.
			iClientId = (int)Math.round( Double.parseDouble(adapter.getItemText(0, 0)) );
		}
		
		return iClientId;
	} 
}
