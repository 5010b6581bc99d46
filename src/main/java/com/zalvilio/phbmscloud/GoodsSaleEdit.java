/*
 * Edits one goods-sale detail record (quantity, sale price and memo), either from the local store
 * or from the online database, depending on the "online_edit" extra. onCreate reads the intent
 * extras and loads the record. It then fetches the batch's stock, which caps the quantity when
 * negative stock is disabled. OK checks the permission flags and the stock cap, then writes back
 * through MainActivity locally or via sqlUpdate online. Delete asks for confirmation in
 * DialogYesNo and hands the decision back to the caller as a distinct result code. Online loading
 * must run before the batch lookup, because it sets the batch id and previous quantity that the
 * lookup uses.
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

public class GoodsSaleEdit extends Activity {
    /**
     * Goods id from the "goods_id" extra; used for the id label and the name lookup in local mode
     * only.
     */
    int m_iGoodsId = 0;
    /**
     * Key of the detail record being edited, used for the local lookup, the online query and the
     * update on c_goodsout_id.
     */
    int mGoodsRcdId = 0;
    /**
     * Filled by getLocalGoodsRcdInfo in local mode; its back price, discount type and discount are
     * passed back unchanged when saving.
     */
    GoodsRcdInfo mGoodsRcdInfo = new GoodsRcdInfo();
    String mGoodsName;
    double m_dbSalePrice = 0.0;
    /**
     * Batch id taken from the loaded record (iBatchId locally, c_goodsin_id online) and passed to
     * getBatchStore.
     */
    int m_iBatchId = 0;
    /**
     * Quantity cap checked on OK when negative stock is disabled; stays 0.0 if the batch lookup
     * fails or is skipped, so any positive quantity is then rejected.
     */
    double m_dbBatchStore = 0.0;
    String m_strGoodsName = "";
    boolean m_blOnlineEdit = false;
    /**
     * Quantity stored on the record before editing, set only in online mode and added back onto
     * the batch stock.
     */
    double m_dbPrevQty = 0;
    boolean m_blApproved = false;
    boolean m_blPayed = false;
    /**
     * Defaults to true when the caller passes no "edit" extra, unlike the other flags, which
     * default to false.
     */
    boolean m_blCanEdit = false;

    private EditText m_editQty;
    private EditText m_editSalePrice;
    private EditText m_editMemo;

    /**
     * Used both as the dialog request code and as the result code returned to the caller after a
     * confirmed delete, so it can be told apart from RESULT_OK and RESULT_CANCELED.
     */
    public static final int REQUEST_CODE_GOODS_SALE_DELETE = 510;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_sale_edit);

        Intent intent = getIntent();
        m_blOnlineEdit = intent.getBooleanExtra("online_edit", false);
        m_blApproved = intent.getBooleanExtra("approved", false);
        m_blPayed = intent.getBooleanExtra("payed", false);
        m_blCanEdit = intent.getBooleanExtra("edit", true);
        mGoodsRcdId = intent.getIntExtra("goodsout_id", 0);
        m_iGoodsId  = intent.getIntExtra("goods_id", 0);
        m_strGoodsName = intent.getStringExtra("goods_name");

        m_editQty = (EditText) findViewById(R.id.editQty);
        m_editSalePrice = (EditText) findViewById(R.id.editSalePrice);
        m_editMemo = (EditText) findViewById(R.id.editMemo);

        // When the system parameter forbids price changes, the price field is made read-only by
        // dropping its key listener and focus, so the saved price is the loaded one.
        if (MainActivity.m_mainActivity.mSysPara.mNotAllowChangePriceOnWholesale == 1) {
            m_editSalePrice.setKeyListener(null);
            m_editSalePrice.setCursorVisible(false);
            m_editSalePrice.setFocusable(false);
            m_editSalePrice.setFocusableInTouchMode(false);
        }

        // Select-all on focus makes typing replace the loaded value instead of appending to it.
        m_editQty.setSelectAllOnFocus(true);
        m_editSalePrice.setSelectAllOnFocus(true);
        m_editMemo.setSelectAllOnFocus(true);

        Button btn = (Button) findViewById(R.id.btnNegative);
        btn.setOnClickListener(onClickListener_OfNegative);
        btn = (Button) findViewById(R.id.btnOK);
        btn.setOnClickListener(onClickListener_OfOK);
        btn = (Button) findViewById(R.id.btnCancel);
        btn.setOnClickListener(onClickListener_OfCancel);
        btn = (Button) findViewById(R.id.btnDelete);
        btn.setOnClickListener(onClickListener_OfDelete);

        if (!m_blOnlineEdit) {
            String strId = String.format("资料ID: %d", m_iGoodsId);
            TextView tv = (TextView) findViewById(R.id.textGoodsId);
            tv.setText(strId);
            tv = (TextView) findViewById(R.id.textGoodsName);
            tv.setText(m_strGoodsName);

            // Returns 1 on success and fills mGoodsRcdInfo; on any other value the editors stay
            // empty and getBatchStore is never called, leaving the cap at 0.0.
            int iRet = MainActivity.m_mainActivity.getLocalGoodsRcdInfo(mGoodsRcdId, mGoodsRcdInfo);
            if (iRet != 1) {
                Toast.makeText(this, "get local goods rcd failed!", Toast.LENGTH_SHORT).show();
            }
            else {
                // Locale.US keeps '.' as the decimal separator whatever the device locale;
                // quantity shows 2 decimals and price 4.
                String strText = String.format(Locale.US, "%.2f", mGoodsRcdInfo.dbQty);
                m_editQty.setText(strText);
                strText = String.format(Locale.US, "%.4f", mGoodsRcdInfo.dbOutPrice);
                m_editSalePrice.setText(strText);
                m_editMemo.setText(mGoodsRcdInfo.strMemo);
                m_iBatchId = mGoodsRcdInfo.iBatchId;

                // Replaces the name shown from the extras with the name read from the database,
                // and fills the barcode.
                getAndShowGoodsName(m_iGoodsId);
                getBatchStore(m_iBatchId);
            }
        }
        else {
            // Sets m_iBatchId and m_dbPrevQty, which getBatchStore on the next line depends on.
            getOnlineGoodsSaleRcdInfo();
            getBatchStore(m_iBatchId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed delete dialog is handled; this activity performs no deletion itself and
        // leaves the caller to act on the returned code.
        if ((requestCode == REQUEST_CODE_GOODS_SALE_DELETE)
                && (resultCode == RESULT_OK)) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Intent result = new Intent();
            setResult(REQUEST_CODE_GOODS_SALE_DELETE, result);
            finish();
        }
    }

    /**
     * Only ever adds a leading minus: empty becomes "-", "3.5" becomes "-3.5", and "-3.5" stays
     * unchanged.
     */
    private View.OnClickListener onClickListener_OfNegative = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String strText = m_editQty.getText().toString();
            if (strText.isEmpty())
                strText = "-";
            else if (strText.substring(0,1).equals("-"))
                ;
            else
                strText = "-" + strText;
            m_editQty.setText(strText);
            // Moves the caret to the end so further typing appends after the sign and digits.
            m_editQty.setSelection(strText.length(), strText.length());
        }
    };

    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Permission, approval and settlement are checked in that order; the first failing
            // check shows its toast and nothing is saved.
            if (!m_blCanEdit) {
                Toast.makeText(GoodsSaleEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (m_blApproved) {
                Toast.makeText(GoodsSaleEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (m_blPayed) {
                Toast.makeText(GoodsSaleEdit.this, "此单据已经结算,不允许修改!", Toast.LENGTH_SHORT).show();
                return;
            }

            double dbQty = MainActivity.StringToDouble(m_editQty.getText().toString());
            String strMemo = m_editMemo.getText().toString();

            // Example in online mode: batch stock 10 plus previous quantity 4 gives a cap of 14,
            // so 15 is rejected and 14 accepted; negative quantities always pass this check.
            if ((MainActivity.m_mainActivity.mSysPara.mEnableNegativeStore == 0) && (dbQty > m_dbBatchStore)) {
                Toast.makeText(GoodsSaleEdit.this, "数量太大!", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!m_blOnlineEdit) {
                // The local update receives 0 as its third argument and the sale price twice, with
                // the discount fields copied from the loaded record.
                double dbSalePrice = MainActivity.StringToDouble(m_editSalePrice.getText().toString());
                int iRet = MainActivity.m_mainActivity.updateLocalGoodsRcd(mGoodsRcdId,
                        dbQty,
                        0, dbSalePrice,
                        dbSalePrice,
                        mGoodsRcdInfo.dbBackPrice,
                        mGoodsRcdInfo.iDiscTypeId,
                        mGoodsRcdInfo.dbDisc,
                        strMemo);
                if (iRet != 1) {
                    Toast.makeText(GoodsSaleEdit.this, "save goods rcd info failed!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else {
                double dbSalePrice = MainActivity.StringToDouble(m_editSalePrice.getText().toString());
                // The memo is embedded in a SQL literal, so single quotes are doubled
                String strValues = String.format(Locale.US, "c_out_qty = %.8f,c_out_price_of_tax = %.8f,c_memo = '%s'", dbQty, dbSalePrice, strMemo.replace("'", "''"));
                // Returns 1 on success; otherwise the error text left in the login info is shown
                // and the activity stays open for another try.
                int iUpdateRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
                        "销售单明细", "t_goodsout", "c_goodsout_id", strValues, mGoodsRcdId);
                if (iUpdateRet != 1) {
                    Toast.makeText(GoodsSaleEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Reached only after a successful save; the keyboard is hidden before the activity
            // finishes.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Intent result = new Intent();
            setResult(RESULT_OK, result);
            finish();
        }
    };

    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cancel skips all checks and returns RESULT_CANCELED without saving anything.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Intent result = new Intent();
            setResult(RESULT_CANCELED, result);
            finish();
        }
    };

    private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Uses the same gating as OK, so a record that cannot be edited cannot be deleted
            // either.
            if (!m_blCanEdit) {
                Toast.makeText(GoodsSaleEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (m_blApproved) {
                Toast.makeText(GoodsSaleEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (m_blPayed) {
                Toast.makeText(GoodsSaleEdit.this, "此单据已经结算,不允许修改!", Toast.LENGTH_SHORT).show();
                return;
            }
            // DialogYesNo reports back through onActivityResult under
            // REQUEST_CODE_GOODS_SALE_DELETE, and only RESULT_OK there ends this activity.
            Intent intent = new Intent();
            intent.setClass(GoodsSaleEdit.this, DialogYesNo.class);
            intent.putExtra("message", "确定要删除?");
            intent.putExtra("int_value", 0);
            startActivityForResult(intent, REQUEST_CODE_GOODS_SALE_DELETE);
        }
    };

    /**
     * Queries vw_goods1 for the single goods with this id and shows the name and barcode from the
     * first row; the other columns are requested but not read here.
     */
    void getAndShowGoodsName(int iGoodsId)
    {
        ArrayList<ColumnProperty> columnProperties = new ArrayList();
        ColumnProperty colProp = null;
        colProp = new ColumnProperty("goods_name","c_goods_name",80, Gravity.CENTER,0);
        columnProperties.add(colProp);
        colProp = new ColumnProperty("spec","c_goods_packspec",80, Gravity.CENTER,0);
        columnProperties.add(colProp);
        colProp = new ColumnProperty("barcode","c_barcode",80, Gravity.CENTER,0);
        columnProperties.add(colProp);
        colProp = new ColumnProperty("goodsunit_name","c_goodsunit_name",80, Gravity.CENTER,0);
        columnProperties.add(colProp);
        colProp = new ColumnProperty("goodstype","c_goodstype",80, Gravity.CENTER,0);
        columnProperties.add(colProp);
        colProp = new ColumnProperty("goodstype1","c_goodstype1",80, Gravity.CENTER,0);
        columnProperties.add(colProp);
        colProp = new ColumnProperty("goodsarea_name","c_goodsarea_name",80, Gravity.CENTER,0);
        columnProperties.add(colProp);

        String strReadFrom = "vw_goods1";
        String strWantedFields = "";
        String strSortByField = "c_goods_id";

        // Built from an int, so the condition can contain only digits and an optional minus sign.
        String strConditions = "c_goods_id = " + Integer.toString(iGoodsId);

        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("货品选择_移动终端", strReadFrom, strWantedFields, strSortByField, strConditions, "", columnProperties, 0,
                false, false);
        // Returns 1 on success; zero rows on success means the goods row is gone, which the last
        // branch reports.
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if (iRet != 1)
            Toast.makeText(GoodsSaleEdit.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        else if (adapter.getCount() > 0) {
            String strName = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
            String strBarcode = adapter.getFormatedItemTextByColumnNameInDb(0, "c_barcode");

            TextView tv = (TextView) findViewById(R.id.textGoodsName);
            tv.setText(strName);
            tv = (TextView) findViewById(R.id.textBarcode);
            tv.setText(strBarcode);
        }
        else {
            Toast.makeText(this, "该货品资料已经不存在!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the batch's remaining stock for the current department and sets both m_dbBatchStore
     * and the title prompt.
     */
    void getBatchStore(int iBatchId) {
        ArrayList<ColumnProperty> columnProperties = new ArrayList();
        ColumnProperty colProp = null;
        colProp = new ColumnProperty("batch_store_qty", "batch_store_qty", 0, Gravity.CENTER, 7);
        columnProperties.add(colProp);

        String strReadFrom = "";
        String strWantedFields = "";

        String strSortByField = "batch_store_qty";
        // The condition holds a stored-procedure call with the department id and batch id instead
        // of a WHERE clause, and the read-from source is empty; the last setProperties flag is
        // true here, unlike in the other queries.
        String strConditions = String.format("p_get_batch_store_for_goodsin_id %d,%d",
                MainActivity.m_lDepartId, iBatchId);

        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("", strReadFrom, strWantedFields, strSortByField, strConditions, "", columnProperties, 0,
                false, true);
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if (iRet != 1) {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        } else if (adapter.getCount() > 0) {
            String strBatchStore = adapter.getItemTextByColumnNameInDb(0, "batch_store_qty");
            // Double.parseDouble throws NumberFormatException if the returned text is not a plain
            // number.
            m_dbBatchStore = Double.parseDouble(strBatchStore);
            // the quantity already booked on this record is available again when editing it online
            if (m_blOnlineEdit)
                m_dbBatchStore += m_dbPrevQty;

            // The cap appears in the title only when negative stock is disabled; with stock 10 and
            // previous quantity 4 online, it shows 14.00.
            if (MainActivity.m_mainActivity.mSysPara.mEnableNegativeStore == 0) {
                String strTitle = String.format("输入销售数量 (不能超过 %.2f)", m_dbBatchStore);
                TextView tv = (TextView) findViewById(R.id.textTitle);
                tv.setText(strTitle);
            }
            else {
                TextView tv = (TextView) findViewById(R.id.textTitle);
                tv.setText("输入销售数量");
            }
        } else {
            Toast.makeText(this, "获取批次库存失败!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the record from vw_goodsout by its id, fills the labels and editors with formatted
     * text, and records the previous quantity and batch id for getBatchStore.
     */
    void getOnlineGoodsSaleRcdInfo() {
        ArrayList<ColumnProperty> columnProperties = new ArrayList();
        ColumnProperty colProp = null;

        colProp = new ColumnProperty("goodsin_id", "c_goodsin_id", 80, Gravity.CENTER, 4);
        columnProperties.add(colProp);
        colProp = new ColumnProperty("goods_id", "c_goods_id", 80, Gravity.CENTER, 4);
        columnProperties.add(colProp);
        colProp = new ColumnProperty("goods_name", "c_goods_name", 80, Gravity.CENTER, 0);
        columnProperties.add(colProp);
        colProp = new ColumnProperty("barcode", "c_barcode", 80, Gravity.CENTER, 0);
        columnProperties.add(colProp);
        colProp = new ColumnProperty("out_qty", "c_out_qty", 80, Gravity.CENTER, 6);
        columnProperties.add(colProp);
        colProp = new ColumnProperty("out_price", "c_out_price_of_tax", 80, Gravity.CENTER, 8);
        columnProperties.add(colProp);
        colProp = new ColumnProperty("memo", "c_memo", 80, Gravity.CENTER, 0);
        columnProperties.add(colProp);

        String strReadFrom = "vw_goodsout";
        String strWantedFields = "";

        String strSortByField = "c_goodsout_id";
        String strConditions = "c_goodsout_id = " + Integer.toString(mGoodsRcdId);

        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("销售单明细", strReadFrom, strWantedFields, strSortByField, strConditions, "", columnProperties, 0,
                false, false);
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if (iRet != 1)
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        else if (adapter.getCount() > 0) {
            // Stored in a field, unlike the barcode and id, which are only shown.
            mGoodsName = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
            String strBarcode = adapter.getFormatedItemTextByColumnNameInDb(0, "c_barcode");
            String strId = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
            String strText = String.format("资料ID: %s", strId);
            TextView tv = (TextView) findViewById(R.id.textGoodsId);
            tv.setText(strText);
            tv = (TextView) findViewById(R.id.textGoodsName);
            tv.setText(mGoodsName);
            tv = (TextView) findViewById(R.id.textBarcode);
            tv.setText(strBarcode);
            String strQty = adapter.getFormatedItemTextByColumnNameInDb(0, "c_out_qty");
            m_editQty.setText(strQty);
            // Parsed from the formatted text shown in the editor, so parsing throws if that
            // formatting yields anything other than a plain number.
            m_dbPrevQty = Double.parseDouble(strQty);

            String strBatchPrice = adapter.getFormatedItemTextByColumnNameInDb(0, "c_out_price_of_tax");
            m_editSalePrice.setText(strBatchPrice);
            String strMemo = adapter.getFormatedItemTextByColumnNameInDb(0, "c_memo");
            m_editMemo.setText(strMemo);
            // The batch id arrives as text, is parsed as a double and rounded, so "123.0" becomes
            // 123.
            strId = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsin_id");
            double quantity = Double.parseDouble(strId);
            long lRet = Math.round(quantity);
            m_iBatchId = (int) lRet;
        }
        else {
            Toast.makeText(this, "该记录已经不存在!", Toast.LENGTH_SHORT).show();
        }
    }

}
