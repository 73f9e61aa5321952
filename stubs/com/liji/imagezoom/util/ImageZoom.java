/* Stand-in for the ImageZoom viewer library: downloads the tapped picture and shows it in a dialog; a tap shows the next one of the list. */
package com.liji.imagezoom.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ImageZoom {

	public static void show(final Context context, final String url, final List<String> urls) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final ImageView iv = new ImageView(context);
				iv.setAdjustViewBounds(true);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int next = (urls.indexOf(iv.getTag()) + 1) % urls.size();
						load(iv, urls.get(next));
					}
				});
				Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(iv);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				load(iv, url);
			}
		});
	}

	private static void load(final ImageView iv, final String url) {
		iv.setTag(url);
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				final Bitmap bmp = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						iv.setImageBitmap(bmp);
					}
				});
			}
		}.start();
	}
}
