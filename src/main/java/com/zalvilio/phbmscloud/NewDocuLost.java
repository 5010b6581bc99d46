/*
 * Edits one locally stored loss document and sends it to the server database. The document id
 * arrives in the docu_id extra, and its goods lines are loaded into m_adapterForListView, which
 * feeds the data list; ColumnAdapter draws the headers from the same column list. Lines are added
 * through a chain of child screens: a typed or scanned code, or the goods picker, leads to
 * BatchSelect and then to NewGoodsLost. Each step's result arrives in onActivityResult under its
 * own request code before the line is saved locally. Tapping or long-pressing a row sets
 * m_iCurRow, which the edit and delete results later act on. Sending inserts a t_docudraw header
 * and then one t_goodsdraw row per line, removes the partial upload if any step fails, and deletes
 * the local copy only after every line has been sent.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.zalvilio.listadapter.DocuInfo;
import com.zalvilio.listadapter.GoodsRcdInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps its state in instance fields across the child activities it starts, because each child's
 * answer comes back later through onActivityResult rather than as a return value.
 */
public class NewDocuLost extends Activity{

	 /**
	  * Each request code tells onActivityResult which child screen is answering.
	  * REQUEST_CODE_COMMIT_DOCU is public because it is also passed to setResult after a
	  * successful send, so the caller can tell a commit apart from RESULT_CANCELED.
	  */
	 private static final int REQUEST_CODE_CAMERA_SCAN = 1602;
	 private static final int REQUEST_CODE_SELECT_GOODS = 1603;
	 private static final int REQUEST_CODE_NEW_GOODS_LOST = 1604;
	 private static final int REQUEST_CODE_SELECT_BATCH = 1605;
	 private static final int REQUEST_CODE_GOODS_LOST_EDIT = 1606;
	 private static final int REQUEST_CODE_CLEAR_ALL = 1608;
	 public static final int REQUEST_CODE_COMMIT_DOCU = 1609;
	 
	 /**
	  * These two codes are used for the goods-info menu and for the GoodsSelect picker.
	  */
	 private static final int REQUEST_CODE_GOODS_INFO_GO = 999901;
	 private static final int REQUEST_CODE_GOODS_SELECT = 8888;
	
	 /**
	  * Local id of the document being edited: it is 0 when the docu_id extra is missing, and it is
	  * replaced by a newly created local document after a clear-all.
	  */
	 private int m_iCurDocuId = 0;
	 /**
	  * Filled once in onCreate by getFirstShopId; it stays 0 when no matching client row exists or
	  * when the query fails.
	  */
	 int m_iFirstShopId = 0;    //第一个零售商的编号

	 private EditText m_editInput;
	 
