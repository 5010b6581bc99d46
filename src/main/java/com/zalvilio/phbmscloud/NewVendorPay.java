/*
 * Collects a money amount and a memo for a vendor payment and returns them to the calling
 * activity, storing nothing itself. Negative prepends a minus sign to the amount. OK parses it
 * with MainActivity.StringToDouble and sends "money" and "memo" back with RESULT_OK. Cancel closes
 * with RESULT_CANCELED.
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

public class NewVendorPay extends Activity
{
    private EditText m_editMoney;
    private EditText m_editMemo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_vendor_pay);

        getIntent();

        // 控件定位
        m_editMoney = (EditText)findViewById(R.id.editMoney);       // 金额
        m_editMemo = (EditText)findViewById(R.id.editMemo);         // 备注

        // 点击全选
        m_editMoney.setSelectAllOnFocus(true);
        // With select-all on focus, entering a field and typing replaces its whole content.
        m_editMemo.setSelectAllOnFocus(true);


        ((Button)findViewById(R.id.btnNegative)).setOnClickListener(onClickListener_OfNegative);
        ((Button)findViewById(R.id.btnOK)).setOnClickListener(onClickListener_OfOK);
        ((Button)findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);
    }


    // 取负数据
    private View.OnClickListener onClickListener_OfNegative = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            String strValue = m_editMoney.getText().toString();

            // The sign is only ever added: empty text becomes "-" so digits can follow, "80"
            // becomes "-80", and a value already starting with "-" stays unchanged.
            if(strValue.isEmpty())
            {
                strValue = "-";
            }
            else if (!strValue.substring(0, 1).equals("-"))
            {
                strValue = "-" + strValue;
            }

            m_editMoney.setText(strValue);
            // Places the cursor after the last character so typing continues at the end.
            m_editMoney.setSelection(strValue.length(), strValue.length());
        }
    };


    // 确定
    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            double dbMoney;
            String strMemo;

            // 取表格参数
            String strMoney = m_editMoney.getText().toString();
            // The typed text is converted to a double before returning, so the caller reads
            // "money" as a number.
            dbMoney = MainActivity.StringToDouble(strMoney);
            strMemo = m_editMemo.getText().toString();

            // 隐藏输入法
            InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // 返回值
            Intent intent = new Intent();
            intent.putExtra("money", dbMoney);
            intent.putExtra("memo", strMemo);
            // The result is set before finish so the caller receives RESULT_OK with both extras.
            NewVendorPay.this.setResult(RESULT_OK, intent);

            // 返回上级窗口
            NewVendorPay.this.finish();
        }
    };


    // 取消
    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // 隐藏输入法
            InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // 返回
            Intent intent = new Intent();
            NewVendorPay.this.setResult(RESULT_CANCELED, intent);
            // Only RESULT_CANCELED is reported; no amount or memo is sent back.
            finish();
        }
    };
}
