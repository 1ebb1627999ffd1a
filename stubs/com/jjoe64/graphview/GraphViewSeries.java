/*
 * Stand-in for GraphView 3.x (com.jjoe64.graphview), of which only 4.x, another API, is served.
 * Only the members the app calls.
 */
package com.jjoe64.graphview;

public class GraphViewSeries {

	public static class GraphViewSeriesStyle {
		public int color;
		public int thickness;

		public GraphViewSeriesStyle(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}
	}

	final String description;
	final GraphViewSeriesStyle style;
	final GraphView.GraphViewData[] values;

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
		this.description = description;
		this.style = style;
		this.values = values;
	}
}
