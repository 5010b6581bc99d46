/*
 * Shows one line of a transfer-in record read-only: goods id, name, barcode, quantity and memo. In
 * local mode it reads the line through getLocalGoodsRcdInfo and then looks up the name and barcode
 * in vw_goods1. In online mode it reads everything from vw_goodsout, matched on the id passed in.
 * Its one button closes the screen with RESULT_CANCELED.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;
import com.zalvilio.listadapter.GoodsRcdInfo;

import java.util.ArrayList;
import java.util.Locale;

public class GoodsExchInDetail extends Activity {

	int m_iGoodsId = 0;
	int mGoodsRcdId = 0;
	boolean m_blApproved = false;
	String m_strGoodsName = "";

	boolean m_blOnlineEdit = false; // 是否在线修改
	double m_dbPrevQty = 0;
	GoodsRcdInfo mGoodsRcdInfo = new GoodsRcdInfo();

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_exch_in_detail);

		Intent intent = getIntent();
		m_blOnlineEdit = intent.getBooleanExtra( "online_edit", false);
		// The record id arrives under the "goodsout_id" key, which also matches c_goodsout_id in
		// online mode.
		mGoodsRcdId = intent.getIntExtra("goodsout_id", 0);
		m_iGoodsId = intent.getIntExtra("goods_id", 0);
		m_blApproved = intent.getBooleanExtra("approved", false);
		m_strGoodsName = intent.getStringExtra("goods_name");

		final Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onClickListener_OfCancel);
		
		
		if (!m_blOnlineEdit) {
			String strGoodsId = String.format("资料ID: %d", m_iGoodsId);
			((TextView)findViewById(R.id.textGoodsId)).setText(strGoodsId);
			((TextView)findViewById(R.id.textGoodsName)).setText(m_strGoodsName);

			int iRet;
			iRet = MainActivity.m_mainActivity.getLocalGoodsRcdInfo(mGoodsRcdId, mGoodsRcdInfo);
			if (iRet != 1) {
				Toast.makeText(this, "get local goods rcd failed!", Toast.LENGTH_SHORT).show();
				// Returning here leaves quantity and memo blank and skips the goods lookup.
				return;
			}
			((TextView)findViewById(R.id.textQty)).setText(String.format(Locale.US, "%.2f", mGoodsRcdInfo.dbQty));
			((TextView)findViewById(R.id.textMemo)).setText(mGoodsRcdInfo.strMemo);
			// Runs after the intent's name is shown, so a found database name replaces it.
			getAndShowGoodsName(m_iGoodsId);
		}
		else {
			// Online mode shows only what the vw_goodsout query returns; the intent's goods id and
			// name are not displayed.
			getOnlineGoodsBackRcdInfo();
		}
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
	}

	/*
	 * 取消
	 */
	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			// Reports RESULT_CANCELED because this screen never changes the record.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};
	
	/**
	 * Queries vw_goods1 by goods id and shows the first row's name and barcode. A failed query
	 * shows the adapter's error, and an empty result reports that the goods no longer exist.
	 */
	void getAndShowGoodsName(int iGoodsId) {
		ArrayList<ColumnProperty> columnProperties = new ArrayList<ColumnProperty>();
		columnProperties.add( new ColumnProperty("goods_name", "c_goods_name", 80, 17, 0) );  
		columnProperties.add( new ColumnProperty("spec", "c_goods_packspec", 80, 17, 0) );  
		columnProperties.add( new ColumnProperty("barcode", "c_barcode", 80, 17, 0) );  
		columnProperties.add( new ColumnProperty("goodsunit_name", "c_goodsunit_name", 80, 17, 0) );
		columnProperties.add( new ColumnProperty("goodstype", "c_goodstype", 80, 17, 0) );  
		columnProperties.add( new ColumnProperty("goodstype1", "c_goodstype1", 80, 17, 0) );  
		columnProperties.add( new ColumnProperty("goodsarea_name", "c_goodsarea_name", 80, 17, 0) );  
		
		String strReadFrom = "vw_goods1";
		String strFilter = "c_goods_id = "+Integer.toString(iGoodsId);
		
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("货品选择_移动终端", strReadFrom, "", "c_goods_id", strFilter, "", columnProperties,
				0, false, false);

		if (MainActivity.m_dbAccess.queryDataForAdapter(adapter) != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else {
			if (adapter.getCount() > 0) {
				String strGoodsName = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
				String strBarcode = adapter.getFormatedItemTextByColumnNameInDb(0, "c_barcode");
				((TextView)findViewById(R.id.textGoodsName)).setText(strGoodsName);
				((TextView)findViewById(R.id.textBarcode)).setText(strBarcode);
			}
			else {
				Toast.makeText(this, "该货品资料已经不存在!", Toast.LENGTH_SHORT).show();
			}			
		}
	}
	
	/**
	 * Reads the line from vw_goodsout by mGoodsRcdId. The first row's goods id, name, barcode,
	 * quantity and memo fill the labels. If no row is found, the labels stay empty and a toast
	 * says the record no longer exists.
	 */
	void getOnlineGoodsBackRcdInfo() {
	    ArrayList<ColumnProperty> columnProperties = new ArrayList<ColumnProperty>();
		columnProperties.add( new ColumnProperty("goodsout_id", "c_goodsout_id", 80, 17, 4) ); 
		columnProperties.add( new ColumnProperty("goods_id", "c_goods_id", 80, 17, 4));  
		columnProperties.add( new ColumnProperty("goods_name", "c_goods_name", 80, 17, 0) );  
		columnProperties.add( new ColumnProperty("barcode", "c_barcode", 80, 17, 0) );  
		columnProperties.add( new ColumnProperty("out_qty", "c_out_qty", 80, 17, 6) );  
		columnProperties.add( new ColumnProperty("in_price", "c_in_price_of_tax", 80, 17, 8) );  
		columnProperties.add( new ColumnProperty("goodsout_memo", "c_memo", 80, 17, 0) );  

		String strReadFrom = "vw_goodsout";
		String strFilter = "c_goodsout_id = "+Integer.toString(mGoodsRcdId);

		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("调拨入库单明细", strReadFrom, "", "c_goodsout_id", strFilter, "", columnProperties,
				0, false, false);

		if (MainActivity.m_dbAccess.queryDataForAdapter(adapter) != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else {
			if (adapter.getCount() > 0) {
				m_strGoodsName = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
				String strBarcode = adapter.getFormatedItemTextByColumnNameInDb(0, "c_barcode");
				String strGoodsId = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");

				String strText;
				
				strText = String.format("资料ID: %s", strGoodsId);
				((TextView)findViewById(R.id.textGoodsId)).setText(strText);

				((TextView)findViewById(R.id.textGoodsName)).setText(m_strGoodsName);
				((TextView)findViewById(R.id.textBarcode)).setText(strBarcode);
				
				// The quantity is shown in the adapter's formatted form, not parsed.
				String strQty = adapter.getFormatedItemTextByColumnNameInDb(0, "c_out_qty");
				((TextView)findViewById(R.id.textQty)).setText( strQty );
				
				String strMemo = adapter.getFormatedItemTextByColumnNameInDb(0, "c_memo");
				((TextView)findViewById(R.id.textMemo)).setText( strMemo );
			}
			else {
				Toast.makeText(this, "该记录已经不存在!", Toast.LENGTH_SHORT).show();
			}			
		}
	}

}
