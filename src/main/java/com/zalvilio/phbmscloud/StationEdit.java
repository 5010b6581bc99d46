/*
 * Shows one station's name, registration number and memo, and lets a user with edit rights update
 * the memo or delete the station. onCreate reads the record id and an edit flag from the intent,
 * wires the buttons and loads the row from vw_station through a DbAccessAdapter. OK writes the
 * memo straight to t_station. Delete asks for confirmation through DialogYesNo and, on yes,
 * finishes with the result code REQUEST_CODE_DELETE_STATION; this activity runs no delete itself
 * and only reports the choice. Without the edit flag, OK and Delete just show a message.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class StationEdit extends Activity {
	/**
	 * This value is public because it serves twice: as the request code for the confirm dialog and
	 * as the result code sent back on a confirmed delete.
	 */
	public static final int REQUEST_CODE_DELETE_STATION = 2279;
	private EditText m_editMemo;
	int m_iId = 0;
	/**
	 * It is set from the "edit" extra, so a missing extra means no edit rights.
	 */
	boolean m_blCanEdit = false;

	private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
		public void onClick(View v) {
			if (!m_blCanEdit) {
				// "没有修改权限!"。
        		Toast.makeText(StationEdit.this, "没有修改权限!",
        			Toast.LENGTH_SHORT).show();
			} else {
				// 获取备注。
				String strMemo = m_editMemo.getText().toString();
				// 隐藏软键盘。
				InputMethodManager imm =
		        	(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_editMemo.getWindowToken(),
		        	InputMethodManager.HIDE_NOT_ALWAYS);
				// 更新记录，单引号需转义。
				String strValues = String.format("c_memo = '%s'",
						strMemo.replace("'", "''"));
				// This updates the t_station row whose c_station_id equals m_iId. A return of 1
				// means success; any other value shows the error from the login info and keeps the
				// screen open.
				int iRet = MainActivity.m_mainActivity.sqlUpdate
					(MainActivity.m_dbAccess.m_loginInfo, "站点管理",
					 "t_station", "c_station_id",
					 strValues, m_iId);
				if (iRet != 1) {
		    		Toast.makeText(StationEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
		    				Toast.LENGTH_SHORT).show();
				} else {
					// RESULT_OK为系统Activity定义的常量。
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					// 结束Activity。
					StationEdit.this.finish();
				}
			}
		}
	};
	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
		public void onClick(View v) {
			// RESULT_CANCEL为系统Activity定义的常量。
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			// 结束Activity。
			StationEdit.this.finish(); 
		}
	};
	private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener() {
		public void onClick(View v) {
			if (!m_blCanEdit) {
				// "没有修改权限!"。
        		Toast.makeText(StationEdit.this, "没有修改权限!",
        			Toast.LENGTH_SHORT).show();
			} else {
				// 不允许删除本机。
				if (m_iId == MainActivity.m_dbAccess.m_loginInfo.mStationId) {
					// "不能删除本机站点!"。
					Toast.makeText(StationEdit.this, "不能删除本机站点!",
		        			Toast.LENGTH_SHORT).show();
				} else {
					// "确定要删除?"。
					Intent intent = new Intent();
					intent.setClass(StationEdit.this, DialogYesNo.class);
					intent.putExtra("message", "确定要删除?");
					intent.putExtra("int_value", 0);
					startActivityForResult(intent, REQUEST_CODE_DELETE_STATION);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_edit);

		Intent intent = getIntent();

		m_iId = intent.getIntExtra("rcd_id", 0);
		m_blCanEdit = intent.getBooleanExtra("edit", false);

		m_editMemo = (EditText)this.findViewById(R.id.editMemo);

        // 删除按钮按下时的事件监听器。
        Button btnDelete = (Button)this.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(onClickListener_OfDelete);

        // 确定按钮按下时的事件监听器。
        Button btnOK = (Button)this.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(onClickListener_OfOK);

        // 取消按钮按下时的事件监听器。
        Button btnCancel = (Button)this.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);

		// 获取站点信息。
		getStationInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
		super.onActivityResult(requestCode, resultCode, data);   

		// Only a yes from the confirm dialog (RESULT_OK) goes on; a no keeps the screen open.
		if (requestCode == REQUEST_CODE_DELETE_STATION
		 && resultCode == RESULT_OK) {
		       // 隐藏软键盘。
	        InputMethodManager imm =
	        		(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(m_editMemo.getWindowToken(),
	        	InputMethodManager.HIDE_NOT_ALWAYS);

			// 返回删除站点的结果码。
			Intent intent = new Intent();
			// Using this code instead of RESULT_OK lets the caller tell a delete request apart
			// from a saved memo.
			setResult(REQUEST_CODE_DELETE_STATION, intent);
			// 结束Activity。
			StationEdit.this.finish(); 
		}
	}

	//-------------------------------------------------------------------------
	// 功  能：获取站点信息。
	// 参  数：无。
	// 返回值：无。
	//-------------------------------------------------------------------------
	void getStationInfo() {
		// 构造数据列信息。
		ArrayList<ColumnProperty> columnPropertyArr =
			new ArrayList<ColumnProperty>();
    	// The values are fetched below by these database column names, so the names must match the
    	// columns of vw_station.
    	columnPropertyArr.add(new ColumnProperty("station_id", "c_station_id",
    			80, 17, 4));
    	columnPropertyArr.add(new ColumnProperty("c_station_name", "c_station_name",
    			80, 17, 0));
    	columnPropertyArr.add(new ColumnProperty("c_regist_no", "c_regist_no",
    			80, 17, 0));
    	columnPropertyArr.add(new ColumnProperty("c_memo", "c_memo",
    			80, 17, 0));
    	// 读取的表、视图或存储过程。
		String strReadFrom = "vw_station";
		// 查询条件。
   		String strFilter = "c_station_id = " + Integer.toString(m_iId);
    	// 构造列名称数组。
    	DbAccessAdapter adapter = new DbAccessAdapter(this);
    	adapter.setProperties("站点管理", strReadFrom, "", "c_station_id",
    			strFilter, "", columnPropertyArr, 0, false, false);

		// 读取数据。
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if (iRet != 1) {
    		Toast.makeText(this, adapter.m_strErrMsg,
    				Toast.LENGTH_SHORT).show();
		} else {
			// If the query succeeds but returns no rows, the record has been removed, and the text
			// views keep their layout text.
			if (adapter.getCount() <= 0) {
				Toast.makeText(this, "该记录已经不存在!",
	    				Toast.LENGTH_SHORT).show();
			} else {
				// Row 0 is read, since the filter selects by a single station id.
				String strStationName = adapter.getFormatedItemTextByColumnNameInDb
						(0, "c_station_name");
				String strRegistNo = adapter.getFormatedItemTextByColumnNameInDb
						(0, "c_regist_no");
				String strMemo = adapter.getFormatedItemTextByColumnNameInDb(
						0, "c_memo");
				// 显示站点信息。
		        TextView textStationName = (TextView)this.findViewById(R.id.textStationName);
		        textStationName.setText("站点名:  " + strStationName);
		        TextView textRegistNo = (TextView)this.findViewById(R.id.textRegistNo);
		        textRegistNo.setText("注册号:  " + strRegistNo);
		        // This is the same view as m_editMemo, so OK later saves the loaded memo unless
		        // the user changes it.
		        TextView editMemo = (TextView)this.findViewById(R.id.editMemo);
		        editMemo.setText(strMemo);
			}
		}
    }
}
