/* Stand-in for the Boxing image picker (com.bilibili.boxing), which no registry serves: starts the picker and reads its result. */
package com.bilibili.boxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;

public class Boxing {
	public static final String EXTRA_SELECTED_PATHS = "com.bilibili.boxing.selected_paths";

	private Intent mIntent;

	public static Boxing of() {
		return new Boxing();
	}

	public Boxing withIntent(Context context, Class<?> cls) {
		mIntent = new Intent(context, cls);
		return this;
	}

	public void start(Activity activity, int requestCode) {
		activity.startActivityForResult(mIntent, requestCode);
	}

	/**
	 * Gives an empty list for a null intent or no paths, unlike Boxing, which returns null.
	 */
	public static ArrayList<BaseMedia> getResult(Intent data) {
		ArrayList<BaseMedia> medias = new ArrayList<BaseMedia>();
		ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(EXTRA_SELECTED_PATHS);
		if (paths != null) {
			for (String p : paths) {
				medias.add(new BaseMedia(p));
			}
		}
		return medias;
	}
}
