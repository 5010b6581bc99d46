/*
 * Creates or edits a main goods category with its number and name, and can ask for the category to
 * be deleted. onCreate treats a positive goodstype_id extra as edit mode, prefilling both fields
 * and wiring the delete button; otherwise it hides that button. The OK listener inserts a row
 * through sqlNewRcd or updates the existing one through sqlUpdate, and on failure stays open
 * showing the login error message. Delete opens DialogYesNo first, and onActivityResult then
 * finishes with the request code as the result code; this activity runs no delete statement
 * itself.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class NewGoodsType extends Activity {
    private EditText m_editGoodsTypeNo;
    private EditText m_editGoodsTypeName;

    /**
     * Request code for the delete confirmation dialog. It is also returned to the caller as the
     * result code after a confirmed delete, so it must differ from RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    final public static int REQUEST_CODE_DELETE_GOODS_TYPE = 1258;

    /**
     * A value of 0, also given when the extra is missing, means a new category; any positive id
     * puts the screen in edit mode.
     */
    int m_iGoodsTypeId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_goods_type);

        Intent intent = this.getIntent();

        m_iGoodsTypeId = intent.getIntExtra("goodstype_id", 0);

        m_editGoodsTypeNo = (EditText)findViewById(R.id.editGoodsTypeNo);
        m_editGoodsTypeName = (EditText)findViewById(R.id.editGoodsTypeName);

        if (m_iGoodsTypeId > 0 ) {
            ((TextView)findViewById(R.id.textTitle)).setText("修改主分类");

            String strGoodsTypeNo = intent.getStringExtra("goodstype_no");
            String strGoodsTypeName = intent.getStringExtra("goodstype_name");

            m_editGoodsTypeNo.setText(strGoodsTypeNo);
            m_editGoodsTypeName.setText(strGoodsTypeName);

            ((Button)findViewById(R.id.btnDelete)).setOnClickListener(onClickListener_OfDelete);
        } else {
            ((Button)findViewById(R.id.btnDelete)).setVisibility(View.GONE);
        }

        ((Button)findViewById(R.id.btnOK)).setOnClickListener(onClickListener_OfOK);
        ((Button)findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);
    }

    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
        public void onClick(View view) {
            // The id decides the mode again here: a value of 0 or less inserts a row, and
            // otherwise the row with that id is updated.
            if (m_iGoodsTypeId <= 0) {
                String strGoodsTypeNo = m_editGoodsTypeNo.getText().toString();
                String strGoodsTypeName = m_editGoodsTypeName.getText().toString();

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_editGoodsTypeName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                String strColumns = "c_goodstype_no,c_goodstype_name";
                // single quotes are doubled so they stay inside the SQL string literals
                String strValues = String.format(" values ('%s','%s')", strGoodsTypeNo.replace("'", "''"), strGoodsTypeName.replace("'", "''"));
                // sqlNewRcd receives the column list and a " values (...)" clause. A result of 0
                // or less counts as failure, and the message left in the shared login info is
                // shown while the screen stays open for correction.
                int iNewGoodsTypeId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "货品分类设置", "t_goodstype", "c_goodstype_id",
                        strColumns, strValues, "");
                if (iNewGoodsTypeId <= 0) {
                    Toast.makeText(NewGoodsType.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();

                    NewGoodsType.this.setResult(RESULT_OK, intent);

                    // The caller can read the inserted category id from new_goodstype_id.
                    intent.putExtra("new_goodstype_id", iNewGoodsTypeId);

                    NewGoodsType.this.finish();
                }
            } else {
                String strGoodsTypeNo = m_editGoodsTypeNo.getText().toString();
                String strGoodsTypeName = m_editGoodsTypeName.getText().toString();

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_editGoodsTypeName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // The update clause sets both columns, with quotes doubled as in the insert, e.g.
                // Kid's becomes Kid''s.
                String strValues = String.format("c_goodstype_no = '%s',c_goodstype_name = '%s'", strGoodsTypeNo.replace("'", "''"), strGoodsTypeName.replace("'", "''"));
                int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "货品分类设置", "t_goodstype", "c_goodstype_id",
                        strValues, m_iGoodsTypeId);
                // Only a return of exactly 1 counts as success; any other value shows the stored
                // error message.
                if (iRet != 1) {
                    Toast.makeText(NewGoodsType.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();

                    NewGoodsType.this.setResult(RESULT_OK, intent);

                    NewGoodsType.this.finish();
                }
            }
        }
    };

    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        public void onClick(View view) {
            Intent intent = new Intent();

            setResult(RESULT_CANCELED, intent);

            NewGoodsType.this.finish();
        }
    };
    /**
     * Deletion needs confirmation first. The answer arrives in onActivityResult under
     * REQUEST_CODE_DELETE_GOODS_TYPE.
     */
    private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener() {
        public void onClick(View view) {
            Intent intent = new Intent();

            intent.setClass(NewGoodsType.this, DialogYesNo.class);
            intent.putExtra("message", "确定要删除主分类?");
            intent.putExtra("int_value", 0);

            startActivityForResult(intent, REQUEST_CODE_DELETE_GOODS_TYPE);
        }
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed dialog goes on. A declined or dismissed dialog leaves the edit screen
        // open.
        if (requestCode == REQUEST_CODE_DELETE_GOODS_TYPE && resultCode == RESULT_OK) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editGoodsTypeName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Intent intent = new Intent();

            // Returning 1258 instead of RESULT_OK lets the caller tell a confirmed delete apart
            // from a save.
            setResult(REQUEST_CODE_DELETE_GOODS_TYPE, intent);

            NewGoodsType.this.finish();
        }
    }
 }
