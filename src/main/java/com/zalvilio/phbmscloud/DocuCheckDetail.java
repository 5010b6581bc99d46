/*
 * Shows one stock-check document: a header (number, date, approval and effective state) and its
 * detail rows, both read from database views through DbAccessAdapter and the shared
 * MainActivity.m_dbAccess connection. onCreate first loads the user's permissions with getPopedom,
 * then checks and shows the header with getAndShowDocuInfo, and only then queries the rows for the
 * document id. The date, approve, effective, delete and recalculate buttons test the permission
 * flags and the state flags, then open DialogYesNo with startActivityForResult. onActivityResult
 * runs the matching SQL update or stored procedures as a chain in which each step runs only when
 * the previous call returned 1. After a change the rows are requeried and the totals line is
 * rebuilt.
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

public class DocuCheckDetail extends Activity {
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	private TextView m_txtTime;	
	/**
	 * Id of the shown document, taken from the "docucheck_id" extra, or 0 if the extra is absent.
	 * Every header query, row filter, update and procedure call in this class keys on it.
	 */
	private int m_iCurDocuId = 0;
	
    /**
     * Set by getAndShowDocuInfo from the c_approve and c_effective columns. Any text other than
     * "0" counts as true, and the values go stale until the next call.
     */
    boolean m_blApproved = false;
    boolean m_blEffective = false;

	/**
	 * Position of the last tapped or long-pressed row. The GoodsCheckDetail result branch
	 * requeries only this row, so it must still point at the row that was opened.
	 */
	private int m_iCurRow = 0;
	boolean m_blDocuExists = false;

	/**
	 * The delete code is also passed to setResult as the result code when the document is deleted,
	 * so the caller receives 19031 rather than RESULT_OK.
	 */
	public static final int REQUEST_CODE_DELETE_DOCU = 19031;
	public static final int REQUEST_CODE_APPROVE_DOCU = 19032;      
	public static final int REQUEST_CODE_DOCU_EFFECTIVE = 19033;     
	public static final int REQUEST_CODE_DOCU_CALCULATE = 19034;   
	public static final int REQUEST_CODE_GOODS_CHECK_DETAIL = 1941;  
	
	/**
	 * Column list shared by the header list and the data adapter, so its order fixes the column
	 * positions on both.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Built with a null context; onCreate sets m_context before the adapter is configured or
	 * queried.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	boolean mCanAddNewGoods = false;	
	/**
	 * Both flags start false and only getPopedom sets them, so every guarded action is refused
	 * until it has run.
	 */
	boolean m_blCanEdit = false;
	boolean m_blCanApprove = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docu_check_detail);
		
		Intent intent = getIntent();
		m_iCurDocuId = intent.getIntExtra("docucheck_id", 0);  
		// Record id to select after loading when greater than 0; with the default of 0 the
		// selection is left as it is.
		int iTempRcdId = intent.getIntExtra("temp_record_id", 0);
		
        // Must run before any button can be used, because the click handlers read the flags it
        // sets.
        getPopedom();
	    m_txtTime = (TextView)findViewById(R.id.txtTime);	
		
		ImageButton btnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(onClickListener_OfGoBack);
		
		Button btnModiTime = (Button)findViewById(R.id.btnModiTime);
		btnModiTime.setOnClickListener(onClickListenerModiTime);	
		
		Button btnDeleteDocu = (Button)findViewById(R.id.btnDeleteDocu);	
		btnDeleteDocu.setOnClickListener(onClickListenerDeleteDocu);	
		
		Button btnApprove = (Button)findViewById(R.id.btnApprove);	
		btnApprove.setOnClickListener(onClickListenerApprove);			
		
		Button btnEffective = (Button)findViewById(R.id.btnEffective);	
		btnEffective.setOnClickListener(onClickListenerEffective);		
		
		Button btnCalculate = (Button)findViewById(R.id.btnCalculate);	
		btnCalculate.setOnClickListener(onClickListenerCalculate);			

        m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);
        
        m_columnPropertyArr.clear();
        // Ten columns are defined. ShowRowCountAndTotalAmount finds c_goodscheck_profit and
        // c_profit_amount by their database names, so renaming either one breaks the totals line.
        m_columnPropertyArr.add(new ColumnProperty("批次ID","c_goodsin_id",0,Gravity.CENTER,4)); 
        m_columnPropertyArr.add(new ColumnProperty("资料ID","c_goods_id",60,Gravity.CENTER,4)); 
        m_columnPropertyArr.add(new ColumnProperty("品名","c_goods_name",0,Gravity.LEFT,0)); 
        m_columnPropertyArr.add(new ColumnProperty("单位","c_goodsunit_name",0,Gravity.CENTER,0)); 
        m_columnPropertyArr.add(new ColumnProperty("规格","c_goods_packspec",0,Gravity.LEFT,0)); 
        m_columnPropertyArr.add(new ColumnProperty("帐面数量","c_account_qty",80,Gravity.RIGHT,4)); 
        m_columnPropertyArr.add(new ColumnProperty("实际数量","c_actual_qty",80,Gravity.RIGHT,4)); 
        m_columnPropertyArr.add(new ColumnProperty("损益数量","c_goodscheck_profit",80,Gravity.RIGHT,4)); 
        m_columnPropertyArr.add(new ColumnProperty("进价","c_in_price_of_tax",0,Gravity.RIGHT,6)); 
        m_columnPropertyArr.add(new ColumnProperty("损益金额","c_profit_amount",100,Gravity.RIGHT,6)); 
        
        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        adapterOfColumn.setColumnProperty(m_columnPropertyArr,m_adapterForListView); 
        m_listViewOfColumn.setAdapter(adapterOfColumn);
    	
    	m_adapterForListView.m_context = this;
		// The adapter is first configured with the filter c_docucheck_id = 0 and an empty sixth
		// argument, then attached to the list. No query runs on it at this point.
		m_adapterForListView.setProperties("盘点单明细","vw_goodscheck","t_goodscheck","c_goodscheck_id","c_docucheck_id = 0","",m_columnPropertyArr,0,false,false);       
        m_listViewOfData.setAdapter(m_adapterForListView);
        
        m_listViewOfData.setOnItemClickListener(onItemClickListener);
        m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
        // False when the header query fails or returns no row; in that case the detail rows are
        // never queried.
        m_blDocuExists = getAndShowDocuInfo();	
        
   	    String strFilter;
   	    strFilter = String.format("c_docucheck_id = %d",m_iCurDocuId);
		// Same configuration with the real document filter; the sixth argument now lists
		// c_goods_id,c_goodsin_id.
		m_adapterForListView.setProperties("盘点单明细","vw_goodscheck","t_goodscheck","c_goodscheck_id",strFilter,"c_goods_id,c_goodsin_id",m_columnPropertyArr,0,false,false);       
	    
		if ( m_blDocuExists == true) {
			// As everywhere in this class, a return of 1 means success; any other value shows the
			// adapter's error text.
			int nQueryResult = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
			if ( nQueryResult != 1){
				Toast.makeText(DocuCheckDetail.this,m_adapterForListView.m_strErrMsg,Toast.LENGTH_SHORT).show();
			}		
			if (iTempRcdId > 0) {
      	              m_adapterForListView.setCurRowByItemId(iTempRcdId);  
	        }
		}
       
		// Runs even when the document was not found, giving totals over whatever rows the adapter
		// holds.
		ShowRowCountAndTotalAmount();		
	}
	
    /**
     * Tapping a row makes it current and opens GoodsCheckDetail for that record, passing the
     * approved and edit flags. The result is handled by the REQUEST_CODE_GOODS_CHECK_DETAIL
     * branch.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){   
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  	
               	m_adapterForListView.setCurRow(position);	
               	m_iCurRow = position;
            	// The adapter's item id is the record id of the detail row, narrowed from long to
            	// int.
            	int iRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);   	
            	
           	    Intent intent = new Intent();
	    	    intent.setClass(DocuCheckDetail.this,GoodsCheckDetail.class);
	    	    intent.putExtra("online_edit",true); 
	    	    intent.putExtra("goodscheck_id",iRcdId); 
	    	    intent.putExtra("approved",m_blApproved); 
	    	    intent.putExtra("edit",m_blCanEdit); 
	    	    startActivityForResult(intent,REQUEST_CODE_GOODS_CHECK_DETAIL);  	    	            	    	 
        }
    };
     
    //长按事件-浏览资料
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener(){   
        // Returning true consumes the long press, so the item-click handler does not also open the
        // detail screen.
        @Override  
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {  
        	m_adapterForListView.setCurRow(position);	
        	m_iCurRow = position;
        	
    		// The goods id is read as text from column c_goods_id and goes through StringToDouble
    		// before the int cast, so a value like "125" becomes 125.
    		String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position,"c_goods_id");		
    		int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);     
        	
            //弹出资料浏览界面
    	    Intent intent = new Intent();
    	    intent.setClass(DocuCheckDetail.this,GoodsOperate.class);
    	    intent.putExtra("goods_id",iGoodsId); 
    	    startActivity(intent);        	
            return true;    
        }      
    
    };   
    
	/**
	 * The four confirmation codes act only on RESULT_OK. The GoodsCheckDetail branch runs for any
	 * result code, including a cancelled one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	String strValues,strSqlCmd;
    	int nUpdateResult;
		
	    if (requestCode == REQUEST_CODE_APPROVE_DOCU && resultCode == RESULT_OK) { 
		    // getdate() is part of the SQL text, so the approval time is taken on the database
		    // side. The approver is the logged-in user id.
		    strValues = String.format("c_approve = 1,c_time_approve = getdate(),c_approveuser_id = %d",MainActivity.m_lUserId);
		    nUpdateResult = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,"盘点单","t_docucheck","c_docucheck_id",strValues,m_iCurDocuId);
			if (nUpdateResult != 1) { 
				 Toast.makeText(DocuCheckDetail.this,MainActivity.m_dbAccess.m_loginInfo.mErrMsg,Toast.LENGTH_SHORT).show();
			}           
			// The header is reloaded whether or not the update succeeded, so m_blApproved matches
			// the database either way.
			getAndShowDocuInfo();	
			if (nUpdateResult == 1) {
				Toast.makeText(DocuCheckDetail.this,"审批完成!",Toast.LENGTH_SHORT).show();	
			}
			
	    } else if ( requestCode == REQUEST_CODE_DELETE_DOCU && resultCode == RESULT_OK) { 
	    	// The document id is appended to the procedure call as plain text.
	    	strSqlCmd = String.format("p_delete_check_docu %d",m_iCurDocuId);
			nUpdateResult = MainActivity.m_mainActivity.sqlExecProcedure(MainActivity.m_dbAccess.m_loginInfo,strSqlCmd);
			if (nUpdateResult != 1) { 
				Toast.makeText(DocuCheckDetail.this,MainActivity.m_dbAccess.m_loginInfo.mErrMsg,Toast.LENGTH_SHORT).show();
			} else {
				//更新库存
				nUpdateResult = MainActivity.m_mainActivity.sqlExecProcedure(MainActivity.m_dbAccess.m_loginInfo,"p_reset_goods_store_for_all");
				if (nUpdateResult != 1) {
					Toast.makeText(this,MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				}    	
				Intent intent = new Intent();
    	    	// Result code 19031 tells the caller the document is gone; go-back returns
    	    	// RESULT_CANCELED instead.
    	    	setResult(REQUEST_CODE_DELETE_DOCU, intent);
    	    	finish();
			}

	    }else if ( requestCode == REQUEST_CODE_DOCU_EFFECTIVE && resultCode == RESULT_OK ) {
		    strValues = String.format("c_effective = 1",MainActivity.m_lUserId);
		    // Order of steps: mark effective, reset the book quantities for this document, reset
		    // stock for all goods, update the reference profit quantities, requery the rows, then
		    // refresh the header and totals. The chain stops at the first result other than 1 and
		    // shows that error; the shown code does not undo earlier steps.
		    int nRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,"盘点单","t_docucheck","c_docucheck_id",strValues,m_iCurDocuId);
			if (nRet != 1) { 
				 Toast.makeText(DocuCheckDetail.this,MainActivity.m_dbAccess.m_loginInfo.mErrMsg,Toast.LENGTH_SHORT).show();				 
			}else {
				//更新账面数量	
				strSqlCmd = String.format("p_reset_check_account_qty %d",m_iCurDocuId);
			    nRet = MainActivity.m_mainActivity.sqlExecProcedure(MainActivity.m_dbAccess.m_loginInfo,strSqlCmd);
			    if (nRet != 1) { 
				    Toast.makeText(DocuCheckDetail.this,MainActivity.m_dbAccess.m_loginInfo.mErrMsg,Toast.LENGTH_SHORT).show();
			    }else {	
			        //更新库存
			        nRet = MainActivity.m_mainActivity.sqlExecProcedure(MainActivity.m_dbAccess.m_loginInfo,"p_reset_goods_store_for_all");
				    if (nRet != 1) {
				 	   Toast.makeText(DocuCheckDetail.this,MainActivity.m_dbAccess.m_loginInfo.mErrMsg,Toast.LENGTH_SHORT).show();  
				    }    else {//更新参考损益数量								
	                    nRet = MainActivity.m_mainActivity.sqlExecProcedure(MainActivity.m_dbAccess.m_loginInfo,"p_update_goodscheck_input_qty");
				        if (nRet != 1) {
				 	        Toast.makeText(DocuCheckDetail.this,MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();  
				        }  else {  
				            nRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
			                if ( nRet != 1 ){
				                 Toast.makeText(DocuCheckDetail.this,m_adapterForListView.m_strErrMsg,Toast.LENGTH_SHORT).show();
			                } else	{				
			    	            getAndShowDocuInfo();
			                    ShowRowCountAndTotalAmount();
			    	            Toast.makeText(DocuCheckDetail.this,"生效完成!",Toast.LENGTH_SHORT).show();
			                }
						}
					}				    
			    }
			}
	    } else if ( requestCode == REQUEST_CODE_DOCU_CALCULATE && resultCode == RESULT_OK) { 
		   	//更新账面数量	
			strSqlCmd = String.format("p_reset_check_account_qty %d",m_iCurDocuId);
		    nUpdateResult = MainActivity.m_mainActivity.sqlExecProcedure(MainActivity.m_dbAccess.m_loginInfo,strSqlCmd);
			if (nUpdateResult != 1) { 
				Toast.makeText(DocuCheckDetail.this,MainActivity.m_dbAccess.m_loginInfo.mErrMsg,Toast.LENGTH_SHORT).show();
			}else {
				//更新库存
				nUpdateResult = MainActivity.m_mainActivity.sqlExecProcedure(MainActivity.m_dbAccess.m_loginInfo,"p_reset_goods_store_for_all");
				if (nUpdateResult != 1) {
					Toast.makeText(this,MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				}    else {
    			    //更新参考损益数量								
                    nUpdateResult = MainActivity.m_mainActivity.sqlExecProcedure(MainActivity.m_dbAccess.m_loginInfo,"p_update_goodscheck_input_qty");
	                if (nUpdateResult != 1) {
		                Toast.makeText(DocuCheckDetail.this,MainActivity.m_dbAccess.m_loginInfo.mErrMsg,Toast.LENGTH_SHORT).show();  
	                }else {
	    	            nUpdateResult = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
			            if ( nUpdateResult != 1 ){
				             Toast.makeText(DocuCheckDetail.this,m_adapterForListView.m_strErrMsg,Toast.LENGTH_SHORT).show();
			            } else	{				
	                        ShowRowCountAndTotalAmount();
			                Toast.makeText(DocuCheckDetail.this,"计算完成!",Toast.LENGTH_SHORT).show();
			            }
		            }
				}
			}
        } else if (requestCode == REQUEST_CODE_GOODS_CHECK_DETAIL) {
        	// Requeries only the current row rather than the whole list, then redraws the list and
        	// recomputes the totals.
        	nUpdateResult = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView,m_iCurRow);
			if (nUpdateResult != 1) { 
				Toast.makeText(DocuCheckDetail.this,m_adapterForListView.m_strErrMsg,Toast.LENGTH_SHORT).show();
			}	
    	    m_adapterForListView.notifyDataSetChanged();			//更新ListView
    		ShowRowCountAndTotalAmount();
    	    return;	    	        	    		 
    	} 		
	}

	/**
	 * With edit permission these three methods do nothing; without it they only show the
	 * no-permission message.
	 */
	void onButtonEnter(){
		if (!m_blCanEdit) {
			Toast.makeText(DocuCheckDetail.this,"没有修改权限!",Toast.LENGTH_SHORT).show(); 
		}
	}

	void onButtonScan(){
		if (!m_blCanEdit) {
			Toast.makeText(DocuCheckDetail.this,"没有修改权限!",Toast.LENGTH_SHORT).show(); 
		}        
	}		
	

	void onButtonModiTime(){
		if (!m_blCanEdit) {
			Toast.makeText(DocuCheckDetail.this,"没有修改权限!",Toast.LENGTH_SHORT).show(); 
		}
	}
    
	/**
	 * Builds the row count and the sums of the profit quantity and profit amount columns, each
	 * with two decimals. For example, three rows with amounts 1.5, -3.25 and 0 show 3 rows and an
	 * amount of -1.75.
	 */
	void ShowRowCountAndTotalAmount(){
		String strRowCount = Integer.toString(m_adapterForListView.getCount()) + "行";
		String strTotalQty = String.format("%.2f",m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_goodscheck_profit")));			
	    String strTotalAmount = String.format("%.2f",m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_profit_amount")));  

	    TextView mTextView = (TextView)findViewById(R.id.txtSum);
	       
	    mTextView.setText("合计:  " + strRowCount  + "  损益数量:" + strTotalQty + "  损益金额:" + strTotalAmount);
	}       
    
    /**
     * Closes with RESULT_CANCELED and an empty intent.
     */
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener(){
    	public void onClick(View v) {
    		//设置返回值
    	    Intent intent = new Intent();
    	    setResult(RESULT_CANCELED, intent);
    	    finish();
    	}
    };	
    
    //调整日期
    private View.OnClickListener onClickListenerModiTime = new View.OnClickListener(){ 
    	// Before the picker opens, three conditions must hold: edit permission, a successful
    	// header reload (which also refreshes m_blApproved), and a document that is not approved.
    	public void onClick(View v) {
    		if (!m_blCanEdit) {
    			Toast.makeText(DocuCheckDetail.this,"没有修改权限!",Toast.LENGTH_SHORT).show(); 
    			return;
    		}

			if (getAndShowDocuInfo() == false) {
				return;
			}	
    		
    		if ( m_blApproved){
    		    Toast.makeText(DocuCheckDetail.this,"此单据已经审批!",Toast.LENGTH_SHORT).show(); 
    		} else {
    	        // The date is parsed from the displayed text as yyyy-MM-dd. If parsing fails,
    	        // dateOfDocu keeps the current date, so the picker opens on today.
    	        String strTime = ((TextView)findViewById(R.id.txtTime)).getText().toString();  		
    	        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
    	        Date dateOfDocu = new Date();
    	        try {
    	        	dateOfDocu = dateformat.parse(strTime);
    	        } catch( ParseException ex) {
    	        	ex.printStackTrace();
    	        }
    		    Calendar timeOfDocu = Calendar.getInstance();
    		    // Calendar.MONTH is zero-based, and so is the picker's month argument, so the
    		    // value is passed through unchanged.
    		    timeOfDocu.setTime(dateOfDocu);
    		
            //弹出日期选择对话框
            DatePickerDialog dialog = new DatePickerDialog(DocuCheckDetail.this,
            		onDateSetListener,
                    timeOfDocu.get(Calendar.YEAR),timeOfDocu.get(Calendar.MONTH),timeOfDocu.get(Calendar.DAY_OF_MONTH));
            dialog.show();
    		}
    	}
    };
    
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
    	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
            // The picker's month is zero-based, hence the +1. Month index 0 and day 5 give
            // "-01-05" after the year.
            String strNewTime = String.format("%d-%02d-%02d",year,monthOfYear + 1,dayOfMonth);
    		// The date is embedded in the SQL text between single quotes.
    		String strValues = String.format("c_time = '%s'",strNewTime);
    		int nUpdateResult = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,"盘点单","t_docucheck","c_docucheck_id",strValues,m_iCurDocuId);
    		if (nUpdateResult != 1) {
                 Toast.makeText(DocuCheckDetail.this,MainActivity.m_dbAccess.m_loginInfo.mErrMsg,Toast.LENGTH_SHORT).show();
    		}            
		    // Reloaded even after a failed update, so the date field shows what the database
		    // holds.
		    getAndShowDocuInfo();		   
    	}
	};  	
    
    //批准
    private View.OnClickListener onClickListenerApprove = new View.OnClickListener(){         
    	// Approval needs the approve permission, an existing document and a document not yet
    	// approved; the update itself happens in onActivityResult.
    	public void onClick(View v) {  

    		if (!m_blCanApprove) {
    			Toast.makeText(DocuCheckDetail.this,"没有审批权限!",Toast.LENGTH_SHORT).show(); 
    			return;
    		}

			if (getAndShowDocuInfo() == false) {
				return;
			}	
    		
    		if ( m_blApproved){
    		    Toast.makeText(DocuCheckDetail.this,"此单据已经审批!",Toast.LENGTH_SHORT).show(); 
    		} else {
    		    //弹出确认界面  
    		    Intent intent = new Intent();
    		    intent.setClass(DocuCheckDetail.this, DialogYesNo.class);
    		    intent.putExtra("message", "确定要审批此单据?");
    		    intent.putExtra("int_value",0);  					    	 
    		    startActivityForResult(intent,REQUEST_CODE_APPROVE_DOCU);
    		}
    	}
    };      
    
    //设置生效
    private View.OnClickListener onClickListenerEffective = new View.OnClickListener(){         
    	// Checks edit permission and the effective flag only; whether the document is approved
    	// does not matter here.
    	public void onClick(View v) {  
    		if (!m_blCanEdit) {
    			Toast.makeText(DocuCheckDetail.this,"没有修改权限!",Toast.LENGTH_SHORT).show(); 
    			return;
    		}
    		
			if (getAndShowDocuInfo() == false) {
				return;
			}	
    		
            if ( m_blEffective){
            	Toast.makeText(DocuCheckDetail.this,"此单据已经生效!",Toast.LENGTH_SHORT).show(); 
    		} else {
    		    //弹出确认界面  
    		    Intent intent = new Intent();
    		    intent.setClass(DocuCheckDetail.this, DialogYesNo.class);
    		    intent.putExtra("message", "确定要单据生效?");
    	        intent.putExtra("int_value",0);   			
    		    startActivityForResult(intent,REQUEST_CODE_DOCU_EFFECTIVE);
    		}
    	}
    };        
    
    //删除单据
    private View.OnClickListener onClickListenerDeleteDocu = new View.OnClickListener(){         
    	// Unlike the other handlers, this one does not reload the header first, so the state flags
    	// come from the last reload.
    	public void onClick(View v) {
    		if (!m_blCanEdit) {
    			Toast.makeText(DocuCheckDetail.this,"没有修改权限!",Toast.LENGTH_SHORT).show(); 
    			return;
    		}
    				    		
            if ( m_blApproved){
            	Toast.makeText(DocuCheckDetail.this,"此单据已经审批,不允许删除!",Toast.LENGTH_SHORT).show(); 
            } else if ( m_blEffective){
            	Toast.makeText(DocuCheckDetail.this,"此单据已经生效,不允许删除!",Toast.LENGTH_SHORT).show(); 
    		} else {
    		    //弹出确认界面  
    		    Intent intent = new Intent();
    		    intent.setClass(DocuCheckDetail.this, DialogYesNo.class);
    		    intent.putExtra("message", "确定要删除此单据?");
    	        intent.putExtra("int_value",0);   								
    		    startActivityForResult(intent,REQUEST_CODE_DELETE_DOCU);
    		}
    	}
    };	    
		
    //重新计算
    private View.OnClickListener onClickListenerCalculate = new View.OnClickListener(){         
    	// Only edit permission is checked; recalculation is offered whatever the approval or
    	// effective state.
    	public void onClick(View v) {        		
    		if (!m_blCanEdit) {
    			Toast.makeText(DocuCheckDetail.this,"没有修改权限!",Toast.LENGTH_SHORT).show(); 
    			return;
    		}
    		
    	    //弹出确认界面  
    	    Intent intent = new Intent();
    	    intent.setClass(DocuCheckDetail.this, DialogYesNo.class);
    	    intent.putExtra("message", "确定要重新计算账面库存?");
    	    intent.putExtra("int_value",0);  					    	 
    	    startActivityForResult(intent,REQUEST_CODE_DOCU_CALCULATE);
    	}
    };      
    
    /**
     * Queries vw_docucheck for the current id through a temporary adapter. It returns false, with
     * a message, on a query error or when no row comes back, and the state flags then keep their
     * old values. Otherwise it reads the first row, sets the two flags and fills in the title and
     * date.
     */
    boolean getAndShowDocuInfo() { //返回true表示单据存在
 		boolean blResult = true;
   	    ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
   	    columnPropertyArr.add(new ColumnProperty("docucheck_no","c_docucheck_no",80,Gravity.CENTER,0)); 
        columnPropertyArr.add(new ColumnProperty("c_time","c_time",80,Gravity.CENTER,14)); 
        columnPropertyArr.add(new ColumnProperty("c_approve","c_approve",80,Gravity.CENTER,4)); 
        columnPropertyArr.add(new ColumnProperty("c_effective","c_effective",80,Gravity.CENTER,4)); 
        
        String strReadFrom = "vw_docucheck";
   	    String strFilter = "c_docucheck_id = " + Integer.toString(m_iCurDocuId);
    	DbAccessAdapter adapterDocu = new DbAccessAdapter(this);       
    	adapterDocu.setProperties("盘点单",strReadFrom,"","c_docucheck_id",strFilter,"",columnPropertyArr,0,false,false);  
		int nQueryResult = MainActivity.m_dbAccess.queryDataForAdapter(adapterDocu);
		if ( nQueryResult != 1){
			Toast.makeText(this,adapterDocu.m_strErrMsg,Toast.LENGTH_SHORT).show();
			blResult = false;
		} else {
		    if (adapterDocu.getCount() <= 0) {
			    Toast.makeText(this,"该单据已经不存在!",Toast.LENGTH_SHORT).show();
			    blResult = false;
		    } else {				        	
			    //显示单头信息
			    String strDocuNo = adapterDocu.getFormatedItemTextByColumnNameInDb(0,"c_docucheck_no");
			    String strTime = adapterDocu.getFormatedItemTextByColumnNameInDb(0,"c_time");
			    // Raw text, not formatted, is compared with "0"; an empty or any other value sets
			    // the flag to true.
			    String strApprove = adapterDocu.getItemTextByColumnNameInDb(0,"c_approve");
			    String strAccepted = adapterDocu.getItemTextByColumnNameInDb(0,"c_effective");
			    
	            if ( strApprove.equals("0") ) {
                    m_blApproved = false;
                } else {
                	m_blApproved = true;
                }
	            
	            if ( strAccepted.equals("0") ) {
                    m_blEffective = false;
                } else {
                	m_blEffective = true;
                }	     
	            
	            TextView mTextViewTitle = (TextView)findViewById(R.id.txtTitle);
	            mTextViewTitle.setText("盘点单详情    单号:" + strDocuNo);
	            
	            TextView mTextViewTime = (TextView)findViewById(R.id.txtTime);
	            mTextViewTime.setText(strTime);
		    }
		}           	
	
		return blResult;
    }
    
	/**
	 * Members of user group 1 get both rights. Other users get them from the first vw_subpopedom
	 * row for their group and this module. When the query fails or finds no row, both flags stay
	 * false.
	 */
	void getPopedom(){
		//用户组1具有所有权限
		if ( MainActivity.m_lUserGroupId == 1){
			m_blCanEdit = true;
			m_blCanApprove = true;
		} else {
   	        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
   	        columnPropertyArr.add(new ColumnProperty("值","c_edit",80,Gravity.CENTER,4)); 
   	        columnPropertyArr.add(new ColumnProperty("值","c_enable_approve",80,Gravity.CENTER,4)); 
   	        
   	        String strReadFrom = "vw_subpopedom";
   	        String strFilter = String.format("c_usergroup_id = %d and c_submodule_name = '盘点单'",MainActivity.m_lUserGroupId);
   	    	DbAccessAdapter adapterPopedom = new DbAccessAdapter(this);       
   	    	adapterPopedom.setProperties("",strReadFrom,"","c_subpopedom_id",strFilter,"",columnPropertyArr,0,false,false);  
	    	
		    int nQueryResult = MainActivity.m_dbAccess.queryDataForAdapter(adapterPopedom);
		    if ( nQueryResult != 1){
			    Toast.makeText(DocuCheckDetail.this,adapterPopedom.m_strErrMsg,Toast.LENGTH_SHORT).show();
		    } else {
		        if (adapterPopedom.getCount() > 0) {			
			        // Formatted text is compared with "0"; any other text grants the right.
			        String strEdit = adapterPopedom.getFormatedItemTextByColumnNameInDb(0,"c_edit");
			        String strEnableApprove = adapterPopedom.getFormatedItemTextByColumnNameInDb(0,"c_enable_approve");
			        			
                    if ( strEdit.equals("0") ) {
                        m_blCanEdit = false;
                    } else {
                    	m_blCanEdit = true;
                    }
                    
                    if ( strEnableApprove.equals("0") ) {
                        m_blCanApprove = false;
                    } else {
                    	m_blCanApprove = true;
                    }   		
		        }
		    }
		}			
	}    
}
