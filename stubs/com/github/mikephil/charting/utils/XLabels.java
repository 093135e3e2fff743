/*
 * Stand-in for MPAndroidChart, which no package registry serves: only the members the app calls,
 * enough to keep and plainly draw line data.
 */
package com.github.mikephil.charting.utils;

public class XLabels {
	public enum XLabelPosition {
		BOTTOM
	}

	// the chart stand-in always draws it in this one place
	public void setPosition(XLabelPosition position) {
	}
}
