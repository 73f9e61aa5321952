/*
 * Drives WebviewActivity, which keeps a stack of fragments, each holding one WebView page, under a
 * title bar and bottom tabs. The shadow WebView runs no page, so the helpers act for it. page()
 * fires the WebViewClient's start and finish callbacks, tap() sends a touch and asks
 * shouldOverrideUrlLoading, and url() reads the last URL the top WebView was told to load.
 * bridge() returns the object registered as "JavaScriptInterface", so the tests call into the
 * JavaScript bridge as a page would. After each step a test checks the stack size, the top URL,
 * the tab colours or the top-right button. idle() runs posted main-looper work between steps.
 */
package com.lk.artist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lk.artist.common.CaptureActivity;
import com.lk.artist.common.FenxiangActivity;
import com.lk.artist.common.JavaScriptInterface;
import com.lk.systemlibrary.uitl.CommonTool;
import com.lk.systemlibrary.uitl.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import standin.WebServiceServer;

public class WebShellTest extends AppTestBase {
	/**
	 * Base address that relative url extras are resolved against; an empty url or no intent extras
	 * loads it alone.
	 */
	public static final String M = "http://m.artist.example:18080";

	/**
	 * Builds and resumes the shell and runs posted work, then fires the page callbacks for the
	 * first URL loaded, so the shell has seen its first page finish.
	 */
	public static WebviewActivity shell(Intent i) {
		WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class, i).setup().get();
		idle();
		page(a, url(a));
		return a;
	}

	public static Intent pageIntent(String url, String islogin) {
		// Both extras are strings. With islogin "1", the first load goes through applogin when a
		// login is stored, and to register when none is.
		return new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", url).putExtra("islogin", islogin);
	}

	public static List<Fragment> pages(WebviewActivity a) {
		return a.getSupportFragmentManager().getFragments();
	}

	public static WebView top(WebviewActivity a) {
		List<Fragment> f = pages(a);
		// The last fragment in the manager's list is the visible page; an empty list makes the
		// index −1 and throws.
		return (WebView) f.get(f.size() - 1).getView().findViewById(R.id.wv_frag);
	}

	public static String url(WebviewActivity a) {
		return shadowOf(top(a)).getLastLoadedUrl();
	}

	/** The page callbacks the WebView would make for a load of url. */
	public static void page(WebviewActivity a, String url) {
		WebView w = top(a);
		WebViewClient c = shadowOf(w).getWebViewClient();
		c.onPageStarted(w, url, null);
		c.onPageFinished(w, url);
	}

	/** Forgets the activities started so far (the storage permission requests of onCreate). */
	public static void drain(Activity a) {
		// The non-short-circuit | pops one entry from each queue on every pass; the loop ends only
		// when both are empty.
		while (shadowOf(a).getNextStartedActivity() != null | shadowOf(a).getNextStartedActivityForResult() != null) {
		}
	}

	/** The user taps a link of the top page; a page it opens gets the WebView's page callbacks. */
	public static boolean tap(WebviewActivity a, String url) {
		WebView w = top(a);
		// The touch comes first, as a real tap precedes the navigation it causes.
		w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// true means the shell took over the navigation, for example by opening a new fragment or
		// activity, instead of letting the WebView load it.
		boolean handled = shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
		idle();
		// The callbacks are fired when the WebView itself would load the URL, or when the shell
		// loaded it into the new top WebView; they are not fired when the tap opened something
		// else.
		if (!handled || url.equals(url(a))) {
			page(a, url);
		}
		return handled;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void backKey(WebviewActivity a) {
		// Calls onKeyDown directly and then idles, so a fragment pop posted by the back key has
		// run before the checks.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	static boolean hover(WebviewActivity a, int tab) {
		// A tab counts as selected when its label colour equals bottom_hover_color.
		return ((TextView) a.findViewById(tab)).getCurrentTextColor() == a.getResources().getColor(R.color.bottom_hover_color);
	}

	public static JavaScriptInterface bridge(WebviewActivity a) {
		return (JavaScriptInterface) shadowOf(top(a)).getJavascriptInterface("JavaScriptInterface");
	}

	// a page opened through applogin, tabs, back key/button, leave from the index page
	@Test
	public void webShell() throws Exception {
		saveLogin();
		MyApplication.PAGE_ISEDITED = "0";
		WebviewActivity a = shell(pageIntent("/zhangsan", "1"));
		// With islogin "1", the first load goes to applogin with the stored logid and pwd and the
		// target page URL-encoded as the url parameter.
		assertEquals(M + "/applogin.aspx?logid=13800138000&pwd=123456&url=http%3A%2F%2Fm.artist.example%3A18080%2Fzhangsan", url(a));
		assertTrue(hover(a, R.id.bottom_index_tv));
		((View) a.findViewById(R.id.bottom_admin_img).getParent()).performClick();
		idle();
		assertEquals(2, pages(a).size());
		assertEquals(M + "/artist_admin/index.aspx", url(a));
		page(a, url(a));
		assertTrue(hover(a, R.id.bottom_admin_tv));
		assertFalse(hover(a, R.id.bottom_index_tv));
		// Back pops the admin page and gives the index tab its selected colour back.
		backKey(a);
		assertEquals(1, pages(a).size());
		assertTrue(hover(a, R.id.bottom_index_tv));
		// On a single page, the back button reloads the base address instead of popping.
		a.findViewById(R.id.btn_back).performClick();
		assertEquals(M, url(a));
		backKey(a);
		// On the index page, the first back only shows the exit toast and the second one finishes.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		backKey(a);
		assertTrue(a.isFinishing());
	}

	// title, back button, 设置 for a proxy artist and its click, tab, red dot
	@Test
	public void pageEvents() {
		saveLogin();
		MyApplication.ARTISTID_APPLICATION = "1";
		MyApplication.NEWMSG_NEWMSG = true;
		WebviewActivity a = shell(pageIntent("/artist_admin/website/index.aspx", "0"));
		final TextView more = a.findViewById(R.id.btn_yangban);
		// The top-right button appears only after a delay, so the test polls for it.
		waitFor(() -> more.getVisibility() == View.VISIBLE);
		assertEquals("设置", more.getText().toString());
		assertEquals(top(a).getTitle(), ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_back).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_website_reddian).getVisibility());
		assertTrue(hover(a, R.id.bottom_admin_tv));
		// For this artist, the top-right button opens the proxy list.
		more.performClick();
		assertEquals(ProxylistActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// the index page offers a differing version; the placeholder fails the signature check and is deleted
	@Test
	public void versionCheck() {
		saveLogin();
		WebviewActivity a = shell(pageIntent("", "0"));
		// With matching versions, no dialog appears even after a wait.
		sleep(1500);
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		WebServiceServer.setAppVersion("2.0");
		// Loading the index page again repeats the version check against the new server version.
		page(a, M);
		// The negative button of the update dialog starts the download, as the ProgressDialog that
		// follows shows.
		clickDialogButtonLater(DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		final ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(pd.isShowing());
		waitFor(() -> !pd.isShowing());
		File apk = new File(Environment.getExternalStorageDirectory(), "artist.apk");
		assertFalse(apk.exists());
		// Every activity started since is checked, so no VIEW intent to install the file was sent.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
			assertNotEquals(Intent.ACTION_VIEW, i.getAction());
		}
		// a download that cannot be saved (a folder is in the way) still closes its progress dialog
		assertTrue(new File(apk, "x").mkdirs());
		page(a, M);
		clickDialogButtonLater(DialogInterface.BUTTON_NEGATIVE);
		// A second ProgressDialog, not pd, must show up and close.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog() != pd
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	// updateLoginInfo, captureCode through CaptureActivity, showShareButton and its click
	@Test
	public void javascriptBridge() throws Exception {
		saveLogin();
		WebviewActivity a = shell(pageIntent("/artist_admin/index.aspx", "0"));
		final JavaScriptInterface js = bridge(a);
		PrintStream out = System.out;
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.out is captured to catch the SOAP log line and is restored in finally, so a
		// failed wait leaves output as it was.
		System.setOut(new PrintStream(log, true));
		try {
			// Calls the bridge from a background thread, as page script does; join waits for the
			// call to return before polling.
			Thread t = new Thread(() -> js.updateLoginInfo("2", "2", "lisi", "", "lisi.png", "李四", "李四画室", "小李", "1", "13900139000", "654321", "1", ""));
			t.start();
			t.join();
			final SharedPreferences sp = app.getSharedPreferences("userInfo", 0);
			// The new logid in the preferences shows the login was saved, and the printed
			// SetUseAppState call shows the app state was reported for user 2.
			waitFor(() -> "13900139000".equals(sp.getString("logid", "")) && log.toString().contains("SOAP SetUseAppState {userid=2}"));
			assertEquals("lisi", sp.getString("sld", ""));
		} finally {
			System.setOut(out);
		}

		// With the camera already granted, captureCode starts CaptureActivity at once with request
		// code 0.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		js.captureCode("12");
		IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(0, scan.requestCode);
		CaptureActivity c = (CaptureActivity) launch(scan.intent);
		// The SurfaceView is the first child of the content view; calling surfaceCreated by hand
		// starts the camera preview.
		c.surfaceCreated(((SurfaceView) ((android.view.ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0)).getHolder());
		// One frame with the code is enough: the activity decodes it and finishes with result code
		// 4.
		c.onPreviewFrame(qrFrame("ART-0001"), null);
		waitFor(c::isFinishing);
		assertEquals(4, shadowOf(c).getResultCode());
		shadowOf(a).receiveResult(scan.intent, 4, shadowOf(c).getResultIntent());
		assertEquals("javascript:bind_product_code('12', 'ART\\u002d0001')", url(a));

		js.showShareButton();
		TextView more = a.findViewById(R.id.btn_yangban);
		assertEquals("分享", more.getText().toString());
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(FenxiangActivity.class.getName(), share.getComponent().getClassName());
		// The share screen gets the URL of the page being shown.
		assertEquals(url(a), share.getStringExtra("url"));
	}

	@Test
	public void startRules() {
		WebviewActivity a = shell(pageIntent("/zhangsan", "1"));
		// With no stored login, islogin "1" sends the first load to register.
		assertEquals(M + "/register", url(a));
		assertEquals(M + "/zhangsan", url(shell(pageIntent("/zhangsan", "1"))));
		assertEquals(M, url(shell(new Intent(app, WebviewActivity.class))));
		// An html-scheme intent carrying logid and pwd but no url still loads the base address.
		assertEquals(M, url(shell(new Intent(app, WebviewActivity.class).setData(Uri.parse("html://com.baiyi.webview?logid=13800138000&pwd=123456")))));
	}

	@Test
	public void backRules() {
		saveLogin();
		MyApplication.PAGE_ISEDITED = "0";
		WebviewActivity a = shell(pageIntent("/zhangsan", "0"));
		tap(a, M + "/artist_admin/website/intro.aspx");
		// Marks the page as edited, so leaving it asks first; the positive answer queued before
		// each leave keeps the page, which is why two pages remain.
		bridge(a).isEdited("1");
		clickDialogButtonLater(DialogInterface.BUTTON_POSITIVE);
		bridge(a).backPrePage();
		assertEquals(2, pages(a).size());
		clickDialogButtonLater(DialogInterface.BUTTON_POSITIVE);
		((View) a.findViewById(R.id.bottom_index_img).getParent()).performClick();
		assertEquals(2, pages(a).size());
		clickDialogButtonLater(DialogInterface.BUTTON_POSITIVE);
		a.findViewById(R.id.bottom_website_tv).performClick();
		idle();
		assertEquals(2, pages(a).size());
		assertEquals("1", MyApplication.PAGE_ISEDITED);
		// The negative answer lets the back key leave the page and resets PAGE_ISEDITED to "0".
		clickDialogButtonLater(DialogInterface.BUTTON_NEGATIVE);
		backKey(a);
		assertEquals(1, pages(a).size());
		assertEquals("0", MyApplication.PAGE_ISEDITED);

		tap(a, M + "/artist_admin/cardEdit.aspx?id=1");
		a.findViewById(R.id.btn_back).performClick();
		assertEquals(2, pages(a).size());
		// On an edit page, the back button asks the page through isNeedBackrefresh() before going
		// back.
		assertEquals("javascript:isNeedBackrefresh();", url(a));
		bridge(a).showShareButton();
		bridge(a).isNeedBackrefresh("1");
		// The page answering "1" hides the share button shown just before.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_yangban).getVisibility());
		shadowOf(top(a)).setCanGoBack(true);
		bridge(a).isNeedBackrefresh("0");
		// "0" with WebView history goes back inside the WebView; without history it pops the
		// fragment, and on the last page it finishes the activity.
		assertEquals(1, shadowOf(top(a)).getGoBackInvocations());
		shadowOf(top(a)).setCanGoBack(false);
		bridge(a).isNeedBackrefresh("0");
		idle();
		assertEquals(1, pages(a).size());
		assertFalse(a.isFinishing());
		bridge(a).isNeedBackrefresh("0");
		assertTrue(a.isFinishing());
	}

	@Test
	public void fragmentCap() {
		saveLogin();
		MyApplication.PAGE_ISEDITED = "0";
		WebviewActivity a = shell(pageIntent("/p0", "0"));
		for (int i = 1; i <= 10; i++) {
			tap(a, M + "/p" + i);
		}
		List<Fragment> f = pages(a);
		// The stack holds at most 10 pages: after p0 and ten taps, p0 has been dropped and p1 is
		// at the bottom.
		assertEquals(10, f.size());
		assertEquals(M + "/p1", shadowOf((WebView) f.get(0).getView().findViewById(R.id.wv_frag)).getLastLoadedUrl());
		assertEquals(M + "/p10", url(a));
		backKey(a);
		assertEquals(M + "/p9", url(a));
		tap(a, M + "/p11");
		// Going back and tapping again keeps the count at 10, with the new page on top.
		assertEquals(10, pages(a).size());
		assertEquals(M + "/p11", url(a));
	}

	@Test
	public void topRightAndTabRules() {
		saveLogin();
		// Artist id "2", unlike the "1" of pageEvents, makes the settings button on the admin
		// index open IndexActivity instead of the proxy list.
		MyApplication.ARTISTID_APPLICATION = "2";
		MyApplication.NEWMSG_NEWMSG = false;
		WebviewActivity a = shell(pageIntent("", "0"));
		final TextView more = a.findViewById(R.id.btn_yangban);
		assertEquals(View.GONE, a.findViewById(R.id.btn_back).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bottom_website_reddian).getVisibility());
		assertTrue(hover(a, R.id.bottom_index_tv));
		tap(a, M + "/artist_admin/website/index_gwyy.aspx");
		assertEquals("官网指南", more.getText().toString());
		more.performClick();
		// The guide button opens a new shell with the guide page as its url extra.
		assertEquals("/artist_admin/membercenter/zhinantuiguang.aspx", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
		tap(a, M + "/artist_admin/website/index_gwwh.aspx");
		assertEquals(View.INVISIBLE, more.getVisibility());
		tap(a, M + "/artist_admin/index.aspx");
		assertEquals("设置", more.getText().toString());
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertEquals(IndexActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		tap(a, M + "/artist_admin/website/index_gzhd.aspx");
		assertNotEquals(View.VISIBLE, more.getVisibility());
		assertTrue(hover(a, R.id.bottom_website_tv));
		assertFalse(hover(a, R.id.bottom_admin_tv));
		tap(a, M + "/artist_admin/website/index.aspx");
		// On the website index, the button goes GONE only after a delay, so the test polls.
		waitFor(() -> more.getVisibility() == View.GONE);
		tap(a, M + "/findpwd.aspx");
		assertTrue(hover(a, R.id.bottom_admin_tv));
		// A userid of "0" counts as logged out: the index tab is selected and the website tab is
		// hidden.
		app.getSharedPreferences("userInfo", 0).edit().putString("userid", "0").commit();
		tap(a, M + "/zhangsan");
		assertTrue(hover(a, R.id.bottom_index_tv));
		assertEquals(View.GONE, a.findViewById(R.id.bottom_website_tv).getVisibility());
		// performClick returns false because no listener runs on the hidden tab's parent.
		assertFalse(((View) a.findViewById(R.id.bottom_website_tv).getParent()).performClick());
	}


	@Test
	public void bridgeRules() {
		saveLogin();
		WebviewActivity a = shell(pageIntent("/zhangsan", "0"));
		// The first for-result start is the storage permission request from onCreate; it is kept
		// so it can be answered later, and drain discards the rest.
		Intent storage = shadowOf(a).getNextStartedActivityForResult().intent;
		drain(a);
		JavaScriptInterface js = bridge(a);
		js.shareButtonClick("标题", "内容", "/d.png", "", "http://x", "1", "1", "5");
		Intent fx = shadowOf(a).getNextStartedActivity();
		assertEquals(FenxiangActivity.class.getName(), fx.getComponent().getClassName());
		// Of the share arguments, title, image, url, iscount and productid are passed on to the
		// share screen.
		assertEquals("标题|/d.png|http://x|1|5", fx.getStringExtra("title") + "|" + fx.getStringExtra("img") + "|" + fx.getStringExtra("url")
				+ "|" + fx.getStringExtra("iscount") + "|" + fx.getStringExtra("productid"));

		js.share("{\"t\":\"1\",\"to_app\":\"8\",\"title\":\"T\",\"description\":\"D\",\"url\":\"U\",\"img_url\":\"/i.png\"}");
		js.share("{\"t\":\"1\",\"to_app\":\"\",\"title\":\"T\",\"description\":\"D\",\"url\":\"U\",\"img_url\":\"/i.png\"}");
		idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Tencent");
		// to_app "8" and an empty to_app log different share targets, in call order.
		assertTrue(logs.get(0).msg.startsWith("share to Qzone"));
		assertTrue(logs.get(1).msg.startsWith("share to QQ"));

		String one = M + "/images/phoneindex/logo.png", two = M + "/upload/head/zhangsan.png";
		// imgview takes every image URL joined by "artistsplit" and the current one; the viewer
		// dialog's ImageView is tagged with the current URL.
		js.imgview(one + "artistsplit" + two, two);
		idle();
		final ImageView iv = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(two, iv.getTag());

		// the storage request of onCreate is answered first, then the camera is refused
		answerPermissions(a, storage, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
		js.captureCode("7");
		ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
		String[] camera = { Manifest.permission.CAMERA };
		assertArrayEquals(camera, ask.requestedPermissions);
		// Asking for the camera shows no toast until the answer comes.
		assertNull(ShadowToast.getTextOfLatestToast());
		answerPermissions(a, shadowOf(a).getNextStartedActivityForResult().intent, PackageManager.PERMISSION_DENIED);
		// A refusal leaves CAMERA_REQUEST_TYPE at 1 and shows the no-camera toast.
		assertEquals(1, CommonTool.CAMERA_REQUEST_TYPE);
		assertEquals("没有相机权限，无法使用扫一扫", ShadowToast.getTextOfLatestToast());
		drain(a);
		// Granting later with the same request code starts CaptureActivity and resets the type to
		// 0.
		a.onRequestPermissionsResult(ask.requestCode, camera, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(CaptureActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(0, CommonTool.CAMERA_REQUEST_TYPE);
	}

	/** The system answers a permission request the activity started. */
	private static void answerPermissions(Activity a, Intent request, int... results) {
		// Builds the result the system permission screen returns: the names from the request and
		// one result for each name, in the same order, with RESULT_OK.
		String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(names, request.getStringArrayExtra(names))
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
	}

	/** A camera preview frame (luminance plane of the preview size) showing a QR code. */
	private static byte[] qrFrame(String text) throws Exception {
		Camera.Size s = Camera.open().getParameters().getPreviewSize();
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// The buffer has NV21 size: a full luminance plane plus half as much for chroma, which
		// stays zero. For example, 640×480 gives 307200 + 153600 = 460800 bytes.
		byte[] y = new byte[s.width * s.height * 3 / 2];
		for (int r = 0; r < s.height; r++) {
			for (int col = 0; col < s.width; col++) {
				// The 200×200 code sits in the top-left corner, black (0) on white (255);
				// BitMatrix.get takes the column first, and a preview smaller than 200 pixels
				// crops the code.
				y[r * s.width + col] = (byte) (r < 200 && col < 200 && m.get(col, r) ? 0 : 255);
			}
		}
		return y;
	}
}
