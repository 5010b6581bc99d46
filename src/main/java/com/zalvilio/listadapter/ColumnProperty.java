/*
 * Describes one list column (caption, database field name, pixel width, gravity and text format
 * code) and turns raw string values into display text by that code. The static getFormatedString
 * switches on the TEXT_FORMAT_ constants: percent, fixed decimals, a ￥ prefix, substring cuts of
 * date strings, or a tick/cross flag. isNumberColumn reports which of those codes hold numeric
 * data. When a value cannot be parsed or is too short to cut, the error is logged and the input
 * string is returned unchanged.
 */
package com.zalvilio.listadapter;

import android.util.Log;
import android.view.Gravity;

import java.util.Locale;

//ListView 的列属性，包括列名称、宽度、 字体格式等

public class ColumnProperty 
{
	private static String TAG = "ColumnProperty";
	public final static int TEXT_FORMAT_0 = 0; //不需要格式化，直接输出
    public final static int TEXT_FORMAT_1 = 1; //百分点0位小数
	public final static int TEXT_FORMAT_2 = 2; //百分点1位小数
	public final static int TEXT_FORMAT_3 = 3; //百分点2位小数
    public final static int TEXT_FORMAT_4 = 4; //输出无小数部分
	public final static int TEXT_FORMAT_5 = 5; //输出1位小数
	public final static int TEXT_FORMAT_6 = 6; //输出2位小数
	public final static int TEXT_FORMAT_7 = 7; //输出3位小数
	public final static int TEXT_FORMAT_8 = 8; //输出4位小数
	public final static int TEXT_FORMAT_9 = 9; //输出无小数部分，加前置符号 ￥
	public final static int TEXT_FORMAT_10 = 10; //输出1位小数，加前置符号 ￥
	public final static int TEXT_FORMAT_11 = 11; //输出2位小数，加前置符号 ￥
	public final static int TEXT_FORMAT_12 = 12; //输出3位小数，加前置符号 ￥
	public final static int TEXT_FORMAT_13 = 13; //输出4位小数，加前置符号 ￥
	public final static int TEXT_FORMAT_14 = 14; //取字符串前10位，如日期型字符串YYYY-MM-DD
	public final static int TEXT_FORMAT_15 = 15; //取字符串前16位，如日期型字符串YYYY-MM-DD HH:MM
	public final static int TEXT_FORMAT_19 = 19; //输出√或×，0值为×，非0值为√
    /**
     * Codes 16, 17 and 18 have no case in getFormatedString and are not listed in isNumberColumn,
     * so their values are returned as given and treated as text.
     */
    public final static int TEXT_FORMAT_16 = 16;
	public final static int TEXT_FORMAT_17 = 17;
	public final static int TEXT_FORMAT_18 = 18;
	public final static int TEXT_FORMAT_22 = 22; //取字符串第2到第9个字符，例如，“2016-12-03 10:05”显示为“16-12-03”
	private String m_strColumnName = "";
	public String m_strColumnNameInDb = "";//对应到数据库的同名字段
	/**
	 * ColumnAdapter also uses this value as the column's layout weight, so relative widths decide
	 * how spare space is shared.
	 */
	private int m_iColumnWidth = 0; //单位为：像素px，0表示不显示该列
	private int m_iColumnAlign = Gravity.CENTER;
	private int m_iTextFormat = TEXT_FORMAT_0;

	public ColumnProperty(String strColumnName, String strColumnNameInDb,
			              int iColumnWidth, int iColumnAlign, int iTextFormat)
	{
		m_strColumnName = strColumnName;
		m_strColumnNameInDb = strColumnNameInDb;
		m_iColumnWidth = iColumnWidth;
		m_iColumnAlign = iColumnAlign;
		m_iTextFormat = iTextFormat;
	} 

