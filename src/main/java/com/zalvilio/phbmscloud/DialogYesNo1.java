/*
 * Yes/no dialog built on the dialog_yesno1 layout that shows the caller's message. On OK it
 * returns RESULT_OK and echoes back the launching int_value. On Cancel it returns RESULT_CANCELED
 * with an empty intent.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DialogYesNo1 extends Activity {

    /**
     * Copied from the int_value extra in onCreate, 0 if absent, and handed back untouched when OK
     * is pressed.
     */
    int mIntValue = 0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_yesno1);

        Intent intent =getIntent();
        String strMsg = intent.getStringExtra("message");
        mIntValue = intent.getIntExtra("int_value",0);

        TextView textOfMessage = (TextView) this.findViewById(R.id.textMessage) ;
        textOfMessage.setText(strMsg);

        Button btnOK = (Button)this.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(onClickListener_OfOK);
        Button btnCancel = (Button)this.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //确定按钮点压处理

    private View.OnClickListener onClickListener_OfOK =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Sends back exactly what came in, e.g. 7 in gives 7 out.
            intent.putExtra("int_value",mIntValue);
            DialogYesNo1.this.setResult(RESULT_OK, intent);
            DialogYesNo1.this.finish();
        }
    };

    //取消按钮点压处理
    private View.OnClickListener onClickListener_OfCancel =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Cancel carries no int_value, so callers should branch on the result code before
            // reading extras.
            DialogYesNo1.this.setResult(RESULT_CANCELED, intent);
            DialogYesNo1.this.finish();
        }
    };




}
