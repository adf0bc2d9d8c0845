// Stand-in for the ZBar barcode library's net.sourceforge.zbar.ImageScanner (its native decoder
// cannot load here): scanImage hands the frame's luminance plane (format "Y800") to ZXing's decoders
// (com.google.zxing core), which find every QR code and barcode in it; getResults gives what the
// last scan found.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

	private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

	/**
	 * Decodes the frame and returns the number of codes found (0: none). Only "Y800" (grey) frames
	 * are read; a frame without data, or whose data is shorter than width x height, finds nothing.
	 */
	public int scanImage(Image image) {
		List<Symbol> found = new ArrayList<Symbol>();
		byte[] data = image.getData();
		int width = image.getWidth();
		int height = image.getHeight();
		if ("Y800".equals(image.getFormat()) && data != null && width > 0 && height > 0
				&& data.length >= width * height) {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			try {
				for (com.google.zxing.Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints)) {
					found.add(new Symbol(result.getText()));
				}
			} catch (NotFoundException e) {
				// no code in this frame
			}
		}
		results = new SymbolSet(found);
		return found.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
