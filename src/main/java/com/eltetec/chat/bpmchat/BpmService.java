/*
 * Helpers for workflow calls. It builds the workflow domain from the user's company domain and
 * looks up contact display names. It sends task-handling commands with a task id, an optional next
 * approver and entity info. It also parses the list of workflow definitions the user can start.
 * Every getInstance call creates a new object tied to the given context's Application.
 */
package com.eltetec.chat.bpmchat;

import android.content.Context;
import android.text.TextUtils;

import com.bradatro.oa.model.AvailableBpm;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpmService {

	/**
	 * Prefixes the company account domain with COMP_ID_BPM; for example "example.com" becomes
	 * "bpm.example.com".
	 */
	public String getBpmDomain() {
		return COMP_ID_BPM
				+ application.getUserPreference().getUserInfo()
						.getCompanyAccountDomain();
	}

	public static final String COMP_ID_BPM = "bpm.";
	private Context context;
	private EltetecApplication application;

	public BpmService(Context context) {
		this.context = context;
		// The application context must be an EltetecApplication, or this cast throws a
		// ClassCastException.
		application = (EltetecApplication) context.getApplicationContext();
	}

	public static BpmService getInstance(Context context) {
		return new BpmService(context);
	}

	public String getBpmShowName(String id) {
		String name = "";
		// A null id returns an empty string without a contact lookup.
		if (id != null)
			name = application.getContactService().getContactShowName(id);
		return name;
	}

	public void invokeBpmHandleTask(Long taskId, String nextApproval,
			String entityInfo, CmdUrl url,
			SuccessCallback<JSONObject> sucCallBack, FailureCallback failCallBack) {
		JSONObject parms = new JSONObject();
		JsonUtil.setLong(parms, "taskId", taskId);
		// nextApproval is left out of the request when it is null or empty.
		if (!TextUtils.isEmpty(nextApproval))
			JsonUtil.setString(parms, "nextApproval", nextApproval);
		// entityInfo must be the text of a JSON object; if it fails to parse, the error is printed
		// and the request is sent without entityInfo.
		try {
			parms.put("entityInfo", new JSONObject(entityInfo));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Invoke invoke = new Invoke(context);
		invoke.getEntCommandCall().jsonInvoke(url, parms, sucCallBack,
				failCallBack);
	}

	/*
	 * 创建可发起的流程（包括id,version,name）
	 */
	public AvailableBpm[] createAvailableBpm(JSONObject jsonObject) {
		try {
			// A false success flag gives null, and so does a missing messages array, because
			// getJSONArray throws and the catch returns null.
			if (jsonObject.getBoolean("success")) {
				JSONArray array = jsonObject.getJSONArray("messages");
				if (array == null) {
					return null;
				} else {
					List<AvailableBpm> availableBpmList = new ArrayList<AvailableBpm>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						AvailableBpm bpm = new AvailableBpm();
						bpm.setId(obj.has("id") ? obj.getString("id") : null);
						bpm.setVersion(obj.has("version") ? obj
								.getLong("version") : null);
						bpm.setName(obj.has("name") ? obj.getString("name")
								: null);
						// Only entries with a non-empty id, a version and a non-empty name are
						// kept. For example, three entries where one lacks a name give an array of
						// two. An empty messages array gives an empty array, not null.
						if (!TextUtils.isEmpty(bpm.getId())
								&& bpm.getVersion() != null
								&& !TextUtils.isEmpty(bpm.getName()))
							availableBpmList.add(bpm);
					}
					return availableBpmList.toArray(new AvailableBpm[availableBpmList.size()]);
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			return null;
		}
	}
}
