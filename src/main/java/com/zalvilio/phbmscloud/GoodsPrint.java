/*
 * Builds a local list of goods whose price labels are to be printed, and sends that list to a
 * server station chosen by the user. A typed or scanned entry becomes a SQL filter on the static
 * SelectGoodsActivity.m_adapterForListView. A single match is added at once; several matches open
 * a picker, whose choice comes back through onActivityResult and is read from that same shared
 * adapter. Added goods are stored through MainActivity's local record methods and reloaded into
 * m_adapterForListView, whose item ids serve as local record ids for edit, clear-all and send.
 * Sending asks the server for current prices per record and inserts one t_goods_print row for each
 * record that returns a price row.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.zalvilio.listadapter.GoodsPrintInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Every child screen is started with one of the request codes below, and onActivityResult branches
 * on that code to apply the result.
 */
public class GoodsPrint extends Activity {
	private EditText m_editInput;
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	
    public static final int REQUEST_CODE_GOODS_PRINT_EDIT = 401;
    /**
     * The edit screen's branch also compares resultCode against this value, so 402 doubles as a
     * "record deleted" result code.
     */
    public static final int REQUEST_CODE_GOODS_PRINT_DELETE = 402;
    public static final int REQUEST_CODE_SELECT_STATION = 403;
    public static final int REQUEST_CODE_CLEAR_ALL = 404;
    public static final int REQUEST_CODE_CAMERA_SCAN = 405;
    public static final int REQUEST_CODE_SELECT_GOODS = 406;
	/**
	 * Position of the last tapped or long-pressed row; the edit-result branch reads it to refresh
	 * or remove that row.
	 */
	int nCurRow = 0;
	
