/*
 * Lists stock-check documents for the current shop and department, and handles filtering,
 * creating, opening and un-approving them. onCreate sets up the column layout and a today-only
 * time filter, then calls RetrieveDocu, which joins the fixed, time and employee filters into one
 * condition and reloads the shared list adapter. Row taps and the "new" button start other
 * activities, and onActivityResult handles each reply by request code, either updating a single
 * adapter row or starting the next step. m_iCurRow holds the tapped row between a launch and its
 * reply, so every row-level result handler depends on it still pointing at that row.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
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
 * Reads through the shared MainActivity.m_dbAccess and MainActivity's static shop, department and
 * user ids, so those must be set before this activity starts.
 */
public class DocuCheck extends Activity {
	/**
	 * Set on every tap or long tap, and read later in onActivityResult to find which adapter row
	 * to remove, requery or un-approve.
	 */
	private int m_iCurRow = 0;

	String m_strTimeFilter = "";
	/**
	 * Built once when the instance is created from MainActivity's shop and department ids, so it
	 * does not change afterwards. It is never empty, so in RetrieveDocu the other filters are
	 * always appended after it with " and ".
	 */
	String m_strFixFilter = String.format("c_docutype_id = 13 and c_shop_id = %d and c_depart_id = %d", MainActivity.m_lShopId, MainActivity.m_lDepartId);
	String m_strEmpFilter = "";


