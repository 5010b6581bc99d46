/*
 * Collects a quantity and a memo for one goods item, then hands them back to the calling activity
 * through setResult. The item and its batch arrive as intent extras. onCreate copies those extras
 * into fields and fills the labels, and the two button listeners read the fields when tapped. OK
 * refuses a quantity above the batch stock with a toast and leaves the screen open; otherwise it
 * returns the quantity, the memo and the carried goods and batch values with RESULT_OK. Cancel
 * returns RESULT_CANCELED with no extras, and both buttons hide the soft keyboard first.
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

public class NewGoodsBack extends Activity {

	int m_iCurRow = -1;
	int m_iGoodsId = 0;
	int m_iCurDocuId = 0;
	double m_dbRetailPrice = 0;
	String m_strGoodsName = "";
	int m_iBatchId = 0;
	double m_dbInprice = 0;
	/**
	 * Upper limit for the entered quantity, read from "batch_store". It stays 0 when the extra is
	 * absent, so any positive quantity is then refused.
	 */
	double m_dbBatchStore = 0;

	private EditText m_editQty;
	private EditText m_editMemo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_goods_back);

		// get data from parent activity
		Intent intent = getIntent();
		m_iCurDocuId = intent.getIntExtra("docuback_id", 0);
		m_iGoodsId = intent.getIntExtra("goods_id", 0);
		m_dbRetailPrice = intent.getDoubleExtra("retail_price", 0);
		// getStringExtra gives null for a missing key, so both the name label and the returned
		// "goods_name" can carry null.
		m_strGoodsName = intent.getStringExtra("goods_name");
		String strBarcode = intent.getStringExtra("barcode");
		m_iBatchId = intent.getIntExtra("goodsin_id", 0);
		m_dbInprice = intent.getDoubleExtra("in_price", 0);
		m_dbBatchStore = intent.getDoubleExtra("batch_store", 0);

		// bind events to views
		m_editQty = (EditText) findViewById(R.id.editQty);
		m_editMemo = (EditText) findViewById(R.id.editMemo);

		m_editQty.setSelectAllOnFocus(true);
		m_editMemo.setSelectAllOnFocus(true);

		((Button) findViewById(R.id.btnOK))
				.setOnClickListener(onClickListener_OfOK);
		((Button) findViewById(R.id.btnCancel))
				.setOnClickListener(onClickListener_OfCancel);

		// update controls
		String strGoodsId = String.format("资料ID: %d", m_iGoodsId);
		((TextView) findViewById(R.id.textGoodsId)).setText(strGoodsId);
		((TextView) findViewById(R.id.textGoodsName)).setText(m_strGoodsName);

		// The limit is shown rounded to two decimals, so a stock of 3.456 reads as 3.46 in the
		// title.
		String strTitle = String
				.format("输入退货数量 (不能超过 %.2f)", m_dbBatchStore);
		((TextView) findViewById(R.id.textTitle)).setText(strTitle);

		((TextView) findViewById(R.id.textBarcode)).setText(strBarcode);
	}

	// dialog control
	private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
		public void onClick(View v) {
			// get data from dialog
			double dbQty = MainActivity.StringToDouble(m_editQty.getText().toString());
			String strMemo = m_editMemo.getText().toString();

			// An equal quantity passes: with a stock of 5, entering 5 returns, while 5.01 shows
			// the toast and keeps the dialog open for correction.
			if (dbQty > m_dbBatchStore) {
				Toast.makeText(NewGoodsBack.this, "数量太大!", Toast.LENGTH_SHORT)
						.show();
			} else {
				// hide soft keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_editQty.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// return to parent activity
				Intent intent = new Intent();
				intent.putExtra("goods_id", m_iGoodsId);
				intent.putExtra("qty", dbQty);
				intent.putExtra("memo", strMemo);
				intent.putExtra("retail_price", m_dbRetailPrice);
				intent.putExtra("goods_name", m_strGoodsName);
				// The batch id and in-price are echoed back unchanged from the incoming extras;
				// only qty and memo come from the user.
				intent.putExtra("goodsin_id", m_iBatchId);
				intent.putExtra("in_price", m_dbInprice);

				// The result has to be set before finish() for the caller to receive RESULT_OK
				// with these extras.
				NewGoodsBack.this.setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
		public void onClick(View v) {
			// hide soft keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_editQty.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			// return to parent activity
			Intent intent = new Intent();
			// The intent is empty, so the caller gets only the RESULT_CANCELED code.
			NewGoodsBack.this.setResult(RESULT_CANCELED, intent);
			finish();
		}
	};
}
