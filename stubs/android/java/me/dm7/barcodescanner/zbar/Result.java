// Stand-in for the barcode scanner library's me.dm7.barcodescanner.zbar.Result (the library's AAR is
// not served): a scanned code's text and format, as a ResultHandler receives it.
package me.dm7.barcodescanner.zbar;

public class Result {

	private String contents;
	private BarcodeFormat barcodeFormat;

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public BarcodeFormat getBarcodeFormat() {
		return barcodeFormat;
	}

	public void setBarcodeFormat(BarcodeFormat barcodeFormat) {
		this.barcodeFormat = barcodeFormat;
	}
}
