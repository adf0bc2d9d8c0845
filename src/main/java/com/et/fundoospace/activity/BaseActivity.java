package com.et.fundoospace.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.DateFormatSymbols;

/**
 * Base of the app's screens: toasts, one shared progress dialog and alerts that any thread may
 * call, as MyNavigationLiveo has them for the drawer screens.
 */
public class BaseActivity extends AppCompatActivity {

	protected Context mContext = this;
	private ProgressDialog progress;

	public void showToastLong(final String string) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, string, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void showToastShort(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showProgress(final String title, final boolean isCancelable) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progress == null) {
					progress = new ProgressDialog(BaseActivity.this);
				}
				progress.setMessage(title);
				progress.setTitle("Please wait...");
				progress.setCancelable(isCancelable);
				progress.show();
			}
		});
	}

	public void showProgress(final boolean isCancelable) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progress == null) {
					progress = new ProgressDialog(BaseActivity.this);
				}
				progress.setTitle("Please wait...");
				progress.setCancelable(isCancelable);
				progress.show();
			}
		});
	}

	public void dismissProgress() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			}
		});
	}

	public void showAlert(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					new AlertDialog.Builder(BaseActivity.this).setMessage(message)
							.setPositiveButton(android.R.string.ok, null).show();
				}
			}
		});
	}

	public void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * The name of a day given as Calendar.DAY_OF_WEEK (1 is Sunday).
	 */
	public String getDays(int day) {
		return new DateFormatSymbols().getWeekdays()[day];
	}
}
