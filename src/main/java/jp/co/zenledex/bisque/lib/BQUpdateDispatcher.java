/*
 * Contract for version checks and for opening the store review or update page by URI.
 */
package jp.co.zenledex.bisque.lib;

public interface BQUpdateDispatcher {
	public void checkUpdate(boolean _bqnotify,int _android_latestversion, final String _android_update_uri);
	public void execReview(final String _android_review_uri);
	public void execUpdate(final String _android_update_uri);
}
