/*
 * Opens the camera when the preview surface is created and passes each preview frame to a ZXing QR
 * reader. The first frame that decodes closes the camera and finishes the activity with RESULT_OK
 * and the text under "value". Surface destruction, onPause and any failure to start the camera all
 * go through closeCamera, which is a no-op once the camera is null.
 */
package com.lanleza.QRCodeReader;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Scans a QR code from the camera preview frames and returns its text in the
 * result extra "value".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		setContentView(preview);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If opening or starting the preview throws, the partly opened camera is released and
			// no result is set.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			closeCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The preview size is read on each frame and used as the frame dimensions for decoding.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decode(data, size.width, size.height);
	}

	/** Decodes one YUV (NV21) frame; finishes with the code when one is found. */
	public boolean decode(byte[] data, int width, int height) {
		try {
			// The whole frame is used as the crop area and is not mirrored. Only its luminance
			// bytes are read.
			PlanarYUVLuminanceSource luminance = new PlanarYUVLuminanceSource(
					data, width, height, 0, 0, width, height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(luminance)));
			handleDecode(result);
			return true;
		} catch (Exception e) {
			// A frame without a readable code throws; the reader is reset so the next frame starts
			// fresh.
			reader.reset();
			return false;
		}
	}

	public void handleDecode(Result rawResult) {
		// The camera is closed before finishing so no further frames reach decode after a result.
		closeCamera();
		Intent intent = new Intent();
		intent.putExtra("value", rawResult.getText());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, and the field is nulled so
			// repeated calls do nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
