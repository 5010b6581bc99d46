/*
 * Changes the logged-in user's password through MainActivity's shared connection. The OK button
 * checks that the two new-password fields match, then passes the old and new passwords to
 * sqlChangePassword. On success it hides the soft keyboard and finishes with RESULT_OK, while
 * Cancel hides the keyboard and finishes with result code 0.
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

public class ChangePassword extends Activity {
	private EditText m_editOldPsw = null;
	private EditText m_editNewPsw = null;
	private EditText m_editNewPsw1 = null;
	//------------------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.change_psw);	
    	getIntent();
		m_editOldPsw = (EditText)findViewById(R.id.editOldPsw);
		m_editNewPsw = (EditText)findViewById(R.id.editNewPsw);
		m_editNewPsw1 = (EditText)findViewById(R.id.editNewPsw1);
		// Each field selects its whole text when focused, so typing replaces the old value.
		m_editOldPsw.setSelectAllOnFocus(true);
		m_editNewPsw.setSelectAllOnFocus(true);
		m_editNewPsw1.setSelectAllOnFocus(true);
        ((Button)findViewById(R.id.btnOK)).setOnClickListener(onClickListener_OfOK);
        ((Button)findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);
	}
	//----------------------------------------------------------------------------------------------------------------
	//确定
	private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String strOldPsw = m_editOldPsw.getText().toString();
			String strNewPsw = m_editNewPsw.getText().toString();
			String strNewPsw1 = m_editNewPsw1.getText().toString();
			// Only the two new entries are compared here; two empty fields count as matching, and
			// the old password is checked by sqlChangePassword.
			if (!strNewPsw.equals(strNewPsw1))
			{
				Toast.makeText(ChangePassword.this, "新密码不一致!", Toast.LENGTH_SHORT).show();
				return ;
			}
			
			int iRet = MainActivity.m_mainActivity.sqlChangePassword(MainActivity.m_dbAccess.m_loginInfo, strOldPsw, strNewPsw);
			// Anything other than 1 counts as failure, and the error text is read from the shared
			// login info.
			if (iRet != 1)
				Toast.makeText(ChangePassword.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
			else
			{
				Toast.makeText(ChangePassword.this, "密码更改成功!", Toast.LENGTH_SHORT).show();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				// The keyboard is closed before finishing, so it does not stay open over the
				// calling screen.
				imm.hideSoftInputFromWindow(m_editOldPsw.getWindowToken(),InputMethodManager.SHOW_FORCED);
		  		Intent data = new Intent();
		        setResult(Activity.RESULT_OK, data);
				ChangePassword.this.finish();
			}
		}
	};
		//-----------------------------------------------------------------------------------------------------------------
	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(m_editOldPsw.getWindowToken(),InputMethodManager.SHOW_FORCED);
    		Intent data = new Intent();
    		// 0 is Activity.RESULT_CANCELED, so the caller sees that no change was made.
    		setResult(0, data);
    		ChangePassword.this.finish();	
		}
	};
}
