/*
 * Turns a string key into a DES SecretKeySpec once, then hands out a fresh cipher in decrypt mode
 * on each getDecryptCipher call.
 */
package com.bradatro.oa.im.imutil;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 解密，密钥取 key 字节的前 8 个（不足补 0），与 com.bradatro.oa.util.DesUtil 相同
 */
public class DesUtil {

	private final SecretKeySpec key;

	public DesUtil(String key, Context context) {
		byte[] keyByte = key.getBytes();
		byte[] bytes = new byte[8];
		// At most 8 bytes are copied: a longer key is truncated, and a shorter one leaves the rest
		// of the array at zero. getBytes uses the platform default charset.
		System.arraycopy(keyByte, 0, bytes, 0, Math.min(bytes.length, keyByte.length));
		this.key = new SecretKeySpec(bytes, "DES");
	}

	public Cipher getDecryptCipher() throws GeneralSecurityException {
		// The bare "DES" name leaves the mode and padding to the provider's defaults.
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher;
	}
}
