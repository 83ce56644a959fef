/*
 * Runs the edit_def step: it parses the execute's model and view definition strings into an MVDef,
 * builds a Model from defaults plus any stored values, and labels the confirm button "下一步" when a
 * further step exists. On confirm it writes the model into params.params.model, then either opens
 * the create_node step or shows the handle-user dialog. The same params object is changed in place
 * and passed on, so the next step sees the filled model.
 */
package com.eltetec.chat.ctchat.ctactivitybuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.parser.ModelDefParser;
import com.eltetec.chat.bpmchat.ui.view.ViewDef;
import com.eltetec.chat.bpmchat.ui.view.ViewDefSet;
import com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.parser.ViewDefParser;
import com.eltetec.chat.ctchat.CtService;
import com.eltetec.chat.ctchat.ctmodel.CtExecutes;
import com.eltetec.chat.ctchat.ctmodel.CtStep;
import com.eltetec.chat.ctchat.ctmodel.MVDef;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CtEditDefActivityBuilder extends AbstractCtActivityBuilder {


    @Override
    protected MVDef mVDefInit(CtExecutes execute) {
        // Needs a non-null model view definition. An empty view string, any exception, or a
        // missing main model or view definition all give null, which the activity reports with a
        // failure toast.
        if (TextUtils.isEmpty(execute.getModelViewDef().getViewDefStr())) {
            return null;
        }
        MVDef mvDef = null;
        try {
            ModelDefSet modelDefSet = new ModelDefSet();
            ModelDefParser.parse(execute.getModelViewDef().getModelDefStr(), modelDefSet);
            ViewDefSet viewDefSet = new ViewDefSet();
            ViewDefParser.parse(execute.getModelViewDef().getViewDefStr(), viewDefSet, modelDefSet);
            ViewDef viewDef = viewDefSet.getMainViewDef();
            ModelDef modelDef = modelDefSet.getMainModelDef();
            mvDef = new MVDef(modelDef, viewDef);
            return mvDef.getModelDef() == null || mvDef.getViewDef() == null ? null : mvDef;
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
            return null;
        }
    }

    @Override
    protected Model modelInit(final Context context, final ModelDef modelDef, final CtExecutes execute) {
        Model model = new Model(modelDef, context);
        // Defaults are set before any stored values are applied. A model string that fails to
        // parse or lacks a "values" object gives null rather than a partly filled model.
        model.initialValue();
        if (!TextUtils.isEmpty(execute.getModelStr())) {
            try {
                JSONObject values = new JSONObject(execute.getModelStr()).getJSONObject("values");
                model.fromJson(model, values);
            } catch (Exception e) {
                Logger.e(e.getMessage(), e);
                return null;
            }
        }
        return model;
    }


    @Override
    protected void handle(Activity activity, Model model, final CtExecutes execute, final JSONObject params) {
        // Without a ctUrl, as in the detail view that CtService opens with empty parameters,
        // confirming does nothing. An into condition wins over handle users; with neither, or with
        // handle users only, the dialog is shown.
        if (params.has(CtService.CT_URL)) {
            if (execute.getIntoCondition() == null && execute.getHandleUsers() == null) {
                choiceHandleUser(activity, model, execute, params);
            } else if (execute.getIntoCondition() != null) {
                JSONObject modle = JsonUtil.toJsonObject("modelId", model.getModelDef().getId(), "values", model.toJsonObject());
                try {
                    // Needs the "params" object that CtService puts into the parameters. If it is
                    // absent, the exception is printed and the step continues without the model.
                    params.getJSONObject("params").put("model", modle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(activity, CtEditViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(CtEditViewActivity.CT_EXECUTES, execute);
                bundle.putString(CtEditViewActivity.CT_STEP, CtStep.create_node.name());
                bundle.putString(CtEditViewActivity.CT_PARAMS, params.toString());
                intent.putExtras(bundle);
                // CLODE_ACTIVITY makes this screen finish with RESULT_OK as soon as the
                // create_node screen does.
                activity.startActivityForResult(intent, CtEditViewActivity.CLODE_ACTIVITY);
            } else if (execute.getHandleUsers() != null) {
                choiceHandleUser(activity, model, execute, params);
            }
        }
    }

    @Override
    protected void setTopView(TextView titleView, TextView menuView, CtExecutes execute) {
        titleView.setText(execute.getTitle());
        // The confirm button is made visible and labelled here only when a next step exists.
        if (execute.getIntoCondition() != null || execute.getHandleUsers() != null) {
            menuView.setVisibility(View.VISIBLE);
            menuView.setText("下一步");
        }
    }

    private void choiceHandleUser(final Activity activity, final Model model, final CtExecutes execute,
                                  final JSONObject params) {
        // Any null argument skips both the model insertion and the dialog.
        if (model != null && activity != null && execute != null && params != null) {
            JSONObject modle = JsonUtil.toJsonObject("modelId", model.getModelDef().getId(), "values", model.toJsonObject());
            try {
                params.getJSONObject("params").put("model", modle);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            showCtChoiceHandleUserDialog(activity, execute, params);
        }
    }
}
