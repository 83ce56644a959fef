/*
 * Pairs a stored id of any type with its display text. Neither field can be reassigned after
 * construction.
 */
package com.bradatro.oa.ui.model.impl;

import java.io.Serializable;

/**
 * One choice of an enum field: the value stored and the text shown.
 */
public class EnumDef implements Serializable {
	private Object id;
	private String name;

	public EnumDef(Object id, String name) {
		this.id = id;
		this.name = name;
	}

	public Object getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
