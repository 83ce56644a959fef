/*
 * Names the two sign kinds, Sign and CtSign, with no data.
 */
package com.eltetec.functions.sign;

public enum SType {
	/**
	 *签到
	 */
	Sign,
	CtSign
}
