/*
 * Runs an Android screen for editing one lost-goods document: its header row from vw_docudraw and
 * its detail rows from vw_goodsdraw/t_goodsdraw. onCreate reads the document id from the Intent,
 * loads the user's edit and approve rights, binds the column header and data lists, then loads the
 * header and, if it exists, the detail rows. Adding a line chains several activities through
 * onActivityResult: a goods lookup or selection, then BatchSelect, then NewGoodsExch, and finally
 * an insert into t_goodsdraw whose new row is appended to the list. Row clicks, deleting the
 * document and approving it also return here through request codes. The statics
 * MainActivity.m_dbAccess and SelectGoodsActivity.m_adapterForListView are shared with other
 * screens and must be filled before they are read.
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

public class DocuLostEdit extends Activity{

	/**
	 * Request codes passed to startActivityForResult; onActivityResult branches on them, so each
	 * value must differ from every other code used in this class, including the two private ones
	 * declared further down.
	 */
	public static final int REQUEST_CODE_CAMERA_SCAN = 1622;
	public static final int REQUEST_CODE_SELECT_GOODS = 1623;
	public static final int REQUEST_CODE_NEW_GOODS_LOST = 1624;
	public static final int REQUEST_CODE_SELECT_BATCH = 1625;
	public static final int REQUEST_CODE_GOODS_LOST_EDIT = 1627;
	public static final int REQUEST_CODE_DELETE_DOCU = 1628;
	public static final int REQUEST_CODE_APPROVE_DOCU = 1629;
	
	
	
	/**
	 * Primary key of the document being edited, taken from the "docudraw_id" extra; it is used in
	 * every header query and update and as c_docudraw_id for new detail rows.
	 */
	private int m_iCurDocuId = 0;
	/**
	 * Mirrors the header's c_approve column and is refreshed by each getAndShowDocuInfo call; when
	 * true, the entry, scan, date and delete actions only show a toast.
	 */
	boolean m_blApproved = false;
	private String m_strDocuNo = "";
	
	private EditText m_editInput;
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	private TextView m_txtTime;
	
	/**
	 * Position of the detail row last clicked or long-clicked; the GOODS_LOST_EDIT result branch
	 * re-queries or removes the row at this position, so it must still point at that row when the
	 * result comes back.
	 */
	private int m_iCurRow = 0;
	boolean m_blUseOwnerPrice = false;

	/**
	 * True only when the header query in onCreate found the document; the detail rows are loaded
	 * only in that case.
	 */
	boolean m_blDocuExists = false;
	
	/**
	 * Column definitions shared by the header ColumnAdapter and the data adapter, so both lists
	 * lay out the same columns in the same order.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Built with a null context, which onCreate replaces with this activity before binding the
	 * adapter to the list.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);

	/**
	 * Rights read by getPopedom; both stay false unless group 1 is logged in or a matching
	 * permission row allows them.
	 */
	boolean m_blCanEdit = false;
	boolean m_blCanApprove = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docu_lost_edit);

		Intent intent = this.getIntent();
		// A missing extra gives id 0, which matches no document, so getAndShowDocuInfo shows a
		// not-found toast and the detail list stays empty.
		m_iCurDocuId = intent.getIntExtra("docudraw_id", 0);
		// Optional detail record id; when it is positive, that row is made current after loading
		// so the list opens on it.
		int iTempRcdId = intent.getIntExtra("temp_record_id", 0);

		// Called before any listener is wired, so m_blCanEdit and m_blCanApprove are settled
		// before a button can be pressed.
		getPopedom();
		
		m_txtTime = (TextView)findViewById(R.id.txtTime);
		m_editInput = (EditText)findViewById(R.id.editText);
		m_editInput.setSelectAllOnFocus(true);
		
		ImageButton btnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(onClickListener_OfGoBack);
		
		Button btnEnter = (Button)findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(onClickListener);
		Button btnScan = (Button)findViewById(R.id.btnScan);
		btnScan.setOnClickListener(onClickListener);
		Button btnModi = (Button)findViewById(R.id.btnModiTime);
		btnModi.setOnClickListener(onClickListener);
		Button btnDeleteDocu = (Button)findViewById(R.id.btnDeleteDocu);
		btnDeleteDocu.setOnClickListener(onClickListener);
		Button btnApprove = (Button)findViewById(R.id.btnApprove);
		btnApprove.setOnClickListener(onClickListener);
		
		ImageButton btnClearEdit = (ImageButton)findViewById(R.id.btnClearEdit);
		btnClearEdit.setOnClickListener(onClickListener_OfClearEdit);
		
		m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView)findViewById(R.id.listViewOfData); 
		
		// Seven columns: goods id, name, unit, spec, quantity, tax-inclusive in-price and amount;
		// ShowRowCountAndTotalAmount later sums the c_draw_qty and c_draw_taxamount columns by
		// their database names.
		m_columnPropertyArr.clear();
		m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL
				, 4));
		m_columnPropertyArr.add(new ColumnProperty("品名", "c_goods_name", 190, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name", 0, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
		m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec", 0, Gravity.LEFT
				, 0));
		m_columnPropertyArr.add(new ColumnProperty("数量", "c_draw_qty", 70, Gravity.RIGHT, 6));
		m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", 70, Gravity.RIGHT, 6));
		m_columnPropertyArr.add(new ColumnProperty("金额", "c_draw_taxamount", 70, Gravity.RIGHT, 6));

		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);

		// The context is set and a placeholder filter of c_docudraw_id = 0 is applied before the
		// adapter is bound; the real filter replaces it once the header has been read.
		m_adapterForListView.m_context = this;
		m_adapterForListView.setProperties("报损单明细", "vw_goodsdraw", "t_goodsdraw"
				, "c_goodsdraw_id", "c_docudraw_id = 0","c_goodsdraw_id", m_columnPropertyArr
				, 0, false, false);
		m_listViewOfData.setAdapter(m_adapterForListView);

		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);

		// The header is read first because m_blApproved and the existence check both come from it.
		m_blDocuExists = getAndShowDocuInfo();

		String strFilter = String.format("c_docudraw_id = %d", m_iCurDocuId);
		m_adapterForListView.setProperties("报损单明细", "vw_goodsdraw", "t_goodsdraw"
				, "c_goodsdraw_id", strFilter,"c_goodsdraw_id", m_columnPropertyArr
				, 0, false, false);
		// queryDataForAdapter returns 1 on success; any other value shows the adapter's error
		// text, and whatever rows the adapter holds stay in the list.
		if (m_blDocuExists) {
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
			if (iRet != 1) {
				Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
			
			if (iTempRcdId > 0) {
				m_adapterForListView.setCurRowByItemId(iTempRcdId);
			}
		}
		
		// Runs even when the document is missing, so the summary reads zero rows and 0.00 totals.
		ShowRowCountAndTotalAmount();
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stores the position before opening GoodsLostEdit; the result handler relies on
			// m_iCurRow to know which row to refresh or delete.
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;

			// The adapter's item id is the c_goodsdraw_id key, which GoodsLostEdit uses to load
			// that detail record online.
			int iRcdId = (int)m_adapterForListView.getItemId(position);
			Intent intent = new Intent();
			intent.setClass(DocuLostEdit.this, GoodsLostEdit.class);
			intent.putExtra("online_edit", true);
			intent.putExtra("goodsdraw_id", iRcdId);
			// Passes the approved flag and the edit right so the edit screen can apply the same
			// limits as this screen.
			intent.putExtra("approved", m_blApproved);
			intent.putExtra("edit", m_blCanEdit);
			startActivityForResult(intent, REQUEST_CODE_GOODS_LOST_EDIT);
		}

	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;

			// The goods id is read as text and converted through StringToDouble, so a value such
			// as "123.0" still becomes 123 after the int cast.
			String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");
			int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);
			int iRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);
			
			Intent intent = new Intent();
			intent.setClass(DocuLostEdit.this, GoodsInfoGo.class);
			intent.putExtra("goods_id", iGoodsId);
			intent.putExtra("record_id", iRcdId);
			intent.putExtra("see_edit_log", true);
			// GoodsInfoGo returns one of its RESULT_CODE_GO_* values together with record_id and
			// goods_id, and onActivityResult opens the matching report or screen.
			startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);
			return true;
		}
	};

	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// RESULT_CANCELED tells the caller that nothing about the document itself was returned
			// from this screen.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

	/**********************************************************************************************
	 * 输入框及相关按钮事件
	 * 
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener () {

		@Override
		public void onClick(View v) {
			// All five buttons share one listener and are told apart by view id; an id not listed
			// here does nothing.
			int id = v.getId();
			if (id == R.id.btnEnter) {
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


	private View.OnClickListener onClickListener_OfClearEdit = new View.OnClickListener () {

		@Override
		public void onClick(View v) {
			// Clears the input and puts focus back on it so the next code can be typed or scanned
			// straight away.
			m_editInput.setText("");
			m_editInput.requestFocus();
		}
	};

	/**********************************************************************************************
	 * 修改日期
	 * 
	 */
	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener () {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, so 1 is added and padded: year Y, monthOfYear 0, day 5
			// gives "Y-01-05".
			String strNewTime = String.format("%d-%02d-%02d", year, (monthOfYear + 1), dayOfMonth);
			String strValues = String.format("c_time = '%s'", strNewTime);
			// sqlUpdate returns 1 on success; on failure the login info's mErrMsg is shown
			// instead.
			int iRet2 = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo
					, "报损单", "t_docudraw", "c_docudraw_id", strValues, m_iCurDocuId);
			if (iRet2 != 1) {
				Toast.makeText(DocuLostEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
			}

			// Re-reads the header so txtTime shows the value now stored in the database, whether
			// or not the update succeeded.
			getAndShowDocuInfo();
		}
	};


	/**********************************************************************************************
	 * 
	 * Activity返回事件处理
	 * 
	 */
	private static final int REQUEST_CODE_GOODS_INFO_GO = 999901;
	/**
	 * Result code for the plain GoodsSelect screen, opened when Enter or a scan leaves the input
	 * empty; its result carries goods data in extras rather than a row index.
	 */
	private static final int REQUEST_CODE_GOODS_SELECT = 8888;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The scan result is used only when data is not null, resultCode is RESULT_OK and the text
		// is not empty; it is then put in the input and searched exactly as if typed.
		if(requestCode == REQUEST_CODE_CAMERA_SCAN) {

			// 处理扫描结果（在界面上显示）
			if (data != null) {
				String contents = data.getStringExtra("SCAN_RESULT");
				data.getStringExtra("SCAN_RESULT_FORMAT");

				// Handle cases of successful scan and failure.
				if (resultCode == RESULT_OK) {
					if (contents.length() > 0) {
						m_editInput.setText(contents);
						queryGoodsInfo();
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_SELECT_GOODS) {
			// SelectGoodsActivity returns only the chosen index "sel", so the goods fields are
			// read from its static adapter, which queryGoodsInfo filled just before opening it.
			if ( resultCode == Activity.RESULT_OK ) {
				Bundle bundle = data.getExtras();
				int iSel = bundle.getInt("sel");

				String strGoodsId = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goods_id");
				String strBatchPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_batch_price");
				String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_retail_price");

				String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_goods_name");
				String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_barcode");


				// Goods id text is parsed as a double and rounded, so "42.0" becomes 42; the
				// prices must parse as numbers or Double.parseDouble throws.
				int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId));
				double dbBatchPrice = Double.parseDouble(strBatchPrice);
				double dbRetailPrice = Double.parseDouble(strRetailPrice);

				Intent intent = new Intent();
				intent.setClass(DocuLostEdit.this, BatchSelect.class);
				intent.putExtra("goods_id", iGoodsId);
				intent.putExtra("batch_price", dbBatchPrice);
				intent.putExtra("retail_price", dbRetailPrice);
				intent.putExtra("goods_name", strGoodsName);
				intent.putExtra("barcode", strBarcode);
				startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);			
			}
		} else if (requestCode == REQUEST_CODE_GOODS_SELECT) {
			// Same hand-off to BatchSelect as the branch above, but the goods data come straight
			// from the result extras.
			if ( resultCode == Activity.RESULT_OK ) {
				Bundle bundle = data.getExtras();
				int iGoodsId = bundle.getInt("goods_id");
				String strGoodsName = bundle.getString("goods_name");
				String strBarcode = bundle.getString("barcode");
				bundle.getDouble("in_price");
				
				double dbBatchPrice = bundle.getDouble("batch_price");
				double dbRetailPrice = bundle.getDouble("retail_price");
				
				Intent intent = new Intent();
				intent.setClass(DocuLostEdit.this, BatchSelect.class);
				intent.putExtra("goods_id", iGoodsId);
				intent.putExtra("batch_price", dbBatchPrice);
				intent.putExtra("retail_price", dbRetailPrice);
				intent.putExtra("goods_name", strGoodsName);
				intent.putExtra("barcode", strBarcode);
				startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);			
			}			
		} else if (requestCode == REQUEST_CODE_SELECT_BATCH) {
			// BatchSelect adds the chosen batch (goodsin_id), its in-price and its stock; these
			// are forwarded with the document id to NewGoodsExch, which collects the quantity and
			// memo.
			if ( resultCode == Activity.RESULT_OK ) {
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
				intent.setClass(DocuLostEdit.this, NewGoodsExch.class);
				intent.putExtra("docudraw_id", m_iCurDocuId);
				intent.putExtra("goods_id", iGoodsId);
				intent.putExtra("batch_price", dbBatchPrice);
				intent.putExtra("retail_price", dbRetailPrice);
				intent.putExtra("goods_name", strGoodsName);
				intent.putExtra("barcode", strBarcode);
				intent.putExtra("goodsin_id", iBatchId);
				intent.putExtra("in_price", dbInPrice);
				intent.putExtra("batch_store", dbBatchStore);

				// Its result arrives in the NEW_GOODS_LOST branch, which inserts the detail
				// record.
				startActivityForResult(intent, REQUEST_CODE_NEW_GOODS_LOST);			
			}
		} else if (requestCode == REQUEST_CODE_NEW_GOODS_LOST) {
			// 报损商品于新报损单中的返回
			if ( resultCode == Activity.RESULT_OK ) {

				// Only goods id, quantity, memo, retail price and batch id are written; the other
				// extras are read and their values dropped.
				Bundle bundle = data.getExtras();
				int iGoodsId = bundle.getInt("goods_id");
				double dbQty = bundle.getDouble("qty");
				String strMemo = bundle.getString("memo");
				double dbRetailPrice = bundle.getDouble("retail_price");
				bundle.getString("goods_name");

				int iBatchId = bundle.getInt("goodsin_id");
				bundle.getDouble("in_price");
				bundle.getDouble("batch_price");	

				// Column order must match the value order in strValues: document id, batch id,
				// goods id, quantity, sale price, memo.
				String strColumns
				= "c_docudraw_id,c_goodsin_id,c_goods_id1,c_draw_qty,c_sale_price,c_memo";

				// 备注中的单引号需转义
				String strMemoSql = (strMemo == null) ? null : strMemo.replace("'", "''");
				// Locale.US keeps a dot as the decimal separator, so a quantity of 2.5 is written
				// as 2.50000000 on any device locale.
				String strValues
				= String.format(Locale.US, " values (%d,%d,%d,%.8f,%8f,'%s')", m_iCurDocuId, iBatchId, iGoodsId, dbQty, dbRetailPrice, strMemoSql); 

				// sqlNewRcd returns the new c_goodsdraw_id, or a value of 0 or less on failure.
				int iNewRcdId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "报损单明细",
						"t_goodsdraw", "c_goodsdraw_id", strColumns, strValues, "");
				if ( iNewRcdId <= 0)	{
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				} else {
					// 查询新记录值 
					int iRet2  = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewRcdId); 
					// queryNewRcdForAdapter reads just the new record into the adapter, so the
					// rest of the list is not reloaded.
					if (iRet2 != 1) {
						Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
					} else {
						// The scroll to the last row is delayed 200 ms so the ListView has taken
						// in the grown adapter count first.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1);
							}
						}, 200);	
						
						ShowRowCountAndTotalAmount();
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_GOODS_LOST_EDIT) {
			if ( resultCode == Activity.RESULT_OK ) {
				// RESULT_OK from GoodsLostEdit means the record was saved there, so only the row
				// at m_iCurRow is re-read from the database.
				int iRet1 = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
				if (iRet1 != 1) {
					Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
				}

				m_adapterForListView.notifyDataSetChanged();
				ShowRowCountAndTotalAmount();
			} else if ( resultCode == 1610) {
				// 删除当前商品记录
				int iGoodsRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);

				// Result code 1610 from GoodsLostEdit asks for the current detail record to be
				// deleted; the row is removed from the adapter only after the database delete
				// returns 1.
				int iRet2 = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "报损单明细", "t_goodsdraw", "c_goodsdraw_id", iGoodsRcdId);
				if (iRet2 != 1  ) {	
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();

					m_adapterForListView.removeItem(m_iCurRow);
					m_adapterForListView.notifyDataSetChanged();
					
					ShowRowCountAndTotalAmount();
				}
			}
		} else if (requestCode == REQUEST_CODE_DELETE_DOCU) {
			if ( resultCode == Activity.RESULT_OK ) {
				// The count is taken once and the loop always deletes row 0, because each
				// removeItem shifts the remaining rows up; with three rows, ids at positions 0, 1
				// and 2 are deleted in that order.
				int nRowCount = m_adapterForListView.getCount();
				for (int iRow = 0; iRow < nRowCount; ++iRow) { 
					int iRcdId = (int)m_adapterForListView.getItemId(0);

					// 删除所有明细
					int iRet2 = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "报损单明细", "t_goodsdraw", "c_goodsdraw_id", iRcdId);
					if (iRet2 != 1  ) {	
						Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
						// On the first failed delete the method returns, so the document header is
						// kept along with any detail rows not yet deleted.
						return;
					}

					// 从界面上删除当前商品记录
					m_adapterForListView.removeItem(0);
					m_adapterForListView.notifyDataSetChanged();
				}

				// The header is deleted only after every detail row is gone.
				int iRet2 = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "报损单", "t_docudraw", "c_docudraw_id", m_iCurDocuId);
				if (iRet2 != 1  ) {	
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				} else {

					Intent intent = new Intent();
					// REQUEST_CODE_DELETE_DOCU is reused as the result code so the caller can tell
					// that the document was deleted.
					setResult(REQUEST_CODE_DELETE_DOCU, intent);
					finish();
				}
			}
		} else if (requestCode == REQUEST_CODE_APPROVE_DOCU) {
			if ( resultCode == Activity.RESULT_OK ) {

				// 设置审核时间和审核人
				String strValues = String.format("c_approve = 1,c_time_approve = getdate(),c_approveuser_id = %d", MainActivity.m_lUserId);
				// Sets c_approve to 1 and records the approver's user id; c_time_approve is set by
				// the database's getdate().
				int iRet2 = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "报损单", "t_docudraw", "c_docudraw_id", strValues, m_iCurDocuId);
				if (iRet2 != 1) {
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				}
				
				// Reloading the header sets m_blApproved from the database, so later edit attempts
				// are refused if the update succeeded.
				getAndShowDocuInfo();
				if (iRet2 == 1) {
					Toast.makeText(this, "审批完成!", Toast.LENGTH_SHORT).show();
				}
			}	
		} else if (requestCode == REQUEST_CODE_GOODS_INFO_GO) {
			// Returning with no data, for example on back, opens nothing.
			if (data == null) {
				return;
			}
			Bundle bundle = data.getExtras();
			int iRcdId = bundle.getInt("record_id");
			int iGoodsId = bundle.getInt("goods_id");
			Intent intent = new Intent();
			// Each branch except the department-stock one first checks module permission with
			// getModuleEnablePopedom and shows a toast instead of opening the screen when it is
			// denied.
			if (resultCode == GoodsInfoGo.RESULT_CODE_GO_EDIT_LOG) {			
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("查看修改日志");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, EditLog.class);
					intent.putExtra("record_id", iRcdId);
					intent.putExtra("table_name", "报损单明细");
					startActivity(intent);		
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, GoodsOperate.class);
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "货品进出明细");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看进货记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看退货记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看销售记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看领用记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看报损记录");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "查看期初库存");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE) {
				// This branch opens the department stock report without a permission check.
				intent.setClass(this, SimpleReport.class);
				intent.putExtra("title", "查看部门库存");
				intent.putExtra("goods_id", iGoodsId);
				startActivity(intent);
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, SimpleReport.class);
					intent.putExtra("title", "客户价格表");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE) {
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
				if (!blEnable) {
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(this, GoodsPicture.class);
					intent.putExtra("title", "查看部门库存");
					intent.putExtra("goods_id", iGoodsId);
					startActivity(intent);
				}
			}
		}
	}

	/**********************************************************************************************
	 * 按钮“确认”点击事件
	 * 
	 */
	void onButtonEnter() {	
		// The edit right is checked before the approved state, so a user without rights sees the
		// rights message even on an approved document.
		if (!m_blCanEdit) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show(); 
		} else if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show(); 
		} else {
			queryGoodsInfo();
		}
	}


	/**********************************************************************************************
	 * 按钮“扫描”点击事件
	 * 
	 */
	void onButtonScan() {
		if (!m_blCanEdit) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show(); 
		} else if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show(); 
		} else { 
			// With m_blUseZXingScanner false the built-in CaptureActivity is used; otherwise the
			// external ZXing scan intent is sent, and both return to REQUEST_CODE_CAMERA_SCAN.
			if ( false == MainActivity.m_blUseZXingScanner ) {
				Intent cameraIntent = new Intent( this, CaptureActivity.class);
				cameraIntent.putExtra("SCAN_MODE", "PRODUCT_MODE");	// 扫描码格式指定为“PRODUCT_MODE”
				startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA_SCAN); 

			} else {
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
				startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);
			}
		}
	}

	void onButtonModiTime() {
		if (!m_blCanEdit) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show(); 
		} else if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show(); 
		} else {
			TextView txtTime = (TextView)this.findViewById(R.id.txtTime);
			String strTime = txtTime.getText().toString();	
			// Parses the date shown in txtTime; if parsing fails, dateOfDocu keeps the current
			// date, so the picker opens on today.
			SimpleDateFormat dateFormat   =   new   SimpleDateFormat("yyyy-MM-dd");
			Date dateOfDocu = new Date();
			try {
				dateOfDocu = dateFormat.parse(strTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}			
			// Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so no
			// adjustment is needed here.
			Calendar timeOfDocu = Calendar.getInstance();
			timeOfDocu.setTime(dateOfDocu);

			DatePickerDialog dialog = new DatePickerDialog(this, onDateSetListener,
					timeOfDocu.get(Calendar.YEAR),
					timeOfDocu.get(Calendar.MONTH),
					timeOfDocu.get(Calendar.DAY_OF_MONTH)
					);
			dialog.show();
		}
	};



	/**********************************************************************************************
	 * 按钮“删除单据”点击事件
	 * 
	 */
	void onButtonDeleteDocu() {
		if (!m_blCanEdit) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show(); 
		} else if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许删除!", Toast.LENGTH_SHORT).show(); 
		} else {
			Intent intent = new Intent();
			// DialogYesNo confirms the delete; only RESULT_OK from it runs the delete branch in
			// onActivityResult.
			intent.setClass(DocuLostEdit.this, DialogYesNo.class);  
			intent.putExtra("message", "确定要删除此单据?");
			intent.putExtra("int_value", 0);

			startActivityForResult(intent, REQUEST_CODE_DELETE_DOCU);
		}
	}

	/**********************************************************************************************
	 * 按钮“审批”点击事件
	 * 
	 */
	void onButtonApprove() {
		if (!m_blCanApprove) {
			Toast.makeText(this, "没有审批权限!", Toast.LENGTH_SHORT).show(); 
		} else {
			// The header is re-read before approving so an approval made elsewhere, or a deleted
			// document, is noticed.
			boolean blExists = getAndShowDocuInfo();
			// A missing document has already shown its toast in getAndShowDocuInfo, so nothing
			// more is done.
			if (!blExists) {

			} else if (m_blApproved) {
				Toast.makeText(this, "此单据已经审批!", Toast.LENGTH_SHORT).show(); 
			} else {
				Intent intent = new Intent();
				intent.setClass(DocuLostEdit.this, DialogYesNo.class);  
				intent.putExtra("message", "确定要审批此单据?");
				intent.putExtra("int_value", 0);

				startActivityForResult(intent, REQUEST_CODE_APPROVE_DOCU);
			}
		}
	}

	/**********************************************************************************************
	 * 按输入的资料ID、条码或品名查询货品
	 *  只找到一个货品时打开批次选择窗口
	 *  找到多个货品时打开货品选择窗口
	 * 
	 */
	void queryGoodsInfo() {
		// Entry is refused while the document is approved, including for scan results that call
		// this method directly.
		if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show(); 
		} else {
			String strGoodsId = m_editInput.getText().toString();
			// An empty input opens GoodsSelect for manual browsing instead of running a query.
			if (strGoodsId.length() == 0) {
				// 资料ID为空时，打开选择窗口
				Intent intent = new Intent( this, GoodsSelect.class);
				startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
				return;
			}

			// 选中编辑框内容
			m_editInput.selectAll();

			// 查询该商品信息
			boolean blIsBarcode = false;
			// A numeric input shorter than 7 characters is taken as a goods id, so "12345" gives
			// "c_goods_id =12345"; 7 or more digits, such as "1234567", is searched as a barcode;
			// any other text is matched against the goods name.
			String strFilter;
			if (GoodsInfo.isNumeric(strGoodsId)) {
				if (strGoodsId.length() < 7) {
					strFilter = "c_goods_id =" + strGoodsId;
				} else {
					blIsBarcode = true;
					// Single quotes are doubled so text containing a quote stays inside the SQL
					// string literal.
					strFilter = "c_barcode like '%" + "%" + strGoodsId.replace("'", "''") + "%" + "%'";
				}
			} else {
				strFilter = "c_goods_name like '%" + "%" + strGoodsId.replace("'", "''") + "%" + "%'";
			}

			// Fills the static adapter of SelectGoodsActivity, which the SELECT_GOODS result
			// branch later reads by row index.
			SelectGoodsActivity.m_adapterForListView.setProperties("货品选择_移动终端", "vw_goods1", "t_goods"
					, "c_goods_id", strFilter,"", SelectGoodsActivity.m_columnPropertyArr
					, 0, false, false);
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);
			if (iRet != 1) {
				Toast.makeText(this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			} else { 
				// Exactly one match goes straight to batch selection; several matches open
				// SelectGoodsActivity on the rows already loaded; no match shows a toast.
				if( SelectGoodsActivity.m_adapterForListView.getCount() > 0 ) {    
					if( SelectGoodsActivity.m_adapterForListView.getCount() == 1 ) {  
						String strGoodsId1 = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
						String strInPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_in_price");
						String strBatchPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_batch_price");
						String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_retail_price");

						String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_goods_name");
						String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_barcode");

						// The in-price is parsed only as a check, so a non-numeric value throws
						// here; its value is not passed on.
						int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId1));
						Double.parseDouble(strInPrice);
						double dbBatchPrice = Double.parseDouble(strBatchPrice);
						double dbRetailPrice = Double.parseDouble(strRetailPrice);
						
						Intent intent = new Intent();
						intent.setClass(DocuLostEdit.this, BatchSelect.class);
						intent.putExtra("goods_id", iGoodsId);
						intent.putExtra("batch_price", dbBatchPrice);
						intent.putExtra("retail_price", dbRetailPrice);
						intent.putExtra("goods_name", strGoodsName);
						intent.putExtra("barcode", strBarcode);
						startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);		
					} else { // 显示用选择窗口
						Intent intent = new Intent();
						intent.setClass(this, SelectGoodsActivity.class);
						startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS);
					}

					// 清空编辑框
					m_editInput.setText("");
				} else {
					// The barcode case and the id or name case show different not-found messages.
					if (  !blIsBarcode ) {
						Toast.makeText(this, "不存在!", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "货品不存在!", Toast.LENGTH_SHORT).show();
					}
				}    	
			}
		}
	}

	void ShowRowCountAndTotalAmount() {
		// Row count from the adapter, suffixed with the row unit and followed by the two sums.
		String strRowCount = Integer.toString(m_adapterForListView.getCount());
		strRowCount += "行";
		
		// Sums are found by database column name, so columns can be reordered; values of 1.5, 2
		// and 0.5 give "4.00".
		String strTotalQty = String.format("%.2f", m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_draw_qty")));
		String strTotalAmount = String.format("%.2f", m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_draw_taxamount")));

		TextView txtSum = (TextView)this.findViewById(R.id.txtSum);
		txtSum.setText("合计:  " + strRowCount + "  总数量:" + strTotalQty + "  总金额:" + strTotalAmount);
	}

	/**
	 * Returns the first value of indexColumn in tableName ordered by that column, or 0 when the
	 * query fails or the table is empty; Integer.parseInt throws if the formatted value is not a
	 * plain integer.
	 */
	int getFirstRcdId(String tableName, String indexColumn) {
		ArrayList<ColumnProperty> columnPropertyArr_RcdIndex = new ArrayList<ColumnProperty>();  
		columnPropertyArr_RcdIndex.clear();
		columnPropertyArr_RcdIndex.add(new ColumnProperty(indexColumn, indexColumn, 0, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4));
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		// A row limit of 1 is passed, so at most one record is fetched.
		adapter.setProperties("", tableName, "", indexColumn
				, "",indexColumn, columnPropertyArr_RcdIndex
				, 1, false, false);

		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			return 0;
		} else {
			if (adapter.getCount() > 0) {
				String rcdId = adapter.getFormatedItemTextByColumnNameInDb(0, indexColumn);
				return Integer.parseInt(rcdId);
			}
		}

		return 0;
	}

	/**
	 * Reads the header row into a temporary adapter, updates m_strDocuNo, m_blApproved, the title
	 * and the time text, and returns true only when the row was found.
	 */
	boolean getAndShowDocuInfo() {

		ArrayList<ColumnProperty> columnPropertyArr_docu = new ArrayList<ColumnProperty>();

		columnPropertyArr_docu.clear();
		// Only document number, time and approve flag are fetched; the column names are used as
		// keys when reading the row back.
		columnPropertyArr_docu.add(new ColumnProperty("docudraw_no", "c_docudraw_no", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
		columnPropertyArr_docu.add(new ColumnProperty("c_time", "c_time", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL
				, 14));
		columnPropertyArr_docu.add(new ColumnProperty("c_approve", "c_approve", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL
				, 4));		

		String strReadFrom = "vw_docudraw";
		String strFilter = "c_docudraw_id = " + Integer.toString(m_iCurDocuId);

		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("报损单", strReadFrom, "", "c_docudraw_id", strFilter, "", columnPropertyArr_docu
				, 0, false, false);

		// On query failure the fields keep their previous values and false is returned.
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if (adapter.getCount() > 0) {
				m_strDocuNo =  adapter.getFormatedItemTextByColumnNameInDb(0, "c_docudraw_no");
				String strTime = adapter.getFormatedItemTextByColumnNameInDb(0, "c_time");

				String strApprove = adapter.getItemTextByColumnNameInDb(0, "c_approve");
				// Only the exact text "0" counts as not approved; "1", or any other value, sets
				// m_blApproved to true.
				if (strApprove.equals("0")) {
					m_blApproved = false;
				} else {
					m_blApproved = true;
				}

				TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
				txtTitle.setText("修改报损单    单号:" + m_strDocuNo);

				TextView txtTime = (TextView)this.findViewById(R.id.txtTime);
				txtTime.setText(strTime);

				return true;
			} else {
				// A missing row leaves the title, time and flags from any earlier load unchanged.
				Toast.makeText(this, "该单据已经不存在!", Toast.LENGTH_SHORT).show();
			}
		}

		return false;
	}

	/**
	 * Sets m_blCanEdit and m_blCanApprove for the current user group on this document type.
	 */
	void getPopedom() {
		// User group 1 gets both rights without a database query.
		if (MainActivity.m_lUserGroupId == 1) {
			m_blCanEdit = true;
			m_blCanApprove = true;
			return;
		}
		
		ArrayList<ColumnProperty> columnPropertyArr_docu = new ArrayList<ColumnProperty>();

		columnPropertyArr_docu.clear();
		columnPropertyArr_docu.add(new ColumnProperty("值", "c_edit", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL
				, 4));
		columnPropertyArr_docu.add(new ColumnProperty("值", "c_enable_approve", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL
				, 4));		

		String strReadFrom = "vw_subpopedom";
		// Looks up the permission row for this group and this document type in vw_subpopedom.
		String strFilter = String.format("c_usergroup_id = %d and c_submodule_name = '报损单'",  MainActivity.m_lUserGroupId);

		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("", strReadFrom, "", "c_subpopedom_id", strFilter, "", columnPropertyArr_docu
				, 0, false, false);

		// If the query fails or no row matches, both rights keep their earlier values, which start
		// as false.
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else {
			if (adapter.getCount() > 0) {
				String strEdit = adapter.getFormatedItemTextByColumnNameInDb(0, "c_edit");
				// As with the approve flag, only "0" denies the right; any other text grants it.
				if (strEdit.equals("0")) {
					m_blCanEdit = false;
				} else {
					m_blCanEdit = true;
				}
				
				String strEnableApprove = adapter.getFormatedItemTextByColumnNameInDb(0, "c_enable_approve");
				if (strEnableApprove.equals("0")) {
					m_blCanApprove = false;
				} else {
					m_blCanApprove = true;
				}
			}
		}
	}
}
