/*
 * Which sign a reminder concerns; its name travels as the "type" intent extra.
 */
package com.eltetec.functions.inoutsign;

public enum SignType {
	signIn,
	signOut;
}
