/*
 * Collects an amount and a memo for a payout and hands them back to the launching activity without
 * touching the database. The caller's reason id is echoed in the result alongside money and memo,
 * so the caller knows which reason the entry belongs to. Cancel returns RESULT_CANCELED with no
 * extras.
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

public class NewPayout extends Activity {
	private EditText m_editMoney;
	private EditText m_editMemo;

	/**
	 * Reason id from the intent, 0 when absent. It is neither shown nor editable here, only
	 * returned.
	 */
	private int m_iReasonId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_payout);

		Intent intent = this.getIntent(); // 获取已有的intent对象
		m_iReasonId = intent.getIntExtra("reason_id", 0);

				// 获取对象
		m_editMoney = (EditText) findViewById(R.id.editMoney);
		m_editMemo = (EditText) findViewById(R.id.editMemo);
		m_editMoney.setSelectAllOnFocus(true);
		m_editMemo.setSelectAllOnFocus(true);

		Button btnOk = (Button) findViewById(R.id.btnOK);
		btnOk.setOnClickListener(onClickListener_OfOK);

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onClickListener_OfCancel);

	}

	// 确定按钮
	private OnClickListener onClickListener_OfOK = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Converted with MainActivity.StringToDouble and returned as the double extra "money".
			// No empty or range check is made here.
			double dbMoney = MainActivity.StringToDouble(m_editMoney.getText().toString());
			String strMemo = m_editMemo.getText().toString();

					// 隐藏软件盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// 设置返回值
			Intent intent = new Intent();
			intent.putExtra("money", dbMoney);
			intent.putExtra("memo", strMemo);
			intent.putExtra("reason_id", m_iReasonId);

			NewPayout.this.setResult(RESULT_OK, intent);

			finish();
		}
	};

	// 取消按钮
	private OnClickListener onClickListener_OfCancel = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 隐藏软件盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// 设置返回值
			Intent intent = new Intent();
			NewPayout.this.setResult(RESULT_CANCELED, intent);

			finish();
		}
	};

}
