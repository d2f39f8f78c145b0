/*
 * Shows one user's happiness test history: the latest scores in LoopViews, a base percentage
 * breakdown, and nine line charts (meaning, efficiency, six life areas and the overall value) over
 * time. onCreate registers a broadcast receiver and binds DorvitoService, and the connection asks
 * the service for this user's happy data. A broadcast on HAPPY_VALUE_PIC_ACTION makes the receiver
 * reread HappyDAO and rebuild every view. The lists yxDatas and hvDatas are shared state: the ini*
 * methods refill them and init1 to init9 read them, so the ini* calls must come first. onDestroy
 * undoes the registration and the binding.
 */
package com.dorvito.function.happy;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.AppManager;
import com.dorvito.main.BaseActivity;
import com.dorvito.main.LoginActivity;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.L;
import com.dorvito.util.DateUtil;
import com.dorvito.util.DensityUtils;
import com.dorvito.util.Utils;
import com.dorvito.view.LoopView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HappyValueActivity extends BaseActivity {
	public LinearLayout ll_meaning;
	public LinearLayout ll_efficiency;
	public LinearLayout ll1;
	public LinearLayout ll2;
	public LinearLayout ll3;
	public LinearLayout ll4;
	public LinearLayout ll5;
	public LinearLayout ll6;
	public LinearLayout ll7;
	public LinearLayout ll8;
	public LinearLayout ll9;
    public LinearLayout ll_happy;
	private LayoutParams mLineChartParams2;
	private LayoutParams mLineChartParams;
	private ImageView iv_exit;
	private ImageView begin_test;
	private TextView blPerson;
	private TextView hlFamily;
	private TextView hlFriend;
	private TextView hlHelp;
	private TextView hlMoney;
	private TextView hlHobby;
	private NewLineChartView lc1;
	private NewLineChartView lc2;
	private NewLineChartView lc3;
	private NewLineChartView lc4;
	private NewLineChartView lc5;
	private NewLineChartView lc6;
	private NewLineChartView lc7;
	private NewLineChartView lc8;
	private NewLineChartView lc9;
	private LoopView Yytest;
	private LoopView Xltest;
	private LoopView Hptest;
	private LoopView pstest;
	private LoopView fmtest;
	private LoopView frtest;
	private LoopView hltest;
	private LoopView mntest;
	private LoopView hbtest;
	/**
	 * Happiness base rows from HappyDAO for mUsername; setHappyBase replaces the whole list and
	 * displays only its first element.
	 */
	public List<HappyBaseItem> happybases = new ArrayList<HappyBaseItem>();

	/**
	 * Meaning and efficiency rows, held in the reverse of the DAO order; iniYyxltest and initData
	 * replace the list, and init1 and init2 plot it.
	 */
	public List<YYXLItem> yxDatas = new ArrayList<YYXLItem>();
	/**
	 * Happy value rows in reverse DAO order; iniHptest and initData replace the list, and init3 to
	 * init9 plot it.
	 */
	public List<HappyValueItem> hvDatas = new ArrayList<HappyValueItem>();

	/**
	 * Filled from the "id" intent extra in onCreate.
	 */
	private String id;
	/**
	 * Static, so the last activity created sets it; DorvitoService reads it on bind. Each instance
	 * keeps its own user in mUsername.
	 */
	public static String username;
	/**
	 * User whose data this instance shows, copied from the "username" extra. initView compares it
	 * with DorvitoService.USER_NAME to choose between a back button and the test entry.
	 */
	private String mUsername;
	/**
	 * Serves both as the bind intent's action and as the receiver's filter action.
	 */
	public static final String HAPPY_VALUE_PIC_ACTION = "com.dorvito.function.happy.action.HappyValuePIC";
	private PopupWindow popupwindow;
	/**
	 * Kept so onDestroy can unregister the same instance that registerReceiver created.
	 */
	private BroadcastReceiver receiver;
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected.
	 */
	private DorvitoService mService;

	ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((DorvitoService.DorvitoBinder) service).getService();
			// Once bound, requests the happy data for this instance's user; the second argument
			// names the caller.
			mService.getHappyData(mUsername, "HappyValueActivity[ServiceConnection]");
		}

		public void onServiceDisconnected(ComponentName name) {
			// The status callback is unregistered before the reference is cleared, because the
			// call would fail on null afterwards.
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};

	private void bindXMPPService() {
		L.i(LoginActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, DorvitoService.class);
		mServiceIntent.setAction(HAPPY_VALUE_PIC_ACTION);
		// BIND_AUTO_CREATE starts the service if it is not running. The two flags are distinct
		// bits, so adding them gives the same value as OR-ing them.
		bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE + BIND_DEBUG_UNBIND);
	}

	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
			L.i(LoginActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(LoginActivity.class, "Service wasn't bound!");
		}
	}

	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			// On each broadcast, reloads the data and redraws everything. removeAllViews must run
			// before init1 to init9, because each init adds a new chart to its container and would
			// otherwise stack a second chart under the first.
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
				// iniHptest and iniYyxltest reassign hvDatas and yxDatas from mUsername, so the
				// charts below plot those lists, not the ones initData just loaded.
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
		mFilter.addAction(HAPPY_VALUE_PIC_ACTION);
		registerReceiver(receiver, mFilter);
	}
	private void initData(){
		// Loads the lists for DorvitoService.USER_NAME rather than mUsername and stores them
		// reversed: DAO rows [A, B, C] become [C, B, A].
		List<YYXLItem> tmpYXs = HappyDAO.getInstance().getAllyyxlBase(DorvitoService.USER_NAME);
		yxDatas =new ArrayList<YYXLItem>();
		for (int i = tmpYXs.size() - 1; i > -1; i--) {
			YYXLItem item = tmpYXs.get(i);
			yxDatas.add(item);
		}
		List<HappyValueItem> tmpHVs = HappyDAO.getInstance().getAllHappyValue(DorvitoService.USER_NAME);
		hvDatas =new ArrayList<HappyValueItem>();
		for (int i = tmpHVs.size() - 1; i > -1; i--) {
			HappyValueItem item = tmpHVs.get(i);
			hvDatas.add(item);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		
		username = getIntent().getStringExtra("username");
		mUsername = username;
		id = getIntent().getStringExtra("id");
		// Paired with unregisterReceiver and unbindXMPPService in onDestroy.
		registerReceiver();
		bindXMPPService();
		
		initView();
		// Runs after initView has already drawn from the mUsername lists, so it only changes
		// yxDatas and hvDatas until the next redraw.
		initData();
	}

	private void initView() {
		// The layout must be set before any findViewById, including the LoopView lookups inside
		// iniYyxltest and iniHptest.
		setContentView(R.layout.fragment_happy_pic);
		
		blPerson = (TextView) findViewById(R.id.pp3);
		hlFamily = (TextView) findViewById(R.id.pp4);
		hlFriend = (TextView) findViewById(R.id.pp5);
		hlHelp = (TextView) findViewById(R.id.pp6);
		hlMoney = (TextView) findViewById(R.id.pp7);
		hlHobby = (TextView) findViewById(R.id.pp8);
		iniYyxltest();
		iniHptest();
		iv_exit = (ImageView) findViewById(R.id.iv_left);
		begin_test = (ImageView) findViewById(R.id.begin_happytest);
		// When viewing another user's data, shows a back button that finishes the activity and
		// hides the test entry image.
		if (!DorvitoService.USER_NAME.equals(mUsername)) {
			iv_exit.setVisibility(View.VISIBLE);
			iv_exit.setImageResource(R.drawable.img_back_selector);
			iv_exit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					finish();
				}
			});
			begin_test.setVisibility(View.GONE);
		}
		
		// Chart layout params with 20dp (and below, 10dp) top and right margins, converted to
		// pixels for the screen density.
		mLineChartParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mLineChartParams.topMargin = DensityUtils.dip2px(this,20);
		mLineChartParams.rightMargin = DensityUtils.dip2px(this,20);
		mLineChartParams2 = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mLineChartParams2.topMargin = DensityUtils.dip2px(this,10);
		mLineChartParams2.rightMargin = DensityUtils.dip2px(this,10);
		// setHappyBase needs the text views found above, and the chart builders need the lists
		// filled by the ini* calls.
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
	}

	public void initPopupWindowView() {
		View customView = View.inflate(this, R.layout.popview_item, null);
		// A popup 150dp wide and as tall as its content; the final true makes it focusable.
		popupwindow = new PopupWindow(customView, DensityUtils.dip2px(this,150), LayoutParams.WRAP_CONTENT, true);
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x18B4ED);
		// The background drawable, together with setOutsideTouchable, lets a touch outside the
		// popup close it.
		popupwindow.setBackgroundDrawable(dw);

		// Anchored directly below the begin_test image with no offset.
		popupwindow.showAsDropDown(begin_test, 0, 0);
	}

	private void iniYyxltest() {
		// Rebuilt on each call, so repeated refreshes do not append duplicate rows.
		yxDatas =new ArrayList<YYXLItem>();
		List<YYXLItem> tmpYXs = HappyDAO.getInstance().getAllyyxlBase(mUsername);
		for (int i = tmpYXs.size() - 1; i > -1; i--) {
			YYXLItem item = tmpYXs.get(i);
			yxDatas.add(item);
		}
		Yytest = (LoopView) findViewById(R.id.loop_test_meaning);
		Xltest = (LoopView) findViewById(R.id.loop_test_efficiency);
		if(yxDatas.size()>0){
			// The last element of the reversed list, which is the DAO's first row, fills both
			// LoopViews. With no rows, they keep their earlier text.
			YYXLItem yyxl = yxDatas.get(yxDatas.size()-1);
			Yytest.setText(yyxl.meaning);
			Xltest.setText(yyxl.efficiency);
		}
		// Colour and label are applied even when there is no data; invalidate makes the views
		// redraw with the new values.
		Yytest.setcolor(Color.RED);
		Yytest.setstring(Utils.getAppString("meaning"));
		Yytest.invalidate();
		Xltest.setcolor(Color.YELLOW);
		Xltest.setstring(Utils.getAppString("efficiency"));
		Xltest.invalidate();
	}

	private void iniHptest() {
		hvDatas = new ArrayList<HappyValueItem>();
		List<HappyValueItem> tmpHVs = HappyDAO.getInstance().getAllHappyValue(mUsername);
		for (int i = tmpHVs.size() - 1; i > -1; i--) {
			HappyValueItem item = tmpHVs.get(i);
			hvDatas.add(item);
		}
		Hptest = (LoopView) findViewById(R.id.loop_test_happy);
		pstest = (LoopView) findViewById(R.id.loop_test_person);
		fmtest = (LoopView) findViewById(R.id.loop_test_family);
		frtest = (LoopView) findViewById(R.id.loop_test_friend);
		hltest = (LoopView) findViewById(R.id.loop_test_help);
		mntest = (LoopView) findViewById(R.id.loop_test_money);
		hbtest = (LoopView) findViewById(R.id.loop_test_hobby);
		if(hvDatas.size()>0){
			// Same rule as for meaning: DAO row 0 fills all seven LoopViews, and an empty result
			// leaves their text unchanged.
			HappyValueItem hv = hvDatas.get(hvDatas.size()-1);
			Hptest.setText(hv.value);
			pstest.setText(hv.person);
			fmtest.setText(hv.family);
			frtest.setText(hv.friend);
			hltest.setText(hv.help);
			mntest.setText(hv.money);
			hbtest.setText(hv.hobby);
		}
		// An opaque green for the overall value; the six area views all use blue.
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
	 * 幸福基数各值设置
	 */
	public void setHappyBase() {
		happybases = new ArrayList<HappyBaseItem>();
		// The empty list above is replaced at once by the DAO result. Only row 0 is shown, each
		// value with a percent sign appended, so "40" becomes "40%".
		happybases = HappyDAO.getInstance().findAllHappyBase(mUsername);
		if (happybases.size() > 0) {
			HappyBaseItem happybase = happybases.get(0);
			blPerson.setText(happybase.person + "%");
			hlFamily.setText(happybase.family + "%");
			hlFriend.setText(happybase.friend + "%");
			hlHelp.setText(happybase.help + "%");
			hlMoney.setText(happybase.money + "%");
			hlHobby.setText(happybase.hobby + "%");
		}
	}

	public void processXML(XmlPullParser parser) {
		try {
			int event = parser.getEventType();
			// Walks the parser events until the end tag named "query". Parse and I/O exceptions
			// are printed and end the walk.
			while (true) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if ("happyList".equals(parser.getName())) {
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				if (event == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 生活意义
	public void init1() {
		// The container is looked up again on each call, so the receiver can clear it through ll1.
		ll1 = (LinearLayout) findViewById(R.id.ll);
		List<String> xValue = new ArrayList<String>();
		List<Integer> yValue = new ArrayList<Integer>();
		HashMap<String, Float> value = new HashMap<String, Float>();
		// Each row adds an "MM-dd" axis label and a map entry keyed by that label. Two rows on the
		// same day add two labels, but the map keeps only the later row's value. Float.parseFloat
		// throws on a non-numeric score.
		for (int i = 0; i < yxDatas.size(); i++) {
			YYXLItem item = yxDatas.get(i);
			String date = DateUtil.timeMillisToDateStr(item.time, "MM-dd");
			xValue.add(date);
			value.put(date, Float.parseFloat(item.meaning));
		}
		// Y axis ticks 0, 25, 50, 75, 100 (i * 25 for i from 0 to 4).
		for (int i = 0; i < 5; i++) {
			yValue.add(i * 25);
		}
		lc1 = new NewLineChartView(this);
		lc1.setValue(value, xValue, yValue);
		ll1.addView(lc1);
	}

	// 生活效率
	public void init2() {
		// Same steps as init1, but plots the efficiency score.
		ll2 = (LinearLayout) findViewById(R.id.re2);
		List<String> xValue = new ArrayList<String>();
		List<Integer> yValue = new ArrayList<Integer>();
		HashMap<String, Float> value = new HashMap<String, Float>();
		for (int i = 0; i < yxDatas.size(); i++) {
			YYXLItem item = yxDatas.get(i);
			String date = DateUtil.timeMillisToDateStr(item.time, "MM-dd");
			xValue.add(date);
			value.put(date, Float.parseFloat(item.efficiency));
		}
		for (int i = 0; i < 5; i++) {
			yValue.add(i * 25);
		}
		lc2 = new NewLineChartView(this);
		lc2.setValue(value, xValue, yValue);
		ll2.addView(lc2);
	}
	
	//个人
	public void init3(){
		// Same shape as init1, but reads hvDatas; this chart plots the person score.
		ll3=(LinearLayout) findViewById(R.id.re3);
		List<String> xValue = new ArrayList<String>();
		List<Integer> yValue = new ArrayList<Integer>();
		HashMap<String,Float> value = new HashMap<String,Float>();
		for (int i=0; i<hvDatas.size();i++){
			HappyValueItem item = hvDatas.get(i);
			String date = DateUtil.timeMillisToDateStr(item.time,"MM-dd");
			xValue.add(date);
			value.put(date, Float.parseFloat(item.person));
		}
		for (int i=0; i<5;i++){
			yValue.add(i*25);
		}
		lc3=new NewLineChartView(this);
		lc3.setValue(value, xValue, yValue);
		ll3.addView(lc3);
	}
	
	//家人
	public void init4(){
		// Same as init3 for the family score.
		ll4=(LinearLayout) findViewById(R.id.re4);
		List<String> xValue = new ArrayList<String>();
		List<Integer> yValue = new ArrayList<Integer>();
		HashMap<String,Float> value = new HashMap<String,Float>();
		for (int i=0; i<hvDatas.size();i++){
			HappyValueItem item = hvDatas.get(i);
			String date = DateUtil.timeMillisToDateStr(item.time,"MM-dd");
			xValue.add(date);
			value.put(date, Float.parseFloat(item.family));
		}
		for (int i=0; i<5;i++){
			yValue.add(i*25);
		}
		lc4=new NewLineChartView(this);
		lc4.setValue(value, xValue, yValue);
		ll4.addView(lc4);
	}
	
    //朋友
	public void init5(){
		// Same as init3 for the friend score.
		ll5=(LinearLayout) findViewById(R.id.re5);
		List<String> xValue = new ArrayList<String>();
		List<Integer> yValue = new ArrayList<Integer>();
		HashMap<String,Float> value = new HashMap<String,Float>();
		for (int i=0; i<hvDatas.size();i++){
			HappyValueItem item = hvDatas.get(i);
			String date = DateUtil.timeMillisToDateStr(item.time,"MM-dd");
			xValue.add(date);
			value.put(date, Float.parseFloat(item.friend));
		}
		for (int i=0; i<5;i++){
			yValue.add(i*25);
		}
		lc5=new NewLineChartView(this);
		lc5.setValue(value, xValue, yValue);
		ll5.addView(lc5);
	}
	
    //助人
	public void init6(){
		// Same as init3 for the help score.
		ll6=(LinearLayout) findViewById(R.id.re6);
		List<String> xValue = new ArrayList<String>();
		List<Integer> yValue = new ArrayList<Integer>();
		HashMap<String,Float> value = new HashMap<String,Float>();
		for (int i=0; i<hvDatas.size();i++){
			HappyValueItem item = hvDatas.get(i);
			String date = DateUtil.timeMillisToDateStr(item.time,"MM-dd");
			xValue.add(date);
			value.put(date, Float.parseFloat(item.help));
		}
		for (int i=0; i<5;i++){
			yValue.add(i*25);
		}
		lc6=new NewLineChartView(this);
		lc6.setValue(value, xValue, yValue);
		ll6.addView(lc6);
	}
	
	//金钱
	public void init7(){
		// Same as init3 for the money score.
		ll7=(LinearLayout) findViewById(R.id.re7);
		List<String> xValue = new ArrayList<String>();
		List<Integer> yValue = new ArrayList<Integer>();
		HashMap<String,Float> value = new HashMap<String,Float>();
		for (int i=0; i<hvDatas.size();i++){
			HappyValueItem item = hvDatas.get(i);
			String date = DateUtil.timeMillisToDateStr(item.time,"MM-dd");
			xValue.add(date);
			value.put(date, Float.parseFloat(item.money));
		}
		for (int i=0; i<5;i++){
			yValue.add(i*25);
		}
		lc7=new NewLineChartView(this);
		lc7.setValue(value, xValue, yValue);
		ll7.addView(lc7);
	}
	
	//爱好
	public void init8(){
		// Same as init3 for the hobby score.
		ll8=(LinearLayout) findViewById(R.id.re8);
		List<String> xValue = new ArrayList<String>();
		List<Integer> yValue = new ArrayList<Integer>();
		HashMap<String,Float> value = new HashMap<String,Float>();
		for (int i=0; i<hvDatas.size();i++){
			HappyValueItem item = hvDatas.get(i);
			String date = DateUtil.timeMillisToDateStr(item.time,"MM-dd");
			xValue.add(date);
			value.put(date, Float.parseFloat(item.hobby));
		}
		for (int i=0; i<5;i++){
			yValue.add(i*25);
		}
		lc8=new NewLineChartView(this);
		lc8.setValue(value, xValue, yValue);
		ll8.addView(lc8);
	}
	
	//总体
	public void init9(){
		// Same as init3 for the overall value.
		ll9=(LinearLayout) findViewById(R.id.re9);
		List<String> xValue = new ArrayList<String>();
		List<Integer> yValue = new ArrayList<Integer>();
		HashMap<String,Float> value = new HashMap<String,Float>();
		for (int i=0; i<hvDatas.size();i++){
			HappyValueItem item = hvDatas.get(i);
			String date = DateUtil.timeMillisToDateStr(item.time,"MM-dd");
			xValue.add(date);
			value.put(date, Float.parseFloat(item.value));
		}
		for (int i=0; i<5;i++){
			yValue.add(i*25);
		}
		lc9=new NewLineChartView(this);
		lc9.setValue(value, xValue, yValue);
		ll9.addView(lc9);
	}

	public void onStart() {
		super.onStart();
	}

	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration and binding from onCreate; unbindXMPPService tolerates a
		// connection that is not bound.
		unregisterReceiver(receiver);
		unbindXMPPService();
	}
}
