/*
 * Shows one stock-check record and the list of count entries recorded against it, and lets the
 * user add, edit or delete those entries. onCreate reads the intent extras, builds one column list
 * shared by the header list and the data list, and loads the entries for this check through
 * MainActivity's shared database access. It then calls getOnlineGoodsCheckRcdInfo, which fills the
 * summary views and sets m_iGoodsId, m_iBatchId and m_iDocuCheckId. Taps and the add button start
 * child screens, and onActivityResult writes their outcome to the database and the adapter, using
 * m_iCurRow to find the affected row. Adding an entry relies on m_iDocuCheckId, which is only set
 * by a successful summary query.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class GoodsCheckDetail extends Activity
{
    /**
     * Tells onActivityResult which child screen returned; the edit screen can also return result
     * code 1981, which triggers deletion of the row it was opened for.
     */
    public final static int REQUEST_CODE_CHECK_INPUT_EDIT = 1941;
    public final static int REQUEST_CODE_NEW_CHECK_INPUT = 1942;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_check_detail);

        Intent intent = getIntent();
        // A missing "edit" extra defaults to true here, so callers must pass false explicitly to
        // block editing; m_iGoodsId is overwritten once the summary query succeeds.
        m_blOnlineEdit = intent.getBooleanExtra("online_edit", false);
        m_blCanEdit = intent.getBooleanExtra("edit", true);
        m_iGoodsCheckId = intent.getIntExtra("goodscheck_id", 0);
        m_iGoodsId = intent.getIntExtra("goods_id", 0);
        m_blApproved = intent.getBooleanExtra("approved", false);
        m_dbInPrice = intent.getDoubleExtra("in_price",0);
        m_dbRetailPrice = intent.getDoubleExtra("retail_price",0);
        m_strGoodsName = intent.getStringExtra("goods_name");

        Button button = (Button)findViewById(R.id.btnAddCheckInput);
        button.setOnClickListener(onClickListener_OfAddCheckInput);

        button = (Button)findViewById(R.id.btnCancel);
        button.setOnClickListener(onClickListener_OfCancel);

        m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);

        // The list starts empty so that every column added below appears exactly once in the order
        // shown, which is the order the column and data lists lay out.
        m_columnPropertyArr.clear();
        m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 4));
        m_columnPropertyArr.add(new ColumnProperty("goodscheck_id", "c_goodscheck_id", 0, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 4));
        m_columnPropertyArr.add(new ColumnProperty("goodsin_id", "c_goodsin_id", 0, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 4));
        m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 4));
        m_columnPropertyArr.add(new ColumnProperty("品名", "c_goods_name", 0, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name", 0, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 0));
        m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec", 0, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("录入人", "c_emp_name", 80, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("录入时间", "c_time_input", 160, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 15));
        m_columnPropertyArr.add(new ColumnProperty("数量", "c_checkinput_qty", 80, Gravity.RIGHT, 6));

        // The column adapter receives the same property list and the data adapter, so the header
        // row and the data rows are laid out from one definition.
        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        // The data adapter is built with a null context at its declaration, so the activity must
        // be assigned here before the list view asks it for rows.
        m_adapterForListView.m_context = this;
        m_listViewOfData.setAdapter(m_adapterForListView);
        m_listViewOfData.setOnItemClickListener(onItemClickListener);
        m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
        // Restricts the entry list to this check; for example, a check id of 57 gives
        // "c_goodscheck_id = 57".
        String strFilter = String.format("c_goodscheck_id = %d", m_iGoodsCheckId);
        // Rows are read from vw_checkinput, while t_checkinput and key column c_checkinput_id are
        // passed as the table and key, which later single-row requeries and inserts by id rely on.
        m_adapterForListView.setProperties("盘点录入明细",
                "vw_checkinput", "t_checkinput", "c_checkinput_id",strFilter,"c_checkinput_id", m_columnPropertyArr,
                0, false,false);
        // A return of 1 means success; on any other value the adapter's error text is shown, but
        // the summary query below still runs.
        if(MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView)!=1) {
            Toast.makeText(GoodsCheckDetail.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
        getOnlineGoodsCheckRcdInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the row at m_iCurRow is reread; it was set in onItemClick just before the edit
        // screen started, so it names the edited entry.
        if(requestCode==REQUEST_CODE_CHECK_INPUT_EDIT && resultCode== RESULT_OK) {
            int iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
            if(iRet!=1) {
                Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            m_adapterForListView.notifyDataSetChanged();
            getOnlineGoodsCheckRcdInfo();
        }
        else if(requestCode==REQUEST_CODE_NEW_CHECK_INPUT && resultCode== RESULT_OK) {
            Bundle bundle = data.getExtras();
            bundle.getInt("goods_id");
            // The returned quantity is written as the new entry's count; the goods id in the
            // result is not stored, because the entry links to the check through its ids.
            double dbQty = bundle.getDouble("qty");
            String strColumns = "c_docucheck_id,c_goodscheck_id,c_checkinput_qty,c_emp_id";
            // Locale.US keeps a decimal point regardless of device language; a quantity of 3.5
            // with document 12, check 57 and user 8 gives " values (12,57,3.50000000,8)".
            String strValues = String.format(Locale.US, " values (%d,%d,%.8f,%d)",
                    m_iDocuCheckId, m_iGoodsCheckId, dbQty, MainActivity.m_lUserId);
            // sqlNewRcd returns the new key, and a value of zero or less means failure, with the
            // reason in the login info's error text.
            int iNewRcdId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo,
                    "盘点录入明细",
                    "t_checkinput", "c_checkinput_id", strColumns, strValues, "");
            if(iNewRcdId<=0) {
                Toast.makeText(GoodsCheckDetail.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            }
            else {
                // Only the new row is fetched and appended, instead of reloading the whole list.
                int iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewRcdId);
                if(iRet!=1) {
                    Toast.makeText(GoodsCheckDetail.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
                }
                else {
                    // The appended row is last, so with five rows m_iCurRow becomes 4, keeping it
                    // aligned with the adapter.
                    m_iCurRow = m_adapterForListView.getCount() - 1;
                    getOnlineGoodsCheckRcdInfo();
                }
            }
        }
        // 1981: the edited record was removed
        else if(requestCode==REQUEST_CODE_CHECK_INPUT_EDIT && resultCode== 1981) {
            // The adapter's item id for the row is the c_checkinput_id key, narrowed to int for
            // the delete call.
            long ll = m_adapterForListView.getItemId(m_iCurRow);
            int iGoodsRcdId = (int)ll;
            int iRet = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo,
                    "盘点录入明细",
                    "t_checkinput", "c_checkinput_id", iGoodsRcdId);
            if (iRet != 1) {
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
                // The stored procedure runs only after a successful delete; if it fails, its error
                // is shown, yet the row is still removed locally because the delete already
                // happened.
                iRet = MainActivity.m_mainActivity.sqlExecProcedure(MainActivity.m_dbAccess.m_loginInfo, "p_update_goodscheck_input_qty");
                if(iRet!=1) {
                    Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                }
                // The row is dropped from the adapter rather than requerying the list, so the
                // displayed positions shift down by one after m_iCurRow.
                m_adapterForListView.removeItem(m_iCurRow);
                m_adapterForListView.notifyDataSetChanged();
                getOnlineGoodsCheckRcdInfo();
            }
        }
    }

    /**
     * Looks up one goods row in vw_goods1 by id with a throwaway adapter and writes only the first
     * row's name and barcode into the views; an empty result shows a "no longer exists" message
     * instead.
     */
    void getAndShowGoodsName(int iGoodsId)
    {
        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("goods_name", "c_goods_name", 80, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("spec", "c_goods_packspec", 80, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("barcode", "c_barcode", 80, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("goodsunit_name", "c_goodsunit_name", 80, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("goodstype", "c_goodstype", 80, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("goodstype1", "c_goodstype1", 80, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("goodsarea_name", "c_goodsarea_name", 80, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 0));
        String strReadFrom = "vw_goods1";
        String strFilter = "c_goods_id = " + Integer.toString(iGoodsId);
        DbAccessAdapter adapter1= new DbAccessAdapter(this);
        adapter1.setProperties("货品选择_移动终端", strReadFrom, "", "c_goods_id",strFilter,"",
                columnPropertyArr, 0, false, false);
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
        if(iRet!=1) {
            Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
        else {
            if(adapter1.getCount()>0) {
                String strGoodsName = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
                String strBarcode = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_barcode");
                TextView textView = (TextView)findViewById(R.id.textGoodsName);
                textView.setText(strGoodsName);
                textView = (TextView)findViewById(R.id.textBarcode);
                textView.setText(strBarcode);
            }
            else {
                Toast.makeText(this, "该货品资料已经不存在!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rereads the check's summary row from vw_goodscheck each time the entries change, so the book
     * count, actual count and profit shown match the latest entries; only row 0 of the result is
     * used.
     */
    void getOnlineGoodsCheckRcdInfo()
    {
        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("goodsin_id", "c_goodsin_id", 80, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 4));
        columnPropertyArr.add(new ColumnProperty("docucheck_id", "c_docucheck_id", 80, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 4));
        columnPropertyArr.add(new ColumnProperty("goods_id", "c_goods_id", 80, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 4));
        columnPropertyArr.add(new ColumnProperty("goods_name", "c_goods_name", 80, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("barcode", "c_barcode", 80, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("account_qty", "c_account_qty", 80, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 6));
        columnPropertyArr.add(new ColumnProperty("actual_qty", "c_actual_qty", 80, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 6));
        columnPropertyArr.add(new ColumnProperty("c_in_time", "c_in_time", 80, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 14));
        columnPropertyArr.add(new ColumnProperty("in_price", "c_in_price_of_tax", 80, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 8));
        columnPropertyArr.add(new ColumnProperty("c_docuin_no", "c_docuin_no", 80, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("c_vendor_name", "c_vendor_name", 80, Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL, 0));
        String strReadFrom = "vw_goodscheck";
        String strFilter = "c_goodscheck_id = " + Integer.toString(m_iGoodsCheckId);
        DbAccessAdapter adapter1= new DbAccessAdapter(this);
        adapter1.setProperties("盘点单明细", strReadFrom, "", "c_goodscheck_id",strFilter,"",
                columnPropertyArr, 0, false, false);
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
        if(iRet!=1) {
            Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
        else {
            if(adapter1.getCount()>0) {
                String strText;
                // Name and barcode are kept in fields because the add button passes them on to the
                // new-entry screen.
                m_strGoodsName = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_goods_name");
                m_strBarcode = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_barcode");
                String strGoodsId = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_goods_id");
                String strGoodsInId = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_goodsin_id");
                String strDocuCheckId = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_docucheck_id");
                strText = String.format("资  料  ID: %s", strGoodsId);
                TextView textView = (TextView)findViewById(R.id.textGoodsId);
                textView.setText(strText);
                strText = String.format("批  次  ID: %s", strGoodsInId);
                textView = (TextView)findViewById(R.id.textBatchId);
                textView.setText(strText);
                textView = (TextView)findViewById(R.id.textGoodsName);
                textView.setText(m_strGoodsName);
                textView = (TextView)findViewById(R.id.textBarcode);
                textView.setText(m_strBarcode);
                String strAccountQty = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_account_qty");
                textView = (TextView)findViewById(R.id.textAccountQty);
                textView.setText(strAccountQty);
                String strActualQty = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_actual_qty");
                textView = (TextView)findViewById(R.id.textActualQty);
                textView.setText(strActualQty);
                String strInPrice = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_in_price_of_tax");
                textView = (TextView)findViewById(R.id.textInPrice);
                textView.setText(strInPrice);
                // Profit is the count difference times the purchase price, parsed back from the
                // formatted texts; for example, an actual count of 12, a book count of 10 and a
                // price of 3.5 gives "7.00".
                String strProfitAmount = String.format("%.2f", (MainActivity.StringToDouble(strActualQty) - MainActivity.StringToDouble(strAccountQty))
                        * MainActivity.StringToDouble(strInPrice));
                textView = (TextView)findViewById(R.id.textProfitAmount);
                textView.setText(strProfitAmount);
                String strInTime = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_in_time");
                textView = (TextView)findViewById(R.id.textInTime);
                textView.setText(strInTime);
                String strDocInNo = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_docuin_no");
                textView = (TextView)findViewById(R.id.textDocuInNo);
                textView.setText(strDocInNo);
                String strVendorName = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_vendor_name");
                textView = (TextView)findViewById(R.id.textVendorName);
                textView.setText(strVendorName);

                // The ids arrive as formatted text that may carry decimals, so they are parsed as
                // double and rounded; "57.0" gives 57. Empty or non-numeric text makes
                // Double.parseDouble throw.
                m_iBatchId = (int) Math.round(Double.parseDouble(strGoodsInId));
                m_iGoodsId = (int) Math.round(Double.parseDouble(strGoodsId));
                m_iDocuCheckId = (int) Math.round(Double.parseDouble(strDocuCheckId));
            }
            else {
                Toast.makeText(this, "该记录已经不存在!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The tapped row is marked as current even when editing is refused, while m_iCurRow
            // changes only when the edit screen actually starts.
            m_adapterForListView.setCurRow(position);
            if(!m_blCanEdit) {
                Toast.makeText(GoodsCheckDetail.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
            }
            else {
                m_iCurRow = position;
                int iRcdId = (int) (m_adapterForListView.getItemId(position));
                Intent intent = new Intent();
                intent.setClass(GoodsCheckDetail.this, CheckInputEdit.class);
                intent.putExtra("online_edit", true);
                intent.putExtra("checkinput_id", iRcdId);
                // The approval flag is passed through, so the edit screen receives this check's
                // approved state.
                intent.putExtra("approved", m_blApproved);
                startActivityForResult(intent, REQUEST_CODE_CHECK_INPUT_EDIT);
            }
        }
    };

    /**
     * ListView长按事件处理函数
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id)
        {
            // Opens the change log for the pressed entry; returning true consumes the long press,
            // so no ordinary click follows it.
            m_adapterForListView.setCurRow(position);
            int iId = (int) (m_adapterForListView.getItemId(position));
            Intent intent = new Intent();
            intent.setClass(GoodsCheckDetail.this, EditLog.class);
            intent.putExtra("record_id", iId);
            intent.putExtra("table_name", "盘点录入明细");
            startActivity(intent);
            return true;
        }
    };

    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Returns RESULT_CANCELED with an empty intent, so the caller gets no data back from
            // this screen.
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    private View.OnClickListener onClickListener_OfAddCheckInput = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The edit permission is checked before the approval state, so a user without
            // permission sees only the permission message.
            if(!m_blCanEdit) {
                Toast.makeText(GoodsCheckDetail.this, "没有修改权限!", Toast.LENGTH_SHORT).show();
            }
            else {
                if (m_blApproved) {
                    Toast.makeText(GoodsCheckDetail.this, "此单据已经审批,不允许修改!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(GoodsCheckDetail.this, NewCheckInput.class);
                    // These ids come from the summary query; if it failed or found no row, the
                    // document id is still 0 and the later insert uses that value.
                    intent.putExtra("docucheck_id", m_iDocuCheckId);
                    intent.putExtra("goods_id", m_iGoodsId);
                    intent.putExtra("goods_name", m_strGoodsName);
                    intent.putExtra("barcode", m_strBarcode);
                    intent.putExtra("goodscheck_id", m_iGoodsCheckId);
                    startActivityForResult(intent, REQUEST_CODE_NEW_CHECK_INPUT);
                }
            }
        }
    };

    private ListView m_listViewOfColumn;
    private ListView m_listViewOfData;

    /**
     * -1 means no row has been opened yet; onItemClick and a successful insert set it, and both
     * edit results and the delete result index the adapter with it.
     */
    int m_iCurRow = -1;
    int m_iGoodsId = 0;
    int m_iDocuCheckId = 0;
    int m_iGoodsCheckId = 0;
    /**
     * Set once from the intent; it blocks the add button here and is handed to the edit screen.
     */
    boolean m_blApproved = false;

    /**
     * Batch, goods and document ids are refreshed by every successful summary query.
     */
    int m_iBatchId = 0;
    double m_dbBatchStore = 0;
    double m_dbInPrice = 0;
    double m_dbRetailPrice = 0;
    String m_strGoodsName = "";
    String m_strBarcode = "";

    boolean m_blOnlineEdit = false;
    double m_dbPrevQty = 0;

    /**
     * Shared by the column adapter and the data adapter, so changing it changes both the header
     * row and the data rows.
     */
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    /**
     * Holds the entry rows for the data list; onActivityResult changes it in place and then calls
     * notifyDataSetChanged.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
    boolean m_blCanEdit = false;
};
