/*
 * Shows the logged-in user's profile as a list of labelled rows and lets the user edit each row.
 * Edits come from a shared single-column wheel picker, a birthday picker, area pickers, a nickname
 * dialog, or a separate profession activity. onCreate runs initView, initDao, initData, initDialog
 * and initListener in that order. Most confirm callbacks write both the row text and the matching
 * field of the shared mUser object, while height, weight, nickname and birthday are copied from
 * the rows only when submit runs. submit sends mUser to the server on a background pool, saves it
 * locally on success, sets result code 1 or 2, posts "main_refresh" and finishes.
 */
package com.dorvito.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.FunctionActivity;
import com.dorvito.basic.dao.AreaCodeDAO;
import com.dorvito.basic.dao.CarDAO;
import com.dorvito.basic.dao.CharacterDAO;
import com.dorvito.basic.dao.ConstellationDAO;
import com.dorvito.basic.dao.CountryDAO;
import com.dorvito.basic.dao.DrinkDAO;
import com.dorvito.basic.dao.EducationDAO;
import com.dorvito.basic.dao.FunctionDAO;
import com.dorvito.basic.dao.HaveChildrenDAO;
import com.dorvito.basic.dao.HouseDAO;
import com.dorvito.basic.dao.HowMaritalDAO;
import com.dorvito.basic.dao.MaritalDAO;
import com.dorvito.basic.dao.MonthlyDAO;
import com.dorvito.basic.dao.NationDAO;
import com.dorvito.basic.dao.SexDAO;
import com.dorvito.basic.dao.ShapeDAO;
import com.dorvito.basic.dao.SmokeDAO;
import com.dorvito.basic.dao.SportDAO;
import com.dorvito.basic.dao.WantChildrenDAO;
import com.dorvito.basic.model.Area;
import com.dorvito.constant.AppManager;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.util.wheel.OneWheelView;
import com.dorvito.util.wheel.WheelMatcher;
import com.dorvito.util.wheel.impl.ChoiceBirthday;
import com.dorvito.util.wheel.impl.NativeChoice;
import com.dorvito.view.BlActivity;
import com.dorvito.view.InfoItemView;
import com.dorvito.view.TitleView;
import com.dorvito.xmpp.XmppConnection;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑资料
 */
public class EditModificationActivity extends BlActivity implements View.OnClickListener {

    /**
     * Profile being edited, loaded in setModificationInfo. Most picker callbacks write into it and
     * submit sends it. save and onDestroy set it to null, so submit does nothing after that.
     */
    private User mUser;
    /**
     * One row per profile field. initView sets each label, and most rows start with the
     * "please_choose" placeholder until the stored value replaces it. Level and center are never
     * given click listeners, so they are display-only.
     */
    private InfoItemView mName, mLevel, mCenter, mSex, mBorn, mArea, mAddress, mShape,
            mCharacter, mSport, mNationality, mBornAddress, mHeight, mWeight,
            mConstellation, mNation, mNative, mEducation, mProfession, mSalary,
            mCar, mHouse, mIsDrink, mIsSmoke, mWantChildren, mHowMarry,
            mIsChildren;
    /**
     * Text field inside the nickname dialog; read only when the dialog's confirm button is
     * pressed.
     */
    private EditText mContent;
    /**
     * A single picker instance shared by every single-column field. Each click replaces its data
     * and listener before opening it, so only the listener from the most recent click can fire.
     */
    private OneWheelView mOneWheelView;
    /**
     * Scratch list built on each height or weight click and handed to setItemData.
     */
    private String[] datas;
    /**
     * This and the following arrays hold language-specific option labels loaded in initData. A
     * stored int in User is used directly as the index into the matching array, and a picker's
     * confirmed index is written back the same way.
     */
    private String mDataSex[];
    private String mDataConstellations[];
    private String mDataNations[];
    private String mDataShape[];
    private String mDataCharacter[];
    private String mDataCountry[];
    private String mDataSport[];
    private String mDataSalary[];
    private String mDataHouse[];
    private String mDataCar[];
    private String mDataIsChildren[];
    private String mDataDrink[];
    private String mDataEducation[];
    private String mDataHowMarital[];
    private String mDataMarital[];
    private String mDataSmoke[];
    private String mDataWantChildren[];

    /**
     * Area records resolved from mUser.origin and mUser.city in setNativeChoiceInfo; each is
     * replaced whenever its id is nonzero.
     */
    private Area mAreaNative;
    private Area mAreaWork;
    private AreaCodeDAO mAreaCodeDAO;
    private ImageView mIvBack, mIvSumbit;
    /**
     * 1 when the server accepted the profile, 2 otherwise; handed to setResult before finishing.
     */
    private int mResultCode;
    /**
     * Language code from shared preferences, "zh" when unset. It selects the option arrays and, in
     * a few places, a hard-coded placeholder string.
     */
    public String mLanguage;
    /**
     * The builder and dialog are created lazily on the first nickname click and then reused for
     * later clicks.
     */
    private AlertDialog.Builder build;
    private AlertDialog dialog;
    /**
     * Nickname dialog content, inflated once in initDialog and set on the same dialog every time
     * it is shown.
     */
    private View view;
    private Button mConfirm, mCancel;
    private InfoItemView mMarital;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加Activity到堆栈
        AppManager.getAppManager().addActivity(this);

