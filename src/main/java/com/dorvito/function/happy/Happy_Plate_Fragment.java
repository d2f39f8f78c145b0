/*
 * Collects six whole-number scores, shows their running sum as a percentage, and moves on only
 * when all six are filled in and add up to exactly 100. Each field's TextWatcher parses its text
 * into a matching int field and calls total_happy_base, which writes the new sum into tv_total.
 * setHappBase fills the fields from the HappyDAO record for DorvitoService.USER_NAME, both when
 * the view is first built and when a HAPPY_PLATE_ACTION broadcast arrives while the total label is
 * still empty. A valid submit copies the six strings into static Const fields and asks the host
 * HappyActivity for its next step, while exit and back hand control to other steps of that
 * activity.
 */
package com.dorvito.function.happy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.Const;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.ToastUtil;

public class Happy_Plate_Fragment extends Fragment {

	/**
	 * Cached across onCreateView calls, so the widgets, listeners and prefill are set up once per
	 * fragment instance and reused after that.
	 */
	private View mBaseView;
	private Context mContext;

	private TextView tv_total;

	private EditText et_person;
	private EditText et_family;
	private EditText et_friend;
	private EditText et_money;
	private EditText et_help;
	private EditText et_hobby;
	private Button btn_next;
	private TextView exit;
	private ImageView img_back;

	private HappyActivity parentActivity;

	/**
	 * Sum of the six score fields below, recomputed on each edit; each score holds the last parsed
	 * value of its field, or 0 while that field is empty.
	 */
	private int total = 0;
	private int person = 0;
	private int family = 0;
	private int friend = 0;
	private int help = 0;
	private int money = 0;
	private int hobby = 0;

	/**
	 * A broadcast with this action asks the fragment to refill the fields from stored data.
	 */
	public static final String HAPPY_PLATE_ACTION = "com.dorvito.action.HappyPlate";

	private BroadcastReceiver receiver;

