/*
 * Builds the whole view tree in code once, in the constructor: a rounded root, title panel,
 * message, custom panel and a bar of four buttons. The chained with and set methods then change
 * text, colours, listeners and visibility on those kept views. getInstance hands out one builder
 * per context from a static field, so settings carry over between uses of the same builder. show()
 * first shows the dialog, then runs the chosen Effectstype on the root layout for mDuration
 * milliseconds.
 */
package com.dorvito.view.dialogeffects;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvito.util.DensityUtils;

/**
 * A dialog set up by chained calls: a title bar with a divider, a message, a panel for the
 * caller's own view and up to four buttons, each part hidden until it is given. The buttons only
 * run their listeners: callers dismiss the dialog themselves. {@link #show()} plays the chosen
 * {@link Effectstype}.
 */
public class NiftyDialogBuilder extends Dialog implements DialogInterface {

	/**
	 * Parsed by Color.parseColor into the root's GradientDrawable; withDialogColor recolours the
	 * same drawable.
	 */
	private static final String DEFAULT_DIALOG_COLOR = "#ff3E76D8";
	/**
	 * Effect length in milliseconds, used unless withDuration sets another.
	 */
	private static final int DEFAULT_DURATION = 300;

	/**
	 * The one cached builder; it is replaced whenever getInstance gets a different context object.
	 */
	private static NiftyDialogBuilder sInstance;

	private final Context mOwner;
	private final LinearLayout mMain;
	/**
	 * Kept as a field so withDialogColor can change the colour and keep the rounded corners.
	 */
	private final GradientDrawable mMainBackground = new GradientDrawable();
	private final LinearLayout mTopPanel;
	private final TextView mTitle;
	private final View mDivider;
	private final TextView mMessage;
	private final FrameLayout mCustomPanel;
	private final LinearLayout mButtonBar;
	/**
	 * Indexes 0 to 3 back withButton1Text to withButton4Text and setButton1Click to
	 * setButton4Click.
	 */
	private final Button[] mButtons = new Button[4];

	private Effectstype mEffect;
	private int mDuration = DEFAULT_DURATION;

	/**
	 * The builder kept for this context: the same one on every call until a call comes with
	 * another context, so what earlier calls set on it stays set.
	 */
	public static NiftyDialogBuilder getInstance(Context context) {
		// The contexts are compared by reference, so any other context object gets a new builder,
		// and the old one is dropped from the static field.
		if (sInstance == null || sInstance.mOwner != context) {
			sInstance = new NiftyDialogBuilder(context);
		}
		return sInstance;
	}

	/**
	 * With fresh true, a new builder that shares nothing with the kept one; otherwise as
	 * {@link #getInstance(Context)}.
	 */
	public static NiftyDialogBuilder getInstance(Context context, boolean fresh) {
		if (fresh) {
			// This builder is not stored in sInstance, so later getInstance calls never return it.
			return new NiftyDialogBuilder(context);
		}
		return getInstance(context);
	}

	private NiftyDialogBuilder(Context context) {
		super(context);
		mOwner = context;
		// Android requires window features to be requested before content is set, which happens at
		// setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = DensityUtils.dip2px(context, 12);

		mMain = new LinearLayout(context);
		mMain.setOrientation(LinearLayout.VERTICAL);
		mMainBackground.setColor(Color.parseColor(DEFAULT_DIALOG_COLOR));
		mMainBackground.setCornerRadius(DensityUtils.dip2px(context, 4));
		mMain.setBackground(mMainBackground);
		// Only bottom padding, half of pad (for example, 18 px when pad is 36), since the button
		// bar has none at its bottom.
		mMain.setPadding(0, 0, 0, pad / 2);

		mTopPanel = new LinearLayout(context);
		mTopPanel.setOrientation(LinearLayout.VERTICAL);
		mTitle = new TextView(context);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setPadding(pad, pad, pad, pad);
		mTopPanel.addView(mTitle);
		mDivider = new View(context);
		mDivider.setBackgroundColor(Color.parseColor("#11000000"));
		// The divider is at least 1 px high even where dip2px rounds to 0.
		mTopPanel.addView(mDivider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				Math.max(1, DensityUtils.dip2px(context, 1))));
		mMain.addView(mTopPanel);

		mMessage = new TextView(context);
		mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mMessage.setTextColor(Color.WHITE);
		mMessage.setPadding(pad, pad, pad, pad);
		mMessage.setVisibility(View.GONE);
		mMain.addView(mMessage);

