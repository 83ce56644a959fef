/*
 * Holds one card recognition reply: code and result give the outcome, and each card field arrives
 * as a list of strings. HWCloudService fills it with Gson, which maps JSON keys to fields of the
 * same name. resultCardPath is set through its setter. The field getters do not return the lists;
 * they join each list into one string through list2String.
 */
package com.eltetec.services.businesscard;

import android.text.TextUtils;

import java.util.List;

public class HWCloudResultInfo {
	/**
	 * HWCloudService treats only "0" as success; on failure, a non-empty result is appended to the
	 * error message.
	 */
	private String code;
	private String result;
	private List<String> name;
	private List<String> title;
	private List<String> comp;
	private List<String> tel;
	private List<String> mobile;
	private List<String> fax;
	private List<String> email;
	private List<String> extTel;
	private List<String> other;
	private List<String> post;
	private List<String> web;
	private List<String> degree;
	private List<String> dept;
	private List<String> addr;
	private List<String> numOther;
	private List<String> mbox;
	private List<String> htel;
	private List<String> im;

	private String resultCardPath;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setName(List<String> name) {
		this.name = name;
	}

	public void setTitle(List<String> title) {
		this.title = title;
	}

	public void setComp(List<String> comp) {
		this.comp = comp;
	}

	public void setTel(List<String> tel) {
		this.tel = tel;
	}

	public void setMobile(List<String> mobile) {
		this.mobile = mobile;
	}

	public void setFax(List<String> fax) {
		this.fax = fax;
	}

	public void setEmail(List<String> email) {
		this.email = email;
	}

	public void setExtTel(List<String> extTel) {
		this.extTel = extTel;
	}

	public void setOther(List<String> other) {
		this.other = other;
	}

	public void setPost(List<String> post) {
		this.post = post;
	}

	public void setWeb(List<String> web) {
		this.web = web;
	}

	public void setDegree(List<String> degree) {
		this.degree = degree;
	}

	public void setDept(List<String> dept) {
		this.dept = dept;
	}

	public void setAddr(List<String> addr) {
		this.addr = addr;
	}

	public void setNumOther(List<String> numOther) {
		this.numOther = numOther;
	}

	public void setMbox(List<String> mbox) {
		this.mbox = mbox;
	}

	public void setHtel(List<String> htel) {
		this.htel = htel;
	}

	public void setIm(List<String> im) {
		this.im = im;
	}

	/**
	 * Each list getter returns "" for an absent list, never null, so a caller can show the value
	 * directly.
	 */
	public String getName() {
		return list2String(name);
	}

	public String getTitle() {
		return list2String(title);
	}

	public String getComp() {
		return list2String(comp);
	}

	public String getTel() {
		return list2String(tel);
	}

	public String getMobile() {
		return list2String(mobile);
	}

	public String getFax() {
		return list2String(fax);
	}

	public String getEmail() {
		return list2String(email);
	}

	public String getExtTel() {
		return list2String(extTel);
	}

	public String getOther() {
		return list2String(other);
	}

	public String getPost() {
		return list2String(post);
	}

	public String getWeb() {
		return list2String(web);
	}

	public String getDegree() {
		return list2String(degree);
	}

	public String getDept() {
		return list2String(dept);
	}

	public String getAddr() {
		return list2String(addr);
	}

	public String getNumOther() {
		return list2String(numOther);
	}

	public String getMbox() {
		return list2String(mbox);
	}

	public String getHtel() {
		return list2String(htel);
	}

	public String getIm() {
		return list2String(im);
	}

	public String getResultCardPath() {
		return resultCardPath;
	}

	public void setResultCardPath(String resultCardPath) {
		this.resultCardPath = resultCardPath;
	}
	
	
	/**
	 * Joins non-empty items with newlines: ["Tom", null, "Lee"] gives "Tom\nLee". Whether a
	 * newline follows depends only on the item's index, so ["Tom", ""] gives "Tom\n".
	 */
	private String list2String(List<String> list) {
		if (list == null) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				String item = list.get(i);
				if (!TextUtils.isEmpty(item)) {
					sb.append(item);
					//最后不增加\n
					if(list.size()>1 && i<list.size()-1){
						sb.append("\n");
					}
				}
			}

			return sb.toString();
		}
	}
}
