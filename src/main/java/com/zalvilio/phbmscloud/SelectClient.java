/*
 * Lets the user pick a client from a database-backed list and returns the choice to the calling
 * activity. onCreate builds the column layout and shares one DbAccessAdapter between the header
 * list and the data list. It loads that adapter through MainActivity.m_dbAccess, and the
 * row-click, filter and add handlers are wired only once that load succeeds. Typing filters the
 * visible rows, tapping a row returns its id and label, and the add button checks the user group's
 * rights before opening NewClient. A record saved there is fetched into the same adapter in
 * onActivityResult and scrolled into view.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class SelectClient extends Activity {

    private ListView m_listViewOfColumn ;
    private ListView m_listViewOfData ;
    private EditText m_editInput ;

    /**
     * Created in the constructor with a null context, so it already exists when onCreate hands it
     * to the ColumnAdapter. onCreate fills in the context afterwards, and both list views and
     * every handler work on this one instance.
     */
    private DbAccessAdapter m_adapterForListView ;
    /**
     * Column definitions in display order. The click and filter handlers depend on the index of
     * each entry: c_client_id at 0, c_client_no at 1 and c_client_name at 2.
     */
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>() ;

    /**
     * Request code for NewClient; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_CODE_ADD_INFO = 1389 ;

    public SelectClient() {
        m_adapterForListView = new DbAccessAdapter(null) ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_client);

        m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn) ;
        m_listViewOfData = (ListView)findViewById(R.id.listViewOfData) ;

        m_columnPropertyArr.clear() ;
        m_columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id", 0, Gravity.CENTER, 4));
        m_columnPropertyArr.add(new ColumnProperty("编号", "c_client_no", 50, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name", 160, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("独立售价", "c_use_own_price", 60, Gravity.CENTER, 19));

        ColumnAdapter adapterOfColumn = new ColumnAdapter(this) ;
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        ImageButton btnGoBack = (ImageButton)findViewById(R.id.btnGoBack) ;
        btnGoBack.setOnClickListener(onClickListener_OfGoBack);

        // Supplies the context that the constructor left null, before the adapter is configured,
        // bound to the list and queried.
        m_adapterForListView.m_context = this ;
        // Configures the shared adapter for table t_client with the column list above; the other
        // strings are SQL fragments passed to the adapter as they are.
        m_adapterForListView.setProperties("客户名称子表", "t_client", "", "c_client_id", "c_is_client = 1", "c_client_no,c_client_id",
                m_columnPropertyArr, 0, false, false) ;
        m_listViewOfData.setAdapter(m_adapterForListView);

        // Only a return of 1 counts as success. Any other value shows the adapter's error text and
        // leaves the click, filter and add handlers unattached, so only the back button responds.
        if (MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1) {
            Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
        else {
            m_listViewOfData.setOnItemClickListener(onItemClickListener);

            m_editInput = (EditText)findViewById(R.id.editText) ;
            m_editInput.addTextChangedListener(textChangedListener_OfInput);

            Button btnAdd = (Button)findViewById(R.id.btnAdd) ;
            btnAdd.setOnClickListener(onClickListener_OfAdd);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data) ;
        // Ignores cancelled results and results from any other request.
        if (requestCode == REQUEST_CODE_ADD_INFO && resultCode == RESULT_OK) {
            Bundle b = data.getExtras() ;

            // NewClient reports the saved record's id under new_id, and that id is passed with the
            // shared adapter to queryNewRcdForAdapter. A result other than 1 shows the adapter's
            // error text.
            int iNewClientId = b.getInt("new_id") ;
            if (MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewClientId) != 1) {
                Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            else {
                // The no-argument Handler binds to the main looper, because onActivityResult runs
                // on the UI thread. The 200 ms delay lets the list take in the changed adapter
                // before it scrolls to the last row; with 30 rows this calls setSelection(29).
                Handler dataHandler = new Handler() ;
                dataHandler.postDelayed(new Runnable() {
                    public void run() {
                        m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1);
                    }
                }, 200);
            }
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Column 0 holds the id as text that may carry a decimal part, so it is parsed as a
            // double and rounded: "17.0" gives 17. Text that is not a number makes parseDouble
            // throw NumberFormatException.
            int iClientId = (int)Math.round(Double.parseDouble(m_adapterForListView.getItemText(position, 0))) ;
            String strClientNo = m_adapterForListView.getItemText(position, 1) ;
            String strClientName = m_adapterForListView.getItemText(position, 2) ;

            Intent intent = new Intent();
            intent.putExtra("client_id", iClientId);
            // The label joins number and name with one space, so number C001 and name Acme give
            // "C001 Acme".
            intent.putExtra("client_name", strClientNo + " " + strClientName);
            setResult(RESULT_OK, intent) ;
            finish();
        }
    };

    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back returns RESULT_CANCELED with an empty intent, so the caller receives no client
            // extras.
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent) ;
            finish();
        }
    };

    private View.OnClickListener onClickListener_OfAdd = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean blEnable = false, blEdit = false ;

            // Group 1 gets both rights without a query; every other group asks the database.
            if (MainActivity.m_lUserGroupId == 1) {
                blEnable = true ;
                blEdit = true ;
            }
            else {
                ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>() ;
                columnPropertyArr.add(new ColumnProperty("值", "enable", 80, Gravity.CENTER, 4));
                columnPropertyArr.add(new ColumnProperty("值", "edit", 80, Gravity.CENTER, 4));

                String strModuleName = "基础资料" ;
                // Builds a p_get_module_popedom call from the group id, a fixed 0, the module name
                // and the item name; for group 5 the text starts "p_get_module_popedom 5,0,"
                // followed by the two quoted names.
                String strFilter = String.format("p_get_module_popedom %d,0,'%s','%s'",
                        MainActivity.m_lUserGroupId, strModuleName, "客户资料") ;
                // A separate, short-lived adapter with its own enable and edit columns holds the
                // permission row, so the list's adapter is not touched.
                DbAccessAdapter adapter = new DbAccessAdapter(SelectClient.this);
                adapter.setProperties("获取权限", "", "", "enable", strFilter, "", columnPropertyArr, 0, false, true);

                // If the query fails, its error text is shown and both flags stay false, so the
                // checks below then show a second toast.
                if (MainActivity.m_dbAccess.queryDataForAdapter(adapter) != 1) {
                    Toast.makeText(SelectClient.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
                }
                else if (adapter.getCount() <= 0) {
                    blEnable = false ;
                    blEdit = false ;
                }
                else {
                    // Only row 0 is read. A value of 0 clears a flag and any other integer sets
                    // it, so "1" and "-1" both grant. A non-integer string makes parseInt throw.
                    String strValue = adapter.getFormatedItemTextByColumnNameInDb(0, "enable") ;
                    if (Integer.parseInt(strValue) == 0)
                        blEnable = false ;
                    else
                        blEnable = true ;

                    strValue = adapter.getFormatedItemTextByColumnNameInDb(0, "edit") ;
                    if (Integer.parseInt(strValue) == 0)
                        blEdit = false ;
                    else
                        blEdit = true ;
                }
            }


            // Both flags must be true to go on; each failed check shows the same toast and
            // returns.
            if (! blEnable) {
                Toast.makeText(SelectClient.this, "没有权限!", Toast.LENGTH_SHORT).show();
                return ;
            }

            if (! blEdit) {
                Toast.makeText(SelectClient.this, "没有权限!", Toast.LENGTH_SHORT).show();
                return ;
            }

            // The filter text is handed to NewClient as the starting name. By this point blEdit is
            // always true, because the check above returns otherwise.
            String strText = m_editInput.getText().toString();
            Intent intent = new Intent();
            intent.setClass(SelectClient.this, NewClient.class) ;
            intent.putExtra("new_client_name", strText);
            intent.putExtra("edit", blEdit);
            startActivityForResult(intent, REQUEST_CODE_ADD_INFO);
        }
    };




    /**
     * Only afterTextChanged acts; the other two callbacks are empty.
     */
    TextWatcher textChangedListener_OfInput = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            String strClientName = m_editInput.getText().toString() ;
            // An empty box clears the filter. Otherwise the text is matched with 2, the index of
            // the c_client_name entry in m_columnPropertyArr.
            if (strClientName.length() == 0)
                m_adapterForListView.clearVisibleSelections();
            else
                m_adapterForListView.setVisibleItems(strClientName, 2);
        }
    };


}
