/*
 * Provides a date field that shows a date as text and edits it through a picker dialog. The
 * visible text is the only stored state: getValue parses it back with the shared yyyy-MM-dd
 * format, and setValue writes it. Tapping the text or the icon reads the current value, opens the
 * picker at that date, and writes the chosen date back through setValue.
 */
package com.bradatro.andriodddit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateEditor extends LinearLayout implements Editable {
	
	private TextView textView = null;
	
	/**
	 * Only year, month and day survive formatting, so any hour and minute from the picker are
	 * dropped from the stored text.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	private OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Null when the text is empty or unparsable, which is then passed to the dialog as its
			// starting date.
			Date date = (Date) getValue();
			
			new MyDateTimePickerDialog(getContext(),date,PickerType.DATE,new MyDateTimePickerDialog.OnDateTimeSetListener() {
				@Override
				public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
					Calendar calendar = Calendar.getInstance();
					// Seconds are forced to zero, but the formatter later discards the time part
					// anyway.
					calendar.set(year, monthOfYear, dayOfMonth, hour, minute, 0);
					Date date = calendar.getTime();
					setValue(date);
				}
			}).show(getContext().getResources().getString(R.string.get_date));
		}
	};

	public DateEditor(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this makes the layout's views children of the widget, so findViewById
		// below can reach them; both constructors must do this before wiring the listener.
		inflater.inflate(R.layout.date_editor, this);
		
		this.textView = (TextView)findViewById(R.id.textView);
		this.textView.setOnClickListener(click);
		
		ImageView imageView = (ImageView)findViewById(R.id.imageView);
		imageView.setOnClickListener(click);
	}

	public DateEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.date_editor, this);
		
		this.textView = (TextView)findViewById(R.id.textView);
		this.textView.setOnClickListener(click);
		
		ImageView imageView = (ImageView)findViewById(R.id.imageView);
		imageView.setOnClickListener(click);
	}
	
	@Override
	public Object getValue() {
		Date date = null;
		try {
			// An empty field, such as after setValue(null), fails to parse and yields null; so
			// does any text not in yyyy-MM-dd form.
			date = sdf.parse(this.textView.getText().toString());
		} catch (ParseException e) {
		}
		return date;
	}

	@Override
	public void setValue(Object d) {
		if(d == null){
			this.textView.setText("");
		}else{
			this.textView.setText(sdf.format(d));
		}
	}
}
