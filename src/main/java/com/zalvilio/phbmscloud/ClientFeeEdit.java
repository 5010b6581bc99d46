/*
 * Edits one client fee record in t_clientfee: its cash amount and memo, its approval, or a request
 * to delete it. onCreate reads the record id, approval state, old money and memo, plus the edit
 * and approve permissions, from the intent and fills the two fields. Saving and deleting need edit
 * permission and an unapproved record; approving needs approve permission and is refused once the
 * record is approved. Save and approve write through MainActivity.m_mainActivity.sqlUpdate keyed
 * on c_clientfee_id and close with RESULT_OK. Delete first asks DialogYesNo and, on confirmation,
 * closes with result code 40010 instead of deleting here.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

public class ClientFeeEdit extends Activity {
    // 主要控件
    private EditText m_editMoney, m_editMemo;

    // 接口变量
    public static final int REQUEST_CODE_DELETE_CLIENT_FEE	= 40010;

    // 传入变量
    int	m_iRcdId	= 0;
    /**
     * Snapshot taken from the caller; it is not refreshed after approving because the screen
     * closes on success.
     */
    boolean	m_blApproved	= false;
    double	m_dbOldMoney	= 0;
    String	m_strOldMemo	= "";

    /**
     * Both permission flags default to false, so a caller that omits them gets a screen whose
     * save, approve and delete buttons only show warnings.
     */
    boolean	m_blCanEdit = false;
    boolean m_blCanApprove = false;

    private View.OnClickListener onClickListener_OfNegative = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 转负数
            String strMoney = m_editMoney.getText().toString();
            // Examples: "" becomes "-" so the user can type the digits after it; "12.50" becomes
            // "-12.50"; "-3" is left unchanged, so repeated taps never stack signs.
            if( strMoney.isEmpty() ){
                strMoney = "-";
            }else{
                if( !strMoney.substring(0,1).equals("-") )	// 目前不是负数
                    strMoney = "-" + strMoney;
            }
            m_editMoney.setText(strMoney);
            // The cursor goes to the end so that further typing appends.
            m_editMoney.setSelection(strMoney.length(), strMoney.length());
        }
    };

    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if( !m_blCanEdit ){
                Toast.makeText(ClientFeeEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
            }else if( m_blApproved ){
                Toast.makeText(ClientFeeEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
            }else {

                // Parsing of the typed text is left to MainActivity.StringToDouble; a bare "-" is
                // passed to it as is.
                double	dbMoney	= MainActivity.StringToDouble(m_editMoney.getText().toString());
                String strMemo = m_editMemo.getText().toString();

                // 单引号转义,防止破坏SQL语句
                String	strValues = String.format(Locale.US, "c_cash_pay = %.8f,c_memo = '%s'",dbMoney,strMemo.replace("'", "''"));

                // A return of 1 counts as success; anything else shows the error text stored on
                // m_loginInfo and keeps the screen open for another try.
                int	iRet = MainActivity.m_mainActivity.sqlUpdate( MainActivity.m_dbAccess.m_loginInfo,"客户费用", "t_clientfee","c_clientfee_id",strValues,m_iRcdId);
                if ( iRet != 1 ) {
                    Toast.makeText(ClientFeeEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                }else{
                    // 成功,返回
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before finishing so it does not stay over the caller.
                    imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    Intent intent = new Intent();
                    setResult(android.app.Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    };

    // approve = 1
    private View.OnClickListener onClickListener_OfApprove = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if( !m_blCanApprove ){
                Toast.makeText(ClientFeeEdit.this, "没有审批权限!", Toast.LENGTH_SHORT).show();
            }else{
                if( m_blApproved ){
                    Toast.makeText(ClientFeeEdit.this, "此单据已经审批!", Toast.LENGTH_SHORT).show();
                }else{
                    // Only the approval flag and the current user id are written; typed money and
                    // memo changes are not saved by this button.
                    String strValues = String.format("c_approve = 1,c_approveuser_id = %d",MainActivity.m_lUserId);
                    int iRet2 = MainActivity.m_mainActivity.sqlUpdate( MainActivity.m_dbAccess.m_loginInfo,"客户费用", "t_clientfee","c_clientfee_id",strValues,m_iRcdId);
                    if( iRet2 != 1 ){
                        Toast.makeText(ClientFeeEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                    }else{
                        // 成功,返回
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        Intent intent = new Intent();
                        setResult(android.app.Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }
    };

    private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if( !m_blCanEdit ){
                Toast.makeText(ClientFeeEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
            }else if( m_blApproved ){
                Toast.makeText(ClientFeeEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
            }else {
                Intent intent = new Intent();
                intent.setClass(ClientFeeEdit.this, DialogYesNo.class);
                intent.putExtra("message", "确定要删除?");
                intent.putExtra("int_value", 0);
                // The question and an int_value of 0 are passed to the dialog; its answer comes
                // back in onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_DELETE_CLIENT_FEE);
            }
        }
    };

    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Intent intent = new Intent();
            setResult(android.app.Activity.RESULT_CANCELED, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_fee_edit);

        Intent intent = getIntent();
        m_blCanEdit = intent.getBooleanExtra("edit", false);
        m_blCanApprove = intent.getBooleanExtra("approve", false);

        // 传入变量
        m_iRcdId 	= intent.getIntExtra("record_id", 0);
        m_blApproved= intent.getBooleanExtra("approved", false);
        m_dbOldMoney= intent.getDoubleExtra("money", 0);
        m_strOldMemo= intent.getStringExtra("memo");

        // 取控件
        m_editMoney = (EditText) findViewById(R.id.editMoney);
        m_editMemo  = (EditText) findViewById(R.id.editMemo);

        // 显示旧内容
        m_editMoney.setText(String.format(Locale.US, "%.2f",m_dbOldMoney));
        m_editMemo.setText(m_strOldMemo);
        m_editMoney.setSelectAllOnFocus(true);
        m_editMemo.setSelectAllOnFocus(true);

        // 设置各项响应
        Button btnNegative = (Button) findViewById(R.id.btnNegative);		// “转负”按钮
        btnNegative.setOnClickListener(onClickListener_OfNegative);

        Button btnOK = (Button) findViewById(R.id.btnOK);					// “确定”按钮
        btnOK.setOnClickListener(onClickListener_OfOK);

        Button btnApprove = (Button) findViewById(R.id.btnApprove);			// “审批”按钮
        btnApprove.setOnClickListener(onClickListener_OfApprove);

        Button btnCancel = (Button) findViewById(R.id.btnCancel);			// “取消”按钮
        btnCancel.setOnClickListener(onClickListener_OfCancel);

        Button btnDelete = (Button) findViewById(R.id.btnDelete);			// “删除”按钮
        btnDelete.setOnClickListener(onClickListener_OfDelete);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed answer from the delete dialog is handled; a declined one leaves the
        // screen open.
        if( requestCode == REQUEST_CODE_DELETE_CLIENT_FEE && resultCode == RESULT_OK ){
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editMemo.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Intent intent = new Intent();
            // No row is removed here; the caller is told through result code 40010, and the
            // deletion is left to whatever handles that code.
            setResult(REQUEST_CODE_DELETE_CLIENT_FEE, intent);		// 借用同一名字的结果编码
            finish();
        }
    }
}
