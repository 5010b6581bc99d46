/*
 * Shows a list of entries from one of several simple name tables, chosen by the title extra, and
 * lets a user with edit rights add, rename or delete entries through the NewBaseInfo input screen.
 * onCreate maps the title onto a table, key column, name column, sort order and filter. It then
 * builds a header adapter and a data adapter over one shared column list and loads rows through
 * MainActivity's shared database access object. Taps and the add button start NewBaseInfo for a
 * result, and onActivityResult writes the change as SQL text fragments before refreshing only the
 * affected row. The row position in m_iCurRow is shared by the listeners and onActivityResult, and
 * it is kept across recreation by saving the row's item id.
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
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class BaseInfo extends Activity {

	/**
	 * Tells add results apart from edit results in onActivityResult; the edit code also leads to
	 * deletion when the result code is 1261.
	 */
	public static final int REQUEST_CODE_ADD_BASE_INFO = 1231;
	public static final int REQUEST_CODE_MODI_BASE_INFO = 1232;
	
	/**
	 * Read from the "edit" extra. When false, tapping and the add button do nothing beyond
	 * feedback, but a long press still opens the change log.
	 */
	boolean m_blCanEdit = false;
	/**
	 * Position in the data adapter, not a record id; -1 until a row is chosen or loaded.
	 * onActivityResult reads it to find which row was edited or deleted, so it must still point at
	 * that row when the result arrives.
	 */
	int m_iCurRow = -1;	//当前行
	String m_strTitle = "";
	String m_strTable = "";
	String m_strIndexColumn = "";
	String m_strTextColumn = "";
	String m_strFilter = "";
	String m_strOrderBy = "";
	String m_strModuleName = "";
	
	private ListView m_listViewOfColumn, 
						   m_listViewOfData;

	/**
	 * Shared by the header adapter and the data adapter, so both see the same columns in the same
	 * order.
	 */
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Built with a null context; onCreate assigns m_context before calling setProperties.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_info);
		
		Intent intent = getIntent();
		// Defaults to false when the caller does not pass the extra.
		m_blCanEdit = intent.getBooleanExtra("edit", false);
		m_strTitle = intent.getStringExtra("title");
		
		TextView txtView = (TextView) this.findViewById(R.id.txtTitle);
		txtView.setText(m_strTitle);
		
		ImageButton imageBtn = (ImageButton) this.findViewById(R.id.btnGoBack);
		imageBtn.setOnClickListener(onClickListener_OfGoBack);
		Button btnAdd = (Button) this.findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(onClickListener);
		
		m_listViewOfColumn = (ListView) this.findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView) this.findViewById(R.id.listViewOfData);
		
		m_columnPropertyArr.clear();
		// If the title matches none of these branches, table, columns and filter stay empty
		// strings and the column list stays empty.
		if (m_strTitle.equals("数量单位")) {
			m_strTable = "t_goodsunit";					// 表名
			m_strIndexColumn = "c_goodsunit_id";		// 主键列名
			m_strTextColumn = "c_goodsunit_name";		// 描述列名
			m_strOrderBy = "c_goodsunit_name,c_goodsunit_id";		// 排序列
			// Keeps only rows whose key is above the table's smallest key, so the lowest-id row is
			// never listed and can't be edited or deleted here.
			m_strFilter = "c_goodsunit_id > (select min(c_goodsunit_id) from t_goodsunit)";		// 过虑列

			// First column is the key column with an empty header; the second shows the name
			// column under the title plus a suffix.
			m_columnPropertyArr.add(new ColumnProperty("", 						m_strIndexColumn, 		0, 17, 4));
			m_columnPropertyArr.add(new ColumnProperty(m_strTitle + "名称", 	m_strTextColumn, 		300, 3, 0));
			
			// The module name can differ from the title (产地 maps to 货品产地); it goes to the adapter,
			// to the insert, update and delete calls, and to EditLog.
			m_strModuleName = "数量单位";
		} else if (m_strTitle.equals("产地")) {
			m_strTable = "t_goodsarea";					// 表名
			m_strIndexColumn = "c_goodsarea_id";		// 主键列名
			m_strTextColumn = "c_goodsarea_name";		// 描述列名
			m_strOrderBy = "c_goodsarea_name,c_goodsarea_id";		// 排序列
			m_strFilter = "c_goodsarea_id > (select min(c_goodsarea_id) from t_goodsarea)";		// 过虑列	

			m_columnPropertyArr.add(new ColumnProperty("", 						m_strIndexColumn, 		0, 17, 4));
			m_columnPropertyArr.add(new ColumnProperty(m_strTitle + "名称", 	m_strTextColumn, 		300, 3, 0));
			
			m_strModuleName = "货品产地";
		} else if (m_strTitle.equals("品牌")) {
			m_strTable = "t_goodsmark";					// 表名
			m_strIndexColumn = "c_goodsmark_id";		// 主键列名
			m_strTextColumn = "c_goodsmark_name";		// 描述列名
			m_strOrderBy = "c_goodsmark_name,c_goodsmark_id";		// 排序列
			m_strFilter = "c_goodsmark_id > (select min(c_goodsmark_id) from t_goodsmark)";		// 过虑列

			m_columnPropertyArr.add(new ColumnProperty("", 						m_strIndexColumn, 		0, 17, 4));
			m_columnPropertyArr.add(new ColumnProperty(m_strTitle + "名称", 	m_strTextColumn, 		300, 3, 0));
			
			m_strModuleName = "货品品牌";
		} else if (m_strTitle.equals("颜色")) {
			m_strTable = "t_color";				// 表名
			m_strIndexColumn = "c_color_id";		// 主键列名
			m_strTextColumn = "c_color_name";		// 描述列名
			m_strOrderBy = "c_color_name,c_color_id";		// 排序列
			m_strFilter = "c_color_id > (select min(c_color_id) from t_color)";		// 过虑列

			m_columnPropertyArr.add(new ColumnProperty("", 						m_strIndexColumn, 		0, 17, 4));
			m_columnPropertyArr.add(new ColumnProperty(m_strTitle + "名称", 	m_strTextColumn, 		300, 3, 0));
			
			m_strModuleName = "颜色";
		} else if (m_strTitle.equals("库位")) {
			m_strTable = "t_standposi";					// 表名
			m_strIndexColumn = "c_standposi_id";		// 主键列名
			m_strTextColumn = "c_standposi_name";		// 描述列名
			m_strOrderBy = "c_standposi_name,c_standposi_id";		// 排序列
			m_strFilter = "c_standposi_id > (select min(c_standposi_id) from t_standposi)";		// 过虑列

			m_columnPropertyArr.add(new ColumnProperty("", 						m_strIndexColumn, 		0, 17, 4));
			m_columnPropertyArr.add(new ColumnProperty(m_strTitle + "号", 	m_strTextColumn, 		300, 3, 0));
			
			m_strModuleName = "货品库位";			
		} else if (m_strTitle.equals("职务")) {
			m_strTable = "t_duty";					// 表名
			m_strIndexColumn = "c_duty_id";		// 主键列名
			m_strTextColumn = "c_duty_name";		// 描述列名
			m_strOrderBy = "c_duty_name,c_duty_id";		// 排序列
			m_strFilter = "c_duty_id > (select min(c_duty_id) from t_duty)";		// 过虑列

			m_columnPropertyArr.add(new ColumnProperty("", 						m_strIndexColumn, 		0, 17, 4));
			m_columnPropertyArr.add(new ColumnProperty(m_strTitle + "名称", 	m_strTextColumn, 		300, 3, 0));
			
			m_strModuleName = "职务";	
		}
		
		// 设置列表头
		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		// The header adapter also receives the data adapter along with the column list.
		adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);	
		
		// 设置列表内容
		m_adapterForListView.m_context = this;
		// The adapter was created with a null context, so m_context has to be set before this call
		// and before any query.
		m_adapterForListView.setProperties(m_strModuleName,		// 模块名称
											m_strTable,			// 表名
											m_strTable,			// 显示表名
											m_strIndexColumn,	// 主键列名
											m_strFilter,		// 过虑列
											m_strOrderBy,		// 排序列			
											m_columnPropertyArr,// 列属性
											0,			// 行号	
											false,		// 是否插入空行	
											false);		// 是否计算小计信息行		
					
		m_listViewOfData.setAdapter(m_adapterForListView);				// 设置到列表				
		m_listViewOfData.setOnItemClickListener(onItemClickListener);	// 设置单击事件监听						
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);	// 设置长按监听

		// 将查询到的数据刷新到列表里
		int queryStatus = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView, this);
		// A status of 1 is success; otherwise the adapter's error text is shown and the screen
		// stays open with whatever rows were loaded.
		if (queryStatus != 1) {
			Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
		}
		
		// 设置默认选中的行
		if (m_adapterForListView.getCount() > 0) {
			// Only m_iCurRow is set here; the adapter's own current row is not changed.
			m_iCurRow = 0;
		}
		// On recreation the saved item id, say 42, is looked up with setCurRowByItemId. If that
		// record was found, its position replaces the default 0; an absent key gives -1, which
		// leaves the default in place.
		if (savedInstanceState != null) {
			m_adapterForListView.setCurRowByItemId(savedInstanceState.getLong("cur_row_id", -1));
			if (m_adapterForListView.getCurRow() >= 0)
				m_iCurRow = m_adapterForListView.getCurRow();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves an item id rather than a position, so onCreate can find the same record after the
		// list is reloaded.
		if (m_iCurRow >= 0)
			outState.putLong("cur_row_id", m_adapterForListView.getItemId(m_iCurRow));
	}

	
	// 鼠标单击事件监听 
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
			// 刷新列表
			m_adapterForListView.setCurRow(position);
			// The adapter's current row is updated even without edit rights, but m_iCurRow and the
			// edit screen only change when editing is allowed.
			if (!m_blCanEdit) return;
			
			m_iCurRow = position;
					
			// The key is cast to int for the rcd_id extra, and the formatted name pre-fills the
			// edit screen through old_text.
			int itemId = (int) m_adapterForListView.getItemId(position);
			String strOldText = m_adapterForListView.getFormatedItemTextByColumnNameInDb(position, m_strTextColumn);				
					
			Intent intent = new Intent();
			intent.setClass(BaseInfo.this, NewBaseInfo.class);
			intent.putExtra("rcd_id", itemId);
			intent.putExtra("title", "修改" + m_strTitle);
			intent.putExtra("label", m_strTitle);			// 标签的右边是输入内容
			intent.putExtra("old_text", strOldText);
			// The outcome arrives in onActivityResult under the edit request code, which reads
			// m_iCurRow set just above.
			BaseInfo.this.startActivityForResult(intent, REQUEST_CODE_MODI_BASE_INFO);	
		}
	};	
	
	// 鼠标长按监听器
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
			
			m_adapterForListView.setCurRow(position);			
			m_iCurRow = position;
				
			// 得到记录主键
			String strIndexValue = m_adapterForListView.getItemTextByColumnNameInDb(position, m_strIndexColumn);
			// The key is read as column text and converted through StringToDouble and an int cast,
			// instead of using getItemId as the tap handler does.
			int itemId = (int) MainActivity.StringToDouble(strIndexValue);
			
			// 调异动日志
			Intent intent = new Intent();
			intent.setClass(BaseInfo.this, EditLog.class);
	        intent.putExtra("record_id", itemId);      
	        // EditLog receives the module name, not the database table name, under table_name.
	        intent.putExtra("table_name", m_strModuleName);  
	        startActivity(intent);
			
			// Returning true consumes the long press, so onItemClick is not also called for it.
			return true;
		}	
    };    	
	
	//返回按钮监听
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener()
	{
		public void onClick(View v) {
			Intent intent = new Intent();
	    	// Returns RESULT_CANCELED with an empty intent to whichever screen started this one.
	    	setResult(RESULT_CANCELED, intent);    	
	        finish();
		}
	};
	
	// 加号按钮监听
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		public void onClick(View v) {
			// The rights check runs before the view id is examined, so any click on this listener
			// without rights shows the warning.
			if (!m_blCanEdit) {
				Toast.makeText(BaseInfo.this, "没有权限!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (v.getId() == R.id.btnAdd) {
				onButtonAdd();
			} 
		}
	};
	
	
	// 添加按钮按下
	void onButtonAdd() {
		// No rcd_id or old_text is sent, which gives NewBaseInfo an empty input for a new entry.
		Intent intent = new Intent();
		intent.setClass(this, NewBaseInfo.class);
		intent.putExtra("title", "添加" + m_strTitle);
		intent.putExtra("label", m_strTitle);
		startActivityForResult(intent, REQUEST_CODE_ADD_BASE_INFO);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int rcdId = 0;
		
		if (requestCode == REQUEST_CODE_ADD_BASE_INFO && resultCode == RESULT_OK) {
			// 得到传来的消息
			Bundle bundle = data.getExtras();
	        String strText = bundle.getString("input_text");
	        // 转义单引号,防止拼入SQL时出错
	        String strSqlText = strText == null ? null : strText.replace("'", "''");
	        
	        // 将消息保存到数据库
	        String fields = m_strTextColumn,
	        	   values = String.format(" values ('%s')", strSqlText),
	        	   whereClause = "";
	        // sqlNewRcd returns the new record's key; zero or below counts as failure. For input
	        // O'Neil, values becomes " values ('O''Neil')" after quote doubling.
	        rcdId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, 
	        													m_strModuleName, 
	        													m_strTable, 
	        													m_strIndexColumn,
	        													m_strTextColumn, 
	        													values, 
	        													whereClause);
	        if (rcdId <= 0) {
				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show(); 
				return;
			}
	        
	        // 将最新的纪录刷新到表格里
	        int queryStatus = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, rcdId);
	        // Only the new record is fetched, by its key, rather than reloading the whole list.
	        if (queryStatus != 1) {
	            Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
	        } else {
	        	// 延迟0.2秒后定位到,末尾行 
	        	Handler handler = new Handler();
	            // The Runnable is posted to this thread's looper and runs after 200 ms, then
	            // scrolls the list to its last row.
	            handler.postDelayed(new Runnable()
	            {
	            	public void run() {
	            		m_listViewOfData.setSelection(m_listViewOfData.getCount()-1) ;
	            	}
	            }, 200);   	     
	        }        

		} else if (requestCode == REQUEST_CODE_MODI_BASE_INFO && resultCode == RESULT_OK) {
			// 获取主键值
			rcdId = (int)m_adapterForListView.getItemId(m_iCurRow);
			
			// 得到传来的消息
			Bundle bundle = data.getExtras();
	        String strText = bundle.getString("input_text");
	        // 转义单引号,防止拼入SQL时出错
	        String strSqlText = strText == null ? null : strText.replace("'", "''");
	        
	        // 保存到数据库
	        String setValues = String.format("%s = '%s'", m_strTextColumn, strSqlText);
	        // For input Dark 'Red' on the colour table, setValues becomes "c_color_name = 'Dark
	        // ''Red'''". The row key comes from the position saved when the row was tapped, and
	        // only a result of exactly 1 counts as success.
	        int nResult = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, 
	        														m_strModuleName, 
	        														m_strTable, 
	        														m_strIndexColumn, 
	        														setValues,
	        														rcdId);		
			if (nResult != 1) {	
				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			
	        // 将最新的纪录刷新到表格里
	        int queryStatus = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
	        // Re-reads just the row at m_iCurRow from the database instead of requerying the whole
	        // table.
	        if (queryStatus != 1) {
	            Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();;
	        }
	        // Redraws the list so the re-read row shows its new text.
	        m_adapterForListView.notifyDataSetChanged();
		}  else if (requestCode == REQUEST_CODE_MODI_BASE_INFO && resultCode == 1261) {
	        // 从数据库删除
	        int periodId = (int)m_adapterForListView.getItemId(m_iCurRow);
	        
	        // For every title except 职务, t_goods is first searched for rows whose column named
	        // like this table's key holds this id. For colour id 7 the filter is "c_color_id = 7".
	        // Any match, or a failed query, stops the delete.
	        int nResult;
	        if (!m_strTitle.equals("职务")) {
	        	// 查询是否被使用
	        	// 如果不是职务,那么是删除货品资料中使用了的项，需删除前检查是否被使用
	        	ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
	        	columnPropertyArr1.add(new ColumnProperty("goods_id", 		"c_goods_id", 		0, 17, 4));
	        	
	        	// A separate adapter with a real context, used only to count matching goods rows.
	        	DbAccessAdapter dbAccessAdapter1 = new DbAccessAdapter(this);
	        	String filter1 = String.format("%s = %d", m_strIndexColumn, periodId);
	        	dbAccessAdapter1.setProperties(
	        							"货品选择",		// 模块名称
	        							"t_goods",			// 表名	
	        							"t_goods",			// 显示此表名
	        							"c_goods_id", 		// 主键列、必须有存让查询
	        							filter1,	// 过虑列
	        							"",		// 排序列，不必定义此值			
	        							columnPropertyArr1,			// 列属性									
	        							0,				// 第一行显示
	        							false,			// 是否插入空行
	        							false);	 		// 是否计算小计								
	        	
	        	int queryStatus = MainActivity.m_dbAccess.queryDataForAdapter(dbAccessAdapter1, this);
				if (queryStatus != 1) {
					Toast.makeText(this, dbAccessAdapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (dbAccessAdapter1.getCount() > 0) {
					Toast.makeText(this, "被货品资料使用，不能删除!", Toast.LENGTH_SHORT).show();
					return;
				}				
	        }
	        
	        // Deletes by key; only a result of 1 counts as success, and on failure the row stays
	        // in the list.
	        nResult = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, 
	        														m_strModuleName, 
	        														m_strTable, 
	        														m_strIndexColumn, 
	        														periodId);		
			if (nResult != 1) {	
				Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();;
				return;
			}
			Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();;
			
	        // 将最新的纪录刷新到表格里
			m_adapterForListView.removeItem(m_iCurRow);
	        // The row is removed locally and the list is redrawn without querying the database
	        // again.
	        m_adapterForListView.notifyDataSetChanged();
		} 
	}
}
