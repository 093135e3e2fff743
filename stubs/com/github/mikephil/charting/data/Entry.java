/*
 * Stand-in for MPAndroidChart, which no package registry serves: only the members the app calls,
 * enough to keep and plainly draw line data.
 */
package com.github.mikephil.charting.data;

/** One point: a value at an x index. */
public class Entry {
	private final float val;
	private final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
