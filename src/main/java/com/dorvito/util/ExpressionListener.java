/*
 * Callback interface whose single method receives the name of a clicked gif.
 */
package com.dorvito.util;

/**
 * 表情点击监听
 */
public interface ExpressionListener {

	void clickGif(String gifName);

}
