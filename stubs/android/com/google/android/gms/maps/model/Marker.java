// Stand-in for Google Play services maps: a pin kept on the GoogleMap, not drawn.
package com.google.android.gms.maps.model;

public final class Marker {
	private final String id;
	private final LatLng position;
	private final String title;
	private final String snippet;

	/**
	 * The icon in the options is not kept, though the real marker draws it.
	 */
	public Marker(String id, MarkerOptions options) {
		this.id = id;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
