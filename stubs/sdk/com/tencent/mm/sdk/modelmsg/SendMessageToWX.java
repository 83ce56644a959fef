// Stand-in for the WeChat SDK's SendMessageToWX: the request to share a message.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {
	public static class Req {
		/** to one chat */
		public static final int WXSceneSession = 0;
		/** to Moments */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
