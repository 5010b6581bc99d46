/*
 * Joins this station to an account set. The user enters the set name and a verification code, and
 * OK first checks that both are non-empty. It then calls
 * MainActivity.m_mainActivity.cloudAddThisStationToDbs with the shared login info held by
 * MainActivity.m_dbAccess. A return of 1 means success: the keyboard is hidden and RESULT_OK goes
 * back to the caller. Any other value keeps the screen open and toasts the error text kept in that
 * same login info. Cancel hides the keyboard and returns RESULT_CANCELED.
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

public class AddToDbs extends Activity {
    private EditText m_editDbsName;
    private EditText m_editCheckCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_to_dbs);
        getIntent();
        //  找到各个控件
        m_editDbsName = (EditText) findViewById(R.id.editDbsName);
        m_editCheckCode = (EditText) findViewById(R.id.editCheckCode);
        m_editDbsName.setSelectAllOnFocus(true);
        m_editCheckCode.setSelectAllOnFocus(true);
        ((Button) findViewById(R.id.btnOK)).setOnClickListener(onClickListener_OfOK);
        ((Button) findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);
    }

    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
        public void onClick(View v) {
            //  得取出来编辑框中的内容啊；
            String strDbsName = m_editDbsName.getText().toString();
            String strCheckCode = m_editCheckCode.getText().toString();
            // The checks run in order, so when both fields are empty only the name prompt appears.
            // Input made only of spaces counts as non-empty and is sent as is.
            if (strDbsName.isEmpty()) {
                Toast.makeText(AddToDbs.this, "请输入账套名!", Toast.LENGTH_SHORT).show();
            } else if (strCheckCode.isEmpty()) {
                Toast.makeText(AddToDbs.this, "请输入验证码!", Toast.LENGTH_SHORT).show();
            } else {
                int iRet = MainActivity.m_mainActivity.cloudAddThisStationToDbs(MainActivity.m_dbAccess.m_loginInfo, strDbsName, strCheckCode);
                // Only 1 counts as success. For any other value the toast shows
                // m_loginInfo.mErrMsg, so the text the user sees is whatever that shared object
                // holds after the call.
                if (iRet != 1) {
                    Toast.makeText(AddToDbs.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                } else {
                    // The toast asks the user to log in again. This activity itself only returns
                    // RESULT_OK, so any re-login must be done by the caller.
                    Toast.makeText(AddToDbs.this, "加入账套成功,需要重新登录!", Toast.LENGTH_SHORT).show();

                    //  隐藏键盘；
                    InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(m_editDbsName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    };

    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        public void onClick(View v) {
            //  隐藏键盘；
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(m_editDbsName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

}
