/*
 * Adds or edits one department row in t_depart; the launching intent decides which through a
 * positive rcd_id. In edit mode the no and name extras fill the fields and the delete button is
 * wired. In add mode only the name is pre-filled from new_depart_name and delete is hidden. OK
 * builds an SQL fragment and calls MainActivity's sqlNewRcd or sqlUpdate with the shared login
 * info, shows its mErrMsg on failure and finishes with RESULT_OK on success. Delete asks
 * DialogYesNo for confirmation, then finishes with REQUEST_CODE_DELETE_DEPART as the result code;
 * the row itself is not touched here.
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
import android.widget.TextView;
import android.widget.Toast;

public class NewDepart extends Activity {
	/**
	 * Serves as the request code for the confirmation dialog and also as the result code after a
	 * confirmed delete. The caller therefore gets 1579 instead of RESULT_OK or RESULT_CANCELED.
	 */
	public static final int REQUEST_CODE_DELETE_DEPART = 1579;
	
	private EditText m_editNo;
	private EditText m_editName;
	
	/**
	 * Any value above 0 selects edit mode for every later branch; 0, which is also the default
	 * when rcd_id is absent, selects add mode.
	 */
	int m_iId = 0;
	String m_strNo = "";
	String m_strName = "";
	
	/**
	 * Only read in add mode, where it pre-fills the name field; the number field starts empty.
	 */
	String m_strNewDepartName="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_depart);
		
		final Intent intent = getIntent();
		m_iId = intent.getIntExtra("rcd_id", 0);
		
		m_editNo = (EditText)findViewById(R.id.editNo);
		m_editName = (EditText)findViewById(R.id.editName);
		
		if (m_iId > 0) {
			// 修改
			TextView textView_Title = (TextView)findViewById(R.id.textTitle);
			textView_Title.setText("修改部门");
			
			m_strNo = intent.getStringExtra("no");
			m_strName = intent.getStringExtra("name");
			
			m_editNo.setText(m_strNo);
			m_editName.setText(m_strName);
			
	    	// 为"删除"按钮添加事件监听
	        Button btnDelete = (Button) findViewById(R.id.btnDelete);
	        btnDelete.setOnClickListener(onClickListener_OfDelete);
		} else {
			// 新增
			m_strNewDepartName = intent.getStringExtra("new_depart_name");
			m_editName.setText(m_strNewDepartName);

			// 隐藏"删除"按钮
	        Button btnDelete = (Button) findViewById(R.id.btnDelete);
			// INVISIBLE, not GONE, so the button keeps its space in the layout in add mode.
			btnDelete.setVisibility(Button.INVISIBLE);
		}
		
    	// 为"确定"按钮添加事件监听
        Button btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(onClickListener_OfOK);
        
    	// 为"取消"按钮添加事件监听
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);        
	} // onCreate结束
	
	// "确定"按钮事件处理函数
	private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
		public void onClick(View v) {
			// The mode is decided again at click time from m_iId, which was fixed in onCreate.
			if (m_iId <= 0) {
				// 新增
				String strNo = m_editNo.getText().toString();
				String strName = m_editName.getText().toString();
				
				// 关闭输入键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(m_editName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			    String strColumns = "c_depart_no,c_depart_name";
				// Single quotes are doubled so they stay inside the SQL literal: name A'B becomes
				// 'A''B'. The order of strColumns must match the order of the values here.
				String strValues = String.format(" values ('%s','%s')",
						strNo.replace("'", "''"),
						strName.replace("'", "''"));
				// A return of 0 or below counts as failure; the reason is then read from the
				// shared login info's mErrMsg and the form stays open.
				int iNewId = MainActivity.m_mainActivity.sqlNewRcd(
						MainActivity.m_dbAccess.m_loginInfo,
						"部门",
						"t_depart", 
						"c_depart_id",
						strColumns,
						strValues,
						"");
				if (iNewId <= 0) {
					// 新增失败
					Toast.makeText(NewDepart.this,
							MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					// 新增成功
					Intent intent = new Intent();
					
					// 要返回给调用者的内容
					setResult(RESULT_OK, intent);
					intent.putExtra("new_id", iNewId);					
								
					NewDepart.this.finish();
				}
			} else {
				// 修改
				String strNo = m_editNo.getText().toString();
				String strName = m_editName.getText().toString();
				
		    	// 执行修改语句 
				String strValues = String.format("c_depart_no = '%s',c_depart_name = '%s'",
						strNo.replace("'", "''"),
						strName.replace("'", "''"));
				// Only a return of exactly 1 counts as success; any other value keeps the form
				// open and shows mErrMsg.
				int iRet = MainActivity.m_mainActivity.sqlUpdate(
						MainActivity.m_dbAccess.m_loginInfo,
						"部门",
						"t_depart", 
						"c_depart_id",
						strValues,
						m_iId
						);
				if (iRet != 1) {
					// 修改失败
					Toast.makeText(NewDepart.this,
							MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					// 修改成功
					// 关闭输入键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// In edit mode the keyboard is hidden only after a successful update; in add
					// mode it is hidden before the insert, even if the insert fails.
					imm.hideSoftInputFromWindow(m_editName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					Intent intent = new Intent();
					
					// 要返回给调用者的内容
					setResult(RESULT_OK, intent);
								
					NewDepart.this.finish();				
				}
			}
			// end if (m_iId <= 0)
		}
	}; // end of onClickListener_OfOK
	
	
	// "取消"按钮事件处理函数
	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			
			// 要返回给调用者的内容
			setResult(RESULT_CANCELED, intent);
						
			NewDepart.this.finish();
		}
	};
	
	// "删除"按钮事件处理函数
	private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener() {
		public void onClick(View v) {
    		Intent intent = new Intent();
    		// The form does not finish here; it finishes later in onActivityResult, and only if
    		// the dialog returns RESULT_OK.
    		intent.setClass(NewDepart.this, DialogYesNo.class);
    		intent.putExtra("message", "确定要删除?");
    		intent.putExtra("int_value", 0);
    		startActivityForResult(intent, REQUEST_CODE_DELETE_DEPART);
		} // end of onClick function
	}; // end of onClickListener_OfDelete 
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the delete confirmation. A declined dialog or any other request code leaves
		// the form open as it was.
		super.onActivityResult(requestCode, resultCode, data);
		
		// 删除部门的代码
		if (requestCode == REQUEST_CODE_DELETE_DEPART &&
		    resultCode == RESULT_OK) 
		{
			// 关闭输入键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(m_editName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		    Intent intent = new Intent();

		    // 删除成功后,返回给调用者的代码 
		    setResult(REQUEST_CODE_DELETE_DEPART, intent);
		    
			NewDepart.this.finish();			
		} // end if
	} // end of onActivityResult		
} // end of NewDepart
