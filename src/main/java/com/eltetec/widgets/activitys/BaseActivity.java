/*
 * Serves as the base for the app's activities. On creation it stores the application object for
 * subclasses, and initTopView wires the shared top bar: a back button that finishes the activity,
 * a title, and a right-hand button. The button is shown only when both a non-empty label and a
 * click listener are given; otherwise it is hidden.
 */
package com.eltetec.widgets.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;

/**
 * Activity基类
 */
public class BaseActivity extends Activity {

    protected EltetecApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is cast to EltetecApplication, so subclasses may use application
        // only after super.onCreate has run.
        application = (EltetecApplication) getApplicationContext();
    }

    protected void initTopView(String menuName) {
        // Passing a null label and listener always hides the right-hand button, leaving only the
        // title and back button.
        initTopView(menuName, null, null);

    }

    /**
     * 初始化顶部栏的标题、返回按钮以及右侧的btn和click方法
     */
    protected void initTopView(String menuName, final String menuTxt, View.OnClickListener onClickListener) {
        ImageView backImg = (ImageView) findViewById(R.id.syrenia_topview_backimg);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this activity is finished; the activity below it in the back stack is shown
                // again.
                finish();
            }
        });
        TextView titleTextFieldView = (TextView) findViewById(R.id.syrenia_topview_title);
        titleTextFieldView.setText(menuName);
        final TextView menuTextView = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        // Both conditions must hold: an empty label or a null listener hides the button rather
        // than showing a button with no label or no action.
        if (!TextUtils.isEmpty(menuTxt) && onClickListener != null) {
            menuTextView.setVisibility(View.VISIBLE);
            menuTextView.setText(menuTxt);
            menuTextView.setOnClickListener(onClickListener);
        } else {
            menuTextView.setVisibility(View.GONE);
        }
    }
}
