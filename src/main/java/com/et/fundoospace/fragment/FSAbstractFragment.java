/*
 * Base fragment that requires its hosting activity to implement BackHandlerListener and leaves
 * back-press handling to subclasses through onBackPressed. On each start it registers itself with
 * the host as the selected fragment. It keeps the activity as mContext, which the toast and
 * keyboard helpers cast back to Activity, so those helpers work only after onCreate has run.
 * Go-to-page and share-promo listeners are injected through setters rather than taken from the
 * host.
 */
package com.et.fundoospace.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.et.fundoospace.listeners.BackHandlerListener;
import com.et.fundoospace.listeners.GoToPageListener;
import com.et.fundoospace.listeners.SharePromoListener;

public abstract class FSAbstractFragment extends Fragment {

	protected Context mContext;
	protected boolean mSearchCheck;

	protected BackHandlerListener backHandlerListener;
	protected SharePromoListener sharePromoListener;
	protected GoToPageListener goToPageListener;

	protected ProgressBar progressBar;

	protected static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// The check comes before the cast so that a host without the interface fails in onCreate
		// with a message naming what is missing.
		if (!(getActivity() instanceof BackHandlerListener)) {
			throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
		}
		backHandlerListener = (BackHandlerListener) getActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering again on every start means the host's selected fragment is always the one
		// that started most recently, which matters when fragments are swapped back and forth.
		backHandlerListener.setSelectedFragment(this);
	}

	public abstract boolean onBackPressed();

	public void setGoToPageListener(GoToPageListener goToPageListener) {
		this.goToPageListener = goToPageListener;
	}

	public void setSharePromoListener(SharePromoListener sharePromoListener) {
		this.sharePromoListener = sharePromoListener;
	}

	/**
	 * The toast is posted through runOnUiThread, so both toast helpers can be called from
	 * background threads.
	 */
	public void showToastShort(final String s) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showToastLong(final String s) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void hideSoftKeyboard() {
		// The window token comes from the focused view, so when nothing has focus there is nothing
		// to hide and the call is skipped.
		if (((Activity) mContext).getCurrentFocus() != null) {

			InputMethodManager inputManager = (InputMethodManager) mContext
					.getSystemService(mContext.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(),
							0);
		}
	}

	public void showSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
		// Focus is requested first because the input method attaches to the focused view.
		view.requestFocus();
		imm.showSoftInput(view, 0);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hiding on stop keeps the keyboard from staying open over whatever screen comes next.
		hideSoftKeyboard();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
