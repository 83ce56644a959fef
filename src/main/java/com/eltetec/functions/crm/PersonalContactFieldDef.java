/*
 * Declares the JSON key names shared by the personal-contact parsing and serialising code, which
 * reads them unqualified by implementing this interface. The trailing comment records the server
 * payload: group id/name objects, members as [groupId, contactId] pairs, and a contacts array.
 */
package com.eltetec.functions.crm;

public interface PersonalContactFieldDef {
	public final static String ID = "id";
	public final static String NAME = "name";
	public final static String DUTY = "duty";
	public final static String PHONE = "phone";
	public final static String MOBILE = "mobile";
	public final static String EMAIL = "email";
	public final static String COMPANY = "company";
	public final static String SEX = "sex";
	public final static String NOTE = "note";
	public final static String QQ = "qq";
	public final static String ADDRESS = "address";
	public final static String BIRTHDAY = "birthday";
	public final static String USERID = "userId";
	public final static String FAVORITE = "favorite";
	/**
	 * Written by entity2Json as a Gson string; json2Entity never reads it back.
	 */
	public final static String CONTACTGROUP = "contactGroup";
	public final static String DEPARTMENT = "department";
	public final static String CREATETIME = "createTime";

	/*
	 * 服务端返回的针对该手机的所有个人通讯录信息 groups ：分组信息{'id':'name'} members：分组关系members中包含了个人通讯录联系人ID contacts：个人通讯录数组
	 * 
	 * 例如：{"success":true,"messages":{ "groups": [ {"id": "1", "name":"家庭朋友"}, {"id": "2", "name":"公司同事"}, ]
	 * "members": [ ["1","123"],["1","456"], ["2","456"], ] "contacts": [ {"id": "123", "name":"...", ...}, ............ {"id":
	 * "456", "name":"...", ......} ] } }
	 */
}
