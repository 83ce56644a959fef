/*
 * Holds one id-and-name row of CRM_CUSTOMER_OWNER_SHIP, mapping getId to column ID and getName to
 * column NAME through the two constants.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

@Entity(table = CrmCustomerOwnership.TABLE_NAME)
public class CrmCustomerOwnership {

	public static final String TABLE_NAME = "CRM_CUSTOMER_OWNER_SHIP";
	public static final String ID = "ID";
	public static final String NAME = "NAME";
	
	private Long id;	  
	private String name;
	
	public CrmCustomerOwnership(Long id,String name){
		this.id = id;
		this.name = name;
	}
	/**
	 * The empty constructor leaves id and name null, and neither constructor checks for null.
	 */
	public  CrmCustomerOwnership(){}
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
