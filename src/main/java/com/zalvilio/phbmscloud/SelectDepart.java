/*
 * Lets the user pick a department from t_depart and returns its id, shop id and label to the
 * caller. One DbAccessAdapter, built in the constructor, feeds both the header list and the data
 * list, and onCreate loads it through MainActivity.m_dbAccess. Every handler, back included, is
 * attached only after that load succeeds. Rows are read back by database column name, and the add
 * button runs a permission query before it opens NewDepart. A department saved there is fetched
 * into the same adapter and scrolled into view.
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

public class SelectDepart extends Activity {

    private ListView m_listViewOfColumn ;
    private ListView m_listViewOfData ;
    private EditText m_editInput ;

    /**
     * Display order of the columns. The filter handler uses index 3, the c_depart_name entry; the
     * click handler looks columns up by name.
     */
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>() ;
    /**
     * Created in the constructor with no context, so it already exists when the ColumnAdapter
     * receives it in onCreate.
     */
    private DbAccessAdapter m_adapterForListView ;

    /**
     * Request code for NewDepart; only results carrying it are handled.
     */
    private static final int REQUEST_CODE_ADD_INFO = 1589 ;

    public SelectDepart() {
        m_adapterForListView = new DbAccessAdapter(null) ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_depart);

        m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn) ;
        m_listViewOfData = (ListView)findViewById(R.id.listViewOfData) ;

        m_columnPropertyArr.clear() ;
        m_columnPropertyArr.add(new ColumnProperty("部门ID", "c_depart_id", 0, Gravity.CENTER, 4));
        m_columnPropertyArr.add(new ColumnProperty("分公司ID", "c_shop_id", 0, Gravity.CENTER, 4));
        m_columnPropertyArr.add(new ColumnProperty("编号", "c_depart_no", 50, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("部门名称", "c_depart_name", 200, Gravity.LEFT, 0));

        ColumnAdapter adapterOfColumn = new ColumnAdapter(this) ;
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        // Fills in the context that the constructor left null, before the adapter is configured
        // and queried.
        m_adapterForListView.m_context = this ;
        // Points the adapter at t_depart with the column list above; the remaining strings are SQL
        // fragments passed to the adapter as they are.
        m_adapterForListView.setProperties("部门名称子表", "t_depart", "",
                "c_depart_id", "", "c_depart_no,c_depart_id", m_columnPropertyArr, 0, false, false);
        m_listViewOfData.setAdapter(m_adapterForListView);

        // Only 1 counts as success. On any other value the error text is shown and no listener is
        // attached, so neither the list nor any button responds.
        if (MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1) {
            Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
        else {
            m_listViewOfData.setOnItemClickListener(onItemClickListener);

            m_editInput = (EditText) findViewById(R.id.editText);
            m_editInput.addTextChangedListener(textChangedListener_OfInput);

            ImageButton btnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
            btnGoBack.setOnClickListener(onClickListener_OfGoBack);

            Button btnAdd = (Button) findViewById(R.id.btnAdd);
            btnAdd.setOnClickListener(onClickListener_OfAdd);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data) ;
        if (requestCode == REQUEST_CODE_ADD_INFO && resultCode == RESULT_OK) {
            Bundle b = data.getExtras() ;

            // NewDepart returns the saved id under new_id, and that record is fetched into the
            // shared adapter. A result other than 1 shows the adapter's error text.
            int iNewDepartId = b.getInt("new_id") ;
            if (MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewDepartId) != 1) {
                Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            else {
                // The handler runs on the main looper. The 200 ms delay lets the list take in the
                // new row before it scrolls to the end; with 12 rows this calls setSelection(11).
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
            // Looking columns up by name keeps these reads right if the column order changes. Ids
            // come back as text and are parsed as a double, then rounded, so "3.0" gives 3;
            // non-numeric text throws NumberFormatException.
            int iDepartId = (int)Math.round(Double.parseDouble(
                    m_adapterForListView.getItemTextByColumnNameInDb(position, "c_depart_id"))) ;
            int iShopId = (int)Math.round(Double.parseDouble(
                    m_adapterForListView.getItemTextByColumnNameInDb(position, "c_shop_id"))) ;

            String strDepartNo = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_depart_no") ;
            String strDepartName = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_depart_name") ;

            Intent intent = new Intent();
            intent.putExtra("depart_id", iDepartId);
            intent.putExtra("shop_id", iShopId);
            // The label, such as "D01 Sales", is stored under the key client_name rather than a
            // department-specific key, so callers must read that key.
            intent.putExtra("client_name", strDepartNo + " " + strDepartName);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back returns RESULT_CANCELED with an empty intent, so the caller receives no
            // department extras.
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    private View.OnClickListener onClickListener_OfAdd = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean blEnable = false, blEdit = false ;

            // Group 1 gets both rights directly; other groups query the database.
            if (MainActivity.m_lUserGroupId == 1) {
                blEnable = true ;
                blEdit = true ;
            }
            else {
                ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>() ;
                columnPropertyArr.add(new ColumnProperty("值", "enable", 80, Gravity.CENTER, 4));
                columnPropertyArr.add(new ColumnProperty("值", "edit", 80, Gravity.CENTER, 4));

                String strModuleName = "基础资料" ;
                // Same p_get_module_popedom call as for clients, but with the department item name
                // as the last argument; group 5 gives text starting "p_get_module_popedom 5,0,".
                String strFilter = String.format("p_get_module_popedom %d,0,'%s','%s'",
                        MainActivity.m_lUserGroupId, strModuleName, "部门") ;
                // A separate adapter with enable and edit columns holds the permission row, apart
                // from the list's adapter.
                DbAccessAdapter adapter = new DbAccessAdapter(SelectDepart.this);
                adapter.setProperties("获取权限", "", "", "enable", strFilter, "", columnPropertyArr, 0, false, true);

                // On failure the error text is shown and both flags stay false, so the checks
                // below add a second toast.
                if (MainActivity.m_dbAccess.queryDataForAdapter(adapter) != 1) {
                    Toast.makeText(SelectDepart.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
                }
                else if (adapter.getCount() <= 0) {
                    blEnable = false ;
                    blEdit = false ;
                }
                else {
                    // Only row 0 is read; 0 clears a flag and any other integer sets it. A
                    // non-integer string makes parseInt throw.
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

            // Both flags are required, and each missing one shows the same toast and returns.
            if (! blEnable) {
                Toast.makeText(SelectDepart.this, "没有权限!", Toast.LENGTH_SHORT).show();
                return ;
            }

            if (! blEdit) {
                Toast.makeText(SelectDepart.this, "没有权限!", Toast.LENGTH_SHORT).show();
                return ;
            }

            // The typed text becomes the starting name in NewDepart. blEdit is always true here,
            // because of the return above.
            String strText = m_editInput.getText().toString();
            Intent intent = new Intent();
            intent.setClass(SelectDepart.this, NewDepart.class) ;
            intent.putExtra("new_depart_name", strText);
            intent.putExtra("edit", blEdit);
            startActivityForResult(intent, REQUEST_CODE_ADD_INFO);
        }
    };


    /**
     * Only afterTextChanged does any work.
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
            String strDepartName = m_editInput.getText().toString() ;
            // An empty box clears the filter. Otherwise the text is matched with 3, the index of
            // c_depart_name in m_columnPropertyArr.
            if (strDepartName.length() == 0)
                m_adapterForListView.clearVisibleSelections();
            else
                m_adapterForListView.setVisibleItems(strDepartName, 3);
        }
    };
}
