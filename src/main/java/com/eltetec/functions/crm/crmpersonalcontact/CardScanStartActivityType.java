/*
 * Plain enum of two constants, with no fields or methods of its own.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

public enum CardScanStartActivityType {
	MyContact, MyCustomerContact;
}
