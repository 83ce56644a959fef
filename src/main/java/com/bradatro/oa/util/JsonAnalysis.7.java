package com.bradatro.oa.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.enums.PersonWeekItemType;
import com.bradatro.oa.enums.PlanState;
import com.bradatro.oa.im.imconnectionservice.CompanyAccountMgr;
import com.bradatro.oa.im.imenum.SexEnum;
import com.bradatro.oa.im.improvider.MyGroup;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.Comment;
import com.bradatro.oa.model.DailyPaper;
import com.bradatro.oa.model.DayPlan;
import com.bradatro.oa.model.DepartDailyPaper;
import com.bradatro.oa.model.DepartDailyPlan;
import com.bradatro.oa.model.Plan;
import com.bradatro.oa.model.Remind;
import com.bradatro.oa.model.WeeklyItemPaper;
import com.bradatro.oa.model.WeeklyPaper;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.PersonalContact;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Converts JSON responses into daily, weekly, plan and contact models.
 */
public class JsonAnalysis implements IOaInterface {

	
	public static ArrayList<DepartDailyPaper> getDepartDailyPapers(JSONObject ret,String userId,String userName,String department,String imNumber) throws Exception {
		ArrayList<DepartDailyPaper> mData = new ArrayList<DepartDailyPaper>();
		// getBoolean throws when "success" is missing. That exception is not caught here and goes
		// to the caller.
		boolean isSuccess = ret.getBoolean("success"); //成功标志
		if(isSuccess && ret.has("messages")){
			// A false success flag, or a missing "messages", gives an empty list rather than an
			// error.
			JSONObject jObg = ret.getJSONObject("messages");
			if(jObg.has("days")){
				JSONArray arr = jObg.getJSONArray("days");			
				for(int i = 0;i<arr.length();i++){
					JSONObject jsonObject = arr.getJSONObject(i);
					DepartDailyPaper item = new DepartDailyPaper();
					// Every day in the list is stamped with the same caller-supplied user,
					// department and IM number.
					item.setCreateUsetId(userId);
					item.setCreateUserName(userName);
					item.setDepartment(department);
					item.setUserGlobalId(imNumber);
					if(jsonObject.has("date")){
						item.setCreateTime(DateUtil.stringToDate(jsonObject.getString("date"), 
								"yyyy-MM-dd"));
					}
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
							// An entry with a missing or empty "item" counts as no content and is
							// skipped, even if it has an id.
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
					// A day with no "date", or with one that does not parse to a Date, is dropped
					// along with all its items and comments.
					if(item.getCreateTime()!=null){
						mData.add(item);
					}
				}
			}
		}
		return mData;
	}
	
	
	public static ArrayList<DepartDailyPaper> getMyDailyPapers(Activity activity,JSONArray arr) throws Exception {
		ArrayList<DepartDailyPaper> mData = new ArrayList<DepartDailyPaper>();
		for(int i = 0;i<arr.length();i++){
			JSONObject jsonObject = arr.getJSONObject(i);
			DepartDailyPaper item = new DepartDailyPaper();
			if(jsonObject.has("date")){
				item.setCreateTime(DateUtil.stringToDate(jsonObject.getString("date"), 
						"yyyy-MM-dd"));
			}
			// This cast assumes the activity's Application is an OaApplication. Otherwise a
			// ClassCastException is thrown.
			CompanyAccountMgr accountMgr=(((OaApplication)(activity.getApplication()))).getCompanyAccountMgr();
			// The department is set empty on purpose here, since the caller gives none.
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
					// Entries without text are left out, the same as in getDepartDailyPapers.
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
			// Same rule as the department list: a day enters the result only when its date was
			// read.
			if(item.getCreateTime()!=null){
				mData.add(item);
			}
		}
		return mData;
	}
	
	public static ArrayList<WeeklyPaper> getItemWeeklyPapers(JSONArray arr) throws Exception {
		ArrayList<WeeklyPaper> list = new ArrayList<WeeklyPaper>();
		for(int i = 0;i<arr.length();i++){
			WeeklyPaper item = getItemWeeklyPaper(arr.getJSONObject(i));
			// Only papers that have a "userId" are kept.
			if(TextUtils.isEmpty(item.getCreateUserId())==false){
				list.add(item);
			}
		}
		return list;
	}
	
