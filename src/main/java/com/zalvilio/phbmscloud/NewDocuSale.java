/*
 * Builds one sales document on the device and sends it to the server. Goods are found by typed id,
 * barcode or name, by camera scan or by a picker; further screens then give each one a batch and a
 * quantity, and each result is stored as a local record shown in the list. Every sub-screen is
 * started with startActivityForResult, and onActivityResult dispatches on the request code, so one
 * goods entry runs query → (SelectGoodsActivity) → BatchSelect or a fetched batch → NewGoodsSale →
 * new local record. SelectGoodsActivity's static adapter and column array are shared state:
 * queryGoodsInfo fills them before the picker opens, and the pick handler reads the chosen row
 * from them. Sending writes a server header and then its lines, deletes the sent part again on any
 * failure, and removes the local data only after every line is written.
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
 * Keeps the open local document id and its client in fields; every server lookup and every local
 * write made from this screen is keyed by them.
 */
public class NewDocuSale extends Activity {

	/**
	 * Each request code is matched only in onActivityResult, so every value here must stay
	 * distinct from the others.
	 */
	private static final int REQUEST_CODE_SELECT_CLIENT = 501;// 选择客户界面，是该结果在onActivityResult 中返回
	private static final int REQUEST_CODE_CAMERA_SCAN = 502;// 条码扫描结果在onActivityResult 中返回
	private static final int REQUEST_CODE_SELECT_GOODS = 503;// 选择商品的界面（查询到多条记录时），选择结果在onActivityResult 中返回
	private static final int REQUEST_CODE_NEW_GOODS_SALE = 504;// 输入销售界面
	private static final int REQUEST_CODE_SELECT_BATCH = 505;// 选择批次界面，成功后进入下一个输入界面：NEW_GOODS_SALE
	private static final int REQUEST_CODE_GOODS_SALE_EDIT = 506;// 销售记录编辑界面
	private static final int REQUEST_CODE_CLEAR_ALL = 508;// 清除全部
	/**
	 * Also passed to setResult as the result code after a successful send, so the caller receives
	 * 509 rather than RESULT_OK.
	 */
	public static final int REQUEST_CODE_COMMIT_DOCU = 509;// 提交单据
	private static final int REQUEST_CODE_GOODS_SELECT = 8888;// 选择商品界面
	private static final int REQUEST_CODE_GOODS_INFO_GO = 999901; // 到商品基本信息界面
	
	private EditText m_editInput;// 商品输入
	private ListView m_listViewOfColumn; // 栏目列表
	private ListView m_listViewOfData;// 出库明细列表
	/**
	 * Taken from the "docu_id" extra (0 when the extra is absent) and replaced by a freshly
	 * created local document after clear-all.
	 */
	private int m_iCurDocuId = 0; // 当前出库单ID
	private int m_iClientId = 0; // 当前客户ID
	/**
	 * Position last tapped in the data list; the edit and delete results act on this row, so it
	 * has to be set before GoodsSaleEdit opens.
	 */
	private int m_iCurRow = 0;
	/**
	 * Set by showClientName from the client's c_use_own_price column, where any nonzero value
	 * means true; when true, the client's last sale price replaces the catalog batch price.
	 */
	boolean m_blUseOwnerPrice  = false; // 是否是独立售价
	
	// 对应每列的属性的对象数组
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();

	// listview 和 数据库字段对应的 adapter
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	boolean m_blCanEdit = false;
	boolean m_blCanApprove = false;

