package com.et.fundoospace.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.et.fundoospace.vo.FileVO;

/**
 * Small previews of picture files.
 */
public class BitmapResizer {

	/**
	 * The picture at the file's path decoded with the largest power-of-two sampling that keeps both
	 * sides at least requiredSize pixels; null when the file is not a picture.
	 */
	public static Bitmap decodeFile(FileVO file, int requiredSize) {
		return decodeFile(file.getUrl(), requiredSize);
	}

	/**
	 * The picture at path decoded with the largest power-of-two sampling that keeps both sides at
	 * least requiredSize pixels; null when the file is not a picture.
	 */
	public static Bitmap decodeFile(String path, int requiredSize) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		while (bounds.outWidth / (sampleSize * 2) >= requiredSize && bounds.outHeight / (sampleSize * 2) >= requiredSize) {
			sampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
