package com.dorvito.util;

import com.dorvito.main.model.Gallery;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Orders for item texts and for photo stories.
 */
public class SortUtils {

	private static final Collator CHINESE = Collator.getInstance(Locale.CHINA);

	/**
	 * Compares two texts in Chinese collation order (pinyin for Han characters): 1 when a sorts
	 * after b, -1 when before, 0 when equal. Null counts as "".
	 */
	public static int singleSort(String a, String b) {
		int c;
		synchronized (CHINESE) {
			c = CHINESE.compare(a == null ? "" : a, b == null ? "" : b);
		}
		return Integer.signum(c);
	}

	/**
	 * Stories newest first by the time of their first photo, as BrowserPhotoActivity's own
	 * comparator; a time that is not a number counts as 0.
	 */
	public static Comparator<List<Gallery>> storySort = new Comparator<List<Gallery>>() {
		@Override
		public int compare(List<Gallery> item1, List<Gallery> item2) {
			return Long.compare(toLong(item2.get(0).time, 0), toLong(item1.get(0).time, 0));
		}
	};

	/**
	 * Photos inside a story in the order they were picked: ascending oldPhotoID, as
	 * SelectMultipActivity sorts a selection. Photos without one (those read back from the
	 * server) follow, by ascending photo_id, the order the server numbered them in.
	 */
	public static Comparator<Gallery> storyImgSort = new Comparator<Gallery>() {
		@Override
		public int compare(Gallery g1, Gallery g2) {
			int c = Long.compare(toLong(g1.oldPhotoID, Long.MAX_VALUE), toLong(g2.oldPhotoID, Long.MAX_VALUE));
			if (c != 0) {
				return c;
			}
			return Long.compare(toLong(g1.photo_id, Long.MAX_VALUE), toLong(g2.photo_id, Long.MAX_VALUE));
		}
	};

	private static long toLong(String s, long absent) {
		if (s == null) {
			return absent;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return absent;
		}
	}
}
