/*
 * Holds one id-and-name row of CRM_CUSTOMER_SOURCE, the id going to column ID and the name to
 * column NAME.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

@Entity(table = CrmCustomerSource.TABLE_NAME)
public class CrmCustomerSource {
	
	public static final String TABLE_NAME = "CRM_CUSTOMER_SOURCE";
	public static final String ID = "ID";
	public static final String NAME = "NAME";
	
	private Long id;	  
	private String name;
	
	public CrmCustomerSource(Long id,String name){
		this.id = id;
		this.name = name;
	}
	/**
	 * The empty form leaves id and name null until setId and setName are called.
	 */
	public  CrmCustomerSource(){}
	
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