        // Read before the init steps because initData passes it to every option DAO.
        mLanguage = BolaawApplication.sharedPreferences.getString(
                "language", "zh");
        // The order matters. Rows must exist before initData fills them and before initListener
        // attaches to them, and mAreaCodeDAO must be set before setNativeChoiceInfo uses it. If
        // any step throws, the later steps are skipped; for example, a failure in initData leaves
        // the rows without click listeners.
        try {
            initView();
            initDao();
            initData();
            initDialog();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Kept in a field for setNativeChoiceInfo; getCity fetches the instance itself instead.
     */
    private void initDao() {
        mAreaCodeDAO = AreaCodeDAO.getInstance();
    }

    /**
     * Inflates the layout, finds each row, and sets its label from the app strings. Most rows get
     * the "please_choose" value, which setModificationInfo and setNativeChoiceInfo later overwrite
     * for fields that hold a stored value.
     */
    private void initView() {
        setContentView(R.layout.activity_edit_modification);
        TitleView ccvt_tv_title = (TitleView) findViewById(R.id.ccvt_tv_title);
        ccvt_tv_title.setTile(Utils.getAppString("edit_personal_information"));
        TextView tv_basic_info = (TextView) findViewById(R.id.tv_basic_info);
        tv_basic_info.setText(Utils.getAppString("basic_information"));
        // The left title image acts as back and the right one as submit; both are dispatched in
        // onClick by id.
        mIvBack = (ImageView) findViewById(R.id.iv_left);
        mIvSumbit = (ImageView) findViewById(R.id.iv_right);
        mName = (InfoItemView) findViewById(R.id.modify_iiv_nickname);
        mName.setKey(Utils.getAppString("nickname"));
        mLevel = (InfoItemView) findViewById(R.id.modify_iiv_level);
        mLevel.setKey(Utils.getAppString("bolaaw_level"));
        mCenter = (InfoItemView) findViewById(R.id.modify_iiv_center);
        mCenter.setKey(Utils.getAppString("bolaaw_center"));
        mSex = (InfoItemView) findViewById(R.id.modify_iiv_sex);
        mSex.setKey(Utils.getAppString("sex"));
        mSex.setValue(Utils.getAppString("please_choose"));

        mBorn = (InfoItemView) findViewById(R.id.modify_iiv_age);
        mBorn.setKey(Utils.getAppString("born"));
        mBorn.setValue(Utils.getAppString("please_choose"));

        mArea = (InfoItemView) findViewById(R.id.modify_iiv_area);
        mArea.setKey(Utils.getAppString("city"));
        mArea.setValue(Utils.getAppString("please_choose"));

        mAddress = (InfoItemView) findViewById(R.id.modify_iiv_address);
        mAddress.setKey(Utils.getAppString("info_address"));
        mAddress.setValue(Utils.getAppString("please_choose"));

        mShape = (InfoItemView) findViewById(R.id.modify_iiv_shape);
        mShape.setKey(Utils.getAppString("info_shape"));
        mShape.setValue(Utils.getAppString("please_choose"));

        mCharacter = (InfoItemView) findViewById(R.id.modify_iiv_character);
        mCharacter.setKey(Utils.getAppString("info_character"));
        mCharacter.setValue(Utils.getAppString("please_choose"));

        mSport = (InfoItemView) findViewById(R.id.modify_iiv_sport);
        mSport.setKey(Utils.getAppString("info_sport"));
        mSport.setValue(Utils.getAppString("please_choose"));

        mNationality = (InfoItemView) findViewById(R.id.modify_iiv_nationality);
        mNationality.setKey(Utils.getAppString("info_nationality"));
        mNationality.setValue(Utils.getAppString("please_choose"));

        mBornAddress = (InfoItemView) findViewById(R.id.modify_iiv_born_address);
        mBornAddress.setKey(Utils.getAppString("info_born_address"));
        mBornAddress.setValue(Utils.getAppString("please_choose"));

        mHeight = (InfoItemView) findViewById(R.id.modify_iiv_height);
        mHeight.setKey(Utils.getAppString("height"));
        mHeight.setValue(Utils.getAppString("please_choose"));

        mWeight = (InfoItemView) findViewById(R.id.modify_iiv_weight);
        mWeight.setKey(Utils.getAppString("weight"));
        mWeight.setValue(Utils.getAppString("please_choose"));

        mConstellation = (InfoItemView) findViewById(R.id.modify_iiv_constellation);
        mConstellation.setKey(Utils.getAppString("constellation"));
        mConstellation.setValue(Utils.getAppString("please_choose"));

        mNation = (InfoItemView) findViewById(R.id.modify_iiv_nation);
        mNation.setKey(Utils.getAppString("nation"));
        mNation.setValue(Utils.getAppString("please_choose"));

        mNative = (InfoItemView) findViewById(R.id.modify_iiv_native);
        mNative.setKey(Utils.getAppString("native_place"));
        mNative.setValue(Utils.getAppString("please_choose"));

        // Rows from here on use ids with the match_data prefix, and onClick switches on those same
        // ids.
        mEducation = (InfoItemView) findViewById(R.id.match_data_iiv_education);
        mEducation.setKey(Utils.getAppString("education"));
        mEducation.setValue(Utils.getAppString("please_choose"));

        mProfession = (InfoItemView) findViewById(R.id.match_data_iiv_profession);
        mProfession.setKey(Utils.getAppString("profession"));
        mProfession.setValue(Utils.getAppString("please_choose"));

        mSalary = (InfoItemView) findViewById(R.id.match_data_iiv_salary);
        mSalary.setKey(Utils.getAppString("monthly_income"));
        mSalary.setValue(Utils.getAppString("please_choose"));

        mCar = (InfoItemView) findViewById(R.id.match_data_iiv_car);
        mCar.setKey(Utils.getAppString("car_purcahsing_situation"));
        mCar.setValue(Utils.getAppString("please_choose"));

        mHouse = (InfoItemView) findViewById(R.id.match_data_iiv_house);
        mHouse.setKey(Utils.getAppString("housing_situation"));
        mHouse.setValue(Utils.getAppString("please_choose"));

        mIsDrink = (InfoItemView) findViewById(R.id.match_data_iiv_is_drink);
        mIsDrink.setKey(Utils.getAppString("drink_or_not"));
        mIsDrink.setValue(Utils.getAppString("please_choose"));

        mIsSmoke = (InfoItemView) findViewById(R.id.match_data_iiv_is_smoke);
        mIsSmoke.setKey(Utils.getAppString("smoke_or_not"));
        mIsSmoke.setValue(Utils.getAppString("please_choose"));

        mIsChildren = (InfoItemView) findViewById(R.id.match_data_iiv_is_children);
        mIsChildren.setKey(Utils.getAppString("have_child_or_not"));
        mIsChildren.setValue(Utils.getAppString("please_choose"));

        mWantChildren = (InfoItemView) findViewById(R.id.match_data_iiv_is_want_children);
        mWantChildren.setKey(Utils.getAppString("want_child_or_not"));
        mWantChildren.setValue(Utils.getAppString("please_choose"));

        mHowMarry = (InfoItemView) findViewById(R.id.match_data_iiv_how_marry);
        mHowMarry.setKey(Utils.getAppString("when_to_get_married"));
        mHowMarry.setValue(Utils.getAppString("please_choose"));

        // The marital row keeps the "please_choose" value only until setModificationInfo indexes
        // mDataMarital, which it always does.
        mMarital = (InfoItemView) findViewById(R.id.modify_iiv_marital);
        mMarital.setKey(Utils.getAppString("marital"));
        mMarital.setValue(Utils.getAppString("please_choose"));
        TextView tv_all_info = (TextView) findViewById(R.id.tv_all_info);
        tv_all_info.setText(Utils.getAppString("detailed_infromation"));
    }

    /**
     * Builds only the dialog content. The AlertDialog itself is created in setNickname, and both
     * buttons are routed to this activity's onClick by id.
     */
    private void initDialog() {
        view = View.inflate(this, R.layout.item_dialog, null);
        mContent = (EditText) view.findViewById(R.id.dialog_et_content);
        mConfirm = (Button) view.findViewById(R.id.dialog_btn_confirm);
        mCancel = (Button) view.findViewById(R.id.dialog_btn_cancel);
        mConfirm.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    /**
     * Registers the activity as the click handler for the title images and every editable row.
     * onClick then tells them apart by view id.
     */
    private void initListener() {
        mIvBack.setOnClickListener(this);
        mIvSumbit.setOnClickListener(this);
        mSex.setOnClickListener(this);
        mName.setOnClickListener(this);
        mBorn.setOnClickListener(this);
        mArea.setOnClickListener(this);
        mShape.setOnClickListener(this);
        mCharacter.setOnClickListener(this);
        mSport.setOnClickListener(this);
        mNationality.setOnClickListener(this);
        mBornAddress.setOnClickListener(this);
        mAddress.setOnClickListener(this);
        mConstellation.setOnClickListener(this);
        mHeight.setOnClickListener(this);
        mMarital.setOnClickListener(this);
        mNation.setOnClickListener(this);
        mNative.setOnClickListener(this);
        mWeight.setOnClickListener(this);
        mProfession.setOnClickListener(this);
        mCar.setOnClickListener(this);
        mEducation.setOnClickListener(this);
        mHouse.setOnClickListener(this);
        mSalary.setOnClickListener(this);
        mIsChildren.setOnClickListener(this);
        mIsDrink.setOnClickListener(this);
        mIsSmoke.setOnClickListener(this);
        mWantChildren.setOnClickListener(this);
        mHowMarry.setOnClickListener(this);
    }

    /**
     * Creates the shared picker and loads every option array for mLanguage. It then fills the
     * rows: setModificationInfo must run first because it assigns mUser, which setNativeChoiceInfo
     * reads.
     */
    private void initData() {
        mOneWheelView = new OneWheelView(this);
        mDataSex = SexDAO.getInstance().getDatas(mLanguage);
        mDataShape = ShapeDAO.getInstance().getDatas(mLanguage);
        mDataCharacter = CharacterDAO.getInstance().getDatas(mLanguage);
        mDataSport = SportDAO.getInstance().getDatas(mLanguage);
        mDataCountry = CountryDAO.getInstance().getDatas(mLanguage);
        mDataConstellations = ConstellationDAO.getInstance().getDatas(mLanguage);
        mDataNations = NationDAO.getInstance().getDatas(mLanguage);
        mDataMarital = MaritalDAO.getInstance().getDatas(mLanguage);
        mDataSalary = MonthlyDAO.getInstance().getDatas(mLanguage);
        mDataHouse = HouseDAO.getInstance().getDatas(mLanguage);
        mDataCar = CarDAO.getInstance().getDatas(mLanguage);
        mDataConstellations = ConstellationDAO.getInstance().getDatas(mLanguage);
        mDataNations = NationDAO.getInstance().getDatas(mLanguage);
        mDataIsChildren = HaveChildrenDAO.getInstance().getDatas(mLanguage);
        mDataDrink = DrinkDAO.getInstance().getDatas(mLanguage);
        mDataEducation = EducationDAO.getInstance().getDatas(mLanguage);
        mDataHowMarital = HowMaritalDAO.getInstance().getDatas(mLanguage);
        mDataMarital = MaritalDAO.getInstance().getDatas(mLanguage);
        mDataSmoke = SmokeDAO.getInstance().getDatas(mLanguage);
        mDataWantChildren = WantChildrenDAO.getInstance().getDatas(mLanguage);
        // Both calls index or look up from the arrays and DAOs loaded just above, so they cannot
        // move earlier.
        setModificationInfo();
        setNativeChoiceInfo();

    }


    /**
     * Fills the city row from mUser.city and the native-place row from mUser.origin. A zero id is
     * treated as unset and shows a placeholder chosen by language. A nonzero id is resolved to an
     * area record, then to a province name via its pid and a city name via pid plus mid.
     */
    private void setNativeChoiceInfo() {
        String id;
        if (mUser.city == 0) {
            // For "zh" the placeholder comes from the app strings; every other language gets the
            // fixed English text.
            if (mLanguage.equals("zh")) {
                id = Utils.getAppString("please_choose");
            } else {
                id = "select please";
            }
        } else {
            int workId = mUser.city;
            // Stored in the field so the resolved work area stays available after this call.
            mAreaWork = mAreaCodeDAO.queryAreaById(workId);
            String province = mAreaCodeDAO.queryProvinceById(mAreaWork.pid);
            String city = mAreaCodeDAO.queryCityById(mAreaWork.pid, mAreaWork.mid);
            // The area part always uses the area_zh column, whatever mLanguage is.
            String area = mAreaWork.area_zh;
            StringBuilder sb = new StringBuilder();
            sb.append(province);
            // Empty city and area parts are skipped, so a province with no city or area shows as
            // just the province name, with no trailing spaces.
            if (!TextUtils.isEmpty(city)) {
                sb.append(" ").append(city);
            }
            if (!TextUtils.isEmpty(area)) {
                sb.append(" ").append(area);
            }
            id = sb.toString();
        }
        mArea.setValue(id);
        // Same zero-means-unset scheme as the city row, but the "zh" placeholder here is a literal
        // rather than an app string.
        if (mUser.origin == 0) {
            if (mLanguage.equals("zh")) {
                id = "请选择";
            } else {
                id = "select please";
            }
        } else {
            int nativeId = mUser.origin;
            this.mAreaNative = mAreaCodeDAO.queryAreaById(nativeId);
            String province = mAreaCodeDAO.queryProvinceById(mAreaNative.pid);
            String city = mAreaCodeDAO.queryCityById(mAreaNative.pid, mAreaNative.mid);
            String area = mAreaNative.area_zh;
            // Joins province, city and area with single spaces without checking for empty parts,
            // e.g. "P C A".
            id = new StringBuilder(String.valueOf(province)).append(" ").append(city).append(" ").append(area).toString();
        }


        mNative.setValue(id);
    }

    /*
     * 更新UI设置用户信息
     */
    private void setModificationInfo() {
        // The profile is looked up by the logged-in user name held by DorvitoService. Each stored
        // int below is used directly as an index into the option array loaded for the current
        // language.
        mUser = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
        // Sex is indexed without a zero check, so a stored 0 shows the first label in mDataSex
        // rather than the placeholder.
        mSex.setValue(mDataSex[mUser.sex]);
        // For shape, character, sport and country, zero means unset and leaves the "please_choose"
        // value from initView.
        if (mUser.shape != 0) {
            mShape.setValue(mDataShape[mUser.shape]);
        }
        if (mUser.character != 0) {
            mCharacter.setValue(mDataCharacter[mUser.character]);
        }
        if (mUser.sport != 0) {
            mSport.setValue(mDataSport[mUser.sport]);
        }
        if (mUser.country != 0) {
            mNationality.setValue(mDataCountry[mUser.country]);
        }
        // Birth address and current address are area ids, rendered through getCity rather than an
        // option array.
        if (mUser.born_address != 0) {
            mBornAddress.setValue(getCity(mUser.born_address));
        }
        if (mUser.address != 0) {
            mAddress.setValue(getCity(mUser.address));
        }
        mName.setValue(mUser.name);
        // The center name is looked up by centerid through the XMPP connection; an empty result
        // shows "-".
        String centerName = XmppConnection.getInstance().getRoomNaturalName(mUser.centerid);
        if (TextUtils.isEmpty(centerName)) {
            mCenter.setValue("-");
        } else {
            mCenter.setValue(centerName);
        }
        // Concatenating with "" turns the int level into its decimal text.
        mLevel.setValue(mUser.level + "");
        // The literal text "null" is treated like an empty birthday. Otherwise the "y-m-d" text is
        // split on "-" and month and day are zero-padded to two digits, e.g. "1990-3-7" becomes
        // "1990-03-07". The result is written back to mUser.born and to the row.
        if (!TextUtils.isEmpty(mUser.born) && !TextUtils.equals(mUser.born, "null")) {
            String[] born = mUser.born.split("-");
            String mouth = "", dd = "";
            if (born[1].length() > 1) {
                mouth = born[1];
            } else {
                mouth = "0" + born[1];
            }
            if (born[2].length() > 1) {
                dd = born[2];
            } else {
                dd = "0" + born[2];
            }
            mUser.born = new StringBuilder(born[0]).append("-").append(mouth).append("-").append(dd).toString();
            mBorn.setValue(mUser.born);
        }

        // Constellation, nation, marital, education, salary, house, car and the habit fields are
        // indexed without a zero check. Index 0 therefore shows each array's first label, which
        // the wheel pickers also offer as a choice.
        mConstellation.setValue(mDataConstellations[mUser.constellation]);
        mNation.setValue(mDataNations[mUser.nation]);

        // The "cm" and "kg" suffixes matter: submit strips the last two characters to parse the
        // numbers back, e.g. 170 becomes "170cm" and then "170" again.
        mHeight.setValue(new StringBuilder().append(mUser.height).append("cm").toString());
        mWeight.setValue(new StringBuilder().append(mUser.weight).append("kg").toString());

        mMarital.setValue(mDataMarital[mUser.marital]);
        mEducation.setValue(mDataEducation[mUser.education]);
        // Profession 0 means unset. Otherwise the int id is turned into text and resolved to a
        // label by FunctionDAO for the current language.
        if (mUser.profession == 0) {
            mProfession.setValue(Utils.getAppString("please_choose"));
        } else {
            mProfession.setValue(FunctionDAO.getInstance().getFunctionsForId(
                    new StringBuilder().append(mUser.profession).toString(),
                    mLanguage));
        }
        mSalary.setValue(mDataSalary[mUser.salary]);

        mHouse.setValue(mDataHouse[mUser.house]);
        mCar.setValue(mDataCar[mUser.car]);
        mIsSmoke.setValue(mDataSmoke[mUser.isSmoke]);
        mIsDrink.setValue(mDataDrink[mUser.isDrink]);
        mHowMarry.setValue(mDataHowMarital[mUser.howMarital]);
        mIsChildren.setValue(mDataIsChildren[mUser.isChildren]);
        mWantChildren.setValue(mDataWantChildren[mUser.wantChildren]);

    }

    /**
     * Resolves an area id to display text the same way setNativeChoiceInfo does. When both
     * province and city are empty it returns the area name alone; otherwise it returns province,
     * then city and area only when non-empty, separated by single spaces.
     */
    private String getCity(int areaId) {
        Area mAreaWork = AreaCodeDAO.getInstance().queryAreaById(areaId);
        String province = AreaCodeDAO.getInstance().queryProvinceById(mAreaWork.pid);
        String city = AreaCodeDAO.getInstance().queryCityById(mAreaWork.pid,
                mAreaWork.mid);
        String area = mAreaWork.area_zh;
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(city) && TextUtils.isEmpty(province)) {
            sb.append(area);
        } else {
            sb.append(province);
            if (!TextUtils.isEmpty(city)) {
                sb.append(" ").append(city);
            }
            if (!TextUtils.isEmpty(area)) {
                sb.append(" ").append(area);
            }
        }
        return sb.toString();
    }


    /**
     * Dispatches on the clicked view's id. Each wheel case passes the title, the current stored
     * index and the option array to the shared picker, installs a listener that updates the row
     * and the mUser field, then opens the picker. Exceptions thrown while handling the click are
     * printed and swallowed.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.modify_iiv_nickname:// 昵称
                    setNickname();
                    break;
                case R.id.modify_iiv_sex:// 性别
                    String title = Utils.getAppString("sex");
                    // The picker opens on the current stored index, so it starts on the saved
                    // option.
                    int firstIndex = mUser.sex;
                    mOneWheelView.setDatas(title, firstIndex, mDataSex);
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
                case R.id.modify_iiv_age: {// 年龄
                    // The picker is seeded with the row's current text, which may still be the
                    // placeholder. On confirm, both the row and mUser.born receive the picked
                    // text.
                    ChoiceBirthday cb = new ChoiceBirthday(this, mBorn.getValue());
                    cb.setOnButtonClickListener(new ChoiceBirthday.OnButtonClickListener() {
                        @Override
                        public void onConfirm(String content) {
                            mBorn.setValue(content);
                            mUser.born = content;
                        }
                    });
                    cb.openDialog();
                    break;
                }


                case R.id.modify_iiv_shape: {// 体型
                    String title2 = Utils.getAppString("info_shape");
                    int firstIndex2 = mUser.shape;
                    mOneWheelView.setDatas(title2, firstIndex2, mDataShape);
                    mOneWheelView
                            .setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                                @Override
                                public void onConfirm(int index) {
                                    mShape.setValue(mDataShape[index]);
                                    mUser.shape = index;

                                }
                            });
                    mOneWheelView.openDialog();
                    break;
                }
                case R.id.modify_iiv_character: {// 性格
                    String title2 = Utils.getAppString("info_character");
                    int firstIndex2 = mUser.character;
                    mOneWheelView.setDatas(title2, firstIndex2, mDataCharacter);
                    mOneWheelView
                            .setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                                @Override
                                public void onConfirm(int index) {
                                    mCharacter.setValue(mDataCharacter[index]);
                                    mUser.character = index;

                                }
                            });
                    mOneWheelView.openDialog();
                    break;
                }
                case R.id.modify_iiv_sport: {// 运动
                    String title2 = Utils.getAppString("info_sport");
                    int firstIndex2 = mUser.sport;
                    mOneWheelView.setDatas(title2, firstIndex2, mDataSport);
                    mOneWheelView
                            .setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                                @Override
                                public void onConfirm(int index) {
                                    mSport.setValue(mDataSport[index]);
                                    mUser.sport = index;

                                }
                            });
                    mOneWheelView.openDialog();
                    break;
                }
                case R.id.modify_iiv_marital: {// 婚姻
                    String title2 = Utils.getAppString("marital");
                    int firstIndex2 = mUser.marital;
                    mOneWheelView.setDatas(title2, firstIndex2, mDataMarital);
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
                }

                // Area picker seeded with the current city id. The callback builds the same
                // space-joined text as setNativeChoiceInfo and stores the chosen id in mUser.city.
                case R.id.modify_iiv_area: {
                    NativeChoice nc = new NativeChoice(this, mUser.city, true);
                    nc.setOnButtonClickListener(new NativeChoice.OnButtonClickListener() {
                        @Override
                        public void OnButtonClick(String province, String city, String area, int id) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(province);
                            if (!TextUtils.isEmpty(city)) {
                                sb.append(" ").append(city);
                            }
                            if (!TextUtils.isEmpty(area)) {
                                sb.append(" ").append(area);
                            }
                            mArea.setValue(sb.toString());
                            mUser.city = id;
                        }
                    });
                    nc.setTitle(Utils.getAppString("city"));
                    nc.openDialog();

                    break;
                }
                case R.id.modify_iiv_nationality: {// 国籍
                    String title2 = Utils.getAppString("info_nationality");
                    int firstIndex2 = mUser.country;
                    mOneWheelView.setDatas(title2, firstIndex2, mDataCountry);
                    mOneWheelView
                            .setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                                @Override
                                public void onConfirm(int index) {
                                    mNationality.setValue(mDataCountry[index]);
                                    mUser.country = index;

                                }
                            });
                    mOneWheelView.openDialog();
                    break;
                }
                case R.id.modify_iiv_born_address: {// 出生地址
                    // Same pattern as the city picker, but the chosen id goes to
                    // mUser.born_address.
                    NativeChoice nc = new NativeChoice(this, mUser.born_address, true);
                    nc.setOnButtonClickListener(new NativeChoice.OnButtonClickListener() {
                        @Override
                        public void OnButtonClick(String province, String city, String area, int id) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(province);
                            if (!TextUtils.isEmpty(city)) {
                                sb.append(" ").append(city);
                            }
                            if (!TextUtils.isEmpty(area)) {
                                sb.append(" ").append(area);
                            }
                            mBornAddress.setValue(sb.toString());
                            mUser.born_address = id;
                        }
                    });
                    nc.setTitle(Utils.getAppString("info_born_address"));
                    nc.openDialog();
                    break;
                }
                case R.id.modify_iiv_address: {// 所在地址
                    int idx;
                    if (mUser.address == 0) {
                        idx = 0;
                    } else {
                        idx = mUser.address;
                    }
                    // The picker starts from the stored address id, which is 0 when no address has
                    // been chosen.
                    NativeChoice nc = new NativeChoice(this, idx, true);
                    nc.setOnButtonClickListener(new NativeChoice.OnButtonClickListener() {
                        @Override
                        public void OnButtonClick(String province, String city, String area, int id) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(province);
                            if (!TextUtils.isEmpty(city)) {
                                sb.append(" ").append(city);
                            }
                            if (!TextUtils.isEmpty(area)) {
                                sb.append(" ").append(area);
                            }
                            // The row shows the joined name and mUser.address keeps the picked id,
                            // which getCity later resolves back into the same style of text.
                            mAddress.setValue(sb.toString());
                            mUser.address = id;
                        }
                    });
                    nc.setTitle(Utils.getAppString("info_address"));
                    nc.openDialog();
                    break;
                }
                case R.id.modify_iiv_height: {// 身高

                    // Builds 72 entries. Index 0 is a placeholder and index i maps to i+129 cm,
                    // covering 130 to 200 cm; for example, index 41 is "170cm". The current row
                    // text is matched against this list to get the starting index.
                    String title6 = Utils.getAppString("height");
                    int firstIndex6 = 0;
                    datas = new String[72];
                    datas[0] = Utils.getAppString("select_please");
                    for (int i = 1; i < 72; i++) {
                        datas[i] = new StringBuilder().append((i + 129))
                                .append("cm").toString();
                    }
                    String height = mHeight.getValue();
                    firstIndex6 = WheelMatcher.match(datas, height);
                    // setItemData only changes the row text; mUser.height is set from that text in
                    // submit.
                    setItemData(mHeight, title6, firstIndex6, datas);
                    break;
                }

                case R.id.modify_iiv_weight: {// 体重
                    String title7 = Utils.getAppString("weight");
                    String weight = mWeight.getValue();

                    // Builds 102 entries. Index 0 is a language-dependent placeholder and index i
                    // maps to i+29 kg, covering 30 to 130 kg.
                    datas = new String[102];
                    if (mLanguage.equals("zh")) {
                        datas[0] = "请选择";
                    } else {
                        datas[0] = "select please";
                    }
                    for (int i = 1; i < 102; i++) {
                        datas[i] = new StringBuilder().append(i + 29).append("kg").toString();
                    }
                    int firstIndex7 = WheelMatcher.match(datas, weight);
                    // As with height, only the row changes here; submit parses the weight back out
                    // of the row text.
                    setItemData(mWeight, title7, firstIndex7, datas);

                    break;
                }

                case R.id.match_data_iiv_education: {// 学历
                    String title8 = Utils.getAppString("education");
                    mOneWheelView.setDatas(title8,
                            mUser.education, mDataEducation);
                    mOneWheelView
                            .setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                                @Override
                                public void onConfirm(int index) {
                                    mEducation
                                            .setValue(mDataEducation[index]);
                                    mUser.education = index;
                                }
                            });
                    mOneWheelView.openDialog();
                    break;
                }
                case R.id.match_data_iiv_profession: {// 职业
                    // Profession is chosen in FunctionActivity; request code 486 must match the
                    // check in onActivityResult.
                    startActivityForResult(new Intent(this,
                            FunctionActivity.class), 486);
                    break;
                }
                case R.id.match_data_iiv_salary: {// 月收入
                    String title10 = Utils.getAppString("monthly_income");
                    mOneWheelView.setDatas(title10, mUser.salary, mDataSalary);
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
                }

                case R.id.modify_iiv_constellation: {// 星座
                    String title3 = Utils.getAppString("constellation");
                    int firstIndex3 = mUser.constellation;
                    mOneWheelView.setDatas(title3, firstIndex3,
                            mDataConstellations);
                    mOneWheelView
                            .setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                                @Override
                                public void onConfirm(int index) {
                                    mConstellation
                                            .setValue(mDataConstellations[index]);
                                    mUser.constellation = index;

                                }
                            });
                    mOneWheelView.openDialog();

                    break;
                }
                case R.id.modify_iiv_nation: {// 民族
                    String title3 = Utils.getAppString("nation");
                    int firstIndex3 = mUser.nation;
                    mOneWheelView.setDatas(title3, firstIndex3, mDataNations);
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
                }
                case R.id.modify_iiv_native: {// 籍贯
                    // Uses the two-argument NativeChoice constructor. The callback joins all three
                    // parts with spaces, matching the native-place text built in
                    // setNativeChoiceInfo.
                    NativeChoice nc = new NativeChoice(this, mUser.origin);
                    nc.setOnButtonClickListener(new NativeChoice.OnButtonClickListener() {
                        @Override
                        public void OnButtonClick(String province, String city, String area, int id) {
                            mNative.setValue(new StringBuilder().append(province).append(" ").append(city).append(" ").append(area).toString());
                            mUser.origin = id;
                        }
                    });
                    nc.setTitle(Utils.getAppString("native_place"));
                    nc.openDialog();
                    break;
                }
                case R.id.match_data_iiv_house: {
                    String title11 = Utils.getAppString("housing_situation");
                    mOneWheelView.setDatas(title11, mUser.house, mDataHouse);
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
                }
                case R.id.match_data_iiv_car: {
                    String title12 = Utils.getAppString("car_purcahsing_situation");
                    mOneWheelView.setDatas(title12, mUser.car, mDataCar);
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
                }
                case R.id.match_data_iiv_is_smoke: {
                    String title13 = Utils.getAppString("smoke_or_not");
                    mOneWheelView.setDatas(title13, mUser.isSmoke, mDataSmoke);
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
                }
                case R.id.match_data_iiv_is_drink: {
                    String title14 = Utils.getAppString("drink_or_not");
                    mOneWheelView.setDatas(title14, mUser.isDrink, mDataDrink);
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
                }
                case R.id.match_data_iiv_how_marry: {
                    String title15 = Utils.getAppString("when_to_get_married");
                    mOneWheelView.setDatas(title15, mUser.howMarital, mDataHowMarital);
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
                }

                case R.id.match_data_iiv_is_children: {
                    String title16 = Utils.getAppString("have_child_or_not");
                    mOneWheelView.setDatas(title16, mUser.isChildren, mDataIsChildren);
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
                }
                case R.id.match_data_iiv_is_want_children: {
                    String title16 = Utils.getAppString("want_child_or_not");
                    mOneWheelView.setDatas(title16, mUser.wantChildren, mDataWantChildren);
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
                }


                // Back finishes without sending or saving, so edits made only in mUser and the
                // rows are dropped.
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.iv_right:
                    submit();
                    break;
                // Cancel closes the nickname dialog without touching the row.
                case R.id.dialog_btn_cancel:
                    dialog.dismiss();
                    break;
                // An empty nickname shows a toast and leaves the dialog open. Otherwise only the
                // row changes, and submit copies it into mUser.name.
                case R.id.dialog_btn_confirm:
                    if (TextUtils.isEmpty(mContent.getText().toString())) {
                        ToastUtil.toast(Utils.getAppString("blank_nickname"));
                    } else {
                        mName.setValue(mContent.getText().toString());
                        dialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builder and dialog are created once and reused. The same inflated view is set on every show,
     * so the text field still holds what was typed last time.
     */
    public void setNickname() {
        if (build == null) {
            build = new AlertDialog.Builder(this);
        }
        if (dialog == null) {
            dialog = build.create();
        }
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Generic wheel helper used for height and weight. Its confirm callback writes only the given
     * row, not mUser; the view and datas parameters shadow the same-named fields.
     */
    private void setItemData(final InfoItemView view, String title6,
                             int firstIndex6, final String[] datas) {
        mOneWheelView.setDatas(title6, firstIndex6, datas);
        mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
            @Override
            public void onConfirm(int index) {
                view.setValue(datas[index]);
            }
        });
        mOneWheelView.openDialog();
    }

