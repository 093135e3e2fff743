/*
 * Stand-in for MPAndroidChart, which no package registry serves: only the members the app calls,
 * enough to keep and plainly draw line data.
 */
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {
	void onValueSelected(Entry e, int dataSetIndex);

	void onNothingSelected();
}
