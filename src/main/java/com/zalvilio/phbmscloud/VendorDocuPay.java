/*
 * Lets the user pick one document of a vendor and returns its id, type and amount to the caller.
 * onCreate loads rows of vw_vendor_docu_full for the vendor_id extra where c_payed is 0, sorted by
 * c_time. A tap rejects documents that are not approved or already paid with a toast. Any other
 * tapped document ends the screen with RESULT_OK and the extras "docu_id", "docutype_id" and
 * "amount"; Cancel ends it with RESULT_CANCELED.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class VendorDocuPay extends Activity {
	/**
	 * Vendor id from the intent; 0 when the extra is missing, and then the filter asks for
	 * c_vendor_id = 0.
	 */
	int m_iVendorId = 0;

	private ListView m_listViewOfColumn;
    private ListView m_listViewOfData;
    
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null); 
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
			int iDocuId = (int) m_adapterForListView.getItemId(position);
			
			String strDocuTypeId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_docutype_id");
			// Values arrive as text; parsing as double and then truncating accepts both "1" and
			// "1.0".
			int iDocuTypeId = (int) Double.parseDouble(strDocuTypeId);
			
			String strApprove = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_approve");
			int iApprove = (int) Double.parseDouble(strApprove);
			
			String strAmount = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_in_total_taxamt");
			
			// Zero means not approved: a toast is shown and the screen stays open.
			if (iApprove == 0) {
				Toast.makeText(VendorDocuPay.this, "未审批的单据不能结算!", Toast.LENGTH_SHORT).show();
			}
			else {
				String strPayed = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_payed");
				int iPayed = (int) Double.parseDouble(strPayed);
				// A nonzero c_payed means already paid; the query filter excludes these too, and
				// this repeats the check when the row is tapped.
				if (iPayed != 0) {
					Toast.makeText(VendorDocuPay.this, "该单据已经结算!", Toast.LENGTH_SHORT).show();
				}
				else {
					// 去付款
			    	Intent intent = new Intent();
			    	intent.putExtra("docu_id", iDocuId);
			    	intent.putExtra("docutype_id", iDocuTypeId);
			    	// The amount is converted from the raw c_in_total_taxamt text with
			    	// MainActivity.StringToDouble.
			    	intent.putExtra("amount", MainActivity.StringToDouble(strAmount));
			    	
			    	// Hands the document to the caller and closes this screen.
			    	VendorDocuPay.this.setResult(Activity.RESULT_OK, intent);
			    	finish();
				}
			}
        }                
    };
    
    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
    	public void onClick(View v) {
	    	Intent intent = new Intent();
	    	
	    	setResult(Activity.RESULT_CANCELED, intent);
	    	finish();
    	}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vendor_docu_pay);
        
        Intent intent = getIntent();
        m_iVendorId = intent.getIntExtra("vendor_id", 0);
        
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
    	btnCancel.setOnClickListener(onClickListener_OfCancel);
        
        m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);
 
        m_columnPropertyArr.clear();
        //                   显示名称  字段名称    宽度   显示类型   字段类型
		m_columnPropertyArr.add(new ColumnProperty("c_docu_id", "c_docu_id", 0, 17, 4));
		m_columnPropertyArr.add(new ColumnProperty("c_docutype_id", "c_docutype_id", 0, 17, 4));
		
		m_columnPropertyArr.add(new ColumnProperty("单据类别", "c_docutype_name", 100, 3, 0));
		m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 95, 17, 22));
		m_columnPropertyArr.add(new ColumnProperty("金额", "c_in_total_taxamt", 80, 5, 6));
		m_columnPropertyArr.add(new ColumnProperty("审批", "c_approve", 50, 17, 19));
		// Width 0, yet the click handler reads it for the paid check.
		m_columnPropertyArr.add(new ColumnProperty("结算", "c_payed", 0, 17, 4));
		
		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        
		m_listViewOfColumn.setAdapter(adapterOfColumn);
	    
		// Only this vendor's unpaid documents are selected.
		String strFilter = String.format("c_vendor_id = %d and c_payed = 0", m_iVendorId);
        m_adapterForListView.m_context = this;
        
        m_adapterForListView.setProperties("供应商单据", "vw_vendor_docu_full", "",
        		"c_docu_id",
    			strFilter,
    			"c_time", // 排序字段
    			m_columnPropertyArr, 0, false, false);
        m_listViewOfData.setAdapter(m_adapterForListView);
        
        m_listViewOfData.setOnItemClickListener(this.onItemClickListener);
        
        m_adapterForListView.setProperties("供应商单据", "vw_vendor_docu_full", "",
        		"c_docu_id",
    			strFilter,
    			"c_time", // 排序字段
    			m_columnPropertyArr, 0, false, false);

        // Any return other than 1 is shown as a toast, and the screen stays open for a choice or
        // Cancel.
        if (MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1) {
		 	Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}

    }
}
