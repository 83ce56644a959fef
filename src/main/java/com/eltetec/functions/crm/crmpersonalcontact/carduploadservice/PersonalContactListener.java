/*
 * Callbacks that receive a card id when its upload finishes or fails.
 */
package com.eltetec.functions.crm.crmpersonalcontact.carduploadservice;

public interface PersonalContactListener {
	public void finish(String id);
	public void fial(String id);
}
