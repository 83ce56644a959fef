/*
 * Serializable, so a list of these can travel in an Intent extra, as ImageGridActivity reads it.
 */
package com.bradatro.oa.im.photomanage;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {

	public String imageId;

	public String imagePath;
}
