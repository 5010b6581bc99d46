/*
 * Collects a filter for the edit log (a record id, a table name and a column name) and returns it
 * to the caller as the extras "record_id", "table_name" and "column_name" with RESULT_OK. The
 * table and column boxes can be typed into, or filled from DialogItemSelect, which is started with
 * a stored-procedure filter and replies through onActivityResult under one of two request codes.
 * Picking a column needs a table name first, because the column list is filtered by that table. OK
 * and Cancel both hide the soft keyboard before finishing.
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

public class SetEditLogFilter extends Activity {
	private EditText m_editRecordId;
	private EditText m_editTableName;
	private EditText m_editColumnName;
	/**
	 * These request codes let onActivityResult tell which picker replied, so the two values must
	 * differ from each other.
	 */
	private static final int REQUEST_CODE_SELECT_TABLE_NAME = 41011;
	private static final int REQUEST_CODE_SELECT_COLUMN_NAME = 41012;
	private View.OnClickListener onClickListener_OfSelectTableName = new View.OnClickListener() {
		public void onClick(View v) {
			// 打开询问框，让用户选择修改日志的表名。
        	Intent intent = new Intent();
        	intent.setClass(SetEditLogFilter.this, DialogItemSelect.class);
        	intent.putExtra("query_name", "修改日志表名称选择");
        	intent.putExtra("query_name_for_new", "");
        	intent.putExtra("table_name", "t_edit_log");
        	intent.putExtra("index_column", "c_table_name1");
        	intent.putExtra("column_name", "表名称");
        	intent.putExtra("column_name_in_db", "c_table_name1");
       		// Because is_procedure is true, the filter extra names the procedure that lists the
       		// table names found in t_edit_log, and here it is called with no argument.
       		intent.putExtra("filter", "p_select_table_name1_from_edit_log");
        	intent.putExtra("order_by", "");
        	intent.putExtra("is_procedure", true);
        	startActivityForResult(intent, REQUEST_CODE_SELECT_TABLE_NAME);
		}
	};
	private View.OnClickListener onClickListener_OfSelectColumnName = new View.OnClickListener() {
		public void onClick(View v) {
			// 打开询问框，让用户选择修改日志的列名。
			String strTableName = m_editTableName.getText().toString();
			// The column picker is filtered by table, so an empty table box stops here with a
			// message and no dialog opens.
			if (strTableName.isEmpty()) {
				// "必须输入表名称!"。
        		Toast.makeText(SetEditLogFilter.this, "必须输入表名称!", Toast.LENGTH_SHORT).show();
			} else {
	        	Intent intent = new Intent();
	        	intent.setClass(SetEditLogFilter.this, DialogItemSelect.class);
	        	intent.putExtra("query_name", "修改日志列名称选择");
	        	intent.putExtra("query_name_for_new", "");
	        	intent.putExtra("table_name", "t_edit_log");
	        	intent.putExtra("index_column", "c_column_name1");
	        	intent.putExtra("column_name", "列名称");
	        	intent.putExtra("column_name_in_db", "c_column_name1");
	        	// 存储过程使用参数，单引号需转义。
	       		String strFilter = String.format("p_select_column_name1_from_edit_log '%s'",
	        			strTableName.replace("'", "''"));
	       		// For example, the table O'Brien gives the filter
	       		// p_select_column_name1_from_edit_log 'O''Brien', where the doubled quote keeps
	       		// the argument one string literal.
	       		intent.putExtra("filter", strFilter);
	        	intent.putExtra("order_by", "");
	        	intent.putExtra("is_procedure", true);
	        	startActivityForResult(intent, REQUEST_CODE_SELECT_COLUMN_NAME);
			}
		}
	};
	private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
		public void onClick(View v) {
			// The text is parsed as a double and the cast truncates toward zero, so "12.9" is sent
			// back as 12.
			int iRecordId = (int)MainActivity.StringToDouble(m_editRecordId.getText().toString());
			String strTableName = m_editTableName.getText().toString();
			String strColumnNamne = m_editColumnName.getText().toString();

			// Only the table name is required; an empty column name is passed back as an empty
			// string.
			if (strTableName.isEmpty()) {
				// "必须输入表名称!"。
        		Toast.makeText(SetEditLogFilter.this, "必须输入表名称!", Toast.LENGTH_SHORT).show();
			} else {
				// 隐藏软键盘。
    	        InputMethodManager imm =
    	        		(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	        imm.hideSoftInputFromWindow(m_editRecordId.getWindowToken(),
    	        	InputMethodManager.HIDE_NOT_ALWAYS);

				// RESULT_OK为系统Activity定义的常量。
				Intent intent = new Intent();
				intent.putExtra("record_id", iRecordId);
				intent.putExtra("table_name", strTableName);
				intent.putExtra("column_name", strColumnNamne);
				// The caller reads the three extras from this intent, so their keys must match
				// what it looks up.
				setResult(RESULT_OK, intent);
				// 结束Activity。
				SetEditLogFilter.this.finish();
			}
		}
	};
	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
		public void onClick(View v) {
			// 隐藏软键盘。
	        InputMethodManager imm =
	        		(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(m_editRecordId.getWindowToken(),
	        	InputMethodManager.HIDE_NOT_ALWAYS);

			// RESULT_CANCEL为系统Activity定义的常量。
			Intent intent = new Intent();
			// Cancel returns RESULT_CANCELED with an empty intent, so the caller gets no filter
			// values.
			setResult(RESULT_CANCELED, intent);
			// 结束Activity。
			SetEditLogFilter.this.finish(); 
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_edit_log_filter);

		Intent intent = getIntent();

		m_editRecordId = (EditText)this.findViewById(R.id.editRecordId);
		m_editTableName = (EditText)this.findViewById(R.id.editTableName);
		m_editColumnName = (EditText)this.findViewById(R.id.editColumnName);
		// Selecting all on focus lets the user replace an earlier value just by typing.
		m_editRecordId.setSelectAllOnFocus(true);
		m_editTableName.setSelectAllOnFocus(true);
		m_editColumnName.setSelectAllOnFocus(true);

        // 选择表名称按钮按下时的事件监听器。
        Button btnCustomer = (Button)this.findViewById(R.id.btnSelectTableName);
        btnCustomer.setOnClickListener(onClickListener_OfSelectTableName);

        // 选择列名称按钮按下时的事件监听器。
        Button btnCopyFrom = (Button)this.findViewById(R.id.btnSelectColumnName);
        btnCopyFrom.setOnClickListener(onClickListener_OfSelectColumnName);

        // 确定按钮按下时的事件监听器。
        Button btnOK = (Button)this.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(onClickListener_OfOK);

        // 取消按钮按下时的事件监听器。
        Button btnCancel = (Button)this.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
		super.onActivityResult(requestCode, resultCode, data);   

		if (requestCode == REQUEST_CODE_SELECT_TABLE_NAME
		&& resultCode == RESULT_OK) {
			// The picker returns its chosen text in the "name_value" extra, and data is read only
			// when the result is RESULT_OK.
			String strNameValue = data.getExtras().getString("name_value");
			// 显示选择的表名称。
			TextView textTableName = (TextView)this.findViewById(R.id.editTableName);
			textTableName.setText(strNameValue);
		} else if (requestCode == REQUEST_CODE_SELECT_COLUMN_NAME
				&& resultCode == RESULT_OK) {
			String strNameValue = data.getExtras().getString("name_value");
			// 显示选择的列名称。
			TextView textColumnName = (TextView)this.findViewById(R.id.editColumnName);
			// The chosen column goes into the column box and the table box is left as it is.
			textColumnName.setText(strNameValue);
		}
	}
}
