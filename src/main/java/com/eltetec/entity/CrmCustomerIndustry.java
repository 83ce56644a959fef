/*
 * Table-mapped entity whose @Entity, @Id and @Column annotations bind id, parentId and name to the
 * columns named by the constants in this class.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

/**
 * A node of the customer industry tree from the CRM base data; -1 as parent id marks a root.
 */
@Entity(table = CrmCustomerIndustry.TABLE_NAME)
public class CrmCustomerIndustry {

	/**
	 * Each annotation uses these constants instead of string literals, so the table name and the
	 * column names are spelled in one place.
	 */
	public static final String TABLE_NAME = "CRM_CUSTOMER_INDUSTRY";
	public static final String ID = "ID";
	public static final String PARENT_ID = "PARENT_ID";
	public static final String NAME = "NAME";

	private long id;
	/**
	 * parentId is a primitive long: it cannot be null, it starts at 0, and by the class comment a
	 * value of -1 marks a root node.
	 */
	private long parentId;
	private String name;

	@Id(ID)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Column(PARENT_ID)
	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	@Column(NAME)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
