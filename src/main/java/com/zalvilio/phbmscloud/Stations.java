/*
 * Lists stations from the database in a two-part table and opens an add, edit or log screen for
 * them. The header list and the data list are built from one shared column list, and the data
 * adapter is filled once, through MainActivity.m_dbAccess, in onCreate. A tap or long press stores
 * the row in m_iCurRow before launching the child screen, and onActivityResult later uses that row
 * to requery the edited record or drop a removed one. Whether add and edit are allowed is worked
 * out once, at creation, by getCanEdit.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

// 站点管理
public class Stations extends Activity {

	/**
	 * Each request code is matched in onActivityResult to tell an add result from an edit result,
	 * so the two values must stay different.
	 */
	public static final int REQUEST_CODE_ADD_STATION  = 2271;    //增加站点
	public static final int REQUEST_CODE_MODI_STATION = 2272;    //修改站点
	
	private ListView m_listViewOfColumn;     //表格列名
	private ListView m_listViewOfData;       //表格数据
	/**
	 * Set once in onCreate; it gates the add button and is passed to the edit screen, so a rights
	 * change takes effect only when this screen is recreated.
	 */
	boolean m_blCanEdit = false;             //是否可修改
	/**
	 * Stays -1 until a query returns rows; the click handlers overwrite it and onActivityResult
	 * reads it to find the row to requery or remove.
	 */
	int m_iCurRow = -1;                      //当前记录号
	
	private ArrayList<ColumnProperty>m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Built with no context; onCreate assigns this activity as its context before attaching it to
	 * the list.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.stations);
		
		// Runs before the layout's adapters are set up, so a failing rights query shows its toast
		// while the screen is still being built.
		m_blCanEdit = getCanEdit();      //判断是否有增加、修改和删除的权限
		
		Intent intent = this.getIntent();    //得到intent
		
        //返回
        ImageButton btnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(onClickListener_OfGoBack);
        
        //增加
        Button btnAdd = (Button)findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(onClickListener_OfAdd);
        
        m_listViewOfColumn = (ListView)this.findViewById(R.id.listViewOfColumn);  //表格列名
        m_listViewOfData = (ListView)this.findViewById(R.id.listViewOfData);      //表格数据

        m_columnPropertyArr.clear();
        m_columnPropertyArr.add(new ColumnProperty("station_id","c_station_id",0,17,4));
        m_columnPropertyArr.add(new ColumnProperty("名称","c_station_name",0,3,0));
        m_columnPropertyArr.add(new ColumnProperty("注册号","c_regist_no",120,3,0));
        m_columnPropertyArr.add(new ColumnProperty("备注","c_memo",80,3,0));

        //设置表格列名
        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        // The header adapter gets the same property list and the data adapter, so header and data
        // columns come from one definition.
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);
        
        //设置表格数据
        m_adapterForListView.m_context = this; 
        // The first argument, the module title, is the same text later sent to EditLog as
        // table_name on long press.
        m_adapterForListView.setProperties("站点管理",
        		                           "vw_station",
        		                           "t_station",
        		                           "c_station_id","",
        		                           "c_station_id",
        		                           m_columnPropertyArr,
        		                           0,false,false); 
		m_listViewOfData.setAdapter(m_adapterForListView);
		
		//连接事件
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		
		//连接事件 长按事件
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);    
		
		//填充数据
	    int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
	    // Any return other than 1 counts as failure; the screen stays open with whatever the
	    // adapter holds and only the adapter's error text is shown.
	    if (iRet != 1) {
			Toast.makeText(this,m_adapterForListView.m_strErrMsg, 
					       Toast.LENGTH_SHORT).show();
        }
	    
        // Selects the first row once data is present, so m_iCurRow is -1 only when the list is
        // empty.
        if (m_adapterForListView.getCount() > 0) {
        	m_iCurRow = 0;
        }	
	}
	
	//返回前一个Activity
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
	   public void onClick(View v) {
		   Intent intent = new Intent();
		   // Always reports cancel with an empty intent, so the caller gets no data back from this
		   // screen.
		   Stations.this.setResult(Activity.RESULT_CANCELED,intent);
		   Stations.this.finish();
   	   }
	};

    //添加登录机
	private View.OnClickListener onClickListener_OfAdd = new View.OnClickListener() {
	   public void onClick(View v) {
		   // Rights are checked here rather than in AddStation, so a user without them never
		   // reaches the add form.
		   if (!m_blCanEdit) { 
	    	   Toast.makeText(Stations.this,"没有权限!",Toast.LENGTH_SHORT).show();	
		       return;
		   }
		   
		   Intent intent = new Intent();
		   intent.setClass(Stations.this, AddStation.class);   
           startActivityForResult(intent, REQUEST_CODE_ADD_STATION);   
   	   }
	};
	
    //处理ListView 单击事件    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
			// The row is recorded in both the adapter and m_iCurRow; onActivityResult relies on
			// m_iCurRow to know which row to refresh or delete.
			m_adapterForListView.setCurRow(position);
		    m_iCurRow = position;   //修改当前记录
		    	    
            int iId = (int)m_adapterForListView.getItemId(position);
            
   		    Intent intent = new Intent();
            intent.setClass(Stations.this, StationEdit.class);
            
            intent.putExtra("rcd_id", iId);
            // The edit screen receives the rights flag so it can decide itself whether to allow
            // changes.
            intent.putExtra("edit", m_blCanEdit);
            
            Stations.this.startActivityForResult(intent, REQUEST_CODE_MODI_STATION);
		}	
	};	

    //连接事件 长按事件
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
           // Returning true consumes the long press, so the tap listener does not also open the
           // edit screen.
           public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
	    	  m_adapterForListView.setCurRow(position);
	    	  m_iCurRow = position;
	    	 
	     	  int iId = (int)m_adapterForListView.getItemId(m_iCurRow);
	    		
	    	  //操作日志
	    	  Intent intent = new Intent();
	    	  intent.setClass(Stations.this, EditLog.class); 
	    		
	    	  intent.putExtra("record_id", iId);
	    	  intent.putExtra("table_name", "站点管理");
	    		
	    	  // Started without a result, so closing the log screen never triggers a refresh here.
	    	  Stations.this.startActivity(intent);  
	    	  
	          return true;
	       }
	};
	
    //响应Activity的返回
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Extras are read only for RESULT_OK, the case where the add form is expected to return a
        // registration number.
        if (requestCode == REQUEST_CODE_ADD_STATION && resultCode == Activity.RESULT_OK) {
            Bundle b = data.getExtras();
            String strPsw = "";
            String strRegistNo = b.getString("regist_no");
            int iRet = MainActivity.m_mainActivity.cloudStartStationAdd(MainActivity.m_dbAccess.m_loginInfo,strPsw,strRegistNo);
            if (iRet == 1) {
            	//显示校验码
            	String strCheckCode = MainActivity.m_dbAccess.m_loginInfo.mErrMsg;
            	Intent intent = new Intent();
                intent.setClass(this, AddStationNotify.class);
                intent.putExtra("message",strCheckCode);
                startActivity(intent);	
            }
            else {
		 	    Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, 
			           Toast.LENGTH_SHORT).show();
            }
        } 
        else if (requestCode == REQUEST_CODE_MODI_STATION && resultCode == Activity.RESULT_OK) {
           //重新查询当前记录    
           int iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
           // Only the row at m_iCurRow is refreshed instead of rerunning the whole query; a
           // failure still falls through to the redraw below.
           if (iRet != 1) {
        	  Toast.makeText(this, m_adapterForListView.m_strErrMsg, 
        			  		 Toast.LENGTH_SHORT).show();
           }
           
           m_adapterForListView.notifyDataSetChanged();	   
        }
        else if (requestCode == REQUEST_CODE_MODI_STATION && resultCode == 2279) {
            // The record id is taken before removal, since removing the row would make m_iCurRow
            // point at a different record.
            int iId = (int)m_adapterForListView.getItemId(m_iCurRow);          
            
            //删除云资料
            int iRet = MainActivity.m_mainActivity.sqlRemoveStation(MainActivity.m_dbAccess.m_loginInfo, iId);   
            if (iRet != 1) {
        	   Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, 
 		                      Toast.LENGTH_SHORT).show();   
            }
            else {
               Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
            

            	//从列表中删除
        	   m_adapterForListView.removeItem(m_iCurRow);
        	   m_adapterForListView.notifyDataSetChanged();
            }
        }
   }
    
   /**
    * Returns true for user group 1 without querying; other groups need a matching row in
    * vw_subpopedom for this module. For example, c_edit "0" gives false, "1" gives true, and no
    * row or a failed query keeps the default false.
    */
   boolean getCanEdit() {
		boolean blCanEdit = false;
		if (MainActivity.m_lUserGroupId == 1) {
			blCanEdit = true;
		}
		else {
		    ArrayList<ColumnProperty>columnArr = new ArrayList<ColumnProperty>();
		    columnArr.add(new ColumnProperty("值","c_edit",80,17,4));
		    
		    // The filter pairs the current user group with this module's name, so only the rights
		    // row for this screen is read.
		    String strTableName = "vw_subpopedom";
		    String strCustomFilter = String.format("c_usergroup_id = %d and c_submodule_name = '站点管理'",
		    		                               MainActivity.m_lUserGroupId);
		    // A separate throwaway adapter is used so the rights query does not touch the adapter
		    // behind the list.
		    DbAccessAdapter adapter = new DbAccessAdapter(this);
		    adapter.setProperties("",strTableName,"","c_subpopedom_id",
		    		              strCustomFilter,"",columnArr,0,false,false);
		    
		    int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		    if (iRet != 1) {
				Toast.makeText(this,adapter.m_strErrMsg, 
						       Toast.LENGTH_SHORT).show();
		    }
		    else {
		    	if (adapter.getCount() > 0) {
		    		String strEdit = adapter.getFormatedItemTextByColumnNameInDb(0, "c_edit");
		    		// Only the exact text "0" denies rights; any other value, including an empty
		    		// string, grants them.
		    		if (strEdit.equals("0")) {
		    			blCanEdit = false;
		    		}
		    		else {
		    			blCanEdit = true;
		    		}
		    	}
		    }
		}
               
		return blCanEdit;
	}
}
