/*
 * Drives the member-centre, card list, card sending and promotion screens under Robolectric
 * against WebServiceServer, checking both what each screen starts or shows and what it left on the
 * server. WeChat and QQ shares are seen as log lines under the WXAPI and Tencent tags, which
 * shared() polls until one holds every expected part. Promotion counts are read from the server's
 * private table map by shareCount(). Each test first calls login() so preferences and
 * MyApplication.USERID_APPLICATION name the same user.
 */
package com.lk.artist;

import static com.lk.artist.DashboardTest.soap;
import static com.lk.artist.DashboardTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lk.artist.common.FenxiangActivity;
import com.lk.systemlibrary.uitl.CommonTool;
import com.lk.systemlibrary.uitl.FenXiang;
import com.lk.systemlibrary.uitl.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import standin.WebServiceServer;

/** GwyyActivity, CardlistActivity, SendsmsActivity and FenxiangActivity. */
public class CardsShareTest extends AppTestBase {

	/**
	 * Screens built with DashboardTest.start sit in a static list there; pausing and clearing it
	 * keeps them from running into the next test.
	 */
	@After
	public void stopScreens() {
		DashboardTest.stopStarted();
	}

	/**
	 * The application copied preferences into MyApplication statics when it started, before this
	 * runs, so USERID_APPLICATION is set by hand too. The short URL written here is what card
	 * shares put on the site line.
	 */
	private void login(String userid) {
		saveLogin();
		app.getSharedPreferences("userInfo", 0).edit().putString("userid", userid).putString("artistid", userid)
				.putString("shorturl", "http://artist.example:18080/zhangsan").putString("logo", "zhangsan.png").commit();
		MyApplication.USERID_APPLICATION = userid;
	}

