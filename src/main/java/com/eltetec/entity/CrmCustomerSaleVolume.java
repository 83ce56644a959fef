/*
 * Holds one id-and-name row of CRM_CUSTOMER_SALE_VOLUME, with the key on column ID and the name on
 * column NAME.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

@Entity(table = CrmCustomerSaleVolume.TABLE_NAME)
public class CrmCustomerSaleVolume {

	public static final String TABLE_NAME = "CRM_CUSTOMER_SALE_VOLUME";
	public static final String ID = "ID";
	public static final String NAME = "NAME";
	
	private Long id;	  
	private String name;
	
	/**
	 * Assigns both values as given, so passing null for either leaves that field null.
	 */
	public CrmCustomerSaleVolume(Long id,String name){
		this.id = id;
		this.name = name;
	}
	
	public  CrmCustomerSaleVolume(){}
	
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
