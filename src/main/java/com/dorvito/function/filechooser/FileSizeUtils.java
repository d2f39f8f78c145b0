package com.dorvito.function.filechooser;

import java.math.BigDecimal;

/**
 * Picks the unit a byte count is shown in.
 */
public class FileSizeUtils {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	/**
	 * A byte count and its divider: the size shown is bytes / div followed by unitText.
	 */
	public static class FileSizeDivider {
		public BigDecimal div;
		public String unitText;
	}

	/**
	 * The largest unit not above the size, from B to TB; sizes below 1 KB, 0 included, use B.
	 */
	public static FileSizeDivider getFileSizeDivider(long bytes) {
		int unit = 0;
		BigDecimal div = BigDecimal.ONE;
		BigDecimal step = BigDecimal.valueOf(1024);
		while (unit < UNITS.length - 1 && BigDecimal.valueOf(bytes).compareTo(div.multiply(step)) >= 0) {
			div = div.multiply(step);
			unit++;
		}
		FileSizeDivider divider = new FileSizeDivider();
		divider.div = div;
		divider.unitText = UNITS[unit];
		return divider;
	}
}
