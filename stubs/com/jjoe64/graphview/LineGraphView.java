/*
 * Stand-in for GraphView 3.x (com.jjoe64.graphview), of which only 4.x, another API, is served.
 * Only the members the app calls.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws each series as a line joining its points, with a dot on every point when asked.
 */
public class LineGraphView extends GraphView {
	private boolean drawDataPoints;
	private float dataPointsRadius = 10f;

	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	public void setDrawDataPoints(boolean drawDataPoints) {
		this.drawDataPoints = drawDataPoints;
	}

	public void setDataPointsRadius(float dataPointsRadius) {
		this.dataPointsRadius = dataPointsRadius;
	}

	@Override
	protected void drawSeries(Canvas canvas, GraphViewSeries series, Plot plot) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(series.style.color);
		paint.setStrokeWidth(series.style.thickness);
		float lastX = 0, lastY = 0;
		for (int i = 0; i < series.values.length; i++) {
			float x = plot.x(series.values[i].valueX);
			float y = plot.y(series.values[i].valueY);
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
			if (drawDataPoints) {
				canvas.drawCircle(x, y, dataPointsRadius, paint);
			}
			lastX = x;
			lastY = y;
		}
	}
}
