/*
 * Shows a dialog of wheel pickers for year, month, day, hour and minutes in ten-minute steps,
 * starting at the given Date or the current time. The constructor builds every wheel and hides
 * some according to PickerType. It attaches listeners so that changing the year or month rebuilds
 * the day wheel with 28, 29, 30 or 31 entries. For DATE and DATE_TIME the dialog also listens to
 * the date wheels to refresh a weekday label. Pressing the confirm button dismisses the dialog and
 * passes the wheel positions to OnDateTimeSetListener, with a zero-based month and minutes as a
 * multiple of ten.
 */
package com.bradatro.oa.datetimepicker.datetimepicker.minute;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.eltetec.utils.DateUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyDateTimePickerDialog extends Dialog implements OnWheelChangedListener {
    /**
     * Bounds of the year wheel: index i means year START_YEAR + i, and both the confirm handler
     * and onChanged add START_YEAR back.
     */
    private static int END_YEAR = 2100;
    private static int START_YEAR = 1970;
    /**
     * The wheels are looked up from R.layout.time_layout in the constructor, and the confirm
     * listener reads them only when clicked.
     */
    final WheelView wv_day;
    final WheelView wv_month;
    final WheelView wv_mins;
    final WheelView wv_year;
    final WheelView wv_hours;
    private final OnDateTimeSetListener mCallBack;
    private final Calendar mCalendar = Calendar.getInstance();

    /**
     * Written by the confirm click and by onChanged; curr_month is zero-based in the first and
     * one-based in the second.
     */
    private int curr_year;
    private int curr_month;
    private int curr_day;
    private int curr_hour;
    private int curr_minute;
    private TextView weekDay;

    /**
     * Months with 31 and 30 days, stored as strings and matched against String.valueOf of a
     * one-based month; February is the only month in neither list and gets the leap-year check.
     */
    String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
    String[] months_little = { "4", "6", "9", "11" };
    final List<String> list_big = Arrays.asList(months_big);
    final List<String> list_little = Arrays.asList(months_little);

    public MyDateTimePickerDialog(Context context, Date value, PickerType pickerType, OnDateTimeSetListener callBack) {
        super(context, R.style.Transparent);
        if (value != null) {
            mCalendar.setTime(value);
        }
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);

        // Minutes reduced to a ten-minute step index by integer division, so 37 becomes 3 and 59
        // becomes 5.
        final int minute = mCalendar.get(Calendar.MINUTE)/10;


        mCallBack = callBack;

        setContentView(R.layout.time_layout);
        weekDay = (TextView) findViewById(R.id.week_day);
        ((Button) findViewById(R.id.dialog_sure)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MyDateTimePickerDialog.this != null && MyDateTimePickerDialog.this.isShowing())
                    MyDateTimePickerDialog.this.dismiss();
                // Wheel indices become values: year index 30 gives 2000, month stays the
                // zero-based index so January is 0, day index 0 gives 1, and minute index 3 gives
                // 30.
                curr_year = wv_year.getCurrentItem() + START_YEAR;
                curr_month = wv_month.getCurrentItem();
                curr_day = wv_day.getCurrentItem() + 1;
                curr_hour = wv_hours.getCurrentItem();
                curr_minute = wv_mins.getCurrentItem() * 10;
                if (mCallBack != null) {
                    mCallBack.onDateTimeSet(curr_year, curr_month, curr_day, curr_hour, curr_minute);
                }
            }
        });

        // The font size comes from the display width here and is applied to every wheel once they
        // are all built.
        int textSize = adjustFontSize(this.getWindow().getWindowManager());
        // year
        wv_year = (WheelView) findViewById(R.id.year);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(START_YEAR, END_YEAR);
        wv_year.setAdapter(numericWheelAdapter1);// 设置"年"的显示数据
        wv_year.setCyclic(true);// 可循环滚动
        wv_year.setLabel("年");// 添加文字
        // The index is only in range when the starting year lies between START_YEAR and END_YEAR.
        wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据

        // month
        wv_month = (WheelView) findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
        wv_month.setAdapter(numericWheelAdapter2);
        wv_month.setCyclic(true);
        wv_month.setLabel("月");
        // Calendar months are zero-based like the wheel index, so month 0 selects the item showing
        // 1.
        wv_month.setCurrentItem(month);

        // day
        wv_day = (WheelView) findViewById(R.id.day);
        wv_day.setCyclic(true);
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month + 1))) {
            NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1, 31);
            wv_day.setAdapter(numericWheelAdapter);
        } else if (list_little.contains(String.valueOf(month + 1))) {
            NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1, 30);
            wv_day.setAdapter(numericWheelAdapter);
        } else {
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0){
                NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1, 29);
                wv_day.setAdapter(numericWheelAdapter);
            } else {
                NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1, 28);
                wv_day.setAdapter(numericWheelAdapter);
            }
        }
        wv_day.setLabel("日");
        // Day of month is one-based while the wheel index is zero-based.
        wv_day.setCurrentItem(day - 1);

        // hour
        wv_hours = (WheelView) findViewById(R.id.hour);
        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(0, 23);
        wv_hours.setAdapter(numericWheelAdapter3);
        wv_hours.setCyclic(true);
        wv_hours.setLabel("时");
        wv_hours.setCurrentItem(hour);

        // mins
        wv_mins = (WheelView) findViewById(R.id.mins);
        MinuteWheelAdapter minuteWheelAdapter = new MinuteWheelAdapter(0, 5);
        wv_mins.setAdapter(minuteWheelAdapter);
        wv_mins.setCyclic(true);
        wv_mins.setLabel("分");
        // Selects (minute + 1) % 5 at once, so step 3 shows index 4 and step 5 shows index 1; the
        // delayed message below then moves the wheel to minute.
        int mins=minute+1;
        mins=mins%5;
        if(mins>=0&&mins<=5){
            wv_mins.setCurrentItem(mins);
            wv_mins.invalidate();
        }
        // A Handler made without a Looper posts to the constructing thread's queue; after 100 ms
        // it sets the minute wheel to the ten-minute step of the starting time.
        Handler handler =new Handler(){
            @Override
            public void handleMessage(Message msg) {
                wv_mins.setCurrentItem(minute);
            }
        };
        Message message =Message.obtain();
        handler.sendMessageDelayed(message,100);

        // Listener
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1, 31);
                    wv_day.setAdapter(numericWheelAdapter);
                } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1, 30);
                    wv_day.setAdapter(numericWheelAdapter);
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) {
                        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1, 29);
                        wv_day.setAdapter(numericWheelAdapter);
                    } else {
                        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1, 28);
                        wv_day.setAdapter(numericWheelAdapter);
                    }
                }
            }
        };
        // On a month change, rebuilds the day adapter for the new one-based month, reading the
        // year from the year wheel for the February leap-year test.
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1, 31);
                    wv_day.setAdapter(numericWheelAdapter);
                } else if (list_little.contains(String.valueOf(month_num))) {
                    NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1, 30);
                    wv_day.setAdapter(numericWheelAdapter);
                } else {
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0) || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
                        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1, 29);
                        wv_day.setAdapter(numericWheelAdapter);
                    } else {
                        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1, 28);
                        wv_day.setAdapter(numericWheelAdapter);
                    }
                }
            }
        };
        // DATE_TIME hides only the year, so month, day, hour and minute stay visible; DATE hides
        // the time wheels; TIME and USED_TIME hide the date wheels.
        switch (pickerType) {
            case DATE_TIME:
                wv_year.setVisibility(View.GONE);
                break;
            case DATE:
                wv_hours.setVisibility(View.GONE);
                wv_mins.setVisibility(View.GONE);
                break;
            case TIME:
                wv_year.setVisibility(View.GONE);
                wv_month.setVisibility(View.GONE);
                wv_day.setVisibility(View.GONE);
                break;
            case USED_TIME://已用时长年月日隐藏，时下拉为0-7个小时
                wv_year.setVisibility(View.GONE);
                wv_month.setVisibility(View.GONE);
                wv_day.setVisibility(View.GONE);
                // Hour choices shrink to 0 to 7; a current hour above 7 starts the wheel at 0.
                NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(0, 7);
                wv_hours.setAdapter(numericWheelAdapter);
                wv_hours.setCyclic(true);
                wv_hours.setLabel("时");
                wv_hours.setCurrentItem(hour <= 7 ? hour : 0);
                break;
        }

        // The range listeners are added after the initial positions are set, so those
        // setCurrentItem calls reach no listener here.
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);

        // 根据屏幕宽度来指定字体大小
        wv_day.TEXT_SIZE = textSize;
        wv_hours.TEXT_SIZE = textSize;
        wv_mins.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;

        // Only the modes that show the day wheel register the dialog for the weekday label; the
        // direct onChanged call fills the label before any wheel moves.
        if (pickerType == PickerType.DATE || pickerType == PickerType.DATE_TIME) {
            wv_year.addChangingListener(this);
            wv_month.addChangingListener(this);
            wv_day.addChangingListener(this);
            onChanged(null, 0, 0);
        }

    }

    /**
     * Sets the title, shows the dialog, then widens its window to 90% of the display width, for
     * example 972 pixels on a 1080-pixel display; the attributes are applied after show().
     */
    public void show(String title) {
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        this.setCancelable(true);
        this.show();
        WindowManager m = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = this.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        this.getWindow().setAttributes(p);
    }

    /**
     * Maps display width in pixels to a text size by thresholds: 240 or less gives 10, 720 gives
     * 30, 1080 gives 35 and anything above 1200 gives 40.
     */
    public static int adjustFontSize(WindowManager windowmanager) {
        int j = windowmanager.getDefaultDisplay().getWidth();

        if (j <= 240) {
            return 10;
        } else if (j <= 320) {
            return 14;
        } else if (j <= 480) {
            return 24;
        } else if (j <= 540) {
            return 26;
        } else if (j <= 800) {
            return 30;
        } else if (j <= 1200) {
            return 35;
        } else {
            return 40;
        }
    }

    /**
     * Receives the confirmed values: month is zero-based as in Calendar, hour is 0-23 (0-7 in
     * USED_TIME), and minute is a multiple of ten.
     */
    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int month, int day, int hour, int minute);
    }

    /**
     * Rebuilds the selected date as year-month-day text with a one-based month and no zero
     * padding, for example 2000-2-9, parses it with DateUtil and shows its weekday name when that
     * is non-empty. Any exception thrown inside is swallowed, and the label keeps its previous
     * text. The wheel and value arguments are ignored, which lets the constructor call it with
     * null.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        try {
            curr_year = wv_year.getCurrentItem() + START_YEAR;
            curr_month = wv_month.getCurrentItem() + 1;
            curr_day = wv_day.getCurrentItem() + 1;
            StringBuffer sb = new StringBuffer();
            sb.append(curr_year);
            sb.append("-").append(curr_month);
            sb.append("-").append(curr_day);
            Date curr_date = DateUtil.stringToDate(sb.toString(), "yyyy-MM-dd");
            String weekOfDate = DateUtil.getWeekOfDate(curr_date);
            if (!TextUtils.isEmpty(weekOfDate)) {
                weekDay.setText(weekOfDate);
            }
        } catch (Exception ignored) {
        }
    }
}
