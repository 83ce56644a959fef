/*
 * Turns server JSON into simple process records that the BPM list screens display. getBpmInfoList
 * walks an array and calls getBpmInfo for each object. It keeps only the records that have an id.
 * Missing text fields become empty strings, and missing id, date, state or version fields become
 * null.
 */
package com.eltetec.functions.bpm;

import com.eltetec.chat.bpmchat.BpmState;
import com.eltetec.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpmInfo {
	private Long id;
	private Date startDate;
	private String bpmDefId;
	private String startUserGlobalId;
	private BpmState bpmState;
	private String processName;
	private Long bpmVersion;
	private String startUserName;
	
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
	 * Returns an empty list for a null array. An element that is not an object, or whose "state"
	 * is no BpmState constant, is logged and skipped, and the loop goes on with the next index.
	 */
	public static List<BpmInfo> getBpmInfoList(JSONArray array) {

		List<BpmInfo> bpmInfoList = new ArrayList<BpmInfo>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject jsonObject = array.getJSONObject(i);
					BpmInfo bpmInfo = getBpmInfo(jsonObject);
					// Records without an "id" key are dropped, so callers that index this list can
					// rely on a non-null id.
					if (bpmInfo != null && bpmInfo.getId() != null) {
						bpmInfoList.add(bpmInfo);
					}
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
	 * Never returns null, because the object is created before any parsing. If a field has the
	 * wrong JSON type, the JSONException is logged and the fields filled so far are kept, so the
	 * result may be partly filled.
	 */
	public static BpmInfo getBpmInfo(JSONObject obj) {
		BpmInfo bpmInfo = null;
		try {
			bpmInfo = new BpmInfo();
			bpmInfo.setId(obj.has("id")?obj.getLong("id"):null);
			bpmInfo.setStartDate(obj.has("startDate")?DateUtil.stringToDate(obj.getString("startDate")):null);
			bpmInfo.setBpmDefId(obj.has("bpmDefId")?obj.getString("bpmDefId"):"");
			bpmInfo.setStartUserGlobalId(obj.has("startUserGlobalId")?obj.getString("startUserGlobalId"):"");
			// valueOf needs the exact constant name, such as "Running". Any other text throws
			// IllegalArgumentException, which is not caught here and reaches getBpmInfoList.
			bpmInfo.setBpmState(obj.has("state")?BpmState.valueOf(obj.getString("state")):null);
			bpmInfo.setProcessName(obj.has("processName")?obj.getString("processName"):"");
			bpmInfo.setBpmVersion(obj.has("bpmVersion")?obj.getLong("bpmVersion"):null);
			bpmInfo.setStartUserName(obj.has("startUserName")?obj.getString("startUserName"):"");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bpmInfo;
	}
}
