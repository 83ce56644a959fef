/*
 * Maps calendar column positions to Calendar day-of-week numbers and those numbers to weekday
 * display names.
 */
package com.bradatro.andriodddit.widget;

import java.util.Calendar;

public class DayStyle {
	 private final static String[] vecStrWeekDayNames   = getWeekDayNames();
	 
	 private static String[] getWeekDayNames(){
		 // Indices 1 to 7 match Calendar.SUNDAY through Calendar.SATURDAY; indices 0, 8 and 9 stay
		 // null.
		 String[] vec = new String[10];

		 vec[1] = "星期日";
		 vec[2] = "星期一";
		 vec[3] = "星期二";
		 vec[4] = "星期三";
		 vec[5] = "星期四";
		 vec[6] = "星期五";
		 vec[7] = "星期六";
		 
		 return vec;
	 }
	 
	 public static String getWeekDayName(int iDay) {
			return vecStrWeekDayNames[iDay];
		}
	 
	 public static int getWeekDay(int index, int iFirstDayOfWeek) {
		 int iWeekDay=-1;
			if(iFirstDayOfWeek==Calendar.MONDAY){
				// With Monday first, column 0 gives 2 (MONDAY) and column 6 gives 8, which wraps
				// to 1 (SUNDAY).
				iWeekDay=index+2;
				if(iWeekDay>7)iWeekDay=1;
			}
			if(iFirstDayOfWeek==Calendar.SUNDAY){
				iWeekDay=index+1;
			}
			// Any first day other than Monday or Sunday leaves -1.
			return iWeekDay;
		}
	 
}
