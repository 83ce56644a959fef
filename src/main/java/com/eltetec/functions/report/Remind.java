/*
 * Holds a reminder lead time in minutes and its label; minutes and minuContext are parallel
 * arrays, with -1 meaning no reminder.
 */
package com.eltetec.functions.report;

import java.io.Serializable;

public class Remind implements Serializable {
	public static int[] minutes = { -1, 0, 5, 15, 30, 60, 2 * 60, 24 * 60 };
	public static String[] minuContext = {
			"无提醒", 
			"准时提醒",
			"提前5分钟提醒",
			"提前15分钟提醒", 
			"提前半小时提醒",
			"提前一小时提醒", 
			"提前2小时提醒", 
			"提前一天提醒" };

	/**
	 * 提示的时间 分钟
	 */
	public int minute;
	/**
	 * 在消息里显示的
	 */
	public String title;

	public Remind(int minute, String title) {
		this.minute = minute;
		this.title = title;
	}

	public static Remind getInitRemid() {
		return new Remind(minutes[0], minuContext[0]);
	}
	
	/**
	 * Example: 30 matches index 4 and takes its label; any unlisted value falls back to the
	 * no-reminder entry.
	 */
	public static Remind getRemind(int minute) {
		for (int i = 0; i < minutes.length; i++) {
			if ((minute - minutes[i]) == 0) {
				return new Remind(minute, minuContext[i]);
			}
		}
		return getInitRemid();
	}

}
