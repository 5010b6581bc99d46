/*
 * Edits one locally stored goods-return document and sends it to the server. Lines are added
 * through a chain of activity round trips: typed, scanned or picked goods, then BatchSelect, then
 * NewGoodsBack, then a new local record. Lines can also be edited, deleted or all cleared. Sending
 * inserts a header row and then one detail row per line through sqlNewRcd, deletes whatever was
 * inserted if any step fails, and on success deletes the local copy and finishes. m_iCurDocuId,
 * m_iVendorId, m_iCurRow and the list adapter are shared between the click listeners, which launch
 * child activities, and onActivityResult, which acts on their results.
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

/**
 * Holds no document data of its own beyond the fields below, so each child activity's result is
 * applied to the document, vendor and row recorded in those fields when the child was launched.
 */
public class NewDocuBack extends Activity {
	/**
	 * The result code returned by GoodsInfoGo decides which goods report or window
	 * onActivityResult opens next.
	 */
	private static final int REQUEST_CODE_GOODS_INFO_GO      = 999901;   // 货品信息菜单的请求码;
	/**
	 * Used for GoodsSelect, which returns the goods fields directly in its extras, unlike
	 * REQUEST_CODE_SELECT_GOODS, which returns only a row index.
	 */
	private static final int REQUEST_CODE_GOODS_SELECT       = 8888;
	
	/**
	 * Each of these codes keys one branch of onActivityResult.
	 */
	public static final int REQUEST_CODE_SELECT_VENDOR    = 401;
	public static final int REQUEST_CODE_CAMERA_SCAN      = 402;
	public static final int REQUEST_CODE_SELECT_GOODS     = 403;
	public static final int REQUEST_CODE_NEW_GOODSBACK      = 404;
	public static final int REQUEST_CODE_SELECT_BATCH     = 405;
	/**
	 * Both outcomes of GoodsBackEdit come back under this one code: RESULT_OK refreshes the
	 * current row and result code 430 deletes it.
	 */
	public static final int REQUEST_CODE_GOODSBACK_EDIT     = 406;
	public static final int REQUEST_CODE_GOODSBACK_DELETE   = 407;
	public static final int REQUEST_CODE_CLEAR_ALL         = 408;
	/**
	 * Also used as the result code this activity hands back to its caller after a successful send.
	 */
	public static final int REQUEST_CODE_COMMIT_DOCU         = 409;
		
	/**
	 * Starts from the "docu_id" extra and is replaced by a newly created local document after a
	 * clear-all.
	 */
	private int       m_iCurDocuId = 0;    // 当前单据的记录id号;
	/**
	 * Changed only when updateDocuVendor reports exactly one updated row, and overwritten by
	 * showVendorName with the id the server returns.
	 */
	private int       m_iVendorId  = 0;    // 供货商;
	/**
	 * Set by both row click and long click; the edit and delete results act on this row, so it
	 * must still point at the same line when GoodsBackEdit returns.
	 */
	private int  		m_iCurRow=0;                      // 当前数据表记录的行号(从0开始); 

	/**
	 * One column list serves both the header ListView and the data adapter; the db column names
	 * here are what the row lookups and the totals search for.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();  // listview表头数组;
	/**
	 * Its item ids are the local goods record ids, which delete, edit and send all pass back to
	 * MainActivity.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	/**
	 * Holds a goods id, barcode or part of a name for queryGoodsInfo; scan results are written
	 * here too.
	 */
	private EditText m_editInput;
    private ListView m_listViewOfColumn;  // 列名;
    private ListView m_listViewOfData;    // 表格中的数据;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_docu_back);
		// With no extra the id is 0, and the header and lines below are looked up for id 0.
		m_iCurDocuId = this.getIntent().getIntExtra("docu_id",0);
        
    	m_editInput = (EditText)findViewById(R.id.editText);
		// Selecting all on focus lets the next typed or scanned code replace the previous one.
		m_editInput.setSelectAllOnFocus(true);
		
	    ImageButton btnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(onClickListener_OfGoBack);	  // 处理‘返回’的点击事件;
		
	    Button button = (Button)findViewById(R.id.btnSelectVendor);
		button.setOnClickListener(onClickListener);	// 设置按钮的监听事件; 
		button = (Button)findViewById(R.id.btnEnter);
		button.setOnClickListener(onClickListener);	// 设置按钮的监听事件;
		button = (Button)findViewById(R.id.btnScan);
		button.setOnClickListener(onClickListener);	// 设置按钮的监听事件;
		button = (Button)findViewById(R.id.btnSend);
		button.setOnClickListener(onClickListener);	// 设置按钮的监听事件;
		button = (Button)findViewById(R.id.btnClear);
		button.setOnClickListener(onClickListener);	// 设置按钮的监听事件;
		button = (Button)findViewById(R.id.btnSelectGoods);		
		button.setOnClickListener(onClickListener);	// 设置按钮的监听事件;  
		ImageButton btnClearEdit = (ImageButton)findViewById(R.id.btnClearEdit);
		btnClearEdit.setOnClickListener(onClickListener_OfClearEdit);	  // 处理‘清除编辑’的点击事件; 
		
