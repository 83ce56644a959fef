/*
 * Fixes the target to QQ's JumpActivity; all sending logic lives in ImgSendBuilder.
 */
package com.eltetec.utils.share.sharebuilder;

/**
 * Hands a picture's path to QQ (its share screen).
 */
public class Img2QqBuilder extends ImgSendBuilder {

	public Img2QqBuilder() {
		super("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
	}
}
