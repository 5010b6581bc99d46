/*
 * Shows one locally stored goods print record, chosen by the goodsprint_id extra, and lets the
 * user delete it or leave. onCreate loads the record through getLocalGoodsPrintInfo and shows its
 * goods id with strReserve. Delete removes the record through deleteLocalGoodsPrintRcd and
 * finishes with result code 402; Cancel finishes with RESULT_CANCELED.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.GoodsPrintInfo;

public class GoodsPrintEdit extends Activity {
    int mGoodsPrintId = 0;
    String mGoodsName = "";
    GoodsPrintInfo mGoodsPrintInfo = new GoodsPrintInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.goods_print_edit);
        // Get intent params
        Intent intent = getIntent();
        mGoodsPrintId = intent.getIntExtra("goodsprint_id", 0);
        // Get goods print data and show
        int iRet = MainActivity.m_mainActivity.getLocalGoodsPrintInfo(mGoodsPrintId, mGoodsPrintInfo);
        // On failure the name label keeps its layout text, but both buttons are still wired, so
        // Delete still runs for mGoodsPrintId.
        if (iRet != 1) {
            Toast.makeText(GoodsPrintEdit.this, "get local goods print data failed!", Toast.LENGTH_SHORT).show();
        } else {
            TextView textGoodsName = (TextView) findViewById(R.id.textGoodsName);
            // For example, goods id 57 with strReserve ABC shows "57 ABC".
            textGoodsName.setText(Integer.toString(mGoodsPrintInfo.iGoodsId) + " " + mGoodsPrintInfo.strReserve);
        }
        // Set button's listener
        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);
        Button btnDelete = (Button)findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(onClickListener_OfDelete);
    }

    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent); //RESULT_CANCELED can come to onActivityResult()'s resultCode
            finish(); //destroy current activity, like recycle
        }
    };

    private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int iRet = MainActivity.m_mainActivity.deleteLocalGoodsPrintRcd(mGoodsPrintId);
            // A failed delete keeps the screen open. Only success returns 402, which lets the
            // caller tell a deletion apart from a cancel.
            if (iRet != 1) {
                Toast.makeText(GoodsPrintEdit.this, "delete goods print rcd failed!", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                setResult(402, intent); //402 can come to onActivityResult()'s resultCode
                finish(); //destroy current activity, like recycle
            }
        }
    };
}
