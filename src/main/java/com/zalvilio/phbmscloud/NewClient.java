/*
 * Creates or edits a client record and writes it straight to the t_client table through the SQL
 * helpers on MainActivity.m_mainActivity. onCreate chooses the mode from "rcd_id". A positive id
 * fills every field from the intent extras and enables Delete; otherwise only the name is
 * prefilled and Delete is hidden. OK either inserts a row with sqlNewRcd or updates the row with
 * that id through sqlUpdate. On failure it shows the error text from m_dbAccess.m_loginInfo and
 * stays open; on success it finishes with RESULT_OK. OK and Delete both require the "edit" flag,
 * and a confirmed delete ends the screen with REQUEST_CODE_DELETE_CLIENT as the result code.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class NewClient extends Activity {

    /**
     * Serves as the request code for the confirmation dialog and as this activity's result code
     * after a confirmed delete. It is distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int REQUEST_CODE_DELETE_CLIENT = 1289;

    /**
     * Id of the client being edited. 0 or below means a new client is being created.
     */
    int m_iId = 0;
    String m_strNo = "";
    String m_strName = "";
    String m_strPhone = "";
    String m_strLinkMan = "";
    String m_strAddress = "";
    String m_strAccountNo = "";
    /**
     * Holds the string received in "use_own_price". "0" leaves the checkbox clear, and any other
     * value checks it.
     */
    String m_strUseOwnPrice = "";
    String m_strNewCliemntName = "";
    /**
     * Set from the "edit" extra, which defaults to false. A caller that sends nothing gets a
     * screen whose OK and Delete buttons only show a toast.
     */
    boolean m_blCanEdit = false;

    private EditText m_editNo;
    private EditText m_editName;
    private EditText m_editPhone;
    private EditText m_editLinkMan;
    private EditText m_editAddress;
    private EditText m_editAccountNo;
    private CheckBox m_checkUseOwnPrice;

    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String strValues;
            int iRet;

            if(!m_blCanEdit)
            {
                Toast.makeText(NewClient.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
                return;
            }

            // A non-positive id means no row exists yet, so an insert is issued instead of an
            // update.
            if(m_iId <= 0)
            {
                String strNo = m_editNo.getText().toString();
                String strName = m_editName.getText().toString();
                String strPhone = m_editPhone.getText().toString();
                String strLinkMan = m_editLinkMan.getText().toString();
                String strAddress = m_editAddress.getText().toString();
                String strAccountNo = m_editAccountNo.getText().toString();
                boolean blCheck = m_checkUseOwnPrice.isChecked();
                // The checkbox is stored as the integer 1 or 0 and is written into the SQL without
                // quotes.
                int iCheck = 0;
                if(blCheck) iCheck = 1;

                // In the insert path the keyboard is hidden before the database call, so it stays
                // hidden even if the insert fails.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_editName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  //隐藏屏幕键盘

                String strColumns = "c_client_no,c_client_name,c_client_phone,c_client_linkman,c_client_addr,c_client_account_no,c_use_own_price";
                // single quotes are doubled so the text stays inside the SQL literals
                strValues = String.format(" values ('%s','%s','%s','%s','%s','%s',%d)",
                        strNo.replace("'", "''"), strName.replace("'", "''"), strPhone.replace("'", "''"),
                        strLinkMan.replace("'", "''"), strAddress.replace("'", "''"), strAccountNo.replace("'", "''"), iCheck);

                // c_client_id is named as the key column. The return value is taken as the new id,
                // and zero or below means failure, with the reason left in mErrMsg.
                int iNewId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo,
                        "客户资料", "t_client", "c_client_id", strColumns, strValues, "");
                if(iNewId <= 0)
                {
                    Toast.makeText(NewClient.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // On success the caller receives RESULT_OK with the generated id under
                    // "new_id".
                    Intent intent = new Intent();
                    NewClient.this.setResult(RESULT_OK, intent);
                    intent.putExtra("new_id", iNewId);
                    NewClient.this.finish();
                }
            }
            else {

                String strNo = m_editNo.getText().toString();
                String strName = m_editName.getText().toString();
                String strPhone = m_editPhone.getText().toString();
                String strLinkMan = m_editLinkMan.getText().toString();
                String strAddress = m_editAddress.getText().toString();
                String strAccountNo = m_editAccountNo.getText().toString();
                boolean blCheck = m_checkUseOwnPrice.isChecked();
                int iCheck = 0;
                if(blCheck) iCheck = 1;

                // Builds the SET list for an update, escaping the text fields the same way as the
                // insert branch. For example, a name O'Neil is written as 'O''Neil'.
                strValues = String.format("c_client_no = '%s',c_client_name = '%s',c_client_phone = '%s',c_client_linkman = '%s',c_client_addr = '%s'," +
                        "c_client_account_no = '%s',c_use_own_price = %d",
                        strNo.replace("'", "''"), strName.replace("'", "''"), strPhone.replace("'", "''"),
                        strLinkMan.replace("'", "''"), strAddress.replace("'", "''"), strAccountNo.replace("'", "''"), iCheck);

                // Updates the t_client row whose c_client_id equals m_iId.
                iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "客户资料", "t_client",
                        "c_client_id", strValues, m_iId);
                // Only exactly one changed row counts as success. Any other count, including 0
                // when the row no longer exists, shows the error and keeps the screen open.
                if (iRet != 1) {
                    Toast.makeText(NewClient.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(m_editName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  //隐藏屏幕键盘

                    Intent intent = new Intent();
                    NewClient.this.setResult(RESULT_OK, intent);
                    NewClient.this.finish();
                }
            }
        }
    };

    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel only sets RESULT_CANCELED and does not touch the database.
            Intent intent = new Intent();
            NewClient.this.setResult(RESULT_CANCELED, intent);
            NewClient.this.finish();
        }
    };

    private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The permission is checked before the confirmation dialog opens, so a user without
            // edit rights never reaches the delete step.
            if(!m_blCanEdit)
            {
                Toast.makeText(NewClient.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent();

            intent.setClass(NewClient.this, DialogYesNo.class);
            intent.putExtra("message", "确定要删除?");
            intent.putExtra("int_value", 0);
            startActivityForResult(intent, REQUEST_CODE_DELETE_CLIENT);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_client);

        Intent intent = getIntent();
        m_iId = intent.getIntExtra("rcd_id", 0);
        m_blCanEdit = intent.getBooleanExtra("edit", false);

        m_editNo = (EditText) findViewById(R.id.editNo);
        m_editName = (EditText) findViewById(R.id.editName);
        m_editPhone = (EditText) findViewById(R.id.editPhone);
        m_editLinkMan = (EditText) findViewById(R.id.editLinkMan);
        m_editAddress = (EditText) findViewById(R.id.editAddress);
        m_editAccountNo = (EditText) findViewById(R.id.editAccountNo);
        m_checkUseOwnPrice = (CheckBox) findViewById(R.id.checkUseOwnPrice);

        // Edit mode expects the caller to pass the stored field values as string extras under
        // these keys.
        if(m_iId > 0)
        {
            ((TextView) findViewById(R.id.textTitle)).setText("修改客户");
            m_strNo = intent.getStringExtra("no");
            m_strName = intent.getStringExtra("name");
            m_strPhone = intent.getStringExtra("phone");
            m_strLinkMan = intent.getStringExtra("link_man");
            m_strAddress = intent.getStringExtra("address");
            m_strAccountNo = intent.getStringExtra("account_no");
            m_strUseOwnPrice = intent.getStringExtra("use_own_price");

            m_editNo.setText(m_strNo);
            m_editName.setText(m_strName);
            m_editPhone.setText(m_strPhone);
            m_editLinkMan.setText(m_strLinkMan);
            m_editAddress.setText(m_strAddress);
            m_editAccountNo.setText(m_strAccountNo);
            // Only the exact string "0" leaves the box unchecked; "1" or any other text checks it.
            if(m_strUseOwnPrice.equals("0")) m_checkUseOwnPrice.setChecked(false);
            else m_checkUseOwnPrice.setChecked(true);


            ((Button)findViewById(R.id.btnDelete)).setOnClickListener(onClickListener_OfDelete);
        }
        else
        {
            // For a new client only the name is prefilled from "new_client_name", and the other
            // fields start empty.
            m_strNewCliemntName = intent.getStringExtra("new_client_name");
            m_editName.setText(m_strNewCliemntName);

            ((Button)findViewById(R.id.btnDelete)).setVisibility(View.GONE);
        }

        ((Button)findViewById(R.id.btnOK)).setOnClickListener(onClickListener_OfOK);
        ((Button)findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            case NewClient.REQUEST_CODE_DELETE_CLIENT:
                // No database delete happens here. The caller receives REQUEST_CODE_DELETE_CLIENT
                // with an empty intent, and a declined dialog leaves this screen open.
                if (resultCode == RESULT_OK) {

                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(m_editName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  //隐藏屏幕键盘

                    Intent intent = new Intent();
                    NewClient.this.setResult(NewClient.REQUEST_CODE_DELETE_CLIENT, intent);
                    NewClient.this.finish();
                }
                break;
        }
    }
}
