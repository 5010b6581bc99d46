/*
 * Edits one temporary goods-in document, chosen by the "docuin_id" extra. It reads the document
 * header (number, vendor, date, approval flag) from vw_docuin and lists the document's t_goodsin
 * detail rows, with a footer that shows the row count and sums. Rights read once by getPopedom,
 * together with the approval flag, decide whether the vendor, date, delete and approve buttons
 * act. Each action either opens a child activity, whose result is applied to the database in
 * onActivityResult, or opens a date picker, whose listener writes the change. m_iCurRow is set
 * when a row is clicked and is read back in onActivityResult, so it must still name the same row
 * when the child activity returns.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds the header state and the detail-row adapter. The header fields are refreshed only by
 * getAndShowDocuInfo, and the rights fields only by getPopedom.
 */
public class DocuInTempEdit extends Activity {

	/**
	 * When SelectVendor returns RESULT_OK, its "vendor_id" extra is written to c_vendor_id of this
	 * document.
	 */
	private static final int REQUEST_CODE_SELECT_VENDOR = 2522;
	 
	/**
	 * Returned from GoodsInEdit: RESULT_OK requeries the row at m_iCurRow, and result 210 deletes
	 * that row.
	 */
	private static final int REQUEST_CODE_GOODSIN_EDIT = 2525;
	
	/**
	 * Also sent back to this activity's caller as the result code once the document is deleted, so
	 * the caller can tell deletion apart from the RESULT_CANCELED that the back button sends.
	 */
	public static final int REQUEST_CODE_DELETE_DOCU = 2531;
	/**
	 * Used for the DialogYesNo confirmation; the approval is written only when the dialog returns
	 * RESULT_OK.
	 */
	public static final int REQUEST_CODE_APPROVE_DOCU = 2532;
	
	private static final int REQUEST_CODE_GOODSIN_DELETE = 2526;
	
	/**
	 * The result codes GoodsInfoGo returns under this request route to either EditLog or
	 * GoodsOperate.
	 */
	private static final int REQUEST_CODE_GOODS_INFO_GO = 999901;
	
	/**
	 * Taken from the intent, defaulting to 0. It is the key for every header read and write and
	 * for the detail filter.
	 */
	private int m_iCurDocuId = 0;
	/**
	 * Written to c_vendor_id after a vendor is picked. showVendorName sets it again from its query
	 * result.
	 */
	private int m_iVendorId = 0;
	/**
	 * Copied from c_approve by getAndShowDocuInfo; any text other than "0" counts as approved.
	 * When true, the vendor, date and delete buttons do nothing beyond showing a message.
	 */
	boolean m_blApproved = false;
	/**
	 * Position of the last clicked or long-clicked row. The requery and delete in onActivityResult
	 * use this index, so the list must not be reordered while a child activity is open.
	 */
	private int m_iCurRow = 0;
	String  m_strDocuNo = "";
	/**
	 * Result of the header read in onCreate; detail rows are queried only when this is true.
	 */
	boolean m_blDocuExists = false;
	/**
	 * Column layout shared by the column-title list and the data adapter. The names c_in_qty and
	 * c_in_taxamount are looked up again when totals are computed.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Built with a null context at field init; onCreate assigns m_context before any query runs.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	
	/**
	 * Both rights start false and stay false if the permission query fails or finds no row, unless
	 * the user group is 1.
	 */
	boolean m_blCanEdit = false;
	boolean m_blCanApprove = false;
	
	private TextView m_txtTime;
	
	/**
	 * One list view shows only the column titles and the other shows the data rows; both are
	 * driven by m_columnPropertyArr.
	 */
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	
	private static final int REQUEST_CODE_GOODS_SELECT = 8888;
	
