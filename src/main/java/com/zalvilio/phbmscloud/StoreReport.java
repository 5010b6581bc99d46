/*
 * Shows a stock report for the current shop and department as of the end of today, with subtotal
 * and grand-total rows highlighted. onCreate builds a stored-procedure call as the adapter's
 * filter, fills the adapter through MainActivity.m_dbAccess, then colours the summary rows. A tap
 * opens the goods movement report, and a long press opens GoodsInfoGo for a result.
 * onActivityResult then reads the goods id from that result and opens the matching report or goods
 * screen, checking module rights first on every branch except department stock.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;
import java.util.Calendar;

// 库存表
public class StoreReport extends Activity {
	
	/**
	 * Used only to match results from GoodsInfoGo in onActivityResult; no other screen is started
	 * for a result here.
	 */
	private static final int REQUEST_CODE_GOODS_INFO_GO = 999901;   //跳转
	
	private ListView m_listViewOfColumn;                //表格列名
    private ListView m_listViewOfData;                  //表格数据
    
	private ArrayList<ColumnProperty>m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Built with no context; onCreate assigns this activity before attaching it to the list.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.store_report);
		
		//返回按钮
		ImageButton btnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(onClickListener_OfGoBack);
		
		m_listViewOfColumn = (ListView)this.findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView)this.findViewById(R.id.listViewOfData);
        
        //增加表格属性
        m_columnPropertyArr.clear();
        // c_goods_id is also passed as the key column to setProperties, and the long press reads
        // it by name to get the goods id.
        m_columnPropertyArr.add(new ColumnProperty("资料ID","c_goods_id",0,17,4));
        // This column also holds the subtotal and grand-total labels that SetRowColor looks for.
        m_columnPropertyArr.add(new ColumnProperty("资料ID","c_goods_no",50,17,0));
        m_columnPropertyArr.add(new ColumnProperty("货品名称","c_goods_name",140,3,0));
        m_columnPropertyArr.add(new ColumnProperty("单位","c_goodsunit_name",0,17,0));
        m_columnPropertyArr.add(new ColumnProperty("规格","c_goods_packspec",0,3,0));
        m_columnPropertyArr.add(new ColumnProperty("条码","c_barcode",0,3,0));
        m_columnPropertyArr.add(new ColumnProperty("库存数量","c_store_qty",70,5,5));
        m_columnPropertyArr.add(new ColumnProperty("库存金额","c_store_taxamount",80,5,6));
        
        //设置表格列名
        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        // Header and data columns share this one property list, so both must be changed together.
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);
        
        //设置表格数据
        m_adapterForListView.m_context = this;
		m_listViewOfData.setAdapter(m_adapterForListView);
		
		//事件
		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
		
		//当前日期
		Calendar calendar = Calendar.getInstance();
		int iYear = calendar.get(Calendar.YEAR);
		// Calendar months count from 0, so 1 is added; the format below pads month and day to two
		// digits, so month 3 becomes "03".
		int iMonth = calendar.get(Calendar.MONTH) + 1;
		int iDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		// The time 23:59:59 makes the report include everything up to the end of the current day.
		String strTimeTo = String.format("%d-%02d-%02d 23:59:59",iYear,iMonth,iDay);
		// The query is a stored-procedure call whose parameters are the shop id, the department id
		// and the quoted end time; it is passed as the custom filter, with the view and table
		// names left empty.
		String strFilter = String.format("p_goods_store_report_by_time %d,%d,'%s',0,0,0,0",
				                         MainActivity.m_lShopId,
				                         MainActivity.m_lDepartId,
				                         strTimeTo);
		
		//设置表格数据,通用查询适配器
        m_adapterForListView.setProperties("库存统计",
        		                           "",
        		                           "",
        		                           "c_goods_id",strFilter,
        		                           "",
        		                           m_columnPropertyArr,
        		                           0,false,true);

        //填充数据
	    int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView,this);
	    // On failure only a toast is shown; the screen stays open and SetRowColor still runs over
	    // whatever rows are present.
	    if (iRet != 1) {
			Toast.makeText(this,m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
	    
	    // Must run after the query, since it colours rows by their loaded text.
	    SetRowColor();    //设置行背景色
	}
	

    //处理ListView 单击事件    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
			m_adapterForListView.setCurRow(position);
			
			// Rights are checked on every tap, so the toast appears before any goods id is looked
			// at.
			boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
			if (!blEnable) {
				Toast.makeText(StoreReport.this, "没有查看进出明细的权限!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			long lGoodsId = m_adapterForListView.getItemId(position);
			// Rows whose id is not positive open nothing.
			if (lGoodsId > 0) {
	   		    Intent intent = new Intent();
	   		    intent.setClass(StoreReport.this, SimpleReport.class);
	            intent.putExtra("title","货品进出明细");
	            intent.putExtra("goods_id",(int)lGoodsId);
                startActivity(intent);   	
			}
			
		}	
	};	
	
	//连接事件 长按事件
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
    	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
    	   m_adapterForListView.setCurRow(position);
    		    	 
    	   String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");
    	   // The id text goes through StringToDouble and is cut to an int; a result of 0 or below
    	   // opens nothing.
    	   int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);
    	   if (iGoodsId > 0) {
    		   Intent intent = new Intent();
    		   intent.setClass(StoreReport.this, GoodsInfoGo.class); 
    	       
    		   intent.putExtra("goods_id", iGoodsId);
    		   // record_id 0 and see_edit_log false are sent with every long press.
    		   intent.putExtra("record_id",0);
    		   intent.putExtra("see_edit_log", false);
    		
    		   StoreReport.this.startActivityForResult(intent,REQUEST_CODE_GOODS_INFO_GO);      	
    	   }
    		 
    	   // Returning true consumes the long press, so the tap handler does not also open the
    	   // movement report.
    	   return true;
        }
	};
   
   //返回前一个Activity
   private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
       public void onClick(View v) {
  		   Intent intent = new Intent();
  		   StoreReport.this.setResult(Activity.RESULT_CANCELED,intent);
  		   StoreReport.this.finish();
      }
   };

   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
                  
       // Every result from GoodsInfoGo that carries data is handled here, and the extras are read
       // before the result code is looked at. Each code from 911 to 933 maps to one follow-up
       // screen. Any other code opens nothing.
       if (requestCode == REQUEST_CODE_GOODS_INFO_GO && data != null) {
   	      // Extras are read before any result code is checked, so each branch below uses the same
   	      // goods id.
   	      Bundle b = data.getExtras();
   	   
   	      int iRcdId = b.getInt("record_id");
   	      int iGoodsId = b.getInt("goods_id");
   	   
   	      // One intent is shared by all branches, and each branch sets its own target class and
   	      // extras.
   	      Intent intent = new Intent();
   	   		    
   	      // Every branch except department stock checks one module right first and shows a toast
   	      // instead of navigating when it is missing.
   	      if (resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO) {       //查看货品资料
   	    	  boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
   	   		  if (!blEnable) {
   	   				Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
   	   		  }
   	   		  else {   	    			 
   	   			 intent.setClass(this, GoodsOperate.class); 	
   	           	 intent.putExtra("goods_id",iGoodsId);
   	           	 startActivity(intent);   	
   	   		  }
   	   	  } 
   	      else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT) { //货品进出明细
   	    	  boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
      		  if (!blEnable) {
      			  Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
   	   		  }
   	   		  else {
           	    intent.setClass(this, SimpleReport.class);
                intent.putExtra("title","货品进出明细");
                intent.putExtra("goods_id",iGoodsId);
                startActivity(intent); 
   	   		  }
   	   	  } 
   	      else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD) { //进货统计
   	    	  boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
      		  if (!blEnable) {
      			  Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
   	   		  }
   	   		  else {
           	    intent.setClass(this, SimpleReport.class);
                intent.putExtra("title","查看进货记录");
                intent.putExtra("goods_id",iGoodsId);
                startActivity(intent); 
   	   		  }
   	   	  } 
   	      else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD) { //退货统计
   	    	  boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
      		  if (!blEnable) {
      			  Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
   	   		  }
   	   		  else {
           	    intent.setClass(this, SimpleReport.class);
                intent.putExtra("title","查看退货记录");
                intent.putExtra("goods_id",iGoodsId);
                startActivity(intent); 
   	   		  }
   	   	  }
   	      else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD) { //销售记录
   	    	  boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
      		  if (!blEnable) {
      			  Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
   	   		  }
   	   		  else {
           	    intent.setClass(this, SimpleReport.class);
                intent.putExtra("title","查看销售记录");
                intent.putExtra("goods_id",iGoodsId);
                startActivity(intent);    
   	   		  }
   	   	  } 
   	      else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD) {  //领用记录
   	    	  boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
      		  if (!blEnable) {
      			  Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
   	   		  }
   	   		  else {
           	    intent.setClass(this, SimpleReport.class);
                intent.putExtra("title","查看领用记录");
                intent.putExtra("goods_id",iGoodsId);
                startActivity(intent);    
   	   		  }
   	   	  } 
   	      else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD) {  //报损记录
   	    	  boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
      		  if (!blEnable) {
      			  Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
   	   		  }
   	   		  else {
           	    intent.setClass(this, SimpleReport.class);
                intent.putExtra("title","查看报损记录");
                intent.putExtra("goods_id",iGoodsId);
                startActivity(intent);    
   	   		  }
   	   	  }
   	      else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD) {  //期初库存统计
   	    	  boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
      		  if (!blEnable) {
      			  Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
   	   		  }
   	   		  else {
           	    intent.setClass(this, SimpleReport.class);
                intent.putExtra("title","查看期初库存");
                intent.putExtra("goods_id",iGoodsId);
                startActivity(intent);    
   	   		  }
   	   	  }
   	      else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE) { //部门库存
         	    intent.setClass(this, SimpleReport.class);
                intent.putExtra("title","查看部门库存");
                intent.putExtra("goods_id",iGoodsId);
                startActivity(intent);    	
   	      }
   	      else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE) { //客户价格
   	    	  boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
      		  if (!blEnable) {
      			  Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
   	   		  }
   	   		  else {   	    	  
   	    	    intent.setClass(this, SimpleReport.class);
                intent.putExtra("title","客户价格表");
                intent.putExtra("goods_id",iGoodsId);
                startActivity(intent);   
   	   		  }
   	      }
   	      else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE) { //货品图片
   	    	  // The picture screen is gated by the same goods-data right as the goods-info branch.
   	    	  boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
      		  if (!blEnable) {
      			  Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
   	   		  }
   	   		  else {   	    	  
   	    	    intent.setClass(this, GoodsPicture.class);
                intent.putExtra("title","查看部门库存");
                intent.putExtra("goods_id",iGoodsId);
                startActivity(intent);    
   	   		  }
   	      }
      }
   }

   //设置行颜色,合计和总计行加背景色
   void SetRowColor() {
	  // Visits each loaded row and colours those whose c_goods_no holds a summary label. For
	  // example, "类别合计" contains 合计 and is coloured, while "总计行" is neither equal to 总计 nor
	  // contains 合计, so it is not.
	  int n = m_adapterForListView.getCount();
	  
	  for (int i=0; i<n; i++) {
		  String strText = m_adapterForListView.getItemTextByColumnNameInDb(i, "c_goods_no");
		  
		  if ((strText.indexOf("合计") >= 0) || strText.equals("总计")) {
			  m_adapterForListView.setItemColor(i, "#70FBEAAE");
		  }		  
	   }
	   
	   // The list is refreshed once after the loop instead of once per coloured row.
	   m_adapterForListView.notifyDataSetChanged();
   }
}
