/*
 * Empties the app's internal cache folder by walking its tree depth first: each folder's contents
 * go before the folder itself, because File.delete removes only empty folders.
 */
package com.eltetec.utils;

import android.content.Context;

import java.io.File;

/**
 * Clears cached data: the app's internal cache and the folders the app stores files in.
 */
public class DataCleanManager {

	public static void cleanInternalCache(Context context) {
		deleteFolderFile(context.getCacheDir().getPath());
	}

	/**
	 * Deletes everything under the folder, keeping the folder itself.
	 */
	public static void deleteFolderFile(String filePath) {
		if (filePath == null) {
			return;
		}
		// listFiles gives null when the path is not a folder or cannot be read, so a plain file or
		// a missing path deletes nothing.
		File[] children = new File(filePath).listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteFolderFile(child.getPath());
				}
				child.delete();
			}
		}
	}
}
