package com.linecorp.common.android.scc.impl;

/**
 * Told by SCCTimeCycleManager each time a heartbeat is due.
 */
public interface ITimeCycleManager {

	public void expireHeartBeat();
}