	/**
	 * Wires the buttons, defines the nine list columns, reads the local document's client, then
	 * loads its records and shows the totals. The adapter names the vw_goodsout view, but its rows
	 * are filled from the local store through retrieveGoodsRcdFromLocal.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_docu_sale);
		
		Intent intent=getIntent();
		// 0 when the caller gave no id; getLocalDocuInfo below decides whether a client can be
		// shown.
		m_iCurDocuId = intent.getIntExtra("docu_id", 0); 

		m_editInput = (EditText) findViewById(R.id.editText);
		// Selecting all on focus lets the next typed or scanned entry replace the previous text.
		m_editInput.setSelectAllOnFocus(true);
		
		ImageButton m_btnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
		m_btnGoBack.setOnClickListener(onClickListener_OfGoBack);

		Button m_btnSelectClient = (Button) findViewById(R.id.btnSelectClient);
		m_btnSelectClient.setOnClickListener(onClickListener);

		Button button = (Button) findViewById(R.id.btnEnter);
		button.setOnClickListener(onClickListener);

		button = (Button) findViewById(R.id.btnScan);
		button.setOnClickListener(onClickListener);

		button = (Button) findViewById(R.id.btnSend);
		button.setOnClickListener(onClickListener);

		button = (Button) findViewById(R.id.btnClear);
		button.setOnClickListener(onClickListener);

		button = (Button) findViewById(R.id.btnSelectGoods);
		button.setOnClickListener(onClickListener);

		ImageButton m_btnClearEdit = (ImageButton) findViewById(R.id.btnClearEdit);
		m_btnClearEdit.setOnClickListener(onClickListener_OfClearEdit);
		
		m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);

		m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);
		
		// This column order drives both the header list and the data list.
		// ShowRowCountAndTotalAmount finds the quantity and amount columns by the database names
		// c_out_qty and c_out_amount_of_tax, so renaming them breaks the totals.
		m_columnPropertyArr.clear();
		m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, Gravity.CENTER, 4));
		m_columnPropertyArr.add(new ColumnProperty("品名", "c_goods_name", 170, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name", 0, Gravity.CENTER, 0));
		m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec", 0, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("数量", "c_out_qty", 90, Gravity.RIGHT, 6));
		m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", 0, Gravity.RIGHT, 6)); 
		m_columnPropertyArr.add(new ColumnProperty("售价", "c_out_price_of_tax", 90, Gravity.RIGHT, 6)); 
		m_columnPropertyArr.add(new ColumnProperty("零售价", "c_sale_price", 0, Gravity.RIGHT, 6)); 
		m_columnPropertyArr.add(new ColumnProperty("金额", "c_out_amount_of_tax", 90, Gravity.RIGHT, 6));
		
		// The header list gets the same column array and data adapter, so it lines up with the
		// data list.
		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		adapterOfColumn.setColumnProperty(m_columnPropertyArr,
				m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);
		
		// The adapter was built with a null context in its field initializer, so the context is
		// set here before the adapter is bound to a ListView.
		m_adapterForListView.m_context = this;
		m_adapterForListView.setProperties("", "vw_goodsout", "t_goodsout",
				"c_goodsout_id", "c_docuout_id = 0", "",m_columnPropertyArr, 0, false, false);

		m_listViewOfData.setAdapter(m_adapterForListView);
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
		
		DocuInfo docuInfo = new DocuInfo();
		// A negative return means the local header could not be read. The client then stays 0 and
		// the label is not filled, but the records are still loaded below.
		int iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, docuInfo);
		if(iRet < 0)
		{
			Toast.makeText(this, "getLocalDocuInfo failed! " + Integer.toString(m_iCurDocuId), Toast.LENGTH_SHORT).show();
		}
		else	{
			m_iClientId = docuInfo.m_iClientId;
			showClientName();
		}
		
		MainActivity.m_mainActivity.retrieveGoodsRcdFromLocal(m_adapterForListView,m_iCurDocuId,0);
		
		ShowRowCountAndTotalAmount();
	}

	/**
	 * Handles the result of every sub-screen started from this activity. Most branches act only on
	 * RESULT_OK; the edit branch also handles 510 for deletion, and the goods-info branch switches
	 * on its own result codes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CAMERA_SCAN) {
			// The scan is used only when data is present, the result is OK and the text is
			// non-empty. The text goes into the input box and is looked up exactly like a typed
			// entry.
			if (data != null) {
				String contents = data.getStringExtra("SCAN_RESULT");
				data.getStringExtra("SCAN_RESULT_FORMAT");
				if (resultCode == RESULT_OK) {
					if (contents.length() > 0) {
						m_editInput.setText(contents);
						queryGoodsInfo();
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_SELECT_CLIENT) { // 选择客户界面，是该结果在onActivityResult 中返回
			if (resultCode == RESULT_OK) { 
				Bundle bundle = data.getExtras();
				int iClientId = bundle.getInt("client_id");
				// updateDocuClient must return 1 for the new client to be kept. showClientName
				// runs either way, so after a failure it re-reads the old client and the label
				// stays in step with the stored document.
				if(MainActivity.m_mainActivity.updateDocuClient(m_iCurDocuId, iClientId) == 1)	{
					m_iClientId = iClientId;
				}
				showClientName();
			}
		} else if (requestCode == REQUEST_CODE_SELECT_GOODS) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				int iSel = bundle.getInt("sel");

				// Reads row iSel from SelectGoodsActivity's static adapter, which queryGoodsInfo
				// filled just before opening the picker. The index is only meaningful against that
				// same result set.
				String strGoodsId1 = SelectGoodsActivity.m_adapterForListView
						.getFormatedItemTextByColumnNameInDb(iSel, "c_goods_id");
				String strRetailPrice = SelectGoodsActivity.m_adapterForListView
						.getItemTextByColumnNameInDb(iSel, "c_retail_price");
				String strBatchPrice = SelectGoodsActivity.m_adapterForListView
						.getItemTextByColumnNameInDb(iSel, "c_batch_price");
				String strGoodsName = SelectGoodsActivity.m_adapterForListView
						.getItemTextByColumnNameInDb(iSel, "c_goods_name");
				String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_barcode");

				// The id text is parsed as a double and rounded, so a value such as "1024.0" still
				// yields 1024.
				int iGoodsId = (int) Math.round(Double.parseDouble(strGoodsId1));
				double dbRetailPrice = Double.parseDouble(strRetailPrice);
				double dbBatchPrice = Double.parseDouble(strBatchPrice);

				// For a client with its own prices, the newest sale line for this client and goods
				// (ordered by c_time desc) supplies the price. A value above 0.01 replaces the
				// batch price: a last price of 12.5 turns a catalog 10.0 into 12.5, while a last
				// price of 0 keeps 10.0. A failed query only shows a toast and keeps the catalog
				// price.
				if(m_blUseOwnerPrice)	{
					ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
					columnPropertyArr.add(new ColumnProperty("goodsout_id", "c_goodsout_id", 80, Gravity.CENTER, 4));
					columnPropertyArr.add(new ColumnProperty("c_out_price_of_tax", "c_out_price_of_tax", 80, Gravity.CENTER, 8));
					String strFilter = String.format("c_client_id = %d and c_goods_id = %d", m_iClientId,iGoodsId);
					DbAccessAdapter adapter = new DbAccessAdapter(this);
					adapter.setProperties("销售单明细", "vw_goodsout", "", "c_goodsout_id",strFilter,
							"c_time desc", columnPropertyArr, 1, false, false);
					int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
					if (iRet == 1) {
						if (adapter.getCount() > 0) { 
							double dbPrice1 = Double.parseDouble(adapter.getItemText(0, 1));
							if(dbPrice1 > 0.01)	// 上次的售价可以
								dbBatchPrice = dbPrice1;
						}
					} else {
						Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
					}
				}
				
				// With the negative-stock flag at 0, the user must choose a batch in BatchSelect,
				// whose answer returns under REQUEST_CODE_SELECT_BATCH. Otherwise a batch id is
				// fetched from the server and NewGoodsSale opens directly with zero in-price and
				// zero batch stock.
				if(MainActivity.m_mainActivity.mSysPara.mEnableNegativeStore == 0)	{
					Intent intent = new Intent();
					intent.setClass(this, BatchSelect.class);
					intent.putExtra("goods_id", iGoodsId);
					intent.putExtra("retail_price", dbRetailPrice);
					intent.putExtra("batch_price", dbBatchPrice);
					intent.putExtra("goods_name", strGoodsName);
					intent.putExtra("barcode", strBarcode); // 条码
					intent.putExtra("in_price_visible", false);
					startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);
				}
				else {	// 允许负库存，检索一个批次ID
					int iBatchId = getBatchIdForMobile(iGoodsId);
					// A batch id of 0 or less ends the flow here without a message of its own;
					// getBatchIdForMobile has already shown a toast if its query failed.
					if(iBatchId <= 0)
						return;
					Intent intent = new Intent();
					intent.setClass(this, NewGoodsSale.class);
					intent.putExtra("docuback_id", m_iCurDocuId);
					intent.putExtra("goods_id", iGoodsId);
					intent.putExtra("retail_price", dbRetailPrice);
					intent.putExtra("batch_price", dbBatchPrice);
					intent.putExtra("goods_name", strGoodsName);
					intent.putExtra("barcode", strBarcode); // 条码
					intent.putExtra("goodsin_id", iBatchId);
					intent.putExtra("in_price", 0); // 进价
					intent.putExtra("batch_store", 0); // 库存
					startActivityForResult(intent, REQUEST_CODE_NEW_GOODS_SALE);
				}
			}
		} else if (requestCode == REQUEST_CODE_GOODS_SELECT) {
			if (resultCode == RESULT_OK) {
				// GoodsSelect returns the goods fields as extras instead of a row index, so no
				// shared adapter is read here. The in-price extra is read but is not passed on.
				Bundle bundle = data.getExtras();
				int iGoodsId = bundle.getInt("goods_id");
				String strGoodsName = bundle.getString("goods_name");
				String strBarcode = bundle.getString("barcode"); // 条码
				bundle.getDouble("in_price"); // 进价
				double dbBatchPrice = bundle.getDouble("batch_price"); // 批发售价
				double dbRetailPrice = bundle.getDouble("retail_price"); // 零售价
				
				// Same last-price rule as in the picker branch above.
				if(m_blUseOwnerPrice)	{
					// 检索上次售价
					ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
					columnPropertyArr.add(new ColumnProperty("goodsout_id", "c_goodsout_id", 80, Gravity.CENTER, 4));
					columnPropertyArr.add(new ColumnProperty("c_out_price_of_tax", "c_out_price_of_tax", 80, Gravity.CENTER, 8));
					String strFilter = String.format("c_client_id = %d and c_goods_id = %d", m_iClientId,iGoodsId);
					DbAccessAdapter adapter = new DbAccessAdapter(this);
					adapter.setProperties("销售单明细", "vw_goodsout", "", "c_goodsout_id",strFilter,
							"c_time desc", columnPropertyArr, 1, false, false);
					int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
					if (iRet == 1) {
						if (adapter.getCount() > 0) { 
							double dbPrice1 = Double.parseDouble(adapter.getItemText(0, 1));
							if(dbPrice1 > 0.01)	// 上次的售价可以
								dbBatchPrice = dbPrice1;
						}
					} else {
						Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
					}
				}
				
				if(MainActivity.m_mainActivity.mSysPara.mEnableNegativeStore == 0)	{
					Intent intent = new Intent();
					intent.setClass(this, BatchSelect.class);
					intent.putExtra("goods_id", iGoodsId);
					intent.putExtra("retail_price", dbRetailPrice);
					intent.putExtra("batch_price", dbBatchPrice);
					intent.putExtra("goods_name", strGoodsName);
					intent.putExtra("barcode", strBarcode); // 条码
					intent.putExtra("in_price_visible", false);
					startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);
				}
				else {
					int iBatchId = getBatchIdForMobile(iGoodsId);
					if(iBatchId <= 0)
						return;
					Intent intent = new Intent();
					intent.setClass(this, NewGoodsSale.class);
					intent.putExtra("docuback_id", m_iCurDocuId);
					intent.putExtra("goods_id", iGoodsId);
					intent.putExtra("retail_price", dbRetailPrice);
					intent.putExtra("batch_price", dbBatchPrice);
					intent.putExtra("goods_name", strGoodsName);
					intent.putExtra("barcode", strBarcode); // 条码
					intent.putExtra("goodsin_id", iBatchId);
					intent.putExtra("in_price", 0); // 进价
					intent.putExtra("batch_store", 0); // 库存
					startActivityForResult(intent, REQUEST_CODE_NEW_GOODS_SALE);	
				}
			}
		} else if (requestCode == REQUEST_CODE_SELECT_BATCH) { // 选择商品批次成功
			if (resultCode == RESULT_OK) {
				// BatchSelect hands back the goods fields together with the chosen batch
				// (goodsin_id), its in-price and its stock. All of them are forwarded unchanged to
				// NewGoodsSale along with this document's id.
				Bundle bundle = data.getExtras();
				int iGoodsId = bundle.getInt("goods_id");
				double dbRetailPrice = bundle.getDouble("retail_price");
				double dbBatchPrice = bundle.getDouble("batch_price");
				String strGoodsName = bundle.getString("goods_name");
				String strBarcode = bundle.getString("barcode"); // 条码
				int iBatchId = bundle.getInt("goodsin_id");
				double dbInPrice = bundle.getDouble("in_price"); // 进价
				double dbBatchStore = bundle.getDouble("batch_store"); 	// 批次库存

				Intent intent = new Intent();
				intent.setClass(this, NewGoodsSale.class);
				intent.putExtra("docuback_id", m_iCurDocuId);
				intent.putExtra("goods_id", iGoodsId);
				intent.putExtra("retail_price", dbRetailPrice);
				intent.putExtra("batch_price", dbBatchPrice);
				intent.putExtra("goods_name", strGoodsName);
				intent.putExtra("barcode", strBarcode); // 条码
				intent.putExtra("goodsin_id", iBatchId);
				intent.putExtra("in_price", dbInPrice); // 进价
				intent.putExtra("batch_store", dbBatchStore); // 库存
				startActivityForResult(intent, REQUEST_CODE_NEW_GOODS_SALE);
			}
		} else if (requestCode == REQUEST_CODE_NEW_GOODS_SALE) {
			if (resultCode == RESULT_OK) {
				// NewGoodsSale returns the entered quantity and memo along with the goods, batch
				// and prices it was given.
				Bundle bundle = data.getExtras();
				int iGoodsId = bundle.getInt("goods_id");
				double dbQty = bundle.getDouble("qty");
				String strMemo = bundle.getString("memo");
				double dbRetailPrice = bundle.getDouble("retail_price");
				String strGoodsName = bundle.getString("goods_name");
				int iBatchId = bundle.getInt("goodsin_id");
				double dbInPrice = bundle.getDouble("in_price"); 
				double dbBatchPrice = bundle.getDouble("batch_price"); 
				
				// The batch price fills four of the price arguments and the retail price two. A
				// returned id of 0 or less means the local insert failed, and the list is left
				// unchanged.
				int iRcdId = MainActivity.m_mainActivity.newLocalGoodsRcd(m_iCurDocuId, iGoodsId, iBatchId, dbQty,
						dbInPrice, dbBatchPrice, dbBatchPrice, dbBatchPrice, dbRetailPrice, dbRetailPrice, dbBatchPrice, 1, 1.0, "", strGoodsName,strMemo);
				if(iRcdId <= 0)	{
					Toast.makeText(this, "添加销售记录失败!", Toast.LENGTH_SHORT).show();
				}
				else	{
					// The list is reloaded from the local store, so the new line and the totals
					// include it.
					MainActivity.m_mainActivity.retrieveGoodsRcdFromLocal(m_adapterForListView,m_iCurDocuId,iRcdId);
					final Handler handler = new Handler();
					// The scroll to the last row is posted 200 ms later so that it runs after the
					// list has taken the reloaded rows.
					handler.postDelayed(new Runnable() { // 让listView滚动到最下面
				          @Override
				          public void run() {
				        	  m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1);
				          }
				        }, 200);
					ShowRowCountAndTotalAmount();
				}
			}
		}  else if (requestCode == REQUEST_CODE_GOODS_SALE_EDIT) {
			if (resultCode == RESULT_OK) {
				// Only the row at m_iCurRow is refreshed from the local store, so the list must
				// not have been reordered since the tap.
				MainActivity.m_mainActivity.retrieveOneGoodsRcdFromLocal(m_adapterForListView,m_iCurRow);
				m_adapterForListView.notifyDataSetChanged();
				ShowRowCountAndTotalAmount();
			}
			else if (resultCode == 510) {	// 删除了记录
				int iGoodsRcdId = (int) m_adapterForListView.getItemId(m_iCurRow);
				int iRet = MainActivity.m_mainActivity.deleteLocalGoodsRcd(iGoodsRcdId);
				if(iRet != 1)	{
					Toast.makeText(this, "delete goods rcd failed!", Toast.LENGTH_SHORT).show();
				}
				else {
					m_adapterForListView.removeItem(m_iCurRow);
					m_adapterForListView.notifyDataSetChanged();
					ShowRowCountAndTotalAmount();					
				}
			}
		} else if (requestCode == REQUEST_CODE_CLEAR_ALL) {
			if (resultCode == RESULT_OK) {
				// Each local record is deleted without checking the result; after that the list is
				// cleared and the local document itself is dropped.
				int iRcdCount = m_adapterForListView.getCount();
				int iGoodsRcdId = 0;
				for(int i = 0; i < iRcdCount; i++)	{
					iGoodsRcdId = (int) m_adapterForListView.getItemId(i);
					MainActivity.m_mainActivity.deleteLocalGoodsRcd(iGoodsRcdId);	// 不判断成功与否，都继续
				}

				m_adapterForListView.clearItem();
				MainActivity.m_mainActivity.deleteLocalDocu(m_iCurDocuId);

				// The replacement local sale document gets the first vendor and the first client
				// found on the server; a failed lookup gives 0 for that id.
				int iVendorId = getFirstVendorId();
				int iClientId = getFirstClientId();
				
				m_iCurDocuId = MainActivity.m_mainActivity.newLocalDocu(MainActivity.m_dbAccess.m_loginInfo,MainActivity.DOCU_TYPE_SALE,iVendorId,iClientId);
				// A non-positive return only shows a toast, and the client label and totals keep
				// their earlier state.
				if(m_iCurDocuId <= 0)	{
					Toast.makeText(this, "新建销售单失败!", Toast.LENGTH_SHORT).show();
				}
				else {
					m_iClientId = iClientId;
					showClientName();
					ShowRowCountAndTotalAmount();
				}
			}
		} else if (requestCode == REQUEST_CODE_COMMIT_DOCU) { // 提交单据
			// Runs after the yes/no dialog confirms the send. The server header is written first
			// so that its new id can be stamped on every line.
			if (resultCode == RESULT_OK) {
				DocuInfo docuInfo = new DocuInfo();
				int iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, docuInfo);
				if(iRet < 0)
				{
					Toast.makeText(this, "getLocalDocuInfo failed! " + Integer.toString(m_iCurDocuId), Toast.LENGTH_SHORT).show();
				}
				else {
					// 提交到服务器的动作
					String strColumns = "c_docuout_no,c_docutype_id,c_shop_id,c_depart_id,c_user_id,c_emp_id,c_client_id,c_source_docu"; 
					// c_docuout_no is sent as an empty string and c_source_docu receives the local
					// document id; all other values are integer ids from the local header.
					String strValues = String.format(" values ('',%d,%d,%d,%d,%d,%d,%d)",
							docuInfo.m_btDocuType, 
								docuInfo.m_iShopId,docuInfo.m_iDepartId, docuInfo.m_iUserId,docuInfo.m_iEmpId, 
								docuInfo.m_iClientId,docuInfo.m_iDocuId);
					
					int newDocuId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "销售单","t_docuout",
							"c_docuout_id", strColumns, strValues, "");
					// A non-positive id means the header insert failed; the server error text is
					// shown and nothing else is sent.
					if(newDocuId > 0)	{
						// 开始获取本地文件数据，提交到服务器
						int iRcdCount = m_adapterForListView.getCount();
						int iGoodsRcdId = 0;
						// Holds the server ids of the lines already written, so a failure part way
						// through can delete exactly those before the header.
						ArrayList<Integer> sentRcdIds = new ArrayList<Integer>();
						for(int i = 0; i < iRcdCount; i++)	{
							iGoodsRcdId = (int) m_adapterForListView.getItemId(i);
							
							GoodsRcdInfo goodsRcdInfo = new GoodsRcdInfo();
							int iRet1 = MainActivity.m_mainActivity.
									getLocalGoodsRcdInfo(iGoodsRcdId, goodsRcdInfo);
							// Every failure in this loop calls deleteSentPart and returns. The
							// local document and its records stay intact, so the whole document
							// can be sent again.
							if(iRet1 != 1)	{
								Toast.makeText(this, "get local goods rcd info failed!", Toast.LENGTH_SHORT).show();
								deleteSentPart(newDocuId, sentRcdIds);
								return;
							}
							
							int iBatchId = goodsRcdInfo.iBatchId; 
							// A batch stored locally may no longer exist on the server. getBatchId
							// then picks one from current stock for this goods, and a result of 0
							// or less aborts the send.
							if(!checkBatchIdExists(iBatchId))	{
								iBatchId = getBatchId(goodsRcdInfo.iGoodsId);
								if(iBatchId <= 0)	{
									Toast.makeText(this, goodsRcdInfo.strGoodsName1+"没有批次库存!", Toast.LENGTH_SHORT).show();
									deleteSentPart(newDocuId, sentRcdIds);
									return;
								}
							}
							// 备注中的单引号需转义
							String strMemo = goodsRcdInfo.strMemo == null ? null : goodsRcdInfo.strMemo.replace("'", "''");
							String strColumns1 = "c_docuout_id,c_goodsin_id,c_out_price_of_tax,"
									+"c_out_qty,c_shop_id1,c_depart_id1,c_memo,c_goods_id1,c_source_id"; 
							// Locale.US keeps a decimal point in the SQL text, so a price of 12.5
							// is written as 12.50000 whatever the device locale. The memo, with
							// its single quotes doubled (it's → it''s), is the only quoted value,
							// and c_source_id receives the local record id.
							String strValues1 = String.format(Locale.US, " values (%d,%d,%.5f,%.5f,%d,%d,'%s',%d,%d)",
									newDocuId, iBatchId,goodsRcdInfo.dbOutPrice,goodsRcdInfo.dbQty,
									docuInfo.m_iShopId,docuInfo.m_iDepartId, strMemo, 
									goodsRcdInfo.iGoodsId,goodsRcdInfo.iGoodsRcdId
									);
							
							int newGoodsOutId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "销售单明细","t_goodsout",
									"c_goodsout_id", strColumns1, strValues1, "");
							// A failed line insert shows the server's error message and rolls back
							// what was already sent.
							if(newGoodsOutId <= 0)	{
								Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
								deleteSentPart(newDocuId, sentRcdIds);
								return;
							}
							// The id is recorded only after the insert succeeded, so the rollback
							// never targets a line that does not exist.
							sentRcdIds.add(newGoodsOutId);

							// 再次更新出库单明细的字段c_out_price_of_tax
							String strValues2 = String.format(Locale.US, "c_out_price_of_tax = %.5f",
									goodsRcdInfo.dbOutPrice);
							// The result of this update is not checked, so a failure here does not
							// stop the send.
							MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "销售单明细","t_goodsout",
									"c_goodsout_id", strValues2, newGoodsOutId);
						}
						// Reached only when every line was written; the toast shows the new server
						// document id.
						Toast.makeText(this, "发送完成! 在服务器上的单号:"+Integer.toString(newDocuId), Toast.LENGTH_LONG).show();
						
						// Local data is removed only after the whole send succeeded; these
						// deletions are not checked.
						for(int i = 0; i < iRcdCount; i++)	{
							iGoodsRcdId = (int) m_adapterForListView.getItemId(i);
							MainActivity.m_mainActivity.deleteLocalGoodsRcd(iGoodsRcdId);	// 不判断成功与否，都继续
						}
						
						m_adapterForListView.clearItem();
						MainActivity.m_mainActivity.deleteLocalDocu(m_iCurDocuId);
						
						// setResult receives REQUEST_CODE_COMMIT_DOCU as the result code, and the
						// same Intent object gets new_docu_id before finish.
						Intent intent = new Intent();
						setResult(REQUEST_CODE_COMMIT_DOCU, intent);
						intent.putExtra("new_docu_id", newDocuId);
						finish();
					}
					else {
						Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		} else if (requestCode == REQUEST_CODE_GOODS_INFO_GO && data != null) { // 货品资料点击
			// Reached from a long press on a line. Each result code opens one screen for the
			// goods. Every target except department stock first checks the module permission by
			// name and shows a toast when it is missing.
			Bundle bundle = data.getExtras();
			int iRecordId = bundle.getInt("record_id");
			int iGoodsId = bundle.getInt("goods_id");

			Intent intent = new Intent();
			if(resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO)	{
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
				if(!blEnable)	{
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, GoodsOperate.class);
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			}
			else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT)	{
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
				if(!blEnable)	{
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "货品进出明细");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			}
			else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD)	{
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
				if(!blEnable)	{
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看进货记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			}
			else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD)	{
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
				if(!blEnable)	{
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看退货记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			}
			else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD)	{
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
				if(!blEnable)	{
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看销售记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			}
			else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD)	{
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
				if(!blEnable)	{
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看领用记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			}
			else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD)	{
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
				if(!blEnable)	{
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看报损记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			}
			else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD)	{
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
				if(!blEnable)	{
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看期初库存");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			}
			else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE)	{
				intent.setClass(this, SimpleReport.class);
				intent.putExtra("title", "查看部门库存");
				intent.putExtra("goods_id", iGoodsId);
				startActivity(intent);
			}
			else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE)	{
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
				if(!blEnable)	{
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "客户价格表");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			}
			else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE)	{
				// The picture screen uses the same permission name as the goods-info screen.
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
				if(!blEnable)	{
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				}
				else {
					intent.setClass(this, GoodsPicture.class);
					intent.putExtra("title", "查看部门库存");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			}
		} 
	}

	/**
	 * A tap on a line opens GoodsSaleEdit for that local record. The position is kept in m_iCurRow
	 * because the result handler refreshes or removes that row. The batch price is passed as the
	 * raw column text, not as a double.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;

			int iRcdId = (int) m_adapterForListView.getItemId(position);

			String strGoodsId1 = m_adapterForListView
					.getFormatedItemTextByColumnNameInDb(position, "c_goods_id");

			String strBatchPrice = m_adapterForListView.getItemTextByColumnNameInDb(
					position, "c_out_price_of_tax");
			String strGoodsName = m_adapterForListView.getItemTextByColumnNameInDb(
					position, "c_goods_name");

			int iGoodsId = (int) Math.round(Double.parseDouble(strGoodsId1));
			double dbOutBatchPrice = Double.parseDouble(strBatchPrice);

			Intent intent = new Intent();
			intent.setClass(NewDocuSale.this, GoodsSaleEdit.class);
			intent.putExtra("goods_id", iGoodsId);
			intent.putExtra("batch_price", strBatchPrice);
			intent.putExtra("goods_name", strGoodsName);
			intent.putExtra("edit", true); 
			intent.putExtra("goodsout_id", iRcdId); 
			startActivityForResult(intent,REQUEST_CODE_GOODS_SALE_EDIT);
		}
	};
	
	/**
	 * A long press opens the goods-info menu for the line's goods. Returning true consumes the
	 * long press, so the item click does not fire as well. The id text goes through
	 * MainActivity.StringToDouble and the cast truncates it.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;

			String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(
					position, "c_goods_id"); 
			int iGoodsId = (int) MainActivity.StringToDouble(strGoodsId);

			Intent intent = new Intent();
			intent.setClass(NewDocuSale.this, GoodsInfoGo.class);
			intent.putExtra("goods_id", iGoodsId);
			intent.putExtra("record_id", 0);
			intent.putExtra("see_edit_log", false);
			startActivityForResult(intent,REQUEST_CODE_GOODS_INFO_GO);

			return true;
		}
	};
	
	
	/**
	 * Leaves with RESULT_CANCELED without touching the local document, so its records stay stored.
	 */
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		public void onClick(View v) {
			
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent); 
			finish();

		}
	};

	/**
	 * Routes every plain button to its handler by view id; an id not listed here is ignored.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btnSelectClient) {
				onButtonSelectClient();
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

	/**
	 * Empties the input and moves focus back to it, ready for the next entry.
	 */
	private View.OnClickListener onClickListener_OfClearEdit = new View.OnClickListener() {
		public void onClick(View v) {
			m_editInput.setText("");
			m_editInput.requestFocus();
		}
	};

	/**
	 * The chosen client comes back under REQUEST_CODE_SELECT_CLIENT as the "client_id" extra.
	 */
	void onButtonSelectClient() {
		Intent intent = new Intent();
		intent.setClass(this, SelectClient.class);
		startActivityForResult(intent, REQUEST_CODE_SELECT_CLIENT);
	}

	void onButtonEnter() {
		queryGoodsInfo();
	};

	void onButtonSelectGoods() {
		Intent intent = new Intent(this, GoodsSelect.class); 
		startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
	}; 

	/**
	 * The scanner is asked for PRODUCT_MODE; its text returns in the "SCAN_RESULT" extra under
	 * REQUEST_CODE_CAMERA_SCAN.
	 */
	void onButtonScan() {
		Intent intent = new Intent(this, CaptureActivity.class);  
		intent.putExtra("SCAN_MODE", "PRODUCT_MODE"); 
		startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN); 
	};

	/**
	 * Refuses an empty list. Otherwise the actual send waits for the DialogYesNo result under
	 * REQUEST_CODE_COMMIT_DOCU.
	 */
	void onButtonSend() {
		int iRcdCount = m_adapterForListView.getCount();
		if (iRcdCount <= 0) {
			Toast.makeText(this, "无销售记录! ", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(NewDocuSale.this, DialogYesNo.class);
			intent.putExtra("message", "确定要提交此单据吗?"); 
			intent.putExtra("int_value", 0);
			startActivityForResult(intent, REQUEST_CODE_COMMIT_DOCU);
		}
	};

	/**
	 * Clearing happens only after the same yes/no dialog returns RESULT_OK under
	 * REQUEST_CODE_CLEAR_ALL.
	 */
	void onButtonClear() {
		Intent intent = new Intent();
		intent.setClass(this, DialogYesNo.class);
		intent.putExtra("message", "是否确定全部清除!"); 
		intent.putExtra("int_value", 0);
		startActivityForResult(intent, REQUEST_CODE_CLEAR_ALL);
	};

	/**
	 * Reads the client row for m_iClientId from t_client. When a row is found, it overwrites
	 * m_iClientId with the stored id, sets m_blUseOwnerPrice and fills the label with number and
	 * name. With no row, the label and the flag keep their previous values.
	 */
	void showClientName() {
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("客户编号", "c_client_no", 80,
				Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name", 80,
				Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("独立售价", "c_use_own_price", 80,
				Gravity.CENTER, 4));
		
		String strFilter = "c_client_id = " + Integer.toString(m_iClientId);
		DbAccessAdapter adapter = new DbAccessAdapter(this);

		adapter.setProperties("客户名称子表", "t_client", "", "c_client_id",
				strFilter, "", columnPropertyArr, 0, false, false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else {
			if (adapter.getCount() > 0) { // 有记录
				String strClientId = adapter.getItemText(0, 0);
				m_iClientId = (int) Math.round(Double
						.parseDouble(strClientId));
				 String strClientNo = adapter.getItemText(0,1);
				 String strClientName = adapter.getItemText(0,2);
				 
				String strUseOwerPrice = adapter.getItemText(0, 3);
				// Parsed as a double and rounded, so "1" and "1.0" give true and "0" gives false.
				int iUseOwnerPrice = (int) Math.round(Double.parseDouble(strUseOwerPrice));
				if(iUseOwnerPrice == 0)
					m_blUseOwnerPrice = false;
				else
					m_blUseOwnerPrice = true;
				
				((TextView) findViewById(R.id.txtClientName)).setText(strClientNo+" "+strClientName);
			}
		}
	};

	/**
	 * With empty input the goods picker opens at once. Otherwise a server query decides: one match
	 * goes straight on to batch and quantity entry, several open SelectGoodsActivity, and none
	 * shows a toast.
	 */
	void queryGoodsInfo() {
		String strGoodsId = m_editInput.getText().toString();
		if (strGoodsId.length() == 0) { // 没有录入编号
			Intent intent = new Intent(this, GoodsSelect.class); 
			startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT); 
		} else {
			m_editInput.selectAll();

			// 输入中的单引号需转义
			String strEscaped = strGoodsId.replace("'", "''");
			String strFilter = "";
			// Numeric input shorter than 7 characters is an exact goods id, so "1024" becomes
			// c_goods_id =1024, unquoted because it is numeric. 7 or more digits, such as
			// "6901234567890", are matched anywhere in c_barcode; any other text is matched
			// anywhere in the name, using the escaped text.
			if (GoodsInfo.isNumeric(strGoodsId)) { // 是数字，按编号查找
				if (strGoodsId.length() < 7) { // 不是条码
					strFilter = "c_goods_id =" + strGoodsId;
				} else {
					strFilter = "c_barcode like '%%" + strEscaped + "%%'";
				}
			} else {
				strFilter = "c_goods_name like '%%" + strEscaped + "%%'";
			}

			// Fills SelectGoodsActivity's shared static adapter. Its rows stay there for
			// SelectGoodsActivity to show and for the REQUEST_CODE_SELECT_GOODS branch to read.
			SelectGoodsActivity.m_adapterForListView.setProperties("货品选择_移动终端",
					"vw_goods1", "t_goods", "c_goods_id", strFilter, "", SelectGoodsActivity.m_columnPropertyArr, 
					0,false, false); 

			int iRet = MainActivity.m_dbAccess
					.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);
			if (iRet != 1) {
				Toast.makeText(this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg,
						Toast.LENGTH_SHORT).show();
			} else {
				
				if (SelectGoodsActivity.m_adapterForListView.getCount() > 0) { // 有记录
					// A single match follows the same path as a picked row, except that the
					// in-price from c_in_price is passed to NewGoodsSale.
					if (SelectGoodsActivity.m_adapterForListView.getCount() == 1) { // 点查
						String strGoodsId1 = SelectGoodsActivity.m_adapterForListView
								.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
						String strInPrice = SelectGoodsActivity.m_adapterForListView
								.getItemTextByColumnNameInDb(0, "c_in_price");
						String strRetailPrice = SelectGoodsActivity.m_adapterForListView
								.getItemTextByColumnNameInDb(0, "c_retail_price");
						String strGoodsName = SelectGoodsActivity.m_adapterForListView
								.getItemTextByColumnNameInDb(0, "c_goods_name");
						String strBarcode = SelectGoodsActivity.m_adapterForListView
								.getItemTextByColumnNameInDb(0, "c_barcode");
						String strBatchPrice = SelectGoodsActivity.m_adapterForListView
								.getItemTextByColumnNameInDb(0, "c_batch_price");

						int iGoodsId = (int) Math.round(Double
								.parseDouble(strGoodsId1));
						double dbInPrice = Double.parseDouble(strInPrice);
						double dbRetailPrice = Double
								.parseDouble(strRetailPrice);
						double dbBatchPrice = Double.parseDouble(strBatchPrice);
						
						if(m_blUseOwnerPrice)	{
							// 检索上次售价
							ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
							columnPropertyArr.add(new ColumnProperty("goodsout_id", "c_goodsout_id", 80, Gravity.CENTER, 4));
							columnPropertyArr.add(new ColumnProperty("c_out_price_of_tax", "c_out_price_of_tax", 80, Gravity.CENTER, 8));
							String strFilter1 = String.format("c_client_id = %d and c_goods_id = %d", m_iClientId,iGoodsId);
							DbAccessAdapter adapter = new DbAccessAdapter(this);
							adapter.setProperties("销售单明细", "vw_goodsout", "", "c_goodsout_id",strFilter1,
									"c_time desc", columnPropertyArr, 1, false, false);
							int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
							if (iRet1 == 1) {
								if (adapter.getCount() > 0) { 
									double dbPrice1 = Double.parseDouble(adapter.getItemText(0, 1));
									if(dbPrice1 > 0.01)	// 上次的售价可以
										dbBatchPrice = dbPrice1;
								}
							} else {
								Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
							}
						}
						
						if(MainActivity.m_mainActivity.mSysPara.mEnableNegativeStore == 0)	{
							Intent intent = new Intent();
							intent.setClass(this, BatchSelect.class);
							intent.putExtra("goods_id", iGoodsId);
							intent.putExtra("retail_price", dbRetailPrice);
							intent.putExtra("batch_price", dbBatchPrice);
							intent.putExtra("goods_name", strGoodsName);
							intent.putExtra("barcode", strBarcode); // 条码
							intent.putExtra("in_price_visible", false);
							startActivityForResult(intent,REQUEST_CODE_SELECT_BATCH);
						}
						else {	// 允许负库存，检索一个批次ID
							int iBatchId = getBatchIdForMobile(iGoodsId);
							if(iBatchId <= 0)
								return;
							Intent intent = new Intent();
							intent.setClass(this, NewGoodsSale.class);
							intent.putExtra("docuback_id", m_iCurDocuId);
							intent.putExtra("goods_id", iGoodsId);
							intent.putExtra("retail_price", dbRetailPrice);
							intent.putExtra("batch_price", dbBatchPrice);
							intent.putExtra("goods_name", strGoodsName);
							intent.putExtra("barcode", strBarcode); // 条码
							intent.putExtra("goodsin_id", iBatchId);
							intent.putExtra("in_price", dbInPrice); // 进价
							intent.putExtra("batch_store", 0); // 库存
							startActivityForResult(intent, REQUEST_CODE_NEW_GOODS_SALE);	
						}
					} else { // 有多条记录，弹出选择界面

						// Several matches: the picker shows the rows already held in the shared
						// adapter, and its row index returns under REQUEST_CODE_SELECT_GOODS.
						Intent intent = new Intent();
						intent.setClass(this, SelectGoodsActivity.class);
						startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS);
					}
					
					// The input is cleared whenever at least one match was found; with no match it
					// stays selected so it can be corrected.
					m_editInput.setText("");
				} else {
					Toast.makeText(this, "商品不存在!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};


	/**
	 * 显示总行数和纯合计
	 */
	void ShowRowCountAndTotalAmount() {
		// The totals come from adapter columns located by database name. For example, three rows
		// with quantities 2, 1, 2 and amounts 10, 5, 8 show "合计:  3行  总数量:5.00  总金额:23.00".
		String strRowCount = Integer.toString(m_adapterForListView.getCount());
		strRowCount = strRowCount + "行";
		int iQtyCol = m_adapterForListView
				.getColumnPosi_nameInDB("c_out_qty");
		
		String strTotalQty = String.format("%.2f", m_adapterForListView.getSumOf(iQtyCol));
		int iAmmountCol = m_adapterForListView
				.getColumnPosi_nameInDB("c_out_amount_of_tax");
		String strTotalAmount = String.format("%.2f", m_adapterForListView.getSumOf(iAmmountCol));
		((TextView) findViewById(R.id.txtSum))
				.setText("合计:  " + strRowCount + "  总数量:" + strTotalQty
						+ "  总金额:" + strTotalAmount);
	};
	
	/**
	 * 获取表格当前第一行的ID值
	 * @param tableName 表名
	 * @param indexColumn index字段名
	 * @return 0-失败
	 */
	int getFirstRcdId(String tableName, String indexColumn)	{
		// The where-clause selects the row whose id equals the table's minimum, so ids 3, 7 and 12
		// give 3. An empty table yields no row and returns 0.
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty(indexColumn, indexColumn, 0, Gravity.CENTER, 4));
		String strFilter = indexColumn + " = (select min("+indexColumn+") from "+tableName+")";
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("", tableName, "", indexColumn, strFilter, "", columnPropertyArr, 0, false, false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			return 0;
		} 
		else	{
			if(adapter.getCount() > 0)	{
				String rcdId = adapter.getFormatedItemTextByColumnNameInDb(0, indexColumn);
				return Integer.parseInt(rcdId);
			}
		} 
		return 0;
	}
	
	/**
	 * Takes the first t_vendor row with c_is_vendor = 1 ordered by c_vendor_id, which is the
	 * lowest flagged id. Returns 0 when the query fails (with a toast) or when no vendor matches.
	 */
	int getFirstVendorId()	{
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, Gravity.CENTER, 0));

		String strFilter = "c_is_vendor = 1";
		DbAccessAdapter adapter = new DbAccessAdapter(this);

		adapter.setProperties("供货商名称子表", "t_vendor", "", "c_vendor_id",strFilter, 
				"c_vendor_id", columnPropertyArr, 1, false, false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else {
			if (adapter.getCount() > 0) { // 有记录
				String strVendorId = adapter.getItemText(0, 0);
				return (int) Math.round(Double.parseDouble(strVendorId));
			}
		}
		return 0;
	}
	
	/**
	 * Same rule for clients: the first t_client row with c_is_client = 1 ordered by c_client_id,
	 * or 0 on failure or when none match.
	 */
	int getFirstClientId()	{
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("客户编号", "c_client_no", 80,Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name", 80,Gravity.CENTER, 0));
		
		String strFilter = "c_is_client = 1";
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("客户名称子表", "t_client", "", "c_client_id",strFilter, 
				"c_client_id", columnPropertyArr, 1, false, false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else {
			if (adapter.getCount() > 0) { // 有记录
				String strClientId = adapter.getItemText(0, 0);
				return (int) Math.round(Double.parseDouble(strClientId));
			}
		}
		return 0;
	}
	
	/**
	 * 检索一个批次记录ID
	 */
	int getBatchId(int iGoodsId)	{
		// The filter text is a call to p_get_batch_store_by_goodsid with the login's shop,
		// department and goods ids rather than a table condition. The first returned c_goodsin_id
		// is used; 0 when nothing returns or the call fails.
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("goodsin_id", "c_goodsin_id", 80, Gravity.CENTER, 4));
		String strFilter = String.format("p_get_batch_store_by_goodsid %d,%d,%d",
				MainActivity.m_lShopId,MainActivity.m_lDepartId,iGoodsId);

		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("", "", "", "c_goodsin_id", strFilter,"", columnPropertyArr, 0, false,true);

		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else {
			if (adapter.getCount() > 0) { // 有记录
				String strBatchId = adapter.getItemText(0, 0);
				return (int) Math.round(Double.parseDouble(strBatchId));
			}
		}
		return 0;
	}
	
	/**
	 * Same shape as getBatchId, but calls p_get_last_batch_store_by_goodsid.
	 */
	int getLastBatchId(int iGoodsId)	{
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("goodsin_id", "c_goodsin_id", 80, Gravity.CENTER, 4));
		String strFilter = String.format("p_get_last_batch_store_by_goodsid %d,%d,%d",
				MainActivity.m_lShopId,MainActivity.m_lDepartId,iGoodsId);

		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("", "", "", "c_goodsin_id", strFilter,"", columnPropertyArr, 0, false,true);

		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else {
			if (adapter.getCount() > 0) { // 有记录
				String strBatchId = adapter.getItemText(0, 0);
				return (int) Math.round(Double.parseDouble(strBatchId));
			}
		}
		return 0;
	}
	
	
	/**
	 * 检索批次ID是否存在，已经被删除返回false，存在返回true
	 */
	boolean checkBatchIdExists(int iBatchId)	{
		// Looks up the batch id in t_goodsin. A failed query shows a toast and counts as missing,
		// so in the send loop getBatchId is tried next.
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("goodsin_id", "c_goodsin_id", 80, Gravity.CENTER, 4));
		String strFilter = String.format("c_goodsin_id = %d",iBatchId);

		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("采购入库单明细", "t_goodsin", "", "c_goodsin_id", strFilter,"", columnPropertyArr, 0, false,false);

		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else {
			if (adapter.getCount() > 0) { // 有记录 
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 检索一个批次记录ID (允许负库存时)
	 */
	int getBatchIdForMobile(int iGoodsId)	{
		// Calls p_get_batch_id_for_mobile with shop, department and goods ids; this is used on the
		// negative-stock path, where callers stop on a result of 0 or less.
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("goodsin_id", "c_goodsin_id", 80, Gravity.CENTER, 4));
		String strFilter = String.format("p_get_batch_id_for_mobile %d,%d,%d",
				MainActivity.m_lShopId,MainActivity.m_lDepartId,iGoodsId);

		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("", "", "", "c_goodsin_id", strFilter,"", columnPropertyArr, 0, false,true);

		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else {
			if (adapter.getCount() > 0) { // 有记录
				String strBatchId = adapter.getItemText(0, 0);
				return (int) Math.round(Double.parseDouble(strBatchId));
			}
		}
		return 0;
	}

	/**
	 * Takes a document whose sending stopped part way off the server again, the lines sent so far
	 * first and then the header, so that the local document, which is kept, is sent again whole.
	 */
	private void deleteSentPart(int iDocuId, ArrayList<Integer> sentRcdIds) {
		// Lines are removed before the header, using the server ids collected in the send loop;
		// with an empty list only the header is deleted.
		for (int iSentRcdId : sentRcdIds) {
			MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "销售单明细", "t_goodsout", "c_goodsout_id", iSentRcdId);
		}
		MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "销售单", "t_docuout", "c_docuout_id", iDocuId);
	}
}
