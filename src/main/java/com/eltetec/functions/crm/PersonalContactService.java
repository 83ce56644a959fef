/*
 * Converts personal contacts between server JSON, card-recognition results and CrmPersonalContact
 * entities, and stores them through the application's entity manager. downloadAllPersonalContacts
 * sends a refresh command. On a successful response it replaces the local groups, group
 * memberships and contacts in that order, clearing each table before writing its rows. json2Entity
 * and entity2Json convert single records, and getPersonalContactList and
 * getPersoanalContactJsonArr apply them to whole arrays. savePersonalContactList writes a list on
 * a background daemon thread, replacing each contact by id. Most parsing and storage errors are
 * caught and logged, so callers get partial results rather than exceptions.
 */
package com.eltetec.functions.crm;

import android.content.Context;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.google.gson.Gson;
import com.eltetec.entity.ContactCard;
import com.eltetec.entity.ContactGroup;
import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.entity.PersonalContactMebId;
import com.eltetec.entity.PersonalContactMembers;
import com.eltetec.entity.SexEnum;
import com.eltetec.functions.crm.crmpersonalcontact.carduploadservice.ContactCardService;
import com.eltetec.services.businesscard.HWCloudResultInfo;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.utils.invoke.SuccessHandle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人通讯录业务类
 * 
 */
public class PersonalContactService implements PersonalContactFieldDef {

	private Context context;
	private EltetecApplication application;

	public PersonalContactService(Context context) {
		this.context = context;
		// The cast throws ClassCastException unless the app's application class is
		// EltetecApplication; the entity manager and the current user id both come from this
		// object.
		this.application = (EltetecApplication) context.getApplicationContext();
	}

	public static PersonalContactService newInstance(Context context) {
		return new PersonalContactService(context);
	}

