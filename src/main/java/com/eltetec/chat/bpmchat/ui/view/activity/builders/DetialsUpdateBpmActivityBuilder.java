/*
 * Edits or displays a form and hands it back to the caller. modelCreate fills the Model from the
 * "valuesMap" extra, or uses the model's initial values when that extra is missing. handle puts
 * the Model back on the launching intent as "list_model_result_extra" and finishes with RESULT_OK,
 * and nothing is sent to a server.
 */
package com.eltetec.chat.bpmchat.ui.view.activity.builders;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.view.activity.ActivityBuilder;

import java.util.Map;

/**
 * 获取匹配信息，修改和显示
 *
 */
public class DetialsUpdateBpmActivityBuilder extends ActivityBuilder {

    private Activity activity;
    private Intent intent;

    protected Model modelCreate(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;

        Model model = new Model((ModelDef) intent.getSerializableExtra("modelDef"), activity);
        Map<String, Object> values = null;
        if (intent.hasExtra("valuesMap") && intent.getSerializableExtra("valuesMap") != null) {
            values = (Map<String, Object>) intent.getSerializableExtra("valuesMap");
        }

        if (values != null) {
            model.setValues(values);
        } else {
            model.initialValue();
        }
        return model;
    }

    protected void handle(Model model) {
        // Nothing happens until modelCreate has stored activity and intent; the Model then travels
        // back as an extra on the same intent that opened the screen.
        if (model != null && activity != null && intent != null) {
            intent.putExtra("list_model_result_extra", model);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    protected void setTopviewText(TextView topviewTitleTv, TextView btnOk) {

    }

}
