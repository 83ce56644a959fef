/*
 * Resolves a contact's icon bitmap by jid, trying the IconCash memory lookup first, then storage
 * through getIconFromCard with a pixel budget (256 * 1024 by default), storing the storage result
 * back into the cache and falling back to the bundled default drawable. The ImageView variant
 * records which jid each view last asked for, so a view whose recorded jid has changed while
 * storage was read gets the default image instead of a stale icon. Exceptions are printed and
 * swallowed, so callers never see them.
 */
package com.eltetec.services.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.eltetec.res.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class IconLoader {
	private Context context;
	private IconCash iconCash;
	/**
	 * Weak keys let a view be garbage-collected without explicit removal; the value is the latest
	 * jid requested for that view, and the map is synchronized for concurrent requests.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public IconLoader(Context context) {
		this.context = context;
		this.iconCash = new IconCash(context);
	}

	public void requestIcon(String jid, ImageView imageView) {
		int maxNumOfPixels = 256 * 1024;
		this.requestIcon(jid, imageView, maxNumOfPixels);
	}
	
	public Bitmap requestIcon(String jid, int maxNumOfPixels) {
		Bitmap image = null;
		try {
			Bitmap newImage = iconCash.get(jid);
			if (newImage != null) {
				image = newImage;
				return image;

			}

			Bitmap diskImage = iconCash.getIconFromCard(jid, maxNumOfPixels);
			iconCash.put(jid, diskImage);

			if (diskImage != null) {
				image = diskImage;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// This also runs after the early cache-hit return, but image is non-null then, so only
			// a storage miss or an exception yields the default drawable.
			if (image == null) {
				image = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon_default);

			}
		}

		return image;
	}
	
	public Bitmap requestIcon(String jid) {
		int maxNumOfPixels = 256 * 1024;
		return this.requestIcon(jid, maxNumOfPixels);
	}
	
	
	public void requestIcon(String jid, ImageView imageView, int maxNumOfPixels) {

		try {
			// Recorded before any loading so imageViewReused can compare it once the storage read
			// finishes.
			imageViews.put(imageView, jid);

			/**
			 * 1、尝试从缓存中获取。
			 */
			Bitmap newImage = iconCash.get(jid);
			if (newImage != null) {
				imageView.setImageBitmap(newImage);
				return;

			}

			/**
			 * 2、尝试从文件中获取
			 */
			Bitmap diskImage = iconCash
					.getIconFromCard(jid, maxNumOfPixels);
			iconCash.put(jid, diskImage);
			// If another request has replaced this view's jid in the meantime, this result is not
			// shown.
			if (!imageViewReused(imageView, jid)) {
				if (diskImage != null) {

					imageView.setImageBitmap(diskImage);

				} else {
					imageView.setImageBitmap(BitmapFactory.decodeResource(
							context.getResources(), R.drawable.icon_default));

				}

			} else {
				imageView.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.icon_default));
			}

		} catch (Exception ex) {
			// On an exception the view keeps whatever image it already had.
			ex.printStackTrace();
		}

	}
	
	public void updateIcon(String jid) {
		iconCash.updateIcon(jid);
	}

	public void clear() throws Exception {
		iconCash.clear();

	}


	/**
	 * Returns true when the view has no recorded jid or a different one; e.g. a view mapped to "b"
	 * while "a" is loading gives true.
	 */
	boolean imageViewReused(ImageView imageView, String jid) throws Exception {
		String tmpJid = imageViews.get(imageView);
		if (tmpJid == null || !tmpJid.equals(jid))
			return true;
		return false;
	}

}
