package com.dorvito.util.wheel;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.util.wheel.adapters.ArrayWheelAdapter;

/**
 * Single-wheel picker shown in an AlertDialog. Unless it is set up for search, index 0 is a
 * placeholder that cannot be confirmed.
 */
public class OneWheelView implements OnWheelChangedListener, View.OnClickListener{

	/**当前选择的一级滚轮数据索引号*/
	private int mFirstIndex;
	/**TextView: 标题*/
	private TextView mTitle;
	/**Button: 取消按钮*/
	private Button mCancel;
	/**Button: 确认按钮*/
	private Button mConfirm;
	/**WheelView: 一级滚轮*/
	private WheelView mFirst;
	/**ImageButton: 上按钮*/
	private ImageButton mIvUp;
	/**ImageButton: 下按钮*/
	private ImageButton mIvDown;
	
	/**AlertDialog: 用于显示在屏幕上*/
	private AlertDialog.Builder build;
	
	/**AlertDialog: 显示在Activity中*/
	private AlertDialog dialog;
	/**第一组滚轮: 数据列表*/
	private String[] mFirstArr;
	
	/**滚轮布局*/
	private View mRootView;
	/**上下文*/
	private Context mContext;
	/**ButtonClickListener: 用于处理点击事件*/
	OnButtonClickListener mButtonClick;
	
	/**是不是搜索界面调用*/
	private boolean mIsSearch = false;
	
	/**构造方法*/
	public OneWheelView(Context context) {
		mContext = context;
		initLayout();
	}
	
	/**初始化布局*/
	private void initLayout() {
		mRootView = View.inflate(Utils.getContext(),
				R.layout.item_one_wheelview, null);
		mTitle = (TextView) mRootView.findViewById(R.id.wheel_tv_title);
		mFirst = (WheelView) mRootView.findViewById(R.id.wheel_wv_first);
		mCancel = (Button) mRootView.findViewById(R.id.wheel_btn_cancel);
		mConfirm = (Button) mRootView.findViewById(R.id.wheel_btn_confirm);
		mIvUp = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up);
		mIvDown = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down);
		// 为每个按钮, 添加监听
		mCancel.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mIvUp.setOnClickListener(this);
		mIvDown.setOnClickListener(this);
	}
	
	/**设置显示数据: 
	 * @param title String: 标题
	 * @param firstIndex int: 当前被选数据索引号
	 * @param datas String[]: 组成一级滚轮的数据
	 * */
	public void setDatas(String title, int firstIndex, String[] datas) {
		setTitle(title);
		// Kept in step with the wheel by onChanged and the arrow buttons. The confirm callback
		// reports this index, not the string.
		mFirstIndex = firstIndex;
		mFirstArr = datas;
		initWheelView();
		mFirst.setCurrentItem(mFirstIndex);
	}
	/**设置筛选数据, 搜索时第一个条目也可被确认
	 * @param title String: 标题
	 * @param firstIndex int: 当前被选数据索引号
	 * @param datas String[]: 组成一级滚轮的数据
	 * */
	public void setDatasForSearch(String title, int firstIndex, String[] datas) {
		setTitle(title);
		mFirstIndex = firstIndex;
		mFirstArr = datas;
		// Stays true for the rest of this instance's life, so later setDatas calls also accept
		// index 0.
		mIsSearch = true;
		initWheelView();
		mFirst.setCurrentItem(mFirstIndex);
	}
	
	/**设置滚轮数据: 
	 * @param title String: 标题
	 * @param first String[]: 组成一级滚轮的数据
	 * */
	public void setDatas(String title, String[] first) {
		setTitle(title);
		mFirstArr = first;
		initWheelView();
		mFirst.setCurrentItem(0);
	}
	
	/**开启滚轮*/
	private void initWheelView() {
		mFirst.addChangingListener(this);
		mFirst.setVisibleItems(3);
		mFirst.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mFirstArr));
	}
	
	/** 滚轮改变监听器*/
	@Override
	public void onChanged(WheelView wheel, int selectedNum, int changeNum) {
		if (wheel == mFirst) {
			mFirstIndex = changeNum;
		}
	}
	
	/**将滚轮对话框显示在Activity上*/
	public void openDialog() {
		// Builder and dialog are created once and reused, so repeated openDialog calls show the
		// same dialog with the same root view.
		if (build == null) {
			build = new AlertDialog.Builder(mContext);
		}
		if (dialog == null) {
			dialog = build.create();
		}
		dialog.setView(mRootView);
		dialog.show();
		
	}
	
	/**点击监听*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消按钮
		case R.id.wheel_btn_cancel:
			// The buttons live in mRootView, which this class shows only through openDialog, so
			// dialog is set by the time a click arrives.
			dialog.dismiss();
			break;
		// 确定按钮
		case R.id.wheel_btn_confirm:
			Clickconfirm();
			break;
		// 上按钮
		case R.id.iv_arrow_up:
			// The arrows clamp the index to 0..length-1 and do nothing at either end.
			if (mFirstIndex != 0) {
				--mFirstIndex;
				mFirst.setCurrentItem(mFirstIndex);
			}
			break;
		// 下按钮
		case R.id.iv_arrow_down:
			// Needs mFirstArr set by a setDatas call first.
			if (mFirstIndex != mFirstArr.length-1) {
				++mFirstIndex;
				mFirst.setCurrentItem(mFirstIndex);
			}
			break;
		default:
			break;
		}
	}
	/**设置点击监听
	 * @param l OnButtonClickListener
	 * */
	public void setOnButtonClickListener(OnButtonClickListener l) {
		mButtonClick = l;
	}
	/**点击确认后的处理动作*/
	private void Clickconfirm() {
		// 非搜索时, 第一个条目不是有效值
		if (!mIsSearch) {
			// 如果没选择有效的值, 弹出Toast提示
			if (mFirstIndex == 0) {
				// The dialog stays open and no callback fires until a non-zero index is chosen.
				ToastUtil.toast(mContext.getResources().getString(R.string.select_valid_value));
			} else {//传出选中的数据, 并关闭对话框
				if(mButtonClick != null) {
					mButtonClick.onConfirm(mFirstIndex);
				}
				dialog.dismiss();
			}
		} else {//搜索调用情况下
			// Search mode passes index 0 through as a real choice.
			if(mButtonClick != null) {
				mButtonClick.onConfirm(mFirstIndex);
			}
			dialog.dismiss();
		}
		
	}
	
	/**按钮点击监听接口*/
	public interface OnButtonClickListener {
		// 点击确定调用
		void onConfirm(int selectNum);
	}
	
	/**设置标题*/
	public void setTitle(String title) {
		mTitle.setText(title);
	}

}
