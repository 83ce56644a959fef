// Stand-in for the WeChat SDK's WXFileObject: a local file to share.
package com.tencent.mm.sdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {
	private String filePath;

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
