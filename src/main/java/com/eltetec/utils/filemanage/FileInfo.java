/*
 * Holds a picker entry's file, name and type. Sorting compares names ignoring case, so setFileName
 * must be called on every entry before sorting.
 */
package com.eltetec.utils.filemanage;

import java.io.File;

/**
 * A file listed in the file picker; listed in the order of their names.
 */
public class FileInfo implements Comparable<FileInfo> {
	private File file;
	private String fileName;
	private String fileType;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	@Override
	public int compareTo(FileInfo another) {
		// A null fileName on either side throws NullPointerException.
		return fileName.compareToIgnoreCase(another.fileName);
	}
}
