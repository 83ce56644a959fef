/*
 * Caches contact icon bitmaps in memory by key, using an access-ordered map so that iteration
 * starts at the least recently used entry. It keeps a running byte total and evicts entries from
 * the oldest end once the total passes a quarter of the maximum heap. updateIcon reloads a user's
 * icon from the ContactIcon table, and getIconFromCard falls back to the default drawable.
 */
package com.eltetec.services.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.eltetec.entity.ContactIcon;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.BitmapUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IconCash {
	/**
	 * The third constructor argument true orders entries by access, so get and put move a key to
	 * the end of the iteration.
	 */
	private Map<String, Bitmap> cache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));// LRU
	private long size = 0;// current allocated size
	private long limit = 1000000;// max memory
	private Context context;

	public IconCash(Context context) {
		this.context = context;
		// For example, a 64 MB maximum heap gives a 16 MB limit.
		setLimit(Runtime.getRuntime().maxMemory() / 4);
	}

	private void setLimit(long new_limit) {
		limit = new_limit;
	}

	public Bitmap get(String key) throws Exception {
		Bitmap bitmap = null;
		try {
			if (!cache.containsKey(key))
				return null;
			bitmap = cache.get(key);
		} catch (NullPointerException ex) {
		}
		return bitmap;
	}

	public void put(String key, Bitmap bitmap) throws Exception {
		try {
			// Replacing a key subtracts the old bitmap's size first, so the total is not counted
			// twice; errors are printed, not thrown.
			if (cache.containsKey(key))
				size -= getSizeInBytes(cache.get(key));
			cache.put(key, bitmap);
			size += getSizeInBytes(bitmap);
			checkSize();
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	private void checkSize() throws Exception {
		// Removes entries from the least recently used end until the total is at or below the
		// limit; an entry larger than the limit on its own ends up evicted too.
		if (size > limit) {
			Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();// least
																				// recently
																				// accessed
																				// item
																				// will
																				// be
																				// the
																				// first
																				// one
																				// iterated
			while (iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				size -= getSizeInBytes(entry.getValue());
				iter.remove();
				if (size <= limit)
					break;
			}
		}
	}

	public void updateIcon(String imNumber) {
		try {
			Set<String> keys = cache.keySet();
			Iterator<String> iterator = keys.iterator();
			// A cached key is removed and reloaded, and an empty cache gets the icon inserted; if
			// the cache is non-empty but lacks the key, nothing is loaded.
			if (iterator.hasNext()) {
				while (iterator.hasNext()) {
					String key = iterator.next();
					if (!TextUtils.isEmpty(key) && key.equals(imNumber)) {
						iterator.remove();
						Bitmap cardBitmap = getIconFromCard(imNumber, 256 * 1024);
						put(imNumber, cardBitmap);
						break;
					}
				}
			}else{
				put(imNumber,getIconFromCard(imNumber, 256 * 1024));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clear() throws Exception {
		cache.clear();
	}

	long getSizeInBytes(Bitmap bitmap) throws Exception {
		if (bitmap == null) {
			return 0;
		}
		// Row bytes times height, e.g. a 100x100 ARGB_8888 bitmap has 400 row bytes and counts
		// 40000 bytes.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public Bitmap getIconFromCard(String cardId, int maxNumOfPixels) {
		Bitmap bitmap = null;
		boolean isIcon = false;
		try {
			EltetecApplication application = (EltetecApplication) context
					.getApplicationContext();
			ContactIcon contactIcon = application.getEntityManager().get(
					ContactIcon.class, cardId);
			if (contactIcon != null
					&& !TextUtils.isEmpty(contactIcon.getPhotoUrl())) {
				isIcon = true;
				bitmap = BitmapUtil.createImageThumbnail(
						contactIcon.getPhotoUrl(), maxNumOfPixels, true);
			}
		} catch (Throwable ex) {
		} finally {
			// The default icon is returned when there is no ContactIcon row or photo URL, when the
			// lookup throws, or when the thumbnail comes back null.
			if (!isIcon) {
				return bitmap = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.icon_default);
			}else{
				if(bitmap==null){
					bitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.icon_default);
				}
			}
		}
		return bitmap;
	}
}
