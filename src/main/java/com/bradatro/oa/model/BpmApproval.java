/*
 * Parses a JSON approval-task string into a BpmApproval holding the task id, task type, title,
 * next-step text and two lists of CandidateUsers, and keeps the raw string in approvalJsonInfo.
 * getBpmApproval walks the top-level keys and passes each element of the two user arrays to
 * CandidateUsers.getCandidateUsers, which drops entries without an id. Missing keys leave the id
 * and type null and the text fields empty. Any JSONException discards the whole result. The class
 * and its nested type are Serializable, so an instance can be passed whole between components.
 */
package com.bradatro.oa.model;

import android.text.TextUtils;

import com.bradatro.oa.enums.ApprovalTaskType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpmApproval implements Serializable{
	private Long taskId; // 当前流转ID
	private ApprovalTaskType taskType; // 当前任务类型
	private String taskTitle; //当前环节操作描述
	private String nextStep; //下一节点描述
	private List<CandidateUsers> approvalCandidateUsers; //上一环节处理人，为当前环节待处理
	private List<CandidateUsers> candidateUsers; //下一节点处理人
	/**
	 * Holds the exact input string given to getBpmApproval, so keys this class does not map can
	 * still be read from it.
	 */
	private String approvalJsonInfo; //审批内容，json
	
	

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public ApprovalTaskType getTaskType() {
		return taskType;
	}

	public void setTaskType(ApprovalTaskType taskType) {
		this.taskType = taskType;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public String getNextStep() {
		return nextStep;
	}

	public void setNextStep(String nextStep) {
		this.nextStep = nextStep;
	}

	public List<CandidateUsers> getApprovalCandidateUsers() {
		return approvalCandidateUsers;
	}

	public void setApprovalCandidateUsers(List<CandidateUsers> approvalCandidateUsers) {
		this.approvalCandidateUsers = approvalCandidateUsers;
	}

	public List<CandidateUsers> getCandidateUsers() {
		return candidateUsers;
	}

	public void setCandidateUsers(List<CandidateUsers> candidateUsers) {
		this.candidateUsers = candidateUsers;
	}

	
	
	public String getApprovalJsonInfo() {
		return approvalJsonInfo;
	}

	public void setApprovalJsonInfo(String approvalJsonInfo) {
		this.approvalJsonInfo = approvalJsonInfo;
	}

	/**
	 * Returns null for a null or empty string and for any JSONException during parsing; otherwise
	 * it returns an instance even when every key is absent.
	 */
	public static BpmApproval getBpmApproval(String ret){
		if(TextUtils.isEmpty(ret)) return null;
		JSONObject json;
		BpmApproval approval = null;
		try {
			json = new JSONObject(ret);
			approval = new BpmApproval();
			approval.setApprovalJsonInfo(ret);
			approval.setTaskId(json.has("taskId")?json.getLong("taskId"):null);
			approval.setTaskType(json.has("taskType")?ApprovalTaskType.valueOf(json.getString("taskType")):null);
			approval.setTaskTitle(json.has("taskTitle")?json.getString("taskTitle"):"");
			approval.setNextStep(json.has("nextStep")?json.getString("nextStep"):"");
			// A missing array leaves the list null, while a present array always yields a non-null
			// list, empty if every entry lacks an id; e.g. entries [{"id":"7"},{"name":"x"}] give
			// a one-element list, because the second gets id "" and is skipped.
			if(json.has("candidateUsers")){
				JSONArray candidateUsersArr = json.getJSONArray("candidateUsers");
				List<CandidateUsers> l = new ArrayList<CandidateUsers>();
				for(int i = 0 ; i <candidateUsersArr.length() ;i++){
					CandidateUsers cd = CandidateUsers.getCandidateUsers(candidateUsersArr.getJSONObject(i));
					if (cd == null) continue;
					l.add(cd);
				}
				approval.setCandidateUsers(l);
			}
			if(json.has("approvalCandidateUsers")){
				JSONArray approvalCandidateUsers = json.getJSONArray("approvalCandidateUsers");
				List<CandidateUsers> l = new ArrayList<CandidateUsers>();
				for(int i = 0 ; i <approvalCandidateUsers.length() ;i++){
					CandidateUsers cd = CandidateUsers.getCandidateUsers(approvalCandidateUsers.getJSONObject(i));
					if (cd == null) continue;
					l.add(cd);
				}
				approval.setApprovalCandidateUsers(l);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Clears the partly filled instance, so a JSONException yields null rather than a
			// half-parsed approval.
			approval = null;
		}
		
		return approval;
	}
	
	
	
	
	public static class CandidateUsers  implements Serializable{
	  private String id;
	  private String globalId;
	  private String name;
	  public CandidateUsers(){}
	  public CandidateUsers(String id,String globalId,String name) {
		this.id = id;
		this.globalId = globalId;
		this.name = name;
	  }
	  public String getId() {
		return id;
	  }
	  public void setId(String id) {
		this.id = id;
	  }
	  public String getGlobalId() {
		return globalId;
	  }
	  public void setGlobalId(String globalId) {
		this.globalId = globalId;
	  }
	  public String getName() {
		return name;
	  }
	  public void setName(String name) {
		this.name = name;
	  }
	  /**
	   * Missing keys become empty strings. Returns null when id is empty or missing, or when
	   * reading a key throws JSONException, so callers must null-check the result.
	   */
	  public static CandidateUsers getCandidateUsers(JSONObject json){
		  CandidateUsers users = new CandidateUsers();
		  try {
			users.setId(json.has("id")?json.getString("id"):"");
			users.setGlobalId(json.has("globalId")?json.getString("globalId"):"");
			users.setName(json.has("name")?json.getString("name"):"");
			return TextUtils.isEmpty(users.getId())?null:users;
		  } catch (JSONException e) {
			e.printStackTrace();
		  }
		  return null;
	  }
	}
}
