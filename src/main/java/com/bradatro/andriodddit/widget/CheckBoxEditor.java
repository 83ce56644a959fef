package com.bradatro.andriodddit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckBoxEditor extends CheckBox implements Editable {

    public CheckBoxEditor(Context context) {
        super(context);
    }

    /**
     * Constructor used when inflating the view from XML.
     *
     * @param context The Context the view is running in.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public CheckBoxEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor used when inflating the view from XML with a base style.
     *
     * @param context  The Context the view is running in.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view.
     */
    public CheckBoxEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Object getValue() {
        return isChecked();
    }

    @Override
    public void setValue(Object v) {
        // Accepts only a Boolean; anything else throws ClassCastException, while null clears the
        // box.
        if(v!=null)
            this.setChecked((Boolean)v);
        else
            setChecked(false);
    }
}
