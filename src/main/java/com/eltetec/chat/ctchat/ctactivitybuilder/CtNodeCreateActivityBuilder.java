/*
 * Builds the "additional options" step used when creating a workflow node, by overriding the hooks
 * of AbstractCtActivityBuilder. mVDefInit turns the into-condition strings held in CtExecutes into
 * a parsed MVDef. setTopView sets the header and the finish button. modelInit creates a model with
 * initial values from the model definition. On submit, handle copies the model's JSON into the
 * action's params and opens the dialog for choosing the next handler.
 */
package com.eltetec.chat.ctchat.ctactivitybuilder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.parser.ModelDefParser;
import com.eltetec.chat.bpmchat.ui.view.ViewDef;
import com.eltetec.chat.bpmchat.ui.view.ViewDefSet;
import com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.parser.ViewDefParser;
import com.eltetec.chat.ctchat.ctmodel.CtExecutes;
import com.eltetec.chat.ctchat.ctmodel.MVDef;
import com.eltetec.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CtNodeCreateActivityBuilder extends AbstractCtActivityBuilder {

	@Override
	protected MVDef mVDefInit(CtExecutes ctExecutes) {
		MVDef mvDef = null;
		// Parsing happens only when an into-condition with view text exists; in every other case
		// the method returns null.
		if (ctExecutes.getIntoCondition() != null
				&& ctExecutes.getIntoCondition().getViewDefStr() != null) {
			try {
				ModelDefSet modelDefSet = new ModelDefSet();
				// Model definitions are parsed first because ViewDefParser resolves the views
				// against the filled modelDefSet.
				ModelDefParser.parse(ctExecutes.getIntoCondition()
						.getModelDefStr(), modelDefSet);
				ViewDefSet viewDefSet = new ViewDefSet();
				ViewDefParser.parse(ctExecutes.getIntoCondition()
						.getViewDefStr(), viewDefSet, modelDefSet);
				ViewDef viewDef = viewDefSet.getMainViewDef();
				ModelDef modelDef = modelDefSet.getMainModelDef();
				mvDef = new MVDef(modelDef, viewDef);
			} catch (Exception e) {
				// Any parse failure is only logged, so mvDef stays null and the caller gets no
				// definition.
				Logger.e(e.getMessage(), e);
			}

			// A pair missing its main model or main view is dropped, so callers see either a full
			// MVDef or null.
			if (mvDef != null
					&& (mvDef.getModelDef() == null || mvDef.getViewDef() == null))
				mvDef = null;
		}

		return mvDef;
	}

	@Override
	protected void setTopView(TextView tv, TextView finish_btn,
			CtExecutes ctExecutes) {
		tv.setText("附加选项");
		// With no follow-up handle users, the button reads "完成" (finish); with at least one, it
		// reads "下一步" (next), since the handler dialog follows.
		if (ctExecutes.getHandleUsers() == null
				|| ctExecutes.getHandleUsers().size() == 0) {
			finish_btn.setText("完成");
			finish_btn.setVisibility(View.VISIBLE);
		} else {
			finish_btn.setText("下一步");
			finish_btn.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected Model modelInit(Context mcontext, ModelDef modelDef,
			CtExecutes ctExecutes) {
		Model model = new Model(modelDef, mcontext);
		model.initialValue();
		return model;
	}

	@Override
	protected void handle(Activity ctActivity, Model model,
			CtExecutes ctExecutes, JSONObject action) {
		// If any argument is null, the method returns silently and shows no dialog.
		if (model == null || ctActivity == null || ctExecutes == null
				|| action == null)
			return;

		JSONObject modeljo = model.toJsonObject();
		try {
			// The action must already hold a "params" object. If it does not, the JSONException is
			// printed and the dialog still opens without the model data.
			action.getJSONObject("params").put("intoConditionModel", modeljo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.showCtChoiceHandleUserDialog(ctActivity, ctExecutes, action);
	}

}
