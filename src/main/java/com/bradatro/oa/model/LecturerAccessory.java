/*
 * Carries one accessory record of a teacher as plain properties: its name, type and size, the
 * course and customer it belongs to, and when it was created.
 */
package com.bradatro.oa.model;

import java.io.Serializable;
import java.util.Date;

public class LecturerAccessory implements Serializable {
	private Long id;
	/**
	 * teacherId is a primitive long, so an object that was never given one holds 0 rather than
	 * null. The boxed id and size stay null until set.
	 */
	private long teacherId;
	private String name;
	private String type;
	private Long size;
	private String courseName;
	private String customerName;
	private Date createDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setTeacherId(long teacherId) {
		this.teacherId = teacherId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
