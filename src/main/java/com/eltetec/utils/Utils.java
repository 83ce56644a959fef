/*
 * Compares byte arrays by length and content with Arrays.equals, not by reference.
 */
package com.eltetec.utils;

import java.util.Arrays;

public class Utils {

	/**
	 * Whether two hashes are the same bytes; two nulls are equal.
	 */
	public static boolean isBytesEquals(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}
}
