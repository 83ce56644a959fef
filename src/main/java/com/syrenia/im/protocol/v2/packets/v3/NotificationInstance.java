/*
 * A plain mutable holder, not a Packet: it has no type or version, and its three private fields
 * are reached only through accessors that do no checks.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import java.util.UUID;

/**
 * One target of a notification: instance id and target string, with the notification it came in.
 */
public class NotificationInstance {

	private UUID id;
	private String target;

	/**
	 * The setter only stores the reference, so nothing here makes sure the notification lists this
	 * instance back.
	 */
	private Notification notification;

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}
}
