/*
 * Stand-in for the Android-Bootstrap library's BootstrapButton, which no package registry serves:
 * a plain Button with the one call the app makes, setLeftIcon.
 */
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BootstrapButton extends Button {
	private String leftIcon;

	public BootstrapButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps the icon name (such as "fa-play"); the stand-in draws no icon font, so the name shows
	 * as the button's content description.
	 */
	public void setLeftIcon(String icon) {
		leftIcon = icon;
		setContentDescription(leftIcon);
	}
}
