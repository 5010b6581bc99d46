/*
 * Lists vendor records from t_vendor in two lists: one shows headers built by ColumnAdapter from
 * the column property list, the other shows rows loaded into a DbAccessAdapter through
 * MainActivity.m_dbAccess. The edit permission arrives as the "edit" intent extra and gates both
 * add buttons. Tapping a row opens NewVendor with that row's fields, and a long press opens
 * EditLog. Results from NewVendor and PhoneBook come back through onActivityResult, keyed by the
 * three request codes, to append, refresh, remove or reload rows. m_iCurRow holds the row last
 * acted on and is shared by the listeners, the result handling and state saving.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class Vendor extends Activity {
    /**
     * Each request code picks its branch in onActivityResult, so the three values must stay
     * distinct.
     */
    public static final int REQUEST_CODE_ADD_VENDOR = 1271;
    public static final int REQUEST_CODE_MODI_VENDOR = 1272;
    public static final int REQUEST_CODE_ADD_FROM_PHONE_BOOK = 1273;
	/**
	 * Set from the "edit" intent extra in onCreate and passed unchanged to NewVendor and
	 * PhoneBook, so those screens get the same permission.
	 */
	boolean m_blCanEdit = false;   //false只读，true可编辑;用户是否有权读写供应商资料

	/**
	 * Adapter position of the row last tapped, added or restored, or -1 for none. The modify and
	 * delete result branches read it to find their record, so it must still point at the same row
	 * when NewVendor returns.
	 */
	int			m_iCurRow = -1;
	
    private ListView m_listViewOfColumn;
    private ListView m_listViewOfData;
    
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    /**
     * Built with a null context; onCreate assigns m_context before the adapter is configured or
     * queried.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);    
 
    // 返回
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
    	public void onClick(View v) {
	    	Intent intent = new Intent();
	    	// Returns RESULT_CANCELED with an empty intent, even if records were added or changed
	    	// on this screen.
	    	setResult(Activity.RESULT_CANCELED, intent);
	    	finish();
    	}
    };
    
    // 新建
    private View.OnClickListener onClickListener_OfAdd = new View.OnClickListener() {
    	public void onClick(View v) {
    		// Read-only users get a toast and no screen is opened; the phone-book button makes the
    		// same check.
    		if (!m_blCanEdit) {
    			Toast.makeText(Vendor.this, "没有权限!", Toast.LENGTH_SHORT).show();
    			return;
    		}
	    	Intent intent = new Intent();
	    	intent.putExtra("edit", m_blCanEdit);
	    	intent.setClass(Vendor.this, NewVendor.class);
			startActivityForResult(intent, Vendor.REQUEST_CODE_ADD_VENDOR);
    	}
    };
    
    // 从手机通讯录中选取
    private View.OnClickListener onClickListener_OfAddFromPhoneBook = new View.OnClickListener() {
    	public void onClick(View v) {
    		if (!m_blCanEdit) {
    			Toast.makeText(Vendor.this, "没有权限!", Toast.LENGTH_SHORT).show();
    			return;
    		}
	    	Intent intent = new Intent();
	    	intent.putExtra("edit", m_blCanEdit);
	    	intent.setClass(Vendor.this, PhoneBook.class);
			startActivityForResult(intent, Vendor.REQUEST_CODE_ADD_FROM_PHONE_BOOK);
    	}
    };
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
    		// The adapter's current row and m_iCurRow are set together so onActivityResult can
    		// later requery or remove this exact row.
    		m_adapterForListView.setCurRow(position);
	    	m_iCurRow = position;
        			        
        	// This id is the value the delete branch uses as c_vendor_id, narrowed to int for the
        	// extra.
        	int iId = (int) m_adapterForListView.getItemId(position);
 
	    	Intent intent = new Intent();
	    	intent.setClass(Vendor.this, NewVendor.class);
	    	intent.putExtra("rcd_id", iId);
	    	
	    	// The current field values are read as formatted text and sent along, so NewVendor
	    	// gets them without a query. No permission check is made here, so read-only users can
	    	// open a record; the "edit" flag is sent with it.
	    	String strNo = m_adapterForListView.getFormatedItemTextByColumnNameInDb(position, "c_vendor_no");
	    	String strName = m_adapterForListView.getFormatedItemTextByColumnNameInDb(position, "c_vendor_name");
	    	String strPhone = m_adapterForListView.getFormatedItemTextByColumnNameInDb(position, "c_vendor_phone");
	    	String strLinkMan = m_adapterForListView.getFormatedItemTextByColumnNameInDb(position, "c_vendor_linkman");
	    	String strAddress = m_adapterForListView.getFormatedItemTextByColumnNameInDb(position, "c_vendor_addr");
	    	String strAccountNo = m_adapterForListView.getFormatedItemTextByColumnNameInDb(position, "c_vendor_account_no");
	    	
	    	intent.putExtra("edit", m_blCanEdit);
	    	intent.putExtra("no", strNo);
	    	intent.putExtra("name", strName);
	    	intent.putExtra("phone", strPhone);
	    	intent.putExtra("link_man", strLinkMan);
	    	intent.putExtra("address", strAddress);
	    	intent.putExtra("account_no", strAccountNo);

			startActivityForResult(intent, Vendor.REQUEST_CODE_MODI_VENDOR);
        }                
    };

    // 修改日志
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
    		m_adapterForListView.setCurRow(position);
	    	m_iCurRow = position;

    		// Same id as a tap uses; EditLog receives it together with the table's display name.
    		int iId = (int) m_adapterForListView.getItemId(m_iCurRow);
	    	
	    	Intent intent = new Intent();
	    	intent.setClass(Vendor.this, EditLog.class);
	    	intent.putExtra("record_id", iId);
	    	intent.putExtra("table_name", "供应商资料");
	    	startActivity(intent);
			// Returning true consumes the long press, so the ordinary item click does not also
			// fire.
			return true;
		}                
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vendor);

        Intent intent = getIntent();
        m_blCanEdit = intent.getBooleanExtra("edit", false);

        ImageButton imageBtnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
        imageBtnGoBack.setOnClickListener(onClickListener_OfGoBack);
        
        Button btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(onClickListener_OfAdd);
        
        Button btnAddFromPhoneBook = (Button) findViewById(R.id.btnAddFromPhoneBook);
        btnAddFromPhoneBook.setOnClickListener(onClickListener_OfAddFromPhoneBook);
        
        m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);
        
        m_columnPropertyArr.clear();

        //                   显示名称  字段名称    宽度   显示类型   字段类型
		// 主键
		m_columnPropertyArr.add(new ColumnProperty("vendor_id", "c_vendor_id", 0, 17, 4));
		
        m_columnPropertyArr.add(new ColumnProperty("编号", "c_vendor_no", 50, 3, 0));
        m_columnPropertyArr.add(new ColumnProperty("名称", "c_vendor_name", 200, 3, 0));
        m_columnPropertyArr.add(new ColumnProperty("电话", "c_vendor_phone", 0, 3, 0));  // 默认不显示
        m_columnPropertyArr.add(new ColumnProperty("联系人", "c_vendor_linkman", 0, 3, 0));
        m_columnPropertyArr.add(new ColumnProperty("地址", "c_vendor_addr", 0, 3, 0));
        m_columnPropertyArr.add(new ColumnProperty("账号", "c_vendor_account_no", 0, 3, 0));
        
        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);
        
        m_adapterForListView.m_context = this;
        // Key column c_vendor_id, a filter that leaves out the row with the smallest c_vendor_id,
        // and ordering by c_vendor_no.
        m_adapterForListView.setProperties("供应商资料", "t_vendor", "t_vendor", 
        			"c_vendor_id", 
        			"c_vendor_id > (select min(c_vendor_id) from t_vendor)", 
        			"c_vendor_no", m_columnPropertyArr, 0, false, false);
        m_listViewOfData.setAdapter(m_adapterForListView);
        
        m_listViewOfData.setOnItemClickListener(this.onItemClickListener);
        
        m_listViewOfData.setOnItemLongClickListener(this.onItemLongClickListener);

        // A return of 1 means success; any other value shows the adapter's error message, and the
        // screen still opens.
        if (MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1) {
			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} 

        // The first row becomes current when rows exist; on recreation the saved record id below
        // can override this.
        if (m_adapterForListView.getCount() > 0)
        	m_iCurRow = 0;  
        if (savedInstanceState != null) {
            // Restores by record id rather than position, so the row is found again after the
            // fresh query; only a non-negative current row is adopted.
            m_adapterForListView.setCurRowByItemId(savedInstanceState.getLong("cur_row_id", -1));
            if (m_adapterForListView.getCurRow() >= 0)
                m_iCurRow = m_adapterForListView.getCurRow();
        }
        
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the record id of the current row, and nothing when no row is current.
        if (m_iCurRow >= 0)
            outState.putLong("cur_row_id", m_adapterForListView.getItemId(m_iCurRow));
    }
    
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  

        if (requestCode == Vendor.REQUEST_CODE_ADD_VENDOR && resultCode == RESULT_OK) {  

        	// NewVendor must return the new record's id as the int extra "new_id"; only that
        	// record is fetched into the adapter.
        	Bundle b = data.getExtras();
            int iNewVendorId = b.getInt("new_id");
			if (MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewVendorId) != 1) {
	        	Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
			else {
	            // Posting the scroll 200 ms later gives the list time to take the appended row
	            // before the last position is selected.
	            Handler handler = new Handler();// 延时后定位到最后一行
	            handler.postDelayed(new Runnable(){
	                   public void run() {
	                	   m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1);
	                   }
	              }, 200);
	            m_iCurRow = m_listViewOfData.getCount() - 1;
			}
        }
        else if (requestCode == Vendor.REQUEST_CODE_MODI_VENDOR && resultCode == RESULT_OK) {  
			// Refetches only the current row, so the edited values show without a full reload.
			if (MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow) != 1) {
	        	Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
			m_adapterForListView.notifyDataSetChanged();
        }
        else if (requestCode == Vendor.REQUEST_CODE_MODI_VENDOR && resultCode == 1279) {  
        	// Result code 1279 from NewVendor leads to deleting the current row's record from
        	// t_vendor; the row leaves the adapter only if sqlDelete returns 1.
        	int iId = (int) this.m_adapterForListView.getItemId(m_iCurRow);
    		String strTableSimpleName = "t_vendor";
    		if (MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "供应商资料", strTableSimpleName, "c_vendor_id", iId) != 1) {
				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
			}  
    		else {
    			Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();  
    			m_adapterForListView.removeItem(m_iCurRow);
    			m_adapterForListView.notifyDataSetChanged();
    		}

        }
        else if (requestCode == Vendor.REQUEST_CODE_ADD_FROM_PHONE_BOOK && resultCode == RESULT_OK) {
			// After a phone-book import the whole list is requeried instead of fetching one id.
			if (MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1) {
	        	Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
        } 

    }
    
    // get false只读，true可编辑;用户是否有权读写供应商资料
    boolean getCanEdit() { 
    	// User group 1 gets edit rights without a lookup; any other group is checked against
    	// vw_subpopedom.
    	if (MainActivity.m_lUserGroupId == 1L) {
    		return true;
    	}
        			                   //显示名称  字段名称       宽度   显示类型   字段类型
 		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        // Only the c_edit value is read from the permission view.
        columnPropertyArr.add(new ColumnProperty("值", "c_edit", 80, 17, 4));
    	
    	String strTable = "vw_subpopedom";  // 数据库中的视图
    	// Matches the current user group id, formatted as an integer, and the vendor submodule
    	// name.
    	String strFilter = String.format("c_usergroup_id = %d and c_submodule_name = '供应商资料'", MainActivity.m_lUserGroupId);
		DbAccessAdapter adapterOfCurUserRoles = new DbAccessAdapter(this);
		adapterOfCurUserRoles.setProperties("", strTable, "", 
					"c_subpopedom_id", 
					strFilter, "", 
					columnPropertyArr, 0, false, false);
    	
        // 只读取当前登录用户所在用户组的权限
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterOfCurUserRoles);
		// A failed query denies editing and shows the error message.
		if (iRet != 1) {
			Toast.makeText(this, adapterOfCurUserRoles.m_strErrMsg, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// A group with no matching permission row is read-only.
		if (adapterOfCurUserRoles.getCount() <= 0) {
			return false;
		}
		
		String strRcdText_OfEdit = adapterOfCurUserRoles.getFormatedItemTextByColumnNameInDb(0, "c_edit");
		// Only the first row counts: the exact text "0" denies, and any other text grants editing.
		if (strRcdText_OfEdit.equals("0")) {
			return false;
		}
		return true;
    }
    
}
