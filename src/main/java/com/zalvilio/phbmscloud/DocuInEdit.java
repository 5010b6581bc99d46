/*
 * Edits one purchase-receipt document, a row of t_docuin chosen by the "docuin_id" extra, and its
 * detail lines in t_goodsin. onCreate loads the user's rights, sets up the columns and the detail
 * adapter, reads the header through getAndShowDocuInfo, and then queries the details filtered by
 * the document id. Each user action (scan, typed input, goods picker, vendor choice, date change,
 * delete, approve, pay) starts a child activity with a request code. onActivityResult does the
 * database write for that code and refreshes the header or the list. The header state in
 * m_blApproved, m_blPayed, m_iVendorId and m_dbTotalAmount is shared by every handler and changes
 * only when getAndShowDocuInfo succeeds. Goods lookups fill the static adapter of
 * SelectGoodsActivity before that activity is started and read it back afterwards.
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

public class DocuInEdit extends Activity {
	// RequestCode值区域:200--300  开始
	public final static int REQUEST_CODE_CAMERA_SCAN = 221;
	/**
	 * Each request code below is matched by value in onActivityResult, and the scan code above is
	 * handled there too, so every code must stay distinct from the others in this class.
	 */
	public final static int REQUEST_CODE_SELECT_VENDOR = 222;
	public final static int REQUEST_CODE_NEW_GOODSIN = 223;
	public final static int REQUEST_CODE_SELECT_GOODS = 224;
	/**
	 * GoodsInEdit answers this code with RESULT_OK when the row was saved, so the row is re-read,
	 * or with result 210 when the row should be removed, and the delete is then run here.
	 */
	public final static int REQUEST_CODE_GOODSIN_EDIT = 225;
	public final static int REQUEST_CODE_GOODSIN_DELETE = 226;
	/**
	 * The delete, approve and pay codes are used with the DialogYesNo confirmation, so their
	 * database work runs only when that dialog returns RESULT_OK. The delete code is also reused
	 * as the result code sent back to the caller once the document is gone.
	 */
	public final static int REQUEST_CODE_DELETE_DOCU = 231;
	public final static int REQUEST_CODE_APPROVE_DOCU = 232;
	public final static int REQUEST_CODE_PAY_FOR_DOCUIN = 233;

	// RequestCode值区域:200--300  结束
	private final static int REQUEST_CODE_GOODS_INFO_GO = 999901;
	/** 选择资料RequestCode */
	private final static int REQUEST_CODE_GOODS_SELECT = 8888;

	/**
	 * Kept from onCreate, but onButtonModiTime and getAndShowDocuInfo look the date view up again
	 * by its id rather than through this field.
	 */
	private TextView m_txtTime;
	
	/**
	 * Primary key of the t_docuin row being edited; it stays 0 when the intent carries no
	 * "docuin_id", and the header query then finds no row.
	 */
	private int m_iCurDocuId = 0; // 当前单据ID
	private int m_iVendorId = 0; // 供货商ID
	/**
	 * Copied from c_approve by getAndShowDocuInfo; any stored value other than "0" counts as
	 * approved, and the edit guards refuse changes while it is true.
	 */
	boolean m_blApproved = false; // 单据是否已经审核
	/**
	 * Copied from c_payed by getAndShowDocuInfo in the same way as the approval flag.
	 */
	boolean m_blPayed = false; // 单据是否已经结算
	/**
	 * Copied from c_in_total_taxamt at the last header load, and written as the cash amount of the
	 * supplier payment row when the document is settled.
	 */
	double m_dbTotalAmount = 0.00; // 单据总金额
	private EditText m_editInput; // 输入商品的编辑框
	/**
	 * Adapter position of the detail row last clicked or added. The edit and delete results from
	 * GoodsInEdit act on this position, so it must still point at the row that was opened when the
	 * result comes back.
	 */
	private int m_iCurRow = 0;
	String m_strDocuNo = ""; // 当前单号
	/**
	 * Result of the header load in onCreate; only when it is true are the detail rows queried.
	 */
	boolean m_blDocuExists = false; // 当前单据是否存在于数据库中
	
	/**
	 * Column layout shared by the header ListView and the detail adapter, so both show the same
	 * columns in the same order.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	private ListView m_listViewOfColumn; // 显示列头的ListView
	private ListView m_listViewOfData; // 显示数据的ListView
	/**
	 * Built with a null context because it is a field initialiser; onCreate assigns m_context
	 * before the adapter is used.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null); // 显示资料的适配器

	// 用户权限
	boolean m_blCanEdit = false;
	/**
	 * Both rights start false and stay false if getPopedom's query fails or finds no matching row.
	 */
	boolean m_blCanApprove = false;

	/**
	 * Sets up the screen, then loads the header and the details. The adapter filter is set twice:
	 * first with c_docuin_id = 0 before the header is read, then with the real document id before
	 * the detail query.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docu_in_edit); 
		
		Intent intent = getIntent();
		// Missing extras default to 0, which matches no document and no detail record.
		m_iCurDocuId = intent.getIntExtra("docuin_id", 0); // 在活动之间传递的是docuin_id
		// Optional detail record to highlight after the list loads; a value of 0 or less means no
		// row is selected.
		int iTempRcdId = intent.getIntExtra("temp_record_id", 0); // 定位到此记录
		
		// Must run before the listeners are attached, so the rights are known by the time any
		// button can be pressed.
		getPopedom();
		
		m_txtTime = (TextView) findViewById(R.id.txtTime);
		
		m_editInput = (EditText) findViewById(R.id.editText);
		// Makes a new scan or typed entry replace the previous text instead of appending to it.
		m_editInput.setSelectAllOnFocus(true);
		
		ImageButton btnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(onClickListener_OfGoBack);
		
		Button btnSelectVendor = (Button) findViewById(R.id.btnSelectVendor);
		btnSelectVendor.setOnClickListener(onClickListener);
		Button btnEnter = (Button) findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(onClickListener);
		Button btnScan = (Button) findViewById(R.id.btnScan);
		btnScan.setOnClickListener(onClickListener);
		Button btnModiTime = (Button) findViewById(R.id.btnModiTime);
		btnModiTime.setOnClickListener(onClickListener);
		Button btnDeleteDocu = (Button) findViewById(R.id.btnDeleteDocu);
		btnDeleteDocu.setOnClickListener(onClickListener);
		Button btnApprove = (Button) findViewById(R.id.btnApprove);
		btnApprove.setOnClickListener(onClickListener);
		Button btnPay = (Button) findViewById(R.id.btnPay);
		btnPay.setOnClickListener(onClickListener);
		
		ImageButton btnClearEdit = (ImageButton) findViewById(R.id.btnClearEdit);
		btnClearEdit.setOnClickListener(onClickListener_OfClearEdit);
		
		m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);
		
		// Cleared so that a repeated onCreate on the same instance does not add the columns twice.
		m_columnPropertyArr.clear();
		m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4));
		m_columnPropertyArr.add(new ColumnProperty("输入", "c_input", 0, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("品名", "c_goods_name", 170,
				Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name", 0,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
		m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec", 0,
				Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("数量", "c_in_qty", 90,
				Gravity.RIGHT, 6));
		m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", 90,
				Gravity.RIGHT, 6));
		m_columnPropertyArr.add(new ColumnProperty("金额", "c_in_taxamount", 90,
				Gravity.RIGHT, 6));
		
	    //显示列头
		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		// The header adapter is given the data adapter as well, which ties the column header row
		// to the same column list the data rows use.
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);
		
		m_adapterForListView.m_context = this;
		// Placeholder configuration using filter c_docuin_id = 0, so the adapter has table and key
		// settings before the header query runs.
		m_adapterForListView.setProperties("采购入库单明细", "vw_goodsin2", "t_goodsin",
				"c_goodsin_id", "c_docuin_id = 0", "c_goodsin_id", m_columnPropertyArr,
				0/* 升序 */, false, false);
		
		m_listViewOfData.setAdapter(m_adapterForListView);
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
		
		m_blDocuExists = getAndShowDocuInfo();
		
		// For example, document id 57 gives the filter "c_docuin_id = 57", which limits the detail
		// view to that document's lines.
		String strFilter = String.format("c_docuin_id = %d", m_iCurDocuId);
		m_adapterForListView
				.setProperties("采购入库单明细", "vw_goodsin2", "t_goodsin",
						"c_goodsin_id", strFilter, "c_goodsin_id",
						m_columnPropertyArr, 0/* 升序 */,
						false, false);
		if (m_blDocuExists) {
			// The code treats any return value other than 1 from the data layer as failure and
			// shows the adapter's error text; the list is then left as it is.
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView); // 查询出主单对应的明细
			if (iRet != 1) {
				Toast.makeText(this, m_adapterForListView.m_strErrMsg,
						Toast.LENGTH_SHORT).show();
			}
			
			if (iTempRcdId > 0) {
				m_adapterForListView.setCurRowByItemId(iTempRcdId);
			}
		}
		
		// 统计行数和总金额
		ShowRowCountAndTotalAmount();
		
	}
	
	/**
	 * 处理ListView单击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		// Opens GoodsInEdit for the tapped detail record, passing the approval and payment flags
		// and the edit right so the child screen knows the state of the document. m_iCurRow is
		// recorded first because the result handler works on that position.
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;
			// The item id is the record key (c_goodsin_id, the key column given to setProperties),
			// narrowed to int for the extra.
			int iRcdId = (int) m_adapterForListView.getItemId(position);
			
			Intent intent = new Intent();
			intent.setClass(DocuInEdit.this, GoodsInEdit.class);
			intent.putExtra("online_edit", true);
			intent.putExtra("goodsin_id", iRcdId);
			intent.putExtra("approved", m_blApproved);
			intent.putExtra("payed", m_blPayed);
			intent.putExtra("edit", m_blCanEdit);
			startActivityForResult(intent, REQUEST_CODE_GOODSIN_EDIT);
		}
	};
	
	/**
	 * A long press opens GoodsInfoGo for the goods on that line. Its result is routed, under
	 * REQUEST_CODE_GOODS_INFO_GO, to one of several report or detail screens.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long id) {
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;
			String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position,
					"c_goods_id");
			
			// The goods id text goes through MainActivity.StringToDouble and is then truncated by
			// the int cast, so a value shown with decimals still yields its whole-number id.
			int iGoodsId = (int) MainActivity.StringToDouble(strGoodsId);
			int iRcdId = (int) m_adapterForListView.getItemId(m_iCurRow);
			
			Intent intent = new Intent();
			intent.setClass(DocuInEdit.this, GoodsInfoGo.class);
			intent.putExtra("goods_id", iGoodsId);
			intent.putExtra("record_id", iRcdId);
			intent.putExtra("see_edit_log", true);
			startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO); // show goods information
			// Returning true consumes the long press, so the ordinary click handler does not also
			// open GoodsInEdit.
			return true;
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_CAMERA_SCAN) {
			// A scan result reaches the lookup only when data is present, the result is RESULT_OK
			// and the scanned text is not empty.
			if (data != null) { // data is null when the user exits the scan activity
				String contents = data.getStringExtra("SCAN_RESULT");
				String format = data.getStringExtra("SCAN_RESULT_FORMAT");
				if (resultCode == Activity.RESULT_OK && contents.length() > 0) {
					// The scanned code is placed in the input box and looked up exactly like a
					// typed entry, including the duplicate-barcode check.
					m_editInput.setText(contents);
					queryGoodsInfo();
				}
			}
		} else if (requestCode == REQUEST_CODE_SELECT_VENDOR) { // 选择供货商
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				m_iVendorId = bundle.getInt("vendor_id");
				
				// Saves the chosen vendor id to the header row, then reloads the header on success
				// so the vendor name shown comes from the database.
				String strValues = String.format("c_vendor_id = %d", m_iVendorId);
				int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "采购入库单",
						"t_docuin", "c_docuin_id", strValues, m_iCurDocuId);
				if (iRet != 1) {
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT)
							.show();
				}
				else {
					getAndShowDocuInfo();
				}
			}
		} else if (requestCode == REQUEST_CODE_SELECT_GOODS) { // 选择资料
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				// "sel" is a row index into SelectGoodsActivity's static adapter, which
				// queryGoodsInfo filled just before it started that picker, so the chosen row is
				// read back from the same adapter.
				int iSel = bundle.getInt("sel");
				String strGoodsId = SelectGoodsActivity.m_adapterForListView
						.getFormatedItemTextByColumnNameInDb(iSel, "c_goods_id");
				String strInPrice = SelectGoodsActivity.m_adapterForListView
						.getItemTextByColumnNameInDb(iSel, "c_in_price");
				String strRetailPrice = SelectGoodsActivity.m_adapterForListView
						.getItemTextByColumnNameInDb(iSel, "c_retail_price");
				String strGoodsName = SelectGoodsActivity.m_adapterForListView
						.getItemTextByColumnNameInDb(iSel, "c_goods_name");
				String strBarcode = SelectGoodsActivity.m_adapterForListView
						.getItemTextByColumnNameInDb(iSel, "c_barcode");

				// The formatted id text is parsed as a double and rounded, so text such as
				// "105.00" gives 105.
				int iGoodsId = (int) Math.round(Double.parseDouble(strGoodsId));
				double dbInPrice = Double.parseDouble(strInPrice);
				double dbRetailPrice = Double.parseDouble(strRetailPrice);

				// Goes on to NewGoodsIn to enter quantity and price; the saved line comes back
				// under REQUEST_CODE_NEW_GOODSIN.
				Intent intent = new Intent();
				intent.setClass(DocuInEdit.this, NewGoodsIn.class);
				intent.putExtra("docuin_id", m_iCurDocuId);
				intent.putExtra("goods_id", iGoodsId);
				intent.putExtra("retail_price", dbRetailPrice);
				intent.putExtra("goods_name", strGoodsName);
				intent.putExtra("barcode", strBarcode);
				intent.putExtra("in_price", dbInPrice);
				startActivityForResult(intent, REQUEST_CODE_NEW_GOODSIN); // input in detail

			}
		} else if ((requestCode == REQUEST_CODE_GOODS_SELECT) && (resultCode == Activity.RESULT_OK)) {
			// Result of GoodsSelect, which is opened when the input box is empty; unlike the
			// picker path above, the goods data arrives directly in the extras.
			Bundle bundle = data.getExtras();
			int iGoodsId = bundle.getInt("goods_id");
			String strGoodsName = bundle.getString("goods_name");
			String strBarcode = bundle.getString("barcode");
			double dbInPrice = bundle.getDouble("in_price");
			double dbBatchPrice = bundle.getDouble("batch_price");
			double dbRetailPrice = bundle.getDouble("retail_price");

			Intent intent = new Intent();
			intent.setClass(DocuInEdit.this, NewGoodsIn.class);
			intent.putExtra("docuin_id", m_iCurDocuId);
			intent.putExtra("goods_id", iGoodsId);
			intent.putExtra("retail_price", dbRetailPrice);
			intent.putExtra("goods_name", strGoodsName);
			intent.putExtra("barcode", strBarcode);
			intent.putExtra("in_price", dbInPrice);
			startActivityForResult(intent, REQUEST_CODE_NEW_GOODSIN); // input in detail
			
			return;

		} else if (requestCode == REQUEST_CODE_NEW_GOODSIN) {
			if (resultCode == Activity.RESULT_OK) { // Click save button
				// NewGoodsIn returned a saved line: insert it into t_goodsin, then add the new
				// record to the list and refresh the totals.
				Bundle bundle = data.getExtras();
				int iGoodsId = bundle.getInt("goods_id");
				double dbQty = bundle.getDouble("qty");
				String strMemo = bundle.getString("memo");
				double dbInPrice = bundle.getDouble("in_price");
				
				// 插入一条记录到数据库中
				String strColumns = "c_docuin_id,c_goods_id,c_in_qty,c_in_price_of_tax,c_goodsin_memo";
				// Locale.US forces a dot as the decimal separator whatever the device language;
				// for example, quantity 2.5 becomes 2.50000000. Single quotes in the memo are
				// doubled, so O'Neil is written as O''Neil.
				String strValues = String.format(Locale.US, " values (%d,%d,%.8f,%.8f,'%s')",
						m_iCurDocuId, iGoodsId, dbQty, dbInPrice, escapeSqlString(strMemo));
				
				// sqlNewRcd's return value is used as the key of the new record; a value of 0 or
				// less is treated as failure and nothing is added to the list.
				int iNewRcdId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo,
						"采购入库单明细", "t_goodsin", "c_goodsin_id", strColumns, strValues, "");
				if (iNewRcdId <= 0) {
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT)
							.show();
				}
				else {
					// The price column of the new record is written again at five decimals; for
					// example, 3.1234567 is stored as 3.12346.
					String strValues2 = String.format(Locale.US, "c_in_price_of_tax = %.5f", dbInPrice);
					int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
							"采购入库单明细", "t_goodsin", "c_goodsin_id", strValues2, iNewRcdId);
					
					// Loads only the new record into the adapter rather than re-querying the whole
					// document; the code below treats it as the last row.
					iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewRcdId);
					if (iRet != 1) {
						Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
					} else {
						// 延迟后再跳到最后一行
						new Handler().postDelayed(new Runnable() {
							public void run() {
								m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1);
							}
						}, 200);
						// Keeps the current-row index on the new last line; for example, with 4
						// rows after the insert it becomes 3.
						m_iCurRow = m_adapterForListView.getCount() - 1;
						// 统计行数和金额
						ShowRowCountAndTotalAmount();
					}
				}
				
			}
		} else if (requestCode == REQUEST_CODE_GOODSIN_EDIT) {
			if (resultCode == Activity.RESULT_OK) { // 修改或保存了采购明细
				// Re-reads only row m_iCurRow from the database, so this relies on the position
				// that was set when the row was tapped.
				int iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
				if (iRet != 1) {
					Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT)
							.show();
				}
				// The list is redrawn and the totals recomputed even if the re-read failed, so the
				// screen reflects whatever the adapter now holds.
				m_adapterForListView.notifyDataSetChanged();
				// 统计行数和金额
				ShowRowCountAndTotalAmount();
			} else if (resultCode == 210) { // 删除了明细
				int iGoodsRcdId = (int) m_adapterForListView.getItemId(m_iCurRow);
				int iRet = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "采购入库单明细",
						"t_goodsin", "c_goodsin_id", iGoodsRcdId);
				if (iRet != 1) {
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
					
					m_adapterForListView.removeItem(m_iCurRow);
					m_adapterForListView.notifyDataSetChanged();

					// 统计行数和金额
					ShowRowCountAndTotalAmount();
				}
			}
		} else if (requestCode == REQUEST_CODE_DELETE_DOCU) { // 删除单据
			if (resultCode == Activity.RESULT_OK) {
				// The row count is captured before the loop because each pass removes a row. Every
				// pass deletes adapter row 0, since the remaining rows shift up; with 3 rows, row
				// 0 is deleted three times.
				int nRowCount = m_adapterForListView.getCount();
				for (int iRow = 0; iRow < nRowCount; iRow++) {
					int iRcdId = (int) m_adapterForListView.getItemId(0);
					int iRet = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo,
							"采购入库单明细", "t_goodsin", "c_goodsin_id", iRcdId);
					if (iRet != 1) {
						Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
						// On the first failed detail delete the method returns, so the header row
						// and the lines not yet reached stay in the database and in the list.
						return;
					}
					m_adapterForListView.removeItem(0);
					m_adapterForListView.notifyDataSetChanged();
				}

				// The header row is deleted only after all of its detail lines have been deleted.
				int iRet = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "采购入库单",
						"t_docuin", "c_docuin_id", m_iCurDocuId);
				if (iRet != 1) {
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT)
							.show();						
					return;
				}
				
				Intent intent = new Intent();
				// Reports the deletion to the caller through the delete request code (231) used as
				// the result code, then closes this screen.
				setResult(REQUEST_CODE_DELETE_DOCU, intent);
				finish();
			}

		} else if (requestCode == REQUEST_CODE_APPROVE_DOCU) { // 审批单据
			if (resultCode == Activity.RESULT_OK) {
				// The approval time comes from the database's getdate(), so the server clock is
				// used rather than the device clock; the approver is the current user id.
				String strValues = String.format("c_approve = 1,c_time_approve = getdate(),c_approveuser_id = %d",
						MainActivity.m_lUserId);
				int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "采购入库单",
						"t_docuin", "c_docuin_id", strValues, m_iCurDocuId);
				if (iRet != 1) {
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT)
							.show();						
				}
				
				// 刷新"采购入库单"审核标志
				getAndShowDocuInfo();
				
				if (iRet == 1) {
					Toast.makeText(this, "审批完成!", Toast.LENGTH_SHORT).show();
				}
			}

		} else if (requestCode == REQUEST_CODE_PAY_FOR_DOCUIN) { // 结算
			if (resultCode == Activity.RESULT_OK) {
				// 往供应商付款子表插入一条记录
				String strMemo = String.format("(入库单:%d)", m_iCurDocuId);
				String strColumns = "c_vendor_id,c_shop_id,c_depart_id,c_user_id,c_cash_pay,c_memo,c_docu_id,c_is_in";
				// The amount written is m_dbTotalAmount from the last header load; c_is_in is
				// fixed at 1 and the shop, department and user ids come from MainActivity's static
				// fields.
				String strValues = String.format(Locale.US, " values (%d,%d,%d,%d,%.8f,'%s',%d,1)",
						m_iVendorId, MainActivity.m_lShopId, MainActivity.m_lDepartId,
						MainActivity.m_lUserId, m_dbTotalAmount, strMemo, m_iCurDocuId);

				int iNewRcdId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "供应商付款",
						"t_docuin_pay", "c_docuin_pay_id", strColumns, strValues, "");
				if (iNewRcdId <= 0) {
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT)
							.show();
				}
				else {
					// The header is marked paid only after the payment row has been inserted; the
					// settling user id and the server time are stored with the flag.
					String strValues1 = String.format("c_payed = 1,c_payuser_id = %d,c_time_payed = getdate()",
							MainActivity.m_lUserId);
					int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "采购入库单",
							"t_docuin", "c_docuin_id", strValues1, m_iCurDocuId);
					if (iRet != 1) {
						Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(this, "设置结算成功!", Toast.LENGTH_SHORT).show();
					}
					
					// Reloads the header so m_blPayed reflects what was stored, which then blocks
					// further edits.
					getAndShowDocuInfo(); // 刷新结算标志
				}
			}

		} 
		else if (requestCode == REQUEST_CODE_GOODS_INFO_GO) { // show goods information
            // No intent comes back when GoodsInfoGo is left without making a choice, so there is
            // nothing to route.
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            int iRcdId = bundle.getInt("record_id");
            int iGoodsId = bundle.getInt("goods_id");
            
            Intent intent = new Intent();
            
            // Each result code from GoodsInfoGo selects a target screen. Before opening it, the
            // branch checks the module right under the name passed to getModuleEnablePopedom and
            // shows a message and stops if the right is missing. The report branches all use
            // SimpleReport and differ only in the "title" extra.
            if (resultCode == GoodsInfoGo.RESULT_CODE_GO_EDIT_LOG) {
                // 查看修改日志
            	boolean blEnable = false;
            	blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("查看修改日志");
    			if (blEnable == false) {
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			intent.setClass(this, EditLog.class);
    			intent.putExtra("record_id", iRcdId);
    			intent.putExtra("table_name", "采购入库单明细");
    			startActivity(intent);
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO) {
            	// 查看商品资料
            	boolean blEnable = false;
            	blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
    			if (blEnable == false) {
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			intent.setClass(this, GoodsOperate.class);
    			intent.putExtra("goods_id", iGoodsId);
    			startActivity(intent);
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT) {
            	// 查看轨迹
            	boolean blEnable = false;
            	blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
    			if (blEnable == false) {
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			intent.setClass(this, SimpleReport.class);
    			intent.putExtra("title", "货品进出明细");
    			intent.putExtra("goods_id", iGoodsId);
    			startActivity(intent);
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD) {
            	// 查看进货记录
            	boolean blEnable = false;
            	blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
    			if (blEnable == false) {
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			intent.setClass(this, SimpleReport.class);
    			intent.putExtra("title", "查看进货记录");
    			intent.putExtra("goods_id", iGoodsId);
    			startActivity(intent);
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD) {
            	// 查看退货记录
            	boolean blEnable = false;
            	blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
    			if (blEnable == false) {
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			intent.setClass(this, SimpleReport.class);
    			intent.putExtra("title", "查看退货记录");
    			intent.putExtra("goods_id", iGoodsId);
    			startActivity(intent);
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD) {
            	// 查看销售记录
            	boolean blEnable = false;
            	blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
    			if (blEnable == false) {
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			intent.setClass(this, SimpleReport.class);
    			intent.putExtra("title", "查看销售记录");
    			intent.putExtra("goods_id", iGoodsId);
    			startActivity(intent);
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD) {
            	// 查看领用记录
            	boolean blEnable = false;
            	blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
    			if (blEnable == false) {
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			intent.setClass(this, SimpleReport.class);
    			intent.putExtra("title", "查看领用记录");
    			intent.putExtra("goods_id", iGoodsId);
    			startActivity(intent);
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD) {
            	// 查看报损记录
            	boolean blEnable = false;
            	blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
    			if (blEnable == false) {
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			intent.setClass(this, SimpleReport.class);
    			intent.putExtra("title", "查看报损记录");
    			intent.putExtra("goods_id", iGoodsId);
    			startActivity(intent);
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD) {
            	// 查看期初库存
            	boolean blEnable = false;
            	blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
    			if (blEnable == false) {
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			intent.setClass(this, SimpleReport.class);
    			intent.putExtra("title", "查看期初库存");
    			intent.putExtra("goods_id", iGoodsId);
    			startActivity(intent);
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE) {
            	// 仓库存统计
            	intent.setClass(this, SimpleReport.class);
    			intent.putExtra("title", "查看部门库存");
    			intent.putExtra("goods_id", iGoodsId);
    			startActivity(intent);
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE) {
            	// 查看客户价格表
            	boolean blEnable = false;
            	blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
    			if (blEnable == false) {
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			intent.setClass(this, SimpleReport.class);
    			intent.putExtra("title", "客户价格表");
    			intent.putExtra("goods_id", iGoodsId);
    			startActivity(intent);
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE) {
            	// 查看商品照片
            	boolean blEnable = false;
            	blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
    			if (blEnable == false) {
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			// The picture screen is gated by the same goods-data right as the goods
    			// information screen.
    			intent.setClass(this, GoodsPicture.class);
    			intent.putExtra("title", "查看部门库存");
    			intent.putExtra("goods_id", iGoodsId);
    			startActivity(intent);
            }
        }

	}
	
	/**
	 * The back button returns RESULT_CANCELED, so the caller can tell that the document was not
	 * deleted here.
	 */
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
	};

	/**
	 * 函数功能:OnClickListener处理
	 * 参数:无
	 * 返回值:无
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		// Single listener for the toolbar buttons, routed by view id; each handler runs its own
		// permission and state checks.
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btnSelectVendor) {
				onButtonSelectVendor();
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

	private View.OnClickListener onClickListener_OfClearEdit = new View.OnClickListener() {
		public void onClick(View v) {
			// Clears the input and puts the focus back in it, ready for the next entry.
			m_editInput.setText("");
			m_editInput.requestFocus();
		}
	};

	/**
	 * 函数功能:日期选择
	 * 参数:无
	 * 返回值:无
	 */
	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months start at 0, hence the +1; month 0 and day 5 are written as
			// "-01-05", matching the yyyy-MM-dd pattern parsed in onButtonModiTime.
			String strNewTime = String.format("%d-%02d-%02d", year, (monthOfYear + 1), dayOfMonth);

			// 更新数据库中的数据
			String strValues = String.format("c_time = '%s'", strNewTime);
			// Writes only the date into c_time, then reloads the header even on failure so the
			// displayed date is the one stored.
			int iRet2 = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "采购入库单",
					"t_docuin", "c_docuin_id", strValues, m_iCurDocuId);
			if (iRet2 != 1) {
				Toast.makeText(DocuInEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT)
						.show();
			}
			getAndShowDocuInfo();
		}
	};

	private View.OnClickListener onClickListener_OfPrint = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	/**
	 * 函数功能:选择供应商
	 * 参数:无
	 * 返回值:无
	 */
	void onButtonSelectVendor() {
		// The same three guards appear in each editing action, in this order: the edit right, then
		// the approved flag, then the paid flag. Both flags are as of the last header load.
		if (! m_blCanEdit) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许修改!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (m_blPayed) {
			Toast.makeText(this, "此单据已经结算,不允许修改!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		Intent intent = new Intent();
		intent.setClass(DocuInEdit.this, SelectVendor.class);
		startActivityForResult(intent, REQUEST_CODE_SELECT_VENDOR);
	}

	/**
	 * 函数功能:查询资料
	 * 参数:无
	 * 返回值:无
	 */
	void onButtonEnter() {
		if (! m_blCanEdit) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许修改!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (m_blPayed) {
			Toast.makeText(this, "此单据已经结算,不允许修改!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The edit right is checked here because queryGoodsInfo itself checks only the approved
		// and paid flags.
		queryGoodsInfo();
	}

	/**
	 * 函数功能:扫描条码
	 * 参数:无
	 * 返回值:无
	 */
	void onButtonScan() {
		if (!m_blCanEdit) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许修改!",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (m_blPayed) {
			Toast.makeText(this, "此单据已经结算,不允许修改!",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Starts the ZXing barcode scanner through its public intent action; PRODUCT_MODE limits
		// it to product barcode formats. The result arrives under REQUEST_CODE_CAMERA_SCAN.
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
		startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);
	}

	/**
	 * 函数功能:修改单据日期
	 * 参数:无
	 * 返回值:无
	 */
	void onButtonModiTime() {
		if (!m_blCanEdit) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许修改!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (m_blPayed) {
			Toast.makeText(this, "此单据已经结算,不允许修改!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Starts the date picker at the document's current date, taken from the displayed text
		// rather than from the database.
		String strTime = ((TextView) findViewById(R.id.txtTime)).getText().toString();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Defaults to the current moment, so if the displayed text cannot be parsed the picker
		// opens at today. parse reads only from the start of the text, so a trailing time part is
		// ignored.
		Date dateOfDocu = new Date();
		try {
			dateOfDocu = dateFormat.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar timeOfDocu = Calendar.getInstance();
		timeOfDocu.setTime(dateOfDocu);
		// Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so no
		// adjustment is needed.
		DatePickerDialog dialog = new DatePickerDialog(this, onDateSetListener,
				timeOfDocu.get(Calendar.YEAR), timeOfDocu.get(Calendar.MONTH),
				timeOfDocu.get(Calendar.DATE));
		dialog.show();
	}

	/**
	 * 函数功能:删除单据
	 * 参数:无
	 * 返回值:无
	 */
	void onButtonDeleteDocu() {
		if (!m_blCanEdit) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许删除!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (m_blPayed) {
			Toast.makeText(this, "此单据已经结算,不允许删除!",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Only asks for confirmation here; the actual deletion runs in onActivityResult when the
		// dialog returns RESULT_OK.
		Intent intent = new Intent();
		intent.setClass(DocuInEdit.this, DialogYesNo.class);
		intent.putExtra("message", "确定要删除此单据?");
		intent.putExtra("int_value", 0);
		startActivityForResult(intent, REQUEST_CODE_DELETE_DOCU);
	}

	/**
	 * 函数功能:审批单据
	 * 参数:无
	 * 返回值:无
	 */
	void onButtonApprove() {
		if (!m_blCanApprove) {
			Toast.makeText(this, "没有审批权限!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Re-reads the header before deciding, so an approval made elsewhere since this screen
		// loaded is seen. If the document no longer exists, the header load has already shown a
		// message.
		if (! getAndShowDocuInfo()) {
			return;
		}
		
		if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批!",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(DocuInEdit.this, DialogYesNo.class);
			intent.putExtra("message", "确定要审批此单据?");
			intent.putExtra("int_value", 0);
			startActivityForResult(intent, REQUEST_CODE_APPROVE_DOCU); 
		}
			
	}

	/**
	 * 函数功能:单据结算
	 * 参数:无
	 * 返回值:无
	 */
	void onButtonPay() {
		// Settling needs both the enable and edit rights of the supplier settlement module. User
		// group 1 gets both without a query; other groups read them from the p_get_module_popedom
		// procedure.
		boolean blEnable = false;
		boolean blEdit = false;  
		
		if (MainActivity.m_lUserGroupId == 1) {
			blEnable = true;
			blEdit = true;
		} else {
			ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
			columnPropertyArr1.add(new ColumnProperty("值", "enable", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4));
			columnPropertyArr1.add(new ColumnProperty("值", "edit", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4)); 
			columnPropertyArr1.add(new ColumnProperty("值", "docu_limit", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4)); 
			columnPropertyArr1.add(new ColumnProperty("值", "approve", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4));
			columnPropertyArr1.add(new ColumnProperty("值", "c_print", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4));
			columnPropertyArr1.add(new ColumnProperty("值", "export", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4));
			columnPropertyArr1.add(new ColumnProperty("值", "in_price_visible", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4)); 

			// The procedure is called with the user group id, 0 and the module and submodule
			// names; only the "enable" and "edit" columns of the first returned row are read.
			String strFilter1 = String.format("p_get_module_popedom %d,0,'%s','%s'", MainActivity.m_lUserGroupId, "财务支持", "供应商结算");
			DbAccessAdapter adapter1 = new DbAccessAdapter(this);
			adapter1.setProperties("获取权限", "", "", "enable", strFilter1, "", columnPropertyArr1, 0, false, true); 

			int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
			if (iRet1 != 1) {
				Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			if (adapter1.getCount() <= 0) {
				Toast.makeText(this, "获取结算权限失败!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			String strEnable = adapter1.getFormatedItemTextByColumnNameInDb(0, "enable"); 
			// A value of 0 denies the right and any other number grants it.
			if (Integer.parseInt(strEnable) == 0) {
				blEnable = false;
			} else {
				blEnable = true;
			}
			
			String strEdit = adapter1.getFormatedItemTextByColumnNameInDb(0, "edit");
			if (Integer.parseInt(strEdit) == 0) {
				blEdit = false;
			} else {
				blEdit = true;
			}
		}
		
		if (blEnable && blEdit) {
			;
		} else {
			Toast.makeText(this, "没有结算权限", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Reloads the header so the approval and payment checks below use the values now in the
		// database.
		if (! getAndShowDocuInfo()) {
			return;
		}
		
		// A document can be settled only after it is approved and only once; the confirmation
		// dialog is shown only when both checks pass.
		if (! m_blApproved) {
			Toast.makeText(this, "此单据未审批!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (m_blPayed) {
			Toast.makeText(this, "此单据已经结算!",
					Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent();
		intent.setClass(DocuInEdit.this, DialogYesNo.class);
		intent.putExtra("message", "确定要结算此单据?");
		intent.putExtra("int_value", 0);
		startActivityForResult(intent, REQUEST_CODE_PAY_FOR_DOCUIN);
	}

	/**
	 * 函数功能:显示供应商名称
	 * 参数:无
	 * 返回值:无
	 */
	void showVendorName() {
		// Looks up the vendor number and name for m_iVendorId in t_vendor. The values are read by
		// column index, so indexes 1 and 2 depend on the order in which the columns are added
		// below.
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();

		columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
		columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
		columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));

		String strFilter = "c_vendor_id = " + Integer.toString(m_iVendorId);
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("供货商名称子表", "t_vendor", "", "c_vendor_id", strFilter, "",
				columnPropertyArr, 0, false, false);

		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} 
		else {
			// An empty result leaves the vendor label unchanged.
			if (adapter.getCount() <= 0)
				return;
			String strVendorNo = adapter.getItemText(0, 1);
			String strVendorName = adapter.getItemText(0, 2);

			((TextView) findViewById(R.id.txtVendorName)).setText(strVendorNo + " " + strVendorName);
		}
	}

	/**
	 * 函数功能:查询资料
	 * 参数:无
	 * 返回值:无
	 */
	void queryGoodsInfo() {
		
		// Finds goods matching the input and starts the matching next step. An empty input opens
		// GoodsSelect; a single match goes straight to NewGoodsIn; several matches open
		// SelectGoodsActivity over the rows just loaded.
		if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许修改!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (m_blPayed) {
			Toast.makeText(this, "此单据已经结算,不允许修改!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Despite the variable name, the text may be a goods id, a barcode or part of a goods
		// name; the checks below decide which.
		String strGoodsId = m_editInput.getText().toString();

		if (strGoodsId.length() == 0) { // 空值则弹出商品选择对话框
			Intent intent = new Intent(DocuInEdit.this, GoodsSelect.class);
			startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
		} else { // 非空调用SelectGoodsActivity
			m_editInput.selectAll(); // let user input really quick

			boolean blIsBarcode = false;
			String strFilter;
			// All digits with 7 or more characters is treated as a barcode, so "12345678" is
			// matched against c_barcode. All digits but shorter, such as "42", is treated as a
			// goods id and becomes "c_goods_id =42". Anything else is matched against part of the
			// goods name.
			if (GoodsInfo.isNumeric(strGoodsId)) { // 输入的全部是数字。长度不小于7位的认为是条码
				if (strGoodsId.length() >= 7) {
					// 强制不能重复输入
					blIsBarcode = true;
					int iItemCount = m_adapterForListView.getCount();
					boolean blFound = false;
					// Refuses a barcode already used on this document. It compares the input with
					// each line's c_input value, stops at the first match and reports that line's
					// goods id.
					for (int iItem = 0; !blFound && (iItem < iItemCount); iItem++) {
						String strInput = m_adapterForListView.getItemTextByColumnNameInDb(iItem,
								"c_input");
						String strGoodsId1 = m_adapterForListView.getItemTextByColumnNameInDb(
								iItem, "c_goods_id");
						if (strInput.equals(strGoodsId)) {
							Toast.makeText(this, "该条码已经输入! 货品号:" + strGoodsId1, Toast.LENGTH_LONG)
									.show();
							return;
						}
					}
					strFilter = "c_barcode like '%%" + strGoodsId + "%%'";
				} else {
					strFilter = "c_goods_id =" + strGoodsId;
				}
			} else { // 不是全部数字。这说明输入的是品名
				strFilter = "c_goods_name like '%%" + escapeSqlString(strGoodsId) + "%%'";
			}

			// Reconfigures the shared static adapter of SelectGoodsActivity, so the picker started
			// below shows exactly these results and its selected index can be read back in
			// onActivityResult.
			SelectGoodsActivity.m_adapterForListView.setProperties("货品选择_移动终端",
					"vw_goods1", "t_goods", "c_goods_id", strFilter, "",
					SelectGoodsActivity.m_columnPropertyArr, 0, false, false);

			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);
			if (iRet != 1) {
				Toast.makeText(this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg,
						Toast.LENGTH_SHORT).show();
			} else {
				if (SelectGoodsActivity.m_adapterForListView.getCount() > 0) {
					if (SelectGoodsActivity.m_adapterForListView.getCount() == 1) {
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

						// As in the picker result path, the formatted id is parsed as a double and
						// rounded to an int.
						int iGoodsId = (int) Math.round(Double.parseDouble(strGoodsId1));
						double dbInPrice = Double.parseDouble(strInPrice);
						double dbRetailPrice = Double.parseDouble(strRetailPrice);

						Intent intent = new Intent();
						intent.setClass(DocuInEdit.this, NewGoodsIn.class);
						intent.putExtra("docuin_id", m_iCurDocuId);
						intent.putExtra("goods_id", iGoodsId);
						intent.putExtra("retail_price", dbRetailPrice);
						intent.putExtra("goods_name", strGoodsName);
						intent.putExtra("barcode", strBarcode);
						intent.putExtra("in_price", dbInPrice);
						startActivityForResult(intent, REQUEST_CODE_NEW_GOODSIN); // input in detail

					} else {
						Intent intent = new Intent();
						intent.setClass(DocuInEdit.this, SelectGoodsActivity.class);
						startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS);
					}

					// The input is cleared only when something matched, so a failed lookup leaves
					// the text selected for correction.
					m_editInput.setText("");
				} else {
					// When nothing matches, a barcode lookup and an id or name lookup show
					// different messages.
					if (!blIsBarcode) {
						Toast.makeText(this, "不存在!", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "货品不存在!", Toast.LENGTH_SHORT).show();
					}

				}

			}

		}

	}

	/**
	 * 函数功能:显示行数和总金额
	 * 参数:无
	 * 返回值:无
	 */
	void ShowRowCountAndTotalAmount() {
		// Totals are computed over the rows loaded in the adapter; for example, quantities 2 and
		// 3.5 give "5.50". It is called after every load, insert, edit and delete of a line.
		String strRowCount = Integer.toString(m_adapterForListView.getCount()) + "行";
		
		String strField = "c_in_qty";
		int iFieldPosi = m_adapterForListView.getColumnPosi_nameInDB(strField);
		// getSumOf is given the column's position, which is looked up by its database name, so the
		// column order in the list does not matter here.
		String strTotalQty = String.format("%.2f", m_adapterForListView.getSumOf(iFieldPosi));
		
		String strField2 = "c_in_taxamount";
		int iFieldPosi2 = m_adapterForListView.getColumnPosi_nameInDB(strField2);
		String strTotalAmount = String.format("%.2f", m_adapterForListView.getSumOf(iFieldPosi2));
		
		((TextView) findViewById(R.id.txtSum))
				.setText("合计:  " + strRowCount + "  总数量:" + strTotalQty + "  总金额:" + strTotalAmount);
		
	}

	/**
	 * Reads the enable_new_goods_on_mobile setting from t_profile. It returns true only when the
	 * query succeeds, a row exists and the value is not "0"; a failure or a missing row gives
	 * false.
	 */
	boolean getCanAddNewGoods() {
		boolean blReturnValue = false;
		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
		columnPropertyArr1.add(new ColumnProperty("值", "c_bit_value", 80,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4));

		String strReadFrom = "t_profile";
		String strFilter1 = "c_profile_name = 'enable_new_goods_on_mobile'";
		DbAccessAdapter adapter1 = new DbAccessAdapter(this);
		adapter1.setProperties("", strReadFrom, "", "c_profile_id", strFilter1, "",
				columnPropertyArr1, 0, false, false);

		int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
		if (iRet1 != 1) {
			Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} 
		else {
			if (adapter1.getCount() > 0) {
				String strValue = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_bit_value");
				if (!strValue.equals("0")) {
					blReturnValue = true;
				}
			}
		}

		return blReturnValue;
	}

	/**
	 * Looks up a goods id in t_goodslib by exact barcode match. It returns 0 when the query fails
	 * or finds no row.
	 */
	int getGoodsId_InGoodsLib(String strBarcode) {
		int iGoodsId = 0;

		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
		columnPropertyArr1.add(new ColumnProperty("goods_id", "c_goods_id", 80,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4));
		String strReadFrom = "t_goodslib";
		String strFilter1 = "c_barcode = '" + escapeSqlString(strBarcode) + "'";
		DbAccessAdapter adapter1 = new DbAccessAdapter(this);
		adapter1.setProperties("货品资料库", strReadFrom, "", "c_goods_id", strFilter1, "",
				columnPropertyArr1, 0, false, false);

		int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
		if (iRet1 != 1) {
			Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else {
			if (adapter1.getCount() > 0) {
				String strGoodsId = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
				iGoodsId = Integer.parseInt(strGoodsId);
			}
		}

		return iGoodsId;
	}

	/**
	 * 查询表中第一行记录
	 * 
	 * @return 第一条记录的主键, 主键类型应为int
	 */
	int getFirstRcdId(String strTableName, String strIndexColumn) {
		int iFirstRcdId = 0;
		
		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
		columnPropertyArr1.add(new ColumnProperty(strIndexColumn, strIndexColumn, 0,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4));
		
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("", strTableName, "", strIndexColumn, "",
				strIndexColumn, columnPropertyArr1, 1/* 降序 */, false, false);

		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} 
		else {
			if (adapter.getCount() > 0) {
				String strRcdId = adapter.getFormatedItemTextByColumnNameInDb(0, strIndexColumn);
				iFirstRcdId = Integer.parseInt(strRcdId);
			}
		}
		
		return iFirstRcdId;
	}

	/**
	 * 查询供应商表中第一行记录
	 * 
	 * @return 第一条记录的主键, 主键类型应为int
	 */
	int getFirstVendorId() {
		int iFirstRcdId = 0;
		
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();

		columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
		columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
		columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));

		String strFilter = "c_is_vendor = 1"; 
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("供货商名称子表", "t_vendor", "", "c_vendor_id", strFilter,
				"c_vendor_id", columnPropertyArr, 1/* 降序 */, false, false);

		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			iFirstRcdId = 0;
		} 
		else {
			if (adapter.getCount() > 0) {
				String strRcdId = adapter.getItemText(0, 0);
				iFirstRcdId = (int) Math.round(Double.parseDouble(strRcdId));
			}
		}
		
		return iFirstRcdId;
	}

	/**
	 * 查询客户表中第一行记录
	 * 
	 * @return 第一条记录的主键, 主键类型应为int
	 */
	int getFirstClientId() {
		int iFirstRcdId = 0;
		
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();

		columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id", 80,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
		columnPropertyArr.add(new ColumnProperty("客户编号", "c_client_no", 80,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
		columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name", 80,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));

		String strFilter = "c_is_client = 1"; // 要过滤的
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("客户名称子表", "t_client", "", "c_client_id",
				strFilter, "c_client_id", columnPropertyArr, 1/* 降序 */, false, false);

		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			iFirstRcdId = 0;
		} 
		else {
			if (adapter.getCount() > 0) {
				String strRcdId = adapter.getItemText(0, 0);
				iFirstRcdId = (int) Math.round(Double.parseDouble(strRcdId));
			}
		}
		
		return iFirstRcdId;
	}

	/**
	 * 获取并显示单据信息
	 * 
	 * @return 是否成功
	 */
	boolean getAndShowDocuInfo() {
		// Reads the header row from vw_docuin_full and both stores and displays it. It returns
		// false after showing a message if the query fails or the row is gone; the fields then
		// keep their previous values, so callers should stop when it returns false.
		boolean blSucceed = false;
		
		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
		columnPropertyArr1.add(new ColumnProperty("docuin_no", "c_docuin_no", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
		columnPropertyArr1.add(new ColumnProperty("c_vendor_id", "c_vendor_id", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4));
		columnPropertyArr1.add(new ColumnProperty("vendor_name", "c_vendor_no_name", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0)); 
		columnPropertyArr1.add(new ColumnProperty("c_time", "c_time", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 14));
		columnPropertyArr1.add(new ColumnProperty("c_approve", "c_approve", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4));
		columnPropertyArr1.add(new ColumnProperty("c_payed", "c_payed", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4));
		columnPropertyArr1.add(new ColumnProperty("c_in_total_taxamt", "c_in_total_taxamt", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 6));

		String strReadFrom = "vw_docuin_full";
		String strFilter = "c_docuin_id = " + Integer.toString(m_iCurDocuId);
		DbAccessAdapter adapter1 = new DbAccessAdapter(this);
		adapter1.setProperties("采购入库单", strReadFrom, "", "c_docuin_id", strFilter, "",
				columnPropertyArr1, 0, false, false);

		int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
		if (iRet1 != 1) {
			Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
			blSucceed = false;
		} 
		else {
			if (adapter1.getCount() > 0) {
				m_strDocuNo = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_docuin_no");
				String strVendorId = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_vendor_id");
				String strVendorName = adapter1.getFormatedItemTextByColumnNameInDb(0,
						"c_vendor_no_name");
				String strTime = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_time");
				// The flags and the amount use the unformatted text, so the comparisons with "0"
				// and the number conversion see the stored value rather than display formatting.
				String strApprove = adapter1.getItemTextByColumnNameInDb(0, "c_approve");
				String strPayed = adapter1.getItemTextByColumnNameInDb(0, "c_payed");
				String strAmount = adapter1.getItemTextByColumnNameInDb(0, "c_in_total_taxamt");
				
				// The vendor id text is converted through StringToDouble and truncated to int, the
				// same way as the goods id on long press.
				m_iVendorId = (int) MainActivity.StringToDouble(strVendorId);
				m_dbTotalAmount = MainActivity.StringToDouble(strAmount);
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
				
				((TextView) findViewById(R.id.txtTitle)).setText("修改采购入库单    单号:" + m_strDocuNo);
				
				((TextView) findViewById(R.id.txtVendorName)).setText(strVendorName);
				((TextView) findViewById(R.id.txtTime)).setText(strTime);

				blSucceed = true;
			} 
			else {
				Toast.makeText(this, "该单据已经不存在!", Toast.LENGTH_SHORT).show();
				blSucceed = false;
			}
		}
		
		return blSucceed;
	}

	/**
	 * 获取用户权限
	 * 
	 * @return void
	 */
	void getPopedom() {
		// Group 1 receives both edit and approve rights without a query. Other groups read c_edit
		// and c_enable_approve from vw_subpopedom for this submodule, and "0" denies a right while
		// any other value grants it.
		if (MainActivity.m_lUserGroupId == 1) {
			m_blCanEdit = true;
			m_blCanApprove = true;
		}
		else {
			ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
			columnPropertyArr1.add(new ColumnProperty("值", "c_edit", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4));
			columnPropertyArr1.add(new ColumnProperty("值", "c_enable_approve", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4)); 

			String strReadFrom = "vw_subpopedom";
			String strFilter1 = String.format("c_usergroup_id = %d and c_submodule_name = '采购入库单'", MainActivity.m_lUserGroupId);
			DbAccessAdapter adapter1 = new DbAccessAdapter(this);
			adapter1.setProperties("", strReadFrom, "", "c_subpopedom_id", strFilter1, "",
					columnPropertyArr1, 0, false, false);

			int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
			if (iRet1 != 1) {
				Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
			} 
			else {
				if (adapter1.getCount() > 0) {
					String strValue = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_edit");
					if (strValue.equals("0")) {
						m_blCanEdit = false;
					} 
					else {
						m_blCanEdit = true;
					}
					
					strValue = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_enable_approve");
					if (strValue.equals("0")) {
						m_blCanApprove = false;
					} 
					else {
						m_blCanApprove = true;
					}
				}
			}
		}
	}

	// 转义SQL字符串中的单引号
	private static String escapeSqlString(String strValue) {
		// Doubles every single quote so the value can sit inside a quoted SQL literal; for
		// example, it's becomes it''s. A null value is returned as null.
		return strValue == null ? null : strValue.replace("'", "''");
	}

}
