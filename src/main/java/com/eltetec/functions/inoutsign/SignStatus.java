/*
 * States of a sign upload: in progress, completed, or failed.
 */
package com.eltetec.functions.inoutsign;

public enum SignStatus {
	sending,
	finish,
	error;
}
