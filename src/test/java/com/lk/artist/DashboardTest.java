/*
 * Covers the dashboard, proxy list and platform menu screens against WebServiceServer, and
 * supplies helpers CardsShareTest reuses. start() records every ActivityController it builds in a
 * static list and stopStarted() pauses them all after each test, so screens from one test stop
 * their repeating work before the next. saveSite() writes the seeded login and site fields and
 * resets MyApplication's login and red-dot statics, which outlive a test. soap() calls the web
 * service the app uses, to check what state the app left on the server.
 */
package com.lk.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lk.systemlibrary.uitl.MyApplication;
import com.lk.systemlibrary.uitl.WebService;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.WebServiceServer;

/** IndexActivity, ProxylistActivity and PtActivity. */
public class DashboardTest extends AppTestBase {

	/**
	 * Filled by start() and emptied by stopStarted(); CardsShareTest uses both.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<>();

	@After
	public void stopScreens() {
		stopStarted();
	}

	static void stopStarted() {
		for (ActivityController<?> c : started) {
			// Screens are paused only, not destroyed.
			c.pause();
		}
		started.clear();
	}

	/** Builds and sets up a screen as the system starts it; its loops stop after the test. */
	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the screen through create, start and resume and makes it visible.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	private void saveSite() {
		saveLogin();
		app.getSharedPreferences("userInfo", 0).edit().putString("byname", "张三书画").putString("username", "张三")
				.putString("usertype", "1").putString("logo", "zhangsan.png").putString("expire", "2030-12-31").commit();
		// The statics were loaded when the application started, so they are set directly; the
		// red-dot flags are reset because they outlive a test.
		MyApplication.USERID_APPLICATION = "1";
		MyApplication.ARTISTID_APPLICATION = "1";
		MyApplication.NEWMSG_GUANZHONGHUDONG = MyApplication.NEWMSG_GUANWANGTONGZHI = MyApplication.NEWMSG_WODEDINGYUE = false;
	}

	/**
	 * True only for a BitmapDrawable whose bitmap is 96 pixels wide; no drawable, another type or
	 * a null bitmap give false.
	 */
	private static boolean logoLoaded(ImageView iv) {
		return iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap() != null
				&& ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 96;
	}

	@Test
	public void dashboardShowsSiteOpensPagesAndAcceptsProxy() throws Exception {
		saveSite();
		IndexActivity a = start(IndexActivity.class, new Intent(app, IndexActivity.class));
		ListView proxies = a.findViewById(R.id.proxylist);
		// Waits for the logo and the single pending proxy request row.
		waitFor(() -> logoLoaded(a.findViewById(R.id.imageView1)) && proxies.getChildCount() == 1);
		assertEquals("张三", text(a, R.id.index_title));
		// Level "4" from saveLogin gives this edition label; level "1" gives the standard one
		// further down.
		assertEquals("官网企业版", text(a, R.id.tvlevelstr));
		assertEquals("2030-12-31到期", text(a, R.id.tvexpirestr));
		a.findViewById(R.id.guanwangguanli).performClick();
		assertEquals("/artist_admin/website/index_gwwh.aspx", waitForStartedActivity().getStringExtra("url"));
		a.findViewById(R.id.guanwangshouye).performClick();
		Intent site = waitForStartedActivity();
		assertEquals("/zhangsan", site.getStringExtra("url"));
		assertEquals("1", site.getStringExtra("islogin"));

		View row = proxies.getChildAt(0);
		assertEquals("王五艺术", ((TextView) row.findViewById(R.id.proxyartistname)).getText().toString());
		// Queued before the tap; in this confirm dialog the negative button goes ahead, after
		// which the server holds proxy artist 3.
		clickDialogButtonLater(DialogInterface.BUTTON_NEGATIVE);
		row.findViewById(R.id.proxypro1).performClick();
		waitFor(() -> proxies.getVisibility() == View.GONE && "王五艺术".equals(text(a, R.id.artistnameproxy)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.proxyinfo).getVisibility());
		assertEquals("3", soap("getProxyArtistID", "userid", "1").getString("artistid_proxy"));
		a.findViewById(R.id.artistnameproxy).performClick();
		assertEquals("http://m.artist.example:18080/wangwu", waitForStartedActivity().getStringExtra("url"));
	}

