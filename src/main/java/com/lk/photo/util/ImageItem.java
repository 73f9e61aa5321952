package com.lk.photo.util;

/**
 * One photo of a folder.
 */
public class ImageItem {
	public String imagePath;			// 照片路径
	/**
	 * Toggled together with the selected list of the publish screen.
	 */
	public boolean isSelected = false;	// 是否选中
}
