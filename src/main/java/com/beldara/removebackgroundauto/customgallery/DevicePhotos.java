package com.beldara.removebackgroundauto.customgallery;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The device's photos: the image files under the camera (DCIM) and Pictures folders of external
 * storage, sub-folders included (hidden ones skipped), newest first. The one listing both the
 * picker screen and the paste picker's gallery tab show.
 */
public class DevicePhotos {

	/**
	 * Names are compared in lower case, so PHOTO.JPG counts.
	 */
	private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".gif", ".bmp"};

	/** Absolute paths of the photos, newest first; empty when storage holds none. */
	public static List<String> list() {
		List<File> files = new ArrayList<File>();
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				// The swapped arguments give newest first. A file whose time cannot be read
				// reports 0 and sorts last.
				return Long.valueOf(rhs.lastModified()).compareTo(Long.valueOf(lhs.lastModified()));
			}
		});
		List<String> paths = new ArrayList<String>();
		for (File file : files) {
			paths.add(file.getAbsolutePath());
		}
		return paths;
	}

	private static void collect(File dir, List<File> out) {
		// listFiles returns null for a missing or unreadable folder, and both are treated as
		// empty.
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// A dot name skips the file, or for a folder its whole subtree.
			if (child.getName().startsWith(".")) {
				continue;
			}
			if (child.isDirectory()) {
				// Recurses into every visible sub-folder, with no depth limit.
				collect(child, out);
			} else if (isImage(child.getName())) {
				out.add(child);
			}
		}
	}

	private static boolean isImage(String name) {
		String lower = name.toLowerCase(Locale.US);
		for (String extension : EXTENSIONS) {
			if (lower.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}
}
