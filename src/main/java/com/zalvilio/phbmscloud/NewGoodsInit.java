/*
 * Collects a quantity, an in-price and a memo for one goods item and returns them to the caller
 * through setResult. It reads the same extra keys as the goods-in screen, including "docuin_id".
 * onCreate copies the extras, fills the labels and prefills the price field from "in_price". OK
 * parses the number fields without any limit check, hides the keyboard and finishes with
 * RESULT_OK, passing the goods id, name and retail price through unchanged. Cancel hides the
 * keyboard and finishes with RESULT_CANCELED.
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

public class NewGoodsInit extends Activity {

	int m_iGoodsId = 0;
	int m_iCurDocuId = 0;
	double m_dbRetailPrice = 0;
	String m_strGoodsName = "";
	/**
	 * Only seeds the price field; the result carries the field's value at OK time, not this one.
	 */
	double m_dbInprice = 0;

	private EditText m_editQty;
	private EditText m_editInPrice;
	private EditText m_editMemo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_goods_init);

		// get data from parent activity
		Intent intent = getIntent();
		// The document id is read from "docuin_id", the same key the goods-in screen uses.
		m_iCurDocuId = intent.getIntExtra("docuin_id", 0);
		m_iGoodsId = intent.getIntExtra("goods_id", 0);
		m_dbRetailPrice = intent.getDoubleExtra("retail_price", 0);
		// getStringExtra returns null for a missing key, and that null reaches both the label and
		// the result.
		m_strGoodsName = intent.getStringExtra("goods_name");
		String strBarcode = intent.getStringExtra("barcode");
		m_dbInprice = intent.getDoubleExtra("in_price", 0);

		// bind events to views
		m_editQty = (EditText) findViewById(R.id.editQty);
		m_editInPrice = (EditText) findViewById(R.id.editInPrice);
		m_editMemo = (EditText) findViewById(R.id.editMemo);

		m_editQty.setSelectAllOnFocus(true);
		// Focusing the price field selects the prefilled text, so typing replaces 7.0000 rather
		// than extending it.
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
		// The field is prefilled with four decimals, so 7 shows as 7.0000.
		m_editInPrice.setText(String.format(Locale.US, "%.4f", m_dbInprice));
	}

	// dialog control
	private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
		// The listener has no check on quantity or price, so every parsed pair is returned.
		public void onClick(View v) {
			// get data from dialog
			double dbQty = MainActivity.StringToDouble(m_editQty.getText().toString());
			// Read back from the field, so whatever the user typed overrides the incoming
			// in-price.
			double dbInPrice = MainActivity.StringToDouble(m_editInPrice.getText()
					.toString());
			String strMemo = m_editMemo.getText().toString();

			// hide soft keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is dismissed before finish() so it is not left open after this screen
			// closes.
			imm.hideSoftInputFromWindow(m_editQty.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			// return to parent activity
			Intent intent = new Intent();
			intent.putExtra("goods_id", m_iGoodsId);
			intent.putExtra("qty", dbQty);
			intent.putExtra("memo", strMemo);
			intent.putExtra("retail_price", m_dbRetailPrice);
			intent.putExtra("goods_name", m_strGoodsName);
			intent.putExtra("in_price", dbInPrice);

			// The result must be set before finish() for the caller to receive RESULT_OK with the
			// extras.
			NewGoodsInit.this.setResult(RESULT_OK, intent);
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
			// An intent with no extras, so the caller sees only the RESULT_CANCELED code.
			NewGoodsInit.this.setResult(RESULT_CANCELED, intent);
			finish();
		}
	};
}
