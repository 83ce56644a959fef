/*
 * Converts between dates and strings with SimpleDateFormat, computes whole-day differences, and
 * shifts a date by a number of days with a Chinese weekday label. It also turns minute counts and
 * 1 to 5 scores into display text. Parse failures are printed and yield null, and format failures
 * yield an empty string. parse tries several patterns through stringToDate and stops at the first
 * that succeeds.
 */
package com.bradatro.oa.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * Returns whole days between the two times, truncated toward zero: 1 day 23 hours gives 1, and
	 * an end before the start gives a negative count or 0. The hour, minute and second totals feed
	 * only the printed breakdown. An unparsable time returns 0.
	 */
	public static  int dateDiff(String startTime, String endTime, String format) {    
        //按照传入的格式生成一个simpledateformate对象    
        SimpleDateFormat sd = new SimpleDateFormat(format);
        //需要换算的时间单位    
        long nd = 1000 * 24 * 60 * 60;
        long nh = 1000 * 60 * 60;
        long nm = 1000 * 60;
        long ns = 1000;
        int day=0;
        try {  
            //获得两个时间的毫秒时间差异    
            long diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
            //计算差多少天    
            day = (int) ( diff / nd );
            //计算差多少小时    
            long hour = diff % nd / nh + day * 24;
            //计算差多少分钟    
            long min = diff % nd % nh / nm + day * 24 * 60;
            //计算差多少秒    
            long sec = diff % nd % nh % nm / ns + day * 24 * 60 * 60;
            System.out.println("时间相差：" + day + "天" + (hour - day * 24) + "小时"
                    + (min - day * 24 * 60) + "分钟" + (sec - day * 24 * 60 * 60)
                    + "秒。");
        } catch (ParseException e) {
            e.printStackTrace();    
        }    
        return day;    
    }
	/**
	 * Returns the date shifted by days and formatted with formart, plus its weekday label.
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes days_cn from Sunday; a
	 * Saturday plus 1 day gives index 0.
	 */
	public static String[] getAddDaysDate(String formart,Date date,int days){

		String[] ret=new String[2];
		String[] days_cn={"(周日)","(周一)","(周二)","(周三)","(周四)","(周五)","(周六)"};
		
		SimpleDateFormat sdf=new SimpleDateFormat(formart);
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE,days);
		int index=calendar.get(Calendar.DAY_OF_WEEK)-1;
		index=index<0?0:index;
		ret[0]=sdf.format(calendar.getTime());
		ret[1]=days_cn[index];
		return ret;
	}
	/**
	 * Splits minutes into hours and minutes and leaves out a zero part: 125 gives 2小时5分, 120 gives
	 * 2小时, 5 gives 5分, and 0 gives 0小时.
	 */
	public static String getTime(Long minit){
		String time="";
		Long hour=minit/60;
		Long mi=minit%60;
		if(hour==0){
			if(mi==0){
				time="0小时";
			}else{
				time=mi+"分";
			}
		}else if(mi==0){
			time=hour+"小时";
		}else{
			time=hour+"小时"+mi+"分";
		}
		
		return time;
	}
	/**
	 * Maps levels 1 to 5 to rating words from worst to best; any other level gives an empty
	 * string.
	 */
	public static String getScore(int lev){
		String s="";
		switch (lev) {
		case 1:
			s="极差";
			break;
		case 2:
			s="差";
			break;
		case 3:
			s="中等";
			break;
		case 4:
			s="良好";
			break;
		case 5:
			s="优秀";
			break;
		default:
			break;
		}
		return s;
	}
	/**
	 * Same mapping as above for a boxed Long.
	 */
	public static String getScore(Long lev){
		String s="";
		if(lev==1)
			s="极差";
		else if(lev==2)
			s="差";
		else if(lev==3)
			s="中等";
		else if(lev==4)
			s="良好";
		else if(lev==5)
			s="优秀";
		
		return s;
	}
	public static Date stringToDate(String date) {

		if (TextUtils.isEmpty(date))
			return null;

		SimpleDateFormat formatDate = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date time = null;
		try {
			time = formatDate.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	public static Date stringToDate(String date,String formart) {

		if (TextUtils.isEmpty(date))
			return null;

		SimpleDateFormat formatDate = new SimpleDateFormat(
				formart);
		Date time = null;
		try {
			time = formatDate.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	public static String dateToString(Date date) {

		String time = "";

		try {
			if (date != null)
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return time;
	}
	public static String dateToString(Date date,String simpFomart) {

		String time = "";

		try {
			if (date != null)
				time = new SimpleDateFormat(simpFomart)
						.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return time;
	}
	/**
	 * Formats are tried longest first: SimpleDateFormat parses a prefix, so "yyyy-MM-dd" would
	 * succeed for longer inputs and drop the time part.
	 */
	public static Date parse(String s) {
		Date d = null;
		if (TextUtils.isEmpty(s)) {
			return null;
		}

		d = DateUtil.stringToDate(s, "yyyy-MM-dd HH:mm:ss");

		if (d == null) {
			d = DateUtil.stringToDate(s, "yyyy-MM-dd HH:mm");
		}

		if (d == null) {
			d = DateUtil.stringToDate(s, "yyyy-MM-dd HH");
		}

		if (d == null) {
			d = DateUtil.stringToDate(s, "yyyy-MM-dd");
		}
		return d;
	}
}
