/*
 * Shows the stock-in batches recorded for one goods item on one stock-check document and returns
 * the batch the user taps. onCreate reads the document id and goods details from the launching
 * intent, builds the column list, binds the header and data lists to the shared adapter and
 * queries the view once. The click handler then reads the tapped row from that same adapter and
 * returns the batch id and its in-price, together with the goods details it was given. Cancel
 * returns RESULT_CANCELED with no extras.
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

public class SelectGoodsCheck extends Activity{
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	
	/**
	 * Index of the last tapped row; it stays -1 until onItemClick runs.
	 */
	int m_iCurRow=-1;
	int m_iCurDocuId=0;
	/**
	 * The goods fields below are filled from the launching intent in onCreate so that the click
	 * handler can echo them back unchanged in its result.
	 */
	int m_iGoodsId= 0 ;
	double m_dbRetailPrice = 0;
	double m_dbBatchPrice = 0;
	String m_strGoodsName= "";
	String m_strBarcode= "";
	
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>(); 

	/**
	 * Created with no context; onCreate sets m_context before the list is bound and queried, and
	 * the click handler reads rows back from this same instance.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null); 
		
	private AdapterView.OnItemClickListener onItemClickListener =//用ListView适配器时的响应函数
		        new AdapterView.OnItemClickListener(){
		 
		    public void onItemClick(AdapterView<?> parent, View view, int position,
		            long id) {
		    	
		        m_iCurRow = position;
		        
		        //盘点入库详细记录ID
		        int iGoodsCheckId = (int) m_adapterForListView.getItemId(m_iCurRow); 
		    	
		    	//进价
		        String strInPrice = m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow,"c_in_price_of_tax");
		        // Double.parseDouble throws NumberFormatException on empty or non-numeric text, so
		        // the in-price column must hold a number for a selection to be returned.
		        double dbInPrice = Double.parseDouble( strInPrice );

		    	//返回选择结果
		        Intent intent = new Intent();  
		        // The batch id and in-price come from the tapped row; the remaining extras are the
		        // values received in onCreate, passed through untouched.
		        intent.putExtra("goodscheck_id", iGoodsCheckId);
		        intent.putExtra("in_price", dbInPrice);
		        intent.putExtra("goods_id", m_iGoodsId);
		        intent.putExtra("retail_price", m_dbRetailPrice);
		        intent.putExtra("batch_price", m_dbBatchPrice);
		        intent.putExtra("goods_name", m_strGoodsName);
		        intent.putExtra("barcode", m_strBarcode);
				setResult(RESULT_OK, intent);  
				finish(); //结束当前的activity的生命周期
		    }
		};
		
	
	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
	    public void onClick(View v) {
	    	  Intent intent = new Intent();
	  		  setResult(RESULT_CANCELED, intent);  
	  		  finish(); //结束当前的activity的生命周期	    	

	    }
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_goods_check);
		
		//获取Bundle传递来的信息
        Intent intent = getIntent();

        //盘点单据ID及商品资料信息
        m_iCurDocuId = intent.getIntExtra("docucheck_id", 0);
        // Missing numeric extras fall back to 0, while getStringExtra gives null for a missing
        // name or barcode, which String.format below prints as "null".
        m_iGoodsId = intent.getIntExtra("goods_id", 0);
        m_dbRetailPrice = intent.getDoubleExtra("retail_price", 0);
        m_strGoodsName = intent.getStringExtra("goods_name");
        m_strBarcode = intent.getStringExtra("barcode");
        m_dbBatchPrice = intent.getDoubleExtra("batch_price", 0);
        
        Button btnCancel=(Button)this.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);	
        
        String strGoodsId = String.format("资料ID:%d  品名:%s", m_iGoodsId, m_strGoodsName);
        TextView textGoodsId = (TextView) this.findViewById(R.id.textGoodsId);
        textGoodsId.setText(strGoodsId);

		m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);  
		m_listViewOfData = (ListView) findViewById(R.id.listViewOfData); 

		m_columnPropertyArr.clear();
		// Width 0 keeps this column in the column list but gives it no visible width.
		m_columnPropertyArr.add(new ColumnProperty("goodscheck_id", "c_goodsin_id", 0 , Gravity.CENTER,4));// 游标列
		
		m_columnPropertyArr.add(new ColumnProperty("账面库存", "c_account_qty", 80, Gravity.CENTER,5));                   
		m_columnPropertyArr.add(new ColumnProperty("入库时间", "c_in_time", 95,Gravity.LEFT,22)); 
		m_columnPropertyArr.add(new ColumnProperty("供应商", "c_vendor_name", 120, Gravity.LEFT,0)); 
								
		// Both branches add the same in-price column and differ only in width, so the list has
		// five entries either way and the price is just hidden when the login does not allow it.
		if( MainActivity.m_dbAccess.m_loginInfo.mShowInPrice )
		{
			m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", 90, Gravity.CENTER,7)); 
		}
		else
		{
			m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", 0, Gravity.CENTER,7)); 
		}

		//设置显示的列名
		ColumnAdapter adapterOfColumn=new ColumnAdapter(this);	
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn); 

		//获取数据库中的数据
		String strFilter = String.format("c_docucheck_id = %d and c_goods_id = %d", m_iCurDocuId,m_iGoodsId );
		// The filter built above limits rows to this document and goods id; both are formatted
		// with %d, so missing extras make it compare against 0.
		m_adapterForListView.m_context = this; 
		m_listViewOfData.setAdapter(m_adapterForListView);
		m_listViewOfData.setOnItemClickListener(onItemClickListener); 

		//设置分页信息
		m_adapterForListView.setProperties( "盘点录入批次选择", "vw_goodscheck_sel", "", "c_goodscheck_id", strFilter, 
				"c_in_time", m_columnPropertyArr, 0, false, false);
		
		//查询数据
		if( MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1 )
		{
			// Any result other than 1 means the query failed; the adapter's error text is shown
			// and the list keeps whatever the adapter holds, with the click listener already
			// attached.
			Toast.makeText(this, m_adapterForListView.m_strErrMsg , Toast.LENGTH_SHORT).show();
		}	
		
	}

}
