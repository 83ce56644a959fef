/*
 * Represents a reporting week by its week-based year and week number. The constructor precomputes
 * the Monday and Sunday of that week in the default time zone. Both factories use calendar(),
 * which clears all fields and sets Monday and four minimal days, so the week numbers follow the
 * rule in the class comment.
 */
package com.bradatro.oa.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 周报的周：按 ISO 8601（周一为一周之始，含 4 天以上的第一周为第 1 周），以 "年-周" 表示，如 "2015-23"
 */
public class WeekOfYear {

	private final int year;

	private final int week;

	private final Date startDate;

	private final Date endDate;

	private WeekOfYear(int year, int week) {
		this.year = year;
		this.week = week;
		Calendar c = calendar();
		c.setWeekDate(year, week, Calendar.MONDAY);
		startDate = c.getTime();
		// After clear() the time is midnight, so endDate is the start of that Sunday, not its end.
		c.add(Calendar.DAY_OF_MONTH, 6);
		endDate = c.getTime();
	}

	private static Calendar calendar() {
		GregorianCalendar c = new GregorianCalendar();
		c.clear();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setMinimalDaysInFirstWeek(4);
		return c;
	}

	/**
	 * yearWeek 为 "年-周"
	 */
	public static WeekOfYear getWeekOfYear(String yearWeek) {
		String[] parts = yearWeek.split("-");
		// Each part is trimmed, so " 12 - 5 " parses; text without a dash throws
		// ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException.
		return new WeekOfYear(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
	}

	/**
	 * 日期所在的周
	 */
	public static WeekOfYear getWeekOfYear(Date date) {
		Calendar c = calendar();
		c.setTime(date);
		// getWeekYear is used rather than YEAR because a date near New Year can fall in a week of
		// the neighbouring year.
		return new WeekOfYear(c.getWeekYear(), c.get(Calendar.WEEK_OF_YEAR));
	}

	public int getYear() {
		return year;
	}

	public int getWeek() {
		return week;
	}

	/** 周一 */
	public Date getStartDate() {
		return startDate;
	}

	/** 周日 */
	public Date getEndDate() {
		return endDate;
	}

	public String getYearWeek() {
		// The week is not zero-padded, so week 5 prints as the year followed by "-5".
		return year + "-" + week;
	}
}
