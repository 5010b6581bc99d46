/*
 * Shows a goods list whose adapter and column set the caller supplies through static fields, and
 * reports back the row the user taps. A short tap returns the row's position under sel with
 * RESULT_OK, and the caller reads that row from the same shared adapter. A long press marks the
 * row current and opens GoodsOperate for its goods id. The activity runs no database query of its
 * own.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;

public class SelectGoodsActivity extends Activity {

    private ListView m_listViewOfColumn ;
    private ListView m_listViewOfData ;

    public static int m_iGoodsId = 0 ;
    public static String m_strGoodsName = "" ;
    /**
     * The caller must set m_columnPropertyArr and m_adapterForListView before starting this
     * activity, because onCreate binds both as they are.
     */
    public static ArrayList<ColumnProperty> m_columnPropertyArr = null ;
    /**
     * Static, so it outlives this activity, and its rows can still be read after finish.
     */
    public static DbAccessAdapter m_adapterForListView = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_goods);

        m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn) ;
        m_listViewOfData = (ListView)findViewById(R.id.listViewOfData) ;

        ImageButton btnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(onClickListener_OfGoBack);

        // The header list and the data list both use the same static adapter.
        ColumnAdapter adapterOfColumn = new ColumnAdapter(this) ;
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        m_listViewOfData.setAdapter(m_adapterForListView);
        m_listViewOfData.setOnItemClickListener(onItemClickListener);
        m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener) ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy() ;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position indexes the shared static adapter, so the caller can read the chosen
            // row from it directly.
            Intent intent = new Intent();
            intent.putExtra("sel", position);     //关联数据列表中的记录号
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // setCurRow marks the long-pressed row on the shared adapter before its goods id is
            // read.
            m_adapterForListView.setCurRow(position);
            String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id") ;
            // The id text goes through MainActivity.StringToDouble and is cast to int. Only a
            // positive id opens GoodsOperate, so 0 or a negative value does nothing beyond
            // setCurRow.
            int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);
            if (iGoodsId > 0) {
                Intent intent = new Intent();
                intent.setClass(SelectGoodsActivity.this, GoodsOperate.class);
                intent.putExtra("goods_id", iGoodsId);
                startActivity(intent);
            }
            // Returning true consumes the long press, so the item click listener does not also run
            // and close the activity.
            return true ;
        }
    } ;

    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back returns RESULT_CANCELED with an empty intent and no sel extra.
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent) ;
            finish();
        }
    };


}
