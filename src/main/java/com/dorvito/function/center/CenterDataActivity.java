/*
 * Shows and edits the signed-in user's profile. Each row shows one attribute, and tapping it opens
 * a one-column wheel picker or, for native place, a region chooser. On create it loads the user
 * for DorvitoService.USER_NAME and the option lists for the current language, then fills every
 * row. Most attributes are stored on the User as a position in their option array, profession as
 * an industry id and native place as an area id. Picker confirmations write into the shared mUser,
 * except height and weight, which change only the row text and are parsed back when complete is
 * tapped. Complete validates the required rows and uploads mUser on a pool thread, and mHandler
 * handles the outcome, saving locally and finishing on success.
 */
package com.dorvito.function.center;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.dao.AreaCodeDAO;
import com.dorvito.basic.dao.CarDAO;
import com.dorvito.basic.dao.ConstellationDAO;
import com.dorvito.basic.dao.DrinkDAO;
import com.dorvito.basic.dao.EducationDAO;
import com.dorvito.basic.dao.HaveChildrenDAO;
import com.dorvito.basic.dao.HouseDAO;
import com.dorvito.basic.dao.HowMaritalDAO;
import com.dorvito.basic.dao.IndustryDAO;
import com.dorvito.basic.dao.MaritalDAO;
import com.dorvito.basic.dao.MonthlyDAO;
import com.dorvito.basic.dao.NationDAO;
import com.dorvito.basic.dao.SexDAO;
import com.dorvito.basic.dao.SmokeDAO;
import com.dorvito.basic.dao.WantChildrenDAO;
import com.dorvito.basic.model.Area;
import com.dorvito.basic.model.Industry;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.util.wheel.OneWheelView;
import com.dorvito.util.wheel.WheelMatcher;
import com.dorvito.util.wheel.impl.NativeChoice;
import com.dorvito.view.BlActivity;
import com.dorvito.view.InfoItemView;
import com.dorvito.view.TitleView;

import java.util.List;

