/*
 * Pairs reminder offsets in minutes with labels through two parallel static arrays, which must
 * stay equal in length and order; both factories return new Remind objects.
 */
package com.bradatro.oa.model;

import java.io.Serializable;

public class Remind implements Serializable{

	public Remind(int minute, String title) {
		this.minute = minute;
		this.title = title;
	}

	public static int[] minutes = { -1, 0, 5, 15, 30, 60, 120, 60*24 };
	public static String[] minuContext = { "无提醒", "准时提醒", "提前5分钟提醒",
			"提前15分钟提醒", "提前半小时提醒", "提前一小时提醒", "提前2小时提醒", "提前一天提醒" };

	/**
	 * 获得初始的提醒
	 * @return
	 */
	public static Remind getInitRemid() {
		Remind remind = new Remind(minutes[0], minuContext[0]);
		return remind;
	}

	/**
	 * 根据分钟数返回的提醒
	 * @param remindMinute
	 * @return
	 */
	public static Remind getRemind(int remindMinute) {
		Remind remind = null;
		for (int index = 0; index < minutes.length; index++) {
			if (remindMinute-minutes[index]== 0) {
				remind = new Remind(remindMinute, minuContext[index]);
				return remind;
			}
		}
		// Unmatched minutes, e.g. 10, fall back to minute -1 with the first label, dropping the
		// requested value.
		remind = getInitRemid();
		return remind;
	}

	public int minute;// 分钟数
	public String title;// 标题
}
