package com.lanleza.VisionBarcodeReader;

import android.os.Bundle;

import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.lanleza.QRCodeReader.CaptureActivity;

/**
 * Barcode scanner used when the Vision barcode detector is operational; it
 * answers 404 otherwise so that the caller falls back to CaptureActivity.
 */
public class ScanBarcodeActivity extends CaptureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after the base onCreate, so when the detector is not operational the activity
		// finishes at once with result code 404.
		BarcodeDetector detector = new BarcodeDetector.Builder(this).build();
		if (!detector.isOperational()) {
			setResult(404);
			finish();
		}
	}
}
