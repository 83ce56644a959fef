/*
 * Keeps a date as text in yyyy-MM-dd form. Tapping the text or the icon opens a date picker that
 * starts at the date in the current text, or at the current date when the text is empty or can't
 * be parsed. The picked date is formatted back into the text. getValue returns that text, so the
 * value is always the displayed string, and setValue writes the toString of any object.
 */
package com.eltetec.widgets.crm.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringDateEditor extends LinearLayout implements Editable {
	private TextView textView = null;
	/**
	 * One format serves both for parsing the current text and for formatting the picked date, so
	 * values round-trip in the same pattern.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Date date=new Date();
			// If parsing fails, only the stack trace is printed and the picker starts at the
			// current date.
			if (!TextUtils.isEmpty(getValue()))
				try {
					date=sdf.parse(getValue());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			new MyDateTimePickerDialog(getContext(),
					date, PickerType.DATE,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {
						public void onDateTimeSet(int year, int month, int day,
								int hour, int minute) {
							Calendar cal = Calendar.getInstance();
							// Seconds are set to zero, but the format keeps only year, month and
							// day, so the hour and minute passed in are dropped.
							cal.set(year, month, day, hour, minute, 0);
							Date d = cal.getTime();
							setValue(sdf.format(d));
						}
					}).show(getContext().getResources()
					.getString(R.string.get_date));
		}
	};

	public StringDateEditor(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.date_editor, this);
		textView = (TextView) findViewById(R.id.textView);
		textView.setOnClickListener(click);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(click);
	}

	public StringDateEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.date_editor, this);
		textView = (TextView) findViewById(R.id.textView);
		textView.setOnClickListener(click);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(click);
	}

	@Override
	public String getValue() {
		// Returns null only if reading the text throws; an empty field gives an empty string.
		String value = null;
		try {
			value = textView.getText().toString();
		} catch (Exception e) {
		}
		return value;
	}

	@Override
	public void setValue(Object d) {
		// A null value clears the field instead of showing the text "null".
		if (d == null)
			textView.setText("");
		else
			textView.setText(d.toString());
	}

}
