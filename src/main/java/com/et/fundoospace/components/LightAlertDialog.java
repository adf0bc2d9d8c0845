/*
 * Shows a dialog pinned to the top of the screen with the single line of text passed to the
 * constructor, without darkening what lies behind it and with the keyboard kept visible.
 */
package com.et.fundoospace.components;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.et.fundoospace.R;

public class LightAlertDialog extends AlertDialog{

	private CharSequence mText;
	private Context context;

	public LightAlertDialog(Context context, int theme, String text) {
		super(context, theme);
		mText = text;
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_spinner_view);
		WindowManager.LayoutParams win = getWindow().getAttributes();
		// Dimming is switched on by the flag below but set to zero, so the background is not
		// darkened.
		win.dimAmount = 0;
		// Assignment replaces every flag the window had rather than adding to them.
		win.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		win.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		win.gravity = Gravity.TOP;
		getWindow().setAttributes(win);
		TextView textView = (TextView) findViewById(R.id.displayText);
		textView.setText(mText);
	}

	@Override
	public void onAttachedToWindow() {
		// Request the keyboard as always visible instead of flipping its state, keeping resize mode.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onAttachedToWindow();
	}

}
