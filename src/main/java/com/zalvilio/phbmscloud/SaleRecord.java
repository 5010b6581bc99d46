/*
 * Lists the sale records of one goods item over a time range passed in the launching Intent.
 * onCreate shows the goods id, name, barcode and the date part of the range. It then builds one
 * column list and gives it both to a ColumnAdapter for the header list and to a DbAccessAdapter
 * for the data list. The data adapter is set up over the vw_goodsout view with a filter on the
 * goods id and the time bounds, and MainActivity.m_dbAccess.queryDataForAdapter loads its rows; a
 * result other than 1 shows the adapter's error text.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

//销售记录
public class SaleRecord extends Activity {
	/**
	 * Values copied from the launching Intent in onCreate; the time bounds are used in full for
	 * the query and shortened only for the title.
	 */
	int m_iGoodsId = 0;
	String m_strGoodsName = "";
	String m_strBarcode = "";
	String m_strTimeFrom = "";
	String m_strTimeTo = "";	
	
	///listView中每列的属性设置
	private ArrayList<ColumnProperty>  m_columnPropertyArr = new ArrayList<ColumnProperty>();
	
	private ListView   m_listViewOfColumn;               //列名,是可以滚动的
	private ListView   m_listViewOfData;               //数据主体, 是可以滚动的
	private DbAccessAdapter   m_adapterForListView = new DbAccessAdapter(null);
	
	// 返回
	private OnClickListener onClickListener_OfGoBack = new OnClickListener() {
        @Override
        public void onClick(View v) {
			Intent intent  = new Intent();
			setResult(RESULT_CANCELED, intent);
			
			finish();          
        }

    };
	  
	// 返回
	private OnClickListener onClickListener_OfCancel = new OnClickListener() {
      @Override
      public void onClick(View v) {
			Intent intent  = new Intent();
			setResult(RESULT_CANCELED, intent);
			
			finish();
      }

  };	
	 @Override  
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  setContentView(R.layout.sale_record);
	  
	  Intent intent =getIntent();//获取数据(getXXExtra())
	  
	  m_iGoodsId = intent.getIntExtra("goods_id", 0);
	  
	  m_strGoodsName = intent.getStringExtra("goods_name");
	  m_strBarcode = intent.getStringExtra("barcode");
	  m_strTimeFrom = intent.getStringExtra("time_from");
	  m_strTimeTo = intent.getStringExtra("time_to");
	  
	  String strTimeFrom = m_strTimeFrom;
	  // The title shows only the first 10 characters of each bound; a 19-character value is cut to
	  // 10, and shorter values are shown whole.
	  if ( strTimeFrom.length() >= 10 ) {
		  strTimeFrom = strTimeFrom.substring(0, 10);
	  }
	  
	  String strTimeTo = m_strTimeTo;
	  if ( strTimeTo.length() >= 10 ) {
		  strTimeTo = strTimeTo.substring(0, 10);
	  }
	  

	  
	  TextView textTitle = (TextView) findViewById(R.id.textTitle);
	  String strTitle = "销售记录" + "  从 " + strTimeFrom + " 到 " + strTimeTo;
	  textTitle.setText(strTitle);
	  
	  TextView textGoodsId = (TextView) findViewById(R.id.textGoodsId);
	  String strGoodsId = String.format("资料ID:  %d", m_iGoodsId);
	  textGoodsId.setText(strGoodsId);
	  
	  TextView textGoodsName = (TextView) findViewById(R.id.textGoodsName);
	  textGoodsName.setText(m_strGoodsName);
	  
	  TextView textBarcode = (TextView) findViewById(R.id.textBarcode);
	  textBarcode.setText(m_strBarcode);
	  
	  ImageButton btnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
	  btnGoBack.setOnClickListener(onClickListener_OfGoBack);
	  

	  
	  //列名
	  m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);    
	  
	   //主体数据
	   m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);  
	   
	   ////////////////////////////////////////////////////////////////////
	   //所有ColumnProperty的集合
	   m_columnPropertyArr.clear();
	   
	   //列名
	   m_columnPropertyArr.add(new ColumnProperty("goodsout_id", "c_goodsout_id", 0, Gravity.CENTER, 4));
	   m_columnPropertyArr.add(new ColumnProperty("客户",  "c_client_name", 120, Gravity.LEFT, 0));    
	   m_columnPropertyArr.add(new ColumnProperty("时间",  "c_time", 80, Gravity.CENTER, 22)); 
	   m_columnPropertyArr.add(new ColumnProperty("数量",  "c_out_qty", 60, Gravity.RIGHT, 4));
	   
		//进价
		if (MainActivity.m_dbAccess.m_loginInfo.mShowInPrice) {
			m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", 60, Gravity.RIGHT, 5));
	    }
	    else {
	    	m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax",  0, Gravity.CENTER, 5));
	    }	   
	   
	   m_columnPropertyArr.add(new ColumnProperty("售价",  "c_out_price_of_tax", 60, Gravity.RIGHT, 5));
	   m_columnPropertyArr.add(new ColumnProperty("金额",  "c_out_amount_of_tax", 0, Gravity.RIGHT, 5));

	   //定制ColumnAdapter
	   ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
	   // The header adapter is handed the data adapter together with the shared columns.
	   adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
	   m_listViewOfColumn.setAdapter(adapterOfColumn);
	   
	   // The untruncated time bounds go into the filter and are compared as quoted text, together
	   // with c_docutype_id = 2 and the goods id.
	   String strFilter = String.format("c_docutype_id = 2 and c_goods_id = %d and c_time >= '%s' and c_time <= '%s'", 
			   m_iGoodsId, m_strTimeFrom, m_strTimeTo);	   
	   
		//设置DbAccessAdapter
	   m_adapterForListView.m_context = this;  //跳转上下文
	   // The adapter is attached before the query and then filled in place by queryDataForAdapter.
	   m_listViewOfData.setAdapter(m_adapterForListView); 
	   
	   //刷新要设置的参数
	   m_adapterForListView.setProperties("销售统计(按明细)", "vw_goodsout", "", 
	   		"c_goodsout_id", strFilter, "c_time", m_columnPropertyArr, 0, false, false);	   
	   
	   //读取数据
	   if ( MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1 ) {
		   // Any result other than 1 leaves the list as loaded so far and shows the adapter's
		   // error text.
		   Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();          
	   } 	 
	 }
}
