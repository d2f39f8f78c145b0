/*
 * Builds a date-and-time picker dialog from six wheels (year, month, day, hour, minute, second)
 * and reports the chosen value as a "year-MM-dd HH:mm:ss" string. A constructor inflates the
 * layout, loads the year range and the wheel labels, and can preselect a given instant. The year
 * and month wheels rebuild the day list through onChanged, so the day count follows the month
 * length and the begin/end bounds. The arrow buttons and wheel scrolling both update the same
 * index fields, which getTime reads when the confirm button fires the listener.
 */
package com.dorvito.util.wheel.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.util.Utils;
import com.dorvito.util.wheel.OnWheelChangedListener;
import com.dorvito.util.wheel.WheelView;
import com.dorvito.util.wheel.adapters.ArrayWheelAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler for every button in the layout and as the change listener for all six
 * wheels, so a single instance holds all picker state.
 */
public class ChoiceDate implements View.OnClickListener, OnWheelChangedListener {

	private TextView mTitle;

	private Button mBtnSure;

	private Button mBtnCancel;

	private WheelView mWlYear;

	private WheelView mWlMonth;

	private WheelView mWlDay;
	
	private WheelView mWlHour;

	private WheelView mWlMinute;
	
	private WheelView mWlSecond;

	private String[] mYear;

	private String[] mMonth;

	private String[] mDay;
	
	private String[] mHour;
	
	private String[] mMinute;
	
	private String[] mSecond;

	private AlertDialog dialog;

	private AlertDialog.Builder build;

	private View mRootView;

	private Context mContext;
	
	private LinearLayout ll_select_date,ll_select_time;

	/**
	 * Each mCurrent*Index mirrors a wheel position; onChanged and the arrow buttons update them,
	 * and getTime uses them to index the label arrays.
	 */
	private int mCurrentYearIndex;

	private int mCurrentMouthIndex;

	private int mCurrentDayIndex;
	
	private int mCurrentHourIndex;

	private int mCurrentMinuteIndex;
	
	private int mCurrentSecondIndex;
	
	private boolean isShowTime;

	private OnButtonClickListener mButtonClickListener;

	private ImageButton mIvUp1;
	
	private ImageButton mIvDown1;
	
	private ImageButton mIvUp2;
	
	private ImageButton mIvDown2;

	private ImageButton mIvUp3;
	
	private ImageButton mIvDown3;

	private ImageButton mIvUp4;
	
	private ImageButton mIvDown4;
	
	private ImageButton mIvUp5;
	
	private ImageButton mIvDown5;
	
	private ImageButton mIvUp6;
	
	private ImageButton mIvDown6;
	
	private RelativeLayout rl_hour,rl_minute,rl_second;

	///第一个日期的年月日
	private int begin_year = 0;
	private int begin_month = 0;
	private int begin_day = 0;
	//第二个日期的年月日
	private int end_year = 0;
	private int end_month = 0;
	private int end_day = 0;
	/**
	 * Collects the decoded text of the JSON asset; getJsonData appends to it and parses the whole
	 * buffer.
	 */
	StringBuffer datas = new StringBuffer();
	
	
	/**
	 * isShowTime stays false here, so initView hides the hour, minute and second rows.
	 */
	public ChoiceDate(Context context) {
		this.mContext = context;
		initView();
		initData(0,0);
	}
	public ChoiceDate(Context context,long begin_time,long end_time,long show_time,boolean showTime) {
		// isShowTime must be set before initView, because initView reads it to show or hide the
		// time rows.
		this.isShowTime = showTime;
		this.mContext = context;
		initView();
		initData(begin_time,end_time);
		// Preselection runs last, because it searches the label arrays that initData has just
		// built.
		setDate(Utils.longTimeToDateStr(show_time));
	}

