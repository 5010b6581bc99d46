/*
 * Shows a title, a label and prefilled text taken from the intent extras, and returns the edited
 * text, with an extra path to confirm deletion. OK returns the text under "input_text" with
 * RESULT_OK, and Cancel returns RESULT_CANCELED. Delete opens DialogYesNo; when that returns
 * RESULT_OK, this activity finishes with the result code REQUEST_CODE_DELETE_RECORD so the caller
 * can tell it apart from a plain edit. The text goes back exactly as typed, with no numeric check
 * here.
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

public class DialogEditNumber extends Activity {

    /**
     * Used as the request code for the confirmation and reused as the result code returned to this
     * dialog's caller.
     */
    public static final int REQUEST_CODE_DELETE_RECORD = 777;

    private EditText m_editInput;

    boolean m_blApproved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_number);

        Intent intent = getIntent();

        String strTitle = intent.getStringExtra("title");
        String strLabel = intent.getStringExtra("label");
        String strOldText = intent.getStringExtra("old_text");

        TextView tvTitle = (TextView)findViewById(R.id.textTitle);
        tvTitle.setText(strTitle);

        TextView tvLabel = (TextView)findViewById(R.id.textLabel);
        tvLabel.setText(strLabel);

        EditText editInput = (EditText)findViewById(R.id.editInput);
        editInput.setText(strOldText);

        // This looks up the same view as editInput; the click handlers read the text through this
        // field.
        m_editInput = (EditText)findViewById(R.id.editInput);
        // Selecting all on focus lets typed input replace the prefilled text.
        m_editInput.setSelectAllOnFocus(true);

        Button btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(onClickListener_OfOK);

        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);

        Button btnDelete = (Button)findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(onClickListener_OfDelete);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed delete closes the dialog. A declined confirmation returns here with the
        // text untouched.
        if ((requestCode == REQUEST_CODE_DELETE_RECORD) && (resultCode == RESULT_OK)) {

            Intent intent = new Intent();
            setResult(REQUEST_CODE_DELETE_RECORD,intent);
            finish();
        }
    }

    private View.OnClickListener onClickListener_OfOK =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (m_blApproved) {

                        Toast.makeText(DialogEditNumber.this,"改记录已经审批,不允许修改!",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The text is returned without validation, so an empty box returns an empty
                    // string.
                    String strText = m_editInput.getText().toString();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(m_editInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    Intent intent = new Intent();
                    intent.putExtra("input_text",strText);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            };

    private View.OnClickListener onClickListener_OfCancel =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(m_editInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED,intent);
                    // The cancel intent carries no "input_text" extra.
                    finish();
                }
            };

    private View.OnClickListener onClickListener_OfDelete =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (m_blApproved) {

                        Toast.makeText(DialogEditNumber.this,"改记录已经审批,不允许删除!",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Nothing is returned to the caller yet; the outcome depends on the
                    // confirmation handled in onActivityResult.
                    Intent intent = new Intent();
                    intent.setClass(DialogEditNumber.this, DialogYesNo.class);
                    intent.putExtra("message","确定要删除此单据?");
                    intent.putExtra("int_value",0);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_RECORD);
                }
            };
}
