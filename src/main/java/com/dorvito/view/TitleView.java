/*
 * Builds a title bar by reading the titleBar styleable attributes, inflating R.layout.title_view
 * into this frame, and then applying the title, the right-hand text, two right-hand icons and
 * whether each part is visible. The attributes are stored in fields before initView runs, because
 * initView only copies those fields onto the inflated children. The public setters change the
 * children later.
 */
package com.dorvito.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvito.R;

/**
 * 
 * 主页面头
 * 
 */
public class TitleView extends FrameLayout {

	private RelativeLayout mActionBar;
	private ImageView mIvLeft, mIvRight,mIvRight2;
	private TextView mTvTitle ,tvRight;
	private String mTitle ,right;
	private boolean isShowRight, isShowLeft ,vRight ,isShowAdd2;
	private int mAddRes ,mAddRes2;

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.titleBar);
		// Attributes are read by position in R.styleable.titleBar, so these indices must match
		// that styleable's declared order.
		mTitle = typeArray.getString(0);
		right= typeArray.getString(6);
		isShowLeft = typeArray.getBoolean(1,
				false);// 默认不显示
		isShowRight = typeArray.getBoolean(2,
				false);
		vRight = typeArray.getBoolean(7,
				false);
		mAddRes = typeArray.getResourceId(4, Color.parseColor("#00000000"));// 默认不显示
		isShowAdd2 = typeArray.getBoolean(3,false);// 默认不显示
		mAddRes2 = typeArray.getResourceId(5, Color.parseColor("#00000000"));// 默认不显示
		// Released once every value has been copied into fields; the TypedArray must not be used
		// after this.
		typeArray.recycle();
		initView();
	}

	private void initView() {
		// Inflating with this view as the parent attaches the children here, so the lookups below
		// search the new children.
		View view = View.inflate(getContext(), R.layout.title_view, this);
		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mIvLeft = (ImageView) view.findViewById(R.id.iv_left);
		mIvRight = (ImageView) view.findViewById(R.id.iv_right);
		mActionBar = (RelativeLayout) view.findViewById(R.id.rl_action_bar);
		mIvRight2 = (ImageView) view.findViewById(R.id.iv_right2);
		tvRight=(TextView) view.findViewById(R.id.tv_right);
		mTvTitle.setText(mTitle);
		tvRight.setText(right);
		// Unless vRight is set, the right-hand text is GONE and takes no space in the layout.
		if(vRight){
			tvRight.setVisibility(View.VISIBLE);
		}else {
			tvRight.setVisibility(View.GONE);
		}
		mIvRight.setImageResource(mAddRes);
		mIvRight2.setImageResource(mAddRes2);
		setLeftIsVisible(isShowLeft);
		setRightIsVisible(isShowRight);
		setRightIsVisible2(isShowAdd2);

	}

	/**
	 * Updates both the stored title that getTile returns and the visible text.
	 */
	public void setTile(String title) {
		this.mTitle = title;
		mTvTitle.setText(mTitle);
	}

	public String getTile() {
		return this.mTitle;
	}

	/**
	 * 设置最左测图片是否显示
	 * 
	 * @param flag
	 */
	public void setLeftIsVisible(boolean flag) {
		if (flag)
			mIvLeft.setVisibility(View.VISIBLE);
		else
			mIvLeft.setVisibility(View.GONE);
	}

	/**
	 * 设置最右測图片是否显示
	 * 
	 * @param flag
	 */
	public void setRightIsVisible(boolean flag) {
		if (flag)
			mIvRight.setVisibility(View.VISIBLE);
		else
			mIvRight.setVisibility(View.GONE);
	}

	/**
	 * 设置最右測图片2是否显示
	 * 
	 * @param flag
	 */
	public void setRightIsVisible2(boolean flag) {
		if (flag)
			mIvRight2.setVisibility(View.VISIBLE);
		else
			mIvRight2.setVisibility(View.GONE);
	}

	/**
	 * 设置背景透明渐变度
	 * 
	 * @param alpha
	 */
	public void setBackgroundAlpha(int alpha) {
		// Alpha runs from 0 (transparent) to 255 (opaque) and is applied to the action bar's
		// background drawable.
		mActionBar.getBackground().setAlpha(alpha);
	}

	@SuppressLint("NewApi")
	public void setTitleAlpha(int alpha) {
		// The text stays white; only its alpha changes, from 0 to 255.
		mTvTitle.setTextColor(Color.argb(alpha, 255, 255, 255));
	}
	/**
	 * 设置标题左侧
	 * @param res
	 */

	public void setLeftRes(int res){
		mIvLeft.setImageResource(res);
	}
	public void setRightRes(int res){
		mIvRight.setImageResource(res);
	}
}
