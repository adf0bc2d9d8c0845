// Stand-in for the barcode scanner library's me.dm7.barcodescanner.zbar.BarcodeFormat (the library's
// AAR is not served): the kind of a scanned code, by name.
package me.dm7.barcodescanner.zbar;

public class BarcodeFormat {

	private final String name;

	public BarcodeFormat(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
