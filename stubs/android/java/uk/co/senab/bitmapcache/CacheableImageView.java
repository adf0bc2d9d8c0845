// Stand-in for the bitmap cache library (uk.co.senab.bitmapcache, not served): the ImageView that
// shows cached drawables.
package uk.co.senab.bitmapcache;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CacheableImageView extends ImageView {

	public CacheableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
