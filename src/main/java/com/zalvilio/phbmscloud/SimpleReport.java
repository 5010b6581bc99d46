/*
 * Shows one read-only table chosen by the "title" extra, mostly the history of a single goods item
 * given by "goods_id", and lets the user open the document a row came from. onCreate picks a
 * branch by title. That branch fills m_columnPropertyArr, hands it to a ColumnAdapter for the
 * header list, and configures the shared DbAccessAdapter with a caption, source, key column,
 * filter and sort. It then asks MainActivity.m_dbAccess to load rows into that adapter. Only when
 * the load returns 1 are the click and long-click listeners attached. Both listeners read values
 * from the selected row by database column name and start another activity with ids as extras, and
 * they compare m_strTitle against the same literals as onCreate, so a title must match exactly in
 * every place for its rows to lead anywhere.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class SimpleReport extends Activity {

    /**
     * Caller-supplied filter text, passed on unchanged only by the two payment branches; every
     * other branch builds its filter from mGoodsId.
     */
    String m_strFilter;
    /**
     * Goods id from the "goods_id" extra; it stays 0 when the extra is absent, which turns into
     * filters such as "c_goods_id = 0".
     */
    int mGoodsId = 0;
    /**
     * Index of the last tapped or long-pressed row, mirrored into the adapter with setCurRow
     * before any value is read from that row.
     */
    int m_iCurRow = 0;
    /**
     * Report title from the "title" extra; it selects the columns and data source in onCreate and
     * the navigation branch in both listeners, always compared with equals, so spelling must match
     * exactly.
     */
    String m_strTitle = "";
    /**
     * Header list that shows column captions through a ColumnAdapter; data rows go to
     * m_listViewOfData instead.
     */
    private ListView m_listViewOfColumn;
    private ListView m_listViewOfData;

    /**
     * Columns of the current report, rebuilt in onCreate; the header adapter and the data adapter
     * both receive this same list object.
     */
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();

    /**
     * Single data adapter shared by the header adapter, the data list and both listeners; it is
     * built with a null argument and only gets a context inside a matching title branch of
     * onCreate.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);

    /**
     * Opens the source document of a tapped row. Each title branch reads a document id and a line
     * id by database column name, so the optional in-price column added under mShowInPrice cannot
     * shift these lookups. Titles without a branch here (client prices, department stock and the
     * two payment lists) only update the current row.
     */
    private AdapterView.OnItemClickListener onItemClickListener
            = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The selection is stored in both the adapter and m_iCurRow first; every read below
            // passes m_iCurRow explicitly.
            m_adapterForListView.setCurRow(position);
            m_iCurRow = position;
            // This report mixes document types, so the editor is chosen per row from
            // c_docutype_name rather than once per report.
            if( m_strTitle.equals("货品进出明细"))
            {
                // c_docu_id holds the document id and c_inout_id the key column configured for
                // this report in onCreate; both come back as formatted text.
                String strDocuId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_docu_id");
                String strRecordId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_inout_id");
                // The text goes through StringToDouble and is truncated to int, e.g. "125" becomes
                // 125.0 and then 125; any fractional part is dropped toward zero.
                int iDocuId = (int)MainActivity.StringToDouble(strDocuId);
                int iRecordId = (int)MainActivity.StringToDouble(strRecordId);

                // Each document type name maps to one editor activity and to the extra key that
                // editor reads for the document id; a type name not listed here starts nothing.
                String strDocuTypeName = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_docutype_name");
                if( strDocuTypeName.equals("采购入库单") )
                {
                    Intent intent = new Intent();
                    intent.setClass(SimpleReport.this, DocuInEdit.class);
                    // Every branch sends the row's line id under "temp_record_id"; only the key
                    // for the document id varies with the target activity.
                    intent.putExtra("docuin_id", iDocuId);
                    intent.putExtra("temp_record_id", iRecordId);
                    startActivity(intent);
                }
                else if( strDocuTypeName.equals("临时入库单") )
                {
                    Intent intent = new Intent();
                    // Same "docuin_id" key as the purchase editor, but a different target activity
                    // for this type name.
                    intent.setClass(SimpleReport.this, DocuInTempEdit.class);
                    intent.putExtra("docuin_id", iDocuId);
                    intent.putExtra("temp_record_id", iRecordId);
                    startActivity(intent);
                }
                else if( strDocuTypeName.equals("退货单") )
                {
                    Intent intent = new Intent();
                    intent.setClass(SimpleReport.this, DocuBackEdit.class);
                    // Returns use "docuback_id" instead of "docuin_id"; the key has to match what
                    // the target activity reads.
                    intent.putExtra("docuback_id", iDocuId);
                    intent.putExtra("temp_record_id", iRecordId);
                    startActivity(intent);
                }
                else if( strDocuTypeName.equals("调拨单") )
                {
                    Intent intent = new Intent();
                    intent.setClass(SimpleReport.this, DocuExchEdit.class);
                    // Transfer, transfer-in, draw and sale targets all take the document id under
                    // "docuout_id".
                    intent.putExtra("docuout_id", iDocuId);
                    intent.putExtra("temp_record_id", iRecordId);
                    startActivity(intent);
                }
                else if( strDocuTypeName.equals("调拨入库单") )
                {
                    Intent intent = new Intent();
                    intent.setClass(SimpleReport.this, DocuExchInDetail.class);
                    intent.putExtra("docuout_id", iDocuId);
                    intent.putExtra("temp_record_id", iRecordId);
                    startActivity(intent);
                }
                else if( strDocuTypeName.equals("领用单") )
                {
                    Intent intent = new Intent();
                    intent.setClass(SimpleReport.this, DocuDrawEdit.class);
                    intent.putExtra("docuout_id", iDocuId);
                    intent.putExtra("temp_record_id", iRecordId);
                    startActivity(intent);
                }
                else if( strDocuTypeName.equals("报损单") )
                {
                    Intent intent = new Intent();
                    intent.setClass(SimpleReport.this, DocuLostEdit.class);
                    // The loss editor takes the document id under "docudraw_id", the same key used
                    // by the loss-record branch further down.
                    intent.putExtra("docudraw_id", iDocuId);
                    intent.putExtra("temp_record_id", iRecordId);
                    startActivity(intent);
                }
                else if( strDocuTypeName.equals("销售单") )
                {
                    Intent intent = new Intent();
                    intent.setClass(SimpleReport.this, DocuSaleEdit.class);
                    intent.putExtra("docuout_id", iDocuId);
                    intent.putExtra("temp_record_id", iRecordId);
                    startActivity(intent);
                }
                else if( strDocuTypeName.equals("期初库存单") )
                {
                    Intent intent = new Intent();
                    intent.setClass(SimpleReport.this, DocuInitEdit.class);
                    intent.putExtra("docuin_id", iDocuId);
                    intent.putExtra("temp_record_id", iRecordId);
                    startActivity(intent);
                }
                else if( strDocuTypeName.equals("盘点单") )
                {
                    Intent intent = new Intent();
                    intent.setClass(SimpleReport.this, DocuCheckDetail.class);
                    // The stock-check target takes the document id under "docucheck_id".
                    intent.putExtra("docucheck_id", iDocuId);
                    intent.putExtra("temp_record_id", iRecordId);
                    startActivity(intent);
                }
            }
            else if( m_strTitle.equals("查看进货记录"))
            {
                String strDocuId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_docuin_id");
                int iDocuId = (int)MainActivity.StringToDouble(strDocuId);
                String strRecordId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_goodsin_id");
                int iRecordId = (int)MainActivity.StringToDouble(strRecordId);

                Intent intent = new Intent();
                intent.setClass(SimpleReport.this, DocuInEdit.class);
                intent.putExtra("docuin_id", iDocuId);
                intent.putExtra("temp_record_id", iRecordId);
                startActivity(intent);
            }
            else if( m_strTitle.equals("查看退货记录"))
            {
                // Returns read c_docuback_id and c_goodsback_id, the columns listed for
                // vw_goodsback in onCreate.
                String strDocuId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_docuback_id");
                int iDocuId = (int)MainActivity.StringToDouble(strDocuId);
                String strRecordId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_goodsback_id");
                int iRecordId = (int)MainActivity.StringToDouble(strRecordId);

                Intent intent = new Intent();
                intent.setClass(SimpleReport.this, DocuBackEdit.class);
                intent.putExtra("docuback_id", iDocuId);
                intent.putExtra("temp_record_id", iRecordId);
                startActivity(intent);
            }
            else if( m_strTitle.equals("查看销售记录"))
            {
                // Sales and draws both read c_docuout_id and c_goodsout_id from vw_goodsout; only
                // the target activity differs between this branch and the next.
                String strDocuId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_docuout_id");
                int iDocuId = (int)MainActivity.StringToDouble(strDocuId);
                String strRecordId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_goodsout_id");
                int iRecordId = (int)MainActivity.StringToDouble(strRecordId);

                Intent intent = new Intent();
                intent.setClass(SimpleReport.this, DocuSaleEdit.class);
                intent.putExtra("docuout_id", iDocuId);
                intent.putExtra("temp_record_id", iRecordId);
                startActivity(intent);
            }
            else if( m_strTitle.equals("查看领用记录"))
            {
                String strDocuId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_docuout_id");
                int iDocuId = (int)MainActivity.StringToDouble(strDocuId);
                String strRecordId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_goodsout_id");
                int iRecordId = (int)MainActivity.StringToDouble(strRecordId);

                Intent intent = new Intent();
                intent.setClass(SimpleReport.this, DocuDrawEdit.class);
                intent.putExtra("docuout_id", iDocuId);
                intent.putExtra("temp_record_id", iRecordId);
                startActivity(intent);
            }
            else if( m_strTitle.equals("查看报损记录"))
            {
                // Loss records read c_docudraw_id and c_goodsdraw_id and open DocuLostEdit under
                // the "docudraw_id" key.
                String strDocuId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_docudraw_id");
                int iDocuId = (int)MainActivity.StringToDouble(strDocuId);
                String strRecordId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_goodsdraw_id");
                int iRecordId = (int)MainActivity.StringToDouble(strRecordId);

                Intent intent = new Intent();
                intent.setClass(SimpleReport.this, DocuLostEdit.class);
                intent.putExtra("docudraw_id", iDocuId);
                intent.putExtra("temp_record_id", iRecordId);
                startActivity(intent);
            }
            else if( m_strTitle.equals("查看盘点记录"))
            {
                // Stock-check records read c_docucheck_id and c_goodscheck_id and open
                // DocuCheckDetail.
                String strDocuId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_docucheck_id");
                int iDocuId = (int)MainActivity.StringToDouble(strDocuId);
                String strRecordId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_goodscheck_id");
                int iRecordId = (int)MainActivity.StringToDouble(strRecordId);

                Intent intent = new Intent();
                intent.setClass(SimpleReport.this, DocuCheckDetail.class);
                intent.putExtra("docucheck_id", iDocuId);
                intent.putExtra("temp_record_id", iRecordId);
                startActivity(intent);
            }
            else if( m_strTitle.equals("查看期初库存"))
            {
                // Opening-stock rows share vw_goodsin and its id columns with purchase records but
                // open DocuInitEdit instead.
                String strDocuId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_docuin_id");
                int iDocuId = (int)MainActivity.StringToDouble(strDocuId);
                String strRecordId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_goodsin_id");
                int iRecordId = (int)MainActivity.StringToDouble(strRecordId);

                Intent intent = new Intent();
                intent.setClass(SimpleReport.this, DocuInitEdit.class);
                intent.putExtra("docuin_id", iDocuId);
                intent.putExtra("temp_record_id", iRecordId);
                startActivity(intent);
            }
        }
    };

    /**
     * Back button: reports RESULT_CANCELED with an empty intent, so a caller waiting for a result
     * gets no data, then closes this screen.
     */
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    };

    /**
     * Reads the extras, builds the columns and data source for the title, then loads the data and
     * checks the result. The "title" extra is required, since m_strTitle.equals is called on it. A
     * title that matches no branch leaves the column list empty and the adapter without a context,
     * yet the load below still runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The simple_report layout must provide txtTitle, listViewOfColumn, listViewOfData and
        // btnGoBack; each is looked up and cast below.
        setContentView(R.layout.simple_report);

        Intent intent = getIntent();
        m_strTitle = intent.getStringExtra("title");
        mGoodsId = intent.getIntExtra("goods_id", 0);
        // m_strFilter is null when the extra is absent; only the payment branches pass it on.
        m_strFilter = intent.getStringExtra("filter");

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(m_strTitle);

        m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);

        ImageButton imageButton = (ImageButton) findViewById(R.id.btnGoBack);
        imageButton.setOnClickListener(onClickListener_OfGoBack);

        // Starts from an empty list so the report shows only the columns its own branch adds.
        m_columnPropertyArr.clear();

        // Each column is given as caption, database column, then three numbers whose meaning
        // belongs to ColumnProperty. In this and most other goods branches, the first entry, with
        // an empty caption, is the same column named as key in setProperties.
        if( m_strTitle.equals("货品进出明细") )
        {
            m_columnPropertyArr.add(new ColumnProperty("", "c_inout_id", 0, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("单据", "c_docutype_name", 60, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("门店", "c_shop_name", 0, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("部门", "c_depart_name", 0, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("往来单位", "c_client", 0, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 80, 17, 22));
            m_columnPropertyArr.add(new ColumnProperty("数量", "c_qty", 60, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("库存", "c_store_qty", 60, 5, 4));

            // The in-price column exists only when the login info allows it, so the positions of
            // later columns shift; lookups in the listeners use names, not positions.
            if (MainActivity.m_dbAccess.m_loginInfo.mShowInPrice) {
                m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price", 60, 5, 5));
            }
            m_columnPropertyArr.add(new ColumnProperty("售价", "c_out_price", 60, 5, 5));

            // Both listeners read c_docu_id from the selected row by name to find the document.
            m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_docu_id", 0, 5, 6));
            m_columnPropertyArr.add(new ColumnProperty("批次号", "c_goodsin_id", 0, 5, 4));

            m_columnPropertyArr.add(new ColumnProperty("", "c_memo", 0, 3, 0));

            // The header adapter receives both the column list and the data adapter; every branch
            // repeats this pattern.
            ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
            adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
            m_listViewOfColumn.setAdapter(adapterOfColumn);

            // The adapter was built with null, so each branch sets its context before configuring
            // it.
            m_adapterForListView.m_context = this;
            // No view name is used here. The filter is the text "p_goods_inout_detail 0,0,<goods
            // id>", e.g. goods id 42 gives "p_goods_inout_detail 0,0,42". The last setProperties
            // argument is true, as in the department-stock branch, which also uses a p_ text. The
            // other branches pass a view name and false.
            String strFilter = String.format("p_goods_inout_detail 0,0,%d", mGoodsId);
            m_adapterForListView.setProperties("货品进出明细", "", "", "c_inout_id", strFilter, "", m_columnPropertyArr, 0, false, true);
        }
        else if( m_strTitle.equals("查看进货记录"))
        {
            m_columnPropertyArr.add(new ColumnProperty("", "c_goodsin_id", 0, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("门店", "c_shop_name", 0, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("部门", "c_depart_name", 0, 3, 0));
            // Supplier column in place of the mixed "往来单位" column of the in/out detail.
            m_columnPropertyArr.add(new ColumnProperty("供应商", "c_vendor_name", 160, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 80, 17, 22));
            m_columnPropertyArr.add(new ColumnProperty("数量", "c_in_qty", 60, 5, 4));

            if (MainActivity.m_dbAccess.m_loginInfo.mShowInPrice) {
                m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", 60, 5, 5));
            }

            m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_docuin_id", 0, 5, 6));

            ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
            adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
            m_listViewOfColumn.setAdapter(adapterOfColumn);

            m_adapterForListView.m_context = this;
            // A plain condition on the view: goods id 42 gives "c_docutype_id = 1 and c_goods_id =
            // 42"; the c_docutype_id value differs per branch.
            String strFilter = String.format("c_docutype_id = 1 and c_goods_id = %d", mGoodsId);
            // Rows are sorted by "c_time asc"; the key column c_goodsin_id is the line id the
            // click listener later sends as "temp_record_id".
            m_adapterForListView.setProperties("采购入库统计(按明细)", "vw_goodsin", "", "c_goodsin_id", strFilter, "c_time asc", m_columnPropertyArr, 0, false, false);
        }
        else if( m_strTitle.equals("查看退货记录"))
        {
            m_columnPropertyArr.add(new ColumnProperty("", "c_goodsback_id", 0, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("门店", "c_shop_name", 0, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("部门", "c_depart_name", 0, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("供应商", "c_vendor_name", 120, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 80, 17, 22));
            m_columnPropertyArr.add(new ColumnProperty("数量", "c_back_qty", 60, 5, 4));

            if (MainActivity.m_dbAccess.m_loginInfo.mShowInPrice) {
                m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", 60, 5, 5));
            }

            // Return price is shown whether or not mShowInPrice is set; only the in-price column
            // depends on it.
            m_columnPropertyArr.add(new ColumnProperty("退货价", "c_back_price_of_tax", 60, 5, 5));

            m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_docuback_id", 0, 5, 6));

            ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
            adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
            m_listViewOfColumn.setAdapter(adapterOfColumn);

            m_adapterForListView.m_context = this;
            String strFilter = String.format("c_docutype_id = 3 and c_goods_id = %d", mGoodsId);
            // This branch passes an empty sort argument, where most neighbouring history branches
            // pass "c_time asc".
            m_adapterForListView.setProperties("退货统计(按明细)", "vw_goodsback", "", "c_goodsback_id", strFilter, "", m_columnPropertyArr, 0, false, false);
        }
        else if( m_strTitle.equals("查看销售记录"))
        {
            m_columnPropertyArr.add(new ColumnProperty("", "c_goodsout_id", 0, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("门店", "c_shop_name", 0, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("部门", "c_depart_name", 0, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("客户", "c_client_name", 120, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 80, 17, 22));
            m_columnPropertyArr.add(new ColumnProperty("数量", "c_out_qty", 60, 5, 4));

            if (MainActivity.m_dbAccess.m_loginInfo.mShowInPrice) {
                m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", 60, 5, 5));
            }

            // Sale price is always shown; as in the other branches, only the in-price is gated.
            m_columnPropertyArr.add(new ColumnProperty("售价", "c_out_price_of_tax", 60, 5, 5));

            m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_docuout_id", 0, 5, 6));

            ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
            adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
            m_listViewOfColumn.setAdapter(adapterOfColumn);

            m_adapterForListView.m_context = this;
            // e.g. goods id 42 gives "c_docutype_id = 2 and c_goods_id = 42", read from the same
            // vw_goodsout as draws below.
            String strFilter = String.format("c_docutype_id = 2 and c_goods_id = %d", mGoodsId);
            m_adapterForListView.setProperties("销售统计(按明细)", "vw_goodsout", "", "c_goodsout_id", strFilter, "c_time asc", m_columnPropertyArr, 0, false, false);
        }
        else if( m_strTitle.equals("查看领用记录"))
        {
            // Draw records show the receiving department (c_depart1_name) and employee and no
            // price columns, so mShowInPrice has no effect on this report.
            m_columnPropertyArr.add(new ColumnProperty("", "c_goodsout_id", 0, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("门店", "c_shop_name", 0, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("领用部门", "c_depart1_name", 120, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("领用人", "c_emp_name", 80, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 80, 17, 22));
            m_columnPropertyArr.add(new ColumnProperty("数量", "c_out_qty", 60, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_docuout_id", 0, 5, 6));

            ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
            adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
            m_listViewOfColumn.setAdapter(adapterOfColumn);

            m_adapterForListView.m_context = this;
            String strFilter = String.format("c_docutype_id = 5 and c_goods_id = %d", mGoodsId);
            // Same view and key column as the sales branch; only the c_docutype_id value in the
            // filter and the caption differ.
            m_adapterForListView.setProperties("领用统计(按明细)", "vw_goodsout", "", "c_goodsout_id", strFilter, "c_time asc", m_columnPropertyArr, 0, false, false);
        }
        else if( m_strTitle.equals("查看报损记录"))
        {
            // Loss records carry no department or price columns.
            m_columnPropertyArr.add(new ColumnProperty("", "c_goodsdraw_id", 0, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("门店", "c_shop_name", 0, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 80, 17, 22));
            m_columnPropertyArr.add(new ColumnProperty("数量", "c_draw_qty", 60, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_docudraw_id", 0, 5, 6));

            ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
            adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
            m_listViewOfColumn.setAdapter(adapterOfColumn);

            m_adapterForListView.m_context = this;
            String strFilter = String.format("c_docutype_id = 6 and c_goods_id = %d", mGoodsId);
            m_adapterForListView.setProperties("报损统计(按明细)", "vw_goodsdraw", "", "c_goodsdraw_id", strFilter, "c_time asc", m_columnPropertyArr, 0, false, false);
        }

        else if( m_strTitle.equals("查看盘点记录"))
        {
            m_columnPropertyArr.add(new ColumnProperty("", "c_goodscheck_id", 0, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("门店", "c_shop_name", 0, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("盘点部门", "c_depart_name", 100, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 80, 17, 22));
            // Both book and actual stock are shown per check line.
            m_columnPropertyArr.add(new ColumnProperty("账面库存", "c_account_qty", 60, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("实际库存", "c_actual_qty", 60, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_docucheck_id", 0, 5, 6));

            ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
            adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
            m_listViewOfColumn.setAdapter(adapterOfColumn);

            m_adapterForListView.m_context = this;
            // Only the goods id restricts vw_goodscheck here, with no c_docutype_id condition,
            // e.g. "c_goods_id = 42".
            String strFilter = String.format("c_goods_id = %d", mGoodsId);
            m_adapterForListView.setProperties("盘点统计(按明细)", "vw_goodscheck", "", "c_goodscheck_id", strFilter, "c_time asc", m_columnPropertyArr, 0, false, false);
        }

        else if( m_strTitle.equals("查看期初库存"))
        {
            m_columnPropertyArr.add(new ColumnProperty("", "c_goodsin_id", 0, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("门店", "c_shop_name", 0, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("部门", "c_depart_name", 100, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 80, 17, 22));
            m_columnPropertyArr.add(new ColumnProperty("期初库存", "c_in_qty", 60, 5, 4));

            if (MainActivity.m_dbAccess.m_loginInfo.mShowInPrice) {
                m_columnPropertyArr.add(new ColumnProperty("进价", "c_in_price_of_tax", 60, 5, 5));
            }

            m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_docuin_id", 0, 5, 6));

            ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
            adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
            m_listViewOfColumn.setAdapter(adapterOfColumn);

            m_adapterForListView.m_context = this;
            // Opening stock reads vw_goodsin like purchase records; only the c_docutype_id value
            // and the editor opened on click differ.
            String strFilter = String.format("c_docutype_id = 19 and c_goods_id = %d", mGoodsId);
            m_adapterForListView.setProperties("期初库存统计(按明细)", "vw_goodsin", "", "c_goodsin_id", strFilter, "c_time asc", m_columnPropertyArr, 0, false, false);
        }

        else if( m_strTitle.equals("客户价格表"))
        {
            // Client price list for this goods item; no click branch exists for this title, so
            // tapping a row only selects it.
            m_columnPropertyArr.add(new ColumnProperty("", "c_client_price_id", 0, 5, 4));
            m_columnPropertyArr.add(new ColumnProperty("客户", "c_client_name", 120, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("售价", "c_price", 60, 5, 5));

            ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
            adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
            m_listViewOfColumn.setAdapter(adapterOfColumn);

            m_adapterForListView.m_context = this;
            String strFilter = String.format("c_goods_id = %d", mGoodsId);
            m_adapterForListView.setProperties("客户价格表", "vw_client_price", "", "c_client_price_id", strFilter, "", m_columnPropertyArr, 0, false, false);
        }

        else if( m_strTitle.equals("查看部门库存"))
        {
            // Department stock has no empty-caption key column in its list; its key c_depart_id is
            // named only in setProperties.
            m_columnPropertyArr.add(new ColumnProperty("门店", "c_shop_name", 0, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("部门", "c_depart_name", 120, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("库存", "c_store_qty", 60, 5, 4));

            ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
            adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
            m_listViewOfColumn.setAdapter(adapterOfColumn);

            m_adapterForListView.m_context = this;
            // The format contains two spaces before the goods id, e.g. "p_goods_depart_store  42";
            // like the in/out detail, it passes an empty view name and true as the last argument.
            String strFilter = String.format("p_goods_depart_store  %d", mGoodsId);
            m_adapterForListView.setProperties("部门库存", "", "", "c_depart_id", strFilter, "", m_columnPropertyArr, 0, false, true);
        }

        else if( m_strTitle.equals("付款记录"))
        {
            // The payment list uses no goods id: its rows are selected entirely by the caller's
            // "filter" extra and sorted by c_time.
            m_columnPropertyArr.add(new ColumnProperty("供应商", "c_vendor_name", 200, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("日期", "c_time", 120, 17, 22));
            m_columnPropertyArr.add(new ColumnProperty("金额", "c_cash_pay", 100, 5, 6));

            ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
            adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
            m_listViewOfColumn.setAdapter(adapterOfColumn);

            m_adapterForListView.m_context = this;
            m_adapterForListView.setProperties("供应商付款统计(按明细)", "vw_docuin_pay", "", "c_docuin_pay_id", m_strFilter, "c_time", m_columnPropertyArr, 0, false, false);
        }

        else if( m_strTitle.equals("收款记录"))
        {
            // Receipt counterpart of the payment list, reading vw_docuout_pay with the same
            // caller-supplied filter.
            m_columnPropertyArr.add(new ColumnProperty("客户", "c_client_name", 200, 3, 0));
            m_columnPropertyArr.add(new ColumnProperty("日期", "c_time", 120, 17, 22));
            m_columnPropertyArr.add(new ColumnProperty("金额", "c_cash_pay", 100, 5, 6));

            ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
            adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
            m_listViewOfColumn.setAdapter(adapterOfColumn);

            m_adapterForListView.m_context = this;
            m_adapterForListView.setProperties("客户收款统计(按明细)", "vw_docuout_pay", "", "c_docuout_pay_id", m_strFilter, "c_time", m_columnPropertyArr, 0, false, false);
        }

        // The data list is bound to the shared adapter before the query fills it.
        m_listViewOfData.setAdapter(m_adapterForListView);

        // queryDataForAdapter signals success with 1; any other value leaves the message shown in
        // the toast in the adapter's m_strErrMsg.
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
        if( iRet != 1 )
        {
            Toast.makeText(SimpleReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
        else {
            // Listeners are attached only after a successful load, so after a failure rows cannot
            // be clicked. onItemLongClickListener is declared below onCreate, but as a field
            // initializer it is already set when the activity is constructed.
            m_listViewOfData.setOnItemClickListener(onItemClickListener);
            m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
        }
    }

    /**
     * Long-pressing an in/out detail row opens EditLog for the row's document, sending c_docu_id
     * as "record_id" and the document type name as "table_name". Other titles and unlisted type
     * names only update the current row.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener
            = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Stores the selection first, as the short click does, before reading the row.
            m_adapterForListView.setCurRow(position);
            m_iCurRow = position;
            if( m_strTitle.equals("货品进出明细"))
            {
                String strDocuId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_docu_id");
                int iDocuId = (int)MainActivity.StringToDouble(strDocuId);

                String strDocuTypeName = m_adapterForListView.getFormatedItemTextByColumnNameInDb(m_iCurRow, "c_docutype_name");
                // Each branch sends the same literal it compares against, so "table_name" equals
                // strDocuTypeName for every type listed.
                if( strDocuTypeName.equals("采购入库单") )
                {
                    Intent intent = new Intent();
                    intent.setClass(SimpleReport.this, EditLog.class);
                    intent.putExtra("record_id", iDocuId);
                    intent.putExtra("table_name", "采购入库单");
                    startActivity(intent);
                }
                else if( strDocuTypeName.equals("退货单") )
                {
                    Intent intent = new Intent();
                    intent.setClass(SimpleReport.this, EditLog.class);
                    intent.putExtra("record_id", iDocuId);
                    intent.putExtra("table_name", "退货单");
                    startActivity(intent);
                }
                else if( strDocuTypeName.equals("调拨单") )
                {
                    Intent intent = new Intent();
                    intent.setClass(SimpleReport.this, EditLog.class);
                    intent.putExtra("record_id", iDocuId);
                    intent.putExtra("table_name", "调拨单");
                    startActivity(intent);
                }
                else if( strDocuTypeName.equals("调拨入库单") )
                {
                    Intent intent = new Intent();
                    intent.setClass(SimpleReport.this, EditLog.class);
                    intent.putExtra("record_id", iDocuId);
                    intent.putExtra("table_name", "调拨入库单");
                    startActivity(intent);
                }
                else if( strDocuTypeName.equals("领用单") )
                {
                    Intent intent = new Intent();
                    intent.setClass(SimpleReport.this, EditLog.class);
                    intent.putExtra("record_id", iDocuId);
                    intent.putExtra("table_name", "领用单");
                    startActivity(intent);
                }
                else if( strDocuTypeName.equals("报损单") )
                {
                    Intent intent = new Intent();
                    intent.setClass(SimpleReport.this, EditLog.class);
                    intent.putExtra("record_id", iDocuId);
                    intent.putExtra("table_name", "报损单");
                    startActivity(intent);
                }
                else if( strDocuTypeName.equals("销售单") )
                {
                    Intent intent = new Intent();
                    intent.setClass(SimpleReport.this, EditLog.class);
                    intent.putExtra("record_id", iDocuId);
                    intent.putExtra("table_name", "销售单");
                    startActivity(intent);
                }
                else if( strDocuTypeName.equals("期初库存单") )
                {
                    Intent intent = new Intent();
                    intent.setClass(SimpleReport.this, EditLog.class);
                    intent.putExtra("record_id", iDocuId);
                    intent.putExtra("table_name", "期初库存单");
                    startActivity(intent);
                }
                else if( strDocuTypeName.equals("盘点单") )
                {
                    Intent intent = new Intent();
                    intent.setClass(SimpleReport.this, EditLog.class);
                    intent.putExtra("record_id", iDocuId);
                    intent.putExtra("table_name", "盘点单");
                    startActivity(intent);
                }
            }

            // Returning true consumes the long press, so the list does not also deliver
            // onItemClick and open the editor for the same row.
            return true;
        }
    };
}
