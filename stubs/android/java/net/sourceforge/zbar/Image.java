// Stand-in for the ZBar barcode library's net.sourceforge.zbar.Image (a native JNI library shipped
// in the barcode scanner AAR, which cannot load here): a frame of width x height pixels in a given
// format ("Y800": one luminance byte a pixel, row by row; a camera's NV21 frame begins so), which
// ImageScanner decodes.
package net.sourceforge.zbar;

public class Image {

	private final int width;
	private final int height;
	private final String format;
	private byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		this.format = format;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	String getFormat() {
		return format;
	}

	byte[] getData() {
		return data;
	}
}
