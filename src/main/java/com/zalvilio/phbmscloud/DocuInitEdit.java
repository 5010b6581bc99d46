/*
 * Edits one opening-stock document. It loads the header and its detail rows from the database, and
 * lets the user add goods by goods id, name fragment, barcode or camera scan. It also lets the
 * user edit or delete single rows, change the vendor and date, approve the document or delete it
 * whole. The editing buttons first check the edit permission loaded by getPopedom and the approved
 * flag refreshed by getAndShowDocuInfo. Each change is written through MainActivity's sqlNewRcd,
 * sqlUpdate or sqlDelete, then the list adapter is refreshed and the totals line redrawn. Most
 * flows start another activity and finish in onActivityResult, keyed by the request codes declared
 * here.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.CamScan.CaptureActivity;
import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DocuInitEdit extends Activity {

	/**
	 * Read from the "docuin_id" extra and used as the key for every header update, the detail-row
	 * filter and new detail rows; it stays 0 when the extra is missing.
	 */
	private int m_iCurDocuId = 0; // 期初库存单ID
	/**
	 * Set from the vendor picker result and written to the document header; showVendorName also
	 * overwrites it with the id read back from t_vendor.
	 */
	private int m_iVendorId = 0;
	
    /**
     * Refreshed from c_approve each time getAndShowDocuInfo finds the header; while true, the
     * editing buttons and queryGoodsInfo refuse to run, and GoodsInitEdit receives it as the
     * "approved" extra.
     */
    boolean m_blApproved = false; // 是否已经审批
    private String m_strDocuNo = "";  
    /**
     * Adapter position that the edit and delete results in onActivityResult act on, so it must
     * still point at the same row when GoodsInitEdit returns; set by taps and long presses, and
     * after a new row is appended.
     */
    private int m_iCurRow = 0;  // 当前用户选择的 货品
    
    /**
     * Result of the first header load in onCreate; detail rows are queried only when it is true.
     */
    boolean m_blDocuExists = false;
    /**
     * Shared by the header ListView and the data adapter, so both show the same columns in the
     * same order.
     */
    private ArrayList<ColumnProperty> m_columnPropertyArr=new ArrayList<ColumnProperty>();
	/**
	 * Created without a context; onCreate assigns m_context before configuring or querying it.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);  // 用于显示货品的listView.
    boolean mCanAddNewGoods = false;

	/**
	 * Both start false and are only set by getPopedom; they gate the editing buttons and approval
	 * respectively.
	 */
	boolean m_blCanEdit = false;
	boolean m_blCanApprove = false;
	
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	private EditText m_editInput;  // 用于输入 货品 的EditText
	private TextView m_txtTime;  // 期初库存单日期
	
	/**
	 * Request codes route each child activity's answer to its branch in onActivityResult, so their
	 * values must stay distinct from each other.
	 */
	public static final int REQUEST_CODE_CAMERA_SCAN=1821;  
	public static final int REQUEST_CODE_SELECT_VENDOR=1822;
	public static final int REQUEST_CODE_NEW_GOODS_INIT=1823; // 首次添加货品
	public static final int REQUEST_CODE_SELECT_GOODS=1824; // 选择库中已存在的货品
	public static final int REQUEST_CODE_GOODS_INIT_EDIT=1825; // 更改 货品 的数量、进价、合计等。 
    public static final int REQUEST_CODE_DELETE_DOCU = 1831;  // 删除单据
    public static final int REQUEST_CODE_APPROVE_DOCU = 1832; // 审批
    
	/**
	 * Used for GoodsSelect, opened when the input box is empty; its answer carries the goods
	 * fields directly as extras, unlike REQUEST_CODE_SELECT_GOODS, which reads them from
	 * SelectGoodsActivity's static adapter.
	 */
	private static final int REQUEST_CODE_GOODS_SELECT =8888;
    /**
     * Used for GoodsInfoGo, opened by a long press on a row; the result code it returns picks the
     * follow-up screen.
     */
    private static final int REQUEST_CODE_GOODS_INFO_GO = 999901;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.docu_init_edit);
	   
       Intent intent=getIntent();
	   // The record id of the document header; every later query and update depends on it.
	   m_iCurDocuId = intent.getIntExtra("docuin_id",0);
	   // A detail record id to highlight after the rows load; 0 means no row is preselected.
	   int iTempRcdId = intent.getIntExtra("temp_record_id",0);

	   // Runs before any listener is attached, so the permission flags are set before the first
	   // button press; for groups other than 1, a failed query or a missing row leaves both flags
	   // false.
	   getPopedom();

	   m_txtTime=(TextView)findViewById(R.id.txtTime);
	   m_editInput=(EditText)findViewById(R.id.editText); // 用于输入 货品 的EditText
	   // Selecting all on focus lets the next typed or scanned code replace the previous entry
	   // instead of appending to it.
	   m_editInput.setSelectAllOnFocus(true);

	   ImageButton btnGoBack= ((ImageButton)findViewById(R.id.btnGoBack));
	   btnGoBack.setOnClickListener(onClickListener_OfGoBack);
	   ((Button)findViewById(R.id.btnSelectVendor)).setOnClickListener(onClickListener);
	   ((Button)findViewById(R.id.btnEnter)).setOnClickListener(onClickListener);
	   ((Button)findViewById(R.id.btnScan)).setOnClickListener(onClickListener);
	   ((Button)findViewById(R.id.btnModiTime)).setOnClickListener(onClickListener);
	   ((Button)findViewById(R.id.btnDeleteDocu)).setOnClickListener(onClickListener);
	   ((Button)findViewById(R.id.btnApprove)).setOnClickListener(onClickListener);
	   
       ImageButton btnClearEdit= ((ImageButton)findViewById(R.id.btnClearEdit));
       btnClearEdit.setOnClickListener(onClickListener_OfClearEdit);

	   m_listViewOfColumn=(ListView)findViewById(R.id.listViewOfColumn);
	   m_listViewOfData=(ListView)findViewById(R.id.listViewOfData);

       // The column names added here are the ones looked up later by name (c_input, c_goods_id,
       // c_in_qty, c_in_taxamount), so renaming one breaks the duplicate-barcode check or the
       // totals.
       m_columnPropertyArr.clear();
       m_columnPropertyArr.add(new ColumnProperty("资料ID","c_goods_id",0,Gravity.CENTER, 4));
       m_columnPropertyArr.add(new ColumnProperty("输入","c_input",0,Gravity.LEFT, 0));
       m_columnPropertyArr.add(new ColumnProperty("品名","c_goods_name",170,Gravity.LEFT, 0));
       m_columnPropertyArr.add(new ColumnProperty("单位","c_goodsunit_name",0,Gravity.CENTER, 0));
 	   m_columnPropertyArr.add(new ColumnProperty("规格","c_goods_packspec",0,Gravity.LEFT, 0));
 	   m_columnPropertyArr.add(new ColumnProperty("数量","c_in_qty",90,Gravity.RIGHT, 6));
 	   m_columnPropertyArr.add(new ColumnProperty("进价","c_in_price_of_tax",90,Gravity.RIGHT, 6));
 	   m_columnPropertyArr.add(new ColumnProperty("金额","c_in_taxamount",90,Gravity.RIGHT, 6));

       // The header row is built from the same column array plus the data adapter, which keeps
       // header and data columns aligned.
       ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
       adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
       m_listViewOfColumn.setAdapter(adapterOfColumn);
       
       // The context must be set before setProperties and any query, because the adapter was
       // constructed with null.
       m_adapterForListView.m_context=this;
       // This first configuration uses the placeholder filter c_docuin_id = 0 and runs no query;
       // the real filter replaces it below once the header has been checked.
       m_adapterForListView.setProperties("期初库存单明细","vw_goodsin2","t_goodsin","c_goodsin_id","c_docuin_id = 0",
    		   "c_goodsin_id",m_columnPropertyArr,0,false, false);
       m_listViewOfData.setAdapter(m_adapterForListView);

       m_listViewOfData.setOnItemClickListener(onItemClickListener);
       m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
	   
	   // Besides returning whether the header exists, this fills the title, vendor and date labels
	   // and sets m_blApproved; a missing document shows a toast here.
	   m_blDocuExists = getAndShowDocuInfo();
	   // Restricts the details to this document; for example, id 42 gives the filter "c_docuin_id
	   // = 42".
	   String strFilter = String.format("c_docuin_id = %d", m_iCurDocuId);
       m_adapterForListView.setProperties("期初库存单明细","vw_goodsin2",
    		   "t_goodsin","c_goodsin_id",strFilter, "c_goodsin_id",m_columnPropertyArr,0,false, false);
	   if (m_blDocuExists) {
		   // A return value of 1 is treated as success; anything else shows the adapter's own
		   // error message and leaves the list as it is.
		   int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
		   if(iRet!=1){
			   Toast.makeText(this,m_adapterForListView.m_strErrMsg,Toast.LENGTH_SHORT).show();
		   }

		   // Highlights the row whose record id matches the extra passed in, if such a row was
		   // loaded.
		   if (iTempRcdId > 0) {
	           m_adapterForListView.setCurRowByItemId(iTempRcdId);
		   }
	   }
	   
	   // The totals line is drawn even when the document is missing, using whatever rows the
	   // adapter holds.
	   ShowRowCountAndTotalAmount();

    }

    /**
     * Finishes each flow started by a button, a list click or a goods lookup. The branch is chosen
     * by request code plus result code; a pair that no branch matches is ignored. Most branches
     * end by refreshing the adapter and the totals line.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
       //根据上面发送过去的请求吗来区别
       super.onActivityResult(requestCode, resultCode, data);
       //判断二维码扫描
       if (requestCode == REQUEST_CODE_CAMERA_SCAN && data != null) {
    	   // A non-empty scan result is placed in the input box and run through queryGoodsInfo
    	   // like a typed entry, so it also goes through the duplicate-barcode check.
    	   String contents = data.getStringExtra("SCAN_RESULT");
    	   String format = data.getStringExtra("SCAN_RESULT_FORMAT");
           if (resultCode == RESULT_OK && contents.length() > 0) {
        	   m_editInput.setText(contents);
        	   queryGoodsInfo();
              }
           } else if (requestCode == REQUEST_CODE_SELECT_VENDOR && resultCode == RESULT_OK){
   		       // The chosen vendor id is written straight into t_docuin. The header is re-read
   		       // only on success, so that the label shows the new vendor; on failure, the login
   		       // info's message is shown.
   		       Bundle bundle = data.getExtras();
	           m_iVendorId = bundle.getInt("vendor_id");
               
	           String strValues = String.format("c_vendor_id = %d", m_iVendorId);
	           int iRet2 = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
	        		   "期初库存单","t_docuin","c_docuin_id",strValues,m_iCurDocuId);
	           if(iRet2!=1){ Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show(); }
	           else { getAndShowDocuInfo(); }
           } else if (requestCode == REQUEST_CODE_SELECT_GOODS && resultCode == RESULT_OK){
        	   // "sel" is a row index into SelectGoodsActivity's static adapter, which still holds
        	   // the rows queryGoodsInfo loaded into it. The goods fields are read from that
        	   // adapter, not from the returned Intent.
        	   Bundle bundle = data.getExtras();
        	   int iSel = bundle.getInt("sel");
           	   String strGoodsId = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goods_id");
               String strInPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_in_price");
        	   String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_retail_price");
        	   String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_goods_name");
        	   String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(iSel, "c_barcode");
        	   
        	   // Parsing through double and rounding also accepts an id text with a decimal part;
        	   // for example, "12.0" gives 12.
        	   int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId));
               double dbInPrice = Double.parseDouble(strInPrice);
               double dbRetailPrice = Double.parseDouble(strRetailPrice);

        	   // Builds the same NewGoodsInit request as the single-match path in queryGoodsInfo,
        	   // so all add paths end in the REQUEST_CODE_NEW_GOODS_INIT branch.
        	   Intent intent=new Intent();
               intent.setClass(DocuInitEdit.this, NewGoodsInit.class);
        	   intent.putExtra("docuin_id", m_iCurDocuId);
        	   intent.putExtra("goods_id", iGoodsId);
        	   intent.putExtra("retail_price", dbRetailPrice);
        	   intent.putExtra("goods_name", strGoodsName);
        	   intent.putExtra("barcode", strBarcode);
        	   intent.putExtra("in_price", dbInPrice);
               startActivityForResult(intent,REQUEST_CODE_NEW_GOODS_INIT);  // 向期初库存单中添加货品
           } else if (requestCode == REQUEST_CODE_GOODS_SELECT && resultCode == RESULT_OK) {
        	   // GoodsSelect returns the goods fields directly as extras, and they are forwarded
        	   // to NewGoodsInit under the same extra names as the other add paths.
        	   Bundle bundle = data.getExtras();
        	   int iGoodsId = bundle.getInt("goods_id");
        	   String strGoodsName = bundle.getString("goods_name");
        	   String strBarcode = bundle.getString("barcode");
        	   double dbInPrice = bundle.getDouble("in_price");
        	   double dbBatchPrice = bundle.getDouble("batch_price");
        	   double dbRetailPrice = bundle.getDouble("retail_price");

        	   Intent intent=new Intent();
               intent.setClass(DocuInitEdit.this, NewGoodsInit.class);
        	   intent.putExtra("docuin_id", m_iCurDocuId);
        	   intent.putExtra("goods_id", iGoodsId);
        	   intent.putExtra("retail_price", dbRetailPrice);
        	   intent.putExtra("goods_name", strGoodsName);
        	   intent.putExtra("barcode", strBarcode);
        	   intent.putExtra("in_price", dbInPrice);
               startActivityForResult(intent,REQUEST_CODE_NEW_GOODS_INIT);  // 向期初库存单中添加货品
           } else if ((requestCode == REQUEST_CODE_NEW_GOODS_INIT) && resultCode == RESULT_OK){
      	     // NewGoodsInit returns the goods id, quantity, memo and price chosen by the user; a
      	     // new t_goodsin row is inserted for this document from them.
      	     Bundle bundle = data.getExtras();
             int iGoodsId = bundle.getInt("goods_id");
             double dbQty = bundle.getDouble("qty");
             String strMemo = bundle.getString("memo");
             double dbInPrice = bundle.getDouble("in_price");

	         String strColumns="c_docuin_id,c_goods_id,c_in_qty,c_in_price_of_tax,c_goodsin_memo";
	         // 备注中的单引号需转义
	         String strMemoSql = (strMemo == null) ? null : strMemo.replace("'", "''");
	         // Locale.US keeps a dot as the decimal separator whatever the device locale. For
	         // example, document 42, goods 7, qty 3 and price 2.5 give " values
	         // (42,7,3.00000000,2.50000000,'memo')".
	         String strValues=String.format(Locale.US, " values (%d,%d,%.8f,%.8f,'%s')",m_iCurDocuId, iGoodsId, dbQty, dbInPrice, strMemoSql);
	         // sqlNewRcd returns the new record's id; zero or a negative value is treated as
	         // failure, and the login info's message is shown.
	         int iNewRcdId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo,
	        		 "期初库存单明细","t_goodsin","c_goodsin_id",strColumns, strValues, "");
	         if(iNewRcdId <= 0){
	        	 Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show(); 
	         } else {
	             // After a successful insert, the price column of the new record is written again
	             // by record id, formatted with five decimals.
	             String strValues2 = String.format(Locale.US, "c_in_price_of_tax = %.5f", dbInPrice);
	             MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
	        		     "期初库存单明细","t_goodsin","c_goodsin_id",strValues2, iNewRcdId);
             		 
	        	 // Only the new record is fetched into the adapter rather than reloading the list.
	        	 // m_iCurRow is then set to the last position, so a following edit or delete
	        	 // result targets that index.
	        	 int iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView,iNewRcdId);
	             if(iRet!=1){
	               Toast.makeText(this,m_adapterForListView.m_strErrMsg,Toast.LENGTH_SHORT).show();
	              } else {
                     m_iCurRow = m_adapterForListView.getCount()-1;
  	   				 ShowRowCountAndTotalAmount(); // 显示合计行数、金额
	              }
 			 }
       } else if(requestCode == REQUEST_CODE_GOODS_INIT_EDIT && resultCode == RESULT_OK){  // 用户修改了 货品信息
	      // Re-reads just the row at m_iCurRow so that the values saved in GoodsInitEdit are
	      // shown; the list is redrawn and the totals recomputed even if this fails.
	      int iRet1 = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView,m_iCurRow);
	      if(iRet1!=1){
	        Toast.makeText(this,m_adapterForListView.m_strErrMsg,Toast.LENGTH_SHORT).show();
	      }
	      m_adapterForListView.notifyDataSetChanged();
   		  ShowRowCountAndTotalAmount(); // 显示合计行数、金额
 	   } else if(requestCode == REQUEST_CODE_GOODS_INIT_EDIT && resultCode == 1810){  // 用户删除了 货品
          // 删除期初库存单中某条货品信息
          int iGoodsRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);
          int iRet2 = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo,
        		  "期初库存单明细", "t_goodsin","c_goodsin_id",iGoodsRcdId);
          if(iRet2!=1){ Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show(); }
          else {
        	  Toast.makeText(this, "删除成功!",Toast.LENGTH_SHORT).show();
              m_adapterForListView.removeItem(m_iCurRow);
              m_adapterForListView.notifyDataSetChanged();
      		  ShowRowCountAndTotalAmount(); // 显示合计行数、金额
          }
       } else if(requestCode == REQUEST_CODE_DELETE_DOCU && resultCode == RESULT_OK){  // 用户删除 期初库存单
          // Detail rows are deleted before the header, always at position 0, because each
          // successful delete removes that row and shifts the rest up; three rows mean three
          // passes over index 0. The first failure stops everything, so the header and the
          // remaining rows stay in place.
          int nRowCount=m_adapterForListView.getCount();
          for(int iRow=0; iRow<nRowCount; iRow++){
        	  int iRcdId = (int)m_adapterForListView.getItemId(0);
              int iRet2 = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo,
            		  "期初库存单明细", "t_goodsin","c_goodsin_id",iRcdId);
              if(iRet2!=1){ Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show(); return; }
              
              // 刷新
              m_adapterForListView.removeItem(0);
              m_adapterForListView.notifyDataSetChanged();
          }

          // The header is deleted only after every detail row is gone. The result code is then
          // REQUEST_CODE_DELETE_DOCU rather than RESULT_OK, which tells the caller the document no
          // longer exists.
          int iRet2 = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo,
        		  "期初库存单", "t_docuin","c_docuin_id",m_iCurDocuId);
          if(iRet2!=1){ Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show(); return; }
          
          // 删除本单后 返回
          Intent intent=new Intent();
          this.setResult(REQUEST_CODE_DELETE_DOCU, intent);
          finish();
       } else if(requestCode == REQUEST_CODE_APPROVE_DOCU && resultCode == RESULT_OK) { // 审批该期初库存单
          // Sets the approved flag, the approval time from the database's getdate() and the
          // approving user's id. The header is re-read whatever the outcome, so m_blApproved
          // matches what is stored.
          String strValues = String.format("c_approve = 1,c_time_approve = getdate(),c_approveuser_id = %d", MainActivity.m_lUserId);
          int iRet2 = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
        		  "期初库存单", "t_docuin","c_docuin_id",strValues, m_iCurDocuId);
          if(iRet2!=1){ Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show(); }
          getAndShowDocuInfo();
          if(iRet2==1){ Toast.makeText(this, "审批完成!",Toast.LENGTH_SHORT).show(); }
       } else if (requestCode == REQUEST_CODE_GOODS_INFO_GO && data != null) {
    	   // record_id and goods_id come back from the long-pressed row, and the result code picks
    	   // the follow-up screen. Every target except department stock first checks a module
    	   // permission by name and shows a toast when it is denied.
    	   Bundle bundle = data.getExtras();
    	   int iRcdId = bundle.getInt("record_id");
    	   int iGoodsId = bundle.getInt("goods_id");
     	   // One Intent is shared by all branches below; each branch that opens a screen sets its
     	   // own target class and extras.
     	   Intent intent = new Intent();
           if (resultCode == GoodsInfoGo.RESULT_CODE_GO_EDIT_LOG) { // 查看修改日志
     		   boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("查看修改日志");
          	   if (!blEnable) {
          		   Toast.makeText(DocuInitEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
          	   } else {
                   intent.setClass(DocuInitEdit.this, EditLog.class);
                   intent.putExtra("record_id", iRcdId);
                   intent.putExtra("table_name", "期初库存单明细");
                   startActivity(intent);
          	   }
           } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO) { // 货品资料
     		   boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
          	   if (!blEnable) {
          		   Toast.makeText(DocuInitEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
          	   } else {
          		   intent.setClass(DocuInitEdit.this, GoodsOperate.class);
          		   intent.putExtra("goods_id", iGoodsId);
          		   startActivity(intent);
          	   }
           } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT) { // 显示货品进出明细
     		   boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
          	   if (!blEnable) {
          		   Toast.makeText(DocuInitEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
          	   } else {
           		   intent.setClass(DocuInitEdit.this, SimpleReport.class);
           		   intent.putExtra("title", "货品进出明细");
           		   intent.putExtra("goods_id", iGoodsId);
           		   startActivity(intent);
          	   }
           } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD) { // 进货记录
    		   boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
         	   if (!blEnable) {
         		   Toast.makeText(DocuInitEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
         	   } else {
           		   intent.setClass(DocuInitEdit.this, SimpleReport.class);
           		   intent.putExtra("title", "查看进货记录");
           		   intent.putExtra("goods_id", iGoodsId);
           		   startActivity(intent);
         	   }
    	   } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD) { // 退货记录
    		   boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
         	   if (!blEnable) {
         		   Toast.makeText(DocuInitEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
         	   } else {
           		   intent.setClass(DocuInitEdit.this, SimpleReport.class);
           		   intent.putExtra("title", "查看退货记录");
           		   intent.putExtra("goods_id", iGoodsId);
           		   startActivity(intent);
         	   }
    	   } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD) { // 销售记录
    		   boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
         	   if (!blEnable) {
         		   Toast.makeText(DocuInitEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
         	   } else {
           		   intent.setClass(DocuInitEdit.this, SimpleReport.class);
           		   intent.putExtra("title", "查看销售记录");
           		   intent.putExtra("goods_id", iGoodsId);
           		   startActivity(intent);
         	   }
    	   } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD) { // 领用记录
    		   boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
         	   if (!blEnable) {
         		   Toast.makeText(DocuInitEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
         	   } else {
           		   intent.setClass(DocuInitEdit.this, SimpleReport.class);
           		   intent.putExtra("title", "查看领用记录");
           		   intent.putExtra("goods_id", iGoodsId);
           		   startActivity(intent);
         	   }
    	   } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD) { // 报损记录
    		   boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
         	   if (!blEnable) {
         		   Toast.makeText(DocuInitEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
         	   } else {
           		   intent.setClass(DocuInitEdit.this, SimpleReport.class);
           		   intent.putExtra("title", "查看报损记录");
           		   intent.putExtra("goods_id", iGoodsId);
           		   startActivity(intent);
         	   }
    	   } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD) { // 期初库存
    		   boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
         	   if (!blEnable) {
         		   Toast.makeText(DocuInitEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
         	   } else {
           		   intent.setClass(DocuInitEdit.this, SimpleReport.class);
           		   intent.putExtra("title", "查看期初库存");
           		   intent.putExtra("goods_id", iGoodsId);
           		   startActivity(intent);
         	   }
    	   } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE) { // 部门库存
    		   intent.setClass(DocuInitEdit.this, SimpleReport.class);
    		   intent.putExtra("title", "查看部门库存");
    		   intent.putExtra("goods_id", iGoodsId);
    		   startActivity(intent);
    	   } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE) { // 客户价格表
      		   boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
        	   if (!blEnable) {
        		   Toast.makeText(DocuInitEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
        	   } else {
           		   intent.setClass(DocuInitEdit.this, SimpleReport.class);
           		   intent.putExtra("title", "客户价格表");
           		   intent.putExtra("goods_id", iGoodsId);
           		   startActivity(intent);
        	   }
    	   } else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE) { // 货品图片
     		   boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
          	   if (!blEnable) {
          		   Toast.makeText(DocuInitEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
          	   } else {
               	   intent.setClass(DocuInitEdit.this, GoodsPicture.class);
               	   intent.putExtra("title", "查看部门库存");
               	   intent.putExtra("goods_id", iGoodsId);
               	   startActivity(intent);
          	   }
    	   }
       }
    }
    
    /**
     * Opens SelectVendor only when the user may edit and the document is not approved; the chosen
     * vendor is saved in onActivityResult.
     */
    void onButtonSelectVendor() {
    	if (!m_blCanEdit) {
    		Toast.makeText(DocuInitEdit.this,"没有修改权限!",Toast.LENGTH_SHORT).show();   
    		return;
    	} else if (m_blApproved) {
    		Toast.makeText(DocuInitEdit.this,"此单据已经审批,不允许修改!",Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
		Intent intent=new Intent();
		intent.setClass(DocuInitEdit.this, SelectVendor.class);
		startActivityForResult(intent,REQUEST_CODE_SELECT_VENDOR);
   }
    
    /**
     * Applies the same edit-permission and approval checks, then looks up the goods typed in the
     * input box.
     */
    void onButtonEnter() {
    	if (!m_blCanEdit) {
    		Toast.makeText(DocuInitEdit.this,"没有修改权限!",Toast.LENGTH_SHORT).show();   
    		return;
    	} else if (m_blApproved) {
    		Toast.makeText(DocuInitEdit.this,"此单据已经审批,不允许修改!",Toast.LENGTH_SHORT).show();
    		return;
    	}
    	  
        queryGoodsInfo();  
  }
 
    /**
     * After the same checks, picks the bundled CaptureActivity or an external ZXing scanner by
     * MainActivity's flag; both answer under REQUEST_CODE_CAMERA_SCAN with the SCAN_RESULT extra.
     */
    void onButtonScan() {
    	if (!m_blCanEdit) {
    		Toast.makeText(DocuInitEdit.this,"没有修改权限!",Toast.LENGTH_SHORT).show();   
    		return;
    	} else if (m_blApproved) {
    		Toast.makeText(DocuInitEdit.this,"此单据已经审批,不允许修改!",Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	if (!MainActivity.m_blUseZXingScanner) {
    		Intent intent = new Intent(DocuInitEdit.this,CaptureActivity.class);
			intent.putExtra("SCAN_MODE","PRODUCT_MODE");
			startActivityForResult(intent,REQUEST_CODE_CAMERA_SCAN);
    	} else {
    		Intent intent=new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE"); 
			startActivityForResult(intent,REQUEST_CODE_CAMERA_SCAN);
    	}

    }
    
    /**
     * Opens a date picker set to the document's current date; the chosen date is saved by
     * onDateSetListener.
     */
    void onButtonModiTime() {
    	if (!m_blCanEdit) {
    		Toast.makeText(DocuInitEdit.this,"没有修改权限!",Toast.LENGTH_SHORT).show();   
    		return;
    	} else if (m_blApproved) {
    		Toast.makeText(DocuInitEdit.this,"此单据已经审批,不允许修改!",Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
       	// The label text is parsed from its start as yyyy-MM-dd; if that fails, the picker opens
       	// on today's date instead.
       	String strTime = ((TextView) findViewById(R.id.txtTime)).getText().toString();
    	SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
        
        Date dateOfDocu = new Date();
        try {
			dateOfDocu = dateFormat.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
      
        Calendar timeOfDocu = Calendar.getInstance();
        timeOfDocu.setTime(dateOfDocu);
	    // Calendar.MONTH is zero-based, as DatePickerDialog expects; onDateSetListener adds 1 back
	    // when it builds the stored text.
	    DatePickerDialog dialog=new DatePickerDialog(this,onDateSetListener,
			    timeOfDocu.get(Calendar.YEAR), timeOfDocu.get(Calendar.MONTH), timeOfDocu.get(Calendar.DATE)); 
	    dialog.show();
        
    	
    }
    
    /**
     * Only asks for confirmation in DialogYesNo; the rows and the header are deleted in
     * onActivityResult when the dialog returns RESULT_OK.
     */
    void onButtonDeleteDocu() {
    	if (!m_blCanEdit) {
    		Toast.makeText(DocuInitEdit.this,"没有修改权限!",Toast.LENGTH_SHORT).show();  
    		return;
    	} else if (m_blApproved) {
    		Toast.makeText(DocuInitEdit.this,"此单据已经审批,不允许删除!",Toast.LENGTH_SHORT).show();
    		return;
    	}

    	Intent intent=new Intent();
		intent.setClass(this, DialogYesNo.class);
		intent.putExtra("message", "确定要删除此单据?");
		intent.putExtra("int_value", 0);
		startActivityForResult(intent,REQUEST_CODE_DELETE_DOCU);
    }
    
    /**
     * Checks the approve permission, not the edit permission. The header is re-read before the
     * approved check so that it uses the stored value; a missing document stops here after
     * getAndShowDocuInfo's own toast.
     */
    void onButtonApprove() {
    	if (!m_blCanApprove) {
    		Toast.makeText(DocuInitEdit.this,"没有审批权限!",Toast.LENGTH_SHORT).show();   
    		return;	
    	}
    	
        if (getAndShowDocuInfo() == false) {
        	return;
        }
        
        if (m_blApproved) {
    		Toast.makeText(DocuInitEdit.this,"此单据已经审批!",Toast.LENGTH_SHORT).show();   
    		return;	
        }

    	Intent intent=new Intent();
		intent.setClass(this, DialogYesNo.class);
		intent.putExtra("message", "确定要审批此单据?");
		intent.putExtra("int_value", 0);
		startActivityForResult(intent,REQUEST_CODE_APPROVE_DOCU);
    }
    
    /**
     * Looks up vendor m_iVendorId in t_vendor and shows its number and name; the id read back
     * replaces m_iVendorId.
     */
    void showVendorName() {
    	ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>(); 
        columnPropertyArr.add(new ColumnProperty("供应商ID","c_vendor_id",80,Gravity.CENTER,0));
 	    columnPropertyArr.add(new ColumnProperty("供应商编号","c_vendor_no",80,Gravity.CENTER,0));
 	    columnPropertyArr.add(new ColumnProperty("供应商名称","c_vendor_name",80,Gravity.CENTER,0));
 	    
        String strFilter = "c_vendor_id = "+Integer.toString(m_iVendorId);
       	DbAccessAdapter adapter=new DbAccessAdapter(this);
        adapter.setProperties("供货商名称子表","t_vendor","","c_vendor_id",strFilter,"",columnPropertyArr,0,false, false);
       	int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if(iRet1!=1){
        	Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        } else if (adapter.getCount() > 0) {
           // Values are read by position, so indexes 0, 1 and 2 must follow the order of the three
           // columns added above.
           String strVendorId = adapter.getItemText(0, 0);
           m_iVendorId = (int)Math.round(Double.parseDouble(strVendorId));
           String strVendorNo = adapter.getItemText(0, 1);
           String strVendorName = adapter.getItemText(0, 2);
 	  	   
 	  	   ((TextView)findViewById(R.id.txtVendorName)).setText(strVendorNo + " " + strVendorName);
        }
    }

    /**
     * Turns the input text into a goods lookup. Empty text opens GoodsSelect; digits of length 7
     * or more count as a barcode, shorter digits as a goods id, and anything else as a name
     * fragment. One match opens NewGoodsInit directly; several open SelectGoodsActivity over the
     * same result rows.
     */
    void queryGoodsInfo() {
    	// Only the approval flag is checked here, because both callers, the Enter button and the
    	// scan result that follows the scan button, have already checked the edit permission.
    	if (m_blApproved) {
    		Toast.makeText(DocuInitEdit.this,"此单据已经审批,不允许修改!",Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
        String strGoodsId = m_editInput.getText().toString();
        if (strGoodsId.length() == 0) {
            Intent intent=new Intent(DocuInitEdit.this, GoodsSelect.class);
            startActivityForResult(intent,REQUEST_CODE_GOODS_SELECT);
        } else {
        	// Keeps the text selected so that the next entry replaces it, and so that it can be
        	// corrected when nothing matches.
        	m_editInput.selectAll();
        	
	        boolean blFound = false;
        	boolean blIsBarcode = false;
	        String strInput;
	        String strFilter;
	        
            if (GoodsInfo.isNumeric(strGoodsId) == true) {
                // For example, "1234567" (7 digits) is treated as a barcode, while "123456" is
                // taken as a goods id.
                if (strGoodsId.length() >= 7) { // 如果是条码
                    blIsBarcode = true;
                    
    		        // Rejects a barcode already entered in this document by comparing it exactly
    		        // with each row's c_input. The long toast names the goods id, and nothing is
    		        // queried.
    		        int iItemCount = m_adapterForListView.getCount();
    		        for(int iItem=0;(blFound==false)&&(iItem<iItemCount);iItem++){
    			         strInput = m_adapterForListView.getItemTextByColumnNameInDb(iItem, "c_input");
    			         String strGoodsId1 = m_adapterForListView.getItemTextByColumnNameInDb(iItem, "c_goods_id");
    			         if(strInput.equals(strGoodsId)){
    	 			        Toast.makeText(this,"该条码已经输入! 货品号:"+strGoodsId1,Toast.LENGTH_LONG).show();
	            		    return;
		       	         }
	                }
    		        
                    // Single quotes are doubled so that the input stays inside the SQL literal;
                    // the LIKE pattern matches a substring, so several goods can come back.
                    strFilter = "c_barcode like '%%"+strGoodsId.replace("'", "''")+"%%'";
                } else {
                    // Only reached after isNumeric accepted the text, and the text is then used
                    // unquoted as a numeric id.
                    strFilter = "c_goods_id ="+strGoodsId;
                }
            } else {
            	strFilter = "c_goods_name like '%%"+strGoodsId.replace("'", "''")+"%%'";
            }
	        
       	    // Loads the matches into SelectGoodsActivity's static adapter; the
       	    // REQUEST_CODE_SELECT_GOODS branch later reads the chosen row from it by index, so the
       	    // query must complete before that activity starts.
       	    SelectGoodsActivity.m_adapterForListView.setProperties("货品选择_移动终端","vw_goods1","t_goods","c_goods_id",strFilter, 
         	            "",SelectGoodsActivity.m_columnPropertyArr,0,false, false);
            int iRet=MainActivity.m_dbAccess.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);
            
            if(iRet!=1){
        	    Toast.makeText(this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg,Toast.LENGTH_SHORT).show();
            } else if (SelectGoodsActivity.m_adapterForListView.getCount() > 0) {
        	   
               // A single match skips the selection list and goes straight to entering quantity
               // and price.
               if(SelectGoodsActivity.m_adapterForListView.getCount() == 1) {
        	   	  // 只找到一个货品时直接添加到期初库存单
                   String strGoodsId1 = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
                   String strInPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_in_price");
                   String strRetailPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_retail_price");
                   String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_goods_name");
                   String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_barcode");
                   
                   int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId1));
                   double dbInPrice = Double.parseDouble(strInPrice);
                   double dbRetailPrice = Double.parseDouble(strRetailPrice);

        	   	   Intent intent=new Intent();
                   intent.setClass(DocuInitEdit.this, NewGoodsInit.class);
        	   	   intent.putExtra("docuin_id", m_iCurDocuId);
        	   	   intent.putExtra("goods_id", iGoodsId);
        	   	   intent.putExtra("retail_price", dbRetailPrice);
        	   	   intent.putExtra("goods_name", strGoodsName);
        	   	   intent.putExtra("barcode", strBarcode);
        	   	   intent.putExtra("in_price", dbInPrice);
                   startActivityForResult(intent,REQUEST_CODE_NEW_GOODS_INIT);
                } else {
        	   	   Intent intent=new Intent();
        	       intent.setClass(DocuInitEdit.this, SelectGoodsActivity.class);
        	       startActivityForResult(intent,REQUEST_CODE_SELECT_GOODS);
                }
                
                // The input is cleared only when something matched; a failed lookup keeps the text
                // for correction.
                m_editInput.setText("");

            } else if(blIsBarcode == false) {
                Toast.makeText(this, "不存在!",Toast.LENGTH_SHORT).show();
            } else {
            	// 如果输入的是条码形式, 在 t_goods 中找不到
        		    Toast.makeText(this, "货品不存在!",Toast.LENGTH_SHORT).show();
        	}
        }
    }
    
    /**
     * Sums the c_in_qty and c_in_taxamount columns over all adapter rows and shows the row count
     * and both totals with two decimals; for example, amounts 10, 2.5 and 7.25 give a total amount
     * of 19.75. It must be called after every change to the adapter's rows.
     */
    void ShowRowCountAndTotalAmount() {
    	String strRowCount = Integer.toString(m_adapterForListView.getCount())+"行";
    	String strTotalQty = String.format("%.2f",m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_in_qty")));
	   	String strTotalAmount = String.format("%.2f",m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_in_taxamount")));
	   	((TextView)findViewById(R.id.txtSum)).setText("合计:  "+strRowCount+"  "+"总数量:"+strTotalQty+"  总金额:"+strTotalAmount);
    }
    
    /**
     * Reads the enable_new_goods_on_mobile switch from t_profile. It returns true only when the
     * query succeeds, returns a row, and its c_bit_value is not "0"; a failed query also shows a
     * toast and yields false.
     */
    boolean getCanAddNewGoods() {
	    boolean blCanAddNewGoods = false;
		    
        ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
        columnPropertyArr1.add(new ColumnProperty("值","c_bit_value",80, Gravity.CENTER,4)); 
        
         String strReadFrom = "t_profile";
         String strFilter1 = "c_profile_name = 'enable_new_goods_on_mobile'";
         DbAccessAdapter adapter1=new DbAccessAdapter(this);
         adapter1.setProperties("",strReadFrom,"","c_profile_id",strFilter1, "",columnPropertyArr1,0,false, false); 
         
         int iRet1=MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
         if(iRet1!=1){
    	      Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
         } else if( (adapter1.getCount()>0) && !adapter1.getFormatedItemTextByColumnNameInDb(0, "c_bit_value").equals("0") ) {
    	      blCanAddNewGoods = true;
         }
         
         return blCanAddNewGoods;
    	
    }
    
    /**
     * Looks up a barcode by exact match in t_goodslib and returns the first c_goods_id, or 0 when
     * nothing matches or the query fails.
     */
    int getGoodsId_InGoodsLib(String strBarcode) {
    	int iGoodsId = 0;
    	
        ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
        columnPropertyArr1.add(new ColumnProperty("goods_id","c_goods_id",80, Gravity.CENTER,4)); 
        
         String strReadFrom = "t_goodslib";
         // A null barcode is concatenated as the text null, so the filter then compares against
         // the literal value 'null'.
         String strFilter1 = "c_barcode = '"+(strBarcode == null ? null : strBarcode.replace("'", "''"))+"'";
         DbAccessAdapter adapter1=new DbAccessAdapter(this);
         adapter1.setProperties("货品资料库",strReadFrom,"","c_goods_id",strFilter1, "",columnPropertyArr1,0,false, false); 
         
         int iRet1=MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
         if(iRet1!=1){
    	      Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
         } else if( (adapter1.getCount()>0) ) {
        	String strGoodsId = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");	
            iGoodsId = Integer.parseInt(strGoodsId);
         }
         
         return iGoodsId;
    }

    /**
     * Returns the first row's indexColumn value of tableName, sorted by that same column, or 0 on
     * a failed query or an empty table.
     */
    int getFirstRcdId(String tableName, String indexColumn){  
    	ArrayList<ColumnProperty> columnPropertyArr=new ArrayList<ColumnProperty>();
   	    columnPropertyArr.add(new ColumnProperty(indexColumn, indexColumn,0, Gravity.CENTER,4)); 
   		
        int iFirstRcdId = 0;
   	    DbAccessAdapter adapter=new DbAccessAdapter(this);
        adapter.setProperties("",tableName,"",indexColumn,"",indexColumn,columnPropertyArr,1,false, false); 
       	
        int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if(iRet1!=1){
        	Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        } else if (adapter.getCount() > 0) {
           String rcdId = adapter.getFormatedItemTextByColumnNameInDb(0, indexColumn);
           iFirstRcdId = Integer.parseInt(rcdId);
        }
 		
        return iFirstRcdId;
   }
   
    /**
     * Returns the lowest c_vendor_id among rows flagged c_is_vendor = 1, read by column position 0
     * and rounded through double, or 0 when there is none or the query fails.
     */
    int getFirstVendorId(){
    	ArrayList<ColumnProperty> columnPropertyArr=new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("供应商ID","c_vendor_id",80, Gravity.CENTER,0));
 	    columnPropertyArr.add(new ColumnProperty("供应商编号","c_vendor_no",80, Gravity.CENTER,0));
 	    columnPropertyArr.add(new ColumnProperty("供应商名称","c_vendor_name",80, Gravity.CENTER,0));
 	    
        String strFilter = "c_is_vendor = 1";
        int iVendorId = 0;
       	DbAccessAdapter adapter=new DbAccessAdapter(this);
        adapter.setProperties("供货商名称子表","t_vendor","","c_vendor_id",strFilter,"c_vendor_id",columnPropertyArr,1,false, false);
       	int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if(iRet1!=1){
           Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        } else if (adapter.getCount() > 0) {
           String strVendorId = adapter.getItemText(0, 0);
           iVendorId = (int)Math.round(Double.parseDouble(strVendorId));
        }        	
   
   	   return iVendorId;
   }
   
    /**
     * Same approach as getFirstVendorId, but over t_client rows flagged c_is_client = 1, returning
     * the lowest c_client_id or 0.
     */
    int getFirstClientId(){
    	ArrayList<ColumnProperty> columnPropertyArr=new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("客户ID","c_client_id",80, Gravity.CENTER,0));
 	    columnPropertyArr.add(new ColumnProperty("客户编号","c_client_no",80, Gravity.CENTER,0));
 	    columnPropertyArr.add(new ColumnProperty("客户名称","c_client_name",80, Gravity.CENTER,0));
 	    
        String strFilter = "c_is_client = 1";
        int iClientId = 0;
       	DbAccessAdapter adapter=new DbAccessAdapter(this);
        adapter.setProperties("客户名称子表","t_client","","c_client_id",strFilter,"c_client_id",columnPropertyArr,1,false, false);
       	int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if(iRet1!=1){
           Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        } else if (adapter.getCount() > 0) {
           String strClientId = adapter.getItemText(0, 0);
           iClientId = (int)Math.round(Double.parseDouble(strClientId));
        }        	
   
   	   return iClientId;
   }  
   
    
    /**
     * Reads the header from vw_docuin, refreshes the title, vendor and date labels, and sets
     * m_strDocuNo and m_blApproved. It returns true only when a row is found; a query failure
     * shows the adapter's message, and an empty result shows that the document no longer exists.
     */
    boolean getAndShowDocuInfo() {
    	boolean blShown = false;
    	ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
        columnPropertyArr1.add(new ColumnProperty("docuin_no","c_docuin_no",80, Gravity.CENTER,0)); 
   	    columnPropertyArr1.add(new ColumnProperty("vendor_name","c_vendor_no_name",80, Gravity.CENTER,0));
   	    columnPropertyArr1.add(new ColumnProperty("c_time","c_time",80, Gravity.CENTER,14));
   	    columnPropertyArr1.add(new ColumnProperty("c_approve","c_approve",80, Gravity.CENTER,4));
   		
        String strReadFrom = "vw_docuin";
   	    String strFilter1 = "c_docuin_id = "+Integer.toString(m_iCurDocuId);
   	    DbAccessAdapter adapter1=new DbAccessAdapter(this);
        adapter1.setProperties("采购入库单",strReadFrom,"","c_docuin_id",strFilter1, "",columnPropertyArr1,0,false, false); 
       	
        int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
        if(iRet1!=1){ Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show(); }
        else if (adapter1.getCount() > 0) {
           m_strDocuNo = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_docuin_no");
           String strVendorName = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_vendor_no_name");
           // This formatted c_time text becomes the txtTime label, which onButtonModiTime parses
           // back with the pattern yyyy-MM-dd.
           String strTime = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_time"); 
           
           // Any text other than exactly "0" counts as approved.
           if (adapter1.getItemTextByColumnNameInDb(0, "c_approve").equals("0")) {
               m_blApproved = false;
         	} else {
         	   m_blApproved = true;
         	}

           ((TextView)findViewById(R.id.txtTitle)).setText("修改期初库存单    单号:"+m_strDocuNo);
 	  	   ((TextView)findViewById(R.id.txtVendorName)).setText(strVendorName);
 	  	   ((TextView)findViewById(R.id.txtTime)).setText(strTime);
 	  	   
 	  	   blShown = true;
        } else {
    		Toast.makeText(DocuInitEdit.this,"该单据已经不存在!",Toast.LENGTH_SHORT).show();
            blShown = false;
       	}

        return blShown;
   }
    
    /**
     * User group 1 gets both rights without a query. Other groups read c_edit and c_enable_approve
     * for this module from vw_subpopedom, where any value but "0" grants the right; a failed query
     * or no row leaves both flags unchanged.
     */
    void getPopedom() {
		if (MainActivity.m_lUserGroupId == 1) {
			m_blCanEdit = true;
			m_blCanApprove = true;
		} else {
  		    // 查询是否有修改、审批的权限
		    ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
		    columnPropertyArr1.add(new ColumnProperty("值","c_edit",80, Gravity.CENTER,4)); 
		    columnPropertyArr1.add(new ColumnProperty("值","c_enable_approve",80, Gravity.CENTER,4)); 
		    
		    String strReadFrom = "vw_subpopedom";
   		    String strFilter1 = String.format("c_usergroup_id = %d and c_submodule_name = '期初库存单'", MainActivity.m_lUserGroupId);
		    DbAccessAdapter adapter1=new DbAccessAdapter(this);
		    adapter1.setProperties("",strReadFrom,"","c_subpopedom_id",strFilter1, "",columnPropertyArr1,0,false, false); 
		    
		    int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
		    if (iRet1 != 1) {
			    Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
		    } else if (adapter1.getCount() > 0) {
			    if (adapter1.getFormatedItemTextByColumnNameInDb(0, "c_edit").equals("0")) {
				    m_blCanEdit = false;
			    } else {
				    m_blCanEdit = true;
			    }
			    
			    if (adapter1.getFormatedItemTextByColumnNameInDb(0, "c_enable_approve").equals("0")) {
				    m_blCanApprove = false;
			    } else {
				    m_blCanApprove = true;
			    }
		    }
		}
    }

	/**
	 * Returns RESULT_CANCELED, which the caller can tell apart from the REQUEST_CODE_DELETE_DOCU
	 * result sent after a deletion.
	 */
	private View.OnClickListener onClickListener_OfGoBack= (new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      Intent intent=new Intent();
   	  DocuInitEdit.this.setResult(RESULT_CANCELED, intent);
      finish();
      }
   });

   /**
    * Records the tapped row as current, then opens GoodsInitEdit for its record with the approval
    * and edit flags. The answer is handled as a saved edit (RESULT_OK) or a deletion (1810)
    * against m_iCurRow.
    */
   private AdapterView.OnItemClickListener onItemClickListener= (new AdapterView.OnItemClickListener() {
      @Override  
     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	m_adapterForListView.setCurRow(position);  
    	m_iCurRow = position;
    	
    	int iRcdId = (int)m_adapterForListView.getItemId(position); 
  	  	Intent intent = new Intent();
  	  	intent.setClass(DocuInitEdit.this, GoodsInitEdit.class); 
  	  	intent.putExtra("online_edit", true);
  	  	intent.putExtra("goodsin_id", iRcdId);
  	  	intent.putExtra("approved", m_blApproved);
  	  	intent.putExtra("edit", m_blCanEdit);
  	    startActivityForResult(intent, REQUEST_CODE_GOODS_INIT_EDIT);
      }
   });

   /**
    * Sets the current row, then opens GoodsInfoGo for the row's goods and record; returning true
    * consumes the long press, so the item-click handler does not also run.
    */
   private AdapterView.OnItemLongClickListener onItemLongClickListener= (new AdapterView.OnItemLongClickListener() {
      @Override  
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    	m_adapterForListView.setCurRow(position);
    	m_iCurRow = position;
   		String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");
   		// The cast truncates the parsed value toward zero, so for example "12.0" gives 12.
   		int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);
   		int iRcdId = (int)m_adapterForListView.getItemId(m_iCurRow); 
   		
  	  	Intent intent = new Intent();
  	  	intent.setClass(DocuInitEdit.this, GoodsInfoGo.class); 
  	  	intent.putExtra("goods_id", iGoodsId); 
  	  	intent.putExtra("record_id", iRcdId); 
  	  	intent.putExtra("see_edit_log", true);
  	    startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);
  	 
   	  	return true;
      }
   });

   /**
    * Empties the input box and puts focus back on it, ready for the next entry.
    */
   private View.OnClickListener onClickListener_OfClearEdit = (new View.OnClickListener(){
      	@Override  
        public void onClick(View v) {
   	       m_editInput.setText("");
   	       m_editInput.requestFocus();
        }
    }); 
     
   /**
    * One listener serves six buttons and dispatches on the view id; a view with any other id does
    * nothing.
    */
   private View.OnClickListener onClickListener = new View.OnClickListener() {
       @Override
       public void onClick(View v) {
    	 int i=v.getId();
         if(i==R.id.btnSelectVendor) { onButtonSelectVendor();  }
         else if(i==R.id.btnEnter) { onButtonEnter(); }
         else if(i==R.id.btnScan) { onButtonScan(); }
         else if(i==R.id.btnModiTime) { onButtonModiTime(); }
         else if(i==R.id.btnDeleteDocu) { onButtonDeleteDocu(); }
         else if(i==R.id.btnApprove) { onButtonApprove(); }
       }
    };  
       
    private DatePickerDialog.OnDateSetListener onDateSetListener= (new DatePickerDialog.OnDateSetListener(){
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				// monthOfYear is zero-based, so 1 is added; month index 2 and day 5 become the
				// "-03-05" part of the stored text.
				String strNewTime = String.format("%d-%02d-%02d", year, monthOfYear+1, dayOfMonth);
				String strValues = String.format("c_time = '%s'", strNewTime);
		        int iRet2 = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
		        		"期初库存单","t_docuin","c_docuin_id",strValues,m_iCurDocuId);
		        if(iRet2!=1){ Toast.makeText(DocuInitEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show(); }
		        // The header is re-read even after a failed update, so the label always shows the
		        // stored date.
		        getAndShowDocuInfo();
			}
	}); 
  }
