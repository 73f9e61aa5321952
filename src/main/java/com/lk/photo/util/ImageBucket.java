/*
 * Plain data holder for one folder of images: its name, a count and the list of image items.
 */
package com.lk.photo.util;

import java.util.List;

public class ImageBucket {
	public int count = 0;			// 照片的个数
	public String bucketName;		// 文件夹名称
	public List<ImageItem> imageList;  // 文件夹下的照片
}
