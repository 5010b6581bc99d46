/*
 * Lets the user enter a quantity, an in-price and a memo for one goods item, then returns them to
 * the calling activity. onCreate reads the item from intent extras, shows its id, name and
 * barcode, and prefills the price field from the incoming "in_price". The OK listener has no
 * branch: it parses both number fields, hides the keyboard and finishes with RESULT_OK, returning
 * the goods id, name and retail price unchanged alongside the typed values. Cancel finishes with
 * RESULT_CANCELED and no extras.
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

import java.util.Locale;

public class NewGoodsIn extends Activity {

	int m_iGoodsId = 0;
	int m_iCurDocuId = 0;
	double m_dbRetailPrice = 0;
	String m_strGoodsName = "";
	/**
	 * Incoming price, used only to prefill the price field; the returned "in_price" is whatever
	 * that field holds when OK is tapped.
	 */
	double m_dbInprice = 0;

	private EditText m_editQty;
	private EditText m_editInPrice;
	private EditText m_editMemo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_goods_in);

		// get data from parent activity
		Intent intent = getIntent();
		m_iCurDocuId = intent.getIntExtra("docuin_id", 0);
		m_iGoodsId = intent.getIntExtra("goods_id", 0);
		m_dbRetailPrice = intent.getDoubleExtra("retail_price", 0);
		// A missing "goods_name" yields null, which is shown and then returned as is.
		m_strGoodsName = intent.getStringExtra("goods_name");
		String strBarcode = intent.getStringExtra("barcode");
		m_dbInprice = intent.getDoubleExtra("in_price", 0);

		// bind events to views
		m_editQty = (EditText) findViewById(R.id.editQty);
		m_editInPrice = (EditText) findViewById(R.id.editInPrice);
		m_editMemo = (EditText) findViewById(R.id.editMemo);

		m_editQty.setSelectAllOnFocus(true);
		// Select-all on focus means typing over a prefilled value such as 12.5000 replaces it
		// instead of appending.
		m_editInPrice.setSelectAllOnFocus(true);
		m_editMemo.setSelectAllOnFocus(true);

		((Button) findViewById(R.id.btnOK))
				.setOnClickListener(onClickListener_OfOK);
		((Button) findViewById(R.id.btnCancel))
				.setOnClickListener(onClickListener_OfCancel);

		// update controls
		String strGoodsId = String.format("资料ID: %d", m_iGoodsId);
		((TextView) findViewById(R.id.textGoodsId)).setText(strGoodsId);
		((TextView) findViewById(R.id.textGoodsName)).setText(m_strGoodsName);

		((TextView) findViewById(R.id.textBarcode)).setText(strBarcode);
		// The field is prefilled with four decimals, so 12.5 shows as 12.5000.
		m_editInPrice.setText(String.format(Locale.US, "%.4f", m_dbInprice));
	}

	// dialog control
	private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
		// Nothing bounds the quantity here, so any value the field parses to is returned.
		public void onClick(View v) {
			// get data from dialog
			double dbQty = MainActivity.StringToDouble(m_editQty.getText().toString());
			// The price comes from the field, not from m_dbInprice, so an edit by the user
			// replaces the incoming price in the result.
			double dbInPrice = MainActivity.StringToDouble(m_editInPrice.getText()
					.toString());
			String strMemo = m_editMemo.getText().toString();

			// hide soft keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before finish() so it does not stay over the caller's screen.
			imm.hideSoftInputFromWindow(m_editQty.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			// return to parent activity
			Intent intent = new Intent();
			intent.putExtra("goods_id", m_iGoodsId);
			intent.putExtra("qty", dbQty);
			intent.putExtra("memo", strMemo);
			intent.putExtra("retail_price", m_dbRetailPrice);
			intent.putExtra("goods_name", m_strGoodsName);
			// The key "in_price" is the same one the screen was started with, now carrying the
			// edited price.
			intent.putExtra("in_price", dbInPrice);

			// setResult is called before finish() so the caller receives RESULT_OK and these
			// extras.
			NewGoodsIn.this.setResult(RESULT_OK, intent);
			finish();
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
			// The intent carries no extras; the caller gets only RESULT_CANCELED.
			NewGoodsIn.this.setResult(RESULT_CANCELED, intent);
			finish();
		}
	};
}
