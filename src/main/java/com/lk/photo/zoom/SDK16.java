/*
 * Static wrapper that forwards a Runnable to View.postOnAnimation, a call added in API level 16
 * (Jelly Bean).
 */
package com.lk.photo.zoom;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
* API 16 的 postOnAnimation 调用
*/
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
    	view.postOnAnimation(r);
    }
}
