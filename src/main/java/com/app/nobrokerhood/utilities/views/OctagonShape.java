/*
 * Draws a white, filled octagon as a Shape for a ShapeDrawable. onResize rebuilds a Path that cuts
 * each corner of the bounds diagonally by a fixed offset, and draw fills that path. The path is
 * empty until onResize has run, so nothing appears before the shape is given a size.
 */
package com.app.nobrokerhood.utilities.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.shapes.Shape;

import com.app.nobrokerhood.utilities.Logger;

/**
 * Octagon shape whose corners are cut at a fixed offset.
 */

public class OctagonShape extends Shape {
	private final Paint paint;
	private final Path path;

	/**
	 * Static, so every instance shares it. It is 0 until any instance's onResize sets it to 30,
	 * and getCornerOffset returns that shared value.
	 */
	private static int cornerOffset;

	public int getCornerOffset() {
		return cornerOffset;
	}

	public OctagonShape() {
		paint = new Paint();
		path = new Path();

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1f);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/* (non-Javadoc)
	 * @see android.graphics.drawable.shapes.Shape#draw(android.graphics.Canvas, android.graphics.Paint)
	 */
	@Override public void draw(Canvas canvas, Paint paint) {
		// Fills with this shape's own white paint and ignores the paint argument, so changing the
		// drawable's paint has no effect on the fill.
		canvas.drawPath(path, this.paint);
		Logger.error("Morgan", "3");
	}

	/* (non-Javadoc)
	 * @see android.graphics.drawable.shapes.Shape#onResize(float, float)
	 */
	@Override protected void onResize(float width, float height) {
		super.onResize(width, height);

		// Together with the 0.5 starting coordinates, this insets the outline by half a pixel on
		// every side, so the 1-pixel stroke stays inside the bounds.
		width -= 0.5f;
		height -= 0.5f;

		path.reset();
		cornerOffset = 30;
		// Example: for 200x100 the insets give 199.5x99.5. The points run (30.5,0.5), (169.5,0.5),
		// (199.5,30.5), (199.5,69.5), (169.5,99.5), (30.5,99.5), (0.5,69.5), (0.5,30.5), and
		// close.
		path.moveTo(0.5f + cornerOffset, 0.5f);//Top left
		path.lineTo(width - cornerOffset, 0.5f);//Top right.
		path.lineTo(width, 0.5f + cornerOffset);
		path.lineTo(width, height - cornerOffset);
		path.lineTo(width - cornerOffset, height);
		path.lineTo(0.5f + cornerOffset, height);
		path.lineTo(0.5f, height - cornerOffset);
		path.lineTo(0.5f, 0.5f + cornerOffset);
		path.close();

		Logger.error("Morgan", "4");
	}

}
