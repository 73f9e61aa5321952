/* Stand-in for Boxing's picked media item (com.bilibili.boxing.model.entity.BaseMedia): the image file's path. */
package com.bilibili.boxing.model.entity;

public class BaseMedia {
	private String mPath;

	public BaseMedia(String path) {
		mPath = path;
	}

	public String getPath() {
		return mPath;
	}
}
