/*
 * Holds one id-and-name row of CRM_CUSTOMER_LEVEL, with @Id on getId naming column ID and @Column
 * on getName naming column NAME.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

@Entity(table = CrmCustomerLevel.TABLE_NAME)
public class CrmCustomerLevel {
	
	public static final String TABLE_NAME = "CRM_CUSTOMER_LEVEL";
	public static final String ID = "ID";
	public static final String NAME = "NAME";
	
	private Long id;	  
	private String name;
	
	/**
	 * Sets both fields at once; the empty constructor below leaves both null so setters can fill
	 * them.
	 */
	public CrmCustomerLevel(Long id,String name){
		this.id = id;
		this.name = name;
	}
	
	public  CrmCustomerLevel(){}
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
