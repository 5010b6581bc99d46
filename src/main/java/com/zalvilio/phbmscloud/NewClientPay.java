/*
 * Lets the user enter an amount and a memo for a client payment and returns both to the caller.
 * The Negative button prefixes the amount text with a minus sign. OK parses the amount with
 * MainActivity.StringToDouble and returns it under "money", together with "memo" and RESULT_OK.
 * Cancel returns RESULT_CANCELED with no extras.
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

public class NewClientPay extends Activity {

    private EditText m_editMoney;
    private EditText m_editMemo;

    /**
     * Example: "80" becomes "-80", and an empty field becomes "-" so digits can follow. "-5" is
     * left as it is, because the button only adds the sign and never toggles it off.
     */
    private View.OnClickListener onClickListener_OfNegative = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String strMoney = m_editMoney.getText().toString();
            if(strMoney.isEmpty())
            {
                strMoney = "-";
            }
            else
            {
                // The text is non-empty in this branch, so taking its first character cannot go
                // out of range.
                if(!strMoney.substring(0, 1).equals("-")) strMoney = "-" + strMoney;
            }
            m_editMoney.setText(strMoney);
            m_editMoney.setSelection(strMoney.length(), strMoney.length()); //光标到末尾

        }
    };

    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A lone "-" or other partial text reaches StringToDouble unchanged, so its numeric
            // value is decided there.
            double dbMoney = MainActivity.StringToDouble(m_editMoney.getText().toString());
            String strMemo = m_editMemo.getText().toString();

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  //隐藏屏幕键盘

            Intent intent = new Intent();
            intent.putExtra("money", dbMoney);
            // The memo is returned as typed and may be an empty string.
            intent.putExtra("memo", strMemo);
            NewClientPay.this.setResult(RESULT_OK, intent);
            NewClientPay.this.finish();
        }
    };

    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  //隐藏屏幕键盘

            Intent intent = new Intent();
            NewClientPay.this.setResult(RESULT_CANCELED, intent);
            NewClientPay.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_client_pay);

        getIntent();

        m_editMoney = (EditText) findViewById(R.id.editMoney);
        m_editMemo = (EditText) findViewById(R.id.editMemo);

        // With select-all on focus, tapping a field lets the user type a replacement straight over
        // the current text.
        m_editMoney.setSelectAllOnFocus(true);
        m_editMemo.setSelectAllOnFocus(true);

        ((Button)findViewById(R.id.btnNegative)).setOnClickListener(onClickListener_OfNegative);
        ((Button)findViewById(R.id.btnOK)).setOnClickListener(onClickListener_OfOK);
        ((Button)findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);
    }
}
