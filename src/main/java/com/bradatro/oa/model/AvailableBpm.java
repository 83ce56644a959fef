/*
 * A Serializable bean that names a startable process by id, name and version.
 */
package com.bradatro.oa.model;

import java.io.Serializable;

/**
 * A BPM process the user may start.
 */
public class AvailableBpm implements Serializable {
	private String id;
	private String name;
	/**
	 * A boxed Long, so an unset version is null rather than 0.
	 */
	private Long version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}
}
