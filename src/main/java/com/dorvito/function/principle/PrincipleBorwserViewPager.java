/*
 * A ViewPager whose touch interception catches the IllegalArgumentException the base class can
 * throw. It prints the stack trace and returns false, so that event is not intercepted and the
 * gesture goes on to the children.
 */
package com.dorvito.function.principle;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PrincipleBorwserViewPager extends ViewPager {

	public PrincipleBorwserViewPager(Context context) {
		super(context);
	}

	public PrincipleBorwserViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;
		try {
			result = super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
