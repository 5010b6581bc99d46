/*
 * Lets the user pick phone contacts and copies the picked ones into the t_client table through
 * MainActivity's shared database access. onCreate reads each contact from the Android contacts
 * provider and fills one list row per contact with name, phone, email and address. Tapping a row
 * toggles a check mark in its second cell. The Add button first fetches the highest existing
 * client number, then inserts each checked contact whose name is not yet in t_client, numbering
 * new clients upward from that maximum. The activity finishes with RESULT_OK only when at least
 * one client was added, while the back and cancel buttons finish with result code 0
 * (RESULT_CANCELED).
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class BatchAddClient extends Activity {
	/**
	 * The order of these column entries fixes the cell indices the rest of the class reads: 0 id,
	 * 1 selection mark, 2 name, 3 phone, 4 email, 5 address.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	//-----------------------------------------------------------------------------------------------------------------------------
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	/**
	 * Created without a context; onCreate assigns m_context before the adapter is attached to the
	 * list view.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	//-----------------------------------------------------------------------------------------------------------------------------
	// 数据行的单击事件
		private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {   
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Cell 1 is the selection column: an empty text means unchecked, and any non-empty
				// text counts as checked when Add runs.
				String strText = m_adapterForListView.getItemText(position, 1);
				if (strText.isEmpty())
					m_adapterForListView.setItemText(position, 1, "√");
				else
					m_adapterForListView.setItemText(position,1, "");
				// Needed so the list redraws and the mark appears or disappears at once.
				m_adapterForListView.notifyDataSetChanged();	
			}
		};
	//----------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.batch_add_client);	
		m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);
        //--------------------------------------------------------------------------------		
        ((ImageButton)findViewById(R.id.btnGoBack)).setOnClickListener(onClickListener_OfGoBack);
        ((Button)findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfGoBack);
        ((Button)findViewById(R.id.btnAdd)).setOnClickListener(onClickListener_OfAdd);
	  	//==========================================================================================================
        m_columnPropertyArr.clear();
        m_columnPropertyArr.add(new ColumnProperty("ID", "c_id",0,Gravity.CENTER,0)); 
        m_columnPropertyArr.add(new ColumnProperty("选择", "c_select",40,Gravity.CENTER,0)); 
        m_columnPropertyArr.add(new ColumnProperty("姓名", "c_name",120,Gravity.LEFT,0)); 
        m_columnPropertyArr.add(new ColumnProperty("电话", "c_phone",160,Gravity.LEFT,0));
        m_columnPropertyArr.add(new ColumnProperty("邮箱","c_email",0,Gravity.LEFT,0));
        m_columnPropertyArr.add(new ColumnProperty("地址","c_address",0,Gravity.LEFT,0));
        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
	  	adapterOfColumn.setColumnProperty(m_columnPropertyArr,m_adapterForListView);
	  	m_listViewOfColumn.setAdapter(adapterOfColumn);	
        //--------------------------------------------------------------------------------
        m_adapterForListView.m_context = this;
        m_listViewOfData.setAdapter(m_adapterForListView);
        m_listViewOfData.setOnItemClickListener(onItemClickListener);
        // Rows here are filled by hand with addOneRow, not by a database query, and c_id is named
        // as the key column.
        m_adapterForListView.setProperties("", "","", "c_id", "","", m_columnPropertyArr,0,false,false);
        Uri uri = Uri.parse("content://com.android.contacts/contacts"); 
		ContentResolver resolver = getContentResolver();
		// Only the contact ids are read here; the details come from a second query per contact
		// below.
		Cursor cursor = resolver.query(uri, new String[]{"_id"}, null, null, null);
		while (cursor.moveToNext()) 
		{
			int contractID = cursor.getInt(0);
			StringBuilder sb=new StringBuilder("contractID=");
			sb.append(contractID);
			String strId = String.format("%d", contractID);
			// Six slots, one per column, start empty so a contact lacking a phone, email or
			// address still yields a full row.
			ArrayList<String> strArr = new ArrayList<String>();
			strArr.add(strId);
			strArr.add("");
			strArr.add("");
			strArr.add("");
			strArr.add("");
			strArr.add("");
			uri = Uri.parse("content://com.android.contacts/contacts/" +contractID+ "/data"); 
			// Each data row of the contact carries a mimetype telling which kind of value data1
			// holds.
			Cursor cursor2 = resolver.query(uri, new String[]{"mimetype","data1","data2"}, null, null, null);
			while (cursor2.moveToNext())
			{
				String data1 = cursor2.getString(cursor2.getColumnIndex("data1"));
				String mimeType = cursor2.getString(cursor2.getColumnIndex("mimetype"));
				// A contact with several rows of one kind, such as two phone numbers, ends up with
				// the last one read, because each match overwrites its slot.
				if ("vnd.android.cursor.item/name".equals(mimeType))
				{
					strArr.set(2, data1);
					sb.append(",name=" + data1);		
				}
				else if ("vnd.android.cursor.item/email_v2".equals(mimeType))
				{
					strArr.set(4, data1);
					sb.append(",email=" + data1);
				}
				else if ("vnd.android.cursor.item/phone_v2".equals(mimeType))
				{
					strArr.set(3, data1);
					sb.append(",phone=" + data1);
				}
				else if ("vnd.android.cursor.item/postal-address_v2".equals(mimeType))
				{	//地址
					strArr.set(5, data1);
					sb.append(",address=" + data1);
				}
			}
			cursor2.close();
			// The contact id becomes the row id, and strArr supplies the cell texts in column
			// order.
			m_adapterForListView.addOneRow(contractID,strArr);
		}
		cursor.close();		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	//----------------------------------------------------------------------------------------------------------------------
	//返回
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
	        Intent data = new Intent();
	        setResult(0, data);
	        BatchAddClient.this.finish();		
		}
	};
	//---------------------------------------------------------------------------------------------------------------------
	private View.OnClickListener onClickListener_OfAdd = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String strMaxClientNo = "";
			// A one-column query sorted by c_client_no descending, so the first row returned holds
			// the current highest client number.
			ArrayList<ColumnProperty> ClientNoProperties = new ArrayList<ColumnProperty>();
			ClientNoProperties.add(new ColumnProperty("c_client_no", "c_client_no",0,Gravity.CENTER,4)); 
			DbAccessAdapter ClientNoAdapter = new DbAccessAdapter(BatchAddClient.this);
			ClientNoAdapter.setProperties("客户资料", "t_client", "", "c_client_id", "", "c_client_no desc", ClientNoProperties,1,false,false);
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(ClientNoAdapter);
			// A return value of 1 means the query succeeded; anything else shows the adapter's
			// error message and stops.
			if (iRet == 1)
			{
				if (ClientNoAdapter.getCount() > 0)
					strMaxClientNo = ClientNoAdapter.getItemText(0,0);
				//----------------------------------------------------------------------------------
				int iMaxClientNo = (int)MainActivity.StringToDouble(strMaxClientNo);
				// The length of the highest number sets the width new numbers are padded to, and
				// an empty result counts as width 1.
				int iClientNoLength = strMaxClientNo.length();
				if (iClientNoLength < 1)
					iClientNoLength = 1;
				String strZero = "";
				// strZero is one character longer than that width, which is enough zeros for any
				// padding needed below.
				for (int i=0; i< iClientNoLength + 1; ++i)
					strZero += "0";
				int iRowCount = m_adapterForListView.getCount();
				int iSelectCount = 0;
				int iAddedCount = 0;
				for (int iRow = 0; iRow < iRowCount; ++iRow)
				{
					// Only rows whose selection cell holds text are processed, and all others are
					// skipped.
					String strText = m_adapterForListView.getItemText(iRow, 1); 
					if (!strText.isEmpty())
					{
						//客户资料已经选择
						++iSelectCount;
						String strName = m_adapterForListView.getItemText(iRow, 2);
						String strPhone = m_adapterForListView.getItemText(iRow, 3);
						m_adapterForListView.getItemText(iRow,4);
						String strAddress = m_adapterForListView.getItemText(iRow, 5);
						//判断客户资料表中是否已经存在此资料
						ArrayList<ColumnProperty> columnPropertys = new ArrayList<ColumnProperty>();
						columnPropertys.add(new ColumnProperty("c_client_id", "c_client_id",0,Gravity.CENTER,4)); 
						// Single quotes in the name are doubled so the name can be placed inside a
						// quoted SQL literal.
						String strFilter1 = String.format("c_client_name = '%s'", escapeSql(strName));
						DbAccessAdapter dbAccessTemp = new DbAccessAdapter(BatchAddClient.this);
						dbAccessTemp.setProperties("客户资料", "t_client", "", "c_client_id",strFilter1 , "", columnPropertys,0,false,false);
						iRet = MainActivity.m_dbAccess.queryDataForAdapter(dbAccessTemp);
						if (iRet == 1)
						{
							// A client of the same name already existing means this contact is
							// counted as selected but not added.
							if (dbAccessTemp.getCount() <= 0)
							{
								//没有存在,添加
								++iMaxClientNo;
								String strClientNo_New = String.format("%d", iMaxClientNo);
								// Left-pads with zeros to the old width, for example a highest
								// number of "0007" gives width 4 and the next number 8 becomes
								// "000" + "8" = "0008"; a longer number is kept as is.
								if (strClientNo_New.length() < iClientNoLength)
									strClientNo_New = strZero.substring(0, iClientNoLength - strClientNo_New.length()) +  strClientNo_New;
								String strColumns = "c_client_no,c_client_name,c_client_phone,c_client_linkman,c_client_addr";
								// The contact name fills both the client name and the link man
								// column, and email is not stored.
								String strValues = String.format(" values ('%s','%s','%s','%s','%s')", strClientNo_New,escapeSql(strName),escapeSql(strPhone),escapeSql(strName),escapeSql(strAddress));
								int iNewId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "客户资料", "t_client", "c_client_id", strColumns, strValues, "");
								if (iNewId > 0)
								{
									++iAddedCount;
								}
								else
								{
									// On a failed insert the loop stops here, and clients inserted
									// earlier in this pass stay in the table.
									Toast.makeText(BatchAddClient.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
									return ;
								}
								
							}
						}
						else // if (iRet == 1)
						{
							Toast.makeText(BatchAddClient.this, dbAccessTemp.m_strErrMsg, Toast.LENGTH_SHORT).show();
							return ;
						}
					}//if (!strText.isEmpty())
				}//for (int iRow = 0; iRow < iRowCount; ++iRow)
				// Three outcomes are possible: nothing checked, checked but every name already
				// present, or at least one added, and only the last one closes the activity.
				if (iSelectCount > 0)
				{
					if (iAddedCount == 0)
					{
						Toast.makeText(BatchAddClient.this, "未添加任何客户资料,所选的客户已经存在!", Toast.LENGTH_SHORT).show();
						return ;
					}
					Toast.makeText(BatchAddClient.this, String.format("添加了%d个客户.", iAddedCount), Toast.LENGTH_SHORT).show();
					
			        Intent data = new Intent();
			        setResult(Activity.RESULT_OK, data);
			        BatchAddClient.this.finish();						
				}
				else
				{
					Toast.makeText(BatchAddClient.this, "未选择!", Toast.LENGTH_SHORT).show();
					return ;
				}	
			}
			else//if (iRet == 1) //取客户资料最大编号
			{
				Toast.makeText(BatchAddClient.this, ClientNoAdapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
				return ;
			}
		}
	};
	//---------------------------------------------------------------------------------------------------------------------
	// 转义SQL字符串中的单引号
	private static String escapeSql(String str) {
		// A null input gives null back, and otherwise every single quote becomes two.
		if (str == null)
			return null;
		return str.replace("'", "''");
	}
}
