/*
 * Shows modal message, input and confirmation dialogs that block the caller until they close, plus
 * a non-modal wait dialog with an optional countdown and a progress dialog, all bound to one
 * Activity given to forActivity. Each public entry point checks whether it runs on the main
 * looper. Off the main looper, the call is re-run on the UI thread: modal dialogs block through
 * UiThread.runOnUiThread, while wait and progress calls are only posted. On the main thread, modal
 * dialogs stay synchronous by entering UiThread.suspend's nested loop, which their button and
 * cancel callbacks end through UiThread.resume. Each modal dialog clears the context field when
 * shown, after which every call that checks context does nothing.
 */
package com.lk.systemlibrary.viewtool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lk.artist.R;
import com.lk.systemlibrary.viewtool.UiThread.ExecuteInterface;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 提示对话框工具
 */
public class Dialogs {
	/**
	 * Set by forActivity. Each modal dialog moves it into a local and sets this field to null, so
	 * later calls on the same instance that test it for null skip their work.
	 */
	private Activity context = null;// 上下文
	/**
	 * Non-null only from creation in CreateWaitDialog until the dismiss listener clears it;
	 * ShowWaitDialog reuses a live one instead of building another.
	 */
	private AlertDialog waitDialog = null;// 等待窗口
	private TextView messageView = null;// 等待消息类
	/**
	 * Shared result flag written by CloseConfirm, by cancelling the wait or progress dialog and by
	 * the cancel confirmation; reset only when a new wait dialog is built.
	 */
	private boolean isCanceled = false;// 等待窗口是否已被取消
	/**
	 * When non-empty, Back on the wait dialog no longer cancels it and instead asks this question
	 * first.
	 */
	private String cancelConfirm = "";// 取消操作时提示
	/**
	 * At most one countdown runs, because closeTimer cancels the previous timer before a new one
	 * starts.
	 */
	private Timer timer = null;// 定时器
	/**
	 * Remaining count, decremented on the timer's background thread once per tick.
	 */
	private int countTime = 0;// 计时秒数

	/**
	 * Message.what value the countdown handler reacts to; other codes pass through untouched.
	 */
	private final int MESSAGE_TIMER = 100;// 更新窗口标识

	// 进度条对话框
	private ProgressDialog progressDialog = null;

	/**
	 * Private, so instances come only from forActivity, which sets the context.
	 */
	private Dialogs() {

	}

	/** 绑定类 */
	public static Dialogs forActivity(Activity context) {
		Dialogs dialogs = new Dialogs();
		dialogs.context = context;
		return dialogs;
	}

