package com.torrarix.ia.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers: reading lines, the last line of a log, and the limits of the plug-in's document cache.
 */
public final class FileTools {

	private FileTools() {
	}

	/**
	 * The last non-empty line of the file, or null when it has none.
	 */
	public static String getLastLineFromFile(File file) throws IOException {
		String lastLine = null;
		List lines = readLines(file);
		// Scans from the end and stops at the first line that is not blank. Whitespace-only lines
		// are skipped, and the line found is returned untrimmed.
		for (int i = lines.size() - 1; i >= 0 && lastLine == null; i--) {
			if (((String) lines.get(i)).trim().length() > 0)
				lastLine = (String) lines.get(i);
		}
		return lastLine;
	}

	public static List readLines(File file) throws IOException {
		return readLines(file, false);
	}

	/**
	 * Reads every line of the file; with sync, under a shared lock on the file so that no writer
	 * of another process changes it meanwhile.
	 */
	public static List readLines(File file, boolean sync) throws IOException {
		List lines = new ArrayList();
		// Opened before the try, so a failed open has nothing to close.
		FileInputStream in = new FileInputStream(file);
		FileLock lock = null;
		try {
			if (sync)
				lock = in.getChannel().lock(0L, Long.MAX_VALUE, true);
			// Decodes with the platform's default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null)
				lines.add(line);
		} finally {
			if (lock != null)
				lock.release();
			in.close();
		}
		return lines;
	}

	/**
	 * True while the folder holds fewer than maxFiles files and less than maxBytes bytes, so that
	 * one more document fits; a missing folder is an empty cache.
	 */
	public static boolean evaluateCache(String dir, int maxFiles, long maxBytes) {
		File[] files = new File(dir).listFiles();
		if (files == null)
			return true;
		long size = 0;
		int count = 0;
		for (int i = 0; i < files.length; i++) {
			// Only plain files count; subfolders and their contents are ignored.
			if (files[i].isFile()) {
				count++;
				size += files[i].length();
			}
		}
		// The limits are strict: with maxFiles 10, nine files still leave room and ten do not.
		return count < maxFiles && size < maxBytes;
	}

	/**
	 * The extension of the file of the folder whose name is baseName plus an extension, or "" when
	 * there is none.
	 */
	public static String getExtension(String baseName, String dir) {
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String name = files[i].getName();
				// Returns the first match in listFiles order, which is not specified. For baseName
				// "a", the file "a.b.c" gives "b.c".
				if (files[i].isFile() && name.startsWith(baseName + "."))
					return name.substring(baseName.length() + 1);
			}
		}
		// Also "" when the folder does not exist.
		return "";
	}
}