	/**
	 * One list feeds both the header adapter and the data adapter, so the order of entries here
	 * fixes the column order of both views.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();	
    /**
     * Built with a null context; onCreate assigns m_context before attaching it to the ListView.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_print);
		
		m_editInput = (EditText)findViewById(R.id.editText);
		m_editInput.setSelectAllOnFocus(true);	// 切换进入时，全选
		
		ImageButton btnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(onClickListener_OfGoBack);
        
		Button btnEnter = (Button) findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(onClickListener_OfEnter);
		
		Button btnScan = (Button) findViewById(R.id.btnScan);
		btnScan.setOnClickListener(onClickListener_OfScan);
		
		Button btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(onClickListener_OfSend);
		
		Button btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(onClickListener_OfClear);
		
		ImageButton btnClearEdit = (ImageButton) findViewById(R.id.btnClearEdit);
		btnClearEdit.setOnClickListener(onClickListener_OfClearEdit);
		
		m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);

		// 设置 ListView
		m_columnPropertyArr.clear();
		// Arguments are caption, database column, width, gravity and a trailing integer that is 4
		// or 6 on numeric columns and 0 on text columns here.
		m_columnPropertyArr.add(new ColumnProperty("资料ID","c_goods_id",80,Gravity.CENTER,4));
		m_columnPropertyArr.add(new ColumnProperty("品名","c_goods_name",200,Gravity.LEFT,0));
        m_columnPropertyArr.add(new ColumnProperty("条码","c_barcode",0,Gravity.LEFT,0));
		m_columnPropertyArr.add(new ColumnProperty("单位","c_goodsunit_name",0,Gravity.CENTER,0));
		m_columnPropertyArr.add(new ColumnProperty("规格","c_goods_packspec",0,Gravity.LEFT,0));
        m_columnPropertyArr.add(new ColumnProperty("数量","c_copy",0,Gravity.RIGHT,6));
		m_columnPropertyArr.add(new ColumnProperty("售价","c_batch_price",80,Gravity.RIGHT,6));
		m_columnPropertyArr.add(new ColumnProperty("零售价","c_retail_price",0,Gravity.RIGHT,6));
		m_columnPropertyArr.add(new ColumnProperty("特价","c_disc_price",0,Gravity.RIGHT,6));
		m_columnPropertyArr.add(new ColumnProperty("会员价","c_disc_price",0,Gravity.RIGHT,6));
 
	    ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
	    // The header adapter receives the data adapter as well as the columns, tying header cells
	    // to the same column set.
	    adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
	    m_listViewOfColumn.setAdapter(adapterOfColumn);   
	
	    // 设置内容数据源
	    m_adapterForListView.m_context = this;
	    // The context is assigned on the line above so the adapter has it before the ListView
	    // first asks it for rows.
	    m_listViewOfData.setAdapter(m_adapterForListView);
	    
	    // 为 ListView 设置监听事件
	    m_listViewOfData.setOnItemClickListener(onItemClickListener); 
	    m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
	    
		// Describes the source as vw_goods1 keyed by c_goods_id with no filter, but no server
		// query runs here; the rows come from the local store on the next call.
		m_adapterForListView.setProperties(
				"货品选择_移动终端",
				"vw_goods1", 
				"",
				"c_goods_id", 
				"", 
				"", 
				m_columnPropertyArr, 
				0, 
				false,
				false
				);
		// Loads the saved print records into the list; called with 0 here, while
		// AddGoodsPrintRecord passes a new record id.
		MainActivity.m_mainActivity.retrieveGoodsPrintRcdFromLocal(m_adapterForListView,0);
		ShowRowCount();
		
	}
	
    /**
     * Each branch acts only on its own request code, and most act only on RESULT_OK, so cancelling
     * a child screen leaves the list unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if(requestCode == REQUEST_CODE_CAMERA_SCAN){	//条码扫描返回，自动获取数据	
            if (data != null){
                String contents = data.getStringExtra("SCAN_RESULT");
                data.getStringExtra("SCAN_RESULT_FORMAT");
                // Only a successful, non-empty scan counts; the text is put into the input box and
                // goes through the same lookup as a typed entry.
                if (resultCode == Activity.RESULT_OK && contents.length()>0){
        			m_editInput.setText(contents);
        			queryGoodsInfo();
                }
            }
        
        }else if(requestCode == REQUEST_CODE_SELECT_GOODS){
			if(resultCode == Activity.RESULT_OK){
			    // 获取选择返回值
		        int iSel =data.getExtras().getInt("sel");
		        
		        // The "sel" index points into SelectGoodsActivity's static adapter, which
		        // queryGoodsInfo filled just before opening the picker.
		        String strGoodsId = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goods_id");
		        String strInPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_in_price");
		        String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_retail_price");
		        String strBatchPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_batch_price");
		        String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_goods_name");
		        
		        // The formatted id text is parsed as a double and rounded, so "123.0" gives 123.
		        int iGoodsId = (int)(Math.round(Double.parseDouble((strGoodsId))));
		        Double.parseDouble((strInPrice));
		        double dbRetailPrice = Double.parseDouble((strRetailPrice));
		        double dbBatchPrice = Double.parseDouble((strBatchPrice));
		        
		        // A goods chosen from the picker is stored with an empty barcode.
		        AddGoodsPrintRecord(iGoodsId,dbRetailPrice,dbBatchPrice,"",strGoodsName);
			}
        
        }else if(requestCode == REQUEST_CODE_GOODS_PRINT_EDIT){
        	if (resultCode == Activity.RESULT_OK){
        		// RESULT_OK reloads only the tapped row from the local store and then redraws the
        		// list.
        		MainActivity.m_mainActivity.retrieveOneGoodsPrintFromLocal(m_adapterForListView, nCurRow );
        		m_adapterForListView.notifyDataSetChanged();
        	}else if(resultCode == REQUEST_CODE_GOODS_PRINT_DELETE){
        		// When the editor returns the delete code, the tapped row is dropped from the
        		// adapter and the count label is refreshed.
        		m_adapterForListView.removeItem(nCurRow);
        		m_adapterForListView.notifyDataSetChanged();
        		ShowRowCount();
     		}
        	
        }else if(requestCode == REQUEST_CODE_SELECT_STATION){
			if(resultCode == Activity.RESULT_OK){
			    // 获取选择返回值
				int stationId = data.getExtras().getInt("rcd_id");	
				// The station picker returns the chosen station's id under "rcd_id".
				SendToServer(stationId);
			}
	        
        }else if(requestCode == REQUEST_CODE_CLEAR_ALL){
			if(resultCode == Activity.RESULT_OK){
				// Each local record is deleted by its adapter item id before the adapter is
				// emptied, because the ids can only be read while the rows are still in the
				// adapter.
				int iRcdCount = m_adapterForListView.getCount();
				for(int iRcd = 0; iRcd<iRcdCount; iRcd++){
					int iRcdId = (int)m_adapterForListView.getItemId(iRcd);
					MainActivity.m_mainActivity.deleteLocalGoodsPrintRcd(iRcdId);
				}
				m_adapterForListView.clearItem();
				ShowRowCount();
			}
        }
    }
    
    /**
     * Writes the row count followed by 行, so three rows show as "3行".
     */
    void ShowRowCount(){
		String strRowCount = Integer.toString(m_adapterForListView.getCount()) + "行";
		TextView txtSum =(TextView)findViewById(R.id.txtSum);
		txtSum.setText(strRowCount);        	
		
    }
     	
