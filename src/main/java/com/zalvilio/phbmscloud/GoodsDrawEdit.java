/*
 * Edits or deletes one line of a goods draw record, held either locally or on the server depending
 * on the online_edit extra. onCreate reads the record id and flags from the launching intent and
 * loads the line, locally through getLocalGoodsRcdInfo or online through
 * getOnlineGoodsSaleRcdInfo. It then calls getBatchStore, which needs the batch id set by that
 * load. The OK handler checks permission, approval and the batch stock limit before saving through
 * MainActivity. The delete handler asks for confirmation through DialogYesNo, and every path that
 * finishes hides the soft keyboard and returns a result code to the caller.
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

import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;
import com.zalvilio.listadapter.GoodsRcdInfo;

import java.util.ArrayList;
import java.util.Locale;

public class GoodsDrawEdit extends Activity {

    int m_iGoodsId = 0;
    int mGoodsRcdId = 0;
    GoodsRcdInfo mGoodsRcdInfo = new GoodsRcdInfo();
    double m_dbSalePrice = 0;
    int  m_iBatchId = 0;
    double m_dbInPrice = 0;
    double m_dbOutPrice = 0;
    /**
     * Upper limit for the quantity checked in the OK handler; it stays 0 when getBatchStore fails,
     * so any positive quantity is then refused.
     */
    double m_dbBatchStore = 0;
    String mGoodsName;
    String m_strGoodsName = "";
    boolean  m_blOnlineEdit = false;
    /**
     * Quantity the online record held when it was loaded, added to the batch stock in
     * getBatchStore; it stays 0 in local mode.
     */
    double  m_dbPrevQty = 0;
    boolean m_blApproved = false;
    boolean m_blCanEdit = false;

    /**
     * Used both as the request code for the confirmation dialog and as the result code returned
     * after a confirmed delete, so the caller can tell a delete from a save (RESULT_OK) or a
     * cancel.
     */
    public static final int REQUEST_CODE_GOODS_DRAW_DELETE = 1710;

    private EditText m_editQty;
    private EditText m_editMemo;

    private Button.OnClickListener onClickListener_OfOK=new Button.OnClickListener() {
        public void onClick(View v) {
            // Permission is checked before approval, so a user without permission sees the
            // permission message even on an approved record.
            if (m_blCanEdit == false) {
                Toast.makeText(GoodsDrawEdit.this, "\u6ca1\u6709\u4fee\u6539\u6743\u9650!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (m_blApproved) {
                Toast.makeText(GoodsDrawEdit.this, "\u6b64\u5355\u636e\u5df2\u7ecf\u5ba1\u6279,\u4e0d\u5141\u8bb8\u4fee\u6539!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Only an upper bound is checked on the parsed quantity.
            double dbQty = MainActivity.StringToDouble(m_editQty.getText().toString());
            String strMemo = m_editMemo.getText().toString();

            // Example: a batch stock of 10 plus a previous online quantity of 3 gives a limit of
            // 13, so 13 is saved and 13.5 is refused.
            if (dbQty > m_dbBatchStore) {
                Toast.makeText(GoodsDrawEdit.this, "\u6570\u91cf\u592a\u5927!", Toast.LENGTH_SHORT).show();
                return;
            }

            if (m_blOnlineEdit == false) {
                // The local save rewrites the line with the new quantity and memo and keeps the
                // prices, back price and discount loaded in onCreate; any return value other than
                // 1 counts as failure.
                int iRet = MainActivity.m_mainActivity.updateLocalGoodsRcd(mGoodsRcdId,
                        dbQty, m_dbInPrice, m_dbOutPrice, m_dbOutPrice, mGoodsRcdInfo.dbBackPrice,
                        mGoodsRcdInfo.iDiscTypeId, mGoodsRcdInfo.dbDisc, strMemo);
                if(iRet != 1) {
                    Toast.makeText(GoodsDrawEdit.this, "save goods rcd info failed!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else {
                // single quotes in the memo are doubled so it stays inside the SQL string literal
                String strValues = String.format(Locale.US, "c_out_qty = %.8f,c_out_price_of_tax = %.8f,c_memo = '%s'",
                        dbQty, m_dbOutPrice, strMemo.replace("'", "''"));
                // Writes strValues to the t_goodsout row whose c_goodsout_id equals mGoodsRcdId.
                // Locale.US above keeps a dot as the decimal separator in the SQL text on any
                // device locale, and on a result other than 1 the error text comes from the login
                // info.
                int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
                        "领用单明细", "t_goodsout",
                        "c_goodsout_id", strValues, mGoodsRcdId);
                if (iRet != 1) {
                    Toast.makeText(GoodsDrawEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // Reached only after a successful save; the returned intent carries no extras.
            Intent intent = new Intent();
            GoodsDrawEdit.this.setResult(Activity.RESULT_OK, intent);
            GoodsDrawEdit.this.finish();
        }
    };

    private Button.OnClickListener onClickListener_OfCancel=new Button.OnClickListener() {
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Intent intent = new Intent();
            GoodsDrawEdit.this.setResult(Activity.RESULT_CANCELED, intent);
            GoodsDrawEdit.this.finish();
        }
    };

    private Button.OnClickListener onClickListener_OfDelete=new Button.OnClickListener() {
        public void onClick(View v) {
            if (m_blCanEdit == false) {
                Toast.makeText(GoodsDrawEdit.this, "\u6ca1\u6709\u4fee\u6539\u6743\u9650!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (m_blApproved) {
                Toast.makeText(GoodsDrawEdit.this, "\u6b64\u5355\u636e\u5df2\u7ecf\u5ba1\u6279,\u4e0d\u5141\u8bb8\u4fee\u6539!", Toast.LENGTH_SHORT).show();
                return;
            }

            // This handler only asks for confirmation, and the answer arrives in onActivityResult
            // under REQUEST_CODE_GOODS_DRAW_DELETE.
            Intent intent = new Intent();
            intent.setClass(GoodsDrawEdit.this, DialogYesNo.class);
            intent.putExtra("message", "\u786e\u5b9a\u8981\u5220\u9664?");
            intent.putExtra("int_value", 0);
            startActivityForResult(intent, REQUEST_CODE_GOODS_DRAW_DELETE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_draw_edit);

        Intent intent = getIntent();
        // This flag chooses both where onCreate loads the record from and where the OK handler
        // saves it.
        m_blOnlineEdit = intent.getBooleanExtra("online_edit", false);
        m_blApproved = intent.getBooleanExtra("approved", false);
        // Edit permission defaults to true when the extra is absent, while approved and
        // online_edit default to false.
        m_blCanEdit = intent.getBooleanExtra("edit", true);

        mGoodsRcdId = intent.getIntExtra("goodsout_id", 0);
        m_iGoodsId = intent.getIntExtra("goods_id", 0);
        // Null when the extra is absent; in local mode it is the name label until
        // getAndShowGoodsName replaces it.
        m_strGoodsName = intent.getStringExtra("goods_name");

        m_editQty = (EditText)findViewById(R.id.editQty);
        m_editMemo  = (EditText)findViewById(R.id.editMemo);
        m_editQty.setSelectAllOnFocus(true);
        m_editMemo.setSelectAllOnFocus(true);

        Button btnOk = (Button)findViewById(R.id.btnOK);
        btnOk.setOnClickListener(onClickListener_OfOK);
        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);
        Button btnDelete = (Button)findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(onClickListener_OfDelete);

        if (m_blOnlineEdit == false) {
            String strGoodsId = String.format("\u8d44\u6599ID: %d", m_iGoodsId);
            ((TextView) findViewById(R.id.textGoodsId)).setText(strGoodsId);
            ((TextView) findViewById(R.id.textGoodsName)).setText(m_strGoodsName);

            // Fills mGoodsRcdInfo, whose back price and discount the OK handler later writes back
            // unchanged. On failure the prices and batch id stay 0 and the batch stock is not
            // queried.
            int iRet = MainActivity.m_mainActivity.getLocalGoodsRcdInfo(mGoodsRcdId, mGoodsRcdInfo);
            if (iRet != 1) {
                Toast.makeText(GoodsDrawEdit.this, "get local goods rcd failed!", Toast.LENGTH_SHORT).show();
            }
            else {
                // Locale.US gives a dot separator, e.g. 2.5 shows as 2.50.
                m_editQty.setText(String.format(Locale.US, "%.2f", mGoodsRcdInfo.dbQty));
                m_dbOutPrice = mGoodsRcdInfo.dbOutPrice;
                m_dbInPrice = mGoodsRcdInfo.dbInPrice;
                m_editMemo.setText(mGoodsRcdInfo.strMemo);
                m_iBatchId = mGoodsRcdInfo.iBatchId;

                getAndShowGoodsName(m_iGoodsId);
                // Must run after m_iBatchId is assigned above, because the stock query uses it.
                getBatchStore(m_iBatchId);
            }
        }
        else {
            // Sets m_iBatchId and m_dbPrevQty, which getBatchStore reads on the next line. If the
            // record is missing, batch id 0 is still queried.
            getOnlineGoodsSaleRcdInfo();
            getBatchStore(m_iBatchId);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other answer from the dialog leaves this activity open.
        if (requestCode == REQUEST_CODE_GOODS_DRAW_DELETE
                && resultCode == Activity.RESULT_OK) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Intent intent = new Intent();
            // The record is not removed here; only the result code reports the confirmed delete.
            GoodsDrawEdit.this.setResult(REQUEST_CODE_GOODS_DRAW_DELETE, intent);
            GoodsDrawEdit.this.finish();
        }
    }

    void getAndShowGoodsName(int iGoodsId) {
        ArrayList<ColumnProperty> columnProperties=new ArrayList<ColumnProperty>();
        columnProperties.add(new ColumnProperty("goods_name", "c_goods_name", 80, 17, 0));
        columnProperties.add(new ColumnProperty("spec", "c_goods_packspec", 80, 17, 0));
        columnProperties.add(new ColumnProperty("barcode", "c_barcode", 80, 17, 0));
        columnProperties.add(new ColumnProperty("goodsunit_name", "c_goodsunit_name", 80, 17, 0));
        columnProperties.add(new ColumnProperty("goodstype", "c_goodstype", 80, 17, 0));
        columnProperties.add(new ColumnProperty("goodstype1", "c_goodstype1", 80, 17, 0));
        columnProperties.add(new ColumnProperty("goodsarea_name", "c_goodsarea_name", 80, 17, 0));
        String strReadFrom="vw_goods1";
        // Selects the goods by id from vw_goods1; only the name and barcode of the first row are
        // used.
        String strFilter="c_goods_id = " + Integer.toString(iGoodsId);

        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("货品选择_移动终端", strReadFrom, "", "c_goods_id", strFilter, "", columnProperties,
                0, false, false);

        if(MainActivity.m_dbAccess.queryDataForAdapter(adapter)!=1) {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        if(adapter.getCount()>0) {
            String strGoodsName = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
            String strBarcode = adapter.getFormatedItemTextByColumnNameInDb(0, "c_barcode");
            ((TextView) findViewById(R.id.textGoodsName)).setText(strGoodsName);
            ((TextView) findViewById(R.id.textBarcode)).setText(strBarcode);
        }
        else {
            // With no row for the id, the labels set in onCreate stay as they were.
            Toast.makeText(this, "\u8be5\u8d27\u54c1\u8d44\u6599\u5df2\u7ecf\u4e0d\u5b58\u5728!", Toast.LENGTH_SHORT).show();
        }
    }

    void getBatchStore(int iBatchId) {
        ArrayList<ColumnProperty> columnProperties=new ArrayList<ColumnProperty>();
        columnProperties.add(new ColumnProperty("batch_store_qty", "batch_store_qty", 0, 17, 7));
        // The filter text carries a call to p_get_batch_store_for_goodsin_id with the department
        // id from MainActivity and the batch id; only the batch_store_qty column is read.
        String strFilter = String.format("p_get_batch_store_for_goodsin_id %d,%d",
                MainActivity.m_lDepartId, iBatchId);

        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("", "", "", "batch_store_qty", strFilter, "", columnProperties,
                0, false, true);

        if(MainActivity.m_dbAccess.queryDataForAdapter(adapter)!=1) {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        if(adapter.getCount()>0) {
            String strBatchStore = adapter.getItemTextByColumnNameInDb(0, "batch_store_qty");
            // The raw text goes through Double.parseDouble, which throws NumberFormatException on
            // text that is not a number.
            m_dbBatchStore = Double.parseDouble(strBatchStore);
            // when editing an existing record, its previous quantity may be reused
            if(m_blOnlineEdit)
                m_dbBatchStore += m_dbPrevQty;

            // The title shows the limit with two decimals in the default locale, e.g. 7.126 as
            // 7.13, while the OK check uses the unrounded value.
            String strTitle = String.format("\u8f93\u5165\u9886\u7528\u6570\u91cf (\u4e0d\u80fd\u8d85\u8fc7 %.2f)",
                    m_dbBatchStore);
            ((TextView) findViewById(R.id.textTitle)).setText(strTitle);
        }
        else {
            Toast.makeText(this, "\u83b7\u53d6\u6279\u6b21\u5e93\u5b58\u5931\u8d25!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the online draw record by mGoodsRcdId and fills the labels, the quantity and memo
     * fields, m_dbPrevQty, m_dbOutPrice and m_iBatchId.
     */
    void getOnlineGoodsSaleRcdInfo() {
        ArrayList<ColumnProperty> columnProperties=new ArrayList<ColumnProperty>();
        columnProperties.add(new ColumnProperty("goodsin_id", "c_goodsin_id", 80, 17, 4));
        columnProperties.add(new ColumnProperty("goods_id", "c_goods_id", 80, 17, 4));
        columnProperties.add(new ColumnProperty("goods_name", "c_goods_name", 80, 17, 0));
        columnProperties.add(new ColumnProperty("barcode", "c_barcode", 80, 17, 0));
        columnProperties.add(new ColumnProperty("out_qty", "c_out_qty", 80, 17, 6));
        columnProperties.add(new ColumnProperty("out_price_of_tax", "c_out_price_of_tax", 80, 17, 4));
        columnProperties.add(new ColumnProperty("memo", "c_memo", 80, 17, 0));
        String strReadFrom="vw_goodsout";
        String strFilter="c_goodsout_id = " + Integer.toString(mGoodsRcdId);

        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("领用单明细", strReadFrom, "", "c_goodsout_id", strFilter, "", columnProperties,
                0, false, false);

        if(MainActivity.m_dbAccess.queryDataForAdapter(adapter)!=1) {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        if(adapter.getCount()>0) {
            mGoodsName = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
            String strBarcode = adapter.getFormatedItemTextByColumnNameInDb(0, "c_barcode");
            String strGoodsId = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");

            String strText = String.format("资料ID: %s", strGoodsId);
            ((TextView) findViewById(R.id.textGoodsId)).setText(strText);
            ((TextView) findViewById(R.id.textGoodsName)).setText(mGoodsName);
            ((TextView) findViewById(R.id.textBarcode)).setText(strBarcode);

            String strQty = adapter.getFormatedItemTextByColumnNameInDb(0, "c_out_qty");
            m_editQty.setText(strQty);
            // This value later widens the batch limit in getBatchStore; Double.parseDouble throws
            // if the formatted text is not a plain number.
            m_dbPrevQty = Double.parseDouble(strQty);
            // The price is read with the unformatted getter, unlike the other columns here.
            m_dbOutPrice = Double.parseDouble(adapter.getItemTextByColumnNameInDb(0, "c_out_price_of_tax"));

            String strMemo = adapter.getFormatedItemTextByColumnNameInDb(0, "c_memo");
            m_editMemo.setText(strMemo);

            String strBatchId = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsin_id");
            // Parsing as a double and rounding accepts batch id text such as 12.0, which
            // Integer.parseInt would reject.
            m_iBatchId = (int) Math.round(Double.parseDouble(strBatchId));
        }
        else {
            Toast.makeText(this, "\u8be5\u8bb0\u5f55\u5df2\u7ecf\u4e0d\u5b58\u5728!", Toast.LENGTH_SHORT).show();
        }
    }
}
