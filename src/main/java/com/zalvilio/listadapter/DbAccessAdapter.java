/*
 * Backs a list view with rows loaded from a database query. Every loaded row is kept in
 * m_listItemArr, and m_iRowIndexArr maps each visible position to an index in it. setProperties
 * supplies the column layout and query parts, retrieveDataFromDB builds a SELECT from them and
 * fills both lists, and getView renders each visible row as a one-row table. Filtering
 * (setVisibleItems) and sorting (resort) only rebuild or reorder the index list, so loaded rows
 * stay in load order while callers address rows by visible position. Nearly every method that
 * changes rows or the visible set ends with notifyDataSetChanged so the list redraws.
 */
package com.zalvilio.listadapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.phbmscloud.MainActivity;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class DbAccessAdapter extends BaseAdapter  {
	private static final String TAG = "DbAccessAdapter";

    /**
     * Every loaded row in load order; the absolute indexes stored in m_iRowIndexArr point into
     * this list, so any removal here must shift those indexes down.
     */
    private ArrayList<ItemForListViewAdapter> m_listItemArr;
    private ArrayList<ColumnProperty> m_columnPropertyArr;
    //maps each visible row to its position in m_listItemArr
    private ArrayList<Integer> m_iRowIndexArr;
    /**
     * Visible position of the highlighted row; the constructor's -1 matches no position in
     * getView, so nothing is highlighted until it is set.
     */
    private int m_iCurRow;
    public Context m_context;
    
    private String m_strQueryName = "";
    private String m_strReadFrom = "";
    private String m_strTableName = "";
    private String m_strIndexColumn = "";
    private String m_strFixedFilter = "";	//fixed filter	
    private String m_strOrderBy = "";		//e.g.: "name,city desc"
    private int m_iReturnRecordCount = 0;
    /**
     * When true, column 0 holds no database data: its text is the placeholder "null", and getView
     * shows the row's visible position plus one instead.
     */
    private boolean m_blFirstColumnIsRowNumb;
    private int m_iIsProcedure;
    
    public int m_iResult = 0;
    public String m_strErrMsg = "";
    
    public DbAccessAdapter(Context context) {
    	m_iCurRow = -1;
    	m_context = context;
    	m_columnPropertyArr = new ArrayList<ColumnProperty>();
    	m_listItemArr = new ArrayList<ItemForListViewAdapter>(); 
    	m_iRowIndexArr = new ArrayList<Integer>();        	
    }

    /**
     * Must run before retrieveDataFromDB, which builds its SELECT from these values; the column
     * list is copied into the adapter's own list, so later changes to the caller's list have no
     * effect here. The procedure flag is stored as 1 or 0.
     */
    public void setProperties(String strQueryName, String strReadFrom, String strTableName, String strIndexColumn, 
    		String strFixedFilter, String strOrderBy,
    		ArrayList<ColumnProperty> columnPropertyArr, int iReturnRecordCount, boolean blFirstColumnIsRowNumb,
    		boolean blIsProcedure) {
    	m_strQueryName = strQueryName;
    	m_strReadFrom = strReadFrom;
    	m_strTableName = strTableName;
    	m_strIndexColumn = strIndexColumn;
    	m_strFixedFilter = strFixedFilter;
    	m_strOrderBy = strOrderBy;
    	m_columnPropertyArr.clear();
    	m_columnPropertyArr.addAll(columnPropertyArr);
    	m_iReturnRecordCount = iReturnRecordCount;
    	m_blFirstColumnIsRowNumb = blFirstColumnIsRowNumb;
    	if (blIsProcedure == true)
    		m_iIsProcedure = 1;
    	else
    		m_iIsProcedure = 0;
    }
    
    public int GetColumnCount() {
    	return m_columnPropertyArr.size();
    }
    
    public int GetColumnWidth(int iCol) {
    	return m_columnPropertyArr.get(iCol).getColumnWidth();
    }
    
    public String GetColumnName(int iCol) {
    	return m_columnPropertyArr.get(iCol).getColumnName();
    }
    
    public int GetColumnAlign(int iCol) {
    	return m_columnPropertyArr.get(iCol).getColumnAlign();
    }
    
    public String GetColumnNameInDb(int iCol) {
    	return m_columnPropertyArr.get(iCol).getColumnNameInDb();
    }
    
    /**
     * Translates the visible row to its absolute index before reading; a row or absolute index at
     * or past the end yields an empty string instead of throwing.
     */
    public String getItemText(int iRow, int iCol) {
    	if (iRow >= m_iRowIndexArr.size())
			return "";
    	int position = m_iRowIndexArr.get(iRow);
    	if (position >= m_listItemArr.size())
			return "";
    	return m_listItemArr.get(position).getText(iCol);
    }
    
    /**
     * Finds the first column whose database name matches (TextUtils.equals, so two nulls also
     * match), then reads the visible row as getItemText does; an unknown name gives an empty
     * string.
     */
    public String getItemTextByColumnNameInDb(int iRow, String strColumnNameInDb) {
    	int iCol;
    	int iColumnCount = m_columnPropertyArr.size();
    	for (iCol = 0; iCol < iColumnCount; iCol++) {
        	if (TextUtils.equals(m_columnPropertyArr.get(iCol).getColumnNameInDb(), strColumnNameInDb))
        		break;
      	}
    	if (iCol >= iColumnCount)
			return "";  //column not exist
		if (iRow >= m_iRowIndexArr.size())
			return "";
		int position = m_iRowIndexArr.get(iRow);
		if (position >= m_listItemArr.size())
			return "";
    	return m_listItemArr.get(position).getText(iCol);
    }    
    
    /**
     * Same lookup as getItemText, then passes the raw text through the column's text format;
     * sortByOneColumn compares these formatted strings.
     */
    public String getFormatedItemText(int iRow, int iCol) {
    	if (iRow >= m_iRowIndexArr.size())
			return "";
    	int position = m_iRowIndexArr.get(iRow);
    	if (position >= m_listItemArr.size())
			return "";
    	String strText = m_listItemArr.get(position).getText(iCol);
    	return ColumnProperty.getFormatedString(strText, m_columnPropertyArr.get(iCol).getTextFormat());  
    }
    
    public String getFormatedItemTextByColumnNameInDb(int iRow, String strColumnNameInDb) {
    	int iCol;
    	int iColumnCount = m_columnPropertyArr.size();
    	for (iCol = 0; iCol < iColumnCount; iCol++) {
        	if (TextUtils.equals(m_columnPropertyArr.get(iCol).getColumnNameInDb(), strColumnNameInDb))
        		break;
      	}
    	if (iCol >= iColumnCount)
			return "";  //column not exist
		if (iRow >= m_iRowIndexArr.size())
			return "";
		int position = m_iRowIndexArr.get(iRow);
		if (position >= m_listItemArr.size())
			return "";
    	String strText = m_listItemArr.get(position).getText(iCol);
    	return ColumnProperty.getFormatedString(strText, m_columnPropertyArr.get(iCol).getTextFormat());  
    }
    
    /**
     * Writes through the visible-to-absolute mapping; rows out of range are ignored, and no redraw
     * is requested here, so callers must notify afterwards to see the change.
     */
    public void setItemText(int iRow, int iCol, String strText) {
    	if (iRow >= m_iRowIndexArr.size())
			return;
    	int position = m_iRowIndexArr.get(iRow);
    	if (position >= m_listItemArr.size())
			return;
    	m_listItemArr.get(position).setText(iCol, strText); 
    }

    public void setItemId(int iRow, int id) {
    	if (iRow >= m_iRowIndexArr.size())
			return;
		int position = m_iRowIndexArr.get(iRow);
		if (position >= m_listItemArr.size())
			return;
    	m_listItemArr.get(position).setId(id);  
    }
    
    public void setItemColor(int iRow, String strColor) {
    	if (iRow >= m_iRowIndexArr.size())
			return;
    	int position = m_iRowIndexArr.get(iRow);
    	if (position >= m_listItemArr.size())
			return;
    	m_listItemArr.get(position).setColor(strColor);  
    }
    
    @Override
    public int getCount() {
    	// Counts visible rows only, so a filter shrinks the list without dropping loaded data.
    	return m_iRowIndexArr.size();
    }

    @Override
    public Object getItem(int iRow) {
    	if (iRow >= m_iRowIndexArr.size())
			return null;
    	int position = m_iRowIndexArr.get(iRow);
    	if (position >= m_listItemArr.size())
			return null;
    	return m_listItemArr.get(position);
    }

    @Override
    public long getItemId(int iRow) {
    	Log.d(TAG," go into the getItemId founction()");
    	if (iRow >= m_iRowIndexArr.size())
			return -1;
    	int position = m_iRowIndexArr.get(iRow);
    	if (position >= m_listItemArr.size())
			return -1;
    	Log.d(TAG," the dbaccessAdapter getId() the id --->"+m_listItemArr.get(position).getId());

    	return m_listItemArr.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView,ViewGroup parent){
        int iCol;
        // position is the visible position; iRow here is the absolute index into m_listItemArr,
        // and the returned view's id is set to it.
        int iRow = m_iRowIndexArr.get(position);
        String strColor = m_listItemArr.get(iRow).getColor();
        
        TableLayout tabLayout = new TableLayout(m_context);
        tabLayout.setOrientation(TableLayout.HORIZONTAL);
        TableRow tableRow = new TableRow(m_context);
        tableRow.setPadding(8, 12, 8, 12);
        if (m_iCurRow == position)
        	tableRow.setBackgroundColor(Color.parseColor("#7090F0F0"));  //highlight current row
        else if (strColor.isEmpty() == false) {
			tableRow.setBackgroundColor(
					Color.parseColor(strColor));
		}

        int iColCount = m_columnPropertyArr.size();
        for(iCol=0;iCol<iColCount;iCol++) {
            int iColumnWidth = m_columnPropertyArr.get(iCol).getColumnWidth();
            // A width of zero or less hides the column; the loop still uses the original column
            // index, so each TextView tag names the column in m_columnPropertyArr.
            if (iColumnWidth <= 0)
            	continue;
        	TextView tv = new TextView(m_context);
        	tv.setTag(iCol);
			tv.setTextColor(Color.parseColor("#004080"));
			if (m_blFirstColumnIsRowNumb == true) {
				if (iCol == 0) {
					// Numbers by visible position, so after a filter or sort the numbers still run
					// 1, 2, 3 down the screen whatever loaded row is shown.
					tv.setText(Integer.toString(position + 1));
				}
				else {
					if (iRow >= m_listItemArr.size())
						tv.setText("");
					else {
						String text = m_listItemArr.get(iRow).getText(iCol);
						text = ColumnProperty.getFormatedString(text, 
								m_columnPropertyArr.get(iCol).getTextFormat());
						tv.setText(text);
					}
				}  
			}
			else {
				if (iRow >= m_listItemArr.size())
					tv.setText("");
				else {
					String text = m_listItemArr.get(iRow).getText(iCol);
					text = ColumnProperty.getFormatedString(text, 
							m_columnPropertyArr.get(iCol).getTextFormat());
					tv.setText(text); 
				}
			}
			tv.setTextSize(16);
			tv.setSingleLine(true);
			tv.setGravity(m_columnPropertyArr.get(iCol).getColumnAlign());
			// The column width serves as both the cell width and its layout weight, so with widths
			// 100 and 200 any spare row space splits one to two.
			tableRow.addView(tv,new TableRow.LayoutParams(
					iColumnWidth,TableRow.LayoutParams.WRAP_CONTENT, iColumnWidth)); 
        }
        
        tabLayout.addView(tableRow, new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	tabLayout.setGravity(Gravity.CENTER);
    	tabLayout.setId(iRow);
    	return tabLayout;
    }
    
    @Override
    public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

    /**
     * Appends the row as both a loaded row and the last visible row, so it appears at the end even
     * while a filter or sort is active.
     */
    public void addOneRow(int iId, ArrayList<String> strArr) {
		m_listItemArr.add(new ItemForListViewAdapter(iId, strArr));
		m_iRowIndexArr.add(m_listItemArr.size() - 1);
		notifyDataSetChanged();
	}
    
    /**
     * Creates a row with id 0 and one empty string per column, and returns its visible position,
     * which is always the last one.
     */
    public int addEmptyRow() {
		ArrayList<String> strArr = new ArrayList<String>();
		int iColCount = m_columnPropertyArr.size();
		for (int iCol = 0; iCol < iColCount; iCol++) {
			strArr.add("");
		}
		m_listItemArr.add(new ItemForListViewAdapter(0, strArr));
		int iRcd = m_listItemArr.size() - 1;
		m_iRowIndexArr.add(iRcd);
		notifyDataSetChanged();
		return  (m_iRowIndexArr.size() - 1);  //row (position)
	}

    public void clearItem() {
		m_listItemArr.clear();
		m_iRowIndexArr.clear();
		notifyDataSetChanged();
	}

    /**
     * Removes by visible row. Every absolute index above the removed one shifts down by one, so
     * the loop decrements those entries to keep the mapping valid; e.g. mapping [0,2,1,3] with row
     * 1 (absolute 2) removed becomes [0,1,3], then [0,1,2].
     */
    public void removeItem(int iRow) {
    	if (iRow >= m_iRowIndexArr.size())
			return;
    	int position = m_iRowIndexArr.get(iRow);
    	if (position >= m_listItemArr.size())
			return;
    	m_listItemArr.remove(position);
		int tempPosition = m_iRowIndexArr.get(iRow);
		m_iRowIndexArr.remove(iRow);
		for (int i = 0; i < m_iRowIndexArr.size(); i++)
			if (m_iRowIndexArr.get(i) > tempPosition) {
				m_iRowIndexArr.set(i, m_iRowIndexArr.get(i) - 1);
			}
		notifyDataSetChanged();
	}

    /**
     * Removes by object; position is boxed so ArrayList.remove(Object) deletes the mapping entry
     * holding that value rather than the slot at that index. If the row is hidden by a filter no
     * entry is removed, but the remaining indexes are still shifted.
     */
    public void removeItem(ItemForListViewAdapter item) {
    	int position = m_listItemArr.indexOf(item);
    	if (position >= 0) {
    		m_listItemArr.remove(position);
    		m_iRowIndexArr.remove(Integer.valueOf(position));
    		for (int i = 0; i < m_iRowIndexArr.size(); i++)
    			if (m_iRowIndexArr.get(i) > position) {
    				m_iRowIndexArr.set(i, m_iRowIndexArr.get(i) - 1);
    			}
    	}
		notifyDataSetChanged();
	}

	/**
	 * Reads by absolute index into m_listItemArr, bypassing the visible mapping that the row-based
	 * getters use.
	 */
	public ItemForListViewAdapter getData(int absolutePosition) {
		return m_listItemArr.get(absolutePosition);
	}

	/**
	 * Shows only loaded rows whose text in iColumn contains strCondition as a substring, in load
	 * order; an empty condition shows every row. Either way any order set by resort is replaced,
	 * and m_iCurRow is not adjusted.
	 */
	public void setVisibleItems(String strCondition, int iColumn) {
        if (strCondition.isEmpty() == false) {
        	ArrayList<Integer> iRowIndexArr = new ArrayList<Integer>();
        	int iRow = 0;
        	for (ItemForListViewAdapter item : m_listItemArr) {
        		String text = item.getText(iColumn);
        		if (text.contains(strCondition)) 
        			iRowIndexArr.add(iRow); 
        		iRow++;
        	}
        	m_iRowIndexArr.clear();
        	m_iRowIndexArr.addAll(iRowIndexArr);
            notifyDataSetChanged();
        }
        else {
			m_iRowIndexArr.clear();
			int nCount = m_listItemArr.size();
			for (int iRow = 0; iRow < nCount; iRow++)
				m_iRowIndexArr.add(iRow);
            notifyDataSetChanged();
		}
	}
	
	/**
	 * Restores every loaded row in load order, dropping both filter and sort; m_iCurRow is left as
	 * is, so it may now mark a different row.
	 */
	public void clearVisibleSelections() {
		m_iRowIndexArr.clear();
		int nRowCount = m_listItemArr.size();
        for (int iRow = 0; iRow < nRowCount; iRow++)
        	m_iRowIndexArr.add(iRow);
        notifyDataSetChanged();
	}
	
	public void setCurRow(int iRow) {
		m_iCurRow = iRow;
        notifyDataSetChanged();
	}
	
	public int getCurRow() {
		return m_iCurRow;
	}
	
	/**
	 * Searches visible rows top to bottom and highlights the first whose id matches; if none
	 * matches, the current row stays unchanged and no redraw happens.
	 */
	public void setCurRowByItemId(long iItemId) {
		boolean blFound = false;
		int nRowCount = m_iRowIndexArr.size();
		int iRow = 0;
		while (iRow < nRowCount && blFound == false) {
			if (m_listItemArr.get(m_iRowIndexArr.get(iRow)).getId() == iItemId)
				blFound = true;
			else
				iRow++;
		}
		if (blFound == true) {
			m_iCurRow = iRow;
	        notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns 0 for an empty or unparsable string, so such cells count as zero in numeric
	 * comparisons.
	 */
	public static double stringToDouble(String str) {
		double db = 0;
		if (str.length() != 0) {
			try {
				db = Double.parseDouble(str);
			} catch (NumberFormatException nfe) {

			}
		}
		return db;
	}
    
    private static boolean stringIsLess(String str1, String str2){
    	Collator compare = Collator.getInstance(java.util.Locale.CHINA);
                            //if str2 is null, collator may be error
    	if (compare.compare(str1, str2) < 0)
    		return true;
    	else
    		return false;
    }

	/**
	 * Quicksort of slots iLeft..iRight of m_iRowIndexArr by the formatted text of column iCol,
	 * type 1 ascending and anything else descending. Numeric columns (per
	 * ColumnProperty.isNumberColumn) compare parsed doubles, others use Chinese-locale collation.
	 * Each swap is mirrored in iOldPosiArr so the slot a row held before this pass travels with
	 * it.
	 */
	private void sortByOneColumn(int iSortType, int iCol, int iLeft, int iRight,
			ArrayList<Integer> iOldPosiArr) {
		int i, j;
		i = iLeft;
		j = iRight;
		// The pivot is read once from the middle slot before any swap, so it stays fixed even if
		// that row moves during partitioning.
		String strMiddle = getFormatedItemText((iLeft + iRight) / 2, iCol);
		double dbMiddleValue = MainActivity.StringToDouble(strMiddle);
        Collator compare = Collator.getInstance(java.util.Locale.CHINA);
		do {
			if (ColumnProperty.isNumberColumn(m_columnPropertyArr.get(iCol).getTextFormat()) == true) {
				if (iSortType == 1) {
					// The i < iRight and j > iLeft checks keep the scans inside the range when
					// every value lies on one side of the pivot.
					while (stringToDouble(getFormatedItemText(i, iCol)) < dbMiddleValue && i < iRight)
						i++;
					while (stringToDouble(getFormatedItemText(j, iCol)) > dbMiddleValue && j > iLeft)
						j--;
				}
				else {
					while (stringToDouble(getFormatedItemText(i, iCol)) > dbMiddleValue && i < iRight)
						i++;
					while (stringToDouble(getFormatedItemText(j, iCol)) < dbMiddleValue && j > iLeft)
						j--;
				}
			}
			else {
				if (iSortType == 1) 	//asc
				{
					while (compare.compare(getFormatedItemText(i, iCol), strMiddle) < 0 && i < iRight)
						i++;
					while (compare.compare(getFormatedItemText(j, iCol), strMiddle) > 0 && j > iLeft)
						j--;
				}
				else {
					while (compare.compare(getFormatedItemText(i, iCol), strMiddle) > 0 && i < iRight)
						i++;
					while (compare.compare(getFormatedItemText(j, iCol), strMiddle) < 0 && j > iLeft)
						j--;
				}
			}
			if (i<=j) {
				int iIndexTemp = m_iRowIndexArr.get(i);
				m_iRowIndexArr.set(i, m_iRowIndexArr.get(j));
				m_iRowIndexArr.set(j, iIndexTemp);
				
				iIndexTemp = iOldPosiArr.get(i);
				iOldPosiArr.set(i, iOldPosiArr.get(j));
				iOldPosiArr.set(j, iIndexTemp);
				
				i++;
				j--;
			}
		} while (i <= j);
		if (iLeft < j)
			sortByOneColumn(iSortType, iCol, iLeft, j, iOldPosiArr);
		if (iRight > i)
			sortByOneColumn(iSortType, iCol, i, iRight, iOldPosiArr);
	}

	//sort the rows in [iLeft, iRight] back into the order given by iOldPosiArr
	private static void sortByAotherArr(ArrayList<Integer> iRowIndexArr,
			int iLeft, int iRight, ArrayList<Integer> iOldPosiArr) {
		int i, j;
		i = iLeft;
		j = iRight;
		// The pivot is a previous-slot value, not a row index; within one pass these values are
		// distinct integers, so the run ends strictly ascending by them.
		int iMiddle = iOldPosiArr.get((iLeft + iRight) / 2);
		do {
			while (iOldPosiArr.get(i) < iMiddle && i < iRight)
				i++;
			while (iOldPosiArr.get(j) > iMiddle && j > iLeft)
				j--;
			if (i<=j) {
				int iIndexTemp = iRowIndexArr.get(i);
				iRowIndexArr.set(i, iRowIndexArr.get(j));
				iRowIndexArr.set(j, iIndexTemp);
				
				iIndexTemp = iOldPosiArr.get(i);
				iOldPosiArr.set(i, iOldPosiArr.get(j));
				iOldPosiArr.set(j, iIndexTemp); 
				
				i++;
				j--;
			}
		} while (i <= j);
		if (iLeft < j)
			sortByAotherArr(iRowIndexArr, iLeft, j, iOldPosiArr);
		if (iRight > i)
			sortByAotherArr(iRowIndexArr, i, iRight, iOldPosiArr);
	}

	/**
	 * Sorts by several columns with column 0 deciding first: it restores load order among the
	 * visible rows, then sorts by each flagged column from last to first, each pass keeping the
	 * earlier order among equal values, so the last pass (lowest column) has top priority. A flag
	 * list whose size differs from the column count is ignored.
	 */
	public void resort(ArrayList<Integer> iColumnSortArr){  //1 asc, 2 desc, 0 no sort
		if (iColumnSortArr.size() != m_columnPropertyArr.size())
			return;
		final Comparator<Integer> compare = new Comparator<Integer>() {
			@Override
			public int compare(Integer t1, Integer t2) {
				return t1 - t2;
			}
		};
		// Sorting the absolute indexes ascending keeps the current filter's rows but puts them
		// back in load order, so the result depends only on the flags and not on any earlier sort.
		Collections.sort(m_iRowIndexArr, compare); //revert re-arranged index to normal order
		ArrayList<Integer> iOldPosiArr = new ArrayList<Integer>();
		int iCol;
		for (iCol = m_columnPropertyArr.size() - 1; iCol >= 0; iCol--) {
			if (iColumnSortArr.get(iCol) > 0) { //sort needed
				int iRowEnd = m_iRowIndexArr.size() - 1;
				iOldPosiArr.clear();
				// iOldPosiArr[k] starts as k, the slot each row holds before this column's pass.
				for (int k = 0; k <= iRowEnd; k++)
					iOldPosiArr.add(k);
				sortByOneColumn(iColumnSortArr.get(iCol), iCol, 0, iRowEnd, iOldPosiArr);
				// Walks runs of consecutive rows with equal raw text in this column and re-sorts
				// each run by previous slot, which makes the pass stable. Example: col0 [B,A,B],
				// col1 [2,3,1], both ascending: the col1 pass gives rows 2,0,1; the col0 pass puts
				// A first and the B run keeps 2 before 0, giving rows 1,2,0.
				for (int j, ii = 0; ii <= iRowEnd; ii = j) {
					String str1 = getItemText(ii, iCol);
					for (j = ii + 1; j <= iRowEnd && getItemText(j, iCol).equals(str1) == true; j++)
						;
					if (j - ii > 1)
						sortByAotherArr(m_iRowIndexArr, ii, j - 1, iOldPosiArr);
				}
			}
		}
	}
	
	/**
	 * Sums the column over all loaded rows, including rows hidden by a filter; text that fails to
	 * parse adds 0.
	 */
	public double getSumOf(int iColumn) {
		double total = 0;
		for (ItemForListViewAdapter item : m_listItemArr) {
			String text = item.getText(iColumn);
			double increase = 0;
			try{
			    increase = Double.valueOf(text);  
        	  }catch(NumberFormatException e) {    
        	  }  
			total += increase;
		}
		return total;
	}
	
	/**
	 * Returns the position of the first column whose database name equals label, or -1; columns
	 * with a null name never match.
	 */
	public int getColumnPosi_nameInDB(String label){
		int index = -1;
		if(m_columnPropertyArr.size() != 0){
			for(ColumnProperty temp: m_columnPropertyArr)
			{
				index++;
				String tempColumn = temp.getColumnNameInDb();
				if(tempColumn != null && tempColumn.equals(label))
					return index;
			}
		}
		return -1;
	}
	
	/**
	 * Same search as getColumnPosi_nameInDB, but by display name.
	 */
	public int getColumnPosi(String label){
		int index = -1;
		if(m_columnPropertyArr.size() != 0){
			for(ColumnProperty temp: m_columnPropertyArr)
			{
				index++;
				String tempColumn = temp.getColumnName();
				if(tempColumn != null && tempColumn.equals(label))
					return index;
			}
		}
		return -1;
	}

	/**
	 * Deletes the record from m_strTableName by the row's id in m_strIndexColumn, which can differ
	 * from the m_strReadFrom source used for reading; the local row is removed only if
	 * DeleteOneRecord reports success.
	 */
	public boolean DeleteOneRecordFromDb(DBAccess dbAccess, int iRow) {
		if (iRow >= m_iRowIndexArr.size())
			return false;
		int position = m_iRowIndexArr.get(iRow);
		if (position >= m_listItemArr.size())
			return false;
		int iRcdId = m_listItemArr.get(position).getId();
		if (dbAccess.DeleteOneRecord(m_strTableName, m_strIndexColumn, iRcdId) == true) {
			removeItem(iRow);
			return true;
		} else
			return false;
	}
    
    /**
     * Builds a SELECT from the column list and loads each result row; without bAppend the loaded
     * and visible rows are dropped first. Example: with the row-number column, index column id and
     * columns #, name, city, fixed filter a and extra filter b, the SQL is SELECT id,name,city
     * FROM m_strReadFrom WHERE a AND b, and each row's text becomes [null, name, city].
     */
    public void retrieveDataFromDB(DBAccess dbAccess, String strExtFilter, String strOrder, boolean bAppend) {
    	if (bAppend == false) {
    		m_listItemArr.clear();
    		m_iRowIndexArr.clear();
    	}
        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.addAll(m_columnPropertyArr);
        if (m_blFirstColumnIsRowNumb == true)  
        	columnPropertyArr.remove(0);  //except the first column which must be empty
        // The index column goes first so the cursor loop can take column 0 as the id and the rest
        // as text.
        String strColNames = m_strIndexColumn;
        int iColCount = columnPropertyArr.size();
        for (int i = 0; i < iColCount; i ++) {
            strColNames += "," + columnPropertyArr.get(i).getColumnNameInDb(); 
        }
        
        String strSQL = "SELECT " + strColNames + " FROM " + m_strReadFrom;
        String strAllFilter = "";
        if (m_strFixedFilter.isEmpty() == false) {
            strAllFilter = m_strFixedFilter;
        }
        if (strExtFilter.isEmpty() == false) {
            if (strAllFilter.isEmpty() == false)
                strAllFilter += " AND " + strExtFilter;
            else 
                strAllFilter = strExtFilter;
        }
        if (strAllFilter.isEmpty() == false) {
            strSQL += " WHERE " + strAllFilter;
        }
        if (strOrder.isEmpty() == false) {
            strSQL += " ORDER BY " + strOrder;
        }
        try
        {
            // On SQLException the message is shown as a toast and logged; rows read before the
            // failure stay loaded, and the list is redrawn either way.
            Cursor cursor = dbAccess.execSQLWithCursor(strSQL, null);
            while(cursor.moveToNext()) {
            	ArrayList<String> strTextArr = new ArrayList<String>();
            	if (m_blFirstColumnIsRowNumb == true)
            		strTextArr.add("null");  //index of this row
            	//get the index column and text
            	int iId = 0;
            	// Cursor column 0 is the index column and the rest follow the column list in
            	// order, so with the placeholder added, text index i lines up with column property
            	// i.
            	for (int i = 0; i < cursor.getColumnCount(); i ++) {
            		if (i == 0) //first column
            			iId = cursor.getInt(cursor.getColumnIndex(m_strIndexColumn)); 
            		else
            			strTextArr.add(cursor.getString(i));
            	}
            	ItemForListViewAdapter item = new ItemForListViewAdapter(iId, strTextArr);
        		m_listItemArr.add(item);
        		// Each new row becomes visible at the end, regardless of any active filter or
        		// sort.
        		m_iRowIndexArr.add(m_listItemArr.size() - 1);
            }
            cursor.close();
        }
        catch(SQLException e)
        {
			Toast.makeText(m_context, e.getMessage(), Toast.LENGTH_LONG).show();
			Log.i(TAG, e.getMessage());
        }
        notifyDataSetChanged();

    }
	
    /**
     * Re-reads one visible row's record by its id and replaces its texts in place, leaving the id
     * unchanged. Returns the same visible position on success, or -1 when the row is out of range
     * or no record is found.
     */
    public int retrieveOneRecordFromDB(DBAccess dbAcc, int relativePosition) {
        if (relativePosition >= m_iRowIndexArr.size())
            return -1;
        int absolutePosition = m_iRowIndexArr.get(relativePosition);
        if (absolutePosition >= m_listItemArr.size())
            return -1;
        ItemForListViewAdapter item = m_listItemArr.get(absolutePosition);
        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.addAll(m_columnPropertyArr);
        int i;
        if (m_blFirstColumnIsRowNumb == true)
            columnPropertyArr.remove(0);  //except the first column which must be empty

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        int iColumnSize = columnPropertyArr.size();
        for (i = 0; i < iColumnSize; i++) {
            sql.append(i > 0 ? "," : "");
            sql.append(columnPropertyArr.get(i). getColumnNameInDb());
        }
        // Here the index column comes last, and the copy loop below keeps every cursor column, so
        // the id also ends up as a trailing text entry after the data columns.
        sql.append("," + m_strIndexColumn);
        sql.append(" FROM ");
        sql.append(m_strReadFrom);
        sql.append(" WHERE ");
        sql.append(m_strIndexColumn + " = ");
        sql.append(item.getId());
        Cursor cursor = dbAcc.execSQLWithCursor(sql.toString(), null);
        if (cursor.moveToNext()) {
            ArrayList<String> strTextArr = new ArrayList<String>();
            if (m_blFirstColumnIsRowNumb == true)
                strTextArr.add("null");  //index of this row
            for (i = 0; i < cursor.getColumnCount(); i ++) {
                strTextArr.add(cursor.getString(i));
            }
            item.setTextArr(strTextArr);
            cursor.close();
            notifyDataSetChanged();
            return relativePosition;
        }
        // The cursor is closed on the not-found path too; no redraw is needed since nothing
        // changed.
        cursor.close();
        return -1;
    }

}
