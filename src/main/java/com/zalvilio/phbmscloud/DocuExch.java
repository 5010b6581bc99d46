/*
 * Lists transfer documents (document type 21) for the logged-in shop and department, read from
 * vw_docuout_full through a DbAccessAdapter bound to a ListView. Date-range and
 * receiving-department filters are kept as SQL fragments in fields; RetrieveDocu joins them with
 * the fixed filter and reloads the list. Taps open the editor, and long presses open the log or
 * the document-operation screen, each with its own request code. onActivityResult then updates the
 * list in place at m_iCurRow by appending, removing or re-reading one record, so m_iCurRow must
 * still point at the row that was tapped when the result comes back. Undoing an approval runs
 * through DocuOperate, several permission checks and a yes/no dialog before t_docuout is updated.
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

// 调拨单列表
public class DocuExch extends Activity {
	/**
	 * Index of the row last tapped or long-pressed. onActivityResult uses it to remove, re-read or
	 * un-approve that row. It starts at 0, so a result arriving before any tap targets the first
	 * row.
	 */
	private int m_iCurRow = 0;
	String m_strTimeFilter = ""; // 全局时间过滤
	/**
	 * Built once when the activity object is created, from MainActivity's static shop and
	 * department ids at that moment. Later changes to those ids are not picked up by this screen.
	 */
	String m_strFixFilter = String.format("c_docutype_id = 21 and c_shop_id = %d and c_depart_id = %d", MainActivity.m_lShopId, MainActivity.m_lDepartId); // 固定的过滤：只显示本店本部门的调拨单
	/**
	 * Empty means no receiving-department filter. Only the SelectDepart result sets it, and
	 * nothing in this class clears it again.
	 */
	String m_strDepart1Filter = ""; // 调入部门过滤

	// 待显示列的名称和宽度
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();

	// For ListView
	private ListView m_listViewOfColumn;	// 要显示的那些列的标题	
	private ListView m_listViewOfData;		// 要填数据
	/**
	 * Created without a context. onCreate assigns m_context before the adapter is attached to the
	 * list.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	
	boolean m_blCanEdit = false; // 修改权限
	boolean m_blCanApprove = false; // 审批权限

	/**
	 * Each screen started for a result gets a distinct code, so onActivityResult can tell which
	 * screen returned. The edit and new-document screens also signal with their own literal result
	 * codes (1509, 1528).
	 */
	private static final int REQUEST_CODE_SELECT_TIME_SPAN = 15101; // 时间过滤页面返回
	private static final int REQUEST_CODE_FILTE_BY_DEPART1 = 15102; // 调入部门选择页面返回了
	private static final int REQUEST_CODE_NEW_DOCU_EXCH = 15103; // 调拨单新建页面返回了
	private static final int REQUEST_CODE_MODI_DOCU_EXCH = 15104; // 调拨单调整页面返回了
	private static final int REQUEST_CODE_DOCU_OPERATE = 13998; // 单据操作页面返回了
	private static final int REQUEST_CODE_DOCU_DO_UNAPPROVE = 13999; // 点确定去执行撤审批动作

	private EditText m_editInput;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docu_exch);
		
		Intent intent = getIntent();
		m_blCanEdit = intent.getBooleanExtra("edit", false); // 取值：修改权限
		m_blCanApprove = intent.getBooleanExtra("approve", false); // 审批权限        
		        
		Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. No zero padding is added, so single-digit
        // months and days are written as one digit. With no time part, this bound starts at the
        // beginning of the current day.
        m_strTimeFilter = String.format("c_time >= '%d-%d-%d'", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)); // 默认过滤当天的

		ImageButton imgButton = (ImageButton) this.findViewById(R.id.btnGoBack);
		imgButton.setOnClickListener(onClickListener_OfGoBack);

		Button btn = (Button) this.findViewById(R.id.btnToday);
		btn.setOnClickListener(onClickListener);
		btn = (Button) this.findViewById(R.id.btnYesterday);
		btn.setOnClickListener(onClickListener);
		btn = (Button) this.findViewById(R.id.btnOneWeek);
		btn.setOnClickListener(onClickListener);
		btn = (Button) this.findViewById(R.id.btnTimeSpan);
		btn.setOnClickListener(onClickListener);
		btn = (Button) this.findViewById(R.id.btnTimeAll);
		btn.setOnClickListener(onClickListener);
		btn = (Button) this.findViewById(R.id.btnOneDepart1);
		btn.setOnClickListener(onClickListener);
		btn = (Button) this.findViewById(R.id.btnNewDocu);
		btn.setOnClickListener(onClickListener);

		// 初始化列表框的列头
        m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);
        
        // This list serves both as the header definition and as the column set for the data query
        // in RetrieveDocu, so headers and data cells line up by position.
        m_columnPropertyArr.clear();
        m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_docuout_id",	0, Gravity.CENTER, 4));
        m_columnPropertyArr.add(new ColumnProperty("单号", "c_docuout_no",	0, 			Gravity.LEFT,  	0));
        m_columnPropertyArr.add(new ColumnProperty("调出部门", "c_depart_name",	0, 			Gravity.LEFT,  	0));
        m_columnPropertyArr.add(new ColumnProperty("调入部门", "c_depart1_name",	160, 			Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("时间", "c_time",	80, 		Gravity.CENTER, 	22));
        m_columnPropertyArr.add(new ColumnProperty("审批", "c_approve",	40, 	Gravity.CENTER, 	19));
        m_columnPropertyArr.add(new ColumnProperty("入库审批", "c_accepted",	70, 	Gravity.CENTER, 	19));
        
        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        // The header adapter receives the same column list and the data adapter.
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);
        
        // 以下列表框绑定“列表数据适配器”   
        m_adapterForListView.m_context = this;
        m_listViewOfData.setAdapter(m_adapterForListView);
        // A tap opens the editor; a long press opens either the edit log or DocuOperate, depending
        // on the approval flag.
        m_listViewOfData.setOnItemClickListener(onItemClickListener); // 单击，进入详情编辑(Activity)
        m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener); // 长按，查看日志或进入单据操作(Activity)
        
        // First load uses the fixed shop/department filter plus the default today filter.
        RetrieveDocu();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       	super.onActivityResult(requestCode, resultCode, data);
       	
       	// The dates chosen in SelectTimeSpan are inserted into the SQL text as given, and the
       	// result replaces any previous time filter.
       	if (requestCode == REQUEST_CODE_SELECT_TIME_SPAN && resultCode == RESULT_OK) {
       		Bundle extras = data.getExtras();
       		String strTimeFrom = extras.getString("time_from");
       		String strTimeTo = extras.getString("time_to");
       		m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTimeFrom, strTimeTo);
       		RetrieveDocu();
       	} else if (requestCode == REQUEST_CODE_FILTE_BY_DEPART1 && resultCode == RESULT_OK) {
       		Bundle extras = data.getExtras();
		 	// Bundle.getInt returns 0 when the key is absent, which would produce the filter
		 	// c_depart1_id = 0.
		 	int iDepartId = extras.getInt("depart_id");			 	
		 	m_strDepart1Filter = String.format("c_depart1_id = %d", iDepartId);		 			 	
		 	RetrieveDocu();
       	} else if (requestCode == REQUEST_CODE_NEW_DOCU_EXCH && resultCode == 1509) { // 新建调拨单页面回来了
       		Bundle extras = data.getExtras();                        		   		
       		int iNewDocuId = extras.getInt("new_docu_id");
       		int iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewDocuId);
       		if (iRet != 1) {
       			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
       		} else {
       			// The scroll is posted 200 ms later, not done immediately, so it runs after this
       			// callback returns and after the appended row is counted by the list.
       			Handler handler = new Handler();   
       			handler.postDelayed(new Runnable() {
       				@Override
       				public void run() { 
       					m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1); // 最后一条
       				} 
       			}, 200);
       			
       			ShowRowCountAndAmount();
       		}	                		
       	}  else if (requestCode == REQUEST_CODE_MODI_DOCU_EXCH && resultCode == 1528) { // 删除
       		m_adapterForListView.removeItem(m_iCurRow);
       		m_adapterForListView.notifyDataSetChanged();
       		
       		ShowRowCountAndAmount();
       	}  else if (requestCode == REQUEST_CODE_MODI_DOCU_EXCH) { // 编辑
       		int iRequeryRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
       		if (iRequeryRet != 1)
       			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();			
       		
       		m_adapterForListView.notifyDataSetChanged();
       		
       		ShowRowCountAndAmount();				
		} else if (requestCode == REQUEST_CODE_DOCU_OPERATE) {
			if (resultCode == DocuOperate.RESULT_CODE_DOCU_EDIT_LOG) { // 查看日志
        		Bundle extras = data.getExtras();
			 	int iRcdId = extras.getInt("docu_id");
			 					 	            
			 	Intent intent = new Intent();
			 	intent.setClass(this, EditLog.class);
			 	intent.putExtra("record_id", iRcdId);	
			 	intent.putExtra("table_name", "调拨单");				
				startActivity(intent);
			} else if (resultCode == DocuOperate.RESULT_CODE_DOCU_UNAPPROVE) { // 撤销审批
        		data.getExtras();
			 	
			 	//只有管理员有权利撤销审核
			 	if (MainActivity.m_lUserGroupId > 1) {
		 			Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
		 			return;
			 	}
			 	
			 	int iRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);
			 	
		        // 只有开单人可以撤销已审批的单据
			 	{
				 	// The document is queried fresh from vw_docuout, not taken from the cached
				 	// row, so the checks below use the current approval state and owner.
				 	ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
				 	columnPropertyArr.add(new ColumnProperty("c_user_id", "c_user_id",	80, Gravity.CENTER, 0));
				 	columnPropertyArr.add(new ColumnProperty("c_approve", "c_approve",	80, Gravity.CENTER, 4));
	
				 	String strReadFrom = "vw_docuout";        	      
				 	String strFilter = "c_docuout_id = " + Integer.toString(iRcdId);

				 	DbAccessAdapter adapterTemp = new DbAccessAdapter(this);
					adapterTemp.setProperties("调拨单", strReadFrom, "", "c_docuout_id", strFilter, "", columnPropertyArr, 0, false, false); 
					
					int iQueryRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterTemp);
					if (iQueryRet != 1) {
						Toast.makeText(this, adapterTemp.m_strErrMsg, Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Zero rows means the document was deleted after the list was loaded.
					if (adapterTemp.getCount() <= 0) {
						Toast.makeText(this, "该单据已经不存在!", Toast.LENGTH_SHORT).show();
						return;
					}					
					
					// user_id
    				String strUserId = adapterTemp.getFormatedItemTextByColumnNameInDb(0, "c_user_id");
			 		
    				// approve
    				String strApprove = adapterTemp.getItemTextByColumnNameInDb(0, "c_approve");
    				// "0" in c_approve means not approved. Stopping here avoids asking to undo an
    				// approval that is already gone.
    				if (strApprove.equals("0")) {
			        	Toast.makeText(this, "该单据已经被撤销审批!", Toast.LENGTH_SHORT).show();
			        	return;
    				}
    					
					// The user id text is parsed as a number and truncated to long, then compared
					// with the logged-in user's id.
					long lUserId = (long)MainActivity.StringToDouble(strUserId);
			        if (lUserId != MainActivity.m_lUserId) {
			        	Toast.makeText(this, "非开单人不能撤销审批!", Toast.LENGTH_SHORT).show();
			        	return;
			        }
			 	}

			 	// 点确定去执行撤审批动作
			 	Intent intent = new Intent();
				// Nothing is changed until the user confirms. A RESULT_OK from this dialog reaches
				// the REQUEST_CODE_DOCU_DO_UNAPPROVE branch below.
				intent.setClass(this, DialogYesNo.class);
				intent.putExtra("message", "确定要撤销审批?");
		   		intent.putExtra("int_value", 0);
				startActivityForResult(intent, REQUEST_CODE_DOCU_DO_UNAPPROVE); 			 			 	
			}
       	} else if (requestCode == REQUEST_CODE_DOCU_DO_UNAPPROVE && resultCode == RESULT_OK) {
       		// Relies on m_iCurRow still being the row that was long-pressed before DocuOperate and
       		// the dialog opened.
       		int iDocuId = (int)m_adapterForListView.getItemId(m_iCurRow); // 当前选中的调拨单
		 	String strValues = String.format("c_approve = 0", MainActivity.m_lUserId);
			
			// Writes c_approve = 0 to t_docuout for this document id. A return of 1 means success;
			// otherwise the message is read from the shared login info.
			int iUpdateRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "调拨单", "t_docuout", "c_docuout_id", strValues, iDocuId);
			if (iUpdateRet != 1) {
				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "撤销完成!", Toast.LENGTH_SHORT).show();
			
				// 可以通知列表框有数据变化了。
				int iRequeryRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
				if (iRequeryRet != 1)
					Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();			
				
				m_adapterForListView.notifyDataSetChanged();
			}
       	}   
    }			
		        
	//=================================================================================================================
	//				   事件处理
	//=================================================================================================================	
		
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {     
        @Override     
        public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
        	// Both the adapter's current row and m_iCurRow are set, because onActivityResult later
        	// acts on m_iCurRow.
        	m_adapterForListView.setCurRow(position);
        	m_iCurRow = position;

        	// 单击，进入详情编辑(Activity)
        	int iRcdId = (int)m_adapterForListView.getItemId(position);
        	Intent intent = new Intent();
			intent.setClass(DocuExch.this, DocuExchEdit.class);
			intent.putExtra("docuout_id", iRcdId);
			// The list's own edit and approve rights are passed on, so the editor enforces the
			// same permissions.
			intent.putExtra("edit", m_blCanEdit); // 編輯權限
			intent.putExtra("approve", m_blCanApprove); // 審批權限
			startActivityForResult(intent, REQUEST_CODE_MODI_DOCU_EXCH);
       }
    };
    
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override     
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position,long id) {
        	m_adapterForListView.setCurRow(position);
        	m_iCurRow = position;

        	// 长按：未审批的查看日志，已审批的进入单据操作
        	int iId = (int)m_adapterForListView.getItemId(position);
        	// Uses the cached list value. An unapproved document (c_approve "0") can only show its
        	// log, while an approved one goes to DocuOperate, which can lead to un-approving.
        	String strApprove = m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow, "c_approve"); // 是否已审批
        	if (strApprove.equals("0")) {
				Intent intent = new Intent();
				intent.setClass(DocuExch.this, EditLog.class);
				intent.putExtra("record_id", iId);	
				intent.putExtra("table_name", "调拨单");					
				startActivity(intent);
        	} else {
				Intent intent = new Intent();
				intent.setClass(DocuExch.this, DocuOperate.class);
				intent.putExtra("docu_id", iId);
				startActivityForResult(intent, REQUEST_CODE_DOCU_OPERATE);
        	}
        	
        	// Returning true consumes the long press, so the tap listener does not also fire and
        	// open the editor.
        	return true; // 表示消费了事件
       }
   };

	// [退出]
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			// Result code 0 equals RESULT_CANCELED.
			setResult(0, intent);		
			finish();
		}
	};

	// 统一事件处理
    private View.OnClickListener onClickListener = new View.OnClickListener() {       
        @Override
        public void onClick(View v) {
            // One listener serves all seven filter and new-document buttons, dispatching on the
            // view id.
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
            } else if (id == R.id.btnOneDepart1) {
            	onButtonOneDepart1();
            } else if (id == R.id.btnNewDocu) {
            	onButtonNewDocu();
            }                                                         
        } // end onClick
    };
    
    void onButtonToday()
    {
    	Calendar c = Calendar.getInstance();
        m_strTimeFilter = String.format("c_time >= '%d-%d-%d'", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        RetrieveDocu();
    }
    
    void onButtonYesterday()
    {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls across month and year boundaries, so on the 1st of a month this gives
        // the last day of the previous month.
        c.add(Calendar.DAY_OF_MONTH, -1);         
        String strTime1 = String.format("%d-%d-%d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        // The upper bound carries 23:59:59 so that every time on that day falls inside the range.
        String strTime2 = String.format("%d-%d-%d 23:59:59", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        
        m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);
        RetrieveDocu();            	
    }
    
    void onButtonOneWeek()
    {
    	Calendar c0 = Calendar.getInstance();
    	c0.get(Calendar.MONTH);

        Calendar c = Calendar.getInstance();
        // The range runs from the start of the day seven days back to the end of today, covering
        // eight calendar dates.
        c.add(Calendar.DAY_OF_MONTH, -7);         

        String strTime1 = String.format("%d-%d-%d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        String strTime2 = String.format("%d-%d-%d 23:59:59", c0.get(Calendar.YEAR), c0.get(Calendar.MONTH) + 1, c0.get(Calendar.DAY_OF_MONTH));
        
        m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);
        RetrieveDocu();            	
    }
    
    void onButtonTimeSpan()
    {
        Intent intent = new Intent();
        intent.setClass(this, SelectTimeSpan.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN); 	
    }
    
    void onButtonTimeAll()
    {
    	// RetrieveDocu skips an empty fragment, leaving only the fixed and department filters.
    	m_strTimeFilter = ""; // 全部，不过滤时间了
        RetrieveDocu();
    }
    
    void onButtonOneDepart1()
    {
        Intent intent = new Intent();
        intent.setClass(this, SelectDepart.class);
        startActivityForResult(intent, REQUEST_CODE_FILTE_BY_DEPART1); 	
    }
    
    void onButtonNewDocu()
    {
    	// 1、权限判断
		if (!m_blCanEdit) {
			// The checks run in order: edit right, then login, then the chain head-office rule.
			// The first failure shows a toast and stops.
			Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
			return;
		}
				
		// 2、用户判断
		if (MainActivity.m_lUserId == 0) {
			Toast.makeText(this, "未登录!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// When both flags are 1 (multi-department chain, head-office user), creating a transfer
		// document is refused.
		if (MainActivity.m_lIsMultyDepart == 1 && MainActivity.m_lIsHeader == 1) {
			Toast.makeText(this, "连锁总部不允许调拨!", Toast.LENGTH_SHORT).show();
			return;
		}		
		
		// A positive id means an existing local transfer draft is reused, and its user, shop and
		// department are overwritten with the current login. Otherwise a new one is created,
		// seeded with the first vendor and client (either may be 0 if none was found).
		int iDocuId = MainActivity.m_mainActivity.getLastDocuId(MainActivity.DOCU_TYPE_EXCH); // 调拨单
		if (iDocuId <= 0) {
			int iVendorId = this.getFirstVendorId();
			int iClient = this.getFirstClientId();
			iDocuId = MainActivity.m_mainActivity.newLocalDocu(MainActivity.m_dbAccess.m_loginInfo, MainActivity.DOCU_TYPE_EXCH, iVendorId, iClient);
			// A non-positive id from newLocalDocu means creation failed, so the editor is not
			// opened.
			if (iDocuId <= 0) {
				Toast.makeText(this, "新建调拨单失败!", Toast.LENGTH_SHORT).show();
			    return;
			}
		} else {										
			MainActivity.m_mainActivity.updateDocuUser(iDocuId, MainActivity.m_dbAccess.m_loginInfo.mUserId);
			MainActivity.m_mainActivity.updateDocuShopAndDepart(iDocuId, MainActivity.m_dbAccess.m_loginInfo.mShopId, MainActivity.m_dbAccess.m_loginInfo.mDepartId);
		}
		
        // 新建调拨单
        Intent intent = new Intent();
        intent.setClass(DocuExch.this, NewDocuExch.class);
        intent.putExtra("docu_id", iDocuId);
        startActivityForResult(intent, REQUEST_CODE_NEW_DOCU_EXCH); 			
    }
	
	// 查询调拨单列表
	boolean RetrieveDocu()
	{
        String strReadFrom = "vw_docuout_full";
        
		// Non-empty fragments are joined with "and". For example, the today filter plus department
		// 5 gives the fixed filter, then "and c_time >= '...'", then "and c_depart1_id = 5".
		String strFilter = m_strFixFilter; // 总是过滤，只显示本店本部门的调拨单
		if (!m_strTimeFilter.isEmpty()) {
			if (!strFilter.isEmpty())
				strFilter += " and " + m_strTimeFilter;
			else
				strFilter = m_strTimeFilter;
		}
		
		if (!m_strDepart1Filter.isEmpty()) {
			if (!strFilter.isEmpty())
				strFilter += " and " + m_strDepart1Filter;
			else
				strFilter = m_strDepart1Filter;
		}

		// Reads from the view vw_docuout_full, with t_docuout as the table and c_docuout_id as the
		// key column, using the same column list as the headers.
		m_adapterForListView.setProperties("调拨单", strReadFrom, "t_docuout", "c_docuout_id", strFilter, "c_time", m_columnPropertyArr, 0, false, false);

        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
        // A return of 1 means success. On failure the error is shown, false is returned, and the
        // row-count label is left unchanged.
        if (iRet != 1) {
        	Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            return false;
        }              			
        
        ShowRowCountAndAmount();
        return true;
	}
	
	void ShowRowCountAndAmount()
	{
		// Only the number of rows currently in the adapter is shown. No amount is summed.
		String strTotal = String.format("合计 :      %d行", m_adapterForListView.getCount());
    	TextView textView = (TextView)this.findViewById(R.id.textSum);
    	textView.setText(strTotal);
	}
	
	// 获得第一个供应商
	int getFirstVendorId()
    {
 		//要读哪几列
        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();

        columnPropertyArr.add(new ColumnProperty("供应商ID",   "c_vendor_id",	80, Gravity.CENTER, 0));                              	
        columnPropertyArr.add(new ColumnProperty("供应商编号",   "c_vendor_no",	80, Gravity.CENTER, 0));                              	
        columnPropertyArr.add(new ColumnProperty("供应商名称",   "c_vendor_name",	80, Gravity.CENTER, 0));

        String strReadFrom = "t_vendor";
        // The subquery picks the smallest c_vendor_id among rows with c_is_vendor = 1, so at most
        // the lowest matching id is returned.
        String strFilter = "c_vendor_id = (select min(c_vendor_id) from t_vendor where c_is_vendor = 1)"; // 必须是供货商
        
        DbAccessAdapter adapterForDrop = new DbAccessAdapter(this); 
        adapterForDrop.setProperties("供货商名称子表", strReadFrom, "", "c_vendor_id", strFilter, "", columnPropertyArr, 0, false, false);
        
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForDrop);
        if (iRet != 1) {
        	Toast.makeText(this, adapterForDrop.m_strErrMsg, Toast.LENGTH_SHORT).show();
        	return 0;
        }

        if (adapterForDrop.getCount() > 0) {	                     	
        	// Column 0 is c_vendor_id, the first column listed above. The text is parsed as a
        	// double and rounded, so text such as "12.0" still yields 12. Non-numeric text would
        	// make Double.parseDouble throw.
        	int iVendorId = (int)Math.round(Double.parseDouble(adapterForDrop.getItemText(0, 0)));
        	return iVendorId;
        }              					                        	
    	
    	// 0 is returned both when the query fails (after a toast) and when no vendor row exists,
    	// and callers cannot tell the two apart.
    	return 0; 
    }
	
	// 获得第一个客户
	int getFirstClientId()
    {        		
   		//要读哪几列
        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();

        columnPropertyArr.add(new ColumnProperty("客户ID",   "c_client_id",	80, Gravity.CENTER, 0));                              	
        columnPropertyArr.add(new ColumnProperty("客户编号",   "c_client_no",	80, Gravity.CENTER, 0));                              	
        columnPropertyArr.add(new ColumnProperty("客户名称",   "c_client_name",	80, Gravity.CENTER, 0));

        String strReadFrom = "t_client";
        // Same pattern as the vendor lookup: the lowest c_client_id flagged with c_is_client = 1.
        String strFilter = "c_client_id = (select min(c_client_id) from t_client where c_is_client = 1)";
        
        DbAccessAdapter adapterForDrop = new DbAccessAdapter(this); 
        adapterForDrop.setProperties("客户名称子表", strReadFrom, "", "c_client_id", strFilter, "", columnPropertyArr, 0, false, false);
        
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForDrop);
        if (iRet != 1) {
        	Toast.makeText(this, adapterForDrop.m_strErrMsg, Toast.LENGTH_SHORT).show();
        	return 0;
        }

        if (adapterForDrop.getCount() > 0) {	                     	
        	// Column 0 is c_client_id. It is parsed and rounded the same way as the vendor id.
        	int iClient = (int)Math.round(Double.parseDouble(adapterForDrop.getItemText(0, 0)));
        	return iClient;
        }               
    	
    	// 0 covers both a failed query and a table without any flagged client.
    	return 0; 

    }	
}