    // submit user info to the server, save it to db on success
    private void submit() {
        // Copies the fields that live only in the row texts into mUser before sending.
        if (mUser != null) {
            mUser.name = mName.getValue();
            // A birthday never stored keeps its placeholder label, which is not copied.
            if (!mBorn.getValue().equals(Utils.getAppString("please_choose"))) {
                mUser.born = mBorn.getValue();
            }

            String height = mHeight.getValue();
            // Removes the two-character unit suffix, e.g. "65kg" becomes "65", then parses the
            // remainder as an int.
            height = height.substring(0, height.length() - 2);
            mUser.height = Integer.valueOf(height);
            String weight = mWeight.getValue();
            weight = weight.substring(0, weight.length() - 2);
            mUser.weight = Integer.valueOf(weight);

            // The network call runs on the long pool. The same background thread then saves on
            // success, sets the result, posts "main_refresh" to EventBus whatever the outcome, and
            // finishes the activity.
            ThreadManager.getLongPool().execute(new Runnable() {
                @Override
                public void run() {
                    boolean result = UserManager.getInstance().submitUserInfoToServer(mUser);
                    if (result) {
                        mResultCode = 1;
                        save();
                    } else {
                        mResultCode = 2;
                    }
                    setResult(mResultCode, null);
                    EventBus.getDefault().post("main_refresh");
                    finish();
                }
            });
        }
    }

