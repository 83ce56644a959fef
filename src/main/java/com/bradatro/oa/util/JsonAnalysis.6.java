package com.bradatro.oa.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import com.bradatro.oa.R;
import com.bradatro.oa.enums.CommentType;
import com.bradatro.oa.enums.RecordTimeType;
import com.bradatro.oa.im.improvider.MyGroup;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.Comment;
import com.bradatro.oa.model.DailyPaper;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.provider.CustomerConfigurationMenu;
import com.bradatro.oa.provider.CustomerConfigurationMenuShow;
import com.bradatro.oa.provider.CustomerContact;
import com.bradatro.oa.provider.CustomerInfoToBusManag;
import com.bradatro.oa.provider.CustomerSubrConfigurationMenuShow;
import com.bradatro.oa.provider.RecordTime;
import com.bradatro.oa.provider.RecordTimeFile;
import com.bradatro.oa.provider.UserDefinedBaseData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonAnalysis implements IOaInterface {

	/**
	 * Fills customerMap with display values for numberProperty1 and numberProperty2, keyed by the
	 * title that matches each field name. Any exception thrown in here ends the whole method, so
	 * entries not yet added are simply absent.
	 */
	private static void putMySubrodMap(Activity activity,
			LinkedHashMap<String, String> customerMap, JSONObject jObject,
			ArrayList<String> fieldNameList, ArrayList<String> titleNameList) {
		try {
			ArrayList<CustomerConfigurationMenuShow> customerMenuList = XmlUtil.customerMenuShowList;
			if (jObject.has("numberProperty1")) {
				for (CustomerConfigurationMenuShow cItem : customerMenuList) {
					if (cItem == null)
						continue;

					if (cItem.getFieldName().equals("numberProperty1")) {
						if (cItem.getType().equals("boolean")) {
							// Boolean fields are stored as integers: 0 shows as "否" and any other
							// value shows as "是".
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
							// property1 holds the number of decimal places to keep, rounding half
							// up. With property1 "2", the value "3.14159" becomes "3.14" and
							// "2.005" becomes "2.01".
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

	/**
	 * Looks up the title at the same index as salesname in fieldNameList, so the two lists must be
	 * parallel. The loop is bounded by titleNameList, so fieldNameList must be at least as long.
	 * Returns "" when nothing matches, and that "" then serves as the map key.
	 */
	public static String getCustomerTitle(ArrayList<String> fieldNameList,
			ArrayList<String> titleNameList, String salesname) {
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
	
	
	/**
	 * Flattens every customer's "contacts" array into one list, with one entry per contact. Each
	 * entry carries its parent's briefName when the parent has one. A contact that fails to parse
	 * is skipped, and the rest are kept.
	 */
	public static ArrayList<CustomerContact> GetCustomerContact(
			JSONArray jArray) {
		ArrayList<CustomerContact> list = new ArrayList<CustomerContact>();
		if (jArray != null) {
			try {
				int length = jArray.length();

				for (int j = 0; j < length; j++) {
					JSONObject jObject = (JSONObject) jArray.get(j);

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
				// A failure at the outer level stops the scan, but the contacts already gathered
				// are still returned.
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
	
	/**
	 * Customers that parse to null are skipped. A failure stops the loop but returns those already
	 * gathered.
	 */
	public static ArrayList<Customer> GetClient(Activity activity,
			JSONArray jArray, boolean isSubord) {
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

	/**
	 * Returns null unless both "id" and "type" are present. The type must be an exact
	 * RecordTimeType constant name, or valueOf throws to the caller.
	 */
	public final static RecordTime getItemRecord(JSONObject object)
			throws Exception {
		RecordTime recordTime = null;
		if (object.has("id") && object.has("type")) {
			recordTime = new RecordTime();
			recordTime.setRecordId(object.getLong("id"));
			if (object.has("content")) {
				recordTime.setContent(object.getString("content"));
			}
			recordTime.setType(RecordTimeType.valueOf(object.getString("type")));

			if (object.has("createDate")) {
				recordTime.setCreateDate(DateUtil.stringToDate(object
						.getString("createDate")));
			}

			// Attachments are read only for non-TEXT records. A TEXT record keeps whatever file
			// list RecordTime starts with.
			if (recordTime.getType() != RecordTimeType.TEXT
					&& object.has("files")) {
				JSONArray arr = object.getJSONArray("files");
				ArrayList<RecordTimeFile> fileList = new ArrayList<RecordTimeFile>();

				for (int i = 0; i < arr.length(); i++) {
					JSONObject fileJson = arr.getJSONObject(i);
					RecordTimeFile recordTimeFile = new RecordTimeFile();
					// File entries without an id are skipped. Kept entries are tied to the parent
					// through its record id.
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
							// fileId must be in standard UUID form, or the whole record fails with
							// an exception.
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

	/**
	 * Returns an empty list when success is false or "messages" is missing. On a parse failure it
	 * returns the comments read so far.
	 */
	public static ArrayList<Comment> getComments(JSONObject jsonObject) {
		ArrayList<Comment> list = new ArrayList<Comment>();
		try {
			boolean success = jsonObject.getBoolean("success");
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

	/**
	 * Every field is optional, so this never returns null, though the result may hold only
	 * defaults. An unknown "type" name makes valueOf throw.
	 */
	public static Comment getItemComment(JSONObject o) throws Exception {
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
		ArrayList<CustomerConfigurationMenu> configurationMenus = new ArrayList<CustomerConfigurationMenu>();
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success && jsonObject.has("messages")) {
				JSONArray jsonArray = jsonObject.getJSONArray("messages");
				for (int i = 0; i < jsonArray.length(); i++) {
					CustomerConfigurationMenu item = GetCustomerItemMenu(
							jsonArray.getJSONObject(i), activity);
					// The id read from the server is overwritten with the position in the list, so
					// ids run 0, 1, 2 and so on in server order.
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
				// The client and server resource arrays are matched by index, so their entries
				// must stay in the same order. A server name with no match leaves fieldName unset.
				String serverFiledName = jsonObject.getString("fieldName");
				String[] clientCustomerMenue = activity.getResources()
						.getStringArray(R.array.clientCustomerMenue);

				String[] serverCustomerMenue = activity.getResources()
						.getStringArray(R.array.serverCustomerMenue);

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

				// A Boolean type with a Boolean xtype is turned into a ComboBox, so the check on
				// property1 below treats it as a pick list.
				if (!TextUtils.isEmpty(item.getType())
						&& item.getXtype().equals("Boolean")
						&& item.getType().equals("Boolean")) {
					item.setXtype("ComboBox");
				}
			}

			// This must run after xtype and type are read, because it branches on both. If either
			// of them is absent, the exception is caught and property2 and property3 are not read.
			if (jsonObject.has("property1")) {
				item.setProperty1(jsonObject.getString("property1"));

				if (item.getXtype().equals("ComboBox")) {

					if (item.getType().equals("Boolean")) {
						// Boolean combo boxes always get the fixed pairs 0 and 1, whatever
						// property1 says.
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
		StringBuffer pr = new StringBuffer();
		String[] s = propt.split(",");

		for (int i = 0; i < s.length; i++) {
			pr.append(s[i]).append("|").append(s[i]).append(",");
		}

		String temp = pr.toString();

		// The trailing comma is cut off. An empty input yields "|".
		return temp.substring(0, pr.length() - 1);
	}

	private static void saveComboboxData(Activity activity, String fieldName,
			String data) {

		// All combo box data is kept in the single row with _id 1, one column per client field
		// name.
		Cursor cursor = activity.getContentResolver().query(
				UserDefinedBaseData.CONTENT_URI, null, " _id =1 ", null, null);

		// The cursor is only used to test whether that row exists. It is closed before the write
		// on both branches.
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

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			ContentValues values = new ContentValues();

			// The first write creates the row with the fixed _id, so later calls take the update
			// branch.
			values.put("_id", 1);
			values.put(fieldName, data);

			activity.getContentResolver().insert(
					UserDefinedBaseData.CONTENT_URI, values);

		}

	}

	public static ArrayList<CustomerConfigurationMenuShow> GetCustomerMenuListShow(
			JSONObject jsonObject, Activity activity) {
		ArrayList<CustomerConfigurationMenuShow> configurationMenus = new ArrayList<CustomerConfigurationMenuShow>();
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success && jsonObject.has("messages")) {
				JSONArray jsonArray = jsonObject.getJSONArray("messages");
				for (int i = 0; i < jsonArray.length(); i++) {
					CustomerConfigurationMenuShow item = GetCustomerItemMenuShow(
							jsonArray.getJSONObject(i), activity);
					// As with the plain menu, the id becomes the list index. Items whose field
					// name did not map, or that have no title, are dropped.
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

	public static CustomerConfigurationMenuShow GetCustomerItemMenuShow(
			JSONObject jsonObject, Activity activity) {
		CustomerConfigurationMenuShow item = new CustomerConfigurationMenuShow();
		try {
			if (jsonObject.has("id")) {
				item.setId(jsonObject.getLong("id"));
			}
			if (jsonObject.has("fieldName")) {
				String serverFiledName = jsonObject.getString("fieldName");
				String[] clientCustomerMenue = activity.getResources()
						.getStringArray(R.array.clientCustomerMenue);

				// The display variant maps through serverCustomerMenueShow but reuses
				// clientCustomerMenue, so those two arrays must line up by index as well.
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


	public static ArrayList<CustomerSubrConfigurationMenuShow> GetCustomerSubrMenuListShow(
			JSONObject jsonObject, Activity activity) {
		ArrayList<CustomerSubrConfigurationMenuShow> configurationMenus = new ArrayList<CustomerSubrConfigurationMenuShow>();
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success && jsonObject.has("messages")) {
				JSONArray jsonArray = jsonObject.getJSONArray("messages");
				for (int i = 0; i < jsonArray.length(); i++) {
					CustomerSubrConfigurationMenuShow item = GetCustomerSubrItemMenuShow(
							jsonArray.getJSONObject(i), activity);
					// Same rule as the display menu: index ids, and only items with both a mapped
					// field name and a title are kept.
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

	/**
	 * Groups without an entity id are dropped.
	 */
	public static ArrayList<MyGroup> getChatGroup(JSONObject jsonObject) {
		ArrayList<MyGroup> list = new ArrayList<MyGroup>();
		try {
			boolean success = jsonObject.getBoolean("success");
			if (success && jsonObject.has("messages")) {
				JSONArray jsonArray = jsonObject.getJSONArray("messages");
				for (int i = 0; i < jsonArray.length(); i++) {
					MyGroup item = getItemChatGroup(jsonArray.getJSONObject(i));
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

	/**
	 * Here "messages" is an object, not an array. Each daily work needs "id" and "item", and a
	 * missing one throws and ends the loop. Entries with empty content are not added.
	 */
	public static ArrayList<DailyPaper> getDailyPaper(JSONObject jsonObject) {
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
	
	
	/**
	 * Comments sit under messages.comments. A failure part way through yields an empty list,
	 * because the list is only assigned after getComments returns.
	 */
	public static ArrayList<Comment> getDailyPaperComments(
			JSONObject jsonObject) {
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

	/**
	 * Unlike the JSONObject overload, this throws on bad input and keeps only comments that carry
	 * an id.
	 */
	public static ArrayList<Comment> getComments(JSONArray array)
			throws Exception {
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


}
