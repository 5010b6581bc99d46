/*
 * Edits one existing sales document. It loads the header and its detail rows from the remote
 * database and lets the user add goods by typing, scanning or picking, change the client and date,
 * approve, settle, delete and print. Each action opens a child screen with startActivityForResult,
 * and the database write happens in onActivityResult under the matching request code. Adding a
 * line runs goods lookup, an optional client-specific price, batch choice and a quantity screen,
 * in that order, before the row is inserted. The rights loaded by getPopedom and the flags
 * refreshed by getAndShowDocuInfo gate the client, goods, date and delete buttons.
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
import com.printer.EscCommand;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Activity started with the document id in the "docuout_id" extra and, optionally, a detail record
 * id in "temp_record_id" to preselect. All database work goes through the shared
 * MainActivity.m_dbAccess and MainActivity.m_mainActivity helpers. Queries and updates report
 * success as 1, and inserts as a positive new id; otherwise the message sits in an error field
 * that is shown as a toast.
 */
public class DocuSaleEdit extends Activity {
	/**
	 * Id of the document being edited, taken from the launching intent; every header update,
	 * detail insert and header delete in this screen is keyed on it.
	 */
	private int m_iCurDocuId  = 0;
	/**
	 * Client of the document, set from the header read and from the client picker. It is used to
	 * look up the client's latest selling price and as the client on the payment record.
	 */
	private int    m_iClientId = 0;
	/**
	 * Approval and payment flags cached from the last getAndShowDocuInfo call. Any stored text
	 * other than "0" counts as set, and the editing actions refuse to run while either flag is
	 * true.
	 */
	boolean        m_blApproved = false;
	boolean        m_blPayed = false;
	/**
	 * Document total read from the header view. It is written as the cash amount of the payment
	 * record when settling, so it reflects the last header read rather than the rows on screen.
	 */
	double         m_dbTotalAmount = 0;

	/**
	 * Document number from the header, shown in the title and printed on both receipt layouts.
	 */
	private String m_strDocuNo = "";
	/**
	 * Row last clicked or long-clicked. The edit-result handler requeries or deletes this row, so
	 * it must still point at the same row when GoodsSaleEdit returns.
	 */
	private int    m_iCurRow = 0;
	
	/**
	 * Set by showClientName from the client's own-price column. When true, every goods lookup
	 * replaces the list batch price with the price of this client's newest sale of that goods.
	 */
	boolean   m_blUseOwnerPrice = false;
	/**
	 * True when the header row was found at startup; detail rows are only loaded in that case.
	 */
	boolean   m_blDocuExists = false;
	
	private TextView  m_txtTime = null;
	private EditText  m_editInput = null;
	
	private ListView     m_listViewOfColumn;
	private ListView     m_listViewOfData;
	/**
	 * Column layout shared by the column header list and the data adapter. Values are read back by
	 * these database column names, for example c_out_qty and c_out_amount_of_tax for the totals.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Adapter holding this document's detail rows. Totals, printing and row edits all read from
	 * it, so after each insert or delete it is updated to match the database.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	
	/**
	 * Edit and approve rights, false until getPopedom sets them; they stay false if the rights
	 * query fails or finds no row.
	 */
	boolean   m_blCanEdit = false;
	boolean   m_blCanApprove = false;
	
	/**
	 * Request codes for the child screens, dispatched on in onActivityResult.
	 * REQUEST_CODE_DELETE_DOCU is also returned as this activity's own result code after a
	 * successful delete.
	 */
	public static final int REQUEST_CODE_CAMERA_SCAN     = 522;
	public static final int REQUEST_CODE_SELECT_CLIENT   = 521; 
	public static final int REQUEST_CODE_SELECT_GOODS    = 523; 
	public static final int REQUEST_CODE_SELECT_BATCH    = 525;
	public static final int REQUEST_CODE_NEW_GOODS_SALE  = 524;
	public static final int REQUEST_CODE_GOODS_SALE_EDIT = 527;
	public static final int REQUEST_CODE_DELETE_DOCU     = 528; 
	public static final int REQUEST_CODE_APPROVE_DOCU    = 529; 
	public static final int REQUEST_CODE_PAY_FOR_DOCUSALE= 530;
	
	/**
	 * Private request codes for the goods picker opened on empty input and for the goods info menu
	 * opened by a long click.
	 */
	private static final int REQUEST_CODE_GOODS_SELECT    = 8888; 
	private static final int REQUEST_CODE_GOODS_INFO_GO   = 999901;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: rights are read first, the data adapter is fully configured before
		// it is attached to the list, and the header is read before the detail query because rows
		// are only loaded when the header exists.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docu_sale_edit);				
		
		Intent intent = getIntent();
		m_iCurDocuId = intent.getIntExtra("docuout_id", 0);
		int iTempRcdId = intent.getIntExtra("temp_record_id", 0);

		// Reads edit and approve rights into m_blCanEdit and m_blCanApprove; user group 1 gets
		// both without a query.
		getPopedom();
		
		m_txtTime = (TextView)findViewById(R.id.txtTime);
		m_editInput = (EditText)findViewById(R.id.editText);
		// Selecting all text on focus lets a newly typed or scanned code replace the previous
		// entry instead of being appended to it.
		m_editInput.setSelectAllOnFocus(true);
		
		((ImageButton)findViewById(R.id.btnGoBack)).setOnClickListener(onClickListener_OfGoBack);
		
		((Button)findViewById(R.id.btnSelectClient)).setOnClickListener(onClickListener);
		((Button)findViewById(R.id.btnEnter)).setOnClickListener(onClickListener);
		((Button)findViewById(R.id.btnScan)).setOnClickListener(onClickListener);
		((Button)findViewById(R.id.btnModiTime)).setOnClickListener(onClickListener);
		((Button)findViewById(R.id.btnDeleteDocu)).setOnClickListener(onClickListener);
		((Button)findViewById(R.id.btnApprove)).setOnClickListener(onClickListener);
	    ((Button)findViewById(R.id.btnPay)).setOnClickListener(onClickListener);
	    ((Button)findViewById(R.id.btnPrint)).setOnClickListener(onClickListener_OfPrint); 
	    
		
	    ((ImageButton)findViewById(R.id.btnClearEdit)).setOnClickListener(onClickListener_OfClearEdit);		
	    
