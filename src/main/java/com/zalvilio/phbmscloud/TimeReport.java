/*
 * Shows one of four time-bounded reports, picked by the launching intent's "title" extra: vendor
 * payment totals, client receipt totals, expense totals, or an edit log. onCreate builds the
 * column layout for that title and binds a header list and a data list to one shared
 * DbAccessAdapter. No query runs until a period button is pressed or a custom span comes back from
 * SelectTimeSpan. Each of those paths stores the period in m_strTimeFrom and m_strTimeTo,
 * reconfigures the adapter for the title, runs it through MainActivity.m_dbAccess, and refreshes
 * the total line. The stored bounds are reused when a vendor or client row is tapped, so
 * SimpleReport opens filtered to that row and the same period.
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

//统计报表(分时间)
public class TimeReport extends Activity {
    /**
     * Column definitions for the current title, filled once in onCreate. The same list object goes
     * to the header adapter and to every setProperties call, so the header and every query share
     * one column order.
     */
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    /**
     * Header list that shows only the column captions produced by ColumnAdapter.
     */
    private ListView m_listViewOfColumn;
    /**
     * Data list backed by m_adapterForListView; taps on its rows go to onItemClickListener.
     */
    private ListView m_listViewOfData;

    /**
     * Single adapter shared by the header adapter, the data list and every query. Each period
     * handler reconfigures and refills this same instance rather than creating a new one, so both
     * lists keep pointing at it.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);

    /**
     * Report kind read from the intent in onCreate. Every branch in this class compares it against
     * one of four literal titles. It must not be null, because equals is called on it. A title
     * matching none of the four gets no columns and no setProperties call.
     */
    private String m_strTitle = "";
    /**
     * Lower bound of the current period as year-month-day text, meaning the start of that day. Set
     * by each period handler or the span picker, and reused by row taps.
     */
    private String m_strTimeFrom = "";
    /**
     * Upper bound of the current period. The preset buttons write it with 23:59:59 so that the <=
     * comparisons include the whole last day.
     */
    private String m_strTimeTo = "";

    /**
     * Request code that lets onActivityResult recognise the result coming from SelectTimeSpan.
     */
    public static final int REQUEST_CODE_SELECT_TIME_SPAN = 911;
    /**
     * Drill-down handler: only the payment and receipt titles open a detail screen; the expense
     * and edit-log titles do nothing beyond marking the row.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Marks the tapped row in the adapter before any branch, so this happens for every
            // title, including those without drill-down.
            m_adapterForListView.setCurRow(position);

            if (m_strTitle.equals("付款统计")) {
                // getItemId returns a long that is narrowed to int for the %d below. For this
                // title the adapter was configured with c_vendor_id in its id-column slot.
                int iVendorId = (int) m_adapterForListView.getItemId(position);

                Intent intent = new Intent();
                intent.setClass(TimeReport.this, SimpleReport.class);
                intent.putExtra("title", "付款记录");

                // Reuses the period from the last query, so the detail lists the same span as the
                // totals. With id 7 the text reads c_vendor_id = 7 AND c_time >= 'from' and c_time
                // <= 'to', the bounds quoted as text.
                String strFilter = String.format(
                        "c_vendor_id = %d AND c_time >= '%s' and c_time <= '%s'",
                        iVendorId, m_strTimeFrom, m_strTimeTo);
                intent.putExtra("filter", strFilter);

                // Plain startActivity: nothing is expected back, and this screen keeps its rows
                // when the detail closes.
                startActivity(intent);
            } else if (m_strTitle.equals("收款统计")) {
                // Same drill-down as the payment branch, keyed by client id and opening the
                // receipt record list instead.
                int iClientId = (int) m_adapterForListView.getItemId(position);

                Intent intent = new Intent();
                intent.setClass(TimeReport.this, SimpleReport.class);
                intent.putExtra("title", "收款记录");

                // Filter text mirrors the vendor case, with c_client_id in place of c_vendor_id
                // and the same stored bounds.
                String strFilter = String.format(
                        "c_client_id = %d AND c_time >= '%s' and c_time <= '%s'",
                        iClientId, m_strTimeFrom, m_strTimeTo);
                intent.putExtra("filter", strFilter);

                startActivity(intent);
            }
        }
    };

    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            // Returns RESULT_CANCELED with an empty intent, so a caller waiting for a result gets
            // no data from this screen.
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    private View.OnClickListener onClickListener_OfToday = new View.OnClickListener() {
        public void onClick(View v) {
            // A fresh Calendar holds the device's current local date and time. Only its date
            // fields are used below.
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1. %02d pads to two digits, so month index
            // 2 and day 5 print as 03 and 05.
            m_strTimeFrom = String.format("%d-%02d-%02d",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));
            // Same day as the lower bound, closed at 23:59:59, so the whole of today is covered.
            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));

            // These four title branches are repeated unchanged in every period handler and in
            // onActivityResult. Only the two bounds differ, so a change to one report must be made
            // in all nine copies.
            if (m_strTitle.equals("付款统计")) {
                // The filter text for the payment report is a statement name followed by the shop
                // id, the department id and the two quoted bounds, not a WHERE condition. That is
                // why no table name is passed to setProperties.
                String strFilter = String.format(
                        "p_vendor_pay_stat %d,%d,'%s','%s'", MainActivity.m_lShopId,
                        MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
                // The statistic reports pass true as the last argument and leave the table and
                // sort-like slots empty. The edit log below does the opposite.
                m_adapterForListView.setProperties("供应商付款统计(按汇总)", "", "",
                        "c_vendor_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("收款统计")) {
                String strFilter = String.format(
                        "p_client_pay_stat  %d,%d,'%s','%s'",
                        MainActivity.m_lShopId, MainActivity.m_lDepartId,
                        m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("客户收款统计(按汇总)", "", "",
                        "c_client_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("费用统计")) {
                // The expense report passes a literal 0 where the vendor and client reports pass
                // MainActivity.m_lDepartId.
                String strFilter = String.format("p_payout_stat  %d,0,'%s','%s'",
                        MainActivity.m_lShopId, m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("费用统计", "", "",
                        "c_payout_reson_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("查看修改日志")) {
                // The edit log is a plain condition: rows in the period whose c_type is '修改' and
                // whose c_table_name1 is none of three excluded table names.
                String strFilter = String.format("c_time >= '%s' and c_time <= '%s' and c_type = '修改' and c_table_name1 != '查询定义' and c_table_name1 != '查询定义_列定义' and c_table_name1 != '列定义'",
                        m_strTimeFrom, m_strTimeTo);
                // The title itself goes in as the first argument, with t_edit_log as the table,
                // c_edit_log_id in the id slot, c_time in the slot the statistics leave empty, and
                // false last.
                m_adapterForListView.setProperties(m_strTitle,
                        "t_edit_log", "",
                        "c_edit_log_id", strFilter, "c_time",
                        m_columnPropertyArr, 0, false, false);
            }

            // Any return other than 1 counts as failure and shows the adapter's m_strErrMsg as a
            // short toast. The total line below is refreshed either way.
            if (MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1)
                Toast.makeText(TimeReport.this,
                        m_adapterForListView.m_strErrMsg,
                        Toast.LENGTH_SHORT).show();

            // Recomputes the sum line from whatever rows the adapter now holds, which may be the
            // previous rows if the query failed.
            ShowRowCountAndAmount();
        }
    };

    private View.OnClickListener onClickListener_OfYesterday = new View.OnClickListener() {
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            // Calendar.add rolls month and year over, so on the first day of a month this gives
            // the previous month's last day, and on the first of January it gives the last day of
            // the prior year.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            m_strTimeFrom = String.format("%d-%02d-%02d",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));
            // Yesterday's date closed at 23:59:59, so the period is exactly one whole day.
            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));

            if (m_strTitle.equals("付款统计")) {
                String strFilter = String.format(
                        "p_vendor_pay_stat %d,%d,'%s','%s'", MainActivity.m_lShopId,
                        MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("供应商付款统计(按汇总)", "", "",
                        "c_vendor_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("收款统计")) {
                String strFilter = String.format(
                        "p_client_pay_stat  %d,%d,'%s','%s'",
                        MainActivity.m_lShopId, MainActivity.m_lDepartId,
                        m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("客户收款统计(按汇总)", "", "",
                        "c_client_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("费用统计")) {
                String strFilter = String.format("p_payout_stat  %d,0,'%s','%s'",
                        MainActivity.m_lShopId, m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("费用统计", "", "",
                        "c_payout_reson_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("查看修改日志")) {
                String strFilter = String.format("c_time >= '%s' and c_time <= '%s' and c_type = '修改' and c_table_name1 != '查询定义' and c_table_name1 != '查询定义_列定义' and c_table_name1 != '列定义'",
                        m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties(m_strTitle,
                        "t_edit_log", "",
                        "c_edit_log_id", strFilter, "c_time",
                        m_columnPropertyArr, 0, false, false);
            }

            if (MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1)
                Toast.makeText(TimeReport.this,
                        m_adapterForListView.m_strErrMsg,
                        Toast.LENGTH_SHORT).show();

            ShowRowCountAndAmount();
        }
    };

    private View.OnClickListener onClickListener_OfTheDayBeforeYesterday = new View.OnClickListener() {
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            // Two days back, with the same month and year rollover as the yesterday handler. The
            // bounds again span one whole day.
            calendar.add(Calendar.DAY_OF_MONTH, -2);
            m_strTimeFrom = String.format("%d-%02d-%02d",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));
            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));

            if (m_strTitle.equals("付款统计")) {
                String strFilter = String.format(
                        "p_vendor_pay_stat %d,%d,'%s','%s'", MainActivity.m_lShopId,
                        MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("供应商付款统计(按汇总)", "", "",
                        "c_vendor_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("收款统计")) {
                String strFilter = String.format(
                        "p_client_pay_stat  %d,%d,'%s','%s'",
                        MainActivity.m_lShopId, MainActivity.m_lDepartId,
                        m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("客户收款统计(按汇总)", "", "",
                        "c_client_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("费用统计")) {
                String strFilter = String.format("p_payout_stat  %d,0,'%s','%s'",
                        MainActivity.m_lShopId, m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("费用统计", "", "",
                        "c_payout_reson_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("查看修改日志")) {
                String strFilter = String.format("c_time >= '%s' and c_time <= '%s' and c_type = '修改' and c_table_name1 != '查询定义' and c_table_name1 != '查询定义_列定义' and c_table_name1 != '列定义'",
                        m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties(m_strTitle,
                        "t_edit_log", "",
                        "c_edit_log_id", strFilter, "c_time",
                        m_columnPropertyArr, 0, false, false);
            }

            if (MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1)
                Toast.makeText(TimeReport.this,
                        m_adapterForListView.m_strErrMsg,
                        Toast.LENGTH_SHORT).show();

            ShowRowCountAndAmount();
        }
    };

    private View.OnClickListener onClickListener_OfThisWeek = new View.OnClickListener() {
        public void onClick(View v) {
            // calendarToday stays on today and supplies the upper bound, while the second calendar
            // is walked backward.
            Calendar calendarToday = Calendar.getInstance();
            // The week number follows the default locale's rules, so which day starts the week
            // depends on the device settings.
            int iWeek = calendarToday.get(Calendar.WEEK_OF_YEAR);

            Calendar calendar = Calendar.getInstance();
            int iWeekTemp = calendar.get(Calendar.WEEK_OF_YEAR);

            // Steps back one day at a time until the week number changes, landing on the last day
            // of the previous week.
            while (iWeekTemp == iWeek) {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                iWeekTemp = calendar.get(Calendar.WEEK_OF_YEAR);
            }

            // One day forward returns to the first day of the current week. With Sunday-start
            // weeks and today a Wednesday, the loop visits Tuesday, Monday and Sunday, stops on
            // Saturday, and +1 gives Sunday.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            m_strTimeFrom = String.format("%d-%02d-%02d",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));
            // The upper bound is the end of today, not the end of the week, so days still ahead
            // are not included.
            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
                    calendarToday.get(Calendar.YEAR),
                    calendarToday.get(Calendar.MONTH) + 1,
                    calendarToday.get(Calendar.DAY_OF_MONTH));

            if (m_strTitle.equals("付款统计")) {
                String strFilter = String.format(
                        "p_vendor_pay_stat %d,%d,'%s','%s'", MainActivity.m_lShopId,
                        MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("供应商付款统计(按汇总)", "", "",
                        "c_vendor_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("收款统计")) {
                String strFilter = String.format(
                        "p_client_pay_stat  %d,%d,'%s','%s'",
                        MainActivity.m_lShopId, MainActivity.m_lDepartId,
                        m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("客户收款统计(按汇总)", "", "",
                        "c_client_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("费用统计")) {
                String strFilter = String.format("p_payout_stat  %d,0,'%s','%s'",
                        MainActivity.m_lShopId, m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("费用统计", "", "",
                        "c_payout_reson_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("查看修改日志")) {
                String strFilter = String.format("c_time >= '%s' and c_time <= '%s' and c_type = '修改' and c_table_name1 != '查询定义' and c_table_name1 != '查询定义_列定义' and c_table_name1 != '列定义'",
                        m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties(m_strTitle,
                        "t_edit_log", "",
                        "c_edit_log_id", strFilter, "c_time",
                        m_columnPropertyArr, 0, false, false);
            }

            if (MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1)
                Toast.makeText(TimeReport.this,
                        m_adapterForListView.m_strErrMsg,
                        Toast.LENGTH_SHORT).show();

            ShowRowCountAndAmount();
        }
    };

    private View.OnClickListener onClickListener_OfLastWeek = new View.OnClickListener() {
        public void onClick(View v) {
            Calendar calendarToday = Calendar.getInstance();
            int iWeek = calendarToday.get(Calendar.WEEK_OF_YEAR);

            Calendar calendar = Calendar.getInstance();
            int iWeekTemp = calendar.get(Calendar.WEEK_OF_YEAR);

            // Same backward walk as the this-week handler. Here the day it stops on, the last day
            // of the previous week, becomes the upper bound.
            while (iWeekTemp == iWeek) {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                iWeekTemp = calendar.get(Calendar.WEEK_OF_YEAR);
            }

            // A second calendar repeats the walk from today so that the first one keeps the end
            // date.
            Calendar calendarBegin = Calendar.getInstance();
            iWeekTemp = calendarBegin.get(Calendar.WEEK_OF_YEAR);

            while (iWeekTemp == iWeek) {
                calendarBegin.add(Calendar.DAY_OF_MONTH, -1);
                iWeekTemp = calendarBegin.get(Calendar.WEEK_OF_YEAR);
            }
            // Six more days back reach the first day of the previous week. With Sunday-start
            // weeks, from Wednesday the walk stops on last Saturday, and -6 gives the Sunday
            // before it.
            calendarBegin.add(Calendar.DAY_OF_MONTH, -6);

            // The lower bound comes from calendarBegin and the upper bound from calendar, so the
            // period covers seven whole days.
            m_strTimeFrom = String.format("%d-%02d-%02d",
                    calendarBegin.get(Calendar.YEAR),
                    calendarBegin.get(Calendar.MONTH) + 1,
                    calendarBegin.get(Calendar.DAY_OF_MONTH));
            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));

            if (m_strTitle.equals("付款统计")) {
                String strFilter = String.format(
                        "p_vendor_pay_stat %d,%d,'%s','%s'", MainActivity.m_lShopId,
                        MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("供应商付款统计(按汇总)", "", "",
                        "c_vendor_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("收款统计")) {
                String strFilter = String.format(
                        "p_client_pay_stat  %d,%d,'%s','%s'",
                        MainActivity.m_lShopId, MainActivity.m_lDepartId,
                        m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("客户收款统计(按汇总)", "", "",
                        "c_client_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("费用统计")) {
                String strFilter = String.format("p_payout_stat  %d,0,'%s','%s'",
                        MainActivity.m_lShopId, m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("费用统计", "", "",
                        "c_payout_reson_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("查看修改日志")) {
                String strFilter = String.format("c_time >= '%s' and c_time <= '%s' and c_type = '修改' and c_table_name1 != '查询定义' and c_table_name1 != '查询定义_列定义' and c_table_name1 != '列定义'",
                        m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties(m_strTitle,
                        "t_edit_log", "",
                        "c_edit_log_id", strFilter, "c_time",
                        m_columnPropertyArr, 0, false, false);
            }

            // Same success check as the other handlers, with the result kept in iRet first.
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet != 1)
                Toast.makeText(TimeReport.this,
                        m_adapterForListView.m_strErrMsg,
                        Toast.LENGTH_SHORT).show();

            ShowRowCountAndAmount();
        }
    };

    private View.OnClickListener onClickListener_OfThisMonth = new View.OnClickListener() {
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            // The lower bound is day 01 of the current month, built without reading DAY_OF_MONTH.
            m_strTimeFrom = String.format("%d-%02d-01",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            // The upper bound is the end of today, so the period runs from the first of the month
            // up to today.
            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));

            if (m_strTitle.equals("付款统计")) {
                String strFilter = String.format(
                        "p_vendor_pay_stat %d,%d,'%s','%s'", MainActivity.m_lShopId,
                        MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("供应商付款统计(按汇总)", "", "",
                        "c_vendor_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("收款统计")) {
                String strFilter = String.format(
                        "p_client_pay_stat  %d,%d,'%s','%s'",
                        MainActivity.m_lShopId, MainActivity.m_lDepartId,
                        m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("客户收款统计(按汇总)", "", "",
                        "c_client_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("费用统计")) {
                String strFilter = String.format("p_payout_stat  %d,0,'%s','%s'",
                        MainActivity.m_lShopId, m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("费用统计", "", "",
                        "c_payout_reson_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("查看修改日志")) {
                String strFilter = String.format("c_time >= '%s' and c_time <= '%s' and c_type = '修改' and c_table_name1 != '查询定义' and c_table_name1 != '查询定义_列定义' and c_table_name1 != '列定义'",
                        m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties(m_strTitle,
                        "t_edit_log", "",
                        "c_edit_log_id", strFilter, "c_time",
                        m_columnPropertyArr, 0, false, false);
            }

            if (MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1)
                Toast.makeText(TimeReport.this,
                        m_adapterForListView.m_strErrMsg,
                        Toast.LENGTH_SHORT).show();

            ShowRowCountAndAmount();
        }
    };

    private View.OnClickListener onClickListener_OfLastMonth = new View.OnClickListener() {
        public void onClick(View v) {
            Calendar calendarToday = Calendar.getInstance();
            int iMonth = calendarToday.get(Calendar.MONTH);

            Calendar calendar = Calendar.getInstance();
            int iMonthTemp = calendar.get(Calendar.MONTH);

            // Steps back one day at a time until the month changes, stopping on the last day of
            // the previous month. From the 3rd it takes three steps and lands on that month's 30th
            // or 31st. From January it lands in December, and YEAR is read from the same calendar,
            // so the year is correct too.
            while (iMonthTemp == iMonth) {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                iMonthTemp = calendar.get(Calendar.MONTH);
            }

            // Day 01 of the month reached by the walk.
            m_strTimeFrom = String.format("%d-%02d-01",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            // The day reached by the walk, which is the last day of the previous month, so the
            // period is that whole month.
            m_strTimeTo = String.format("%d-%02d-%02d 23:59:59",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));

            if (m_strTitle.equals("付款统计")) {
                String strFilter = String.format(
                        "p_vendor_pay_stat %d,%d,'%s','%s'", MainActivity.m_lShopId,
                        MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("供应商付款统计(按汇总)", "", "",
                        "c_vendor_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("收款统计")) {
                String strFilter = String.format(
                        "p_client_pay_stat  %d,%d,'%s','%s'",
                        MainActivity.m_lShopId, MainActivity.m_lDepartId,
                        m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("客户收款统计(按汇总)", "", "",
                        "c_client_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("费用统计")) {
                String strFilter = String.format("p_payout_stat  %d,0,'%s','%s'",
                        MainActivity.m_lShopId, m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("费用统计", "", "",
                        "c_payout_reson_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("查看修改日志")) {
                String strFilter = String.format("c_time >= '%s' and c_time <= '%s' and c_type = '修改' and c_table_name1 != '查询定义' and c_table_name1 != '查询定义_列定义' and c_table_name1 != '列定义'",
                        m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties(m_strTitle,
                        "t_edit_log", "",
                        "c_edit_log_id", strFilter, "c_time",
                        m_columnPropertyArr, 0, false, false);
            }

            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
            if (iRet != 1)
                Toast.makeText(TimeReport.this,
                        m_adapterForListView.m_strErrMsg,
                        Toast.LENGTH_SHORT).show();

            ShowRowCountAndAmount();
        }
    };

    private View.OnClickListener onClickListener_OfThisYear = new View.OnClickListener() {
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            // Whole calendar year by fixed month and day text, so no date arithmetic is needed.
            m_strTimeFrom = String.format("%d-01-01", calendar.get(Calendar.YEAR));
            // The upper bound is the last day of December, so dates still ahead of today fall
            // inside the period as well.
            m_strTimeTo = String.format("%d-12-31 23:59:59",
                    calendar.get(Calendar.YEAR));

            if (m_strTitle.equals("付款统计")) {
                String strFilter = String.format(
                        "p_vendor_pay_stat %d,%d,'%s','%s'", MainActivity.m_lShopId,
                        MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("供应商付款统计(按汇总)", "", "",
                        "c_vendor_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("收款统计")) {
                String strFilter = String.format(
                        "p_client_pay_stat  %d,%d,'%s','%s'",
                        MainActivity.m_lShopId, MainActivity.m_lDepartId,
                        m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("客户收款统计(按汇总)", "", "",
                        "c_client_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("费用统计")) {
                String strFilter = String.format("p_payout_stat  %d,0,'%s','%s'",
                        MainActivity.m_lShopId, m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties("费用统计", "", "",
                        "c_payout_reson_id", strFilter, "",
                        m_columnPropertyArr, 0, false, true);
            } else if (m_strTitle.equals("查看修改日志")) {
                String strFilter = String.format("c_time >= '%s' and c_time <= '%s' and c_type = '修改' and c_table_name1 != '查询定义' and c_table_name1 != '查询定义_列定义' and c_table_name1 != '列定义'",
                        m_strTimeFrom, m_strTimeTo);
                m_adapterForListView.setProperties(m_strTitle,
                        "t_edit_log", "",
                        "c_edit_log_id", strFilter, "c_time",
                        m_columnPropertyArr, 0, false, false);
            }

            if (MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1)
                Toast.makeText(TimeReport.this,
                        m_adapterForListView.m_strErrMsg,
                        Toast.LENGTH_SHORT).show();

            ShowRowCountAndAmount();
        }
    };

    private View.OnClickListener onClickListener_OfTimeSpan = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(TimeReport.this, SelectTimeSpan.class);
            // Only launches the picker. The bounds and the query are set when the result arrives
            // in onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);
        }
    };

    /**
     * Handles the span picker's reply. Results with other request codes are passed only to the
     * superclass.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_TIME_SPAN) {
            // A cancelled picker leaves the previous bounds, rows and total unchanged.
            if (resultCode == RESULT_OK) {
                // data and its extras are used without a null check, so a RESULT_OK reply must
                // carry time_from and time_to.
                Bundle bundle = data.getExtras();
                // These bounds come from another activity, so single quotes are doubled before
                // they are placed inside the quoted filter text. A missing extra stays null and
                // prints as the text null.
                m_strTimeFrom = escapeSqlText(bundle.getString("time_from"));
                m_strTimeTo = escapeSqlText(bundle.getString("time_to"));

                // Same four title branches as the period handlers, now using the picker's bounds.
                if (m_strTitle.equals("付款统计")) {
                    String strFilter = String.format(
                            "p_vendor_pay_stat %d,%d,'%s','%s'", MainActivity.m_lShopId,
                            MainActivity.m_lDepartId, m_strTimeFrom, m_strTimeTo);
                    m_adapterForListView.setProperties("供应商付款统计(按汇总)", "", "",
                            "c_vendor_id", strFilter, "",
                            m_columnPropertyArr, 0, false, true);
                } else if (m_strTitle.equals("收款统计")) {
                    String strFilter = String.format(
                            "p_client_pay_stat  %d,%d,'%s','%s'",
                            MainActivity.m_lShopId, MainActivity.m_lDepartId,
                            m_strTimeFrom, m_strTimeTo);
                    m_adapterForListView.setProperties("客户收款统计(按汇总)", "", "",
                            "c_client_id", strFilter, "",
                            m_columnPropertyArr, 0, false, true);
                } else if (m_strTitle.equals("费用统计")) {
                    String strFilter = String.format(
                            "p_payout_stat  %d,0,'%s','%s'",
                            MainActivity.m_lShopId, m_strTimeFrom, m_strTimeTo);
                    m_adapterForListView.setProperties("费用统计", "", "",
                            "c_payout_reson_id", strFilter, "",
                            m_columnPropertyArr, 0, false, true);
                } else if (m_strTitle.equals("查看修改日志")) {
                    String strFilter = String.format("c_time >= '%s' and c_time <= '%s' and c_type = '修改' and c_table_name1 != '查询定义' and c_table_name1 != '查询定义_列定义' and c_table_name1 != '列定义'",
                            m_strTimeFrom, m_strTimeTo);
                    m_adapterForListView.setProperties(m_strTitle,
                            "t_edit_log", "",
                            "c_edit_log_id", strFilter, "c_time",
                            m_columnPropertyArr, 0, false, false);
                }

                // Same success check and toast as the period buttons, followed by the total
                // refresh.
                if (MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1)
                    Toast.makeText(TimeReport.this,
                            m_adapterForListView.m_strErrMsg,
                            Toast.LENGTH_SHORT).show();

                ShowRowCountAndAmount();
            }
        }
    }

    /**
     * Builds the screen once: it reads the title, wires the back button and nine period buttons,
     * defines the columns for that title, and attaches both adapters. It runs no query.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_report);

        Intent intent = getIntent();
        // The title must be present in the intent, since every comparison below calls equals on
        // it.
        m_strTitle = intent.getStringExtra("title");

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(m_strTitle);

        ImageButton btnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(onClickListener_OfGoBack);

        Button btnToday = (Button) findViewById(R.id.btnToday);
        btnToday.setOnClickListener(onClickListener_OfToday);

        Button btnYesterday = (Button) findViewById(R.id.btnYesterday);
        btnYesterday.setOnClickListener(onClickListener_OfYesterday);

        Button btnTheDayBeforeYesterday = (Button) findViewById(R.id.btnTheDayBeforeYesterday);
        btnTheDayBeforeYesterday.setOnClickListener(onClickListener_OfTheDayBeforeYesterday);

        Button btnThisWeek = (Button) findViewById(R.id.btnThisWeek);
        btnThisWeek.setOnClickListener(onClickListener_OfThisWeek);

        Button btnLastWeek = (Button) findViewById(R.id.btnLastWeek);
        btnLastWeek.setOnClickListener(onClickListener_OfLastWeek);

        Button btnThisMonth = (Button) findViewById(R.id.btnThisMonth);
        btnThisMonth.setOnClickListener(onClickListener_OfThisMonth);

        Button btnLastMonth = (Button) findViewById(R.id.btnLastMonth);
        btnLastMonth.setOnClickListener(onClickListener_OfLastMonth);

        Button btnThisYear = (Button) findViewById(R.id.btnThisYear);
        btnThisYear.setOnClickListener(onClickListener_OfThisYear);

        Button btnTimeSpan = (Button) findViewById(R.id.btnTimeSpan);
        btnTimeSpan.setOnClickListener(onClickListener_OfTimeSpan);

        m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);

        // Cleared before filling so the column list holds only this title's definitions.
        m_columnPropertyArr.clear();
        if (m_strTitle.equals("付款统计")) {
            // Each ColumnProperty takes a caption, a column name, a number, a gravity and a second
            // number.
            m_columnPropertyArr.add(new ColumnProperty("供应商", "c_vendor_name",
                    200,
                    Gravity.LEFT,
                    0));
            // The money column is placed last, because ShowRowCountAndAmount sums the last column.
            m_columnPropertyArr.add(new ColumnProperty("付款金额",
                    "c_money", 100,
                    Gravity.RIGHT,
                    6));
        } else if (m_strTitle.equals("收款统计")) {
            m_columnPropertyArr.add(new ColumnProperty("客户", "c_client_name", 200,
                    Gravity.LEFT,
                    0));
            // The receipt report also places its money column last, for the same total line.
            m_columnPropertyArr.add(new ColumnProperty("收款金额",
                    "c_money", 100,
                    Gravity.RIGHT,
                    6));
        } else if (m_strTitle.equals("费用统计")) {
            m_columnPropertyArr.add(new ColumnProperty("费用类别", "c_payout_reson_name",
                    200,
                    Gravity.LEFT,
                    0));
            // The expense report's money column is its last column as well.
            m_columnPropertyArr.add(new ColumnProperty("费用金额", "c_money", 100,
                    Gravity.RIGHT,
                    6));
        } else if (m_strTitle.equals("查看修改日志")) {
            // The edit log shows six columns read from t_edit_log rows, with no money column.
            m_columnPropertyArr.add(new ColumnProperty("记录号",
                    "c_edit_log_id", 0,
                    Gravity.CENTER,
                    4));
            m_columnPropertyArr.add(new ColumnProperty("时间",
                    "c_time", 70,
                    Gravity.CENTER,
                    22));
            m_columnPropertyArr.add(new ColumnProperty("类别", "c_type", 0,
                    Gravity.CENTER,
                    0));
            m_columnPropertyArr.add(new ColumnProperty("记录ID", "c_record_id",
                    70,
                    Gravity.CENTER,
                    4));
            m_columnPropertyArr.add(new ColumnProperty("表名称",
                    "c_table_name1", 120,
                    Gravity.LEFT,
                    0));
            m_columnPropertyArr.add(new ColumnProperty("列名称",
                    "c_column_name1", 80,
                    Gravity.LEFT,
                    0));
        }

        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        // The header adapter receives the same column list and the shared data adapter, so both
        // lists follow one column definition.
        adapterOfColumn.setColumnProperty(m_columnPropertyArr,
                m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        // The context is assigned before the adapter is attached to the list view.
        m_adapterForListView.m_context = this;
        m_listViewOfData.setAdapter(m_adapterForListView);
        // Row taps drill down only for the payment and receipt titles.
        m_listViewOfData.setOnItemClickListener(this.onItemClickListener);
    }

    /**
     * Doubles each single quote so the text can sit between quotes in a filter; for example, it's
     * becomes it''s. A null input returns null.
     */
    private static String escapeSqlText(String str) {
        return str == null ? null : str.replace("'", "''");
    }

    /**
     * Writes the total of the column at index GetColumnCount() - 1, which is the money column for
     * the three statistic titles. The value uses two decimals, so a sum of 1234.5 shows as
     * 1234.50.
     */
    void ShowRowCountAndAmount() {
        String strTotal;
        strTotal = String.format("合计 :    总金额: %.2f",
                m_adapterForListView
                        .getSumOf(m_adapterForListView.GetColumnCount() - 1));

        // The sum view is looked up on each call rather than kept in a field.
        TextView txtSum = (TextView) findViewById(R.id.txtSum);
        txtSum.setText(strTotal);
    }
}
