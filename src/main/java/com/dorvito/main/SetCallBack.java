/*
 * Single-method callback interface taking no arguments and returning nothing.
 */
package com.dorvito.main;

public interface SetCallBack {

	void callBack();
}