    /**
     * Turns the input into a filter: numeric text shorter than 7 characters is an exact id match
     * ("12345" gives "c_goods_id =12345"), longer numeric text is a barcode substring match, and
     * anything else is a name substring match. Single quotes are doubled in the LIKE branches.
     * Empty input only shows a toast.
     */
    void queryGoodsInfo(){
		String strGoodsId = m_editInput.getText().toString();
		if (strGoodsId.length()==0){
			Toast.makeText(this, "未输入条件!", Toast.LENGTH_SHORT).show();
		}else{
			// The text stays selected, so if nothing matches the next entry overwrites it.
			m_editInput.selectAll();
			
			String strFilter = "";
			boolean blIsBarcode=false;
			if(GoodsInfo.isNumeric(strGoodsId)){			// 手机输入数字，判断是否条码
				if(strGoodsId.length()<7){
					strFilter = "c_goods_id =" + strGoodsId;
				}else{
					blIsBarcode=true;
					// This is plain concatenation, not String.format, so '%%' reaches SQL as two
					// wildcards, which match the same as one.
					strFilter = "c_barcode like '%%" + strGoodsId.replace("'", "''") + "%%'";
				}
			}else{
				// 单引号转义，防止输入破坏SQL语句
				strFilter = "c_goods_name like '%%" + strGoodsId.replace("'", "''") + "%%'";
			}
	
			// 更新 SelectGoodsActivity 的fitler并重新查询
			SelectGoodsActivity.m_adapterForListView.setProperties(
					"货品选择_移动终端",
					"vw_goods1", 
					"",
					"c_goods_id", 
					strFilter, 
					"", 
					SelectGoodsActivity.m_columnPropertyArr, 
					0, 
					false,
					false
					);

            // Any return value other than 1 is treated as failure, and the adapter's m_strErrMsg
            // is shown.
            int iRet =MainActivity.m_dbAccess.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);
            if(iRet != 1){
            	Toast.makeText(this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }else{
				int rowCount=SelectGoodsActivity.m_adapterForListView.getCount();
				if(rowCount> 0 ){							// 有数据
					// With exactly one match the goods is added directly; the input is stored as
					// its barcode only when it was searched as a barcode, so id and name searches
					// store "".
					if(rowCount==1){						// 只有一行记录，则直接录入
				        String strGoodsId1 = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
				        String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_retail_price");
				        String strBatchPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_batch_price");
				        String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_goods_name");
				        
				        int iGoodsId = (int)(Math.round(Double.parseDouble((strGoodsId1))));
				        double dbRetailPrice = Double.parseDouble((strRetailPrice));
				        double dbBatchPrice = Double.parseDouble((strBatchPrice));
				        
				        String strInput="";
				        if(blIsBarcode)
				        	strInput = strGoodsId;
				        AddGoodsPrintRecord(iGoodsId,dbRetailPrice,dbBatchPrice,strInput,strGoodsName);
					}else{
						Intent intent = new Intent();
						intent.setClass(this, SelectGoodsActivity.class);
						startActivityForResult(intent,REQUEST_CODE_SELECT_GOODS);
					}
					// The input is cleared once any match exists, on both the direct-add and
					// picker paths; with no match it is kept.
					m_editInput.setText("");
				}else{								// 无记录
		    		Toast.makeText(this, "商品不存在!", Toast.LENGTH_SHORT).show();
				}
			} 
		}
    }

