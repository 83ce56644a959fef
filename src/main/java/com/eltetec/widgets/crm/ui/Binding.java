/*
 * Describes one edit field: the attribute name, which is the key for both the editor and
 * BindObject access; the label text shown beside the editor; the Prototype that builds it; and
 * whether it starts hidden as optional.
 */
package com.eltetec.widgets.crm.ui;

import java.io.Serializable;

public class Binding implements Serializable{
	private String name;
	private Prototype prototype;
	private String description;
	/**
	 * Defaults to true for the three-argument constructor; EditActivity sets it to false once the
	 * bound object holds a value, and never sets it back.
	 */
	private boolean optional=true;
	
	public Binding(String name, String description, Prototype prototype) {
		super();
		this.description = description;
		this.name = name;
		this.prototype = prototype;
	}
	
	public Binding(String name, String description, Prototype prototype, boolean optional) {
		super();
		this.description = description;
		this.name = name;
		this.optional = optional;
		this.prototype = prototype;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public Prototype getPrototype() {
		return prototype;
	}
	
	public void setPrototype(Prototype prototype) {
		this.prototype = prototype;
	}
	
	public boolean isOptional() {
		return optional;
	}
	public void setOptional(boolean optional) {
		this.optional = optional;
	}
	
}
