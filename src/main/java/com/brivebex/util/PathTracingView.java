/*
 * Draws a vertical connector: a circle outline near the top and bottom joined by a cubic curve,
 * all sized from screen density. init must run first to build the paint, path and control points
 * that drawPath reuses on every frame. onDraw calls drawPath with percent 1, which makes the curve
 * straight. setDrawPath and setBackgroundColor change fields and invalidate to redraw.
 */
package com.brivebex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.brivebex.R;

public class PathTracingView extends View {

	private PointF controlOne;

	private PointF controlTwo;

	private Paint mPaint;
	private Path mPath;
	private float mStrokeWidth;
	private boolean mDrawPath;

	private int mPathWidth;
	private int mBackgroundColor;
	private int mGreenBrandColor;
	private int mMaxCircleSize;
	private int mMinCircleSize;

	private static final int PATH_WIDTH = 20;
	private static final int STROKE_WIDTH = 3;
	private static final int CIRCLE_SIZE = 8;

	public PathTracingView(Context context) {
		super(context);
		init(context, null, -1);
	}

	public PathTracingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, -1);
	}

	public PathTracingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}


	/**
	 * onDraw passes gray as strokeColor and the mBackgroundColor field as fillColor.
	 */
	private void drawPath(Canvas canvas, int x, int leftY, int rightY,
                          float percent, int strokeColor, int fillColor) {
        // Radius moves from min to max with percent; at density 2 min is 11 (from 11.2) and max
        // 16, so percent 1 gives 16.
        float circleSize = mMinCircleSize + (mMaxCircleSize - mMinCircleSize)
				* percent;
        final float density = getResources().getDisplayMetrics().density;
        // Stroke thins by up to one density unit as percent falls; at percent 1 it equals
        // mStrokeWidth, 6 at density 2.
        float actualStrokeWidth = mStrokeWidth - (1.0f - percent) * density;

		if (mDrawPath) {
			mPaint.setStyle(Style.STROKE);
			mPaint.setAntiAlias(true);
			mPath.reset();

			// At percent 1 the curve starts at x and each end is inset by the radius, so it meets
			// the circle edges rather than their centres.
			int initX = (int) (x - (1.0f - percent) * circleSize);
			int initY = (int) (leftY + (circleSize * percent));
			int endY = (int) (rightY - (circleSize * percent));
			mPath.moveTo(initX, initY);

			float widthPatch = (getResources().getDisplayMetrics().density) * 3;
			// Control points sit at one and three quarters of the span, shifted left by half the
			// path width minus 3 dp times (1 - percent); at percent 1 that shift is zero.
			controlOne.set(initX - (((mPathWidth / 2) - widthPatch) * (1.0f - percent)),(initY + (endY - initY) / 4.0f));
			controlTwo.set(initX - (((mPathWidth / 2) - widthPatch) * (1.0f - percent)),(initY + (3 * ((endY - initY) / 4.0f))));
			mPath.cubicTo(controlOne.x, controlOne.y, controlTwo.x,controlTwo.y, initX, endY);
									
			mPaint.setStrokeWidth(actualStrokeWidth);
			mPaint.setColor(strokeColor);
			canvas.drawPath(mPath, mPaint);
		}
		// Circles are outlined with whatever colour and stroke width the paint holds at this
		// point.
		mPaint.setStyle(Style.STROKE);

		// Radius shrinks by half the stroke so the outline's outer edge lands on circleSize: 16 -
		// 3 = 13 at density 2.
		canvas.drawCircle(x, leftY, circleSize - actualStrokeWidth / 2, mPaint);
		canvas.drawCircle(x, rightY, circleSize - actualStrokeWidth / 2, mPaint);

		mPaint.setColor(fillColor);
		mPaint.setStyle(Style.FILL);
	}

	private void init(final Context context, AttributeSet attrs, int defStyle) {

		mBackgroundColor = getResources().getColor(R.color.gray);
		
		mPaint = new Paint();

		float density = getResources().getDisplayMetrics().density;
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Align.LEFT);

		// Sizes are truncated to whole pixels; density 1.5 gives stroke 4, path width 30 and
		// circles 12 and 8.
		mStrokeWidth = (int) (STROKE_WIDTH * density);
		mPathWidth = (int) (PATH_WIDTH * density);
		mMaxCircleSize = (int) (CIRCLE_SIZE * density);
		mMinCircleSize = (int) (CIRCLE_SIZE * 0.7f * density);

		mPath = new Path();
		controlOne = new PointF();
		controlTwo = new PointF();
		mDrawPath = true;
	}

	private Path makeFollowPath() {
		Path path = new Path();
		path.moveTo(getWidth() / 2, 0);
		path.lineTo(getWidth() / 2, getHeight());
		return path;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int startY = 0;
		int endY = getHeight();

		// Insetting each end by the max radius keeps both circles inside the height, and x at half
		// the path width (20 px at density 2) clears the 16 px radius.
		float offset = mMaxCircleSize;
		drawPath(canvas, (mPathWidth / 2), startY + (int) offset,
				endY - (int) offset, 1.0f, getResources().getColor(R.color.gray),
				mBackgroundColor);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		// Stored so onDraw passes the new colour to drawPath as fillColor.
		mBackgroundColor = color;
		invalidate();
	}

	/**
	 * With the curve off, the next draw still outlines both circles.
	 */
	public void setDrawPath(boolean drawPath) {
		mDrawPath = drawPath;
		invalidate();
	}
}
