/*
 * Runs the screen for one locally stored stock document of type DOCU_TYPE_INIT: it loads the
 * document's lines into a two-list table and lets the user add, edit and remove lines, pick a
 * vendor, clear everything, or send the whole document to the server. Every way of adding goods
 * (typed input, scan, pick lists, new goods) ends by opening NewGoodsInit, and the line is written
 * locally when that screen returns under REQUEST_CODE_NEW_GOODS_INIT. Sending inserts the header
 * and then each line on the server, deletes any part already sent if a step fails, and deletes the
 * local copy only after every line is sent. State shared across callbacks is the current document
 * id, the vendor id and the tapped row. The static adapter of SelectGoodsActivity is borrowed from
 * onCreate until onDestroy.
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

public class NewDocuInit extends Activity
{
    /**
     * Each request code tells onActivityResult which child screen is answering, so all codes here
     * must stay distinct from each other and from the two private codes below.
     */
    public final static int REQUEST_CODE_CAMERA_SCAN	= 1821;
    public final static int REQUEST_CODE_SELECT_VENDOR	= 1822;
    public final static int REQUEST_CODE_NEW_GOODS_INIT	= 1823;
    public final static int REQUEST_CODE_GOODS_INIT_EDIT	= 1824;
    public final static int REQUEST_CODE_GOODSIN_DELETE	= 1825;
    public final static int REQUEST_CODE_CLEAR_ALL	= 1826;
    public final static int REQUEST_CODE_ADD_NEW_GOODS	= 1827;
    public final static int REQUEST_CODE_SELECT_GOODS	= 1828;
    public final static int REQUEST_CODE_COMMIT_DOCU	= 1829;
    /**
     * Request code for the goods-info menu opened by a long press. For this code the result code,
     * not RESULT_OK, chooses which screen to open next.
     */
    private final static int REQUEST_CODE_GOODS_INFO_GO = 999901;
    
    private EditText m_editInput;
    private ListView m_listViewOfColumn, m_listViewOfData;
    /**
     * Request code for the GoodsSelect picker. Its result bundle carries the goods fields
     * directly, whereas REQUEST_CODE_SELECT_GOODS returns only a row index into
     * SelectGoodsActivity's shared adapter.
     */
    private final static int REQUEST_CODE_GOODS_SELECT = 8888;

	/**
	 * Id of the local document whose lines are shown. It is 0 when the caller passed no "docu_id",
	 * and it is replaced by a newly created id after a clear-all.
	 */
	private int m_iCurDocuId = 0;
    /**
     * Vendor of the current document. It is set from the local header, from the vendor picker or
     * from clear-all, and showVendorName overwrites it with the id it reads back from the server.
     */
    private int m_iVendorId = 0;
	/**
	 * Row last tapped or long-pressed. The REQUEST_CODE_GOODS_INIT_EDIT result refreshes or
	 * deletes the row at this index, so the value must not change between opening the editor and
	 * getting its result.
	 */
	private int m_iCurRow = 0;
    /**
     * One column list is given to both the header adapter and the data adapter, which keeps the
     * header captions lined up with the row cells. ShowRowCountAndTotalAmount finds the qty and
     * amount columns by their database names.
     */
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    /**
     * Built with a null context because it is created as a field initializer. onCreate sets the
     * context before the list is attached.
     */
    private	DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.new_docu_init);
    	Intent intent = this.getIntent();
    	// When the extra is missing this falls back to 0. In that case getLocalDocuInfo is asked
    	// for document 0.
    	this.m_iCurDocuId = intent.getIntExtra("docu_id", 0);
        this.m_editInput = (EditText)findViewById(R.id.editText);
        // Selecting all on focus lets a fresh scan or typed code replace the previous input
        // instead of being appended to it.
        this.m_editInput.setSelectAllOnFocus(true);
        ImageButton btnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(this.onClickListener_OfGoBack);
        Button btnSelVendor = (Button)findViewById(R.id.btnSelectVendor);
        btnSelVendor.setOnClickListener(this.onClickListener);
        Button btnEnter = (Button)findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(this.onClickListener);
        Button btnScan = (Button)findViewById(R.id.btnScan);
        btnScan.setOnClickListener(this.onClickListener);
        Button btnSend = (Button)findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this.onClickListener);
        Button btnClear = (Button)findViewById(R.id.btnClear);
        btnClear.setOnClickListener(this.onClickListener);

        Button btnAddNewGoods = (Button)findViewById(R.id.btnAddNewGoods);
        btnAddNewGoods.setOnClickListener(this.onClickListener);
        Button btnSelectGoods = (Button)findViewById(R.id.btnSelectGoods);
        btnSelectGoods.setOnClickListener(this.onClickListener);
        
        ImageButton btnClearEdit = (ImageButton)findViewById(R.id.btnClearEdit);
        btnClearEdit.setOnClickListener(this.onClickListener_OfClearEdit);

        this.m_listViewOfColumn = (ListView)this.findViewById(R.id.listViewOfColumn);
        this.m_listViewOfData = (ListView)this.findViewById(R.id.listViewOfData);

        this.m_columnPropertyArr.clear();
		// Each ColumnProperty takes a caption, a database column name, a width, a text gravity and
		// a final int. The same nine entries drive both the header row and the data rows.
		this.m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, Gravity.CENTER|Gravity.CENTER_VERTICAL, 4));
		this.m_columnPropertyArr.add(new ColumnProperty("输入", "c_input", 0, Gravity.LEFT, 0));
		this.m_columnPropertyArr.add(new ColumnProperty("品名", "c_goods_name", 170, Gravity.LEFT, 0));
		this.m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name", 0, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0));
		this.m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec", 0, Gravity.LEFT, 0));
		this.m_columnPropertyArr.add(new ColumnProperty("数量", "c_in_qty", 90, Gravity.RIGHT, 6));
		this.m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", 90, Gravity.RIGHT, 6));
		this.m_columnPropertyArr.add(new ColumnProperty("零售价", "c_retail_price", 0, Gravity.RIGHT, 6));
		this.m_columnPropertyArr.add(new ColumnProperty("金额", "c_in_taxamount", 90, Gravity.RIGHT, 6));
        
        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        // The header adapter also receives the data adapter, so both lists are built from the same
        // column set.
        adapterOfColumn.setColumnProperty(this.m_columnPropertyArr, this.m_adapterForListView);
        this.m_listViewOfColumn.setAdapter(adapterOfColumn);
    
        // The context is set here, before setAdapter, because the field initializer could not pass
        // the activity.
        this.m_adapterForListView.m_context = this;
        String readFrom = "vw_goodsin2";
        String modifyTo = "t_goodsin";
        String key = "c_goodsin_id";
        String readFilter = "c_docuin_id = 0";
        String modifyFilter = "";
        // The arguments give a title, a read view, a write table, a key column, a read filter, a
        // modify filter, the columns, an int and two flags. The rows themselves are loaded by
        // retrieveGoodsRcdFromLocal below.
        this.m_adapterForListView.setProperties("期初库存单明细", readFrom, modifyTo, key, readFilter, modifyFilter, this.m_columnPropertyArr, 0, false, false);
		this.m_listViewOfData.setAdapter(this.m_adapterForListView);
		this.m_listViewOfData.setOnItemClickListener(this.onItemClickListener);
    	this.m_listViewOfData.setOnItemLongClickListener(this.onItemLongClickListener);
    	
    	// 查看供货商是谁?
        DocuInfo docuInfo = new DocuInfo();
    	// A negative return means the local header could not be read. The vendor then stays 0 and
    	// no vendor name is shown.
    	int iRet = MainActivity.m_mainActivity.getLocalDocuInfo(this.m_iCurDocuId, docuInfo);
    	if (iRet<0) {
    		Toast.makeText(this, "getLocalDocuInfo failed! "+Integer.toString(this.m_iCurDocuId), Toast.LENGTH_SHORT).show();
    	}
    	else {
    		// The vendor comes from the local header. showVendorName then resolves it to a number
    		// and name through a server query.
    		this.m_iVendorId = docuInfo.m_iVendorId;
    		showVendorName();
    	}

		// queryGoodsInfo fills this shared static adapter, and SelectGoodsActivity shows the same
		// adapter. Its context is pointed at this activity while this screen is alive.
		SelectGoodsActivity.m_adapterForListView.m_context = this;
        // Loads the document's local lines into the data adapter. This call passes 0 as the last
        // argument, whereas after adding a line the new record id is passed instead.
        MainActivity.m_mainActivity.retrieveGoodsRcdFromLocal(this.m_adapterForListView, this.m_iCurDocuId, 0);
        
        // Refreshes the footer after the initial load, so the row count and totals match the list
        // on first display.
        this.ShowRowCountAndTotalAmount();
    }

    @Override
    protected void onDestroy() {
        // The context is handed back only if it still points here, because another screen may have
        // taken the shared adapter over since.
        if (SelectGoodsActivity.m_adapterForListView.m_context == this)
            SelectGoodsActivity.m_adapterForListView.m_context = MainActivity.m_mainActivity;
        super.onDestroy();
    }
    
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every branch below is keyed by request code. Most branches act only on RESULT_OK, and
        // the commit dialog, the editor and the goods-info menu also use custom result codes.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAMERA_SCAN) {
            if (data != null) {
                // The scanned text is placed in the input box and then looked up exactly as if it
                // had been typed and Enter pressed.
                String contents = data.getStringExtra("SCAN_RESULT");
                data.getStringExtra("SCAN_RESULT_FORMAT");
                if (resultCode == RESULT_OK && contents.length() > 0) {
            	    this.m_editInput.setText(contents);
            	    this.queryGoodsInfo();
                } 
            }
        }
        else if (requestCode == REQUEST_CODE_SELECT_VENDOR) {
     	    // The local header's vendor is updated first. The field changes only when
     	    // updateDocuVendor returns 1, and the label is refreshed either way, so a failed
     	    // update shows the old vendor again.
     	    if (resultCode == RESULT_OK) {
     	        Bundle bundle = data.getExtras();
     		    int iVendorId = bundle.getInt("vendor_id");
     		    int iRet = MainActivity.m_mainActivity.updateDocuVendor(this.m_iCurDocuId, iVendorId);
     		    if (iRet == 1) {
                    // 本地更新成功
                    this.m_iVendorId = iVendorId;
     		    }
     		    this.showVendorName();
     	    }
         }
        else if (requestCode == REQUEST_CODE_SELECT_GOODS) {
    	    if (resultCode == RESULT_OK) {
    	    	Bundle bundle = data.getExtras();
    	    	// "sel" is a row index into SelectGoodsActivity's shared adapter, which
    	    	// queryGoodsInfo filled just before opening that screen.
    	    	final int iSel = bundle.getInt("sel");
                
    	    	final String strGoodsId1 = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goods_id");
    		    final String strInPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_in_price");
    		    final String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_retail_price");
                final String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_goods_name");
                final String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_barcode");

    		    // The goods id text may come back formatted as a decimal, so it is parsed as a
    		    // double and then rounded. For example, "1234.0" becomes 1234.
    		    final int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId1));
    		    final double dbInPrice = Double.parseDouble(strInPrice);
    	    	final double dbRetailPrice = Double.parseDouble(strRetailPrice);
    		
    			// Like every goods path, this opens NewGoodsInit with the goods id, prices, name
    			// and barcode. The line is created only when that screen answers under
    			// REQUEST_CODE_NEW_GOODS_INIT.
    			Intent intent = new Intent();
    		    intent.setClass(this, NewGoodsInit.class);
    		    intent.putExtra("goods_id", iGoodsId);
    		    intent.putExtra("in_price", dbInPrice);
    		    intent.putExtra("retail_price", dbRetailPrice);
    		    intent.putExtra("goods_name", strGoodsName);
    		    intent.putExtra("barcode", strBarcode);
    		    this.startActivityForResult(intent, REQUEST_CODE_NEW_GOODS_INIT);
    	    }
        } 
        else if (requestCode == REQUEST_CODE_GOODS_SELECT) {
    	    if (resultCode == RESULT_OK) {
    	    	Bundle bundle = data.getExtras();
    	    	// GoodsSelect returns the chosen goods' fields in the bundle itself, so no shared
    	    	// adapter is read here.
    	    	final int iGoodsId = bundle.getInt("goods_id");
                final String strGoodsName = bundle.getString("goods_name");
                final String strBarcode = bundle.getString("barcode");
                final double dbInPrice = bundle.getDouble("in_price");
                bundle.getDouble("batch_price");
                final double dbRetailPrice = bundle.getDouble("retail_price");
                
    			Intent intent = new Intent();
    		    intent.setClass(this, NewGoodsInit.class);
    		    intent.putExtra("goods_id", iGoodsId);
    		    intent.putExtra("in_price", dbInPrice);
    		    intent.putExtra("retail_price", dbRetailPrice);
    		    intent.putExtra("goods_name", strGoodsName);
    		    intent.putExtra("barcode", strBarcode);
    		    this.startActivityForResult(intent, REQUEST_CODE_NEW_GOODS_INIT);
    	    }
        } 
        else if (requestCode == REQUEST_CODE_NEW_GOODS_INIT) {
    	    if (resultCode == RESULT_OK) {
    	    	// NewGoodsInit returns the goods id, quantity, memo, prices and name that the user
    	    	// confirmed.
    	    	Bundle bundle = data.getExtras();
    	    	final int iGoodsId = bundle.getInt("goods_id");
    	    	final double dbQty = bundle.getDouble("qty");
                final String strMemo = bundle.getString("memo");
    	    	final double dbRetailPrice = bundle.getDouble("retail_price");
                final String strGoodsName = bundle.getString("goods_name");
                final double dbInPrice = bundle.getDouble("in_price");
    		    // The in-price and retail price each appear twice in the argument list. A return
    		    // value above 0 is the new local record id, and 0 or below means the insert
    		    // failed.
    		    int iGoodsRcdId = MainActivity.m_mainActivity.newLocalGoodsRcd(this.m_iCurDocuId, iGoodsId, 0, dbQty, dbInPrice, 0.0, 0.0, 0.0, dbRetailPrice, dbRetailPrice, dbInPrice, 1, 1.0, "", strGoodsName, strMemo);
    		    if (iGoodsRcdId<=0) {
                    Toast.makeText(this, "添加入库记录失败!", Toast.LENGTH_SHORT).show();
    		    }
    		    else {
    		    	// 增加一行!
                    MainActivity.m_mainActivity.retrieveGoodsRcdFromLocal(this.m_adapterForListView, this.m_iCurDocuId, iGoodsRcdId);
                    // Selection to last one
					Handler handler = new Handler();
					// Selecting the last row is posted 200 ms later, after the adapter change has
					// reached the list, so getCount includes the new row when the list scrolls to
					// it.
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							m_listViewOfData.setSelection(m_listViewOfData.getCount()-1);
						}
					}, 200);
    		        this.ShowRowCountAndTotalAmount();
    		    }
    	    }
        } 
        else if (requestCode == REQUEST_CODE_GOODS_INIT_EDIT) {
    	    if (resultCode == RESULT_OK) {
                // 需要重新显示一行
                MainActivity.m_mainActivity.retrieveOneGoodsRcdFromLocal(this.m_adapterForListView, this.m_iCurRow);
                this.m_adapterForListView.notifyDataSetChanged();
    	        this.ShowRowCountAndTotalAmount();
    	    }
    	    else if (resultCode == 1810) {
    	    	// The adapter's item id is the local record id, which is what deleteLocalGoodsRcd
    	    	// expects.
    	    	final int iGoodsRcdId = (int)this.m_adapterForListView.getItemId(this.m_iCurRow);
    		    int iRet = MainActivity.m_mainActivity.deleteLocalGoodsRcd(iGoodsRcdId);
    		    if (iRet != 1) {
                    Toast.makeText(this, "delete goods rcd failed!", Toast.LENGTH_SHORT).show();
    		    }
    		    else {
    		    	this.m_adapterForListView.removeItem(this.m_iCurRow);
    		    	this.m_adapterForListView.notifyDataSetChanged();
    		        this.ShowRowCountAndTotalAmount();
    		    }
    	    }
        } 
        else if (requestCode == REQUEST_CODE_ADD_NEW_GOODS) {
    	    if (resultCode == RESULT_OK) {
    	    	Bundle bundle = data.getExtras();
    	    	final int iGoodsId = bundle.getInt("new_goods_id");
                final String strGoodsName = bundle.getString("new_goods_name");
                final double dbInPrice = bundle.getDouble("in_price");
                final String strBarcode = bundle.getString("barcode");
                
    			Intent intent = new Intent();
    		    intent.setClass(this, NewGoodsInit.class);
    		    intent.putExtra("goods_id", iGoodsId);
    		    intent.putExtra("in_price", dbInPrice);
    		    intent.putExtra("goods_name", strGoodsName);
    		    intent.putExtra("barcode", strBarcode);
    		    this.startActivityForResult(intent, REQUEST_CODE_NEW_GOODS_INIT);
    	    }
        } 
        else if (requestCode == REQUEST_CODE_CLEAR_ALL) {
    	    if (resultCode == RESULT_OK) {
                // Clear all local storage
    	    	int iRcdCount = this.m_adapterForListView.getCount();
    	    	int iRcd;
    	    	for (iRcd=0; iRcd<iRcdCount; iRcd++) {
    	        	final int iGoodsRcdId = (int)this.m_adapterForListView.getItemId(iRcd);
    	    		MainActivity.m_mainActivity.deleteLocalGoodsRcd(iGoodsRcdId);
    	    	}
                this.m_adapterForListView.clearItem();

    	    	// Delete local docu and create a new docu!
    	    	MainActivity.m_mainActivity.deleteLocalDocu(this.m_iCurDocuId);

                int iVendorId = this.getFirstVendorId();
                int iClient = this.getFirstClientId();

                this.m_iCurDocuId = MainActivity.m_mainActivity.newLocalDocu(
                        MainActivity.m_dbAccess.m_loginInfo,
                        MainActivity.DOCU_TYPE_INIT,
                        iVendorId,
                        iClient
                );
                // On failure m_iCurDocuId keeps the non-positive value returned, and the footer
                // shows the now empty list.
                if (this.m_iCurDocuId<=0) {
                	Toast.makeText(this, "新建采购入库单失败!", Toast.LENGTH_SHORT).show();
                    this.ShowRowCountAndTotalAmount();
                }
                else {
                    // getFirstVendorId returns 0 when the query fails or finds no vendor, and
                    // showVendorName then leaves the label unchanged.
                    this.m_iVendorId = iVendorId;
                	this.showVendorName();
                    this.ShowRowCountAndTotalAmount();
                }
    	    }
        } 
        else if (requestCode == REQUEST_CODE_COMMIT_DOCU) {
    	    if (resultCode == RESULT_OK) {
            	// On confirmation the local header is read again, so the values sent reflect any
            	// vendor change made on this screen.
            	DocuInfo docuInfo = new DocuInfo();
            	int iRet = MainActivity.m_mainActivity.getLocalDocuInfo(this.m_iCurDocuId, docuInfo);
            	if (iRet<0) {
            		Toast.makeText(this, "getLocalDocuInfo failed! "+Integer.toString(this.m_iCurDocuId), Toast.LENGTH_SHORT).show();
            	}
            	else {
            	    // Send to server!
            		String strColumns = "c_docutype_id,c_shop_id,c_depart_id,c_user_id,c_emp_id,c_vendor_id,c_source_docu";
            		String strValues = String.format(" values (%d,%d,%d,%d,%d,%d,%d)"
            				, docuInfo.m_btDocuType, docuInfo.m_iShopId, docuInfo.m_iDepartId, docuInfo.m_iUserId,
            				docuInfo.m_iEmpId, docuInfo.m_iVendorId, docuInfo.m_iDocuId);
            		// sqlNewRcd returns the new server id. A value of 0 or below means failure
            		// with the reason in mErrMsg, and since nothing is on the server yet the
            		// method simply returns.
            		int newDocuId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "期初库存单", "t_docuin", "c_docuin_id", strColumns, strValues, "");
            		if (newDocuId<=0) {
            			Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            			return;
            		}
            		// sentRcdIds collects the server ids of lines inserted so far, so that a later
            		// failure can remove exactly those lines together with the header.
            		int iRcdCount = this.m_adapterForListView.getCount();
            		int iRcd;
            		ArrayList<Integer> sentRcdIds = new ArrayList<Integer>();
            		for (iRcd=0; iRcd<iRcdCount; iRcd++) {
            			final int iGoodsRcdId = (int)this.m_adapterForListView.getItemId(iRcd);
            			GoodsRcdInfo goodsRcdInfo = new GoodsRcdInfo();
            			iRet = MainActivity.m_mainActivity.getLocalGoodsRcdInfo(iGoodsRcdId, goodsRcdInfo);
            			// If a local line cannot be read, everything sent so far is removed and
            			// the local document stays intact for another try.
            			if (iRet!=1) {
            				Toast.makeText(this, "get local goods rcd info failed!", Toast.LENGTH_SHORT).show();
                			deleteSentPart(newDocuId, sentRcdIds);
                			return;
            			}
            		    strColumns = "c_docuin_id,c_goods_id,c_in_price_of_tax,c_in_qty,c_shop_id1,c_depart_id1,c_goodsin_memo,c_source_id";
            		    // Locale.US keeps a dot as the decimal separator on any device, so a
            		    // quantity of 12.5 is written as 12.50000. The memo has its quotes doubled
            		    // by escapeSql, and c_source_id carries the local record id.
            		    strValues = String.format(Locale.US, " values (%d,%d,%.5f,%.5f,%d,%d,'%s',%d)"
            				    , newDocuId, goodsRcdInfo.iGoodsId, goodsRcdInfo.dbInPrice, goodsRcdInfo.dbQty, docuInfo.m_iShopId, docuInfo.m_iDepartId, escapeSql(goodsRcdInfo.strMemo), goodsRcdInfo.iGoodsRcdId);
            		    int newGoodsInId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "期初库存单明细", "t_goodsin", "c_goodsin_id", strColumns, strValues, "");
            		    if (newGoodsInId<=0) {
                    	    Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            			    deleteSentPart(newDocuId, sentRcdIds);
            			    return;
            		    }
            		    // An id is added only after its insert succeeds, so deleteSentPart never
            		    // deletes a row that was not created.
            		    sentRcdIds.add(newGoodsInId);
                        // write the in-price onto the new detail row
            			strValues = String.format(Locale.US, "c_in_price_of_tax = %.5f", goodsRcdInfo.dbInPrice);
            			// The in-price is written to the new line a second time, through
            			// sqlUpdate, and the return value of that update is not checked.
            			MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "期初库存单明细", "t_goodsin", "c_goodsin_id", strValues, newGoodsInId);
            		} // For all rcd
            		
            		// Execute a procedure to update vendor_price, goods_in_price to t_goods
                    String strSQL = String.format("p_update_goods_inprice_vendor_by_one_doucin %d", newDocuId);
            	    // The procedure is called once, after all lines are in, with the server
            	    // document id.
            	    MainActivity.m_mainActivity.sqlExecProcedure(MainActivity.m_dbAccess.m_loginInfo, strSQL);

            		Toast.makeText(this, "发送完成! 在服务器上的单号:"+Integer.toString(newDocuId), Toast.LENGTH_LONG).show();
            		
            		// Now clear all local
            		for (iRcd=0; iRcd<iRcdCount; iRcd++) {
                    	final int iGoodsRcdId = (int)this.m_adapterForListView.getItemId(iRcd);
                		MainActivity.m_mainActivity.deleteLocalGoodsRcd(iGoodsRcdId);
            		}
                    this.m_adapterForListView.clearItem();
                	// Delete local docu
            		MainActivity.m_mainActivity.deleteLocalDocu(this.m_iCurDocuId);
            		
            		Intent intent = new Intent();
        	        // The caller receives REQUEST_CODE_COMMIT_DOCU (1829) as the result code
        	        // rather than RESULT_OK. "new_docu_id" is put on the same Intent object that
        	        // was handed to setResult.
        	        this.setResult(REQUEST_CODE_COMMIT_DOCU, intent);
            		intent.putExtra("new_docu_id", newDocuId);
                    this.finish();
            	}
    	    }
        } 
        else if (requestCode == REQUEST_CODE_GOODS_INFO_GO) {
	        // Without result data no choice was made, and nothing is opened.
	        if (data == null) {
	            return;
	        }
	        Bundle bundle = data.getExtras();
	        bundle.getInt("record_id");
	        final int iGoodsId = bundle.getInt("goods_id");
	        
	        Intent intent = new Intent();
			// Each result code selects one screen, opened with a single shared Intent. All
			// branches except RESULT_CODE_GO_DEPART_STORE first check getModuleEnablePopedom for a
			// module name and show a toast instead when it returns false.
			if (resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO) {
				// 需要判断权限
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
				if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, GoodsOperate.class);
					intent.putExtra("goods_id", iGoodsId);
					this.startActivity(intent);
				}
			}
			else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT) {
				// 需要判断权限
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
				if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "货品进出明细");
					intent.putExtra("goods_id", iGoodsId);
					this.startActivity(intent);
				}
			}
			else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD) {
				// 需要判断权限
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
				if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看进货记录");
					intent.putExtra("goods_id", iGoodsId);
					this.startActivity(intent);
				}
			}
			else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD) {
				// 需要判断权限
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
				if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看退货记录");
					intent.putExtra("goods_id", iGoodsId);
					this.startActivity(intent);
				}
			}
			else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD) {
				// 需要判断权限
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
				if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看销售记录");
					intent.putExtra("goods_id", iGoodsId);
					this.startActivity(intent);
				}
			}
			else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD) {
				// 需要判断权限
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
				if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看领用记录");
					intent.putExtra("goods_id", iGoodsId);
	        		this.startActivity(intent);
				}
			}
			else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD) {
				// 需要判断权限
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
				if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看报损记录");
					intent.putExtra("goods_id", iGoodsId);
	        		this.startActivity(intent);
				}
			}
			else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD) {
				// 需要判断权限
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
				if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看期初库存");
					intent.putExtra("goods_id", iGoodsId);
	        		this.startActivity(intent);
				}
			}
			else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE) {
				// 不需要判断权限
				intent.setClass(this, SimpleReport.class);
				intent.putExtra("title", "查看部门库存");
				intent.putExtra("goods_id", iGoodsId);
        		this.startActivity(intent);
			}
			else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE) {
				// 需要判断权限
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
				if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "客户价格表");
					intent.putExtra("goods_id", iGoodsId);
	        		this.startActivity(intent);
				}
			}
			else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE) {
				// 需要判断权限
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
				if (!blEnable) {
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, GoodsPicture.class);
					intent.putExtra("title", "查看部门库存");
					intent.putExtra("goods_id", iGoodsId);
					this.startActivity(intent);
				}
			}
        }
    }
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// The highlighted row and m_iCurRow are both set before the editor opens, so its
        	// result acts on this same row.
        	m_adapterForListView.setCurRow(position);
            m_iCurRow = position;
        	int iRcdId = (int)m_adapterForListView.getItemId(position);
    		Intent intent = new Intent();
 		    intent.setClass(NewDocuInit.this, GoodsInitEdit.class);
 		    // The editor is told to edit the local record with this id offline, in edit mode.
 		    intent.putExtra("online_edit", false);
 		    intent.putExtra("goodsin_id", iRcdId);
 		    intent.putExtra("edit", true);
            startActivityForResult(intent, REQUEST_CODE_GOODS_INIT_EDIT);
        }
    };
    
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        	m_adapterForListView.setCurRow(position);
            m_iCurRow = position;
        	// 跳转到货品资料
         	String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");                    
            // The goods id text may be decimal-formatted, so it is converted through
            // StringToDouble and then cast. The cast truncates, so for example 1234.0 becomes
            // 1234.
            int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);                // Convert into int value
    		Intent intent = new Intent();
 		    intent.setClass(NewDocuInit.this, GoodsInfoGo.class);
 		    intent.putExtra("goods_id", iGoodsId);
 		    intent.putExtra("record_id", 0);
 		    intent.putExtra("see_edit_log", false);
            startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);
            // Returning true consumes the long press, so the short-click editor does not also
            // open.
            return true;
        }
    };
    
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() 
    {	
		@Override
		public void onClick(View v) {
	        Intent intent = new Intent();
			// Leaving returns RESULT_CANCELED and keeps the local document and its lines as they
			// are.
			NewDocuInit.this.setResult(RESULT_CANCELED, intent);
	        NewDocuInit.this.finish();
		}
    };
    
    private View.OnClickListener onClickListener = new View.OnClickListener() 
    {	
		@Override
		public void onClick(View v) {
	      // One listener serves seven buttons and dispatches on the view id. An id that is not
	      // listed does nothing.
	      int id = v.getId();
	      if (id == R.id.btnSelectVendor) {
	      		NewDocuInit.this.onButtonSelectVendor();
	      }
	      else if (id == R.id.btnEnter) {
	      		NewDocuInit.this.onButtonEnter();
	      }
	      else if (id == R.id.btnScan) {
				NewDocuInit.this.onButtonScan();
	      }
	      else if (id == R.id.btnSend) {
				NewDocuInit.this.onButtonSend();
	      }
	      else if (id == R.id.btnClear) {
				NewDocuInit.this.onButtonClear();
	      }
	      else if (id == R.id.btnAddNewGoods) {
				NewDocuInit.this.onButtonAddNewGoods();
	      }
	      else if (id == R.id.btnSelectGoods) {
				NewDocuInit.this.onButtonSelectGoods();
	      }
		}
    };
    
	void onButtonSelectVendor()
	{
		Intent intent = new Intent();
		intent.setClass(this, SelectVendor.class);
        this.startActivityForResult(intent, REQUEST_CODE_SELECT_VENDOR);
	}
	
	void onButtonEnter()
	{
		// Enter runs the same lookup as a completed scan, using whatever text is in the input box.
		this.queryGoodsInfo();
	}
	
	void onButtonSelectGoods()
	{
        Intent intent = new Intent(this, GoodsSelect.class);
        this.startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
	}
	
	void onButtonScan()
	{
        Intent intent = new Intent(this, CaptureActivity.class);
		// The scanner gets a SCAN_MODE extra, and its text comes back as SCAN_RESULT under
		// REQUEST_CODE_CAMERA_SCAN.
		intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
		this.startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);
	}

	private View.OnClickListener onClickListener_OfClearEdit = new View.OnClickListener() 
    {	
		@Override
		public void onClick(View v) {
	    	// Empties the input and puts the cursor back in it, ready for the next code.
	    	NewDocuInit.this.m_editInput.setText("");
	    	NewDocuInit.this.m_editInput.requestFocus();
		}
    };
    
	void onButtonSend()
	{
    	// With no lines the confirm dialog is not shown. Otherwise the dialog's RESULT_OK arrives
    	// under REQUEST_CODE_COMMIT_DOCU and starts the send.
    	int iRcdCount = this.m_adapterForListView.getCount();
    	if (iRcdCount<=0) {
    		Toast.makeText(this, "无期初库存记录! ", Toast.LENGTH_SHORT).show();
    	}
    	else {
    		Intent intent = new Intent();
 		    intent.setClass(this, DialogYesNo.class);
 		    intent.putExtra("message", "确定要提交此单据吗?");
 		    intent.putExtra("int_value", 0);
            startActivityForResult(intent, REQUEST_CODE_COMMIT_DOCU);
    	}
	}
	
	void onButtonClear()
	{
		// Nothing is deleted here. The deletion runs only when the dialog answers RESULT_OK under
		// REQUEST_CODE_CLEAR_ALL.
		Intent intent = new Intent();
		intent.setClass(this, DialogYesNo.class);
		intent.putExtra("message", "是否确定全部清除!");
		intent.putExtra("int_value", 0);
        this.startActivityForResult(intent, REQUEST_CODE_CLEAR_ALL);
	}
	
	void onButtonAddNewGoods()
	{
   	    // 先判断权限
  	    if (MainActivity.m_lUserGroupId!=1) {
			ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
	        columnPropertyArr.add(new ColumnProperty("值", "enable", 80, Gravity.CENTER|Gravity.CENTER_VERTICAL, 4));
	        columnPropertyArr.add(new ColumnProperty("值", "edit", 80, Gravity.CENTER|Gravity.CENTER_VERTICAL, 4));
	        columnPropertyArr.add(new ColumnProperty("值", "docu_limit", 80, Gravity.CENTER|Gravity.CENTER_VERTICAL, 4));
	        columnPropertyArr.add(new ColumnProperty("值", "approve", 80, Gravity.CENTER|Gravity.CENTER_VERTICAL, 4));
	        columnPropertyArr.add(new ColumnProperty("值", "c_print", 80, Gravity.CENTER|Gravity.CENTER_VERTICAL, 4));
	        columnPropertyArr.add(new ColumnProperty("值", "export", 80, Gravity.CENTER|Gravity.CENTER_VERTICAL, 4));
	        columnPropertyArr.add(new ColumnProperty("值", "in_price_visible", 80, Gravity.CENTER|Gravity.CENTER_VERTICAL, 4));
            String strFilter = String.format("p_get_module_popedom %d,0,'基础资料','货品资料'", MainActivity.m_lUserGroupId);
		    DbAccessAdapter adapterForListView = new DbAccessAdapter(this);
		    // The read filter here is a procedure call string rather than a WHERE clause, and the
		    // last flag is true here, unlike in the other queries in this activity.
		    adapterForListView.setProperties("", "", "", "enable", strFilter, "", columnPropertyArr, 0, false, true);
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForListView);
			if (iRet!=1) {
                Toast.makeText(this, adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
                Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                return;
			}
			boolean blEnable = false;
			boolean blEdit = false;
			// When no row comes back, both flags stay false and the user is refused.
			if (adapterForListView.getCount()>0) {
				int iEnable = Integer.parseInt(adapterForListView.getFormatedItemTextByColumnNameInDb(0, "enable"));
				if (iEnable==0) blEnable = false;
				else blEnable = true;
				int iEdit = Integer.parseInt(adapterForListView.getFormatedItemTextByColumnNameInDb(0, "edit"));
				if (iEdit==0) blEdit = false;
				else blEdit = true;
			}
	    	if (!blEnable || !blEdit) {
         	    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
	    		return;
	    	}
  	    }
		
		// The typed text is offered as the new goods name. The created goods return under
		// REQUEST_CODE_ADD_NEW_GOODS, which then opens NewGoodsInit without a retail price.
		String strGoodsName = this.m_editInput.getText().toString();
		Intent intent = new Intent();
		intent.setClass(this, NewGoods.class);
		intent.putExtra("new_goods_name", strGoodsName);
        this.startActivityForResult(intent, REQUEST_CODE_ADD_NEW_GOODS);
	}
	
	void showVendorName()
	{ 
        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0));
		// The vendor is looked up on the server by id. Columns 0, 1 and 2 of the result are read
		// by position in the order they were added above.
		String strFilter = "c_vendor_id = "+Integer.toString(this.m_iVendorId);
	    DbAccessAdapter adapterForListView = new DbAccessAdapter(this);
	    adapterForListView.setProperties("供货商名称子表", "t_vendor", "", "c_vendor_id", strFilter, "", columnPropertyArr, 0, false, false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForListView);
		if (iRet!=1) {
            Toast.makeText(this, adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else if (adapterForListView.getCount()>0) {
			String s = adapterForListView.getItemText(0, 0);
			// The id is read back and rounded, for example "15.0" becomes 15. When no row is found
			// the label keeps its previous text.
			this.m_iVendorId = (int)Math.round(Double.parseDouble(s));
			String strVendorNo = adapterForListView.getItemText(0, 1);
			String strVendorName = adapterForListView.getItemText(0, 2);
			TextView label = (TextView)findViewById(R.id.txtVendorName);
        	label.setText(strVendorNo+" "+strVendorName);
		}
	}
	
	void queryGoodsInfo()
	{
		// With empty input there is nothing to search for, so the full GoodsSelect picker opens
		// instead.
		String strGoodsId = this.m_editInput.getText().toString();
		if (strGoodsId.length()==0) {
	        Intent intent = new Intent(this, GoodsSelect.class);
	        this.startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
	        return;
		}

		// The text is selected so that the next keystroke or scan replaces it.
		this.m_editInput.selectAll();
		
		// 查询后台货品库, 找到信息
		// 在后台查询
		String strFilter;
		boolean blIsBarcode = false;
		// Numeric input of 7 or more characters is treated as a barcode, shorter numeric input as
		// a goods id, and anything else as part of a name. For example, "6901234567892" is a
		// barcode, "1234" is a goods id and "milk" is a name.
		if (GoodsInfo.isNumeric(strGoodsId)) {
			if (strGoodsId.length()>=7) {
				blIsBarcode = true;
                // 先检查是否已经输入过?
                {
        	    	// A barcode already entered on a line of this document is refused with a toast
        	    	// naming that line's goods id, and no lookup is made.
        	    	int iItemCount = this.m_adapterForListView.getCount();
        	    	boolean blFound = false;
        	    	int iItem;
        	    	String strInput, strGoodsId1;
        	        for (iItem=0; !blFound && iItem<iItemCount; iItem++) {
        		        strInput = this.m_adapterForListView.getItemTextByColumnNameInDb(iItem, "c_input");
        		        strGoodsId1 = this.m_adapterForListView.getItemTextByColumnNameInDb(iItem, "c_goods_id");
        		        if (strInput.equals(strGoodsId)) {
        		            Toast.makeText(this, "该条码已经输入! 货品号:"+strGoodsId1, Toast.LENGTH_LONG).show();
        		        	return;
        		        }
        	        }
                }
				strFilter = "c_barcode like '%%"+strGoodsId+"%%'";
			}
			else {
				// The input is all digits here, so it is placed in the filter as a plain number.
				strFilter = "c_goods_id ="+strGoodsId;
			}
		}
		else {
			// A name search escapes single quotes before the text is placed inside the quoted LIKE
			// pattern.
			strFilter = "c_goods_name like '%%"+escapeSql(strGoodsId)+"%%'";
		}

	    // Results go into SelectGoodsActivity's static adapter, so that screen lists the same rows
	    // and its returned "sel" index refers to them.
	    SelectGoodsActivity.m_adapterForListView.setProperties("货品选择_移动终端", "vw_goods1", "t_goods", "c_goods_id", strFilter, "", SelectGoodsActivity.m_columnPropertyArr, 0, false, false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);
		if (iRet!=1) {
            Toast.makeText(this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else {
			if (SelectGoodsActivity.m_adapterForListView.getCount()>0) {
				// A single match goes straight to NewGoodsInit, and several matches open the pick
				// list first.
				if (SelectGoodsActivity.m_adapterForListView.getCount()==1) {
					// 只找到一项, 就定位到这一项
					final String strGoodsId1 = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
		    		final String strInPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_in_price");
		    		final String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_retail_price");
		            final String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_goods_name");
		            final String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_barcode");

		    		final int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId1));
		    		final double dbInPrice = Double.parseDouble(strInPrice);
			    	final double dbRetailPrice = Double.parseDouble(strRetailPrice);
		    		
		    		Intent intent = new Intent();
		 		    intent.setClass(this, NewGoodsInit.class);
		 		    intent.putExtra("goods_id", iGoodsId);
		 		    intent.putExtra("in_price", dbInPrice);
		 		    intent.putExtra("retail_price", dbRetailPrice);
		 		    intent.putExtra("goods_name", strGoodsName);
		 		    intent.putExtra("barcode", strBarcode);
		            this.startActivityForResult(intent, REQUEST_CODE_NEW_GOODS_INIT);
				}
				else {
					// 显示让用户选择一项
		    		Intent intent = new Intent();
		    	    intent.setClass(this, SelectGoodsActivity.class);
		    	    this.startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS);
				}
			    // The input is cleared only when something was found. When nothing matches, the
			    // text stays selected for correction.
			    this.m_editInput.setText("");
			}
			else {
				// The message differs for barcode input and for goods id or name input.
				if (!blIsBarcode) {
                    Toast.makeText(this, "不存在!", Toast.LENGTH_SHORT).show();
				}
				else {
                    Toast.makeText(this, "货品不存在!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	void ShowRowCountAndTotalAmount()
	{
        // Totals are sums of the columns found by database name. For example, three rows with
        // quantities 1, 1 and 1.5 show "3行" and "3.50". The "%.2f" format here uses the device
        // locale, unlike the send code.
        String strRowCount = Integer.toString(this.m_adapterForListView.getCount())+"行";
        String strTotalQty = String.format("%.2f", this.m_adapterForListView.getSumOf(this.m_adapterForListView.getColumnPosi_nameInDB("c_in_qty")));
        String strTotalAmount = String.format("%.2f", this.m_adapterForListView.getSumOf(this.m_adapterForListView.getColumnPosi_nameInDB("c_in_taxamount")));				
        TextView label = (TextView)findViewById(R.id.txtSum);
      	label.setText("合计:  "+strRowCount+"  总数量:"+strTotalQty+"  总金额:"+strTotalAmount);
	}

	/**
	 * Looks up the goods id for an exact barcode in t_goodslib. The result is 0 when the query
	 * fails or finds no row, and the formatted id must parse as a plain integer.
	 */
	int getGoodsId_InGoodsLib(String strBarcode)
	{
		int iRet = 0;
		
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("goods_id", "c_goods_id", 80, Gravity.CENTER|Gravity.CENTER_VERTICAL, 4));
		String strReadFrom = "t_goodslib";
		String strFilter = "c_barcode = '"+escapeSql(strBarcode)+"'";
	    DbAccessAdapter adapterForListView = new DbAccessAdapter(this);
	    adapterForListView.setProperties("货品资料库", strReadFrom, "", "c_goods_id", strFilter, "", columnPropertyArr, 0, false, false);
		int iReturn = MainActivity.m_dbAccess.queryDataForAdapter(adapterForListView);
		if (iReturn!=1) {
            Toast.makeText(this, adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else {
			if (adapterForListView.getCount()>0) {
				String strGoodsId = adapterForListView.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
                iRet = Integer.parseInt(strGoodsId);
			}
		}

		return iRet;
	}
	
	/**
	 * Reads the first row of any table, keyed and ordered by the given column, and returns its id.
	 * The result is 0 when the query fails or the table is empty.
	 */
	int getFirstRcdId(String tableName, String indexColumn)
    {
        int iRet = 0;
        
        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty(indexColumn, indexColumn, 0, Gravity.CENTER|Gravity.CENTER_VERTICAL, 4));
        DbAccessAdapter adapterForListView = new DbAccessAdapter(this);
        adapterForListView.setProperties("", tableName, "", indexColumn, "", indexColumn, columnPropertyArr, 1, false, false);

        int iReturn = MainActivity.m_dbAccess.queryDataForAdapter(adapterForListView);
        if (iReturn!=1) {
            Toast.makeText(this, adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
        else {
            if (adapterForListView.getCount()>0) {
                String rcdId = adapterForListView.getFormatedItemTextByColumnNameInDb(0, indexColumn);
                iRet = Integer.parseInt(rcdId);
            }
        }

        return iRet;
    }

    /**
     * Returns the id of the first row with c_is_vendor = 1, taken from column 0 and rounded. The
     * result is 0 when the query fails or finds no row. Clear-all uses it for the new document.
     */
    int getFirstVendorId()
    {
        int iRet = 0;

        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0));
        String strFilter = "c_is_vendor = 1";	// vendor
        DbAccessAdapter adapterForListView = new DbAccessAdapter(this);
        adapterForListView.setProperties("供货商名称子表", "t_vendor", "", "c_vendor_id", strFilter, "c_vendor_id", columnPropertyArr, 1, false, false);

        int iReturn = MainActivity.m_dbAccess.queryDataForAdapter(adapterForListView);
        if (iReturn!=1) {
            Toast.makeText(this, adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
        else {
            if (adapterForListView.getCount()>0) {
                String s = adapterForListView.getItemText(0, 0);
                iRet = (int)Math.round(Double.parseDouble(s));
            }
        }

        return iRet;
    }

    /**
     * Same lookup as getFirstVendorId but for clients with c_is_client = 1. The result is 0 when
     * nothing is found, and clear-all passes it to newLocalDocu.
     */
    int getFirstClientId()
    {
        int iRet = 0;

        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id", 80, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("客户编号", "c_client_no", 80, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name", 80, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0));
        String strFilter = "c_is_client = 1";
        DbAccessAdapter adapterForListView = new DbAccessAdapter(this);
        adapterForListView.setProperties("客户名称子表", "t_client", "", "c_client_id", strFilter, "c_client_id", columnPropertyArr, 1, false, false);

        int iReturn = MainActivity.m_dbAccess.queryDataForAdapter(adapterForListView);
        if (iReturn!=1) {
            Toast.makeText(this, adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
        else {
            if (adapterForListView.getCount()>0) {
                String s = adapterForListView.getItemText(0, 0);
                iRet = (int)Math.round(Double.parseDouble(s));
            }
        }

        return iRet;
    }

    // Doubles single quotes so text can sit inside a quoted SQL literal
    private static String escapeSql(String s)
    {
        // A null input is returned as null. For example, O'Brien becomes O''Brien.
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * Takes a document whose sending stopped part way off the server again, the lines sent so far
     * first and then the header, so that the local document, which is kept, is sent again whole.
     */
    private void deleteSentPart(int iDocuId, ArrayList<Integer> sentRcdIds) {
        // sentRcdIds holds only ids returned by successful inserts. If the first line fails, the
        // list is empty and only the header is deleted.
        for (int iSentRcdId : sentRcdIds) {
            MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "期初库存单明细", "t_goodsin", "c_goodsin_id", iSentRcdId);
        }
        MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "期初库存单", "t_docuin", "c_docuin_id", iDocuId);
    }
}
