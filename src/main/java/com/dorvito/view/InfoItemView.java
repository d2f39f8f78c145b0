/*
 * A key and value row with an optional divider and right arrow, set up from infoItem attributes or
 * through the setters. Every constructor chains to the three-argument one. That constructor reads
 * the attributes, inflates item_info_reg or item_info depending on the reg flag, finds the four
 * child views and pushes the values through the setters. The setters store each value and update
 * its view, so getKey and getValue return the last value set.
 */
package com.dorvito.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvito.R;

/**
 * 信息item控件
 */

public class InfoItemView extends FrameLayout{
    TextView mTvKey;
    TextView mTvValue;
    TextView mTvLine;
    ImageView mIvArrow;

    private String mKey;
    private String mValue;
    private boolean mLine;
    private boolean mArrow;
    private boolean mReg;

    public InfoItemView(Context context) {
        this(context, null, 0);
    }

    public InfoItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public InfoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //获取自定义属性值
        TypedArray t  = context.obtainStyledAttributes(attrs, R.styleable.infoItem);
        mKey = t.getString(0);
        mValue = t.getString(1);
        // When the attributes are absent, the divider and arrow default to shown and the alternate
        // layout to off.
        mLine = t.getBoolean(2, true);
        mArrow = t.getBoolean(3,true);
        mReg = t.getBoolean(4,false);
        t.recycle();
        initView();
    }

    private void initView(){
        if (mReg){
            inflate(getContext(), R.layout.item_info_reg,this);
        }else {
            inflate(getContext(),R.layout.item_info,this);
        }
        mTvKey = (TextView) findViewById(R.id.tv_key);
        mTvValue = (TextView) findViewById(R.id.tv_value);
        mTvLine = (TextView) findViewById(R.id.tv_line);
        mIvArrow = (ImageView) findViewById(R.id.iv_arrow);
        //缺省值设置
        setKey(mKey);
        setValue(mValue);
        setLine(mLine);
        setArrow(mArrow);

    }

    public void setKey(String key){
        mKey = key;
        mTvKey.setText(mKey);
    }

    public String getKey(){
        return mKey;
    }

    public void setValue(String value){
        mValue = value;
        mTvValue.setText(mValue);
    }

    public String getValue(){
        return mValue;
    }

    /**
     * 是否显示下面的分割线
     */
    public void setLine(boolean line){
        mLine = line;
        mTvLine.setVisibility(mLine? View.VISIBLE:View.GONE);
    }

    /**
     * 是否显示right箭头
     */
    public void setArrow(boolean arrow){
        mArrow = arrow;
        // INVISIBLE keeps the arrow's space in the layout, unlike the divider, which uses GONE.
        mIvArrow.setVisibility(mArrow? View.VISIBLE:View.INVISIBLE);

    }
}
