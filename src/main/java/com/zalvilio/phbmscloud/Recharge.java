/*
 * Shows the remaining days for this device and starts an Alipay recharge for a chosen amount.
 * onCreate fills a local LoginInfo, calls cloudGetServerAndDbName, and shows mLeftDays when that
 * returns 1. It then wires the controls and hides the custom amount row. The radio listener shows
 * that row only while radio5 is checked. The Alipay image and label both create a recharge order
 * through cloudMakeRechargeOrderBill and open RechargeConfirm with its details. A RESULT_OK from
 * RechargeConfirm closes this screen with RESULT_OK too.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.LoginInfo;

public class Recharge extends Activity {

	/**
	 * Request code for RechargeConfirm; onActivityResult reacts only to this code.
	 */
	public static final int REQUEST_CODE_ALIPAY = 99881;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recharge);
		
		getIntent();
		
		// This local LoginInfo serves only the remaining-days lookup; the order below uses the
		// shared MainActivity.m_dbAccess.m_loginInfo.
		LoginInfo loginInfo = new LoginInfo("", "", "01", "");
		MainActivity.m_mainActivity.readLoginInfo(loginInfo);
		
		// mLeftDays is read only when the call returns 1; any other return shows a failure toast
		// and leaves the days text unchanged.
		int iRet1 = MainActivity.m_mainActivity.cloudGetServerAndDbName(MainActivity.m_strAppName, loginInfo);
		if (iRet1 == 1) {
			int iLeftDays = loginInfo.mLeftDays;
		    TextView textLeftDays = (TextView) findViewById(R.id.textLeftDays);
		    textLeftDays.setText(String.format("本机剩余天数:%d天", iLeftDays));
		}
		else {
			Toast.makeText(this, "获取剩余天数失败！", Toast.LENGTH_SHORT).show();
		}

		ImageButton ibGoBack = (ImageButton) findViewById(R.id.btnGoBack);
		ibGoBack.setOnClickListener(onClickListener_OfGoBack);
		
		// The image button and the label below share one listener, so either one starts the same
		// payment.
		ImageButton ibAlipay = (ImageButton) findViewById(R.id.btnAlipay);
		ibAlipay.setOnClickListener(onClickListener_OfAlipay);
		
		// 支付宝
		TextView tvAlipay = (TextView) findViewById(R.id.textAlipay);
		tvAlipay.setOnClickListener(onClickListener_OfAlipay);

		// 金额选项
		RadioButton radio0 = (RadioButton)findViewById(R.id.radio0);
		// All six radios share one listener, which decides visibility from radio5 alone.
		radio0.setOnClickListener(onClickListener_OfRadioButton);
		
		RadioButton radio1 = (RadioButton)findViewById(R.id.radio1);
		radio1.setOnClickListener(onClickListener_OfRadioButton);
		
		RadioButton radio2 = (RadioButton)findViewById(R.id.radio2);
		radio2.setOnClickListener(onClickListener_OfRadioButton);
		
		RadioButton radio3 = (RadioButton)findViewById(R.id.radio3);
		radio3.setOnClickListener(onClickListener_OfRadioButton);
		
		RadioButton radio4 = (RadioButton)findViewById(R.id.radio4);
		radio4.setOnClickListener(onClickListener_OfRadioButton);
		
		RadioButton radio5 = (RadioButton)findViewById(R.id.radio5);
		radio5.setOnClickListener(onClickListener_OfRadioButton);

		// The custom amount label, box and suffix start hidden; only the radio listener makes them
		// visible.
		TextView textLabel = (TextView)findViewById(R.id.textLabel);			// 编辑框前面说明
		textLabel.setVisibility(View.GONE);
		EditText editMoney = (EditText) findViewById(R.id.editMoney);		// 充值金额
		editMoney.setVisibility(View.GONE);
		TextView textLabel1 = (TextView)findViewById(R.id.textLabel1);		// 编辑框后面说明
		textLabel1.setVisibility(View.GONE);
	}
	
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {  
        @Override
		public void onClick(View v) {
			Intent intent = new Intent();				
			setResult(RESULT_CANCELED, intent);
			finish();
		}
    };
    
	private View.OnClickListener onClickListener_OfAlipay = new View.OnClickListener() {  
        @Override
		public void onClick(View v) {
			int iMoney = 0;
			RadioButton radio0 = (RadioButton)findViewById(R.id.radio0);
			RadioButton radio1 = (RadioButton)findViewById(R.id.radio1);
			RadioButton radio2 = (RadioButton)findViewById(R.id.radio2);
			RadioButton radio3 = (RadioButton)findViewById(R.id.radio3);
			RadioButton radio4 = (RadioButton)findViewById(R.id.radio4);
			RadioButton radio5 = (RadioButton)findViewById(R.id.radio5);

			// The first checked radio sets the amount, 30 through 500 for radio0 to radio4; if
			// none is checked iMoney stays 0.
			if(radio0.isChecked()) iMoney = 30;
			else if(radio1.isChecked()) iMoney = 50;
			else if(radio2.isChecked()) iMoney = 100;
			else if(radio3.isChecked()) iMoney = 200;
			else if(radio4.isChecked()) iMoney = 500;
			else if(radio5.isChecked()) {
				// 获取金额
			    EditText editMoney = (EditText) findViewById(R.id.editMoney);		// 充值金额
			    String strMoney = editMoney.getText().toString();
			    // The parsed double is cast to int, dropping any fraction, and a result of 0 or
			    // below is rejected before any order is made.
			    iMoney = (int)MainActivity.StringToDouble(strMoney);
			    if (iMoney <= 0) {
					Toast.makeText(Recharge.this, "充值金额无效!", Toast.LENGTH_SHORT).show();
					return;
			    }
			}

	    	// On a return of 1 the bill number comes back in mErrMsg and the record id in
	    	// mReservedInt of the shared login info, so both are read straight after the call.
	    	int iRet = MainActivity.m_mainActivity.cloudMakeRechargeOrderBill(MainActivity.m_dbAccess.m_loginInfo, "Alipay", iMoney);
			if (iRet == 1) {
				String strBillNo = MainActivity.m_dbAccess.m_loginInfo.mErrMsg;
				int iRcdId = MainActivity.m_dbAccess.m_loginInfo.mReservedInt;
				
				// RechargeConfirm gets the amount, the pay way code, a display name, and the bill
				// id and number of the order just created.
				Intent intent = new Intent();
				intent.setClass(Recharge.this, RechargeConfirm.class);
				intent.putExtra("money", iMoney);
				intent.putExtra("payway", "Alipay");
				intent.putExtra("pay_method", "支付宝");
				intent.putExtra("bill_id", iRcdId);                  
				intent.putExtra("bill_no", strBillNo);
				startActivityForResult(intent, REQUEST_CODE_ALIPAY);
			}
			else {
		    	Toast.makeText(Recharge.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
			}
        }   
    };
    
    private View.OnClickListener onClickListener_OfRadioButton = new View.OnClickListener() {  
        @Override
		public void onClick(View v) {
			// The views are looked up on every click instead of being kept in fields, and any
			// radio click shows or hides the custom row by radio5's current state.
			RadioButton radio5 = (RadioButton)findViewById(R.id.radio5);		// 选择其他金额时，显示输入金额
			if(radio5.isChecked()) {
				TextView textLabel = (TextView)findViewById(R.id.textLabel);			// 编辑框前面说明
				textLabel.setVisibility(View.VISIBLE);
				EditText editMoney = (EditText) findViewById(R.id.editMoney);		// 充值金额
				editMoney.setVisibility(View.VISIBLE);
				TextView textLabel1 = (TextView)findViewById(R.id.textLabel1);		// 编辑框后面说明
				textLabel1.setVisibility(View.VISIBLE);
			}
			else {
				TextView textLabel = (TextView)findViewById(R.id.textLabel);			// 编辑框前面说明
				textLabel.setVisibility(View.GONE);
				EditText editMoney = (EditText) findViewById(R.id.editMoney);		// 充值金额
				editMoney.setVisibility(View.GONE);
				TextView textLabel1 = (TextView)findViewById(R.id.textLabel1);		// 编辑框后面说明
				textLabel1.setVisibility(View.GONE);
			}
        }   
    };

	/*
	 * 当通过startActivityForResult启动的子类关闭时，会先执行本函数，然后执行onResume()
	 * requestCode：启动子Activity时，传递的请求代码
	 * resultCode：子Activity关闭之前，setResult()函数传递的结果代码。
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Any other result from RechargeConfirm leaves this screen open so the user can pick
        // again.
        if (requestCode == REQUEST_CODE_ALIPAY && resultCode == RESULT_OK) {
			Intent intent = new Intent();				
			setResult(RESULT_OK, intent);
			finish();
        }
    }
}
