/*
 * Lists the device contacts and lets the user tick some of them to add as vendor records. onCreate
 * builds a header list from six ColumnProperty entries and a data list backed by a
 * DbAccessAdapter. It fills that adapter from the contacts provider, one row per contact holding
 * id, mark, name, phone, email and address. Tapping a row toggles its mark. Add reads the highest
 * existing c_vendor_no from t_vendor. It then inserts each ticked contact whose name is not yet in
 * t_vendor with the next zero-padded number, finishing with RESULT_OK once at least one row is
 * added.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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

public class PhoneBook extends Activity {

	private ListView m_listViewOfColumn = null;                          		    // 列标题
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>(); // 列属性
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);		// 数据Adapter
	private ListView m_listViewOfData = null;                          		     	// 列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.phone_book);
		
		m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);
		
		ImageButton ibGoBack = (ImageButton) findViewById(R.id.btnGoBack);
		ibGoBack.setOnClickListener(onClickListener_OfGoBack);
		
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onClickListener_OfGoBack);
		
		Button btnAdd = (Button)findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(onClickListener_OfAdd);
		
		m_columnPropertyArr.clear();

		// The order of these six columns fixes the cell indexes used below: 0 id, 1 mark, 2 name,
		// 3 phone, 4 email, 5 address.
		m_columnPropertyArr.add(new ColumnProperty("ID", "c_id", 0, 17, 0));
		m_columnPropertyArr.add(new ColumnProperty("选择", "c_select", 40, 17, 0));
		m_columnPropertyArr.add(new ColumnProperty("姓名", "c_name", 120, 3, 0));
		m_columnPropertyArr.add(new ColumnProperty("电话", "c_phone", 160, 3, 0));
		m_columnPropertyArr.add(new ColumnProperty("邮箱", "c_email", 0, 3, 0));
		m_columnPropertyArr.add(new ColumnProperty("地址", "c_address", 0, 3, 0));

		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);

		// The data adapter was created with a null context, so the activity is assigned here
		// before the list starts using it.
		m_adapterForListView.m_context = this;
		m_listViewOfData.setAdapter(m_adapterForListView);
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		
		// Table name and filter are left empty; the rows come from the contacts provider through
		// addOneRow below.
		m_adapterForListView.setProperties("",  // 标题
				"",                             // 表名
				"",
				"c_id",
				"",                             // 过滤器
				"",                             // 排序子句
				m_columnPropertyArr,               // 列属性
				0,
				false,
				false);
		
		// 查询所有联系人ID
		Uri uri = Uri.parse("content://com.android.contacts/contacts");  
        ContentResolver resolver = getContentResolver();  
        // Only the _id column is read here; the details of each contact come from a second query
        // on its data rows.
        Cursor cursor = resolver.query(uri, new String[] { "_id" }, null, null, null);  
        while (cursor.moveToNext()) {  
           // 联系人ID  
           int contractID = cursor.getInt(0);  
           // The six cells start as empty strings so the set calls below can replace them by
           // index, and any field a contact lacks stays empty.
           StringBuilder sb = new StringBuilder("contractID=");  
           sb.append(contractID);

           String strId = String.format("%d", contractID);
			ArrayList<String> arrListItem = new ArrayList<String>();  
        	arrListItem.add(strId);
        	arrListItem.add("");
        	arrListItem.add("");
        	arrListItem.add("");
        	arrListItem.add("");
        	arrListItem.add("");
        	
           // 根据联系人ID，查询该联系人的姓名、电话、邮箱和地址  
           uri = Uri.parse("content://com.android.contacts/contacts/" + contractID + "/data");  
           // Each data row carries one kind of field named by mimetype, with the value in data1. A
           // later row of the same kind overwrites the earlier cell, so a contact with two phone
           // numbers keeps the last one returned.
           Cursor dataCursor = resolver.query(uri, new String[] { "mimetype", "data1", "data2" }, null, null, null);  
           while (dataCursor.moveToNext()) {  
              String data1 = dataCursor.getString(dataCursor.getColumnIndex("data1"));  
              String mimeType = dataCursor.getString(dataCursor.getColumnIndex("mimetype"));  
              // Data rows of any other mimetype are ignored.
              if ("vnd.android.cursor.item/name".equals(mimeType)) {  
                 // 记录联系人姓名  
              	arrListItem.set(2, data1);
                 sb.append(",name=" + data1);  
              } else if ("vnd.android.cursor.item/email_v2".equals(mimeType)) {  
                  // 记录联系人邮箱
            	arrListItem.set(4, data1);
            	sb.append(",email=" + data1);  
              } else if ("vnd.android.cursor.item/phone_v2".equals(mimeType)) {  
                 // 记录联系人电话
            	arrListItem.set(3, data1);
                 sb.append(",phone=" + data1);  
              } else if ("vnd.android.cursor.item/postal-address_v2".equals(mimeType)) {  
                  // 记录联系人地址
             	 arrListItem.set(5, data1);
                 sb.append(",address=" + data1);  
               } 
           }
           
           dataCursor.close();  
           
           // The contact id is used as the row id and also fills cell 0.
           m_adapterForListView.addOneRow(contractID, arrListItem);
        }  
        cursor.close();  
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String strText) {
		return strText == null ? null : strText.replace("'", "''");
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {        
	    @Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	// The mark cell toggles between empty and a tick: any non-empty text counts as ticked
	    	// and is cleared on the next tap.
	    	String strText = m_adapterForListView.getItemText(position, 1);
	    	if(strText.isEmpty())
	    		m_adapterForListView.setItemText(position, 1, "√");
	    	else
	    		m_adapterForListView.setItemText(position, 1, "");
	    	
	    	// The adapter is told the data changed so the tapped row redraws with its new mark.
	    	m_adapterForListView.notifyDataSetChanged();
       }   
   };
    
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {  
    	@Override
		public void onClick(View v) {
    		Intent intent = new Intent();				
    		setResult(RESULT_CANCELED, intent);
    		finish();
    	}
    };
    
	private View.OnClickListener onClickListener_OfAdd = new View.OnClickListener() {  
    	@Override
		public void onClick(View v) {
    		// 先查询现有的供应商最大编号
    		String strMaxVendorNo = "";
    		// The number column is queried alone; strMaxVendorNo stays empty when t_vendor returns
    		// no rows.
    		ArrayList<ColumnProperty> arrColumn = new ArrayList<ColumnProperty>();
			arrColumn.add(new ColumnProperty("c_vendor_no", "c_vendor_no", 0, 17, 4));
			DbAccessAdapter adapter = new DbAccessAdapter(PhoneBook.this);		// 数据Adapter
			// Sorting by c_vendor_no descending puts the largest number under that ordering in row
			// 0.
			adapter.setProperties("供应商资料",         							// 标题
					"t_vendor",                        							// 表名
					"",
					"c_vendor_id",
					"",                     									// 过滤器
					"c_vendor_no desc",                 // 排序子句
					arrColumn,              									// 列属性
					1,
					false,
					false);

			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
			// If this query fails nothing has been inserted yet; the error text is shown and the
			// click ends.
			if (iRet == 1) {
				if (adapter.getCount() > 0) strMaxVendorNo = adapter.getItemText(0, 0);
	    	}
			else {
        		Toast.makeText(PhoneBook.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        		return;
			}

    		// The text of the highest number becomes the counter, e.g. 0042 gives 42.
    		int iMaxVendorNo = (int)MainActivity.StringToDouble(strMaxVendorNo);
    		
    		// New numbers are padded to the width of the current highest number, at least 1.
    		// strZero holds one more zero than that width, enough for any padding, e.g. width 4
    		// gives 00000.
    		int iVendorNoLength = strMaxVendorNo.length();
    		if (iVendorNoLength < 1) iVendorNoLength = 1;
    		
    		String strZero = "";
    		for (int i = 0; i < iVendorNoLength + 1; i++)
    		{
    			strZero += "0";
    		}
    		
    		int iRowCount = m_adapterForListView.getCount();
			int iSelectCount = 0;
    		int iAddedCount = 0;
    		// Every row is scanned, but only rows with a mark are counted and processed.
    		for(int i = 0; i < iRowCount; i++) {
		    	String strText = m_adapterForListView.getItemText(i, 1);
		    	if(!strText.isEmpty()) {
		    		iSelectCount++;

		    		String strName = m_adapterForListView.getItemText(i, 2);
		    		String strPhone = m_adapterForListView.getItemText(i, 3);
		    		String strEmail = m_adapterForListView.getItemText(i, 4);
		    		String strAddress = m_adapterForListView.getItemText(i, 5);

		    		// 首先查询该供应商是否已经存在
		    		ArrayList<ColumnProperty> arrColumn2 = new ArrayList<ColumnProperty>();
		    		arrColumn2.add(new ColumnProperty("c_vendor_id", "c_vendor_id", 0, 17, 4));
		    		// A vendor counts as existing when its c_vendor_name equals the contact name
		    		// exactly, with quotes in the name doubled.
		    		String strFilter = String.format("c_vendor_name = '%s'", escapeSql(strName)); 
		    		DbAccessAdapter adapter2 = new DbAccessAdapter(PhoneBook.this);		// 数据Adapter
		    		adapter2.setProperties("供应商资料",         							// 标题
							"t_vendor",                        							// 表名
							"",
							"c_vendor_id",
							strFilter,                     								// 过滤器
							"",                 // 排序子句
							arrColumn2,              									// 列属性
							0,
							false,
							false);
		    		int iRetF = MainActivity.m_dbAccess.queryDataForAdapter(adapter2);
		    		if (iRetF != 1) {
		        		Toast.makeText(PhoneBook.this, adapter2.m_strErrMsg, Toast.LENGTH_SHORT).show();
		        		return;
		    		}
		    		
		    		// An existing vendor is skipped: it is counted as selected but not as added,
		    		// and the counter is not advanced.
		    		if (adapter2.getCount() > 0) {
		    			continue;
		    		}

		    		iMaxVendorNo++;
			    		
			    	String strVendorNo_New = String.format("%d", iMaxVendorNo);
			    	// 编号长度不足时前面补零
			    	if (strVendorNo_New.length() < iVendorNoLength) {
			    		// Worked example: counter 43 gives 43, length 2 below width 4, so
			    		// strZero.substring(0, 2) adds 00 for 0043. A number already at or past
			    		// the width, such as 10000 after 9999, is used as is.
			    		strVendorNo_New = strZero.substring(0, iVendorNoLength - strVendorNo_New.length()) + strVendorNo_New;
			    	}
			    		
			    	String strColumns = "c_vendor_no,c_vendor_name,c_vendor_phone,c_vendor_linkman,c_vendor_addr";
			    	// The contact name fills both c_vendor_name and c_vendor_linkman; the email
			    	// read above is not among the inserted columns.
			    	String strValues = String.format(" values ('%s','%s','%s','%s','%s')", strVendorNo_New, escapeSql(strName), escapeSql(strPhone), escapeSql(strName), escapeSql(strAddress));
			    	int iNewId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "供应商资料", "t_vendor", "c_vendor_id", strColumns, strValues, "");
			    	// A failed insert ends the click at once. Vendors already inserted earlier in
			    	// this loop are not undone, and the screen stays open.
			    	if (iNewId <= 0) {
			    		Toast.makeText(PhoneBook.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
			    		return;
			    	}
                    iAddedCount++;
		    	}
		    }

    		// Three outcomes: nothing ticked gives a toast; ticked but all already present gives a
    		// toast and keeps the screen; at least one added finishes with RESULT_OK.
    		if (iSelectCount > 0) {
        		if(iAddedCount == 0) {
            		Toast.makeText(PhoneBook.this, "未添加任何供应商资料,所选的供应商已经存在!", Toast.LENGTH_SHORT).show();
        		}
        		else {
            		Toast.makeText(PhoneBook.this, String.format("添加了%d个供应商.", iAddedCount), Toast.LENGTH_SHORT).show();
            		
    				Intent intent = new Intent();				
    				setResult(RESULT_OK, intent);
    				finish();
        		}
    		}
    		else {
        		Toast.makeText(PhoneBook.this, "未选择!", Toast.LENGTH_SHORT).show();
    		}
    	}
    };
}
