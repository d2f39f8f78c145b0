package com.dorvito.util;

/**
 * Text helpers for stored messages and records.
 */
public class StringUtil {

	/**
	 * Turns each "\\uXXXX" escape in s back into its character; everything else is kept as it
	 * is. Null gives "".
	 */
	public static String Unicode2GBK(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '\\' && i + 6 <= s.length() && s.charAt(i + 1) == 'u' && isHex(s, i + 2, i + 6)) {
				sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int from, int to) {
		for (int i = from; i < to; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/** Null, "" and the text "null" count as empty. */
	public static boolean isEmtry(String s) {
		return Utils.isEmpty(s);
	}
}
