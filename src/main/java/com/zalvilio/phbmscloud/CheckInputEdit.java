/*
 * Edits the counted quantity of one stock-check detail record, either in local storage or on the
 * server, depending on the "online_edit" extra. onCreate reads the extras and fills the form. In
 * local mode it loads the record through MainActivity and looks up the goods name and barcode in
 * vw_goods1; in online mode it reads the id, name, barcode and quantity from vw_checkinput. The OK
 * button writes the new quantity back by the same route, while the delete button only asks for
 * confirmation and then returns result code 1981 to the caller without deleting anything itself.
 * Both buttons refuse to act when edit rights are missing or the document is approved.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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

//移动终端修改盘点单明细界面
public class CheckInputEdit extends Activity {
	/**
	 * Request code for the yes/no delete dialog, and also the result code returned to the caller
	 * once deletion is confirmed.
	 */
	public static final int REQUEST_CODE_CHECK_INPUT_DELETE = 1981;

	int m_iGoodsId = 0;
	int mGoodsRcdId = 0;
	String mGoodsName;
	/**
	 * Filled by the local lookup in onCreate; on a local save its retail and back prices, discount
	 * and memo are written back unchanged, so only the quantity changes.
	 */
	GoodsRcdInfo mGoodsRcdInfo = new GoodsRcdInfo();

	double m_dbSalePrice = 0;
	double m_dbOutPrice = 0;
	double m_dbInPrice = 0;
	String m_strGoodsName = "";

	private EditText m_editQty;

	boolean m_blOnlineEdit = false; 			// 是否是在线编辑
	/**
	 * Quantity read from the server in online mode; it is not set in local mode.
	 */
	double m_dbPrevQty = 0;
	boolean m_blApproved = false;				// 单据是否已经审批. 已经审批的单据不让修改
	boolean m_blCanEdit = false;						// 是否有修改权限
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_input_edit);

		Intent intent = getIntent();
		m_blOnlineEdit = intent.getBooleanExtra("online_edit", false);
		m_blApproved = intent.getBooleanExtra("approved", false);
		// "edit" defaults to true here, so a caller that omits the extra grants edit rights, while
		// "approved" defaults to false.
		m_blCanEdit = intent.getBooleanExtra("edit", true);

		// Id of the detail record, used as the key for the local lookup and online as both the
		// c_checkinput_id filter and the update key.
		mGoodsRcdId = intent.getIntExtra("checkinput_id", 0);
		m_iGoodsId = intent.getIntExtra("goods_id",  0);
		m_strGoodsName = intent.getStringExtra("goods_name");

		m_editQty = (EditText)findViewById(R.id.editQty);
		// Select-all on focus lets the user replace the loaded quantity just by typing.
		m_editQty.setSelectAllOnFocus(true);
		
		Button btnOK = (Button)findViewById(R.id.btnOK);
		btnOK.setOnClickListener(onClickListener_OfOK);

		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onClickListener_OfCancel);

		Button btnDelete = (Button)findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(onClickListener_OfDelete);
		
		if (!m_blOnlineEdit) { 										// 本地
			// Local mode first shows the id and name passed in the intent, so the screen still has
			// them if the lookups below fail.
			String strGoodsId = String.format("资料ID: %d", m_iGoodsId);
			TextView textGoodsId = (TextView)findViewById(R.id.textGoodsId);
			textGoodsId.setText(strGoodsId);
			
			TextView textGoodsName = (TextView)findViewById(R.id.textGoodsName);
			textGoodsName.setText(m_strGoodsName);
			
			// A return of 1 means success here and in every MainActivity call in this class; any
			// other value leaves mGoodsRcdInfo at its defaults and the quantity box empty.
			int iRet = MainActivity.m_mainActivity.getLocalGoodsRcdInfo(mGoodsRcdId, mGoodsRcdInfo);
			if (iRet != 1) {
				Toast.makeText(this, "get local goods rcd failed!", Toast.LENGTH_SHORT).show();			
			}
			else {
				// Locale.US keeps a dot as the decimal separator, so a quantity of 12.5 shows as
				// "12.50" whatever the device locale.
				m_editQty.setText(String.format(Locale.US, "%.2f", mGoodsRcdInfo.dbQty));
				m_dbInPrice = mGoodsRcdInfo.dbInPrice;
				m_dbOutPrice = mGoodsRcdInfo.dbOutPrice;
				
				// Replaces the intent's name with the one from the goods view and adds the
				// barcode.
				getAndShowGoodsName(m_iGoodsId);
			}
		}
		else { 														// 在线,从服务器获取资料
			getOnlineGoodsDrawRcdInfo();
		}
	}

	private OnClickListener onClickListener_OfOK = new OnClickListener() {
		public void onClick(View arg0) {
			// Rights are checked before approval, so a user without rights sees that message even
			// on an approved document.
			if (!m_blCanEdit) {
				Toast.makeText(CheckInputEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
			}
			else if (m_blApproved) {
				Toast.makeText(CheckInputEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();				
			}
			else {
				boolean blErrInput = false;
			
				double dbQty = MainActivity.StringToDouble(m_editQty.getText().toString());
				// Online editing writes the quantity to the server, local editing to the local
				// record, keeping the prices and memo that it was loaded with.
				if (m_blOnlineEdit) {
					// The SET clause is built as text with eight decimals and Locale.US, e.g. 3
					// becomes "c_checkinput_qty = 3.00000000"; sqlUpdate applies it to the
					// t_checkinput row whose c_checkinput_id equals mGoodsRcdId.
					String strValues = String.format(Locale.US, "c_checkinput_qty = %.8f", dbQty);
					int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "盘点录入明细", "t_checkinput", "c_checkinput_id", strValues, mGoodsRcdId);
					if (iRet != 1) {
						// The server's error text is read from the shared login info after a
						// failed update.
						Toast.makeText(CheckInputEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
						blErrInput = true;
					}
				}
				else if (MainActivity.m_mainActivity.updateLocalGoodsRcd(mGoodsRcdId, dbQty, m_dbInPrice, m_dbOutPrice,
						mGoodsRcdInfo.dbRetailPrice, mGoodsRcdInfo.dbBackPrice, mGoodsRcdInfo.iDiscTypeId, mGoodsRcdInfo.dbDisc,
						mGoodsRcdInfo.strMemo) != 1) {
					Toast.makeText(CheckInputEdit.this, "save goods rcd info failed!", Toast.LENGTH_SHORT).show();
					blErrInput = true;
				}
				
				// On any save failure the screen stays open, so the user can retry or cancel.
				if (!blErrInput) {
					// Hides the soft keyboard before finishing so it does not stay over the
					// calling screen.
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	};

	private OnClickListener onClickListener_OfCancel = new OnClickListener() {
		public void onClick(View arg0) {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed dialog (RESULT_OK on request 1981) closes this screen; a declined
		// dialog leaves the user here.
		if (requestCode == REQUEST_CODE_CHECK_INPUT_DELETE && resultCode == RESULT_OK) {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			Intent intent = new Intent();
			// Returns 1981 rather than RESULT_OK, so the caller can tell a delete request from a
			// saved edit.
			setResult(REQUEST_CODE_CHECK_INPUT_DELETE, intent);
			finish();
		}
	}

	private OnClickListener onClickListener_OfDelete = new OnClickListener() {
		public void onClick(View arg0) {
			if (!m_blCanEdit) {
				Toast.makeText(CheckInputEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
			}
			else if (m_blApproved) {
				Toast.makeText(CheckInputEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();				
			}
			else {
				Intent intent = new Intent();
				intent.setClass(CheckInputEdit.this, DialogYesNo.class);
				intent.putExtra("message", "确定要删除?");
				intent.putExtra("int_value", 0);
				startActivityForResult(intent, REQUEST_CODE_CHECK_INPUT_DELETE);
			}
		}
	};
	
	/**
	 * Queries vw_goods1 for one goods id and shows the name and barcode of the first row, or shows
	 * a toast when the query fails or no row matches. Only those two of the requested columns are
	 * read back.
	 */
	void getAndShowGoodsName(int iGoodsId) {
		ArrayList<ColumnProperty> columnProperties = new ArrayList<ColumnProperty>();
		columnProperties.add(new ColumnProperty("goods_name", "c_goods_name", 80, Gravity.CENTER, 0));
		columnProperties.add(new ColumnProperty("spec", "c_goods_packspec", 80, Gravity.CENTER, 0));
		columnProperties.add(new ColumnProperty("barcode", "c_barcode", 80, Gravity.CENTER, 0));
		columnProperties.add(new ColumnProperty("goodsunit_name", "c_goodsunit_name", 80, Gravity.CENTER, 0));
		columnProperties.add(new ColumnProperty("goodstype", "c_goodstype", 80, Gravity.CENTER, 0));
		columnProperties.add(new ColumnProperty("goodstype1", "c_goodstype1", 80, Gravity.CENTER, 0));
		columnProperties.add(new ColumnProperty("goodsarea_name", "c_goodsarea_name", 80, Gravity.CENTER, 0));
		
		String strReadFrom = "vw_goods1";
		// The filter is built by concatenating the integer id, e.g. id 57 gives "c_goods_id = 57".
		String strFilter = "c_goods_id = " + Integer.toString(iGoodsId);
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("货品选择_移动终端", strReadFrom, "", "c_goods_id", strFilter, "", columnProperties, 0, false, false);

		if (MainActivity.m_dbAccess.queryDataForAdapter(adapter) != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else {
			if (adapter.getCount() > 0) {
				String strGoodsName = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
				String strBarcode = adapter.getFormatedItemTextByColumnNameInDb(0, "c_barcode");

				TextView textGoodsName = (TextView)findViewById(R.id.textGoodsName);
				textGoodsName.setText(strGoodsName);

				TextView textGoodsXh = (TextView)findViewById(R.id.textBarcode);
				textGoodsXh.setText(strBarcode);
			}
			else {
				Toast.makeText(this, "该货品资料已经不存在!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Online counterpart of the local load: reads the detail row from vw_checkinput by mGoodsRcdId
	 * and fills in the goods id, name, barcode and quantity.
	 */
	void getOnlineGoodsDrawRcdInfo() {
		ArrayList<ColumnProperty> columnProperties = new ArrayList<ColumnProperty>();
		columnProperties.add(new ColumnProperty("checkinput_id", "c_checkinput_id", 80, Gravity.CENTER, 4));
		columnProperties.add(new ColumnProperty("goods_id", "c_goods_id", 80, Gravity.CENTER, 4));
		columnProperties.add(new ColumnProperty("goods_name", "c_goods_name", 80, Gravity.CENTER, 0));
		columnProperties.add(new ColumnProperty("barcode", "c_barcode", 80, Gravity.CENTER, 0));
		columnProperties.add(new ColumnProperty("checkinput_qty", "c_checkinput_qty", 80, Gravity.CENTER, 6));
		
		String strReadFrom = "vw_checkinput";
		String strFilter = "c_checkinput_id = " + Integer.toString(mGoodsRcdId);
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("盘点录入明细", strReadFrom, "", "c_checkinput_id", strFilter, "", columnProperties, 0, false, false);

		if (MainActivity.m_dbAccess.queryDataForAdapter(adapter) != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else {
			if (adapter.getCount() > 0) {
				mGoodsName = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
				String strBarcode = adapter.getFormatedItemTextByColumnNameInDb(0, "c_barcode");
				String strGoodsId = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");

				String strText = String.format("资料ID: %s", strGoodsId);
				TextView textGoodsId = (TextView)findViewById(R.id.textGoodsId);
				textGoodsId.setText(strText);

				TextView textGoodsName = (TextView)findViewById(R.id.textGoodsName);
				textGoodsName.setText(mGoodsName);

				TextView textBarcode = (TextView)findViewById(R.id.textBarcode);
				textBarcode.setText(strBarcode);

				// The formatted quantity text goes both into the edit box and through
				// Double.parseDouble into m_dbPrevQty, so it has to be a plain number string.
				String strQty = adapter.getFormatedItemTextByColumnNameInDb(0, "c_checkinput_qty");
				m_editQty.setText(strQty);
				m_dbPrevQty = Double.parseDouble(strQty);
				
			}
			else {
				// When no row matches this id, the fields stay blank.
				Toast.makeText(this, "该记录已经不存在!", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
