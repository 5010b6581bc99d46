/*
 * Edits one locally stored sales order document, loading its header and goods lines through
 * MainActivity.m_mainActivity and showing them in a grid built from two ListViews: one for the
 * column headers and one for the data. Lines are added from a typed goods id, barcode or name,
 * from a camera scan, from one of two goods pickers, or by creating new goods, and each of these
 * paths ends in NewGoodsOrder. Almost every action starts a sub-activity with
 * startActivityForResult and continues in onActivityResult, which branches on the request code.
 * The steps share state through m_iCurDocuId, m_iClientId, m_blUseOwnerPrice and m_iCurRow.
 * Sending inserts the header and then each line on the server, deletes the local copy on full
 * success and finishes; clearing replaces the local document with a fresh one.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.zalvilio.listadapter.DocuInfo;
import com.zalvilio.listadapter.GoodsRcdInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Besides the views, all state lives in the m_ fields below, and onActivityResult is the single
 * place where the sub-activity round trips continue.
 */
public class NewDocuOrder extends Activity {

	/**
	 * Each request code tells onActivityResult which sub-activity is answering, so the values must
	 * stay distinct from one another.
	 */
	private static final int REQUEST_CODE_CAMERA_SCAN = 501;
	private static final int REQUEST_CODE_SELECT_CLIENT = 502;
	private static final int REQUEST_CODE_NEW_GOODSORDER = 503;
	private static final int REQUEST_CODE_GOODSORDER_EDIT = 504;
    private static final int REQUEST_CODE_GOODSORDER_DELETE = 505;
    private static final int REQUEST_CODE_CLEAR_ALL = 506;
    private static final int REQUEST_CODE_SELECT_GOODS = 507;
    private static final int REQUEST_CODE_ADD_NEW_GOODS = 509;
    /**
     * Public, and also used as the result code this activity returns after a successful send, so
     * the caller can recognise that outcome.
     */
    public static final int REQUEST_CODE_COMMIT_DOCU = 510;
    private static final int REQUEST_CODE_GOODS_SELECT = 8888;
	private static final int REQUEST_CODE_GOODS_INFO_GO = 999901;

    /**
     * Local id of the document being edited. It comes from the docu_id extra and is 0 when the
     * caller passed none; the clear-all branch replaces it with the id of a newly created local
     * document.
     */
    private int m_iCurDocuId = 0;
    /**
     * Client of the document. It is taken from the local header, changed after a client is picked
     * only if the local update returns 1, and then overwritten by showClientName from the client
     * row it reads.
     */
    private int m_iClientId = 0;
	private EditText m_editInput;
	/**
	 * Set from c_use_own_price by showClientName and getFirstClientId. While it is true, each path
	 * that opens NewGoodsOrder from the goods table first looks up the newest price sold to this
	 * client.
	 */
	boolean m_blUseOwnerPrice = false;
    /**
     * Position of the row last tapped or long-pressed. The edit result branch refreshes or deletes
     * the row at this position, so it must still point at the same row when the result arrives.
     */
    private int m_iCurRow = 0;	
    
	private ListView m_listViewOfColumn;	
	private ListView m_listViewOfData;

