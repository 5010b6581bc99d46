/*
 * Shows one goods item, chosen by the goods_id extra, in a form with name, purchase price, retail
 * price, unit, area and type. onCreate binds the three edit fields and then calls queryGoodsInfo.
 * That method reconfigures SelectGoodsActivity's shared static list adapter to select that single
 * goods id and loads it. showOneGoodsInfo then copies row 0 into the views, and nothing in this
 * class writes edited values back.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class GoodsEdit extends Activity {

    public static final int REQUEST_CODE_EDIT_MODI_UNIT = 602;
    public static final int REQUEST_CODE_EDIT_MODI_AREA = 603;
    public static final int REQUEST_CODE_EDIT_MODI_GOODSTYPE = 604;

    private EditText m_editGoodsName;
    private EditText m_editInPrice;
    private EditText m_editRetailPrice;

    int mGoodsId = 0;
    int mGoodsTypeId = 0;
    int mGoodsType1Id = 0;
    int mGoodsType2Id = 0;
    int mGoodsType3Id = 0;
    int mGoodsUnitId = 0;
    int mGoodsAreaId = 0;
    int mGoodsMarkId = 0;
    int mGoodsClassId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_edit);

        Intent intent=getIntent();
        // Defaults to 0 when the extra is missing, and the query then asks for c_goods_id = 0.
        mGoodsId=intent.getIntExtra("goods_id", 0);

        m_editGoodsName = (EditText)findViewById(R.id.editGoodsName);
        m_editInPrice  = (EditText)findViewById(R.id.editInPrice);
        m_editRetailPrice = (EditText)findViewById(R.id.editRetailPrice);

        m_editGoodsName.setSelectAllOnFocus(true);
        m_editInPrice.setSelectAllOnFocus(true);
        m_editRetailPrice.setSelectAllOnFocus(true);

        queryGoodsInfo();
    }

    void queryGoodsInfo() {
        String strFilter="c_goods_id =" + Integer.toString(mGoodsId);
        // Replaces the properties of the adapter shared with SelectGoodsActivity, so afterwards
        // its data holds only this goods row; the columns come from
        // SelectGoodsActivity.m_columnPropertyArr.
        SelectGoodsActivity.m_adapterForListView.setProperties("货品资料", "vw_goods1", "t_goods",
                "c_goods_id", strFilter, "", SelectGoodsActivity.m_columnPropertyArr, 0, false, false);

        if(MainActivity.m_dbAccess.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView)!=1) {
            Toast.makeText(this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
        else
            showOneGoodsInfo(0);
    }

    void showOneGoodsInfo(int iSel) {

        // iSel must be below the row count; with zero rows a toast is shown and the fields stay
        // empty.
        if(SelectGoodsActivity.m_adapterForListView.getCount()>iSel) {
            String strGoodsName=SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goods_name");
            m_editGoodsName.setText(strGoodsName);

            String strInprice=SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_in_price");
            // Prices are reparsed with StringToDouble and reformatted in the default locale, the
            // purchase price with four decimals and c_batch_price with two, e.g. 3.5 shows as
            // 3.5000 and 3.50.
            m_editInPrice.setText(String.format("%.4f", MainActivity.StringToDouble(strInprice)));

            String strBatchPrice=SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_batch_price");
            m_editRetailPrice.setText(String.format("%.2f", MainActivity.StringToDouble(strBatchPrice)));

            String strUnit=SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goodsunit_name");
            ((TextView)findViewById(R.id.textUnitName)).setText(strUnit);

            String strArea=SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goodsarea_name");
            ((TextView)findViewById(R.id.textGoodsArea)).setText(strArea);

            String strGoodstype=SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goodstype");
            // The type label joins both type columns with a single space.
            String strGoodstype1=SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goodstype1");
            ((TextView)findViewById(R.id.textGoodsType)).setText(strGoodstype+ " "+strGoodstype1);
        }
        else {
            Toast.makeText(this, "\u8d27\u54c1ID\u4e0d\u5b58\u5728!", Toast.LENGTH_SHORT).show();
        }

    }
}
