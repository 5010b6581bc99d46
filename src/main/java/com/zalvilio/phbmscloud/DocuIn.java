/*
 * Lists purchase-in documents for the current shop and department, filtered by time and vendor,
 * and routes the user to screens that create, edit, approve or un-approve them. RetrieveDocu joins
 * the fixed, time and vendor filters into one condition, loads the rows into m_adapterForListView
 * through MainActivity.m_dbAccess, and refreshes the totals line. Button handlers either rewrite
 * m_strTimeFilter and requery, or start a child screen whose answer comes back through
 * onActivityResult. m_iCurRow holds the row index recorded on the last click or long click, so the
 * result handlers that update one row act on that row. Un-approving takes three steps:
 * DocuOperate, then a fresh read of the document, then a yes/no dialog, and only then the update.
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

public class DocuIn extends Activity {
	
    /**
     * Request codes are matched in onActivityResult to tell apart the child screens started from
     * this list; each must differ from the others.
     */
    private static final int REQUEST_CODE_SELECT_TIME_SPAN = 13001;
    private static final int REQUEST_CODE_FILTE_BY_VENDOR = 13002;
    private static final int REQUEST_CODE_NEW_DOCU = 13003;
    private static final int REQUEST_CODE_MODI_DOCUIN = 13004;
    private static final int REQUEST_CODE_DOCU_OPERATE = 13998;
    private static final int REQUEST_CODE_DOCU_DO_UNAPPROVE = 13999;


    private ListView m_listViewOfColumn;
    private ListView m_listViewOfData;
    /**
     * Set on every click or long click before a child screen starts, and read back when its result
     * arrives, so results act on the row the user chose.
     */
    private int m_iCurRow = 0;
    /**
     * An empty string means no time limit; RetrieveDocu leaves empty filters out of the combined
     * condition.
     */
    String m_strTimeFilter = "";
    /**
     * Built once, when the activity object is constructed, from the MainActivity shop and
     * department ids at that moment; later changes to those statics are not seen by this instance.
     */
    String m_strFixFilter = String.format("c_docutype_id = 1 and c_shop_id = %d and c_depart_id = %d",
            MainActivity.m_lShopId, MainActivity.m_lDepartId);
    /**
     * Nothing in this class clears this once a vendor is picked, so the vendor limit stays on
     * through later time-button queries.
     */
    String m_strVendorFilter = "";
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    /**
     * Created with a null context, which onCreate fills in before the list uses the adapter; the
     * header ColumnAdapter is also handed this adapter.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
    /**
     * Both flags come from the caller's intent extras and default to false, so a caller that
     * passes neither gets a read-only, no-approve list.
     */
    boolean m_blCanEdit = false;
    boolean m_blCanApprove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docu_in);

        Intent intent = getIntent();
        // These two values are passed on unchanged to DocuInEdit when a row is opened.
        m_blCanEdit = intent.getBooleanExtra("edit", false);
        m_blCanApprove = intent.getBooleanExtra("approve", false);

        //设置时间过滤条件，默认是当天
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; the date is year-month-day without zero
        // padding and no time, so the default filter starts at the beginning of today.
        String strTimeFrom = String.format("%d-%d-%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        m_strTimeFilter = String.format("c_time >= '%s'", strTimeFrom);

        //返回按钮的监听和处理
        ImageButton btnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(onClickListener_OfGoBack);

        //各按钮的监听和处理
        Button btnToday = (Button) findViewById(R.id.btnToday);
        btnToday.setOnClickListener(onClickListener);
        Button btnYesterday = (Button) findViewById(R.id.btnYesterday);
        btnYesterday.setOnClickListener(onClickListener);
        Button btnOneWeek = (Button) findViewById(R.id.btnOneWeek);
        btnOneWeek.setOnClickListener(onClickListener);
        Button btnTimeSpan = (Button) findViewById(R.id.btnTimeSpan);
        btnTimeSpan.setOnClickListener(onClickListener);
        Button btnTimeAll = (Button) findViewById(R.id.btnTimeAll);
        btnTimeAll.setOnClickListener(onClickListener);
        Button btnOneVendor = (Button) findViewById(R.id.btnOneVendor);
        btnOneVendor.setOnClickListener(onClickListener);
        Button btnNewDocu = (Button) findViewById(R.id.btnNewDocu);
        btnNewDocu.setOnClickListener(onClickListener);

        //获取标题栏和数据区
        m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);

        //设置列属性，目前就是写上有关标题等信息
        m_columnPropertyArr.clear();
        // The column order fixes the positions that the adapter and the totals lookup use;
        // "c_in_total_taxamt" must stay in the list, because ShowRowCountAndAmount finds its
        // position by that name.
        m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_docuin_id", 0, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4));
        m_columnPropertyArr.add(new ColumnProperty("供应商", "c_docuin_no", 0, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("供应商", "c_vendor_name", 105, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("制单", "c_user_name", 50, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 22));
        m_columnPropertyArr.add(new ColumnProperty("审批", "c_approve", 35, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 19));
        m_columnPropertyArr.add(new ColumnProperty("结算", "c_payed", 35, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 19));
        m_columnPropertyArr.add(new ColumnProperty("金额", "c_in_total_taxamt", 70, Gravity.RIGHT, 5));

        //设置标题栏
        ColumnAdapter adapterOfColumn = new ColumnAdapter(DocuIn.this);
        // The header adapter gets both the column list and the data adapter, so the header and the
        // data rows are laid out from the same column definitions.
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        //设置数据区，其中包含对点击和长按的监听和处理
        m_adapterForListView.m_context = this;
        // The context is set on the adapter just before it is attached, and the listeners are
        // field initializers that already exist when these setters run.
        m_listViewOfData.setAdapter(m_adapterForListView);
        m_listViewOfData.setOnItemClickListener(onItemClickListener);
        m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);

        //将数据读进表格
        RetrieveDocu();
    }

    //返回按钮
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
        public void onClick(View view) {
            // Sends RESULT_CANCELED with an empty intent, so the caller gets no data back from
            // this screen.
            Intent intent = new Intent();
            DocuIn.this.setResult(Activity.RESULT_CANCELED, intent);
            DocuIn.this.finish();
        }
    };

    //各按钮
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // One listener serves all seven buttons and dispatches on the view id; an id that is
            // not listed does nothing.
            int nId = view.getId();
            if (nId == R.id.btnToday) {
                onButtonToday();
            }
            else if (nId == R.id.btnYesterday) {
                onButtonYesterday();
            }
            else if (nId == R.id.btnOneWeek) {
                onButtonOneWeek();
            }
            else if (nId == R.id.btnTimeSpan) {
                onButtonTimeSpan();
            }
            else if (nId == R.id.btnTimeAll) {
                onButtonTimeAll();
            }
            else if (nId == R.id.btnOneVendor) {
                onButtonOneVendor();
            }
            else if (nId == R.id.btnNewDocu) {
                onButtonNewDocu();
            }
        }
    };

    //设置时间为今天
    void onButtonToday() {
        Calendar calendar = Calendar.getInstance();
        // Builds the same start-of-today condition as onCreate, with no upper bound.
        String strTimeFrom = String.format("%d-%d-%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        m_strTimeFilter = String.format("c_time >= '%s'", strTimeFrom);

        RetrieveDocu();
    }

    //设置时间为昨天
    void onButtonYesterday() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add moves across month and year boundaries, so on the first day of a month this
        // gives the last day of the previous month; the range runs from that date with no time to
        // 23:59:59 on the same date.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        String strTimeFrom = String.format("%d-%d-%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        String strTimeTo = String.format("%d-%d-%d 23:59:59", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTimeFrom, strTimeTo);

        RetrieveDocu();
    }

    //设置时间为过去七天
    void onButtonOneWeek() {
        Calendar calendarToday = Calendar.getInstance();
        int nToday = calendarToday.get(Calendar.MONTH);
        Calendar calendar = Calendar.getInstance();
        // The start is seven days back and the end is 23:59:59 today, so the range covers eight
        // calendar dates: the seven past days plus today.
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        String strTimeFrom = String.format("%d-%d-%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        String strTimeTo = String.format("%d-%d-%d 23:59:59", calendarToday.get(Calendar.YEAR), calendarToday.get(Calendar.MONTH) + 1, calendarToday.get(Calendar.DAY_OF_MONTH));
        m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTimeFrom, strTimeTo);

        RetrieveDocu();
    }

    //设置时间为自定义时间段
    void onButtonTimeSpan() {
        Intent intent = new Intent();
        intent.setClass(this, SelectTimeSpan.class);
        // The chosen range comes back as "time_from" and "time_to" under
        // REQUEST_CODE_SELECT_TIME_SPAN.
        this.startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);
    }

    //取消时间过滤条件
    void onButtonTimeAll() {
        // Clears only the time limit; the fixed shop/department filter and any vendor filter still
        // apply.
        m_strTimeFilter = "";

        RetrieveDocu();
    }

    //跳转界面显示单个供应商
    void onButtonOneVendor() {
        Intent intent = new Intent();
        intent.setClass(this, SelectVendor.class);
        // The picked "vendor_id" comes back under REQUEST_CODE_FILTE_BY_VENDOR and becomes
        // m_strVendorFilter.
        this.startActivityForResult(intent, REQUEST_CODE_FILTE_BY_VENDOR);
    }

    //跳转界面新建采购入库单
    void onButtonNewDocu() {
        // Three guards, each with a toast and an early return: no edit permission, user id 0
        // meaning not logged in, and a multi-department header account.
        if (!m_blCanEdit) {
            Toast.makeText(DocuIn.this, "没有权限!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (MainActivity.m_lUserId == 0) {
            Toast.makeText(DocuIn.this, "未登录!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (MainActivity.m_lIsMultyDepart == 1 && MainActivity.m_lIsHeader == 1) {
            Toast.makeText(DocuIn.this, "连锁总部不允许采购入库!", Toast.LENGTH_SHORT).show();
            return;
        }

        // A positive id from getLastDocuId is reused as the document to continue; only when it is
        // zero or less is a new local document created.
        int iDocuId = MainActivity.m_mainActivity.getLastDocuId(MainActivity.DOCU_TYPE_IN);
        if (iDocuId <= 0) {
            int iVendorId = getFirstVendorId();
            int iClient = getFirstClientId();

            // The first vendor and client ids are only defaults for the new document; either can
            // be 0 if its lookup failed or found nothing, and creation failure is shown as a
            // toast.
            iDocuId = MainActivity.m_mainActivity.newLocalDocu(MainActivity.m_dbAccess.m_loginInfo, MainActivity.DOCU_TYPE_IN, iVendorId, iClient);
            if (iDocuId <= 0) {
                Toast.makeText(DocuIn.this, "新建采购入库单失败!", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else {
            // A reused document is moved to the current login's user, shop and department before
            // it is opened.
            MainActivity.m_mainActivity.updateDocuUser(iDocuId, MainActivity.m_dbAccess.m_loginInfo.mUserId);
            MainActivity.m_mainActivity.updateDocuShopAndDepart(iDocuId,
                    MainActivity.m_dbAccess.m_loginInfo.mShopId,
                    MainActivity.m_dbAccess.m_loginInfo.mDepartId);
        }


        Intent intent = new Intent();
        intent.setClass(this, NewDocuIn.class);
        // NewDocuIn gets the document id, and on result code 209 it returns "new_docu_id" for the
        // single-row refresh in onActivityResult.
        intent.putExtra("docu_id", iDocuId);
        this.startActivityForResult(intent, REQUEST_CODE_NEW_DOCU);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //更新列表的当前行
            m_adapterForListView.setCurRow(position);
            // The row id comes from the adapter's item id and is sent as "docuin_id", along with
            // both permission flags.
            m_iCurRow = position;
            int iRcdId = (int) m_adapterForListView.getItemId(position);

            //调转到编辑界面
            Intent intent = new Intent();
            intent.setClass(DocuIn.this, DocuInEdit.class);
            intent.putExtra("docuin_id", iRcdId);
            intent.putExtra("edit", m_blCanEdit);
            intent.putExtra("approve", m_blCanApprove);
            DocuIn.this.startActivityForResult(intent, REQUEST_CODE_MODI_DOCUIN);
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            //更新列表的当前行
            m_adapterForListView.setCurRow(position);
            m_iCurRow = position;

            // The long-click choice depends on the c_approve text in the list as it was last
            // loaded: "0" opens the edit log, and any other value opens DocuOperate.
            int iId = (int) m_adapterForListView.getItemId(position);

            //长按时判断是否已经审批等，若尚未审批，则调转到显示日志界面，否则调转到审批操作界面
            String strApprove = m_adapterForListView.getItemTextByColumnNameInDb(m_iCurRow, "c_approve");
            if (strApprove.equals("0")) {
                Intent intent = new Intent();
                intent.setClass(DocuIn.this, EditLog.class);
                intent.putExtra("record_id", iId);
                intent.putExtra("table_name", "采购入库单");

                DocuIn.this.startActivity(intent);
            }
            else {
                //将数据传到审批操作界面
                Intent intent = new Intent();
                intent.setClass(DocuIn.this, DocuOperate.class);
                intent.putExtra("docu_id", iId);

                DocuIn.this.startActivityForResult(intent, REQUEST_CODE_DOCU_OPERATE);
            }

            // Returning true marks the long click as handled, so the short-click handler does not
            // also open the edit screen.
            return true;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch tests the request code and, where needed, the result code; the first match
        // wins, so order matters.
        if (requestCode == REQUEST_CODE_SELECT_TIME_SPAN && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String strTimeFrom = bundle.getString("time_from");
            String strTimeTo = bundle.getString("time_to");
            m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", strTimeFrom, strTimeTo);

            //重新查询
            RetrieveDocu();
        }
        else if (requestCode == REQUEST_CODE_FILTE_BY_VENDOR && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            int iVendorId = bundle.getInt("vendor_id");
            // With vendor id 12 the filter becomes "c_vendor_id = 12", and RetrieveDocu then
            // appends it after the fixed and time parts.
            m_strVendorFilter = String.format("c_vendor_id = %d", iVendorId);

            //重新查询
            RetrieveDocu();
        }
        else if (requestCode == REQUEST_CODE_NEW_DOCU && resultCode == 209) {
            // The new document's id is loaded into the existing adapter on its own instead of
            // rerunning the whole query.
            Bundle bundle = data.getExtras();
            int iNewDocuId = bundle.getInt("new_docu_id");

            //重新单行查询并显示
            int iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewDocuId);
            if (iRet != 1) {
                Toast.makeText(DocuIn.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            else {
                //滚屏到最后一行
                Handler handler=new Handler();
                // The scroll to the last row is posted to run 200 ms later, after this callback
                // has returned, rather than run at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1);
                    }
                }, 200);

                //显示统计信息
                ShowRowCountAndAmount();
            }
        }
        else if (requestCode == REQUEST_CODE_MODI_DOCUIN && resultCode == 231) {
            //数据适配器删除当前记录
            m_adapterForListView.removeItem(m_iCurRow);
            // Result 231 from the edit screen drops row m_iCurRow from the adapter; this branch
            // sits before the general edit-result branch, which would otherwise reload that row
            // instead.
            m_adapterForListView.notifyDataSetChanged();

            //显示统计信息
            ShowRowCountAndAmount();
        }
        else if (requestCode == REQUEST_CODE_MODI_DOCUIN) {
            //单行查询并显示
            int iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
            // Every other result from the edit screen, cancel included, reloads row m_iCurRow from
            // the database so changes made there show up.
            if (iRet != 1) {
                Toast.makeText(DocuIn.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            m_adapterForListView.notifyDataSetChanged();

            //显示统计信息
            ShowRowCountAndAmount();
        }
        else if (requestCode == REQUEST_CODE_DOCU_OPERATE) {
            // DocuOperate either asks for the edit log of the returned "docu_id" or asks to undo
            // approval; any other result code is ignored here.
            if (resultCode == DocuOperate.RESULT_CODE_DOCU_EDIT_LOG) {
                Bundle bundle = data.getExtras();
                int iRcdId = bundle.getInt("docu_id");

                Intent intent = new Intent();
                intent.setClass(this, EditLog.class);
                intent.putExtra("record_id", iRcdId);
                intent.putExtra("table_name", "采购入库单");

                this.startActivity(intent);
            }
            else if (resultCode == DocuOperate.RESULT_CODE_DOCU_UNAPPROVE) {
                //传递回来的数据
                Bundle bundle = data.getExtras();

                // Only user groups 0 and 1 get past this check to undo approval.
                if (MainActivity.m_lUserGroupId > 1) {
                    Toast.makeText(DocuIn.this, "没有权限!", Toast.LENGTH_SHORT).show();
                    return;
                }

                //重新读取单据信息，以检查单据的审批状态和操作人等
                int iDocuId = (int) m_adapterForListView.getItemId(m_iCurRow);
                // The document is read again from vw_docuin with just c_user_id and c_approve, so
                // the decision uses the current database state and not the possibly stale list
                // row.
                ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
                columnPropertyArr1.add(new ColumnProperty("c_user_id", "c_user_id", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
                columnPropertyArr1.add(new ColumnProperty("c_approve", "c_approve", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4));

                String strReadFrom = "vw_docuin";
                String strReadFilter = "c_docuin_id = " + Integer.toString(iDocuId);
                DbAccessAdapter adapter1 = new DbAccessAdapter(this);
                adapter1.setProperties("采购入库单", strReadFrom, "", "c_docuin_id", strReadFilter, "", columnPropertyArr1, 0, false, false);

                // Three outcomes: the query fails (error toast), the document is gone (zero rows),
                // or it is found and checked further.
                int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
                if (iRet1 != 1) {
                    Toast.makeText(DocuIn.this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
                }
                else if (adapter1.getCount() > 0) {
                    String strUserId = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_user_id");
                    String strApprove = adapter1.getItemTextByColumnNameInDb(0, "c_approve");
                    // An approval value of "0" means someone already undid the approval, so no
                    // dialog is shown.
                    if (strApprove.equals("0")) {
                        Toast.makeText(DocuIn.this, "该单据已经被撤销审批!", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        //只有开单人才能撤销审批
                        long lUserId = (long) MainActivity.StringToDouble(strUserId);
                        // The formatted user id text goes through StringToDouble and is cut to
                        // long before it is compared with the logged-in user, so only the
                        // document's creator can go on.
                        if (lUserId != MainActivity.m_lUserId) {
                            Toast.makeText(DocuIn.this, "非开单人不能撤销审批!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        //尝试撤销审批状态
                        Intent intent = new Intent();
                        // The actual update waits for the yes/no dialog, which answers under
                        // REQUEST_CODE_DOCU_DO_UNAPPROVE.
                        intent.setClass(this, DialogYesNo.class);
                        intent.putExtra("message", "确定要撤销审批?");
                        intent.putExtra("int_value", 0);
                        startActivityForResult(intent, REQUEST_CODE_DOCU_DO_UNAPPROVE);
                    }
                }
                else {
                    Toast.makeText(DocuIn.this, "该单据已经不存在!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (requestCode == REQUEST_CODE_DOCU_DO_UNAPPROVE && resultCode == Activity.RESULT_OK) {
            // m_iCurRow still points at the long-pressed row, because no other row was clicked
            // while the child screens were open.
            int iDocuId = (int) m_adapterForListView.getItemId(m_iCurRow);

            //将单据审批状态恢复为未审批
            String strValues = String.format("c_approve = 0", MainActivity.m_lUserId);
            // Sets c_approve to 0 in t_docuin for that document id; a return other than 1 shows
            // the login info's error message.
            int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
                    "采购入库单", "t_docuin", "c_docuin_id", strValues, iDocuId);
            if (iRet != 1) {
                Toast.makeText(DocuIn.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(DocuIn.this, "撤销完成!", Toast.LENGTH_SHORT).show();
                // After a successful update only the current row is reloaded, so its approval
                // column shows the new state.
                int iRet1 = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
                if (iRet1 != 1) {
                    Toast.makeText(DocuIn.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
                }
                m_adapterForListView.notifyDataSetChanged();
            }
        }
    }

    //执行查询单据
    boolean RetrieveDocu() {
        // Returns true only when the query returns 1 and the totals were refreshed; on failure the
        // adapter's error text is shown.
        boolean blRet = false;

        // Non-empty parts are joined with " and ", in the order fixed, time, vendor. With shop 3,
        // department 1 and a today filter this gives "c_docutype_id = 1 and c_shop_id = 3 and
        // c_depart_id = 1 and c_time >= '…'".
        String strFilter = m_strFixFilter;
        if (!m_strTimeFilter.isEmpty()) {
            if (!strFilter.isEmpty()) {
                strFilter = strFilter + " and " + m_strTimeFilter;
            }
            else {
                strFilter = m_strTimeFilter;
            }
        }
        if (!m_strVendorFilter.isEmpty()) {
            if (!strFilter.isEmpty()) {
                strFilter = strFilter + " and " + m_strVendorFilter;
            }
            else {
                strFilter = m_strVendorFilter;
            }
        }
        // Reads from vw_docuin_full with t_docuin and key c_docuin_id, passing "c_time" and the
        // shared column list; the same adapter is later used for single-row reloads.
        m_adapterForListView.setProperties("采购入库单", "vw_docuin_full", "t_docuin", "c_docuin_id", strFilter, "c_time", m_columnPropertyArr, 0, false, false);

        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
        if (iRet != 1) {
            Toast.makeText(DocuIn.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
        else {
            ShowRowCountAndAmount();
            blRet = true;
        }

        return blRet;
    }


    //显示统计信息
    void ShowRowCountAndAmount() {
        // Counts the loaded rows and sums the amount column, found by its database name. For
        // example, 3 rows summing 1234.5 show as 3 rows and a total of 1234.50.
        String strSum = String.format("合计 :      %d行        总金额: %.2f",
                m_adapterForListView.getCount(),
                m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_in_total_taxamt")));
        TextView textSum = (TextView) findViewById(R.id.textSum);
        textSum.setText(strSum);
    }


    //取得编号最小的供应商
    int getFirstVendorId() {
        // Builds a temporary adapter to fetch the vendor with the lowest c_vendor_id among rows
        // where c_is_vendor = 1, and returns 0 if the query fails (with a toast) or finds nothing.
        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        String strFilter = "c_vendor_id = (select min(c_vendor_id) from t_vendor where c_is_vendor = 1)";
        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("供货商名称子表", "t_vendor", "", "c_vendor_id", strFilter, "", columnPropertyArr, 0, false, false);

        int iVendorId = 0;
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if (iRet != 1) {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
        else if (adapter.getCount() > 0) {
            // Column 0 is c_vendor_id; its text is parsed as a double and rounded, so "17.0" gives
            // 17.
            double dbValue = Double.parseDouble(adapter.getItemText(0, 0));
            iVendorId = (int) Math.round(dbValue);
        }
        return iVendorId;
    }


    //取得编号最小的客户
    int getFirstClientId() {
        // Works the same way as getFirstVendorId, but on t_client, picking the lowest c_client_id
        // where c_is_client = 1, with 0 as the fallback.
        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("客户编号", "c_client_no", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name", 80, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        String strFilter = "c_client_id = (select min(c_client_id) from t_client where c_is_client = 1)";
        DbAccessAdapter adapter = new DbAccessAdapter(this);
        adapter.setProperties("客户名称子表", "t_client", "", "c_client_id", strFilter, "", columnPropertyArr, 0, false, false);

        int iClientId = 0;
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if (iRet != 1) {
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
        else if (adapter.getCount() > 0) {
            // Column 0 is c_client_id and is rounded from its text, so "5" or "5.0" both give 5.
            double dbValue = Double.parseDouble(adapter.getItemText(0, 0));
            iClientId = (int) Math.round(dbValue);
        }
        return iClientId;

    }
}
