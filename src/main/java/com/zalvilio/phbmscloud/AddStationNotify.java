/*
 * Shows the account set name from MainActivity's static m_strDbName next to a verification code
 * passed in the launching intent's message extra. Its only button is Cancel, which returns
 * RESULT_CANCELED.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AddStationNotify extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_station_notify);
        Intent intent = getIntent();
        // getStringExtra gives null when the extra is missing, and the concatenation below then
        // shows the word null after the label.
        String strCheckCode = intent.getStringExtra("message");
        ((TextView) findViewById(R.id.textDbsName)).setText("账套名: " + MainActivity.m_strDbName);
        ((TextView) findViewById(R.id.textCheckCode)).setText("验证码: " + strCheckCode);
        ((Button) findViewById(R.id.btnCancel)).setOnClickListener(onClickListener_OfCancel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

}
