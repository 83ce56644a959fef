/*
 * Maps the first character of a name to an index letter. ASCII letters pass through unchanged,
 * keeping their case. Other characters are encoded in GB2312, and their two-byte code is searched
 * among the ranges in BOUNDS, each range matching one entry of LETTERS.
 */
package com.eltetec.utils;

import java.io.UnsupportedEncodingException;

/**
 * The letter a name is filed under: a Latin letter stands for itself, a common Chinese character
 * (GB2312 level 1, ordered by pinyin) for the first letter of its pinyin.
 */
public class HeadLetterUtil {
	private static final int[] BOUNDS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
			0xD4D1, 0xD7FA};
	/**
	 * BOUNDS has one entry more than LETTERS, so BOUNDS[i + 1] exists for every i. The letters i,
	 * u and v have no range and are never returned.
	 */
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";

	/**
	 * Returns "" when the character has no letter.
	 */
	public static String getHeadLetter(String character) {
		// The string must be non-empty; only its first character is looked at.
		char c = character.charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(c);
		}
		try {
			byte[] bytes = character.substring(0, 1).getBytes("GB2312");
			if (bytes.length == 2) {
				// Java bytes are signed, so each is masked before the pair is joined. Bytes 0xB0
				// and 0xC5 give 0xB0C5, which lies in [BOUNDS[1], BOUNDS[2]) and yields 'b'.
				int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
				for (int i = 0; i < LETTERS.length(); i++) {
					if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
						return String.valueOf(LETTERS.charAt(i));
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			Logger.e(e.getMessage(), e);
		}
		return "";
	}
}
