/*
 * Turns a string into its initials for sorting names. getPYIndexStr lower-cases and keeps ASCII
 * letters and drops other ASCII. Every other char goes to firstLetter, which encodes it in GB2312
 * and reduces its two bytes to one code. SEC_POS is then searched from its end for the highest
 * start not above that code.
 */
package com.bradatro.oa.util;

import java.nio.charset.Charset;

/**
 * 汉字拼音首字母（按 GB2312 一级汉字的拼音排序区间）
 */
public class GetNameSortUtil {

	/** 各首字母在 GB2312 中的起始区位码，对应 FIRST_LETTERS */
	private static final int[] SEC_POS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635,
			3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5600 };

	private static final char[] FIRST_LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o',
			'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/**
	 * 每个汉字取拼音首字母，英文字母原样保留，其他字符略去
	 */
	public static String getPYIndexStr(String str, boolean upperCase) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			char letter = (c < 128) ? (Character.isLetter(c) ? Character.toLowerCase(c) : 0) : firstLetter(c);
			if (letter != 0) {
				sb.append(letter);
			}
		}
		return upperCase ? sb.toString().toUpperCase() : sb.toString();
	}

	public static boolean isEnglish(String str) {
		return str.matches("[a-zA-Z]+");
	}

	private static char firstLetter(char c) {
		byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
		// A char that GB2312 cannot encode as exactly two bytes yields 0, which getPYIndexStr then
		// omits.
		if (b.length != 2) {
			return 0;
		}
		// Each byte less 160 gives its row or column, and the code is row times 100 plus column.
		int code = ((b[0] & 0xff) - 160) * 100 + ((b[1] & 0xff) - 160);
		for (int i = FIRST_LETTERS.length - 1; i >= 0; i--) {
			if (code >= SEC_POS[i]) {
				// SEC_POS has one more entry than FIRST_LETTERS, and its last entry serves only as
				// the upper bound. Codes at or beyond it yield 0 and are dropped.
				return code < SEC_POS[SEC_POS.length - 1] ? FIRST_LETTERS[i] : 0;
			}
		}
		return 0;
	}
}
