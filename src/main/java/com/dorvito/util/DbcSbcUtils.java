package com.dorvito.util;

/**
 * Half-width (single-byte) and full-width character checks.
 */
public class DbcSbcUtils {

	/** True for a half-width character: ASCII or the half-width forms block. */
	public static boolean isDbcCase(char c) {
		return c <= '\u007f' || (c >= '\uff61' && c <= '\uff9f');
	}
}