    /**
     * Writes mUser to the local database with the "save" tag, then clears it so a second call does
     * nothing.
     */
    public void save() {

        if (mUser != null) {
            UserDAO.getInstance().updateUser(mUser, "save");
            mUser = null;
        }
    }

    /**
     * Drops references to the profile, the DAO and the option arrays when the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUser != null) {
            mUser = null;
        }
        if (mAreaCodeDAO != null) {
            mAreaCodeDAO = null;
        }
        releaseData();
    }

    /**
     * Clears several of the loaded arrays, the height/weight scratch list and the language code.
     */
    private void releaseData() {
        mDataSex = null;
        mDataConstellations = null;
        mDataNations = null;
        mDataMarital = null;
        datas = null;
        mLanguage = null;
    }

    /**
     * Handles the profession result for request 486 only when the result is RESULT_OK. A missing
     * intent or a missing "isNull" extra (which defaults to true) leaves the profession unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 486 && resultCode == RESULT_OK) {

            if (data == null || data.getBooleanExtra("isNull", true)) {
            } else {
                // The "data" extra holds entries separated by "-", each written as name%id. For
                // example, "Teacher%12" makes the row show "Teacher" and sets mUser.profession to
                // 12.
                String datas[] = data.getStringExtra("data").split("-");
                StringBuilder strName = new StringBuilder();
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < datas.length; i++) {
                    String[] temp = datas[i].split("%");
                    strName.append(new StringBuilder().append(temp[0])
                            .append("-").toString());
                    ids.append(new StringBuilder().append(temp[1]).append("-")
                            .toString());
                }
                // Names are joined with "-" and the text after the last "-" is cut off, which
                // removes the trailing separator added in the loop.
                mProfession.setValue(strName.toString().substring(0,
                        strName.toString().lastIndexOf("-")));
                mUser.profession = Integer.valueOf(ids.toString().substring(0,
                        ids.toString().lastIndexOf("-")));

            }

        }
    }
}