    /**
     * A plain tap opens GoodsInEdit for the tapped record, passing the approval and edit flags
     * along. The result is handled under REQUEST_CODE_GOODSIN_EDIT.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The row is marked current in both the adapter and m_iCurRow before the launch,
			// because onActivityResult reads m_iCurRow to find which row to refresh or delete.
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;
			
			// This row id is the value that the delete path passes as c_goodsin_id.
			final int iRcdId = (int)m_adapterForListView.getItemId(position);
			   
			Intent intent = new Intent();
			intent.setClass(DocuInTempEdit.this, GoodsInEdit.class);
			intent.putExtra("online_edit", true);
			intent.putExtra("goodsin_id", iRcdId);
			intent.putExtra("approved", m_blApproved);
			intent.putExtra("edit", m_blCanEdit);
			startActivityForResult(intent,REQUEST_CODE_GOODSIN_EDIT);
		}
	};
    
    /**
     * A long press opens GoodsInfoGo with both the goods id and the record id. Returning true
     * consumes the press, so the plain click listener does not also open GoodsInEdit.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long id) {
			
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;
			
			String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");
			// The cell text passes through StringToDouble and is then truncated to int, so a text
			// such as "123.0" yields 123.
			final int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);
			final int iRcdId = (int)m_adapterForListView.getItemId(m_iCurRow) ;
			
			Intent intent = new Intent();
			intent.setClass(DocuInTempEdit.this, GoodsInfoGo.class);
			intent.putExtra("goods_id", iGoodsId);
			intent.putExtra("record_id", iRcdId);
			startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);
			
			return true;
		}
	};
	
	/**
	 * The setup order matters. Rights are read first, the views and adapters are wired next, the
	 * header is read, and only then are the detail rows queried and the totals shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.docu_in_temp_edit);
	     
	     Intent intent = getIntent(); 
	     // Without the extra the id is 0, and every header query and update then targets
	     // c_docuin_id = 0.
	     m_iCurDocuId = intent.getIntExtra("docuin_id", 0); 
	     // Optional row to preselect after loading; values of 0 or less skip the selection.
	     int iTempRcdId = intent.getIntExtra("temp_record_id", 0);
	     
	     // Rights are read only here. The buttons test the flags at click time, so later
	     // permission changes on the server are not seen until the activity is created again.
	     getPopedom();
	     
	     m_txtTime = (TextView)findViewById(R.id.txtTime);
	     
	     ImageButton btnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
	     btnGoBack.setOnClickListener(onClickListener_OfGoBack);
	     
	     Button btnSelecteVendor = (Button)findViewById(R.id.btnSelectVendor);
	     btnSelecteVendor.setOnClickListener(onClickListener);
	     
	     Button btn2 = (Button)findViewById(R.id.btnModiTime);
	     btn2.setOnClickListener(onClickListener);
	     
	     Button btn3 = (Button)findViewById(R.id.btnDeleteDocu);
	     btn3.setOnClickListener(onClickListener);
	     findViewById(R.id.btnApprove).setOnClickListener(onClickListener);
	     
	     m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
	     m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);
	     
	     //set properties for list-view
	     m_columnPropertyArr.clear();
	     // The title, database column and gravity of each detail column. The order of the adds
	     // fixes the column order in both list views.
	     m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL,4));
	     m_columnPropertyArr.add(new ColumnProperty("品名", "c_goods_name", 170, Gravity.LEFT, 0));
	     m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name", 0, Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0));
	     m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec", 0, Gravity.LEFT, 0));
	     
	     m_columnPropertyArr.add(new ColumnProperty("数量", "c_in_qty", 90, Gravity.RIGHT, 6));
	     m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", 90, Gravity.RIGHT, 6 ));
	     m_columnPropertyArr.add(new ColumnProperty("金额", "c_in_taxamount", 90, Gravity.RIGHT, 6));
	
	     // The title adapter receives the data adapter as well as the shared column array.
	     ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
	     adapterOfColumn.setColumnProperty(m_columnPropertyArr,m_adapterForListView);
	     m_listViewOfColumn.setAdapter(adapterOfColumn);
	     
	     m_adapterForListView.m_context = this;
	     // The adapter is attached with a placeholder filter. The real filter is set again below,
	     // before any query runs, because the document id check comes first.
	     m_adapterForListView.setProperties("临时入库单明细","vw_goodsin2","t_goodsin", "c_goodsin_id", "c_docuin_id = 0", "c_goodsin_id", 
	    		 m_columnPropertyArr,0,false,false);
	     m_listViewOfData.setAdapter(m_adapterForListView);
	     m_listViewOfData.setOnItemClickListener(onItemClickListener);
	     m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
	     
	     // A missing document shows its own message inside getAndShowDocuInfo and leaves the list
	     // empty.
	     m_blDocuExists = getAndShowDocuInfo();
	     
	     // The id is an int, so %d formatting produces a bare number, e.g. id 57 gives
	     // "c_docuin_id = 57".
	     String strFilter = String.format("c_docuin_id = %d", m_iCurDocuId);
	     m_adapterForListView.setProperties("临时入库单明细","vw_goodsin2","t_goodsin", "c_goodsin_id", strFilter, "c_goodsin_id", 
	    		 m_columnPropertyArr,0,false,false);
	     
	     if( m_blDocuExists ) {
	    	 //query data from database, then show them in the list-view
		     int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
			 if( iRet != 1 ) {
				 Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			 }
			 
			 if( iTempRcdId > 0 ) {
				 // Highlights the row whose record id was passed in, e.g. when the caller wants a
				 // given detail row preselected.
				 m_adapterForListView.setCurRowByItemId(iTempRcdId);
			 }
	     }
	     	     	     
	     // Runs even when the document is missing; with no rows the footer shows 0 rows and 0.00
	     // totals.
	     ShowRowCountAndTotalAmount();	
	}
	
	/**
	 * Each child result is applied according to its request code. Database writes go through
	 * MainActivity, and each is followed by a refresh of the list or the header.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if( requestCode == REQUEST_CODE_SELECT_VENDOR  ) {
			if( resultCode == Activity.RESULT_OK ) {
				// On RESULT_OK, SelectVendor's result intent is read directly for its "vendor_id"
				// extra.
				Bundle bundle = data.getExtras();
	        	m_iVendorId = bundle.getInt("vendor_id");
	        	
	        	String strValues = String.format("c_vendor_id = %d",m_iVendorId);
	        	// sqlUpdate takes a label, the table, the key column, the SET text and the key
	        	// value, and returns 1 on success.
	        	int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
    	    			"临时入库单","t_docuin","c_docuin_id",strValues,m_iCurDocuId);
    	    	if(iRet != 1) {	
    	    		Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
     	    	}else {
     	    		// The header is read again only after a successful write, so the vendor shown
     	    		// comes from c_vendor_no_name in vw_docuin.
     	    		getAndShowDocuInfo( );
     	    	}
			}
			
		}else if( requestCode == REQUEST_CODE_GOODSIN_EDIT ) {
			if( resultCode == Activity.RESULT_OK ) {
				
				//refresh the list view
				int iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
 	    		if(iRet != 1) {	
 	    			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
 	    		}
 	    		
 	    		m_adapterForListView.notifyDataSetChanged();
				
	    		// Quantities or amounts may have changed, so the footer totals are recomputed.
	    		ShowRowCountAndTotalAmount();
				
			}else if( resultCode == 210 ) {
				
				// On result 210 the row at m_iCurRow is deleted on the server. It is removed from
				// the adapter only when the delete returns 1, so the list never drops a row that
				// still exists in the database.
				final int iGoodsRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);
    			//Delete the goods record;
	    	    int iRet = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo,
	    	    			"临时入库单明细","t_goodsin","c_goodsin_id",iGoodsRcdId );
	    	    if(iRet != 1) {	
	    	    	Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
	    	    }else {
	    	    	Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
	    	    	
	    	    	//refresh data of the list: remove the item & refresh the adapter
    				m_adapterForListView.removeItem(m_iCurRow);
    				m_adapterForListView.notifyDataSetChanged();
    				ShowRowCountAndTotalAmount();
	    	    }
	    		
			}
			
		}else if( requestCode == REQUEST_CODE_DELETE_DOCU ) {
			if( resultCode == Activity.RESULT_OK ) {
				// The row count is taken once. Every pass deletes index 0, because removeItem
				// shifts the remaining rows up; with 3 rows the three passes each take whatever
				// row sits first.
				int nRowCount = m_adapterForListView.getCount();
				for( int iRow=0; iRow<nRowCount; iRow++ ) {
					//each time (rowIndex == 0)
					int iRcdId = (int)m_adapterForListView.getItemId(0);
	    			//Delete the goods record;
		    	    int iRet = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo,
		    	    			"临时入库单明细","t_goodsin","c_goodsin_id",iRcdId );
		    	    if(iRet != 1) {	
		    	    	Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
		    	    	// The first failed delete stops here. Rows already deleted stay deleted,
		    	    	// and the rest of the rows and the header remain.
		    	    	return ;
		    	    }
		    	    
		    	    m_adapterForListView.removeItem(0);
					m_adapterForListView.notifyDataSetChanged();
					
				}//end-of-for
				
				//now delete the docu-record
				int iRet = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo,
	    	    			"临时入库单","t_docuin","c_docuin_id",m_iCurDocuId);
				if( iRet != 1 ) {
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent intent = new Intent();
				// The request code is sent back as the result code, then the activity closes.
				setResult(REQUEST_CODE_DELETE_DOCU,intent);
				finish();
			}
			
		}else if( requestCode == REQUEST_CODE_APPROVE_DOCU ) {
			if( resultCode == Activity.RESULT_OK ) {
				// Sets the approval flag, stamps the approval time with the server's getdate() and
				// records the current user id.
				String strValues = String.format("c_approve = 1,c_time_approve = getdate(),c_approveuser_id = %d",
						MainActivity.m_lUserId);
				int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
    	    			"临时入库单","t_docuin","c_docuin_id",strValues,m_iCurDocuId);
				if( iRet != 1 ) {
					Toast.makeText(DocuInTempEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				}
				
				//show the approval status
				getAndShowDocuInfo( );
				
				if( iRet == 1 ) {
					Toast.makeText(this, "审批完成!", Toast.LENGTH_SHORT).show();
				}
			}
			
		}else if( requestCode == REQUEST_CODE_GOODS_INFO_GO ) {
			// GoodsInfoGo sends back either a record id for the edit log or a goods id for
			// GoodsOperate; other result codes are ignored.
			if( resultCode == GoodsInfoGo.RESULT_CODE_GO_EDIT_LOG ) {
				Bundle bundle = data.getExtras();
				int iRcdId = bundle.getInt("record_id");
				Intent intent = new Intent();
				intent.setClass(this, EditLog.class);
				intent.putExtra("record_id", iRcdId);
				// The table label tells EditLog which table the record id belongs to.
				intent.putExtra("table_name", "临时入库单明细");
				startActivity(intent);
			
			}else if( resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO ) {
				
            	Bundle bundle = data.getExtras();
				int iGoodsId = bundle.getInt("goods_id");
	    		Intent intent = new Intent();
				intent.setClass(this, GoodsOperate.class);
				intent.putExtra("goods_id", iGoodsId);
				startActivity(intent);
				
			}
		}//end-of-else if( requestCode == REQUEST_CODE_GOODS_INFO_GO )
	}
	
	/**
	 * Writes the picked date to c_time, then reads the header again even if the write failed, so
	 * the shown date matches the server.
	 */
	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
		
