/*
 * Holds one work-plan entry as a serializable, cloneable bean and converts it to and from the
 * key/value forms named by its constants. Each J* constant is a key name, and each M* constant is
 * a Chinese caption for the same field. setAttribute copies subject, content and plannedTimeUsed
 * in from a map. getJsonObj writes id, subject, content, progress, score, remark and the next plan
 * date out as JSON. clone gives a shallow copy.
 */
package com.bradatro.oa.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.bradatro.oa.model.ReportItem;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class MyCalendar implements Serializable,Cloneable {
	public static final String TABLE_NAME = "mycalendar";
	/**
	 * Uses the same authority string as OaProviders.AUTHORITY, followed by the TABLE_NAME value as
	 * its path.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/mycalendar");
	//ID，编号
	private Long id;
	public static final String JID = "id";
	
	//标题
	private String subject;
	public static final String MSUBJECT = "标题";
	public static final String JSUBJECT = "subject";
	
	//内容
	private String content;
	public static final String MCONTENT = "内容";
	public static final String JCONTENT = "content";
	
	//完成情况
	private Long progress;
	public static final String MPROGRESS = "完成情况";
	public static final String JPROGRESS = "progress";
	
	//计划用时
	private Long plannedTimeUsed;
	public static final String MPLANNEDTIMEUSED = "计划工作量";
	public static final String JPLANNEDTIMEUSED = "plannedTimeUsed";
	
	//实际用时
	private Long actualTimeUsed;
	public static final String MACTUALTIMEUSED = "实际工作量";
	public static final String JACTUALTIMEUSED = "actualTimeUsed";
	
	//分数
	private Long score;
	public static final String MSCORE = "自评分";
	public static final String JSCORE = "score";
	
	//完成说明
	private String remark;
	public static final String MREMARK = "完成说明";
	public static final String JREMARK = "remark";
	
	private boolean markCancel;
	public static final String JMARKCANCEL = "markCancel";
	
	//类型
	private String typeName;
	public static final String MTYPENAME = "类型";
	public static final String JTYPENAME = "typeName";
	
	private String type;
	public static final String JTYPE = "type";
	
	//状态
	private String stateName;
	public static final String MSTATENAME = "状态";
	public static final String JSTATENAME = "stateName";
	
	private String state;
	public static final String JSTATE = "state";
	
	//主管分数
	
	private Long superScore;
	public static final String MSUPERSCORE= "主管评分";
	public static final String JSUPERSCORE = "superScore";
	
	//主管备注
	private String superRemark;
	public static final String MSUPERREMARK = "主管评语";
	public static final String JSUPERREMARK = "superRemark";
	
	//日常指令
	private boolean routineWork;
	public static final String ROUTINEWORK = "routineWork";
	
	//强制完成
	private boolean forceFinish;
	public static final String FORCEFINISH = "forceFinish";
	
	private String originWorkItemId;//来源计划ID
	
	//汇报项目
	private boolean reportItem;
	public static final String REPORTITEM = "reportItem";
	
	private ArrayList<ReportItem> reportList;
	public static final String REPORTITEMS = "reportItems";
	
	/**
	 * getJsonObj sends this value under the key "toDate", which is not one of the constants
	 * defined here.
	 */
	private Date nextPlanDate; //下一个工作计划时间
	private Date nowDate;//当前正在操作的日期
	private int groupPosition;
	
	/**
	 * Leaves every object field null, every flag false and groupPosition 0.
	 */
	public MyCalendar(){} 
	/**
	 * The parameters come in a different order from the field declarations: originWorkItemId and
	 * the two dates come before routineWork, forceFinish and reportItem, so check positions when
	 * calling. reportList is stored as the given reference.
	 */
	public MyCalendar(Long id,String subject,String content,Long progress,Long plannedTimeUsed,Long actualTimeUsed,Long score,String remark,boolean markCancel,String typeName,String type,String stateName,String state,Long superScore,String superRemark,String originWorkItemId,Date nextPlanDate,Date nowDate,int groupPosition,boolean routineWork,boolean forceFinish,boolean reportItem,ArrayList<ReportItem> reportList){
		this.id = id;
		this.subject = subject;
		this.content = content;
		this.progress = progress;
		this.plannedTimeUsed = plannedTimeUsed;
		this.actualTimeUsed = actualTimeUsed;
		this.score = score;
		this.remark = remark;
		this.markCancel = markCancel;
		this.typeName = typeName;
		this.type = type;
		this.stateName = stateName;
		this.state = state;
		this.superScore = superScore;
		this.superRemark = superRemark;
		this.originWorkItemId = originWorkItemId;
		this.nextPlanDate = nextPlanDate;
		this.nowDate = nowDate;
		this.groupPosition = groupPosition;
		this.routineWork = routineWork;
		this.forceFinish = forceFinish;
		this.reportItem = reportItem;
		this.reportList = reportList;
	}
	
	@Override
	public Object clone() {
		// Object.clone copies fields one by one, so the copy shares reportList, both Date objects
		// and every other reference with the original, and a change to the list or a Date shows
		// through both objects. The class implements Cloneable, so the catch does not fire here
		// and null is not returned.
		MyCalendar statu = null;
		try {
			statu = (MyCalendar) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return statu;
	}
	public String getOriginWorkItemId() {
		return originWorkItemId;
	}
	public void setOriginWorkItemId(String originWorkItemId) {
		this.originWorkItemId = originWorkItemId;
	}
	public Date getNowDate() {
		return nowDate;
	}
	public void setNowDate(Date nowDate) {
		this.nowDate = nowDate;
	}
	public int getGroupPosition() {
		return groupPosition;
	}
	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}
	public Date getNextPlanDate() {
		return nextPlanDate;
	}
	public void setNextPlanDate(Date nextPlanDate) {
		this.nextPlanDate = nextPlanDate;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Long getProgress() {
		return progress;
	}
	public void setProgress(Long progress) {
		this.progress = progress;
	}
	public Long getPlannedTimeUsed() {
		return plannedTimeUsed;
	}
	public void setPlannedTimeUsed(Long plannedTimeUsed) {
		this.plannedTimeUsed = plannedTimeUsed;
	}
	public Long getActualTimeUsed() {
		return actualTimeUsed;
	}
	public void setActualTimeUsed(Long actualTimeUsed) {
		this.actualTimeUsed = actualTimeUsed;
	}
	public Long getScore() {
		return score;
	}
	public void setScore(Long score) {
		this.score = score;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public boolean isMarkCancel() {
		return markCancel;
	}
	public void setMarkCancel(boolean markCancel) {
		this.markCancel = markCancel;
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
	public Long getSuperScore() {
		return superScore;
	}
	public void setSuperScore(Long superScore) {
		this.superScore = superScore;
	}
	public String getSuperRemark() {
		return superRemark;
	}
	public void setSuperRemark(String superRemark) {
		this.superRemark = superRemark;
	}
	public boolean isRoutineWork() {
		return routineWork;
	}

	public void setRoutineWork(boolean routineWork) {
		this.routineWork = routineWork;
	}
	public boolean isForceFinish() {
		return forceFinish;
	}
	public void setForceFinish(boolean forceFinish) {
		this.forceFinish = forceFinish;
	}
	public boolean isReportItem() {
		return reportItem;
	}
	public void setReportItem(boolean reportItem) {
		this.reportItem = reportItem;
	}
	public ArrayList<ReportItem> getReportList() {
		return reportList;
	}
	public void setReportList(ArrayList<ReportItem> reportList) {
		this.reportList = reportList;
	}
	
	/**
	 * 将Map集合中的属性赋值到当前对象
	 * subject,content,plannedTimeUsed
	 */
	public void setAttribute(Map<String, Object> map){
		// Walks every key but acts on only three of them and ignores any other key. A null or
		// empty value leaves the field unchanged, because TextUtils.isEmpty(null) is true. For
		// example {subject: "A", plannedTimeUsed: 8} sets subject to "A" and plannedTimeUsed to
		// 8L, since Integer 8 prints as "8".
		Set<String> mapSet = map.keySet();
		Iterator<String> itor = mapSet.iterator();
		while(itor.hasNext()){
			String key = itor.next();
			//值转成字符串
			String value = null;
			// Values are turned into text first, so a number stored as Double 8.0 becomes "8.0"
			// and Long.parseLong below throws NumberFormatException. Fields set earlier in the
			// loop stay set, and the map's iteration order decides which ones those are.
			if(map.get(key)!=null){
				value = map.get(key).toString();
			}
			if(MyCalendar.JSUBJECT.equals(key) && !TextUtils.isEmpty(value)){
				setSubject(value);
			}
			if(MyCalendar.JCONTENT.equals(key) && !TextUtils.isEmpty(value)){
				setContent(value);
			}
			if(MyCalendar.JPLANNEDTIMEUSED.equals(key) && !TextUtils.isEmpty(value)){
				setPlannedTimeUsed(Long.parseLong(value));
			}
		}
	}
	
	/**
	 *	id
	 *	subject(optional) 标题
	 *	content(optional) 内容
	 *	progress(optional) 完成情况
	 *	score(optional) 自评分
	 *	remark(optional) 完成说明
	 *	toDate(optional) 下一个工作计划时间
	 */
	public JSONObject getJsonObj(){
		// Builds a fresh object on each call and writes a key only when the value is present. Long
		// fields are skipped only when null, so a progress of 0 is still written, while String
		// fields are also skipped when empty. plannedTimeUsed, actualTimeUsed and the remaining
		// fields are not written.
		JSONObject jsonObject = new JSONObject();
		try {
			if(getId() !=null){
				jsonObject.put(JID, getId());
			}
			if(!TextUtils.isEmpty(getSubject())){
				jsonObject.put(JSUBJECT, getSubject());
			}
			if(!TextUtils.isEmpty(getContent())){
				jsonObject.put(JCONTENT, getContent());
			}
			if(getProgress() !=null){
				jsonObject.put(JPROGRESS, getProgress());
			}
			if(getScore() !=null){
				jsonObject.put(JSCORE, getScore());
			}
			if(!TextUtils.isEmpty(getRemark())){
				jsonObject.put(JREMARK, getRemark());
			}
			if(getNextPlanDate() !=null){
				// Formats only the day part, in the default time zone. A formatter is created per
				// call, so no SimpleDateFormat instance is shared between calls.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String dateStr = sdf.format(getNextPlanDate());
				jsonObject.put("toDate", dateStr);
			}
		} catch (Exception e) {
		}
		// A JSONException from put is caught above, so in that case the object holds only the keys
		// written before the failure.
		return jsonObject;
	}
	@Override
	public String toString() {
		// Lists every field, including reportList through its own toString, so the output grows
		// with the size of the list.
		return "MyCalendar [id=" + id + ", subject=" + subject + ", content="
				+ content + ", progress=" + progress + ", plannedTimeUsed="
				+ plannedTimeUsed + ", actualTimeUsed=" + actualTimeUsed
				+ ", score=" + score + ", remark=" + remark + ", markCancel="
				+ markCancel + ", typeName=" + typeName + ", type=" + type
				+ ", stateName=" + stateName + ", state=" + state
				+ ", superScore=" + superScore + ", superRemark="
				+ superRemark + ", originWorkItemId=" + originWorkItemId
				+ ", nextPlanDate=" + nextPlanDate + ", nowDate=" + nowDate
				+ ", groupPosition=" + groupPosition + ", routineWork="
				+ routineWork + ", forceFinish=" + forceFinish
				+ ", reportItem=" + reportItem + ", reportList=" + reportList
				+ "]";
	}
	
	
	
}
