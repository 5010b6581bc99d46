/*
 * Shows one vendor's running account and opens the screens that add, edit, delete, inspect and
 * settle its entries. onCreate reads the vendor id, name and edit/approve rights from the
 * launching intent, defines the ledger columns and calls RetrieveAccount, which fills the shared
 * list adapter from the p_vendor_account_book procedure. Buttons and row clicks start child
 * activities under distinct request codes. onActivityResult dispatches on those codes, writes
 * inserts, deletes or updates through MainActivity, and then reloads the ledger. A delete relies
 * on the row position saved at click time still holding the same record when the editor returns.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class VendorPay extends Activity {
	/**
	 * Each screen started for a result gets its own code so onActivityResult can tell which one
	 * returned. The last two form a chain: the document picker returns first, then the settlement
	 * payment form.
	 */
	private static final int REQUEST_CODE_ADD_VENDOR_PAY = 30002;                      //新建一条供应商付款记录
	private static final int REQUEST_CODE_MODI_VENDOR_PAY = 30004;                     //编辑供应商付款
	private static final int REQUEST_CODE_ADD_VENDOR_FEE = 30005;                      //新建一条供应商费用记录
	private static final int REQUEST_CODE_MODI_VENDOR_FEE = 30006;                     //编辑供应商费用
	private static final int REQUEST_CODE_MODI_DOCUIN = 30007;                         //编辑采购入库单
	private static final int REQUEST_CODE_MODI_DOCUBACK = 30008;                       //编辑退货单
	private static final int REQUEST_CODE_SELECT_DOCU_FOR_PAY = 30009;                 //选择单据用于付款
	private static final int REQUEST_CODE_NEW_VENDOR_PAY_FOR_DOCU = 30010;             //新建一条供应商付款记录用于结算货款
	
	/**
	 * Filled from the "vendor_id" extra, defaulting to 0 when absent. Used in every insert and in
	 * both procedure calls.
	 */
	private int m_iVendorId = 0;                                              //供应商Id
	/**
	 * getStringExtra yields null when the extra is missing, and string concatenation would then
	 * print the title as null.
	 */
	private String m_strVendorName = "";
	/**
	 * Position of the last short-clicked row; the delete branches turn it back into a record id.
	 * Long clicks do not update it.
	 */
	private int m_iCurRow = 0;
	/**
	 * One column list shared by the header adapter and the data adapter, so both lists describe
	 * the same columns in the same order.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	/**
	 * Built with a null context at field initialization; onCreate attaches the activity, and every
	 * RetrieveAccount call reloads this same instance.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	
	/**
	 * Both rights are forwarded to every editor. m_blCanEdit also gates the three add buttons
	 * here.
	 */
	boolean m_blCanEdit =  false;              // 是否有权限编辑
	boolean m_blCanApprove = false;            // 是否有权限审核

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView (R.layout.vendor_pay);
		
		Intent intent = getIntent();
		// Defaults to 0 when no vendor id was passed.
		m_iVendorId = intent.getIntExtra("vendor_id", 0);
		m_strVendorName = intent.getStringExtra("vendor_name");
		
		m_blCanEdit = intent.getBooleanExtra("edit", false);
		m_blCanApprove = intent.getBooleanExtra("approve", false);
		
		TextView text;
		text = (TextView) findViewById(R.id.txtTitle);
		text.setText("供应商结算   " + m_strVendorName);

		ImageButton btnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(onClickListener_OfGoBack);
		Button btnAddPay = (Button) findViewById(R.id.btnAddPay);
		btnAddPay.setOnClickListener(onClickListener_OfAddPay);
		Button btnAddFee = (Button) findViewById(R.id.btnAddFee);
		btnAddFee.setOnClickListener(onClickListener_OfAddFee);
		Button btnDocuPay = (Button) findViewById(R.id.btnDocuPay);
		btnDocuPay.setOnClickListener(onClickListener_OfDocuPay);
		
		m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);
		
		//设置字段属性
		m_columnPropertyArr.clear();
		// Each entry is a display name followed by a database column name. c_docu_id and c_type
		// are read back by the click handlers to find the record and choose its editor.
		m_columnPropertyArr.add(new ColumnProperty("c_docu_id", "c_docu_id", 0, Gravity.CENTER, 4));
		m_columnPropertyArr.add(new ColumnProperty("c_type", "c_type", 0, Gravity.CENTER, 4));
		m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 80, Gravity.CENTER, 22));
		m_columnPropertyArr.add(new ColumnProperty("类别", "c_type_name", 40, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("付款金额", "c_debit", 80, Gravity.RIGHT, 5));
		m_columnPropertyArr.add(new ColumnProperty("采购金额", "c_credit", 80, Gravity.RIGHT, 5));
		m_columnPropertyArr.add(new ColumnProperty("余额", "c_balance", 80, Gravity.RIGHT, 5));
		m_columnPropertyArr.add(new ColumnProperty("备注", "c_memo", 0, Gravity.LEFT, 0));

		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		// The header list is bound to the same column array and the data adapter, so its headings
		// follow the data columns.
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);
		
		// The activity is attached here because the adapter was constructed before a context
		// existed.
		m_adapterForListView.m_context = this;
		m_listViewOfData.setAdapter(m_adapterForListView);
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
		
		// Initial load of the ledger; every later change reloads through the same call.
		RetrieveAccount();
	}
	
	/**
	 * Checks are ordered. For the same request code, the branch that tests a specific result code
	 * comes before the catch-all. For example, the payment editor returning 3009 deletes the
	 * record, while any other result only reloads. On failure a branch shows a toast and returns
	 * without reloading.
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		int iRet = 0;
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// With RESULT_OK the child must return extras. A missing "money" reads as 0.0 through
		// getDouble.
		if (requestCode == REQUEST_CODE_ADD_VENDOR_PAY && resultCode == RESULT_OK) {
			Bundle bundle=data.getExtras();
			double dbMoney = bundle.getDouble("money");
			String strMemo = bundle.getString("memo");
			if (strMemo != null) {
				// For example, it's becomes it''s, so the quoted literal in strValues stays
				// closed. A null memo is left as is, and %s then writes it as the text null.
				strMemo = strMemo.replace("'", "''");            // 转义单引号
			}
			
			String strColumns = "c_vendor_id,c_shop_id,c_depart_id,c_user_id,c_cash_pay,c_memo";
			// Locale.US keeps the decimal point a dot on any device locale. %.8f turns 12.5 into
			// 12.50000000.
			String strValues = String.format(Locale.US, " values (%d,%d,%d,%d,%.8f,'%s')",
					             m_iVendorId, MainActivity.m_lShopId, MainActivity.m_lDepartId, MainActivity.m_lUserId, dbMoney, strMemo);
			
			// A return of zero or below is treated as failure, and the message is read from the
			// shared login info.
			int iRet2 = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "供应商付款", "t_docuin_pay", "c_docuin_pay_id", strColumns, strValues, "");
			if (iRet2 <= 0) {
				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}

			RetrieveAccount();
		}
		else if (requestCode == REQUEST_CODE_MODI_VENDOR_PAY && resultCode == 3009) {
			// Uses the row clicked before the editor opened. The list is not reloaded between that
			// click and this result, so the position still maps to the same record.
			int iRcdId = (int) m_adapterForListView.getItemId(m_iCurRow);

			int iRet2 = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "供应商付款", "t_docuin_pay", "c_docuin_pay_id", iRcdId);
			// Success means exactly one row was deleted. Any other count shows the error and skips
			// the reload.
			if (iRet2 != 1) {
				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
			RetrieveAccount();
		}
		else if (requestCode == REQUEST_CODE_MODI_VENDOR_PAY) {
			RetrieveAccount();
		}
		else if (requestCode == REQUEST_CODE_ADD_VENDOR_FEE && resultCode == RESULT_OK) {
			Bundle bundle=data.getExtras();
			double dbMoney = bundle.getDouble("money");
			String strMemo = bundle.getString("memo");
			if (strMemo != null) {
				strMemo = strMemo.replace("'", "''");            // 转义单引号
			}
			
			String strColumns = "c_vendor_id,c_shop_id,c_depart_id,c_user_id,c_cash_pay,c_memo";
			String strValues = String.format(Locale.US, " values (%d,%d,%d,%d,%.8f,'%s')",
					             m_iVendorId, MainActivity.m_lShopId, MainActivity.m_lDepartId, MainActivity.m_lUserId, dbMoney, strMemo);
			
			int iRet2 = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "供应商费用", "t_vendorfee", "c_vendorfee_id", strColumns, strValues, "");
			if (iRet2 <= 0) {
				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}

			RetrieveAccount();
		}
		else if (requestCode == REQUEST_CODE_MODI_VENDOR_FEE && resultCode == 30010) {
			int iRcdId = (int) m_adapterForListView.getItemId(m_iCurRow);

			int iRet2 = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "供应商费用", "t_vendorfee", "c_vendorfee_id", iRcdId);
			if (iRet2 != 1) {
				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
			RetrieveAccount();
		}
		else if (requestCode == REQUEST_CODE_MODI_VENDOR_FEE) {
			RetrieveAccount();
		}
		else if (requestCode == REQUEST_CODE_MODI_DOCUIN) {
			RetrieveAccount();
		}
		else if (requestCode == REQUEST_CODE_MODI_DOCUBACK) {
			RetrieveAccount();
		}
		else if (requestCode == REQUEST_CODE_SELECT_DOCU_FOR_PAY && resultCode == RESULT_OK) {
			Bundle bundle=data.getExtras();
			int iDocuId = bundle.getInt("docu_id");
			int iDocuTypeId = bundle.getInt("docutype_id");
			double dbAmount = bundle.getDouble("amount");         // 付款金额
			
			// 根据供应商id获取应付未付金额
			ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
			columnPropertyArr.add(new ColumnProperty("total_money", "total_money", 80, Gravity.CENTER, 8));
			// Runs a stored procedure that takes the vendor id. Only the total_money column of its
			// result is defined.
			String strFilter = String.format("p_get_venodr_should_pay %d", m_iVendorId);
			DbAccessAdapter adapterForRecord = new DbAccessAdapter(this);
			adapterForRecord.setProperties("", "", "", "total_money", strFilter, "", columnPropertyArr, 0, false, true);
			iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForRecord);
			// A failed query stops the chain before the payment form opens.
			if (iRet != 1) {
				Toast.makeText(this, adapterForRecord.m_strErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the first returned row is read.
			String strTotalAmount = adapterForRecord.getItemTextByColumnNameInDb(0, "total_money");
			
			Intent i = new Intent();
			
			i.setClass(this, NewVendorPayForDocu.class);
			i.putExtra("docu_id", iDocuId);
			i.putExtra("docutype_id", iDocuTypeId);
			i.putExtra("vendor_id", m_iVendorId);
			i.putExtra("amount", dbAmount);
			// The total arrives as text and is converted to a double before it is passed on.
			i.putExtra("total_amount", MainActivity.StringToDouble(strTotalAmount));
			
			// Its result comes back through the REQUEST_CODE_NEW_VENDOR_PAY_FOR_DOCU branch below.
			startActivityForResult(i, REQUEST_CODE_NEW_VENDOR_PAY_FOR_DOCU);
		}
		else if (requestCode == REQUEST_CODE_NEW_VENDOR_PAY_FOR_DOCU && resultCode == RESULT_OK) {
			// Second step of settlement. It inserts a payment tied to the document, then marks
			// that document paid.
			Bundle bundle=data.getExtras();
			int iDocuId = bundle.getInt("docu_id");
			int iDocuTypeId = bundle.getInt("docutype_id");
			double dbAmount = bundle.getDouble("money");
			String strMemo = bundle.getString("memo");
			if (strMemo != null) {
				strMemo = strMemo.replace("'", "''");            // 转义单引号
			}
			
			// Compared with a plain payment, this adds the document id and a c_is_in flag.
			String strColumns = "c_vendor_id,c_shop_id,c_depart_id,c_user_id,c_cash_pay,c_memo,c_docu_id,c_is_in";
			String strValues;
			// Type 1 writes c_is_in = 1. Any other type value goes to the return-document form and
			// writes 0; for example, type 2 ends the values with ",0)".
			if (iDocuTypeId == 1) {            // 采购入库单
				strValues = String.format(Locale.US, " values (%d,%d,%d,%d,%.8f,'%s',%d,1)",
									  m_iVendorId, MainActivity.m_lShopId, MainActivity.m_lDepartId, MainActivity.m_lUserId,
									  dbAmount, strMemo, iDocuId);
			}
			else {                             // 退货单
				strValues = String.format(Locale.US, " values (%d,%d,%d,%d,%.8f,'%s',%d,0)",
						  m_iVendorId, MainActivity.m_lShopId, MainActivity.m_lDepartId, MainActivity.m_lUserId,
						  dbAmount, strMemo, iDocuId);
			}

			int iRet2 = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "供应商付款", "t_docuin_pay", "c_docuin_pay_id", strColumns, strValues, "");
			// If the insert fails, the branch returns before any document is marked paid.
			if (iRet2 <= 0) {
				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Runs only after the payment row exists. If the update fails, a toast is shown but
			// the payment stays and the ledger is still reloaded.
			if (iDocuTypeId == 1) {            // 采购入库单
				// getdate() is part of the SQL text, so the paid time is taken by the database,
				// not the device. The same text is used for both document tables.
				String strValues1 = String.format("c_payed = 1,c_payuser_id = %d,c_time_payed = getdate()", MainActivity.m_lUserId);
				int iRet1 = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "采购入库单", "t_docuin", "c_docuin_id", strValues1, iDocuId);
				if (iRet1 != 1) {
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				}
			}
			else {                             // 退货单
				String strValues1 = String.format("c_payed = 1,c_payuser_id = %d,c_time_payed = getdate()", MainActivity.m_lUserId);
				int iRet1 = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "退货单", "t_docuback", "c_docuback_id", strValues1, iDocuId);
				if (iRet1 != 1) {
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				}
			}

			RetrieveAccount();
		}
	}


	/**
	 * Returns RESULT_CANCELED with an empty intent to whoever started this screen.
	 */
	private OnClickListener onClickListener_OfGoBack = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};
	
	/**
	 * Requires the edit right. The new payment comes back through the REQUEST_CODE_ADD_VENDOR_PAY
	 * branch.
	 */
	private OnClickListener onClickListener_OfAddPay = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!m_blCanEdit) {
				Toast.makeText(VendorPay.this, "没有权限!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent();
			
			intent.setClass(VendorPay.this, NewVendorPay.class);
			startActivityForResult(intent, REQUEST_CODE_ADD_VENDOR_PAY);
		}
	};

	/**
	 * Requires the edit right. The new fee comes back through the REQUEST_CODE_ADD_VENDOR_FEE
	 * branch.
	 */
	private OnClickListener onClickListener_OfAddFee = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!m_blCanEdit) {
				Toast.makeText(VendorPay.this, "没有权限!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent();
			
			intent.setClass(VendorPay.this, NewVendorFee.class);
			startActivityForResult(intent, REQUEST_CODE_ADD_VENDOR_FEE);
		}
	};
	
	/**
	 * Requires the edit right. Passes the vendor id so the picker can list that vendor's
	 * documents.
	 */
	private OnClickListener onClickListener_OfDocuPay = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!m_blCanEdit) {
				Toast.makeText(VendorPay.this, "没有权限!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent i = new Intent();
			
			i.setClass(VendorPay.this, VendorDocuPay.class);
			i.putExtra("vendor_id", m_iVendorId);
			startActivityForResult(i, REQUEST_CODE_SELECT_DOCU_FOR_PAY);
		}
	};
	
	/**
	 * Saves the position for a later delete, then routes on the row's c_type: "1" purchase
	 * receipt, "2" return, "3" payment, "4" fee. Any other value does nothing. For payments and
	 * fees, the record is read again from its own table so the editor gets its current amount,
	 * approval state and memo.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;
			
			int iRcdId = (int) m_adapterForListView.getItemId(position);
			String strType = m_adapterForListView.getFormatedItemTextByColumnNameInDb(position, "c_type");
			
			// Document editors receive only the id and the rights and load the document
			// themselves.
			if (strType.equals("1")) {              // 采购入库单
				Intent intent = new Intent();
				
				intent.setClass (VendorPay.this, DocuInEdit.class);
				intent.putExtra("docuin_id", iRcdId);
				intent.putExtra("edit", m_blCanEdit);
				intent.putExtra("approve", m_blCanApprove);
				
				startActivityForResult(intent, REQUEST_CODE_MODI_DOCUIN);
			}
			else if (strType.equals("2")) {        // 退货单
				Intent intent = new Intent();
				
				intent.setClass(VendorPay.this, DocuBackEdit.class);
				intent.putExtra("docuback_id", iRcdId);
				intent.putExtra("edit", m_blCanEdit);
				intent.putExtra("approve", m_blCanApprove);
				
				startActivityForResult(intent, REQUEST_CODE_MODI_DOCUBACK);
			}
			else if (strType.equals("3")) {        // 供应商付款
				//设置字段属性
				int iRet = 0;
				// Reads only the fields the payment editor needs, keyed by c_docuin_pay_id.
				ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
				columnPropertyArr.add(new ColumnProperty("c_docuin_pay_id", "c_docuin_pay_id", 80, Gravity.CENTER, 4));
				columnPropertyArr.add(new ColumnProperty("c_cash_pay", "c_cash_pay", 80, Gravity.CENTER, 8));
				columnPropertyArr.add(new ColumnProperty("c_approve", "c_approve", 80, Gravity.CENTER, 4));
				columnPropertyArr.add(new ColumnProperty("c_memo", "c_memo", 80, Gravity.CENTER, 0));

				// 从数据库中读取记录
				String strFilter = String.format("c_docuin_pay_id = %d", iRcdId);
				DbAccessAdapter adapterForRecord = new DbAccessAdapter(VendorPay.this);
				adapterForRecord.setProperties("供应商付款", "t_docuin_pay", "", "c_docuin_pay_id", strFilter, "", columnPropertyArr, 0, false, false);
				iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForRecord);
				// Both a failed query and a missing row stop before the editor opens.
				if (iRet != 1) {
					Toast.makeText(VendorPay.this, adapterForRecord.m_strErrMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				if (adapterForRecord.getCount() <= 0) {
					Toast.makeText(VendorPay.this, "该付款记录不存在!", Toast.LENGTH_SHORT).show();
					return;
				}
				String strMoney = adapterForRecord.getFormatedItemTextByColumnNameInDb(0, "c_cash_pay");
				String strApprove = adapterForRecord.getFormatedItemTextByColumnNameInDb(0, "c_approve");
				String strMemo = adapterForRecord.getFormatedItemTextByColumnNameInDb(0, "c_memo");
				
				boolean blApprove = false;
				// Any c_approve text other than "0" counts as approved; for example, "1" gives
				// true.
				if (!strApprove.equals("0")) {
					blApprove = true;
				}

				Intent intent = new Intent();
				
				intent.setClass (VendorPay.this, VendorPayEdit.class);
				intent.putExtra("record_id", iRcdId);
				intent.putExtra("money", MainActivity.StringToDouble(strMoney));
				intent.putExtra("approved", blApprove);
				intent.putExtra("memo", strMemo);
				
				intent.putExtra("edit", m_blCanEdit);
				intent.putExtra("approve", m_blCanApprove);
				
				// Its result is handled by the REQUEST_CODE_MODI_VENDOR_PAY branches: delete on
				// 3009, otherwise reload.
				startActivityForResult(intent, REQUEST_CODE_MODI_VENDOR_PAY);
			}
			else if (strType.equals("4")) {        // 供应商费用
				//设置字段属性
				int iRet = 0;
				// Same lookup as the payment branch, but against t_vendorfee keyed by
				// c_vendorfee_id.
				ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
				columnPropertyArr.add(new ColumnProperty("c_vendorfee_id", "c_vendorfee_id", 80, Gravity.CENTER, 4));
				columnPropertyArr.add(new ColumnProperty("c_cash_pay", "c_cash_pay", 80, Gravity.CENTER, 8));
				columnPropertyArr.add(new ColumnProperty("c_approve", "c_approve", 80, Gravity.CENTER, 4));
				columnPropertyArr.add(new ColumnProperty("c_memo", "c_memo", 80, Gravity.CENTER, 0));

				// 从数据库中读取记录
				String strFilter = String.format("c_vendorfee_id = %d", iRcdId);
				DbAccessAdapter adapterForRecord = new DbAccessAdapter(VendorPay.this);
				adapterForRecord.setProperties("供应商费用", "t_vendorfee", "", "c_vendorfee_id", strFilter, "", columnPropertyArr, 0, false, false);
				iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForRecord);
				if (iRet != 1) {
					Toast.makeText(VendorPay.this, adapterForRecord.m_strErrMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				if (adapterForRecord.getCount() <= 0) {
					Toast.makeText(VendorPay.this, "该付款记录不存在!", Toast.LENGTH_SHORT).show();
					return;
				}
				String strMoney = adapterForRecord.getFormatedItemTextByColumnNameInDb(0, "c_cash_pay");
				String strApprove = adapterForRecord.getFormatedItemTextByColumnNameInDb(0, "c_approve");
				String strMemo = adapterForRecord.getFormatedItemTextByColumnNameInDb(0, "c_memo");
				
				boolean blApprove = false;
				if (!strApprove.equals("0")) {
					blApprove = true;
				}

				Intent intent = new Intent();
				
				intent.setClass (VendorPay.this, VendorFeeEdit.class);
				intent.putExtra("record_id", iRcdId);
				intent.putExtra("money", MainActivity.StringToDouble(strMoney));
				intent.putExtra("approved", blApprove);
				intent.putExtra("memo", strMemo);
				
				intent.putExtra("edit", m_blCanEdit);
				intent.putExtra("approve", m_blCanApprove);
				
				// Its result is handled by the REQUEST_CODE_MODI_VENDOR_FEE branches: delete on
				// 30010, otherwise reload.
				startActivityForResult(intent, REQUEST_CODE_MODI_VENDOR_FEE);
			}
	   }
	};
	
	/**
	 * Opens the change history of the row's record, passing the record id and the table's display
	 * name. It uses startActivity, so no result or reload follows. Returning true consumes the
	 * long press, so no short click is fired after it.
	 */
	private OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			m_adapterForListView.setCurRow(position);
			
			int iId = (int) m_adapterForListView.getItemId(position);
			String strType = m_adapterForListView.getFormatedItemTextByColumnNameInDb(position, "c_type");
			
			if (strType.equals("1")) {              // 采购入库单
				Intent i = new Intent();
				
				i.setClass(VendorPay.this, EditLog.class);
				
				i.putExtra("record_id", iId);
				i.putExtra("table_name", "采购入库单");
				
				startActivity(i);
			}
			else if (strType.equals("2")) {         // 退货单
				Intent i = new Intent();
				
				i.setClass(VendorPay.this, EditLog.class);
				
				i.putExtra("record_id", iId);
				i.putExtra("table_name", "退货单");
				
				startActivity(i);
			}
			else if (strType.equals("3")) {         // 供应商付款
				Intent i = new Intent();
				
				i.setClass(VendorPay.this, EditLog.class);
				
				i.putExtra("record_id", iId);
				i.putExtra("table_name", "供应商付款");
				
				startActivity(i);
			}
			else if (strType.equals("4")) {         // 供应商费用
				Intent i = new Intent();
				
				i.setClass(VendorPay.this, EditLog.class);
				
				i.putExtra("record_id", iId);
				i.putExtra("table_name", "供应商费用");
				
				startActivity(i);
			}

			return true;
		}
	};

	/**
	 * Reloads the ledger into the shared adapter. The range runs from the fixed start 1971-01-01
	 * to one year after today, so the range reaches back to that fixed start. Returns true only
	 * when the query reports 1; otherwise it shows the adapter's error and returns false.
	 */
	boolean RetrieveAccount() {
		int iRet = 0;
		boolean blResult = false;
		
		Calendar ca = Calendar.getInstance();              		// ca是当前日期的一个日历
		ca.add(Calendar.YEAR, 1);
		// Calendar months count from 0, hence the +1. The numbers are not zero-padded, so month 3,
		// day 5 of year Y gives Y-3-5.
		String strTimeEnd = String.format("%d-%d-%d", ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DAY_OF_MONTH));
		String strFilter = String.format("p_vendor_account_book %d,'1971-01-01','%s'", m_iVendorId, strTimeEnd);
		// c_docu_id is passed in the key column position, and getItemId readings in the click
		// handlers come from this adapter.
		m_adapterForListView.setProperties("供应商往来账", "", "", "c_docu_id", strFilter, "", m_columnPropertyArr, 0, false, true);
		
		iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
		if (iRet != 1) {
			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else {
			blResult = true;
		}
		
		return blResult;
	}
	
}
