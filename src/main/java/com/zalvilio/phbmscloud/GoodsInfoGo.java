/*
 * Shows a menu of navigation buttons for one goods item and hands the user's choice back to the
 * launching activity as a result code, without starting any screen itself. onCreate reads
 * goods_id, record_id and see_edit_log from the launching intent and attaches one listener to each
 * button. Each navigation listener builds a result intent that carries the same two ids, sets its
 * own RESULT_CODE_GO_* value and finishes. The caller can tell the choices apart only by the
 * result code, so each constant must stay distinct among the codes it handles. Cancel finishes
 * with RESULT_CANCELED and both ids set to 0.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class GoodsInfoGo extends Activity {
    /**
     * Result codes passed to setResult and only compared by the caller, so 910 to 918 and 931 to
     * 933 must not collide with each other or with Activity.RESULT_OK (-1) and RESULT_CANCELED
     * (0).
     */
    public static final int RESULT_CODE_GO_EDIT_LOG = 910;
    public static final int RESULT_CODE_GO_GOODS_INFO = 911;
    public static final int RESULT_CODE_GO_INOUT = 912;
    public static final int RESULT_CODE_GO_IN_RCD = 913;
    public static final int RESULT_CODE_GO_BACK_RCD = 914;
    public static final int RESULT_CODE_GO_SALE_RCD = 915;
    public static final int RESULT_CODE_GO_DRAW_RCD = 916;
    public static final int RESULT_CODE_GO_LOST_RCD = 917;
    public static final int RESULT_CODE_GO_INIT_RCD = 918;
    public static final int RESULT_CODE_GO_DEPART_STORE = 931;
    public static final int RESULT_CODE_GO_CLIENT_PRICE = 932;
    public static final int RESULT_CODE_GO_PICTURE = 933;

    /**
     * Ids copied from the launching intent and echoed back unchanged in every navigation result;
     * both stay 0 when the extras are missing.
     */
    int m_iRcdId = 0;
    int m_iGoodsId = 0;
    /**
     * When this is false, onCreate attaches no click listener to the edit-log button, so tapping
     * it does nothing here and code 910 is never returned.
     */
    private boolean mSeeEditLog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_info_go);
        Intent intent = getIntent();
        // getIntExtra falls back to 0 for an absent key, so a caller that omits goods_id gets 0
        // back in the result.
        m_iGoodsId = intent.getIntExtra("goods_id", 0);
        m_iRcdId = intent.getIntExtra("record_id", 0);
        mSeeEditLog = intent.getBooleanExtra("see_edit_log", false);

        if (mSeeEditLog) {
            Button btn = (Button) findViewById(R.id.btnGoEditLog);
            btn.setOnClickListener(onClickListener_OfGoEditLog);
        }

        // These buttons are looked up whatever the flags say, so the layout must define each of
        // these ids, or findViewById returns null and the setOnClickListener call throws.
        Button btn = (Button) findViewById(R.id.btnGoGoodsInfo);
        btn.setOnClickListener(onClickListener_OfGoGoodsInfo);

        btn = (Button) findViewById(R.id.btnGoInout);
        btn.setOnClickListener(onClickListener_OfGoInout);

        btn = (Button) findViewById(R.id.btnGoInRcd);
        btn.setOnClickListener(onClickListener_OfGoInRcd);

        btn = (Button) findViewById(R.id.btnGoBackRcd);
        btn.setOnClickListener(onClickListener_OfGoBackRcd);

        btn = (Button) findViewById(R.id.btnGoSaleRcd);
        btn.setOnClickListener(onClickListener_OfGoSaleRcd);

        btn = (Button) findViewById(R.id.btnGoDrawRcd);
        btn.setOnClickListener(onClickListener_OfGoDrawRcd);

        btn = (Button) findViewById(R.id.btnGoLostRcd);
        btn.setOnClickListener(onClickListener_OfGoLostRcd);

        btn = (Button) findViewById(R.id.btnGoInitRcd);
        btn.setOnClickListener(onClickListener_OfGoInitRcd);

        btn = (Button) findViewById(R.id.btnDepartStore);
        btn.setOnClickListener(onClickListener_OfGoDepartStore);

        btn = (Button) findViewById(R.id.btnGoClientPrice);
        btn.setOnClickListener(onClickListener_OfGoClientPrice);

        btn = (Button) findViewById(R.id.btnGoPicture);
        btn.setOnClickListener(onClickListener_OfGoPicture);

        btn = (Button) findViewById(R.id.btnCancel);
        btn.setOnClickListener(onClickListener_OfCancel);
    }

    /**
     * Each navigation listener builds a fresh result intent with its own code plus goods_id and
     * record_id, then calls finish so control returns to the caller's onActivityResult.
     */
    private View.OnClickListener onClickListener_OfGoEditLog = new View.OnClickListener() {
        public void onClick(View v) {

            Intent intent = new Intent();
            setResult(RESULT_CODE_GO_EDIT_LOG, intent);

            intent.putExtra("goods_id", m_iGoodsId);
            intent.putExtra("record_id", m_iRcdId);

            finish();
        }
    };

    /**
     * Same steps as the edit-log listener, but with code 911; the result code is the only
     * difference between these listeners.
     */
    private View.OnClickListener onClickListener_OfGoGoodsInfo = new View.OnClickListener() {
        public void onClick(View v) {

            Intent intent = new Intent();
            setResult(RESULT_CODE_GO_GOODS_INFO, intent);

            intent.putExtra("goods_id", m_iGoodsId);
            intent.putExtra("record_id", m_iRcdId);

            finish();
        }
    };

    private View.OnClickListener onClickListener_OfGoInout = new View.OnClickListener() {
        public void onClick(View v) {

            Intent intent = new Intent();
            setResult(RESULT_CODE_GO_INOUT, intent);

            intent.putExtra("goods_id", m_iGoodsId);
            intent.putExtra("record_id", m_iRcdId);

            finish();
        }
    };

    private View.OnClickListener onClickListener_OfGoInRcd = new View.OnClickListener() {
        public void onClick(View v) {

            Intent intent = new Intent();
            setResult(RESULT_CODE_GO_IN_RCD, intent);

            intent.putExtra("goods_id", m_iGoodsId);
            intent.putExtra("record_id", m_iRcdId);

            finish();
        }
    };

    private View.OnClickListener onClickListener_OfGoBackRcd = new View.OnClickListener() {
        public void onClick(View v) {

            Intent intent = new Intent();
            setResult(RESULT_CODE_GO_BACK_RCD, intent);

            intent.putExtra("goods_id", m_iGoodsId);
            intent.putExtra("record_id", m_iRcdId);

            finish();
        }
    };

    private View.OnClickListener onClickListener_OfGoSaleRcd = new View.OnClickListener() {
        public void onClick(View v) {

            Intent intent = new Intent();
            setResult(RESULT_CODE_GO_SALE_RCD, intent);

            intent.putExtra("goods_id", m_iGoodsId);
            intent.putExtra("record_id", m_iRcdId);

            finish();
        }
    };

    private View.OnClickListener onClickListener_OfGoDrawRcd = new View.OnClickListener() {
        public void onClick(View v) {

            Intent intent = new Intent();
            setResult(RESULT_CODE_GO_DRAW_RCD, intent);

            intent.putExtra("goods_id", m_iGoodsId);
            intent.putExtra("record_id", m_iRcdId);

            finish();
        }
    };

    private View.OnClickListener onClickListener_OfGoLostRcd = new View.OnClickListener() {
        public void onClick(View v) {

            Intent intent = new Intent();
            setResult(RESULT_CODE_GO_LOST_RCD, intent);

            intent.putExtra("goods_id", m_iGoodsId);
            intent.putExtra("record_id", m_iRcdId);

            finish();
        }
    };

    private View.OnClickListener onClickListener_OfGoInitRcd = new View.OnClickListener() {
        public void onClick(View v) {

            Intent intent = new Intent();
            setResult(RESULT_CODE_GO_INIT_RCD, intent);

            intent.putExtra("goods_id", m_iGoodsId);
            intent.putExtra("record_id", m_iRcdId);

            finish();
        }
    };

    /**
     * Returns 931; codes 931 to 933 are numbered apart from 910 to 918 but are handled the same
     * way in this class.
     */
    private View.OnClickListener onClickListener_OfGoDepartStore = new View.OnClickListener() {
        public void onClick(View v) {

            Intent intent = new Intent();
            setResult(RESULT_CODE_GO_DEPART_STORE, intent);

            intent.putExtra("goods_id", m_iGoodsId);
            intent.putExtra("record_id", m_iRcdId);

            finish();
        }
    };

    private View.OnClickListener onClickListener_OfGoClientPrice = new View.OnClickListener() {
        public void onClick(View v) {

            Intent intent = new Intent();
            setResult(RESULT_CODE_GO_CLIENT_PRICE, intent);

            intent.putExtra("goods_id", m_iGoodsId);
            intent.putExtra("record_id", m_iRcdId);

            finish();
        }
    };

    private View.OnClickListener onClickListener_OfGoPicture = new View.OnClickListener() {
        public void onClick(View v) {

            Intent intent = new Intent();
            setResult(RESULT_CODE_GO_PICTURE, intent);

            intent.putExtra("goods_id", m_iGoodsId);
            intent.putExtra("record_id", m_iRcdId);

            finish();
        }
    };



    /**
     * Unlike the navigation listeners, cancel sends 0 for both ids instead of the stored values,
     * so the caller cannot tell from this result which record was open.
     */
    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        public void onClick(View v) {

            Intent intent = new Intent();

            intent.putExtra("goods_id", 0);
            intent.putExtra("record_id", 0);

            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    };
}
