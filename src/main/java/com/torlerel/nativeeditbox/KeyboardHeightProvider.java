/*
 * Measures the soft keyboard's height with a transparent, zero-width, full-height popup laid over
 * the activity. Each global layout of the popup's content view resets the counters and starts a
 * polling loop. The loop samples the height every 30 ms and stops once the same value is seen
 * three times in a row or 2000 ms have passed. It reports every sample to the listener.
 */
package com.torlerel.nativeeditbox;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.PopupWindow;

class KeyboardHeightProvider extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {
	private final int STABLE_THRESHOLD = 2;  // 键盘高度变化阈值
	private final int REQUIRED_STABLE_FRAMES = 3;  // 连续3帧稳定
	private final int MAX_WAIT_MS = 2000;         // 最大等待时间(ms)

	private View rootView;
	private HeightListener listener;
	private int lastKeyboardHeight = 0;
	private int stableCount = 0;
	private Activity mActivity;
	private int heightMax;

	public interface HeightListener {
		void onHeightChanged(int height, boolean visible);  // 高度及键盘是否可见
	}

	public KeyboardHeightProvider(Activity activity) {
		super(activity);
		mActivity = activity;
		rootView = new View(activity);
		setContentView(rootView);
		// Keyboard changes resize this popup, and the resulting layout passes trigger
		// onGlobalLayout.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Zero width keeps the popup from covering content, while full height with ADJUST_RESIZE
		// lets the keyboard shrink it.
		setWidth(0);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	}

	public KeyboardHeightProvider init() {
		if (!isShowing()) {
			final View view = mActivity.getWindow().getDecorView();
			// Showing is posted so the decor view is attached and has a window token before
			// showAtLocation needs it.
			view.post(new Runnable() {
				@Override
				public void run() {
					showAtLocation(view, 0, 0, 0);
				}
			});

		}
		return this;
	}

	public KeyboardHeightProvider setHeightListener(HeightListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public void onGlobalLayout() {
		long startTime = System.currentTimeMillis();
		// Resetting here makes each layout event start a fresh stability count from zero.
		lastKeyboardHeight = 0;
		stableCount = 0;
		checkKeyboardHeightLoop(startTime);
	}

	private void checkKeyboardHeightLoop(long startTime) {

		int keyboardHeight = 0;
		boolean imeVisible = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			android.view.Window window = mActivity.getWindow();
			WindowInsets rootWindowInsets = window.getDecorView().getRootWindowInsets();
			if (rootWindowInsets != null) {
				// 使用 getInsets(Type) 获取输入法区域
				Insets imeInsets = rootWindowInsets.getInsets(WindowInsets.Type.ime());

				// 系统栏
				rootWindowInsets.getInsets(WindowInsets.Type.systemBars());

				imeVisible = rootWindowInsets.isVisible(WindowInsets.Type.ime());
				int imeHeight = imeInsets.bottom;

				// A positive height gets a 10 px margin, so 800 becomes 810, while 0 stays 0.
				keyboardHeight = Math.max(0, imeHeight > 0 ? imeHeight + 10 : imeHeight);
			}
		} else {
			// 当前可视窗口
			Rect rect = new Rect();
			rootView.getWindowVisibleDisplayFrame(rect);

			// 获取真实屏幕高度（含导航栏）
			DisplayMetrics realDisplayMetrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);

			// 键盘高度 = 真实屏幕高度 - 可视区域底部
			keyboardHeight = realDisplayMetrics.heightPixels - rect.bottom;

			// Gaps under 20% of the screen are treated as no keyboard, so 100 px on a 2400 px
			// screen (limit 480) becomes 0.
			if (keyboardHeight < realDisplayMetrics.heightPixels * 0.2) {
				keyboardHeight = 0;
			}

			keyboardHeight = Math.max(0, keyboardHeight > 0 ? keyboardHeight + 10 : keyboardHeight);

			imeVisible = false;
		}

		int currentHeight = keyboardHeight;

		// 稳定帧检测
		if (Math.abs(currentHeight - lastKeyboardHeight) <= 0) {
			stableCount++;
		} else {
			stableCount = 0;
		}
		lastKeyboardHeight = currentHeight;

		// 继续检测条件：未达稳定帧数且未超时
		if (stableCount < REQUIRED_STABLE_FRAMES &&
				(System.currentTimeMillis() - startTime) <= MAX_WAIT_MS) {
			// The next sample is taken 30 ms later.
			rootView.postDelayed(() -> checkKeyboardHeightLoop(startTime), 30);
			if (listener != null) {
				listener.onHeightChanged(currentHeight, imeVisible);
			}
		} else {
			if (listener != null) {
				listener.onHeightChanged(currentHeight, imeVisible);
			}
		}
	}

}
