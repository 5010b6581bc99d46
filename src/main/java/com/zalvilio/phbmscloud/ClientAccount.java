/*
 * Shows a receivable-per-client table read from the view vw_client_should_pay, lets the user
 * narrow it by typing a client name, and opens ClientPay for the tapped client. onCreate defines
 * the three columns and binds one DbAccessAdapter to both the header list and the data list. It
 * then loads that adapter through MainActivity.m_dbAccess, and only when the load returns 1 are
 * the row click and the text filter wired up. The tapped position is kept in mCurRow so that
 * onActivityResult can re-read just that row after ClientPay closes and refresh the footer total.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

// 应收帐款统计表
public class ClientAccount extends Activity {
    
    // 对listView进行初始化，添加列表项的内容组织形式，以及listView各行的响应动作。
    private int mCurRow = -1;
    /**
     * Two lists: one draws the column headers from m_columnPropertyArr, the other draws the data
     * rows from m_adapterForListView.
     */
    private ListView m_listViewOfColumn, m_listViewOfData;
    private EditText m_editInput;
    /**
     * Order matters: index 1 is the client name column that the text filter and the click handler
     * read by position.
     */
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();	// 列属性集
    /**
     * Shared by the header adapter, the data list and the database query; its context is set in
     * onCreate before it is loaded.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);

    /**
     * Permission flags received from the caller and passed on unchanged to ClientPay.
     */
    boolean	m_blCanEdit = false;
    boolean 	m_blCanApprove = false;
    
    //接口变量,用于接收来自Activity的返回值
    private static final int REQUEST_CODE_CLIENT_PAY	= 40001;

    // 各listItem响应
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            // The row is marked in the adapter and remembered here because onActivityResult
            // re-reads the record at mCurRow when ClientPay returns.
            m_adapterForListView.setCurRow(position);
            mCurRow = position;

            // The adapter's item id is the c_client_id key column named in setProperties, narrowed
            // to int for the extra.
            int iClientId = (int) m_adapterForListView.getItemId(position);
            String strClientName = m_adapterForListView.getItemText(position, 1);

            Intent intent = new Intent();
            intent.setClass(ClientAccount.this, ClientPay.class);
            intent.putExtra("client_id", iClientId);
            intent.putExtra("client_name", strClientName);
            intent.putExtra("edit", m_blCanEdit);
            intent.putExtra("approve",m_blCanApprove);
            startActivityForResult(intent, REQUEST_CODE_CLIENT_PAY);
        }
    };

    // 文字输入框内容响应代码
    TextWatcher textChangedListener_OfInput = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // An empty box restores the full list; any other text is passed with column index 1,
            // so matching runs against the client name column.
            String strClientName = m_editInput.getText().toString();
            if(strClientName.length() == 0){
                m_adapterForListView.clearVisibleSelections();
            }else {
                m_adapterForListView.setVisibleItems(strClientName, 1);
            }
        }

        public void onTextChanged(CharSequence s, int begin, int before, int count) {}

        public void beforeTextChanged(CharSequence s, int begin, int before,	int count){}
    };

    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // The caller receives RESULT_CANCELED with an empty intent.
            setResult(RESULT_CANCELED, intent);

            finish();
        }
    };

    // 响应框架程序
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_account);

        Intent intent = getIntent();
        // Both flags default to false when the caller does not supply them, and that false is what
        // reaches ClientPay.
        m_blCanEdit = intent.getBooleanExtra("edit",false);
        m_blCanApprove = intent.getBooleanExtra("approve",false);
        
        // 按钮响应
        ImageButton btnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(onClickListener_OfGoBack);

        m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);

        m_columnPropertyArr.clear();
        // The key column has width 0, so it is fetched for getItemId but not shown.
        m_columnPropertyArr.add(new ColumnProperty("", "c_client_id", 0, 5, 4));
        m_columnPropertyArr.add(new ColumnProperty("客户", "c_client", 240, 3, 0));
        m_columnPropertyArr.add(new ColumnProperty("应收金额", "c_money", 80, 5, 5));

        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        // The header adapter gets the data adapter too, so both lists lay out from the same column
        // set.
        adapterOfColumn.setColumnProperty( m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        // adapter初始化
        m_adapterForListView.m_context = this;
        // Arguments name the title, the view to read, the key column c_client_id and the ordering
        // by client name ascending.
        m_adapterForListView.setProperties("应收账款统计", "vw_client_should_pay", "", "c_client_id", "", "c_client asc",
                m_columnPropertyArr, 0, false, false);

        m_listViewOfData.setAdapter(m_adapterForListView);

        // 从数据库中读取。
        if ( MainActivity.m_dbAccess.queryDataForAdapter( m_adapterForListView) != 1 ) {

            // On failure the adapter's error text is shown and no listeners are attached, so rows
            // cannot be tapped and m_editInput stays null.
            Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }else{
            // 显示总数
            ShowRowCountAndAmount();

            // 设置各项响应
            m_listViewOfData.setOnItemClickListener(onItemClickListener);
            m_editInput = (EditText)findViewById(R.id.editText);
            m_editInput.addTextChangedListener(textChangedListener_OfInput);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            case REQUEST_CODE_CLIENT_PAY:{
                // 重新读取当前行
                if ( MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, mCurRow) != 1 ) {
                    Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
                }
                m_adapterForListView.notifyDataSetChanged();
                ShowRowCountAndAmount();
                break;
            }
        }
    }

    void ShowRowCountAndAmount(){
        // Example: 3 rows whose c_money values add to 1250.5 give a footer reading 3行 and 1250.50;
        // the sum is taken over the column found by its database name c_money.
        String strTotal = String.format("合计 :      %d行        总应付金额: %.2f",
                m_adapterForListView.getCount(),
                m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_money")));

        TextView textView = (TextView) findViewById(R.id.textSum);
        textView.setText(strTotal);
    }

}
