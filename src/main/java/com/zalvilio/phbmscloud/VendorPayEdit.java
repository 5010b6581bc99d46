/*
 * Edits one vendor payment record whose id, amount, memo, approved flag and the caller's edit and
 * approve rights all arrive as Intent extras. Save writes the amount and memo, and Approve writes
 * the approval columns, through MainActivity's sqlUpdate on t_docuin_pay keyed by c_docuin_pay_id.
 * Each finishes with RESULT_OK only when that call returns 1. Delete first opens DialogYesNo; a
 * confirmed answer arrives in onActivityResult, which finishes with REQUEST_CODE_DELETE_VENDOR_PAY
 * as the result code rather than RESULT_OK. Save and Delete are refused without edit rights or
 * once the record is approved.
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

public class VendorPayEdit extends Activity 
{
	
	/**
	 * Serves twice: as the request code for the delete confirmation dialog, and as the result code
	 * handed back to the caller after a confirmed delete.
	 */
	public static final int REQUEST_CODE_DELETE_VENDOR_PAY = 3009;

	private EditText m_editMoney;
	private EditText m_editMemo;

	/**
	 * The record fields and permission flags are set once in onCreate from extras and are not
	 * changed afterwards, so the checks in the click handlers see the state at launch.
	 */
	int m_iRcdId = 0;
	boolean m_blApproved = false;;
	double m_dbOldMoney = 0.0;
	String m_strOldMemo = "";
	boolean m_blCanEdit = false;
	boolean m_blCanApprove = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vendor_pay_edit);
		
		Intent intent = getIntent();
		
		m_blCanEdit = intent.getBooleanExtra("edit", false);
		m_blCanApprove = intent.getBooleanExtra("approve", false);
		m_iRcdId = intent.getIntExtra("record_id", 0);
		m_blApproved = intent.getBooleanExtra("approved", false);
		m_dbOldMoney = intent.getDoubleExtra("money", 0.00);
		m_strOldMemo = intent.getStringExtra("memo");

		m_editMoney = (EditText)findViewById(R.id.editMoney);
		m_editMemo = (EditText)findViewById(R.id.editMemo);
		
		// Locale.US keeps a dot as the decimal separator, so 12.5 shows as "12.50" on any device
		// locale.
		m_editMoney.setText(String.format(Locale.US, "%.2f",m_dbOldMoney));
		m_editMemo.setText(m_strOldMemo);
		m_editMoney.setSelectAllOnFocus(true);
		m_editMemo.setSelectAllOnFocus(true);

		Button btnNegative = (Button)findViewById(R.id.btnNegative);
		btnNegative.setOnClickListener(onClickListener_OfNegative);
		
		Button btnOK = (Button)findViewById(R.id.btnOK);
		btnOK.setOnClickListener(onClickListener_OfOK);
		
		Button btnApprove = (Button)findViewById(R.id.btnApprove);
		btnApprove.setOnClickListener(onClickListener_OfApprove);
		
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onClickListener_OfCancel);
		
		Button btnDelete = (Button)findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(onClickListener_OfDelete);
	}
		
	/**
	 * Only ever prepends a minus sign and never removes one. An empty field becomes "-", "12.50"
	 * becomes "-12.50", and "-12.50" stays as it is.
	 */
	private View.OnClickListener onClickListener_OfNegative = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			String strMoney = m_editMoney.getText().toString(); 
			if (strMoney.isEmpty())
			{
				strMoney = "-";
			}
			else if (!strMoney.substring(0,1).equals("-"))
			{
				strMoney = "-" + strMoney;
			}
			
			m_editMoney.setText(strMoney);
			// Moves the cursor to the end so typing continues after the sign instead of replacing
			// the selected text.
			m_editMoney.setSelection(strMoney.length(),strMoney.length());
		}
	};
	private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			
			// Edit rights are checked before the approved flag, so a user without rights sees the
			// permission message even on an approved record.
			if (!m_blCanEdit)
			{
				Toast.makeText(VendorPayEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
			}
			else if (m_blApproved)
			{
				Toast.makeText(VendorPayEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				double dbMoney = MainActivity.StringToDouble(m_editMoney.getText().toString());
				// 单引号转义, 防止备注内容破坏 SQL 语句
				String strMemo = m_editMemo.getText().toString().replace("'", "''");
				// Eight decimals with Locale.US keep a dot separator in the SQL text. For example,
				// 12.5 is written as 12.50000000.
				String strValues = String.format(Locale.US, "c_cash_pay = %.8f,c_memo = '%s'",dbMoney,strMemo);
				
				int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "供应商付款", "t_docuin_pay", "c_docuin_pay_id", strValues, m_iRcdId);
				// Any return other than 1 shows the error message stored in the login info and
				// leaves the screen open, so the user can retry.
				if (iRet != 1)
				{
					Toast.makeText(VendorPayEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				}
				else
				{
		             //这里进行返回设置
		        	 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		             // The keyboard is hidden before finish() so it does not stay over the calling
		             // screen.
		             imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);; 
		             Intent intent = new Intent();
		             setResult(RESULT_OK,intent);
		             finish();
				}
			}
			
		}
	};

	private View.OnClickListener onClickListener_OfApprove = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			if (!m_blCanApprove)
			{
				Toast.makeText(VendorPayEdit.this, "没有审批权限!", Toast.LENGTH_SHORT).show();
			}
			else if (m_blApproved)
			{
				Toast.makeText(VendorPayEdit.this, "此单据已经审批!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Marks the record approved and stores the current user's id as approver; the
				// amount and memo fields are not written here.
				String strValues = String.format("c_approve = 1,c_approveuser_id = %d",
												  MainActivity.m_lUserId);
				
				int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "供应商付款", "t_docuin_pay", "c_docuin_pay_id", strValues, m_iRcdId);
				if (iRet != 1)
				{
					Toast.makeText(VendorPayEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				}
				else
				{
		             //这里进行返回设置
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);; 
		            Intent intent = new Intent();
		            setResult(RESULT_OK,intent);
		            finish();
				}
			}
			
		}
	};

	private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{

			if (!m_blCanEdit)
			{
				Toast.makeText(VendorPayEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
			}
			else if (m_blApproved)
			{
				Toast.makeText(VendorPayEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(VendorPayEdit.this, DialogYesNo.class);
				intent.putExtra("message", "确定要删除?");
				// These extras are read by DialogYesNo. Its answer comes back through
				// onActivityResult under REQUEST_CODE_DELETE_VENDOR_PAY.
				intent.putExtra("int_value", 0);
				
				startActivityForResult(intent,VendorPayEdit.REQUEST_CODE_DELETE_VENDOR_PAY);
			}
		}
	};
	
	/**
	 * Writes nothing to the database and returns RESULT_CANCELED, so the caller can tell that
	 * nothing changed.
	 */
	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
            //这里进行返回设置
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);; 
            Intent intent = new Intent();
            setResult(RESULT_CANCELED,intent);
            finish();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK answer from the confirmation dialog ends this screen. Any other answer
		// keeps the record open for editing.
		if (requestCode == VendorPayEdit.REQUEST_CODE_DELETE_VENDOR_PAY)
		{
			if (resultCode == RESULT_OK)
			{
	             //这里进行返回设置
        		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_editMemo.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);; 
                Intent intent = new Intent();
                setResult(VendorPayEdit.REQUEST_CODE_DELETE_VENDOR_PAY,intent);
                finish();
			}
		}
		
	}
	
}
