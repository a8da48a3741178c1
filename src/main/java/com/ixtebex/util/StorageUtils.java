package com.ixtebex.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Utilities for the external storage.
 */
public class StorageUtils {

	/**
	 * @param path
	 *            the directory to create when it does not exist
	 * @return whether it is mounted, and can be written
	 */
	public static boolean makeWritableDirectory(String path) {
		// False when external storage is not mounted read-write, when the folder cannot be
		// created, or when it is not writable.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(path);
			if (dir.exists() || dir.mkdirs()) {
				if (dir.canWrite()) {
					return true;
				}
			} else {
				Logger.warn("StorageUtils.makeWritableDirectory() error: " + dir.getAbsolutePath());
			}
		}
		return false;
	}

	/**
	 * @param path
	 *            the file path to check
	 * @return the bytes available in the specified file
	 */
	public static long availableBytes(String path) {
		StatFs stat = new StatFs(path);
		int blockSize = stat.getBlockSize();
		// Cast before multiplying: 1,000,000 blocks of 4096 bytes is 4,096,000,000, past the int
		// range.
		return ((long) stat.getAvailableBlocks() * blockSize);
	}

	/**
	 * @return the bytes available in the file returned by
	 *         {@code Environment.getExternalStorageDirectory()}
	 */
	public static long externalAvailableBytes() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		int blockSize = stat.getBlockSize();
		// Same long cast as availableBytes, to avoid int overflow on large volumes.
		return ((long) stat.getAvailableBlocks()) * blockSize;
	}

}
