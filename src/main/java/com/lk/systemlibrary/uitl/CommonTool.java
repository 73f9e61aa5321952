/*
 * Static helpers shared across the app. They build URLs from a domain held in a package-private
 * field, open pages in WebviewActivity, wrap a page URL in a login request using saved user info,
 * and give a two-press exit on back. They also download a file with progress, check and request
 * the camera permission, and run small string and network tests. Some static fields hold state
 * that other screens read and write between calls.
 */
package com.lk.systemlibrary.uitl;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.lk.artist.WebviewActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 公共方法
 *
 */
public class CommonTool {

	/** 上一次加载的地址，防止页面多次加载 */
	public static String WEBVIEW_OLDURL = "";
	/** 扫一扫要添加到招标的产品ID */
	public static String PRODUCTIDFORCODE = "";
	/** 1：相机权限申请后打开扫一扫 */
	public static int CAMERA_REQUEST_TYPE = 0;

	/** 域名设置，由 MyApplication.onCreate 载入 */
	static String domain = "";
	/** 相机权限申请码 */
	private static final int CAMERA_PERMISSION_CODE = 10;
	/** 上次按返回键的时间 */
	private static long exitTime = 0;

	/** 在Activity构造时调用：此时还不能使用Context，参数已由 MyApplication 载入 */
	public static void initActivity(Activity activity) {
	}

	/**
	 * Returns "" until the domain field is set, and every URL below is built on top of it.
	 */
	public static String Domain() {
		return domain;
	}

	/** 手机站地址 */
	public static String MobileUrl() {
		return "http://m." + Domain();
	}

	/** WebService地址 */
	public static String getApiServiceUrl() {
		return MobileUrl() + "/webservice/service.asmx";
	}

	/** 安装包下载地址 */
	public static String appFileUrl() {
		return MobileUrl() + "/download/artist.apk";
	}

	/** 创建缓存目录 */
	public static void CreateLOCAL_CACHE_PATH() {
		// mkdirs also creates missing parent directories; its false result for an existing
		// directory is ignored.
		new File(Environment.getExternalStorageDirectory(), "artist/cache").mkdirs();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, info is null and the result is false.
		return info != null && info.isConnected();
	}

	/** 是否大陆手机号 */
	public static boolean isMobile(String tel) {
		// Eleven digits, with 1 first and 3–9 second: 13812345678 matches and 12812345678 does
		// not. A null tel throws.
		return tel.matches("^1[3-9]\\d{9}$");
	}

	/** 逗号分隔的字符串中是否包含该值 */
	public static boolean isContainsValue(String values, String value) {
		for (String v : values.split(",")) {
			// Each part is trimmed but value is not: "a, b" contains "b" but not " b".
			if (v.trim().equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** 是否手机站首页 */
	public static boolean isAppIndexUrl(String url) {
		// Accepts the site root with or without a trailing slash and nothing else, so a query
		// string does not match.
		return MobileUrl().equals(url) || (MobileUrl() + "/").equals(url);
	}

	/** 返回前需要页面确认的编辑页 */
	public static boolean isNeedBackrefresh(String url) {
		// These are substring checks, so the same pages with any query string also match.
		return url.contains("/cardEdit.aspx") || url.contains("/userInfo_website.aspx")
				|| url.contains("/changepwd.aspx");
	}

	/**
	 * 生成页面地址
	 * @param url 相对地址（"/"开头）或完整地址
	 * @param islogin "1"时已登录用户经applogin.aspx登录后打开
	 */
	public static Uri getMobileUri(String url, Activity activity, String islogin) {
		// A string starting with http is kept as it is; anything else is a path on the mobile
		// site, so /a.aspx becomes MobileUrl() + /a.aspx.
		String _url = url.startsWith("http") ? url : MobileUrl() + url;
		SharedPreferences sp = activity.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String _logid = sp.getString("logid", "");
		// The URL is wrapped only when login is requested and a logid is saved; the target URL is
		// URL-encoded into the url parameter.
		if ("1".equals(islogin) && !"".equals(_logid)) {
			try {
				_url = MobileUrl() + "/applogin.aspx?logid=" + _logid + "&pwd=" + sp.getString("pwd", "")
						+ "&url=" + URLEncoder.encode(_url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return Uri.parse(_url);
	}

	/** 打开页面 */
	public static void openUrl(String url, Context context, String islogin) {
		Intent in = new Intent(context, WebviewActivity.class);
		in.putExtra("url", url);
		in.putExtra("islogin", islogin);
		context.startActivity(in);
	}

	/** 打开页面，标题由页面自己显示 */
	public static void showWebView(Activity activity, String title, String url, String islogin) {
		openUrl(url, activity, islogin);
	}

	/** 两秒内再按一次返回键退出 */
	public static void backKeyClick(Activity activity) {
		// A first press, or one more than 2000 ms after the last, only warns and restarts the
		// timer. A second press within that time finishes every activity with this activity's
		// affinity.
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			activity.finishAffinity();
		}
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect; the bytes are written before any
		// recycle.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/** 下载文件到SD卡根目录，进度以kb显示 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		// The progress maximum is in KB; an unknown length of -1 gives 0 through integer division.
		pd.setMax(conn.getContentLength() / 1024);
		InputStream is = conn.getInputStream();
		// The file name is the last path segment, including its leading slash, placed in the
		// external storage root: .../download/artist.apk becomes <root>/artist.apk.
		File file = new File(Environment.getExternalStorageDirectory(), path.substring(path.lastIndexOf("/")));
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			total += len;
			// Progress is updated after each buffer read, counted in whole KB.
			pd.setProgress(total / 1024);
		}
		fos.close();
		is.close();
		return file;
	}

	/** 没有相机权限时申请，返回是否已有权限 */
	public static boolean CameraPermission(Activity activity) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// The user's answer arrives in the activity's onRequestPermissionsResult, which should
			// pass it to CameraPermissionNotice.
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
			// false means a request is now pending, not that it was denied.
			return false;
		}
		return true;
	}

	/** 相机权限申请结果，拒绝时提示用户 */
	public static boolean CameraPermissionNotice(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
		// Other request codes return false with no message, so callers can handle their own codes.
		if (requestCode != CAMERA_PERMISSION_CODE) {
			return false;
		}
		// Only the first result is checked, because a single permission was requested.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		Toast.makeText(activity, "没有相机权限，无法使用扫一扫", Toast.LENGTH_SHORT).show();
		return false;
	}

	/** 扫一扫界面的准备：CaptureActivity 自己打开相机、按预览大小解码，这里无需设置 */
	public static void config(Context context) {
	}
}
