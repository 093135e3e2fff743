/*
 * Names three screens numbered 0 to 2. valueOf(int) returns the constant at that position, or null
 * when the number is out of range.
 */
package cn.com.draletro.ledv2.entity;

public enum ViewIndex {

	STATUS(0), MODE_SETTING(1), MODE_SELECTION(2);
	private int value;

	public int toInt() {
		return value;
	}

	private ViewIndex(int value) {
		this.value = value;
	}

	public static ViewIndex valueOf(int oldIndex) {
		return oldIndex < (values().length) && oldIndex >= 0 ? values()[oldIndex]
				: null;
	}
}
