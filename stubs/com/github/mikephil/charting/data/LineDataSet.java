/*
 * Stand-in for MPAndroidChart, which no package registry serves: only the members the app calls,
 * enough to keep and plainly draw line data.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

/** One line: its points, label and look. */
public class LineDataSet {
	private final ArrayList<Entry> yVals;
	private final String label;
	private float lineWidth = 1f;
	private float circleSize = 3f;
	private int color = 0xFF000000;
	private int circleColor = 0xFF000000;
	private int highLightColor = 0xFF000000;
	private boolean drawCircles = true;

	public LineDataSet(ArrayList<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public ArrayList<Entry> getYVals() {
		return yVals;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setCircleSize(float circleSize) {
		this.circleSize = circleSize;
	}

	public float getCircleSize() {
		return circleSize;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public void setHighLightColor(int highLightColor) {
		this.highLightColor = highLightColor;
	}

	public void setDrawCircles(boolean drawCircles) {
		this.drawCircles = drawCircles;
	}

	public boolean isDrawCirclesEnabled() {
		return drawCircles;
	}

	/** The label and the values, e.g. "White: 0.0 10.0 ...". */
	public String toSimpleString() {
		StringBuilder sb = new StringBuilder(label).append(':');
		for (Entry e : yVals) {
			sb.append(' ').append(e.getVal());
		}
		return sb.toString();
	}
}
