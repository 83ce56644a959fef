/*
 * Wraps the workflow service calls of the OA client. Each invoke method hands four things to a
 * fresh ServiceInvokers: an InvokeUrl operation name or caller-given name, an optional JSON
 * parameter object, a waiting-message text, and the caller's success and failure callbacks.
 * Results therefore arrive only through those callbacks, never as return values. An instance holds
 * nothing but the Context, which it uses to reach the OaApplication and string resources.
 * createAvailableBpm turns the JSON reply of the available-process query into AvailableBpm models
 * and keeps only complete entries.
 */
package com.bradatro.oa.im.imservice;

import android.content.Context;
import android.text.TextUtils;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.AvailableBpm;
import com.bradatro.platform.invoke.InvokeUrl;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpmService implements IOaInterface {

	/**
	 * Prefix that getBpmDomain joins to the company account domain.
	 */
	public static final String TAG_BPM = "bpm.";

	private Context context;

	/**
	 * Returns a new instance on each call rather than a shared one, so no state is carried between
	 * callers.
	 */
	public static BpmService getInstance(Context context) {
		return new BpmService(context);
	}

	private BpmService(Context context) {
		if (this.context == null) {
			this.context = context;
		}
	}

	/**
	 * 流程service
	 * 
	 * @return
	 */
	public String getBpmDomain() {
		// The application context must be an OaApplication, or this cast throws
		// ClassCastException; a company domain of "d1", for example, yields "bpm.d1".
		OaApplication application = (OaApplication) context.getApplicationContext();
		return TAG_BPM + application.getCompanyAccountMgr().getCompanyAccountDomain();
	}

	/**
	 * 获取所有可发起流程icp
	 */
	public void invokeAvailableBpm(String wait, SuccessCallback<JSONObject> success, FailureCallback failure) {
		ServiceInvokers service = new ServiceInvokers();
		// Sends no parameters and shows the caller's wait text instead of the loading string the
		// other calls use; the operation name is the enum constant's name.
		service.invoke(context, InvokeUrl.getAvailableBpm.name(), null, wait, success, failure);
	}

	/**
	 * 获取发起新流程form icp
	 */
	public void invokeBpmViewDef(JSONObject param, SuccessCallback<JSONObject> success, FailureCallback failure) {
		ServiceInvokers service = new ServiceInvokers();
		// Shows the shared R.string.loading text while the request runs; the invoke methods below
		// repeat this pattern with their own InvokeUrl constant.
		service.invoke(context, InvokeUrl.getBpmViewDef.name(), param,
				context.getResources().getString(R.string.loading), success, failure);
	}

	/**
	 * 发起流程实例
	 * 
	 * @param param
	 * @param success
	 * @param failure
	 */
	public void invokeBpmCreate(JSONObject param, SuccessCallback<JSONObject> success, FailureCallback failure) {
		ServiceInvokers service = new ServiceInvokers();
		service.invoke(context, InvokeUrl.startProcess.name(), param,
				context.getResources().getString(R.string.loading), success, failure);
	}

	/**
	 * 流程审批
	 */
	public void invokeBpmApprovalTask(JSONObject param, SuccessCallback<JSONObject> success, FailureCallback failure) {
		ServiceInvokers service = new ServiceInvokers();
		service.invoke(context, InvokeUrl.doApprovalTask.name(), param,
				context.getResources().getString(R.string.loading), success, failure);
	}

	/**
	 * 获得当前流程节点处理人
	 * 
	 * @param param
	 * @param success
	 * @param failure
	 */
	public void invokeCurrentProcessTask(JSONObject param, SuccessCallback<JSONObject> success, FailureCallback failure) {
		ServiceInvokers service = new ServiceInvokers();
		service.invoke(context, InvokeUrl.getCurrentProcessTask.name(), param,
				context.getResources().getString(R.string.loading), success, failure);
	}

	public void invokeBpmParticipants(JSONObject param, SuccessCallback<JSONObject> success, FailureCallback failure) {
		ServiceInvokers service = new ServiceInvokers();
		service.invoke(context, InvokeUrl.getBpmParticipants.name(), param,
				context.getResources().getString(R.string.loading), success, failure);
	}

	/**
	 * 流程评论
	 * 
	 * @param param
	 * @param success
	 * @param failure
	 */
	public void invokeBpmAddComment(JSONObject param, SuccessCallback<JSONObject> success, FailureCallback failure) {
		ServiceInvokers service = new ServiceInvokers();
		service.invoke(context, InvokeUrl.bpmAddComment.name(), param,
				context.getResources().getString(R.string.loading), success, failure);
	}

	public void invokegetTravReimburseTraceSessions(JSONObject param, SuccessCallback<JSONObject> success,
			FailureCallback failure) {
		ServiceInvokers service = new ServiceInvokers();
		service.invoke(context, InvokeUrl.getTravReimburseTraceSessions.name(), param,
				context.getResources().getString(R.string.loading), success, failure);
	}

	/**
	 * 流程批注数据
	 * 
	 * @param param
	 * @param success
	 * @param failure
	 */
	public void invokegetTravReimburseSigns(JSONObject param, SuccessCallback<JSONObject> success,
			FailureCallback failure) {
		ServiceInvokers service = new ServiceInvokers();
		service.invoke(context, InvokeUrl.getTravReimburseMobiSigns.name(), param,
				context.getResources().getString(R.string.loading), success, failure);
	}

	/**
	 * 流程、独立表单展示
	 * 
	 * @param param
	 * @param success
	 * @param failure
	 */
	public void invokeDisplayView(JSONObject param, SuccessCallback<JSONObject> success, FailureCallback failure) {
		ServiceInvokers service = new ServiceInvokers();
		service.invoke(context, InvokeUrl.getDisplayView.name(), param,
				context.getResources().getString(R.string.loading), success, failure);
	}

	/**
	 * 流程单据审批
	 * 
	 * @param taskId
	 * @param userNames
	 * @param data
	 * @param icp
	 *            接口
	 * @param success
	 * @param failure
	 */
	public void invokeBpmHandleTask(Long taskId, String userNames, String data, String icp,
			SuccessCallback<JSONObject> success, FailureCallback failure) {
		// Builds the request body here instead of taking it from the caller: taskId always,
		// nextApproval only when userNames is non-empty, and entityInfo parsed from the data
		// string.
		JSONObject param = new JSONObject();
		JsonHelper.setLong(param, "taskId", taskId);
		if (!TextUtils.isEmpty(userNames)) {
			JsonHelper.setString(param, "nextApproval", userNames);
		}
		try {
			// If data is not valid JSON, the exception is only printed and the request is still
			// sent without entityInfo.
			param.put("entityInfo", new JSONObject(data));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ServiceInvokers service = new ServiceInvokers();
		// The operation name comes from icp rather than InvokeUrl, so the caller chooses which
		// endpoint handles the task.
		service.invoke(context, icp, param, context.getResources().getString(R.string.loading), success, failure);
	}

	/**
	 * 驳回流程
	 * 
	 * @param param
	 * @param success
	 * @param failure
	 */
	public void invokeBpmReturn(JSONObject param, SuccessCallback<JSONObject> success, FailureCallback failure) {
		ServiceInvokers service = new ServiceInvokers();
		service.invoke(context, InvokeUrl.processReturn.name(), param,
				context.getResources().getString(R.string.loading), success, failure);
	}

	/**
	 * 撤销流程
	 */
	public void invokeBpmCancel(JSONObject param, SuccessCallback<JSONObject> success, FailureCallback failure) {
		ServiceInvokers service = new ServiceInvokers();
		service.invoke(context, InvokeUrl.cancelProcess.name(), param,
				context.getResources().getString(R.string.loading), success, failure);
	}

	/**
	 * 全部可发起流程
	 * 
	 * @param jsonObject
	 * @return
	 */
	public AvailableBpm[] createAvailableBpm(JSONObject jsonObject) {
		// Stays null when success is false or when any JSON read fails, so callers must treat a
		// null result differently from an empty array.
		AvailableBpm[] models = null;
		try {
			// getBoolean throws JSONException when the success key is missing, which leaves the
			// result null.
			if (jsonObject.getBoolean("success")) {
			JSONArray arr = jsonObject.getJSONArray("messages");
			if (arr == null) {
				models = null;
			} else {
				ArrayList<AvailableBpm> list = new ArrayList<AvailableBpm>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					AvailableBpm model = new AvailableBpm();
					// Missing keys become null; a present version is boxed to Long so it can be
					// null-checked below.
					model.setId(o.has("id") ? o.getString("id") : null);
					model.setVersion(o.has("version") ? o.getLong("version") : null);
					model.setName(o.has("name") ? o.getString("name") : null);
					// Entries lacking an id, a version or a non-empty name are dropped; three
					// messages where one has no name, for example, produce a two-element array.
					if (!TextUtils.isEmpty(model.getId()) && model.getVersion() != null
							&& !TextUtils.isEmpty(model.getName())) {
						list.add(model);
					}
				}
				// An empty messages array yields an empty, non-null array.
				models = list.toArray(new AvailableBpm[list.size()]);
			}
			}
		} catch (JSONException e) {
			
		}
		return models;
	}

}
