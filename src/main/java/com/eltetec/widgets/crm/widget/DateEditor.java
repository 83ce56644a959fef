/*
 * Date field made of an inflated text view and an icon, either of which opens a date picker seeded
 * with the current date. The date is held only as text in yyyy-MM-dd form. The picker callback
 * builds a Date and passes it through setValue, and getValue parses the text back.
 */
package com.eltetec.widgets.crm.widget;

import android.content.Context;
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

public class DateEditor extends LinearLayout implements Editable {

	private TextView textView = null;

	/**
	 * Only the day is kept, so the hour and minute chosen in the picker are lost and getValue
	 * returns midnight in the default time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public DateEditor(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.date_editor, this);
		textView = (TextView) findViewById(R.id.textView);
		textView.setOnClickListener(click);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(click);
	}

	public DateEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.date_editor, this);
		textView = (TextView) findViewById(R.id.textView);
		textView.setOnClickListener(click);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(click);
	}

	/**
	 * Field initializers run before the constructor bodies, so this listener already exists when
	 * the constructors attach it.
	 */
	private OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Date date = (Date) getValue();
			MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(
					getContext(), date, PickerType.DATE,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {

						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hourOfDay, int minute) {
							Calendar cal = Calendar.getInstance();
							// monthOfYear goes straight to Calendar.set, which counts months from
							// 0; seconds are zeroed.
							cal.set(year, monthOfYear, dayOfMonth, hourOfDay,
									minute, 0);
							Date value = cal.getTime();
							setValue(value);
						}
					});
			dialog.show(getContext().getResources().getString(R.string.get_date));
		}
	};

	@Override
	public Object getValue() {
		Date value = null;
		try {
			// Empty or unparseable text yields null instead of an exception, and the picker is
			// then opened with a null date.
			value = sdf.parse(textView.getText().toString());
		} catch (ParseException e) {
		}
		return value;
	}

	@Override
	public void setValue(Object d) {
		if (d == null) {
			textView.setText("");
		} else {
			textView.setText(sdf.format(d));
		}
	}

}
