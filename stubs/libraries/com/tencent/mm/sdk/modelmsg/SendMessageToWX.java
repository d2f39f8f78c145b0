// Stand-in for the WeChat share SDK's send request (a share service).
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {
	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
