/*
 * Decompresses a whole gzip byte array in memory in 4 KB chunks, and zip2String decodes the result
 * as UTF-8. The entire unpacked data must fit in memory.
 */
package com.eltetec.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks the gzip form in which the server sends large command replies and the contact block.
 */
public class ZipUtil {

	public static byte[] zip2Byte(byte[] zipped) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// read returns -1 only at the end of the gzip data; corrupt or truncated input throws
			// an IOException instead.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static String zip2String(byte[] zipped) throws IOException {
		return new String(zip2Byte(zipped), "UTF-8");
	}
}
