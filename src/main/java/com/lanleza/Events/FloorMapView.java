/*
 * A zoomable, draggable floor plan: a bitmap with clickable rectangles drawn over it in map pixel
 * coordinates. Touches go first to a pinch detector that changes mScaleFactor, then (unless a
 * pinch is running) to a gesture detector that pans mPosX/mPosY or selects the tapped rectangle.
 * onDraw and getItemAt share the same transform, screen = map × mScaleFactor + pos, one applying
 * it and the other reversing it. Call SetScreenWidth/SetScreenHeight and pick the default
 * selection before SetImagePath, because only SetImagePath fits the image to the width and zooms
 * onto the selected item.
 */
package com.lanleza.Events;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.lanleza.bean.FloorMapCoordinateItem;
import com.lanleza.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

public class FloorMapView extends View {

	/**
	 * Called after a tap lands inside an item's rectangle, once that item is already the selection
	 * and a redraw is queued.
	 */
	public interface FloorMapClickListner {
		void onclick(FloorMapCoordinateItem item);
	}

	public float mScaleFactor = 1.0f;
	/**
	 * Zero means no image has been fitted yet; onScale then uses 0.25 as the lower zoom bound.
	 */
	public float minScaleFactor = 0;
	/**
	 * Screen-pixel offset of the map's top-left corner, changed by dragging and by SetImagePath.
	 */
	private float mPosX = 0, mPosY = 0;
	private int ScreenWidth, ScreenHeight;
	private Bitmap mBitmap;
	private List<FloorMapCoordinateItem> mItems = new ArrayList<FloorMapCoordinateItem>();
	private FloorMapCoordinateItem mSelected;
	private String DefaultSelection = "";
	private FloorMapClickListner mListner;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public FloorMapView(Context context) {
		super(context);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The zoom is clamped between the minimum and 5. For example, 4 × a pinch
						// factor of 2 gives 8, which is cut to 5.
						mScaleFactor = Math.max(minScaleFactor == 0 ? .25f
								: minScaleFactor, Math.min(mScaleFactor
								* detector.getScaleFactor(), 5.0f));
						invalidate();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// Scroll distances are the previous position minus the current one, so
						// subtracting them makes the map follow the finger.
						mPosX -= distanceX;
						mPosY -= distanceY;
						invalidate();
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						FloorMapCoordinateItem item = getItemAt(e.getX(), e.getY());
						if (item != null) {
							mSelected = item;
							invalidate();
							if (mListner != null)
								mListner.onclick(item);
						}
						return true;
					}
				});
	}

	public void SetMap(List<FloorMapCoordinateItem> items) {
		// A null list becomes an empty one, so the loops in drawing and hit-testing never see
		// null.
		mItems = items != null ? items : new ArrayList<FloorMapCoordinateItem>();
		// The selection is matched again because the old selected item may not be in the new list.
		SelectDefault();
	}

	public void SetScreenWidth(int width) {
		ScreenWidth = width;
	}

	public void SetScreenHeight(int height) {
		ScreenHeight = height;
	}

	public void setClickListner(FloorMapClickListner listner) {
		mListner = listner;
	}

	public void SetDefaultSelection(String MapCode) {
		DefaultSelection = MapCode;
		// SetMap and this setter both rerun the match, so they work in either order.
		SelectDefault();
	}

	public void SetImagePath(String path) {
		mBitmap = BitmapFactory.decodeFile(path);
		if (mBitmap != null && mBitmap.getWidth() > 0 && ScreenWidth > 0) {
			// The image starts fitted to the screen width. For example, a 1080 px screen and a
			// 2160 px image give 0.5; the cap of 5 keeps the minimum from ever exceeding the
			// maximum zoom.
			minScaleFactor = Math.min(5.0f, (float) ScreenWidth / mBitmap.getWidth());
			mScaleFactor = minScaleFactor;
			mPosX = 0;
			mPosY = 0;
			if (mSelected != null) {
				// With a selection, the view starts at double the fitted zoom, with the item
				// centred across and placed a third of the way down. At scale 1.0 and LEFT 400,
				// RIGHT 600, mPosX = 540 − 500 = 40 on a 1080 px screen.
				mScaleFactor = Math.min(5.0f, minScaleFactor * 2);
				mPosX = ScreenWidth / 2f - (mSelected.LEFT + mSelected.RIGHT) / 2f * mScaleFactor;
				mPosY = ScreenHeight / 3f - (mSelected.TOP + mSelected.BOTTOM) / 2f * mScaleFactor;
			}
		}
		invalidate();
	}

	public void Refresh() {
		invalidate();
	}

	private void SelectDefault() {
		mSelected = null;
		if (!CommonFunctions.HasValue(DefaultSelection))
			return;
		for (FloorMapCoordinateItem item : mItems) {
			if (item.MAPPING_CODE == null)
				continue;
			// MAPPING_CODE may hold several comma-separated codes. The first item with any code
			// matching (case and spaces ignored) wins.
			for (String code : item.MAPPING_CODE.split(",")) {
				if (code.trim().equalsIgnoreCase(DefaultSelection.trim())) {
					mSelected = item;
					return;
				}
			}
		}
	}

	private FloorMapCoordinateItem getItemAt(float x, float y) {
		// This undoes the draw transform. With pos (100,50) and scale 2, a tap at (300,250) maps
		// to (100,100). When rectangles overlap, the first match in list order is returned.
		float mapX = (x - mPosX) / mScaleFactor;
		float mapY = (y - mPosY) / mScaleFactor;
		for (FloorMapCoordinateItem item : mItems) {
			if (new RectF(item.LEFT, item.TOP, item.RIGHT, item.BOTTOM).contains(mapX, mapY))
				return item;
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// While a pinch is running the gesture detector is not fed, so a two-finger zoom does not
		// also pan or count as a tap.
		if (!mScaleDetector.isInProgress())
			mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.translate(mPosX, mPosY);
		canvas.scale(mScaleFactor, mScaleFactor);
		if (mBitmap != null)
			canvas.drawBitmap(mBitmap, 0, 0, null);
		for (FloorMapCoordinateItem item : mItems) {
			int color = Color.BLUE;
			if (CommonFunctions.HasValue(item.COLOR_CODE))
				color = CommonFunctions.GetColor(item.COLOR_CODE, Color.BLUE);
			mPaint.setColor(color);
			mPaint.setStyle(Paint.Style.STROKE);
			// Dividing by the scale keeps each outline about 2 screen pixels wide at any zoom.
			mPaint.setStrokeWidth(2 / mScaleFactor);
			RectF r = new RectF(item.LEFT, item.TOP, item.RIGHT, item.BOTTOM);
			canvas.drawRect(r, mPaint);
			// The selected item gets a translucent red fill over its outline.
			if (item == mSelected) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(Color.argb(100, 255, 0, 0));
				canvas.drawRect(r, mPaint);
			}
		}
		canvas.restore();
	}
}
