/*
 * Edits a single notification record whose id, target department, day count and content arrive as
 * extras in the launching Intent. On creation it loads the user's edit and approve rights into
 * flags, fills the fields and looks up the department name in the database. Save writes the fields
 * back with sqlUpdate. Department selection, delete and approve each start a child activity, and
 * their answers come back through onActivityResult, which for approve also runs the update. The
 * flags m_blCanEdit, m_blCanApprove and m_blApproved are shared by every button handler and gate
 * each action, and the caller learns the outcome from the result code set before finish().
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class NotifyEdit extends Activity {
	/**
	 * Used both as request codes for the confirmation dialog and as the result codes handed back
	 * to the caller, so the caller can tell an approval from a deletion; they must not clash with
	 * RESULT_OK or RESULT_CANCELED.
	 */
	public static final int REQUEST_CODE_APPROVE_NOTIFY = 52013;
	public static final int REQUEST_CODE_DELETE_NOTIFY = 52012;
	
	/**
	 * Request code for the department picker; it stays private because it is never returned to the
	 * caller.
	 */
	private static final int REQUEST_CODE_SELECT_DEPART_TO = 52011;

	/**
	 * Key of the t_notify row being edited; it is used as the target of every sqlUpdate call.
	 */
	private int m_iCurNotifyId;
	/**
	 * Department the notification is addressed to; it is set from the Intent, from the picker, or
	 * from the loaded record, and is written back on save.
	 */
	private int m_iDepartToId;
	/**
	 * Once true, the edit, delete, department-select and approve handlers all refuse to act.
	 */
	private boolean m_blApproved;
	
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	
	private ArrayList<ColumnProperty> m_columnPropertyArr; 
	private DbAccessAdapter m_adapterForListView;
	
	boolean m_blCanEdit; //修改权限
	boolean m_blCanApprove; //生效权限
	
	private EditText m_editDayQty;
	private EditText m_editContent;
	
	/**
	 * Starts with no rights and no record; nothing is granted until getPopedom runs in onCreate.
	 */
	public NotifyEdit() {
		m_iCurNotifyId = 0;
		m_iDepartToId = 0;
		m_blApproved = false;
		
		m_columnPropertyArr = new ArrayList<ColumnProperty>();
		m_adapterForListView = new DbAccessAdapter(null);
		
		m_blCanEdit = false;
		m_blCanApprove = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.notify_edit);
		
		Intent intent = getIntent();
        // A missing extra yields 0, so a launch without notify_id would make every later update
        // target c_notify_id = 0.
        m_iCurNotifyId = intent.getIntExtra("notify_id",0);
        m_iDepartToId = intent.getIntExtra("depart_to_id",0);
        
        int iDayQty = intent.getIntExtra("day_qty",0);
        String strContent = intent.getStringExtra("notify_content");
        
        // Rights are loaded before any listener is attached, so the handlers always see the final
        // flag values.
        getPopedom();
 
        m_editDayQty = (android.widget.EditText)findViewById(R.id.editDayQty);
        m_editContent = (android.widget.EditText)findViewById(R.id.editContent);

        // Selecting all on focus lets a typed value replace the old one instead of being appended
        // to it.
        m_editDayQty.setSelectAllOnFocus(true);
        m_editContent.setSelectAllOnFocus(true);

        ((Button)findViewById(R.id.btnSelectDepartTo)).setOnClickListener(onClickListener_SelectDepartTo);
        ((Button)findViewById(R.id.btnOK)).setOnClickListener(onClickListener_OfOK);
		((Button)findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);
		((Button)findViewById(R.id.btnDelete)).setOnClickListener(onClickListener_OfDelete);
		((Button)findViewById(R.id.btnValid)).setOnClickListener(onClickListener_OfValid);
		
		((android.widget.TextView)findViewById(R.id.editDayQty)).setText(String.format("%d",iDayQty));
		((android.widget.TextView)findViewById(R.id.editContent)).setText(strContent);
		 
		// Runs after m_iDepartToId has been read from the Intent, so the label matches the
		// department that was passed in.
		showDepartToName();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	 
	    switch (requestCode) {
	    case REQUEST_CODE_SELECT_DEPART_TO:
	    	// A cancelled or failed pick leaves the previous department and its label untouched.
	    	if(resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				m_iDepartToId = extras.getInt("depart_id");
				
				showDepartToName();
			}
	    	break;
	    case REQUEST_CODE_DELETE_NOTIFY:
	    	if(resultCode == RESULT_OK) {
	    		Intent intent=new Intent();
	    		// No delete statement runs here; the activity only reports
	    		// REQUEST_CODE_DELETE_NOTIFY to its caller and closes.
	    		setResult(REQUEST_CODE_DELETE_NOTIFY, intent);			
				finish();
			}
	    	break;
	    	
	    case REQUEST_CODE_APPROVE_NOTIFY:
	    	if(resultCode == RESULT_OK) {
				// Builds the SET clause that marks the record as approved.
				String strValues = String.format("c_valid = 1",MainActivity.m_lUserId); 
				
				// The return value is compared against 1 for success; on any other value the error
				// text held in the login info is shown and the screen stays open.
				int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,"通知单","t_notify","c_notify_id",strValues,m_iCurNotifyId);
		       	if(iRet != 1 )
		       	{
		    		Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
		    		break;
		    	}
		       	
		       	Toast.makeText(this, "生效完成!", Toast.LENGTH_SHORT).show();
		       	
		       	Intent intent = new Intent();
				setResult(REQUEST_CODE_APPROVE_NOTIFY, intent);			
				finish();
			}
	    	break;
	    }
	}
	
	/**
	 * Queries vw_notify for the one row matching m_iCurNotifyId and copies its department, day
	 * count, content and approval state into the fields and flags. An approved record also gets
	 * its content box locked. It returns false when the query fails or finds no row, showing a
	 * toast in either case.
	 */
	boolean getAndShowNotify()
	{
		boolean blRet = true;
		
		ArrayList<ColumnProperty> columnPropertyArr; 
		DbAccessAdapter adapterForListView;
		
		String strColSet; 
		String strTableName;
		String strKeyColumnName; 
		String strOtherOrderByClause; 
		String strExpand; 
			
		boolean blEnableAdd; 
		boolean blEnableEdit;
		      	
		String strFilter;
		
		columnPropertyArr = new ArrayList<ColumnProperty>();
	    columnPropertyArr.add(new ColumnProperty("c_depart3_id","c_depart3_id",80,3,4));
	    columnPropertyArr.add(new ColumnProperty("c_depart3_name","c_depart3_name",80,3,0));
	    
	    columnPropertyArr.add(new ColumnProperty("c_time", "c_time", 80, 17, 14));
	    
	    columnPropertyArr.add(new ColumnProperty("c_date_qty","c_date_qty",80,17,4));
	    
	    columnPropertyArr.add(new ColumnProperty("c_notify_content","c_notify_content",80,3,0));
	    columnPropertyArr.add(new ColumnProperty("c_valid","c_valid",80,17,4));
	
		strColSet = "通知单"; 
		
		strKeyColumnName = "c_notify_id"; 
		strOtherOrderByClause = ""; 
		strExpand = ""; 
			
		blEnableAdd = false; 
		blEnableEdit = false;
	
		strTableName = "vw_notify";
		
		// The filter is built by concatenating the integer id, so only a number ever reaches the
		// SQL text.
		strFilter = "c_notify_id = "+Integer.toString(m_iCurNotifyId);
	    
	    adapterForListView = new DbAccessAdapter(this);
	    adapterForListView.setProperties(strColSet,strTableName,strExpand,strKeyColumnName,strFilter,strOtherOrderByClause,columnPropertyArr,0,blEnableAdd,blEnableEdit);
	
	    
        if(MainActivity.m_dbAccess.queryDataForAdapter(adapterForListView) != 1)
	    {
			Toast.makeText(this,adapterForListView.m_strErrMsg,Toast.LENGTH_SHORT).show();
			    		
			blRet = false;
		}
	    else
	    {
        	//查出来的数据应大于0条，否则提示通知单不存在
            if (adapterForListView.getCount() > 0) {
            	String strDepart3Id      = adapterForListView.getFormatedItemTextByColumnNameInDb(0,"c_depart3_id");
    			// The text goes through StringToDouble and is cast back to int, which drops any
    			// fractional part.
    			m_iDepartToId = (int)MainActivity.StringToDouble(strDepart3Id);
    			String strDepart3Name    = adapterForListView.getFormatedItemTextByColumnNameInDb(0,"c_depart3_name");
    			
    			String strDateQty     = adapterForListView.getFormatedItemTextByColumnNameInDb(0,"c_date_qty");
    			adapterForListView.getFormatedItemTextByColumnNameInDb(0,"c_time");
                String strValid          = adapterForListView.getItemTextByColumnNameInDb(0,"c_valid");
                String strContent    = adapterForListView.getItemTextByColumnNameInDb(0,"c_notify_content");
                
                // Only an exact "0" counts as not approved; any other text marks the record
                // approved.
                if(strValid.equals("0"))
	    		{
	    			m_blApproved = false;
	    		}
	    		else
	    		{
	    			m_blApproved = true;
	    			
	    			// Removing the key listener and focus makes the content box read-only. The day
	    			// field stays editable, but the OK handler refuses to save once m_blApproved
	    			// is true.
	    			m_editContent.setKeyListener(null); //内容框不能编辑
					m_editContent.setCursorVisible(false); //隐藏光标
					m_editContent.setFocusable(false); //不获取焦点
					m_editContent.setFocusableInTouchMode(false);
	    		}
                
                ((android.widget.TextView)findViewById(R.id.txtDepartToName)).setText(strDepart3Name);
                
                ((android.widget.TextView)findViewById(R.id.editDayQty)).setText(strDateQty);
        		((android.widget.TextView)findViewById(R.id.editContent)).setText(strContent);
            }
            else
            {
            	Toast.makeText(this, "该通知单已经不存在!", Toast.LENGTH_SHORT).show();
            	blRet = false;
            }
        }
        
        return blRet;
	}
	
	/**
	 * Sets m_blCanEdit and m_blCanApprove. User group 1 gets both rights directly. Any other group
	 * reads the first row of vw_subpopedom for its group and the '通知发布' submodule. If the query
	 * fails or returns no row, both flags keep the false values set in the constructor.
	 */
	void getPopedom()
	{
		 if(MainActivity.m_lUserGroupId == 1) //admin权限=================================================================
		 {
			 m_blCanEdit = true;
			 m_blCanApprove = true;
		 } 
		 else //该用户组下，该模块的权限=================================================
		 {
			ArrayList<ColumnProperty> columnPropertyArr; 
	      	String strColSet; 
	      	String strTableName;
	      	String strKeyColumnName; 
	      	String strOtherOrderByClause; 
	      	String strExpand; 
	      	   
	      	boolean blEnableAdd; 
	      	boolean blEnableEdit;
	      	      	
	      	String strFilter;
		
	   		columnPropertyArr = new ArrayList<ColumnProperty>();
	   		columnPropertyArr.add(new ColumnProperty("值","c_edit",80,17,4));
	   		columnPropertyArr.add(new ColumnProperty("值","c_enable_approve",80,17,4));
	   	
	   		strColSet = ""; 
	   		
	   		strKeyColumnName = "c_subpopedom_id"; 
			strOtherOrderByClause = ""; 
			strExpand = ""; 
					
			blEnableAdd = false; 
			blEnableEdit = false;
	
			strTableName = "vw_subpopedom";
			
			// m_lUserGroupId is formatted with %d, so only a number is inserted into the filter.
			strFilter = String.format("c_usergroup_id = %d and c_submodule_name = '通知发布'",MainActivity.m_lUserGroupId);
		    
		    DbAccessAdapter adapterForListView = new DbAccessAdapter(this);
		    adapterForListView.setProperties(strColSet,strTableName,strExpand,strKeyColumnName,strFilter,strOtherOrderByClause,columnPropertyArr,0,blEnableAdd,blEnableEdit);
	
	        if(MainActivity.m_dbAccess.queryDataForAdapter(adapterForListView) != 1)
	    	{
			    Toast.makeText(this,adapterForListView.m_strErrMsg,Toast.LENGTH_SHORT).show();
			}
		    else
		    {
	            if (adapterForListView.getCount() > 0) {
	            	String strRead = adapterForListView.getFormatedItemTextByColumnNameInDb(0,"c_edit");
	    			// As with approval, exactly "0" denies the right and any other value grants
	    			// it.
	    			if(strRead.equals("0"))
	    			{
	    				m_blCanEdit = false;
	    			}
	    			else
	    			{
	    				m_blCanEdit = true;
	    			}
	    			
	    			String strApprove = adapterForListView.getFormatedItemTextByColumnNameInDb(0,"c_enable_approve");
	    			if(strApprove.equals("0"))
	    			{
	    				m_blCanApprove = false;
	    			}
	    			else
	    			{
	    				m_blCanApprove = true;
	    			}
	    			
	            }
		    }
		 }
	}
	
	private Button.OnClickListener onClickListener_SelectDepartTo = new Button.OnClickListener() { 
	    public void onClick(View v) {
	    	
	    	// The edit right is checked before the approval state, so a user without rights sees
	    	// the permission message even on an approved record.
	    	if(!m_blCanEdit)
	    	{
	    		Toast.makeText(NotifyEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
	    	}
	    	else
	    	{
	    		if(m_blApproved)
	    		{
	    			Toast.makeText(NotifyEdit.this, "此通知单已经生效,不允许修改!", Toast.LENGTH_SHORT).show();
	    		}
	    		else
	    		{
		    		Intent intent = new Intent();
					intent.setClass(NotifyEdit.this, SelectDepartTo.class);
					NotifyEdit.this.startActivityForResult(intent,REQUEST_CODE_SELECT_DEPART_TO);
				}
	    	}
	    }
	};
    
	private Button.OnClickListener onClickListener_OfOK = new Button.OnClickListener() { 
        public void onClick(View v) {
        	if(!m_blCanEdit)
        	{
        		Toast.makeText(NotifyEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
        	}
        	else
        	{
        		if(m_blApproved)
        		{
        			Toast.makeText(NotifyEdit.this, "此通知单已经生效,不允许修改!", Toast.LENGTH_SHORT).show();
        		}
        		else
        		{
	        		String strDayQty = m_editDayQty.getText().toString();
	                String strContent = m_editContent.getText().toString();
	                // Only truly empty text is rejected; input made only of spaces passes both
	                // checks.
	                if (strDayQty.isEmpty()) {
	    				Toast.makeText(NotifyEdit.this, "未输入天数!", Toast.LENGTH_SHORT).show();
	    				return;
	                }
	                if (strContent.isEmpty()) {
	    				Toast.makeText(NotifyEdit.this, "未输入内容!", Toast.LENGTH_SHORT).show();
	    				return;
	                }
	                // Converted the same way as when loading, so a fractional day count is
	                // truncated toward zero.
	                int iDayQty =(int) MainActivity.StringToDouble(strDayQty);
	                
	                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	
				    // Hiding the keyboard before finish() keeps it from lingering over the calling
				    // screen.
				    imm.hideSoftInputFromWindow(m_editDayQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				    
				    // For example, content a'b with department 7 and 3 days gives c_notify_content
				    // = 'a''b',c_depart3_id = 7,c_date_qty = 3.
				    String strValues;
				    
				    //内容中的单引号需转义，以免破坏SQL语句
				    strValues = String.format("c_notify_content = '%s',c_depart3_id = %d,c_date_qty = %d",strContent.replace("'", "''"),m_iDepartToId,iDayQty);
				               	
		       		// The update is keyed on c_notify_id = m_iCurNotifyId; only a return of 1 is
		       		// treated as success.
		       		int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,"通知单","t_notify","c_notify_id",strValues,m_iCurNotifyId);
		    		if(iRet != 1 )
		    		{
		    			Toast.makeText(NotifyEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
		    	
		    		}
		    		else
		    		{
		    				
				        Intent intent=new Intent();		
			         	// RESULT_OK tells the caller the record was saved, as opposed to the
			         	// request-code results used for delete and approve.
			         	setResult(RESULT_OK, intent);			
			         	finish();
					}
				}
        	}
        }
    };
	    
    private Button.OnClickListener onClickListener_OfValid = new Button.OnClickListener() { 
        public void onClick(View v) {
        	// Approval is gated by the approve right alone; the edit right is not required.
        	if(!m_blCanApprove)
        	{
        		Toast.makeText(NotifyEdit.this, "没有审批权限!", Toast.LENGTH_SHORT).show();
        	}
        	else
        	{
        		if(m_blApproved)
        		{
        			Toast.makeText(NotifyEdit.this, "此通知单已经生效!", Toast.LENGTH_SHORT).show();
        		}
        		else
        		{
        			Intent intent = new Intent(); 
	        		intent.setClass(NotifyEdit.this, DialogYesNo.class);
	        		intent.putExtra("message","确定要将此通知单生效?");
	        		intent.putExtra("int_value",0);
					// Only the confirmation is requested here; the database update runs in
					// onActivityResult once the dialog returns RESULT_OK.
					startActivityForResult(intent,REQUEST_CODE_APPROVE_NOTIFY);
				}
        	}
        }
    };
	    
    
	/**
	 * Cancel needs no permission and writes nothing; it hides the keyboard and reports
	 * RESULT_CANCELED.
	 */
	private Button.OnClickListener onClickListener_OfCancel = new Button.OnClickListener() { 
        public void onClick(View v) {
        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		    imm.hideSoftInputFromWindow(m_editDayQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    
            Intent intent=new Intent();		
        	setResult(RESULT_CANCELED, intent);			
        	finish();
        }
    };
	    
    private Button.OnClickListener onClickListener_OfDelete = new Button.OnClickListener() { 
        public void onClick(View v) {
        	// Deleting uses the edit right, not a separate delete right, and is also blocked once
        	// the record is approved.
        	if(!m_blCanEdit)
        	{
        		Toast.makeText(NotifyEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
        	}
        	else
        	{
        		if(m_blApproved)
        		{
        			Toast.makeText(NotifyEdit.this, "此通知单已经生效,不允许修改!", Toast.LENGTH_SHORT).show();
        		}
        		else
        		{
		        	Intent intent = new Intent(); 
	        		intent.setClass(NotifyEdit.this, DialogYesNo.class);
	        		intent.putExtra("message","确定要删除?");
	        		intent.putExtra("int_value",0);
					startActivityForResult(intent,REQUEST_CODE_DELETE_NOTIFY);
				}
        	}
        }
    };
    
    /**
     * Looks up the name of department m_iDepartToId in vw_depart3 and shows it in txtDepartToName.
     * When no row matches, for example an id of 0 from a missing extra, the label keeps whatever
     * text it had. A query error shows a toast instead.
     */
    void showDepartToName()
    {
    	ArrayList<ColumnProperty> columnPropertyArr; 
		DbAccessAdapter adapterForListView;
		
		String strColSet; 
		String strTableName;
		String strKeyColumnName; 
		String strOtherOrderByClause; 
		String strExpand; 
			
		boolean blEnableAdd; 
		boolean blEnableEdit;
		      	
		String strFilter;
		
		columnPropertyArr = new ArrayList<ColumnProperty>();
	    columnPropertyArr.add(new ColumnProperty("c_depart3_id","c_depart3_id",80,17,0));
	    columnPropertyArr.add(new ColumnProperty("c_depart3_name","c_depart3_name",80,17,0));
	
		strColSet = "部门名称3子表"; //标题
		
		strKeyColumnName = "c_depart3_id"; 
		strOtherOrderByClause = ""; 
		strExpand = ""; 
			
		blEnableAdd = false; 
		blEnableEdit = false;
	
		strTableName = "vw_depart3";
		
		strFilter = "c_depart3_id = "+Integer.toString(m_iDepartToId);
	    
	    adapterForListView = new DbAccessAdapter(this);
	    adapterForListView.setProperties(strColSet,strTableName,strExpand,strKeyColumnName,strFilter,strOtherOrderByClause,columnPropertyArr,0,blEnableAdd,blEnableEdit);
	
        if(MainActivity.m_dbAccess.queryDataForAdapter(adapterForListView) != 1)
	    {
			Toast.makeText(this,adapterForListView.m_strErrMsg,Toast.LENGTH_SHORT).show();
		}
	    else
	    {
	    	//查出来的数据应大于0条，否则略过
            if (adapterForListView.getCount() > 0) {
                // The name is read by column position rather than by column name, so changing the
                // order of columnPropertyArr above would change which value is shown.
                String strDepartToName     = adapterForListView.getItemText(0,1);
                
                ((android.widget.TextView)findViewById(R.id.txtDepartToName)).setText(strDepartToName);
            }
	    }
    }
}