	@Test
	public void newUserIsAskedForSiteName() throws Exception {
		saveSite();
		// Without byname and with a blank sld the dashboard asks for a site name; the queued click
		// types it into the dialog's field first.
		app.getSharedPreferences("userInfo", 0).edit().remove("byname").putString("sld", "").commit();
		clickDialogButtonLater(DialogInterface.BUTTON_POSITIVE, "张三画苑");
		IndexActivity a = start(IndexActivity.class, new Intent(app, IndexActivity.class));
		waitFor(() -> "张三画苑".equals(text(a, R.id.index_title)));
		assertEquals("张三画苑", a.getByname());
		// The sld comes back from the server although the preference was blanked.
		assertEquals("zhangsan", a.getArtistSld());
		assertEquals("张三画苑", soap("GetUserInfo", "logid", "13800138000", "pwd", "123456").getString("byname"));
	}

	@Test
	public void proxyApplicationRejectedAndProxyCancelled() throws Exception {
		saveSite();
		IndexActivity a = start(IndexActivity.class, new Intent(app, IndexActivity.class));
		ListView proxies = a.findViewById(R.id.proxylist);
		waitFor(() -> proxies.getChildCount() == 1);
		// The second button rejects the request, emptying the list.
		proxies.getChildAt(0).findViewById(R.id.proxypro2).performClick();
		waitFor(() -> proxies.getAdapter().getCount() == 0);

		// Switches to user 2, who already has a proxy and an empty expiry.
		app.getSharedPreferences("userInfo", 0).edit().putString("userid", "2").putString("artistid", "2")
				.putString("sld", "lisi").putString("username", "李四").putString("byname", "李四画室").putString("level", "1")
				.putString("expire", "").commit();
		IndexActivity b = start(IndexActivity.class, new Intent(app, IndexActivity.class));
		ListView list = b.findViewById(R.id.proxylist);
		waitFor(() -> list.getVisibility() == View.GONE);
		assertEquals("官网标准版", text(b, R.id.tvlevelstr));
		// An empty expiry shows no text, not even the suffix.
		assertEquals("", text(b, R.id.tvexpirestr));
		assertEquals(View.VISIBLE, b.findViewById(R.id.proxyinfo).getVisibility());
		// Cancelling the proxy also goes ahead through the negative button; the list returns and
		// the server shows proxy "0".
		clickDialogButtonLater(DialogInterface.BUTTON_NEGATIVE);
		b.findViewById(R.id.delproxy).performClick();
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		assertEquals(View.GONE, b.findViewById(R.id.proxyinfo).getVisibility());
		assertEquals("0", soap("getProxyArtistID", "userid", "2").getString("artistid_proxy"));
	}

	@Test
	public void menuOpensPagesAndLogsOutAndRedDotsFollowMessages() throws Exception {
		saveSite();
		MyApplication.NEWMSG_GUANZHONGHUDONG = true;
		MyApplication.NEWMSG_WODEDINGYUE = true;
		IndexActivity a = start(IndexActivity.class, new Intent(app, IndexActivity.class));
		waitFor(() -> a.findViewById(R.id.newmsghudong).getVisibility() == View.VISIBLE
				&& a.findViewById(R.id.newmsgyishu).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.topbariv).performClick();
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		waitFor(() -> menu.findViewById(R.id.item_topbarmenu_changeproxy).getVisibility() == View.VISIBLE);
		menu.findViewById(R.id.item_topbarmenu_changepwd).performClick();
		assertEquals("/artist_admin/changepwd.aspx", waitForStartedActivity().getStringExtra("url"));
		a.findViewById(R.id.topbariv).performClick();
		menu.findViewById(R.id.item_topbarmenu_changeproxy).performClick();
		assertEquals(ProxylistActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.topbariv).performClick();
		menu.findViewById(R.id.item_topbarmenu_exit).performClick();
		// Logging out starts LoginlistActivity for result with request code 100, resets the
		// screen's userid to "0" and hides both red dots.
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginlistActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(100, login.requestCode);
		assertEquals("0", a.getUserid());
		waitFor(() -> a.findViewById(R.id.newmsghudong).getVisibility() == View.GONE
				&& a.findViewById(R.id.newmsgyishu).getVisibility() == View.GONE);
	}

