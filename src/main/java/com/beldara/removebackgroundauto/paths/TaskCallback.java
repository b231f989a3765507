/*
 * Callback with a single no-argument method, onFinished, for signalling completion.
 */
package com.beldara.removebackgroundauto.paths;

public interface TaskCallback {
	void onFinished();
}
