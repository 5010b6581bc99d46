/*
 * Edits one local purchase-receipt document and sends it to the server. Rows live in a local store
 * reached through MainActivity.m_mainActivity and are shown in a DbAccessAdapter-backed list. Text
 * typed or scanned into the input box is looked up on the server through the static
 * SelectGoodsActivity.m_adapterForListView. A single match, or a choice from a picker, opens
 * NewGoodsIn, and its result becomes a new local row. Every screen this activity opens comes back
 * through onActivityResult, which routes on the request code and relies on shared fields:
 * m_iCurDocuId for the document and m_iCurRow for the row last clicked. Sending inserts a server
 * header, then one server line per local row, runs a stored procedure, and only then deletes the
 * local copy and finishes; a failure part way removes what was already sent.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.CamScan.CaptureActivity;
import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;
import com.zalvilio.listadapter.DocuInfo;
import com.zalvilio.listadapter.GoodsRcdInfo;

import java.util.ArrayList;
import java.util.Locale;

public class NewDocuIn extends Activity {
    /**
     * Each request code routes one returned screen in onActivityResult, so every value must stay
     * distinct. REQUEST_CODE_NEW_GOODSIN is the shared follow-up after a scan, a picker choice or
     * a new goods record. REQUEST_CODE_COMMIT_DOCU is public because it is also passed to
     * setResult as the result code after a successful send.
     */
    private static final int REQUEST_CODE_CAMERA_SCAN  = 201;
    private static final int REQUEST_CODE_SELECT_VENDOR  = 202;
    private static final int REQUEST_CODE_NEW_GOODSIN  = 203;
    private static final int REQUEST_CODE_GOODSIN_EDIT  = 204;
    private static final int REQUEST_CODE_GOODSIN_DELETE  = 205;
    private static final int REQUEST_CODE_CLEAR_ALL  = 206;
    private static final int REQUEST_CODE_ADD_NEW_GOODS  = 207;
    private static final int REQUEST_CODE_SELECT_GOODS  = 208;
    public static final int  REQUEST_CODE_COMMIT_DOCU = 209;
    private static final int REQUEST_CODE_GOODS_SELECT = 8888;
    private static final int REQUEST_CODE_GOODS_INFO_GO = 999901;
    /**
     * Id of the local document being edited. It starts as the "docu_id" intent extra (0 when
     * absent) and is replaced when clear-all creates a fresh local document.
     */
    private int 			m_iCurDocuId = 0;
    /**
     * Vendor of the current document. showVendorName overwrites it with the id read back from
     * t_vendor, so it only holds ids the server query confirmed.
     */
    private int 			m_iVendorId  = 0;
    /**
     * Position of the row last clicked or long-clicked. The edit result uses it to refresh or
     * delete that row, so it must not change while GoodsInEdit is open.
     */
    private int 			m_iCurRow  = 0;
    /**
     * One column list serves both the header list and the data list, which keeps titles aligned
     * with data. Entries are found by their database name (c_input, c_goods_id, c_in_qty,
     * c_in_taxamount), so renaming one breaks those lookups.
     */
    private ArrayList<ColumnProperty> 	m_columnPropertyArr = new ArrayList<ColumnProperty>();
    /**
     * Built with a null context; onCreate assigns m_context before the list is shown or filled.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
    private EditText  m_editInput;
    private ListView m_listViewOfColumn;
    private ListView m_listViewOfData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_docu_in);
        // With no "docu_id" extra the id is 0, and getLocalDocuInfo below decides whether that
        // document exists.
        m_iCurDocuId = getIntent().getIntExtra("docu_id", 0);
        m_editInput = (EditText)findViewById(R.id.editText);
        // Select-all on focus lets the next scan or typed text replace the previous input instead
        // of appending to it.
        m_editInput.setSelectAllOnFocus(true);
        ImageButton  btnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(onClickListener_OfGoBack);
        Button btnSelectVendor = (Button)findViewById(R.id.btnSelectVendor);
        btnSelectVendor.setOnClickListener(onClickListener);
        Button btnEnter = (Button)findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(onClickListener);
        Button btnScan = (Button)findViewById(R.id.btnScan);
        btnScan.setOnClickListener(onClickListener);
        Button btnSend = (Button)findViewById(R.id.btnSend);
        btnSend.setOnClickListener(onClickListener);
        Button btnClear = (Button)findViewById(R.id.btnClear);
        btnClear.setOnClickListener(onClickListener);
        Button btnAddNewGoods = (Button)findViewById(R.id.btnAddNewGoods);
        btnAddNewGoods.setOnClickListener(onClickListener);
        Button btnSelectGoods = (Button)findViewById(R.id.btnSelectGoods);
        btnSelectGoods.setOnClickListener(onClickListener);
        ImageButton btnClearEdit = (ImageButton)findViewById(R.id.btnClearEdit);
        btnClearEdit.setOnClickListener(onClickListener_OfClearEdit);

        m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);

        // The order of these entries is the left-to-right column order of both list views.
        m_columnPropertyArr.clear();
        m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id",  0, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 4));
        m_columnPropertyArr.add(new ColumnProperty("输入", "c_input",  0, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("品名", "c_goods_name",  170, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name",  0, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 0));
        m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec",  0, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("数量", "c_in_qty",  90, Gravity.RIGHT, 6));
        m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax",  90, Gravity.RIGHT, 6));
        m_columnPropertyArr.add(new ColumnProperty("零售价", "c_retail_price",  0, Gravity.RIGHT, 6));
        m_columnPropertyArr.add(new ColumnProperty("金额", "c_in_taxamount",  90, Gravity.RIGHT, 6));
        // The header row is a separate ListView whose adapter is bound to the data adapter, so
        // both share the same column properties.
        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);
        m_adapterForListView.m_context = this;
        // These properties name the server view, table and key column that the adapter describes;
        // the rows actually listed are filled from the local store by retrieveGoodsRcdFromLocal
        // further down.
        m_adapterForListView.setProperties("", "vw_goodsin2", "t_goodsin", "c_goodsin_id", "c_docuin_id = 0", "",
                m_columnPropertyArr, 0, false, false);
        m_listViewOfData.setAdapter(m_adapterForListView);
        m_listViewOfData.setOnItemClickListener(onItemClickListener);
        m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);

        DocuInfo docuInfo = new DocuInfo();
        // A negative return means the local document could not be read. m_iVendorId then stays 0
        // and the vendor label is not refreshed.
        int iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, docuInfo);
        if (iRet < 0) {
            Toast.makeText(this, "getLocalDocuInfo failed! " + Integer.toString(m_iCurDocuId), Toast.LENGTH_SHORT).show();
        } else {
            m_iVendorId = docuInfo.m_iVendorId;
            showVendorName();
        }

        // The static goods-selection adapter is shared across screens. While this screen is open
        // it uses this activity as its context for toasts and views; onDestroy hands it back.
        SelectGoodsActivity.m_adapterForListView.m_context = this;
        // Loads the rows of m_iCurDocuId into the list adapter before the footer totals are
        // computed from it.
        MainActivity.m_mainActivity.retrieveGoodsRcdFromLocal(m_adapterForListView, m_iCurDocuId, 0);
        ShowRowCountAndTotalAmount();
    }

    @Override
    protected void onDestroy() {
        // The context is restored only if it still points here, so a screen that took the shared
        // adapter later keeps its own context.
        if (SelectGoodsActivity.m_adapterForListView.m_context == this)
            SelectGoodsActivity.m_adapterForListView.m_context = MainActivity.m_mainActivity;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Scanner result: nothing happens unless data is present, the result is RESULT_OK and the
        // text is non-empty. Otherwise the scanned code runs through the same lookup as the Enter
        // button.
        if(requestCode == REQUEST_CODE_CAMERA_SCAN){
            if (data != null) {
                String contents   = data.getStringExtra("SCAN_RESULT");
                String formatName = data.getStringExtra("SCAN_RESULT_FORMAT");
                if (resultCode == RESULT_OK) {
                    if (contents.length() > 0) {
                        m_editInput.setText(contents);
                        queryGoodsInfo();
                    }
                }
            }
        } else if(requestCode == REQUEST_CODE_SELECT_VENDOR){
            // Vendor choice is first written to the local document. m_iVendorId changes only when
            // updateDocuVendor returns 1, but the label is refreshed either way, so it always
            // reflects the stored vendor.
            if (resultCode == RESULT_OK){
                Bundle bundle=data.getExtras();
                int iVendorId = bundle.getInt("vendor_id");
                int iRet = MainActivity.m_mainActivity.updateDocuVendor(m_iCurDocuId, iVendorId);
                if (iRet == 1) {
                    m_iVendorId = iVendorId;
                }
                showVendorName();
            }
        } else if (requestCode == REQUEST_CODE_SELECT_GOODS){
            // "sel" is a row index into the shared SelectGoodsActivity adapter, which
            // queryGoodsInfo filled with several matches before opening that picker, so it must
            // not be re-queried in between.
            if (resultCode == RESULT_OK) {
                Bundle bundle=data.getExtras();
                int iSel = bundle.getInt("sel");
                String strGoodsId = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goods_id");
                String strInPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_in_price");
                String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_retail_price");
                String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_goods_name");
                String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_barcode");
                // The goods id is parsed as a double and rounded, so formatted text such as "15.0"
                // yields 15.
                int iGoodsId = (int) Math.round(Double.parseDouble(strGoodsId));
                double dbInPrice = Double.parseDouble(strInPrice);
                double dbRetailPrice = Double.parseDouble(strRetailPrice);

                Intent intent = new Intent();
                intent.setClass(NewDocuIn.this, NewGoodsIn.class);
                intent.putExtra("goods_id", iGoodsId);
                intent.putExtra("in_price", dbInPrice);
                intent.putExtra("retail_price", dbRetailPrice);
                intent.putExtra("goods_name", strGoodsName);
                intent.putExtra("barcode", strBarcode);
                NewDocuIn.this.startActivityForResult(intent, REQUEST_CODE_NEW_GOODSIN);
            }
        } else if(requestCode == REQUEST_CODE_GOODS_SELECT){
            if (resultCode == RESULT_OK) {
                Bundle bundle=data.getExtras();
                int iGoodsId  = bundle.getInt("goods_id");
                String strGoodsName = bundle.getString("goods_name");
                String strBarcode = bundle.getString("barcode");
                double dbInPrice = bundle.getDouble("in_price");
                double dbBatchPrice = bundle.getDouble("batch_price");
                double dbRetailPrice = bundle.getDouble("retail_price");

                Intent intent = new Intent();
                intent.setClass(NewDocuIn.this, NewGoodsIn.class);
                intent.putExtra("goods_id", iGoodsId);
                intent.putExtra("in_price", dbInPrice);
                intent.putExtra("retail_price", dbRetailPrice);
                intent.putExtra("goods_name", strGoodsName);
                intent.putExtra("barcode", strBarcode);
                NewDocuIn.this.startActivityForResult(intent, REQUEST_CODE_NEW_GOODSIN);
            }
        } else if(requestCode == REQUEST_CODE_NEW_GOODSIN){
            // Quantity and memo come back from NewGoodsIn with the goods data it was given. The
            // in-price and retail price are each passed to newLocalGoodsRcd in two argument
            // positions, and the remaining arguments are fixed values.
            if (resultCode == RESULT_OK){
                Bundle bundle=data.getExtras();
                int iGoodsId  = bundle.getInt("goods_id");
                double dbQty = bundle.getDouble("qty");
                String strMemo = bundle.getString("memo");
                double dbRetailPrice = bundle.getDouble("retail_price");
                String strGoodsName = bundle.getString("goods_name");
                double dbInPrice = bundle.getDouble("in_price");
                int iRcdId = MainActivity.m_mainActivity.newLocalGoodsRcd(
                        m_iCurDocuId, iGoodsId, 0,
                        dbQty, dbInPrice,
                        0.0, 0.0, 0.0, dbRetailPrice, dbRetailPrice,
                        dbInPrice, 1, 1.0, "", strGoodsName, strMemo);
                // A record id of 0 or less means the local insert failed and the list is left as
                // it was.
                if (iRcdId <= 0) {
                    Toast.makeText(this, "添加入库记录失败!", Toast.LENGTH_SHORT).show();
                } else {
                    // The list is reloaded from the local store for this document, with the new
                    // record id passed along.
                    MainActivity.m_mainActivity.retrieveGoodsRcdFromLocal(m_adapterForListView, m_iCurDocuId, iRcdId);
                    // The scroll to the last row is posted 200 ms later so the list view has taken
                    // in the reloaded rows before setSelection uses getCount.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1); // 滚动到最后一行
                        }
                    };
                    handler.postDelayed(runnable, 200);

                    ShowRowCountAndTotalAmount();
                }
            }
        } else if(requestCode == REQUEST_CODE_GOODSIN_EDIT){
            // RESULT_OK from GoodsInEdit reloads just the row at m_iCurRow from the local store
            // and refreshes the totals.
            if (resultCode == RESULT_OK){
                MainActivity.m_mainActivity.retrieveOneGoodsRcdFromLocal(m_adapterForListView, m_iCurRow);
                m_adapterForListView.notifyDataSetChanged();
                ShowRowCountAndTotalAmount();
            } else if (resultCode == 210){
                int iGoodsRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);
                int iRet = MainActivity.m_mainActivity.deleteLocalGoodsRcd(iGoodsRcdId);
                if (iRet != 1) {
                    Toast.makeText(this, "delete goods rcd failed!", Toast.LENGTH_SHORT).show();
                } else {
                    m_adapterForListView.removeItem(m_iCurRow);
                    m_adapterForListView.notifyDataSetChanged();
                    ShowRowCountAndTotalAmount();
                }
            }
        } else if(requestCode == REQUEST_CODE_ADD_NEW_GOODS){
            // A newly created goods record goes straight into NewGoodsIn. No retail price extra is
            // put here, unlike the other paths that open NewGoodsIn.
            if (resultCode == RESULT_OK){
                Bundle bundle=data.getExtras();
                int iNewGoodsId  = bundle.getInt("new_goods_id");
                String strGoodsName = bundle.getString("new_goods_name");
                double dbInPrice = bundle.getDouble("in_price");
                String strBarcode = bundle.getString("barcode");

                Intent intent = new Intent();
                intent.setClass(NewDocuIn.this, NewGoodsIn.class);
                intent.putExtra("goods_id", iNewGoodsId);
                intent.putExtra("in_price", dbInPrice);
                intent.putExtra("goods_name", strGoodsName);
                intent.putExtra("barcode", strBarcode);
                NewDocuIn.this.startActivityForResult(intent, REQUEST_CODE_NEW_GOODSIN);
            }
        } else if(requestCode == REQUEST_CODE_CLEAR_ALL){
            // Clear-all after a yes in DialogYesNo: delete every local row by id, empty the
            // adapter, delete the local document, then start a new one.
            if (resultCode == RESULT_OK){
                // The count is taken once and the adapter is cleared only after the loop, so each
                // index still maps to a row while the store deletes run.
                int iRcdCount = m_adapterForListView.getCount();
                for (int iRcd = 0; iRcd < iRcdCount; iRcd ++ ){
                    int iRcdId = (int)m_adapterForListView.getItemId(iRcd);
                    MainActivity.m_mainActivity.deleteLocalGoodsRcd(iRcdId);
                }
                m_adapterForListView.clearItem();
                MainActivity.m_mainActivity.deleteLocalDocu(m_iCurDocuId);
                // The new document gets the first vendor and first client the server lists, as
                // defaults; either may be 0 when none is found or the query fails.
                int iVendorId = getFirstVendorId();
                int iClient = getFirstClientId();
                m_iCurDocuId = MainActivity.m_mainActivity.newLocalDocu(MainActivity.m_dbAccess.m_loginInfo, MainActivity.DOCU_TYPE_IN, iVendorId, iClient);
                // On failure m_iCurDocuId keeps the non-positive value returned and the vendor
                // label is left unchanged.
                if (m_iCurDocuId <= 0) {
                    Toast.makeText(this, "新建采购入库单失败!", Toast.LENGTH_SHORT).show();
                    return ;
                }
                m_iVendorId = iVendorId;
                showVendorName();
                ShowRowCountAndTotalAmount();
            }
        } else if(requestCode == REQUEST_CODE_COMMIT_DOCU){
            // Send after a yes in DialogYesNo. The local header is re-read so the server header
            // uses the latest vendor, shop, department, user and employee.
            if (resultCode == RESULT_OK) {
                DocuInfo docuInfo = new DocuInfo();
                int iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, docuInfo);
                if (iRet < 0) {
                    Toast.makeText(this, "getLocalDocuInfo failed! " + Integer.toString(m_iCurDocuId), Toast.LENGTH_SHORT).show();
                } else {
                    // Columns and values are matched by position. c_source_docu receives the local
                    // document id, which links the server header back to it.
                    String strColumns = "c_vendor_id,c_docutype_id,c_shop_id,c_depart_id,c_user_id,c_emp_id,c_source_docu";
                    String strValues = String.format(" values (%d,%d,%d,%d,%d,%d,%d)",
                            docuInfo.m_iVendorId, docuInfo.m_btDocuType,
                            docuInfo.m_iShopId, docuInfo.m_iDepartId, docuInfo.m_iUserId, docuInfo.m_iEmpId, docuInfo.m_iDocuId);
                    // sqlNewRcd returns the new server key of t_docuin; a value above 0 means the
                    // header exists and the lines can reference it.
                    int newDocuId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo,
                            "采购入库单", "t_docuin", "c_docuin_id",
                            strColumns, strValues, "");
                    if (newDocuId > 0) {
                        int iRcdCount = m_adapterForListView.getCount();
                        // Collects the server ids of lines inserted so far, so a failure later in
                        // the loop can delete exactly those lines again.
                        ArrayList<Integer> sentRcdIds = new ArrayList<Integer>();
                        for (int iRcd = 0; iRcd < iRcdCount; iRcd ++ ){
                            int iRcdId = (int)m_adapterForListView.getItemId(iRcd);
                            GoodsRcdInfo goodsRcdInfo = new GoodsRcdInfo();
                            iRet = MainActivity.m_mainActivity.getLocalGoodsRcdInfo(iRcdId, goodsRcdInfo);
                            // getLocalGoodsRcdInfo returns 1 on success; any other value stops the
                            // send.
                            if (iRet != 1){
                                Toast.makeText(this, "get local goods rcd info failed!", Toast.LENGTH_SHORT).show();
                                // Returning here, or at the other early returns in this loop,
                                // leaves the local document and all its rows untouched. The header
                                // and rows already inserted on the server are deleted again.
                                deleteSentPart(newDocuId, sentRcdIds);
                                return ;
                            }
                            // c_source_id receives the local record id, so each server line points
                            // back to the local row it came from.
                            String strColumns1 = "c_docuin_id,c_goods_id,c_in_price_of_tax,c_in_qty,c_shop_id1,c_depart_id1,c_goodsin_memo,c_source_id";
                            // Locale.US keeps a dot as the decimal separator whatever the device
                            // locale. For example, price 3.5 and qty 2 become 3.50000 and 2.00000.
                            // The memo is escaped so a quote in it cannot end the SQL literal.
                            String strValues1 = String.format(Locale.US, " values (%d,%d,%.5f,%.5f,%d,%d,'%s',%d)",
                                    newDocuId, goodsRcdInfo.iGoodsId, goodsRcdInfo.dbInPrice, goodsRcdInfo.dbQty,
                                    docuInfo.m_iShopId, docuInfo.m_iDepartId,
                                    escapeSqlString(goodsRcdInfo.strMemo), goodsRcdInfo.iGoodsRcdId);
                            int newGoodsInId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo,
                                    "采购入库单明细", "t_goodsin", "c_goodsin_id",
                                    strColumns1, strValues1, "");
                            // A key of 0 or less means this line was not inserted. The server's
                            // error message is shown, and the header plus earlier lines are
                            // removed.
                            if (newGoodsInId <= 0) {
                                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                                deleteSentPart(newDocuId, sentRcdIds);
                                return;
                            } else {
                                // The id is recorded before the follow-up update, so a failure on
                                // a later row also removes this line.
                                sentRcdIds.add(newGoodsInId);
                                // After the insert the same five-decimal in-price is written again
                                // to c_in_price_of_tax through a separate update of the new line.
                                String strValues2 = String.format(Locale.US, "c_in_price_of_tax = %.5f", goodsRcdInfo.dbInPrice);
                                MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
                                        "采购入库单明细", "t_goodsin", "c_goodsin_id", strValues2, newGoodsInId);
                            }
                        }

                        // The stored procedure runs once, after every line is on the server, with
                        // the server document id as its only argument.
                        String strSQL = String.format("p_update_goods_inprice_vendor_by_one_doucin %d", newDocuId);
                        MainActivity.m_mainActivity.sqlExecProcedure(MainActivity.m_dbAccess.m_loginInfo, strSQL);

                        Toast.makeText(this, "发送完成! 在服务器上的单号:" + Integer.toString(newDocuId), Toast.LENGTH_LONG).show();
                        // Local rows are deleted only after every line was sent. iRcdCount and the
                        // adapter positions are still those of the rows just sent.
                        for (int iRcd = 0; iRcd < iRcdCount; iRcd ++ ){
                            int iRcdId = (int)m_adapterForListView.getItemId(iRcd);
                            MainActivity.m_mainActivity.deleteLocalGoodsRcd(iRcdId);
                        }
                        m_adapterForListView.clearItem();
                        MainActivity.m_mainActivity.deleteLocalDocu(m_iCurDocuId);

                        // The successful send closes the screen with REQUEST_CODE_COMMIT_DOCU as
                        // the result code and the server document id in "new_docu_id".
                        Intent intent = new Intent();
                        //设置返回数据
                        setResult(REQUEST_CODE_COMMIT_DOCU, intent);
                        intent.putExtra("new_docu_id", newDocuId);
                        finish();
                    } else {
                        // Header insert failed: nothing was written on the server and the local
                        // document is kept for another try.
                        Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_GOODS_INFO_GO && data != null) {
            Bundle bundle = data.getExtras();
            int iRecordId  = bundle.getInt("record_id");
            int iGoodsId  = bundle.getInt("goods_id");
            Intent intent = new Intent();

            // Goods details open GoodsOperate; the picture branch further down checks the same
            // module permission.
            if (resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO){
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
                if (!blEnable){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(this,GoodsOperate.class);
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }
            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT){
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
                if (!blEnable){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(this,SimpleReport.class);
                    intent.putExtra("title", "货品进出明细");
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }
            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD){
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
                if (!blEnable){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(this,SimpleReport.class);
                    intent.putExtra("title", "查看进货记录");
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }
            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD){
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
                if (!blEnable){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(this,SimpleReport.class);
                    intent.putExtra("title", "查看退货记录");
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }
            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD){
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
                if (!blEnable){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(this,SimpleReport.class);
                    intent.putExtra("title", "查看销售记录");
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }
            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD){
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
                if (!blEnable){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(this,SimpleReport.class);
                    intent.putExtra("title", "查看领用记录");
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }
            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD){
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
                if (!blEnable){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(this,SimpleReport.class);
                    intent.putExtra("title", "查看报损记录");
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }
            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD){
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
                if (!blEnable){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(this,SimpleReport.class);
                    intent.putExtra("title", "查看期初库存");
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }
            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE){
                intent.setClass(this,SimpleReport.class);
                intent.putExtra("title", "查看部门库存");
                intent.putExtra("goods_id", iGoodsId);
                startActivity(intent);
            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE){
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
                if (!blEnable){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(this,SimpleReport.class);
                    intent.putExtra("title", "客户价格表");
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }
            } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE) {
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
                if (!blEnable){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(this,GoodsPicture.class);
                    intent.putExtra("title", "查看部门库存");
                    intent.putExtra("goods_id", iGoodsId);
                    startActivity(intent);
                }
            }
        }
    }

    void onButtonSelectVendor(){
        // The chosen vendor comes back through REQUEST_CODE_SELECT_VENDOR and is stored on the
        // local document there.
        Intent intent = new Intent();
        intent.setClass(NewDocuIn.this, SelectVendor.class);
        NewDocuIn.this.startActivityForResult(intent, REQUEST_CODE_SELECT_VENDOR) ;
    }

    void onButtonEnter(){
        // Enter and a successful scan share one lookup path, so both follow the same barcode, id
        // and name rules.
        queryGoodsInfo();
    }

    void onButtonSelectGoods(){
        // Opens the goods picker directly; an empty input box on Enter leads to the same screen.
        Intent intent = new Intent(NewDocuIn.this, GoodsSelect.class);
        NewDocuIn.this.startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
    }

    void onButtonScan(){
        // The scanner reports back under REQUEST_CODE_CAMERA_SCAN with "SCAN_RESULT" in the
        // returned intent.
        Intent intent = new Intent(NewDocuIn.this, CaptureActivity.class);
        intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
        NewDocuIn.this.startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);
    }

    void onButtonSend(){
        // An empty list is refused here. Otherwise this only asks for confirmation, and the actual
        // send runs when DialogYesNo returns RESULT_OK.
        int iRcdCount = m_adapterForListView.getCount();
        if (iRcdCount <= 0) {
            Toast.makeText(this, "无入库记录! ", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.setClass(NewDocuIn.this, DialogYesNo.class);
            intent.putExtra("message", "确定要提交此单据吗?");
            intent.putExtra("int_value", 0);
            NewDocuIn.this.startActivityForResult(intent, REQUEST_CODE_COMMIT_DOCU) ;
        }
    }

    void onButtonClear(){
        // Only asks for confirmation; the deletion runs in onActivityResult under
        // REQUEST_CODE_CLEAR_ALL.
        Intent intent = new Intent();
        intent.setClass(NewDocuIn.this, DialogYesNo.class);
        intent.putExtra("message", "是否确定全部清除!");
        intent.putExtra("int_value", 0);
        NewDocuIn.this.startActivityForResult(intent, REQUEST_CODE_CLEAR_ALL) ;
    }

    void onButtonAddNewGoods(){
        // User group 1 skips the check. Any other group must have both the enable and the edit
        // flag non-zero in the first row returned by p_get_module_popedom for the goods data
        // module.
        if (MainActivity.m_lUserGroupId != 1){
            ArrayList<ColumnProperty> columnPropertyArr_aa = new ArrayList<ColumnProperty>();
            columnPropertyArr_aa.add(new ColumnProperty("值", "enable",  80, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 4));
            columnPropertyArr_aa.add(new ColumnProperty("值", "edit",  80, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 4));
            columnPropertyArr_aa.add(new ColumnProperty("值", "docu_limit",  80, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 4));
            columnPropertyArr_aa.add(new ColumnProperty("值", "approve",  80, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 4));
            columnPropertyArr_aa.add(new ColumnProperty("值", "c_print",  80, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 4));
            columnPropertyArr_aa.add(new ColumnProperty("值", "export",  80, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 4));
            columnPropertyArr_aa.add(new ColumnProperty("值", "in_price_visible",  80, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 4));

            String strFilter1 = String.format("p_get_module_popedom %d,0,'基础资料','货品资料'", MainActivity.m_lUserGroupId);

            DbAccessAdapter adapter1 = new DbAccessAdapter(this);
            adapter1.setProperties("", "", "", "enable", strFilter1, "", columnPropertyArr_aa, 0, false, true);
            int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
            // A failed query shows the server error and then the denial, and NewGoods is not
            // opened.
            if (iRet1 != 1) {
                Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
                Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                return;
            } else {
                boolean blEnable = false;
                boolean blEdit = false;
                // With no rows both flags stay false, so an empty answer denies access.
                if (adapter1.getCount() > 0) {
                    // Flags arrive as text; for example "1" gives enabled and "0" gives disabled.
                    // Any non-zero value counts as granted.
                    int iEnable = Integer.parseInt(adapter1.getFormatedItemTextByColumnNameInDb(0, "enable"));
                    if (iEnable == 0) {
                        blEnable = false;
                    } else {
                        blEnable = true;
                    }
                    int iEdit = Integer.parseInt(adapter1.getFormatedItemTextByColumnNameInDb(0, "edit"));
                    if (iEdit == 0) {
                        blEdit = false;
                    } else {
                        blEdit = true;
                    }
                }

                if (!blEnable || !blEdit){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // Whatever is in the input box is passed as the proposed name, so a name that found
        // nothing can be turned into a new goods record directly.
        String strGoodsName = m_editInput.getText().toString();
        Intent intent = new Intent();
        intent.setClass(NewDocuIn.this, NewGoods.class);
        intent.putExtra("new_goods_name", strGoodsName);
        NewDocuIn.this.startActivityForResult(intent, REQUEST_CODE_ADD_NEW_GOODS) ;
    }

    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Going back cancels without touching the local document; its rows stay in the store
            // for the next time the screen opens.
            Intent intent = new Intent();
            //设置返回数据
            NewDocuIn.this.setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every main button and dispatches on the clicked view's id.
            int id = v.getId();
            if (id == R.id.btnSelectVendor) {
                onButtonSelectVendor();
            } else if (id == R.id.btnEnter){
                onButtonEnter();
            } else if (id == R.id.btnScan){
                onButtonScan();
            } else if (id == R.id.btnSend){
                onButtonSend();
            } else if (id == R.id.btnClear){
                onButtonClear();
            } else if (id == R.id.btnAddNewGoods){
                onButtonAddNewGoods();
            } else if (id == R.id.btnSelectGoods){
                onButtonSelectGoods();
            }
        }
    };

    private View.OnClickListener onClickListener_OfClearEdit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empties the input and puts the focus back, so the next scan or typing starts fresh.
            m_editInput.setText("");
            m_editInput.requestFocus();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is stored both in the adapter, as the highlighted row, and in
            // m_iCurRow, which the edit result relies on.
            m_adapterForListView.setCurRow(position);
            m_iCurRow = position;

            int iRcdId = (int)m_adapterForListView.getItemId(position);

            Intent intent = new Intent();
            intent.setClass(NewDocuIn.this, GoodsInEdit.class);
            // online_edit false makes GoodsInEdit work on the local record whose id is passed as
            // goodsin_id.
            intent.putExtra("online_edit", false);
            intent.putExtra("goodsin_id", iRcdId);
            intent.putExtra("edit", true);
            NewDocuIn.this.startActivityForResult(intent, REQUEST_CODE_GOODSIN_EDIT) ;
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
            m_adapterForListView.setCurRow(position);
            m_iCurRow = position;
            // The goods id is read as raw text and converted through MainActivity.StringToDouble
            // before the cast to int.
            String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");
            int iGoodsId = (int) MainActivity.StringToDouble(strGoodsId);

            Intent intent = new Intent();
            intent.setClass(NewDocuIn.this, GoodsInfoGo.class);
            intent.putExtra("goods_id", iGoodsId);
            // record_id is passed as 0 because the row is a local record, not a server one.
            intent.putExtra("record_id", 0);
            intent.putExtra("see_edit_log", false);
            NewDocuIn.this.startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);

            // Returning true consumes the long press, so the plain click handler does not also
            // open the edit screen.
            return true;
        }
    };



    /**
     * Looks up m_iVendorId in t_vendor. On a match it stores the id read back and shows "number
     * name" in the header. With no match the label keeps its old text. A failed query shows the
     * error and leaves everything unchanged.
     */
    void showVendorName() {
        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 0));

        String strFilter = "c_vendor_id = " + Integer.toString(m_iVendorId);
        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("供货商名称子表", "t_vendor", "", "c_vendor_id", strFilter, "", columnPropertyArr, 0, false, false);
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if (iRet != 1) {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        if (adapter.getCount() > 0) {
            String strVendorId = adapter.getItemText(0, 0);
            // Read by column position: 0 is c_vendor_id, 1 the vendor number, 2 the name, in the
            // order the properties were added.
            int iVendorMrpId = (int) Math.round(Double.parseDouble(strVendorId));
            m_iVendorId =  iVendorMrpId;

            String strVendorNo = adapter.getItemText(0, 1);
            String strVendorName = adapter.getItemText(0, 2);

            TextView txtVendorName = (TextView)findViewById(R.id.txtVendorName);
            txtVendorName.setText(strVendorNo + " " + strVendorName);
        }
    }

    void queryGoodsInfo() {
        // Empty input opens the goods picker instead of querying; its choice comes back under
        // REQUEST_CODE_GOODS_SELECT.
        String strGoodsId = m_editInput.getText().toString();
        if (strGoodsId.length() == 0) {
            Intent intent = new Intent(NewDocuIn.this, GoodsSelect.class);
            NewDocuIn.this.startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
            return ;
        }
        // Selecting the text means that, if nothing is found, the next scan or typing replaces it.
        m_editInput.selectAll();

        boolean blIsBarcode = false;
        String strFilter;
        // Routing: all digits with 7 or more characters is a barcode; shorter digit strings are a
        // goods id; anything else is a name search. For example "6901234" searches barcodes, "123"
        // gives c_goods_id =123 and "rice" a name match.
        if (GoodsInfo.isNumeric(strGoodsId)) {
            if (strGoodsId.length() >= 7) // 长度大于等于7认为是条码
            {
                blIsBarcode = true;
                int iItemCount = m_adapterForListView.getCount();
                boolean blFound = false;
                // A barcode already entered in this document is refused: any existing row whose
                // c_input equals the input stops the lookup, and the toast names that row's goods
                // id.
                for (int iItem = 0; blFound == false && iItem < iItemCount; iItem++) {
                    String strInput = m_adapterForListView.getItemTextByColumnNameInDb(iItem, "c_input");
                    String strGoodsId1 = m_adapterForListView.getItemTextByColumnNameInDb(iItem, "c_goods_id");
                    if (strInput.equals(strGoodsId)){
                        Toast.makeText(this, "该条码已经输入! 货品号:" + strGoodsId1, Toast.LENGTH_LONG).show();
                        return ;
                    }
                }
                strFilter = "c_barcode like '%%" + strGoodsId + "%%'";
            } else {// 长度小于7认为是商品号
                strFilter = "c_goods_id =" + strGoodsId;
            }
        } else {
            strFilter = "c_goods_name like '%%" + escapeSqlString(strGoodsId) + "%%'";
        }

        // The results go into SelectGoodsActivity's static adapter, so the picker and the
        // REQUEST_CODE_SELECT_GOODS handler read the same rows by index.
        SelectGoodsActivity.m_adapterForListView.setProperties("货品选择_移动终端", "vw_goods1", "t_goods", "c_goods_id",
                strFilter, "", SelectGoodsActivity.m_columnPropertyArr, 0, false, false);
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);
        if (iRet != 1){
            Toast.makeText(this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            return ;
        }
        // One match goes straight to NewGoodsIn; several open SelectGoodsActivity to choose one;
        // none shows a not-found toast.
        if (SelectGoodsActivity.m_adapterForListView.getCount() > 0) {
            if (SelectGoodsActivity.m_adapterForListView.getCount() == 1) {
                String strGoodsId1 = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
                String strInPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_in_price");
                String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_retail_price");
                String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_goods_name");
                String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_barcode");
                int iGoodsId = (int) Math.round(Double.parseDouble(strGoodsId1));
                double dbInPrice = Double.parseDouble(strInPrice);
                double dbRetailPrice = Double.parseDouble(strRetailPrice);

                Intent intent = new Intent();
                intent.setClass(NewDocuIn.this, NewGoodsIn.class);
                intent.putExtra("goods_id", iGoodsId);
                intent.putExtra("in_price", dbInPrice);
                intent.putExtra("retail_price", dbRetailPrice);
                intent.putExtra("goods_name", strGoodsName);
                intent.putExtra("barcode", strBarcode);
                NewDocuIn.this.startActivityForResult(intent, REQUEST_CODE_NEW_GOODSIN);
            } else {
                Intent intent = new Intent();
                intent.setClass(NewDocuIn.this, SelectGoodsActivity.class);
                NewDocuIn.this.startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS);
            }

            // The input is cleared only after a match; on no match the selected text stays for
            // correction.
            m_editInput.setText("");
        } else {
            if (!blIsBarcode){
                Toast.makeText(this, "不存在!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "货品不存在!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Footer totals: row count, and the sums of the c_in_qty and c_in_taxamount columns located by
     * database name, each shown with two decimals. For example, quantities 2 and 3.5 show as 5.50.
     */
    void ShowRowCountAndTotalAmount(){
        int iRowCount = m_adapterForListView.getCount();
        String strRowCount = Integer.toString(iRowCount) + "行";

        int iColPosi = m_adapterForListView.getColumnPosi_nameInDB("c_in_qty");
        double dbSumQty = m_adapterForListView.getSumOf(iColPosi);
        String strTotalQty = String.format("%.2f", dbSumQty);

        iColPosi = m_adapterForListView.getColumnPosi_nameInDB("c_in_taxamount");
        double dbSumAmount = m_adapterForListView.getSumOf(iColPosi);
        String strTotalAmount = String.format("%.2f", dbSumAmount);

        TextView txtSum = (TextView)findViewById(R.id.txtSum);
        txtSum.setText("合计:  " + strRowCount + "  总数量:" + strTotalQty + "  总金额:" + strTotalAmount);
    }

    /**
     * Finds the goods id whose barcode exactly equals the given text in t_goodslib. Returns 0 when
     * the query fails, after a toast, or when nothing matches.
     */
    int getGoodsId_InGoodsLib(String strBarcode) {
        int iGoodsId = 0;
        ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
        columnPropertyArr1.add(new ColumnProperty("goods_id", "c_goods_id",  80, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 4));
        // Unlike the LIKE search in queryGoodsInfo, this is an exact match, and the barcode is
        // escaped for the quotes around it.
        String strFilter1 = "c_barcode = '" + escapeSqlString(strBarcode) + "'";
        String strReadFrom = "t_goodslib";

        DbAccessAdapter adapter1 = new DbAccessAdapter(this);
        adapter1.setProperties("货品资料库", strReadFrom, "", "c_goods_id", strFilter1, "", columnPropertyArr1, 0, false, false);
        int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
        if (iRet1 != 1) {
            Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
            return iGoodsId;
        }
        if (adapter1.getCount() > 0) {
            String strGoodsId = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
            iGoodsId = Integer.parseInt(strGoodsId);
        }
        return iGoodsId;
    }

    /**
     * Reads one row of the given table, ordered by its key column, and returns that key as an int.
     * Returns 0 when the query fails or the table is empty, so 0 means "none".
     */
    int getFirstRcdId(String tableName, String indexColumn) {
        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty(indexColumn, indexColumn,  0, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 4));

        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("", tableName, "", indexColumn, "", indexColumn, columnPropertyArr, 1, false, false);
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if (iRet != 1) {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
            return 0;
        }
        if (adapter.getCount() > 0) {
            String rcdId = adapter.getFormatedItemTextByColumnNameInDb(0, indexColumn);
            return Integer.parseInt(rcdId);
        } else {
            return  0;
        }
    }

    /**
     * Returns the id from the first row of t_vendor with c_is_vendor = 1, ordered by c_vendor_id,
     * or 0 on failure or when none exists. Clear-all uses it as the default vendor of a new
     * document.
     */
    int getFirstVendorId() {
        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 0));

        String strFilter = "c_is_vendor = 1";
        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("供货商名称子表", "t_vendor", "", "c_vendor_id", strFilter, "c_vendor_id", columnPropertyArr, 1, false, false);
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if (iRet != 1) {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
            return 0;
        }
        if (adapter.getCount() > 0) {
            String strVendorId = adapter.getItemText(0, 0);
            return (int) Math.round(Double.parseDouble(strVendorId));
        } else {
            return 0;
        }
    }

    /**
     * Same pattern as getFirstVendorId for t_client rows with c_is_client = 1; returns 0 on
     * failure or when none exists.
     */
    int getFirstClientId() {
        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id", 80, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("客户编号", "c_client_no", 80, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name", 80, Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL, 0));

        String strFilter = "c_is_client = 1";
        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("客户名称子表", "t_client", "", "c_client_id", strFilter, "c_client_id", columnPropertyArr, 1, false, false);
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if (iRet != 1) {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
            return 0;
        }
        if (adapter.getCount() > 0) {
            String strClientId = adapter.getItemText(0, 0);
            return (int) Math.round(Double.parseDouble(strClientId));
        } else {
            return 0;
        }
    }

    // Doubles single quotes so the text can sit inside an SQL string literal
    static String escapeSqlString(String str) {
        // Null passes through as null; for example it's becomes it''s.
        return str == null ? null : str.replace("'", "''");
    }

    /**
     * Takes a document whose sending stopped part way off the server again, the lines sent so far
     * first and then the header, so that the local document, which is kept, is sent again whole.
     */
    private void deleteSentPart(int iDocuId, ArrayList<Integer> sentRcdIds) {
        // sentRcdIds holds only server ids whose insert returned a positive key, so only lines of
        // this send are deleted. With an empty list only the header is removed.
        for (int iSentRcdId : sentRcdIds) {
            MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "采购入库单明细", "t_goodsin", "c_goodsin_id", iSentRcdId);
        }
        MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "采购入库单", "t_docuin", "c_docuin_id", iDocuId);
    }
}