    //输入：iTextFormat为ColumnProperty.TEXT_FORMAT_X格式控制
	public static String getFormatedString(String strValue, int iTextFormat)
	{
		// Each case reassigns strValue only on success. On an exception the catch only logs, and
		// the original string reaches the return, so a bad value is shown as-is instead of
		// failing.
		switch (iTextFormat)
        {
            case ColumnProperty.TEXT_FORMAT_1: //格式化为百分点0位小数 
				try
				{
					// Scales a fraction to percent and rounds it: 0.1234 becomes 12.34, then 12,
					// then "12%". The %% emits a literal percent sign.
					strValue = String.format("%d%%", Math.round(Double.parseDouble(strValue)*100));
				}
				catch(NumberFormatException e)
				{
					Log.e(TAG, " can't parse the strValue to Double");
				}				 
                break;
			case ColumnProperty.TEXT_FORMAT_2: //格式化为百分点1位小数
				try
				{
					// Keeps one decimal after scaling: 0.1234 becomes "12.3%".
					strValue = String.format("%.1f%%", Double.parseDouble(strValue)*100);
				}
				catch(NumberFormatException e)
				{
					Log.e(TAG, " can't parse the strValue to Double");
				}
				break;
			case ColumnProperty.TEXT_FORMAT_3: //格式化为百分点2位小数
				try
				{
					strValue = String.format("%.2f%%", Double.parseDouble(strValue)*100);
				}
				catch(NumberFormatException e)
				{
					Log.e(TAG, " can't parse the strValue to Double");
				}
                break;
			case ColumnProperty.TEXT_FORMAT_4: //格式化为无小数点 
				try
				{
					// Math.round rounds halves toward positive infinity, so 2.5 gives "3" and -2.5
					// gives "-2".
					strValue = String.format("%d", Math.round(Double.parseDouble(strValue)));
				}
				catch(NumberFormatException e)
				{
					Log.e(TAG, " can't parse the strValue to Double");
				}
                break;
			case ColumnProperty.TEXT_FORMAT_5: //格式化为1位小数
				try
				{
					// Locale.US forces a dot as the decimal separator whatever the device locale,
					// so 3.14159 gives "3.1".
					strValue = String.format(Locale.US, "%.1f", Double.parseDouble(strValue));
				}
				catch(NumberFormatException e)
				{
					Log.e(TAG, " can't parse the strValue to Double");
				}
				break;
			case ColumnProperty.TEXT_FORMAT_6: //格式化为2位小数
				try
				{
					strValue = String.format(Locale.US, "%.2f", Double.parseDouble(strValue));
				}
				catch(NumberFormatException e)
				{
					Log.e(TAG, " can't parse the strValue to Double");
				}
                break;
			case ColumnProperty.TEXT_FORMAT_7: //格式化为3位小数
				try
				{
					strValue = String.format(Locale.US, "%.3f", Double.parseDouble(strValue));
				}
				catch(NumberFormatException e)
				{
					Log.e(TAG, " can't parse the strValue to Double");
				}
                break;
			case ColumnProperty.TEXT_FORMAT_8: //格式化为4位小数
				try
				{
					strValue = String.format(Locale.US, "%.4f", Double.parseDouble(strValue));
				}
				catch(NumberFormatException e)
				{
					Log.e(TAG, " can't parse the strValue to Double");
				}
                break;
			case ColumnProperty.TEXT_FORMAT_9: //格式化为无小数点,加前置符号 ￥
				try
				{
					// Rounded whole amount after the ￥ sign: 12.6 gives "￥13".
					strValue = String.format("￥%d", Math.round(Double.parseDouble(strValue)));
				}
				catch(NumberFormatException e)
				{
					Log.e(TAG, " can't parse the strValue to Double");
				}
                break;
			case ColumnProperty.TEXT_FORMAT_10: //格式化为1位小数,加前置符号 ￥
				try
				{
					strValue = String.format("￥%.1f", Double.parseDouble(strValue));
				}
				catch(NumberFormatException e)
				{
					Log.e(TAG, " can't parse the strValue to Double");
				}
				break;
			case ColumnProperty.TEXT_FORMAT_11: //格式化为2位小数,加前置符号 ￥
				try
				{
					strValue = String.format("￥%.2f", Double.parseDouble(strValue));
				}
				catch(NumberFormatException e)
				{
					Log.e(TAG, " can't parse the strValue to Double");
				}
                break;
			case ColumnProperty.TEXT_FORMAT_12: //格式化为3位小数,加前置符号 ￥
				try
				{
					strValue = String.format("￥%.3f", Double.parseDouble(strValue));
				}
				catch(NumberFormatException e)
				{
					Log.e(TAG, " can't parse the strValue to Double");
				}
                break;
			case ColumnProperty.TEXT_FORMAT_13: //格式化为4位小数,加前置符号 ￥
				try
				{
					strValue = String.format("￥%.4f", Double.parseDouble(strValue));
				}
				catch(NumberFormatException e)
				{
					Log.e(TAG, " can't parse the strValue to Double");
				}
                break;
			case ColumnProperty.TEXT_FORMAT_14: //格式化为只保留前10个字符
				try
				{
					// Keeps the first 10 characters, so "2016-12-03 10:05" becomes "2016-12-03". A
					// shorter string raises the caught exception and is returned whole.
					strValue = strValue.substring(0, 10);
				}
				catch(StringIndexOutOfBoundsException e)
				{
					Log.e(TAG, " can't parse the strValue to Double");
				}
                break;
			case ColumnProperty.TEXT_FORMAT_15: //格式化为只保留前16个字符
				try
				{
					// Cuts to 16 characters, so "2016-12-03 10:05:30" becomes "2016-12-03 10:05".
					// Shorter strings are kept whole.
					strValue = strValue.substring(0, 16);
				}
				catch(StringIndexOutOfBoundsException e)
				{
					Log.e(TAG, " can't parse the strValue to Double");
				}
                break;
			case ColumnProperty.TEXT_FORMAT_19: //输出√或×，0值为×，非0值为√
				try
				{
					// Any value that parses to zero, such as "0" or "0.00", shows ×, and any other
					// number shows √. Text that is not numeric is left unchanged.
					if(Double.parseDouble(strValue)==0)
					{
                        strValue = "×";
					}
                    else
					{
                        strValue = "√";
					}
				}
				catch(NumberFormatException e)
				{
					Log.e(TAG, " can't parse the strValue to Double");
				}
                break;
			case ColumnProperty.TEXT_FORMAT_22: //格式化为从第2个字符开始的8个字符
				try
				{
					// Takes characters at indices 2 through 9, so "2016-12-03 10:05" becomes
					// "16-12-03". It needs at least 10 characters; otherwise the original string
					// is kept.
					strValue = strValue.substring(2, 10);
				}
				catch(StringIndexOutOfBoundsException e)
				{
					Log.e(TAG, " can't parse the strValue to Double");
				}
                break;
            // Format 0, codes 16 to 18 and any unknown code all return the value untouched.
            default: //直接输出，不需要格式化
				break;
        }
		return strValue;
	}

