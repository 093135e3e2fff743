/*
 * Stand-in for MPAndroidChart, which no package registry serves: only the members the app calls,
 * enough to keep and plainly draw line data.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;

/**
 * Draws each data set as a polyline over the x labels, on the y range set by setYRange, with the
 * x labels along the bottom and the legend to the right.
 */
public class LineChart extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Legend legend = new Legend();
	private final XLabels xLabels = new XLabels();
	private LineData data;
	private float yMin = 0f;
	private float yMax = 100f;
	private String description = "";
	private boolean drawGridBackground = true;
	private boolean drawYLabels = true;
	private boolean drawLegend = true;
	private ValueAnimator animator;
	private float phaseX = 1f;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(LineData data) {
		this.data = data;
	}

	public LineData getDataCurrent() {
		return data;
	}

	// Touch, zoom and value labels are not drawn here: the setters for them do nothing.
	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
	}

	public void setYRange(float min, float max, boolean invalidate) {
		yMin = min;
		yMax = max;
		if (invalidate) {
			invalidate();
		}
	}

	public Legend getLegend() {
		return legend;
	}

	public XLabels getXLabels() {
		return xLabels;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public void setDrawYValues(boolean enabled) {
	}

	public void setDrawYLabels(boolean enabled) {
		drawYLabels = enabled;
	}

	public void setDrawLegend(boolean enabled) {
		drawLegend = enabled;
	}

	/**
	 * Ignored here. In MPAndroidChart this switches whether touched values are highlighted.
	 */
	public void setHighlightEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	/**
	 * Ignored here, so the y axis spans only the range given to setYRange. In MPAndroidChart,
	 * enabling this makes the y axis always start at zero.
	 */
	public void setStartAtZero(boolean enabled) {
	}

	/** Reveals the lines from left to right over the given time. */
	public void animateX(int durationMillis) {
		animateXStop();
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	public void animateXStop() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		phaseX = 1f;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textSize = 10 * getResources().getDisplayMetrics().density;
		paint.setTextSize(textSize);
		float left = drawYLabels ? textSize * 2.5f : textSize / 2;
		float legendWidth = drawLegend && data != null ? textSize * 5 : 0;
		float right = getWidth() - legendWidth - textSize / 2;
		float top = textSize;
		float bottom = getHeight() - textSize * 2;
		if (drawGridBackground) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFF0F0F0);
			canvas.drawRect(left, top, right, bottom, paint);
		}
		paint.setColor(Color.DKGRAY);
		if (drawYLabels) {
			canvas.drawText(String.valueOf((int) yMax), 0, top + textSize / 2, paint);
			canvas.drawText(String.valueOf((int) yMin), 0, bottom, paint);
		}
		canvas.drawText(description, left, getHeight() - 2, paint);
		if (data == null || data.getXVals().size() < 2) {
			return;
		}
		int count = data.getXVals().size();
		float stepX = (right - left) / (count - 1);
		for (int i = 0; i < count; i += 4) {
			canvas.drawText(data.getXVals().get(i), left + i * stepX - textSize / 3, bottom + textSize * 1.2f, paint);
		}
		float lastX = left + phaseX * (right - left);
		int row = 0;
		for (LineDataSet set : data.getDataSets()) {
			paint.setColor(set.getColor());
			paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
			float prevX = 0, prevY = 0;
			for (int i = 0; i < set.getYVals().size(); i++) {
				Entry e = set.getYVals().get(i);
				float x = left + e.getXIndex() * stepX;
				float y = bottom - (e.getVal() - yMin) / (yMax - yMin) * (bottom - top);
				if (x > lastX) {
					break;
				}
				if (i > 0) {
					canvas.drawLine(prevX, prevY, x, y, paint);
				}
				if (set.isDrawCirclesEnabled()) {
					paint.setColor(set.getCircleColor());
					canvas.drawCircle(x, y, set.getCircleSize(), paint);
					paint.setColor(set.getColor());
				}
				prevX = x;
				prevY = y;
			}
			if (drawLegend) {
				canvas.drawText(set.getLabel(), right + textSize / 2, top + (row++ + 1) * textSize * 1.4f, paint);
			}
		}
	}
}
