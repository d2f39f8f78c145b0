/*
 * A ViewPager that decides for each gesture whether a drag belongs to itself or to its parent, and
 * can be switched off. dispatchTouchEvent records the down point, then compares raw distances on
 * each move. A vertical move of 10 px or more hands the gesture to the parent. A horizontal move
 * of more than 3 px gives it to the pager and stops the parent from intercepting. fatherScrolling
 * is cleared on the next down and viewPagerScrolling on up, so each choice holds for the rest of
 * the gesture.
 */
package com.dorvito.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BlViewPager extends ViewPager {

    private float xDown;
    private float xMove;
    private float yDown;
    private float yMove;

    private boolean viewPagerScrolling = false;
    private boolean fatherScrolling = false;
    /**
     * False by default, so the pager swallows every single-finger touch until setScrollable(true)
     * is called.
     */
    private boolean isSrollable = false;

    public BlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlViewPager(Context context) {
        this(context, null);
    }

    public void setScrollable(boolean isScollable) {
        this.isSrollable = isScollable;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() < 2) { // 屏蔽多指触摸
            if (isSrollable) { // 如果设置支持滑动
                switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        xDown = ev.getRawX();
                        yDown = ev.getRawY();
                        fatherScrolling = false;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        viewPagerScrolling = false;
                        if (ev.getPointerCount() == 1) { // 只设置最后一个手指拦截
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        xMove = ev.getRawX();
                        yMove = ev.getRawY();
                        if (fatherScrolling) { // 如果已经判定为上下滑动，直接跳过判定
                            return false;
                        } else if (viewPagerScrolling) { // 如果已经判定为左右滑动，直接跳过判定
                            return super.dispatchTouchEvent(ev);
                        } else if (Math.abs(yMove - yDown) >= 10) { // 如果Y轴滑动超过10
                            fatherScrolling = true; // 说明是上下滑动
                            return true;
                        } else if (Math.abs(yMove - yDown) < 10 && Math.abs(xMove - xDown) > 3) { // 如果来到这里，说明Y轴滑动没超过
                            getParent().requestDisallowInterceptTouchEvent(true); // 且X轴左右滑动超过3，锁定ViewPager实现滑动
                            viewPagerScrolling = true;
                        } else
                            return false;
                }

                return super.dispatchTouchEvent(ev);
            } else
                return true;
        }
        // Events with two or more pointers are reported as not handled.
        return false;
    }

}
