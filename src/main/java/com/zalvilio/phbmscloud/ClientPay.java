/*
 * Shows one client's account ledger and lets the user add, open and delete the payments, fees and
 * sale documents listed in it. onCreate reads the client and the permission flags from the
 * launching intent, builds the ledger columns and calls RetrieveAccount. Row clicks, long clicks
 * and the three buttons start child activities, each with its own request code. onActivityResult
 * matches the request and result codes, writes to the database through MainActivity helpers, and
 * then reloads the ledger. The field m_adapterForListView holds the ledger rows, and m_iCurRow
 * holds the last row clicked, which a later delete uses as its target.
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
import java.util.Calendar;
import java.util.Locale;

public class ClientPay extends Activity {

    /**
     * Comes from the "client_id" extra and defaults to 0. It goes into every insert and into both
     * the ledger query and the balance query.
     */
    private int m_iClientId = 0; //客户代码
    private String m_strClientName = ""; //客户名称
    /**
     * Set only by a short click. After an editor returns a delete result, onActivityResult reads
     * the record id back from this row, so the ledger must not be reloaded between the click and
     * the result.
     */
    private int m_iCurRow = 0; //当前选中的记录

    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    private ListView m_listViewOfColumn;
    private ListView m_listViewOfData;
    /**
     * Built with a null context because the activity does not exist yet; onCreate sets m_context
     * before the adapter is attached to the list.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
    /**
     * Both flags are passed on to every editor. Only the edit flag is checked here, by the three
     * add buttons.
     */
    boolean m_blCanEdit = false; //是否可编辑帐目
    boolean m_blCanApprove = false; //是否可审核帐目

    /**
     * onActivityResult matches these values to tell which child activity returned. The value 40010
     * is also compared as a result code from the fee editor, where it triggers a delete.
     */
    private static final int REQUEST_CODE_ADD_CLIENT_PAY = 40002;
    private static final int REQUEST_CODE_MODI_CLIENT_PAY = 40004;
    private static final int REQUEST_CODE_ADD_CLIENT_FEE = 40005;
    private static final int REQUEST_CODE_MODI_CLIENT_FEE = 40006;
    private static final int REQUEST_CODE_MODI_DOCU_SALE = 40007;
    private static final int REQUEST_CODE_MODI_DOCUBACK = 40008;
    private static final int REQUEST_CODE_SELECT_DOCU_FOR_PAY = 40009;
    private static final int REQUEST_CODE_NEW_CLIENT_PAY_FOR_DOCU = 40010;


    /**
     * Marks the clicked row as current, then opens an editor chosen by the row's c_type text. "1"
     * opens a sale document, "3" a t_docuout_pay payment and "4" a t_clientfee fee, as the table
     * and activity used in each branch show.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            m_adapterForListView.setCurRow(position);
            m_iCurRow = position;
            // The row id is used as the primary key in whichever table the row's type points to.
            int iRcdId = (int)m_adapterForListView.getItemId(position);
            String strType = m_adapterForListView.getFormatedItemTextByColumnNameInDb(position, "c_type");
            if( strType.equals("1") ) {
                Intent intent = new Intent();
                intent.setClass(ClientPay.this, DocuSaleEdit.class);
                intent.putExtra("docuout_id", iRcdId);
                intent.putExtra("edit", m_blCanEdit);
                intent.putExtra("approve", m_blCanApprove);
                startActivityForResult(intent, REQUEST_CODE_MODI_DOCU_SALE);
            } else if( strType.equals("2") ) {
                //退货单不做处理
            } else if( strType.equals("3") ) {
                // Reads the single payment record again so the editor gets its stored amount,
                // approval flag and memo rather than the ledger's values.
                ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
                columnPropertyArr.add(new ColumnProperty("c_docuout_pay_id", "c_docuout_pay_id", 80, Gravity.CENTER, 4));
                columnPropertyArr.add(new ColumnProperty("c_cash_pay", "c_cash_pay", 80, Gravity.CENTER, 8));
                columnPropertyArr.add(new ColumnProperty("c_approve", "c_approve", 80, Gravity.CENTER, 4));
                columnPropertyArr.add(new ColumnProperty("c_memo", "c_memo", 80, Gravity.CENTER, 0));
                // For example, a row id of 57 gives the filter "c_docuout_pay_id = 57".
                String strFilter = String.format("c_docuout_pay_id = %d", iRcdId);
                DbAccessAdapter adapter = new DbAccessAdapter(ClientPay.this);
                adapter.setProperties("客户收款", "t_docuout_pay", "", "c_docuout_pay_id", strFilter, "", columnPropertyArr, 0, false, false);
                int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
                // A return of 1 is success; any other value shows the adapter's error message and
                // opens nothing.
                if( iRet != 1 ) {
                    Toast.makeText(ClientPay.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
                } else {
                    // The query succeeded but found no row, so the record is treated as missing.
                    if( adapter.getCount() <= 0 ) {
                        Toast.makeText(ClientPay.this, "该付款记录不存在!", Toast.LENGTH_SHORT).show();
                    } else {
                        String strMoney = adapter.getFormatedItemTextByColumnNameInDb(0, "c_cash_pay");
                        String strApprove = adapter.getFormatedItemTextByColumnNameInDb(0, "c_approve");
                        String strMemo = adapter.getFormatedItemTextByColumnNameInDb(0, "c_memo");
                        boolean blApprove = false;
                        // Any text other than "0" counts as approved, including an empty string.
                        if( !strApprove.equals("0") ) {
                            blApprove = true;
                        }
                        Intent intent = new Intent();
                        intent.setClass(ClientPay.this, ClientPayEdit.class);
                        intent.putExtra("record_id", iRcdId);
                        intent.putExtra("money", MainActivity.StringToDouble(strMoney));
                        intent.putExtra("approved", blApprove);
                        intent.putExtra("memo", strMemo);
                        intent.putExtra("edit", m_blCanEdit);
                        intent.putExtra("approve", m_blCanApprove);
                        // When ClientPayEdit returns, a result code of 4009 deletes this record
                        // and any other result just reloads the ledger.
                        startActivityForResult(intent, REQUEST_CODE_MODI_CLIENT_PAY);
                    }
                }
            } else if( strType.equals("4") ) {
                // Same flow as the payment branch, but it reads t_clientfee and opens
                // ClientFeeEdit; the "not found" toast text is the same in both branches.
                ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
                columnPropertyArr.add(new ColumnProperty("c_clientfee_id", "c_clientfee_id", 80, Gravity.CENTER, 4));
                columnPropertyArr.add(new ColumnProperty("c_cash_pay", "c_cash_pay", 80, Gravity.CENTER, 8));
                columnPropertyArr.add(new ColumnProperty("c_approve", "c_approve", 80, Gravity.CENTER, 4));
                columnPropertyArr.add(new ColumnProperty("c_memo", "c_memo", 80, Gravity.CENTER, 0));
                String strFilter = String.format("c_clientfee_id = %d", iRcdId);
                DbAccessAdapter adapter = new DbAccessAdapter(ClientPay.this);
                adapter.setProperties("客户费用", "t_clientfee", "", "c_clientfee_id", strFilter, "", columnPropertyArr, 0, false, false);
                int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
                if( iRet != 1 ) {
                    Toast.makeText(ClientPay.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
                } else {
                    if( adapter.getCount() <= 0 ) {
                        Toast.makeText(ClientPay.this, "该付款记录不存在!", Toast.LENGTH_SHORT).show();
                    } else {
                        String strMoney = adapter.getFormatedItemTextByColumnNameInDb(0, "c_cash_pay");
                        String strApprove = adapter.getFormatedItemTextByColumnNameInDb(0, "c_approve");
                        String strMemo = adapter.getFormatedItemTextByColumnNameInDb(0, "c_memo");
                        boolean blApprove = false;
                        if( !strApprove.equals("0") ) {
                            blApprove = true;
                        }
                        Intent intent = new Intent();
                        intent.setClass(ClientPay.this, ClientFeeEdit.class);
                        intent.putExtra("record_id", iRcdId);
                        intent.putExtra("money", MainActivity.StringToDouble(strMoney));
                        intent.putExtra("approved", blApprove);
                        intent.putExtra("memo", strMemo);
                        intent.putExtra("edit", m_blCanEdit);
                        intent.putExtra("approve", m_blCanApprove);
                        // A result code of 40010 from this editor deletes the fee record.
                        startActivityForResult(intent, REQUEST_CODE_MODI_CLIENT_FEE);
                    }
                }
            }
        }
    };

    /**
     * Opens EditLog for sale, payment and fee rows and passes the record id with a table label;
     * type "2" rows open nothing. Returning true in every case consumes the long press, so Android
     * does not also fire the short-click listener.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // m_iCurRow is not updated here, so a later delete still targets the row of the last
            // short click.
            m_adapterForListView.setCurRow(position);
            int iId = (int)m_adapterForListView.getItemId(position);
            String strType = m_adapterForListView.getFormatedItemTextByColumnNameInDb(position, "c_type");
            if( strType.equals("1") ) {
                Intent intent = new Intent();
                intent.setClass(ClientPay.this, EditLog.class);
                intent.putExtra("record_id", iId);
                intent.putExtra("table_name", "销售单");
                startActivity(intent);
            } else if( strType.equals("3") ) {
                Intent intent = new Intent();
                intent.setClass(ClientPay.this, EditLog.class);
                intent.putExtra("record_id", iId);
                intent.putExtra("table_name", "客户收款");
                startActivity(intent);
            } else if( strType.equals("4") ) {
                Intent intent = new Intent();
                intent.setClass(ClientPay.this, EditLog.class);
                intent.putExtra("record_id", iId);
                intent.putExtra("table_name", "客户费用");
                startActivity(intent);
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_pay);

        Intent intent = getIntent();
        m_iClientId = intent.getIntExtra("client_id", 0);
        // getStringExtra returns null when the extra is missing, and the string concatenation
        // below would then print "null" in the title.
        m_strClientName = intent.getStringExtra("client_name");
        m_blCanEdit = intent.getBooleanExtra("edit", false);
        m_blCanApprove = intent.getBooleanExtra("approve", false);

        TextView textView = (TextView)this.findViewById(R.id.txtTitle);
        textView.setText("客户结算    " + m_strClientName);

        ImageButton button;

        button = (ImageButton)this.findViewById(R.id.btnGoBack);
        button.setOnClickListener(onClickListener_OfGoBack);

        //现金收款
        Button btnAddPay = (Button)this.findViewById(R.id.btnAddPay);
        btnAddPay.setOnClickListener(onClickListener_OfAddPay);

        //提缴费用
        Button btnAddFee = (Button)this.findViewById(R.id.btnAddFee);
        btnAddFee.setOnClickListener(onClickListener_OfAddFee);

        //按单据收款
        Button btnDocuPay = (Button)this.findViewById(R.id.btnDocuPay);
        btnDocuPay.setOnClickListener(onClickListener_OfDocuPay);

        m_listViewOfColumn = (ListView)this.findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView)this.findViewById(R.id.listViewOfData);

        //初始化字段属性数据
        m_columnPropertyArr.clear();
        m_columnPropertyArr.add(new ColumnProperty("c_docu_id", "c_docu_id", 0, Gravity.CENTER, 4));
        m_columnPropertyArr.add(new ColumnProperty("c_type", "c_type", 0, Gravity.CENTER, 4));
        m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 80, Gravity.CENTER, 22));
        m_columnPropertyArr.add(new ColumnProperty("类别", "c_type_name", 40, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("收款金额", "c_debit", 80, Gravity.RIGHT, 5));
        m_columnPropertyArr.add(new ColumnProperty("销售金额", "c_credit", 80, Gravity.RIGHT, 5));
        m_columnPropertyArr.add(new ColumnProperty("余额", "c_balance", 80, Gravity.RIGHT, 5));
        m_columnPropertyArr.add(new ColumnProperty("备注", "c_memo", 0, Gravity.LEFT, 0));

        //标题栏与数据区共用一个数据适配器实例
        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        // The header adapter gets the same data adapter instance, so the header columns and the
        // data rows share one column definition.
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        // The context must be set before the adapter is attached and queried, because the field
        // was built before the activity existed.
        m_adapterForListView.m_context = this;
        m_listViewOfData.setAdapter(m_adapterForListView);
        m_listViewOfData.setOnItemClickListener(onItemClickListener);//单击事件监听
        m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);//长按事件监听

        // First load. It must come after the column list and the adapters are set up, because
        // RetrieveAccount uses both.
        RetrieveAccount();
    }

    //转义SQL字符串中的单引号
    private static String escapeSqlText(String strText) {
        // Null is returned unchanged. String.format would then write the word null inside the
        // quotes.
        if( strText == null ) {
            return null;
        }
        // Doubles each single quote so the memo stays inside its SQL string literal; for example
        // O'Neil becomes O''Neil.
        return strText.replace("'", "''");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if( requestCode == REQUEST_CODE_ADD_CLIENT_PAY && resultCode == RESULT_OK ) {

            // On RESULT_OK the returned intent is expected to carry "money" and "memo".
            Bundle bundle = data.getExtras();
            double dbMoney = bundle.getDouble("money");
            String strMemo = bundle.getString("memo");

            String strColumns = "c_client_id,c_shop_id,c_depart_id,c_user_id,c_cash_pay,c_memo";
            // Locale.US keeps the decimal separator a point, so the SQL stays valid on devices
            // whose locale uses a comma. With %.8f, 12.5 becomes 12.50000000.
            String strValues = String.format(Locale.US, " values (%d,%d,%d,%d,%.8f,'%s')", m_iClientId,
                    MainActivity.m_lShopId,MainActivity.m_lDepartId,MainActivity.m_lUserId,
                    dbMoney,escapeSqlText(strMemo));
            // The helper gets a log title, the table, the key column, the column list and the
            // values clause. A result of zero or less is treated as failure, with the message in
            // loginInfo.mErrMsg.
            int iNewRcdId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo,
                    "客户收款", "t_docuout_pay", "c_docuout_pay_id", strColumns, strValues, "");
            if( iNewRcdId <= 0 ) {
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            } else {
                RetrieveAccount();
            }

        } else if( requestCode == REQUEST_CODE_MODI_CLIENT_PAY && resultCode == 4009 ) {

            // Uses the row the user clicked before the editor opened; see m_iCurRow.
            int iRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);

            int iRet2 = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo,
                    "客户收款", "t_docuout_pay", "c_docuout_pay_id", iRcdId);
            // Only a return of 1 counts as a successful delete; the ledger is reloaded only then.
            if( iRet2 != 1 ) {
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
                RetrieveAccount();
            }

        } else if( requestCode == REQUEST_CODE_MODI_CLIENT_PAY ) {

            // Any other result from the payment editor just reloads, since the editor may have
            // changed the record itself.
            RetrieveAccount();

        } else if( requestCode == REQUEST_CODE_ADD_CLIENT_FEE && resultCode == RESULT_OK ) {

            Bundle bundle = data.getExtras();
            double dbMoney = bundle.getDouble("money");
            String strMemo = bundle.getString("memo");

            String strColumns = "c_client_id,c_shop_id,c_depart_id,c_user_id,c_cash_pay,c_memo";
            String strValues = String.format(Locale.US, " values (%d,%d,%d,%d,%.8f,'%s')", m_iClientId,
                    MainActivity.m_lShopId,MainActivity.m_lDepartId,MainActivity.m_lUserId,
                    dbMoney, escapeSqlText(strMemo));

            int iNewRcdId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo,
                    "客户费用", "t_clientfee", "c_clientfee_id", strColumns, strValues, "");
            if( iNewRcdId <= 0 ) {
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            } else {
                RetrieveAccount();
            }

        } else if( requestCode == REQUEST_CODE_MODI_CLIENT_FEE && resultCode == REQUEST_CODE_NEW_CLIENT_PAY_FOR_DOCU ) {

            int iRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);

            int iRet2 = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo,
                    "客户费用", "t_clientfee", "c_clientfee_id", iRcdId);
            if( iRet2 != 1 ) {
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
                RetrieveAccount();
            }

        } else if( requestCode == REQUEST_CODE_MODI_CLIENT_FEE ) {

            // Any other result from the fee editor just reloads the ledger.
            RetrieveAccount();

        } else if( requestCode == REQUEST_CODE_MODI_DOCU_SALE ) {

            RetrieveAccount();

        } else if( requestCode == REQUEST_CODE_MODI_DOCUBACK ) {

            RetrieveAccount();

        } else if( requestCode == REQUEST_CODE_SELECT_DOCU_FOR_PAY && resultCode == RESULT_OK ) {

            // ClientDocuPay returns the chosen document's id, its type id and its amount. This is
            // the first step of a two-step flow that ends in the NEW_CLIENT_PAY_FOR_DOCU branch.
            Bundle bundle = data.getExtras();
            int iDocuId = bundle.getInt("docu_id");
            int iDocuTypeId = bundle.getInt("docutype_id");
            double dbAmount = bundle.getDouble("amount");

            //查询客户应收款余额
            ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
            columnPropertyArr.add(new ColumnProperty("total_money", "total_money", 80, Gravity.CENTER, 8));
            // The filter text names a procedure and its argument rather than a WHERE clause. For
            // example, client 12 gives "p_get_client_should_pay 12". As in RetrieveAccount, the
            // last setProperties argument is true here, while the plain table queries pass false.
            String strFilter = String.format("p_get_client_should_pay %d", m_iClientId);
            DbAccessAdapter adapter = new DbAccessAdapter(this);
            adapter.setProperties("", "", "", "total_money", strFilter, "", columnPropertyArr, 0, false, true);
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
            if( iRet != 1 ) {
                Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
            } else {
                // Reads the unformatted text of the first row, then converts it with
                // StringToDouble when building the intent.
                String strTotalAmount = adapter.getItemTextByColumnNameInDb(0, "total_money");

                //开始进行收款
                Intent intent = new Intent();
                // Passes the document, its amount and the client's outstanding total to
                // NewClientPayForDocu. Its RESULT_OK is handled by the next branch.
                intent.setClass(this, NewClientPayForDocu.class);
                intent.putExtra("docu_id", iDocuId);
                intent.putExtra("docutype_id", iDocuTypeId);
                intent.putExtra("client_id", m_iClientId);
                intent.putExtra("amount", dbAmount);
                intent.putExtra("total_amount", MainActivity.StringToDouble(strTotalAmount));
                startActivityForResult(intent, REQUEST_CODE_NEW_CLIENT_PAY_FOR_DOCU);
            }

        } else if( requestCode == REQUEST_CODE_NEW_CLIENT_PAY_FOR_DOCU && resultCode == RESULT_OK ) {

            Bundle bundle = data.getExtras();
            int iDocuId = bundle.getInt("docu_id"); //业务单据代码
            int iDocuTypeId = bundle.getInt("docutype_id"); //业务单据类型(销售或退货)
            double dbAmount = bundle.getDouble("money"); //收款金额
            String strMemo = bundle.getString("memo"); //备注
            // Unlike a cash payment, this insert also fills c_docuout_id, which links the payment
            // to the document being paid.
            String strColumns = "c_client_id,c_shop_id,c_depart_id,c_user_id,c_cash_pay,c_memo,c_docuout_id";
            String strValues;
            // Both branches format the same values, so the document type id does not change the
            // inserted row.
            if( iDocuTypeId == 1 ) {
                strValues = String.format(Locale.US, " values (%d,%d,%d,%d,%.8f,'%s',%d)", m_iClientId,
                        MainActivity.m_lShopId,MainActivity.m_lDepartId,MainActivity.m_lUserId,
                        dbAmount, escapeSqlText(strMemo), iDocuId);
            } else {
                strValues = String.format(Locale.US, " values (%d,%d,%d,%d,%.8f,'%s',%d)", m_iClientId,
                        MainActivity.m_lShopId,MainActivity.m_lDepartId,MainActivity.m_lUserId,
                        dbAmount, escapeSqlText(strMemo), iDocuId);
            }

            int iNewRcdId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo,
                    "客户收款", "t_docuout_pay", "c_docuout_pay_id", strColumns, strValues, "");
            if( iNewRcdId <= 0 ) {
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            } else {
                //已收款
                String strValues1 = String.format("c_payed = 1,c_payuser_id = %d,c_time_payed = getdate()", MainActivity.m_lUserId);
                int iRet1 = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,
                        "客户单据", "t_docuout", "c_docuout_id", strValues1, iDocuId);
                // If the update fails, an error is shown but the ledger is still reloaded, because
                // the payment row already exists.
                if( iRet1 != 1 ) {
                    Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                }
                RetrieveAccount();
            }
        }
    }

    /**
     * Loads the whole ledger for m_iClientId into the shared adapter, which refreshes both list
     * views. It returns true only when the query returns 1; on failure it shows the adapter's
     * error message.
     */
    boolean RetrieveAccount() {
        boolean blRetrieved = false;
        String strFilter;
        int iRet;

        Calendar calendar = Calendar.getInstance();

        // Sets the end of the range one year ahead, so entries dated after today are included.
        calendar.add(Calendar.YEAR, 1);
        // Calendar.MONTH counts from zero, hence the +1. Parts are not zero-padded, so month index
        // 2 and day 5 give "-3-5" at the end.
        String strTimeEnd = String.format("%d-%d-%d",
                calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH) + 1,calendar.get(Calendar.DAY_OF_MONTH));
        // The filter is procedure-call text: the client id, a 0, a fixed early start date and the
        // computed end date.
        strFilter = String.format("p_client_account_book %d,0,'1971-01-01','%s'", m_iClientId, strTimeEnd);
        m_adapterForListView.setProperties("客户往来账", "", "", "c_docu_id",
                strFilter, "", m_columnPropertyArr, 0, false, true);
        // Refills m_adapterForListView in place. Row positions can change here, which is why
        // m_iCurRow is read before this call in the delete branches.
        iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
        if( iRet != 1 ) {
            Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        } else {
            blRetrieved = true;
        }

        return  blRetrieved;
    }

    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Returns RESULT_CANCELED with an empty intent, so the caller gets no data back.
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    //提交现金收款
    private View.OnClickListener onClickListener_OfAddPay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Adding requires only the edit flag; the approve flag is not checked for any of the
            // three add actions.
            if( !m_blCanEdit ) {
                Toast.makeText(ClientPay.this, "没有权限!", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.setClass(ClientPay.this, NewClientPay.class);
            // NewClientPay is expected to return "money" and "memo", which the ADD_CLIENT_PAY
            // branch inserts into t_docuout_pay.
            startActivityForResult(intent, REQUEST_CODE_ADD_CLIENT_PAY);
        }
    };

    //提缴费用
    private View.OnClickListener onClickListener_OfAddFee = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if( !m_blCanEdit ) {
                Toast.makeText(ClientPay.this, "没有权限!", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.setClass(ClientPay.this, NewClientFee.class);
            // The result is handled by the ADD_CLIENT_FEE branch, which builds the same column
            // list but inserts into t_clientfee.
            startActivityForResult(intent, REQUEST_CODE_ADD_CLIENT_FEE);
        }
    };

    //按单据收款
    private View.OnClickListener onClickListener_OfDocuPay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if( !m_blCanEdit ) {
                Toast.makeText(ClientPay.this, "没有权限!", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();

            intent.setClass(ClientPay.this, ClientDocuPay.class);
            intent.putExtra("client_id", m_iClientId);
            // Starts the document payment flow: the selection comes back under
            // SELECT_DOCU_FOR_PAY, which then opens NewClientPayForDocu.
            startActivityForResult(intent, REQUEST_CODE_SELECT_DOCU_FOR_PAY);
        }
    };
}
