/*
 * Stand-in for MPAndroidChart, which no package registry serves: only the members the app calls,
 * enough to keep and plainly draw line data.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

/** The x labels and the lines of a chart; keeps the lists it is given. */
public class LineData {
	private final ArrayList<String> xVals;
	private final ArrayList<LineDataSet> dataSets;

	public LineData(ArrayList<String> xVals, ArrayList<LineDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public ArrayList<String> getXVals() {
		return xVals;
	}

	public ArrayList<LineDataSet> getDataSets() {
		return dataSets;
	}
}
