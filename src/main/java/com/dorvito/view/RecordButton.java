package com.dorvito.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvito.service.DorvitoService;
import com.dorvito.util.DensityUtils;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;

import java.io.File;

/**
 * Hold to talk: pressing starts recording an AMR clip into a new file under
 * {@link ImageUtils#getRecPath()}, releasing hands its absolute path to the
 * {@link OnFinishedRecordListener}. Sliding the finger up off the button and releasing, or a
 * recording under a second, throws the clip away. While recording, a box in the middle of the
 * screen shows the input level and what releasing will do.
 */
public class RecordButton extends Button {

	private static final long MIN_DURATION = 1000;
	private static final long LEVEL_INTERVAL = 100;
	private static final int LEVEL_STEPS = 7;
	/** How far above the button the finger must go to cancel, in dp. */
	private static final int CANCEL_DISTANCE_DP = 50;

	private OnFinishedRecordListener mListener;
	private boolean mCanClick = true;

	private MediaRecorder mRecorder;
	private String mFilePath;
	private long mStartTime;
	private boolean mCancelling;
	private CharSequence mIdleText;

	private PopupWindow mIndicator;
	private LevelView mLevelView;
	private TextView mHint;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mLevelUpdater = new Runnable() {
		@Override
		public void run() {
			if (mRecorder == null) {
				return;
			}
			mLevelView.setLevel(mRecorder.getMaxAmplitude() * LEVEL_STEPS / 32768);
			mHandler.postDelayed(this, LEVEL_INTERVAL);
		}
	};

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		mListener = listener;
	}

	/**
	 * With false the button ignores touches, so no recording can start (the chat screens turn it
	 * off while the last clip is being sent).
	 */
	public void setClick(boolean clickable) {
		mCanClick = clickable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mCanClick || !isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mRecorder != null) {
				setCancelling(event.getY() < -DensityUtils.dip2px(getContext(), CANCEL_DISTANCE_DP));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mRecorder != null) {
				finishRecording(mCancelling);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mRecorder != null) {
				finishRecording(true);
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * The new clip's path. It starts with getRecPath() as the callers read it, so that what
	 * follows that prefix ("/name.amr") is the name the clip is uploaded and sent under.
	 */
	private static String newFilePath() {
		String dir = ImageUtils.getRecPath();
		new File(dir).mkdirs();
		String separator = dir.endsWith("/") ? "" : "/";
		return dir + separator + DorvitoService.USER_NAME + "_" + System.currentTimeMillis() + ".amr";
	}

	private void startRecording() {
		mFilePath = newFilePath();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFilePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
			new File(mFilePath).delete();
			ToastUtil.toast(Utils.getAppString("widgets_rec_failed"));
			return;
		}
		mStartTime = SystemClock.elapsedRealtime();
		mIdleText = getText();
		mCancelling = false;
		setText(Utils.getAppString("widgets_rec_release_to_send"));
		showIndicator();
		mHandler.post(mLevelUpdater);
	}

	private void setCancelling(boolean cancelling) {
		if (cancelling == mCancelling) {
			return;
		}
		mCancelling = cancelling;
		setText(Utils.getAppString(cancelling ? "widgets_rec_release_to_cancel" : "widgets_rec_release_to_send"));
		mHint.setText(Utils.getAppString(cancelling ? "widgets_rec_release_to_cancel" : "widgets_rec_slide_up_cancel"));
		mHint.setBackgroundColor(cancelling ? 0xAAE74C3C : Color.TRANSPARENT);
	}

	/**
	 * Stops recording; the clip goes to the listener unless discard is set or it is too short.
	 */
	private void finishRecording(boolean discard) {
		mHandler.removeCallbacks(mLevelUpdater);
		boolean recorded = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when no audio was captured yet.
			recorded = false;
		}
		mRecorder.release();
		mRecorder = null;
		dismissIndicator();
		setText(mIdleText);
		boolean tooShort = SystemClock.elapsedRealtime() - mStartTime < MIN_DURATION;
		if (discard || tooShort || !recorded) {
			new File(mFilePath).delete();
			if (!discard) {
				ToastUtil.toast(Utils.getAppString("widgets_rec_too_short"));
			}
			return;
		}
		if (mListener != null) {
			mListener.onFinishedRecord(mFilePath);
		}
	}

	private void showIndicator() {
		Context context = getContext();
		if (mIndicator == null) {
			int pad = DensityUtils.dip2px(context, 12);
			LinearLayout box = new LinearLayout(context);
			box.setOrientation(LinearLayout.VERTICAL);
			box.setGravity(Gravity.CENTER_HORIZONTAL);
			box.setPadding(pad, pad, pad, pad);
			GradientDrawable background = new GradientDrawable();
			background.setColor(0xCC000000);
			background.setCornerRadius(DensityUtils.dip2px(context, 8));
			box.setBackground(background);
			mLevelView = new LevelView(context);
			box.addView(mLevelView, new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 120),
					DensityUtils.dip2px(context, 90)));
			mHint = new TextView(context);
			mHint.setTextColor(Color.WHITE);
			mHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			mHint.setGravity(Gravity.CENTER);
			int hintPad = DensityUtils.dip2px(context, 4);
			mHint.setPadding(hintPad, hintPad, hintPad, hintPad);
			LinearLayout.LayoutParams hintLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			hintLp.topMargin = pad;
			box.addView(mHint, hintLp);
			mIndicator = new PopupWindow(box, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					false);
			mIndicator.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mIndicator.setTouchable(false);
		}
		mLevelView.setLevel(0);
		mHint.setText(Utils.getAppString("widgets_rec_slide_up_cancel"));
		mHint.setBackgroundColor(Color.TRANSPARENT);
		mIndicator.showAtLocation(this, Gravity.CENTER, 0, 0);
	}

	private void dismissIndicator() {
		if (mIndicator != null && mIndicator.isShowing()) {
			mIndicator.dismiss();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mRecorder != null) {
			finishRecording(true);
		}
		super.onDetachedFromWindow();
	}

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath);
	}

	/** A stack of bars, wider towards the top, lit from the bottom up to the input level. */
	private static class LevelView extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private int mLevel;

		LevelView(Context context) {
			super(context);
		}

		void setLevel(int level) {
			mLevel = Math.max(0, Math.min(LEVEL_STEPS, level));
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float barHeight = getHeight() / (LEVEL_STEPS * 2f);
			for (int i = 0; i < LEVEL_STEPS; i++) {
				float bottom = getHeight() - i * 2 * barHeight;
				float width = getWidth() * (0.3f + 0.7f * (i + 1) / LEVEL_STEPS);
				float left = (getWidth() - width) / 2f;
				mPaint.setColor(i < mLevel ? Color.WHITE : 0x44FFFFFF);
				canvas.drawRect(left, bottom - barHeight, left + width, bottom, mPaint);
			}
		}
	}
}
