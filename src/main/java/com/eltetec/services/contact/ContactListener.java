/*
 * Callback interface that is handed the ContactService when friends change.
 */
package com.eltetec.services.contact;

public interface ContactListener {
	public void onFriendsChanged(ContactService contactService);
}
