/*
 * Edits one transfer document, the t_docuout row whose id arrives in the "docuout_id" extra,
 * together with its detail lines in t_goodsout. onCreate reads the user's rights with getPopedom,
 * loads the header with getAndShowDocuInfo, and then fills the shared detail adapter with this
 * document's lines. Adding a line runs as a chain of child screens that meet in onActivityResult:
 * typed input or a scan goes to queryGoodsInfo, then to a goods list if several goods match, then
 * BatchSelect, then NewGoodsExch, and ends with an insert into t_goodsout. Every change is gated
 * by m_blCanEdit or m_blCanApprove and by the m_blApproved and m_blAccepted flags, which
 * getAndShowDocuInfo reloads from the database. All database calls go through MainActivity's
 * static m_dbAccess and m_mainActivity.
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

public class DocuExchEdit extends Activity {
	/**
	 * Request codes tell onActivityResult which child screen is returning, so each value must stay
	 * different from the others.
	 */
	public final static int REQUEST_CODE_CAMERA_SCAN = 1522;
	private final static int REQUEST_CODE_GOODS_INFO_GO = 999901;
	public final static int REQUEST_CODE_NEW_GOODS_EXCH = 1524;
	public final static int REQUEST_CODE_SELECT_BATCH = 1525;
	public final static int REQUEST_CODE_APPROVE_DOCU = 1529;
	public final static int REQUEST_CODE_DELETE_DOCU = 1528;
	public final static int REQUEST_CODE_GOODS_EXCH_EDIT = 1527;
	public final static int REQUEST_CODE_SELECT_GOODS = 1523;
	public final static int REQUEST_CODE_SELECT_DEPART1 = 1521;
	private final static int REQUEST_CODE_GOODS_SELECT = 8888;

	/**
	 * Id of the t_docuout row being edited. It is 0 when the extra is missing, and it is used in
	 * every header filter, header update and new line.
	 */
	private int m_iCurDocuId = 0;
	/**
	 * Id of the second department. It is filled from the header query or from the SelectDepart
	 * result, and showDepart1Name uses it as its filter.
	 */
	private int m_iDepart1Id = 0;
	/**
	 * Both flags are reloaded by getAndShowDocuInfo. Any stored value other than the text "0"
	 * makes them true.
	 */
	boolean m_blApproved = false; // 审批
	boolean m_blAccepted = false; // 入库审批
	private String m_strDocuNo = "";
	private String m_strDepartName = "";
	/**
	 * Row the user last tapped. The edit and single-line delete results in onActivityResult act on
	 * this row, so it must still point at the same line when the child screen returns.
	 */
	private int m_iCurRow = 0;
	boolean m_blUseOwnerPrice = false;
	boolean m_blDocuExists = false;

	private TextView m_txtTime;

	private EditText m_editInput;
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	/**
	 * One column list serves both the header list and the data adapter. c_out_qty in it is the
	 * column that ShowRowCountAndTotalAmount totals.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Holds the detail rows of this document. It is built with a null context, and onCreate sets
	 * the context before any query runs.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	/**
	 * Edit and approve rights start as false. Only getPopedom can set them to true.
	 */
	boolean m_blCanEdit = false;
	boolean m_blCanApprove = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docu_exch_edit);

		Intent intent = getIntent();
		// If the extra is missing the id is 0. The header query then finds no row, and the detail
		// lines are never queried.
		m_iCurDocuId = intent.getIntExtra("docuout_id", 0);

		// Optional id of a detail record. When it is positive, that record becomes the current row
		// once the lines are loaded.
		int iTempRcdId = intent.getIntExtra("temp_record_id", 0);

		// Rights are read before any button is wired, so every button handler sees the final
		// values of m_blCanEdit and m_blCanApprove.
		getPopedom();

		m_txtTime = (TextView) findViewById(R.id.txtTime);
		m_editInput = (EditText) findViewById(R.id.editText);
		// Focusing the box selects its text, so a new code that is typed or scanned replaces the
		// old one.
		m_editInput.setSelectAllOnFocus(true);

		ImageButton btnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(onClickListener_OfGoBack);

		Button btnSelectDepart1 = (Button) findViewById(R.id.btnSelectDepart1);
		btnSelectDepart1.setOnClickListener(onClickListener);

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

		m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);

		// The grid shows goods id, name, unit, spec and quantity. The header list and the data
		// list share this order.
		m_columnPropertyArr.clear();
		m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, Gravity.CENTER, 4));
		m_columnPropertyArr.add(new ColumnProperty("品名", "c_goods_name", 350, Gravity.LEFT|Gravity.CENTER_HORIZONTAL, 0));
		m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name", 0,Gravity.CENTER,0));
		m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec",0,Gravity.LEFT|Gravity.CENTER_HORIZONTAL,0));
		m_columnPropertyArr.add(new ColumnProperty("数量", "c_out_qty", 90, Gravity.RIGHT|Gravity.CENTER_HORIZONTAL, 6));

		// The header row draws itself from the same column list and data adapter, which keeps the
		// column widths matched.
		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);

		m_adapterForListView.m_context = this;

		// The adapter is first set up with a filter for document 0, so it is fully configured
		// before it is attached to the ListView. The second setProperties call below replaces this
		// filter with the real document id.
		String strFilterOfModiTime = "c_docuout_id = 0";

		m_adapterForListView.setProperties("调拨单明细", "vw_goodsout", "t_goodsout",
				"c_goodsout_id", strFilterOfModiTime, "c_goodsout_id",
				m_columnPropertyArr, 0,false,false);
		m_listViewOfData.setAdapter(m_adapterForListView);
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);

		// The header is loaded first. The lines are queried only when the header row exists.
		m_blDocuExists = getAndShowDocuInfo();

		String strFilter = String.format("c_docuout_id = %d", m_iCurDocuId);
		
		m_adapterForListView.setProperties("调拨单明细", "vw_goodsout", "t_goodsout",
				"c_goodsout_id", strFilter, "c_goodsout_id",
				m_columnPropertyArr, 0,false,false);

		if (m_blDocuExists == true) {
			// queryDataForAdapter returns 1 on success. Any other value shows the adapter's error
			// text.
			int iRet = MainActivity.m_dbAccess
					.queryDataForAdapter(m_adapterForListView);
			if (iRet != 1) {
				Toast.makeText(this, m_adapterForListView.m_strErrMsg,
						Toast.LENGTH_SHORT).show();
			}
			if (iTempRcdId > 0) {
				m_adapterForListView.setCurRowByItemId(iTempRcdId);
			}
		}

		// Runs even when the document is missing, in which case it shows 0 rows.
		ShowRowCountAndTotalAmount();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Some branches below check resultCode inside the branch and others include it in the
		// condition. A request and result pair that matches no branch does nothing.
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == REQUEST_CODE_CAMERA_SCAN) {
			// The intent is null when the scanner closes without returning data, so the method
			// returns early before reading any extras.
			if (intent == null) {
				return;
			}

			String contents = intent.getStringExtra("SCAN_RESULT");
			String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

			// A non-empty scan is put into the input box and then takes the same route as the
			// Enter button.
			if (resultCode == RESULT_OK) {
				if (contents.length() > 0) {
					m_editInput.setText(contents);
					queryGoodsInfo();
				}
			}
		} else if (requestCode == REQUEST_CODE_SELECT_DEPART1) {

			// Saves the chosen department on the header row first, then reloads the header so that
			// both department labels show the stored value.
			if (resultCode == RESULT_OK) {
				Bundle bundle = intent.getExtras();
				m_iDepart1Id = bundle.getInt("depart_id");

				String strValues = String.format("c_depart1_id = %d",
						m_iDepart1Id);
				int iRet = MainActivity.m_mainActivity.sqlUpdate(
						MainActivity.m_dbAccess.m_loginInfo, "调拨单",
						"t_docuout", "c_docuout_id", strValues, m_iCurDocuId);

				if (iRet != 1) {
					Toast.makeText(this,
							MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					getAndShowDocuInfo();
				}
			}
		} else if (requestCode == REQUEST_CODE_SELECT_GOODS) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = intent.getExtras();
				// "sel" is a row index into SelectGoodsActivity's static adapter, which
				// queryGoodsInfo filled before it opened that screen.
				int iSel = bundle.getInt("sel");
				String strGoodsId1 = SelectGoodsActivity.m_adapterForListView
						.getFormatedItemTextByColumnNameInDb(iSel, "c_goods_id");
				String strBatchPrice = SelectGoodsActivity.m_adapterForListView
						.getItemTextByColumnNameInDb(iSel, "c_batch_price");
				String strRetailPrice = SelectGoodsActivity.m_adapterForListView
						.getItemTextByColumnNameInDb(iSel, "c_retail_price");
				String strGoodsName = SelectGoodsActivity.m_adapterForListView
						.getItemTextByColumnNameInDb(iSel, "c_goods_name");
				String strBarcode = SelectGoodsActivity.m_adapterForListView
						.getItemTextByColumnNameInDb(iSel, "c_barcode");

				// The id is read as text and may carry a decimal part, so it is parsed as a double
				// and rounded: "123.0" becomes 123.
				int iGoodsId = (int) Math.round(Double.parseDouble(strGoodsId1));
				double dbBatchPrice = Double.parseDouble(strBatchPrice);
				double dbRetailPrice = Double.parseDouble(strRetailPrice);

				Intent intent1 = new Intent();
				intent1.setClass(this, BatchSelect.class);
				intent1.putExtra("goods_id", iGoodsId);
				intent1.putExtra("batch_price", dbBatchPrice);
				intent1.putExtra("retail_price", dbRetailPrice);
				intent1.putExtra("goods_name", strGoodsName);
				intent1.putExtra("barcode", strBarcode);
				startActivityForResult(intent1, REQUEST_CODE_SELECT_BATCH);
			}
		} else if (requestCode == REQUEST_CODE_GOODS_SELECT) {
			// 从[搜索资料]画面返回

			if (resultCode == RESULT_OK) {
				// GoodsSelect returns the goods fields directly in its extras. Only the fields
				// that BatchSelect needs are passed on to it.
				Bundle bundle = intent.getExtras();
				int iGoodsId = bundle.getInt("goods_id");
				String strGoodsName = bundle.getString("goods_name");
				String strBarcode = bundle.getString("barcode");
				double dbInPrice = bundle.getDouble("in_price");
				double dbBatchPrice = bundle.getDouble("batch_price");
				double dbRetailPrice = bundle.getDouble("retail_price");

				Intent intent1 = new Intent();
				intent1.setClass(this, BatchSelect.class);
				intent1.putExtra("goods_id", iGoodsId);
				intent1.putExtra("batch_price", dbBatchPrice);
				intent1.putExtra("retail_price", dbRetailPrice);
				intent1.putExtra("goods_name", strGoodsName);
				intent1.putExtra("barcode", strBarcode);
				startActivityForResult(intent1, REQUEST_CODE_SELECT_BATCH);
			}
		} else if (requestCode == REQUEST_CODE_SELECT_BATCH) {
			if (resultCode == RESULT_OK) {
				// BatchSelect returns the chosen stock batch (goodsin_id) with its prices and
				// stock, plus the goods fields. All of these go to NewGoodsExch together with the
				// document id.
				Bundle bundle = intent.getExtras();
				int iGoodsId = bundle.getInt("goods_id");
				double dbRetailPrice = bundle.getDouble("retail_price");
				String strGoodsName = bundle.getString("goods_name");
				String strBarcode = bundle.getString("barcode");

				int iBatchId = bundle.getInt("goodsin_id");
				double dbInPrice = bundle.getDouble("in_price");
				double dbBatchPrice = bundle.getDouble("batch_price");
				double dbBatchStore = bundle.getDouble("batch_store");

				Intent intent1 = new Intent();
				intent1.setClass(this, NewGoodsExch.class);
				intent1.putExtra("docuout_id", m_iCurDocuId);
				intent1.putExtra("goods_id", iGoodsId);
				intent1.putExtra("batch_price", dbBatchPrice);
				intent1.putExtra("retail_price", dbRetailPrice);
				intent1.putExtra("goods_name", strGoodsName);
				intent1.putExtra("barcode", strBarcode);

				intent1.putExtra("goodsin_id", iBatchId);
				intent1.putExtra("in_price", dbInPrice);
				intent1.putExtra("batch_store", dbBatchStore);

				startActivityForResult(intent1, REQUEST_CODE_NEW_GOODS_EXCH);
			}
		} else if (requestCode == REQUEST_CODE_NEW_GOODS_EXCH) {
			if (resultCode == RESULT_OK) {
				// NewGoodsExch returns the quantity and memo that the user entered for the new
				// line.
				Bundle bundle = intent.getExtras();
				int iGoodsId = bundle.getInt("goods_id");
				double dbQty = bundle.getDouble("qty");
				String strMemo = bundle.getString("memo");
				// 转义单引号,避免破坏SQL语句
				if (strMemo != null) {
					strMemo = strMemo.replace("'", "''");
				}
				double dbRetailPrice = bundle.getDouble("retail_price");
				String strGoodsName = bundle.getString("goods_name");

				int iBatchId = bundle.getInt("goodsin_id");
				double dbInPrice = bundle.getDouble("in_price");
				double dbBatchPrice = bundle.getDouble("batch_price");

				// The column names must stay in the same order as the values below: document id,
				// batch id, goods id, quantity, batch price stored in c_out_price_of_tax, retail
				// price stored in c_sale_price, and memo.
				String strColumns = "c_docuout_id,c_goodsin_id,c_goods_id1,c_out_qty,c_out_price_of_tax,c_sale_price,c_memo";
				// Locale.US keeps '.' as the decimal separator whatever the device locale, so a
				// quantity of 1.5 is written as 1.50000000 and not 1,50000000. A comma would split
				// one value into two inside the values list.
				String strValues = String.format(Locale.US,
						" values (%d,%d,%d,%.8f,%.8f,%8f,'%s')", m_iCurDocuId,
						iBatchId, iGoodsId, dbQty, dbBatchPrice, dbRetailPrice,
						strMemo);

				// sqlNewRcd returns the id of the new record, or a value of 0 or less when the
				// insert fails.
				int iNewRcdId = MainActivity.m_mainActivity.sqlNewRcd(
						MainActivity.m_dbAccess.m_loginInfo, "调拨单明细",
						"t_goodsout", "c_goodsout_id", strColumns, strValues, "");
				if (iNewRcdId <= 0) {
					Toast.makeText(this,
							MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					// Only the new record is fetched and appended to the adapter, so the whole
					// list is not queried again.
					int iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(
							m_adapterForListView, iNewRcdId);
					if (iRet != 1) {
						Toast.makeText(this, m_adapterForListView.m_strErrMsg,
								Toast.LENGTH_SHORT).show();
					} else {
						// 延时滚动到最后一行
						Handler delayHandler = new Handler();
						// The scroll is posted through a Handler on the UI thread, so it runs
						// after this callback has returned and the list has picked up the appended
						// row.
						delayHandler.postDelayed(new Runnable() {
							public void run() {
								m_listViewOfData.setSelection(m_listViewOfData
										.getCount() - 1);
							}
						}, 200);
						ShowRowCountAndTotalAmount();
					}

				}
			}

		} else if (requestCode == REQUEST_CODE_GOODS_EXCH_EDIT
				&& resultCode == RESULT_OK) {
			// Reads back from the database only the line at m_iCurRow, so any changes made in
			// GoodsExchEdit appear without a full reload.
			int iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(
					m_adapterForListView, m_iCurRow);
			if (iRet != 1) {
				Toast.makeText(this, m_adapterForListView.m_strErrMsg,
						Toast.LENGTH_SHORT).show();
			}
			m_adapterForListView.notifyDataSetChanged();
			ShowRowCountAndTotalAmount();

		} else if (requestCode == REQUEST_CODE_GOODS_EXCH_EDIT
				&& resultCode == 510) { // 在[调拨单明细]画面执行了[删除]
			// The child screen only reports a delete with code 510. The database row is removed
			// here, using the record id of the row at m_iCurRow.
			int iGoodsRcdId = (int) m_adapterForListView.getItemId(m_iCurRow);

			int iRet = MainActivity.m_mainActivity.sqlDelete(
					MainActivity.m_dbAccess.m_loginInfo, "调拨单明细",
					"t_goodsout", "c_goodsout_id", iGoodsRcdId);
			if (iRet != 1) {
				Toast.makeText(this,
						MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
				m_adapterForListView.removeItem(m_iCurRow);
				m_adapterForListView.notifyDataSetChanged();

				ShowRowCountAndTotalAmount();

			}
		} else if (requestCode == REQUEST_CODE_DELETE_DOCU
				&& resultCode == RESULT_OK) {

			// The row count is taken before the loop. Each pass deletes row 0, because removeItem
			// moves the remaining rows up: with 3 lines, row 0 is deleted three times. If any
			// delete fails the method returns, and the header and the remaining lines stay in
			// place.
			int nRowCount = m_adapterForListView.getCount();

			for (int iRow = 0; iRow < nRowCount; iRow++) {
				int iRcdId = (int) m_adapterForListView.getItemId(0);

				int iRet = MainActivity.m_mainActivity.sqlDelete(
						MainActivity.m_dbAccess.m_loginInfo, "调拨单明细",
						"t_goodsout", "c_goodsout_id", iRcdId);
				if (iRet != 1) {
					Toast.makeText(this,
							MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
							Toast.LENGTH_SHORT).show();
					return;
				}
				m_adapterForListView.removeItem(0);
				m_adapterForListView.notifyDataSetChanged();
			}

			// The header is deleted only after every line has been removed.
			int iRet = MainActivity.m_mainActivity.sqlDelete(
					MainActivity.m_dbAccess.m_loginInfo, "调拨单", "t_docuout",
					"c_docuout_id", m_iCurDocuId);
			if (iRet != 1) {
				Toast.makeText(this,
						MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent1 = new Intent();
			// The caller receives REQUEST_CODE_DELETE_DOCU as the result code, not RESULT_OK.
			setResult(REQUEST_CODE_DELETE_DOCU, intent1);
			this.finish();
		} else if (requestCode == REQUEST_CODE_APPROVE_DOCU
				&& resultCode == RESULT_OK) {
			// getdate() is run by the database server, so the approval time comes from the server
			// clock and not from the device.
			String strValues = String
					.format("c_approve = 1,c_time_approve = getdate(),c_approveuser_id = %d",
							MainActivity.m_lUserId);
			int iRet = MainActivity.m_mainActivity.sqlUpdate(
					MainActivity.m_dbAccess.m_loginInfo, "调拨单", "t_docuout",
					"c_docuout_id", strValues, m_iCurDocuId);

			if (iRet != 1) {
				Toast.makeText(this,
						MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
						Toast.LENGTH_SHORT).show();
			}
			// The header is reloaded whether or not the update worked, so m_blApproved matches the
			// stored value.
			getAndShowDocuInfo();
			if (iRet == 1) {
				Toast.makeText(this, "审批完成!", Toast.LENGTH_SHORT).show();
			}
		}

		else if (requestCode == REQUEST_CODE_GOODS_INFO_GO) {
			// These results come from the long-press menu. Each choice opens its screen without
			// asking for a result.
			if (resultCode == GoodsInfoGo.RESULT_CODE_GO_EDIT_LOG) { // 操作日志
				Bundle bundle = intent.getExtras();
				int iRcdId = bundle.getInt("record_id");
				Intent intent1 = new Intent();
				intent1.setClass(this, EditLog.class);
				intent1.putExtra("record_id", iRcdId);
				intent1.putExtra("table_name", "调拨单明细");
				startActivity(intent1);
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO) { // 分析操作
				Bundle bundle = intent.getExtras();
				int iGoodsId = bundle.getInt("goods_id");
				Intent intent1 = new Intent();
				intent1.setClass(this, GoodsOperate.class);
				intent1.putExtra("goods_id", iGoodsId);
				startActivity(intent1);
			}
		}
	}

	/**
	 * A tap remembers the row and opens GoodsExchEdit for that line. The screen receives the
	 * approved and accepted flags and the edit right, so it can decide what may be changed.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;

			int iRcdId = (int) m_adapterForListView.getItemId(position);
			Intent intent = new Intent();
			intent.setClass(DocuExchEdit.this, GoodsExchEdit.class);
			intent.putExtra("online_edit", true);
			intent.putExtra("goodsout_id", iRcdId);
			intent.putExtra("approved", m_blApproved);
			intent.putExtra("accepted", m_blAccepted);
			intent.putExtra("edit", m_blCanEdit);
			startActivityForResult(intent, REQUEST_CODE_GOODS_EXCH_EDIT);
		}
	};

	// 在用户长按某一行的时候,执行该函数.
	// 由于返回了true,所以后续的短按事件不产生.
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		// Returning true consumes the long press. The goods id is converted to a number with
		// StringToDouble and then cast to int.
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;

			String strGoodsId = m_adapterForListView
					.getItemTextByColumnNameInDb(position, "c_goods_id");
			int iGoodsId = (int) MainActivity.StringToDouble(strGoodsId);
			int iRcdId = (int) m_adapterForListView
					.getItemId(m_iCurRow);

			Intent intent = new Intent();
			intent.setClass(DocuExchEdit.this, GoodsInfoGo.class);
			intent.putExtra("goods_id", iGoodsId);
			intent.putExtra("record_id", iRcdId);
			startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);
			return true;
		}
	};

	/**
	 * Going back reports RESULT_CANCELED with an empty intent.
	 */
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

	/**
	 * A single listener serves every action button and picks the handler by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSelectDepart1:
				onButtonSelectDepart1();
				break;
			case R.id.btnEnter:
				onButtonEnter();
				break;
			case R.id.btnScan:
				onButtonScan();
				break;
			case R.id.btnModiTime:
				onButtonModiTime();
				break;
			case R.id.btnDeleteDocu:
				onButtonDeleteDocu();
				break;
			case R.id.btnApprove:
				onButtonApprove();
				break;

			}
		}
	};

	/**
	 * The edit handlers check in the same order: edit right first, then approved, then accepted.
	 */
	void onButtonSelectDepart1() {
		if (m_blCanEdit == false) {
			android.widget.Toast.makeText(this, "没有修改权限!",
					android.widget.Toast.LENGTH_SHORT).show();
			return;
		}
		if (m_blApproved == true) {
			Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT)
					.show();
		} else if (m_blAccepted == true) {
			Toast.makeText(this, "此单据已经入库审批,不允许修改!", Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, SelectDepart.class);
			startActivityForResult(intent, REQUEST_CODE_SELECT_DEPART1);
		}
	}

	void onButtonEnter() {
		if (m_blCanEdit == false) {
			android.widget.Toast.makeText(this, "没有修改权限!",
					android.widget.Toast.LENGTH_SHORT).show();
			return;
		}
		if (m_blApproved == true) {
			Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT)
					.show();
		} else if (m_blAccepted == true) {
			Toast.makeText(this, "此单据已经入库审批,不允许修改!", Toast.LENGTH_SHORT)
					.show();
		} else {
			queryGoodsInfo();
		}
	}

	/**
	 * The bundled CaptureActivity and the external ZXing scan intent both return their result
	 * under REQUEST_CODE_CAMERA_SCAN.
	 */
	void onButtonScan() {
		if (m_blCanEdit == false) {
			android.widget.Toast.makeText(this, "没有修改权限!",
					android.widget.Toast.LENGTH_SHORT).show();
			return;
		}
		if (m_blApproved == true) {
			Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT)
					.show();
		} else if (m_blAccepted == true) {
			Toast.makeText(this, "此单据已经入库审批,不允许修改!", Toast.LENGTH_SHORT)
					.show();
		} else {
			//判断是否调用本地的ZXing软件包,还是使用我封装的.
			if (MainActivity.m_blUseZXingScanner == false) {
				Intent intent = new Intent(this, CaptureActivity.class);
				intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
				startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);
			} else {
				Intent intent = new Intent(
						"com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
				startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);
			}
		}
	}

	void onButtonModiTime() {
		if (m_blCanEdit == false) {
			android.widget.Toast.makeText(this, "没有修改权限!",
					android.widget.Toast.LENGTH_SHORT).show();
			return;
		}
		if (m_blApproved == true) {
			Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT)
					.show();
		} else if (m_blAccepted == true) {
			Toast.makeText(this, "此单据已经入库审批,不允许修改!", Toast.LENGTH_SHORT)
					.show();
		} else {
			// The starting date comes from the label text in yyyy-MM-dd form. parse(String) reads
			// from the start of the text and ignores anything after the date. If parsing fails,
			// the dialog opens on today's date.
			TextView txtTime = (TextView) findViewById(R.id.txtTime);
			String strTime = txtTime.getText().toString();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date dateOfDocu = new Date();
			try {
				dateOfDocu = formatter.parse(strTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar timeOfDocu = Calendar.getInstance();
			timeOfDocu.setTime(dateOfDocu);

			// Calendar.MONTH counts from 0, as DatePickerDialog does, so the month is passed on
			// unchanged.
			DatePickerDialog dialog = new DatePickerDialog(this,
					onDateSetListener, timeOfDocu.get(Calendar.YEAR),
					timeOfDocu.get(Calendar.MONTH),
					timeOfDocu.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}
	}

	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// monthOfYear counts from 0, so 1 is added: monthOfYear 2 with dayOfMonth 7 gives the
			// text -03-07 after the year.
			String strNewTime = String.format("%d-%02d-%02d", year,
					monthOfYear + 1, dayOfMonth);

			String strValues = String.format("c_time = '%s'", strNewTime);
			int iRet2 = MainActivity.m_mainActivity.sqlUpdate(
					MainActivity.m_dbAccess.m_loginInfo, "调拨单", "t_docuout",
					"c_docuout_id", strValues, m_iCurDocuId);

			if (iRet2 != 1) {
				Toast.makeText(DocuExchEdit.this,
						MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
						Toast.LENGTH_SHORT).show();
			}

			// The header is reloaded even when the update fails, so the label always shows the
			// stored date.
			getAndShowDocuInfo();
		}
	};

	/**
	 * Only opens a yes/no confirmation here. The deletion itself runs in onActivityResult when the
	 * dialog returns RESULT_OK.
	 */
	void onButtonDeleteDocu() {
		if (m_blCanEdit == false) {
			android.widget.Toast.makeText(this, "没有修改权限!",
					android.widget.Toast.LENGTH_SHORT).show();
			return;
		}
		if (m_blApproved == true) {
			Toast.makeText(this, "此单据已经审批,不允许删除!", Toast.LENGTH_SHORT).show();
		} else if (m_blAccepted == true) {
			Toast.makeText(this, "此单据已经入库审批,不允许删除!", Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, DialogYesNo.class);
			intent.putExtra("message", "确定要删除此单据?");
			intent.putExtra("int_value", 0);
			startActivityForResult(intent, REQUEST_CODE_DELETE_DOCU);
		}
	}

	void onButtonApprove() {
		if (m_blCanApprove == false) {
			android.widget.Toast.makeText(this, "没有审批权限!",
					android.widget.Toast.LENGTH_SHORT).show();
			return;
		}
		// Reloads the header first so the approved flag is current, and stops if the document no
		// longer exists. Only m_blApproved is checked here; m_blAccepted is not.
		boolean blRet = getAndShowDocuInfo();
		if (blRet == false)
			return;

		if (m_blApproved == true) {
			Toast.makeText(this, "此单据已经审批!", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, DialogYesNo.class);
			intent.putExtra("message", "确定要审批此单据?");
			intent.putExtra("int_value", 0);
			startActivityForResult(intent, REQUEST_CODE_APPROVE_DOCU);
		}
	}

	/**
	 * Looks up the number and name of department m_iDepart1Id in t_depart and writes them into the
	 * department label, replacing the name set by getAndShowDocuInfo. If no department matches,
	 * the label is left as it was.
	 */
	void showDepart1Name() {
		final ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("部门ID", "c_depart_id", 80,Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("部门编号", "c_depart_no", 80,Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("部门名称", "c_depart_name", 80,Gravity.CENTER, 0));

		String strFilter = "c_depart_id = " + Integer.toString(m_iDepart1Id);
		DbAccessAdapter adapter = new DbAccessAdapter(this);

		adapter.setProperties("部门名称子表", "t_depart", "", "c_depart_id",
				strFilter, "", columnPropertyArr, 0,false,false);

		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT)
					.show();
		} else {
			String strDepartNo;
			String strDepartName;
			if (adapter.getCount() > 0) {
				// Column 1 holds the department number and column 2 holds the name, following the
				// order of the column list above.
				strDepartNo = adapter.getItemText(0, 1);
				strDepartName = adapter.getItemText(0, 2);
			} else {
				return;
			}

			TextView txt = (TextView) findViewById(R.id.txtDepart1Name);
			txt.setText(strDepartNo + " " + strDepartName);
		}

	}

	/**
	 * Sorts the input into three kinds. Numeric input of fewer than 7 digits is treated as a goods
	 * id ("12345" gives c_goods_id =12345). Other numeric input is matched as part of a barcode
	 * ("1234567"). Anything else is matched as part of the goods name. Empty input opens
	 * GoodsSelect instead. Only m_blApproved is checked here.
	 */
	void queryGoodsInfo() {
		if (m_blApproved == true) {
			Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		String strGoodsId = m_editInput.getText().toString(); // 获取用户手工输入的资料条码,或资料ID,或资料名称.
		if (strGoodsId.length() == 0) { // 当用户没有输入任何东西,直接按enter后,则打开一个列表的界面给用户选择.
			Intent intent = new Intent(this, GoodsSelect.class);

			startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
			return;
		}
		m_editInput.selectAll(); // 选中输入框的全部内容

		String strFilter;
		boolean blIsBarcode = false; // 如果是资料ID,则值为false;
		// 如果是条码,则值为true;
		// 如果是资料名称,则值为false.
		if (GoodsInfo.isNumeric(strGoodsId) == true) {
			// 如果输入的长度为7或以上,则判定为是资料条码,否则为资料ID.
			if (strGoodsId.length() < 7 && strGoodsId.matches("\\d+")) {
				strFilter = "c_goods_id =" + strGoodsId;
			} else {
				blIsBarcode = true;
				// Single quotes are doubled so that the input stays inside the quoted pattern.
				strFilter = "c_barcode like '%%" + strGoodsId.replace("'", "''") + "%%'";
			}
		} else { // 按资料名称查询
			strFilter = "c_goods_name like '%%" + strGoodsId.replace("'", "''") + "%%'";
		}

		// Uses SelectGoodsActivity's static adapter and column list. When several goods match, the
		// REQUEST_CODE_SELECT_GOODS branch reads the chosen row back from this same adapter.
		SelectGoodsActivity.m_adapterForListView.setProperties("货品选择_移动终端",
				"vw_goods1", "t_goods", "c_goods_id", strFilter, "",
				SelectGoodsActivity.m_columnPropertyArr, 0,false,false);

		int iRet = MainActivity.m_dbAccess
				.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);
		if (iRet != 1) {
			Toast.makeText(this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else {
			if (SelectGoodsActivity.m_adapterForListView.getCount() > 0) {
				// A single match goes straight to BatchSelect; several matches open the selection
				// list. The input is cleared only when something matched. With no match the text
				// stays selected, ready to be corrected.
				if (SelectGoodsActivity.m_adapterForListView.getCount() == 1) { // 查询的结果记录数只有1行.
					String strGoodsId1 = SelectGoodsActivity.m_adapterForListView
							.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
					String strInPrice = SelectGoodsActivity.m_adapterForListView
							.getItemTextByColumnNameInDb(0, "c_in_price");
					String strBatchPrice = SelectGoodsActivity.m_adapterForListView
							.getItemTextByColumnNameInDb(0, "c_batch_price");
					String strRetailPrice = SelectGoodsActivity.m_adapterForListView
							.getItemTextByColumnNameInDb(0, "c_retail_price");
					String strGoodsName = SelectGoodsActivity.m_adapterForListView
							.getItemTextByColumnNameInDb(0, "c_goods_name");
					String strBarcode = SelectGoodsActivity.m_adapterForListView
							.getItemTextByColumnNameInDb(0, "c_barcode");

					int iGoodsId = (int) Math.round(Double
							.parseDouble(strGoodsId1));
					double dbInPrice = Double.parseDouble(strInPrice);
					double dbBatchPrice = Double.parseDouble(strBatchPrice);
					double dbRetailPrice = Double.parseDouble(strRetailPrice);

					Intent intent = new Intent();
					intent.setClass(this, BatchSelect.class);
					intent.putExtra("goods_id", iGoodsId);
					intent.putExtra("batch_price", dbBatchPrice);
					intent.putExtra("retail_price", dbRetailPrice);
					intent.putExtra("goods_name", strGoodsName);
					intent.putExtra("barcode", strBarcode);
					startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);

				} else { // 查询的结果记录数大于1行.
					Intent intent = new Intent();
					intent.setClass(this, SelectGoodsActivity.class);
					startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS);
				}
				m_editInput.setText("");
			} else {
				String strMessage;
				if (blIsBarcode == false) {
					strMessage = "不存在!";
				} else {
					strMessage = "货品不存在!";
				}
				Toast.makeText(this, strMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Shows the row count and the sum of c_out_qty to two decimals: three lines with quantities 2,
	 * 1.5 and 4 give "3行" and "7.50".
	 */
	void ShowRowCountAndTotalAmount() {
		String strRowCount = Integer
				.toString(m_adapterForListView.getCount());

		int iColumnPosi = m_adapterForListView
				.getColumnPosi_nameInDB("c_out_qty");
		String strTotalQty = String.format("%.2f",
				m_adapterForListView.getSumOf(iColumnPosi));

		TextView txtSum = (TextView) findViewById(R.id.txtSum);
		txtSum.setText("合计:  " + strRowCount + "行  总数量:" + strTotalQty);
	}

	/**
	 * Reads the first value of indexColumn from tableName, with top 1 and sorting on that same
	 * column. It returns 0 when there is no row and also when the query fails, after showing a
	 * toast.
	 */
	int getFirstRcdId(String tableName, String indexColumn) {
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty(indexColumn, indexColumn, 0, Gravity.CENTER, 4));
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("", tableName, "", indexColumn, "", indexColumn,
				columnPropertyArr, 1,false,false); // iSelectTop为1,表示只选出第1条记录

		int i = 0;
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (adapter.getCount() > 0) { // 说明有1个记录,
				String rcdId = adapter.getFormatedItemTextByColumnNameInDb(0,
						indexColumn);
				i = Integer.parseInt(rcdId);
			} else { // 说明没有记录,直接返回0,表示没有相应的记录可以返回
				i = 0;
			}
		}
		return i;
	}

	/**
	 * Reads the header row from vw_docuout and refreshes the document number, department id,
	 * approved and accepted flags, and the title, department and time labels. It returns false
	 * when the query fails or the row is gone, and callers stop on false.
	 */
	boolean getAndShowDocuInfo() {
		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
		columnPropertyArr1.add(new ColumnProperty("docuout_no", "c_docuout_no",80, Gravity.CENTER, 0));
		columnPropertyArr1.add(new ColumnProperty("depart1_id", "c_depart1_id",80, Gravity.CENTER, 4));

		columnPropertyArr1.add(new ColumnProperty("cdepart_name","c_depart_name", 80, Gravity.CENTER, 0));

		columnPropertyArr1.add(new ColumnProperty("cdepart1_name","c_depart1_name", 80, Gravity.CENTER, 0));

		columnPropertyArr1.add(new ColumnProperty("c_time", "c_time", 80,Gravity.CENTER, 14));

		columnPropertyArr1.add(new ColumnProperty("c_approve", "c_approve", 80, Gravity.CENTER, 4));
		columnPropertyArr1.add(new ColumnProperty("accepted", "c_accepted", 80, Gravity.CENTER, 4));

		String strReadFrom1 = "vw_docuout";
		String strFilter1 = "c_docuout_id = "
				+ Integer.toString(m_iCurDocuId);

		DbAccessAdapter adapter1 = new DbAccessAdapter(this);
		adapter1.setProperties("调拨单", strReadFrom1, "", "c_docuout_id",
				strFilter1, "", columnPropertyArr1, 0,false,false);

		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
		if (iRet != 1) {
			Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT)
					.show();
			return false;
		} else {
			if (adapter1.getCount() > 0) {
				m_strDocuNo = adapter1.getFormatedItemTextByColumnNameInDb(0,
						"c_docuout_no");
				m_strDepartName = adapter1.getFormatedItemTextByColumnNameInDb(
						0, "c_depart_name");
				String strDepart1Name = adapter1
						.getFormatedItemTextByColumnNameInDb(0, "c_depart1_name");

				String strTime = adapter1.getFormatedItemTextByColumnNameInDb(
						0, "c_time");

				String strDepart1Id = adapter1
						.getFormatedItemTextByColumnNameInDb(0, "c_depart1_id");
				String strApprove = adapter1.getItemTextByColumnNameInDb(0,
						"c_approve");
				String strAccepted = adapter1.getItemTextByColumnNameInDb(0,
						"c_accepted");

				// The department id may come back as decimal text, so it is parsed as a double and
				// rounded.
				m_iDepart1Id = (int) Math.round(Double
						.parseDouble(strDepart1Id));

				// Only the exact text "0" means not approved. Any other text, including an empty
				// one, sets the flag.
				if (strApprove.equals("0")) {
					m_blApproved = false;
				} else {
					m_blApproved = true;
				}
				if (strAccepted.equals("0")) {
					m_blAccepted = false;
				} else {
					m_blAccepted = true;
				}

				TextView txt;
				txt = (TextView) findViewById(R.id.txtTitle);
				txt.setText("修改调拨单    单号:" + m_strDocuNo);

				txt = (TextView) findViewById(R.id.txtDepart1Name);
				txt.setText(strDepart1Name);
				txt = (TextView) findViewById(R.id.txtTime);
				txt.setText(strTime);

				// Runs after m_iDepart1Id has been set above, because it filters on that id.
				showDepart1Name();
				return true;
			} else {
				Toast.makeText(this, "该单据已经不存在!", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
	}

	/**
	 * For any group other than 1, rights come from the vw_subpopedom row for this group and the
	 * "调拨单" submodule. If the query fails or finds no row, both rights stay false.
	 */
	void getPopedom() {
		if (MainActivity.m_lUserGroupId == 1) {	//管理组的ID为1,永远拥有所有权限.
			m_blCanEdit = true;
			m_blCanApprove = true;
		}else{
			//说明不是管理组.
			ArrayList<ColumnProperty> columnPropertyArr1 =	new ArrayList<ColumnProperty>();
			columnPropertyArr1.add(new ColumnProperty("值","c_edit", 80,Gravity.CENTER, 4));
			columnPropertyArr1.add(new ColumnProperty("值","c_enable_approve", 80,Gravity.CENTER, 4));
	
			String strReadFrom1 = "vw_subpopedom";	//"子模块权限"表.
			String strFilter1 = String.format("c_usergroup_id = %d and c_submodule_name = '调拨单'", MainActivity.m_lUserGroupId);
	
			DbAccessAdapter adapter1 = new DbAccessAdapter(this);
			adapter1.setProperties("", strReadFrom1, "", "c_subpopedom_id",
					strFilter1, "", columnPropertyArr1, 0,false,false);
	
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
			if (iRet != 1) {
				Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
			} else {
				if (adapter1.getCount() > 0) {
					
					String strEdit = adapter1.getFormatedItemTextByColumnNameInDb(0,"c_edit");
					// Only the text "0" denies a right. Any other value grants it.
					if (strEdit.equals("0")) {
						m_blCanEdit = false;
					} else {
						m_blCanEdit = true;
					}
					
					String strApprove = adapter1.getFormatedItemTextByColumnNameInDb(0,"c_enable_approve");
					if (strApprove.equals("0")) {
						m_blCanApprove = false;
					} else {
						m_blCanApprove = true;
					}
				}
			}
		}

	}

}