		m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);

		// Eight columns: goods id, name, unit, spec, quantity, purchase price, sale price and
		// amount. The first argument is the caption and the second is the column read from
		// vw_goodsout.
		m_columnPropertyArr.clear();
		m_columnPropertyArr.add(new ColumnProperty("资料ID","c_goods_id",  0, Gravity.CENTER, 4));
		m_columnPropertyArr.add(new ColumnProperty("品名","c_goods_name",  170,Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("单位","c_goodsunit_name",   0,Gravity.CENTER, 0));
		m_columnPropertyArr.add(new ColumnProperty("规格","c_goods_packspec",   0,Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("数量","c_out_qty",            90,Gravity.RIGHT, 6));
		m_columnPropertyArr.add(new ColumnProperty("进价","c_in_price_of_tax",    0,Gravity.RIGHT, 6));
		m_columnPropertyArr.add(new ColumnProperty("售价","c_out_price_of_tax",  90,Gravity.RIGHT, 6));
		m_columnPropertyArr.add(new ColumnProperty("金额","c_out_amount_of_tax",90,Gravity.RIGHT, 6));
		
		ColumnAdapter adapterOfColumn; 
		adapterOfColumn = new ColumnAdapter(this);
		// The column header adapter is given the data adapter too, so both work from the same
		// column list.
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);

		m_adapterForListView.m_context = this;
		// The adapter is first set up with a filter matching document id 0, so it is complete when
		// bound to the list; the real filter for this document replaces it at the next
		// setProperties call.
		m_adapterForListView.setProperties("销售单明细", "vw_goodsout", "t_goodsout", "c_goodsout_id", 
				                                     "c_docuout_id = 0", "c_goodsout_id", m_columnPropertyArr, 0, false, false); 
		m_listViewOfData.setAdapter(m_adapterForListView);
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
		
		// Loads the header into the fields and labels. It returns false when no row exists for
		// m_iCurDocuId, and the list then stays empty.
		m_blDocuExists = getAndShowDocuInfo();
		
		// Detail rows are limited to this document and ordered by c_goodsout_id.
		String strFilter = String.format("c_docuout_id = %d", m_iCurDocuId);
		m_adapterForListView.setProperties("销售单明细", "vw_goodsout", "t_goodsout", "c_goodsout_id", 
                strFilter, "c_goodsout_id", m_columnPropertyArr, 0, false, false);

		if (m_blDocuExists) {
			// Loads every detail row of the document; a failed query only shows a toast.
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
			if (iRet != 1) {
				Toast.makeText(DocuSaleEdit.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
		
			// When a detail record id was passed in, that row becomes the adapter's current row.
			if (iTempRcdId > 0) {
				m_adapterForListView.setCurRowByItemId(iTempRcdId);
			}
		}
		
		// 获取总金额并显示.
		ShowRowCountAndTotalAmount();
	} // end of onCreate

    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Each branch handles one request code. Apart from the camera scan and goods info
    	// branches, extras are only read after resultCode -1, which is Activity.RESULT_OK.
    	super.onActivityResult(requestCode, resultCode, data);
    	if (requestCode == REQUEST_CODE_CAMERA_SCAN) {
    		if (data == null)   	
    			return;
    		
    		String contents = data.getStringExtra("SCAN_RESULT"); 
    		String format = data.getStringExtra("SCAN_RESULT_FORMAT");
		
	   		// Only a successful scan with non-empty text is used; the code goes into the input box
	   		// and is looked up exactly as if it had been typed.
	   		if (resultCode==-1 && contents.length() > 0) {	
	   			m_editInput.setText(contents);
	   			queryGoodsInfo();
			}	
     	} else if (requestCode == REQUEST_CODE_SELECT_CLIENT) {
            if (resultCode == -1) {
            	// 读取选择的客户.
            	Bundle bundle = data.getExtras();
            	// Stores the picked client on the header and, on success, re-reads the header so
            	// the client label and the own-price flag follow the new client.
            	m_iClientId = bundle.getInt("client_id");
            	
            	// 修改单据客户.
        		String strValues = String.format("c_client_id = %d", m_iClientId);
        		int iRet2 = MainActivity.m_mainActivity.sqlUpdate(
        				MainActivity.m_dbAccess.m_loginInfo, 
        				"销售单",
        				"t_docuout",
        				"c_docuout_id",
        				strValues,
        				m_iCurDocuId);
        		if (iRet2 != 1) {
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
        		} else {
        			// 重新读取并显示客户名.
        			getAndShowDocuInfo();
        		}
            }
            
        } else if (requestCode == REQUEST_CODE_SELECT_GOODS) {
        	if (resultCode == -1) {
        		// Reached after queryGoodsInfo found several goods and the user picked one. iSel
        		// indexes SelectGoodsActivity's static adapter, which still holds the rows that
        		// queryGoodsInfo loaded.
        		Bundle bundle = data.getExtras();
            	int iSel = bundle.getInt("sel");
        		String strGoodsId1 = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(
        				       iSel,"c_goods_id");
        		String strBatchPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(
        			       iSel,"c_batch_price");
        		String strRetailPrice= SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(
     			       iSel,"c_retail_price");
        		String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(
      			       iSel,"c_goods_name");
        		String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(
         			       iSel,"c_barcode");
        		
        		// The id text is parsed as a double and rounded, so "1203" gives 1203.
        		int    iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId1));
        		double dbBatchPrice = Double.parseDouble(strBatchPrice);
        		double dbRetailPrice= Double.parseDouble(strRetailPrice);
        		
        		// Own-price lookup: the client's sale lines for this goods are read newest first,
        		// and column 1 of the first row, c_out_price_of_tax, replaces the batch price when
        		// above 0.01. For example, a list price of 10.00 and a last sale at 9.50 gives
        		// 9.50, while a last sale at 0 keeps 10.00.
        		if (m_blUseOwnerPrice) {
					// 查询客户独立销售价格.
					ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
					columnPropertyArr.add(new ColumnProperty("goodsout_id","c_goodsout_id",80, Gravity.CENTER, 4));
					columnPropertyArr.add(new ColumnProperty("c_out_price_of_tax","c_out_price_of_tax",80, Gravity.CENTER, 8));
					String strFilter = String.format("c_client_id = %d and c_goods_id = %d", m_iClientId, iGoodsId);
					DbAccessAdapter adapter = new DbAccessAdapter(this);
					adapter.setProperties("销售单明细","vw_goodsout","","c_goodsout_id",strFilter, "c_time desc", columnPropertyArr, 1, false, false);
				
					int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
					if (iRet1 == 1) {
						if (adapter.getCount() > 0) {
							// 取出独立销售价格.
							double dbBatchPrice1 = Double.parseDouble(adapter.getItemText(0, 1));
							if (dbBatchPrice1 > 0.01)
							   dbBatchPrice = dbBatchPrice1;
						}
					} else {
						Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
					}
				}
        		
        		// When mEnableNegativeStore is 0, the user picks a batch in BatchSelect and the
        		// flow continues in the SELECT_BATCH branch. Otherwise a batch id is fetched by
        		// stored procedure and NewGoodsSale opens directly, with purchase price and batch
        		// stock passed as 0.
        		if (MainActivity.m_mainActivity.mSysPara.mEnableNegativeStore == 0) {
					Intent intent = new Intent();
					intent.setClass(this, BatchSelect.class);
					intent.putExtra("goods_id", iGoodsId);
					intent.putExtra("batch_price", dbBatchPrice);
					intent.putExtra("retail_price", dbRetailPrice);
					intent.putExtra("goods_name", strGoodsName);
					intent.putExtra("barcode", strBarcode);
					startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);
        		} else {
					// 获取进货批次.
					int iBatchId = getBatchIdForMobile(iGoodsId);
					// A batch id of 0 or less ends the flow here without adding a line; a failed
					// query has already shown its toast.
					if (iBatchId <= 0)  // 进货批次不存在.
						return;
        		
					Intent intent = new Intent();
					intent.setClass(this, NewGoodsSale.class);
					intent.putExtra("docuout_id", m_iCurDocuId);
					intent.putExtra("goods_id", iGoodsId);
					intent.putExtra("batch_price", dbBatchPrice);
					intent.putExtra("retail_price", dbRetailPrice);
					intent.putExtra("goods_name", strGoodsName);
					intent.putExtra("barcode", strBarcode);
					intent.putExtra("goodsin_id", iBatchId);
					intent.putExtra("in_price", 0);
					intent.putExtra("batch_store", 0);
					startActivityForResult(intent, REQUEST_CODE_NEW_GOODS_SALE);        		
        		}
        	}
        	
        } else if (requestCode == REQUEST_CODE_GOODS_SELECT) {
        	// Runs the same pricing and batch flow as the SELECT_GOODS branch, but the goods data
        	// comes from the picker's result extras instead of a shared adapter row.
        	if (resultCode == -1) {
        		// 读取选择的商品.
            	Bundle bundle = data.getExtras();
            	
            	int iGoodsId = bundle.getInt("goods_id");
            	String strGoodsName = bundle.getString("goods_name");
        		String strBarcode = bundle.getString("barcode");
        		double dbInPrice = bundle.getDouble("in_price");
        		double dbBatchPrice = bundle.getDouble("batch_price");
        		double dbRetailPrice = bundle.getDouble("retail_price");
        		
        		if (m_blUseOwnerPrice) {
					// 查询客户独立销售价格.
					ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
					columnPropertyArr.add(new ColumnProperty("goodsout_id","c_goodsout_id",80, Gravity.CENTER, 4));
					columnPropertyArr.add(new ColumnProperty("c_out_price_of_tax","c_out_price_of_tax",80, Gravity.CENTER, 8));
					String strFilter = String.format("c_client_id = %d and c_goods_id = %d", m_iClientId, iGoodsId);
					DbAccessAdapter adapter = new DbAccessAdapter(this);
					adapter.setProperties("销售单明细","vw_goodsout","","c_goodsout_id",strFilter, "c_time desc", columnPropertyArr, 1, false, false);
				
					int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
					if (iRet1 == 1) {
						if (adapter.getCount() > 0) {
							// 取出独立销售价格.
							double dbBatchPrice1 = Double.parseDouble(adapter.getItemText(0, 1));
							if (dbBatchPrice1 > 0.01)
							   dbBatchPrice = dbBatchPrice1;
						}
					} else {
						Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
					}
				}
        		
        		if (MainActivity.m_mainActivity.mSysPara.mEnableNegativeStore == 0) {
					Intent intent = new Intent();
					intent.setClass(this, BatchSelect.class);
					intent.putExtra("goods_id", iGoodsId);
					intent.putExtra("batch_price", dbBatchPrice);
					intent.putExtra("retail_price", dbRetailPrice);
					intent.putExtra("goods_name", strGoodsName);
					intent.putExtra("barcode", strBarcode);
					startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);
        		} else {
					// 获取进货批次.
					int iBatchId = getBatchIdForMobile(iGoodsId);
					if (iBatchId <= 0)  // 进货批次不存在.
						return;
        		
					Intent intent = new Intent();
					intent.setClass(this, NewGoodsSale.class);
					intent.putExtra("docuout_id", m_iCurDocuId);
					intent.putExtra("goods_id", iGoodsId);
					intent.putExtra("batch_price", dbBatchPrice);
					intent.putExtra("retail_price", dbRetailPrice);
					intent.putExtra("goods_name", strGoodsName);
					intent.putExtra("barcode", strBarcode);
					intent.putExtra("goodsin_id", iBatchId);
					intent.putExtra("in_price", 0);
					intent.putExtra("batch_store", 0);
					startActivityForResult(intent, REQUEST_CODE_NEW_GOODS_SALE);        		
        		}
        	}
 	      		  		  
        } else if (requestCode == REQUEST_CODE_SELECT_BATCH) {
        	// BatchSelect returns the goods data together with the chosen batch id, its purchase
        	// price and its stock. All of it is forwarded to NewGoodsSale along with this
        	// document's id.
        	if (resultCode == -1) {
        		// 读取选择的进货批次.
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
				intent.setClass(this, NewGoodsSale.class);
				intent.putExtra("docuout_id", m_iCurDocuId);
				intent.putExtra("goods_id", iGoodsId);
				intent.putExtra("batch_price", dbBatchPrice);
				intent.putExtra("retail_price", dbRetailPrice);
				intent.putExtra("goods_name", strGoodsName);
				intent.putExtra("barcode", strBarcode);
				intent.putExtra("goodsin_id", iBatchId);
				intent.putExtra("in_price", dbInPrice);
				intent.putExtra("batch_store", dbBatchStore);
				startActivityForResult(intent, REQUEST_CODE_NEW_GOODS_SALE);
   	
            }
        } else if (requestCode == REQUEST_CODE_NEW_GOODS_SALE) {
        	// NewGoodsSale returns the quantity, memo and prices. The line is inserted with the
        	// batch price as c_out_price_of_tax and the retail price as c_sale_price.
        	if (resultCode == -1) {
        		// 读取输出参数.
            	Bundle bundle = data.getExtras();
            	int iGoodsId = bundle.getInt("goods_id");
            	double dbQty = bundle.getDouble("qty");
            	String strMemo = bundle.getString("memo");
            	double dbRetailPrice = bundle.getDouble("retail_price");
            	String strGoodsName = bundle.getString("goods_name");
        		int iBatchId = bundle.getInt("goodsin_id");
        		double dbInPrice = bundle.getDouble("in_price");
        		double dbBatchPrice = bundle.getDouble("batch_price");
        		
        		// 备注中的单引号转义.
        		if (strMemo != null)
        			strMemo = strMemo.replace("'", "''");
        		
        		// 新增销售单明细.
        		String strColumns = "c_docuout_id,c_goodsin_id,c_goods_id1,c_out_qty,c_out_price_of_tax,c_sale_price,c_memo";
        		// Locale.US forces a dot as the decimal separator whatever the device locale, so a
        		// quantity of 2.5 is written as 2.50000000.
        		String strValues = String.format(Locale.US, " values (%d,%d,%d,%.8f,%.8f,%8f,'%s')", 
        					m_iCurDocuId,iBatchId,iGoodsId,dbQty,dbBatchPrice,dbRetailPrice,strMemo);
        		int iNewRcdId = MainActivity.m_mainActivity.sqlNewRcd(
        				MainActivity.m_dbAccess.m_loginInfo,
        				"销售单明细", 
                		"t_goodsout",
                		"c_goodsout_id",
                		strColumns, strValues, "");
       		
        		// A return of 0 or less is a failure. Otherwise it is the new detail id, and only
        		// that row is fetched into the adapter instead of reloading the whole list.
        		if (iNewRcdId <= 0) {
        			Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
        		} else {
					int iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewRcdId);
					if (iRet != 1)
		            {
						Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
						
		            } else {
		            	// Selection is posted with a 200 ms delay rather than run at once, and
		            	// picks whatever row is last in the list when it runs.
		            	new Handler().postDelayed(new Runnable() {
		            		public void run() {
		            			m_listViewOfData.setSelection(m_listViewOfData.getCount()-1);
		            		}
		                }, 200);
						
						// 获取总金额并显示.
						ShowRowCountAndTotalAmount();
		            }
        		}
        	}
        } else if (requestCode == REQUEST_CODE_GOODS_SALE_EDIT) {
        	// RESULT_OK from GoodsSaleEdit means the line was changed, so only row m_iCurRow is
        	// requeried. Result code 510 is handled below as a request to delete that row.
        	if (resultCode == -1) {
        		// 重新查询这行记录.
			    int iRet1 = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
			    if (iRet1 != 1) {
	    	        Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
	            }
			    m_adapterForListView.notifyDataSetChanged();
			    
			    // 获取总金额并显示.
			    ShowRowCountAndTotalAmount();
        	} else if (resultCode == 510) {
        		// 删除此行记录.
        		int iGoodsRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);
            	// The database row is deleted first and the list row only on success, so a failed
            	// delete leaves the list matching the database.
            	int iRet2 = MainActivity.m_mainActivity.sqlDelete(
            			MainActivity.m_dbAccess.m_loginInfo, 
            			"销售单明细",
            			"t_goodsout",
            			"c_goodsout_id",
            			iGoodsRcdId);
            	if (iRet2 != 1) {
    	        	Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
    	        	
            	} else {
    	        	Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
    	        	m_adapterForListView.removeItem(m_iCurRow);
    	        	
    			    m_adapterForListView.notifyDataSetChanged();
    			    
    			    // 显示记录条数和总金额.
    			    ShowRowCountAndTotalAmount();
            	}
        	} 
        } else if (requestCode == REQUEST_CODE_DELETE_DOCU) {   // 删除当前单据.
        	// Deletes the loaded detail rows one at a time, always taking row 0 because each
        	// removal shifts the rest up; with 3 rows the loop deletes index 0 three times. The
        	// header is deleted only after every row is gone, and the first failure stops
        	// everything, leaving the header and the remaining rows.
        	if (resultCode == -1) {
        		    // 获取行数.
        		    int nRowCount = m_adapterForListView.getCount();
        		    for (int iRow=0; iRow<nRowCount; iRow++) {
        		    	// 删除第一行.
        		    	int iRcdId = (int)m_adapterForListView.getItemId(0);
	            	    int iRet2 = MainActivity.m_mainActivity.sqlDelete(
	            			MainActivity.m_dbAccess.m_loginInfo, 
	            			"销售单明细",
	            			"t_goodsout",
	            			"c_goodsout_id",
	            			iRcdId);

	            	    if (iRet2 != 1) {
	            	    	Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
	            	    	return;
	            	    }
	            	    
	            	    // 从ListView中删除此行记录.
	            	    m_adapterForListView.removeItem(0);
	    	        	m_adapterForListView.notifyDataSetChanged();
        		    }
	        	
	        	    // 删除单据头.
        		    int iRet2 = MainActivity.m_mainActivity.sqlDelete(
	            			MainActivity.m_dbAccess.m_loginInfo, 
	            			"销售单",
	            			"t_docuout",
	            			"c_docuout_id",
	            			m_iCurDocuId);

        		    if (iRet2 != 1) {
	            	    	Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
	            	    	return;
        		    }
	            	    
	            	// 返回进行过单据删除操作的标志.	
					Intent intent = new Intent();
				    // Returning REQUEST_CODE_DELETE_DOCU as the result code tells the caller the
				    // document no longer exists, unlike the RESULT_CANCELED sent by the back
				    // button.
				    setResult(REQUEST_CODE_DELETE_DOCU, intent);
				    
        		    // 退出当前Activity.
				    finish(); 
        	}
        } else if (requestCode == REQUEST_CODE_APPROVE_DOCU) {   // 审核此单据.
        	if (resultCode == -1) {
        		// Sets the approval flag, the database server's getdate() time and the approving
        		// user in one update. On success the header is re-read, so m_blApproved now blocks
        		// further edits.
        		String strValues = String.format("c_approve = 1,c_time_approve = getdate(),c_approveuser_id = %d",
        			      MainActivity.m_lUserId);
	            int iRet2 = MainActivity.m_mainActivity.sqlUpdate(
	            			MainActivity.m_dbAccess.m_loginInfo, 
	            			"销售单",
	            			"t_docuout",
	            			"c_docuout_id",
	            			strValues,
	            			m_iCurDocuId);
	                
	            if (iRet2 != 1) {
	            	    Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
	            	    return;
	            }	
	            
	            // 重新读取并显示单据信息,更新审核标志.
    			getAndShowDocuInfo();
    			
    			// 同步负批次库存.
    			if (MainActivity.m_mainActivity.mSysPara.mAutoAdjustNegativeBatch == 1) {
    				// Negative batch adjustment only runs when the system parameter
    				// mAutoAdjustNegativeBatch is 1, and its return value is not checked.
    				MainActivity.m_mainActivity.sqlAdjustNegativeBatch(MainActivity.m_dbAccess.m_loginInfo);
    			}    			
    			
    			Toast.makeText(this, "审批完成!", Toast.LENGTH_SHORT).show();
        	}
        } else if (requestCode == REQUEST_CODE_PAY_FOR_DOCUSALE) {   // 结算此单据.
        	// Settling inserts a receipt for the whole m_dbTotalAmount, linked to this document by
        	// c_docuout_id and by a memo holding its id. Only if that insert succeeds is the
        	// header marked paid with the user and server time. After that point the header is
        	// re-read and the batch adjustment runs whether or not the header update worked.
        	if (resultCode == -1) {
        		// 写一条收款单.
        		String strMemo = String.format("(销售单:%d)", m_iCurDocuId);
        		String strColumns = "c_client_id,c_shop_id,c_depart_id,c_user_id,c_cash_pay,c_memo,c_docuout_id";
        		String strValues = String.format(Locale.US, " values (%d,%d,%d,%d,%.8f,'%s',%d)", 
        			m_iClientId,MainActivity.m_lShopId,MainActivity.m_lDepartId,
        			MainActivity.m_lUserId,m_dbTotalAmount,strMemo,m_iCurDocuId);
	            
	            int iNewRcdId = MainActivity.m_mainActivity.sqlNewRcd(
	            		MainActivity.m_dbAccess.m_loginInfo, 
	            		"客户收款", 
	            		"t_docuout_pay", 
	            		"c_docuout_pay_id", 
	            		strColumns, strValues, "");
	    		
	    		if (iNewRcdId <= 0) {
	    			Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();	
	    		} else {
	    			// 更新单据.
	    			String strValues1= String.format("c_payed = 1,c_payuser_id = %d,c_time_payed = getdate()",
	         			      MainActivity.m_lUserId);
		            int iRet1 = MainActivity.m_mainActivity.sqlUpdate(
		            			MainActivity.m_dbAccess.m_loginInfo, 
		            			"销售单",
		            			"t_docuout",
		            			"c_docuout_id",
		            			strValues1, 
		            			m_iCurDocuId);
		                
		            if (iRet1 != 1) {
		            	    Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
		            } else {
		            	    Toast.makeText(this, "设置结算成功!", Toast.LENGTH_SHORT).show();
		            }	
		            
		            // 重新读取单据并显示.
		            getAndShowDocuInfo();
		            
		            // 同步负批次库存.
	    			if (MainActivity.m_mainActivity.mSysPara.mAutoAdjustNegativeBatch == 1) {
	    				MainActivity.m_mainActivity.sqlAdjustNegativeBatch(MainActivity.m_dbAccess.m_loginInfo);
	    			}
	    		}    	
        	}
        } else if (requestCode == REQUEST_CODE_GOODS_INFO_GO) { 
        	if (data == null)
        		return;
        	
        	// Result of the long-click menu: each result code opens one detail screen for the
        	// goods or record, most of them only after getModuleEnablePopedom confirms the user
        	// may open the named module.
        	Bundle bundle = data.getExtras();
        	int iRcdId   = bundle.getInt("record_id");
        	int iGoodsId = bundle.getInt("goods_id");
        	
       	    Intent intent = new Intent();
        	if (resultCode == GoodsInfoGo.RESULT_CODE_GO_EDIT_LOG) {  // 查看修改日志.
        		boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("查看修改日志");
					
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, EditLog.class);
					intent.putExtra("record_id", iRcdId);
					intent.putExtra("table_name", "销售单明细");
					    
					startActivity(intent);
				}
        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO) {  // 查看商品资料. 			
      		    boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
				
      		    if (!blEnable) {
				    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
      		    } else {
				    intent.setClass(DocuSaleEdit.this, GoodsOperate.class);
				    intent.putExtra("goods_id", iGoodsId);
					    
				    startActivity(intent);
      		    }
      	    } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT) {  			
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
				
      		    if (!blEnable) {
				      Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
      		    } else {
				      intent.setClass(DocuSaleEdit.this, SimpleReport.class);
				      intent.putExtra("title", "货品进出明细");
				      intent.putExtra("goods_id", iGoodsId);
					    
				      startActivity(intent);
      		    }       		    
        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD) { 			
  			    boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
				
  			    if (!blEnable) {
				     Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
  			    } else {
				     intent.setClass(DocuSaleEdit.this, SimpleReport.class);
				     intent.putExtra("title", "查看进货记录");
				     intent.putExtra("goods_id", iGoodsId);
					    
				     startActivity(intent);
  			    }       		    	
        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD) { 
			    boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
				
			    if (!blEnable) {
				     Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
			    } else {
				    intent.setClass(DocuSaleEdit.this, SimpleReport.class);
				    intent.putExtra("title", "查看退货记录");
				    intent.putExtra("goods_id", iGoodsId);
					    
				    startActivity(intent);
			    }   
        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD) { 			
  			    boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
				
  			    if (!blEnable) {
				     Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
  			    } else {
				     intent.setClass(DocuSaleEdit.this, SimpleReport.class);
				     intent.putExtra("title", "查看销售记录");
				     intent.putExtra("goods_id", iGoodsId);
					    
				     startActivity(intent);
  			    }         			
        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD) { 			
  			    boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
				
  			    if (!blEnable) {
				     Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
  			    } else {
				     intent.setClass(DocuSaleEdit.this, SimpleReport.class);
				     intent.putExtra("title", "查看领用记录");
				     intent.putExtra("goods_id", iGoodsId);
					    
				     startActivity(intent);
  			    }       			
        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD) { 			
  			    boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
				
  			    if (!blEnable) {
				     Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
  			    } else {
				     intent.setClass(DocuSaleEdit.this, SimpleReport.class);
				     intent.putExtra("title", "查看报损记录");
				     intent.putExtra("goods_id", iGoodsId);
					    
				     startActivity(intent);
  			    }    
        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD) { 			
  			    boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
				
  			    if (!blEnable) {
				     Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
  			    } else {
				     intent.setClass(DocuSaleEdit.this, SimpleReport.class);
				     intent.putExtra("title", "查看期初库存");
				     intent.putExtra("goods_id", iGoodsId);
					    
				     startActivity(intent);
  			    }        			
        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE) { 
			    // The department stock report opens without any module rights check.
			    intent.setClass(DocuSaleEdit.this, SimpleReport.class);
			    intent.putExtra("title", "查看部门库存");
			    intent.putExtra("goods_id", iGoodsId);
				    
			    startActivity(intent);
			    
        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE) { 
			    boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
				
			    if (!blEnable) {
				     Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
			    } else {
				    intent.setClass(DocuSaleEdit.this, SimpleReport.class);
				    intent.putExtra("title", "客户价格表");
				    intent.putExtra("goods_id", iGoodsId);
					    
				    startActivity(intent);
			    }      
        	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE) { 
			    boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
				
			    if (!blEnable) {
				     Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
			    } else {
				     intent.setClass(DocuSaleEdit.this, GoodsPicture.class);
				     intent.putExtra("title", "查看部门库存");
				     intent.putExtra("goods_id", iGoodsId);
					    
				     startActivity(intent);
			    }  
        	}
        }
    }
