/*
 * Lists the return documents (docutype 3) of the current shop and department in a two-part table,
 * and lets the user narrow them by time and vendor. A header list and a data list share one set of
 * column definitions. onCreate builds the columns and calls RetrieveDocu, which joins the fixed,
 * time and vendor clauses and reloads the shared DbAccessAdapter. The buttons either change a
 * clause and reload, or launch a picker or editor; onActivityResult routes each returning screen
 * by request code. The click listeners set m_iCurRow before launching a child screen, because the
 * result handlers act on that row.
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

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class DocuBack extends Activity {
	private EditText m_editInput;
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;

	/**
	 * Request codes tell onActivityResult which launched screen is returning, so each must be
	 * distinct. REQUEST_CODE_DOCU_DO_UNAPPROVE is started from inside onActivityResult as the
	 * second step of the unapprove flow.
	 */
	private final static int REQUEST_CODE_SELECT_TIME_SPAN 	= 13101;
	private final static	int REQUEST_CODE_FILTE_BY_VENDOR= 13102;
	private final static	int REQUEST_CODE_NEW_DOCU_BACK		= 13103;
	private final static	int REQUEST_CODE_MODI_DOCUBACK		= 13104;
	private final static	int REQUEST_CODE_DOCU_OPERATE		= 13998;
	private final static		int REQUEST_CODE_DOCU_DO_UNAPPROVE	= 13999;

	/**
	 * Position of the row last clicked or long-clicked. onActivityResult requeries, removes or
	 * unapproves this position, so it stays correct only while the list has not been reloaded
	 * since the click.
	 */
	private int            m_iCurRow = 0;
	/**
	 * Time clause, set to today in onCreate. An empty string means no time limit.
	 */
	String             m_strTimeFilter = "";
	/**
	 * Built once when the instance is created, so later changes to the shop or department statics
	 * don't reach an open screen. For example, shop 2 and depart 5 give "c_docutype_id = 3 and
	 * c_shop_id = 2 and c_depart_id = 5".
	 */
	String             m_strFixFilter  = "c_docutype_id = 3 and c_shop_id = " + String.format("%d", MainActivity.m_lShopId) + " and c_depart_id = " + String.format("%d", MainActivity.m_lDepartId);
	/**
	 * Vendor clause. It is assigned only by the vendor picker result and is never cleared in this
	 * class.
	 */
	String             m_strVendorFilter = "";

	/**
	 * RetrieveDocu passes this same list to the data adapter, so the header and the rows keep the
	 * same column order.
	 */
	private ArrayList<ColumnProperty>   m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Created without a context; onCreate sets m_context before attaching it. Every query reuses
	 * this one adapter instead of creating a new one.
	 */
	private DbAccessAdapter             m_adapterForListView = new DbAccessAdapter(null);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.docu_back);

		Intent intent = getIntent();
		// Both flags default to false, so a caller that omits the extras gets a screen that
		// refuses new documents.
		m_blCanEdit = intent.getBooleanExtra("edit", false);
		m_blCanApprove = intent.getBooleanExtra("approve", false);

		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1, so March (2) prints as 3. Only a lower bound
		// is set, which starts the list at today.
		m_strTimeFilter = String.format("c_time >= '%d-%d-%d'", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));

		ImageButton btn;

		btn = (ImageButton)this.findViewById(R.id.btnGoBack);
		btn.setOnClickListener(onClickListener_OfGoBack);

		Button btnFilter;

		// All filter buttons share one listener, which dispatches on the view id.
		btnFilter = (Button)this.findViewById(R.id.btnToday);
		btnFilter.setOnClickListener(onClickListener);

		btnFilter = (Button)this.findViewById(R.id.btnYesterday);
		btnFilter.setOnClickListener(onClickListener);

		btnFilter = (Button)this.findViewById(R.id.btnOneWeek);
		btnFilter.setOnClickListener(onClickListener);

		btnFilter = (Button)this.findViewById(R.id.btnTimeSpan);
		btnFilter.setOnClickListener(onClickListener);

		btnFilter = (Button)this.findViewById(R.id.btnTimeAll);
		btnFilter.setOnClickListener(onClickListener);

		btnFilter = (Button)this.findViewById(R.id.btnOneVendor);
		btnFilter.setOnClickListener(onClickListener);

		btnFilter = (Button)this.findViewById(R.id.btnNewDocu);
		btnFilter.setOnClickListener(onClickListener);

		m_listViewOfColumn = (ListView)this.findViewById(R.id.listViewOfColumn);
		m_listViewOfData   = (ListView)this.findViewById(R.id.listViewOfData);

		// Clearing first keeps exactly these eight columns. ShowRowCountAndAmount finds the amount
		// column by its database name, c_in_total_amt_of_tax, so that name must stay in the list.
		m_columnPropertyArr.clear();
		m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_docuback_id", 0, Gravity.CENTER, 4));
		m_columnPropertyArr.add(new ColumnProperty("单号", "c_docuback_no", 0, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("供应商", "c_vendor_name", 105, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("制单", "c_user_name", 50, Gravity.CENTER, 0));
		m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 80, Gravity.CENTER, 22));
		m_columnPropertyArr.add(new ColumnProperty("审批", "c_approve", 35, Gravity.CENTER, 19));
		m_columnPropertyArr.add(new ColumnProperty("结算", "c_payed", 35, Gravity.CENTER, 19));
		m_columnPropertyArr.add(new ColumnProperty("金额", "c_in_total_amt_of_tax", 70, Gravity.RIGHT, 5));

		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		// The header adapter is handed the data adapter as well, linking the header to the rows.
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);

		m_listViewOfColumn.setAdapter(adapterOfColumn);

		// Must be set before rows are drawn, because the adapter was built with a null context.
		m_adapterForListView.m_context = this;
		m_listViewOfData.setAdapter(m_adapterForListView);

		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);

		// The first load uses the fixed and today clauses; the vendor clause is still empty here.
		RetrieveDocu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_SELECT_TIME_SPAN && resultCode == Activity.RESULT_OK)
		{
			Bundle bundle = data.getExtras();
			String strTimeFrom = bundle.getString("time_from");
			String strTimeTo   = bundle.getString("time_to");

			// The picker's from/to strings go into the clause as given, replacing any earlier time
			// clause.
			m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTimeFrom, strTimeTo);

			RetrieveDocu();
		}
		else if (requestCode == REQUEST_CODE_FILTE_BY_VENDOR && resultCode == Activity.RESULT_OK)
		{
			Bundle bundle = data.getExtras();
			int iVendorId = bundle.getInt("vendor_id");

			// Replaces any previous vendor clause; the time clause is kept.
			m_strVendorFilter = String.format("c_vendor_id = %d", iVendorId);

			RetrieveDocu();
		}
		else if (requestCode == REQUEST_CODE_NEW_DOCU_BACK && resultCode == 409)
		{
			// Result 409 from the new-document screen brings in only the saved record, fetched by
			// its id into the existing adapter, instead of rerunning RetrieveDocu. Any other
			// result from that screen matches no branch, so the list is not refreshed.
			Bundle bundle = data.getExtras();

			int iNewDocuId = bundle.getInt("new_docu_id");

			int iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewDocuId);
			if (iRet != 1)
			{
				Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Runs after this callback returns and reads getCount() at that moment, so the
				// scroll lands on the row count current then.
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1);
					}
				}, 200);

				ShowRowCountAndAmount();
			}
		}
		else if (requestCode == REQUEST_CODE_MODI_DOCUBACK && resultCode == 428)
		{
			// Result 428 from the edit screen drops the selected row locally without a query. This
			// test must come before the general edit branch below, which would otherwise catch it.
			m_adapterForListView.removeItem(m_iCurRow);
			m_adapterForListView.notifyDataSetChanged();

			ShowRowCountAndAmount();
		}
		else if (requestCode == REQUEST_CODE_MODI_DOCUBACK)
		{
			// Every other result from the edit screen, including cancel, requeries just the
			// selected row. On failure it toasts the error but still notifies, so the footer
			// totals are redrawn either way.
			int iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
			if (iRet != 1)
				Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			m_adapterForListView.notifyDataSetChanged();

			ShowRowCountAndAmount();
		}
		else if (requestCode == REQUEST_CODE_DOCU_OPERATE)
		{
			if (resultCode == DocuOperate.RESULT_CODE_DOCU_EDIT_LOG)
			{
				Bundle bundle = data.getExtras();
				// The edit-log choice opens EditLog for the id that the operations screen
				// returned.
				int iRcdId = bundle.getInt("docu_id");

				Intent intent = new Intent();
				intent.setClass(this, EditLog.class);
				intent.putExtra("record_id", iRcdId);
				intent.putExtra("table_name", "退货单");

				startActivity(intent);
			}
			else if (resultCode == DocuOperate.RESULT_CODE_DOCU_UNAPPROVE)
			{
				Bundle bundle = data.getExtras();

				// The id comes from the selected row, not from the returned bundle.
				int iDocuId = (int)m_adapterForListView.getItemId(m_iCurRow);

				// User groups above 1 are refused before any query runs.
				if (MainActivity.m_lUserGroupId > 1)
				{
					Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
					return;
				}

				// Re-reads the creator and approval state from vw_docuback, rather than from the
				// cached row, so the checks use current data.
				ArrayList<ColumnProperty> columnProperties = new ArrayList<ColumnProperty>();
				columnProperties.add(new ColumnProperty("c_user_id", "c_user_id", 80, Gravity.CENTER, 0));
				columnProperties.add(new ColumnProperty("c_approve", "c_approve", 80, Gravity.CENTER, 4));

				String strReadFrom = "vw_docuback";
				String strFilter = "c_docuback_id = " + Integer.toString(iDocuId);
				DbAccessAdapter adapter = new DbAccessAdapter(this);
				adapter.setProperties("退货单", strReadFrom, "", "c_docuback_id", strFilter, "", columnProperties, 0, false, false);

				int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
				if (iRet != 1)
				{
					Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
				}
				else if (adapter.getCount() > 0)
				{
					String strUserId = adapter.getFormatedItemTextByColumnNameInDb(0, "c_user_id");
					String strApprove = adapter.getItemTextByColumnNameInDb(0, "c_approve");

					// An approval text of "0" means already unapproved. Otherwise only the
					// creator, whose c_user_id equals MainActivity.m_lUserId, gets the yes/no
					// dialog; its OK result lands in the REQUEST_CODE_DOCU_DO_UNAPPROVE branch.
					if (strApprove.equals("0"))
					{
						Toast.makeText(this, "该单据已经被撤销审批!", Toast.LENGTH_SHORT).show();
					}
					else
					{
						// The formatted id goes through StringToDouble and a cast to long; for
						// example "12" gives 12.
						long lUserId = (long) MainActivity.StringToDouble(strUserId);
						if (lUserId != MainActivity.m_lUserId)
							Toast.makeText(this, "非开单人不能撤销审批!", Toast.LENGTH_SHORT).show();
						else
						{
							Intent intent = new Intent();
							intent.setClass(this, DialogYesNo.class);
							intent.putExtra("message", "确定要撤销审批?");
							intent.putExtra("int_value", 0);

							startActivityForResult(intent, REQUEST_CODE_DOCU_DO_UNAPPROVE);
						}
					}
				}
				else
				{
					// Zero rows means the record no longer exists in the view.
					Toast.makeText(this, "该单据已经不存在!", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if (requestCode == REQUEST_CODE_DOCU_DO_UNAPPROVE && resultCode == Activity.RESULT_OK)
		{
			// Runs after the user confirms, and still relies on m_iCurRow pointing at the
			// long-clicked row.
			int iDocuId = (int)m_adapterForListView.getItemId(m_iCurRow);

			String strValues = String.format("c_approve = 0", MainActivity.m_lUserId);
			// sqlUpdate writes c_approve = 0 to that t_docuback record. It returns 1 on success;
			// otherwise the message comes from the login info.
			int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "退货单", "t_docuback", "c_docuback_id", strValues, iDocuId);

			if (iRet != 1)
			{
				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this, "撤销完成!", Toast.LENGTH_SHORT).show();

				// Requeries only this row so its approval column changes. The footer is not
				// recomputed here.
				iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
				if (iRet != 1)
					Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
				m_adapterForListView.notifyDataSetChanged();
			}

		}
	}

	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();

			// Always reports RESULT_CANCELED with an empty intent to the caller.
			DocuBack.this.setResult(Activity.RESULT_CANCELED, intent);

			DocuBack.this.finish();
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
		int id = v.getId();
		if (id == R.id.btnToday)
			onButtonToday();
		else if (id == R.id.btnYesterday)
			onButtonYesterday();
		else if (id == R.id.btnOneWeek)
			onButtonOneWeek();
		else if (id == R.id.btnTimeSpan)
			onButtonTimeSpan();
		else if (id == R.id.btnTimeAll)
			onButtonTimeAll();
		else if (id == R.id.btnOneVendor)
			onButtonOneVendor();
		else if (id == R.id.btnNewDocu)
			onButtonNewDocu();
		}
	};

	/**
	 * Has only a lower bound, so rows dated after today also match.
	 */
	void onButtonToday()
	{
		Calendar cal = Calendar.getInstance();
		m_strTimeFilter = String.format("c_time >= '%d-%d-%d'", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		RetrieveDocu();
	}
	/**
	 * Covers all of yesterday, from its start to 23:59:59. Calendar.add rolls back across month
	 * and year, so on the first of a month it picks the previous month's last day.
	 */
	void onButtonYesterday()
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -1);
		String strTime1 = String.format("%d-%d-%d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		String strTime2 = String.format("%d-%d-%d 23:59:59", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);
		RetrieveDocu();
	}
	/**
	 * Runs from the start of the date seven days ago to the end of today, eight calendar days
	 * inclusive; for example, on the 10th it covers the 3rd to the 10th.
	 */
	void onButtonOneWeek()
	{
		Calendar calToday = Calendar.getInstance();
		calToday.get(Calendar.MONTH);

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -7);
		String strTime1 = String.format("%d-%d-%d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		String strTime2 = String.format("%d-%d-%d 23:59:59", calToday.get(Calendar.YEAR), calToday.get(Calendar.MONTH) + 1, calToday.get(Calendar.DAY_OF_MONTH));
		m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);
		RetrieveDocu();
	}
	void onButtonTimeSpan()
	{
		// The chosen span comes back through onActivityResult.
		Intent intent = new Intent();
		intent.setClass(this, SelectTimeSpan.class);
		startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);
	}
	void onButtonTimeAll()
	{
		// Removes only the time limit; the fixed and vendor clauses still apply.
		m_strTimeFilter = "";
		RetrieveDocu();
	}

	void onButtonOneVendor()
	{
		Intent intent = new Intent();
		intent.setClass(this, SelectVendor.class);
		startActivityForResult(intent, REQUEST_CODE_FILTE_BY_VENDOR);
	}

	void onButtonNewDocu()
	{
		// Checks run in order: edit permission, then a logged-in user (id 0 means no login), then
		// whether this is the chain headquarters (multi-depart and header flags both 1).
		if (m_blCanEdit == false)
		{
			Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (MainActivity.m_lUserId == 0)
		{
			Toast.makeText(this, "未登录!", Toast.LENGTH_SHORT).show();
			return;
		}

		// 连锁总部不允许退货
		if (MainActivity.m_lIsMultyDepart == 1 && MainActivity.m_lIsHeader == 1)
		{
			Toast.makeText(this, "连锁总部不允许退货!", Toast.LENGTH_SHORT).show();
			return;
		}

		// 先获取lastDocuId
		int iDocuId = MainActivity.m_mainActivity.getLastDocuId(MainActivity.DOCU_TYPE_BACK);
		if (iDocuId > 0)
		{
			// 更新创建人
			MainActivity.m_mainActivity.updateDocuUser(iDocuId, MainActivity.m_dbAccess.m_loginInfo.mUserId);

			// 更新店面和部门ID
			MainActivity.m_mainActivity.updateDocuShopAndDepart(iDocuId, MainActivity.m_dbAccess.m_loginInfo.mShopId, MainActivity.m_dbAccess.m_loginInfo.mDepartId);
		}
		else
		{
			// 新建本地Docu
			int iVendorId = getFirstVendorId();

			// 抓取第一个客户ID
			int iClientId = getFirstClientId();

			// A result of 0 or less stops here. A vendor or client id of 0 from a failed lookup is
			// still passed in.
			iDocuId = MainActivity.m_mainActivity.newLocalDocu(MainActivity.m_dbAccess.m_loginInfo, MainActivity.DOCU_TYPE_BACK, iVendorId, iClientId);
			if (iDocuId <= 0)
			{
				Toast.makeText(this, "新建退货单失败!", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// The new-document screen's result 409 is handled in onActivityResult.
		Intent intent = new Intent();
		intent.setClass(this, NewDocuBack.class);
		intent.putExtra("docu_id", iDocuId);
		startActivityForResult(intent, REQUEST_CODE_NEW_DOCU_BACK);
	}

	/**
	 * Field initializers run before onCreate, which then overwrites these defaults from the intent
	 * extras.
	 */
	boolean m_blCanEdit = false;
	boolean m_blCanApprove = false;

	/**
	 * Joins the non-empty clauses with " and " in fixed, time, vendor order; for example, fixed,
	 * then "c_time >= '…'", then "c_vendor_id = 7". It reads from vw_docuback_full with t_docuback
	 * and key c_docuback_id, and returns false after toasting on failure.
	 */
	boolean RetrieveDocu()
	{
		String strFilter = m_strFixFilter;

		if (m_strTimeFilter.isEmpty() == false)
		{
			// m_strFixFilter is never reassigned, so the first clause is always present and the
			// else branches are not reached here.
			if (strFilter.isEmpty() == false)
				strFilter += " and " + m_strTimeFilter;
			else
				strFilter = m_strTimeFilter;
		}
		if (m_strVendorFilter.isEmpty() == false)
		{
			if (strFilter.isEmpty() == false)
				strFilter += " and " + m_strVendorFilter;
			else
				strFilter = m_strVendorFilter;
		}
		m_adapterForListView.setProperties("退货单", "vw_docuback_full", "t_docuback", "c_docuback_id", strFilter, "c_time", m_columnPropertyArr, 0, false, false);

		// 1 means success; the footer is refreshed only then.
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
		if (iRet != 1)
		{
			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			return false;
		}

		ShowRowCountAndAmount();
		return true;
	}

	private AdapterView.OnItemClickListener onItemClickListener =new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The row is recorded in both the adapter and m_iCurRow before launching, because the
			// edit result acts on m_iCurRow.
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;

			int iRcdId = (int)m_adapterForListView.getItemId(position);

			Intent intent = new Intent();
			intent.setClass(DocuBack.this, DocuBackEdit.class);
			intent.putExtra("docuback_id", iRcdId);
			intent.putExtra("edit", m_blCanEdit);
			intent.putExtra("approve", m_blCanApprove);

			startActivityForResult(intent, REQUEST_CODE_MODI_DOCUBACK);
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;

			int iId = (int)m_adapterForListView.getItemId(position);

			// Unapproved documents ("0") go straight to the edit log. Approved ones open the
			// operations screen, whose result is handled under REQUEST_CODE_DOCU_OPERATE.
			String strApprove = m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow, "c_approve");
			if (strApprove.equals("0"))
			{
				Intent intent = new Intent();
				intent.setClass(DocuBack.this, EditLog.class);
				intent.putExtra("record_id", iId);
				intent.putExtra("table_name", "退货单");

				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(DocuBack.this, DocuOperate.class);
				intent.putExtra("docu_id", iId);

				startActivityForResult(intent, REQUEST_CODE_DOCU_OPERATE);
			}
			// Returning true consumes the long press, so the ordinary click listener does not also
			// fire.
			return true;
		}
	};

	void ShowRowCountAndAmount()
	{
		TextView textView = (TextView)this.findViewById(R.id.textSum);

		// Sums the amount column found by its database name and prints two decimals; for example,
		// rows of 10, 20.5 and 4.25 show 3 rows and 34.75.
		String strTotal = String.format("合计 :      %d行        总金额: %.2f", m_adapterForListView.getCount(), m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_in_total_amt_of_tax")));

		textView.setText(strTotal);
	}

	int getFirstVendorId()
	{
		// Queries the t_vendor row with the smallest c_vendor_id among c_is_vendor = 1 rows. It
		// returns 0 on a failed query or when no row matches.
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, Gravity.CENTER, 0));

		String strFilter = "c_vendor_id = (select min(c_vendor_id) from t_vendor where c_is_vendor = 1)";

		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("供货商名称子表", "t_vendor", "", "c_vendor_id", strFilter, "", columnPropertyArr, 0, false, false);

		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1)
		{
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			return 0;
		}


		// Column 0 is the id text, parsed as a double and rounded; for example "15" gives 15.
		if (adapter.getCount() > 0)
			return (int)Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
		else
			return 0;
	}

	// 获得最小的客户ID
	int getFirstClientId()
	{
		// Follows the same pattern on t_client with c_is_client = 1. Only column 0 feeds the
		// result, and it returns 0 on a failed query or when no row matches.
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("客户编号", "c_client_no", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name", 80, Gravity.CENTER, 0));

		String strFilter = "c_client_id = (select min(c_client_id) from t_client where c_is_client = 1)";

		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("客户名称子表", "t_client", "", "c_client_id", strFilter, "", columnPropertyArr, 0, false, false);

		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1)
		{
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			return 0;
		}


		if (adapter.getCount() > 0)
			return (int)Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
		else
			return 0;
	}
}
