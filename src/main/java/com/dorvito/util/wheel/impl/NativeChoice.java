/*
 * Shows a three-level province, city and district picker in an AlertDialog and reports the choice
 * to an OnButtonClickListener. Each constructor loads area rows through AreaCodeDAO into three
 * wheels, with a placeholder at index 0 of each wheel, so wheel index n maps to list entry n-1.
 * Choosing a province rebuilds the city wheel, and rebuilding the city wheel rebuilds the district
 * wheel, through updateCities and updateAreas. Those calls share the lists, the current names and
 * the ids held in fields. An optional comma-separated id list narrows the areas shown, and arrow
 * buttons step each wheel by one row.
 */
package com.dorvito.util.wheel.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.dao.AreaCodeDAO;
import com.dorvito.basic.model.Area;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.util.wheel.OnWheelChangedListener;
import com.dorvito.util.wheel.WheelView;
import com.dorvito.util.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;

/**
 * 此类用于显示地址选择的滚轮弹出框
 */
public class NativeChoice implements OnWheelChangedListener, View.OnClickListener {
    /**
     * 上下文变量
     */
    private Context ctx;
    /**
     * 滚轮Dailog
     */
    AlertDialog dialog;
    /**
     * 滚轮Builder
     */
    AlertDialog.Builder build;
    /**
     * 滚轮View
     */
    private View mWheelView;
    /**
     * 标题
     */
    private TextView mTitle;
    /**
     * 确认按钮
     */
    private Button mConfirm;
    /**
     * 取消按钮
     */
    private Button mCancel;
    /**
     * 城市区域滚轮
     */
    private WheelView mViewDistrict;
    /**
     * 城市滚轮
     */
    private WheelView mViewCity;
    /**
     * 省滚轮
     */
    private WheelView mViewProvince;
    /**
     * 省向上箭头
     */
    private ImageButton mIvUp1;
    /**
     * 省向下箭头
     */
    private ImageButton mIvDown1;
    /**
     * 城市向上箭头
     */
    private ImageButton mIvUp2;
    /**
     * 城市向下箭头
     */
    private ImageButton mIvDown2;
    /**
     * 区域向上箭头
     */
    private ImageButton mIvUp3;
    /**
     * 区域向下箭头
     */
    private ImageButton mIvDown3;
    /**
     * 数据库操作类
     */
    private AreaCodeDAO mAreaCodeDAO;
    /**
     * 语言选择
     */
    private String mLanguage = "zh";
    /**
     * 是否只选择到市级别
     */
    private boolean isCity = false;

    /**
     * 按钮监听器
     */
    private OnButtonClickListener l;

    /**
     * 省信息
     */
    protected ArrayList<Area> mProvinceData;
    /**
     * 市信息
     */
    protected ArrayList<Area> mCityData;
    /**
     * 区域信息
     */
    private ArrayList<Area> mAreaData;
    /**
     * 当前省资源
     */
    private String mCurProvince;

    /**
     * 当前市的id
     */
    private int mid;
    /**
     * 当前省的id
     */
    private int pid;
    /**
     * 当前市资源
     */
    private String mCurCity;
    /**
     * 当前区域显示资源
     */
    private String mCurArea;
    /**
     * 当前区域id
     */
    private int mId;

    /**
     * 限制的城市数组
     */
    private ArrayList<Area> AreaLimitArr = null;

    /**
     * 当前邮政编码
     */
    protected String mCurrentZipCode = "";

    /**
     * 上下文构造方法
     * 
     * @param context
     */
    public NativeChoice(Context context) {
        this.ctx = context;
        initDao();
        initView();
    }

    /**
     * 上下文，当前地址构造方法
     * 
     * @param context
     * @param id
     */
    public NativeChoice(Context context, int id) {
        // The DAO must be set before initView, because building the wheels queries it;
        // setCurruntItem then needs the filled wheels and lists.
        this.ctx = context;
        initDao();
        initView();
        setCurruntItem(id);
    }

