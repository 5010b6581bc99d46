/*
 * Lets the user change or delete one line of a transfer record, either in local storage or online
 * in the t_goodsout table, depending on the online_edit extra. onCreate reads the ids and flags
 * from the intent and loads the line, from local storage or from vw_goodsout. It then asks the
 * server for the batch stock, which caps the quantity the OK handler accepts. Save and delete
 * first check the edit permission and the two approval flags. Saving writes locally or through an
 * SQL update; delete only asks for confirmation and reports back through a separate result code.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class GoodsExchEdit extends Activity {
	/**
	 * Serves as the request code for the confirmation dialog and also as the result code handed
	 * back after a confirmed delete. The caller can then tell a delete (510) from a save
	 * (RESULT_OK) or a cancel (RESULT_CANCELED).
	 */
	public static final int REQUEST_CODE_GOODS_SALE_DELETE = 510;

	private EditText m_editQty;
	private EditText m_editMemo;

	int m_iGoodsId = 0;
	int mGoodsRcdId = 0;
	String mGoodsName;
	/**
	 * Filled only in local mode, by getLocalGoodsRcdInfo. The local save reuses its back price,
	 * discount type and discount, so those values are written back unchanged.
	 */
	GoodsRcdInfo mGoodsRcdInfo = new GoodsRcdInfo();
	double m_dbSalePrice = 0;
	int m_iBatchId = 0;
	/**
	 * Taken from the loaded line and written back as is on save; only quantity and memo come from
	 * the screen.
	 */
	double m_dbOutPrice = 0;
	/**
	 * Upper limit for the quantity on save. It stays 0 if the stock lookup fails or never runs,
	 * and then any quantity above zero is refused.
	 */
	double m_dbBatchStore = 0; // 批次库存
	String m_strGoodsName = "";

	boolean m_blOnlineEdit = false; // 是否在线修改
	/**
	 * Quantity the online line held when loaded; getBatchStore adds it to the batch stock so the
	 * line's own current quantity counts toward the limit.
	 */
	double m_dbPrevQty = 0;
	boolean m_blApproved = false; // 是否已经审批
	boolean m_blAccepted = false; // 是否已经入库审批
	boolean m_blCanEdit = false; // 是否有编辑权限
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_exch_edit);

		Intent intent = getIntent();
		m_blOnlineEdit = intent.getBooleanExtra( "online_edit", false);
		m_blApproved = intent.getBooleanExtra("approved", false);
		m_blAccepted = intent.getBooleanExtra("accepted", false);
		mGoodsRcdId = intent.getIntExtra("goodsout_id", 0);
		m_iGoodsId = intent.getIntExtra("goods_id", 0);
		m_strGoodsName = intent.getStringExtra("goods_name");
		// Unlike the other flags, edit permission defaults to true when the caller passes no
		// "edit" extra.
		m_blCanEdit = intent.getBooleanExtra("edit", true);
		
		m_editQty = (EditText)findViewById(R.id.editQty);
		m_editQty.setSelectAllOnFocus(true);
		m_editMemo = (EditText)findViewById(R.id.editMemo);
		m_editMemo.setSelectAllOnFocus(true);

		final Button btnOK = (Button)findViewById(R.id.btnOK);
		btnOK.setOnClickListener(onClickListener_OfOK);
		final Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onClickListener_OfCancel);
		final Button btnDelete = (Button)findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(onClickListener_OfDelete);
		
		if (!m_blOnlineEdit) {
			String strGoodsId = String.format("资料ID: %d", m_iGoodsId);
			((TextView)findViewById(R.id.textGoodsId)).setText(strGoodsId);
			((TextView)findViewById(R.id.textGoodsName)).setText(m_strGoodsName);
			
	        int iRet;
	        iRet = MainActivity.m_mainActivity.getLocalGoodsRcdInfo(mGoodsRcdId, mGoodsRcdInfo);
	        if (iRet != 1) {
	        	Toast.makeText(this, "get local goods rcd failed!", Toast.LENGTH_SHORT).show();
	        	// Returning here skips getBatchStore, so m_dbBatchStore stays 0 and save refuses
	        	// any quantity above zero.
	        	return;
	        }
	        // Locale.US forces a dot as decimal separator, e.g. 2.5 is shown as 2.50.
	        m_editQty.setText(String.format(Locale.US, "%.2f", mGoodsRcdInfo.dbQty));
	        m_dbOutPrice = mGoodsRcdInfo.dbOutPrice;
	        m_editMemo.setText(mGoodsRcdInfo.strMemo);
	        m_iBatchId = mGoodsRcdInfo.iBatchId;
	        getAndShowGoodsName(m_iGoodsId);
			// Must follow the line above, which sets m_iBatchId from the local record.
			getBatchStore(m_iBatchId);
		}
		else {
			// Must run before getBatchStore, because it sets both m_iBatchId and m_dbPrevQty,
			// which that lookup uses.
			getOnlineGoodsSaleRcdInfo();
			getBatchStore(m_iBatchId);
		}
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	

		// Only a confirmed dialog closes this screen; answering no leaves the user here to keep
		// editing.
		if (requestCode == REQUEST_CODE_GOODS_SALE_DELETE && resultCode == Activity.RESULT_OK) {
			final InputMethodManager manager = (InputMethodManager)getSystemService(GoodsExchEdit.this.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			Intent intent_1 = new Intent();
			// Returns 510 instead of RESULT_OK; the delete itself is left to the caller.
			setResult(REQUEST_CODE_GOODS_SALE_DELETE, intent_1);
			finish();
		}
	}
	
	/*
	 * 保存
	 */
	private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
		public void onClick(View v) {
			// Save refuses in this order: no edit permission, already approved, already stock-in
			// approved.
			if (!m_blCanEdit) {
				Toast.makeText(GoodsExchEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();	
				return;
			}
			if (m_blApproved) {
				Toast.makeText(GoodsExchEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();	
				return;
			}
			if (m_blAccepted) {
				Toast.makeText(GoodsExchEdit.this, "此单据已经入库审批,不允许修改!", Toast.LENGTH_SHORT).show();	
				return;
			}
			double dbQty = MainActivity.StringToDouble(m_editQty.getText().toString());
			String strMemo = m_editMemo.getText().toString();
			
			// A quantity equal to the limit is accepted: with a limit of 14, 14 passes and 14.01
			// is refused.
			if ( dbQty > m_dbBatchStore) {
				Toast.makeText(GoodsExchEdit.this, "数量太大!", Toast.LENGTH_SHORT).show();	
				return;
			}
			
			if (!m_blOnlineEdit) {
				// Only quantity and memo come from the screen; the price and discount values come
				// from the loaded local record. A return other than 1 keeps the screen open.
				int iRet = MainActivity.m_mainActivity.updateLocalGoodsRcd(mGoodsRcdId, dbQty, 0, m_dbOutPrice,
						m_dbOutPrice, mGoodsRcdInfo.dbBackPrice,
						mGoodsRcdInfo.iDiscTypeId, mGoodsRcdInfo.dbDisc, strMemo);
				if (iRet != 1) {
					Toast.makeText(GoodsExchEdit.this, "save goods rcd info failed!", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			else {
				// 备注中的单引号需转义
				String strValues = String.format(Locale.US, "c_out_qty = %.8f,c_out_price_of_tax = %.8f,c_memo = '%s'",
						dbQty, m_dbOutPrice, strMemo.replace("'", "''"));
				// Updates only the row whose c_goodsout_id equals mGoodsRcdId; %.8f writes e.g.
				// 3.5 as 3.50000000. On a result other than 1, the login info's error text is
				// shown and the screen stays open.
				int iSqlRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "调拨单明细",
						"t_goodsout", "c_goodsout_id", strValues, mGoodsRcdId);
				if (iSqlRet != 1) {
					Toast.makeText(GoodsExchEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			// The soft keyboard is hidden before finish so it does not stay over the calling
			// screen.
			final InputMethodManager manager = (InputMethodManager)getSystemService(GoodsExchEdit.this.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	/*
	 * 取消
	 */
	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
		public void onClick(View v) {
			final InputMethodManager manager = (InputMethodManager)getSystemService(GoodsExchEdit.this.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(m_editQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

	/*
	 * 删除
	 */
	private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener() {
		public void onClick(View v) {
			// Same three checks as save, in the same order.
			if (!m_blCanEdit) {
				Toast.makeText(GoodsExchEdit.this, "没有修改权限!", Toast.LENGTH_SHORT).show();	
				return;
			}
			if (m_blApproved) {
				Toast.makeText(GoodsExchEdit.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();	
				return;
			}
			if (m_blAccepted) {
				Toast.makeText(GoodsExchEdit.this, "此单据已经入库审批,不允许修改!", Toast.LENGTH_SHORT).show();	
				return;
			}
			// No data is removed here. This only opens the yes/no dialog; its answer arrives in
			// onActivityResult.
			Intent intent = new Intent();
			intent.setClass(GoodsExchEdit.this,DialogYesNo.class);
			intent.putExtra("message", "确定要删除?");
			intent.putExtra("int_value", 0);
			startActivityForResult(intent, REQUEST_CODE_GOODS_SALE_DELETE);
		}
	};

	/**
	 * Reads vw_goods1 for the one goods id and shows the name and barcode from the first row,
	 * overwriting the name passed in the intent. A failed query shows the adapter's error; an
	 * empty result reports that the goods no longer exist.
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
	 * The filter holds a call to p_get_batch_store_for_goodsin_id with the department id and the
	 * batch id. batch_store_qty is read from the first row into m_dbBatchStore, and the limit is
	 * shown in the title. On a failed or empty query the limit keeps its previous value.
	 */
	void getBatchStore(int iBatchId) {
		ArrayList<ColumnProperty> columnProperties = new ArrayList<ColumnProperty>();
		columnProperties.add( new ColumnProperty("batch_store_qty", "batch_store_qty", 0, 17, 7) );  

		String strFilter = String.format("p_get_batch_store_for_goodsin_id %d,%d", MainActivity.m_lDepartId, iBatchId);
												
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("", "", "", "batch_store_qty", strFilter, "", columnProperties,
				0, false, true);

		if (MainActivity.m_dbAccess.queryDataForAdapter(adapter) != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else {
			if (adapter.getCount() > 0) {
				String strBatchStore = adapter.getItemTextByColumnNameInDb(0, "batch_store_qty");
				// Double.parseDouble throws if the returned text is not numeric.
				m_dbBatchStore = Double.parseDouble( strBatchStore );
				
				/*
				 * 如果是在线修改，则批库需要加上上次调拨数量
				 */
				if (m_blOnlineEdit) {
					// Example: the server reports 10, and the line held 4 when loaded, so the
					// limit becomes 14.
					m_dbBatchStore += m_dbPrevQty;
				}
				
				// Shows the limit with two decimals, e.g. 14.00.
				String strTitle = String.format("输入调拨数量 (不能超过 %.2f)", m_dbBatchStore);
				((TextView)findViewById(R.id.textTitle)).setText(strTitle);
			}
			else {
				Toast.makeText(this, "获取批次库存失败!", Toast.LENGTH_SHORT).show();
			}			
		}
	}
	
	/**
	 * Loads the line from vw_goodsout by mGoodsRcdId and fills the labels and edit fields. It also
	 * sets m_dbPrevQty, m_dbOutPrice and m_iBatchId for the batch lookup and the save. If no row
	 * is found, these stay 0.
	 */
	void getOnlineGoodsSaleRcdInfo() {
	    ArrayList<ColumnProperty> columnProperties = new ArrayList<ColumnProperty>();
		columnProperties.add( new ColumnProperty("goodsin_id", "c_goodsin_id", 80, 17, 4) );
		columnProperties.add( new ColumnProperty("goods_id", "c_goods_id", 80, 17, 4));  
		columnProperties.add( new ColumnProperty("goods_name", "c_goods_name", 80, 17, 0) );  
		columnProperties.add( new ColumnProperty("barcode", "c_barcode", 80, 17, 0) );  
		columnProperties.add( new ColumnProperty("out_qty", "c_out_qty", 80, 17, 6) );  
		columnProperties.add( new ColumnProperty("out_price_of_tax", "c_out_price_of_tax", 80, 17, 4) );
		columnProperties.add( new ColumnProperty("memo", "c_memo", 80, 17, 0) );  

		String strReadFrom = "vw_goodsout";
		String strFilter = "c_goodsout_id = "+Integer.toString(mGoodsRcdId);
		
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("调拨单明细", strReadFrom, "", "c_goodsout_id", strFilter, "", columnProperties,
				0, false, false);

		if (MainActivity.m_dbAccess.queryDataForAdapter(adapter) != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else {
			if (adapter.getCount() > 0) {
				mGoodsName = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
				String strBarcode = adapter.getFormatedItemTextByColumnNameInDb(0, "c_barcode");
				String strGoodsId = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
				
				String strText = String.format("资料ID: %s", strGoodsId);
				((TextView)findViewById(R.id.textGoodsId)).setText(strText);
				((TextView)findViewById(R.id.textGoodsName)).setText(mGoodsName);
				((TextView)findViewById(R.id.textBarcode)).setText(strBarcode);
				
				String strQty = adapter.getFormatedItemTextByColumnNameInDb(0, "c_out_qty");
				m_editQty.setText( strQty );
				// The same formatted text goes into the edit box and becomes the previous quantity
				// used to raise the batch limit.
				m_dbPrevQty = Double.parseDouble(strQty);
				
				String strOutPrice = adapter.getItemTextByColumnNameInDb(0, "c_out_price_of_tax");
				// The price is parsed from the raw item text rather than the formatted one.
				m_dbOutPrice = Double.parseDouble(strOutPrice);
				
				String strMemo = adapter.getFormatedItemTextByColumnNameInDb(0, "c_memo");
				m_editMemo.setText( strMemo );
				
				String strBatchId = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsin_id");
				// The batch id arrives as text that may carry decimals, so it is parsed as a
				// double and rounded, e.g. "123.0" becomes 123.
				m_iBatchId = (int)Math.round( Double.parseDouble(strBatchId) );
			}
			else {
				Toast.makeText(this, "该记录已经不存在!", Toast.LENGTH_SHORT).show();
			}			
		}
	}
}
