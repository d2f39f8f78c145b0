/*
 * Callback that receives the name of a GIF the user clicked.
 */
package com.dorvito.expression;

public interface ExpressionListener {
	public void clickGif(String gifName);
}