	public String getColumnName()
	{
		return m_strColumnName;
	}

	public String getColumnNameInDb()
	{
		return m_strColumnNameInDb;
	}

	public int getColumnWidth()
	{
		return m_iColumnWidth;
	}

	public int getColumnAlign()
	{
		return m_iColumnAlign;
	}

    public int getTextFormat()
	{
		return m_iTextFormat;
	}

	/**********判断该格式文本是否表示数字型数据***********/
	public static boolean isNumberColumn(int iTextFormat)
	{
		// True only for codes 1 through 13, the percent, decimal and ￥ formats. The date cuts 14,
		// 15 and 22 and the tick/cross code 19 count as non-numeric.
		if (iTextFormat == ColumnProperty.TEXT_FORMAT_1 ||
			iTextFormat == ColumnProperty.TEXT_FORMAT_2 ||
			iTextFormat == ColumnProperty.TEXT_FORMAT_3 ||
			iTextFormat == ColumnProperty.TEXT_FORMAT_4 ||
			iTextFormat == ColumnProperty.TEXT_FORMAT_5 ||
            iTextFormat == ColumnProperty.TEXT_FORMAT_6 ||
            iTextFormat == ColumnProperty.TEXT_FORMAT_7 ||
            iTextFormat == ColumnProperty.TEXT_FORMAT_8 ||
            iTextFormat == ColumnProperty.TEXT_FORMAT_9 ||
            iTextFormat == ColumnProperty.TEXT_FORMAT_10 ||
            iTextFormat == ColumnProperty.TEXT_FORMAT_11 ||
            iTextFormat == ColumnProperty.TEXT_FORMAT_12 ||
            iTextFormat == ColumnProperty.TEXT_FORMAT_13 )
        {
			return true;
        }

		return false;
	}
}
