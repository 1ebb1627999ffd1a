/*
 * Stand-in for GraphView 3.x (com.jjoe64.graphview), of which only 4.x, another API, is served.
 * Only the members the app calls.
 */
package com.jjoe64.graphview;

public class GraphViewStyle {
	private int verticalLabelsColor;
	private int horizontalLabelsColor;
	private int gridColor;
	private float textSize = 20f;
	private int numHorizontalLabels = 5;
	private int numVerticalLabels = 5;

	public GraphViewStyle(int verticalLabelsColor, int horizontalLabelsColor, int gridColor) {
		this.verticalLabelsColor = verticalLabelsColor;
		this.horizontalLabelsColor = horizontalLabelsColor;
		this.gridColor = gridColor;
	}

	public int getVerticalLabelsColor() {
		return verticalLabelsColor;
	}

	public int getHorizontalLabelsColor() {
		return horizontalLabelsColor;
	}

	public int getGridColor() {
		return gridColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public int getNumHorizontalLabels() {
		return numHorizontalLabels;
	}

	public void setNumHorizontalLabels(int numHorizontalLabels) {
		this.numHorizontalLabels = numHorizontalLabels;
	}

	public int getNumVerticalLabels() {
		return numVerticalLabels;
	}

	public void setNumVerticalLabels(int numVerticalLabels) {
		this.numVerticalLabels = numVerticalLabels;
	}
}
