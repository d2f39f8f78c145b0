/*
 * Shows the signed-in user's own profile page: it fills labelled rows, text sections, two photo
 * strips, the avatar, the score and a version line from the locally stored user record and lookup
 * tables, and keeps them current. onActivityCreated builds the popup, wires listeners, loads the
 * option arrays and draws the data, in that order, then requests profile and score on a pool
 * thread. Replies come back through mHandler messages or EventBus posts, which re-run initData or
 * the gallery updates on the main thread. Edits happen in other activities started for a result,
 * and onActivityResult routes their answers back into the views. The avatar change runs from album
 * or camera, through a crop screen, to a saved path that is shown, stored and broadcast.
 */
package com.dorvito.main.fragment;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvito.R;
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
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.function.photos.BrowserPhotoActivity;
import com.dorvito.function.photos.SimpleGalleryAdapter;
import com.dorvito.function.syspermission.PermissionActivity;
import com.dorvito.function.syspermission.PermissionUtil;
import com.dorvito.main.ClipImageActivity;
import com.dorvito.main.EditModificationActivity;
import com.dorvito.main.EditMonologueActivity;
import com.dorvito.main.LoginActivity;
import com.dorvito.main.MainActivity;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.GalleryDAO;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.Gallery;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.PreferenceUtils;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.NetUtil;
import com.dorvito.util.SortUtils;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.view.InfoItemView;
import com.dorvito.view.TitleView;
import com.dorvito.view.dialogeffects.Effectstype;
import com.dorvito.view.dialogeffects.NiftyDialogBuilder;
import com.dorvito.xmpp.XmppConnection;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick serves every clickable view on the page and in the popup, and dispatches on the view
 * id.
 */
