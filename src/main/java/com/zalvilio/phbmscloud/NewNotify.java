/*
 * Composes a notification to another department and inserts it into the notify table. The row
 * records the sender's user and department, the target department, the text and a number of days.
 * The target starts as id 0 and is chosen through a department picker. Each pick returns through
 * onActivityResult, updates m_iDepartToId and refreshes the shown name via showDepartToName. The
 * OK handler requires both text fields to be non-empty, inserts the row and returns the new id to
 * the caller.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class NewNotify extends Activity {
	private EditText m_editDayQty;
	private EditText m_editContent;

	/**
	 * Target department id. It stays 0 until the picker returns, and OK inserts whatever value it
	 * holds at that moment.
	 */
	private int m_iDepartToId = 0;
	static final private int REQUEST_CODE_SELECT_DEPART_TO = 52011;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_notify);

		this.getIntent();

				// 获取对象
		m_editDayQty = (EditText) findViewById(R.id.editDayQty);
		// Days default to 1. Both fields select all on focus, so typing replaces the value instead
		// of appending to it.
		m_editDayQty.setText("1");
		m_editContent = (EditText) findViewById(R.id.editContent);
		m_editDayQty.setSelectAllOnFocus(true);
		m_editContent.setSelectAllOnFocus(true);

		Button btnSelectDepartTo = (Button) findViewById(R.id.btnSelectDepartTo);
		btnSelectDepartTo.setOnClickListener(onClickListener_SelectDepartTo);

		Button btnOk = (Button) findViewById(R.id.btnOK);
		btnOk.setOnClickListener(onClickListener_OfOK);

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onClickListener_OfCancel);

		showDepartToName();
	}

	// 确定按钮
	private OnClickListener onClickListener_OfOK = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String strDayQty = m_editDayQty.getText().toString();
			String strContent = m_editContent.getText().toString();

			if (strDayQty.isEmpty()) {
				Toast.makeText(NewNotify.this, "未输入天数!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (strContent.isEmpty()) {
				Toast.makeText(NewNotify.this, "未输入内容!", Toast.LENGTH_SHORT).show();
				return;
			}
			// Parsed as a double, then truncated toward zero by the int cast, so "2.7" is stored
			// as 2.
			int iDayQty = (int) MainActivity.StringToDouble(strDayQty);

			String strColumns = "c_user_id,c_depart2_id,c_depart3_id,c_notify_content,c_date_qty";
			// The sender's department, MainActivity.m_lDepartId, goes to c_depart2_id and the
			// chosen target to c_depart3_id. Only the content is user text, so only it has its
			// single quotes doubled.
			String strValues = String.format(" values (%d,%d,%d,'%s',%d)",
					MainActivity.m_lUserId, MainActivity.m_lDepartId, m_iDepartToId, strContent.replace("'", "''"), iDayQty);
			int newId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "通知单",
					"t_notify", "c_notify_id", strColumns, strValues, "");
			if (newId <= 0) {
				Toast.makeText(NewNotify.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				return;
			}

			// 设置返回值
			Intent intent = new Intent();
			NewNotify.this.setResult(RESULT_OK, intent);

			intent.putExtra("new_notify_id", newId);

			finish();
		}
	};

	// 取消按钮
	private OnClickListener onClickListener_OfCancel = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// 隐藏软件盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_editDayQty.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// 设置返回值
			Intent intent = new Intent();
			NewNotify.this.setResult(RESULT_CANCELED, intent);

			finish();
		}
	};

	// 选择对方部门
	private OnClickListener onClickListener_SelectDepartTo = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// 设置需要跳转的Activity
			intent.setClass(NewNotify.this, SelectDepartTo.class);
			// 重定向到下一个Activity
			startActivityForResult(intent, REQUEST_CODE_SELECT_DEPART_TO);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_SELECT_DEPART_TO && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			// Bundle.getInt falls back to 0 if the picker's extras lack depart_id.
			m_iDepartToId = bundle.getInt("depart_id");
			showDepartToName();
		}
	}

	/**
	 * Looks up the name for m_iDepartToId in vw_depart3 through an adapter set up with two
	 * columns, id then name. It also runs from onCreate with id 0. A failed query toasts the
	 * adapter's error. When no row matches, the label keeps its previous text.
	 */
	void showDepartToName() {
		ArrayList<ColumnProperty> alColProperty = new ArrayList<ColumnProperty>();
		alColProperty.add(new ColumnProperty("c_depart3_id", "c_depart3_id", 80, Gravity.CENTER, 0));
		alColProperty.add(new ColumnProperty("c_depart3_name", "c_depart3_name", 80, Gravity.CENTER, 0));

		String strWhere = "c_depart3_id = " + Integer.toString(m_iDepartToId);

		DbAccessAdapter dbAdapter = new DbAccessAdapter(this);
		dbAdapter.setProperties("部门名称3子表", "vw_depart3", "", "c_depart3_id", strWhere, "",
				alColProperty, 0, false, false);

		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(dbAdapter);
		if (iRet != 1) {
			Toast.makeText(NewNotify.this, dbAdapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
			return;
		}

		if (dbAdapter.getCount() > 0) {
			// Column index 1 is c_depart3_name, the second ColumnProperty added above, and only
			// the first row is used.
			String strDepartToName = dbAdapter.getItemText(0, 1);

			TextView textDepartToName = (TextView) findViewById(R.id.txtDepartToName);
			textDepartToName.setText(strDepartToName);
		}
	}

}
