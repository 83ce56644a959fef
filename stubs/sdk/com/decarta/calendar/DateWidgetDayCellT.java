// Stand-in for the calendar widget's DateWidgetDayCellT: one day of the month grid of DateWidgetT;
// a click on it hands the day to the OnItemClick listener.
package com.decarta.calendar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

public class DateWidgetDayCellT extends TextView {
	private final Calendar date;

	public interface OnItemClick {
		void OnClick(DateWidgetDayCellT item);
	}

	DateWidgetDayCellT(Context context, Calendar date, final DateWidgetT widget) {
		super(context);
		this.date = (Calendar) date.clone();
		setGravity(Gravity.CENTER);
		setText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (widget.onItemClick != null) {
					widget.onItemClick.OnClick(DateWidgetDayCellT.this);
				}
			}
		});
	}

	public Calendar getDate() {
		return (Calendar) date.clone();
	}
}
