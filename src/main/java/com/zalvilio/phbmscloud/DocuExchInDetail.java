/*
 * Shows one transfer-in document, chosen by the "docuout_id" extra: its header at the top and its
 * goods lines in a list. A user with approve rights can mark the document accepted. onCreate loads
 * the user's permissions first, then builds one column list that both the header list view and the
 * data adapter use. It then loads the document header through getAndShowDocuInfo and queries the
 * lines only if that header row exists. The accept button re-reads the header and asks for
 * confirmation in DialogYesNo; onActivityResult then writes the acceptance and refreshes the
 * header. Tapping a line opens its detail screen, and a long press opens the goods operation
 * screen.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class DocuExchInDetail extends Activity {

	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	private TextView m_txtTime;

	/**
	 * Id of the document on screen, taken from the "docuout_id" extra (0 if absent); it filters
	 * the header query, the line query and the acceptance update.
	 */
	private int m_iCurDocuId = 0;
	private int m_iVendorId = 0;

	/**
	 * Set by getAndShowDocuInfo from c_approve and c_accepted: the text "0" means false, any other
	 * text means true; they keep their old values when the header query fails.
	 */
	boolean m_blApproved = false;
	boolean m_blAccepted = false;
	private int m_iCurRow = 0;

	/**
	 * Result of the first header load in onCreate; the line query runs only when this is true.
	 */
	boolean m_blDocuExists = false;

	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	private DbAccessAdapter m_adapterForListView; // 数据

	public final static int REQUEST_CODE_ACCEPT_DOCU = 2011;
	public final static int REQUEST_CODE_GOODS_EXCH_IN_DETAIL = 2020;

	// 构造函数
	public DocuExchInDetail() {
		// The adapter is created without a context; onCreate assigns m_context before the adapter
		// is configured or queried.
		m_adapterForListView = new DbAccessAdapter(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.docu_exch_in_detail);

		// 获取传递的参数
		Intent intent = getIntent();
		int iDocuOutId = intent.getIntExtra("docuout_id", 0);
		m_iCurDocuId = iDocuOutId;
		// Item id of a line to make current after loading; 0 or less leaves the current row
		// unchanged.
		int iTempRcdId = intent.getIntExtra("temp_record_id", 0);
		// Must run before the accept button can be used, because it sets m_blCanApprove.
		getPopedom(); // 获取菜单权限

		m_txtTime = (TextView)findViewById(R.id.txtTime);

		// 返回按钮
		ImageButton BtnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
		BtnGoBack.setOnClickListener(onClickListener_OfGoBack);

		// 验收按钮
		Button BtnAccept = (Button) findViewById(R.id.btnAccept);
		BtnAccept.setOnClickListener(onClickListenerAccept);

		// 列表
		m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);

		// 设置字段名
		m_columnPropertyArr.clear();
		// The same column list feeds the header ColumnAdapter and the data adapter, so column
		// names and widths stay aligned between the two list views.
		m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0,
				Gravity.CENTER,
				4));
		m_columnPropertyArr.add(new ColumnProperty("品名", "c_goods_name", 330,
				Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name", 0,
				Gravity.CENTER, 0));
		m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec", 0,
				Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("数量", "c_out_qty", 90,
				Gravity.RIGHT,
				6));
		m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", 0,
				Gravity.RIGHT,
				6));
		m_columnPropertyArr.add(new ColumnProperty("金额", "c_in_taxamount", 0,
				Gravity.RIGHT,
				6));

		// 设置字段adapter
		ColumnAdapter adapterOfColumn;
		adapterOfColumn = new ColumnAdapter(this);
		adapterOfColumn.setColumnProperty(m_columnPropertyArr,
				m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);

		m_adapterForListView.m_context = this;
		// The adapter is first configured with the filter "c_docuout_id  = 0" so it is ready when
		// attached to the list; it is reconfigured with the real document id further down, and no
		// query runs in between.
		m_adapterForListView.setProperties("调拨入库单明细", "vw_goodsin_exch", "",
				"c_goodsout_id" // 只读字段
				, "c_docuout_id  = 0", // 把单据ID设为 0
				"c_goodsout_id"
				, m_columnPropertyArr, 0, false, false);
		m_listViewOfData.setAdapter(m_adapterForListView);

		// 点击显示明细
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		// 设置长按事件监听器
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);

		// Besides reporting whether the document exists, this sets the approval flags and fills
		// the title, department and time views.
		m_blDocuExists =  getAndShowDocuInfo();
		String strSql;
		// 按单据ID过滤明细
		strSql = String.format("c_docuout_id = %d", m_iCurDocuId);

		m_adapterForListView.setProperties("调拨入库单明细", "vw_goodsin_exch", "",
				"c_goodsout_id"
				, strSql,
				"c_goodsout_id"
				, m_columnPropertyArr, 0, false, false);

		if(m_blDocuExists)
		{
			// A return value of 1 means success; on any other value the adapter's error text is
			// shown, and the current-row step below still runs.
			int iRet=MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
			if(iRet != 1)
			{

				Toast.makeText(this,m_adapterForListView.m_strErrMsg,Toast.LENGTH_SHORT).show();
			}
			if(iTempRcdId > 0)
			{
				m_adapterForListView.setCurRowByItemId(iTempRcdId); //为了显示调出商品指定当前行
			}
		}
		// Runs even when the document was not found or the query failed.
		ShowRowCountAndTotalAmount();
	}

	// 接收传递过来的值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only when the confirmation dialog returns RESULT_OK; it sets c_accepted to 1,
		// stamps the acceptance time with the server's getdate() and records the current user on
		// the t_docuout row keyed by m_iCurDocuId.
		if (requestCode == REQUEST_CODE_ACCEPT_DOCU && resultCode == RESULT_OK) {
			String strValues = String
					.format("c_accepted = 1,c_time_accepted = getdate(),c_acceptuser_id = %d",
							MainActivity.m_lUserId);
			int iRet = MainActivity.m_mainActivity.sqlUpdate(
					MainActivity.m_dbAccess.m_loginInfo, "调拨入库单",
					"t_docuout", "c_docuout_id", strValues, m_iCurDocuId);
			if (iRet != 1) // 更新不成功
			{
				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
			}
			// The header is re-read whether or not the update succeeded, so m_blAccepted matches
			// the database before the next accept attempt.
			getAndShowDocuInfo();
			if (iRet == 1) {
				Toast.makeText(this, "入库审批完成!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	void onButtonSelectVendor() {

	}

	void onButtonEnter() {

	}

	void onButtonScan() {
	}

	void onButtonModiTime() {
	}

	/**
	 * Counts the loaded rows and sums c_out_qty to two decimals, for example 3 rows with
	 * quantities 2, 1.5 and 4 show "合计:  3行  总数量:7.50".
	 */
	void ShowRowCountAndTotalAmount() {

		int rowCount;
		String strRowCount;
		String strAmount;
		rowCount = m_adapterForListView.getCount();
		strRowCount = "" + Integer.toString(rowCount) + "行";
		strAmount = String.format("%.2f",m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_out_qty")));

		TextView txtSum = (TextView) findViewById(R.id.txtSum);
		txtSum.setText("合计:  " + strRowCount + "  总数量:" + strAmount);
	}

	// 显示单据信息
	boolean getAndShowDocuInfo() {

		// Columns of the one-row header query; the display names equal the database names.
		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();

		columnPropertyArr1.add(new ColumnProperty("c_docuout_no", "c_docuout_no",
				80, Gravity.CENTER, 0));
		columnPropertyArr1.add(new ColumnProperty("c_depart1_name",
				"c_depart1_name", 80, Gravity.CENTER, 0));
		columnPropertyArr1.add(new ColumnProperty("c_time", "c_time", 80,
				Gravity.CENTER,
				14));
		columnPropertyArr1.add(new ColumnProperty("c_approve", "c_approve", 80,
				Gravity.CENTER,
				4));
		columnPropertyArr1.add(new ColumnProperty("c_accepted", "c_accepted", 80,
				Gravity.CENTER,
				4));

		boolean blResult;
		String strReadFrom;
		String strFilter1;

		strReadFrom = "vw_docuin_exch";
		strFilter1 = "c_docuout_id = " + Integer.toString(m_iCurDocuId);

		// A new adapter is created on every call, so header data is not kept between calls; only
		// the flags and the text views carry results.
		DbAccessAdapter adapter1 = new DbAccessAdapter(this);

		adapter1.setProperties("调拨入库单", strReadFrom, "", "c_docuout_id",
				strFilter1, "", columnPropertyArr1, 0, false, false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
		if(iRet != 1)
		{
			Toast.makeText(this,adapter1.m_strErrMsg,Toast.LENGTH_SHORT).show();
			blResult = false;

		}else {
			String strDocuNo;
			String strOutDepartName;
			String strTime;
			String strApprove;
			String strAccepted;
			// Only the first row is read; the method returns true only when the query succeeded
			// and returned at least one row.
			int iItemCount = adapter1.getCount();
			if (iItemCount > 0) {
				strDocuNo = adapter1
						.getFormatedItemTextByColumnNameInDb(0, "c_docuout_no");
				strOutDepartName = adapter1
						.getFormatedItemTextByColumnNameInDb(0, "c_depart1_name");
				strTime = adapter1.getFormatedItemTextByColumnNameInDb(0,
						"c_time");
				// c_approve and c_accepted are read as raw, unformatted text before being compared
				// with "0".
				strApprove = adapter1.getItemTextByColumnNameInDb(0, "c_approve");
				strAccepted = adapter1.getItemTextByColumnNameInDb(0,
						"c_accepted");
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

				TextView txtTitle = (TextView) findViewById(R.id.txtTitle);

				txtTitle.setText("调拨入库单详情" + "    " + "单号:" + strDocuNo);

				TextView txtOutDepartName = (TextView) findViewById(R.id.txtOutDepartName);
				txtOutDepartName.setText(strOutDepartName);

				TextView txtTime = (TextView) findViewById(R.id.txtTime);
				txtTime.setText(strTime);
				blResult = true;
			} else {
				Toast.makeText(this, "该单据已经不存在!", Toast.LENGTH_SHORT).show();
				blResult = false;
			}
		}
		return blResult;

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Before opening the line detail screen, the tapped position becomes the current row.
			// The line's item id goes in as "goodsout_id", and the document's approved flag lets
			// that screen know the document state.
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;
			// getItemId returns a long, and it is narrowed to int for the extra.
			int iRcdId = (int) m_adapterForListView.getItemId(position);
			Intent intent = new Intent();
			intent.setClass(DocuExchInDetail.this, GoodsExchInDetail.class);
			intent.putExtra("online_edit", true); // 是否更新处理
			intent.putExtra("goodsout_id", iRcdId); // 明细记录ID;
			intent.putExtra("approved", m_blApproved); // 是否审核
			startActivityForResult(intent, REQUEST_CODE_GOODS_EXCH_IN_DETAIL); // 显示明细

		}
	};
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			// The goods id is read as text and converted through StringToDouble, then truncated,
			// for example "1024" becomes 1024.0 and then 1024.
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;
			String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position,
					"c_goods_id");
			int iGoodsId = (int) MainActivity.StringToDouble(strGoodsId);
			Intent intent = new Intent();
			intent.setClass(DocuExchInDetail.this, GoodsOperate.class);
			intent.putExtra("goods_id", iGoodsId);
			startActivity(intent);
			// Returning true consumes the long press, so the tap listener does not also open the
			// line detail.
			return true;
		}
	};

	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			// Closing returns RESULT_CANCELED to the caller with an empty intent.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

	void getPopedom() {

		// User group 1 gets edit and approve rights without a query; other groups read them from
		// vw_subpopedom for this submodule.
		if (MainActivity.m_lUserGroupId == 1) // 管理员组
		{
			m_blCanEdit = true;
			m_blCanApprove = true;
		} else {
			ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();

			columnPropertyArr1.add(new ColumnProperty("值", "c_edit", 80,
					Gravity.CENTER,
					4));
			columnPropertyArr1.add(new ColumnProperty("值", "c_enable_approve",
					80, Gravity.CENTER,
					4));


			String strReadFrom;
			String strFilter1;
			strReadFrom = "vw_subpopedom";
			strFilter1 = String
					.format("c_usergroup_id = %d and c_submodule_name = '调拨入库单'",
							MainActivity.m_lUserGroupId);
			DbAccessAdapter adapter1 = new DbAccessAdapter(this);

			adapter1.setProperties("", strReadFrom, "", "c_subpopedom_id",
					strFilter1, "", columnPropertyArr1, 0, false, false);
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
			// If the query fails or finds no row, both flags keep their initial false, so approval
			// is refused.
			if(iRet != 1)
			{
				Toast.makeText(this,adapter1.m_strErrMsg,Toast.LENGTH_SHORT).show();
			}
			else if (adapter1.getCount() > 0) {
				String strValue;
				// 修改单据权限
				strValue = adapter1.getFormatedItemTextByColumnNameInDb(0,
						"c_edit");
				// Only the first matching row is used; "0" denies the right and any other text
				// grants it.
				if (strValue.equals("0")) {
					m_blCanEdit = false;
				} else {
					m_blCanEdit = true;
				}
				// 是否能审批
				strValue = adapter1.getFormatedItemTextByColumnNameInDb(0,
						"c_enable_approve"); // 审批权限
				if (strValue.equals("0")) {
					m_blCanApprove = false;
				} else {
					m_blCanApprove = true;
				}
			}
		}

	}

	boolean mCanAddNewGoods = false;
	/**
	 * These fields are declared after getPopedom, but their initializers run at construction,
	 * before onCreate, so they do not overwrite what getPopedom sets.
	 */
	boolean m_blCanEdit = false;
	boolean m_blCanApprove = false;

	// 入库审批按钮
	private View.OnClickListener onClickListenerAccept = new View.OnClickListener() {
		public void onClick(View v) {
			v.getId();
			// A user without approve rights only gets a toast.
			if (!m_blCanApprove) {
				Toast.makeText(DocuExchInDetail.this, "没有审批权限!", Toast.LENGTH_SHORT).show();
			} else {
				// The header is re-read so the acceptance check uses the current database state;
				// if the document no longer exists, getAndShowDocuInfo has already shown a message
				// and nothing else happens.
				if (getAndShowDocuInfo()) {
					if (m_blAccepted) {
						Toast.makeText(DocuExchInDetail.this, "此单据已经入库审批!",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.setClass(DocuExchInDetail.this, DialogYesNo.class);
						intent.putExtra("message", "确认要进行入库审批?");
						intent.putExtra("int_value", 0);
						// The answer arrives in onActivityResult under REQUEST_CODE_ACCEPT_DOCU,
						// which performs the update.
						startActivityForResult(intent, REQUEST_CODE_ACCEPT_DOCU);
					}
				}
			}
		}
	};

}
