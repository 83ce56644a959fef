package com.bradatro.oa.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import com.bradatro.oa.im.imenum.SexEnum;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.OaTaskHandler;
import com.bradatro.oa.model.OaTaskHandlerItem;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.ContactConfigurationMenu;
import com.bradatro.oa.provider.Department;
import com.bradatro.oa.provider.Employee;
import com.bradatro.oa.provider.PersonalContact;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that parse JSON responses into contacts, task handler records and
 * synced departments and employees.
 */
public class JsonAnalysis implements IOaInterface {

	/**
	 * JSONObject转换Contact对象
	 * 
	 * @param jsonObj
	 * @return
	 */
	public static Contact getContactItem(JSONObject jsonObj) {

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
				// An unrecognised sex value leaves the contact's sex unset rather than failing.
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
		LinkedHashMap<String, String> ContactMap = new LinkedHashMap<String, String>();
		try {
			// TITLE and NAME are parallel arrays; index i of each comes from the same menu entry,
			// which is how the lookup by field name finds its display title.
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
				// Only the two enum spellings are shown. Any other sex value adds no row.
				String sex = jsonobj.getString("sex");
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

		HashMap<String, Object> map = new HashMap<String, Object>();
		OaTaskHandler oaTaskHandler = new OaTaskHandler();
		ArrayList<OaTaskHandlerItem> oaTaskHandlerItemList = new ArrayList<OaTaskHandlerItem>();

		try {

			// A missing "success" key throws here and is swallowed by the empty catch, so the
			// caller still gets an empty handler and an empty item list rather than null.
			boolean success = jsonObject.getBoolean("success");
			if (success && jsonObject.has("messages")) {

				JSONObject oaTaskHandlerObj = jsonObject
						.getJSONObject("messages");
				oaTaskHandler = getOaTaskHandler(oaTaskHandlerObj);
				// A missing "handles" array throws after the handler is already parsed. The
				// handler is kept, but the item list stays empty. An item that fails midway is not
				// added, and parsing stops at that point.
				JSONArray itemArr = oaTaskHandlerObj.getJSONArray("handles");
				for (int i = 0; i < itemArr.length(); i++) {
					OaTaskHandlerItem handlerItem = getOaTaskHandlerItem(itemArr
							.getJSONObject(i));
					oaTaskHandlerItemList.add(handlerItem);
				}
			}

		} catch (Exception e) {
		}

		// Both keys are always present in the returned map, even on failure, so callers can cast
		// without null checks on the map entries.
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
				// This nested catch lets an unparseable promise date leave the field unset while
				// the remaining fields are still read. A bad date in any other field aborts the
				// rest of the item.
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

		// Fields are read in order, and the first failure leaves all later fields at their
		// defaults without signalling the caller.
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
				// getBoolean accepts JSON booleans and the strings "true" or "false"; any other
				// value throws. The throw ends parsing, leaving the later fields at their
				// defaults.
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
				// The id is read as a string and parsed, so a non-numeric value throws
				// NumberFormatException. That exception is swallowed, and returnBackTo is then
				// never read.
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
		try {
			// The map is empty when success is false or on any parse error, so callers must check
			// for each key.
			if (json.getBoolean("success")) {
				JSONObject js = json.getJSONObject("messages");
				// getJSONObject throws rather than returning null when the key is missing, so this
				// check and the array checks below never see null. A missing "depts" or "emps" key
				// lands in the catch, and the returned map then has neither list.
				if (js != null) {
					// 取得部门数据
					JSONArray deptArray = js.getJSONArray("depts");
					// 取得员工数据
					JSONArray empArray = js.getJSONArray("emps");
					Log.d("Info", deptArray.toString());
					Log.d("Info", empArray.toString());
					// "dep" is stored before "emp" is built. If an employee entry fails, the map
					// keeps the department list but has no "emp" key.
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

		// Entries are kept in array order. Duplicate ids are not merged, and one non-object entry
		// throws JSONException to the caller.
		for (int i = 0; i < length; i++) {
			JSONObject dept = deptArray.getJSONObject(i);
			// ID
			int _id = JSONUtil.saveGetInt(dept, "id");
			// 部门的名称
			String name = JSONUtil.saveGetString(dept, "name");

			// 部门的上级部门的ID
			int parentId = JSONUtil.saveGetInt(dept, "parentId");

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

			// Chinese names equal to this literal only write an empty debug log entry; the branch
			// has no effect on the parsed employee.
			if (chnName.equals("\u599e\u599e")) {
				Log.d("Feee", "");
			}
			// The sort key comes from the first character of the trimmed Chinese name only. An
			// empty name, or a character that yields no pinyin index, falls back to "#", so every
			// employee always has a non-empty sort key.
			if (!TextUtils.isEmpty(chnName) && chnName.length() >= 1) {
				sortName = GetNameSortUtil.getPYIndexStr(
						chnName.substring(0, 1), true);
				if (TextUtils.isEmpty(sortName)) {
					sortName = "#";
				}
			}
			// Every synced employee starts as not a favourite, with an empty string and null in
			// the unnamed positions. Those values come from the server data, which this
			// constructor call does not set.
			employee = new Employee(_id, chnName, engName, empNum,
					mobilePhoneNum, officePhoneNum, qqNum, email, deptId, "",
					isFavContact, null, sex, sortName);

			empList.add(employee);

		}

		return empList;
	}

}
