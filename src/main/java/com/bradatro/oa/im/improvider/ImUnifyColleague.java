/*
 * Wraps a roster contact as a sortable list entry. Instances come from getRosterItemFromId or
 * setImUnifyColleagueList, which take the show name from RosterService. setName derives nameShort,
 * and compareTo orders entries by nameShort and then by name.
 */
package com.bradatro.oa.im.improvider;

import android.content.Context;
import android.text.TextUtils;

import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.util.GetNameSortUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表中的一个联系人：显示名、部门、首字母（用于排序与索引）和选择状态
 */
public class ImUnifyColleague implements Serializable, Comparable<ImUnifyColleague> {

	private String imNumber;
	private String name;
	/**
	 * Starts as #, so an entry whose name was never set sorts with the unindexed ones.
	 */
	private String nameShort = "#";
	private String department;
	private boolean check;

	public String getImNumber() {
		return imNumber;
	}

	public void setImNumber(String imNumber) {
		this.imNumber = imNumber;
	}

	public String getName() {
		return name;
	}

	/**
	 * 同时按名字的首字符取拼音首字母，无法取得时为 #
	 */
	public void setName(CharSequence name) {
		this.name = name == null ? null : name.toString();
		// Only the first character is indexed. A null or empty name, or an empty result from
		// GetNameSortUtil, gives #.
		String sort = TextUtils.isEmpty(name) ? "" : GetNameSortUtil.getPYIndexStr(this.name.substring(0, 1), true);
		this.nameShort = TextUtils.isEmpty(sort) ? "#" : sort;
	}

	public String getNameShort() {
		return nameShort;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	/**
	 * 按联系人 imNumber 读取，不存在时返回 null
	 */
	public static ImUnifyColleague getRosterItemFromId(Context context, String imNumber) {
		RosterService roster = RosterService.newInstance(context);
		ImUnifyContact contact = roster.getImUnifyContact(imNumber);
		return contact == null ? null : from(roster, contact);
	}

	public static List<ImUnifyColleague> setImUnifyColleagueList(Context context, List<ImUnifyContact> contacts) {
		RosterService roster = RosterService.newInstance(context);
		List<ImUnifyColleague> list = new ArrayList<ImUnifyColleague>();
		for (ImUnifyContact contact : contacts) {
			// A null contact gives a null entry, so output positions match input positions.
			list.add(contact == null ? null : from(roster, contact));
		}
		return list;
	}

	private static ImUnifyColleague from(RosterService roster, ImUnifyContact contact) {
		ImUnifyColleague item = new ImUnifyColleague();
		item.setImNumber(contact.getImNumber());
		item.setName(roster.getContactShowName(contact));
		item.setDepartment(contact.getDepartment());
		return item;
	}

	/**
	 * 按首字母，再按名字排序，# 排在最后
	 */
	@Override
	public int compareTo(ImUnifyColleague another) {
		boolean a = "#".equals(nameShort);
		boolean b = "#".equals(another.nameShort);
		if (a != b) {
			// Example: A against # returns -1, and # against A returns 1. Two # entries, or two A
			// entries, then compare by name, where a null name compares as the text "null".
			return a ? 1 : -1;
		}
		int c = nameShort.compareTo(another.nameShort);
		return c != 0 ? c : String.valueOf(name).compareTo(String.valueOf(another.name));
	}
}
