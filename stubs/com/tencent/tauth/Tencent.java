/* Stand-in for the QQ SDK's entry point (com.tencent.tauth.Tencent): takes a QQ or Qzone share and logs it. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {

	private static final String TAG = "Tencent";
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("QQ", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("Qzone", params, listener);
	}

	private void share(String to, Bundle params, IUiListener listener) {
		Log.i(TAG, "share to " + to + " (app " + appId + "): title=" + params.getString("title")
				+ ", summary=" + params.getString("summary") + ", targetUrl=" + params.getString("targetUrl")
				+ ", imageUrl=" + params.get("imageUrl"));
		// Calls onComplete at once; the real SDK opens QQ and reports the outcome later.
		listener.onComplete(params);
	}
}
