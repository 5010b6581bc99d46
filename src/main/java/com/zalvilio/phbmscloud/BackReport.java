/*
 * Lists returned goods summed per item over a chosen date range, with a row count and quantity and
 * amount totals shown underneath. Each preset range button, and the custom range sent back by
 * SelectTimeSpan, fills the shared m_strTimeFrom and m_strTimeTo fields. It then builds the same
 * p_goods_back_stat command from the shop and department ids held in MainActivity, loads it into
 * m_adapterForListView through MainActivity.m_dbAccess, and refreshes the totals line. Tapping a
 * row opens BackRecord for that item with the range last loaded. A long press opens GoodsInfoGo,
 * whose answer onActivityResult routes to a further screen after a per-module permission check.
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

/*******************************************
*功能说明：退货统计（按货品汇总）。
*
********************************************/
public class BackReport extends Activity {

    /**
     * Header list; its adapter draws the column titles from m_columnPropertyArr.
     */
    private ListView m_listViewOfColumn;
    /**
     * Data list bound to m_adapterForListView; the totals line counts and sums the rows this list
     * shows.
     */
    private ListView m_listViewOfData;

    //本地的一些成员变量
    //存储列的属性
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    /**
     * One adapter is shared by the header adapter, the data list, every query and the totals line.
     * It is built without a context, and onCreate assigns the context before attaching the adapter
     * to the data list.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);

    /**
     * Start of the range last chosen, as yyyy-MM-dd; kept so a row tap can pass the same range on
     * to BackRecord. It stays empty until a range has been picked, so a tap before that passes
     * empty strings.
     */
    private String m_strTimeFrom = "";
    /**
     * End of the range, written with 23:59:59 so the whole last day falls inside it.
     */
    private String m_strTimeTo = "";

    /**
     * Request code for the long-press GoodsInfoGo screen; onActivityResult uses this value to tell
     * its answer apart from a time-span answer.
     */
    private static final int REQUEST_CODE_GOODS_INFO_GO = 999901;
    /**
     * Request code for SelectTimeSpan; only a RESULT_OK answer under this code reloads the report.
     */
    public static final int REQUEST_CODE_SELECT_TIME_SPAN = 901;

