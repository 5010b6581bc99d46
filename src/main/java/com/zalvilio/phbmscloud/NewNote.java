/*
 * Creates or edits one note for the current user, holding a title, content and a share flag.
 * onCreate reads a record id, an edit-permission flag and an import flag from the intent. A
 * positive id prefills all three fields for editing. An import with no id prefills only title and
 * content for a fresh record. The OK handler inserts when the id is 0 or below and updates
 * otherwise. It reports failures with the login info's error text and closes with RESULT_OK on
 * success.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class NewNote extends Activity {
	/**
	 * Request code for the yes/no delete dialog. onActivityResult also returns the same value,
	 * 52022, as its result code.
	 */
	static final public int REQUEST_CODE_DELETE_NOTE = 52022;
	private EditText m_editTitle;
	private EditText m_editContent;
	private CheckBox m_checkShare;
	int m_iId = 0;
	String m_strTitle = "";
	String m_strContent = "";
	/**
	 * Share flag text from the intent. "0" leaves the checkbox unchecked and any other value
	 * checks it.
	 */
	String m_strShare = "";
	/**
	 * Permission flag from the intent, false when absent.
	 */
	boolean m_blCanEdit = false;
	boolean m_blIsImport = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_note);

		Intent intent = this.getIntent(); // 获取已有的intent对象
		m_iId = intent.getIntExtra("rcd_id", 0);
		m_blCanEdit = intent.getBooleanExtra("edit", false);
		m_blIsImport = intent.getBooleanExtra("is_import", false);

		m_editTitle = (EditText) findViewById(R.id.editTitle);
		m_editContent = (EditText) findViewById(R.id.editContent);
		m_checkShare = (CheckBox) findViewById(R.id.checkShare);

		if (m_iId > 0) {
			TextView viewTitle = (TextView) findViewById(R.id.textTitle);
			viewTitle.setText("修改记事");
			m_strTitle = intent.getStringExtra("title");
			m_strContent = intent.getStringExtra("content");
			m_strShare = intent.getStringExtra("share");

			m_editTitle.setText(m_strTitle);
			m_editContent.setText(m_strContent);

			if (m_strShare.equals("0")) {
				m_checkShare.setChecked(false);
			} else {
				m_checkShare.setChecked(true);
			}
		} else {
			// Import only prefills text. m_iId stays 0, so OK inserts a new note rather than
			// updating one.
			if(m_blIsImport){
				m_strTitle = intent.getStringExtra("title");
				m_strContent = intent.getStringExtra("content");

				m_editTitle.setText(m_strTitle);
				m_editContent.setText(m_strContent);
			}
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
			// The permission check runs only when the id is exactly 0. A new note without the edit
			// flag is refused with a toast, while an update of an existing note goes ahead without
			// the check.
			if (m_iId == 0) {
				if (!m_blCanEdit) {
					Toast.makeText(NewNote.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (m_iId <= 0) {
				String strTitle = m_editTitle.getText().toString();
				String strContent = m_editContent.getText().toString();
				boolean blCheck = m_checkShare.isChecked();
				// The checkbox maps to 1 or 0 for the numeric c_share column, which matches the
				// "0" test used when loading.
				int iCheck = 0;
				if (blCheck) {
					iCheck = 1;
				} else {
					iCheck = 0;
				}
				// 隐藏软件盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_editTitle.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				String strColumns = "c_user_id,c_title,c_note_content,c_share";
				// The owner is the logged-in user id from MainActivity. Title and content have
				// single quotes doubled so they stay inside their SQL literals, e.g. it's becomes
				// it''s.
				String strValues = String.format(" values (%d,'%s','%s',%d)", MainActivity.m_lUserId,
						strTitle.replace("'", "''"), strContent.replace("'", "''"), iCheck);
				int iNewId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "记事本",
						"t_note", "c_note_id", strColumns, strValues, "");
				if (iNewId <= 0) {
					Toast.makeText(NewNote.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
					return;
				}

				// 设置返回值
				Intent intent = new Intent();
				NewNote.this.setResult(RESULT_OK, intent);

				intent.putExtra("new_id", iNewId);

				finish();
			} else {
				String strTitle = m_editTitle.getText().toString();
				String strContent = m_editContent.getText().toString();
				boolean blCheck = m_checkShare.isChecked();
				int iCheck = 0;
				if (blCheck) {
					iCheck = 1;
				} else {
					iCheck = 0;
				}
				// Rewrites title, content and share on the row whose c_note_id equals m_iId; the
				// owner column is not touched.
				String strValues = String.format("c_title = '%s',c_note_content = '%s',c_share = %d",
						strTitle.replace("'", "''"), strContent.replace("'", "''"), iCheck);
				int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "记事本",
						"t_note", "c_note_id", strValues, m_iId);
				// Success requires exactly 1 from sqlUpdate. On failure the form and keyboard stay
				// up; the keyboard is hidden only after a successful update.
				if (iRet != 1) {
					Toast.makeText(NewNote.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// 隐藏软件盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_editTitle.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// 设置返回值
				Intent intent = new Intent();
				NewNote.this.setResult(RESULT_OK, intent);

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
			NewNote.this.setResult(RESULT_CANCELED, intent);

			finish();
		}
	};

	// 删除按钮
	private OnClickListener onClickListener_OfDelete = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!m_blCanEdit) {
				Toast.makeText(NewNote.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
				return;
			}

			Intent intent2 = new Intent();
			// 设置需要跳转的Activity
			intent2.setClass(NewNote.this, DialogYesNo.class);
			intent2.putExtra("message", "确定要删除?");
			intent2.putExtra("int_value", 0);
			// 重定向到下一个Activity
			startActivityForResult(intent2, REQUEST_CODE_DELETE_NOTE);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a confirmed dialog closes the form. Nothing is deleted in this activity; the choice
		// reaches the caller as result code 52022.
		if (requestCode == REQUEST_CODE_DELETE_NOTE && resultCode == Activity.RESULT_OK) {
			// 隐藏软件盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_editTitle.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// 设置返回值
			Intent intent = new Intent();
			NewNote.this.setResult(52022, intent);

			finish();
		}
	}

}