	/**
	 * These codes let onActivityResult tell which launched activity a result belongs to. Each
	 * request code must stay distinct.
	 */
	private static final int REQUEST_CODE_SELECT_TIME_SPAN = 19101;
	private static final int REQUEST_CODE_NEW_DOCU_CHECK = 19103;
	private static final int REQUEST_CODE_MODI_DOCU_CHECK = 19104;
	private static final int REQUEST_CODE_DOCU_OPERATE = 13998;
	private static final int REQUEST_CODE_DOCU_DO_UNAPPROVE = 13999;
	
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Holds the rows shown in the data list and is reused for every query. RetrieveDocu replaces
	 * its properties and contents instead of building a new adapter.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	boolean m_blCanEdit = false;
	boolean m_blCanApprove = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docu_check);
		
		Intent intent = getIntent();
		// These permission flags come from the caller, default to false, and are passed on to the
		// detail screen.
		m_blCanEdit = intent.getBooleanExtra("edit", false);
		m_blCanApprove = intent.getBooleanExtra("approve", false);

		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1. The %d format does no zero padding, so a
		// single-digit month or day is written with one digit.
		m_strTimeFilter = String.format("c_time >= \'%d-%d-%d\'", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));

		ImageButton btnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(onClickListener_OfGoBack);
		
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

		Button btnNewDocu = (Button) findViewById(R.id.btnNewDocu);
		btnNewDocu.setOnClickListener(onClickListener);
		
		m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);			// 字段名列表
		m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);				// 数据列表
		
		m_columnPropertyArr.clear();
		// The header list and the data list share one column definition. The field name of each
		// column is the database column that the adapter reads, and lookups such as c_approve by
		// column name depend on it.
		m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_docucheck_id", 0, Gravity.CENTER, 4));
		m_columnPropertyArr.add(new ColumnProperty("单号", "c_docucheck_no", 80, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("部门", "c_depart_name", 0, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 80, Gravity.CENTER, 22));
		m_columnPropertyArr.add(new ColumnProperty("生效", "c_effective", 40, Gravity.CENTER, 19));
		m_columnPropertyArr.add(new ColumnProperty("审批", "c_approve", 40, Gravity.CENTER, 19));
		m_columnPropertyArr.add(new ColumnProperty("实盘金额", "c_actual_store_amount", 80, Gravity.RIGHT, 6));
		
	    ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
	    // Links the header adapter to the data adapter so the two lists are built from the same
	    // column properties.
	    adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);

	    m_listViewOfColumn.setAdapter(adapterOfColumn);	    

	    m_adapterForListView.m_context = this;
	    m_listViewOfData.setAdapter(m_adapterForListView);

		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
		
		// Runs the first query right away with the fixed filter plus today's time filter.
		RetrieveDocu();
	}
	
	
    private AdapterView.OnItemClickListener onItemClickListener = 
       	 new AdapterView.OnItemClickListener()
       	 {
    	        @Override
    	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	        	// 将点击行选中
    	    		m_adapterForListView.setCurRow(position);
    	    		m_iCurRow = position;
    	        	
    	        	// The adapter's item id is the record id column, c_docucheck_id, cast to int
    	        	// for the extra.
    	        	int iRcdId = (int)m_adapterForListView.getItemId(position);
    	        	Intent intent = new Intent();
    	        	intent.setClass(DocuCheck.this, DocuCheckDetail.class);
    	        	intent.putExtra("docucheck_id", iRcdId);
    	        	intent.putExtra("edit", m_blCanEdit);
    	        	intent.putExtra("approve", m_blCanApprove);
    	        	// The reply comes back under REQUEST_CODE_MODI_DOCU_CHECK. Result code 19031
    	        	// removes the row, and any other result requeries it.
    	        	startActivityForResult(intent, REQUEST_CODE_MODI_DOCU_CHECK);
    	        }
        };
        
    private AdapterView.OnItemLongClickListener onItemLongClickListener = 
        	 new AdapterView.OnItemLongClickListener()
        	 {
        	        @Override
        	        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
        	        		long id) {
    	        	// 将点击行选中
        			m_adapterForListView.setCurRow(position);
        			m_iCurRow = position;
        			
        			int iId = (int)m_adapterForListView.getItemId(position);
					// Reads the raw text of the approval column for this row. "0" sends the user
					// straight to the edit log, and any other value opens the operation menu,
					// whose reply can lead to un-approving.
					String strApprove = m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow, "c_approve");
					if (strApprove.equals("0")) {
			        	Intent intent = new Intent();
			        	intent.setClass(DocuCheck.this, EditLog.class);
			        	intent.putExtra("record_id", iId);
			    		intent.putExtra("table_name", "盘点单");
			        	startActivity(intent);
					} else {
						Intent intent = new Intent();
			        	intent.setClass(DocuCheck.this, DocuOperate.class);
			        	intent.putExtra("docu_id", iId);
			        	startActivityForResult(intent, REQUEST_CODE_DOCU_OPERATE);
					}
        	        	// Returning true consumes the long tap, so the normal item click does not
        	        	// fire after it.
        	        	return true;
        	        }
            };
    
	// 返回按钮的响应
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 处理返回逻辑
			Intent intent = new Intent();
			// Reports a cancelled result to the caller before closing.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};
	
	
	// 各按钮响应函数的响应
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every time-range and new-document button shares this listener, and the view id
			// chooses the action.
			int i = v.getId();
		    if (i == R.id.btnToday) {
		        onButtonToday();
		    } else if (i == R.id.btnYesterday) {
		        onButtonYesterday();
		    } else if (i == R.id.btnOneWeek) {
		        onButtonOneWeek();
		    } else if (i == R.id.btnTimeSpan) {
		        onButtonTimeSpan();
		    } else if (i == R.id.btnTimeAll) {
		        onButtonTimeAll();
		    } else if (i == R.id.btnNewDocu) {
		        onButtonNewDocu();
		    }
		}
	};

	@Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // This check stands apart from the else-if chain below. Only an OK reply changes the
        // filter, and it relies on data carrying the two time strings.
        if(requestCode == REQUEST_CODE_SELECT_TIME_SPAN && resultCode==RESULT_OK){
            Bundle bundle=data.getExtras();
            String strTimeFrom = bundle.getString("time_from");
            String strTimeTo = bundle.getString("time_to");
            
            // The selected strings go into the SQL condition exactly as returned, without any
            // reformatting.
            m_strTimeFilter = String.format("c_time >= \'%s\' and c_time <= \'%s\'", strTimeFrom, strTimeTo);
            RetrieveDocu();
        }

        // Creating a document takes two steps. After the yes/no confirmation comes back OK, a date
        // picker opens on today's date, and onDateSetListener creates the document for the chosen
        // date.
        if (requestCode == REQUEST_CODE_NEW_DOCU_CHECK && resultCode == RESULT_OK){
    		Calendar timeOfDocu = Calendar.getInstance();
    		DatePickerDialog  dialog = new DatePickerDialog(this, 
            		onDateSetListener,
            		timeOfDocu.get(Calendar.YEAR),
            		timeOfDocu.get(Calendar.MONTH),
            		timeOfDocu.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        } else if (requestCode == REQUEST_CODE_MODI_DOCU_CHECK && resultCode == 19031){
            // 盘点单页面 DocuCheckDetail 删除盘点单的处理
        	m_adapterForListView.removeItem(m_iCurRow);
    		m_adapterForListView.notifyDataSetChanged();
    		ShowRowCountAndAmount();
        } else if (requestCode == REQUEST_CODE_MODI_DOCU_CHECK){
            // 盘点单页面 DocuCheckDetail 修改盘点单的处理
    	    int iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
    	    if (iRet != 1) {
                Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
    	    }
    		m_adapterForListView.notifyDataSetChanged();
    		
    		ShowRowCountAndAmount();
        } else if (requestCode == REQUEST_CODE_DOCU_OPERATE) {
        	if (resultCode == DocuOperate.RESULT_CODE_DOCU_EDIT_LOG) {
        		Bundle bundle=data.getExtras();
        		int iRcdId = bundle.getInt("docu_id");
		        Intent intent = new Intent();
		    	intent.setClass(this, EditLog.class);
		    	intent.putExtra("record_id", iRcdId);
		    	intent.putExtra("table_name", "盘点单");
		    	startActivity(intent);
        	} else if (resultCode == DocuOperate.RESULT_CODE_DOCU_UNAPPROVE) {
        		Bundle bundle = data.getExtras();
        		// A user group id greater than 1 is refused before any query is made.
        		if (MainActivity.m_lUserGroupId > 1) {
            		Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
        		} else {
    				// 根据单 m_adapterForListView.getItemId(m_iCurRow) 撤销审批
    				int iDocuId = (int) m_adapterForListView.getItemId(m_iCurRow);
    				
    				ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
    				columnPropertyArr.add(new ColumnProperty("c_user_id", "c_user_id", 80, Gravity.CENTER, 0));
    				columnPropertyArr.add(new ColumnProperty("c_approve", "c_approve", 80, Gravity.CENTER, 4));

    				String strReadFrom = "vw_docucheck";
    				// Reads fresh approval and creator values for this one record instead of
    				// trusting the list row, which may be out of date.
    				String strFilter = "c_docucheck_id = " + Integer.toString(iDocuId);
    				
    				DbAccessAdapter adapter = new DbAccessAdapter(this);
    				adapter.setProperties("盘点单", strReadFrom, "", "c_docucheck_id", strFilter, "", columnPropertyArr, 0, false, false);
    				
    				int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
    				if (iRet != 1) {
    		            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
    				} else {
    		            if (adapter.getCount() > 0) {
    		            	String strUserId = adapter.getFormatedItemTextByColumnNameInDb(0, "c_user_id");
    		            	String strApprove = adapter.getItemTextByColumnNameInDb(0, "c_approve"); 
    		            	// The approval state is checked again here, so a document already set
    		            	// back to 0 is reported and not processed twice.
    		            	if (strApprove.equals("0")) {
    		            		Toast.makeText(this, "该单据已经被撤销审批!", Toast.LENGTH_SHORT).show();
    	                    } else {
        		            	// The creator id is formatted text, so it is converted through a
        		            	// double to a long before comparing it with the logged-in user.
        		            	long lUserId = (long)MainActivity.StringToDouble(strUserId);
        		            	if (lUserId != MainActivity.m_lUserId) {
            		        		Toast.makeText(this, "非开单人不能撤销审批!", Toast.LENGTH_SHORT).show();
        		            	} else {
        		            		// 根据用户确认操作
    			           			Intent intent = new Intent();
    			    	        	intent.setClass(this, DialogYesNo.class);
    			    	        	intent.putExtra("message", "确定要撤销审批?");
    			    	        	intent.putExtra("int_value", 0);
    			    	        	// The actual update waits for the user's answer, which comes
    			    	        	// back as REQUEST_CODE_DOCU_DO_UNAPPROVE.
    			    	        	startActivityForResult(intent, REQUEST_CODE_DOCU_DO_UNAPPROVE);
        		            	}
    	                    }
    		            } else {
	                		Toast.makeText(this, "该单据已经不存在!", Toast.LENGTH_SHORT).show();
    		            }
    				}
        		}
        	}
        } else if (requestCode == REQUEST_CODE_DOCU_DO_UNAPPROVE && resultCode == RESULT_OK) {
			// ********************************************************************
			// 如果用户选择撤销审批
			// ********************************************************************
			int iDocuId = (int) m_adapterForListView.getItemId(m_iCurRow);

			String strValues = String.format("c_approve = 0", MainActivity.m_lUserId);
			// Writes c_approve = 0 to the record whose key is iDocuId. A return of 1 means
			// success, and any other value shows the login info's error message.
			int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "盘点单", "t_docucheck", "c_docucheck_id", strValues, iDocuId);
			if (iRet != 1) {
	            Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
	        } else {
	            Toast.makeText(this, "撤销完成!", Toast.LENGTH_SHORT).show();

			    // After a successful update, only this row is requeried so that the list shows the
			    // new approval state.
			    iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
	    	    if (iRet != 1) {
	                Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
	    	    }
	    		m_adapterForListView.notifyDataSetChanged();
	        }
        }
     } 
	
	void onButtonToday() {
		Calendar calendar = Calendar.getInstance();
		// Sets a lower bound only, so documents with a time later than today are included as well.
		m_strTimeFilter = String.format("c_time >= \'%d-%d-%d\'", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
		RetrieveDocu();
	}

	void onButtonYesterday() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add handles month and year rollover, so on the first of a month the date moves
		// back to the last day of the previous month.
		calendar.add(Calendar.DATE, -1);

		String strTime1 = String.format("%d-%d-%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
		// The upper bound ends at 23:59:59, so the whole of yesterday is covered.
		String strTime2 = String.format("%d-%d-%d 23:59:59", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        m_strTimeFilter = String.format("c_time >= \'%s\' and c_time <= \'%s\'", strTime1, strTime2);
        RetrieveDocu();
	}

	void onButtonOneWeek() {
		Calendar calendarToday = Calendar.getInstance();
		calendarToday.get(Calendar.MONTH);

		Calendar calendar = Calendar.getInstance();
		// The start date is seven days back and the end is the end of today, so the range covers
		// eight calendar days.
		calendar.add(Calendar.DATE, -7);

		String strTime1 = String.format("%d-%d-%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
		String strTime2 = String.format("%d-%d-%d 23:59:59", calendarToday.get(Calendar.YEAR), calendarToday.get(Calendar.MONTH) + 1, calendarToday.get(Calendar.DATE));
        m_strTimeFilter = String.format("c_time >= \'%s\' and c_time <= \'%s\'", strTime1, strTime2);
        RetrieveDocu();
	}

	void onButtonTimeSpan() {
        Intent intent = new Intent();
    	intent.setClass(this, SelectTimeSpan.class);
    	startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);
	}

	void onButtonTimeAll() {
		// An empty time filter is skipped in RetrieveDocu, leaving only the fixed shop and
		// department filter.
		m_strTimeFilter = "";
		RetrieveDocu();
	}

	void onButtonNewDocu() {
		// The checks run in order: the edit permission, then a logged-in user (id 0 means none),
		// then the department flags. Only when all pass does the confirmation dialog open.
		if (!m_blCanEdit) {
    		Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
		} else if (MainActivity.m_lUserId == 0) {
		    Toast.makeText(this, "未登录!", Toast.LENGTH_SHORT).show();
		} else if (MainActivity.m_lIsMultyDepart == 1 && MainActivity.m_lIsHeader == 1) {
		    Toast.makeText(this, "连锁总部不允许报损!", Toast.LENGTH_SHORT).show();
		} else {
			String strMsg = "确定要新建盘点单? ";
			
			Intent intent = new Intent();
	        intent.setClass(this, DialogYesNo.class);
	        intent.putExtra("message", strMsg);
	        intent.putExtra("int_value", 0);
		    startActivityForResult(intent, REQUEST_CODE_NEW_DOCU_CHECK);
		}
	}
	
	// 按当前过滤条件检索盘点单
	boolean RetrieveDocu() {
		// Starts from the fixed filter and appends each non-empty extra condition with " and ".
		// For example, the fixed filter plus today's filter becomes "c_docutype_id = 13 and
		// c_shop_id = … and c_depart_id = … and c_time >= '…'".
		String strFilter = m_strFixFilter;
		if (!m_strTimeFilter.isEmpty()) {
			if (!strFilter.isEmpty()) {
				strFilter += " and " + m_strTimeFilter;
			} else {
				strFilter = m_strTimeFilter;
			}
		}

		if (!m_strEmpFilter.isEmpty()) {
			if (!strFilter.isEmpty()) {
				strFilter += " and " + m_strEmpFilter;
			} else {
				strFilter = m_strEmpFilter;
			}
		}
	    
		// Reads from the view vw_docucheck_full, names t_docucheck as the second table argument,
		// uses c_docucheck_id as the key, and orders by c_time.
		m_adapterForListView.setProperties("盘点单", "vw_docucheck_full", "t_docucheck", "c_docucheck_id", strFilter, "c_time", m_columnPropertyArr, 0, false, false);

		// A return of 1 means success. On failure the method shows the error and returns false
		// without updating the row count.
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
	    if (iRet != 1) {
            Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            return false;
	    }
	    
	    ShowRowCountAndAmount();
	    
	    return true;
	}
	
	void ShowRowCountAndAmount() {
		// Despite the method name, only the adapter's row count is written to the summary text.
		String strTotal = String.format("合计 :      %d行", m_adapterForListView.getCount());
		TextView textSum = (TextView)findViewById(R.id.textSum);
		textSum.setText(strTotal);
	}
	
	// 获取第一个供应商ID
	int getFirstVendorId() {
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, Gravity.CENTER, 0));

		// The subquery picks the lowest c_vendor_id among rows with c_is_vendor = 1, so at most
		// that one vendor row comes back.
		String strFilter = "c_vendor_id = (select min(c_vendor_id) from t_vendor where c_is_vendor = 1)";
		
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("供货商名称子表", "t_vendor", "", "c_vendor_id", strFilter, "", columnPropertyArr, 0, false, false);
		
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			return 0;
		} else {
            if (adapter.getCount() > 0) {
				// Column 0 is the id. Its text is parsed as a double and rounded, so a value such
				// as "5.0" gives 5. The method returns 0 on a query error or when no row is found.
				return (int) Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
            } else {
        		return 0;
            }
		}
	}
	
	// 获取第一个客户ID
	int getFirstClientId() {
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("客户编号", "c_client_no", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name", 80, Gravity.CENTER, 0));

		// Works the same way as getFirstVendorId, but for the lowest client id among rows with
		// c_is_client = 1.
		String strFilter = "c_client_id = (select min(c_client_id) from t_client where c_is_client = 1)";
		
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("客户名称子表", "t_client", "", "c_client_id", strFilter, "", columnPropertyArr, 0, false, false);
		
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			return 0;
		} else {
            if (adapter.getCount() > 0) {
				return (int) Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
            } else {
        		return 0;
            }
		}
	}
	
	private DatePickerDialog.OnDateSetListener onDateSetListener = 
	 	 new DatePickerDialog.OnDateSetListener()
	 	 {
	         // 按所选日期新建盘点单
	         @Override
	         public void onDateSet(DatePicker view, int year, 
	        		 int monthOfYear, int dayOfMonth) {
        		 // The month is zero-based, so 1 is added. Unlike the filters above, month and day
        		 // are zero-padded here.
        		 String strTime = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
        		 // The values are placed into a stored-procedure call string in a fixed order:
        		 // shop id, department id, the date, the user id, three zero arguments and a note.
        		 String strSqlCmd = String.format("p_create_check_docu %d,%d,'%s',%d,0,0,0,'盘点所有货品'", MainActivity.m_lShopId, MainActivity.m_lDepartId, strTime, MainActivity.m_lUserId);

   				ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
   				columnPropertyArr.add(new ColumnProperty("docu_id", "docu_id", 80, Gravity.CENTER, 4));

   				DbAccessAdapter adapter = new DbAccessAdapter(DocuCheck.this);
   				// The call string is passed in the filter position, and the final flag is true
   				// here, unlike every other query in this class.
   				adapter.setProperties("盘点单", "", "", "docu_id", strSqlCmd, "", columnPropertyArr, 0, false, true);
				
				int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
				if (iRet != 1) {
		            Toast.makeText(DocuCheck.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
				} else {
		            int iNewDocuId = 0;
		            if (adapter.getCount() > 0) {
						// The procedure's first returned column is the new document id. If no row
						// comes back, the id stays 0 and is still passed to queryNewRcdForAdapter.
						iNewDocuId = (int)Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
		            }
		    		// Adds the new record to the existing list adapter instead of re-running
		    		// RetrieveDocu, which keeps the current filter and rows.
		    		iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewDocuId);
		    		if (iRet != 1) {
		                Toast.makeText(DocuCheck.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		    		} else {
		    			Handler handler = new Handler();
		    			// The 200 ms delay lets the list take in the added row before the
		    			// selection moves to the last position.
		    			handler.postDelayed(new Runnable(){
		    				
                  		   public void run() {
                  			   // 延迟后滚动到新增的最后一行
                  			   m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1);
                  		   }}, 200);
		            	ShowRowCountAndAmount();			
		            }
				}
	         }
	     };


}
