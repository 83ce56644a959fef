/*
 * Compound row view that inflates a title, a content text and a check box into itself. The
 * three-argument constructor hides the box, while the four-argument one leaves it shown.
 * setTitleTextView can later replace the title.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;

public class CheckBoxTextView extends LinearLayout {

    private TextView titleTextView;
    private TextView contentTextView;
    private CheckBox checkBox;

    /**
     * Inflates nothing and leaves all three view fields null, so setTitleTextView works only on
     * instances built by the other constructors.
     */
    public CheckBoxTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context
     * @param titleName 控件名字
     * @param content   输入框提示信息
     */
    public CheckBoxTextView(Context context, String titleName, String content) {
        super(context);
        // With attachToRoot set to true, the layout's children are added to this view, so the
        // lookups below find them.
        View view = LayoutInflater.from(context).inflate(R.layout.check_box_item, this, true);
        titleTextView = (TextView) view.findViewById(R.id.title);
        contentTextView = (TextView) view.findViewById(R.id.content);
        checkBox = (CheckBox) view.findViewById(R.id.box);
        checkBox.setVisibility(View.GONE);
        // Null or empty arguments keep whatever text the layout defines.
        if (!TextUtils.isEmpty(titleName)) {
            titleTextView.setText(titleName);
        }
        if (!TextUtils.isEmpty(content)) {
            contentTextView.setText(content);
        }
    }

    /**
     * @param context
     * @param titleName 控件名字
     * @param content   输入框提示信息
     */
    public CheckBoxTextView(Context context, String titleName, String content, boolean name) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.check_box_item, this, true);
        titleTextView = (TextView) view.findViewById(R.id.title);
        contentTextView = (TextView) view.findViewById(R.id.content);
        // Unlike the three-argument constructor, the check box is left visible here.
        checkBox = (CheckBox) view.findViewById(R.id.box);
        if (!TextUtils.isEmpty(titleName)) {
            titleTextView.setText(titleName);
        }
        if (!TextUtils.isEmpty(content)) {
            contentTextView.setText(content);
        }
    }


    /**
     * Sets the text unconditionally, so null or empty clears the title, unlike the constructors.
     */
    public void setTitleTextView(String titleName) {
        titleTextView.setText(titleName);
    }

}
