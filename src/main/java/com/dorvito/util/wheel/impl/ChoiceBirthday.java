/*
 * Builds a year/month/day picker shown in an AlertDialog, with three wheels fed from a JSON asset
 * and each list headed by a "please select" placeholder at index 0. Wheel moves reach onChanged,
 * which stores the new index and cascades: a year change re-sets the month adapter and rebuilds
 * the days, and a month change rebuilds the days, so the day count follows the month and leap
 * year. The arrow buttons step the stored indices and move the matching wheel. Confirm refuses any
 * index of 0; otherwise it hands a year-month-day string to the listener and closes the dialog,
 * which exists only after openDialog.
 */
package com.dorvito.util.wheel.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.dorvito.R;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.util.wheel.OnWheelChangedListener;
import com.dorvito.util.wheel.WheelView;
import com.dorvito.util.wheel.adapters.ArrayWheelAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceBirthday implements View.OnClickListener, OnWheelChangedListener{

	/**第一级滚轮: 年*/
	private WheelView mWlYear;
	/**第二级滚轮: 月*/
	private WheelView mWlMonth;
	/**第三级滚轮: 日*/
	private WheelView mWlDay;
	/**当前年*/
	private String[] mYear;
	/**当前月*/
	private String[] mMonth;
	/**当前日*/
	private String[] mDay;
	
	private Button mBtnSure;
	private Button mBtnCancel;
	
	private AlertDialog.Builder build;
	private AlertDialog dialog;
	
	private View mRootView;
	private Context mContext;
	
	private ImageButton mIvUp1;
	private ImageButton mIvDown1;
	private ImageButton mIvUp2;
	private ImageButton mIvDown2;
	private ImageButton mIvUp3;
	private ImageButton mIvDown3;
	
	/**滚轮数据缓存字符串: 用于Json数据*/
	StringBuffer datas = new StringBuffer();
	/**
	 * Selected positions in mYear, mMonth and mDay, where 0 is the placeholder; they are written
	 * by onChanged and by the arrow buttons, and getBirth and the confirm check read them.
	 */
	private int mCurrentYearIndex;
	private int mCurrentMouthIndex;
	private int mCurrentDayIndex;
	/**
	 * May stay null, in which case confirm just closes the dialog.
	 */
	private OnButtonClickListener mButtonClickListener;
	
	/**
	 * initView must run before initData, because initData attaches this object to the buttons that
	 * initView looks up.
	 */
	public ChoiceBirthday(Context context) {
		mContext = context;
		initView();
		initData();
	}
	/**确定按钮监听*/
	public interface OnButtonClickListener {
		void onConfirm(String delivertime);
	}
	/**设置生日, 将所传入字符串拆分为年,月,日,并将滚轮设置到所选日期
	 * @param birthday
	 */
	public ChoiceBirthday(Context context, String birthday) {
		mContext = context;
		initView();
		initData();
		// Runs last, because it needs the arrays filled by getJsonData and the adapters set by
		// initWheelView.
		setbirthday(birthday);
	}
	
	/**
	 * Expects "year-month-day"; any string that does not split into exactly three parts leaves the
	 * wheels unchanged. For example, "1990-03-07" selects "1990", then "3" once the leading zero
	 * is stripped, then "7". A part with no matching entry leaves that wheel where it was.
	 */
	private void setbirthday(String birthday) {
		String[] split = birthday.split("-");
		if (split.length == 3) {
			String year = split[0];
			String mouth = split[1];
			String day = split[2];
			int i = 0;
			for ( i = 0; i < mYear.length; i++) {
				if (year.equals(mYear[i])) {					
					mWlYear.setCurrentItem(i);
					break;
				}
			}
			for ( i = 0; i < mMonth.length; i++) {
				if (mouth.startsWith("0")) {
					mouth = mouth.substring(1);
				}
				if (mouth.equals(mMonth[i])) {					
					mWlMonth.setCurrentItem(i);
					break;
				}
			}
			for ( i = 0; i < mDay.length; i++) {
				if (day.startsWith("0")) {
					day = day.substring(1);
				}
				if (day.equals(mDay[i])) {					
					mWlDay.setCurrentItem(i);
					break;
				}
			}
			
			
		}
	}

	/**初始化布局*/
	public void initView() {
		mRootView = View.inflate(mContext,
				R.layout.layout_wheelview_birthday, null);
		mWlYear = (WheelView) mRootView.findViewById(R.id.wl_year);
		mWlMonth = (WheelView) mRootView.findViewById(R.id.wl_month);
		mWlDay = (WheelView) mRootView.findViewById(R.id.wl_day);
		mBtnSure = (Button) mRootView.findViewById(R.id.btn_sure);
		mBtnCancel = (Button) mRootView.findViewById(R.id.btn_cancel);
		mIvUp1 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up1);
		mIvDown1 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down1);
		mIvUp2 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up2);
		mIvDown2 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down2);
		mIvUp3 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up3);
		mIvDown3 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down3);
	}
	/**初始化数据*/
	public void initData() {
		mBtnSure.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mIvUp1.setOnClickListener(this);
		mIvDown1.setOnClickListener(this);
		mIvUp2.setOnClickListener(this);
		mIvDown2.setOnClickListener(this);
		mIvUp3.setOnClickListener(this);
		mIvDown3.setOnClickListener(this);
		// getJsonData must come first, since initWheelView builds adapters from the arrays it
		// fills.
		getJsonData();
		initWheelView();
	}
	/**初始化滚轮内容: 并给滚轮设置监听*/
	private void initWheelView() {
		mWlYear.addChangingListener(this);
		mWlMonth.addChangingListener(this);
		mWlDay.addChangingListener(this);
		mWlYear.setVisibleItems(3);
		mWlMonth.setVisibleItems(3);
		mWlDay.setVisibleItems(3);
		mWlYear.setViewAdapter(new ArrayWheelAdapter<String>(mContext,
				mYear));
		// updateMonths ends by calling updateDays, so the day wheel also gets its adapter here.
		updateMonths();
		
	}
	/**
	 * 当前号数修改月的数据源: 当点击年时, 重新刷新月份列表内容
	 */
	private void updateMonths() {
		// 查看在"选择", 或者默认
		if (Utils.getAppString("select_please").equals(mYear[mCurrentYearIndex])) {
			mWlMonth.setCurrentItem(0);
		}
		// mMonth itself never changes; only a new adapter over the same array is set before the
		// days are recalculated.
		mWlMonth.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mMonth));
		updateDays();
	}
	
	/**
	 * 当前号数修改日的数据源: 当想要更改到对应日期时, 那个月前有效日期, 随即刷新
	 */
	private void updateDays() {
		// 查看在"选择", 或者默认
		if (Utils.getAppString("select_please").equals(mMonth[mCurrentMouthIndex])) {
			mWlDay.setCurrentItem(0);
		}
		//获得当前月, 根据滚轮获取
		String mouthStr = mMonth[mWlMonth.getCurrentItem()];
		//如果在"选择", 或者默认代表现在是一月
		if (Utils.getAppString("select_please").equals(mouthStr)) {
			mouthStr = "1";
		}
		//String转换成Int
		int mouth = Integer.parseInt(mouthStr);
		
		//获得当前年, 根据滚轮获取
		String yearStr = mYear[mWlYear.getCurrentItem()];
		//如果在"选择", 或者默认代表现在是2000年
		if (Utils.getAppString("select_please").equals(yearStr)) {
			// The placeholder year becomes 2000, which is a leap year, so February shows 29 days
			// until a year is chosen.
			yearStr = "2000";
		}
		//String转换成Int
		int year = Integer.valueOf(yearStr);
		//满足1,3,5,7,8,10,12是31天
		if (mouth<9) {
			if (mouth%2 == 0 && mouth!=8) {
					//判断是否为闰年
				if (mouth == 2) {
					// Gregorian rule, for example 2024 is leap (divisible by 4, not by 100),
					// giving 29 days and an array of 30, while 1900 is not (divisible by 100, not
					// by 400), giving 28 days and an array of 29.
					if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {// 闰年
						mDay = new String[30];
						mDay[0] = mContext.getResources().getString(R.string.select_please);
						for (int i = 1; i <= 29; i++) {
							mDay[i] = String.valueOf(i);
						}
					} else {
						mDay = new String[29];
						mDay[0] = mContext.getResources().getString(R.string.select_please);
						for (int i = 1; i <= 28; i++) {
							mDay[i] = String.valueOf(i);
						}
					}
				} else {
					mDay = new String[31];
					mDay[0] = mContext.getResources().getString(R.string.select_please);
					for (int i = 1; i <= 30; i++) {
						mDay[i] = String.valueOf(i);
					}
				}
			} else {
				mDay = new String[32];
				mDay[0] = mContext.getResources().getString(R.string.select_please);
				for (int i = 1; i <= 31; i++) {
					mDay[i] = String.valueOf(i);
				}
			}
		} else {
			//9,11月是30天, 10,12月是31天
			if (mouth%2 != 0) {
				mDay = new String[31];
				mDay[0] = mContext.getResources().getString(R.string.select_please);
				for (int i = 1; i <= 30; i++) {
					mDay[i] = String.valueOf(i);
				}
			} else {
				mDay = new String[32];
				mDay[0] = mContext.getResources().getString(R.string.select_please);
				for (int i = 1; i <= 31; i++) {
					mDay[i] = String.valueOf(i);
				}
			}
		}
		//当前的滚轮位码大于当前的日期长度
		if (mWlDay.getCurrentItem() >=  mDay.length) {
			mWlDay.setCurrentItem(mDay.length-1);
		}
		//将日数据源设置给日滚轮进行显示
		mWlDay.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mDay));
	}
	/**获得Json数据: 为每个滚轮装入对应的数据*/
	private void getJsonData() {
		InputStream is = null;
		// The asset is read in 1024-byte chunks and each chunk is decoded as gb2312 before being
		// appended to datas.
		try {
			is = mContext.getAssets().open("birthday.json");
			byte[] buffer = new byte[1024];
			int readLength = 0;
			while ((readLength = is.read(buffer)) != -1) {
				datas.append(new String(buffer, 0, readLength, "gb2312"));
			}
			JSONObject jsonObj = new JSONObject(datas.toString());
			JSONArray yearJson = jsonObj.getJSONArray("year");
			JSONArray mouthJson = jsonObj.getJSONArray("month");
			JSONArray dayJson = jsonObj.getJSONArray("day");
			System.out.println(dayJson.toString());
			//多建立一个空间, 首项用于"请选择"
			mYear = new String[yearJson.length()+1];
			mMonth = new String[mouthJson.length()+1];
			mDay = new String[dayJson.length()+1];
			mYear[0] = mContext.getResources().getString(R.string.select_please);
			mMonth[0] = mContext.getResources().getString(R.string.select_please);
			mDay[0] = mContext.getResources().getString(R.string.select_please);
			for (int i = 0; i < this.mYear.length-1; i++) {
				// String.valueOf turns numeric JSON entries into text, so 1990 becomes "1990",
				// which matches the strings setbirthday compares against.
				mYear[i+1] = String.valueOf(yearJson.get(i));
			}
			for (int i = 0; i < this.mMonth.length-1; i++) {
				mMonth[i+1] = String.valueOf(mouthJson.get(i));
			}
			for (int i = 0; i < this.mDay.length-1; i++) {
				mDay[i+1] = String.valueOf(dayJson.get(i));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**以对话框形式展现*/
	public void openDialog() {
		// The builder and dialog are made once and reused on later calls; only the view is set
		// again before each show.
		if (build == null) {
			build = new AlertDialog.Builder(mContext);
		}
		if (dialog == null) {
			dialog = build.create();
		}
		dialog.setView(mRootView);
		dialog.show();
	}
	/**获得生日字符串*/
	public String getBirth() {
		// Built from the stored indices, with one-character parts padded, for example year "1990",
		// month "3" and day "7" give "1990-03-07".
		String mouth = mMonth[mCurrentMouthIndex];
		if (mouth.length() == 1) {
			mouth = "0" + mouth;
		}
		String day = mDay[mCurrentDayIndex];
		if (day.length() == 1) {
			day = "0" + day;
		} 
		StringBuilder sb = new StringBuilder().append(mYear[mCurrentYearIndex]).append("-").append(mouth).append("-").append(day);
		return sb.toString();
	}
	
	/**定义一个监听: 当点击确定后的动作*/
	public void setOnButtonClickListener(OnButtonClickListener l) {
		mButtonClickListener = l;
	}
	
	/**点击事件监听*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击上按钮动作: 减少年份
		case R.id.iv_arrow_up1:
			// Up lowers the index but never below 0; down raises it but never past the last entry
			// of the current array, which for days follows the current month.
			if (mCurrentYearIndex != 0) {
				--mCurrentYearIndex;
				mWlYear.setCurrentItem(mCurrentYearIndex);
			}
			break;
		// 点击下按钮动作: 添加年份
		case R.id.iv_arrow_down1:
			if (mCurrentYearIndex != mYear.length-1) {
				++mCurrentYearIndex;
				mWlYear.setCurrentItem(mCurrentYearIndex);
			}
			break;
		// 点击上按钮动作: 减少月份
		case R.id.iv_arrow_up2:
			if (mCurrentMouthIndex != 0) {
				--mCurrentMouthIndex;
				mWlMonth.setCurrentItem(mCurrentMouthIndex);
			}
			break;
		// 点击下按钮动作: 添加月份
		case R.id.iv_arrow_down2:
			if (mCurrentMouthIndex != mMonth.length-1) {
				++mCurrentMouthIndex;
				mWlMonth.setCurrentItem(mCurrentMouthIndex);
			}
			break;
		// 点击上按钮动作: 减少日份
		case R.id.iv_arrow_up3:
			if (mCurrentDayIndex != 0) {
				--mCurrentDayIndex;
				mWlDay.setCurrentItem(mCurrentDayIndex);
			}
			break;
		// 点击下按钮动作: 添加日份
		case R.id.iv_arrow_down3:
			if (mCurrentDayIndex != mDay.length-1) {
				++mCurrentDayIndex;
				mWlDay.setCurrentItem(mCurrentDayIndex);
			}
			break;
		// 点击取消按钮, 直接关闭弹窗
		case R.id.btn_cancel:
			// dialog is assigned only in openDialog, so this assumes the dialog has been opened.
			dialog.dismiss();
			break;
		// 点击确定按钮, 将返回值返回给监听的对象调用, 并关闭弹窗
		case R.id.btn_sure:
			// The checks run in order year, month, day, and only the first placeholder found is
			// reported; the dialog stays open so the user can correct it.
			if (mCurrentYearIndex == 0) {
				ToastUtil.toast(mContext.getResources().getString(R.string.select_valid_year));
			} else if (mCurrentMouthIndex == 0) {
				ToastUtil.toast(mContext.getResources().getString(R.string.select_valid_month));
			} else if (mCurrentDayIndex == 0) {
				ToastUtil.toast(mContext.getResources().getString(R.string.select_valid_day));
			} else {
				if (mButtonClickListener != null) {
					mButtonClickListener.onConfirm(getBirth());
				}
				dialog.dismiss();
			}
			break;
			
		default:
			break;
		}
		
	}
	@Override
	public void onChanged(WheelView wheel, int selectedNum, int changeNum) {
		if (wheel == mWlYear) {
			mCurrentYearIndex = changeNum;
			updateMonths();
		}
		if (wheel == mWlMonth) {
			mCurrentMouthIndex = changeNum;
			updateDays();
		}
		if (wheel == mWlDay) {
			mCurrentDayIndex = changeNum;
		}
	}
}
