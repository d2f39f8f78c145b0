package com.dorvito.host;

import android.view.ViewGroup;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewAnimator;

/** ViewAnimator as Android has it: a child index past the end shows the first child, before the start the last one. */
@Implements(ViewAnimator.class)
public class DeviceViewAnimator extends ShadowViewAnimator {
	@Implementation
	@Override
	protected void setDisplayedChild(int whichChild) {
		int count = ((ViewGroup) realView).getChildCount();
		super.setDisplayedChild(whichChild >= count ? 0 : whichChild < 0 ? count - 1 : whichChild);
	}
}
