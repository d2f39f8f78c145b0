/*
 * Draws a line chart from three lists that setValue swaps in by reference, then asks for a new
 * measure and draw. onMeasure turns the label count into a width, and onDraw maps each y tick and
 * each value linearly between the top margin and the x axis. Each x label sits in the middle of an
 * equal slot, and its value, looked up by the label text, becomes a dot and a path vertex. Two x
 * labels with the same text share one value.
 */
package com.dorvito.function.happy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.dorvito.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Line chart of one value per x label. The y axis runs from the first to the last y tick; labels
 * with no value get no point. The chart is at least as wide as its parent and grows with the
 * number of labels.
 */
public class NewLineChartView extends View {

	/**
	 * Used only when the parent does not fix the height exactly.
	 */
	private static final int HEIGHT_DP = 200;
	private static final int X_STEP_DP = 50;
	private static final int LEFT_DP = 36;
	private static final int MARGIN_DP = 16;

	private Map<String, Float> value = new HashMap<String, Float>();
	private List<String> xValue = new ArrayList<String>();
	/**
	 * The first tick maps to the x axis and the last to the top. Ticks in between are placed by
	 * value, so a list that runs high to low draws the chart upside down.
	 */
	private List<Integer> yValue = new ArrayList<Integer>();

	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NewLineChartView(Context context) {
		super(context);
		axisPaint.setColor(Color.LTGRAY);
		axisPaint.setStrokeWidth(dp(1));
		textPaint.setColor(Color.GRAY);
		textPaint.setTextSize(dp(10));
		linePaint.setColor(Color.rgb(0x41, 0x69, 0xE1));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(dp(2));
		pointPaint.setColor(Color.rgb(0x41, 0x69, 0xE1));
	}

	public void setValue(Map<String, Float> value, List<String> xValue, List<Integer> yValue) {
		this.value = value;
		this.xValue = xValue;
		this.yValue = yValue;
		requestLayout();
		invalidate();
	}

	private int dp(float dp) {
		return DensityUtils.dip2px(getContext(), dp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example at density 2 with 6 labels: 72 + 6 * 100 + 32 = 704 px.
		int wanted = dp(LEFT_DP) + xValue.size() * dp(X_STEP_DP) + dp(MARGIN_DP);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Without a size limit, or with less room than wanted, the view takes the wanted width;
		// otherwise it fills what it is offered.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width < wanted) {
			width = wanted;
		}
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : dp(HEIGHT_DP);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = dp(LEFT_DP);
		float top = dp(MARGIN_DP);
		// Space below the axis holds one line of x labels plus the margin.
		float bottom = getHeight() - dp(MARGIN_DP) - textPaint.getTextSize();
		float right = getWidth() - dp(MARGIN_DP);
		canvas.drawLine(left, top, left, bottom, axisPaint);
		canvas.drawLine(left, bottom, right, bottom, axisPaint);
		if (yValue.isEmpty()) {
			return;
		}
		float yMin = yValue.get(0);
		float yMax = yValue.get(yValue.size() - 1);
		// With one tick, or equal first and last ticks, a span of 1 avoids dividing by zero, and
		// every tick lands on the axis.
		float ySpan = yMax == yMin ? 1 : yMax - yMin;
		for (Integer tick : yValue) {
			// Example with ticks 0, 50, 100, top 32 and bottom 348: tick 50 gives 348 - 0.5 * 316
			// = 190.
			float y = bottom - (tick - yMin) / ySpan * (bottom - top);
			canvas.drawLine(left, y, right, y, axisPaint);
			String label = String.valueOf(tick);
			// Right-aligns the label 4dp left of the axis; a third of the text size roughly
			// centres it on the grid line.
			canvas.drawText(label, left - textPaint.measureText(label) - dp(4), y + textPaint.getTextSize() / 3, textPaint);
		}
		// Example: 4 labels over 400 px give step 100, so the x values are left + 50, 150, 250 and
		// 350.
		float step = xValue.isEmpty() ? 0 : (right - left) / xValue.size();
		Path line = new Path();
		boolean started = false;
		for (int i = 0; i < xValue.size(); i++) {
			String label = xValue.get(i);
			float x = left + step * (i + 0.5f);
			canvas.drawText(label, x - textPaint.measureText(label) / 2, bottom + textPaint.getTextSize() + dp(4), textPaint);
			Float v = value.get(label);
			// A label with no value gets no dot, and the path runs straight from the previous dot
			// to the next one.
			if (v == null) {
				continue;
			}
			// Values are not clamped, so one outside the tick range is drawn beyond the axis area.
			float y = bottom - (v - yMin) / ySpan * (bottom - top);
			if (started) {
				line.lineTo(x, y);
			} else {
				// The first point uses moveTo so the path does not start with a segment from the
				// origin.
				line.moveTo(x, y);
				started = true;
			}
			canvas.drawCircle(x, y, dp(3), pointPaint);
		}
		canvas.drawPath(line, linePaint);
	}
}
