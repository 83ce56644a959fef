/*
 * A Serializable, Cloneable bean for one lecturer record with plain accessors. getJsonObj builds
 * the JSON object from the fields, and clone gives a shallow copy.
 */
package com.bradatro.oa.model;

import com.bradatro.oa.util.DateUtil;
import java.io.Serializable;
import java.util.Date;
import org.json.JSONObject;

/**
 * A lecturer of the lecturer CRM.
 */
public class Lecturer implements Serializable, Cloneable {
	private Long id;
	private String code;
	private String name;
	private String sex;
	/**
	 * A boxed Long, so a missing age stays null and is left out of the JSON.
	 */
	private Long age;
	private Date birthday;
	private String mobile;
	private String phone;
	private String fax;
	private String email;
	private String qq;
	private String address;
	private String zip;
	private String station;
	private String mainContent;
	private String reward;
	private String note;
	/**
	 * These three codes are primitives, so unset ones read 0 and are always sent as 0.
	 */
	private long teacherType;
	private long teacherSource;
	private long cooperationStatus;
	private String dutyPerson;
	private String createPerson;
	private Date createTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public Long getAge() {
		return age;
	}

	public void setAge(Long age) {
		this.age = age;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getMainContent() {
		return mainContent;
	}

	public void setMainContent(String mainContent) {
		this.mainContent = mainContent;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public long getTeacherType() {
		return teacherType;
	}

	public void setTeacherType(long teacherType) {
		this.teacherType = teacherType;
	}

	public long getTeacherSource() {
		return teacherSource;
	}

	public void setTeacherSource(long teacherSource) {
		this.teacherSource = teacherSource;
	}

	public long getCooperationStatus() {
		return cooperationStatus;
	}

	public void setCooperationStatus(long cooperationStatus) {
		this.cooperationStatus = cooperationStatus;
	}

	public String getDutyPerson() {
		return dutyPerson;
	}

	public void setDutyPerson(String dutyPerson) {
		this.dutyPerson = dutyPerson;
	}

	public String getCreatePerson() {
		return createPerson;
	}

	public void setCreatePerson(String createPerson) {
		this.createPerson = createPerson;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * The fields the add and update screens send to the server.
	 */
	public JSONObject getJsonObj() {
		JSONObject obj = new JSONObject();
		try {
			// id, age and birthday are written only when non-null, so a lecturer with no id sends
			// no id key.
			if (id != null) obj.put("id", id);
			// In Android's org.json, putting a null value removes the key, so unset string fields
			// are simply absent from the result.
			obj.put("code", code);
			obj.put("name", name);
			obj.put("sex", sex);
			if (age != null) obj.put("age", age);
			// The birthday is sent as text formatted by
			// com.bradatro.oa.util.DateUtil.dateToString.
			if (birthday != null) obj.put("birthday", DateUtil.dateToString(birthday));
			obj.put("mobile", mobile);
			obj.put("phone", phone);
			obj.put("fax", fax);
			obj.put("email", email);
			obj.put("qq", qq);
			obj.put("address", address);
			obj.put("zip", zip);
			obj.put("station", station);
			obj.put("mainContent", mainContent);
			obj.put("reward", reward);
			obj.put("note", note);
			// Always written, even when 0.
			obj.put("teacherType", teacherType);
			obj.put("teacherSource", teacherSource);
			obj.put("cooperationStatus", cooperationStatus);
		} catch (Exception e) {
		}
		// dutyPerson, createPerson and createTime are never written. If an exception is thrown,
		// the object built so far is returned.
		return obj;
	}

	@Override
	public Object clone() {
		try {
			// Object.clone copies fields by reference, so the copy shares the birthday and
			// createTime Date objects with the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so super.clone never throws this and null is never
			// returned.
			return null;
		}
	}
}
