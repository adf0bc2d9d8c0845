// Stand-in for the ZBar barcode library's net.sourceforge.zbar.Symbol (native, see Image): one code
// that ImageScanner found in a frame, with its decoded text.
package net.sourceforge.zbar;

public class Symbol {

	private final String data;

	Symbol(String data) {
		this.data = data;
	}

	/** The decoded text of the code. */
	public String getData() {
		return data;
	}
}