	/** 在UI线程中执行操作 */
	private boolean ExecuteInThread(final ExecuteInterface execute) {
		// Off the main thread, runs execute on the UI thread, blocks until it returns and yields
		// its result. On the main thread it runs nothing and returns false, so callers use it only
		// after their own thread check.
		boolean result = false;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			result = UiThread.runOnUiThread(context, execute);
		}
		return result;
	}

	/** 弹出提示消息框 */
	public void ShowMessage(String message) {
		MessageDlg(message);
	}

	/** 弹出警告消息框 */
	public void ShowWarningMessage(String message) {
		MessageDlg(android.R.drawable.ic_dialog_alert, "警告", message);
	}

	/** 弹出错误消息框 */
	public void ShowErrorMessage(String message) {
		MessageDlg(android.R.drawable.ic_dialog_alert, "错误", message);
	}

	/** 显示提示消息框 */
	public void MessageDlg(String message) {
		MessageDlg("信息", message);
	}

	/** 显示提示消息框 */
	public void MessageDlg(String caption, String message) {
		MessageDlg(android.R.drawable.ic_dialog_info, caption, message);
	}

	/** 显示提示消息框 */
	public void MessageDlg(final int icon, final String caption,
			final String message) {
		// Defaults to waiting, so the call blocks until the user closes the box.
		MessageDlg(icon, caption, message, true);
	}

	/** 显示提示消息框 */
	public void MessageDlg(final int icon, final String caption, final String message,
			final boolean waiting) {
		if (context != null) {
			// From a worker thread the whole call is replayed on the UI thread. ExecuteInThread
			// blocks the worker until that replay returns, which with waiting set means until the
			// box is closed.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				ExecuteInThread(new ExecuteInterface() {
					@Override
					public boolean Execute() {
						MessageDlg(icon, caption, message, waiting);
						return true;
					}
				});
			} else {
				Context dialogContext = context;
				// Taken out of the field so later modal calls on this instance are skipped.
				context = null;
				new AlertDialog.Builder(dialogContext)
						.setIcon(icon)
						.setTitle(caption)
						.setMessage("\n" + message + "\n")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Dismiss must come before resume, because resume throws
										// and unwinds out of this callback into the nested loop of
										// UiThread.suspend.
										dialog.dismiss();
										if (waiting)
											UiThread.resume();
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										// Back or an outside touch ends the wait the same way as
										// the button.
										if (waiting)
											UiThread.resume();
									}
								}).show();
				// With waiting, the main thread stays in a nested message loop here so dialogs
				// keep working, and returns once a listener calls resume. Without it, the call
				// returns right after show.
				if (waiting)
					UiThread.suspend();
			}
		}
	}

	/** 对话框执行等待方法 */
	public String InputQuery(String Caption) {
		// No hint, empty start value, optional input, no length limit and no notice text.
		return InputQuery(Caption, "", false, 0, "");
	}

	/** 对话框执行等待方法 */
	public String InputQuery(String Caption, boolean mustfill, int textlen,
			String inputendnotice) {
		return InputQuery(Caption, "", mustfill, textlen, inputendnotice);
	}

	/** 对话框执行等待方法 */
	public String InputQuery(String Caption, String Value, boolean mustfill,
			int textlen, String inputendnotice) {
		return InputQuery(Caption, "", Value, null, mustfill, textlen,
				inputendnotice);
	}

	/**
	 * 对话框执行等待方法
	 */
	public String InputQuery(final String caption, final String hint,
			String value, final KeyListener input, final boolean mustfill,
			final int textlen, final String inputendnotice) {
		// With no context, because the instance was never bound or has already shown a modal
		// dialog, the result is an empty string.
		if (context == null) {
			value = "";
		} else if (Looper.myLooper() != Looper.getMainLooper()) {
			// Array cells let the UI-thread replay hand its string back to this worker thread.
			final String[] result = new String[] { "" };
			final String initialValue = value;
			ExecuteInThread(new ExecuteInterface() {
				@Override
				public boolean Execute() {
					result[0] = InputQuery(caption, hint, initialValue, input, mustfill,
							textlen, inputendnotice);
					return true;
				}
			});
			value = result[0];
		} else {
			Context dialogContext = context;
			context = null;
			// Set by CloseConfirm to whether the positive button closed the dialog.
			final boolean[] confirm = new boolean[] { false };
			AlertDialog dialog = null;
			LinearLayout layout = new LinearLayout(dialogContext);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			final EditText editText = new EditText(dialogContext);
			editText.setHint(hint);
			if (input != null)
				editText.setKeyListener(input);
			editText.setText(value);
			// A length of 0 means no limit; otherwise LengthFilter cuts typed or pasted text to
			// textlen characters.
			if (textlen != 0)
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						textlen) });// 设置输入长度
			// Weight 1.0 lets the field take the room left beside the optional notice text.
			editText.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			// Selecting the start text lets the first keystroke replace it.
			editText.selectAll();
			layout.addView(editText);
			// Only an exactly empty notice is left out; a null notice still adds the TextView.
			if (!"".equals(inputendnotice)) {
				TextView noticeView = new TextView(dialogContext);
				noticeView.setText(inputendnotice);
				noticeView.setTextColor(Color.WHITE);
				noticeView.setTextSize(28.0f);
				layout.addView(noticeView);
			}
			// Must-fill dialogs get no negative button; both variants route every close through
			// CloseConfirm.
			if (mustfill) {
				dialog = new AlertDialog.Builder(dialogContext)
						.setTitle(caption)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										CloseConfirm(dialog, which, confirm);
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										// Cancelling passes 0, which is not BUTTON_POSITIVE, so it
										// counts as not confirmed.
										CloseConfirm(dialog, 0, confirm);
									}
								}).create();
			} else {
				dialog = new AlertDialog.Builder(dialogContext)
						.setTitle(caption)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										CloseConfirm(dialog, which, confirm);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										CloseConfirm(dialog, which, confirm);
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										CloseConfirm(dialog, 0, confirm);
									}
								}).create();
			}
			// Spacing around the layout: left 20, top 40, right 20, bottom 40.
			dialog.setView(layout, 20, 40, 20, 40);
			// Must-fill also blocks Back and outside touches, so only the positive button can
			// close the dialog.
			if (mustfill) {
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
			}
			dialog.show();
			// Blocks in the nested loop until CloseConfirm calls resume.
			UiThread.suspend();
			// The typed text is read only on confirm; otherwise the start value comes back. For
			// example, a call with Value "abc" that is closed by 取消 returns "abc", not an empty
			// string.
			if (confirm[0]) {
				value = editText.getText().toString();// 获取EditView中的输入内容
			}
		}
		return value;
	}

	/** 关闭窗口的同时执行解除主线程的中止状态 */
	private void CloseConfirm(DialogInterface dialog, int which,
			boolean[] confirm) {
		// BUTTON_POSITIVE is -1. Negative (-2), neutral (-3) and the 0 passed on cancel all count
		// as not confirmed and set isCanceled.
		confirm[0] = (which == DialogInterface.BUTTON_POSITIVE);
		this.isCanceled = !confirm[0];
		dialog.dismiss();
		// Must be last, because resume throws: the exception unwinds through the click handler
		// into UiThread.suspend and ends the caller's wait.
		UiThread.resume();
	}

	/** 显示确认窗 */
	public boolean Confirm(String message) {
		return Confirm(message, "", "");
	}

	/** 显示确认窗 */
	public boolean Confirm(final String message, String OKbutton,
			String CancelButton) {
		boolean result = false;
		// Only empty strings get defaults; a null label is passed on as it is.
		if ("".equals(OKbutton))
			OKbutton = "确定";
		if ("".equals(CancelButton))
			CancelButton = "取消";
		if (context != null) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				final String ok = OKbutton, cancel = CancelButton;
				// The replay's Confirm result travels back to this thread through ExecuteInThread.
				result = ExecuteInThread(new ExecuteInterface() {
					@Override
					public boolean Execute() {
						return Confirm(message, ok, cancel);
					}
				});
			} else {
				Context dialogContext = context;
				context = null;
				final boolean[] confirm = new boolean[] { false };
				new AlertDialog.Builder(dialogContext)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("系统提示")
						.setMessage("\n" + message + "\n")
						.setPositiveButton(CancelButton,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										CloseConfirm(dialog, which, confirm);
									}
								})
						.setNegativeButton(OKbutton,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										CloseConfirm(dialog, which, confirm);
									}
								}).setCancelable(false).show();
				// The dialog is not cancelable, so only a button press ends this wait, and the
				// result is true only for the positive button.
				UiThread.suspend();
				result = confirm[0];
			}
		}
		return result;
	}

	/** 显示可多选项的确认窗 */
	public int Confirm(final String message, final String OKbutton,
			final String cancelButton, final String otherButton) {
		// Stays -1 when no context is set, or when the dialog is cancelled with Back, since the
		// cancel listener does not write it.
		final int[] result = new int[] { -1 };
		if (context != null) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				// Off the UI thread this still waits for the dialog to close, but the pressed
				// button is not passed back.
				ExecuteInThread(new ExecuteInterface() {
					@Override
					public boolean Execute() {
						return Confirm(message, OKbutton, cancelButton,
								otherButton) == DialogInterface.BUTTON_POSITIVE;
					}
				});
				// 非UI线程中不返回具体按钮
				result[0] = -2;
			} else {
				Context dialogContext = context;
				context = null;
				final boolean[] confirm = new boolean[] { false };
				// 创建对话框
				AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle("系统提示");
				builder.setMessage("\n" + message + "\n");
				// 设置按钮
				builder.setPositiveButton(cancelButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Stored before CloseConfirm, because resume throws and would skip
								// anything after it. For example, the neutral button stores
								// BUTTON_NEUTRAL, -3.
								result[0] = which;
								CloseConfirm(dialog, which, confirm);
							}
						});
				builder.setNeutralButton(otherButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result[0] = which;
								CloseConfirm(dialog, which, confirm);
							}
						});
				builder.setNegativeButton(OKbutton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result[0] = which;
								CloseConfirm(dialog, which, confirm);
							}
						});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						CloseConfirm(dialog, 0, confirm);
					}
				});
				// 显示对话框
				builder.show();
				UiThread.suspend();
				return result[0];
			}
		}
		return result[0];
	}

	/** 创建等待窗口 */
	private AlertDialog CreateWaitDialog(String caption, String message) {
		// 等待窗口创建
		View contentView = context.getLayoutInflater().inflate(
				R.layout.dialog_wait, new RelativeLayout(context), false);
		// Kept so updateMessage can change the text while the dialog is shown; context must be
		// non-null here, which ShowWaitDialog checks before calling.
		messageView = (TextView) contentView.findViewById(R.id.textView_wait);
		messageView.setText(message);
		waitDialog = new AlertDialog.Builder(context).create();
		waitDialog.setTitle(caption);
		waitDialog.setView(contentView);
		// 设置提示框不可取消
		waitDialog.setCanceledOnTouchOutside(false);
		// With a confirm question the dialog cannot be cancelled, so Back reaches the key listener
		// instead of closing it. With none, the dialog stays cancelable and Back cancels it at
		// once.
		if (cancelConfirm != null && !cancelConfirm.isEmpty()) {
			waitDialog.setCancelable(false);
			waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Only key-down is handled, so one Back press shows one question.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						new AlertDialog.Builder(context)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setTitle("系统提示")
								.setMessage("\n" + cancelConfirm + "\n")
								.setNegativeButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Marks the operation cancelled but leaves the wait
												// dialog open until CloseWaitDialog is called.
												isCanceled = true;
												updateMessage("正在取消上传，请稍候...");
											}
										})
								.setPositiveButton(
										"取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}
					// Returning false leaves the key unhandled, but a non-cancelable dialog does
					// not close on it.
					return false;
				}
			});
		}
		// 设置进度框取消事件
		waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Back-cancel both flags the operation and closes the dialog.
				isCanceled = true;
				CloseWaitDialog();
			}
		});
		// 设置进度框关闭事件
		waitDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Every dismissal, whatever its cause, stops the countdown and clears the
						// references, so the next ShowWaitDialog builds a fresh dialog.
						closeTimer();
						waitDialog = null;
						messageView = null;
					}
				});
		// Each new wait dialog starts as not cancelled.
		isCanceled = false;
		return waitDialog;
	}

	// 关闭等待窗口
	public void CloseWaitDialog() {
		// From other threads the dismissal is only posted, and this returns without waiting for
		// it.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CloseWaitDialog();
				}
			});
		} else {
			if (waitDialog != null)
				waitDialog.dismiss();
		}
	}

	/** 显示等待窗口 */
	public Dialogs ShowWaitDialog(final String Caption, final String messageStr,
			final int timeCount) {
		if (context != null) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShowWaitDialog(Caption, messageStr, timeCount);
					}
				});
			} else {
				// A dialog already shown keeps its caption and gets only the new message.
				if (waitDialog == null) {
					CreateWaitDialog(Caption, messageStr).show();
				}
				updateMessage(messageStr, timeCount);
			}
		}
		return this;
	}

	/** 显示等待窗口 */
	public Dialogs ShowWaitDialog(String Caption, String messageStr) {
		return ShowWaitDialog(Caption, messageStr, 0);
	}

	/** 显示等待窗口 */
	public Dialogs ShowWaitDialog(String Caption, String messageStr,
			String cancelConfirm) {
		// Stored before the dialog is built and kept on the instance, so it also applies to later
		// wait dialogs; a dialog already shown keeps its old Back behaviour.
		this.cancelConfirm = cancelConfirm;
		return ShowWaitDialog(Caption, messageStr, 0);
	}

	/** 停止时钟 */
	public Dialogs closeTimer() {
		// Can be called when no timer is running.
		if (timer != null)
			timer.cancel();
		timer = null;
		return this;
	}

	/** 更新提示窗消息 */
	@SuppressLint("HandlerLeak")
	public void updateMessage(final String messageStr, final int timeCount) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateMessage(messageStr, timeCount);
				}
			});
		} else {
			// A zero count sets the text directly; a negative count changes nothing.
			if (timeCount == 0 && messageView != null)
				messageView.setText(messageStr);
			if (timeCount > 0) {
				closeTimer();
				// The full count shows at once. For example, "剩余%d秒" with 3 gives "剩余3秒";
				// messageStr must accept one int argument.
				updateMessage(String.format(messageStr, timeCount));
				// 创建定时器
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case MESSAGE_TIMER:
							// A count of 3 sends 3, 2, 1, 0 and then -1, so the text steps down to
							// 0 and stays there when the timer stops.
							if (msg.arg1 < 0) {
								closeTimer();
							} else {
								updateMessage(String.format(msg.obj.toString(),
										msg.arg1));
							}
							break;
						}
						super.handleMessage(msg);
					}
				};
				countTime = timeCount;
				timer = new Timer();
				// Delay 0 and period 1000 ms, so the first tick repeats the starting count
				// straight away and each later tick comes one second apart.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						msg.what = MESSAGE_TIMER;
						// Post-decrement sends the current value and then lowers the shared
						// counter.
						msg.arg1 = countTime--;
						msg.arg2 = timeCount;
						msg.obj = messageStr;
						handler.sendMessage(msg);
					}
				}, 0, 1000);
			}
		}
	}

	// 更新提示窗消息
	public void updateMessage(final String message) {
		updateMessage(message, 0);
	}

	// 判断操作是否已被取消
	public boolean checkCanceled() {
		// True after a Back-cancel or cancel confirmation of the wait dialog, a non-positive close
		// of a modal dialog, or a progress dialog cancel.
		return isCanceled;
	}

	// 初始化进度条对话框
	private ProgressDialog initProgressDialog(String caption, String message,
			int style) {
		// 创建进度条
		if (progressDialog == null) {
			// Built only once; while one exists, later calls return it with its old caption,
			// message and style.
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(caption);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(false);// 明确的进度
			// Back cancels the dialog, but an outside touch does not.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			// 设置进度条样式(STYLE_HORIZONTAL, STYLE_SPINNER)
			progressDialog.setProgressStyle(style);
			// 设置点击取消取消更新
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							isCanceled = true;
						}
					});
		}
		return progressDialog;
	}

	// 关闭进度条对话框
	public void closeProgressDialog() {
		// cancel() rather than dismiss() also fires the cancel listener, so closing this way sets
		// isCanceled too.
		if (progressDialog != null)
			progressDialog.cancel();
		// Cleared so the next ShowProgressDialog creates a new dialog.
		progressDialog = null;
	}

	// 显示进度条窗口
	public Dialogs ShowProgressDialog(final String caption,
			final String message, final int style) {
		if (context != null) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShowProgressDialog(caption, message, style);
					}
				});
			} else {
				// While a progress dialog exists, another call changes nothing, not even the
				// message.
				if (progressDialog == null) {
					initProgressDialog(caption, message, style).show();

				}
			}
		}
		return this;
	}

	// 显示进度条窗口
	public Dialogs ShowProgressDialog(String caption, String message) {
		return ShowProgressDialog(caption, message,
				ProgressDialog.STYLE_SPINNER);
	}

	// 修改进度窗提示信息
	public void updateProgressMessage(final String message) {
		if (context != null) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateProgressMessage(message);
					}
				});
			} else {
				// Only a showing dialog is updated; calls made before show or after close are
				// dropped.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setMessage(message);
				}
			}
		}
	}

	// 设置最大进度
	public void setProgressMax(final int max) {
		if (context != null) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setProgressMax(max);
					}
				});
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setMax(max);
				}
			}
		}
	}

	// 更新进度条进度(横向)
	public void incrementProgressBy(int diff) {
		// Unlike the methods above, this makes no thread hop: the dialog is touched on the calling
		// thread.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.incrementProgressBy(diff);
		}
	}

	// 设置进度条进度
	public void UpdateProgress(int progress) {
		if (progressDialog != null && progressDialog.isShowing()) {
			// Sets an absolute value, while incrementProgressBy adds to the current one.
			progressDialog.setProgress(progress);
		}
	}
}
