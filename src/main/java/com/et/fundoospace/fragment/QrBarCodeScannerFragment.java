/*
 * Scans QR and bar codes from camera preview frames with a ZBar ImageScanner, then lets the user
 * cancel, scan more, send or open a URL for each result. A one-shot preview callback scans each
 * frame as grayscale and re-arms itself until a symbol is found. On a hit it stops the camera,
 * saves the frame as a JPEG, keeps it as a pending attachment and shows a result dialog. The
 * fields finalCode, barcodeImages and tempAttachment carry codes and images across "scan more"
 * rounds and are cleared on cancel or after sending. The camera is started in onResume and by each
 * restart, and stopped in onPause.
 */
package com.et.fundoospace.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.activity.ChannelListingActivity;
import com.et.fundoospace.components.QrBarcodeScannerView;
import com.et.fundoospace.http.vo.Attachment;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.managers.NetworkManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.vo.FileVO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import me.dm7.barcodescanner.zbar.Result;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

public class QrBarCodeScannerFragment extends FSAbstractFragment implements
		QrBarcodeScannerView.ResultHandler {

	private String messageText = "";
	/**
	 * Created in onCreate so the preview callback can call isShowing before any result exists;
	 * each new result replaces it with a fresh dialog.
	 */
	private Dialog resultDialog;
	private QrBarcodeScannerView mScannerView;
	/**
	 * Images collected over "scan more" rounds; it stays null until the first add and is reset on
	 * cancel and after sending.
	 */
	private ArrayList<Attachment> barcodeImages;
	Camera.PreviewCallback previewCb;
	/**
	 * Codes from earlier rounds joined with ";"; the code now on screen joins only through "scan
	 * more" or send.
	 */
	private String finalCode = "";
	/**
	 * Image for the result now on screen; it stays pending until a dialog button moves it into the
	 * list or drops it.
	 */
	private Attachment tempAttachment;

	// Ignores repeated send clicks within a second
	private long mLastClickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback must exist before onCreateView, which passes it to the scanner view.
		inItPreviewCallback();
		resultDialog = new Dialog(mContext);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mScannerView = new QrBarcodeScannerView(
				mContext.getApplicationContext(), previewCb);
		return mScannerView;
	}

	@Override
	public void handleResult(Result rawResult) {
		Toast.makeText(
				mContext.getApplicationContext(),
				"Contents = " + rawResult.getContents() + ", Format = "
						+ rawResult.getBarcodeFormat().getName(),
				Toast.LENGTH_SHORT).show();
		// The camera restarts right after the toast.
		startScanning();
	}

	@Override
	public void onResume() {
		super.onResume();
		startScanning();
	}

	@Override
	public void onPause() {
		super.onPause();
		mScannerView.stopCamera();
	}

	private void startScanning() {
		// The callback is rebuilt if it is missing, so a restart always hands the view a non-null
		// callback.
		if (previewCb == null) {
			inItPreviewCallback();
		}
		mScannerView.setmPreviewCb(previewCb);
		mScannerView.setAutoFocus(true);
		mScannerView.startCamera();
	}

	private void inItPreviewCallback() {
		previewCb = new Camera.PreviewCallback() {
			private String mData;

			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				// While the dialog is open the frame is dropped and the one-shot callback is not
				// re-armed, so scanning stays paused until startScanning runs again.
				if (!resultDialog.isShowing()) {
					Camera.Parameters parameters = camera.getParameters();
					Camera.Size size = parameters.getPreviewSize();
					int width = size.width;
					int height = size.height;

					// "Y800" is 8-bit grayscale; the first width×height bytes of an NV21 preview
					// frame are its luminance plane, which is what ZBar reads here.
					Image yImage = new Image(width, height, "Y800");
					yImage.setData(data);
					ImageScanner mScanner = mScannerView.getmScanner();
					// scanImage returns the number of symbols found, so 0 means this frame held no
					// code.
					int result = mScanner.scanImage(yImage);

					// A hit stops the camera so no further frames arrive; a miss re-arms the
					// one-shot callback for the next frame.
					if (result != 0) {
						mScannerView.stopCamera();
						makeImageAndAddToAttachments(data, size, mScanner);
					} else {
						camera.setOneShotPreviewCallback(this);
					}
				}
			}
		};
	}

	private void makeImageAndAddToAttachments(byte[] data, Camera.Size size,
			ImageScanner mScanner) {
		// The NV21 frame is compressed to a full-frame JPEG at quality 100, decoded to a Bitmap,
		// and compressed again to the file below.
		YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width,
				size.height, null);
		ByteArrayOutputStream os = new ByteArrayOutputStream(data.length);
		if (image.compressToJpeg(new Rect(0, 0, size.width, size.height), 100,
				os)) {
			byte[] tmp = os.toByteArray();

			// Save this image to our file to be uploaded later
			Bitmap bmp = BitmapFactory.decodeByteArray(tmp, 0, tmp.length);
			Util.createProjectFolder();
			// Files are named by current time, e.g. barcode_<millis>.jpg in the project directory.
			File file = new File(NetworkManager.PROJECT_DIRECTORY_PATH,
					"barcode_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream fOut = null;
			boolean saved = false;
			// Write errors are printed and no attachment is kept for this frame.
			try {
				fOut = new FileOutputStream(file);
				boolean written = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
				// True only if compress reported success and flush and close did not throw.
				saved = written;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The stream is closed here if an exception skipped the close above.
				if (fOut != null) {
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// adding attachement to array
			FileVO vo = new FileVO(file.getAbsolutePath(),
					Util.getMimeType(file), file.getName());

			tempAttachment = new Attachment();
			// The id is the negated next unique id from preferences, e.g. 7 gives -7.
			tempAttachment
					.setAttachmentId(-1
							* ETPreferenceManager
									.getNextUniqueId(mContext.getApplicationContext()));
			tempAttachment.setFileName(vo.getName());
			tempAttachment.setFileSize(file.length());
			tempAttachment.setIsDownloaded(1);
			tempAttachment.setMimeType(vo.getMimeType().getValue());
			tempAttachment.setPath(vo.getUrl());
			// On a failed save the file is removed and no attachment is pending, yet the result
			// dialog is still shown.
			if (!saved) {
				file.delete();
				tempAttachment = null;
			}

			// One dialog call per symbol, but showResultDialog does nothing while a dialog is
			// already showing, so with several symbols only the first is shown.
			for (Symbol symbol : mScanner.getResults()) {
				String mData = symbol.getData();
				showResultDialog(file, mData);
			}
		}
	}

	/**
	 * Builds a fresh dialog for one decoded code; each button dismisses it first, and the file is
	 * the frame image saved for this code.
	 */
	protected void showResultDialog(final File file,final String code) {
		if (!resultDialog.isShowing()) {
			resultDialog = new Dialog(mContext);
			resultDialog.getWindow().requestFeature(
					Window.FEATURE_NO_TITLE);
			View v = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.dialog_scan_result, null);

			TextView tv1 = (TextView) v.findViewById(R.id.dTitleText);
			tv1.setText("Scan Result");

			TextView tv2 = (TextView) v.findViewById(R.id.dSubjectText);
			tv2.setText(code);

			Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					resultDialog.dismiss();
					barcodeImages = null;
					tempAttachment = null;
					// Cancel drops every code and image collected so far, not only the current
					// one.
					finalCode = "";
					file.delete();

					// Start Scanning again
					startScanning();
				}
			});

			Button btnScanMore = (Button) v.findViewById(R.id.btnScanMore);
			btnScanMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					resultDialog.dismiss();

					// With finalCode "A" and code "B" this yields "A;B"; with finalCode empty it
					// yields "B".
					finalCode = finalCode.length() > 0 ? finalCode + ";"
							+ code : code;

					// adding attachement to array
					addAttachementToArray();

					// Start Scanning again
					startScanning();
				}
			});

			Button btnSend = (Button) v.findViewById(R.id.btnSend);
			btnSend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					resultDialog.dismiss();
					// The dialog is dismissed before the check, so a second tap within 1000 ms
					// only closes the dialog.
					if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
						return;
					}
					mLastClickTime = SystemClock.elapsedRealtime();

					// adding attachement to array
					addAttachementToArray();

					// redirect to sending
					setBarCodeEvent(code);
				}
			});

			Button btnNavigate = (Button) v.findViewById(R.id.btnNavigate);
			btnNavigate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					resultDialog.dismiss();

					String newCode = code;
					if (!code.startsWith("http")) {
						// link is website link
						newCode = "http://" + code;
					}

					Intent i = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(newCode));
					startActivity(i);
					((Activity) mContext).overridePendingTransition(0,
							R.anim.splash_fade_out);

					// Scanning is not restarted here; onResume restarts the camera when the user
					// comes back.
					file.delete();
				}
			});

			resultDialog.setContentView(v);
			resultDialog.setCanceledOnTouchOutside(false);
			resultDialog.show();
		}
	}

	/**
	 * Moves the pending image into the list; if none is pending the list is still created but
	 * stays empty.
	 */
	protected void addAttachementToArray() {
		if (barcodeImages == null) {
			barcodeImages = new ArrayList<Attachment>();
		}

		if (tempAttachment != null) {
			barcodeImages.add(tempAttachment);
			tempAttachment = null;
		}
	}

	protected void setBarCodeEvent(String code) {
		Intent intent = new Intent(mContext, ChannelListingActivity.class);
		// Joined the same way as "scan more", so the code being sent is always the last entry.
		intent.putExtra("send_code", finalCode.length() > 0 ? finalCode + ";"
				+ code : code);
		intent.putExtra("message_text", messageText);

		/*
		 * Get the Array list
		 */
		Type listOfAttachment = new TypeToken<ArrayList<Attachment>>() {
		}.getType();

		// here is your list string
		intent.putExtra("barcode_images",
				new Gson().toJson(barcodeImages, listOfAttachment));

		startActivity(intent);
		((Activity) mContext)
				.overridePendingTransition(0, R.anim.splash_fade_out);

		// Cleared after the launch so the next scan starts a new batch.
		barcodeImages = null;
		tempAttachment = null;
		finalCode = "";
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_scanner, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_home:
			goToPageListener.onPageSelected(Page.HOME);
			break;
		}
		// Every item reports handled, including ones this switch ignores.
		return true;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

}
