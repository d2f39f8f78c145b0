/*
 * Collects two percentage ratings, meaning and efficiency, into Const.meaning and
 * Const.efficiency, which the score fragment later copies into a YYXLItem. Each slider listener
 * writes its progress both to one Const field and to a percent label. The next button moves the
 * parent activity to its third_happy screen only when both Const fields are non-empty; exit goes
 * back to first_happy. The view is inflated once and reused when the fragment's view is recreated.
 */
package com.dorvito.function.happy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.Const;
import com.dorvito.util.ToastUtil;

public class Happy_YYXL_Fragment extends Fragment {
	private View mBaseView;
	private HappyActivity parentActivity;
	private FragmentActivity mContext;
	private TextView description1, description2, exit;
	private SeekBar seekBar1, seekBar2;
	private Button btn_next;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// Inflate and wire the listeners only on the first call; later calls reuse the cached view
		// and its current slider state.
		if (mBaseView == null) {
			mBaseView = inflater.inflate(R.layout.fragment_happy_xxll, null);
			description1 = ((TextView) mBaseView
					.findViewById(R.id.description1));
			description2 = ((TextView) mBaseView
					.findViewById(R.id.description2));

			seekBar1 = ((SeekBar) mBaseView.findViewById(R.id.seekBar1));
			seekBar2 = ((SeekBar) mBaseView.findViewById(R.id.seekBar2));

			btn_next = ((Button) mBaseView.findViewById(R.id.btn_next));

			exit = ((TextView) mBaseView.findViewById(R.id.exit));
			init();
		}
		// A reused view may still belong to its old container, so it is detached before being
		// returned for re-attachment.
		ViewGroup parent = (ViewGroup) mBaseView.getParent();
		if (parent != null) {
			parent.removeView(mBaseView);
		}
		parentActivity = (HappyActivity) getActivity();
		return mBaseView;
	}

	private void init() {
		btn_next.setOnClickListener(btn_nextOnClickListener);
		exit.setOnClickListener(exitOnClickListener);
		seekBar1.setOnSeekBarChangeListener(seekbarChangeListener);
		seekBar2.setOnSeekBarChangeListener(seekbar2ChangeListener);
	}

	private View.OnClickListener btn_nextOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks the shared Const fields, not the labels, so values left in Const from an
			// earlier pass also satisfy these checks.
			if (TextUtils.isEmpty(Const.meaning)) {
				ToastUtil.showLongToast(mContext, "人生意义指数不能为空");
			} else if (TextUtils.isEmpty(Const.efficiency)) {
				ToastUtil.showLongToast(mContext, "做事效率指数不能为空");

			} else {
				doReg();
			}
		}
	};

	private View.OnClickListener exitOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			parentActivity.first_happy();
		}
	};

	private SeekBar.OnSeekBarChangeListener seekbar2ChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress 65 sets efficiency to "65" and the label to "65%"; the progress is stored
			// whether or not the change came from the user.
			Const.efficiency = progress + "";
			description2.setText(progress + "%");
		}
	};

	private SeekBar.OnSeekBarChangeListener seekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Meaning rating, stored the same way as efficiency.
			Const.meaning = progress + "";
			description1.setText(progress + "%");
		}
	};

	/**
	 * Only moves the parent activity to its third_happy screen; the values stay in Const until the
	 * score fragment sends them.
	 */
	void doReg() {
		parentActivity.third_happy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