	/**
	 * Expects a "date time" string such as "2020-03-07 09:05:00" and moves each wheel to the entry
	 * whose label matches; a part with no match leaves that wheel where it was.
	 */
	private void setDate(String date) {
		String[] strs = date.split(" ");
		String[] dateArr = strs[0].split("-");
		String[] timeArr = strs[1].split(":");
		
		// For "-0044-03-15 12:00:00" the date split gives ["", "0044", "03", "15"], so num shifts
		// every index by one; year1 becomes "0044" and then "-0044", matching formatYear's output.
		int num = 0;
		if(date.subSequence(0, 1).equals("-")){
			num = 1;
		}
		
		if(strs.length == 2){

			String year1 = dateArr[0+num];
			if(date.subSequence(0, 1).equals("-")){
				year1 = "-"+year1;
			}
			String month1 = dateArr[1+num];
			String day1 = dateArr[2+num];
			String hour1 = timeArr[0];
			String minute1 = timeArr[1];
			String second1 = timeArr[2];
			
			for(int i=0;i<mYear.length;i++){
				if(year1.equals(mYear[i])){
					mWlYear.setCurrentItem(i);
					break;
				}
			}
			for(int i=0;i<mMonth.length;i++){
				// Month labels are "1".."12" without padding, so "03" is reduced to "3" before
				// comparing.
				if(month1.startsWith("0")){
					month1 = month1.substring(1);
				}
				if(month1.equals(mMonth[i])){
					mWlMonth.setCurrentItem(i);
					break;
				}
			}
			for(int i=0;i<mDay.length;i++){
				if(day1.startsWith("0")){
					day1 = day1.substring(day1.indexOf("0")+1);
				}
				if(day1.equals(mDay[i])){
					mWlDay.setCurrentItem(i);
					break;
				}
			}
			// Hour, minute and second labels are zero-padded, so the raw two-digit fields are
			// compared without stripping.
			for(int i=0;i<mHour.length;i++){
				if(hour1.equals(mHour[i])){
					mWlHour.setCurrentItem(i);
					break;
				}
			}
			for(int i=0;i<mMinute.length;i++){
				if(minute1.equals(mMinute[i])){
					mWlMinute.setCurrentItem(i);
					break;
				}
			}
			for(int i=0;i<mSecond.length;i++){
				if(second1.equals(mSecond[i])){
					mWlSecond.setCurrentItem(i);
					break;
				}
			}

		}
	}

