/*
 * Contract for setting and getting clipboard text, implemented by BQClipboard and called through
 * BQClipboardDispatcherNotify.
 */
package jp.co.zenledex.bisque.lib;

public interface BQClipboardDispatcher
{
	public void		 setStringToClipboard(String text);
	public String  getStringFromClipboard();
}
