/*
 * AlertDialog that shows a layout resource given at construction, centred on screen, with the
 * dim-behind flag set but a dim amount of zero. When asked, it also requests the soft keyboard as
 * soon as it is attached to a window.
 */
package com.et.fundoospace.components;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class CustomLightAlertDialog extends AlertDialog {

    private int mResourceId;
    private Context context;
    private boolean showKeyboard;

    public CustomLightAlertDialog(Context context, int theme, int resourceId,boolean showKeyboard) {
        super(context, theme);
        mResourceId = resourceId;
        this.context = context;
        this.showKeyboard = showKeyboard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(mResourceId);

        // Assigning flags replaces all existing window flags rather than adding to them.
        WindowManager.LayoutParams win = getWindow().getAttributes();
        // A dim amount of zero makes the dim-behind flag leave the background unchanged.
        win.dimAmount = 0.0f;
        win.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        win.gravity = Gravity.CENTER;
        getWindow().setAttributes(win);
    }

    @Override
    public void onAttachedToWindow() {
        if (showKeyboard){
            // Request the keyboard as always visible instead of flipping its state.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        super.onAttachedToWindow();
    }

}
