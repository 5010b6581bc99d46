/*
 * Shows a two-column pick list of records loaded through MainActivity.m_dbAccess, lets the user
 * narrow it by typing, and returns the tapped row to the caller with setResult. The launching
 * intent supplies the query, table, index and name columns, filter, sort order and procedure flag.
 * onCreate builds one column list and hands it to both the header adapter and the data adapter, so
 * the header and the rows describe the same two columns. The Add button checks permission, then
 * opens NewBaseInfo for a fixed set of tables. onActivityResult inserts the typed value with
 * sqlNewRcd, loads the new row into the same adapter and scrolls to it.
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
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class DialogItemSelect extends Activity {

    /**
     * Column layout shared by the header adapter and m_adapterForListView. Index 0 is the id
     * column, which onItemClick parses as the record id. Index 1 is the display column, which
     * onItemClick returns as the name and the text filter searches.
     */
    private ArrayList<ColumnProperty> m_columnPropertyArr =new ArrayList<ColumnProperty>();
    private ListView m_listViewOfColumn ;
    private ListView m_listViewOfData ;
    /**
     * Built with a null context; onCreate sets m_context before the first query runs.
     */
    private DbAccessAdapter m_adapterForListView =new DbAccessAdapter(null);

    private EditText m_editInput ;

    /**
     * Marks the NewBaseInfo launch; onActivityResult ignores results carrying any other request
     * code.
     */
    private static final int REQUEST_CODE_ADD_INFO = 1299;

    String m_strQueryName ="";
    /**
     * Query name used both for inserting new records and for the permission lookup; when it is
     * empty, Add only shows a refusal toast.
     */
    String m_strQueryNameForNew ="";
    String m_strTableName ="";
    String m_strIndexColumnName ="";
    String m_strColumnName ="";
    String m_strColumnNameInDb ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_item_select);

        // Each extra read below replaces the field's empty-string default, and an extra the caller
        // did not send comes back as null.
        Intent intent = getIntent();
        String strTitle = intent.getStringExtra("title");
        m_strQueryName = intent.getStringExtra("query_name");
        m_strQueryNameForNew = intent.getStringExtra("query_name_for_new");
        m_strTableName = intent.getStringExtra("table_name");
        m_strIndexColumnName = intent.getStringExtra("index_column");
        m_strColumnName = intent.getStringExtra("column_name");
        m_strColumnNameInDb = intent.getStringExtra("column_name_in_db");
        String filter = intent.getStringExtra("filter");
        String orderBy = intent.getStringExtra("order_by");

        TextView txtTitle =  (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(strTitle);

        boolean blIsProcedure = intent.getBooleanExtra("is_procedure",false);

        m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);

        //设置列表内容

        m_columnPropertyArr.clear();
        // The index column uses its own name for both the caption and the database column and is
        // given width 0. The name column is 160 wide with caption and database name taken from
        // separate extras.
        m_columnPropertyArr.add(new ColumnProperty(m_strIndexColumnName,m_strIndexColumnName,0, Gravity.CENTER, 4));
        m_columnPropertyArr.add(new ColumnProperty(m_strColumnName,m_strColumnNameInDb,160, Gravity.LEFT, 0));
        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        // The header adapter gets the data adapter as well as the column list, tying both lists to
        // the same columns.
        adapterOfColumn.setColumnProperty(m_columnPropertyArr,m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        //从数据库获取数据显示在列表

        m_adapterForListView.m_context = this;
        // The adapter gets no key value and no context beyond m_context; filter, order and the
        // is_procedure flag come straight from the caller's extras.
        m_adapterForListView.setProperties(m_strQueryName,m_strTableName,"",m_strIndexColumnName,filter,orderBy,m_columnPropertyArr,0,false,blIsProcedure);
        m_listViewOfData.setAdapter(m_adapterForListView);
        // A return of 1 means the load succeeded. Any other value shows the adapter's error text,
        // but the dialog stays open.
        if(MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView)!=1) {
            Toast.makeText(this,m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        }

        m_listViewOfData.setOnItemClickListener(onItemClickListener);
        ImageButton btnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(onClickListener_OfGoBack);
        Button btnAdd = (Button)findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(onClickListener_OfAdd);

        m_editInput = (EditText)findViewById(R.id.editText);
        // Every edit of the search box refilters the list; see afterTextChanged.
        m_editInput.addTextChangedListener(textChangedListener_OfInput);

        //不能添加的表
        if(m_strTableName.equals("vw_goodstype1") || m_strTableName.equals("vw_vendor")
            || m_strTableName.equals("t_vendor")|| m_strTableName.equals("t_edit_log")){
            ((Button)findViewById(R.id.btnAdd)).setVisibility(View.GONE);
        }

    }

    //条目点按处理

    private AdapterView.OnItemClickListener onItemClickListener =new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Column 0 text becomes a double through MainActivity.StringToDouble and the cast to
            // int drops any fraction, so 42.9 would give rcd_id 42.
            int index = (int)MainActivity.StringToDouble(m_adapterForListView.getItemText(position,0));
            String name_value = m_adapterForListView.getItemText(position,1);
            Intent intent = new Intent();
            intent.putExtra("rcd_id",index);
            intent.putExtra("name_value",name_value);
            // The caller reads rcd_id and name_value from this intent under RESULT_OK.
            DialogItemSelect.this.setResult(RESULT_OK, intent);
            DialogItemSelect.this.finish();
        }
    };

    //返回点按处理

    private View.OnClickListener onClickListener_OfGoBack =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Cancelling returns an intent with no extras, so the caller must check the result
            // code before reading any extras.
            DialogItemSelect.this.setResult(RESULT_CANCELED, intent);
            DialogItemSelect.this.finish();
        }
    };

    //添加点按处理

    private View.OnClickListener onClickListener_OfAdd =new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            // Without an insert query there is nothing to run, so Add stops here with a toast.
            if(m_strQueryNameForNew.isEmpty()){
                //没有新建用的查询名，不允许添加
                Toast.makeText(DialogItemSelect.this,"不允许添加！",Toast.LENGTH_SHORT).show();

            } else {

            //判断权限

            boolean blEnable =false;
            boolean blEdit =false;

            // User group 1 gets both rights without querying the server.
            if(MainActivity.m_lUserGroupId ==1){
                blEnable =true;
                blEdit =true;
            }else {

                ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
                String strModuleName = "基础资料";
                columnPropertyArr1.add(new ColumnProperty("值", "enable", 80, Gravity.CENTER, 4));
                columnPropertyArr1.add(new ColumnProperty("值", "edit", 80, Gravity.CENTER, 4));
                // Calls p_get_module_popedom with the user's group id, the fixed module name and
                // the insert query name. Single quotes are doubled so each string stays inside its
                // SQL literal, e.g. O'Brien becomes O''Brien.
                String strFilter1 = String.format("p_get_module_popedom %d,0,'%s','%s'", MainActivity.m_lUserGroupId, strModuleName.replace("'", "''"), m_strQueryNameForNew.replace("'", "''"));
                DbAccessAdapter adapter1 = new DbAccessAdapter(DialogItemSelect.this);
                // The final true sets the procedure flag, the same flag onCreate takes from
                // is_procedure. Only the enable and edit columns are read back.
                adapter1.setProperties("获取权限", "", "", "enable", strFilter1, "", columnPropertyArr1, 0, false, true);
                // If the query fails, both flags stay false, so the user sees this error toast and
                // then the "no permission" toast below.
                if (MainActivity.m_dbAccess.queryDataForAdapter(adapter1) != 1) {
                    Toast.makeText(DialogItemSelect.this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
                } else if(adapter1.getCount()>0)  {

                    // Only the first row counts, and any nonzero integer grants the right, e.g. 2
                    // grants it and 0 denies it.
                    if (Integer.parseInt(adapter1.getFormatedItemTextByColumnNameInDb(0, "enable")) == 0) {
                        blEnable = false;
                    } else {
                        blEnable = true;
                    }
                    if (Integer.parseInt(adapter1.getFormatedItemTextByColumnNameInDb(0, "edit")) == 0) {
                        blEdit = false;
                    } else {
                        blEdit = true;
                    }

                }else {
                    // An empty result denies both rights.
                    blEnable =false;
                    blEdit = false;
                }
            }
            // Adding needs both enable and edit; if either is false, the same toast is shown.
            if(blEnable ==false){
                Toast.makeText(DialogItemSelect.this,"没有权限!",Toast.LENGTH_SHORT).show();
            }else if(blEdit ==false){
                Toast.makeText(DialogItemSelect.this,"没有权限!",Toast.LENGTH_SHORT).show();
            }else {

                // Whatever the user typed to filter the list is passed to NewBaseInfo as old_text,
                // so the new entry can start from the search text.
                String strText = m_editInput.getText().toString();

                //进入信息添加Activity

                Intent intent = new Intent();
                // Only these seven table names open NewBaseInfo. Each sends the title as the add
                // prefix plus its own label. For any other table, Add does nothing further once
                // permission passes.
                if (m_strTableName.equals("t_goodsunit")) {
                    intent.setClass(DialogItemSelect.this, NewBaseInfo.class);
                    String strTitle = "数量单位";
                    intent.putExtra("title", "添加" + strTitle);
                    intent.putExtra("label", strTitle);
                    intent.putExtra("old_text", strText);
                    startActivityForResult(intent, REQUEST_CODE_ADD_INFO);
                } else if (m_strTableName.equals("t_goodsarea")) {
                    intent.setClass(DialogItemSelect.this, NewBaseInfo.class);
                    String strTitle = "产地";
                    intent.putExtra("title", "添加" + strTitle);
                    intent.putExtra("label", strTitle);
                    intent.putExtra("old_text", strText);
                    startActivityForResult(intent, REQUEST_CODE_ADD_INFO);
                } else if (m_strTableName.equals("t_color")) {
                    intent.setClass(DialogItemSelect.this, NewBaseInfo.class);
                    String strTitle = "颜色";
                    intent.putExtra("title", "添加" + strTitle);
                    intent.putExtra("label", strTitle);
                    intent.putExtra("old_text", strText);
                    startActivityForResult(intent, REQUEST_CODE_ADD_INFO);
                } else if (m_strTableName.equals("t_goodsmark")) {
                    intent.setClass(DialogItemSelect.this, NewBaseInfo.class);
                    String strTitle = "品牌";
                    intent.putExtra("title", "添加" + strTitle);
                    intent.putExtra("label", strTitle);
                    intent.putExtra("old_text", strText);
                    startActivityForResult(intent, REQUEST_CODE_ADD_INFO);
                } else if (m_strTableName.equals("t_standposi")) {
                    intent.setClass(DialogItemSelect.this, NewBaseInfo.class);
                    String strTitle = "库位";
                    intent.putExtra("title", "添加" + strTitle);
                    intent.putExtra("label", strTitle);
                    intent.putExtra("old_text", strText);
                    startActivityForResult(intent, REQUEST_CODE_ADD_INFO);
                } else if (m_strTableName.equals("t_duty")) {
                    intent.setClass(DialogItemSelect.this, NewBaseInfo.class);
                    String strTitle = "职务";
                    intent.putExtra("title", "添加" + strTitle);
                    intent.putExtra("label", strTitle);
                    intent.putExtra("old_text", strText);
                    startActivityForResult(intent, REQUEST_CODE_ADD_INFO);
                } else if (m_strTableName.equals("t_payout_reson")) {
                    intent.setClass(DialogItemSelect.this, NewBaseInfo.class);
                    String strTitle = "费用类别";
                    intent.putExtra("title", "添加" + strTitle);
                    intent.putExtra("label", strTitle);
                    intent.putExtra("old_text", strText);
                    startActivityForResult(intent, REQUEST_CODE_ADD_INFO);
                }

            }
        }
        }
    };

    //返回处理

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A canceled or unrelated result falls through both checks below and changes nothing.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode ==REQUEST_CODE_ADD_INFO ) {

            if (resultCode==RESULT_OK) {

                // The text entered in NewBaseInfo comes back under input_text.
                String strText = data.getExtras().getString("input_text");

                //更新数据库

                String columns = m_strColumnNameInDb;
                //单引号转义后再拼入SQL
                String values =String.format(" values (\'%s\')",strText == null ? null : strText.replace("'", "''"));
                // Inserts one value into m_strColumnNameInDb with the quote-doubled text. For
                // example, Red becomes the clause " values ('Red')". The new record id comes back
                // as the result.
                int iNewId =MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo,m_strQueryNameForNew,m_strTableName,m_strIndexColumnName,columns,values,"");

                // An id of 0 or below means the insert failed, and the error text is read from the
                // shared login info rather than the adapter.
                if(iNewId<=0){
                    Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                    return;
                }

                //显示并定位新加数据行
                if (MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewId ) != 1) {
                    Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
                }else{
                    //向下滚动到添加的行
                    Handler hl = new Handler();
                    // Selects the last position, where the newly loaded row is expected. The 200
                    // ms delay gives the ListView time to take in the adapter change first.
                    hl.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1);
                        }
                    }, 200L);
                }

            }
        }
    }

    //输入内容变化处理

    TextWatcher textChangedListener_OfInput = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

            // Reads the box directly rather than using s; both hold the same text here.
            String strInput =m_editInput.getText().toString();
            // Empty input clears the filter. Otherwise setVisibleItems matches the text against
            // column 1, the name column.
            if(strInput.length()==0){
                m_adapterForListView.clearVisibleSelections();
            }else
            {
                m_adapterForListView.setVisibleItems(strInput,1);
            }

        }

        // Required by TextWatcher; all filtering happens in afterTextChanged.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }
    };

}
