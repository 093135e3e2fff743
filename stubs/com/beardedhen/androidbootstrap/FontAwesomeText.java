/*
 * Stand-in for the Android-Bootstrap library's FontAwesomeText, which no package registry serves:
 * a TextView (showing its own text instead of an icon glyph) that can flash.
 */
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class FontAwesomeText extends TextView {

	public enum AnimationSpeed {
		MEDIUM(500);

		private final long duration;

		AnimationSpeed(long duration) {
			this.duration = duration;
		}
	}

	public FontAwesomeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Fades the view out and in, forever or once, until stopAnimation.
	 */
	public void startFlashing(Context context, boolean forever, AnimationSpeed speed) {
		AlphaAnimation flash = new AlphaAnimation(1f, 0.2f);
		flash.setDuration(speed.duration);
		flash.setRepeatMode(Animation.REVERSE);
		flash.setRepeatCount(forever ? Animation.INFINITE : 1);
		startAnimation(flash);
	}

	public void stopAnimation() {
		clearAnimation();
	}
}