			// The picker's month is zero-based, hence the +1. For example, monthOfYear 0 with
			// dayOfMonth 5 yields the suffix "-01-05"; %02d pads single digits.
			String strNewTime = String.format("%d-%02d-%02d", year, (monthOfYear+1), dayOfMonth);
			String strValues = String.format("c_time = '%s'", strNewTime);
			int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
	    			"临时入库单","t_docuin","c_docuin_id",strValues,m_iCurDocuId);
			if( iRet != 1 ) {
				Toast.makeText(DocuInTempEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
	    	}
			
			//show the new time
			getAndShowDocuInfo( );
		}
	};
	
	
	/**
	 * One listener serves all four header buttons, branching on the clicked view's id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int resourceId = v.getId();
			
			if( resourceId == R.id.btnSelectVendor ) {
				onButtonSelectVendor();
				
			}else if( resourceId == R.id.btnModiTime ) {
				onButtonModiTime();
				
			}else if( resourceId == R.id.btnDeleteDocu ) {
				onButtonDeleteDocu();
				
			}else if( resourceId == R.id.btnApprove ) {
				onButtonApprove();
				
			}
		}
	};
	
	private View.OnClickListener onClickListener_OfPrint = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};
	
    /**
     * Closing by this button always reports RESULT_CANCELED to the caller.
     */
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent();
	        setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
	};
	
	/**
	 * The edit right is checked before the approval state, so a user without edit rights sees the
	 * rights message even on an approved document.
	 */
	void onButtonSelectVendor()
	{
		if( ! m_blCanEdit ) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
			
		}else if( m_blApproved ) {
			Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
			
		}else{
			Intent intent = new Intent();
			intent.setClass(this,SelectVendor.class);
			   
			startActivityForResult(intent,REQUEST_CODE_SELECT_VENDOR);
		
		}//end-of-else
	}
	
	void onButtonModiTime()
	{
		if( ! m_blCanEdit ) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
			
		}else if( m_blApproved ) {
			Toast.makeText(this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
			
		}else{
			
			   // The current date is parsed from the shown text. The date parser reads only a
			   // leading yyyy-MM-dd and ignores anything after it; if parsing fails, the picker
			   // starts at the present date held by the Date created above.
			   String strTime = ((TextView)(findViewById(R.id.txtTime))).getText().toString();
			   SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");			   
			   Date dateOfDocu = new Date();
			   try {
				dateOfDocu = dateFormat.parse(strTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			   Calendar timeOfDocu = Calendar.getInstance();
			   timeOfDocu.setTime(dateOfDocu);
			   

		       // Calendar.MONTH is zero-based, the same as the picker expects, so no adjustment is
		       // needed here.
		       DatePickerDialog dialog = new DatePickerDialog(DocuInTempEdit.this, 
		    		   onDateSetListener,   
		    		   timeOfDocu.get(Calendar.YEAR), timeOfDocu.get(Calendar.MONTH), 
		    		   timeOfDocu.get(Calendar.DAY_OF_MONTH));

		       dialog.show();
			
		}//end-of-else
	}
	
	/**
	 * This only asks for confirmation; the details and the header are deleted in onActivityResult
	 * after the dialog returns RESULT_OK.
	 */
	void onButtonDeleteDocu()
	{
		if( ! m_blCanEdit ) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
			
		}else if( m_blApproved ) {
			Toast.makeText(this, "此单据已经审批,不允许删除!", Toast.LENGTH_SHORT).show();
			
		}else{
			Intent intent = new Intent();
			intent.setClass(this, DialogYesNo.class);
			intent.putExtra("message", "确定要删除此单据?");
			intent.putExtra("int_value", 0);
			startActivityForResult(intent, REQUEST_CODE_DELETE_DOCU);
		}//end-of-else
	}
	
	/**
	 * Only the approve right is checked, not the edit right. The header is read again first, so an
	 * approval made elsewhere, or a deleted document, is caught before asking.
	 */
	void onButtonApprove()
	{
		if( ! m_blCanApprove ) {
			Toast.makeText(this, "没有审批权限!", Toast.LENGTH_SHORT).show();
			
		}else {
			//read approval status of the document
			boolean  blDocuExists = getAndShowDocuInfo( );
			if( blDocuExists ) {
				if( m_blApproved ) {
					Toast.makeText(this, "此单据已经审批!", Toast.LENGTH_SHORT).show();
					
				}else {
					Intent intent = new Intent();
					intent.setClass(this, DialogYesNo.class);
					intent.putExtra("message", "确定要审批此单据?");
					intent.putExtra("int_value", 0);
					startActivityForResult(intent, REQUEST_CODE_APPROVE_DOCU);
				}
			}//end-of-if( blDocuExists )
		}//end-of-else
	}
	

	/**
	 * Looks up the vendor by m_iVendorId and uses only the first row found. It sets m_iVendorId
	 * from that row, rounding the text, so "12.0" becomes 12. It then shows the vendor number and
	 * name separated by a space.
	 */
	void showVendorName()
	{
    	ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id",80,Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL,0));
        columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no",80,Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0));
        columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name",80,Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL,0));
        
        String strFilter = "c_vendor_id = "+Integer.toString(m_iVendorId);
        
        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("供货商名称子表","t_vendor", "", "c_vendor_id", 
        		strFilter, "", columnPropertyArr, 0, false, false);
        
    	int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if( iRet != 1 ) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}else {//query OK
			
			int nCount =adapter.getCount();
    	   		for( int i=0; i< nCount; i++ ) {
    		    //get text of c_vendor_name
    	   		m_iVendorId = (int)Math.round(Double.parseDouble(adapter.getItemText(i,0)));
    	   		String strVendorNo = adapter.getItemText(i,1);
    	   		String strVendorName = adapter.getItemText(i,2);
    	   		
   	            TextView txtVendorName =(TextView)(findViewById(R.id.txtVendorName));
   	   		   
   	            String strText = strVendorNo + " "+strVendorName;
   	            txtVendorName.setText(strText);
   	            
   	            break;
   	          }//end of-for(int i=0;i<table.getR...
    		
   	        }//end of-if(  iRet !=  1 )
	};
		 
	/**
	 * Footer with the row count and the sums of the quantity and amount columns, each rounded to
	 * two places; sums of 2.5 and 1 give "3.50".
	 */
	void ShowRowCountAndTotalAmount()
	{
		String strRowCount = Integer.toString( m_adapterForListView.getCount());
	     
		//round the number to two decimal places
		String strTotalQty = "";
		strRowCount += "行";
		strTotalQty  = String.format("%.2f",m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_in_qty")));
	     String strTotalAmount = String.format("%.2f", 
	     		m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_in_taxamount")));

	     TextView txtSum = (TextView)(findViewById(R.id.txtSum));
	     txtSum.setText("合计:  "+strRowCount+"  总数量:"+strTotalQty+"  总金额:"+strTotalAmount);
	}
	
	/**
	 * Reads c_bit_value of the t_profile row named enable_new_goods_on_mobile. It returns true for
	 * any text other than "0", and false when the query fails or the row is missing.
	 */
	boolean getCanAddNewGoods( )
	{
		boolean blCanAddNew = false;
		
	    ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
	    columnPropertyArr.add(new ColumnProperty("值", "c_bit_value", 80, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 4));
	    String strReadFrom = "t_profile";
	    String strFilter = "c_profile_name = 'enable_new_goods_on_mobile'";	     
	    
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("", strReadFrom, "", "c_profile_id", 
	    		 strFilter, "",columnPropertyArr, 0, false, false);
		
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if( iRet != 1 ) {			
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();		
			
		}else if( adapter.getCount() > 0 ) {			
			String strValue = adapter.getFormatedItemTextByColumnNameInDb(0,"c_bit_value");
			if( ! strValue.equals("0") ) {
				blCanAddNew = true;
			}
		}
		
		return blCanAddNew;
	}
	
	/**
	 * Finds the goods id for a barcode in t_goodslib. It returns 0 when no row matches or the
	 * query fails.
	 */
	int getGoodsId_InGoodsLib( String strBarcode ) 
	{
		int iGoodsId = 0;
		
	    ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
	    columnPropertyArr.add(new ColumnProperty("goods_id", "c_goods_id", 80, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 4));
	    String strReadFrom = "t_goodslib";
	    //escape single quotes so the barcode stays a plain literal
	    String strFilter = "c_barcode = '"+String.valueOf(strBarcode).replace("'", "''")+"'";	     
	    
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("货品资料库", strReadFrom, "", "c_goods_id", 
	    		 strFilter, "",columnPropertyArr, 0, false, false);
		
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if( iRet != 1 ) {	
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			
		}else if( adapter.getCount() > 0 ) {
			
			String strGoodsId = adapter.getFormatedItemTextByColumnNameInDb(0,"c_goods_id");
			iGoodsId = Integer.parseInt(strGoodsId);
		}
		
		return iGoodsId;
	}
	
	/**
	 * 
	 * @param tableName
	 * @param indexColumn
	 * @return the id of the first record
	 */
	int getFirstRcdId( String tableName, String indexColumn ) 
	{
		// With a failed query or an empty table the result stays 0. The rows are ordered by
		// indexColumn, so the first record is the one that comes first in that column's order.
		int iRcdId = 0;
		
	    ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
	    columnPropertyArr.add(new ColumnProperty(indexColumn, indexColumn, 0, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 4));
	     
	    DbAccessAdapter adapter = new DbAccessAdapter(this);
	    adapter.setProperties("", tableName, "", indexColumn, 
	    		 "", indexColumn,columnPropertyArr, 1, false, false);
		
	    int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if( iRet != 1 ) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			
		}else if( adapter.getCount() > 0 ) {
			
			String strRcdId = adapter.getFormatedItemTextByColumnNameInDb(0,indexColumn);
			iRcdId = Integer.parseInt(strRcdId);
		}
		
		return iRcdId;
	}
	
	/**
	 * First vendor row with c_is_vendor = 1, in c_vendor_id order. The id text is rounded to an
	 * int, and 0 is returned on failure or when no vendor exists.
	 */
	int getFirstVendorId( ) 
	{
    	ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id",80,Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL,0));
        columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no",80,Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0));
        columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name",80,Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL,0));
        
        String strFilter = "c_is_vendor = 1";
        
        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("供货商名称子表","t_vendor", "", "c_vendor_id", 
        		strFilter, "c_vendor_id", columnPropertyArr, 1, false, false);
		
	    int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if( iRet != 1 ) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			
		}else  {
		  if(adapter.getCount()>0) {//found a valid text
			return (int)Math.round(Double.parseDouble(adapter.getItemText(0,0)));  
		  }
			
		}

		return 0;
	};

	/**
	 * Same pattern as getFirstVendorId, applied to clients flagged c_is_client = 1.
	 */
	int getFirstClientId( ) 
	{
    	ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id",80,Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL,0));
        columnPropertyArr.add(new ColumnProperty("客户编号", "c_client_no",80,Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0));
        columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name",80,Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL,0));
        
        String strFilter = "c_is_client = 1";
        
        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("客户名称子表", "t_client", "", "c_client_id", 
        		strFilter, "c_client_id", columnPropertyArr, 1, false, false);
		
	    int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if( iRet != 1 ) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			
		}else  {
		  if(adapter.getCount()>0) {//found a valid text
			return (int)Math.round(Double.parseDouble(adapter.getItemText(0,0)));  
		  }
			
		}

		return 0;
	};
	
	/**
	 * 
	 * @return true if the document exists
	 */
	boolean getAndShowDocuInfo( )
	{
		// Reads the document number, vendor text, time and approval flag of this document from
		// vw_docuin, stores the number and flag in fields, and fills the title, vendor and time
		// views.
		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
		columnPropertyArr1.add(new ColumnProperty("docuin_no", "c_docuin_no", 80, Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL,0));
		columnPropertyArr1.add(new ColumnProperty("vendor_name", "c_vendor_no_name", 80, Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL,0));
	    columnPropertyArr1.add(new ColumnProperty("c_time", "c_time",80,Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 14));
	    columnPropertyArr1.add(new ColumnProperty("c_approve", "c_approve", 80, Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL,4));

	    String strReadFrom = "vw_docuin";
		   String strFilter1 = "c_docuin_id = "+Integer.toString( m_iCurDocuId );
		    
		   DbAccessAdapter adapter1 = new DbAccessAdapter(this);
	       adapter1.setProperties("临时入库单", strReadFrom, "", "c_docuin_id", strFilter1, "", 
	    		   columnPropertyArr1, 0, false, false);
	     
	       boolean blDocuExists = false;
	       
    	   // When the query fails, false is returned and m_blApproved keeps its earlier value.
    	   int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
    	   if( iRet != 1 ) {
    		   Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
    			
    	   }else{
			   if(adapter1.getCount() > 0) {//found a valid text
				   //get docu.no, vendor name info
				   m_strDocuNo = adapter1.getFormatedItemTextByColumnNameInDb(0,"c_docuin_no");
				   String strVendorNo = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_vendor_no_name");
				   String strTime = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_time");
				   // The approval flag is read unformatted and compared with "0"; every other
				   // text, e.g. "1", marks the document approved.
				   String strApprove = adapter1.getItemTextByColumnNameInDb(0, "c_approve");
					
				   if( strApprove.equals("0")) {
						m_blApproved = false;
					}else {
						m_blApproved = true;
					}
					
					blDocuExists = true;
					
					TextView txtTitle = (TextView)(findViewById(R.id.txtTitle));
					txtTitle.setText("修改临时入库单    单号:"+m_strDocuNo);
					
					TextView txtVendorName = (TextView)(findViewById(R.id.txtVendorName));
					txtVendorName.setText(strVendorNo);
					
					TextView txtTime = (TextView)(findViewById(R.id.txtTime));
					txtTime.setText(strTime);
					
			   }else {
					
				    Toast.makeText(this, "该单据已经不存在!", Toast.LENGTH_SHORT).show();
				    blDocuExists = false;
			   }
    	   }//end-of-else
    	   
		   return blDocuExists;
	};
	
	/**
	 * Members of user group 1 get both rights without a query. Other groups read c_edit and
	 * c_enable_approve for this sub-module from vw_subpopedom, and any value other than "0" grants
	 * the right.
	 */
	void getPopedom()
	{
		if(  MainActivity.m_lUserGroupId  ==  1 ) {//超级管理员
			m_blCanEdit = true;
			m_blCanApprove = true;
			
		}else {
			//query popedom for sub module
	    	ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
	    	columnPropertyArr1.add(new ColumnProperty("值", "c_edit", 80, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 4));
	    	columnPropertyArr1.add(new ColumnProperty("值", "c_enable_approve", 80, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 4));
	    	
	    	String strReadFrom = "vw_subpopedom";
	    	// The group id fills %d, and the sub-module name is a fixed literal matched against
	    	// c_submodule_name.
	    	String strFilter1 = String.format("c_usergroup_id = %d and c_submodule_name = '临时入库单'", MainActivity.m_lUserGroupId);
	    	
	    	DbAccessAdapter adapter1 = new DbAccessAdapter(this);
	    	adapter1.setProperties("", strReadFrom, "", "c_subpopedom_id", 
	    			 strFilter1, "",columnPropertyArr1, 0, false, false);
	    	
	    	int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
	    	if( iRet != 1 ) {			
	    		Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();		
	    		
	    	}else if( adapter1.getCount() > 0 ) {			
	    		
	    		String strValue1 = adapter1.getFormatedItemTextByColumnNameInDb(0,"c_edit");
	    		if( strValue1.equals("0") ) {
	    			m_blCanEdit = false;
	    			
	    		}else {
	    			m_blCanEdit = true;
	    		}
	    		
	    		String strValue2 = adapter1.getFormatedItemTextByColumnNameInDb(0,"c_enable_approve");
	    		if( strValue2.equals("0") ) {
	    			m_blCanApprove = false;
	    			
	    		}else {
	    			m_blCanApprove = true;
	    		}
	    	}
		}
	}
	
}
