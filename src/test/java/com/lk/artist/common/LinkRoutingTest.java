/*
 * Checks how the WebviewActivity shell routes links tapped in its page: which ones the WebView
 * loads itself, which start an Intent, and which start an activity for a result, plus what the
 * shell loads once a result returns. open() builds a logged-in shell on the products page before
 * each test. forResult and started tap a link and then read the next activity from Robolectric's
 * shadow, so each test reads routed intents in tap order. Results go back through receiveResult,
 * and url and pages give the page state afterwards.
 */
package com.lk.artist.common;

import static com.lk.artist.WebShellTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.daldeto.editor.EditorActivity;
import com.lk.artist.AppTestBase;
import com.lk.artist.ProductActivity;
import com.lk.artist.R;
import com.lk.artist.SendsmsActivity;
import com.lk.artist.WebviewActivity;
import com.lk.photo.activity.QuickPublishActivity;
import com.lk.systemlibrary.uitl.CommonTool;
import com.lk.systemlibrary.uitl.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class LinkRoutingTest extends AppTestBase {
	/**
	 * The shell under test, rebuilt by open() before each test.
	 */
	private WebviewActivity a;

	@Before
	public void open() {
		// Login, artist id and old URL are static fields, so they are reset before the shell is
		// built; the id "1" is what editorLink expects in the artistid extra.
		saveLogin();
		MyApplication.ARTISTID_APPLICATION = "1";
		CommonTool.WEBVIEW_OLDURL = "";
		a = shell(pageIntent("/artist_admin/website/products.aspx", "0"));
		drain(a);
	}

	/**
	 * Requires tap to return true, then gives the next activity started for a result, or null when
	 * none was started since the last read; repeatedClickIgnored depends on that null.
	 */
	private IntentForResult forResult(String link) {
		assertTrue(tap(a, link));
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private Intent started(String link) {
		assertTrue(tap(a, link));
		return shadowOf(a).getNextStartedActivity();
	}

	// the editor link opens EditorActivity; its saved text goes back into the page
	@Test
	public void editorLink() throws Exception {
		// The c value is still percent-encoded in the script call asserted below, so it is not
		// decoded on the way back to the page.
		IntentForResult ed = forResult("html://com.baiyi.editor?id=intro&t=0&c=%3Cp%3E%E4%BD%A0%E5%A5%BD%3C%2Fp%3E");
		// Editor links use request code 2; quickpublish and productedit links use 3.
		assertEquals(2, ed.requestCode);
		assertEquals(EditorActivity.class.getName(), ed.intent.getComponent().getClassName());
		assertEquals("1", ed.intent.getStringExtra("artistid"));
		Activity editor = launch(ed.intent);
		editor.findViewById(R.id.tv_right).performClick();
		assertEquals(2, shadowOf(editor).getResultCode());
		// The editor's result code 2 is fed back, and the shell loads setAppeditorValue with the
		// id, the text and t, in that order.
		shadowOf(a).receiveResult(ed.intent, 2, shadowOf(editor).getResultIntent());
		assertEquals("javascript:setAppeditorValue('intro','%3Cp%3E%E4%BD%A0%E5%A5%BD%3C%2Fp%3E','0');", url(a));
	}

	@Test
	public void routingTable() {
		// about:blank and a same-site page both return false, so the WebView loads them itself and
		// no page is pushed, leaving one page.
		assertFalse(shadowOf(top(a)).getWebViewClient().shouldOverrideUrlLoading(top(a), "about:blank"));
		assertFalse(shadowOf(top(a)).getWebViewClient().shouldOverrideUrlLoading(top(a), M + "/zhangsan"));
		assertEquals(1, pages(a).size());
		// Phone, SMS, weibo and share links all leave the app as ACTION_VIEW with the link,
		// unchanged, as data.
		for (String link : new String[] { "tel:13800138000", "sms:13800138000", "sinaweibo://share", "http://s.jiathis.com/?u=x" }) {
			Intent i = started(link);
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals(Uri.parse(link), i.getData());
		}
		Intent view = started("html://com.baiyi.view?t=1&c=hello");
		assertEquals(SendsmsActivity.class.getName(), view.getComponent().getClassName());
		assertEquals("html://com.baiyi.view?t=1&c=hello", view.getDataString());
		// The default of true would mask a missing extra, so this proves needlogin is set to
		// false.
		assertFalse(view.getBooleanExtra("needlogin", true));

		// Only the keys in the link are copied: the second link has no eid, so eid reads null.
		IntentForResult qp = forResult("html://com.baiyi.quickpublish?eid=7&etype=2");
		assertEquals(3, qp.requestCode);
		assertEquals(QuickPublishActivity.class.getName(), qp.intent.getComponent().getClassName());
		assertEquals("7", qp.intent.getStringExtra("eid"));
		assertEquals("2", qp.intent.getStringExtra("etype"));
		qp = forResult("html://com.baiyi.quickpublish?ptype=3&type1=1");
		assertEquals("3", qp.intent.getStringExtra("ptype"));
		assertEquals("1", qp.intent.getStringExtra("type1"));
		assertNull(qp.intent.getStringExtra("eid"));

		// The author value arrives percent-decoded, as the expected 张三 shows.
		IntentForResult pe = forResult("html://com.baiyi.productedit?pid=5&aid=1&type1=2&signartistid=3&author=%E5%BC%A0%E4%B8%89");
		assertEquals(3, pe.requestCode);
		assertEquals(ProductActivity.class.getName(), pe.intent.getComponent().getClassName());
		assertEquals("5|1|2|3|张三", pe.intent.getStringExtra("pid") + "|" + pe.intent.getStringExtra("aid") + "|"
				+ pe.intent.getStringExtra("type1") + "|" + pe.intent.getStringExtra("signartistid") + "|" + pe.intent.getStringExtra("author"));

		// a key with an empty value, or with none, is passed on empty
		assertEquals("", forResult("html://com.baiyi.productedit?pid=2&aid=1&type1=1&signartistid=&author=张三").intent.getStringExtra("signartistid"));
		assertEquals("", forResult("html://com.baiyi.quickpublish?ptype=&type1=1").intent.getStringExtra("ptype"));
		assertEquals("", forResult("html://com.baiyi.editor?id=note&t=").intent.getStringExtra("t"));
		assertEquals("", forResult("html://com.baiyi.editor?id=note&t").intent.getStringExtra("t"));
		// A bare key without '=' does not shift the next pair: ptype still reads 3.
		assertEquals("3", forResult("html://com.baiyi.quickpublish?eid&ptype=3&type1=1").intent.getStringExtra("ptype"));
		assertEquals("", forResult("html://com.baiyi.productedit?pid=2&aid&type1=1").intent.getStringExtra("aid"));

		// The pay page opens a new WebviewActivity with the full link as url and islogin "1",
		// instead of loading in place.
		Intent pay = started(M + "/artist_admin/applyVipWebsitepay.aspx?v=1");
		assertEquals(WebviewActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(M + "/artist_admin/applyVipWebsitepay.aspx?v=1", pay.getStringExtra("url"));
		assertEquals("1", pay.getStringExtra("islogin"));

		// Unlike the direct shouldOverrideUrlLoading call, a tap pushes a second page and shows
		// the link there.
		assertTrue(tap(a, M + "/zhangsan"));
		assertEquals(2, pages(a).size());
		assertEquals(M + "/zhangsan", url(a));
	}

	@Test
	public void repeatedClickIgnored() {
		String edit = "html://com.baiyi.productedit?pid=5&aid=1";
		IntentForResult pe = forResult(edit);
		// While the first edit awaits its result, the same link starts nothing.
		assertNull(forResult(edit));
		shadowOf(a).receiveResult(pe.intent, Activity.RESULT_CANCELED, null);
		// Any result, even a cancel, releases the link.
		assertNotNull(forResult(edit));
		// Phone and editor links are not held back on a repeat.
		assertNotNull(started("tel:10086"));
		assertNotNull(started("tel:10086"));
		assertNotNull(forResult("html://com.baiyi.editor?id=a&t=0"));
		assertNotNull(forResult("html://com.baiyi.editor?id=a&t=0"));
		tap(a, M + "/zhangsan");
		// The edit started above still has no result, yet after moving to another page the link
		// starts again.
		assertNotNull(forResult(edit));
	}

	@Test
	public void activityResults() {
		// With CAMERA granted, captureCode starts an activity for a result at once, read on the
		// next line.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		bridge(a).captureCode("9");
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(scan, Activity.RESULT_CANCELED, null);
		// A cancelled scan leaves the products page in place.
		assertEquals(M + "/artist_admin/website/products.aspx", url(a));

		String[] links = { "html://com.baiyi.productedit?pid=1", "html://com.baiyi.quickpublish?ptype=1" };
		// Code 4 leads to ptype.aspx with the result's type1 (2 here); the quickpublish result
		// carries no type1, yet type1=1 follows.
		shadowOf(a).receiveResult(forResult(links[0]).intent, 4, new Intent().putExtra("type1", "2"));
		// The page change is asserted only after the main looper has been advanced by 100 ms.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(M + "/artist_admin/website/ptype.aspx?type1=2", url(a));
		shadowOf(a).receiveResult(forResult(links[1]).intent, 4, new Intent());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(M + "/artist_admin/website/ptype.aspx?type1=1", url(a));
		// Code 5 leads to signartist.aspx.
		shadowOf(a).receiveResult(forResult(links[0]).intent, 5, new Intent());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(M + "/artist_admin/website/signartist.aspx", url(a));
		// One start page plus the three result pages makes 4.
		assertEquals(4, pages(a).size());
		shadowOf(a).receiveResult(forResult(links[1]).intent, Activity.RESULT_OK, new Intent().putExtra("result", "1"));
		// RESULT_OK with result "1" calls reloadpage() in the current page, with no looper wait.
		assertEquals("javascript:reloadpage();", url(a));
		tap(a, M + "/zhangsan");
		shadowOf(a).receiveResult(forResult(links[0]).intent, Activity.RESULT_CANCELED, null);
		// After moving to another page, a cancelled edit leaves that page shown.
		assertEquals(M + "/zhangsan", url(a));
	}
}
