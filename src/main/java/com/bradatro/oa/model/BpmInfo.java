/*
 * Maps JSON objects that describe process instances to BpmInfo records: id, start date, template
 * id, starter, state, process name, version and starter name. getBpmInfoList iterates an array,
 * passes each element to getBpmInfo and keeps only results with a non-null id. getBpmInfo fills
 * what it can. It defaults missing text to empty strings and missing numbers, dates and state to
 * null.
 */
package com.bradatro.oa.model;

import com.bradatro.oa.enums.BpmState;
import com.eltetec.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpmInfo {
	private Long id;//bpmId
	private Date startDate; //流转开始时间
	private String bpmDefId; //模板Id
	private String startUserGlobalId;//流转发起人GlobalId
	private BpmState bpmState; //流转状态
	private String processName;//流程名称
	private Long bpmVersion; //流转版本
	private String startUserName; //流转发起人名称
	
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public String getBpmDefId() {
		return bpmDefId;
	}
	public void setBpmDefId(String bpmDefId) {
		this.bpmDefId = bpmDefId;
	}
	public String getStartUserGlobalId() {
		return startUserGlobalId;
	}
	public void setStartUserGlobalId(String startUserGlobalId) {
		this.startUserGlobalId = startUserGlobalId;
	}
	public BpmState getBpmState() {
		return bpmState;
	}
	public void setBpmState(BpmState bpmState) {
		this.bpmState = bpmState;
	}
	
	public String getProcessName() {
		return processName;
	}
	public void setProcessName(String processName) {
		this.processName = processName;
	}
	public Long getBpmVersion() {
		return bpmVersion;
	}
	public void setBpmVersion(Long bpmVersion) {
		this.bpmVersion = bpmVersion;
	}
	
	
	public String getStartUserName() {
		return startUserName;
	}
	public void setStartUserName(String startUserName) {
		this.startUserName = startUserName;
	}
	
	/**
	 * A null array gives an empty list. Some elements are logged and skipped without stopping the
	 * loop: those that are not objects, and those whose state string matches no BpmState constant,
	 * because valueOf throws IllegalArgumentException out of getBpmInfo.
	 */
	public static List<BpmInfo> getBpmInfoList(JSONArray array){
		List<BpmInfo> bpmInfoList = new ArrayList<BpmInfo>();
		if(array!=null){
			for(int i = 0 ;i<array.length();i++){
				try {
					JSONObject jsonObject = array.getJSONObject(i);
					BpmInfo bpmInfo = BpmInfo.getBpmInfo(jsonObject);
					// Drops entries without an id, which also removes objects whose id was present
					// but failed to parse as a long.
					if(bpmInfo==null || bpmInfo.getId()==null) continue;
					bpmInfoList.add(bpmInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return bpmInfoList;
	}
	
	/**
	 * Never returns null. A JSONException is logged and the instance comes back with only the
	 * fields set before the failure, so callers should check the id.
	 */
	public static BpmInfo getBpmInfo(JSONObject obj){
		BpmInfo info =null;
		try {
			info = new BpmInfo();
			info.setId(obj.has("id")?obj.getLong("id"):null);
			// DateUtil.stringToDate converts the date text, and the formats it accepts are defined
			// there.
			info.setStartDate(obj.has("startDate")?DateUtil.stringToDate(obj.getString("startDate")):null);
			info.setBpmDefId(obj.has("bpmDefId")?obj.getString("bpmDefId"):"");
			info.setStartUserGlobalId(obj.has("startUserGlobalId")?obj.getString("startUserGlobalId"):"");
			info.setBpmState(obj.has("state")?BpmState.valueOf(obj.getString("state")):null);
			info.setProcessName(obj.has("processName")?obj.getString("processName"):"");
			info.setBpmVersion(obj.has("bpmVersion")?obj.getLong("bpmVersion"):null);
			info.setStartUserName(obj.has("startUserName")?obj.getString("startUserName"):"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
	
}
