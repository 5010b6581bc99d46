/*
 * Lets the user view, create or change one note row in table t_note, and mark it read-only.
 * onCreate reads the record id, edit flag, title, content, share flag and lock flag from the
 * launching intent and fills the form. The id then decides whether OK updates the existing row or
 * inserts a new one through MainActivity's static SQL helpers. Delete and lock first open
 * DialogYesNo, and onActivityResult acts on the answer. Every path that succeeds ends with
 * setResult and finish: RESULT_OK after a save, and the matching request code as the result code
 * after delete or lock.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class NoteEdit extends Activity {
	/**
	 * Read-only flag taken from the "lock" extra; while it is true, save, delete and lock each
	 * stop with a toast.
	 */
	private boolean m_blLocked;
	
	/**
	 * Zero means a new note, so OK inserts a row; a positive id means OK updates that row.
	 */
	int m_iId = 0;
	String m_strTitle = "";
	String m_strContent = "";
	String m_strShare = "";
	boolean m_blCanEdit = false;
	
	private EditText m_editTitle;
	private EditText m_editContent;
	private CheckBox m_checkShare;
	
	/**
	 * These codes tag the DialogYesNo requests and are also handed back to the caller as result
	 * codes.
	 */
	public static final int REQUEST_CODE_DELETE_NOTE      = 52022;
	public static final int REQUEST_CODE_LOCK_NOTE		= 52023;
	
	private OnClickListener onClickListener_OfOK =
		new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only a new note (id 0) opened without edit permission is refused here; an
				// existing note goes straight on to the lock check.
				if(m_iId == 0 && m_blCanEdit != true){
					Toast.makeText(NoteEdit.this, "没有修改权限!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(m_blLocked)
				{
					Toast.makeText(NoteEdit.this, "已经设为只读,不允许修改!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(m_iId > 0)
				{
					// 存在记事，更新记事
					String strTitle = m_editTitle.getText().toString();
					String strContent = m_editContent.getText().toString();
					boolean blCheck = m_checkShare.isChecked();
					int iCheck;
					if(blCheck){
						iCheck = 1;
					}else{
						iCheck = 0;
					}
					
					// 单引号转义，避免破坏SQL语句
					String strCol = String.format("c_title = '%s',"
										+ "c_note_content = '%s',"
										+ "c_share = %d",
							strTitle.replace("'", "''"), strContent.replace("'", "''"), iCheck);
					// Each single quote is doubled first, so a title it's ends up as 'it''s'
					// inside the SET clause; sqlUpdate counts as successful only when it returns
					// exactly 1.
					int iRet2 = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
										"记事本",
										"t_note",
										"c_note_id",
										strCol,
										m_iId);
					// On any other return value the error text from the shared login info is
					// shown, and the activity stays open so the typed edits are kept.
					if(iRet2 != 1){
						Toast.makeText(NoteEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
								Toast.LENGTH_SHORT).show();
					}else{
						InputMethodManager imm =
							(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(m_editTitle.getWindowToken(),
														InputMethodManager.HIDE_NOT_ALWAYS);

						Intent intent = new Intent();
						setResult(RESULT_OK,intent);
						finish();
					}
					
				}else{
					// 新记事，新增
					String strTitle = m_editTitle.getText().toString();
					String strContent = m_editContent.getText().toString();
					boolean blCheck = m_checkShare.isChecked();
					int iCheck;
					if(blCheck){
						iCheck = 1;
					}else{
						iCheck = 0;
					}
					
					// The keyboard is hidden before the insert runs, so it is already gone even if
					// the insert fails.
					InputMethodManager imm =
						(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_editTitle.getWindowToken(),
													InputMethodManager.HIDE_NOT_ALWAYS);
					
					// 写入数据库，单引号转义
					String strCols = "c_user_id,c_title,c_note_content,c_share";
					// With user id 7, title a'b, empty content and share checked, this builds "
					// values (7,'a''b','',1)", in the same column order as strCols.
					String strValue = String.format(" values (%d,'%s','%s',%d)",
										MainActivity.m_lUserId,
										strTitle.replace("'", "''"),
										strContent.replace("'", "''"),
										iCheck);
					
					int iNewId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo,
										"记事本", "t_note", "c_note_id", strCols, strValue, "");
										
					// A zero or negative id counts as failure, and the user stays on the form.
					if(iNewId <= 0){
						Toast.makeText(NoteEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
								Toast.LENGTH_SHORT).show();
						return;
					}else{
						Intent intent = new Intent();
						setResult(RESULT_OK,intent);
						// The new id is put on the same Intent object that was passed to
						// setResult, just before finish.
						intent.putExtra("new_id", iNewId);
						finish();
					}
				}
			}
	};
	private OnClickListener onClickListener_OfCancel =
		new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Cancel touches no database row and returns RESULT_CANCELED.
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		};

	private OnClickListener onClickListener_OfDelete =
		new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Unlike OK, delete checks edit permission for existing notes as well as new ones.
				if(m_blCanEdit != true){
					Toast.makeText(NoteEdit.this, "没有修改权限!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(m_blLocked)
				{
					Toast.makeText(NoteEdit.this, "已经设为只读,不允许删除!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent intent = new Intent();
				intent.setClass(NoteEdit.this,  DialogYesNo.class);
				intent.putExtra("message", "确定要删除?");
				// The dialog's answer comes back to onActivityResult under
				// REQUEST_CODE_DELETE_NOTE.
				intent.putExtra("int_value", 0);
				startActivityForResult(intent, REQUEST_CODE_DELETE_NOTE);
			}
	};
	
	private OnClickListener onClickListener_OfLock =
		new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Like delete, setting read-only needs edit permission.
				if(m_blCanEdit != true){
					Toast.makeText(NoteEdit.this, "没有修改权限!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(m_blLocked)
				{
					Toast.makeText(NoteEdit.this, "此记事已经设为只读!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent intent = new Intent();
				intent.setClass(NoteEdit.this,  DialogYesNo.class);
				intent.putExtra("message", "确定要将此记事设为只读?");
				intent.putExtra("int_value", 0);
				// The dialog's answer comes back to onActivityResult under REQUEST_CODE_LOCK_NOTE.
				startActivityForResult(intent, REQUEST_CODE_LOCK_NOTE);
			}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.note_edit);
        
        // 取得传送过来的id
		Intent intent = this.getIntent();
		// Missing extras fall back to defaults: id 0 opens the form as a new note, and a missing
		// edit flag means no permission.
		m_iId		 = intent.getIntExtra("rcd_id", 0);
		m_blCanEdit = intent.getBooleanExtra("edit", false);
        
        m_editTitle = (EditText)findViewById(R.id.editTitle);
        m_editContent = (EditText)findViewById(R.id.editContent);
        m_checkShare = (CheckBox)findViewById(R.id.checkShare);

        TextView textTitle = (TextView)findViewById(R.id.textTitle);
        
        m_strTitle = intent.getStringExtra("title");
        m_strContent=intent.getStringExtra("content");
        m_strShare = intent.getStringExtra("share");
        m_blLocked = intent.getBooleanExtra("lock", false);
        
        m_editTitle.setText(m_strTitle);
        m_editContent.setText(m_strContent);
        // Any share value other than "0", for example "1", leaves the box checked.
        if(m_strShare.equals("0")){
        	m_checkShare.setChecked(false);
        }else{
        	m_checkShare.setChecked(true);
        }
        
        //////////////////////////////////////////////////////////////////
        //   设置按钮事件
        //////////////////////////////////////////////////////////////////
        Button buttonDelete = (Button)findViewById(R.id.btnDelete);
        buttonDelete.setOnClickListener(onClickListener_OfDelete);

        Button buttonOK = (Button)findViewById(R.id.btnOK);
        buttonOK.setOnClickListener(onClickListener_OfOK);
        
        Button buttonCancel = (Button)findViewById(R.id.btnCancel);
        buttonCancel.setOnClickListener(onClickListener_OfCancel);
        
        Button buttonLock = (Button)findViewById(R.id.btnLock);
        buttonLock.setOnClickListener(onClickListener_OfLock);
        
        
	}

    /**
     * Each branch acts only on a RESULT_OK answer from its dialog; cancelling either dialog leaves
     * the form open.
     */
    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {
    	// 从其它程序返回结果时被调用。
    	super.onActivityResult(requestCode, resultCode, data);

    	// 删除记事
    	if( requestCode == REQUEST_CODE_DELETE_NOTE &&
        	resultCode == RESULT_OK){
			// 立刻关闭输入软键盘
			InputMethodManager imm =
				(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_editTitle.getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
			
			// 直接返回
			Intent intent = new Intent();
			
			// No row is deleted here; the choice is only reported to the caller through the result
			// code.
			setResult(REQUEST_CODE_DELETE_NOTE, intent);
			finish();
    	}

    	// 锁定记事
    	if( requestCode == REQUEST_CODE_LOCK_NOTE &&
    		resultCode == RESULT_OK){

			// 设为只读
    		String strCol = "c_lock = 1";
			// Sets c_lock to 1 for this id only; text typed into the form is not saved on this
			// path.
			int iRet2 = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
					"记事本",
					"t_note",
					"c_note_id",
					strCol,
					m_iId);
			if(iRet2 != 1){
				Toast.makeText(NoteEdit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
						Toast.LENGTH_SHORT).show();
				// On failure the activity stays open and m_blLocked keeps its old value.
				return;
			}
			
        	Toast.makeText(NoteEdit.this, "设置完成!",
            				Toast.LENGTH_SHORT).show();

			Intent intent = new Intent();
			
			setResult(REQUEST_CODE_LOCK_NOTE, intent);
			finish();
    	}
    	
       		
    }

	/**
	 * Re-reads c_lock for m_iId from the view vw_note through a DbAccessAdapter and refreshes
	 * m_blLocked; the query counts as successful only when queryDataForAdapter returns 1.
	 */
	void getAndShowNote()
	{
		// 获取数据
		ArrayList<ColumnProperty> colProcs = new ArrayList<ColumnProperty>();
		colProcs.add(new ColumnProperty("c_lock", "c_lock",
					80, Gravity.CENTER,
					4));
		String strTableOrSql = "vw_note";
		String strFilter = "c_note_id = " + Integer.toString(m_iId);
		DbAccessAdapter adapter = new DbAccessAdapter(this);
    	adapter.setProperties("记事本",
    			strTableOrSql, "", "c_note_id", strFilter, "", colProcs,
    			0,
    			false, false);
		
		// 从数据库取出数据
		int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
		if(iRet != 1){
			Toast.makeText(this, adapter.m_strErrMsg,
					Toast.LENGTH_SHORT).show();
		}else{
			if(adapter.getCount() > 0){
				// Only the first returned row is read: "0" unlocks the note, and any other text
				// locks it.
				String strLock = adapter.getItemTextByColumnNameInDb(0, "c_lock");
				if(strLock.equals("0")){
					m_blLocked = false;
				}else{
					m_blLocked = true;
				}
			}else{
				// When no row matches, m_blLocked keeps whatever value it had before.
				Toast.makeText(this, "该记事已经不存在!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
