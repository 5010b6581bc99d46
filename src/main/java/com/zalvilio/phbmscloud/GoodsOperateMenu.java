/*
 * Presents a menu of actions for the goods id passed in "goods_id". Each report button opens
 * SimpleReport with the same goods id and its own "title" extra; the title is the only thing that
 * differs between them. The picture button opens GoodsPicture instead. Every screen is started
 * under one request code, and onActivityResult only calls the superclass, so nothing here changes
 * when one of them returns.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class GoodsOperateMenu extends Activity {
	/**
	 * One shared request code for every screen this menu opens, so a returning result does not
	 * tell which button launched it.
	 */
	private static final int REQUEST_CODE_GOODS_LOOK_RECORD = 1233;

	/**
	 * mGoodsId is 0 when the caller omits the extra. That 0 is then passed unchanged to every
	 * report.
	 */
	int mGoodsId = 0, mIntValue = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_operate_menu);

		Intent intent = getIntent();
		// Read once here. The button handlers pass this stored value on rather than reading the
		// intent again.
		mGoodsId = intent.getIntExtra("goods_id", 0);

		((Button) findViewById(R.id.btnInout)).setOnClickListener(onClickListener_OfInout);
		((Button) findViewById(R.id.btnInRcd)).setOnClickListener(onClickListener_OfInRcd);
		((Button) findViewById(R.id.btnBackRcd)).setOnClickListener(onClickListener_OfBackRcd);
		((Button) findViewById(R.id.btnSaleRcd)).setOnClickListener(onClickListener_OfSaleRcd);
		((Button) findViewById(R.id.btnDrawRcd)).setOnClickListener(onClickListener_OfDrawRcd);
		((Button) findViewById(R.id.btnCheckRcd)).setOnClickListener(onClickListener_OfCheckRcd);
		((Button) findViewById(R.id.btnInitQty)).setOnClickListener(onClickListener_OfInitQty);
		((Button) findViewById(R.id.btnClientPrice)).setOnClickListener(onClickListener_OfClientPrice);
		((Button) findViewById(R.id.btnDepartStore)).setOnClickListener(onClickListener_OfDepartStore);
		((Button) findViewById(R.id.btnPicture)).setOnClickListener(onClickListener_OfPicture);
	}

	/**
	 * Results from the report and picture screens are accepted but not used.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Opens the in/out detail report for this goods item.
	 */
	private View.OnClickListener onClickListener_OfInout = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(GoodsOperateMenu.this, SimpleReport.class);
			intent.putExtra("title", "货品进出明细");
			intent.putExtra("goods_id", mGoodsId);
			startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
		}
	};

	/**
	 * Opens the purchase records report for this goods item.
	 */
	private View.OnClickListener onClickListener_OfInRcd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(GoodsOperateMenu.this, SimpleReport.class);
			intent.putExtra("title", "查看进货记录");
			intent.putExtra("goods_id", mGoodsId);
			startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
		}
	};

	/**
	 * Opens the return records report for this goods item.
	 */
	private View.OnClickListener onClickListener_OfBackRcd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(GoodsOperateMenu.this, SimpleReport.class);
			intent.putExtra("title", "查看退货记录");
			intent.putExtra("goods_id", mGoodsId);
			
			startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
		}
	};
	
	/**
	 * Opens the sales records report for this goods item.
	 */
	private View.OnClickListener onClickListener_OfSaleRcd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(GoodsOperateMenu.this, SimpleReport.class);
			intent.putExtra("title", "查看销售记录");
			intent.putExtra("goods_id", mGoodsId);

			startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
		}
	};
	
	/**
	 * Opens the draw records report for this goods item.
	 */
	private View.OnClickListener onClickListener_OfDrawRcd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(GoodsOperateMenu.this, SimpleReport.class);
			intent.putExtra("title", "查看领用记录");
			intent.putExtra("goods_id", mGoodsId);

			startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
		}
	};
	
	/**
	 * Opens the stock-check records report for this goods item.
	 */
	private View.OnClickListener onClickListener_OfCheckRcd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(GoodsOperateMenu.this, SimpleReport.class);
			intent.putExtra("title", "查看盘点记录");
			intent.putExtra("goods_id", mGoodsId);
			startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
		}
	};
	
	/**
	 * Opens the opening-stock report for this goods item.
	 */
	private View.OnClickListener onClickListener_OfInitQty = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(GoodsOperateMenu.this, SimpleReport.class);
			intent.putExtra("title", "查看期初库存");
			intent.putExtra("goods_id", mGoodsId);

			startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
		}
	};
	
	/**
	 * Opens the customer price table for this goods item.
	 */
	private View.OnClickListener onClickListener_OfClientPrice = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(GoodsOperateMenu.this, SimpleReport.class);
			intent.putExtra("title", "客户价格表");
			intent.putExtra("goods_id", mGoodsId);

			startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
		}
	};
	
	/**
	 * Opens the department stock report for this goods item.
	 */
	private View.OnClickListener onClickListener_OfDepartStore = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(GoodsOperateMenu.this, SimpleReport.class);
			intent.putExtra("title", "查看部门库存");
			intent.putExtra("goods_id", mGoodsId);

			startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
		}
	};
	
	/**
	 * Opens the goods picture screen with the goods id. It carries the same title extra as the
	 * department stock button.
	 */
	private View.OnClickListener onClickListener_OfPicture = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(GoodsOperateMenu.this, GoodsPicture.class);
			intent.putExtra("title", "查看部门库存");
			intent.putExtra("goods_id", mGoodsId);

			startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
		}
	};
	
	/**
	 * Closes the menu and returns RESULT_CANCELED with an empty intent.
	 */
	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};
	
	/**
	 * Reconfigures the static list adapter held by SelectGoodsActivity with a filter on this goods
	 * id and reloads it. Because the adapter is shared, the rows it holds change for
	 * SelectGoodsActivity as well. Only a failure is reported, as a toast with the adapter's error
	 * message.
	 */
	void queryGoodsInfo() {
		String strFilter = "c_goods_id =" + Integer.toString(mGoodsId);
		SelectGoodsActivity.m_adapterForListView.setProperties("货品选择_移动终端",
				"vw_goods1", "t_goods", "c_goods_id", strFilter, "",
				SelectGoodsActivity.m_columnPropertyArr, 0, false, false);
		int iErr = MainActivity.m_dbAccess
				.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);
		if (iErr != 1) {
			Toast.makeText(this,
					SelectGoodsActivity.m_adapterForListView.m_strErrMsg,
					Toast.LENGTH_SHORT).show();
		}
	}
}