    /**
     * 上下文，当前地址构造方法
     * 
     * @param context
     * @param id
     * @param language
     */
    public NativeChoice(Context context, int id, String language) {
        this.ctx = context;
        initDao();
        // The language is assigned before initView, so the province wheel labels are built in that
        // language; city and district labels always use area_zh.
        mLanguage = language;
        initView();
        setCurruntItem(id);
    }

    /**
     * 上下文，当前地址，是否只显示到市级别
     * 
     * @param context
     * @param id
     * @param isCity
     */
    public NativeChoice(Context context, int id, boolean isCity) {
        this.ctx = context;
        initDao();
        initView();
        setCurruntItem(id);
        // isCity is assigned after the wheels are positioned and only matters when confirm is
        // pressed.
        this.isCity = isCity;
    }

    /**
     * 上下文，初始地区，限制的城市IDs，是否只显示到市级别
     * 
     * @param context
     * @param id
     * @param areaArr
     * @param isCity
     */
    public NativeChoice(Context context, int id, String areaArr, boolean isCity) {
        this.ctx = context;
        initDao();
        // Runs after initDao, because it queries the DAO, and before initView, so getProvinceData
        // finds mProvinceData already filled and keeps the limited list instead of querying every
        // province.
        setLimitArea(areaArr);
        initView();
        setCurruntItem(id);
        this.isCity = isCity;
    }

    /**
     * 设置title
     * 
     * @param title
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * 根据当前ID显示指定地区
     * 
     * @param id
     */
    private void setCurruntItem(int id) {
        // An id of 0 puts all three wheels on their placeholder rows.
        if (id == 0) {
            mViewProvince.setCurrentItem(0);
            mViewCity.setCurrentItem(0);
            mViewDistrict.setCurrentItem(0);
        } else {
            // The row's pid, mid and sid decide its level: a province has pid and mid both 0, a
            // city has only mid 0, and a district has both set. These locals hide the pid and mid
            // fields inside this method.
            Area area = mAreaCodeDAO.queryAreaById(id);
            int pid = area.pid;
            int mid = area.mid;
            int sid = area.sid;
            // 只有省
            if (pid == 0 && mid == 0 && sid != 0) {
                mViewProvince.setCurrentItem(getProvinceIndex(sid));
                mViewCity.setCurrentItem(0);
                mViewDistrict.setCurrentItem(0);
            }
            // 有省和市
            if (pid != 0 && mid == 0 && sid != 0) {
                mViewProvince.setCurrentItem(getProvinceIndex(pid));
                // Counting starts at 1 to skip the placeholder row: if the match is the third city
                // in mCityData, the wheel is set to 3. mCityData is searched as it stands at this
                // point.
                int index = 1;
                for (Area a : mCityData) {
                    if (a.area_zh.equals(area.area_zh)) {
                        break;
                    }
                    index++;
                }
                mViewCity.setCurrentItem(index);
                mViewDistrict.setCurrentItem(0);
            }
            // 有省，市，区
            if (pid != 0 && mid != 0 && sid != 0) {
                mViewProvince.setCurrentItem(getProvinceIndex(pid));
                // For a district, mid of the district row is the sid of its city, so the city is
                // matched on sid rather than on name.
                int index = 1;
                for (Area a : mCityData) {
                    if (a.sid == mid) {
                        break;
                    }
                    index++;
                }
                mViewCity.setCurrentItem(index);
                // The district lookup restarts at 1 for the same placeholder offset and searches
                // mAreaData as it stands after the city step.
                index = 1;
                for (Area a : mAreaData) {
                    if (a.sid == sid) {
                        break;
                    }
                    index++;
                }
                mViewDistrict.setCurrentItem(index);
            }
        }
    }