/*****************************************************************************************************/	
/* button click */
    void onButtonSelectClient() {
    	// Same checks, in the same order, as the other edit buttons: edit right, then approved,
    	// then paid. The first failing check shows its toast and nothing opens.
    	if (!m_blCanEdit) {
    		Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
            return;	
    	}
    	  	
    	if (m_blApproved) {
    		Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
            return;	
    	}
    	
    	if (m_blPayed) {
    		Toast.makeText(this, "此单据已经结算,不允许修改!", Toast.LENGTH_SHORT).show();
            return;	
    	}
    	
    	// 选择客户.
        Intent intent = new Intent();
        intent.setClass(this, SelectClient.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT_CLIENT);
    }
    
    /**
     * Runs the same three checks, then looks up the typed text through queryGoodsInfo; empty text
     * opens the goods picker instead.
     */
    void onButtonEnter() {
    	if (!m_blCanEdit) {
    		Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
            return;	
    	}
    		
    	if (m_blApproved) {
    		Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
            return;	
    	}
    	
    	if (m_blPayed) {
    		Toast.makeText(this, "此单据已经结算,不允许修改!", Toast.LENGTH_SHORT).show();
            return;	
    	}
    	
        // 查询编辑框中的商品.
    	queryGoodsInfo();
    }
    
    void onButtonScan() {
    	if (!m_blCanEdit) {
     	   Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
         return;	
     	}
     		
     	if (m_blApproved) {
     		Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
 	        return;	
 	    }
     	
     	if (m_blPayed) {
     		Toast.makeText(this, "此单据已经结算,不允许修改!", Toast.LENGTH_SHORT).show();
 	        return;	
 	    }
     	
    	// m_blUseZXingScanner chooses between the built-in CaptureActivity and the external ZXing
    	// scan intent. Both use REQUEST_CODE_CAMERA_SCAN, so their results go through the same
    	// branch.
    	if (!MainActivity.m_blUseZXingScanner) {
	        Intent intent = new Intent(this, CaptureActivity.class);
	        intent.putExtra("SCAN_MODE", "PRODUCT_MODE");

	        startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);
    	} else {
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
			startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);
    	}
    }
    
    void onButtonModiTime() {
    	if (!m_blCanEdit) {
      	   Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
          return;	
      	}
      		
      	if (m_blApproved) {
      		Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
  	        return;	
  	    }
      	
      	if (m_blPayed) {
      		Toast.makeText(this, "此单据已经结算,不允许修改!", Toast.LENGTH_SHORT).show();
  	        return;	
  	    }
    	
    	// 获取单据日期.
    	String strTime = ((TextView)findViewById(R.id.txtTime)).getText().toString();
    	
    	// 转换成日期.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    	// The picker starts at the date currently shown. If the label cannot be parsed as
    	// yyyy-MM-dd, dateOfDocu keeps the current time and the picker opens at today.
    	Date dateOfDocu = new Date();  
    	try  
    	{  
    		dateOfDocu = dateFormat .parse(strTime);  
    	} catch  (ParseException e) {  
        	e.printStackTrace();  
    	}  
    	
    	Calendar timeOfDocu = Calendar.getInstance();
    	timeOfDocu.setTime(dateOfDocu);
    	
    	
   		// Calendar months and the picker's months are both zero-based, so MONTH is passed
   		// unchanged; onDateSetListener performs the database update.
   		DatePickerDialog dialog = new DatePickerDialog(DocuSaleEdit.this,
           onDateSetListener, timeOfDocu.get(Calendar.YEAR), timeOfDocu.get(Calendar.MONTH), timeOfDocu.get(Calendar.DAY_OF_MONTH));
   		dialog.show();
    }
    
    /**
     * Deletion is only allowed while the document is neither approved nor paid. The rows and
     * header are actually deleted after DialogYesNo returns RESULT_OK.
     */
    void onButtonDeleteDocu() {
    	if (!m_blCanEdit) {
      	   Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
          return;	
      	}
      		
      	if (m_blApproved) {
      		Toast.makeText(this, "此单据已经审批,不允许删除!", Toast.LENGTH_SHORT).show();
  	        return;	
  	    }
      	
      	if (m_blPayed) {
      		Toast.makeText(this, "此单据已经结算,不允许删除!", Toast.LENGTH_SHORT).show();
  	        return;	
  	    }
      	
    	// 确认是否要删除此单据.
    	Intent intent = new Intent();
    	intent.setClass(this, DialogYesNo.class);
    	intent.putExtra("message", "确定要删除此单据?");
    	intent.putExtra("int_value", 0);
    	
    	startActivityForResult(intent, REQUEST_CODE_DELETE_DOCU);
    }
    
    void onButtonApprove() {
    	if (!m_blCanApprove) {
      	   Toast.makeText(this, "没有审批权限!", Toast.LENGTH_SHORT).show();
          return;	
      	}
      	
      	// The header is re-read before checking, so the decision uses the database state at click
      	// time rather than the cached flag; if the document no longer exists, nothing else
      	// happens.
      	if (getAndShowDocuInfo()) {
      		if (m_blApproved) {
          		Toast.makeText(this, "此单据已经审批!", Toast.LENGTH_SHORT).show();
      	        return;	
      	    } else {
      	    	// 确认是否要审批.
        	    Intent intent = new Intent();
        	    intent.setClass(this, DialogYesNo.class);
        	    intent.putExtra("message", "确定要审批此单据?");
        	    intent.putExtra("int_value", 0);
        	    
        	    startActivityForResult(intent, REQUEST_CODE_APPROVE_DOCU);
      	    }
      	}
    }
    
    void onButtonPay() {
    	// 检查结算权限.
    	boolean blEnable, blEdit;
		// Settlement rights are checked apart from the document rights. Group 1 may always settle;
		// other groups need both enable and edit granted for the module returned by the
		// p_get_module_popedom procedure.
		if (MainActivity.m_lUserGroupId == 1) {
			blEnable = true;
			blEdit = true;
				
		} else {
			// 读取模块权限.
			ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
			columnPropertyArr1.add(new ColumnProperty("值","enable",80, Gravity.CENTER, 4));
			columnPropertyArr1.add(new ColumnProperty("值","edit",80, Gravity.CENTER, 4));
			columnPropertyArr1.add(new ColumnProperty("值","docu_limit",80, Gravity.CENTER, 4));
			columnPropertyArr1.add(new ColumnProperty("值","approve",80, Gravity.CENTER, 4));
			columnPropertyArr1.add(new ColumnProperty("值","c_print",80, Gravity.CENTER, 4));
			columnPropertyArr1.add(new ColumnProperty("值","export",80, Gravity.CENTER, 4));
			columnPropertyArr1.add(new ColumnProperty("值","in_price_visible",80, Gravity.CENTER, 4));
			String strFilter1 = String.format("p_get_module_popedom %d,0,'%s','%s'", 
					MainActivity.m_lUserGroupId, "财务支持","客户结算");
			DbAccessAdapter adapter1 = new DbAccessAdapter(this);
			// As in getBatchIdForMobile, the procedure call text is passed as the filter with the
			// last setProperties argument true, and the result columns are read back by name.
			adapter1.setProperties("获取权限", "", "", "enable", strFilter1, "", columnPropertyArr1, 0, false, true);
			int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
			if (iRet1 != 1)
			{
				Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (adapter1.getCount() <= 0)
			{
				Toast.makeText(this, "获取结算权限失败!", Toast.LENGTH_SHORT).show();	
				return;
			}
			
			// A value of 0 denies and any other integer grants; both enable and edit must be
			// granted.
			if (Integer.parseInt(adapter1.getFormatedItemTextByColumnNameInDb(0, "enable")) == 0)
			{
				blEnable = false;
			} else {
				blEnable = true;
			}
				
			if (Integer.parseInt(adapter1.getFormatedItemTextByColumnNameInDb(0, "edit")) == 0)
			{
				blEdit = false;
			} else {
				blEdit = true;
			}			
		}
		
		if (!blEnable || !blEdit) {
			Toast.makeText(this, "没有结算权限", Toast.LENGTH_SHORT).show();
    		return;
		}
 	     			
    	// Settling needs an approved document that is not yet paid, again judged from a fresh
    	// header read.
    	if (getAndShowDocuInfo()) {
    		if (!m_blApproved) {
          		Toast.makeText(this, "此单据未审批!", Toast.LENGTH_SHORT).show();
      	        return;	
      	    } else {
      	    	if (m_blPayed) {
              		Toast.makeText(this, "此单据已经结算!", Toast.LENGTH_SHORT).show();
          	        return;	  			    
          	    } else {
          	    	// 确认是否要结算此单据.
            	    Intent intent = new Intent();
           	    	intent.setClass(this, DialogYesNo.class);
            	    intent.putExtra("message", "确定要结算此单据?");
            	    intent.putExtra("int_value", 0);
            	    
            	    startActivityForResult(intent, REQUEST_CODE_PAY_FOR_DOCUSALE);
          	    }
      	    }
    	}	
    }
    
/*****************************************************************************************************/	
/* input event */
	private DatePickerDialog.OnDateSetListener onDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
           // monthOfYear is zero-based, so 1 is added and the result zero-padded: month index 0
           // and day 5 give "-01-05". The header is re-read after either outcome of the update, so
           // the label is refreshed from the database.
           public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	   // 设置单据日期.
        	   String strNewTime = String.format("%d-%02d-%02d", year, monthOfYear+1, dayOfMonth);
        	   
   	           // 修改单据日期.
           		String strValues = String.format("c_time = '%s'", strNewTime);
           		int iRet2 = MainActivity.m_mainActivity.sqlUpdate(
           				MainActivity.m_dbAccess.m_loginInfo, 
           				"销售单",
           				"t_docuout",
           				"c_docuout_id",
           				strValues,
           				m_iCurDocuId);
           		if (iRet2 != 1) {
					Toast.makeText(DocuSaleEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
           		} 
        	   
        	   // 重新读取并显示单据信息.
        	   getAndShowDocuInfo();
    	   }
    }; 
	    
	/*****************************************************************************************************/	
	    /* input event */
     private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {  
          
           // A click remembers the row in m_iCurRow and opens GoodsSaleEdit for that record with
           // the approval, payment and edit flags passed along. Its result comes back under
           // REQUEST_CODE_GOODS_SALE_EDIT.
           public void onItemClick(  
                          final AdapterView<?> parent,   
                          final View view, final int position, final long id) {  
                        // 调整到当前行.
        	    	m_adapterForListView.setCurRow(position);
        	    	m_iCurRow = position;
        	    	
        	    	int iRcdId = (int)m_adapterForListView.getItemId(position);
                    
                    // 到销售明细修改界面.	
        	    	Intent intent = new Intent();
            	    intent.setClass(DocuSaleEdit.this, GoodsSaleEdit.class);
            	    intent.putExtra("online_edit", true);
            	    intent.putExtra("goodsout_id", iRcdId);
            	    intent.putExtra("approved", m_blApproved);
            	    intent.putExtra("payed", m_blPayed);
            	    intent.putExtra("edit", m_blCanEdit);
            	    
            	    startActivityForResult(intent, REQUEST_CODE_GOODS_SALE_EDIT);
                    
             }  
       };
       
     /**
      * A long click opens the GoodsInfoGo menu for the row's goods and record; returning true
      * consumes the event, so the normal click does not also fire.
      */
     private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
    		@Override
    		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
    			// 调整到当前行.
    			m_adapterForListView.setCurRow(position);
    			m_iCurRow = position;
 	    	
    			// 取得当前行的商品ID和记录ID.
    			String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");
    			int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);
    			int iRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);
 	    	
    			Intent intent = new Intent();
    			intent.setClass(DocuSaleEdit.this, GoodsInfoGo.class);
    			intent.putExtra("goods_id", iGoodsId);
    			intent.putExtra("record_id", iRcdId);
    			intent.putExtra("see_edit_log", true);
 	    	
    			startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);
    			
    			return true;
    		}
    	};
       
    /**
     * Back returns RESULT_CANCELED, which the caller can tell apart from the result sent after a
     * delete.
     */
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
          public void onClick(View v) {
          	// 返回.
  		    Intent intent = new Intent();
  		    setResult(RESULT_CANCELED, intent);
  		    
  		    // 退出当前Activity.
  		    finish();              	            			    
          }
     };
    
     /**
      * One listener dispatches the seven action buttons by view id.
      */
     private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.btnSelectClient) {
					onButtonSelectClient();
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
				} else if (id == R.id.btnPay) {
					onButtonPay();
				}
			}
      };
      
      /**
       * Clears the input and puts focus back on it for the next entry.
       */
      private View.OnClickListener onClickListener_OfClearEdit = new View.OnClickListener() {
          public void onClick(View v) {
        	  // 清除编辑框的值.
        	  m_editInput.setText("");
        	  m_editInput.requestFocus();
          }
     };
