/*
 * Selects the per-step behaviour of CtEditViewActivity: a static map, filled once when the class
 * loads, holds one shared builder for edit_def and one for create_node. The activity calls
 * mVDefInit, then modelInit, then setTopView, and calls handle only after a checked, validated
 * confirm. createHandler gives null for any other step, which makes the activity finish.
 */
package com.eltetec.chat.ctchat.ctactivitybuilder;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.ctchat.ctmodel.CtExecutes;
import com.eltetec.chat.ctchat.ctmodel.CtStep;
import com.eltetec.chat.ctchat.ctmodel.MVDef;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class CtActivityBuilder {

    public static Map<CtStep, CtActivityBuilder> builders = new HashMap<CtStep, CtActivityBuilder>();

    static {
        builders.put(CtStep.edit_def, new CtEditDefActivityBuilder());
        builders.put(CtStep.create_node, new CtNodeCreateActivityBuilder());
    }

    public static CtActivityBuilder createHandler(CtStep step) {
        return builders.get(step);
    }

    protected abstract MVDef mVDefInit(CtExecutes execute);

    protected abstract Model modelInit(Context context, ModelDef modelDef, CtExecutes execute);

    protected abstract void handle(Activity activity, Model model, CtExecutes execute, JSONObject params);

    protected abstract void setTopView(TextView titleView, TextView menuView, CtExecutes execute);
}
