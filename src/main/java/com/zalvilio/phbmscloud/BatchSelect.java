/*
 * Shows the stock batches of one goods item and returns the one the user taps to the calling
 * activity. onCreate reads the goods id, name, barcode and prices from the starting intent, builds
 * the column layout and runs a stored procedure query through MainActivity's shared database
 * access to fill the list. A row tap sends back the batch id, tax-inclusive in-price and batch
 * stock together with the goods details it was given, with result code -1 (RESULT_OK). Cancel
 * returns result code 0 (RESULT_CANCELED).
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

//选择批次
public class BatchSelect extends Activity{	
	/**
	 * Index of the tapped row, -1 until a row is tapped.
	 */
	int m_iCurRow = -1;
	/**
	 * Goods id and the fields below it come from the starting intent and are sent back unchanged
	 * with the chosen batch.
	 */
	int m_iGoodsId = 0;
	double m_dbRetailPrice = 0;
	double m_dbBatchPrice  = 0;
	String m_strGoodsName = "";
	String m_strBarcode = "";
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	//-----------------------------------------------------------------------------------------------------------------------------------------	
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	//============================================================================================================================================
	// 单击事件
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {   
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			//返回当前选择行的批次信息
			m_iCurRow = position;
			// The row id is the c_goodsin_id key value, and it serves as the batch id.
			int iBatchId = (int)m_adapterForListView.getItemId(m_iCurRow);
			String strInPrice = m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow, "c_in_price_of_tax");
			String strStoreQty = m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow, "c_store_qty");
			// Both cells must hold numeric text, because Double.parseDouble throws on empty or
			// non-numeric strings.
			double dbInPrice = Double.parseDouble(strInPrice);
			double dbStoreQty = Double.parseDouble(strStoreQty);
	  		Intent data = new Intent();
	  		data.putExtra("goodsin_id", iBatchId);
	  		data.putExtra("in_price", dbInPrice);
	  		data.putExtra("batch_store", dbStoreQty);
	  		data.putExtra("goods_id",m_iGoodsId); 
	  		data.putExtra("retail_price",m_dbRetailPrice);
	  		data.putExtra("batch_price", m_dbBatchPrice);
	  		data.putExtra("goods_name", m_strGoodsName);
	  		data.putExtra("barcode", m_strBarcode);
	  		// -1 is Activity.RESULT_OK, so the caller treats this as a completed selection.
	  		setResult(-1, data);
	  		BatchSelect.this.finish();
		}
	};
	//-----------------------------------------------------------------------------------------------------------------------------------------		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batch_select);
		Intent intent=getIntent();
		m_iGoodsId=intent.getIntExtra("goods_id", 0);
		m_dbRetailPrice=intent.getDoubleExtra("retail_price", 0);
		m_strGoodsName=intent.getStringExtra("goods_name");
		// getStringExtra returns null when the extra is absent, while the numeric reads fall back
		// to 0.
		m_strBarcode=intent.getStringExtra("barcode");
		m_dbBatchPrice=intent.getDoubleExtra("batch_price", 0);
		((Button)findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);
    	String strGoodsId = String.format("资料ID:%d  品名:%s", m_iGoodsId,m_strGoodsName);
		((TextView)findViewById(R.id.textGoodsId)).setText(strGoodsId);
		//============================================================================================================
		m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);
		//属性初始化
		m_columnPropertyArr.clear();
		m_columnPropertyArr.add(new ColumnProperty("goodsin_id", "c_goodsin_id",0,Gravity.CENTER,4)); 
		m_columnPropertyArr.add(new ColumnProperty("入库时间", "c_time",95,Gravity.LEFT,22)); 
		m_columnPropertyArr.add(new ColumnProperty("供应商", "c_vendor_name",120,Gravity.LEFT,0)); 
		// The in-price column is always added and only its width depends on the login setting, so
		// the click handler can still read c_in_price_of_tax by column name.
		if (MainActivity.m_dbAccess.m_loginInfo.mShowInPrice)
			m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax",90,Gravity.RIGHT,7));
		else
			m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax",0,Gravity.RIGHT,7));		
		m_columnPropertyArr.add(new ColumnProperty("库存", "c_store_qty",80,Gravity.CENTER,5)); 
		//表头初始化
        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
	  	adapterOfColumn.setColumnProperty(m_columnPropertyArr,m_adapterForListView);
	  	m_listViewOfColumn.setAdapter(adapterOfColumn);
	  	//对listViewOfData进行初始化
	  	String strFilter = String.format("p_get_batch_store_by_goodsid2 %d,%d,%d,1,1", MainActivity.m_lShopId,MainActivity.m_lDepartId,m_iGoodsId);
        m_adapterForListView.m_context = this;
        m_adapterForListView.setProperties("批次选择", "", "", "c_goodsin_id", strFilter, "", m_columnPropertyArr,0,false,true);
        m_listViewOfData.setAdapter(m_adapterForListView);
        m_listViewOfData.setOnItemClickListener(onItemClickListener);
        // This call sets the properties again, now with vw_goodsin as the table name, and the
        // query below uses these values.
        m_adapterForListView.setProperties("批次选择", "vw_goodsin", "", "c_goodsin_id", strFilter, "", m_columnPropertyArr,0,false,true);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView,this);		
		// A return value of 1 means success; otherwise the adapter's error message is shown and
		// the list stays as loaded.
		if (iRet != 1)
			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
	 }
	//==========================================================================================================================================
	//取消
	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
	        Intent data = new Intent();
	        // 0 is Activity.RESULT_CANCELED.
	        setResult(0, data);
	        BatchSelect.this.finish();		
		}
	};
}
