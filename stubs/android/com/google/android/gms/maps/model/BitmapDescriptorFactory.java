// Stand-in for Google Play services maps: makes marker icons.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	/**
	 * Works before any map exists, unlike the real factory, which throws until Maps is
	 * initialized.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
