/*
 * Shows a task form read-only: it reuses HandleBpmActivityBuilder.modelCreate to load the form and
 * hides the confirm button, and handle does nothing, so the form is never submitted.
 */
package com.eltetec.chat.bpmchat.ui.view.activity.builders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.res.R;

/**
 * 流程仅显示
 *
 */
public class ShowBpmActivityBuilder extends HandleBpmActivityBuilder {

    /**
     * Separate from the parent's private intent, which this class cannot reach; both receive the
     * same Intent.
     */
    private Intent intent;

    @Override
    protected Model modelCreate(Activity activity, Intent intent) {
        this.intent = intent;
        // Looked up in the activity's layout, so the layout must already be set when modelCreate
        // runs; setTopviewText hides the button again.
        TextView btnOk = (TextView) activity.findViewById(R.id.syrenia_topview_btnOk);
        btnOk.setVisibility(View.GONE);
        return super.modelCreate(activity, intent);
    }


    @Override
    protected void handle(Model model) {
        //空实现，不提交
    }

    @Override
    protected void setTopviewText(TextView topviewTitleTv, TextView btnOk) {
        if (intent.hasExtra("view_edit_title")) {
            topviewTitleTv.setText(intent.getStringExtra("view_edit_title"));
        }
        btnOk.setVisibility(View.GONE);
    }


}
