/*
 * Converts between JSON and the app's entities in two ways: generic Gson serialization with a
 * shared date pattern, and hand-written org.json parsers for server responses. Most response
 * parsers first read the boolean under SUCCESS and take the payload under MESSAGES. They then hand
 * single objects to item parsers such as getNotice, getSign, getItemPlan, getItemComment and
 * getItemWeeklyPaper, which fill a new entity mostly from the keys that are present. Dates go
 * through DateUtil.stringToDate, using yyyy-MM-dd for day-level fields and the default pattern
 * elsewhere. Error handling differs by method: the get and set helpers swallow JSONException, list
 * parsers with an outer catch return what they read before a failure, and methods declaring throws
 * Exception pass failures to the caller.
 */
package com.eltetec.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.eltetec.chat.noticechat.NoticeStateEnum;
import com.eltetec.chat.publicaccount.AccountInfo;
import com.eltetec.chat.publicaccount.PublicAccountCompanyType;
import com.eltetec.chat.publicaccount.PublicAccountState;
import com.eltetec.client.UserInfo;
import com.eltetec.entity.Account;
import com.eltetec.entity.ImSign;
import com.eltetec.entity.NoticeChat;
import com.eltetec.entity.NoticeUser;
import com.eltetec.entity.NoticeUserId;
import com.eltetec.entity.PersonSignState;
import com.eltetec.entity.RecordTime;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.entity.SexEnum;
import com.eltetec.entity.Sign;
import com.eltetec.entity.SignInOut;
import com.eltetec.entity.TaskInfo;
import com.eltetec.functions.business.BusinessDailyPaper;
import com.eltetec.functions.business.BusinessDailyPaperItem;
import com.eltetec.functions.business.BusinessDailyPaperType;
import com.eltetec.functions.crm.crmfollowup.FollowUp;
import com.eltetec.functions.inoutsign.SignType;
import com.eltetec.functions.recordtime.RecordTimeType;
import com.eltetec.functions.report.Comment;
import com.eltetec.functions.report.CommentType;
import com.eltetec.functions.report.DailyPaper;
import com.eltetec.functions.report.DayPlan;
import com.eltetec.functions.report.DepartDailyPaper;
import com.eltetec.functions.report.DepartDailyPlan;
import com.eltetec.functions.report.Plan;
import com.eltetec.functions.report.PlanState;
import com.eltetec.functions.report.Remind;
import com.eltetec.functions.report.week.PersonWeekItemType;
import com.eltetec.functions.report.week.WeeklyItemPaper;
import com.eltetec.functions.report.week.WeeklyPaper;
import com.eltetec.functions.subwork.SyreniaUser;
import com.eltetec.functions.subwork.SyreniaUserStateEnum;
import com.eltetec.services.connectservice.EltetecApplication;
import com.bradatro.oa.model.MySubLocation;
import com.eltetec.services.location.RecentLocation;
import com.eltetec.services.location.TraceDateItem;
import com.eltetec.services.location.TraceItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**  
 * JSON序列化和反序列化工具类
 * @ClassName: JsonUtil.java
 */
public class JsonUtil {
	/**
	 * DATE_PATTERN(日期格式)
	 */
	public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/**
	 * The remaining keys name parts of the server's response envelope as the parsers read it.
	 * SUCCESS is the boolean checked first, MESSAGES holds the payload object or array, and ITEMS
	 * names the nested item lists inside entries.
	 */
	public static final String MESSAGES = "messages";
	public static final String ERRORS = "errors";
	public static final String SUCCESS = "success";
	public static final String ITEMS = "items";

	/**
	 * This builds a new Gson on every call. Dates use the given pattern, or DATE_PATTERN when none
	 * is given, and null fields are written out.
	 */
	public static Gson getGson(String datePattern) {
		// Because setDateFormat is given a pattern string, Date fields are both written and parsed
		// with it. Pretty printing adds line breaks and indentation to every result.
		// enableComplexMapKeySerialization writes maps whose keys are objects as arrays of
		// key-value pairs instead of calling toString on the key.
		return new GsonBuilder()
		           .enableComplexMapKeySerialization()//支持Map的key为复杂对象的形式
		           .serializeNulls()//支持将序列化key为null的对象输出
		           .setDateFormat(TextUtils.isEmpty(datePattern) ? DATE_PATTERN : datePattern)
		           .setPrettyPrinting()
		           .create();
	}

	/**
	 * @Description: 将一个对象转换成JSON字符串
	 * @param item
	 * @return
	 */
	public static String entity2json(Object item) {
		// Passing null makes getGson fall back to DATE_PATTERN, so this form and the two-argument
		// form agree when no pattern is given.
		return entity2json(item, null);
	}

	/**
	 * @Description: 将一个JSON字符串转换成对象
	 * @param json
	 * @param cls
	 * @return
	 */
	public static <T> T json2Entity(String json, Class<T> cls) {
		// Delegates with a null pattern, so dates in the text must match DATE_PATTERN to be read.
		return json2Entity(json, cls, null);
	}

	/**
	 * @Description: 将JSON字符串转换为对象
	 * @param json
	 * @param token
	 * @return
	 */
	public static <T> T json2Entity(String json, TypeToken<T> token) {
		// The TypeToken form is what keeps generic element types such as a List of Plan. A plain
		// Class loses them to erasure.
		return json2Entity(json, token, null);
	}

	/**
	 * @Description: 将一个对象转换成JSON字符串
	 * @param item
	 * @param datePattern
	 * @return
	 */
	public static String entity2json(Object item, String datePattern) {
		// A fresh Gson is built for each call, so a pattern passed here never affects other calls.
		// A null item serializes as the JSON literal null.
		return getGson(datePattern).toJson(item);
	}

	/**
	 * @Description: 将JSON字符串转换为对象
	 * @param json
	 * @param token
	 * @param datePattern
	 * @return
	 */
	public static <T> T json2Entity(String json, TypeToken<T> token, String datePattern) {
		// Empty input short-circuits to null before any Gson is built. Malformed text is not
		// caught here, so Gson's JsonSyntaxException reaches the caller.
		if (StringUtils.isEmpty(json)) return null;
		return getGson(datePattern).fromJson(json, token.getType());
	}

	/**
	 * @Description: 将一个JSON字符串转换成对象
	 * @param json
	 * @param cls
	 * @return
	 */
	public static <T> T json2Entity(String json, Class<T> cls, String datePattern) {
		// Same null-on-empty rule as the TypeToken form. Use this one only for non-generic
		// targets, since a Class cannot carry type arguments.
		if (StringUtils.isEmpty(json)) return null;
		return getGson(datePattern).fromJson(json, cls);
	}

