/*
 * Duration field that shows a total number of minutes as hours-and-minutes text built from string
 * resources. Tapping the text or icon opens a GetDialogTime dialog seeded from the current value.
 * OK passes its result to setValue, and both buttons dismiss the dialog through the shared
 * dialogTime field. getValue parses the text back into minutes and returns 0 when the text does
 * not have the expected shape.
 */
package com.bradatro.andriodddit.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.widget.GetDialogTime;

public class TimeDialogEditor extends LinearLayout implements Editable {
	private Context context;
	private TextView textView = null;
	/**
	 * Set on each tap; the OK and cancel callbacks read it to dismiss the open dialog.
	 */
	GetDialogTime dialogTime;

	public TimeDialogEditor(Context context) {
		super(context);
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.time_editer, this);
		textView = (TextView) findViewById(R.id.time_textView);
		textView.setOnClickListener(timeClick);
		ImageView imageView = (ImageView) findViewById(R.id.time_imageView);
		imageView.setOnClickListener(timeClick);
	}

	public TimeDialogEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.time_editer, this);
		textView = (TextView) findViewById(R.id.time_textView);
		textView.setOnClickListener(timeClick);
		ImageView imageView = (ImageView) findViewById(R.id.time_imageView);
		imageView.setOnClickListener(timeClick);
	}

	private OnClickListener timeClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			GetDialogTime.OnClickCancel onClickCancel = new GetDialogTime.OnClickCancel(){
				@Override
				public void clickCancelk() {
					if (dialogTime != null) {
						dialogTime.dismiss();
					}
				}};
			GetDialogTime.OnClickOk onClickOk = new GetDialogTime.OnClickOk(){
				@Override
				public void clickOk(int time) {
					if (dialogTime != null) {
						dialogTime.dismiss();
					}
					setValue(time);
				}
			};
			Long time = (Long) getValue();
			// A missing or zero duration is replaced by 60 and written back, so the label then
			// shows one hour and zero minutes.
			if (time == null){
				time = (long) 60;
				setValue(60L);
			}
			if (time == 0) {
				time = (long) 60;
				setValue(60L);
			}
			String t = String.valueOf(time);
			// The dialog is seeded with whole hours and the tens digit of the remaining minutes;
			// for example 90 gives hour 1 and min 3.
			int hour = Integer.parseInt(t) / 60;
			int min = (Integer.parseInt(t) % 60) / 10;
			if (time == 9 * 60) {
				hour = 8;
				min = 6;
			}
			dialogTime = new GetDialogTime(context, hour, min, onClickOk,
					onClickCancel);
			dialogTime.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogTime.show();
			
            // The context is cast to Activity, so this widget must be created with an Activity
            // context; after the dialog is shown, its window is widened to the full display width.
            WindowManager windowManager = ((Activity) context).getWindowManager();  
            Display display = windowManager.getDefaultDisplay();  
            WindowManager.LayoutParams lp = dialogTime.getWindow().getAttributes();  
            lp.width = display.getWidth(); //设置宽度  
            dialogTime.getWindow().setAttributes(lp);  
		}
	};

	@Override
	public Object getValue() {
		Long value;
		try {
			String time = textView.getText().toString();
			// Only text ending with the minute string is parsed; anything else, or any parse
			// error, yields 0.
			if (time.endsWith(getResources().getString(R.string.minute))) {
				System.out.println(time.substring(0, time.indexOf(getResources()
						.getString(R.string.hour_start))));
				Long hour = Long.parseLong(time.substring(
						0,
						time.indexOf(getResources().getString(
								R.string.hour_start))));
				// Minutes are read from one character past the start of hour_end up to hour_mid,
				// so hour_end is assumed to be a single character.
				Long min = Long.parseLong(time.substring(
						time.indexOf(getResources()
								.getString(R.string.hour_end)) + 1, time
								.indexOf(getResources().getString(
										R.string.hour_mid))));
				value = (hour * 60 + min);
			} else {
				value = (long) 0;
			}
		} catch (Exception e) {
			value = (long) 0;
		}
		return value;
	}

	@Override
	public void setValue(Object value) {
		if (value == null) {
			textView.setText("");
		} else {
			// value is read through its string form as an int of total minutes; for example 90
			// shows 1, the hour string, 30, then the minute string.
			String totTime = String.valueOf(value);
			textView.setText(String.valueOf(Integer.parseInt(totTime) / 60)
					+ getResources().getString(R.string.hour)
					+ String.valueOf(Integer.parseInt(totTime) % 60)
					+ getResources().getString(R.string.minute));
		}

	}
}
