/*
 * Edits one locally stored transfer document and sends it to the server. onCreate loads the
 * document header and detail rows into m_adapterForListView. Every sub-screen (department picker,
 * scanner, goods lookup, batch choice, row entry, row edit, yes/no dialogs) is started with
 * startActivityForResult, and its outcome is handled by request code in onActivityResult. A new
 * row comes from goods found by typed text, scan or picker, then a batch from BatchSelect, then
 * quantity and memo from NewGoodsExch, and is finally stored locally. Shared state is
 * m_iCurDocuId, m_iCurRow, the list adapter, and SelectGoodsActivity's static adapter, which
 * queryGoodsInfo fills before SelectGoodsActivity reads it.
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

public class NewDocuExch extends Activity {

	/**
	 * Request codes tell the returns apart in onActivityResult; the public
	 * REQUEST_CODE_COMMIT_DOCU also doubles as the result code this screen returns after a
	 * successful send.
	 */
	private static final int REQUEST_CODE_SELECT_DEPART1 = 1501;
	private static final int REQUEST_CODE_CAMERA_SCAN = 1502;
	private static final int REQUEST_CODE_SELECT_GOODS = 1503;
	private static final int REQUEST_CODE_NEW_GOODS_EXCH = 1504;
	private static final int REQUEST_CODE_SELECT_BATCH = 1505;
 	private static final int REQUEST_CODE_GOODS_EXCH_EDIT = 1506;
 	private static final int REQUEST_CODE_CLEAR_ALL = 1508;
 	public  static final int REQUEST_CODE_COMMIT_DOCU = 1509;
 	private static final int REQUEST_CODE_GOODS_SELECT = 8888;

	/**
	 * Local id of the document being edited; clear-all replaces it with the id of a freshly
	 * created local document.
	 */
	private int m_iCurDocuId = 0;
	/**
	 * Read once in onCreate and passed to updateDocuDepart1Id whenever a department is chosen.
	 */
	int   m_iFirstShopId = 0;
	private EditText m_editInput;
 	private int m_iDepart1Id = 0; //  出库部门

	/**
	 * Row last clicked; the edit-return branches refresh or delete this row, so it must stay
	 * unchanged while GoodsExchEdit is open.
	 */
	private int m_iCurRow = 0;
	/**
	 * Column definitions shared by the header list and the data adapter; the order here is the
	 * display order, and c_out_qty is the column summed in the status bar.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();

	private ListView  m_listViewOfColumn;
	private ListView  m_listViewOfData;

	/**
	 * Created without a context; onCreate assigns m_context before setProperties and before the
	 * adapter is attached to the list.
	 */
	private DbAccessAdapter	m_adapterForListView = new DbAccessAdapter(null);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_docu_exch);

		Intent intent = getIntent();

		// Falls back to 0 when the caller passes no docu_id.
		m_iCurDocuId	= intent.getIntExtra("docu_id", 0);

		m_editInput = (EditText) findViewById(R.id.editText);
		// Selecting all on focus lets the next typed or scanned code replace the previous one.
		m_editInput.setSelectAllOnFocus(true);
		
		ImageButton imageButton = (ImageButton) findViewById(R.id.btnGoBack);
		imageButton.setOnClickListener(onClickListener_OfGoBack);

		Button btnSelectDepart1 = (Button) findViewById(R.id.btnSelectDepart1);
		btnSelectDepart1.setOnClickListener(onClickListener);

		Button btnEnter = (Button) findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(onClickListener);

		Button btnScan = (Button) findViewById(R.id.btnScan);
		btnScan.setOnClickListener(onClickListener);

		Button btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(onClickListener);

		Button btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(onClickListener);

		Button btnSelectGoods = (Button) findViewById(R.id.btnSelectGoods);
		btnSelectGoods.setOnClickListener(onClickListener);

 		m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
 		m_listViewOfData   = (ListView)findViewById(R.id.listViewOfData);

 		m_columnPropertyArr.clear();
  		m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, Gravity.CENTER, 4));
  		m_columnPropertyArr.add(new ColumnProperty("品名", "c_goods_name", 170, Gravity.LEFT, 0));
  		m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name", 0, Gravity.CENTER, 0));
  		m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec", 0, Gravity.LEFT, 0));
  		m_columnPropertyArr.add(new ColumnProperty("数量", "c_out_qty", 90, Gravity.RIGHT, 6));
  		m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", 0, Gravity.RIGHT, 6));
  		m_columnPropertyArr.add(new ColumnProperty("售价", "c_out_price_of_tax", 0, Gravity.RIGHT, 6));
  		m_columnPropertyArr.add(new ColumnProperty("零售价", "c_sale_price", 0, Gravity.RIGHT, 6));
  		m_columnPropertyArr.add(new ColumnProperty("金额", "c_out_amount_of_tax", 0, Gravity.RIGHT, 6));
  		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
  		// The column header adapter is linked to the data adapter so both lists use the same
  		// column set.
  		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
 		m_listViewOfColumn.setAdapter(adapterOfColumn);

 		m_adapterForListView.m_context = this;
  		// Only the properties are set here; the rows for m_iCurDocuId are filled by
  		// retrieveGoodsRcdFromLocal further down.
  		m_adapterForListView.setProperties("调拨单明细", "vw_goodsout", "t_goodsout", "c_goodsout_id",
 				"c_docuout_id = 0", "", m_columnPropertyArr, 0, false, false);

 		m_listViewOfData.setAdapter(m_adapterForListView);
 		m_listViewOfData.setOnItemClickListener(onItemClickListener);

 		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);

 		int iRet = 0;
		
 		// 加载单据信息.
  		DocuInfo docuInfo = new DocuInfo();
  		// A negative return means the header could not be read; then m_iDepart1Id stays 0 and the
  		// department label is not refreshed.
  		iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, docuInfo);
		if( iRet < 0 ) {
			Toast.makeText(this, "getLocalDocuInfo failed! " + Integer.toString(m_iCurDocuId), Toast.LENGTH_SHORT).show();
		}
		else {
			m_iDepart1Id = docuInfo.m_iDepart1_Id;
			showDepart1Name();
		}
 		
  		// 加载单据明细.
		MainActivity.m_mainActivity.retrieveGoodsRcdFromLocal(m_adapterForListView, m_iCurDocuId, 0);

 		// Looked up after the rows load, so a slow query here does not delay filling the list.
 		m_iFirstShopId = getFirstShopId();

		ShowRowCountAndTotalAmount();
	}

	//  用户点击了listview的一行: 打开调拨记录编辑画面.
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
        	
          	// Both the adapter's current row and m_iCurRow are set; onActivityResult later relies
          	// on m_iCurRow.
          	m_adapterForListView.setCurRow(position);
        	m_iCurRow = position;
          	
        	int iRcdId = (int)m_adapterForListView.getItemId(position);
        	String strGoodsId   = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_goods_id");
        	String strBatchPrice= m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow, "c_out_price_of_tax");
        	String strGoodsName = m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow, "c_goods_name");
        	
        	// The id text is parsed as a double and rounded, so either "12" or "12.0" gives 12.
        	int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId));
        	double dbBatchPrice = Double.parseDouble(strBatchPrice);
        	
    		Intent intent  = new Intent();
    		intent.setClass(NewDocuExch.this, GoodsExchEdit.class);

    		intent.putExtra("goods_id",		iGoodsId);
    		// The batch price is sent as its raw text, not as a double.
    		intent.putExtra("batch_price",	strBatchPrice);
    		intent.putExtra("goods_name",	strGoodsName);
     		
    		intent.putExtra("goodsout_id",	iRcdId);
    	        
    		// The edit flag tells GoodsExchEdit to work on the existing record given by
    		// goodsout_id.
    		intent.putExtra("edit",			true);
    		startActivityForResult(intent, REQUEST_CODE_GOODS_EXCH_EDIT);
       }
    };

	/**
	 * A long press opens GoodsOperate for the row's goods without waiting for a result, and
	 * returning true stops a normal click from following.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			m_adapterForListView.setCurRow(position);
        	m_iCurRow = position;
			
        	String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");
            // StringToDouble converts the id text, and the cast to int cuts off any fraction.
            int iGoodsId   = (int) MainActivity.StringToDouble(strGoodsId);  		
            
            Intent intent = new Intent();
            intent.setClass(NewDocuExch.this, GoodsOperate.class);
            intent.putExtra("goods_id",iGoodsId);
            startActivity(intent);
		    		    
			return true;
		}

	};

	// 处理返回键: 回到前一个页面. 
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		// Leaves with RESULT_CANCELED; the local document and its rows stay stored for later.
		@Override
		public void onClick(View v) {
		 
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
	};

	/**
	 * One listener serves all six buttons; a view id that matches none of them does nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int id = v.getId();

			if (id == R.id.btnSelectDepart1) {
				onButtonSelectDepart1();
			}
			else if (id == R.id.btnEnter) {
				onButtonEnter();
			}
			else if (id == R.id.btnScan) {
				onButtonScan();
			}
			else if (id == R.id.btnSend) {
				onButtonSend();
			}
			else if (id == R.id.btnClear) {
				onButtonClear();
			}
			else if (id == R.id.btnSelectGoods) {
				onButtonSelectGoods();
			}
		}		
    };

	/**
	 * Each branch reacts to one request code (and usually RESULT_OK). The add-row chain runs
	 * through several returns: goods lookup leads to BatchSelect, BatchSelect leads to
	 * NewGoodsExch, and NewGoodsExch leads to the local insert.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);

	    if( requestCode == REQUEST_CODE_CAMERA_SCAN ) {
		    // The scanner branch checks data for null before it reads the extras, and only then
		    // checks resultCode.
		    if (data != null)
		    {
	    		String contents	= data.getStringExtra("SCAN_RESULT");
		    	String format	= data.getStringExtra("SCAN_RESULT_FORMAT");
		    	// A non-empty scan goes through the same lookup as typed input.
		    	if (resultCode == RESULT_OK && contents.length() > 0)
			    {
	    			// 把扫描结果填入输入框并查询商品
	    			m_editInput.setText(contents);
	    			queryGoodsInfo();
			    }
		    }
	    }
	    else if( requestCode == REQUEST_CODE_SELECT_DEPART1 && resultCode == RESULT_OK ) {
		    Bundle bundle = data.getExtras();
	    	int iDepart1Id = bundle.getInt("depart_id");
	    	
	    	// The stored department changes only when updateDocuDepart1Id returns 1; the label is
	    	// refreshed either way, so it shows the value that was kept.
	    	if( MainActivity.m_mainActivity.updateDocuDepart1Id(m_iCurDocuId, m_iFirstShopId, iDepart1Id) == 1 ) {
	    		m_iDepart1Id = iDepart1Id;
	    	}
	    	
 	    	showDepart1Name();
	    }
	    else if( requestCode == REQUEST_CODE_SELECT_GOODS && resultCode == RESULT_OK ) {
        	
		    Bundle bundle = data.getExtras();
	    	// iSel indexes SelectGoodsActivity's static adapter, which still holds the query
	    	// queryGoodsInfo ran before opening that screen.
	    	int iSel = bundle.getInt("sel");
        	
        	String strGoodsId		= SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goods_id");
        	String strRetailPrice	= SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_retail_price");
        	String strBatchPrice	= SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_batch_price");
        	String strGoodsName		= SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_goods_name");
        	String strBarcode		= SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_barcode");
        	
        	// The goods id is rounded from its text, e.g. "305.0" gives 305.
        	int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId));
        	double dbRetailPrice = Double.parseDouble(strRetailPrice);
        	double dbBatchPrice = Double.parseDouble(strBatchPrice);

        	Intent intent  = new Intent();
    		intent.setClass(NewDocuExch.this, BatchSelect.class);

    		intent.putExtra("goods_id",			iGoodsId);
    		intent.putExtra("retail_price",		dbRetailPrice);
    		intent.putExtra("batch_price",		dbBatchPrice);
    		intent.putExtra("goods_name",		strGoodsName);
    		intent.putExtra("barcode",			strBarcode);
    		// All three routes into BatchSelect pass in_price_visible as false.
    		intent.putExtra("in_price_visible",	false);
    		
    		startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);
	    }
	    else if ( requestCode == REQUEST_CODE_GOODS_SELECT && resultCode == RESULT_OK )
	    {
        	Bundle bundle = data.getExtras();
        	
        	// GoodsSelect returns the goods fields directly in its bundle, so no adapter lookup is
        	// needed here.
        	int		iGoodsId		= bundle.getInt("goods_id");
        	String	strGoodsName	= bundle.getString("goods_name");
        	String	strBarcode		= bundle.getString("barcode");
        	double	dbInPrice		= bundle.getDouble("in_price");
        	double	dbBatchPrice	= bundle.getDouble("batch_price");
        	double	dbRetailPrice	= bundle.getDouble("retail_price");
        	
        	Intent intent  = new Intent();
    		intent.setClass(NewDocuExch.this, BatchSelect.class);

    		intent.putExtra("goods_id",			iGoodsId);
    		intent.putExtra("retail_price",		dbRetailPrice);
    		intent.putExtra("batch_price",		dbBatchPrice);
    		intent.putExtra("goods_name",		strGoodsName);
    		intent.putExtra("barcode",			strBarcode);
    		intent.putExtra("in_price_visible",	false);
    		
    		startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);
	    }
	    
	    else if( requestCode == REQUEST_CODE_SELECT_BATCH && resultCode == RESULT_OK ) {
			
	    	Bundle bundle = data.getExtras();
	    	
	    	// BatchSelect returns the goods fields it was given plus the chosen batch: goodsin_id,
	    	// in_price and batch_store.
	    	int		iGoodsId		= bundle.getInt("goods_id");
	    	double 	dbRetailPrice	= bundle.getDouble("retail_price");
	    	double 	dbBatchPrice	= bundle.getDouble("batch_price");
	    	String  strGoodsName	= bundle.getString("goods_name");
	    	String  strBarcode		= bundle.getString("barcode");
	    	
	    	int iBatchId			= bundle.getInt("goodsin_id");
	    	double 	dbInPrice		= bundle.getDouble("in_price");
	    	double 	dbBatchStore	= bundle.getDouble("batch_store");
	    	
			Intent intent = new Intent();
			intent.setClass(NewDocuExch.this, NewGoodsExch.class);

			// NewGoodsExch also gets the current document id, so the new row belongs to this
			// document.
			intent.putExtra("docuout_id",	m_iCurDocuId);
			
			intent.putExtra("goods_id", 	iGoodsId);
			intent.putExtra("retail_price",	dbRetailPrice);
			intent.putExtra("batch_price", 	dbBatchPrice);
			intent.putExtra("goods_name", 	strGoodsName);
     		intent.putExtra("barcode",		strBarcode);

     		intent.putExtra("goodsin_id",	iBatchId);
     		intent.putExtra("in_price",		dbInPrice);
     		intent.putExtra("batch_store",	dbBatchStore);
     	        
			startActivityForResult(intent, REQUEST_CODE_NEW_GOODS_EXCH);
	    }
	    else if( requestCode == REQUEST_CODE_NEW_GOODS_EXCH && resultCode == RESULT_OK ) {
			
	    	Bundle bundle = data.getExtras();
	    	
	    	int		iGoodsId		= bundle.getInt("goods_id");
	    	double 	dbQty			= bundle.getDouble("qty");
	    	String  strMemo			= bundle.getString("memo");
	    	
	    	double 	dbRetailPrice	= bundle.getDouble("retail_price");
	    	String  strGoodsName	= bundle.getString("goods_name");
	    	int iBatchId			= bundle.getInt("goodsin_id");
	    	
	    	double 	dbInPrice		= bundle.getDouble("in_price");
	    	double 	dbBatchPrice	= bundle.getDouble("batch_price");

	    	// The batch price fills four of the price arguments and the retail price fills two; a
	    	// positive return is the new local record id.
	    	int iRcdId = MainActivity.m_mainActivity.newLocalGoodsRcd(   m_iCurDocuId,  iGoodsId,   iBatchId,     dbQty,
	        														 dbInPrice, dbBatchPrice, dbBatchPrice, dbBatchPrice,
				 			 				 						 dbRetailPrice, dbRetailPrice, dbBatchPrice, 1, 
				 			 				 						 1.0, "", strGoodsName, strMemo);
	    	
	    	// Zero or a negative id means the insert failed; the list is left unchanged.
	    	if( iRcdId <= 0 ) {
				Toast.makeText(this, "添加调拨记录失败!", Toast.LENGTH_SHORT).show();
	    	}
	    	else {
	    		// 加载、显示新的调拨记录.
	    		MainActivity.m_mainActivity.retrieveGoodsRcdFromLocal(m_adapterForListView, m_iCurDocuId, iRcdId);

	    		// 定位到列表末行
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The selection is posted 200 ms later so the list has taken the new row
						// first; count - 1 is the index of the last row, e.g. 5 rows give 4.
						m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1);
					}
				}, 200);
				
				// 状态栏
	 			ShowRowCountAndTotalAmount();
	    	}
      	}
	    else if( requestCode == REQUEST_CODE_GOODS_EXCH_EDIT && resultCode == RESULT_OK ) {
        	// 加载、显示调拨记录 :在当前行显示、更新退出.
	    	MainActivity.m_mainActivity.retrieveOneGoodsRcdFromLocal(m_adapterForListView, m_iCurRow);
    		m_adapterForListView.notifyDataSetChanged();

    		// 状态栏
 			ShowRowCountAndTotalAmount();
	    }
	    else if( requestCode == REQUEST_CODE_GOODS_EXCH_EDIT && resultCode == 510 ) {
	    	
	    	int iGoodsRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);
	    	int iRet = MainActivity.m_mainActivity.deleteLocalGoodsRcd(iGoodsRcdId);
	    	// The row leaves the adapter only when the local delete returns 1, so the list never
	    	// drops a row that is still stored.
	    	if( iRet != 1 ) {
				Toast.makeText(this, "delete goods rcd failed!", Toast.LENGTH_SHORT).show();
	    	}
	    	else {
	    		m_adapterForListView.removeItem(m_iCurRow);
				m_adapterForListView.notifyDataSetChanged();
				
				// 状态栏
				ShowRowCountAndTotalAmount();
	    	}
	    }
	    
	    else if(  requestCode == REQUEST_CODE_CLEAR_ALL && resultCode == RESULT_OK ) {
	    	// 删除所有记录
	    	int iRcdCount = m_adapterForListView.getCount();
	    	// The record ids are read from the adapter before clearItem; clearing first would
	    	// leave no ids to delete.
	    	for(int iRcd = 0; iRcd < iRcdCount; ++iRcd) {
	    		int iRcdId = (int)m_adapterForListView.getItemId(iRcd);
	    		MainActivity.m_mainActivity.deleteLocalGoodsRcd(iRcdId);
	    	}
	    	m_adapterForListView.clearItem();
	    	// 删除单据头
	    	MainActivity.m_mainActivity.deleteLocalDocu(m_iCurDocuId);

			// The new document is created with the first vendor and the first client found; 0 is
			// used when a lookup fails.
			int iVendorId = getFirstVendorId();
			int iClientId = getFirstClientId();

	  	    m_iCurDocuId = MainActivity.m_mainActivity.newLocalDocu(MainActivity.m_dbAccess.m_loginInfo, MainActivity.DOCU_TYPE_EXCH, iVendorId, iClientId);
		    // On failure the method returns with m_iCurDocuId at zero or below, and the list and
		    // labels keep their cleared state.
		    if( m_iCurDocuId <= 0 ) {
				Toast.makeText(this, "新建调拨单失败!", Toast.LENGTH_SHORT).show();
		    	return;
		    }
		    DocuInfo docuInfo = new DocuInfo();
	  		int iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, docuInfo);
	  	    if( iRet < 0 ) {
				Toast.makeText(this, "getLocalDocuInfo failed! " + Integer.toString(m_iCurDocuId), Toast.LENGTH_SHORT).show();
			}
			else {
				// The department label then shows the new document's default department.
				m_iDepart1Id = docuInfo.m_iDepart1_Id;
			}
  	    
	  	    showDepart1Name();
			ShowRowCountAndTotalAmount();
	    }

	    
	    else if( requestCode == REQUEST_CODE_COMMIT_DOCU && resultCode == RESULT_OK ) {
	    	
	    	String  strTable, strIndexCol, strFields, strValues, strOther;
	    	int 	iRet, iRcdId, iRcdCount;
	    	
	    	// 加载单据信息.
	  		DocuInfo docuInfo = new DocuInfo();
	  		// Send order: the header is inserted first, because every detail row needs its new
	  		// server id. An early return below leaves the local document and all local rows in
	  		// place, and deletes the header and rows already inserted on the server again.
	  		iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, docuInfo);
	  	    if( iRet < 0 ) {
				Toast.makeText(this, "getLocalDocuInfo failed! " + Integer.toString(m_iCurDocuId), Toast.LENGTH_SHORT).show();
			}
			else {
	    	// The document number is sent empty, and c_source_docu receives the local document id
	    	// so the server header points back to it.
	    	strTable	= "t_docuout";
	    	strIndexCol	= "c_docuout_id";
	    	strFields	= "c_docuout_no,c_docutype_id,c_shop_id,c_depart_id,c_user_id,c_emp_id,c_client_id,c_depart1_id,c_source_docu";
	    	// Example: type 3, shop 2, department 4, user 7, employee 7, client 9, depart1 5 and
	    	// local id 12 give " values ('',3,2,4,7,7,9,5,12)".
	    	strValues	= String.format(" values ('',%d,%d,%d,%d,%d,%d,%d,%d)", docuInfo.m_btDocuType,	docuInfo.m_iShopId,
	    				docuInfo.m_iDepartId, docuInfo.m_iUserId, docuInfo.m_iEmpId, docuInfo.m_iClientId, docuInfo.m_iDepart1_Id, docuInfo.m_iDocuId);
	    	strOther	= "";
	    	
	    	int newDocuId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "调拨单", strTable, strIndexCol, strFields, strValues, strOther);
	        // A positive value is the server id of the new header; anything else means nothing was
	        // inserted, handled by the else branch.
	        if( newDocuId > 0 ) {
	          	
	    		// 保存调拨单明细
		    	iRcdCount = m_adapterForListView.getCount();
		    	// Server ids of the detail rows inserted so far, so deleteSentPart can remove them
		    	// if a later row fails.
		    	ArrayList<Integer> sentRcdIds = new ArrayList<Integer>();
		    	for(int iRcd = 0; iRcd < iRcdCount; ++iRcd) {
		    		iRcdId = (int)m_adapterForListView.getItemId(iRcd);
		    		
					//  取出本地记录信息, 确认批次之后才将记录明细上传.
					GoodsRcdInfo goodsRcdInfo = new GoodsRcdInfo();
					// Anything other than 1 from getLocalGoodsRcdInfo stops the send.
					iRet = MainActivity.m_mainActivity.getLocalGoodsRcdInfo(iRcdId, goodsRcdInfo);
					if( iRet != 1 ) {
						Toast.makeText(this, "get local goods rcd info failed!", Toast.LENGTH_SHORT).show();
						deleteSentPart(newDocuId, sentRcdIds);
						return;
					}

					int iBatchId = goodsRcdInfo.iBatchId;

					//  确认一下批次ID是否存在.
					if (false == checkBatchIdExists(iBatchId)) {
						// 按商品ID重新查找批次库存.
						iBatchId = getBatchId(goodsRcdInfo.iGoodsId);
						if (iBatchId <= 0) {
							//	如果都不存在，这个商品就不能上传!
							Toast.makeText(this, goodsRcdInfo.strGoodsName1 + "没有批次库存!", Toast.LENGTH_SHORT).show();
							deleteSentPart(newDocuId, sentRcdIds);
							return;
						}
					}

	    	    	strTable	= "t_goodsout";
	    	    	strIndexCol	= "c_goodsout_id";
	    	    	strFields	= "c_docuout_id,c_goodsin_id,c_out_price_of_tax,c_out_qty,c_shop_id1,c_depart_id1,c_memo,c_goods_id1,c_source_id";
	    	    	// Locale.US keeps a decimal point whatever the device language; %.5f turns a
	    	    	// quantity of 2.5 into 2.50000. The memo's quotes are doubled, and c_source_id
	    	    	// carries the local record id.
	    	    	strValues	= String.format(Locale.US, " values (%d,%d,%.5f,%.5f,%d,%d,'%s',%d,%d)", 
	    								newDocuId, iBatchId, goodsRcdInfo.dbOutPrice, goodsRcdInfo.dbQty, docuInfo.m_iShopId, docuInfo.m_iDepartId,
	    								escapeSqlString(goodsRcdInfo.strMemo), goodsRcdInfo.iGoodsId, goodsRcdInfo.iGoodsRcdId);	  	    	
	    	    	int newGoodsOutId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "调拨单明细", strTable, strIndexCol, strFields, strValues, strOther);
	    	        if( newGoodsOutId <= 0 ) {
	    				// The server's error text comes from the shared login info.
	    				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
	    	        	deleteSentPart(newDocuId, sentRcdIds);
	    	        	return;
	    	        }
	    	        sentRcdIds.add(newGoodsOutId);
		    	}
		
		    	// 弹出数据发送成功
				Toast.makeText(this, "发送完成! 在服务器上的单号:" + Integer.toString(newDocuId), Toast.LENGTH_LONG).show();
		    	
		    	// 删除本地记录和本地单据, 退出当前画面
		    	for(int iRcd = 0; iRcd < iRcdCount; ++iRcd) {
		    		iRcdId = (int)m_adapterForListView.getItemId(iRcd);
		    		MainActivity.m_mainActivity.deleteLocalGoodsRcd(iRcdId);
		    	}
		    	m_adapterForListView.clearItem();

		    	// 删除单据头
		    	MainActivity.m_mainActivity.deleteLocalDocu(m_iCurDocuId);
		    	
	        	Intent intent = new Intent();
				// The result code is REQUEST_CODE_COMMIT_DOCU (1509), not RESULT_OK, and the
				// server document id goes in the new_docu_id extra.
				setResult(NewDocuExch.REQUEST_CODE_COMMIT_DOCU, intent);
				intent.putExtra("new_docu_id", newDocuId);
	        	finish();
		    }
			else {
				// Here the header insert failed, so nothing is on the server and the local
				// document is left untouched.
				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
			}
	  	    }
	    }
	} 

	/**
	 * SelectDepart returns the chosen id as depart_id, handled under REQUEST_CODE_SELECT_DEPART1.
	 */
	void onButtonSelectDepart1() {
		Intent intent = new Intent();
		intent.setClass(NewDocuExch.this, SelectDepart.class);

		startActivityForResult(intent, REQUEST_CODE_SELECT_DEPART1);
	}

	void onButtonEnter() {
    	// Enter behaves exactly like a finished scan: it runs the lookup on the input box text.
    	queryGoodsInfo();
	}

	void onButtonSelectGoods() {
		Intent intent = new Intent(this, GoodsSelect.class);
	    startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
	}

	void onButtonScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // The scanner returns its text in SCAN_RESULT, and the camera branch of onActivityResult
        // reads it.
        intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
        startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);
	}
	
	/**
	 * Sending needs at least one row; the send itself runs only when the confirmation dialog
	 * returns RESULT_OK under REQUEST_CODE_COMMIT_DOCU.
	 */
	void onButtonSend() {
    	int iRcdCount = m_adapterForListView.getCount();
    	if( iRcdCount <= 0 ) {
			Toast.makeText(this, "无调拨记录! ", Toast.LENGTH_SHORT).show();
    	}
    	else {
			Intent intent = new Intent();
			intent.setClass(this, DialogYesNo.class);

			intent.putExtra("message",  "确定要提交此单据吗?");
			intent.putExtra("int_value", 0);

			startActivityForResult(intent, REQUEST_CODE_COMMIT_DOCU);
    	}
	}

	/**
	 * The clearing runs only when the dialog returns RESULT_OK under REQUEST_CODE_CLEAR_ALL.
	 */
	void onButtonClear() {
		Intent intent  = new Intent();
		intent.setClass(NewDocuExch.this, DialogYesNo.class);

		intent.putExtra("message",  "是否确定全部清除!");
		intent.putExtra("int_value", 0);

		startActivityForResult(intent, REQUEST_CODE_CLEAR_ALL);
	}

	/**
	 * Looks up m_iDepart1Id in t_depart and shows "number name". Columns 1 and 2 follow the order
	 * added below. When no row matches (a draft without one), the label is cleared.
	 */
	void showDepart1Name() {
		
    	String strDepartNo;
    	String strDepartName;

    	int iRet;

		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("部门ID", "c_depart_id", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("部门编号", "c_depart_no", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("部门名称", "c_depart_name", 80, Gravity.CENTER, 0));

		// With m_iDepart1Id 0 the filter is "c_depart_id = 0", which normally matches no row.
		String strFilter = "c_depart_id = " + Integer.toString(m_iDepart1Id);
        String strOrderby = "";

		DbAccessAdapter	adapter = new DbAccessAdapter(this);
		adapter.setProperties("部门名称子表", "t_depart", "", "c_depart_id", strFilter, strOrderby, 
							  columnPropertyArr, 0, false, false);

		iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		// Anything other than 1 is a failed query; the error is shown and the label keeps its old
		// text.
		if( iRet != 1 ) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else {
			if( adapter.getCount() > 0 ) {
				strDepartNo	 	= adapter.getItemText(0, 1);
				strDepartName 	= adapter.getItemText(0, 2);
				TextView txtDepart1Name = (TextView) findViewById(R.id.txtDepart1Name);
				txtDepart1Name.setText( strDepartNo + " " + strDepartName );
			}
			else {
				((TextView) findViewById(R.id.txtDepart1Name)).setText("");
			}
		}
	}

	
	/**
	 * Empty input opens GoodsSelect. Otherwise the text becomes a filter on SelectGoodsActivity's
	 * static adapter. Exactly one match goes straight to BatchSelect, several matches open
	 * SelectGoodsActivity over the same adapter, and no match shows a message.
	 */
	void queryGoodsInfo() {
		
	   	String strGoodsId = m_editInput.getText().toString();
			
       	if ( strGoodsId.length() == 0 ) {
   	        Intent intent = new Intent(this, GoodsSelect.class);
   	        startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
       	}
       	else {

       		// The text is selected before the query, so after a miss the user can type over it at
       		// once.
       		m_editInput.selectAll();

       		String strFilter;

       		if( GoodsInfo.isNumeric(strGoodsId) == true ) {
       			// Digits shorter than 7 characters are taken as a goods id, e.g. "305" gives
       			// "c_goods_id =305". Seven or more, e.g. "6901234", are matched inside c_barcode,
       			// and non-numeric text is matched inside c_goods_name.
       			if( strGoodsId.length() < 7 ) {
		    		strFilter = "c_goods_id =" + strGoodsId;
       			}
       			else {
       				strFilter = "c_barcode like '%%" + escapeSqlString(strGoodsId) + "%%'";
       			}
        	}
        	else {
        		strFilter = "c_goods_name like '%%" + escapeSqlString(strGoodsId) + "%%'";
        	}

			// This overwrites the shared static adapter's settings, so SelectGoodsActivity and the
			// REQUEST_CODE_SELECT_GOODS branch both see this query.
			SelectGoodsActivity.m_adapterForListView.setProperties("货品选择_移动终端", "vw_goods1", "t_goods", "c_goods_id",
					  									 strFilter, "", SelectGoodsActivity.m_columnPropertyArr, 0, false, false);
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);
			if( iRet != 1 ) {
				Toast.makeText(this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
			else {
				if( SelectGoodsActivity.m_adapterForListView.getCount() > 0 ) {
					
					if( SelectGoodsActivity.m_adapterForListView.getCount() == 1 ) {
						
			        	String strGoodsId1		= SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
			        	String strInPrice		= SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_in_price");
			        	String strRetailPrice	= SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_retail_price");
			        	
			        	String strGoodsName		= SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_goods_name");
			        	String strBarcode		= SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_barcode");

			        	String strBatchPrice	= SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_batch_price");
			        	
			        	int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId1));
			        	double dbInPrice = Double.parseDouble(strInPrice);
			        	double dbRetailPrice = Double.parseDouble(strRetailPrice);
			        	
			        	double dbBatchPrice = Double.parseDouble(strBatchPrice);
			        	
		    	    	Intent intent  = new Intent();
		    			intent.setClass(NewDocuExch.this, BatchSelect.class);

		    			intent.putExtra("goods_id",			iGoodsId);
		    			intent.putExtra("retail_price",		dbRetailPrice);
		    			intent.putExtra("batch_price",		dbBatchPrice);
		    			intent.putExtra("goods_name",		strGoodsName);
		    			intent.putExtra("barcode",			strBarcode);
		    			intent.putExtra("in_price_visible",	false);
		    		
		    			startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);	
					}
					else {
						Intent intent = new Intent();
						intent.setClass(NewDocuExch.this, SelectGoodsActivity.class);

						startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS);
					}
					// The input box is cleared after any match, whichever screen was opened.
					m_editInput.setText("");
				}
				else {
					Toast.makeText(this, "商品不存在!", Toast.LENGTH_SHORT).show();
				}
			}
       	}
	}

	// 把字符串中的单引号加倍, 以便放入SQL字符串常量.
	private static String escapeSqlString(String str) {
		if (str == null) {
			return null;
		}
		return str.replace("'", "''");
	}
	
	/**
	 * Shows the row count and the sum of the c_out_qty column to two decimals, e.g. quantities 1,
	 * 2 and 2.5 give "3行" and "5.50".
	 */
	void ShowRowCountAndTotalAmount() {

		String strRowCount = Integer.toString(m_adapterForListView.getCount()) + "行";
		
		String strTotalQty = String.format("%.2f", m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_out_qty")));
  		
		TextView txtSum = (TextView)findViewById(R.id.txtSum);
  		txtSum.setText("合计:  " + strRowCount + "  总数量:" + strTotalQty);
	}
	
	/**
	 * Returns the smallest value of indexColumn in tableName by filtering on a min() subquery; it
	 * returns 0 when the query fails or the table has no rows.
	 */
	int	 getFirstRcdId(String tableName, String indexColumn) {
		int		iRet = 0;
		String strResult = "";
		String strFilter = "";

		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty(indexColumn, indexColumn, 0, Gravity.CENTER, 4));

		strFilter = indexColumn + " = (select min("+ indexColumn +") from "+ tableName +")";

		DbAccessAdapter	adapter = new DbAccessAdapter(this);
		adapter.setProperties("", tableName, "", indexColumn, strFilter, "", columnPropertyArr, 0, false, false);

		iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if( iRet != 1 ) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
    		return 0;
		}
		else {
			if( adapter.getCount() > 0 ) {
				strResult = adapter.getFormatedItemTextByColumnNameInDb(0, indexColumn);
				return Integer.parseInt(strResult);
			}
		}

		return 0;
	}
	
    /**
     * Returns the lowest c_vendor_id among rows with c_is_vendor = 1, read from column 0; it
     * returns 0 on a failed query or when no row matches.
     */
    int getFirstVendorId() {

    	int iRet;

		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, Gravity.CENTER, 0));

		String strFilter = "c_is_vendor = 1";
        String strOrderby = "c_vendor_id";

		DbAccessAdapter	adapter = new DbAccessAdapter(this);
		adapter.setProperties("供货商名称子表", "t_vendor", "", "c_vendor_id", strFilter, strOrderby, 
							  columnPropertyArr, 1, false, false);

		iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if( iRet != 1 ) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else {
			if( adapter.getCount() > 0 ) {
				return (int)Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
			}
		}
		return 0;
    }
    
	/**
	 * Same lookup as getFirstVendorId on t_client, restricted to c_is_client = 1 and ordered by
	 * c_client_id.
	 */
	int getFirstClientId() {

	    	int iRet;

			ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
			columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id", 80, Gravity.CENTER, 0));
			columnPropertyArr.add(new ColumnProperty("客户编号", "c_client_no", 80, Gravity.CENTER, 0));
			columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name", 80, Gravity.CENTER, 0));

			String strFilter = "c_is_client = 1";
	        String strOrderby = "c_client_id";
 
			DbAccessAdapter	adapter = new DbAccessAdapter(this);
			adapter.setProperties("客户名称子表", "t_client", "", "c_client_id", strFilter, strOrderby, 
								  columnPropertyArr, 1, false, false);

			iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
			if( iRet != 1 ) {
				Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
			else {
				if( adapter.getCount() > 0 ) {
					return (int)Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
				}
			}
			return 0;
	    }
	   
	/**
	 * Queries t_client like getFirstClientId but with c_is_client = 0, and returns the lowest
	 * matching c_client_id, or 0.
	 */
	int	getFirstShopId() {

	    	int iRet;

			ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
			columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id", 80, Gravity.CENTER, 0));
			columnPropertyArr.add(new ColumnProperty("客户编号", "c_client_no", 80, Gravity.CENTER, 0));
			columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name", 80, Gravity.CENTER, 0));

			String strFilter = "c_is_client = 0";
	        String strOrderby = "c_client_id";
 
			DbAccessAdapter	adapter = new DbAccessAdapter(this);
			adapter.setProperties("客户名称子表", "t_client", "", "c_client_id", strFilter, strOrderby, 
								  columnPropertyArr, 1, false, false);

			iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
			if( iRet != 1 ) {
				Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
			else {
				if( adapter.getCount() > 0 ) {
					return (int)Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
				}
			}
			return 0;
	    }
	
	/**
	 * The filter string is a stored procedure call with the current shop, department and goods
	 * ids, and the last setProperties flag is true for it. The first row's c_goodsin_id is
	 * returned, or 0 on failure or when no rows come back.
	 */
	int getBatchId(int iGoodsId) {
		
		int	iBatchId = 0;
		
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("goodsin_id", "c_goodsin_id", 80, Gravity.CENTER, 4));

		String strFilter = String.format("p_get_batch_store_by_goodsid %d,%d,%d", MainActivity.m_lShopId, MainActivity.m_lDepartId, iGoodsId);
        
		DbAccessAdapter	adapter = new DbAccessAdapter(this);
		adapter.setProperties("", "", "", "c_goodsin_id", strFilter, "", columnPropertyArr, 0, false, true);

		// 执行查询.
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if( iRet != 1 ) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else {
			if( adapter.getCount() > 0 ) {
				iBatchId = (int)Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
			}
		}
		return iBatchId;
	}

	/**
	 * Same as getBatchId but calls p_get_last_batch_store_by_goodsid.
	 */
	int getLastBatchId(int iGoodsId) {
		
		int	iBatchId = 0;
		
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("goodsin_id", "c_goodsin_id", 80, Gravity.CENTER, 4));

		String strFilter = String.format("p_get_last_batch_store_by_goodsid %d,%d,%d", MainActivity.m_lShopId, MainActivity.m_lDepartId, iGoodsId);
        
		DbAccessAdapter	adapter = new DbAccessAdapter(this);
		adapter.setProperties("", "", "", "c_goodsin_id", strFilter, "", columnPropertyArr, 0, false, true);

		// 执行查询.
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if( iRet != 1 ) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else {
			if( adapter.getCount() > 0 ) {
				iBatchId = (int)Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
			}
		}
		return iBatchId;
	}

	// 	检查 批次ID 是否有效.
	boolean checkBatchIdExists(int iBatchId) {
		// Stays false when the query fails, so a failed check counts as "not found" and the send
		// looks up a replacement batch.
		boolean bRet = false;
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("goodsin_id", "c_goodsin_id", 80, Gravity.CENTER, 4));
		String strFilter = String.format("c_goodsin_id = %d", iBatchId);
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("采购入库单明细", "t_goodsin", "", "c_goodsin_id", strFilter, "", columnPropertyArr, 0, false, false);
		// 执行查询.
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if( iRet != 1 ) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else {
			if( adapter.getCount() > 0 ) {
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Takes a document whose sending stopped part way off the server again, the lines sent so far
	 * first and then the header, so that the local document, which is kept, is sent again whole.
	 */
	private void deleteSentPart(int iDocuId, ArrayList<Integer> sentRcdIds) {
		for (int iSentRcdId : sentRcdIds) {
			MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "调拨单明细", "t_goodsout", "c_goodsout_id", iSentRcdId);
		}
		MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "调拨单", "t_docuout", "c_docuout_id", iDocuId);
	}
}
