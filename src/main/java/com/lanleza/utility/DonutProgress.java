/*
 * Draws a square ring progress view. onMeasure asks for 100dp on each side and keeps the smaller
 * granted side. onDraw paints the grey unfinished arc, then the blue finished arc from 12 o'clock,
 * then the percentage centred inside. setProgress clamps the value to 0..max and calls invalidate
 * so the ring redraws.
 */
package com.lanleza.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/** Circular progress: a grey ring filled clockwise from the top, with the percentage in the middle. */
public class DonutProgress extends View {

	private int progress = 0;
	/**
	 * No setter changes max, so progress is read as a percentage of 100.
	 */
	private int max = 100;
	private Paint finishedPaint, unfinishedPaint, textPaint;
	private RectF rect = new RectF();

	public DonutProgress(Context context) {
		super(context);
		init();
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DonutProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		finishedPaint.setStyle(Paint.Style.STROKE);
		finishedPaint.setStrokeWidth(stroke);
		finishedPaint.setColor(Color.rgb(66, 145, 241));
		// Copied from finishedPaint so both arcs share its stroke style and width.
		unfinishedPaint = new Paint(finishedPaint);
		unfinishedPaint.setColor(Color.rgb(204, 204, 204));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.rgb(66, 145, 241));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// For example, 150 becomes 100 and -5 becomes 0, which keeps the sweep within one turn.
		this.progress = Math.max(0, Math.min(max, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
		int width = resolveSize(size, widthMeasureSpec);
		int height = resolveSize(size, heightMeasureSpec);
		int side = Math.min(width, height);
		setMeasuredDimension(side, side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The arc is inset by half the stroke because the stroke is centred on the arc path and
		// would otherwise be clipped at the view edge.
		float half = finishedPaint.getStrokeWidth() / 2;
		rect.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
		// At progress 25 the sweep is 90: the finished arc runs from -90 (top) to 0 (right), and
		// the grey arc starts at 0 and covers the other 270 degrees.
		float sweep = 360f * progress / max;
		canvas.drawArc(rect, -90 + sweep, 360 - sweep, false, unfinishedPaint);
		canvas.drawArc(rect, -90, sweep, false, finishedPaint);
		canvas.drawText(progress + "%", rect.centerX(),
				rect.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