		mCustomPanel = new FrameLayout(context);
		mCustomPanel.setVisibility(View.GONE);
		mMain.addView(mCustomPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mButtonBar = new LinearLayout(context);
		mButtonBar.setOrientation(LinearLayout.HORIZONTAL);
		mButtonBar.setGravity(Gravity.CENTER);
		mButtonBar.setPadding(pad / 2, pad / 2, pad / 2, 0);
		mButtonBar.setVisibility(View.GONE);
		for (int i = 0; i < mButtons.length; i++) {
			Button button = new Button(context);
			GradientDrawable buttonBackground = new GradientDrawable();
			buttonBackground.setColor(0x33FFFFFF);
			buttonBackground.setCornerRadius(DensityUtils.dip2px(context, 3));
			button.setBackground(buttonBackground);
			button.setTextColor(Color.WHITE);
			button.setAllCaps(false);
			button.setVisibility(View.GONE);
			// Zero width with weight 1 makes the visible buttons share the bar equally. Hidden
			// buttons take no space, so two shown buttons get half each.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			lp.leftMargin = lp.rightMargin = pad / 4;
			mButtonBar.addView(button, lp);
			mButtons[i] = button;
		}
		mMain.addView(mButtonBar);

		setContentView(mMain);
		Window window = getWindow();
		// A transparent window shows only the rounded root background, not the default dialog
		// frame.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 85% of the screen width, for example 918 px on a 1080 px screen; the height follows the
		// content.
		window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** Sets the title and shows the title bar, also after {@link #dissTitle()}. */
	public NiftyDialogBuilder withTitle(CharSequence title) {
		mTitle.setText(title);
		mTopPanel.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withTitleColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot read; this holds
		// for every colour setter here.
		mTitle.setTextColor(Color.parseColor(color));
		return this;
	}

	public NiftyDialogBuilder withDividerColor(String color) {
		mDivider.setBackgroundColor(Color.parseColor(color));
		return this;
	}

	public NiftyDialogBuilder withMessage(CharSequence message) {
		mMessage.setText(message);
		mMessage.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withMessageColor(String color) {
		mMessage.setTextColor(Color.parseColor(color));
		return this;
	}

	public NiftyDialogBuilder withDialogColor(String color) {
		mMainBackground.setColor(Color.parseColor(color));
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype effect) {
		mEffect = effect;
		return this;
	}

	/** How long the effect runs, in milliseconds. */
	public NiftyDialogBuilder withDuration(int duration) {
		mDuration = duration;
		return this;
	}

	public NiftyDialogBuilder withButton1Text(CharSequence text) {
		return withButtonText(0, text);
	}

	public NiftyDialogBuilder withButton2Text(CharSequence text) {
		return withButtonText(1, text);
	}

	public NiftyDialogBuilder withButton3Text(CharSequence text) {
		return withButtonText(2, text);
	}

	public NiftyDialogBuilder withButton4Text(CharSequence text) {
		return withButtonText(3, text);
	}

	private NiftyDialogBuilder withButtonText(int index, CharSequence text) {
		mButtons[index].setText(text);
		mButtons[index].setVisibility(View.VISIBLE);
		// Any button text shows the bar, and no method here hides it again, so on a reused builder
		// it stays visible.
		mButtonBar.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener listener) {
		mButtons[0].setOnClickListener(listener);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener listener) {
		mButtons[1].setOnClickListener(listener);
		return this;
	}

	public NiftyDialogBuilder setButton3Click(View.OnClickListener listener) {
		mButtons[2].setOnClickListener(listener);
		return this;
	}

	public NiftyDialogBuilder setButton4Click(View.OnClickListener listener) {
		mButtons[3].setOnClickListener(listener);
		return this;
	}

	/**
	 * Puts view in the custom panel in place of what was there. A view still held by an earlier
	 * dialog is taken out of it first.
	 */
	public NiftyDialogBuilder setCustomView(View view, Context context) {
		// A view can have only one parent, and addView throws if it still has one, so it is
		// detached first.
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
		// Clearing first means the panel holds at most one custom view.
		mCustomPanel.removeAllViews();
		mCustomPanel.addView(view);
		mCustomPanel.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder setCustomViewBackgroud(String color) {
		mCustomPanel.setBackgroundColor(Color.parseColor(color));
		return this;
	}

	/** Hides the title bar and its divider. */
	public NiftyDialogBuilder dissTitle() {
		mTopPanel.setVisibility(View.GONE);
		return this;
	}

	public NiftyDialogBuilder isCancelable(boolean cancelable) {
		setCancelable(cancelable);
		return this;
	}

	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	@Override
	public void show() {
		// The dialog is shown before the effect starts, so the root is attached when animated;
		// Effectstype.start resets translation and alpha first.
		super.show();
		if (mEffect != null) {
			mEffect.start(mMain, mDuration);
		}
	}
}
