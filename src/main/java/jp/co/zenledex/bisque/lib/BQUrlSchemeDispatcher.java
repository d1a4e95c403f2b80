/*
 * Contract for opening a URL scheme or the app details settings screen.
 */
package jp.co.zenledex.bisque.lib;

public interface BQUrlSchemeDispatcher {
	public void execUrlScheme(String _scheme_url);
	public void execOpenApplicationDetailsSettings();
}
