/*
 * Date field that stores its value as yyyy-MM-dd text in a TextView. Tapping the text or icon
 * opens a DateWidgetT calendar preselected with the current text. It falls back to today when the
 * text is empty or does not parse. Picking a day formats it back into the same pattern through
 * setValue and closes the calendar.
 */
package com.bradatro.andriodddit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.decarta.calendar.DateWidgetDayCellT;
import com.decarta.calendar.DateWidgetT;
import com.bradatro.oa.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringDateEditor extends LinearLayout implements Editable {

	private TextView textView = null;
	/**
	 * One formatter handles both parsing and formatting, so reading and writing always use the
	 * same pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public StringDateEditor(Context context) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.date_editor, this);
		textView = (TextView) findViewById(R.id.textView);
		textView.setOnClickListener(click);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(click);
	}

	public StringDateEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.date_editor, this);
		textView = (TextView) findViewById(R.id.textView);
		textView.setOnClickListener(click);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(click);
	}

	private OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final DateWidgetT d = new DateWidgetT(getContext());
			String dString = StringDateEditor.this.getValue();
			Date date = new Date();
			try {
				// A parse failure leaves date at today; the error is only printed.
				if (!TextUtils.isEmpty(dString)) {
					date = sdf.parse(dString);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			d.setCalSelected(date);
			d.setOnItemClick(new DateWidgetDayCellT.OnItemClick() {

				@Override
				public void OnClick(DateWidgetDayCellT item) {
					StringDateEditor.this.setValue(sdf.format(item.getDate().getTime()));
					d.dismiss();
				}
			});
			d.show();
		}
	};
	/**
	 * Returns the label text as it is, so empty text gives an empty string rather than null, and
	 * no date check happens here.
	 */
	@Override
	public String getValue() {
		String s = null;
		try{
			s = textView.getText().toString();
		}catch(Exception e){}
		return s;
	}

	@Override
	public void setValue(Object value) {
		// null clears the label; anything else is shown through toString and is not checked
		// against the date pattern.
		if(value ==null){
			textView.setText("");
		}else{
			textView.setText(value.toString());
		}
		
	}
}
