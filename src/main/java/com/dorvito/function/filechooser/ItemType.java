package com.dorvito.function.filechooser;

/**
 * What FilechooserActivity picks: a file, or a directory.
 */
public enum ItemType {
	FILE, DIRECTORY
}
