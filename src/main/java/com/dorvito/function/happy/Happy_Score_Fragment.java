/*
 * Collects six percentage ratings for the happiness test and submits them for scoring through a
 * bound DorvitoService. onCreateView binds the service and registers a receiver for the two score
 * broadcasts, then builds the view or reuses it. Each slider listener writes its progress into one
 * Const.hv* field and one percent label. The calculate button checks that every label has text and
 * that the network is up, shows the loading dialog, and passes the hv values, the Const.hb* values
 * and the Const meaning/efficiency pair to the service. The receiver closes the dialog and shows
 * either the newest stored score or a toast; onDestroy unbinds the service and unregisters the
 * receiver.
 */
package com.dorvito.function.happy;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.Const;
import com.dorvito.main.LoginActivity;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.L;
import com.dorvito.util.NetUtil;
import com.dorvito.util.ToastUtil;
import com.dorvito.view.LoadingDialog;

/**
 * Second input screen of the happiness test. Six sliders fill the Const.hv* fields. The calculate
 * button sends them, with the Const.hb* values and the meaning/efficiency pair, to DorvitoService.
 * The score comes back as a broadcast.
 */
public class Happy_Score_Fragment extends Fragment {
	/**
	 * Kept after the first inflate, so later onCreateView calls return the same view, with its
	 * slider positions and labels, instead of inflating a new one.
	 */
	private View mBaseView;
	private HappyActivity parentActivity;
	private Context mContext;
	private ImageView img_back;
	private TextView description3, description4, description5, description6,
			description7, description8, description9;
	private SeekBar seekBar3, seekBar4, seekBar5, seekBar6, seekBar7, seekBar8;
	private Button defen;
	private View exit;

