/*
 * Single-method callback receiving a result string, a head image id and a type.
 */
package com.eltetec.chat.publicaccount;

public interface DownloadImgListener {

	void onSuccessDownloadImg(String result, String headImageId, String type);
}
