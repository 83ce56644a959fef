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

// Static helpers that parse JSON responses from the server into model objects and collections.
public class JsonAnalysis implements IOaInterface{
		
	/**
	 * 通用类，属性转换与内容转换
	 * @param objs  key和value是成对出现的
	 * @return
	 */
	public static JSONObject toJsonObject(Object... objs) {
		// Arguments are read as key, value pairs, for example ("a", 1, "b", 2) gives
		// {"a":1,"b":2}. An odd count or a non-String key throws inside the loop and is caught, so
		// the pairs put before the bad one are still returned.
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
		// Stays null when "success" is false, when the key is absent, or when any read throws, so
		// callers must check for null.
		String versionName = null;
		try {
			// A missing "success" key throws, so the result is null as well.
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
		// Always returns a log object. Only the fields read before a failure are filled in, and
		// the rest keep their defaults.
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
					
					// A freshly loaded sign-in is always marked as not uploaded, whatever the
					// server sends.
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
		// Returns "" rather than null when there is no id or "success" is false.
		String clientId = "";
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				// Unlike the other parsers, "id" is read from the top-level object, not from
				// "messages".
				if (jsonObject.has("id"))
					clientId = jsonObject.getString("id");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return clientId;
	}
	public static EmergencyContact GetEmergencyContactJson(JSONObject jsonObject){
		// Stays null unless both "name" and "phoneNumber" are present. If either is missing,
		// getString throws and no contact is built.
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
		// An entry that is not an object, or has a field of the wrong type, ends the loop. The
		// entries parsed before it are still returned.
		ArrayList<SignInLog> list = new ArrayList<SignInLog>();
		try {
			boolean success = jsonObj.getBoolean("success");
			if(success){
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
						// Logs every raw entry, including the values of all its fields.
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
		// The same partial-result rule applies: a bad entry stops parsing but keeps the earlier
		// departments.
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
		// The map always holds the keys "contactdata", "areacustomer" and "industry", even when
		// parsing fails. Callers can rely on the keys but not on the content.
		HashMap<String, Object> map = new HashMap<String, Object>();
		ArrayList<AreaCustomer> list = new ArrayList<AreaCustomer>();
		ArrayList<IndustryCustomer> listindustry = new ArrayList<IndustryCustomer>();
		
		ContactData contactData = new ContactData();
		try {
			boolean success = jsonObj.getBoolean("success");
			if(success){
			// A missing "messages" object throws here and leaves all three values empty.
			JSONObject json=jsonObj.getJSONObject("messages");
				if(json.has("contactMethod")){
					JSONArray jarry=json.getJSONArray("contactMethod");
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
					// A non-numeric area or industry id throws NumberFormatException from the
					// helper. The catch below also catches it, and the lists already assigned stay
					// in the map.
					JSONArray jarray=json.getJSONArray("area");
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
		ArrayList<IndustryCustomer> list = new ArrayList<IndustryCustomer>();
		if(jArray!=null){
			int len = jArray.length();
			for(int i = 0;i <len;i++){
				IndustryCustomer ic = new IndustryCustomer();
				// Each entry must be an object, or the cast throws and the whole list is lost to
				// the caller.
				JSONObject childJson = (JSONObject) jArray.get(i);
				if(childJson.has("id")){
					// The id is read as a string and then parsed, so both 12 and "12" are
					// accepted. "abc" is rejected with NumberFormatException.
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
		// Result format: items {id:1,name:"A"} and {id:2,name:"B"} give ",1|A,2|B" before
		// trimming, and "1|A,2|B" after.
		StringBuffer buffer=new StringBuffer();
		if(jArray!=null){
			int len = jArray.length();
			for(int i = 0;i <len;i++){
				JSONObject childJson = (JSONObject) jArray.get(i);
				// Entries without "name" are skipped. An entry with "name" but no "id" throws
				// JSONException out of this method.
				if(childJson.has("name")){
					String name = childJson.getString("name");
					name=childJson.getString("id") + "|" + name;
					// Neither ids nor names are escaped, so a name containing "," or "|" makes the
					// joined string ambiguous to split.
					buffer.append("," + name);
				}
			}
		}
		String re = new String(buffer);
		// Drops only the leading comma, since the first comma is always the separator before the
		// first item. With no items indexOf gives -1, so substring(0) returns "".
		return re.substring(re.indexOf(",") + 1, re.length());
	}
	/**
	 * 获得行政区域信息
	 * @param jArray
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<AreaCustomer> getAreaData(JSONArray jArray) throws JSONException{
		ArrayList<AreaCustomer> list = new ArrayList<AreaCustomer>();
		if(jArray!=null){
			int len = jArray.length();
			for(int i = 0;i <len;i++){
				AreaCustomer areac = new AreaCustomer();
				JSONObject childJson = (JSONObject) jArray.get(i);
				if(childJson.has("id")){
					// Same numeric rule as for industries: the string form of the id must parse as
					// an int.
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
		ArrayList<HashMap<String, Object>> metaDataList = new ArrayList<HashMap<String, Object>>();
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				// An empty default means that when neither "root" nor "messages" is present, the
				// loop is skipped and an empty list is returned.
				JSONArray jsonArray = new JSONArray();
				// "root" takes precedence over "messages" when both are present.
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
						// The map holds a Long under "id" and a String under "name". Either key is
						// absent when the entry lacks it.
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
		ArrayList<LecterBaseType> list = new ArrayList<LecterBaseType>();
		try {
			// Same "root"-then-"messages" lookup and silent failure as getLecturerMetaData.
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
		ArrayList<LecterBaseStatus> list = new ArrayList<LecterBaseStatus>();
		try {
			// Same "root"-then-"messages" lookup and silent failure as getLecturerMetaData.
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
		ArrayList<LecterBaseSource> list = new ArrayList<LecterBaseSource>();
		try {
			// Same "root"-then-"messages" lookup and silent failure as getLecturerMetaData.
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
		ArrayList<UsePremission> list = new ArrayList<UsePremission>();
		try {
			boolean success = json.getBoolean("success");
			if(success){
				JSONArray jArray = json.getJSONArray("messages");
				// An empty array yields an empty list, the same as a failed request.
				if(jArray!=null && jArray.length()> 0){
					int length = jArray.length();
					for(int i =0;i<length;i++){
						JSONObject jObject = (JSONObject)jArray.get(i);
						UsePremission item = new UsePremission();
						if(jObject.has("id")){
							// The permission id is kept as a string, whatever JSON type the server
							// sends.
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
		// Always returns an object. Fields whose keys are absent, or that come after a failing
		// read, keep their defaults.
		WorkFlowInfo info = new WorkFlowInfo();
		try {
			boolean success = json.getBoolean("success");
			if(success){
				// Unlike most parsers here, "messages" is not null-checked. A missing key throws
				// and leaves info empty.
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
				if(jsonObject.has("display")){
					MobileTaskDisplayInfo mobileTaskDisplayInfo = new MobileTaskDisplayInfo();
					JSONObject displayJsonObject = jsonObject.getJSONObject("display");
					if(displayJsonObject.has("fields")){
						ArrayList<MobileTaskFieldInfo> fieldsArrayList = new ArrayList<MobileTaskFieldInfo>();
						JSONArray fieldsJsonArray = displayJsonObject.getJSONArray("fields");
						for(int i =0;i<fieldsJsonArray.length();++i){
							MobileTaskFieldInfo itemField = new MobileTaskFieldInfo();
							JSONObject fieldItemObj = fieldsJsonArray.getJSONObject(i);
							
							// A field's name and value are read only when "subItems" is present,
							// whether it is true or false. A field without that flag is added with
							// nothing set.
							if(fieldItemObj.has("subItems")){
								boolean subItems = fieldItemObj.getBoolean("subItems");
								itemField.setSubItems(subItems);
								if(subItems){
									// When "subItems" is true, "items" is required. Its absence
									// throws and aborts the whole workflow parse.
									JSONArray excellArrays = fieldItemObj.getJSONArray("items");
									ArrayList<MobileTaskFieldInfoFields> fieldInfoFieldsList = new ArrayList<MobileTaskFieldInfoFields>();
									for(int j =0;j<excellArrays.length();++j){
										JSONObject subArrItem = excellArrays.getJSONObject(j);
										// Sub-items without "fields" are skipped, so the list can
										// be shorter than "items".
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
					// The display object is set whenever "display" exists, even if it has neither
					// "fields" nor "handles"; those lists then remain unset.
					info.setDisplay(mobileTaskDisplayInfo);
				}
				
				if(jsonObject.has("handled")){
					info.setHandled(jsonObject.getBoolean("handled"));
				}
				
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
}
