/*
 * Shows two wheels for a duration and returns the chosen total through OnClickOk. The constructor
 * only stores the starting indexes and the callbacks. onCreate builds the wheels, selects hour and
 * min, and wires the sure and cancel buttons, neither of which dismisses the dialog here.
 */
package com.bradatro.oa.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bradatro.oa.R;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MinuteWheelAdapter;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.NumericWheelAdapter;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.WheelView;

/**
 * Picks a duration of up to nine hours: an hour wheel (0 to 8) and a minute wheel in steps of ten
 * (0 to 60); OK reports the total in minutes, so 8 and 6 give 540.
 */
public class GetDialogTime extends Dialog {
	private int hour;
	private int min;
	private OnClickOk onClickOk;
	private OnClickCancel onClickCancel;
	private WheelView wvHour;
	private WheelView wvMin;

	public GetDialogTime(Context context, int hour, int min, OnClickOk onClickOk, OnClickCancel onClickCancel) {
		super(context);
		// hour and min are wheel indexes: min counts ten-minute steps, so a starting 30 minutes is
		// passed as 3.
		this.hour = hour;
		this.min = min;
		this.onClickOk = onClickOk;
		this.onClickCancel = onClickCancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_time);
		wvHour = (WheelView) findViewById(R.id.hour);
		wvHour.setAdapter(new NumericWheelAdapter(0, 8));
		wvHour.setLabel(getContext().getResources().getString(R.string.hour_start));
		wvHour.setCurrentItem(hour);
		wvMin = (WheelView) findViewById(R.id.mins);
		wvMin.setAdapter(new MinuteWheelAdapter(0, 6));
		wvMin.setLabel(getContext().getResources().getString(R.string.minute));
		wvMin.setCurrentItem(min);
		findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Indexes are scaled, so hour index 1 and minute index 3 give 60 + 30 = 90.
				onClickOk.clickOk(wvHour.getCurrentItem() * 60 + wvMin.getCurrentItem() * 10);
			}
		});
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onClickCancel must be non-null, and the dialog stays open unless the callback
				// closes it.
				onClickCancel.clickCancelk();
			}
		});
	}

	public interface OnClickOk {
		void clickOk(int time);
	}

	public interface OnClickCancel {
		void clickCancelk();
	}
}
