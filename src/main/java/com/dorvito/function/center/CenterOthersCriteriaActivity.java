/*
 * Shows a read-only profile of another user, received in the launching Intent under the key
 * "user". onCreate reads the stored language (default "zh") and loads one localized label array
 * per attribute from the DAOs. It then binds every DataItem and fills each one from the User. Most
 * numeric User fields are codes used directly as indices into those arrays, and a code of 0
 * usually shows "-". Place names come from getCity, which joins area-table lookups. initDao and
 * initView must run before initData, which reads both the arrays and the views.
 */
package com.dorvito.function.center;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dorvito.R;
import com.dorvito.basic.dao.AreaCodeDAO;
import com.dorvito.basic.dao.CarDAO;
import com.dorvito.basic.dao.CharacterDAO;
import com.dorvito.basic.dao.ConstellationDAO;
import com.dorvito.basic.dao.CountryDAO;
import com.dorvito.basic.dao.DrinkDAO;
import com.dorvito.basic.dao.EducationDAO;
import com.dorvito.basic.dao.HaveChildrenDAO;
import com.dorvito.basic.dao.HouseDAO;
import com.dorvito.basic.dao.HowMaritalDAO;
import com.dorvito.basic.dao.MaritalDAO;
import com.dorvito.basic.dao.MonthlyDAO;
import com.dorvito.basic.dao.NationDAO;
import com.dorvito.basic.dao.ProfessionDAO;
import com.dorvito.basic.dao.SexDAO;
import com.dorvito.basic.dao.ShapeDAO;
import com.dorvito.basic.dao.SmokeDAO;
import com.dorvito.basic.dao.SportDAO;
import com.dorvito.basic.dao.WantChildrenDAO;
import com.dorvito.basic.model.Area;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.main.model.User;
import com.dorvito.view.BlActivity;
import com.dorvito.view.DataItem;
import com.dorvito.view.TitleView;
import com.dorvito.xmpp.XmppConnection;

public class CenterOthersCriteriaActivity extends BlActivity {
    /**
     * Language code handed to every DAO lookup; it is read once in onCreate, so a later change
     * takes effect only when the activity is recreated.
     */
    public String mLanguage;

    private DataItem tvNickName;
    private DataItem tvCenter;
    private DataItem tvLevel;
    private DataItem tvSex;
    private DataItem tvBorn;
    private DataItem tvHeight;
    private DataItem tvWeight;
    private DataItem tvMarital;
    private DataItem tvEdu;
    private DataItem tvCity;
    private DataItem tvProfession;
    private DataItem tvSalary;
    private DataItem tvConstellation;
    private DataItem tvNation;
    private DataItem tvNative;
    private DataItem tvHouse;
    private DataItem tvCar;

    private DataItem tvIsSmoke;
    private DataItem tvIsDrink;
    private DataItem tvHowMarry;
    private DataItem tvIsChildren;
    private DataItem tvWantChildren;
    private DataItem tvShape;
    private DataItem tvCharacter;
    private DataItem tvSport;
    private DataItem tvCountry;
    private DataItem tvBornAddress;
    private DataItem tvAddress;

    /**
     * Label arrays indexed directly by the User's numeric codes; initData treats code 0 as "not
     * set" for most of them.
     */
    private String[] mDataConstellations;
    private String[] mDataNations;
    private String[] mDataSalary;
    private String[] mDataHouse;
    private String[] mDataCar;

    private String[] mDataSmoke;
    private String[] mDataDrink;
    private String[] mDataHowMarital;
    private String[] mDataIsChildren;
    private String[] mDataWantChildren;
    private String[] mDataShape;
    private String[] mDataCharacter;
    private String[] mDataSport;
    private String[] mDataCountry;


    private ImageView mIvBack;
    private TitleView mTvTitle;