public class PersonalInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult. The
     * monologue, goal and earth editors all share REQUEST_CODE_MONOLOGUE, so their results are
     * handled the same way.
     */
    public static final int REQUEST_CODE_GOAL = 0x03E8;
    public static final int REQUEST_CODE_MONOLOGUE = 0x03E9;
    public static final int REQUEST_CODE_MODIFICATION = 0x03EA;
    public static final int REQUEST_CODE_CRITERIA = 0x03EB;
    public static final int REQUEST_CODE_GALLERY = 0x03EC;
    public static final int REQUEST_CODE_INSIDE_GALLERY = 0x03ED;
    /**
     * Codes for the avatar chain. A camera capture or an album pick is followed by the crop
     * screen, whose answer always arrives under REQUEST_CODE_AVATAR_PREVIEW.
     */
    public static final int REQUEST_CODE_TAKE_PHONE = 0x07D1;
    public static final int REQUEST_CODE_READ_CAMERA_IMAGE = 0x07D2;
    public static final int REQUEST_CODE_AVATAR_PREVIEW = 0x07D3;
    /**
     * Compared with resultCode from the activities that return. 0 equals the platform's cancelled
     * code. 1 is not the platform OK code (-1), so the success branches fire only when an activity
     * returns 1 explicitly. A camera returning -1 simply counts as not cancelled.
     */
    public static final int RESULT_CODE_CAMERA_BACK = 0;
    public static final int RESULT_CODE_SCUCCESS = 1;
    public static final int RESULT_CODE_FAIL = 2;
    public static final String TMP_PATH = "clip_temp.jpg";
    /**
     * The two values that option takes. Comparisons elsewhere use ==, which works because option
     * is only ever assigned these same constant references.
     */
    private static final String UPDATE_OPTION = "update_option";
    private static final String IMAGE_OPTION = "image_option";
    /**
     * String actions matched by pub(String) when they are posted on the default EventBus.
     */
    public static final String MAIN_SET_CENTER = "main_set_center";
    public static final String MAIN_REFRESH = "main_refresh";
    public static final String LOGINED = "logined";
    public static final String UNALLOW = "unallow";
    public static final String LOCKED = "locked";
    public static final String PWD_ERROR = "pwd_error";
    public static final String REFRESH_SCORE = "refresh_score";
    /**
     * openPopupWindow builds a new PopupWindow around the same mPopupView each time. This field
     * therefore holds the most recent instance, and that is the one onClick dismisses.
     */
    PopupWindow mPopup;
    View mPopupView;
    /**
     * Rows of the popup menu. Their texts depend on option, mItem3 always acts as cancel, and
     * mItem4 is hidden in both modes.
     */
    private TextView mItem1;
    private TextView mItem2;
    private TextView mItem3;
    private TextView mItem4;
    /**
     * Localized label arrays filled by initDao. setModification uses each stored user code as an
     * index into the matching array, so initDao must run before the first initData.
     */
    private String[] mDataWantChildren;
    private String[] mDataHowMarital;
    private String[] mDataDrink;
    /**
     * Falls back to "zh" when no language preference is stored and drives every DAO label lookup.
     * The separate language field below has no fallback and is used only for the profession
     * lookup.
     */
    private String mLanguage;
    private String[] mDataConstellations;
    private String[] mDataEducation;
    private String[] mDataSalary;
    private String[] mDataMarital;
    private String[] mDataCountry;
    private String[] mDataIsChildren;
    private String[] mDataHouse;
    private String[] mDataCar;
    private String[] mDataSmoke;
    private String[] mDataNations;
    private String[] mDataSport;
    private String[] mDataMaritals;
    private String[] mDataShape;
    private String[] mDataCharacter;
    private String[] mDataSex;
    private View mRootView;
    /**
     * The host activity's content view, used as the anchor when the popup is shown at the bottom
     * of the screen.
     */
    private View mContentView;
    /**
     * The menu mode the popup is showing. It is set before openPopupWindow and read again when a
     * popup row is clicked, so row meanings always follow the menu opened last.
     */
    private String option = UPDATE_OPTION;
    private TextView mTvGoal;
    private TextView mTvGoalContent;
    private TextView mTvMonologue;
    private TextView mTvMonologueContent;
    private TextView mTvEarth;
    private TextView mTvEarthContent;
    private TextView mTvInfo;
    private ImageView mIvLeft;
    private Button mBtnLogout;
    private Button mBtnChangePwd;
    private ImageView mHeadImg;
    private InfoItemView mName;
    private InfoItemView mLevel;
    private InfoItemView mCenter;
    private ImageView mMore;
    private TextView mTvScore;
    private User mUser;
    private InfoItemView mSex;
    private InfoItemView mArea;
    private InfoItemView mAddress;
    private InfoItemView mShape;
    private InfoItemView mCharacter;
    private InfoItemView mSport;
    private InfoItemView mNationality;
    private InfoItemView mBornAddress;
    private InfoItemView mWorkBornModification;
    private InfoItemView mHeightModification;
    private InfoItemView mWeightModification;
    private InfoItemView mMarriageModification;
    private InfoItemView mConstellation;
    private TextView mTvViptime;
    private TextView mTvVersion;
    private InfoItemView mNation;
    private InfoItemView mNative;
    private InfoItemView mEducation;
    private InfoItemView mProfession;
    private InfoItemView mIsChildren;
    private InfoItemView mCar;
    private InfoItemView mSalary;

    private InfoItemView mHowMarry;
    private InfoItemView mIsSmoke;
    private InfoItemView mHouse;
    private InfoItemView mIsDrink;
    private InfoItemView mWantChildren;
    private String avatarPath;
    /**
     * Read when the fragment is constructed and may be null. setModification passes it to
     * FunctionDAO for the profession name.
     */
    @SuppressWarnings("deprecation")
	private String language = BolaawApplication.sharedPreferences.getString("language", null);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment instance. Changing the preference later does not refresh the
        // label arrays until the fragment is created again.
        mLanguage = BolaawApplication.sharedPreferences.getString("language", "zh");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater);
    }

    /**
     * Registers with EventBus before inflating, so this instance receives events as soon as its
     * view exists. onDestroyView unregisters, which keeps registration balanced when the view is
     * recreated.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private View initView(LayoutInflater inflater) {
        EventBus.getDefault().register(this);
        // Inflated without a parent, so the container does not supply layout parameters for the
        // root view.
        mRootView = inflater.inflate(R.layout.fragment_personl_info, null);
        TitleView titleView = (TitleView) mRootView.findViewById(R.id.titleview_fragment_personal_info);
        // The block below only sets localized captions. Several of these rows are looked up again
        // further down and kept as fields for their values.
        titleView.setTile(Utils.getAppString("tab1"));
        TextView tvGallery = (TextView) mRootView.findViewById(R.id.tv_fragment4_gallery_key);
        tvGallery.setText(Utils.getAppString("gallery"));
        TextView tvInsideStory = (TextView) mRootView.findViewById(R.id.inside_story_gallery_key);
        tvInsideStory.setText(Utils.getAppString("my_inside_story"));
        TextView tv_monologue_key = (TextView) mRootView.findViewById(R.id.tv_monologue_key);
        tv_monologue_key.setText(Utils.getAppString("internal_monologue"));
        TextView tv_goal = (TextView) mRootView.findViewById(R.id.tv_goal);
        tv_goal.setText(Utils.getAppString("my_goal"));
        TextView tv_earth = (TextView) mRootView.findViewById(R.id.tv_earth);
        tv_earth.setText(Utils.getAppString("title_earth"));
        TextView tv_info_key = (TextView) mRootView.findViewById(R.id.tv_info_key);
        tv_info_key.setText(Utils.getAppString("personal_information"));

        InfoItemView iiv_center = (InfoItemView) mRootView.findViewById(R.id.iiv_center);
        iiv_center.setKey(Utils.getAppString("bolaaw_center"));
        InfoItemView iiv_level = (InfoItemView) mRootView.findViewById(R.id.iiv_level);
        iiv_level.setKey(Utils.getAppString("bolaaw_level"));
        InfoItemView modify_iiv_sex = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_sex);
        modify_iiv_sex.setKey(Utils.getAppString("sex"));
        InfoItemView iiv_born_modification = (InfoItemView) mRootView.findViewById(R.id.iiv_born_modification);
        iiv_born_modification.setKey(Utils.getAppString("born"));
        InfoItemView modify_iiv_shape = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_shape);
        modify_iiv_shape.setKey(Utils.getAppString("info_shape"));
        InfoItemView modify_iiv_character = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_character);
        modify_iiv_character.setKey(Utils.getAppString("info_character"));
        InfoItemView modify_iiv_sport = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_sport);
        modify_iiv_sport.setKey(Utils.getAppString("info_sport"));
        InfoItemView iiv_marriage_modification = (InfoItemView) mRootView.findViewById(R.id.iiv_marriage_modification);
        iiv_marriage_modification.setKey(Utils.getAppString("marital"));
        InfoItemView modify_iiv_area = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_area);
        modify_iiv_area.setKey(Utils.getAppString("city"));
        InfoItemView modify_iiv_nationality = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_nationality);
        modify_iiv_nationality.setKey(Utils.getAppString("info_nationality"));
        InfoItemView modify_iiv_born_address = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_born_address);
        modify_iiv_born_address.setKey(Utils.getAppString("info_born_address"));
        InfoItemView modify_iiv_address = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_address);
        modify_iiv_address.setKey(Utils.getAppString("info_address"));
        InfoItemView iiv_height_modification = (InfoItemView) mRootView.findViewById(R.id.iiv_height_modification);
        iiv_height_modification.setKey(Utils.getAppString("height"));
        InfoItemView iiv_weight_modification = (InfoItemView) mRootView.findViewById(R.id.iiv_weight_modification);
        iiv_weight_modification.setKey(Utils.getAppString("weight"));
        InfoItemView match_data_iiv_education = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_education);
        match_data_iiv_education.setKey(Utils.getAppString("education"));
        InfoItemView match_data_iiv_profession = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_profession);
        match_data_iiv_profession.setKey(Utils.getAppString("profession"));
        InfoItemView match_data_iiv_salary = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_salary);
        match_data_iiv_salary.setKey(Utils.getAppString("monthly_income"));
        InfoItemView modify_iiv_constellation = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_constellation);
        modify_iiv_constellation.setKey(Utils.getAppString("constellation"));
        InfoItemView modify_iiv_nation = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_nation);
        modify_iiv_nation.setKey(Utils.getAppString("nation"));
        InfoItemView modify_iiv_native = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_native);
        modify_iiv_native.setKey(Utils.getAppString("native_place"));
        InfoItemView match_data_iiv_house = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_house);
        match_data_iiv_house.setKey(Utils.getAppString("housing_situation"));
        InfoItemView match_data_iiv_car = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_car);
        match_data_iiv_car.setKey(Utils.getAppString("car_purcahsing_situation"));
        InfoItemView match_data_iiv_is_smoke = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_is_smoke);
        match_data_iiv_is_smoke.setKey(Utils.getAppString("smoke_or_not"));
        InfoItemView match_data_iiv_is_drink = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_is_drink);
        match_data_iiv_is_drink.setKey(Utils.getAppString("drink_or_not"));
        InfoItemView match_data_iiv_how_marry = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_how_marry);
        match_data_iiv_how_marry.setKey(Utils.getAppString("when_to_get_married"));
        InfoItemView match_data_iiv_is_children = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_is_children);
        match_data_iiv_is_children.setKey(Utils.getAppString("have_child_or_not"));
        InfoItemView match_data_iiv_is_want_children = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_is_want_children);
        match_data_iiv_is_want_children.setKey(Utils.getAppString("want_child_or_not"));

        mContentView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        ScrollView mSvUserInfo = (ScrollView) mRootView.findViewById(R.id.sv_fragment4_userinfo);
        // Overscroll glow is turned off only on platform levels that have the setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mSvUserInfo.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        }
        mTvInfo = (TextView) mRootView.findViewById(R.id.tv_info_edit);
        mTvMonologue = (TextView) mRootView.findViewById(R.id.tv_monologue_edit);
        mTvGoal = (TextView) mRootView.findViewById(R.id.tv_goal_edit);
        mTvEarth = (TextView) mRootView.findViewById(R.id.tv_earth_edit);

        mMore = (ImageView) mRootView.findViewById(R.id.info_iv_more);
        mIvLeft = (ImageView) mRootView.findViewById(R.id.iv_left);
        // The left title icon gets an image but stays hidden, so its click listener has no visible
        // target.
        mIvLeft.setVisibility(View.GONE);
        mIvLeft.setImageResource(R.drawable.btn_msg_selecot);
        mHeadImg = (ImageView) mRootView.findViewById(R.id.civ_head_img);
        mTvScore = (TextView) mRootView.findViewById(R.id.tv_score);
        mBtnLogout = (Button) mRootView.findViewById(R.id.btn_logout);
        mBtnChangePwd = (Button) mRootView.findViewById(R.id.btn_changePwd);
        mTvViptime = (TextView) mRootView.findViewById(R.id.tv_viptime);
        mTvVersion = (TextView) mRootView.findViewById(R.id.tv_version);
        mTvGalleryEdit = (TextView) mRootView.findViewById(R.id.tv_fragment4_gallery_edit);
        mRvGallery = (RecyclerView) mRootView.findViewById(R.id.rv_fragment4_gallery);
        mTvInsideEdit = (TextView) mRootView.findViewById(R.id.inside_story_gallery_edit);
        // The inside-story edit link is hidden. That gallery can only be opened by tapping one of
        // its thumbnails.
        mTvInsideEdit.setVisibility(View.GONE);
        mRvInside = (RecyclerView) mRootView.findViewById(R.id.inside_story_gallery);

        mTvMonologueContent = (TextView) mRootView.findViewById(R.id.tv_monologue_content);

        mTvGoalContent = (TextView) mRootView.findViewById(R.id.tv_goal_content);
        mTvEarthContent = (TextView) mRootView.findViewById(R.id.tv_earth_content);

        mName = (InfoItemView) mRootView.findViewById(R.id.iiv_nickname);
        mLevel = (InfoItemView) mRootView.findViewById(R.id.iiv_level);
        mCenter = (InfoItemView) mRootView.findViewById(R.id.iiv_center);
        mSex = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_sex);
        mArea = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_area);
        mAddress = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_address);
        mShape = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_shape);
        mCharacter = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_character);
        mSport = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_sport);
        mNationality = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_nationality);
        mBornAddress = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_born_address);
        mWorkBornModification = (InfoItemView) mRootView.findViewById(R.id.iiv_born_modification);
        mHeightModification = (InfoItemView) mRootView.findViewById(R.id.iiv_height_modification);
        mWeightModification = (InfoItemView) mRootView.findViewById(R.id.iiv_weight_modification);
        mMarriageModification = (InfoItemView) mRootView.findViewById(R.id.iiv_marriage_modification);
        mEducation = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_education);
        mProfession = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_profession);
        mSalary = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_salary);
        mConstellation = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_constellation);
        mNation = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_nation);
        mNative = (InfoItemView) mRootView.findViewById(R.id.modify_iiv_native);
        mCar = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_car);
        mHouse = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_house);
        mIsDrink = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_is_drink);
        mIsSmoke = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_is_smoke);
        mIsChildren = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_is_children);
        mWantChildren = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_is_want_children);
        mHowMarry = (InfoItemView) mRootView.findViewById(R.id.match_data_iiv_how_marry);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            initPopupWindowView();
            initListener();
            initDao();
            initData();

            NetUtil.getNowTime();
            // Both server requests run on the long-running pool, off the main thread. The score
            // request receives mHandler so its reply can be posted back, and the handler's case 0
            // writes it into mTvScore.
            ThreadManager.getLongPool().execute(new Runnable() {
                @Override
                public void run() {
                    UserManager.getInstance().getUserInfoFromServer(DorvitoService.USER_NAME, "PersonalInfoFragment_onActivityCreated");
                    UserManager.getInstance().getScoreFromServer(DorvitoService.USER_NAME, mHandler);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every view registered here, including the four popup rows, routes to this fragment's
     * onClick.
     */
    private void initListener() {
        mTvInfo.setOnClickListener(this);
        mTvMonologue.setOnClickListener(this);
        mTvGoal.setOnClickListener(this);
        mTvEarth.setOnClickListener(this);
        mMore.setOnClickListener(this);
        mIvLeft.setOnClickListener(this);
        mHeadImg.setOnClickListener(this);
        mBtnLogout.setOnClickListener(this);
        mBtnChangePwd.setOnClickListener(this);
        mItem1.setOnClickListener(this);
        mItem2.setOnClickListener(this);
        mItem3.setOnClickListener(this);
        mItem4.setOnClickListener(this);
        mTvGalleryEdit.setOnClickListener(this);
        mTvInsideEdit.setOnClickListener(this);
    }

    private void initPopupWindowView() {
        // Inflated once and reused by every PopupWindow that openPopupWindow builds later.
        mPopupView = mActivity.getLayoutInflater().inflate(R.layout.item_pupop_layout, null);
        mItem1 = (TextView) mPopupView.findViewById(R.id.tv_item1);
        mItem2 = (TextView) mPopupView.findViewById(R.id.tv_item2);
        mItem3 = (TextView) mPopupView.findViewById(R.id.tv_item3);
        mItem4 = (TextView) mPopupView.findViewById(R.id.tv_item4);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Each DAO returns the label array for mLanguage. setModification reads position 0 of most of
     * these arrays as "not set" and never shows it.
     */
    private void initDao() {
        mDataSex = SexDAO.getInstance().getDatas(mLanguage);
        mDataShape = ShapeDAO.getInstance().getDatas(mLanguage);
        mDataCharacter = CharacterDAO.getInstance().getDatas(mLanguage);
        mDataSport = SportDAO.getInstance().getDatas(mLanguage);
        mDataCountry = CountryDAO.getInstance().getDatas(mLanguage);
        mDataMaritals = MaritalDAO.getInstance().getDatas(mLanguage);
        mDataConstellations = ConstellationDAO.getInstance().getDatas(mLanguage);
        mDataNations = NationDAO.getInstance().getDatas(mLanguage);
        mDataNations = NationDAO.getInstance().getDatas(mLanguage);
        mDataSalary = MonthlyDAO.getInstance().getDatas(mLanguage);
        mDataHouse = HouseDAO.getInstance().getDatas(mLanguage);
        mDataCar = CarDAO.getInstance().getDatas(mLanguage);
        mDataIsChildren = HaveChildrenDAO.getInstance().getDatas(mLanguage);
        mDataDrink = DrinkDAO.getInstance().getDatas(mLanguage);
        mDataEducation = EducationDAO.getInstance().getDatas(mLanguage);
        mDataHowMarital = HowMaritalDAO.getInstance().getDatas(mLanguage);
        mDataSmoke = SmokeDAO.getInstance().getDatas(mLanguage);
        mDataWantChildren = WantChildrenDAO.getInstance().getDatas(mLanguage);
    }

    @SuppressWarnings("deprecation")
	private void initData() {
        mUser = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
        if (mUser != null) {
            setGallery();
            setInsideGallery();
            setMonologueContent();
            setModification();
            setAvatar();
        }
        // The version line is "v" plus localVersion, then an optional localized test label in
        // parentheses, then the build date in parentheses. If getAppBuildTime fails, the last pair
        // of parentheses is empty.
        String version_content = "v" + MainActivity.localVersion;
        if (Const.isTestVersion) {
            version_content += " (" + Utils.getAppString("test_version") + ")";
        }
        version_content += " (" + getAppBuildTime() + ")";
        mTvVersion.setText(version_content);
        if (mUser != null) {
            mTvScore.setText(mUser.score + "");
        }
    }

    /**
     * Derives a build date from the timestamp stored for META-INF/MANIFEST.MF inside the installed
     * package file and formats it as eight digits: year, month, day. Any failure returns the empty
     * string, including a missing entry whose null then throws. The zip file is closed in finally
     * whether or not reading worked.
     */
    private String getAppBuildTime() {
        String result = "";
        ZipFile zf = null;
        try {
            ApplicationInfo ai = Utils.getContext().getPackageManager().getApplicationInfo(
                    Utils.getContext().getPackageName(), 0);
            zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("META-INF/MANIFEST.MF");
            long time = ze.getTime();
            SimpleDateFormat formatter = (SimpleDateFormat) SimpleDateFormat.getInstance();
            formatter.applyPattern("yyyyMMdd");
            result = formatter.format(new Date(time));
        } catch (Exception e) {
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Gallery state. mDataGallery holds one cover item per title group of type 0 photos.
     * mDataInside holds type 1 items with runs of equal titles collapsed. The adapters are rebuilt
     * by setGallery and setInsideGallery and refilled by the two update methods.
     */
    private RecyclerView mRvGallery;
    private TextView mTvGalleryEdit;
    private TextView mTvInsideEdit;
    private RecyclerView mRvInside;
    private ArrayList<Gallery> mDataGallery;
    private ArrayList<Gallery> mDataInside;
    private SimpleGalleryAdapter mGalleryAdapter;
    private SimpleGalleryAdapter mInsideAdapter;
    /**
     * 服务器获取相册数据
     */
    private void getGalleryFromServer() {
        // The request runs on the pool. mHandler is passed so a result can be posted back, and the
        // handler's case 444 reloads both galleries from GalleryDAO.
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                UserManager.getInstance().getGalleryFromServer(DorvitoService.USER_NAME, mHandler, true);
            }
        });
    }

    /**
     * 设置相册adapter
     */
    private void setGallery() {

        // Builds a horizontal, fixed-size strip and an adapter, fills it through updateGallery,
        // and then asks the server for photos only when the isLogin preference is true. initData
        // calls this every time, so each reload starts another fetch. Message 444 calls only the
        // update methods, not initData, so the fetch does not trigger itself again.
        mRvGallery.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvGallery.setLayoutManager(linearLayoutManager);
        mGalleryAdapter = new SimpleGalleryAdapter(mActivity, mDataGallery);
        mGalleryAdapter.setOnItemClickListenner(new SimpleGalleryAdapter.OnItemClickListenner() {
            @Override
            public void onItemClick(View view, int position) {
                // Any thumbnail opens the whole type 0 browser. The tapped position is not passed
                // on.
                startActivityForResult(intentMatch(REQUEST_CODE_GALLERY), REQUEST_CODE_GALLERY);
            }
        });
        updateGallery();
        boolean isLogin = PreferenceUtils.getPrefBoolean(mActivity, "isLogin", false);
        if (isLogin) {
            getGalleryFromServer();
        }
    }

    /**
     * 更新相册数据
     */
    private void updateGallery() {
        mDataGallery = null;
        if (mDataGallery == null) {
            mDataGallery = new ArrayList<Gallery>();
        }
        List<Gallery> listTmp;
        List<ArrayList<Gallery>> imagesList = new ArrayList<ArrayList<Gallery>>();
        ArrayList<Gallery> datas = GalleryDAO.getInstance().findAll(DorvitoService.USER_NAME, 0);
        boolean isHasTitle = false;
        // Groups type 0 photos by title. An item whose title is empty or the literal text "null"
        // always starts its own group. A titled item is appended to every existing group whose
        // first item has the same title, and starts a new group only when none matched. Example:
        // titles "x", "", "x" give the groups [x, x] and [""], which means two covers.
        for (int i = 0; i < datas.size(); i++) {
            Gallery item = datas.get(i);
            if (TextUtils.isEmpty(item.title) || item.title.equals("null")) {
                isHasTitle = false;
            } else {
                for (int j = 0; j < imagesList.size(); j++) {
                    ArrayList<Gallery> itemList = imagesList.get(j);
                    if (itemList.get(0).title.equals(item.title)) {
                        imagesList.get(j).add(item);
                        isHasTitle = true;
                    }
                }
            }
            if (!isHasTitle) {
                ArrayList<Gallery> subList = new ArrayList<>();
                subList.add(item);
                imagesList.add(subList);
            }
            // Cleared so the check for the next item starts without a match.
            isHasTitle = false;
        }
        // Groups are ordered with storySort. Each group is then sorted with storyImgSort, and only
        // its first element becomes the thumbnail. Every group has at least one item, so get(0) is
        // always valid.
        Collections.sort(imagesList, SortUtils.storySort);
        for (int m = 0; m < imagesList.size(); m++) {
            listTmp = imagesList.get(m);
            Collections.sort(listTmp, SortUtils.storyImgSort);
            mDataGallery.add(listTmp.get(0));
        }
        // The same adapter instance is set again after updateData, which makes the RecyclerView
        // lay out the new list from the beginning.
        mGalleryAdapter.updateData(mDataGallery);
        mRvGallery.setAdapter(mGalleryAdapter);

    }

    /**
     * 实体相册加载
     */
    private void setInsideGallery() {
        mRvInside.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvInside.setLayoutManager(linearLayoutManager);
        mInsideAdapter = new SimpleGalleryAdapter(mActivity, mDataInside);
        mInsideAdapter.setOnItemClickListenner(new SimpleGalleryAdapter.OnItemClickListenner() {
            @Override
            public void onItemClick(View view, int position) {
                // Like the type 0 strip, any tap opens the full type 1 browser.
                startActivityForResult(intentMatch(REQUEST_CODE_INSIDE_GALLERY), REQUEST_CODE_INSIDE_GALLERY);
            }
        });
        updateInsideGallery();
    }

    /**
     * 实体数据 更新
     */
    private void updateInsideGallery() {
        // Keeps every untitled item, and keeps a titled item only when its title differs from the
        // previous item's title, so only adjacent equal titles collapse. Example: titles "a", "a",
        // "", "a" keep the first, third and fourth items, because the empty title resets the
        // comparison. Order comes straight from the DAO, with no sorting.
        List<Gallery> tmpDataInside = GalleryDAO.getInstance().findAll(DorvitoService.USER_NAME, 1);
        mDataInside = null;
        if (mDataInside == null) {
            mDataInside = new ArrayList<Gallery>();
        }
        String tmpTitle = "";
        for (Gallery item : tmpDataInside) {
            if (TextUtils.isEmpty(item.title) || item.title.equals("null")) {
                mDataInside.add(item);
            } else if (!tmpTitle.equals(item.title)) {
                mDataInside.add(item);
            }
            tmpTitle = item.title;
        }
        mInsideAdapter.updateData(mDataInside);
        mRvInside.setAdapter(mInsideAdapter);
    }

    /**
     * 头像设置
     */
    private void setAvatar() {
        // Returns without loading anything when the stored avatar is empty, so the head image
        // keeps what it showed before. Otherwise it appends the stored avatar path to a fixed base
        // address and loads the image with the shared display options.
        if (mUser != null) {
            if (TextUtils.isEmpty(mUser.avatar)) {
                return;
            } else {
                avatarPath = mUser.avatar;
            }
        }
        ImageLoader.getInstance().displayImage("http://app.appsite.example/images" + mUser.avatar, mHeadImg, BolaawApplication.initOptions());
    }

    /**
     * Gives each row a localized label, a raw value or "-". Most coded fields treat 0 as unset and
     * any code past the end of its array as unknown. Sex and marital status accept 0 as a real
     * index. Example: shape 3 with five shape labels shows mDataShape[3], while shape 5 shows "-".
     */
    private void setModification() {
        if (TextUtils.isEmpty(mUser.name)) {
            mName.setValue("-");
        } else {
            mName.setValue(mUser.name);
        }

        // The centre name comes from the XMPP room lookup by centerid, and an empty result shows
        // "-". The MAIN_SET_CENTER event repeats this lookup on its own.
        String centerName = XmppConnection.getInstance().getRoomNaturalName(mUser.centerid);
        if (TextUtils.isEmpty(centerName)) {
            mCenter.setValue("-");
        } else {
            mCenter.setValue(centerName);
        }
        mLevel.setValue(mUser.level + "");
        if (mDataSex.length > 0 && mDataSex.length > mUser.sex) {
            mSex.setValue(mDataSex[mUser.sex]);
        } else {
            mSex.setValue("-");
        }
        // City is always resolved through getCity. Address, birthplace and origin treat 0 as unset
        // and resolve through getCity only when they are non-zero.
        mArea.setValue(getCity(Integer.valueOf(mUser.city)));
        if (mUser.address == 0) {
            mAddress.setValue("-");
        } else {
            mAddress.setValue(getCity(mUser.address));
        }
        if (mUser.shape == 0) {
            mShape.setValue("-");
        } else if (mDataShape.length > 0 && mDataShape.length > mUser.shape) {
            mShape.setValue(mDataShape[mUser.shape]);
        } else {
            mShape.setValue("-");
        }

        if (mUser.character == 0) {
            mCharacter.setValue("-");
        } else if (mDataCharacter.length > 0 && mDataCharacter.length > mUser.character) {
            mCharacter.setValue(mDataCharacter[mUser.character]);
        } else {
            mCharacter.setValue("-");
        }

        if (mUser.sport == 0) {
            mSport.setValue("-");
        } else if (mDataSport.length > 0 && mDataSport.length > mUser.sport) {
            mSport.setValue(mDataSport[mUser.sport]);
        } else {
            mSport.setValue("-");
        }

        if (mUser.country == 0) {
            mNationality.setValue("-");
        } else if (mDataCountry.length > 0 && mDataCountry.length > mUser.country) {
            mNationality.setValue(mDataCountry[mUser.country]);
        } else {
            mNationality.setValue("-");
        }

        if (mUser.born_address == 0) {
            mBornAddress.setValue("-");
        } else {
            mBornAddress.setValue(getCity(mUser.born_address));
        }
        if (TextUtils.isEmpty(mUser.born)) {
            mWorkBornModification.setValue("-");
        } else {
            mWorkBornModification.setValue(mUser.born);
        }
        // Height and weight are printed with their unit suffix even when the value is 0, for
        // example "0cm".
        mHeightModification.setValue(mUser.height + "cm");
        mWeightModification.setValue(mUser.weight + "kg");
        if (mDataMaritals.length > 0 && mDataMaritals.length > mUser.marital) {
            mMarriageModification.setValue(mDataMaritals[mUser.marital]);
        } else {
            mMarriageModification.setValue("-");
        }
        // Only levels 10, 0 and 2 map to a label. Any other level leaves mTvViptime with its
        // layout text or the text from an earlier run.
        int vipLevel = UserManager.getInstance().getVipLevel(mUser);
        if (vipLevel == 10) {
            mTvViptime.setText(Utils.getAppString("administrator"));
        } else if (vipLevel == 0) {
            mTvViptime.setText(Utils.getAppString("not_yet_vip"));
        } else if (vipLevel == 2) {
            mTvViptime.setText(Utils.getAppString("out_time_vip"));
        }
        if (mUser.constellation == 0 || mDataConstellations.length <= mUser.constellation) {
            mConstellation.setValue("-");
        } else {
            mConstellation.setValue(mDataConstellations[mUser.constellation]);
        }
        if (mUser.nation == 0 || mDataNations.length <= mUser.nation) {
            mNation.setValue("-");
        } else {
            mNation.setValue(mDataNations[mUser.nation]);
        }

        if (mUser.origin == 0) {
            mNative.setValue("-");
        } else {
            mNative.setValue(getCity(mUser.origin));
        }

        // Education has no "-" fallback. An out-of-range code leaves the row's previous value, and
        // code 0 is shown as an ordinary label.
        if (mDataEducation.length > mUser.education) {
            mEducation.setValue(mDataEducation[mUser.education]);
        }

        // Profession 0 shows the localized "please choose" prompt rather than "-". Other codes are
        // turned into strings and looked up through FunctionDAO.
        if (mUser.profession == 0) {
            mProfession.setValue(Utils.getAppString("please_choose"));
        } else {
            mProfession.setValue(FunctionDAO.getInstance().getFunctionsForId(mUser.profession + "", language));
        }
        if (mUser.salary == 0 || mDataSalary.length <= mUser.salary) {
            mSalary.setValue("-");
        } else {
            mSalary.setValue(mDataSalary[mUser.salary]);
        }
        if (mUser.house == 0 || mDataHouse.length <= mUser.house) {
            mHouse.setValue("-");
        } else {
            mHouse.setValue(mDataHouse[mUser.house]);
        }
        if (mUser.car == 0 || mDataCar.length <= mUser.car) {
            mCar.setValue("-");
        } else {
            mCar.setValue(mDataCar[mUser.car]);
        }
        if (mUser.isSmoke == 0 || mDataSmoke.length <= mUser.isSmoke) {
            mIsSmoke.setValue("-");
        } else {
            mIsSmoke.setValue(mDataSmoke[mUser.isSmoke]);
        }
        if (mUser.isDrink == 0 || mDataDrink.length <= mUser.isDrink) {
            mIsDrink.setValue("-");
        } else {
            mIsDrink.setValue(mDataDrink[mUser.isDrink]);
        }
        if (mUser.howMarital == 0 || mDataHowMarital.length <= mUser.howMarital) {
            mHowMarry.setValue("-");
        } else {
            mHowMarry.setValue(mDataHowMarital[mUser.howMarital]);
        }
        if (mUser.isChildren == 0 || mDataIsChildren.length <= mUser.isChildren) {
            mIsChildren.setValue("-");
        } else {
            mIsChildren.setValue(mDataIsChildren[mUser.isChildren]);
        }
        if (mUser.wantChildren == 0 || mDataWantChildren.length <= mUser.wantChildren) {
            mWantChildren.setValue("-");
        } else {
            mWantChildren.setValue(mDataWantChildren[mUser.wantChildren]);
        }
    }


    /**
     * Loads the area row by id, then the province name from its pid and the city name from pid and
     * mid. If both names are empty, the result is the area name alone. Otherwise it is the
     * province followed by the city and area, each with a leading space, when they are non-empty.
     * Example: province "P", empty city and area "A" give "P A". The area text always comes from
     * area_zh, whatever the language.
     */
    private String getCity(int cityId) {
        Area mAreaWork = AreaCodeDAO.getInstance().queryAreaById(cityId);
        String province = AreaCodeDAO.getInstance().queryProvinceById(mAreaWork.pid);
        String city = AreaCodeDAO.getInstance().queryCityById(mAreaWork.pid, mAreaWork.mid);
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
     * Each of the three sections treats the literal text "null" the same as an empty value and
     * clears its view.
     */
    private void setMonologueContent() {
        //独白内容
        if (TextUtils.isEmpty(mUser.intro) || mUser.intro.equals("null")) {
            mTvMonologueContent.setText("");
        } else {
            mTvMonologueContent.setText(mUser.intro);
        }
        //目标内容
        if (TextUtils.isEmpty(mUser.goal) || mUser.goal.equals("null")) {
            mTvGoalContent.setText("");
        } else {
            mTvGoalContent.setText(mUser.goal);
        }
        //为地球做些什么
        if (TextUtils.isEmpty(mUser.whatdo) || mUser.whatdo.equals("null")) {
            mTvEarthContent.setText("");
        } else {
            mTvEarthContent.setText(mUser.whatdo);
        }
    }

    /**
     * Time of the last accepted click, used by onClick to drop rapid repeats. It starts at 0, so
     * the first click always passes.
     */
    private long mCurrent;

    @Override
    public void onClick(View v) {
        // Drops clicks that come within 500 ms of the last accepted one. Example: with a click
        // accepted at t=1000, a click at t=1300 is ignored (300 < 500), and one at t=1600 is
        // accepted (600 ≥ 500), which moves mCurrent to 1600.
        if (System.currentTimeMillis() - mCurrent < 500) {
            return;
        } else {
            mCurrent = System.currentTimeMillis();
        }
        Intent intent = new Intent();
        Intent goalIntent;
        Intent earthIntent;
        switch (v.getId()) {
            // The head image opens the popup in image mode (album or camera). The more icon opens
            // it in update mode (edit profile or monologue).
            case R.id.civ_head_img:
                option = IMAGE_OPTION;
                openPopupWindow(option);
                break;
            case R.id.info_iv_more:
                option = UPDATE_OPTION;
                openPopupWindow(option);
                break;
            case R.id.tv_fragment4_gallery_edit:
                startActivityForResult(intentMatch(REQUEST_CODE_GALLERY), REQUEST_CODE_GALLERY);
                break;
            case R.id.inside_story_gallery_edit:
                startActivityForResult(intentMatch(REQUEST_CODE_INSIDE_GALLERY), REQUEST_CODE_INSIDE_GALLERY);
                break;
            // The three text sections share EditMonologueActivity and REQUEST_CODE_MONOLOGUE. Only
            // the "type" extra, 1, 2 or 3, tells them apart.
            case R.id.tv_monologue_edit:
                intent.setClass(mActivity, EditMonologueActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, REQUEST_CODE_MONOLOGUE);
                break;
            case R.id.tv_goal_edit:
                goalIntent = new Intent();
                goalIntent.setClass(mActivity, EditMonologueActivity.class);
                goalIntent.putExtra("type", 2);
                startActivityForResult(goalIntent, REQUEST_CODE_MONOLOGUE);
                break;
            case R.id.tv_earth_edit:
                earthIntent = new Intent();
                earthIntent.setClass(mActivity, EditMonologueActivity.class);
                earthIntent.putExtra("type", 3);
                startActivityForResult(earthIntent, REQUEST_CODE_MONOLOGUE);
                break;
            case R.id.tv_info_edit:
                startActivityForResult(intentMatch(REQUEST_CODE_MODIFICATION), REQUEST_CODE_MODIFICATION);
                break;
            case R.id.btn_changePwd:
                showChangePwdDialog(Utils.getAppString("job_verify__password"));
                break;
            case R.id.btn_logout:
                logout();
                break;
            // Popup rows take their meaning from the option stored when the popup opened. Each
            // branch starts its next step and then dismisses the popup. Rows three and four only
            // dismiss it.
            case R.id.tv_item1:
                if (option == UPDATE_OPTION) {
                    startActivityForResult(intentMatch(REQUEST_CODE_MODIFICATION), REQUEST_CODE_MODIFICATION);
                } else {
                    startAlbum();
                }
                mPopup.dismiss();
                break;
            case R.id.tv_item2:
                if (option == UPDATE_OPTION) {
                    startActivityForResult(new Intent(mActivity, EditMonologueActivity.class).putExtra("type", 1), REQUEST_CODE_MONOLOGUE);
                } else {
                    setCameraData();
                }
                mPopup.dismiss();
                break;
            case R.id.tv_item3:

                mPopup.dismiss();
                break;
            case R.id.tv_item4:
                mPopup.dismiss();
                break;
        }
    }

    /**
     * True while the password dialog is in its verify step and false in its new-password step. The
     * confirm button reads it when clicked, not when the dialog is built.
     */
    private boolean isCheck;

    /**
     * The mode is chosen by comparing the title with the localized new-password string, and any
     * other title means verify. Input is masked as a password. Confirming with empty text keeps
     * the dialog open and shows a toast. Otherwise the text goes to checkPwd and the dialog
     * closes.
     */
    private void showChangePwdDialog(String title) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_aty_main_edttext, null);
        final EditText edtText1 = (EditText) view.findViewById(R.id.edtText1);
        edtText1.setHint(Utils.getAppString("job_please_enter_the_content"));
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(mContext, true);
        edtText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (title.equals(Utils.getAppString("job_new_pwd"))) {
            isCheck = false;
        } else {
            isCheck = true;
        }
        dialogBuilder
                .withTitle(title)
                .withTitleColor("#FFFFFF")
                .withDividerColor("#11000000")
                .withMessageColor("#FFFFFF")
                .withEffect(Effectstype.Slidetop)
                .withDuration(300)
                .withDialogColor("#ff3E76D8")
                .setCustomView(view, mContext)
                .withButton1Text(Utils.getAppString("cancel"))
                .withButton2Text(Utils.getAppString("sure"))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(edtText1.getText())) {
                            checkPwd(edtText1.getText().toString(), isCheck);

                            dialogBuilder.dismiss();
                        } else {
                            ToastUtil.showShortToast(mContext, Utils.getAppString("job_please_enter_the_profile"));
                        }

                    }
                });
        dialogBuilder.show();
    }

    /**
     * Works on a pool thread and posts all UI changes through runOnUiThread. In verify mode it
     * compares the input with the in-memory Const.PWD, and a match opens a second dialog in
     * new-password mode. In change mode it calls changPwd on the XMPP connection. On success it
     * stores the new value in the "password" preference and in Const.PWD, so later checks compare
     * against it. isCheck goes back to true whether or not the change worked.
     */
    private void checkPwd(final String pwd, final boolean check) {
        ThreadManager.getLongPool().execute(new Runnable() {

            @Override
            public void run() {
                if (check) {
                    final boolean result;
                    if (pwd.equals(Const.PWD)) {
                        result = true;
                    } else {
                        result = false;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result) {
                                showChangePwdDialog(Utils.getAppString("job_new_pwd"));
                            } else {
                                ToastUtil.showShortToast(mContext, Utils.getAppString("job_pasword_error"));
                            }
                        }
                    });

                } else {
                    final boolean result = XmppConnection.getInstance().changPwd(pwd);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String str = "";
                            if (result) {
                                str = Utils.getAppString("job_successful_modification");
                                PreferenceUtils.setPrefString(mContext, "password", pwd);
                                Const.PWD = pwd;
                            } else {
                                str = Utils.getAppString("job_modify_failed");
                            }
                            ToastUtil.showShortToast(mContext, str);
                            isCheck = true;
                        }
                    });
                }
            }
        });
    }

    /**
     * 打开相册
     */
    private void startAlbum() {
        // After storage permission is granted, it opens a chooser over an image GET_CONTENT
        // intent, with ACTION_PICK on external images offered as an extra option. The result comes
        // back under REQUEST_CODE_READ_CAMERA_IMAGE. If no activity can handle the chooser, the
        // exception is printed and nothing opens.
        PermissionUtil.checkPermission(mActivity, PermissionUtil.WRITE_SD_CARD_PERMISSIONS,
                new PermissionUtil.permissionInterface() {
                    @Override
                    public void success() {
                        try {
                            // Load image from gallery
                            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            getIntent.setType("image/*");

                            Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            pickIntent.setType("image/*");

                            Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

                            startActivityForResult(chooserIntent, REQUEST_CODE_READ_CAMERA_IMAGE);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(List<String> permission) {
                        Intent intent = new Intent(mActivity, PermissionActivity.class);
                        intent.putExtra("permission", permission.toArray(new String[permission.size()]));
                        startActivity(intent);
                    }
                });
    }

    /**
     * Needs both camera and storage permission. On a device without the camera feature, nothing
     * happens at all. The photo is written to the file from ImageUtils.getClipDir, which is the
     * same path onActivityResult later hands to the crop screen.
     */
    private void setCameraData() {
        PermissionUtil.checkPermission(mActivity, PermissionUtil.CAMERA_AND_WRITE,
                new PermissionUtil.permissionInterface() {
                    @Override
                    public void success() {
                        // retrieving photos from camera
                        if (mActivity.getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_CAMERA)) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtils.getClipDir()));
                            startActivityForResult(intent, REQUEST_CODE_TAKE_PHONE);
                        }
                    }

                    @Override
                    public void fail(List<String> permission) {
                        Intent intent = new Intent(mActivity, PermissionActivity.class);
                        intent.putExtra("permission", permission.toArray(new String[permission.size()]));
                        startActivity(intent);
                    }
                });
    }

    /**
     * Ends the session through UserManager. It opens the login screen only when the service is not
     * flagged as background, and always finishes the host activity.
     */
    private void logout() {
        UserManager.getInstance().logout(mActivity);
        if (!DorvitoService.isBackground) {
            startActivity(new Intent(mActivity, LoginActivity.class));
        }
        mActivity.finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_MONOLOGUE:
                resultMatch(requestCode, resultCode, data);
                break;
            case REQUEST_CODE_MODIFICATION:
                resultMatch(requestCode, resultCode, data);
                break;
            case REQUEST_CODE_CRITERIA:
                resultMatch(requestCode, resultCode, data);
                break;
            case REQUEST_CODE_GALLERY:
                updateGallery();
                break;
            case REQUEST_CODE_INSIDE_GALLERY:
                updateInsideGallery();
                break;
            case REQUEST_CODE_TAKE_PHONE:
                // 0 (cancelled) stops here. Any other code, including the platform's -1 OK, sends
                // the captured clip file to the crop screen.
                if (resultCode == RESULT_CODE_CAMERA_BACK) {
                    return;
                } else {
                    startCropImageActivity(ImageUtils.getClipDir().toString(), REQUEST_CODE_TAKE_PHONE);
                }
                break;
            case REQUEST_CODE_READ_CAMERA_IMAGE:
                // A missing intent or URI shows a fixed toast and stops. The path is taken from
                // the URI itself for no scheme or the file scheme, and resolved through
                // ImageUtils.getRealPathFromUri for the content scheme. Any other scheme leaves
                // imgPath null.
                if (resultCode != RESULT_CODE_CAMERA_BACK) {
                    if (data == null) {
                        ToastUtil.toast("相片返回错误");
                        break;
                    }
                    Uri uri = data.getData();
                    if (uri == null) {
                        ToastUtil.toast("相片路径为空");
                        break;
                    }

                    String scheme = uri.getScheme();
                    String imgPath = null;
                    if (scheme == null)
                        imgPath = uri.getPath();
                    else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                        imgPath = uri.getPath();
                    } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                        imgPath = ImageUtils.getRealPathFromUri(getActivity(), uri);
                    }
                    // Album picks are also tagged REQUEST_CODE_TAKE_PHONE, so the crop screen
                    // receives the same requestcode extra for both sources.
                    startCropImageActivity(imgPath, REQUEST_CODE_TAKE_PHONE);
                }
                break;
            case REQUEST_CODE_AVATAR_PREVIEW:
                resultMatch(requestCode, resultCode, data);
                break;
        }
    }


    /**
     * 打开编辑资料或更换头像的选项弹窗
     */
    private void openPopupWindow(String option) {
        // Sets row texts for the mode, then shows a new full-width, content-height popup at the
        // bottom centre of the content view. The popup is focusable, closes on outside touch, and
        // has a grey background.
        if (option == UPDATE_OPTION) {
            mItem1.setText(Utils.getAppString("edit_personal_information"));
            mItem2.setText(Utils.getAppString("edit_internal_monologue"));
            mItem3.setText(Utils.getAppString("cancel"));
            mItem4.setVisibility(View.GONE);
        } else {
            mItem4.setVisibility(View.GONE);
            mItem1.setText(Utils.getAppString("ulbum_option"));
            mItem2.setText(Utils.getAppString("take_photo"));
            mItem3.setText(Utils.getAppString("cancel"));
        }
        mPopup = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setOutsideTouchable(true);
        mPopup.setFocusable(true);
        mPopup.setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#A3A3A3"));
        mPopup.setBackgroundDrawable(dw);
        mPopup.showAtLocation(mContentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

    }

    /**
     * intentMatch:获取跳转后的intent
     */
    public Intent intentMatch(int requestCode) {
        // Always adds the username extra. The modification code targets EditModificationActivity.
        // The two gallery codes target BrowserPhotoActivity with photo_type "0" or "1", matching
        // the types 0 and 1 that the update methods query. Any other code returns an intent with
        // no target class.
        Intent i = new Intent();
        i.putExtra("username", DorvitoService.USER_NAME);
        if (requestCode == REQUEST_CODE_MODIFICATION) {
            i.setClass(mActivity, EditModificationActivity.class);
        } else if (requestCode == REQUEST_CODE_GALLERY) {
            i.putExtra("photo_type", "0");
            i.setClass(mActivity, BrowserPhotoActivity.class);
        } else if (requestCode == REQUEST_CODE_INSIDE_GALLERY) {
            i.putExtra("photo_type", "1");
            i.setClass(mActivity, BrowserPhotoActivity.class);
        }
        return i;
    }


    /**
     * resultMatch:匹配结果
     */
    public void resultMatch(int requestCode, int resultCode, Intent data) {
        // Text extras are read only when data is present and may still be null. A successful
        // monologue reloads the user from the DAO and redraws the three sections. A successful
        // crop reads "path" from data. RESULT_CODE_FAIL shows the failure toast for any request.
        String intro = "";
        String goal = "";
        String whatdo = "";
        if (data != null) {
            intro = data.getStringExtra("intro");
            goal = data.getStringExtra("goal");
            whatdo = data.getStringExtra("whatdo");
        }
        if (requestCode == REQUEST_CODE_MONOLOGUE && resultCode == RESULT_CODE_SCUCCESS) {
            mUser = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
            setMonologueContent();
            ToastUtil.toast(Utils.getAppString("toast_save_successful"));
        } else if (requestCode == REQUEST_CODE_AVATAR_PREVIEW && resultCode == RESULT_CODE_SCUCCESS) {
            // 头像保存成功,更新
            String avatarPath = data.getStringExtra("path");
            updateAvatar(avatarPath);
        } else if (resultCode == RESULT_CODE_FAIL) {
            //保存失败
            ToastUtil.toast(Utils.getAppString("toast_save_failed"));
        }
        // Whatever the codes were, any non-empty intro, goal or whatdo extra then overwrites its
        // text view directly.
        if (intro != null && !intro.equals("")) {
            mTvMonologueContent.setText(intro);
        }
        if (goal != null && !goal.equals("")) {
            mTvGoalContent.setText(goal);
        }
        if (whatdo != null && !whatdo.equals("")) {
            mTvEarthContent.setText(whatdo);
        }
    }

    /**
     * Shows the new avatar from the shared base address, stores the path through UserDAO, and
     * posts "action_updata_user_head" as a string event. No branch of this fragment's pub matches
     * that string, so the post is for other subscribers.
     */
    private void updateAvatar(String avatarPath) {
        ImageLoader.getInstance().displayImage("http://app.appsite.example/images" + avatarPath, mHeadImg, BolaawApplication.initOptions());
        UserDAO.getInstance().updateAvatar(avatarPath);
        //更新头像
        EventBus.getDefault().post("action_updata_user_head");
    }

    /**
     * Passes the image path and the originating request code to ClipImageActivity. Its answer
     * always returns under REQUEST_CODE_AVATAR_PREVIEW and is handled by resultMatch.
     */
    private void startCropImageActivity(String path, int requestCode) {
        Intent intent = new Intent(mActivity, ClipImageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("requestcode", requestCode);
        startActivityForResult(intent, REQUEST_CODE_AVATAR_PREVIEW);
    }

    /**
     * 获取真实路径
     */
    public String getFilePath(Uri mUri) {
        // Uses the URI path directly for the "file" scheme and otherwise queries the content
        // resolver. A FileNotFoundException leaves the result null.
        String s = null;
        try {
            s = mUri.getScheme().equals("file") ? mUri.getPath()
                    : getFilePathByUri(mUri);
        } catch (FileNotFoundException e) {
        }
        return s;
    }

    /**
     * Reads the second column (index 1) of the first row as the file path, and closes the cursor
     * before returning.
     */
    private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
        Cursor cursor = mActivity.getContentResolver().query(mUri,
                null, null, null, null);
        cursor.moveToFirst();
        String url = cursor.getString(1); //图片文件路径
        cursor.close();
        return url;
    }

    /**
     * Delivered on the main thread because of ThreadMode.MAIN, so every branch may touch views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pub(String action) {
        if (action.equals(MAIN_SET_CENTER)) {
            if (mUser != null) {
                String centerName = XmppConnection.getInstance().getRoomNaturalName(mUser.centerid);
                if (TextUtils.isEmpty(centerName)) {
                    mCenter.setValue("-");
                } else {
                    mCenter.setValue(centerName);
                }
            }
        } else if (action.equals(MAIN_REFRESH)) {
            // Redraws from the local record and then shows the save-success toast.
            initData();
            ToastUtil.toast(Utils.getAppString("toast_save_successful"));
        } else if (action.equals("action_change_user_suss")) {
            //重新 查找user 更新用户信息
            initData();
            //重新获取自己的 用户信息
            NetUtil.getNowTime();
            ThreadManager.getLongPool().execute(new Runnable() {
                @Override
                public void run() {
                    UserManager.getInstance().getUserInfoFromServer(DorvitoService.USER_NAME, "PersonalInfoFragment_pub");
                }
            });
        } else if (action.equals(LOGINED)) {
        } else if (action.equals(UNALLOW)) {
        } else if (action.equals(LOCKED)) {
        } else if (action.equals(PWD_ERROR)) {
            // Shows the login-failed toast, then logs out, which finishes the host activity.
            ToastUtil.showShortToast(mContext, Utils.getAppString("toast_login_failed"));
            logout();
        } else if (action.equals(1)) {
            mUser = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
            setMonologueContent();
        }else if(action.equals(Const.ACTION_UPDATE_USERINFO)){
            initData();
        }
    }

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the fragment. Pool threads post to it and the cases below run there. 444 reloads
     * both galleries, 1 reloads everything, 2 shows a network toast, and 0 shows the score.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 444:
                    //如果网络有 相册数据 更新当前 显示的
                    updateGallery();
                    updateInsideGallery();
                    break;
                case 1:
                    //重新 查找user 更新用户信息
                    initData();
                    break;
                case 2:
                    ToastUtil.toast(Utils.getAppString("toast_network_anomaly"));
                    break;
                case 0:
                    // String concatenation prints msg.obj as "null" when it is null.
                    mTvScore.setText("" + msg.obj);
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pub(Event event) {
        if (event.action.equals(REFRESH_SCORE)) {
            if (event.data == null || event.data.isEmpty()) {
                return;
            }

            BlJSON blJson = new BlJSON(event.data);
            String username = blJson.getString("username");
            int score = blJson.getInt("score");
            if (DorvitoService.USER_NAME.equals(username)) {
                mTvScore.setText(score + "");
            }
        } else if (event.action.equals("LOCAL_UPDATE_BOLAAW_STORY")) {
            updateGallery();
        }else if (event.action.equals(Const.ACTION_UPDATE_USERINFO)) {
            initData();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView, so a recreated view can register again without
        // a duplicate.
        EventBus.getDefault().unregister(this);
    }
}
