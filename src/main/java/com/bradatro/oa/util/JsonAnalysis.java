/*
 * Converts the server's JSON replies into the app's model objects, lists and display maps. Many
 * public methods take a whole reply, check its "success" flag and read a "messages" or "root"
 * payload. They pass each array element to a per-item parser such as getCalendar, getItemPlan,
 * getItemComment, getSubFollowUp or GetContactFromJson, which copies only the keys that are
 * present. Most methods catch errors and return an empty or partly filled result, while several
 * declare throws and leave handling to the caller. The customer parsers and formatters read the
 * shared static XmlUtil.customerMenuShowList, and GetCustomerItemMenu writes combo-box choices
 * into the UserDefinedBaseData row with _id 1 as a side effect of parsing.
 */
package com.bradatro.oa.util;

import android.util.Log;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.MobileTaskAction;
import com.bradatro.oa.model.MobileTaskApproveInfo;
import com.bradatro.oa.model.MobileTaskDisplayInfo;
import com.bradatro.oa.model.MobileTaskFieldInfo;
import com.bradatro.oa.model.MobileTaskFieldInfoFields;
import com.bradatro.oa.model.MobileTaskFieldInfoItem;
import com.bradatro.oa.model.MyDeparent;
import com.bradatro.oa.model.SignInLog;
import com.bradatro.oa.model.WorkFlowInfo;
import com.bradatro.oa.provider.AreaCustomer;
import com.bradatro.oa.provider.ContactData;
import com.bradatro.oa.provider.EmergencyContact;
import com.bradatro.oa.provider.IndustryCustomer;
import com.bradatro.oa.provider.LecterBaseSource;
import com.bradatro.oa.provider.LecterBaseStatus;
import com.bradatro.oa.provider.LecterBaseType;
import com.bradatro.oa.provider.UsePremission;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.text.TextUtils;
import com.bradatro.oa.model.Lecturer;
import com.bradatro.oa.model.LecturerAccessory;
import com.bradatro.oa.model.MyDailycalendarStater;
import com.bradatro.oa.model.MySubLocation;
import com.bradatro.oa.model.OaTaskPrincipal;
import com.bradatro.oa.model.SunFollow;
import com.bradatro.oa.provider.ImSign;
import com.bradatro.oa.provider.MyCalendar;
import java.util.Date;
import java.util.LinkedHashMap;
import com.bradatro.oa.im.imenum.SyreniaUserStateEnum;
import com.bradatro.oa.im.imenum.SexEnum;
import com.bradatro.oa.im.imenum.SignType;
import com.bradatro.oa.im.improvider.Sign;
import com.bradatro.oa.im.improvider.SignInOut;
import com.bradatro.oa.model.SyreniaUser;
import com.bradatro.oa.model.MySuboridCalendar;
import com.bradatro.oa.model.ReportItem;
import com.bradatro.oa.provider.FollowUp;
import com.bradatro.oa.provider.MyDailyCalendar;
import java.util.UUID;
import android.app.Activity;
import com.bradatro.oa.enums.BusinessDailyPaperType;
import com.bradatro.oa.im.imnotices.NoticeChat;
import com.bradatro.oa.im.imnotices.NoticeUser;
import com.bradatro.oa.im.improvider.RecentLocation;
import com.bradatro.oa.model.BusinessDailyPaper;
import com.bradatro.oa.model.BusinessDailyPaperItem;
import com.bradatro.oa.model.Comment;
import com.bradatro.oa.model.DailyPaper;
import com.bradatro.oa.model.DepartDailyPaper;
import com.bradatro.oa.model.DepartDailyPlan;
import com.bradatro.oa.model.Plan;
import com.bradatro.oa.model.WeeklyPaper;
import com.bradatro.oa.provider.Customer;
import java.util.List;
import android.database.Cursor;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.CustomerConfigurationMenuShow;
import com.bradatro.oa.provider.UserDefinedBaseData;
import java.math.BigDecimal;
import java.util.regex.Pattern;
import android.content.ContentValues;
import com.bradatro.oa.R;
import com.bradatro.oa.enums.CommentType;
import com.bradatro.oa.enums.RecordTimeType;
import com.bradatro.oa.im.improvider.MyGroup;
import com.bradatro.oa.provider.CustomerConfigurationMenu;
import com.bradatro.oa.provider.CustomerContact;
import com.bradatro.oa.provider.CustomerInfoToBusManag;
import com.bradatro.oa.provider.CustomerSubrConfigurationMenuShow;
import com.bradatro.oa.provider.RecordTime;
import com.bradatro.oa.provider.RecordTimeFile;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.enums.PersonWeekItemType;
import com.bradatro.oa.enums.PlanState;
import com.bradatro.oa.im.imconnectionservice.CompanyAccountMgr;
import com.bradatro.oa.model.DayPlan;
import com.bradatro.oa.model.Remind;
import com.bradatro.oa.model.WeeklyItemPaper;
import com.bradatro.oa.provider.PersonalContact;
import com.bradatro.oa.model.OaTaskHandler;
import com.bradatro.oa.model.OaTaskHandlerItem;
import com.bradatro.oa.provider.ContactConfigurationMenu;
import com.bradatro.oa.provider.Department;
import com.bradatro.oa.provider.Employee;
// Static helpers that parse JSON responses from the server into model objects and collections.
public class JsonAnalysis implements IOaInterface{
		
