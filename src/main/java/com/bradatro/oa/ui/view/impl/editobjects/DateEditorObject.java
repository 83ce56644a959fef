/*
 * Edits a date or date-time field: the value is held as epoch milliseconds and shown in the edit
 * view as text formatted with sdf, or with yyyy-MM-dd when sdf is null. Tapping the row opens a
 * picker seeded with the current value or now; the chosen moment goes through setValue, then
 * listeners get the old and new millisecond values. getValue parses the shown text back into the
 * stored value.
 */
package com.bradatro.oa.ui.view.impl.editobjects;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;
import com.eltetec.utils.DateUtil;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateEditorObject extends AbstractEditorObject {

    /**
     * Epoch milliseconds, or null when the field is empty.
     */
    private Long value;
    /**
     * Expected to be a SimpleDateFormat, since onClick casts it to compare patterns.
     */
    private Format sdf;

    public void setSdf(Format sdf) {
        this.sdf = sdf;
    }

    public static final Format defaultFormat = new SimpleDateFormat("yyyy-MM-dd");


    public DateEditorObject(String bindField, View view,View labelView, View editView) {
        super(bindField, view, labelView,editView);

        // The outer view must be a LinearLayout; the click handler is set on the whole row, but
        // only when its second child is a FrameLayout.
        LinearLayout linearLayout = (LinearLayout) getView();
        if (linearLayout.getChildAt(1) instanceof FrameLayout) {
            linearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DateEditorObject.this.onClick();
                }
            });
        }
    }


    private void onClick() {
        // Falls back to the current moment when no value has been set.
        Date date = new Date();
        if (value != null) {
            date = (Date) getValue();
        }


        PickerType pickerType;
        // A format whose pattern equals yyyy-MM-dd picks a date-only picker; any other format, or
        // a null sdf, picks date and time.
        if (sdf != null && ((SimpleDateFormat) sdf).toPattern().equals(((SimpleDateFormat) defaultFormat).toPattern())) {
            pickerType = PickerType.DATE;
        } else {
            pickerType = PickerType.DATE_TIME;
        }
        MyDateTimePickerDialog dateTimePickerDialog = new MyDateTimePickerDialog(getView().getContext(), date, pickerType, new MyDateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute, 0);
                Long oldVlue = value;
                setValue(calendar.getTime().getTime());
                fireValueChangedListener(oldVlue, value);
            }

        });
        dateTimePickerDialog.show(getView().getContext().getResources().getString(R.string.get_date));
    }


    @Override
    public void setValue(Object obj) {
        TextView textView = (TextView) getEditView();
        if (obj == null) {
            value = null;
            textView.setText("");
        } else if (obj instanceof Long || obj instanceof Date || obj instanceof String) {
            Long time = null;

            if (obj instanceof Date) {
                time = ((Date) obj).getTime();
            }
            if (obj instanceof Long) {
                time = (Long) obj;
            }
            if (obj instanceof String) {
                Date date = DateUtil.stringToDate((String) obj);
                // A String that fails to parse or parses to a time at or before the epoch leaves
                // time null, which clears the field below.
                if(date != null && date.getTime() > 0 ){
                    time = date.getTime();
                }
            }
            // A Date or Long is shown as given; only a parsed String is checked against the epoch
            // above.
            textView.setText(time == null ? "" : (sdf == null ? defaultFormat : sdf).format(new Date(time)));
            value = time;
        }
    }

    @Override
    public Object getValue() {
        TextView textView = (TextView) getEditView();
        String txt = textView.getText().toString();
        // Non-empty text that parses replaces the stored value; empty or unparsable text keeps the
        // value set earlier.
        if(!TextUtils.isEmpty(txt)) {
            Date date = DateUtil.stringToDate(txt, sdf == null ? defaultFormat : sdf);
            if(date!=null) {
                value = date.getTime();
            }
        }
        // Returns a new Date on each call, so a caller changing it does not touch value.
        return  value == null ? null : new Date(value);
    }
}
