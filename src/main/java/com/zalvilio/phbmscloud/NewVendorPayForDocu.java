/*
 * Collects a payment amount and memo tied to one document, prefilled from the extras the caller
 * sends, and returns them together with that document's id and type id. The document total and
 * amount are shown as labels, and the amount also prefills the money field. For type ids 1 and 3
 * the memo is prefilled with a reference text. Negative, OK and Cancel work as in the plain
 * payment form, except that OK also echoes the document ids.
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

public class NewVendorPayForDocu extends Activity
{
    // 共享参数
    int m_iDocuId = 0;
    int m_iDocuTypeId = 0;
    double m_dbAmount = 0;
    double m_dbTotalAmount = 0;

    private EditText m_editMoney;
    private EditText m_editMemo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_vendor_pay_for_docu);

        Intent intentActivity = getIntent();

        m_iDocuId = intentActivity.getIntExtra("docu_id", 0);
        m_iDocuTypeId = intentActivity.getIntExtra("docutype_id", 0);
        m_dbAmount = intentActivity.getDoubleExtra("amount", 0);
        // Missing extras default to 0, so a caller that sends nothing sees 0.00 in both labels and
        // gets no memo prefill.
        m_dbTotalAmount = intentActivity.getDoubleExtra("total_amount", 0);

        ((TextView)findViewById(R.id.textTotalAmount)).setText(String.format("%.2f", m_dbTotalAmount));
        ((TextView)findViewById(R.id.textAmount)).setText(String.format("%.2f", m_dbAmount));


        // 控件定位
        m_editMoney = (EditText)findViewById(R.id.editMoney);       // 金额
        // Locale.US fixes the decimal separator to a period in the editable field, whereas the two
        // labels above use the device's default locale; an amount of 1234.5 appears here as
        // 1234.50.
        m_editMoney.setText(String.format(Locale.US, "%.2f", m_dbAmount));
        m_editMemo = (EditText)findViewById(R.id.editMemo);         // 备注

        // 赋备注值
        if(m_iDocuTypeId == 1)       // 入库单
        {
            // Type id 1 and type id 3 each put the document id into the memo, so docu id 42 of
            // type 1 gives (入库单:42). Other type ids leave the memo as the layout sets it.
            m_editMemo.setText(String.format("(入库单:%d)", m_iDocuId));
        }
        else if(m_iDocuTypeId == 3)  //退货单
        {
            m_editMemo.setText(String.format("(退货单:%d)", m_iDocuId));
        }


        // 点击全选
        m_editMoney.setSelectAllOnFocus(true);
        // Select-all on focus lets the user overwrite the prefilled amount or memo in one step.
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

            // The sign is only added: empty becomes "-", the prefilled "50.00" becomes "-50.00",
            // and a value already starting with "-" stays.
            if(strValue.isEmpty())
            {
                strValue = "-";
            }
            else if (!strValue.substring(0, 1).equals("-"))
            {
                strValue = "-" + strValue;
            }

            m_editMoney.setText(strValue);
            // Moves the cursor to the end of the new text.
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
            // Whatever the user left in the field is parsed here, so an edited amount replaces the
            // prefilled one.
            dbMoney = MainActivity.StringToDouble(strMoney);
            strMemo = m_editMemo.getText().toString();

            // 隐藏输入法
            InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // 返回值
            Intent intent = new Intent();
            // The document id and type id received in onCreate go back with the amount so the
            // caller can tell which document this payment belongs to.
            intent.putExtra("docu_id", m_iDocuId);
            intent.putExtra("docutype_id", m_iDocuTypeId);
            intent.putExtra("money", dbMoney);
            intent.putExtra("memo", strMemo);
            NewVendorPayForDocu.this.setResult(RESULT_OK, intent);

            // 返回上级窗口
            NewVendorPayForDocu.this.finish();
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
            // Cancel returns no document ids, only RESULT_CANCELED.
            NewVendorPayForDocu.this.setResult(RESULT_CANCELED, intent);
            finish();
        }
    };
}