	/**
	 * 通过华为返回的数据生成个人通讯录联系人实例
	 * 
	 * @param hwCloudResultInfo
	 * @return
	 */
	public CrmPersonalContact getPersonalContactFromCardScan(HWCloudResultInfo hwCloudResultInfo) {
		// Null input gives null. Otherwise recognised fields are copied one to one (title to duty,
		// tel to phone, comp to company, other to note, im to qq, addr to address, dept to
		// department). Id, sex, birthday and card are left unset.
		if (hwCloudResultInfo == null) {
			return null;
		} else {
			CrmPersonalContact crmPersonalContact = new CrmPersonalContact();
			crmPersonalContact.setName(hwCloudResultInfo.getName());
			crmPersonalContact.setDuty(hwCloudResultInfo.getTitle());
			crmPersonalContact.setPhone(hwCloudResultInfo.getTel());
			crmPersonalContact.setMobile(hwCloudResultInfo.getMobile());
			crmPersonalContact.setEmail(hwCloudResultInfo.getEmail());
			crmPersonalContact.setCompany(hwCloudResultInfo.getComp());
			crmPersonalContact.setNote(hwCloudResultInfo.getOther());
			crmPersonalContact.setQq(hwCloudResultInfo.getIm());
			crmPersonalContact.setAddress(hwCloudResultInfo.getAddr());
			crmPersonalContact.setDepartment(hwCloudResultInfo.getDept());

			return crmPersonalContact;
		}
	}
	/**
	 * Never returns null; null or empty input gives an empty list. An element that is not a JSON
	 * object is skipped, so the result can be shorter than the array.
	 */
	public ArrayList<CrmPersonalContact> getPersonalContactList(JSONArray jsonArr){
		ArrayList<CrmPersonalContact> list = new ArrayList<CrmPersonalContact>();
		if(jsonArr!=null && jsonArr.length()>0){
			for (int i = 0; i < jsonArr.length(); i++) {
				try {
					list.add(json2Entity(jsonArr.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	public JSONArray getPersoanalContactJsonArr(List<CrmPersonalContact> list){
		JSONArray array = new JSONArray();
		for (CrmPersonalContact crmContact : list) {
			// Contacts without an id are left out. For example, a list holding a saved contact
			// with id 5 and a new unsaved one yields a one-element array.
			if (crmContact == null || crmContact.getId() == null) {
				continue;
			}
			JSONObject obj = entity2Json(crmContact);
			if (obj != null) {
				array.put(obj);
			}
		}
		return array;
	}
	/**
	 * Returns at once and gives the caller no completion signal. For each contact, deleting by id
	 * before persisting replaces any stored row with the same id. A failure on one contact is
	 * logged and the loop moves on to the next.
	 */
	public void savePersonalContactList(final ArrayList<CrmPersonalContact> list){
		Thread t = new Thread() {
			@Override
			public void run() {
				ContactCardService cardService = ContactCardService.getInstance(context);
				for (CrmPersonalContact contact : list) {
					try {
						application.getEntityManager().delete(CrmPersonalContact.class, contact.getId());
						application.getEntityManager().persist(contact);
						// getContactCard() is null for contacts parsed without a fileId, and
						// setLocalFile receives it as is.
						cardService.setLocalFile(contact.getContactCard());
					} catch (Exception e) {
						Logger.e(e.getMessage(), e);
					}
				}
			};
		};
		t.setDaemon(true);
		t.start();
	}
	/**
	 * 获取个人通讯录联系人实例
	 * 
	 * @param jsonObject
	 * @return
	 */
	public CrmPersonalContact json2Entity(JSONObject jsonObject) {
		// Only keys present in the object are copied, and missing keys leave the field at its
		// default. An exception in the outer try stops parsing at that key while earlier fields
		// keep their values. For example, a non-numeric id leaves every field unset.
		CrmPersonalContact personalContact = new CrmPersonalContact();
		try {
			if (jsonObject.has(ID)) {
				personalContact.setId(jsonObject.getLong(ID));
			}

			if (jsonObject.has(NAME)) {
				personalContact.setName(jsonObject.getString(NAME));
			}

			if (jsonObject.has(DUTY)) {
				personalContact.setDuty(jsonObject.getString(DUTY));
			}

			if (jsonObject.has(PHONE)) {
				personalContact.setPhone(jsonObject.getString(PHONE));
			}

			if (jsonObject.has(MOBILE)) {
				personalContact.setMobile(jsonObject.getString(MOBILE));
			}

			if (jsonObject.has(EMAIL)) {
				personalContact.setEmail(jsonObject.getString(EMAIL));
			}

			if (jsonObject.has(SEX)) {
				try {
					// A sex name outside SexEnum is caught here, so it does not cut off the fields
					// parsed after it.
					personalContact.setSex(SexEnum.valueOf(jsonObject.getString(SEX)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (jsonObject.has(COMPANY)) {
				personalContact.setCompany(jsonObject.getString(COMPANY));
			}

			if (jsonObject.has(NOTE)) {
				personalContact.setNote(jsonObject.getString(NOTE));
			}

			if (jsonObject.has(QQ)) {
				personalContact.setQq(jsonObject.getString(QQ));
			}

			if (jsonObject.has(ADDRESS)) {
				personalContact.setAddress(jsonObject.getString(ADDRESS));
			}

			if (jsonObject.has(BIRTHDAY)) {
				personalContact.setBirthday(DateUtil.stringToDate(jsonObject.getString(BIRTHDAY)));
			}

			if (jsonObject.has(USERID)) {
				personalContact.setUserId(jsonObject.getString(USERID));
			}
			if (jsonObject.has(FAVORITE)) {
				personalContact.setFavorite(jsonObject.getString(FAVORITE));
			}
			if (jsonObject.has(DEPARTMENT)) {
				personalContact.setDepartment(jsonObject.getString(DEPARTMENT));
			}
			// 联系人创建时间
			if (jsonObject.has(CREATETIME)) {
				personalContact.setCreateTime(DateUtil.stringToDate(jsonObject.getString(CREATETIME)));
			}
			// The card takes the contact's id, which is why id is read first; without an id key
			// the card's id is null.
			if (jsonObject.has("fileId")) {
				ContactCard cc = new ContactCard();
				cc.setId(personalContact.getId());
				cc.setFileId(jsonObject.getString("fileId"));
				personalContact.setContactCard(cc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return personalContact;
	}

	/**
	 * 将个人通讯录联系人实例转换成JSONObject
	 * 
	 * @param personalContact
	 * @return
	 */
	public JSONObject entity2Json(CrmPersonalContact personalContact) {
		// Android's org.json removes a key when put is given null, so null text fields are simply
		// absent from the result. Id, sex, birthday, userId and createTime are only written when
		// set. A JSONException returns the partly filled object. A null contact throws
		// NullPointerException, which is not caught.
		JSONObject obj = new JSONObject();
		try {
			if (personalContact.getId() != null) {
				obj.put(ID, personalContact.getId());
			}
			obj.put(NAME, personalContact.getName());
			obj.put(DUTY, personalContact.getDuty());
			obj.put(PHONE, personalContact.getPhone());
			obj.put(MOBILE, personalContact.getMobile());
			obj.put(EMAIL, personalContact.getEmail());
			if(personalContact.getSex() != null){				
				obj.put(SEX, personalContact.getSex()==null ? SexEnum.Male.name() : personalContact.getSex().name());
			}
			obj.put(COMPANY, personalContact.getCompany());
			obj.put(NOTE, personalContact.getNote());
			obj.put(QQ, personalContact.getQq());
			obj.put(ADDRESS, personalContact.getAddress());
			if(personalContact.getBirthday() != null){
				obj.put(BIRTHDAY, DateUtil.dateToString(personalContact.getBirthday()));
			}
			if (!TextUtils.isEmpty(personalContact.getUserId())) {
				obj.put(USERID, personalContact.getUserId());
			}
			obj.put(FAVORITE, personalContact.getFavorite());
			obj.put(DEPARTMENT, personalContact.getDepartment());
			// 联系人创建时间
			if (personalContact.getCreateTime() != null) {
				obj.put(CREATETIME, DateUtil.dateToString(personalContact.getCreateTime()));
			}
			// The group is stored as a Gson JSON string, not a nested object, so
			// getPersonalContactShowWithTitle shows that raw JSON text as the group entry.
			if (personalContact.getContactGroup() != null) {
				try {
					Gson gson = new Gson();
					obj.put(CONTACTGROUP, gson.toJson(personalContact.getContactGroup()));
				} catch (Exception e) {
				}
			}
		} catch (JSONException e) {
		}
		return obj;
	}

	/**
	 * 由JSONObject实例，获取LinkedHashMap<String,String>，用以显示联系人详情
	 * 
	 * @param jsonObj
	 * @return
	 */
	public LinkedHashMap<String, String> getPersonalContactShowWithTitle(JSONObject jsonObj) {
		// The LinkedHashMap keeps labels in the fixed order they are put (name, company, phone,
		// mobile and so on), and keys absent from the object are left out. Values appear as
		// stored, so birthday and creation time keep their serialised text. An exception in the
		// outer try returns the entries added up to that point.
		LinkedHashMap<String, String> ContactMap = new LinkedHashMap<String, String>();
		try {
			if (jsonObj.has(NAME)) {
				ContactMap.put("姓名", jsonObj.getString(NAME));
			}
			if (jsonObj.has(COMPANY)) {
				ContactMap.put("工作单位", jsonObj.getString(COMPANY));
			}
			if (jsonObj.has(PHONE)) {
				ContactMap.put("固话", jsonObj.getString(PHONE));
			}
			if (jsonObj.has(MOBILE)) {
				ContactMap.put("手机", jsonObj.getString(MOBILE));
			}
			if (jsonObj.has(ADDRESS)) {
				ContactMap.put("地址", jsonObj.getString(ADDRESS));
			}
			if (jsonObj.has(DEPARTMENT)) {
				ContactMap.put("部门", jsonObj.getString(DEPARTMENT));
			}
			if (jsonObj.has(DUTY)) {
				ContactMap.put("职务", jsonObj.getString(DUTY));
			}
			if (jsonObj.has(EMAIL)) {
				ContactMap.put("邮箱", jsonObj.getString(EMAIL));
			}
			if (jsonObj.has(SEX)) {
				// An unknown name leaves the sex out and the rest of the map is still filled.
				try {
					SexEnum sexEnum = SexEnum.valueOf(jsonObj.getString(SEX));
					if (sexEnum != null) {
						ContactMap.put("性别", ImUtils.getEnumFieldValue(sexEnum));
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			if (jsonObj.has(NOTE)) {
				ContactMap.put("备注", jsonObj.getString(NOTE));
			}
			if (jsonObj.has(QQ)) {
				ContactMap.put("QQ号", jsonObj.getString(QQ));
			}
			if (jsonObj.has(BIRTHDAY)) {
				ContactMap.put("生日", jsonObj.getString(BIRTHDAY));
			}
			if (jsonObj.has(USERID)) {
				ContactMap.put("管信号", jsonObj.getString(USERID));
			}
			if (jsonObj.has(FAVORITE)) {
				ContactMap.put("爱好", jsonObj.getString(FAVORITE));
			}
			if (jsonObj.has(CONTACTGROUP)) {
				ContactMap.put("所属组", jsonObj.getString(CONTACTGROUP));
			}
			if (jsonObj.has(CREATETIME)) {
				ContactMap.put("创建时间", jsonObj.getString(CREATETIME));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ContactMap;
	}

	/**
	 * 热更新后台服务器个人通讯录数据
	 * 
	 * @param callback
	 * @param failureCallback
	 * @param waitMsg
	 */
	public void downloadAllPersonalContacts(SuccessCallback<String> callback, FailureCallback failureCallback,
			String waitMsg) {
		Command cmd = new Command();
		cmd.setFrom(new PeerId(application.getUserPreference().getUserId()));
		cmd.setTo(new PeerId("", "personal"));
		cmd.setCommandType(0);
		cmd.setCommandId(255);

		// The operation is named through CmdUrl.psnRefreshContact; the sender is the current
		// user's id from the user preference.
		cmd.setStringAttribute(1, CmdUrl.psnRefreshContact.name());
		cmd.setByteAttribute(3, (byte) 0x01);

		Invoke invoke = new Invoke(context, waitMsg);
		SuccessHandle<String> successHandle = new SuccessHandle<String>() {
			@Override
			public void successHandle(String ret) {
				try {
					// 将网络接收到的数据保存到数据库中
					JSONObject result = new JSONObject(ret);
					if (result.getBoolean("success")) {
						// Each section is saved only if its key is present. For example, a
						// response without contacts keeps the old contacts while groups and
						// members are replaced. A false success flag leaves all local data
						// untouched.
						if (result.getJSONObject("messages").has("groups")) {
							saveGroups(result.getJSONObject("messages").getJSONArray("groups"));
						}
						if (result.getJSONObject("messages").has("members")) {
							saveGroupMembers(result.getJSONObject("messages").getJSONArray("members"));
						}
						if (result.getJSONObject("messages").has("contacts")) {
							saveContacts(result.getJSONObject("messages").getJSONArray("contacts"));
						}
					}
				} catch (Exception e) {
					Logger.e(e.getMessage(), e);
				}
			}
		};
		invoke.getGZipStreamCommandInvokeTask(successHandle, callback, failureCallback).executeTask(cmd);
	}

	/**
	 * All stored contacts are deleted before parsing. If a later step throws, the error is logged
	 * and the table keeps only what was written so far, possibly nothing.
	 */
	private void saveContacts(JSONArray contacts) {
		try {
			// 删除原有联系人数据
			application.getEntityManager().delete(CrmPersonalContact.class, null, null);
			List<CrmPersonalContact> list = getPersonalContactList(contacts);
			ContactCardService cardService = ContactCardService.getInstance(context);
			for (CrmPersonalContact item : list) {
				application.getEntityManager().persist(item);
				cardService.setLocalFile(item.getContactCard());
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	private void saveGroupMembers(JSONArray members) {
		try {
			application.getEntityManager().delete(PersonalContactMembers.class, null, null);
			for (int i = 0; i < members.length(); i++) {
				JSONArray m = members.getJSONArray(i);
				// Only two-element pairs are stored, read as [groupId, contactId]; for example
				// ["1","456"] becomes group 1 and contact 456, since getLong also accepts numeric
				// strings. Pairs of other lengths are skipped. A non-numeric entry throws, ending
				// the loop after the table was already cleared.
				if (m.length() == 2) {
					PersonalContactMembers pm = new PersonalContactMembers();
					pm.setContactMebId(new PersonalContactMebId(Long.valueOf(m.getLong(0)), Long.valueOf(m
							.getLong(1))));
					application.getEntityManager().persist(pm);
				}
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	private void saveGroups(JSONArray groups) {
		try {
			application.getEntityManager().delete(ContactGroup.class, null, null);
			for (int i = 0; i < groups.length(); i++) {
				JSONObject g = groups.getJSONObject(i);
				// Groups missing id or name are skipped. A non-numeric id throws and stops the
				// loop, leaving only the groups written before it.
				if (g.has("id") && g.has("name")) {
					ContactGroup contactGroup = new ContactGroup(Long.valueOf(g.getLong("id")), g.getString("name"));
					application.getEntityManager().persist(contactGroup);
				}
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

}