    /**
     * Wires every button, defines the column set once and binds both lists. No query runs here, so
     * rows appear only after a range is picked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_report);

        ((ImageButton)findViewById(R.id.btnGoBack)).setOnClickListener(onClickListener_OfGoBack);
        ((Button)findViewById(R.id.btnToday)).setOnClickListener(onClickListener_OfToday);
        ((Button)findViewById(R.id.btnYesterday)).setOnClickListener(onClickListener_OfYesterday);
        ((Button)findViewById(R.id.btnTheDayBeforeYesterday)).setOnClickListener(onClickListener_OfTheDayBeforeYesterday);
        ((Button)findViewById(R.id.btnThisWeek)).setOnClickListener(onClickListener_OfThisWeek);
        ((Button)findViewById(R.id.btnLastWeek)).setOnClickListener(onClickListener_OfLastWeek);
        ((Button)findViewById(R.id.btnThisMonth)).setOnClickListener(onClickListener_OfThisMonth);
        ((Button)findViewById(R.id.btnLastMonth)).setOnClickListener(onClickListener_OfLastMonth);
        ((Button)findViewById(R.id.btnThisYear)).setOnClickListener(onClickListener_OfThisYear);
        ((Button)findViewById(R.id.btnTimeSpan)).setOnClickListener(onClickListener_OfTimeSpan);

        m_listViewOfColumn = (ListView)findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView)findViewById(R.id.listViewOfData);

        //配置明细列表
        //设置列属性
        m_columnPropertyArr.clear();
        // Each column pairs a title with the name of a column the query returns. The row handlers
        // and the totals line also look up c_goods_id, c_goods_name, c_barcode, c_qty and
        // c_in_taxamount by name, so renaming any of them here breaks those lookups.
        m_columnPropertyArr.add(new ColumnProperty("资料ID","c_goods_id", 60, Gravity.CENTER, 4));
        m_columnPropertyArr.add(new ColumnProperty("货品名称","c_goods_name", 100, Gravity.LEFT, 0));
        m_columnPropertyArr.add(new ColumnProperty("条码","c_barcode", 0, Gravity.CENTER, 0));
        m_columnPropertyArr.add(new ColumnProperty("单位","c_goodsunit_name", 0, Gravity.CENTER, 0));
        m_columnPropertyArr.add(new ColumnProperty("规格","c_goods_packspec", 0, Gravity.LEFT, 0));
        // Quantity and the amount column below are the two columns ShowRowCountAndAmount sums.
        m_columnPropertyArr.add(new ColumnProperty("数量","c_qty", 70, Gravity.RIGHT, 6));
        m_columnPropertyArr.add(new ColumnProperty("金额","c_in_taxamount", 70, Gravity.RIGHT, 6));

        //设置列名头
        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        // The header adapter receives the data adapter as well as the column list, which ties the
        // header and the data to one column set.
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        //设置明细列表
        m_adapterForListView.m_context = this;
        // The context was assigned just above, so it is in place before the list is given the
        // adapter.
        m_listViewOfData.setAdapter(m_adapterForListView);
        // A short tap drills into the return records, and a long press opens the goods-info
        // chooser.
        m_listViewOfData.setOnItemClickListener(onItemClickListener);
        m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
    }

    /**
     * Handles two kinds of answer: a custom date range, which reloads the report, and a choice
     * from GoodsInfoGo, which opens a further screen for the long-pressed item.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled range pick skips this branch and leaves the previous range and rows
        // untouched.
        if (requestCode == REQUEST_CODE_SELECT_TIME_SPAN && resultCode == RESULT_OK) {
            //获取时段
            Bundle bundle = data.getExtras();
            m_strTimeFrom = bundle.getString("time_from");
            m_strTimeTo = bundle.getString("time_to");

            // The range text comes from another screen, so single quotes are doubled before it
            // goes inside the quoted literals. The preset buttons build their dates from Calendar
            // numbers, which give only digits, dashes, a space and colons.
            String strFilter = String.format("p_goods_back_stat %d,%d,'%s','%s',0,0,0,0,0,0", MainActivity.m_lShopId, MainActivity.m_lDepartId, escapeSqlLiteral(m_strTimeFrom), escapeSqlLiteral(m_strTimeTo));
            // Uses the same arguments as the preset buttons except for the command text, so every
            // kind of range fills the list the same way, keyed on c_goods_id.
            m_adapterForListView.setProperties("退货统计(按货品汇总)", "", "", "c_goods_id", strFilter, "", m_columnPropertyArr, 0, false, true);
            // A return of 1 means the load worked; any other value shows the error text the
            // adapter holds.
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet != 1) {
                Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }

            // Runs even after a failed load, so the totals reflect whatever rows the adapter holds
            // afterward.
            ShowRowCountAndAmount();
        }
        else if (requestCode == REQUEST_CODE_GOODS_INFO_GO && data != null) {
            Bundle bundle = data.getExtras();
            bundle.getInt("record_id");
            // The goods id read back from the returned extras; every branch below forwards it as
            // goods_id.
            int goodsId = bundle.getInt("goods_id");
            // One Intent is shared by whichever branch matches, and that branch sets its target
            // class.
            Intent intent = new Intent();
            boolean blEnable;

            // The result code names the chosen destination. Most branches first ask MainActivity
            // whether the named module is enabled and, if it is not, show a toast and open
            // nothing.
            if (resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO) {
                // This branch and the picture branch pass the same module name to the permission
                // check.
                blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
                if(blEnable == false){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else {
                    intent.setClass(this, GoodsOperate.class);
                    intent.putExtra("goods_id", goodsId);
                    startActivity(intent);
                }
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT) {
                blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
                if(blEnable == false){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The report branches all open SimpleReport and differ only in the title extra
                    // and in the module they check.
                    intent.setClass(this, SimpleReport.class);
                    intent.putExtra("title", "货品进出明细");
                    intent.putExtra("goods_id", goodsId);
                    startActivity(intent);
                }
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD) {
                blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
                if(blEnable == false){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else {
                    intent.setClass(this, SimpleReport.class);
                    intent.putExtra("title", "查看进货记录");
                    intent.putExtra("goods_id", goodsId);
                    startActivity(intent);
                }
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD) {
                blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
                if(blEnable == false){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else {
                    intent.setClass(this, SimpleReport.class);
                    intent.putExtra("title", "查看退货记录");
                    intent.putExtra("goods_id", goodsId);
                    startActivity(intent);
                }
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD) {
                blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
                if(blEnable == false){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else {
                    intent.setClass(this, SimpleReport.class);
                    intent.putExtra("title", "查看销售记录");
                    intent.putExtra("goods_id", goodsId);
                    startActivity(intent);
                }
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD) {
                blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
                if(blEnable == false){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else {
                    intent.setClass(this, SimpleReport.class);
                    intent.putExtra("title", "查看领用记录");
                    intent.putExtra("goods_id", goodsId);
                    startActivity(intent);
                }
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD) {
                blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
                if(blEnable == false){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else {
                    intent.setClass(this, SimpleReport.class);
                    intent.putExtra("title", "查看报损记录");
                    intent.putExtra("goods_id", goodsId);
                    startActivity(intent);
                }
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD) {
                blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
                if(blEnable == false){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else {
                    intent.setClass(this, SimpleReport.class);
                    intent.putExtra("title", "查看期初库存");
                    intent.putExtra("goods_id", goodsId);
                    startActivity(intent);
                }
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE) {
                // This destination opens SimpleReport with no permission check.
                intent.setClass(this, SimpleReport.class);
                intent.putExtra("title", "查看部门库存");
                intent.putExtra("goods_id", goodsId);
                startActivity(intent);
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE) {
                blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
                if(blEnable == false){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else {
                    intent.setClass(this, SimpleReport.class);
                    intent.putExtra("title", "客户价格表");
                    intent.putExtra("goods_id", goodsId);
                    startActivity(intent);
                }
            }
            else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE) {
                blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料");
                if(blEnable == false){
                    Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Opens GoodsPicture instead of SimpleReport, guarded by the same module check
                    // as the first branch.
                    intent.setClass(this, GoodsPicture.class);
                    intent.putExtra("title", "查看部门库存");
                    intent.putExtra("goods_id", goodsId);
                    startActivity(intent);
                }
            }
        }
    }

    //明细单击
    private AdapterView.OnItemClickListener onItemClickListener  = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // Marks the tapped row as current in the adapter before reading its values.
            m_adapterForListView.setCurRow(position);
            // The adapter's item id for the row is used as the goods id, narrowed from long to
            // int.
            int iGoodsId = (int)m_adapterForListView.getItemId(position);
            // Name and barcode are read by result column name, so they follow the column
            // definitions in onCreate.
            String strGoodsName = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_name");
            String strBarcode = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_barcode");

            //打开查看单笔退货记录
            Intent intent = new Intent();
            intent.setClass(BackReport.this, BackRecord.class);
            intent.putExtra("goods_id", iGoodsId);
            intent.putExtra("goods_name", strGoodsName);
            intent.putExtra("barcode", strBarcode);
            // Passes on the range last loaded, so the detail screen covers the same period as the
            // summary row; before any load these are empty strings.
            intent.putExtra("time_from", m_strTimeFrom);
            intent.putExtra("time_to", m_strTimeTo);
            startActivity(intent);
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener  = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Marks the row current, as a short tap does.
            m_adapterForListView.setCurRow(position);

            // Here the goods id comes from the cell text, not the item id. It is converted to a
            // number by MainActivity.StringToDouble and cast to int, which drops any fraction.
            String strGoodsId = m_adapterForListView.getItemTextByColumnNameInDb(position, "c_goods_id");
            int iGoodsId = (int)MainActivity.StringToDouble(strGoodsId);

            //打开查看货品资料界面
            Intent intent = new Intent();
            intent.setClass(BackReport.this, GoodsInfoGo.class);
            intent.putExtra("goods_id", iGoodsId);
            // Always 0 when GoodsInfoGo is opened from this list.
            intent.putExtra("record_id", 0);    //序号值假设为0
            intent.putExtra("see_edit_log", false);
            // Started for a result, so the destination picked there comes back to onActivityResult
            // under REQUEST_CODE_GOODS_INFO_GO.
            startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);
            // Returning true consumes the long press, so the item click listener does not also
            // fire for it.
            return true;
        }
    };

    //单击返回
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Reports RESULT_CANCELED with an empty Intent to the screen that started this one,
            // then closes.
            BackReport.this.setResult(Activity.RESULT_CANCELED, intent);
            BackReport.this.finish();
        }
    };

    //今天
    private View.OnClickListener onClickListener_OfToday = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
            // Calendar.MONTH counts from 0, hence the + 1; zero padding writes month 3, day 7 as
            // 03-07.
            m_strTimeFrom = String.format("%d-%02d-%02d", ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DATE));
            // Same day as the start, closed at 23:59:59 so returns made up to that day's last
            // second fall inside.
            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DATE));
            // Command shape shared by every range: procedure name, shop id, department id, the two
            // quoted dates, then six zeros.
            String strFilter = String.format("p_goods_back_stat %d,%d,'%s','%s',0,0,0,0,0,0", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
            m_adapterForListView.setProperties("退货统计(按货品汇总)", "", "", "c_goods_id", strFilter, "", m_columnPropertyArr, 0, false, true);
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet != 1) {
                Toast.makeText(BackReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            // Refreshes the totals whether or not the query succeeded.
            ShowRowCountAndAmount();
        }
    };

    //昨天
    private View.OnClickListener onClickListener_OfYesterday = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
            // Calendar.add carries over into month and year, so on the 1st this lands on the last
            // day of the previous month.
            ca.add(Calendar.DATE, -1);
            m_strTimeFrom = String.format("%d-%02d-%02d", ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DATE));
            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DATE));
            String strFilter = String.format("p_goods_back_stat %d,%d,'%s','%s',0,0,0,0,0,0", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
            m_adapterForListView.setProperties("退货统计(按货品汇总)", "", "", "c_goods_id", strFilter, "", m_columnPropertyArr, 0, false, true);
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet != 1) {
                Toast.makeText(BackReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            ShowRowCountAndAmount();
        }
    };

    //前天
    private View.OnClickListener onClickListener_OfTheDayBeforeYesterday = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
            // Two days back, with the same carry-over into month and year.
            ca.add(Calendar.DATE, -2);
            m_strTimeFrom = String.format("%d-%02d-%02d", ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DATE));
            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DATE));
            String strFilter = String.format("p_goods_back_stat %d,%d,'%s','%s',0,0,0,0,0,0", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
            m_adapterForListView.setProperties("退货统计(按货品汇总)", "", "", "c_goods_id", strFilter, "", m_columnPropertyArr, 0, false, true);
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet != 1) {
                Toast.makeText(BackReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            ShowRowCountAndAmount();
        }
    };

    //本周
    private View.OnClickListener onClickListener_OfThisWeek = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Calendar today = Calendar.getInstance();  //今天
            // Week number of today under the Calendar's own first day of the week.
            int currentWeek = today.get(Calendar.WEEK_OF_YEAR);

            Calendar startDay = Calendar.getInstance(); //本周开始
            int otherWeek;
            otherWeek = startDay.get(Calendar.WEEK_OF_YEAR);
            // Steps back one day at a time until the week number changes, which leaves startDay on
            // the last day of the previous week.
            while (otherWeek == currentWeek) {
                startDay.add(Calendar.DATE, -1);
                otherWeek = startDay.get(Calendar.WEEK_OF_YEAR);
            }
            // One day forward is the first day of this week. With weeks starting on Sunday and
            // today a Wednesday, the loop stops on Saturday and this moves to Sunday, giving
            // Sunday to today.
            startDay.add(Calendar.DATE, 1);
            m_strTimeFrom = String.format("%d-%02d-%02d", startDay.get(Calendar.YEAR), startDay.get(Calendar.MONTH) + 1, startDay.get(Calendar.DATE));
            // The range ends today, not at the end of the week.
            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE));
            String strFilter = String.format("p_goods_back_stat %d,%d,'%s','%s',0,0,0,0,0,0", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
            m_adapterForListView.setProperties("退货统计(按货品汇总)", "", "", "c_goods_id", strFilter, "", m_columnPropertyArr, 0, false, true);
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet != 1) {
                Toast.makeText(BackReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            ShowRowCountAndAmount();
        }
    };

    //上周
    private View.OnClickListener onClickListener_OfLastWeek = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Calendar today = Calendar.getInstance();  //今天
            int currentWeek = today.get(Calendar.WEEK_OF_YEAR);

            Calendar startDay = Calendar.getInstance(); //上周开始
            int otherWeek;
            otherWeek = startDay.get(Calendar.WEEK_OF_YEAR);
            // Same walk as for this week, leaving startDay on the last day of last week.
            while (otherWeek == currentWeek) {
                startDay.add(Calendar.DATE, -1);
                otherWeek = startDay.get(Calendar.WEEK_OF_YEAR);
            }

            // endDay repeats the walk on its own Calendar, so it also stops on the last day of
            // last week and becomes the end of the range.
            Calendar endDay = Calendar.getInstance(); //上周结束
            otherWeek = endDay.get(Calendar.WEEK_OF_YEAR);
            while (otherWeek == currentWeek) {
                endDay.add(Calendar.DATE, -1);
                otherWeek = endDay.get(Calendar.WEEK_OF_YEAR);
            }
            // Six days back from that last day is the first day of last week. With weeks starting
            // on Sunday and today a Wednesday, both walks stop on the previous Saturday and
            // startDay moves to the Sunday before it, giving Sunday to Saturday.
            startDay.add(Calendar.DATE, -6);
            m_strTimeFrom = String.format("%d-%02d-%02d", startDay.get(Calendar.YEAR), startDay.get(Calendar.MONTH) + 1, startDay.get(Calendar.DATE));
            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", endDay.get(Calendar.YEAR), endDay.get(Calendar.MONTH) + 1, endDay.get(Calendar.DATE));
            String strFilter = String.format("p_goods_back_stat %d,%d,'%s','%s',0,0,0,0,0,0", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
            m_adapterForListView.setProperties("退货统计(按货品汇总)", "", "", "c_goods_id", strFilter, "", m_columnPropertyArr, 0, false, true);
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet != 1) {
                Toast.makeText(BackReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            ShowRowCountAndAmount();
        }
    };

    //本月
    private View.OnClickListener onClickListener_OfThisMonth = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar today = Calendar.getInstance();  //今天
            // Starts on the 1st of the current month; the end is today at 23:59:59.
            m_strTimeFrom = String.format("%d-%02d-01", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE));
            String strFilter = String.format("p_goods_back_stat %d,%d,'%s','%s',0,0,0,0,0,0", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
            m_adapterForListView.setProperties("退货统计(按货品汇总)", "", "", "c_goods_id", strFilter, "", m_columnPropertyArr, 0, false, true);
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet != 1) {
                Toast.makeText(BackReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            ShowRowCountAndAmount();
        }
    };

    //上月
    private View.OnClickListener onClickListener_OfLastMonth = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar today = Calendar.getInstance();  //今天
            // Zero-based month index of today, used only to detect when the walk below leaves this
            // month.
            int curmonth = today.get(Calendar.MONTH);

            Calendar endDay = Calendar.getInstance(); //上月结束
            int otherMonth;
            otherMonth = endDay.get(Calendar.MONTH);
            // Stepping back until the month index changes stops on the last day of the previous
            // month. On the 10th, ten steps back reach that day, whatever the month's length.
            while (otherMonth == curmonth) {
                endDay.add(Calendar.DATE, -1);
                otherMonth = endDay.get(Calendar.MONTH);
            }

            //构造SQL语句
            m_strTimeFrom = String.format("%d-%02d-01", endDay.get(Calendar.YEAR), endDay.get(Calendar.MONTH) + 1);
            // Year and month both come from endDay, so in January the range is the 1st to the 31st
            // of December of the previous year.
            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59", endDay.get(Calendar.YEAR), endDay.get(Calendar.MONTH) + 1, endDay.get(Calendar.DATE));
            String strFilter = String.format("p_goods_back_stat %d,%d,'%s','%s',0,0,0,0,0,0", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
            m_adapterForListView.setProperties("退货统计(按货品汇总)", "", "", "c_goods_id", strFilter, "", m_columnPropertyArr, 0, false, true);
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet != 1) {
                Toast.makeText(BackReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            ShowRowCountAndAmount();
        }
    };

    //本年
    private View.OnClickListener onClickListener_OfThisYear = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar today = Calendar.getInstance();
            // Covers the whole calendar year, so the end lies past today.
            m_strTimeFrom = String.format("%d-01-01", today.get(Calendar.YEAR));
            m_strTimeTo = String.format("%d-12-31 23:59:59", today.get(Calendar.YEAR));
            String strFilter = String.format("p_goods_back_stat %d,%d,'%s','%s',0,0,0,0,0,0", MainActivity.m_lShopId, MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
            m_adapterForListView.setProperties("退货统计(按货品汇总)", "", "", "c_goods_id", strFilter, "", m_columnPropertyArr, 0, false, true);
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet != 1) {
                Toast.makeText(BackReport.this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            ShowRowCountAndAmount();
        }
    };

    //时段
    private View.OnClickListener onClickListener_OfTimeSpan = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent();
            intent.setClass(BackReport.this, SelectTimeSpan.class);
            // Opens SelectTimeSpan for a result; the chosen range and the reload arrive in
            // onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);
        }
    };

    //SQL字符串常量中的单引号转义
    private static String escapeSqlLiteral(String value) {
        // A null range value is returned unchanged as null.
        if (value == null) {
            return null;
        }
        // Doubles each single quote, so a'b becomes a''b and the quote stays inside the SQL string
        // literal.
        return value.replace("'", "''");
    }

    //汇总输出
    void ShowRowCountAndAmount() {

        // Row count comes from the adapter. The two sums use column positions found by result
        // column name, each printed to one decimal, so a sum of 12.34 shows as 12.3.
        String strTotal = String.format("行数:%d  总数量:%.1f  总金额:%.1f",
                m_adapterForListView.getCount(),
                m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_qty")),
                m_adapterForListView.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_in_taxamount")));
        ((TextView)findViewById(R.id.txtSum)).setText(strTotal);
    }
}
