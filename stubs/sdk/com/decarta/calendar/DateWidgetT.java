// Stand-in for the calendar widget's DateWidgetT: a dialog showing one month as a grid of
// DateWidgetDayCellT (weeks from Monday, with the project's DateWidgetDayHeader over the columns),
// with buttons to the previous and next month. It opens on the month of setCalSelected's date,
// marks that day, and gives a clicked day to the OnItemClick listener; the days keep the selected
// date's time of day.
package com.decarta.calendar;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.andriodddit.widget.DateWidgetDayHeader;
import com.bradatro.andriodddit.widget.DayStyle;
import com.bradatro.oa.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateWidgetT extends Dialog {
	private final Calendar selected = Calendar.getInstance();
	private final Calendar month = Calendar.getInstance();
	DateWidgetDayCellT.OnItemClick onItemClick;
	private final LinearLayout grid;
	private final TextView title;
	private final int cellSize;

	public DateWidgetT(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		cellSize = (int) (40 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		TextView prev = barButton(context, "<", -1);
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		bar.addView(prev, new LinearLayout.LayoutParams(cellSize, cellSize));
		bar.addView(title, new LinearLayout.LayoutParams(0, cellSize, 1));
		bar.addView(barButton(context, ">", 1), new LinearLayout.LayoutParams(cellSize, cellSize));
		root.addView(bar);
		LinearLayout header = new LinearLayout(context);
		for (int i = 0; i < 7; i++) {
			DateWidgetDayHeader day = new DateWidgetDayHeader(context, cellSize, cellSize);
			day.setData(DayStyle.getWeekDay(i, Calendar.MONDAY));
			header.addView(day);
		}
		root.addView(header);
		grid = new LinearLayout(context);
		grid.setOrientation(LinearLayout.VERTICAL);
		root.addView(grid);
		setContentView(root);
		setCalSelected(new Date());
	}

	public void setCalSelected(Date date) {
		selected.setTime(date);
		month.setTime(date);
		fillMonth();
	}

	public void setOnItemClick(DateWidgetDayCellT.OnItemClick onItemClick) {
		this.onItemClick = onItemClick;
	}

	private TextView barButton(Context context, String text, final int step) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				month.add(Calendar.MONTH, step);
				fillMonth();
			}
		});
		return button;
	}

	private void fillMonth() {
		Context context = getContext();
		title.setText(new SimpleDateFormat("yyyy-MM").format(month.getTime()));
		grid.removeAllViews();
		Calendar day = (Calendar) month.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		// back to the Monday on or before the 1st
		day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		for (int week = 0; week < 6; week++) {
			LinearLayout row = new LinearLayout(context);
			for (int i = 0; i < 7; i++) {
				DateWidgetDayCellT cell = new DateWidgetDayCellT(context, day, this);
				boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
				cell.setTextColor(context.getResources().getColor(
						inMonth ? R.color.isPresentMonth_FontColor : R.color.unPresentMonth_FontColor));
				if (day.get(Calendar.YEAR) == selected.get(Calendar.YEAR)
						&& day.get(Calendar.DAY_OF_YEAR) == selected.get(Calendar.DAY_OF_YEAR)) {
					cell.setBackgroundColor(context.getResources().getColor(R.color.isToday_BgColor));
				}
				row.addView(cell, new LinearLayout.LayoutParams(cellSize, cellSize));
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			grid.addView(row);
		}
	}
}
