/*
 * Maps a progress number to a text and a background colour: 0 is idle, 100 complete, -1 error, and
 * any other value in progress. The four texts are read once from layout attributes in the
 * constructor. Normal, Error and Complete are shorthands for setProgress with those values.
 */
package cn.com.draletro.ledv2.thirdparty.control.circlebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import cn.com.draletro.ledv2.R;

/**
 * A button with four states, each with its text (cpb_text* attributes) and colour: idle (progress
 * 0), in progress (1-99), complete (100) and error (-1).
 */
public class CircularProgressButton extends Button {
	private final String textIdle;
	private final String textProgress;
	private final String textComplete;
	private final String textError;
	/**
	 * When true, the in-progress text is shown alone, without a percentage.
	 */
	private boolean indeterminateProgressMode = false;

	public CircularProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressButton);
		textIdle = a.getString(R.styleable.CircularProgressButton_cpb_textIdle);
		textProgress = a.getString(R.styleable.CircularProgressButton_cpb_textProgress);
		textComplete = a.getString(R.styleable.CircularProgressButton_cpb_textComplete);
		textError = a.getString(R.styleable.CircularProgressButton_cpb_textError);
		a.recycle();
		// Starts idle, so the button first shows textIdle on blue.
		setProgress(0);
	}

	public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
		this.indeterminateProgressMode = indeterminateProgressMode;
	}

	/**
	 * Values other than 0, 100 and -1, even out-of-range ones like 150, take the in-progress
	 * branch. In determinate mode, 42 shows textProgress followed by " 42%".
	 */
	public void setProgress(int progress) {
		if (progress == 0) {
			show(textIdle, R.color.cpb_blue);
		} else if (progress == 100) {
			show(textComplete, R.color.cpb_green);
		} else if (progress == -1) {
			show(textError, R.color.cpb_red);
		} else {
			// a determinate progress shows its percentage after the text
			show(indeterminateProgressMode ? textProgress : textProgress + " " + progress + "%", R.color.cpb_grey);
		}
	}

	public void Normal() {
		setProgress(0);
	}

	public void Error() {
		setProgress(-1);
	}

	public void Complete() {
		setProgress(100);
	}

	private void show(String text, int colorId) {
		setText(text);
		setBackgroundColor(getResources().getColor(colorId));
	}
}
