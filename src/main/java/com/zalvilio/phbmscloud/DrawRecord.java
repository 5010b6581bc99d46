/*
 * Shows the requisition lines (document type 5) of one goods item within a time range that the
 * caller passes in the Intent. onCreate reads the extras, fills the title and labels, and builds
 * one column list shared by a header ListView (through ColumnAdapter) and a data ListView (through
 * DbAccessAdapter). It then sets the query properties and runs the query once through
 * MainActivity.m_dbAccess. Tapping a row opens DocuDrawEdit with that row's document id and record
 * id; the list is not re-queried when that screen returns.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

////////////////////////////////////////////////////////////////////////////////
public class DrawRecord extends Activity {

	/**
	 * Stays -1 until a row is tapped, then holds the tapped position so the adapter and the click
	 * handler agree on the current row.
	 */
	int     m_iCurRow   = -1;			// ListView中的当前行号

	/**
	 * These are filled from the Intent extras in onCreate; the time strings go into the title and,
	 * with single quotes doubled, into the SQL filter.
	 */
	int		m_iGoodsId	= 0;			// 进入该Activity时的传入参数	
	String	m_strGoodsName = "";
	String	m_strBarcode = "";
	String	m_strTimeFrom = "";
	String	m_strTimeTo = "";	
	
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	private ArrayList<ColumnProperty> m_columnPropertyArr;

	private DbAccessAdapter m_adapterForListView;

	////////////////////////////////////////////////////////////////
	// Activity生命周期 -- 初始化各种控件对象
	public DrawRecord() {
		super();
		m_columnPropertyArr  = new ArrayList<ColumnProperty>();
		// The adapter is created before any context is available to it; onCreate sets m_context to
		// this Activity before binding it to the ListView and querying.
		m_adapterForListView = new DbAccessAdapter(null);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.draw_record);					// 由setContentView来准备ListView
		
		// 取得传入的参数
		Intent intent = this.getIntent();
		m_iGoodsId = intent.getIntExtra("goods_id", 0);
		m_strGoodsName = intent.getStringExtra("goods_name");
		m_strBarcode = intent.getStringExtra("barcode");
		m_strTimeFrom = intent.getStringExtra("time_from");
		m_strTimeTo = intent.getStringExtra("time_to");
		
		String strTimeFrom1 = m_strTimeFrom;
		// Only the first 10 characters of each bound go into the title, so a value shaped like
		// YYYY-MM-DD hh:mm:ss shows as its YYYY-MM-DD part; shorter values are shown whole. Both
		// time_from and time_to extras must be present, because length() is called on them.
		if( strTimeFrom1.length()>=10 ) strTimeFrom1 = strTimeFrom1.substring(0,10);
		String strTimeTo1=m_strTimeTo;
		if( strTimeTo1.length()>=10 ) strTimeTo1=strTimeTo1.substring(0,10);
		
		// 设置标题栏上的文字
		((TextView)findViewById(R.id.textTitle)).setText("领用记录  从 "+strTimeFrom1+" 到 "+strTimeTo1);

		// 构造需要显示的各个行的文字
		String strGoodsId = String.format("资料ID:  %d", m_iGoodsId);
		((TextView)findViewById(R.id.textGoodsId)).setText(strGoodsId);
		((TextView)findViewById(R.id.textGoodsName)).setText(m_strGoodsName);
		((TextView)findViewById(R.id.textBarcode)).setText(m_strBarcode);

		////////////////////////////////////////////////////////////////
		// 本页面特有的按钮
		ImageButton btnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(onClickListener_OfGoBack);			// 设置响应事件
		
		////////////////////////////////////////////////////////////////
		// 准备ListView相关的控件
		m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
		m_listViewOfData   = (ListView) findViewById(R.id.listViewOfData);
		// -- 表头
		m_columnPropertyArr.clear();
		// The click handler later reads c_docuout_id and c_goodsout_id from the tapped row by
		// these database column names.
		m_columnPropertyArr.add(new ColumnProperty("goodsout_id",	"c_goodsout_id",	0, 	Gravity.CENTER, 4));
		m_columnPropertyArr.add(new ColumnProperty("docuout_id", 	"c_docuout_id", 	0,  Gravity.CENTER, 4));
		m_columnPropertyArr.add(new ColumnProperty("时间",			"c_time",			80,	Gravity.CENTER, 22));
		m_columnPropertyArr.add(new ColumnProperty("数量",			"c_out_qty",		60, Gravity.RIGHT, 6));
		m_columnPropertyArr.add(new ColumnProperty("进价",			"c_in_price_of_tax", 60, Gravity.RIGHT, 6));
		m_columnPropertyArr.add(new ColumnProperty("金额",			"c_in_taxamount",	60, Gravity.RIGHT, 6));
		// -- 
		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		// The header adapter is given the same column list and the same data adapter that the data
		// ListView uses, so header and rows use one column definition.
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);	// 用参数属性表来填写ColumnAdapter
		m_listViewOfColumn.setAdapter(adapterOfColumn); 				    // 指定这个列表显示的头行的Adapter

		////////////////////////////////////////////////////////////////
		// 准备本页面显示用的SQL语句
		String strFilter;
		// Both time bounds are inclusive. The goods id is inserted as an integer, and each time
		// string has its single quotes doubled, so a value such as a'b becomes a''b inside the
		// quotes.
		strFilter = String.format("c_docutype_id = 5 and c_goods_id = %d and c_time >= '%s' and c_time <= '%s'",
									m_iGoodsId, quoteLiteral(m_strTimeFrom), quoteLiteral(m_strTimeTo) );
		
		////////////////////////////////////////////////////////////////
		// 显示商品明细记录列表
		// 设置listView的属性
		m_adapterForListView.m_context = this;
		m_listViewOfData.setAdapter(m_adapterForListView);					// 指定这个列表显示的Adapter
		m_listViewOfData.setOnItemClickListener(onItemClickListener);		// 指定点击行的响应事件

		// 设置查询的属性
		m_adapterForListView.setProperties("领用统计(按明细)", 			// 第一个参数为标题
									  "vw_goodsout", 					// 第二个参数为 readFrom (表名或视图名)
									  "", 								// 第三个参数为 writeTo，不用更新数据库时为 ""
									  "c_goodsout_id", 					// 第四个参数为 keyFieldList，关键字列表
																		// 多个字段时，字段名之间以','分隔
									  strFilter, 						// 第五个参数为 filter，通过filter来完成条件定制
									  "c_time", 						// 第六个参数为 sortField，用c_time来排序
									  m_columnPropertyArr,				// 第七个参数为 columnPropertyArr
									  0, 								// 第八个参数为 queryAllFlag
									  false, 							// 第九个参数为 changeFlag
									  false );							// 第十个参数为 queryFlag
		// A return of 1 means success; any other value shows the adapter's error message as a
		// toast.
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);// 执行查询
		if( iRet!=1 ) {
			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}

	}

	// 将字符串中的单引号加倍，以便放入SQL字符串常量中
	private static String quoteLiteral(String s) {
		// A null input is returned as null, and String.format then writes the text null into the
		// filter.
		return s == null ? null : s.replace("'", "''");
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			m_iCurRow = position;							// 设置当前行
			m_adapterForListView.setCurRow(m_iCurRow);
			
			// 打开该行所属的单据
			String strDocuId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow,"c_docuout_id");
			// The formatted cell text is parsed as a double and then truncated to int, so a value
			// such as 12.0 becomes 12.
			int		iDocuId		= (int) MainActivity.StringToDouble(strDocuId);
			
			// c_goodsout_id is the key field given to setProperties, so it identifies this line
			// inside the document.
			String strRecordId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow,"c_goodsout_id");
			int		iRecordId	= (int) MainActivity.StringToDouble(strRecordId);
			
			Intent intent = new Intent();
			intent.setClass(DrawRecord.this, DocuDrawEdit.class);
			intent.putExtra("docuout_id", iDocuId);
			intent.putExtra("temp_record_id", iRecordId);
			startActivity(intent);
       }
    };
	
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Going back always reports RESULT_CANCELED with an empty Intent.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}

	};

}
