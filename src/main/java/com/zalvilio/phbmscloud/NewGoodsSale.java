/*
 * Collects a quantity, out price and memo for selling from one stock batch. It returns them to the
 * calling activity together with the batch details received at launch. onCreate copies the intent
 * extras into fields, prefills the price and sets the title according to the shared negative-stock
 * flag. The same flag decides, in the OK listener, whether the batch store caps the quantity. A
 * separate button puts a minus sign in front of the quantity, and Cancel returns RESULT_CANCELED.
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

import java.util.Locale;

public class NewGoodsSale extends Activity {

    private EditText m_editQty;
    private EditText m_editOutPrice;
    private EditText m_editMemo;

    int m_iGoodsId = 0;
    int m_iCurDocuId = 0;

    double m_dbRetailPrice = 0.0;
    String m_strGoodsName = "";

    int m_iBatchId = 0;
    double m_dbInPrice = 0.0;
    double m_dbBatchPrice = 0.0;
    /**
     * Stock on hand in the batch. It limits the quantity only while mEnableNegativeStore is 0.
     */
    double m_dbBatchStore = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_goods_sale);

        Intent intent = this.getIntent();

        m_iCurDocuId = intent.getIntExtra("docuback_id", 0);
        m_iGoodsId = intent.getIntExtra("goods_id", 0);

        m_dbRetailPrice = intent.getDoubleExtra("retail_price", 0.0);
        m_strGoodsName = intent.getStringExtra("goods_name");

        String strBarcode = intent.getStringExtra("barcode");

        m_iBatchId = intent.getIntExtra("goodsin_id", 0);
        m_dbInPrice = intent.getDoubleExtra("in_price", 0.0);
        m_dbBatchPrice = intent.getDoubleExtra("batch_price", 0.0);
        m_dbBatchStore = intent.getDoubleExtra("batch_store", 0.0);

        m_editQty = (EditText)findViewById(R.id.editQty);
        m_editOutPrice = (EditText)findViewById(R.id.editOutPrice);
        m_editMemo = (EditText)findViewById(R.id.editMemo);

        // When the flag is 1 the price field becomes read-only. Clearing the key listener blocks
        // typing, and the focus flags keep the field from taking focus, so the prefilled batch
        // price is returned unchanged.
        if (MainActivity.m_mainActivity.mSysPara.mNotAllowChangePriceOnWholesale == 1) {
            m_editOutPrice.setKeyListener(null);
            m_editOutPrice.setCursorVisible(false);
            m_editOutPrice.setFocusable(false);
            m_editOutPrice.setFocusableInTouchMode(false);
        }

        m_editQty.setSelectAllOnFocus(true);
        m_editOutPrice.setSelectAllOnFocus(true);
        m_editMemo.setSelectAllOnFocus(true);

        ((Button)findViewById(R.id.btnNegative)).setOnClickListener(onClickListener_OfNegative);
        ((Button)findViewById(R.id.btnOK)).setOnClickListener(onClickListener_OfOK);
        ((Button)findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);

        String strGoodsId = String.format("资料ID: %d", m_iGoodsId);
        ((TextView)findViewById(R.id.textGoodsId)).setText(strGoodsId);
        ((TextView)findViewById(R.id.textGoodsName)).setText(m_strGoodsName);
        ((TextView)findViewById(R.id.textBarcode)).setText(strBarcode);

        // With negative stock disabled, the title shows the cap with two decimals. Otherwise no
        // limit is shown, because OK will not enforce one.
        if (MainActivity.m_mainActivity.mSysPara.mEnableNegativeStore == 0) {
            String strTitle = String.format("输入销售数量 (不能超过 %.2f)", m_dbBatchStore);
            ((TextView)findViewById(R.id.textTitle)).setText(strTitle);
        } else {
            ((TextView)findViewById(R.id.textTitle)).setText("输入销售数量 ");
        }

        // The out-price field starts at the batch price, formatted with Locale.US to four decimals
        // (e.g. 8 becomes 8.0000). Whatever the user leaves there replaces batch_price in the
        // result.
        m_editOutPrice.setText(String.format(Locale.US, "%.4f", m_dbBatchPrice));
    }

    /**
     * Makes the quantity negative without a minus key: an empty field becomes "-", "5" becomes
     * "-5", and "-5" stays as it is, so repeated taps never add a second sign. The cursor then
     * moves to the end, so further digits are typed after the sign.
     */
    private View.OnClickListener onClickListener_OfNegative = new View.OnClickListener() {
        public void onClick(View view) {
            String strQty = m_editQty.getText().toString();

            if (strQty.isEmpty()) {
                strQty = "-";
            } else {
                // The empty check above must come first, because substring(0, 1) throws on an
                // empty string.
                if (strQty.substring(0, 1).equals("-") == false) {
                    strQty = "-" + strQty;
                }
            }

            m_editQty.setText(strQty);
            m_editQty.setSelection(strQty.length(), strQty.length());
        }
    };

    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
        public void onClick(View view) {
            double dbQty = MainActivity.StringToDouble(m_editQty.getText().toString());
            double dbBatchPrice = MainActivity.StringToDouble(m_editOutPrice.getText().toString());
            String strMemo = m_editMemo.getText().toString();

            // With negative stock disabled, the quantity must not exceed the batch store: a store
            // of 4 rejects 4.5 with a toast and keeps the screen open. Negative quantities always
            // pass this check. When the flag is on, the else branch builds the same result with no
            // limit.
            if (MainActivity.m_mainActivity.mSysPara.mEnableNegativeStore == 0) {
                if (dbQty > m_dbBatchStore) {
                    Toast.makeText(NewGoodsSale.this, "数量太大!", Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    Intent intent = new Intent();
                    intent.putExtra("goods_id", m_iGoodsId);
                    intent.putExtra("qty", dbQty);
                    intent.putExtra("memo", strMemo);
                    intent.putExtra("retail_price", m_dbRetailPrice);
                    intent.putExtra("goods_name", m_strGoodsName);

                    intent.putExtra("goodsin_id", m_iBatchId);
                    intent.putExtra("in_price", m_dbInPrice);
                    // The edited out price is returned here, not the m_dbBatchPrice received at
                    // launch.
                    intent.putExtra("batch_price", dbBatchPrice);

                    setResult(RESULT_OK, intent);

                    NewGoodsSale.this.finish();
                }
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                Intent intent = new Intent();
                intent.putExtra("goods_id", m_iGoodsId);
                intent.putExtra("qty", dbQty);
                intent.putExtra("memo", strMemo);
                intent.putExtra("retail_price", m_dbRetailPrice);
                intent.putExtra("goods_name", m_strGoodsName);

                intent.putExtra("goodsin_id", m_iBatchId);
                intent.putExtra("in_price", m_dbInPrice);
                intent.putExtra("batch_price", dbBatchPrice);

                setResult(RESULT_OK, intent);

                NewGoodsSale.this.finish();
            }
        }
    };

    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        public void onClick(View view) {
            // The keyboard is hidden before finishing, so it does not stay up over the calling
            // screen.
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Intent intent = new Intent();

            setResult(RESULT_CANCELED, intent);

            NewGoodsSale.this.finish();
        }
    };
 }
