/*
 * Builds a reminder for a task or plan and writes it into the phone's calendar through Android's
 * CalendarContract provider. A caller sets title, content, start time, optional end time and lead
 * minutes, then calls setCalendarRemind, which returns the event id. That id is what removeRemind
 * needs later to delete the event. getItemButtonList supplies the lead times offered for choosing,
 * drawn from Remind's two arrays.
 */
package com.bradatro.oa.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * An event with an alarm in the phone's calendar, for a task or a plan.
 */
public class TaskCalendarRemind {
	private String title;
	private String content;
	private Date stareTime;
	private Date endTime;
	/**
	 * Written as the reminder's lead time in minutes; it is 0 if never set.
	 */
	private int remindMinutes;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setStareTime(Date stareTime) {
		this.stareTime = stareTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setRemindMinutes(int remindMinutes) {
		this.remindMinutes = remindMinutes;
	}

	/**
	 * The lead times offered for a reminder: "key" is the minutes, "value" the text.
	 */
	public static ArrayList<HashMap<String, String>> getItemButtonList() {
		// Remind.minutes and Remind.minuContext are read as parallel arrays, pairing entry i of
		// one with entry i of the other. minuContext must be at least as long as minutes.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Index 0 is "no reminder", which is no choice here.
		for (int i = 1; i < Remind.minutes.length; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("key", String.valueOf(Remind.minutes[i]));
			item.put("value", Remind.minuContext[i]);
			list.add(item);
		}
		return list;
	}

	/**
	 * Adds the event to the first calendar of the phone, with an alert remindMinutes before the
	 * start; the event lasts to endTime, or is a moment without it.
	 *
	 * @return the event id, or -1 when the phone has no calendar or the event was not added
	 */
	public long setCalendarRemind(Context context) {
		long calendarId = -1;
		// Only the _ID column of the calendars is read, and the first row is taken. The query
		// needs the calendar read permission.
		Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
				new String[] { CalendarContract.Calendars._ID }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				calendarId = cursor.getLong(0);
			}
			cursor.close();
		}
		// Without a calendar there is nowhere to put the event, so -1 is returned before anything
		// is written.
		if (calendarId < 0) {
			return -1;
		}
		ContentValues event = new ContentValues();
		event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		event.put(CalendarContract.Events.TITLE, title);
		event.put(CalendarContract.Events.DESCRIPTION, content);
		// stareTime must be set; DTSTART is its time in milliseconds. With no endTime, DTEND
		// equals DTSTART, giving an event of zero length.
		event.put(CalendarContract.Events.DTSTART, stareTime.getTime());
		event.put(CalendarContract.Events.DTEND, (endTime != null ? endTime : stareTime).getTime());
		// The event's time zone is the device's current default zone ID.
		event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		event.put(CalendarContract.Events.HAS_ALARM, 1);
		Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
		if (uri == null) {
			return -1;
		}
		// ContentUris.parseId reads the new event's id from the last path segment of the returned
		// URI.
		long eventId = ContentUris.parseId(uri);
		ContentValues reminder = new ContentValues();
		reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
		// The alert fires this many minutes before DTSTART. With 15 and a start at 10:00, it fires
		// at 9:45.
		reminder.put(CalendarContract.Reminders.MINUTES, remindMinutes);
		reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
		return eventId;
	}

	/**
	 * Deletes the event (its reminders go with it).
	 *
	 * @return the number of events deleted
	 */
	public static int removeRemind(Context context, Long eventId) {
		// eventId is unboxed to build the URI, so it must not be null.
		return context.getContentResolver().delete(
				ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
	}
}
