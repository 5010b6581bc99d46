/*
 * Lists documents with c_docutype_id 6 for the current shop and department in two ListViews, one
 * for the column headers and one for the rows, filtered by a time range set from buttons or a
 * picker. Every reload goes through RetrieveDocu, which joins the fixed, time and employee
 * filters, refills the shared DbAccessAdapter and then calls ShowRowCountAndAmount for the totals
 * line. Tapping a row opens the editor and long-pressing opens a menu or the edit log. Children
 * started for a result get their own request code, and onActivityResult then updates the row at
 * m_iCurRow, so that index must be set before each such launch.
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

public class DocuLost extends Activity 
{
	/**
	 * Request codes given to startActivityForResult; onActivityResult dispatches on them, so each
	 * must differ from the others.
	 */
	private static final int REQUEST_CODE_SELECT_TIME_SPAN = 16101;
	private static final int REQUEST_CODE_NEW_DOCU_LOST = 16103;
	private static final int REQUEST_CODE_MODI_DOCU_LOST = 16104;
	private static final int REQUEST_CODE_DOCU_OPERATE = 13998;
	private static final int REQUEST_CODE_DOCU_DO_UNAPPROVE = 13999;
	
	/**
	 * Index of the row last tapped or long-pressed; onActivityResult removes, requeries or looks
	 * up the document at this index.
	 */
	private int m_iCurRow = 0;
	
	
	private ListView m_listViewOfColumn;
    private ListView m_listViewOfData;
    
    /**
     * Filter pieces that RetrieveDocu ANDs together; an empty string means that piece is left out.
     */
    String m_strTimeFilter = "";
    /**
     * A field initializer, so it uses the shop and department ids MainActivity holds when this
     * instance is constructed; later changes to them do not reach this screen.
     */
    String m_strFixFilter = String.format("c_docutype_id = 6 and c_shop_id = %d and c_depart_id = %d", MainActivity.m_lShopId, MainActivity.m_lDepartId); 
    String m_strEmpFilter = "";
    
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    /**
     * Shared by both ListViews: the header adapter is given it as well. It starts with a null
     * context and gets this activity as its context in onCreate.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter( null );
    
    /**
     * Permissions from the caller's edit and approve extras; both are forwarded to the editor, and
     * m_blCanEdit also gates creating a new document.
     */
    boolean m_blCanEdit = false;
    boolean m_blCanApprove = false;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docu_lost );
        
        Intent intent = getIntent();
        m_blCanEdit = intent.getBooleanExtra("edit", false);
        m_blCanApprove = intent.getBooleanExtra("approve", false);
        
        Calendar calendar = Calendar.getInstance();        
        // The default filter starts today at midnight. Calendar months are zero-based, hence the
        // +1, and no zero padding is added, so month index 2, day 5 gives '...-3-5'.
        m_strTimeFilter = String.format("c_time >= '%d-%d-%d'", 
        		calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        
        ImageButton btnGoBack = (ImageButton)this.findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(onClickListener_OfGoBack);
        
        Button btnToday = (Button)this.findViewById(R.id.btnToday);
        btnToday.setOnClickListener(onClickListener);
        
        Button btnYesterday = (Button)this.findViewById(R.id.btnYesterday);
        btnYesterday.setOnClickListener(onClickListener);
        
        Button btnOneWeek = (Button)this.findViewById(R.id.btnOneWeek);
        btnOneWeek.setOnClickListener(onClickListener);
        
        Button btnTimeSpan = (Button)this.findViewById(R.id.btnTimeSpan);
        btnTimeSpan.setOnClickListener(onClickListener);
        
        Button btnTimeAll = (Button)this.findViewById(R.id.btnTimeAll);
        btnTimeAll.setOnClickListener(onClickListener);
        
        Button btnNewDocu = (Button)this.findViewById(R.id.btnNewDocu);
        btnNewDocu.setOnClickListener(onClickListener);
        
        m_listViewOfColumn = (ListView)findViewById( R.id.listViewOfColumn );
    	m_listViewOfData = (ListView)findViewById( R.id.listViewOfData );
    	
    	m_columnPropertyArr.clear();
    	// Column order here is display order. ShowRowCountAndAmount finds the amount column by its
    	// database name c_draw_total_amt_of_tax, and the long-press handler reads c_approve by
    	// name, so both names must stay in this list.
    	m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_docudraw_id", 0, Gravity.CENTER, 4 ));
    	m_columnPropertyArr.add(new ColumnProperty("单号", "c_docudraw_no", 0, Gravity.LEFT, 0 ));
    	m_columnPropertyArr.add(new ColumnProperty("调出部门", "c_depart_name", 0, Gravity.LEFT, 0 ));
    	m_columnPropertyArr.add(new ColumnProperty("制单", "c_user_name", 50, Gravity.CENTER, 0 ));
    	m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 80, Gravity.CENTER, 22 ));
    	m_columnPropertyArr.add(new ColumnProperty("审批", "c_approve", 40, Gravity.CENTER, 19 ));
    	m_columnPropertyArr.add(new ColumnProperty("金额", "c_draw_total_amt_of_tax", 80, Gravity.RIGHT, 6 ));
    	
    	
    	ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
    	// The header adapter receives both the column list and the data adapter.
    	adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
    	m_listViewOfColumn.setAdapter( adapterOfColumn );
    	
    	m_adapterForListView.m_context = this;
    	m_listViewOfData.setAdapter( m_adapterForListView );
    	
    	m_listViewOfData.setOnItemClickListener( onItemClickListener );
    	m_listViewOfData.setOnItemLongClickListener( onItemLongClickListener );
    	
    	// First load uses the today filter set above.
    	RetrieveDocu();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if( requestCode == DocuLost.REQUEST_CODE_SELECT_TIME_SPAN && resultCode == RESULT_OK )
    	{
    		Bundle bundle = data.getExtras();
    		String strTimeFrom = bundle.getString("time_from");
    		String strTimeTo = bundle.getString("time_to");
    		// The picker's bounds are placed into the SQL filter exactly as returned.
    		m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTimeFrom, strTimeTo);
    		RetrieveDocu();
    	} else if( ( requestCode == DocuLost.REQUEST_CODE_NEW_DOCU_LOST ) && (resultCode == 1609 ) ) {
    		Bundle bundle = data.getExtras();
    		int iNewDocuId = bundle.getInt("new_docu_id");
    		// Success is a return of exactly 1; anything else shows the adapter's error text.
    		int iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter( m_adapterForListView, iNewDocuId );
    		if( iRet != 1 ) {
    			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
    		} else {
    			(new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1);
                    }
                }, 200);
    			
    			ShowRowCountAndAmount();    			
    		}
    	} else if( ( requestCode == DocuLost.REQUEST_CODE_MODI_DOCU_LOST ) && (resultCode == 1628 ) ) {
			m_adapterForListView.removeItem(m_iCurRow);
			m_adapterForListView.notifyDataSetChanged();
			
			ShowRowCountAndAmount();
    	} else if( requestCode == DocuLost.REQUEST_CODE_MODI_DOCU_LOST ) {
    		int iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter( m_adapterForListView, m_iCurRow );
    		if( iRet != 1 ) {
    			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
    		}
    		// The list is refreshed even when the requery fails.
    		m_adapterForListView.notifyDataSetChanged();
			
			ShowRowCountAndAmount();
			
    	} else if ( requestCode == DocuLost.REQUEST_CODE_DOCU_OPERATE ) {
    		// The menu's edit-log choice opens the log for the docu_id the menu returned.
    		if( resultCode == DocuOperate.RESULT_CODE_DOCU_EDIT_LOG ) {
    			Bundle bundle = data.getExtras();
				int iRcdId = bundle.getInt("docu_id");
				
				Intent intent = new Intent();
				intent.setClass(this, EditLog.class);
				intent.putExtra("record_id", iRcdId);
				intent.putExtra("table_name", "报损单");
				startActivity(intent);
    		} else if ( resultCode == DocuOperate.RESULT_CODE_DOCU_UNAPPROVE ) {
    			Bundle bundle = data.getExtras();
    			
    			// A user group id above 1 cannot unapprove and stops here.
    			if( MainActivity.m_lUserGroupId > 1 ) {
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			
    			// Creator and approval state are read fresh from vw_docudraw for this id rather
    			// than from the cached grid row.
    			int iDocuId = (int)m_adapterForListView.getItemId(m_iCurRow);
    			
    			ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
    			columnPropertyArr.add(new ColumnProperty("c_user_id", "c_user_id", 80, Gravity.CENTER, 0 ));
    			columnPropertyArr.add(new ColumnProperty("c_approve", "c_approve", 80, Gravity.CENTER, 4 ));
    			
    			String strReadFrom = "vw_docudraw";
    			String strFilter = new String("c_docudraw_id = " + Integer.toString(iDocuId));
    			
    			DbAccessAdapter adapter = new DbAccessAdapter(this);
    			adapter.setProperties("报损单", strReadFrom, "", "c_docudraw_id", strFilter, "", columnPropertyArr, 0, false, false);
    			
    			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
    			if( iRet != 1 ) {
    				Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
    			} else if ( adapter.getCount() > 0 ) {
    				
    				String strUserId = adapter.getFormatedItemTextByColumnNameInDb(0, "c_user_id");
    				String strApprove = adapter.getItemTextByColumnNameInDb(0, "c_approve");
    				
    				// c_approve text 0 means already unapproved. Otherwise only the creator, whose
    				// c_user_id parsed through a double (so "12.00" gives 12) equals the logged-in
    				// user id, gets the yes/no dialog. Its OK comes back under
    				// REQUEST_CODE_DOCU_DO_UNAPPROVE.
    				if( strApprove.equals("0") ) {
    					Toast.makeText( this, "该单据已经被撤销审批!", Toast.LENGTH_SHORT).show();
    				} else {
    					long lUserId = (long)MainActivity.StringToDouble(strUserId);
    					if( lUserId != MainActivity.m_lUserId ) {
    						Toast.makeText( this, "非开单人不能撤销审批!", Toast.LENGTH_SHORT).show();
    					} else {
    						Intent intent = new Intent();
    						intent.setClass(DocuLost.this, DialogYesNo.class);
    						intent.putExtra("message", "确定要撤销审批?");
    						intent.putExtra("int_value", 0);
    						startActivityForResult(intent, REQUEST_CODE_DOCU_DO_UNAPPROVE);
    					}
    				}
    			} else {
    				// A query that succeeds but returns no rows means the document is gone.
    				Toast.makeText( this, "该单据已经不存在!", Toast.LENGTH_SHORT).show();
    			}
    		}
    	} else if ( ( requestCode == DocuLost.REQUEST_CODE_DOCU_DO_UNAPPROVE ) && (resultCode == RESULT_OK) ) {
    		// Confirmed unapprove sets c_approve = 0 on the document at m_iCurRow.
    		int iDocuId = (int)m_adapterForListView.getItemId(m_iCurRow);
    		String strFormat = "c_approve = 0";
    		String strValue = String.format(strFormat, MainActivity.m_lUserId);
    		
    		// The update goes to the base table t_docudraw keyed by c_docudraw_id. A failure
    		// message comes from the shared login info, not the adapter.
    		int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "报损单", "t_docudraw", "c_docudraw_id", strValue, iDocuId);
    		if( iRet != 1 ) {
    			Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
    		} else {
    			Toast.makeText(this, "撤销完成!", Toast.LENGTH_SHORT).show();
    			// After success only that row is reread so the grid shows the new approval state.
    			iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter( m_adapterForListView, m_iCurRow );
        		if( iRet != 1 ) {
        			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        		}
        		m_adapterForListView.notifyDataSetChanged();
    		}
    	}
    }
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
    	@Override 
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The row index goes to both the adapter and m_iCurRow before launching, because
			// onActivityResult acts on m_iCurRow.
			m_adapterForListView.setCurRow( position );
			
			m_iCurRow = position;
			
			// The adapter's item id is the document id, passed on as docudraw_id.
			int iRcdId = (int)( m_adapterForListView.getItemId( position ) );
    		Intent intent = new Intent();
			intent.setClass(DocuLost.this, DocuLostEdit.class);
			intent.putExtra("docudraw_id", iRcdId);
			intent.putExtra("edit", m_blCanEdit);
			intent.putExtra("approve", m_blCanApprove);
			startActivityForResult(intent, REQUEST_CODE_MODI_DOCU_LOST);
		}
    };
    
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
    	@Override 
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
    		m_adapterForListView.setCurRow( position );
			m_iCurRow = position;
			
			int iId = (int)( m_adapterForListView.getItemId( position ) );
			
			// Unapproved documents (c_approve 0) open the edit log directly with no result.
			// Approved ones get the operations menu, whose result is handled under
			// REQUEST_CODE_DOCU_OPERATE.
			String strApprove = m_adapterForListView.getItemTextByColumnNameInDb( m_iCurRow, "c_approve");
			
			if( strApprove.equals("0") ) {
				Intent intent = new Intent();
				intent.setClass(DocuLost.this, EditLog.class);
				intent.putExtra("record_id", iId);
				intent.putExtra("table_name", "报损单");
				startActivity(intent);
			} else {
				Intent intent = new Intent();
	    		intent.setClass(DocuLost.this, DocuOperate.class);
	    		intent.putExtra("docu_id", iId);
	    		startActivityForResult(intent, REQUEST_CODE_DOCU_OPERATE);
			}
			
			// Returning true consumes the long press so the short-click handler does not also open
			// the editor.
			return true;
		}
    };
    
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			// Back returns RESULT_CANCELED with no extras.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// One listener serves the five time buttons and the new-document button, dispatching
			// on view id; any other id does nothing.
			int id = v.getId();
			
			if( id == R.id.btnToday ) 
			{
				onButtonToday();
			} else if( id == R.id.btnYesterday )
			{
				onButtonYesterday();
			} else if( id == R.id.btnOneWeek )
			{
				onButtonOneWeek();
			} else if( id == R.id.btnTimeSpan )
			{
				onButtonTimeSpan();
			} else if( id == R.id.btnTimeAll )
			{
				onButtonTimeAll();
			} else if( id == R.id.btnNewDocu )
			{
				onButtonNewDocu();
			}
		}
	};
	
	void onButtonToday()
	{
		Calendar calendar = Calendar.getInstance();
		m_strTimeFilter = String.format("c_time >= '%d-%d-%d'", 
        		calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		RetrieveDocu();
	}
	
	void onButtonYesterday()
	{
		Calendar calendar = Calendar.getInstance();
        // Yesterday runs from its midnight to 23:59:59. Subtracting through Calendar rolls month
        // and year, so day 1 of a month becomes the last day of the month before.
        calendar.add(Calendar.DATE, -1);
        
        String strTime1 = String.format("%d-%d-%d", 
        		calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        
        String strTime2 = String.format("%d-%d-%d 23:59:59", 
        		calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        
        m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);
        
        RetrieveDocu();
	}
	
	void onButtonOneWeek()
	{
		Calendar calendarToday = Calendar.getInstance(); 
		calendarToday.get(Calendar.MONTH);
		
		Calendar calendar = Calendar.getInstance(); 
		// The range starts seven days back at midnight and ends today at 23:59:59, so it spans
		// eight calendar days.
		calendar.add(Calendar.DATE, -7);
		
        String strTime1 = String.format("%d-%d-%d", 
        		calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        
        String strTime2 = String.format("%d-%d-%d 23:59:59", 
        		calendarToday.get(Calendar.YEAR), calendarToday.get(Calendar.MONTH) + 1, calendarToday.get(Calendar.DAY_OF_MONTH));
        
        m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);
        
        RetrieveDocu();
	}
	
	void onButtonTimeSpan()
	{
		Intent intent = new Intent();
		intent.setClass(DocuLost.this, SelectTimeSpan.class);
		// The chosen span arrives in onActivityResult under REQUEST_CODE_SELECT_TIME_SPAN with
		// RESULT_OK.
		startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN );
	}
	
	void onButtonTimeAll()
	{
		// An empty time filter makes RetrieveDocu omit the time clause and list every document
		// matching the fixed filter.
		m_strTimeFilter = "";
		RetrieveDocu();
	}
	
	void onButtonNewDocu()
	{
		// Checks run in order: edit permission, then login (user id 0 means none), then refusal
		// when both m_lIsMultyDepart and m_lIsHeader are 1.
		if( !m_blCanEdit ) {
			Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if( MainActivity.m_lUserId == 0 ) {
			Toast.makeText(this, "未登录!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if( MainActivity.m_lIsMultyDepart == 1 && MainActivity.m_lIsHeader == 1 ) {
			Toast.makeText(this, "连锁总部不允许报损!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A positive id from getLastDocuId is reused and reassigned to the current user, shop and
		// department. Otherwise a local document is created with the lowest vendor and client ids,
		// which are 0 when none are found.
		int iDocuId = MainActivity.m_mainActivity.getLastDocuId(MainActivity.DOCU_TYPE_LOST);
		if( iDocuId <= 0 ) {
			int iVendorId = getFirstVendorId();
			int iClient = getFirstClientId();
			iDocuId = MainActivity.m_mainActivity.newLocalDocu(MainActivity.m_dbAccess.m_loginInfo, 
					MainActivity.DOCU_TYPE_LOST, iVendorId, iClient);
			if( iDocuId <= 0 ) {
				Toast.makeText( this, "新建报损单失败!", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			MainActivity.m_mainActivity.updateDocuUser( iDocuId, MainActivity.m_dbAccess.m_loginInfo.mUserId );
			MainActivity.m_mainActivity.updateDocuShopAndDepart( iDocuId, 
					MainActivity.m_dbAccess.m_loginInfo.mShopId, MainActivity.m_dbAccess.m_loginInfo.mDepartId );
		}
		/*
			塞给填单画面的参数：
			1. 单据id
		*/
		
		Intent intent = new Intent();
		intent.setClass(this, NewDocuLost.class);
		intent.putExtra("docu_id", iDocuId);
		// onActivityResult acts on this request only when the result code is 1609.
		startActivityForResult(intent, REQUEST_CODE_NEW_DOCU_LOST);
	}
	
	/**
	 * Returns true only when the query returns 1; on failure the old rows stay and a toast shows
	 * the error.
	 */
	boolean RetrieveDocu()
	{
		boolean result = false;
		
		// Empty parts are skipped, so with the today filter the clause reads "c_docutype_id = 6
		// and c_shop_id = S and c_depart_id = D and c_time >= '...'".
		String strFilter = m_strFixFilter;
		if( !m_strTimeFilter.isEmpty() ) {
			if( !strFilter.isEmpty() ) {
				strFilter += (" and " + m_strTimeFilter);
			} else {
				strFilter = m_strTimeFilter;
			}
		}
		if( !m_strEmpFilter.isEmpty() ) {
			if( !strFilter.isEmpty() ) {
				strFilter += (" and " + m_strEmpFilter);
			} else {
				strFilter = m_strEmpFilter;
			}
		}
		
		String strSortByColumnInDb = "c_time";
		// Rows are read from vw_docudraw_full sorted by c_time, with t_docudraw and c_docudraw_id
		// passed as table and key.
		m_adapterForListView.setProperties("报损单", "vw_docudraw_full", "t_docudraw", 
				"c_docudraw_id", strFilter, strSortByColumnInDb, m_columnPropertyArr, 0, false, false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
		if( iRet != 1 ) {
			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else {
			ShowRowCountAndAmount();
			result = true;
		}
		
		return result;
	}
	
	void ShowRowCountAndAmount()
	{
    	// The row count and the sum of the c_draw_total_amt_of_tax column go in the totals line,
    	// the sum with two decimals. It is called after every change to the rows.
    	String strTotal = String.format( "合计 :      %d行        总金额: %.2f", 
    			m_adapterForListView.getCount(), 
    			m_adapterForListView.getSumOf( m_adapterForListView.getColumnPosi_nameInDB( "c_draw_total_amt_of_tax" ) ) );
    	TextView textView = (TextView)findViewById( R.id.textSum );
    	textView.setText( strTotal );
	}
	
	/**
	 * Returns the smallest c_vendor_id among rows with c_is_vendor = 1, or 0 when the query fails
	 * (after a toast) or finds no row.
	 */
	int getFirstVendorId()
	{
		int iRet = 0;
		
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80, Gravity.CENTER, 0 ));
		columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, Gravity.CENTER, 0 ));
		columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, Gravity.CENTER, 0 ));
		
		String strFilter = "c_vendor_id = (select min(c_vendor_id) from t_vendor where c_is_vendor = 1)";
		DbAccessAdapter adapter = new DbAccessAdapter( this );
		adapter.setProperties("供货商名称子表", "t_vendor", "", "c_vendor_id", strFilter, "", columnPropertyArr, 0, false, false);
		int ret = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if( ret != 1 ) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else if( adapter.getCount() > 0 ) {
			String strVendorId = adapter.getItemText(0, 0);
			// The id text is parsed as a double and rounded, so "7.0" yields 7.
			iRet = (int)Math.round( Double.parseDouble(strVendorId) );
		}
		
		return iRet;
	}
	
	/**
	 * Same lookup as getFirstVendorId, for the smallest c_client_id among rows with c_is_client =
	 * 1; returns 0 on failure or no row.
	 */
	int getFirstClientId()
	{
		int iRet = 0;
		
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id", 80, Gravity.CENTER, 0 ));
		columnPropertyArr.add(new ColumnProperty("客户编号", "c_client_no", 80, Gravity.CENTER, 0 ));
		columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name", 80, Gravity.CENTER, 0 ));
		
		String strFilter = "c_client_id = (select min(c_client_id) from t_client where c_is_client = 1)";
		DbAccessAdapter adapter = new DbAccessAdapter( this );
		adapter.setProperties("客户名称子表", "t_client", "", "c_client_id", strFilter, "", columnPropertyArr, 0, false, false);
		int ret = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if( ret != 1 ) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else if( adapter.getCount() > 0 ) {
			String strClientId = adapter.getItemText(0, 0);
			iRet = (int)Math.round( Double.parseDouble(strClientId) );
		}
		
		return iRet;
	}
}
