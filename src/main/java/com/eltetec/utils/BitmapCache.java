/*
 * Loads image thumbnails off the UI thread and keeps them in a map of soft references keyed by
 * source path. displayBmp first checks the map. On a miss, a background thread builds the
 * thumbnail, stores it with put, and posts the callback back through handler.
 */
package com.eltetec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.eltetec.res.R;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 此类用于运行时缓存大批量bitmap内存
 * 使用{@link java.util.HashMap}存放图片缓存，
 * 使用{@link java.lang.ref.SoftReference}存放内存中的bitmap 可缓解android由于内存需求而清理bitmap。
 */
public class BitmapCache {
    /**
     * new Handler() binds to the Looper of the thread that constructs the cache. Callbacks after a
     * cache miss run on that thread, so the cache must be built on a thread that has a Looper,
     * normally the main thread.
     */
    public Handler handler = new Handler();
    /**
     * The garbage collector may clear soft references under memory pressure. An entry can
     * therefore exist while its bitmap is gone, and displayBmp treats that as a miss.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
    public static final int MAXNUMOFPIXELS128 = 128 * 128;
    public static final int MAXNUMOFPIXELS256 = 256 * 256;
    public static final int MAXNUMOFPIXELS512 = 512 * 512;
    public static final int MAXNUMOFPIXELS1024 = 1024 * 1024;
    private Context context;

    public BitmapCache(Context context) {
        this.context = context;
    }

    /**
     * Empty paths and null bitmaps are ignored, so the map never holds them.
     */
    public synchronized void put(String path, Bitmap bmp) throws IOException {
        if (!TextUtils.isEmpty(path) && bmp != null) {
            imageCache.put(path, new SoftReference<Bitmap>(bmp));
        }
    }

    /**
     * On a cache hit the callback runs at once on the calling thread. On a miss it runs later on
     * handler's thread. A second request for the same path before the first finishes starts
     * another decode thread.
     */
    public void displayBmp(final View view, final String sourcePath, final int maxNumOfPixels, final boolean cut,
                           final ImageCallback callback) throws IOException {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(sourcePath)) {
            return;
        }
        SoftReference<Bitmap> reference;
        synchronized (this) {
            reference = imageCache.get(sourcePath);
        }
        if (reference != null) {
            Bitmap bmp = reference.get();
            if (bmp != null) {
                if (callback != null) {
                    callback.imageLoad(view, bmp, sourcePath);
                }
                return;
            }
        }
        new Thread() {
            Bitmap thumb;

            @Override
            public void run() {
                try {
                    thumb = BitmapUtil.createImageThumbnail(sourcePath, maxNumOfPixels, cut);
                    if (thumb == null) {
                        // If no thumbnail can be made, the default chat photo is used. It is
                        // cached under the source path, so later calls for that path return the
                        // placeholder without retrying.
                        thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_item_photo_default);
                    }
                    put(sourcePath, thumb);
                    if (callback != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                callback.imageLoad(view, thumb, sourcePath);
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    public interface ImageCallback {
        public void imageLoad(View view, Bitmap bm, String sourceUrl);
    }
}
