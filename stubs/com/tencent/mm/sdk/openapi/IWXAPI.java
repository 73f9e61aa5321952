/* Stand-in for the WeChat SDK's API (com.tencent.mm.sdk.openapi.IWXAPI). */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

	boolean sendReq(SendMessageToWX.Req req);
}
