/*
 * Contract for turning touch input on or off for a view chosen by tag.
 */
package jp.co.zenledex.bisque.lib;

public interface BQTouchDispatcher {
	// UIView.userInteractionEnabled 相当の処理をする
	public void setUserInteractionEnabled(boolean _enabled,final int _view_tag);
}
