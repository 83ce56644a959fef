/*
 * Keeps a date as epoch milliseconds and shows it in the edit TextView, formatted with the custom
 * format or yyyy-MM-dd. Tapping the row opens a date-time picker set to the current value. The
 * picked time goes through setValue, and listeners receive the old and new millisecond values.
 * getValue parses the text on screen back into the stored value before returning it, so the text
 * counts as the current value.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.editobjects;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateEditorObject extends AbstractEditorObject {
    private Long value;
    private Format sdf;
    /**
     * Shared by all instances and used whenever no custom format has been set.
     */
    public final static Format defaultFormat = new SimpleDateFormat("yyyy-MM-dd");


    public void setSdf(Format sdf) {
        this.sdf = sdf;
    }

    public DateEditorObject(String bindField, View view, View labelView,
            View editView, Boolean isNullable) {
        super(bindField, view, labelView, editView, isNullable);
        LinearLayout linearLayout=(LinearLayout)getView();
        // The click handler is attached only when the row's second child is a FrameLayout.
        // Otherwise the date cannot be picked by tapping.
        if(linearLayout.getChildAt(1) instanceof FrameLayout){
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DateEditorObject.this.onClick();
                }
            });
        }
    }

    private void onClick() {
        Date date=new Date();
        if(value!=null)
            date = (Date) getValue();
        PickerType pickerType=PickerType.DATE_TIME;
        if(sdf!=null){
            // Casting requires any custom format to be a SimpleDateFormat, or the click throws.
            SimpleDateFormat sf = (SimpleDateFormat) sdf;
            SimpleDateFormat df = (SimpleDateFormat) defaultFormat;
            // A custom pattern equal to yyyy-MM-dd gives a date-only picker. Any other pattern,
            // and also no custom format at all, gives the date-and-time picker.
            if (sf.toPattern().equals(df.toPattern())) {
                pickerType=PickerType.DATE;
            } 
        }
        new MyDateTimePickerDialog(getView().getContext(), date,pickerType, new MyDateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(int year, int month, int dayOfMonth,
                    int hour, int minute) {
                Calendar calendar = Calendar.getInstance();
                // Calendar months start at zero, so the picker's month is passed straight through.
                // Seconds are set to zero.
                calendar.set(year, month, dayOfMonth, hour, minute, 0);
                // The old value is captured before setValue replaces it, so listeners get both
                // values.
                Long oldVlue=value;
                setValue(calendar.getTime().getTime());
                fireValueChangedListener(oldVlue, value);
            }
        }).show(getView().getContext().getResources().getString(R.string.get_date));
    }

    @Override
    public void setValue(Object value) {
        TextView textView = (TextView) getEditView();
        if(value==null){
            this.value=null;
            textView.setText("");
        }
        else if( value instanceof Long || value instanceof Date || value instanceof String) {
            Long time = null;
            
            if(value instanceof Date)
                time = ((Date)value).getTime();
            if(value instanceof Long)
                time = (Long)value;
            if(value instanceof String){
                // A string that fails to parse or gives a time of 0 or earlier leaves time null,
                // and the field is then cleared.
                Date date = com.eltetec.utils.DateUtil.stringToDate((String)value);
                if(date != null && date.getTime() > 0) time = date.getTime(); 
            }
            textView.setText(time==null?"":(sdf==null?defaultFormat:sdf).format(
                    new Date(time)));
            this.value = time;
        }
    }

    @Override
    public Object getValue() {
        TextView textView = (TextView) getEditView();
        String txt = textView.getText().toString();
        // Empty text, or text that fails to parse, leaves the stored millis unchanged, so
        // setValue's value is returned.
        if (!TextUtils.isEmpty(txt)) {
            Date date =com.eltetec.utils.DateUtil.stringToDate(txt, sdf==null?defaultFormat:sdf);
            if(date!=null)
                value=date.getTime();
        }
        // Returns a new Date built from the millis each time, or null when no time is stored.
        return value == null?null:new Date(value);
    }

    
}