	/**
	 * 通用类，属性转换与内容转换
	 * @param objs  key和value是成对出现的
	 * @return
	 */
	public static JSONObject toJsonObject(Object... objs) {
		// Pairs the varargs up as key, value, key, value, so toJsonObject("a", 1, "b", "x") yields
		// {"a":1,"b":"x"}. An odd number of arguments or a key that is not a String throws inside
		// the loop. The exception is printed, and the object keeps the pairs already put.
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < objs.length; i+=2) {
				o.put((String)objs[i], objs[i+1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}
	
	
	/** 获取当前key值对应的json的value */
	public static String GetVersionName(JSONObject jsonObject, String message_key) {
		// Returns the string stored under message_key inside the "messages" object, so any key can
		// be read here. The result is null when success is false, when the key is absent, or when
		// any read fails, because the catch swallows the JSONException.
		String versionName = null;
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				JSONObject json = jsonObject.getJSONObject("messages");
				if (json != null) {
					versionName = json.getString(message_key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public static SignInLog GetLoadSIgn(JSONObject jsonObject) {
		// Reads one sign-in log from the "messages" object and copies only the keys that are
		// present. A reply with success false returns an empty SignInLog, not null, so callers
		// cannot use null to spot a failure.
		SignInLog log = new SignInLog();
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				JSONObject j = jsonObject.getJSONObject("messages");
				if (j != null) {
					if(j.has("id")){
						long id = j.getLong("id");
						log.setId(id);
					}
					
					if(j.has("place")){
						String place = j.getString("place");
						log.setPlace(place);
					}
					
					if(j.has("time")){
						long time = j.getLong("time");
						log.setTime(time);
					}
					
					// The photo-uploaded flag is always set to false here, whatever the reply
					// says. GetLog, by contrast, copies isPhotoUploaded from each entry.
					log.setPhotoUploaded(false);
					
					if(j.has("result")){
						String _result = j.getString("result");
						log.setResult(_result);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return log;
	}
	
	public static String GetLoadClientId(JSONObject jsonObject) {
		// Returns the top-level "id" of a successful reply. The result is the empty string, not
		// null, when success is false, when id is missing, or when the success key itself is
		// missing and its JSONException is caught.
		String clientId = "";
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				if (jsonObject.has("id"))
					clientId = jsonObject.getString("id");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return clientId;
	}
	public static EmergencyContact GetEmergencyContactJson(JSONObject jsonObject){
		// Returns null unless success is true and messages holds both name and phoneNumber.
		// getString throws on a missing key and the catch handles it, so no half-filled contact is
		// ever built.
		EmergencyContact emergencyContact = null;
		try {
			boolean success = jsonObject.getBoolean("success");
			if(success){
				JSONObject json = jsonObject.getJSONObject("messages");
				if(json!=null){
					String name = json.getString("name");
					String phoneNumber = json.getString("phoneNumber");
					emergencyContact = new EmergencyContact(name, phoneNumber);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return emergencyContact;
	}
	
	public static ArrayList<SignInLog> GetLog(JSONObject jsonObj) {
		// Parses the "messages" array into SignInLog entries. Every element becomes an entry, even
		// one that carries none of the known keys. An element that is not a JSONObject, or a key
		// with the wrong type, ends the loop, and the entries parsed so far are returned.
		ArrayList<SignInLog> list = new ArrayList<SignInLog>();
		try {
			boolean success = jsonObj.getBoolean("success");
			if(success){
				// getJSONArray throws rather than returning null when the key is missing, so that
				// case ends in the catch with an empty list.
				JSONArray jArray = jsonObj.getJSONArray("messages");
				if(jArray!=null){
					int length = jArray.length();
					for(int i =0;i<length;i++){
						JSONObject jObject = (JSONObject) jArray.get(i);
						
						SignInLog log = new SignInLog();
						if(jObject.has("id")){
							long id = jObject.getLong("id");
							log.setId(id);
						}
						
						if(jObject.has("picPath")){
							String picPath = jObject.getString("picPath");
							log.setPicPath(picPath);
						}
						
						if(jObject.has("place")){
							String place = jObject.getString("place");
							log.setPlace(place);
						}
						
						if(jObject.has("time")){
							long time = jObject.getLong("time");
							log.setTime(time);
						}
						
						if(jObject.has("isPhotoUploaded")){
							boolean isPhotoUploaded = jObject.getBoolean("isPhotoUploaded");
							log.setPhotoUploaded(isPhotoUploaded);
						}
						
						if(jObject.has("result")){
							String _result = jObject.getString("result");
							log.setResult(_result);
						}
						
						if(jObject.has("remark")){
							String remark = jObject.getString("remark");
							log.setRemark(remark);
						}						
						if(jObject.has("type")){
							String type = jObject.getString("type");
							log.setType(type);
						}
						list.add(log);
						// Each raw entry is written to the debug log under the "login" tag, after
						// it has been added to the list.
						Log.d("login", jObject.toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	
	
	
	public static ArrayList<MyDeparent> GetDeparent(JSONObject jsonObj) {
		// Maps each entry to a MyDeparent. "name" goes to the employee name and "orgName" to the
		// department name, while id and userId are kept as strings. A failure part-way returns the
		// entries already added.
		ArrayList<MyDeparent> list = new ArrayList<MyDeparent>();
		try {
			
			boolean success = jsonObj.getBoolean("success");
			if(success){
				JSONArray jArray = jsonObj.getJSONArray("messages");
				if(jArray!=null){
					int length = jArray.length();
					for(int i =0;i<length;i++){
						JSONObject jObject = (JSONObject) jArray.get(i);
						
						MyDeparent deparent = new MyDeparent();
						if(jObject.has("id")){
							String id = jObject.getString("id");
							deparent.setId(id);
						}
						if(jObject.has("name")){
							String id = jObject.getString("name");
							deparent.setEmName(id);
						}
						if(jObject.has("orgName")){
							String id = jObject.getString("orgName");
							deparent.setDepName(id);
						}
						if(jObject.has("userId")){
							String userId = jObject.getString("userId");
							deparent.setUserId(userId);
						}
						list.add(deparent);
						
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	
	/**
	 * 联系人信息数据
	 * @param jsonObj
	 * @return
	 */
	public static HashMap<String, Object> getContactData(JSONObject jsonObj){
		// Always returns a map with the three keys "contactdata", "areacustomer" and "industry",
		// even when parsing fails, so callers can read all three. Their values stay empty when
		// success is false.
		HashMap<String, Object> map = new HashMap<String, Object>();
		ArrayList<AreaCustomer> list = new ArrayList<AreaCustomer>();
		ArrayList<IndustryCustomer> listindustry = new ArrayList<IndustryCustomer>();
		
		ContactData contactData = new ContactData();
		try {
			boolean success = jsonObj.getBoolean("success");
			if(success){
			JSONObject json=jsonObj.getJSONObject("messages");
				// Each choice category is optional, and a category that is absent leaves the
				// matching ContactData field unset.
				if(json.has("contactMethod")){
					JSONArray jarry=json.getJSONArray("contactMethod");
					// Each choice list is flattened by getItemData into a single "id|name,id|name"
					// string before it is stored on ContactData.
					String i=getItemData(jarry);
					contactData.setContactMethod(i);
				}
				if(json.has("customerLevel")){
					JSONArray jarry=json.getJSONArray("customerLevel");
					String i=getItemData(jarry);
					contactData.setCustomerLevel(i);
				}
				if(json.has("customerOwnership")){
					JSONArray jarry=json.getJSONArray("customerOwnership");
					String i=getItemData(jarry);
					contactData.setOwnership(i);
				}
				if(json.has("customerType")){
					JSONArray jarry=json.getJSONArray("customerType");
					String i=getItemData(jarry);
					contactData.setCustomerType(i);
				}
				if(json.has("customerStatus")){
					JSONArray jarry=json.getJSONArray("customerStatus");
					String i=getItemData(jarry);
					contactData.setCustomerStatus(i);
				}
				if(json.has("customerSource")){
					JSONArray jarry=json.getJSONArray("customerSource");
					String i=getItemData(jarry);
					contactData.setCustomerSource(i);
				}
				if(json.has("companyScale")){
					JSONArray jarry=json.getJSONArray("companyScale");
					String i=getItemData(jarry);
					contactData.setCompanyScale(i);
				}
				if(json.has("customerSaleVolume")){
					JSONArray jarry=json.getJSONArray("customerSaleVolume");
					String i=getItemData(jarry);
					contactData.setCustomerSaleVolume(i);
				}
				if(json.has("contactType")){
					JSONArray jarry=json.getJSONArray("contactType");
					String i=getItemData(jarry);
					contactData.setContactType(i);
				}
				if(json.has("area")){
					JSONArray jarray=json.getJSONArray("area");
					// The area list replaces the empty default only if getAreaData completes. A
					// non-numeric id throws out of it, the outer catch fires, and the industry
					// list below is never parsed.
					list=getAreaData(jarray);
				}
				if(json.has("industry")){
					JSONArray jarray=json.getJSONArray("industry");
					listindustry=getIndustryData(jarray);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("contactdata", contactData);
		map.put("areacustomer", list);
		map.put("industry", listindustry);
		return map;
	}
	/**
	 * 获取行业信息
	 * @param jArray
	 * @return
	 * @throws JSONException
	 */
	private static ArrayList<IndustryCustomer> getIndustryData(
			JSONArray jArray) throws JSONException {
		// Builds the industry tree nodes. id and parentId arrive as strings and go through
		// Integer.parseInt, so "12" becomes 12, while an empty or non-numeric value throws
		// NumberFormatException to the caller. A null array yields an empty list.
		ArrayList<IndustryCustomer> list = new ArrayList<IndustryCustomer>();
		if(jArray!=null){
			int len = jArray.length();
			for(int i = 0;i <len;i++){
				IndustryCustomer ic = new IndustryCustomer();
				JSONObject childJson = (JSONObject) jArray.get(i);
				if(childJson.has("id")){
					String id = childJson.getString("id");
					ic.setId(Integer.parseInt(id));
				}
				if(childJson.has("name")){
					String name = childJson.getString("name");
					ic.setName(name);
				}
				if(childJson.has("parentId")){
					String id = childJson.getString("parentId");
					ic.setParentId(Integer.parseInt(id));
				}
				list.add(ic);
			}
		}
		return list;
	}
	/**
	 * 将条目拼接为 "id|name" 并以逗号分隔
	 * @param jArray
	 * @return
	 * @throws JSONException
	 */
	public static String getItemData(JSONArray jArray) throws JSONException {
		// Example: [{"id":1,"name":"Phone"},{"id":2,"name":"Mail"}] builds ",1|Phone,2|Mail", and
		// taking the substring after the first comma leaves "1|Phone,2|Mail". Entries without a
		// name are skipped, and an entry with a name but no id throws. A null or empty array gives
		// "", because indexOf returns -1 and substring(0) keeps the empty text.
		StringBuffer buffer=new StringBuffer();
		if(jArray!=null){
			int len = jArray.length();
			for(int i = 0;i <len;i++){
				JSONObject childJson = (JSONObject) jArray.get(i);
				if(childJson.has("name")){
					String name = childJson.getString("name");
					name=childJson.getString("id") + "|" + name;
					buffer.append("," + name);
				}
			}
		}
		String re = new String(buffer);
		return re.substring(re.indexOf(",") + 1, re.length());
	}
	/**
	 * 获得行政区域信息
	 * @param jArray
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<AreaCustomer> getAreaData(JSONArray jArray) throws JSONException{
		// Works like getIndustryData but builds administrative area nodes. String ids go through
		// Integer.parseInt, and every element becomes a node, even one with no keys.
		ArrayList<AreaCustomer> list = new ArrayList<AreaCustomer>();
		if(jArray!=null){
			int len = jArray.length();
			for(int i = 0;i <len;i++){
				AreaCustomer areac = new AreaCustomer();
				JSONObject childJson = (JSONObject) jArray.get(i);
				if(childJson.has("id")){
					String id = childJson.getString("id");
					areac.setId(Integer.parseInt(id));
				}
				if(childJson.has("name")){
					String name = childJson.getString("name");
					areac.setName(name);
				}
				if(childJson.has("parentId")){
					String id = childJson.getString("parentId");
					areac.setParentId(Integer.parseInt(id));
				}
				list.add(areac);
			}
		}
		return list;
	}

	public static ArrayList<HashMap<String, Object>> getLecturerMetaData(JSONObject jsonObject) {
		// Takes the array from "root" if present, otherwise from "messages", otherwise an empty
		// array. A successful reply with neither key therefore gives an empty list. Each map holds
		// "id" as a Long and "name" as a String, only when present. Any exception is dropped
		// silently and the partial list is returned.
		ArrayList<HashMap<String, Object>> metaDataList = new ArrayList<HashMap<String, Object>>();
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				JSONArray jsonArray = new JSONArray();
				// "root" wins when both keys exist; "messages" is only the fallback.
				if (jsonObject.has("root")) {
					jsonArray = jsonObject.getJSONArray("root");
				} else if (jsonObject.has("messages")) {
					jsonArray = jsonObject.getJSONArray("messages");
				}
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					JSONObject obj = (JSONObject) jsonArray.get(i);					
					if (obj.has("id")) {
						item.put("id", obj.getLong("id"));
					}
					if (obj.has("name")) {
						item.put("name", obj.getString("name"));
					}				
					metaDataList.add(item);
				}
			}
		} catch (Exception e) {
		}
		return metaDataList;
	}

	public static ArrayList<LecterBaseType> getLecturerType(JSONObject jsonObject) {
		// Uses the same root/messages lookup as getLecturerMetaData but fills LecterBaseType
		// objects. id must be numeric for getLong, or parsing stops silently with the items read
		// so far.
		ArrayList<LecterBaseType> list = new ArrayList<LecterBaseType>();
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				JSONArray jsonArray = new JSONArray();
				if (jsonObject.has("root")) {
					jsonArray = jsonObject.getJSONArray("root");
				} else if (jsonObject.has("messages")) {
					jsonArray = jsonObject.getJSONArray("messages");
				}
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					LecterBaseType item = new LecterBaseType();
					JSONObject obj = (JSONObject) jsonArray.get(i);
					if (obj.has("id")) {
						item.setId(obj.getLong("id"));
					}
					if (obj.has("name")) {
						item.setName(obj.getString("name"));
					}					
					list.add(item);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}	
	
	public static ArrayList<LecterBaseStatus> getLecturerStatus(JSONObject jsonObject) {
		// Same steps as getLecturerType with a different result type. The type, status and source
		// lookup lists all share this parsing pattern.
		ArrayList<LecterBaseStatus> list = new ArrayList<LecterBaseStatus>();
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				JSONArray jsonArray = new JSONArray();
				if (jsonObject.has("root")) {
					jsonArray = jsonObject.getJSONArray("root");
				} else if (jsonObject.has("messages")) {
					jsonArray = jsonObject.getJSONArray("messages");
				}
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					LecterBaseStatus item = new LecterBaseStatus();
					JSONObject obj = (JSONObject) jsonArray.get(i);
					if (obj.has("id")) {
						item.setId(obj.getLong("id"));
					}
					if (obj.has("name")) {
						item.setName(obj.getString("name"));
					}					
					list.add(item);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}	
	public static ArrayList<LecterBaseSource> getLecturerSource(JSONObject jsonObject) {
		// Parses the lecturer source list exactly like the type and status lists, including the
		// silent catch.
		ArrayList<LecterBaseSource> list = new ArrayList<LecterBaseSource>();
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				JSONArray jsonArray = new JSONArray();
				if (jsonObject.has("root")) {
					jsonArray = jsonObject.getJSONArray("root");
				} else if (jsonObject.has("messages")) {
					jsonArray = jsonObject.getJSONArray("messages");
				}
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					LecterBaseSource item = new LecterBaseSource();
					JSONObject obj = (JSONObject) jsonArray.get(i);
					if (obj.has("id")) {
						item.setId(obj.getLong("id"));
					}
					if (obj.has("name")) {
						item.setName(obj.getString("name"));
					}					
					list.add(item);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}	
	/**
	 * 获取用户权限列表用于判断用户权限
	 * @param json
	 * @return
	 */
	public static ArrayList<UsePremission> getUserPremissiom(JSONObject json){
		// Builds the permission list used for access checks. The server's "id" becomes the
		// permission code and "name" its label, both kept as strings.
		ArrayList<UsePremission> list = new ArrayList<UsePremission>();
		try {
			boolean success = json.getBoolean("success");
			if(success){
				JSONArray jArray = json.getJSONArray("messages");
				// An empty messages array skips the loop, so the caller gets an empty list, as it
				// also does when success is false.
				if(jArray!=null && jArray.length()> 0){
					int length = jArray.length();
					for(int i =0;i<length;i++){
						JSONObject jObject = (JSONObject)jArray.get(i);
						UsePremission item = new UsePremission();
						if(jObject.has("id")){
							item.setOaPremission(jObject.getString("id"));
						}
						if(jObject.has("name")){
							item.setOaPremissionName(jObject.getString("name"));
						}
						list.add(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
		
	} 
	
	/**
	 * 工作流审批信息解析
	 * @param json
	 * @return
	 */
	public static WorkFlowInfo getWorkFlow(JSONObject json){
		// Parses a workflow approval task. Scalar keys come first, then the nested display block,
		// the handled flag, the actions list and the form keys. A failure anywhere leaves the
		// later parts unset, but the returned object is never null.
		WorkFlowInfo info = new WorkFlowInfo();
		try {
			boolean success = json.getBoolean("success");
			if(success){
				// messages must be an object here, or getJSONObject throws and only the empty
				// WorkFlowInfo comes back.
				JSONObject jsonObject = json.getJSONObject("messages");
				if(jsonObject.has("wfTaskId")){
					info.setWfTaskId(jsonObject.getString("wfTaskId"));
				}
				if(jsonObject.has("entityId")){
					info.setEntityId(jsonObject.getLong("entityId"));
				}
				if(jsonObject.has("taskId")){
					info.setTaskId(jsonObject.getLong("taskId"));
				}
				if(jsonObject.has("commentField")){
					info.setCommentField(jsonObject.getString("commentField"));					
				}
				if(jsonObject.has("commentFieldDescription")){
					info.setCommentFieldDescription(jsonObject.getString("commentFieldDescription"));
				}
				// The display block is parsed into a separate MobileTaskDisplayInfo and attached
				// only after both its fields and handles sections are done.
				if(jsonObject.has("display")){
					MobileTaskDisplayInfo mobileTaskDisplayInfo = new MobileTaskDisplayInfo();
					JSONObject displayJsonObject = jsonObject.getJSONObject("display");
					if(displayJsonObject.has("fields")){
						ArrayList<MobileTaskFieldInfo> fieldsArrayList = new ArrayList<MobileTaskFieldInfo>();
						JSONArray fieldsJsonArray = displayJsonObject.getJSONArray("fields");
						for(int i =0;i<fieldsJsonArray.length();++i){
							MobileTaskFieldInfo itemField = new MobileTaskFieldInfo();
							JSONObject fieldItemObj = fieldsJsonArray.getJSONObject(i);
							
							// A field row may carry a table. When subItems is true, "items" holds
							// rows, and each row's "fields" array becomes one
							// MobileTaskFieldInfoFields made of name/value items.
							if(fieldItemObj.has("subItems")){
								boolean subItems = fieldItemObj.getBoolean("subItems");
								itemField.setSubItems(subItems);
								if(subItems){
									JSONArray excellArrays = fieldItemObj.getJSONArray("items");
									ArrayList<MobileTaskFieldInfoFields> fieldInfoFieldsList = new ArrayList<MobileTaskFieldInfoFields>();
									for(int j =0;j<excellArrays.length();++j){
										JSONObject subArrItem = excellArrays.getJSONObject(j);
										// A row without a "fields" key is not added, so the
										// resulting table can have fewer rows than the "items"
										// array.
										if(subArrItem.has("fields")){
											JSONArray subArrItemArr = subArrItem.getJSONArray("fields");
											MobileTaskFieldInfoFields fieldInfoFieldsItem = new MobileTaskFieldInfoFields();
											ArrayList<MobileTaskFieldInfoItem> taskFieldInfoFieldsList = new ArrayList<MobileTaskFieldInfoItem>();
											for(int k =0;k<subArrItemArr.length();++k){
												JSONObject subArrItemArrItem = subArrItemArr.getJSONObject(k);
												MobileTaskFieldInfoItem mobileTaskFieldInfoItem = new MobileTaskFieldInfoItem();
												if(subArrItemArrItem.has("name")){
													mobileTaskFieldInfoItem.setName(subArrItemArrItem.getString("name"));
												}
												if(subArrItemArrItem.has("value")){
													mobileTaskFieldInfoItem.setValue(subArrItemArrItem.getString("value"));
												}
												taskFieldInfoFieldsList.add(mobileTaskFieldInfoItem);
											}
											fieldInfoFieldsItem.setInfoItem(taskFieldInfoFieldsList);
											fieldInfoFieldsList.add(fieldInfoFieldsItem);
										}
									}
									itemField.setFieldInfoFields(fieldInfoFieldsList);
								}
								if(fieldItemObj.has("name")){
									itemField.setName(fieldItemObj.getString("name"));
								}
								if(fieldItemObj.has("value")){
									itemField.setValue(fieldItemObj.getString("value"));
								}
							}
							fieldsArrayList.add(itemField);
						}
						mobileTaskDisplayInfo.setFields(fieldsArrayList);
					}
					// Each handle is one earlier approval step, with a title, approver name, date
					// string and comment, kept in server order.
					if(displayJsonObject.has("handles")){
						ArrayList<MobileTaskApproveInfo> handsList = new ArrayList<MobileTaskApproveInfo>();
						JSONArray handsJsonArray = displayJsonObject.getJSONArray("handles");
						for(int i =0;i<handsJsonArray.length();++i){
							MobileTaskApproveInfo itemHand = new MobileTaskApproveInfo();
							JSONObject handItenObj = handsJsonArray.getJSONObject(i);
							if(handItenObj.has("title")){
								itemHand.setTitle(handItenObj.getString("title"));
							}
							if(handItenObj.has("userName")){
								itemHand.setUserName(handItenObj.getString("userName"));
							}
							if(handItenObj.has("approveDate")){
								itemHand.setApproveDate(handItenObj.getString("approveDate"));
							}
							if(handItenObj.has("comment")){
								itemHand.setComment(handItenObj.getString("comment"));								
							}
							handsList.add(itemHand);
						}
						mobileTaskDisplayInfo.setHandles(handsList);
					}
					info.setDisplay(mobileTaskDisplayInfo);
				}
				
				// The handled flag is read only when present, so an absent key leaves
				// WorkFlowInfo's default value.
				if(jsonObject.has("handled")){
					info.setHandled(jsonObject.getBoolean("handled"));
				}
				
				// The actions array lists the choices offered to the user. Only the name and
				// description of each action are read.
				if(jsonObject.has("actions")){
					ArrayList<MobileTaskAction> actionList = new ArrayList<MobileTaskAction>();
					JSONArray actionsArray = jsonObject.getJSONArray("actions");
					for(int i=0;i<actionsArray.length();++i){
						JSONObject actionItemObj = actionsArray.getJSONObject(i);
						MobileTaskAction taskItem = new MobileTaskAction();
						if(actionItemObj.has("name")){
							taskItem.setName(actionItemObj.getString("name"));
						}
						if(actionItemObj.has("description")){
							taskItem.setDescription(actionItemObj.getString("description"));
						}
						actionList.add(taskItem);
					}
					info.setActions(actionList);
				}
				if(jsonObject.has("formKey")){
					info.setFormKey(jsonObject.getString("formKey"));
				}
				if(jsonObject.has("commentEl")){
					info.setCommentEl(jsonObject.getString("commentEl"));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
		
	} 


	public static ArrayList<SunFollow> getSubFollowUpList(JSONObject jArray) {
		// Unwraps a "success"/"messages" reply and passes each element to getSubFollowUp, logging
		// the raw entry under "login". getSubFollowUpLists does the same for a bare array.
		ArrayList<SunFollow> lists = new ArrayList<SunFollow>();

		try {
			boolean success = jArray.getBoolean("success");
			if (success) {
				// A missing messages key throws here and the catch returns the empty list.
				JSONArray jsonArray = jArray.getJSONArray("messages");// 得到根的信息
				if (jsonArray != null) {
					int sendLength = jsonArray.length();
					if (sendLength > 0) {
						for (int i = 0; i < sendLength; i++) {
							JSONObject jobj = (JSONObject) jsonArray.get(i);
							SunFollow sunfollow = getSubFollowUp(jobj);
							lists.add(sunfollow);
							Log.d("login", jobj.toString());
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lists;
	}

	public static ArrayList<SunFollow> getSubFollowUpLists(JSONArray jobArray) {
		// Bare-array counterpart of getSubFollowUpList. A null or empty array returns an empty
		// list, and a non-object element ends the loop with the items so far.
		ArrayList<SunFollow> lists = new ArrayList<SunFollow>();
		try {
			if (jobArray != null) {
				int sendLength = jobArray.length();
				if (sendLength > 0) {
					for (int i = 0; i < sendLength; i++) {
						JSONObject jobj = (JSONObject) jobArray.get(i);
						SunFollow sunfollow = getSubFollowUp(jobj);
						lists.add(sunfollow);
						Log.d("login", jobj.toString());

					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lists;
	}

	/**
	 * 获取讲师列表
	 * 
	 * @param lecturerArray
	 * @return
	 */
	public static ArrayList<Lecturer> getMyLecturer(JSONArray lecturerArray) {
		// Parses a bare lecturer array through getMyLecturerItem. An element that is not an object
		// ends the loop silently and returns the lecturers read so far.
		ArrayList<Lecturer> lecturerList = new ArrayList<Lecturer>();
		try {
			if (lecturerArray != null) {
				for (int i = 0; i < lecturerArray.length(); i++) {
					JSONObject myLecturer = lecturerArray.getJSONObject(i);
					Lecturer lecturer = getMyLecturerItem(myLecturer);
					lecturerList.add(lecturer);
				}
			}
		} catch (Exception e) {
		}
		return lecturerList;
	}

	/**
	 * 获取讲师DATA item
	 * 
	 * @param lectuter
	 * @return
	 */
	public static Lecturer getMyLecturerItem(JSONObject lectuter) {
		// All keys share one try block. The first failing key, for example a non-numeric id passed
		// to Long.parseLong, stops the copy silently, and the lecturer is returned with only the
		// earlier fields set.
		Lecturer lectuters = new Lecturer();

		try {
			if (lectuter.has("id")) {
				lectuters.setId(Long.parseLong(lectuter.getString("id")));
			}

			if (lectuter.has("code")) {
				lectuters.setCode(lectuter.getString("code"));
			}

			if (lectuter.has("name")) {
				lectuters.setName(lectuter.getString("name"));
			}

			if (lectuter.has("sex")) {
				lectuters.setSex(lectuter.getString("sex"));
			}

			if (lectuter.has("age")) {
				// Age is read as text first, so an empty string is skipped instead of failing
				// getLong. A value of 0 is not stored either, which leaves the model's default in
				// place.
				String ageStr = lectuter.getString("age");
				if (!TextUtils.isEmpty(ageStr)) {
					Long age = lectuter.getLong("age");
					if (age != 0) {
						lectuters.setAge(age);
					}
				}
			}

			if (lectuter.has("phone")) {
				lectuters.setPhone(lectuter.getString("phone"));
			}

			if (lectuter.has("mainContent")) {
				lectuters.setMainContent(lectuter.getString("mainContent"));
			}
			if (lectuter.has("reward")) {
				lectuters.setReward(lectuter.getString("reward"));

			}

			if (lectuter.has("teacherType")) {
				lectuters.setTeacherType(lectuter.getLong("teacherType"));
			}

			if (lectuter.has("teacherSource")) {
				lectuters.setTeacherSource(lectuter.getLong("teacherSource"));
			}

			if (lectuter.has("cooperationStatus")) {
				lectuters.setCooperationStatus(lectuter
						.getLong("cooperationStatus"));
			}
			if (lectuter.has("mobile")) {
				lectuters.setMobile(lectuter.getString("mobile"));
			}

			if (lectuter.has("fax")) {
				lectuters.setFax(lectuter.getString("fax"));
			}
			if (lectuter.has("email")) {
				lectuters.setEmail(lectuter.getString("email"));
			}
			if (lectuter.has("qq")) {
				lectuters.setQq(lectuter.getString("qq"));
			}
			if (lectuter.has("zip")) {
				lectuters.setZip(lectuter.getString("zip"));
			}
			if (lectuter.has("station")) {
				lectuters.setStation(lectuter.getString("station"));
			}
			if (lectuter.has("address")) {
				lectuters.setAddress(lectuter.getString("address"));
			}
			if (lectuter.has("birthday")) {
				// Birthday and createTime are text dates, turned into Date by
				// DateUtil.stringToDate with its default pattern.
				lectuters.setBirthday(DateUtil.stringToDate(lectuter
						.getString("birthday")));
			}
			if (lectuter.has("note")) {
				lectuters.setNote(lectuter.getString("note"));
			}

			if (lectuter.has("dutyPerson")) {
				lectuters.setDutyPerson(lectuter.getString("dutyPerson"));
			}

			if (lectuter.has("createPerson")) {
				lectuters.setCreatePerson(lectuter.getString("createPerson"));
			}

			if (lectuter.has("createTime")) {
				lectuters.setCreateTime(DateUtil.stringToDate(lectuter
						.getString("createTime")));
			}

		} catch (Exception e) {
		}

		return lectuters;
	}

	/**
	 * 获取讲师DATA item（展示用）
	 * 
	 * @param lectuter
	 * @return
	 */
	public static LinkedHashMap<String, String> getMyLecturerItemForShow(
			JSONObject lectuter) {
		// Builds an ordered label-to-value map for display, keyed by fixed Chinese captions.
		// LinkedHashMap keeps the insertion order below, and that is the order in which rows
		// appear.
		LinkedHashMap<String, String> lectuterMap = new LinkedHashMap<String, String>();
		try {

			if (lectuter.has("code")) {
				lectuterMap.put("编号", lectuter.getString("code"));
			}

			if (lectuter.has("name")) {
				lectuterMap.put("姓名", lectuter.getString("name"));
			}

			if (lectuter.has("sex")) {
				// The raw sex code is converted by SexUtil.eToc before it is shown.
				lectuterMap.put("性别", SexUtil.eToc(lectuter.getString("sex")));
			}

			if (lectuter.has("age")) {
				lectuterMap.put("年龄",lectuter.getString("age"));
			}


			if (lectuter.has("phone")) {
				lectuterMap.put("电话", lectuter.getString("phone"));
			}

			if (lectuter.has("mainContent")) {
				lectuterMap.put("主讲内容", lectuter.getString("mainContent"));
			}
			if (lectuter.has("reward")) {
				lectuterMap.put("机构课酬", lectuter.getString("reward"));

			}

			if (lectuter.has("teacherType")) {
				// Presence is tested on the id key, but the value shown comes from the matching
				// *Name key (teacherTypeName, teacherSourceName, cooperationStatusName,
				// dutyPersonName, createPersonName). If that name key is missing, getString
				// throws, the silent catch fires, and every later entry is left out.
				lectuterMap.put("讲师类型", lectuter.getString("teacherTypeName"));
			}

			if (lectuter.has("teacherSource")) {
				lectuterMap.put("讲师来源",
						lectuter.getString("teacherSourceName"));
			}

			if (lectuter.has("cooperationStatus")) {
				lectuterMap.put("合作状态",
						lectuter.getString("cooperationStatusName"));
			}
			if (lectuter.has("mobile")) {
				lectuterMap.put("手机", lectuter.getString("mobile"));

			}

			if (lectuter.has("fax")) {
				lectuterMap.put("传真", lectuter.getString("fax"));
			}
			if (lectuter.has("email")) {
				lectuterMap.put("电子邮箱", lectuter.getString("email"));
			}
			if (lectuter.has("qq")) {
				lectuterMap.put("QQ", lectuter.getString("qq"));
			}
			if (lectuter.has("zip")) {
				lectuterMap.put("邮编", lectuter.getString("zip"));
			}
			if (lectuter.has("station")) {
				lectuterMap.put("常驻地", lectuter.getString("station"));
			}
			if (lectuter.has("address")) {
				lectuterMap.put("地址", lectuter.getString("address"));
			}
			if (lectuter.has("birthday")) {
				lectuterMap.put("生日", lectuter.getString("birthday"));
			}
			if (lectuter.has("note")) {
				lectuterMap.put("备注", lectuter.getString("note"));
			}

			if (lectuter.has("dutyPerson")) {
				lectuterMap.put("责任人", lectuter.getString("dutyPersonName"));
			}

			if (lectuter.has("createPerson")) {
				lectuterMap.put("创建人", lectuter.getString("createPersonName"));
			}

			if (lectuter.has("createTime")) {
				lectuterMap.put("创建日期", lectuter.getString("createTime"));
			}

		} catch (Exception e) {
		}

		return lectuterMap;
	}

	/**
	 * 获取讲师附件列表，数据取自 root 或 messages
	 * 
	 * @param accessoryObject
	 * @return
	 */
	public static ArrayList<LecturerAccessory> getMyLecturerAccessory(
			JSONObject accessoryObject) {
		// Uses the same root/messages lookup as the lecturer lists. success false, or neither key
		// present, gives an empty list, and a failing element ends the loop silently.
		ArrayList<LecturerAccessory> accessories = new ArrayList<LecturerAccessory>();
		try {
			boolean success = accessoryObject.getBoolean("success");
			JSONArray accessoryArray = new JSONArray();
			if (success) {
				if (accessoryObject.has("root")) {
					accessoryArray = accessoryObject.getJSONArray("root");
				} else if (accessoryObject.has("messages")) {
					accessoryArray = accessoryObject.getJSONArray("messages");
				}
				for (int i = 0; i < accessoryArray.length(); i++) {
					LecturerAccessory accessory = getMyLecturerAccessoryItem(accessoryArray
							.getJSONObject(i));
					accessories.add(accessory);
				}
			}
		} catch (Exception e) {
		}
		return accessories;
	}

	/**
	 * 获取讲师附件 item
	 * 
	 * @param accessory
	 * @return
	 */
	public static LecturerAccessory getMyLecturerAccessoryItem(
			JSONObject accessory) {
		// Numeric ids and size arrive as strings and go through Long.parseLong. fileName is stored
		// as the name, source as the type and uploadTime as the creation date. One try block
		// covers all keys, so a bad value leaves the rest unset.
		LecturerAccessory lectuterAccessory = new LecturerAccessory();
		try {
			if (accessory.has("teacherId")) {
				lectuterAccessory.setTeacherId(Long.parseLong(accessory
						.getString("teacherId")));
			}
			if (accessory.has("id")) {
				lectuterAccessory.setId(Long.parseLong(accessory.getString("id")));
			}
			if (accessory.has("fileName")) {
				lectuterAccessory.setName(accessory.getString("fileName"));
			}
			if (accessory.has("size")) {
				lectuterAccessory.setSize(Long.parseLong(accessory
						.getString("size")));
			}
			if (accessory.has("customerName")) {
				lectuterAccessory.setCustomerName(accessory
						.getString("customerName"));
			}
			if (accessory.has("courseName")) {
				lectuterAccessory.setCourseName(accessory.getString("courseName"));
			}
			if (accessory.has("source")) {
				lectuterAccessory.setType(accessory.getString("source"));
			}
			if (accessory.has("uploadTime")) {
				lectuterAccessory.setCreateDate(DateUtil.stringToDate(accessory
						.getString("uploadTime")));
			}
		} catch (Exception e) {
		}
		return lectuterAccessory;
	}


	/**
	 * 获取下属的签到记录
	 * 
	 * @param signArray
	 * @return
	 */
	public static ArrayList<ImSign> getSubSign(JSONArray signArray) {
		// Only entries that have an "id" become ImSign records. Every other key is read inside
		// that check, so an entry without an id is skipped entirely.
		ArrayList<ImSign> imSigns = new ArrayList<ImSign>();

		try {
			if (signArray != null) {
				for (int i = 0; i < signArray.length(); i++) {
					JSONObject signObject = signArray.getJSONObject(i);
					ImSign sign = new ImSign();
					if (signObject.has("id")) {
						sign.setId(signObject.getLong("id"));
						// time is parsed with DateUtil's default pattern; remark, userName and
						// imNumber are copied as plain strings.
						if (signObject.has("time")) {
							sign.setTime(DateUtil.stringToDate(signObject
									.getString("time")));
						}
						if (signObject.has("remark")) {
							sign.setRemark(signObject.getString("remark"));
						}
						if (signObject.has("userName")) {
							sign.setName(signObject.getString("userName"));
						}
						if (signObject.has("imNumber")) {
							sign.setImNumber(signObject.getString("imNumber"));
						}

						if (signObject.has("x")) {
							double latitude = signObject.getDouble("x");
							// Coordinates are stored as an int of millionths of a degree: 121.5
							// becomes 121500000, and any fraction smaller than one millionth is
							// truncated. x is treated as latitude and y as longitude.
							sign.setLatitude((int) (latitude * 1e6));
						}
						if (signObject.has("y")) {
							double longitude = signObject.getDouble("y");
							sign.setLongitude((int) (longitude * 1e6));
						}

						if (signObject.has("photoUploaded")) {
							sign.setPhotoUploaded(signObject
									.getBoolean("photoUploaded"));
						}

						imSigns.add(sign);

					}
				}
			}
		} catch (Exception e) {
		}
		return imSigns;
	}

	/**
	 * 获取我所负责的任务
	 * 
	 * @param taskPrincArray
	 * @return
	 */
	public static ArrayList<OaTaskPrincipal> getPrinciplaTask(
			JSONArray taskPrincArray) {
		// Passes each element to getPrinciplaTaskItem. An element that is not an object ends the
		// loop silently with the tasks parsed so far.
		ArrayList<OaTaskPrincipal> principals = new ArrayList<OaTaskPrincipal>();
		try {
			if (taskPrincArray != null) {
				for (int i = 0; i < taskPrincArray.length(); i++) {
					JSONObject taskPrincipal = taskPrincArray.getJSONObject(i);
					principals.add(getPrinciplaTaskItem(taskPrincipal));
				}

			}
		} catch (Exception e) {
		}
		return principals;
	}

	/**
	 * 获取任务负责Item
	 * 
	 * @param taskPrinc
	 * @return
	 */
	public static OaTaskPrincipal getPrinciplaTaskItem(JSONObject taskPrinc) {

		// Keys come from OaTaskPrincipal constants, except the two global ids, which are literal
		// strings. A single try block covers all of them, so the first bad value stops the copy
		// silently.
		OaTaskPrincipal taskPrinci = new OaTaskPrincipal();
		try {
			// The task id arrives as text and goes through Long.parseLong, so an empty value ends
			// the copy here.
			if (taskPrinc.has(OaTaskPrincipal.TASKID)) {
				taskPrinci.setTaskId(Long.parseLong(taskPrinc.getString(OaTaskPrincipal.TASKID)));
			}

			if (taskPrinc.has(OaTaskPrincipal.PRINCIPALID)) {
				taskPrinci.setPrincipalId(Long.parseLong(taskPrinc
						.getString(OaTaskPrincipal.PRINCIPALID)));
			}

			if (taskPrinc.has(OaTaskPrincipal.CCIDS)) {
				// Carbon-copy ids arrive as a JSON array and are collected in order as Long
				// values.
				JSONArray ccIdsArray = taskPrinc.getJSONArray(OaTaskPrincipal.CCIDS);
				ArrayList<Long> ccIdS = new ArrayList<Long>();
				for (int i = 0; i < ccIdsArray.length(); i++) {
					Long ccId = ccIdsArray.getLong(i);
					ccIdS.add(ccId);
				}
				taskPrinci.setCcIds(ccIdS);
			}

			if (taskPrinc.has(OaTaskPrincipal.REFID)) {
				taskPrinci.setRefId(taskPrinc.getString(OaTaskPrincipal.REFID));
			}

			if (taskPrinc.has(OaTaskPrincipal.SENDERID)) {
				taskPrinci.setSenderId(taskPrinc.getString(OaTaskPrincipal.SENDERID));
			}

			if (taskPrinc.has(OaTaskPrincipal.SENDERNAME)) {
				taskPrinci.setSenderName(taskPrinc.getString(OaTaskPrincipal.SENDERNAME));
			}

			if (taskPrinc.has(OaTaskPrincipal.TASKTYPE)) {
				taskPrinci.setTaskType(taskPrinc.getString(OaTaskPrincipal.TASKTYPE));
			}

			if (taskPrinc.has(OaTaskPrincipal.TASKTYPENAME)) {
				taskPrinci.setTaskTypeName(taskPrinc.getString(OaTaskPrincipal.TASKTYPENAME));
			}

			if (taskPrinc.has(OaTaskPrincipal.STATE)) {
				taskPrinci.setState(taskPrinc.getString(OaTaskPrincipal.STATE));
			}

			if (taskPrinc.has(OaTaskPrincipal.STATENAME)) {
				taskPrinci.setStateName(taskPrinc.getString(OaTaskPrincipal.STATENAME));
			}

			if (taskPrinc.has(OaTaskPrincipal.PLANNEDFINISHTIME)) {
				taskPrinci.setPlannedFinishTime(DateUtil
						.stringToDate(taskPrinc.getString(OaTaskPrincipal.PLANNEDFINISHTIME)));
			}

			if (taskPrinc.has(OaTaskPrincipal.SENDTIME)) {
				taskPrinci.setSendTime(DateUtil.stringToDate(taskPrinc
						.getString(OaTaskPrincipal.SENDTIME)));
			}

			if (taskPrinc.has(OaTaskPrincipal.TASKTITLE)) {
				taskPrinci.setTaskTitle(taskPrinc.getString(OaTaskPrincipal.TASKTITLE));
			}

			if (taskPrinc.has(OaTaskPrincipal.HANDLED)) {
				taskPrinci.setHandled(taskPrinc.getBoolean(OaTaskPrincipal.HANDLED));
			}

			if (taskPrinc.has(OaTaskPrincipal.PRINCIPAL)) {
				taskPrinci.setPrincipal(taskPrinc.getString(OaTaskPrincipal.PRINCIPAL));
			}

			if (taskPrinc.has(OaTaskPrincipal.PRINCIPALNAME)) {
				taskPrinci.setPrincipalName(taskPrinc.getString(OaTaskPrincipal.PRINCIPALNAME));
			}

			if (taskPrinc.has(OaTaskPrincipal.PLANTASK)) {
				taskPrinci.setPlanTask(taskPrinc.getBoolean(OaTaskPrincipal.PLANTASK));
			}

			if (taskPrinc.has(OaTaskPrincipal.CONTENT)) {
				taskPrinci.setContent(taskPrinc.getString(OaTaskPrincipal.CONTENT));
			}

			if (taskPrinc.has(OaTaskPrincipal.LATE)) {
				taskPrinci.setLate(taskPrinc.getBoolean(OaTaskPrincipal.LATE));
			}
			
			if (taskPrinc.has("senderGlobalId")) {
				taskPrinci.setSenderGlobalId(taskPrinc.getString("senderGlobalId"));
			}
			
			if (taskPrinc.has("principalGlobalId")) {
				taskPrinci.setPrincipalGlobalId(taskPrinc.getString("principalGlobalId"));
			}

		} catch (Exception e) {
		}
		return taskPrinci;
	}

	/**
	 * 获取下属的历史轨迹，只保留起止时间都有的记录
	 * 
	 * @param hisArray
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<MySubLocation> getMySubHisLoction(
			JSONArray hisArray) throws Exception {
		// No catch here: a malformed element or date makes the whole call throw to the caller.
		ArrayList<MySubLocation> hisSubLocation = new ArrayList<MySubLocation>();
		if (hisArray != null) {
			for (int i = 0; i < hisArray.length(); i++) {
				JSONObject subArray = hisArray.getJSONObject(i);
				MySubLocation subLocatin = new MySubLocation();
				if(subArray.has("id")){
					subLocatin.setSessionId(subArray.getString("id"));
				}
				// Start and end times are parsed independently, so a record can end up with only
				// one of them before the filter below.
				if(subArray.has("traceEndTime")){
					subLocatin.setEndTime(DateUtil.stringToDate(subArray.getString("traceEndTime")));
				}
				if(subArray.has("traceStartTime")){
					subLocatin.setStartTime(DateUtil.stringToDate(subArray.getString("traceStartTime")));
				}
				if(subArray.has("userName")){
					 subLocatin.setSubordinateName(subArray.getString("userName"));
				}
				if(subArray.has("imNumber")){
					subLocatin.setImNumber(subArray.getString("imNumber"));
				}
				// The duration text is computed before the filter and is null when either time is
				// missing.
				subLocatin.setDuration(duration(subLocatin.getStartTime(), subLocatin.getEndTime()));
				
				if(subLocatin.getStartTime()!=null&&subLocatin.getEndTime()!=null){
					hisSubLocation.add(subLocatin);
				}
				
				
			}
		}

		return hisSubLocation;
	}
	
	  public static String duration(Date startTime,Date endTime)throws Exception{
      	// Returns null when either date is missing; otherwise the gap in milliseconds, end minus
      	// start, is formatted by duration(long).
      	if(startTime==null||endTime==null){
      		return null;
      	}else{
      		return duration(endTime.getTime()-startTime.getTime());
      	}
      }
	  
	  /**
	     * 分钟计数
	     * 
	     * @param duration
	     * @return
	     */
	    public static String duration(long duration) {
	    	// Integer division gives whole minutes. 7,500,000 ms is 125 minutes and yields
	    	// "2小时5分钟" (2 hours 5 minutes), and 150,000 ms is 2 minutes and yields "2分钟". 90,000
	    	// ms is 1 minute and falls in the first branch, "1分钟内" (within a minute), as does any
	    	// negative gap.
	    	long minte=duration/1000/60;
	    	 if (minte <= 1) {
	             return "1分钟内";
	         } else if(minte > 1&& minte< 60){
	    		 return minte+"分钟";
	    	 }else {
	             return (minte / 60) + "小时" + (minte % 60) + "分钟";
	         }

	   }
	    public static String stopDuration(long duration) {
	    	// Uses the same minute buckets as duration(long) with shorter unit words, but one
	    	// minute or less yields "0". For example, 3,600,000 ms is 60 minutes and gives "1时0分".
	    	long minte=duration/1000/60;
	    	 if (minte <= 1) {
	             return "0";
	         } else if(minte > 1&& minte< 60){
	    		 return minte+"分";
	    	 }else {
	             return (minte / 60) + "时" + (minte % 60) + "分";
	         }

	   }

	public static MyDailycalendarStater getMyDailyCalendarState(
			JSONObject calendarPlan) {
		// Reads the single "workItem" object into a one-element calendar list and copies the
		// plan's state, type and late-submission flag as strings. The result is logged under the
		// "follows" tag and is never null.
		MyDailycalendarStater calendar = new MyDailycalendarStater();

		try {
			boolean success = calendarPlan.getBoolean("success");
			if (success) {
				if (calendarPlan.has("messages")) {
					JSONObject messagesObj = calendarPlan
							.getJSONObject("messages");
					if (messagesObj.has("workItem")) {
						JSONObject workObj = messagesObj
								.getJSONObject("workItem");
						ArrayList<MyCalendar> cals = new ArrayList<MyCalendar>();
						// getCalendar catches its own errors, so a malformed work item still
						// yields a partly filled entry.
						MyCalendar daliCalendar = getCalendar(workObj);
						cals.add(daliCalendar);
						calendar.setCalendarList(cals);
					}
					if (messagesObj.has("plan")) {
						JSONObject planObj=messagesObj.getJSONObject("plan");
						if(planObj.has("stateName")){
							String state=planObj.getString("stateName");
							calendar.setStateName(state);
						}
						if(planObj.has("state")){
							String states=planObj.getString("state");
							calendar.setState(states);
						}
						if(planObj.has("typeName")){
							String typeName=planObj.getString("typeName");
							calendar.setTypeName(typeName);
						}
						if(planObj.has("type")){
							String typenames=planObj.getString("type");
							calendar.setType(typenames);
						}
						if(planObj.has("submissionLate")){
							String dailycalStatic=planObj.getString("submissionLate");
							calendar.setSubmissionLate(dailycalStatic);
						}	
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("follows", "###" + calendar.toString());
		return calendar;
	}





	/**
	 * 根据JSONoBject获取MyDailyCalendar
	 * 
	 * @param json
	 * @return
	 */
	public static MyDailyCalendar getMyDailyCalendar(JSONObject json) {
		// The calendar list is attached even when success is false or messages is missing. Callers
		// therefore get an empty list rather than none, unless an exception occurs first.
		MyDailyCalendar myDailyCalendar = new MyDailyCalendar();
		ArrayList<MyCalendar> myCalendarList = new ArrayList<MyCalendar>();
		try {
			// Both conditions must hold. A reply with success true but no messages skips the block
			// and still gets the empty list.
			if (json.getBoolean("success") && json.has("messages")) {
				JSONObject foll = json.getJSONObject("messages");
				if (foll.has("stateName")) {
					String stateName = foll.getString("stateName");
					myDailyCalendar.setStateName(stateName);
				}

				if (foll.has("state")) {
					String state = foll.getString("state");
					myDailyCalendar.setState(state);
				}

				if (foll.has("typeName")) {
					String typeName = foll.getString("typeName");
					myDailyCalendar.setTypeName(typeName);
				}

				if (foll.has("type")) {
					String type = foll.getString("type");
					myDailyCalendar.setType(type);
				}
				if (foll.has("remark")) {

					String remark = foll.getString("remark");
					myDailyCalendar.setRemark(remark);
				}

				if (foll.has("reason")) {
					String reason = foll.getString("reason");
					myDailyCalendar.setReason(reason);
				}

				if (foll.has("submissionLate")) {
					String submissionLate = foll.getString("submissionLate");
					myDailyCalendar.setSubmissionLate(submissionLate);
				}

				if (foll.has("workItems")) {
					JSONArray jsonArray = foll.getJSONArray("workItems");
					if (jsonArray != null && jsonArray.length() > 0) {
						int length = jsonArray.length();
						for (int i = 0; i < length; i++) {
							JSONObject jObject = (JSONObject) jsonArray.get(i);
							// Each work item goes through getCalendar, which catches its own
							// errors, so a bad item is kept partly filled instead of ending the
							// loop.
							MyCalendar myCalendar = getCalendar(jObject);
							myCalendarList.add(myCalendar);
						}
					}
				}

			}
			myDailyCalendar.setMyClaendarList(myCalendarList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return myDailyCalendar;
	}

	/**
	 * 封装录入日历
	 * 
	 * @param jObject
	 * @return MyCalendar
	 */
	public static MyCalendar getCalendar(JSONObject jObject) {
		// Fields are copied key by key in one try block. A non-numeric id, progress or time value
		// stops the copy, and the calendar is returned with only the earlier fields.
		MyCalendar calendar = new MyCalendar();

		try {

			if (jObject.has("id")) {
				String id = jObject.getString("id");
				calendar.setId(Long.parseLong(id));
			}

			if (jObject.has("subject")) {
				String subject = jObject.getString("subject");
				calendar.setSubject(subject);
			}

			if (jObject.has("content")) {
				String content = jObject.getString("content");
				calendar.setContent(content);
			}

			if (jObject.has("progress")) {

				String progress = jObject.getString("progress");
				Long pr = Long.parseLong(progress);

				// Progress is collapsed to three levels: 0 stays 0, 1 to 99 becomes 50, and 100
				// stays 100. Values outside 0 to 100, such as 120 or -5, leave progress unset.
				if (pr == 0l) {
					calendar.setProgress(0l);
				} else if (pr > 0 && pr < 100) {
					calendar.setProgress(50l);
				} else if (pr == 100l) {
					calendar.setProgress(100l);
				}
			}

			if (jObject.has("plannedTimeUsed")) {
				String plannedTimeUsed = jObject.getString("plannedTimeUsed");
				Long plannedTimeUsedLong = Long.parseLong(plannedTimeUsed);
				calendar.setPlannedTimeUsed(plannedTimeUsedLong);
			}

			if (jObject.has("actualTimeUsed")) {
				String actualTimeUsed = jObject.getString("actualTimeUsed");
				Long actualTimeUsedLong = Long.parseLong(actualTimeUsed);
				calendar.setActualTimeUsed(actualTimeUsedLong);
			}

			if (jObject.has("score")) {
				String score = jObject.getString("score");
				calendar.setScore(Long.parseLong(score));
			}

			if (jObject.has("remark")) {
				String remark = jObject.getString("remark");
				calendar.setRemark(remark);
			}

			if (jObject.has("markCancel")) {
				String markCancel = jObject.getString("markCancel");
				boolean booleanMarkCancel = Boolean.parseBoolean(markCancel);
				calendar.setMarkCancel(booleanMarkCancel);
			}

			if (jObject.has("stateName")) {
				String stateName = jObject.getString("stateName");
				calendar.setStateName(stateName);
			}

			if (jObject.has("state")) {
				String state = jObject.getString("state");
				calendar.setState(state);
			}

			if (jObject.has("typeName")) {
				String typeName = jObject.getString("typeName");
				calendar.setTypeName(typeName);
			}

			if (jObject.has("type")) {
				String type = jObject.getString("type");
				calendar.setType(type);
			}

			if (jObject.has("originWorkItemId")) {
				String originWorkItemId = jObject.getString("originWorkItemId");
				calendar.setOriginWorkItemId(originWorkItemId);
			}

			if (jObject.has("markCancel")) {
				boolean markCancel = jObject.getBoolean("markCancel");
				calendar.setMarkCancel(markCancel);
			}

			if (jObject.has("rescheduleDate")) {
				// rescheduleDate uses the explicit "yyyy-MM-dd" pattern and is stored as the next
				// plan date.
				Date date = DateUtil.stringToDate(
						jObject.getString("rescheduleDate"), "yyyy-MM-dd");
				calendar.setNextPlanDate(date);
			}

			if (jObject.has("routineWork")) {
				boolean routineWork = jObject.getBoolean("routineWork");
				calendar.setRoutineWork(routineWork);
			}

			if (jObject.has("forceFinish")) {
				boolean forceFinish = jObject.getBoolean("forceFinish");
				calendar.setForceFinish(forceFinish);
			}

			if (jObject.has("reportItem")) {
				boolean reportItem = jObject.getBoolean("reportItem");
				calendar.setReportItem(reportItem);
			}
			// reportItems is a separate array from the reportItem flag above; each element becomes
			// a ReportItem in server order.
			if (jObject.has("reportItems")) {
				// id must be numeric text for Long.parseLong, or the loop ends and the report list
				// is never attached.
				ArrayList<ReportItem> reportItems = new ArrayList<ReportItem>();
				JSONArray lisArr = jObject.getJSONArray("reportItems");
				for (int i = 0; i < lisArr.length(); i++) {
					JSONObject jo = lisArr.getJSONObject(i);
					ReportItem reportItem = new ReportItem();
					if (jo.has("id")) {
						reportItem.setId(Long.parseLong(jo.getString("id")));
					}

					if (jo.has("valueType")) {
						reportItem.setValueType(jo.getString("valueType"));
					}

					if (jo.has("name")) {
						reportItem.setName(jo.getString("name"));
					}

					if (jo.has("value")) {
						reportItem.setValue(jo.getString("value"));
					}

					if (jo.has("description")) {
						reportItem.setDescription(jo.getString("description"));
					}

					reportItems.add(reportItem);
				}
				calendar.setReportList(reportItems);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return calendar;

	}

	/**
	 * 根据JsonObject获取List<SyreniaUser>
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<SyreniaUser> getSyreniaUserList(JSONObject json) {
		// Users whose parsed id is empty are skipped, so entries without an id never reach the
		// list.
		ArrayList<SyreniaUser> list = new ArrayList<SyreniaUser>();
		try {
			if (json.getBoolean("success") && json.has("messages")) {
				JSONArray arr = json.getJSONArray("messages");
				if (arr != null && arr.length() > 0) {
					int length = arr.length();
					for (int i = 0; i < length; i++) {
						JSONObject jObject = (JSONObject) arr.get(i);
						SyreniaUser item = getSyreniaUser(jObject);
						// getSyreniaUser always returns an object, so the null check never filters
						// anything out; the id test does the filtering.
						if (item == null || TextUtils.isEmpty(item.id)) {
							continue;
						}
						list.add(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据JSONOBJECT获取ExsysUser
	 * 
	 * @param j
	 * @return
	 */
	public static SyreniaUser getSyreniaUser(JSONObject j) {
		// SyreniaUser fields are public and assigned directly. A failing key ends the copy, and
		// the partly filled user is returned.
		SyreniaUser item = new SyreniaUser();
		try {
			if (j.has("name"))
				item.name = j.getString("name");
			if (j.has("mobile"))
				item.mobile = j.getString("mobile");
			if (j.has("sex")) {
				// Any sex value other than the Male enum's text maps to Female, including unknown
				// or empty strings.
				item.sex = j.getString("sex").equals(SexEnum.Male.toString()) ? SexEnum.Male
						: SexEnum.Female;
			}
			if (j.has("sexName")) {
				item.sexName = j.getString("sexName");
			}
			if (j.has("valid")) {
				item.valid = j.getBoolean("valid");
			}
			if (j.has("organizationName")) {
				item.organizationName = j.getString("organizationName");
			}
			if (j.has("state")) {
				String state = j.getString("state");
				// The state text is matched to the enum and given a numeric stateId: NORMAL is 0,
				// WAITING is 1 and STOPPED is 2. Any other text leaves both fields at their
				// defaults.
				if (state.equals(SyreniaUserStateEnum.NORMAL.toString())) {
					item.state = SyreniaUserStateEnum.NORMAL;
					item.stateId = 0;
				} else if (state.equals(SyreniaUserStateEnum.WAITING.toString())) {
					item.state = SyreniaUserStateEnum.WAITING;
					item.stateId = 1;
				} else if (state.equals(SyreniaUserStateEnum.STOPPED.toString())) {
					item.state = SyreniaUserStateEnum.STOPPED;
					item.stateId = 2;
				}
			}
			if (j.has("job")) {
				item.job = j.getInt("job");
			}
			if (j.has("globalId")) {
				item.globalId = j.getString("globalId");
			}
			if (j.has("jobName")) {
				item.jobName = j.getString("jobName");
			}
			if (j.has("id")) {
				item.id = j.getString("id");
			}
			if (j.has("organization")) {
				item.organization = j.getInt("organization");
			}
			if (j.has("email")) {
				item.email = j.getString("email");
			}
			if (j.has("stateName")) {
				item.stateName = j.getString("stateName");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * 根据JSONOBJECT获取当前Sign
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static Sign getCurrentDateSign(JSONObject json) throws Exception {

		// Returns null when success is false or the reply cannot be read, an empty Sign when
		// success is true but messages is absent, and the parsed sign otherwise. The declared
		// exception never escapes, because the catch prints it.
		Sign sign = null;
		try {
			if (json.getBoolean("success")) {
				if (json.has("messages")) {
					// getSign throws on bad data, and that exception lands in the catch here, so a
					// malformed sign also comes back as null.
					sign = getSign(json.getJSONObject("messages"));
				} else {
					sign = new Sign();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

	/**
	 * 解析签到记录及其签入、签出信息
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static Sign getSign(JSONObject json) throws Exception {

		// The id is read first because the sign-in and sign-out parts below copy it; without an id
		// they receive the Sign's default id. There is no catch, so a bad date, number or photoId
		// throws to the caller.
		Sign sign = new Sign();
		if (json.has("id"))
			sign.setSignId(json.getLong("id"));
		if (json.has("userName"))
			sign.setName(json.getString("userName"));
		if (json.has("signDate"))
			sign.setSignDate(DateUtil
					.stringToDate(json.getString("signDate")));
		if (json.has("userGlobalId"))
			sign.setImNumber(json.getString("userGlobalId"));
		if (json.has("userId"))
			sign.setUserId(json.getString("userId"));

		// The sign-in object is optional, and a sign with no sign-in leaves that part unset.
		if (json.has("signIn")) {
			JSONObject jo = json.getJSONObject("signIn");
			SignInOut sin = new SignInOut();
			sin.setSignId(sign.getSignId());
			if (jo.has("place"))
				sin.setPlace(jo.getString("place"));
			if (jo.has("signTime"))
				sin.setSignTime(DateUtil.stringToDate(jo.getString("signTime")));
			if (jo.has("remark"))
				sin.setRemark(jo.getString("remark"));
			// Uses the same scaling as getSubSign: 31.25 is stored as 31250000.
			if (jo.has("x"))
				sin.setX((int) (jo.getDouble("x") * 1e6));
			if (jo.has("y"))
				sin.setY((int) (jo.getDouble("y") * 1e6));
			if (jo.has("photoId"))
				sin.setPhotoId(UUID.fromString(jo.getString("photoId")));
			// The sign type is set by which key held the object, not read from the reply.
			sin.setSignType(SignType.signIn);
			sign.setSignIn(sin);
		}
		// The sign-out object is parsed exactly like sign-in, with its own SignInOut instance.
		if (json.has("signOut")) {
			JSONObject jo = json.getJSONObject("signOut");
			SignInOut sout = new SignInOut();
			sout.setSignId(sign.getSignId());
			if (jo.has("place"))
				sout.setPlace(jo.getString("place"));
			if (jo.has("signTime"))
				sout.setSignTime(DateUtil
						.stringToDate(jo.getString("signTime")));
			if (jo.has("remark"))
				sout.setRemark(jo.getString("remark"));
			if (jo.has("x"))
				sout.setX((int) (jo.getDouble("x") * 1e6));
			if (jo.has("y"))
				sout.setY((int) (jo.getDouble("y") * 1e6));
			if (jo.has("photoId"))
				sout.setPhotoId(UUID.fromString(jo.getString("photoId")));
			sout.setSignType(SignType.signOut);
			sign.setSignOut(sout);
		}
		return sign;
	}

	/**
	 * 根据JSONOBJECT获取下属的Calendra
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<MySuboridCalendar> getSingMySuboridCalendar(
			JSONObject json) {
		// Each element goes through getSubCalendar, which never returns null. The list length
		// therefore matches the messages array unless an element is not an object.
		ArrayList<MySuboridCalendar> mySuboridCalendarList = new ArrayList<MySuboridCalendar>();

		try {
			if (json.getBoolean("success") && json.has("messages")) {
				JSONArray follArr = json.getJSONArray("messages");
				if (follArr != null && follArr.length() > 0) {
					int length = follArr.length();
					for (int i = 0; i < length; i++) {
						JSONObject jObject = (JSONObject) follArr.get(i);
						MySuboridCalendar suboridCalendar = getSubCalendar(jObject);
						mySuboridCalendarList.add(suboridCalendar);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mySuboridCalendarList;

	}

	/**
	 * 封装录入日历
	 * 
	 * @param jObject
	 * @return MySuboridCalendar
	 */
	public static MySuboridCalendar getSubCalendar(JSONObject jObject) {
		// Numeric fields are parsed with Integer.parseInt. When a key is absent, the constant
		// -2147483647 is stored instead, a value distinct from an ordinary 0.
		MySuboridCalendar calendar = new MySuboridCalendar();
		try {
			if (jObject.has("id")) {
				String id = jObject.getString("id");
				calendar.setId(Long.parseLong(id));
			}

			if (jObject.has("subject")) {
				String subject = jObject.getString("subject");
				calendar.setSubject(subject);
			}

			if (jObject.has("content")) {
				String content = jObject.getString("content");
				calendar.setContent(content);
			}

			if (jObject.has("plannedTimeUsed")) {
				String plannedTimeUsed = jObject.getString("plannedTimeUsed");
				calendar.setPlannedTimeUsed(Integer.parseInt(plannedTimeUsed));
			} else {
				// The same constant is written in every else branch below, for progress,
				// actualTimeUsed, score and superScore.
				calendar.setPlannedTimeUsed(-2147483647);
			}

			if (jObject.has("stateName")) {
				String stateName = jObject.getString("stateName");
				calendar.setStateName(stateName);
			}

			if (jObject.has("progress")) {
				String progress = jObject.getString("progress");
				calendar.setProgress(Integer.parseInt(progress));
			} else {
				calendar.setProgress(-2147483647);
			}

			if (jObject.has("actualTimeUsed")) {
				String actualTimeUsed = jObject.getString("actualTimeUsed");
				calendar.setActualTimeUsed(Integer.parseInt(actualTimeUsed));
			} else {
				calendar.setActualTimeUsed(-2147483647);
			}

			if (jObject.has("typeName")) {
				String typeName = jObject.getString("typeName");
				calendar.setTypeName(typeName);
			}

			if (jObject.has("score")) {
				String score = jObject.getString("score");
				calendar.setScore(Integer.parseInt(score));
			} else {
				calendar.setScore(-2147483647);
			}

			if (jObject.has("remark")) {
				String remark = jObject.getString("remark");
				calendar.setRemark(remark);
			}

			if (jObject.has("superScore")) {
				String superScore = jObject.getString("superScore");
				calendar.setSuperScore(Integer.parseInt(superScore));
			} else {
				calendar.setSuperScore(-2147483647);
			}

			if (jObject.has("superRemark")) {
				String superRemark = jObject.getString("superRemark");
				calendar.setSuperRemark(superRemark);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return calendar;

	}

	/**
	 * 根据JSONOBJECT获取下属的日志
	 * 
	 * @param json
	 * @return
	 */
	public static HashMap<String, Object> getSubDailyCalendarList(JSONObject json) {
		// Both "user" and "workItems" must be arrays. If either is missing it throws, the catch
		// fires and the map comes back empty. "suboridcalendar" and "parent" are put only on
		// success, so callers must expect them to be absent.
		HashMap<String, Object> map = new HashMap<String, Object>();
		ArrayList<MySuboridCalendar> calendarList = new ArrayList<MySuboridCalendar>();
		ArrayList<String[]> personList = new ArrayList<String[]>();
		try {
			if (json.getBoolean("success") && json.has("messages")) {
				JSONObject jsonObject = json.getJSONObject("messages");
				// Both arrays are fetched before either loop runs, so a missing workItems key also
				// discards the user list.
				JSONArray personArr = jsonObject.getJSONArray("user");
				JSONArray follArr = jsonObject.getJSONArray("workItems");
				if (personArr != null && personArr.length() > 0) {
					int length = personArr.length();
					for (int i = 0; i < length; i++) {
						JSONObject jObject = (JSONObject) personArr.get(i);
						// Each subordinate becomes a String[3] holding the id and name in slots 0
						// and 1.
						String[] person = getSubFollowUpParent(jObject);
						personList.add(person);
					}

				}

				if (follArr != null && follArr.length() > 0) {
					int length = follArr.length();
					for (int i = 0; i < length; i++) {
						JSONObject jObject = (JSONObject) follArr.get(i);
						MySuboridCalendar calendar = getSubCalendar(jObject);
						calendarList.add(calendar);
					}
				}

				map.put("suboridcalendar", calendarList);
				map.put("parent", personList);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;

	}

	/**
	 * 根据JSONOBJECT获取下属的跟进计划
	 * 
	 * @param json
	 * @return
	 */
	public static HashMap<String, Object> getSubDailyFollowUpList(JSONObject json) {
		// Same shape as getSubDailyCalendarList, but the second array is "followup" and its items
		// go through getSubFollowUp. Results are stored under "follow" and "parent".
		HashMap<String, Object> map = new HashMap<String, Object>();
		ArrayList<SunFollow> follList = new ArrayList<SunFollow>();
		ArrayList<String[]> personList = new ArrayList<String[]>();
		try {
			if (json.getBoolean("success") && json.has("messages")) {
				JSONObject jsonObject = json.getJSONObject("messages");
				JSONArray personArr = jsonObject.getJSONArray("user");
				// A reply without "followup" throws here, before any person is parsed, so the map
				// stays empty.
				JSONArray follArr = jsonObject.getJSONArray("followup");
				if (personArr != null && personArr.length() > 0) {
					int length = personArr.length();
					for (int i = 0; i < length; i++) {
						JSONObject jObject = (JSONObject) personArr.get(i);
						String[] person = getSubFollowUpParent(jObject);
						personList.add(person);
					}

				}

				if (follArr != null && follArr.length() > 0) {
					int length = follArr.length();
					for (int i = 0; i < length; i++) {
						JSONObject jObject = (JSONObject) follArr.get(i);
						SunFollow followUp = getSubFollowUp(jObject);
						follList.add(followUp);
					}
				}

				map.put("follow", follList);
				map.put("parent", personList);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;

	}

	/**
	 * 分析下属id和名字
	 * 
	 * @param jObject
	 * @return
	 */
	public static String[] getSubFollowUpParent(JSONObject jObject) {
		// The array has three slots, but only index 0 (id) and index 1 (name) are filled; index 2
		// is always null.
		String pa[] = new String[3];
		try {
			if (jObject.has("id")) {
				String id = jObject.getString("id");
				pa[0] = id;
			}

			if (jObject.has("name")) {
				String name = jObject.getString("name");
				pa[1] = name;
			}

		} catch (Exception e) {
		}

		return pa;
	}

	/**
	 * 解析月跟进计划下属跟进计划
	 * 
	 * @param jObject
	 * @return
	 */
	public static SunFollow getSubFollowUp(JSONObject jObject) {
		// All values, dates included, are kept as strings. "customer" and "contact" supply the
		// linked ids. Errors are printed, and the partly filled object is returned.
		SunFollow followUp = new SunFollow();
		try {
			if (jObject.has("id")) {
				String id = jObject.getString("id");
				followUp.setId(id);
			}

			if (jObject.has("contactName")) {
				String name = jObject.getString("contactName");
				followUp.setContactName(name);
			}

			if (jObject.has("customerName")) {
				String customerName = jObject.getString("customerName");
				followUp.setCustomerName(customerName);
			}

			if (jObject.has("contactDate")) {
				String contactDate = jObject.getString("contactDate");
				followUp.setContactdate(contactDate);
			}

			if (jObject.has("contactMethodName")) {
				String contactMethodName = jObject
						.getString("contactMethodName");
				followUp.setContactmethodName(contactMethodName);
			}

			if (jObject.has("contactTypeName")) {
				String contactTypeName = jObject.getString("contactTypeName");
				followUp.setContacttypeName(contactTypeName);
			}

			if (jObject.has("content")) {
				String content = jObject.getString("content");
				followUp.setContent(content);
			}
			if (jObject.has("feedback")) {

				String feedback = jObject.getString("feedback");
				followUp.setFeedback(feedback);
			}

			if (jObject.has("createUserName")) {

				String createuser = jObject.getString("createUserName");
				followUp.setCreateuser(createuser);
			}

			if (jObject.has("createUser")) {
				String createuserName = jObject.getString("createUser");
				followUp.setCreateuserName(createuserName);
			}

			if (jObject.has("createDate")) {

				String createdate = jObject.getString("createDate");
				followUp.setCreatedate(createdate);
			}
			if (jObject.has("nextFollowupContent")) {
				String nextFollowupContent = jObject
						.getString("nextFollowupContent");
				followUp.setNextFollowupContent(nextFollowupContent);
			}
			if (jObject.has("nextFollowupDate")) {
				String nextFollowupDate = jObject.getString("nextFollowupDate");
				followUp.setNextFollowupDate(nextFollowupDate);
			}
			if (jObject.has("customer")) {
				String customerId = jObject.getString("customer");
				followUp.setCustomerId(customerId);
			}

			if (jObject.has("contact")) {
				String conactId = jObject.getString("contact");
				followUp.setContactId(conactId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return followUp;
	}

	/**
	 * 解析联系记录JSONArray
	 * 
	 * @param jArray
	 * @return
	 */
	public static ArrayList<FollowUp> getFollowUpList(
			JSONArray jArray) {
		// A null or empty array gives an empty list. Each element is parsed by getFollowUp, and a
		// non-object element ends the loop.
		ArrayList<FollowUp> list = new ArrayList<FollowUp>();
		try {
			if (jArray != null && jArray.length() > 0) {

				int length = jArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jObject = (JSONObject) jArray.get(i);
					FollowUp followUp = getFollowUp(jObject);
					list.add(followUp);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}




    public static FollowUp getFollowUp(JSONObject jObject) {
        // The reply can use two spellings of the same data. contactId, followupContent and
        // followupDate are checked after contact, content and contactDate, so when both forms are
        // present the later ones overwrite the earlier values.
        FollowUp followUp = new FollowUp();
        try {
            if (jObject.has("id"))
                followUp.setId(jObject.getLong("id"));
            if (jObject.has("contact"))
                followUp.setContact(jObject.getLong("contact"));
            if (jObject.has("contactName"))
                followUp.setContactName(jObject.getString("contactName"));
            if (jObject.has("customerName"))
                followUp.setCustomerName(jObject.getString("customerName"));
            if (jObject.has("customer"))
                followUp.setCustomer(jObject.getLong("customer"));
            // contactDate is parsed with DateUtil's default pattern, unlike the daily lists, which
            // pass "yyyy-MM-dd".
            if (jObject.has("contactDate"))
                followUp.setContactDate(DateUtil.stringToDate(jObject.getString("contactDate")));

            if (jObject.has("contactMethod"))
                followUp.setContactMethod(jObject.getLong("contactMethod"));

            if (jObject.has("contactMethodName"))
                followUp.setContactMethodName(jObject.getString("contactMethodName"));

            if (jObject.has("content"))
                followUp.setContent(jObject.getString("content"));


            if (jObject.has("feedback"))
                followUp.setFeedback(jObject.getString("feedback"));


            if (jObject.has("createUserName"))
                followUp.setCreateUserName(jObject.getString("createUserName"));


            if (jObject.has("createDate"))
                followUp.setCreateDate(DateUtil.stringToDate(jObject.getString("createDate")));

            if (jObject.has("nextFollowupContent"))
                followUp.setNextFollowupContent(jObject.getString("nextFollowupContent"));


            if (jObject.has("nextFollowupDate"))
                followUp.setNextFollowupDate(DateUtil.stringToDate(jObject.getString("nextFollowupDate")));

            // This overwrites the contact id set from "contact" above when both keys exist.
            if (jObject.has("contactId"))
                followUp.setContact(jObject.getLong("contactId"));

            if (jObject.has("followupContent"))
                followUp.setContent(jObject.getString("followupContent"));

            if (jObject.has("followupDate"))
                followUp.setContactDate(DateUtil.stringToDate(jObject.getString("followupDate")));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return followUp;
    }

    public static ArrayList<DepartDailyPlan> getSubDailyPlanList(JSONArray jArray) {
        // A null array throws on length(), and the catch returns an empty list. Each entry's
        // creation date uses "yyyy-MM-dd", and entries without a userId are dropped after parsing.
        ArrayList<DepartDailyPlan> list = new ArrayList<>();
        try {

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObg = jArray.getJSONObject(i);
                DepartDailyPlan dailyPlan = new DepartDailyPlan();

                if (jObg.has("userId"))
                    dailyPlan.setCreateUsetId(jObg.getString("userId"));
                if (jObg.has("userGlobalId"))
                    dailyPlan.setUserGlobalId(jObg.getString("userGlobalId"));
                if (jObg.has("userName"))
                    dailyPlan.setCreateUserName(jObg.getString("userName"));
                if (jObg.has("createDate"))
                    dailyPlan.setCreateTime(DateUtil.stringToDate(jObg.getString("createDate"), "yyyy-MM-dd"));
                if (jObg.has("orgName"))
                    dailyPlan.setDepartment(jObg.getString("orgName"));
                if (jObg.has("absent"))
                    dailyPlan.setAbsentCount(jObg.getInt("absent"));


                // Plan items go through getItemPlan, which throws on bad data; that ends the whole
                // loop through the outer catch.
                if (jObg.has("items")) {
                    ArrayList<Plan> plans = new ArrayList<Plan>();

                    JSONArray jsonArray = jObg.getJSONArray("items");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject o = jsonArray.getJSONObject(j);
                        Plan plan = getItemPlan(o);

                        // Plans whose id did not parse are left out.
                        if (plan != null && plan.getId() != null)
                            plans.add(plan);

                    }
                    dailyPlan.setDailyPlans(plans);
                }

                // Comments go through getComments(JSONArray), which keeps only comments that have
                // an id.
                if (jObg.has("comments"))
                    dailyPlan.setDailyComments(getComments(jObg.getJSONArray("comments")));

                // The flag is cleared on every parsed entry, before the userId filter below.
                dailyPlan.setAllNotSubmite(false);

                if (!TextUtils.isEmpty(dailyPlan.getCreateUsetId()))
                    list.add(dailyPlan);


            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<DepartDailyPaper> getSubDailyPaperList(JSONArray jArray) {
        // Uses getSubDailyPaper, which throws instead of catching. The first bad entry therefore
        // ends the loop, and the papers collected so far are returned.
        ArrayList<DepartDailyPaper> list = new ArrayList<DepartDailyPaper>();
        try {


            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObg = jArray.getJSONObject(i);
                DepartDailyPaper paper = getSubDailyPaper(jObg);

                // Papers without a creator id are dropped.
                if (!TextUtils.isEmpty(paper.getCreateUsetId()))
                    list.add(paper);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static DepartDailyPaper getBoxPaper(JSONObject jsonObject) throws Exception {
        // Returns null when success is false or messages is absent; otherwise it builds one paper
        // from messages. Exceptions are not caught.
        DepartDailyPaper paper = null;
        if (jsonObject.getBoolean("success")) {


            // The paper object exists only inside this branch, so any return value other than null
            // means messages was present.
            if (jsonObject.has("messages")) {
                paper = new DepartDailyPaper();
                JSONObject o = jsonObject.getJSONObject("messages");

                if (o.has("userName"))
                    paper.setCreateUserName(o.getString("userName"));
                if (o.has("globalId"))
                    paper.setUserGlobalId(o.getString("globalId"));

                if (o.has("userId"))
                    paper.setCreateUsetId(o.getString("userId"));

                if (o.has("orgName"))
                    paper.setDepartment(o.getString("orgName"));

                // Paper items here have no createTime key, unlike getSubDailyPaper.
                if (o.has("items")) {
                    ArrayList<DailyPaper> dailyPapers = new ArrayList<DailyPaper>();
                    JSONArray jsonArray = o.getJSONArray("items");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject itemPaper = jsonArray.getJSONObject(j);
                        DailyPaper item = new DailyPaper();

                        if (itemPaper.has("id"))
                            item.setId(itemPaper.getLong("id"));
                        if (itemPaper.has("item"))
                            item.setContent(itemPaper.getString("item"));

                        // Items with empty text are dropped.
                        if (!TextUtils.isEmpty(item.getContent()))
                            dailyPapers.add(item);
                    }


                    paper.setDailyPapers(dailyPapers);
                }


                if (o.has("comments"))
                    paper.setDailyComments(getComments(o.getJSONArray("comments")));


                // The paper date is the first comment's refId, parsed with "yyyy-MM-dd". The reply
                // must therefore include at least one comment whose refId is such a date, and with
                // no comments this line throws.
                Date paperDate = DateUtil.stringToDate(paper.getDailyComments().get(0).getRefId(), "yyyy-MM-dd");
                paper.setCreateTime(paperDate);

            }

        }
        return paper;
    }


    public static DepartDailyPlan getBoxPlan(JSONObject jsonObject) throws Exception {
        // Mirror of getBoxPaper for a plan: items go through getItemPlan, and only plans with an
        // id are kept.
        DepartDailyPlan plan = null;
        if (jsonObject.getBoolean("success")) {


            if (jsonObject.has("messages")) {
                plan = new DepartDailyPlan();
                JSONObject o = jsonObject.getJSONObject("messages");

                if (o.has("userName"))
                    plan.setCreateUserName(o.getString("userName"));
                if (o.has("globalId"))
                    plan.setUserGlobalId(o.getString("globalId"));
                if (o.has("userId"))
                    plan.setCreateUsetId(o.getString("userId"));

                if (o.has("orgName"))
                    plan.setDepartment(o.getString("orgName"));

                // A plan item that getItemPlan cannot parse throws out of this method.
                if (o.has("items")) {
                    ArrayList<Plan> plans = new ArrayList<Plan>();
                    JSONArray jsonArray = o.getJSONArray("items");
                    for (int j = 0; j < jsonArray.length(); j++) {

                        JSONObject ob = jsonArray.getJSONObject(j);
                        Plan plan1 = getItemPlan(ob);

                        if (plan1 != null && plan1.getId() != null)
                            plans.add(plan1);

                    }
                    plan.setDailyPlans(plans);
                }


                if (o.has("comments"))
                    plan.setDailyComments(getComments(o.getJSONArray("comments")));

                // As in getBoxPaper, the date comes from the first comment's refId, so at least
                // one comment is required.
                Date planDate = DateUtil.stringToDate(plan.getDailyComments().get(0).getRefId(), "yyyy-MM-dd");
                plan.setCreateTime(planDate);

            }

        }
        return plan;
    }

    public static WeeklyPaper getBoxWeek(JSONObject jsonObject) throws Exception {

        // Parses messages with getItemWeeklyPaper. It then takes the owner's id, name and global
        // id from the first comment's subject-owner fields, replacing any userId, userName or
        // userGlobalId already read. A reply without comments throws here.
        WeeklyPaper weeklyPaper = null;
        if (jsonObject.getBoolean("success")) {



            if (jsonObject.has("messages")) {
                JSONObject o = jsonObject.getJSONObject("messages");
                // getItemWeeklyPaper sets comments only when the key is present; the lines below
                // depend on it.
                weeklyPaper = getItemWeeklyPaper(o);

                weeklyPaper.setCreateUserId(weeklyPaper.getDailyComments().get(0).getSubjectOwnerId());
                weeklyPaper.setCreateUserName(weeklyPaper.getDailyComments().get(0).getSubjectOwnerName());
                weeklyPaper.setUserGlobalId(weeklyPaper.getDailyComments().get(0).getSubjectOwnerGlobalId()
                );


            }

        }
        return weeklyPaper;
    }


    public static DepartDailyPaper getSubDailyPaper(JSONObject jObg) throws Exception {
        // Fills the paper from one subordinate entry. Date-only fields use "yyyy-MM-dd", while
        // item createTime uses DateUtil's default pattern. Nothing is caught, so a bad value
        // throws to the caller.
        DepartDailyPaper paper = new DepartDailyPaper();


        if (jObg.has("userId"))
            paper.setCreateUsetId(jObg.getString("userId"));
        if (jObg.has("userGlobalId"))
            paper.setUserGlobalId(jObg.getString("userGlobalId"));

        if (jObg.has("userName"))
            paper.setCreateUserName(jObg.getString("userName"));
        if (jObg.has("createDate"))
            paper.setCreateTime(DateUtil.stringToDate(jObg.getString("createDate"), "yyyy-MM-dd"));
        if (jObg.has("orgName"))
            paper.setDepartment(jObg.getString("orgName"));
        if (jObg.has("absent"))
            paper.setAbsentCount(jObg.getInt("absent"));


        // Items are collected into a fresh list that replaces the paper's list only when the key
        // exists.
        if (jObg.has("items")) {
            ArrayList<DailyPaper> dailyPapers = new ArrayList<DailyPaper>();

            JSONArray jsonArray = jObg.getJSONArray("items");
            for (int j = 0; j < jsonArray.length(); j++) {

                JSONObject jsonObject = jsonArray.getJSONObject(j);
                DailyPaper item = new DailyPaper();


                if (jsonObject.has("id"))
                    item.setId(jsonObject.getLong("id"));
                if (jsonObject.has("item"))
                    item.setContent(jsonObject.getString("item"));

                if (jsonObject.has("createTime"))
                    item.setCreateTime(DateUtil.stringToDate(jsonObject.getString("createTime")));

                if (!TextUtils.isEmpty(item.getContent()))
                    dailyPapers.add(item);

            }

            paper.setDailyPapers(dailyPapers);


        }

        // Comments are parsed inline with getItemComment rather than through getComments, with the
        // same id filter.
        if (jObg.has("comments")) {
            ArrayList<Comment> comments = new ArrayList<>();

            JSONArray jsonArray = jObg.getJSONArray("comments");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jobg = jsonArray.getJSONObject(i);

                Comment comment = JsonAnalysis.getItemComment(jobg);
                // Comments without an id are dropped.
                if (comment.getId() != null)
                    comments.add(comment);

            }

            paper.setDailyComments(comments);

        }
        paper.setAllNotSubmite(false);
        return paper;
    }


    public static ArrayList<BusinessDailyPaper> getSubBusinessDailyPaperList(JSONArray jArray) {
        // A failure anywhere ends the whole loop and returns the papers finished so far. This
        // includes an unknown item type string in BusinessDailyPaperType.valueOf.
        ArrayList<BusinessDailyPaper> list = new ArrayList<BusinessDailyPaper>();
        try {


            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObg = jArray.getJSONObject(i);
                BusinessDailyPaper businessDailyPaper = new BusinessDailyPaper();

                if (jObg.has("userId"))
                    businessDailyPaper.setUserId(jObg.getString("userId"));
                if (jObg.has("userGlobalId"))
                    businessDailyPaper.setUserGlobalId(jObg.getString("userGlobalId"));
                if (jObg.has("userName"))
                    businessDailyPaper.setCreateUserName(jObg.getString("userName"));
                if (jObg.has("date"))
                    businessDailyPaper.setCreateTime(DateUtil.stringToDate(jObg.getString("date"), "yyyy-MM-dd"));
                if (jObg.has("followupCount"))
                    businessDailyPaper.setFollowupCount(jObg.getInt("followupCount"));


                if (jObg.has("customerCount"))
                    businessDailyPaper.setCustomerCount(jObg.getInt("customerCount"));
                if (jObg.has("traceCount"))
                    businessDailyPaper.setTraceCount(jObg.getInt("traceCount"));
                if (jObg.has("userCount"))
                    businessDailyPaper.setCreateCount(jObg.getInt("userCount"));


                // Items carry a customer, a contact, a description and a typed category.
                if (jObg.has("items")) {
                    ArrayList<BusinessDailyPaperItem> itemList = new ArrayList<BusinessDailyPaperItem>();

                    JSONArray jsonArray = jObg.getJSONArray("items");

                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        BusinessDailyPaperItem item = new BusinessDailyPaperItem();

                        if (jsonObject.has("id"))
                            item.setId(jsonObject.getLong("id"));
                        if (jsonObject.has("customerName"))
                            item.setCustomerName(jsonObject.getString("customerName"));
                        if (jsonObject.has("contactName"))
                            item.setContactName(jsonObject.getString("contactName"));
                        if (jsonObject.has("description"))
                            item.setCoutent(jsonObject.getString("description"));
                        // valueOf accepts only the exact enum constant name, case included.
                        if (jsonObject.has("type"))
                            item.setType(BusinessDailyPaperType.valueOf(jsonObject.getString("type")));


                        // Items need both an id and a recognised type.
                        if (item.getId() != null && item.getType() != null)
                            itemList.add(item);


                    }

                    businessDailyPaper.setItemList(itemList);


                }

                // Unlike the other daily lists, papers are filtered on the global id, not the user
                // id.
                if (!TextUtils.isEmpty(businessDailyPaper.getUserGlobalId()))
                    list.add(businessDailyPaper);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }




    public static boolean GetPhoteLoad(JSONObject jObject) {


        // Returns the reply's success flag, or false when the key is missing or not a boolean.
        boolean isSuccess = false;


        // Without a success key the try is skipped, and false is returned.
        if (jObject.has("success"))
            try {
                isSuccess = jObject.getBoolean("success");
            } catch (Exception e) {
                e.printStackTrace();
            }


        return isSuccess;
    }

    public static NoticeChat getNoticeChat(JSONObject jsonObject) {


        // title, createUserId, createUserName and state are required. getString throws for a
        // missing one, the catch prints it, and the keys after it stay unset. id, content and
        // createDate are optional.
        NoticeChat noticeChat = new NoticeChat();
        try {

            if (jsonObject.getBoolean("success")) {

                if (jsonObject.has("messages")) {

                    JSONObject j = jsonObject.getJSONObject("messages");

                    // The notice id is null when absent. The users below then fail the noticeId
                    // check, and none are added.
                    noticeChat.setNoticeId(j.has("id") ? j.getLong("id") : null);
                    noticeChat.setNoticeTitle(j.getString("title"));
                    noticeChat.setNoticeContent(j.has("content") ? j.getString("content") : null);
                    if (j.has("createDate"))
                        noticeChat.setNoticeCreateDate(DateUtil.stringToDate(j.getString("createDate")));
                    noticeChat.setNoticeCreateUserId(j.getString("createUserId"));
                    noticeChat.setNoticeUserName(j.getString("createUserName"));
                    noticeChat.setNoticeState(j.getString("state"));

                    if (j.has("groupName"))
                        noticeChat.setNoticeGroupName(j.getString("groupName"));

                    // Each user needs both "userId" and "name"; a missing key throws and ends
                    // parsing with the list not yet attached.
                    if (j.has("users")) {
                        ArrayList<NoticeUser> list = new ArrayList<>();
                        JSONArray userArr = j.getJSONArray("users");
                        for (int i = 0; i < userArr.length(); i++) {
                            NoticeUser user = new NoticeUser();
                            JSONObject obj = userArr.getJSONObject(i);
                            user.setNoticeId(noticeChat.getNoticeId());
                            user.setImNumber(obj.getString("userId"));
                            user.setImUserName(obj.getString("name"));


                            // A user is kept only when it has the notice id, an IM number and a
                            // name.
                            if (user.getNoticeId() != null && !TextUtils.isEmpty(user.getImNumber()) && !TextUtils.isEmpty(user.getImUserName()))
                                list.add(user);

                        }
                        noticeChat.users = list;

                    }


                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return noticeChat;
    }

    public static HashMap<String, Object> getSubDailyNewCustomerList(Activity activity, JSONObject json) {
        // The customer array is parsed through GetClient with isSubord true, so the subordinate
        // custom-field rules apply. Both "user" and "customer" must exist; a missing one throws
        // and the map stays empty.
        HashMap<String, Object> map = new HashMap<String, Object>();

        ArrayList<Customer> customerList = new ArrayList<Customer>();
        ArrayList<String[]> personList = new ArrayList<String[]>();
        JSONArray personArr = null;
        JSONArray follArr = null;


        try {
            if (json.getBoolean("success")) {
                if (json.has("messages")) {
                    JSONObject jsonObject = json.getJSONObject("messages");


                    personArr = jsonObject.getJSONArray("user");
                    follArr = jsonObject.getJSONArray("customer");
                    // Customers are parsed before the people list, and both keys are put only
                    // after both steps finish.
                    customerList = JsonAnalysis.GetClient(activity, follArr, true);
                    if (personArr != null && personArr.length() > 0) {

                        int length = personArr.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jObject = (JSONObject) personArr.get(i);

                            String[] person = JsonAnalysis.getSubFollowUpParent(jObject);
                            personList.add(person);
                        }
                    }


                    map.put("customer", customerList);
                    map.put("parent", personList);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return map;
    }


    public static List<RecentLocation> getRecentLocationList(Activity activity, JSONObject json) {
        // userName, latitude, longitude and sessionId are required, and a missing one throws,
        // ending the loop with the items so far. Latitude and longitude are read as ints, with no
        // scaling applied here.
        List<RecentLocation> list = new ArrayList<RecentLocation>();
        try {
            if (json.getBoolean("success")) {
                if (json.has("messages")) {
                    JSONArray arr = json.getJSONArray("messages");

                    if (arr != null && arr.length() > 0) {

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jObject = arr.getJSONObject(i);
                            RecentLocation item = new RecentLocation();
                            // imName is assigned before the other required keys are checked, but
                            // the item is added only when every read succeeds.
                            item.imName = jObject.getString("userName");
                            item.latitude = jObject.getInt("latitude");
                            item.longitude = jObject.getInt("longitude");


                            if (jObject.has("traceTime"))
                                item.recentTime = DateUtil.stringToDate(jObject.getString("traceTime"));
                            item.sessionId = jObject.getString("sessionId");

                            if (jObject.has("imNumber"))
                                item.imNumber = jObject.getString("imNumber");

                            list.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return list;
    }




	/**
	 * 机构数据解析 ( 客户、联系人)
	 * 
	 * @param jObject
	 * @param isSubord 下属客户
	 * @return
	 */
	public static Customer GetClientFromJson(Activity activity , JSONObject jObject,boolean isSubord) {
		// Copies the known customer keys, then the contacts list, then the custom properties.
		// Coded fields such as area, industry and level arrive as text and go through
		// Long.parseLong, so an empty code throws. The catch is silent, and every field after the
		// failure, custom properties included, is left unset.
		Customer clientel = new Customer();

		try {
			if (jObject.has("id")) {
				jObject.getLong("id");
				clientel.setId(jObject.getLong("id"));
			}

			if (jObject.has("lastContactDate")) {
				clientel.setLastContactDate(DateUtil.stringToDate(jObject
						.getString("lastContactDate")));
			}
			if (jObject.has("salesName")) {
				clientel.setSalesName(jObject.getString("salesName"));
			}
			if (jObject.has("x")) {
				clientel.setX(jObject.getDouble("x"));
			}
			if (jObject.has("y")) {
				clientel.setY(jObject.getDouble("y"));
			}

			if (jObject.has("email")) {
				clientel.setEmail(jObject.getString("email"));
			}
			if (jObject.has("nextFollowupContent")) {
				clientel.setNextFollowupContent(jObject
						.getString("nextFollowupContent"));
			}
			if (jObject.has("nextFollowupDate")) {
				clientel.setNextFollowupDate(DateUtil.stringToDate(jObject
						.getString("nextFollowupDate")));
			}
			if (jObject.has("code")) {
				clientel.setCode(jObject.getString("code"));
			}
			if (jObject.has("name")) {
				clientel.setName(jObject.getString("name"));
			}
			if (jObject.has("briefName")) {
				clientel.setBriefName(jObject.getString("briefName"));
			}
			if (jObject.has("englishName")) {
				clientel.setEnglishName(jObject.getString("englishName"));
			}

			if (jObject.has("busiCertNum")) {
				clientel.setBusiCertNum(jObject.getString("busiCertNum"));
			}

			// From here on, several codes are parsed from strings rather than read with getLong,
			// so a quoted number is accepted.
			if (jObject.has("area")) {
				clientel.setArea(Long.parseLong(jObject.getString("area")));
			}
			if (jObject.has("industry")) {
				clientel.setIndustry(Long.parseLong(jObject
						.getString("industry")));
			}

			if (jObject.has("scale")) {
				clientel.setScale(Long.parseLong(jObject.getString("scale")));
			}
			if (jObject.has("type")) {
				clientel.setType(Long.parseLong(jObject.getString("type")));
			}
			if (jObject.has("status")) {
				clientel.setStatus(Long.parseLong(jObject.getString("status")));
			}
			if (jObject.has("saleVolume")) {
				clientel.setSaleVolume(Long.parseLong(jObject.getString("saleVolume")));
			}
			if (jObject.has("ownership")) {
				clientel.setOwnership(Long.parseLong(jObject.getString("ownership")));
			}

			if (jObject.has("phone")) {
				clientel.setPhone(jObject.getString("phone"));
			}
			if (jObject.has("fax")) {
				clientel.setFax(jObject.getString("fax"));
			}
			if (jObject.has("website")) {
				clientel.setWebsite(jObject.getString("website"));
			}
			if (jObject.has("zipCode")) {
				clientel.setZipCode(jObject.getString("zipCode"));
			}
			if (jObject.has("address")) {
				clientel.setAddress(jObject.getString("address"));
			}
			if (jObject.has("mainBusiness")) {
				clientel.setMainBusiness(jObject.getString("mainBusiness"));
			}
			if (jObject.has("setupDate")) {
				clientel.setSetupDate(DateUtil.stringToDate(jObject
						.getString("setupDate")));
			}

			if (jObject.has("remark")) {
				clientel.setRemark(jObject.getString("remark"));
			}

			if (jObject.has("createUserName")) {

				clientel.setCreateUserName(jObject.getString("createUserName"));
			}

			if (jObject.has("createUser")) {
				clientel.setCreateUser(jObject.getString("createUser"));
			}
			if (jObject.has("createDate")) {
				clientel.setCreateDate(DateUtil.stringToDate(jObject
						.getString("createDate")));
			}
			if (jObject.has("level")) {
				clientel.setLevel(Long.parseLong(jObject.getString("level")));
			}
			if (jObject.has("source")) {
				clientel.setSource(Long.parseLong(jObject.getString("source")));
			}

			if (jObject.has("contacts")) {
				JSONArray contactsArr = jObject.getJSONArray("contacts");
				if (contactsArr != null) {
					// Contacts are parsed by getContactList, which keeps an entry even when it has
					// no keys.
					ArrayList<Contact> contactList = getContactList(contactsArr);
					clientel.setContactList(contactList);
				}
			}

			// isSubord selects the subordinate or own-customer rules for the custom number
			// properties.
			if(isSubord){
				initMySubordCust(clientel,jObject,activity);
			}else{
				initMyCust(clientel,jObject,activity);
			}
		} catch (Exception e) {
			
		}
		return clientel;
	}

	/**
	 * 初始化
	 * 我的客户 值
	 * @param clientel
	 * @param jObject
	 */
	private static void initMyCust(Customer clientel, JSONObject jObject , Activity activity) {
		// Depends on the shared XmlUtil.customerMenuShowList being loaded before customers are
		// parsed. If it is null, the loop throws, and the silent catch swallows the error after
		// the BigDecimal value is already set.
		ArrayList<CustomerConfigurationMenuShow> customerMenuList = XmlUtil.customerMenuShowList;
		try {
			// Empty custom strings are not stored. A separate try keeps a failure here from
			// blocking the number properties below.
			if (jObject.has("stringProperty1")
					&& !TextUtils.isEmpty(jObject.getString("stringProperty1"))) {
				clientel.setStringProperty1(jObject
						.getString("stringProperty1"));
			}
			if (jObject.has("stringProperty2")
					&& !TextUtils.isEmpty(jObject.getString("stringProperty2"))) {
				clientel.setStringProperty2(jObject
						.getString("stringProperty2"));
			}
			if (jObject.has("stringProperty3")
					&& !TextUtils.isEmpty(jObject.getString("stringProperty3"))) {
				clientel.setStringProperty3(jObject
						.getString("stringProperty3"));
			}
		} catch (Exception e) {
			
		}
		try {
			// Number properties are stored as BigDecimal built from their text. When the menu
			// entry for the field has type "Boolean", the value is read again with getInt and
			// stored as that whole number.
			if (jObject.has("numberProperty1")
					&& !TextUtils.isEmpty(jObject.getString("numberProperty1"))) {
				final String value = jObject.getString("numberProperty1");
				clientel.setNumberProperty1(new BigDecimal(value));
				// Every menu entry whose field name matches is checked, so duplicate entries each
				// repeat the conversion.
				for (CustomerConfigurationMenuShow cItem : customerMenuList) {
					if (cItem != null
							&& cItem.getFieldName().equals("numberProperty1")) {
						if (cItem.getType().equals("Boolean")) {
							int bolId = jObject.getInt("numberProperty1");
							clientel.setNumberProperty1(new BigDecimal(String
									.valueOf(bolId)));
						}
					}
				}
			}
			if (jObject.has("numberProperty2")
					&& !TextUtils.isEmpty(jObject.getString("numberProperty2"))) {
				final String value = jObject.getString("numberProperty2");
				clientel.setNumberProperty2(new BigDecimal(value));
				for (CustomerConfigurationMenuShow cItem : customerMenuList) {
					if (cItem != null
							&& cItem.getFieldName().equals("numberProperty2")) {
						if (cItem.getType().equals("Boolean")) {
							int bolId = jObject.getInt("numberProperty2");
							clientel.setNumberProperty2(new BigDecimal(String
									.valueOf(bolId)));
						}
					}
				}
			}
		} catch (Exception e) {
			
		}
	}
	/**
	 * 初始化
	 * 下属客户 值
	 * @param clientel
	 * @param jObject
	 */
	private static void initMySubordCust(Customer clientel, JSONObject jObject , Activity activity) {
		// Same steps as initMyCust, used for subordinate customers, except that the menu type is
		// compared with lowercase "boolean".
		ArrayList<CustomerConfigurationMenuShow> customerMenuList = XmlUtil.customerMenuShowList;
		try {
			if (jObject.has("stringProperty1")
					&& !TextUtils.isEmpty(jObject.getString("stringProperty1"))) {
				clientel.setStringProperty1(jObject
						.getString("stringProperty1"));
			}
			if (jObject.has("stringProperty2")
					&& !TextUtils.isEmpty(jObject.getString("stringProperty2"))) {
				clientel.setStringProperty2(jObject
						.getString("stringProperty2"));
			}
			if (jObject.has("stringProperty3")
					&& !TextUtils.isEmpty(jObject.getString("stringProperty3"))) {
				clientel.setStringProperty3(jObject
						.getString("stringProperty3"));
			}
		} catch (Exception e) {
			
		}
		try {
			if (jObject.has("numberProperty1")
					&& !TextUtils.isEmpty(jObject.getString("numberProperty1"))) {
				final String value = jObject.getString("numberProperty1");
				clientel.setNumberProperty1(new BigDecimal(value));
				for (CustomerConfigurationMenuShow cItem : customerMenuList) {
					if (cItem != null
							&& cItem.getFieldName().equals("numberProperty1")){
						if( cItem.getType().equals("boolean") ){
							int bolId = jObject.getInt("numberProperty1");
							clientel.setNumberProperty1(new BigDecimal(String
									.valueOf(bolId)));
						}
					}
				}
			}
			if (jObject.has("numberProperty2")
					&& !TextUtils.isEmpty(jObject.getString("numberProperty2"))) {
				final String value = jObject.getString("numberProperty2");
				clientel.setNumberProperty2(new BigDecimal(value));
				for (CustomerConfigurationMenuShow cItem : customerMenuList) {
					if (cItem != null
							&& cItem.getFieldName().equals("numberProperty2")) {
						if (cItem.getType().equals("boolean")) {
							int bolId = jObject.getInt("numberProperty2");
							clientel.setNumberProperty2(new BigDecimal(String
									.valueOf(bolId)));
						}
					}
				}
			}
		} catch (Exception e) {
			
		}
	}

	private static String getCustomerValueToKey(String value,String key,Activity activity) {
		// Reads the row with _id 1 from UserDefinedBaseData, takes the column named by value, and
		// returns the part before '|' of the first comma-separated entry whose part after '|'
		// equals key. With "1|High,2|Low" and key "Low" it returns "2". It returns "" when there
		// is no row, no match, or any error.
		try {
			Cursor cursor = activity.getContentResolver().query(UserDefinedBaseData.CONTENT_URI, null, " _id = 1 ", null, null);
			if(cursor != null && cursor.moveToNext()){
				final String s = cursor.getString(cursor.getColumnIndex(value));
				// The cursor is closed as soon as the column string has been copied out, before
				// the string is split.
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
				// entries are "value|key", separated by commas
				if(!TextUtils.isEmpty(s)){
					String[] arr = s.split(",");
					for (int i = 0; i < arr.length; i++) {
						// An entry without '|' makes indexOf return -1, so the whole entry is
						// compared with key.
						if(key.equals(arr[i].substring(arr[i].indexOf("|")+1,arr[i].length()))){
							return arr[i].substring(0,arr[i].indexOf("|"));
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static boolean isNumeric(String str) {
		// The pattern also matches the empty string, so isNumeric("") is true. "123" is true,
		// while "-5" and "1.5" are false. A null argument throws.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	public static LinkedHashMap<String, String> GetCustomerShowWithTitle(
			Activity activity , JSONObject jObject, ArrayList<String> fieldNameList,
			ArrayList<String> titleNameList ,boolean isMySubrod) {
		// Builds the ordered title-to-value map for a customer detail screen, with each label
		// taken from getCustomerTitle. A field with no configured title gets the key "", so
		// several such fields overwrite one another. Any exception ends the fill silently and
		// returns the entries so far.
		LinkedHashMap<String, String> customerMap = new LinkedHashMap<String, String>();
		try {
			// Plain text fields are shown exactly as the server sent them; only choice and tree
			// fields are translated below.
			if (jObject.has("salesName")) {
				customerMap.put(
						getCustomerTitle(fieldNameList, titleNameList,
								"salesName"), jObject.getString("salesName"));
			}
			if (jObject.has("createUserName")) {
				customerMap.put(getCustomerTitle(fieldNameList, titleNameList,
						"createUserName"), jObject
						.getString("createUserName"));
			}
			if (jObject.has("createDate")) {
				customerMap.put(getCustomerTitle(fieldNameList, titleNameList,
						"createDate"), jObject
						.getString("createDate"));
			}
			if (jObject.has("name")) {
				customerMap.put(getCustomerTitle(fieldNameList, titleNameList,
						"name"), jObject.getString("name"));
			}

			if (jObject.has("briefName")) {
				customerMap.put(getCustomerTitle(fieldNameList, titleNameList,
						"briefName"), jObject.getString("briefName"));
			}
			if (jObject.has("englishName")) {
				customerMap.put(getCustomerTitle(fieldNameList, titleNameList,
						"englishName"), jObject.getString("englishName"));
			}
			if (jObject.has("code")) {
				customerMap.put(
						getCustomerTitle(fieldNameList, titleNameList, "code"),
						jObject.getString("code"));
			}
			if (jObject.has("email")) {
				customerMap.put(
						getCustomerTitle(fieldNameList, titleNameList, "email"),
						jObject.getString("email"));
			}
			// Coordinates are shown only when both x and y are non-empty. They are joined as "x,y"
			// under a fixed latitude/longitude label rather than a configured title.
			if (jObject.has("x") && jObject.has("y")) {
				String x = jObject.getString("x");
				String y = jObject.getString("y");
				if (!TextUtils.isEmpty(x) && !TextUtils.isEmpty(y)) {
					customerMap
							.put("经纬度", x + "," + y);
				}
			}
			if (jObject.has("nextFollowupContent")) {
				customerMap
						.put(getCustomerTitle(fieldNameList, titleNameList,
								"nextFollowupContent"),
								jObject.getString("nextFollowupContent"));
			}
			if (jObject.has("nextFollowupDate")) {
				customerMap
						.put(getCustomerTitle(fieldNameList,
								titleNameList, "nextFollowupDate"), jObject
								.getString("nextFollowupDate"));
			}
			if (jObject.has("lastContactDate")) {
				customerMap
						.put(getCustomerTitle(fieldNameList, titleNameList,
								"lastContactDate"),
								jObject.getString("lastContactDate"));
			}
			if (jObject.has("busiCertNum")) {
				customerMap.put(getCustomerTitle(fieldNameList,
						titleNameList, "busiCertNum"), jObject
						.getString("busiCertNum"));
			}
			if (jObject.has("phone")) {
				customerMap.put(
						getCustomerTitle(fieldNameList, titleNameList, "phone"),
						jObject.getString("phone"));
			}
			if (jObject.has("fax")) {
				customerMap.put(
						getCustomerTitle(fieldNameList, titleNameList, "fax"),
						jObject.getString("fax"));
			}
			if (jObject.has("website")) {
				customerMap.put(
						getCustomerTitle(fieldNameList, titleNameList,
								"website"), jObject.getString("website"));
			}
			if (jObject.has("zipCode")) {
				customerMap.put(
						getCustomerTitle(fieldNameList, titleNameList,
								"zipCode"), jObject.getString("zipCode"));
			}
			if (jObject.has("address")) {
				customerMap.put(
						getCustomerTitle(fieldNameList, titleNameList,
								"address"), jObject.getString("address"));
			}
			if (jObject.has("mainBusiness")) {
				customerMap.put(
						getCustomerTitle(fieldNameList, titleNameList,
								"mainBusiness"),
								jObject.getString("mainBusiness"));
			}
			if (jObject.has("setupDate")) {
				customerMap.put(
						getCustomerTitle(fieldNameList, titleNameList,
								"setupDate"), jObject.getString("setupDate"));
			}
			if (jObject.has("remark")) {
				customerMap.put(
						getCustomerTitle(fieldNameList, titleNameList, "remark"),
						jObject.getString("remark"));
			}
			if (jObject.has("area")) {
				// Area and industry ids are turned into readable text through ReplaceContactData
				// against the local tree providers. An empty result is not shown.
				final String value = ReplaceContactData.replaceClientShowTree(activity, jObject.getString("area"), AreaCustomer.CONTENT_URI);
				if (!TextUtils.isEmpty(value)) {
					customerMap.put(getCustomerTitle(fieldNameList, titleNameList,
							"area"), value);
				}
			}
			if (jObject.has("industry")) {
				final String value = ReplaceContactData.replaceClientShowTree(activity, jObject.getString("industry"), IndustryCustomer.CONTENT_URI);
				if (!TextUtils.isEmpty(value)) {
					customerMap.put( getCustomerTitle(fieldNameList, titleNameList, "industry"),value);
				}
			}
			if (jObject.has("source")) {
				// Choice fields are looked up by ReplaceContactData.replaceClientShowChoice with a
				// category name for each field. An empty result is not shown.
				final String value = ReplaceContactData.replaceClientShowChoice(activity, jObject.getString("source"), "customerSource");
				if (!TextUtils.isEmpty(value)) {
					customerMap.put(getCustomerTitle(fieldNameList, titleNameList,"source"),value);
				}
			}
			if (jObject.has("level")) {
				final String value = ReplaceContactData.replaceClientShowChoice(activity, jObject.getString("level"), "customerLevel");
				if (!TextUtils.isEmpty(value)) {
					customerMap.put( getCustomerTitle(fieldNameList, titleNameList,"level"), value);
				}
			}
			if (jObject.has("scale")) {
				final String value = ReplaceContactData.replaceClientShowChoice(activity, jObject.getString("scale"), "companyScale");
				if (!TextUtils.isEmpty(value)) {
					customerMap.put( getCustomerTitle(fieldNameList, titleNameList,"scale"), value);
				}
			}
			if (jObject.has("type")) {
				final String value = ReplaceContactData.replaceClientShowChoice(activity, jObject.getString("type"), "customerType");
				if (!TextUtils.isEmpty(value)) {
					customerMap.put( getCustomerTitle(fieldNameList, titleNameList,"type"), value);
				}
			}
			if (jObject.has("status")) {
				final String value = ReplaceContactData.replaceClientShowChoice(activity, jObject.getString("status"), "customerStatus");
				if (!TextUtils.isEmpty(value)) {
					customerMap.put( getCustomerTitle(fieldNameList, titleNameList,"status"), value);
				}
			}
			if (jObject.has("saleVolume")) {
				final String value = ReplaceContactData.replaceClientShowChoice(activity, jObject.getString("saleVolume"), "customerSaleVolume");
				if (!TextUtils.isEmpty(value)) {
					customerMap.put( getCustomerTitle(fieldNameList, titleNameList,"saleVolume"), value);
				}
			}
			if (jObject.has("ownership")) {
				final String value = ReplaceContactData.replaceClientShowChoice(activity, jObject.getString("ownership"), "ownership");
				if (!TextUtils.isEmpty(value)) {
					customerMap.put( getCustomerTitle(fieldNameList, titleNameList,"ownership"), value);
				}
			}
			if (jObject.has("stringProperty1")) {
				customerMap.put(getCustomerTitle(fieldNameList, titleNameList,
						"stringProperty1"), jObject.getString("stringProperty1"));
			}
			if (jObject.has("stringProperty2")) {
				customerMap.put(getCustomerTitle(fieldNameList, titleNameList,
						"stringProperty2"), jObject.getString("stringProperty2"));
			}
			if (jObject.has("stringProperty3")) {
				customerMap.put(getCustomerTitle(fieldNameList, titleNameList,
						"stringProperty3"), jObject.getString("stringProperty3"));
			}

			// Number properties are formatted last, by either the subordinate or the own-customer
			// rules.
			if (isMySubrod) {
				putMySubrodMap(activity,customerMap, jObject, fieldNameList, titleNameList);
			} else {
				putMyMap(activity,customerMap, jObject, fieldNameList, titleNameList);
			}
		} catch (Exception e) {
			
		}
		return customerMap;
	}

	
	private static void putMyMap(Activity activity,
			LinkedHashMap<String, String> customerMap, JSONObject jObject,
			ArrayList<String> fieldNameList, ArrayList<String> titleNameList) {
		// For each number property, finds its menu entry. A boolean type maps 0 to "否" (no), 1 to
		// "是" (yes), and any other value to "". Other types show the raw text, or round it to
		// property1 decimal places with HALF_UP when property1 is set.
		try {
			final ArrayList<CustomerConfigurationMenuShow> customerMenuList = XmlUtil.customerMenuShowList;
			// Nothing is shown for a number property that has no matching menu entry.
			if (jObject.has("numberProperty1")) {
				for (CustomerConfigurationMenuShow cItem : customerMenuList) {
					if (cItem != null
							&& cItem.getFieldName().equals("numberProperty1")) {
						if (cItem.getType().equals("boolean")) {
							final int key = jObject.getInt("numberProperty1");
							String value = "";
							if( key == 0 ){
								value = "否";
							}else if( key == 1 ){
								value = "是";
							}
							customerMap
									.put(getCustomerTitle(fieldNameList, titleNameList,
											"numberProperty1"), value);
							// The break stops at the first matching menu entry, so a later
							// duplicate cannot replace the value.
							break;
						}else{
							// An empty property1 means no rounding, and the raw text from the
							// reply is shown.
							if(TextUtils.isEmpty(cItem.getProperty1())){
								customerMap
								.put(getCustomerTitle(fieldNameList, titleNameList,
										"numberProperty1"), jObject.getString("numberProperty1"));
								break;
							}else{
								try {
									// With property1 "2", "3.14159" becomes "3.14". If parsing or
									// rounding fails, the catch skips the break, and the loop
									// tries any later menu entry for the same field.
									BigDecimal bd	= new BigDecimal(jObject.getString("numberProperty1"));
									bd = bd.setScale(Integer.parseInt(cItem.getProperty1()), BigDecimal.ROUND_HALF_UP);
									customerMap
									.put(getCustomerTitle(fieldNameList, titleNameList,
											"numberProperty1"), bd.toString());
									break;
								} catch (Exception e) {
								}
							}
						}
					}
				}
			}
			// numberProperty2 is handled by the same rules as numberProperty1.
			if (jObject.has("numberProperty2")) {
				for (CustomerConfigurationMenuShow cItem : customerMenuList) {
					if (cItem != null
							&& cItem.getFieldName().equals("numberProperty2")) {
						if (cItem.getType().equals("boolean")) {
							final int key = jObject.getInt("numberProperty2");
							String value = "";
							if( key == 0 ){
								value = "否";
							}else if( key == 1 ){
								value = "是";
							}
							customerMap
									.put(getCustomerTitle(fieldNameList, titleNameList,
											"numberProperty2"), value);
							break;
						}else{
							if(TextUtils.isEmpty(cItem.getProperty1())){
								customerMap
								.put(getCustomerTitle(fieldNameList, titleNameList,
										"numberProperty2"), jObject.getString("numberProperty2"));
								break;
							}else{
								try {
									BigDecimal bd	= new BigDecimal(jObject.getString("numberProperty2"));
									bd = bd.setScale(Integer.parseInt(cItem.getProperty1()), 
											BigDecimal.ROUND_HALF_UP);
									customerMap
									.put(getCustomerTitle(fieldNameList, titleNameList,
											"numberProperty2"), bd.toString());
									break;
								} catch (Exception e) {
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			
		}
	}

	


	private static void putMySubrodMap(Activity activity,
			LinkedHashMap<String, String> customerMap, JSONObject jObject,
			ArrayList<String> fieldNameList, ArrayList<String> titleNameList) {
		try {
			// Formats like putMyMap for subordinate customers, with two differences. A boolean
			// value of 0 shows "否" and every other value shows "是". There is no break, so each
			// matching menu entry writes the value again.
			ArrayList<CustomerConfigurationMenuShow> customerMenuList = XmlUtil.customerMenuShowList;
			if (jObject.has("numberProperty1")) {
				for (CustomerConfigurationMenuShow cItem : customerMenuList) {
					// Null menu entries are skipped before getFieldName is called.
					if (cItem == null)
						continue;

					if (cItem.getFieldName().equals("numberProperty1")) {
						if (cItem.getType().equals("boolean")) {
							int key = jObject.getInt("numberProperty1");
							String value;
							if (key == 0) {
								value = "否";
							} else {
								value = "是";
							}
							customerMap
									.put(getCustomerTitle(fieldNameList,
											titleNameList, "numberProperty1"),
											value);
						} else {
							// A set property1 is the number of decimal places. A value that does
							// not parse is silently left out of the map.
							if (!TextUtils.isEmpty(cItem.getProperty1())) {
								try {
									BigDecimal bd = new BigDecimal(
											jObject.getString("numberProperty1"));
									bd = bd.setScale(
											Integer.parseInt(cItem
													.getProperty1()),
											BigDecimal.ROUND_HALF_UP);
									customerMap.put(getCustomerTitle(
											fieldNameList, titleNameList,
											"numberProperty1"), bd.toString());

								} catch (Exception e) {

								}

							} else {
								customerMap
										.put(getCustomerTitle(fieldNameList,
												titleNameList, "numberProperty1"),
												jObject.getString("numberProperty1"));
							}

						}

					}

				}

			}

			if (jObject.has("numberProperty2")) {
				for (CustomerConfigurationMenuShow cItem : customerMenuList) {
					if (cItem == null)
						continue;

					if (cItem.getFieldName().equals("numberProperty2")) {
						// Here any non-zero value, for example 2, also shows "是".
						if (cItem.getType().equals("boolean")) {
							int key = jObject.getInt("numberProperty2");
							String s = key == 0 ? "否" : "是";
							customerMap
									.put(getCustomerTitle(fieldNameList,
											titleNameList, "numberProperty2"),
											s);
						} else {
							if (!TextUtils.isEmpty(cItem.getProperty1())) {
								try {
									BigDecimal bd = new BigDecimal(
											jObject.getString("numberProperty2"));
									bd = bd.setScale(
											Integer.parseInt(cItem
													.getProperty1()),
											BigDecimal.ROUND_HALF_UP);
									customerMap.put(getCustomerTitle(
											fieldNameList, titleNameList,
											"numberProperty2"), bd.toString());

								} catch (Exception e) {

								}

							} else {
								customerMap
										.put(getCustomerTitle(fieldNameList,
												titleNameList, "numberProperty2"),
												jObject.getString("numberProperty2"));
							}
						}

					}

				}
			}
		} catch (Exception ee) {
		}
	}

	public static String getCustomerTitle(ArrayList<String> fieldNameList,
			ArrayList<String> titleNameList, String salesname) {
		// Walks the two parallel lists by index and returns the title whose field name equals the
		// requested one; for example, "phone" at index 3 returns titleNameList[3]. Empty field
		// names are skipped, and "" comes back when nothing matches.
		String s = "";
		for (int i = 0; i < titleNameList.size(); i++) {
			String field = fieldNameList.get(i);

			s = titleNameList.get(i);
			if (TextUtils.isEmpty(field)) {
				continue;
			}
			if (TextUtils.isEmpty(field)) {
				continue;
			}
			if (field.equals(salesname)) {
				return s;
			}
		}
		return "";
	}
	
	
	public static ArrayList<CustomerContact> GetCustomerContact(
			JSONArray jArray) {
		// Flattens customers into one row per contact, each row carrying its customer's brief
		// name. A failing contact is printed and skipped, while a failure on the customer element
		// itself ends the whole loop.
		ArrayList<CustomerContact> list = new ArrayList<CustomerContact>();
		if (jArray != null) {
			try {
				int length = jArray.length();

				for (int j = 0; j < length; j++) {
					JSONObject jObject = (JSONObject) jArray.get(j);

					// Customers without a contacts array contribute no rows.
					if (jObject.has("contacts")) {

						JSONArray contactsArr = jObject
								.getJSONArray("contacts");

						if (contactsArr != null) {
							for (int i = 0; i < contactsArr.length(); i++) {

								CustomerContact item = new CustomerContact();

								try {
									JSONObject jsonObj = (JSONObject) contactsArr
											.get(i);
									Contact contact = new Contact();
									contact = GetContactFromJson(jsonObj);

									if (contact != null) {

										// The brief name is set only when the customer has one, so
										// rows from a customer without it leave that field unset.
										if(jObject.has("briefName")){
											item.setBriefName(jObject.getString("briefName"));
										}
										item.setContact(contact);
										list.add(item);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	
	
	public static ArrayList<CustomerInfoToBusManag> GetClientCustomerFollowInfo(
			Activity activity, JSONArray jArray, boolean isSubord) {
		ArrayList<CustomerInfoToBusManag> list = new ArrayList<CustomerInfoToBusManag>();
		if (jArray != null) {
			try {
				int length = jArray.length();

				for (int i = 0; i < length; i++) {
					JSONObject jObject = (JSONObject) jArray.get(i);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	public static ArrayList<Customer> GetClient(Activity activity,
			JSONArray jArray, boolean isSubord) {
		// A null array returns an empty list. Each element goes through GetClientFromJson, and a
		// non-object element ends the loop with the customers so far.
		ArrayList<Customer> list = new ArrayList<Customer>();
		if (jArray != null) {
			try {
				int length = jArray.length();

				for (int i = 0; i < length; i++) {
					JSONObject jObject = (JSONObject) jArray.get(i);
					Customer clientel = GetClientFromJson(activity, jObject,
							isSubord);
					if (clientel != null) {
						list.add(clientel);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public final static RecordTime getItemRecord(JSONObject object)
			throws Exception {
		// Returns null unless both id and type are present. No catch: errors propagate.
		RecordTime recordTime = null;
		if (object.has("id") && object.has("type")) {
			recordTime = new RecordTime();
			recordTime.setRecordId(object.getLong("id"));
			if (object.has("content")) {
				recordTime.setContent(object.getString("content"));
			}
			// type must be an exact RecordTimeType name, or valueOf throws to the caller.
			recordTime.setType(RecordTimeType.valueOf(object.getString("type")));

			if (object.has("createDate")) {
				recordTime.setCreateDate(DateUtil.stringToDate(object
						.getString("createDate")));
			}

			// Files are read only for records that are not TEXT. File entries without an id are
			// skipped, and each kept file copies the record id.
			if (recordTime.getType() != RecordTimeType.TEXT
					&& object.has("files")) {
				JSONArray arr = object.getJSONArray("files");
				ArrayList<RecordTimeFile> fileList = new ArrayList<RecordTimeFile>();

				for (int i = 0; i < arr.length(); i++) {
					JSONObject fileJson = arr.getJSONObject(i);
					RecordTimeFile recordTimeFile = new RecordTimeFile();
					if (fileJson.has("id")) {
						recordTimeFile.setId(fileJson.getLong("id"));
						recordTimeFile.setRecordId(recordTime.getRecordId());

						if (fileJson.has("fileName")) {
							recordTimeFile.setFileName(fileJson
									.getString("fileName"));
						}

						if (fileJson.has("fileSize")) {
							recordTimeFile.setFileSize(fileJson
									.getLong("fileSize"));
						}

						if (fileJson.has("voiceLength")) {
							recordTimeFile.setVoiceLength(fileJson
									.getLong("voiceLength"));
						}

						if (fileJson.has("fileUploaded")) {
							recordTimeFile.setFileUploaded(fileJson
									.getBoolean("fileUploaded"));
						}

						if (fileJson.has("fileId")) {
							// fileId must be a valid UUID string, or the whole parse throws.
							recordTimeFile.setFileId(UUID.fromString(fileJson
									.getString("fileId")));
						}

						fileList.add(recordTimeFile);

					}

				}

				recordTime.setFileList(fileList);
			}
		}
		return recordTime;
	}

	public static ArrayList<Comment> getComments(JSONObject jsonObject) {
		// getItemComment never returns null, so every element is kept here, with or without an id,
		// unlike in getComments(JSONArray). A failing element stops the loop and the comments so
		// far are returned.
		ArrayList<Comment> list = new ArrayList<Comment>();
		try {
			boolean success = jsonObject.getBoolean("success");
			// Both a true success flag and a messages array are needed; otherwise the list stays
			// empty.
			if (success && jsonObject.has("messages")) {
				JSONArray jsonArray = jsonObject.getJSONArray("messages");
				for (int i = 0; i < jsonArray.length(); i++) {
					Comment comment = getItemComment(jsonArray.getJSONObject(i));
					if (comment != null) {
						list.add(comment);
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static Comment getItemComment(JSONObject o) throws Exception {
		// No catch: an unknown type text in CommentType.valueOf or a non-numeric id throws to the
		// caller.
		Comment comment = new Comment();
		if (o.has("id")) {
			comment.setId(o.getLong("id"));
		}
		if (o.has("refId")) {
			comment.setRefId(o.getString("refId"));
		}

		if (o.has("type")) {
			comment.setType(CommentType.valueOf((o.getString("type"))));
		}

		if (o.has("typeName")) {
			comment.setTypeName(o.getString("typeName"));
		}

		if (o.has("comment")) {
			comment.setComment(o.getString("comment"));
		}

		if (o.has("createDate")) {
			comment.setCreateDate(DateUtil.stringToDate(o
					.getString("createDate")));
		}

		if (o.has("subjectOwnerId")) {
			comment.setSubjectOwnerId(o.getString("subjectOwnerId"));
		}

		if (o.has("subjectOwnerName")) {
			comment.setSubjectOwnerName(o.getString("subjectOwnerName"));
		}

		if (o.has("subjectOwnerGlobalId")) {
			comment.setSubjectOwnerGlobalId(o.getString("subjectOwnerGlobalId"));
		}

		if (o.has("userGlobalId")) {
			comment.setUserGlobalId(o.getString("userGlobalId"));
		}

		if (o.has("userName")) {
			comment.setUserName(o.getString("userName"));
		}

		return comment;
	}

	public static ArrayList<CustomerConfigurationMenu> GetCustomerMenuList(
			JSONObject jsonObject, Activity activity) {
		// A failing element ends the loop, and the menus parsed so far are returned.
		ArrayList<CustomerConfigurationMenu> configurationMenus = new ArrayList<CustomerConfigurationMenu>();
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success && jsonObject.has("messages")) {
				JSONArray jsonArray = jsonObject.getJSONArray("messages");
				for (int i = 0; i < jsonArray.length(); i++) {
					CustomerConfigurationMenu item = GetCustomerItemMenu(
							jsonArray.getJSONObject(i), activity);
					// After parsing, each menu item's id is replaced by its position, so the third
					// item gets 2 whatever id the server sent.
					item.setId(1l * i);
					configurationMenus.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return configurationMenus;
	}

	public static CustomerConfigurationMenu GetCustomerItemMenu(
			JSONObject jsonObject, Activity activity) {
		CustomerConfigurationMenu item = new CustomerConfigurationMenu();
		try {
			if (jsonObject.has("id")) {
				item.setId(jsonObject.getLong("id"));
			}

			if (jsonObject.has("fieldName")) {
				String serverFiledName = jsonObject.getString("fieldName");
				// The server field name is mapped to the client name at the same index of two
				// string-array resources, so both arrays must stay aligned. When nothing matches,
				// the field name stays unset.
				String[] clientCustomerMenue = activity.getResources()
						.getStringArray(R.array.clientCustomerMenue);

				String[] serverCustomerMenue = activity.getResources()
						.getStringArray(R.array.serverCustomerMenue);

				// The loop stops at the first match, so a repeated server name always maps to its
				// first position.
				for (int i = 0; i < serverCustomerMenue.length; i++) {
					if (serverFiledName.equals(serverCustomerMenue[i])) {
						item.setFieldName(clientCustomerMenue[i]);
						break;
					}

				}
			}

			if (jsonObject.has("titleName")) {
				item.setTitleName(jsonObject.getString("titleName"));
			}

			if (jsonObject.has("allowBlank")) {
				item.setAllowBlank(jsonObject.getBoolean("allowBlank"));

			}

			if (jsonObject.has("type")) {
				item.setType(jsonObject.getString("type"));

			}

			if (jsonObject.has("xtype")) {
				item.setXtype(jsonObject.getString("xtype"));

				// A field whose xtype and type are both "Boolean" is switched to xtype "ComboBox",
				// so the property1 step below stores a choice list for it.
				if (!TextUtils.isEmpty(item.getType())
						&& item.getXtype().equals("Boolean")
						&& item.getType().equals("Boolean")) {
					item.setXtype("ComboBox");
				}
			}

			// This runs after the xtype step above, and that order matters because the branch
			// reads the xtype.
			if (jsonObject.has("property1")) {
				item.setProperty1(jsonObject.getString("property1"));

				// If no xtype was read, getXtype here is null and this line throws. The catch then
				// returns the item without property2 and property3.
				if (item.getXtype().equals("ComboBox")) {

					if (item.getType().equals("Boolean")) {
						// Boolean combo boxes get a fixed 0/1 choice list, while others get
						// property1 expanded into value|label pairs. Either way, the list is
						// written to the UserDefinedBaseData row with _id 1 as a side effect of
						// parsing.
						saveComboboxData(activity, item.getFieldName(),
								"0|否,1|是");
					} else {
						String propt = item.getProperty1();
						saveComboboxData(activity, item.getFieldName(),
								splitePropty(propt));

					}
				}
			}

			if (jsonObject.has("property2")) {
				item.setProperty2(jsonObject.getString("property2"));
			}

			if (jsonObject.has("property3")) {
				item.setProperty3(jsonObject.getString("property3"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	// Turns "a,b" into "a|a,b|b" (value|label pairs for a combo box).
	private static String splitePropty(String propt) {
		// For an empty property, the split gives one empty part, so the result is "|".
		StringBuffer pr = new StringBuffer();
		String[] s = propt.split(",");

		for (int i = 0; i < s.length; i++) {
			pr.append(s[i]).append("|").append(s[i]).append(",");
		}

		String temp = pr.toString();

		return temp.substring(0, pr.length() - 1);
	}

	private static void saveComboboxData(Activity activity, String fieldName,
			String data) {

		// Upserts one column of the settings row with _id 1. If the row exists, only fieldName is
		// updated; otherwise a new row is inserted with _id 1 and that column.
		Cursor cursor = activity.getContentResolver().query(
				UserDefinedBaseData.CONTENT_URI, null, " _id =1 ", null, null);

		// The cursor is closed before either write, whichever branch runs.
		if (cursor != null && cursor.moveToNext() ) {

			if (cursor != null && !cursor.isClosed()) {

				cursor.close();
			}

			ContentValues values = new ContentValues();

			values.put(fieldName, data);

			activity.getContentResolver()
					.update(UserDefinedBaseData.CONTENT_URI, values,
							" _id =1 ", null);

		} else {

			// No row was found, or the query returned null; the insert creates the row that later
			// lookups read.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			ContentValues values = new ContentValues();

			values.put("_id", 1);
			values.put(fieldName, data);

			activity.getContentResolver().insert(
					UserDefinedBaseData.CONTENT_URI, values);

		}

	}

	public static ArrayList<CustomerConfigurationMenuShow> GetCustomerMenuListShow(
			JSONObject jsonObject, Activity activity) {
		// Entries whose field name did not map through the resources, or whose title is empty, are
		// dropped. Ids are overwritten with the element position, as in GetCustomerMenuList.
		ArrayList<CustomerConfigurationMenuShow> configurationMenus = new ArrayList<CustomerConfigurationMenuShow>();
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success && jsonObject.has("messages")) {
				JSONArray jsonArray = jsonObject.getJSONArray("messages");
				for (int i = 0; i < jsonArray.length(); i++) {
					CustomerConfigurationMenuShow item = GetCustomerItemMenuShow(
							jsonArray.getJSONObject(i), activity);
					item.setId(1l * i);
					// The position id is assigned before the filter, so the kept items can have
					// gaps in their ids.
					if (!TextUtils.isEmpty(item.getFieldName()) && !TextUtils.isEmpty(item.getTitleName())) {
						
						configurationMenus.add(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return configurationMenus;
	}

	public static CustomerConfigurationMenuShow GetCustomerItemMenuShow(
			JSONObject jsonObject, Activity activity) {
		// Uses serverCustomerMenueShow rather than serverCustomerMenue as the server-side name
		// list, paired with the same clientCustomerMenue for client names. Only id, fieldName,
		// titleName, type and property1 are read.
		CustomerConfigurationMenuShow item = new CustomerConfigurationMenuShow();
		try {
			if (jsonObject.has("id")) {
				item.setId(jsonObject.getLong("id"));
			}
			if (jsonObject.has("fieldName")) {
				String serverFiledName = jsonObject.getString("fieldName");
				String[] clientCustomerMenue = activity.getResources()
						.getStringArray(R.array.clientCustomerMenue);

				String[] serverCustomerMenue = activity.getResources()
						.getStringArray(R.array.serverCustomerMenueShow);

				// The client name is taken from the same index, so the Show list and the client
				// list must stay aligned.
				for (int i = 0; i < serverCustomerMenue.length; i++) {
					if (serverFiledName.equals(serverCustomerMenue[i])) {
						item.setFieldName(clientCustomerMenue[i]);
						break;
					}

				}
			}

			if (jsonObject.has("titleName")) {
				item.setTitleName(jsonObject.getString("titleName"));
			}

			if (jsonObject.has("type")) {
				item.setType(jsonObject.getString("type"));
			}

			if (jsonObject.has("property1")) {
				item.setProperty1(jsonObject.getString("property1"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}


	public static ArrayList<CustomerSubrConfigurationMenuShow> GetCustomerSubrMenuListShow(
			JSONObject jsonObject, Activity activity) {
		// Subordinate counterpart of GetCustomerMenuListShow, with the same filter and position
		// ids.
		ArrayList<CustomerSubrConfigurationMenuShow> configurationMenus = new ArrayList<CustomerSubrConfigurationMenuShow>();
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success && jsonObject.has("messages")) {
				JSONArray jsonArray = jsonObject.getJSONArray("messages");
				for (int i = 0; i < jsonArray.length(); i++) {
					CustomerSubrConfigurationMenuShow item = GetCustomerSubrItemMenuShow(
							jsonArray.getJSONObject(i), activity);
					item.setId(1l * i);
					if (!TextUtils.isEmpty(item.getFieldName()) && !TextUtils.isEmpty(item.getTitleName())) {

						configurationMenus.add(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return configurationMenus;
	}

	public static CustomerSubrConfigurationMenuShow GetCustomerSubrItemMenuShow(
			JSONObject jsonObject, Activity activity) {
		// Same mapping as GetCustomerItemMenuShow, producing the subordinate menu type.
		CustomerSubrConfigurationMenuShow item = new CustomerSubrConfigurationMenuShow();
		try {
			if (jsonObject.has("id")) {
				item.setId(jsonObject.getLong("id"));
			}
			if (jsonObject.has("fieldName")) {
				String serverFiledName = jsonObject.getString("fieldName");
				String[] clientCustomerMenue = activity.getResources()
						.getStringArray(R.array.clientCustomerMenue);

				String[] serverCustomerMenue = activity.getResources()
						.getStringArray(R.array.serverCustomerMenueShow);

				for (int i = 0; i < serverCustomerMenue.length; i++) {
					if (serverFiledName.equals(serverCustomerMenue[i])) {
						item.setFieldName(clientCustomerMenue[i]);
						break;
					}

				}
			}

			if (jsonObject.has("titleName")) {
				item.setTitleName(jsonObject.getString("titleName"));
			}

			if (jsonObject.has("type")) {
				item.setType(jsonObject.getString("type"));
			}

			if (jsonObject.has("property1")) {
				item.setProperty1(jsonObject.getString("property1"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	public static ArrayList<MyGroup> getChatGroup(JSONObject jsonObject) {
		// Groups without an entity id are dropped, and a failing element ends the loop with the
		// groups so far.
		ArrayList<MyGroup> list = new ArrayList<MyGroup>();
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success && jsonObject.has("messages")) {
				JSONArray jsonArray = jsonObject.getJSONArray("messages");
				for (int i = 0; i < jsonArray.length(); i++) {
					MyGroup item = getItemChatGroup(jsonArray.getJSONObject(i));
					// getItemChatGroup always returns an object, so the id check is what filters
					// here.
					if (item != null && !TextUtils.isEmpty(item.getEntityID())) {
						list.add(item);
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ArrayList<DailyPaper> getDailyPaper(JSONObject jsonObject) {
		// id and item are required for each daily work entry. A missing one throws, and the catch
		// returns the entries so far.
		ArrayList<DailyPaper> list = new ArrayList<DailyPaper>();
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success && jsonObject.has("messages")) {
				JSONObject o = jsonObject.getJSONObject("messages");

				if (o.has("dailyWorks")) {

					JSONArray jsonArray = o.getJSONArray("dailyWorks");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jobg = jsonArray.getJSONObject(i);
						DailyPaper dailyPaper = new DailyPaper();
						// These reads use getLong and getString with no has() check, unlike the
						// other parsers.
						dailyPaper.setId(jobg.getLong("id"));
						dailyPaper.setContent(jobg.getString("item"));

						if (jobg.has("createTime")) {
							dailyPaper.setCreateTime(DateUtil
									.stringToDate(jobg.getString("createTime")));
						}

						if (dailyPaper.getId() != null
								&& !TextUtils.isEmpty(dailyPaper.getContent())) {
							list.add(dailyPaper);
						}
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	public static ArrayList<Comment> getDailyPaperComments(
			JSONObject jsonObject) {
		// Reads the comments nested in the messages object. getComments(JSONArray) keeps only
		// comments that have an id.
		ArrayList<Comment> list = new ArrayList<Comment>();
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success && jsonObject.has("messages")) {
				JSONObject o = jsonObject.getJSONObject("messages");

				if (o.has("comments")) {

					JSONArray jsonArray = o.getJSONArray("comments");
					list = getComments(jsonArray);

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ArrayList<Comment> getComments(JSONArray array)
			throws Exception {
		// Unlike getComments(JSONObject), this version keeps only comments that have an id and
		// lets exceptions propagate.
		ArrayList<Comment> list = new ArrayList<Comment>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jobg = array.getJSONObject(i);
			Comment comment = getItemComment(jobg);
			if (comment.getId() != null) {
				list.add(comment);
			}

		}

		return list;
	}




	
	public static ArrayList<DepartDailyPaper> getDepartDailyPapers(JSONObject ret,String userId,String userName,String department,String imNumber) throws Exception {
		// Builds one paper per day for a single person whose identity comes from the arguments,
		// not from the reply. Days without a date are skipped, and there is no catch.
		ArrayList<DepartDailyPaper> mData = new ArrayList<DepartDailyPaper>();
		boolean isSuccess = ret.getBoolean("success"); //成功标志
		// A missing success key throws straight to the caller, because the method has no try
		// block.
		if(isSuccess && ret.has("messages")){
			JSONObject jObg = ret.getJSONObject("messages");
			if(jObg.has("days")){
				JSONArray arr = jObg.getJSONArray("days");			
				for(int i = 0;i<arr.length();i++){
					JSONObject jsonObject = arr.getJSONObject(i);
					DepartDailyPaper item = new DepartDailyPaper();
					// All days share the same caller-supplied user id, name, department and global
					// id.
					item.setCreateUsetId(userId);
					item.setCreateUserName(userName);
					item.setDepartment(department);
					item.setUserGlobalId(imNumber);
					if(jsonObject.has("date")){
						item.setCreateTime(DateUtil.stringToDate(jsonObject.getString("date"), 
								"yyyy-MM-dd"));
					}
					// Items with empty text are dropped, as in the other daily-paper parsers.
					if(jsonObject.has("items")){
						JSONArray jsonArray = jsonObject.getJSONArray("items");
						ArrayList<DailyPaper> dailyPapers = new ArrayList<DailyPaper>();
						DailyPaper paper;
						for(int j=0;j<jsonArray.length();j++){
							paper = new DailyPaper();
							JSONObject obj = jsonArray.getJSONObject(j);
							if(obj.has("id")){
								paper.setId(obj.getLong("id"));
							}
							if(obj.has("item")){
								paper.setContent(obj.getString("item"));
							}
							if(obj.has("createTime")){
								paper.setCreateTime(DateUtil.stringToDate(obj.getString("createTime")));
							}
							if(TextUtils.isEmpty(paper.getContent())==false){//如果内容为空则日报条目无效
								dailyPapers.add(paper);//将DailyPaper对象放入集合中								
							}
						}
						item.setDailyPapers(dailyPapers);
					}
					// Comments are filtered by id exactly as in getComments(JSONArray).
					if(jsonObject.has("comments")){
						ArrayList<Comment> comments = new ArrayList<Comment>();
						JSONArray jsonArray = jsonObject.getJSONArray("comments");
						Comment comment;
						for(int j = 0;j<jsonArray.length();j++){
							JSONObject jobg = jsonArray.getJSONObject(j);
							comment = getItemComment(jobg);
							if(comment.getId()!=null){
								comments.add(comment);
							}
						}
						item.setDailyComments(comments);
					}
					if(item.getCreateTime()!=null){
						mData.add(item);
					}
				}
			}
		}
		return mData;
	}
	
	
	public static ArrayList<DepartDailyPaper> getMyDailyPapers(Activity activity,JSONArray arr) throws Exception {
		// The owner of every paper is the logged-in account from OaApplication's
		// CompanyAccountMgr. The activity's application must be an OaApplication, or the cast
		// throws. Department is always "".
		ArrayList<DepartDailyPaper> mData = new ArrayList<DepartDailyPaper>();
		for(int i = 0;i<arr.length();i++){
			JSONObject jsonObject = arr.getJSONObject(i);
			DepartDailyPaper item = new DepartDailyPaper();
			if(jsonObject.has("date")){
				item.setCreateTime(DateUtil.stringToDate(jsonObject.getString("date"), 
						"yyyy-MM-dd"));
			}
			// The account manager is fetched again for every day, but it is the same
			// application-wide object each time.
			CompanyAccountMgr accountMgr=(((OaApplication)(activity.getApplication()))).getCompanyAccountMgr();
			item.setDepartment("");
			item.setCreateUsetId(accountMgr.getCompanyUserId());
			item.setCreateUserName(accountMgr.getCompanyUserName());
			item.setUserGlobalId(accountMgr.getCompanyAccountId());
			if(jsonObject.has("items")){
				JSONArray jsonArray = jsonObject.getJSONArray("items");
				ArrayList<DailyPaper> dailyPapers = new ArrayList<DailyPaper>();
				DailyPaper paper;
				for(int j=0;j<jsonArray.length();j++){
					paper = new DailyPaper();
					JSONObject obj = jsonArray.getJSONObject(j);
					if(obj.has("id")){
						paper.setId(obj.getLong("id"));
					}
					if(obj.has("item")){
						paper.setContent(obj.getString("item"));
					}
					if(obj.has("createTime")){
						paper.setCreateTime(DateUtil.stringToDate(obj.getString("createTime")));
					}
					if(TextUtils.isEmpty(paper.getContent())==false){//如果内容为空则日报条目无效
						dailyPapers.add(paper);//将DailyPaper对象放入集合中								
					}
				}
				item.setDailyPapers(dailyPapers);
			}
			if(jsonObject.has("comments")){
				ArrayList<Comment> comments = new ArrayList<Comment>();
				JSONArray jsonArray = jsonObject.getJSONArray("comments");
				Comment comment;
				for(int j = 0;j<jsonArray.length();j++){
					JSONObject jobg = jsonArray.getJSONObject(j);
					comment = getItemComment(jobg);
					if(comment.getId()!=null){
						comments.add(comment);
					}
				}
				item.setDailyComments(comments);
			}
			// Days whose date did not parse are left out.
			if(item.getCreateTime()!=null){
				mData.add(item);
			}
		}
		return mData;
	}
	
	public static ArrayList<WeeklyPaper> getItemWeeklyPapers(JSONArray arr) throws Exception {
		// Weekly papers without a creator id are left out, and there is no catch.
		ArrayList<WeeklyPaper> list = new ArrayList<WeeklyPaper>();
		for(int i = 0;i<arr.length();i++){
			WeeklyPaper item = getItemWeeklyPaper(arr.getJSONObject(i));
			if(TextUtils.isEmpty(item.getCreateUserId())==false){
				list.add(item);
			}
		}
		return list;
	}
	
	public static WeeklyPaper getItemWeeklyPaper(JSONObject json) throws Exception {
		// Items without an id are dropped. The item list is always attached, possibly empty, while
		// comments are set only when the key is present.
		WeeklyPaper weeklyPaper = new WeeklyPaper();
		if(json.has("id")) weeklyPaper.setId(json.getLong("id"));	
		if(json.has("week")) weeklyPaper.setWeek(json.getString("week"));
		if(json.has("submit")) weeklyPaper.setSubmit(json.getBoolean("submit"));	
		if(json.has("selfScore")) weeklyPaper.setSelfScore(json.getInt("selfScore"));	
		if(json.has("summary")) weeklyPaper.setSummary(json.getString("summary"));
		if(json.has("userId")) weeklyPaper.setCreateUserId(json.getString("userId"));
		if(json.has("userGlobalId")) weeklyPaper.setUserGlobalId(json.getString("userGlobalId"));
		if(json.has("userName")) weeklyPaper.setCreateUserName(json.getString("userName"));
		if(json.has("absent")) weeklyPaper.setAbsentCount(json.getInt("absent"));
		if(json.has("submitTime")) weeklyPaper.setSubmitTime(DateUtil.stringToDate(json.getString("submitTime")));	
		
		ArrayList<WeeklyItemPaper> list = new ArrayList<WeeklyItemPaper>();
		// Item type must be an exact PersonWeekItemType name, or valueOf throws to the caller.
		if(json.has("items")){
			JSONArray arr = json.getJSONArray("items");
			for(int i =0;i<arr.length();i++){
				JSONObject jObg = arr.getJSONObject(i);
				WeeklyItemPaper item = new  WeeklyItemPaper();
				if(jObg.has("id")) item.setId(jObg.getLong("id"));
				if(jObg.has("week")) item.setWeek(jObg.getString("week"));
				if(jObg.has("subject")) item.setSubject(jObg.getString("subject"));
				if(jObg.has("planFinishDate")) item.setPlanFinishDate(DateUtil.stringToDate(jObg.getString("planFinishDate")));
				if(jObg.has("finish")) item.setFinish(jObg.getBoolean("finish"));
				if(jObg.has("type")) item.setType(PersonWeekItemType.valueOf(jObg.getString("type")));
				if(jObg.has("createTime")) item.setCreateTime(DateUtil.stringToDate(jObg.getString("createTime")));
				if(item.getId()!=null){
					list.add(item);
				}
			}
		}
		// Comments without an id are skipped when the comment list is built.
		if(json.has("comments")){
			ArrayList<Comment> comments = new ArrayList<Comment>();
			JSONArray jsonArray = json.getJSONArray("comments");
			Comment comment;
			for(int i = 0;i<jsonArray.length();i++){
				JSONObject jobg = jsonArray.getJSONObject(i);
				comment = getItemComment(jobg);
				if(comment.getId()!=null){
					comments.add(comment);
				}
			}
			weeklyPaper.setDailyComments(comments);
		}
		// Attached last, after comments, so even a paper with no items has a non-null, empty list.
		weeklyPaper.setItemPaperList(list);
		return weeklyPaper;
	}
	
	public static WeeklyPaper getWeeklyPaper(JSONObject jsonObject) throws Exception {
		// Returns an empty WeeklyPaper rather than null when success is false or messages is
		// missing. Errors are printed, not thrown.
		WeeklyPaper weeklyPaper = new WeeklyPaper();
		try {
			boolean success = jsonObject.getBoolean("success"); //成功标志
			if(success){
				if(jsonObject.has("messages")){
					JSONObject json = jsonObject.getJSONObject("messages");
					weeklyPaper = getItemWeeklyPaper(json);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weeklyPaper;
	}
	
	public static ArrayList<DepartDailyPlan> getHisPlan(Activity activity,JSONArray arr) throws Exception {
		// Every day entry is added, but plans and comments are read only when the day has a date.
		// A day without a date therefore appears with no creation time and no items.
		ArrayList<DepartDailyPlan> list = new ArrayList<DepartDailyPlan>();
		for(int i =0;i<arr.length();i++){
			JSONObject obg = arr.getJSONObject(i);
			DepartDailyPlan departDailyPlan = new DepartDailyPlan();
			// The owner fields come from the logged-in account, as in getMyDailyPapers.
			CompanyAccountMgr accountMgr=(((OaApplication)(activity.getApplication()))).getCompanyAccountMgr();
			departDailyPlan.setDepartment("");
			departDailyPlan.setCreateUsetId(accountMgr.getCompanyUserId());
			departDailyPlan.setCreateUserName(accountMgr.getCompanyUserName());
			departDailyPlan.setUserGlobalId(accountMgr.getCompanyAccountId());
			// Plans and comments are nested inside this date check.
			if(obg.has("date")){
				departDailyPlan.setCreateTime(DateUtil.stringToDate(obg.getString("date"), 
						"yyyy-MM-dd"));
			
				if(obg.has("items")){
					ArrayList<Plan> plans = new ArrayList<Plan>();
					JSONArray jsonArray = obg.getJSONArray("items");
					for(int j = 0;j<jsonArray.length();j++){                
						JSONObject jsonObject = jsonArray.getJSONObject(j);
						Plan plan = getItemPlan(jsonObject);   
						if(plan!=null&&plan.getId()!=null){
							plans.add(plan);
						}
					}
					departDailyPlan.setDailyPlans(plans);
				}
				if(obg.has("comments")){
					departDailyPlan.setDailyComments(getComments(obg.getJSONArray("comments")));
				}
				
			}
			list.add(departDailyPlan);
		}
		return list;
	}
	
	public static DayPlan getDailyPlan(JSONObject jsonObject) throws Exception{
		// Work items come first, then personal items, with no id filter. The day's date is the
		// first plan's createDate.
		DayPlan dailyPlan = new DayPlan();
		try {
			boolean success = jsonObject.getBoolean("success"); //成功标志
			if(success){
				if(jsonObject.has("messages")){
					JSONObject root = jsonObject.getJSONObject("messages");
					dailyPlan = new DayPlan();
					ArrayList<Plan> plans = new ArrayList<Plan>();
					// A failing plan item throws to the catch, and the plans collected so far are
					// then never attached.
					if(root.has("workItems")){
						JSONArray workItemsArr = root.getJSONArray("workItems");
						for (int i = 0; i < workItemsArr.length(); i++) {
							plans.add(getItemPlan(workItemsArr.getJSONObject(i)));
						}
					}	
					if(root.has("personalItems")){
						JSONArray workItemsArr = root.getJSONArray("personalItems");
						for (int i = 0; i < workItemsArr.length(); i++) {
							plans.add(getItemPlan(workItemsArr.getJSONObject(i)));
						}
					}	
					
					//默认工作计划都时一天内的，只设置当天
					dailyPlan.setPlans(plans);
					// With no plans, the date stays unset.
					if(plans.size()>0){
						dailyPlan.setDate(dailyPlan.getPlans().get(0).getCreateDate());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dailyPlan;
	}
	
	public static ArrayList<Comment> getDailyPlanComments(JSONObject jsonObject) throws Exception{
		// Returns the comments nested in messages, filtered by id through getComments(JSONArray).
		// Any error yields the comments found so far, or an empty list.
		ArrayList<Comment> comments = new ArrayList<Comment>();
		try {
			boolean success = jsonObject.getBoolean("success"); //成功标志
			if(success){
				if(jsonObject.has("messages")){
					JSONObject root = jsonObject.getJSONObject("messages");
					if(root.has("comments")){
						JSONArray jsonArray = root.getJSONArray("comments");
						comments = getComments(jsonArray);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comments;
	}
	
	public static ArrayList<Plan> getFollowupPlan(JSONArray jsonArray) throws Exception{
		// Every element becomes a plan, even one without an id, and failures propagate to the
		// caller.
		ArrayList<Plan> plans = new ArrayList<Plan>();
		for(int i = 0;i<jsonArray.length();i++){
			plans.add(getItemPlan(jsonArray.getJSONObject(i)));
		}
		return plans;
	}

	public static Plan getItemPlan(JSONObject json)throws Exception{
		// No catch: any bad value throws to the caller, and the list parsers above decide whether
		// that ends their loop.
		Plan plan = new Plan();
		if(json.has("id")) plan.setId(json.getLong("id"));
		if(json.has("work")) plan.setWork(json.getBoolean("work"));
		if(json.has("startTime")) plan.setStartTime(DateUtil.stringToDate(json.getString("startTime")));
		if(json.has("planDate")) plan.setPlanDate(json.getString("planDate"));
		if(json.has("typeName")) plan.setPlanTypeName(json.getString("typeName"));	
		if(json.has("remindTime")) plan.setRemindDate(DateUtil.stringToDate(json.getString("remindTime")));	
		if(json.has("timeSpan")) plan.setPlanUsedTime(json.getInt("timeSpan"));
		if(json.has("subject")) plan.setTitle(json.getString("subject")); //计划标题
		// state must be an exact PlanState name. Its display name comes from
		// PlanState.getPlanStateC.
		if(json.has("state")) {
			plan.setPlanState( PlanState.valueOf(json.getString("state")));
			plan.setPlanStateName(PlanState.getPlanStateC(plan.getPlanState()));
		}
		if(json.has("type")) plan.setPlanType(json.getInt("type"));
		if(json.has("createDate")) plan.setCreateDate(DateUtil.stringToDate(json.getString("createDate")));
		if(json.has("refId")) plan.setContactId(json.getString("refId"));
		// Both dates must be present. If either is null, the subtraction below cannot run.
		if(plan.getStartTime()!=null&&plan.getRemindDate()!=null){
			// Example: a start of 09:00 and a remind time of 08:45 differ by 900,000 ms, which is
			// 15 minutes, passed as Remind.getRemind(15). A remind time after the start gives a
			// negative minute count.
			long minute = (plan.getStartTime().getTime()-plan.getRemindDate().getTime())/(60*1000);//计算相差多少分钟
			plan.setRemindTime(Remind.getRemind((int) minute));
		}else{
			// Without both dates, the first entry of Remind.minutes is used.
			plan.setRemindTime(Remind.getRemind(Remind.minutes[0]));
		}
		
		return plan;
	}
	/*
	 * 解析群组信息
	 * */
	public static MyGroup getItemChatGroup(JSONObject jsonObject){
		// Every parsed group is marked available. getChatGroup then drops groups without an id.
		MyGroup item = new MyGroup();
		try {
			if(jsonObject.has("id")){
				item.setEntityID(jsonObject.getString("id"));
			}
			if(jsonObject.has("name")){
				item.setName(jsonObject.getString("name"));
			}
			if(jsonObject.has("type")){
				item.setType(jsonObject.getString("type"));
			}
			if(jsonObject.has("adminId")){
				item.setAdminId(jsonObject.getString("adminId"));
			}
			if(jsonObject.has("adminName")){
				item.setAdminName(jsonObject.getString("adminName"));
			}
			if(jsonObject.has("remark")){
				item.setRemark(jsonObject.getString("remark"));
			}
			if(jsonObject.has("createDate")){
				item.setCreateDate(DateUtil.stringToDate(jsonObject.getString("createDate")));
			}
			item.setAvailable(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}
	
	public static ArrayList<Contact> GetContacts(JSONArray contactsArr) {
		// Each element has its own try, so one bad contact is printed and skipped. The finished
		// list is logged under the "lll" tag. A null array throws on length().
		ArrayList<Contact> contactList = new ArrayList<Contact>();
		JSONObject jsonObj;
		int len = contactsArr.length();
		Contact contact;
		for (int i = 0; i < len; i++) {
			try {
				jsonObj = (JSONObject) contactsArr.get(i);
				contact = new Contact();
				contact = GetContactFromJson(jsonObj);
				if(contact!=null){
					contactList.add(contact);
				}
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}
		Log.d("lll",contactList.toString());
		return contactList;
	}
	
	public static Contact GetContactFromJson(JSONObject jsonObj) {
		// Copies the basic contact fields. Sex values other than the Male and Female enum texts
		// leave sex unset.
		Contact contact = new Contact();// 设置联系人对象
		try {
			if (jsonObj.has("id")) {
				contact.setId(jsonObj.getLong("id"));
			}
			if (jsonObj.has("customerId")) {
				contact.setCustomerId(jsonObj.getLong("customerId"));
			}
			if (jsonObj.has("name")) {
				contact.setName(jsonObj.getString("name"));
			}
			if (jsonObj.has("title")) {
				contact.setTitle(jsonObj.getString("title"));
			}
			if (jsonObj.has("phone")) {
				contact.setPhone(jsonObj.getString("phone"));
			}
			if (jsonObj.has("mobilePhone")) {
				contact.setMobilePhone(jsonObj.getString("mobilePhone"));
			}
			if (jsonObj.has("email")) {
				contact.setEmail(jsonObj.getString("email"));
			}
			// Unlike getSyreniaUser, an unknown sex string is not turned into Female here.
			if (jsonObj.has("sex")) {
				String sex = jsonObj.getString("sex");
				if (sex.equals(SexEnum.Male.toString()))
					contact.setSex(SexEnum.Male);
				else if (sex.equals(SexEnum.Female.toString())) {
					contact.setSex(SexEnum.Female);
				}
			}
			if (jsonObj.has("remark")) {
				contact.setRemark(jsonObj.getString("remark"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contact;
	}
	
	public static ArrayList<PersonalContact> getPersonalContactList(JSONArray jsonArr) {
		// Catches only JSONException for each element, so a non-object element is skipped.
		// getPersonalContactItem catches its own errors.
		ArrayList<PersonalContact> list = new ArrayList<PersonalContact>();
		if (jsonArr != null && jsonArr.length() > 0) {
			for (int i = 0; i < jsonArr.length(); i++) {
				try {
					list.add(getPersonalContactItem(jsonArr.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	public static PersonalContact getPersonalContactItem(JSONObject jsonObj) {
		// Birthday and createTime are parsed to Date, while favorite is kept as a string.
		PersonalContact personalContact = new PersonalContact();// 设置人对象
		try {
			if (jsonObj.has("id")) {
				personalContact.setId(jsonObj.getLong("id"));
			}
			if (jsonObj.has("name")) {
				personalContact.setName(jsonObj.getString("name"));
			}
			if (jsonObj.has("duty")) {
				personalContact.setDuty(jsonObj.getString("duty"));
			}
			if (jsonObj.has("phone")) {
				personalContact.setPhone(jsonObj.getString("phone"));
			}
			if (jsonObj.has("mobile")) {
				personalContact.setMobile(jsonObj.getString("mobile"));
			}
			if (jsonObj.has("email")) {
				personalContact.setEmail(jsonObj.getString("email"));
			}
			if (jsonObj.has("sex")) {
				String sex = jsonObj.getString("sex");
				if (sex.equals(SexEnum.Male.toString())) {
					personalContact.setSex(SexEnum.Male);
				} else if (sex.equals(SexEnum.Female.toString())) {
					personalContact.setSex(SexEnum.Female);
				}
			}
			if (jsonObj.has("company")) {
				personalContact.setCompany(jsonObj.getString("company"));
			}
			if (jsonObj.has("note")) {
				personalContact.setNote(jsonObj.getString("note"));
			}
			if (jsonObj.has("qq")) {
				personalContact.setQq(jsonObj.getString("qq"));
			}
			if (jsonObj.has("address")) {
				personalContact.setAddress(jsonObj.getString("address"));
			}
			if (jsonObj.has("birthday")) {
				personalContact.setBirthday(DateUtil.stringToDate(jsonObj.getString("birthday")));
			}
			if (jsonObj.has("userId")) {
				personalContact.setUserId(jsonObj.getString("userId"));
			}
			if (jsonObj.has("favorite")) {
				personalContact.setFavorite(jsonObj.getString("favorite"));
			}
			if (jsonObj.has("department")) {
				personalContact.setDepartment(jsonObj.getString("department"));
			}
			if (jsonObj.has("createTime")) {
				personalContact.setCreateTime(DateUtil.stringToDate(jsonObj.getString("createTime")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return personalContact;
	}

	public static ArrayList<Contact> getContactList(JSONArray jsonArr) {
		// Handles each element the same way as getPersonalContactList, producing Contact objects
		// through getContactItem.
		ArrayList<Contact> list = new ArrayList<Contact>();
		if (jsonArr != null && jsonArr.length() > 0) {
			for (int i = 0; i < jsonArr.length(); i++) {
				try {
					list.add(getContactItem(jsonArr.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}


	/**
	 * JSONObject转换Contact对象
	 * 
	 * @param jsonObj
	 * @return
	 */
	public static Contact getContactItem(JSONObject jsonObj) {

		// Reads everything GetContactFromJson reads, plus customerName and createDate.
		Contact contact = new Contact();

		try {

			if (jsonObj.has("id")) {
				contact.setId(jsonObj.getLong("id"));
			}
			// 客户id (联动参数)
			if (jsonObj.has("customerId")) {
				contact.setCustomerId(jsonObj.getLong("customerId"));
			}
			// 姓名
			if (jsonObj.has("name")) {
				contact.setName(jsonObj.getString("name"));
			}
			// 职务
			if (jsonObj.has("title")) {
				contact.setTitle(jsonObj.getString("title"));
			}
			// 办公电话
			if (jsonObj.has("phone")) {
				contact.setPhone(jsonObj.getString("phone"));
			}
			// 手机
			if (jsonObj.has("mobilePhone")) {
				contact.setMobilePhone(jsonObj.getString("mobilePhone"));
			}
			// 邮箱
			if (jsonObj.has("email")) {
				contact.setEmail(jsonObj.getString("email"));
			}
			// 性别
			if (jsonObj.has("sex")) {
				String sex = jsonObj.getString("sex");
				// Only the exact Male and Female enum texts are recognised.
				if (sex.equals(SexEnum.Male.toString())) {
					contact.setSex(SexEnum.Male);
				} else if (sex.equals(SexEnum.Female.toString())) {
					contact.setSex(SexEnum.Female);
				}
			}
			// 客户名称(抽象字段) (联动参数)
			if (jsonObj.has("customerName")) {
				contact.setCustomerName(jsonObj.getString("customerName"));
			}
			// 创建时间
			if (jsonObj.has("createDate")) {
				contact.setCreateDate(DateUtil.stringToDate(jsonObj
						.getString("createDate")));
			}
			// 备注
			if (jsonObj.has("remark")) {
				contact.setRemark(jsonObj.getString("remark"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return contact;
	}

	/**
	 * 格式化联系人
	 * 
	 * @param jsonobj
	 * @param contactmenulist
	 * @return
	 */
	public static LinkedHashMap<String, String> GetContactShowWithTitle(
			JSONObject jsonobj, ArrayList<ContactConfigurationMenu> contactmenulist) {
		// Splits the menu list into parallel title and field-name arrays, and
		// Contact.getContactTitle picks the label for each field. Sex is shown as one of two fixed
		// labels for Female and Male, and other values are omitted.
		LinkedHashMap<String, String> ContactMap = new LinkedHashMap<String, String>();
		try {
			// Both arrays share the index order of contactmenulist, which the title lookup relies
			// on.
			String[] TITLE = new String[contactmenulist.size()];
			String[] NAME = new String[contactmenulist.size()];
			for (int i = 0; i < contactmenulist.size(); i++) {
				TITLE[i] = contactmenulist.get(i).getTitleName();
				NAME[i] = contactmenulist.get(i).getFieldName();
			}
			// 姓名
			if (jsonobj.has("name")) {
				ContactMap.put(Contact.getContactTitle(TITLE,NAME,"name"),
						jsonobj.getString("name"));
			}

			// 客户名称(抽象字段) (联动参数)
			if (jsonobj.has("customerName")) {
				ContactMap.put(Contact.getContactTitle(TITLE,NAME,"customerName"),
						jsonobj.getString("customerName"));
			}

			// 性别
			if (jsonobj.has("sex")) {
				String sex = jsonobj.getString("sex");
				// Female is checked first; a value matching neither enum text adds no sex row.
				if (sex.equals(SexEnum.Female.toString())) {
					ContactMap.put(Contact.getContactTitle(TITLE,NAME,"sex"),
							"\u5973");
				} else if (sex.equals(SexEnum.Male.toString())) {
					ContactMap.put(Contact.getContactTitle(TITLE,NAME,"sex"),
							"\u7537");
				}
			}
			// 办公电话
			if (jsonobj.has("phone")) {
				ContactMap.put(Contact.getContactTitle(TITLE,NAME,"phone"),
						jsonobj.getString("phone"));
			}
			// 手机
			if (jsonobj.has("mobilePhone")) {
				ContactMap.put(Contact.getContactTitle(TITLE,NAME,"mobilePhone"),
						jsonobj.getString("mobilePhone"));
			}

			// 职务
			if (jsonobj.has("title")) {

				ContactMap.put(Contact.getContactTitle(TITLE,NAME,"title"),
						jsonobj.getString("title"));
			}

			// 邮箱
			if (jsonobj.has("email")) {
				ContactMap.put(Contact.getContactTitle(TITLE,NAME,"email"),
						jsonobj.getString("email"));
			}
			// 备注
			if (jsonobj.has("remark")) {
				ContactMap.put(Contact.getContactTitle(TITLE,NAME,"remark"),
						jsonobj.getString("remark"));
			}
			// 创建时间
			if (jsonobj.has("createDate")) {
				ContactMap.put(Contact.getContactTitle(TITLE,NAME,"createDate"),
						jsonobj.getString("createDate"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ContactMap;
	}

	/**
	 * 格式化个人联系人
	 * 
	 * @param jsonobj
	 * @param contactmenulist
	 * @return
	 */
	public static LinkedHashMap<String, String> getPersonalContactShowWithTitle(
			JSONObject jsonobj, ArrayList<ContactConfigurationMenu> contactmenulist) {
		// Same approach as GetContactShowWithTitle, using PersonalContact.getContactTitle and the
		// personal fields, kept in insertion order.
		LinkedHashMap<String, String> ContactMap = new LinkedHashMap<String, String>();
		try {
			String[] TITLE = new String[contactmenulist.size()];
			String[] NAME = new String[contactmenulist.size()];
			for (int i = 0; i < contactmenulist.size(); i++) {
				TITLE[i] = contactmenulist.get(i).getTitleName();
				NAME[i] = contactmenulist.get(i).getFieldName();
			}
			// 姓名
			if (jsonobj.has("name")) {
				ContactMap.put(
						PersonalContact.getContactTitle(TITLE,NAME,"name"),
						jsonobj.getString("name"));
			}

			// 职位
			if (jsonobj.has("duty")) {
				ContactMap.put(
						PersonalContact.getContactTitle(TITLE,NAME,"duty"),
						jsonobj.getString("duty"));
			}

			// 办公电话
			if (jsonobj.has("phone")) {
				ContactMap.put(
						PersonalContact.getContactTitle(TITLE,NAME,"phone"),
						jsonobj.getString("phone"));
			}
			// 手机
			if (jsonobj.has("mobile")) {
				ContactMap.put(
						PersonalContact.getContactTitle(TITLE,NAME,"mobile"),
						jsonobj.getString("mobile"));
			}

			// 单位
			if (jsonobj.has("company")) {
				ContactMap.put(
						PersonalContact.getContactTitle(TITLE,NAME,"company"),
						jsonobj.getString("company"));
			}

			// 备注
			if (jsonobj.has("note")) {
				ContactMap.put(
						PersonalContact.getContactTitle(TITLE,NAME,"note"),
						jsonobj.getString("note"));
			}
			// QQ
			if (jsonobj.has("qq")) {
				ContactMap.put(
						PersonalContact.getContactTitle(TITLE,NAME,"qq"),
						jsonobj.getString("qq"));
			}
			// 地址
			if (jsonobj.has("address")) {
				ContactMap
						.put(PersonalContact.getContactTitle(TITLE,NAME,"address"),
								jsonobj.getString("address"));
			}
			// 生日
			if (jsonobj.has("birthday")) {
				ContactMap.put(
						PersonalContact.getContactTitle(TITLE,NAME,"birthday"),
						jsonobj.getString("birthday"));
			}
			// 用户id
			if (jsonobj.has("userId")) {
				ContactMap.put(
						PersonalContact.getContactTitle(TITLE,NAME,"userId"),
						jsonobj.getString("userId"));
			}
			// 是否收藏
			if (jsonobj.has("favorite")) {
				ContactMap.put(
						PersonalContact.getContactTitle(TITLE,NAME,"favorite"),
						jsonobj.getString("favorite"));
			}
			// 部门名称
			if (jsonobj.has("department")) {
				ContactMap.put(
						PersonalContact.getContactTitle(TITLE,NAME,"department"),
						jsonobj.getString("department"));
			}
			// 邮箱
			if (jsonobj.has("email")) {
				ContactMap
						.put(PersonalContact.getContactTitle(TITLE,NAME,"email"),
								jsonobj.getString("email"));
			}
			// 性别
			if (jsonobj.has("sex")) {
				String sex = jsonobj.getString("sex");
				// Sex is mapped to the same two fixed labels as in GetContactShowWithTitle.
				if (sex.equals(SexEnum.Female.toString())) {
					ContactMap.put(
							PersonalContact.getContactTitle(TITLE,NAME,"sex"),
							"\u5973");
				} else if (sex.equals(SexEnum.Male.toString())) {
					ContactMap.put(
							PersonalContact.getContactTitle(TITLE,NAME,"sex"),
							"\u7537");
				}
			}
			// 创建时间
			if (jsonobj.has("createTime")) {
				ContactMap.put(
						PersonalContact.getContactTitle(TITLE,NAME,"createTime"),
						jsonobj.getString("createTime"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ContactMap;
	}

	/**
	 * 从JSONObject中获取TaskHandler和TaskHandlerItemList
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static HashMap<String, Object> getTaskHandlerMap(
			JSONObject jsonObject) {

		// The map always holds both keys. The catch is silent.
		HashMap<String, Object> map = new HashMap<String, Object>();
		OaTaskHandler oaTaskHandler = new OaTaskHandler();
		ArrayList<OaTaskHandlerItem> oaTaskHandlerItemList = new ArrayList<OaTaskHandlerItem>();

		try {

			boolean success = jsonObject.getBoolean("success");
			if (success && jsonObject.has("messages")) {

				JSONObject oaTaskHandlerObj = jsonObject
						.getJSONObject("messages");
				oaTaskHandler = getOaTaskHandler(oaTaskHandlerObj);
				// The handler is parsed before "handles" is read, so a reply without handles still
				// returns the handler, with an empty item list.
				JSONArray itemArr = oaTaskHandlerObj.getJSONArray("handles");
				for (int i = 0; i < itemArr.length(); i++) {
					OaTaskHandlerItem handlerItem = getOaTaskHandlerItem(itemArr
							.getJSONObject(i));
					oaTaskHandlerItemList.add(handlerItem);
				}
			}

		} catch (Exception e) {
		}

		map.put("oaTaskHandler", oaTaskHandler);
		map.put("oaTaskHandlerItemList", oaTaskHandlerItemList);
		return map;
	}

	/**
	 * 从JSONObject中获取OaTaskHandlerItem
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static OaTaskHandlerItem getOaTaskHandlerItem(JSONObject jsonObject) {

		// Any failure outside the promise date ends the copy silently, and the fields read so far
		// are kept.
		OaTaskHandlerItem handlerItem = new OaTaskHandlerItem();
		try {
			// 发送人名称
			if (jsonObject.has("senderName")) {
				handlerItem.setSenderName(jsonObject.getString("senderName"));
			}
			// 创建日期
			if (jsonObject.has("createDate")) {
				handlerItem.setCreateDate(DateUtil.stringToDate(jsonObject
						.getString("createDate")));
			}
			// 要求回复时间
			if (jsonObject.has("reqDate")) {
				handlerItem.setReqDate(DateUtil.stringToDate(jsonObject
						.getString("reqDate")));
			}
			// 我的承诺回复时间
			if (jsonObject.has("myPromiseDate")) {
				// myPromiseDate has its own try, so an unparsable date there does not stop the
				// fields after it.
				try {
					handlerItem.setMyPromiseDate(DateUtil
							.stringToDate(jsonObject
									.getString("myPromiseDate")));
				} catch (Exception e) {
				}
			}
			// 流转消息标题
			if (jsonObject.has("title")) {
				handlerItem.setTitle(jsonObject.getString("title"));
			}
			// 流转消息内容
			if (jsonObject.has("subject")) {
				handlerItem.setSubject(jsonObject.getString("subject"));
			}
			// 主送人员
			if (jsonObject.has("to")) {
				handlerItem.setTo(jsonObject.getString("to"));
			}
			// 抄送人员
			if (jsonObject.has("cc")) {
				handlerItem.setCc(jsonObject.getString("cc"));
			}
			// 事务描述
			if (jsonObject.has("content")) {
				handlerItem.setContent(jsonObject.getString("content"));
			}
			// 事务状态
			if (jsonObject.has("state")) {
				handlerItem.setState(jsonObject.getString("state"));
			}
			// 事务状态名称
			if (jsonObject.has("stateName")) {
				handlerItem.setStateName(jsonObject.getString("stateName"));
			}
			// 类型
			if (jsonObject.has("type")) {
				handlerItem.setType(jsonObject.getString("type"));
			}
			// 类型名称
			if (jsonObject.has("typeName")) {
				handlerItem.setTypeName(jsonObject.getString("typeName"));
			}
			// 发送人员
			if (jsonObject.has("sender")) {
				handlerItem.setSender(jsonObject.getString("sender"));
			}
			// 承诺回复时间
			if (jsonObject.has("promiseDate")) {
				handlerItem.setPromiseDate(DateUtil.stringToDate(jsonObject
						.getString("promiseDate")));
			}
			// 回复时间
			if (jsonObject.has("replyDate")) {
				handlerItem.setReplyDate(DateUtil.stringToDate(jsonObject
						.getString("replyDate")));
			}
			// 额外数据
			if (jsonObject.has("extraData")) {
				handlerItem.setExtraData(jsonObject.getString("extraData"));
			}
			// 内容类型
			if (jsonObject.has("contentType")) {
				handlerItem.setContentType(jsonObject.getString("contentType"));
			}
		} catch (Exception e) {

		}
		return handlerItem;
	}

	/**
	 * 从JSONObject中获取OaTaskHandler
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static OaTaskHandler getOaTaskHandler(JSONObject jsonObject) {

		// One try block covers all keys, so a bad value stops the copy at that point.
		OaTaskHandler oaTaskHandler = new OaTaskHandler();
		try {

			if (jsonObject.has("senderName")) {
				oaTaskHandler
						.setSenderName(jsonObject.getString("senderName"));
			}

			// 发布时间
			if (jsonObject.has("releaseDate")) {
				oaTaskHandler.setReleaseDate(DateUtil.stringToDate(jsonObject
						.getString("releaseDate")));
			}

			// 计划完成时间
			if (jsonObject.has("plannedFinishTime")) {
				oaTaskHandler.setPlannedFinishTime(DateUtil
						.stringToDate(jsonObject
								.getString("plannedFinishTime")));
			}
			// 任务类型名称
			if (jsonObject.has("taskTypeName")) {
				oaTaskHandler.setTaskTypeName(jsonObject
						.getString("taskTypeName"));
			}
			// 状态名称
			if (jsonObject.has("stateName")) {
				oaTaskHandler.setStateName(jsonObject.getString("stateName"));
			}
			// 任务主题
			if (jsonObject.has("subject")) {
				oaTaskHandler.setSubject(jsonObject.getString("subject"));
			}
			// 执行人名称
			if (jsonObject.has("principalName")) {
				oaTaskHandler.setPrincipalName(jsonObject
						.getString("principalName"));
			}
			// 任务内容
			if (jsonObject.has("content")) {
				oaTaskHandler.setContent(jsonObject.getString("content"));
			}
			// 任务执行人
			if (jsonObject.has("principal")) {
				oaTaskHandler.setPrincipal(jsonObject.getString("principal"));
			}
			// 已承诺
			if (jsonObject.has("promised")) {
				oaTaskHandler.setPromised(jsonObject.getBoolean("promised"));
			}
			// 状态
			if (jsonObject.has("state")) {
				oaTaskHandler.setState(jsonObject.getString("state"));
			}

			// 发布者
			if (jsonObject.has("sender")) {
				oaTaskHandler.setSender(jsonObject.getString("sender"));
			}

			// 是否要我处理
			if (jsonObject.has("forMeHandle")) {
				oaTaskHandler.setForMeHandle(jsonObject
						.getBoolean("forMeHandle"));
			}

			// 是否责任人
			if (jsonObject.has("owner")) {
				oaTaskHandler.setOwner(jsonObject.getBoolean("owner"));
			}
			// 是否新通知
			if (jsonObject.has("newNotify")) {
				oaTaskHandler.setNewNotify(jsonObject.getBoolean("newNotify"));
			}
			// 是否是计划任务
			if (jsonObject.has("planTask")) {
				oaTaskHandler.setPlanTask(jsonObject.getBoolean("planTask"));
			}
			// 补录时间
			if (jsonObject.has("additionData")) {
				oaTaskHandler.setAdditionData(DateUtil.stringToDate(jsonObject
						.getString("additionData")));
			}
			// 上个任务id
			if (jsonObject.has("previousTaskId")) {
				oaTaskHandler.setPreviousTaskId(jsonObject
						.getString("previousTaskId"));
			}
			// 下个任务id
			if (jsonObject.has("nextTaskId")) {
				oaTaskHandler.setNextTaskId(jsonObject.getString("nextTaskId"));
			}
			// 完成时间
			if (jsonObject.has("finishTime")) {
				oaTaskHandler.setFinishTime(DateUtil.stringToDate(jsonObject
						.getString("finishTime")));
			}
			// 指定查询关闭人
			if (jsonObject.has("queryCloseTo")) {
				// queryCloseTo and returnBackTo arrive as text and go through Long.parseLong. They
				// come last, so a bad value loses only these two.
				oaTaskHandler.setQueryCloseTo(Long.parseLong(jsonObject
						.getString("queryCloseTo")));
			}
			// 退回
			if (jsonObject.has("returnBackTo")) {
				oaTaskHandler.setReturnBackTo(Long.parseLong(jsonObject
						.getString("returnBackTo")));
			}
		} catch (Exception e) {
		}

		return oaTaskHandler;
	}

	/*************************************************************************************
	 * 解析同步服务器上的联系人的JsonObject对象
	 * 
	 * @param json
	 * @param activity
	 * @return
	 */
	public static HashMap<String, Object> GetSyncContact(JSONObject json,
			Activity activity) {
		// 返回的数据结合
		HashMap<String, Object> retList = new HashMap<String, Object>();
		// Both "depts" and "emps" must be arrays. A missing one throws before anything is stored,
		// and the map comes back empty. Results go under "dep" and "emp".
		try {
			if (json.getBoolean("success")) {
				// getJSONObject throws rather than returning null, so a missing messages key ends
				// in the catch.
				JSONObject js = json.getJSONObject("messages");
				if (js != null) {
					// 取得部门数据
					JSONArray deptArray = js.getJSONArray("depts");
					// 取得员工数据
					JSONArray empArray = js.getJSONArray("emps");
					// Both arrays are written to the debug log under the "Info" tag before
					// conversion.
					Log.d("Info", deptArray.toString());
					Log.d("Info", empArray.toString());
					if (deptArray != null) {
						// 部门的数据表
						retList.put("dep", storeDept(deptArray, activity));
					}

					if (empArray != null) {
						// 员工的数据表
						retList.put("emp", storeEmployee(empArray, activity));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retList;
	}

	/**
	 * 解析部门的数据为部门列表
	 * 
	 * @param deptArray
	 *            部门的JsonArray
	 * @param activity
	 *            父Activity
	 */
	private static ArrayList<Department> storeDept(JSONArray deptArray,
			Activity activity) throws JSONException {
		// 存储部门
		ArrayList<Department> depList = new ArrayList<Department>();

		Department department = null;
		int length = deptArray.length();

		for (int i = 0; i < length; i++) {
			JSONObject dept = deptArray.getJSONObject(i);
			// ID
			int _id = JSONUtil.saveGetInt(dept, "id");
			// 部门的名称
			String name = JSONUtil.saveGetString(dept, "name");

			// 部门的上级部门的ID
			int parentId = JSONUtil.saveGetInt(dept, "parentId");

			// Each department gets its id, name and parent id through JSONUtil, and the list keeps
			// server order.
			department = new Department(_id, name, parentId);

			depList.add(department);

		}
		return depList;
	}

	/**
	 * 解析员工的数据为员工列表
	 * 
	 * @param empArray
	 *            员工信息的JsonArray
	 * @param activity
	 *            父Activity
	 */
	private static ArrayList<Employee> storeEmployee(JSONArray empArray,
			Activity activity) throws JSONException {
		// 存储联系人
		ArrayList<Employee> empList = new ArrayList<Employee>();

		// Builds employees in server order. Every employee is created with the favourite flag
		// false, and the Chinese name is trimmed before use.
		Employee employee = null;
		int length = empArray.length();

		for (int i = 0; i < length; i++) {
			JSONObject emp = empArray.getJSONObject(i);
			// ID
			int _id = JSONUtil.saveGetInt(emp, "id");
			// 中文名称
			String chnName = JSONUtil.saveGetString(emp, "chnName").trim();

			// 英文名称
			String engName = JSONUtil.saveGetString(emp, "engName");

			// 员工号码
			String empNum = JSONUtil.saveGetString(emp, "empNum");

			// 手机号码
			String mobilePhoneNum = JSONUtil.saveGetString(emp,
					"mobilePhoneNum");

			// 办公电话
			String officePhoneNum = JSONUtil.saveGetString(emp,
					"officePhoneNum");

			// QQ号码
			String qqNum = JSONUtil.saveGetString(emp, "qqNum");

			// 电子邮件
			String email = JSONUtil.saveGetString(emp, "email");
			// 性别
			String sex = JSONUtil.saveGetString(emp, "sex");
			// 所属部门
			int deptId = JSONUtil.saveGetInt(emp, "deptId");

			// 是否是收藏联系人
			boolean isFavContact = false;
			// 姓名拼音的格式
			String sortName = "#";

			if (chnName.equals("\u599e\u599e")) {
				Log.d("Feee", "");
			}
			// sortName starts as "#" and is replaced by GetNameSortUtil.getPYIndexStr of the first
			// character of the name. It falls back to "#" when that call returns an empty value.
			if (!TextUtils.isEmpty(chnName) && chnName.length() >= 1) {
				sortName = GetNameSortUtil.getPYIndexStr(
						chnName.substring(0, 1), true);
				if (TextUtils.isEmpty(sortName)) {
					sortName = "#";
				}
			}
			// The department id from the reply links each employee to a Department built by
			// storeDept.
			employee = new Employee(_id, chnName, engName, empNum,
					mobilePhoneNum, officePhoneNum, qqNum, email, deptId, "",
					isFavContact, null, sex, sortName);

			empList.add(employee);

		}

		return empList;
	}

}