/*****************************************************************************************************/	
     private View.OnClickListener onClickListener_OfPrint = new View.OnClickListener() {
         // Printing first reloads the detail rows so the receipt matches the database, and
         // refreshes the totals line. Printer type 2 uses the m_PRT driver, and any other non-zero
         // type builds an EscCommand for mGprinterDevice.
         public void onClick(View v) {
        	 if (MainActivity.m_mainActivity.m_iPrinterType == 0) {  // 未选择打印机.
        		 Toast.makeText(DocuSaleEdit.this, "未选择打印机!", Toast.LENGTH_SHORT).show();
        	 } else {
        	     // 取得报表数据.
	             int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
	             if (iRet != 1) {
	                 Toast.makeText(DocuSaleEdit.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
	                 return;
	             }
	       
	       		 ShowRowCountAndTotalAmount();
	       
    	         //打印单据
    		     if (MainActivity.m_mainActivity.m_iPrinterType == 2) {
    	             // For type 2 the m_PRT connection must already be open; nothing is printed
    	             // otherwise.
    	             if (!(MainActivity.m_mainActivity.m_PRT.IsOpen())) {
    	                 Toast.makeText(DocuSaleEdit.this, "未连接打印机 ！", Toast.LENGTH_LONG).show();
    	             } else {
        	             // Any exception in this block, such as an unsupported charset name from
        	             // getBytes, ends the print and is shown as a long toast.
        	             try {
        	            	 // 重置打印机.
        	            	 MainActivity.m_mainActivity.m_PRT.PRTReset();
    	            	 
        	            	 int status = MainActivity.m_mainActivity.m_PRT.PRTGetCurrentStatus();
        	            	 // The fixed 200 ms pause comes after the status check and before any
        	            	 // data is sent.
        	            	 if (status != 3) {  // 通信正常.
        	            		 try {
        	            			 Thread.sleep(200);
        	            		 } catch (InterruptedException e) {
        	            			 e.printStackTrace();
        	            		 }
       		            		 // The charset and code page number for the language key come from
       		            		 // OtherMenu's maps, falling back to utf-8 and 23 when the key is
       		            		 // absent. The page number becomes the third byte of the code page
       		            		 // command.
       		            		 String codeLanguage = "Chinese"; // 中文
       		            		 HashMap<String, Integer> map = OtherMenu.getMapLanguage();
       		            		 HashMap<String, String> codeMap = OtherMenu.getCodeLanguage();
       		            		 int intLanguageNum = 23;
       		            		 String codeL = "utf-8";
       		            		 if (codeMap.containsKey(codeLanguage))
       		            			 codeL = codeMap.get(codeLanguage);
       		            		 if (map.containsKey(codeLanguage))
       		            			 intLanguageNum = map.get(codeLanguage);
       		            		 MainActivity.m_mainActivity.m_PRT.Language = codeL;
       		            		 // 选择字符代码页 (ESC t n).
       		                     byte[] sendText = new byte[3];
       		                     sendText[0]=(byte)0x1b;
       		                     sendText[1]=(byte)0x74;
       		                     sendText[2]=(byte)intLanguageNum;
       		                     MainActivity.m_mainActivity.m_PRT.WriteData(sendText,sendText.length);
		                     
       		                     String strShopName = MainActivity.m_mainActivity.mSysPara.mShopName;
           		                 int nLength = strShopName.length();
           		                 // Short shop names get leading spaces to sit roughly centred: for
           		                 // fewer than 8 characters, (8 - length) / 2 is doubled. Length 3
           		                 // gives 2, so 4 spaces, and length 7 gives none.
           		                 if (nLength < 8) {
           		                	 int iSpaceCount = (8 - nLength) / 2;
           		                	 for (int i=0; i<iSpaceCount*2; i++) {
           		                		 strShopName = " " + strShopName;
           		                	 }
           		                 }  
           		                 
           		                 // 打印门店名称.
        		                 // 设置字体(放大),打印并恢复字体.
           		                 MainActivity.m_mainActivity.m_PRT.PRTFormatString(true, false, false, false, false);
           		                 // The code page command is sent again after the font change, then
           		                 // the name is encoded with the same charset, followed by
           		                 // PRTFeedLines and a reset to normal text.
           		                 MainActivity.m_mainActivity.m_PRT.WriteData(sendText,sendText.length);
        		                 byte[] data = strShopName.getBytes(codeL);
        		                 MainActivity.m_mainActivity.m_PRT.WriteData(data,data.length);
        		                 MainActivity.m_mainActivity.m_PRT.PRTFeedLines(0);
        		                 MainActivity.m_mainActivity.m_PRT.PRTReset();
        	            	 
        	            		 // 打印单号.
        	            		 OtherMenu.printText_Bold("--------------------------------");
        	            		 OtherMenu.printText_Bold("单号:" + m_strDocuNo);
        	            		 OtherMenu.printText_Bold("--------------------------------");
        	            		 
        	            		 // 打印标题.
        	            		 OtherMenu.printText_Bold("品名        数量    单价    金额");
        	            		 OtherMenu.printText_Bold("--------------------------------");
 		            	 
        	            		 // 打印明细.
        		                 int iRowCount = m_adapterForListView.getCount();
        		                 // Each detail row prints on two lines: the goods name alone, then
        		                 // quantity, price and amount padded by makeFixWidthText to widths
        		                 // 16, 8 and 8.
        		                 for (int iRow=0; iRow<iRowCount; iRow++) {
        		                	 // 组装一行数据.
        		                	 String strGoodsName = m_adapterForListView.getItemTextByColumnNameInDb(iRow, "c_goods_name");
        		                	 OtherMenu.printText_Bold(strGoodsName);
        		            	 
        		                	 String strQty = m_adapterForListView.getFormatedItemTextByColumnNameInDb(iRow, "c_out_qty");
        		                	 String strPrice = m_adapterForListView.getFormatedItemTextByColumnNameInDb(iRow, "c_out_price_of_tax");
        		                	 String strAmount = m_adapterForListView.getFormatedItemTextByColumnNameInDb(iRow, "c_out_amount_of_tax");
        		            	 
        		                	 String strLine = OtherMenu.makeFixWidthText(strQty, 16, 5);
        		                	 strLine += OtherMenu.makeFixWidthText(strPrice, 8, 5);
        		                	 strLine += OtherMenu.makeFixWidthText(strAmount, 8, 5);
 
        		                	 OtherMenu.printText_Bold(strLine);
        		                 }
        		             
        		                 OtherMenu.printText_Bold("--------------------------------");
        		            	 
        		                 // 打印总数量和总金额.
        		                 String strTotalQty = String.format("%.2f", m_adapterForListView.getSumOf(
        		            		               m_adapterForListView.getColumnPosi_nameInDB("c_out_qty")));
        		                 // Totals are summed over the loaded rows by column position and
        		                 // shown with two decimals, so quantities 1.5 and 2 print as 3.50.
        		                 String strTotalAmount = String.format("%.2f", m_adapterForListView.getSumOf(
        		            		               m_adapterForListView.getColumnPosi_nameInDB("c_out_amount_of_tax")));
        		             
        		                 String strLine = "总数量:" + strTotalQty + " " +
        		                		          "总金额:" + strTotalAmount; 
        		            		   
        		                 OtherMenu.printText_Bold(strLine);
        		                 OtherMenu.printText_Bold("--------------------------------");
        		             
        		                 strLine = "日期:";
        		                 String strTime = ((TextView)findViewById(R.id.txtTime)).getText().toString();
        		             
        		                 strLine += strTime;
        		                 OtherMenu.printText_Bold(strLine);
        		             
        		                 // Address and phone lines are only printed when those system
        		                 // parameters hold non-empty text.
        		                 if (!MainActivity.m_mainActivity.mSysPara.mAddress.isEmpty()) {
        		                	 strLine = "地址:" + MainActivity.m_mainActivity.mSysPara.mAddress;
        		                	 OtherMenu.printText_Bold(strLine);
        		                 }
        		             
        		                 if (!MainActivity.m_mainActivity.mSysPara.mPhoneNumber.isEmpty()) {
        		                	 strLine = "电话:" + MainActivity.m_mainActivity.mSysPara.mPhoneNumber;
        		                	 OtherMenu.printText_Bold(strLine);
        		                 }
        		             
				    	         // Four trailing newlines feed blank paper after the last printed
				    	         // line.
				    	         MainActivity.m_mainActivity.m_PRT.PRTSendString("\n\n\n\n");
		                     
    	                } else {
    			                Toast.makeText(DocuSaleEdit.this, "未连接打印机 ！！", Toast.LENGTH_SHORT).show();
    	                }        		 
    	               } catch (Exception e) {
    		              Toast.makeText(DocuSaleEdit.this, e.getMessage(), Toast.LENGTH_LONG).show();
    	               }
    	           }
            	
    		 } else {
    			// 打印小票.
    			if (MainActivity.m_mainActivity.mGprinterDevice.isDeviceOpen()) {
    			    // 设备已经连接.
    		        EscCommand esc = new EscCommand();
    		        // Builds the same receipt layout into one EscCommand buffer. Only the shop
    		        // name line uses a print mode with the fourth flag on; the print mode is then
    		        // set back with all flags off.
    		        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF);   			    
    		        esc.addPrintMode(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
    		    		             EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
   			    
    		        String strShopName = MainActivity.m_mainActivity.mSysPara.mShopName;
    		        int nLength = strShopName.length();
    		        if (nLength < 8) {
    		        	int iSpaceCount = (8 - nLength) / 2;
    		        	for (int i=0; i<iSpaceCount*2; i++) {
    		        		strShopName = " " + strShopName;
    		        	}
    		        }
    		        
    		        esc.addText(strShopName + "\n");
    		        esc.addPrintMode(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
    		            		     EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
   			    
    		        esc.addText("--------------------------------\n");
    		        esc.addText("单号:" + m_strDocuNo + "\n");
    		        esc.addText("--------------------------------\n");
    		        esc.addText("品名        数量    单价    金额\n");
    		        esc.addText("--------------------------------\n");
	        
	        		int iRowCount = m_adapterForListView.getCount();
	        		// Rows follow the same two-line layout and widths as the m_PRT path.
	        		for (int iRow=0; iRow<iRowCount; iRow++) {
	        			// 组装一行数据.
	        			String strGoodsName = m_adapterForListView.getItemTextByColumnNameInDb(iRow, "c_goods_name");
	        			esc.addText(strGoodsName + "\n"); 
	        			
	        			String strQty = m_adapterForListView.getFormatedItemTextByColumnNameInDb(iRow, "c_out_qty");
	        			String strPrice = m_adapterForListView.getFormatedItemTextByColumnNameInDb(iRow, "c_out_price_of_tax");
	        			String strAmount = m_adapterForListView.getFormatedItemTextByColumnNameInDb(iRow, "c_out_amount_of_tax");
	            	 
	        			strQty = OtherMenu.makeFixWidthText(strQty, 16, 5);
	        			strPrice = OtherMenu.makeFixWidthText(strPrice, 8, 5);
	        			strAmount = OtherMenu.makeFixWidthText(strAmount, 8, 5);
	        		 
	        			String strLine = strQty;
	        			strLine += strPrice;
	        			strLine += strAmount;
	           		 
	        			esc.addText(strLine+"\n");
       		    
	        		}
	        		
       			    esc.addText("--------------------------------\n");
       			    
       			    // 打印总数量和总金额.
       			    String strTotalQty = String.format("%.2f", m_adapterForListView.getSumOf(
       		            		                       m_adapterForListView.getColumnPosi_nameInDB("c_out_qty")));
       			    String strTotalAmount = String.format("%.2f", m_adapterForListView.getSumOf(
       		            		  		              m_adapterForListView.getColumnPosi_nameInDB("c_out_amount_of_tax")));
       		             
       			    String strLine = "总数量:" + strTotalQty + " " +
       		            		     "总金额:" + strTotalAmount; 

       			    esc.addText(strLine+"\n");
       			    esc.addText("--------------------------------\n");
       			    
       			    strLine = "日期:";
       			    String strTime = ((TextView)findViewById(R.id.txtTime)).getText().toString();
       		             
       			    strLine += strTime;
       			    esc.addText(strLine+"\n");
       		             
       			    if (!MainActivity.m_mainActivity.mSysPara.mAddress.isEmpty()) {
       			    	strLine = "地址:" + MainActivity.m_mainActivity.mSysPara.mAddress;
       			    	esc.addText(strLine+"\n");
       			    }
       		             
       			    if (!MainActivity.m_mainActivity.mSysPara.mPhoneNumber.isEmpty()) {
       			    	strLine = "电话:" + MainActivity.m_mainActivity.mSysPara.mPhoneNumber;
       			    	esc.addText(strLine+"\n");
       			    }
   			    
       			    esc.addText("\n\n\n\n");
       			    Vector<Byte> Command = new Vector<Byte>(4096, 1024);
       			    Command = esc.getCommand();

    			     // The whole buffer is sent in one call, after which the UI thread sleeps for
    			     // one second.
    			     MainActivity.m_mainActivity.mGprinterDevice.sendDataImmediately(Command);
     			    
    			     // 等待1秒钟.
    			     try {
    				     Thread.sleep(1000);
    			     } catch (InterruptedException e) {
    				     e.printStackTrace();
    			     }
    	     } else {
    	    	 Toast.makeText(DocuSaleEdit.this, "未连接打印机 ！", Toast.LENGTH_LONG).show();
    	     }			 
    		 }
        	 }
         }
    }; 

/*****************************************************************************************************/	
  void showClientName() {
	  // Reads the client row for m_iClientId and shows "number name" in the client label,
	  // overwriting the name set from the header. The own-price column is parsed as a double and
	  // rounded, so "1" turns m_blUseOwnerPrice on and "0" turns it off; when the client row is
	  // missing, both the label and the flag stay unchanged.
	  ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
	  columnPropertyArr.add(new ColumnProperty("客户ID","c_client_id",80, Gravity.CENTER, 0));
	  columnPropertyArr.add(new ColumnProperty("客户编号","c_client_no",80, Gravity.CENTER, 0));
	  columnPropertyArr.add(new ColumnProperty("客户名称","c_client_name",80, Gravity.CENTER, 0));
	  columnPropertyArr.add(new ColumnProperty("独立售价","c_use_own_price",80, Gravity.CENTER, 4));
	  String strFilter = "c_client_id = " + Integer.toString(m_iClientId);
	  DbAccessAdapter adapter = new DbAccessAdapter(this);
	  adapter.setProperties("客户名称子表","t_client","","c_client_id",strFilter, "", columnPropertyArr, 0, false, false);
	   
	  int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
	  if (iRet1 != 1) {
		  Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
	  } else {
		  if (adapter.getCount() > 0) {
			  String strClientNo = adapter.getItemText(0, 1);
			  String strClientName = adapter.getItemText(0, 2);
			  int iUseOwnerPrice = (int)Math.round(Double.parseDouble(adapter.getItemText(0, 3)));
			  if (iUseOwnerPrice == 0) {
				  m_blUseOwnerPrice = false;
			  } else {
				  m_blUseOwnerPrice = true;
			  }
			  
			  ((TextView)findViewById(R.id.txtClientName)).setText(strClientNo + " " + strClientName);
		  }
	  }
  }
  
  void queryGoodsInfo() {
	  // Also reached from a scan result, so it repeats the approved and paid checks; the edit
	  // right is checked by the buttons that lead here.
	  if (m_blApproved) {
  		Toast.makeText(DocuSaleEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
        return;	
      }
	  	
	  if (m_blPayed) {
  		Toast.makeText(DocuSaleEdit.this, "此单据已经结算,不允许修改!", Toast.LENGTH_SHORT).show();
        return;	
      }
  	
      String strGoodsId = m_editInput.getText().toString();
	  
      // Empty input opens GoodsSelect, whose result comes back under REQUEST_CODE_GOODS_SELECT.
      if (strGoodsId.length() == 0) {
          Intent intent = new Intent(DocuSaleEdit.this, GoodsSelect.class);
          startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
      } else {
    	  m_editInput.selectAll();

          // 查找goods_id.
          int  iGoodsId = 0;
          String strFilter;
          boolean blIsBarcode = false;
          // Input is classified as follows. Numeric text of at most 6 digits is a goods id, so
          // "1203" filters on c_goods_id =1203. Longer numeric text, such as a 13-digit code, is
          // matched as part of a barcode. Anything else is matched as part of the goods name, with
          // single quotes doubled first.
          if (GoodsInfo.isNumeric(strGoodsId)) {
        	  if (strGoodsId.length() < 7 && strGoodsId.matches("[0-9]+")) {  // 商品ID号.
        		  strFilter = "c_goods_id =" + Long.parseLong(strGoodsId);
        	  } else {  // 条码.
        		  blIsBarcode = true;
        		  strFilter = "c_barcode like '%%" + strGoodsId.replace("'", "''") + "%%'";
        	  }
          } else {  // 商品名称.
        	  strFilter = "c_goods_name like '%%" + strGoodsId.replace("'", "''") + "%%'";
          }
          
          // The query fills SelectGoodsActivity's static adapter and column list, so the
          // SELECT_GOODS result handler can read the chosen row index back from that same adapter;
          // nothing may requery it in between.
          SelectGoodsActivity.m_adapterForListView.setProperties("货品选择_移动终端", "vw_goods1", "t_goods", "c_goods_id", 
                  strFilter, "", SelectGoodsActivity.m_columnPropertyArr, 0, false, false);
          
          int iRet = MainActivity.m_dbAccess.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);
          if (iRet != 1) {
		     Toast.makeText(this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
          } else {
        	  if (SelectGoodsActivity.m_adapterForListView.getCount() > 0)
        	  {
        		  // 只找到一个货品.
        		  if (SelectGoodsActivity.m_adapterForListView.getCount() == 1) {
        			  // A single match skips the picker and runs the pricing and batch flow
        			  // directly; here the goods row's purchase price is also passed to
        			  // NewGoodsSale.
        			  String strGoodsId1 = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(
     				       	  0,"c_goods_id");
        			  String strInPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(
         			          0,"c_in_price");
        			  String strBatchPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(
        			       	  0,"c_batch_price");
        			  String strRetailPrice= SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(
        				       0,"c_retail_price");
        			  String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(
        			       	      0,"c_goods_name");
        			  String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(
        				          0,"c_barcode");
         		
        			  iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId1));
        			  double dbInPrice = Double.parseDouble(strInPrice);
        			  double dbBatchPrice = Double.parseDouble(strBatchPrice);
        		      double dbRetailPrice= Double.parseDouble(strRetailPrice);
        		
        		      if (m_blUseOwnerPrice) {
        		    	   // 查询客户独立销售价格.
        				   ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        				   columnPropertyArr.add(new ColumnProperty("goodsout_id","c_goodsout_id",80, Gravity.CENTER, 4));
        				   columnPropertyArr.add(new ColumnProperty("c_out_price_of_tax","c_out_price_of_tax",80, Gravity.CENTER, 8));
        				   String strFilter1 = String.format("c_client_id = %d and c_goods_id = %d", m_iClientId, iGoodsId);
        				   DbAccessAdapter adapter = new DbAccessAdapter(this);
        				   adapter.setProperties("销售单明细","vw_goodsout","","c_goodsout_id",strFilter1, "c_time desc", columnPropertyArr, 1, false, false);
        				
        				   int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        				   if (iRet1 == 1) {
        						if (adapter.getCount() > 0) {
        							// 取出独立销售价格.
        							double dbBatchPrice1 = Double.parseDouble(adapter.getItemText(0, 1));
        							if (dbBatchPrice1 > 0.01)
        							   dbBatchPrice = dbBatchPrice1;
        						}
          				   } else {
        						Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        				   }
        			  }
        		
        			  if (MainActivity.m_mainActivity.mSysPara.mEnableNegativeStore == 0) {
        				  Intent intent = new Intent();
        				  intent.setClass(this, BatchSelect.class);
        			  
        				  intent.putExtra("goods_id", iGoodsId);
        				  intent.putExtra("batch_price", dbBatchPrice);
        				  intent.putExtra("retail_price", dbRetailPrice);
        				  intent.putExtra("goods_name", strGoodsName);
        				  intent.putExtra("barcode", strBarcode);
        			  
        				  startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);
        			  } else {
        				  // 获取进货批次.
        				  int iBatchId = getBatchIdForMobile(iGoodsId);
        				  if (iBatchId <= 0)  // 进货批次不存在.
        					return;
        		
        				  Intent intent = new Intent();
        				  intent.setClass(this, NewGoodsSale.class);
        				  intent.putExtra("docuout_id", m_iCurDocuId);
        				  intent.putExtra("goods_id", iGoodsId);
        				  intent.putExtra("batch_price", dbBatchPrice);
        				  intent.putExtra("retail_price", dbRetailPrice);
        				  intent.putExtra("goods_name", strGoodsName);
        				  intent.putExtra("barcode", strBarcode);
        				  intent.putExtra("goodsin_id", iBatchId);
        				  intent.putExtra("in_price", dbInPrice);
        				  intent.putExtra("batch_store", 0);
        				  startActivityForResult(intent, REQUEST_CODE_NEW_GOODS_SALE);
        			  } 
        		  } else {
        			  Intent intent = new Intent();
         		      intent.setClass(this, SelectGoodsActivity.class);
         	          startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS);
           	      }	
        		  
        		  // The input is cleared after any match. When nothing is found, the text stays in
        		  // place, still selected, for correction.
        		  m_editInput.setText("");
        	  } else {
        		  // The not-found message differs for barcode input.
        		  if (blIsBarcode)
        			  Toast.makeText(DocuSaleEdit.this, "货品不存在!", Toast.LENGTH_SHORT).show();
        		  else
        			  Toast.makeText(DocuSaleEdit.this, "不存在!", Toast.LENGTH_SHORT).show();
        				
        	  }
          }
      }    		                    	
  }
  
