/*
 * Serializable holder for registration form values: phone, SMS code and its codeId, company, both
 * password entries, name and nickname, with a toString that prints every field.
 */
package com.eltetec.widgets.activitys.account;

import java.io.Serializable;

/**
 * 
 * 后台接口类
 * 
 */

public class Register implements Serializable {

	public String toString() {
		return "Register{" + "phone='" + phone + '\'' + ", code='" + code + '\'' + ", codeId='" + codeId + '\''
				+ ", company='" + company + '\'' + ", pwd1='" + pwd1 + '\'' + ", pwd2='" + pwd2 + '\'' + ", name='"
				+ name + '\'' + ", nickName='" + nickName + '\'' + '}';
	}

	public String phone;// 手机号
	public String code;// 短信验证码
	public String codeId;
	public String company;// 公司名称
	public String pwd1;// 输入密码
	public String pwd2;// 确认密码
	public String name;
	public String nickName;

}