	/**
	 * Shared by the header adapter and the data adapter. Later lookups by database column name,
	 * such as c_goods_id, c_order_qty and c_amount, find their columns through these entries.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>(); 	
	/**
	 * Built with a null context; onCreate assigns m_context before the adapter is attached to a
	 * list.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	
	/**
	 * Wires the buttons, builds the column set, binds both adapters, then loads the header and the
	 * lines. The columns must exist before setColumnProperty and setProperties are called, because
	 * both adapters receive m_columnPropertyArr.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_docu_order);
		
		Intent intent = getIntent();
		m_iCurDocuId = intent.getIntExtra("docu_id", 0);

		m_editInput = (EditText)findViewById(R.id.editText);
		// With select-all on focus, a new scan or typed entry replaces the previous input instead
		// of being appended to it.
		m_editInput.setSelectAllOnFocus(true);
		
		ImageButton btnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(onClickListener_OfGoBack);
		Button btnSelectClient = (Button)findViewById(R.id.btnSelectClient);
		btnSelectClient.setOnClickListener(onClickListener);
		Button btnEnter = (Button)findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(onClickListener);
		Button btnScan = (Button)findViewById(R.id.btnScan);
		btnScan.setOnClickListener(onClickListener);
		Button btnSend = (Button)findViewById(R.id.btnSend);
		btnSend.setOnClickListener(onClickListener);
		Button btnModiEndTime = (Button)findViewById(R.id.btnModiEndTime);
		btnModiEndTime.setOnClickListener(onClickListener);
		Button btnClear = (Button)findViewById(R.id.btnClear);
		btnClear.setOnClickListener(onClickListener);
		Button btnAddNewGoods = (Button)findViewById(R.id.btnAddNewGoods);
		btnAddNewGoods.setOnClickListener(onClickListener);
		Button btnSelectGoods = (Button)findViewById(R.id.btnSelectGoods);
		btnSelectGoods.setOnClickListener(onClickListener);
		ImageButton btnClearEdit = (ImageButton)findViewById(R.id.btnClearEdit);
		btnClearEdit.setOnClickListener(onClickListener_OfClearEdit);
		
		m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);

		m_columnPropertyArr.clear();
		// The second argument is the column name in the view. The long-press handler and
		// ShowRowCountAndTotalAmount find their columns by this name.
		m_columnPropertyArr.add(new ColumnProperty("资料ID","c_goods_id",0,Gravity.CENTER,4));
		m_columnPropertyArr.add(new ColumnProperty("品名","c_goods_name",170,Gravity.LEFT,0));
		m_columnPropertyArr.add(new ColumnProperty("单位","c_goodsunit_name",0 ,Gravity.CENTER,0));
		m_columnPropertyArr.add(new ColumnProperty("规格","c_goods_packspec",0,Gravity.LEFT,0));
		m_columnPropertyArr.add(new ColumnProperty("数量","c_order_qty",90,Gravity.RIGHT,6));
		m_columnPropertyArr.add(new ColumnProperty("售价","c_out_price",90,Gravity.RIGHT,6));
		m_columnPropertyArr.add(new ColumnProperty("金额","c_amount",90,Gravity.RIGHT,6));

		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		// The header adapter is handed the data adapter along with the columns it shares with it.
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);

		m_adapterForListView.m_context = this;
		// Binds the data adapter to vw_goodsorder and t_goodsorder, keyed by c_goodsorder_id. In
		// this class its rows are filled by retrieveGoodsRcdFromLocal, not by a server query.
		m_adapterForListView.setProperties("", "vw_goodsorder", "t_goodsorder", 
				"c_goodsorder_id", "c_docuorder_id = 0", 
				"",m_columnPropertyArr, 0, false, false);
		m_listViewOfData.setAdapter(m_adapterForListView);
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
		
		DocuInfo docuInfo = new DocuInfo();
		int iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, docuInfo);
		// A negative result means the header could not be read. The client id then stays 0 and the
		// client name and end time are left empty.
		if(iRet < 0){
			Toast.makeText(this, "getLocalDocuInfo failed! " + Integer.toString(m_iCurDocuId), Toast.LENGTH_SHORT).show();
		}
		else{
			m_iClientId = docuInfo.m_iClientId;
			TextView txtEndTime = (TextView)findViewById(R.id.txtEndTime);
			// Keeps the first ten characters, the yyyy-MM-dd part, because onButtonModiEndTime
			// parses the text back with exactly that pattern.
			txtEndTime.setText(docuInfo.m_strTimeApprove.subSequence(0, 10));
			showClientName();
		}
		// Called here with 0 as the last argument, whereas after a line is added the new record id
		// is passed in that place.
		MainActivity.m_mainActivity.retrieveGoodsRcdFromLocal(m_adapterForListView, m_iCurDocuId, 0);
		ShowRowCountAndTotalAmount();
	}
	
	/**
	 * A tap opens GoodsOrderEdit for that line's record id with online_edit false. The edit branch
	 * of onActivityResult then refreshes the row on RESULT_OK or deletes it on result 510.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;
			int iRcdId = (int) m_adapterForListView.getItemId(position);
			Intent intent = new Intent();
		    intent.setClass(NewDocuOrder.this, GoodsOrderEdit.class);
		    intent.putExtra("online_edit", false);
		    intent.putExtra("goodsorder_id", iRcdId);
		    intent.putExtra("edit", true);
			startActivityForResult(intent, REQUEST_CODE_GOODSORDER_EDIT);
		}
	}; 
	
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,long id) {
        	m_adapterForListView.setCurRow(position);
        	m_iCurRow = position;
        	// The goods id is read as text from the c_goods_id column, converted by StringToDouble
        	// and truncated to int by the cast.
        	String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");
        	int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);
        	
 		    Intent intent = new Intent();
		    intent.setClass(NewDocuOrder.this, GoodsInfoGo.class);
		    intent.putExtra("goods_id", iGoodsId);
		    intent.putExtra("record_id", 0);
		    intent.putExtra("see_edit_log", false);
			// The GoodsInfoGo menu returns a result code, and onActivityResult maps that code to a
			// goods screen or a report.
			startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);	
		    
        	// Returning true consumes the long press, so the tap listener does not also run for
        	// the same gesture.
        	return true;
        }
    };
    
	/**
	 * Handles every toolbar button by view id; an id not listed here does nothing. Go back and
	 * clear-edit have their own listeners.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		public void onClick(View view) {
			int id = view.getId();
			if(id == R.id.btnSelectClient){
				onButtonSelectClient();
			}
			else if(id == R.id.btnEnter){
				onButtonEnter();
			}
			else if(id == R.id.btnScan){
				onButtonScan();
			}
			else if(id == R.id.btnSend){
				onButtonSend();
			}
			else if(id == R.id.btnModiEndTime){
				onButtonModiEndTime();
			}
			else if(id == R.id.btnClear){
				onButtonClear();
			}
			else if(id == R.id.btnAddNewGoods){
				onButtonAddNewGoods();
			}
			else if(id == R.id.btnSelectGoods){
				onButtonSelectGoods();
			}
		}
	};

	/**
	 * Leaves with RESULT_CANCELED. The local document and its lines stay stored, so they can be
	 * opened again later.
	 */
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener(){
		public void onClick(View arg0) {
            Intent intent = new Intent();
            NewDocuOrder.this.setResult(RESULT_CANCELED, intent);
            NewDocuOrder.this.finish();   
		}
	};

	private View.OnClickListener onClickListener_OfClearEdit = new View.OnClickListener(){
		public void onClick(View arg0) {
			m_editInput.setText("");
			m_editInput.requestFocus();
		}
	};
	
    void onButtonSelectClient(){
	    Intent intent = new Intent();
	    intent.setClass(this, SelectClient.class);
	    startActivityForResult(intent, REQUEST_CODE_SELECT_CLIENT);	
    }
	
    /**
     * Enter runs the same lookup as a successful scan.
     */
    void onButtonEnter(){
    	queryGoodsInfo();
    }
 
    void onButtonSelectGoods(){
        // GoodsSelect returns goods_id, goods_name, barcode and batch_price directly as extras;
        // they are handled under REQUEST_CODE_GOODS_SELECT.
        Intent intent = new Intent(this, GoodsSelect.class);
        startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
    }
    
