/*
 * Shows a searchable list of goods records read from the vw_goods1 view, and lets the user look
 * goods up by id, barcode or name, scan a barcode, filter by type or vendor, add new goods and
 * open per-goods screens. onCreate builds the column set, binds it to a header list and a data
 * list, and loads the ten goods with the largest ids. Every later search reuses the same
 * m_adapterForListView: it calls setProperties with a new filter and then queryDataForAdapter on
 * the static MainActivity.m_dbAccess, which returns 1 on success. Child screens are started with
 * request codes, and onActivityResult dispatches on those codes to reload, append, remove or
 * re-read rows. m_iCurRow is set when a row is tapped and read when GoodsOperate returns, so the
 * tap must come before that result.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.CamScan.CaptureActivity;
import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class Goods extends Activity {
	/**
	 * Each request code must stay distinct, because onActivityResult tells its callers apart only
	 * by these values.
	 */
	private static final int REQUEST_CODE_GOODS_SELECT = 8888;
	private static final int REQUEST_CODE_GOODS_INFO_GO = 999901;
	public static final int REQUEST_CODE_DIALOG_NEW_GOODS_FROM_LIB = 1204;
	public static final int REQUEST_CODE_DIALOG_ADD_NEW_GOODS = 1205;
	public static final int REQUEST_CODE_ADD_NO_BARCODE_GOODS = 1207;
	public static final int REQUEST_CODE_CAMERA_SCAN = 1208;
	public static final int REQUEST_CODE_QUERY_BY_TYPE = 1209;
	public static final int REQUEST_CODE_QUERY_BY_VENDOR = 1210;
	public static final int REQUEST_CODE_GOODS_OPERATE = 1211;
	/**
	 * Compared against the result code, not the request code: GoodsOperate finishing with this
	 * value means the tapped record was deleted.
	 */
	public static final int REQUEST_CODE_GOODS_DELETE = 1214;
	private EditText  m_editInput; 
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	/**
	 * Row index of the last tapped or long-pressed item. The delete and re-read branches of
	 * onActivityResult act on this index, so it starts at 0 until a row is touched.
	 */
	private int      m_iCurRow=0;
	/**
	 * One column set shared by the header adapter and every query on the data adapter, so all
	 * searches show the same six columns in the same order.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Created with a null context; onCreate attaches the activity before the first query.
	 */
	private DbAccessAdapter        m_adapterForListView = new DbAccessAdapter(null);
	/**
	 * Edit right taken from the "edit" extra, defaulting to false. It gates the add-goods button
	 * and the offer to create goods for an unknown barcode, and it is passed on to GoodsOperate.
	 */
	boolean m_blCanEdit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods);
		
		// 得到权限
		m_blCanEdit = this.getIntent().getBooleanExtra("edit", false);
		
		m_editInput = (EditText) findViewById(R.id.editText);
		// Selecting all on focus means the next typed or scanned value replaces the previous
		// search text instead of appending to it.
		m_editInput.setSelectAllOnFocus(true);
		// 绑定按钮点击事件
		((ImageButton) findViewById(R.id.btnGoBack)).setOnClickListener(onClickListener_OfGoBack);
		((Button)findViewById(R.id.btnEnter)).setOnClickListener(onClickListener_OfEnter);
		((Button) findViewById(R.id.btnScan)).setOnClickListener(onClickListener_OfScan);
		((Button) findViewById(R.id.btnAddNewGoods)).setOnClickListener(onClickListener_OfAddNewGoods);
		((Button) findViewById(R.id.btnQueryByType)).setOnClickListener(onClickListener_OfQueryByType);
		((Button) findViewById(R.id.btnQueryByVendor)).setOnClickListener(onClickListener_OfQueryByVendor);
		((ImageButton) findViewById(R.id.btnClearEdit)).setOnClickListener(onClickListener_OfClearEdit);
		// 获取控件
		m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);
		
		m_columnPropertyArr.clear();
		m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 70, Gravity.CENTER, 4));
		m_columnPropertyArr.add(new ColumnProperty("货品名称", "c_goods_name", 180, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name", 0, Gravity.CENTER, 0));
		m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec", 0, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("售价", "c_batch_price", 90, Gravity.RIGHT, 6));
		m_columnPropertyArr.add(new ColumnProperty("库存", "c_store_count", 60, Gravity.RIGHT, 4));
       	//设置列属性
		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		// The header adapter also receives the data adapter, so header and rows are driven by the
		// same column list.
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);
		
		//设置数据表属性
		m_adapterForListView.m_context = this;
		// The subquery picks the ten largest c_goods_id values, so the screen opens with a short
		// list rather than the whole goods table.
		String strFilter = "c_goods_id in (select top 10 c_goods_id from t_goods order by c_goods_id desc)";
		// The final false means a plain view query. The stored procedure calls in onActivityResult
		// pass true in the same position.
		m_adapterForListView.setProperties("货品资料", "vw_goods1", "t_goods", "c_goods_id", strFilter,
				"c_goods_id", m_columnPropertyArr, 0, false, false);
		// 使用listview展示数据
		m_listViewOfData.setAdapter(m_adapterForListView);
		// 响应事件
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
		// 查询数据
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
		if (iRet != 1){
			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}else
			ShowRowCount();
		return;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scanner's text is handled only when the result is RESULT_OK and the text is not
		// empty. It is copied into the input box and run through queryGoodsInfo, so a scanned code
		// follows the same id, barcode and name rules as typed input.
		if (requestCode == REQUEST_CODE_CAMERA_SCAN){
			if (data != null){
				String contents = data.getStringExtra("SCAN_RESULT");  
			    String formatName = data.getStringExtra("SCAN_RESULT_FORMAT"); 
				if (resultCode == RESULT_OK && contents.length() > 0){
					  m_editInput.setText(contents);
					  queryGoodsInfo();
				}
			}
		}else if (requestCode == REQUEST_CODE_DIALOG_NEW_GOODS_FROM_LIB){
			if (resultCode == RESULT_OK){
				Bundle bundle = data.getExtras(); 
				int ret = bundle.getInt("int_value"); // goods_id
				if (ret > 0){
					// 执行存储过程
					boolean blIsStoredProcedure = true;
  		    	    // These two columns describe the procedure's result set. Only the success code
  		    	    // is checked; the new record is then found by rerunning queryGoodsInfo on the
  		    	    // barcode still in the input box.
  		    	    ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
  		    	    columnPropertyArr.add(new ColumnProperty("goods_id", "goods_id", 80, Gravity.CENTER, 4));
  		    	    columnPropertyArr.add(new ColumnProperty("goods_name", "goods_name", 0, Gravity.CENTER, 0));
            		String strProcedureName = String.format("p_add_goods_from_lib %d", ret);
  		    	    DbAccessAdapter adapter = new DbAccessAdapter(Goods.this);
  		    	    adapter.setProperties("货品资料库", "", "", "goods_id", strProcedureName, "", columnPropertyArr, 0, false, blIsStoredProcedure);
  		    	    int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
  		    	    if (iRet != 1) {
  		    		Toast.makeText(Goods.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
  		    	    }else {
  		    	    	// 查询新货品
  		    	    	queryGoodsInfo();
  		    	    }
				}
			}
		}else if (requestCode == REQUEST_CODE_DIALOG_ADD_NEW_GOODS){
			// The user agreed to create a bare new goods record for an unknown barcode. The first
			// step fetches one row of default foreign keys from a stored procedure, and those keys
			// fill the insert below.
			if (resultCode == RESULT_OK){
				// 获取新的默认分类键值
				// 执行存储过程
				boolean blIsStoredProcedure = true;
  		    	ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
  		    	columnPropertyArr.add(new ColumnProperty("goodstype_id", "c_goodstype_id", 80, Gravity.CENTER, 4));
  		    	columnPropertyArr.add(new ColumnProperty("goodstype1_id", "c_goodstype1_id", 80, Gravity.CENTER, 4));
  		    	columnPropertyArr.add(new ColumnProperty("goodstype2_id", "c_goodstype2_id", 80, Gravity.CENTER, 4));
  		    	columnPropertyArr.add(new ColumnProperty("goodstype3_id", "c_goodstype3_id", 80, Gravity.CENTER, 4));
  		    	columnPropertyArr.add(new ColumnProperty("goodsunit_id", "c_goodsunit_id", 80, Gravity.CENTER, 4));
  		    	columnPropertyArr.add(new ColumnProperty("goodsarea_id", "c_goodsarea_id", 80, Gravity.CENTER, 4));
  		    	columnPropertyArr.add(new ColumnProperty("goodsmark_id", "c_goodsmark_id", 80, Gravity.CENTER, 4));
  		    	columnPropertyArr.add(new ColumnProperty("goodsclass_id", "c_goodsclass_id", 80, Gravity.CENTER, 4));
        		String strProcedureName = "p_get_default_outkey_for_goods";
  		    	DbAccessAdapter adapter = new DbAccessAdapter(Goods.this);
  		    	adapter.setProperties("", "", "", "c_goodstype_id", strProcedureName, "", columnPropertyArr, 0, false, blIsStoredProcedure);
  		    	int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
  		    	if (iRet != 1) {
  		    		Toast.makeText(Goods.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
  		    	    return;
  		    	}
  		    	// Row 0 must exist and each column must hold integer text, otherwise parseInt
  		    	// throws before anything is inserted.
  		    	int goodstype_id = Integer.parseInt(adapter.getFormatedItemTextByColumnNameInDb(0, "c_goodstype_id"));
  		    	int goodstype1_id = Integer.parseInt(adapter.getFormatedItemTextByColumnNameInDb(0, "c_goodstype1_id"));
  		    	int goodstype2_id = Integer.parseInt(adapter.getFormatedItemTextByColumnNameInDb(0, "c_goodstype2_id"));
  		    	int goodstype3_id = Integer.parseInt(adapter.getFormatedItemTextByColumnNameInDb(0, "c_goodstype3_id"));
  		    	int goodsunit_id = Integer.parseInt(adapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsunit_id"));
  		    	int goodsarea_id = Integer.parseInt(adapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsarea_id"));
  		    	int goodsmark_id = Integer.parseInt(adapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsmark_id"));
  		    	int goodsclass_id = Integer.parseInt(adapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsclass_id"));
  		    	// 添加新货品
  		    	String strBarcode = m_editInput.getText().toString();
   	        	String strColumns = "c_goodstype_id,c_goodstype1_id,c_goodstype2_id,c_goodstype3_id,";
   	        	strColumns += "c_goodsunit_id,c_goodsarea_id,c_goodsmark_id,c_goodsclass_id,c_barcode,c_goods_name";
   	        	String strValues = String.format(" values (%d,%d,%d,%d,%d,%d,%d,%d,'%s','新品')", goodstype_id,goodstype1_id,
   	        			goodstype2_id,goodstype3_id,goodsunit_id,goodsarea_id,goodsmark_id,goodsclass_id,strBarcode.replace("'", "''"));
   	        	// sqlNewRcd returns the new key, and a value of 0 or less means failure with the
   	        	// message in mErrMsg. The barcode row and the department row below are written
   	        	// only after the goods row succeeds.
   	        	int iNewGoodsId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, 
   			        				"货品资料", "t_goods", "c_goods_id", strColumns, strValues,"");
   	        	if (iNewGoodsId <= 0){
   	        		Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
   	        	}else {
   	        		// 添加一品多码
   	        		strColumns = "c_goods_id,c_barcode";
   	        		strValues = String.format(" values (%d,'%s')", iNewGoodsId, strBarcode.replace("'", "''"));
   	        	    // The extra barcode row and the department row each report failure with a
   	        	    // toast but do not stop the flow, so the goods record can exist without them.
   	        	    if (MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, 
   	           	        	"一品多码", "t_barcode", "c_barcode_id", strColumns, strValues,"") <= 0)
   	        	    	Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
   	        		// 添加货品本部门属性
   	        		strColumns = "c_depart_id,c_goods_id";
   	        		strValues = String.format(" values (%d,%d)", MainActivity.m_dbAccess.m_loginInfo.mDepartId, iNewGoodsId);
   	        	    if (MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, 
   	        	        	"", "t_departgoods", "c_departgoods_id", strColumns, strValues,"") <= 0)
   	        	    	Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
   	        		// 查询新货品
   	        		int iRet1 = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewGoodsId);
                	if (iRet1 != 1) {
                		ShowRowCount();
                		Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
               	    }else {
               	    	// 设置滚动条位置
            			new Handler().postDelayed(new Runnable() { 
        				    @Override 
        				    public void run() { 
        				    	m_listViewOfData.setSelection(m_listViewOfData.getCount()-1);
        				    } 
        				}, 200);
                		ShowRowCount();
               	    }
   	        	}
			}
		}else if (requestCode == REQUEST_CODE_ADD_NO_BARCODE_GOODS){
			// NewGoods returns the id of the record it inserted. Only new_goods_id is used here,
			// and that record is appended to the list the same way as in the barcode path.
			if (resultCode == RESULT_OK){
				Bundle bundle = data.getExtras(); 
				int new_goods_id = bundle.getInt("new_goods_id"); 
				String new_goods_name = bundle.getString("new_goods_name"); 
				double dblInPrice = bundle.getDouble("in_price", 0.00);
				double dblSalePrice = bundle.getDouble("retail_price", 0.00);
			    // 查询新货品
		        int iRet1 = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, new_goods_id);
            	if (iRet1 != 1) {
            		ShowRowCount();
            		Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
           	    }else {
           	    	// 设置滚动条位置
        			new Handler().postDelayed(new Runnable() { 
    				    @Override 
    				    public void run() { 
    				    	m_listViewOfData.setSelection(m_listViewOfData.getCount()-1);
    				    } 
    				}, 200);
            		ShowRowCount();
           	    }
			}
		}else if (requestCode == REQUEST_CODE_GOODS_SELECT){
			// The list is cleared first, so after picking from GoodsSelect only the chosen goods
			// is shown.
			if (resultCode == RESULT_OK){
				Bundle bundle = data.getExtras(); 
				int rcd_id = bundle.getInt("goods_id"); 
			    // 查询新货品
				m_adapterForListView.clearItem();
				// 将记录插入到适配器表中
        		int iRet1 = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, rcd_id);
            	if (iRet1 != 1) {
            		ShowRowCount();
            		Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
           	    }else {
           	    	// 设置滚动条位置
        			new Handler().postDelayed(new Runnable() { 
    				    @Override 
    				    public void run() { 
    				    	m_listViewOfData.setSelection(m_listViewOfData.getCount()-1);
    				    } 
    				}, 200);
            		ShowRowCount();
           	    }
			}
		}else if (requestCode == REQUEST_CODE_QUERY_BY_TYPE){
			// Replaces the list filter with the chosen first-level type; for rcd_id 12 the filter
			// is "c_goodstype1_id = 12". The row count is refreshed in both outcomes, so the label
			// matches whatever the adapter now holds.
			if (resultCode == RESULT_OK){
				Bundle bundle = data.getExtras(); 
				int rcd_id = bundle.getInt("rcd_id");
	    		String strFilter = String.format("c_goodstype1_id = %d", rcd_id);
	    		m_adapterForListView.setProperties("货品资料", "vw_goods1", "t_goods", "c_goods_id", strFilter,
	    				"c_goods_id", m_columnPropertyArr, 0, false, false);
				int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
	    		if (iRet1 != 1){
	    			ShowRowCount();
					Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
	    		}else
	    			ShowRowCount();
			}
		}else if (requestCode == REQUEST_CODE_QUERY_BY_VENDOR){
			// Same reload as the type filter, but on c_vendor_id with the id returned by the
			// vendor picker.
			if (resultCode == RESULT_OK){
				Bundle bundle = data.getExtras(); 
				int rcd_id = bundle.getInt("rcd_id");
	    		String strFilter = String.format("c_vendor_id = %d", rcd_id);
	    		m_adapterForListView.setProperties("货品资料", "vw_goods1", "t_goods", "c_goods_id", strFilter,
	    				"c_goods_id", m_columnPropertyArr, 0, false, false);
				int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
	    		if (iRet1 != 1){
	    			ShowRowCount();
					Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
	    		}else
	    			ShowRowCount();
			}
		}else if (requestCode == REQUEST_CODE_GOODS_OPERATE && resultCode == REQUEST_CODE_GOODS_DELETE){
			// 从适配器中删除当前记录
			m_adapterForListView.removeItem(m_iCurRow);
			m_adapterForListView.notifyDataSetChanged();
			ShowRowCount();
		}else if (requestCode == REQUEST_CODE_GOODS_OPERATE){
			// 查询货品记录
    		int iRet1 = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
    		if (iRet1 != 1){
    			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
    		}else
    			m_adapterForListView.notifyDataSetChanged();
    	}else if (requestCode == REQUEST_CODE_GOODS_INFO_GO && data != null){
			Bundle bundle = data.getExtras(); 
			int record_id = bundle.getInt("record_id"); 
			int goods_id = bundle.getInt("goods_id"); 
			Intent intent = new Intent();
			boolean blEnable = false;
	    	if (resultCode == GoodsInfoGo.RESULT_CODE_GO_EDIT_LOG){ // 查看修改日志
	    		blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("查看修改日志");
	    		if (blEnable == false){
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
	    		intent.setClass(Goods.this, EditLog.class);
				// 传递参数
	    		intent.putExtra("record_id", goods_id); 
	    		intent.putExtra("table_name", "货品资料"); 
				startActivity(intent);
	    	}else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO){ // 修改
	    		blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
	    		if (blEnable == false){
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
	    		intent.setClass(Goods.this, GoodsOperate.class);
				// 传递参数
	    		intent.putExtra("goods_id", goods_id); 
				startActivity(intent);
	    	}else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT){ // 查看货品进出明细
	    		blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
	    		if (blEnable == false){
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
	    		// Every SimpleReport branch sends the same goods_id extra; the title extra is the
	    		// only value that differs between these report branches.
	    		intent.setClass(Goods.this, SimpleReport.class);
				// 传递参数
	    		intent.putExtra("title", "货品进出明细"); 
	    		intent.putExtra("goods_id", goods_id); 
				startActivity(intent);
	    	}else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD){ // 查看进货记录
	    		blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
	    		if (blEnable == false){
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
	    		intent.setClass(Goods.this, SimpleReport.class);
				// 传递参数
	    		intent.putExtra("title", "查看进货记录"); 
	    		intent.putExtra("goods_id", goods_id); 
				startActivity(intent);
	    	}else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD){ // 查看退货记录
	    		blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
	    		if (blEnable == false){
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
	    		intent.setClass(Goods.this, SimpleReport.class);
				// 传递参数
	    		intent.putExtra("title", "查看退货记录"); 
	    		intent.putExtra("goods_id", goods_id); 
				startActivity(intent);
	    	}else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD){ // 查看销售记录
	    		blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
	    		if (blEnable == false){
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
	    		intent.setClass(Goods.this, SimpleReport.class);
				// 传递参数
	    		intent.putExtra("title", "查看销售记录"); 
	    		intent.putExtra("goods_id", goods_id); 
				startActivity(intent);
	    	}else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD){ // 查看领用记录
	    		blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
	    		if (blEnable == false){
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
	    		intent.setClass(Goods.this, SimpleReport.class);
				// 传递参数
	    		intent.putExtra("title", "查看领用记录"); 
	    		intent.putExtra("goods_id", goods_id); 
				startActivity(intent);
	    	}else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD){ // 查看报损记录
	    		blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
	    		if (blEnable == false){
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
	    		intent.setClass(Goods.this, SimpleReport.class);
				// 传递参数
	    		intent.putExtra("title", "查看报损记录"); 
	    		intent.putExtra("goods_id", goods_id); 
				startActivity(intent);
	    	}else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD){ // 查看期初库存记录
	    		blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
	    		if (blEnable == false){
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
	    		intent.setClass(Goods.this, SimpleReport.class);
				// 传递参数
	    		intent.putExtra("title", "查看期初库存"); 
	    		intent.putExtra("goods_id", goods_id); 
				startActivity(intent);
	    	}else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE){ // 查看部门库存
	    		intent.setClass(Goods.this, SimpleReport.class);
				// 传递参数
	    		intent.putExtra("title", "查看部门库存"); 
	    		intent.putExtra("goods_id", goods_id); 
				startActivity(intent);
	    	}else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE){ // 客户价格表  
	    		blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
	    		if (blEnable == false){
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
	    		intent.setClass(Goods.this, SimpleReport.class);
				// 传递参数
	    		intent.putExtra("title", "客户价格表"); 
	    		intent.putExtra("goods_id", goods_id); 
				startActivity(intent);
	    	} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE){ // 设置货品图片  
	    		blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
	    		if (blEnable == false){
    				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
    				return;
    			}
	    		intent.setClass(Goods.this, GoodsPicture.class);
				// 传递参数
	    		intent.putExtra("title", "查看部门库存"); 
	    		intent.putExtra("goods_id", goods_id); 
				startActivity(intent);
	    	}
		}
	}
	/**
	 * Empty input opens the GoodsSelect picker instead of querying. Otherwise the text picks the
	 * filter: numeric text shorter than 7 characters is an exact id ("123" gives c_goods_id =123),
	 * numeric text of 7 or more is a barcode fragment, and any other text matches part of the
	 * name.
	 */
	void queryGoodsInfo() {
		// 输入为空时，打开货品选择界面
		String strGoodsId = m_editInput.getText().toString();
		if (strGoodsId.length() == 0){
			Intent intent = new Intent(this, GoodsSelect.class);
			startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
		}else {
			boolean blIsBarcode = false;
			String strFilter = "";
			// Selecting the text lets the next typed or scanned value replace it, while the text
			// stays available for the add-new-goods path in onActivityResult.
			m_editInput.selectAll();
			if (GoodsInfo.isNumeric(strGoodsId)) {
				if (strGoodsId.length() < 7) {
					strFilter = "c_goods_id =" + strGoodsId;
				} else {
					blIsBarcode = true;
					// No format call follows, so the doubled percent signs stay literal; in a LIKE
					// pattern two wildcards match the same as one. Quotes are doubled so the input
					// cannot end the literal.
					strFilter = "c_barcode like '%%"+strGoodsId.replace("'", "''")+"%%'";
				}
			} else {
				strFilter = "c_goods_name like '%%"+strGoodsId.replace("'", "''")+"%%'";
			}
			m_adapterForListView.setProperties("货品资料", "vw_goods1", "t_goods", "c_goods_id", strFilter,
					"c_goods_id", m_columnPropertyArr, 0, false, false);
			// 查询数据
			int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
			if (iRet != 1) {
				ShowRowCount();
				Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			} else {
				ShowRowCount();
				// An empty result is reported as not found unless the input was barcode-like and
				// the user has edit right. In that case the goods library is checked: a match
				// offers an import carrying the library id, and no match offers a plain add
				// carrying 0. Both answers come back through onActivityResult.
				if (m_adapterForListView.getCount() <= 0) {
					if (blIsBarcode == false){
						Toast.makeText(this, "货品不存在!", Toast.LENGTH_SHORT).show();
						return;
					}else if (m_blCanEdit) {
						int lGoodsId_in_GoodsLib = getGoodsId_InGoodsLib(strGoodsId);
						if (lGoodsId_in_GoodsLib > 0) {
							Toast.makeText(this, "从商品资料库添加新品",Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setClass(Goods.this, DialogYesNo.class);
							// 传递参数
							intent.putExtra("message", "该商品条码不存在，是否从商品资料库中添加新商品!");
							intent.putExtra("int_value", lGoodsId_in_GoodsLib);
							startActivityForResult(intent, REQUEST_CODE_DIALOG_NEW_GOODS_FROM_LIB);
						} else {
							Intent intent = new Intent();
							intent.setClass(Goods.this, DialogYesNo.class);
							// 传递参数
							intent.putExtra("message", "是否添加新商品!");
							intent.putExtra("int_value", 0);
							startActivityForResult(intent, REQUEST_CODE_DIALOG_ADD_NEW_GOODS);
						}
					} else {
						Toast.makeText(this, "货品不存在!", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
		}
	}
	/**
	 * Group 1 gets edit right without a query. Other groups read rows from vw_subpopedom for
	 * either goods module name, and the first row's c_edit decides: "0" gives no edit right and
	 * any other text gives edit right. No rows, or a failed query, leave m_blCanEdit unchanged.
	 */
	void getPopedom() {
		// 判断是否为管理员
		if (MainActivity.m_lUserGroupId == 1){
			m_blCanEdit = true;
			return;
		}
	   	// 获取权限
		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
		columnPropertyArr1.add(new ColumnProperty("值", "c_edit", 80, Gravity.CENTER, 4));
		columnPropertyArr1.add(new ColumnProperty("值", "c_enable_approve", 80, Gravity.CENTER, 4));
		String strReadFrom = "vw_subpopedom";
		String strFilter = String.format("c_usergroup_id = %d and (c_submodule_name = '货品资料' or c_submodule_name = '商品资料')",MainActivity.m_lUserGroupId);
		DbAccessAdapter adapter1 = new DbAccessAdapter(this);
		adapter1.setProperties("", strReadFrom, "", "c_subpopedom_id", strFilter, "", columnPropertyArr1, 0, false, false);
		int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
		if (iRet1 != 1) {
	    	Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else {
			if (adapter1.getCount() > 0){
				String strHave = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_edit");
				if (strHave.equals("0"))
					m_blCanEdit = false;
				else 
					m_blCanEdit = true;
			}
		}
	}

	/**
	 * Writes the adapter's row count followed by 行 into txtSum; for example, 5 rows gives "5行".
	 */
	void ShowRowCount() {
		String strRowCount = Integer.toString(m_adapterForListView.getCount());
		strRowCount += "行";
		TextView txtView = (TextView) findViewById(R.id.txtSum);
		txtView.setText(strRowCount);
		return;
	}
	// 获得商品条码在商品资料库中相应的商品id 号
	int getGoodsId_InGoodsLib(String strBarcode) {
		int iGoodsId = 0;
		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
		columnPropertyArr1.add(new ColumnProperty("goods_id", "c_goods_id", 80, Gravity.CENTER, 4));
		String strReadFrom = "t_goodslib";
		String strFilter = "c_barcode = '" + strBarcode.replace("'", "''") + "'";
		DbAccessAdapter adapter1 = new DbAccessAdapter(this);
		adapter1.setProperties("货品资料库", strReadFrom, "", "c_goods_id", strFilter, "", columnPropertyArr1, 0, false, false);
		int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
		if (iRet1 != 1) {
			Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else {
			if (adapter1.getCount() > 0) {
				String strGoodsId = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
				iGoodsId = Integer.parseInt(strGoodsId);
			}
		}
		return iGoodsId;
	}
	// 响应列表项点击事件
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		// Records the tapped row in both the adapter and m_iCurRow before opening GoodsOperate,
		// because its result is applied to that index. The adapter's item id, cast to int, is sent
		// as goods_id.
		public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
    		m_adapterForListView.setCurRow(position);
    		m_iCurRow = position;
	    	int goods_id = (int)m_adapterForListView.getItemId(position);
	    	// 启动对话框
	    	Intent intent = new Intent();
	    	intent.setClass(Goods.this, GoodsOperate.class);
    		// 传递参数
			intent.putExtra("goods_id", goods_id); 
			intent.putExtra("edit", m_blCanEdit);
    		startActivityForResult(intent, REQUEST_CODE_GOODS_OPERATE);
	    }
	};
	// 响应列表项长按事件
	private OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {
		// Reads the id from the c_goods_id column text instead of getItemId and converts it
		// through StringToDouble. Returning true consumes the long press, so the tap handler does
		// not also open GoodsOperate.
		public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
    		m_adapterForListView.setCurRow(position);
    		m_iCurRow = position;
    		String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");
	    	int goods_id = (int)MainActivity.StringToDouble(strGoodsId);
	    	// 启动对话框
	    	Intent intent = new Intent();
	    	intent.setClass(Goods.this, GoodsInfoGo.class);
    		// 传递参数
			intent.putExtra("goods_id", goods_id);
			intent.putExtra("record_id", 0);
			intent.putExtra("see_edit_log",true);
    		startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);
    		return true;
	    }
	};
	/**
	 * Returns RESULT_CANCELED with an empty intent, so the caller receives no goods from this
	 * screen.
	 */
	private OnClickListener onClickListener_OfGoBack = new OnClickListener() {
        public void onClick(View v) {
        	Intent intent = new Intent();
        	setResult(RESULT_CANCELED,intent);
        	finish();
        	return;
        }
	};
	private OnClickListener onClickListener_OfEnter = new OnClickListener() {
        public void onClick(View v) {
        	queryGoodsInfo();
        	return;
        }
	};
	/**
	 * PRODUCT_MODE is passed to the scanner, and its result is handled by the
	 * REQUEST_CODE_CAMERA_SCAN branch of onActivityResult.
	 */
	private OnClickListener onClickListener_OfScan = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(Goods.this,CaptureActivity.class);
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
			startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);
		}
	};
	/**
	 * Requires edit right. The current input text is passed to NewGoods as a suggested name, and
	 * the saved record comes back through REQUEST_CODE_ADD_NO_BARCODE_GOODS.
	 */
	private OnClickListener onClickListener_OfAddNewGoods = new OnClickListener() {
        public void onClick(View v) {
        	if (m_blCanEdit == false){
    			Toast.makeText(Goods.this, "没有权限!", Toast.LENGTH_SHORT).show();
    			return;
        	}
        	String strGoodsName = m_editInput.getText().toString();
        	Intent intent = new Intent();
        	intent.setClass(Goods.this, NewGoods.class);
        	intent.putExtra("new_goods_name", strGoodsName);
        	startActivityForResult(intent, REQUEST_CODE_ADD_NO_BARCODE_GOODS);
        	return;
        }
	};	
	/**
	 * The picker gets its rows from the procedure call "p_select_goods_type 2" (is_procedure true)
	 * and returns the chosen c_goodstype1_id as rcd_id.
	 */
	private OnClickListener onClickListener_OfQueryByType = new OnClickListener() {
        public void onClick(View v) {
        	Intent intent = new Intent();
        	intent.setClass(Goods.this, DialogItemSelect.class);
        	// 传递参数
  		    intent.putExtra("title","选择分类");  
  		    intent.putExtra("query_name","货品次分类名称子表");
  		    intent.putExtra("table_name","vw_goodstype1");
  		    intent.putExtra("index_column","c_goodstype1_id");
  		    intent.putExtra("column_name","分类名称");
  		    intent.putExtra("column_name_in_db","c_goodstype_name_full");
 		    String strFilter = "p_select_goods_type 2";
  		    intent.putExtra("filter", strFilter);
  		    intent.putExtra("order_by", "c_goodstype_id,c_goodstype1_no");
  		    intent.putExtra("is_procedure",true);
        	startActivityForResult(intent, REQUEST_CODE_QUERY_BY_TYPE);
        	return;
        }
	};	
	/**
	 * Unlike the type picker, this one reads vw_vendor as a plain view with an empty filter,
	 * ordered by vendor number.
	 */
	private OnClickListener onClickListener_OfQueryByVendor = new OnClickListener() {
        public void onClick(View v) {
        	Intent intent = new Intent();
        	intent.setClass(Goods.this, DialogItemSelect.class);
        	// 传递参数
  		    intent.putExtra("title","选择供应商");  
  		    intent.putExtra("query_name","供货商选择");
  		    intent.putExtra("table_name","vw_vendor");
  		    intent.putExtra("index_column","c_vendor_id");
  		    intent.putExtra("column_name","供应商");
  		    intent.putExtra("column_name_in_db","c_vendor_no_name");
 		    String strFilter = "";
  		    intent.putExtra("filter", strFilter);
  		    intent.putExtra("order_by", "c_vendor_no");
  		    intent.putExtra("is_procedure",false);
        	startActivityForResult(intent, REQUEST_CODE_QUERY_BY_VENDOR);
        	return;
        }
	};
	/**
	 * Focus returns to the input box so the next entry or scan can start straight away.
	 */
	private OnClickListener onClickListener_OfClearEdit = new OnClickListener() {
        public void onClick(View v) {
        	m_editInput.setText("");
        	m_editInput.requestFocus();
        	return;
        }
	};

}
