/*
 * Gathers task operations behind a small object with no shared state; getInstance builds a new one
 * on every call. All server calls go through invoke, which creates its own Invoke each time, and
 * every per-task request starts from taskParams, a JSON object holding only taskId, which invite
 * extends with users. Local storage uses the application's entity manager and inserts or updates
 * by task id.
 */
package com.eltetec.chat.taskchat;

import android.content.Context;

import com.bradatro.oa.im.imtask.TaskUserInfo;
import com.eltetec.db.PersistException;
import com.eltetec.entity.TaskInfo;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task chats: the task component id, the locally stored tasks, member names, and the member and
 * close calls to the server.
 */
public class TaskService {
	/**
	 * Prefix of the task domain: with company domain d, getTaskDomain returns "task.d".
	 */
	public static final String COMP_ID_TASK = "task.";

	private EltetecApplication application;
	private Context context;

	public static TaskService getInstance(Context context) {
		return new TaskService(context);
	}

	public TaskService(Context context) {
		this.context = context;
		// Throws ClassCastException if the application object is not an EltetecApplication.
		this.application = (EltetecApplication) context.getApplicationContext();
	}

	public String getTaskDomain() {
		return COMP_ID_TASK + application.getUserPreference().getUserInfo().getCompanyAccountDomain();
	}

	public TaskInfo getTaskInfo(JSONObject json) {
		return JsonUtil.getTask(json);
	}

	public void persistTask(TaskInfo taskInfo) {
		try {
			// Looks the task up by id first: absent means persist, present means update. A
			// PersistException from either step is logged and dropped, so callers get no signal.
			if (application.getEntityManager().get(TaskInfo.class, taskInfo.getTaskId()) == null) {
				application.getEntityManager().persist(taskInfo);
			} else {
				application.getEntityManager().update(taskInfo);
			}
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}

	public void persistTaskList(List<TaskInfo> list) {
		// Each task is stored on its own, so a duplicate id later in the list updates the row
		// written earlier and the last copy wins.
		for (TaskInfo taskInfo : list) {
			persistTask(taskInfo);
		}
	}

	public String getTaskMemberShowName(String account) {
		return application.getContactService().getContactShowName(account);
	}

	public void getTaskMember(Long taskId, SuccessCallback<JSONObject> callback, FailureCallback failureCallback) {
		invoke(CmdUrl.getTaskMember, taskParams(taskId), callback, failureCallback);
	}

	public void queryClose(Long taskId, SuccessCallback<JSONObject> callback, FailureCallback failureCallback) {
		invoke(CmdUrl.taskQueryClose, taskParams(taskId), callback, failureCallback);
	}

	public void close(Long taskId, SuccessCallback<JSONObject> callback, FailureCallback failureCallback) {
		invoke(CmdUrl.taskClose, taskParams(taskId), callback, failureCallback);
	}

	public void invite(Long taskId, TaskUserInfo[] users, SuccessCallback<JSONObject> callback,
			FailureCallback failureCallback) {
		// Each user becomes an object with userId and userName under "users"; an empty array still
		// sends the request with no users.
		JSONObject params = taskParams(taskId);
		JSONArray arr = new JSONArray();
		try {
			for (TaskUserInfo user : users) {
				JSONObject obj = new JSONObject();
				obj.put("userId", user.getUserId());
				obj.put("userName", user.getUserName());
				arr.put(obj);
			}
			params.put("users", arr);
		} catch (JSONException e) {
			Logger.e(e.getMessage(), e);
		}
		invoke(CmdUrl.taskAddTaskUser, params, callback, failureCallback);
	}

	private JSONObject taskParams(Long taskId) {
		JSONObject params = new JSONObject();
		// Every per-task call sends exactly this object, and only invite adds users on top.
		JsonUtil.setLong(params, "taskId", taskId);
		return params;
	}

	private void invoke(CmdUrl url, JSONObject params, SuccessCallback<JSONObject> callback,
			FailureCallback failureCallback) {
		// The command call gets no loading text here, unlike task creation, which passes one.
		new Invoke(context).getEntCommandCall().jsonInvoke(url, params, callback, failureCallback);
	}
}