	/** Lets the app run until a share SDK stand-in has logged a share holding all the given parts. */
	private static String shared(String tag, String... parts) {
		// Array cell so the lambda can hand the match out; when several log items match, the last
		// one in the log is kept.
		String[] found = new String[1];
		waitFor(() -> {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
				boolean all = true;
				for (String p : parts) {
					// Every part must appear in the same message, in any order.
					all &= item.msg.contains(p);
				}
				if (all) {
					found[0] = item.msg;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Id 1 has two seeded cards, as the card list test shows, so the send-cards tile opens the
	 * card list.
	 */
	@Test
	public void memberCentreTilesAndSendCardsOpenCardList() throws Exception {
		login("1");
		GwyyActivity a = start(GwyyActivity.class, new Intent(app, GwyyActivity.class));
		a.findViewById(R.id.guanwangtuiguang).performClick();
		assertEquals("/artist_admin/website/websiteRecommend.aspx", waitForStartedActivity().getStringExtra("url"));
		a.findViewById(R.id.mingpianfasong).performClick();
		assertEquals(CardlistActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sendCardsWithOneOrNoCardOrOffline() throws Exception {
		// Id 2 holds a single card and still reaches the card list.
		login("2");
		GwyyActivity a = start(GwyyActivity.class, new Intent(app, GwyyActivity.class));
		a.findViewById(R.id.mingpianfasong).performClick();
		assertEquals(CardlistActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());

		// Id 3 has no card, so a dialog comes up; the button queued here opens the card editor
		// page with islogin "1".
		login("3");
		clickDialogButtonLater(DialogInterface.BUTTON_NEGATIVE);
		a.findViewById(R.id.mingpianfasong).performClick();
		Intent editor = waitForStartedActivity();
		assertEquals("/artist_admin/cardEdit.aspx", editor.getStringExtra("url"));
		assertEquals("1", editor.getStringExtra("islogin"));

		// With no active network no screen starts; waitFor(() -> true) skips its loop and idles
		// the main looper once, so a start posted by the tap would already be recorded.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		clickDialogButtonLater(DialogInterface.BUTTON_POSITIVE);
		a.findViewById(R.id.mingpianfasong).performClick();
		waitFor(() -> true);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void cardListEditsSendsAndDeletesCards() throws Exception {
		login("1");
		CardlistActivity a = start(CardlistActivity.class, new Intent(app, CardlistActivity.class));
		ListView list = a.findViewById(R.id.listView1);
		// Waits for rows to be laid out and for both cards in the adapter, because the row views
		// are tapped next.
		waitFor(() -> list.getChildCount() > 0 && list.getAdapter().getCount() == 2);
		View row = list.getChildAt(0);
		// findViewById on the activity finds the first row's fields, so these checks read card 1.
		assertEquals("张三", text(a, R.id.name));
		assertEquals("北京市海淀区中关村大街1号", text(a, R.id.addressstr));
		assertEquals("http://zhangsan.artist.example:18080", text(a, R.id.websitestr));
		row.findViewById(R.id.edit).performClick();
		assertEquals("/artist_admin/cardEdit.aspx?id=1", waitForStartedActivity().getStringExtra("url"));
		row.findViewById(R.id.send).performClick();
		Intent send = waitForStartedActivity();
		assertEquals(SendsmsActivity.class.getName(), send.getComponent().getClassName());
		assertEquals("1", send.getStringExtra("cardid"));

		row.findViewById(R.id.del).performClick();
		// Once card 1 is gone the only row left is the second card; the server count then drops to
		// 1.
		waitFor(() -> list.getAdapter().getCount() == 1 && "院长".equals(text(a, R.id.position)));
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", soap("GetCardCount", "userid", "1").getString("count"));
		list.getChildAt(0).findViewById(R.id.del).performClick();
		// Deleting the last card returns to GwyyActivity and leaves the server count at 0.
		assertEquals(GwyyActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
		assertEquals("0", soap("GetCardCount", "userid", "1").getString("count"));
		waitFor(() -> list.getChildCount() == 0);
	}

	/**
	 * The h1200dp screen is tall enough that both rows are laid out together, so row 1 can be
	 * tapped before any reply arrives.
	 */
	@Test
	@Config(qualifiers = "h1200dp")
	public void secondRowDeletedBeforeTheFirstReplyIsShownRemovesItsOwnCard() throws Exception {
		login("1");
		CardlistActivity a = start(CardlistActivity.class, new Intent(app, CardlistActivity.class));
		ListView list = a.findViewById(R.id.listView1);
		waitFor(() -> list.getChildCount() == 2);
		list.getChildAt(0).findViewById(R.id.del).performClick();
		// the second tap comes while the first reply waits for the main thread
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			sleep(20);
		}
		// GwyyActivity starting means both cards are gone, as after the last delete above, so the
		// second tap removed its own card and not card 1 again.
		list.getChildAt(1).findViewById(R.id.del).performClick();
		assertEquals(GwyyActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cardTextIsBuiltAndSentByWeChatSmsAndQq() throws Exception {
		login("1");
		SendsmsActivity a = start(SendsmsActivity.class, new Intent(app, SendsmsActivity.class).putExtra("cardid", "1"));
		// The address is the last line of the built text, so seeing it means the card has loaded.
		waitFor(() -> text(a, R.id.sendcontent).contains("地址"));
		assertEquals("【张三名片】\n职位:书法家\n固话:010-62345678\n传真:010-62345679\n手机:13800138000\nQQ:10001\n微信:zhangsan_art"
				+ "\n微博:@张三书画\n邮箱:zhangsan@artist.example\n官网:http://zhangsan.artist.example:18080\n单位:张三书画工作室"
				+ "\n地址:北京市海淀区中关村大街1号", text(a, R.id.sendcontent));
		a.findViewById(R.id.weixin).performClick();
		// The WeChat share carries the short URL saved at login on the site line, though the
		// screen shows the card's own site; the trailing newline pins the whole line.
		shared("WXAPI", "friends", "title=名片", "text=【张三名片】", "官网:http://artist.example:18080/zhangsan\n");
		a.findViewById(R.id.sms).performClick();
		Intent sms = waitForStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").contains("官网:http://artist.example:18080/zhangsan\n"));
		a.findViewById(R.id.qq).performClick();
		// The started intent wraps the QQ one in EXTRA_INTENT; that inner intent targets the QQ
		// package with the same text as the SMS body.
		Intent qq = waitForStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.tencent.mobileqq", qq.getComponent().getPackageName());
		assertEquals(sms.getStringExtra("sms_body"), qq.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Builds a deep link for SendsmsActivity with URL-encoded titles, content, url and picture;
	 * type picks the channel, and a logid and pwd with an empty type make the screen check the
	 * login first.
	 */
	private Intent link(String type, String logid, String pwd) throws Exception {
		String u = "html://com.baiyi.view?id=&title=" + URLEncoder.encode("推荐", "UTF-8") + "&fx_title="
				+ URLEncoder.encode("张三书画", "UTF-8") + "&content=" + URLEncoder.encode("【张三书画】欢迎访问baiyiwebsite", "UTF-8")
				+ "&url=" + URLEncoder.encode("http://zhangsan.artist.example:18080/", "UTF-8") + "&fxtype=1&type=" + type
				+ "&fx_pic=" + URLEncoder.encode(CommonTool.MobileUrl() + "/upload/head/zhangsan.png", "UTF-8")
				+ "&browser=&logid=" + logid + "&pwd=" + pwd;
		return new Intent(null, Uri.parse(u), app, SendsmsActivity.class).putExtra("needlogin", false);
	}

	@Test
	public void linkTypesSendAtOnceAndLoggedInLinkChecksUserFirst() throws Exception {
		login("1");
		// Entry type-1 gives the log tag and the text to find; type 3 is SMS and is checked by its
		// started intent instead.
		String[] expected = { "WXAPI friends", "Tencent share to QQ ", "sms", "WXAPI moments", "Tencent share to Qzone" };
		for (int type = 1; type <= 5; type++) {
			SendsmsActivity a = start(SendsmsActivity.class, link("" + type, "", ""));
			assertTrue(a.isFinishing());
			// Splitting at the first space only keeps the rest intact, e.g. "Tencent share to QQ "
			// gives "Tencent" and "share to QQ " with its trailing space.
			String[] e = expected[type - 1].split(" ", 2);
			if (type == 3) {
				assertEquals("vnd.android-dir/mms-sms", waitForStartedActivity().getType());
			} else {
				shared(e[0], e[1], "http://zhangsan.artist.example:18080/", "title=张三书画");
			}
		}
		SendsmsActivity a = start(SendsmsActivity.class, link("", "13800138000", "123456"));
		// Nothing is shown until this check, started for result with request code 300 and ischange
		// "0", answers.
		IntentForResult check = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(300, check.requestCode);
		assertEquals("0", check.intent.getStringExtra("ischange"));
		// Answering with ischange "0" fills the screen: the token ending the content becomes the
		// url minus its trailing slash, and the link's title goes to the title bar.
		shadowOf(a).receiveResult(check.intent, 300, new Intent().putExtra("ischange", "0"));
		assertEquals("【张三书画】欢迎访问http://zhangsan.artist.example:18080", text(a, R.id.sendcontent));
		assertEquals("推荐", text(a, R.id.tv_title));
	}

	@Test
	public void contentFromExtrasShownAndUnknownCardFails() throws Exception {
		login("1");
		SendsmsActivity a = start(SendsmsActivity.class, new Intent(app, SendsmsActivity.class).putExtra("content", "【展讯】春季书画展"));
		assertEquals("【展讯】春季书画展", text(a, R.id.sendcontent));
		// A link carrying only content shows that content too.
		Uri onlyContent = Uri.parse("html://com.baiyi.view?content=" + URLEncoder.encode("【展讯】秋季书画展", "UTF-8"));
		assertEquals("【展讯】秋季书画展", text(start(SendsmsActivity.class, new Intent(null, onlyContent, app, SendsmsActivity.class)), R.id.sendcontent));
		// Card 99 does not exist; the positive button of the dialog that follows is queued first,
		// and the screen finishes after it.
		clickDialogButtonLater(DialogInterface.BUTTON_POSITIVE);
		SendsmsActivity b = start(SendsmsActivity.class, new Intent(app, SendsmsActivity.class).putExtra("cardid", "99"));
		waitFor(b::isFinishing);
	}

	/** How often the stand-in has counted a product's promotion (fenxiang_artistcount). */
	@SuppressWarnings("unchecked")
	private static String shareCount(String productid) {
		try {
			// Reads the private static table map by reflection, so get(null) needs no instance; a
			// missing shares table or product row counts as "0".
			Field f = WebServiceServer.class.getDeclaredField("db");
			f.setAccessible(true);
			for (Map<String, String> row : ((Map<String, List<Map<String, String>>>) f.get(null)).getOrDefault("shares", List.of())) {
				if (row.get("productid").equals(productid)) {
					return row.get("count");
				}
			}
			return "0";
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets iscount "1" with artistid and productid, so each share also counts for product 5 on the
	 * server; imgdefault is the picture QQ shares fall back to below.
	 */
	private Intent promotion(String img) {
		return new Intent(app, FenxiangActivity.class).putExtra("title", "张三书画·山水").putExtra("content", "行书山水")
				.putExtra("imgdefault", CommonTool.MobileUrl() + "/images/phoneindex/logo.png").putExtra("img", img)
				.putExtra("url", "http://zhangsan.artist.example:18080/product.aspx?id=5").putExtra("iscount", "1")
				.putExtra("artistid", "1").putExtra("productid", "5");
	}

	@Test
	public void productPromotionToWeChatFriendsIsTaggedAndCounted() throws Exception {
		login("1");
		FenxiangActivity a = start(FenxiangActivity.class, promotion(CommonTool.MobileUrl() + "/upload/head/zhangsan.png"));
		a.findViewById(R.id.weixin).performClick();
		assertTrue(a.isFinishing());
		// A WeChat-friends promotion appends #app-friend to the url, and the screen has already
		// finished once the share is sent.
		String msg = shared("WXAPI", "friends", "url=http://zhangsan.artist.example:18080/product.aspx?id=5#app-friend");
		// No "thumb 0 bytes" means a thumbnail went with the share.
		assertTrue(msg, msg.contains("title=张三书画·山水") && !msg.contains("thumb 0 bytes"));
		waitFor(() -> "1".equals(shareCount("5")));
	}

	@Test
	public void weChatSceneFollowsEachShareAndAFailedThumbnailFallsBackToTheIcon() throws Exception {
		login("1");
		FenXiang fx = new FenXiang();
		Activity a = start(FenxiangActivity.class, promotion(""));
		String url = "http://zhangsan.artist.example:18080/";
		// The last argument picks the scene: "1" sends to moments and "0" to friends, for text and
		// page shares alike.
		fx.WeiXin_Text(a, "展讯", "春季书画展", "1");
		shared("WXAPI", "moments", "text=春季书画展");
		// An image the server cannot supply still yields a non-empty thumbnail.
		fx.WeiXin(a, "张三书画", "行书", url, "0", CommonTool.MobileUrl() + "/upload/head/none.png", "");
		String msg = shared("WXAPI", "friends", "title=张三书画");
		assertTrue(msg, !msg.contains("thumb 0 bytes"));
		fx.WeiXin(a, "李四画室", "山水", url, "1", "", "");
		shared("WXAPI", "moments", "title=李四画室");
		fx.WeiXin_Text(a, "展讯", "秋季书画展", "0");
		shared("WXAPI", "friends", "text=秋季书画展");
	}

	@Test
	public void eachChannelTagsTheUrlAndPlainPageShareDoesNot() throws Exception {
		login("1");
		// The url starts with "=" so "url" + url and "targetUrl" + url read as the logged fields.
		String url = "=http://zhangsan.artist.example:18080/product.aspx?id=5";
		String logo = CommonTool.MobileUrl() + "/images/phoneindex/logo.png";
		start(FenxiangActivity.class, promotion("")).findViewById(R.id.weixinpyq).performClick();
		// Moments shares tag the url with #app-weichat.
		shared("WXAPI", "moments", "url" + url + "#app-weichat");
		start(FenxiangActivity.class, promotion(CommonTool.MobileUrl() + "/upload/head/zhangsan")).findViewById(R.id.qq).performClick();
		// QQ shares use #app-cqq, the comma ending the field; this image path is replaced by the
		// default logo.
		shared("Tencent", "share to QQ ", "targetUrl" + url + "#app-cqq,", "imageUrl=" + logo);
		start(FenxiangActivity.class, promotion("")).findViewById(R.id.qqzone).performClick();
		// Qzone shares use #app-qzone.
		shared("Tencent", "share to Qzone", "targetUrl" + url + "#app-qzone,");
		// All three promotion shares counted gives 3 for product 5.
		waitFor(() -> "3".equals(shareCount("5")));
		// A page share without iscount or productid keeps its url untagged, as the check up to the
		// comma shows.
		start(FenxiangActivity.class, new Intent(app, FenxiangActivity.class).putExtra("title", "李四画室")
				.putExtra("url", "http://lisi.artist.example:18080/").putExtra("img", "")).findViewById(R.id.qq).performClick();
		shared("Tencent", "share to QQ ", "title=李四画室", "targetUrl=http://lisi.artist.example:18080/,");
		// no image from the page: the default one is shared
		start(FenxiangActivity.class, promotion(null).putExtra("title", "无图")).findViewById(R.id.qq).performClick();
		shared("Tencent", "share to QQ ", "title=无图", "imageUrl=" + logo);
	}
}
