package com.bradatro.andriodddit.utils;

import com.bradatro.oa.im.imenum.SexEnum;
import java.io.Serializable;

/**
 * A sex choice, stored as its SexEnum.
 */
public class CustomerSexStatus implements Serializable {
	private SexEnum id;
	private String name;

	public SexEnum getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public CustomerSexStatus(SexEnum id, String name) {
		this.id = id;
		this.name = name;
	}
}
