package com.bradatro.oa.util;

import android.text.TextUtils;
import com.bradatro.oa.im.imenum.SyreniaUserStateEnum;
import com.bradatro.oa.im.imenum.SexEnum;
import com.bradatro.oa.im.imenum.SignType;
import com.bradatro.oa.im.improvider.Sign;
import com.bradatro.oa.im.improvider.SignInOut;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.SyreniaUser;
import com.bradatro.oa.model.MySuboridCalendar;
import com.bradatro.oa.model.ReportItem;
import com.bradatro.oa.model.SunFollow;
import com.bradatro.oa.provider.FollowUp;
import com.bradatro.oa.provider.MyCalendar;
import com.bradatro.oa.provider.MyDailyCalendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonAnalysis implements IOaInterface {

	/**
	 * 根据JSONoBject获取MyDailyCalendar
	 * 
	 * @param json
	 * @return
	 */
	public static MyDailyCalendar getMyDailyCalendar(JSONObject json) {
		MyDailyCalendar myDailyCalendar = new MyDailyCalendar();
		ArrayList<MyCalendar> myCalendarList = new ArrayList<MyCalendar>();
		try {
			// getBoolean throws when "success" is missing. The catch then returns a
			// MyDailyCalendar with no fields and no list set.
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
							// The cast throws if an element is not an object. That ends the loop
							// and, through the catch, skips the setMyClaendarList call below.
							JSONObject jObject = (JSONObject) jsonArray.get(i);
							MyCalendar myCalendar = getCalendar(jObject);
							myCalendarList.add(myCalendar);
						}
					}
				}

			}
			// The list is attached only if no exception occurred above. After a failure, the
			// returned object has no calendar list set at all, not even an empty one.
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
		MyCalendar calendar = new MyCalendar();

		try {

			if (jObject.has("id")) {
				String id = jObject.getString("id");
				// Long.parseLong throws on a non-numeric id. The catch then returns the calendar
				// with every later field unset.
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

				// Progress is bucketed into three values: 0 stays 0, anything from 1 to 99 becomes
				// 50 (for example 37 becomes 50), and 100 stays 100. Negative values or values
				// above 100 leave progress unset.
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

			// markCancel is read a second time with getBoolean, which overrides the value parsed
			// above. If getBoolean cannot coerce the value, it throws and every field after this
			// one stays unset.
			if (jObject.has("markCancel")) {
				boolean markCancel = jObject.getBoolean("markCancel");
				calendar.setMarkCancel(markCancel);
			}

			if (jObject.has("rescheduleDate")) {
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
			// Report items are added in array order. A missing numeric "id" on one item aborts the
			// whole calendar parse from that item on.
			if (jObject.has("reportItems")) {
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
		ArrayList<SyreniaUser> list = new ArrayList<SyreniaUser>();
		try {
			if (json.getBoolean("success") && json.has("messages")) {
				JSONArray arr = json.getJSONArray("messages");
				if (arr != null && arr.length() > 0) {
					int length = arr.length();
					for (int i = 0; i < length; i++) {
						// A non-object element throws here and stops the loop. The users parsed
						// before it are still returned.
						JSONObject jObject = (JSONObject) arr.get(i);
						SyreniaUser item = getSyreniaUser(jObject);
						// Users without an id are dropped, so the returned list holds only entries
						// with a non-empty id.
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
		SyreniaUser item = new SyreniaUser();
		try {
			if (j.has("name"))
				item.name = j.getString("name");
			if (j.has("mobile"))
				item.mobile = j.getString("mobile");
			if (j.has("sex")) {
				// Only an exact match with Male gives Male. Any other value, including an empty
				// string, is stored as Female.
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
				// A state other than these three leaves both state and stateId at their defaults.
				// stateId follows the order 0 for NORMAL, 1 for WAITING and 2 for STOPPED.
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
				// getInt throws on a non-numeric job. Every field read after it, including id, is
				// then left unset, and the list parser will skip this user.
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

		// Returns null when "success" is false or parsing throws. Returns an empty Sign when the
		// call succeeded but carried no "messages", so callers can tell these two cases apart.
		Sign sign = null;
		try {
			if (json.getBoolean("success")) {
				if (json.has("messages")) {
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

		if (json.has("signIn")) {
			JSONObject jo = json.getJSONObject("signIn");
			SignInOut sin = new SignInOut();
			// The parent id is copied into the sign-in record, so "id" must be parsed before this
			// block. If "id" is absent, the child gets whatever getSignId returns on a fresh Sign.
			sin.setSignId(sign.getSignId());
			if (jo.has("place"))
				sin.setPlace(jo.getString("place"));
			if (jo.has("signTime"))
				sin.setSignTime(DateUtil.stringToDate(jo.getString("signTime")));
			if (jo.has("remark"))
				sin.setRemark(jo.getString("remark"));
			if (jo.has("x"))
				sin.setX((int) (jo.getDouble("x") * 1e6));
			if (jo.has("y"))
				sin.setY((int) (jo.getDouble("y") * 1e6));
			if (jo.has("photoId"))
				sin.setPhotoId(UUID.fromString(jo.getString("photoId")));
			sin.setSignType(SignType.signIn);
			sign.setSignIn(sin);
		}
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
		ArrayList<MySuboridCalendar> mySuboridCalendarList = new ArrayList<MySuboridCalendar>();

		try {
			// Entries are parsed in array order. A non-object element ends the loop, and the
			// calendars parsed before it are returned.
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
		// Each field is parsed independently of the others, but one failing Integer.parseInt skips
		// every field that follows it.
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
				// When the field is absent, -2147483647 (Integer.MIN_VALUE + 1) is stored instead
				// of zero. The other numeric fields below follow the same rule.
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
		HashMap<String, Object> map = new HashMap<String, Object>();
		ArrayList<MySuboridCalendar> calendarList = new ArrayList<MySuboridCalendar>();
		ArrayList<String[]> personList = new ArrayList<String[]>();
		try {
			if (json.getBoolean("success") && json.has("messages")) {
				JSONObject jsonObject = json.getJSONObject("messages");
				JSONArray personArr = jsonObject.getJSONArray("user");
				// getJSONArray throws when a key is absent, so if "user" or this array is missing
				// the catch is reached before either put, and an empty map is returned with
				// neither "suboridcalendar" nor "parent".
				JSONArray follArr = jsonObject.getJSONArray("");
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
						MySuboridCalendar calendar = getSubCalendar(jObject);
						calendarList.add(calendar);
					}
				}

				// The keys "suboridcalendar" and "parent" are what callers read back from this
				// map.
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
		HashMap<String, Object> map = new HashMap<String, Object>();
		ArrayList<SunFollow> follList = new ArrayList<SunFollow>();
		ArrayList<String[]> personList = new ArrayList<String[]>();
		try {
			if (json.getBoolean("success") && json.has("messages")) {
				JSONObject jsonObject = json.getJSONObject("messages");
				// Both arrays are required. If either key is missing, getJSONArray throws and the
				// map comes back empty, without "follow" or "parent".
				JSONArray personArr = jsonObject.getJSONArray("user");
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

				// The keys "follow" and "parent" are what callers read back, so renaming them
				// breaks those lookups.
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
		// The array has three slots, but only index 0 (id) and index 1 (name) are ever filled.
		// Slot 2 stays null, as does any slot whose key is absent.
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
		// Every value is kept as a string. No dates or ids are parsed here, so only a wrong JSON
		// type can end the parse early.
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
		ArrayList<FollowUp> list = new ArrayList<FollowUp>();
		try {
			// A null or empty array yields an empty list. A non-object element stops the loop, but
			// the entries added before it are kept.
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

}
