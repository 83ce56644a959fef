/*
 * Holds one customer record and moves it between the server's JSON, the local Customer table
 * behind the content provider, and the object itself. toJson is the single conversion from fields
 * to JSON, and submitting, comparison display and save all go through it. Adding a column
 * therefore needs a field, an entry in toJson, the @Entity fields list and JSONaRRaTTRIBUTE.
 * Reading goes the other way through EntityRows, which returns JSON with string values rather than
 * objects. loadCustomer sends a new customer to the server and, on success, stores the returned
 * record through saveCustomerContacts, which replaces any local row with the same server id.
 */
package com.bradatro.oa.provider;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.Entity;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 客户，对应 Customer 表；列名与服务器 JSON 的键相同
 */
@Entity(table = Customer.TABLE_NAME, uriIdentity = 1, fields = { "_id", "id", "code", "name", "briefName", "englishName", "busiCertNum", "phone", "fax", "website", "zipCode", "address", "mainBusiness", "email", "remark", "salesName", "createUser", "createUserName", "nextFollowupContent", "stringProperty1", "stringProperty2", "stringProperty3", "area", "industry", "scale", "type", "status", "saleVolume", "ownership", "level", "source", "setupDate", "createDate", "lastContactDate", "nextFollowupDate", "x", "y", "numberProperty1", "numberProperty2", "userName" })
public class Customer implements Serializable, Cloneable {

	// CONTENT_URI ends with this table name, so the schema built from @Entity and every insert,
	// delete and query in this class address the same table.
	public static final String TABLE_NAME = "Customer";
	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/" + TABLE_NAME);

	/** 读取为 JSON 时的列 */
	public static final String[] JSONaRRaTTRIBUTE = { "id", "code", "name", "briefName", "englishName", "busiCertNum", "phone", "fax", "website", "zipCode", "address", "mainBusiness", "email", "remark", "salesName", "createUser", "createUserName", "nextFollowupContent", "stringProperty1", "stringProperty2", "stringProperty3", "area", "industry", "scale", "type", "status", "saleVolume", "ownership", "level", "source", "setupDate", "createDate", "lastContactDate", "nextFollowupDate", "x", "y", "numberProperty1", "numberProperty2" };

	// Wrapper fields stay null until set, and null fields are left out of the JSON and so out of
	// saved rows; the long setters take primitives, so those fields can never be cleared back to
	// null.
	private Long id;
	private String code;
	private String name;
	private String briefName;
	private String englishName;
	private String busiCertNum;
	private String phone;
	private String fax;
	private String website;
	private String zipCode;
	private String address;
	private String mainBusiness;
	private String email;
	private String remark;
	private String salesName;
	private String createUser;
	private String createUserName;
	private String nextFollowupContent;
	private String stringProperty1;
	private String stringProperty2;
	private String stringProperty3;
	// Long fields such as these codes become integer columns in the schema ImSql builds from this
	// class.
	private Long area;
	private Long industry;
	private Long scale;
	private Long type;
	private Long status;
	private Long saleVolume;
	private Long ownership;
	private Long level;
	private Long source;
	// Dates reach the JSON and the table as DateUtil.dateToString strings and live in text
	// columns.
	private Date setupDate;
	private Date createDate;
	private Date lastContactDate;
	private Date nextFollowupDate;
	// x and y are this table's only real columns, chosen by ImSql from their Double type.
	private Double x;
	private Double y;
	// BigDecimal maps to neither integer nor real in ImSql, so these are text columns holding
	// toPlainString output.
	private BigDecimal numberProperty1;
	private BigDecimal numberProperty2;
	// Not a column and not part of toJson; saveCustomerContacts stores this list separately
	// through Contact.saveContactList.
	private ArrayList<Contact> contactList;

	public Long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBriefName() {
		return briefName;
	}

	public void setBriefName(String briefName) {
		this.briefName = briefName;
	}

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getBusiCertNum() {
		return busiCertNum;
	}