	private SharedPreferences sp;
	/**
	 * Set by the connection callback once binding completes and cleared on disconnect; doCalculate
	 * sends the records through it.
	 */
	private DorvitoService mService;
	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((DorvitoService.DorvitoBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Tells the service to drop its connection-status callback before the reference is
			// cleared.
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};
	private LoadingDialog loadDialog;
	/**
	 * Broadcast action the receiver treats as success; it also serves as the action of the bind
	 * intent.
	 */
	public static final String HAPPY_SCORE_ACTION = "com.dorvito.action.HappyScore";
	/**
	 * Broadcast action the receiver treats as failure, answered with a toast.
	 */
	public static final String HAPPY_SCORE_FAILE = "com.dorvito.action.HappyScore_Faile";

	
	
	private void bindXMPPService() {
		L.i(LoginActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(mContext, DorvitoService.class);
		mServiceIntent.setAction(HAPPY_SCORE_ACTION);
		// These are distinct single-bit flags, so adding them gives the same value as OR-ing them;
		// BIND_AUTO_CREATE starts the service if it is not already running.
		mContext.bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}

	/** 解绑Service */
	private void unbindXMPPService() {
		// unbindService throws IllegalArgumentException for a connection that is not bound;
		// catching it keeps onDestroy from crashing in that case.
		try {
			mContext.unbindService(mServiceConnection);
			L.i(LoginActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(LoginActivity.class, "Service wasn't bound!");
		}
	}

	/**
	 * Held in a field so onDestroy can unregister the same instance that was registered.
	 */
	private BroadcastReceiver receiver;
	/** 注册监听返回的广播Intent */
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The dialog is closed for either outcome, so a failed calculation does not leave
				// the spinner up.
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (TextUtils.equals(action, HAPPY_SCORE_ACTION)) {
					// The score is read back from HappyDAO for the current user rather than from
					// the intent; a stored value of 78 is shown as "78分".
					description9.setText(HappyDAO.getInstance().getLastHValue(
							DorvitoService.USER_NAME)
							+ "分");
				}
				if (TextUtils.equals(action, HAPPY_SCORE_FAILE)) {
					ToastUtil.showLongToast(mContext,
							getString(R.string.toast_happy_tested));

				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(HAPPY_SCORE_ACTION);
		mFilter.addAction(HAPPY_SCORE_FAILE);
		// Registered on the activity context, so it stays active until onDestroy unregisters it.
		mContext.registerReceiver(receiver, mFilter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContext must be set first, because binding and receiver registration both use it.
		mContext = getActivity();
		bindXMPPService();
		registerReceiver();

		if (mBaseView == null) {

			// Inflated with a null root, so the container is not used here; the fragment manager
			// attaches the returned view.
			mBaseView = inflater.inflate(R.layout.fragment_happy_score, null);
			loadDialog = new LoadingDialog(mContext);
			description3 = ((TextView) mBaseView
					.findViewById(R.id.description3));
			description4 = ((TextView) mBaseView
					.findViewById(R.id.description4));
			description5 = ((TextView) mBaseView
					.findViewById(R.id.description5));
			description6 = ((TextView) mBaseView
					.findViewById(R.id.description6));
			description7 = ((TextView) mBaseView
					.findViewById(R.id.description7));
			description8 = ((TextView) mBaseView
					.findViewById(R.id.description8));
			description9 = ((TextView) mBaseView
					.findViewById(R.id.description9));

			seekBar3 = ((SeekBar) mBaseView.findViewById(R.id.seekBar3));
			seekBar4 = ((SeekBar) mBaseView.findViewById(R.id.seekBar4));
			seekBar5 = ((SeekBar) mBaseView.findViewById(R.id.seekBar5));
			seekBar6 = ((SeekBar) mBaseView.findViewById(R.id.seekBar6));
			seekBar7 = ((SeekBar) mBaseView.findViewById(R.id.seekBar7));
			seekBar8 = ((SeekBar) mBaseView.findViewById(R.id.seekBar8));
			defen = ((Button) mBaseView.findViewById(R.id.defen));
			img_back = (ImageView) mBaseView.findViewById(R.id.img_back);

			seekBar3.setOnSeekBarChangeListener(seekbar3ChangeListener);
			seekBar4.setOnSeekBarChangeListener(seekbar4ChangeListener);
			seekBar5.setOnSeekBarChangeListener(seekbar5ChangeListener);
			seekBar6.setOnSeekBarChangeListener(seekbar6ChangeListener);
			seekBar7.setOnSeekBarChangeListener(seekbar7ChangeListener);
			seekBar8.setOnSeekBarChangeListener(seekbar8ChangeListener);
			defen.setOnClickListener(defenOnClickListener);

			exit = (TextView) mBaseView.findViewById(R.id.exit);
			exit.setOnClickListener(exitOnClickListener);
			img_back = (ImageView) mBaseView.findViewById(R.id.img_back);
			img_back.setOnClickListener(img_backOnClickListener);
		}
		// A cached view can still be attached to the container from an earlier pass, and a View
		// with a parent cannot be added again without an IllegalStateException, so it is detached
		// first.
		ViewGroup parent = (ViewGroup) mBaseView.getParent();
		if (parent != null) {
			parent.removeView(mBaseView);
		}

		// Back and exit navigation call into this reference; the cast throws ClassCastException if
		// the host is any other activity.
		parentActivity = (HappyActivity) getActivity();
		return mBaseView;
	}

	

	/**
	 * All six slider listeners follow this pattern: only onProgressChanged does work, storing the
	 * progress as a decimal string in one Const.hv field and showing it with a percent sign. For
	 * example, progress 42 sets hvPerson to "42" and the label to "42%". fromUser is ignored, so
	 * programmatic changes are stored too.
	 */
	private SeekBar.OnSeekBarChangeListener seekbar3ChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			Const.hvPerson = progress + "";
			description3.setText(progress + "%");
		}
	};
	private SeekBar.OnSeekBarChangeListener seekbar4ChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Family rating, shown in description4.
			Const.hvFamily = progress + "";
			description4.setText(progress + "%");
		}
	};