public class CenterDataActivity extends BlActivity implements
		View.OnClickListener {
	
	public static String ACTION_COMPLETED = "com.dorvito.action.BASE_COMPLETED";
	/**
	 * Result codes handed back to the caller: 0 once a server save has succeeded and been stored
	 * locally, 1 in every other case.
	 */
	public static final int RESPONE_CODE_COMPLETED = 0;
	public static final int RESPONE_CODE_NO_COMPLETED = 1;

	// data
	private String[] datas;
	/**
	 * The datas field above holds the list built on the latest height, weight or profession tap.
	 * This field is the wheel's starting index for height and weight only, because the profession
	 * branch declares a local with the same name.
	 */
	private int firstIndex;
	/**
	 * Profile being edited, loaded in initData; every picker callback and the submit path read and
	 * write this one object.
	 */
	private User mUser;
	/**
	 * Language code read from shared preferences, defaulting to "zh"; it is passed to each DAO so
	 * option labels and industry names come out in that language.
	 */
	public String mLanguage;
	
	/**
	 * Area row for the stored native place, looked up in setNativeChoiceInfo.
	 */
	private Area mAreaNative;

	// data list
	private String[] mDataSex;
	/**
	 * Option labels per attribute, in DAO order. The User keeps the chosen position, so
	 * mUser.house == 2 is shown as mDataHouse[2].
	 */
	private String[] mDataHouse;
	private String[] mDataCar;
	private String[] mDataHowMarital;
	private String[] mDataIsChildren;
	private String[] mDataWantChildren;
	private String[] mDataSmoke;
	private String[] mDataDrink;
	private String[] mDataNations;
	private String[] mDataSalary;
	private String[] mDataConstellations;
	private String[] mDataEducation;
	private String[] mDataMarital;
	/**
	 * Industries are kept as objects because the User stores an industry id, not a position in
	 * this list.
	 */
	private List<Industry> mDataIndustries;

	private TitleView mTitle;
	private InfoItemView mSex;
	private InfoItemView mHeight;
	private InfoItemView mWeight;
	private InfoItemView mMarital;
	private InfoItemView mEducation;
	private InfoItemView mNative;
	private InfoItemView mHouse;
	private InfoItemView mCar;
	private InfoItemView mSalary;
	private InfoItemView mProfession;
	private InfoItemView mNation;

	private InfoItemView mConstellation;
	private InfoItemView mIsSmoke;
	private InfoItemView mIsDrink;
	private InfoItemView mIsChildren;
	private InfoItemView mWantChildren;
	private InfoItemView mHowMarry;
	private android.widget.TextView mComplete;
	private ImageView mBack;
	private LinearLayout mItems;
	private ProgressBar mPb;
	/**
	 * Set only by save(), after a successful server response; both back paths turn it into the
	 * result code.
	 */
	private boolean isCompleted = false;

	/** 选择器 */
	private OneWheelView mOneWheelView;

	/**
	 * Order matters here. initView finds the views, and initData loads the option arrays and the
	 * user; only then can setInfo and setNativeChoiceInfo index into them. Loading runs
	 * synchronously, so the progress bar is hidden and the rows are shown straight away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLanguage = BolaawApplication.sharedPreferences.getString("language", "zh");
		initView();
		mPb.setVisibility(View.GONE);
		mItems.setVisibility(View.VISIBLE);
		initData();
		setTitle();
		setInfo();
		setNativeChoiceInfo();
	}

	private void setTitle() {
		mTitle.setTile("修改资料");
	}

	/** 控件赋值 */
	private void setInfo() {

		// Each stored field is used directly as an array index, so it must fall inside the DAO
		// list for the current language. Height, weight and profession treat 0 as unset and show
		// the prompt instead.
		mSex.setValue(mDataSex[mUser.sex]);

		if (mUser.height == 0) {
			mHeight.setValue(getResources().getString(R.string.select_please));
		} else {
			// For example, height 175 shows "175cm"; saveToServer later strips the two-character
			// unit to get 175 back.
			mHeight.setValue(mUser.height + "cm");
		}

		if (mUser.weight == 0) {
			mWeight.setValue(getResources().getString(R.string.select_please));
		} else {
			mWeight.setValue(mUser.weight + "kg");
		}
		
		mMarital.setValue(mDataMarital[mUser.marital]);

		mEducation.setValue(mDataEducation[mUser.education]);

		if(mUser.profession==0){
			if(mLanguage.equals("zh")){
				mProfession.setValue("请选择");
			}else{
				mProfession.setValue("select please");
			}
		}else{
			// Profession holds an industry id, so the name is fetched by id rather than by list
			// position.
			mProfession.setValue(IndustryDAO.getInstance().getIndustryById(mUser.profession+"",mLanguage));
		}

		mSalary.setValue(mDataSalary[mUser.salary]);
		mConstellation.setValue(mDataConstellations[mUser.constellation]);
		mNation.setValue(mDataNations[mUser.nation]);
		mHouse.setValue(mDataHouse[mUser.house]);
		mCar.setValue(mDataCar[mUser.car]);
		mIsSmoke.setValue(mDataSmoke[mUser.isSmoke]);
		mIsDrink.setValue(mDataDrink[mUser.isDrink]);
		mHowMarry.setValue(mDataHowMarital[mUser.howMarital]);
		mIsChildren.setValue(mDataIsChildren[mUser.isChildren]);
		mWantChildren.setValue(mDataWantChildren[mUser.wantChildren]);
	}

	private void initView() {

		// Every row starts with its localized label and the select prompt, and setInfo overwrites
		// the values afterwards. The item list stays invisible until onCreate shows it.
		setContentView(R.layout.aty_center_data);

		mPb = (ProgressBar) findViewById(R.id.match_data_pb_progress);
		mPb.setVisibility(View.VISIBLE);

		mTitle = (TitleView) findViewById(R.id.match_data_tv_title);

		// 基本资料
		mSex = (InfoItemView) findViewById(R.id.match_data_iiv_sex);
		mSex.setKey(Utils.getAppString("sex"));
		mSex.setValue(Utils.getAppString("select_please"));

		mHeight = (InfoItemView) findViewById(R.id.match_data_iiv_height);
		mHeight.setKey(Utils.getAppString("height"));
		mHeight.setValue(Utils.getAppString("select_please"));

		mWeight = (InfoItemView) findViewById(R.id.match_data_iiv_weight);
		mWeight.setKey(Utils.getAppString("weight"));
		mWeight.setValue(Utils.getAppString("select_please"));
		
		mConstellation = (InfoItemView) findViewById(R.id.match_data_iiv_constellation);
		mConstellation.setKey(Utils.getAppString("constellation"));
		mConstellation.setValue(Utils.getAppString("select_please"));

		mEducation = (InfoItemView) findViewById(R.id.match_data_iiv_education);
		mEducation.setKey(Utils.getAppString("education"));
		mEducation.setValue(Utils.getAppString("select_please"));

		mNation = (InfoItemView) findViewById(R.id.match_data_iiv_nation);
		mNation.setKey(Utils.getAppString("nation"));
		mNation.setValue(Utils.getAppString("select_please"));

		mNative = (InfoItemView) findViewById(R.id.match_data_iiv_native);
		mNative.setKey(Utils.getAppString("native_place"));
		mNative.setValue(Utils.getAppString("select_please"));
		
		mProfession = (InfoItemView) findViewById(R.id.match_data_iiv_profession);
		mProfession.setKey(Utils.getAppString("profession"));
		mProfession.setValue(Utils.getAppString("select_please"));
		
		mSalary = (InfoItemView) findViewById(R.id.match_data_iiv_salary);
		mSalary.setKey(Utils.getAppString("monthly_income"));
		mSalary.setValue(Utils.getAppString("select_please"));

		mMarital = (InfoItemView) findViewById(R.id.match_data_iiv_marital);
		mMarital.setKey(Utils.getAppString("marital"));
		mMarital.setValue(Utils.getAppString("select_please"));

		mCar = (InfoItemView) findViewById(R.id.match_data_iiv_car);
		mCar.setKey(Utils.getAppString("car_purcahsing_situation"));
		mCar.setValue(Utils.getAppString("select_please"));

		mHouse = (InfoItemView) findViewById(R.id.match_data_iiv_house);
		mHouse.setKey(Utils.getAppString("housing_situation"));
		mHouse.setValue(Utils.getAppString("select_please"));

		mIsDrink = (InfoItemView) findViewById(R.id.match_data_iiv_is_drink);
		mIsDrink.setKey(Utils.getAppString("drink_or_not"));
		mIsDrink.setValue(Utils.getAppString("select_please"));

		mIsSmoke = (InfoItemView) findViewById(R.id.match_data_iiv_is_smoke);
		mIsSmoke.setKey(Utils.getAppString("smoke_or_not"));
		mIsSmoke.setValue(Utils.getAppString("select_please"));

		mIsChildren = (InfoItemView) findViewById(R.id.match_data_iiv_is_children);
		mIsChildren.setKey(Utils.getAppString("have_child_or_not"));
		mIsChildren.setValue(Utils.getAppString("select_please"));

		mWantChildren = (InfoItemView) findViewById(R.id.match_data_iiv_is_want_children);
		mWantChildren.setKey(Utils.getAppString("want_child_or_not"));
		mWantChildren.setValue(Utils.getAppString("select_please"));

		mHowMarry = (InfoItemView) findViewById(R.id.match_data_iiv_how_marry);
		mHowMarry.setKey(Utils.getAppString("when_to_get_married"));
		mHowMarry.setValue(Utils.getAppString("select_please"));

		mItems = (LinearLayout) findViewById(R.id.match_data_ll_items);

		mBack = (ImageView) findViewById(R.id.iv_left);
		mComplete = (TextView) findViewById(R.id.match_data_tv_complete);

		// One wheel instance serves every picker; each tap replaces its data and confirm listener
		// before opening it.
		mOneWheelView = new OneWheelView(this);
		initListener();
		mItems.setVisibility(View.INVISIBLE);
	}

	/** 初始化监听器 */
	private void initListener() {
		mBack.setOnClickListener(this);
		mComplete.setOnClickListener(this);

		// 基本资料
		mSex.setOnClickListener(this);
		mWeight.setOnClickListener(this);
		mProfession.setOnClickListener(this);
		mCar.setOnClickListener(this);
		mConstellation.setOnClickListener(this);
		mEducation.setOnClickListener(this);
		mHeight.setOnClickListener(this);
		mHouse.setOnClickListener(this);
		mMarital.setOnClickListener(this);
		mNation.setOnClickListener(this);
		mNative.setOnClickListener(this);
		mSalary.setOnClickListener(this);

		mWeight.setOnClickListener(this);
		mIsChildren.setOnClickListener(this);
		mIsDrink.setOnClickListener(this);
		mIsSmoke.setOnClickListener(this);
		mWantChildren.setOnClickListener(this);
		mHowMarry.setOnClickListener(this);
	}

	/** 对数据源进行初始化 */
	private void initData() {
		mOneWheelView = new OneWheelView(this);
		// Each DAO returns labels in mLanguage, and their order defines the index codes stored on
		// the User.
		mDataSex = SexDAO.getInstance().getDatas(mLanguage);
		mDataSalary = MonthlyDAO.getInstance().getDatas(mLanguage);
		mDataHouse = HouseDAO.getInstance().getDatas(mLanguage);
		mDataCar = CarDAO.getInstance().getDatas(mLanguage);
		mDataConstellations = ConstellationDAO.getInstance().getDatas(mLanguage);
		mDataNations = NationDAO.getInstance().getDatas(mLanguage);
		mDataIndustries = IndustryDAO.getInstance().getDatas(mLanguage);
		mDataIsChildren = HaveChildrenDAO.getInstance().getDatas(mLanguage);
		mDataDrink = DrinkDAO.getInstance().getDatas(mLanguage);
		mDataEducation = EducationDAO.getInstance().getDatas(mLanguage);
		mDataHowMarital = HowMaritalDAO.getInstance().getDatas(mLanguage);
		mDataMarital = MaritalDAO.getInstance().getDatas(mLanguage);
		mDataSmoke = SmokeDAO.getInstance().getDatas(mLanguage);
		mDataWantChildren = WantChildrenDAO.getInstance().getDatas(mLanguage);
		
		// Loads the profile row for the account name held by DorvitoService. Edits change this
		// object in memory until a save.
		mUser = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
	}

	/**
	 * Dispatches by view id. Index-coded rows open the shared wheel at the stored index and, on
	 * confirm, update both the row text and the matching mUser field. Height and weight update
	 * only the row text, native place uses its own region chooser, and back and complete either
	 * finish or submit.
	 */
	@Override
	public void onClick(View view) {
		String title;
		String result;
		int pfo;
		switch (view.getId()) {
		case R.id.match_data_iiv_education:
			title = Utils.getAppString("education");
			// The stored index doubles as the wheel's start position, and the confirmed index is
			// written back unchanged.
			mOneWheelView.setDatas(title, mUser.education, mDataEducation);
			mOneWheelView
					.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
						@Override
						public void onConfirm(int index) {
							mEducation.setValue(mDataEducation[index]);
							mUser.education = index;
						}
					});
			mOneWheelView.openDialog();
			break;

		case R.id.match_data_iiv_profession:
			title = Utils.getAppString("profession");
			pfo = mUser.profession;
			// Builds display names by looking up each industry's id, so position i in datas
			// matches mDataIndustries.get(i).
			datas = new String[mDataIndustries.size()];
			for (int i = 0; i < mDataIndustries.size(); i++) {
				datas[i] = IndustryDAO.getInstance().getIndustryById(mDataIndustries.get(i).getIndustry_id()+"", mLanguage);
			}
			
			// 定位当前职业在列表中的位置
			int firstIndex = 0;
			// Counts entries until the user's industry id matches. With profession 0, or an id
			// missing from the list, the count ends at the list size.
			for(Industry industry : mDataIndustries){
				if(industry.getIndustry_id()==pfo){
					break;
				}
				firstIndex++;
			}
			
			mOneWheelView.setDatas(title, firstIndex, datas);
			mOneWheelView
					.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
						@Override
						public void onConfirm(int index) {
							mProfession.setValue(IndustryDAO.getInstance().getIndustryById(mDataIndustries.get(index).getIndustry_id()+"", mLanguage));
							// Converts the chosen wheel position back to an industry id before
							// storing it.
							mUser.profession = mDataIndustries.get(index).getIndustry_id();
						}
					});
			mOneWheelView.openDialog();
			break;

		case R.id.match_data_iiv_salary:
			title = Utils.getAppString("monthly_income");
			mOneWheelView.setDatas(title, mUser.salary, mDataSalary);
			mOneWheelView
					.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
						@Override
						public void onConfirm(int index) {
							mSalary.setValue(mDataSalary[index]);
							mUser.salary = index;
						}
					});
			mOneWheelView.openDialog();
			break;

		case R.id.match_data_iiv_house:
			title = getResources().getString(R.string.housing_situation);
			mOneWheelView.setDatas(title, mUser.house, mDataHouse);
			mOneWheelView
					.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
						@Override
						public void onConfirm(int index) {
							mHouse.setValue(mDataHouse[index]);
							mUser.house = index;
						}
					});
			mOneWheelView.openDialog();
			break;

		case R.id.match_data_iiv_car:
			title = getResources().getString(R.string.car_purcahsing_situation);
			mOneWheelView.setDatas(title, mUser.car, mDataCar);
			mOneWheelView
					.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
						@Override
						public void onConfirm(int index) {
							mCar.setValue(mDataCar[index]);
							mUser.car = index;
						}
					});
			mOneWheelView.openDialog();
			break;

		case R.id.match_data_iiv_is_smoke:
			title = Utils.getAppString("smoke_or_not");
			mOneWheelView.setDatas(title, mUser.isSmoke, mDataSmoke);
			mOneWheelView
					.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
						@Override
						public void onConfirm(int index) {
							mIsSmoke.setValue(mDataSmoke[index]);
							mUser.isSmoke = index;
						}
					});
			mOneWheelView.openDialog();
			break;

		case R.id.match_data_iiv_is_drink:
			title = "是否饮酒";
			mOneWheelView.setDatas(title, mUser.isDrink, mDataDrink);
			mOneWheelView
					.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
						@Override
						public void onConfirm(int index) {
							mIsDrink.setValue(mDataDrink[index]);
							mUser.isDrink = index;
						}
					});
			mOneWheelView.openDialog();
			break;

		case R.id.match_data_iiv_how_marry:
			title = getResources().getString(R.string.when_to_get_married);
			mOneWheelView.setDatas(title, mUser.howMarital, mDataHowMarital);
			mOneWheelView
					.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
						@Override
						public void onConfirm(int index) {
							mHowMarry.setValue(mDataHowMarital[index]);
							mUser.howMarital = index;
						}
					});
			mOneWheelView.openDialog();
			break;

		case R.id.match_data_iiv_is_children:
			title = getResources().getString(R.string.have_child_or_not);
			mOneWheelView.setDatas(title, mUser.isChildren, mDataIsChildren);
			mOneWheelView
					.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
						@Override
						public void onConfirm(int index) {
							mIsChildren.setValue(mDataIsChildren[index]);
							mUser.isChildren = index;
						}
					});
			mOneWheelView.openDialog();
			break;

		case R.id.match_data_iiv_is_want_children:
			title = getResources().getString(R.string.want_child_or_not);
			mOneWheelView.setDatas(title, mUser.wantChildren, mDataWantChildren);
			mOneWheelView
					.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
						@Override
						public void onConfirm(int index) {
							mWantChildren.setValue(mDataWantChildren[index]);
							mUser.wantChildren = index;
						}
					});
			mOneWheelView.openDialog();
			break;

		case R.id.iv_left:
			// Same result choice as onBackPressed, so the title-bar back icon and the system back
			// key report the same code.
			if (isCompleted) {
				setResult(RESPONE_CODE_COMPLETED);
			} else {
				setResult(RESPONE_CODE_NO_COMPLETED);
			}
			finish();
			break;

		case R.id.match_data_tv_complete:
			Log.e("log", "submit");
			saveToServer();
			break;

		case R.id.match_data_iiv_sex:
			title = Utils.getAppString("sex");
			mOneWheelView.setDatas(title, mUser.sex, mDataSex);
			mOneWheelView
					.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
						@Override
						public void onConfirm(int index) {
							mSex.setValue(mDataSex[index]);
							mUser.sex = index;
						}
					});
			mOneWheelView.openDialog();
			break;

		case R.id.match_data_iiv_height:
			title = Utils.getAppString("height");
			// Index 0 is the prompt and index i is (i + 129) cm, which gives 130 to 200 cm; for
			// example, index 46 is "175cm".
			datas = new String[72];
			datas[0] = getResources().getString(R.string.select_please);
			for (int i = 1; i < 72; i++) {
				datas[i] = (i + 129) + "cm";
			}
			result = mHeight.getValue();
			// The start index comes from matching the row's current text against this list,
			// because a confirmed height lives only in the row text until submit.
			firstIndex = WheelMatcher.match(datas, result);
			setItemData(mHeight, title, firstIndex, datas);
			break;

		case R.id.match_data_iiv_weight:
			title = Utils.getAppString("weight");
			result = mWeight.getValue();
			// Weight uses the same layout: index 0 is the prompt and index i is (i + 29) kg, so 30
			// to 130 kg; for example, index 31 is "60kg".
			datas = new String[102];
			if(mLanguage.equals("zh")){
				datas[0] = "请选择";
			}else{
				datas[0] = "select please";
			}
			for (int i = 1; i < 102; i++) {
				datas[i] = (i + 29) + "kg";
			}
			firstIndex = WheelMatcher.match(datas, result);
			setItemData(mWeight, title, firstIndex, datas);
			break;

		case R.id.match_data_iiv_marital:
			title = Utils.getAppString("marital");
			mOneWheelView.setDatas(title, mUser.marital, mDataMarital);
			mOneWheelView
					.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
						@Override
						public void onConfirm(int index) {
							mMarital.setValue(mDataMarital[index]);
							mUser.marital = index;
						}
					});
			mOneWheelView.openDialog();
			break;

		case R.id.match_data_iiv_constellation:
			title = Utils.getAppString("constellation");
			mOneWheelView.setDatas(title, mUser.constellation, mDataConstellations);
			mOneWheelView
					.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
						@Override
						public void onConfirm(int index) {
							mConstellation.setValue(mDataConstellations[index]);
							mUser.constellation = index;
						}
					});
			mOneWheelView.openDialog();
			break;

		case R.id.match_data_iiv_nation:
			title = Utils.getAppString("nation");
			mOneWheelView.setDatas(title,mUser.nation, mDataNations);
			mOneWheelView
					.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
						@Override
						public void onConfirm(int index) {
							mNation.setValue(mDataNations[index]);
							mUser.nation = index;
						}
					});
			mOneWheelView.openDialog();
			break;

		case R.id.match_data_iiv_native:
			// The chooser is built with the stored area id. Its callback stores the picked id and
			// shows province, city and area joined by spaces, the same form setNativeChoiceInfo
			// builds.
			NativeChoice nc = new NativeChoice(this,mUser.origin);
			nc.setOnButtonClickListener(new NativeChoice.OnButtonClickListener() {
				@Override
				public void OnButtonClick(String province, String city,
						String area, int id) {
					mNative.setValue(province + " " + city + " " + area);
					mUser.origin = id;
				}
			});
			nc.setTitle(getResources().getString(R.string.native_place));
			nc.openDialog();
			break;

		}
	}

	/** 提交到服务器 */
	private void saveToServer() {

		// Checks run in a fixed order and stop at the first row that is empty or still shows the
		// prompt, showing the matching toast. Only sex, height, weight, marital, education,
		// profession and salary are required.
		if (TextUtils.isEmpty(mSex.getValue())||mSex.getValue().equals(getResources().getString(R.string.select_please))) {
			ToastUtil.toast(getResources().getString(R.string.toast_select_sex));
			return;
		}

		if (TextUtils.isEmpty(mHeight.getValue())||mHeight.getValue().equals(getResources().getString(R.string.select_please))) {
			ToastUtil.toast(getResources().getString(R.string.toast_select_height));
			return;
		}

		if (TextUtils.isEmpty(mWeight.getValue())||mWeight.getValue().equals(getResources().getString(R.string.select_please))) {
			ToastUtil.toast(getResources().getString(R.string.toast_select_weight));
			return;
		}

		if (TextUtils.isEmpty(mMarital.getValue())||mMarital.getValue().equals(getResources().getString(R.string.select_please))) {
			ToastUtil.toast(getResources().getString(R.string.toast_select_marital));
			return;
		}

		if (TextUtils.isEmpty(mEducation.getValue())||mEducation.getValue().equals(getResources().getString(R.string.select_please))) {
			ToastUtil.toast(getResources().getString(R.string.toast_select_education));
			return;
		}

		if (TextUtils.isEmpty(mProfession.getValue())||mProfession.getValue().equals(getResources().getString(R.string.select_please))) {
			ToastUtil.toast(getResources().getString(R.string.toast_select_profession));
			return;
		}

		if (TextUtils.isEmpty(mSalary.getValue())||mSalary.getValue().equals(getResources().getString(R.string.select_please))) {
			ToastUtil.toast(getResources().getString(R.string.toast_select_salary));
			return;
		}

		// 去掉 "cm" / "kg" 单位
		mUser.height = Integer.valueOf(mHeight.getValue().substring(0,mHeight.getValue().length()-2));
		mUser.weight = Integer.valueOf(mWeight.getValue().substring(0,mWeight.getValue().length()-2));
		
		submit();

	}
	
	private void submit(){
		
		// Stamps the account name onto mUser before it is sent.
		checkData();
		
		// 上传到服务器
		 ThreadManager.getLongPool().execute(new Runnable() {
			 @Override
		 	 public void run() {
				 UserManager.getInstance().submitUserInfoToServer(mUser, mHandler);
			 }
		 });
	}

	/**
	 * 设置当前用户名
	 */
	private void checkData() {
		mUser.username = DorvitoService.USER_NAME;
	}

	/**
	 * Wheel for rows whose value is plain text. Confirm only writes datas[index] into the row and
	 * leaves mUser untouched; height and weight reach mUser in saveToServer.
	 */
	private void setItemData(final InfoItemView view, String title,
			int dataIndex, String[] datas) {
		mOneWheelView.setDatas(title, dataIndex, datas);
		mOneWheelView
				.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
					@Override
					public void onConfirm(int index) {
						view.setValue(datas[index]);
					}
				});
		mOneWheelView.openDialog();
	}

	/**
	 * 保存到数据库
	 */
	private void save() {
		// Writes the edited user to the local database and marks the edit completed. It is called
		// only from the success branch of mHandler.
		UserDAO.getInstance().save(mUser,
				"CenterDataActivity.jave[save]");
		isCompleted = true;
	}

	/**
	 * 保存用户信息的Handler回调
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			// what 1 means the server accepted the data: store it locally, report completed and
			// close. Values 2 and 0 show a save-failed or network toast, hide the progress bar and
			// leave the activity open with result 1.
			switch (msg.what) {
			case 1:
				ToastUtil.toast(getResources().getString(R.string.toast_save_successful));
				save();
				setResult(CenterDataActivity.RESPONE_CODE_COMPLETED);
				finish();
				break;

			case 2:
				ToastUtil.toast(getResources().getString(R.string.toast_save_failed));
				mPb.setVisibility(View.GONE);
				setResult(CenterDataActivity.RESPONE_CODE_NO_COMPLETED);
				break;

			case 0:
				ToastUtil.toast(getResources().getString(R.string.toast_network_anomaly));
				mPb.setVisibility(View.GONE);
				setResult(CenterDataActivity.RESPONE_CODE_NO_COMPLETED);
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * origin 0 means no native place. Otherwise the area row supplies the province id (pid) and
	 * city id (mid) used to look up their names, and the row's area_zh field is the third part.
	 */
	private void setNativeChoiceInfo(){
		String id;
		int nativeId;
		if(mUser.origin==0){
			if(mLanguage.equals("zh")){
				id="请选择";
			}else{
				id="select please";
			}
		}else{
			nativeId = mUser.origin;
			mAreaNative = AreaCodeDAO.getInstance().queryAreaById(nativeId);
			String province = AreaCodeDAO.getInstance().queryProvinceById(mAreaNative.pid);
			String city = AreaCodeDAO.getInstance().queryCityById(mAreaNative.pid, mAreaNative.mid);
			String area = mAreaNative.area_zh;
			id = province+" "+city+" "+area;
		}
		mNative.setValue(id);
	}
	
	/**
	 * Reports whether a save succeeded before the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (isCompleted) {
			setResult(RESPONE_CODE_COMPLETED);
		} else {
			setResult(RESPONE_CODE_NO_COMPLETED);
		}
		super.onBackPressed();
	}
}
