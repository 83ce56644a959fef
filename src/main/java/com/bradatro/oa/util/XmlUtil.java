/*
 * Holds field title configuration for customers and contacts in public static lists that other
 * code reads directly. The two customer lists are parallel: each entry of the messages array
 * becomes one CustomerConfigurationMenu and one CustomerConfigurationMenuShow at the same index.
 * The contact and personal contact lists are built from fixed pairs of field name and title.
 */
package com.bradatro.oa.util;

import android.content.Context;

import com.bradatro.oa.provider.ContactConfigurationMenu;
import com.bradatro.oa.provider.CustomerConfigurationMenu;
import com.bradatro.oa.provider.CustomerConfigurationMenuShow;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 客户与联系人各字段的标题配置，OaApplication 启动时由 inti 载入。客户字段取内置的
 * CustomerConfigurationMenuShow.JSONENU，联系人与个人通讯录字段为固定列表。
 */
public class XmlUtil {

	public static ArrayList<CustomerConfigurationMenu> customerMenuList = new ArrayList<CustomerConfigurationMenu>();

	public static ArrayList<CustomerConfigurationMenuShow> customerMenuShowList = new ArrayList<CustomerConfigurationMenuShow>();

	public static ArrayList<ContactConfigurationMenu> contactMenuList = new ArrayList<ContactConfigurationMenu>();

	public static ArrayList<ContactConfigurationMenu> personalContactMenuList = new ArrayList<ContactConfigurationMenu>();

	private static final String[][] CONTACT_FIELDS = { { "name", "姓名" }, { "customerName", "客户名称" },
			{ "sex", "性别" }, { "title", "职务" }, { "phone", "办公电话" }, { "mobilePhone", "手机" }, { "email", "邮箱" },
			{ "remark", "备注" } };

	private static final String[][] PERSONAL_CONTACT_FIELDS = { { "name", "姓名" }, { "sex", "性别" },
			{ "company", "公司" }, { "department", "部门" }, { "duty", "职务" }, { "phone", "电话" }, { "mobile", "手机" },
			{ "email", "邮箱" }, { "qq", "QQ" }, { "address", "地址" }, { "birthday", "生日" }, { "note", "备注" },
			{ "userId", "管信号" }, { "favorite", "爱好" } };

	/**
	 * Synchronized on the class, so two concurrent calls cannot interleave their clear and add
	 * steps.
	 */
	public static synchronized void inti(Context context) {
		// The customer lists are cleared and refilled in place, so references held elsewhere see
		// the new entries. The contact lists are instead replaced by new objects.
		customerMenuList.clear();
		customerMenuShowList.clear();
		try {
			JSONArray fields = new JSONObject(CustomerConfigurationMenuShow.JSONENU).getJSONArray("messages");
			for (int i = 0; i < fields.length(); i++) {
				JSONObject f = fields.getJSONObject(i);
				CustomerConfigurationMenu menu = new CustomerConfigurationMenu();
				menu.setId(f.getLong("id"));
				menu.setFieldName(f.getString("fieldName"));
				menu.setTitleName(f.getString("titleName"));
				// An entry without isNull counts as allowing blanks.
				menu.setAllowBlank(f.optBoolean("isNull", true));
				customerMenuList.add(menu);
				customerMenuShowList.add(new CustomerConfigurationMenuShow(f.getLong("id"), f.getString("fieldName"),
						f.getString("titleName"), null, null));
			}
		} catch (Exception e) {
			// A malformed entry ends the loop, leaving the customer lists with only the entries
			// read before it, while the contact lists below are still rebuilt.
			e.printStackTrace();
		}
		contactMenuList = menus(CONTACT_FIELDS);
		personalContactMenuList = menus(PERSONAL_CONTACT_FIELDS);
	}

	private static ArrayList<ContactConfigurationMenu> menus(String[][] fields) {
		ArrayList<ContactConfigurationMenu> list = new ArrayList<ContactConfigurationMenu>();
		for (String[] f : fields) {
			list.add(new ContactConfigurationMenu(f[0], f[1]));
		}
		return list;
	}

	/**
	 * The context is not used; this returns whatever list inti last built, or the empty initial
	 * list before inti runs.
	 */
	public static ArrayList<ContactConfigurationMenu> getContactMenu(Context context) {
		return contactMenuList;
	}

	public static ArrayList<ContactConfigurationMenu> getPersonalContactMenu(Context context) {
		return personalContactMenuList;
	}
}
