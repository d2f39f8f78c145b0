/*
 * A ListView that ignores touches made with two or more fingers, never shows the overscroll glow,
 * slows flings and draws no fading edges. It can also add a footer inflated from
 * footer_mylistview. Multi-finger events are consumed in dispatchTouchEvent before any child or
 * onTouchEvent sees them.
 */
package com.dorvito.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.dorvito.R;

/**
 * 自定义listView，屏蔽多点触摸
 */
public class BlListView extends ListView {
    private GestureDetector mScrollDetector;

    public BlListView(Context context) {
        this(context, null);
    }
    /**
     * Used by addFootView; both constructors reach the two-argument one, so it is always set.
     */
    Context mContext;
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BlListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.setOverScrollMode(OVER_SCROLL_NEVER);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Tripling the scroll friction makes a fling slow down and stop sooner.
            this.setFriction(ViewConfiguration.getScrollFriction() * 3.0F);
        }
        mContext = context;
        this.setFadingEdgeLength(0);
    }

    public void addHeadView(View headView){
        addHeaderView(headView);
    }
    /**
     * 添加底部加载页面
     * @return 返回底部
     */
    public View addFootView(){
        View view = View.inflate(mContext, R.layout.footer_mylistview,null);
        // Null data and false make the footer not selectable, so taps on it are not reported as
        // item clicks.
        addFooterView(view,null,false);
        return view;
    }
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            default:
                // A second guard for the same rule as dispatchTouchEvent; returning true swallows
                // the event.
                if (event.getPointerCount() >= 2) {
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() >= 2) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

}
