/*
 * Holds fixed folder paths under the external storage root for original, erased and output images,
 * plus the file name suffixes for originals and erased copies. The folder strings are built once,
 * when the class loads.
 */
package com.beldara.removebackgroundauto.paths;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

	public static final String originalDir = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "AutoBackgroundErase" + File.separator + "Original";
	public static final String eraseDir = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "AutoBackgroundErase" + File.separator + "Erase";
	public static final String outputDir = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "AutoBackgroundErase" + File.separator + "Output";
	
	public static String originalSuffix = "_original";
	
	public static String eraseSuffix = "_erase";

}
