/*
 * Loads bitmaps for image messages off the UI thread through two cache levels. The first is an
 * in-memory LRU keyed by the message properties id. Behind it is a disk cache of thumbnails stored
 * as "I_" plus that id under cachePath. getBitmap runs an AsyncTask that asks MemoryCache, which
 * on a miss asks DiskCache. DiskCache uses the local file when it is valid, building and saving a
 * thumbnail if none is stored yet, and otherwise decodes the bytes in the message's byte-array
 * attribute 259. When every level yields nothing, the shared default bitmap is delivered.
 */
package com.eltetec.services.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;

import java.io.File;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MessageImageCache {
	
	private MemoryCache memoryCache;
	private Bitmap defaultBitmap;
	
	public MessageImageCache(Context context, String cachePath) {
		// The directory is created after the caches, but before any lookup can run, so that
		// saveBitmap later has somewhere to write; the mkdirs result is ignored.
		memoryCache = new MemoryCache(new DiskCache(cachePath));
		// Decoded once here and handed to every task that finds no image.
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_item_photo_default);
		
		File file = new File(cachePath);
		file.mkdirs();
	}
	
	/**
	 * The task is returned so that the caller can cancel it; a cancelled task still runs its
	 * lookup but never calls the callback.
	 */
	public AsyncTask getBitmap(final Message message, final MessageProperties properties, final BitmapCallback callback) {
		AsyncTask<Object, Integer, Bitmap> task = new AsyncTask<Object, Integer, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Object... params) {
				// The lookup can read files and build thumbnails, so it runs in the background; a
				// null result becomes defaultBitmap, so the callback never receives null.
				Bitmap bitmap = memoryCache.getBitmapFromCache(message, properties);
				if(bitmap == null) {
					bitmap = defaultBitmap;
				}
				return bitmap;
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				if(!isCancelled())
					callback.run(result);
			}
			
		};
		task.execute();
		return task;
	}
	
	public interface BitmapCallback {
		void run(Bitmap result);
	}
	
	private class MemoryCache {
		
		private DiskCache diskCache;
		
		/**
		 * LruCache's default sizeOf counts each entry as 1, so this keeps at most 20 bitmaps.
		 */
		private LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>(20);
		private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
		
		private MemoryCache(DiskCache diskCache) {
			this.diskCache = diskCache;
		}
		
		public Bitmap getBitmapFromCache(Message message, MessageProperties properties) {
			// This is the fast path under the shared read lock. A ReentrantReadWriteLock cannot
			// upgrade a read lock to a write lock, so the read lock is released before the write
			// lock is taken.
			lock.readLock().lock();
			try {
				Bitmap bitmap = memCache.get(properties.getId());
				if(bitmap != null) return bitmap;
			}
			finally {
				lock.readLock().unlock();
			}
			
			lock.writeLock().lock();
			try {
				// This rechecks under the write lock, because another thread may have filled the
				// entry between the two locks; only one thread at a time then goes to disk.
				Bitmap bitmap = memCache.get(properties.getId());
				if(bitmap == null) {
					CachedBitmap cachedBitmap = diskCache.getBitmapFromDisk(message, properties);
					if(cachedBitmap != null) {
						// Only file-backed bitmaps are kept in memory. Bitmaps decoded from
						// message bytes are not, so a later call checks the disk again and picks
						// up the file thumbnail once the file is valid.
						if(cachedBitmap.isFromFile()) {
							memCache.put(properties.getId(), cachedBitmap.getBitmap());
						}
						return cachedBitmap.getBitmap();
					}
				}
				// This is null when both memory and disk failed, and getBitmap then substitutes
				// the default.
				return bitmap;
			}
			finally {
				lock.writeLock().unlock();
			}
		}
	}
	
	private class DiskCache {
		
		private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
		private String cachePath;
		
		private DiskCache(String cachePath) {
			this.cachePath = cachePath;
		}
		
		/**
		 * Returns null when nothing could be decoded. The fromFile flag on the result tells
		 * MemoryCache whether to keep it.
		 */
		public CachedBitmap getBitmapFromDisk(Message message, MessageProperties properties) {
			CachedBitmap result = null;
			// If the file at the properties path fails FileUtils.validFile for the expected size,
			// the file path is skipped entirely and only the embedded bytes are tried.
			if(!FileUtils.validFile(properties.getFilePath(), properties.getFileSize())) {
				Bitmap bitmap = getThumbnailBitmap(message.getByteArrayAttribute(259));
				if(bitmap != null) {
					result = new CachedBitmap(bitmap, false);
				}
			}
			else {
				// This uses the same read-then-write double check as MemoryCache, on a separate
				// lock, so at most one thread builds and saves a thumbnail file at a time.
				lock.readLock().lock();
				try {
					Bitmap bitmap = getCachedBitmap(properties.getId());
					if(bitmap != null) {
						result = new CachedBitmap(bitmap, true);
						return result;
					}
				}
				finally {
					lock.readLock().unlock();
				}
				
				lock.writeLock().lock();
				try {
					Bitmap bitmap = getCachedBitmap(properties.getId());
					if(bitmap != null) {
						return new CachedBitmap(bitmap, true);
					}
					// 256 * 1024 = 262144, passed unchanged to createImageThumbnail.
					int bitmapSize = 256 * 1024;
					bitmap = BitmapUtil.createImageThumbnail(properties.getFilePath(), bitmapSize, true);
					if(bitmap == null) {
						// result is still null here, so the caller falls back to the default
						// bitmap.
						return result;
					}
					// The file name matches the one getCachedBitmap reads, so the next lookup for
					// this id is served from the saved file.
					BitmapUtil.saveBitmap(bitmap, new File(cachePath + File.separator + "I_" + properties.getId()));
					result = new CachedBitmap(bitmap, true);
					return result;
				}
				catch(Exception ex) {
					Logger.w(ex.getMessage(), ex);
					Bitmap bitmap = getThumbnailBitmap(message.getByteArrayAttribute(259));
					if(bitmap != null) {
						result = new CachedBitmap(bitmap, false);
					}
				}
				finally {
					lock.writeLock().unlock();
				}
			}
			return result;
		}
		
		/**
		 * decodeByteArray returns null for undecodable data, and a null array throws at
		 * data.length inside the try, so both cases return null.
		 */
		private Bitmap getThumbnailBitmap(byte[] data) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			catch(Exception ex) {
				Logger.w(ex.getMessage(), ex);
			}
			return bitmap;
		}
		
		/**
		 * Returns null when the cache file is missing, is not a regular file, or fails to decode.
		 */
		private Bitmap getCachedBitmap(String messageId) {
			Bitmap bitmap = null;
			try {
				File cacheFile = new File(cachePath + File.separator + "I_" + messageId);
				if (cacheFile.exists() && cacheFile.isFile()) {
					try {
						bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
					}
					catch(Exception ex) {
						Logger.w(ex.getMessage(), ex);
					}
				}
			}
			catch(Exception ex) {
				Logger.w(ex.getMessage(), ex);
			}
			return bitmap;
		}
	}
	
	private class CachedBitmap {
		private Bitmap bitmap;
		private boolean fromFile;
		
		private CachedBitmap(Bitmap bitmap, boolean fromFile) {
			this.bitmap = bitmap;
			this.fromFile = fromFile;
		}
		
		public Bitmap getBitmap() {
			return bitmap;
		}
		
		public boolean isFromFile() {
			return fromFile;
		}
		
	}
	
}
