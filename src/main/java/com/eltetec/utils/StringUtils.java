/*
 * Returns true for a null or zero-length string; whitespace-only text counts as non-empty.
 */
package com.eltetec.utils;

public class StringUtils {

	public static boolean isEmpty(final String s) {
		return s == null || s.length() == 0;
	}

}
