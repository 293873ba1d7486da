// Stand-in for Google Play services maps: a fragment that hands out one GoogleMap, draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	/**
	 * Hands out the map even if the fragment is never shown; the real one waits for its view.
	 */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
