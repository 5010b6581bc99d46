/*
 * Edits one goods-in detail record (table t_goodsin), either in local storage or on the server
 * depending on the online_edit extra. onCreate reads the record id and the approved and edit
 * flags. It then fills the quantity, price and memo fields, either from getLocalGoodsRcdInfo plus
 * a goods-name lookup or from a single query on vw_goodsin1. The OK listener saves through the
 * path that matches the mode. OK in online mode, and Delete in both modes, refuse to act when
 * editing is not allowed or the record is approved. Delete only asks for confirmation and reports
 * the outcome to the caller through a result code; no row is removed here.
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

public class GoodsInitEdit extends Activity {
    /**
     * Request code for the confirmation dialog, reused as the result code this activity returns
     * once deletion is confirmed, so the caller must check for 1810 as a resultCode.
     */
    final static public int REQUEST_CODE_GOODS_INIT_DELETE = 1810;

    int mGoodsRcdId = 0;
    /**
     * Filled by getLocalGoodsRcdInfo in local mode and kept so that fields not shown on the form
     * can be written back unchanged on save; in online mode it stays as constructed.
     */
    GoodsRcdInfo mGoodsRcdInfo = new GoodsRcdInfo();
    /**
     * Retail price copied from the loaded local record and passed back on save; it stays 0 if
     * loading failed.
     */
    double m_dbRetailPrice = 0;
    String mGoodsName;
    private EditText m_editQty;
    private EditText m_editInPrice;
    private EditText m_editMemo;

    /**
     * Online mode moves both loading and saving to the server path. approved and edit gate saving
     * and deleting; edit defaults to true when the extra is absent, while approved defaults to
     * false.
     */
    boolean m_blOnlineEdit = false;
    boolean m_blApproved = false;
    boolean m_blCanEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_init_edit);

        Intent intent = getIntent();
        m_blOnlineEdit = intent.getBooleanExtra("online_edit", false);
        mGoodsRcdId = intent.getIntExtra("goodsin_id", 0);
        m_blApproved = intent.getBooleanExtra("approved", false);
        m_blCanEdit = intent.getBooleanExtra("edit", true);

        m_editQty = (EditText) findViewById(R.id.editQty);
        m_editInPrice = (EditText) findViewById(R.id.editInPrice);
        m_editMemo = (EditText) findViewById(R.id.editMemo);

        // Selecting all text on focus lets the user replace a value by typing over it instead of
        // editing the formatted number.
        m_editQty.setSelectAllOnFocus(true);
        m_editInPrice.setSelectAllOnFocus(true);
        m_editMemo.setSelectAllOnFocus(true);

        Button Btn = (Button) findViewById(R.id.btnOK);
        Btn.setOnClickListener(onClickListener_OfOK);

        Btn = (Button) findViewById(R.id.btnCancel);
        Btn.setOnClickListener(onClickListener_OfCancel);

        Btn = (Button) findViewById(R.id.btnDelete);
        Btn.setOnClickListener(onClickListener_OfDelete);

        if (!m_blOnlineEdit) {
            // A return of 1 means success; on any other value the fields stay empty and the goods
            // name is not looked up.
            int iRet = MainActivity.m_mainActivity.getLocalGoodsRcdInfo(mGoodsRcdId, mGoodsRcdInfo);
            if (iRet != 1) {
                Toast.makeText(this, "get local goods rcd failed!", Toast.LENGTH_SHORT).show();
            } else {
                // Locale.US forces a dot as the decimal separator whatever the device locale;
                // quantity gets two decimals and price four, so 3.456 shows as 3.46 and 1.5 as
                // 1.5000.
                m_editQty.setText(String.format(Locale.US, "%.2f", mGoodsRcdInfo.dbQty));
                m_editInPrice.setText(String.format(Locale.US, "%.4f", mGoodsRcdInfo.dbInPrice));
                m_editMemo.setText(mGoodsRcdInfo.strMemo);
                m_dbRetailPrice = mGoodsRcdInfo.dbRetailPrice;

                String strGoodsId = String.format("资料ID: %d", mGoodsRcdInfo.iGoodsId);
                ((TextView) findViewById(R.id.textGoodsId)).setText(strGoodsId);

                getAndShowGoodsName(mGoodsRcdInfo.iGoodsId);
            }
        } else {
            ((TextView) findViewById(R.id.textTitle)).setText("修改期初入库记录");

            getOnlineGoodsInRcdInfo();
        }
    }

    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
        public void onClick(View v) {
            // The local path saves without checking m_blCanEdit or m_blApproved; only the online
            // branch below applies those checks.
            if (!m_blOnlineEdit) {
                double dbQty = MainActivity.StringToDouble(m_editQty.getText().toString());
                double dbInPrice = MainActivity.StringToDouble(m_editInPrice.getText().toString());
                String strMemo = m_editMemo.getText().toString();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The soft keyboard is hidden before finish so it does not stay open over the
                // calling screen.
                imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Only quantity, price and memo come from the form. Out price, retail price,
                // back price, discount type and discount are written back as they were loaded.
                int iRet = MainActivity.m_mainActivity.updateLocalGoodsRcd(mGoodsRcdId, dbQty,
                        dbInPrice, mGoodsRcdInfo.dbOutPrice, m_dbRetailPrice, mGoodsRcdInfo.dbBackPrice,
                        mGoodsRcdInfo.iDiscTypeId, mGoodsRcdInfo.dbDisc, strMemo);
                if (iRet != 1) {
                    Toast.makeText(GoodsInitEdit.this, "save goods rcd info failed!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } else {
                // Permission is checked before approval, so a record that is both not editable and
                // approved shows the permission message.
                if (!m_blCanEdit) {
                    Toast.makeText(GoodsInitEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
                } else if (m_blApproved) {
                    Toast.makeText(GoodsInitEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
                } else {
                    double dbQty = MainActivity.StringToDouble(m_editQty.getText().toString());
                    double dbInPrice = MainActivity.StringToDouble(m_editInPrice.getText().toString());
                    String strMemo = m_editMemo.getText().toString();

                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // quotes in the memo are doubled so the SQL literal stays intact
                    String strValues = String.format(Locale.US, "c_in_qty = %.8f,c_in_price_of_tax = %.8f,c_goodsin_memo = '%s'",
                            dbQty, dbInPrice, strMemo.replace("'", "''"));
                    // The SET text is built by hand: qty 2, price 1.5 and memo it's give c_in_qty
                    // = 2.00000000,c_in_price_of_tax = 1.50000000,c_goodsin_memo = 'it''s'.
                    // sqlUpdate receives table t_goodsin, key column c_goodsin_id and mGoodsRcdId,
                    // and on failure the message is read from the shared login info.
                    int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "期初库存单明细",
                            "t_goodsin", "c_goodsin_id", strValues, mGoodsRcdId);
                    if (iRet != 1) {
                        Toast.makeText(GoodsInitEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }
    };

    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    };

    /**
     * Checks the same two flags as the online save, in the same order, even in local mode, then
     * opens a yes/no dialog; the answer is handled in onActivityResult.
     */
    private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener() {
        public void onClick(View v) {
            if (!m_blCanEdit) {
                Toast.makeText(GoodsInitEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
            } else if (m_blApproved) {
                Toast.makeText(GoodsInitEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(GoodsInitEdit.this, DialogYesNo.class);
                intent.putExtra("message", "确定要删除?");
                intent.putExtra("int_value", 0);
                startActivityForResult(intent, REQUEST_CODE_GOODS_INIT_DELETE);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed dialog (RESULT_OK) ends this screen; any other answer leaves the editor
        // open with its fields unchanged.
        if (requestCode == REQUEST_CODE_GOODS_INIT_DELETE) {
            if (resultCode == Activity.RESULT_OK) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                Intent intent = new Intent();
                setResult(REQUEST_CODE_GOODS_INIT_DELETE, intent);
                finish();                   // 退出
            }
        }
    }

    /**
     * Looks up one goods row by id in vw_goods1 and shows its name and barcode. Seven columns are
     * requested, but only c_goods_name and c_barcode are read, both from row 0. A failed query
     * shows the adapter's error text, and an empty result shows a not-found toast.
     */
    void getAndShowGoodsName(int iGoodsId) {
        ArrayList<ColumnProperty> columnPropertyList = new ArrayList<ColumnProperty>();

        // 取得商品名称
        columnPropertyList.add(new ColumnProperty("goods_name", "c_goods_name", 80,
                Gravity.CENTER, 0));
        columnPropertyList.add(new ColumnProperty("spec", "c_goods_packspec", 80,
                Gravity.CENTER, 0));
        columnPropertyList.add(new ColumnProperty("barcode", "c_barcode", 80,
                Gravity.CENTER, 0));
        columnPropertyList.add(new ColumnProperty("goodsunit_name", "c_goodsunit_name", 80,
                Gravity.CENTER, 0));
        columnPropertyList.add(new ColumnProperty("goodstype", "c_goodstype", 80,
                Gravity.CENTER, 0));
        columnPropertyList.add(new ColumnProperty("goodstype1", "c_goodstype1", 80,
                Gravity.CENTER, 0));
        columnPropertyList.add(new ColumnProperty("goodsarea_name", "c_goodsarea_name", 80,
                Gravity.CENTER, 0));
        String strReadFrom = "vw_goods1";
        // The filter is plain text; goods id 42 gives c_goods_id = 42.
        String strFilter = "c_goods_id = " + Integer.toString(iGoodsId);
        DbAccessAdapter listAdapter = new DbAccessAdapter(this);
        listAdapter.setProperties("货品选择_移动终端", strReadFrom, "", "c_goods_id",
                strFilter, "", columnPropertyList, 0, false, false);
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(listAdapter);
        if (iRet != 1) {
            Toast.makeText(this, listAdapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        } else if (listAdapter.getCount() > 0) {
            mGoodsName = listAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
            String strBarcode = listAdapter.getFormatedItemTextByColumnNameInDb(0, "c_barcode");
            ((TextView) findViewById(R.id.textGoodsName)).setText(mGoodsName);
            ((TextView) findViewById(R.id.textBarcode)).setText(strBarcode);
        } else {
            Toast.makeText(this, "该货品资料已经不存在!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Online counterpart of the local load: reads the record by c_goodsin_id from vw_goodsin1 and
     * puts the adapter's formatted texts straight into the edit fields, so their decimals follow
     * the adapter's formatting instead of the %.2f and %.4f used locally. Nothing is stored in
     * mGoodsRcdInfo, and the online save does not read it.
     */
    void getOnlineGoodsInRcdInfo() {
        ArrayList<ColumnProperty> columnPropertyList = new ArrayList<ColumnProperty>();

        // 取得商品名称
        columnPropertyList.add(new ColumnProperty("goods_id", "c_goods_id", 80,
                Gravity.CENTER, 4));
        columnPropertyList.add(new ColumnProperty("goods_name", "c_goods_name", 80,
                Gravity.CENTER, 0));
        columnPropertyList.add(new ColumnProperty("spec", "c_goods_packspec", 80,
                Gravity.CENTER, 0));
        columnPropertyList.add(new ColumnProperty("barcode", "c_barcode", 80,
                Gravity.CENTER, 0));
        columnPropertyList.add(new ColumnProperty("in_qty", "c_in_qty", 80,
                Gravity.CENTER, 6));
        columnPropertyList.add(new ColumnProperty("in_price", "c_in_price_of_tax", 80,
                Gravity.CENTER, 8));
        columnPropertyList.add(new ColumnProperty("goodsin_memo", "c_goodsin_memo", 80,
                Gravity.CENTER, 0));
        String strReadFrom = "vw_goodsin1";
        String strFilter = "c_goodsin_id = " + Integer.toString(mGoodsRcdId);
        DbAccessAdapter listAdapter = new DbAccessAdapter(this);
        listAdapter.setProperties("期初库存单明细", strReadFrom, "", "c_goodsin_id",
                strFilter, "", columnPropertyList, 0, false, false);
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(listAdapter);
        if (iRet != 1) {
            Toast.makeText(this, listAdapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        } else if (listAdapter.getCount() > 0) {
            mGoodsName = listAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
            String strGoodsId = listAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
            String strText = String.format("资料ID: %s", strGoodsId);
            ((TextView) findViewById(R.id.textGoodsId)).setText(strText);

            ((TextView) findViewById(R.id.textGoodsName)).setText(mGoodsName);
            String strInQty = listAdapter.getFormatedItemTextByColumnNameInDb(0, "c_in_qty");
            m_editQty.setText(strInQty);
            String strInPrice = listAdapter.getFormatedItemTextByColumnNameInDb(0, "c_in_price_of_tax");
            m_editInPrice.setText(strInPrice);
            String strGoodsInMemo = listAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsin_memo");
            m_editMemo.setText(strGoodsInMemo);

            String strBarcode = listAdapter.getFormatedItemTextByColumnNameInDb(0, "c_barcode");
            ((TextView) findViewById(R.id.textBarcode)).setText(strBarcode);
        } else {
            Toast.makeText(this, "该记录已经不存在!", Toast.LENGTH_SHORT).show();
        }
    }

    // 取得该商品的库存
    double getGoodsStore(int iGoodsId) {
        DbAccessAdapter listAdapter;
        double dbStoreQty = 0;
        // 取得数据
        ArrayList<ColumnProperty> columnPropertyList = new ArrayList<ColumnProperty>();
        columnPropertyList.add(new ColumnProperty("库存", "store_qty", 80,
                Gravity.CENTER, 6));
        // The call text takes the shop and department ids from MainActivity's shared fields; shop
        // 1, department 2 and goods 5 give p_get_goods_store_by_goodsid 1,2,5.
        String strReadFrom = String.format("p_get_goods_store_by_goodsid %d,%d,%d",
                MainActivity.m_lShopId, MainActivity.m_lDepartId, iGoodsId);
        listAdapter = new DbAccessAdapter(this);
        listAdapter.setProperties("", "", "", "store_qty", strReadFrom, "",
                columnPropertyList, 0, false, true);
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(listAdapter);
        // The method returns 0 both when the query fails and when it yields no rows, so a zero
        // alone does not mean the stock is empty.
        if (iRet != 1) {
            Toast.makeText(this, listAdapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        } else if (listAdapter.getCount() > 0) {
            String strStoreQty = listAdapter.getItemTextByColumnNameInDb(0, "store_qty");
            // Double.parseDouble throws NumberFormatException when the raw text is not a number,
            // for example when it is empty.
            dbStoreQty = Double.parseDouble(strStoreQty);
        }

        return dbStoreQty;
    }

}
