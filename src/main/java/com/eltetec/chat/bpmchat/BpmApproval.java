/*
 * Holds one approval task parsed from a JSON string: task id, type, title, next step, two
 * candidate-user lists and the raw JSON text. getBpmApproval is the parsing entry point. It passes
 * each array element to CandidateUsers.getCandidateUsers, which drops entries that have no id.
 * Missing keys fall back to null for id and type, to empty strings for title and next step, and to
 * empty lists for both arrays. A successful parse therefore always sets both lists.
 */
package com.eltetec.chat.bpmchat;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpmApproval implements Serializable {
	private Long taskId;

	private ApprovalTaskType taskType;

	private String taskTitle;

	private String nextStep;

	private List<CandidateUsers> approvalCandidateUsers;

	private List<CandidateUsers> candidateUsers;

	/**
	 * The unparsed input string, stored before any field is read.
	 */
	private String approvalJsonInfo;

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
	 * Returns null for empty input or for any JSONException, such as a candidate array key whose
	 * value is not an array.
	 */
	public static BpmApproval getBpmApproval(String ret) {
		if (!TextUtils.isEmpty(ret)) {
			try {
				JSONObject json = new JSONObject(ret);
				BpmApproval bpmApproval = new BpmApproval();
				bpmApproval.setApprovalJsonInfo(ret);
				bpmApproval.setTaskId(json.has("taskId") ? json.getLong("taskId") : null);
				// valueOf needs an exact constant name (Approval, Handle or Modify). Any other
				// string throws IllegalArgumentException, which this catch block does not handle.
				bpmApproval.setTaskType(json.has("taskType") ? ApprovalTaskType.valueOf(json.getString("taskType")) : null);
				bpmApproval.setTaskTitle(json.has("taskTitle") ? json.getString("taskTitle") : "");
				bpmApproval.setNextStep(json.has("nextStep") ? json.getString("nextStep") : "");

				if (json.has("candidateUsers")) {
					JSONArray candidateUsersArr = json.getJSONArray("candidateUsers");
					List<CandidateUsers> l = new ArrayList<CandidateUsers>();

					// Elements for which getCandidateUsers returns null are skipped, so the list
					// can be shorter than the array. For example, three elements with one lacking
					// an id give two entries.
					for (int i = 0; i < candidateUsersArr.length(); i++) {
						CandidateUsers cd = CandidateUsers.getCandidateUsers(candidateUsersArr.getJSONObject(i));
						if (cd != null) {
							l.add(cd);
						}
					}
					bpmApproval.setCandidateUsers(l);
				} else {
					bpmApproval.setCandidateUsers(new ArrayList<CandidateUsers>());
				}

				// Parsed the same way as candidateUsers, including the skipping of elements
				// without an id.
				if (json.has("approvalCandidateUsers")) {
					JSONArray approvalCandidateUsers = json.getJSONArray("approvalCandidateUsers");
					List<CandidateUsers> l = new ArrayList<CandidateUsers>();

					for (int i = 0; i < approvalCandidateUsers.length(); i++) {
						CandidateUsers cd = CandidateUsers.getCandidateUsers(approvalCandidateUsers.getJSONObject(i));
						if (cd != null) {
							l.add(cd);
						}
					}
					bpmApproval.setApprovalCandidateUsers(l);
				} else {
					bpmApproval.setApprovalCandidateUsers(new ArrayList<CandidateUsers>());
				}
				return bpmApproval;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}


	/**
	 * One candidate user. The parser requires a non-empty id, while globalId and name may be empty
	 * strings.
	 */
	public static class CandidateUsers implements Serializable {
		private String id;
		private String globalId;
		private String name;

		public CandidateUsers() {
		}

		public CandidateUsers(String id, String globalId, String name) {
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
		 * Missing fields become empty strings. The result is null when the id is missing or empty,
		 * or when reading a field throws JSONException.
		 */
		public static CandidateUsers getCandidateUsers(JSONObject json) {
			CandidateUsers users = new CandidateUsers();
			try {
				users.setId(json.has("id") ? json.getString("id") : "");
				users.setGlobalId(json.has("globalId") ? json.getString("globalId") : "");
				users.setName(json.has("name") ? json.getString("name") : "");
				if (TextUtils.isEmpty(users.getId())) {
					users = null;
				}
				return users;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}
	}

}
