/*
 * Caches bitmaps in memory under their local file path, held by soft references that the garbage
 * collector may clear. A cleared or missing entry is decoded again from storage and stored.
 * Decoding runs twice, first for the size only and then with a sample size that keeps the bitmap
 * near 128 * 128 pixels. A failed decode returns null and leaves the cache unchanged.
 */
package com.bradatro.oa.im.imutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/****************************************************
 * introduction:图片缓存类
 ****************************************************/
public class ImgCacheUtil {

	private HashMap<String, SoftReference<Bitmap>> imgCache = new HashMap<String, SoftReference<Bitmap>>();//软引用的图片缓存
	
	public HashMap<String, SoftReference<Bitmap>> getImgCache() {
		return imgCache;
	}

	public Bitmap getFromCache(String imgUrl) throws Exception{
		Bitmap bitmap=null;
		if(imgUrl==null){
			bitmap=null;
		}else if(imgCache.containsKey(imgUrl)){
			// A cleared reference is removed, decoded again and put back under the lock; the miss
			// branch below puts without the lock.
			synchronized (imgCache) {
				SoftReference<Bitmap> sb = imgCache.get(imgUrl);
				if(sb!=null){
					bitmap=sb.get();
					if(bitmap==null){//被GC了
						imgCache.remove(imgUrl);
						bitmap = getFromSDcard(imgUrl);
						if (bitmap!=null) {
							imgCache.put(imgUrl, new SoftReference<Bitmap>(bitmap));
						}
					}
				}
			}
		}else{
			bitmap=getFromSDcard(imgUrl);
			if (bitmap!=null) {
				imgCache.put(imgUrl, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	/**
	 * 从SD卡读取图片
	 * @param imgUrl  图片的本地路径
	 */
	public Bitmap getFromSDcard(String imgUrl) throws Exception{
		Bitmap	bm = null;
		try {
			bm = getBtimap(imgUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	public Bitmap getBtimap(String photoUrl) throws Exception{
		Bitmap bm = null;
		try{
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(photoUrl, op);
			// Example: a 1024x768 photo gives sqrt(786432 / 16384) ≈ 6.93, rounded up to 7 and
			// then to 8, which decodes a 128x96 bitmap.
			op.inSampleSize = computeSampleSize(op, -1, 128 * 128);
			op.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(photoUrl, op);
		}catch(Exception e){
			e.printStackTrace();
		}
		return bm;
	}
	
	public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) throws Exception {
		try{
			int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
			int roundedSize=0;
			// Sizes up to 8 round up to a power of two (7 becomes 8); larger sizes round up to a
			// multiple of 8 (28 becomes 32).
			if (initialSize <= 8) {
				roundedSize = 1;
				while (roundedSize < initialSize) {
					roundedSize <<= 1;
				}
			} else {
				roundedSize = (initialSize + 7) / 8 * 8;
			}
			return roundedSize;
		}catch(Exception e ){
			return 0;
		}
	}

	private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) throws Exception {
		double w = options.outWidth;
		double h = options.outHeight;
		// lowerBound is the smallest whole factor that keeps width times height at or under
		// maxNumOfPixels; upperBound defaults to 128 when no minimum side is given.
		int lowerBound = (maxNumOfPixels == -1) ? 1 :(int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		int initialSize = 1;
		if (maxNumOfPixels == -1 && minSideLength == -1) {
			initialSize = 1;
		} else if (minSideLength == -1) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}
		return initialSize;
	}
}
