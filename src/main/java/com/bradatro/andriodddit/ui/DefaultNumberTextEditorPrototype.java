/*
 * Builds a TextNumberEditor styled like the plain text editor but limited to numeric entry.
 */
package com.bradatro.andriodddit.ui;

import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;

import com.bradatro.andriodddit.utils.Utils;
import com.bradatro.andriodddit.widget.TextNumberEditor;
import com.bradatro.oa.R;

public class DefaultNumberTextEditorPrototype implements Prototype{
    public static final Prototype INSTANCE= new DefaultNumberTextEditorPrototype();
    @Override
    public View createView(Context context) {
        TextNumberEditor text = new TextNumberEditor(context);
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Only the left padding is converted from dip; the other three values are raw pixels.
        // EditActivity.addBiningEditor sets the padding again when it puts the editor in a row.
        text.setPadding(Utils.dip2px(context, 5), 5, 5, 10);
        text.setBackgroundResource(R.drawable.edit_right);
        // The integer resource is applied as a size in scaled pixels.
        text.setTextSize(context.getResources().getInteger(R.integer.edit_text_size));
        text.setSingleLine(false);
        text.setWidth(20);
        // The arguments are sign=false and decimal=true, so digits and a decimal point are
        // accepted but a minus sign is not.
        DigitsKeyListener numericOnlyListener = new DigitsKeyListener(false,true);
        text.setKeyListener(numericOnlyListener);
        return text;
    }
}
