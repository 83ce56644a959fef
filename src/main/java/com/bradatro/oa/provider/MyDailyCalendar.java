/*
 * Groups one day's MyCalendar entries with that day's type, state, remark, reason and
 * late-submission marker. It only stores values: the J* constants name keys for these fields, but
 * no method here reads or writes a map or JSON.
 */
package com.bradatro.oa.provider;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class MyDailyCalendar implements Serializable {
	
	//类型
	private String typeName;
	public static final String JTYPENAME = "typeName";
	private String type;
	public static final String JTYPE = "type";
	
	//状态
	private String stateName;
	public static final String JSTATENAME = "stateName";
	private String state;
	public static final String JSTATE = "state";
	
	//备注
	private String remark;
	public static final String JREMARK = "remark";
	
	//说明
	private String reason;
	public static final String JREASON = "reason";
	
	//是否迟交
	private String submissionLate;
	/**
	 * Kept as a String, not a boolean, so the text supplied is stored unchanged.
	 */
	public static final String JSUBMISSIONLATE = "submissionLate";
	
	/**
	 * Holds the list passed to the constructor or setter by reference, with no copy; it stays null
	 * after the no-argument constructor.
	 */
	private ArrayList<MyCalendar> myClaendarList;
	
	public MyDailyCalendar(){}
	public MyDailyCalendar(String typeName,String type,String stateName,String state,String remark,String reason,String submissionLate,ArrayList<MyCalendar> myClaendarList){
		this.typeName = typeName;
		this.type = type;
		this.stateName = stateName;
		this.state = state;
		this.remark = remark;
		this.reason = reason;
		this.submissionLate = submissionLate;
		this.myClaendarList = myClaendarList;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getStateName() {
		return stateName;
	}
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getSubmissionLate() {
		return submissionLate;
	}
	public void setSubmissionLate(String submissionLate) {
		this.submissionLate = submissionLate;
	}
	public ArrayList<MyCalendar> getMyClaendarList() {
		return myClaendarList;
	}
	public void setMyClaendarList(ArrayList<MyCalendar> myClaendarList) {
		this.myClaendarList = myClaendarList;
	}
	@Override
	public String toString() {
		// Prints the nested entries through ArrayList.toString, which calls MyCalendar.toString on
		// each one.
		return "MyDailyCalendar [typeName=" + typeName + ", type=" + type
				+ ", stateName=" + stateName + ", state=" + state + ", remark="
				+ remark + ", reason=" + reason + ", submissionLate="
				+ submissionLate + ", myClaendarList=" + myClaendarList + "]";
	}
	
	
}
