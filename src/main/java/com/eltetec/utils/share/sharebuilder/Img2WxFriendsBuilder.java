/*
 * Targets WeChat's ShareToTimeLineUI screen; the file check and intent come from ImgSendBuilder.
 */
package com.eltetec.utils.share.sharebuilder;

/**
 * Hands a picture's path to WeChat (to post to Moments).
 */
public class Img2WxFriendsBuilder extends ImgSendBuilder {

	public Img2WxFriendsBuilder() {
		super("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
	}
}
