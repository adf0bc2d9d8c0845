package com.et.fundoospace.components;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import net.sourceforge.zbar.ImageScanner;

import java.io.IOException;
import java.util.List;

/**
 * The scanner screen: the back camera's preview, full size. startCamera opens the camera and
 * starts the preview with the given callback registered for one frame (the callback registers
 * itself again for the next one); stopCamera stops the preview and releases the camera. The
 * ImageScanner decodes the frames the callback receives.
 */
public class QrBarcodeScannerView extends FrameLayout implements SurfaceHolder.Callback {

	/** Receives a decoded code. */
	public interface ResultHandler {
		void handleResult(me.dm7.barcodescanner.zbar.Result rawResult);
	}

	private static final long AUTO_FOCUS_INTERVAL_MS = 1000;

	private final SurfaceView mPreview;
	private final ImageScanner mScanner;
	private final Handler mAutoFocusHandler = new Handler();
	private Camera mCamera;
	private Camera.PreviewCallback mPreviewCb;
	private boolean mAutoFocus = true;
	private boolean mPreviewing;

	public QrBarcodeScannerView(Context context, Camera.PreviewCallback previewCb) {
		super(context);
		mPreviewCb = previewCb;
		mScanner = new ImageScanner();
		mPreview = new SurfaceView(context);
		mPreview.getHolder().addCallback(this);
		addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ImageScanner getmScanner() {
		return mScanner;
	}

	public void setmPreviewCb(Camera.PreviewCallback previewCb) {
		mPreviewCb = previewCb;
	}

	public void setAutoFocus(boolean autoFocus) {
		mAutoFocus = autoFocus;
		if (mPreviewing) {
			if (autoFocus) {
				safeAutoFocus();
			} else {
				mAutoFocusHandler.removeCallbacks(doAutoFocus);
				mCamera.cancelAutoFocus();
			}
		}
	}

	/** Opens the camera (if it is not open) and shows its preview; without a camera nothing is shown. */
	public void startCamera() {
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
			} catch (RuntimeException e) {
				// no camera, or another app holds it
				mCamera = null;
			}
		}
		showCameraPreview();
	}

	public void stopCamera() {
		if (mCamera != null) {
			stopCameraPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void showCameraPreview() {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mPreview.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.setOneShotPreviewCallback(mPreviewCb);
		mCamera.startPreview();
		mPreviewing = true;
		if (mAutoFocus) {
			safeAutoFocus();
		}
	}

	private void stopCameraPreview() {
		if (mCamera != null && mPreviewing) {
			mPreviewing = false;
			mAutoFocusHandler.removeCallbacks(doAutoFocus);
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
		}
	}

	/** Focuses now and again every second, on a camera that can focus. */
	private void safeAutoFocus() {
		mAutoFocusHandler.removeCallbacks(doAutoFocus);
		List<String> focusModes = mCamera.getParameters().getSupportedFocusModes();
		if (focusModes == null || !focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			return;
		}
		try {
			mCamera.autoFocus(autoFocusCb);
		} catch (RuntimeException e) {
			// focusing failed this time: try again later
			mAutoFocusHandler.postDelayed(doAutoFocus, AUTO_FOCUS_INTERVAL_MS);
		}
	}

	private final Runnable doAutoFocus = new Runnable() {
		@Override
		public void run() {
			if (mCamera != null && mPreviewing && mAutoFocus) {
				safeAutoFocus();
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCb = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			mAutoFocusHandler.postDelayed(doAutoFocus, AUTO_FOCUS_INTERVAL_MS);
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/** A new or resized surface: the preview starts again on it. */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null || mCamera == null) {
			return;
		}
		stopCameraPreview();
		showCameraPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopCameraPreview();
	}
}