    /**
     * 返回省在省滚轮中的位置
     */
    private int getProvinceIndex(int sid) {
        // Returns position+1 of the matching province. For example, sid found at list position 4
        // gives wheel index 5; with no match the loop ends at size+1.
        int index = 1;
        for (Area a : mProvinceData) {
            if (a.sid == sid) {
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * 初始化数据库对象
     */
    private void initDao() {
        // Takes the shared instance. close sets this field to null and openDialog calls this
        // again, so the field is only usable while the dialog is set up or open.
        mAreaCodeDAO = AreaCodeDAO.getInstance();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // 映射出滑轮视图
        mWheelView = View.inflate(ctx, R.layout.item_native_choice, null);
        // 实例化视图
        mTitle = (TextView) mWheelView.findViewById(R.id.wheel_tv_title);
        // Each lookup depends on ids in the item_native_choice layout; a missing id would leave
        // the field null and fail later in initData.
        mViewProvince = (WheelView) mWheelView.findViewById(R.id.wv_province);
        mViewCity = (WheelView) mWheelView.findViewById(R.id.wv_city);
        mViewDistrict = (WheelView) mWheelView.findViewById(R.id.wv_district);
        mCancel = (Button) mWheelView.findViewById(R.id.wheel_btn_cancel);
        mConfirm = (Button) mWheelView.findViewById(R.id.wheel_btn_confirm);
        mIvUp1 = (ImageButton) mWheelView.findViewById(R.id.iv_arrow_up1);
        mIvDown1 = (ImageButton) mWheelView.findViewById(R.id.iv_arrow_down1);
        mIvUp2 = (ImageButton) mWheelView.findViewById(R.id.iv_arrow_up2);
        mIvDown2 = (ImageButton) mWheelView.findViewById(R.id.iv_arrow_down2);
        mIvUp3 = (ImageButton) mWheelView.findViewById(R.id.iv_arrow_up3);
        mIvDown3 = (ImageButton) mWheelView.findViewById(R.id.iv_arrow_down3);
        // 设置滑轮填充的数据
        setUpData();
        // 初始化监听器
        initData();

    }

    /**
     * 初始化监听器
     */
    private void initData() {
        // Listeners are attached only after setUpData has filled the wheels, so building the
        // initial data does not go through onChanged.
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
        mIvUp1.setOnClickListener(this);
        mIvDown1.setOnClickListener(this);
        mIvUp2.setOnClickListener(this);
        mIvDown2.setOnClickListener(this);
        mIvUp3.setOnClickListener(this);
        mIvDown3.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);

    }

    /**
     * 设置滑轮填充的数据
     */
    private void setUpData() {
        // 设置滑轮所显示的项目
        mViewProvince.setVisibleItems(3);
        // Each wheel shows three rows at a time.
        mViewCity.setVisibleItems(3);
        mViewDistrict.setVisibleItems(3);
        // 填充数据源
        getProvinceData();
        updateCities();
        updateAreas();
    }

    /**
     * 获取省的数据
     */
    private void getProvinceData() {
        // 获取省名
        if (mProvinceData == null) {
            // Skipped when setLimitArea has already built a limited province list.
            mProvinceData = mAreaCodeDAO.queryArea();
        }

        int size = mProvinceData.size();
        // One extra slot holds the placeholder, so 34 provinces give 35 rows, indices 0 to 34.
        String[] provinceData = new String[size + 1];
        if (mLanguage.equals("zh")) {
            provinceData[0] = "\u8bf7\u9009\u62e9";
        } else {
            provinceData[0] = "select please";
        }

        // Row i shows province i-1, which keeps the index shift used everywhere else in this
        // class.
        for (int i = 1; i < size + 1; i++) {
            if (mLanguage.equals("zh")) {
                provinceData[i] = mProvinceData.get(i - 1).area_zh;
            } else {
                provinceData[i] = mProvinceData.get(i - 1).area_en;
            }
        }
        // 设置适配器
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(ctx, provinceData));
        // 去第一个省进行加载城市信息
        if (mLanguage.equals("zh")) {
            // The wheel index is used here directly as a list index, without the minus-one shift.
            mCurProvince = mProvinceData.get(mViewProvince.getCurrentItem()).area_zh;
        } else {
            mCurProvince = mProvinceData.get(mViewProvince.getCurrentItem()).area_en;
        }
        // The wheel is reset to the placeholder before the cities are loaded for it.
        mViewProvince.setCurrentItem(0);
        updateCities();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // 进行滚轮值改变后的处理
        try {
            // Every branch stores the newly chosen name or id and, for the upper two wheels,
            // rebuilds the wheel below. Exceptions are caught and ignored, so a failed lookup
            // leaves the earlier values in place.
            if (wheel == mViewProvince) {
                // 此时省为请选择
                if (newValue != 0) {
                    // At the placeholder the name is not changed, and updateCities then loads the
                    // first province's cities.
                    mCurProvince = mProvinceData.get(newValue - 1).area_zh;
                }
                updateCities();
            } else if (wheel == mViewCity) {
                // 此时市为请选择
                if (newValue != 0) {
                    // City and district names are always read from area_zh, whatever mLanguage is.
                    mCurCity = mCityData.get(newValue - 1).area_zh;
                }
                updateAreas();
            } else if (wheel == mViewDistrict) {
                // 此时区为请选择
                if (newValue != 0) {
                    // mId is the id reported on confirm when districts are required.
                    Area area = mAreaData.get(newValue - 1);
                    mId = area.id;
                    mCurArea = area.area_zh;
                }

            }
        } catch (Exception e) {
            // 忽略加载异常
        }
    }

    /**
     * 根据市滚轮的当前值，加载相应的区域选择框中的选项
     */
    private void updateAreas() {
        // Index 0, the placeholder, is treated like the first city, so the district list is never
        // built from an invalid index.
        int cCurrent = mViewCity.getCurrentItem();
        Area city;
        if (cCurrent == 0) {
            city = mCityData.get(0);
        } else {
            city = mCityData.get(cCurrent - 1);
        }
        int pid = city.pid;
        // The city's sid is kept in the mid field; in city-only mode confirm passes it to getId.
        mid = city.sid;
        // Without limits, every district of the city is loaded.
        if (AreaLimitArr == null) {
            mAreaData = mAreaCodeDAO.queryArea(pid, mid);
        } else {
            mAreaData = new ArrayList<Area>();
            ArrayList<Area> tmpArr;
            for (Area area : AreaLimitArr) {
                // Limit entries are sorted by level. A province entry whose sid matches the city's
                // province allows all its districts, and so does a matching city entry. A district
                // entry adds only that district, and only if it belongs to this city.
                if (area.pid == 0) {
                    // 限制省
                    if (area.mid == 0) {
                        if (area.sid == pid) {
                            mAreaData = mAreaCodeDAO.queryArea(pid, mid);
                        }
                    }
                    continue;
                }
                // This assignment replaces whatever earlier limit entries added to mAreaData.
                if (area.mid == 0) {
                    // 限制市
                    if (area.pid == pid && area.sid == mid) {
                        mAreaData = mAreaCodeDAO.queryArea(pid, mid);
                    }
                    continue;
                }
                // 限制区
                if (area.pid == pid && area.mid == mid) {
                    // getNewAreaArr drops districts already in the list, so two limit entries for
                    // the same district add it once.
                    tmpArr = mAreaCodeDAO.queryLimitedArea(pid + "", mid + "", area.sid + "");
                    mAreaData.addAll(getNewAreaArr(mAreaData, tmpArr));
                }
            }
        }
        // 设置数据源
        int size = mAreaData.size();
        // A placeholder row comes first, as on the other wheels; a null entry shows as an empty
        // label.
        String[] areaData = new String[size + 1];
        areaData[0] = "\u8bf7\u9009\u62e9";
        for (int i = 1; i < size + 1; i++) {
            Area area = mAreaData.get(i - 1);
            if (area == null) {
                areaData[i] = "";
            } else {
                areaData[i] = area.area_zh;
            }
        }
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(ctx, areaData));
        // 设置当前
        mViewDistrict.setCurrentItem(0);
        // The wheel was just set to 0, so this reads the first real district, not the placeholder.
        // mId and mCurArea default to it until the user scrolls. An empty district list clears
        // them instead.
        if (mAreaData.isEmpty()) {
            mId = 0;
            mCurArea = "";
            return;
        }
        Area currendArea = mAreaData.get(mViewDistrict.getCurrentItem());
        mId = currendArea.id;
        mCurArea = currendArea.area_zh;
    }

