/*
 * Runs a two-level goods category editor: a main-category list and a sub-category list, each made
 * of a header ListView fed by ColumnAdapter and a data ListView fed by DbAccessAdapter, with rows
 * loaded through MainActivity.m_dbAccess. Selecting a main-category row requeries the sub-category
 * adapter, filtered by that row's c_goodstype_id. Clicking the already selected main row, or any
 * sub row, opens an edit screen, but only when the "edit" extra allowed editing. Edit and add
 * screens report back to onActivityResult by request code: adds append the new record, edits
 * requery the current row, and the delete result codes run usage checks before sqlDelete removes
 * the record. m_iCurRow and m_iCurRow1 carry the selection between the click handlers, the add
 * buttons and the result handling.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class GoodsType extends Activity {
	
	private ListView m_listViewOfColumn;   //表头
	private ListView m_listViewOfData;   //数据
	private ListView m_listViewOfColumn1;   //次分类表头
	private ListView m_listViewOfData1;   //次分类数据
	
	/**
	 * -1 means no main row is selected. It becomes 0 when the first load returns rows, is set by
	 * clicks and after an add, and goes back to -1 after a delete; the add-sub-category button
	 * refuses to act while it is negative.
	 */
	int m_iCurRow = -1;        //主分类 当前选择行
	/**
	 * Set only by a sub-row click (and only when editing is allowed) or by a long click;
	 * onActivityResult uses it to find the row to requery or delete when the sub-category edit
	 * screen returns.
	 */
	int m_iCurRow1 = -1;       //次分类 当前选择行
	
	/**
	 * The request code tells onActivityResult which screen returned; the two modify codes also
	 * come back with the delete result codes 1258 and 1259, which trigger deletion instead of a
	 * requery.
	 */
	public static final int REQUEST_CODE_ADD_GOODS_TYPE = 1251;
	public static final int REQUEST_CODE_MODI_GOODS_TYPE = 1252;
	public static final int REQUEST_CODE_ADD_GOODS_TYPE1 = 1254;
	public static final int REQUEST_CODE_MODI_GOODS_TYPE1 = 1255;
	
	//保存滚动坐标
	int iScrolledX = 0;
	int iScrolledY = 0;
	
	//主分类 为listview准备
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();   //记录属性集
	/**
	 * Built without a context; onCreate assigns m_context before calling setProperties and before
	 * the first query.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter( null );  //为listview准备的adapter
	
	//次分类 为listview准备
	private ArrayList<ColumnProperty> m_columnPropertyArr1 = new ArrayList<ColumnProperty>();   //记录属性集
	private DbAccessAdapter m_adapterForListView1 = new DbAccessAdapter( null );  //为listview准备的adapter
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_type);
		
		//获取参数
		Intent i = getIntent();
		// Defaults to false when the extra is absent, which makes both lists read-only: add
		// buttons show a toast and clicks only move the selection.
		m_blCanEdit = i.getBooleanExtra( "edit", false );
		
		//关闭按钮
		ImageButton imgbutton_goback = (ImageButton)findViewById( R.id.btnGoBack );
		imgbutton_goback.setOnClickListener(onClickListener_OfGoBack);
		
		//添加按钮
		Button button_add_goodstype = (Button)findViewById( R.id.btnAddGoodsType);
		button_add_goodstype.setOnClickListener( onClickListener_OfAddGoodsType );
		
		//添加次分类按钮
		Button button_add_goodstype1 = (Button)findViewById( R.id.btnAddGoodsType1);
		button_add_goodstype1.setOnClickListener( onClickListener_OfAddGoodsType1 );
		
		//主分类
		m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);
		
		m_columnPropertyArr.clear();
		
		// The key column has empty header text; its value is what getItemId returns here, what
		// filters the sub-category list, and what is passed to the edit and log screens.
		m_columnPropertyArr.add( new ColumnProperty( "", "c_goodstype_id", 0, 17, 4 ) ); //主键列
		m_columnPropertyArr.add( new ColumnProperty( "主分类编号", "c_goodstype_no", 120, 3, 0 ) );
		m_columnPropertyArr.add( new ColumnProperty( "主分类名称", "c_goodstype_name", 300, 3, 0 ) );
		
		// 表头
		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		// The header adapter gets both the column list and the data adapter, so header and body
		// are built from the same three ColumnProperty entries.
		adapterOfColumn.setColumnProperty( m_columnPropertyArr , m_adapterForListView );
		m_listViewOfColumn.setAdapter(adapterOfColumn);
		
		// 主体
		m_adapterForListView.m_context = this;
		// Empty filter string, so every t_goodstype row is loaded; the sub-category calls pass a
		// c_goodstype_id condition in this position instead.
		m_adapterForListView.setProperties("货品分类设置", "t_goodstype", "t_goodstype", "c_goodstype_id", "", "c_goodstype_no", m_columnPropertyArr, 0, false, false);
		m_listViewOfData.setAdapter(m_adapterForListView);
		
		m_listViewOfData.setOnItemClickListener( onItemClickListener );  //这个是单击事件
		m_listViewOfData.setOnItemLongClickListener( onItemLongClickListener );
		
		//获取数据
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter( m_adapterForListView );
		if( iRet != 1 ) {
			Toast.makeText(GoodsType.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		// Preselecting row 0 lets the sub-category list fill for the first main category and lets
		// the add-sub button work without a prior click.
		if( m_adapterForListView.getCount() > 0 ) {
			m_iCurRow = 0; 
		}
		
		
		//次分类
		m_listViewOfColumn1 = (ListView) findViewById(R.id.listViewOfColumn1);
		m_listViewOfData1 = (ListView) findViewById(R.id.listViewOfData1);
				
		m_columnPropertyArr1.clear();
		
		m_columnPropertyArr1.add( new ColumnProperty( "", "c_goodstype1_id", 0, 17, 4 ) ); //主键列
		m_columnPropertyArr1.add( new ColumnProperty( "次分类编号", "c_goodstype1_no", 120, 3, 0 ) );
		m_columnPropertyArr1.add( new ColumnProperty( "次分类名称", "c_goodstype1_name", 300, 3, 0 ) );
		
		// 表头
		ColumnAdapter adapterOfColumn1 = new ColumnAdapter(this);
		adapterOfColumn1.setColumnProperty( m_columnPropertyArr1 , m_adapterForListView1 );
		m_listViewOfColumn1.setAdapter(adapterOfColumn1);
		
		// 主体
		m_adapterForListView1.m_context = this;
		// The sub-category adapter is attached before it has a table or filter; setProperties and
		// the query below run only when a main row is selected, so an empty main list leaves the
		// sub list unqueried.
		m_listViewOfData1.setAdapter(m_adapterForListView1);
		
		m_listViewOfData1.setOnItemClickListener( onItemClickListener1 );  //这个是单击事件
		m_listViewOfData1.setOnItemLongClickListener( onItemLongClickListener1 );
		
		// 获取次分类列表
		if( m_iCurRow >= 0 ) {
			String strTmp;
			int iGoodsTypeId = (int) m_adapterForListView.getItemId( m_iCurRow );
			// For a main category id of 7 this yields the filter "c_goodstype_id = 7".
			strTmp = String.format( "c_goodstype_id = %d", iGoodsTypeId);
			
			m_adapterForListView1.setProperties("货品次分类设置", "t_goodstype1", "t_goodstype1", "c_goodstype1_id", strTmp, "c_goodstype1_no", m_columnPropertyArr1, 0, false, false);
			
			//获取数据
			iRet = MainActivity.m_dbAccess.queryDataForAdapter( m_adapterForListView1 );
			if( iRet != 1 ) {
				Toast.makeText(GoodsType.this, m_adapterForListView1.m_strErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
	}  //onCreate
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int iRet;
		
		// Added main category: the add screen returns the new key in the "new_goodstype_id" extra.
		if( requestCode == REQUEST_CODE_ADD_GOODS_TYPE && resultCode == RESULT_OK ) {
			Bundle bundle = data.getExtras();
			int iNewGoodsTypeId = bundle.getInt( "new_goodstype_id" );

			//获得新增的分类信息，默认数组最新一个元素的位置是 count-1
			iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter( m_adapterForListView, iNewGoodsTypeId  );
			if( iRet != 1 ) {
				//获取数据失败
				Toast.makeText(GoodsType.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			else
			{
				//选中列表最后一项
				new Handler().postDelayed(new Runnable() {
					public void run() {
						m_listViewOfData.setSelection( m_listViewOfData.getCount()-1 );
					}
				}, 200L);
			}	
			
			// The new row becomes the current main row, and the sub-category list below is
			// reloaded with that row's id as its filter.
			m_iCurRow =  m_listViewOfData.getCount()-1;
			
			//获取子分类
			
			String strTmp;
			int iGoodsTypeId = (int) m_adapterForListView.getItemId( m_adapterForListView.getCount()-1 );
			strTmp = String.format( "c_goodstype_id = %d", iGoodsTypeId);
			
			m_adapterForListView1.setProperties("货品次分类设置", "t_goodstype1", "t_goodstype1", "c_goodstype1_id", strTmp, "c_goodstype1_no", m_columnPropertyArr1, 0, false, false);
			
			iRet = MainActivity.m_dbAccess.queryDataForAdapter( m_adapterForListView1 );
			if( iRet != 1 ) {
				Toast.makeText(GoodsType.this, m_adapterForListView1.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
			
		} else if( requestCode == REQUEST_CODE_MODI_GOODS_TYPE && resultCode == RESULT_OK ) {
			// Only row m_iCurRow is reread; notifyDataSetChanged runs even when the requery fails.
			iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter( m_adapterForListView, m_iCurRow );
			if( iRet != 1 ) {
				Toast.makeText(GoodsType.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
			m_adapterForListView.notifyDataSetChanged();  //重显
			
		} else if( requestCode == REQUEST_CODE_MODI_GOODS_TYPE && resultCode == 1258 ) {
			//删除主分类，前，判断一下次分类是否有
			int iGoodsTypeId = (int) m_adapterForListView.getItemId( m_iCurRow );
			
			//资料是否有被使用
			ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();   //记录属性集
			columnPropertyArr.add( new ColumnProperty( "goods_id", "c_goods_id", 0, 17, 4 ) ); //主键列
			DbAccessAdapter adapter = new DbAccessAdapter( this );
			String strTmp  = String.format( "c_goodstype_id = %d", iGoodsTypeId);
			adapter.setProperties( "货品选择_移动终端", "t_goods", "t_goods", "c_goods_id", strTmp, "", columnPropertyArr, 0, false, false ); 
			int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter( adapter );
			if( iRet1 != 1 ) {
				Toast.makeText( this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			if( adapter.getCount() > 0 ) {
				Toast.makeText( this, "该分类被货品资料使用，不能删除!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			//是否有次分类
			ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();   //记录属性集
			columnPropertyArr1.add( new ColumnProperty( "goodstype1_id", "c_goodstype1_id", 0, 17, 4 ) ); //主键列
			DbAccessAdapter adapter1 = new DbAccessAdapter( this );
			strTmp  = String.format( "c_goodstype_id = %d", iGoodsTypeId);
			adapter1.setProperties( "货品次分类设置", "t_goodstype1", "t_goodstype1", "c_goodstype1_id", strTmp, "", columnPropertyArr1, 0, false, false ); 
			iRet1 = MainActivity.m_dbAccess.queryDataForAdapter( adapter1 );
			if( iRet1 != 1 ) {
				Toast.makeText( this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			if( adapter1.getCount() > 0 ) {
				Toast.makeText( this, "该分类有子分类，不能删除!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// sqlDelete reports errors through m_loginInfo.mErrMsg, not through an adapter.
			iRet = MainActivity.m_mainActivity.sqlDelete( MainActivity.m_dbAccess.m_loginInfo, "货品分类设置", "t_goodstype", "c_goodstype_id", iGoodsTypeId );
			if (iRet != 1) {
				Toast.makeText( this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			
			Toast.makeText( this, "删除成功!", Toast.LENGTH_SHORT).show();  //成功
			
			//进行删除列表对应项  
			m_adapterForListView.removeItem( m_iCurRow );
			m_adapterForListView.notifyDataSetChanged();
			m_iCurRow = -1;
	}
			
		// 次分类------------------
		if( requestCode == REQUEST_CODE_ADD_GOODS_TYPE1 && resultCode == RESULT_OK ) {
			Bundle bundle = data.getExtras();
			int iNewGoodsType1Id = bundle.getInt( "new_goodstype1_id" );

			//获得新增的次分类信息，默认数组最新一个元素的位置是 count-1
			iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter( m_adapterForListView1, iNewGoodsType1Id  );
			if( iRet != 1 ) {
				//获取数据失败
				Toast.makeText(GoodsType.this, m_adapterForListView1.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
			else
			{
				//选中列表最后一项
				new Handler().postDelayed(new Runnable() {
					public void run() {
						m_listViewOfData1.setSelection( m_listViewOfData1.getCount()-1 );
					}
				}, 200L);
			}	
			
		} else if( requestCode == REQUEST_CODE_MODI_GOODS_TYPE1 && resultCode == RESULT_OK ) {
			// Uses m_iCurRow1, which the click handler set before it opened the edit screen.
			iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter( m_adapterForListView1, m_iCurRow1 );
			if( iRet != 1 ) {
				Toast.makeText(GoodsType.this, m_adapterForListView1.m_strErrMsg, Toast.LENGTH_SHORT).show();
			}
			m_adapterForListView1.notifyDataSetChanged();  //重显
			
		}else if( requestCode == REQUEST_CODE_MODI_GOODS_TYPE1 && resultCode == 1259) {			
			
			// Delete request for the current sub row, checked the same way as a main-category
			// delete: no t_goods row may use its c_goodstype1_id, and no t_goodstype2 row may sit
			// under it.
			int iGoodsType1Id = (int) m_adapterForListView1.getItemId( m_iCurRow1 );
			//删除次分类前，你要判断是不是被使用，或者有没有三级，如有也别让删除
			//资料是否有被使用
			ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();   //记录属性集
			columnPropertyArr.add( new ColumnProperty( "goods_id", "c_goods_id", 0, 17, 4 ) ); //主键列
			DbAccessAdapter adapter = new DbAccessAdapter( this );
			String strTmp  = String.format( "c_goodstype1_id = %d", iGoodsType1Id);
			adapter.setProperties( "货品选择_移动终端", "t_goods", "t_goods", "c_goods_id", strTmp, "", columnPropertyArr, 0, false, false ); 
			int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter( adapter );
			if( iRet1 != 1 ) {
				Toast.makeText( this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			if( adapter.getCount() > 0 ) {
				Toast.makeText( this, "该分类被货品资料使用，不能删除!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();   //记录属性集
			columnPropertyArr1.add( new ColumnProperty( "goodstype1_id", "c_goodstype1_id", 0, 17, 4 ) ); //主键列
			DbAccessAdapter adapter1 = new DbAccessAdapter( this );
			strTmp  = String.format( "c_goodstype1_id = %d", iGoodsType1Id);
			// The third level is looked up in t_goodstype2 by its c_goodstype1_id column.
			adapter1.setProperties( "三级分类设置", "t_goodstype2", "t_goodstype2", "c_goodstype2_id", strTmp, "", columnPropertyArr1, 0, false, false ); 
			iRet1 = MainActivity.m_dbAccess.queryDataForAdapter( adapter1 );
			if( iRet1 != 1 ) {
				Toast.makeText( this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			if( adapter1.getCount() > 0 ) {
				Toast.makeText( this, "该次分类有子分类，不能删除!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			iRet = MainActivity.m_mainActivity.sqlDelete( MainActivity.m_dbAccess.m_loginInfo, "货品次分类设置", "t_goodstype1", "c_goodstype1_id", iGoodsType1Id );
			if (iRet != 1) {
				Toast.makeText( this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			
			Toast.makeText( this, "删除成功!", Toast.LENGTH_SHORT).show();  //成功
			
			//进行删除列表对应项
			m_adapterForListView1.removeItem( m_iCurRow1 );
			m_adapterForListView1.notifyDataSetChanged();
			
		}
		
		
	}
	
	
	//这是listview1的点击事件
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		// A click on the row that is already current opens the edit screen. A click on any other
		// row selects it and reloads the sub-category list. Both paths leave m_iCurRow equal to
		// position: the edit path returns early because the two are already equal.
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			if (position >= 0) {
				
				if( m_iCurRow == position ) {   //当前行,再次点击,弹出窗口显示具体信息
					//先保留当前行
					m_adapterForListView.setCurRow( position );
					
					// Without edit rights, a second click on the selected row only records it as
					// current in the adapter.
					if( !m_blCanEdit ) {
						return;
					}
					
					int iGoodsTypeId = (int) m_adapterForListView.getItemId(position);  //货品分类id
					
					//弹出货品分类信息界面
					Intent i = new Intent();
					i.setClass(GoodsType.this, NewGoodsType.class);
					i.putExtra("goodstype_id", iGoodsTypeId);  //传递记录号
					
					// The current number and name are passed so the edit screen starts filled in;
					// it returns under REQUEST_CODE_MODI_GOODS_TYPE.
					String strGoodsTypeNo = m_adapterForListView.getFormatedItemTextByColumnNameInDb(position, "c_goodstype_no");
					String strGoodsTypeName = m_adapterForListView.getFormatedItemTextByColumnNameInDb(position, "c_goodstype_name");
					i.putExtra("goodstype_no", strGoodsTypeNo);
					i.putExtra("goodstype_name", strGoodsTypeName);
					
					startActivityForResult( i, REQUEST_CODE_MODI_GOODS_TYPE );
					
					return;
				}
				
				//先保留当前行
				m_adapterForListView.setCurRow(position);
				
				//获取子分类列表
				int iGoodsTypeId = (int) m_adapterForListView.getItemId( position );
				
				String strTmp;
				strTmp = String.format( "c_goodstype_id = %d", iGoodsTypeId);
				// setProperties is called again on every selection because the filter string
				// changes with the chosen main category.
				m_adapterForListView1.setProperties("货品次分类设置", "t_goodstype1", "t_goodstype1", "c_goodstype1_id", strTmp, "c_goodstype1_no", m_columnPropertyArr1, 0, false, false);
				
				//获取子分类
				int iRet = MainActivity.m_dbAccess.queryDataForAdapter( m_adapterForListView1 );
				if( iRet != 1 ) {
					Toast.makeText(GoodsType.this, m_adapterForListView1.m_strErrMsg, Toast.LENGTH_SHORT).show();
				}
			}
			
			//当前行号
			m_iCurRow = position;
		}
	};

	
	
	//长按事件 转到修改记录日志界面
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        // Example: with m_iCurRow 2, a long press on row 5 first runs the click handler, which
        // reloads the sub list for row 5, and then opens the log. A long press on row 2 skips the
        // click, because that would open the edit screen.
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
        		int position, long id) {  
             
        	if( m_iCurRow != position ) {
        		onItemClickListener.onItemClick( arg0, arg1, position, id );
        	}
        	
        	//记录号
            String strId = m_adapterForListView.getItemTextByColumnNameInDb( position, "c_goodstype_id");
            // The key is read as text, parsed with StringToDouble, then truncated to int.
            int iId = (int)MainActivity.StringToDouble(strId);
            
            
        	//转到修改记录日志界面
			Intent i = new Intent();
    		i.setClass(GoodsType.this, EditLog.class);
    		i.putExtra("record_id", iId);
    		i.putExtra("table_name", "货品分类设置");
    		startActivity( i );
            
            // Returning true consumes the long press, so Android does not also deliver an item
            // click for it.
            return true;     
            
        }   
    }; 
	
	
    //这是 Listview2 的点击事件
  	private AdapterView.OnItemClickListener onItemClickListener1 = new AdapterView.OnItemClickListener() {
  		// The adapter's current row is updated even for read-only users, but m_iCurRow1 changes
  		// only on the editable path, just before the edit screen opens.
  		public void onItemClick(AdapterView<?> parent, View view,
  				int position, long id) {
  			
        	  //仅仅保留当前行
  			m_adapterForListView1.setCurRow( position );
			
  			if( !m_blCanEdit ) {
				return;
			}
  			
  			m_iCurRow1 = position;  //当前行
  			
  			int iGoodsType1Id = (int) m_adapterForListView1.getItemId( position );  //获得record_id
  			
    		//弹出窗口
  			Intent i = new Intent();
    		i.setClass(GoodsType.this, NewGoodsType1.class);
			i.putExtra("goodstype1_id", iGoodsType1Id);
			String strGoodsType1No = m_adapterForListView1.getFormatedItemTextByColumnNameInDb(position, "c_goodstype1_no");
			String strGoodsType1Name = m_adapterForListView1.getFormatedItemTextByColumnNameInDb(position, "c_goodstype1_name");
			i.putExtra("goodstype1_no", strGoodsType1No);
			i.putExtra("goodstype1_name", strGoodsType1Name);
			
			startActivityForResult( i, REQUEST_CODE_MODI_GOODS_TYPE1 );
  			
  		}
  	}; 
    	
    //这是 Listview2 的长按事件 
  	private AdapterView.OnItemLongClickListener onItemLongClickListener1 = new AdapterView.OnItemLongClickListener() {
          public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
          		int position, long id) {  
               
          	// A long press changes m_iCurRow1 but does not call setCurRow, unlike the click
          	// handler.
          	m_iCurRow1 = position;
          	
          	//记录号
              String strId = m_adapterForListView1.getItemTextByColumnNameInDb( position, "c_goodstype1_id");
              int iId = (int)MainActivity.StringToDouble(strId);
              
              
          	//转到修改记录日志界面
  			Intent i = new Intent();
      		i.setClass(GoodsType.this, EditLog.class);
      		i.putExtra("record_id", iId);
      		i.putExtra("table_name", "货品次分类设置");
      		startActivity( i );
              
              return true;     
              
          }   
      };
	
      
	//关闭按钮
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			// Closing always reports RESULT_CANCELED with an empty intent, whatever was changed on
			// this screen.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};
	
	//是否可编辑
	boolean m_blCanEdit = false;
	
	//添加按钮
	private View.OnClickListener onClickListener_OfAddGoodsType = new View.OnClickListener() {
		public void onClick(View v) {
			
			if( !m_blCanEdit ) {
				Toast.makeText( GoodsType.this, "没有权限!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent i = new Intent();
			i.setClass(GoodsType.this , NewGoodsType.class);
			startActivityForResult( i, REQUEST_CODE_ADD_GOODS_TYPE );
		}
	};
	
	//添加次分类按钮
	private View.OnClickListener onClickListener_OfAddGoodsType1 = new View.OnClickListener() {
		public void onClick(View v) {
			
			if( !m_blCanEdit ) {
				Toast.makeText( GoodsType.this, "没有权限!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The new sub-category needs a parent, so a selected main row is required; its id goes
			// to the add screen as "goodstype_id".
			if( m_iCurRow < 0 ) {
				Toast.makeText( GoodsType.this, "未选择主分类!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			int iGoodsTypeId = (int) m_adapterForListView.getItemId( m_iCurRow );
			
			Intent i = new Intent();
			i.setClass(GoodsType.this , NewGoodsType1.class);
			i.putExtra("goodstype_id", iGoodsTypeId);  //把主分类id传过去
			startActivityForResult( i, REQUEST_CODE_ADD_GOODS_TYPE1 );
		}
	};
	
}