	 /**
	  * Row last tapped or long-pressed. The edit and delete results from GoodsLostEdit act on this
	  * index, so it must still point at the same line when that screen returns.
	  */
	 private int m_iCurRow = 0;
	 /**
	  * Column layout shared by the header list and the data adapter; ShowRowCountAndTotalAmount
	  * finds the quantity and amount columns in it by their database names.
	  */
	 private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	 /**
	  * Built with a null context; onCreate assigns m_context before the adapter is attached to a
	  * list or filled.
	  */
	 private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	 
	 private ListView  m_listViewOfColumn;
	 private ListView  m_listViewOfData;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.new_docu_lost);
		 
		 Intent intent = getIntent();
		 // Falls back to 0 when the caller sent no docu_id.
		 m_iCurDocuId = intent.getIntExtra("docu_id",0);
		 
		 m_editInput  = (EditText)findViewById(R.id.editText);
		 // With select-all on focus, the next typed or scanned code replaces the previous entry
		 // instead of being appended to it.
		 m_editInput.setSelectAllOnFocus(true);
		 
		 {
			 ImageButton btn = (ImageButton)findViewById(R.id.btnGoBack);
			 btn.setOnClickListener(onClickListener_OfGoBack);
		 }
		 
		 {
			 Button btn = (Button)findViewById(R.id.btnEnter);
			 // Enter, scan, send, clear and select-goods all share one listener, which dispatches
			 // on the view id.
			 btn.setOnClickListener(onClickListener);
		 }
		 {
			 Button btn = (Button)findViewById(R.id.btnScan);
			 btn.setOnClickListener(onClickListener);
		 }
		 {
			 Button btn = (Button)findViewById(R.id.btnSend);
			 btn.setOnClickListener(onClickListener);
		 }
		 
		 {
			 Button btn = (Button)findViewById(R.id.btnClear);
			 btn.setOnClickListener(onClickListener);
		 }
		 
		 {
			 Button btn = (Button)findViewById(R.id.btnSelectGoods);
			 btn.setOnClickListener(onClickListener);
		 }
		 
		 {
			 ImageButton btn = (ImageButton)findViewById(R.id.btnClearEdit);
			 btn.setOnClickListener(onClickListener_OfClearEdit);
		 }
		 
		 m_listViewOfColumn  = (ListView)findViewById(R.id.listViewOfColumn);
		 m_listViewOfData  = (ListView)findViewById(R.id.listViewOfData);
		 
		 // Cleared first so the list holds exactly these eight columns.
		 m_columnPropertyArr.clear();
	  	 m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, 17, 4));
	  	 m_columnPropertyArr.add(new ColumnProperty("品名", "c_goods_name", 140, 3, 0));
	  	 m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name", 0, 17, 0));
	  	 m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec", 0, 3, 0));
	  	 m_columnPropertyArr.add(new ColumnProperty("数量", "c_out_qty", 80, 5, 6));
	  	 m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", 80, 5, 6));
	  	 m_columnPropertyArr.add(new ColumnProperty("零售价", "c_sale_price", 0, 5, 6));
	  	 m_columnPropertyArr.add(new ColumnProperty("金额", "c_draw_taxamount", 80, 5, 6));
		 ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		 // The column adapter gets the data adapter as well as the columns, so the headers and the
		 // rows share the same layout.
		 adapterOfColumn.setColumnProperty(m_columnPropertyArr,m_adapterForListView);
		 m_listViewOfColumn.setAdapter(adapterOfColumn);
		 
		 m_adapterForListView.m_context = this;
		 // The adapter is tied to the view vw_goodsdraw and the table t_goodsdraw with
		 // c_goodsdraw_id as key. Its rows are filled from the local store just below, not by a
		 // query in this file.
		 m_adapterForListView.setProperties("","vw_goodsdraw","t_goodsdraw","c_goodsdraw_id", "c_docudraw_id = 0","",m_columnPropertyArr, 0, false, false);
		 m_listViewOfData.setAdapter(m_adapterForListView);
		 m_listViewOfData.setOnItemClickListener(onItemClickListener);
		 m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
		 
		 DocuInfo docuInfo = new DocuInfo();
		 // A negative result only shows a toast; the screen still loads whatever local lines
		 // exist.
		 int iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, docuInfo);
		 if(iRet < 0){
			 Toast.makeText(this, "getLocalDocuInfo failed! " + Integer.toString(m_iCurDocuId), Toast.LENGTH_SHORT).show();
		 }
		 // Loads the document's local goods records into the list. It passes 0 here, whereas after
		 // a new line is added the new record id is passed instead.
		 MainActivity.m_mainActivity.retrieveGoodsRcdFromLocal(m_adapterForListView, m_iCurDocuId, 0);
		 
		 m_iFirstShopId = getFirstShopId();
		 
		 // Fills the footer with the row count and the totals of the loaded lines.
		 ShowRowCountAndTotalAmount();
    }	
			 
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data){
		 super.onActivityResult(requestCode, resultCode, data);
		 if(requestCode ==  REQUEST_CODE_CAMERA_SCAN){
				// When the scanner closes without setting a result, data is null and nothing
				// happens.
				if (data != null) {
					String contents = data.getStringExtra("SCAN_RESULT");
					String formatName = data.getStringExtra("SCAN_RESULT_FORMAT");

					if (resultCode == RESULT_OK) {
						if(contents.length() > 0){
						   m_editInput.setText(contents);
						   // The scanned code is searched exactly as if it had been typed, so a
						   // numeric code of seven or more characters is matched against
						   // c_barcode.
						   queryGoodsInfo(); 
					    }
					} 
				}
		 }else if(requestCode == REQUEST_CODE_SELECT_GOODS){
			  if (resultCode == RESULT_OK) {
				   // SelectGoodsActivity returns only the chosen row index "sel". The goods
				   // details are read from its static adapter, which queryGoodsInfo filled just
				   // before opening that screen, so that adapter must not be refilled in between.
				   Bundle bundle = data.getExtras();
				   int iSel = bundle.getInt("sel");
				   
				   DbAccessAdapter adapter = SelectGoodsActivity.m_adapterForListView;
				   String strGoodsId = adapter.getFormatedItemTextByColumnNameInDb(iSel, "c_goods_id");
				   String strRetailPrice = adapter.getItemTextByColumnNameInDb(iSel, "c_retail_price");
				   String strBatchPrice = adapter.getItemTextByColumnNameInDb(iSel, "c_batch_price");
				   String strGoodsName = adapter.getItemTextByColumnNameInDb(iSel, "c_goods_name");
				   String strBarcode = adapter.getItemTextByColumnNameInDb(iSel, "c_barcode");
				   
				   // The id is parsed as a double and rounded before the cast, so text such as
				   // "125" becomes 125.0 and then 125.
				   int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId));
				   double dbRetailPrice = Double.parseDouble(strRetailPrice);
				   double dbBatchPrice = Double.parseDouble(strBatchPrice);
				   
			  	   Intent intent = new Intent();
			       intent.setClass(NewDocuLost.this, BatchSelect.class);
			       intent.putExtra("goods_id", iGoodsId);
			       intent.putExtra("retail_price", dbRetailPrice);
			       intent.putExtra("batch_price", dbBatchPrice);
			       intent.putExtra("goods_name", strGoodsName);
			       intent.putExtra("barcode", strBarcode);
			       intent.putExtra("in_price_visible", false);
			       startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);
			  }
		  }else if(requestCode == REQUEST_CODE_GOODS_SELECT){
			  if (resultCode == RESULT_OK) {
				   // GoodsSelect returns the goods data directly in its extras, so no adapter
				   // lookup by index is needed on this path.
				   Bundle bundle = data.getExtras();
				   
				   int iGoodsId = bundle.getInt("goods_id");
				   String strGoodsName = bundle.getString("goods_name");
				   String strBarcode = bundle.getString("barcode");
				   double dbInPrice = bundle.getDouble("in_price");
				   double dbBatchPrice = bundle.getDouble("batch_price");
				   double dbRetailPrice = bundle.getDouble("retail_price");
				   
			  	   Intent intent = new Intent();
			       intent.setClass(NewDocuLost.this, BatchSelect.class);
			       intent.putExtra("goods_id", iGoodsId);
			       intent.putExtra("retail_price", dbRetailPrice);
			       intent.putExtra("batch_price", dbBatchPrice);
			       intent.putExtra("goods_name", strGoodsName);
			       intent.putExtra("barcode", strBarcode);
			       intent.putExtra("in_price_visible", false);
			       startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);
			}
		  }else if(requestCode == REQUEST_CODE_SELECT_BATCH){
			  if (resultCode == RESULT_OK) {
				   // BatchSelect returns the goods together with the chosen batch: its goodsin_id,
				   // purchase price and batch stock. All of these are forwarded to NewGoodsLost
				   // along with the current document id as docudraw_id.
				   Bundle bundle = data.getExtras();
				   
				   int iGoodsId = bundle.getInt("goods_id");
				   double dbRetailPrice = bundle.getDouble("retail_price");
				   double dbBatchPrice = bundle.getDouble("batch_price");
				   String strGoodsName = bundle.getString("goods_name");
				   String strBarcode = bundle.getString("barcode");
				   int iBatchId = bundle.getInt("goodsin_id");
				   double dbInPrice = bundle.getDouble("in_price");
				   double dbBatchStore = bundle.getDouble("batch_store");
				   
			  	   Intent intent = new Intent();
			       intent.setClass(NewDocuLost.this, NewGoodsLost.class);
			       intent.putExtra("docudraw_id", m_iCurDocuId);
			       intent.putExtra("goods_id", iGoodsId);
			       intent.putExtra("retail_price", dbRetailPrice);
			       intent.putExtra("batch_price", dbBatchPrice);
			       intent.putExtra("goods_name", strGoodsName);
			       intent.putExtra("barcode", strBarcode);
			       intent.putExtra("goodsin_id", iBatchId);
			       intent.putExtra("in_price", dbInPrice);
			       intent.putExtra("batch_store", dbBatchStore);
			       startActivityForResult(intent, REQUEST_CODE_NEW_GOODS_LOST);
			  }
		  }else if(requestCode == REQUEST_CODE_NEW_GOODS_LOST){
			  if (resultCode == RESULT_OK) {
				   // NewGoodsLost returns the quantity and memo. The line is written to the local
				   // store under the current document together with the batch id and prices
				   // carried along the chain.
				   Bundle bundle = data.getExtras();
				   
				   int iGoodsId = bundle.getInt("goods_id");
				   double dbQty = bundle.getDouble("qty");
				   String strMemo = bundle.getString("memo");
				   double dbRetailPrice = bundle.getDouble("retail_price");
				   String strGoodsName = bundle.getString("goods_name");
				   
				   int iBatchId = bundle.getInt("goodsin_id");  //批次ID
				   double dbInPrice = bundle.getDouble("in_price"); //批次进价
				   double dbBatchPrice = bundle.getDouble("batch_price"); //批次批发价

					int iGoodsRcd = MainActivity.m_mainActivity.newLocalGoodsRcd(m_iCurDocuId, iGoodsId, iBatchId, dbQty, dbInPrice, dbBatchPrice, dbBatchPrice, dbBatchPrice, dbRetailPrice, dbRetailPrice, dbBatchPrice, 1, 1.0,"",strGoodsName,strMemo);
					// A new record id of 0 or less counts as failure; the list is then left
					// unchanged.
					if(iGoodsRcd <= 0){
						Toast.makeText(NewDocuLost.this, "添加报损记录失败!", Toast.LENGTH_SHORT).show();
					}else{
						 // Reloads the list, this time passing the new record id.
						 MainActivity.m_mainActivity.retrieveGoodsRcdFromLocal(m_adapterForListView, m_iCurDocuId, iGoodsRcd);
						// Jumps to the last row, for example position 4 when there are 5 rows. The
						// call is posted with a 200 ms delay so it runs after the refresh above
						// has been handled by the list.
						new Handler().postDelayed(new Runnable(){
					        @Override
					        public void run() {
					        	m_listViewOfData.setSelection(m_listViewOfData.getCount()-1);
							}
						}, 200L);
					    ShowRowCountAndTotalAmount();
					}
			  }
		  }else if(requestCode == REQUEST_CODE_GOODS_LOST_EDIT && resultCode == RESULT_OK){
			    // An edit saved with RESULT_OK reloads only the m_iCurRow row from the local store
			    // before the list is redrawn.
			    MainActivity.m_mainActivity.retrieveOneGoodsRcdFromLocal(m_adapterForListView,m_iCurRow);
				m_adapterForListView.notifyDataSetChanged();
				ShowRowCountAndTotalAmount();
		  }else if(requestCode == REQUEST_CODE_GOODS_LOST_EDIT && resultCode == 1610){
			    // Result code 1610 from GoodsLostEdit deletes the record behind m_iCurRow. The
			    // adapter row is removed only when the local delete returns exactly 1, which keeps
			    // the list and the store in step.
			    int iGoodsRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);
				int iRet = MainActivity.m_mainActivity.deleteLocalGoodsRcd(iGoodsRcdId);
				if(iRet != 1){
					Toast.makeText(NewDocuLost.this, "delete goods rcd failed!", Toast.LENGTH_SHORT).show();
				}else{
				    m_adapterForListView.removeItem(m_iCurRow);
					m_adapterForListView.notifyDataSetChanged();
				    ShowRowCountAndTotalAmount();
				}
		  }else if(requestCode == REQUEST_CODE_CLEAR_ALL && resultCode == RESULT_OK){
			  //删除该单据所有的资料, 删除本地单据
			   int iRcdCount = m_adapterForListView.getCount();
			   // Clear-all deletes each local record by its id, then empties the list and deletes
			   // the local document.
			   for(int iRcd = 0; iRcd < iRcdCount; iRcd ++){
			    	int iGoodRcdId =(int) m_adapterForListView.getItemId(iRcd);
			    	MainActivity.m_mainActivity.deleteLocalGoodsRcd(iGoodRcdId);
			   }
			   m_adapterForListView.clearItem();
			   MainActivity.m_mainActivity.deleteLocalDocu(m_iCurDocuId);
			   // Both lookups return 0 when no matching row exists or the query fails.
			   int iVendorId = getFirstVendorId();
			   int iClientId = getFirstClientId();
			  
			   // A fresh local loss document replaces the deleted one, so the screen continues
			   // with an empty document; if creation fails, the handler stops after the toast.
			   m_iCurDocuId = MainActivity.m_mainActivity.newLocalDocu(MainActivity.m_dbAccess.m_loginInfo, MainActivity.DOCU_TYPE_LOST, iVendorId, iClientId);
			   if(m_iCurDocuId <= 0){
					Toast.makeText(NewDocuLost.this, "新建调拨单失败!", Toast.LENGTH_SHORT).show();
					return ;
			   }
			   
				 DocuInfo docuInfo = new DocuInfo();
				 int iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, docuInfo);
				 if(iRet < 0){
					 Toast.makeText(NewDocuLost.this, "getLocalDocuInfo failed! " + Integer.toString(m_iCurDocuId), Toast.LENGTH_SHORT).show();
				 }
				 ShowRowCountAndTotalAmount();
		   }else if(requestCode == REQUEST_CODE_COMMIT_DOCU  && resultCode == RESULT_OK){
			    //在服务器上登记报损单及其明细, 然后清除本地单据
			    DocuInfo curDocuInfo = new DocuInfo();
			    // Committing: the local header must be readable, otherwise nothing is sent to the
			    // server.
			    int iRet = MainActivity.m_mainActivity.getLocalDocuInfo(m_iCurDocuId, curDocuInfo);
			    if(iRet < 0){
			       Toast.makeText(NewDocuLost.this, "getLocalDocuInfo failed! " + Integer.toString(m_iCurDocuId), Toast.LENGTH_SHORT).show();
			       return ;
			    }
			    {
				       String strTable = "t_docudraw";
				       String strPrimaryKey = "c_docudraw_id";
				       String strColumns = "c_docudraw_no,c_docutype_id,c_shop_id,c_depart_id,c_user_id,c_emp_id,c_source_docu";
					   // Values follow the column list in order; the number is left empty, and
					   // c_source_docu carries the local document id. For example, type 5, shop 1,
					   // depart 2, user 3, emp 4 and local id 17 give " values ('',5,1,2,3,4,17)".
					   String strValues = String.format(" values ('',%d,%d,%d,%d,%d,%d)",
							                                curDocuInfo.m_btDocuType,
							                                curDocuInfo.m_iShopId,
							                                curDocuInfo.m_iDepartId,
							                                curDocuInfo.m_iUserId,
							                                curDocuInfo.m_iEmpId,
							                                curDocuInfo.m_iDocuId);
					   String strAppend = "";
					   // sqlNewRcd returns the new server id. On 0 or less the error text comes
					   // from the login info, and nothing needs undoing because no line has been
					   // sent yet.
					   int newDocuId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "报损单", strTable, strPrimaryKey, strColumns, strValues, strAppend);
					   if(newDocuId <= 0){
						   Toast.makeText(NewDocuLost.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
						   return;
					   }
					   int iRcdCount = m_adapterForListView.getCount();
					   // Holds the server ids of the lines inserted so far, so that deleteSentPart
					   // can remove them if a later line fails.
					   ArrayList<Integer> sentRcdIds = new ArrayList<Integer>();
					   for(int iRcd = 0; iRcd < iRcdCount; iRcd ++){
						    int iGoodsRcdId = (int) m_adapterForListView.getItemId(iRcd);
						    GoodsRcdInfo goodsRcdInfo = new GoodsRcdInfo();
							// Each adapter row's id is a local goods record id; reading it must
							// return exactly 1, otherwise the partial upload is removed and
							// sending stops.
							iRet = MainActivity.m_mainActivity.getLocalGoodsRcdInfo(iGoodsRcdId, goodsRcdInfo);
							if(iRet != 1){
								  Toast.makeText(NewDocuLost.this, "get local goods rcd info failed!", Toast.LENGTH_SHORT).show();
								  deleteSentPart(newDocuId, sentRcdIds);
								  return ;
							}
							// checkBatchIdExists also returns false when its query fails, so a
							// query error leads to a substitute batch as well. The substitute is
							// the first batch with stock that getBatchId finds for this goods in
							// the current shop and department; if none is found, the send is
							// undone and stops.
							int iBatchId = goodsRcdInfo.iBatchId;
							//判断批次库是否存在，如果不存在就变换下
							boolean blExists = checkBatchIdExists(iBatchId);
							if(blExists == false){
								iBatchId = getBatchId(goodsRcdInfo.iGoodsId);
								if(iBatchId <= 0){
									 Toast.makeText(NewDocuLost.this, goodsRcdInfo.strGoodsName1 + "没有批次库存!", Toast.LENGTH_SHORT).show();
									 deleteSentPart(newDocuId, sentRcdIds);
									 return ;
								}
							}
		
					    	String strTable1 = "t_goodsdraw";
					    	   String strPrimaryKey1 = "c_goodsdraw_id";
					    	   String strColumns1 = "c_docudraw_id,c_goodsin_id,c_draw_qty,c_shop_id1,c_depart_id1,c_memo,c_goods_id1,c_source_id";
								   // 备注写入SQL字符串, 单引号需转义
								   String strMemo = goodsRcdInfo.strMemo == null ? null : goodsRcdInfo.strMemo.replace("'", "''");
								   // Locale.US keeps a dot as the decimal separator in the SQL
								   // text, and %.5f writes the quantity with five decimals, so 2.5
								   // becomes 2.50000. The memo has single quotes doubled, so it's
								   // becomes it''s. c_source_id stores the local goods record id.
								   String strValues1 = String.format(Locale.US, " values (%d,%d,%.5f,%d,%d,'%s',%d,%d)",
						                                 newDocuId,
						                                 iBatchId,
						                                 goodsRcdInfo.dbQty, 
						                                 curDocuInfo.m_iShopId,
						                                 curDocuInfo.m_iDepartId,
						                                 strMemo,
						                                 goodsRcdInfo.iGoodsId,
						                                 goodsRcdInfo.iGoodsRcdId);
								   String strAppend1 = "";	
					    	   // A failed line insert removes the header and all lines already
					    	   // sent before returning, leaving the local document in place so it
					    	   // can be sent again.
					    	   int newGoodsOutId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "报损单明细",
					    			  strTable1, strPrimaryKey1, strColumns1, strValues1, strAppend1);
					    	   if(newGoodsOutId <= 0){
					    		   Toast.makeText(NewDocuLost.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
								   deleteSentPart(newDocuId, sentRcdIds);
								   return;
					    	   }
					    	   // Recorded only after the insert succeeded, so deleteSentPart never
					    	   // touches a row that was not created.
					    	   sentRcdIds.add(newGoodsOutId);
					    }
					   
					    // Every line reached the server. Only now are the local records and the
					    // local document deleted, so any earlier return leaves the local copy
					    // whole.
					    Toast.makeText(NewDocuLost.this, "发送完成! 在服务器上的单号:" + Integer.toString(newDocuId),Toast.LENGTH_LONG).show();
					    // 清除掉本地资料
					    for(int iRcd = 0; iRcd < iRcdCount; iRcd ++){
					    	int iGoodRcdId =(int) m_adapterForListView.getItemId(iRcd);
					    	MainActivity.m_mainActivity.deleteLocalGoodsRcd(iGoodRcdId);
					    }
					    m_adapterForListView.clearItem();
					    MainActivity.m_mainActivity.deleteLocalDocu(m_iCurDocuId);
			    
					   Intent intent = new Intent();
					   // The result code is REQUEST_CODE_COMMIT_DOCU rather than RESULT_OK.
					   setResult(REQUEST_CODE_COMMIT_DOCU,intent);
					   intent.putExtra("new_docu_id", newDocuId);
					   finish();
			    }
		  }else if(requestCode == REQUEST_CODE_GOODS_INFO_GO && data != null){
				 Bundle bundle = data.getExtras();
				 int iRcdId = bundle.getInt("record_id");
				 int iGoodsId = bundle.getInt("goods_id");
					 Intent intent = new Intent();
					 // The RESULT_CODE_GO_* constants belong to GoodsInfoGo; a result code
					 // matching none of them opens nothing.
					 if(resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO){
						 boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
						 if(blEnable == false){
							 Toast.makeText(NewDocuLost.this, "没有权限!", Toast.LENGTH_SHORT).show();
							 return ;
						 }
		           	     intent.setClass(NewDocuLost.this, GoodsOperate.class);
		           	     intent.putExtra("goods_id", iGoodsId);
		           	     startActivity(intent);
					 }else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT){
						 boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
						 if(blEnable == false){
							 Toast.makeText(NewDocuLost.this, "没有权限!", Toast.LENGTH_SHORT).show();
							 return ;
						 }
						 intent.setClass(NewDocuLost.this, SimpleReport.class);
						 intent.putExtra("title", "货品进出明细");
						 intent.putExtra("goods_id", iGoodsId);
						 startActivity(intent);
					}else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD){
						 boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
						 if(blEnable == false){
							 Toast.makeText(NewDocuLost.this, "没有权限!", Toast.LENGTH_SHORT).show();
							 return ;
						 }
						 intent.setClass(NewDocuLost.this, SimpleReport.class);
						 intent.putExtra("title", "查看进货记录");
						 intent.putExtra("goods_id", iGoodsId);
						 startActivity(intent);
					}else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD){
						 boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
						 if(blEnable == false){
							 Toast.makeText(NewDocuLost.this, "没有权限!", Toast.LENGTH_SHORT).show();
							 return ;
						 }
						 intent.setClass(NewDocuLost.this, SimpleReport.class);
						 intent.putExtra("title", "查看退货记录");
						 intent.putExtra("goods_id", iGoodsId);
						 startActivity(intent);
					}else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD){
						 boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
						 if(blEnable == false){
							 Toast.makeText(NewDocuLost.this, "没有权限!", Toast.LENGTH_SHORT).show();
							 return ;
						 }
						 intent.setClass(NewDocuLost.this, SimpleReport.class);
						 intent.putExtra("title", "查看销售记录");
						 intent.putExtra("goods_id", iGoodsId);
						 startActivity(intent);
					}else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD){
						 boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
						 if(blEnable == false){
							 Toast.makeText(NewDocuLost.this, "没有权限!", Toast.LENGTH_SHORT).show();
							 return ;
						 }
						 intent.setClass(NewDocuLost.this, SimpleReport.class);
						 intent.putExtra("title", "查看领用记录");
						 intent.putExtra("goods_id", iGoodsId);
						 startActivity(intent);
					}else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD){
						 boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
						 if(blEnable == false){
							 Toast.makeText(NewDocuLost.this, "没有权限!", Toast.LENGTH_SHORT).show();
							 return ;
						 }
						 intent.setClass(NewDocuLost.this, SimpleReport.class);
						 intent.putExtra("title", "查看报损记录");
						 intent.putExtra("goods_id", iGoodsId);
						 startActivity(intent);
					}else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD){
						boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
						 if(blEnable == false){
							 Toast.makeText(NewDocuLost.this, "没有权限!", Toast.LENGTH_SHORT).show();
							 return ;
						 }
						 intent.setClass(NewDocuLost.this, SimpleReport.class);
						 intent.putExtra("title", "查看期初库存");
						 intent.putExtra("goods_id", iGoodsId);
						 startActivity(intent);
					}else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE){
						 intent.setClass(NewDocuLost.this, SimpleReport.class);
						 intent.putExtra("title", "查看部门库存");
						 intent.putExtra("goods_id", iGoodsId);
						 startActivity(intent);
					}else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE){
						 boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
						 if(blEnable == false){
							 Toast.makeText(NewDocuLost.this, "没有权限!", Toast.LENGTH_SHORT).show();
							 return ;
						 }
						 intent.setClass(NewDocuLost.this, SimpleReport.class);
						 intent.putExtra("title", "客户价格表");
						 intent.putExtra("goods_id", iGoodsId);
						 startActivity(intent);
					}else if(resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE){
						 // The picture view is gated by the same goods-data permission as the
						 // goods-info branch.
						 boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
						 if(blEnable == false){
							 Toast.makeText(NewDocuLost.this, "没有权限!", Toast.LENGTH_SHORT).show();
							 return ;
						 }
						 intent.setClass(NewDocuLost.this, GoodsPicture.class);
						 intent.putExtra("title", "查看部门库存");
						 intent.putExtra("goods_id", iGoodsId);
						 startActivity(intent);
					}
		  }
	 }
	 	 
	 /**
	  * Tapping a row marks it current in both the adapter and m_iCurRow before opening
	  * GoodsLostEdit. Its RESULT_OK and 1610 results then act on that same row.
	  */
	 private AdapterView.OnItemClickListener onItemClickListener = new  AdapterView.OnItemClickListener() {
	    	 @Override
	         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		 m_adapterForListView.setCurRow(position);
	    		 m_iCurRow = position;
	    		 
	             //获得选中项的数据库记录ID
	             int iGoodsRcdId = (int)m_adapterForListView.getItemId(position);
	             String strGoodsId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_goods_id");
	             String strGoodsName = m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow, "c_goods_name");
	             // The formatted goods id is parsed as a double and rounded, for example "125"
	             // becomes 125.
	             int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId));
	             Intent intent = new Intent();
	    	       intent.setClass(NewDocuLost.this, GoodsLostEdit.class);
	    	       intent.putExtra("goods_id", iGoodsId);
	    	       intent.putExtra("goods_name", strGoodsName);
	    	       intent.putExtra("goodsdraw_id", iGoodsRcdId);
	    	       intent.putExtra("edit", true);
	    	       startActivityForResult(intent, REQUEST_CODE_GOODS_LOST_EDIT);
	    	   }
	   };
	   
	   /**
	    * A long press opens the GoodsInfoGo menu for the row's goods with record_id 0. Returning
	    * true consumes the event, so the click listener does not also open the edit screen.
	    */
	   private AdapterView.OnItemLongClickListener onItemLongClickListener = new  AdapterView.OnItemLongClickListener() {
	         @Override
	          public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {

	   	     m_adapterForListView.setCurRow(position);
	   	     m_iCurRow = position;
   	  	     String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position,"c_goods_id");
   	  	     // Here the id goes through MainActivity.StringToDouble, not Double.parseDouble as
   	  	     // elsewhere in this file.
   	  	     int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);

  	         Intent intent = new Intent();
  	         intent.setClass(NewDocuLost.this,GoodsInfoGo.class);
  	         intent.putExtra("goods_id", iGoodsId);
  	         intent.putExtra("record_id", 0);
  	         intent.putExtra("see_edit_log", false);
  	         startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);
   	  	     return true;
	          }
	    };
		
	 /**
	  * Back only finishes with RESULT_CANCELED; the local document and its records are left as
	  * they are.
	  */
	 private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();
			     setResult(RESULT_CANCELED,intent);
			 	finish();
			}
	 };
		
	private View.OnClickListener onClickListener =new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if(id == R.id.btnEnter){
					onButtonEnter();
				}else if(id == R.id.btnScan){
					onButtonScan();
				}else if(id == R.id.btnSend){
					onButtonSend();
				}else if(id == R.id.btnClear){
					onButtonClear();
				}else if(id == R.id.btnSelectGoods){
					onButtonSelectGoods();
				}
			}
		};
		
	/**
	 * Empties the input and puts the cursor back so the next code can be typed straight away.
	 */
	private View.OnClickListener onClickListener_OfClearEdit =new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			  m_editInput.setText("");
			  m_editInput.requestFocus();
		   }
	 };
		
	 /**
	  * Enter runs the same lookup that a successful scan triggers.
	  */
	 void onButtonEnter(){
		 queryGoodsInfo();
	 }
	 
	 void onButtonSelectGoods(){
		 Intent intent = new Intent(NewDocuLost.this, GoodsSelect.class);
		 startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
	 }
	 /**
	  * The CaptureActivity result comes back under REQUEST_CODE_CAMERA_SCAN with the code in
	  * SCAN_RESULT.
	  */
	 void onButtonScan(){
		   Intent intent = new Intent(NewDocuLost.this, CaptureActivity.class);
		   intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
		   startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);
	}
	  
	 /**
	  * An empty document is refused. Otherwise a yes/no dialog is shown, and the actual upload
	  * runs only when it returns RESULT_OK under REQUEST_CODE_COMMIT_DOCU.
	  */
	 void onButtonSend(){
		 int iRcdCount = m_adapterForListView.getCount();
		 if(iRcdCount <= 0){
			 Toast.makeText(NewDocuLost.this, "无报损记录! ", Toast.LENGTH_SHORT).show();
			 return ;
		 }
		 
		 Intent intent = new Intent();
	     intent.setClass(NewDocuLost.this, DialogYesNo.class);
	     intent.putExtra("message", "确定要提交此单据吗?");
	     intent.putExtra("int_value", 0);
	     startActivityForResult(intent, REQUEST_CODE_COMMIT_DOCU);	
	 }
		 
	  /**
	   * Nothing is deleted here; the clear-all runs in onActivityResult only if the dialog returns
	   * RESULT_OK.
	   */
	  void onButtonClear(){
		  Intent intent = new Intent();
	      intent.setClass(NewDocuLost.this, DialogYesNo.class);
	      intent.putExtra("message","是否确定全部清除!");
	      intent.putExtra("int_value", 0);
	      startActivityForResult(intent, REQUEST_CODE_CLEAR_ALL);
	 }
	 
	 /**
	  * Turns the input into a goods filter. Empty input opens the GoodsSelect picker. Numeric text
	  * shorter than seven characters is an exact goods id, numeric text of seven or more is a
	  * barcode contains-match, and anything else is a name contains-match.
	  */
	 void queryGoodsInfo(){
		  String strGoodsId = m_editInput.getText().toString();
		  if(strGoodsId.length()  == 0){
			  Intent intent = new Intent(NewDocuLost.this, GoodsSelect.class);
			  startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
			  return ;
		  }
		  
		  // Keeps the text selected so the next entry overwrites it, even when the lookup finds
		  // nothing.
		  m_editInput.selectAll();
		  
		  String strFilter;
		  if(GoodsInfo.isNumeric(strGoodsId)){
			  if(strGoodsId.length() < 7){
				  String strNumber;
				  try{
					  // BigDecimal normalises the number before it goes into the filter, so "0125"
					  // becomes c_goods_id =125; text that BigDecimal cannot parse is reported as
					  // goods not found.
					  strNumber = new java.math.BigDecimal(strGoodsId.trim()).toPlainString();
				  }catch(NumberFormatException e){
					  Toast.makeText(NewDocuLost.this, "商品不存在!", Toast.LENGTH_SHORT).show();
					  return ;
				  }
				  strFilter = "c_goods_id =" + strNumber;
			  }else{
				  // 输入内容写入SQL字符串, 单引号需转义
				  strFilter = "c_barcode like '%%" + strGoodsId.replace("'", "''") + "%%'";
			  }
		  }else{
			  // 输入内容写入SQL字符串, 单引号需转义
			  strFilter = "c_goods_name like '%%" + strGoodsId.replace("'", "''") + "%%'";
		  }
		  
		  // Reuses SelectGoodsActivity's static adapter and columns, so a multi-match result stays
		  // there for SelectGoodsActivity to show and for the REQUEST_CODE_SELECT_GOODS handler to
		  // read by index.
		  SelectGoodsActivity.m_adapterForListView.setProperties("货品选择_移动终端", "vw_goods1", "t_goods", "c_goods_id", strFilter, "",
		 		 SelectGoodsActivity.m_columnPropertyArr, 0, false, false);
		  int iRet = MainActivity.m_dbAccess.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);
		  if(iRet != 1){
			     Toast.makeText(NewDocuLost.this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		  }else{
			  // One match goes straight to BatchSelect, several matches open the selection list,
			  // and no match shows a toast. The input is cleared only when something matched.
			  if(SelectGoodsActivity.m_adapterForListView.getCount() > 0){
			       if(SelectGoodsActivity.m_adapterForListView.getCount() == 1){
			            DbAccessAdapter adapter = SelectGoodsActivity.m_adapterForListView;
					    String strGoodsId1 = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
					    String strInPrice = adapter.getItemTextByColumnNameInDb(0, "c_in_price");
					    String strRetailPrice = adapter.getItemTextByColumnNameInDb(0, "c_retail_price");
					    String strGoodsName = adapter.getItemTextByColumnNameInDb(0, "c_goods_name");
					    String strBarcode = adapter.getItemTextByColumnNameInDb(0, "c_barcode");
					    String strBatchPrice = adapter.getItemTextByColumnNameInDb(0, "c_batch_price");
					    
					    int iGoodsId = (int)Math.round(Double.parseDouble(strGoodsId1));
					    double dbInPrice = Double.parseDouble(strInPrice);
					    double dbRetailPrice = Double.parseDouble(strRetailPrice);
					    double dbBatchPrice = Double.parseDouble(strBatchPrice);
					   	  
					  	Intent intent = new Intent();
					    intent.setClass(NewDocuLost.this, BatchSelect.class);
					    intent.putExtra("goods_id", iGoodsId);
					    intent.putExtra("retail_price", dbRetailPrice);
					    intent.putExtra("batch_price", dbBatchPrice);
					    intent.putExtra("goods_name", strGoodsName);
					    intent.putExtra("barcode", strBarcode);
					    intent.putExtra("in_price_visible", false);
					    startActivityForResult(intent, REQUEST_CODE_SELECT_BATCH);			       
			       }else{
				       Intent intent = new Intent();
						  intent.setClass(NewDocuLost.this, SelectGoodsActivity.class);
						  startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS);
			       }
			       m_editInput.setText("");
			  }else{
				   Toast.makeText(NewDocuLost.this, "商品不存在!", Toast.LENGTH_SHORT).show();
			  }
		  }
	 }

	 /**
	  * Sums the adapter's quantity and amount columns, found by their database names, with two
	  * decimals. For example, three rows with quantities 1.5, 2 and 0.25 show 3行 and 总数量:3.75.
	  */
	 void ShowRowCountAndTotalAmount(){
		 String strRowCount = Integer.toString(m_adapterForListView.getCount());
		 strRowCount += "行";
		 String strTotalQty =  String.format("%.2f",m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_out_qty")));
		 String strTotalAmount = String.format("%.2f", m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_draw_taxamount")));

		 TextView txtSum = (TextView)findViewById(R.id.txtSum);
		 txtSum.setText("合计:  " + strRowCount + "  总数量:" + strTotalQty + "  总金额:" + strTotalAmount);
	}
	 
    /**
     * Returns the smallest value of indexColumn in tableName by filtering on indexColumn = (select
     * min(indexColumn) from tableName). It returns 0 when the table is empty or the query fails; a
     * failure also shows a toast.
     */
    int getFirstRcdId(String tableName,String indexColumn){ 
			 int iRecordId = 0;
			 
			 ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
			 columnPropertyArr.add(new ColumnProperty(indexColumn, indexColumn,0,17,4));
						 
			 String strFilter = indexColumn + " = (select min(" + indexColumn + ") from " + tableName + ")";
			 
			 final DbAccessAdapter adapterForQuery = new DbAccessAdapter(this);
			 adapterForQuery.setProperties("" ,tableName, "", indexColumn, strFilter, "", columnPropertyArr,0, false, false);
			 
			 int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForQuery);
			 if(iRet != 1){
				 Toast.makeText(this, adapterForQuery.m_strErrMsg, Toast.LENGTH_SHORT).show();
			 }else{
				 if(adapterForQuery.getCount() > 0){
					  String strSelInfo = adapterForQuery.getFormatedItemTextByColumnNameInDb(0, indexColumn);
					  iRecordId = Integer.parseInt(strSelInfo);
				}
			 }
		    return iRecordId;
	    }
	 
	 //获得第一个供应商的编码
	    int getFirstVendorId(){
			 // Reads the first t_vendor row with c_is_vendor = 1 and takes its first column,
			 // c_vendor_id, which is parsed as a double and rounded. It returns 0 when no row
			 // matches or the query fails, and a failure also shows a toast.
			 int iVendorId = 0;
			 
			  ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
			  columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80, 17, 0));
			  columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, 17, 0));
			  columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, 17, 0));
						 
			  String strFilter = "c_is_vendor = 1"; 
			  
			  DbAccessAdapter adapterForQuery = new DbAccessAdapter(this);
			  adapterForQuery.setProperties("供货商名称子表", "t_vendor", "", "c_vendor_id", strFilter, "c_vendor_id", columnPropertyArr,1, false, false);
			  
			  int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForQuery);
			  if(iRet != 1){
					Toast.makeText(this, adapterForQuery.m_strErrMsg, Toast.LENGTH_SHORT).show();
			  }else{
				  if(adapterForQuery.getCount() > 0){
						String strFirstId = adapterForQuery.getItemText(0, 0);
						double dbFirstId = Double.parseDouble(strFirstId);
						iVendorId = (int)Math.round(dbFirstId);
				  }
			  }
			  
		      return iVendorId;
		}
		
		//获得第一家客户的编码
		 int getFirstClientId(){
			 // Same pattern as the vendor lookup, reading t_client rows with c_is_client = 1; 0
			 // means no match or a failed query.
			 int iClientId = 0;
			 
			  ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
			  columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id", 80, 17, 0));
			  columnPropertyArr.add(new ColumnProperty("客户编号", "c_client_no", 80, 17, 0));
			  columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name", 80, 17, 0));
						 
			  String strFilter = "c_is_client = 1"; 
			  
			  DbAccessAdapter adapterForQuery = new DbAccessAdapter(this);
			  adapterForQuery.setProperties("客户名称子表", "t_client", "", "c_client_id", strFilter,"c_client_id", columnPropertyArr,1, false, false);
			  
			  int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForQuery);
			  if(iRet != 1){
					Toast.makeText(this, adapterForQuery.m_strErrMsg, Toast.LENGTH_SHORT).show();
			  }else{
				  if(adapterForQuery.getCount() > 0){
						String strFirstId = adapterForQuery.getItemText(0, 0);
						double dbFirstId = Double.parseDouble(strFirstId);
						iClientId = (int)Math.round(dbFirstId);
				  }
			  }
			  
		      return iClientId;
		}
		 
		 
	 //获得第一个零售商的编号
	 int getFirstShopId(){
			 // Same t_client query as the client lookup but with c_is_client = 0, so it returns
			 // the first row that is not flagged as a client, or 0 if there is none.
			 int iShopId = 0;
			 
			  ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
			  columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id", 80, 17, 0));
			  columnPropertyArr.add(new ColumnProperty("客户编号", "c_client_no", 80, 17, 0));
			  columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name", 80, 17, 0));
						 
			  String strFilter = "c_is_client = 0"; 
			  
			  DbAccessAdapter adapterForQuery = new DbAccessAdapter(this);
			  adapterForQuery.setProperties("客户名称子表", "t_client", "", "c_client_id", strFilter,"c_client_id", columnPropertyArr,1, false, false);
			  
			  int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForQuery);
			  if(iRet != 1){
					Toast.makeText(this, adapterForQuery.m_strErrMsg, Toast.LENGTH_SHORT).show();
			  }else{
				  if(adapterForQuery.getCount() > 0){
						String strFirstId = adapterForQuery.getItemText(0, 0);
						double dbFirstId = Double.parseDouble(strFirstId);
						iShopId = (int)Math.round(dbFirstId);
				  }
			  }
			 
		      return iShopId;
		}	
	 
	 //获得特定货品的第一批次码
    int getBatchId(int iGoodsId){
	    // Runs a stored procedure instead of a table query, which the final true flag of
	    // setProperties selects. The call text carries the shop, department and goods ids; for
	    // example shop 1, department 2 and goods 125 give "p_get_batch_store_by_goodsid 1,2,125".
	    // The first column of the first returned row is the batch id, and 0 means none.
	    int iBatchId = 0;
		 
		 ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		 columnPropertyArr.add(new ColumnProperty("goodsin_id", "c_goodsin_id",80,17,4));
		 
		 String strFilter = String.format("p_get_batch_store_by_goodsid %d,%d,%d",MainActivity.m_lShopId,MainActivity.m_lDepartId,iGoodsId);
		 
		 final DbAccessAdapter adapterForQuery = new DbAccessAdapter(this);
		 adapterForQuery.setProperties("", "", "", "c_goodsin_id", strFilter, "",columnPropertyArr,0, false, true);
		 
		 int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForQuery);
		 if(iRet != 1){
			 Toast.makeText(this, adapterForQuery.m_strErrMsg, Toast.LENGTH_SHORT).show();
		 }else{
			 if(adapterForQuery.getCount() > 0){
				  String strSelInfo = adapterForQuery.getItemText(0, 0);
				  iBatchId = (int)Math.round(Double.parseDouble(strSelInfo));
			}
		 }
	    return iBatchId;
   }
    
    //获得特定货品的最后批次码
    int getLastBatchId(int iGoodsId){
	    // Same as getBatchId but calls the last-batch procedure, returning the first row's first
	    // column or 0.
	    int iBatchId = 0;
		 
		 ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		 columnPropertyArr.add(new ColumnProperty("goodsin_id", "c_goodsin_id",80,17,4));
		 
		 String strFilter = String.format("p_get_last_batch_store_by_goodsid %d,%d,%d",MainActivity.m_lShopId,MainActivity.m_lDepartId,iGoodsId);
		 
		 final DbAccessAdapter adapterForQuery = new DbAccessAdapter(this);
		 adapterForQuery.setProperties("", "", "", "c_goodsin_id", strFilter, "",columnPropertyArr,0, false, true);
		 
		 int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForQuery);
		 if(iRet != 1){
			 Toast.makeText(this, adapterForQuery.m_strErrMsg, Toast.LENGTH_SHORT).show();
		 }else{
			 if(adapterForQuery.getCount() > 0){
				  String strSelInfo = adapterForQuery.getItemText(0, 0);
				  iBatchId = (int)Math.round(Double.parseDouble(strSelInfo));
			}
		 }
	    return iBatchId;
    }
 
 
     //检查指定的批次库主键是否存在
     boolean checkBatchIdExists(int iBatchId){
       // Looks up c_goodsin_id in t_goodsin. It returns true only when the query succeeds and
       // finds a row; a failed query shows a toast and returns false, the same as a missing batch.
       boolean blExists = false;
       
       	 ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		 columnPropertyArr.add(new ColumnProperty("goodsin_id", "c_goodsin_id",80,17,4));
		 
		 String strFilter = String.format("c_goodsin_id = %d",iBatchId);
		 
		 final DbAccessAdapter adapterForQuery = new DbAccessAdapter(this);
		 adapterForQuery.setProperties("采购入库单明细", "t_goodsin","","c_goodsin_id", strFilter, "",columnPropertyArr,0, false, false);
		 
		 int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapterForQuery);
		 if(iRet != 1){
			 Toast.makeText(this, adapterForQuery.m_strErrMsg, Toast.LENGTH_SHORT).show();
		 }else{
			 if(adapterForQuery.getCount() > 0){
				  blExists = true;
			}
		 }
       
      return blExists;
    } 

	/**
	 * Takes a document whose sending stopped part way off the server again, the lines sent so far
	 * first and then the header, so that the local document, which is kept, is sent again whole.
	 */
	private void deleteSentPart(int iDocuId, ArrayList<Integer> sentRcdIds) {
		// Each id here is a server c_goodsdraw_id returned by sqlNewRcd, not a local record id.
		for (int iSentRcdId : sentRcdIds) {
			MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "报损单明细", "t_goodsdraw", "c_goodsdraw_id", iSentRcdId);
		}
		MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "报损单", "t_docudraw", "c_docudraw_id", iDocuId);
	}
}
