/*
 * Runs the login, registration and password-recovery screens against standin.WebServiceServer,
 * checking the outcome through toasts, alert dialogs, activity result codes and the userInfo
 * shared preferences. Screens are launched from the startActivityForResult requests recorded by
 * their callers, and results are handed back by hand with receiveResult in the order the back
 * stack would deliver them. Tests expecting a dialog arm clickDialogButtonLater before the click
 * that shows it and read the captured dialog with messageOf. Registration uses SMS codes read from
 * the server's own store, and one test edits that store through reflection.
 */
package com.lk.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.WebServiceServer;

/** Login through checkLogin, register, find password, and their rules. */
public class LoginTest extends AppTestBase {

	/**
	 * Waits because the dialog appears only after the server's answer; the trim drops the newlines
	 * the dialog helper puts around its message.
	 */
	private static String messageOf(AtomicReference<AlertDialog> dialog) {
		waitFor(() -> dialog.get() != null);
		return shadowOf(dialog.get()).getMessage().toString().trim();
	}

	private static String toastAfterClick(Activity a, int id) {
		// The count is taken before the click so an older toast's text cannot pass for the answer;
		// a click that shows no new toast leaves the wait unsatisfied.
		int shown = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Sets the text directly without key events, so only listeners on the text itself react.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Picks user type 1 and ticks the terms box, so only phone, password and code decide the
	 * outcome.
	 */
	private static void fillRegister(Activity reg, String tel, String pwd, String code) {
		((RadioButton) reg.findViewById(R.id.usertype1)).setChecked(true);
		((CheckBox) reg.findViewById(R.id.fwtk)).setChecked(true);
		type(reg, R.id.tel, tel);
		type(reg, R.id.pwd, pwd);
		type(reg, R.id.code, code);
	}

	private Activity loginScreen() throws Exception {
		return launch(new Intent(app, LoginActivity.class).putExtra("isadd", "0"));
	}

	@Test
	public void checkLoginLogsInThroughLoginlist() throws Exception {
		// The flow runs GwyyActivity, then a list screen (request 100), then login (request 200);
		// each result is passed back down by hand.
		Activity gwyy = Robolectric.buildActivity(GwyyActivity.class).setup().get();
		ShadowActivity.IntentForResult toList = shadowOf(gwyy).getNextStartedActivityForResult();
		assertEquals(100, toList.requestCode);
		Activity list = launch(toList.intent);
		ShadowActivity.IntentForResult toLogin = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(200, toLogin.requestCode);
		Activity login = launch(toLogin.intent);
		type(login, R.id.username, "13800138000");
		type(login, R.id.pwd, "123456");
		login.findViewById(R.id.loginbutton).performClick();
		waitFor(login::isFinishing);
		assertEquals(200, shadowOf(login).getResultCode());
		// A successful login stores the account's sld under userInfo.
		assertEquals("zhangsan", app.getSharedPreferences("userInfo", 0).getString("sld", ""));
		shadowOf(list).receiveResult(toLogin.intent, 200, shadowOf(login).getResultIntent());
		// Receiving the login's 200 makes the list screen finish with 100 for its own caller.
		assertTrue(list.isFinishing());
		assertEquals(100, shadowOf(list).getResultCode());
	}

	@Test
	public void badLoginSaysLoginFailed() throws Exception {
		Activity login = loginScreen();
		type(login, R.id.username, "13800138000");
		type(login, R.id.pwd, "654321");
		AtomicReference<AlertDialog> dialog = clickDialogButtonLater(DialogInterface.BUTTON_POSITIVE);
		login.findViewById(R.id.loginbutton).performClick();
		assertEquals("登陆失败", messageOf(dialog));
		assertFalse(login.isFinishing());
		// A failed login leaves no userid in the preferences.
		assertFalse(app.getSharedPreferences("userInfo", 0).contains("userid"));
	}

	@Test
	public void registerWithSmsCodeCountsAsLogin() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.toregist).performClick();
		ShadowActivity.IntentForResult toReg = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(1, toReg.requestCode);
		Activity reg = launch(toReg.intent);
		fillRegister(reg, "13600136000", "abc123", "");
		assertEquals("验证码已发送", toastAfterClick(reg, R.id.btncode));
		// The code is read from the server's store for this number after it has been sent.
		type(reg, R.id.code, WebServiceServer.smsCode("13600136000"));
		reg.findViewById(R.id.register).performClick();
		waitFor(reg::isFinishing);
		// Registration succeeds with result 1 and registerstate "1", and stores the phone as logid
		// and the new account's userid.
		assertEquals(1, shadowOf(reg).getResultCode());
		assertEquals("1", shadowOf(reg).getResultIntent().getStringExtra("registerstate"));
		assertEquals("13600136000", app.getSharedPreferences("userInfo", 0).getString("logid", ""));
		assertEquals("4", app.getSharedPreferences("userInfo", 0).getString("userid", ""));
		shadowOf(login).receiveResult(toReg.intent, 1, shadowOf(reg).getResultIntent());
		// The login screen treats a successful registration as a login and finishes with 200.
		assertTrue(login.isFinishing());
		assertEquals(200, shadowOf(login).getResultCode());
	}

	@Test
	public void registerChecksInOrder() throws Exception {
		Activity reg = launch(new Intent(app, RegisterActivity.class));
		// Each step fills one more field and expects the next check's message, so the checks run
		// in this order: user type, phone present, phone format, password, code, terms.
		assertEquals("请选择用户类型！", toastAfterClick(reg, R.id.register));
		((RadioButton) reg.findViewById(R.id.usertype2)).setChecked(true);
		assertEquals("请输入手机号码！", toastAfterClick(reg, R.id.register));
		// Ten digits fail the format check; the eleven-digit number passes it.
		type(reg, R.id.tel, "1360013600");
		assertEquals("请输入正确的手机号码！", toastAfterClick(reg, R.id.register));
		type(reg, R.id.tel, "13600136000");
		assertEquals("请输入密码！", toastAfterClick(reg, R.id.register));
		type(reg, R.id.pwd, "abc123");
		assertEquals("请输入验证码！", toastAfterClick(reg, R.id.register));
		type(reg, R.id.code, "123456");
		assertEquals("请阅读并同意《艺术之家服务条款》！", toastAfterClick(reg, R.id.register));
	}

	@Test
	public void registerPasswordEyeAndTermsPage() throws Exception {
		Activity reg = launch(new Intent(app, RegisterActivity.class));
		TextView pwd = reg.findViewById(R.id.pwd);
		int hidden = pwd.getInputType();
		// An ACTION_UP at x 1, y 5 lands away from the right edge and leaves the input type
		// unchanged.
		pwd.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 5, 0));
		assertEquals(hidden, pwd.getInputType());
		// A touch one pixel inside the right edge toggles to a visible password; a second such
		// touch toggles back.
		pwd.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pwd.getWidth() - 1, 5, 0));
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		pwd.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pwd.getWidth() - 1, 5, 0));
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
		// The terms link opens WebviewActivity on the terms path with islogin "0".
		reg.findViewById(R.id.fwtkinfo).performClick();
		Intent terms = shadowOf(reg).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals("/about/fuwu.aspx", terms.getStringExtra("url"));
		assertEquals("0", terms.getStringExtra("islogin"));
	}

	@Test
	public void smsCodeAnswers() throws Exception {
		Activity reg = launch(new Intent(app, RegisterActivity.class));
		type(reg, R.id.tel, "13600136000");
		// Three sends to one number succeed; the fourth is refused by the server's limit.
		for (int i = 0; i < 3; i++) {
			assertEquals("验证码已发送", toastAfterClick(reg, R.id.btncode));
		}
		assertEquals("申请已超过3次", toastAfterClick(reg, R.id.btncode));

		type(reg, R.id.tel, "13800138000");
		// A number already registered gets a three-button dialog; the negative button only closes
		// it and the screen stays.
		AtomicReference<AlertDialog> dialog = clickDialogButtonLater(DialogInterface.BUTTON_NEGATIVE);
		reg.findViewById(R.id.btncode).performClick();
		assertEquals("该号码已被注册", messageOf(dialog));
		assertEquals("立即登录", dialog.get().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("找回密码", dialog.get().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals("返回", dialog.get().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertFalse(reg.isFinishing());
		// The neutral button leaves registration for FindPwdActivity.
		dialog = clickDialogButtonLater(DialogInterface.BUTTON_NEUTRAL);
		reg.findViewById(R.id.btncode).performClick();
		waitFor(reg::isFinishing);
		assertEquals(FindPwdActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

		Activity reg2 = launch(new Intent(app, RegisterActivity.class));
		type(reg2, R.id.tel, "13800138000");
		// The positive button finishes registration with result 1 and registerstate "0".
		clickDialogButtonLater(DialogInterface.BUTTON_POSITIVE);
		reg2.findViewById(R.id.btncode).performClick();
		waitFor(reg2::isFinishing);
		assertEquals(1, shadowOf(reg2).getResultCode());
		assertEquals("0", shadowOf(reg2).getResultIntent().getStringExtra("registerstate"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void registerAnswers() throws Exception {
		Activity reg = launch(new Intent(app, RegisterActivity.class));
		fillRegister(reg, "13800138000", "abc123", "123456");
		AtomicReference<AlertDialog> dialog = clickDialogButtonLater(DialogInterface.BUTTON_POSITIVE);
		reg.findViewById(R.id.register).performClick();
		// Registering a number already taken is rejected by the server with a dialog.
		assertEquals("手机号码已被注册", messageOf(dialog));

		type(reg, R.id.tel, "13600136000");
		assertEquals("验证码已发送", toastAfterClick(reg, R.id.btncode));
		String code = WebServiceServer.smsCode("13600136000");
		// Appending a digit makes the code wrong while the number stays valid.
		type(reg, R.id.code, code + "9");
		dialog = clickDialogButtonLater(DialogInterface.BUTTON_POSITIVE);
		reg.findViewById(R.id.register).performClick();
		assertEquals("验证码错误", messageOf(dialog));

		Field codes = WebServiceServer.class.getDeclaredField("codes");
		codes.setAccessible(true);
		((Map<String, String[]>) codes.get(null)).get("13600136000")[1] = "0";
		type(reg, R.id.code, code);
		dialog = clickDialogButtonLater(DialogInterface.BUTTON_POSITIVE);
		reg.findViewById(R.id.register).performClick();
		assertEquals("验证码失效", messageOf(dialog));
		assertFalse(reg.isFinishing());
		// None of the failed attempts stores a userid.
		assertFalse(app.getSharedPreferences("userInfo", 0).contains("userid"));
	}

	@Test
	public void findPasswordSendsAndReturnsToLogin() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.findpwd).performClick();
		ShadowActivity.IntentForResult toFind = shadowOf(login).getNextStartedActivityForResult();
		// Password recovery is started with request code 2.
		assertEquals(2, toFind.requestCode);
		Activity find = launch(toFind.intent);
		type(find, R.id.tel, "13900139000");
		assertEquals("账号信息已发送到您的手机上", toastAfterClick(find, R.id.findpwd));
		find.findViewById(R.id.tologin).performClick();
		assertTrue(find.isFinishing());
		// Going back to login returns result 1 with registerstate "0", the same answer the
		// registration screen gives for an existing account.
		assertEquals(1, shadowOf(find).getResultCode());
		assertEquals("0", shadowOf(find).getResultIntent().getStringExtra("registerstate"));
	}

	@Test
	public void findPasswordWrongOrUnknownNumber() throws Exception {
		Activity find = launch(new Intent(app, FindPwdActivity.class));
		type(find, R.id.tel, "1390013900");
		AtomicReference<AlertDialog> dialog = clickDialogButtonLater(DialogInterface.BUTTON_POSITIVE);
		find.findViewById(R.id.findpwd).performClick();
		// Here a malformed number gets a dialog, where the registration screen answers with a
		// toast.
		assertEquals("请输入正确的手机号码！", messageOf(dialog));
		type(find, R.id.tel, "13500135000");
		assertEquals("未找到相应的账号", toastAfterClick(find, R.id.findpwd));
	}
}
