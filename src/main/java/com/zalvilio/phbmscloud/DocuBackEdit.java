/*
 * Edits one document row in t_docuback together with its line rows in t_goodsback, shown as a
 * header list and a data list that share one set of column definitions. onCreate loads the user's
 * permissions through getPopedom, then the header through getAndShowDocuInfo, then the lines.
 * getAndShowDocuInfo also refreshes the cached approved, paid, vendor and total fields that gate
 * the buttons, and it is re-run after header writes. A new line is added through a chain of child
 * activities joined in onActivityResult: goods lookup, then BatchSelect, then NewGoodsBack, whose
 * result is inserted into t_goodsback. Approval, deletion and settlement each wait for a
 * DialogYesNo confirmation, and settlement also inserts a row into t_docuin_pay.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The caller learns the outcome from the result code. The back button finishes with
 * RESULT_CANCELED, and a completed delete finishes with REQUEST_CODE_DELETE_DOCU (428) instead of
 * RESULT_OK. No other path in this class calls finish.
 */
public class DocuBackEdit extends Activity 
{
    /**
     * Request codes passed to startActivityForResult, which onActivityResult dispatches on.
     * REQUEST_CODE_DELETE_DOCU is also reused as the result code handed back to the caller after
     * the document is deleted.
     */
    public static final int REQUEST_CODE_CAMERA_SCAN = 422;
    public static final int REQUEST_CODE_SELECT_VENDOR = 421;
    public static final int REQUEST_CODE_SELECT_GOODS = 423;
    public static final int REQUEST_CODE_NEW_GOODSBACK = 424;
    public static final int REQUEST_CODE_SELECT_BATCH = 425;
    public static final int REQUEST_CODE_GOODSBACK_DELETE = 426;
    public static final int REQUEST_CODE_GOODS_BACK_EDIT = 427;
    public static final int REQUEST_CODE_DELETE_DOCU = 428;
    public static final int REQUEST_CODE_APPROVE_DOCU = 429;
    public static final int REQUEST_CODE_PAY_FOR_DOCUBACK = 430;
    /**
     * Private request codes, used for the GoodsSelect picker (8888) and the long-press GoodsInfoGo
     * menu (999901).
     */
    private static final int REQUEST_CODE_GOODS_SELECT = 8888;
    private static final int REQUEST_CODE_GOODS_INFO_GO = 999901;
    
    /**
     * Document number read from c_docuback_no by getAndShowDocuInfo. It is used only to build the
     * title text.
     */
    String m_strDocuNo="";
    /**
     * Key of the document being edited, taken from the "docuback_id" extra, which defaults to 0.
     * Every update and delete on t_docuback uses it, and so does the line filter built in
     * onCreate.
     */
    private int m_iCurDocuId = 0;
    /**
     * Set from c_vendor_id by getAndShowDocuInfo and from the SelectVendor result. The settlement
     * insert writes it as c_vendor_id.
     */
    private int m_iVendorId = 0;
    /**
     * Cached copies of c_approve and c_payed. Any text other than "0" counts as true. They are
     * only as fresh as the last getAndShowDocuInfo call, which is why approve and pay re-read the
     * header before they check them.
     */
    boolean m_blApproved = false;
    boolean m_blPayed = false;
    /**
     * Document total from c_in_total_amt_of_tax. The settlement handler writes it negated into
     * c_cash_pay.
     */
    double m_dbTotalAmount = 0;
    private TextView m_txtTime;
    /**
     * Position of the row last clicked or long-clicked. The REQUEST_CODE_GOODS_BACK_EDIT handler
     * requeries or deletes the row at this position, so it must not change between launching
     * GoodsBackEdit and receiving its result.
     */
    private int m_iCurRow = 0;
    /**
     * True when the first header read found the document. The line rows are only queried when it
     * holds.
     */
    boolean m_blDocuExists = false;
    private EditText m_editInput;

