/*
 * Formats millisecond timestamps and Date objects as display strings, parses strings back into
 * Date, and counts whole days between two times. getTopChatTime, getRecentChatTime and
 * getFinishTime pick a relative-day label the same way: they compare today and the target as
 * "yyyy-MM" strings through dateToString, and only when these match do they subtract the two
 * day-of-month numbers. getTimeAndWeek joins getTopChatTime with getWeekOfDate, and parse relies
 * on stringToDate returning null on failure to move on to the next pattern. Each call builds its
 * own SimpleDateFormat, so no state is shared between calls.
 */
package com.eltetec.utils;

import android.text.TextUtils;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Uses the default locale and time zone; a malformed pattern throws IllegalArgumentException
     * from the SimpleDateFormat constructor.
     */
    public static String getTime(long time, String formart) {
        SimpleDateFormat format = new SimpleDateFormat(formart);
        return format.format(new Date(time));
    }

    /**
     * The day part comes from getTopChatTime, whose labels already end in a space, so a label
     * result is followed by two spaces before the weekday.
     */
    public static String getTimeAndWeek(long time, String formart) {
        return getTopChatTime(time, formart) + " " + getWeekOfDate(new Date(
                time));
    }

    /**
     * 获取时间是星期几
     *
     * @param dt 时间
     * @return 星期几
     */
    public static String getWeekOfDate(Date dt) {
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weekDays
        // directly; for example Wednesday is 4, giving index 3 and "周三".
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    /**
     * 获取日期，今天、昨天、前天以文字表示
     */
    public static String getTopChatTime(long timesamp, String formart) {
        String result = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        Date today = new Date(System.currentTimeMillis());
        Date otherDay = new Date(timesamp);
        // The value -1 marks a different month or year and falls through to the default branch.
        int temp = -1;
        if (dateToString(today, "yyyy-MM").equals(dateToString(otherDay, "yyyy-MM"))) {
            // For example, today the 15th and the timestamp the 13th gives 2, which is "前天"; a
            // later day in the same month gives a negative value and reaches the default branch.
            temp = Integer.parseInt(sdf.format(today)) - Integer.parseInt(sdf.format(otherDay));
        }
        switch (temp) {
            case 0:
                result = "今天 ";
                break;
            case 1:
                result = "昨天 ";
                break;
            case 2:
                result = "前天 ";
                break;
            default:
                result = getTime(timesamp, formart);
                break;
        }

        return result;
    }

    /**
     * 获取最近聊天时间
     */
    public static String getRecentChatTime(long timesamp) {
        String result = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        Date today = new Date(System.currentTimeMillis());
        Date otherDay = new Date(timesamp);
        int temp = -1;
        if (dateToString(today, "yyyy-MM").equals(dateToString(otherDay, "yyyy-MM"))) {
            temp = Integer.parseInt(sdf.format(today)) - Integer.parseInt(sdf.format(otherDay));
        }
        switch (temp) {
            case 0:
                // Timestamps from the same day show only the clock time, such as "09:05".
                result = DateUtil.getTime(timesamp, "HH:mm");
                break;
            case 1:
                result = "昨天 ";
                break;
            case 2:
                result = "前天 ";
                break;
            default:
                // getTopChatTime repeats the same comparison, so here it also takes its default
                // branch, giving a result such as "03月05 周四".
                result = DateUtil.getTimeAndWeek(timesamp, "MM月dd");
                break;
        }

        return result;
    }

    //	返回日期
    public static String getFinishTime(long timesamp, String formart) {
        String result = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        Date today = new Date(System.currentTimeMillis());
        Date otherDay = new Date(timesamp);
        // The value -10 lies outside -2 to 0, so a timestamp in another month gets no suffix.
        int temp = -10;
        if (dateToString(today, "yyyy-MM").equals(dateToString(otherDay, "yyyy-MM"))) {
            temp = Integer.parseInt(sdf.format(today)) - Integer.parseInt(sdf.format(otherDay));
        }
        // A negative difference means a later day in the same month: -1 is tomorrow and -2 is the
        // day after; any other value leaves result empty.
        switch (temp) {
            case -2:
                result = "(后天)";
                break;
            case -1:
                result = "(明天)";
                break;
            case 0:
                result = "(今天)";
                break;
        }

        // The suffix follows the formatted date, for example "12-20(明天)" with the pattern "MM-dd".
        return DateUtil.getTime(timesamp, formart) + result;
    }

    /**
     * 时间差(天数)
     */
    public static int dateDiff(String startTime, String endTime,
                               String format) {
        // 按照传入的格式生成一个simpledateformate对象
        SimpleDateFormat sd = new SimpleDateFormat(format);
        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
        long nh = 1000 * 60 * 60;// 一小时的毫秒数
        long nm = 1000 * 60;// 一分钟的毫秒数
        long ns = 1000;// 一秒钟的毫秒数
        int day = 0;
        try {
            // 获得两个时间的毫秒时间差异
            long diff = sd.parse(endTime).getTime()
                    - sd.parse(startTime).getTime();
            // The cast truncates toward zero, so 47 hours gives 1 day; hour, min and sec only feed
            // the printed breakdown, and a parse failure leaves day at 0.
            day = (int) (diff / nd);// 计算差多少天
            long hour = diff % nd / nh;// 计算差多少小时
            long min = diff % nd % nh / nm;// 计算差多少分钟
            long sec = diff % nd % nh % nm / ns;// 计算差多少秒
            System.out.println("时间相差：" + day + "天" + hour + "小时" + min
                    + "分钟" + sec + "秒。");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return day;
    }

    /**
     * 将字符串转为日期
     */
    public static Date stringToDate(String date) {
        // Null or empty input returns null before parsing, and a parse error is printed and also
        // returns null.
        if (TextUtils.isEmpty(date))
            return null;
        SimpleDateFormat formatDate = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            d = formatDate.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    public static Date stringToDate(String date, String formart) {
        if (TextUtils.isEmpty(date))
            return null;
        SimpleDateFormat formatDate = new SimpleDateFormat(
                formart);
        Date d = null;
        try {
            d = formatDate.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    public static Date stringToDate(String date, Format formart) {
        if (TextUtils.isEmpty(date))
            return null;
        // The argument must be a SimpleDateFormat, otherwise this cast throws ClassCastException.
        SimpleDateFormat formatDate = (SimpleDateFormat) formart;
        Date d = null;
        try {
            d = formatDate.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * 日期转化为字符串
     */
    public static String dateToString(Date date) {
        String time = "";
        // A null date gives an empty string instead of an exception.
        if (date != null) {
            try {
                time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * 日期转化为字符串
     *
     * @param simpFomart description 如DateUtil.dateToString(date, "yyyy-MM")
     */
    public static String dateToString(Date date, String simpFomart) {
        String time = "";
        if (date != null) {
            try {
                // The relative-day methods call this with "yyyy-MM"; a bad pattern is caught here
                // and gives an empty string.
                time = new SimpleDateFormat(simpFomart).format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return time;
    }


    /**
     * 返回两个日期之间相隔的天数
     */
    public static int getQuot(Date from, Date to) {
        int s = 0;
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            // Integer division truncates toward zero, so 36 hours gives 1 day, and a to that lies
            // before from gives a negative count; an exception, such as one from a null argument,
            // is printed and returns 0.
            long quot = to.getTime() - from.getTime();
            quot = quot / 1000 / 60 / 60 / 24;
            s = (int) quot;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Each pattern runs only after the previous one returned null, and the first Date obtained is
     * returned; a string shaped like "yyyy-MM-dd HH" fails the first two patterns and parses on
     * the third, and null is returned if all four fail.
     */
    public static Date parse(String s) {
        Date date;
        if (TextUtils.isEmpty(s)) {
            date = null;
        } else {
            //尝试年月日时分秒解析（先试最长的格式，短格式会忽略后面的时间）
            date = DateUtil.stringToDate(s, "yyyy-MM-dd HH:mm:ss");
            if (date == null) {
                //尝试年月日时分解析
                date = DateUtil.stringToDate(s, "yyyy-MM-dd HH:mm");
                if (date == null) {
                    //尝试年月日时解析
                    date = DateUtil.stringToDate(s, "yyyy-MM-dd HH");
                    if (date == null) {
                        //尝试年月日解析
                        date = DateUtil.stringToDate(s, "yyyy-MM-dd");
                    }
                }
            }
        }
        return date;
    }
}
