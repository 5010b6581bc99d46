/*
 * Lets the user pick an unapproved stock-check document of the current shop and department and
 * returns its id to the caller. onCreate builds one column list for both the header and the data
 * list. It filters vw_docucheck_full by MainActivity.m_lShopId, MainActivity.m_lDepartId and
 * c_approve = 0, and loads the rows through queryDataForAdapter. Tapping a row finishes with
 * RESULT_OK and the id in the docucheck_id extra; Cancel finishes with RESULT_CANCELED.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

//选择盘点单界面
public class SelectCheckDocu extends Activity {

	/**
	 * Position of the last tapped row; stays -1 until a row is tapped.
	 */
	int m_iCurRow = -1;		// 当前记录指针
	boolean m_blAll = false;
	///listView中每列的属性设置
	private ArrayList<ColumnProperty>  m_columnPropertyArr = new ArrayList<ColumnProperty>();
	
	private ListView   m_listViewOfColumn;               //列名,是可以滚动的
	private ListView   m_listViewOfData;               //数据主体, 是可以滚动的
	private DbAccessAdapter   m_adapterForListView = new DbAccessAdapter(null);
	
	// listView的鼠标点击
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
                AdapterView<?> parent, View view, int position, long id) {
        	
        	m_iCurRow = position;
        	// The adapter's item id for the tapped position is cast from long to int before it is
        	// returned.
        	int iDocuCheckId = (int)m_adapterForListView.getItemId(m_iCurRow);
        	
			Intent intent  = new Intent();
			// Callers read the chosen document from the docucheck_id extra.
			intent.putExtra("docucheck_id", iDocuCheckId);
			setResult(RESULT_OK, intent);
			
			finish();
        }
    };	
    
	 @Override  
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  setContentView(R.layout.select_check_docu);
	  
	  Intent intent =getIntent();//获取数据(getXXExtra())
	  
	  //设置按钮点击事件
	  Button btnCancel = (Button) findViewById(R.id.btnCancel);
	  btnCancel.setOnClickListener(onClickListener_OfCancel);
	  
	  
		  
	  //////////////////////////////////////////////////////////////////	  
		//listView的表头
	   m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);    
	   
	   //主体数据
	   m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);  
	   
	   ////////////////////////////////////////////////////////////////////
	   //所有ColumnProperty的集合
	   m_columnPropertyArr.clear();
	   
	   //列名
	   m_columnPropertyArr.add(new ColumnProperty("单号",  "c_docucheck_no", 70, Gravity.LEFT, 4));
	   m_columnPropertyArr.add(new ColumnProperty("盘点时间",  "c_time", 80, Gravity.LEFT, 22));
	   m_columnPropertyArr.add(new ColumnProperty("备注",  "c_memo", 120, Gravity.LEFT, 0));
	   

	   //定制ColumnAdapter
	   ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
	   adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
	   m_listViewOfColumn.setAdapter(adapterOfColumn);	   
	   
	   
	   /////////////////////////////////////////////////////////////////////////
	   //查询盘点未审核单据				
		String strFilter = String.format("c_shop_id = %d and c_depart_id = %d and c_approve = 0", 
			MainActivity.m_lShopId, MainActivity.m_lDepartId);
	   
		//设置DbAccessAdapter
     m_adapterForListView.m_context = this;  //跳转上下文
     m_listViewOfData.setAdapter(m_adapterForListView); 
     
     // Row taps are the only path that returns a document, so each tap ends the screen at once.
     m_listViewOfData.setOnItemClickListener(onItemClickListener);
     
     m_adapterForListView.setProperties("盘点单", "vw_docucheck_full", "t_docucheck", "c_docucheck_id", strFilter, 
     		 "c_time", m_columnPropertyArr, 0, false, false);	   
     
     //读取数据
     if ( MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1 ) {
         // Any result other than 1 shows the adapter's error text, and the list stays as loaded so
         // far.
         Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();          
     } 	 	  
	  
	 }
	 
		//取消
		private OnClickListener onClickListener_OfCancel = new OnClickListener() {
	      @Override
	      public void onClick(View v) {
				Intent intent  = new Intent();
				// Reports RESULT_CANCELED with no docucheck_id extra, so the caller must not read
				// one.
				setResult(RESULT_CANCELED, intent);
				
				finish();
	      }

	  };			 
}
