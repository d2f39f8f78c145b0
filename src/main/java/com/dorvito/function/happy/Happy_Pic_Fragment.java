package com.dorvito.function.happy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.BasicManager;
import com.dorvito.basic.PlateItem;
import com.dorvito.constant.Const;
import com.dorvito.function.TeamTodo.TTDDao;
import com.dorvito.function.TeamTodo.TTDManager;
import com.dorvito.function.TeamTodo.TTDteamActivity;
import com.dorvito.main.LoginActivity;
import com.dorvito.main.MainActivity;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.L;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.DateUtil;
import com.dorvito.util.DensityUtils;
import com.dorvito.util.PopuwindowUtils;
import com.dorvito.util.Utils;
import com.dorvito.view.LoopView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * 成长曲线
 */
public class Happy_Pic_Fragment extends Fragment {

	/**
	 * Serves as the broadcast action that triggers a full redraw and as the action set on the
	 * intent that binds DorvitoService.
	 */
	public static final String HAPPY_PIC_ACTION = "com.dorvito.action.HappyPIC";
	
	/**
	 * Labels that show the first base record's six percentages, filled by setHappyBase.
	 */
	private TextView blPerson, hlFamily, hlFriend, hlMoney, hlHelp, hlHobby;
	/**
	 * One chart per score: lc1 meaning, lc2 efficiency, lc3 person, lc4 family, lc5 friend, lc6
	 * money, lc7 help, lc8 hobby, lc9 overall value.
	 */
	private NewLineChartView lc1, lc2, lc3, lc4, lc5, lc6, lc7, lc8, lc9;
	public LinearLayout ll1, ll2, ll3, ll4, ll5, ll6, ll7, ll8, ll9, ll_happy,
			ll_efficiency, ll_meaning;
	private Context mContext;
	private MainActivity parentActivity;
	private ImageView begin_test, iv_team_todo;
	/**
	 * Dials that show the last element of yxDatas or hvDatas, set up by iniYyxltest and iniHptest.
	 */
	private LoopView Hptest, Yytest, Xltest, pstest, fmtest, frtest, hltest,
			mntest, hbtest;
	private DorvitoService mService;
	/**
	 * Holds the bound DorvitoService; the binder must be a DorvitoService.DorvitoBinder for the
	 * cast to succeed.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((DorvitoService.DorvitoBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}

	};

	/**
	 * The two lists below hold DAO records in reverse DAO order, so the charts plot them from
	 * index 0 and the dials read the last element, which is the DAO's first record.
	 */
	public List<HappyBaseItem> happybases = new ArrayList<HappyBaseItem>();
	public List<YYXLItem> yxDatas = new ArrayList<YYXLItem>();
	public List<HappyValueItem> hvDatas = new ArrayList<HappyValueItem>();
	private LinearLayout.LayoutParams mLineChartParams, mLineChartParams2;
	private View mBaseView;
	private Activity mActivity, mAcitity;
	private boolean isAllow = false;
	private BroadcastReceiver receiver;
	private List<String> teamList = new ArrayList<String>();
	private User mUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = getActivity();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView, so the receiver the fetch will trigger is
		// already registered and the chart containers exist.
		if (Const.isLogin) {
			getHappyData(DorvitoService.USER_NAME);
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// the view may be created again while the fragment stays registered
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// A cached view still attached to its old container must be detached, because Android
		// throws IllegalStateException when a view that already has a parent is added to another
		// container.
		if (mBaseView != null) {
			ViewGroup parent = (ViewGroup) mBaseView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				parent.removeView(mBaseView);
			}
		} else {
			// Only the first creation reaches here, so receiver registration, service binding and
			// the initial data load happen once per fragment instance and are paired with
			// onDestroy rather than with view teardown.
			mAcitity = getActivity();
			mContext = getActivity();
			registerReceiver();
			bindXMPPService();
			initData();
			if (mBaseView == null) {
				// Inflated with a null root, so the container's layout params are not applied at
				// inflation time.
				mBaseView = inflater.inflate(R.layout.fragment_happy_pic, null);

				blPerson = (TextView) mBaseView.findViewById(R.id.pp3);
				hlFamily = (TextView) mBaseView.findViewById(R.id.pp4);
				hlFriend = (TextView) mBaseView.findViewById(R.id.pp5);
				hlMoney = (TextView) mBaseView.findViewById(R.id.pp6);
				hlHelp = (TextView) mBaseView.findViewById(R.id.pp7);
				hlHobby = (TextView) mBaseView.findViewById(R.id.pp8);

				// Both dial setups reload their lists and look up views in mBaseView, so they must
				// follow inflation.
				iniYyxltest();
				iniHptest();
				iv_team_todo = (ImageView) mBaseView.findViewById(R.id.iv_left);
				iv_team_todo.setImageResource(R.drawable.todo_list);
				begin_test = (ImageView) mBaseView
						.findViewById(R.id.begin_happytest);
				parentActivity = (MainActivity) getActivity();
				begin_test.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						PopuwindowUtils.getPop(getActivity(), begin_test, -1,
								DorvitoService.USER_NAME);

					}
				});
				mContext = getActivity();
				mLineChartParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				mLineChartParams.topMargin = DensityUtils.dip2px(getActivity(),
						20);
				mLineChartParams.rightMargin = DensityUtils.dip2px(
						getActivity(), 20);

				mLineChartParams2 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				mLineChartParams2.topMargin = DensityUtils.dip2px(
						getActivity(), 10);
				mLineChartParams2.rightMargin = DensityUtils.dip2px(
						getActivity(), 10);
				// The nine chart builders below read yxDatas and hvDatas, which initData and the
				// dial setups have just filled.
				setHappyBase();
				init1();
				init2();
				init3();
				init4();
				init5();
				init6();
				init7();
				init8();
				init9();
				// Runs last because it needs iv_team_todo, found above.
				initTeamTodoData();
			}
		}
		return mBaseView;
	}

	/**
	 * Copies each DAO list back to front; for a DAO result [A, B, C] the field becomes [C, B, A],
	 * and an empty result leaves an empty list so the charts get no points.
	 */
	private void initData() {
		List<YYXLItem> tmpYXs = HappyDAO.getInstance().getAllyyxlBase(
				DorvitoService.USER_NAME);
		yxDatas = new ArrayList<YYXLItem>();
		for (int i = tmpYXs.size() - 1; i > -1; i--) {
			YYXLItem item = tmpYXs.get(i);
			yxDatas.add(item);
		}
		List<HappyValueItem> tmpHVs = HappyDAO.getInstance().getAllHappyValue(
				DorvitoService.USER_NAME);
		hvDatas = new ArrayList<HappyValueItem>();
		for (int i = tmpHVs.size() - 1; i > -1; i--) {
			HappyValueItem item = tmpHVs.get(i);
			hvDatas.add(item);
		}
	}

	/**
	 * If there are no records the dial texts stay unchanged, but colour and label are still set;
	 * invalidate makes the dials redraw with the new values.
	 */
	private void iniYyxltest() {
		yxDatas = new ArrayList<YYXLItem>();
		List<YYXLItem> tmpYXs = HappyDAO.getInstance().getAllyyxlBase(
				DorvitoService.USER_NAME);
		for (int i = tmpYXs.size() - 1; i > -1; i--) {
			YYXLItem item = tmpYXs.get(i);
			yxDatas.add(item);
		}
		Yytest = (LoopView) mBaseView.findViewById(R.id.loop_test_meaning);
		Xltest = (LoopView) mBaseView.findViewById(R.id.loop_test_efficiency);
		if (yxDatas.size() > 0) {
			// The last element after reversal is the DAO's first record.
			YYXLItem yyxl = yxDatas.get(yxDatas.size() - 1);
			Yytest.setText(yyxl.meaning);
			Xltest.setText(yyxl.efficiency);
		}

		Yytest.setcolor(Color.RED);
		Yytest.setstring(Utils.getAppString("meaning"));
		Yytest.invalidate();

		Xltest.setcolor(Color.YELLOW);
		Xltest.setstring(Utils.getAppString("efficiency"));
		Xltest.invalidate();
	}

	/**
	 * Same reversal as initData; the seven dials take their texts from a single record, hvDatas'
	 * last element.
	 */
	private void iniHptest() {
		hvDatas = new ArrayList<HappyValueItem>();
		List<HappyValueItem> tmpHVs = HappyDAO.getInstance().getAllHappyValue(
				DorvitoService.USER_NAME);
		for (int i = tmpHVs.size() - 1; i > -1; i--) {
			HappyValueItem item = tmpHVs.get(i);
			hvDatas.add(item);
		}
		Hptest = (LoopView) mBaseView.findViewById(R.id.loop_test_happy);
		pstest = (LoopView) mBaseView.findViewById(R.id.loop_test_person);
		fmtest = (LoopView) mBaseView.findViewById(R.id.loop_test_family);
		frtest = (LoopView) mBaseView.findViewById(R.id.loop_test_friend);
		hltest = (LoopView) mBaseView.findViewById(R.id.loop_test_help);
		mntest = (LoopView) mBaseView.findViewById(R.id.loop_test_money);
		hbtest = (LoopView) mBaseView.findViewById(R.id.loop_test_hobby);
		if (hvDatas.size() > 0) {
			HappyValueItem hv = hvDatas.get(hvDatas.size() - 1);
			Hptest.setText(hv.value);
			pstest.setText(hv.person);
			fmtest.setText(hv.family);
			frtest.setText(hv.friend);
			hltest.setText(hv.help);
			mntest.setText(hv.money);
			hbtest.setText(hv.hobby);
		}

		Hptest.setcolor(Color.parseColor("#ff00ff00"));
		Hptest.setstring(Utils.getAppString("happy"));
		Hptest.invalidate();

		pstest.setcolor(Color.BLUE);
		pstest.setstring(Utils.getAppString("happy_person_plate"));
		pstest.invalidate();

		fmtest.setcolor(Color.BLUE);
		fmtest.setstring(Utils.getAppString("happy_family_plate"));
		fmtest.invalidate();

		frtest.setcolor(Color.BLUE);
		frtest.setstring(Utils.getAppString("happy_friend_plate"));
		frtest.invalidate();

		hltest.setcolor(Color.BLUE);
		hltest.setstring(Utils.getAppString("happy_help_plate"));
		hltest.invalidate();

		mntest.setcolor(Color.BLUE);
		mntest.setstring(Utils.getAppString("happy_money_plate"));
		mntest.invalidate();

		hbtest.setcolor(Color.BLUE);
		hbtest.setstring(Utils.getAppString("happy_hobby_plate"));
		hbtest.invalidate();
	}

	/**
	 * Only the first record returned by findAllHappyBase is shown, with a percent sign appended,
	 * so a person value of 40 reads "40%"; with no records the labels keep their previous text.
	 */
	public void setHappyBase() {
		happybases = new ArrayList<HappyBaseItem>();
		happybases = HappyDAO.getInstance().findAllHappyBase(
				DorvitoService.USER_NAME);
		if (happybases.size() > 0) {
			HappyBaseItem happybase = happybases.get(0);
			blPerson.setText(String.valueOf(happybase.person) + "%");
			hlFamily.setText(String.valueOf(happybase.family) + "%");
			hlFriend.setText(String.valueOf(happybase.friend) + "%");
			hlHelp.setText(String.valueOf(happybase.help) + "%");
			hlMoney.setText(String.valueOf(happybase.money) + "%");
			hlHobby.setText(String.valueOf(happybase.hobby) + "%");
		}

	}

	
	public void processXML(XmlPullParser parser) {

		try {
			int eventType = parser.getEventType();

			while (true) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("happyList".equals(parser.getName())) {

					}
				}
				if (eventType == XmlPullParser.END_TAG
						&& "query".equals(parser.getName()))
					return;
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each chart builder appends a new chart to its container, so callers must clear the container
	 * first or charts stack up, as the broadcast receiver does.
	 */
	public void init1() {
		ll1 = (LinearLayout) mBaseView.findViewById(R.id.ll);
		List<String> xValue = new ArrayList<String>();
		List<Integer> yValue = new ArrayList<Integer>();
		HashMap<String, Float> value = new HashMap<String, Float>();
		for (int i = 0; i < yxDatas.size(); i++) {
			YYXLItem item = yxDatas.get(i);
			// Points are keyed by an MM-dd label, so two records on the same day give two
			// identical x labels while the HashMap keeps only the value put last.
			String date = DateUtil.timeMillisToDateStr(item.time, "MM-dd");
			xValue.add(date);
			value.put(date, Float.valueOf(item.meaning));
		}

		// Y-axis ticks are i * 25 for i = 0..4, giving 0, 25, 50, 75, 100.
		for (int i = 0; i < 5; i++) {
			yValue.add(i * 25);
		}

		lc1 = new NewLineChartView(mContext);
		lc1.setValue(value, xValue, yValue);
		ll1.addView(lc1);
	}

	/**
	 * Same as init1 but charts the efficiency score of yxDatas.
	 */
	public void init2() {
		ll2 = (LinearLayout) mBaseView.findViewById(R.id.re2);
		List<String> xValue = new ArrayList<String>();
		List<Integer> yValue = new ArrayList<Integer>();
		HashMap<String, Float> value = new HashMap<String, Float>();

		for (int i = 0; i < yxDatas.size(); i++) {
			YYXLItem item = yxDatas.get(i);
			String date = DateUtil.timeMillisToDateStr(item.time, "MM-dd");
			xValue.add(date);
			value.put(date, Float.valueOf(item.efficiency));
		}

		for (int i = 0; i < 5; i++) {
			yValue.add(i * 25);
		}

		lc2 = new NewLineChartView(mContext);
		lc2.setValue(value, xValue, yValue);
		ll2.addView(lc2);

	}

	/**
	 * Charts the person score from hvDatas, with the same date keys and 0 to 100 axis as init1.
	 */
	public void init3() {
		ll3 = (LinearLayout) mBaseView.findViewById(R.id.re3);
		List<String> xValue = new ArrayList<String>();
		List<Integer> yValue = new ArrayList<Integer>();
		HashMap<String, Float> value = new HashMap<String, Float>();
		for (int i = 0; i < hvDatas.size(); i++) {
			HappyValueItem item = hvDatas.get(i);
			String date = DateUtil.timeMillisToDateStr(item.time, "MM-dd");
			xValue.add(date);
			value.put(date, Float.valueOf(item.person));
		}

		for (int i = 0; i < 5; i++) {
			yValue.add(i * 25);
		}

		lc3 = new NewLineChartView(mContext);
		lc3.setValue(value, xValue, yValue);
		ll3.addView(lc3);
	}

	/**
	 * Charts the family score from hvDatas.
	 */
	public void init4() {
		ll4 = (LinearLayout) mBaseView.findViewById(R.id.re4);
		List<String> xValue = new ArrayList<String>();
		List<Integer> yValue = new ArrayList<Integer>();
		HashMap<String, Float> value = new HashMap<String, Float>();
		for (int i = 0; i < hvDatas.size(); i++) {
			HappyValueItem item = hvDatas.get(i);
			String date = DateUtil.timeMillisToDateStr(item.time, "MM-dd");
			xValue.add(date);
			value.put(date, Float.valueOf(item.family));
		}

		for (int i = 0; i < 5; i++) {
			yValue.add(i * 25);
		}

		lc4 = new NewLineChartView(mContext);
		lc4.setValue(value, xValue, yValue);
		ll4.addView(lc4);
	}

	/**
	 * Charts the friend score from hvDatas.
	 */
	public void init5() {
		ll5 = (LinearLayout) mBaseView.findViewById(R.id.re5);

		List<String> xValue = new ArrayList<String>();
		List<Integer> yValue = new ArrayList<Integer>();
		HashMap<String, Float> value = new HashMap<String, Float>();
		for (int i = 0; i < hvDatas.size(); i++) {
			HappyValueItem item = hvDatas.get(i);
			String date = DateUtil.timeMillisToDateStr(item.time, "MM-dd");
			xValue.add(date);
			value.put(date, Float.valueOf(item.friend));
		}

		for (int i = 0; i < 5; i++) {
			yValue.add(i * 25);
		}

		lc5 = new NewLineChartView(mContext);
		lc5.setValue(value, xValue, yValue);
		ll5.addView(lc5);
	}

	/**
	 * Charts the money score from hvDatas.
	 */
	public void init6() {
		ll6 = (LinearLayout) mBaseView.findViewById(R.id.re6);
		List<String> xValue = new ArrayList<String>();
		List<Integer> yValue = new ArrayList<Integer>();
		HashMap<String, Float> value = new HashMap<String, Float>();
		for (int i = 0; i < hvDatas.size(); i++) {
			HappyValueItem item = hvDatas.get(i);
			String date = DateUtil.timeMillisToDateStr(item.time, "MM-dd");
			xValue.add(date);
			value.put(date, Float.valueOf(item.money));
		}

		for (int i = 0; i < 5; i++) {
			yValue.add(i * 25);
		}

		lc6 = new NewLineChartView(mContext);
		lc6.setValue(value, xValue, yValue);
		ll6.addView(lc6);
	}

	/**
	 * Charts the help score from hvDatas.
	 */
	public void init7() {
		ll7 = (LinearLayout) mBaseView.findViewById(R.id.re7);
		List<String> xValue = new ArrayList<String>();
		List<Integer> yValue = new ArrayList<Integer>();
		HashMap<String, Float> value = new HashMap<String, Float>();
		for (int i = 0; i < hvDatas.size(); i++) {
			HappyValueItem item = hvDatas.get(i);
			String date = DateUtil.timeMillisToDateStr(item.time, "MM-dd");
			xValue.add(date);
			value.put(date, Float.valueOf(item.help));
		}

		for (int i = 0; i < 5; i++) {
			yValue.add(i * 25);
		}

		lc7 = new NewLineChartView(mContext);
		lc7.setValue(value, xValue, yValue);
		ll7.addView(lc7);
	}

	/**
	 * Charts the hobby score from hvDatas.
	 */
	public void init8() {
		ll8 = (LinearLayout) mBaseView.findViewById(R.id.re8);

		List<String> xValue = new ArrayList<String>();
		List<Integer> yValue = new ArrayList<Integer>();
		HashMap<String, Float> value = new HashMap<String, Float>();
		for (int i = 0; i < hvDatas.size(); i++) {
			HappyValueItem item = hvDatas.get(i);
			String date = DateUtil.timeMillisToDateStr(item.time, "MM-dd");
			xValue.add(date);
			value.put(date, Float.valueOf(item.hobby));
		}

		for (int i = 0; i < 5; i++) {
			yValue.add(i * 25);
		}

		lc8 = new NewLineChartView(mContext);
		lc8.setValue(value, xValue, yValue);
		ll8.addView(lc8);
	}

	/**
	 * Charts the overall value score from hvDatas, the same field the main dial shows.
	 */
	public void init9() {
		ll9 = (LinearLayout) mBaseView.findViewById(R.id.re9);

		List<String> xValue = new ArrayList<String>();
		List<Integer> yValue = new ArrayList<Integer>();
		HashMap<String, Float> value = new HashMap<String, Float>();
		for (int i = 0; i < hvDatas.size(); i++) {
			HappyValueItem item = hvDatas.get(i);
			String date = DateUtil.timeMillisToDateStr(item.time, "MM-dd");
			xValue.add(date);
			value.put(date, Float.valueOf(item.value));
		}

		for (int i = 0; i < 5; i++) {
			yValue.add(i * 25);
		}

		lc9 = new NewLineChartView(mContext);
		lc9.setValue(value, xValue, yValue);
		ll9.addView(lc9);
	}

	@Override
	public void onStart() {
		super.onStart();
		getTeamTodoFromSev();
	}

	private void getTeamTodoFromSev() {
		ThreadManager.getLongPool().execute(new Thread() {
			public void run() {
				super.run();
				try {
					TTDManager.getInstance().getTTDTeams(DorvitoService.USER_NAME);
					TTDManager.getInstance().getTTDTodos(DorvitoService.USER_NAME);
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * 团队任务
	 */
	private void initTeamTodoData() {
		// With no local user record, nothing here changes, so the button keeps the visibility and
		// click handler it already had.
		User user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
		if (user != null) {
			mUser = user;
			isAllow = false;
			if (BasicManager.getInstance().isPlateOpenLock(
					PlateItem.PLATE_TEAM_TODO)
					&& UserDAO.getInstance().checkModule(
							PlateItem.PLATE_TEAM_TODO)) {
				isAllow = true;
			}
			teamList = TTDDao.getInstance().getAllTeamIds(
					DorvitoService.USER_NAME);
			// The button is hidden only when all three hold: no permission, role id not 10, and no
			// teams; for example isAllow false, role id 5 and one team id leaves it visible.
			if (!isAllow && mUser.roleid != 10 && teamList.size() == 0) {
				iv_team_todo.setVisibility(View.GONE);
			} else {
				iv_team_todo.setVisibility(View.VISIBLE);
				iv_team_todo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The same condition is checked again when the button is clicked, using
						// the field values current at click time, which a later call to this
						// method may have replaced.
						DorvitoService.getBasicConfigAndModules();
						Intent intent = new Intent();
						if (isAllow || mUser.roleid == 10
								|| teamList.size() > 0) {
							intent.putExtra("roleid", mUser.roleid);
							intent.putExtra("isAllow", isAllow);
							intent.setClass(mContext, TTDteamActivity.class);
							startActivity(intent);
						}
					}
				});
			}
		}
	}

	/**
	 * Rebuilds the whole screen whenever HAPPY_PIC_ACTION arrives, including the broadcasts sent
	 * by getHappyData after a fetch.
	 */
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				initData();
				// Containers are emptied first because each init method appends a new chart.
				ll1.removeAllViews();
				ll2.removeAllViews();
				ll3.removeAllViews();
				ll4.removeAllViews();
				ll5.removeAllViews();
				ll6.removeAllViews();
				ll7.removeAllViews();
				ll8.removeAllViews();
				ll9.removeAllViews();
				iniHptest();
				iniYyxltest();
				init1();
				init2();
				init3();
				init4();
				init5();
				init6();
				init7();
				init8();
				init9();
				setHappyBase();
				initTeamTodoData();
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(HAPPY_PIC_ACTION);
		// Registered on the activity context without a handler, so onReceive runs on the main
		// thread and may touch views even though the broadcast is sent from a pool thread.
		mContext.registerReceiver(receiver, mFilter);
	}

	private void initReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				initData();
				ll1.removeAllViews();
				ll2.removeAllViews();
				ll3.removeAllViews();
				ll4.removeAllViews();
				ll5.removeAllViews();
				ll6.removeAllViews();
				ll7.removeAllViews();
				ll8.removeAllViews();
				ll9.removeAllViews();
				iniHptest();
				iniYyxltest();
				init1();
				init2();
				init3();
				init4();
				init5();
				init6();
				init7();
				init8();
				init9();
				setHappyBase();
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.android.bolaaw.up_happy_data");
		mContext.registerReceiver(receiver, mFilter);
	}

	/**
	 * The two flags are separate bits, so adding them equals OR-ing them; BIND_AUTO_CREATE creates
	 * the service if it is not running.
	 */
	private void bindXMPPService() {
		L.i(LoginActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(mContext, DorvitoService.class);
		mServiceIntent.setAction(HAPPY_PIC_ACTION);
		mContext.bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}

	/**
	 * unbindService throws IllegalArgumentException when the connection is not bound; that case is
	 * caught and logged instead of crashing onDestroy.
	 */
	private void unbindXMPPService() {
		try {
			mContext.unbindService(mServiceConnection);
			L.i(LoginActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(LoginActivity.class, "Service wasn't bound!");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tears down what the first onCreateView set up: the EventBus subscription, the broadcast
		// receiver, and the service binding.
		EventBus.getDefault().unregister(this);
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
		}
		unbindXMPPService();
	}

	/**
	 * 获取幸福图评测数据
	 * 
	 * @param username
	 */
	public void getHappyData(final String username) {
		// Fetches on a pooled thread, then sends HAPPY_PIC_ACTION, which this fragment's receiver
		// turns into a full redraw, and a second HappyPlate action.
		ThreadManager.getLongPool().execute(new Thread() {
			public void run() {
				super.run();
				try {
					HappyManager.getInstance().getHappyData(username,
							"Happy_Pic_Fragment[getHappyData]");

					Intent intent = new Intent(HAPPY_PIC_ACTION);
					// The second argument is a receiver permission, so only receivers holding a
					// permission named after the package get these broadcasts; if the fetch
					// throws, neither broadcast is sent and the screen keeps its old data.
					mContext.sendBroadcast(intent, Utils.getPackegeName());
					intent = new Intent("com.dorvito.action.HappyPlate");
					mContext.sendBroadcast(intent, Utils.getPackegeName());
				} catch (Exception e) {

				}
			}
		});
	}

	// 启动服务后加载读区其他用户的数据
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refrestData(String action) {
		// After a user switch only the in-memory lists are reloaded here; the views are redrawn
		// once the fetch below finishes and its broadcast reaches the receiver.
		if (action.equals("action_change_user_suss")) {
			initData();
			if (Const.isLogin) {
				getHappyData(DorvitoService.USER_NAME);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void sendPub(Event event) {
		String action = event.action;
		if (action.equals(Const.TTD_UPDATE_TEAMTODO_ACTION)) {
			String data = event.data;
			initTeamTodoData();
		}
	}

}
