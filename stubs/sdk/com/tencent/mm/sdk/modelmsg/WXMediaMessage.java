// Stand-in for the WeChat SDK's WXMediaMessage: the content of a share request.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** What a message can carry: text, a web page or a file. */
	public interface IMediaObject {
	}
}
