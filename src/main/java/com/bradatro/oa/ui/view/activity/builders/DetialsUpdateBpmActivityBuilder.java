/*
 * Opens an edit form prefilled from a passed value map and hands the edited model back to the
 * caller instead of submitting it. modelCreate fills the model from valuesMap, or from defaults
 * when that extra is missing or null. handle puts the model into the launch intent under
 * list_model_result_extra, returns it with RESULT_OK and closes the activity.
 */
package com.bradatro.oa.ui.view.activity.builders;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.ModelDef;
import com.bradatro.oa.ui.view.activity.ActivityBuilder;
import com.bradatro.oa.ui.view.activity.EditViewActivity;

import java.util.Map;

public class DetialsUpdateBpmActivityBuilder extends ActivityBuilder {
	
	private EditViewActivity activity;
	
	private Intent intent;
	
	@SuppressWarnings("unchecked")
	@Override
	protected Model modelCreate(EditViewActivity context, Intent intent) {
		this.activity = context;
		this.intent = intent;
		ModelDef md = (ModelDef) intent.getSerializableExtra("modelDef");
		Model m = new Model(md, context);
		Map<String, Object> values = null;
		if (intent.hasExtra("valuesMap") 
				&& intent.getSerializableExtra("valuesMap") != null)
			values = (Map<String, Object>) intent.getSerializableExtra("valuesMap");
		if(values != null)
			m.setValues(values);
		else
			m.initialValue();
		return m;
	}

	@Override
	protected void handle(Model model) {
		if (model != null && activity != null && intent != null) {
			intent.putExtra("list_model_result_extra", model);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

	/**
	 * Leaves both header labels unchanged.
	 */
	@Override
	protected void setTopviewText(TextView titleView, TextView menuView) {
		
	}

}
