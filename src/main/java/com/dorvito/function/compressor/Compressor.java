package com.dorvito.function.compressor;

import android.content.Context;

import com.dorvito.thread.ThreadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs ffmpeg command lines with the system's ffmpeg executable (searched on PATH and in the usual
 * bin folders). The command is the argument list, with or without a leading "ffmpeg".
 */
public class Compressor {

	private static final String[] BIN_DIRS = { "/usr/bin", "/usr/local/bin", "/bin", "/system/bin", "/system/xbin" };

	private String ffmpegPath;

	/**
	 * The context is not needed: the executable is the system's.
	 */
	public Compressor(Context context) {
	}

	/**
	 * Looks for the executable and reports the outcome at once.
	 */
	public void loadBinary(InitListener listener) {
		ffmpegPath = findFfmpeg();
		if (ffmpegPath != null) {
			listener.onLoadSuccess();
		} else {
			listener.onLoadFail("ffmpeg executable not found");
		}
	}

	/**
	 * Runs the command on the long pool: each output line goes to onExecProgress, then
	 * onExecSuccess with the output path (the last argument) or onExecFail with the input path
	 * (the one after "-i").
	 */
	public void execCommand(final String command, final CompressListener listener) {
		final List<String> args = new ArrayList<String>();
		for (String arg : command.trim().split("\\s+")) {
			if (arg.length() > 0) {
				args.add(arg);
			}
		}
		if (!args.isEmpty() && (args.get(0).equals("ffmpeg") || args.get(0).endsWith("/ffmpeg"))) {
			args.remove(0);
		}
		int in = args.indexOf("-i");
		final String inPath = in >= 0 && in + 1 < args.size() ? args.get(in + 1) : "";
		final String outPath = args.isEmpty() ? "" : args.get(args.size() - 1);

		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				if (ffmpegPath == null) {
					ffmpegPath = findFfmpeg();
				}
				if (ffmpegPath == null || args.isEmpty()) {
					listener.onExecFail(inPath);
					return;
				}
				List<String> cmd = new ArrayList<String>();
				cmd.add(ffmpegPath);
				cmd.addAll(args);
				try {
					Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						listener.onExecProgress(line);
					}
					reader.close();
					if (process.waitFor() == 0) {
						listener.onExecSuccess(outPath);
					} else {
						listener.onExecFail(inPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onExecFail(inPath);
				}
			}
		});
	}

	private static String findFfmpeg() {
		List<String> dirs = new ArrayList<String>();
		String path = System.getenv("PATH");
		if (path != null) {
			dirs.addAll(Arrays.asList(path.split(File.pathSeparator)));
		}
		dirs.addAll(Arrays.asList(BIN_DIRS));
		for (String dir : dirs) {
			File file = new File(dir, "ffmpeg");
			if (file.isFile() && file.canExecute()) {
				return file.getAbsolutePath();
			}
		}
		return null;
	}
}
