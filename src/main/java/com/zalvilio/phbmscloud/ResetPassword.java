/*
 * Lets the user set a new password after giving the registration password and typing the new one
 * twice. The OK handler validates the three fields in order, then calls MainActivity.cloudResetPsw
 * for the user number in MainActivity.m_strUserNo. On success it hides the keyboard and finishes
 * with RESULT_OK; on failure it only shows a toast. Cancel hides the keyboard and finishes with
 * RESULT_CANCELED.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

//重置密码界面
public class ResetPassword extends Activity {
    private EditText m_editRegistPsw;
    private EditText m_editNewPsw;
    private EditText m_editNewPsw1;
	 @Override  
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  setContentView(R.layout.reset_psw);
	  
	  Intent intent =getIntent();//获取数据(getXXExtra())
	  
	  //获取编辑框
	  m_editRegistPsw = (EditText)findViewById(R.id.editRegistPsw);
	  m_editNewPsw = (EditText)findViewById(R.id.editNewPsw);
	  m_editNewPsw1 = (EditText)findViewById(R.id.editNewPsw1);
	  
	  // Focusing a field selects its text, so a retry types over the previous entry.
	  m_editRegistPsw.setSelectAllOnFocus(true);
	  m_editNewPsw.setSelectAllOnFocus(true);
	  m_editNewPsw1.setSelectAllOnFocus(true);
	  
	  Button btnOk = (Button)findViewById(R.id.btnOK); 
	  btnOk.setOnClickListener(onClickListener_OfOK);

	  Button btnCancel = (Button)findViewById(R.id.btnCancel); 
	  btnCancel.setOnClickListener(onClickListener_OfCancel);
	  
	  return;
	 }

		 
	 //修改密码
	 private OnClickListener onClickListener_OfOK =
		        new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	String strRegistPsw = m_editRegistPsw.getText().toString();
		            	String strNewPsw = m_editNewPsw.getText().toString();
		            	String strNewPsw1 = m_editNewPsw1.getText().toString();
		            	
		            	// Checks stop at the first failure: registration password present, new
		            	// password present, then both new entries equal; an empty confirmation
		            	// next to a non-empty new password fails the last check.
		            	if ( strRegistPsw.isEmpty() ) {
							  Toast.makeText(ResetPassword.this, "请输入注册密码!", Toast.LENGTH_SHORT).show();
		            	}
		            	else if ( strNewPsw.isEmpty() ) {
							  Toast.makeText(ResetPassword.this, "请输入新密码!", Toast.LENGTH_SHORT).show();
		            	}
		            	else if ( !strNewPsw.equals(strNewPsw1) ) {
							  Toast.makeText(ResetPassword.this, "新密码不一致!", Toast.LENGTH_SHORT).show();
		            	}
		            	else {
							// Only the registration password, user number and new password carry
							// data here; a return of 1 means the change was accepted.
							int iRet = MainActivity.m_mainActivity.cloudResetPsw(strRegistPsw, "", "", MainActivity.m_strUserNo, strNewPsw);
							if ( iRet != 1 ) {
								  Toast.makeText(ResetPassword.this, "找回密码失败,请输入正确的用户号和注册密码!", Toast.LENGTH_LONG).show();
							}
							else {
								Toast.makeText(ResetPassword.this, "更改密码成功!", Toast.LENGTH_SHORT).show();
								
					            //隐藏虚拟键盘
		            		    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		            		    // Hides the soft keyboard through this window's token before the
		            		    // screen closes.
		            		    inputManager.hideSoftInputFromWindow(m_editRegistPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		            		    
								Intent intent = new Intent();
			           		    setResult(RESULT_OK, intent);
			           		    finish();		
							}
		            	}
		            }
		        };    
		        
		 //返回
		 private OnClickListener onClickListener_OfCancel =
			        new OnClickListener() {
			            @Override
			            public void onClick(View v) {
            				
			            	//隐藏虚拟键盘
			            	InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			            	// Cancel also hides the keyboard first, then reports RESULT_CANCELED
			            	// without calling the cloud.
			            	inputManager.hideSoftInputFromWindow(m_editRegistPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			            	
							Intent intent = new Intent();
		           		    setResult(RESULT_CANCELED, intent);
		           		    finish();
			            	
			            }
			        };			        
}
