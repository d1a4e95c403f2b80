package com.linecorp.common.android.scc;

import android.content.Context;

/**
 * The SCC client as its users see it: start sends the launch data and starts the heartbeat,
 * suspend and resume follow the app's pause and resume.
 */
public interface SCCManager {

	public void start();

	public void stop();

	public void suspend(Context context);

	public void resume(Context context);
}
