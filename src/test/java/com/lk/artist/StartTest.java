/*
 * Each test stores a login with saveLogin, builds an activity or service with Robolectric and
 * follows what it starts. InitActivity's result goes either to the next screen or back to a caller
 * with request code 300 and an "ischange" extra. State is checked in two places: the "userInfo"
 * shared preferences the app writes, and MyApplication's static fields. The later tests call
 * WebService directly to pin down its retry, empty-answer and XML-to-rows behaviour.
 */
package com.lk.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.lk.artist.common.ParseDeepLinkActivity;
import com.lk.systemlibrary.uitl.MyApplication;
import com.lk.systemlibrary.uitl.ServiceNews;
import com.lk.systemlibrary.uitl.WebService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Start, account switch, deep link, new-message polling, SOAP calls. */
public class StartTest extends AppTestBase {

	private SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; the name must match the file the app saves the login to.
		return app.getSharedPreferences("userInfo", 0);
	}

	/**
	 * Builds the parameter map executeWebService takes; HashMap keeps no parameter order.
	 */
	private static Map<String, String> login(String logid, String pwd) {
		Map<String, String> p = new HashMap<>();
		p.put("logid", logid);
		p.put("pwd", pwd);
		return p;
	}

	@Test
	public void startRefreshesLoginThenOpensWebviewAndNews() {
		saveLogin();
		Robolectric.buildActivity(InitActivity.class).setup();
		assertEquals(WebviewActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
		assertEquals("张三", prefs().getString("username", ""));
		// After start-up, the preferences hold the name and expiry that the service returned for
		// the stored login.
		assertEquals("2030-12-31", prefs().getString("expire", ""));
		assertEquals("13800138000", MyApplication.LOGID_APPLICATION);
		// The news service is started after the next activity, so the test polls until a service
		// start is queued.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(ServiceNews.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void startLogsOutWhenUserUnknownAndToastsOffline() {
		saveLogin();
		// A wrong password makes start-up drop the login: userid is removed and the static user id
		// becomes "0", yet WebviewActivity still opens.
		prefs().edit().putString("pwd", "wrong").commit();
		Robolectric.buildActivity(InitActivity.class).setup();
		assertEquals(WebviewActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
		assertFalse(prefs().contains("userid"));
		assertEquals("0", MyApplication.USERID_APPLICATION);

		// Stores the login again, since the first half removed it; offline, start-up keeps the
		// login and only shows the network toast.
		saveLogin();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(InitActivity.class).setup();
		assertEquals(WebviewActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
		waitFor(() -> "网络异常，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", prefs().getString("userid", ""));
	}

	@Test
	public void proxyTapSwitchesAccountAndOpensIndex() throws Exception {
		saveLogin();
		Activity proxy = Robolectric.buildActivity(ProxylistActivity.class).setup().get();
		ListView list = proxy.findViewById(R.id.proxylist);
		// The proxy list fills its adapter asynchronously, so the tap waits for it.
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The tap does not switch the account directly; it starts InitActivity for a result with
		// request code 300.
		ShadowActivity.IntentForResult check = shadowOf(proxy).getNextStartedActivityForResult();
		assertEquals(300, check.requestCode);
		// InitActivity switches to the tapped account, saves its userid and sld, and finishes with
		// code 300 and ischange "1".
		Activity init = launch(check.intent);
		waitFor(init::isFinishing);
		assertEquals(300, shadowOf(init).getResultCode());
		assertEquals("1", shadowOf(init).getResultIntent().getStringExtra("ischange"));
		assertEquals("2", prefs().getString("userid", ""));
		assertEquals("lisi", prefs().getString("sld", ""));
		// Handing that result back to the proxy list makes it open IndexActivity.
		shadowOf(proxy).receiveResult(check.intent, 300, shadowOf(init).getResultIntent());
		assertEquals(IndexActivity.class.getName(), shadowOf(proxy).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deepLinkOpensWebviewWhichChecksTheAccount() throws Exception {
		saveLogin();
		Activity link = Robolectric.buildActivity(ParseDeepLinkActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://app.gallery.example/webview?url=|artist_admin|index.aspx&logid=13900139000&pwd=654321"))).setup().get();
		// The link is rewritten into the app's own html scheme with the same query and sent to
		// WebviewActivity.
		Intent web = shadowOf(link).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("html://com.baiyi.webview?url=|artist_admin|index.aspx&logid=13900139000&pwd=654321", web.getDataString());

		Activity shell = launch(web);
		waitFor(() -> shell.findViewById(R.id.wv_frag) != null);
		// The | separators in the url parameter end up as encoded slashes (%2F) in the loaded page
		// URL.
		assertTrue(shadowOf((WebView) shell.findViewById(R.id.wv_frag)).getLastLoadedUrl().contains("artist_admin%2Findex.aspx"));
		// The shell has the account checked with ischange "0"; InitActivity answers with "0" and
		// saves the link's logid.
		ShadowActivity.IntentForResult check = shadowOf(shell).getNextStartedActivityForResult();
		assertEquals(300, check.requestCode);
		assertEquals("0", check.intent.getStringExtra("ischange"));
		Activity init = launch(check.intent);
		waitFor(init::isFinishing);
		assertEquals(300, shadowOf(init).getResultCode());
		assertEquals("0", shadowOf(init).getResultIntent().getStringExtra("ischange"));
		assertEquals("13900139000", prefs().getString("logid", ""));
	}

	@Test
	public void newsServiceSetsRedDotFlags() {
		saveLogin();
		// The test waits for the service to clear WODEDINGYUE, which it takes as the sign that one
		// poll finished; the other three start false so that setting them can be seen.
		MyApplication.NEWMSG_NEWMSG = MyApplication.NEWMSG_GUANZHONGHUDONG = MyApplication.NEWMSG_GUANWANGTONGZHI = false;
		MyApplication.NEWMSG_WODEDINGYUE = true;
		ServiceNews service = Robolectric.buildService(ServiceNews.class).create().get();
		waitFor(() -> !MyApplication.NEWMSG_WODEDINGYUE);
		assertTrue(MyApplication.NEWMSG_NEWMSG);
		assertTrue(MyApplication.NEWMSG_GUANZHONGHUDONG);
		assertTrue(MyApplication.NEWMSG_GUANWANGTONGZHI);
		// logged out, the polling thread left running asks nothing more
		service.getSharedPreferences("userInfo", 0).edit().clear().commit();
	}

	@Test
	public void soapCallReadsDatarows() {
		// convertXMLToList turns the SOAP answer into one map per datarow element, with child
		// element names as keys.
		ArrayList<HashMap<String, Object>> rows = WebService.convertXMLToList(
				WebService.executeWebService("GetUserInfo", login("13900139000", "654321")));
		assertEquals(1, rows.size());
		assertEquals("李四", rows.get(0).get("name"));
		assertEquals("2", rows.get(0).get("artistID"));
	}

	@Test
	public void soapFaultIsRetriedThenNullAndEmptyAnswerIsNot() {
		long start = System.currentTimeMillis();
		assertNull(WebService.executeWebService("NoSuchMethod", login("13800138000", "123456")));
		// An unknown method gives null only after at least 500 ms, which shows the call was
		// retried after a delay.
		assertTrue(System.currentTimeMillis() - start >= 500);
		// A rejected login comes back as an empty string, not null.
		assertEquals("", WebService.executeWebService("GetUserInfo", login("13800138000", "bad")));
	}

	@Test
	public void convertXMLToListOnOddXml() {
		// Null and empty input give null, while a datatable with no rows gives an empty list.
		assertNull(WebService.convertXMLToList(null));
		assertNull(WebService.convertXMLToList(""));
		assertEquals(0, WebService.convertXMLToList("<datatable></datatable>").size());
		ArrayList<HashMap<String, Object>> rows = WebService.convertXMLToList(
				"<datatable><total>2</total><datarow><a>1</a><b/></datarow>\n<datarow><a>2</a><b>x</b></datarow></datatable>");
		assertEquals(2, rows.size());
		assertEquals("1", rows.get(0).get("a"));
		// Elements outside datarow, such as total, are not read; an empty element like <b/> gives
		// its key a null value.
		assertTrue(rows.get(0).containsKey("b"));
		assertNull(rows.get(0).get("b"));
		assertFalse(rows.get(0).containsKey("total"));
		assertEquals("x", rows.get(1).get("b"));
		// A truncated trailing row is dropped and the complete first row is kept, so the size is
		// 1.
		assertEquals(1, WebService.convertXMLToList("<datatable><datarow><a>1</a></datarow><datarow><a>").size());
	}
}