	void onButtonScan(){
        Intent intent = new Intent(this, CaptureActivity.class);
        // The scanned text comes back in the SCAN_RESULT extra and is handled under
        // REQUEST_CODE_CAMERA_SCAN.
        intent.putExtra("SCAN_MODE","PRODUCT_MODE");
    	startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);		
	}

	/**
	 * Refuses to send an empty order. Otherwise it only asks for confirmation; the upload itself
	 * runs in onActivityResult when the dialog returns RESULT_OK under REQUEST_CODE_COMMIT_DOCU.
	 */
	void onButtonSend(){
		int iRcdCount = m_adapterForListView.getCount();
		if(iRcdCount <= 0){
			Toast.makeText(this, "无订货记录! ", Toast.LENGTH_SHORT).show();
		}
		else{
		    Intent intent = new Intent();
		    intent.setClass(this, DialogYesNo.class);
		    intent.putExtra("message", "确定要提交此单据吗?");
		    intent.putExtra("int_value", 0);
		    startActivityForResult(intent, REQUEST_CODE_COMMIT_DOCU);
		}
	}

	void onButtonModiEndTime(){
		TextView txtEndTime = (TextView)findViewById(R.id.txtEndTime);
		String strTime = txtEndTime.getText().toString();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date dateOfDocu = new Date();
		// If the text does not parse, dateOfDocu keeps the current time it was created with, so
		// the picker opens on today.
		try {
			dateOfDocu = dateFormat.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar timeOfDocu = Calendar.getInstance();
		timeOfDocu.setTime(dateOfDocu);
		// Calendar.MONTH is zero-based, as DatePickerDialog expects; onDateSetListener adds 1 back
		// before storing the date.
		DatePickerDialog dialog = new DatePickerDialog(this, onDateSetListener, 
				timeOfDocu.get(Calendar.YEAR), timeOfDocu.get(Calendar.MONTH), timeOfDocu.get(Calendar.DATE));
		dialog.show();	
	}
	
	/**
	 * Only asks for confirmation. The deleting happens in the REQUEST_CODE_CLEAR_ALL branch on
	 * RESULT_OK.
	 */
	void onButtonClear(){
		Intent intent = new Intent();
	    intent.setClass(this, DialogYesNo.class);
	    intent.putExtra("message", "是否确定全部清除!");
	    intent.putExtra("int_value", 0);
	    startActivityForResult(intent, REQUEST_CODE_CLEAR_ALL);
	}

	void onButtonAddNewGoods(){
		//权限检查
		if(MainActivity.m_lUserGroupId != 1){
			ArrayList<ColumnProperty> propertyArr = new ArrayList<ColumnProperty>();
			propertyArr.add(new ColumnProperty("值","enable",80,Gravity.CENTER,4));
			propertyArr.add(new ColumnProperty("值","edit",80,Gravity.CENTER,4));
			propertyArr.add(new ColumnProperty("值","docu_limit",80,Gravity.CENTER,4));
			propertyArr.add(new ColumnProperty("值","approve",80,Gravity.CENTER,4));
			propertyArr.add(new ColumnProperty("值","c_print",80,Gravity.CENTER,4));
			propertyArr.add(new ColumnProperty("值","export",80,Gravity.CENTER,4));
			propertyArr.add(new ColumnProperty("值","in_price_visible",80,Gravity.CENTER,4));
			String strSql = String.format("p_get_module_popedom %d,0,'基础资料','货品资料'",MainActivity.m_lUserGroupId);
			DbAccessAdapter adapter = new DbAccessAdapter(this);
			adapter.setProperties("", "", "", "enable", strSql, "",
	    			propertyArr, 0, false, true);
	 		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
	 		// queryDataForAdapter reports success with 1; any other value shows the adapter's
	 		// error message and a no-permission toast, and stops.
	 		if(iRet != 1){
	 			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
	 			Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
	 			return;
	 		}
	 		boolean blEnable = false;
	 		boolean blEdit = false;
	    	// With zero rows both flags stay false and the user is refused. Integer.parseInt
	    	// accepts only plain integer text such as 0 or 1.
	    	if(adapter.getCount() > 0){
				String strValue = adapter.getFormatedItemTextByColumnNameInDb(0,"enable");
				int iValue = Integer.parseInt(strValue);
				if(iValue == 0)
					blEnable = false;
				else
					blEnable = true;
				strValue = adapter.getFormatedItemTextByColumnNameInDb(0,"edit");
				iValue = Integer.parseInt(strValue);
				if(iValue == 0)
					blEdit = false;
				else
					blEdit = true;
			}
	    	if(!blEnable || !blEdit){
	    		Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
	    		return;
	    	}
		}
		
		// R.id.editText is the same view as m_editInput, so whatever is typed there becomes the
		// suggested name for the new goods.
		EditText edt = (EditText)findViewById(R.id.editText);
		String strGoodsName = edt.getText().toString();

		Intent intent = new Intent();
	    intent.setClass(this, NewGoods.class);
	    intent.putExtra("new_goods_name", strGoodsName);
	    startActivityForResult(intent, REQUEST_CODE_ADD_NEW_GOODS);
	}

	/**
	 * Continues each sub-activity round trip, branching on the request code. Every branch acts
	 * only on the result codes it knows and ignores all others.
	 */
	protected void onActivityResult(int iRequestCode, int iResultCode, Intent intentData){
		super.onActivityResult(iRequestCode, iResultCode, intentData);

		if(iRequestCode == REQUEST_CODE_CAMERA_SCAN){
			if (intentData != null){
				String strResult = intentData.getStringExtra("SCAN_RESULT");
				intentData.getStringExtra("SCAN_RESULT_FORMAT");
				if(iResultCode == RESULT_OK){
					// An empty scan result is ignored, which leaves the input box unchanged.
					if(strResult.length() > 0){
						EditText editBarcode = (EditText)findViewById(R.id.editText);
						editBarcode.setText(strResult);
						// The scanned text goes through the same lookup as typed input, so a
						// barcode of seven or more digits is searched in c_barcode.
						queryGoodsInfo();
					}
				}
			}	
		}
		
		else if(iRequestCode == REQUEST_CODE_SELECT_CLIENT){
			if(iResultCode == RESULT_OK){
				Bundle bundle = intentData.getExtras();
				int iClientId = bundle.getInt("client_id");
				// m_iClientId changes only when the local update returns 1. showClientName then
				// re-reads whichever client is current, refreshing the displayed name and
				// m_blUseOwnerPrice.
				int iRet = MainActivity.m_mainActivity.updateDocuClient(m_iCurDocuId, iClientId);
				if(iRet == 1){
					m_iClientId = iClientId;
				}
				showClientName();
			}
		}

		else if(iRequestCode == REQUEST_CODE_SELECT_GOODS){
			if(iResultCode == RESULT_OK){
				Bundle bundle = intentData.getExtras();
				int sel = bundle.getInt("sel");
				// sel is a row index into the static SelectGoodsActivity adapter, which
				// queryGoodsInfo filled before it launched SelectGoodsActivity.
				String strGoodsId = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(sel, "c_goods_id");
				String strInPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(sel, "c_in_price");
				String strBatchPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(sel, "c_batch_price");
				String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(sel, "c_goods_name");
				String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(sel, "c_barcode");
				// The id text is rounded before the cast, so a value written as 12.0 becomes 12.
				int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId));
				Double.parseDouble(strInPrice);
				double dbBatchPrice = Double.parseDouble(strBatchPrice);

				// Looks up this client's sales of this goods in vw_goodsout, newest first by
				// c_time. The first row's second column, c_out_price_of_tax, replaces the list
				// batch price only if it is above 0.01: a last price of 12.5 is used, while 0
				// keeps the batch price.
				if(m_blUseOwnerPrice){
					ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>(); 	
					columnPropertyArr.add(new ColumnProperty("goodsout_id","c_goodsout_id",80,Gravity.CENTER,4));
					columnPropertyArr.add(new ColumnProperty("c_out_price_of_tax","c_out_price_of_tax",80,Gravity.CENTER,8));					
					String strSql = String.format("c_client_id = %d and c_goods_id = %d",m_iClientId,iGoodsId);
					DbAccessAdapter adapter = new DbAccessAdapter(this);
					adapter.setProperties("销售单明细", "vw_goodsout", "", "c_goodsout_id", 
							strSql,"c_time desc",columnPropertyArr,
							1, false, false);
					int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
					if(iRet == 1){
				    	if(adapter.getCount() > 0){
				    		double dbPriceOfCient = Double.parseDouble(adapter.getItemText(0, 1));
				    		if(dbPriceOfCient > 0.01){
				    			dbBatchPrice = dbPriceOfCient;
				    		}
				    	}
					}
					else{
						// If the lookup fails, only a toast is shown; the list batch price is kept
						// and the line is still opened.
						Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
					}
				}
				
				// Every goods-choosing path ends by opening NewGoodsOrder with goods_id,
				// batch_price, goods_name and barcode; the returned line is stored under
				// REQUEST_CODE_NEW_GOODSORDER.
				Intent intent = new Intent();
			    intent.setClass(this, NewGoodsOrder.class);
			    intent.putExtra("goods_id", iGoodsId);	    
			    intent.putExtra("batch_price", dbBatchPrice);
			    intent.putExtra("goods_name", strGoodsName);
			    intent.putExtra("barcode", strBarcode);
			    startActivityForResult(intent, REQUEST_CODE_NEW_GOODSORDER);				
			}
		}

		else if(iRequestCode == REQUEST_CODE_GOODS_SELECT){
			if(iResultCode == RESULT_OK){
				// Unlike the SelectGoodsActivity path, GoodsSelect returns the goods values
				// directly in its extras, so no shared adapter is read here.
				Bundle bundle = intentData.getExtras();
				int iGoodsId = bundle.getInt("goods_id");
				String strGoodsName = bundle.getString("goods_name");
				String strBarcode = bundle.getString("barcode");
				bundle.getDouble("in_price");
				double dbBatchPrice = bundle.getDouble("batch_price");
				bundle.getDouble("retail_price");

				// Same client-price lookup as in the SelectGoodsActivity branch, applied to the
				// price GoodsSelect returned.
				if(m_blUseOwnerPrice){
					ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>(); 	
					columnPropertyArr.add(new ColumnProperty("goodsout_id","c_goodsout_id",80,Gravity.CENTER,4));
					columnPropertyArr.add(new ColumnProperty("c_out_price_of_tax","c_out_price_of_tax",80,Gravity.CENTER,8));					
					String strSql = String.format("c_client_id = %d and c_goods_id = %d",m_iClientId,iGoodsId);
					DbAccessAdapter adapter = new DbAccessAdapter(this);
					adapter.setProperties("销售单明细", "vw_goodsout", "", "c_goodsout_id", 
							strSql,"c_time desc",columnPropertyArr,
							1, false, false);
					int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
					if(iRet == 1){
				    	if(adapter.getCount() > 0){
				    		double dbPriceOfCient = Double.parseDouble(adapter.getItemText(0, 1));
				    		if(dbPriceOfCient > 0.01){
				    			dbBatchPrice = dbPriceOfCient;
				    		}
				    	}
					}
					else{
						Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
					}
				}
				
				Intent intent = new Intent();
			    intent.setClass(this, NewGoodsOrder.class);
			    intent.putExtra("goods_id", iGoodsId);	    
			    intent.putExtra("batch_price", dbBatchPrice);
			    intent.putExtra("goods_name", strGoodsName);
			    intent.putExtra("barcode", strBarcode);
			    startActivityForResult(intent, REQUEST_CODE_NEW_GOODSORDER);				
			}
		}
		
	    else if(iRequestCode == REQUEST_CODE_NEW_GOODSORDER){
	    	if(iResultCode == RESULT_OK){
	    		Bundle bundle = intentData.getExtras();
	    		int iGoodsId = bundle.getInt("goods_id");
	    		double dbQty = bundle.getDouble("qty");
	    		String strMemo = bundle.getString("memo");
	    		double dbOutPrice = bundle.getDouble("batch_price");  
	    		String strGoodsName = bundle.getString("goods_name");
	    		bundle.getDouble("in_price");
	    		
				// Stores a local line for the current document. The returned batch_price fills all
				// six price arguments, and a result of 0 or less means the insert failed.
				int iRcdId = MainActivity.m_mainActivity.newLocalGoodsRcd(
						m_iCurDocuId,iGoodsId,0,dbQty,0.0,dbOutPrice,dbOutPrice,dbOutPrice,dbOutPrice,dbOutPrice,dbOutPrice,
						1,1.0,"",strGoodsName,strMemo);
				if(iRcdId <= 0){
					Toast.makeText(this, "添加订货记录失败!", Toast.LENGTH_SHORT).show();
				}
				else{
					// Reloads the adapter, this time passing the id of the new record.
					MainActivity.m_mainActivity.retrieveGoodsRcdFromLocal(m_adapterForListView, m_iCurDocuId, iRcdId);
					Handler handler = new Handler();
					// The scroll to the last row waits 200 ms, and getCount is evaluated only when
					// the runnable runs, after the reload has reached the list.
					handler.postDelayed(new Runnable() {
						public void run() {
							m_listViewOfData.setSelection(m_listViewOfData.getCount()-1);
					      }
					}, 200); //延迟毫秒数
					ShowRowCountAndTotalAmount();
				}
	    	}
	    }
	    else if(iRequestCode == REQUEST_CODE_GOODSORDER_EDIT){
	    	if(iResultCode == RESULT_OK){
				// Only the row at m_iCurRow is reloaded from local storage, then the totals are
				// recomputed.
				MainActivity.m_mainActivity.retrieveOneGoodsRcdFromLocal(m_adapterForListView, m_iCurRow);
				m_adapterForListView.notifyDataSetChanged();
				ShowRowCountAndTotalAmount();   		
	    	}
	    	else if(iResultCode == 510){	//删除订货记录
	    		int iGoodsRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);
	    		int iRet = MainActivity.m_mainActivity.deleteLocalGoodsRcd(iGoodsRcdId);
	    		if(iRet != 1){
	    			Toast.makeText(this, "delete goods rcd failed!", Toast.LENGTH_SHORT).show();
	    		}
	    		else{
					// The row leaves the adapter only after the local delete returned 1, so the
					// list and storage keep the same lines.
					m_adapterForListView.removeItem(m_iCurRow);
					m_adapterForListView.notifyDataSetChanged();
					ShowRowCountAndTotalAmount();  
	    		}
	    	}
	    }
	    else if(iRequestCode == REQUEST_CODE_CLEAR_ALL){
	    	if(iResultCode == RESULT_OK){
				int iRcdCount = m_adapterForListView.getCount();
				// Record ids are read from the adapter before clearItem, since clearing drops the
				// rows that hold them.
				for(int iRcd = 0; iRcd < iRcdCount; iRcd++){
					int iRcdId = (int)m_adapterForListView.getItemId(iRcd);
		    		MainActivity.m_mainActivity.deleteLocalGoodsRcd(iRcdId);
				}
				m_adapterForListView.clearItem();		
				MainActivity.m_mainActivity.deleteLocalDocu(m_iCurDocuId);
				
				// The replacement document gets the first vendor and the first client found;
				// either id is 0 if its query fails or finds no row. getFirstClientId also sets
				// m_blUseOwnerPrice for that client.
				int iVendorId = getFirstVendorId();
				int iClient = getFirstClientId();
				m_iCurDocuId = MainActivity.m_mainActivity.newLocalDocu(MainActivity.m_dbAccess.m_loginInfo
						,MainActivity.DOCU_TYPE_ORDER,iVendorId,iClient);
				// If the new document cannot be created, the method returns after the toast, and
				// the end time, client name and totals are not refreshed.
				if(m_iCurDocuId <= 0){
					Toast.makeText(this, "新建销售订单失败!", Toast.LENGTH_SHORT).show();	
					return;
				}
				m_iClientId = iClient;
				DocuInfo docuInfo = new DocuInfo();
				int iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, docuInfo);
				if(iRet < 0){
					Toast.makeText(this, "getLocalDocuInfo failed! " + Integer.toString(m_iCurDocuId), Toast.LENGTH_SHORT).show();
				}
				else{
					TextView txtEndTime = (TextView)findViewById(R.id.txtEndTime);
					txtEndTime.setText(docuInfo.m_strTimeApprove.subSequence(0, 10));
				}

				showClientName();
				ShowRowCountAndTotalAmount();   		
	    	}
	    }
	    else if(iRequestCode == REQUEST_CODE_ADD_NEW_GOODS){
	    	if(iResultCode == RESULT_OK){
	    		// NewGoods returns the new goods id and its sale_price. The sale price is passed
	    		// on as the batch price, and no client-price lookup is made on this path.
	    		Bundle bundle = intentData.getExtras();
	    		int newGoodsId = bundle.getInt("new_goods_id");
	    		String strGoodsName = bundle.getString("new_goods_name");
	    		String strBarcode = bundle.getString("barcode");
	    		bundle.getDouble("in_price");
	    		double dbSalePrice = bundle.getDouble("sale_price");
	    		
				Intent intent = new Intent();
			    intent.setClass(this, NewGoodsOrder.class);
			    intent.putExtra("goods_id", newGoodsId);	    
			    intent.putExtra("batch_price", dbSalePrice);
			    intent.putExtra("goods_name", strGoodsName);
			    intent.putExtra("barcode", strBarcode);
			    startActivityForResult(intent, REQUEST_CODE_NEW_GOODSORDER);					
	    	}
	    }
        else if(iRequestCode == REQUEST_CODE_COMMIT_DOCU){
        	if(iResultCode == RESULT_OK){
    			DocuInfo docuInfo = new DocuInfo();
    			// The header is re-read so that the document type, user id and client id can go
    			// into the server insert.
    			int iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, docuInfo);
    			if(iRet < 0){
    				Toast.makeText(this, "getLocalDocuInfo failed! " + Integer.toString(m_iCurDocuId), Toast.LENGTH_SHORT).show();
    			}
    			else{
        			TextView txtEndTime = (TextView)findViewById(R.id.txtEndTime);
        			// The end date is taken from the text view in its yyyy-MM-dd form rather than
        			// from the stored approve time.
        			String strTime = txtEndTime.getText().toString();
        			String strColumns = "c_docutype_id,c_user_id,c_client_id,c_time_end";
        			String strValues = String.format(" values (%d,%d,%d,'%s')", docuInfo.m_btDocuType,
        					docuInfo.m_iUserId,docuInfo.m_iClientId,strTime);
        			
        			// Inserts the header into t_docuorder. A positive return is the new server id
        			// that every line is linked to.
        			int newDocuId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo
        					,"销售订单","t_docuorder","c_docuorder_id",strColumns,strValues,"");
        			if(newDocuId > 0){
        				int iRcdCount = m_adapterForListView.getCount();
        				// Each local line is read back by its record id and inserted under
        				// newDocuId. If any read or insert fails the method returns at once: the
        				// header and lines already inserted on the server are deleted again, and no
        				// local record is deleted.
        				ArrayList<Integer> sentRcdIds = new ArrayList<Integer>();
        				for(int iRcd = 0; iRcd < iRcdCount; iRcd++){
        					int iRcdId = (int)m_adapterForListView.getItemId(iRcd);
        					GoodsRcdInfo goodsRcdInfo = new GoodsRcdInfo();
        					iRet = MainActivity.m_mainActivity.getLocalGoodsRcdInfo(iRcdId, goodsRcdInfo);
        					if(iRet != 1){
        		    			Toast.makeText(this, "get local goods rcd info failed!", Toast.LENGTH_SHORT).show();
        		    			deleteSentPart(newDocuId, sentRcdIds);
        		    			return;        						
        					}
        					String strColumns1 = "c_docuorder_id,c_goods_id,c_sale_price,c_order_qty,c_goodsorder_memo";
        					//备注中的单引号需转义
        					String strMemo = goodsRcdInfo.strMemo == null ? null : goodsRcdInfo.strMemo.replace("'", "''");
                			// Locale.US makes the decimal separator a dot whatever the device
                			// language, and %.5f writes five decimals, e.g. 3.1 becomes 3.10000.
                			String strValues1 = String.format(Locale.US, " values (%d,%d,%.5f,%.5f,'%s')", newDocuId,
                					goodsRcdInfo.iGoodsId,goodsRcdInfo.dbOutPrice,goodsRcdInfo.dbQty,strMemo);
                			
                			int newGoodsOrderId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo
                					,"销售订单明细","t_goodsorder","c_goodsorder_id",strColumns1,strValues1,"");
                			if(newGoodsOrderId <= 0){
                				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                				deleteSentPart(newDocuId, sentRcdIds);
                				return;
                			}
                			// The server id is recorded only after its insert succeeded, so
                			// deleteSentPart removes exactly the lines that reached the server.
                			sentRcdIds.add(newGoodsOrderId);
                			// After the insert, c_sale_price is written once more on the new row
                			// through sqlUpdate, keyed by newGoodsOrderId.
                			strValues1 = String.format(Locale.US, "c_sale_price = %.5f",goodsRcdInfo.dbOutPrice);
                			MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo
                					,"销售订单明细","t_goodsorder","c_goodsorder_id",strValues1,newGoodsOrderId);	
        				}
	    				// Reached only after every line was read and inserted.
	    				Toast.makeText(this, "发送完成! 在服务器上的单号:" + Integer.toString(newDocuId), Toast.LENGTH_LONG).show();

	    				//删除所有订货明细记录
	    				for(int iRcd = 0; iRcd < iRcdCount; iRcd++){
	    					int iRcdId = (int)m_adapterForListView.getItemId(iRcd);
	    		    		MainActivity.m_mainActivity.deleteLocalGoodsRcd(iRcdId);
	    				}
	    				m_adapterForListView.clearItem();		
	    				MainActivity.m_mainActivity.deleteLocalDocu(m_iCurDocuId);
	    				
        			    Intent intent = new Intent();
        			    // The caller receives REQUEST_CODE_COMMIT_DOCU as the result code rather
        			    // than RESULT_OK, with the server id in the new_docu_id extra.
        			    setResult(REQUEST_CODE_COMMIT_DOCU, intent);	
        			    intent.putExtra("new_docu_id", newDocuId);
        	            NewDocuOrder.this.finish();     
        			}
        			else{
        				// The header insert failed, so nothing was sent and the local document
        				// stays as it was.
        				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();	
        			}
    			}
        	}
        }
        else if(iRequestCode == REQUEST_CODE_GOODS_INFO_GO && intentData != null){	//货品操作菜单返回
     		Bundle bundle = intentData.getExtras();
     		bundle.getInt("record_id");
     		int iGoodsId = bundle.getInt("goods_id");
     		
     		Intent intent = new Intent();
     		// Opens GoodsOperate for the goods id, gated by the goods data module permission.
     		if(iResultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO){ 		//货品资料
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
				if(!blEnable){
     				Toast.makeText(NewDocuOrder.this, "没有权限!", Toast.LENGTH_SHORT).show();
     				return;
				}
     		
				intent.setClass(NewDocuOrder.this, GoodsOperate.class);
				intent.putExtra("goods_id", iGoodsId);
				startActivity(intent);
     		}
     		else if(iResultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT){ 		//货品进出明细
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
				if(!blEnable){
     				Toast.makeText(NewDocuOrder.this, "没有权限!", Toast.LENGTH_SHORT).show();
     				return;
				}
     		
				intent.setClass(NewDocuOrder.this, SimpleReport.class);
     			intent.putExtra("title", "货品进出明细");
     			intent.putExtra("goods_id", iGoodsId);
     			startActivity(intent);
     		}
     		else if(iResultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD){ 		//采购入库统计
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
				if(!blEnable){
     				Toast.makeText(NewDocuOrder.this, "没有权限!", Toast.LENGTH_SHORT).show();
     				return;
				}
     		
				intent.setClass(NewDocuOrder.this, SimpleReport.class);
     			intent.putExtra("title", "查看进货记录");
     			intent.putExtra("goods_id", iGoodsId);
     			startActivity(intent);	     			
     		}
     		else if(iResultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD){ 		//退货统计
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
				if(!blEnable){
     				Toast.makeText(NewDocuOrder.this, "没有权限!", Toast.LENGTH_SHORT).show();
     				return;
				}
     		
				intent.setClass(NewDocuOrder.this, SimpleReport.class);
     			intent.putExtra("title", "查看退货记录");
     			intent.putExtra("goods_id", iGoodsId);
     			startActivity(intent);
     		}
     		else if(iResultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD){ 		//销售统计
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
				if(!blEnable){
     				Toast.makeText(NewDocuOrder.this, "没有权限!", Toast.LENGTH_SHORT).show();
     				return;
				}
     		
				intent.setClass(NewDocuOrder.this, SimpleReport.class);
     			intent.putExtra("title", "查看销售记录");
     			intent.putExtra("goods_id", iGoodsId);
     			startActivity(intent);
     		}
     		else if(iResultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD){ 				//领用统计
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
				if(!blEnable){
     				Toast.makeText(NewDocuOrder.this, "没有权限!", Toast.LENGTH_SHORT).show();
     				return;
				}
     		
				intent.setClass(NewDocuOrder.this, SimpleReport.class);
     			intent.putExtra("title", "查看领用记录");
     			intent.putExtra("goods_id", iGoodsId);
     			startActivity(intent);
     		}
     		else if(iResultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD){ 				//报损统计
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
				if(!blEnable){
     				Toast.makeText(NewDocuOrder.this, "没有权限!", Toast.LENGTH_SHORT).show();
     				return;
				}
     		
				intent.setClass(NewDocuOrder.this, SimpleReport.class);
     			intent.putExtra("title", "查看报损记录");
     			intent.putExtra("goods_id", iGoodsId);
     			startActivity(intent);	     
     		}
     		else if(iResultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD){ 			//期初库存统计
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
				if(!blEnable){
     				Toast.makeText(NewDocuOrder.this, "没有权限!", Toast.LENGTH_SHORT).show();
     				return;
				}
     		
				intent.setClass(NewDocuOrder.this, SimpleReport.class);
     			intent.putExtra("title", "查看期初库存");
     			intent.putExtra("goods_id", iGoodsId);
     			startActivity(intent);
     		}
     		else if(iResultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE){ 				//部门库存
     			// This target is opened without any permission check.
     			intent.setClass(NewDocuOrder.this, SimpleReport.class);
     			intent.putExtra("title", "查看部门库存");
     			intent.putExtra("goods_id", iGoodsId);
     			startActivity(intent);
     		}
     		else if(iResultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE){ 					//客户价格表
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
				if(!blEnable){
     				Toast.makeText(NewDocuOrder.this, "没有权限!", Toast.LENGTH_SHORT).show();
     				return;
				}
     		
				intent.setClass(NewDocuOrder.this, SimpleReport.class);
     			intent.putExtra("title", "客户价格表");
     			intent.putExtra("goods_id", iGoodsId);
     			startActivity(intent);
     		}
     		else if(iResultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE){ 					//货品图片
				// The picture screen is gated by the same module name as the goods data screen.
				boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
				if(!blEnable){
     				Toast.makeText(NewDocuOrder.this, "没有权限!", Toast.LENGTH_SHORT).show();
     				return;
				}
     		
				intent.setClass(NewDocuOrder.this, GoodsPicture.class);
     			intent.putExtra("title", "查看部门库存");
     			intent.putExtra("goods_id", iGoodsId);
     			startActivity(intent);
     		}
        }
	}	

	/**
	 * Reads the client row for m_iClientId from t_client. It shows the client number and name, and
	 * takes the client id and the own-price flag from that row. If no row matches, the fields and
	 * the displayed name keep their previous values.
	 */
	void showClientName(){
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>(); 	
		columnPropertyArr.add(new ColumnProperty("客户ID","c_client_id",80
				,Gravity.CENTER,0));
		columnPropertyArr.add(new ColumnProperty("客户编号","c_client_no",80
				,Gravity.CENTER,0));
		columnPropertyArr.add(new ColumnProperty("客户名称","c_client_name",80
				,Gravity.CENTER,0));
		columnPropertyArr.add(new ColumnProperty("独立售价","c_use_own_price",80,Gravity.CENTER,4));
		
		String strSql = "c_client_id = " + Integer.toString(m_iClientId);
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("客户名称子表", "t_client", "", "c_client_id", 
				strSql,"",columnPropertyArr,
				0, false, false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if(iRet != 1){
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else{
	    	if(adapter.getCount() > 0){
	    		String strClientId = adapter.getItemText(0, 0);
	    		m_iClientId = (int) Math.round(Double.parseDouble(strClientId));
	    		String strClientNo = adapter.getItemText(0, 1);
	    		String strClientName = adapter.getItemText(0, 2);
	    		String strUseOwnPrice = adapter.getItemText(0, 3);
	    		// The flag text is rounded and any non-zero value counts as true, e.g. 1.0 becomes
	    		// 1 and sets m_blUseOwnerPrice.
	    		int iValue = (int)Math.round(Double.parseDouble(strUseOwnPrice));
	    		if(iValue == 0)
	    			m_blUseOwnerPrice = false;
	    		else
	    			m_blUseOwnerPrice = true;
	    			
		    	TextView txtClientName = (TextView)findViewById(R.id.txtClientName);
		    	txtClientName.setText(strClientNo + " " + strClientName);
	    	}
		}
	}
	
    /**
     * Turns the input into a filter on vw_goods1 and fills the static SelectGoodsActivity adapter
     * with the matches. One match opens NewGoodsOrder at once, several open SelectGoodsActivity
     * over the same adapter, and none shows a not-found toast. Empty input skips the query and
     * opens GoodsSelect instead.
     */
    void queryGoodsInfo(){
    	String strInput = m_editInput.getText().toString();
    	if(strInput.length() == 0){
            Intent intent = new Intent(this, GoodsSelect.class);
            startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
    		return;
    	}
    	// Selecting the text means the next scan or keystroke replaces it.
    	m_editInput.selectAll();
    	boolean blIsBarcode = false;
    	String strSql;
    	//输入中的单引号需转义
    	String strKeyword = strInput.replace("'", "''");
    	if(GoodsInfo.isNumeric(strInput)){
    		// Numeric input shorter than seven characters is taken as a goods id, e.g. 123 becomes
    		// c_goods_id =123; seven or more digits are matched anywhere in c_barcode.
    		if(strInput.length() < 7)
        		strSql = "c_goods_id =" + strInput;
    		else{
    			blIsBarcode = true;
    			strSql = "c_barcode like '%%" + strKeyword + "%%'";
    		}
    	}
    	else{
    		// Non-numeric input is matched anywhere in the goods name, using the quote-escaped
    		// keyword.
    		strSql = "c_goods_name like '%%" + strKeyword + "%%'";
    	}
    	
		// The static adapter is reused, so SelectGoodsActivity later shows these same rows, and
		// the REQUEST_CODE_SELECT_GOODS branch reads the chosen one from it.
		SelectGoodsActivity.m_adapterForListView.setProperties("货品选择_移动终端", "vw_goods1", "t_goods", "c_goods_id", 
				strSql,"",SelectGoodsActivity.m_columnPropertyArr,
				0, false, false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);
		if(iRet != 1){
			Toast.makeText(this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		else{
	    	if(SelectGoodsActivity.m_adapterForListView.getCount() > 0){
	    		if(SelectGoodsActivity.m_adapterForListView.getCount() == 1){
					String strGoodsId = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
					String strInPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_in_price");
					String strBatchPrice = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_batch_price");
					String strGoodsName = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_goods_name");
					String strBarcode = SelectGoodsActivity.m_adapterForListView.getItemTextByColumnNameInDb(0, "c_barcode");
					int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId));
					double dbInPrice = Double.parseDouble(strInPrice);
					double dbBatchPrice = Double.parseDouble(strBatchPrice);
					
					// Same client-price lookup as in onActivityResult: a newest price above 0.01
					// replaces the batch price.
					if(m_blUseOwnerPrice){
						ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>(); 	
						columnPropertyArr.add(new ColumnProperty("goodsout_id","c_goodsout_id",80,Gravity.CENTER,4));
						columnPropertyArr.add(new ColumnProperty("c_out_price_of_tax","c_out_price_of_tax",80,Gravity.CENTER,8));					
						String strSql1 = String.format("c_client_id = %d and c_goods_id = %d",m_iClientId,iGoodsId);
						DbAccessAdapter adapter = new DbAccessAdapter(this);
						adapter.setProperties("销售单明细", "vw_goodsout", "", "c_goodsout_id", 
								strSql1,"c_time desc",columnPropertyArr,
								1, false, false);
						iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
						if(iRet == 1){
					    	if(adapter.getCount() > 0){
					    		double dbPriceOfCient = Double.parseDouble(adapter.getItemText(0, 1));
					    		if(dbPriceOfCient > 0.01){
					    			dbBatchPrice = dbPriceOfCient;
					    		}
					    	}
						}
						else{
							Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
						}
					}
					
					Intent intent = new Intent();
				    intent.setClass(this, NewGoodsOrder.class);
				    intent.putExtra("goods_id", iGoodsId);
				    // Only this path also passes the purchase price to NewGoodsOrder.
				    intent.putExtra("in_price", dbInPrice);	    
				    intent.putExtra("batch_price", dbBatchPrice);
				    intent.putExtra("goods_name", strGoodsName);
				    intent.putExtra("barcode", strBarcode);
				    startActivityForResult(intent, REQUEST_CODE_NEW_GOODSORDER);					
	    		}
	    		else{
	    		    Intent intent = new Intent();
	    		    intent.setClass(this, SelectGoodsActivity.class);
	    		    startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS);
	    		}
				// The input is cleared only when something matched; when nothing matches, the text
				// stays selected so it can be corrected.
				m_editInput.setText("");
	    	}
	    	else{
	    		if(!blIsBarcode)
		    		Toast.makeText(this, "不存在!", Toast.LENGTH_SHORT).show();
	    		else
	    			Toast.makeText(this, "货品不存在!", Toast.LENGTH_SHORT).show();
	    	}
		}
    }
	
	/**
	 * Recomputes the footer from the adapter: the row count plus the sums of the c_order_qty and
	 * c_amount columns, found by their database names. Quantities 3 and 2.5 give a total quantity
	 * of 5.50.
	 */
	void ShowRowCountAndTotalAmount(){
		String strRowCount = Integer.toString(m_adapterForListView.getCount()) + "行"; 
		String strTotalQty = String.format("%.2f", m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_order_qty")));
		String strTotalAmount = String.format("%.2f", m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_amount")));
		TextView txtSum = (TextView)findViewById(R.id.txtSum);
		txtSum.setText("合计:  " + strRowCount + "  总数量:" + strTotalQty + "  总金额:" + strTotalAmount);		
	}
	
	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener(){
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			// monthOfYear is zero-based, so 1 is added, and the time of day is set to 00:00:00. On
			// success the header is re-read so the view shows the stored value.
			int iRet = MainActivity.m_mainActivity.updateDocuApproveTime(m_iCurDocuId,year,monthOfYear + 1,dayOfMonth,0,0,0);
			if(iRet == 1){
				DocuInfo docuInfo = new DocuInfo();
				iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, docuInfo);
				if(iRet < 0){
					Toast.makeText(NewDocuOrder.this, "getLocalDocuInfo failed! " + Integer.toString(m_iCurDocuId), Toast.LENGTH_SHORT).show();
				}
				else{
					TextView txtEndTime = (TextView)findViewById(R.id.txtEndTime);
					txtEndTime.setText(docuInfo.m_strTimeApprove.subSequence(0, 10));
				}				
			}
			else{
				Toast.makeText(NewDocuOrder.this, "保存发货时间失败! " + Integer.toString(m_iCurDocuId), Toast.LENGTH_SHORT).show();	
			}
		}
	};

	/**
	 * Returns the id in the first row of tableName ordered by indexColumn, or 0 when the query
	 * fails or finds no rows. Integer.parseInt needs the formatted text to be a plain integer.
	 */
	int getFirstRcdId(String tableName,String indexColumn){
    	int iRcdId;
    	
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>(); 	
		columnPropertyArr.add(new ColumnProperty(indexColumn,indexColumn,0,Gravity.CENTER,4));
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("", tableName, "", indexColumn, 
				"",indexColumn,columnPropertyArr,
				1, false, false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if(iRet != 1){
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			iRcdId = 0;
		}
		else{
	    	if(adapter.getCount() > 0){
	    		String strrcdId = adapter.getFormatedItemTextByColumnNameInDb(0, indexColumn);
	    		
	    		iRcdId = Integer.parseInt(strrcdId);
	    	}
	    	else{
	    		iRcdId = 0;
	    	}
		}
		return iRcdId;
	}    
	
	/**
	 * Returns the id of the first row of t_vendor with c_is_vendor = 1, ordered by c_vendor_id, or
	 * 0 when the query fails or finds nothing. The text is rounded before the cast.
	 */
	int getFirstVendorId(){
    	int iValue;
    	
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>(); 	
		columnPropertyArr.add(new ColumnProperty("供应商ID","c_vendor_id",80
				,Gravity.CENTER,0));
		columnPropertyArr.add(new ColumnProperty("供应商编号","c_vendor_no",80
				,Gravity.CENTER,0));
		columnPropertyArr.add(new ColumnProperty("供应商名称","c_vendor_name",80
				,Gravity.CENTER,0));
		
		String strSql = "c_is_vendor = 1";
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("供货商名称子表", "t_vendor", "", "c_vendor_id", 
				strSql,"c_vendor_id",columnPropertyArr,
				1, false, false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if(iRet != 1){
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			iValue = 0;
		}
		else{
	    	if(adapter.getCount() > 0){
	    		String strVendorId = adapter.getItemText(0, 0);
	    		iValue = (int) Math.round(Double.parseDouble(strVendorId));
	    	}
	    	else{
	    		iValue = 0;
	    	}
		}
		return iValue;		
	}

	/**
	 * Returns the lowest c_client_id among rows with c_is_client = 1, or 0. As a side effect it
	 * sets m_blUseOwnerPrice from that client, which the clear-all branch relies on before
	 * showClientName runs.
	 */
	int getFirstClientId(){
    	int iValue;
    	
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>(); 	
		columnPropertyArr.add(new ColumnProperty("客户ID","c_client_id",80,Gravity.CENTER,4));
		columnPropertyArr.add(new ColumnProperty("客户编号","c_client_no",80
				,Gravity.CENTER,0));
		columnPropertyArr.add(new ColumnProperty("客户名称","c_client_name",80
				,Gravity.CENTER,0));
		columnPropertyArr.add(new ColumnProperty("独立售价","c_use_own_price",80,Gravity.CENTER,4));
		
		String strSql = "c_is_client = 1";
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("客户名称子表", "t_client", "", "c_client_id", 
				strSql,"c_client_id",columnPropertyArr,
				1, false, false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if(iRet != 1){
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			iValue = 0;
		}
		else{
	    	if(adapter.getCount() > 0){
	    		// Column 3 is c_use_own_price and column 0 is c_client_id, following the order of
	    		// the entries added above.
	    		String strUseOwnPrice = adapter.getItemText(0, 3);
	    		int iUseOwnPrice = (int)Math.round(Double.parseDouble(strUseOwnPrice));
	    		if(iUseOwnPrice == 0)
	    			m_blUseOwnerPrice = false;
	    		else
	    			m_blUseOwnerPrice = true;
	    		
	    		String strClientId = adapter.getItemText(0, 0);
	    		iValue = (int) Math.round(Double.parseDouble(strClientId));
	    	}
	    	else{
	    		iValue = 0;
	    	}
		}
		return iValue;
	}

	/**
	 * Takes a document whose sending stopped part way off the server again, the lines sent so far
	 * first and then the header, so that the local document, which is kept, is sent again whole.
	 */
	private void deleteSentPart(int iDocuId, ArrayList<Integer> sentRcdIds) {
		// The deletes are keyed by the server ids collected during sending, not by local record
		// ids, and the header goes last after its lines.
		for (int iSentRcdId : sentRcdIds) {
			MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "销售订单明细", "t_goodsorder", "c_goodsorder_id", iSentRcdId);
		}
		MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "销售订单", "t_docuorder", "c_docuorder_id", iDocuId);
	}
}