    /**
     * 根据当前值，加载相应的城市选择框中的选项
     */

    private void updateCities() {
        // This mirrors updateAreas: index 0 falls back to the first province, and pid keeps that
        // province's sid.
        int pCurrend = mViewProvince.getCurrentItem();
        Area p;
        if (pCurrend == 0) {
            p = mProvinceData.get(0);
        } else {
            p = mProvinceData.get(pCurrend - 1);
        }
        pid = p.sid;
        if (AreaLimitArr == null) {
            mCityData = mAreaCodeDAO.queryArea(pid);
        } else {
            // Limit entries are read the same way as in updateAreas. A province entry loads all of
            // that province's cities, replacing the list built so far. A city entry adds that
            // city. A district entry adds the city that contains it, looked up through its mid.
            mCityData = new ArrayList<Area>();
            ArrayList<Area> tmpArr;
            for (Area area : AreaLimitArr) {
                if (area.pid == 0) {
                    // 限制省
                    if (area.mid == 0) {
                        if (area.sid == pid) {
                            mCityData = mAreaCodeDAO.queryArea(pid);
                        }
                    }
                    continue;
                }
                if (area.mid == 0) {
                    // 限制市
                    if (area.pid == pid) {
                        // Ids are passed to the DAO as strings.
                        tmpArr = mAreaCodeDAO.queryLimitedCity(pid + "", area.sid + "");
                        mCityData.addAll(getNewAreaArr(mCityData, tmpArr));
                    }
                    continue;
                }
                // 限制区
                if (area.pid == pid) {
                    tmpArr = mAreaCodeDAO.queryLimitedCity(pid + "", area.mid + "");
                    mCityData.addAll(getNewAreaArr(mCityData, tmpArr));
                }
            }
        }

        int size = mCityData.size();
        String[] cityData = new String[size + 1];
        cityData[0] = "\u8bf7\u9009\u62e9";
        for (int i = 1; i < size + 1; i++) {
            cityData[i] = mCityData.get(i - 1).area_zh;
        }
        // 设置适配器
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(ctx, cityData));
        // 设置当前
        mViewCity.setCurrentItem(0);
        // After the reset to 0, this reads the first real city, mCityData[0], not the placeholder.
        mCurCity = mCityData.get(mViewCity.getCurrentItem()).area_zh;
        // 加载相应的区域选择框中的内容
        updateAreas();
    }

    /**
     * 打开选择框
     */
    public void openDialog() {
        // A View can have only one parent, so the content is detached from the previous dialog
        // before a new one is built with it; reopening would fail otherwise.
        ViewParent vp = mWheelView.getParent();
        if (vp != null && vp instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) vp;
            viewGroup.removeView(mWheelView);
        }
        // Restores the DAO that close cleared.
        initDao();
        build = new AlertDialog.Builder(ctx);
        dialog = build.create();
        dialog.setView(mWheelView);
        dialog.show();
    }

    /**
     * 设置按钮监听器
     * 
     * @param listener
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        l = listener;
    }

    /**
     * 位置选择对话框监听器，用于获取点击后的回调数据
     */
    public interface OnButtonClickListener {
        /**
         * province, city and area are names; id is the chosen area's id, selected as described in
         * onClick.
         */
        public void OnButtonClick(String province, String city, String area, int id);
    }

    /**
     * 箭头及按钮的点击处理
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // 监听点击向上箭头的事件
        case R.id.iv_arrow_up1:
            // Each up arrow stops at index 0, the placeholder.
            int curPositionP1 = mViewProvince.getCurrentItem();
            if (curPositionP1 != 0) {
                curPositionP1--;
                mViewProvince.setCurrentItem(curPositionP1);
            }
            break;
        // 监听点击向下箭头的事件
        case R.id.iv_arrow_down1:
            int curPositionP2 = mViewProvince.getCurrentItem();
            // The last valid index equals the list size because of the placeholder, so with 34
            // provinces the down arrow stops at 34.
            if (curPositionP2 != mProvinceData.size()) {
                curPositionP2++;
                mViewProvince.setCurrentItem(curPositionP2);
            }
            break;
        // 监听点击向上箭头的事件
        case R.id.iv_arrow_up2:
            int curPositionC1 = mViewCity.getCurrentItem();
            if (curPositionC1 != 0) {
                curPositionC1--;
                mViewCity.setCurrentItem(curPositionC1);
            }
            break;
        // 监听点击向下箭头的事件
        case R.id.iv_arrow_down2:
            int curPositionC2 = mViewCity.getCurrentItem();
            // Same upper bound as the province wheel, using the current city list.
            if (curPositionC2 != mCityData.size()) {
                curPositionC2++;
                mViewCity.setCurrentItem(curPositionC2);
            }
            break;
        // 监听点击向上箭头的事件
        case R.id.iv_arrow_up3:
            int curPositionD1 = mViewDistrict.getCurrentItem();
            if (curPositionD1 != 0) {
                curPositionD1--;
                mViewDistrict.setCurrentItem(curPositionD1);
            }
            break;
        // 监听点击向下箭头的事件
        case R.id.iv_arrow_down3:
            int curPositionD2 = mViewDistrict.getCurrentItem();
            // Same upper bound, using the current district list.
            if (curPositionD2 != mAreaData.size()) {
                curPositionD2++;
                mViewDistrict.setCurrentItem(curPositionD2);
            }
            break;

        case R.id.wheel_btn_cancel:
            close();
            break;
        case R.id.wheel_btn_confirm:
            // 判断是否选择有效
            if (mViewProvince.getCurrentItem() == 0) {
                // The province wheel must be off its placeholder in both modes; otherwise a
                // message is shown and the dialog stays open.
                ToastUtil.toast(Utils.getContext().getResources()
                        .getString(R.string.job_select_a_valid_province));
                return;
            }
            if (isCity) {
                // 若只选择到市级别，
                // 那么，当点击确定时，判断市选择结果
                int id = 0;
                // In city-only mode the reported id is the deepest level chosen: the province's id
                // when the city wheel is on its placeholder, the city id from getId(mid) when only
                // the district is on its placeholder, and mId when a district is chosen. Names of
                // the levels not chosen are sent as empty strings.
                if (mViewCity.getCurrentItem() == 0) {
                    // 未选择市，就设置为省
                    id = mProvinceData.get(mViewProvince.getCurrentItem() - 1).id;
                    mCurCity = "";
                    mCurArea = "";
                }
                if (mViewCity.getCurrentItem() != 0) {
                    // 如果市不在第一项，认为选择了市
                    if (mViewDistrict.getCurrentItem() == 0) {
                        // 当区仍然在第一项，认为选择了市
                        id = AreaCodeDAO.getInstance().getId(mid);
                        mCurArea = "";
                    }
                    if (mViewDistrict.getCurrentItem() != 0) {
                        // 当区不在第一项，认为选择了区
                        id = mId;
                    }
                }
                // The listener is called without a null check, so setOnButtonClickListener must be
                // called before confirm is pressed.
                l.OnButtonClick(mCurProvince, mCurCity, mCurArea, id);
            } else {
                // 当显示到区级别时，若点击确定，则省必须选，剩下两个有一个不选，就提示
                if (mViewCity.getCurrentItem() == 0) {
                    // In full mode the city and the district are both required; each missing one
                    // shows its own message and keeps the dialog open.
                    ToastUtil.toast(Utils.getContext().getResources()
                            .getString(R.string.job_select_a_valid_city));
                    return;
                }
                if (mViewDistrict.getCurrentItem() == 0) {
                    ToastUtil.toast(Utils.getContext().getResources()
                            .getString(R.string.job_select_a_valid_county_or_district));
                    return;
                }
                // Sends the names and district id saved in onChanged.
                l.OnButtonClick(mCurProvince, mCurCity, mCurArea, mId);
            }
            // The dialog closes only on a valid confirmation; the early returns above keep it
            // open.
            close();
            break;
        default:
            break;
        }
    }

    /**
     * 关闭选择框
     */
    private void close() {
        // After this the DAO field stays null until openDialog sets it again.
        if (mAreaCodeDAO != null) {
            mAreaCodeDAO = null;
        }
        // dialog is only set by openDialog, so cancel or confirm before the dialog opens would
        // dereference null.
        dialog.dismiss();
    }

    /**
     * 设置限制的城市IDs
     * 
     * @param areaIds
     */
    public void setLimitArea(String areaIds) {
        // Replaces any province list with one built only from the limit ids, and getProvinceData
        // later displays it.
        mProvinceData = new ArrayList<Area>();
        // The input is split on commas, and each piece must parse as an integer or parseInt throws
        // NumberFormatException. For example, "12,345" yields the ids 12 and 345.
        String limitArr[] = areaIds.split(",");
        // 需要限制的地区ID对象数组
        AreaLimitArr = new ArrayList<Area>();
        // 省对象数组
        ArrayList<Area> tmpArr;

        for (String s : limitArr) {
            // Every parsed row is kept in AreaLimitArr, which updateCities and updateAreas later
            // read.
            Area area = mAreaCodeDAO.queryAreaById(Integer.parseInt(s));
            AreaLimitArr.add(area);
            if (area.pid == 0) {
                // 省
                if (area.mid == 0) {
                    // A province-level id adds that province, whose own sid identifies it.
                    tmpArr = mAreaCodeDAO.queryLimitedProvince(area.sid + "");
                    mProvinceData.addAll(getNewAreaArr(mProvinceData, tmpArr));
                }
            } else {
                // 市，区
                tmpArr = mAreaCodeDAO.queryLimitedProvince(area.pid + "");
                // A city or district id adds its parent province, found through its pid.
                mProvinceData.addAll(getNewAreaArr(mProvinceData, tmpArr));
                int mid = area.mid;
            }
        }
    }

    /**
     * 返回newArr中不在sourceArr里的地区
     * 
     * @param sourceArr
     * @param newArr
     * @return
     */
    private ArrayList<Area> getNewAreaArr(ArrayList<Area> sourceArr, ArrayList<Area> newArr) {
        // A row counts as a duplicate when its pid, mid and sid all match a row in sourceArr. Rows
        // in newArr are not checked against one another, and the caller appends the result to
        // sourceArr.
        ArrayList<Area> resultArr = new ArrayList<Area>();
        boolean isSame;
        for (Area areaN : newArr) {
            isSame = false;
            for (Area areaS : sourceArr) {
                // Each new row is checked against every source row, so the cost grows with the
                // product of the two list sizes.
                if (areaN.pid == areaS.pid && areaN.mid == areaS.mid && areaN.sid == areaS.sid) {
                    isSame = true;
                }
            }
            if (!isSame) {
                resultArr.add(areaN);
            }
        }
        return resultArr;
    }
}