    /**
     * Profile being displayed; initData fills nothing when it is null.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to "zh" when no language preference has been stored.
        mLanguage = BolaawApplication.sharedPreferences.getString("language", "zh");
        mUser = getIntent().getParcelableExtra("user");
        // The label arrays must be loaded first because initData indexes them and would otherwise
        // hit null arrays.
        initDao();
        initView();
        initData();
        // Runs after initView because it writes to mTvTitle, which initView looks up.
        setInfo();
    }

    private void setInfo() {
        // Sex code 1 selects the "his" title; every other value, including 0, selects the "her"
        // title.
        if (mUser.sex == 1) {
            mTvTitle.setTile(getResources().getString(R.string.match_his_information));
        } else {
            mTvTitle.setTile(getResources().getString(R.string.match_her_information));
        }
    }

    private void initView() {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.aty_center_its_criteria);
        mIvBack = (ImageView) findViewById(R.id.iv_left);
        mTvTitle = (TitleView) findViewById(R.id.titleview_orthercriteria_title);
        tvNickName = (DataItem) findViewById(R.id.aty_others_nickname);
        tvCenter = (DataItem) findViewById(R.id.aty_others_center);
        tvLevel = (DataItem) findViewById(R.id.aty_others_level);
        tvSex = (DataItem) findViewById(R.id.aty_others_sex);
        tvBorn = (DataItem) findViewById(R.id.aty_others_born);
        tvHeight = (DataItem) findViewById(R.id.aty_others_height);
        tvWeight = (DataItem) findViewById(R.id.aty_others_weight);
        tvMarital = (DataItem) findViewById(R.id.aty_others_marital);
        tvEdu = (DataItem) findViewById(R.id.aty_others_edu);
        tvCity = (DataItem) findViewById(R.id.aty_others_city);
        tvProfession = (DataItem) findViewById(R.id.aty_others_profession);
        tvSalary = (DataItem) findViewById(R.id.aty_others_salary);
        tvConstellation = (DataItem) findViewById(R.id.aty_others_constellation);
        tvNation = (DataItem) findViewById(R.id.aty_others_nation);
        tvNative = (DataItem) findViewById(R.id.aty_others_native);
        tvHouse = (DataItem) findViewById(R.id.aty_others_house);
        tvCar = (DataItem) findViewById(R.id.aty_others_car);
        tvIsSmoke = (DataItem) findViewById(R.id.aty_others_smoke);
        tvIsDrink = (DataItem) findViewById(R.id.aty_others_drink);
        tvHowMarry = (DataItem) findViewById(R.id.aty_others_how_marry);
        tvIsChildren = (DataItem) findViewById(R.id.aty_others_is_children);
        tvWantChildren = (DataItem) findViewById(R.id.aty_others_is_want_children);
        tvShape = (DataItem) findViewById(R.id.aty_others_shape);
        tvCharacter = (DataItem) findViewById(R.id.aty_others_character);
        tvSport = (DataItem) findViewById(R.id.aty_others_sport);
        tvCountry = (DataItem) findViewById(R.id.aty_others_nationality);
        tvBornAddress = (DataItem) findViewById(R.id.aty_others_born_address);
        tvAddress = (DataItem) findViewById(R.id.aty_others_address);
        // The back icon simply finishes this screen; it returns no result to the caller.
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Each DAO returns a String array for mLanguage, fetched once here so initData can index it
     * without further queries.
     */
    private void initDao() {
        mDataConstellations = ConstellationDAO.getInstance().getDatas(mLanguage);
        mDataNations = NationDAO.getInstance().getDatas(mLanguage);
        mDataSalary = MonthlyDAO.getInstance().getDatas(mLanguage);
        mDataHouse = HouseDAO.getInstance().getDatas(mLanguage);
        mDataCar = CarDAO.getInstance().getDatas(mLanguage);
        mDataIsChildren = HaveChildrenDAO.getInstance().getDatas(mLanguage);
        mDataDrink = DrinkDAO.getInstance().getDatas(mLanguage);
        mDataHowMarital = HowMaritalDAO.getInstance().getDatas(mLanguage);
        mDataSmoke = SmokeDAO.getInstance().getDatas(mLanguage);
        mDataWantChildren = WantChildrenDAO.getInstance().getDatas(mLanguage);
        mDataShape = ShapeDAO.getInstance().getDatas(mLanguage);
        mDataCharacter = CharacterDAO.getInstance().getDatas(mLanguage);
        mDataSport = SportDAO.getInstance().getDatas(mLanguage);
        mDataCountry = CountryDAO.getInstance().getDatas(mLanguage);
    }

