package com.dorvito.function.token;

import com.dorvito.util.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Small file writes for the token files.
 */
public class AndroidFileUtil {

	/** Writes content (UTF-8) to dir/fileName, making dir and replacing an older file. */
	public static void writeStringToFile(String content, String dir, String fileName) {
		FileUtil.writeFile(new File(dir, fileName), (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
	}
}
