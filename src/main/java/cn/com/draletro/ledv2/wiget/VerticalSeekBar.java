/*
 * Turns a horizontal SeekBar on its side. It swaps width and height when measuring and sizing, and
 * rotates the canvas when drawing. It sets progress from the touch's Y position instead of the
 * base class's touch handling. The listener is kept in a field because onTouchEvent calls its
 * start and stop tracking methods itself.
 */
package cn.com.draletro.ledv2.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar laid out, drawn and dragged from bottom (0) to top (max).
 */
public class VerticalSeekBar extends SeekBar {
	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Width and height are passed swapped, so the base class lays out its track along the
		// view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// Measured with swapped specs, then the result is swapped back, so the bar comes out tall
		// and narrow.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Rotating by -90 and shifting by minus the height puts the horizontal drawing onto the
		// vertical view, with 0 at the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// the thumb position is worked out on a size change, so one is forced to move it
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar returns false, so the touch is not consumed here.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			setProgressFromY(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressFromY(event.getY());
			break;
		case MotionEvent.ACTION_UP:
			setProgressFromY(event.getY());
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}

	private void setProgressFromY(float y) {
		int height = getHeight();
		// Before layout the height is 0, and the touch is skipped instead of scaled by it.
		if (height > 0) {
			// Y grows downward, so it is flipped. With max 100 and height 200, y=50 gives
			// 100-25=75. A touch above the bar clamps to max and one below clamps to 0.
			int progress = getMax() - (int) (getMax() * y / height);
			setProgress(Math.max(0, Math.min(getMax(), progress)));
		}
	}
}
