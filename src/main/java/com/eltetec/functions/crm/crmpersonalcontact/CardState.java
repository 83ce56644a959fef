/*
 * Plain enum of three lowercase constants, with no fields or methods.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

public enum CardState {
	sending, finish, error
}
