/*
 * Lists vendors from vw_vendor, limited to rows with c_is_agent_sale = 0 and c_is_vendor = 1 and
 * sorted by vendor number, and returns the one the user taps. Typing in the input box narrows the
 * visible rows by vendor name. The add button checks the user's permission and, if allowed, opens
 * NewVendor with the typed text. When that returns a new id, the record is fetched into the same
 * adapter and the last row is selected. Tapping, typing and adding are wired only when the first
 * query succeeds, while the back button always works.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class SelectVendor extends Activity{
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	
	private EditText m_editInput;

	/**
	 * Tags the NewVendor launch so onActivityResult can tell its result apart.
	 */
	private static final int REQUEST_CODE_ADD_INFO = 1399;

	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>(); 

	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null); 
		
	private AdapterView.OnItemClickListener onItemClickListener =//用ListView适配器时的响应函数
	        new AdapterView.OnItemClickListener(){
	 
	    // Reads columns by position (0 id, 1 number, 2 name) in the order onCreate adds them; the
	    // id text is parsed as a double and rounded, so "12.0" still gives 12.
	    public void onItemClick(AdapterView<?> parent, View view, int position,
	            long id) {
	        
	        //供应商ID
	        int iVendorId = (int)Math.round( Double.parseDouble( m_adapterForListView.getItemText(position,0) ));
	        
	        //供应商编号
	        String strVendorNo = m_adapterForListView.getItemText(position,1);
	        
	        //供应商名称
	        String strVendorName = m_adapterForListView.getItemText(position,2);
	        
	    	//返回选择的供应商
	        Intent intent = new Intent();  
	        intent.putExtra("vendor_id", iVendorId);
	        // The caller gets the vendor number and name joined by a single space.
	        intent.putExtra("vendor_name", strVendorNo + " " +  strVendorName );
			setResult(RESULT_OK, intent);  
			finish(); //结束当前的activity的生命周期
	    }
			
	};
	
	
	private View.OnClickListener onClickListener_OfAdd = new View.OnClickListener() {
	    public void onClick(View v) {
	    	 	
	    	// Both flags start false and both must end true before NewVendor opens; any failed or
	    	// empty lookup leaves them false.
	    	boolean blEnable = false;
	    	boolean blEdit = false;
			
			//用户组ID为1时拥有全部权限
			if( MainActivity.m_lUserGroupId == 1 )
			{
				blEnable = true;
				blEdit = true;
			}
			else
			{
				/******************查询权限****************************/
				ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>(); 
				columnPropertyArr1.add(new ColumnProperty("值", "enable", 80, Gravity.CENTER,4));
				columnPropertyArr1.add(new ColumnProperty("值", "edit", 80, Gravity.CENTER,4));

				String strModuleName = "基础资料";
				// The filter here is call text for p_get_module_popedom with the group id, the
				// module name and the vendor sub-module name, and setProperties gets true as its
				// last flag, unlike the list query.
				String strFilter1 = String.format("p_get_module_popedom %d,0,'%s','%s'", MainActivity.m_lUserGroupId, strModuleName,"供应商资料");
				DbAccessAdapter adapter1 = new DbAccessAdapter(SelectVendor.this);
				adapter1.setProperties( "获取权限", "", "", "enable", strFilter1, 
						"", columnPropertyArr1, 0, false, true);
				
				//查询数据
				if( MainActivity.m_dbAccess.queryDataForAdapter(adapter1) != 1 )
				{
					// After this error message the flags are still false, so the no-permission
					// message follows.
					Toast.makeText(SelectVendor.this, adapter1.m_strErrMsg , Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Only the first row is read; enable and edit each count as granted when they
					// parse to a nonzero integer, and an empty result means no permission.
					if( adapter1.getCount() > 0 )
					{
						//有效
						int iValue = Integer.parseInt(adapter1.getFormatedItemTextByColumnNameInDb(0, "enable") );
						if ( iValue == 0 )
						{
							blEnable = false;
						}
						else
						{
							blEnable = true;
						}
						
						//编辑
						iValue = Integer.parseInt(adapter1.getFormatedItemTextByColumnNameInDb(0, "edit") );
						if ( iValue == 0 )
						{
							blEdit = false;
						}
						else
						{
							blEdit = true;
						}
					}					
					else
					{
						//无权查看
						blEnable = false;
						blEdit = false;
					}	
				}
				/******************查询权限****************************/
			}
	    	
			// A missing view right and a missing edit right show the same message.
			if( blEnable == false)
			{
				Toast.makeText(SelectVendor.this, "没有权限!" , Toast.LENGTH_SHORT).show();
			}
			else
			{

				if( blEdit == false)
				{
					Toast.makeText(SelectVendor.this, "没有权限!" , Toast.LENGTH_SHORT).show();
				}
				else 
				{
					//输入的供应商名称
			        String strText = m_editInput.getText().toString();

			        Intent intent = new Intent();
					intent.setClass(SelectVendor.this, NewVendor.class);
					intent.putExtra("new_vendor_name", strText);
					// This is always true here, since the branch is reached only when blEdit is
					// true.
					intent.putExtra("edit", blEdit);
					
					//调用新增供应商资料画面
					startActivityForResult(intent, REQUEST_CODE_ADD_INFO); 
		    	}				
			}	

	    }
	};

	
	
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
	    public void onClick(View v) {
	        Intent intent = new Intent();  
			setResult(RESULT_CANCELED, intent);  
			finish(); //结束当前的activity的生命周期
	    }
	};


	
	TextWatcher textChangedListener_OfInput = new TextWatcher(){
		public void afterTextChanged(Editable s)
		{
			//输入的供应商名称
	        String strVendorName = m_editInput.getText().toString();
	        
	        // Clearing the box restores all rows; otherwise rows are filtered on column index 2,
	        // the vendor name column.
	        if( strVendorName.length() == 0 )
	        {
	        	m_adapterForListView.clearVisibleSelections();
	        }
	        else
		    {   
	        	m_adapterForListView.setVisibleItems(strVendorName, 2);
		    } 
			
		}
			
		public void 	onTextChanged(CharSequence s, int start, int before, int count)
		{

		}
			
		public void 	beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		} 
	};		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_vendor);
		
		m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);  
		m_listViewOfData = (ListView) findViewById(R.id.listViewOfData); 

		m_columnPropertyArr.clear();
		m_columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 0 , Gravity.CENTER,4));// 游标列		
		m_columnPropertyArr.add(new ColumnProperty("编号", "c_vendor_no", 60, Gravity.LEFT,0));                   
		m_columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 240, Gravity.LEFT,0));                   

		//设置显示的列名
		ColumnAdapter adapterOfColumn=new ColumnAdapter(this);	
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn); 

		//返回的函数定义
       	ImageButton btnGoBack = (ImageButton)this.findViewById(R.id.btnGoBack);
       	btnGoBack.setOnClickListener(onClickListener_OfGoBack);	

		//获取数据库中的数据
		m_adapterForListView.m_context = this; 

		//设置分页信息
		m_adapterForListView.setProperties( "供货商名称子表", "vw_vendor", "", "c_vendor_id", 
											"c_is_agent_sale = 0 and c_is_vendor = 1", 
											"c_vendor_no", m_columnPropertyArr,
											0, false, false);
			
		m_listViewOfData.setAdapter(m_adapterForListView);
		
		//查询数据
		if( MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1 )
		{
			Toast.makeText(this, m_adapterForListView.m_strErrMsg , Toast.LENGTH_SHORT).show();
		}
		else
		{			
			// These listeners are attached only after a successful query; if it fails, the data
			// list, the input box and the add button get none.
			m_listViewOfData.setOnItemClickListener(onItemClickListener); 
			
	        m_editInput=(EditText)this.findViewById(R.id.editText); 
		    m_editInput.addTextChangedListener(textChangedListener_OfInput);
	        Button btnOk=(Button)this.findViewById(R.id.btnAdd);
	        btnOk.setOnClickListener(onClickListener_OfAdd);	
		}			
	}
	
	/**
	 * Only a RESULT_OK from the NewVendor launch is handled; its extras should carry new_id, and
	 * getInt yields 0 if that key is absent.
	 */
	@Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	      super.onActivityResult(requestCode, resultCode, data);

	      if (requestCode == REQUEST_CODE_ADD_INFO) 
	      { 
	    	  if (resultCode == RESULT_OK) 
	    	  { 
	    	         Bundle extras = data.getExtras(); 

	    	         //新增的供应商ID
	    	         int iNewVendorId = extras.getInt("new_id");
	    	          
	    	         //获取查询到的数据
	    	 		if( MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewVendorId) != 1 )
	    	 		{
	    	 			// Any return value other than 1 from queryNewRcdForAdapter is treated as a
	    	 			// failure and its error text is shown.
	    	 			Toast.makeText(this, m_adapterForListView.m_strErrMsg , Toast.LENGTH_SHORT).show();
	    	 		}
	    	 		else
	    	 		{
	    	 			//延时选中列表最后一行(新增的记录)
		    			Handler h=new Handler();
		    			h.postDelayed(new Runnable(){
		    			public void run(){
		    				// getCount is read when the runnable runs, after the delay, so it
		    				// counts the row just fetched; the Handler posts back to the thread
		    				// that created it, the UI thread here.
		    				m_listViewOfData.setSelection(m_listViewOfData.getCount()-1);    
		    				}
		    			}, 200);     	 		

	    	 		}
	    	  }
	      }
	   }	
}