	private SeekBar.OnSeekBarChangeListener seekbar5ChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			Const.hvFriend = progress + "";
			description5.setText(progress + "%");
		}
	};
	private SeekBar.OnSeekBarChangeListener seekbar6ChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Money rating, shown in description6.
			Const.hvMoney = progress + "";
			description6.setText(progress + "%");
		}
	};
	private SeekBar.OnSeekBarChangeListener seekbar7ChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			Const.hvHelp = progress + "";
			description7.setText(progress + "%");
		}
	};
	private SeekBar.OnSeekBarChangeListener seekbar8ChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Hobby rating, shown in description8; this is the last of the six checked by the
			// calculate button.
			Const.hvHobby = progress + "";
			description8.setText(progress + "%");
		}
	};

	private View.OnClickListener defenOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The checks run in order and only the first empty label produces a toast. The labels
			// are tested instead of the Const fields; their text comes from the matching slider
			// listener.
			if (TextUtils.isEmpty(description3.getText().toString())) {
				ToastUtil.showLongToast(mContext,
						getString(R.string.toast_happy_test_person_value));
			} else if (TextUtils.isEmpty(description4.getText().toString())) {
				ToastUtil.showLongToast(mContext,
						getString(R.string.toast_happy_test_family_value));
			} else if (TextUtils.isEmpty(description5.getText().toString())) {
				ToastUtil.showLongToast(mContext,
						getString(R.string.toast_happy_test_friend_value));
			} else if (TextUtils.isEmpty(description6.getText().toString())) {
				ToastUtil.showLongToast(mContext,
						getString(R.string.toast_happy_test_money_value));
			} else if (TextUtils.isEmpty(description7.getText().toString())) {
				ToastUtil.showLongToast(mContext,
						getString(R.string.toast_happy_test_help_value));
			} else if (TextUtils.isEmpty(description8.getText().toString())) {
				ToastUtil.showLongToast(mContext,
						getString(R.string.toast_happy_test_hobby_value));
			} else if (!NetUtil.isNetConned()) {
				// 网络不能用
				ToastUtil.showLongToast(mContext,
						getString(R.string.toast_check_netword));
			} else {
				// Reached only when all six labels have text and NetUtil reports a connection.
				calculate();
			}
		}

		private void calculate() {
			loadDialog.setTitle(R.string.dialog_calculating);
			// The dialog stays up until the receiver gets either score broadcast.
			loadDialog.show();
			doCalculate();
		}

		private void doCalculate() {
			// A single timestamp is shared by the value record and the meaning/efficiency record,
			// so both carry the same time.
			String time = System.currentTimeMillis() + "";
			HappyBaseItem hBase = new HappyBaseItem();
			hBase.username = DorvitoService.USER_NAME;
			// The base values come from the Const.hb fields, which this fragment never writes; it
			// sends whatever they hold at this moment.
			hBase.person = Const.hbPerson;
			hBase.family = Const.hbFamily;
			hBase.friend = Const.hbFriend;
			hBase.money = Const.hbMoney;
			hBase.help = Const.hbHelp;
			hBase.hobby = Const.hbHobby;

			HappyValueItem hValue = new HappyValueItem();
			hValue.username = DorvitoService.USER_NAME;
			hValue.person = Const.hvPerson;
			hValue.family = Const.hvFamily;
			hValue.friend = Const.hvFriend;
			hValue.money = Const.hvMoney;
			hValue.help = Const.hvHelp;
			hValue.hobby = Const.hvHobby;
			// Both new records are created with flag 0.
			hValue.flag = 0;
			hValue.time = time;

			YYXLItem yx = new YYXLItem();
			yx.username = DorvitoService.USER_NAME;
			yx.meaning = Const.meaning;
			yx.efficiency = Const.efficiency;
			yx.flag = 0;
			yx.time = time;

			// Sends the base, value and meaning/efficiency records for the current user. The
			// result comes back only as a HAPPY_SCORE_ACTION or HAPPY_SCORE_FAILE broadcast.
			mService.addHappyDate(DorvitoService.USER_NAME, hBase, hValue, yx);
		}
	};

	private View.OnClickListener img_backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back returns the parent activity to its third_happy screen, which is also where the
			// meaning/efficiency screen's next button leads.
			parentActivity.third_happy();
		}
	};

	private View.OnClickListener exitOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Exit returns the parent activity to its first_happy screen.
			parentActivity.first_happy();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the binding and receiver registration made in onCreateView, using the stored
		// connection and receiver objects.
		unbindXMPPService();
		mContext.unregisterReceiver(receiver);
	}
}
