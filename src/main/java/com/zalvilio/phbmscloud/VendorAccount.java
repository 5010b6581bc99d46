/*
 * Shows what is owed to each vendor, read from vw_vendor_should_pay, in a header list and a data
 * list like the other list screens. Text typed in the input box narrows the visible rows by vendor
 * name. Tapping a row opens VendorPay for that vendor and passes on the edit and approve flags
 * this screen received. When VendorPay returns, only the tapped row is requeried and the footer's
 * row count and amount sum are recomputed.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class VendorAccount extends Activity {
    /**
     * The only request code; onActivityResult acts on it whatever the result code.
     */
    private static final int REQUEST_CODE_VENDOR_PAY = 30001;
	private ListView m_listViewOfColumn;
    private ListView m_listViewOfData;
    
    private EditText m_editInput;
    
    /**
     * Position of the last tapped row, requeried after VendorPay returns.
     */
    private int mCurRow = -1;

    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null); 
    
    boolean m_blCanEdit = false;   //false只读，true可编辑; 用户权限
	/**
	 * Read from the "approve" extra and passed to VendorPay unchanged.
	 */
	boolean m_blCanApprove = false; //true有审批权限

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
    		m_adapterForListView.setCurRow(position);
	    	mCurRow = position;
	    	
	    	// 得到供应商
        	int iVendorId = (int) m_adapterForListView.getItemId(position);
	    	// Column 1 is c_vendor in the column list (index 0 is the hidden c_vendor_id), so this
	    	// is the shown vendor name.
	    	String strVendorName = m_adapterForListView.getItemText(position, 1);
	    	// 去付款
	    	Intent intent = new Intent();
	    	intent.setClass(VendorAccount.this, VendorPay.class);
	    	intent.putExtra("vendor_id", iVendorId);
	    	intent.putExtra("vendor_name", strVendorName);
	    	intent.putExtra("edit", m_blCanEdit);
	    	intent.putExtra("approve", m_blCanApprove);
			startActivityForResult(intent, VendorAccount.REQUEST_CODE_VENDOR_PAY);
        }                
    };

    TextWatcher textChangedListener_OfInput = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {		
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {		
		}
		
		@Override
		public void afterTextChanged(Editable s) {
	    	// An empty box calls clearVisibleSelections; any other text goes to setVisibleItems
	    	// with column 1, the vendor name column.
	    	String strVendorName = m_editInput.getText().toString();
			if (strVendorName.length() == 0)
				m_adapterForListView.clearVisibleSelections();
			else
				m_adapterForListView.setVisibleItems(strVendorName, 1);
		}
	};
	
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
    	public void onClick(View v) {
	    	Intent intent = new Intent();
	    	
	    	setResult(Activity.RESULT_CANCELED, intent);
	    	finish();
    	}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vendor_account);
        
        Intent intent = getIntent();
        m_blCanEdit = intent.getBooleanExtra("edit", false);  //false只读，true可编辑;用户是否有权读写
    	m_blCanApprove = intent.getBooleanExtra("approve", false);
        
        m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);

        ImageButton imageBtnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
        imageBtnGoBack.setOnClickListener(onClickListener_OfGoBack);
 
        m_columnPropertyArr.clear();
        //                   显示名称  字段名称    宽度   显示类型   字段类型
		m_columnPropertyArr.add(new ColumnProperty("", "c_vendor_id", 0, 5, 4));

        m_columnPropertyArr.add(new ColumnProperty("供应商", "c_vendor", 240, 3, 0));
		// c_money is the column ShowRowCountAndAmount sums by name, so a rename here must also
		// change that lookup.
		m_columnPropertyArr.add(new ColumnProperty("应付金额", "c_money", 80, 5, 5));
 
		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        
		m_listViewOfColumn.setAdapter(adapterOfColumn);
 
        m_adapterForListView.m_context = this;
        
        // No filter, so every row of the view is loaded, sorted by vendor name ascending.
        m_adapterForListView.setProperties("应付账款统计", "vw_vendor_should_pay", "",
        		"c_vendor_id",
    			"",
    			"c_vendor asc", // 排序字段
    			m_columnPropertyArr, 0, false, false);

        m_listViewOfData.setAdapter(m_adapterForListView);

        // The click handler and the input watcher are attached only when this query returns 1;
        // after a failure the screen shows only the error and the list.
        if (MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1)
        	Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();           
        else {
        	ShowRowCountAndAmount();

	        m_listViewOfData.setOnItemClickListener(this.onItemClickListener);

	        m_editInput = (EditText) findViewById(R.id.editText);
	        m_editInput.addTextChangedListener(textChangedListener_OfInput);

        }        
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {      
        super.onActivityResult(requestCode, resultCode, data);      

        // Runs for every result code, cancel included: the tapped row is refetched and the footer
        // recomputed.
        if (requestCode == REQUEST_CODE_VENDOR_PAY) {
			if (MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, mCurRow) != 1) {
	        	Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
    		m_adapterForListView.notifyDataSetChanged(); 
        	ShowRowCountAndAmount();
        }
    }

    void ShowRowCountAndAmount() {
       	// Count comes from getCount and the sum from the c_money column, found by its database
       	// name, shown with two decimals; three rows of 10, 20.5 and 4.25 give 3 rows and 34.75.
       	String strSum = String.format("合计 :      %d行        总应付金额: %.2f", 
    																	m_adapterForListView.getCount(),
    																	m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_money")));	
    	((TextView)findViewById(R.id.textSum)).setText(strSum);
    }
}
