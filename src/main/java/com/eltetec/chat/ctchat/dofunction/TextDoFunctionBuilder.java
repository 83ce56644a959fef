/*
 * Shows text as a single TextView screen. formJson passes the raw string through unchanged, and
 * initView casts it back to String and displays it.
 */
package com.eltetec.chat.ctchat.dofunction;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eltetec.res.R;

public class TextDoFunctionBuilder extends DoFunctionBuilder {
    @Override
    public Object formJson(String json) {
        return json;
    }

    @Override
    public void initView(Activity activity, Object data) {
        View view = LayoutInflater.from(activity).inflate(R.layout.sorr_textview, null);
        activity.setContentView(view);
        // Relies on data being the String returned by formJson.
        String str = (String) data;
        ((TextView) view.findViewById(R.id.text)).setText(str);
    }
}
