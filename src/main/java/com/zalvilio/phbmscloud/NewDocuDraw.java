/*
 * Edits one local draft of a goods-draw document and sends it to the server. onCreate reads the
 * draft's header and lines from the local store through MainActivity into m_adapterForListView.
 * Each button or list tap starts a child activity, and onActivityResult handles what comes back,
 * choosing a branch by request code. A new line goes from a goods lookup (typed text, scan or
 * picker) to BatchSelect, then to NewGoodsDraw, and ends as a new local record. Sending inserts a
 * header row, then one detail row per list row, and deletes the local records and document only
 * after every insert has succeeded.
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

public class NewDocuDraw extends Activity {
	
	private EditText m_editInput;
	//
	private int m_iCurDocuId = 0;	
	/**
	 * Set in onCreate from getFirstShopId (the lowest-id t_client row with c_is_client = 0, or 0).
	 * Used only as the shop argument when the department is changed.
	 */
	int m_iFirstShopId = 0;
	/**
	 * Department whose number and name showDepart1Name shows. Taken from the local document, and
	 * replaced only when updateDocuDepart1Id reports success.
	 */
	private int m_iDepart1Id = 0;
	
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	
	/**
	 * Each child activity gets its own code so onActivityResult can tell the results apart.
	 * REQUEST_CODE_COMMIT_DOCU is public because a successful send also passes it to setResult as
	 * this activity's result code, where the caller can check it.
	 */
	private static final int REQUEST_CODE_CAMERA_SCAN = 1702;
    private static final int REQUEST_CODE_SELECT_DEPART1 = 1701; 
    private static final int REQUEST_CODE_SELECT_GOODS = 1703;    
    private static final int REQUEST_CODE_NEW_GOODS_DRAW = 1704;    
    private static final int REQUEST_CODE_SELECT_BATCH = 1705;   
    private static final int REQUEST_CODE_GOODS_DRAW_EDIT = 1706;
    private static final int REQUEST_CODE_CLEAR_ALL = 1708;
    public static final int REQUEST_CODE_COMMIT_DOCU = 1709;
    /**
     * Used for GoodsSelect from two places: the select-goods button, and queryGoodsInfo when the
     * input is empty.
     */
    private static final int REQUEST_CODE_GOODS_SELECT = 8888;
    /**
     * Row last tapped or long-pressed. The edit and delete results from GoodsDrawEdit act on this
     * row, so it must still point at the same row when that result comes back.
     */
    private int m_iCurRow = 0;
    /**
     * Result codes from GoodsInfoGo choose which screen opens next. See the last branch of
     * onActivityResult.
     */
    private static final int REQUEST_CODE_GOODS_INFO_GO = 999901;
	
    /**
     * Column set shared by the header list and the data adapter. ShowRowCountAndTotalAmount finds
     * c_out_qty and c_in_taxamount in it by their database names, so both entries must stay.
     */
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	
	/**
	 * Built with a null context. onCreate sets m_context before setProperties and before the
	 * adapter is attached to the list.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
		
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
       setContentView(R.layout.new_docu_draw);
		    
       Intent intent = getIntent();
       // When the caller passes no docu_id the value is 0, and every later local call uses that 0
       // as the document id.
       m_iCurDocuId = intent.getIntExtra("docu_id", 0);
       
	   m_editInput = (EditText)findViewById(R.id.editText);
	   // Selecting all on focus lets the next typed or scanned code replace the previous one
	   // instead of being appended to it.
	   m_editInput.setSelectAllOnFocus(true);
	   //
	   ImageButton btnGoBack = (ImageButton)this.findViewById(R.id.btnGoBack);
	   btnGoBack.setOnClickListener(onClickListener_OfGoBack);	 	 
       ///////////////////////////////////////////////////
       Button btnSelectDepart1 = (Button)this.findViewById(R.id.btnSelectDepart1);
       btnSelectDepart1.setOnClickListener(onClickListener);	
       Button btnEnter = (Button)this.findViewById(R.id.btnEnter);
       btnEnter.setOnClickListener(onClickListener); 
       Button btnScan = (Button)this.findViewById(R.id.btnScan);
       btnScan.setOnClickListener(onClickListener); 
       Button btnSend = (Button)this.findViewById(R.id.btnSend);
       btnSend.setOnClickListener(onClickListener); 
       Button btnClear = (Button)this.findViewById(R.id.btnClear);
       btnClear.setOnClickListener(onClickListener); 
       Button btnSelectGoods = (Button)this.findViewById(R.id.btnSelectGoods);
       btnSelectGoods.setOnClickListener(onClickListener);        
       
       ImageButton btnClearEdit = (ImageButton)findViewById(R.id.btnClearEdit);
       btnClearEdit.setOnClickListener(onClickListener_OfClearEdit);
       //////////////////////////////////////////////////////////////////////
       m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);  
       m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);  
       //////////////////////////////////////////////////////////////////////
	   m_columnPropertyArr.clear();
	   
	   // Each entry pairs a display title with a database column name. Widths, gravity and the
	   // last number are passed to the adapter unchanged.
	   m_columnPropertyArr.add(new ColumnProperty("资料ID","c_goods_id",0,Gravity.CENTER,4));
	   m_columnPropertyArr.add(new ColumnProperty("品名","c_goods_name",170,Gravity.LEFT,0));	   
	   m_columnPropertyArr.add(new ColumnProperty("单位","c_goodsunit_name",0,Gravity.CENTER,0));
	   m_columnPropertyArr.add(new ColumnProperty("规格","c_goods_packspec",0,Gravity.LEFT,0));
	   m_columnPropertyArr.add(new ColumnProperty("数量","c_out_qty",70,Gravity.RIGHT,6));
	   m_columnPropertyArr.add(new ColumnProperty("进价","c_in_price_of_tax",70,Gravity.RIGHT,6));
	   m_columnPropertyArr.add(new ColumnProperty("售价","c_out_price_of_tax",0,Gravity.RIGHT,6));
	   m_columnPropertyArr.add(new ColumnProperty("零售价","c_sale_price",0,Gravity.RIGHT,6));
	   m_columnPropertyArr.add(new ColumnProperty("金额","c_in_taxamount",70,Gravity.RIGHT,6));
	   
	   // The header row list uses the same column set and data adapter, so its columns line up
	   // with the data rows below it.
	   ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
	   adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
	   m_listViewOfColumn.setAdapter(adapterOfColumn);
	   /////////////////////////////////////////////
		m_adapterForListView.m_context = this;
		// The adapter is keyed by c_goodsout_id. getItemId(row) is treated throughout as the local
		// record id for deleting, editing and sending.
		m_adapterForListView.setProperties("","vw_goodsout","t_goodsout","c_goodsout_id",
				"c_docuout_id = 0","",m_columnPropertyArr,0,false,false);		
		m_listViewOfData.setAdapter(m_adapterForListView);
		m_listViewOfData.setOnItemClickListener(onItemClickListener);	
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
		
		DocuInfo docuInfo = new DocuInfo();
		// A negative return means the document was not found or not read. m_iDepart1Id then stays
		// 0 and the department label is left untouched.
		int iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, docuInfo);
		if (iRet < 0) {
			Toast.makeText(this, "getLocalDocuInfo failed! "+Integer.toString(m_iCurDocuId),Toast.LENGTH_SHORT).show();
		} else {
			m_iDepart1Id = docuInfo.m_iDepart1_Id;
			showDepart1Name();
		}
		// Fills the adapter with this document's local lines. The last argument is a record id: 0
		// here, and the id of the newly added record after a line is added.
		MainActivity.m_mainActivity.retrieveGoodsRcdFromLocal(m_adapterForListView,m_iCurDocuId,0);
		///确定本地数据库有一个有效的shop_id
		m_iFirstShopId = getFirstShopId();
		//
		ShowRowCountAndTotalAmount();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are matched by request code, and most branches also require RESULT_OK. Cancelled
        // dialogs and pickers therefore change nothing.
        super.onActivityResult(requestCode, resultCode, data);        
        
        // A scan result is used only when data is present, the result is RESULT_OK and the scanned
        // text is non-empty.
        if (requestCode == REQUEST_CODE_CAMERA_SCAN) { 	    	   
        	// Handle scan intent
        	if (data != null) {
        		// Handle successful scan
        		String contents = data.getStringExtra("SCAN_RESULT");
        		data.getStringExtra("SCAN_RESULT_FORMAT");
        		

        		if (resultCode == RESULT_OK && contents.length()>0) {       			
        			// The scanned code goes into the input box so queryGoodsInfo handles it
        			// exactly like typed text. For example, a 13-digit code is longer than 6
        			// digits and is matched against c_barcode.
        			m_editInput.setText(contents);
        			queryGoodsInfo();
        		}
        	}
    	////////////////////////
        } else if ((requestCode == REQUEST_CODE_SELECT_DEPART1) && (resultCode == RESULT_OK)) {
        	// SelectDepart returns the chosen department under depart_id.
        	Bundle bundle = data.getExtras();
        	int iDepart1Id = bundle.getInt("depart_id");
		 	
		 	// Only a return of 1 counts as saved. On any other value the old id is kept, and
		 	// showDepart1Name shows the old department again.
		 	if (MainActivity.m_mainActivity.updateDocuDepart1Id(m_iCurDocuId, m_iFirstShopId, iDepart1Id) == 1) {
		 		m_iDepart1Id = iDepart1Id;
		 	}
		 	showDepart1Name();
        } else if ((requestCode == REQUEST_CODE_SELECT_GOODS) && (resultCode == RESULT_OK)) {        	
        	////////////////////////////////
        	Bundle bundle = data.getExtras();
        	// sel is a row index into SelectGoodsActivity's static adapter. queryGoodsInfo filled
        	// that adapter just before starting the picker, so the index only makes sense against
        	// that query's rows.
        	int iSel = bundle.getInt("sel");
        	
        	String strGoodsId = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goods_id");
        	String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_retail_price");   
        	String strBatchPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel,"c_batch_price");       
        	String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_goods_name");
        	String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_barcode");  
        	
        	// The id text may carry a fractional part, so it is parsed as a double and rounded.
        	// For example, "123.0" becomes 123.
        	int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId));
    		double dbRetailPrice = Double.parseDouble(strRetailPrice);
    		double dbBatchPrice = Double.parseDouble(strBatchPrice);
        	
        	Intent intent = new Intent();
        	intent.setClass(this, BatchSelect.class);        	
        	intent.putExtra("goods_id", iGoodsId);
			intent.putExtra("retail_price", dbRetailPrice);
			intent.putExtra("batch_price", dbBatchPrice);
			intent.putExtra("goods_name", strGoodsName);
			intent.putExtra("barcode", strBarcode);
			intent.putExtra("in_price_visible", false);
			startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);
        } else if ((requestCode == REQUEST_CODE_GOODS_SELECT) && (resultCode == RESULT_OK)) {
        	// GoodsSelect returns the goods fields directly in its extras instead of a row index.
        	Bundle bundle = data.getExtras();
        	int iGoodsId = bundle.getInt("goods_id");
			String strGoodsName = bundle.getString("goods_name"); 
			String strBarcode = bundle.getString("barcode"); 
			bundle.getDouble("in_price");
			double dbBatchPrice = bundle.getDouble("batch_price");
			double dbRetailPrice = bundle.getDouble("retail_price");
						
        	// This builds the same BatchSelect request as the branch above, so both ways of
        	// picking goods go on to batch selection.
        	Intent intent = new Intent();
        	intent.setClass(this, BatchSelect.class);        	
        	intent.putExtra("goods_id", iGoodsId);
			intent.putExtra("retail_price", dbRetailPrice);
			intent.putExtra("batch_price", dbBatchPrice);
			intent.putExtra("goods_name", strGoodsName);
			intent.putExtra("barcode", strBarcode);
			intent.putExtra("in_price_visible", false);
			startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);
        } else if ((requestCode == REQUEST_CODE_SELECT_BATCH) && (resultCode == RESULT_OK)) {
           	// BatchSelect sends back the goods fields plus the chosen batch (goodsin_id), its in
           	// price and its batch_store.
           	Bundle bundle = data.getExtras();
        	int iGoodsId = bundle.getInt("goods_id");
			double dbRetailPrice = bundle.getDouble("retail_price");
			double dbBatchPrice = bundle.getDouble("batch_price");
			String strGoodsName = bundle.getString("goods_name");
			String strBarcode = bundle.getString("barcode");
	    	int iBatchId = bundle.getInt("goodsin_id");
	    	double dbInPrice = bundle.getDouble("in_price");
	        double dbBatchStore = bundle.getDouble("batch_store");
			// All goods and batch values go on to NewGoodsDraw together with this document's id.
			Intent intent = new Intent();
			intent.setClass(this, NewGoodsDraw.class);				
			//
			intent.putExtra("docuout_id", this.m_iCurDocuId);
			//
			intent.putExtra("goods_id", iGoodsId);
			intent.putExtra("retail_price", dbRetailPrice);	
			intent.putExtra("batch_price", dbBatchPrice);	
			intent.putExtra("goods_name", strGoodsName);	
			intent.putExtra("barcode", strBarcode);
			//
			intent.putExtra("goodsin_id", iBatchId);		
			intent.putExtra("in_price", dbInPrice);	
			intent.putExtra("batch_store", dbBatchStore);
			
			startActivityForResult(intent, NewDocuDraw.REQUEST_CODE_NEW_GOODS_DRAW);
        } else if ((requestCode == REQUEST_CODE_NEW_GOODS_DRAW) && (resultCode == RESULT_OK)) {
        	// NewGoodsDraw returns the entered quantity and memo along with the goods, batch and
        	// price values it was given.
        	Bundle bundle = data.getExtras();
        	int iGoodsId = bundle.getInt("goods_id");
    		double dbQty = bundle.getDouble("qty");
        	String strMemo = bundle.getString("memo");
        	
        	double dbRetailPrice = bundle.getDouble("retail_price");        	
        	String strGoodsName = bundle.getString("goods_name");
        	int iBatchId = bundle.getInt("goodsin_id");
       	
        	double dbInPrice = bundle.getDouble("in_price");
        	double dbBatchPrice = bundle.getDouble("batch_price");
        	
        	// The batch price fills several of the price arguments. A return of 0 or less means no
        	// local record was created.
        	int iRcdId = MainActivity.m_mainActivity.newLocalGoodsRcd(m_iCurDocuId, iGoodsId, iBatchId, dbQty, dbInPrice, dbBatchPrice, 
     			   dbBatchPrice, dbBatchPrice, dbRetailPrice, dbRetailPrice,
     			   dbBatchPrice, 1, 1,"", strGoodsName, strMemo);
        	if (iRcdId <= 0) {
     		   Toast.makeText(this, "添加领用记录失败!", Toast.LENGTH_SHORT).show();
     	   } else {
     		   // Reloads the list, passing the new record id.
     		   MainActivity.m_mainActivity.retrieveGoodsRcdFromLocal(m_adapterForListView,m_iCurDocuId,iRcdId);
   			   // The scroll to the last row is posted with a 200 ms delay instead of run at once,
   			   // so it happens after the list has taken in the reloaded rows.
   			   Handler handler = new Handler();
        	   handler.postDelayed(new Runnable(){
       
            @Override
            public void run() {
         	   m_listViewOfData.setSelection(m_listViewOfData.getCount()-1);
            }
        	   }, 200);
   			   ShowRowCountAndTotalAmount();
     	   }
        } else if ((requestCode == REQUEST_CODE_GOODS_DRAW_EDIT) && (resultCode == RESULT_OK)) {
        	// After an edit only the row at m_iCurRow is read again from the local store. The rest
        	// of the list stays as loaded.
        	MainActivity.m_mainActivity.retrieveOneGoodsRcdFromLocal(m_adapterForListView,m_iCurRow);
        	m_adapterForListView.notifyDataSetChanged();
        	ShowRowCountAndTotalAmount();
        } else if ((requestCode == REQUEST_CODE_GOODS_DRAW_EDIT) && (resultCode == 1710)) {
        	// The adapter's item id is the local record id of the row.
        	int iGoodsRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);
 		    int iRet = MainActivity.m_mainActivity.deleteLocalGoodsRcd(iGoodsRcdId);
 		    // Only a return of 1 counts as deleted. On anything else the row stays in the list and
 		    // the totals are unchanged.
 		    if (iRet != 1) {
 		    	Toast.makeText(this, "delete goods rcd failed!", Toast.LENGTH_SHORT).show();
 		    } else {
 		    	m_adapterForListView.removeItem(m_iCurRow);
 		    	m_adapterForListView.notifyDataSetChanged();
 		    	ShowRowCountAndTotalAmount();
 		    }
        } else if ((requestCode == REQUEST_CODE_CLEAR_ALL) && (resultCode == RESULT_OK)) {
        	// Clearing deletes each local line by its record id, then empties the adapter, then
        	// deletes the local document. The order matters: the ids are read from the adapter, so
        	// the lines must be deleted before it is cleared.
        	int iRcdCount = m_adapterForListView.getCount();
        	
        	for (int iRcd=0;iRcd<iRcdCount;iRcd++) {
        		int iRcdId = (int)m_adapterForListView.getItemId(iRcd);       		
        		MainActivity.m_mainActivity.deleteLocalGoodsRcd(iRcdId);        		
        	}
        	m_adapterForListView.clearItem();        	      	
        	///
        	MainActivity.m_mainActivity.deleteLocalDocu(m_iCurDocuId);
        	/////////////
        	int iVendorId = getFirstVendorId();
        	// Vendor and client come from the lowest-id matching rows. Either is 0 if the query
        	// fails or finds nothing.
        	int iClientId = getFirstClientId();
  	       	
  	       // A fresh local document of type 5 replaces the deleted one, with the first vendor and
  	       // client, so the screen stays usable after clearing. On failure m_iCurDocuId keeps the
  	       // non-positive value.
  	       m_iCurDocuId = MainActivity.m_mainActivity.newLocalDocu(MainActivity.m_dbAccess.m_loginInfo, MainActivity.DOCU_TYPE_DRAW,iVendorId,iClientId);
		   if (m_iCurDocuId <= 0) {
			   Toast.makeText(this, "新建调拨单失败!", Toast.LENGTH_SHORT).show();
			   return;
		   }
		   //以上为下次使用作准备
		   DocuInfo docuInfo = new DocuInfo();
		   // Reads the new document back to pick up whatever department it starts with.
		   int iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, docuInfo);
			if (iRet < 0) {
				Toast.makeText(this, "getLocalDocuInfo failed! "+Integer.toString(m_iCurDocuId),Toast.LENGTH_SHORT).show();
			} else {
				m_iDepart1Id = docuInfo.m_iDepart1_Id;
			}
			// Shows the new department, or clears the label when no department row matches.
			showDepart1Name();
			ShowRowCountAndTotalAmount();
   			/////////////    
			return;
        } else if ((requestCode == REQUEST_CODE_COMMIT_DOCU) && (resultCode == RESULT_OK)) {       	
        	//
			DocuInfo docuInfo = new DocuInfo();
			// Commit runs only after the DialogYesNo confirmation started by onButtonSend has
			// returned RESULT_OK.
			int iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, docuInfo);
			if (iRet < 0) {
				Toast.makeText(this, "getLocalDocuInfo failed! "+Integer.toString(m_iCurDocuId),Toast.LENGTH_SHORT).show();
			} else {
				// The columns and the values below must stay in the same order. The document
				// number is sent empty, and c_source_docu receives the local document id.
				String strColumns = "c_docuout_no,c_docutype_id,c_shop_id,c_depart_id,c_user_id,c_emp_id,c_client_id,c_depart1_id,c_source_docu";
				String strValues = String.format(" values ('',%d,%d,%d,%d,%d,%d,%d,%d)", 
						docuInfo.m_btDocuType,docuInfo.m_iShopId,docuInfo.m_iDepartId,docuInfo.m_iUserId,
						docuInfo.m_iEmpId,docuInfo.m_iClientId,docuInfo.m_iDepart1_Id,docuInfo.m_iDocuId);
				
				// Returns the server id of the new header row. A value of 0 or less means the
				// insert failed and mErrMsg holds the reason.
				int newDocuId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "领用单","t_docuout","c_docuout_id", strColumns,strValues,"");
				if (newDocuId > 0) {
					// The header row must exist before any detail row, because each detail carries
					// newDocuId. If one detail fails, the header and the earlier details are
					// deleted from the server again, and the method returns with every local
					// record and the local document still present.
					int iRcdCount = m_adapterForListView.getCount();
					
					// Collects the server ids of the detail rows inserted so far, so
					// deleteSentPart can remove exactly those if a later row fails.
					ArrayList<Integer> sentRcdIds = new ArrayList<Integer>();
					for (int iRcd=0;iRcd<iRcdCount;iRcd++) {
						int iRcdId = (int)m_adapterForListView.getItemId(iRcd);
						//
						GoodsRcdInfo goodsRcdInfo = new GoodsRcdInfo();
						// A return of 1 means the local line was read into goodsRcdInfo.
						int iRet1 = MainActivity.m_mainActivity.getLocalGoodsRcdInfo(iRcdId,goodsRcdInfo);
						if (iRet1 != 1) {
							Toast.makeText(this, "get local goods rcd info failed!", Toast.LENGTH_SHORT).show();
							deleteSentPart(newDocuId, sentRcdIds);
							return;
						}
						////////////////////////////////
				    	int iBatchId = goodsRcdInfo.iBatchId;
				    	//
				    	if (!this.checkBatchIdExists(iBatchId)) {   //某些没有库存的品种会进入此
				    		iBatchId = this.getBatchId(goodsRcdInfo.iGoodsId);
				    		if (iBatchId <= 0) {
				    			Toast.makeText(this, goodsRcdInfo.strGoodsName1+"没有批次库存!",Toast.LENGTH_SHORT).show();
				    			deleteSentPart(newDocuId, sentRcdIds);
				    			return;
				    		}					    		
				    	}
						///////////////////////////////					
					    String strColumns1 = "c_docuout_id,c_goodsin_id,c_out_price_of_tax,c_out_qty,c_shop_id1,c_depart_id1,c_memo,c_goods_id1,c_source_id";
					    // 备注中的单引号需转义
					    String strMemo = goodsRcdInfo.strMemo == null ? null : goodsRcdInfo.strMemo.replace("'", "''");
					    // Locale.US makes the decimal separator a point. For example, a quantity
					    // of 2.5 is written as 2.50000. c_source_id receives the local record id.
					    String strValues1 = String.format(Locale.US, " values (%d,%d,%.5f,%.5f,%d,%d,'%s',%d,%d)", 
					    		newDocuId,iBatchId,goodsRcdInfo.dbOutPrice,goodsRcdInfo.dbQty,docuInfo.m_iShopId,docuInfo.m_iDepartId,strMemo,goodsRcdInfo.iGoodsId,goodsRcdInfo.iGoodsRcdId);
					    
					    int newGoodsOutId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "领用单明细","t_goodsout","c_goodsout_id", strColumns1,strValues1,"");
					    if (newGoodsOutId <= 0) {
					    	// Shows the server's error message before the partial send is taken
					    	// back off the server.
					    	Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
					    	deleteSentPart(newDocuId, sentRcdIds);
					    	return;
					    }
					    sentRcdIds.add(newGoodsOutId);
					}
					Toast.makeText(this, "发送完成! 在服务器上的单号:"+Integer.toString(newDocuId),Toast.LENGTH_LONG).show();
		        	// Runs only after every detail row has been inserted. Only then are the local
		        	// lines and the local document removed.
		        	for (int iRcd=0;iRcd<iRcdCount;iRcd++) {
		        		int iRcdId = (int)m_adapterForListView.getItemId(iRcd);       		
		        		MainActivity.m_mainActivity.deleteLocalGoodsRcd(iRcdId);        		
		        	}
		        	m_adapterForListView.clearItem();  
		        	//
		        	MainActivity.m_mainActivity.deleteLocalDocu(m_iCurDocuId);
		        	Intent intent = new Intent();
		        	setResult(NewDocuDraw.REQUEST_CODE_COMMIT_DOCU, intent);
		        	intent.putExtra("new_docu_id", newDocuId);
		        	finish();
				} else {
					// The header insert failed, so nothing is on the server yet and the local
					// document is kept as it was.
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
					return;
				}
			}

        	
        } else if (requestCode == REQUEST_CODE_GOODS_INFO_GO && data != null) { 
        			Bundle bundle = data.getExtras();
        			bundle.getInt("record_id");
    	        	int iGoodsId = bundle.getInt("goods_id");
    	        	// One intent is shared by all the branches below, and each branch sets its own
    	        	// target class.
    	        	Intent intent = new Intent();
    	        	if (resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO) {
    	        		//
    		    		boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
    		        	if (!blEnable) {
    		        		Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    		        	} else {
    		        		intent.setClass(this,GoodsOperate.class);
    		 				intent.putExtra("goods_id",iGoodsId);		 				
    		 				startActivity(intent);
    		        	}
    	        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT) {
    	        		//
    		    		boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
    		        	if (!blEnable) {
    		        		Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    		        	} else {
    		        		intent.setClass(this,SimpleReport.class);
    		 				intent.putExtra("title","货品进出明细");
    		 				intent.putExtra("goods_id",iGoodsId);		 				
    		 				startActivity(intent);
    		        	}
    	        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD) {
    	        		//
    		    		boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
    		        	if (!blEnable) {
    		        		Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    		        	} else {
    		        		intent.setClass(this,SimpleReport.class);
    		 				intent.putExtra("title","查看进货记录");
    		 				intent.putExtra("goods_id",iGoodsId);		 				
    		 				startActivity(intent);
    		        	}
    	        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD) {
    	        		//
    		    		boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
    		        	if (!blEnable) {
    		        		Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    		        	} else {
    		        		intent.setClass(this,SimpleReport.class);
    		 				intent.putExtra("title","查看退货记录");
    		 				intent.putExtra("goods_id",iGoodsId);		 				
    		 				startActivity(intent);
    		        	}
    	        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD) {
    	        		//
    		    		boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
    		        	if (!blEnable) {
    		        		Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    		        	} else {
    		        		intent.setClass(this,SimpleReport.class);
    		 				intent.putExtra("title","查看销售记录");
    		 				intent.putExtra("goods_id",iGoodsId);		 				
    		 				startActivity(intent);
    		        	}
    	        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD) {
    	        		//
    		    		boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
    		        	if (!blEnable) {
    		        		Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    		        	} else {
    		        		intent.setClass(this,SimpleReport.class);
    		 				intent.putExtra("title","查看领用记录");
    		 				intent.putExtra("goods_id",iGoodsId);		 				
    		 				startActivity(intent);
    		        	}
    	        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD) {
    	        		//
    		    		boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
    		        	if (!blEnable) {
    		        		Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    		        	} else {
    		        		intent.setClass(this,SimpleReport.class);
    		 				intent.putExtra("title","查看报损记录");
    		 				intent.putExtra("goods_id",iGoodsId);		 				
    		 				startActivity(intent);
    		        	}
    	        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD) {
    	        		//
    		    		boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
    		        	if (!blEnable) {
    		        		Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    		        	} else {
    		        		intent.setClass(this,SimpleReport.class);
    		 				intent.putExtra("title","查看期初库存");
    		 				intent.putExtra("goods_id",iGoodsId);		 				
    		 				startActivity(intent);
    		        	}
    	        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE) {
    	        		//
    	        		intent.setClass(this,SimpleReport.class);
    	 				intent.putExtra("title","查看部门库存");
    	 				intent.putExtra("goods_id",iGoodsId);		 				
    	 				startActivity(intent);    	        		
    	        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE) {
    	        		//
    		    		boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
    		        	if (!blEnable) {
    		        		Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    		        	} else {
    		        		intent.setClass(this,SimpleReport.class);
    		 				intent.putExtra("title","客户价格表");
    		 				intent.putExtra("goods_id",iGoodsId);		 				
    		 				startActivity(intent);
    		        	}
    	        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE) {
    	        		//
    		    		boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
    		        	if (!blEnable) {
    		        		Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    		        	} else {
    		        		intent.setClass(this,GoodsPicture.class);
    		 				intent.putExtra("title","查看部门库存");
    		 				intent.putExtra("goods_id",iGoodsId);		 				
    		 				startActivity(intent);
    		        	}
    	        	}
        	
    	} 
	}

	/**
	 * Empties the input and gives it focus, so the next scan or typed code starts from a blank
	 * box.
	 */
	private View.OnClickListener onClickListener_OfClearEdit = new View.OnClickListener() {         
        public void onClick(View v) {
        	m_editInput.setText("");
        	m_editInput.requestFocus();
        }		
    };	
	 
	/**
	 * A tap marks the row in the adapter and records it in m_iCurRow, then opens GoodsDrawEdit for
	 * that line. The edit and delete results come back to onActivityResult.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {     	
	    public void onItemClick(AdapterView<?> parent, View view,        	          
	                     int position, long id) {        	
	           m_adapterForListView.setCurRow(position);
	           m_iCurRow = position;
	           //
	           int iRcdId = (int)m_adapterForListView.getItemId(position);
	           
	           String strGoodsId1 = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_goods_id");
	           String strInPrice = m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow, "c_in_price_of_tax");
	           String strBatchPrice = m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow, "c_out_price_of_tax");
	           String strGoodsName = m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow, "c_goods_name");
	           
	           
	           // The goods id may be formatted with a fractional part, so it is parsed as a double
	           // and rounded.
	           int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId1));
			   double dbBatchPrice = Double.parseDouble(strBatchPrice);

	           Intent intent = new Intent();
			   intent.setClass(NewDocuDraw.this, GoodsDrawEdit.class);
				   
			   intent.putExtra("goods_id", iGoodsId); 
			   // The in price and batch price are passed as the raw column text, while goods_id
			   // and goodsout_id are passed as ints.
			   intent.putExtra("in_price", strInPrice); 
			   intent.putExtra("batch_price", strBatchPrice);	
			   intent.putExtra("goods_name", strGoodsName);	 
			   
			   // The local record id, which lets the editor work on this exact line.
			   intent.putExtra("goodsout_id", iRcdId);
				
			   intent.putExtra("edit", true);
			   startActivityForResult(intent, REQUEST_CODE_GOODS_DRAW_EDIT);    		
	        }
	    };
	    
	    /**
	     * A long press opens GoodsInfoGo for the row's goods. Returning true consumes the press,
	     * so the tap handler does not also run.
	     */
	    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {        	
	        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,        	          
	                         int position, long id) {
	        	m_adapterForListView.setCurRow(position);  
		        m_iCurRow = position;      
		        //
		        String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position,"c_goods_id");
		        
		        // StringToDouble's result is truncated by the int cast, not rounded.
		        int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);
				
				Intent intent = new Intent();
				intent.setClass(NewDocuDraw.this, GoodsInfoGo.class);        			
				intent.putExtra("goods_id",iGoodsId);
				intent.putExtra("record_id",0);
				intent.putExtra("see_edit_log",false);
				startActivityForResult(intent,REQUEST_CODE_GOODS_INFO_GO);
	        	return true;
	        }        	    	
		};
		
		/**
		 * Leaves with RESULT_CANCELED and does not touch the local draft, so its lines remain in
		 * the local store.
		 */
		private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {         
	        public void onClick(View v) {
	        	//退出本页面处理
	        	Intent intent = new Intent();
	        	NewDocuDraw.this.setResult(RESULT_CANCELED, intent);
	        	NewDocuDraw.this.finish();
	        }		
	    };	

		/**
		 * Sends each button to its handler by view id. Any other id does nothing.
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {         
	        public void onClick(View v) {
	        	int id = v.getId();	           
	            if (id == R.id.btnSelectDepart1)
	            	onButtonSelectDepart1();  
	            else if (id == R.id.btnEnter)
		            onButtonEnter();
	            else if (id == R.id.btnScan)
		            onButtonScan();
	            else if (id == R.id.btnSend)
		            onButtonSend();
	            else if (id == R.id.btnClear)
 		            onButtonClear();
	            else if (id == R.id.btnSelectGoods) 
	            	onButtonSelectGoods();
	        }		
	    };
	
	    void onButtonSelectDepart1() {
	    	Intent intent = new Intent();
		    intent.setClass(this, SelectDepart.class);
		    // The chosen department comes back under REQUEST_CODE_SELECT_DEPART1 and is saved
		    // there.
		    startActivityForResult(intent,REQUEST_CODE_SELECT_DEPART1);    	    	
	    }
	    
	    //按输入内容查询货品
	    void onButtonEnter() {
	    	// Runs the same lookup as a scan, using whatever text is in the input box.
	    	queryGoodsInfo();
	    }
	    
	    //弹出列表选择
	    void onButtonSelectGoods() {
	    	// GoodsSelect returns its choice under REQUEST_CODE_GOODS_SELECT, which leads on to
	    	// batch selection.
	    	Intent i =new Intent( this,GoodsSelect.class);
		    startActivityForResult(i, REQUEST_CODE_GOODS_SELECT);	    	
	    }
	    
	    void onButtonScan() {
        	Intent intent = new Intent(this,CaptureActivity.class);        	    
			// The scanned text returns under REQUEST_CODE_CAMERA_SCAN.
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
			startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);
	    }
	   
	    /**
	     * With no lines a message is shown and nothing is sent. Otherwise the user must confirm,
	     * and the send itself runs in onActivityResult.
	     */
	    void onButtonSend() {	    	
	    	int iRcdCount = m_adapterForListView.getCount();
			if (iRcdCount <= 0) {
				Toast.makeText(this, "无领用记录! ", Toast.LENGTH_SHORT).show();				
			} else {
				Intent intent = new Intent();		    
		        intent.setClass(NewDocuDraw.this, DialogYesNo.class);		       	        
		        intent.putExtra("message", "确定要提交此单据吗?");
		   	    intent.putExtra("int_value", 0);
		   	    startActivityForResult(intent, REQUEST_CODE_COMMIT_DOCU);   
			}
	    }
	    /**
	     * Asks for confirmation even when the list is empty. The clearing and the creation of a
	     * replacement document happen in onActivityResult.
	     */
	    void onButtonClear() {
	    	Intent intent = new Intent();		    
	        intent.setClass(NewDocuDraw.this, DialogYesNo.class);		       	        
	        intent.putExtra("message", "是否确定全部清除!");
	   	    intent.putExtra("int_value", 0);
	   	    startActivityForResult(intent, REQUEST_CODE_CLEAR_ALL);
	    }
	    
	    /**
	     * The text is set when a department row is found and cleared when none is (a draft without
	     * one). On an error the previous text stays. Columns 1 and 2 are the number and the name,
	     * in the order added above.
	     */
	    void showDepart1Name() {
	    	// This local list has the same name as the field and hides it inside this method, so
	    	// the list view's columns are not affected.
	    	ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	    	
	    	m_columnPropertyArr.add(new ColumnProperty("部门ID","c_depart_id",80,Gravity.CENTER,0));
	    	m_columnPropertyArr.add(new ColumnProperty("部门编号","c_depart_no",80,Gravity.CENTER,0));
	    	m_columnPropertyArr.add(new ColumnProperty("部门名称","c_depart_name",80,Gravity.CENTER,0));
			
			// m_iDepart1Id is put into the filter as a number. With the initial 0 the query
			// matches only a department whose id is 0.
			String strFilter = "c_depart_id = "+Integer.toString(m_iDepart1Id);

			DbAccessAdapter adapter = new DbAccessAdapter(this);
			adapter.setProperties("部门名称子表","t_depart","","c_depart_id",strFilter,"",m_columnPropertyArr,0,false,false);
					
			// queryDataForAdapter returns 1 on success. Any other value leaves the adapter's
			// m_strErrMsg to show.
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
			if (iRet != 1) {
				Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			} else if (adapter.getCount() > 0) {
				String strDepartNo = adapter.getItemText(0, 1);
				String strDepartName = adapter.getItemText(0, 2);
				TextView txtDepart1Name = ((TextView)this.findViewById(R.id.txtDepart1Name));
	        	txtDepart1Name.setText(strDepartNo+" "+strDepartName);
			} else {
				((TextView)this.findViewById(R.id.txtDepart1Name)).setText("");
			}

	    }
	    //按货品ID、条码或品名查询货品
		void queryGoodsInfo() {
			// Empty input opens the goods picker. Otherwise the text is classified as a goods id,
			// a barcode or a name, and then queried.
			String strGoodsId = m_editInput.getText().toString();
			if ( strGoodsId.length() == 0) {		        		
				/////////////////
				Intent i =new Intent( this,GoodsSelect.class);
			    startActivityForResult(i, REQUEST_CODE_GOODS_SELECT);
				///////////////////////////
		    } else {		    	
		    	// Selecting the text means that, when no goods match, the next input replaces it.
		    	m_editInput.selectAll();
		    	
		    	String strFilter = "";
		    	
		    	if (GoodsInfo.isNumeric(strGoodsId)) { // 判断字符串是否全部为数字
			    	// Text that isNumeric accepts and that has fewer than 7 plain digits is
			    	// treated as a goods id. For example, 12345 gives c_goods_id =12345. A
			    	// 13-digit code, or numeric text containing anything other than 0-9, is
			    	// matched as a barcode. isAsciiDigits makes sure only plain digits are placed
			    	// unquoted in the id filter.
			    	if (strGoodsId.length() < 7 && isAsciiDigits(strGoodsId)) {// 字符串位数 <7 货品ID
			    		strFilter = "c_goods_id ="+strGoodsId;
			    	} else { // 其它数字型 条码
				    	// The doubled percent signs are passed on as written, since this is plain
				    	// concatenation. In a LIKE pattern, consecutive percent signs act as a
				    	// single wildcard. Single quotes are doubled to keep the text inside the
				    	// literal.
				    	strFilter ="c_barcode like '%%"+strGoodsId.replace("'", "''")+"%%'";
			    	}
		        } else {	        
			    	strFilter =  "c_goods_name like '%%"+strGoodsId.replace("'", "''")+"%%'";
		        }	
		    	/////////////////////////////////
		    	
		    	SelectGoodsActivity.m_adapterForListView.setProperties("货品选择_移动终端","vw_goods1","t_goods","c_goods_id",strFilter,"",SelectGoodsActivity.m_columnPropertyArr,0,false,false);		    			    	
		    			    	
	    		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);
	    		if (iRet != 1) {
	    			Toast.makeText(this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();	    			    			
	    		} else if (SelectGoodsActivity.m_adapterForListView.getCount() > 0) {
	    			// With exactly one match the picker is skipped and batch selection starts at
	    			// once. With several matches, SelectGoodsActivity lists them.
	    			if (SelectGoodsActivity.m_adapterForListView.getCount() == 1) {
			        	String strGoodsId1 = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
			        	String strInPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_in_price");
			        	String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_retail_price");   
			        	String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_goods_name");
			        	String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_barcode");  
			        	String strBatchPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0,"c_batch_price");
			        	
			        	int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId1));
			    		Double.parseDouble(strInPrice);
			    		double dbRetailPrice = Double.parseDouble(strRetailPrice);
			    		double dbBatchPrice = Double.parseDouble(strBatchPrice);
			        	////////
			        	Intent intent = new Intent();
			        	intent.setClass(this, BatchSelect.class);        	
			        	intent.putExtra("goods_id", iGoodsId);
						intent.putExtra("retail_price", dbRetailPrice);
						intent.putExtra("batch_price", dbBatchPrice);
						intent.putExtra("goods_name", strGoodsName);
						intent.putExtra("barcode", strBarcode);
						intent.putExtra("in_price_visible", false);
						startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);	
			        	//////
	    			} else {
	    				Intent intent = new Intent();
	    				intent.setClass(this, SelectGoodsActivity.class);
	    				startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS);
	    			}    			
	    			// The input is cleared only when at least one goods item matched. On a query
	    			// error or no match the text stays for correction.
	    			m_editInput.setText("");		        			        					
	    		} else {
		        	Toast.makeText(this, "商品不存在!", Toast.LENGTH_SHORT).show();
		        }		    	
		    }
		    
		}
		
		/**
		 * Returns true only for a non-empty string made solely of the characters 0 to 9. For
		 * example, "0042" gives true, while "" and "4a" give false.
		 */
		private static boolean isAsciiDigits(String str) {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (c < '0' || c > '9') {
					return false;
				}
			}
			return str.length() > 0;
		}
		
		/**
		 * Shows the row count and the sums of the quantity and amount columns, each with two
		 * decimals. For example, two lines with quantities 2 and 3.5 show a total quantity of
		 * 5.50.
		 */
		void ShowRowCountAndTotalAmount() {
 			
 			String strRowCount = Integer.toString(m_adapterForListView.getCount());
 			strRowCount = strRowCount + "行";
 			String strTotalQty = String.format("%.2f",m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_out_qty")));
 			String strTotalAmount = String.format("%.2f",m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_in_taxamount")));
 			((TextView)this.findViewById(R.id.txtSum)).setText("合计:  "+strRowCount+"  总数量:"+strTotalQty+"  总金额:"+strTotalAmount);
		}
		///获取表中的首个ID
		int getFirstRcdId(String tableName,String indexColumn) {
	    	// Returns the smallest value of indexColumn in tableName. The table and column names
	    	// are concatenated into the filter. The result is 0 when the query fails or returns no
	    	// row.
	    	int i=0;

			ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	    	m_columnPropertyArr.add(new ColumnProperty(indexColumn,indexColumn,0,Gravity.CENTER,4));
			
			String strFilter = indexColumn+" = (select min("+indexColumn+") from "+tableName+")";
	
			DbAccessAdapter adapter = new DbAccessAdapter(this);
			adapter.setProperties("",tableName,"",indexColumn,strFilter,"",m_columnPropertyArr,0,false,false);
			
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
			if (iRet != 1) {
				Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
				i = 0;
			} else if (adapter.getCount() > 0) {
				String rcdId = adapter.getFormatedItemTextByColumnNameInDb(0, indexColumn);
				i = Integer.parseInt(rcdId);				
			}

			return i;
	    }
		
	    /**
	     * Returns the id in column 0 of the first row among t_vendor rows with c_is_vendor = 1, or
	     * 0 on a query error or when there are no rows.
	     */
	    int getFirstVendorId() {
	    	
	    	int iVendorId = 0;
	    	ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	    	
	    	m_columnPropertyArr.add(new ColumnProperty("供应商ID","c_vendor_id",80,Gravity.CENTER,0));
	    	m_columnPropertyArr.add(new ColumnProperty("供应商编号","c_vendor_no",80,Gravity.CENTER,0));
	    	m_columnPropertyArr.add(new ColumnProperty("供应商名称","c_vendor_name",80,Gravity.CENTER,0));
			
			String strFilter = "c_is_vendor = 1";
			
			DbAccessAdapter adapter = new DbAccessAdapter(this);
			adapter.setProperties("供货商名称子表","t_vendor","","c_vendor_id",strFilter,"c_vendor_id",m_columnPropertyArr,1,false,false);
						
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
			if (iRet != 1) {
				Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			} else if (adapter.getCount() > 0) {
				iVendorId = (int)Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
			}

			return iVendorId;
	    } 
	    
	    /**
	     * Same lookup as getFirstVendorId, on t_client rows with c_is_client = 1. A failure or no
	     * row gives 0.
	     */
	    int getFirstClientId() {
	    	
	    	int iClientId = 0;
	    	ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	    	
	    	m_columnPropertyArr.add(new ColumnProperty("客户ID","c_client_id",80,Gravity.CENTER,0));
	    	m_columnPropertyArr.add(new ColumnProperty("客户编号","c_client_no",80,Gravity.CENTER,0));
	    	m_columnPropertyArr.add(new ColumnProperty("客户名称","c_client_name",80,Gravity.CENTER,0));
			
			String strFilter = "c_is_client = 1";
			
			DbAccessAdapter adapter = new DbAccessAdapter(this);
			adapter.setProperties("客户名称子表","t_client","","c_client_id",strFilter,"c_client_id",m_columnPropertyArr,1,false,false);
						
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
			if (iRet != 1) {
				Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			} else if (adapter.getCount() > 0) {
				iClientId = (int)Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
			}

			return iClientId;
	    } 
	    
	    //取 c_is_client = 0 的首个客户ID作为门店ID
	    int getFirstShopId() {
	    	
	    	// The same query shape as getFirstClientId, but filtered on c_is_client = 0.
	    	int iClientId = 0;
	    	ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	    	
	    	m_columnPropertyArr.add(new ColumnProperty("客户ID","c_client_id",80,Gravity.CENTER,0));
	    	m_columnPropertyArr.add(new ColumnProperty("客户编号","c_client_no",80,Gravity.CENTER,0));
	    	m_columnPropertyArr.add(new ColumnProperty("客户名称","c_client_name",80,Gravity.CENTER,0));
			
			String strFilter = "c_is_client = 0";
			//
			DbAccessAdapter adapter = new DbAccessAdapter(this);
			adapter.setProperties("客户名称子表","t_client","","c_client_id",strFilter,"c_client_id",m_columnPropertyArr,1,false,false);
						
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
			if (iRet != 1) {
				Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			} else if (adapter.getCount() > 0) {
				iClientId = (int)Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
			}

			return iClientId;
	    } 	  
	    
	   /**
	    * The filter is a stored-procedure call built from MainActivity's shop and department ids
	    * and the goods id. The last setProperties flag is true here, unlike the table queries.
	    * Returns the first row's c_goodsin_id, or 0 on failure or no rows.
	    */
	   int getBatchId(int iGoodsId) {
		   int iBatchId=0;		   
		   ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	    	
		   m_columnPropertyArr.add(new ColumnProperty("goodsin_id","c_goodsin_id",80,Gravity.CENTER,4));
	    	
		   String strFilter =  String.format("p_get_batch_store_by_goodsid %d,%d,%d", MainActivity.m_lShopId,MainActivity.m_lDepartId,iGoodsId);			
		   //
		   DbAccessAdapter adapter = new DbAccessAdapter(this);
		   adapter.setProperties("","","","c_goodsin_id",strFilter,"",m_columnPropertyArr,0,false,true);
		   int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
			if (iRet != 1) {
				Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			} else if (adapter.getCount() > 0) {
			    iBatchId = (int)Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
			}
		   return iBatchId;
	   }
	   
	   /**
	    * Same as getBatchId, but calls the procedure for the last batch with stock.
	    */
	   int getLastBatchId(int iGoodsId) {
			int iBatchId = 0;
			
		    ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();	    	
		   	m_columnPropertyArr.add(new ColumnProperty("goodsin_id","c_goodsin_id",80,Gravity.CENTER,4));	    	
		    //
	    	String strFilter =  String.format("p_get_last_batch_store_by_goodsid %d,%d,%d", MainActivity.m_lShopId,MainActivity.m_lDepartId,iGoodsId);			
	    	//
	    	DbAccessAdapter adapter = new DbAccessAdapter(this);
	    	adapter.setProperties("","","","c_goodsin_id",strFilter,"",m_columnPropertyArr,0,false,true);
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
			if (iRet != 1) {
				Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			} else if (adapter.getCount() > 0) {
				iBatchId = (int)Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
			}
			return iBatchId;
		} 
	   //
	   boolean checkBatchIdExists(int iBatchId) {
	    // Returns false on a query error as well as when the batch is missing. In both cases the
	    // send looks up a replacement batch.
	    boolean blFound = false;
	    ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
		   	
		m_columnPropertyArr.add(new ColumnProperty("goodsin_id","c_goodsin_id",80,Gravity.CENTER,4));
		   	
		String strFilter = String.format("c_goodsin_id = %d", iBatchId);
		//
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("采购入库单明细","t_goodsin","","c_goodsin_id",strFilter,"",m_columnPropertyArr,0,false,false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else if (adapter.getCount() > 0) {
			blFound = true;
		}
					  
		return blFound;
	   }
		
	/**
	 * Takes a document whose sending stopped part way off the server again, the lines sent so far
	 * first and then the header, so that the local document, which is kept, is sent again whole.
	 */
	private void deleteSentPart(int iDocuId, ArrayList<Integer> sentRcdIds) {
		// Each detail row is deleted by its server id before the header row, whose id they refer
		// to.
		for (int iSentRcdId : sentRcdIds) {
			MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "领用单明细", "t_goodsout", "c_goodsout_id", iSentRcdId);
		}
		MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "领用单", "t_docuout", "c_docuout_id", iDocuId);
	}
}
