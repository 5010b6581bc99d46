/*
 * Collects a barcode, either typed or scanned with the camera, and returns it under "input_text"
 * with RESULT_OK. Scan starts CaptureActivity in product mode. onActivityResult reads its
 * SCAN_RESULT extra, and when the scan succeeded with non-empty content, it fills the box and
 * finishes at once without waiting for OK. Typed input goes back through OK, and Cancel returns
 * RESULT_CANCELED. The label text comes from the "label" extra.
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

import com.zalvilio.CamScan.CaptureActivity;

public class DialogInputBarcode extends Activity {

    /**
     * Request code that onActivityResult uses to recognise the camera scan's reply.
     */
    public static final int REQUEST_CODE_CAMERA_SCAN = 1227;

    private EditText m_editInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_barcode);

        Intent intent = getIntent();

        intent.getStringExtra("title");
        String strLabel = intent.getStringExtra("label");

        TextView tvLabel = (TextView)findViewById(R.id.textLabel);
        tvLabel.setText(strLabel);

        // No initial text is set, so the box starts empty apart from anything the layout provides.
        m_editInput = (EditText)findViewById(R.id.editInput);

        m_editInput.setSelectAllOnFocus(true);

        Button btnScan = (Button)findViewById(R.id.btnScan);
        btnScan.setOnClickListener(onClickListener_OfScan);

        Button btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(onClickListener_OfOK);

        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A scan with no data, a non-OK result or empty content leaves the dialog open, so the
        // user can type or scan again.
        if (requestCode == REQUEST_CODE_CAMERA_SCAN) {

            if (data != null) {

                String strContents = data.getStringExtra("SCAN_RESULT");
                data.getStringExtra("SCAN_RESULT_FORMAT");

                if (resultCode == RESULT_OK) {

                    if (strContents.length() > 0) {

                        // Filling the box before finishing keeps the view consistent with the
                        // value returned under "input_text".
                        m_editInput.setText(strContents);

                        Intent intent = new Intent();
                        intent.putExtra("input_text",strContents);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }
            }
        }
    }

    private View.OnClickListener onClickListener_OfOK =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Typed text is returned as is, including an empty string if nothing was
                    // entered.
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
                    // The cancel intent carries no "input_text" extra.
                    setResult(RESULT_CANCELED,intent);
                    finish();
                }
            };

    private View.OnClickListener onClickListener_OfScan =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent openCameraIntent = new Intent(DialogInputBarcode.this,CaptureActivity.class);
                    // Passes "PRODUCT_MODE" under "SCAN_MODE" to the capture screen, whose reply
                    // arrives in onActivityResult under REQUEST_CODE_CAMERA_SCAN.
                    openCameraIntent.putExtra("SCAN_MODE", "PRODUCT_MODE");
                    startActivityForResult(openCameraIntent, REQUEST_CODE_CAMERA_SCAN);
                }
            };
}
