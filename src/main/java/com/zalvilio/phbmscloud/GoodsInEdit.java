/*
 * Edits or deletes one goods-in record, which is either local or online depending on the
 * "online_edit" extra. onCreate reads the record id and the permission flags from the launching
 * intent. It then fills the quantity, price and memo fields either from the local store through
 * MainActivity or from a query on a server view. The OK listener writes the edited values back
 * along the same path the record came from. The delete listener asks for confirmation through
 * DialogYesNo before finishing with its own result code. All database access goes through
 * MainActivity's shared static instances, so they must be set up before this activity starts.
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

public class GoodsInEdit extends Activity {

    /**
     * Used both as the request code for the confirmation dialog and as the result code returned
     * after a confirmed delete. As 210 it differs from RESULT_OK (-1) and RESULT_CANCELED (0), so
     * the launching activity can tell a delete from a save or a cancel.
     */
    public static final int REQUEST_CODE_GOODSIN_DELETE = 210;

    /**
     * Stays 0 when the intent carries no "goodsin_id" extra, and 0 is then used as the key for the
     * load and the update.
     */
    int mGoodsRcdId = 0;

    /**
     * Filled only on the local path. On save, its unedited price, discount and back-price fields
     * are written back as they were loaded.
     */
    GoodsRcdInfo mGoodsRcdInfo = new GoodsRcdInfo();
    String mGoodsName;

    private EditText m_editQty;
    private EditText m_editInPrice;
    private EditText m_editMemo;

    double m_dbRetailPrice = 0;

    boolean m_blOnlineEdit = false;

    boolean m_blApproved = false;
    boolean m_blPayed = false;
    /**
     * Unlike the other flags, this one defaults to true when the "edit" extra is missing.
     */
    boolean m_blCanEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_in_edit);



        Intent intent = getIntent();
        // The intent extras must be read before the listeners can run, because every listener
        // branches on these flags.
        m_blOnlineEdit = intent.getBooleanExtra("online_edit",false);
        mGoodsRcdId = intent.getIntExtra("goodsin_id", 0);
        m_blApproved = intent.getBooleanExtra("approved",false);
        m_blPayed = intent.getBooleanExtra("payed", false);
        m_blCanEdit = intent.getBooleanExtra("edit", true);

        m_editQty = (EditText)findViewById(R.id.editQty);
        m_editInPrice = (EditText)findViewById(R.id.editInPrice);
        m_editMemo = (EditText)findViewById(R.id.editMemo);

        // Selecting all text on focus means the first keystroke replaces the loaded value instead
        // of appending to it.
        m_editQty.setSelectAllOnFocus(true);
        m_editInPrice.setSelectAllOnFocus(true);
        m_editMemo.setSelectAllOnFocus(true);

        Button buttonOK = (Button)findViewById(R.id.btnOK);
        buttonOK.setOnClickListener(this.onClickListener_OfOK);

        Button buttonCancel = (Button)findViewById(R.id.btnCancel);
        buttonCancel.setOnClickListener(this.onClickListener_OfCancel);

        Button buttonDelete = (Button)findViewById(R.id.btnDelete);
        buttonDelete.setOnClickListener(this.onClickListener_OfDelete);

        if(m_blOnlineEdit == false) {
            // A return value of 1 means success, which is the same convention the update and query
            // calls below follow.
            int iRet = MainActivity.m_mainActivity.getLocalGoodsRcdInfo(mGoodsRcdId, mGoodsRcdInfo);
            if (iRet != 1) {
                Toast toast = Toast.makeText(GoodsInEdit.this, "get local goods rcd failed!", Toast.LENGTH_SHORT);
                toast.show();
            } else {
                // Locale.US keeps a dot as the decimal separator on any device locale, so a
                // quantity of 3 shows as "3.00" and a price of 12.5 as "12.5000".
                m_editQty.setText(String.format(Locale.US, "%.2f", mGoodsRcdInfo.dbQty));
                m_editInPrice.setText(String.format(Locale.US, "%.4f", mGoodsRcdInfo.dbInPrice));
                m_editMemo.setText(mGoodsRcdInfo.strMemo);
                // The retail price is not editable here. It is kept so the save call can pass it
                // through unchanged.
                m_dbRetailPrice = mGoodsRcdInfo.dbRetailPrice;

                String strGoodsId = String.format("资料ID: %d", mGoodsRcdInfo.iGoodsId);
                TextView myTextView = (TextView)findViewById(R.id.textGoodsId);
                myTextView.setText(strGoodsId);

                // The local record holds only the goods id, so the name and barcode are fetched
                // with a separate server query.
                getAndShowGoodsName(mGoodsRcdInfo.iGoodsId);
            }
        }else{
            final TextView myTextView = (TextView)findViewById(R.id.textTitle);
            myTextView.setText("修改入库记录");
            // The online path loads the goods id, name, barcode and editable values in a single
            // query on the goods-in view.
            getOnlineGoodsInRcdInfo();
        }
    }

    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int wiRet;
            if(m_blOnlineEdit == false)
            {
                // The local path saves without looking at the permission, approval or payment
                // flags. Those checks guard only the online branch and the delete button.
                double dbQty = MainActivity.StringToDouble( m_editQty.getText().toString());
                double dbInPrice = MainActivity.StringToDouble(m_editInPrice.getText().toString());
                String strMemo = m_editMemo.getText().toString();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before finish, using the quantity field's window token.
                imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Only the quantity, in-price and memo come from the form. The other arguments are
                // the values loaded in onCreate, so they are written back unchanged.
                int iRet = MainActivity.m_mainActivity.updateLocalGoodsRcd(
                        mGoodsRcdId,
                        dbQty,
                        dbInPrice,
                        mGoodsRcdInfo.dbOutPrice,
                        m_dbRetailPrice,
                        mGoodsRcdInfo.dbBackPrice,
                        mGoodsRcdInfo.iDiscTypeId,
                        mGoodsRcdInfo.dbDisc,
                        strMemo);
                if(iRet != 1){
                    Toast toast = Toast.makeText(GoodsInEdit.this, "save goods rcd info failed!", Toast.LENGTH_SHORT);
                    toast.show();
                }else{
                    Intent intent = new Intent();
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }else{
                // The three checks run in order and stop at the first one that fails, so a record
                // that is both approved and paid shows only the approval message.
                if(!m_blCanEdit){
                    Toast.makeText(GoodsInEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(m_blApproved){
                    Toast.makeText(GoodsInEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(m_blPayed){
                    Toast.makeText(GoodsInEdit.this, "此单据已经结算,不允许修改!", Toast.LENGTH_SHORT).show();
                    return;
                }

                double dbQty = MainActivity.StringToDouble( m_editQty.getText().toString());
                double dbInPrice = MainActivity.StringToDouble(m_editInPrice.getText().toString());
                String strMemo = m_editMemo.getText().toString();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                final String updateFormat = "c_in_qty = %.8f,c_in_price_of_tax = %.8f,c_goodsin_memo = '%s'";
                // the memo goes into a quoted SQL literal, so single quotes are doubled
                String strValues = String.format(Locale.US, updateFormat,dbQty,dbInPrice,strMemo.replace("'", "''"));
                // With a quantity of 3, a price of 12.5 and the memo box's, the SET clause becomes
                // c_in_qty = 3.00000000,c_in_price_of_tax = 12.50000000,c_goodsin_memo = 'box''s',
                // applied to the row whose c_goodsin_id equals mGoodsRcdId.
                wiRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
                        "采购入库单明细", "t_goodsin",
                        "c_goodsin_id",strValues,
                        mGoodsRcdId);
                if(wiRet != 1){
                    // On failure the toast shows the error message stored on the shared login info
                    // by sqlUpdate.
                    Toast.makeText(GoodsInEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent();
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        }
    };

    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Intent intent = new Intent();
            setResult(RESULT_CANCELED,intent);
            finish();
        }
    };

    private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same three gates as the online save apply here, even when the record is local.
            if(!m_blCanEdit){
                Toast.makeText(GoodsInEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
                return;
            }
            if(m_blApproved){
                Toast.makeText(GoodsInEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
                return;
            }
            if(m_blPayed){
                Toast.makeText(GoodsInEdit.this, "此单据已经结算,不允许修改!", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent();
            intent.setClass(GoodsInEdit.this, DialogYesNo.class);
            intent.putExtra("message", "确定要删除?");
            intent.putExtra("int_value", 0);
            // No row is removed in this activity. The deletion is only confirmed here and reported
            // through onActivityResult.
            startActivityForResult(intent,REQUEST_CODE_GOODSIN_DELETE);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK from the dialog leaves this screen open with the record
        // unchanged.
        if(requestCode == REQUEST_CODE_GOODSIN_DELETE){
            if (resultCode == RESULT_OK){
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                Intent intent1 = new Intent();
                // The request code is returned as the result code so the caller gets 210 instead
                // of RESULT_OK.
                setResult(REQUEST_CODE_GOODSIN_DELETE,intent1);
                finish();
            }
        }
    }

    /**
     * Queries the goods view for a single goods id and shows its name and barcode. Only the first
     * row is used, and an empty result shows a "no longer exists" toast.
     */
    void getAndShowGoodsName(int iGoodsId){
        ArrayList<ColumnProperty> columns = new ArrayList<ColumnProperty>();
        columns.add(new ColumnProperty("goods_name","c_goods_name", 80, Gravity.CENTER, 0));
        columns.add(new ColumnProperty("spec","c_goods_packspec", 80, Gravity.CENTER, 0));
        columns.add(new ColumnProperty("barcode","c_barcode", 80, Gravity.CENTER, 0));
        columns.add(new ColumnProperty("goodsunit_name","c_goodsunit_name", 80, Gravity.CENTER, 0));
        columns.add(new ColumnProperty("goodstype","c_goodstype", 80, Gravity.CENTER, 0));
        columns.add(new ColumnProperty("goodstype1","c_goodstype1", 80, Gravity.CENTER, 0));
        columns.add(new ColumnProperty("goodsarea_name","c_goodsarea_name", 80, Gravity.CENTER, 0));

        String strReadFrom = "vw_goods1";
        // The id is formatted as an integer, so goods id 42 gives the filter c_goods_id = 42.
        String strFilter = "c_goods_id = " + Integer.toString(iGoodsId);
        DbAccessAdapter adapter =  new DbAccessAdapter(this);
        adapter.setProperties("货品选择_移动终端",strReadFrom,"","c_goods_id",strFilter,"",
                columns,0,
                false,false);

        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if(iRet != 1){
            Toast.makeText(this,adapter.m_strErrMsg,Toast.LENGTH_SHORT).show();
        }else{
            if(adapter.getCount() > 0)
            {
                // Values are looked up by their database column name, so the names must match
                // those declared in the column list above.
                mGoodsName = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
                String strBarcode = adapter.getFormatedItemTextByColumnNameInDb(0,"c_barcode");
                TextView myTextView = (TextView)findViewById(R.id.textGoodsName);
                myTextView.setText(mGoodsName);
                myTextView = (TextView)findViewById(R.id.textBarcode);
                myTextView.setText(strBarcode);
            }else{
                Toast.makeText(this,"该货品资料已经不存在!",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the online goods-in row for mGoodsRcdId and fills both the labels and the editable
     * fields from it. When it fails or finds no row, the fields keep their layout defaults.
     */
    void getOnlineGoodsInRcdInfo(){
        ArrayList<ColumnProperty> columns = new ArrayList<ColumnProperty>();
        columns.add(new ColumnProperty("goods_id","c_goods_id", 80, Gravity.CENTER, 4));
        columns.add(new ColumnProperty("goods_name","c_goods_name", 80, Gravity.CENTER, 0));
        columns.add(new ColumnProperty("spec","c_goods_packspec", 80, Gravity.CENTER, 0));
        columns.add(new ColumnProperty("barcode","c_barcode", 80, Gravity.CENTER, 0));
        columns.add(new ColumnProperty("in_qty","c_in_qty", 80, Gravity.CENTER, 6));
        columns.add(new ColumnProperty("in_price","c_in_price_of_tax", 80, Gravity.CENTER, 8));
        columns.add(new ColumnProperty("goodsin_memo","c_goodsin_memo", 80, Gravity.CENTER, 0));
        String strReadFrom = "vw_goodsin1";
        String strFilter = "c_goodsin_id = " + Integer.toString(mGoodsRcdId);
        DbAccessAdapter adapter =  new DbAccessAdapter(this);
        adapter.setProperties("采购入库单明细",strReadFrom,"","c_goodsin_id",strFilter,"",
                columns,0,
                false,false);

        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if(iRet != 1){
            Toast.makeText(this,adapter.m_strErrMsg,Toast.LENGTH_SHORT).show();
        }else{
            if(adapter.getCount() > 0)
            {
                mGoodsName = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
                String strGoodsId = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
                String strText = String.format("资料ID: %s",strGoodsId);
                TextView myTextView = (TextView)findViewById(R.id.textGoodsId);
                myTextView.setText(strText);

                myTextView = (TextView)findViewById(R.id.textGoodsName);
                myTextView.setText(mGoodsName);

                String strInQty = adapter.getFormatedItemTextByColumnNameInDb(0, "c_in_qty");
                // The quantity and price text comes already formatted by the adapter, not by the
                // Locale.US formatting used on the local path.
                m_editQty.setText(strInQty);

                String strInPrice = adapter.getFormatedItemTextByColumnNameInDb(0, "c_in_price_of_tax");
                m_editInPrice.setText(strInPrice);

                String strGoodsInMemo = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsin_memo");
                m_editMemo.setText(strGoodsInMemo);


                String strBarcode = adapter.getFormatedItemTextByColumnNameInDb(0,"c_barcode");
                myTextView = (TextView)findViewById(R.id.textBarcode);
                myTextView.setText(strBarcode);
            }else{
                Toast.makeText(this,"该记录已经不存在!",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the server for the stock of one goods item in the current shop and department. The
     * query runs a stored procedure instead of reading a view, which is why the filter string
     * holds the whole call.
     */
    double getGoodsStore(int iGoodsId){
        ArrayList<ColumnProperty> storeColumns = new ArrayList<ColumnProperty>();
        storeColumns.add(new ColumnProperty("库存","store_qty", 80, Gravity.CENTER, 6));
        String strStoreFilter = "p_get_goods_store_by_goodsid %d,%d,%d";
        // With shop 1, department 2 and goods 42, the query text becomes
        // p_get_goods_store_by_goodsid 1,2,42.
        strStoreFilter = String.format(strStoreFilter,MainActivity.m_lShopId,MainActivity.m_lDepartId,iGoodsId);
        DbAccessAdapter  storeAdapter =  new DbAccessAdapter(this);
        storeAdapter.setProperties("","","","store_qty",strStoreFilter,"",storeColumns,0,false,true);
        int iQueryRet = MainActivity.m_dbAccess.queryDataForAdapter(storeAdapter);
        // The function returns 0 when the query fails or returns no rows, so that case looks the
        // same as a real stock of zero.
        double dbGoodsStore = 0;
        if(iQueryRet != 1){
            Toast.makeText(this, storeAdapter.m_strErrMsg,Toast.LENGTH_SHORT).show();
        }else{
            if(storeAdapter.getCount()>0){
                // Unlike the other lookups, this one reads the unformatted item text, because that
                // text is parsed as a number.
                dbGoodsStore = Double.parseDouble(storeAdapter.getItemTextByColumnNameInDb(0,"store_qty"));
            }
        }
        return dbGoodsStore;
    }
}
