/*
 * Lets the user pick a start and end date on two DatePickers, by hand or through preset buttons,
 * and returns the range as two text timestamps. onCreate sets both pickers to today and wires the
 * buttons; each preset handler computes its dates with java.util.Calendar and calls init on both
 * pickers, overwriting what they showed. The range is returned only by OK, which reads the pickers
 * as they stand, so a preset can still be adjusted by hand afterwards. Most presets pass
 * Calendar's zero-based month straight to init, which DatePicker also counts from 0.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;

public class SelectTimeSpan extends Activity{
	
	private DatePicker m_datePicker1;
	private DatePicker m_datePicker2;
	
	/**
	 * Both pickers get the current date, so once OK adds the 0:0:0 and 23:59:59 times the range
	 * covers exactly one day.
	 */
	private View.OnClickListener onClickListener_OfToday = new View.OnClickListener() {
	    public void onClick(View v) {
	    	  Calendar calendar = Calendar.getInstance();
	    	  
	    	  m_datePicker1.init(calendar.get(Calendar.YEAR), 
	    			  			 calendar.get(Calendar.MONTH), 
	    			  			 calendar.get(Calendar.DATE), 
	    			  			 null);
	    	  m_datePicker2.init(calendar.get(Calendar.YEAR), 
	    			  			 calendar.get(Calendar.MONTH), 
	    			  			 calendar.get(Calendar.DATE), 
	    			  			 null);
	    }
	};

	/**
	 * Calendar.add rolls over month and year, so on the first day of a month this lands on the
	 * last day of the previous month.
	 */
	private View.OnClickListener onClickListener_OfYesterday = new View.OnClickListener() {
	    public void onClick(View v) {
	    	  Calendar calendar = Calendar.getInstance();
	    	  calendar.add(Calendar.DATE, -1);
	    	  m_datePicker1.init(calendar.get(Calendar.YEAR), 
	    			  			 calendar.get(Calendar.MONTH), 
	    			  			 calendar.get(Calendar.DATE), 
	    			  			 null);
	    	  m_datePicker2.init(calendar.get(Calendar.YEAR), 
	    			  			 calendar.get(Calendar.MONTH), 
	    			  			 calendar.get(Calendar.DATE), 
	    			  			 null);
	    }
	};
	
	/**
	 * Same as the yesterday preset but two days back; both pickers get the same date.
	 */
	private View.OnClickListener onClickListener_OfTheDayBeforeYesterday = new View.OnClickListener() {
	    public void onClick(View v) {
	    	  Calendar calendar = Calendar.getInstance();
	    	  calendar.add(Calendar.DATE, -2);
	    	  m_datePicker1.init(calendar.get(Calendar.YEAR), 
	    			  			 calendar.get(Calendar.MONTH), 
	    			  			 calendar.get(Calendar.DATE), 
	    			  			 null);
	    	  m_datePicker2.init(calendar.get(Calendar.YEAR), 
	    			  			 calendar.get(Calendar.MONTH), 
	    			  			 calendar.get(Calendar.DATE), 
	    			  			 null);
	    }
	};
	
	/**
	 * The start picker gets the first day of the current week and the end picker today; where a
	 * week begins follows the default Calendar's first day of week for the locale.
	 */
	private View.OnClickListener onClickListener_OfThisWeek = new View.OnClickListener() {
	    public void onClick(View v) {
	    	//当前的星期数
     	   	Calendar cal1 = Calendar.getInstance();
     	   	int week2 = cal1.get(Calendar.WEEK_OF_YEAR);
     	   	
     	   	//本周开始时间
     	   	Calendar cal2 = Calendar.getInstance();
     	   	int week = cal2.get(Calendar.WEEK_OF_YEAR);
    	    // Stepping back one day at a time until WEEK_OF_YEAR changes stops on the last day of
    	    // the previous week; if today is the third day of its week the loop runs three times.
    	    while( week == week2 ){
    	    	cal2.add(Calendar.DATE, -1);
    	    	week = cal2.get(Calendar.WEEK_OF_YEAR);
    	    }
    	    // Undoes the last step, which crossed into the previous week, leaving cal2 on this
    	    // week's first day.
    	    cal2.add(Calendar.DATE, 1);
    	  
    	    m_datePicker1.init(cal2.get(Calendar.YEAR), 
    	    				   cal2.get(Calendar.MONTH), 
    	    				   cal2.get(Calendar.DATE), 
    	    				   null);
    	    m_datePicker2.init(cal1.get(Calendar.YEAR), 
    	    				   cal1.get(Calendar.MONTH), 
    	    				   cal1.get(Calendar.DATE), 
    	    				   null);
		  }
	};	
	
	/**
	 * Computes the previous week: cal1 ends on its last day and cal2 on its first.
	 */
	private View.OnClickListener onClickListener_OfLastWeek = new View.OnClickListener() {
    	public void onClick(View v) {
     	   	//当前时间
     	   	Calendar cal1 = Calendar.getInstance();
     	   	int week2 = cal1.get(Calendar.WEEK_OF_YEAR);
     	   	
         	//上周结束时间
     	   	int week = cal1.get(Calendar.WEEK_OF_YEAR);
    	    // Walking back from today until the week number changes leaves cal1 on the previous
    	    // week's last day; on the third day of a week this takes three steps.
    	    while( week == week2 ){
    	    	cal1.add(Calendar.DATE, -1);
    	    	week = cal1.get(Calendar.WEEK_OF_YEAR);
    	    }
    	   	
    	    //查询开始时间
     	   	Calendar cal2 = Calendar.getInstance();
     	   	int week3 = cal2.get(Calendar.WEEK_OF_YEAR);
    	    // Repeats the same walk on a fresh Calendar, so cal2 first reaches the same day as
    	    // cal1.
    	    while( week3 == week2 ){
    	    	cal2.add(Calendar.DATE, -1);
    	    	week3 = cal2.get(Calendar.WEEK_OF_YEAR);
    	    }
    	    // Six more days back from that last day reaches the first day of the seven-day week.
    	    cal2.add(Calendar.DATE, -6);
    	    
    	    m_datePicker1.init(cal2.get(Calendar.YEAR), 
    	    				   cal2.get(Calendar.MONTH) + 1, 
    	    				   cal2.get(Calendar.DATE), 
    	    				   null);
    	    
    	    m_datePicker2.init(cal1.get(Calendar.YEAR), 
    	    				   cal1.get(Calendar.MONTH) + 1, 
    	    				   cal1.get(Calendar.DATE), 
    	    				   null);
    	}
    };	        
	
	  /**
	   * The start picker gets day 1 of the current month and the end picker today.
	   */
	  private View.OnClickListener onClickListener_OfThisMonth = new View.OnClickListener() {
		    public void onClick(View v) {
		    	  Calendar calendar = Calendar.getInstance();

		    	  String beginTime =  String.format("%d-%d-1", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1 );
		    	  String endTime =  String.format("%d-%d-%d 23:59:59", 
		    			  calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH) );
		    	  
		    	  m_datePicker1.init(calendar.get(Calendar.YEAR), 
		    			  			 calendar.get(Calendar.MONTH), 
		    			  			 1, 
		    			  			 null);
		    	  m_datePicker2.init(calendar.get(Calendar.YEAR), 
		    			  			 calendar.get(Calendar.MONTH), 
		    			  			 calendar.get(Calendar.DATE), 
		    			  			 null);
		    }
	  };
			
  /**
   * Sets the whole previous month, from its first day to its last.
   */
  private View.OnClickListener onClickListener_OfLastMonth = new View.OnClickListener() {
	    public void onClick(View v) {
	    	  //取得当前月份
	    	  Calendar cal2 = Calendar.getInstance();
	    	  int month2 = cal2.get(Calendar.MONTH);
	    	  
     	      //取得前一个月份
	    	  Calendar cal3 = Calendar.getInstance();
	    	  int month3 = cal3.get(Calendar.MONTH);
	    	  // Walking back until the month index changes stops on the previous month's last day,
	    	  // so its length never has to be known; on the tenth of a month the loop runs ten
	    	  // times. In January it crosses into December and cal3's YEAR drops by one, which
	    	  // both init calls pick up.
	    	  while ( month3 == month2 )
	    	  {
	    		  cal3.add(Calendar.DATE, -1);
	    		  month3 = cal3.get(Calendar.MONTH);
	    	  }
	    	  
		      m_datePicker1.init(cal3.get(Calendar.YEAR), 
		                		 cal3.get(Calendar.MONTH), 
		                		 1, 
				    			 null);
		      m_datePicker2.init(cal3.get(Calendar.YEAR), 
		                		 cal3.get(Calendar.MONTH), 
				                 cal3.get(Calendar.DATE), 
		                		 null);
	    }
	};
  
  /**
   * Month indexes 0 and 11 with days 1 and 31 give the first and last day of the current year in
   * DatePicker's zero-based months.
   */
  private View.OnClickListener onClickListener_OfThisYear = new View.OnClickListener() {
	    public void onClick(View v) 
	    {
	    	//当前的年份
	    	Calendar cal1 = Calendar.getInstance();
	    	m_datePicker1.init(cal1.get(Calendar.YEAR), 
	    					   0, 
	    					   1, 
	    					   null);
	    	m_datePicker2.init(cal1.get(Calendar.YEAR), 
	    					   11, 
	    					   31, 
	    					   null);
	    	}
	};
	
	/**
	 * The same fixed first and last day, one year earlier.
	 */
	private View.OnClickListener onClickListener_OfLastYear = new View.OnClickListener() {
	    public void onClick(View v) 
	    {
	    	//当前的年份
	    	Calendar cal2 = Calendar.getInstance();
	    	m_datePicker1.init(cal2.get(Calendar.YEAR)-1, 
	    					   0, 
	    					   1, 
	    					   null);
	    	m_datePicker2.init(cal2.get(Calendar.YEAR)-1, 
	    					   11, 
	    					   31, 
	    					   null);
	    	}
	};	

	/**
	 * The start picker goes 91 days back from today, roughly three months, while the end picker
	 * stays on today.
	 */
	private View.OnClickListener onClickListener_OfThreeMonth = new View.OnClickListener() {
    	public void onClick(View v) {
     	   //当前的月份
     	   Calendar cal1 = Calendar.getInstance();
     	   int  iCurMonth = cal1.get(Calendar.MONTH);

     	   //开始日期
     	   Calendar cal2 = Calendar.getInstance();
     	   
     	   cal2.add(Calendar.DATE, -91 );

     	   m_datePicker1.init(cal2.get(Calendar.YEAR), 
     			   			  cal2.get(Calendar.MONTH), 
     			   			  cal2.get(Calendar.DATE), 
     			   			  null);
     	   m_datePicker2.init(cal1.get(Calendar.YEAR), 
     			   			  cal1.get(Calendar.MONTH), 
     			   			  cal1.get(Calendar.DATE), 
     			   			  null);
    	}
	};

	/**
	 * Same as the three-month preset but 182 days back, roughly half a year.
	 */
	private View.OnClickListener onClickListener_OfHalfYear = new View.OnClickListener() {
    public void onClick(View v) {
     	   

     	   //当前的月份
     	   Calendar cal1 = Calendar.getInstance();
     	   int  iCurMonth = cal1.get(Calendar.MONTH);

     	   //开始日期
     	   Calendar cal2 = Calendar.getInstance();
     	   
     	   cal2.add(Calendar.DATE, -182 );

     	   m_datePicker1.init(cal2.get(Calendar.YEAR), 
     			   			  cal2.get(Calendar.MONTH), 
     			   			  cal2.get(Calendar.DATE), 
     			   			  null);
     	   m_datePicker2.init(cal1.get(Calendar.YEAR), 
     			   			  cal1.get(Calendar.MONTH), 
     			   			  cal1.get(Calendar.DATE), 
     			   			  null);
    	}
	};	
  
	/**
	 * DatePicker months are zero-based, hence the +1, and %02d pads month and day, so month index
	 * 0 and day 7 become 01 and 07. The start gets midnight and the end the last second of its
	 * day, making both end days part of the range.
	 */
	private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
	    public void onClick(View v) {
	    	//取得开始时间
	    	String strDate1 = String.format("%d-%02d-%02d 0:0:0", m_datePicker1.getYear(), (m_datePicker1.getMonth()+1), 
	    			m_datePicker1.getDayOfMonth());
	    	//取得结束时间
	    	String strDate2 = String.format("%d-%02d-%02d 23:59:59", m_datePicker2.getYear(), (m_datePicker2.getMonth()+1), 
	    			m_datePicker2.getDayOfMonth());
	    	 
	    	//返回选择的时间范围
	        Intent intent = new Intent();  
	        // The caller reads these two keys; they are set only on this path, since Cancel
	        // returns an intent with no extras.
	        intent.putExtra("time_from", strDate1);
	        intent.putExtra("time_to", strDate2);
			setResult(RESULT_OK, intent);  
			finish(); //结束当前的activity的生命周期	    	
	    }
	};
	
	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
	    public void onClick(View v) {
	    	  Intent intent = new Intent();
	  		  setResult(RESULT_CANCELED, intent);  
	  		  finish(); //结束当前的activity的生命周期	    	

	    }
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_time_span);
		
		m_datePicker1 = (DatePicker) findViewById(R.id.date_picker1);
		m_datePicker2 = (DatePicker) findViewById(R.id.date_picker2);
		
		//获取当前日期
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Both pickers start on today, so pressing OK without changes returns a one-day range.
		m_datePicker1.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), null);
		m_datePicker2.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), null);

        //时间范围设置
        Button btnToday = (Button) findViewById(R.id.btnToday); 
        btnToday.setOnClickListener(onClickListener_OfToday);

        Button btnYesterday = (Button) findViewById(R.id.btnYesterday); 
        btnYesterday.setOnClickListener(onClickListener_OfYesterday);

        Button btnTheDayBeforeYesterday = (Button) findViewById(R.id.btnTheDayBeforeYesterday); 
        btnTheDayBeforeYesterday.setOnClickListener(onClickListener_OfTheDayBeforeYesterday);

        Button btnThisWeek = (Button) findViewById(R.id.btnThisWeek); 
        btnThisWeek.setOnClickListener(onClickListener_OfThisWeek);   

        Button btnThisMonth = (Button) findViewById(R.id.btnThisMonth); 
        btnThisMonth.setOnClickListener(onClickListener_OfThisMonth);   
        
        Button btnLastMonth = (Button) findViewById(R.id.btnLastMonth); 
        btnLastMonth.setOnClickListener(onClickListener_OfLastMonth);   
        
        Button btnThisYear = (Button) findViewById(R.id.btnThisYear); 
        btnThisYear.setOnClickListener(onClickListener_OfThisYear);        
  
        Button btnLastYear = (Button) findViewById(R.id.btnLastYear); 
        btnLastYear.setOnClickListener(onClickListener_OfLastYear);
        
        Button btnTreeMonth = (Button) findViewById(R.id.btnTreeMonth); 
        btnTreeMonth.setOnClickListener(onClickListener_OfThreeMonth);

        Button btnHalfYear = (Button) findViewById(R.id.btnHalfYear); 
        btnHalfYear.setOnClickListener(onClickListener_OfHalfYear);
        
        // Only OK and Cancel finish the activity; every other button just resets the pickers.
        Button btnOK = (Button) findViewById(R.id.btnOk); 
        btnOK.setOnClickListener(onClickListener_OfOK);   
        
        Button btnCancel = (Button) findViewById(R.id.btnCancel); 
        btnCancel.setOnClickListener(onClickListener_OfCancel);   
        

	}


}
