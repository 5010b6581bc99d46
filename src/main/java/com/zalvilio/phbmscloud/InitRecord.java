/*
 * Lists one product's opening-stock detail rows for a time range and opens the owning document
 * when a row is tapped. onCreate takes the goods id, name, barcode and time bounds from the
 * launching intent and fills the header. It builds one column list that both the header adapter
 * and m_adapterForListView use. It builds a filter and loads the rows through
 * MainActivity.m_dbAccess. The item click handler reads ids from that same adapter and passes them
 * to DocuInitEdit.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class InitRecord extends Activity {

	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;

	/**
	 * Index of the tapped data row. It is -1 until the first tap and is copied into the adapter
	 * through setCurRow.
	 */
	int m_iCurRow = -1;
	int m_iGoodsId = 0;
	String m_strGoodsName = "";
	String m_strBarcode = "";
	String m_strTimeFrom = "";
	String m_strTimeTo = "";
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Built with no context; onCreate assigns m_context before binding and querying. The header
	 * adapter, the query and the click handler share this one instance, so they see the same rows.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);

	private Button.OnClickListener onClickListener_OfGoBack = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			//返回主界面
			Intent intent = new Intent();
			// 0 equals Activity.RESULT_CANCELED, so the caller gets the same code as from the
			// cancel listener.
			setResult(0, intent);	
			finish();
		}
	};

	//当用户点击列表中某项时，显示该项的详细信息
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			m_iCurRow = position;
			m_adapterForListView.setCurRow(m_iCurRow);

			//以c_docuin_id为关键字，显示指定期初库存单据数据
			String strDocuId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_docuin_id");
			// The cell text is parsed to a double and then cast, so any fraction is cut off: 7.6
			// becomes 7.
			int iDocuId = (int)MainActivity.StringToDouble(strDocuId);			

			//以c_goodsin_id为关键字，显示指定期初库存单据中的具体数据
			String strRecordId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_goodsin_id");
			int iRecordId = (int)MainActivity.StringToDouble(strRecordId);			

			Intent intent = new Intent();
			// Opening-stock rows come from the same vw_goodsin view as stock-in rows, so the extra
			// keys are still docuin_id and temp_record_id.
			intent.setClass(InitRecord.this, DocuInitEdit.class);
			intent.putExtra("docuin_id", iDocuId);		//期初库存单据id
			intent.putExtra("temp_record_id", iRecordId);	//希望指定单据中包含的具体记录id
			startActivity(intent);	
		}
	};

	//点击取消按钮；实际上没有什么过程，因为用户没编辑过任何信息
	private Button.OnClickListener onClickListener_OfCancel = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			//返回主界面
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
	};

	//将文本中的单引号转义，用于SQL字符串常量
	private static String escapeSqlLiteral(String strText){
		// Doubles each single quote so the bound stays one SQL string literal; ab'c becomes ab''c.
		return strText.replace("'", "''");
	}

	//初始化函数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//设置界面布局
		setContentView(R.layout.init_record);

		//获取主窗口传递过来的参数
		Intent intent = getIntent();
		this.m_iGoodsId = intent.getIntExtra("goods_id", 0);
		this.m_strGoodsName = intent.getStringExtra("goods_name");
		this.m_strBarcode = intent.getStringExtra("barcode");
		this.m_strTimeFrom = intent.getStringExtra("time_from");
		this.m_strTimeTo = intent.getStringExtra("time_to");
		String strTimeFrom1 = this.m_strTimeFrom;
		// Only the title is shortened to the first 10 characters, so a 19-character time keeps its
		// first 10 and shorter values stay whole. The filter uses the full strings.
		if(strTimeFrom1.length() >= 10){
			strTimeFrom1 = strTimeFrom1.substring(0, 10);
		}
		String strTimeTo1 = this.m_strTimeTo;
		if(strTimeTo1.length() >= 10){
			strTimeTo1 = strTimeTo1.substring(0, 10);
		}

		//设置标题
		TextView textTitle = (TextView)findViewById(R.id.textTitle);
		textTitle.setText("期初库存记录" + "  从 "  + strTimeFrom1 + " 到 " +
				strTimeTo1);

		//设置产品的基本信息文本
		String strGoodsId = String.format("资料ID:  %d", this.m_iGoodsId);
		TextView textGoodsId = (TextView)findViewById(R.id.textGoodsId);
		textGoodsId.setText(strGoodsId);
		TextView textGoodsName = (TextView)findViewById(R.id.textGoodsName);
		textGoodsName.setText(this.m_strGoodsName);
		TextView textBarcode = (TextView)findViewById(R.id.textBarcode);
		textBarcode.setText(this.m_strBarcode);

		//设置返回按钮事件处理函数
		ImageButton btnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(this.onClickListener_OfGoBack);

		//获取列表控件的引用
		this.m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
		this.m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);

		//初始化列属性
		this.m_columnPropertyArr.clear();
		// The two id columns are included so the click handler can read c_goodsin_id and
		// c_docuin_id by these names. This list adds a vendor column that the stock-in list lacks.
		this.m_columnPropertyArr.add(new ColumnProperty("goodsdin_id", "c_goodsin_id", 0, 17, 4));
		this.m_columnPropertyArr.add(new ColumnProperty("docuin_id", "c_docuin_id", 0, 17, 4));
		this.m_columnPropertyArr.add(new ColumnProperty("供应商", "c_vendor_name", 80, 3, 0));		
		this.m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 80, 17, 22));		
		this.m_columnPropertyArr.add(new ColumnProperty("数量", "c_in_qty", 60, 5, 6));		
		this.m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", 70, 5, 6));		
		this.m_columnPropertyArr.add(new ColumnProperty("金额", "c_in_taxamount", 70, 5, 6));		

		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		adapterOfColumn.setColumnProperty(this.m_columnPropertyArr, m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);


		//设置查询条件
		//docutype_id = 19；表示查询期初库存单据
		String strFilter = String.format("c_docutype_id = 19 and c_goods_id = %d and c_time >= '%s' and c_time <= '%s'", 
				m_iGoodsId, escapeSqlLiteral(m_strTimeFrom), escapeSqlLiteral(m_strTimeTo));		

		m_adapterForListView.m_context = this;		
		this.m_listViewOfData.setAdapter(m_adapterForListView);
		//为ListView指定处理函数
		this.m_listViewOfData.setOnItemClickListener(this.onItemClickListener);

		// Gives the adapter the view vw_goodsin, the filter and the columns. The filter keeps
		// document type 19 rows for this goods id whose c_time lies between both bounds, with the
		// ends included.
		this.m_adapterForListView.setProperties("期初库存统计(按明细)", "vw_goodsin", "", "c_goodsin_id",
				strFilter, "c_time", this.m_columnPropertyArr, 0, false, false);

		// Any return other than 1 counts as failure, and the adapter's error text is shown as a
		// toast.
		if(MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1){
			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
	}
}
