package com.dorvito.util;

/**
 * Emoji checks for typed text. checkEmoji answers whether the text is acceptable, that is,
 * whether it holds no emoji.
 */
public class EmojiFilter {

	/** True when s holds no emoji (null and "" hold none). */
	public static boolean checkEmoji(String s) {
		if (s == null) {
			return true;
		}
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			if (isEmoji(cp)) {
				return false;
			}
			i += Character.charCount(cp);
		}
		return true;
	}

	/** s with every emoji removed; null stays null. */
	public static String filterEmoji(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			if (!isEmoji(cp)) {
				sb.appendCodePoint(cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/**
	 * Pictographs, emoticons, flags and symbol blocks, with the joiner, keycap, variation-selector
	 * and tag characters that build emoji sequences.
	 */
	private static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF)
				|| (cp >= 0x2600 && cp <= 0x27BF)
				|| (cp >= 0x2300 && cp <= 0x23FF)
				|| (cp >= 0x2B00 && cp <= 0x2BFF)
				|| (cp >= 0xE0020 && cp <= 0xE007F)
				|| cp == 0xFE0F || cp == 0xFE0E
				|| cp == 0x200D || cp == 0x20E3;
	}
}
