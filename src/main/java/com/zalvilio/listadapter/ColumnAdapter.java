/*
 * Builds a one-row header bar for a list. Each visible column becomes a clickable TextView, and
 * tapping it cycles that column's sort state and asks the list's DbAccessAdapter to resort and
 * redraw. setColumnProperty must be called first, because it copies the column definitions and
 * resets every sort state. One index ties together a ColumnProperty, its sort state and the header
 * view's id. getView rebuilds the whole row on each call, so the arrow markers follow the current
 * sort states.
 */
package com.zalvilio.listadapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

//列标题的适配器

public class ColumnAdapter extends BaseAdapter 
{
    private Context m_context;
    private ArrayList<ColumnProperty> m_columnPropertyArr;
	/**
	 * Parallel to m_columnPropertyArr: entry i is the sort state of column i, so both lists must
	 * stay the same size.
	 */
	private ArrayList<Integer> m_iColumnSortArr; //  0 => 不按此列排序
	                                             //  1 => 按此列升序排序
												 //  2 => 按此列降序排序
	//应设定ListView的适配器为DbAccessAdapter，当标题栏中的某一列被点击后，将触发对ListView的排序，
	//并重新显示
	private DbAccessAdapter m_adapterForListView;

	public ColumnAdapter(Context c) 
	{
        m_context = c;
        m_columnPropertyArr = new ArrayList<ColumnProperty>();
        m_iColumnSortArr = new ArrayList<Integer>();
	}

    //应设定ListView的适配器为DbAccessAdapter，当标题栏中的某一列被点击后，通过adapterForListView，触发
	//对ListView的排序，并重新显示
	public void setColumnProperty(ArrayList<ColumnProperty> columnPropertyArr, DbAccessAdapter adapterForListView) 
	{
        // The caller's list is copied rather than kept, so later changes to it do not reach the
        // header.
        m_columnPropertyArr.clear();
        m_columnPropertyArr.addAll(columnPropertyArr);
        m_iColumnSortArr.clear();
		int iColCount = m_columnPropertyArr.size();
		for (int iCol = 0; iCol < iColCount; iCol++)
		{
			// Every column starts unsorted whenever new properties are set.
			m_iColumnSortArr.add(0);
		}
		m_adapterForListView = adapterForListView;
	}

	@Override
	public int getCount() 
	{
		// The whole bar is a single item, so the list hosting this adapter shows exactly one view.
		return 1;
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
         TableLayout tableLayout = new TableLayout(m_context);
         tableLayout.setOrientation(TableLayout.HORIZONTAL);
         TableRow tableRow = new TableRow(m_context);
         tableRow.setPadding(8, 8, 8, 8);
         int iColCount = m_columnPropertyArr.size();
		 for (int iCol = 0; iCol < iColCount; iCol++)
		 {
			 int iColumnWidth = m_columnPropertyArr.get(iCol).getColumnWidth();
			 // Columns of width 0 get no view, but iCol still advances, so view ids keep matching
			 // the property index.
			 if (iColumnWidth>0)
			 {
            	TextView textView = new TextView(m_context);
				if(m_iColumnSortArr.get(iCol)==0)
				{
					textView.setText(m_columnPropertyArr.get(iCol).getColumnName());
				}else{
					if(m_iColumnSortArr.get(iCol)==1)//升序
					{
						textView.setText(m_columnPropertyArr.get(iCol).getColumnName()+"△");
					}else{//降序
						textView.setText(m_columnPropertyArr.get(iCol).getColumnName()+"▽");
					}
				}
        		textView.setTextSize(16);        
        		textView.setGravity(m_columnPropertyArr.get(iCol).getColumnAlign());
				// The click listener reads this id back to find which sort state to cycle, so
				// hidden columns leave gaps in the ids but never shift them.
				textView.setId(iCol);
				textView.setOnClickListener(m_onClickListener);

             	// The width serves as both fixed width and layout weight. For example, widths 100
             	// and 200 give the second column twice the share of any spare row space.
             	TableRow.LayoutParams params = new TableRow.LayoutParams
                 (iColumnWidth, ViewGroup.LayoutParams.WRAP_CONTENT, iColumnWidth);
            	tableRow.addView(textView, params);
			 }
         }
         tableLayout.addView(tableRow, new LinearLayout.LayoutParams(
                                                   ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
         tableLayout.setGravity(Gravity.CENTER);
		 return tableLayout;		
    }

	//列被点击后，触发对ListView的排序，并重新显示
	private View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int iCol = v.getId();
			// Cycles 0 to 1 to 2 and back to 0. Other columns keep their states, so several can be
			// non-zero at once, and the whole array is passed to resort.
			if (m_iColumnSortArr.get(iCol)==0)
			{
				m_iColumnSortArr.set(iCol,1);
			}else{
				if (m_iColumnSortArr.get(iCol)==1)
				{
					m_iColumnSortArr.set(iCol,2);
				}else{
					m_iColumnSortArr.set(iCol,0);
				}
			}
			// The header is redrawn first, so the arrow updates even when the list is not
			// resorted.
			ColumnAdapter.this.notifyDataSetChanged(); //重绘标题栏
			// With 0 or 1 rows the order cannot change, so resorting and redrawing the list are
			// skipped.
			if (m_adapterForListView.getCount()>1)
			{
				m_adapterForListView.resort(m_iColumnSortArr);//对列表项重新排序
                m_adapterForListView.notifyDataSetChanged();//重绘列表 
			}
		}
	};
}
