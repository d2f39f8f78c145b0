/*
 * A ViewPager whose onInterceptTouchEvent catches an IllegalArgumentException from the superclass,
 * prints it and returns false, so the event is left to the children instead of crashing.
 */
package com.dorvito.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 *  拦截触摸事件时捕获ViewPager抛出的IllegalArgumentException.
 */
public class GalleryBorwserViewPager  extends ViewPager{

    public GalleryBorwserViewPager(Context context) {
        super(context);
    }

    public GalleryBorwserViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

}
