/*
 * Collects a registration number from one text field and hands it back to the launching activity.
 * OK puts the text under the extra key regist_no with RESULT_OK. Cancel returns RESULT_CANCELED
 * with no extras. Both hide the soft keyboard before finishing.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class AddStation extends Activity {
    private EditText m_editRegistNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_station);
        getIntent();
        //  找到各个控件
        m_editRegistNo = (EditText) findViewById(R.id.editRegistNo);
        // Selecting all on focus lets the user type a new number over the old text without
        // clearing it first.
        m_editRegistNo.setSelectAllOnFocus(true);
        ((Button) findViewById(R.id.btnOK)).setOnClickListener(onClickListener_OfOK);
        ((Button) findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);
    }

    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
        public void onClick(View v) {
            //  得取出来编辑框中的内容啊；
            String strRegistNo = m_editRegistNo.getText().toString();
            //  隐藏键盘；
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(m_editRegistNo.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            Intent intent = new Intent();
            // The text goes back exactly as typed and may be empty, because nothing here checks
            // it, so the caller must handle a blank value.
            intent.putExtra("regist_no", strRegistNo);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        public void onClick(View v) {
            //  隐藏键盘；
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(m_editRegistNo.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // An empty intent is still returned, so the caller's result handler receives
            // RESULT_CANCELED with non-null data.
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

}
