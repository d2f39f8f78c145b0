package com.dorvito.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A dark horizontal bubble of text items with a small arrow pointing at a point on the screen,
 * shown by {@link #init}. Tapping an item closes the bubble and reports the item's index.
 */
public class PopupList {

	private static final int BUBBLE_COLOR = 0xE6333333;
	private static final int DIVIDER_COLOR = 0x66FFFFFF;
	private static final int TEXT_SIZE_SP = 14;

	private PopupWindow mPopupWindow;

	public PopupList() {
	}

	/**
	 * Shows the bubble at once.
	 *
	 * @param anchor the view the menu is for; it is handed back as contextView
	 * @param rawX   screen x of the point the arrow points at
	 * @param rawY   screen y of that point; the bubble sits above it, or below when there is no room
	 * @param items  the item texts, left to right
	 */
	public void init(Context context, final View anchor, float rawX, float rawY, List<String> items,
			final OnPopupListClickListener listener) {
		if (items == null || items.isEmpty()) {
			return;
		}
		final int contextPosition = contextPositionOf(anchor, rawX, rawY);
		int padH = DensityUtils.dip2px(context, 14);
		int padV = DensityUtils.dip2px(context, 10);

		LinearLayout bubble = new LinearLayout(context);
		bubble.setOrientation(LinearLayout.HORIZONTAL);
		GradientDrawable bubbleBg = new GradientDrawable();
		bubbleBg.setColor(BUBBLE_COLOR);
		bubbleBg.setCornerRadius(DensityUtils.dip2px(context, 6));
		bubble.setBackground(bubbleBg);
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				View divider = new View(context);
				divider.setBackgroundColor(DIVIDER_COLOR);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Math.max(1, DensityUtils.dip2px(context, 0.5f)),
						ViewGroup.LayoutParams.MATCH_PARENT);
				lp.topMargin = lp.bottomMargin = padV;
				bubble.addView(divider, lp);
			}
			TextView item = new TextView(context);
			item.setText(items.get(i));
			item.setTextColor(Color.WHITE);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
			item.setGravity(Gravity.CENTER);
			item.setPadding(padH, padV, padH, padV);
			final int position = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
					if (listener != null) {
						listener.onPopupListClick(anchor, contextPosition, position);
					}
				}
			});
			bubble.addView(item);
		}

		int arrowWidth = DensityUtils.dip2px(context, 14);
		int arrowHeight = DensityUtils.dip2px(context, 7);
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		bubble.measure(unspecified, unspecified);
		int bubbleWidth = bubble.getMeasuredWidth();
		int bubbleHeight = bubble.getMeasuredHeight();

		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int x = (int) rawX - bubbleWidth / 2;
		x = Math.max(0, Math.min(x, screenWidth - bubbleWidth));
		int totalHeight = bubbleHeight + arrowHeight;
		boolean above = rawY - totalHeight >= 0;
		int y = above ? (int) rawY - totalHeight : (int) rawY;

		ArrowView arrow = new ArrowView(context, above);
		LinearLayout.LayoutParams arrowLp = new LinearLayout.LayoutParams(arrowWidth, arrowHeight);
		int arrowLeft = (int) rawX - x - arrowWidth / 2;
		arrowLp.leftMargin = Math.max(0, Math.min(arrowLeft, bubbleWidth - arrowWidth));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		if (above) {
			content.addView(bubble);
			content.addView(arrow, arrowLp);
		} else {
			content.addView(arrow, arrowLp);
			content.addView(bubble);
		}

		mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	/**
	 * The list position under the point when the anchor is a list or grid, otherwise 0.
	 */
	private static int contextPositionOf(View anchor, float rawX, float rawY) {
		if (anchor instanceof AbsListView) {
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			int position = ((AbsListView) anchor).pointToPosition((int) rawX - location[0], (int) rawY - location[1]);
			return Math.max(position, 0);
		}
		return 0;
	}

	public interface OnPopupListClickListener {
		void onPopupListClick(View contextView, int contextPosition, int position);
	}

	/** The small triangle between the bubble and the point. */
	private static class ArrowView extends View {
		private final boolean mPointsDown;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path mPath = new Path();

		ArrowView(Context context, boolean pointsDown) {
			super(context);
			mPointsDown = pointsDown;
			mPaint.setColor(BUBBLE_COLOR);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth();
			int h = getHeight();
			mPath.reset();
			if (mPointsDown) {
				mPath.moveTo(0, 0);
				mPath.lineTo(w, 0);
				mPath.lineTo(w / 2f, h);
			} else {
				mPath.moveTo(0, h);
				mPath.lineTo(w, h);
				mPath.lineTo(w / 2f, 0);
			}
			mPath.close();
			canvas.drawPath(mPath, mPaint);
		}
	}
}
