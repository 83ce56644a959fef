package com.bradatro.oa.util;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.AreaCustomer;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.provider.CustomerConfigurationMenuShow;
import com.bradatro.oa.provider.IndustryCustomer;
import com.bradatro.oa.provider.UserDefinedBaseData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that turn server JSON into Customer objects and into title-to-value maps for
 * display.
 */
public class JsonAnalysis implements IOaInterface {

	/**
	 * 机构数据解析 ( 客户、联系人)
	 * 
	 * @param jObject
	 * @param isSubord 下属客户
	 * @return
	 */
	public static Customer GetClientFromJson(Activity activity , JSONObject jObject,boolean isSubord) {
		Customer clientel = new Customer();

		// Any parse failure ends filling early; the fields set so far stay, and a partly filled
		// Customer is returned instead of an exception.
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

			if (jObject.has("area")) {
				// These coded fields arrive as strings and are parsed with Long.parseLong, so a
				// non-numeric or empty value throws and stops all later fields, including contacts
				// and the custom properties.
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

			// The contact list is only set when the key is present, so the Customer otherwise
			// keeps its own default list.
			if (jObject.has("contacts")) {
				JSONArray contactsArr = jObject.getJSONArray("contacts");
				if (contactsArr != null) {
					ArrayList<Contact> contactList = getContactList(contactsArr);
					clientel.setContactList(contactList);
				}
			}

			// Subordinate and own customers differ only in how the custom number properties are
			// read.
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
		ArrayList<CustomerConfigurationMenuShow> customerMenuList = XmlUtil.customerMenuShowList;
		// The string and number properties sit in separate try blocks, so a failure in one group
		// still lets the other group be read.
		try {
			// Empty strings are skipped, so an empty value from the server never overwrites the
			// Customer's default.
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
				// new BigDecimal throws on non-numeric text, and the shared catch then skips
				// numberProperty2 as well.
				clientel.setNumberProperty1(new BigDecimal(value));
				for (CustomerConfigurationMenuShow cItem : customerMenuList) {
					if (cItem != null
							&& cItem.getFieldName().equals("numberProperty1")) {
						// The comparison is case-sensitive, so only a type of exactly "Boolean"
						// replaces the BigDecimal set just above with the value read as an int.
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
						// This branch compares against lowercase "boolean", so it does not match
						// the same menu items as the check in initMyCust.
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
		try {
			// Only the row with _id 1 is read, and the column named by value holds the
			// comma-separated list of entries.
			Cursor cursor = activity.getContentResolver().query(UserDefinedBaseData.CONTENT_URI, null, " _id = 1 ", null, null);
			if(cursor != null && cursor.moveToNext()){
				final String s = cursor.getString(cursor.getColumnIndex(value));
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
				// entries are "value|key", separated by commas
				if(!TextUtils.isEmpty(s)){
					String[] arr = s.split(",");
					for (int i = 0; i < arr.length; i++) {
						// Each entry is split at its first "|": the text after it is compared with
						// key and the text before it is returned, so "3|7" with key "7" yields
						// "3". An entry with no "|" gives an indexOf of -1, so its whole text is
						// compared with key and the substring for the return value throws.
						if(key.equals(arr[i].substring(arr[i].indexOf("|")+1,arr[i].length()))){
							return arr[i].substring(0,arr[i].indexOf("|"));
						}
					}
				}
			}
		} catch (Exception e) {
		}
		// The empty string is returned when there is no row, the column is empty, no entry
		// matches, or any step throws.
		return "";
	}

	public static boolean isNumeric(String str) {
		// The "*" lets the empty string match, so isNumeric("") is true; signs, decimal points and
		// spaces make it false.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * Keys are display titles looked up from the parallel field and title lists, and insertion
	 * order is the display order. Two fields that resolve to the same title keep only the later
	 * value, in the earlier field's position.
	 */
	public static LinkedHashMap<String, String> GetCustomerShowWithTitle(
			Activity activity , JSONObject jObject, ArrayList<String> fieldNameList,
			ArrayList<String> titleNameList ,boolean isMySubrod) {
		LinkedHashMap<String, String> customerMap = new LinkedHashMap<String, String>();
		try {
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
			// Coordinates use a fixed title rather than a configured one and are shown only when
			// both are non-empty, as "x,y".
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
				// Area and industry are resolved through their tree tables, and the other coded
				// fields through named choice lists. A field whose lookup yields empty is left out
				// of the map entirely.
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
			// The custom string properties are put even when empty, unlike in GetClientFromJson.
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

			// The number properties are rendered last, after every fixed field, so they appear at
			// the end of the display order.
			if (isMySubrod) {
				putMySubrodMap(activity,customerMap, jObject, fieldNameList, titleNameList);
			} else {
				putMyMap(activity,customerMap, jObject, fieldNameList, titleNameList);
			}
		} catch (Exception e) {
			
		}
		return customerMap;
	}

	
	/**
	 * For each number property only the first matching menu item that renders successfully is
	 * used, and each successful put ends that item's loop with break.
	 */
	private static void putMyMap(Activity activity,
			LinkedHashMap<String, String> customerMap, JSONObject jObject,
			ArrayList<String> fieldNameList, ArrayList<String> titleNameList) {
		try {
			// A null menu list throws here, and the outer catch then leaves both number properties
			// out of the map.
			final ArrayList<CustomerConfigurationMenuShow> customerMenuList = XmlUtil.customerMenuShowList;
			if (jObject.has("numberProperty1")) {
				for (CustomerConfigurationMenuShow cItem : customerMenuList) {
					if (cItem != null
							&& cItem.getFieldName().equals("numberProperty1")) {
						// Only the lowercase type "boolean" selects the yes/no display. The stored
						// number must read as an int, 0 shows 否 and 1 shows 是, and any other value
						// shows as an empty string.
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
							break;
						}else{
							// With no scale in property1 the raw JSON text is shown unchanged.
							if(TextUtils.isEmpty(cItem.getProperty1())){
								customerMap
								.put(getCustomerTitle(fieldNameList, titleNameList,
										"numberProperty1"), jObject.getString("numberProperty1"));
								break;
							}else{
								try {
									BigDecimal bd	= new BigDecimal(jObject.getString("numberProperty1"));
									// property1 is read as a decimal-place count and the value is
									// rounded half up, so "2.345" with property1 "2" shows "2.35".
									// If either parse throws, the loop moves on to the next
									// matching menu item instead of stopping.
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

	
}
