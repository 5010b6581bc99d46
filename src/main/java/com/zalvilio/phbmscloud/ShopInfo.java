/*
 * Shows and edits the shop name, address and phone number held in the shared system parameters.
 * onCreate reads the parameters from the database into the three boxes. OK copies the in-memory
 * MainActivity.mSysPara, overwrites those three fields and saves the copy; only after a successful
 * save is the copy put back into memory and the activity finished with RESULT_OK. On a failed save
 * the screen stays open showing the error message, and memory is unchanged.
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

import com.zalvilio.listadapter.SystemPara;

public class ShopInfo extends Activity {
	private EditText m_editShopName;
	private EditText m_editAddress;
	private EditText m_editTelNumber;
	private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
		public void onClick(View v) {
			String strShopName = m_editShopName.getText().toString();
			String strAddress = m_editAddress.getText().toString();
			String strTelNumber = m_editTelNumber.getText().toString();
			// 复制原记录。
			SystemPara sysPara = new SystemPara();
			// Working on a copy keeps the other system parameters as they are and leaves mSysPara
			// untouched if the save fails.
			sysPara.copy(MainActivity.m_mainActivity.mSysPara);
			// 设置商家信息
			sysPara.mShopName = strShopName;
			sysPara.mAddress = strAddress;
			sysPara.mPhoneNumber = strTelNumber;

			int iRet = MainActivity.m_mainActivity.sqlSaveSystemPara
				(MainActivity.m_dbAccess.m_loginInfo, sysPara);
			// A return of 1 means success; any other value shows the error text left in the login
			// info.
			if (iRet != 1) {
	    		Toast.makeText(ShopInfo.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
	    			Toast.LENGTH_SHORT).show();
			} else {
				// 更新内存中的系统参数信息。
				MainActivity.m_mainActivity.mSysPara.copy(sysPara);
	    		// "保存商家信息成功!"。
	    		Toast.makeText(ShopInfo.this, "保存商家信息成功!",
	    			Toast.LENGTH_SHORT).show();
				InputMethodManager imm =
	        		(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_editShopName.getWindowToken(),
	        		InputMethodManager.HIDE_NOT_ALWAYS);
				// RESULT_OK为系统Activity定义的常量。
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				// 结束Activity。
				ShopInfo.this.finish();
			}
		}
	};
	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
		public void onClick(View v) {
			InputMethodManager imm =
        		(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_editShopName.getWindowToken(),
        		InputMethodManager.HIDE_NOT_ALWAYS);
			// RESULT_CANCEL为系统Activity定义的常量。
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			// 结束Activity。
			ShopInfo.this.finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_info);

		Intent intent = getIntent();

		m_editShopName = (EditText)this.findViewById(R.id.editShopName);
		m_editAddress = (EditText)this.findViewById(R.id.editAddress);
		m_editTelNumber = (EditText)this.findViewById(R.id.editTelNumber);
		// 显示商家信息。
		SystemPara sysPara = new SystemPara();
		// The values are read from the database rather than from mSysPara, so the form shows what
		// is stored.
		int iRet = MainActivity.m_mainActivity.sqlGetSystemPara
			(MainActivity.m_dbAccess.m_loginInfo, sysPara);
		// On a failed read the boxes stay empty, but the buttons below are still wired.
		if (iRet != 1) {
    		Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
    				Toast.LENGTH_SHORT).show();
		} else {
			m_editShopName.setText(sysPara.mShopName);
			m_editAddress.setText(sysPara.mAddress);
			m_editTelNumber.setText(sysPara.mPhoneNumber);
		}
        m_editShopName.setSelectAllOnFocus(true);
		m_editAddress.setSelectAllOnFocus(true);
		m_editTelNumber.setSelectAllOnFocus(true);

        // 确定按钮按下时的事件监听器。
        Button btnOK = (Button)this.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(onClickListener_OfOK);

        // 取消按钮按下时的事件监听器。
        Button btnCancel = (Button)this.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);
	}
}