	@Test
	public void newVersionIsDownloadedAndBackTwiceLeaves() throws Exception {
		saveSite();
		// A server version of "2.0" brings up the update dialog, whose negative button starts the
		// download here.
		WebServiceServer.setAppVersion("2.0");
		clickDialogButtonLater(DialogInterface.BUTTON_NEGATIVE);
		IndexActivity a = start(IndexActivity.class, new Intent(app, IndexActivity.class));
		Intent install = waitForStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the saved file, which must match the served package in
		// length; the process is then killed.
		assertEquals(new File("stubs/data/download/artist.apk").length(), new File(install.getData().getPath()).length());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// The first back press only toasts and the second finishes; this relies on the base class
		// resetting the static exit time each test.
		a.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());

		// a download that cannot be saved (a folder is in the way) still closes its progress dialog
		Dialog done = ShadowDialog.getLatestDialog();
		File apk = new File(install.getData().getPath());
		assertTrue(apk.delete() && new File(apk, "x").mkdirs());
		clickDialogButtonLater(DialogInterface.BUTTON_NEGATIVE);
		start(IndexActivity.class, new Intent(app, IndexActivity.class));
		// done is the first download's dialog, so this waits for a newer ProgressDialog that is
		// already dismissed after the failed save.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog() != done
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void proxyListTapSwitchesAccount() throws Exception {
		saveSite();
		ProxylistActivity p = start(ProxylistActivity.class, new Intent(app, ProxylistActivity.class));
		ListView list = p.findViewById(R.id.proxylist);
		waitFor(() -> list.getChildCount() == 1 && logoLoaded(list.getChildAt(0).findViewById(R.id.imageView1)));
		assertEquals("李四画室", text(p, R.id.tvbyname));
		// Tapping a proxy row asks to switch account, passing ischange "1" for result.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("1", shadowOf(p).getNextStartedActivityForResult().intent.getStringExtra("ischange"));
	}

	@Test
	public void platformMenuShowsNewestNoticeRedDotsAndOpensPages() throws Exception {
		saveSite();
		MyApplication.NEWMSG_GUANWANGTONGZHI = true;
		MyApplication.NEWMSG_WODEDINGYUE = true;
		PtActivity a = start(PtActivity.class, new Intent(app, PtActivity.class));
		TextView notice = a.findViewById(R.id.newtz);
		// The newest notice shows in red, 0xffff0000, while NEWMSG_GUANWANGTONGZHI is set.
		waitFor(() -> "官网新增作品推广功能".equals(notice.getText().toString()) && notice.getCurrentTextColor() == 0xffff0000
				&& a.findViewById(R.id.newmsgdingyue).getVisibility() == View.VISIBLE);
		MyApplication.NEWMSG_GUANWANGTONGZHI = false;
		// Clearing the flag alone turns the text black, so the running screen rereads it.
		waitFor(() -> notice.getCurrentTextColor() == 0xff000000);
		notice.performClick();
		assertEquals("/artist_admin/noticelist.aspx", waitForStartedActivity().getStringExtra("url"));
		a.findViewById(R.id.dingyue).performClick();
		assertEquals("/artist_admin/website/dingyue.aspx", waitForStartedActivity().getStringExtra("url"));
	}

	/** Asks the web service directly, to see what the app left there. */
	static JSONObject soap(String method, String... kv) throws Exception {
		// kv holds names and values in turn, e.g. "userid", "1"; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		Map<String, String> p = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		String r = WebService.executeWebService(method, p);
		// A reply starting with "<" is XML and the first element of its converted list is parsed;
		// anything else is parsed as JSON directly.
		return r.startsWith("<") ? new JSONObject(WebService.convertXMLToList(r).get(0)) : new JSONObject(r);
	}
}
