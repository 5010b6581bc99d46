/*
 * Edits, approves or deletes one client payment record described by the launching intent's extras.
 * onCreate copies the record id, approval flag, amount, memo and the edit and approve permission
 * flags into fields, then fills the two edit boxes. The OK and Approve handlers check those flags,
 * write the record through MainActivity's sqlUpdate keyed by m_iRcdId, and finish with RESULT_OK
 * when it returns 1. Delete issues no delete statement here: it opens a DialogYesNo confirmation,
 * and onActivityResult finishes with the result code REQUEST_CODE_DELETE_CLIENT_PAY once that is
 * confirmed. Cancel finishes with RESULT_CANCELED.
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
import android.widget.Toast;

import java.util.Locale;

public class ClientPayEdit extends Activity {

    /**
     * Serves two roles: the request code for the confirmation dialog, and the result code this
     * activity returns to its own caller once deletion is confirmed.
     */
    public static final int REQUEST_CODE_DELETE_CLIENT_PAY = 4009;

    private EditText m_editMoney;
    private EditText m_editMemo;

    /**
     * Key value matched against c_docuout_pay_id in both sqlUpdate calls; it stays 0 when the
     * "record_id" extra is absent.
     */
    int m_iRcdId = 0;
    /**
     * Set from the "approved" extra. Once it is true, OK and Delete refuse to act and Approve
     * reports that the record is already approved.
     */
    boolean m_blApproved = false;
    double m_dbOldMoney = 0;
    String m_strOldMemo = "";

    /**
     * Both permission flags default to false, so a caller that omits the "edit" and "approve"
     * extras gets a screen where OK, Approve and Delete only show a toast. The sign toggle and
     * Cancel never check these flags.
     */
    boolean m_blCanEdit = false;
    boolean m_blCanApprove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_pay_edit);

        Intent intent = getIntent();

        m_blCanEdit = intent.getBooleanExtra("edit", false);
        m_blCanApprove = intent.getBooleanExtra("approve", false);
        m_iRcdId    = intent.getIntExtra("record_id",0);
        m_blApproved = intent.getBooleanExtra("approved",false);
        m_dbOldMoney = intent.getDoubleExtra("money",0.0);
        m_strOldMemo = intent.getStringExtra("memo");

        m_editMoney = (EditText)findViewById(R.id.editMoney);
        m_editMemo = (EditText)findViewById(R.id.editMemo);

        // Locale.US forces a dot as the decimal separator, so 12.5 shows as "12.50" even on
        // locales that write a comma.
        m_editMoney.setText(String.format(Locale.US, "%.2f",m_dbOldMoney));
        m_editMemo.setText(m_strOldMemo);

        // Selecting all on focus makes typed input replace the old value instead of being added to
        // it.
        m_editMoney.setSelectAllOnFocus(true);
        m_editMemo.setSelectAllOnFocus(true);

        Button btnNegative = (Button)findViewById(R.id.btnNegative);
        btnNegative.setOnClickListener(onClickListener_OfNegative);

        Button btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(onClickListener_OfOK);

        Button btnApprove = (Button)findViewById(R.id.btnApprove);
        btnApprove.setOnClickListener(onClickListener_OfApprove);

        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);

        Button btnDelete = (Button)findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(onClickListener_OfDelete);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the delete confirmation is handled here. Any other request code, or a declined
        // confirmation, leaves the screen open.
        switch (requestCode) {

            case REQUEST_CODE_DELETE_CLIENT_PAY:

                if (resultCode == RESULT_OK) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The soft keyboard is hidden so it is not left open after this window
                    // finishes.
                    imm.hideSoftInputFromWindow(m_editMemo.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    Intent intent = new Intent();
                    // This returns the custom code instead of RESULT_OK, so the caller can tell a
                    // deletion apart from a save or an approval, which both return RESULT_OK.
                    setResult(REQUEST_CODE_DELETE_CLIENT_PAY,intent);
                    finish();
                }
        }
    }

    /**
     * Adds a leading minus sign and leaves the rest of the text alone. An empty box becomes "-",
     * "25.00" becomes "-25.00", and "-25.00" stays as it is. Because it only ever prefixes,
     * pressing it never turns a negative amount back into a positive one.
     */
    private View.OnClickListener onClickListener_OfNegative =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String strMoney = m_editMoney.getText().toString();

                    if (strMoney.isEmpty()) strMoney = "-";
                    else if (!strMoney.substring(0,1).equals("-")) strMoney = "-"+strMoney;

                    m_editMoney.setText(strMoney);
                    // Puts the cursor at the end of the new text so further typing appends after
                    // the digits.
                    m_editMoney.setSelection(strMoney.length(), strMoney.length());
                }
            };

    private View.OnClickListener onClickListener_OfOK =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Permission is checked before approval status, so a user without edit rights
                    // sees the permission toast even on an approved record.
                    if (!m_blCanEdit) {

                        Toast.makeText(ClientPayEdit.this,"没有权限!",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (m_blApproved) {

                        Toast.makeText(ClientPayEdit.this,"此单据已经审批,不允许修改!",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    double  dbMoney = MainActivity.StringToDouble(m_editMoney.getText().toString());
                    // quotes are doubled so the memo stays inside its SQL string literal
                    String  strMemo = m_editMemo.getText().toString().replace("'", "''");
                    // Formats with Locale.US and eight decimals so the number always uses a dot.
                    // For example, -25 with the memo It's gives c_cash_pay = -25.00000000,c_memo =
                    // 'It''s'.
                    String  strValues = String.format(Locale.US,"c_cash_pay = %.8f,c_memo = '%s'",dbMoney,strMemo);
                    // sqlUpdate receives the table, the key column, the SET clause and the key
                    // value. A return of 1 counts as success; any other value shows the mErrMsg
                    // left in the shared login info.
                    int     iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,"客户收款","t_docuout_pay",
                            "c_docuout_pay_id",strValues, m_iRcdId);

                    if (iRet == 1) {

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        Intent intent = new Intent();
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                    else {

                        Toast.makeText(ClientPayEdit.this,MainActivity.m_dbAccess.m_loginInfo.mErrMsg,Toast.LENGTH_SHORT).show();
                    }
                }
            };

    private View.OnClickListener onClickListener_OfApprove =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!m_blCanApprove) {

                        Toast.makeText(ClientPayEdit.this,"没有审批权限!",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (m_blApproved) {

                        Toast.makeText(ClientPayEdit.this,"此单据已经审批!",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Only the approval columns are written, using the user id from
                    // MainActivity.m_lUserId. Any amount or memo typed before pressing Approve is
                    // not saved by this path.
                    String  strValues = String.format("c_approve = 1,c_approveuser_id = %d",MainActivity.m_lUserId);
                    int     iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,"客户收款","t_docuout_pay",
                            "c_docuout_pay_id",strValues, m_iRcdId);

                    if (iRet == 1) {

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        Intent intent = new Intent();
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                    else {

                        Toast.makeText(ClientPayEdit.this,MainActivity.m_dbAccess.m_loginInfo.mErrMsg,Toast.LENGTH_SHORT).show();
                    }
                }
            };

    private View.OnClickListener onClickListener_OfDelete =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Applies the same permission and approval checks as OK. The confirmation's
                    // answer is handled in onActivityResult.
                    if (!m_blCanEdit) {

                        Toast.makeText(ClientPayEdit.this,"没有权限!",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (m_blApproved) {

                        Toast.makeText(ClientPayEdit.this,"此单据已经审批,不允许修改!",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent();
                    intent.setClass(ClientPayEdit.this, DialogYesNo.class);
                    intent.putExtra("message","确定要删除?");
                    intent.putExtra("int_value",0);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_CLIENT_PAY);
                }
            };

    private View.OnClickListener onClickListener_OfCancel =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(m_editMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    Intent intent = new Intent();
                    // Returns RESULT_CANCELED with an empty intent, and the record is left
                    // unchanged.
                    setResult(RESULT_CANCELED,intent);
                    finish();
                }
            };
}
