/*
 * File helpers that pick a cache directory, re-encode an image as JPEG, and post a file as a
 * multipart upload through one shared OkHttpClient. The upload is asynchronous, and its outcome
 * reaches the caller's Callback on an OkHttp thread.
 */
package com.daldeto.editor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lk.systemlibrary.uitl.CommonTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FileUtils {
    /**
     * One client is reused for every upload, so its connection pool and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 缓存目录, 以"/"结尾
     */
    public static String getCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache is used instead.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The trailing slash lets callers append a file name directly.
        return dir.getAbsolutePath() + "/";
    }

    /**
     * 压缩图片到 targetPath, 成功返回 targetPath, 失败返回 ""
     */
    public static String compressImage(String filePath, String targetPath, int quality) {
        Bitmap bm = BitmapFactory.decodeFile(filePath);
        // decodeFile returns null for a missing or undecodable file, and the empty string reports
        // that failure to the caller.
        if (bm == null) {
            return "";
        }
        try (FileOutputStream out = new FileOutputStream(targetPath)) {
            // Output is always JPEG, whatever the source format; quality runs from 0 to 100.
            bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Recycling in finally frees the decoded pixels on both success and failure, so bm
            // must not be used afterwards.
            bm.recycle();
        }
        return targetPath;
    }

    /**
     * 上传文件, 服务器返回 "状态|地址"
     */
    public static void upLoadFile(String path, Callback callback) {
        File file = new File(path);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("image/jpeg")))
                .build();
        Request request = new Request.Builder()
                .url(CommonTool.MobileUrl() + "/upload/upload.ashx")
                .post(body)
                .build();
        // enqueue returns at once, and the callback later runs on an OkHttp worker thread, not the
        // UI thread.
        client.newCall(request).enqueue(callback);
    }
}
