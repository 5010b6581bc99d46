/*
 * Collects a quantity and memo for writing off part of one stock batch and hands them back to the
 * calling activity. onCreate copies the goods, price and batch extras from the launching intent
 * into fields and fills the header views. The OK listener checks the typed quantity against the
 * batch stock, then returns those fields plus the quantity and memo in a RESULT_OK intent. Cancel
 * returns RESULT_CANCELED with no extras, and both exit paths hide the soft keyboard before
 * finishing.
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
import android.widget.Toast;

public class NewGoodsLost extends Activity {

    private EditText m_editQty;
    private EditText m_editMemo;

    int m_iGoodsId = 0;
    int m_iCurDocuId = 0;

    double m_dbRetailPrice = 0.0;
    String m_strGoodsName = "";

    int m_iBatchId = 0;
    double m_dbInPrice = 0.0;
    double m_dbBatchPrice = 0.0;
    /**
     * Stock on hand in the batch, and the only upper bound the OK listener puts on the quantity.
     */
    double m_dbBatchStore = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_goods_lost);

        Intent intent = this.getIntent();

        m_iCurDocuId = intent.getIntExtra("doculost_id", 0);
        m_iGoodsId = intent.getIntExtra("goods_id", 0);

        m_dbRetailPrice = intent.getDoubleExtra("retail_price", 0.0);
        // getStringExtra gives null when the extra is absent, so this field can become null
        // despite its initializer; it is then shown and returned as is.
        m_strGoodsName = intent.getStringExtra("goods_name");

        String strBarcode = intent.getStringExtra("barcode");

        m_iBatchId = intent.getIntExtra("goodsin_id", 0);
        m_dbInPrice = intent.getDoubleExtra("in_price", 0.0);
        m_dbBatchPrice = intent.getDoubleExtra("batch_price", 0.0);
        m_dbBatchStore = intent.getDoubleExtra("batch_store", 0.0);

        m_editQty = (EditText)findViewById(R.id.editQty);
        m_editMemo = (EditText)findViewById(R.id.editMemo);

        // Focusing a field selects its whole content, so typing replaces the text instead of
        // appending to it.
        m_editQty.setSelectAllOnFocus(true);
        m_editMemo.setSelectAllOnFocus(true);

        ((Button)findViewById(R.id.btnOK)).setOnClickListener(onClickListener_OfOK);
        ((Button)findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);

        String strGoodsId = String.format("资料ID: %d", m_iGoodsId);
        ((TextView)findViewById(R.id.textGoodsId)).setText(strGoodsId);
        ((TextView)findViewById(R.id.textGoodsName)).setText(m_strGoodsName);
        ((TextView)findViewById(R.id.textBarcode)).setText(strBarcode);

        // The title shows the limit with two decimals, e.g. a batch store of 12.5 appears as
        // 12.50.
        String strTitle = String.format("输入报损数量 (不能超过 %.2f)", m_dbBatchStore);
        ((TextView)findViewById(R.id.textTitle)).setText(strTitle);
    }

    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
        public void onClick(View view) {
            double dbQty = MainActivity.StringToDouble(m_editQty.getText().toString());
            String strMemo = m_editMemo.getText().toString();

            // Only strictly larger quantities are rejected. With a store of 12.5, typing 13 shows
            // a toast and leaves the screen open for correction, while 12.5 is accepted.
            if (dbQty > m_dbBatchStore) {
                Toast.makeText(NewGoodsLost.this, "数量太大!", Toast.LENGTH_SHORT).show();
            } else {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Goods and batch values come back exactly as received in onCreate; only qty and
                // memo come from the user.
                Intent intent = new Intent();
                intent.putExtra("goods_id", m_iGoodsId);
                intent.putExtra("qty", dbQty);
                intent.putExtra("memo", strMemo);
                intent.putExtra("retail_price", m_dbRetailPrice);
                intent.putExtra("goods_name", m_strGoodsName);

                intent.putExtra("goodsin_id", m_iBatchId);
                intent.putExtra("in_price", m_dbInPrice);
                intent.putExtra("batch_price", m_dbBatchPrice);

                setResult(RESULT_OK, intent);

                NewGoodsLost.this.finish();
            }
        }
    };

    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // No extras are returned; the result code alone signals the cancel.
            Intent intent = new Intent();

            setResult(RESULT_CANCELED, intent);

            NewGoodsLost.this.finish();
        }
    };
 }