/*****************************************************************************************************/	
  void ShowRowCountAndTotalAmount() {
	  // 显示记录条数.
	  String strRowCount = Integer.toString(m_adapterForListView.getCount()) + "行";
		    
      // 显示总金额.
      String strTotalQty = String.format("%.2f", m_adapterForListView.getSumOf(
      		               m_adapterForListView.getColumnPosi_nameInDB("c_out_qty")));
      // The totals line is computed from the rows in the adapter, not from the header total, so it
      // follows inserts and deletes made here at once. For example, 3 rows give "3行" before the
      // quantity and amount sums.
      String strTotalAmount = String.format("%.2f", m_adapterForListView.getSumOf(
      		               m_adapterForListView.getColumnPosi_nameInDB("c_out_amount_of_tax")));
      ((TextView)findViewById(R.id.txtSum)).setText("合计:  " + 
       		 strRowCount + "  总数量:" + strTotalQty + "  总金额:" + strTotalAmount);  
  }
    
  /**
   * Returns the id of the first row of tableName ordered by indexColumn, or 0 when the query fails
   * or the table is empty; the id is read as formatted text and parsed with Integer.parseInt.
   */
  int getFirstRcdId(String tableName, String indexColumn)
  {
	  int iRcdId = 0;
	  
	  ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
	  columnPropertyArr.add(new ColumnProperty(indexColumn,indexColumn,0, Gravity.CENTER, 4));
	  DbAccessAdapter adapter = new DbAccessAdapter(this);
	  adapter.setProperties("",tableName,"",indexColumn,"", indexColumn, columnPropertyArr, 1, false, false);
	   
	  int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
	  if (iRet1 != 1) {
		  Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
	  } else {
		  if (adapter.getCount() > 0) {
			  String strRcdId = adapter.getFormatedItemTextByColumnNameInDb(0, indexColumn);
			  iRcdId = Integer.parseInt(strRcdId);
		  } 
	  }	
	  
	  return iRcdId;	  
  }
  