	public static WeeklyPaper getItemWeeklyPaper(JSONObject json) throws Exception {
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
				// valueOf throws for a name that is not a PersonWeekItemType constant, and the
				// exception leaves this method.
				if(jObg.has("type")) item.setType(PersonWeekItemType.valueOf(jObg.getString("type")));
				if(jObg.has("createTime")) item.setCreateTime(DateUtil.stringToDate(jObg.getString("createTime")));
				// A weekly item without an id is dropped, whatever else it holds.
				if(item.getId()!=null){
					list.add(item);
				}
			}
		}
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
		weeklyPaper.setItemPaperList(list);
		return weeklyPaper;
	}
	
	public static WeeklyPaper getWeeklyPaper(JSONObject jsonObject) throws Exception {
		WeeklyPaper weeklyPaper = new WeeklyPaper();
		// Any failure, including a missing "success", is caught and logged, and an empty
		// WeeklyPaper is returned instead.
		try {
			boolean success = jsonObject.getBoolean("success"); //成功标志
			if(success){
				if(jsonObject.has("messages")){
					JSONObject json = jsonObject.getJSONObject("messages");
					// The empty paper made above is replaced by the parsed one only on success
					// with "messages".
					weeklyPaper = getItemWeeklyPaper(json);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weeklyPaper;
	}
	
	public static ArrayList<DepartDailyPlan> getHisPlan(Activity activity,JSONArray arr) throws Exception {
		ArrayList<DepartDailyPlan> list = new ArrayList<DepartDailyPlan>();
		for(int i =0;i<arr.length();i++){
			JSONObject obg = arr.getJSONObject(i);
			DepartDailyPlan departDailyPlan = new DepartDailyPlan();
			// The user fields come from the logged-in company account, not from the JSON.
			CompanyAccountMgr accountMgr=(((OaApplication)(activity.getApplication()))).getCompanyAccountMgr();
			departDailyPlan.setDepartment("");
			departDailyPlan.setCreateUsetId(accountMgr.getCompanyUserId());
			departDailyPlan.setCreateUserName(accountMgr.getCompanyUserName());
			departDailyPlan.setUserGlobalId(accountMgr.getCompanyAccountId());
			if(obg.has("date")){
				departDailyPlan.setCreateTime(DateUtil.stringToDate(obg.getString("date"), 
						"yyyy-MM-dd"));
			
				// Items and comments are read only inside the "date" branch, so a day without a
				// date never gets its plans.
				if(obg.has("items")){
					ArrayList<Plan> plans = new ArrayList<Plan>();
					JSONArray jsonArray = obg.getJSONArray("items");
					for(int j = 0;j<jsonArray.length();j++){                
						JSONObject jsonObject = jsonArray.getJSONObject(j);
						Plan plan = getItemPlan(jsonObject);   
						// Only plans that carry an id are kept.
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
			// Unlike the daily paper lists, every element is added, even one without "date". Such
			// a plan keeps the user fields but has no time, plans or comments.
			list.add(departDailyPlan);
		}
		return list;
	}
	
	public static DayPlan getDailyPlan(JSONObject jsonObject) throws Exception{
		DayPlan dailyPlan = new DayPlan();
		// Errors are swallowed here, so callers get an empty DayPlan rather than an exception.
		try {
			boolean success = jsonObject.getBoolean("success"); //成功标志
			if(success){
				if(jsonObject.has("messages")){
					JSONObject root = jsonObject.getJSONObject("messages");
					dailyPlan = new DayPlan();
					ArrayList<Plan> plans = new ArrayList<Plan>();
					if(root.has("workItems")){
						JSONArray workItemsArr = root.getJSONArray("workItems");
						for (int i = 0; i < workItemsArr.length(); i++) {
							// Unlike getHisPlan, items are not filtered here, so plans without an
							// id are kept.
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
					// Plans from "workItems" come first, so the day's date is the createDate of
					// the first work item, or of the first personal item when there are no work
					// items. An empty result leaves the date unset.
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
		ArrayList<Comment> comments = new ArrayList<Comment>();
		// On any failure, or when "comments" is missing, an empty list is returned.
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
		ArrayList<Plan> plans = new ArrayList<Plan>();
		for(int i = 0;i<jsonArray.length();i++){
			plans.add(getItemPlan(jsonArray.getJSONObject(i)));
		}
		return plans;
	}

	public static Plan getItemPlan(JSONObject json)throws Exception{
		Plan plan = new Plan();
		if(json.has("id")) plan.setId(json.getLong("id"));
		if(json.has("work")) plan.setWork(json.getBoolean("work"));
		if(json.has("startTime")) plan.setStartTime(DateUtil.stringToDate(json.getString("startTime")));
		if(json.has("planDate")) plan.setPlanDate(json.getString("planDate"));
		if(json.has("typeName")) plan.setPlanTypeName(json.getString("typeName"));	
		if(json.has("remindTime")) plan.setRemindDate(DateUtil.stringToDate(json.getString("remindTime")));	
		if(json.has("timeSpan")) plan.setPlanUsedTime(json.getInt("timeSpan"));
		if(json.has("subject")) plan.setTitle(json.getString("subject")); //计划标题
		if(json.has("state")) {
			// valueOf throws for an unknown state name. This method does not catch it, so one bad
			// state fails the caller's whole parse.
			plan.setPlanState( PlanState.valueOf(json.getString("state")));
			plan.setPlanStateName(PlanState.getPlanStateC(plan.getPlanState()));
		}
		if(json.has("type")) plan.setPlanType(json.getInt("type"));
		if(json.has("createDate")) plan.setCreateDate(DateUtil.stringToDate(json.getString("createDate")));
		if(json.has("refId")) plan.setContactId(json.getString("refId"));
		// Both dates must be present. If either is null, the subtraction above cannot run.
		if(plan.getStartTime()!=null&&plan.getRemindDate()!=null){
			// Start and remind times are whole milliseconds, so the gap is cut down to minutes and
			// any seconds are dropped. For example, a start at 10:00 with a reminder at 09:45
			// gives 900000 ms / 60000 = 15 minutes. A reminder set after the start gives a
			// negative count.
			long minute = (plan.getStartTime().getTime()-plan.getRemindDate().getTime())/(60*1000);//计算相差多少分钟
			plan.setRemindTime(Remind.getRemind((int) minute));
		}else{
			// With no start time or no remind time, the first entry of Remind.minutes is used, so
			// every plan always gets some remind value.
			plan.setRemindTime(Remind.getRemind(Remind.minutes[0]));
		}
		
		return plan;
	}
	/*
	 * 解析群组信息
	 * */
	public static MyGroup getItemChatGroup(JSONObject jsonObject){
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
			// The group is marked available even if a field failed to parse, since the catch below
			// still returns the item.
			item.setAvailable(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}
	
	public static ArrayList<Contact> GetContacts(JSONArray contactsArr) {
		ArrayList<Contact> contactList = new ArrayList<Contact>();
		JSONObject jsonObj;
		int len = contactsArr.length();
		Contact contact;
		// Each element has its own try, so a bad or non-object element is logged and skipped while
		// the rest are still read.
		for (int i = 0; i < len; i++) {
			try {
				jsonObj = (JSONObject) contactsArr.get(i);
				contact = new Contact();
				// The Contact created on the line above is always replaced by the one from
				// GetContactFromJson.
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
		Contact contact = new Contact();// 设置联系人对象
		// A field that fails to parse stops the reads that follow it. The fields already set are
		// kept, and the contact is still returned.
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
			if (jsonObj.has("sex")) {
				String sex = jsonObj.getString("sex");
				// Only the exact Male or Female enum names are mapped. Any other value leaves the
				// sex unset.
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
		ArrayList<PersonalContact> list = new ArrayList<PersonalContact>();
		// A null or empty array gives an empty list.
		if (jsonArr != null && jsonArr.length() > 0) {
			for (int i = 0; i < jsonArr.length(); i++) {
				try {
					// A non-object element throws JSONException, which is logged and skipped.
					list.add(getPersonalContactItem(jsonArr.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	public static PersonalContact getPersonalContactItem(JSONObject jsonObj) {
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
				// Values other than the two enum names are ignored, so the sex stays at its
				// default.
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
		ArrayList<Contact> list = new ArrayList<Contact>();
		// Null or empty input gives an empty list. A bad element is skipped, not fatal.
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
}
