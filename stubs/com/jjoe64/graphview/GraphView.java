/*
 * Stand-in for GraphView 3.x (com.jjoe64.graphview), of which only 4.x, another API, is served.
 * Only the members the app calls: a plain View that draws its title, a grid with the labels of its
 * CustomLabelFormatter, and its series.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends View {

	public static class GraphViewData {
		public final double valueX;
		public final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	/**
	 * Maps graph values to the pixels of the drawing area.
	 */
	protected static class Plot {
		private final float left, top, width, height;
		private final double minX, maxX, minY, maxY;

		Plot(float left, float top, float width, float height, double minX, double maxX, double minY, double maxY) {
			this.left = left;
			this.top = top;
			this.width = width;
			this.height = height;
			this.minX = minX;
			this.maxX = maxX == minX ? minX + 1 : maxX;
			this.minY = minY;
			this.maxY = maxY == minY ? minY + 1 : maxY;
		}

		public float x(double value) {
			return left + (float) ((value - minX) / (maxX - minX)) * width;
		}

		public float y(double value) {
			return top + height - (float) ((value - minY) / (maxY - minY)) * height;
		}
	}

	private final String title;
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private GraphViewStyle style = new GraphViewStyle(0xFF000000, 0xFF000000, 0xFFC0C0C0);
	private CustomLabelFormatter labelFormatter;
	private boolean manualYAxis;
	private double manualMaxY, manualMinY;

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
		setMinimumHeight(300);
	}

	public void addSeries(GraphViewSeries serie) {
		series.add(serie);
		invalidate();
	}

	public GraphViewStyle getGraphViewStyle() {
		return style;
	}

	public void setGraphViewStyle(GraphViewStyle style) {
		this.style = style;
		invalidate();
	}

	public void setCustomLabelFormatter(CustomLabelFormatter labelFormatter) {
		this.labelFormatter = labelFormatter;
	}

	public void setManualYAxisBounds(double max, double min) {
		manualYAxis = true;
		manualMaxY = max;
		manualMinY = min;
	}

	/**
	 * The graph is a still picture: it neither scrolls nor zooms, whatever these ask.
	 */
	public void setScrollable(boolean scrollable) {
	}

	public void setScalable(boolean scalable) {
	}

	/**
	 * The argument is ignored here, so no legend is ever drawn, unlike GraphView 3.x, where true
	 * draws a legend with the series descriptions.
	 */
	public void setShowLegend(boolean showLegend) {
	}

	public String getTitle() {
		return title;
	}

	protected abstract void drawSeries(Canvas canvas, GraphViewSeries series, Plot plot);

	private String label(double value, boolean isValueX) {
		if (labelFormatter != null) {
			String label = labelFormatter.formatLabel(value, isValueX);
			if (label != null) {
				return label;
			}
		}
		return String.valueOf(value);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (series.isEmpty()) {
			return;
		}
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (GraphViewSeries serie : series) {
			for (GraphViewData data : serie.values) {
				minX = Math.min(minX, data.valueX);
				maxX = Math.max(maxX, data.valueX);
				minY = Math.min(minY, data.valueY);
				maxY = Math.max(maxY, data.valueY);
			}
		}
		if (manualYAxis) {
			minY = manualMinY;
			maxY = manualMaxY;
		}

		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setTextSize(style.getTextSize());
		Paint grid = new Paint();
		grid.setColor(style.getGridColor());

		float labelWidth = text.measureText(label(maxY, false)) + style.getTextSize();
		float top = style.getTextSize() * 2;
		float height = getHeight() - top - style.getTextSize() * 2;
		float width = getWidth() - labelWidth - style.getTextSize();
		Plot plot = new Plot(labelWidth, top, width, height, minX, maxX, minY, maxY);

		text.setColor(style.getHorizontalLabelsColor());
		canvas.drawText(title, labelWidth, style.getTextSize(), text);

		int numVertical = Math.max(2, style.getNumVerticalLabels());
		text.setColor(style.getVerticalLabelsColor());
		for (int i = 0; i < numVertical; i++) {
			double value = minY + (maxY - minY) * i / (numVertical - 1);
			float y = plot.y(value);
			canvas.drawLine(labelWidth, y, labelWidth + width, y, grid);
			canvas.drawText(label(value, false), 0, y, text);
		}

		int numHorizontal = Math.max(2, style.getNumHorizontalLabels());
		text.setColor(style.getHorizontalLabelsColor());
		for (int i = 0; i < numHorizontal; i++) {
			double value = minX + (maxX - minX) * i / (numHorizontal - 1);
			float x = plot.x(value);
			canvas.drawLine(x, top, x, top + height, grid);
			canvas.drawText(label(value, true), x, getHeight() - style.getTextSize() / 2, text);
		}

		for (GraphViewSeries serie : series) {
			drawSeries(canvas, serie, plot);
		}
	}
}