	public void setBusiCertNum(String busiCertNum) {
		this.busiCertNum = busiCertNum;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMainBusiness() {
		return mainBusiness;
	}

	public void setMainBusiness(String mainBusiness) {
		this.mainBusiness = mainBusiness;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSalesName() {
		return salesName;
	}

	public void setSalesName(String salesName) {
		this.salesName = salesName;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public void setNextFollowupContent(String nextFollowupContent) {
		this.nextFollowupContent = nextFollowupContent;
	}

	public void setStringProperty1(String stringProperty1) {
		this.stringProperty1 = stringProperty1;
	}

	public void setStringProperty2(String stringProperty2) {
		this.stringProperty2 = stringProperty2;
	}

	public void setStringProperty3(String stringProperty3) {
		this.stringProperty3 = stringProperty3;
	}

	public Long getArea() {
		return area;
	}

	public void setArea(long area) {
		this.area = area;
	}

	public Long getIndustry() {
		return industry;
	}

	public void setIndustry(long industry) {
		this.industry = industry;
	}

	public Long getScale() {
		return scale;
	}

	public void setScale(long scale) {
		this.scale = scale;
	}

	public Long getType() {
		return type;
	}

	public void setType(long type) {
		this.type = type;
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(long status) {
		this.status = status;
	}

	public Long getSaleVolume() {
		return saleVolume;
	}

	public void setSaleVolume(long saleVolume) {
		this.saleVolume = saleVolume;
	}

	public Long getOwnership() {
		return ownership;
	}

	public void setOwnership(long ownership) {
		this.ownership = ownership;
	}

	public Long getLevel() {
		return level;
	}

	public void setLevel(long level) {
		this.level = level;
	}

	public Long getSource() {
		return source;
	}

	public void setSource(long source) {
		this.source = source;
	}

	public Date getSetupDate() {
		return setupDate;
	}

	public void setSetupDate(Date setupDate) {
		this.setupDate = setupDate;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setLastContactDate(Date lastContactDate) {
		this.lastContactDate = lastContactDate;
	}

	public void setNextFollowupDate(Date nextFollowupDate) {
		this.nextFollowupDate = nextFollowupDate;
	}

	public void setX(Double x) {
		this.x = x;
	}

	public void setY(Double y) {
		this.y = y;
	}

	public void setNumberProperty1(BigDecimal numberProperty1) {
		this.numberProperty1 = numberProperty1;
	}

	public void setNumberProperty2(BigDecimal numberProperty2) {
		this.numberProperty2 = numberProperty2;
	}

	public ArrayList<Contact> getContactList() {
		return contactList;
	}

	public void setContactList(ArrayList<Contact> contactList) {
		this.contactList = contactList;
	}

	/**
	 * 服务器格式的 JSON（与表中各列相同）
	 */
	private JSONObject toJson() {
		// Android's JSONObject.put drops a key whose value is null, so the result has only the
		// fields that are set; a customer with only id 7 and a name set yields just those two
		// keys.
		JSONObject json = new JSONObject();
		EntityRows.put(json, "id", id);
		EntityRows.put(json, "code", code);
		EntityRows.put(json, "name", name);
		EntityRows.put(json, "briefName", briefName);
		EntityRows.put(json, "englishName", englishName);
		EntityRows.put(json, "busiCertNum", busiCertNum);
		EntityRows.put(json, "phone", phone);
		EntityRows.put(json, "fax", fax);
		EntityRows.put(json, "website", website);
		EntityRows.put(json, "zipCode", zipCode);
		EntityRows.put(json, "address", address);
		EntityRows.put(json, "mainBusiness", mainBusiness);
		EntityRows.put(json, "email", email);
		EntityRows.put(json, "remark", remark);
		EntityRows.put(json, "salesName", salesName);
		EntityRows.put(json, "createUser", createUser);
		EntityRows.put(json, "createUserName", createUserName);
		EntityRows.put(json, "nextFollowupContent", nextFollowupContent);
		EntityRows.put(json, "stringProperty1", stringProperty1);
		EntityRows.put(json, "stringProperty2", stringProperty2);
		EntityRows.put(json, "stringProperty3", stringProperty3);
		EntityRows.put(json, "area", area);
		EntityRows.put(json, "industry", industry);
		EntityRows.put(json, "scale", scale);
		EntityRows.put(json, "type", type);
		EntityRows.put(json, "status", status);
		EntityRows.put(json, "saleVolume", saleVolume);
		EntityRows.put(json, "ownership", ownership);
		EntityRows.put(json, "level", level);
		EntityRows.put(json, "source", source);
		// JSONObject rejects NaN and infinite numbers, so such an x or y surfaces from
		// EntityRows.put as IllegalArgumentException and aborts the whole conversion.
		EntityRows.put(json, "x", x);
		EntityRows.put(json, "y", y);
		// A null date stays null here, so its key is dropped instead of formatting a missing
		// value.
		EntityRows.put(json, "setupDate", setupDate == null ? null : DateUtil.dateToString(setupDate));
		EntityRows.put(json, "createDate", createDate == null ? null : DateUtil.dateToString(createDate));
		EntityRows.put(json, "lastContactDate", lastContactDate == null ? null : DateUtil.dateToString(lastContactDate));
		EntityRows.put(json, "nextFollowupDate", nextFollowupDate == null ? null : DateUtil.dateToString(nextFollowupDate));
		// toPlainString avoids exponent notation: a BigDecimal made from 1E+3 is written as 1000.
		EntityRows.put(json, "numberProperty1", numberProperty1 == null ? null : numberProperty1.toPlainString());
		EntityRows.put(json, "numberProperty2", numberProperty2 == null ? null : numberProperty2.toPlainString());
		return json;
	}

	/**
	 * 提交给服务器的 JSON
	 */
	public JSONObject getJsonFromClass(Context context) {
		// The result depends only on the fields; it is the same object toJson builds.
		return toJson();
	}

	/**
	 * 比较显示用的 JSON，与 getJsonFromDb 的格式相同
	 */
	public JSONObject getJsonForCompareShow() {
		// Uses the same keys as rows read back through EntityRows, so a saved and a loaded record
		// can be compared key by key, though values read from the table are all strings.
		return toJson();
	}

	public Uri save(Context context) {
		// Each call inserts a new row and never updates one; callers that want replacement delete
		// the old row by server id first, as saveCustomerContacts does. Keys absent from the JSON
		// are not written, so unset fields stay NULL, and _id is assigned by the table.
		ContentValues values = new ContentValues();
		JSONObject json = toJson();
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String key = it.next();
			// optString turns every value into text, for example id 42 becomes "42"; integer and
			// real columns convert such text back to numbers through SQLite column affinity.
			values.put(key, json.optString(key));
		}
		return context.getContentResolver().insert(CONTENT_URI, values);
	}

	@Override
	public Object clone() {
		try {
			// Object.clone copies field by field, so the copy shares contactList and the Date and
			// BigDecimal objects with the original; the exception cannot occur because the class
			// implements Cloneable.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public static JSONObject getJsonFromDb(Cursor c, String[] attrs) {
		// Gives an empty object when the cursor has no row; values come back as strings and NULL
		// columns are omitted.
		return EntityRows.toJson(c, attrs);
	}

	public static JSONArray getLocDataFromDb(Context context, JSONObject params, int start, int limit) {
		// Filters with a LIKE match on briefName when params has a non-empty name, and pages by
		// _id with start as the offset and limit as the row count.
		return EntityRows.page(context, CONTENT_URI, JSONaRRaTTRIBUTE, "briefName", params, start, limit);
	}

	/**
	 * 本地保存客户（按服务器 id 替换）及其联系人
	 */
	public static void saveCustomerContacts(Context context, ArrayList<Customer> list) {
		// A null list is a no-op; an empty list simply loops zero times.
		if (list == null) {
			return;
		}
		for (Customer customer : list) {
			// Deleting by server id first makes the following insert act as a replace, so syncing
			// the same customer twice leaves one row; a customer without id is only inserted, so
			// repeated saves of it add rows.
			if (customer.getId() != null) {
				context.getContentResolver().delete(CONTENT_URI, CursorUtil.getWhere("id", customer.getId()), null);
			}
			customer.save(context);
			// Contacts are stored right after their own customer, one customer at a time.
			Contact.saveContactList(context, customer.getContactList());
		}
	}

	/**
	 * 提交新客户（可带 contact），成功后保存到本地并关闭界面
	 */
	public static void loadCustomer(final Activity activity, JSONObject params) {
		// Runs the server call crmAddCustomer with params while showing the loading string; the
		// outcome reaches the user only through toasts and, on success, the activity result.
		new ServiceInvokers().invoke(activity, "crmAddCustomer", params,
				activity.getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						JSONObject data = ret.optJSONObject("messages");
						// Success needs the success flag set, a messages object and an id inside
						// it; the id matters because saveCustomerContacts uses it to replace an
						// existing local row.
						if (ret.optBoolean("success") && data != null && data.has("id")) {
							ArrayList<Customer> list = new ArrayList<Customer>();
							// The messages object is parsed into a Customer by
							// JsonAnalysis.GetClientFromJson and saved as a one-element list,
							// along with whatever contacts the parsed customer carries.
							list.add(JsonAnalysis.GetClientFromJson(activity, data, false));
							saveCustomerContacts(activity, list);
							Toast.makeText(activity, R.string.add_customer_success, Toast.LENGTH_SHORT).show();
							// RESULT_OK with the activity's own intent tells the caller a customer
							// was added before this screen closes.
							activity.setResult(Activity.RESULT_OK, activity.getIntent());
							activity.finish();
						} else {
							Toast.makeText(activity, R.string.add_customer_fail, Toast.LENGTH_SHORT).show();
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						// Invocation failures show the same toast as a rejected submission, so the
						// user sees no difference between them.
						Toast.makeText(activity, R.string.add_customer_fail, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
