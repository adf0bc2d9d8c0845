/*
 * EditText that treats a tap near its right edge as a click on the right compound drawable, and
 * reports paste and back-key events to a listener. setCompoundDrawables remembers the last
 * non-null right drawable, and onTouchEvent hit-tests it when the finger lifts, before normal
 * touch handling runs. For context-menu cut, copy and paste the default action runs first; cut and
 * copy then show a toast, while paste notifies the listener.
 */
package com.et.fundoospace.components;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.et.fundoospace.listeners.DrawableClickListener;

public class CustomEditText extends EditText {
    private Drawable dRight;
    private Rect rBounds;
    private String customFont;
    private DrawableClickListener clickListener;
    private onTextPasteListener mTextPasteListener;

    public void setOnTextPasteListener(onTextPasteListener mListener) {
        this.mTextPasteListener = mListener;
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (right != null) {
            // A null right drawable leaves the earlier one in place, so taps are still tested
            // against it.
            dRight = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dRight != null) {
            // Example: a 48px drawable with 16px left and right padding makes the tap zone the
            // last 80px before getWidth().
            rBounds = dRight.getBounds();
            // Coordinates are relative to this view, the same frame as getWidth() and getHeight().
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            // check to make sure the touch event was within the bounds of the drawable
            if (x >= (this.getWidth() - (rBounds.width() + getPaddingRight() + getPaddingLeft()))
                    && x <= (this.getWidth())
                    && y >= this.getPaddingTop() && y <= ((this.getHeight()))) {
                // The drawable click listener must already be set once a right drawable exists.
                clickListener.onClick();
            }
        }
        // The event is still passed on, so normal text-field touch handling runs as well.
        return super.onTouchEvent(event);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void setTypeface(Typeface tf) {

        super.setTypeface(tf);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The default action runs first, so the text or clipboard has already changed when the
        // hooks below fire; its return value is passed through unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.cut:
                onTextCut();
                break;
            case android.R.id.copy:
                onTextCopy();
                break;
            case android.R.id.paste:
                onTextPaste();
                break;
        }
        return consumed;
    }

    public void onTextPaste() {
        if (mTextPasteListener != null)
            mTextPasteListener.onTextPastedInEditText();
    }

    public void onTextCut() {
        Toast.makeText(getContext(), "Cut!", Toast.LENGTH_SHORT).show();
    }

    public void onTextCopy() {
        Toast.makeText(getContext(), "Copy!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Both the down and the up event of the back key match, so the listener can be told twice
        // for one press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mTextPasteListener != null) {
                mTextPasteListener.onKeyboardDismissed();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface onTextPasteListener {
        public void onTextPastedInEditText();

        public void onKeyboardDismissed();
    }

}