	private View.OnClickListener onClickListener_OfGoBack =new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Leaving through the back button always reports RESULT_CANCELED to the caller.
			setResult(RESULT_CANCELED,intent);
			finish();
		}	
	};
	
	private View.OnClickListener onClickListener_OfEnter = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			queryGoodsInfo();	
		}
	};

	private View.OnClickListener onClickListener_OfScan = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(GoodsPrint.this, CaptureActivity.class);
			// The scanner is asked for product mode; its text returns under
			// REQUEST_CODE_CAMERA_SCAN.
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
			startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);
		}
	};
		
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {    
        	// The position is recorded both here and in the adapter, and the row's item id is sent
        	// to the editor as goodsprint_id.
        	nCurRow = position;
        	m_adapterForListView.setCurRow(position);
	    	int iRcdId = (int)m_adapterForListView.getItemId(nCurRow );                	
            // 启动一个新的Activity
    		Intent intent = new Intent();
    		intent.setClass(GoodsPrint.this,GoodsPrintEdit.class);
          	intent.putExtra("goodsprint_id", iRcdId);
    		startActivityForResult(intent,REQUEST_CODE_GOODS_PRINT_EDIT );					
        }
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) 
		{
        	nCurRow = position;
        	m_adapterForListView.setCurRow(position);
        	// The long press uses the goods id, not the local record id, for both goods_id and
        	// record_id; c_goods_id text becomes an int via StringToDouble followed by truncation.
        	String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");
        	int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);
            // 启动一个新的Activity
    		Intent intent = new Intent();
    		intent.setClass(GoodsPrint.this,GoodsOperate.class);
          	intent.putExtra("goods_id", iGoodsId);
    	    intent.putExtra("record_id", iGoodsId);
    	    // Started without a request code, so nothing in this list is refreshed when that
    	    // screen closes.
    	    startActivity(intent);			
    	    return true;
		}    
	};	
		

	private View.OnClickListener onClickListener_OfSend =new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(GoodsPrint.this,DialogItemSelect.class);
			intent.putExtra("title", "选择站点");
			intent.putExtra("query_name", "站点选择");
			intent.putExtra("query_name_for_new", "");
			intent.putExtra("table_name", "t_station");
			intent.putExtra("index_column", "c_station_id");
			intent.putExtra("column_name","站点");   				
			intent.putExtra("column_name_in_db", "c_station_name");
			// The station list shows only enabled stations whose id is above the table's smallest
			// id, so the lowest-id station never appears.
			intent.putExtra("filter", "c_station_enable != 0 and c_station_id > " +
					"(select min(c_station_id) from t_station)");
			intent.putExtra("order_by", "c_station_id");
			intent.putExtra("is_procedure", false);
			startActivityForResult(intent,REQUEST_CODE_SELECT_STATION);		
		}	
	};
	
	private View.OnClickListener onClickListener_OfClear =new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
	    	intent.setClass(GoodsPrint.this, DialogYesNo.class);
	    	intent.putExtra("message", "是否确定全部清除!");
			intent.putExtra("int_value", 0);
    		// Clearing happens only if this dialog returns RESULT_OK to the REQUEST_CODE_CLEAR_ALL
    		// branch.
    		startActivityForResult(intent,REQUEST_CODE_CLEAR_ALL);
		}	
	};
	
	private View.OnClickListener onClickListener_OfClearEdit =new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			m_editInput.setText("");
			// Focusing again selects the whole input because setSelectAllOnFocus was set in
			// onCreate.
			m_editInput.requestFocus();
		}	
	};
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 新增记录
	//
	void AddGoodsPrintRecord(int iGoodsId,double dbRetailPrice,double dbBatchPrice,String strBarcode,String strGoodsName){
        // Creates the local record and returns its id, where a value above 0 means success; the
        // two 0.0 arguments and the empty string are fixed at this call.
        int iRcdId=MainActivity.m_mainActivity.newLocalGoodsPrintRcd(
        		iGoodsId,
        		dbRetailPrice,
        		0.0,
        		0.0,
        		dbBatchPrice,
        		strBarcode,
        		"",
        		strGoodsName);
        if (iRcdId > 0 ){
        	// Only the new record is fetched and appended to the adapter, rather than reloading
        	// the whole list.
        	MainActivity.m_mainActivity.retrieveGoodsPrintRcdFromLocal(m_adapterForListView,iRcdId);
    		TextView txtSum =(TextView)findViewById(R.id.txtSum);
    		txtSum.setText(Integer.toString(m_adapterForListView.getCount()) + "行");    
    		// ListView选中最后一项
    		Handler handler = new Handler();
    		Runnable r = new Runnable() { 
    			public void run() { 
    				m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1); 
    			} 
    		}; 
    		handler.postDelayed(r, 200);    		
    	}
        ShowRowCount();
        
        // 关闭键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		// The value 2 is InputMethodManager.HIDE_NOT_ALWAYS; the keyboard is hidden whether or not
		// the record was created.
		imm.hideSoftInputFromWindow(m_editInput.getWindowToken(), 2);
	}
		
	/**
	 * Picks the barcode row with the smallest c_barcode_id for the goods; returns "" when there is
	 * none, and also after a failed query, which shows a toast.
	 */
	String GetFirstBarcode(int goodsId){		// 获取指定品ID的第一个条码
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		
		columnPropertyArr.add(new ColumnProperty("条码","c_barcode",80,Gravity.CENTER,0));
		
		String strReadFrom = "t_barcode";
		String strFilter = String.format(
				" c_barcode_id = (select min(c_barcode_id) from t_barcode where c_goods_id = %d)",
				goodsId);
		String strBarcode = "";
		DbAccessAdapter adapter = new DbAccessAdapter(GoodsPrint.this);
		adapter.setProperties(
						"一品多码",
						strReadFrom, 
						"",
						"c_barcode_id", 
						strFilter, 
						"", 
						columnPropertyArr, 
						0, 
						false,
						false
						);
		int iRet =MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if(iRet != 1){
		  	Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}else{
			int rowCount=adapter.getCount();
			if(rowCount> 0 ){							// 有数据
				strBarcode = adapter.getItemTextByColumnNameInDb(0, "c_barcode");
			}
		}
		return strBarcode;
	}
	
	/**
	 * Finds the unit through t_goods' c_goodsunit_id and returns the formatted name, or "" when no
	 * row matches or the query fails.
	 */
	String GetGoodsUnitName(int iGoodsId){			// 获取单位名称
		ArrayList<ColumnProperty> columnPropertyArr2 = new ArrayList<ColumnProperty>();
		columnPropertyArr2.add(new ColumnProperty("单位","c_goodsunit_name",80,Gravity.CENTER,4));
		String strReadFrom2 = "t_goodsunit";
		String strFilter2 = String.format(
				" c_goodsunit_id = (select c_goodsunit_id from t_goods where c_goods_id = %d)",
				iGoodsId);
	
		DbAccessAdapter adapter = new DbAccessAdapter(GoodsPrint.this);
		adapter.setProperties(
						"单位名称子表",
						strReadFrom2, 
						"",
						"c_goodsunit_id", 
						strFilter2, 
						"", 
						columnPropertyArr2, 
						0, 
						false,
						false
				);
		int iRet =MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		String strUnitName = "";
		if(iRet != 1){
		  	Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}else{
			int rowCount=adapter.getCount();
			if(rowCount> 0 ){							// 有数据
				strUnitName = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsunit_name");
			}
		}
		return strUnitName;
	}
	
	/**
	 * Looks up the price for the goods in the current MainActivity.m_lDepartId; returns 0 when no
	 * row exists or the query fails.
	 */
	double dbGetDepartPrice(int iGoodsId){					// 获得部门零售价
		ArrayList<ColumnProperty> columnPropertyArr2 = new ArrayList<ColumnProperty>();
		columnPropertyArr2.add(new ColumnProperty("部门零售价","c_depart_price",80,Gravity.CENTER,6));
		String strReadFrom2 = "t_departgoods";
		String strFilter2 = String.format(
				" c_depart_id = %d and c_goods_id = %d",
				MainActivity.m_lDepartId, iGoodsId);
		double dbDepartPrice = 0;
		DbAccessAdapter adapter = new DbAccessAdapter(GoodsPrint.this);
		adapter.setProperties(
						"部门货品",
						strReadFrom2, 
						"",
						"c_departgoods_id", 
						strFilter2, 
						"", 
						columnPropertyArr2, 
						0, 
						false,
						false
						);
		int iRet =MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if(iRet != 1){
		  	Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}else{
			int rowCount=adapter.getCount();
			if(rowCount> 0 ){							// 有数据
				String strDepartPrice = adapter.getItemTextByColumnNameInDb(0, "c_depart_price");
				dbDepartPrice = Double.parseDouble((strDepartPrice));
			}
		}
		return dbDepartPrice;		
	}
	
	boolean GetHalfPricePrint(){						// 获取"半价是否需要打印"属性
		// Fixed at false.
		return false;
	}

	int GetBulkCodeLong(){						// 获取"散称条码数位"属性
		// Fixed at 7, which passes the lower bound of 5 checked in SendToServer.
		return 7;
	}

	String GetBulkCodeLeading(){			// 获取散称条码标识属性
        // Fixed and non-empty, so the emptiness check in SendToServer passes.
        return "21";
	}

	/**
	 * Runs both setting checks first, then handles every listed record in order. Any failure shows
	 * a toast and stops, leaving records already inserted on the server in place. The local list
	 * is not cleared after sending.
	 */
	void SendToServer(int stationId){		// 发送到服务器
		String bulkCodeLead = GetBulkCodeLeading();
		if(bulkCodeLead.length()==0){
			Toast.makeText(this, "未设置散称条码标识!", Toast.LENGTH_SHORT).show();
			return;
		}
		int iBulkCodeLong = GetBulkCodeLong();
		if(iBulkCodeLong<5){
			Toast.makeText(this, "系统参数中的散装条码位数太小!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		GetHalfPricePrint();
		
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		// Result columns are read by name, so these names must match what p_get_goods_price
		// returns.
		columnPropertyArr.add(new ColumnProperty("零售价","price",80,Gravity.CENTER,6));
		columnPropertyArr.add(new ColumnProperty("特价","disc_price",80,Gravity.CENTER,6));
		columnPropertyArr.add(new ColumnProperty("特价限购","disc_qty_limit",80,Gravity.CENTER,6));	
		columnPropertyArr.add(new ColumnProperty("特价开始时间","disc_price_time_start",80,Gravity.CENTER,0));
		columnPropertyArr.add(new ColumnProperty("特价结束时间","disc_price_time_end",80,Gravity.CENTER,0));
		columnPropertyArr.add(new ColumnProperty("会员价","member_price",80,Gravity.CENTER,6));
		columnPropertyArr.add(new ColumnProperty("会员价限购","member_qty_limit",80,Gravity.CENTER,6));	
		columnPropertyArr.add(new ColumnProperty("会员价开始时间","member_price_time_start",80,Gravity.CENTER,0));
		columnPropertyArr.add(new ColumnProperty("会员价结束时间","member_price_time_end",80,Gravity.CENTER,0));
		columnPropertyArr.add(new ColumnProperty("单位","member_price_time_end",80,Gravity.CENTER,0));
		

		int iRcdCount = m_adapterForListView.getCount();
	
		for(int iRcd = 0; iRcd<iRcdCount; iRcd++){
			int mGoodsPrintId = (int)m_adapterForListView.getItemId(iRcd);
			GoodsPrintInfo goodsPrintInfo = new GoodsPrintInfo();
			// A return value other than 1 from the local lookup stops the whole send.
			int iRet = MainActivity.m_mainActivity.getLocalGoodsPrintInfo(mGoodsPrintId,goodsPrintInfo);
			if(iRet != 1){
				Toast.makeText(this, "get local goods print data failed!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			int iStationId = stationId;

			String strBarcode = goodsPrintInfo.strBarcode;
			// The whole procedure call is passed in the filter slot; shop 1, department 2 and
			// goods 305 give "p_get_goods_price 1,2,305". The table name is empty and the last
			// flag is true, unlike the other queries in this class.
			String strFilter = String.format("p_get_goods_price %d,%d,%d", MainActivity.m_lShopId,MainActivity.m_lDepartId,goodsPrintInfo.iGoodsId);
			
			DbAccessAdapter adapter = new DbAccessAdapter(GoodsPrint.this);
			adapter.setProperties(
							"",
							"", 
							"",
							"price", 
							strFilter, 
							"", 
							columnPropertyArr, 
							0, 
							false,
							true
					);
			int iRet1 =MainActivity.m_dbAccess.queryDataForAdapter(adapter);
			if(iRet1 != 1){
			  	Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			double dbRetailPrice;				// 零售价
			double dbDiscPrice;					// 特价
			double dbQtyLimit;					// 特价限购
			String strTimeStart;				// 特价开始时间
			String strTimeEnd;					// 特价结束时间
			double dbMemberPrice;				// 会员价
			double dbMemberQtyLimit;			// 会员价限购
			String strMemberTimeStart;			// 会员价开始时间
			String strMemberTimeEnd;			// 会员价结束时间
			// When the procedure returns no row, this record is skipped without a message and the
			// loop continues.
			if(adapter.getCount()> 0){
		        String strRetailPrice = adapter.getFormatedItemTextByColumnNameInDb(0, "price");
		        String strDiscPrice = adapter.getFormatedItemTextByColumnNameInDb(0, "disc_price");
		        String strQtyLimit = adapter.getFormatedItemTextByColumnNameInDb(0, "disc_qty_limit");
		        String strTimeStart1 = adapter.getFormatedItemTextByColumnNameInDb(0, "disc_price_time_start");
		        String strTimeEnd1 = adapter.getFormatedItemTextByColumnNameInDb(0, "disc_price_time_end");
		        String strMemberPrice = adapter.getFormatedItemTextByColumnNameInDb(0, "member_price");
		        String strMemberQtyLimit = adapter.getFormatedItemTextByColumnNameInDb(0, "member_qty_limit");
		        String strMemberTimeStart1 = adapter.getFormatedItemTextByColumnNameInDb(0, "member_price_time_start");
		        String strMemberTimeEnd1 = adapter.getFormatedItemTextByColumnNameInDb(0, "member_price_time_end");	
		        String strUnitName = adapter.getFormatedItemTextByColumnNameInDb(0, "unit_name");

		        // Text that does not parse as a number throws NumberFormatException here.
		        dbRetailPrice = Double.parseDouble((strRetailPrice));
		        dbDiscPrice = Double.parseDouble((strDiscPrice));
		        dbQtyLimit = Double.parseDouble((strQtyLimit));
		        strTimeStart = strTimeStart1;
		        strTimeEnd = strTimeEnd1;
		        dbMemberPrice = Double.parseDouble((strMemberPrice));
		        dbMemberQtyLimit = Double.parseDouble((strMemberQtyLimit));
		        strMemberTimeStart = strMemberTimeStart1;
		        strMemberTimeEnd = strMemberTimeEnd1;		
		        
				// 生成发送客户端后台的sql语句
				String strColumns1="c_shop_id,c_depart_id,c_goods_id,c_station_id,c_barcode,c_retail_price,c_disc_price,c_member_price," + 
						"c_unit,c_disc_price_limit,c_disc_time_start,c_disc_time_end,c_member_price_limit,c_member_time_start,c_member_time_end,c_batch_price";
				// Locale.US keeps '.' as the decimal separator whatever the device locale; prices
				// and limits get five decimals (12.5 becomes 12.50000) and batch price two. Text
				// values are quoted after escaping.
				String strValues1=String.format(Locale.US, " values (%d,%d,%d,%d,'%s',%.5f,%.5f,%.5f,'%s',%.5f,'%s','%s',%.5f,'%s','%s',%.2f)",
						MainActivity.m_lShopId,
						MainActivity.m_lDepartId,
						goodsPrintInfo.iGoodsId,
						iStationId, 
						escapeSqlText(goodsPrintInfo.strBarcode),		// 条码
						dbRetailPrice,
						dbDiscPrice, 
						dbMemberPrice, 
						escapeSqlText(strUnitName), 
						dbQtyLimit, 
						escapeSqlText(strTimeStart), 
						escapeSqlText(strTimeEnd), 
						dbMemberQtyLimit, 
						escapeSqlText(strMemberTimeStart), 
						escapeSqlText(strMemberTimeEnd),
						goodsPrintInfo.dbBatchPrice); 
				// A return value of 0 or below means the insert failed; the error from m_loginInfo
				// is shown and sending stops.
				int newGoodsInId=MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo,"打印货品标价牌","t_goods_print",
						"c_goods_print_id",
						strColumns1,strValues1,"");			
				if(newGoodsInId <= 0){
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_LONG).show();
					return;
				}
			}

		}
			
		Toast.makeText(this, "发送完成! ", Toast.LENGTH_SHORT).show();
    	ShowRowCount();	
	}

	// 单引号转义，用于SQL字符串常量
	private static String escapeSqlText(String str){
		// Doubles single quotes, so O'Neil becomes O''Neil; null comes back as null, and
		// String.format then writes it as the text null.
		return str == null ? null : str.replace("'", "''");
	}
}
