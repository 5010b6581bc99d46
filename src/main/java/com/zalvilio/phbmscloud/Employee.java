/*
 * Lists employee records in a two-part table (a header ListView driven by ColumnAdapter and a data
 * ListView driven by DbAccessAdapter) and sends edits to other screens. onCreate sets up the
 * columns, loads rows through MainActivity.m_dbAccess and restores the selected row. A tap opens
 * NewEmployee filled in for modification and the add button opens it blank, both only when the
 * launching intent's "edit" extra is true, while a long press opens EditLog for the row.
 * onActivityResult then applies the outcome to the adapter in place: it fetches the added record,
 * requeries the edited one, or deletes it on result code 1269. m_iCurRow links the tap to that
 * later result.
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
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class Employee extends Activity {
    /**
     * Copied from the "edit" intent extra in onCreate; false blocks adding and row editing but not
     * the long-press log view.
     */
    boolean m_blCanEdit = false;
    /**
     * Position of the row whose editor was last opened, or -1 when there is none; onActivityResult
     * requeries or removes this position, so it must still match that row when the editor returns.
     */
    int m_iCurRow = -1;
    /**
     * These request codes let onActivityResult tell whether NewEmployee was opened to add or to
     * modify.
     */
    public static final int REQUEST_CODE_ADD_EMPLOYEE = 1261;
    public static final int REQUEST_CODE_MODI_EMPLOYEE = 1262;

    private ListView m_listViewOfColumn;
    private ListView m_listViewOfData;
    private ArrayList<ColumnProperty> m_columnPropertyArr= new ArrayList<ColumnProperty>() ;

    /**
     * Created without a context; onCreate assigns m_context before the adapter is configured or
     * queried.
     */
    private DbAccessAdapter m_adapterForListView=new DbAccessAdapter(null);
    /**\brief 返回键，关闭当前界面
     */
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    };
    /**\brief 添加点击事件
     */
    private View.OnClickListener onClickListener_OfAdd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without edit rights only a toast is shown and no editor opens.
            if(m_blCanEdit == false){
                Toast.makeText(Employee.this, "没有权限!", Toast.LENGTH_SHORT).show();
            }
            else{
                Intent intent = new Intent();
                intent.setClass(Employee.this, NewEmployee.class);
                startActivityForResult(intent, REQUEST_CODE_ADD_EMPLOYEE);
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row is marked current in the adapter even when editing is not allowed.
            m_adapterForListView.setCurRow(position);

            if(m_blCanEdit) {
                m_iCurRow = position;
                // The adapter's item id is the record key sent as "rcd_id"; the other values are
                // read by database column name so NewEmployee receives the row's current values.
                int  iEmpId = (int) m_adapterForListView.getItemId(position);;
                Intent intent = new Intent();
                intent.setClass(Employee.this, NewEmployee.class);
                intent.putExtra("rcd_id", iEmpId);
                String strNo = m_adapterForListView.getFormatedItemTextByColumnNameInDb(position , "c_emp_no");
                String strName = m_adapterForListView.getFormatedItemTextByColumnNameInDb(position , "c_emp_name");
                String strDutyName = m_adapterForListView.getFormatedItemTextByColumnNameInDb(position , "c_duty_name");
                String strDutyId = m_adapterForListView.getFormatedItemTextByColumnNameInDb(position , "c_duty_id");
                intent.putExtra("no", strNo);
                intent.putExtra("name",strName);
                intent.putExtra("duty_name",strDutyName);
                // c_duty_id arrives as text; it is parsed through MainActivity.StringToDouble and
                // the cast truncates it to an int.
                intent.putExtra("duty_id", (int) MainActivity.StringToDouble(strDutyId));
                startActivityForResult(intent, REQUEST_CODE_MODI_EMPLOYEE);
            }
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener=new AdapterView.OnItemLongClickListener(){
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
                                       long id) {
            m_adapterForListView.setCurRow(position);
            m_iCurRow = position;
            // Here the record id is read from the c_emp_id cell text rather than from getItemId as
            // in the tap handler.
            String strId = m_adapterForListView.getItemTextByColumnNameInDb(position , "c_emp_id");
            int iRcdId = (int) MainActivity.StringToDouble(strId);
            Intent intent = new Intent();
            intent.setClass(Employee.this, EditLog.class);
            intent.putExtra("record_id", iRcdId);
            intent.putExtra("table_name","员工资料");
            startActivity(intent);
            // Returning true consumes the long press, so the item click handler does not also fire
            // for it.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee);

        m_blCanEdit = getIntent().getBooleanExtra("edit", false);
        ImageButton btnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(onClickListener_OfGoBack);

        Button btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(onClickListener_OfAdd);

        m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);

        m_columnPropertyArr.clear();
        // c_emp_id and c_duty_id must stay in this list because the handlers above look those
        // columns up by name; they get 0 in the slot where the other columns get 150 or 200.
        m_columnPropertyArr.add(new ColumnProperty("emp_id", "c_emp_id", 0, Gravity.CENTER, 4));
        m_columnPropertyArr.add(new ColumnProperty("工号", "c_emp_no", 150, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("姓名", "c_emp_name", 200, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("职务", "c_duty_name", 200, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("c_duty_id", "c_duty_id", 0, Gravity.LEFT, 4));

        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        m_adapterForListView.m_context=this;
        // This setup has to come before the adapter is handed to queryDataForAdapter below.
        m_adapterForListView.setProperties("员工资料", "vw_emp", "t_emp", "c_emp_id", "c_emp_id > 2", "c_emp_no", m_columnPropertyArr, 0,  false, false);

        m_listViewOfData.setAdapter(m_adapterForListView);
        m_listViewOfData.setOnItemClickListener(onItemClickListener);
        m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);

        // A return of 1 means success; any other value leaves the reason in the adapter's
        // m_strErrMsg.
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
        if (iRet != 1) {
            Toast.makeText(Employee.this,m_adapterForListView.m_strErrMsg , Toast.LENGTH_SHORT).show();
        }
        // Defaults to the first row when data exists, so a state save before any tap still records
        // a row.
        if(m_adapterForListView.getCount() > 0){
            m_iCurRow = 0;
        }
        if (savedInstanceState != null) {
            // The saved value is an item id, not a position, so the same record is found again
            // after the reload above even if rows shift; for example, id 57 saved at position 3 is
            // restored wherever 57 now sits. m_iCurRow changes only if the adapter then reports a
            // non-negative current row.
            m_adapterForListView.setCurRowByItemId(savedInstanceState.getLong("cur_row_id", -1));
            if (m_adapterForListView.getCurRow() >= 0)
                m_iCurRow = m_adapterForListView.getCurRow();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved while m_iCurRow is -1, which happens when the list is empty.
        if (m_iCurRow >= 0)
            outState.putLong("cur_row_id", m_adapterForListView.getItemId(m_iCurRow));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_ADD_EMPLOYEE && resultCode == RESULT_OK){
            // NewEmployee must return the new record's key as the "new_id" int extra.
            int iNewEmployeeId = data.getExtras().getInt("new_id");

            int iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewEmployeeId);
            if (iRet != 1) {
                Toast.makeText(Employee.this,m_adapterForListView.m_strErrMsg , Toast.LENGTH_SHORT).show();
            }
            else {
                // The scroll is posted 200 ms later, after this callback returns, and targets the
                // last row as the fetched record; m_iCurRow is set to that same last position
                // right away.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1);
                    }
                }, 200);
                m_iCurRow = m_listViewOfData.getCount() - 1;
            }
        }else if(requestCode == REQUEST_CODE_MODI_EMPLOYEE && resultCode == RESULT_OK){
            // Only the row at m_iCurRow is reloaded, and the list is refreshed even when the
            // requery fails.
            int iRet = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
            if (iRet != 1) {
                Toast.makeText(Employee.this,m_adapterForListView.m_strErrMsg , Toast.LENGTH_SHORT).show();
            }
            m_adapterForListView.notifyDataSetChanged();
        }else if(requestCode == REQUEST_CODE_MODI_EMPLOYEE && resultCode == 1269) {
            // 1269: 编辑界面返回的删除请求
            int iRcdId = (int) m_adapterForListView.getItemId(m_iCurRow);
            // The key is taken from the adapter before removal; the row leaves the list only after
            // sqlDelete returns 1, otherwise the login info's mErrMsg is shown.
            int iRet = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "员工资料", "t_emp", "c_emp_id", iRcdId);
            if(iRet != 1){
                Toast.makeText(Employee.this,MainActivity.m_dbAccess.m_loginInfo.mErrMsg , Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(Employee.this,"删除成功!" , Toast.LENGTH_SHORT).show();
                m_adapterForListView.removeItem(m_iCurRow);
                m_adapterForListView.notifyDataSetChanged();
            }
        }
    }
}
