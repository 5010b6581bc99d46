/*
 * Shows and edits one loss-report line, either a record kept on the device or a row on the server,
 * chosen by the "online_edit" extra. onCreate loads the record (from local storage, or from the
 * server view when online) and then queries the batch stock, which sets the upper limit for the
 * quantity. Online loading must come first because it supplies the batch id and the previous
 * quantity that the stock query uses. OK writes the quantity and memo back to the same store the
 * record came from. Delete only asks for confirmation and then returns a distinct result code to
 * the caller.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;
import com.zalvilio.listadapter.GoodsRcdInfo;

import java.util.ArrayList;
import java.util.Locale;

public class GoodsLostEdit extends Activity {
	/**
	 * Request code for the delete confirmation dialog. It is also passed back as this activity's
	 * result code, which keeps it apart from RESULT_OK, the code the save path uses.
	 */
	public final static int REQUEST_CODE_GOODS_LOST_DELETE = 1610;

	private EditText m_editQty, m_editMemo;

	int m_iGoodsId = 0, mGoodsRcdId = 0;
	GoodsRcdInfo mGoodsRcdInfo = new GoodsRcdInfo();
	double m_dbSalePrice = 0.;
	int m_iBatchId = 0;
	double m_dbOutPrice = 0., m_dbBatchStore = 0., m_dbInPrice = 0.;
	String m_strGoodsName = "";
	boolean m_blOnlineEdit = false;
	/**
	 * Only set in online mode. The stock query adds it to the batch stock so the row's current
	 * quantity counts toward the limit.
	 */
	double m_dbPrevQty = 0.;
	boolean m_blApproved = false, m_blCanEdit = false;
	String mGoodsName;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_lost_edit);

		Intent intent = getIntent();
		m_blOnlineEdit = intent.getBooleanExtra("online_edit", false);
		m_blApproved = intent.getBooleanExtra("approved", false);
		// Editing is allowed when the extra is absent; only an explicit false blocks OK and
		// Delete.
		m_blCanEdit = intent.getBooleanExtra("edit", true);
		mGoodsRcdId = intent.getIntExtra("goodsdraw_id", 0);
		m_iGoodsId = intent.getIntExtra("goods_id", 0);
		m_strGoodsName = intent.getStringExtra("goods_name");

		m_editQty = (EditText) findViewById(R.id.editQty);
		m_editMemo = (EditText) findViewById(R.id.editMemo);
		m_editQty.setSelectAllOnFocus(true);
		m_editMemo.setSelectAllOnFocus(true);
		((Button) findViewById(R.id.btnOK)).setOnClickListener(onClickListener_OfOK);
		((Button) findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);
		((Button) findViewById(R.id.btnDelete))
				.setOnClickListener(onClickListener_OfDelete);

		if (!m_blOnlineEdit) {
			String strGoodsId = String.format("资料ID: %d", m_iGoodsId);
			((TextView) findViewById(R.id.textGoodsId)).setText(strGoodsId);
			((TextView) findViewById(R.id.textGoodsName)).setText(m_strGoodsName);
			// A return of 1 means mGoodsRcdInfo was filled. On any other value the batch stock is
			// never queried, so m_dbBatchStore stays 0 and OK rejects every positive quantity.
			int iRet = MainActivity.m_mainActivity.getLocalGoodsRcdInfo(
					mGoodsRcdId, mGoodsRcdInfo);
			if (iRet != 1) {
				Toast.makeText(this, "get local goods rcd failed!", Toast.LENGTH_SHORT).show();
			} else {
				m_editQty.setText(String.format(Locale.US, "%.2f", mGoodsRcdInfo.dbQty));
				m_dbInPrice = mGoodsRcdInfo.dbInPrice;
				m_dbOutPrice = mGoodsRcdInfo.dbOutPrice;
				m_editMemo.setText(mGoodsRcdInfo.strMemo);
				m_iBatchId = mGoodsRcdInfo.iBatchId;

				// Replaces the name taken from the intent with the name from the goods table, and
				// adds the barcode, when the goods row still exists.
				getAndShowGoodsName(m_iGoodsId);
				getBatchStore(m_iBatchId);
			}
		} else {
			// Must run before getBatchStore, because it sets m_iBatchId and m_dbPrevQty, which the
			// stock query reads.
			getOnlineGoodsDrawRcdInfo();
			getBatchStore(m_iBatchId);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Acts only on a confirmed answer from the delete dialog. A cancelled dialog leaves this
		// screen open.
		case REQUEST_CODE_GOODS_LOST_DELETE: {
			switch (resultCode) {
			case RESULT_OK: {
				InputMethodManager imm = (InputMethodManager) 
					getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), 
								InputMethodManager.HIDE_NOT_ALWAYS);

				Intent intent = new Intent();
				// The caller receives REQUEST_CODE_GOODS_LOST_DELETE instead of RESULT_OK, so it
				// can tell a confirmed delete from a save.
				setResult(REQUEST_CODE_GOODS_LOST_DELETE, intent);
				finish();
			}
			}
		}
		}
	}

	/**
	 * Looks up the single goods row by id and shows its name and barcode. Only the first row is
	 * read. A query error or an empty result leaves the labels unchanged and shows a toast.
	 */
	void getAndShowGoodsName(int iGoodsId) {
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();

		columnPropertyArr.add(new ColumnProperty("goods_name", "c_goods_name", 80,
				Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("spec", "c_goods_packspec", 80,
				Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("barcode", "c_barcode", 80,
				Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("goodsunit_name", "c_goodsunit_name",
				80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("goodstype", "c_goodstype", 80,
				Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("goodstype1", "c_goodstype1", 80,
				Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("goodsarea_name", "c_goodsarea_name",
				80, Gravity.CENTER, 0));

		String strReadFrom = "vw_goods1";
		String strFilter = "c_goods_id = " + Integer.toString(iGoodsId);
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("货品选择_移动终端", strReadFrom, "", "c_goods_id", strFilter,
				"", columnPropertyArr, 0, false, false);
		int iErr = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iErr != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else {
			if (adapter.getCount() > 0) {
				String strGoodsName = adapter.getFormatedItemTextByColumnNameInDb(0,
						"c_goods_name");
				String strBarcode = adapter.getFormatedItemTextByColumnNameInDb(0,
						"c_barcode");

				((TextView) findViewById(R.id.textGoodsName)).setText(strGoodsName);
				((TextView) findViewById(R.id.textBarcode)).setText(strBarcode);
			} else {
				Toast.makeText(this, "该货品资料已经不存在!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	void getBatchStore(int iBatchId) {
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();

		columnPropertyArr.add(new ColumnProperty("batch_store_qty",
				"batch_store_qty", 0, Gravity.CENTER,
				7));

		// The filter holds a procedure call with the department id and the batch id. For example,
		// department 3 and batch 125 give "p_get_batch_store_for_goodsin_id 3,125".
		String strFilter = String.format("p_get_batch_store_for_goodsin_id %d,%d",
				MainActivity.m_lDepartId, iBatchId);

		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("", "", "", "batch_store_qty", strFilter, "",
				columnPropertyArr, 0, false, true);
		int iErr = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iErr != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else {
			if (adapter.getCount() > 0) {
				String strBatchStore = adapter.getItemTextByColumnNameInDb(0,
						"batch_store_qty");

				// parseDouble throws NumberFormatException if the returned text is empty or not
				// numeric.
				m_dbBatchStore = Double.parseDouble(strBatchStore);
				// With a batch stock of 10.00 and a previous quantity of 3.00, the limit becomes
				// 13.00. Entering 13 passes the check on OK, but 13.01 is rejected.
				if (m_blOnlineEdit)
					m_dbBatchStore += m_dbPrevQty;

				// The title shows the limit to two decimals, the same value that OK compares
				// against.
				String strTitle = String.format("输入报损数量 (不能超过 %.2f)",
						m_dbBatchStore);
				((TextView) findViewById(R.id.textTitle)).setText(strTitle);
			} else {
				Toast.makeText(this, "获取批次库存失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads the server row for mGoodsRcdId and fills the labels and edit fields from its first
	 * row. It also records the previous quantity and the batch id that the later stock query
	 * needs.
	 */
	void getOnlineGoodsDrawRcdInfo() {
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();

		columnPropertyArr.add(new ColumnProperty("goodsin_id", "c_goodsin_id", 80,
				Gravity.CENTER, 4));
		columnPropertyArr.add(new ColumnProperty("goods_id", "c_goods_id", 80,
				Gravity.CENTER, 4));
		columnPropertyArr.add(new ColumnProperty("goods_name", "c_goods_name", 80,
				Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("barcode", "c_barcode", 80,
				Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("draw_qty", "c_draw_qty", 80,
				Gravity.CENTER, 6));
		columnPropertyArr.add(new ColumnProperty("memo", "c_memo", 80,
				Gravity.CENTER, 0));

		String strReadFrom = "vw_goodsdraw";
		String strFilter = "c_goodsdraw_id = " + Integer.toString(mGoodsRcdId);
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("报损单明细", strReadFrom, "", "c_goodsdraw_id", strFilter, "",
				columnPropertyArr, 0, false, false);
		int iErr = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iErr != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else {
			if (adapter.getCount() > 0) {
				mGoodsName = adapter
						.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
				String strBarcode = adapter.getFormatedItemTextByColumnNameInDb(0,
						"c_barcode");
				String strGoodsId = adapter.getFormatedItemTextByColumnNameInDb(0,
						"c_goods_id");
				String strText = String.format("资料ID: %s", strGoodsId);
				((TextView) findViewById(R.id.textGoodsId)).setText(strText);
				((TextView) findViewById(R.id.textGoodsName)).setText(mGoodsName);
				((TextView) findViewById(R.id.textBarcode)).setText(strBarcode);

				String strQty = adapter
						.getFormatedItemTextByColumnNameInDb(0, "c_draw_qty");
				m_editQty.setText(strQty);
				// Kept so that getBatchStore can add it back to the stock limit. Non-numeric text
				// throws here.
				m_dbPrevQty = Double.parseDouble(strQty);
				String strMemo = adapter.getFormatedItemTextByColumnNameInDb(0,
						"c_memo");
				m_editMemo.setText(strMemo);
				String strBatchId = adapter.getFormatedItemTextByColumnNameInDb(0,
						"c_goodsin_id");
				// The batch id is parsed as a double and rounded, so formatted text such as
				// "125.0" still yields 125.
				m_iBatchId = (int) Math.round(Double.parseDouble(strBatchId));
			} else {
				Toast.makeText(this, "该记录已经不存在!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			double dbQty;
			String strMemo;
			int iRet;

			// The checks run in this order: permission first, then approval state, and only then
			// the quantity limit.
			if (!m_blCanEdit) {
				Toast.makeText(GoodsLostEdit.this, "没有修改权限!",
						Toast.LENGTH_SHORT).show();
			} else if (m_blApproved) {
				Toast.makeText(GoodsLostEdit.this, "此单据已经审批,不允许修改!",
						Toast.LENGTH_SHORT).show();
			} else {
				dbQty = MainActivity.StringToDouble(m_editQty.getText().toString());
				strMemo = m_editMemo.getText().toString();
				// The comparison is strictly greater-than, so a quantity exactly equal to the
				// limit is accepted. If the stock query failed, the limit is still 0.
				if (dbQty > m_dbBatchStore) {
					Toast.makeText(GoodsLostEdit.this, "数量太大!",
							Toast.LENGTH_SHORT).show();
				} else {
					if (!m_blOnlineEdit) {
						// The prices, back price and discount are passed back as loaded from the
						// local record, so only the quantity and memo change.
						iRet = MainActivity.m_mainActivity.updateLocalGoodsRcd(
								mGoodsRcdId, dbQty, m_dbInPrice, m_dbOutPrice,
								m_dbOutPrice,
								mGoodsRcdInfo.dbBackPrice,
								mGoodsRcdInfo.iDiscTypeId,
								mGoodsRcdInfo.dbDisc, strMemo);
						if (iRet != 1) {
							Toast.makeText(GoodsLostEdit.this,
									"save goods rcd info failed!", Toast.LENGTH_SHORT)
									.show();
							// Returning here keeps the screen open with the entered values, so the
							// user can retry.
							return;
						}
					} else {
						// quotes in the memo are doubled so the SQL literal stays intact
						String strValues = String.format(Locale.US,
								"c_draw_qty = %.8f,c_memo = '%s'", dbQty,
								strMemo.replace("'", "''"));
						// Updates the t_goodsdraw row keyed by c_goodsdraw_id. A return of 1
						// counts as success; otherwise the error message is read from the shared
						// login info.
						iRet = MainActivity.m_mainActivity.sqlUpdate(
								MainActivity.m_dbAccess.m_loginInfo, "报损单明细",
								"t_goodsdraw", "c_goodsdraw_id",
								strValues, mGoodsRcdId);
						if (iRet != 1) {
							Toast.makeText(GoodsLostEdit.this,
									MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
									Toast.LENGTH_SHORT).show();
							return;
						}
					}

					// The soft keyboard is hidden before finishing so it does not stay on screen
					// after the activity closes.
					InputMethodManager imm = 
						(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_editQty.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	};

	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) 
				getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_editQty.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

	private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!m_blCanEdit) {
				Toast.makeText(GoodsLostEdit.this, "没有修改权限!",
						Toast.LENGTH_SHORT).show();
			} else if (m_blApproved) {
				Toast.makeText(GoodsLostEdit.this, "此单据已经审批,不允许修改!",
						Toast.LENGTH_SHORT).show();
			} else {
				// Opens the yes/no dialog. Its answer comes back through onActivityResult under
				// REQUEST_CODE_GOODS_LOST_DELETE.
				Intent intent = new Intent();
				intent.setClass(GoodsLostEdit.this, DialogYesNo.class);
				intent.putExtra("message", "确定要删除?");
				intent.putExtra("int_value", 0);
				startActivityForResult(intent, REQUEST_CODE_GOODS_LOST_DELETE);
			}
		}
	};
}
