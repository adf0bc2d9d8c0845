// Stand-in for the bitmap cache library (uk.co.senab.bitmapcache, not served): a drawable of a
// cached bitmap.
package uk.co.senab.bitmapcache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class CacheableBitmapDrawable extends BitmapDrawable {

	public CacheableBitmapDrawable(Resources resources, Bitmap bitmap) {
		super(resources, bitmap);
	}
}
