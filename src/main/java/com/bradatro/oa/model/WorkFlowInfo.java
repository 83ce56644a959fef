/*
 * Serializable description of one workflow task for mobile handling: task and entity ids, comment
 * field settings, display info, a handled flag, the available actions, a form key and commentEl.
 * Besides getters and setters it declares one string constant per field whose value equals that
 * field's name.
 */
package com.bradatro.oa.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkFlowInfo implements Serializable {
	/**
	 * wfTaskId is a String, while entityId and taskId are boxed Longs that may be null.
	 */
	private String wfTaskId;
	private Long entityId;
	private Long taskId;
	private String commentField;
	private String commentFieldDescription;
	/**
	 * Java serialization of a WorkFlowInfo fails with NotSerializableException if display or any
	 * action is set and its class is not Serializable.
	 */
	private MobileTaskDisplayInfo display;
	/**
	 * Boxed Boolean: null stays distinct from false, and unboxing a null value throws
	 * NullPointerException.
	 */
	private Boolean handled;
	private ArrayList<MobileTaskAction> actions;
	private String formKey;
	private String commentEl;
	/**
	 * Each constant's value equals its field's name exactly, e.g. TASKID is "taskId"; keep them in
	 * step when renaming a field.
	 */
	public final static String WFTASKID= "wfTaskId";
	public final static String ENTITYID="entityId";
	public final static String TASKID= "taskId";
	public final static String COMMENTFIELD= "commentField";
	public final static String COMMENTFIELDDESCRIPTION = "commentFieldDescription";
	public final static String DISPLAY = "display";
	public final static String HANDLED = "handled";
	public final static String ACTIONS = "actions";
	public final static String FORMKEY = "formKey";
	public final static String COMMENTEL = "commentEl";
	
	/**
	 * Leaves every field null.
	 */
	public WorkFlowInfo() {
	}
	
	/**
	 * Parameters follow the field declaration order one to one.
	 */
	public WorkFlowInfo(String wfTaskId, Long entityId, Long taskId,
			String commentField, String commentFieldDescription,
			MobileTaskDisplayInfo display, 
			Boolean handled, ArrayList<MobileTaskAction> actions,
			String formKey, String commentEl) {
		this.wfTaskId = wfTaskId;
		this.entityId = entityId;
		this.taskId = taskId;
		this.commentField = commentField;
		this.commentFieldDescription = commentFieldDescription;
		this.display = display;
		this.handled = handled;
		this.actions = actions;
		this.formKey = formKey;
		this.commentEl = commentEl;
	}

	public String getWfTaskId() {
		return wfTaskId;
	}

	public void setWfTaskId(String wfTaskId) {
		this.wfTaskId = wfTaskId;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public String getCommentField() {
		return commentField;
	}

	public void setCommentField(String commentField) {
		this.commentField = commentField;
	}

	public String getCommentFieldDescription() {
		return commentFieldDescription;
	}

	public void setCommentFieldDescription(String commentFieldDescription) {
		this.commentFieldDescription = commentFieldDescription;
	}

	public MobileTaskDisplayInfo getDisplay() {
		return display;
	}

	public void setDisplay(MobileTaskDisplayInfo display) {
		this.display = display;
	}

	public Boolean getHandled() {
		return handled;
	}

	public void setHandled(Boolean handled) {
		this.handled = handled;
	}

	public ArrayList<MobileTaskAction> getActions() {
		return actions;
	}

	public void setActions(ArrayList<MobileTaskAction> actions) {
		this.actions = actions;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getCommentEl() {
		return commentEl;
	}

	public void setCommentEl(String commentEl) {
		this.commentEl = commentEl;
	}
	
	/**
	 * display and actions are rendered through their own toString results.
	 */
	@Override
	public String toString() {
		return "WorkFlowInfo [wfTaskId=" + wfTaskId + ", entityId=" + entityId
				+ ", taskId=" + taskId + ", commentField=" + commentField
				+ ", commentFieldDescription=" + commentFieldDescription
				+ ", display=" + display + ", handled=" + handled
				+ ", actions=" + actions + ", formKey=" + formKey
				+ ", commentEl=" + commentEl + "]";
	}
}
