/*
 * Shows one t_edit_log entry, chosen by the edit_log_id extra. onCreate calls getEditLogRcdInfo,
 * which builds a DbAccessAdapter of its own with its own column list, queries by c_edit_log_id and
 * copies seven fields of the first row into TextViews. getAndShowGoodsName follows the same
 * pattern against vw_goods1 to show a goods name and barcode. The cancel button closes the screen
 * with RESULT_CANCELED.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

// == 显示一条修改日志的详情
public class EditLogDetail extends Activity {
	
	/**
	 * Stays 0 when the extra is missing, which makes the filter c_edit_log_id = 0.
	 */
	int m_iEditLogId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_log_detail);

		Intent intent = this.getIntent();
		m_iEditLogId = intent.getIntExtra("edit_log_id", 0);
		
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onClickListener_OfCancel);

		
		////////////////////////////////////////////////////////////////
		// 查询修改日志内容
		getEditLogRcdInfo();
		
	}

	/**
	 * Only defers to the superclass; this screen does not handle any result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	/**
	 * Query error, no row and found row each lead to a different path: an error toast, a "no
	 * longer exists" toast, or the name and barcode written from row 0.
	 */
	void getAndShowGoodsName(int iGoodsId) {
		// 从数据库获取商品名称c_goods_name, 到vw_goods1中查询
		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
		columnPropertyArr1.add(new ColumnProperty("goods_name", 		"c_goods_name", 		80, Gravity.CENTER, 0));
		columnPropertyArr1.add(new ColumnProperty("spec", 				"c_goods_packspec", 	80, Gravity.CENTER, 0));
		columnPropertyArr1.add(new ColumnProperty("barcode", 			"c_barcode", 			80, Gravity.CENTER, 0));
		columnPropertyArr1.add(new ColumnProperty("goodsunit_name", 	"c_goodsunit_name", 	80, Gravity.CENTER, 0));
		columnPropertyArr1.add(new ColumnProperty("goodstype", 			"c_goodstype", 			80, Gravity.CENTER, 0));
		columnPropertyArr1.add(new ColumnProperty("goodstype1", 		"c_goodstype1", 		80, Gravity.CENTER, 0));
		columnPropertyArr1.add(new ColumnProperty("goodsarea_name", 	"c_goodsarea_name", 	80, Gravity.CENTER, 0));
		
		String 	strReadFrom1 	= "vw_goods1";
		// The goods id is an int, so it is concatenated without quotes.
		String 	strFilter1 		= "c_goods_id = " + Integer.toString(iGoodsId);
		// The adapter gets this Activity as its context at construction and is not bound to a
		// ListView; it only holds the query result that is read below.
		DbAccessAdapter adapter1 = new DbAccessAdapter(this);
		adapter1.setProperties("采购单明细",  										// 第一个参数为标题
									strReadFrom1, 											// 第二个参数为 readFrom
									"", 													// 第三个参数为 writeTo
									"c_goods_id", 											// 第四个参数为 keyFieldList
									strFilter1, 											// 第五个参数为 filter
									"", 													// 第六个参数为 sortField
									columnPropertyArr1, 									// 第七个参数为 columnPropertyArr
									0, false, false );										// 第八个参数为 queryAllFlag  第九个参数为 changeFlag 第十个参数为 queryFlag
		int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);				// 执行查询

		if( iRet1!=1 ) {
			Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else if( adapter1.getCount()>0 ) {
			// Only row 0 is read, even if the query returns more rows.
			String strGoodsName = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
			String strBarcode   = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_barcode");
			((TextView)findViewById(R.id.textGoodsName)).setText(strGoodsName);
			((TextView)findViewById(R.id.textBarcode)).setText(strBarcode);
		} else {
			Toast.makeText(this, "该货品资料已经不存在!", Toast.LENGTH_SHORT).show();
		}
	}
	
	void getEditLogRcdInfo() {
		// 查询修改记录的内容
		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
		// The column list names the database fields the query fills; the TextViews below read them
		// back by these names.
		columnPropertyArr1.add(new ColumnProperty("c_record_id", 	"c_record_id", 	80, Gravity.CENTER, 4));
		columnPropertyArr1.add(new ColumnProperty("c_time", 		"c_time", 		80, Gravity.CENTER, 15));
		columnPropertyArr1.add(new ColumnProperty("c_user_name", 	"c_user_name", 	80, Gravity.CENTER, 0));
		columnPropertyArr1.add(new ColumnProperty("c_type", 		"c_type", 		80, Gravity.CENTER, 0));
		columnPropertyArr1.add(new ColumnProperty("c_table_name1", 	"c_table_name1",80, Gravity.CENTER, 0));
		columnPropertyArr1.add(new ColumnProperty("c_column_name1", 	"c_column_name1",80, Gravity.CENTER, 0));
		columnPropertyArr1.add(new ColumnProperty("c_old_value", 	"c_old_value", 	80, Gravity.CENTER, 0));
		columnPropertyArr1.add(new ColumnProperty("c_new_value", 	"c_new_value", 	80, Gravity.CENTER, 0));
		
		String 	strReadFrom1 	= "t_edit_log";
		String 	strFilter1 		= "c_edit_log_id = " + Integer.toString(m_iEditLogId);
		DbAccessAdapter adapter1 = new DbAccessAdapter(this);
		adapter1.setProperties("查看修改日志",  					// 第一个参数为标题
									strReadFrom1, 					// 第二个参数为 readFrom
									"", 							// 第三个参数为 writeTo
									"c_edit_log_id", 						// 第四个参数为 keyFieldList
									strFilter1, 					// 第五个参数为 filter
									"", 							// 第六个参数为 sortField
									columnPropertyArr1, 			// 第七个参数为 columnPropertyArr
									0, false, false );				// 第八个参数为 queryAllFlag  第九个参数为 changeFlag 第十个参数为 queryFlag
		// A return other than 1 shows the adapter's error message; a successful query with no rows
		// falls through to the "no longer exists" toast.
		int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);				// 执行查询
		if( iRet1!=1 ) {
			Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else if( adapter1.getCount()>0 ) {
			((TextView)findViewById(R.id.textRecordId)).setText(adapter1.getFormatedItemTextByColumnNameInDb(0, "c_record_id"));
			((TextView)findViewById(R.id.textTableName)).setText(adapter1.getFormatedItemTextByColumnNameInDb(0, "c_table_name1"));
			((TextView)findViewById(R.id.textColumnName)).setText(adapter1.getFormatedItemTextByColumnNameInDb(0, "c_column_name1"));
			((TextView)findViewById(R.id.textOldValue)).setText(adapter1.getFormatedItemTextByColumnNameInDb(0, "c_old_value"));
			((TextView)findViewById(R.id.textNewValue)).setText(adapter1.getFormatedItemTextByColumnNameInDb(0, "c_new_value"));
			((TextView)findViewById(R.id.textTime)).setText(adapter1.getFormatedItemTextByColumnNameInDb(0, "c_time"));
			((TextView)findViewById(R.id.textUserName)).setText(adapter1.getFormatedItemTextByColumnNameInDb(0, "c_user_name"));
	
		} else {
			Toast.makeText(this, "该记录已经不存在!", Toast.LENGTH_SHORT).show();
		}
	}

	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// EditLog re-queries the tapped row whatever result code this sends, so cancelling
			// still refreshes that row.
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

}
