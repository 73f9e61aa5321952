package com.lk.systemlibrary.viewtool;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * UI线程操作类工具
 */
public class UiThread {
	/** 主线程中止 */
	public static void suspend() {
		try {
			Looper.getMainLooper();
			// Runs a nested loop on the calling thread; it returns when the exception from resume
			// propagates out of a dispatched task. Any other exception goes on to the caller.
			Looper.loop();
		} catch (ResumeException e) {
		}
	}

	/** 跳出Loop的标识 */
	public static class ResumeException extends RuntimeException {
	}

	/** 跳出主线程循环 */
	public static void resume() {
		// Must run inside a task dispatched by the loop from suspend; anywhere else this exception
		// goes up to the caller.
		throw new ResumeException();
	}

	/** 窗口退出，停止Loop */
	public static void resume(Handler handler) {
		// Posted from the background thread so the throw happens on the main thread, inside the
		// loop started by suspend.
		handler.post(new Runnable() {
			@Override
			public void run() {
				UiThread.resume();
			}
		});// 窗口关闭返回，停止Loop
	}

	/** ui事件抽象 */
	public interface ExecuteInterface {
		public boolean Execute();
	};

	/** 在后台线程中执行操作并等待结果 */
	public static boolean Execute(final ExecuteInterface execute) {
		boolean result = false;
		// Off the UI thread the work runs directly on the calling thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			result = execute.Execute();
		} else {
			final boolean[] executeResult = new boolean[] { false };// 记录返回值
			final Handler handler = new Handler();
			new Thread() {
				@Override
				public void run() {
					executeResult[0] = execute.Execute();
					UiThread.resume(handler);
				}
			}.start();
			// Keeps the UI thread processing events while the worker runs, without returning to
			// the caller.
			UiThread.suspend();// 等待后台线程执行完毕
			result = executeResult[0];
		}
		return result;
	}

	/** 运行在UI线程 */
	public static boolean runOnUiThread(Activity context,
			final ExecuteInterface execute) {
		boolean result = false;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			result = execute.Execute();
		} else {
			final boolean[] executeResult = new boolean[] { false, false };// 记录返回值, 是否已执行
			final Thread thread = Thread.currentThread();
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					executeResult[0] = execute.Execute();
					synchronized (thread) {
						executeResult[1] = true;
						thread.notify();
					}
				}
			});
			synchronized (thread) {
				try {
					while (!executeResult[1])
						thread.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// If the wait is interrupted, this can read the value before the UI thread has set it.
			result = executeResult[0];
		}
		return result;
	}
}
