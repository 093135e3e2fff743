package cn.com.draletro.ledv2.entity;

import cn.com.draletro.ledv2.R;

/**
 * Line colours of the five channels, in the order white, blue, purple, red, green.
 */
public class LedAttr {
	public static final int[] mColorsFul = { R.color.ch1_color, R.color.ch2_color, R.color.ch3_color,
			R.color.ch4_color, R.color.ch5_color };
}