        m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);
        
        m_columnPropertyArr.clear();
        m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, Gravity.CENTER, 4));
        m_columnPropertyArr.add(new ColumnProperty("输入", "c_input", 0, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("品名", "c_goods_name", 170, Gravity.LEFT, 0));   
        m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name", 0, Gravity.CENTER, 0));
        m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec", 0, Gravity.LEFT, 0));  
        // c_back_qty and c_back_taxamount are the columns summed by ShowRowCountAndTotalAmount;
        // c_goods_id and c_retail_price are read back when a row is clicked.
        m_columnPropertyArr.add(new ColumnProperty("数量", "c_back_qty", 90, Gravity.RIGHT, 6));
        m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", 0, Gravity.RIGHT, 6));   
        m_columnPropertyArr.add(new ColumnProperty("退货价", "c_back_price_of_tax", 90, Gravity.RIGHT, 6));
        m_columnPropertyArr.add(new ColumnProperty("零售价", "c_retail_price", 0, Gravity.RIGHT, 6));
        m_columnPropertyArr.add(new ColumnProperty("金额", "c_back_taxamount", 90, Gravity.RIGHT, 6));
             

        ColumnAdapter adapterOfColumn = new ColumnAdapter( this);
        // The header adapter receives the data adapter as well as the columns.
        adapterOfColumn.setColumnProperty( m_columnPropertyArr, m_adapterForListView);  // 提供表头；
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        // The adapter was built with a null context, so the context is set here before the list
        // uses it.
        m_adapterForListView.m_context = this;
        // The rows themselves are filled further down by retrieveGoodsRcdFromLocal for
        // m_iCurDocuId.
        m_adapterForListView.setProperties("", "vw_goodsin2", "t_goodsin", "c_goodsin_id", "c_docuin_id = " + 0, "",   
        		m_columnPropertyArr, 0, false, false);   
        m_listViewOfData.setAdapter(m_adapterForListView);
        m_listViewOfData.setOnItemClickListener(onItemClickListener);  // 添加listView的点击事件
        m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);  // 添加listView的长按事件
		
		DocuInfo docuInfo = new DocuInfo();
		// A negative return means the header was not found; the vendor then stays 0 and no name is
		// shown, but the lines are still loaded below.
		int iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, docuInfo);
		if(iRet < 0) {
    		Toast.makeText(this, "getLocalDocuInfo failed! " + Integer.toString(m_iCurDocuId), Toast.LENGTH_SHORT).show();	
		}
		else {
			m_iVendorId = docuInfo.m_iVendorId;
			showVendorName();
		}
		
		// The same call is made again with the new record id after a line is added.
		MainActivity.m_mainActivity.retrieveGoodsRcdFromLocal(m_adapterForListView, m_iCurDocuId, 0);
	    // Row count, total quantity and total amount must be refreshed after every change to the
	    // adapter, as is done here after the first load.
	    ShowRowCountAndTotalAmount();

	}
	
	//  处理从其它窗口返回的事件
	 @Override
	 protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code. Several branches start the next activity in the add-line
        // chain instead of changing the document, so one line passes through up to three branches
        // here before it is stored.
        super.onActivityResult( requestCode, resultCode,  data);

        // A scanned code is handled as if it had been typed and Enter pressed; nothing happens
        // unless the result is RESULT_OK with non-empty text.
        if( requestCode == REQUEST_CODE_CAMERA_SCAN) {           
        	if(data != null) {
	            String contents = data.getStringExtra("SCAN_RESULT");
	            String format = data.getStringExtra("SCAN_RESULT_FORMAT"); 
	            if(resultCode == RESULT_OK && (contents.length() > 0)) {
	            	m_editInput.setText(contents);
	            	queryGoodsInfo();
	            }
        	}
        }  
        else if (requestCode == REQUEST_CODE_SELECT_VENDOR) {    // 从选择供货商的窗口返回;
       	  	// The new vendor is kept only if exactly one local row was updated; showVendorName
       	  	// runs either way, so after a failure the label shows the vendor that is still stored.
       	  	if (resultCode == RESULT_OK){
                Bundle extras =  data.getExtras();
                int iVendorId = extras.getInt("vendor_id");
    			int iOkCount = MainActivity.m_mainActivity.updateDocuVendor(m_iCurDocuId,  iVendorId);
    			if(iOkCount == 1) {
    				m_iVendorId = iVendorId;         				
    			}
                showVendorName();
       	  	}    		
    	}   	
    	else if( requestCode == REQUEST_CODE_SELECT_GOODS) {        // 从商品选择界面返回;
	    	if( resultCode == RESULT_OK) {	
                Bundle extras = data.getExtras();
                
            	// "sel" is a row index into the static adapter of SelectGoodsActivity, which
            	// queryGoodsInfo filled before launching it, so the values are read from that
            	// shared adapter rather than from the extras.
            	int iSel = extras.getInt("sel");  
                                                                     
           		// Ids come back as text and are parsed as double and then rounded, so "105.0"
           		// gives 105.
           		String strGoodsId = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goods_id");
				String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_retail_price");
				String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_goods_name");
				String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_barcode");	  				       	            		
						
 				int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId));
				double dbRetailPrice = Double.parseDouble(strRetailPrice);
				
				// Every goods-picking path ends at BatchSelect with the same four extras:
				// goods_id, retail_price, goods_name and barcode.
				Intent intent = new Intent();
				intent.setClass(NewDocuBack.this, BatchSelect.class);
                
                intent.putExtra("goods_id", iGoodsId);
                intent.putExtra("retail_price", dbRetailPrice);
                intent.putExtra("goods_name", strGoodsName);
                intent.putExtra("barcode", strBarcode);

                startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);        			
	    	}
    	}
    	else if( requestCode == REQUEST_CODE_GOODS_SELECT) {        // 从商品选择界面返回;
	    	// GoodsSelect returns its values as extras; only id, name, barcode and retail price
	    	// are passed on to BatchSelect.
	    	if( resultCode == RESULT_OK) {	
                Bundle extras = data.getExtras();
            	
                int iGoodsId = extras.getInt("goods_id");
               	String strGoodsName = extras.getString("goods_name");  
           		String strBarcode = extras.getString("barcode");	 
           		double dbInPrice = extras.getDouble("in_price"); 
           		double dbBatchPrice = extras.getDouble("batch_price");
				double dbRetailPrice = extras.getDouble("retail_price");  							
				
                Intent intent = new Intent();
                intent.setClass(NewDocuBack.this, BatchSelect.class);
                
                intent.putExtra("goods_id", iGoodsId);
                intent.putExtra("retail_price", dbRetailPrice);
                intent.putExtra("goods_name", strGoodsName);
                intent.putExtra("barcode", strBarcode);

                startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);        			
	    	}
    	}

		else if( requestCode == REQUEST_CODE_SELECT_BATCH) {        // 从商品选择批号的界面返回;
	    	// The chosen batch (goodsin_id, in_price, batch_store) travels on to NewGoodsBack
	    	// together with the goods fields and this document's id.
	    	if( resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();           
                int iGoodsId = extras.getInt("goods_id");    
                double dbRetailPrice = extras.getDouble("retail_price");                
               	String strGoodsName = extras.getString("goods_name");  
           		String strBarcode = extras.getString("barcode");	   
           		
           		int iBatchId = extras.getInt("goodsin_id"); 	
           		double dbInPrice = extras.getDouble("in_price"); 
            	double dbBatchStore = extras.getDouble("batch_store");   	            	

                Intent intent = new Intent();
                intent.setClass(NewDocuBack.this, NewGoodsBack.class);
                intent.putExtra("docuback_id", m_iCurDocuId);
                intent.putExtra("goods_id", iGoodsId);
                intent.putExtra("retail_price", dbRetailPrice);
                intent.putExtra("goods_name", strGoodsName);
                intent.putExtra("barcode", strBarcode);
                intent.putExtra("goodsin_id", iBatchId);
                intent.putExtra("in_price", dbInPrice);
                intent.putExtra("batch_store", dbBatchStore);

				startActivityForResult(intent, REQUEST_CODE_NEW_GOODSBACK);        			
	    	}
    	}

		else if( requestCode == REQUEST_CODE_NEW_GOODSBACK) {        // 新建商品退货记录;
	    	// NewGoodsBack returned a quantity and memo, so the line is now stored locally under
	    	// this document.
	    	if( resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();           
                int iGoodsId = extras.getInt("goods_id"); 
            	double dbQty = extras.getDouble("qty"); 
                String strMemo = extras.getString("memo");   
                double dbRetailPrice = extras.getDouble("retail_price");  
               	String strGoodsName = extras.getString("goods_name");         	
            	int iBatchId = extras.getInt("goodsin_id"); 	
           		double dbInPrice = extras.getDouble("in_price"); 
           		
         		// The in price and the retail price are each passed in two argument positions; the
         		// return value is the new local record id, and a value of 0 or less means failure.
         		int iRcdId = MainActivity.m_mainActivity.newLocalGoodsRcd(m_iCurDocuId, iGoodsId, iBatchId, dbQty, 
         						dbInPrice, 0, 0, 0, dbRetailPrice, dbRetailPrice, dbInPrice, 1, 1.0, "", strGoodsName, strMemo);
         		
         		if(iRcdId <= 0) {
        			Toast.makeText(NewDocuBack.this, "添加退货记录失败!", Toast.LENGTH_SHORT).show();    				
        		}
        		else {
        			// 添加成功；显示记录;
        			MainActivity.m_mainActivity.retrieveGoodsRcdFromLocal(m_adapterForListView, m_iCurDocuId, iRcdId);

                	// The scroll to the new last row is posted 200 ms later, so it runs after this
                	// result handling has returned; getCount is read only when the Runnable runs.
                	Handler handler=new Handler();
                	Runnable runnable = new Runnable(){  
                	    @Override  
                	    public void run() {  
                	        m_listViewOfData.setSelection(m_listViewOfData.getCount()-1);  
                	    }  
                	};
                	handler.postDelayed(runnable, 200);       
        			this.ShowRowCountAndTotalAmount();
        		}

	    	}
    	}
    	else if( requestCode == REQUEST_CODE_GOODSBACK_EDIT && resultCode == RESULT_OK) {        //只有修改时才返回; 
    			
     		// 刷新这个记录;
    		MainActivity.m_mainActivity.retrieveOneGoodsRcdFromLocal(m_adapterForListView, m_iCurRow);       			

     		m_adapterForListView.notifyDataSetChanged();

    		this.ShowRowCountAndTotalAmount();			    		
 		 	
	    }
    	else if(requestCode == REQUEST_CODE_GOODSBACK_EDIT && resultCode == 430) {
			// 删除本条明细记录;          			
			long iGoodsRcdId = m_adapterForListView.getItemId(m_iCurRow); 	     					

			int iRet = MainActivity.m_mainActivity.deleteLocalGoodsRcd((int)iGoodsRcdId);
			if(iRet != 1){  // 删除明细失败;	     					
	        		Toast.makeText(this, "delete goods rcd failed!" , Toast.LENGTH_SHORT).show();	
	    	}
			else {
	    		m_adapterForListView.removeItem(m_iCurRow);
	    		m_adapterForListView.notifyDataSetChanged();    	 
	    		this.ShowRowCountAndTotalAmount();	
			}    				
    	}
    	else if( requestCode == REQUEST_CODE_CLEAR_ALL) {        // 全部清除;
    		if( resultCode == RESULT_OK) {	
    	                          			
	         	// Every local line is deleted first; the return values are not looked at, and the
	         	// adapter is emptied afterwards in one call.
	         	int iRcdCount = m_adapterForListView.getCount();		         	
	        	for(int i=0;i<iRcdCount;i++) {
	            	int iRcdId = (int)m_adapterForListView.getItemId(i);
	            	MainActivity.m_mainActivity.deleteLocalGoodsRcd(iRcdId);
	        	}        	
	        	m_adapterForListView.clearItem(); 
	        	
    			// The emptied document is deleted and a new local document is created in its
    			// place, with the first vendor and first client found on the server.
    			MainActivity.m_mainActivity.deleteLocalDocu(m_iCurDocuId);
	    		int iVendorId = getFirstVendorId();  // 退货单的供货商;
	    		int iClient = getFirstClientId();     // 退货单的客户;
	    		
	            m_iCurDocuId = MainActivity.m_mainActivity.newLocalDocu(MainActivity.m_dbAccess.m_loginInfo, MainActivity.DOCU_TYPE_BACK, iVendorId, iClient);   // 3:退货单;
	    	    // On failure m_iCurDocuId keeps the value 0 or less that newLocalDocu returned,
	    	    // and the vendor label is left as it was.
	    	    if(m_iCurDocuId <= 0) {
	    			Toast.makeText(this, "新建退货单失败!", Toast.LENGTH_SHORT).show();	
	    	    }
	    	    else {
	    	    	m_iVendorId = iVendorId;
	    	    	this.showVendorName();
	    			this.ShowRowCountAndTotalAmount();
	    	    }
        	    	
    		}
    	}
    	else if( requestCode == REQUEST_CODE_COMMIT_DOCU) {        // 提交单据;
    		// Sending starts only after the user confirmed the DialogYesNo opened by onButtonSend.
    		if( resultCode == RESULT_OK) {	
     			DocuInfo docuInfo = new DocuInfo();
    			int iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, docuInfo);
    			if(iRet < 0) {
    	    		Toast.makeText(this, "getLocalDocuInfo failed! " + Integer.toString(m_iCurDocuId), Toast.LENGTH_SHORT).show();	
    			}    
    			else {
 				// send the docu to the service;                			
        		String strColumns,strValues;
        		
                // Eight header columns: the number column gets a quoted empty literal and the
                // other seven get integers, with c_source_docu receiving the local document id.
                strColumns = "c_docuback_no,c_docutype_id,c_shop_id,c_depart_id,c_user_id,c_emp_id,c_vendor_id,c_source_docu";
                // For example, type 3, shop 2, depart 5, user 7, employee 8, vendor 11 and local
                // id 42 give " values ('',3,2,5,7,8,11,42)".
                strValues = String.format(" values ('',%d,%d,%d,%d,%d,%d,%d)", docuInfo.m_btDocuType, docuInfo.m_iShopId,docuInfo.m_iDepartId,docuInfo.m_iUserId,docuInfo.m_iEmpId,docuInfo.m_iVendorId,docuInfo.m_iDocuId);	            

				// sqlNewRcd returns the new server row id; 0 or less means the insert failed and
				// mErrMsg holds the message.
				int newDocuId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "退货单", "t_docuback", "c_docuback_id", 
						strColumns, strValues, "");
				if(newDocuId <= 0) {    //Fail
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				}
				else {  // New docu was added successfully;

		         	int iRcdCount = m_adapterForListView.getCount();
		        	// Collects the server ids of the detail rows inserted so far, so that a later
		        	// failure can delete exactly those.
		        	ArrayList<Integer> sentRcdIds = new ArrayList<Integer>();
		        	for(int i=0;i<iRcdCount;i++) {
		            	int iRcdId = (int)m_adapterForListView.getItemId(i);
		            	GoodsRcdInfo goodsRcdInfo = new GoodsRcdInfo();
		            	iRet = MainActivity.m_mainActivity.getLocalGoodsRcdInfo(iRcdId, goodsRcdInfo);
		            	// On any failure the rows inserted so far are deleted again and the method
		            	// returns, which leaves the local document and its lines untouched so the
		            	// send can be repeated.
		            	if(iRet != 1) {
		            		Toast.makeText(this, "get local goods rcd info failed!", Toast.LENGTH_SHORT).show();
		            		deleteSentPart(newDocuId, sentRcdIds);
		            		return;
		            	}
		            	
						//get batch id;
						int iBatchId = goodsRcdInfo.iBatchId;  
						// If the stored batch id is no longer found in t_goodsin on the server,
						// the current batch for the goods is used instead; 0 from getBatchId means
						// no batch stock, and the whole send is undone.
						if(!this.checkBatchIdExists(iBatchId)) {
							iBatchId = getBatchId(goodsRcdInfo.iGoodsId);
							if(iBatchId <= 0) {
								Toast.makeText(this, goodsRcdInfo.strGoodsName1 + "没有批次库存!", Toast.LENGTH_SHORT).show();
								deleteSentPart(newDocuId, sentRcdIds);
								return;
							}
						}

			        	// 添加退货单明细的记录;
			        	String strColumns1, strValues1;
			        	// Single quotes are doubled so the memo fits inside a quoted SQL literal;
			        	// a null memo is printed by %s as the text null.
			        	String strMemo = goodsRcdInfo.strMemo == null ? null : goodsRcdInfo.strMemo.replace("'", "''");
			        
			        	strColumns1 = "c_docuback_id,c_goodsin_id,c_back_price_of_tax,c_back_qty,c_shop_id1,c_depart_id1,c_goodsback_memo,c_goods_id1,c_source_id";
			        	// Locale.US keeps a point as the decimal separator on any device locale,
			        	// so 12.5 becomes 12.50000 and never 12,50000; c_source_id receives the
			        	// local record id.
			        	strValues1 = String.format(Locale.US, " values (%d,%d,%.5f,%.5f,%d,%d,'%s',%d,%d)", newDocuId, iBatchId, goodsRcdInfo.dbBackPrice, goodsRcdInfo.dbQty,
			        			docuInfo.m_iShopId,docuInfo.m_iDepartId,strMemo,goodsRcdInfo.iGoodsId,goodsRcdInfo.iGoodsRcdId);		        	
			        	
			        	int newGoodsBackId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "退货单明细", "t_goodsback", "c_goodsback_id", 
			        			strColumns1, strValues1, "");   
			        	if( newGoodsBackId <= 0) { // fail;
				    		Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				    		deleteSentPart(newDocuId, sentRcdIds);
				    		return;
				    	}
			        	else {    // 退货记录添加成功了;
			        		sentRcdIds.add(newGoodsBackId);
			        		
			        		// 插入后再用update写入退货价;
			            	String  strValues2 = String.format(Locale.US, "c_back_price_of_tax = %.5f", goodsRcdInfo.dbBackPrice);
			    			MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "退货单明细", "t_goodsback", "c_goodsback_id", 
			    		            			strValues2, newGoodsBackId);
			        	}
		            	
		        	}//for
		        	
		    		// Reached only after every line was inserted.
		    		Toast.makeText(this, "发送完成! 在服务器上的单号:" + Integer.toString(newDocuId), Toast.LENGTH_LONG).show();
		    		
					//delete all rcd;
                	for(int i=0;i<iRcdCount;i++) {
		            	int iRcdId = (int)m_adapterForListView.getItemId(i);
		            	MainActivity.m_mainActivity.deleteLocalGoodsRcd(iRcdId);
		        	}        	
		        	m_adapterForListView.clearItem(); 		            	
          			MainActivity.m_mainActivity.deleteLocalDocu(m_iCurDocuId);	            					

          		    // The caller receives REQUEST_CODE_COMMIT_DOCU as the result code, with the
          		    // server document id under "new_docu_id".
          		    Intent intent = new Intent();                    
            		this.setResult(REQUEST_CODE_COMMIT_DOCU, intent);
            		intent.putExtra("new_docu_id", newDocuId);
        			finish();        					
		    	} //  New docu was added successfully;                 	
    	
    			}
    		}
    	}   
    	// Go the goods info management window;
    	else if(requestCode == REQUEST_CODE_GOODS_INFO_GO && data != null){  
    		Bundle bundle = data.getExtras(); 
           	int iRecordId = bundle.getInt("record_id");	           	

            int iGoodsId = bundle.getInt("goods_id");   
           	
        	Intent intent = new Intent();                        	            	
			
   			// Opens GoodsOperate for the goods, gated by the "货品资料" module permission.
   			if(resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO) {
           		boolean blEnablePopedom = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");       
        		if( !blEnablePopedom ) {
        			Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();	  
        		}  
        		else {
	            	intent.setClass(NewDocuBack.this, GoodsOperate.class);	            	
	                intent.putExtra("goods_id", iGoodsId);
	                startActivity(intent);        		                   			
        		}

        	}  		           		
   			else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT) {
           		boolean blEnablePopedom = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");         		
        		if( !blEnablePopedom ) {
        			Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();	  
        		}
        		else {
	        		// Each report branch opens SimpleReport with a title string and the goods id;
	        		// only the title and the permission name differ between branches.
	        		intent.setClass(NewDocuBack.this, SimpleReport.class);
	        		intent.putExtra("title", "货品进出明细");
	                intent.putExtra("goods_id", iGoodsId);
	                startActivity(intent);         			
        		}

	    	}
   			else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD) {
           		boolean blEnablePopedom = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");  
        		if( !blEnablePopedom ) {
        			Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();	  
        		}
        		else {
	        		intent.setClass(NewDocuBack.this, SimpleReport.class);
	        		intent.putExtra("title", "查看进货记录");
	                intent.putExtra("goods_id", iGoodsId);
	                startActivity(intent);               			
        		}
    		}       	
   			else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD) {
           		boolean blEnablePopedom = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");    
        		if( !blEnablePopedom ) {
        			Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();	  
        		}
        		else {	       			
		    		intent.setClass(NewDocuBack.this, SimpleReport.class);        		
		    		intent.putExtra("title", "查看退货记录");
		            intent.putExtra("goods_id", iGoodsId);
		            startActivity(intent);     
        		}	           		
    		}  
           	else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD) {
           		boolean blEnablePopedom = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");  
        		if( !blEnablePopedom ) {
        			Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();	  
        		}
        		else {	     
		    		intent.setClass(NewDocuBack.this, SimpleReport.class);        		
		    		intent.putExtra("title", "查看销售记录");
		            intent.putExtra("goods_id", iGoodsId);
		            startActivity(intent);     
        		}              		
        	}         	
           	else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD) {
           		boolean blEnablePopedom = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");       
        		if( !blEnablePopedom ) {
        			Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();	  
        		}
        		else {	         			
		    		intent.setClass(NewDocuBack.this, SimpleReport.class);        		
		    		intent.putExtra("title", "查看领用记录");
		            intent.putExtra("goods_id", iGoodsId);
		            startActivity(intent);         			
        		}

	    	}         	
           	else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD) {         
           		boolean blEnablePopedom = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");           		
        		if( !blEnablePopedom ) {        			
        			Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();	        			
        		}
        		else {	       
		    		intent.setClass(NewDocuBack.this, SimpleReport.class);        		
		    		intent.putExtra("title", "查看报损记录");
		            intent.putExtra("goods_id", iGoodsId);
		            startActivity(intent);     
        		}	
        	}          	
           	else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD) {           		
           		boolean blEnablePopedom = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");         		
        		if( !blEnablePopedom ) {
        			Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();	  
        		}      
        		else {
		    		intent.setClass(NewDocuBack.this, SimpleReport.class);        		
		    		intent.putExtra("title", "查看期初库存");
		            intent.putExtra("goods_id", iGoodsId);
		            startActivity(intent); 
        		}
    		}        	
           	else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE) {       
           		// 不检查权限;
	    		intent.setClass(NewDocuBack.this, SimpleReport.class);        		
	    		intent.putExtra("title", "查看部门库存");
	            intent.putExtra("goods_id", iGoodsId);
	            startActivity(intent);  
    		}      		
           	else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE) {                     		
           		boolean blEnablePopedom = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");          		
        		if( !blEnablePopedom ) {
        			Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();	  
        		}
        		else {	      		
		    		intent.setClass(NewDocuBack.this, SimpleReport.class);        		
		    		intent.putExtra("title", "客户价格表");
		            intent.putExtra("goods_id", iGoodsId);
		            startActivity(intent);             			
        		}
    		} 
           	else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE) {                     		
           		// The picture window is gated by the same "货品资料" permission as the goods info
           		// window.
           		boolean blEnablePopedom = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");          		
        		if( !blEnablePopedom ) {
        			Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();	  
        		}
        		else {	      		
		    		intent.setClass(NewDocuBack.this, GoodsPicture.class);        		
		    		intent.putExtra("title", "查看部门库存");
		            intent.putExtra("goods_id", iGoodsId);
		            startActivity(intent);             			
        		}
    		} 
 
        }    	
    }
 		
    		 	
	 /**
	  * The vendor picker's result is applied by the REQUEST_CODE_SELECT_VENDOR branch.
	  */
	 void onButtonSelectVendor() {   		        	    	
        Intent intent = new Intent();
        intent.setClass(NewDocuBack.this, SelectVendor.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT_VENDOR);	       	        		 
	}
	 
	 /**
	  * Enter and a successful scan both end in queryGoodsInfo.
	  */
	 void onButtonEnter() {       	
		queryGoodsInfo();	    	
	}
	 
	 /**
	  * Results come back under REQUEST_CODE_GOODS_SELECT, with the goods fields as extras.
	  */
	 void onButtonSelectGoods() {			// 选择货品；
        Intent intent = new Intent( this, GoodsSelect.class);              
	    startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);	//选择货品列表;	    		
	}
	
	 /**
	  * The scanner result comes back in the "SCAN_RESULT" extra.
	  */
	 void onButtonScan() { 
        Intent intent = new Intent(this,CaptureActivity.class);
        intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
        startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN); 	    
	}
	
	 /**
	  * An empty document is refused here, so the commit branch only ever runs when there is at
	  * least one line.
	  */
	 void onButtonSend() {        	
		int iRcdCount = m_adapterForListView.getCount();
	 	if(iRcdCount<=0) {
			Toast.makeText(NewDocuBack.this, "无退货记录! ", Toast.LENGTH_SHORT).show();	   			
	 	}
	 	else {
	    	//调用下级窗口;
	        Intent intent = new Intent();
	    	intent.setClass(NewDocuBack.this, DialogYesNo.class);	    	 
	        intent.putExtra("message", "确定要提交此单据吗?");
	        intent.putExtra("int_value", 0);        
	        startActivityForResult(intent,REQUEST_CODE_COMMIT_DOCU);					
	 	}
	        		 
	}
	 
	 /**
	  * Asks for confirmation even when the list is empty; a confirmed clear also replaces the
	  * local document with a new one.
	  */
	 void onButtonClear() {          			
    	//调用下级窗口;
        Intent it=new Intent();
    	it.setClass(NewDocuBack.this, DialogYesNo.class);	
        it.putExtra("message", "是否确定全部清除!");
        it.putExtra("int_value", 0);
        startActivityForResult(it,REQUEST_CODE_CLEAR_ALL);	
		 
	}
    	    	 
    // 按钮点击事件;
    private View.OnClickListener onClickListener = new View.OnClickListener(){
    	@Override
    	public void onClick(View v) {
    		// Views whose id matches none of the six buttons are ignored.
    		int id = v.getId();
    		if (id == R.id.btnSelectVendor) {
    			onButtonSelectVendor();
    		} else if (id == R.id.btnEnter) {
    			onButtonEnter();
    		} else if (id == R.id.btnScan) {
    			onButtonScan();
    		} else if (id == R.id.btnSend) {
    			onButtonSend();
    		} else if (id == R.id.btnClear) {
    			onButtonClear();
    		} else if (id == R.id.btnSelectGoods) {
    			onButtonSelectGoods();
        	}
        }        
    }; 
    
    //// 'Go back' button click event;
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener(){
    	@Override
    	public void onClick(View v) {   		
    		Intent intent = new Intent();        
            // Result code 0 is Activity.RESULT_CANCELED; the local document is left as it is, so
            // it can be opened again later.
            setResult(0, intent);
			finish(); 
        }        
    };	
    
    //// 'Clear edit' button click event;
    private View.OnClickListener onClickListener_OfClearEdit = new View.OnClickListener(){
    	@Override
    	public void onClick(View v) {   		
    		// Emptying and refocusing prepares the field for the next scan or typed code.
    		m_editInput.setText("");
    		m_editInput.requestFocus();
        }        
    };    	
    
    // 处理listview被点击的事件;
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {  
        @Override  
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {  			
  
        	// The row is recorded both in the adapter and in m_iCurRow, which the edit and delete
        	// results depend on.
        	m_adapterForListView.setCurRow( position);  // 设置当前的行号;
			m_iCurRow = position;
			
			// The local record id is passed to GoodsBackEdit as "goodsback_id" so that it edits
			// this exact line.
			int iRcdId = (int)m_adapterForListView.getItemId(m_iCurRow); 

			String strGoodsId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_goods_id");
			String strRetailPrice = m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow, "c_retail_price");
			String strGoodsName = m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow, "c_goods_name");	  				       	            		
					
			// For example, "105.0" is parsed to 105.0 and rounded to 105.
			int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId));
			double dbRetailPrice = Double.parseDouble(strRetailPrice);				
			
            Intent intent = new Intent();
            intent.setClass(NewDocuBack.this, GoodsBackEdit.class);
            intent.putExtra("goods_id", iGoodsId);
            intent.putExtra("retail_price", dbRetailPrice);
            intent.putExtra("goods_name", strGoodsName);
            intent.putExtra("edit", true);
            intent.putExtra("goodsback_id", iRcdId);
            
			startActivityForResult(intent,REQUEST_CODE_GOODSBACK_EDIT);
        }          	
    };   
    
    // 处理listview被长按的事件;
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {  
		@Override  
    	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,  
                long id) {  			

        	// A long press also changes the current row, so a later edit or delete result acts on
        	// this row.
        	m_adapterForListView.setCurRow( position);  // 设置当前的行号;
			m_iCurRow = position;

	    	String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");
	    	
	    	// MainActivity.StringToDouble is used here, where the row click parses the id with
	    	// Double.parseDouble.
	    	int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);                    

	        Intent intent = new Intent();        	    	
	    	intent.setClass(NewDocuBack.this, GoodsInfoGo.class);
	    	
	        intent.putExtra("goods_id",iGoodsId);	   
	    	intent.putExtra("record_id", 0);    // 固定为0;	    	   
	    	intent.putExtra("see_edit_log", false);
	    	NewDocuBack.this.startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);        	    	
			// Returning true consumes the long press, so the row's normal click handler is not
			// also run.
			return true;
		}          	
	};     		
    	
	 /**
	  * Looks up the vendor m_iVendorId on the server and, when a row is found, shows "number name"
	  * and sets m_iVendorId to the id that came back. A failed query only shows a toast, and an
	  * empty result leaves the label unchanged.
	  */
	 void showVendorName() {
		ArrayList<ColumnProperty> columnPropertyArr_1 = new ArrayList<ColumnProperty>();
        columnPropertyArr_1.add(new ColumnProperty("供应商ID", "c_vendor_id", 80, Gravity.CENTER, 0));
        columnPropertyArr_1.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, Gravity.CENTER, 0));
        columnPropertyArr_1.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, Gravity.CENTER, 0));

        // The id is an int, so the filter needs no quoting; vendor 11 gives "c_vendor_id = 11".
        String strFilter = "c_vendor_id = " + Integer.toString(m_iVendorId);
        DbAccessAdapter adapterForListView_1 = new DbAccessAdapter(NewDocuBack.this);
        adapterForListView_1.setProperties("供货商名称子表", "t_vendor", "", "c_vendor_id", strFilter, "", columnPropertyArr_1, 
        		0, false, false);               
              	
		// 调用服务器获取数据;
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForListView_1);
		if(iRet != 1){  // 获取失败;
        		Toast.makeText(NewDocuBack.this, adapterForListView_1.m_strErrMsg, Toast.LENGTH_SHORT).show();	            		
    	}
    	else { // 查询成功；
    			
        	int iRow = 0;	 // 当前行数;        	        	

        	if(adapterForListView_1.getCount() > 0) {
	        	String strId = adapterForListView_1.getItemText(iRow, 0);       
	        	String strNo = adapterForListView_1.getItemText(iRow, 1);            		
	        	String strName = adapterForListView_1.getItemText(iRow, 2);   	 
	        	// The id text is parsed as double and rounded, as elsewhere in this class.
	        	double d = Double.parseDouble(strId);
	        	m_iVendorId = (int)Math.round(d);
		        TextView	tip_text=(TextView)findViewById(R.id.txtVendorName);   	        			
		        tip_text.setText(strNo + " " + strName);	        		
        	}

        }
	}
	    
	 /**
	  * Resolves the input to goods on the server. An empty input opens GoodsSelect. A numeric
	  * input shorter than 7 characters is matched as an exact id, a numeric input of 7 or more
	  * characters as part of a barcode, and anything else as part of the name. The hits go into
	  * SelectGoodsActivity's static adapter: one hit goes straight to BatchSelect, several open
	  * SelectGoodsActivity to pick one, and none shows a toast.
	  */
	 void queryGoodsInfo() {

        String strGoodsId = m_editInput.getText().toString();
        if(strGoodsId.length() == 0) {        	
    		Intent intent = new Intent( this, GoodsSelect.class);   
    		
    		startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
        }
        else {  // 编号
            // The text stays selected, so when nothing is found the user can type over it at once.
            m_editInput.selectAll();

			String	strFilter;	

        	if(GoodsInfo.isNumeric(strGoodsId)) {
        		// For example, "1234" gives "c_goods_id =1234", while a 13-digit barcode falls
        		// into the like branch.
        		if(strGoodsId.length() < 7) {
            		strFilter = "c_goods_id =" + strGoodsId;  
        		}
        		else {
            		// Single quotes are doubled so the input cannot end the quoted literal early.
            		strFilter = "c_barcode like '%%" + strGoodsId.replace("'", "''") + "%%'";         			
        		}
        	}
        	else {
        		strFilter = "c_goods_name like '%%" + strGoodsId.replace("'", "''") + "%%'";
 
        	}     
        	
    		// 查询货品;
        	SelectGoodsActivity.m_adapterForListView.setProperties("货品选择_移动终端", "vw_goods1", "t_goods", 
        			"c_goods_id",  strFilter, "", SelectGoodsActivity.m_columnPropertyArr, 0, false, false);       

				
        	int iRet = MainActivity.m_dbAccess.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);
        	if(iRet != 1) {
        		Toast.makeText(this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();	        		        		
        	}
        	else {
	        	if(SelectGoodsActivity.m_adapterForListView.getCount() > 0) {

	        		// With exactly one match there is nothing to choose, so its fields are read
	        		// from row 0 and the batch step starts directly.
	        		if(SelectGoodsActivity.m_adapterForListView.getCount() == 1) {
			       		String strGoodsId2 = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
						String strInPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_in_price");
						String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_retail_price");
						String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_goods_name");
						String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_barcode");	  				       	            		
								
			 				int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId2));
							double dbInPrice = Double.parseDouble(strInPrice);
							double dbRetailPrice = Double.parseDouble(strRetailPrice);

			                Intent intent = new Intent();
			                intent.setClass(NewDocuBack.this, BatchSelect.class);
			                
			                intent.putExtra("goods_id", iGoodsId);
			                intent.putExtra("retail_price", dbRetailPrice);
			                intent.putExtra("goods_name", strGoodsName);
			                intent.putExtra("barcode", strBarcode);

			                startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);        	
			                
	        		}
	        		else {

	    				//调用下级窗口; 多条记录： 选择;
	    		        Intent intent = new Intent();
	    		    	intent.setClass(NewDocuBack.this, SelectGoodsActivity.class);
	    		        
	    				startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS);           
	        		}
	        		
	            	// The input is cleared only when at least one goods was found.
	            	m_editInput.setText("");    // 输入框内容清空

	        	}
	        	else {
					Toast.makeText(this, "商品不存在!", Toast.LENGTH_SHORT).show();	        		
	        	}
        	}
            
        }	    	
	}	
    
	// 获取数量和共计金额分别填充到合适的位置;
	 void ShowRowCountAndTotalAmount() { 

		String strRowCount = Integer.toString(m_adapterForListView.getCount()) + "行";

		String strTotalQty = String.format("%.2f",m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_back_qty")));

		String strTotalAmount = String.format("%.2f",m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_back_taxamount")));

		TextView tip_text = (TextView)findViewById(R.id.txtSum);   	        			
		tip_text.setText("合计: " + " " + strRowCount + "  总数量:" + strTotalQty + "  总金额:" + strTotalAmount);    	      
	  				
	}
	 
	 /**
	  * Fetches the row whose index column equals the minimum of that column in the table and
	  * returns its id; the result is 0 when the query fails or finds no row.
	  */
	 int getFirstRcdId(String tableName,String indexColumn) {      	
		 int iFirstRcdId=0;
        ArrayList<ColumnProperty> columnPropertyArr_1 = new ArrayList<ColumnProperty>();
        // 这样可以获取第一个记录的id;
        columnPropertyArr_1.add(new ColumnProperty(indexColumn, indexColumn, 0, Gravity.CENTER,4));
        
        String strFilter = indexColumn + " = (select min(" + indexColumn + ") from " + tableName + ")"; 
        DbAccessAdapter adapterForListView_1 = new DbAccessAdapter(NewDocuBack.this);
        adapterForListView_1.setProperties("", tableName, "", indexColumn, strFilter, "", columnPropertyArr_1, 
        		0, false, false);               	
              	
		// 调用服务器获取数据;
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForListView_1);
		if(iRet != 1){  // 获取失败;
    		Toast.makeText(NewDocuBack.this, adapterForListView_1.m_strErrMsg, Toast.LENGTH_SHORT).show();	            		
    	}
    	else {

        	if(adapterForListView_1.getCount() > 0) {
	        	String rcdId = adapterForListView_1.getFormatedItemTextByColumnNameInDb(0, indexColumn);
	        	iFirstRcdId = Integer.parseInt(rcdId);
        	}
        }	  
    	return iFirstRcdId;
    }
	 
	 /**
	  * Reads vendors flagged c_is_vendor = 1 from the server and returns the id from the first row
	  * returned, or 0 on failure or when none exist. Unlike showVendorName, this query passes
	  * c_vendor_id and 1 where that method passes an empty string and 0.
	  */
	 int getFirstVendorId() {      	
		 
		 int iFirstId=0, iRet;

		 String indexColumn = "c_vendor_id";
		 ArrayList<ColumnProperty> columnPropertyArr_1 = new ArrayList<ColumnProperty>();
        columnPropertyArr_1.add(new ColumnProperty("供应商ID", indexColumn, 80, Gravity.CENTER, 0));
        columnPropertyArr_1.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, Gravity.CENTER, 0));
        columnPropertyArr_1.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, Gravity.CENTER, 0));
        
        String strFilter = "c_is_vendor = 1" ;  // where 
        DbAccessAdapter adapterForListView_1 = new DbAccessAdapter(NewDocuBack.this);
        adapterForListView_1.setProperties("供货商名称子表", "t_vendor", "", indexColumn, strFilter, "c_vendor_id", columnPropertyArr_1, 
        		1, false, false);   
              	
		// 调用服务器获取数据;
		iRet= MainActivity.m_dbAccess.queryDataForAdapter(adapterForListView_1);
		if(iRet != 1){  // 获取失败;
    		Toast.makeText(NewDocuBack.this, adapterForListView_1.m_strErrMsg, Toast.LENGTH_SHORT).show();	            		
    	}
    	else {

        	if(adapterForListView_1.getCount() > 0) {
	        	String rcdId = adapterForListView_1.getItemText(0, 0);
	        	iFirstId = (int)Math.round(Double.parseDouble(rcdId));
        	}
        }	  
    	return iFirstId;
    }
	 
	 /**
	  * Works like getFirstVendorId on t_client, with c_is_client = 1, and returns the first client
	  * id, or 0.
	  */
	 int getFirstClientId() {      	
		 
		 int iFirstId=0, iRet;

		 String indexColumn = "c_client_id";
		 ArrayList<ColumnProperty> columnPropertyArr_1 = new ArrayList<ColumnProperty>();
        columnPropertyArr_1.add(new ColumnProperty("客户ID", indexColumn, 80, Gravity.CENTER, 0));
        columnPropertyArr_1.add(new ColumnProperty("客户编号", "c_client_no", 80, Gravity.CENTER, 0));
        columnPropertyArr_1.add(new ColumnProperty("客户名称", "c_client_name", 80, Gravity.CENTER, 0));
        
        String strFilter = "c_is_client = 1" ;  // where 
        DbAccessAdapter adapterForListView_1 = new DbAccessAdapter(NewDocuBack.this);
        adapterForListView_1.setProperties("客户名称子表", "t_client", "", indexColumn, strFilter, "c_client_id", columnPropertyArr_1, 
        		1, false, false);   
              	
		// 调用服务器获取数据;
		iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForListView_1);
		if(iRet != 1){  // 获取失败;
    		Toast.makeText(NewDocuBack.this, adapterForListView_1.m_strErrMsg, Toast.LENGTH_SHORT).show();	            		
    	}
    	else {

        	if(adapterForListView_1.getCount() > 0) {
	        	String rcdId = adapterForListView_1.getItemText(0, 0);
	        	iFirstId = (int)Math.round(Double.parseDouble(rcdId));
        	}
        }	  
    	return iFirstId;
    }


	// 按照给出的商品id获取当前的库存批号;
	 int getBatchId(int iGoodsId) {   
		 int iBatchId = 0;	        	   	            		  	            	
		
		 ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		 columnPropertyArr.add(new ColumnProperty("goodsin_id", "c_goodsin_id", 80, Gravity.CENTER, 4));
 		             
		 String strFilter1 = String.format("p_get_batch_store_by_goodsid %d,%d,%d", MainActivity.m_lShopId, MainActivity.m_lDepartId, iGoodsId);
		 DbAccessAdapter adapterForListView = new DbAccessAdapter(this);	               
		 adapterForListView.setProperties("", "", "", "c_goodsin_id", strFilter1, "", columnPropertyArr, 
        		0, false, true);     
        
		 // 调用服务器获取数据;
		 int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForListView);
       
        if(iRet != 1) {
        			Toast.makeText(this, adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();	        
        }
        else {	            	
        	if(adapterForListView.getCount() > 0) {
        		   String  strId = adapterForListView.getItemText(0, 0);
        		   iBatchId = (int)Math.round(Double.parseDouble(strId));
        	}
        }        
		 
		 return iBatchId;
	 }
	 
	 // 按照给出的商品id获取最后一个库存批号;
	 int getLastBatchId(int iGoodsId ) {
		 int iBatchId = 0;	        	   	            		  	            	
		
		 ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		 columnPropertyArr.add(new ColumnProperty("goodsin_id", "c_goodsin_id", 80, Gravity.CENTER, 4));
 		             
		 String strFilter1 = String.format("p_get_last_batch_store_by_goodsid %d,%d,%d", MainActivity.m_lShopId, MainActivity.m_lDepartId, iGoodsId);
		 DbAccessAdapter adapterForListView = new DbAccessAdapter(this);	               
		 adapterForListView.setProperties("", "", "", "c_goodsin_id", strFilter1, "", columnPropertyArr, 
       		0, false, true);     
       
		 // 调用服务器获取数据;
		 int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForListView);
      
       if(iRet != 1) {
       			Toast.makeText(this, adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();	        
       }
       else {	            	
       	if(adapterForListView.getCount() > 0) {
       		   String  strId = adapterForListView.getItemText(0, 0);   //0:c_goodsin_id;
       		   iBatchId = (int)Math.round(Double.parseDouble(strId));
       	}
       }        
		 
		 return iBatchId;
	 } 
	 
     // 检查入库单明细表中指定的c_goodsin_id的记录是否存在?
	 boolean checkBatchIdExists(int iBatchId) {      	
		 boolean blRet = false;
		 int iRet=0;

		 String tableName = "采购入库单明细";
		 String indexColumn = "c_goodsin_id";
			
		 ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("goodsin_id", indexColumn, 80, Gravity.CENTER, 4));
        
        String strFilter = String.format("%s = %d", indexColumn, iBatchId);  // where 

        DbAccessAdapter adapterForListView = new DbAccessAdapter(NewDocuBack.this);
        adapterForListView.setProperties(tableName, "t_goodsin", "", indexColumn, strFilter, "", columnPropertyArr, 
        		0, false, false);   
              	
		// 调用服务器获取数据;
		iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForListView);
		if(iRet != 1){  // 获取失败;
    		Toast.makeText(NewDocuBack.this, adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();	            		
    	}
    	else {

        	if(adapterForListView.getCount() > 0) {	        		
        		blRet = true;
        	}
        }	  
       
    	return blRet;    	
    }

	
	/**
	 * Takes a document whose sending stopped part way off the server again, the lines sent so far
	 * first and then the header, so that the local document, which is kept, is sent again whole.
	 */
	private void deleteSentPart(int iDocuId, ArrayList<Integer> sentRcdIds) {
		// When the first line already fails, the list is empty and only the header row is deleted.
		for (int iSentRcdId : sentRcdIds) {
			MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "退货单明细", "t_goodsback", "c_goodsback_id", iSentRcdId);
		}
		MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "退货单", "t_docuback", "c_docuback_id", iDocuId);
	}
}
