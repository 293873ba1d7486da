package com.lanleza.utility;

/** Round bitmap with a border: UIL's CircleBitmapDisplayer taking (stroke width, stroke colour). */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {

	public CircleBitmapDisplayer(float strokeWidth, int strokeColor) {
		// The superclass takes colour first, then width, so the arguments are swapped on the way
		// up.
		super(strokeColor, strokeWidth);
	}
}