	/**
	 * Only finds views; no listeners are attached until initData runs.
	 */
	public void initView() {
		mRootView = View.inflate(mContext, R.layout.layout_wheelview_birthday,
				null);
		ll_select_date = (LinearLayout) mRootView.findViewById(R.id.ll_select_date);
		ll_select_time = (LinearLayout) mRootView.findViewById(R.id.ll_select_time);
		mTitle = (TextView) mRootView.findViewById(R.id.title);
		rl_hour = (RelativeLayout) mRootView.findViewById(R.id.rl_hour);
		rl_minute = (RelativeLayout) mRootView.findViewById(R.id.rl_minute);
		rl_second = (RelativeLayout) mRootView.findViewById(R.id.rl_second);
		if(isShowTime){
			ll_select_time.setVisibility(View.VISIBLE);
			rl_hour.setVisibility(View.VISIBLE);
			rl_minute.setVisibility(View.VISIBLE);
			rl_second.setVisibility(View.VISIBLE);
		}else{
			ll_select_time.setVisibility(View.GONE);
			rl_hour.setVisibility(View.GONE);
			rl_minute.setVisibility(View.GONE);
			rl_second.setVisibility(View.GONE);
		}
		
		mWlYear = (WheelView) mRootView.findViewById(R.id.wl_year);
		mWlMonth = (WheelView) mRootView.findViewById(R.id.wl_month);
		mWlDay = (WheelView) mRootView.findViewById(R.id.wl_day);
		
		mWlHour = (WheelView) mRootView.findViewById(R.id.wl_hour);
		mWlMinute = (WheelView) mRootView.findViewById(R.id.wl_minute);
		mWlSecond = (WheelView) mRootView.findViewById(R.id.wl_second);

		// get the sure button.
		mBtnSure = (Button) mRootView.findViewById(R.id.btn_sure);
		mBtnCancel = (Button) mRootView.findViewById(R.id.btn_cancel);
		
		mIvUp1 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up1);
		mIvDown1 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down1);
		mIvUp2 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up2);
		mIvDown2 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down2);
		mIvUp3 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up3);
		mIvDown3 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down3);
		mIvUp4 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up4);
		mIvDown4 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down4);
		mIvUp5 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up5);
		mIvDown5 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down5);
		mIvUp6 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up6);
		mIvDown6 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down6);
	}

	/**
	 * Listeners go on first, then getJsonData fills mYear, mHour, mMinute and mSecond, which
	 * initWheelView needs for its adapters.
	 */
	public void initData(long begin_time,long end_time) {

		mTitle.setText(Utils.getAppString("story_time"));
		mBtnSure.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		
		mIvUp1.setOnClickListener(this);
		mIvDown1.setOnClickListener(this);
		mIvUp2.setOnClickListener(this);
		mIvDown2.setOnClickListener(this);
		mIvUp3.setOnClickListener(this);
		mIvDown3.setOnClickListener(this);
		mIvUp4.setOnClickListener(this);
		mIvDown4.setOnClickListener(this);
		mIvUp5.setOnClickListener(this);
		mIvDown5.setOnClickListener(this);
		mIvUp6.setOnClickListener(this);
		mIvDown6.setOnClickListener(this);

		getJsonData(begin_time,end_time);
		initWheelView();

	}

	/**
	 * Shows three rows per wheel; the month and day adapters come from updateMonths, which also
	 * computes the day list for the current year and month.
	 */
	private void initWheelView() {

		mWlYear.addChangingListener(this);
		mWlMonth.addChangingListener(this);
		mWlDay.addChangingListener(this);
		
		mWlHour.addChangingListener(this);
		mWlMinute.addChangingListener(this);
		mWlSecond.addChangingListener(this);

		mWlYear.setVisibleItems(3);
		mWlMonth.setVisibleItems(3);
		mWlDay.setVisibleItems(3);
		
		mWlHour.setVisibleItems(3);
		mWlMinute.setVisibleItems(3);
		mWlSecond.setVisibleItems(3);

		mWlYear.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mYear));
		updateMonths();
		mWlHour.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mHour));
		mWlMinute.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mMinute));
		mWlSecond.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mSecond));
	}

	/**
	 * Parses year, month and day from a "-"-separated date string into the range fields.
	 */
	private void getData(long begin_time,long end_time) {

		String begin_time_str = Utils.longTimeToDateStr(begin_time);
		String end_time_str = Utils.longTimeToDateStr(end_time);

		String[] begin_time_Arr = begin_time_str.split("-");
		String[] end_time_Arr =  end_time_str.split("-");
		
		begin_year = Integer.parseInt(begin_time_Arr[0]);
		begin_month = Integer.parseInt(begin_time_Arr[1]);
		begin_day = Integer.parseInt(begin_time_Arr[2]);
		
		end_year = Integer.parseInt(end_time_Arr[0]);
		end_month = Integer.parseInt(end_time_Arr[1]);
		end_day = Integer.parseInt(end_time_Arr[2]);
	
	}


	/**
	 * Fills the month wheel with 1 to 12 and then updates the days wheel.
	 */
	private void updateMonths() {
		// Replaces any month labels loaded from the JSON asset with "1".."12".
		mMonth = new String[12];
		for (int i = 0; i < 12; i++) {
			mMonth[i] = new StringBuilder(String.valueOf(i+1)).toString();
		}

		mWlMonth.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mMonth));

		updateDays();
	}

	/**
	 * Reads the current month and year labels; if either is the localized "select_please"
	 * placeholder, it uses 1 or 2000 so the day count can still be computed.
	 */
	private void updateDays() {
		String mouthStr = mMonth[mWlMonth.getCurrentItem()];
		if(Utils.getAppString("select_please").equals(mouthStr)){
			mouthStr = "1";
		}
		int month = Integer.parseInt(mouthStr);
		
		String yearStr = mYear[mWlYear.getCurrentItem()];
		if(Utils.getAppString("select_please").equals(yearStr)){
			yearStr = "2000";
		}
		int year = Integer.valueOf(yearStr);

		// Below 9, even months other than 8 have 30 days and odd months plus 8 have 31; from 9 on,
		// odd months (9, 11) have 30 and even months (10, 12) have 31; February gets 29 in
		// Gregorian leap years (2000 yes, 1900 no).
		if(month < 9){
			if(month%2 == 0 && month != 8){
				if(month == 2){
					if((year%4 == 0 && year%100 != 0) || year%400 == 0){
						updateDays(year,month,29);
					}else{
						updateDays(year,month,28);
					}
				}else{
					updateDays(year,month,30);
				}
			}else{
				updateDays(year,month,31);
			}
		}else{
			if(month%2 != 0){
				updateDays(year,month,30);
			}else{
				updateDays(year,month,31);
			}
		}

		// Clamps the day position to the new list before swapping the adapter, so going from 31
		// days to 30 does not leave the wheel past the end.
		if (mWlDay.getCurrentItem() >= mDay.length) {
			mWlDay.setCurrentItem(mDay.length-1);
		}

		mWlDay.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mDay));

	}

	/**
	 * Trims the 1..day list to the begin/end range: the begin month starts at begin_day and the
	 * end month stops at end_day. Example: begin 2020-03-10, end 2020-03-20, month 3 gives
	 * "10".."20" (11 entries); a month strictly between them gives the full 1..day list.
	 */
	private void updateDays(int year,int month,int day) {
		if (begin_year == year && end_year == year) {// 同年
			if (begin_month == month && end_month == month) {// 同月
				// With both bounds in the same month the count is end_day - begin_day + 1, and the
				// month length is not used.
				mDay = new String[end_day - begin_day + 1];
				for (int i = 0; i < end_day - begin_day + 1; i++) {
					mDay[i] = new StringBuilder(begin_day+i + "").toString();
				}
			} else {
				if (begin_month == month) {
					mDay = new String[day - begin_day + 1];
					for (int i = 0; i < day - begin_day + 1; i++) {
						mDay[i] = new StringBuilder(begin_day+i + "").toString();
					}
				} else {
					if (end_month == month) {
						mDay = new String[end_day];
						for (int i = 0; i < end_day; i++) {
							mDay[i] = new StringBuilder(i + 1 + "").toString();
						}
					} else {
						mDay = new String[day];
						for (int i = 0; i < day; i++) {
							mDay[i] = new StringBuilder(i + 1 + "").toString();
						}
					}
				}
			}
		} else {
			if (begin_year == year) {
				if (begin_month == month) {
					mDay = new String[day - begin_day + 1];
					for (int i = 0; i < day - begin_day + 1; i++) {
						mDay[i] = new StringBuilder(begin_day+i + "").toString();
					}
				} else {
					mDay = new String[day];
					for (int i = 0; i < day; i++) {
						mDay[i] = new StringBuilder(i + 1 + "").toString();
					}
				}
			} else {
				if (end_year == year) {
					if (end_month == month) {
						mDay = new String[end_day];
						for (int i = 0; i < end_day; i++) {
							mDay[i] = new StringBuilder(i + 1 + "").toString();
						}
					} else {
						mDay = new String[day];
						for (int i = 0; i < day; i++) {
							mDay[i] = new StringBuilder(i + 1 + "").toString();
						}
					}
				} else {
					mDay = new String[day];
					for (int i = 0; i < day; i++) {
						mDay[i] = new StringBuilder(i + 1 + "").toString();
					}
				}
			}
		}
	}

	/**
	 * Derives the year range from the two instants, then loads month and day labels from the
	 * "birthday.json" asset and builds zero-padded hour, minute and second labels.
	 */
	private void getJsonData(long begin_time,long end_time) {

		String begin_time_str = Utils.longTimeToDateStr(begin_time);
		String end_time_str = Utils.longTimeToDateStr(end_time);

		String[] begin_time_Arr = begin_time_str.split(" ")[0].split("-");
		String[] end_time_Arr =  end_time_str.split(" ")[0].split("-");
		
		// a leading "-" (negative year) leaves an empty first field after the split
		int num1 = 0,num2 = 0;
		if(begin_time_str.subSequence(0, 1).equals("-")){
			num1 = 1;
		}
		if(end_time_str.subSequence(0, 1).equals("-")){
			num2 = 1;
		}
		// The year is read as a positive number because the split drops the leading "-"; the sign
		// is restored just below.
		begin_year = Integer.parseInt(begin_time_Arr[0+num1]);
		begin_month = Integer.parseInt(begin_time_Arr[1+num1]);
		begin_day = Integer.parseInt(begin_time_Arr[2+num1]);

		end_year = Integer.parseInt(end_time_Arr[0+num2]);
		end_month = Integer.parseInt(end_time_Arr[1+num2]);
		end_day = Integer.parseInt(end_time_Arr[2+num2]);
		
		
		// Instants earlier than this fixed millisecond value get a negative year, so a date string
		// starting with "-" yields a year below zero.
		if(begin_time < Long.parseLong("-62167420800000")){
			begin_year = -1 *begin_year;
		}
		if(end_time < Long.parseLong("-62167420800000")){
			end_year = -1 *end_year;
		}
		
		InputStream is = null;
		try {
			is = mContext.getAssets().open("birthday.json");
			byte[] buffer = new byte[1024];
			int length = -1;
			// The asset is read in 1024-byte chunks, and each chunk is decoded as GB2312 and
			// appended to datas.
			while( (length = is.read(buffer)) != -1){
				datas.append(new String(buffer,0,length,"gb2312"));
			}

			try {
				JSONObject jsonObj = new JSONObject(datas.toString());

				JSONArray yearJson = jsonObj.getJSONArray("year");
				JSONArray mouthJson = jsonObj.getJSONArray("month");
				JSONArray dayJson = jsonObj.getJSONArray("day");

				System.out.println("begin_year:"+begin_year);
				System.out.println("end_year:"+end_year);
				
				// When the begin year is 1970, the year list comes from the asset's "year" array;
				// otherwise it is every year from begin_year to end_year inclusive, e.g.
				// 2018..2020 gives "2018", "2019", "2020".
				if(begin_year == 1970){
					mYear = new String[yearJson.length()];
				}else{
					mYear = new String[end_year - begin_year +1];
				}
				
				mMonth = new String[mouthJson.length()];
				mDay = new String[dayJson.length()];

				if(begin_year == 1970){
					for (int i = 0; i < mYear.length; i++) {
						mYear[i] = formatYear(Integer.parseInt(String.valueOf(yearJson.get(i))));;
					}
				}else{
					for (int i = 0; i < end_year - begin_year +1; i++) {
						mYear[i] = formatYear(begin_year + i);
					}
				}
				
				for (int i = 0; i < mMonth.length; i++) {
					mMonth[i] = String.valueOf(mouthJson.get(i));
				}

				for (int i = 0; i < mDay.length; i++) {
					mDay[i] = String.valueOf(dayJson.get(i));
				}

				// Hour labels run "00".."23", and minute and second labels run "00".."59"; the "0"
				// prefix on 0..9 keeps every label two characters long, which setDate and getTime
				// rely on.
				mHour = new String[24];
				mMinute = new String[60];
				mSecond = new String[60];

				for (int i = 0; i < 24; i++) {
					if(i < 10){
						mHour[i] = new StringBuilder("0"+i).toString();
					}else{
						mHour[i] = new StringBuilder(i+"").toString();
					}
				}

				for (int i = 0; i < 60; i++) {
					if(i < 10){
						mMinute[i] = new StringBuilder("0"+i).toString();
					}else{
						mMinute[i] = new StringBuilder(i+"").toString();
					}
				}

				for (int i = 0; i < 60; i++) {
					if(i < 10){
						mSecond[i] = new StringBuilder("0"+i).toString();
					}else{
						mSecond[i] = new StringBuilder(i+"").toString();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Pads the magnitude to four digits and keeps the sign: 5 gives "0005", -44 gives "-0044",
	 * 2020 gives "2020", -1500 gives "-1500".
	 */
	private String formatYear(int year) {
		String re = "";
		
		if(year<0){
			if(year>-10){
				re="-000"+Math.abs(year);
			}else if(year>-100){
				re="-00"+Math.abs(year);
			}else if(year>-1000){
				re="-0"+Math.abs(year);
			}else{
				re=year+"";
			}
		}else if(year==0){
			re="000"+year;
		}else if(year>0){
			if(year<10){
				re="000"+year;
			}else if(year>9&&year<100){
				re="00"+year;
			}else if(year>99&&year<1000){
				re="0"+year;
			}else{
				re=year+"";
			}
		}
		
		return re;
	}


	/**
	 * The builder and dialog are created on the first call and reused afterwards; the root view is
	 * set on the dialog again on every call.
	 */
	public void openDialog() {

		if (build == null) {
			build = new AlertDialog.Builder(mContext);
		}

		if (dialog == null) {
			dialog = build.create();
		}

		dialog.setView(mRootView);
		dialog.show();
	}

	/**
	 * Builds the result from the tracked indices rather than by asking the wheels, padding
	 * one-digit months and days to two digits. Example: "2020", "3", "7", "09", "05", "00" gives
	 * "2020-03-07 09:05:00".
	 */
	public String getTime() {
		String month = mMonth[mCurrentMouthIndex];
		if (month.length() == 1) {
			month = "0" + month;
		}

		String day = mDay[mCurrentDayIndex];
		if (day.length() == 1) {
			day = "0" + day;
		}

		String hour = mHour[mCurrentHourIndex];
		String minute = mMinute[mCurrentMinuteIndex];
		String second = mSecond[mCurrentSecondIndex];
		return mYear[mCurrentYearIndex] + "-" + month + "-" + day+" "+hour+":"+minute+":"+second;
	}

	/**
	 * Receives the formatted getTime string when the confirm button is pressed.
	 */
	public interface OnButtonClickListener {
		public void onConfirm(String time);
	}

	public void setOnButtonClickListener(OnButtonClickListener l) {

		this.mButtonClickListener = l;

	}

	/**
	 * The "up" arrows lower an index and the "down" arrows raise it, each stopping at 0 or at the
	 * last label; moving the wheel then reaches onChanged as well.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_arrow_up1://年up
			
			if(mCurrentYearIndex != 0){
				mCurrentYearIndex -- ;
				mWlYear.setCurrentItem(mCurrentYearIndex);
			}
			
			break;
		case R.id.iv_arrow_down1://年down
			
			if(mCurrentYearIndex != mYear.length -1){
				mCurrentYearIndex ++;
				mWlYear.setCurrentItem(mCurrentYearIndex);
			}
			
			break;
		case R.id.iv_arrow_up2://月up
			
			if(mCurrentMouthIndex != 0){
				mCurrentMouthIndex -- ;
				mWlMonth.setCurrentItem(mCurrentMouthIndex);
			}
			
			break;
		case R.id.iv_arrow_down2://月down
			
			if(mCurrentMouthIndex != mMonth.length -1){
				mCurrentMouthIndex ++;
				mWlMonth.setCurrentItem(mCurrentMouthIndex);
			}
			
			break;
		case R.id.iv_arrow_up3://日up
			
			if(mCurrentDayIndex != 0){
				mCurrentDayIndex --;
				mWlDay.setCurrentItem(mCurrentDayIndex);
			}
			
			break;
		case R.id.iv_arrow_down3://日down
			
			if(mCurrentDayIndex != mDay.length -1){
				mCurrentDayIndex ++;
				mWlDay.setCurrentItem(mCurrentDayIndex);
			}
			
			break;
		case R.id.iv_arrow_up4://时up
			
			if(mCurrentHourIndex != 0){
				mCurrentHourIndex -- ;
				mWlHour.setCurrentItem(mCurrentHourIndex);
			}
			
			break;
		case R.id.iv_arrow_down4://时down
			
			if(mCurrentHourIndex != mHour.length -1){
				mCurrentHourIndex ++;
				mWlHour.setCurrentItem(mCurrentHourIndex);
			}
			
			break;
		case R.id.iv_arrow_up5://分up
			
			if(mCurrentMinuteIndex != 0){
				mCurrentMinuteIndex -- ;
				mWlMinute.setCurrentItem(mCurrentMinuteIndex);
			}
			
			break;
		case R.id.iv_arrow_down5://分down
			
			if(mCurrentMinuteIndex != mMinute.length -1){
				mCurrentMinuteIndex ++;
				mWlMinute.setCurrentItem(mCurrentMinuteIndex);
			}
			
			break;
		case R.id.iv_arrow_up6://秒up
			
			if(mCurrentSecondIndex != 0){
				mCurrentSecondIndex -- ;
				mWlSecond.setCurrentItem(mCurrentSecondIndex);
			}
			
			break;
		case R.id.iv_arrow_down6://秒down
			
			if(mCurrentSecondIndex != mSecond.length -1){
				mCurrentSecondIndex ++;
				mWlSecond.setCurrentItem(mCurrentSecondIndex);
			}
			
			break;
		// Cancel dismisses the dialog without calling the listener.
		case R.id.btn_cancel:
			dialog.dismiss();
			break;
		// Confirm reports the time, if a listener is set, before dismissing the dialog.
		case R.id.btn_sure:
			if (mButtonClickListener != null) {
				mButtonClickListener.onConfirm(this.getTime());
			}
			dialog.dismiss();
			break;
			
		}
	}

	/**
	 * A year change rebuilds months and days, so February's length follows leap years and the
	 * range bounds. A month change rebuilds only the days, and the other wheels only record their
	 * new index.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mWlYear) {
			mCurrentYearIndex = newValue;
			updateMonths();
		} else if (wheel == mWlMonth) {
			mCurrentMouthIndex = newValue;
			updateDays();
			
		} else if (wheel == mWlDay) {
			mCurrentDayIndex = newValue;
			
		} else if (wheel == mWlHour) {
			mCurrentHourIndex = newValue;
			
		} else if (wheel == mWlMinute) {
			mCurrentMinuteIndex = newValue;
			
		}else if(wheel == mWlSecond){
			mCurrentSecondIndex = newValue;
		}

	}

}
