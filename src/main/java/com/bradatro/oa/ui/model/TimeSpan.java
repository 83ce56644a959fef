/*
 * Hours-and-minutes duration where hours may be any non-negative number and minutes stay within 0
 * to 59, checked in both the constructor and the setters.
 */
package com.bradatro.oa.ui.model;

public class TimeSpan {
	private int hour;
	private int minute;

	public TimeSpan(int hour, int minute) {
		if (hour < 0) {
			throw new IllegalArgumentException("hour >= 0");
		}
		if (minute < 0 || minute > 59) {
			throw new IllegalArgumentException("minute >= 0 and < 59");
		}
		this.hour = hour;
		this.minute = minute;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		if (hour < 0) {
			throw new IllegalArgumentException("hour >= 0");
		}
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		if (minute < 0 || minute > 59) {
			throw new IllegalArgumentException("minute >= 0 and < 59");
		}
		this.minute = minute;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TimeSpan)) {
			return false;
		}

		TimeSpan timeSpan = (TimeSpan) o;

		if (hour != timeSpan.hour) {
			return false;
		}
		if (minute != timeSpan.minute) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Combines both fields consistently with equals; for example 1 hour 30 minutes gives 31 *
		// 1 + 30 = 61.
		int result = hour;
		result = 31 * result + minute;
		return result;
	}
}
