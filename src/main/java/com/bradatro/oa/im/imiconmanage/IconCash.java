/*
 * Caches avatar bitmaps in memory and loads them from the file path stored in ImIcon. get and put
 * touch only the cache. getIconFromCard reads from disk and does not add its result to the cache,
 * so callers that want reuse must call put.
 */
package com.bradatro.oa.im.imiconmanage;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ImIcon;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.eltetec.utils.BitmapUtil;

/**
 * 头像的内存缓存（按字节数的 LRU，占最大堆的四分之一），未缓存时从 ImIcon 记录的本地文件读取
 */
public class IconCash {

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 4)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Each bitmap costs its byte size: a 100 by 100 ARGB_8888 bitmap has 400 row bytes, so
			// it counts as 40,000.
			return value.getRowBytes() * value.getHeight();
		}
	};

	public IconCash(Context context) {
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		// Null keys or bitmaps are skipped because LruCache rejects nulls with an exception.
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	/**
	 * 本地保存的头像，没有或无法解码时为默认头像
	 */
	public Bitmap getIconFromCard(Activity activity, String imNumber, int maxNumOfPixels) {
		Bitmap bitmap = null;
		Cursor cursor = activity.getContentResolver().query(ImIcon.CONTENT_URI, null,
				CursorUtil.getWhere(ImIcon.IMNUMBER, imNumber), null, null);
		try {
			// Only the first matching row is read. An empty path, or a thumbnail call that returns
			// null, falls through to the default drawable.
			if (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(ImIcon.PHOTOURL));
				if (!TextUtils.isEmpty(path)) {
					bitmap = BitmapUtil.createImageThumbnail(path, maxNumOfPixels, true);
				}
			}
		} finally {
			CursorUtil.close(cursor);
		}
		return bitmap != null ? bitmap : BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_default);
	}

	/**
	 * 像素数不超过 maxNumOfPixels 的整图
	 */
	public static Bitmap createImageThumbnail(String path, int maxNumOfPixels) {
		return BitmapUtil.createImageThumbnail(path, maxNumOfPixels, false);
	}
}
