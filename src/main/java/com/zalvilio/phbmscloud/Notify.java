/*
 * Shows a list of notification records read from vw_notify through the shared
 * MainActivity.m_dbAccess object, and lets the user filter it by time, open, create or delete
 * records, and view their edit log. onCreate reads the permission flags, sets a today-only time
 * filter, binds the buttons and both list views, then calls Retrieve. Retrieve builds one filter
 * string and reloads the shared list adapter. A tap looks the record up again by id and opens
 * NotifyEdit when c_valid is "0", otherwise ShowNotify. Child screens report back through
 * onActivityResult, keyed by request code, which uses m_iCurRow from the last tap to delete or
 * re-read that row.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import java.util.Calendar;

public class Notify extends Activity
{
    /**
     * Request codes tell onActivityResult which child screen returned, so they must stay distinct
     * from each other.
     */
    private static final int REQUEST_CODE_SELECT_TIME_SPAN = 52001;
    private static final int REQUEST_CODE_NEW_NOTIFY = 52004;
    private static final int REQUEST_CODE_MODI_NOTIFY = 52005;

    /**
     * Position of the last tapped row, starting at 0; onActivityResult deletes or re-reads this
     * row after the edit screen returns.
     */
    private int m_iCurRow = 0;
    /**
     * SQL condition on c_time; an empty string means Retrieve applies no time limit.
     */
    String m_strTimeFilter = "";
    /**
     * Retrieve joins this after the time filter with "and" when it is not empty.
     */
    String m_strReasonFilter = "";

    private ListView m_listViewOfColumn;
    private ListView m_listViewOfData;
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    /**
     * Created with a null context; onCreate sets m_context before attaching it to the data list.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
    /**
     * Both flags come from the launching intent; they are forwarded to NotifyEdit, and m_blCanEdit
     * also gates creating a notification.
     */
    boolean m_blCanEdit = false;
    boolean m_blCanApprove = false;

    //ListView列表项的点击事件处理函数。
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The row is recorded both in the adapter and in m_iCurRow so a later delete or
            // requery targets the same row.
            m_adapterForListView.setCurRow(position);
            m_iCurRow = position;
            int iRcdId = (int)m_adapterForListView.getItemId(position);
            //在数据库中查找iRcdId的信息，显示在新的Activity中
            ArrayList<ColumnProperty> columnPropertyList = new ArrayList<ColumnProperty>();
            // The single-record query fetches its own columns, including c_depart3_id and
            // c_notify_content, which the list columns do not include.
            columnPropertyList.add(new ColumnProperty("c_depart3_id","c_depart3_id",80,3,0x04));
            columnPropertyList.add(new ColumnProperty("c_depart3_name","c_depart3_name",80,3,0));
            columnPropertyList.add(new ColumnProperty("c_time","c_time",80,17,0x0e));
            columnPropertyList.add(new ColumnProperty("c_date_qty","c_date_qty",80,17,0x04));
            columnPropertyList.add(new ColumnProperty("c_notify_content","c_notify_content",80,3,0));
            columnPropertyList.add(new ColumnProperty("c_valid","c_valid",80,17,0x04));

            String strReadFrom = "vw_notify";
            String strOrderBy = "";
            // For example, id 17 gives the filter "c_notify_id = 17", which matches at most that
            // record.
            String strFilter = "c_notify_id = "+Integer.toString(iRcdId);
            DbAccessAdapter adapter = new DbAccessAdapter(Notify.this);
            adapter.setProperties("通知单", strReadFrom, strOrderBy, "c_notify_id", strFilter, "", columnPropertyList, 0,false, false);
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
            // queryDataForAdapter returns 1 on success; any other value shows the adapter's error
            // message and leaves the screen unchanged.
            if(1 != iRet)
            {
                Toast.makeText(Notify.this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
                return;
            }

            // Zero rows means the record no longer exists, for example after it was deleted since
            // the list was loaded.
            if(adapter.getCount() > 0)
            {
                //未生效的通知单进入编辑界面；已生效的显示通知单内容。
                String strDepart3Id = adapter.getFormatedItemTextByColumnNameInDb(0, "c_depart3_id");
                // The formatted text is parsed as a double and truncated, so "12" becomes 12.0 and
                // then 12.
                int iDepartToId = (int)MainActivity.StringToDouble(strDepart3Id);
                String strDepart3Name = adapter.getFormatedItemTextByColumnNameInDb(0, "c_depart3_name");
                String strDateQty = adapter.getFormatedItemTextByColumnNameInDb(0, "c_date_qty");
                String strTime = adapter.getFormatedItemTextByColumnNameInDb(0, "c_time");
                // c_valid is compared with the text "0" as returned by getItemTextByColumnNameInDb
                // rather than the formatted variant.
                String strValid = adapter.getItemTextByColumnNameInDb(0, "c_valid");
                String strContent = adapter.getItemTextByColumnNameInDb(0, "c_notify_content");
                if(strValid.equals("0"))
                {
                    Intent intent = new Intent();
                    intent.setClass(Notify.this, NotifyEdit.class);
                    intent.putExtra("notify_id", iRcdId);
                    intent.putExtra("depart_to_id", iDepartToId);
                    intent.putExtra("day_qty", (int)MainActivity.StringToDouble(strDateQty));
                    intent.putExtra("notify_content", strContent);
                    intent.putExtra("edit", m_blCanEdit);
                    intent.putExtra("approve", m_blCanApprove);
                    // Started for a result so that, on return, onActivityResult either deletes the
                    // row or re-reads it.
                    Notify.this.startActivityForResult(intent, REQUEST_CODE_MODI_NOTIFY);
                }
                else
                {
                    //新开Activity显示通知单内容。
                    Intent intent = new Intent();
                    intent.putExtra("notify_id", iRcdId);
                    intent.putExtra("notify_content", strContent);
                    intent.setClass(Notify.this, ShowNotify.class);
                    // Started without a result, so the list is not refreshed when ShowNotify
                    // closes.
                    startActivity(intent);
                }
            }
            else
            {
                Toast.makeText(Notify.this, "该通知单已经不存在!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    //ListView长按，进入单据记录日志界面。
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Long press moves the adapter's current row but does not update m_iCurRow.
            m_adapterForListView.setCurRow(position);
            int iId = (int)m_adapterForListView.getItemId(position);
            Intent intent = new Intent();
            intent.setClass(Notify.this, com.zalvilio.phbmscloud.EditLog.class);
            intent.putExtra("record_id", iId);
            intent.putExtra("table_name", "通知单");
            Notify.this.startActivity(intent);
            // Returning true consumes the long press, so the item-click handler does not also run.
            return true;
        }
    };

    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Intent intent = new Intent();
            // The caller receives RESULT_CANCELED with an empty intent.
            Notify.this.setResult(RESULT_CANCELED, intent);
            Notify.this.finish();
        }
    };
    //下面处理6个按钮的单击事件。
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Dispatches by view id; clicks from any other id do nothing.
            int id = v.getId();
            if (id == R.id.btnToday)
            {
                onButtonToday();
            }
            else if (id == R.id.btnYesterday)
            {
                onButtonYesterday();
            }
            else if (id == R.id.btnOneWeek)
            {
                onButtonOneWeek();
            }
            else if (id == R.id.btnTimeSpan)
            {
                onButtonTimeSpan();
            }
            else if (id == R.id.btnTimeAll)
            {
                onButtonTimeAll();
            }
            else if (id == R.id.btnNewNotify)
            {
                onButtonNewNotify();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify);

        //读取编辑和审批权限。
        Intent intent = getIntent();
        // Both default to false when the caller omits them, so editing and approval are off unless
        // granted.
        m_blCanEdit = intent.getBooleanExtra("edit",false);
        m_blCanApprove = intent.getBooleanExtra("approve",false);

        //默认只显示今天的通知单，并为返回按钮绑定事件处理函数。
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; the parts are not zero-padded, so the 5th of
        // month index 0 is written as "-1-5".
        m_strTimeFilter = String.format("c_time >= '%d-%d-%d'",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
        ImageButton imageButton = (ImageButton) findViewById(R.id.btnGoBack);
        imageButton.setOnClickListener(onClickListener_OfGoBack);

        //为6个主要功能按钮绑定单击事件处理函数。
        Button button = (Button) findViewById(R.id.btnToday);
        button.setOnClickListener(onClickListener);
        button = (Button) findViewById(R.id.btnYesterday);
        button.setOnClickListener(onClickListener);
        button = (Button) findViewById(R.id.btnOneWeek);
        button.setOnClickListener(onClickListener);
        button = (Button) findViewById(R.id.btnTimeSpan);
        button.setOnClickListener(onClickListener);
        button = (Button) findViewById(R.id.btnTimeAll);
        button.setOnClickListener(onClickListener);
        button = (Button) findViewById(R.id.btnNewNotify);
        button.setOnClickListener(onClickListener);

        //创建列属性。
        m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);
        m_columnPropertyArr.clear();

        m_columnPropertyArr.add(new ColumnProperty("单据ID", "c_notify_id", 50, 17, 4));
        m_columnPropertyArr.add(new ColumnProperty("目的部门", "c_depart3_name", 120, 3, 0));
        m_columnPropertyArr.add(new ColumnProperty("日期", "c_time", 80, 17, 22));
        m_columnPropertyArr.add(new ColumnProperty("天数", "c_date_qty", 40, 5, 4));
        m_columnPropertyArr.add(new ColumnProperty("生效", "c_valid", 40, 17, 19));

        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        // Giving the header adapter the same property list and the data adapter keeps the column
        // headings in line with the row cells.
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);
        m_adapterForListView.m_context = this;
        m_listViewOfData.setAdapter(m_adapterForListView);
        m_listViewOfData.setOnItemClickListener(onItemClickListener);
        m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);
        // The first load uses the today filter set above.
        Retrieve();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // When the span picker is cancelled, the current filter is kept and nothing is reloaded.
        if(REQUEST_CODE_SELECT_TIME_SPAN == requestCode && RESULT_OK == resultCode)
        {
            Bundle bundle = data.getExtras();
            String strTimeFrom = bundle.getString("time_from");
            String strTimeTo = bundle.getString("time_to");
            // Single quotes in both picked times are doubled before they go into the SQL text, so
            // "a'b" becomes "a''b".
            m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'", quoteSqlLiteral(strTimeFrom), quoteSqlLiteral(strTimeTo));
            Retrieve();
        }
        else if(REQUEST_CODE_NEW_NOTIFY == requestCode && RESULT_OK == resultCode)
        {
            //新建通知单后，自动刷新并定位到最后一行。
            int iNewNotifyId = data.getExtras().getInt("new_notify_id");
            // Only the new record is fetched and added to the adapter, instead of reloading the
            // whole list.
            if(1 != MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewNotifyId))
            {
                Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            else
            {
                Handler handler = new Handler();
                // The 200 ms delay lets the list view pick up the new count before it scrolls to
                // the last row.
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        //自动选择最后一行。
                        m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1);
                    }
                }, 200);
            }
        }
        else if(REQUEST_CODE_MODI_NOTIFY == requestCode && 52012 == resultCode)
        {
            //编辑界面要求删除时，删除该通知单。
            int iRcdId = (int)m_adapterForListView.getItemId(m_iCurRow);
            // Result code 52012 from the edit screen asks for deletion of the row at m_iCurRow;
            // sqlDelete returns 1 on success, otherwise the login info's error message is shown.
            if(1 != MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "通知单", "t_notify", "c_notify_id", iRcdId))
            {
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The row is removed locally, so the list updates without a new query.
                m_adapterForListView.removeItem(m_iCurRow);
                m_adapterForListView.notifyDataSetChanged();
                Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
            }
        }
        else if(REQUEST_CODE_MODI_NOTIFY == requestCode)
        {
            // Any other return from the edit screen, including a cancel, re-reads the row at
            // m_iCurRow so saved edits appear; the list is redrawn even when the re-read fails.
            if(1 != MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow))
            {
                Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            m_adapterForListView.notifyDataSetChanged();
        }
    }

    private static String quoteSqlLiteral(String strValue)
    {
        // Null passes through unchanged; String.format then writes it as the text "null".
        return strValue == null ? null : strValue.replace("'", "''");
    }

    void onButtonToday()
    {
        Calendar calendar = Calendar.getInstance();
        m_strTimeFilter = String.format("c_time >= '%d-%d-%d'",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
        Retrieve();
    }

    void onButtonYesterday()
    {
        Calendar calendar = Calendar.getInstance();
        // Subtracting one day also rolls back the month and year as needed, so on the 1st the
        // range becomes the last day of the previous month, from its start to 23:59:59.
        calendar.add(Calendar.DATE, -1);
        String strTime1 = String.format("%d-%d-%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        String strTime2 = String.format("%d-%d-%d 23:59:59", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'",strTime1,strTime2);
        Retrieve();
    }

    void onButtonOneWeek()
    {
        Calendar calendarNow = Calendar.getInstance();
        int iNowMonth = calendarNow.get(Calendar.MONTH);
        Calendar calendar = Calendar.getInstance();
        // The start is seven days back and the end is today at 23:59:59, so on the 10th the range
        // runs from the 3rd through the 10th.
        calendar.add(Calendar.DATE, -7);

        String strTime1 = String.format("%d-%d-%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        String strTime2 = String.format("%d-%d-%d 23:59:59", calendarNow.get(Calendar.YEAR), calendarNow.get(Calendar.MONTH) + 1, calendarNow.get(Calendar.DAY_OF_MONTH));
        m_strTimeFilter = String.format("c_time >= '%s' and c_time <= '%s'",strTime1,strTime2);
        Retrieve();
    }

    void onButtonTimeSpan()
    {
        Intent intent = new Intent();
        intent.setClass(this, SelectTimeSpan.class);
        // The chosen span comes back in onActivityResult under REQUEST_CODE_SELECT_TIME_SPAN.
        this.startActivityForResult(intent, REQUEST_CODE_SELECT_TIME_SPAN);
    }

    void onButtonTimeAll()
    {
        // With the time filter empty, Retrieve loads every record unless m_strReasonFilter is set.
        m_strTimeFilter = "";
        Retrieve();
    }

    void onButtonNewNotify()
    {
        // The permission check runs before the login check, so a user without edit rights gets
        // "没有权限" even when not logged in.
        if(!m_blCanEdit)
        {
            Toast.makeText(this, "没有权限!", Toast.LENGTH_SHORT).show();
            return ;
        }
        // A user id of 0 is treated as not logged in.
        if(MainActivity.m_lUserId == 0)
        {
            Toast.makeText(this, "未登录!", Toast.LENGTH_SHORT).show();
            return ;
        }
        Intent intent = new Intent();
        intent.setClass(this, NewNotify.class);
        this.startActivityForResult(intent, REQUEST_CODE_NEW_NOTIFY);
    }

    boolean Retrieve()
    {
        boolean blOk = false;
        String strFilter = "";
        // strFilter starts empty, so the first non-empty condition becomes the whole filter; time
        // filter T and reason filter R give "T and R", and R alone gives "R".
        if (!m_strTimeFilter.isEmpty())
        {
            if (!strFilter.isEmpty())
            {
                strFilter += " and " + m_strTimeFilter;
            }
            else
            {
                strFilter = m_strTimeFilter;
            }
        }

        if (!m_strReasonFilter.isEmpty())
        {
            if (!strFilter.isEmpty())
            {
                strFilter += " and " + m_strReasonFilter;
            }
            else
            {
                strFilter = m_strReasonFilter;
            }
        }

        // Rows are read from vw_notify, ordered by c_time, with c_notify_id as the row id that
        // getItemId returns to the click handlers.
        m_adapterForListView.setProperties("通知单", "vw_notify", "t_notify", "c_notify_id", strFilter, "c_time", m_columnPropertyArr, 0,false, false);
        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
        // A return value other than 1 shows the error and makes Retrieve return false; the
        // adapter's contents after a failed query depend on DbAccessAdapter.
        if(1 != iRet)
        {
            Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            blOk = false;
        }
        else
        {
            blOk = true;
        }
        return blOk;
    }
}
