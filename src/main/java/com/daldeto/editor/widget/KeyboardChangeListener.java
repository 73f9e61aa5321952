/*
 * Infers soft-keyboard visibility from layout passes of the activity's content view. The largest
 * height seen counts as the keyboard-closed height, any smaller height means the keyboard is open,
 * and the difference is reported as the keyboard height.
 */
package com.daldeto.editor.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的打开和关闭: 内容区域变矮即键盘打开, 恢复原高即关闭
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private View mContentView;
    private int mOriginHeight;
    private int mPreHeight;
    private KeyBoardListener mKeyBoardListener;

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    public KeyboardChangeListener(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
        // The listener is registered in the constructor, so it runs from the first layout pass; it
        // is not removed here.
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        mKeyBoardListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        int currHeight = mContentView.getHeight();
        // A zero height (not yet laid out) or an unchanged height is ignored, so only real changes
        // are reported.
        if (currHeight == 0 || currHeight == mPreHeight) {
            return;
        }
        // 原高度取见过的最大高度(第一次布局或窗口变大)
        if (currHeight > mOriginHeight) {
            mOriginHeight = currHeight;
        }
        // The first non-zero height only sets the baseline and reports nothing. For example, with
        // a baseline of 1800, a drop to 1000 reports (true, 800), and a return to 1800 reports
        // (false, 0).
        boolean first = mPreHeight == 0;
        mPreHeight = currHeight;
        if (!first && mKeyBoardListener != null) {
            mKeyBoardListener.onKeyboardChange(currHeight < mOriginHeight, mOriginHeight - currHeight);
        }
    }
}
