/*
 * Works as a builder: with() makes a fresh instance, load() sets the source and target files, and
 * get() does the work. get() needs load() first, since it reads both files from the fields load()
 * sets.
 */
package com.eltetec.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses a photo for upload: Luban.with(context).load(from, to).get() writes it to "to" as a
 * JPEG of quality 60 whose longer side is at most 1280 pixels.
 */
public class Luban {
	private static final int MAX_SIDE = 1280;
	private static final int QUALITY = 60;
	private File from;
	private File to;

	private Luban() {
	}

	/**
	 * The context is not kept; every call returns a new, empty builder.
	 */
	public static Luban with(Context context) {
		return new Luban();
	}

	public Luban load(File from, File to) {
		this.from = from;
		this.to = to;
		return this;
	}

	public File get() throws IOException {
		// A null bitmap from the resize becomes an IOException naming the source file, so the
		// caller never gets an empty target.
		Bitmap bitmap = BitmapUtil.resizeImage(from.getAbsolutePath(), MAX_SIDE, false);
		if (bitmap == null) {
			throw new IOException("Not a picture: " + from);
		}
		FileOutputStream out = new FileOutputStream(to);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		} finally {
			// The finally block closes the output stream even when compression throws.
			out.close();
		}
		return to;
	}
}
