/*
 * Shows a list of documents with type 19 for the current shop and department, read through
 * DbAccessAdapter from the view vw_docuin_full, and lets the user filter, open, create and
 * unapprove them. Button handlers change a time filter or a vendor filter. RetrieveDocu then joins
 * those filters onto the fixed filter and reloads the list. Tapping a row, long-pressing it or
 * pressing the new-document button starts a child activity, and onActivityResult dispatches on the
 * request code. It refreshes, appends or removes the row recorded in m_iCurRow, or runs the
 * unapprove sequence: DocuOperate, then a permission and state check, then DialogYesNo, then an
 * update of t_docuin.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import java.util.Calendar;

public class DocuInit extends Activity {
    /**
     * Each request code is distinct so onActivityResult can tell which child returned.
     * REQUEST_CODE_DOCU_OPERATE and REQUEST_CODE_DOCU_DO_UNAPPROVE are chained: the first result
     * can start the confirm dialog whose result arrives under the second.
     */
    private static final int REQUEST_CODE_DOCU_OPERATE = 13998;
    private static final int REQUEST_CODE_DOCU_DO_UNAPPROVE = 13999;
    private static final int REQUEST_CODE_SELECT_TIME_SPAN = 18001;
    private static final int REQUEST_CODE_FILTE_BY_VENDOR = 18002;
    private static final int REQUEST_CODE_NEW_DOCU_INIT = 18003;
    private static final int REQUEST_CODE_MODI_DOCU_INIT = 18004;

    private ListView m_listViewOfColumn;
    private ListView m_listViewOfData;

    /**
     * Index of the last tapped or long-pressed row. Only the two item listeners set it, and
     * onActivityResult uses it to pick the row to requery, remove or unapprove, so it must still
     * match that record when the child returns.
     */
    private int m_iCurRow = 0;

    /**
     * SQL condition on c_time. Empty means no time restriction. onCreate starts it at today.
     */
    String m_strTimeFilter = "";
    //////////////////////////////////// c_docutype_id=19是期初出入库单
    String m_strFixFilter = String.format("c_docutype_id = 19 and c_shop_id = %d and c_depart_id = %d", MainActivity.m_lShopId, MainActivity.m_lDepartId);
    /**
     * Stays empty until a vendor is picked. Only the vendor result replaces it, and
     * onButtonTimeAll leaves it untouched.
     */
    String m_strVendorFilter = "";

    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    /**
     * One adapter is reused for every list query. The column header adapter is linked to it in
     * onCreate.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);

    /**
     * Permission flags come from the starting intent and are forwarded to DocuInitEdit.
     * m_blCanEdit also gates creating a new document.
     */
    boolean m_blCanEdit = false;
    boolean m_blCanApprove = false;

    /**
     * A tap records the row and opens the edit screen for that record id, passing both permission
     * flags. Its result is handled under REQUEST_CODE_MODI_DOCU_INIT, against m_iCurRow.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            m_adapterForListView.setCurRow(position);
            m_iCurRow = position;

            int iRcdId = (int) m_adapterForListView.getItemId(position);

            Intent intent = new Intent();
            intent.setClass(DocuInit.this, DocuInitEdit.class);
            intent.putExtra("docuin_id", iRcdId);
            intent.putExtra("edit", m_blCanEdit);
            intent.putExtra("approve", m_blCanApprove);
            startActivityForResult(intent, REQUEST_CODE_MODI_DOCU_INIT);
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
            m_adapterForListView.setCurRow(position);
            m_iCurRow = position;

            int iId = (int) m_adapterForListView.getItemId(position);
            // When c_approve is "0" the edit log opens directly. Any other value opens the
            // DocuOperate menu, whose result can lead to the edit log or to unapproving.
            String strApprove = m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow, "c_approve");
            if (strApprove.equals("0")) {
                Intent intent = new Intent();
                intent.setClass(DocuInit.this, EditLog.class);
                intent.putExtra("record_id", iId);
                intent.putExtra("table_name", "期初库存单");
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(DocuInit.this, DocuOperate.class);
                intent.putExtra("docu_id", iId);
                startActivityForResult(intent, REQUEST_CODE_DOCU_OPERATE);
            }
            // Returning true consumes the long press, so the tap listener does not also start the
            // edit screen.
            return true;
        }
    };

    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // An empty intent with RESULT_CANCELED tells the caller nothing was chosen.
            DocuInit.this.setResult(RESULT_CANCELED, intent);
            DocuInit.this.finish();
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every filter and action button shares this listener and is told apart by view id.
            int id = v.getId();
            if(id == R.id.btnToday){
                onButtonToday();
            }
            else if(id == R.id.btnYesterday){
                onButtonYesterday();
            }
            else if(id == R.id.btnOneWeek){
                onButtonOneWeek();
            }
            else if(id == R.id.btnTimeSpan){
                onButtonTimeSpan();
            }
            else if(id == R.id.btnTimeAll){
                onButtonTimeAll();
            }
            else if(id == R.id.btnOneVendor){
                onButtonOneVendor();
            }
            else if(id == R.id.btnNewDocu){
                onButtonNewDocu();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docu_init);

        Intent intent = getIntent();
        // Both flags default to false when the caller did not supply them, which disables editing
        // and new documents.
        m_blCanEdit = intent.getBooleanExtra("edit", false);
        m_blCanApprove = intent.getBooleanExtra("approve", false);

        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1. Month and day are written without zero
        // padding, so the string has only the digits of the numbers themselves.
        m_strTimeFilter = String.format("c_time >= '%d-%d-%d'", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        ImageButton buttonGoBack;
        buttonGoBack = (ImageButton) findViewById(R.id.btnGoBack);
        buttonGoBack.setOnClickListener(onClickListener_OfGoBack);

        Button buttonToday = (Button) findViewById(R.id.btnToday);
        buttonToday.setOnClickListener(onClickListener);

        Button buttonYesterday = (Button) findViewById(R.id.btnYesterday);
        buttonYesterday.setOnClickListener(onClickListener);

        Button buttonOneWeek = (Button) findViewById(R.id.btnOneWeek);
        buttonOneWeek.setOnClickListener(onClickListener);

        Button buttonTimeSpan = (Button) findViewById(R.id.btnTimeSpan);
        buttonTimeSpan.setOnClickListener(onClickListener);

        Button buttonAllTime = (Button) findViewById(R.id.btnTimeAll);
        buttonAllTime.setOnClickListener(onClickListener);

        Button buttonOneVendor = (Button) findViewById(R.id.btnOneVendor);
        buttonOneVendor.setOnClickListener(onClickListener);

        Button btnNewDocu = (Button) findViewById(R.id.btnNewDocu);
        btnNewDocu.setOnClickListener(onClickListener);

        m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);

        // The column list is cleared before it is filled so the columns appear only once.
        m_columnPropertyArr.clear();
        m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_docuin_id", 0, Gravity.CENTER, 4));
        m_columnPropertyArr.add(new ColumnProperty("单号", "c_docuin_no", 0, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("供应商", "c_vendor_name", 125, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("制单", "c_user_name", 50, Gravity.CENTER, 0));
        m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 80, Gravity.CENTER, 22));
        m_columnPropertyArr.add(new ColumnProperty("审批", "c_approve", 35, Gravity.CENTER, 19));
        m_columnPropertyArr.add(new ColumnProperty("金额", "c_in_total_taxamt", 80, Gravity.RIGHT, 6));

        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        // The header adapter gets the same column list plus the data adapter, which it needs to
        // draw headers for that data.
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        // The context is assigned before the adapter is attached to the list view.
        m_adapterForListView.m_context = this;
        m_listViewOfData.setAdapter(m_adapterForListView);
        m_listViewOfData.setOnItemClickListener(onItemClickListener);
        m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);

        // The first load uses the fixed filter plus the today filter set above.
        RetrieveDocu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_TIME_SPAN && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String strTimeFrom = bundle.getString("time_from");
            String strTimeTo = bundle.getString("time_to");
            // The strings returned by SelectTimeSpan are inserted into the condition exactly as
            // received.
            m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTimeFrom, strTimeTo);

            RetrieveDocu();
        } else if (requestCode == REQUEST_CODE_FILTE_BY_VENDOR && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            int iVendorId = bundle.getInt("vendor_id");
            // A newly chosen vendor replaces any previous vendor condition.
            m_strVendorFilter = String.format("c_vendor_id = %d", iVendorId);

            RetrieveDocu();
        } else if (requestCode == REQUEST_CODE_NEW_DOCU_INIT && resultCode == 1829) {
            Bundle bundle = data.getExtras();
            int iNewDocuId = bundle.getInt("new_docu_id");
            int iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewDocuId);
            if (iRet != 1) {
                Toast.makeText(DocuInit.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            } else {
                Handler mHandler = new Handler();
                // Scrolling to the last row is posted to run 200 ms later on this thread rather
                // than immediately.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1);
                    }
                }, 200);

                ShowRowCountAndAmount();
            }
        } else if (requestCode == REQUEST_CODE_MODI_DOCU_INIT && resultCode == 1831) {
            m_adapterForListView.removeItem(m_iCurRow);
            m_adapterForListView.notifyDataSetChanged();

            ShowRowCountAndAmount();
        } else if (requestCode == REQUEST_CODE_MODI_DOCU_INIT) {
            int iRet;
            iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
            if (iRet != 1) {
                Toast.makeText(DocuInit.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            m_adapterForListView.notifyDataSetChanged();

            ShowRowCountAndAmount();
        } else if (requestCode == REQUEST_CODE_DOCU_OPERATE) {
            if (resultCode == DocuOperate.RESULT_CODE_DOCU_EDIT_LOG) {
                Bundle bundle = data.getExtras();
                int iRcdId = bundle.getInt("docu_id");

                Intent intent = new Intent();
                intent.setClass(this, EditLog.class);
                intent.putExtra("record_id", iRcdId);
                intent.putExtra("table_name", "期初库存单");
                startActivity(intent);
            } else if (resultCode == DocuOperate.RESULT_CODE_DOCU_UNAPPROVE) {
                Bundle bundle = data.getExtras();

                // Only user groups 0 and 1 may go on. Any larger group id is refused here.
                if (MainActivity.m_lUserGroupId > 1) {
                    Toast.makeText(DocuInit.this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    int iDocuId;
                    // The creator and approval state are reloaded from vw_docuin rather than read
                    // from the list, so the checks use the current database values.
                    iDocuId = (int) m_adapterForListView.getItemId(m_iCurRow);

                    ArrayList<ColumnProperty> propertyArr = new ArrayList<ColumnProperty>();
                    propertyArr.add(new ColumnProperty("c_user_id", "c_user_id", 80, Gravity.CENTER, 0));
                    propertyArr.add(new ColumnProperty("c_approve", "c_approve", 80, Gravity.CENTER, 4));

                    String strRead = "vw_docuin";
                    String strFilter = "c_docuin_id = " + Integer.toString(iDocuId);

                    DbAccessAdapter adapter = new DbAccessAdapter(DocuInit.this);
                    adapter.setProperties("期初库存单", strRead, "", "c_docuin_id", strFilter, "", propertyArr, 0, false, false);
                    int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
                    if (iRet != 1) {
                        Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
                    } else if(adapter.getCount() > 0){
                        // Row 0 is the only expected row, because the filter selects a single
                        // document id.
                        String strUserId = adapter.getFormatedItemTextByColumnNameInDb(0, "c_user_id");
                        String strApprove = adapter.getItemTextByColumnNameInDb(0, "c_approve");
                        if(strApprove.equals("0")){
                            Toast.makeText(this, "该单据已经被撤销审批!", Toast.LENGTH_SHORT).show();
                        } else {
                            // The user id text goes through StringToDouble and is truncated to
                            // long before it is compared with the logged-in user.
                            long lUserId = (long) MainActivity.StringToDouble(strUserId);
                            if (lUserId != MainActivity.m_lUserId) {
                                Toast.makeText(this, "非开单人不能撤销审批!", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(DocuInit.this, DialogYesNo.class);
                                intent.putExtra("message", "确定要撤销审批?");
                                intent.putExtra("int_value", 0);
                                // The yes/no dialog's OK result arrives under
                                // REQUEST_CODE_DOCU_DO_UNAPPROVE and is handled in the next
                                // branch.
                                startActivityForResult(intent, REQUEST_CODE_DOCU_DO_UNAPPROVE);
                            }
                        }
                    } else {
                        Toast.makeText(this, "该单据已经不存在!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_DOCU_DO_UNAPPROVE && resultCode == RESULT_OK) {
            int iDocuId;
            // This uses m_iCurRow again, so the row must still be the one that was long-pressed
            // before DocuOperate opened.
            iDocuId = (int) m_adapterForListView.getItemId(m_iCurRow);

            String strSql;
            strSql = String.format("c_approve = 0", MainActivity.m_lUserId);
            int iRet;
            // Through sqlUpdate, sets c_approve = 0 on t_docuin for this document id. A return
            // other than 1 shows the login info's error message.
            iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "期初库存单", "t_docuin", "c_docuin_id", strSql, iDocuId);
            if (iRet != 1) {
                Toast.makeText(DocuInit.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(DocuInit.this, "撤销完成!", Toast.LENGTH_SHORT).show();

                // After a successful update, only this row is requeried so its approval column
                // shows the new state.
                int retRequery = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
                if (retRequery != 1) {
                    Toast.makeText(DocuInit.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
                }

                m_adapterForListView.notifyDataSetChanged();
            }
        }
    }

    void onButtonToday(){
        Calendar calendar = Calendar.getInstance();
        // Same today filter as in onCreate: every record with c_time from midnight today onward.
        m_strTimeFilter = String.format("c_time >= '%d-%d-%d'", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        RetrieveDocu();
    }

    void onButtonYesterday(){
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year boundaries, so the day before the first of a
        // month falls at the end of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        String strTime1 = String.format("%d-%d-%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        // Without a time part the lower bound compares as the start of the day. The 23:59:59 upper
        // bound keeps the whole day.
        String strTime2 = String.format("%d-%d-%d 23:59:59", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);

        RetrieveDocu();
    }

    void onButtonOneWeek(){
        Calendar calendarToday = Calendar.getInstance();
        int month = calendarToday.get(Calendar.MONTH);

        Calendar calendar = Calendar.getInstance();
        // The range runs from the start of the day seven days back to the end of today, eight
        // calendar days inclusive. For example, on day 10 it covers day 3 through day 10 23:59:59.
        calendar.add(Calendar.DAY_OF_MONTH, -7);

        String strTime1 = String.format("%d-%d-%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        String strTime2 = String.format("%d-%d-%d 23:59:59", calendarToday.get(Calendar.YEAR), calendarToday.get(Calendar.MONTH) + 1, calendarToday.get(Calendar.DAY_OF_MONTH));
        m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTime1, strTime2);

        RetrieveDocu();
    }

    void onButtonTimeSpan(){
        Intent intent = new Intent();
        intent.setClass(DocuInit.this, SelectTimeSpan.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);
    }

    void onButtonTimeAll(){
        // Clearing only the time condition shows all dates. Any vendor condition still applies.
        m_strTimeFilter = "";

        RetrieveDocu();
    }

    void onButtonOneVendor(){
        Intent intent = new Intent();
        intent.setClass(DocuInit.this, SelectVendor.class);
        startActivityForResult(intent, REQUEST_CODE_FILTE_BY_VENDOR);
    }

    void onButtonNewDocu(){
        // The checks run in order: edit permission, then a logged-in user (user id 0 is refused),
        // then the rule that a chain headquarters in multi-department mode may not create these
        // documents.
        if(!m_blCanEdit){
            Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
        } else if (MainActivity.m_lUserId == 0){
            Toast.makeText(this, "未登录!", Toast.LENGTH_SHORT).show();
        } else if (MainActivity.m_lIsMultyDepart == 1 && MainActivity.m_lIsHeader == 1){
            Toast.makeText(DocuInit.this, "连锁总部不允许期初入库!", Toast.LENGTH_SHORT).show();
        } else {
            int iDocuId;
            // A positive id from getLastDocuId is reused after its user, shop and department are
            // overwritten with the current login's. Otherwise a new local document is created.
            iDocuId = MainActivity.m_mainActivity.getLastDocuId(MainActivity.DOCU_TYPE_INIT);
            if (iDocuId <= 0) {
                // Either lookup returns 0 when its query fails or finds no row, and 0 is then
                // passed to newLocalDocu.
                int iVendorId = getFirstVendorId();
                int iClient = getFirstClientId();

                iDocuId = MainActivity.m_mainActivity.newLocalDocu(MainActivity.m_dbAccess.m_loginInfo, MainActivity.DOCU_TYPE_INIT, iVendorId, iClient);
                if (iDocuId <= 0) {
                    Toast.makeText(this, "新建期初库存单失败!", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                MainActivity.m_mainActivity.updateDocuUser(iDocuId, MainActivity.m_dbAccess.m_loginInfo.mUserId);
                MainActivity.m_mainActivity.updateDocuShopAndDepart(iDocuId, MainActivity.m_dbAccess.m_loginInfo.mShopId, MainActivity.m_dbAccess.m_loginInfo.mDepartId);
            }

            Intent intent = new Intent();
            intent.setClass(DocuInit.this, NewDocuInit.class);
            intent.putExtra("docu_id", iDocuId);
            startActivityForResult(intent, REQUEST_CODE_NEW_DOCU_INIT);
        }
    }

    boolean RetrieveDocu() {
        boolean blRet = false;

        String strFilter;
        // Joins the conditions with " and ". For example, fixed "F", time "" and vendor
        // "c_vendor_id = 5" give "F and c_vendor_id = 5". The empty checks keep a leading " and "
        // out when an earlier part is empty.
        strFilter = m_strFixFilter;
        if(!m_strTimeFilter.isEmpty()){
            if(!strFilter.isEmpty()){
                strFilter += " and " + m_strTimeFilter;
            } else {
                strFilter += m_strTimeFilter;
            }
        }
        if(!m_strVendorFilter.isEmpty()){
            if(!strFilter.isEmpty()){
                strFilter += " and " + m_strVendorFilter;
            } else {
                strFilter += m_strVendorFilter;
            }
        }

        m_adapterForListView.setProperties("期初库存单", "vw_docuin_full", "t_docuin", "c_docuin_id", strFilter, "c_time", m_columnPropertyArr, 0, false, false);
        // Returns true only when the query returns 1. On any other result the error message is
        // shown and the totals line is left as it was.
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
        if (iRet != 1) {
            Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        } else {
            ShowRowCountAndAmount();
            blRet = true;
        }

        return blRet;
    }

    void ShowRowCountAndAmount() {
        String strSum;
        // Shows the adapter's row count and the sum of the c_in_total_taxamt column, found by its
        // database name, rounded to two decimals.
        strSum = String.format("合计 :      %d行        总金额: %.2f", m_adapterForListView.getCount(), m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_in_total_taxamt")));
        TextView textViewSum;
        textViewSum = (TextView) findViewById(R.id.textSum);
        textViewSum.setText(strSum);
    }

    int getFirstVendorId() {
        int iVendor_id = 0;

        ArrayList<ColumnProperty> propertyArr = new ArrayList<ColumnProperty>();
        propertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80, Gravity.CENTER, 0));
        propertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, Gravity.CENTER, 0));
        propertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, Gravity.CENTER, 0));

        String strRead = "t_vendor";
        // The subquery picks the smallest c_vendor_id among rows with c_is_vendor = 1, so at most
        // that one row is returned.
        String strFilter = "c_vendor_id = (select min(c_vendor_id) from t_vendor where c_is_vendor = 1)";

        DbAccessAdapter adapter = new DbAccessAdapter(DocuInit.this);
        adapter.setProperties("供货商名称子表", strRead, "", "c_vendor_id", strFilter, "", propertyArr, 0, false, false);

        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if (iRet != 1) {
            Toast.makeText(DocuInit.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        } else if(adapter.getCount() > 0){
            // Column 0 is c_vendor_id. Its text is parsed as a double and rounded, so "12.0"
            // becomes 12.
            iVendor_id = (int) Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
        }

        return iVendor_id;
    }

    int getFirstClientId() {
        int iClient_id = 0;

        ArrayList<ColumnProperty> propertyArr = new ArrayList<ColumnProperty>();
        propertyArr.add(new ColumnProperty("客户ID", "c_client_id", 80, Gravity.CENTER, 0));
        propertyArr.add(new ColumnProperty("客户编号", "c_client_no", 80, Gravity.CENTER, 0));
        propertyArr.add(new ColumnProperty("客户名称", "c_client_name", 80, Gravity.CENTER, 0));

        String strRead = "t_client";
        // Same lookup as getFirstVendorId: the smallest c_client_id with c_is_client = 1, or 0 on
        // failure or no rows.
        String strFilter = "c_client_id = (select min(c_client_id) from t_client where c_is_client = 1)";

        DbAccessAdapter adapter = new DbAccessAdapter(DocuInit.this);
        adapter.setProperties("客户名称子表", strRead, "", "c_client_id", strFilter, "", propertyArr, 0, false, false);

        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if (iRet != 1) {
            Toast.makeText(DocuInit.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        } else if(adapter.getCount() > 0){
            // Column 0 is c_client_id. It is parsed as a double and rounded to an int, as for
            // vendors.
            iClient_id = (int) Math.round(Double.parseDouble(adapter.getItemText(0, 0)));
        }

        return iClient_id;
    }
}
