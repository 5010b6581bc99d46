/*
 * Lists the return-goods records of one item over a time range. The launching intent supplies the
 * goods id, name, barcode and from/to times, which fill the header texts and build a filter
 * string. A header ListView driven by ColumnAdapter and a data ListView driven by DbAccessAdapter
 * share one column list. MainActivity.m_dbAccess.queryDataForAdapter then fills the data adapter
 * from vw_goodsback, sorted by c_time. Tapping a row reads that row's voucher id and record id
 * from the adapter and opens DocuBackEdit with them.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class BackRecord  extends Activity {
    /*  页面字段   */
    //  行索引；
    int m_iCurRow = -1;
    //  商品信息；
    int m_iGoodsId = 0;
    String m_strGoodsName = "";
    String m_strBarcode = "";
    //  起始时间和结束时间；
    String m_strTimeFrom = "";
    String m_strTimeTo = "";
    //  表头列表；
    private ListView m_listViewOfColumn = null;
    //  列表列数据存储变量；
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    //  列表 数据表适配器
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
    //  列表 数据表；
    private ListView m_listViewOfData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_record);
        Intent intent = getIntent();
        // A missing goods_id defaults to 0. The string extras have no default and are null when
        // absent.
        m_iGoodsId = intent.getIntExtra("goods_id", 0);
        m_strGoodsName = intent.getStringExtra("goods_name");
        m_strBarcode = intent.getStringExtra("barcode");
        m_strTimeFrom = intent.getStringExtra("time_from");
        m_strTimeTo = intent.getStringExtra("time_to");
        //  只保留日期部分；
        String strTimeFrom1 = m_strTimeFrom;
        // time_from and time_to must be supplied, because length() is called on the raw extras. A
        // value of ten or more characters is cut to its first ten for the title; a shorter one is
        // shown unchanged.
        if (strTimeFrom1.length() >= 10) {
            strTimeFrom1 = strTimeFrom1.substring(0, 10);
        }
        String strTimeTo1 = m_strTimeTo;
        if (strTimeTo1.length() >= 10) {
            strTimeTo1 = strTimeTo1.substring(0, 10);
        }
        //  标题；
        ((TextView) findViewById(R.id.textTitle)).setText("退货记录  从 " + strTimeFrom1 + " 到 " + strTimeTo1);
        //  商品信息；
        String strGoodsId = String.format("资料ID:  %d", m_iGoodsId);
        ((TextView) findViewById(R.id.textGoodsId)).setText(strGoodsId);
        ((TextView) findViewById(R.id.textGoodsName)).setText(m_strGoodsName);
        ((TextView) findViewById(R.id.textBarcode)).setText(m_strBarcode);
        //  返回按钮；
        ((ImageButton) findViewById(R.id.btnGoBack)).setOnClickListener(onClickListener_OfGoBack);
        /*  列表部分  */
        //  获得列表；
        m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);
        m_columnPropertyArr.clear();
        // The two id columns have width 0 but stay in the column list, which is how the click
        // handler can still read c_docuback_id and c_goodsback_id for each row.
        m_columnPropertyArr.add(new ColumnProperty("goodsback_id", "c_goodsback_id", 0, Gravity.CENTER, 4));
        m_columnPropertyArr.add(new ColumnProperty("docuback_id", "c_docuback_id", 0, Gravity.CENTER, 4));
        m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 80, Gravity.CENTER, 22));
        m_columnPropertyArr.add(new ColumnProperty("数量", "c_back_qty", 60, Gravity.RIGHT, 6));
        m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", 60, Gravity.RIGHT, 6));
        m_columnPropertyArr.add(new ColumnProperty("金额", "c_in_taxamount", 60, Gravity.RIGHT, 6));
        //  给列表加上表头适配器；
        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);
        //  设置过滤字符串；
        String strFilter = String.format("c_docutype_id = 3 and c_goods_id = %d and c_time >= '%s' and c_time <= '%s'",
                m_iGoodsId, escapeSqlLiteral(m_strTimeFrom), escapeSqlLiteral(m_strTimeTo));
        //  给列表设置内容；
        m_adapterForListView.m_context = this;
        m_listViewOfData.setAdapter(m_adapterForListView);
        //  点击行时打开对应的退货凭证；
        m_listViewOfData.setOnItemClickListener(onItemClickListener);
        //  设置数据适配器属性；
        m_adapterForListView.setProperties("退货统计(按明细)", "vw_goodsback", "",
                "c_goodsback_id", strFilter, "c_time", m_columnPropertyArr, 0, false, false);
        //  查询数据；
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
        // Any result other than 1 is a failure. The toast shows the adapter's m_strErrMsg, and the
        // screen stays open with whatever rows the adapter holds.
        if (iRet != 1) {
            Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
    }

    //  转义字符串常量中的引号和反斜杠；
    private static String escapeSqlLiteral(String strValue) {
        // A null value becomes an empty literal, so the filter would compare c_time with ''.
        if (strValue == null) {
            return "";
        }
        // Doubles each backslash, then each single quote. For example, ab'c\d becomes ab''c\\d, so
        // the value cannot end the quoted literal early in the filter.
        return strValue.replace("\\", "\\\\").replace("'", "''");
    }

    /*  按钮处理 */
    //  返回按钮处理
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };
    /****** 列表点击处理  **/
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //  记下当前行；
            m_iCurRow = position;
            //  设置适配器当前行；
            m_adapterForListView.setCurRow(m_iCurRow);
            //  退货凭证ID；
            String strDocuId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_docuback_id");
            // The id arrives as formatted text, so it is parsed through
            // MainActivity.StringToDouble and cast to int, which drops any fractional part.
            int iDocuId = (int) MainActivity.StringToDouble(strDocuId);
            //  退货记录ID；
            String strRecordId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_goodsback_id");
            int iRecordId = (int) MainActivity.StringToDouble(strRecordId);
            //  打开退货凭证编辑；
            Intent intent = new Intent();
            intent.setClass(BackRecord.this, DocuBackEdit.class);
            intent.putExtra("docuback_id", iDocuId);
            intent.putExtra("temp_record_id", iRecordId);
            // The edit screen is started without a request code, so no result comes back here and
            // this list is not requeried when the user returns.
            startActivity(intent);
        }
    };
    //  取消按钮处理
    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        // Does the same as the back button: it returns RESULT_CANCELED with an empty intent and
        // finishes.
        public void onClick(View v) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };
}
