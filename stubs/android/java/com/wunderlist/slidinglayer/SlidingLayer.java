// Stand-in for the wunderlist SlidingLayer library (com.wunderlist.slidinglayer, not served): a
// working panel that lies over the screen and slides in from the left edge.
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A panel over the screen, stuck to the left edge. Closed, it is moved out to the left so that only
 * a strip of its right side stays in sight; a tap on the strip or a swipe to the right opens it. Open,
 * it lies over the left part of the screen and a swipe to the left closes it.
 */
public class SlidingLayer extends FrameLayout {

	private static final int STRIP_DP = 24;
	private static final int SLIDE_MILLIS = 250;

	private final int strip;
	private final int touchSlop;
	private boolean opened;
	private float downX;

	public SlidingLayer(Context context) {
		this(context, null);
	}

	public SlidingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		strip = (int) (STRIP_DP * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public boolean isOpened() {
		return opened;
	}

	public void openLayer(boolean smoothAnim) {
		slideTo(true, smoothAnim);
	}

	public void closeLayer(boolean smoothAnim) {
		slideTo(false, smoothAnim);
	}

	private void slideTo(boolean open, boolean smoothAnim) {
		opened = open;
		float x = open ? 0 : closedX();
		animate().cancel();
		if (smoothAnim) {
			animate().translationX(x).setDuration(SLIDE_MILLIS);
		} else {
			setTranslationX(x);
		}
	}

	private float closedX() {
		return -Math.max(0, getWidth() - strip);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!opened) {
			animate().cancel();
			setTranslationX(closedX());
		}
	}

	/** Closed, the strip takes every touch (the content is out of sight); open, only a swipe to the left. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!opened) {
			return true;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getRawX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downX - ev.getRawX() > touchSlop) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getRawX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float moved = ev.getRawX() - downX;
			if (!opened && moved > -touchSlop) {
				openLayer(true);
			} else if (opened && moved < -touchSlop) {
				closeLayer(true);
			}
		}
		return true;
	}
}
