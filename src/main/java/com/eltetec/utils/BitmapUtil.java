/*
 * Turns picture files, bytes and bitmaps into smaller or altered bitmaps and JPEG bytes. Decoding
 * takes two passes: a bounds-only decode gives the size, computeSampleSize or a doubling loop
 * picks a power-of-two inSampleSize, and the real decode runs at that sample. createImageThumbnail
 * is the shared entry point for this. The compress methods then lower JPEG quality in steps toward
 * a KB limit, and the write helpers always close their stream.
 */
package com.eltetec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.eltetec.services.connectservice.EltetecApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Pictures: thumbnails decoded no larger than a number of pixels, JPEG compression down to a size
 * in KB, crops, tints, round and grey icons, watermarks and QR codes.
 */
public class BitmapUtil {
	/** the longest side of a picture sent in a chat */
	private static final int CHAT_IMG_SIDE = 1280;
	/** the longest side revitionImageSize decodes to */
	private static final int REVITION_SIDE = 1000;

	/**
	 * The power-of-two sample size that keeps a decoded picture within maxNumOfPixels pixels (and
	 * its shorter side at least minSideLength, when that is not -1).
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		// Doubles are used so that w * h cannot overflow and the divisions keep their fractions.
		double w = options.outWidth;
		double h = options.outHeight;
		// Example: a 4000x3000 picture with maxNumOfPixels 1,000,000 gives sqrt(12) = 3.46,
		// rounded up to 4, which decodes at 1000x750 = 750,000 pixels.
		int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// With minSideLength set, this caps the sample so the shorter side stays at least that
		// long. For example, 4000x3000 with minSideLength 500 gives min(8, 6) = 6.
		int upperBound = minSideLength == -1 ? Integer.MAX_VALUE
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// The smaller of the two bounds is taken, and the sample is never below 1.
		int sample = Math.max(1, Math.min(lowerBound, upperBound));
		int roundedSize = 1;
		// Rounds up to the next power of two: 3 becomes 4 and 6 becomes 8. The picture can
		// therefore come out smaller than either bound alone asked for; 3000 / 8 = 375.
		while (roundedSize < sample) {
			roundedSize <<= 1;
		}
		return roundedSize;
	}

	public static Bitmap createImageThumbnail(String filePath, int maxNumOfPixels, boolean cut) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight, so the sample can be chosen before any
		// pixels are allocated. inJustDecodeBounds must be reset before the second decode, or no
		// bitmap is returned.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// A maxNumOfPixels of -1 gives sample 1, a full-size decode.
		options.inSampleSize = computeSampleSize(options, -1, maxNumOfPixels);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		// A failed decode yields null, which is returned as is; the crop is applied only to a real
		// bitmap.
		return cut && bitmap != null ? cutBitMap(bitmap) : bitmap;
	}

	public static Bitmap createImageThumbnail(byte[] data, boolean cut) {
		// Decodes at full size with no sampling, and data must not be null.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		return cut && bitmap != null ? cutBitMap(bitmap) : bitmap;
	}

	/**
	 * The picture decoded at most bounds pixels on its longer side; square crops it to its centre.
	 */
	public static Bitmap resizeImage(String filePath, int bounds, boolean square) {
		// The budget of bounds * bounds pixels makes the sampled decode land near the wanted size,
		// and the scale below finishes the job. For example, bounds 1280 and a 4000x3000 photo
		// give sqrt(12,000,000 / 1,638,400) = 2.7, so sample 4 and a 1000x750 decode.
		Bitmap bitmap = createImageThumbnail(filePath, bounds * bounds, square);
		if (bitmap == null) {
			return null;
		}
		// Capped at 1 so a picture is never enlarged. In the example above, 1280 / 1000 is over 1,
		// so 1000x750 is kept. Sides are rounded and kept at least 1 pixel.
		float scale = Math.min(1f, (float) bounds / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * The picture decoded with the smallest power-of-two sample size that brings both sides within
	 * 1000 pixels.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The file is opened twice because the bounds-only decode consumes the stream. Each stream
		// is closed in finally.
		InputStream in = new FileInputStream(path);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sample = 1;
		// Doubles the sample until both sides, after integer division by it, are at most 1000. A
		// 4000x3000 picture goes through 1, 2 and 4 and decodes at 1000x750. A file that cannot be
		// decoded leaves the sizes at -1, so the loop ends at 1.
		while (options.outWidth / sample > REVITION_SIDE || options.outHeight / sample > REVITION_SIDE) {
			sample <<= 1;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * The centre square of the picture.
	 */
	public static Bitmap cutBitMap(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The offsets centre the square. A 400x300 picture gives side 300, starting at x 50, y 0.
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
	}

	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		Bitmap square = cutBitMap(bitmap);
		int side = square.getWidth();
		// ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawOval(new RectF(0, 0, side, side), paint);
		// SRC_IN keeps the picture only where the oval was drawn, so the oval must be painted
		// first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(square, 0, 0, paint);
		return output;
	}

	public static Bitmap grey(Bitmap bitmap) {
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 maps each pixel to its grey value and leaves alpha unchanged.
		matrix.setSaturation(0);
		return drawWithFilter(bitmap, new ColorMatrixColorFilter(matrix));
	}

	/**
	 * The icon's shape filled with the app colour.
	 */
	public static Bitmap createAppColorBitmap(Bitmap bitmap, int color) {
		// SRC_IN with a plain colour keeps each pixel's alpha and replaces its colour, so the
		// icon's shape shows in the given colour. A null icon gives null.
		return bitmap == null ? null : drawWithFilter(bitmap, new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
	}

	private static Bitmap drawWithFilter(Bitmap bitmap, android.graphics.ColorFilter filter) {
		// Always a new ARGB_8888 bitmap of the same size; the input is not changed.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColorFilter(filter);
		new Canvas(output).drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * The photo with the text (a time) written in its lower right corner; the photo's file name is
	 * not drawn.
	 */
	public static Bitmap watermarkBitmap(Context context, Bitmap bitmap, String path, String text) {
		// A mutable copy, because a Canvas can draw only on a mutable bitmap; the input is left as
		// it was.
		Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.YELLOW);
		// The text size is a twentieth of the width, but at least 12: a 1000-pixel-wide photo gets
		// 50 and a 200-pixel-wide one gets 12.
		paint.setTextSize(Math.max(12, output.getWidth() / 20));
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		float margin = paint.getTextSize() / 2;
		// Right-aligned with a margin of half the text size. The y value is the text's baseline,
		// so descenders reach into the margin.
		canvas.drawText(text, output.getWidth() - bounds.width() - margin, output.getHeight() - margin, paint);
		return output;
	}

	public static Bitmap createQRCode(String content, int size) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
		int[] pixels = new int[size * size];
		// Pixels are filled row by row at index y * size + x: black where the matrix bit is set,
		// white elsewhere.
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}

	/**
	 * JPEG of the picture at the highest quality (in steps of 10) that stays within maxKB.
	 */
	private static byte[] compress(Bitmap bitmap, int maxKB) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality drops by 10 from 100 down to 10, so there are at most ten encodings, and
		// out.reset() empties the buffer before each retry. If quality 10 is still over maxKB, the
		// loop stops and that JPEG is returned anyway.
		while (out.size() > maxKB * 1024 && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	public static byte[] compressFileToByte(String path, int maxKB) throws IOException {
		return compressFileToByte(path, maxKB, false);
	}

	/**
	 * The picture as a JPEG of at most maxKB, shrunk as far as that needs; cut crops it square.
	 */
	public static byte[] compressFileToByte(String path, int maxKB, boolean cut) throws IOException {
		// The pixel budget is maxKB * 1024 * 8, eight pixels per byte of the limit. For example,
		// maxKB 100 allows 819,200 pixels, and a 4000x3000 photo gets sample 4, a 1000x750 decode.
		Bitmap bitmap = createImageThumbnail(path, maxKB * 1024 * 8, cut);
		if (bitmap == null) {
			// A file that cannot be decoded becomes an IOException rather than a null result.
			throw new IOException("Not a picture: " + path);
		}
		return compress(bitmap, maxKB);
	}

	public static void compressFileToFile(File from, File to, int maxKB) throws IOException {
		compressFileToFile(from, to, maxKB, -1);
	}

	/**
	 * Writes the picture to a JPEG of at most maxKB, first decoding it within maxNumOfPixels pixels
	 * (-1: at full size).
	 */
	public static void compressFileToFile(File from, File to, int maxKB, int maxNumOfPixels) throws IOException {
		// With -1 the picture is decoded at full size, and only the JPEG quality brings it toward
		// maxKB.
		Bitmap bitmap = createImageThumbnail(from.getAbsolutePath(), maxNumOfPixels, false);
		if (bitmap == null) {
			throw new IOException("Not a picture: " + from);
		}
		writeBytes(to, compress(bitmap, maxKB));
	}

	/**
	 * A JPEG of the thumbnail of at most maxNumOfPixels pixels, as the snapshot sent with a picture.
	 */
	public static byte[] getImgSnapshot(String path, int maxNumOfPixels, boolean cut) {
		// Unlike compress, quality is a fixed 80 with no size limit. Returns null when the file
		// cannot be decoded.
		Bitmap bitmap = createImageThumbnail(path, maxNumOfPixels, cut);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
		// Always written as JPEG at quality 100, whatever the file's name. The stream is closed
		// even if compress throws.
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}

	public static boolean saveByte(String path, byte[] bytes) {
		try {
			// An IOException is logged and turned into false.
			writeBytes(new File(path), bytes);
			return true;
		} catch (IOException e) {
			Logger.e(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Saves the picture bytes to the path and returns the path, or null when they could not be
	 * written.
	 */
	public static String saveSignBitmap(String path, byte[] bytes) {
		return saveByte(path, bytes) ? path : null;
	}

	/**
	 * Saves the icon bytes under the name in the icon folder and returns its path, or null.
	 */
	public static String saveIconBitmap(EltetecApplication application, String name, byte[] bytes) {
		try {
			// Any exception, including one from creatImPhotoIcon, is logged and becomes null.
			File file = application.getFileService().creatImPhotoIcon(name);
			return saveSignBitmap(file.getAbsolutePath(), bytes);
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Copies a picture to send in a chat into the send folder, within 1280 pixels a side, and
	 * returns the copy's path.
	 */
	public static String compressChatImg(EltetecApplication application, String imgPath) throws Exception {
		// A random UUID name keeps the copies from different sends from sharing a file name.
		File to = application.getFileService().creatImPhotoSendFile(UUID.randomUUID().toString() + ".jpg");
		// Sampling and scaling keep the longer side within 1280 pixels, with no square crop.
		Bitmap bitmap = resizeImage(imgPath, CHAT_IMG_SIDE, false);
		if (bitmap == null) {
			// A path that cannot be decoded gives null, not an exception.
			return null;
		}
		saveBitmap(bitmap, to);
		return to.getAbsolutePath();
	}

	private static void writeBytes(File file, byte[] bytes) throws IOException {
		// The stream is closed in finally, even when the write fails.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}
}
