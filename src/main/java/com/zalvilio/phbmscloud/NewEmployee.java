/*
 * Adds or edits one employee row in t_emp: number, name and a duty id that points into t_duty. A
 * positive rcd_id from the launching intent selects edit mode, which fills the fields, shows the
 * passed duty name and wires delete. Otherwise delete is hidden and getFirstDutyId preselects the
 * duty with the smallest id. The duty button opens DialogItemSelect over t_duty, and
 * onActivityResult stores the chosen id in m_iDutyId. OK writes that id through MainActivity's
 * sqlNewRcd or sqlUpdate. Delete is confirmed through DialogYesNo and finishes with its request
 * code as the result code, without running any delete statement here.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class NewEmployee extends Activity {
	/**
	 * Also the result code sent back after a confirmed delete, so the caller sees 1269 instead of
	 * RESULT_OK.
	 */
	public static final int REQUEST_CODE_DELETE_EMPLOYEE = 1269;
	// 修改职务
	private static final int REQUEST_CODE_GOODS_MODI_DUTY_NAME = 1270;

	private EditText m_editNo;
	private EditText m_editName;

	int m_iId = 0;
	/**
	 * The duty id the record had when opened in edit mode; it stays 0 in add mode and is only used
	 * to seed m_iDutyId.
	 */
	int m_iOldDutyId = 0;
	/**
	 * The duty id written on OK. It starts from the passed duty_id in edit mode or from
	 * getFirstDutyId in add mode, and each selection in the duty dialog replaces it. It stays 0 if
	 * add mode finds no duty or the lookup fails.
	 */
	int m_iDutyId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_employee);

		final Intent intent = getIntent();
		m_iId = intent.getIntExtra("rcd_id", 0);

		m_editNo = (EditText) findViewById(R.id.editNo);
		m_editName = (EditText) findViewById(R.id.editName);

		if (m_iId > 0) {
			// 修改
			TextView textView_Title = (TextView) findViewById(R.id.textTitle);
			textView_Title.setText("修改");

			String strNo = intent.getStringExtra("no");
			String strName = intent.getStringExtra("name");

			// 职务
			String mStr_DutyName = intent.getStringExtra("duty_name");
			m_iOldDutyId = intent.getIntExtra("duty_id", 0);
			m_iDutyId = m_iOldDutyId;

			m_editNo.setText(strNo);
			m_editName.setText(strName);

			// 职务
			TextView txtDutyName = (TextView) findViewById(R.id.txtDutyName);
			txtDutyName.setText("职务:   " + mStr_DutyName);

			// 为"删除"按钮添加事件监听
			Button btnDelete = (Button) findViewById(R.id.btnDelete);
			btnDelete.setOnClickListener(onClickListener_OfDelete);
		} else {
			// 新增
			// 隐藏"删除"按钮
			Button btnDelete = (Button) findViewById(R.id.btnDelete);
			btnDelete.setVisibility(Button.INVISIBLE);

            // 自动选择职务
			getFirstDutyId();
		}

		// 职务(修改按钮)
		Button btnModiDuty = (Button) findViewById(R.id.btnModiDuty);
		// Wired in both modes, so a new employee can change the preselected duty before saving.
		btnModiDuty.setOnClickListener(onClickListener_OfModiDuty);

		// 为"确定"按钮添加事件监听
		Button btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(onClickListener_OfOK);

		// 为"取消"按钮添加事件监听
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onClickListener_OfCancel);
	} // onCreate结束

	// "确定"按钮事件处理函数
	private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
		public void onClick(View v) {
			if (m_iId <= 0) {
				// 新增
				String strNo = m_editNo.getText().toString();
				String strName = m_editName.getText().toString();
				
				// 关闭输入键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_editName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
				String strColumns = "c_emp_no,c_emp_name,c_duty_id";
				// The duty id goes in unquoted as a number. Number E01, name A'B and duty 3 give "
				// values ('E01','A''B',3)".
				String strValues = String.format(" values ('%s','%s',%d)",
						strNo.replace("'", "''"),
						strName.replace("'", "''"),
						m_iDutyId);
				int iNewId = MainActivity.m_mainActivity.sqlNewRcd(
						MainActivity.m_dbAccess.m_loginInfo,
						"员工资料",
						"t_emp", 
						"c_emp_id",
						strColumns,
						strValues,
						"");
				// A return of 0 or below counts as failure; the form stays open with the shared
				// login info's mErrMsg shown.
				if (iNewId <= 0) {
					// 新增失败
					Toast.makeText(NewEmployee.this,
							MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					// 新增成功
					Intent intent = new Intent();
					
					// 要返回给调用者的内容
					setResult(RESULT_OK, intent);
					intent.putExtra("new_id", iNewId);					
								
					NewEmployee.this.finish();
				}
			} else {
				// 修改
				String strNo = m_editNo.getText().toString();
				String strName = m_editName.getText().toString();
				
				// 关闭输入键盘
		        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(m_editName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
		    	// 执行修改语句 
				String strValues = String.format("c_emp_no = '%s',c_emp_name = '%s',c_duty_id = %d",
						strNo.replace("'", "''"),
						strName.replace("'", "''"),
						m_iDutyId);
				// Only a return of exactly 1 counts as success; any other value keeps the form
				// open and shows mErrMsg.
				int iRet = MainActivity.m_mainActivity.sqlUpdate(
						MainActivity.m_dbAccess.m_loginInfo,
						"员工资料",
						"t_emp", 
						"c_emp_id",
						strValues,
						m_iId
						);
				if (iRet != 1) {
					// 修改失败
					Toast.makeText(NewEmployee.this,
							MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					// 修改成功
					Intent intent = new Intent();
					
					// 要返回给调用者的内容
					setResult(RESULT_OK, intent);
								
					NewEmployee.this.finish();				
				}
			}
			// end if (m_iId <= 0)
		}
	}; // end of onClickListener_OfOK

	// "取消"按钮事件处理函数
	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			
			// 要返回给调用者的内容
			setResult(RESULT_CANCELED, intent);
			NewEmployee.this.finish();
		}
	};
	
	// "删除"按钮事件处理函数
	private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener() {
		public void onClick(View v) {
    		Intent intent = new Intent();
    		// The form finishes only when onActivityResult receives RESULT_OK for this request
    		// code.
    		intent.setClass(NewEmployee.this, DialogYesNo.class);
    		intent.putExtra("message", "确定要删除?");
    		intent.putExtra("int_value", 0);
    		startActivityForResult(intent, REQUEST_CODE_DELETE_EMPLOYEE);
		} // end of onClick function
	}; // end of onClickListener_OfDelete 

	/*
	 * 点击 职务(修改)按钮,进入选择职务项目界面
	 */
	private View.OnClickListener onClickListener_OfModiDuty = new View.OnClickListener() {
		public void onClick(View v) {
    		Intent intent = new Intent();
    		// The extras name table t_duty, its key c_duty_id and its display column c_duty_name,
    		// with an empty filter and ordering by c_duty_id. The choice comes back under rcd_id
    		// and name_value.
    		intent.setClass(NewEmployee.this, DialogItemSelect.class);
    		intent.putExtra("title", "选择职务");
    		intent.putExtra("query_name", "职务名称子表");
    		intent.putExtra("query_name_for_new", "职务");
    		intent.putExtra("table_name", "t_duty");
    		intent.putExtra("index_column", "c_duty_id");
    		intent.putExtra("column_name", "职务");
    		intent.putExtra("column_name_in_db", "c_duty_name");
    		intent.putExtra("filter", "");
    		intent.putExtra("order_by", "c_duty_id");
    		intent.putExtra("is_procedure", false);
    		startActivityForResult(intent, REQUEST_CODE_GOODS_MODI_DUTY_NAME);
		}
	};

	/**
	 * 处理删除确认和选择职务的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 删除 员工
		if (requestCode == REQUEST_CODE_DELETE_EMPLOYEE && resultCode == RESULT_OK) 
		{
			// 关闭输入键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_editName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			Intent intent = new Intent();

			// 删除成功后,返回给调用者的代码 
			setResult(REQUEST_CODE_DELETE_EMPLOYEE, intent);
		    
			NewEmployee.this.finish();			
		}
		// 返回选择职务项目界面
		else if (requestCode == REQUEST_CODE_GOODS_MODI_DUTY_NAME 
				&&
				resultCode == RESULT_OK) 
		{
			// Only the label and the local m_iDutyId change here; t_emp is written later, when OK
			// is pressed.
			Bundle extras = data.getExtras();
			int iRcdId = extras.getInt("rcd_id");
			String strNameValue = extras.getString("name_value");
			// 职务
			TextView txtDutyName = (TextView) findViewById(R.id.txtDutyName);
			txtDutyName.setText("职务:   " + strNameValue);
			m_iDutyId = iRcdId;
		}
	} // end of onActivityResult

	/**
	 * 取 职务名称 序号最小的 第一个职务ID
	 * 
	 * @return 找到职务时为true
	 */
	boolean getFirstDutyId() {
		// Queries t_duty through a one-off DbAccessAdapter. The filter matches only the row whose
		// c_duty_id equals the table minimum, so the result is that row, or nothing when t_duty is
		// empty. Column 0 is c_duty_id and column 1 is c_duty_name.
		boolean bResultThis = false; // 结果
		// 定义数据表列属性集合
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();

		// 定义表格的列属性
		columnPropertyArr.add(new ColumnProperty("职务ID", "c_duty_id", 80, Gravity.CENTER, 4));
		columnPropertyArr.add(new ColumnProperty("职务名称", "c_duty_name", 80, Gravity.CENTER, 0));
		// 设置filter
		String strFilter = "c_duty_id = (select min(c_duty_id) from t_duty)";
		// 生成dbAdapter对象
		DbAccessAdapter dbAdapter = new DbAccessAdapter(this);
		// 设置dbAdapter属性
		dbAdapter.setProperties("职务", "t_duty", "", "c_duty_id", strFilter, "",
				columnPropertyArr, 0, false, false);

		// 查询数据
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(dbAdapter);

		// Only a return of 1 counts as a successful query. Otherwise the adapter's m_strErrMsg is
		// shown and m_iDutyId keeps its earlier value.
		if (iRet != 1) {
			// 查询失败
			Toast.makeText(this, dbAdapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
		} else {
			// 查询成功
			// 有职务
			if (dbAdapter.getCount() > 0) {
				// 取得 序号最小的 第一个职务
				String strDutyName = dbAdapter.getItemTextByColumnNameInDb(0, "c_duty_name");
				// 显示职务
				TextView txtDutyName = (TextView) findViewById(R.id.txtDutyName);
				txtDutyName.setText("职务:   " + strDutyName);
				// 保存职务ID
				m_iDutyId = (int) Math.round(Double.parseDouble(dbAdapter.getItemText(0, 0)));
				bResultThis = true;
			}
		}

		// The call in onCreate ignores this value; false only means that the label and m_iDutyId
		// were left unchanged.
		return bResultThis;
	}
} // end of NewEmployee
