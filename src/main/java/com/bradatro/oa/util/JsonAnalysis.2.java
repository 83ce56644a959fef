package com.bradatro.oa.util;
import android.text.TextUtils;
import android.util.Log;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.Lecturer;
import com.bradatro.oa.model.LecturerAccessory;
import com.bradatro.oa.model.MyDailycalendarStater;
import com.bradatro.oa.model.MySubLocation;
import com.bradatro.oa.model.OaTaskPrincipal;
import com.bradatro.oa.model.SunFollow;
import com.bradatro.oa.provider.ImSign;
import com.bradatro.oa.provider.MyCalendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonAnalysis implements IOaInterface {

	public static ArrayList<SunFollow> getSubFollowUpList(JSONObject jArray) {
		ArrayList<SunFollow> lists = new ArrayList<SunFollow>();

		try {
			// Nothing is parsed unless "success" is true; a missing flag or a non-object element
			// ends parsing with whatever was collected so far.
			boolean success = jArray.getBoolean("success");
			if (success) {
				JSONArray jsonArray = jArray.getJSONArray("messages");// 得到根的信息
				if (jsonArray != null) {
					int sendLength = jsonArray.length();
					if (sendLength > 0) {
						for (int i = 0; i < sendLength; i++) {
							// The cast throws ClassCastException for non-object elements, which
							// the catch below absorbs.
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
		ArrayList<SunFollow> lists = new ArrayList<SunFollow>();
		try {
			if (jobArray != null) {
				int sendLength = jobArray.length();
				if (sendLength > 0) {
					for (int i = 0; i < sendLength; i++) {
						// Takes the bare array rather than the wrapped response; null or empty
						// input gives an empty list.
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
		ArrayList<Lecturer> lecturerList = new ArrayList<Lecturer>();
		try {
			if (lecturerArray != null) {
				for (int i = 0; i < lecturerArray.length(); i++) {
					// Any bad element stops the loop; earlier lecturers are kept, the rest are
					// dropped.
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
		Lecturer lectuters = new Lecturer();

		// Fields are set in order and any failure stops parsing, so a partially filled Lecturer is
		// returned rather than null.
		try {
			if (lectuter.has("id")) {
				// The id is read as a string and parsed, which accepts both numeric and quoted
				// ids; a non-numeric id throws and leaves every later field unset.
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
				String ageStr = lectuter.getString("age");
				// An empty "age" string would make getLong throw and abandon the rest of the
				// lecturer, so it is checked first; an age of 0 is treated as unset.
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
		// Insertion order fixes the display order of the rows, so the put calls must stay in the
		// order the screen should show them.
		LinkedHashMap<String, String> lectuterMap = new LinkedHashMap<String, String>();
		try {

			if (lectuter.has("code")) {
				lectuterMap.put("编号", lectuter.getString("code"));
			}

			if (lectuter.has("name")) {
				lectuterMap.put("姓名", lectuter.getString("name"));
			}

			if (lectuter.has("sex")) {
				// Sex is shown through SexUtil.eToc rather than as the raw value.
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

			// Presence of the code key is tested but the display text comes from the matching
			// *Name key; if that key is absent, getString throws and all later rows are missing
			// from the map.
			if (lectuter.has("teacherType")) {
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
		ArrayList<LecturerAccessory> accessories = new ArrayList<LecturerAccessory>();
		try {
			// A missing "success" key throws and returns an empty list, the same as success being
			// false.
			boolean success = accessoryObject.getBoolean("success");
			JSONArray accessoryArray = new JSONArray();
			if (success) {
				// "root" wins when both keys exist; with neither, the empty array yields an empty
				// list.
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
		ArrayList<ImSign> imSigns = new ArrayList<ImSign>();

		// Any exception aborts the loop; signs parsed so far are returned and later ones are lost.
		try {
			if (signArray != null) {
				for (int i = 0; i < signArray.length(); i++) {
					JSONObject signObject = signArray.getJSONObject(i);
					ImSign sign = new ImSign();
					// Entries without an "id" are skipped entirely, not added with default fields.
					if (signObject.has("id")) {
						sign.setId(signObject.getLong("id"));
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

						// Coordinates are stored as integer micro-degrees, truncated toward zero:
						// 31.2304567 becomes 31230456. The "x" key is taken as latitude and "y" as
						// longitude.
						if (signObject.has("x")) {
							double latitude = signObject.getDouble("x");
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
		ArrayList<OaTaskPrincipal> principals = new ArrayList<OaTaskPrincipal>();
		try {
			if (taskPrincArray != null) {
				// A failure in getPrinciplaTaskItem is swallowed there, so this loop only stops on
				// a non-object element.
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

		OaTaskPrincipal taskPrinci = new OaTaskPrincipal();
		try {
			if (taskPrinc.has(OaTaskPrincipal.TASKID)) {
				// Task and principal ids are parsed from strings, so both numeric and quoted JSON
				// forms are accepted.
				taskPrinci.setTaskId(Long.parseLong(taskPrinc.getString(OaTaskPrincipal.TASKID)));
			}

			if (taskPrinc.has(OaTaskPrincipal.PRINCIPALID)) {
				taskPrinci.setPrincipalId(Long.parseLong(taskPrinc
						.getString(OaTaskPrincipal.PRINCIPALID)));
			}

			// Every cc id must be numeric; one bad entry throws and skips the list and every field
			// after it.
			if (taskPrinc.has(OaTaskPrincipal.CCIDS)) {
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
		// Unlike the other parsers here, a malformed element throws out of this method instead of
		// yielding a partial list.
		ArrayList<MySubLocation> hisSubLocation = new ArrayList<MySubLocation>();
		if (hisArray != null) {
			for (int i = 0; i < hisArray.length(); i++) {
				JSONObject subArray = hisArray.getJSONObject(i);
				MySubLocation subLocatin = new MySubLocation();
				if(subArray.has("id")){
					subLocatin.setSessionId(subArray.getString("id"));
				}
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
				// The duration is computed before the null check, so records that are later
				// dropped still go through duration(); with a missing time it just returns null.
				subLocatin.setDuration(duration(subLocatin.getStartTime(), subLocatin.getEndTime()));
				
				// Only records with both a parsed start and end time are kept; a missing key or a
				// date DateUtil cannot parse drops the whole entry silently.
				if(subLocatin.getStartTime()!=null&&subLocatin.getEndTime()!=null){
					hisSubLocation.add(subLocatin);
				}
				
				
			}
		}

		return hisSubLocation;
	}
	
	  /**
	   * Returns null when either time is missing; otherwise end minus start is formatted, and if
	   * end precedes start the result is "1分钟内".
	   */
	  public static String duration(Date startTime,Date endTime)throws Exception{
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
	    	// Whole minutes, truncated toward zero: 179,999 ms gives 2. Anything up to and
	    	// including 1 minute (so up to 119,999 ms) reports "1分钟内", and negative spans land
	    	// there too.
	    	long minte=duration/1000/60;
	    	 if (minte <= 1) {
	             return "1分钟内";
	         } else if(minte > 1&& minte< 60){
	    		 return minte+"分钟";
	    	 }else {
	             // An hour or more splits into hours and leftover minutes: 125 minutes gives
	             // "2小时5分钟".
	             return (minte / 60) + "小时" + (minte % 60) + "分钟";
	         }

	   }
	    public static String stopDuration(long duration) {
	    	// Same minute bucketing as duration(long), but a span of 1 minute or less yields the
	    	// string "0" and the units are the short forms 分 and 时.
	    	long minte=duration/1000/60;
	    	 if (minte <= 1) {
	             return "0";
	         } else if(minte > 1&& minte< 60){
	    		 return minte+"分";
	    	 }else {
	             // 61 minutes gives "1时1分"; 60 minutes gives "1时0分", the minutes part is never
	             // dropped.
	             return (minte / 60) + "时" + (minte % 60) + "分";
	         }

	   }

	public static MyDailycalendarStater getMyDailyCalendarState(
			JSONObject calendarPlan) {
		// Always returns an object, even on failure or when success is false, so callers must
		// check the fields rather than null.
		MyDailycalendarStater calendar = new MyDailycalendarStater();

		try {
			boolean success = calendarPlan.getBoolean("success");
			if (success) {
				if (calendarPlan.has("messages")) {
					// "messages" is read as an object here, not as the array used by the list
					// parsers above.
					JSONObject messagesObj = calendarPlan
							.getJSONObject("messages");
					if (messagesObj.has("workItem")) {
						JSONObject workObj = messagesObj
								.getJSONObject("workItem");
						ArrayList<MyCalendar> cals = new ArrayList<MyCalendar>();
						// Only a single work item is wrapped into the list; the calendar list
						// stays unset when "workItem" is absent.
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



}
