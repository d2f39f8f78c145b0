package com.dorvito.util.wheel;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
public interface OnWheelChangedListener {
	
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view whose state has changed
	 * @param selectedNum 当前所选的数字 - 即oldValue
	 * @param changeNum 变化后的数字 - 即newValue
	 */
	void onChanged(WheelView wheel, int selectedNum, int changeNum);
}
