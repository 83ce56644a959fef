/*
 * Stores attributes by name in a HashMap. Setting a name again replaces its value, and an unset
 * name reads as null.
 */
package com.eltetec.widgets.crm.ui;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the attributes in a map, for an edit screen opened without a bean.
 */
public class DefaultBindObject implements BindObject, Serializable {
	/**
	 * HashMap allows null values, so a stored null reads the same as a missing attribute.
	 */
	private Map<String, Object> attributes = new HashMap<String, Object>();

	@Override
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}
}
