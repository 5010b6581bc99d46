/*
 * Shows a vendor form that either creates a new vendor record or edits an existing one, chosen by
 * the "rcd_id" extra. A positive id means edit mode, where the form is filled from extras;
 * otherwise it is new mode, with only the name prefilled. OK reads the six edit fields, escapes
 * them with sqlEscape, and builds either an insert values clause or an update SET clause for table
 * t_vendor, sent through the shared MainActivity objects. Delete only asks for confirmation
 * through DialogYesNo and, on a yes, returns result code 1279 to the caller. The "edit" extra
 * gates both OK and delete.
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

public class NewVendor extends Activity
{
    // 共享参数
    int m_iId = 0;
    /**
     * Copies of the extras received in edit mode, used only to fill the form. The OK handler reads
     * the edit fields instead, so these keep the original values while the user types.
     */
    String m_strNo = "";
    String m_strName = "";
    String m_strPhone = "";
    String m_strLinkMan = "";
    String m_strAddress = "";
    String m_strAccountNo = "";

    // 相关参数
    String m_strNewVendorName = "";

    private EditText m_editNo;          // 编码
    private EditText m_editName;        // 名称
    private EditText m_editPhone;       // 电话
    private EditText m_editLinkMan;     // 联系人
    private EditText m_editAddress;     // 地址
    private EditText m_editAccountNo;   // 银行帐号

    // 权限
    boolean m_blCanEdit = false;

    /**
     * Used both as the request code for the delete confirmation dialog and as the result code this
     * activity returns after a confirmed delete, so the caller sees 1279 rather than RESULT_OK in
     * that case.
     */
    public static final int REQUEST_CODE_DELETE_VENDOR = 1279;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_vendor);

        Intent intentActivity = getIntent();
        // A missing "rcd_id" defaults to 0, which selects new mode below; a missing "edit"
        // defaults to false, which blocks both saving and deleting.
        m_iId = intentActivity.getIntExtra("rcd_id", 0);
        m_blCanEdit = intentActivity.getBooleanExtra("edit", false);

        // 已定位的控件
        m_editNo = (EditText)findViewById(R.id.editNo);                         // 编码
        m_editName = (EditText)findViewById(R.id.editName);                     // 名称
        m_editPhone = (EditText)findViewById(R.id.editPhone);                   // 电话
        m_editLinkMan = (EditText)findViewById(R.id.editLinkMan);               // 联系人
        m_editAddress = (EditText)findViewById(R.id.editAddress);               // 地址
        m_editAccountNo = (EditText)findViewById(R.id.editAccountNo);           // 银行帐号

        // 获取传输数据
        if(m_iId > 0)
        {
            // Edit mode retitles the screen, fills every field from the extras and wires the
            // delete button; this branch is the only place its listener is attached.
            TextView textTitle = (TextView)findViewById(R.id.textTitle);
            textTitle.setText("修改供应商");
            m_strNo = intentActivity.getStringExtra("no");
            m_strName = intentActivity.getStringExtra("name");
            m_strPhone = intentActivity.getStringExtra("phone");
            m_strLinkMan = intentActivity.getStringExtra("link_man");
            m_strAddress = intentActivity.getStringExtra("address");
            m_strAccountNo = intentActivity.getStringExtra("account_no");

            m_editNo.setText(m_strNo);
            m_editName.setText(m_strName);
            m_editPhone.setText(m_strPhone);
            m_editLinkMan.setText(m_strLinkMan);
            m_editAddress.setText(m_strAddress);
            m_editAccountNo.setText(m_strAccountNo);
            Button buttonDelete = (Button)findViewById(R.id.btnDelete);
            buttonDelete.setOnClickListener(onClickListener_OfDelete);
        }
        else
        {
            // 获取传输过来的参数
            m_strNewVendorName = intentActivity.getStringExtra("new_vendor_name");
            // New mode prefills only the name, from "new_vendor_name", and removes the delete
            // button from the layout because there is no record yet.
            m_editName.setText(m_strNewVendorName);
            Button buttonDelete = (Button)findViewById(R.id.btnDelete);
            buttonDelete.setVisibility(View.GONE);
        }

        ((Button)findViewById(R.id.btnOK)).setOnClickListener(onClickListener_OfOK);
        ((Button)findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);
    }

    // 转义SQL字符串中的反斜杠和单引号
    private static String sqlEscape(String strValue)
    {
        // Doubles each backslash and each single quote so the text can sit inside a single-quoted
        // SQL literal; for example O'Neil becomes O''Neil and a\b becomes a\\b.
        return strValue.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    protected void onActivityResult(int iReqCode, int iResultCode, Intent intentData)
    {
        super.onActivityResult(iReqCode, iResultCode, intentData);

        // Only a confirmed answer from the delete dialog closes the screen; a cancel or any other
        // request keeps the form open. No database call is made here.
        if ((iReqCode == REQUEST_CODE_DELETE_VENDOR) && (iResultCode == RESULT_OK))
        {
            // 隐藏输入法
            InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard tied to the name field's window before the screen closes.
            imm.hideSoftInputFromWindow(m_editName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // 返回
            Intent intent = new Intent();
            setResult(REQUEST_CODE_DELETE_VENDOR, intent);
            finish();
        }
    }

    // ================================================== 界面点击区域

    // 删除
    private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The permission check runs before the dialog, so a user without edit rights never
            // reaches the confirmation.
            if(!m_blCanEdit) {
                Toast.makeText(NewVendor.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent();
            intent.setClass(NewVendor.this, DialogYesNo.class);
            intent.putExtra("message", "确定要删除?");
            intent.putExtra("int_value", 0);
            startActivityForResult(intent, REQUEST_CODE_DELETE_VENDOR);
        }
    };

    // 取消
    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // 返回
            Intent intent = new Intent();
            // Cancel returns RESULT_CANCELED without touching the database.
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    // 确定
    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if(!m_blCanEdit) {
                Toast.makeText(NewVendor.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Same test as onCreate: an id of 0 or less means the record is new and is inserted,
            // otherwise the existing row is updated.
            if(m_iId <= 0)
            {
                // 取出表格参数
                String strNo = m_editNo.getText().toString();
                String strName = m_editName.getText().toString();
                String strPhone = m_editPhone.getText().toString();
                String strLinkMan = m_editLinkMan.getText().toString();
                String strAddress = m_editAddress.getText().toString();
                String strAccountNo = m_editAccountNo.getText().toString();
                // 隐藏输入法
                InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_editName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // 数据库参数
                String strColumns = "c_vendor_no,c_vendor_name,c_vendor_phone,c_vendor_linkman,c_vendor_addr,c_vendor_account_no";
                // Values follow the same order as strColumns, each escaped and wrapped in single
                // quotes; a name typed as Tom's gives 'Tom''s'.
                String strValues = String.format(" values ('%s','%s','%s','%s','%s','%s')", sqlEscape(strNo), sqlEscape(strName),
                        sqlEscape(strPhone), sqlEscape(strLinkMan), sqlEscape(strAddress), sqlEscape(strAccountNo));


                // Returns the new record's id; 0 or less counts as failure, and the message stored
                // in the login info is shown while the form stays open.
                int iNewId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo,
                        "供应商资料", "t_vendor", "c_vendor_id", strColumns, strValues, "");

                if(iNewId <= 0)
                {
                    Toast.makeText(NewVendor.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                    return;
                }

                // 返回
                Intent intent = new Intent();
                // Only the insert path hands back "new_id", letting the caller find the record
                // just created.
                setResult(RESULT_OK, intent);
                intent.putExtra("new_id", iNewId);
                finish();
            }
            // 修改
            else
            {
                // 取出表格参数
                String strNo = m_editNo.getText().toString();
                String strName = m_editName.getText().toString();
                String strPhone = m_editPhone.getText().toString();
                String strLinkMan = m_editLinkMan.getText().toString();
                String strAddress = m_editAddress.getText().toString();
                String strAccountNo = m_editAccountNo.getText().toString();

                // 隐藏输入法
                InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_editName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


                // 数据库参数
                String strValues = String.format("c_vendor_no = '%s',c_vendor_name = '%s',c_vendor_phone = '%s',c_vendor_linkman = '%s'," +
                                "c_vendor_addr = '%s',c_vendor_account_no = '%s'",
                        sqlEscape(strNo), sqlEscape(strName), sqlEscape(strPhone), sqlEscape(strLinkMan),
                        sqlEscape(strAddress), sqlEscape(strAccountNo));


                // Updates the row whose c_vendor_id equals m_iId with the SET clause built above,
                // writing all six columns even when unchanged.
                int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
                        "供应商资料", "t_vendor", "c_vendor_id", strValues, m_iId);

                // Any result other than exactly 1 counts as failure, keeping the form open and
                // showing the stored error message.
                if(iRet != 1)
                {
                    Toast.makeText(NewVendor.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                    return;
                }

                // 返回
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };
}
