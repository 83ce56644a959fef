/*
 * Records one handled notification by its ID alone, stored as the NOTIFICATION_ID key of the
 * HANDLED_NOTIFICATION table.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

@Entity(table = "HANDLED_NOTIFICATION")
public class HandledNotification {
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	private String id;

	@Id(NOTIFICATION_ID)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
