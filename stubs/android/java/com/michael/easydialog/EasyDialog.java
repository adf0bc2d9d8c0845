// Stand-in for the EasyDialog popup library (com.michael.easydialog, not served): a working popup
// that shows the view it is given next to an anchor view, above or below it.
package com.michael.easydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class EasyDialog {

	public static final int GRAVITY_TOP = 0;
	public static final int GRAVITY_BOTTOM = 1;

	private final Context context;
	private View content;
	private View anchor;
	private int gravity = GRAVITY_BOTTOM;
	private int backgroundColor = Color.WHITE;
	private int outsideColor = Color.TRANSPARENT;
	private int marginLeft, marginRight;
	private boolean matchParent = true;
	private boolean touchOutsideDismiss = true;
	private long showDuration, dismissDuration;
	private float showFrom = 1f, showTo = 1f, dismissFrom = 1f, dismissTo = 1f;
	private Dialog dialog;

	public EasyDialog(Context context) {
		this.context = context;
	}

	public EasyDialog setLayout(View layout) {
		content = layout;
		return this;
	}

	public EasyDialog setBackgroundColor(int color) {
		backgroundColor = color;
		return this;
	}

	public EasyDialog setLocationByAttachedView(View view) {
		anchor = view;
		return this;
	}

	/** GRAVITY_TOP shows the popup above the anchor, GRAVITY_BOTTOM below it. */
	public EasyDialog setGravity(int gravity) {
		this.gravity = gravity;
		return this;
	}

	public EasyDialog setAnimationAlphaShow(int duration, float from, float to) {
		showDuration = duration;
		showFrom = from;
		showTo = to;
		return this;
	}

	public EasyDialog setAnimationAlphaDismiss(int duration, float from, float to) {
		dismissDuration = duration;
		dismissFrom = from;
		dismissTo = to;
		return this;
	}

	public EasyDialog setTouchOutsideDismiss(boolean dismiss) {
		touchOutsideDismiss = dismiss;
		return this;
	}

	/** true stretches the popup across the screen, less the side margins. */
	public EasyDialog setMatchParent(boolean matchParent) {
		this.matchParent = matchParent;
		return this;
	}

	public EasyDialog setMarginLeftAndRight(int left, int right) {
		marginLeft = left;
		marginRight = right;
		return this;
	}

	public EasyDialog setOutsideColor(int color) {
		outsideColor = color;
		return this;
	}

	public EasyDialog show() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		FrameLayout outside = new FrameLayout(context);
		outside.setBackgroundColor(outsideColor);
		outside.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (touchOutsideDismiss && event.getAction() == MotionEvent.ACTION_DOWN) {
					dismiss();
				}
				return true;
			}
		});

		FrameLayout box = new FrameLayout(context);
		box.setBackgroundColor(backgroundColor);
		if (content.getParent() != null) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		box.addView(content);
		box.setClickable(true);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = marginLeft;
		params.rightMargin = marginRight;
		int[] location = new int[2];
		if (anchor != null) {
			anchor.getLocationOnScreen(location);
		}
		if (gravity == GRAVITY_TOP) {
			params.gravity = Gravity.BOTTOM;
			params.bottomMargin = context.getResources().getDisplayMetrics().heightPixels - location[1];
		} else {
			params.gravity = Gravity.TOP;
			params.topMargin = location[1] + (anchor != null ? anchor.getHeight() : 0);
		}
		outside.addView(box, params);

		dialog.setContentView(outside);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		dialog.show();

		box.setAlpha(showFrom);
		box.animate().alpha(showTo).setDuration(showDuration);
		return this;
	}

	public void dismiss() {
		if (dialog == null || !dialog.isShowing()) {
			return;
		}
		final Dialog shown = dialog;
		View box = ((ViewGroup) content.getParent());
		box.setAlpha(dismissFrom);
		box.animate().alpha(dismissTo).setDuration(dismissDuration).withEndAction(new Runnable() {
			@Override
			public void run() {
				shown.dismiss();
			}
		});
	}
}
