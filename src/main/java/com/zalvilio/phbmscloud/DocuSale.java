/*
 * Lists the sales documents of the current shop and department in a grid made of a header ListView
 * and a data ListView, with a total line underneath. onCreate reads the edit and approve flags,
 * sets the time filter to today, defines the columns and fills the grid through RetrieveDocu.
 * Filter buttons either rewrite the time filter and requery at once, or open a picker whose answer
 * arrives in onActivityResult. Tapping a row opens the editor, and a long press opens the edit log
 * or the approve/unapprove screen. m_iCurRow is the state these steps share: the listeners set it,
 * and onActivityResult later uses it to delete, requery or identify the affected row.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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

public class DocuSale extends Activity {
	/**
	 * Each request code tells onActivityResult which child activity is returning, so all of them
	 * must be distinct.
	 */
	private final static int REQUEST_CODE_DOCU_OPERATE = 13998;
	private final static int REQUEST_CODE_DOCU_DO_UNAPPROVE = 13999;
	private final static int REQUEST_CODE_SELECT_TIME_SPAN = 14101;
	private final static int REQUEST_CODE_FILTE_BY_CLIENT = 14102;
	private final static int REQUEST_CODE_NEW_DOCU_SALE = 14103;
	private final static int REQUEST_CODE_MODI_DOCU_SALE = 14104;
	
	private EditText m_editInput;	// top 编辑框
	private ListView m_listViewOfColumn;	// column list view
	private ListView m_listViewOfData;		// data list view
	
	/**
	 * Row last tapped or long-pressed; it must be set before a child is started, because the
	 * result handlers act on this row after the child returns.
	 */
	private int m_iCurRow = 0;
	
	/**
	 * An empty string means no time limit; RetrieveDocu skips it then.
	 */
	String m_strTimeFilter = "";
	/**
	 * Built once when the activity object is created, from the shop and department ids held in
	 * MainActivity at that moment; it is never empty, so later fragments are always joined with "
	 * and ".
	 */
	String m_strFixFilter = String.format("c_docutype_id = 2 and c_shop_id = %d and c_depart_id = %d", 
			MainActivity.m_lShopId, MainActivity.m_lDepartId);
	/**
	 * Stays empty until the client picker returns; only that result sets it.
	 */
	String m_strClientFilter = "";
	
	// 定义列属性
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	
	// 数据适配器
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);

	/**
	 * Filled from the launching intent; m_blCanEdit gates new documents, and both flags are passed
	 * on to the editor.
	 */
	boolean m_blCanEdit = false;
	boolean m_blCanApprove = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.docu_sale);		
		
		// 输入参数
		Intent intent = getIntent();
		// A missing extra gives false, so a caller that passes nothing gets read-only behaviour.
		m_blCanEdit = intent.getBooleanExtra("edit", false);
		m_blCanApprove = intent.getBooleanExtra("approve", false);
		
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1 (month index 2 becomes 3); with no time part,
		// the bound is the start of today.
		m_strTimeFilter = String.format("c_time >= '%d-%d-%d'",
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		
		// 按钮事件
		ImageButton buttonFinish = (ImageButton)findViewById(R.id.btnGoBack);
		// Goes back with RESULT_CANCELED and an empty intent.
		buttonFinish.setOnClickListener(onClickListener_OfGoBack);
		
		Button buttonToday = (Button)findViewById(R.id.btnToday);
		// All filter buttons and the new-document button share one listener that dispatches on
		// view id.
		buttonToday.setOnClickListener(onClickListener);
		Button buttonYesteday = (Button)findViewById(R.id.btnYesterday);
		buttonYesteday.setOnClickListener(onClickListener);
		Button buttonOneWeek = (Button)findViewById(R.id.btnOneWeek);
		buttonOneWeek.setOnClickListener(onClickListener);
		Button buttonTimeSpan = (Button)findViewById(R.id.btnTimeSpan);
		buttonTimeSpan.setOnClickListener(onClickListener);
		Button buttonTimeAll = (Button)findViewById(R.id.btnTimeAll);
		buttonTimeAll.setOnClickListener(onClickListener);
		Button buttonOneClient = (Button)findViewById(R.id.btnOneClient);
		buttonOneClient.setOnClickListener(onClickListener);
		
		Button buttonNewDocu = (Button)findViewById(R.id.btnNewDocu);
		buttonNewDocu.setOnClickListener(onClickListener);
		
		// 网格列标题等
		m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);

		m_columnPropertyArr.clear();
		
		// Each entry gives header text, database column name, width, alignment and a further int
		// defined by ColumnProperty; ShowRowCountAndAmount finds the amount column by its database
		// name, not by its position.
		m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_docuout_id", 0, 
				Gravity.CENTER, 4) );
		m_columnPropertyArr.add(new ColumnProperty("单号", "c_docuout_no", 0, 
				Gravity.LEFT, 0) );
		m_columnPropertyArr.add(new ColumnProperty("客户", "c_client_name", 105, 
				Gravity.LEFT, 0) );
		m_columnPropertyArr.add(new ColumnProperty("制单", "c_user_name", 50, 
				Gravity.CENTER, 0) );
		m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 80, 
				Gravity.CENTER, 22) );
		m_columnPropertyArr.add(new ColumnProperty("审批", "c_approve", 35, 
				Gravity.CENTER, 19) );
		m_columnPropertyArr.add(new ColumnProperty("结算", "c_payed", 35, 
				Gravity.CENTER, 19) );
		m_columnPropertyArr.add(new ColumnProperty("金额", "c_out_total_amt_of_tax", 70, 
				Gravity.RIGHT, 6) );
		
		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		// The header adapter receives the data adapter as well as the columns, so both grids work
		// from the same column list.
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);		
		
		// The data adapter was built with a null context, so its context must be set here before
		// the list uses it.
		m_adapterForListView.m_context = this;		
		m_listViewOfData.setAdapter(m_adapterForListView);

		// 事件
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
		
		// 首次填充表格
		RetrieveDocu();
	}

	// 事件
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 当点击单行 不管什么列 什么单元格 都执行这里
			m_adapterForListView.setCurRow(position);	// 设置当前行
			m_iCurRow = position;
			// The item id is the record id, cast to int and passed as docuout_id.
			int iRcdId = (int)m_adapterForListView.getItemId(position);
			
			// 打开销售单编辑模块
			Intent intent = new Intent();
			intent.setClass(DocuSale.this, DocuSaleEdit.class);
			
			// 参数
			intent.putExtra("docuout_id", iRcdId);
	        
	        intent.putExtra("edit", m_blCanEdit);
	        intent.putExtra("approve", m_blCanApprove);
			
			// 子模块
			startActivityForResult(intent, REQUEST_CODE_MODI_DOCU_SALE);
		}
	};
	
	private OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
			m_adapterForListView.setCurRow(position);	// 设置当前行
			m_iCurRow = position;
			int iId = (int)m_adapterForListView.getItemId(position);
			
			// A c_approve value of "0" goes straight to the edit log; any other value opens
			// DocuOperate, whose result may lead to the edit log or to unapproval.
			String strApprove = m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow, "c_approve");
			if(strApprove.equals("0")){
				// 查看编辑日志
				Intent intent = new Intent();
				intent.setClass(DocuSale.this, EditLog.class);
				intent.putExtra("record_id", iId);
				intent.putExtra("table_name", "销售单");
				startActivity(intent);
			}
			else{
				// 审核/撤销审核
				Intent intent = new Intent();
				intent.setClass(DocuSale.this, DocuOperate.class);
				intent.putExtra("docu_id", iId);
				startActivityForResult(intent, REQUEST_CODE_DOCU_OPERATE);

			}
			
			// Returning true consumes the long press, so the item click listener does not also
			// open the editor.
			return true;	// 这里必须true
		}
	};
	
	// 事件
	private OnClickListener onClickListener_OfGoBack = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			
			finish();
		}
	};
	
	private OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Clicks from ids not listed below are ignored.
			int id = v.getId();
			
			if(id == R.id.btnToday) onButtonToday();
			else if(id == R.id.btnYesterday) onButtonYesterday();
			else if(id == R.id.btnOneWeek) onButtonOneWeek();
			else if(id == R.id.btnTimeSpan) onButtonTimeSpan();
			else if(id == R.id.btnTimeAll) onButtonTimeAll();
			else if(id == R.id.btnOneClient) onButtonOneClient();
			else if(id == R.id.btnNewDocu) onButtonNewDocu();
		}
	};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// The branches test requestCode together with resultCode, so their order matters: the 528
    	// edit branch must come before the general edit branch, or a removed row would be
    	// requeried instead.
    	if(requestCode == REQUEST_CODE_SELECT_TIME_SPAN 
    			&& resultCode == RESULT_OK){
    		//数据是使用Intent返回
    		Bundle bundle = data.getExtras();
    		String strTimeFrom = bundle.getString("time_from");
    		String strTimeTo = bundle.getString("time_to");
    		
    		// Only the time filter is replaced, so a client filter set earlier still applies.
    		m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTimeFrom, strTimeTo);
    		
    		RetrieveDocu();
        }  
    	else if(requestCode == REQUEST_CODE_FILTE_BY_CLIENT 
    			&& resultCode == RESULT_OK){
    		//数据是使用Intent返回
    		Bundle bundle = data.getExtras();
    		int iClientId = bundle.getInt("client_id");
    		
    		// The client filter is combined with whatever time filter is current.
    		m_strClientFilter = String.format("c_client_id = %d", iClientId);
    		
    		RetrieveDocu();
        }
    	else if(requestCode == REQUEST_CODE_NEW_DOCU_SALE 
    			&& resultCode == 509){	// 新建单据模块的返回 传来新建的单据id
    		//数据是使用Intent返回
    		Bundle bundle = data.getExtras();
    		int iNewDocuId = bundle.getInt("new_docu_id");
			
			// 查单行 添加到grid末尾
			int iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewDocuId);
			if(iRet != 1){
				Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}else{
				// 滚动到最后
				new Handler().postDelayed(new Runnable() {
		            public void run() {
		                // 滚动到grid 最底部
		            	m_listViewOfData.setSelection(m_listViewOfData.getCount()-1);		
		            }
		        }, 200);
				
				ShowRowCountAndAmount();	// 显示一下合计行数、金额
			}
    	}
    	else if(requestCode == REQUEST_CODE_MODI_DOCU_SALE 
    			&& resultCode == 528){	// 编辑单据模块的返回
    		// 删除当前行
			m_adapterForListView.removeItem(m_iCurRow);
			m_adapterForListView.notifyDataSetChanged();
			
			// 重新显示一下合计行数、金额
			ShowRowCountAndAmount();
    	}
    	else if(requestCode == REQUEST_CODE_MODI_DOCU_SALE ){	// 编辑单据模块的返回
    		// 重新查这一行 替换原有数据
			int iRequeryRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
			if(iRequeryRet != 1){
				Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
			m_adapterForListView.notifyDataSetChanged();
			
			// 重新显示一下合计行数、金额
			ShowRowCountAndAmount();
    	}
    	else if(requestCode == REQUEST_CODE_DOCU_OPERATE){
    		// 长按操作模块的返回
    		if(resultCode == DocuOperate.RESULT_CODE_DOCU_EDIT_LOG){
    			Bundle bundle = data.getExtras();
    			int iRcdId = bundle.getInt("docu_id");
    			
    			Intent intent = new Intent();
				intent.setClass(DocuSale.this, EditLog.class);
				intent.putExtra("record_id", iRcdId);
				intent.putExtra("table_name", "销售单");
				startActivity(intent);
    		}else if(resultCode == DocuOperate.RESULT_CODE_DOCU_UNAPPROVE){
    			Bundle bundle = data.getExtras();
    			
    			// 检查是否有权限
				if(MainActivity.m_lUserGroupId > 1){
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
					return ;
				}
				
				// m_iCurRow still points at the long-pressed row, because nothing between the long
				// press and this result changes it.
				int iDocuId = (int)m_adapterForListView.getItemId(m_iCurRow);
				
				// 检查本单据是否已经被撤销了
				ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
				columnPropertyArr.add(new ColumnProperty("c_user_id", "c_user_id", 80, 
						Gravity.CENTER, 0));
				columnPropertyArr.add(new ColumnProperty("c_approve", "c_approve", 80, 
						Gravity.CENTER, 4));	

				String strReadFrom = "vw_docuout";
				String strFilter = "c_docuout_id = " + Integer.toString(iDocuId);
						
				DbAccessAdapter adapter = new DbAccessAdapter(this);
				adapter.setProperties("销售单", strReadFrom, "",	/// 查询
						"c_docuout_id", strFilter, "",
						columnPropertyArr, 0, false, false);
				
				int iQueryRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
				if(iQueryRet != 1){
					Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
				}
				else{
					if(adapter.getCount() > 0){
						// 检查开单人是不是本人
						String strUserId = adapter.getFormatedItemTextByColumnNameInDb(0, "c_user_id");
						String strApprove = adapter.getItemTextByColumnNameInDb(0, "c_approve");
						// "0" in c_approve is treated as already unapproved, and the flow stops
						// with a message.
						if(strApprove.equals("0")){	// 已经被撤销了
							Toast.makeText(this, "该单据已经被撤销审批!", Toast.LENGTH_SHORT).show();
						}
						else{
							// The user id text is parsed as a double and truncated to long before
							// it is compared with the logged-in user.
							long lUserId = (long)MainActivity.StringToDouble(strUserId);
							if(lUserId != MainActivity.m_lUserId){
								Toast.makeText(this, "非开单人不能撤销审批!", Toast.LENGTH_SHORT).show();
							}
							else{
								// 弹出询问对话框
								Intent intent = new Intent();
								intent.setClass(this, DialogYesNo.class);
								intent.putExtra("message", "确定要撤销审批?");
								intent.putExtra("int_value", 0);
								// The confirmation answer returns under REQUEST_CODE_DO_UNAPPROVE;
								// only RESULT_OK leads to the update below.
								startActivityForResult(intent, REQUEST_CODE_DOCU_DO_UNAPPROVE);
							}
						}
						
					}else{
						Toast.makeText(this, "该单据已经不存在!", Toast.LENGTH_SHORT).show();
					}
				}

    		}
    	}
    	else if(requestCode == REQUEST_CODE_DOCU_DO_UNAPPROVE
    			&& resultCode == RESULT_OK){
    		// 获取 单据 id
    		int iDocuId = (int)m_adapterForListView.getItemId(m_iCurRow);
    		
    		// 更新 c_approve = 0
    		String strValues = String.format("c_approve = 0", 
    				MainActivity.m_lUserId);
    		
			// Sets c_approve to 0 on the t_docuout row keyed by c_docuout_id; 1 means success, and
			// on failure the message is in the login info's mErrMsg.
			int iUpdateRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
					"销售单", "t_docuout", "c_docuout_id", strValues, iDocuId);
			if(iUpdateRet != 1){
				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "撤销完成!", Toast.LENGTH_SHORT).show();
				// 重新查这一行 替换原有数据
				int iRequeryRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
				if(iRequeryRet != 1){
					Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
				}
				m_adapterForListView.notifyDataSetChanged();
			}
    	}
    }
    
	void onButtonToday(){
		// 获取当前时间
		Calendar cal = Calendar.getInstance();
		
		// Same start-of-today bound that onCreate sets.
		m_strTimeFilter = String.format("c_time >= '%d-%d-%d'", 
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 
				cal.get(Calendar.DAY_OF_MONTH));
		RetrieveDocu();
	}
	
	void onButtonYesterday(){
		// 获取当前时间
		Calendar cal = Calendar.getInstance();
		// Calendar.add rolls across month and year ends, so the 1st of a month moves back to the
		// last day of the previous month.
		cal.add(Calendar.DATE, -1);
		
		String strTime1 = String.format("%d-%d-%d", 
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 
				cal.get(Calendar.DAY_OF_MONTH));
		// An upper bound of 23:59:59 takes in the whole of yesterday, not just its first instant.
		String strTime2 = String.format("%d-%d-%d 23:59:59", 
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 
				cal.get(Calendar.DAY_OF_MONTH));
		
		m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);
		RetrieveDocu();
	}
	
	void onButtonOneWeek(){
		// 获取当前时间
		Calendar cal1= Calendar.getInstance();
		int iMonth = cal1.get(Calendar.MONTH);
		
		Calendar cal = Calendar.getInstance();
		// The window runs from the start of the day seven days back to the end of today, so it
		// covers eight calendar days.
		cal.add(Calendar.DATE, -7);
		
		String strTime1 = String.format("%d-%d-%d", 
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 
				cal.get(Calendar.DAY_OF_MONTH));
		String strTime2 = String.format("%d-%d-%d 23:59:59", 
				cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH) + 1, 
				cal1.get(Calendar.DAY_OF_MONTH));
		
		m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);
		RetrieveDocu();
	}
	
	void onButtonTimeSpan(){
		Intent intent = new Intent();
		intent.setClass(this, SelectTimeSpan.class);
		// The chosen span comes back in the REQUEST_CODE_SELECT_TIME_SPAN branch.
		startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);
	}
	
	void onButtonTimeAll(){
		// Clears only the time limit; a client filter stays in force.
		m_strTimeFilter = "";
		RetrieveDocu();
	}
	
	void onButtonOneClient(){
		Intent intent = new Intent();
		intent.setClass(this, SelectClient.class);
		// The chosen client comes back in the REQUEST_CODE_FILTE_BY_CLIENT branch.
		startActivityForResult(intent, REQUEST_CODE_FILTE_BY_CLIENT);
	}
	
	/**
	 * Three guards run in order: the edit right, a logged-in user (id 0 means none), and chain
	 * headquarters, which may not create sales documents.
	 */
	void onButtonNewDocu(){
		// 判断权限
		if(m_blCanEdit == false){
			Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		// 判断是否已经登录
		if(MainActivity.m_lUserId == 0){
			Toast.makeText(this, "未登录!", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		// 总部不允许开单
		if(MainActivity.m_lIsMultyDepart == 1 && MainActivity.m_lIsHeader == 1){
			Toast.makeText(this, "连锁总部不允许售单!", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		// 新建单据 只是赋 单据id 值
		int iDocuId = MainActivity.m_mainActivity.getLastDocuId(MainActivity.DOCU_TYPE_SALE);
		if(iDocuId <= 0){
			int iVendorId = getFirstVendorId();
			int iClient = getFirstClientId();
			
			// 直接在本线程新建
			iDocuId = MainActivity.m_mainActivity.newLocalDocu(MainActivity.m_dbAccess.m_loginInfo, 
					MainActivity.DOCU_TYPE_SALE, iVendorId, iClient);
			if(iDocuId <= 0){
				Toast.makeText(this, "新建销售单失败!", Toast.LENGTH_SHORT).show();
				return ;
			}
		}
		else{	// 使用已经存在的单据, 同时更新单据的当前用户、门店、部门
			// A reused document is reassigned to the current login's user, shop and department
			// before it opens.
			MainActivity.m_mainActivity.updateDocuUser(iDocuId,
					MainActivity.m_dbAccess.m_loginInfo.mUserId);
			MainActivity.m_mainActivity.updateDocuShopAndDepart(iDocuId,
					MainActivity.m_dbAccess.m_loginInfo.mShopId,
					MainActivity.m_dbAccess.m_loginInfo.mDepartId);
		}
		
		// 启动新建销售单子模块
		Intent intent = new Intent();
		intent.setClass(this, NewDocuSale.class);
		intent.putExtra("docu_id", iDocuId);
		
		// A successful creation returns code 509 with the new id, and that row is appended to the
		// grid.
		startActivityForResult(intent, REQUEST_CODE_NEW_DOCU_SALE);
	}
	
	/**
	 * Joins the fixed, time and client fragments with " and ", skipping empty ones; for example,
	 * the fixed filter plus today's filter gives "c_docutype_id = 2 and c_shop_id = ... and c_time
	 * >= '...'".
	 */
	boolean RetrieveDocu(){	// 通常 筛选条件在 t_docuxxxx 中 而显示字段在vw_docuxxxx 中
		
		// 固定过滤条件
		String strFilter = m_strFixFilter;
		
		if(m_strTimeFilter.isEmpty() == false){
			if(strFilter.isEmpty() == false){
				strFilter += " and " + m_strTimeFilter;
			}else{
				strFilter = m_strTimeFilter;
			}
		}
		
		if(m_strClientFilter.isEmpty() == false){
			if(strFilter.isEmpty() == false){
				strFilter += " and " + m_strClientFilter;
			}else{
				strFilter = m_strClientFilter;
			}
		}
		
		// Columns come from vw_docuout_full ordered by c_time, with t_docuout as the second table
		// name and c_docuout_id as the key.
		m_adapterForListView.setProperties("销售单", "vw_docuout_full", "t_docuout",	/// 查询
				"c_docuout_id", strFilter, "c_time",
				m_columnPropertyArr, 0, false, false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
		// On failure the toast shows the adapter's error, and the totals line is left as it was.
		if(iRet != 1){
			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// 显示一下合计行数、金额
		ShowRowCountAndAmount();
		return true;
	}
	
	void ShowRowCountAndAmount(){
		// Shows the row count and the sum of the amount column, found by its database name and
		// printed to two decimals.
		String strTotal = String.format("合计 :      %d行        总金额: %.2f", m_adapterForListView.getCount(),
				m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_out_total_amt_of_tax")));
		TextView textView = (TextView)findViewById(R.id.textSum);
		textView.setText(strTotal);
	}
	
	int getFirstVendorId(){
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80, 
				Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, 
				Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, 
				Gravity.CENTER, 0));

		// The subquery selects the lowest c_vendor_id among rows flagged c_is_vendor = 1.
		String strFilter = "c_vendor_id = (select min(c_vendor_id) from t_vendor where c_is_vendor = 1)";
				
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("供货商名称子表", "t_vendor", "",	/// 查询
				"c_vendor_id", strFilter, "",
				columnPropertyArr, 0, false, false);
		
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if(iRet != 1){
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else{
			if(adapter.getCount() > 0){
				// Column 0 is c_vendor_id; its text is parsed as a double and rounded, so "12.0"
				// gives 12.
				int iVendorId = (int)Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
				
				return iVendorId;
			}
		}
		
		// 0 is returned both when the query fails and when no vendor matches.
		return 0;
	}
	
	int getFirstClientId(){
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id", 80, 
				Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("客户编号", "c_client_no", 80, 
				Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name", 80, 
				Gravity.CENTER, 0));

		// The subquery selects the lowest c_client_id among rows flagged c_is_client = 1.
		String strFilter = "c_client_id = (select min(c_client_id) from t_client where c_is_client = 1)";
				
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("客户名称子表", "t_client", "",	/// 查询
				"c_client_id", strFilter, "",
				columnPropertyArr, 0, false, false);
		
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if(iRet != 1){
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else{
			if(adapter.getCount() > 0){
				// Column 0 is c_client_id, parsed and rounded in the same way as the vendor id.
				int iClientId = (int)Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
				
				return iClientId;
			}
		}
		
		// 0 is returned both on query failure and when no client matches, and onButtonNewDocu
		// passes it on unchanged.
		return 0;
	}
}
