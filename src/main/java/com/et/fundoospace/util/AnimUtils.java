package com.et.fundoospace.util;

import android.view.View;
import android.widget.ImageView;

/**
 * Folding sections open and shut. The section grows from or shrinks to nothing as
 * Util.expandOrCollapse does it; the indicator (an arrow pointing down while shut) turns to point
 * up while the section is open. A null indicator is left alone.
 */
public class AnimUtils {

	public static void expandOrCollapse(View view, ImageView indicator) {
		boolean expand = view.getVisibility() != View.VISIBLE;
		Util.expandOrCollapse(view);
		setIndicator(indicator, expand);
	}

	/** Opens the section; one already open stays as it is. */
	public static void expand(View view, ImageView indicator) {
		if (view.getVisibility() != View.VISIBLE) {
			Util.expandOrCollapse(view);
		}
		setIndicator(indicator, true);
	}

	private static void setIndicator(ImageView indicator, boolean open) {
		if (indicator != null) {
			indicator.setRotation(open ? 180f : 0f);
		}
	}
}
