/*
 * Single-call contract for letting the device sleep or keeping its screen awake.
 */
package jp.co.zenledex.bisque.lib;

public interface BQSleepSettingDispatcher
{
	public void setDeviceSleep(boolean _clear);
}
