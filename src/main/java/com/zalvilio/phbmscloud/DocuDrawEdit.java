/*
 * Edits one draw document: a header row in t_docuout and its detail rows in t_goodsout, keyed by
 * the document id passed in the intent. onCreate reads the user's edit and approve rights, loads
 * the header into the title, department and date views, then fills a DbAccessAdapter-backed list
 * with the detail rows. Adding a line runs through a chain of child activities linked by request
 * codes: goods lookup or scan, then BatchSelect, then NewGoodsDraw, whose result is inserted as a
 * new detail row. Header changes (department, date, approval, deletion) are written straight to
 * the database, and each is followed by getAndShowDocuInfo so m_blApproved and the views match the
 * stored row. The row position saved on a list click is read back when the row editor returns.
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

import com.zalvilio.CamScan.CaptureActivity;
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
 * Results travel only through onActivityResult, so every child screen is started with one of the
 * request codes below and its reply is told apart by that code alone.
 */
public class DocuDrawEdit extends Activity {

	/**
	 * Codes for the confirm dialogs and the row editor started from this screen; each value is
	 * distinct so onActivityResult can branch on it.
	 */
	public static final int REQUEST_CODE_APPROVE_DOCU = 1729;
	public static final int REQUEST_CODE_DELETE_DOCU = 1728;
	public static final int REQUEST_CODE_GOODS_DRAW_EDIT = 1727;
	    
	/**
	 * Codes for the scan, department, goods-list, batch and new-line steps of adding a detail row.
	 */
	public static final int REQUEST_CODE_CAMERA_SCAN = 1722;
	public static final int REQUEST_CODE_NEW_GOODS_DRAW = 1724;
	public static final int REQUEST_CODE_SELECT_BATCH = 1725;
	public static final int REQUEST_CODE_SELECT_DEPART1 = 1721;
	public static final int REQUEST_CODE_SELECT_GOODS = 1723;
    
    /**
     * Private codes for the long-click goods menu and for the GoodsSelect picker opened when the
     * input box is empty.
     */
    private static final int REQUEST_CODE_GOODS_INFO_GO = 999901;
	private static final int REQUEST_CODE_GOODS_SELECT = 8888;

	/**
	 * Id of the document being edited, from the "docuout_id" extra (0 when absent); it is the
	 * filter for the header and detail queries and the key of every update and delete here.
	 */
	private int m_iCurDocuId = 0;
	/**
	 * Set from the header query and from a department pick; showDepart1Name filters t_depart by
	 * it.
	 */
	private int m_iDepart1Id = 0;
	/**
	 * Refreshed by every getAndShowDocuInfo call; while true, each edit action and queryGoodsInfo
	 * stop with a toast.
	 */
	boolean m_blApproved = false;
	private String m_strDocuNo = "";
	private String m_strDepartName = "";
	/**
	 * Position set by the item click and long click and read when the row editor returns, to
	 * requery or remove that same row.
	 */
	private int m_iCurRow = 0;


	boolean m_blUseOwnerPrice = false;
	/**
	 * Result of the first header load; detail rows are queried only when it is true.
	 */
	boolean m_blDocuExists = false;

	private EditText m_editInput;
	
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	private TextView m_txtTime;

	/**
	 * Column layout for the detail list, shared by the header row adapter and the data adapter;
	 * the sums in ShowRowCountAndTotalAmount look up two of these columns by database name.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Built with no context; onCreate assigns m_context before the adapter is used.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);

	/**
	 * Both rights start false and are set only by getPopedom; they stay false for a non-admin
	 * group when the rights query fails or returns no row.
	 */
	boolean m_blCanEdit = false;
	boolean m_blCanApprove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: rights are read first, then the views and adapters are wired, and
        // only then is the database queried for the header and the detail rows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docu_draw_edit);

		Intent intent = getIntent();
		m_iCurDocuId = intent.getIntExtra("docuout_id", 0);
		// Optional id of a detail record to select once the rows are loaded; 0 or less leaves the
		// selection alone.
		int iTempRcdId = intent.getIntExtra("temp_record_id", 0);

        // Sets m_blCanEdit and m_blCanApprove, which every button handler checks before acting.
        getPopedom();
   		
		m_txtTime = (TextView) findViewById(R.id.txtTime);
    	m_editInput = (EditText) findViewById(R.id.editText);
		// Selecting all on focus lets a new scan or typed code replace the previous entry instead
		// of being appended to it.
		m_editInput.setSelectAllOnFocus(true);

		ImageButton imageButton = (ImageButton) findViewById(R.id.btnGoBack);
		imageButton.setOnClickListener(onClickListener_OfGoBack);
		
		Button button;
		button = (Button) findViewById(R.id.btnSelectDepart1);
		button.setOnClickListener(onClickListener);
		
		button = (Button) findViewById(R.id.btnEnter);
		button.setOnClickListener(onClickListener);
		
		button = (Button) findViewById(R.id.btnScan);
		button.setOnClickListener(onClickListener);

		button = (Button) findViewById(R.id.btnModiTime);
		button.setOnClickListener(onClickListener);
		
		button = (Button) findViewById(R.id.btnDeleteDocu);
		button.setOnClickListener(onClickListener);
		
		button = (Button) findViewById(R.id.btnApprove);
		button.setOnClickListener(onClickListener);
		
		imageButton = (ImageButton) findViewById(R.id.btnClearEdit);
		imageButton.setOnClickListener(onClickListener_OfClearEdit);

