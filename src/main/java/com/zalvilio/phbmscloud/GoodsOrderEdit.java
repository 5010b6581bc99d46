/*
 * Edits one sales-order detail line, which is either a locally stored record or a server row,
 * depending on the online_edit extra that onCreate reads into m_blOnlineEdit. onCreate loads the
 * record into the quantity, price and memo fields. Offline it uses getLocalGoodsRcdInfo plus
 * getAndShowGoodsName; online it uses getOnlineGoodsOrderRcdInfo. The OK handler writes the fields
 * back through the same mode's path. Delete only asks for confirmation through DialogYesNo, and
 * onActivityResult then finishes with result code REQUEST_CODE_GOODSORDER_DELETE for the launching
 * activity to act on.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;
import com.zalvilio.listadapter.GoodsRcdInfo;

import java.util.ArrayList;
import java.util.Locale;

public class GoodsOrderEdit extends Activity {
    /**
     * Request code for the delete confirmation dialog. It is also reused as the result code
     * returned to the caller once deletion is confirmed.
     */
    public static final int REQUEST_CODE_GOODSORDER_DELETE = 510;
    /**
     * Id of the record being edited: a local record id offline, or the c_goodsorder_id key of the
     * server row online. It is 0 when the extra is missing.
     */
    int mGoodsRcdId = 0;
    /**
     * Filled by getLocalGoodsRcdInfo in offline mode only. The OK handler passes back its back
     * price, discount type and discount unchanged.
     */
    GoodsRcdInfo mGoodsRcdInfo = new GoodsRcdInfo();
    /**
     * Set by whichever loader finds a row; it stays null if none does.
     */
    String mGoodsName;
    private EditText m_editQty;
    private EditText m_editSalePrice;
    private EditText m_editMemo;
    double m_dbSalePrice = 0;
    boolean m_blOnlineEdit = false;
    /**
     * Permission flags from the intent. m_blCanEdit defaults to true and m_blApproved to false, so
     * a caller that passes neither allows edits and deletes.
     */
    boolean m_blApproved = false;
    boolean m_blCanEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.goods_order_edit);
        // Get intent params
        Intent intent = getIntent();
        m_blOnlineEdit = intent.getBooleanExtra("online_edit", false);
        mGoodsRcdId = intent.getIntExtra("goodsorder_id", 0);
        m_blApproved = intent.getBooleanExtra("approved", false);
        m_blCanEdit = intent.getBooleanExtra("edit", true);
        // Get Screen Views
        m_editQty = (EditText) findViewById(R.id.editQty);
        m_editSalePrice = (EditText) findViewById(R.id.editSalePrice);
        m_editMemo = (EditText) findViewById(R.id.editMemo);
        // Can change sale price or not when wholesale
        if (MainActivity.m_mainActivity.mSysPara.mNotAllowChangePriceOnWholesale == 1) //No permission to sale price manually changed
        {
            // A value of 1 makes the price field read-only. With no key listener and no focus it
            // cannot be typed into or selected, though setText below still fills it.
            m_editSalePrice.setKeyListener(null);
            m_editSalePrice.setCursorVisible(false);
            m_editSalePrice.setFocusable(false);
            m_editSalePrice.setFocusableInTouchMode(false);
        }
        // let qty to all selected, for next time input immediately.
        m_editQty.setSelectAllOnFocus(true);
        m_editSalePrice.setSelectAllOnFocus(true);
        m_editMemo.setSelectAllOnFocus(true);
        // Set button's listener
        Button btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(onClickListener_OfOK);
        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);
        Button btnDelete = (Button)findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(onClickListener_OfDelete);
        // Intial controls' data
        if (!m_blOnlineEdit) {
            // Get local goods goods for controls' initial
            int iRet = MainActivity.m_mainActivity.getLocalGoodsRcdInfo(mGoodsRcdId, mGoodsRcdInfo);
            // A return of 1 means success, for every MainActivity and adapter call in this file.
            // On failure the fields stay empty.
            if (iRet != 1) {
                Toast.makeText(GoodsOrderEdit.this, "get local goods rcd failed!", Toast.LENGTH_SHORT).show();
            } else {
                // init screen datas
                m_editQty.setText(String.format(Locale.US, "%.2f", mGoodsRcdInfo.dbQty));
                // Quantity above is shown with 2 decimals and price here with 4, both in the US
                // locale so the decimal separator is a dot. For example, 3 becomes "3.00" and 12.5
                // becomes "12.5000".
                m_editSalePrice.setText(String.format(Locale.US, "%.4f", mGoodsRcdInfo.dbOutPrice));
                m_editMemo.setText(mGoodsRcdInfo.strMemo);
                String strGoodsId = String.format("资料ID: %d", mGoodsRcdInfo.iGoodsId);
                TextView textGoodsId = (TextView)findViewById(R.id.textGoodsId);
                textGoodsId.setText(strGoodsId);
                // Get goods name for name sign
                getAndShowGoodsName(mGoodsRcdInfo.iGoodsId);
            }
        }else {
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText("修改销售订货记录");
            // In online mode every displayed value, including the goods id label, comes from the
            // server row instead of local storage.
            getOnlineGoodsOrderRcdInfo();
        }
    }

    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Offline saves go straight to local storage without the m_blCanEdit and m_blApproved
            // checks that guard online saves and deletes.
            if (!m_blOnlineEdit) {
                double dbQty = MainActivity.StringToDouble(m_editQty.getText().toString());
                double dbSalePrice = MainActivity.StringToDouble(m_editSalePrice.getText().toString());
                String strMemo = m_editMemo.getText().toString();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The entered price is passed in two argument positions, with 0 in another. Back
                // price, discount type and discount come unchanged from mGoodsRcdInfo, so this
                // screen changes only quantity, price and memo.
                int iRet = MainActivity.m_mainActivity.updateLocalGoodsRcd(mGoodsRcdId, dbQty, 0, dbSalePrice, dbSalePrice, mGoodsRcdInfo.dbBackPrice,
                        mGoodsRcdInfo.iDiscTypeId, mGoodsRcdInfo.dbDisc, strMemo);
                if (iRet != 1) {
                    Toast.makeText(GoodsOrderEdit.this, "save goods rcd info failed!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent); //RESULT_OK can come to onActivityResult()'s resultCode
                    finish(); //destroy current activity, like recycle
                }
            }else {
                // Permission is checked before approval, so a user without edit rights sees that
                // message even on an approved order.
                if (!m_blCanEdit) {
                    Toast.makeText(GoodsOrderEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
                } else {
                    if (m_blApproved) {
                        Toast.makeText(GoodsOrderEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
                    } else {
                        double dbQty = MainActivity.StringToDouble(m_editQty.getText().toString());
                        double dbSalePrice = MainActivity.StringToDouble(m_editSalePrice.getText().toString());
                        String strMemo = m_editMemo.getText().toString();
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // Prepare update string, quotes in memo escaped for the SQL literal
                        String strValues = String.format(Locale.US, "c_order_qty = %.8f,c_sale_price = %.8f,c_goodsorder_memo = '%s'",
                                dbQty, dbSalePrice, strMemo.replace("'", "''"));
                        // For example, qty 2, price 1.5 and memo a'b give "c_order_qty =
                        // 2.00000000,c_sale_price = 1.50000000,c_goodsorder_memo = 'a''b'".
                        // sqlUpdate applies this to the t_goodsorder row whose c_goodsorder_id
                        // equals mGoodsRcdId.
                        int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "销售订单明细", "t_goodsorder", "c_goodsorder_id", strValues, mGoodsRcdId);
                        if (iRet != 1) {
                            // On failure the message comes from mErrMsg of the shared login info,
                            // and the screen stays open so the user can retry.
                            Toast.makeText(GoodsOrderEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent); //RESULT_OK can come to onActivityResult()'s resultCode
                            finish(); //destroy current activity, like recycle
                        }
                    }
                }
            }
        }
    };

    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent); //RESULT_CANCELED can come to onActivityResult()'s resultCode
            finish(); //destroy current activity, like recycle
        }
    };

    private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 录入权限控制
            if (!m_blCanEdit) //No permission to input
            {
                // Delete uses the same permission and approval gates as an online save, and
                // applies them in both modes.
                Toast.makeText(GoodsOrderEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
            } else if (m_blApproved) {
                Toast.makeText(GoodsOrderEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
            } else {
                // 显示确认删除的对话框
                Intent intent = new Intent();
                intent.setClass(GoodsOrderEdit.this, DialogYesNo.class);
                intent.putExtra("message", "确定要删除?");
                intent.putExtra("int_value", 0);
                // Nothing is deleted yet; the answer from DialogYesNo arrives in onActivityResult
                // under REQUEST_CODE_GOODSORDER_DELETE.
                startActivityForResult(intent, REQUEST_CODE_GOODSORDER_DELETE);
            }

        }
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed dialog finishes the activity; a declined one leaves the screen open. No
        // record is removed in this class. The caller gets result code
        // REQUEST_CODE_GOODSORDER_DELETE (510) instead of RESULT_OK.
        if (requestCode == REQUEST_CODE_GOODSORDER_DELETE && resultCode == RESULT_OK) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Intent intent = new Intent();
            setResult(REQUEST_CODE_GOODSORDER_DELETE, intent); //REQUEST_CODE_GOODSORDER_DELETE can come to onActivityResult()'s resultCode
            finish(); //destroy current activity, like recycle
        }
    }

    void getAndShowGoodsName(int iGoodsId) {
        ArrayList<ColumnProperty> columnProperties = new ArrayList<>();
        // Six columns are requested from vw_goods1, but only name and barcode are read back.
        columnProperties.add(new ColumnProperty("goods_name", "c_goods_name", 80, Gravity.CENTER, 0));
        columnProperties.add(new ColumnProperty("barcode", "c_barcode", 80, Gravity.CENTER, 0));
        columnProperties.add(new ColumnProperty("goodsunit_name", "c_goodsunit_name", 80, Gravity.CENTER, 0));
        columnProperties.add(new ColumnProperty("goodstype", "c_goodstype", 80, Gravity.CENTER, 0));
        columnProperties.add(new ColumnProperty("goodstype1", "c_goodstype1", 80, Gravity.CENTER, 0));
        columnProperties.add(new ColumnProperty("goodsarea_name", "c_goodsarea_name", 80, Gravity.CENTER, 0));
        String strReadFrom = "vw_goods1";
        // Selects the goods row by id; for example, id 57 gives "c_goods_id = 57".
        String strFilter = "c_goods_id = " + Integer.toString(iGoodsId);
        DbAccessAdapter adapter = new DbAccessAdapter(GoodsOrderEdit.this);
        adapter.setProperties("货品选择_移动终端", strReadFrom, "", "c_goods_id", strFilter, "", columnProperties, 0, false, false);
        // queryDataForAdapter fills the adapter's rows, and on failure its error text is read from
        // adapter.m_strErrMsg.
        if (MainActivity.m_dbAccess.queryDataForAdapter(adapter) != 1) {
            Toast.makeText(GoodsOrderEdit.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        } else // No error
        {
            // Only row 0 is used. Zero rows means the goods record no longer exists; a toast
            // reports it, and the name and barcode labels keep their layout text.
            if (adapter.getCount() > 0) {
                mGoodsName = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
                String strBarcode = adapter.getFormatedItemTextByColumnNameInDb(0, "c_barcode");
                // 显示货品名称和条码
                TextView textName = (TextView) findViewById(R.id.textGoodsName);
                textName.setText(mGoodsName);
                TextView textBarcode = (TextView) findViewById(R.id.textBarcode);
                textBarcode.setText(strBarcode);
            } else {
                Toast.makeText(GoodsOrderEdit.this, "该货品资料已经不存在!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    void getOnlineGoodsOrderRcdInfo() {
        ArrayList<ColumnProperty> columnProperties = new ArrayList<>();
        // Unlike the offline path, the quantity and price text shown here come from the adapter's
        // own formatting rather than from String.format in this class.
        columnProperties.add(new ColumnProperty("goods_id", "c_goods_id", 80, Gravity.CENTER, 4));
        columnProperties.add(new ColumnProperty("goods_name", "c_goods_name", 80, Gravity.CENTER, 0));
        columnProperties.add(new ColumnProperty("barcode", "c_barcode", 80, Gravity.CENTER, 0));
        columnProperties.add(new ColumnProperty("order_qty", "c_order_qty", 80, Gravity.CENTER, 6));
        columnProperties.add(new ColumnProperty("order_price", "c_sale_price", 80, Gravity.CENTER, 8));
        columnProperties.add(new ColumnProperty("goodsorder_memo", "c_goodsorder_memo", 80, Gravity.CENTER, 0));
        String strReadFrom = "vw_goodsorder";
        // Keyed by mGoodsRcdId, the same id the OK handler later passes to sqlUpdate.
        String strFilter = "c_goodsorder_id = " + Integer.toString(mGoodsRcdId);
        DbAccessAdapter adapter = new DbAccessAdapter(GoodsOrderEdit.this);
        adapter.setProperties("销售订单明细", strReadFrom, "", "c_goodsorder_id", strFilter, "", columnProperties, 0, false, false);
        if (MainActivity.m_dbAccess.queryDataForAdapter(adapter) != 1) {
            Toast.makeText(GoodsOrderEdit.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        } else // No error
        {
            if (adapter.getCount() > 0) {
                // Set controls' value
                mGoodsName = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
                String strBarcode = adapter.getFormatedItemTextByColumnNameInDb(0, "c_barcode");
                String strGoodsId = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
                String strText = String.format("资料ID: %s", strGoodsId);
                TextView textGoodsId = (TextView) findViewById(R.id.textGoodsId);
                textGoodsId.setText(strText);
                // 显示货品名称和条码
                TextView textName = (TextView) findViewById(R.id.textGoodsName);
                textName.setText(mGoodsName);
                TextView textBarcode = (TextView) findViewById(R.id.textBarcode);
                textBarcode.setText(strBarcode);
                String strQty = adapter.getFormatedItemTextByColumnNameInDb(0, "c_order_qty");
                m_editQty.setText(strQty);
                String strSalePrice = adapter.getFormatedItemTextByColumnNameInDb(0, "c_sale_price");
                m_editSalePrice.setText(strSalePrice);
                String strMemo = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsorder_memo");
                m_editMemo.setText(strMemo);
            } else {
                // When no row is found, the edit fields and labels keep their layout text.
                Toast.makeText(GoodsOrderEdit.this, "该记录已经不存在!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
