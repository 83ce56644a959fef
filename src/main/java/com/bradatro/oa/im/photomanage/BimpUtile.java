/*
 * Holds static state shared across the photo-picking screens: the bmp and drr lists, the max
 * counter, and a list of registered activities that reset can finish together. revitionImageSize
 * decodes an image file scaled down by a power of two so that neither side exceeds 1000 pixels.
 */
package com.bradatro.oa.im.photomanage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BimpUtile {

	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();
	public static int max = 0;

	/**
	 * 清空缓存
	 */
	public static void reset() {
		try {
			max = 0;
			bmp.clear();
			// clear empties the list for anyone still holding the old reference, then a fresh list
			// replaces it.
			bmp = new ArrayList<Bitmap>();
			drr.clear();
			drr = new ArrayList<String>();
			removeActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final int PHOTO_MAX = 8;

	public static LinkedList<Activity> acList = new LinkedList<Activity>();

	/**
	 * 结束所有Activity
	 */
	public static void removeActivity(){
		try {
			if (acList != null) {
				// Reversing the list makes the most recently added activity finish first.
				Collections.reverse(acList);
				for (Activity aci : acList) {
					if (aci != null) {
						aci.finish();
					}
				}
				acList.clear();
				acList = new LinkedList<Activity>();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加Activity
	 */
	public static void addActivity(Activity ac){
		try {
			if (acList == null) {
				acList = new LinkedList<Activity>();
			}
			if (ac != null) {
				acList.add(ac);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 根据文件路径，判断图片大小比例
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {

		BufferedInputStream in = new BufferedInputStream(
				new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		// The bounds-only pass consumes the stream, so it is closed and the file is reopened for
		// the real decode.
		in.close();
		// Finds the smallest power-of-two shift that brings both sides to 1000 or below; for
		// example, 4000x3000 needs i=2 (1000x750), which gives an inSampleSize of 4.
		int i = 0;
		while (true) {
			if ((options.outWidth >> i <= 1000)
					&& (options.outHeight >> i <= 1000)) {
				break;
			}
			i += 1;
		}
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
