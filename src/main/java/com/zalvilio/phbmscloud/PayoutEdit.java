/*
 * Edits, approves or deletes one payout record described by the Intent that started this screen.
 * onCreate reads the record id, old amount, memo, approval flag and the user's edit and approve
 * rights from that Intent, and shows the amount and memo. OK and Approve each check the rights and
 * the approval flag, then write through MainActivity.m_mainActivity.sqlUpdate on t_payout keyed by
 * c_payout_id. They finish with RESULT_OK only when the call returns 1. Delete opens a DialogYesNo
 * confirmation whose answer returns through onActivityResult. Cancel finishes with RESULT_CANCELED
 * without writing anything.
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
import android.widget.Toast;

import java.util.Locale;

public class PayoutEdit extends Activity {
	
	private EditText m_editMoney;					// 编辑框控件
	private EditText m_editMemo;					// 编辑框控件
	
	int m_iRcdId = 0;                                        // 产生此次修改的记录ID(可以通过它定位记录)
	boolean m_blApproved = false;                            // 此记录是否已经审批过了
	double m_dbOldMoney = 0;                                 // 原来的金额
	String m_strOldMemo = "";                                // 原来的说明
	boolean m_blCanEdit = false;							 // 当前用户是否具有编辑权限    
	boolean m_blCanApprove = false;							 // 当前用户是否具有审批权限    
	
	/**
	 * Request code for the delete confirmation dialog. onActivityResult also hands it back as this
	 * activity's own result code, a value distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int REQUEST_CODE_DELETE_PAYOUT = 50009;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.payout_edit);
		
		Intent intent = getIntent();
		
		// Every permission extra defaults to false when missing, so each guarded button then shows
		// the no-permission toast; a missing record_id becomes 0.
		m_blCanEdit = intent.getBooleanExtra("edit", false);
		m_blCanApprove = intent.getBooleanExtra("approve", false);
		m_iRcdId = intent.getIntExtra("record_id", 0);
		m_blApproved = intent.getBooleanExtra("approved", false);
		m_dbOldMoney = intent.getDoubleExtra("money", 0);
		m_strOldMemo = intent.getStringExtra("memo");
		
		m_editMoney = (EditText)findViewById(R.id.editMoney);
		m_editMemo = (EditText)findViewById(R.id.editMemo);

		// 显示数据
		m_editMoney.setText(String.format(Locale.US, "%.2f", m_dbOldMoney));
		// The amount above uses Locale.US so the decimal separator is a dot whatever the device
		// locale, e.g. 12.5 shows as 12.50.
		m_editMemo.setText(m_strOldMemo);
		
		// Selecting all on focus lets typing replace the old value instead of appending to it.
		m_editMoney.setSelectAllOnFocus(true);
		m_editMemo.setSelectAllOnFocus(true);
		
		Button btnOK = (Button)findViewById(R.id.btnOK);
		btnOK.setOnClickListener(onClickListener_OfOK);
		
		Button btnApprove = (Button)findViewById(R.id.btnApprove);
		btnApprove.setOnClickListener(onClickListener_OfApprove);
		
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onClickListener_OfCancel);
		
		Button btnDelete = (Button)findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(onClickListener_OfDelete);
	}
	
	/*
	 * 当通过startActivityForResult启动的子类关闭时，会先执行本函数，然后执行onResume()
	 * requestCode：启动子Activity时，传递的请求代码
	 * resultCode：子Activity关闭之前，setResult()函数传递的结果代码。
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only a confirmed delete closes this screen; if the dialog returns anything else the
        // editor stays open.
        if (requestCode == REQUEST_CODE_DELETE_PAYOUT && resultCode == RESULT_OK) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(m_editMemo.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 

			Intent intent = new Intent();				
			// Nothing is deleted in this class; the result Intent carries no extras, only the
			// delete request code as the result code.
			setResult(REQUEST_CODE_DELETE_PAYOUT, intent);
			finish();
        }
    }

	// 转义SQL字符串中的单引号
	private static String escapeSql(String strText) {
		// Doubles each single quote so the text can sit inside a quoted SQL literal, e.g. it's
		// becomes it''s; null stays null.
		return strText == null ? null : strText.replace("'", "''");
	}

	private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {  
        @Override
		public void onClick(View v) {
        	// The edit right is checked before the approval flag, so an approved record stays
        	// read-only even for a user who may edit.
        	if (!m_blCanEdit) {
        		Toast.makeText(PayoutEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
        		return;
        	}
    		
    		if (m_blApproved) {
        		Toast.makeText(PayoutEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
    			return;
    		}

    		// The amount is re-read from the text box, so whatever the user typed replaces
    		// m_dbOldMoney.
    		double dbMoney = MainActivity.StringToDouble(m_editMoney.getText().toString()); 
        	String strMemo = m_editMemo.getText().toString();
			
			// Locale.US keeps a dot in %.8f so the SQL number is well formed, e.g. 12.5 becomes
			// 12.50000000, and the memo is quoted with its quotes doubled.
			String strValues = String.format(Locale.US, "c_money = %.8f,c_memo = '%s'", dbMoney, escapeSql(strMemo));
			int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "费用支出", "t_payout", 
					"c_payout_id", strValues, m_iRcdId);
        	// Any return other than 1 counts as failure; the login info's error text is shown and
        	// the screen stays open for another try.
        	if (iRet != 1) {
        		Toast.makeText(PayoutEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
        		return;
        	}
        	
			// The soft keyboard is hidden before finish so it does not linger over the calling
			// screen.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 

			Intent intent = new Intent();				
			setResult(RESULT_OK, intent);
			finish();
		}
    };
    
    private View.OnClickListener onClickListener_OfApprove = new View.OnClickListener() {  
        @Override
		public void onClick(View v) {
        	if (!m_blCanApprove) {
        		Toast.makeText(PayoutEdit.this, "没有审批权限!", Toast.LENGTH_SHORT).show();
        		return;
        	}
    		
    		// Approval is one-way here: an already approved record is refused rather than approved
    		// again.
    		if (m_blApproved) {
        		Toast.makeText(PayoutEdit.this, "此单据已经审批!", Toast.LENGTH_SHORT).show();
    			return;
    		}
    		
			// Only the approval flag and the approving user id from MainActivity.m_lUserId are
			// written, so any amount or memo typed on screen is not saved by this button.
			String strValues = String.format("c_approve = 1,c_approveuser_id = %d", MainActivity.m_lUserId);
			int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "费用支出", "t_payout", 
					"c_payout_id", strValues, m_iRcdId);
			if (iRet != 1) {
				Toast.makeText(PayoutEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
    			return;
    		}
        	
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 

			Intent intent = new Intent();				
			setResult(RESULT_OK, intent);
			finish();
		}
    };
    
    private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener() {  
        @Override
		public void onClick(View v) {
        	if (!m_blCanEdit) {
        		Toast.makeText(PayoutEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
        		return;
        	}
    		
    		if (m_blApproved) {
        		Toast.makeText(PayoutEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
    			return;
    		}

    		// The dialog gets the question text and an int_value of 0, and its answer arrives in
    		// onActivityResult under REQUEST_CODE_DELETE_PAYOUT.
    		Intent intent = new Intent();
			intent.setClass(PayoutEdit.this, DialogYesNo.class);
			intent.putExtra("message", "确定要删除?");
			intent.putExtra("int_value", 0);
        	startActivityForResult(intent, REQUEST_CODE_DELETE_PAYOUT);
		}
    };
    
    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {  
        @Override
		public void onClick(View v) {
			// Cancel writes nothing and returns RESULT_CANCELED, so the caller can tell it apart
			// from a saved edit or a delete.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 

			Intent intent = new Intent();				
			setResult(RESULT_CANCELED, intent);
			finish();
		}
    };
}
