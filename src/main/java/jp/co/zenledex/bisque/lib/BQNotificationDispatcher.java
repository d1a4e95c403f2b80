/*
 * Contract for the platform side of push and local notifications: registering, scheduling or
 * cancelling a notification by key, and receiving results as strings.
 */
package jp.co.zenledex.bisque.lib;

public interface BQNotificationDispatcher {
	public void registNotification();
	public void cancelLocalNotification(String _key);
	public void registLocalNotification(long _fireDate,String _key, String _message);
	
	public void callbackForRegistNotification(String _string);
	public void callbackForReceiveNotification(String _string);
	public void callbackForReceiveNotificationError(String _string);
}