/*****************************************************************************************************/	
  boolean getAndShowDocuInfo() {
	  // Single place where the cached header state is refreshed: document number, client id, total
	  // and the approval and payment flags are overwritten, the title, client and date labels
	  // updated, and then showClientName reloads the client details. It returns true only when the
	  // header row exists; a failed query or a missing row leaves the previous values in place.
	  boolean blRet = false;

	  ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
	  columnPropertyArr1.add(new ColumnProperty("docuout_no","c_docuout_no",80, Gravity.CENTER, 0));
	  columnPropertyArr1.add(new ColumnProperty("client_id","c_client_id",80, Gravity.CENTER, 4));
	  columnPropertyArr1.add(new ColumnProperty("client_name","c_client_name",80, Gravity.CENTER, 0));
	  columnPropertyArr1.add(new ColumnProperty("c_time","c_time",80, Gravity.CENTER, 14));
	  columnPropertyArr1.add(new ColumnProperty("c_approve","c_approve",80, Gravity.CENTER, 4));
	  columnPropertyArr1.add(new ColumnProperty("c_payed","c_payed",80, Gravity.CENTER, 4));
	  columnPropertyArr1.add(new ColumnProperty("c_out_total_amt_of_tax","c_out_total_amt_of_tax",80, Gravity.CENTER, 6));
	  String strReadFrom = "vw_docuout_full";
	  String strFilter1 = "c_docuout_id = " + Integer.toString(m_iCurDocuId);
	  DbAccessAdapter adapter1 = new DbAccessAdapter(this);
	  adapter1.setProperties("销售单",strReadFrom,"","c_docuout_id",strFilter1, "", columnPropertyArr1, 0, false, false);
	   
	  int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
	  if (iRet1 != 1)
		  Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
	  else {
		  if (adapter1.getCount() > 0) {
			  String strTime   = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_time");
			  
			  m_strDocuNo = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_docuout_no");
			  String strClientName = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_client_name");
			  String strClientId = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_client_id");
			  String strApprove = adapter1.getItemTextByColumnNameInDb(0, "c_approve");
			  String strPayed = adapter1.getItemTextByColumnNameInDb(0, "c_payed");
			  String strAmount = adapter1.getItemTextByColumnNameInDb(0, "c_out_total_amt_of_tax");
			  
			  // The client id is parsed through a double and rounded, so "15" or "15.0" gives 15.
			  m_iClientId = (int)Math.round(Double.parseDouble(strClientId));
			  m_dbTotalAmount = MainActivity.StringToDouble(strAmount);
			  // Only the exact text "0" means not approved; any other text counts as approved, and
			  // the paid flag below follows the same rule.
			  if (strApprove.equals("0")) {
				  m_blApproved = false;
			  } else {
				  m_blApproved = true;
			  }
			  
			  if (strPayed.equals("0")) {
				  m_blPayed = false;
			  } else {
				  m_blPayed = true;
			  }
			  
			  ((TextView)findViewById(R.id.txtTitle)).setText("修改销售单    单号:" + m_strDocuNo);
			  ((TextView)findViewById(R.id.txtClientName)).setText(strClientName); 
			  ((TextView)findViewById(R.id.txtTime)).setText(strTime); 		  				    
			  
			  // 显示当前客户.
			  showClientName();
			  
			  blRet = true;
		  } else {
			    Toast.makeText(this, "该单据已经不存在!", Toast.LENGTH_SHORT).show();
		  }
	  }	
	  
	  return blRet;
  }   
  
  void getPopedom() {
	  // Group 1 gets both rights. Other groups read c_edit and c_enable_approve from vw_subpopedom
	  // for the sales document submodule. "0" denies, any other value grants, and with no matching
	  // row both stay false.
	  if (MainActivity.m_lUserGroupId == 1) {
		  m_blCanEdit = true;
		  m_blCanApprove = true;
	  } else {
		// 读取权限.
    	ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
    	columnPropertyArr1.add(new ColumnProperty("值","c_edit",80, Gravity.CENTER, 4));
    	columnPropertyArr1.add(new ColumnProperty("值","c_enable_approve",80, Gravity.CENTER, 4));
    	String strReadFrom = "vw_subpopedom";
    	String strFilter1 = String.format("c_usergroup_id = %d and c_submodule_name = '销售单'", 
 			   MainActivity.m_lUserGroupId); 
			DbAccessAdapter adapter1 = new DbAccessAdapter(this);
			adapter1.setProperties("",strReadFrom,"","c_subpopedom_id",strFilter1, "", columnPropertyArr1, 0, false, false);
			int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
			if (iRet1 != 1)
				Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
			else
			{
				if (adapter1.getCount() > 0) {
					 String strEdit = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_edit");
					 if (strEdit.equals("0")) {
						 m_blCanEdit = false;
					 } else {
						 m_blCanEdit = true;
					 }
					 
					 String strApprove = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_enable_approve");
					 if (strApprove.equals("0")) {
						 m_blCanApprove = false;
					 } else {
						 m_blCanApprove = true;
					 }
				}
			}		
	  }
  }
  
  int getBatchIdForMobile(int iGoodsId) {
	  // 获取进货批次.
	  int iBatchId = 0;
	  
	  // Calls the p_get_batch_id_for_mobile procedure with shop, department and goods id and
	  // returns the rounded first column of the first row. A failed query and an empty result both
	  // return 0, and callers stop adding the line on any value of 0 or less.
	  ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
	  columnPropertyArr.add(new ColumnProperty("goodsin_id","c_goodsin_id",80, Gravity.CENTER, 4));
	  String strFilter = String.format("p_get_batch_id_for_mobile %d,%d,%d", MainActivity.m_lShopId, MainActivity.m_lDepartId, iGoodsId);
	  DbAccessAdapter adapter = new DbAccessAdapter(this);
	  adapter.setProperties("", "", "", "c_goodsin_id", strFilter, 
			                       "", columnPropertyArr, 0, false, true);
	   
	  int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
	  if (iRet1 != 1) {
		  Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
	  } else {
		  if (adapter.getCount() > 0) {
			  iBatchId = (int)Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
		  }
	  } 
      
	  return iBatchId;
  }
  
}
