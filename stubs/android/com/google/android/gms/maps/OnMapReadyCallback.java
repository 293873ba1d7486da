// Stand-in for Google Play services maps: callback that receives the GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
