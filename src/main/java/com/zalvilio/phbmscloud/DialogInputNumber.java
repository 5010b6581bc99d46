/*
 * Single-field input dialog that shows the title, label and initial text from the "title", "label"
 * and "old_text" extras. OK returns the box's text under "input_text" with RESULT_OK; Cancel
 * returns RESULT_CANCELED with no extra. Both buttons hide the soft keyboard before finishing. The
 * text is returned as typed, without any parsing or range check here.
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

public class DialogInputNumber extends Activity {

    private EditText m_editInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_number);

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

        // This looks up the same view as editInput; the click handlers read from this field.
        m_editInput = (EditText)findViewById(R.id.editInput);
        // Selecting all on focus makes typing replace the old value instead of adding to it.
        m_editInput.setSelectAllOnFocus(true);

        Button btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(onClickListener_OfOK);

        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);
    }

    private View.OnClickListener onClickListener_OfOK =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // An empty or non-numeric entry is returned unchanged, for example "" or
                    // "abc".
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

                    // RESULT_CANCELED comes with an empty intent, so "input_text" is absent on
                    // cancel.
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED,intent);
                    finish();
                }
            };
}
