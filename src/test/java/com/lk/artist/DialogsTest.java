/*
 * Exercises the Dialogs helper's blocking message, confirm and input dialogs, its wait and
 * progress dialogs, and UiThread's wait under Robolectric, with a fresh host Activity built before
 * each test. Blocking calls made on the test's main thread get their button answered by the base
 * class's clickDialogButtonLater, armed before the call. Calls made from a worker go through
 * fromWorker, which waits until the worker has posted its dialog work to the main looper before
 * posting the press. returnsOnBack checks that cancelling a dialog ends its call's wait, and the
 * last test starts each worker call while the UI thread is already answering.
 */
package com.lk.artist;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lk.systemlibrary.viewtool.Dialogs;
import com.lk.systemlibrary.viewtool.UiThread;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DialogsTest extends AppTestBase {

	/**
	 * Host for every dialog; rebuilt by host() so no dialog window carries over between tests.
	 */
	private Activity a;

	@Before
	public void host() {
		a = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Each call makes a new helper. The wait and progress steps keep the instance that showed a
	 * dialog and close it through that same object.
	 */
	private Dialogs d() {
		return Dialogs.forActivity(a);
	}

	/**
	 * The cast only holds while the newest dialog is an AlertDialog, which includes
	 * ProgressDialog; the plain wait dialog is read with getLatestDialog instead.
	 */
	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Types into the input dialog and presses a button. */
	private static Runnable type(String text, int which) {
		// The dialog is looked up when the runnable runs, not when it is built, so it acts on
		// whatever input dialog is newest at press time.
		return () -> {
			find(latest().getWindow().getDecorView(), EditText.class).setText(text);
			latest().getButton(which).performClick();
		};
	}

	/** Runs the call on a worker thread; the button is pressed once its dialog reaches the UI thread. */
	private static <T> T fromWorker(Callable<T> call, Runnable press) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		// Drains the main looper first, so isIdle can only turn false once the worker has posted
		// something.
		shadowOf(Looper.getMainLooper()).idle();
		new Thread(task).start();
		// Spins until the worker's call has queued its dialog work; a call that posts nothing
		// would keep this loop going.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			sleep(5);
		}
		// Posted behind the worker's task, so the press runs after the dialog is shown.
		new Handler(Looper.getMainLooper()).post(press);
		shadowOf(Looper.getMainLooper()).idle();
		// Bounded wait: a call that never returns fails the test with a TimeoutException, and an
		// exception inside the call comes back wrapped in an ExecutionException.
		return task.get(10, TimeUnit.SECONDS);
	}

	/** Presses back on the dialog the call shows; false if the call returned only because the test broke its wait. */
	private static boolean returnsOnBack(Runnable call) {
		// One-element arrays let the posted lambdas write flags that are read after call.run()
		// returns.
		boolean[] returned = { false }, stuck = { false };
		Handler h = new Handler(Looper.getMainLooper());
		// The main thread is blocked inside call.run(), so this cancel only runs if the blocking
		// call keeps processing main-looper messages while it waits.
		h.post(() -> {
			latest().cancel();
			// Queued after whatever the cancel posted; if the call still has not returned by then,
			// the wait is broken by force and the result reports false instead of the test
			// hanging.
			h.post(() -> {
				if (!returned[0]) {
					stuck[0] = true;
					UiThread.resume();
				}
			});
		});
		call.run();
		returned[0] = true;
		// Runs any leftover posted work so it does not leak into the next call.
		shadowOf(Looper.getMainLooper()).idle();
		return !stuck[0];
	}

	private static Runnable press(int which) {
		return () -> latest().getButton(which).performClick();
	}

	@Test
	public void blockingDialogsShowAndReturn() throws Exception {
		clickDialogButtonLater(BUTTON_POSITIVE);
		d().MessageDlg("已保存");
		assertFalse(latest().isShowing());
		// The message comes back framed by a newline on each side.
		assertEquals("\n已保存\n", shadowOf(latest()).getMessage().toString());
		clickDialogButtonLater(BUTTON_NEGATIVE);
		// With custom labels, the first label is placed on the negative button, and pressing that
		// button yields false.
		assertFalse(d().Confirm("确定退出？", "退出", "留下"));
		assertEquals("退出", latest().getButton(BUTTON_NEGATIVE).getText().toString());
		clickDialogButtonLater(BUTTON_POSITIVE, "李四");
		assertEquals("李四", d().InputQuery("请设置你的官网名称", true, 20, "的官网"));
		assertEquals("ok", fromWorker(() -> {
			d().MessageDlg("来自后台");
			return "ok";
		}, press(BUTTON_POSITIVE)));

		// The %d in the format takes the remaining seconds, so starting at 1 the text goes from
		// 还剩1秒 to 还剩0秒.
		Dialogs wait = d().ShowWaitDialog("请稍候", "还剩%d秒", 1);
		Dialog w = ShadowDialog.getLatestDialog();
		TextView text = w.findViewById(R.id.textView_wait);
		assertEquals("还剩1秒", text.getText().toString());
		waitFor(() -> "还剩0秒".equals(text.getText().toString()));
		wait.CloseWaitDialog();
		assertFalse(w.isShowing());

		Dialogs progress = d().ShowProgressDialog("下载", "正在下载...", ProgressDialog.STYLE_HORIZONTAL);
		ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
		progress.setProgressMax(200);
		progress.UpdateProgress(50);
		assertEquals(200, p.getMax());
		assertEquals(50, p.getProgress());
		progress.closeProgressDialog();
		assertFalse(p.isShowing());

		Dialogs fromThread = d();
		// The press is a no-op because showing a wait dialog does not block; fromWorker still
		// waits for the worker's posted UI work before returning.
		fromWorker(() -> fromThread.ShowWaitDialog("请稍候", "正在加载..."), () -> { });
		Dialog w2 = ShadowDialog.getLatestDialog();
		assertTrue(w2.isShowing());
		fromWorker(() -> {
			fromThread.CloseWaitDialog();
			return null;
		}, () -> { });
		assertFalse(w2.isShowing());
	}

	@Test
	public void buttonsReturnTheirValuesOnUiAndWorkerThreads() throws Exception {
		// Confirm: the OK label sits on the negative button and answers false
		clickDialogButtonLater(BUTTON_POSITIVE);
		assertTrue(d().Confirm("删除？"));
		assertFalse(fromWorker(() -> d().Confirm("删除？", "删除", "取消"), press(BUTTON_NEGATIVE)));
		assertTrue(fromWorker(() -> d().Confirm("删除？"), press(BUTTON_POSITIVE)));

		// The three-label Confirm returns the constant of the button pressed, checked for each of
		// the three buttons.
		for (int which : new int[] { BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL }) {
			clickDialogButtonLater(which);
			assertEquals(which, d().Confirm("已注册", "登录", "取消", "找回密码"));
		}
		assertEquals("找回密码", latest().getButton(BUTTON_NEUTRAL).getText().toString());
		assertEquals(-2, (int) fromWorker(() -> d().Confirm("已注册", "登录", "取消", "找回密码"), press(BUTTON_NEUTRAL)));

		clickDialogButtonLater(BUTTON_NEGATIVE, "新值");
		// The negative button discards the typed text and returns the default value passed in.
		assertEquals("旧值", d().InputQuery("名称", "旧值", false, 0, ""));
		assertEquals("新值", fromWorker(() -> d().InputQuery("名称", "旧值", false, 0, ""), type("新值", BUTTON_POSITIVE)));
	}

	@Test
	public void backKeyEndsTheWaitOfMessageAndChoiceDialogs() {
		assertTrue(returnsOnBack(() -> d().MessageDlg("已保存")));
		int[] which = { 0 };
		assertTrue(returnsOnBack(() -> which[0] = d().Confirm("已注册", "登录", "取消", "找回密码")));
		// Cancelling makes the three-button Confirm return -1.
		assertEquals(-1, which[0]);
	}

	@Test
	public void workerCallsReturnWhenTheUiThreadAnswersBeforeTheirWait() {
		// The first call is MessageDlg's icon-and-title overload; the second waits on
		// UiThread.runOnUiThread for a callable that answers true.
		for (Runnable call : new Runnable[] { () -> d().MessageDlg(android.R.drawable.ic_dialog_info, "信息", "已发送", false),
				() -> UiThread.runOnUiThread(a, () -> true) }) {
			Thread worker = new Thread(call);
			// The worker is started while the test holds the worker Thread object's monitor; the
			// loop waits until the worker is BLOCKED at a monitor entry.
			synchronized (worker) {
				worker.start();
				while (worker.getState() != Thread.State.BLOCKED) {
					sleep(5);
				}
				// The UI thread answers while the worker is still blocked, so the answer exists
				// before the worker can begin waiting for it.
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Passes only if the worker finishes once the monitor is released, meaning an answer
			// given early is not lost.
			waitFor(() -> !worker.isAlive());
		}
	}
}
