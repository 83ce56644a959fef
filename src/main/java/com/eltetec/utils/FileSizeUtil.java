/*
 * Sums file lengths recursively and converts the byte total into the unit picked by a SIZETYPE
 * constant; any other value gives plain bytes.
 */
package com.eltetec.utils;

import java.io.File;

/**
 * The size of a file or of everything under a folder, in bytes, KB, MB or GB.
 */
public class FileSizeUtil {
	public static final int SIZETYPE_B = 1;
	public static final int SIZETYPE_KB = 2;
	public static final int SIZETYPE_MB = 3;
	public static final int SIZETYPE_GB = 4;

	/**
	 * A path that does not exist has size 0.
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		return sizeOf(filePath == null ? 0 : size(new File(filePath)), sizeType);
	}

	private static long size(File file) {
		// File.length returns 0 for a path that does not exist, which is how a missing path ends
		// up as size 0.
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += size(child);
			}
		}
		return size;
	}

	private static double sizeOf(long bytes, int sizeType) {
		switch (sizeType) {
			case SIZETYPE_KB:
				// Units are powers of 1024: 3,145,728 bytes with SIZETYPE_MB gives 3145728 /
				// 1048576 = 3.0.
				return bytes / 1024d;
			case SIZETYPE_MB:
				return bytes / 1048576d;
			case SIZETYPE_GB:
				return bytes / 1073741824d;
			default:
				return bytes;
		}
	}
}
