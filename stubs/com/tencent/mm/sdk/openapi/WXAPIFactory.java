/* Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory): its IWXAPI logs each message it is given. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage msg = req.message;
				String content = msg.mediaObject instanceof WXTextObject ? "text=" + ((WXTextObject) msg.mediaObject).text
						: "url=" + ((WXWebpageObject) msg.mediaObject).webpageUrl;
				Log.i("WXAPI", "share to WeChat " + (req.scene == 1 ? "moments" : "friends") + " (app " + appId + ", "
						+ req.transaction + "): title=" + msg.title + ", description=" + msg.description + ", " + content
						+ ", thumb " + (msg.thumbData == null ? 0 : msg.thumbData.length) + " bytes");
				// Only logs and reports success; the real SDK hands the request to WeChat and can
				// fail.
				return true;
			}
		};
	}
}
