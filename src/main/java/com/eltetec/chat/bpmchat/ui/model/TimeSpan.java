/*
 * Mutable hour-and-minute value. The constructor and setters reject a negative hour and a minute
 * outside 0 to 59, and equality and hash both depend on the two fields.
 */
package com.eltetec.chat.bpmchat.ui.model;

public class TimeSpan {
  private int hour, minute;

  public TimeSpan(int hour, int minute) {
    // Hour has no upper limit, so a span such as 30 hours 15 minutes is accepted.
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
    // The same instance is equal. A null or non-TimeSpan argument fails the instanceof test;
    // otherwise both hour and minute must match.
    boolean ret = true;

    if (this == o) {
      ret = true;
    } else if (!(o instanceof TimeSpan)) {
      ret = false;
    } else {
      TimeSpan ts = (TimeSpan) o;
      if (hour != ts.hour) {
        ret = false;
      } else if (minute != ts.minute) {
        ret = false;
      }
    }

    return ret;
  }

  @Override
  public int hashCode() {
    // Combines both fields so equal spans hash alike; for example 2 hours 5 minutes gives 2*31+5 =
    // 67.
    int hash = hour;
    hash = hash * 31 + minute;
    return hash;
  }
}
