/*
 * Inserts or updates one sub-category (goods type 1) row under a parent goods type and reports the
 * outcome to the launching activity through the result code. onCreate reads both ids from the
 * intent. A positive sub-category id switches the form to edit mode, prefills the fields and wires
 * the delete button; id 0 hides that button. The OK listener uses the same id to choose between
 * insert and update, and database errors are shown from the shared login info's error text.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class NewGoodsType1 extends Activity {
	/**
	 * Request code for the delete confirmation dialog. onActivityResult also sends this value back
	 * as the result code, so after a confirmed delete the caller sees 1259 rather than RESULT_OK.
	 */
	public static final int REQUEST_CODE_DELETE_GOODS_TYPE1 = 1259;
	private EditText m_editGoodsType1No;
	private EditText m_editGoodsType1Name;
	int m_iGoodsTypeId = 0;
	/**
	 * Sub-category being edited. 0, which is also the default when the extra is absent, means a
	 * new record. Any positive value selects edit mode in onCreate and the update path on OK.
	 */
	int m_iGoodsType1Id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_goods_type1);

		Intent intent = this.getIntent(); // 获取已有的intent对象
		m_iGoodsTypeId = intent.getIntExtra("goodstype_id", 0);
		m_iGoodsType1Id = intent.getIntExtra("goodstype1_id", 0);

		m_editGoodsType1No = (EditText) findViewById(R.id.editGoodsType1No);
		m_editGoodsType1Name = (EditText) findViewById(R.id.editGoodsType1Name);

		if(m_iGoodsType1Id > 0){
			TextView viewTitle = (TextView) findViewById(R.id.textTitle);
			viewTitle.setText("修改次分类");
			String strGoodsType1No = intent.getStringExtra("goodstype1_no");
			String strGoodsType1Name = intent.getStringExtra("goodstype1_name");
			m_editGoodsType1No.setText(strGoodsType1No);
			m_editGoodsType1Name.setText(strGoodsType1Name);

			Button btnDelete = (Button) findViewById(R.id.btnDelete);
			btnDelete.setOnClickListener(onClickListener_OfDelete);
		}
		else{
			Button btnDelete = (Button) findViewById(R.id.btnDelete);
			// In new mode the delete button is removed from the layout and never gets a listener,
			// so deletion is reachable only for an existing record.
			btnDelete.setVisibility(View.GONE);
		}

		Button btnOk = (Button) findViewById(R.id.btnOK);
		btnOk.setOnClickListener(onClickListener_OfOK);

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onClickListener_OfCancel);
	}

	// 确定按钮
	private OnClickListener onClickListener_OfOK = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Insert path for id 0 or below. sqlNewRcd is expected to return the new key; 0 or a
			// negative number counts as failure and keeps the form open.
			if(m_iGoodsType1Id <= 0){
				String strGoodsType1No = m_editGoodsType1No.getText().toString();
				String strGoodsType1Name = m_editGoodsType1Name.getText().toString();
					// 隐藏软件盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_editGoodsType1Name.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				String strColumns = "c_goodstype_id, c_goodstype1_no,c_goodstype1_name";
				// Single quotes in user text are doubled so they stay inside the SQL literal, e.g.
				// it's becomes it''s. The parent id is an int and is formatted unquoted with %d.
				String strValues = String.format(" values (%d,'%s','%s')", m_iGoodsTypeId,
						strGoodsType1No.replace("'", "''"), strGoodsType1Name.replace("'", "''"));
				int iNewGoodsType1Id = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "货品次分类设置",
						"t_goodstype1", "c_goodstype1_id", strColumns, strValues, "");
				if (iNewGoodsType1Id <= 0) {
					Toast.makeText(NewGoodsType1.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
					return;
				}

					// 设置返回值
				Intent intent = new Intent();
				NewGoodsType1.this.setResult(RESULT_OK, intent);

				intent.putExtra("new_goodstype1_id", iNewGoodsType1Id);

				finish();
			}
			else{
				String strGoodsType1No = m_editGoodsType1No.getText().toString();
				String strGoodsType1Name = m_editGoodsType1Name.getText().toString();
					// 隐藏软件盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_editGoodsType1Name.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// The update rewrites only number and name, on the row whose c_goodstype1_id
				// equals m_iGoodsType1Id; the parent type is left as it is.
				String strValues = String.format("c_goodstype1_no = '%s',c_goodstype1_name = '%s'",
						strGoodsType1No.replace("'", "''"), strGoodsType1Name.replace("'", "''"));
				int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "货品次分类设置",
						"t_goodstype1", "c_goodstype1_id", strValues, m_iGoodsType1Id);
				// Any return other than exactly 1 is treated as failure.
				if (iRet != 1) {
					Toast.makeText(NewGoodsType1.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
					return;
				}

					// 设置返回值
				Intent intent = new Intent();
				NewGoodsType1.this.setResult(RESULT_OK, intent);

				finish();
			}
		}
	};

	// 取消按钮
	private OnClickListener onClickListener_OfCancel = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 设置返回值
			Intent intent = new Intent();
			NewGoodsType1.this.setResult(RESULT_CANCELED, intent);

			finish();
		}
	};

	// 删除按钮
	private OnClickListener onClickListener_OfDelete = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent2 = new Intent();
			// 设置需要跳转的Activity
			intent2.setClass(NewGoodsType1.this,DialogYesNo.class);
			intent2.putExtra("message", "确定要删除次分类?");
			intent2.putExtra("int_value", 0);
			// 重定向到下一个Activity
			startActivityForResult(intent2, REQUEST_CODE_DELETE_GOODS_TYPE1);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK from the dialog acts. No SQL runs here; the confirmed choice is passed
		// back to the caller as result code 1259.
		if (requestCode == REQUEST_CODE_DELETE_GOODS_TYPE1 && resultCode == Activity.RESULT_OK) {
				// 隐藏软件盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_editGoodsType1Name.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// 设置返回值
			Intent intent = new Intent();
			NewGoodsType1.this.setResult(REQUEST_CODE_DELETE_GOODS_TYPE1, intent);

			finish();
		}
	}

}
