/*
 * Looks up one goods item from typed or scanned input and fills a detail screen with its fields.
 * Input goes through queryGoodsInfo, which builds a filter and queries into the static adapter
 * held by SelectGoodsActivity; no rows or one row is shown directly, while several rows open a
 * selection list whose chosen index comes back through onActivityResult. showOneGoodsInfo then
 * reads that row, runs a second query for special prices, stock and sales, and a third for every
 * barcode of the item. The shared adapter's context points at this activity while it lives.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.CamScan.CaptureActivity;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class GoodsInfo extends Activity {
	private Button m_btnEnter;
	private EditText m_editInput;
	private Button m_btnScan;

	/**
	 * The two request codes let onActivityResult tell a camera scan result from a selection-list
	 * result.
	 */
	public final static int REQUEST_CODE_CAMERA_SCAN = 150;
	public final static int REQUEST_CODE_SELECT_GOODS = 151;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_info); 
		m_editInput = (EditText) findViewById(R.id.editText);
		m_editInput.setOnKeyListener(onKeyListener_OfInput);
		// The adapter is static and shared with SelectGoodsActivity, so its context is switched to
		// this activity here and handed back in onDestroy.
		SelectGoodsActivity.m_adapterForListView.m_context = this;
		// Sets the shared adapter's view, table, key column and a fixed filter; queryGoodsInfo
		// replaces the title and filter before each real query.
		SelectGoodsActivity.m_adapterForListView.setProperties("货品资料", "vw_goods1", "t_goods",
				"c_goods_id", "c_goods_id in (11,12,13)", "", SelectGoodsActivity.m_columnPropertyArr, 0,
				false,false);

		// 获取按钮(通过findViewById方法通过组件的id获取组件的实例)
		m_btnEnter = (Button) findViewById(R.id.btnEnter);
		// 为确认按钮添加点击事件的监听器
		m_btnEnter.setOnClickListener(onClickListener_OfEnter);

		m_btnScan = (Button) findViewById(R.id.btnScan);
		m_btnScan.setOnClickListener(onClickListener_OfScan);
	}

	@Override
	protected void onDestroy() {
		// The context is handed back to the main activity only if it still points here, so a later
		// activity that took over the adapter is not overwritten.
		if (SelectGoodsActivity.m_adapterForListView.m_context == this)
			SelectGoodsActivity.m_adapterForListView.m_context = MainActivity.m_mainActivity;
		super.onDestroy();
	}


	/**
	 * 点击事件监听器的实例
	 */
	private View.OnClickListener onClickListener_OfEnter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			queryGoodsInfo();
		} 
	};
	
	/**
	 * 点击事件监听器的实例
	 */
	private View.OnClickListener onClickListener_OfScan = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GoodsInfo.this,
					CaptureActivity.class);
			// The scan mode extra is passed to the capture activity; the result comes back to
			// onActivityResult under REQUEST_CODE_CAMERA_SCAN.
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
			startActivityForResult(intent,REQUEST_CODE_CAMERA_SCAN);
		} 
	};

	
	/** 判断字符串是否全部为数字
	 *
     */
	public static boolean isNumeric(String str){
		 // Accepts only the ASCII digits 0 to 9, so "123" is true and "12a" or "-5" is false; an
		 // empty string has no characters to reject and returns true, which is why queryGoodsInfo
		 // tests for empty input first.
		 int len=str.length();
		 for(int i=0;i<len;i++){
		  char ch=str.charAt(i);
		  if(ch<'0'||ch>'9')
			  return false;
		 }
		 return true;
	}
	
	/** 扫描及选择货品的回调函数
	 * 
	 *
	 */
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
        
        if(requestCode == REQUEST_CODE_CAMERA_SCAN) {
	        // A scan is used only with data present, an OK result and a non-empty code; the code
	        // is copied into the input box and the lookup runs as if typed.
	        if(data != null){
	            String content = data.getStringExtra("SCAN_RESULT");  
	            data.getStringExtra("SCAN_RESULT_FORMAT");
	            if (resultCode == RESULT_OK && content.length() > 0) {
		            m_editInput.setText(content);
		            queryGoodsInfo();   //自动查询
	            }
	        }
        }else if(requestCode == REQUEST_CODE_SELECT_GOODS) {
        	if(resultCode != RESULT_OK) return;
    		// The returned "sel" is a row index into the same shared adapter that queryGoodsInfo
    		// just filled, so showOneGoodsInfo reads the chosen row directly.
    		int iSel = data.getExtras().getInt("sel");
    		showOneGoodsInfo(iSel);
        }
    }
	
	/** 查询
	 */
	void queryGoodsInfo(){
		String strFilter = null;
		
		String content = m_editInput.getText().toString();
		// Picks the filter by input shape: "12345" (digits, length 5) matches the goods id
		// exactly, "6901234567890" (digits, length 13) matches any barcode containing it, and
		// "milk" matches any goods name containing it.
		if(content.length()==0){
			Toast toast = Toast.makeText(GoodsInfo.this, "未输入条件!", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}else if(isNumeric(content)){
			if(content.length()<7){
				strFilter = "c_goods_id ="+content;
			}else {
				// The pattern is built by plain concatenation, not String.format, so the doubled
				// percent signs reach the query as written; in a LIKE pattern they match the same
				// as a single wildcard.
				strFilter = "c_barcode like '%%"+content+"%%'";
			}
		}else{ //输入的不是纯数字, 则为码名输入
			// 单引号转义, 防止破坏查询条件
			strFilter = "c_goods_name like '%%"+content.replace("'", "''")+"%%'";
		}
		
		SelectGoodsActivity.m_adapterForListView.setProperties("货品选择_移动终端", "vw_goods1", "t_goods",
				"c_goods_id", strFilter, "", SelectGoodsActivity.m_columnPropertyArr, 0,
				false,false);
		// A return of 1 means success; anything else shows the adapter's error message and leaves
		// the screen unchanged.
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);
		if(iRet != 1){
			Toast toast = Toast.makeText(GoodsInfo.this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT);
			toast.show();
		}else{			
			// Exactly one row is shown at once, several rows open the selection list, and no rows
			// still calls showOneGoodsInfo(0), whose count check then clears the fields and
			// reports that the item does not exist.
			if(SelectGoodsActivity.m_adapterForListView.getCount()>0){
				if(SelectGoodsActivity.m_adapterForListView.getCount() == 1){
					showOneGoodsInfo(0);
				}else{
					//要调用的Activity对象
					Intent intent=new Intent();
					//包装要跳转到的Activity类
					intent.setClass(this, SelectGoodsActivity.class);
					startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS);
				}
			}else{
				showOneGoodsInfo(0);
			}
		}
	}
	
	void showOneGoodsInfo(int iSel){
		// Any index at or past the row count, including index 0 on an empty result, resets every
		// label to its bare caption and stops before the other queries.
		if(SelectGoodsActivity.m_adapterForListView.getCount()<=iSel){
			//商品不存在, 清空显示
			((TextView) findViewById(R.id.txtGoodsId)).setText("商品号:");
			((TextView) findViewById(R.id.txtGoodsName)).setText("品    名:");
			((TextView) findViewById(R.id.txtGoodsStore)).setText("库    存:");
			((TextView) findViewById(R.id.txtGoodsSpec)).setText("规    格:");
			((TextView) findViewById(R.id.txtUnitName)).setText("单    位:");
			((TextView) findViewById(R.id.txtGoodsType)).setText("主分类:");
			((TextView) findViewById(R.id.txtGoodsType1)).setText("次分类:");
			((TextView) findViewById(R.id.txtGoodsMark)).setText("品    牌:");
			((TextView) findViewById(R.id.txtRetailPrice)).setText("零售价:");
			((TextView) findViewById(R.id.txtInPrice)).setText("进    价:");
			((TextView) findViewById(R.id.txtBatchPrice)).setText("批发价:");
			((TextView) findViewById(R.id.txtDiscPrice)).setText("特    价:");
			((TextView) findViewById(R.id.txtMemberPrice)).setText("会员价:");
			((TextView) findViewById(R.id.txtSaleQty)).setText("30天销量:");
			((TextView) findViewById(R.id.txtDailySale)).setText("日均销量:");
			((TextView) findViewById(R.id.txtCanSaleDays)).setText("可销天数:");
			((TextView) findViewById(R.id.txtVendor)).setText("供货商:");
			((TextView) findViewById(R.id.txtStatus)).setText("状    态:");
			((TextView) findViewById(R.id.txtShopStop)).setText("");
			((TextView) findViewById(R.id.txtBarcode)).setText("");
			Toast toast = Toast.makeText(GoodsInfo.this, "商品不存在!", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		
		//商品号
		String goods_id = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel,"c_goods_id");
		((TextView)findViewById(R.id.txtGoodsId)).setText("商品号:"+goods_id);
		//品名
		String goods_name = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel,"c_goods_name");
		((TextView)findViewById(R.id.txtGoodsName)).setText("品    名:"+goods_name);
		//规格
		String goods_packspec = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel,"c_goods_packspec");
		((TextView)findViewById(R.id.txtGoodsSpec)).setText("规    格:"+goods_packspec);
		//单位
		String unit_name = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel,"c_goodsunit_name");
		((TextView)findViewById(R.id.txtUnitName)).setText("单    位:"+unit_name);
		//主分类
		String goods_type = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel,"c_goodstype");
		((TextView)findViewById(R.id.txtGoodsType)).setText("主分类:"+goods_type);
		//次分类
		String goods_type1 = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel,"c_goodstype1");
		((TextView)findViewById(R.id.txtGoodsType1)).setText("次分类:"+goods_type1);
		//品牌
		String goodsmark_name = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel,"c_goodsmark_name");
		((TextView)findViewById(R.id.txtGoodsMark)).setText("品    牌:"+goodsmark_name);
		//零售价
		String retail_price = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel,"c_retail_price");
		((TextView)findViewById(R.id.txtRetailPrice)).setText("零售价:"+retail_price);
		//进价
		if(MainActivity.m_dbAccess.m_loginInfo.mShowInPrice){
			// The purchase price is filled only when the login allows it; otherwise its label
			// keeps whatever text it already had.
			String in_price = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel,"c_in_price");
			((TextView)findViewById(R.id.txtInPrice)).setText("进    价:"+in_price);
		}
		//批发价
		String batch_price = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel,"c_batch_price");
		((TextView)findViewById(R.id.txtBatchPrice)).setText("批发价:"+batch_price);
		//供货商
		String vendor_name = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel,"c_last_vendor");
		((TextView)findViewById(R.id.txtVendor)).setText("供货商:"+vendor_name);
		//状态
		String unable_name = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel,"c_unable_name");
		((TextView)findViewById(R.id.txtStatus)).setText("状    态:"+unable_name);
		// The caption "状    态:" is seven characters long, so positions 7 to 11 color the first
		// four characters of the status text; the four-character normal value turns black, any
		// other status turns red and also raises a long toast.
		if(unable_name.equals("正常状态")){
			SpannableStringBuilder style = new SpannableStringBuilder("状    态:"+unable_name);
			style.setSpan(new ForegroundColorSpan(Color.BLACK),     //具体颜色
					7,11,     //设置起始位置，终止位置和样式你懂的
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			((TextView) findViewById(R.id.txtStatus)).setText(style);
		}else{
			SpannableStringBuilder style = new SpannableStringBuilder("状    态:"+unable_name);
			style.setSpan(new ForegroundColorSpan(Color.RED),     //具体颜色
					7,11,     //设置起始位置，终止位置和样式你懂的
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			((TextView) findViewById(R.id.txtStatus)).setText(style);
			Toast toast = Toast.makeText(GoodsInfo.this, "该商品处于 "+unable_name+" 状态!", Toast.LENGTH_LONG);
			toast.show();
		}
		
		//清空输入框
		m_editInput.setText("");
		
		//特价、库存、销量
		ArrayList<ColumnProperty> columnPropertyArr_disc = new ArrayList<ColumnProperty>();
    	// One alignment value is shared by all six columns of the price and stock query.
    	int alignment = 17; //对齐方式
		columnPropertyArr_disc.add(new ColumnProperty("特价", "disc_price", 80, alignment, 6));
		columnPropertyArr_disc.add(new ColumnProperty("限购数量", "disc_qty_limit", 0, alignment, 6));
		columnPropertyArr_disc.add(new ColumnProperty("会员价", "member_price", 80, alignment, 6));
		columnPropertyArr_disc.add(new ColumnProperty("会员限购数量", "member_qty_limit", 0, alignment, 6));
		columnPropertyArr_disc.add(new ColumnProperty("库存", "store_qty", 0, alignment, 6));
		columnPropertyArr_disc.add(new ColumnProperty("零售数量", "retail_qty", 80, alignment, 6));
		
		// Calls a stored procedure with the shop id, department id and goods id; its single result
		// row carries special and member prices, limits, stock and 30-day retail quantity.
		String filter_disc = String.format("p_get_goods_disc_price_and_store %d,%d,%s",
        		MainActivity.m_lShopId,MainActivity.m_lDepartId,goods_id);
		
		DbAccessAdapter gridviewAdapter = new DbAccessAdapter(GoodsInfo.this);
		gridviewAdapter.setProperties("", "", "", 
				"retail_qty", filter_disc, "", columnPropertyArr_disc, 0, false,true);
		int iResult;
		iResult = MainActivity.m_dbAccess.queryDataForAdapter(gridviewAdapter);
		// A failure here returns early, so the barcode list is not refreshed and the soft keyboard
		// stays up.
		if(iResult != 1){
			Toast toast = Toast.makeText(GoodsInfo.this, gridviewAdapter.m_strErrMsg, Toast.LENGTH_SHORT);
			toast.show();
			return;
		}else{
			if(gridviewAdapter.getCount()>0){
				//特价
				String disc_price 		= gridviewAdapter.getFormatedItemTextByColumnNameInDb(0,"disc_price");		
				String disc_qty_limit 	= gridviewAdapter.getFormatedItemTextByColumnNameInDb(0,"disc_qty_limit");
				// A negative price leaves the label empty, and a limit of zero hides the limit
				// part; for example price "5.50" with limit "0" shows "特    价:5.50".
				if(Double.parseDouble(disc_price) >= 0){
					if(Double.parseDouble(disc_qty_limit) != 0){
						((TextView)findViewById(R.id.txtDiscPrice)).setText("特    价:"+disc_price+"    限购:"+disc_qty_limit);
					}else{
						((TextView)findViewById(R.id.txtDiscPrice)).setText("特    价:"+disc_price);
					}
				}else{
					((TextView)findViewById(R.id.txtDiscPrice)).setText("特    价:");
				}
				//会员价
				String member_price 	= gridviewAdapter.getFormatedItemTextByColumnNameInDb(0,"member_price");
				String member_qty_limit = gridviewAdapter.getFormatedItemTextByColumnNameInDb(0,"member_qty_limit");
				if(Double.parseDouble(member_price) >= 0){
					if(Double.parseDouble(member_qty_limit) != 0){
						((TextView)findViewById(R.id.txtMemberPrice)).setText("会员价:"+member_price+"    限购:"+member_qty_limit);
					}else{
						((TextView)findViewById(R.id.txtMemberPrice)).setText("会员价:"+member_price);
					}
				}else{
					((TextView)findViewById(R.id.txtMemberPrice)).setText("会员价:");
				}
				//库存
				String _store_qty 	= gridviewAdapter.getItemTextByColumnNameInDb(0,"store_qty");
				// Stock and sales are read with the unformatted getter so they parse as doubles,
				// then shown with two decimals.
				double store_qty = Double.parseDouble(_store_qty);				
				((TextView)findViewById(R.id.txtGoodsStore)).setText("库    存:"+String.format("%.2f",store_qty));
				//零售数量
				String _retail_qty 	= gridviewAdapter.getItemTextByColumnNameInDb(0,"retail_qty");
				double retail_qty = Double.parseDouble(_retail_qty);
				
				((TextView)findViewById(R.id.txtSaleQty)).setText("30天销量:"+String.format("%.2f",retail_qty));
				((TextView)findViewById(R.id.txtDailySale)).setText("日均销量:"+String.format("%.2f",retail_qty/30));
				// Days of stock left equal stock over daily sales, which is the 30-day quantity
				// divided by 30; stock 60 with 90 sold gives a daily rate of 3 and 20.00 days.
				if(retail_qty!=0){
					double saleDays = store_qty/(retail_qty/30);
					((TextView)findViewById(R.id.txtCanSaleDays)).setText("可销天数:"+String.format("%.2f",saleDays));
				}else{
					// With no sales the division is skipped: positive stock shows a fixed large
					// number and zero or negative stock shows 0.
					if(store_qty > 0)
						((TextView)findViewById(R.id.txtCanSaleDays)).setText("可销天数:"+"9999999999");
					else
						((TextView)findViewById(R.id.txtCanSaleDays)).setText("可销天数:"+"0");
				}				
			}
		}
		
		//条码
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
    	columnPropertyArr.add(new ColumnProperty("条码", "c_barcode", 80, alignment, 0));
    	
		// Limits the barcode table to rows of the goods id shown above, so one item can list
		// several barcodes.
		String strFilter = String.format("c_goods_id = "+goods_id);
		
		DbAccessAdapter adapterForListView = new DbAccessAdapter(this);
		adapterForListView.setProperties("一品多码", "t_barcode", "", 
				"c_barcode_id", strFilter, "", columnPropertyArr, 0, false,false);
		
		
		iResult = MainActivity.m_dbAccess.queryDataForAdapter(adapterForListView);
		if(iResult != 1){
			Toast toast = Toast.makeText(GoodsInfo.this, adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT);
			toast.show();
		}else{
			//将TextView的值设置为从服务器获取到的内容
			String strBarcodes = "";
	        // The barcode is the only column, so index 0 is read for each row and rows are joined
	        // with newlines; no rows leave the label empty.
	        for(int iCurRow = 0;iCurRow < adapterForListView.getCount();iCurRow++){	  
	        	int iColumnIndex = 0;
	        	if(iCurRow == 0){
	        		strBarcodes = adapterForListView.getItemText(iCurRow, iColumnIndex) ;
	        	}else{
	        		strBarcodes += ("\n"+adapterForListView.getItemText(iCurRow,iColumnIndex));	
	        	}
	        }
	        ((TextView) findViewById(R.id.txtBarcode)).setText(strBarcodes);
	        
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
			// The keyboard is hidden only after the barcode query succeeds, so the full detail
			// screen is visible.
			imm.hideSoftInputFromWindow(m_editInput.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}				
	}
	
	/**
	 * 输入框监听器实例
	 */
	View.OnKeyListener onKeyListener_OfInput = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-up of Enter triggers a lookup, so one press runs one query rather than
			// one each for down and up; returning false leaves the event unconsumed for the input
			// box.
			if (keyCode == KeyEvent.KEYCODE_ENTER &&
					event.getAction() == KeyEvent.ACTION_UP)
				queryGoodsInfo();
			return false;
		} 
    };
}