		m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);
    	
		int iNameLong;
		int iNameAlign;
		int iDataType;

		// Ensures the list holds exactly the seven detail columns defined below, in display order.
		m_columnPropertyArr.clear();
		
		// The same three local variables are reassigned before each ColumnProperty is added, so
		// each column takes only the values set just above it.
		iDataType = 4;
		iNameLong = 0;
		iNameAlign = Gravity.CENTER;
		m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id"		, iNameLong, iNameAlign, iDataType));
		
		iDataType = 0;
		iNameLong = 170;
		iNameAlign = Gravity.LEFT;
		m_columnPropertyArr.add(new ColumnProperty("品名", "c_goods_name", iNameLong, iNameAlign, iDataType));
		
		iDataType = 0;
		iNameLong = 0;
		iNameAlign = Gravity.CENTER;
		m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name", iNameLong, iNameAlign, iDataType));
		
		iDataType = 0;
		iNameLong = 0;
		iNameAlign = Gravity.LEFT;
		m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec", iNameLong, iNameAlign, iDataType));

		iDataType = 6;
		iNameLong = 70;
		iNameAlign = Gravity.RIGHT;
		m_columnPropertyArr.add(new ColumnProperty("数量", "c_out_qty", iNameLong, iNameAlign, iDataType));

		iDataType = 6;
		iNameLong = 70;
		iNameAlign = Gravity.RIGHT;
		m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", iNameLong, iNameAlign, iDataType));

		iDataType = 6;
		iNameLong = 70;
		iNameAlign = Gravity.RIGHT;
		m_columnPropertyArr.add(new ColumnProperty("金额", "c_in_amount_of_tax", iNameLong, iNameAlign, iDataType));

		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		// Binds the header row adapter to the data adapter, so the header columns follow the same
		// column list the data rows use.
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);		
		
		// Needed here because the field's adapter was created with a null context.
		m_adapterForListView.m_context = DocuDrawEdit.this;
		// This first configuration is only a placeholder; it is replaced by the setProperties call
		// below before any query runs.
		m_adapterForListView.setProperties("领用单明细"
				,"vw_goodsout"
				,"t_goodsout"
				,"c_goodsout_id"
				,"c_docuout_id = 0"
				,"c_goodsout_id"
				,m_columnPropertyArr
				,0
				,false, false);
		m_listViewOfData.setAdapter(m_adapterForListView);
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
		
		// Also sets m_blApproved, m_iDepart1Id and the title, date and department views; false
		// means the query failed or no header row was found.
		m_blDocuExists = getAndShowDocuInfo();
		
		// For document id 57 this yields "c_docuout_id = 57", so only that document's rows are
		// read from vw_goodsout1.
		String strFilter = String.format("c_docuout_id = %d", m_iCurDocuId);
		m_adapterForListView.setProperties("领用单明细"
				,"vw_goodsout1"
				,"t_goodsout"
				,"c_goodsout_id"
				,strFilter
				,"c_goodsout_id"
				,m_columnPropertyArr
				,0
				,false, false);

		// When the header is missing the list stays empty and the totals line shows 0 rows.
		if (m_blDocuExists) {
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
			if (iRet != 1) {
				Toast.makeText(DocuDrawEdit.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
			
			// Restores the selection to the record id the caller passed in.
			if (iTempRcdId > 0) {
				m_adapterForListView.setCurRowByItemId(iTempRcdId);
			}
		}
		
		ShowRowCountAndTotalAmount();
	}
    
    
    @Override   
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Dispatches on the request code; most branches act only on RESULT_OK, so a cancelled
    	// child leaves the document untouched.
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Scan results arrive in the SCAN_RESULT extra from either scanner that onButtonScan may
    	// start; the scanned text is put in the input box and looked up exactly like a typed
    	// entry.
    	if (requestCode == REQUEST_CODE_CAMERA_SCAN) {
        	if (data != null){
        		String contents = data.getStringExtra("SCAN_RESULT"); 
        		String format = data.getStringExtra("SCAN_RESULT_FORMAT");

        		if (resultCode == RESULT_OK){
        			// An empty scan is ignored and leaves the input box as it was.
        			if (contents.length() > 0) {
        				m_editInput.setText(contents);
        	    		queryGoodsInfo();
        			}
        		}
        	}
    	} else if (requestCode == REQUEST_CODE_SELECT_DEPART1) {
			// Writes the picked department to the header (department 3 gives "c_depart1_id = 3"),
			// then reloads the header so the shown name comes from the database.
			if (resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				
				m_iDepart1Id = bundle.getInt("depart_id");
				String strValues = String.format("c_depart1_id = %d", m_iDepart1Id);
				int iRet2 = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "领用单", "t_docuout", "c_docuout_id", strValues, m_iCurDocuId);
				if (iRet2 != 1) {
					Toast.makeText(DocuDrawEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				} else {
					getAndShowDocuInfo();
				}
			}
    	} else if (requestCode == REQUEST_CODE_SELECT_GOODS) {
			// Reads the chosen row from SelectGoodsActivity's static adapter, which queryGoodsInfo
			// filled just before opening that list; if that adapter is requeried elsewhere first,
			// the index would point at different goods.
			if (resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				int iSel = bundle.getInt("sel");

				String strGoodsId = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goods_id");
				String strBatchPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_batch_price");
				String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_retail_price");
				String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_goods_name");
				String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_barcode");
				// The id column comes back as decimal text, so it is parsed as a double and
				// rounded: "12.0" becomes 12.
				int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId));
				double dbBatchPrice = Double.parseDouble(strBatchPrice);
				double dbRetailPrice = Double.parseDouble(strRetailPrice);

				Intent intent = new Intent();
				intent.setClass(DocuDrawEdit.this, BatchSelect.class);
				intent.putExtra("goods_id", iGoodsId);
				intent.putExtra("batch_price", dbBatchPrice);
				intent.putExtra("retail_price", dbRetailPrice);
				intent.putExtra("goods_name", strGoodsName);
				intent.putExtra("barcode", strBarcode);

				DocuDrawEdit.this.startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);
			}
		} else if (requestCode == REQUEST_CODE_GOODS_SELECT) {
			// GoodsSelect returns the goods fields directly in its extras; they are forwarded to
			// BatchSelect with the same keys the other lookup paths use.
			if (resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				
				int iGoodsId = bundle.getInt("goods_id");
				String strGoodsName = bundle.getString("goods_name");
				String strBarcode = bundle.getString("barcode");
				double dbInPrice = bundle.getDouble("in_price");
				double dbBatchPrice = bundle.getDouble("batch_price");
				double dbRetailPrice = bundle.getDouble("retail_price");
				
				Intent intent = new Intent();
				intent.setClass(DocuDrawEdit.this, BatchSelect.class);
				intent.putExtra("goods_id", iGoodsId);
				intent.putExtra("batch_price", dbBatchPrice);
				intent.putExtra("retail_price", dbRetailPrice);
				intent.putExtra("goods_name", strGoodsName);
				intent.putExtra("barcode", strBarcode);

				DocuDrawEdit.this.startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);
			}
		} else if (requestCode == REQUEST_CODE_SELECT_BATCH) {
			// With a batch chosen, the goods data, batch id, price and stock plus this document's
			// id are passed on to NewGoodsDraw, where the quantity and memo are entered.
			if (resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				
				int iGoodsId = bundle.getInt("goods_id");
				double dbRetailPrice = bundle.getDouble("retail_price");
				String strGoodsName = bundle.getString("goods_name");
				String strBarcode = bundle.getString("barcode");
				int iBatchId = bundle.getInt("goodsin_id");
				double dbInPrice = bundle.getDouble("in_price");
				double dbBatchPrice = bundle.getDouble("batch_price");	
				double dbBatchStore = bundle.getDouble("batch_store");	
				
				Intent intent = new Intent();
				intent.setClass(DocuDrawEdit.this, NewGoodsDraw.class);
				intent.putExtra("docuout_id", m_iCurDocuId);
				intent.putExtra("goods_id", iGoodsId);
				intent.putExtra("batch_price", dbBatchPrice);
				intent.putExtra("retail_price", dbRetailPrice);
				intent.putExtra("goods_name", strGoodsName);
				intent.putExtra("barcode", strBarcode);
				intent.putExtra("goodsin_id", iBatchId);
				intent.putExtra("in_price", dbInPrice);
				intent.putExtra("batch_store", dbBatchStore);

				DocuDrawEdit.this.startActivityForResult(intent, REQUEST_CODE_NEW_GOODS_DRAW);
			}
		} else if (requestCode == REQUEST_CODE_NEW_GOODS_DRAW) {
			// NewGoodsDraw has confirmed a line: it is inserted into t_goodsout and then fetched
			// back into the list.
			if (resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();

				int iGoodsId = bundle.getInt("goods_id");
				double dbQty = bundle.getDouble("qty");
				String strMemo = bundle.getString("memo");
				double dbRetailPrice = bundle.getDouble("retail_price");
				String strGoodsName = bundle.getString("goods_name");
				int iBatchId = bundle.getInt("goodsin_id");   
				double dbInPrice = bundle.getDouble("in_price");
				double dbBatchPrice = bundle.getDouble("batch_price");
    			
				// The order of these columns must match the order of the placeholders in
				// strValues.
				String strColumns =	"c_docuout_id,c_goodsin_id,c_goods_id1,c_out_qty,c_out_price_of_tax,c_sale_price,c_memo";

				String strValues =	" values (%d,%d,%d,%.8f,%.8f,%8f,'%s')";
				// Locale.US keeps the decimal point a dot in every device locale, so a quantity of
				// 2.5 becomes 2.50000000; single quotes in the memo are doubled, so O'Neil is
				// stored as O''Neil.
				strValues = String.format(Locale.US, strValues
						,m_iCurDocuId	//	c_docuout_id
						,iBatchId		//	c_goodsin_id
						,iGoodsId		//	c_goods_id1
						,dbQty			//	c_out_qty
						,dbBatchPrice	//	c_out_price_of_tax
						,dbRetailPrice	//	c_sale_price   	
						,strMemo == null ? null : strMemo.replace("'", "''")		//	c_memo    			
   				);
    			
    			// Returns the id of the new t_goodsout record; 0 or less means the insert failed
    			// and mErrMsg holds the reason.
    			int iNewRcdId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo
    																	, "领用单明细"
    																	, "t_goodsout"
    																	, "c_goodsout_id"
    																	, strColumns
    																	, strValues
    																	, "");

    			if (iNewRcdId <= 0) {
    				Toast.makeText(DocuDrawEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
    			} else {
    				// Loads only the new record into the adapter, so rows already on screen are
    				// not queried again.
    				int iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewRcdId);
        			if (iRet != 1) {
        				Toast.makeText(DocuDrawEdit.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        			} else {
        				// The scroll to the last row is posted 200 ms later, after the current
        				// pass, so it runs once the list view holds the added row.
        				new Handler().postDelayed(new Runnable() {
        					@Override
							public void run() {
        						m_listViewOfData.setSelection(m_listViewOfData.getCount()-1);
							}
            			}, 200);
        				ShowRowCountAndTotalAmount();
        			}
    			}
			}
		} else if (requestCode == REQUEST_CODE_GOODS_DRAW_EDIT) {
			// The row editor saved changes: only the row at m_iCurRow is requeried, and the list
			// is redrawn and the totals recomputed even if that requery fails.
			if (resultCode == RESULT_OK){
				int iRet1 = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
				if (iRet1 != 1) {
					Toast.makeText(DocuDrawEdit.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
				}
				m_adapterForListView.notifyDataSetChanged();
    			ShowRowCountAndTotalAmount();
			} else if (resultCode == 1710) {
				int iGoodsRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);

				int iRet2 = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "领用单明细", "t_goodsout", "c_goodsout_id", iGoodsRcdId);
				if (iRet2 != 1) {
					Toast.makeText(DocuDrawEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DocuDrawEdit.this, "删除成功!", Toast.LENGTH_SHORT).show();
					m_adapterForListView.removeItem(m_iCurRow);
					m_adapterForListView.notifyDataSetChanged();
					ShowRowCountAndTotalAmount();
				}
			}
		} else if (requestCode == REQUEST_CODE_DELETE_DOCU) {
			// Confirmed document delete: the detail rows are removed one at a time, always at
			// index 0 because each removal shifts the rest up; with 3 rows the loop runs 3 times
			// on item 0.
			if (resultCode == RESULT_OK) {

				int nRowCount = m_adapterForListView.getCount();
				for (int iRow = 0; iRow < nRowCount; iRow++) {
					int iRcdId = (int)m_adapterForListView.getItemId(0);
					
					int iRet2 = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "领用单明细", "t_goodsout", "c_goodsout_id", iRcdId);
					// The first failed row delete stops everything, leaving the header and the
					// remaining rows in place.
					if (iRet2 != 1) {
						Toast.makeText(DocuDrawEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
						return;
					} else {
						m_adapterForListView.removeItem(0);
						m_adapterForListView.notifyDataSetChanged();
					}
				}

				// The header is deleted only after every detail row is gone; on success the caller
				// receives REQUEST_CODE_DELETE_DOCU as the result code rather than RESULT_OK.
				int iRet2 = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "领用单", "t_docuout", "c_docuout_id", m_iCurDocuId);
				if (iRet2 != 1) {
					Toast.makeText(DocuDrawEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
	    			setResult(REQUEST_CODE_DELETE_DOCU, intent);
					finish();
				}
			}
		} else if (requestCode == REQUEST_CODE_APPROVE_DOCU) {
			if (resultCode == RESULT_OK) {
				// getdate() is evaluated by the database server, so the approval time is the
				// server's clock; the current user's id is recorded as the approver.
				String strValues = String.format("c_approve = 1,c_time_approve = getdate(),c_approveuser_id = %d", MainActivity.m_lUserId);
				int iRet2 = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "领用单", "t_docuout", "c_docuout_id", strValues, m_iCurDocuId);
				if (iRet2 != 1) {
					Toast.makeText(DocuDrawEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				} 
				// The header is reloaded even when the update fails, so m_blApproved always
				// follows the stored value.
				getAndShowDocuInfo();
				
				if (iRet2 == 1) {
					Toast.makeText(DocuDrawEdit.this, "审批完成!", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == REQUEST_CODE_GOODS_INFO_GO && data != null) {
			Bundle bundle = data.getExtras();
			
			int iRcdId = bundle.getInt("record_id");
			int iGoodsId = bundle.getInt("goods_id");
			
			// One intent is shared, and only the branch matching the result code fills it in and
			// starts it.
			Intent intent = new Intent();
			if (resultCode == GoodsInfoGo.RESULT_CODE_GO_EDIT_LOG) {
	            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("查看修改日志");
	            if (!blEnable) {
					Toast.makeText(DocuDrawEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(DocuDrawEdit.this, EditLog.class);
					intent.putExtra("record_id", iRcdId);
					intent.putExtra("table_name", "领用单明细");
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO) {
	            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
	            if (!blEnable) {
					Toast.makeText(DocuDrawEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(DocuDrawEdit.this, GoodsOperate.class);
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT) {
	            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
	            if (!blEnable) {
					Toast.makeText(DocuDrawEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(DocuDrawEdit.this, SimpleReport.class);
					intent.putExtra("title", "货品进出明细");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD) {
	            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
	            if (!blEnable) {
					Toast.makeText(DocuDrawEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(DocuDrawEdit.this, SimpleReport.class);
					intent.putExtra("title", "查看进货记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD) {
	            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
	            if (!blEnable) {
					Toast.makeText(DocuDrawEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(DocuDrawEdit.this, SimpleReport.class);
					intent.putExtra("title", "查看退货记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD) {
	            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
	            if (!blEnable) {
					Toast.makeText(DocuDrawEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(DocuDrawEdit.this, SimpleReport.class);
					intent.putExtra("title", "查看销售记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD) {
	            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
	            if (!blEnable) {
					Toast.makeText(DocuDrawEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(DocuDrawEdit.this, SimpleReport.class);
					intent.putExtra("title", "查看领用记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD) {
	            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
	            if (!blEnable) {
					Toast.makeText(DocuDrawEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(DocuDrawEdit.this, SimpleReport.class);
					intent.putExtra("title", "查看报损记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD) {
	            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
	            if (!blEnable) {
					Toast.makeText(DocuDrawEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(DocuDrawEdit.this, SimpleReport.class);
					intent.putExtra("title", "查看期初库存");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE) {
				intent.setClass(DocuDrawEdit.this, SimpleReport.class);
				intent.putExtra("title", "查看部门库存");
				intent.putExtra("goods_id", iGoodsId);
				startActivity(intent);
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE) {
                boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
                if (!blEnable) {
					Toast.makeText(DocuDrawEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(DocuDrawEdit.this, SimpleReport.class);
					intent.putExtra("title", "客户价格表");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE) {
	            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
	            if (!blEnable) {
					Toast.makeText(DocuDrawEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(DocuDrawEdit.this, GoodsPicture.class);
					intent.putExtra("title", "查看部门库存");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			}
		}    	
    }

    
	/**
	 * Opens the row editor for the tapped record, passing the approval and edit flags so that
	 * screen can apply the same limits this one does.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		m_adapterForListView.setCurRow(position);
			// Saved so the REQUEST_CODE_GOODS_DRAW_EDIT branch knows which row to requery or
			// remove when the editor returns.
			m_iCurRow = position;
    		
			int iRcdId = (int) m_adapterForListView.getItemId(position);

			Intent intent = new Intent();
			intent.setClass(DocuDrawEdit.this, GoodsDrawEdit.class);
			intent.putExtra("online_edit", true);
			intent.putExtra("goodsout_id", iRcdId);
			intent.putExtra("approved", m_blApproved);
			intent.putExtra("edit", m_blCanEdit);
			DocuDrawEdit.this.startActivityForResult(intent, REQUEST_CODE_GOODS_DRAW_EDIT);
		}
	};
	/**
	 * Opens the goods menu for the long-pressed row with its goods id and record id; returning
	 * true consumes the press, so the item click does not also fire.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;

			String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");
			// The goods id column holds decimal text, so it goes through StringToDouble before the
			// cast to int.
			int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);

			int iRcdId = (int) m_adapterForListView.getItemId(m_iCurRow);

			Intent intent = new Intent();
			intent.setClass(DocuDrawEdit.this, GoodsInfoGo.class);
			intent.putExtra("goods_id", iGoodsId);
			intent.putExtra("record_id", iRcdId);
			intent.putExtra("see_edit_log", true);

			DocuDrawEdit.this.startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);

			return true;
		}
	};

	
	/**
	 * Leaves with RESULT_CANCELED, however the document was changed here.
	 */
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
    		setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

	/**
	 * Routes each of the six buttons wired in onCreate by view id to its handler; any other id
	 * does nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		
		public void onClick(View v){
			int id = v.getId();
			if (id == R.id.btnSelectDepart1) {
				onButtonSelectDepart1();
			} else if (id == R.id.btnEnter) {
				onButtonEnter();
			} else if (id == R.id.btnScan) {
				onButtonScan();
			} else if (id == R.id.btnModiTime) {
				onButtonModiTime();
			} else if (id == R.id.btnDeleteDocu) {
				onButtonDeleteDocu();
			} else if (id == R.id.btnApprove) {
				onButtonApprove();
			}
		}
	};

	/**
	 * Clears the input and gives it focus so the next code can be typed or scanned right away.
	 */
	private View.OnClickListener onClickListener_OfClearEdit = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			m_editInput.setText("");
			m_editInput.requestFocus();
		}
	};
	
	/**
	 * Each edit action checks the edit right first and the approval state second, and stops with a
	 * toast on the first that fails.
	 */
	void onButtonSelectDepart1() {
		if (!m_blCanEdit) {
			Toast.makeText(DocuDrawEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
		} else if (m_blApproved) {
			Toast.makeText(DocuDrawEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(DocuDrawEdit.this, SelectDepart.class);
			startActivityForResult(intent, REQUEST_CODE_SELECT_DEPART1);
		}
	}
	void onButtonEnter(){
		if (!m_blCanEdit) {
			Toast.makeText(DocuDrawEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
		} else if (m_blApproved) {
			Toast.makeText(DocuDrawEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
		} else {
			queryGoodsInfo();
		}
	}

	/**
	 * Starts the in-app CaptureActivity unless m_blUseZXingScanner is set, in which case the
	 * external scan intent is used; both reply under REQUEST_CODE_CAMERA_SCAN with the same
	 * extras.
	 */
	void onButtonScan(){
		if (!m_blCanEdit) {
			Toast.makeText(DocuDrawEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
		} else if (m_blApproved) {
			Toast.makeText(DocuDrawEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
		} else {
			if (MainActivity.m_blUseZXingScanner == false) {
				Intent intent = new Intent (DocuDrawEdit.this , CaptureActivity.class);
				intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
				DocuDrawEdit.this.startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);
			} else {
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
				DocuDrawEdit.this.startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);
			}
		}
	}
	
	void onButtonModiTime() {
		if (!m_blCanEdit) {
			Toast.makeText(DocuDrawEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
		} else if (m_blApproved) {
			Toast.makeText(DocuDrawEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
		} else {
			// Starts the date picker at the date shown on screen; DateFormat.parse ignores any
			// text after the date, and if parsing fails the picker opens at the current date.
			TextView txtTime = (TextView) findViewById(R.id.txtTime); 
			String strTime = txtTime.getText().toString();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date dateOfDocu = new Date();

	        try {
	        	dateOfDocu = dateFormat.parse(strTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			Calendar timeOfDocu = Calendar.getInstance();
			timeOfDocu.setTime(dateOfDocu);
			DatePickerDialog dialog = new DatePickerDialog(
					DocuDrawEdit.this,
					onDateSetListener,
					timeOfDocu.get(Calendar.YEAR),
					timeOfDocu.get(Calendar.MONTH),
					timeOfDocu.get(Calendar.DAY_OF_MONTH)
					);
			dialog.show();
		}
	}
	
	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

	    // monthOfYear is zero-based, so it is incremented: monthOfYear 0 and day 5 give "-01-05",
	    // with the month and day zero-padded.
	    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	    	String strNewTime = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
			String strValues = String.format("c_time = '%s'", strNewTime);

			// The header is reloaded whether or not the update succeeded, so the shown date is the
			// stored one.
			int iRet2 = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "领用单", "t_docuout", "c_docuout_id", strValues, m_iCurDocuId);
			if (iRet2 != 1) {
				Toast.makeText(DocuDrawEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
			}
			getAndShowDocuInfo();
	    }
	};
	
	/**
	 * Deleting only asks for confirmation here; the actual deletes run when the dialog returns
	 * under REQUEST_CODE_DELETE_DOCU.
	 */
	void onButtonDeleteDocu() {
		if (!m_blCanEdit) {
			Toast.makeText(DocuDrawEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
		} else if (m_blApproved) {
			Toast.makeText(DocuDrawEdit.this, "此单据已经审批,不允许删除!", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(DocuDrawEdit.this, DialogYesNo.class);
			intent.putExtra("message", "确定要删除此单据?");
			intent.putExtra("int_value", 0);
			startActivityForResult(intent, REQUEST_CODE_DELETE_DOCU);
		}
	}

	/**
	 * The header is reloaded before checking approval, so a document approved elsewhere is caught;
	 * if the header cannot be read, getAndShowDocuInfo shows the toast and nothing more happens.
	 */
	void onButtonApprove() {
		if (!m_blCanApprove) {
			Toast.makeText(DocuDrawEdit.this, "没有审批权限!", Toast.LENGTH_SHORT).show();
		} else if (getAndShowDocuInfo()) {
			if (m_blApproved) {
				Toast.makeText(DocuDrawEdit.this, "此单据已经审批!", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(DocuDrawEdit.this, DialogYesNo.class);
				intent.putExtra("message", "确定要审批此单据?");
				intent.putExtra("int_value", 0);
				startActivityForResult(intent, REQUEST_CODE_APPROVE_DOCU);
			}
		}
	}
	
	/**
	 * Looks up the department in t_depart by m_iDepart1Id and shows "number name", read by column
	 * position 1 and 2, so the order of the columns below must stay as is.
	 */
	void showDepart1Name() {
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		
		int iDataType;
		int iNameLong;
		int iNameAlign;
		
		iDataType = 0;
		iNameLong = 80;
		iNameAlign = Gravity.CENTER;    		
		columnPropertyArr.add(new ColumnProperty("部门ID", "c_depart_id", iNameLong, iNameAlign, iDataType));

		iDataType = 0;
		iNameLong = 80;
		iNameAlign = Gravity.CENTER;    		
		columnPropertyArr.add(new ColumnProperty("部门编号", "c_depart_no", iNameLong, iNameAlign, iDataType));

		iDataType = 0;
		iNameLong = 80;
		iNameAlign = Gravity.CENTER;    		
		columnPropertyArr.add(new ColumnProperty("部门名称", "c_depart_name", iNameLong, iNameAlign, iDataType));

		// For department 4 the filter is "c_depart_id = 4".
		String strFilter = "c_depart_id = " + Integer.toString(m_iDepart1Id);		
		
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("部门名称子表"
							, "t_depart"
							, ""
							, "c_depart_id"
							, strFilter
							, ""
							, columnPropertyArr
							, 0
							, false, false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(DocuDrawEdit.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();	
		} else {
			// With no matching department the label keeps the name getAndShowDocuInfo set.
			if (adapter.getCount() > 0) {
    	    	String strDepartNo = adapter.getItemText(0, 1); 
    	    	String strDepartName = adapter.getItemText(0, 2); 
    	    	((TextView) findViewById(R.id.txtDepart1Name)).setText(strDepartNo + " " + strDepartName);
			}
		}
	}

	/**
	 * Turns the input text into a goods search: empty input opens the GoodsSelect picker, one
	 * match goes straight to batch selection, and several matches open SelectGoodsActivity.
	 */
	void queryGoodsInfo() {
		
		if (m_blApproved) {
			Toast.makeText(DocuDrawEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
			return;
		}

		// The approval check comes first so that a scan arriving after approval cannot add a row.
		String strGoodsId = m_editInput.getText().toString();
	    if (strGoodsId.length() == 0) {
	        Intent intent = new Intent(DocuDrawEdit.this, GoodsSelect.class); 
	        DocuDrawEdit.this.startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT); 
	    } else {
	    	m_editInput.selectAll();

			String strFilter;
			boolean blIsBarcode = false;
			
			// short numbers are goods ids, longer ones barcodes, anything else a name
			if (GoodsInfo.isNumeric(strGoodsId)) {
				// All-digit input shorter than 7 characters is matched exactly as a goods id
				// ("123" gives "c_goods_id =123"); 7 or more digits are matched as part of a
				// barcode.
				if (strGoodsId.length() < 7) {
					strFilter = "c_goods_id =" + strGoodsId;
				} else {
					blIsBarcode = true;
					strFilter = "c_barcode like '%%" + strGoodsId + "%%'"; 
				}
			} else {
				// Quotes in a name are doubled so the text stays inside the SQL literal.
				strFilter = "c_goods_name like '%%" + strGoodsId.replace("'", "''") + "%%'"; 
			}
			
			// Fills SelectGoodsActivity's static adapter and column list, so the list screen and
			// the REQUEST_CODE_SELECT_GOODS branch both read this same result.
			SelectGoodsActivity.m_adapterForListView.setProperties("货品选择_移动终端"
											,"vw_goods1"
											,"t_goods"
											,"c_goods_id"
											,strFilter	//filter
											,""
											,SelectGoodsActivity.m_columnPropertyArr	//columnPropertyArr
											,0
											,false
											, false);
			
		   	int iRet = MainActivity.m_dbAccess.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);
		   	if (iRet != 1) {
				Toast.makeText(DocuDrawEdit.this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		   	} else {
		       	if (SelectGoodsActivity.m_adapterForListView.getCount() > 0) {
			       	// Exactly one match skips the goods list and opens BatchSelect with that row's
			       	// data.
			       	if (SelectGoodsActivity.m_adapterForListView.getCount() == 1) {
						String strGoodsId1 = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
						String strInPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_in_price");
						String strBatchPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_batch_price");
						String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_retail_price");
						String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_goods_name");
						String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_barcode");
						int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId1));
						double dbInPrice = Double.parseDouble(strInPrice);
						double dbBatchPrice = Double.parseDouble(strBatchPrice);
						double dbRetailPrice = Double.parseDouble(strRetailPrice);

						Intent intent = new Intent();
						intent.setClass(DocuDrawEdit.this, BatchSelect.class);
						intent.putExtra("goods_id", iGoodsId);
						intent.putExtra("batch_price", dbBatchPrice);
						intent.putExtra("retail_price", dbRetailPrice);
						intent.putExtra("goods_name", strGoodsName);
						intent.putExtra("barcode", strBarcode);

						DocuDrawEdit.this.startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);
			       	} else {
						Intent intent = new Intent();
						intent.setClass(DocuDrawEdit.this, SelectGoodsActivity.class);
						DocuDrawEdit.this.startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS);
			       	}
					// The input is cleared only when something matched; on no match it stays
					// selected so it can be corrected.
					m_editInput.setText("");
		       	} else {
		       		// The not-found message depends on whether the input was searched as a
		       		// barcode.
		       		if (blIsBarcode == false) {
		       			Toast.makeText(DocuDrawEdit.this, "不存在!", Toast.LENGTH_SHORT).show();	
		       		} else {
		       			Toast.makeText(DocuDrawEdit.this, "货品不存在!", Toast.LENGTH_SHORT).show();	
		       		}
		       	}
		   	}
	    }
	}
	
	/**
	 * Rebuilds the summary line from the adapter: the row count and the sums of c_out_qty and
	 * c_in_amount_of_tax to two decimals; rows with 1.5 and 2 give a quantity of "3.50".
	 */
	void ShowRowCountAndTotalAmount() {
    	String strRowCount = Integer.toString(m_adapterForListView.getCount()) + "行";
    	String strTotalQty = String.format("%.2f", m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_out_qty")));
		String strTotalAmount = String.format("%.2f", m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_in_amount_of_tax")));
    	((TextView) findViewById(R.id.txtSum)).setText("合计:  " + strRowCount + "  总数量:" + strTotalQty + "  总金额:" + strTotalAmount);
	}

    /**
     * Reads a single index column from the given table and returns the first row's value as an
     * int, or 0 when the query fails or returns no rows.
     */
    int getFirstRcdId(String tableName, String indexColumn) {
   	 	ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		
		int iDataType;
		int iNameLong;
		int iNameAlign;
		
		iDataType = 4;
		iNameLong = 0;
		iNameAlign = Gravity.CENTER;    		
		columnPropertyArr.add(new ColumnProperty(indexColumn, indexColumn, iNameLong, iNameAlign, iDataType));

		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties(""
							, tableName
							, ""
							, indexColumn
							, ""
							, indexColumn
							, columnPropertyArr
							, 1
							, false, false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(DocuDrawEdit.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();	
			return 0;
		} else {
			if (adapter.getCount() > 0) {
	    		String rcdId = adapter.getFormatedItemTextByColumnNameInDb(0, indexColumn);
	    		return Integer.parseInt(rcdId);
			} else {
				return 0;
			}
		}
    }
    
	/**
	 * Reads the current document's header from vw_docuout, copies it into the fields and views,
	 * and returns true only when the row exists; every header change calls it again.
	 */
	boolean getAndShowDocuInfo() {
		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
		
		int iDataType;
		int iNameLong;
		int iNameAlign;

		iDataType = 0;
		iNameLong = 80;
		iNameAlign = Gravity.CENTER;    		
		columnPropertyArr1.add(new ColumnProperty("docuout_no", "c_docuout_no", iNameLong, iNameAlign, iDataType));

		iDataType = 4;
		iNameLong = 80;
		iNameAlign = Gravity.CENTER;
		columnPropertyArr1.add(new ColumnProperty("depart1_id", "c_depart1_id", iNameLong, iNameAlign, iDataType));

		iDataType = 0;
		iNameLong = 80;
		iNameAlign = Gravity.CENTER;    		
		columnPropertyArr1.add(new ColumnProperty("cdepart_name", "c_depart_name", iNameLong, iNameAlign, iDataType));

		iDataType = 0;
		iNameLong = 80;
		iNameAlign = Gravity.CENTER;    		
		columnPropertyArr1.add(new ColumnProperty("cdepart1_name", "c_depart1_name", iNameLong, iNameAlign, iDataType));

		iDataType = 14;	//datetime
		iNameLong = 80;
		iNameAlign = Gravity.CENTER;
		columnPropertyArr1.add(new ColumnProperty("c_time", "c_time", iNameLong, iNameAlign, iDataType));

		iDataType = 4;
		iNameLong = 80;
		iNameAlign = Gravity.CENTER;
		columnPropertyArr1.add(new ColumnProperty("c_approve", "c_approve", iNameLong, iNameAlign, iDataType));

		String strReadFrom = "vw_docuout";
		String strFilter1 = "c_docuout_id = " + Integer.toString(m_iCurDocuId);
		
		DbAccessAdapter adapter1 = new DbAccessAdapter(this);
		adapter1.setProperties("领用单"
							, strReadFrom
							, ""
							, "c_docuout_id"
							, strFilter1
							, ""
							, columnPropertyArr1
							, 0
							, false, false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
		if (iRet != 1) {
			Toast.makeText(DocuDrawEdit.this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();	
			return false;
		} else {
			if (adapter1.getCount() > 0) {
				// The number and department name are kept in fields, while the other values go
				// straight to the views.
				m_strDocuNo 			= adapter1.getFormatedItemTextByColumnNameInDb(0, "c_docuout_no");
				m_strDepartName 		= adapter1.getFormatedItemTextByColumnNameInDb(0, "c_depart_name");
    	    	String strDepart1Name 	= adapter1.getFormatedItemTextByColumnNameInDb(0, "c_depart1_name"); 
       			String strTime	 		= adapter1.getFormatedItemTextByColumnNameInDb(0, "c_time"); 
    	    	String strDepart1Id 	= adapter1.getFormatedItemTextByColumnNameInDb(0, "c_depart1_id"); 
    	    	String strApprove  		= adapter1.getItemTextByColumnNameInDb(0, "c_approve"); 
    	    	adapter1.getItemTextByColumnNameInDb(0, "c_accepted"); 

    	    	// The department id comes back as decimal text, so it is rounded the same way as
    	    	// the goods ids.
    	    	m_iDepart1Id = (int)Math.round(Double.parseDouble(strDepart1Id));

        		// Only the exact text "0" counts as not approved; any other value, including an
        		// empty one, marks the document approved.
        		if (strApprove.equals("0")) {
        			m_blApproved = false;
        		} else {
        			m_blApproved = true;
        		}

                TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
                txtTitle.setText("修改领用单    单号:" + m_strDocuNo);

    	    	((TextView) findViewById(R.id.txtDepart1Name)).setText(strDepart1Name);
    	    	((TextView) findViewById(R.id.txtTime)).setText(strTime);
    	    	
    	    	// Runs last and, when the department is found, overwrites the department label
    	    	// just set with its number and name.
    	    	showDepart1Name();
    			return true;
			} else {
				Toast.makeText(DocuDrawEdit.this, "该单据已经不存在!", Toast.LENGTH_SHORT).show();	
				return false;
			}
		}
	}
	
    /**
     * Group 1 gets both rights outright; any other group reads its c_edit and c_enable_approve
     * flags for the draw document submodule from vw_subpopedom.
     */
    void getPopedom() {
    	if (MainActivity.m_lUserGroupId == 1) {
    		m_blCanEdit = true;
    		m_blCanApprove = true;
    	} else {
    		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
    		int iDataType = 4;
    		int iNameLong = 80;
    		int iNameAlign = Gravity.CENTER;    	
    		columnPropertyArr1.add(new ColumnProperty("值", "c_edit"		, iNameLong, iNameAlign, iDataType));
    		columnPropertyArr1.add(new ColumnProperty("值", "c_enable_approve", iNameLong, iNameAlign, iDataType));

    		String strReadFrom = "vw_subpopedom";
    		String strFilter1;
    		// For group 5 the filter becomes "c_usergroup_id = 5 and c_submodule_name = '领用单'".
    		strFilter1 = "c_usergroup_id = %d and c_submodule_name = '领用单'";
    		strFilter1 = String.format(strFilter1, MainActivity.m_lUserGroupId);
    		
    		DbAccessAdapter adapter1 = new DbAccessAdapter(this);
    		adapter1.setProperties("", strReadFrom, "", "c_subpopedom_id", strFilter1, ""
   								, columnPropertyArr1
   								, 0
   								, false, false);
    		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
    		if (iRet != 1) {
    			Toast.makeText(DocuDrawEdit.this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();   
    		} else {
    			if (adapter1.getCount() > 0) {
    				// A flag grants its right for any value except "0": c_edit "1" with
    				// c_enable_approve "0" allows editing but not approval.
    				if (adapter1.getFormatedItemTextByColumnNameInDb(0, "c_edit").equals("0")) {
    					m_blCanEdit = false;
    				} else {
    					m_blCanEdit = true;
    				}
    				if (adapter1.getFormatedItemTextByColumnNameInDb(0, "c_enable_approve").equals("0")) {
    					m_blCanApprove = false;
    				} else {
    					m_blCanApprove = true;
    				}
    			}
    		}
    	}
    }

}
