// Stand-in for Google Play services vision: never operational, as on a device without Play services.
package com.google.android.gms.vision.barcode;

import android.content.Context;

public final class BarcodeDetector {
	public static class Builder {
		public Builder(Context context) {
		}

		public BarcodeDetector build() {
			return new BarcodeDetector();
		}
	}

	public boolean isOperational() {
		return false;
	}
}
