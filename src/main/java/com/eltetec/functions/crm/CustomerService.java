/*
 * Moves CRM customer records between the server's JSON form, the `CrmCustomer` entity, the local
 * database and the phone's address book. `loadCustomer` posts a new customer and reads the
 * server's reply through `json2Entity`, which hands any nested contacts to `CrmContactService`. It
 * then stores the result with `saveCustomerContacts` on a background thread and closes the calling
 * activity. `entity2Json` and `getCustomerJsonArr` build outgoing JSON. `GetCustomerShowWithTitle`
 * turns one customer JSON into labelled display rows, looking up base-data names by id. The
 * context and application given at construction are shared by every method.
 */
package com.eltetec.functions.crm;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.eltetec.db.PersistException;
import com.eltetec.entity.CrmContact;
import com.eltetec.entity.CrmCustomer;
import com.eltetec.entity.CrmCustomerArea;
import com.eltetec.entity.CrmCustomerIndustry;
import com.eltetec.entity.CrmCustomerLevel;
import com.eltetec.entity.CrmCustomerOwnership;
import com.eltetec.entity.CrmCustomerSaleVolume;
import com.eltetec.entity.CrmCustomerScale;
import com.eltetec.entity.CrmCustomerSource;
import com.eltetec.entity.CrmCustomerStatus;
import com.eltetec.entity.CrmCustomerType;
import com.eltetec.functions.crm.basedata.CrmBaseDataService;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.CustomerContactSaveSetSP;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.crm.widget.CustomerAddress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerService implements CustomerFieldDef {
	/**
	 * Used for the contact-list conversion, the base-data name lookups, the address-book
	 * preference check and writing to the address book.
	 */
	private Context context;
	private EltetecApplication application;

	public CustomerService(Context context) {
		this.context = context;
		// The application context must be a EltetecApplication, or this cast throws
		// ClassCastException.
		this.application = (EltetecApplication) context.getApplicationContext();
	}

	/**
	 * Builds a new instance on each call; nothing is cached or shared between instances.
	 */
	public static CustomerService newInstance(Context context) {
		return new CustomerService(context);
	}

	/**
	 * 保存客户及下属联系人到本地数据表
	 */
	public void saveCustomerContacts(List<CrmCustomer> list) {
		// The database work runs on its own thread, so this method returns at once and the caller
		// gets no signal when the writes finish or fail.
		Thread th = new Thread() {
			@Override
			public void run() {

				// A null or empty list still starts the thread, which then does nothing.
				if (null != list && list.size() != 0) {

					for (CrmCustomer clientel : list) {
						// A customer whose brief name is null or "" is skipped entirely: its
						// stored rows are neither deleted nor replaced.
						if (null == clientel || TextUtils.isEmpty(clientel.getBriefName())) {
							continue;
						}
						try {
							// Deleting every row with this customer's `CUSTOMER_ID` before
							// persisting makes the save a replace by id, so saving the same
							// customer twice leaves one row rather than two.
							application.getEntityManager().delete(CrmCustomer.class, QueryWhereUtil.toWhereClause("CUSTOMER_ID"),
									new Object[] { clientel.getId() });
							application.getEntityManager().persist(clientel);
							// A null contact list keeps the stored contacts. An empty list deletes
							// them all and adds nothing. The contact list's own save
							// (CrmContactService.saveContactList) waits meanwhile, so it cannot
							// put back a contact in between and fail the customer's other ones.
							if (clientel.getContactList() != null) synchronized (CrmContact.class) {
								application.getEntityManager().delete(CrmContact.class, QueryWhereUtil.toWhereClause("CUSTOMER_ID"),
										new Object[] { clientel.getId() });
								for (CrmContact contact : clientel.getContactList()) {
									application.getEntityManager().persist(contact);
								}
							}
						}
						catch (PersistException e) {
							// A `PersistException` ends the work for this customer only; it is
							// logged and the loop goes on with the next one.
							Logger.e(e.getMessage(), e);
						}

					}
				}
			}
		};
		// A daemon thread does not keep the process alive if only it is still running.
		th.setDaemon(true);
		th.start();
	}

	/**
	 * 提交新增客户，成功后保存到本地并关闭页面
	 */
	public void loadCustomer(final Activity activity, JSONObject customer) {
		// Sends the customer JSON to the `crmAddCustomer` command. The reply counts as a success
		// only when `success` is true and its `messages` object carries an id; that `messages`
		// object is then parsed as the new customer.
		new Invoke(activity).getEntCommandCall()
				.jsonInvoke(CmdUrl.crmAddCustomer, customer, new SuccessCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject result) {
						try {
							boolean addSuccess = result.getBoolean("success");
							// If `messages` is missing or not an object, `getJSONObject` throws
							// and the catch below only prints the trace, so neither toast is
							// shown.
							if (addSuccess && result.getJSONObject("messages").has("id")) {
								JSONObject messages = result.getJSONObject("messages");
								CrmCustomer entity = json2Entity(messages);
								ArrayList<CrmCustomer> list = new ArrayList<CrmCustomer>();

								list.add(entity);
								// The save runs asynchronously, so the activity may finish before
								// the local rows are written.
								saveCustomerContacts(list);
								Toast.makeText(activity, activity.getResources().getString(R.string.add_customer_success), Toast.LENGTH_SHORT).show();

								// Hands the activity's own launching intent back as the result
								// data with `RESULT_OK`.
								activity.setResult(Activity.RESULT_OK, activity.getIntent());
								activity.finish();
							}
							else {
								Toast.makeText(activity, activity.getResources().getString(R.string.add_customer_fail), Toast.LENGTH_SHORT).show();
							}
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable ex) {
						// A transport failure shows the same failure message as a reply the server
						// rejected.
						ToastUtil.showToast(activity, Toast.LENGTH_SHORT,
								activity.getResources().getString(R.string.add_customer_fail));
					}
				});
	}

	/**
	 * 保存客户联系人到本地通讯录
	 * 
	 * @param crmContact
	 * @param cardScanImgPath
	 *            名片图片路径
	 */
	public void saveLocalAddressBook(final CrmContact crmContact, final String cardScanImgPath) {
		// Nothing is written unless the contact-save preference is switched on.
		CustomerContactSaveSetSP sp = new CustomerContactSaveSetSP(context);
		if (sp.customerContactSaveOpen()) {
			Thread th = new Thread() {
				@Override
				public void run() {
					// Each null field is replaced by "" before the call. The phones go in as
					// mobile first, then the other phone. The boolean the call returns is not
					// used.
					if (CallPhoneDialog.addContact2VCard(context, (crmContact.getName() == null ? "" : crmContact.getName()),
							getTitle(),
							new String[] { (crmContact.getMobilePhone() == null ? "" : crmContact.getMobilePhone()),
									(crmContact.getPhone() == null ? "" : crmContact.getPhone()) },
							(crmContact.getEmail() == null ? "" : crmContact.getEmail()), "",
							(crmContact.getRemark() == null ? "" : crmContact.getRemark()), "", cardScanImgPath)) {
					}
				}

				/**
				 * 获得职位（客户名称加职务）
				 * 
				 * @return
				 */
				private String getTitle() {
					// Joins the customer name and job title with a space. For example, "Acme" and
					// "Manager" give "Acme Manager", a title alone gives " Manager", and neither
					// gives "".
					String title = "";
					if (crmContact.getCustomerName() != null) {
						title = crmContact.getCustomerName();
					}
					if (crmContact.getTitle() != null) {
						title = title + " " + crmContact.getTitle();
					}
					return title;
				}
			};
			th.setDaemon(true);
			th.start();
		}
	}

	/**
	 * 客户信息封装为JSONArray
	 * 
	 * @param list
	 * @return
	 */
	public JSONArray getCustomerJsonArr(List<CrmCustomer> list) {
		// The list must not be null. Null customers, customers without an id, and customers that
		// `entity2Json` returns null for are left out of the array.
		JSONArray arr = new JSONArray();
		for (CrmCustomer c : list) {
			if (c != null && c.getId() != null) {
				JSONObject json = entity2Json(c);
				if (json != null) {
					arr.put(json);
				}
			}
		}
		return arr;

	}

	/**
	 * 客户信息从JSONArray到List
	 * 
	 * @param jArray
	 * @return
	 */

	public ArrayList<CrmCustomer> getCustomerList(JSONArray jArray) {
		// A null array yields an empty list.
		ArrayList<CrmCustomer> list = new ArrayList<CrmCustomer>();

		if (jArray == null) {
			return list;
		}
		try {
			for (int i = 0, len = jArray.length(); i < len; i++) {
				// A non-object element makes this cast throw, which ends the loop, so the list
				// holds only the customers parsed before it.
				JSONObject jObject = (JSONObject) jArray.get(i);
				CrmCustomer clientel = json2Entity(jObject);
				if (clientel != null) {
					list.add(clientel);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Copies each key only when it is present, so absent keys leave the entity's fields untouched.
	 * Any exception, including a null `jObject`, stops the copying and returns the entity with
	 * whatever fields were set before the failure. This method never returns null.
	 */
	public CrmCustomer json2Entity(JSONObject jObject) {
		CrmCustomer result = new CrmCustomer();
		try {
			if (jObject.has("id")) {
				result.setId(jObject.getLong("id"));
			}
			if (jObject.has("lastContactDate")) {
				result.setLastContactDate(DateUtil.stringToDate(jObject.getString("lastContactDate")));
			}
			if (jObject.has("salesName")) {
				result.setSalesName(jObject.getString("salesName"));
			}
			if (jObject.has("x")) {
				result.setX(jObject.getDouble("x"));
			}
			if (jObject.has("y")) {
				result.setY(jObject.getDouble("y"));
			}
			if (jObject.has("email")) {
				result.setEmail(jObject.getString("email"));
			}
			if (jObject.has("nextFollowupContent")) {
				result.setNextFollowupContent(jObject.getString("nextFollowupContent"));
			}
			if (jObject.has("nextFollowupDate")) {
				result.setNextFollowupDate(DateUtil.stringToDate(jObject.getString("nextFollowupDate")));
			}
			if (jObject.has("code")) {
				result.setCode(jObject.getString("code"));
			}
			if (jObject.has("name")) {
				result.setName(jObject.getString("name"));
			}
			if (jObject.has("briefName")) {
				result.setBriefName(jObject.getString("briefName"));
			}
			if (jObject.has("englishName")) {
				result.setEnglishName(jObject.getString("englishName"));
			}
			if (jObject.has("busiCertNum")) {
				result.setBusiCertNum(jObject.getString("busiCertNum"));
			}
			if (jObject.has("area")) {
				// Base-data ids are read as strings and parsed, so both 12 and "12" give 12L. A
				// value such as "" or "a" throws `NumberFormatException`, which ends the
				// conversion at this key.
				result.setArea(Long.parseLong(jObject.getString("area")));
			}
			if (jObject.has("industry")) {
				result.setIndustry(Long.parseLong(jObject.getString("industry")));
			}
			if (jObject.has("scale")) {
				result.setScale(Long.parseLong(jObject.getString("scale")));
			}
			if (jObject.has("type")) {
				result.setType(Long.parseLong(jObject.getString("type")));
			}
			if (jObject.has("status")) {
				result.setStatus(Long.parseLong(jObject.getString("status")));
			}
			if (jObject.has("saleVolume")) {
				result.setSaleVolume(Long.parseLong(jObject.getString("saleVolume")));
			}
			if (jObject.has("ownership")) {
				result.setOwnership(Long.parseLong(jObject.getString("ownership")));
			}
			if (jObject.has("phone")) {
				result.setPhone(jObject.getString("phone"));
			}
			if (jObject.has("fax")) {
				result.setFax(jObject.getString("fax"));
			}
			if (jObject.has("website")) {
				result.setWebsite(jObject.getString("website"));
			}
			if (jObject.has("zipCode")) {
				result.setZipCode(jObject.getString("zipCode"));
			}
			if (jObject.has("address")) {
				result.setAddress(jObject.getString("address"));
			}
			if (jObject.has("mainBusiness")) {
				result.setMainBusiness(jObject.getString("mainBusiness"));
			}
			if (jObject.has("setupDate")) {
				result.setSetupDate(DateUtil.stringToDate(jObject.getString("setupDate")));
			}
			if (jObject.has("remark")) {
				result.setRemark(jObject.getString("remark"));
			}
			if (jObject.has("createUserName")) {
				result.setCreateUserName(jObject.getString("createUserName"));
			}
			if (jObject.has("createDate")) {
				result.setCreateDate(DateUtil.stringToDate(jObject.getString("createDate")));
			}
			if (jObject.has("level")) {
				result.setLevel(Long.parseLong(jObject.getString("level")));
			}
			if (jObject.has("source")) {
				result.setSource(Long.parseLong(jObject.getString("source")));
			}

			// Without a `contacts` key `setContactList` is not called. `saveCustomerContacts`
			// keeps the stored contacts when the list is null and replaces them when it is
			// non-null.
			if (jObject.has("contacts")) {
				JSONArray jArray = jObject.getJSONArray("contacts");
				if (jArray != null) {

					List<CrmContact> contact = CrmContactService.newInstance(context).getContactList(jArray);
					result.setContactList(contact);

				}
			}
		}
		catch (Exception e) {
			return result;
		}
		return result;
	}

	/**
	 * The customer must not be null, since only `JSONException` is caught. Fields that are null
	 * are put with a null value, which org.json treats as removing the key, so they are left out
	 * of the output. The output includes `sales`, which `json2Entity` does not read, and omits
	 * `lastContactDate` and `contacts`.
	 */
	public JSONObject entity2Json(CrmCustomer customer) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			if (customer.getId() != null)
				jsonObject.put("id", customer.getId());

			jsonObject.put("code", customer.getCode());
			jsonObject.put("name", customer.getName());
			jsonObject.put("englishName", customer.getEnglishName());
			jsonObject.put("busiCertNum", customer.getBusiCertNum());
			jsonObject.put("briefName", customer.getBriefName());
			jsonObject.put("area", customer.getArea());
			jsonObject.put("industry", customer.getIndustry());
			jsonObject.put("sales", customer.getSales());
			jsonObject.put("scale", customer.getScale());
			jsonObject.put("type", customer.getType());
			jsonObject.put("status", customer.getStatus());
			jsonObject.put("saleVolume", customer.getSaleVolume());
			jsonObject.put("ownership", customer.getOwnership());
			jsonObject.put("phone", customer.getPhone());
			jsonObject.put("fax", customer.getFax());
			jsonObject.put("website", customer.getWebsite());
			jsonObject.put("zipCode", customer.getZipCode());
			jsonObject.put("address", customer.getAddress());
			// Coordinates are written only when present; the block further down may overwrite
			// them.
			if (customer.getX() != null) {
				jsonObject.put("x", customer.getX());
			}
			if (customer.getY() != null) {
				jsonObject.put("y", customer.getY());
			}
			jsonObject.put("mainBusiness", customer.getMainBusiness());
			// Dates are formatted by `DateUtil.dateToString`; `json2Entity` reads them back with
			// `DateUtil.stringToDate`.
			if (customer.getSetupDate() != null) {
				jsonObject.put("setupDate", DateUtil.dateToString(customer.getSetupDate()));
			}
			jsonObject.put("remark", customer.getRemark());
			jsonObject.put("createUserName", customer.getCreateUserName());
			if (customer.getCreateDate() != null) {
				jsonObject.put("createDate", DateUtil.dateToString(customer.getCreateDate()));
			}
			jsonObject.put("salesName", customer.getSalesName());
			jsonObject.put("level", customer.getLevel());
			jsonObject.put("source", customer.getSource());
			jsonObject.put("email", customer.getEmail());

			if (customer.getNextFollowupDate() != null) {
				jsonObject.put("nextFollowupDate", DateUtil.dateToString(customer.getNextFollowupDate()));
			}
			// A null or "" follow-up content is left out rather than sent empty.
			if (!TextUtils.isEmpty(customer.getNextFollowupContent())) {
				jsonObject.put("nextFollowupContent", customer.getNextFollowupContent());
			}
			// 地图选点的地址覆盖手填地址
			if (null != customer.getCustomerAddress()) {
				CustomerAddress address = customer.getCustomerAddress();
				jsonObject.put("address", address.getAddress());
				// The picked address always replaces the typed one. The coordinates are replaced
				// only when both x and y are present; otherwise the entity's own x and y, if any,
				// stay.
				if (null != address.getX() && null != address.getY()) {
					jsonObject.put("x", address.getX());
					jsonObject.put("y", address.getY());
				}
			}
		}
		catch (JSONException e) {
			// A null return is how callers detect failure; `getCustomerJsonArr` drops such
			// customers.
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * 返回hash表中文名字作为key,数值显示作为value
	 * 
	 * @param item
	 * @return
	 */
	public LinkedHashMap<String, String> GetCustomerShowWithTitle(JSONObject item) {
		// A `LinkedHashMap` keeps the order of insertion, so rows display in the order of the puts
		// below, keyed by their Chinese labels.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		try {
			if (item.has("briefName")) {
				map.put("客户名称", item.getString("briefName"));
			}
			if (item.has("name")) {
				map.put("公司全名", item.getString("name"));
			}
			if (item.has("englishName")) {
				map.put("英文名称", item.getString("englishName"));
			}
			if (item.has("address")) {
				map.put("地址", item.getString("address"));
			}

			if (item.has("x") && item.has("y")) {
				// The location row is added only when both coordinates exist, and is stored as a
				// JSON string of x and y.
				map.put("位置标注", JsonUtil.toJsonObject("x", item.getDouble("x"), "y", item.getDouble("y")).toString());
			}

			// 电话号码
			if (item.has("phone")) {
				map.put("电话号码", item.getString("phone"));
			}
			if (item.has("mainBusiness")) {
				map.put("主营业务", item.getString("mainBusiness"));
			}

			// 电子邮箱
			if (item.has("email")) {
				map.put("电子邮箱", item.getString("email"));
			}
			if (item.has("website")) {
				map.put("网址", item.getString("website"));
			}
			if (item.has("fax")) {
				map.put("传真", item.getString("fax"));
			}
			if (item.has("code")) {
				map.put("编码", item.getString("code"));
			}
			if (item.has("nextFollowupContent")) {
				map.put("下次跟进内容", item.getString("nextFollowupContent"));
			}
			if (item.has("nextFollowupDate")) {
				map.put("下次跟进日期", item.getString("nextFollowupDate"));
			}
			if (item.has("lastContactDate")) {
				map.put("最近跟进时间", item.getString("lastContactDate"));
			}
			if (item.has("busiCertNum")) {
				map.put("营业执照编号", item.getString("busiCertNum"));
			}
			if (item.has("zipCode")) {
				map.put("邮编", item.getString("zipCode"));
			}
			if (item.has("setupDate")) {
				map.put("成立日期", item.getString("setupDate"));
			}

			// Each base-data field holds an id. For example, "area": "3" is read by `getLong` as 3
			// and shown as the name that `getNameById` returns for that id in the area table.
			CrmBaseDataService baseService = CrmBaseDataService.getInstance(context);
			// 以下为基础数据表数据
			if (item.has("area")) {
				map.put("区域", baseService.getNameById(CrmCustomerArea.class, item.getLong("area")));
			}
			if (item.has("industry")) {
				map.put("行业", baseService.getNameById(CrmCustomerIndustry.class, item.getLong("industry")));
			}
			if (item.has("source")) {
				map.put("客户来源", baseService.getNameById(CrmCustomerSource.class, item.getLong("source")));
			}
			if (item.has("level")) {
				map.put("客户级别", baseService.getNameById(CrmCustomerLevel.class, item.getLong("level")));
			}
			if (item.has("scale")) {
				map.put("规模", baseService.getNameById(CrmCustomerScale.class, item.getLong("scale")));
			}
			if (item.has("type")) {
				map.put("客户类型", baseService.getNameById(CrmCustomerType.class, item.getLong("type")));
			}
			if (item.has("status")) {
				map.put("客户状态", baseService.getNameById(CrmCustomerStatus.class, item.getLong("status")));
			}
			if (item.has("saleVolume")) {
				map.put("年营业额", baseService.getNameById(CrmCustomerSaleVolume.class, item.getLong("saleVolume")));
			}
			if (item.has("ownership")) {
				map.put("公司性质", baseService.getNameById(CrmCustomerOwnership.class, item.getLong("ownership")));
			}
			if (item.has("remark")) {
				map.put("备注", item.getString("remark"));
			}
			if (item.has("salesName")) {
				map.put("负责人", item.getString("salesName"));
			}
			if (item.has("createUserName")) {
				map.put("录入人", item.getString("createUserName"));
			}
			if (item.has("createDate")) {
				map.put("录入时间", item.getString("createDate"));
			}
		}
		catch (Exception e) {
			// On any exception the rows added so far are returned and the remaining keys are
			// skipped.
			return map;
		}
		return map;
	}
}
