/*
 * Shows a one-field text editor whose title, label and starting text come from the launching
 * intent, and hands the edited text back to the caller. onCreate reads the extras and wires the
 * buttons. OK returns the text under "input_text" with RESULT_OK, and Cancel returns
 * RESULT_CANCELED. Delete is offered only when a positive "rcd_id" was passed, and it first asks
 * for confirmation in DialogYesNo. After a confirmed delete, onActivityResult closes this screen
 * with REQUEST_CODE_DELETE_BASE_INFO as its own result code, so the caller can tell a delete from
 * a save or a cancel.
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

public class NewBaseInfo extends Activity {

	/**
	 * Serves as the request code for the confirmation dialog and as this activity's result code
	 * after a confirmed delete. 1261 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the
	 * caller can tell the three outcomes apart.
	 */
	public static final int REQUEST_CODE_DELETE_BASE_INFO = 1261;

	/**
	 * Id of the record being edited. 0, the default when "rcd_id" is absent, means a new entry and
	 * hides the Delete button.
	 */
	int m_iRcdId = 0;

	private EditText m_edit;

	private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The text is returned as typed, with no trimming and no check for an empty field.
			String strText = m_edit.getText().toString();

			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  //隐藏屏幕键盘

			Intent intent = new Intent();
			intent.putExtra("input_text", strText) ;
			NewBaseInfo.this.setResult(RESULT_OK, intent);
			NewBaseInfo.this.finish();
		}
	};

	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  //隐藏屏幕键盘

			Intent intent = new Intent();
			NewBaseInfo.this.setResult(RESULT_CANCELED, intent);
			NewBaseInfo.this.finish();
		}
	};

	private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();

			intent.setClass(NewBaseInfo.this, DialogYesNo.class);
			intent.putExtra("message", "确定要删除?");
			intent.putExtra("int_value", 0);
			startActivityForResult(intent, REQUEST_CODE_DELETE_BASE_INFO);
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_base_info);

        Intent intent = getIntent();
        m_iRcdId = intent.getIntExtra("rcd_id", 0);
        String strTitle = intent.getStringExtra("title");
        String strLabel = intent.getStringExtra("label");
        String strOldText = intent.getStringExtra("old_text");

        ((TextView) findViewById(R.id.textTitle)).setText(strTitle);
        ((TextView) findViewById(R.id.textLabel)).setText(strLabel);
        ((EditText) findViewById(R.id.editInput)).setText(strOldText);
        m_edit = (EditText) findViewById(R.id.editInput);
        m_edit.setSelectAllOnFocus(true);  //获取焦点时，内容全选
        // selectAll acts at once, while the flag above only acts when focus is gained later, so
        // the old text starts out selected either way.
        m_edit.selectAll();  //内容全选

        // Only a saved record with a positive id can be deleted. For a new entry the button is
        // removed from the layout with GONE.
        if(m_iRcdId > 0)
        {
            ((Button)findViewById(R.id.btnDelete)).setOnClickListener(onClickListener_OfDelete);
        }
        else
        {
            ((Button)findViewById(R.id.btnDelete)).setVisibility(View.GONE);
        }

        ((Button)findViewById(R.id.btnOK)).setOnClickListener(onClickListener_OfOK);
        ((Button)findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);
    }

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode)
		{
			case NewBaseInfo.REQUEST_CODE_DELETE_BASE_INFO:
				// A declined confirmation leaves this screen open for further editing.
				if (resultCode == RESULT_OK) {

					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  //隐藏屏幕键盘

					Intent intent = new Intent();
					NewBaseInfo.this.setResult(NewBaseInfo.REQUEST_CODE_DELETE_BASE_INFO, intent);
					NewBaseInfo.this.finish();
				}
				break;
		}
	}
}
