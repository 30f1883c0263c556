/*
 * Creates and clears image files in an sc_cache_file folder under the application cache directory.
 * It wraps their paths in content URIs through FileProvider with a fixed authority, which must
 * match a provider declared for the app. getCacheFilePath is the shared path builder for both URI
 * methods and also creates the folder.
 */
package com.vmware.socialcast.ui.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.vmware.socialcast.SocialcastApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TempImageFiles {
	private static final String SC_CACHE_FILE_DIR = "sc_cache_file";

	public static Uri createTempImageUri(Context context) {
		return FileProvider.getUriForFile(context, "com.ixlerio.fileprovider",
				new File(getCacheFilePath(context, createTempImageName())));
	}

	public static Uri createImageUri(Context context, String cacheFileName) {
		return FileProvider.getUriForFile(context, "com.ixlerio.fileprovider",
				new File(getCacheFilePath(context, cacheFileName)));
	}

	/**
	 * The context argument is not used, and the directory always comes from the application
	 * context. mkdirs runs on every lookup and has no effect once the folder exists.
	 */
	public static String getCacheFilePath(Context context, String fileName) {
		File dir = new File(SocialcastApplication.getAppContext().getCacheDir(),
				SC_CACHE_FILE_DIR);
		dir.mkdirs();
		return new File(dir, fileName).getAbsolutePath();
	}

	/**
	 * Names have one-second resolution, so two calls within the same second return the same name
	 * and point at the same file.
	 */
	private static String createTempImageName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'temp_image'_yyyyMMdd_HHmmss", Locale.US);
		String imageName = dateFormat.format(date) + ".jpg";
		return imageName;
	}

	public static void clearCacheFiles() {
		File path = new File(SocialcastApplication.getAppContext().getCacheDir(),
				SC_CACHE_FILE_DIR);
		deleteFilesIn(path);
	}

	/**
	 * Deletes only plain files directly inside the directory; subdirectories and the directory
	 * itself are kept. A path that is missing or is not a directory is ignored.
	 */
	public static void deleteFilesIn(File file) {
		if (file.exists() && file.isDirectory()) {
			for (File file2 : file.listFiles()) {
				if (file2.exists() && file2.isFile()) {
					file2.delete();
				}
			}
		}
	}
}
