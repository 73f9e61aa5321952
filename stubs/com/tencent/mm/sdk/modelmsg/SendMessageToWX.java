/* Stand-in for the WeChat SDK's send request (com.tencent.mm.sdk.modelmsg.SendMessageToWX). */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		/** 0 好友会话，1 朋友圈 */
		public int scene;
	}
}
