/*
 * Shows the client list (t_client rows with c_client_id above 2 and c_is_client = 1) as a header
 * list and a data list that share one column layout. Tapping a row opens NewClient with that
 * client's fields, and long-pressing opens EditLog for it. The two add buttons open NewClient or
 * BatchAddClient, and both require the "edit" extra to be true. onActivityResult then updates the
 * shared adapter in place by appending the new row, requerying the edited row, deleting the row or
 * reloading everything. m_iCurRow records the row these results apply to and survives recreation
 * through its item id.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

//移动终端的客户选择界面
public class Client extends Activity {
	/**
	 * Request codes that onActivityResult uses to tell which child screen has returned.
	 */
	public static final int REQUEST_CODE_ADD_CLIENT = 1281;
	public static final int REQUEST_CODE_MODI_CLIENT = 1282;
	public static final int REQUEST_CODE_ADD_FROM_PHONE_BOOK = 0x0503; 

	private ListView m_listViewOfColumn; 
	private ListView m_listViewOfData; 

	boolean m_blCanEdit = false;						// 是否有修改权限
	/**
	 * Position of the row the user last tapped, or -1 when there is none; the modify and delete
	 * results act on this row.
	 */
	int m_iCurRow = -1; 

	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Created with no context; onCreate assigns m_context before setProperties and the first
	 * query.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client);

		Intent intent = getIntent();
		// Defaults to false, so without the extra both add buttons only show a no-rights message.
		m_blCanEdit = intent.getBooleanExtra("edit", false);
		
		ImageButton btnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(onClickListener_OfGoBack);

		Button btnAdd = (Button)findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(onClickListener_OfAdd);

		Button btnAddFromPhoneBook = (Button)findViewById(R.id.btnAddFromPhoneBook);
		btnAddFromPhoneBook.setOnClickListener(onClickListener_OfAddFromPhoneBook);
		
		m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);
		
		m_columnPropertyArr.clear();
		// Width-0 columns such as id, phone, contact, address and account are still loaded, and
		// the item click reads them back to fill the edit screen.
		m_columnPropertyArr.add(new ColumnProperty("c_client_id", "c_client_id", 0, Gravity.CENTER, 4));
		m_columnPropertyArr.add(new ColumnProperty("编号", "c_client_no", 50, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("名称", "c_client_name", 160, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("电话", "c_client_phone", 0, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("联系人", "c_client_linkman", 0, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("地址", "c_client_addr", 0, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("账号", "c_client_account_no", 0, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("独立售价", "c_use_own_price", 60, Gravity.CENTER, 19));

		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		// The header adapter and the data adapter get the same property list, so a column change
		// here affects both lists.
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);

		m_adapterForListView.m_context = this;
		m_adapterForListView.setProperties("客户资料", "t_client", "t_client", "c_client_id", "c_client_id > 2 and c_is_client = 1", "c_client_no", m_columnPropertyArr, 0, false, false);
		m_listViewOfData.setAdapter(m_adapterForListView);

		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);

		// A failed load is only reported by a toast; the screen stays open.
		if (MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1) {
			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}

		// Once data exists, the first row becomes current by default.
		if (m_adapterForListView.getCount() > 0) {
			m_iCurRow = 0;
		}
		// After recreation the saved item id is looked up in the freshly loaded rows; if that
		// lookup yields no row, m_iCurRow keeps its default.
		if (savedInstanceState != null) {
			m_adapterForListView.setCurRowByItemId(savedInstanceState.getLong("cur_row_id", -1));
			if (m_adapterForListView.getCurRow() >= 0)
				m_iCurRow = m_adapterForListView.getCurRow();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the item id rather than the position, so the same client is found again after the
		// list is re-queried.
		if (m_iCurRow >= 0)
			outState.putLong("cur_row_id", m_adapterForListView.getItemId(m_iCurRow));
	}

	private OnClickListener onClickListener_OfGoBack = new OnClickListener() {
		public void onClick(View arg0) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);

			finish();
		}
	};

	private OnClickListener onClickListener_OfAdd = new OnClickListener() {
		public void onClick(View arg0) {
			if (!m_blCanEdit) {
				Toast.makeText(Client.this, "没有权限!", Toast.LENGTH_SHORT).show();
			}
			else {
				Intent intent = new Intent();
				intent.setClass(Client.this, NewClient.class);
				intent.putExtra("edit", m_blCanEdit);
				startActivityForResult(intent, REQUEST_CODE_ADD_CLIENT);
			}
		}
	};

	private OnClickListener onClickListener_OfAddFromPhoneBook = new OnClickListener() {
		public void onClick(View arg0) {
			if (!m_blCanEdit) {
				Toast.makeText(Client.this, "没有权限!", Toast.LENGTH_SHORT).show();
			}
			else {
				Intent intent = new Intent();
				intent.putExtra("edit", m_blCanEdit);
				intent.setClass(Client.this, BatchAddClient.class);
				startActivityForResult(intent, REQUEST_CODE_ADD_FROM_PHONE_BOOK);
			}
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {  
			m_adapterForListView.setCurRow(arg2); 
			m_iCurRow = arg2; 

			// The adapter's item id is the c_client_id; it is cast to int for the extras and for
			// sqlDelete.
			int iId = (int)m_adapterForListView.getItemId(arg2);

			Intent intent = new Intent();
			intent.setClass(Client.this, NewClient.class);
			intent.putExtra("rcd_id", iId);

			String strNo = m_adapterForListView.getFormatedItemTextByColumnNameInDb(arg2, "c_client_no");
			String strName = m_adapterForListView.getFormatedItemTextByColumnNameInDb(arg2, "c_client_name");
			String strPhone = m_adapterForListView.getFormatedItemTextByColumnNameInDb(arg2, "c_client_phone");
			String strLinkMan = m_adapterForListView.getFormatedItemTextByColumnNameInDb(arg2, "c_client_linkman");
			String strAddress = m_adapterForListView.getFormatedItemTextByColumnNameInDb(arg2, "c_client_addr");
			String strAccountNo = m_adapterForListView.getFormatedItemTextByColumnNameInDb(arg2, "c_client_account_no");
			// c_use_own_price is passed as raw text, unlike the formatted fields above.
			String strUseOwnPrice = m_adapterForListView.getItemTextByColumnNameInDb(arg2, "c_use_own_price");

			intent.putExtra("edit", m_blCanEdit);
			intent.putExtra("no", strNo);
			intent.putExtra("name", strName);
			intent.putExtra("phone", strPhone);
			intent.putExtra("link_man", strLinkMan);
			intent.putExtra("address", strAddress);
			intent.putExtra("account_no", strAccountNo);
			intent.putExtra("use_own_price", strUseOwnPrice);

			startActivityForResult(intent, REQUEST_CODE_MODI_CLIENT);
		}
	};

	private OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {  
			// Only the adapter's current row moves here; m_iCurRow keeps the last tapped row.
			m_adapterForListView.setCurRow(arg2);

			int iId = (int)m_adapterForListView.getItemId(arg2);
			Intent intent = new Intent();
			intent.setClass(Client.this, EditLog.class);
			intent.putExtra("record_id", iId);
			intent.putExtra("table_name", "客户资料");
			startActivity(intent);
			// Returning true consumes the long press, so the normal click does not also fire.
			return true;
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_ADD_CLIENT && resultCode == RESULT_OK) {
			// Expects NewClient to return the new record's id in "new_id".
			int iNewClientId = data.getExtras().getInt("new_id");

			// Fetches just the new record into the adapter instead of reloading the whole list.
			if (MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewClientId) != 1) {
				Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
			else {
				// 延时选中最后一行, 即新增的记录
				Handler handler = new Handler();  
				Runnable r = new Runnable() {
					public void run() {
						m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1);
					}
				};
				handler.postDelayed(r, 200);

				// m_iCurRow is set right away from the list view's current count, e.g. 10 rows
				// gives 9, while the visual selection follows 200 ms later.
				m_iCurRow = m_listViewOfData.getCount() - 1;
			}
		} 
		else if (requestCode == REQUEST_CODE_MODI_CLIENT && resultCode == RESULT_OK) {
			// Reloads only the edited row at m_iCurRow and then redraws the list.
			if (MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow) != 1) {
				Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
			m_adapterForListView.notifyDataSetChanged(); 
		}
		else if (requestCode == REQUEST_CODE_MODI_CLIENT && resultCode == 1289) {	// 在修改界面确认删除
			int iId = (int)m_adapterForListView.getItemId(m_iCurRow);
			
			// The server delete by c_client_id runs first, and the row leaves the adapter only if
			// it returns 1, so a failed delete leaves the list unchanged.
			int iRet = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "客户资料", "t_client", "c_client_id", iId);
			if (iRet != 1) {
				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();

				m_adapterForListView.removeItem(m_iCurRow);
				m_adapterForListView.notifyDataSetChanged();
			}
		}
		else if (requestCode == REQUEST_CODE_ADD_FROM_PHONE_BOOK && resultCode == RESULT_OK) {
			// A batch import can add many rows, so the whole list is queried again.
			if (MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1) {
				Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}  

}
