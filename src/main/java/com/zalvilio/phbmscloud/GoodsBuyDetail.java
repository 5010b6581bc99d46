/*
 * Shows one purchase line read-only; the only listener closes the screen with RESULT_CANCELED. For
 * a local record, onCreate first requires getLocalGoodsRcdInfo to return 1, then looks up the
 * goods name and barcode by id. For an online record, it reads the line from vw_goodsbuy and fills
 * the goods id, name, barcode, quantity, c_in_price_of_tax value and memo. Failed or empty queries
 * only show a toast.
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
import com.zalvilio.listadapter.GoodsRcdInfo;

import java.util.ArrayList;

public class GoodsBuyDetail extends Activity {

	int m_iGoodsId = 0;
	int mGoodsRcdId = 0;
	boolean m_blApproved = false;
	String m_strGoodsName = "";

	boolean m_blOnlineEdit = false;
	double m_dbPrevQty = 0.00;
	
	/**
	 * Filled by getLocalGoodsRcdInfo in local mode. None of its values are shown; whether it loads
	 * only decides if the goods lookup runs.
	 */
	GoodsRcdInfo mGoodsRcdInfo = new GoodsRcdInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_buy_detail);

		Intent intent = getIntent();
		m_blOnlineEdit = intent.getBooleanExtra("online_edit", false);
		mGoodsRcdId = intent.getIntExtra("goodsbuy_id", 0);
		m_iGoodsId = intent.getIntExtra("goods_id", 0);
		m_blApproved = intent.getBooleanExtra("approved", false);
		// Shown as given in local mode until getAndShowGoodsName replaces it with the stored name.
		m_strGoodsName = intent.getStringExtra("goods_name");

		((Button)findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);
		
		if (!m_blOnlineEdit)
		{
			String strGoodsId = String.format("资料ID: %d", m_iGoodsId);
			((TextView)findViewById(R.id.textGoodsId)).setText(strGoodsId);
			((TextView)findViewById(R.id.textGoodsName)).setText(m_strGoodsName);
			
			// Any return other than 1 shows a toast and skips the goods lookup, leaving only the
			// id and the name from the intent on screen.
			int iRet = MainActivity.m_mainActivity.getLocalGoodsRcdInfo(mGoodsRcdId, mGoodsRcdInfo);
			if (iRet != 1)
				Toast.makeText(this, "get local goods rcd failed!", Toast.LENGTH_SHORT).show();
			else
			{				
				getAndShowGoodsName(m_iGoodsId);
			}
		}
		else
			getOnlineGoodsBuyRcdInfo();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Returns RESULT_CANCELED in every case, since nothing on this screen can be changed.
     */
    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {  
        public void onClick(View v) {

			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
        }
    };
    
    /**
     * The same goods lookup as in the return editor, but with the purchase-line name passed to the
     * adapter; only the name and barcode from the first row are shown.
     */
    void getAndShowGoodsName(int iGoodsId)
    {
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("goods_name", "c_goods_name", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("spec", "c_goods_packspec", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("barcode", "c_barcode", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("goodsunit_name", "c_goodsunit_name", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("goodstype", "c_goodstype", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("goodstype1", "c_goodstype1", 80, Gravity.CENTER, 0));
		columnPropertyArr.add(new ColumnProperty("goodsarea_name", "c_goodsarea_name", 80, Gravity.CENTER, 0));

		String strReadFrom = "vw_goods1";
		String strFilter = "c_goods_id = " + Integer.toString( iGoodsId);

		DbAccessAdapter dbAdapter = new DbAccessAdapter(GoodsBuyDetail.this);
		dbAdapter.setProperties("采购单明细", strReadFrom, "", "c_goods_id", strFilter, "", columnPropertyArr, 0, false, false);	
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(dbAdapter);
		if (iRet != 1)
			Toast.makeText(this, dbAdapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		else if (dbAdapter.getCount() > 0)
		{
	    	String strGoodsName = dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
	    	String strBarcode = dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_barcode");

	    	((TextView)findViewById(R.id.textGoodsName)).setText(strGoodsName);
	    	((TextView)findViewById(R.id.textBarcode)).setText(strBarcode);
		}
		else
			Toast.makeText(this, "该货品资料已经不存在!", Toast.LENGTH_SHORT).show();
    }
    
	/**
	 * Reads the line by c_goodsbuy_id from vw_goodsbuy. All shown values are the adapter's
	 * formatted text, so nothing is parsed. A missing row shows a toast and leaves the labels
	 * unset.
	 */
	void getOnlineGoodsBuyRcdInfo()
	{
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();				
	    columnPropertyArr.add(new ColumnProperty("goodsbuy_id", "c_goodsbuy_id", 80, Gravity.CENTER, 4));
	    columnPropertyArr.add(new ColumnProperty("goods_id", "c_goods_id", 80, Gravity.CENTER, 4));
	    columnPropertyArr.add(new ColumnProperty("goods_name", "c_goods_name", 80, Gravity.CENTER, 0));
	    columnPropertyArr.add(new ColumnProperty("barcode", "c_barcode", 80, Gravity.CENTER, 0));
	    columnPropertyArr.add(new ColumnProperty("buy_qty", "c_buy_qty", 80, Gravity.CENTER, 6));
	    columnPropertyArr.add(new ColumnProperty("in_price", "c_in_price_of_tax", 80, Gravity.CENTER, 8));
	    columnPropertyArr.add(new ColumnProperty("goodsbuy_memo", "c_goodsbuy_memo", 80, Gravity.CENTER, 0));
    
		String strReadFrom = "vw_goodsbuy";
		String strFilter = "c_goodsbuy_id = " + Integer.toString( mGoodsRcdId );
			
		DbAccessAdapter dbAdapter = new DbAccessAdapter(GoodsBuyDetail.this);
		dbAdapter.setProperties("采购单明细", strReadFrom, "", "c_goodsbuy_id", strFilter, "", columnPropertyArr, 0, false, false);	
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(dbAdapter);
		if (iRet != 1)
			Toast.makeText(this, dbAdapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		else if (dbAdapter.getCount() > 0)
		{
	    	m_strGoodsName = dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
	    	String strBarcode = dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_barcode");
	    	String strGoodsId = dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
	    	
			String strText = String.format("资料ID: %s", strGoodsId);
			((TextView)findViewById(R.id.textGoodsId)).setText(strText);
			((TextView)findViewById(R.id.textGoodsName)).setText(m_strGoodsName);
			((TextView)findViewById(R.id.textBarcode)).setText(strBarcode);
	    	
	    	// Quantity, price and memo go into text views rather than edit fields, which keeps
	    	// this screen read-only.
	    	String strQty = dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_buy_qty");
	    	((TextView)findViewById(R.id.textQty)).setText(strQty);
	    	String strInPrice = dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_in_price_of_tax");
	    	((TextView)findViewById(R.id.textInPrice)).setText(strInPrice);
			String strMemo = dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsbuy_memo");
			((TextView)findViewById(R.id.textMemo)).setText(strMemo);
		}
		else
			Toast.makeText(this, "该记录已经不存在!", Toast.LENGTH_SHORT).show();
	}
}
