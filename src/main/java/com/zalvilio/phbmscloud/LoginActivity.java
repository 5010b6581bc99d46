/*
 * Takes server, database, user number and password, logs in through MainActivity, and on success
 * stores the session for the rest of the app. onCreate wires the two buttons and pre-fills the
 * boxes from saved or built-in values. The OK handler passes a LoginInfo to
 * MainActivity.m_mainActivity.login, which fills in the user details or an error text. Only on
 * success are those details copied into MainActivity's static fields and given to m_dbAccess,
 * which the record screens query through. After that the info is saved and the screen ends with
 * RESULT_OK.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvilio.listadapter.LoginInfo;

public class LoginActivity extends Activity {
	private EditText m_editServerIP;
	private EditText m_editDbName;
	private EditText m_editUserNo;
	private EditText m_editPsw;
	private Button m_btnOk;
	private Button m_btnCancel;

	//点击确定按钮
	private Button.OnClickListener onClickListener_OfOK = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {			
			String strServerIP = m_editServerIP.getText().toString();
			String strDbName = m_editDbName.getText().toString();
			String strUserNo = m_editUserNo.getText().toString();
			String strPsw = m_editPsw.getText().toString();

			LoginInfo loginInfo = new LoginInfo(strServerIP, strDbName,
					strUserNo, strPsw);

			//显示一个进度条
			ProgressDialog dialog = new ProgressDialog(LoginActivity.this);	
			dialog.setMessage("登录中……");  
			dialog.show();

			//从SqlServer中读取用户登录数据
			int iRet = MainActivity.m_mainActivity.login(loginInfo);
			dialog.dismiss();

			if(iRet != 1){
				Toast.makeText(LoginActivity.this, loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
			}else{
				// The typed user number and password are stored together with the ids and flags
				// returned by login.
				MainActivity.m_strUserNo = strUserNo;
				MainActivity.m_strPsw = strPsw;
				MainActivity.m_strUserName =loginInfo.mUserName;
				MainActivity.m_strUserGroupName = loginInfo.mUserGroupName;
				MainActivity.m_lUserId = loginInfo.mUserId;	//读到的登录用户id
				MainActivity.m_lUserGroupId = loginInfo.mUserGroupId;	//读到的登录用户所属组id
				MainActivity.m_lShopId = loginInfo.mShopId;
				MainActivity.m_lDepartId = loginInfo.mDepartId;
				MainActivity.m_lStationId = loginInfo.mStationId;
				MainActivity.m_lIsMultyDepart = loginInfo.mMultyDepart;
				MainActivity.m_lIsHeader = loginInfo.mIsHeader;		//该用户是否是总部登录
				MainActivity.m_lIsShop = loginInfo.mIsShop;

				//登录成功后，将登录信息设置到m_dbAccess中
				MainActivity.m_dbAccess.setSqlServerLoginInfo(loginInfo);

				//保存登录信息
				int iRet0 = MainActivity.m_mainActivity.saveLoginInfo(loginInfo);
				// A failed save only shows a toast, and the screen still ends with RESULT_OK.
				if(iRet0 != 1){
					Toast.makeText(LoginActivity.this, "saveLoginInfo failed!", Toast.LENGTH_SHORT).show();
				}


				//返回主界面
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();

			}			
		}
	};

	//点击取消按钮
	private Button.OnClickListener onClickListener_OfCancel = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			//返回主界面
			Intent intent = new Intent();
			// Cancel ends with result code 112, which differs from both RESULT_OK and
			// RESULT_CANCELED.
			setResult(112, intent);
			finish();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.login);

		//获取文本编辑窗口的引用
	    this.m_editServerIP = (EditText)findViewById(R.id.editServerIp);
	    this.m_editDbName = (EditText)findViewById(R.id.editDbName);
	    this.m_editUserNo = (EditText)findViewById(R.id.editUserNo);
	    this.m_editPsw = (EditText)findViewById(R.id.editPsw);

	    //获取按钮的引用
	    this.m_btnOk = (Button)findViewById(R.id.btnOK);
	    this.m_btnCancel = (Button)findViewById(R.id.btnCancel);

	    //为按钮指定事件处理函数
	    this.m_btnOk.setOnClickListener(this.onClickListener_OfOK);
	    this.m_btnCancel.setOnClickListener(this.onClickListener_OfCancel);

	    //读取缺省的登录信息
	    GetDefaultLoginInfo();
	}

	//读取缺省的登录信息并显示出来
	private void GetDefaultLoginInfo(){
	    // Built-in defaults are set first, and readLoginInfo may replace them with saved values.
	    // Only the server, database and user number are copied into the boxes, so the password box
	    // starts empty.
	    final LoginInfo loginInfo = new LoginInfo("192.168.1.100", "zwsaler", "1001", "");

	    //读取已保存的登录信息
		MainActivity.m_mainActivity.readLoginInfo(loginInfo);

		//为编辑窗口指定文本
        this.m_editServerIP.setText(loginInfo.mServer);
        this.m_editDbName.setText(loginInfo.mDbName);
        this.m_editUserNo.setText(loginInfo.mUserNo);
	}
}
