/*
 * One album with its name, images and count; compareTo sorts larger counts first.
 */
package com.bradatro.oa.im.photomanage;

import java.util.List;

public class ImageBucket implements Comparable<ImageBucket>{
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

	@Override
	public int compareTo(ImageBucket o) {
		return o.count - this.count;
	}
}
