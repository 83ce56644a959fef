/*
 * Immutable name and value pair that can be serialized; both fields are set once in the
 * constructor and only read afterwards.
 */
package com.eltetec.chat.interchat;

import java.io.Serializable;

public class CusChatDisplayField implements Serializable {
	private String name;
	private String value;

	public CusChatDisplayField(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