	/**
	 * This getter and the ones below share one rule: a missing key or a value of the wrong type
	 * makes org.json throw JSONException. The exception is swallowed, so the caller sees null or
	 * its default instead. A null jsonObject is not covered and fails with NullPointerException.
	 */
	public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
		JSONObject obj = null;
		try {
			obj = jsonObject.getJSONObject(key);
		} catch (JSONException e) {
		}
		return obj;
	}

	/**
	 * Returns null when the key is absent. The getString of org.json turns numbers and booleans
	 * into their text, so a stored 12 comes back as "12".
	 */
	public static String getString(JSONObject jsonObject, String key) {
		String value = null;
		try {
			value = jsonObject.getString(key);
		} catch (JSONException e) {
		}
		return value;
	}

	/**
	 * The default is replaced only when getString succeeds, so an absent key yields defaultValue
	 * unchanged.
	 */
	public static String getString(JSONObject jsonObject, String key, String defaultValue) {
		String value = defaultValue;
		try {
			value = jsonObject.getString(key);
		} catch (JSONException e) {
		}
		return value;
	}

	/**
	 * Returns the raw stored value, whatever its type, or null when the name is absent. Callers
	 * cast the result themselves.
	 */
	public static Object get(JSONObject obj, String name) {
		Object ret = null;
		try {
			ret = obj.get(name);
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * 获取某个key的jsonArray
	 * 
	 * @param json
	 * @param key
	 * @return
	 */
	public static JSONArray getJSONArray(JSONObject json, String key) {
		// Returns null, not an empty array, when the key is missing or holds something other than
		// an array. Callers must check for null before calling length().
		JSONArray jsonArray = null;
		try {
			jsonArray = json.getJSONArray(key);
		} catch (JSONException e) {
		}
		return jsonArray;
	}

	/**
	 * Same behaviour as get: the raw value of any type, or null when the key is absent.
	 */
	public static Object getObject(JSONObject json, String key) {
		Object jsonObject = null;
		try {
			jsonObject = json.get(key);
		} catch (JSONException e) {
		}
		return jsonObject;
	}

	/**
	 * Parses raw response text. Unparseable text gives null rather than an exception, so callers
	 * must test the result before reading from it.
	 */
	public static JSONObject fromString(String text) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(text);
		} catch (JSONException e) {
		}
		return obj;
	}

	/**
	 * A failure to store is swallowed, so the caller gets no sign that the key was not written.
	 */
	public static void setString(JSONObject jsonObject, String key, String value) {
		try {
			jsonObject.put(key, value);
		} catch (JSONException e) {
		}
	}

	/**
	 * Accepts any value type org.json can hold. For org.json, a null value removes the key instead
	 * of storing JSON null.
	 */
	public static void set(JSONObject jsonObject, String key, Object value) {
		try {
			jsonObject.put(key, value);
		} catch (JSONException e) {
		}
	}

	public static void setInt(JSONObject json, String key, int value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
		}
	}

	/**
	 * org.json rejects NaN and infinite doubles with JSONException. This overload drops such a
	 * value with no log, while the Double overload further down prints the stack trace.
	 */
	public static void setDouble(JSONObject json, String key, double value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
		}
	}

	/**
	 * A boxed Long goes through put(String, Object), so passing null removes the key rather than
	 * writing 0.
	 */
	public static void setLong(JSONObject json, String key, Long value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
		}
	}

	public static void setBoolean(JSONObject json, String key, boolean value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
		}
	}

	/**
	 * The getBoolean of org.json also accepts the strings "true" and "false" in any case. Any
	 * other value, or an absent key, leaves defaultValue.
	 */
	public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
		boolean ret = defaultValue;

		try {
			ret = json.getBoolean(key);
		} catch (JSONException e) {
		}

		return ret;
	}

	/**
	 * The boxed return lets callers tell an absent or non-boolean value, which gives null, apart
	 * from a stored false.
	 */
	public static Boolean getBoolean(JSONObject json, String key) {
		Boolean ret = null;

		try {
			ret = json.getBoolean(key);
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * getInt coerces numeric strings and truncates doubles, so a stored 3.9 or "3" both give 3.
	 * Anything non-numeric, or an absent key, leaves defaultValue.
	 */
	public static int getInt(JSONObject json, String key, int defaultValue) {
		int ret = defaultValue;
		try {
			ret = json.getInt(key);
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * Returns null rather than a default when the key is missing or not numeric. Numeric strings
	 * such as "2.5" are parsed to 2.5.
	 */
	public static Double getDouble(JSONObject json, String key) {
		Double ret = null;

		try {
			ret = json.getDouble(key);
		} catch (JSONException e) {
		}

		return ret;
	}

	/**
	 * Unlike the primitive overload, a rejected value here is logged through printStackTrace. A
	 * null Double removes the key.
	 */
	public static void setDouble(JSONObject json, String key, Double value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Arguments are read as key, value pairs: toJsonObject("id", 5, "name", "a") gives
	 * {"id":5,"name":"a"}. Each even position must hold a String, or the cast throws
	 * ClassCastException. An odd argument count makes values[i + 1] index past the end with
	 * ArrayIndexOutOfBoundsException. Neither exception is a JSONException, so neither is caught
	 * here. A JSONException stops the loop and keeps the pairs stored so far.
	 */
	public static JSONObject toJsonObject(Object... values) {
		JSONObject obj = new JSONObject();
		try {
			for (int i = 0; i < values.length; i += 2) {
				obj.put((String) values[i], values[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * @Description: 解析待办
	 * @param jsonArray
	 * @return
	 */
	public static ArrayList<TaskInfo> getTasks(JSONArray jsonArray) {
		// Each element goes through getTask. The catch sits outside the loop, so a non-object
		// element ends parsing and the tasks read before it are returned. A null array likewise
		// gives an empty list.
		ArrayList<TaskInfo> list = new ArrayList<TaskInfo>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				list.add(getTask(jsonObject));
			}
		} catch (Exception e) {
		}
		return list;
	}

	public static TaskInfo getTask(JSONObject jsonObject) {
		// Every field is optional and copied only when present. The single try means the first
		// value of the wrong type, or a date whose parsing throws, stops filling and returns the
		// task half-populated. Some keys are renamed on the way in: senderId feeds setSender,
		// taskTitle feeds setSubject, and plannedFinishTime feeds setPlannedFinishDate.
		TaskInfo task = new TaskInfo();
		try {
			if (jsonObject.has("taskId")) {
				task.setTaskId(jsonObject.getLong("taskId"));
			}
			if (jsonObject.has("senderId")) {
				task.setSender(jsonObject.getString("senderId"));
			}
			if (jsonObject.has("senderName")) {
				task.setSenderName(jsonObject.getString("senderName"));
			}
			if (jsonObject.has("plannedFinishTime")) {
				task.setPlannedFinishDate(DateUtil.stringToDate(jsonObject.getString("plannedFinishTime")));
			}
			if (jsonObject.has("sendTime")) {
				task.setSendTime(DateUtil.stringToDate(jsonObject.getString("sendTime")));
			}
			if (jsonObject.has("taskTitle")) {
				task.setSubject(jsonObject.getString("taskTitle"));
			}
			if (jsonObject.has("principal")) {
				task.setPrincipal(jsonObject.getString("principal"));
			}
			if (jsonObject.has("principalName")) {
				task.setPrincipalName(jsonObject.getString("principalName"));
			}
			if (jsonObject.has("content")) {
				task.setContent(jsonObject.getString("content"));
			}
			if (jsonObject.has("handled")) {
				task.setHandled(jsonObject.getBoolean("handled"));
			}
			if (jsonObject.has("late")) {
				task.setLate(jsonObject.getBoolean("late"));
			}
			if (jsonObject.has("senderGlobalId")) {
				task.setSenderGlobalId(jsonObject.getString("senderGlobalId"));
			}
			if (jsonObject.has("principalGlobalId")) {
				task.setPrincipalGlobalId(jsonObject.getString("principalGlobalId"));
			}
			if (jsonObject.has("state")) {
				task.setState(jsonObject.getString("state"));
			}
		} catch (Exception e) {
		}
		return task;
	}

	/**
	 * @Description: 解析公告信息
	 * @param jsonObject
	 * @return
	 */
	public static NoticeChat getNoticeChat(JSONObject jsonObject) {
		// The default empty NoticeChat is returned when success is false, messages is absent, or
		// getNotice throws, and the error is logged. getNotice's result is assigned only after it
		// returns, so a failure never leaves a partly built notice behind. A missing success key
		// also throws and lands in the same catch.
		NoticeChat noticeChat = new NoticeChat();
		JSONObject j = null;
		try {
			boolean success = jsonObject.getBoolean(SUCCESS);
			if (success) {
				if (jsonObject.has(MESSAGES)) {
					j = jsonObject.getJSONObject(MESSAGES);
					noticeChat = getNotice(j);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return noticeChat;
	}

	/**
	 * @Description: 得到公告信息
	 * @param j
	 * @return
	 * @throws JSONException 
	 */
	public static NoticeChat getNotice(JSONObject j) throws JSONException {
		NoticeChat noticeChat = new NoticeChat();
		// id, content and createDate are optional. title and createUserId are read with getString,
		// so a missing one throws JSONException and fails the whole notice.
		noticeChat.setNoticeId(j.has("id") ? j.getLong("id") : null);
		noticeChat.setNoticeTitle(j.getString("title"));
		noticeChat.setNoticeContent(j.has("content") ? j.getString("content") : null);
		if (j.has("createDate")) noticeChat.setNoticeCreateDate(DateUtil.stringToDate(j.getString("createDate")));
		noticeChat.setNoticeCreateUserId(j.getString("createUserId"));
		if (j.has("state")) {
			// A missing state defaults to closed. A state name that matches no NoticeStateEnum
			// constant makes valueOf throw IllegalArgumentException, which is unchecked and
			// propagates past the declared JSONException.
			noticeChat.setNoticeState(NoticeStateEnum.valueOf(j.getString("state")));
		} else {
			noticeChat.setNoticeState(NoticeStateEnum.closed);
		}
		if (j.has("groupName")) {
			noticeChat.setNoticeGroupName(j.getString("groupName"));
		}
		if (j.has("users")) {
			// The notice id is set before this loop, so every NoticeUserId receives it. userId and
			// name are required per user and throw when absent. A user is skipped when getNoticeId
			// returns null or when getImNumber or getImUserName is empty.
			ArrayList<NoticeUser> userList = new ArrayList<NoticeUser>();
			JSONArray userArr = j.getJSONArray("users");
			for (int i = 0; i < userArr.length(); i++) {
				NoticeUser user = new NoticeUser();
				JSONObject obj = userArr.getJSONObject(i);
				NoticeUserId noticeUserId = new NoticeUserId();
				noticeUserId.setNoticeId(noticeChat.getNoticeId());
				noticeUserId.setImNumber(obj.getString("userId"));
				user.setNoticeUserId(noticeUserId);
				user.setImUserName(obj.getString("name"));
				if (user.getNoticeId() == null || TextUtils.isEmpty(user.getImNumber()) || TextUtils.isEmpty(user.getImUserName())) {
					continue;
				}
				userList.add(user);
			}
			noticeChat.setUserList(userList);
		}
		return noticeChat;
	}

	public static ArrayList<ImSign> getSubSign(JSONArray jsonArray) {
		// A null array gives an empty list. Entries lacking id are skipped silently. Any other
		// read failure ends the loop inside the shared try and returns the signs parsed before it.
		ArrayList<ImSign> list = new ArrayList<ImSign>();
		if (jsonArray != null) {

			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ImSign sign = new ImSign();
					if (jsonObject.has("id")) {
						sign.setRemoteId(jsonObject.getLong("id"));
						if (jsonObject.has("time")) {
							sign.setTime(DateUtil.stringToDate(jsonObject.getString("time")));
						}
						if (jsonObject.has("remark")) {
							sign.setRemark(jsonObject.getString("remark"));
						}
						if (jsonObject.has("userName")) {
							sign.setName(jsonObject.getString("userName"));
						}
						if (jsonObject.has("imNumber")) {
							sign.setImNumber(jsonObject.getString("imNumber"));
						}
						if (jsonObject.has("x")) {
							double x = jsonObject.getDouble("x");
							// Coordinates arrive as decimal doubles and are stored as ints scaled
							// by one million and truncated toward zero, so x 31.2345678 becomes
							// 31234567. Values up to about 2147 in magnitude fit in an int after
							// scaling. x goes to latitude and y to longitude.
							sign.setLatitude((int) (x * 1E6));
						}
						if (jsonObject.has("y")) {
							double y = jsonObject.getDouble("y");
							sign.setLongitude((int) (y * 1E6));
						}
						if (jsonObject.has("photoUploaded")) {
							sign.setPhotoUploaded(jsonObject.getBoolean("photoUploaded"));
						}
						list.add(sign);
					}
				}
			} catch (Exception e) {
			}
		}
		return list;
	}

	public static List<RecentLocation> getRecentLocationList(Activity activity, JSONObject json) {
		List<RecentLocation> list = new ArrayList<RecentLocation>();
		try {
			// userName, latitude, longitude and sessionId are required for each entry. One missing
			// key throws inside the shared try, so parsing stops and the entries read before it
			// are returned, with the error logged. A false success or missing messages gives an
			// empty list.
			boolean success = json.getBoolean(SUCCESS);
			if (success) {
				if (json.has(MESSAGES)) {
					JSONArray arr = json.getJSONArray(MESSAGES);
					if (arr != null && arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jObject = arr.getJSONObject(i);
							RecentLocation item = new RecentLocation();
							item.imName = jObject.getString("userName");
							// latitude and longitude are read with getInt, so a decimal value such
							// as 31.23 is truncated to 31. This differs from the scaled doubles
							// read in getSubSign and getSign.
							item.latitude = jObject.getInt("latitude");
							item.longitude = jObject.getInt("longitude");
							if (jObject.has("traceTime")) {
								item.recentTime = DateUtil.stringToDate(jObject.getString("traceTime"));
							}
							item.sessionId = jObject.getString("sessionId");
							if (jObject.has("imNumber")) {
								item.imNumber = jObject.getString("imNumber");
							}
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

	public static String GetVersionName(JSONObject json, String tag) {
		// Returns the string stored under tag inside the messages object. It returns null when
		// success is false or any key is missing. Here messages must be an object, not an array.
		String versionName = null;
		try {
			boolean success = json.getBoolean(SUCCESS);
			if (success) {
				JSONObject jsonObject = json.getJSONObject(MESSAGES);
				if (jsonObject != null) {
					versionName = jsonObject.getString(tag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static List<TraceDateItem> getMySubHisLoction(JSONArray jsonArray) throws Exception {
		// Throws on malformed input instead of catching it. Each date entry needs both date and
		// groups, and each group needs both item and imNumber; groups lacking either are skipped.
		// A date entry is still added when all its groups were skipped. size, userId and userName
		// are then required for each group and throw when absent.
		List<TraceDateItem> ret = new ArrayList<TraceDateItem>();

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				if (obj.has("date") && obj.has("groups")) {
					TraceDateItem traceDateItem = new TraceDateItem();
					// Group dates are day-only text parsed with yyyy-MM-dd, while trace start and
					// end times use DateUtil's default pattern.
					traceDateItem.setDate(DateUtil.stringToDate(obj.getString("date"), "yyyy-MM-dd"));
					traceDateItem.setTraceItems(new ArrayList<TraceItem>());
					JSONArray itemsArr = obj.getJSONArray("groups");
					for (int j = 0; j < itemsArr.length(); j++) {
						JSONObject itemsObj = itemsArr.getJSONObject(j);
						if (itemsObj.has("item") && itemsObj.has("imNumber")) {
							TraceItem traceItem = new TraceItem();
							traceItem.setImNumber(itemsObj.getString("imNumber"));
							traceItem.setSize(itemsObj.getInt("size"));
							traceItem.setUserId(itemsObj.getString("userId"));
							traceItem.setUserName(itemsObj.getString("userName"));
							traceItem.setLocations(new ArrayList<MySubLocation>());
							JSONArray locArr = itemsObj.getJSONArray("item");
							for (int k = 0; k < locArr.length(); k++) {
								JSONObject jsonObject = locArr.getJSONObject(k);
								MySubLocation item = new MySubLocation();
								if (jsonObject.has("id")) item.setSessionId(jsonObject.getString("id"));
								if (jsonObject.has("traceEndTime")) {
									item.setEndTime(DateUtil.stringToDate(jsonObject.getString("traceEndTime")));
								}
								if (jsonObject.has("traceStartTime")) {
									item.setStartTime(DateUtil.stringToDate(jsonObject.getString("traceStartTime")));
								}
								if (jsonObject.has("userName")) {
									item.setSubordinateName(jsonObject.getString("userName"));
								}
								if (jsonObject.has("imNumber")) {
									item.setImNumber(jsonObject.getString("imNumber"));
								}
								// duration is computed before the null check and returns null when
								// either time is missing. Such locations are then dropped, which
								// is what lets the comparator below call getStartTime().getTime()
								// without a null check.
								item.setDuration(duration(item.getStartTime(), item.getEndTime()));

								if (item.getStartTime() == null || item.getEndTime() == null) {
									continue;
								}

								traceItem.getLocations().add(item);
							}
							// 按开始时间排序
							Collections.sort(traceItem.getLocations(), new Comparator<MySubLocation>() {
								@Override
								public int compare(MySubLocation object1, MySubLocation object2) {
									long thisVal = object1.getStartTime().getTime();
									long anotherVal = object2.getStartTime().getTime();
									return thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1);
								}
							});
							traceDateItem.getTraceItems().add(traceItem);
						}
					}
					ret.add(traceDateItem);
				}
			}
		}
		return ret;
	}

	public static String duration(Date start, Date end) throws Exception {
		// Returns null when either date is null. Otherwise it passes end minus start in
		// milliseconds to the long overload, so an end before the start gives a negative span.
		String ret = null;

		if (start != null && end != null) {
			ret = duration(end.getTime() - start.getTime());
		}

		return ret;
	}

	public static String duration(long t) {
		String ret = null;
		// Integer division to whole minutes drops the seconds: 119999 ms is 1 minute and 120000 ms
		// is 2. Up to 1 minute, including negative spans, gives the first label. From 2 to 59 the
		// result is the minutes alone. From 60 upward the minutes are split into hours and
		// remaining minutes, so 3725000 ms is 62 minutes and yields 1小时2分钟.
		long minute = t / 1000 / 60;
		if (minute <= 1) {
			ret = "1分钟内";
		} else if (minute > 1 && minute < 60) {
			ret = minute + "分钟";
		} else {
			long hour = minute / 60;
			long m = minute % 60;
			ret = hour + "小时" + m + "分钟";
		}

		return ret;
	}

	public static Sign getCurrentDateSign(JSONObject json) throws Exception {
		// There are three outcomes. The result is null when success is false or anything throws,
		// because the catch resets sign. It is an empty Sign when the response succeeds without
		// messages, and a parsed Sign otherwise. The throws clause is declared, but every
		// exception is caught here.
		Sign sign = null;
		try {
			boolean success = json.getBoolean(SUCCESS);
			if (success) {
				if (json.has(MESSAGES)) {
					JSONObject jo = json.getJSONObject(MESSAGES);
					sign = getSign(jo);
				} else {
					sign = new Sign();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			sign = null;
		}
		return sign;
	}

	public static Sign getSign(JSONObject json) throws Exception {
		// The top-level id must be read before signIn and signOut, because both copy it through
		// getSignId. Moving it below them would leave their signId unset.
		Sign sign = new Sign();

		if (json.has("id")) sign.setSignId(json.getLong("id"));
		if (json.has("userName")) sign.setName(json.getString("userName"));
		if (json.has("signDate")) sign.setSignDate(DateUtil.stringToDate(json.getString("signDate")));
		if (json.has("userGlobalId")) sign.setImNumber(json.getString("userGlobalId"));
		if (json.has("userId")) sign.setUserId(json.getString("userId"));
		if (json.has("signIn")) {
			JSONObject jo = json.getJSONObject("signIn");
			SignInOut sin = new SignInOut();
			sin.setSignId(sign.getSignId());
			if (jo.has("place")) sin.setPlace(jo.getString("place"));
			if (jo.has("signTime")) {
				sin.setSignTime(DateUtil.stringToDate(jo.getString("signTime")));
			}
			if (jo.has("remark")) sin.setRemark(jo.getString("remark"));
			// Uses the same one-million scaling and truncation as getSubSign, with x becoming X
			// and y becoming Y. photoId is stored as the file id, and the sign type is fixed by
			// which block is running.
			if (jo.has("x")) sin.setX((int) (jo.getDouble("x") * 1E6));
			if (jo.has("y")) sin.setY((int) (jo.getDouble("y") * 1E6));
			if (jo.has("photoId")) sin.setFileId(jo.getString("photoId"));
			sin.setSignType(SignType.signIn);
			sign.setSignIn(sin);
		}

		if (json.has("signOut")) {
			JSONObject jo = json.getJSONObject("signOut");
			SignInOut sout = new SignInOut();
			sout.setSignId(sign.getSignId());
			if (jo.has("place")) {
				sout.setPlace(jo.getString("place"));
			}
			if (jo.has("signTime")) {
				sout.setSignTime(DateUtil.stringToDate(jo.getString("signTime")));
			}
			if (jo.has("remark")) sout.setRemark(jo.getString("remark"));
			if (jo.has("x")) sout.setX((int) (jo.getDouble("x") * 1E6));
			if (jo.has("y")) sout.setY((int) (jo.getDouble("y") * 1E6));
			if (jo.has("photoId")) sout.setFileId(jo.getString("photoId"));
			sout.setSignType(SignType.signOut);
			sign.setSignOut(sout);
		}

		// A state is set only when its key is present with non-empty text. A name that is not a
		// PersonSignState constant throws IllegalArgumentException out of this method. Error times
		// are copied as longs without conversion.
		if (json.has("signInState") && !TextUtils.isEmpty(json.getString("signInState"))) sign.setSignInState(PersonSignState.valueOf(json.getString("signInState")));
		if (json.has("signInErrorTime")) sign.setSignInErrorTime(json.getLong("signInErrorTime"));

		if (json.has("signOutState") && !TextUtils.isEmpty(json.getString("signOutState"))) sign.setSignOutState(PersonSignState.valueOf(json.getString("signOutState")));
		if (json.has("signOutErrorTime")) sign.setSignOutErrorTime(json.getLong("signOutErrorTime"));

		return sign;
	}

	public static Comment getItemComment(JSONObject o) throws Exception {
		// Every field is optional, so a comment object with no id yields a Comment whose getId is
		// null. getComments and the inline comment loops use that to drop such entries. type must
		// name a CommentType constant, or valueOf throws.
		Comment comment = new Comment();
		if (o.has("id")) {
			comment.setId(o.getLong("id"));
		}
		if (o.has("refId")) {
			comment.setRefId(o.getString("refId"));
		}
		if (o.has("type")) {
			comment.setType(CommentType.valueOf(o.getString("type")));
		}
		if (o.has("typeName")) {
			comment.setTypeName(o.getString("typeName"));
		}
		if (o.has("comment")) {
			comment.setComment(o.getString("comment"));
		}
		if (o.has("createDate")) {
			comment.setCreateDate(DateUtil.stringToDate(o.getString("createDate")));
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

	/**
	 * @Description: 得到日报信息
	 * @param jsonObject
	 * @return
	 */
	public static ArrayList<DailyPaper> getDailyPaper(JSONObject jsonObject) {
		// Each dailyWorks entry must carry id and item, since getLong and getString throw when
		// they are absent. Entries with empty content are skipped. A failure on one entry ends the
		// whole loop and is logged, and the entries collected before it are returned.
		ArrayList<DailyPaper> list = new ArrayList<DailyPaper>();
		try {
			boolean success = jsonObject.getBoolean(SUCCESS);
			if (success) {
				if (jsonObject.has(MESSAGES)) {
					JSONObject o = jsonObject.getJSONObject(MESSAGES);
					if (o.has("dailyWorks")) {
						JSONArray jsonArray = o.getJSONArray("dailyWorks");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jobg = jsonArray.getJSONObject(i);
							DailyPaper dailyPaper = new DailyPaper();
							dailyPaper.setId(jobg.getLong("id"));
							dailyPaper.setContent(jobg.getString("item"));
							if (jobg.has("createTime")) {
								dailyPaper.setCreateTime(DateUtil.stringToDate(jobg.getString("createTime")));
							}
							if (dailyPaper.getId() == null || TextUtils.isEmpty(dailyPaper.getContent())) {
								continue;
							}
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

	/**
	 * @Description: 得到本天的评论回复集合
	 *               @param jsonObject
	 * @return
	 */
	public static ArrayList<Comment> getDailyPaperComments(JSONObject jsonObject) {
		// Returns an empty list when success is false, when messages or comments is missing, or
		// when parsing throws. Otherwise the list built by getComments replaces the initial one.
		ArrayList<Comment> list = new ArrayList<Comment>();
		try {
			boolean success = jsonObject.getBoolean(SUCCESS);
			if (success) {
				if (jsonObject.has(MESSAGES)) {
					JSONObject o = jsonObject.getJSONObject(MESSAGES);
					if (o.has("comments")) {
						JSONArray jsonArray = o.getJSONArray("comments");
						list = getComments(jsonArray);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * @Description: 得到评论集合
	 *               @param array
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Comment> getComments(JSONArray array) throws Exception {
		// Throws on the first malformed element instead of skipping it; only comments whose id is
		// null are dropped. A null array throws NullPointerException at length().
		ArrayList<Comment> list = new ArrayList<Comment>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jobg = array.getJSONObject(i);
			Comment comment = getItemComment(jobg);
			if (comment.getId() == null) {
				continue;
			}
			list.add(comment);
		}
		return list;
	}

	/**
	 * @Description: 得到我的日报集合
	 * @param activity
	 * @param arr
	 * @return
	 * @throws Exception 
	 */
	public static ArrayList<DepartDailyPaper> getMyDailyPapers(
			Activity activity, JSONArray arr) throws Exception {
		// The author fields come from the logged-in user's preferences, not from the JSON. The
		// application and user info are looked up again for every entry, and department is always
		// set to an empty string. A day whose createTime is still null after parsing is dropped,
		// after its items and comments have already been read.
		ArrayList<DepartDailyPaper> mData = new ArrayList<DepartDailyPaper>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject jsonObject = arr.getJSONObject(i);
			DepartDailyPaper item = new DepartDailyPaper();
			if (jsonObject.has("date")) {
				item.setCreateTime(DateUtil.stringToDate(jsonObject.getString("date"), "yyyy-MM-dd"));
			}
			EltetecApplication application = (EltetecApplication) activity.getApplication();
			UserInfo userInfo = application.getUserPreference().getUserInfo();
			item.setDepartment("");
			item.setCreateUsetId(userInfo.getCompanyUserId());
			item.setCreateUserName(userInfo.getCompanyUserName());
			item.setUserGlobalId(userInfo.getCompanyAccountId());
			if (jsonObject.has(ITEMS)) {
				JSONArray jsonArray = jsonObject.getJSONArray(ITEMS);
				ArrayList<DailyPaper> dailyPapers = new ArrayList<DailyPaper>();
				for (int j = 0; j < jsonArray.length(); j++) {
					DailyPaper paper = new DailyPaper();
					JSONObject obj = jsonArray.getJSONObject(j);
					if (obj.has("id")) {
						paper.setId(obj.getLong("id"));
					}
					if (obj.has("item")) {
						paper.setContent(obj.getString("item"));
					}
					if (obj.has("createTime")) {
						paper.setCreateTime(DateUtil.stringToDate(obj.getString("createTime")));
					}
					// Items are kept without an id as long as their content is non-empty; only
					// empty content filters an item out. getDailyPaper, by contrast, requires the
					// id.
					if (TextUtils.isEmpty(paper.getContent())) {
						continue;
					}
					dailyPapers.add(paper);
				}
				item.setDailyPapers(dailyPapers);
			}
			if (jsonObject.has("comments")) {
				ArrayList<Comment> comments = new ArrayList<Comment>();
				JSONArray jsonArray = jsonObject.getJSONArray("comments");
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jobg = jsonArray.getJSONObject(j);
					Comment comment = getItemComment(jobg);
					if (comment.getId() == null) {
						continue;
					}
					comments.add(comment);
				}
				item.setDailyComments(comments);
			}
			if (item.getCreateTime() == null) {
				continue;
			}
			mData.add(item);
		}
		return mData;
	}

	/**
	 * @Description: 获取历史计划集合
	 *               @param activity
	 *               @param arr
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<DepartDailyPlan> getHisPlan(Activity activity, JSONArray arr) throws Exception {
		// Uses the same current-user fields as getMyDailyPapers, but a day without date is still
		// added. For such a day, items and comments are not read at all, because both reads sit
		// inside the date check.
		ArrayList<DepartDailyPlan> list = new ArrayList<DepartDailyPlan>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obg = arr.getJSONObject(i);
			DepartDailyPlan departDailyPlan = new DepartDailyPlan();
			EltetecApplication application = (EltetecApplication) activity.getApplication();
			UserInfo userInfo = application.getUserPreference().getUserInfo();
			departDailyPlan.setDepartment("");
			departDailyPlan.setCreateUsetId(userInfo.getCompanyUserId());
			departDailyPlan.setCreateUserName(userInfo.getCompanyUserName());
			departDailyPlan.setUserGlobalId(userInfo.getCompanyAccountId());
			if (obg.has("date")) {
				departDailyPlan.setCreateTime(DateUtil.stringToDate(obg.getString("date"), "yyyy-MM-dd"));
				if (obg.has(ITEMS)) {
					ArrayList<Plan> plans = new ArrayList<Plan>();
					JSONArray jsonArray = obg.getJSONArray(ITEMS);
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonObject = jsonArray.getJSONObject(j);
						Plan plan = getItemPlan(jsonObject);
						// Plans without an id are skipped. getItemPlan always returns an object,
						// so the id is the deciding test.
						if (plan == null || plan.getId() == null) {
							continue;
						}
						plans.add(plan);
					}
					departDailyPlan.setDailyPlans(plans);
				}
				if (obg.has("comments")) {
					departDailyPlan.setDailyComments(getComments(obg.getJSONArray("comments")));
				}
			}
			list.add(departDailyPlan);
		}
		return list;
	}

	/**
	 * @Description: 得到一个Plan的实体类
	 *               @param json
	 * @return
	 * @throws Exception
	 */
	public static Plan getItemPlan(JSONObject json) throws Exception {
		// Maps keys onto Plan fields with some renaming: typeName to planTypeName, remindTime to
		// remindDate, timeSpan to planUsedTime, subject to title and refId to contactId. planDate
		// stays a string. A state value also fills planStateName through PlanState.getPlanStateC.
		Plan plan = new Plan();
		if (json.has("id")) {
			plan.setId(json.getLong("id"));
		}
		if (json.has("work")) {
			plan.setWork(json.getBoolean("work"));
		}
		if (json.has("startTime")) {
			plan.setStartTime(DateUtil.stringToDate(json.getString("startTime")));
		}
		if (json.has("planDate")) {
			plan.setPlanDate(json.getString("planDate"));
		}
		if (json.has("typeName")) {
			plan.setPlanTypeName(json.getString("typeName"));
		}
		if (json.has("remindTime")) {
			plan.setRemindDate(DateUtil.stringToDate(json.getString("remindTime")));
		}
		if (json.has("timeSpan")) {
			plan.setPlanUsedTime(json.getInt("timeSpan"));
		}
		if (json.has("subject")) {
			plan.setTitle(json.getString("subject"));
		}
		if (json.has("state")) {
			plan.setPlanState(PlanState.valueOf(json.getString("state")));
			plan.setPlanStateName(PlanState.getPlanStateC(plan.getPlanState()));
		}
		if (json.has("type")) {
			plan.setPlanType(json.getInt("type"));
		}
		if (json.has("createDate")) {
			plan.setCreateDate(DateUtil.stringToDate(json.getString("createDate")));
		}
		if (json.has("refId")) {
			plan.setContactId(json.getString("refId"));
		}
		// 设置提醒时间
		if (plan.getStartTime() == null || plan.getRemindDate() == null) {
			// Without both a start time and a remind time, the first entry of Remind.minutes is
			// used. Otherwise the lead time is start minus remind in whole minutes, cast to int
			// and handed to Remind.getRemind; a 10:00 start with a 9:45 reminder gives 15.
			plan.setRemindTime(Remind.getRemind(Remind.minutes[0]));
		} else {
			long minute = (plan.getStartTime().getTime() - plan.getRemindDate().getTime()) / (1000 * 60);
			plan.setRemindTime(Remind.getRemind((int) minute));
		}
		return plan;
	}

	/**
	 * @Description: 得到每日计划
	 *               @param jsonObject
	 * @return
	 * @throws Exception
	 */
	public static DayPlan getDailyPlan(JSONObject jsonObject) throws Exception {
		// Returns an empty DayPlan when success is false or messages is missing. On an exception
		// the plans parsed so far are lost, because setPlans runs only after the loop. Work items
		// are not filtered by id here. The day's date is taken from the first plan's createDate
		// when any plan exists.
		DayPlan dailyPlan = new DayPlan();
		try {
			boolean success = jsonObject.getBoolean(SUCCESS);
			if (success) {
				if (jsonObject.has(MESSAGES)) {
					JSONObject root = jsonObject.getJSONObject(MESSAGES);
					dailyPlan = new DayPlan();
					ArrayList<Plan> plans = new ArrayList<Plan>();
					if (root.has("workItems")) {
						JSONArray workItemsArr = root.getJSONArray("workItems");
						for (int i = 0; i < workItemsArr.length(); i++) {
							plans.add(getItemPlan(workItemsArr.getJSONObject(i)));
						}
					}
					dailyPlan.setPlans(plans);
					if (plans.size() > 0) {
						dailyPlan.setDate(dailyPlan.getPlans().get(0).getCreateDate());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dailyPlan;
	}

	public static ArrayList<Comment> getDailyPlanComments(JSONObject jsonObject) throws Exception {
		// Uses the same envelope handling as getDailyPaperComments, reading comments from the
		// messages object. Failures are logged and give an empty list, despite the throws clause.
		ArrayList<Comment> comments = new ArrayList<Comment>();
		try {
			boolean success = jsonObject.getBoolean(SUCCESS);
			if (success) {
				if (jsonObject.has(MESSAGES)) {
					JSONObject root = jsonObject.getJSONObject(MESSAGES);
					if (root.has("comments")) {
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

	public static WeeklyPaper getItemWeeklyPaper(JSONObject json) throws Exception {
		// Top-level fields are optional, and the absent key becomes the absent count. Items
		// without id are dropped, and type must name a PersonWeekItemType constant. The item list
		// is always set, empty when there are no items, while comments are set only when the key
		// exists.
		WeeklyPaper weeklyPaper = new WeeklyPaper();
		if (json.has("id")) weeklyPaper.setId(json.getLong("id"));
		if (json.has("week")) weeklyPaper.setWeek(json.getString("week"));
		if (json.has("submit")) weeklyPaper.setSubmit(json.getBoolean("submit"));
		if (json.has("selfScore")) weeklyPaper.setSelfScore(json.getInt("selfScore"));
		if (json.has("summary")) weeklyPaper.setSummary(json.getString("summary"));
		if (json.has("userId")) weeklyPaper.setCreateUserId(json.getString("userId"));
		if (json.has("userGlobalId")) weeklyPaper.setUserGlobalId(json.getString("userGlobalId"));
		if (json.has("userName")) weeklyPaper.setCreateUserName(json.getString("userName"));
		if (json.has("absent")) weeklyPaper.setAbsentCount(json.getInt("absent"));
		if (json.has("submitTime")) weeklyPaper.setSubmitTime(DateUtil.stringToDate(json.getString("submitTime")));

		ArrayList<WeeklyItemPaper> list = new ArrayList<WeeklyItemPaper>();
		if (json.has(ITEMS)) {
			JSONArray arr = json.getJSONArray(ITEMS);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject jObg = arr.getJSONObject(i);
				WeeklyItemPaper item = new WeeklyItemPaper();
				if (jObg.has("id")) item.setId(jObg.getLong("id"));
				if (jObg.has("week")) item.setWeek(jObg.getString("week"));
				if (jObg.has("subject")) item.setSubject(jObg.getString("subject"));
				if (jObg.has("planFinishDate")) item.setPlanFinishDate(DateUtil.stringToDate(jObg.getString("planFinishDate")));
				if (jObg.has("finish")) item.setFinish(jObg.getBoolean("finish"));
				if (jObg.has("type")) item.setType(PersonWeekItemType.valueOf(jObg.getString("type")));
				if (jObg.has("createTime")) item.setCreateTime(DateUtil.stringToDate(jObg.getString("createTime")));
				if (item.getId() == null) {
					continue;
				}
				list.add(item);
			}
		}

		if (json.has("comments")) {
			ArrayList<Comment> comments = new ArrayList<Comment>();
			JSONArray jsonArray = json.getJSONArray("comments");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobg = jsonArray.getJSONObject(i);
				Comment comment = getItemComment(jobg);
				if (comment.getId() == null) {
					continue;
				}
				comments.add(comment);
			}
			weeklyPaper.setDailyComments(comments);
		}
		weeklyPaper.setItemPaperList(list);
		return weeklyPaper;
	}

	/**
	 * @Description: 得到周报
	 *               @param jsonObject
	 * @return
	 * @throws Exception
	 */
	public static WeeklyPaper getWeeklyPaper(JSONObject jsonObject) throws Exception {
		// Returns an empty WeeklyPaper on false success, missing messages or a logged exception.
		// getItemWeeklyPaper's result replaces it only when that call completes.
		WeeklyPaper weeklyPaper = new WeeklyPaper();
		try {
			boolean success = jsonObject.getBoolean(SUCCESS);
			if (success) {
				if (jsonObject.has(MESSAGES)) {
					JSONObject json = jsonObject.getJSONObject(MESSAGES);
					weeklyPaper = getItemWeeklyPaper(json);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return weeklyPaper;
	}

	public static ArrayList<DepartDailyPaper> getDepartDailyPapers(JSONObject ret, String userId, String userName, String department, String imNumber) throws Exception {
		// There is no try here: a missing success key or a malformed day throws to the caller. The
		// author and department arguments are copied onto every day. Days without a parsable date
		// are dropped after their items and comments are read.
		ArrayList<DepartDailyPaper> mData = new ArrayList<DepartDailyPaper>();
		boolean isSuccess = ret.getBoolean(SUCCESS);
		if (isSuccess) {
			if (ret.has(MESSAGES)) {
				JSONObject jObg = ret.getJSONObject(MESSAGES);
				if (jObg.has("days")) {
					JSONArray arr = jObg.getJSONArray("days");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject jsonObject = arr.getJSONObject(i);
						DepartDailyPaper item = new DepartDailyPaper();
						item.setCreateUsetId(userId);
						item.setCreateUserName(userName);
						item.setDepartment(department);
						item.setUserGlobalId(imNumber);
						if (jsonObject.has("date")) {
							item.setCreateTime(DateUtil.stringToDate(jsonObject.getString("date"), "yyyy-MM-dd"));
						}
						if (jsonObject.has(ITEMS)) {
							JSONArray jsonArray = jsonObject.getJSONArray(ITEMS);
							ArrayList<DailyPaper> dailyPapers = new ArrayList<DailyPaper>();
							for (int j = 0; j < jsonArray.length(); j++) {
								DailyPaper paper = new DailyPaper();
								JSONObject obj = jsonArray.getJSONObject(j);
								if (obj.has("id")) {
									paper.setId(obj.getLong("id"));
								}
								if (obj.has("item")) {
									paper.setContent(obj.getString("item"));
								}
								if (obj.has("createTime")) {
									paper.setCreateTime(DateUtil.stringToDate(obj.getString("createTime")));
								}
								if (TextUtils.isEmpty(paper.getContent())) {
									continue;
								}
								dailyPapers.add(paper);
							}
							item.setDailyPapers(dailyPapers);
						}
						if (jsonObject.has("comments")) {
							ArrayList<Comment> comments = new ArrayList<Comment>();
							JSONArray jsonArray = jsonObject.getJSONArray("comments");
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jobg = jsonArray.getJSONObject(j);
								Comment comment = getItemComment(jobg);
								if (comment.getId() == null) {
									continue;
								}
								comments.add(comment);
							}
							item.setDailyComments(comments);
						}
						if (item.getCreateTime() == null) {
							continue;
						}
						mData.add(item);
					}
				}
			}
		}
		return mData;
	}

	/**
	 * @Description: 得到日报
	 *               @param jsonObject
	 * @return
	 * @throws Exception
	 */
	public static DepartDailyPaper getBoxPaper(JSONObject jsonObject) throws Exception {
		// Returns null when success is false or messages is missing. Items here read only id and
		// item, not createTime, and items with empty content are skipped.
		if (jsonObject.getBoolean(SUCCESS) && jsonObject.has(MESSAGES)) {
			DepartDailyPaper paper = new DepartDailyPaper();
			JSONObject o = jsonObject.getJSONObject(MESSAGES);
			if (o.has("userName")) paper.setCreateUserName(o.getString("userName"));
			if (o.has("globalId")) paper.setUserGlobalId(o.getString("globalId"));
			if (o.has("userId")) paper.setCreateUsetId(o.getString("userId"));
			if (o.has("orgName")) paper.setDepartment(o.getString("orgName"));
			if (o.has(ITEMS)) {
				ArrayList<DailyPaper> dailyPapers = new ArrayList<DailyPaper>();
				JSONArray jsonArray = o.getJSONArray(ITEMS);
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject itemPaper = jsonArray.getJSONObject(j);
					DailyPaper item = new DailyPaper();
					if (itemPaper.has("id")) {
						item.setId(itemPaper.getLong("id"));
					}
					if (itemPaper.has("item")) {
						item.setContent(itemPaper.getString("item"));
					}
					if (TextUtils.isEmpty(item.getContent())) {
						continue;
					}
					dailyPapers.add(item);
				}
				paper.setDailyPapers(dailyPapers);
			}
			if (o.has("comments")) {
				paper.setDailyComments(getComments(o.getJSONArray("comments")));
			}
			// The paper has no date field of its own in the response. The date is taken from the
			// refId of the first comment, parsed as yyyy-MM-dd, so this path relies on the
			// comments list holding at least one entry.
			Date paperDate = DateUtil.stringToDate(paper.getDailyComments().get(0).getRefId(), "yyyy-MM-dd");
			paper.setCreateTime(paperDate);
			return paper;
		}
		return null;
	}

	/**
	 * @Description: 得到计划实体类
	 *               @param jsonObject
	 * @return
	 * @throws Exception
	 */
	public static DepartDailyPlan getBoxPlan(JSONObject jsonObject) throws Exception {
		if (jsonObject.getBoolean(SUCCESS) && jsonObject.has(MESSAGES)) {
			// Mirrors getBoxPaper for plans: header fields come from messages, plans are filtered
			// by id, and null is returned for a false success or missing messages.
			DepartDailyPlan plan = new DepartDailyPlan();
			JSONObject o = jsonObject.getJSONObject(MESSAGES);
			if (o.has("userName")) {
				plan.setCreateUserName(o.getString("userName"));
			}
			if (o.has("globalId")) {
				plan.setUserGlobalId(o.getString("globalId"));
			}
			if (o.has("userId")) {
				plan.setCreateUsetId(o.getString("userId"));
			}
			if (o.has("orgName")) {
				plan.setDepartment(o.getString("orgName"));
			}
			if (o.has(ITEMS)) {
				ArrayList<Plan> plans = new ArrayList<Plan>();
				JSONArray jsonArray = o.getJSONArray(ITEMS);
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject ob = jsonArray.getJSONObject(j);
					Plan plan1 = getItemPlan(ob);
					if (plan1 == null || plan1.getId() == null) {
						continue;
					}
					plans.add(plan1);
				}
				plan.setDailyPlans(plans);
			}
			if (o.has("comments")) {
				plan.setDailyComments(getComments(o.getJSONArray("comments")));
			}
			// As in getBoxPaper, the creation date is the first comment's refId parsed as
			// yyyy-MM-dd, so at least one comment must be present.
			Date planDate = DateUtil.stringToDate(plan.getDailyComments().get(0).getRefId(), "yyyy-MM-dd");
			plan.setCreateTime(planDate);
			return plan;
		}
		return null;
	}

	/**
	 * @Description: 得到周报实体类
	 *               @param jsonObject
	 * @return
	 * @throws Exception
	 */
	public static WeeklyPaper getBoxWeek(JSONObject jsonObject) throws Exception {
		if (jsonObject.getBoolean(SUCCESS)) {
			if (jsonObject.has(MESSAGES)) {
				JSONObject o = jsonObject.getJSONObject(MESSAGES);
				WeeklyPaper weeklyPaper = getItemWeeklyPaper(o);
				// After full parsing, the creator id, name and global id are overwritten with the
				// subject owner fields of the first comment. This replaces any userId, userName or
				// userGlobalId read from messages, and it relies on at least one comment being
				// present.
				weeklyPaper.setCreateUserId(weeklyPaper.getDailyComments().get(0).getSubjectOwnerId());
				weeklyPaper.setCreateUserName(weeklyPaper.getDailyComments().get(0).getSubjectOwnerName());
				weeklyPaper.setUserGlobalId(weeklyPaper.getDailyComments().get(0).getSubjectOwnerGlobalId());
				return weeklyPaper;
			}
		}
		return null;
	}


	// 解析跟进记录列表
	public static ArrayList<FollowUp> getFollowUpList(JSONArray jArray) {

		// A null array gives an empty list. Each element is cast to JSONObject, and a non-object
		// element throws ClassCastException. The catch takes that like any other failure, ending
		// the loop with the follow-ups read so far.
		ArrayList<FollowUp> list = new ArrayList<FollowUp>();
		if (jArray != null) {

			try {
				int length = 0;
				if (jArray.length() > 0) {
					length = jArray.length();
					JSONObject jObject = null;
					for (int i = 0; i < length; i++) {
						jObject = (JSONObject) jArray.get(i);
						FollowUp followUp = getFollowUp(jObject);
						list.add(followUp);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}


	public static FollowUp getFollowUp(JSONObject jObject) {

		// Two key sets are accepted, and the later checks win when both appear: contactId replaces
		// contact, followupContent replaces content, and followupDate replaces contactDate. A
		// failure stops filling but still returns the partly filled FollowUp, with the error
		// logged.
		FollowUp followUp = new FollowUp();
		try {


			if (jObject.has("id")) {
				Long id = jObject.getLong("id");
				followUp.setId(id);
			}
			if (jObject.has("contact")) {
				Long name = jObject.getLong("contact");
				followUp.setContact(name);
			}
			if (jObject.has("contactName")) {
				String contactName = jObject.getString("contactName");
				followUp.setContactName(contactName);
			}
			if (jObject.has("customerName")) {
				String customerName = jObject.getString("customerName");
				followUp.setCustomerName(customerName);
			}
			if (jObject.has("customer")) {
				followUp.setCustomer(jObject.getLong("customer"));
			}
			if (jObject.has("contactDate")) {
				followUp.setContactDate(DateUtil.stringToDate(jObject.getString("contactDate")));
			}
			if (jObject.has("contactMethod")) {
				followUp.setContactMethod(jObject.getLong("contactMethod"));
			}
			if (jObject.has("contactMethodName")) {
				followUp.setContactMethodName(jObject.getString("contactMethodName"));
			}

			if (jObject.has("content")) {
				followUp.setContent(jObject.getString("content"));
			}

			if (jObject.has("feedback")) {
				followUp.setFeedback(jObject.getString("feedback"));
			}
			if (jObject.has("createUserName")) {
				followUp.setCreateUserName(jObject.getString("createUserName"));
			}
			if (jObject.has("createDate")) {
				followUp.setCreateDate(DateUtil.stringToDate(jObject.getString("createDate")));
			}
			if (jObject.has("nextFollowupContent")) {
				followUp.setNextFollowupContent(jObject.getString("nextFollowupContent"));
			}

			if (jObject.has("nextFollowupDate")) {
				followUp.setNextFollowupDate(DateUtil.stringToDate(jObject.getString("nextFollowupDate")));
			}
			if (jObject.has("contactId")) {
				followUp.setContact(jObject.getLong("contactId"));
			}
			if (jObject.has("followupContent")) {
				followUp.setContent(jObject.getString("followupContent"));
			}
			if (jObject.has("followupDate")) {
				followUp.setContactDate(DateUtil.stringToDate(jObject.getString("followupDate")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return followUp;
	}

	/**
	 * @Description: 得到跟进的任务信息
	 *               @param jsonArray
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Plan> getFollowupPlan(JSONArray jsonArray) throws Exception {
		// Unlike the other plan lists, nothing is filtered: plans without an id are kept. The
		// first malformed element throws to the caller.
		ArrayList<Plan> plans = new ArrayList<Plan>();
		for (int i = 0; i < jsonArray.length(); i++) {
			plans.add(getItemPlan(jsonArray.getJSONObject(i)));
		}
		return plans;
	}

	/**
	 * @Description: 得到下属的日计划信息
	 *               @param jArray
	 * @return
	 */
	public static ArrayList<DepartDailyPlan> getSubDailyPlanList(JSONArray jArray) {
		// Entries without a userId are dropped after full parsing, and allNotSubmite is forced to
		// false on each. The catch encloses the loop, so one failure ends parsing and returns the
		// plans gathered so far. createDate is read as a day-only yyyy-MM-dd value.
		ArrayList<DepartDailyPlan> list = new ArrayList<DepartDailyPlan>();
		try {
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObg = jArray.getJSONObject(i);
				DepartDailyPlan dailyPlan = new DepartDailyPlan();
				if (jObg.has("userId")) {
					dailyPlan.setCreateUsetId(jObg.getString("userId"));
				}
				if (jObg.has("userGlobalId")) {
					dailyPlan.setUserGlobalId(jObg.getString("userGlobalId"));
				}
				if (jObg.has("userName")) {
					dailyPlan.setCreateUserName(jObg.getString("userName"));
				}
				if (jObg.has("createDate")) {
					dailyPlan.setCreateTime(DateUtil.stringToDate(jObg.getString("createDate"), "yyyy-MM-dd"));
				}
				if (jObg.has("orgName")) {
					dailyPlan.setDepartment(jObg.getString("orgName"));
				}
				if (jObg.has("absent")) {
					dailyPlan.setAbsentCount(jObg.getInt("absent"));
				}
				if (jObg.has(ITEMS)) {
					ArrayList<Plan> plans = new ArrayList<Plan>();
					JSONArray jsonArray = jObg.getJSONArray(ITEMS);
					for (int j = 0; j < jsonArray.length(); j++) {
						Plan plan = getItemPlan(jsonArray.getJSONObject(j));
						if (plan == null || plan.getId() == null) {
							continue;
						}
						plans.add(plan);
					}
					dailyPlan.setDailyPlans(plans);
				}
				if (jObg.has("comments")) {
					dailyPlan.setDailyComments(getComments(jObg.getJSONArray("comments")));
				}
				dailyPlan.setAllNotSubmite(false);
				if (TextUtils.isEmpty(dailyPlan.getCreateUsetId())) {
					continue;
				}
				list.add(dailyPlan);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * @Description: 获取下属的日报列表
	 *               @param jArray
	 * @return
	 */
	public static ArrayList<DepartDailyPaper> getSubDailyPaperList(JSONArray jArray) {
		// Delegates each entry to getSubDailyPaper and keeps it only when the creator id is
		// non-empty. The first exception ends the loop and is logged.
		ArrayList<DepartDailyPaper> list = new ArrayList<DepartDailyPaper>();
		try {
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObg = jArray.getJSONObject(i);
				DepartDailyPaper paper = getSubDailyPaper(jObg);
				if (TextUtils.isEmpty(paper.getCreateUsetId())) {
					continue;
				}
				list.add(paper);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * @Description: 获得我下属的一个日报实体
	 *               @param jObg
	 * @return
	 * @throws Exception
	 */
	public static DepartDailyPaper getSubDailyPaper(JSONObject jObg) throws Exception {
		// Builds the same shape as getMyDailyPapers, but the author, department and absence count
		// come from the JSON. Items need non-empty content and comments need an id, and
		// allNotSubmite is set to false. Any malformed value throws to the caller.
		DepartDailyPaper paper = new DepartDailyPaper();
		if (jObg.has("userId")) {
			paper.setCreateUsetId(jObg.getString("userId"));
		}
		if (jObg.has("userGlobalId")) {
			paper.setUserGlobalId(jObg.getString("userGlobalId"));
		}
		if (jObg.has("userName")) {
			paper.setCreateUserName(jObg.getString("userName"));
		}
		if (jObg.has("createDate")) {
			paper.setCreateTime(DateUtil.stringToDate(jObg.getString("createDate"), "yyyy-MM-dd"));
		}
		if (jObg.has("orgName")) {
			paper.setDepartment(jObg.getString("orgName"));
		}
		if (jObg.has("absent")) {
			paper.setAbsentCount(jObg.getInt("absent"));
		}
		if (jObg.has(ITEMS)) {
			ArrayList<DailyPaper> dailyPapers = new ArrayList<DailyPaper>();
			JSONArray jsonArray = jObg.getJSONArray(ITEMS);
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject jsonObject = jsonArray.getJSONObject(j);
				DailyPaper item = new DailyPaper();
				if (jsonObject.has("id")) {
					item.setId(jsonObject.getLong("id"));
				}
				if (jsonObject.has("item")) {
					item.setContent(jsonObject.getString("item"));
				}
				if (jsonObject.has("createTime")) {
					item.setCreateTime(DateUtil.stringToDate(jsonObject.getString("createTime")));
				}
				if (TextUtils.isEmpty(item.getContent())) {
					continue;
				}
				dailyPapers.add(item);
			}
			paper.setDailyPapers(dailyPapers);
		}
		if (jObg.has("comments")) {
			ArrayList<Comment> comments = new ArrayList<Comment>();
			JSONArray jsonArray = jObg.getJSONArray("comments");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobg = jsonArray.getJSONObject(i);
				Comment comment = getItemComment(jobg);
				if (comment.getId() == null) {
					continue;
				}
				comments.add(comment);
			}
			paper.setDailyComments(comments);
		}
		paper.setAllNotSubmite(false);
		return paper;
	}

	/**
	 * @Description: 得到WeeklyPaper集合
	 *               @param arr
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<WeeklyPaper> getItemWeeklyPapers(JSONArray arr) throws Exception {
		// Entries whose creator id is empty are skipped. Exceptions from getItemWeeklyPaper
		// propagate, so one malformed entry fails the whole list.
		ArrayList<WeeklyPaper> list = new ArrayList<WeeklyPaper>();
		for (int i = 0; i < arr.length(); i++) {
			WeeklyPaper item = getItemWeeklyPaper(arr.getJSONObject(i));
			if (TextUtils.isEmpty(item.getCreateUserId())) {
				continue;
			}
			list.add(item);
		}
		return list;
	}

	public static ArrayList<SyreniaUser> getSyreniaUserList(JSONObject json) {
		// messages must be an array here. Users whose id is empty are skipped. getSyreniaUser
		// catches its own errors and reads id after most other fields, so an error in an earlier
		// field leaves id unset and that user is skipped.
		ArrayList<SyreniaUser> list = new ArrayList<SyreniaUser>();
		try {
			boolean success = json.getBoolean(SUCCESS);
			if (success) {
				if (json.has(MESSAGES)) {
					JSONArray arr = json.getJSONArray(MESSAGES);
					if (arr != null && arr.length() > 0) {
						int length = arr.length();
						for (int i = 0; i < length; i++) {
							JSONObject jObject = (JSONObject) arr.get(i);
							SyreniaUser item = getSyreniaUser(jObject);
							if (item == null || TextUtils.isEmpty(item.id)) {
								continue;
							}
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

	public static SyreniaUser getSyreniaUser(JSONObject j) {
		SyreniaUser item = new SyreniaUser();
		try {
			if (j.has("name")) {
				item.name = j.getString("name");
			}
			if (j.has("mobile")) {
				item.mobile = j.getString("mobile");
			}
			if (j.has("sex")) {
				// Any sex value other than the exact text of SexEnum.Male.toString(), including a
				// differently cased variant, maps to Female.
				item.sex = j.getString("sex").equals(SexEnum.Male.toString()) ? SexEnum.Male : SexEnum.Female;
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

				// state is matched against each constant's text and paired with a numeric stateId:
				// NORMAL 0, WAITING 1, STOPPED 2. An unmatched value leaves both fields at their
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
	 * @Description: 获取下属的业务日报列表
	 *               @param jArray
	 * @return
	 */
	public static ArrayList<BusinessDailyPaper> getSubBusinessDailyPaperList(JSONArray jArray) {

		// Papers without a userGlobalId are dropped after parsing. Items need both an id and a
		// type naming a BusinessDailyPaperType constant. An unknown type name throws
		// IllegalArgumentException, which the outer catch takes, ending the whole loop. userCount
		// is stored as the create count and description goes to setCoutent.
		ArrayList<BusinessDailyPaper> list = new ArrayList<BusinessDailyPaper>();
		try {
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObg = jArray.getJSONObject(i);
				BusinessDailyPaper businessDailyPaper = new BusinessDailyPaper();
				if (jObg.has("userId")) {
					businessDailyPaper.setUserId(jObg.getString("userId"));
				}
				if (jObg.has("userGlobalId")) {
					businessDailyPaper.setUserGlobalId(jObg.getString("userGlobalId"));
				}
				if (jObg.has("userName")) {
					businessDailyPaper.setCreateUserName(jObg.getString("userName"));
				}
				if (jObg.has("date")) {
					businessDailyPaper.setCreateTime(DateUtil.stringToDate(jObg.getString("date"), "yyyy-MM-dd"));
				}
				if (jObg.has("followupCount")) {
					businessDailyPaper.setFollowupCount(jObg.getInt("followupCount"));
				}
				if (jObg.has("customerCount")) {
					businessDailyPaper.setCustomerCount(jObg.getInt("customerCount"));
				}
				if (jObg.has("traceCount")) {
					businessDailyPaper.setTraceCount(jObg.getInt("traceCount"));
				}
				if (jObg.has("userCount")) {
					businessDailyPaper.setCreateCount(jObg.getInt("userCount"));
				}
				if (jObg.has(ITEMS)) {
					ArrayList<BusinessDailyPaperItem> itemList = new ArrayList<BusinessDailyPaperItem>();
					JSONArray jsonArray = jObg.getJSONArray(ITEMS);
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonObject = jsonArray.getJSONObject(j);
						BusinessDailyPaperItem item = new BusinessDailyPaperItem();
						if (jsonObject.has("id")) {
							item.setId(jsonObject.getLong("id"));
						}
						if (jsonObject.has("customerName")) {
							item.setCustomerName(jsonObject.getString("customerName"));
						}
						if (jsonObject.has("contactName")) {
							item.setContactName(jsonObject.getString("contactName"));
						}
						if (jsonObject.has("description")) {
							item.setCoutent(jsonObject.getString("description"));
						}
						if (jsonObject.has("type")) {
							item.setType(BusinessDailyPaperType.valueOf(jsonObject.getString("type")));
						}
						if (item.getId() == null || item.getType() == null) {
							continue;
						}
						itemList.add(item);
					}
					businessDailyPaper.setItemList(itemList);
				}
				if (TextUtils.isEmpty(businessDailyPaper.getUserGlobalId())) {
					continue;
				}
				list.add(businessDailyPaper);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * @Description: 得到一条记录中的信息
	 *               @param object
	 * @return
	 * @throws Exception
	 */
	public static RecordTime getItemRecord(JSONObject object) throws Exception {
		RecordTime recordTime = new RecordTime();
		// Returns null unless both id and type are present. type must name a RecordTimeType
		// constant, or valueOf throws. The three LINK_ keys are read only for LINK records.
		if (object.has("id") && object.has("type")) {
			recordTime.setRecordId(object.getLong("id"));
			if (object.has("content")) {
				recordTime.setContent(object.getString("content"));
			}
			recordTime.setType(RecordTimeType.valueOf(object.getString("type")));
			if (recordTime.getType() != null && recordTime.getType() == RecordTimeType.LINK) {
				if (object.has("LINK_URL")) {
					recordTime.setShareURL(object.getString("LINK_URL"));
				}
				if (object.has("LINK_TITLE")) {
					recordTime.setShareTitle(object.getString("LINK_TITLE"));
				}
				if (object.has("LINK_DESC")) {
					recordTime.setShareDesc(object.getString("LINK_DESC"));
				}
			}
			if (object.has("createDate")) {
				recordTime.setCreateDate(DateUtil.stringToDate(object.getString("createDate")));
			}
			if (object.has("source")) {
				recordTime.setSource(object.getString("source"));
			}
			if (object.has("sourceId")) {
				recordTime.setSourceId(object.getString("sourceId"));
			}
			if (object.has("sourceExtendId")) {
				recordTime.setSourceExtendId(object.getString("sourceExtendId"));
			}
			if (object.has("remind")) {
				recordTime.setRemind(object.getBoolean("remind"));
			}
			if (object.has("remindTime")) {
				recordTime.setRemindTime(DateUtil.stringToDate(object.getString("remindTime")));
			}
			// Files are read for every type except TEXT.
			if (recordTime.getType() != RecordTimeType.TEXT && object.has("files")) {
				JSONArray arr = object.getJSONArray("files");
				ArrayList<RecordTimeFile> fileList = new ArrayList<RecordTimeFile>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject fileJson = arr.getJSONObject(i);
					RecordTimeFile recordTimeFile = new RecordTimeFile();
					// Files without id are skipped, and each kept file is stamped with the record
					// id read above.
					if (fileJson.has("id")) {
						recordTimeFile.setId(fileJson.getLong("id"));
						recordTimeFile.setRecordId(recordTime.getRecordId());
						if (fileJson.has("fileName")) {
							recordTimeFile.setFileName(fileJson.getString("fileName"));
						}
						if (fileJson.has("fileSize")) {
							recordTimeFile.setFileSize(fileJson.getLong("fileSize"));
						}
						if (fileJson.has("voiceLength")) {
							recordTimeFile.setVoiceLength(fileJson.getLong("voiceLength"));
						}
						if (fileJson.has("fileUploaded")) {
							recordTimeFile.setFileUploaded(fileJson.getBoolean("fileUploaded"));
						}
						if (fileJson.has("fileId")) {
							recordTimeFile.setFileId(fileJson.getString("fileId"));
						}
						fileList.add(recordTimeFile);
					}
				}
				recordTime.setFileList(fileList);
			}
		} else {
			recordTime = null;
		}
		return recordTime;
	}

	/**
	 * @Description: 得到关注账号
	 *               @param jsonArray
	 * @return
	 */
	public static List<Account> getAccountList2JsonArray(JSONArray jsonArray) {
		// Each element goes through getAccount2JsonObject, which catches its own errors. This
		// outer catch is reached only when an element is not an object or the array is null, and
		// the list ends there.
		List<Account> accountList = new ArrayList<Account>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				accountList.add(getAccount2JsonObject(jsonArray.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accountList;
	}

	/**
	 * @Description: 得到公众账号
	 *               @param jObject
	 * @return
	 */
	public static Account getAccount2JsonObject(JSONObject jObject) {
		// autoFocus, hasFocus and canCancel are read as text and passed to Boolean.valueOf, so
		// JSON true or the string "TRUE" gives true and any other value gives false. type and
		// state must name constants of their enums. Otherwise valueOf throws, the remaining fields
		// stay unset, and the partly filled account is returned.
		Account account = new Account();
		try {
			if (jObject.has("id")) {
				account.setAccountId(jObject.getString("id"));
			}
			if (jObject.has("englishId")) {
				account.setEnglishId(jObject.getString("englishId"));
			}
			if (jObject.has("name")) {
				account.setName(jObject.getString("name"));
			}
			if (jObject.has("intro")) {
				account.setIntro(jObject.getString("intro"));
			}
			if (jObject.has("phone")) {
				account.setPhone(jObject.getString("phone"));
			}
			if (jObject.has("belongId")) {
				account.setBelongId(jObject.getString("belongId"));
			}
			if (jObject.has("belongName")) {
				account.setBelongName(jObject.getString("belongName"));
			}
			if (jObject.has("type")) {
				account.setType(PublicAccountCompanyType.valueOf(jObject.getString("type")));
			}
			if (jObject.has("createDate")) {
				account.setCreateDate(DateUtil.stringToDate(jObject.getString("createDate")));
			}
			if (jObject.has("createUserId")) {
				account.setCreateUserId(jObject.getString("createUserId"));
			}
			if (jObject.has("createUsername")) {
				account.setCreateUsername(jObject.getString("createUsername"));
			}
			if (jObject.has("state")) {
				account.setState(PublicAccountState.valueOf(jObject.getString("state")));
			}
			if (jObject.has("autoFocus")) {
				account.setAutoFocus(Boolean.valueOf(jObject.getString("autoFocus")));
			}
			if (jObject.has("hasFocus")) {
				account.setHasFocus(Boolean.valueOf(jObject.getString("hasFocus")));
			}
			if (jObject.has("canCancel")) {
				account.setCanCancel(Boolean.valueOf(jObject.getString("canCancel")));
			}
			if (jObject.has("logo")) {
				account.setLogo(jObject.getString("logo"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return account;
	}

	/**
	 * @Description: 得到公众账号详细信息
	 *               @param jObject
	 * @return
	 */
	public static AccountInfo getPublicAccountInfo2JsonObject(JSONObject jObject) {
		// All three dates use an explicit pattern equal to DATE_PATTERN. The first failing field
		// stops filling, and the object is returned as far as it got, with the error logged.
		AccountInfo accountInfo = new AccountInfo();
		try {
			if (jObject.has("publicAccountId")) {
				accountInfo.setPublicAccountId(jObject.getString("publicAccountId"));
			}
			if (jObject.has("companyName")) {
				accountInfo.setCompanyName(jObject.getString("companyName"));
			}
			if (jObject.has("businessLicense")) {
				accountInfo.setBusinessLicense(jObject.getString("businessLicense"));
			}
			if (jObject.has("businessScope")) {
				accountInfo.setBusinessScope(jObject.getString("businessScope"));
			}
			if (jObject.has("companyType")) {
				accountInfo.setCompanyType(jObject.getString("companyType"));
			}
			if (jObject.has("companyTypeName")) {
				accountInfo.setCompanyTypeName(jObject.getString("companyTypeName"));
			}
			if (jObject.has("establishingDate")) {
				accountInfo.setEstablishingDate(DateUtil.stringToDate(jObject.getString("establishingDate"), "yyyy-MM-dd HH:mm:ss"));
			}
			if (jObject.has("endingDate")) {
				accountInfo.setEndingDate(DateUtil.stringToDate(jObject.getString("endingDate"), "yyyy-MM-dd HH:mm:ss"));
			}
			if (jObject.has("authenticationDate")) {
				accountInfo.setAuthenticationDate(DateUtil.stringToDate(jObject.getString("authenticationDate"), "yyyy-MM-dd HH:mm:ss"));
			}
			if (jObject.has("authenticationUserId")) {
				accountInfo.setAuthenticationUserId(jObject.getString("authenticationUserId"));
			}
			if (jObject.has("authenticationUsername")) {
				accountInfo.setAuthenticationUsername(jObject.getString("authenticationUsername"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accountInfo;
	}
}
