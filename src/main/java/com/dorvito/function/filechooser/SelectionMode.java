package com.dorvito.function.filechooser;

/**
 * How many items FilechooserActivity returns.
 */
public enum SelectionMode {
	SINGLE_ITEM
}
