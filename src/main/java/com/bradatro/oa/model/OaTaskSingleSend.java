/*
 * Collects the input for assigning a task to one responsible person and builds its org.json
 * request body in getJson. The body matches OaTaskMuSend.getJson, except that principalId comes
 * from a single Long field rather than the first element of a list. There is no taskType field
 * here.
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
 * oa 任务分配类（单个负责人）
 *
 */
public class OaTaskSingleSend implements Serializable {
	
	private String taskTitle;	//任务标题
	private Long principalId;	//负责人ID
	private ArrayList<Long> notifiedId;	//关注人ID
	private Date requireFinishDate;	//要求完成时间
	private String content;	//任务内容
	/**
	 * taskState defaults to 0 and is written to the JSON even when it was never set.
	 */
	private int taskState;	//任务状态
	
	public OaTaskSingleSend() {
		super();
	}

	public OaTaskSingleSend(String taskTitle, Long principalId, ArrayList<Long> notifiedId, Date requireFinishDate,
							String content, int taskState) {
		super();
		this.taskTitle = taskTitle;
		this.principalId = principalId;
		this.notifiedId = notifiedId;
		this.requireFinishDate = requireFinishDate;
		this.content = content;
		this.taskState = taskState;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public Long getPrincipalId() {
		return principalId;
	}

	public void setPrincipalId(Long principalId) {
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

	/**
	 * For example, principalId 5 with notifiedId [8, 9] gives "principalId":5 and
	 * "notifiedids":[{"notifiedid":8},{"notifiedid":9}]. taskTitle and content are written only
	 * when non-empty. requireFinishDate is written only when set, as yyyy-MM-dd HH:mm in the
	 * default time zone.
	 */
	public JSONObject getJson(Activity context){
		JSONObject jsonObject = new JSONObject();
		try {
			if(!TextUtils.isEmpty(getTaskTitle())){
				jsonObject.put("taskTitle",getTaskTitle());
			}
			if(getPrincipalId() != null){
				jsonObject.put("principalId",getPrincipalId());
			}else{
				// A null principalId only shows a short Toast on the Activity. The key is omitted,
				// and the rest of the object is still built and returned.
				Toast.makeText(context, "负责人为空", Toast.LENGTH_SHORT).show();
			}
			JSONArray array = new JSONArray();
			// notifiedids is always present, as an empty array when the list is null.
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
		return "OaTaskSend [taskTitle=" + taskTitle + ", principalId=" + principalId + ", notifiedId=" + notifiedId
				+ ", requireFinishDate=" + requireFinishDate + ", content=" + content + ", taskState=" + taskState
				+ "]";
	}
}
