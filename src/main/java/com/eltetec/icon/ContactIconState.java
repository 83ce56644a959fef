/*
 * Lifecycle of a contact's avatar record: waiting for download, none on the server, or stored.
 */
package com.eltetec.icon;

/**
 * 用户头像状态
 * 
 */
public enum ContactIconState {
	INIT, NOT_SET, SET
}