    private ListView m_listViewOfColumn;
    private ListView m_listViewOfData;
    /**
     * Column definitions shared by the column-header adapter and the data adapter.
     * ShowRowCountAndTotalAmount finds c_back_qty and c_in_taxamount in it by database column
     * name, so both must stay in the list.
     */
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    /**
     * Built with a null context; onCreate assigns m_context before the adapter is used.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	boolean mCanAddNewGoods = false;
	/**
	 * Both start false and are set only by getPopedom. They stay false when the permission query
	 * fails or returns no row.
	 */
	boolean m_blCanEdit=false;
	boolean m_blCanApprove=false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.docu_back_edit);
        
        Intent intent = this.getIntent();
        
        // With the default id 0 the header query finds no row, so getAndShowDocuInfo reports the
        // document as missing and no lines are loaded.
        this.m_iCurDocuId = intent.getIntExtra("docuback_id", 0);

        // Optional id of a line row to select once the lines are loaded. Values of 0 or below are
        // ignored.
        int iTempRcdId = intent.getIntExtra("temp_record_id", 0);
        
        // Must run before any button can be pressed, because every edit action checks m_blCanEdit
        // or m_blCanApprove.
        this.getPopedom();
        
        this.m_txtTime = (TextView) this.findViewById(R.id.txtTime);

        this.m_editInput = (EditText)this.findViewById(R.id.editText);
        // Selecting all text on focus lets a new scan or typed code replace the previous entry
        // instead of being appended to it.
        this.m_editInput.setSelectAllOnFocus(true);
        
          //GoBack
        ImageButton btnGoBack = (ImageButton)this.findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(this.onClickListener_OfGoBack);

        Button btnSelectVendor = (Button)this.findViewById(R.id.btnSelectVendor);
        btnSelectVendor.setOnClickListener(this.onClickListener);
        Button btnEnter = (Button)this.findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(this.onClickListener);
        Button btnScan = (Button)this.findViewById(R.id.btnScan);
        btnScan.setOnClickListener(this.onClickListener);
        Button btnModiTime = (Button)this.findViewById(R.id.btnModiTime);
        btnModiTime.setOnClickListener(this.onClickListener);
        Button btnDeleteDocu = (Button)this.findViewById(R.id.btnDeleteDocu);
        btnDeleteDocu.setOnClickListener(this.onClickListener);
        Button btnApprove = (Button)this.findViewById(R.id.btnApprove);
        btnApprove.setOnClickListener(this.onClickListener);
        Button btnPay = (Button)this.findViewById(R.id.btnPay);
        btnPay.setOnClickListener(this.onClickListener);
        ImageButton btnClearEdit = (ImageButton)this.findViewById(R.id.btnClearEdit);
        btnClearEdit.setOnClickListener(this.onClickListener_OfClearEdit);

        this.m_listViewOfColumn = (ListView)this.findViewById(R.id.listViewOfColumn);
        this.m_listViewOfData = (ListView)this.findViewById(R.id.listViewOfData);

        this.m_columnPropertyArr.clear();
        this.m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, Gravity.CENTER, 4));
        this.m_columnPropertyArr.add(new ColumnProperty("品名", "c_goods_name", 170, Gravity.LEFT, 0));
        this.m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name", 0, Gravity.CENTER, 0));
        this.m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec", 0, Gravity.LEFT, 0));
        this.m_columnPropertyArr.add(new ColumnProperty("数量", "c_back_qty", 90, Gravity.RIGHT, 6));
        this.m_columnPropertyArr.add(new ColumnProperty("退货价", "c_in_price_of_tax", 90, Gravity.RIGHT, 6));
        this.m_columnPropertyArr.add(new ColumnProperty("金额", "c_in_taxamount", 90, Gravity.RIGHT, 6));
        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        // The column adapter receives the data adapter as well as the column list, so header and
        // data rows are laid out from the same definitions.
        adapterOfColumn.setColumnProperty(this.m_columnPropertyArr, this.m_adapterForListView);


        this.m_listViewOfColumn.setAdapter(adapterOfColumn);

        // Supplies the context that the constructor call above left null.
        this.m_adapterForListView.m_context = this;
        // The adapter is first configured with the filter c_docuback_id = 0 and is reconfigured
        // with the real id after the header read below. In the code shown, only the second
        // configuration is ever queried.
        this.m_adapterForListView.setProperties("退货单明细",
                "vw_goodsback", "t_goodsback", "c_goodsback_id", "c_docuback_id = 0", "c_goodsback_id", this.m_columnPropertyArr, 0, false, false);

        this.m_listViewOfData.setAdapter(this.m_adapterForListView);
        this.m_listViewOfData.setOnItemClickListener(onItemClickListener);
        
        this.m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
        
        // Reads the header and sets the approved, paid, vendor and total fields. Its boolean
        // result decides whether the lines are loaded at all.
        this.m_blDocuExists = this.getAndShowDocuInfo();

        // For a document id of 57 this yields "c_docuback_id = 57", which restricts the line view
        // to this document.
        String strFilter = String.format("c_docuback_id = %d", this.m_iCurDocuId);
        this.m_adapterForListView.setProperties("退货单明细",
                "vw_goodsback", "t_goodsback", "c_goodsback_id", strFilter, "c_goodsback_id", this.m_columnPropertyArr, 0, false, false);

        if(this.m_blDocuExists)
        {
            // queryDataForAdapter returns 1 on success. Any other value leaves the message in the
            // adapter's m_strErrMsg, and this class follows that convention on every query.
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(this.m_adapterForListView);
            if(iRet!=1)
            {
                Toast.makeText(this, this.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
    
            // Moves the adapter's current row to the line whose record id was passed in, so the
            // screen opens on that line.
            if(iTempRcdId>0)
            {
                this.m_adapterForListView.setCurRowByItemId(iTempRcdId);
            }
        }
        
        // Runs even when the document was not found. In that case the adapter has no rows, so the
        // summary shows zero rows and sums of 0.00.
        this.ShowRowCountAndTotalAmount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentRet) 
    {
        // Dispatches on the request code. SELECT_GOODS and GOODS_SELECT both lead to BATCH, BATCH
        // leads to NEW_GOODSBACK, and only NEW_GOODSBACK writes a line. The other branches apply a
        // confirmed dialog result or a picked value.
        super.onActivityResult(requestCode, resultCode, intentRet);

        // Handles the choice made in the GoodsInfoGo menu opened by a long press. The result code
        // picks the target screen, and most branches first check a module permission through
        // getModuleEnablePopedom, showing a toast and returning when it is denied.
        if(requestCode==REQUEST_CODE_GOODS_INFO_GO)
        {
            // A null intent, for example when the menu is closed without a choice, ends processing
            // here.
            if(intentRet == null)
                return;
            // record_id is used only by the edit-log branch. The other branches pass goods_id on
            // to the screen they open.
            Bundle bundle = intentRet.getExtras();
            int iRcdId = bundle.getInt("record_id");
            int iGoodsId = bundle.getInt("goods_id");
            
            Intent intent = new Intent();
            if(resultCode==GoodsInfoGo.RESULT_CODE_GO_EDIT_LOG)
            {
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("查看修改日志");
                if(blEnable==false)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(this, EditLog.class);
                intent.putExtra("record_id", iRcdId);
                intent.putExtra("table_name", "退货单明细");
                this.startActivity(intent);
            }
            else if(resultCode==GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO)
            {
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
                if(blEnable==false)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(this, GoodsOperate.class);
                intent.putExtra("goods_id", iGoodsId);
                this.startActivity(intent);
            }
            else if(resultCode==GoodsInfoGo.RESULT_CODE_GO_INOUT)
            {
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
                if(blEnable==false)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(this, SimpleReport.class);
                intent.putExtra("title", "货品进出明细");
                intent.putExtra("goods_id", iGoodsId);
                this.startActivity(intent);
            }
            else if(resultCode==GoodsInfoGo.RESULT_CODE_GO_IN_RCD)
            {
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
                if(blEnable==false)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(this, SimpleReport.class);
                intent.putExtra("title", "查看进货记录");
                intent.putExtra("goods_id", iGoodsId);
                this.startActivity(intent);
            }
            else if(resultCode==GoodsInfoGo.RESULT_CODE_GO_BACK_RCD)
            {
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
                if(blEnable==false)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(this, SimpleReport.class);
                intent.putExtra("title", "查看退货记录");
                intent.putExtra("goods_id", iGoodsId);
                this.startActivity(intent);
            }
            else if(resultCode==GoodsInfoGo.RESULT_CODE_GO_SALE_RCD)
            {
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
                if(blEnable==false)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(this, SimpleReport.class);
                intent.putExtra("title", "查看销售记录");
                intent.putExtra("goods_id", iGoodsId);
                this.startActivity(intent);
            }
            else if(resultCode==GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD)
            {
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
                if(blEnable==false)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(this, SimpleReport.class);
                intent.putExtra("title", "查看领用记录");
                intent.putExtra("goods_id", iGoodsId);
                this.startActivity(intent);
            }
            else if(resultCode==GoodsInfoGo.RESULT_CODE_GO_LOST_RCD)
            {
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
                if(blEnable==false)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(this, SimpleReport.class);
                intent.putExtra("title", "查看报损记录");
                intent.putExtra("goods_id", iGoodsId);
                this.startActivity(intent);
            }
            else if(resultCode==GoodsInfoGo.RESULT_CODE_GO_INIT_RCD)
            {
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
                if(blEnable==false)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(this, SimpleReport.class);
                intent.putExtra("title", "查看期初库存");
                intent.putExtra("goods_id", iGoodsId);
                this.startActivity(intent);
            }
            else if(resultCode==GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE)
            {
                intent.setClass(this, SimpleReport.class);
                intent.putExtra("title", "查看部门库存");
                intent.putExtra("goods_id", iGoodsId);
                this.startActivity(intent);
            }
            else if(resultCode==GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE)
            {
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
                if(blEnable==false)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(this, SimpleReport.class);
                intent.putExtra("title", "客户价格表");
                intent.putExtra("goods_id", iGoodsId);
                this.startActivity(intent);
            }
            else if(resultCode==GoodsInfoGo.RESULT_CODE_GO_PICTURE)
            {
                boolean blEnable=MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
                if(blEnable==false)
                {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(this, GoodsPicture.class);
                intent.putExtra("title", "查看部门库存");
                intent.putExtra("goods_id", iGoodsId);
                this.startActivity(intent);
            }
        }
        // A plain if rather than else if, so after the GoodsInfoGo block finishes without
        // returning, this chain is still tested. No branch here matches 999901, so nothing more
        // happens.
        if(requestCode==REQUEST_CODE_CAMERA_SCAN)
        {
            if(intentRet != null)
            {
                // SCAN_RESULT is the decoded text returned by the scanner activity started in
                // onButtonScan.
                String contents = intentRet.getStringExtra("SCAN_RESULT");
                intentRet.getStringExtra("SCAN_RESULT_FORMAT");
                // A non-empty scan is put in the input box and looked up exactly as if it had been
                // typed, so it goes through queryGoodsInfo's approved and paid checks.
                if((resultCode==RESULT_OK)&&(contents.length()>0))
                {
                    this.m_editInput.setText(contents);
                    this.queryGoodsInfo();
                }            
            }
        }
        else if(requestCode==REQUEST_CODE_SELECT_VENDOR)
        {
            // The chosen vendor is written to t_docuback at once rather than held until a save.
            // sqlUpdate returns 1 on success.
            if(resultCode==RESULT_OK)
            {
                Bundle bundle = intentRet.getExtras();
                
                this.m_iVendorId = bundle.getInt("vendor_id");
                // For vendor id 12 the SET clause is "c_vendor_id = 12".
                String strValues = String.format("c_vendor_id = %d", this.m_iVendorId);
                int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, 
                        "退货单", "t_docuback", "c_docuback_id", strValues, this.m_iCurDocuId);
                if(iRet!=1)
                {
                    Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Re-reading the header shows the new vendor's name from c_vendor_no_name and
                    // re-syncs m_iVendorId from the database.
                    this.getAndShowDocuInfo();
                }
            }
        }
        else if(requestCode==REQUEST_CODE_SELECT_GOODS)
        {
            if(resultCode==RESULT_OK)
            {
                // "sel" is a row index into the static SelectGoodsActivity.m_adapterForListView,
                // which queryGoodsInfo filled before starting SelectGoodsActivity. That is why the
                // values are read from that shared adapter and not from the result bundle.
                Bundle bundle = intentRet.getExtras();
                int iSel = bundle.getInt("sel");
                
                String strGoodsId1 = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goods_id");
                    
                String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_retail_price");
                String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_goods_name");
                String strBarcode =  SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_barcode");

                // Parsing through double and rounding accepts both "15" and "15.0" and gives 15.
                int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId1));

                double dbRetailPrice = Double.parseDouble(strRetailPrice);
                
                Intent intent = new Intent();
                intent.setClass(this, BatchSelect.class);
                intent.putExtra("goods_id", iGoodsId);
                intent.putExtra("retail_price", dbRetailPrice);
                intent.putExtra("goods_name", strGoodsName);
                intent.putExtra("barcode", strBarcode);
                
                this.startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);
            }
        }
        else if(requestCode==REQUEST_CODE_GOODS_SELECT)
        {
            if(resultCode==RESULT_OK)
            {
                // GoodsSelect returns the goods fields in its bundle. Only id, name, barcode and
                // retail price are forwarded to BatchSelect.
                Bundle bundle = intentRet.getExtras();

                int iGoodsId =  bundle.getInt("goods_id");
                String strGoodsName = bundle.getString("goods_name");
                String strBarcode =  bundle.getString("barcode");
                double dbInPrice = bundle.getDouble("in_price");
                double dbBatchPrice = bundle.getDouble("batch_price");
                double dbRetailPrice = bundle.getDouble("retail_price");

                Intent intent = new Intent();
                intent.setClass(this, BatchSelect.class);
                intent.putExtra("goods_id", iGoodsId);
                intent.putExtra("retail_price", dbRetailPrice);
                intent.putExtra("goods_name", strGoodsName);
                intent.putExtra("barcode", strBarcode);

                this.startActivityForResult(intent, DocuBackEdit.REQUEST_CODE_SELECT_BATCH);
            }
        }
        else if(requestCode==REQUEST_CODE_SELECT_BATCH)
        {
            // BatchSelect returns the chosen batch as goodsin_id, with its in_price and
            // batch_store. All of these, plus this document's id, are passed on to NewGoodsBack,
            // which collects the quantity and memo.
            if(resultCode==RESULT_OK)
            {
                Bundle bundle = intentRet.getExtras();
                
                int iGoodsId = bundle.getInt("goods_id");
                double dbRetailPrice = bundle.getDouble("retail_price");
                String strGoodsName = bundle.getString("goods_name");
                String strBarcode = bundle.getString("barcode");
                int iBatchId = bundle.getInt("goodsin_id");
                double dbInPrice = bundle.getDouble("in_price");
                double dbBatchStore = bundle.getDouble("batch_store");
                
                Intent intent = new Intent();
                intent.setClass(this, NewGoodsBack.class);
                intent.putExtra("docuback_id", this.m_iCurDocuId);
                intent.putExtra("goods_id", iGoodsId);
                intent.putExtra("retail_price", dbRetailPrice);
                intent.putExtra("goods_name", strGoodsName);
                intent.putExtra("barcode", strBarcode);
                intent.putExtra("goodsin_id", iBatchId);
                intent.putExtra("in_price", dbInPrice);
                intent.putExtra("batch_store", dbBatchStore);
                
                this.startActivityForResult(intent, REQUEST_CODE_NEW_GOODSBACK);
            }
        }
        else if(requestCode==REQUEST_CODE_NEW_GOODSBACK)
        {
            // Turns NewGoodsBack's result into a t_goodsback row. goodsin_id becomes c_goodsin_id,
            // in_price becomes c_back_price_of_tax and retail_price becomes c_sale_price.
            if(resultCode==RESULT_OK)
            {
                Bundle bundle = intentRet.getExtras();
                
                int iGoodsId = bundle.getInt("goods_id");
                double dbQty = bundle.getDouble("qty");
                String strMemo = bundle.getString("memo");
                
                double dbRetailPrice = bundle.getDouble("retail_price");
                
                String strGoodsName = bundle.getString("goods_name");
                int iBatchId = bundle.getInt("goodsin_id");
                double dbInPrice = bundle.getDouble("in_price");
                
                // quotes in the memo are doubled so the SQL literal stays intact
                String strMemoSql = (strMemo != null) ? strMemo.replace("'", "''") : null;
                String strColumns = "c_docuback_id,c_goodsin_id,c_goods_id1,c_back_qty,c_back_price_of_tax,c_sale_price,c_goodsback_memo";
                // Locale.US keeps a dot as the decimal separator in the SQL text whatever the
                // device locale. A quantity of 2.5 is written as 2.50000000.
                String strValues = String.format(Locale.US, " values (%d,%d,%d,%.8f,%.8f,%8f,'%s')", this.m_iCurDocuId, iBatchId, 
                            iGoodsId, dbQty, dbInPrice, dbRetailPrice, strMemoSql);
                // sqlNewRcd returns the new c_goodsback_id, or a value of 0 or below on failure,
                // in which case the message is in m_loginInfo.mErrMsg.
                int iNewRcdId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, 
                        "退货单明细", "t_goodsback", "c_goodsback_id", strColumns, strValues, "");
                
                if(iNewRcdId<=0)
                {
                    Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    int iRet;
                    // Fetches just the new row into the adapter instead of reloading every line.
                    iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(this.m_adapterForListView, iNewRcdId);
                    if(iRet!=1)
                    {
                        Toast.makeText(this, this.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // The scroll to the last row waits 200 ms instead of running at once, so
                        // the ListView has taken in the appended row before setSelection uses
                        // getCount()-1.
                        Handler handler=new Handler();
                        handler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                m_listViewOfData.setSelection(m_listViewOfData.getCount()-1); //指定选中项
                            }
                        }, 200);
                        
                        this.ShowRowCountAndTotalAmount();                            
                    }
                }
            }
        }
        else if(requestCode==REQUEST_CODE_GOODS_BACK_EDIT)
        {
            // RESULT_OK means the line was changed in GoodsBackEdit, so only the row at m_iCurRow
            // is read again and the totals are recomputed.
            if(resultCode==RESULT_OK) //修改
            {
                int iRet;
                iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(this.m_adapterForListView, this.m_iCurRow);
                if(iRet!=1)
                {
                    Toast.makeText(this, this.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
                }
                this.m_adapterForListView.notifyDataSetChanged();
                
                this.ShowRowCountAndTotalAmount();                            

            }
            else if(resultCode==REQUEST_CODE_PAY_FOR_DOCUBACK) //删除
            {
                int iGoodsRcdId = (int)this.m_adapterForListView.getItemId(this.m_iCurRow);
                int iRet = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, 
                        "退货单明细", "t_goodsback", "c_goodsback_id", iGoodsRcdId);
                if(iRet!=1)
                {
                    Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
                    //在列表中删除
                    this.m_adapterForListView.removeItem(this.m_iCurRow);
                    this.m_adapterForListView.notifyDataSetChanged();
                    this.ShowRowCountAndTotalAmount();                            
                }
            }
        }
        else if(requestCode==REQUEST_CODE_DELETE_DOCU)
        {
            // Deletes every line and then the header, all from the client one statement at a time.
            if(resultCode==RESULT_OK) //删除
            {
                // The count is taken before the loop because each pass removes a row and shrinks
                // the adapter.
                int nRowCount = this.m_adapterForListView.getCount();
                int iRet;
                for(int iRow=0;iRow<nRowCount;iRow++)
                {
                    // Always reads row 0, because removeItem(0) shifts the remaining rows up. With
                    // 3 rows, the loop deletes the first row three times, each time a different
                    // record.
                    int iRcdId = (int)this.m_adapterForListView.getItemId(0);
                    iRet = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, 
                            "退货单明细", "t_goodsback", "c_goodsback_id", iRcdId);
                    if(iRet!=1)
                    {
                        // A failed line delete stops here. The lines deleted so far are gone from
                        // both database and list, and the header row stays.
                        Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    this.m_adapterForListView.removeItem(0);
                    this.m_adapterForListView.notifyDataSetChanged();
                }
                iRet = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, 
                        "退货单", "t_docuback", "c_docuback_id", this.m_iCurDocuId);
                if(iRet!=1)
                {
                    Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                // The caller receives 428 as the result code rather than RESULT_OK, which tells it
                // this document no longer exists.
                this.setResult(REQUEST_CODE_DELETE_DOCU, intent);
                this.finish();
            }
        }
        else if(requestCode==REQUEST_CODE_APPROVE_DOCU) //审批
        {
            if(resultCode==RESULT_OK) 
            {
                // Approval time comes from the database server's getdate(), and the approving user
                // is MainActivity.m_lUserId.
                String strValues = String.format("c_approve = 1,c_time_approve = getdate(),c_approveuser_id = %d", MainActivity.m_lUserId);
                int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, 
                        "退货单", "t_docuback", "c_docuback_id", strValues, this.m_iCurDocuId);
                if(iRet!=1)
                {
                    Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                }
                // The header is re-read even when the update failed, so m_blApproved reflects the
                // database and not the attempted change.
                this.getAndShowDocuInfo();
                if(iRet==1)
                    Toast.makeText(this, "审批完成!", Toast.LENGTH_SHORT).show();
            }
        }
        else if(requestCode==REQUEST_CODE_PAY_FOR_DOCUBACK) //设置结算
        {
            if(resultCode==RESULT_OK) 
            {
                // The memo embeds the document id: document 57 gives "(退货单:57)".
                String strMemo = String.format("(退货单:%d)", this.m_iCurDocuId);
                String strColumns = "c_vendor_id,c_shop_id,c_depart_id,c_user_id,c_cash_pay,c_memo,c_docu_id,c_is_in";
                // The total is negated: a document total of 120.5 is written as c_cash_pay
                // -120.50000000, with c_is_in fixed at 0.
                String strValues = String.format(Locale.US, " values (%d,%d,%d,%d,%.8f,'%s',%d,0)", 
                        this.m_iVendorId, MainActivity.m_lShopId, MainActivity.m_lDepartId, MainActivity.m_lUserId,
                        -this.m_dbTotalAmount, strMemo, this.m_iCurDocuId);
                int iNewRcdId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, 
                        "供应商付款", "t_docuin_pay", "c_docuin_pay_id", strColumns, strValues, "");

                if(iNewRcdId<=0)
                {
                    Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The document is marked paid only after the payment row has been created. If this
                // update fails, the inserted payment row remains and only a toast reports it.
                String strPayValues = String.format("c_payed = 1,c_payuser_id = %d,c_time_payed = getdate()", 
                        MainActivity.m_lUserId);
                int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, 
                        "退货单", "t_docuback", "c_docuback_id", strPayValues, this.m_iCurDocuId);
                if(iRet!=1)
                {
                    Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(this, "设置结算成功!", Toast.LENGTH_SHORT).show();
                }
                this.getAndShowDocuInfo();
            }
        }
    }
    
    
    /**
     * Like onButtonEnter, onButtonScan, onButtonModiTime and onButtonDeleteDocu, this refuses when
     * edit permission is missing or the cached approved or paid flag is set, checked in that
     * order.
     */
    void onButtonSelectVendor()
    {
        if(this.m_blCanEdit == false)
        {
            Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if(this.m_blApproved)
        {
            Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
            return;
        }
        if(this.m_blPayed)
        {
            Toast.makeText(this, "此单据已经结算,不允许修改!", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, SelectVendor.class);
        this.startActivityForResult(intent, REQUEST_CODE_SELECT_VENDOR);
    }
    
    void onButtonEnter()
    {
        if(this.m_blCanEdit == false)
        {
            Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if(this.m_blApproved)
        {
            Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
            return;
        }
        if(this.m_blPayed)
        {
            Toast.makeText(this, "此单据已经结算,不允许修改!", Toast.LENGTH_SHORT).show();
            return;
        }

        // queryGoodsInfo repeats the approved and paid checks but not the edit-permission check.
        this.queryGoodsInfo();
    }
    
    void onButtonScan()
    {
        if(this.m_blCanEdit == false)
        {
            Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if(this.m_blApproved)
        {
            Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
            return;
        }
        if(this.m_blPayed)
        {
            Toast.makeText(this, "此单据已经结算,不允许修改!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Starts the scanner through its public intent action in PRODUCT_MODE. The decoded text
        // comes back under REQUEST_CODE_CAMERA_SCAN.
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
        this.startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);
    }
    
    void onButtonModiTime()
    {
        if(this.m_blCanEdit == false)
        {
            Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if(this.m_blApproved)
        {
            Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
            return;
        }
        if(this.m_blPayed)
        {
            Toast.makeText(this, "此单据已经结算,不允许修改!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog starts from the date currently shown in txtTime, which getAndShowDocuInfo
        // filled from c_time.
        TextView txtDocuTime=(TextView)this.findViewById(R.id.txtTime);

        String strTime = txtDocuTime.getText().toString();
        // SimpleDateFormat.parse(String) reads from the start of the text and ignores anything
        // after the matched yyyy-MM-dd, so a value with a trailing time of day still parses.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); 
        // Today's date is the fallback when the shown text cannot be parsed. The exception is only
        // printed.
        Date dateOfDocu = new Date();
        try
        {
            dateOfDocu = dateFormat.parse(strTime);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        Calendar c = Calendar.getInstance(); 
        c.setTime(dateOfDocu);
        // Calendar.MONTH is zero-based, matching what DatePickerDialog expects. onDateSetListener
        // adds 1 back when it writes the value.
        DatePickerDialog  dialog = new DatePickerDialog(this,onDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
    
    void onButtonDeleteDocu()
    {
        if(this.m_blCanEdit == false)
        {
            Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if(this.m_blApproved)
        {
            Toast.makeText(this, "此单据已经审批,不允许删除!", Toast.LENGTH_SHORT).show();
            return;
        }
        if(this.m_blPayed)
        {
            Toast.makeText(this, "此单据已经结算,不允许删除!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Nothing is deleted here. The delete runs in onActivityResult when the dialog returns
        // RESULT_OK under REQUEST_CODE_DELETE_DOCU.
        Intent intent = new Intent();
        intent.setClass(this, DialogYesNo.class);
        intent.putExtra("message", "确定要删除此单据?");
        intent.putExtra("int_value", 0);
        this.startActivityForResult(intent, REQUEST_CODE_DELETE_DOCU);
    }
    
    /**
     * Approval needs m_blCanApprove but not m_blCanEdit.
     */
    void onButtonApprove()
    {
        if(this.m_blCanApprove == false)
        {
            Toast.makeText(this, "没有审批权限!", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Re-reads the header so an approval made elsewhere since the screen opened is caught. A
        // failed read returns silently because getAndShowDocuInfo has already shown a toast.
        boolean blReadOK = this.getAndShowDocuInfo();
        if(blReadOK == false)
            return;
        
        if(this.m_blApproved)
        {
            Toast.makeText(this, "此单据已经审批!", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, DialogYesNo.class);
        intent.putExtra("message", "确定要审批此单据?");
        intent.putExtra("int_value", 0);
        this.startActivityForResult(intent, REQUEST_CODE_APPROVE_DOCU);
    }
    
    /**
     * Settlement permission is looked up at press time rather than in getPopedom. Both the
     * "enable" and "edit" values must be non-zero, and user group 1 is granted both without a
     * query.
     */
    void onButtonPay()
    {
        boolean blEnableForEdit = false;
        boolean blEnableForWatchPayDocu = false;
        if(MainActivity.m_lUserGroupId==1)
        {
            blEnableForEdit = true;
            blEnableForWatchPayDocu = true;
        }
        else
        {
            ArrayList<ColumnProperty> columnPropertyArr = 
                    new ArrayList<ColumnProperty>();

            columnPropertyArr.add(new ColumnProperty("值", "enable", 80, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("值", "edit", 80, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("值", "docu_limit", 80, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("值", "approve", 80, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("值", "c_print", 80, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("值", "export", 80, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("值", "in_price_visible", 80, Gravity.CENTER, 4));
    
            // The filter is a stored-procedure call. For user group 3 it becomes
            // p_get_module_popedom 3,0 followed by the two quoted module names.
            String strFilter = String.format("p_get_module_popedom %d,0,'%s','%s'", 
                    MainActivity.m_lUserGroupId, "财务支持", "供应商结算");
            DbAccessAdapter adapter = new DbAccessAdapter(this);
            adapter.setProperties("获取权限", "", "",
                    "enable", strFilter, "", columnPropertyArr, 0, false, true);
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
            if(iRet!=1)
            {
                Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            // An empty result is treated as no permission, with its own message.
            if(adapter.getCount()<=0)
            {
                Toast.makeText(this, "获取结算权限失败!", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Integer.parseInt expects plain integer text here. Any non-zero value grants the
            // permission.
            String strEnable = adapter.getFormatedItemTextByColumnNameInDb(0, "enable");
            if(Integer.parseInt(strEnable)==0)
                blEnableForWatchPayDocu=false;
            else
                blEnableForWatchPayDocu=true;
            
            String strEdit = adapter.getFormatedItemTextByColumnNameInDb(0, "edit");
            if(Integer.parseInt(strEdit)==0)
                blEnableForEdit=false;
            else
                blEnableForEdit=true;
        }
        
        if((blEnableForWatchPayDocu==false)||(blEnableForEdit==false))
        {
            Toast.makeText(this, "没有结算权限", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // A document can only be settled after it is approved and before it is paid. Both flags
        // come from this fresh re-read.
        boolean blReadOK = this.getAndShowDocuInfo();
        if(blReadOK == false)
            return;
        
        if(this.m_blApproved==false)
        {
            Toast.makeText(this, "此单据未审批!", Toast.LENGTH_SHORT).show();
            return;
        }
        if(this.m_blPayed)
        {
            Toast.makeText(this, "此单据已经结算!", Toast.LENGTH_SHORT).show();
            return;
        }
    
        Intent intent = new Intent();
        intent.setClass(this, DialogYesNo.class);
        intent.putExtra("message", "确定要结算此单据?");
        intent.putExtra("int_value", 0);
        this.startActivityForResult(intent, REQUEST_CODE_PAY_FOR_DOCUBACK);
    }
    
    /**
     * Looks up one vendor by m_iVendorId and shows vendor number and name joined by a space. It
     * reads columns 1 and 2 by position, so the order of the three definitions below matters.
     */
    void showVendorName()
    {
        ArrayList<ColumnProperty> columnPropertyArr = 
                new ArrayList<ColumnProperty>();

        columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80, Gravity.CENTER, 0));
        columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, Gravity.CENTER, 0));
        columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, Gravity.CENTER, 0));

        String strReadFrom = "t_vendor";
        String strFilter = "c_vendor_id = " + Integer.toString(this.m_iVendorId);
        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("供货商名称子表", strReadFrom, "",
                "c_vendor_id", strFilter, "", columnPropertyArr, 0, false, false);

        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if(iRet!=1)
        {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
        else
        {
            if(adapter.getCount()>0)
            {
                // Position 1 is c_vendor_no and position 2 is c_vendor_name, following the order
                // of the column list above.
                String strVendorNo = adapter.getItemText(0, 1);
                String strVendorName = adapter.getItemText(0, 2);
                TextView txtVendorName = (TextView)this.findViewById(R.id.txtVendorName);
                txtVendorName.setText(strVendorNo+" "+strVendorName);
            }
        }
        
    }
    
    /**
     * Resolves the input box text to a goods item and starts the next step of the add-line chain.
     * Empty text opens GoodsSelect. One match goes straight to BatchSelect, and several matches
     * open SelectGoodsActivity over the rows loaded here.
     */
    void queryGoodsInfo()
    {
        if(this.m_blApproved)
        {
            Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
            return;
        }
        if(this.m_blPayed)
        {
            Toast.makeText(this, "此单据已经结算,不允许修改!", Toast.LENGTH_SHORT).show();
            return;
        }

        String strGoodsId = this.m_editInput.getText().toString();

        // With empty input, GoodsSelect returns its choice under REQUEST_CODE_GOODS_SELECT.
        if(strGoodsId.length()==0)
        {
            Intent intent = new Intent(this, GoodsSelect.class);
            this.startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
        }
        else
        {
            // Keeps the text selected, so if the lookup finds nothing the next keystroke or scan
            // replaces it.
            this.m_editInput.selectAll();
            String strFilter;
            boolean blIsBarcode = false;
            // Numeric text shorter than 7 characters is taken as an exact goods id: "123" gives
            // c_goods_id =123. Numeric text of 7 or more characters, such as "1234567", is matched
            // against c_barcode, and anything else is matched against the goods name.
            if(GoodsInfo.isNumeric(strGoodsId))
            {
                if(strGoodsId.length()<7)
                {
                    strFilter = "c_goods_id =" + strGoodsId;
                }
                else
                {
                    blIsBarcode = true;
                    strFilter = "c_barcode like '%%" + strGoodsId + "%%'";
                }
            }
            else
            {
                // quotes in the typed name are doubled so the SQL literal stays intact
                strFilter = "c_goods_name like '%%" + strGoodsId.replace("'", "''") + "%%'";
            }

            // Fills the static adapter owned by SelectGoodsActivity. SelectGoodsActivity is
            // started below over these rows, and the "sel" index it returns refers back to this
            // adapter.
            SelectGoodsActivity.m_adapterForListView.setProperties("货品选择_移动终端", 
                    "vw_goods1", "t_goods", "c_goods_id", strFilter, "", SelectGoodsActivity.m_columnPropertyArr, 0, false, false);
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);
            if(iRet!=1)
            {
                Toast.makeText(this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            else
            {
                if(SelectGoodsActivity.m_adapterForListView.getCount()>0)
                {
                    // With exactly one match the picker is skipped and batch selection starts at
                    // once.
                    if(SelectGoodsActivity.m_adapterForListView.getCount()==1)
                    {
                        strGoodsId = 
                                SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
                            
                        String strInPrice = 
                                SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_in_price");
                            
                        String strRetailPrice = 
                                SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_retail_price");
                            
                        String strGoodsName = 
                                SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_goods_name");
                            
                        String strBarcode =  
                                SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_barcode");
    
                        int iGoodsId=(int)Math.round(Double.parseDouble(strGoodsId));
                        
                        double dbInPrice = Double.parseDouble(strInPrice);
                        
                        double dbRetailPrice = Double.parseDouble(strRetailPrice);
    
                        Intent intent = new Intent();
                        intent.setClass(this, BatchSelect.class);
                        intent.putExtra("goods_id", iGoodsId);
                        intent.putExtra("retail_price", dbRetailPrice);
                        intent.putExtra("goods_name", strGoodsName);
                        intent.putExtra("barcode", strBarcode);
                        
                        this.startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);
                    }
                    else
                    {
                        Intent intent = new Intent();
                        intent.setClass(this, SelectGoodsActivity.class);
                        this.startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS);
                    }
                    // The input is cleared only after a match has been handed on. With no match
                    // the text stays so it can be corrected.
                    this.m_editInput.setText("");
                }
                else
                {
                    // Barcode lookups and id or name lookups get different not-found messages.
                    if(blIsBarcode==false)
                    {
                        Toast.makeText(this, "不存在!", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(this, "货品不存在!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            
        }
    }




    /**
     * Leaves the screen without changes, returning RESULT_CANCELED and an empty intent.
     */
    private View.OnClickListener onClickListener_OfGoBack = 
            new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            Intent intent = new Intent();
            
            DocuBackEdit.this.setResult(RESULT_CANCELED, intent);
            DocuBackEdit.this.finish();
        }
    };

    
    
    /**
     * Opens GoodsBackEdit for the tapped line, passing the approved, paid and edit flags so that
     * screen can apply the same restrictions.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id)
        {
            DocuBackEdit.this.m_adapterForListView.setCurRow(position);
            // Recorded so the REQUEST_CODE_GOODS_BACK_EDIT result handler knows which row to
            // requery or remove.
            DocuBackEdit.this.m_iCurRow = position;
            
            int iRcdId = (int)DocuBackEdit.this.m_adapterForListView.getItemId(position);
            
            Intent intent = new Intent();
            intent.setClass(DocuBackEdit.this, GoodsBackEdit.class);
            intent.putExtra("online_edit", true);
            intent.putExtra("goodsback_id", iRcdId);
            intent.putExtra("approved", DocuBackEdit.this.m_blApproved);
            intent.putExtra("payed", DocuBackEdit.this.m_blPayed);
            intent.putExtra("edit", DocuBackEdit.this.m_blCanEdit);
            
            DocuBackEdit.this.startActivityForResult(intent, REQUEST_CODE_GOODS_BACK_EDIT);
        }
    };
    

    /**
     * Long press opens the GoodsInfoGo menu for the line's goods item. Its choice comes back under
     * REQUEST_CODE_GOODS_INFO_GO.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() 
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) 
        {
            DocuBackEdit.this.m_adapterForListView.setCurRow(position);
            DocuBackEdit.this.m_iCurRow = position;
            
            // c_goods_id is read as text and converted through a double, so "15.0" gives 15.
            String strGoodsId = DocuBackEdit.this.m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");
            int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);

            int iRcdId = (int)DocuBackEdit.this.m_adapterForListView.getItemId(DocuBackEdit.this.m_iCurRow);
    
            Intent intent = new Intent();
            intent.setClass(DocuBackEdit.this, GoodsInfoGo.class);
            intent.putExtra("goods_id", iGoodsId);
            intent.putExtra("record_id", iRcdId);
            intent.putExtra("see_edit_log", true);
            DocuBackEdit.this.startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);
    
            // Returning true consumes the long press, so the ordinary item click does not also
            // open GoodsBackEdit.
            return true;
        }
    };
    
    
    /**
     * Rebuilds the summary line from the adapter's current rows, so it must be called after every
     * change to the line list. Three rows with quantities 2 and 1.5 and 0 show "3行" and a total
     * quantity of 3.50.
     */
    void ShowRowCountAndTotalAmount()
    {
        String strRowCount = Integer.toString(this.m_adapterForListView.getCount())+"行";
        
        // Columns are located by database name through getColumnPosi_nameInDB, so reordering
        // m_columnPropertyArr does not break the sums. The %.2f formatting follows the device
        // locale.
        String strTotalQty = String.format("%.2f", 
                this.m_adapterForListView.getSumOf(this.m_adapterForListView.getColumnPosi_nameInDB("c_back_qty")));

        String strTotalAmount = String.format("%.2f", 
                this.m_adapterForListView.getSumOf(this.m_adapterForListView.getColumnPosi_nameInDB("c_in_taxamount")));

        TextView txtSum = (TextView)this.findViewById(R.id.txtSum);
        txtSum.setText("合计:  "+strRowCount+"  总数量:"+strTotalQty+"  总金额:"+strTotalAmount);
    }
    
    /**
     * Returns the indexColumn value from the first row the adapter yields for tableName. It
     * returns 0 when the query fails, after a toast, or when no row comes back.
     */
    int getFirstRcdId(String tableName, String indexColumn)
    {
        int iRcdId = 0;
        
        ArrayList<ColumnProperty> columnPropertyArr = 
                new ArrayList<ColumnProperty>();

        columnPropertyArr.add(new ColumnProperty(indexColumn, indexColumn, 0, Gravity.CENTER, 4));

        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("", tableName, "",
                indexColumn, "", indexColumn, columnPropertyArr, 1, false, false);

        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if(iRet!=1)
        {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
        else
        {
            if(adapter.getCount()>0)
            {
                String strRcdId =  adapter.getFormatedItemTextByColumnNameInDb(0, indexColumn);
                // Integer.parseInt requires the formatted text to be a plain integer.
                iRcdId = Integer.parseInt(strRcdId);
            }
        }
        
        return iRcdId;
    }
    
    /**
     * Returns the c_vendor_id of the first row of t_vendor where c_is_vendor = 1, or 0 when the
     * query fails or finds nothing.
     */
    int getFirstVendorId()
    {
        int iVendorId = 0;
        
        ArrayList<ColumnProperty> columnPropertyArr = 
                new ArrayList<ColumnProperty>();

        columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80, Gravity.CENTER, 0));
        columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, Gravity.CENTER, 0));
        columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, Gravity.CENTER, 0));

        String strReadFrom = "t_vendor";
        String strFilter = "c_is_vendor = 1";
        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("供货商名称子表", strReadFrom, "",
                "c_vendor_id", strFilter, "c_vendor_id", columnPropertyArr, 1, false, false);

        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if(iRet!=1)
        {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
        else
        {
            if(adapter.getCount()>0)
            {
                String strId =  adapter.getItemText(0, 0);
                // Reads column 0, which is c_vendor_id in the definition order above, and rounds
                // it through a double.
                iVendorId = (int)Math.round(Double.parseDouble(strId));
            }
        }
        
        return iVendorId;
    }
    
    /**
     * Returns the c_client_id of the first row of t_client where c_is_client = 1, or 0 when the
     * query fails or finds nothing. It is built the same way as getFirstVendorId.
     */
    int getFirstClientId()
    {
        int iClientId = 0;
        
        ArrayList<ColumnProperty> columnPropertyArr = 
                new ArrayList<ColumnProperty>();

        columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id", 80, Gravity.CENTER, 0));
        columnPropertyArr.add(new ColumnProperty("客户编号", "c_client_no", 80, Gravity.CENTER, 0));
        columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name", 80, Gravity.CENTER, 0));

        String strReadFrom = "t_client";
        String strFilter = "c_is_client = 1";
        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("客户名称子表", strReadFrom, "",
                "c_client_id", strFilter, "c_client_id", columnPropertyArr, 1, false, false);

        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if(iRet!=1)
        {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
        else
        {
            if(adapter.getCount()>0)
            {
                String strId =  adapter.getItemText(0, 0);
                iClientId = (int)Math.round(Double.parseDouble(strId));
            }
        }
        
        return iClientId;
    }
    
    /**
     * Reads this document's header from vw_docuback_full, caches document number, vendor id, total
     * and the approved and paid flags, and writes the title, vendor and time views. It returns
     * false on a failed query or when no row matches, for example after the document was deleted
     * elsewhere. The cached fields then keep their previous values.
     */
    boolean getAndShowDocuInfo()
    {
        boolean blResult = true;

        ArrayList<ColumnProperty> columnPropertyArr = 
                new ArrayList<ColumnProperty>();

        columnPropertyArr.add(new ColumnProperty("docuback_no", "c_docuback_no", 80, Gravity.CENTER, 0));
        columnPropertyArr.add(new ColumnProperty("c_vendor_id", "c_vendor_id", 80, Gravity.CENTER, 4));
        columnPropertyArr.add(new ColumnProperty("vendor_name", "c_vendor_no_name", 80, Gravity.CENTER, 0));
        columnPropertyArr.add(new ColumnProperty("c_time", "c_time", 80, Gravity.CENTER, 14));
        columnPropertyArr.add(new ColumnProperty("c_approve", "c_approve", 80, Gravity.CENTER, 4));
        columnPropertyArr.add(new ColumnProperty("c_payed", "c_payed", 80, Gravity.CENTER, 4));
        columnPropertyArr.add(new ColumnProperty("c_in_total_amt_of_tax", "c_in_total_amt_of_tax", 80, Gravity.CENTER, 6));

        String strReadFrom = "vw_docuback_full";
        String strFilter = "c_docuback_id = " + Integer.toString(this.m_iCurDocuId);
        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("退货单", strReadFrom, "",
                "c_docuback_id", strFilter, "", columnPropertyArr, 0, false, false);

        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if(iRet!=1)
        {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
            blResult = false;
        }
        else
        {
            if(adapter.getCount()>0)
            {
                String strDocuBackNo =  adapter.getFormatedItemTextByColumnNameInDb(0, "c_docuback_no");
                
                this.m_strDocuNo = strDocuBackNo;
                
                String strVendorId = adapter.getFormatedItemTextByColumnNameInDb(0, "c_vendor_id");
                
                String strVendorName = adapter.getFormatedItemTextByColumnNameInDb(0, "c_vendor_no_name");
                
                String strTime = adapter.getFormatedItemTextByColumnNameInDb(0, "c_time");

                // Approved and paid are read unformatted and compared with "0". Any other text,
                // "1" included, sets the flag.
                String strApprove = adapter.getItemTextByColumnNameInDb(0, "c_approve");
                String strPayed = adapter.getItemTextByColumnNameInDb(0, "c_payed");

                String strAmount = adapter.getItemTextByColumnNameInDb(0, "c_in_total_amt_of_tax");
                
                // StringToDouble followed by a cast truncates toward zero: "12" gives 12.
                this.m_iVendorId = (int)MainActivity.StringToDouble(strVendorId);
                
                this.m_dbTotalAmount = MainActivity.StringToDouble(strAmount);
                if(strApprove.equals("0"))
                    this.m_blApproved=false;
                else
                    this.m_blApproved=true;
                
                if(strPayed.equals("0"))
                    this.m_blPayed=false;
                else
                    this.m_blPayed=true;
                
                TextView txtTitle = (TextView)this.findViewById(R.id.txtTitle);
                txtTitle.setText("修改退货单    单号:"+this.m_strDocuNo);
                
                TextView txtVendorName = (TextView)this.findViewById(R.id.txtVendorName);
                txtVendorName.setText(strVendorName);

                TextView txtTime = (TextView)this.findViewById(R.id.txtTime);
                txtTime.setText(strTime);
            }
            else
            {
                // Reached when the document row no longer exists. Callers such as onButtonApprove
                // stop on the false result.
                Toast.makeText(this, "该单据已经不存在!", Toast.LENGTH_SHORT).show();
                blResult = false;
            }
        }    
        
        return blResult;
    }
    
    /**
     * Writes the picked date to c_time at once, then re-reads the header so txtTime shows the
     * stored value. The re-read also runs after a failed update.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener= new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            // monthOfYear is zero-based, so month 2 and day 5 end in "-03-05". %02d pads both
            // parts to two digits.
            String strNewTime = String.format("%d-%02d-%02d", year, monthOfYear+1, dayOfMonth);
            String strValues = String.format("c_time = '%s'", strNewTime);
            int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, 
                    "退货单", "t_docuback", "c_docuback_id", strValues, DocuBackEdit.this.m_iCurDocuId);
            if(iRet!=1)
            {
                Toast.makeText(DocuBackEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            }
            DocuBackEdit.this.getAndShowDocuInfo();
        }
    };

    /**
     * Single listener shared by the seven action buttons, routed by view id.
     */
    private View.OnClickListener onClickListener = 
            new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            int id = v.getId();
            
            if (id == R.id.btnSelectVendor) 
            {
                DocuBackEdit.this.onButtonSelectVendor(); 
            } 
            else if (id == R.id.btnEnter) 
            {
                DocuBackEdit.this.onButtonEnter(); 
            } 
            else if (id == R.id.btnScan) 
            {
                DocuBackEdit.this.onButtonScan(); 
            } 
            else if (id == R.id.btnModiTime) 
            {
                DocuBackEdit.this.onButtonModiTime(); 
            } 
            else if (id == R.id.btnDeleteDocu) 
            {
                DocuBackEdit.this.onButtonDeleteDocu(); 
            } 
            else if (id == R.id.btnApprove) 
            {
                DocuBackEdit.this.onButtonApprove(); 
            } 
            else if (id == R.id.btnPay) 
            {
                DocuBackEdit.this.onButtonPay(); 
            } 
        }
    };

    private View.OnClickListener onClickListener_OfClearEdit = 
            new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            // Focus is requested after clearing, so typing can start again without tapping the
            // box.
            DocuBackEdit.this.m_editInput.setText("");
            DocuBackEdit.this.m_editInput.requestFocus();
        }
    };

    private View.OnClickListener onClickListener_OfPrint = 
            new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            
        }
    };
    
    /**
     * Sets m_blCanEdit and m_blCanApprove. User group 1 receives both without a query. Other
     * groups read c_edit and c_enable_approve from vw_subpopedom for this module, and "0" means
     * denied.
     */
    void getPopedom()
    {
        if(MainActivity.m_lUserGroupId==1)
        {
            this.m_blCanEdit = true;
            this.m_blCanApprove = true;
        }
        else
        {
            ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        
            columnPropertyArr.add(new ColumnProperty("值", "c_edit", 80, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("值", "c_enable_approve", 80, Gravity.CENTER, 4));
            
            String strReadFrom = "vw_subpopedom";
            // For user group 3 this gives "c_usergroup_id = 3 and c_submodule_name = '退货单'".
            String strFilter = String.format("c_usergroup_id = %d and c_submodule_name = '退货单'", MainActivity.m_lUserGroupId);
            DbAccessAdapter adapter = new DbAccessAdapter(this);
            adapter.setProperties("", strReadFrom, "",
                    "c_subpopedom_id", strFilter, "", columnPropertyArr, 0, false, false);
        
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
            if(iRet!=1)
            {
                Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            
            // With no matching row both permissions keep their default false, so every edit and
            // approve action is refused.
            if(adapter.getCount()>0)
            {
                String strValue = adapter.getFormatedItemTextByColumnNameInDb(0, "c_edit");
                if(strValue.equals("0"))
                    this.m_blCanEdit = false;
                else
                    this.m_blCanEdit = true;
                
                strValue = adapter.getFormatedItemTextByColumnNameInDb(0, "c_enable_approve");
                if(strValue.equals("0"))
                    this.m_blCanApprove = false;
                else
                    this.m_blCanApprove = true;
            }
        }
    }
}
