/*
 * Collects a quantity, sale price and memo for one goods line of an order and returns them to the
 * calling activity. onCreate prefills the price field from the incoming batch_price extra. It
 * locks that field when the shared system parameter forbids price changes on wholesale. The OK
 * listener parses the fields and returns them with RESULT_OK, using the same keys the sale screen
 * uses, and sets no bound on the quantity. Cancel hides the keyboard and returns RESULT_CANCELED.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public class NewGoodsOrder extends Activity {

    private EditText m_editQty;
    private EditText m_editSalePrice;
    private EditText m_editMemo;

    int m_iGoodsId = 0;
    int m_iCurDocuId = 0;

    double m_dbSalePrice = 0.0;
    String m_strGoodsName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_goods_order);

        Intent intent = this.getIntent();

        m_iCurDocuId = intent.getIntExtra("docuorder_id", 0);
        m_iGoodsId = intent.getIntExtra("goods_id", 0);

        // The incoming batch_price is the default sale price. It is sent back under the same key,
        // possibly edited.
        m_dbSalePrice = intent.getDoubleExtra("batch_price", 0.0);
        m_strGoodsName = intent.getStringExtra("goods_name");

        String strBarcode = intent.getStringExtra("barcode");

        m_editQty = (EditText)findViewById(R.id.editQty);
        m_editSalePrice = (EditText)findViewById(R.id.editSalePrice);
        m_editMemo = (EditText)findViewById(R.id.editMemo);

        m_editQty.setSelectAllOnFocus(true);
        m_editSalePrice.setSelectAllOnFocus(true);
        m_editMemo.setSelectAllOnFocus(true);

        // When the flag is 1 the price field becomes read-only. Clearing the key listener blocks
        // typing, and the focus flags keep the field from taking focus, so OK returns the
        // prefilled price.
        if (MainActivity.m_mainActivity.mSysPara.mNotAllowChangePriceOnWholesale == 1) {
            m_editSalePrice.setKeyListener(null);
            m_editSalePrice.setCursorVisible(false);
            m_editSalePrice.setFocusable(false);
            m_editSalePrice.setFocusableInTouchMode(false);
        }

        ((Button)findViewById(R.id.btnOK)).setOnClickListener(onClickListener_OfOK);
        ((Button)findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);

        String strGoodsId = String.format("资料ID: %d", m_iGoodsId);
        ((TextView)findViewById(R.id.textGoodsId)).setText(strGoodsId);
        ((TextView)findViewById(R.id.textGoodsName)).setText(m_strGoodsName);
        ((TextView)findViewById(R.id.textBarcode)).setText(strBarcode);

        // Locale.US fixes a dot decimal separator with four places, e.g. 3.5 becomes 3.5000, so
        // the prefilled text does not depend on the device locale.
        m_editSalePrice.setText(String.format(Locale.US, "%.4f", m_dbSalePrice));
    }

    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
        public void onClick(View view) {
            // No quantity check is made here, unlike the write-off and sale screens; whatever
            // StringToDouble yields is returned.
            double dbQty = MainActivity.StringToDouble(m_editQty.getText().toString());
            double dbSalePrice = MainActivity.StringToDouble(m_editSalePrice.getText().toString());
            String strMemo = m_editMemo.getText().toString();

            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Intent intent = new Intent();
            intent.putExtra("goods_id", m_iGoodsId);
            intent.putExtra("qty", dbQty);
            intent.putExtra("memo", strMemo);
            // The possibly edited sale price goes back under the batch_price key, not under a
            // separate price key.
            intent.putExtra("batch_price", dbSalePrice);
            intent.putExtra("goods_name", m_strGoodsName);

            setResult(RESULT_OK, intent);

            NewGoodsOrder.this.finish();
        }
    };

    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Intent intent = new Intent();

            setResult(RESULT_CANCELED, intent);

            NewGoodsOrder.this.finish();
        }
    };
 }
