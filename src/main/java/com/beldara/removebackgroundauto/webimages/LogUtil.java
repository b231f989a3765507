/*
 * Writes an error-level log entry tagged with a class's simple name, and skips it when the tag or
 * message is null.
 */
package com.beldara.removebackgroundauto.webimages;

import android.util.Log;

public class LogUtil {
	public static void logError(Class<?> cls, String error) {
		String tag = cls.getSimpleName();
		if(tag!=null && error!=null)
			Log.e(tag, error);
	}
}
