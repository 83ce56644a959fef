/*
 * Loads an existing approval task into a form and submits the user's decision on it. modelCreate
 * parses the task's entity JSON from valuesMap_update. The recursive setUpdateValues then turns
 * each field into a typed value and builds child models for list fields. handle either lets
 * BpmHandleActivity choose among several candidate approvers, or calls BpmService directly with
 * the single candidate or none. The stored activity and intent are private to this class, so
 * subclasses keep their own copies.
 */
package com.bradatro.oa.ui.view.activity.builders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.bradatro.oa.im.imactivity.BpmHandleActivity;
import com.bradatro.oa.im.imservice.BpmService;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.model.BpmApproval;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.ModelDef;
import com.bradatro.oa.ui.model.ModelFieldDef;
import com.bradatro.oa.ui.model.ModelList;
import com.bradatro.oa.ui.model.impl.ListModelFieldDef;
import com.bradatro.oa.ui.view.activity.ActivityBuilder;
import com.bradatro.oa.ui.view.activity.EditViewActivity;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.invoke.InvokeUrl;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleBpmActivityBuilder extends ActivityBuilder {

	private EditViewActivity activity;

	private Intent intent;

	@Override
	protected Model modelCreate(EditViewActivity context, Intent intent) {
		this.activity = context;
		this.intent = intent;
		ModelDef md = (ModelDef) intent.getSerializableExtra("modelDef");
		Model m = new Model(md, context);
		// The entity JSON and the BpmApproval task detail must both be present; otherwise the
		// activity closes and no model is returned. A parse or conversion error also returns null,
		// but without closing.
		if (intent.hasExtra("valuesMap_update") 
				&& intent.hasExtra("values_update_task_detial") 
				&& intent.getSerializableExtra("valuesMap_update") != null) {
			try {
				JSONObject modelJson = new JSONObject(
						intent.getStringExtra("valuesMap_update"));
				Map<String, Object> values = new HashMap<String, Object>();
				setUpdateValues(context, m, modelJson, md.getFields(), values);
			} catch (Exception e) {
				e.printStackTrace();
				m = null;
			}
		} else {
			context.finish();
			m = null;
		}
		return m;
	}

	private void setUpdateValues(Activity context, Model model,
			JSONObject modelJson, ModelFieldDef[] fields,
			Map<String, Object> values) throws Exception {
		if (model == null || values == null || modelJson == null || fields == null)
			return;
		for (ModelFieldDef f : fields) {
			// A field is skipped when its definition or type is missing, its key is absent, or its
			// text form is empty. Such fields get no entry in values.
			if (f == null || f.getDataType() == null || !modelJson.has(f.getId()) || 
					TextUtils.isEmpty(modelJson.getString(f.getId()))) continue;
			Object value = null;
			switch (f.getDataType()) {
			case String:
				value = modelJson.getString(f.getId()); break;
			case Number:
				// getDouble also accepts numeric text, so "12.5" becomes 12.5. Text that is not a
				// number throws and ends model creation.
				value = modelJson.getDouble(f.getId()); break;
			case Date:
				Date date = DateUtil.stringToDate(modelJson.getString(f.getId()));
				// A date that fails to parse, or lies at or before the epoch, is dropped instead
				// of stored.
				if (date != null && date.getTime() > 0)
					value = date; 
				break;
			case Boolean:
				value = modelJson.getBoolean(f.getId()); break;
			case ModelList:
				ListModelFieldDef listFieldDef = (ListModelFieldDef)f;
				ModelList modelList = new ModelList(listFieldDef.getItemModelDef(),
                        model, listFieldDef);
				JSONArray modelArr = modelJson.getJSONArray(f.getId());
				// Each array element becomes a child model, filled by the same recursion with its
				// own value map, and is then appended to the list.
				for (int i = 0; i < modelArr.length(); i++) {
					JSONObject itemModel = modelArr.getJSONObject(i);
					Map<String, Object> itemValues = new HashMap<String, Object>();
					Model childModel = new Model(listFieldDef.getItemModelDef(), context);
					setUpdateValues(context, childModel, itemModel, listFieldDef.getItemModelDef().getFields(), itemValues);
					modelList.add(childModel);
				}
				value = modelList; break;
			}
			// A type with no case here leaves value null, so its key is left out.
			if (value != null)
				values.put(f.getId(), value);
		}
		// setValues runs even when no field matched, receiving an empty map.
		model.setValues(values);
	}

	@Override
	protected void handle(Model model) {
		handleTask(model);
	}

	@Override
	protected void setTopviewText(TextView titleView, TextView menuView) {
		try {
			if (intent.hasExtra("view_edit_title"))
				titleView.setText(intent.getStringExtra("view_edit_title"));
			BpmApproval mBpmApproval = (BpmApproval) intent.getSerializableExtra("values_update_task_detial");
			if (mBpmApproval != null && !TextUtils.isEmpty(mBpmApproval.getTaskTitle()))
				menuView.setText(mBpmApproval.getTaskTitle());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleTask(Model model) {
		if (model != null && activity != null && intent != null) {
			BpmApproval mBpmApproval = (BpmApproval) intent.getSerializableExtra("values_update_task_detial");
			// A null candidate list sends nothing and keeps the form open.
			if (mBpmApproval.getCandidateUsers() != null) {
				// With several candidates, BpmHandleActivity lets the user pick; the result comes
				// back under request code ON_BPM_HANDLE_RESULT.
				if (mBpmApproval.getCandidateUsers().size() > 1) {
					Intent intent = new Intent(activity, BpmHandleActivity.class);
					intent.putExtra("url", InvokeUrl.doHandleTask.name());
					Bundle bundle = new Bundle();
					bundle.putString("entityInfo", model.toJsonObject().toString());
					bundle.putSerializable("values_update_task_detial", 
							this.intent.getSerializableExtra("values_update_task_detial"));
					intent.putExtras(bundle);
					activity.startActivityForResult(intent, EditViewActivity.ON_BPM_HANDLE_RESULT);
				} else {
					// Zero candidates send a null handler id; exactly one sends that candidate's
					// id.
					String handleUserId = (mBpmApproval.getCandidateUsers().size() == 0 ? null : ((BpmApproval.CandidateUsers) mBpmApproval.getCandidateUsers().get(0)).getId());
					BpmService.getInstance(activity).invokeBpmHandleTask(
							mBpmApproval.getTaskId(), handleUserId, model.toJsonObject().toString(), 
							InvokeUrl.doHandleTask.name(), new SuccessCallback<JSONObject>() {

								@Override
								public void onSuccess(JSONObject ret) {
									try {
										if (!ret.getBoolean("success")) {
											ToastUtil.showFailToast(activity);
										} else {
											// intent here is the stored launch intent, returned
											// with RESULT_OK before the activity closes. A reply
											// with success false only shows a failure toast.
											activity.setResult(Activity.RESULT_OK, intent);
											ToastUtil.showSuccessToast(activity);
											activity.finish();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new FailureCallback() {
								@Override
								public void onFailure(Throwable t) {
									ToastUtil.showToast(activity, t);
								}
							});
				}
			}
		}
	}
}
