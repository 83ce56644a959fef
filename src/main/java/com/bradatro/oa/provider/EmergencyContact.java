/*
 * Immutable pair of a person's name and phone number, fixed in the constructor.
 */
package com.bradatro.oa.provider;

/**
 * 员工的紧急联系人
 */
public class EmergencyContact {

	private final String name;

	private final String phoneNumber;

	public EmergencyContact(String name, String phoneNumber) {
		this.name = name;
		this.phoneNumber = phoneNumber;
	}
}
