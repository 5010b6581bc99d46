/*
 * Shows goods records as a paged table and returns the tapped record to the calling screen. A
 * header list and a data list share one DbAccessAdapter, so both use the same column definitions.
 * onCreate builds those columns, works out rows per page from the screen height, counts all goods
 * to get the page count and the middle page, then loads page one through retrieveData. Each paging
 * button changes m_iCurPage and calls retrieveData again. A long press opens GoodsOperate, and
 * when it returns only that one row is requeried.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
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

//商品资料选择Activity
public class GoodsSelect extends Activity
{
	/**
	 * onActivityResult matches this code to refresh the row that was edited.
	 */
	private static final int REQUEST_CODE_GOODS_OPERATE = 7777;	//商品资料维护请求代码

	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;
	/**
	 * Index of the last long-pressed row, set before GoodsOperate starts so onActivityResult knows
	 * which row to requery.
	 */
	private int m_iCurRow = 0;
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Built with a null context; onCreate assigns m_context once the activity exists.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	private int m_iCurPage = 0;
	/**
	 * Default only; onCreate replaces it with a value based on screen height.
	 */
	private int m_iOnePageRow = 14;
	/**
	 * Computed once in onCreate and not recalculated after edits, so the page total can fall out
	 * of date.
	 */
	private int m_iPageCount = 0;
	private int m_iMiddlePage = 0;


	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The id here is the adapter's item id, while the long-press handler parses the
			// c_goods_id column text instead.
			int iGoodsId = (int) m_adapterForListView.getItemId(position);
			String strGoodsName = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_name");
			String strBarcode = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_barcode");
			String strInPrice = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_in_price");
			String strBatchPrice = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_batch_price");
			String strRetailPrice = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_retail_price");
			// The prices are converted to doubles so the caller gets numbers, not text, under
			// in_price, batch_price and retail_price.
			double dbInPrice = MainActivity.StringToDouble(strInPrice);
			double dbBatchPrice = MainActivity.StringToDouble(strBatchPrice);
			double dbRetailPrice = MainActivity.StringToDouble(strRetailPrice);
			Intent intent = new Intent();
			intent.putExtra("goods_id", iGoodsId);
			intent.putExtra("in_price", dbInPrice);
			intent.putExtra("batch_price", dbBatchPrice);
			intent.putExtra("retail_price", dbRetailPrice);
			intent.putExtra("goods_name", strGoodsName);
			intent.putExtra("barcode", strBarcode);
			GoodsSelect.this.setResult(RESULT_OK, intent);
			GoodsSelect.this.finish();
		}
	};


	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Both fields are set before the edit screen starts, because onActivityResult
			// requeries m_iCurRow.
			m_iCurRow = position;
			m_adapterForListView.setCurRow(position);
			String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");
			int iGoodsId = (int) MainActivity.StringToDouble(strGoodsId);
			// If the parsed id is not positive, no edit screen opens, but the press is still
			// consumed.
			if (iGoodsId > 0)
			{
				Intent intent = new Intent();
				intent.setClass(GoodsSelect.this, GoodsOperate.class);
				intent.putExtra("goods_id", iGoodsId);
				startActivityForResult(intent, REQUEST_CODE_GOODS_OPERATE);    //要求用户返回数据
			}
			// Returning true marks the long press as handled, so onItemClick does not also fire
			// and close the screen.
			return true;
		}
	};


	private Button.OnClickListener onClickListenerOfPrevPage = new Button.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			--m_iCurPage;
			// Clamping at zero still requeries page one.
			if (m_iCurPage < 0)
				m_iCurPage = 0;
			retrieveData();
		}
	};


	private Button.OnClickListener onClickListenerOfNextPage = new Button.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			++m_iCurPage;
			// Clamps to the last page first and then to zero. With zero pages the first clamp
			// gives -1, which the second clamp turns into 0.
			if (m_iCurPage >= m_iPageCount)
				m_iCurPage = m_iPageCount - 1;
			if (m_iCurPage < 0)
				m_iCurPage = 0;
			retrieveData();
		}
	};


	private Button.OnClickListener onClickListenerOfFirstPage = new Button.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			m_iCurPage = 0;
			retrieveData();
		}
	};


	private Button.OnClickListener onClickListenerOfLastPage = new Button.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// With m_iPageCount 0 this is -1, so the next check clamps it to 0.
			m_iCurPage = m_iPageCount - 1;
			if (m_iCurPage < 0)
				m_iCurPage = 0;
			retrieveData();
		}
	};


	private Button.OnClickListener onClickListenerOfMiddlePage = new Button.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// m_iMiddlePage is fixed in onCreate.
			m_iCurPage = m_iMiddlePage;
			retrieveData();
		}
	};


	//返回按钮按下时事件
	private Button.OnClickListener onClickListener_OfGoBack = new Button.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Intent intent = new Intent();
			// Back returns RESULT_CANCELED with an intent that carries no extras.
			GoodsSelect.this.setResult(RESULT_CANCELED, intent);
			GoodsSelect.this.finish();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_select);
		this.m_listViewOfColumn = findViewById(R.id.listViewOfColumn);
		this.m_listViewOfData = findViewById(R.id.listViewOfData);

		((ImageButton) findViewById(R.id.btnGoBack)).setOnClickListener(this.onClickListener_OfGoBack);

		// The second argument is the database column name that getItemTextByColumnNameInDb looks
		// up in the click handlers. Renaming it here breaks those lookups.
		this.m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 80, Gravity.CENTER, 4));
		this.m_columnPropertyArr.add(new ColumnProperty("货号", "c_goods_ucode", 0, Gravity.CENTER, 0));
		this.m_columnPropertyArr.add(new ColumnProperty("品名", "c_goods_name", 270, Gravity.LEFT, 0));
		this.m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name", 0, Gravity.CENTER, 0));
		this.m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec", 0, Gravity.LEFT, 0));
		this.m_columnPropertyArr.add(new ColumnProperty("条码", "c_barcode", 0, Gravity.LEFT, 0));
		this.m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price", 0, Gravity.RIGHT, 6));
		this.m_columnPropertyArr.add(new ColumnProperty("零售价", "c_retail_price", 0, Gravity.RIGHT, 6));
		this.m_columnPropertyArr.add(new ColumnProperty("售价", "c_batch_price", 80, Gravity.RIGHT, 6));
		this.m_columnPropertyArr.add(new ColumnProperty("库存", "c_store_count", 70, Gravity.RIGHT, 4));

		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		// The header adapter receives the data adapter so the two lists share one column layout.
		adapterOfColumn.setColumnProperty(this.m_columnPropertyArr, this.m_adapterForListView);
		this.m_listViewOfColumn.setAdapter(adapterOfColumn);

		this.m_listViewOfData.setAdapter(this.m_adapterForListView);
		this.m_listViewOfData.setOnItemClickListener(this.onItemClickListener);
		this.m_listViewOfData.setOnItemLongClickListener(this.onItemLongClickListener);

		this.m_adapterForListView.m_context = this;

		//获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		float density = dm.density;
		// Allows 60 pixels per row and subtracts 3 rows. For example, a height of 1920 gives 32 -
		// 3 = 29 rows.
		this.m_iOnePageRow = (dm.heightPixels / 60) - 3;

		//计算页数及中间页位置
		int iGoodsCount = getGoodsCount();
		// Ceiling division: 100 goods at 29 rows per page gives 3, and since 3*29 = 87 is less
		// than 100, the result is 4 pages.
		this.m_iPageCount = iGoodsCount / this.m_iOnePageRow;
		if (iGoodsCount > this.m_iPageCount * this.m_iOnePageRow)
			++this.m_iPageCount;
		// With 4 pages the middle index is 2, which the button shows as page 3.
		this.m_iMiddlePage = this.m_iPageCount / 2;
		((Button)findViewById(R.id.btnMiddlePage)).setText("第" + Integer.toString(m_iMiddlePage+1) + "页");

		// The first load runs with m_iCurPage 0, before the paging buttons are wired.
		retrieveData();

		((Button)findViewById(R.id.btnPrevPage)).setOnClickListener(onClickListenerOfPrevPage);
		((Button)findViewById(R.id.btnNextPage)).setOnClickListener(onClickListenerOfNextPage);
		((Button)findViewById(R.id.btnFirstPage)).setOnClickListener(onClickListenerOfFirstPage);
		((Button)findViewById(R.id.btnLastPage)).setOnClickListener(onClickListenerOfLastPage);
		((Button)findViewById(R.id.btnMiddlePage)).setOnClickListener(onClickListenerOfMiddlePage);
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_CODE_GOODS_OPERATE:
				// Runs whatever resultCode GoodsOperate returns. On success only the one row is
				// refreshed, and on failure the adapter's error message is shown as a toast.
				int iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
				if (iRet != 1)
					Toast.makeText(this, this.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
				else
					this.m_adapterForListView.notifyDataSetChanged();    //刷新列表绑定数据
		}
	}


	int getGoodsCount()
	{
		int iGoodsCount = 0;
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		// Uses a separate adapter with a single count column, so the shared table adapter is left
		// untouched.
		columnPropertyArr.add(new ColumnProperty("值", "count(c_goods_id) as c_count", 80, Gravity.CENTER, 4));
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("货品选择", "vw_goods1", "", "count(c_goods_id) as c_count1",
				"", "", columnPropertyArr, 0, false, false);
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1)
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();    //提示错误信息
		else
		{
			// The count is read from row 0, column 0. On a failed query the method returns 0,
			// which gives zero pages.
			String strCount = adapter.getItemText(0, 0);
			iGoodsCount = (int) MainActivity.StringToDouble(strCount);
		}
		return iGoodsCount;
	}


	void retrieveData()
	{
		// Page numbers are shown 1-based, so m_iCurPage 0 appears as page 1.
		String strPage = String.format("第%d页 共%d页", this.m_iCurPage + 1, this.m_iPageCount);
		((TextView) findViewById(R.id.txtTitle)).setText("货品选择" + "    " + strPage);

		//分页：排除前 m_iOnePageRow * m_iCurPage 条记录
		String strFilter = String.format("c_goods_id not in (select top %d c_goods_id from t_goods " +
						"order by c_goodstype_id, c_goods_id)",
				this.m_iOnePageRow * this.m_iCurPage);
		// The sort order here must match the subquery's order, or the excluded ids would not be
		// exactly those on earlier pages and pages would overlap or skip rows.
		this.m_adapterForListView.setProperties("货品选择_移动终端", "vw_goods1", "", "c_goods_id",
				strFilter, "c_goodstype_id, c_goods_id", this.m_columnPropertyArr, this.m_iOnePageRow, false, false);

		// Reloads the shared adapter in place, so the header list and the data list stay bound to
		// it.
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(this.m_adapterForListView, GoodsSelect.this);
		if (iRet != 1)
			Toast.makeText(this, this.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();    //提示错误信息
	}
}
