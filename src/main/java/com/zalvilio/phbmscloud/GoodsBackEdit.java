/*
 * Lets the user edit or delete one goods-return line, either a locally stored record or an online
 * one that is read from the server view and written to the server table. onCreate reads the intent
 * extras and fills the quantity and memo fields from the chosen source. It then calls
 * getBatchStore, so the batch stock becomes the upper limit for the quantity. The OK and Delete
 * listeners share the same permission, approval and settlement checks. OK saves locally or through
 * an SQL update and returns RESULT_OK, while Delete asks DialogYesNo and, on confirmation, returns
 * result code 430.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;
import com.zalvilio.listadapter.GoodsRcdInfo;

import java.util.ArrayList;
import java.util.Locale;

public class GoodsBackEdit extends Activity {
	/**
	 * Used both as the request code for the confirmation dialog and as the result code sent back
	 * to the caller, so the caller can tell a confirmed delete from a save (RESULT_OK) or a
	 * cancel.
	 */
	public static final int REQUEST_CODE_GOODSBACK_DELETE = 430;
	
	int m_iCurRow = -1;
	
	int m_iGoodsId = 0;
	int mGoodsRcdId = 0;
	boolean m_blApproved = false;
	boolean m_blPayed = false;
    int m_iBatchId = 0;
    /**
     * Upper bound for the entered quantity. It stays 0.00 if the stock lookup fails or finds no
     * row, and then the OK handler rejects any positive quantity.
     */
    double m_dbBatchStore = 0.00;
	double m_dbRetailPrice = 0.00;
	String m_strGoodsName = "";

	private EditText m_editQty;
	private EditText m_editMemo;
	
	boolean m_blOnlineEdit = false;
	/**
	 * Quantity the online record held when it was loaded; getBatchStore adds it back to the stock
	 * limit. It stays 0.00 in local mode.
	 */
	double m_dbPrevQty = 0.00;
	
	/**
	 * Filled by getLocalGoodsRcdInfo in local mode. When saving locally, its price and discount
	 * values are sent back together with the new quantity and memo.
	 */
	GoodsRcdInfo mGoodsRcdInfo = new GoodsRcdInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_back_edit);

		Intent intent = getIntent();
		m_blOnlineEdit = intent.getBooleanExtra("online_edit", false);
		// Defaults to true when the extra is absent, overriding the false initializer on the
		// field.
		m_blCanEdit = intent.getBooleanExtra("edit", true);
		mGoodsRcdId = intent.getIntExtra("goodsback_id", 0);
		m_iGoodsId = intent.getIntExtra("goods_id", 0);
		m_blApproved = intent.getBooleanExtra("approved", false);
		m_blPayed = intent.getBooleanExtra("payed", false);
		m_dbRetailPrice = intent.getDoubleExtra("retail_price", 0.00);
		m_strGoodsName = intent.getStringExtra("goods_name");

		m_editQty = (EditText)findViewById(R.id.editQty);
		m_editMemo = (EditText)findViewById(R.id.editMemo);		
		m_editQty.setSelectAllOnFocus(true);
		m_editMemo.setSelectAllOnFocus(true);
		((Button)findViewById(R.id.btnOK)).setOnClickListener(onClickListener_OfOK);
		((Button)findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);
		((Button)findViewById(R.id.btnDelete)).setOnClickListener(onClickListener_OfDelete);
		
		if (!m_blOnlineEdit)
		{
			String strGoodsId = String.format("资料ID: %d", m_iGoodsId);
			((TextView)findViewById(R.id.textGoodsId)).setText(strGoodsId);
			((TextView)findViewById(R.id.textGoodsName)).setText(m_strGoodsName);
			
			// Only a return of 1 fills the fields, batch id and stock limit; on any other value
			// m_dbBatchStore stays 0.00.
			int iRet = MainActivity.m_mainActivity.getLocalGoodsRcdInfo(mGoodsRcdId, mGoodsRcdInfo);
			if (iRet != 1)
				Toast.makeText(this, "get local goods rcd failed!", Toast.LENGTH_SHORT).show();
			else
			{
				// Locale.US fixes the decimal separator as a dot; for example, 3.5 is shown as
				// 3.50.
				m_editQty.setText(String.format(Locale.US, "%.2f", mGoodsRcdInfo.dbQty));
				m_editMemo.setText(mGoodsRcdInfo.strMemo);
				
				m_iBatchId = mGoodsRcdInfo.iBatchId;
				getAndShowGoodsName(m_iGoodsId);
				getBatchStore(m_iBatchId);
			}
		}
		else
		{
			// Must run before getBatchStore, because it sets m_iBatchId and m_dbPrevQty, which the
			// stock lookup and the limit depend on.
			getOnlineGoodsBackRcdInfo();
	        getBatchStore(m_iBatchId);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_GOODSBACK_DELETE:
			if (resultCode == Activity.RESULT_OK)
			{
		    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				Intent intent = new Intent();
				// The record is not deleted here; the activity only reports the confirmed choice,
				// using 430 instead of RESULT_OK.
				setResult(REQUEST_CODE_GOODSBACK_DELETE, intent);
				finish();
			}
			break;
		}
	}
	
    /**
     * Declared here, but onCreate assigns it before either button can be pressed.
     */
    boolean m_blCanEdit = false; 
    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {  
        public void onClick(View v) {

            // The checks run in the order permission, approval, settlement; the first that fails
            // shows its toast and nothing is saved.
            if (!m_blCanEdit)
            {
    			Toast.makeText(GoodsBackEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
            }
            else if (m_blApproved)
            {
    			Toast.makeText(GoodsBackEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
            }
            else if (m_blPayed)
            {
    			Toast.makeText(GoodsBackEdit.this, "此单据已经结算,不允许修改!", Toast.LENGTH_SHORT).show();
            }
            else
            {
                    
    			double dbQty = MainActivity.StringToDouble(m_editQty.getText().toString());
    			String strMemo = m_editMemo.getText().toString();
    			
    			// The limit is inclusive: with a limit of 10.00, a quantity of 10.00 is saved and
    			// 10.01 is rejected.
    			if (dbQty > m_dbBatchStore)
    	            Toast.makeText(GoodsBackEdit.this, "数量太大!", Toast.LENGTH_SHORT).show();
    	        else
    	        {
    	        	if (!m_blOnlineEdit)
    	        	{
    	        		// Only the quantity and memo come from the form; the other arguments are
    	        		// the values loaded into mGoodsRcdInfo.
    	        		int iRet = MainActivity.m_mainActivity.updateLocalGoodsRcd(mGoodsRcdId, dbQty, 
    	        				mGoodsRcdInfo.dbInPrice, mGoodsRcdInfo.dbInPrice,
    	        				mGoodsRcdInfo.dbRetailPrice, mGoodsRcdInfo.dbBackPrice, 
    	        				mGoodsRcdInfo.iDiscTypeId, mGoodsRcdInfo.dbDisc, strMemo);
    	        		if (iRet != 1)
    	        		{
    	        			Toast.makeText(GoodsBackEdit.this, "save goods rcd info failed!", Toast.LENGTH_SHORT).show();
    	        			return;
    	        		}
    	        	}
    	        	else
    	        	{
    	        		// quotes in the memo are doubled so the SQL literal stays intact
    	        		String strValues = String.format(Locale.US, "c_back_qty = %.8f,c_goodsback_memo = '%s'",
    		        			dbQty, strMemo.replace("'", "''"));
    	        		
    	        		// Updates the row whose c_goodsback_id equals mGoodsRcdId. On failure it
    	        		// shows the error text held in the shared login info, and the screen stays
    	        		// open.
    	        		int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
    							"退货单明细", "t_goodsback", "c_goodsback_id", strValues, mGoodsRcdId);
    					if (iRet != 1)
    					{
    						Toast.makeText(GoodsBackEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
    						return;
    					}
    	        	}
    	        	
    		    	// Hides the soft keyboard bound to the quantity field's window before the
    		    	// result is set and the activity closes.
    		    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    		        imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    		        
    				Intent intent = new Intent();
    				setResult(Activity.RESULT_OK, intent);
    				finish();
    	        }
            }
        }
    };
    
    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {  
        public void onClick(View v) {
	    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
        }
    };
    private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener() {  
        public void onClick(View v) {
        	
            if (!m_blCanEdit)
            {
    			Toast.makeText(GoodsBackEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
            }
            else if (m_blApproved)
            {
    			Toast.makeText(GoodsBackEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
            }
            else if (m_blPayed)
            {
    			Toast.makeText(GoodsBackEdit.this, "此单据已经结算,不允许修改!", Toast.LENGTH_SHORT).show();
            }
            else
            {
				// Delete is only requested here; the answer arrives in onActivityResult under
				// REQUEST_CODE_GOODSBACK_DELETE.
				Intent intent = new Intent();
				intent.setClass(GoodsBackEdit.this, DialogYesNo.class);
				intent.putExtra("message", "确定要删除?");
				intent.putExtra("int_value", 0);
				startActivityForResult(intent, REQUEST_CODE_GOODSBACK_DELETE);
            }
        }
    };
    
	/**
	 * Queries the stock of the given batch for the current department and turns it into the
	 * quantity limit shown in the title. In online mode the loaded quantity is added back: a stock
	 * of 8.00 and a previous quantity of 2.00 give a limit of 10.00, so the existing line can be
	 * kept or raised by up to 8.00.
	 */
	void getBatchStore(int iBatchId)
	{
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("batch_store_qty", "batch_store_qty", 0, Gravity.CENTER, 7));

		// The filter is a procedure-call text built from the department id and the batch id; for
		// example, department 3 and batch 12 give "p_get_batch_store_for_goodsin_id 3,12".
		String strFilter = String.format("p_get_batch_store_for_goodsin_id %d,%d", MainActivity.m_lDepartId, iBatchId);

		DbAccessAdapter dbAdapter = new DbAccessAdapter(GoodsBackEdit.this); 
		dbAdapter.setProperties("", "", "", "batch_store_qty", strFilter, "", columnPropertyArr, 0, false, true);	
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(dbAdapter);
		if (iRet != 1)
			Toast.makeText(this, dbAdapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		else if (dbAdapter.getCount() > 0)
		{
	    	// Only the first row is used.
	    	String strBatchStore = dbAdapter.getItemTextByColumnNameInDb(0, "batch_store_qty");
	    	m_dbBatchStore = Double.parseDouble(strBatchStore);
	    	if (m_blOnlineEdit)
	    		m_dbBatchStore += m_dbPrevQty;
	    	String strTitle = String.format("输入退货数量 (不能超过 %.2f)", m_dbBatchStore);
			((TextView)findViewById(R.id.textTitle)).setText(strTitle);
		}
		else
			Toast.makeText(this, "获取批次库存失败!", Toast.LENGTH_SHORT).show();
	}
	
    /**
     * Looks up the goods in vw_goods1 by id and shows its name and barcode; the other requested
     * columns are not displayed. If no row is found, it shows a toast and leaves the name from the
     * intent in place.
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

		DbAccessAdapter dbAdapter = new DbAccessAdapter(GoodsBackEdit.this);
		dbAdapter.setProperties("货品选择_移动终端", strReadFrom, "", "c_goods_id", strFilter, "", columnPropertyArr, 0, false, false);	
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
	 * Loads the online return line from vw_goodsback by its id and fills the labels, the quantity
	 * and memo fields, m_dbPrevQty and m_iBatchId. If the query fails or finds no row, m_iBatchId
	 * stays 0, and getBatchStore is then called with batch 0.
	 */
	void getOnlineGoodsBackRcdInfo()
	{
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();				
	    columnPropertyArr.add(new ColumnProperty("goodsin_id", "c_goodsin_id", 80, Gravity.CENTER, 4));
	    columnPropertyArr.add(new ColumnProperty("goods_id", "c_goods_id", 80, Gravity.CENTER, 4));
	    columnPropertyArr.add(new ColumnProperty("goods_name", "c_goods_name", 80, Gravity.CENTER, 0));
	    columnPropertyArr.add(new ColumnProperty("barcode", "c_barcode", 80, Gravity.CENTER, 0));
	    columnPropertyArr.add(new ColumnProperty("back_qty", "c_back_qty", 80, Gravity.CENTER, 6));
	    columnPropertyArr.add(new ColumnProperty("back_price", "c_back_price_of_tax", 80, Gravity.CENTER, 8));
	    columnPropertyArr.add(new ColumnProperty("goodsback_memo", "c_goodsback_memo", 80, Gravity.CENTER, 0));
    
		String strReadFrom = "vw_goodsback";
		String strFilter = "c_goodsback_id = " + Integer.toString( mGoodsRcdId );
			
		DbAccessAdapter dbAdapter = new DbAccessAdapter(GoodsBackEdit.this);
		dbAdapter.setProperties("退货单明细", strReadFrom, "", "c_goodsback_id", strFilter, "", columnPropertyArr, 0, false, false);	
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
	    	
	    	String strQty = dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_back_qty");
	    	m_editQty.setText(strQty);
	    	// Parsed from the same text that is placed in the field, so the starting field value
	    	// and m_dbPrevQty agree.
	    	m_dbPrevQty = Double.parseDouble(strQty);
			String strMemo = dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsback_memo");
			m_editMemo.setText(strMemo);

			String strBatchId = dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsin_id");
			// Parsing through double and rounding accepts formatted text such as 12.0, which
			// Integer.parseInt would reject.
			m_iBatchId = (int)Math.round( Double.parseDouble(strBatchId) );
		}
		else
			Toast.makeText(this, "该记录已经不存在!", Toast.LENGTH_SHORT).show();
	}
}
