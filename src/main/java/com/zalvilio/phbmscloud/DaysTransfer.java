/*
 * Transfers some of this installation's remaining valid days to another registration number
 * through the cloud service. onCreate reads the stored login info and asks the cloud for server
 * details, which supply the remaining day count. It keeps that count in m_iLeftDays and shows it
 * in the label. The OK handler checks the registration number and the day count against that
 * value, then calls cloudTransferValidDays on the shared login info. Success finishes with
 * RESULT_OK; Cancel finishes with RESULT_CANCELED.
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
import android.widget.Toast;

import com.zalvilio.listadapter.LoginInfo;

public class DaysTransfer extends Activity {

    private EditText m_editRegistNo;
    private EditText m_editDays;

    /**
     * Upper bound for a transfer. It stays 0 if the lookup in onCreate fails, and then the limit
     * check in OK refuses every positive day count.
     */
    private int m_iLeftDays = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.days_transfer);

        getIntent();

        m_editRegistNo = (EditText)findViewById(R.id.editRegistNo);
        m_editDays = (EditText)findViewById(R.id.editDays);

        // This local LoginInfo is filled first by readLoginInfo and then by
        // cloudGetServerAndDbName, which sets mLeftDays. It is a different object from
        // MainActivity.m_dbAccess.m_loginInfo, which the transfer call uses.
        LoginInfo loginInfo = new LoginInfo("", "", "01", "");

        MainActivity.m_mainActivity.readLoginInfo(loginInfo);
        int iRet = MainActivity.m_mainActivity.cloudGetServerAndDbName(MainActivity.m_strAppName, loginInfo);

        // A return of 1 means the lookup succeeded. On failure only a toast is shown and the
        // layout's default label remains.
        if (iRet == 1) {

            m_iLeftDays = loginInfo.mLeftDays;

            TextView tvTextDays = (TextView)findViewById(R.id.textTransferDays);
            tvTextDays.setText(String.format("转让天数(不超过%d天):", m_iLeftDays));
        }
        else {

            Toast.makeText(this,"获取剩余天数失败！",Toast.LENGTH_SHORT).show();
        }

        Button btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(onClickListener_OfOK);

        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);
    }

    private View.OnClickListener onClickListener_OfOK =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String strRegistNo = m_editRegistNo.getText().toString();
                    String strDays     = m_editDays.getText().toString();

                    if (strRegistNo.isEmpty()) {

                        Toast.makeText(DaysTransfer.this, "未输入接收站点的注册号!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (strDays.isEmpty()) {

                        Toast.makeText(DaysTransfer.this, "未输入转让天数!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The text goes through a double and is truncated toward zero. For example,
                    // "3.9" gives 3 and "0.5" gives 0, which the next check rejects.
                    int iDays = (int)MainActivity.StringToDouble(strDays);

                    if (iDays <= 0) {

                        Toast.makeText(DaysTransfer.this, "转让天数无效!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // With 30 days left, 30 passes and 31 is refused before any cloud call is
                    // made.
                    if (iDays > m_iLeftDays) {

                        Toast.makeText(DaysTransfer.this, "转让天数不能超过本机剩余天数!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    int iRet = MainActivity.m_mainActivity.cloudTransferValidDays(MainActivity.m_dbAccess.m_loginInfo, strRegistNo, iDays);

                    if (iRet == 1) {

                        Toast.makeText(DaysTransfer.this, "转让成功!", Toast.LENGTH_SHORT).show();

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(m_editRegistNo.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    else {

                        // The error text is read from the same shared login info that was passed
                        // to cloudTransferValidDays.
                        Toast.makeText(DaysTransfer.this,MainActivity.m_dbAccess.m_loginInfo.mErrMsg,Toast.LENGTH_SHORT).show();
                    }
                }
            };

    private View.OnClickListener onClickListener_OfCancel =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(m_editRegistNo.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED,intent);
                    finish();
                }
            };
}
