package com.lk.artist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lk.systemlibrary.uitl.CommonTool;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.WebServiceServer;

/** Runs the app under Robolectric against the web service stand-in, fresh data for each test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUiThread.class, instrumentedPackages = "com.lk.systemlibrary.viewtool")
public abstract class AppTestBase {

	protected Application app;

	@Before
	public void startServer() {
		// start runs before every test and reset follows it, so each test begins from the same
		// seeded data.
		WebServiceServer.start();
		WebServiceServer.reset();
		app = RuntimeEnvironment.getApplication();
		// the back-twice time is a static, and Robolectric's clock restarts with each test
		ReflectionHelpers.setStaticField(CommonTool.class, "exitTime", 0L);
	}

	/** Saves a login as the login screen does (the seeded account 13800138000). */
	protected void saveLogin() {
		// commit writes synchronously, so the values are stored before the next line reads them.
		app.getSharedPreferences("userInfo", 0).edit().putString("userid", "1").putString("artistid", "1")
				.putString("sld", "zhangsan").putString("logid", "13800138000").putString("pwd", "123456")
				.putString("level", "4").commit();
	}

	/** Lets the main looper and the app's worker threads run until an activity is started. */
	protected static Intent waitForStartedActivity() {
		// Polls for up to 60 s. The real sleeps let worker threads reach the server while idle()
		// drains the paused main looper.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// This call consumes the intent it returns, so each call sees the next newer start.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			sleep(20);
		}
		throw new AssertionError("no activity was started");
	}

	/** Lets the main looper and worker threads run until the condition holds. */
	protected static void waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		// The condition is checked first, so a condition that already holds returns without any
		// looper run except the last one.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		// One more idle runs whatever the change just posted, such as the UI update that follows a
		// reply.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds and sets up the activity an intent names, as the system would start it. */
	@SuppressWarnings("unchecked")
	protected static Activity launch(Intent intent) throws ClassNotFoundException {
		// Only the component's class name is used. An intent without a component throws
		// NullPointerException here.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Clicks a button of the next showing dialog that has it, once it shows: post it before a blocking call on the
	 * main thread, or while a worker thread asks. Gives that dialog.
	 */
	protected static AtomicReference<AlertDialog> clickDialogButtonLater(final int which) {
		return clickDialogButtonLater(which, null);
	}

	/** As clickDialogButtonLater(which), typing input (if not null) into the dialog's field first. */
	protected static AtomicReference<AlertDialog> clickDialogButtonLater(final int which, final String input) {
		final AtomicReference<AlertDialog> clicked = new AtomicReference<>();
		final Handler main = new Handler(Looper.getMainLooper());
		final long end = System.currentTimeMillis() + 60000;
		// The check re-posts itself instead of looping, so the main looper can show the dialog
		// between tries. sleep(5) keeps it from spinning while a worker thread is still busy.
		main.post(new Runnable() {
			@Override
			public void run() {
				Dialog d = ShadowDialog.getLatestDialog();
				Button b = d instanceof AlertDialog && d.isShowing() ? ((AlertDialog) d).getButton(which) : null;
				if (b != null && b.getVisibility() == View.VISIBLE) {
					// Set before the click, so the caller gets the dialog even when the click
					// dismisses it.
					clicked.set((AlertDialog) d);
					if (input != null) {
						// With input given, the dialog must hold an EditText. Otherwise find
						// returns null and this throws.
						find(d.getWindow().getDecorView(), EditText.class).setText(input);
					}
					b.performClick();
					return;
				}
				if (System.currentTimeMillis() > end) {
					// This is thrown on the main looper, so it surfaces from whichever call is
					// idling it.
					throw new AssertionError("no dialog with button " + which);
				}
				sleep(5);
				main.post(this);
			}
		});
		return clicked;
	}

	/** The first view of a class under a view (itself included), or null. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return (T) v;
		}
		// A view that is not a ViewGroup skips the loop. The search is depth-first, with children
		// in order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), cls);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of the visible TextViews (buttons included) under a view. */
	protected static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<>();
		// A hidden view hides its whole subtree, so its children are not visited.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Wrapped in an unchecked exception so that Runnables and lambdas can call this.
			throw new RuntimeException(e);
		}
	}
}
