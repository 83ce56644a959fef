/*
 * Holds one id-and-name row of CRM_FOLLOWUP_METHOD, with the key on column ID and the name on
 * column NAME.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

@Entity(table = CrmFollowUpMethod.TABLE_NAME)
public class CrmFollowUpMethod {
	public static final String TABLE_NAME = "CRM_FOLLOWUP_METHOD";
	public static final String ID = "ID";
	public static final String NAME = "NAME";
	private Long id;
	private String name;
	public CrmFollowUpMethod(){}
	/**
	 * Fills both fields in one call; the empty constructor above leaves them null.
	 */
	public CrmFollowUpMethod(Long id,String name){
		this.id = id;
		this.name = name;
	}
	@Id(ID)
	public Long getId() {
		return id;
	}
	@Column(NAME)
	public String getName() {
		return name;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
}
