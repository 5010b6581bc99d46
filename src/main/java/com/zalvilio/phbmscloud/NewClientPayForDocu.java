/*
 * Lets the user enter a payment amount and a memo for one document, then hands them back to the
 * launching activity. onCreate reads the document id, type id, amount and total from the launching
 * intent. It shows both figures with two decimals and pre-fills the amount with the document
 * amount and the memo with the document id. The minus button puts a sign in front of the amount.
 * OK returns the parsed amount, the memo and both ids under RESULT_OK, and Cancel returns
 * RESULT_CANCELED with no extras; both hide the soft keyboard before finishing.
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

public class NewClientPayForDocu extends Activity {
    private EditText m_editMoney; // 将要输入的金额输入框
    private EditText m_editMemo; // 将要输入的摘要输入框
    /**
     * Not used for display; it is echoed back in the OK result next to the type id, and is 0 when
     * the extra is missing.
     */
    int m_iDocuId = 0; // 单据id
    int m_iDocuTypeId = 0; // 单据类型id
    double m_dbAmount = 0; // 单据金额
    double m_dbTotalAmount = 0; // 总金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_client_pay_for_docu);

        // 从intent包裹中获得传递过来的值
        Intent intent = getIntent();
        m_iDocuId = intent.getIntExtra("docu_id", 0);
        m_iDocuTypeId = intent.getIntExtra("docutype_id", 0);
        m_dbAmount = intent.getDoubleExtra("amount", 0);
        m_dbTotalAmount =intent.getDoubleExtra("total_amount",0);

        // 将数值显示出来
        TextView textTotalMoney = (TextView)findViewById(R.id.textTotalAmount);
        // Both read-only figures use the default locale; only the editable amount below forces
        // Locale.US, so its pre-filled text always uses a dot (12.5 shows as "12.50").
        textTotalMoney.setText(String.format("%.2f", m_dbTotalAmount));

        TextView textAmount = (TextView)findViewById(R.id.textAmount);
        textAmount.setText(String.format("%.2f", m_dbAmount));

        // 将要输入的金额默认值设为本单据金额
        m_editMoney = (EditText)findViewById(R.id.editMoney);
        m_editMoney.setText(String.format(Locale.US, "%.2f", m_dbAmount));

        // 设置编辑摘要输入框的默认值为 "(销售单:单据id)"
        m_editMemo = (EditText)findViewById(R.id.editMemo);
        // With document id 37 the default memo reads "(销售单:37)".
        m_editMemo.setText(String.format("(销售单:%d)", m_iDocuId) );

        // 设置获得焦点时选中所有内容
        m_editMoney.setSelectAllOnFocus(true);
        // Because all the text is selected on focus, the first keystroke replaces the pre-filled
        // default instead of appending to it.
        m_editMemo.setSelectAllOnFocus(true);

        // 为"负"按钮添加事件监听
        Button btnNegative = (Button) findViewById(R.id.btnNegative);
        btnNegative.setOnClickListener(onClickListener_OfNegative);

        // 为"确定"按钮添加事件监听
        Button btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(onClickListener_OfOK);

        // 为"取消"按钮添加事件监听
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);
    } // onCreate结束

    // "负"按钮事件处理函数
    private View.OnClickListener onClickListener_OfNegative = new View.OnClickListener() {
        // Only adds a sign and never removes one: empty text becomes "-", "12.50" becomes
        // "-12.50", and "-12.50" is left as it is. The cursor then moves to the end so that typed
        // digits follow the existing text.
        public void onClick(View v) {
            String strMoney = m_editMoney.getText().toString();
            if (strMoney.isEmpty()) {
                strMoney = "-";
            }
            else if (strMoney.substring(0, 1).equals("-")==false) {
                strMoney = "-" + strMoney;
            }

            m_editMoney.setText(strMoney);
            m_editMoney.setSelection(strMoney.length(), strMoney.length());
        }
    };

    // "确定"按钮事件处理函数
    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
        public void onClick(View v) {
            // The raw field text, which may be only "-", goes straight to
            // MainActivity.StringToDouble, so that method decides the money value returned for
            // such input.
            double dbMoney = MainActivity.StringToDouble(m_editMoney.getText().toString());
            String strMemo = m_editMemo.getText().toString();

            // 关闭输入键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Intent intent = new Intent();

            // 要返回给调用者的内容
            intent.putExtra("docu_id", m_iDocuId);
            intent.putExtra("docutype_id", m_iDocuTypeId);
            intent.putExtra("money", dbMoney);
            intent.putExtra("memo", strMemo);
            setResult(RESULT_OK, intent);

            NewClientPayForDocu.this.finish();
        }
    };

    // "取消"按钮事件处理函数
    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        public void onClick(View v) {
            // 关闭输入键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // An empty intent is still passed, so the caller receives a data intent even on
            // cancel, but it carries no extras.
            Intent intent = new Intent();

            // 要返回给调用者的内容
            setResult(RESULT_CANCELED, intent);

            NewClientPayForDocu.this.finish();
        }
    };
}
