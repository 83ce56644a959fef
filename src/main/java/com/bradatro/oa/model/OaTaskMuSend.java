/*
 * Collects the input for assigning a task to a list of responsible-person IDs and a list of
 * notified IDs, then turns it into an org.json request body. getMulJson sends every responsible ID
 * in an array and adds taskType, while getJson sends only the first responsible ID and omits
 * taskType. Both use the Activity only to show a Toast when no responsible ID is present, and both
 * still return the object in that case.
 */
package com.bradatro.oa.model;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * oa 任务分配类（可多个负责人）
 *
 */
public class OaTaskMuSend implements Serializable {
	
	private String taskTitle;	//任务标题
	private ArrayList<Long> principalId;	//负责人ID
	private ArrayList<Long> notifiedId;	//关注人ID
	private Date requireFinishDate;	//要求完成时间
	private String content;	//任务内容
	/**
	 * taskState and taskType are ints, so they default to 0. getMulJson writes both and getJson
	 * writes taskState even when they were never set.
	 */
	private int taskState;	//任务状态
	private int taskType;

	public OaTaskMuSend() {
		super();
	}

	/**
	 * Stores both lists by reference, so later changes a caller makes to them show up in JSON
	 * built afterwards.
	 */
	public OaTaskMuSend(String taskTitle, ArrayList<Long> principalId, ArrayList<Long> notifiedId, Date requireFinishDate,
						String content, int taskState, int taskType) {
		super();
		this.taskTitle = taskTitle;
		this.principalId = principalId;
		this.notifiedId = notifiedId;
		this.requireFinishDate = requireFinishDate;
		this.content = content;
		this.taskState = taskState;
		this.taskType = taskType;
	}

	
	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public ArrayList<Long> getPrincipalId() {
		return principalId;
	}

	public void setPrincipalId(ArrayList<Long> principalId) {
		this.principalId = principalId;
	}

	public ArrayList<Long> getNotifiedId() {
		return notifiedId;
	}

	public void setNotifiedId(ArrayList<Long> notifiedId) {
		this.notifiedId = notifiedId;
	}

	public Date getRequireFinishDate() {
		return requireFinishDate;
	}

	public void setRequireFinishDate(Date requireFinishDate) {
		this.requireFinishDate = requireFinishDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTaskState() {
		return taskState;
	}

	public void setTaskState(int taskState) {
		this.taskState = taskState;
	}

	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	/**
	 * Builds the multi-responsible form. For example, principalId [3, 7] gives
	 * "principalIds":[{"principalId":3},{"principalId":7}]. taskTitle and content appear only when
	 * non-empty, and requireFinishDate only when set.
	 */
	public JSONObject getMulJson(Activity context){
		JSONObject jsonObject = new JSONObject();
		try {
			if(!TextUtils.isEmpty(getTaskTitle())){
				jsonObject.put("taskTitle",getTaskTitle());
			}
			if(getPrincipalId() != null && getPrincipalId().size() > 0){
				JSONArray array = new JSONArray();
				for (Long Prid : getPrincipalId()) {
					JSONObject prJ = new JSONObject();
					prJ.put("principalId", Prid);
					array.put(prJ);
				}
				jsonObject.put("principalIds",array);
			}else{
				// With a null or empty list, the principalIds key is left out and a short Toast is
				// shown. Showing a Toast needs a thread with a Looper, normally the UI thread.
				Toast.makeText(context, "联系人为空", Toast.LENGTH_SHORT).show();
			}
			// notifiedids is always written. A null list gives an empty array, and each ID is
			// wrapped as {"notifiedid": id} with a lowercase d.
			JSONArray array = new JSONArray();
			if(getNotifiedId() != null){
				for (Long Prid : getNotifiedId()) {
					JSONObject noJ = new JSONObject();
					noJ.put("notifiedid", Prid);
					array.put(noJ);
				}
			}
			jsonObject.put("notifiedids",array);
			if(getRequireFinishDate() != null ){
				// Formatted in the device's default time zone to minute precision on a 24-hour
				// clock, so seconds are dropped.
				jsonObject.put("requireFinishDate",new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.format(getRequireFinishDate()));
			}
			if(!TextUtils.isEmpty(getContent())){
				jsonObject.put("content",getContent());
			}
			jsonObject.put("taskState",getTaskState());
			jsonObject.put("taskType",getTaskType());
		} catch (JSONException e){

		}
		return jsonObject;
	}

	/**
	 * Single-responsible form of the same body. From principalId [3, 7] only "principalId":3 is
	 * sent, later IDs are ignored, and taskType is not written.
	 */
	public JSONObject getJson(Activity context){
		JSONObject jsonObject = new JSONObject();
		try {
			if(!TextUtils.isEmpty(getTaskTitle())){
				jsonObject.put("taskTitle",getTaskTitle());
			}
			if(getPrincipalId() != null && getPrincipalId().size() > 0){
				jsonObject.put("principalId",getPrincipalId().get(0));
			}else{
				Toast.makeText(context, "负责人为空", Toast.LENGTH_SHORT).show();
			}
			JSONArray array = new JSONArray();
			if(getNotifiedId() != null){
				for (Long Prid : getNotifiedId()) {
					JSONObject noJ = new JSONObject();
					noJ.put("notifiedid", Prid);
					array.put(noJ);
				}
			}
			jsonObject.put("notifiedids",array);
			if(getRequireFinishDate() != null ){
				jsonObject.put("requireFinishDate",new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.format(getRequireFinishDate()));
			}
			if(!TextUtils.isEmpty(getContent())){
				jsonObject.put("content",getContent());
			}
			jsonObject.put("taskState",getTaskState());
		} catch (JSONException e){

		}
		return jsonObject;
	}

	@Override
	public String toString() {
		// The label reads OaTaskSend, the same label OaTaskSingleSend.toString prints.
		return "OaTaskSend [taskTitle=" + taskTitle + ", principalId=" + principalId + ", notifiedId=" + notifiedId
				+ ", requireFinishDate=" + requireFinishDate + ", content=" + content + ", taskState=" + taskState
				+ ", taskType=" + taskType +"]";
	}
}
