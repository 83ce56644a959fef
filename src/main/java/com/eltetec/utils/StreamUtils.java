package com.eltetec.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility methods for I/O
 * 
 * 
 */
public class StreamUtils {

	/**
	 * 读取inputstream中的全部数据
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static byte[] readFull(InputStream in) throws IOException {
		// Both methods reject a null stream at once. Neither method closes the stream, so the
		// caller keeps ownership of it.
		if (in == null) {
			throw new NullPointerException();
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int chunk = 10240;
		byte[] b = new byte[chunk];
		int count = in.read(b);
		// Copies in 10240-byte chunks until read returns -1. A read of 0 bytes writes nothing and
		// loops again.
		while (count >= 0) {
			bos.write(b, 0, count);
			count = in.read(b);
		}
		return bos.toByteArray();
	}

	/**
	 * 读取指定大小的数据
	 * @param in
	 * @param size
	 * @return
	 * @throws IOException
	 */
	public static byte[] readFull(InputStream in, int size) throws IOException {
		if (in == null) {
			throw new NullPointerException();
		}

		// A size of 0 returns an empty array without reading. A negative size throws when the
		// array is allocated.
		byte[] b = new byte[size];
		int count = 0;
		while (count < size) {
			// Each read asks only for the bytes still missing. For size 100, reads of 60 and then
			// 40 fill offsets 0–59 and 60–99.
			int c = in.read(b, count, size - count);
			if (c < 0) {
				throw new IOException("Not enough data in inputstream");
			}
			count += c;
		}
		return b;
	}

}
