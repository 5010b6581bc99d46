/*
 * Shows one purchase document: a header with number, vendor and time, its goods lines with a row
 * count and totals of quantity and amount, and an accept button. onCreate reads the document id
 * from the intent, loads the header through getAndShowDocuInfo and queries the lines only if the
 * header was found. The accept button reads the header again to check m_blAccepted and asks for
 * confirmation in DialogYesNo. On RESULT_OK, onActivityResult updates t_docubuy and reads the
 * header again. Tapping a line opens it for editing; a long press opens its goods record.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class DocuBuyDetail extends Activity {
    /**
     * Request codes for startActivityForResult; onActivityResult handles only the reply from the
     * accept dialog.
     */
    private static final int REQUEST_CODE_ACCEPT_DOCU = 14011;
    private static final int REQUEST_CODE_GOODS_BUY_DETAIL = 277;
    private ListView m_listViewOfColumn;       // 各列列名
    private ListView m_listViewOfData;         // 各行数据

    private TextView m_txtTime;

    /**
     * Document id from the docubuy_id extra, 0 when missing. The header query, the line filter and
     * the accept update all select on it.
     */
    private int m_iCurDocuId = 0;
    /**
     * showVendorName filters t_vendor by this id and then overwrites it with the id it reads back.
     */
    private int m_iVendorId = 0;
    /**
     * Accepted state from the last header read; only getAndShowDocuInfo sets it.
     */
    boolean m_blAccepted = false;
    private int m_iCurRow = 0;                  // 当前行

    /**
     * Result of the first header read; the lines are queried only when this is true.
     */
    boolean m_blDocuExists = false;

    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
    boolean mCanAddNewGoods = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.docu_buy_detail);

        Intent intent = getIntent();
        m_iCurDocuId = intent.getIntExtra("docubuy_id", 0);
        m_txtTime = (TextView) this.findViewById(R.id.txtTime);

        ///////////////////////////////////////////////////////
        // 给按钮设定监听器
        ImageButton imbtnGoBack = (ImageButton) this.findViewById(R.id.btnGoBack);
        imbtnGoBack.setOnClickListener(onClickListener_OfGoBack);

        ((Button) this.findViewById(R.id.btnAccept)).setOnClickListener(onClickListenerAccept);

        m_listViewOfColumn = (ListView)this.findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView)this.findViewById(R.id.listViewOfData);

        m_columnPropertyArr.clear();

        //                          列名   列名     列宽   对齐方式
        //                                                Gravity
        m_columnPropertyArr.add(new ColumnProperty("资料ID","c_goods_id",0,Gravity.CENTER,4));
        m_columnPropertyArr.add(new ColumnProperty("品名","c_goods_name",170,Gravity.LEFT,0));
        m_columnPropertyArr.add(new ColumnProperty("单位","c_goodsunit_name",0,Gravity.CENTER,0));
        m_columnPropertyArr.add(new ColumnProperty("规格","c_goods_packspec",0,Gravity.LEFT,0));
        m_columnPropertyArr.add(new ColumnProperty("数量","c_buy_qty",90,Gravity.RIGHT,6));
        m_columnPropertyArr.add(new ColumnProperty("进价","c_in_price_of_tax",90,Gravity.RIGHT,6));
        m_columnPropertyArr.add(new ColumnProperty("金额","c_buy_taxamount",90,Gravity.RIGHT,6));

        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        ///////////////////////////
        m_adapterForListView.m_context = this;
        // The adapter gets a placeholder filter, c_docubuy_id = 0, before it is attached to the
        // list. The real filter replaces it once the header has been read.
        m_adapterForListView.setProperties("采购单明细","vw_goodsbuy","t_goodsbuy","c_goodsbuy_id",
                "c_docubuy_id = 0", "c_goodsbuy_id",
                m_columnPropertyArr, 0, false, false); //相互关联
        m_listViewOfData.setAdapter(m_adapterForListView);

        m_listViewOfData.setOnItemClickListener(onItemClickListener);
        m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);

        ////////////////////
        // 获取单据抬头头
        m_blDocuExists = getAndShowDocuInfo();

        // 刷新表格
        String strFilter = String.format("c_docubuy_id = %d", m_iCurDocuId);
        // Filter for this document's lines; for example, id 58 gives c_docubuy_id = 58. It is set
        // even when the header is missing, but in that case no query runs.
        m_adapterForListView.setProperties("采购单明细","vw_goodsbuy","t_goodsbuy","c_goodsbuy_id",
                strFilter, "c_goodsbuy_id",
                m_columnPropertyArr, 0, false, false); //相互关联
        // The totals below run either way, so the totals line is filled in even when the document
        // was not found.
        if (m_blDocuExists) {
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet != 1) {
                Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
        }

        // 显示行数和总额
        ShowRowCountAndTotalAmount();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply from the confirmation dialog accepts the document; any other
        // result leaves it unchanged.
        if (requestCode == REQUEST_CODE_ACCEPT_DOCU && resultCode == RESULT_OK) {
            // 确认采购单
            String strValues = String.format("c_accepted = 1,c_time_accepted = getdate()" +
                            ",c_acceptuser_id = %d",
                            MainActivity.m_lUserId);
            // Marks the document accepted, stamps it with the server's getdate() and records the
            // current user id. A return other than 1 shows the login error and skips the header
            // reread, so m_blAccepted keeps its old value.
            int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
                    "采购单", "t_docubuy", "c_docubuy_id", strValues, m_iCurDocuId);
            if (iRet != 1) {
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            // 重新读取单据抬头
            getAndShowDocuInfo();
            // Reading the header again sets m_blAccepted, so a second press reports that the
            // document is already accepted.
            Toast.makeText(this, "确认完成!", Toast.LENGTH_SHORT).show();
        }
    }

    // 确认单据
    private View.OnClickListener onClickListenerAccept = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }

            // 检查单据是否存在
            if (getAndShowDocuInfo()) {
                // 确认单据吗?
                if (m_blAccepted) {
                    // The header was just read again, so this check uses the database state at the
                    // moment of the press, not at load time. A missing document has already raised
                    // its own toast and gets no dialog.
                    Toast.makeText(DocuBuyDetail.this, "此单据已经确认!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(DocuBuyDetail.this, DialogYesNo.class);
                    intent.putExtra("message", "确认要进行采购?");
                    intent.putExtra("int_value", 0);
                    startActivityForResult(intent, REQUEST_CODE_ACCEPT_DOCU);
                }
            }
        }
    };

    // GoBack按钮的单击监听器
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Returns RESULT_CANCELED; DocuBuy's onActivityResult does not check the result code
            // for this screen and reads the current row again anyway.
            DocuBuyDetail.this.setResult(RESULT_CANCELED, intent);
            DocuBuyDetail.this.finish();
        }
    };

    // 点击按钮"选择供应商"
    void onButtonSelectVendor() {

    }

    // 点击按钮"输入商品名称"
    void onButtonEnter() {

    }

    // 点击按钮"扫码输入"
    void onButtonScan() {

    }

    // 点击按钮"改日期"
    void onButtonModiTime() {
    }


    // 显示供应商名称
    void showVendorName() {
        // The order in which columns are added sets the indexes used below: 0 is the id, 1 the
        // number and 2 the name.
        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id",
                80, Gravity.CENTER, 0));
        columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no",
                80, Gravity.CENTER, 0));
        columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name",
                80, Gravity.CENTER, 0));
        String strFilter = "c_vendor_id = " + Integer.toString(m_iVendorId);

        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("供货商名称子表", "t_vendor", "", "c_vendor_id",
                strFilter, "", columnPropertyArr,
                0, false, false);

        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        // If the query succeeds but finds no vendor, nothing changes on screen and m_iVendorId
        // keeps its value.
        if (iRet != 1) {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        } else if (adapter.getCount() > 0){
            // The id text is parsed as a double and rounded, so a value such as 7.0 gives 7.
            m_iVendorId = (int)Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
            String strVendorNo = adapter.getItemText(0, 1);
            String strVendorName = adapter.getItemText(0, 2);
            ((TextView)this.findViewById(R.id.txtVendorName)).setText(strVendorNo + " " + strVendorName);
        }
    }

    // 显示行数和总金额
    void ShowRowCountAndTotalAmount() {
        // Both totals sum a column found by its database name. Two lines of 2 and 3 units worth 30
        // in all show 合计:  2行  总数量:5.00  总金额:30.00.
        String strRowCount = Integer.toString(m_adapterForListView.getCount()) + "行";
        String strTotalQty = String.format("%.2f", m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_buy_qty")));
        String strTotalAmount = String.format("%.2f", m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_buy_taxamount")));;
        ((TextView)this.findViewById(R.id.txtSum)).setText("合计:  " + strRowCount + "  总数量:" + strTotalQty + "  总金额:" + strTotalAmount);
    }

    // 读取和显示单据抬头
    boolean getAndShowDocuInfo() {
        // 获取单据抬头
        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        // Only the columns the header needs. Number, vendor and time are read back formatted;
        // c_approve and c_accepted are read as raw text.
        columnPropertyArr.add(new ColumnProperty("docubuy_no","c_docubuy_no",80,Gravity.CENTER,0));
        columnPropertyArr.add(new ColumnProperty("vendor_name","c_vendor_name",80,Gravity.CENTER,0));
        columnPropertyArr.add(new ColumnProperty("c_time","c_time",80,Gravity.CENTER,14));
        columnPropertyArr.add(new ColumnProperty("c_approve","c_approve",80,Gravity.CENTER,4));
        columnPropertyArr.add(new ColumnProperty("c_accepted","c_accepted",80,Gravity.CENTER,4));
        String tableName = "vw_docubuy";
        String strFilter = "c_docubuy_id = " + Integer.toString(m_iCurDocuId);

        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("采购单", tableName, "", "c_docubuy_id",
                strFilter, "", columnPropertyArr,
                0, false, false);

        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        // Returns false when the query fails and when no row matches, each with its own toast. It
        // returns true only when the header was found and shown.
        if (iRet != 1) {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
            return false;
        } else if (adapter.getCount() > 0){
            // 在界面显示
            String strDocuNo = adapter.getFormatedItemTextByColumnNameInDb(0,"c_docubuy_no");
            String strVendorName = adapter.getFormatedItemTextByColumnNameInDb(0,"c_vendor_name");
            String strTime = adapter.getFormatedItemTextByColumnNameInDb(0,"c_time");
            String strApprove = adapter.getItemTextByColumnNameInDb(0,"c_approve");
            String strAccepted = adapter.getItemTextByColumnNameInDb(0,"c_accepted");
            // Only the exact text 0 means not accepted; any other value, 1 included, sets
            // m_blAccepted.
            if (strAccepted.equals("0")) {
                m_blAccepted = false;
            } else {
                m_blAccepted = true;
            }
            ((TextView) this.findViewById(R.id.txtTitle)).setText("采购单详情    单号:" + strDocuNo);
            ((TextView) this.findViewById(R.id.txtVendorName)).setText(strVendorName);
            ((TextView) this.findViewById(R.id.txtTime)).setText(strTime);
        } else {
            Toast.makeText(this, "该单据已经不存在!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // 鼠标单击
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // 当前行
            m_adapterForListView.setCurRow(position);
            m_iCurRow = position;
            // The adapter's long item id for the row is cut to int and passed as goodsbuy_id, with
            // online_edit set to true.
            int iRcdId = (int) m_adapterForListView.getItemId(position);

            // 进入商品购进单据编辑界面
            Intent  intent = new Intent();
            intent.setClass(DocuBuyDetail.this, GoodsBuyDetail.class);
            intent.putExtra("online_edit", true);
            intent.putExtra("goodsbuy_id", iRcdId);
            startActivityForResult(intent, REQUEST_CODE_GOODS_BUY_DETAIL);
        }
    };

    //鼠标长点击
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // 当前行
            m_adapterForListView.setCurRow(position);
            m_iCurRow = position;
            // The goods id is read as text from c_goods_id, converted by
            // MainActivity.StringToDouble and then cut toward zero to an int.
            String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position,"c_goods_id");

            // 显示商品详情
            int iGoodsId = (int)(MainActivity.StringToDouble(strGoodsId));
            Intent  intent = new Intent();
            intent.setClass(DocuBuyDetail.this, GoodsOperate.class);
            intent.putExtra("goods_id", iGoodsId);
            startActivity(intent);

            // Returning true consumes the long press, so the tap handler does not also open the
            // line's edit screen.
            return true;
        }
    };

}