	private void registerReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The label only gets text once a watcher fires, so an empty label means no field
				// has been set yet; refilling only then keeps stored values from overwriting
				// anything already entered.
				if (tv_total.getText().toString().equals("")) {
					setHappBase();
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(HAPPY_PLATE_ACTION);
		// Registered on the activity context held in mContext; onDestroy unregisters it through
		// the same context.
		mContext.registerReceiver(receiver, mFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = this.getActivity();

		// 注册广播接收器
		if (receiver == null) {
			registerReceiver();
		}

		if (mBaseView == null) {
			mBaseView = inflater.inflate(R.layout.fragment_happy_plate, null);
			tv_total = (TextView) mBaseView.findViewById(R.id.total);
			et_person = (EditText) mBaseView.findViewById(R.id.score1);
			et_family = (EditText) mBaseView.findViewById(R.id.score2);
			et_friend = (EditText) mBaseView.findViewById(R.id.score3);
			et_money = (EditText) mBaseView.findViewById(R.id.score4);
			et_help = (EditText) mBaseView.findViewById(R.id.score5);
			et_hobby = (EditText) mBaseView.findViewById(R.id.score6);
			btn_next = (Button) mBaseView.findViewById(R.id.btn_next);
			btn_next.setOnClickListener(btn_nextOnClickListener);
			exit = (TextView) mBaseView.findViewById(R.id.exit);
			exit.setOnClickListener(exitOnClickListener);
			img_back = (ImageView) mBaseView.findViewById(R.id.img_back);
			img_back.setOnClickListener(img_backOnClickListener);
			// Watchers are attached before setHappBase so that prefilled values pass through them
			// and the total label shows at once.
			addEditTextListener();
			setHappBase();
			// The host activity must be a HappyActivity; the three click handlers call its step
			// methods through this reference.
			parentActivity = (HappyActivity) getActivity();
		}

		// 缓存的mBaseView需要判断是否已经被加载过parent, 如果有parent需要从parent删除,
		// 要不然会发生这个mBaseView已经有parent的错误
		ViewGroup parent = (ViewGroup) mBaseView.getParent();
		if (parent != null) {
			parent.removeView(mBaseView);
		}
		return mBaseView;
	}

	private View.OnClickListener btn_nextOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 非空判断
			if (TextUtils.isEmpty(et_person.getText().toString())) {
				ToastUtil.showLongToast(mContext,
						getString(R.string.toast_happy_test_person_base));
			} else if (TextUtils.isEmpty(et_family.getText().toString())) {
				ToastUtil.showLongToast(mContext,
						getString(R.string.toast_happy_test_family_base));
			} else if (TextUtils.isEmpty(et_friend.getText().toString())) {
				ToastUtil.showLongToast(mContext,
						getString(R.string.toast_happy_test_friend_base));
			} else if (TextUtils.isEmpty(et_money.getText().toString())) {
				ToastUtil.showLongToast(mContext,
						getString(R.string.toast_happy_test_money_base));
			} else if (TextUtils.isEmpty(et_help.getText().toString())) {
				ToastUtil.showLongToast(mContext,
						getString(R.string.toast_happy_test_help_base));
			} else if (TextUtils.isEmpty(et_hobby.getText().toString())) {
				ToastUtil.showLongToast(mContext,
						getString(R.string.toast_happy_test_hobby_base));
			} else {
				// 给Const类赋值无论输入值的正确与否
				Const.hbPerson = et_person.getText().toString();
				Const.hbFamily = et_family.getText().toString();
				Const.hbFriend = et_friend.getText().toString();
				Const.hbMoney = et_money.getText().toString();
				Const.hbHelp = et_help.getText().toString();
				Const.hbHobby = et_hobby.getText().toString();
				// Example: 20, 20, 20, 20, 10 and 10 sum to 100 and proceed, while six 20s sum to
				// 120 and show the total toast. Const already holds the entered strings in both
				// cases.
				int happy_sum = Integer.parseInt(Const.hbPerson)
						+ Integer.parseInt(Const.hbFamily)
						+ Integer.parseInt(Const.hbFriend)
						+ Integer.parseInt(Const.hbHelp)
						+ Integer.parseInt(Const.hbMoney)
						+ Integer.parseInt(Const.hbHobby);
				if (happy_sum != 100) {
					ToastUtil.showLongToast(mContext,
							getString(R.string.toast_happy_plate_total));
				} else {
					happy_next();
				}
			}
		}
	};

	private View.OnClickListener exitOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			parentActivity.first_happy();
		}
	};

	private View.OnClickListener img_backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			parentActivity.second_happy();
		}
	};

	void addEditTextListener() {
		// 对EditText添加TextChangedListener以检测文字改变
		et_person.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field counts as 0, so the total stays computable while the user types;
				// with person at "30" and the rest empty, the label shows "30%".
				if (et_person.getText().toString() == null
						|| "".equals(et_person.getText().toString())) {
					person = 0;
				} else {
					person = Integer.parseInt(et_person.getText().toString());
				}
				// Refreshed on each change to this field, using the latest values of all six
				// scores.
				tv_total.setText(total_happy_base() + "%");
			}
		});

		// 对EditText添加TextChangedListener以检测文字改变
		et_family.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same handling as the person field, feeding family.
				if (et_family.getText().toString() == null
						|| "".equals(et_family.getText().toString())) {
					family = 0;
				} else {
					family = Integer.parseInt(et_family.getText().toString());
				}
				tv_total.setText(total_happy_base() + "%");
			}
		});

		// 对EditText添加TextChangedListener以检测文字改变
		et_friend.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same handling as the person field, feeding friend.
				if (et_friend.getText().toString() == null
						|| "".equals(et_friend.getText().toString())) {
					friend = 0;
				} else {
					friend = Integer.parseInt(et_friend.getText().toString());
				}
				tv_total.setText(total_happy_base() + "%");
			}
		});

		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same handling as the person field, feeding money.
				if (et_money.getText().toString() == null
						|| "".equals(et_money.getText().toString())) {
					money = 0;
				} else {
					money = Integer.parseInt(et_money.getText().toString());
				}
				tv_total.setText(total_happy_base() + "%");
			}
		});

		// 对EditText添加TextChangedListener以检测文字改变
		et_help.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same handling as the person field, feeding help.
				if (et_help.getText().toString() == null
						|| "".equals(et_help.getText().toString())) {
					help = 0;
				} else {
					help = Integer.parseInt(et_help.getText().toString());
				}
				tv_total.setText(total_happy_base() + "%");
			}
		});

		// 对EditText添加TextChangedListener以检测文字改变
		et_hobby.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same handling as the person field, feeding hobby.
				if (et_hobby.getText().toString() == null
						|| "".equals(et_hobby.getText().toString())) {
					hobby = 0;
				} else {
					hobby = Integer.parseInt(et_hobby.getText().toString());
				}
				tv_total.setText(total_happy_base() + "%");
			}
		});
	}

	/**
	 * Adds the six cached scores, stores the result in total, and returns it as a decimal string;
	 * callers append the "%" sign.
	 */
	private String total_happy_base() {
		total = person + family + friend + help + money + hobby;
		return String.valueOf(total);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setHappBase() {
		// Looks up the stored scores for the current user name; with no record the fields are left
		// as they are.
		HappyBaseItem hBase = HappyDAO.getInstance().findHappyBaseForAdd(
				DorvitoService.USER_NAME);
		if (hBase != null) {
			// Each setText fires that field's watcher, so the int fields and the total label
			// follow the loaded values.
			et_person.setText(hBase.person);
			et_family.setText(hBase.family);
			et_friend.setText(hBase.friend);
			et_help.setText(hBase.help);
			et_money.setText(hBase.money);
			et_hobby.setText(hBase.hobby);
		}
	}

	/**
	 * Reached only after all six fields are non-empty and their sum is exactly 100.
	 */
	private void happy_next() {
		parentActivity.fourth_happy();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration made in onCreateView, so no broadcast reaches this fragment
		// after it is destroyed.
		mContext.unregisterReceiver(receiver);
	}
}
