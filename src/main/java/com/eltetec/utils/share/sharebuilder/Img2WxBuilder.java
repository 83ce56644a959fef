/*
 * Targets WeChat's ShareImgUI screen; ImgSendBuilder does the file check and the sending.
 */
package com.eltetec.utils.share.sharebuilder;

/**
 * Hands a picture's path to WeChat (to send to a chat).
 */
public class Img2WxBuilder extends ImgSendBuilder {

	public Img2WxBuilder() {
		super("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
	}
}
