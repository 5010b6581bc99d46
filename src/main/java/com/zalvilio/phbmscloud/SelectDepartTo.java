/*
 * Lists departments from vw_depart3 and returns the tapped row's id with RESULT_OK, or
 * RESULT_CANCELED when cancel is pressed. The adapter and click listener are attached before the
 * adapter is configured and loaded. A failed load therefore still leaves the list clickable, and
 * cancel always works.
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
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class SelectDepartTo extends Activity {
    private ListView m_listViewOfColumn ;
    private ListView m_listViewOfData ;

    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>() ;
    /**
     * Created at field initialisation with no context; onCreate fills in m_context before the list
     * uses it.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null) ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_depart_to);

        getIntent() ;

        Button btnCancel = (Button)findViewById(R.id.btnCancel) ;
        btnCancel.setOnClickListener(onClickListener_OfCancel);

        m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn) ;
        m_listViewOfData = (ListView)findViewById(R.id.listViewOfData) ;

        m_columnPropertyArr.clear() ;
        m_columnPropertyArr.add(new ColumnProperty("部门ID", "c_depart3_id", 0, Gravity.CENTER, 4));
        m_columnPropertyArr.add(new ColumnProperty("部门名称", "c_depart3_name", 120, Gravity.LEFT, 0));

        ColumnAdapter adapterOfColumn = new ColumnAdapter(this) ;
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        m_adapterForListView.m_context = this ;
        // The adapter is bound to the list before setProperties and the query below, and the query
        // fills that same instance.
        m_listViewOfData.setAdapter(m_adapterForListView);
        m_listViewOfData.setOnItemClickListener(onItemClickListener);

        m_adapterForListView.setProperties("部门名称3子表", "vw_depart3", "", "c_depart3_id",
                "", "", m_columnPropertyArr, 0, false, false);
        // Only 1 counts as success. Otherwise the adapter's error text is shown and the list keeps
        // whatever rows the adapter holds.
        if (MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1) {
            Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The id comes from the adapter's getItemId and is narrowed from long to int, so bits
            // above the low 32 are dropped.
            int iDepartId = (int)m_adapterForListView.getItemId(position) ;
            Intent intent = new Intent();
            intent.putExtra("depart_id", iDepartId);
            setResult(RESULT_OK, intent) ;
            finish();
        }
    };

    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cancel returns an empty intent with RESULT_CANCELED.
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent) ;
            finish();
        }
    };
}