    private void initData() {
        // Any exception thrown by a lookup below is caught and printed, and every item after the
        // failing one keeps its layout content.
        try {
            if (mUser != null) {
                //内容
                tvNickName.setContent(mUser.name);
                // The center name is resolved from the chat room registered for centerid; a null
                // or empty name shows "-".
                String centerName = XmppConnection.getInstance().getRoomNaturalName(mUser.centerid);
                if (TextUtils.isEmpty(centerName)) {
                    tvCenter.setContent("-");
                } else {
                    tvCenter.setContent(centerName);

                }
                // Level is shown as a plain number, so 0 appears as "0" rather than "-".
                tvLevel.setContent(mUser.level + "");
                // Sex is used as an index with no zero check, so code 0 shows the first entry and
                // code 2 shows the third.
                tvSex.setContent(SexDAO.getInstance().getDatas(mLanguage)[mUser.sex]);
                if (TextUtils.isEmpty(mUser.born)) {
                    tvBorn.setContent("-");
                } else {
                    tvBorn.setContent(mUser.born);
                }
                // A height of 0 counts as unknown; for example 170 is shown as "170cm".
                if (mUser.height != 0) {
                    tvHeight.setContent(new StringBuilder().append(mUser.height).append("cm").toString());
                } else {
                    tvHeight.setContent("-");
                }

                if (mUser.weight != 0) {
                    tvWeight.setContent(new StringBuilder().append(mUser.weight).append("kg").toString());
                } else {
                    tvWeight.setContent("-");
                }
                // With marital code 0 nothing is written, so the item keeps whatever the layout
                // shows.
                if (mUser.marital != 0)
                    tvMarital.setContent(MaritalDAO.getInstance().getDatas(mLanguage)[Integer.valueOf(mUser.marital)]);
                if (mUser.education != 0) {
                    tvEdu.setContent(EducationDAO.getInstance().getDatas(mLanguage)[Integer.valueOf(mUser.education)]);
                } else {
                    tvEdu.setContent("-");
                }
                // City is likewise written only for a nonzero code, and otherwise keeps its layout
                // content.
                if (mUser.city != 0)
                    tvCity.setContent(getCity(mUser.city));
                if (mUser.profession == 0) {
                    tvProfession.setContent("-");
                } else {
                    // The profession code is turned into its decimal string, for example 12
                    // becomes "12", which is the id ProfessionDAO looks up.
                    tvProfession.setContent(ProfessionDAO.getInstance().getProfessionById(new StringBuilder().append(mUser.profession).toString()));
                }

                if (mUser.salary != 0) {
                    // For example salary 3 shows mDataSalary[3]; a code at or beyond the array
                    // length throws and stops the rest of the filling.
                    tvSalary.setContent(mDataSalary[mUser.salary]);
                } else {
                    tvSalary.setContent("-");
                }

                if (mUser.constellation != 0) {
                    tvConstellation.setContent(mDataConstellations[mUser.constellation]);
                } else {
                    tvConstellation.setContent("-");
                }

                if (mUser.nation != 0) {
                    tvNation.setContent(mDataNations[mUser.nation]);
                } else {
                    tvNation.setContent("-");
                }
                // born_address feeds both this item and tvBornAddress below, so the two always
                // show the same place.
                if (mUser.born_address != 0) {
                    tvNative.setContent(getCity(mUser.born_address));
                } else {
                    tvNative.setContent("-");
                }
                if (mUser.house != 0) {
                    tvHouse.setContent(mDataHouse[mUser.house]);
                } else {
                    tvHouse.setContent("-");
                }
                if (mUser.car != 0) {
                    tvCar.setContent(mDataCar[mUser.car]);
                } else {
                    tvCar.setContent("-");
                }

                if (mUser.isSmoke != 0) {
                    tvIsSmoke.setContent(mDataSmoke[mUser.isSmoke]);
                } else {
                    tvIsSmoke.setContent("-");
                }
                if (mUser.isDrink != 0) {
                    tvIsDrink.setContent(mDataDrink[mUser.isDrink]);
                } else {
                    tvIsDrink.setContent("-");
                }
                if (mUser.howMarital != 0) {
                    tvHowMarry.setContent(mDataHowMarital[mUser.howMarital]);
                } else {
                    tvHowMarry.setContent("-");
                }
                if (mUser.isChildren != 0) {
                    tvIsChildren.setContent(mDataIsChildren[mUser.isChildren]);
                } else {
                    tvIsChildren.setContent("-");
                }
                if (mUser.wantChildren != 0) {
                    tvWantChildren.setContent(mDataWantChildren[mUser.wantChildren]);
                } else {
                    tvWantChildren.setContent("-");
                }
                if (mUser.shape == 0) {
                    tvShape.setContent("-");
                } else {
                    tvShape.setContent(mDataShape[mUser.shape]);
                }
                if (mUser.character == 0) {
                    tvCharacter.setContent("-");
                } else {
                    tvCharacter.setContent(mDataCharacter[mUser.character]);
                }
                if (mUser.sport == 0) {
                    tvSport.setContent("-");
                } else {
                    tvSport.setContent(mDataSport[mUser.sport]);
                }
                if (mUser.country == 0) {
                    tvCountry.setContent("-");
                } else {
                    tvCountry.setContent(mDataCountry[mUser.country]);
                }
                if (mUser.born_address == 0) {
                    tvBornAddress.setContent("-");
                } else {
                    tvBornAddress.setContent(getCity(mUser.born_address));
                }
                Log.e("aa", "" + mUser);
                // The current address is resolved through the same area lookup as the birthplace.
                if (mUser.address == 0) {
                    tvAddress.setContent("-");
                } else {
                    tvAddress.setContent(getCity(mUser.address));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a place label such as "province city area", separated by single spaces. It looks up
     * the area row by id, then the province by its pid and the city by pid plus mid. When both
     * province and city are empty, the area name alone is returned. For example, province "P", an
     * empty city and area "A" give "P A". The area part always uses area_zh, whatever mLanguage
     * is.
     */
    private String getCity(int areaId) {
        // If no row matches, reading pid below throws; this is caught by initData's handler, since
        // initData is the only caller.
        Area mAreaWork = AreaCodeDAO.getInstance().queryAreaById(areaId);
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
}
