/*
 * Works out a font scale factor once from the screen's longer side, then applies it to
 * FontAwesomeText sizes given in sp.
 */
package cn.com.draletro.ledv2.global;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.beardedhen.androidbootstrap.FontAwesomeText;

public class ScalerHelper {
	private static ScalerHelper instance = null;

	/**
	 * Creates the instance lazily and without locking. The first call needs RunManager to already
	 * hold the main activity, because the constructor reads the display metrics through it.
	 */
	public static ScalerHelper getInstance() {
		if (instance == null) {
			instance = new ScalerHelper();
		}
		return instance;
	}

	private float scaler;

	private ScalerHelper() {
		// 获取屏幕分辩率
		DisplayMetrics dm = new DisplayMetrics();
		RunManager.getMainActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// 横竖屏都判断一下
		int sceenHeight = dm.widthPixels > dm.heightPixels ? dm.widthPixels
				: dm.heightPixels;
		// The checks run in order and each smaller threshold overwrites the one before. A longer
		// side of 800 passes 960, 854 and 800 and ends at 0.74, while anything above 960 keeps
		// 1.0.
		scaler = 1.0f;
		if (sceenHeight <= 960) {
			scaler = 0.88f;
		}
		if (sceenHeight <= 854) {
			scaler = 0.78f;
		}
		if (sceenHeight <= 800) {
			scaler = 0.74f;
		}
		if (sceenHeight <= 640) {
			scaler = 0.58f;
		}
		if (sceenHeight <= 480) {
			scaler = 0.44f;
		}
		if (sceenHeight <= 320) {
			scaler = 0.28f;
		}
	}

	public void ScalerFontAwesomeText(FontAwesomeText view, float textSize) {

		// With a textSize of 20 on that 800-pixel screen, the size becomes 20 × 0.74 = 14.8 sp.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, scaler * textSize);
	}
}
