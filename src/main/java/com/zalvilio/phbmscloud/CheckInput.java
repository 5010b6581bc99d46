/*
 * Shows the inventory-count entry lines of one count document and lets the user add, edit, delete
 * and inspect them. Rows are loaded from vw_checkinput, filtered by the document id passed in the
 * intent. Adding runs a chain of activities: queryGoodsInfo looks up typed or scanned text and
 * goes to a goods picker or straight to SelectGoodsCheck, and NewCheckInput returns a quantity
 * that is inserted into t_checkinput and appended to the list. Each step returns through
 * onActivityResult, keyed by request code. Search results pass between screens through
 * SelectGoodsActivity's static adapter, and m_iCurRow marks the row that edit and delete results
 * apply to.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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

import java.util.ArrayList;
import java.util.Locale;

public class CheckInput extends Activity {
	/**
	 * Request codes that onActivityResult uses to tell which child activity has returned; each
	 * value must stay distinct.
	 */
	public static final int		REQUEST_CODE_CAMERA_SCAN = 1961;
	public static final int		REQUEST_CODE_NEW_CHECK_INPUT = 1963;
	public static final int		REQUEST_CODE_SELECT_GOODS = 1964;
	public static final int		REQUEST_CODE_CHECK_INPUT_EDIT = 1965;
	public static final int		REQUEST_CODE_SELECT_GOODS_CHECK = 1966;

	private static final int 	REQUEST_CODE_GOODS_SELECT = 8888;
	private static final int 	REQUEST_CODE_GOODS_INFO_GO = 999901;

	private TextView m_txtTime;				//显示时间
	private EditText m_editInput;
	
	private ListView m_listViewOfColumn;	//列标题
	private ListView m_listViewOfData;		//数据

	/**
	 * Count document id from the "docucheck_id" extra, 0 if absent; used in the list filter,
	 * passed to every activity in the add chain and stored as c_docucheck_id of new rows.
	 */
	private int m_iCurDocuId = 0;
	/**
	 * Checked before every add path, which refuses with a toast when it is true; also forwarded to
	 * CheckInputEdit.
	 */
	boolean m_blApproved = false;
	/**
	 * Index of the row that the CheckInputEdit result (requery or delete) acts on; set on tap and
	 * long press, and set to the last row after an insert.
	 */
	private int 	m_iCurRow = 0;
	
    boolean m_blDocuExists = false;
	private ArrayList<ColumnProperty>   m_columnPropertyArr = new ArrayList<ColumnProperty>();		//栏目
    /**
     * Holds the data rows; the header adapter also receives it, so both lists share one column
     * set.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
    /**
     * From the "edit" extra, false by default; it gates Enter, Scan and tapping a row to edit it.
     */
    boolean m_blCanEdit = false;		//能否修改
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_input);

		Intent intent = getIntent();
		m_iCurDocuId = intent.getIntExtra("docucheck_id",0);
		
		m_blCanEdit = intent.getBooleanExtra("edit",false);
		
		m_txtTime = (TextView) findViewById(R.id.txtTime);
		
		m_editInput = (EditText) findViewById(R.id.editText);
		m_editInput.setSelectAllOnFocus(true);
		
		((ImageButton) findViewById(R.id.btnGoBack)).setOnClickListener(onClickListener_OfGoBack);
        ((Button) findViewById(R.id.btnEnter)).setOnClickListener(onClickListener);
		((Button) findViewById(R.id.btnScan)).setOnClickListener(onClickListener);
		
		m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);        		

		// Column definitions shared by header and data; ShowRowCountAndTotalAmount finds the
		// quantity column by its db name c_checkinput_qty, so that name must stay.
		m_columnPropertyArr.clear();
		m_columnPropertyArr.add(new ColumnProperty("资料ID","c_goods_id",0,Gravity.CENTER, 4));
		m_columnPropertyArr.add(new ColumnProperty("goodscheck_id","c_goodscheck_id",0,Gravity.CENTER, 4));
		m_columnPropertyArr.add(new ColumnProperty("goodsin_id","c_goodsin_id",0,Gravity.CENTER, 4));
		m_columnPropertyArr.add(new ColumnProperty("资料ID","c_goods_id",70,Gravity.CENTER, 4));
		m_columnPropertyArr.add(new ColumnProperty("品名","c_goods_name",170,Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("单位","c_goodsunit_name",0,Gravity.CENTER, 0));
		m_columnPropertyArr.add(new ColumnProperty("规格","c_goods_packspec",0,Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("数量","c_checkinput_qty",90,Gravity.RIGHT, 6));

        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        adapterOfColumn.setColumnProperty(m_columnPropertyArr,m_adapterForListView);  
        
        m_listViewOfColumn.setAdapter(adapterOfColumn);
        
		// The data adapter gets this activity as its context before it is bound and queried.
		m_adapterForListView.m_context = this;
        m_listViewOfData.setAdapter(m_adapterForListView);
        
        m_listViewOfData.setOnItemClickListener(onItemClickListener);
        m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
		
		
		String strFilter;
		
		
		// Limits the list to lines of this document; %d keeps the filter to a plain integer.
		strFilter = String.format("c_docucheck_id = %d",m_iCurDocuId);
		
		// Rows come from the view vw_checkinput, while t_checkinput and its key c_checkinput_id
		// name the table; the title 盘点录入明细 is also used for insert and delete below.
		m_adapterForListView.setProperties("盘点录入明细","vw_checkinput" ,"t_checkinput", "c_checkinput_id",
											strFilter, "c_checkinput_id", m_columnPropertyArr, 0, false, false);
		
		// queryDataForAdapter returns 1 on success; any other value only shows the adapter's error
		// text.
		if (MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, this) != 1) {
			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		
		// Footer totals are computed once the rows are loaded.
		ShowRowCountAndTotalAmount();
	}

	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Back returns RESULT_CANCELED with an empty intent.
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.btnEnter) {
				onButtonEnter();
			} else if (id == R.id.btnScan) {
				onButtonScan();
			}
		}
	};

	/**
	 * Checks edit permission, then approval; queryGoodsInfo repeats only the approval check, so
	 * the permission check here is what guards typed lookups.
	 */
	void onButtonEnter(){
		if (!m_blCanEdit){
	    	Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
	    	return;
		}else if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
			return;
		}
	
		queryGoodsInfo();
	}
	
	void onButtonScan(){
		if (!m_blCanEdit){
	    	Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
	    	return;
		}else if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Opens the scanner in product mode; the scanned text comes back under
		// REQUEST_CODE_CAMERA_SCAN.
		Intent openCameraIntent = new Intent(this,CaptureActivity.class);
		openCameraIntent.putExtra("SCAN_MODE", "PRODUCT_MODE");
		startActivityForResult(openCameraIntent, REQUEST_CODE_CAMERA_SCAN);    	
	}

	void onButtonApprove(){
		if (!m_blCanEdit){
	    	Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
	    	return;
		}
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);

        // Scanned text replaces the input box, so queryGoodsInfo treats it exactly like typed
        // text.
        if (requestCode == REQUEST_CODE_CAMERA_SCAN) {				//扫码返回
    		if (data != null) {
    			String contents = data.getStringExtra("SCAN_RESULT");
    			data.getStringExtra("SCAN_RESULT_FORMAT");
    			if (resultCode == RESULT_OK && contents.length() > 0) {
    				m_editInput.setText(contents);
    				queryGoodsInfo();
    			}
    		}
        }else if (requestCode == REQUEST_CODE_SELECT_GOODS) {				//多个货品
        	  if(resultCode == RESULT_OK){
        		  Bundle bundle = data.getExtras();
        		  
        		  int iSel = bundle.getInt("sel");
        		  
        		  String strGoodsId = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel,"c_goods_id");
        		  String strInPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel,"c_in_price");
        		  String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel,"c_retail_price");
        		  String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel,"c_goods_name");
        		  String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel,"c_barcode");
        		  
        		  // The goods id text is parsed as a double and rounded, e.g. "1234.0" gives 1234;
        		  // non-numeric text throws NumberFormatException.
        		  int iGoodsId = (int)Math.round( Double.parseDouble(strGoodsId));
        		  double dbInPrice = Double.parseDouble(strInPrice);
        		  double dbRetailPrice = Double.parseDouble(strRetailPrice);
        		  
        		  // Hands the chosen goods and this document to SelectGoodsCheck, whose result
        		  // arrives under REQUEST_CODE_SELECT_GOODS_CHECK.
        		  Intent intent = new Intent();
        		  
        		  intent.setClass(CheckInput.this,SelectGoodsCheck.class);

        		  intent.putExtra("docucheck_id", m_iCurDocuId);
        		  intent.putExtra("goods_id", iGoodsId);
        		  intent.putExtra("in_price", dbInPrice);
        		  intent.putExtra("retail_price", dbRetailPrice);
        		  intent.putExtra("goods_name", strGoodsName);
        		  intent.putExtra("barcode", strBarcode);
        		  
        		  startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS_CHECK);
        	  }
          }else if (requestCode == REQUEST_CODE_GOODS_SELECT) { 				//选择货品
        	  if(resultCode == RESULT_OK){
        		  Bundle bundle = data.getExtras();
        		  int iGoodsId = bundle.getInt("goods_id");
        		  String strGoodsName = bundle.getString("goods_name");
        		  String strBarcode = bundle.getString("barcode");
        		  double dbInPrice = bundle.getDouble("in_price");
        		  double dbBatchPrice = bundle.getDouble("batch_price");
        		  double dbRetailPrice = bundle.getDouble("retail_price");
        		  
        		  
        		  Intent intent = new Intent();

        		  intent.setClass(CheckInput.this,SelectGoodsCheck.class);

        		  intent.putExtra("docucheck_id", m_iCurDocuId);
        		  intent.putExtra("goods_id", iGoodsId);
        		  intent.putExtra("in_price", dbInPrice);
        		  intent.putExtra("retail_price", dbRetailPrice);
        		  intent.putExtra("goods_name", strGoodsName);
        		  intent.putExtra("barcode", strBarcode);
        		  
        		  startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS_CHECK);
        		  
        	  }
          }else if (requestCode == REQUEST_CODE_SELECT_GOODS_CHECK) { 				//选择货品,然后选择查询结果
        	  // SelectGoodsCheck adds goodscheck_id to the goods data; everything is passed on to
        	  // NewCheckInput, where the quantity is entered.
        	  if(resultCode == RESULT_OK){														//现在进行盘点
        		  Bundle bundle = data.getExtras();

        		  int iGoodsId = bundle.getInt("goods_id");
        		  double dbRetailPrice = bundle.getDouble("retail_price");
        		  String strGoodsName = bundle.getString("goods_name");
        		  String strBarcode = bundle.getString("barcode");
        		  int iGoodsCheckId = bundle.getInt("goodscheck_id");
        		  double dbInPrice = bundle.getDouble("in_price");
        		  double dbBatchPrice = bundle.getDouble("batch_price");
        		  
        		  Intent intent = new Intent();

        		  intent.setClass(CheckInput.this,NewCheckInput.class);								//现在进行盘点

        		  intent.putExtra("docucheck_id", m_iCurDocuId);
        		  intent.putExtra("goods_id", iGoodsId);
        		  intent.putExtra("batch_price", dbBatchPrice);
        		  intent.putExtra("retail_price", dbRetailPrice);
        		  intent.putExtra("goods_name", strGoodsName);
        		  intent.putExtra("barcode", strBarcode);
        		  intent.putExtra("goodscheck_id", iGoodsCheckId);
        		  intent.putExtra("in_price", dbInPrice);

        		  
        		  startActivityForResult(intent, REQUEST_CODE_NEW_CHECK_INPUT);
        	  }
          }else if (requestCode == REQUEST_CODE_NEW_CHECK_INPUT) {		//新录入完成后返回
        	  // NewCheckInput returns goodscheck_id and qty; the new line stores document id,
        	  // goodscheck id, quantity and the logged-in user id.
        	  if(resultCode == RESULT_OK){
        		  Bundle bundle = data.getExtras();
        		  
        		  int iGoodsId = bundle.getInt("goods_id");
        		  int iGoodsCheckId = bundle.getInt("goodscheck_id");
        		  double dbQty = bundle.getDouble("qty");
        		  
        		  
        		  String strColumns = "c_docucheck_id,c_goodscheck_id,c_checkinput_qty,c_emp_id";
        		  
        		  // Locale.US keeps a dot as decimal mark, e.g. document 12, goodscheck 345, qty
        		  // 2.5, user 7 give " values (12,345,2.50000000,7)".
        		  String strValues = String.format(Locale.US, " values (%d,%d,%.8f,%d)",
        				  								m_iCurDocuId,
        				  								iGoodsCheckId,
        				  								dbQty,
        				  								MainActivity.m_lUserId);
        		  
        		  
        		  // sqlNewRcd returns the new c_checkinput_id; zero or less means failure, with
        		  // the message in m_loginInfo.mErrMsg.
        		  int iNewRcdId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo,"盘点录入明细","t_checkinput","c_checkinput_id",strColumns,strValues ,"");
    				
        		  if (iNewRcdId <= 0) {
    				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
        		  }else{
        			  // Only the new record is fetched into the adapter instead of reloading the
        			  // whole list; m_iCurRow then points at the last index.
        			  int iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewRcdId);
        			  
        			  if (iRet != 1) {
        				  Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        			  }else{
        				  m_iCurRow = m_adapterForListView.getCount() - 1;

        				  ShowRowCountAndTotalAmount();
        			  }
        		  }
        	  }
          }else if (requestCode == REQUEST_CODE_CHECK_INPUT_EDIT) {
        	  // RESULT_OK from CheckInputEdit means the line changed, so only the row at m_iCurRow
        	  // is requeried; the list is refreshed even when the requery fails.
        	  if (resultCode == RESULT_OK){
        		  int iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
        		  if (iRet != 1) {
        			  Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        		  }
        		  m_adapterForListView.notifyDataSetChanged();
        		  ShowRowCountAndTotalAmount();
        	  }else if (resultCode == 1981){		//删除
        		  // The adapter's item id is the record key c_checkinput_id.
        		  int iGoodsRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);
        		  int iRet = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo,"盘点录入明细","t_checkinput","c_checkinput_id",iGoodsRcdId);
        		  if (iRet != 1) {
        			  Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
        		  }else{
        			  Toast.makeText(this, "删除成功!" , Toast.LENGTH_SHORT).show();
        			  // The row leaves the adapter only after the database delete returned 1.
        			  m_adapterForListView.removeItem(m_iCurRow);
        			  m_adapterForListView.notifyDataSetChanged();
        			  ShowRowCountAndTotalAmount();
        		  }
        	  }
          }else if (requestCode == REQUEST_CODE_GOODS_INFO_GO) {
        	  // GoodsInfoGo's result picks the next screen: the edit log of the tapped record, or
        	  // the goods itself.
        	  if(resultCode == GoodsInfoGo.RESULT_CODE_GO_EDIT_LOG){
        		  Bundle bundle = data.getExtras();

        		  int iRcdId = bundle.getInt("record_id");
        		  
        		  Intent intent = new Intent();
        		  
        		  intent.setClass(CheckInput.this,EditLog.class);
        		  intent.putExtra("record_id", iRcdId);
        		  intent.putExtra("table_name", "盘点录入明细");
        		  
        		  // Started without a result, so the list is not refreshed when that screen
        		  // closes.
        		  startActivity(intent);
        	  }else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO){
        		  Bundle bundle = data.getExtras();

        		  int iGoodsId = bundle.getInt("goods_id");
        		  
        		  Intent intent = new Intent();
        		  
        		  intent.setClass(CheckInput.this,GoodsOperate.class);
        		  intent.putExtra("goods_id", iGoodsId);
        		  
        		  startActivity(intent);
        	  }
          }
	}
	
    //资料查找
    void queryGoodsInfo() {
		// Runs from Enter and from a scan result; an approved document allows no new lines.
		if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
			return;
		}
		
    	String strGoodsId = m_editInput.getText().toString();
    	// Empty input opens the GoodsSelect picker instead of searching.
    	if (strGoodsId.length() == 0){
    		Intent intent ;
    		
    		intent = new Intent(this,GoodsSelect.class);
    		
    		startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
        	
    		return;
    	}
    	
    	// Selecting the text lets the next typed or scanned value replace it.
    	m_editInput.selectAll();
    	
    	boolean blIsBarcode = false;
    	String strFilter;
    	
    	// Digits shorter than 7 are an exact goods id, e.g. "12345" gives "c_goods_id =12345"; 7
    	// or more digits search barcodes, anything else searches names.
    	if (GoodsInfo.isNumeric(strGoodsId)){
    		if (strGoodsId.length() < 7) {
    			strFilter = "c_goods_id =" + strGoodsId;
    		}else{
    			blIsBarcode = true;
    			// Single quotes are doubled so the text stays inside the SQL string literal; the
    			// wildcards on both sides match it anywhere in the barcode.
    			strFilter = "c_barcode like '%%" + strGoodsId.replace("'", "''") + "%%'";
    		}
    	}else{
    		strFilter = "c_goods_name like '%%" + strGoodsId.replace("'", "''") + "%%'"; 
		}  			
    	
    	
    	
		// Results go into SelectGoodsActivity's static adapter, so that activity and the
		// REQUEST_CODE_SELECT_GOODS branch read the same rows.
		SelectGoodsActivity.m_adapterForListView.setProperties("货品选择_移动终端","vw_goods1" ,"t_goods", "c_goods_id", strFilter, "", SelectGoodsActivity.m_columnPropertyArr, 0, false, false);
		
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView, this);
		
		if (iRet != 1) {
			Toast.makeText(this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}else if (SelectGoodsActivity.m_adapterForListView.getCount() > 0) {
			// Exactly one match skips the list and goes straight to SelectGoodsCheck; several
			// matches open SelectGoodsActivity to choose one.
			if (SelectGoodsActivity.m_adapterForListView.getCount() == 1) {
				String strGoodsId1 = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(0,"c_goods_id");
				String strInPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0,"c_in_price");
				String strBatchPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0,"c_batch_price");
				String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0,"c_retail_price");
				String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0,"c_goods_name");
				String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0,"c_barcode");
				int iGoodsId = (int)Math.round( Double.parseDouble(strGoodsId1));
				double dbInPrice = Double.parseDouble(strInPrice);
				double dbBatchPrice = Double.parseDouble(strBatchPrice);
				double dbRetailPrice = Double.parseDouble(strRetailPrice);
				
				Intent intent = new Intent();

				intent.setClass(this,SelectGoodsCheck.class);

				intent.putExtra("docucheck_id", m_iCurDocuId);
				intent.putExtra("goods_id", iGoodsId);
				intent.putExtra("in_price", dbInPrice);
				intent.putExtra("retail_price", dbRetailPrice);
				intent.putExtra("goods_name", strGoodsName);
				intent.putExtra("barcode", strBarcode);
				
				startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS_CHECK);
			}else{
				Intent intent = new Intent();
				
				intent.setClass(CheckInput.this,SelectGoodsActivity.class);

				startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS);
			}
			// Input is cleared whenever something matched; on no match it stays selected for
			// correction.
			m_editInput.setText("");
		}else{
			// Barcode searches get "货品不存在!", id and name searches "不存在!".
			if (!blIsBarcode)
				Toast.makeText(this, "不存在!", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, "货品不存在!", Toast.LENGTH_SHORT).show();
		}
    }
    
    /**
     * Footer shows row count and quantity sum with two decimals, e.g. quantities 1, 2.5 and 4 give
     * "合计:  3行  总数量:7.50".
     */
    void ShowRowCountAndTotalAmount(){
		String strRowCount = Integer.toString(m_adapterForListView.getCount()) + "行";

    	int intColPosi;

    	// The quantity column is looked up by db name, so the sum follows the column wherever it
    	// sits in the list.
    	intColPosi = m_adapterForListView.getColumnPosi_nameInDB("c_checkinput_qty");

    	String strTotalQty = String.format("%.2f", m_adapterForListView.getSumOf(intColPosi));
		
		TextView txtSum = (TextView) findViewById(R.id.txtSum);
		txtSum.setText("合计:  " + strRowCount + "  总数量:" + strTotalQty ); 
		
    }
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    	@Override
    	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The adapter's current row moves even without permission; m_iCurRow changes only when
			// editing is allowed.
			m_adapterForListView.setCurRow(position);
			
			
			if (!m_blCanEdit){
		    	Toast.makeText(CheckInput.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
		    	return;
			}
			
			m_iCurRow = position; 
			
			int iRcdId = (int)m_adapterForListView.getItemId(position);
			
			Intent intent = new Intent();
 
			intent.setClass(CheckInput.this,CheckInputEdit.class);
			// Passes the record key plus the approval and permission flags, so CheckInputEdit can
			// decide itself what it allows.
			intent.putExtra("online_edit",true);
			intent.putExtra("checkinput_id", iRcdId);

			
			intent.putExtra("approved", m_blApproved);
			
			intent.putExtra("edit", m_blCanEdit);
			
			startActivityForResult(intent, REQUEST_CODE_CHECK_INPUT_EDIT);	
		}
	};
	
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override  
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
			String strGoodsId;
			
			// Long press needs no edit permission; it sets both current-row markers before opening
			// GoodsInfoGo.
			m_adapterForListView.setCurRow(position);
			
			m_iCurRow = position;
			
			strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");
			
			// Goods id text goes through MainActivity.StringToDouble, then the cast drops any
			// fraction.
			int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);
			
			
			int iRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);

			Intent intent = new Intent();
			
  			intent.setClass(CheckInput.this,GoodsInfoGo.class);
			intent.putExtra("goods_id", iGoodsId);
			intent.putExtra("record_id", iRcdId);
			
			startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);
			
			// Returning true consumes the long press, so the tap listener does not also open the
			// editor.
			return true;
		}
    };

}
