/*
 * Stand-in for GraphView 3.x (com.jjoe64.graphview), of which only 4.x, another API, is served.
 * Only the members the app calls.
 */
package com.jjoe64.graphview;

public interface CustomLabelFormatter {
	/**
	 * The label for a value of the X axis (isValueX) or of the Y axis.
	 */
	String formatLabel(double value, boolean isValueX);
}
