/*
 * Draws one weekday label cell for a calendar header. The constructor fixes the cell size and
 * loads a palette of colours from resources into public fields. setData picks the weekday, and
 * each onDraw fills the cell background and draws that weekday's name centred in it. Only the
 * header background and header font colours are read while drawing.
 */
package com.bradatro.andriodddit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.bradatro.oa.R;

public class DateWidgetDayHeader extends View {
	private static final int fTextSize   = 22;		// 文本尺寸
	private Paint            pt          = new Paint();
	private RectF            rect        = new RectF();
	/**
	 * Holds a Calendar day-of-week value from 1 (Sunday) to 7; setData must be called before the
	 * first draw, because -1 is not a valid index into the DayStyle name table.
	 */
	private int              iWeekDay    = -1;
	
	public int Calendar_WeekBgColor = 0;				// 日历头部背景色
	public int Calendar_DayBgColor = 0;					// 日历 日背景色
	public int isHoliday_BgColor = 0;					// 节假日/周末日历日背景色
	public int unPresentMonth_FontColor = 0;			// 非本月字色
	public int isPresentMonth_FontColor = 0;			// 本月字色
	public int isToday_BgColor = 0;						// 今日背景色
	public int special_Reminder = 0;					// 重要提示背景色
	public int common_Reminder = 0;						// 普通提示背景色
	public int Calendar_WeekFontColor = 0;				// 日历头部字色 
	
	public DateWidgetDayHeader(Context context,int iWidth,int iHeight) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
		
		Calendar_WeekBgColor = getResources().getColor(R.color.Calendar_WeekBgColor);
		Calendar_DayBgColor = getResources().getColor(R.color.Calendar_DayBgColor);
		isHoliday_BgColor = getResources().getColor(R.color.isHoliday_BgColor);
		unPresentMonth_FontColor = getResources().getColor(R.color.unPresentMonth_FontColor);
		isPresentMonth_FontColor = getResources().getColor(R.color.isPresentMonth_FontColor);
		isToday_BgColor = getResources().getColor(R.color.isToday_BgColor);
		special_Reminder = getResources().getColor(R.color.specialReminder);
		common_Reminder = getResources().getColor(R.color.commonReminder);
		Calendar_WeekFontColor = getResources().getColor(R.color.Calendar_WeekFontColor);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rect.set(0, 0, getWidth(), getHeight());
		// Shrinking by one pixel per side leaves a one-pixel gap around the filled cell.
		rect.inset(1,1);

		drawDayHeader(canvas);
	}
	
	private void drawDayHeader(Canvas canvas) {
		pt.setColor(Calendar_WeekBgColor);
		canvas.drawRect(rect, pt);

		//draw day header
		pt.setTypeface(null);
		pt.setTextSize(fTextSize);
		pt.setAntiAlias(true);
		pt.setFakeBoldText(true);
		pt.setColor(Calendar_WeekFontColor);

		String sDayName  = DayStyle.getWeekDayName(iWeekDay);
		// Centres horizontally as left edge plus half the cell width minus half the text width; a
		// 100 px wide view gives rect left 1 and width 98, so a 40 px label starts at 1 + 49 - 20
		// = 30.
		int    iPosX     = (int) rect.left + (((int) rect.width()) >> 1) - ((int) pt.measureText(sDayName) >> 1);
		// Centres vertically using integer pixels: height 40, text height 26 and font bottom 6
		// give 40 - (14 / 2) - 6 = 27 as the baseline.
		int    iPosY     = (int) (getHeight() - (getHeight() - getTextHeight()) / 2 - pt.getFontMetrics().bottom);

		canvas.drawText(sDayName, iPosX, iPosY, pt);
	}

	private int getTextHeight() {
		// Ascent is negative in Android font metrics, so negating it and adding descent gives the
		// full glyph height.
		return (int) (-pt.ascent() + pt.descent());
	}

	public void setData(int iWeekDay) {
		this.iWeekDay = iWeekDay;
	}

}
