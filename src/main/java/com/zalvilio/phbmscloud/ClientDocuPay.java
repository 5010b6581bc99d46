/*
 * Lists one client's unpaid outgoing documents and lets the user pick one to settle, handing its
 * id, type id and amount back to the caller. onCreate takes client_id from the intent, builds a
 * filter on that id with c_payed = 0, and loads vw_docuout_full ordered by time into the adapter
 * shared with the header list. A tap is accepted only for an approved, unpaid row, which ends the
 * screen with RESULT_OK; the cancel button ends it with RESULT_CANCELED.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class ClientDocuPay extends Activity {
    // 列表相关的变量
    private ListView m_listViewOfColumn, m_listViewOfData;
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();	// 列属性集
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);

    // 筛选单据的客户
    int m_iClientId = 0;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            // The item id is the c_docuout_id key column given to setProperties.
            int	iDocuId	 = (int)m_adapterForListView.getItemId(position);
            String strDocuTypeId = m_adapterForListView.getItemTextByColumnNameInDb(position,"c_docutype_id");
            // Cells come back as text that may hold a decimal form, so they are parsed as double
            // and truncated, e.g. "3.0" becomes 3.
            int		iDocuTypeId = (int)Double.parseDouble( strDocuTypeId);
            String strApprove = m_adapterForListView.getItemTextByColumnNameInDb(position,"c_approve");
            String strAmount = m_adapterForListView.getItemTextByColumnNameInDb(position,"c_out_total_amt_of_tax");

            // Unapproved rows are refused first; only an approved row goes on to the paid check.
            if( (int)Double.parseDouble(strApprove) == 0 ){
                Toast.makeText(ClientDocuPay.this , "未审批的单据不能结算!", Toast.LENGTH_SHORT).show();
            }else{
                String strPayed = m_adapterForListView.getItemTextByColumnNameInDb(position,"c_payed");
                // Any nonzero paid flag blocks selection, so the row state is checked again at tap
                // time even though the filter already asks for c_payed = 0.
                if( (int)Double.parseDouble(strPayed) != 0 ){
                    Toast.makeText(ClientDocuPay.this , "该单据已经结算!", Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("docu_id", iDocuId);
                    intent.putExtra("docutype_id", iDocuTypeId);
                    // The amount text is converted through MainActivity.StringToDouble and
                    // returned as a double extra alongside the two ids.
                    intent.putExtra("amount", MainActivity. StringToDouble(strAmount));
                    setResult(android.app.Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    };

    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            setResult(android.app.Activity.RESULT_CANCELED, intent);

            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_docu_pay);

        Intent intent = getIntent();
        m_iClientId = intent.getIntExtra("client_id", 0);

        // 按钮响应
        Button btnCancel = (Button) findViewById(R.id.btnCancel);			// “撤消”按钮
        btnCancel.setOnClickListener(onClickListener_OfCancel);

        m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);

        m_columnPropertyArr.clear();
        // The id, type id and paid columns have width 0: they are loaded so the click handler can
        // read them by database name, but they are not displayed.
        m_columnPropertyArr.add(new ColumnProperty("c_docuout_id", "c_docuout_id", 0, 17, 4));
        m_columnPropertyArr.add(new ColumnProperty("c_docutype_id", "c_docutype_id", 0, 17, 4));
        m_columnPropertyArr.add(new ColumnProperty("单据类别", "c_docutype_name", 100, 3, 0));
        m_columnPropertyArr.add(new ColumnProperty("时间", "c_time", 95, 17, 22));
        m_columnPropertyArr.add(new ColumnProperty("金额", "c_out_total_amt_of_tax", 80, 5, 6));
        m_columnPropertyArr.add(new ColumnProperty("审批", "c_approve", 50, 17, 19));
        m_columnPropertyArr.add(new ColumnProperty("结算", "c_payed", 0, 17, 4));

        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        adapterOfColumn.setColumnProperty( m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        // Example: client 12 yields the filter "c_client_id = 12 and c_payed = 0".
        String	strFilter = String.format("c_client_id = %d and c_payed = 0", m_iClientId);

        // adapter初始化
        m_adapterForListView.m_context = this;
        m_adapterForListView.setProperties("客户单据", "vw_docuout_full",
                "", "c_docuout_id", strFilter, "c_time",
                m_columnPropertyArr, 0, false, false);

        m_listViewOfData.setAdapter(m_adapterForListView);

        // 设置响应
        m_listViewOfData.setOnItemClickListener(onItemClickListener);

        // 从数据库中读取。
        m_adapterForListView.setProperties("客户单据", "vw_docuout_full",
                "", "c_docuout_id", strFilter, "c_time",
                m_columnPropertyArr, 0, false, false);
        // Any return other than 1 counts as a failed load; the adapter's message is shown and the
        // screen stays open.
        if ( MainActivity.m_dbAccess.queryDataForAdapter( m_adapterForListView) != 1 ) {
            Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }
    }

}
