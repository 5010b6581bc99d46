/*
 * Collects a counted quantity for one goods item. onCreate reads the item's id, name, barcode and
 * prices from the launching intent and displays the id, name and barcode. OK parses the quantity
 * field with MainActivity.StringToDouble and returns it with RESULT_OK. The same result carries
 * the item's id, name, check record id and prices exactly as received, so the caller gets
 * everything it needs to store the count in one intent. Cancel returns RESULT_CANCELED with no
 * extras.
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

public class NewCheckInput extends Activity {

	int m_iGoodsId = 0;
	int m_iCurDocuId = 0;
	double m_dbRetailPrice = 0; //零售单价
	String m_strGoodsName = "";
	int m_iGoodsCheckId = 0;  //盘点记录ID
	double m_dbInPrice = 0;  //进价
	double m_dbBatchPrice = 0;  //批次
	double m_dbBatchStore = 0;  //批次库存

	private EditText m_editQty;

	private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The quantity text goes to MainActivity.StringToDouble as typed, so how empty or
			// non-numeric text becomes a number is decided there.
			double dbQty = MainActivity.StringToDouble(m_editQty.getText().toString());

			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  //隐藏屏幕键盘

			Intent intent = new Intent();
			// These values are passed back unchanged from the launching intent, so the caller need
			// not keep them while this screen is open.
			intent.putExtra("goods_id", m_iGoodsId);
			intent.putExtra("qty", dbQty);
			intent.putExtra("retail_price", m_dbRetailPrice);
			intent.putExtra("goods_name", m_strGoodsName);
			// goodscheck_id defaults to 0 when the caller sent none, and that 0 is passed back as
			// is.
			intent.putExtra("goodscheck_id", m_iGoodsCheckId);
			intent.putExtra("in_price",m_dbInPrice);
			intent.putExtra("batch_price", m_dbBatchPrice);
			NewCheckInput.this.setResult(RESULT_OK, intent);
			NewCheckInput.this.finish();
		}
	};

	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  //隐藏屏幕键盘

			Intent intent = new Intent();
			NewCheckInput.this.setResult(RESULT_CANCELED, intent);
			NewCheckInput.this.finish();
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_check_input);

        Intent intent = getIntent();
        m_iCurDocuId = intent.getIntExtra("docucheck_id", 0);
        m_iGoodsId = intent.getIntExtra("goods_id", 0);
        m_dbRetailPrice = intent.getDoubleExtra("retail_price", 0);
        m_strGoodsName = intent.getStringExtra("goods_name");
        String strBarcode = intent.getStringExtra("barcode");
        m_iGoodsCheckId = intent.getIntExtra("goodscheck_id", 0);
        m_dbInPrice = intent.getDoubleExtra("in_price", 0);
        m_dbBatchPrice = intent.getDoubleExtra("batch_price", 0);

        m_editQty = (EditText) findViewById(R.id.editQty);
        // With select-all on focus, a new count can be typed straight over whatever the field
        // holds.
        m_editQty.setSelectAllOnFocus(true);

        ((Button)findViewById(R.id.btnOK)).setOnClickListener(onClickListener_OfOK);
        ((Button)findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);

        // Example: goods id 42 shows as "资料ID: 42", and a missing "goods_id" extra shows 0.
        String strGoodsId = String.format("资料ID: %d", m_iGoodsId);
        ((TextView) findViewById(R.id.textGoodsId)).setText(strGoodsId);
        ((TextView) findViewById(R.id.textGoodsName)).setText(m_strGoodsName);
        ((TextView) findViewById(R.id.textBarcode)).setText(strBarcode);
    }
}
