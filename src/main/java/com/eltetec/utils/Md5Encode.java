/*
 * Hashes the text's UTF-8 bytes with MD5 and spells the 16-byte digest in hex. Both checked
 * exceptions are wrapped in IllegalStateException, since every Java platform must support MD5 and
 * UTF-8.
 */
package com.eltetec.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text's UTF-8 bytes as 32 lower-case hex digits, the form the login sends passwords in.
 */
public class Md5Encode {

	public static String encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking gives 0 to 255 and %02x pads to two digits, so -1 becomes "ff" and 10
				// becomes "0a", keeping the result at 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
