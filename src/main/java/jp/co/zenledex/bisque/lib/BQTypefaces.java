/*
 * Static hook that supplies Typefaces by resource name from an implementation registered at run
 * time; get returns null until registImplement is called, and a later registration replaces the
 * earlier one.
 */
package jp.co.zenledex.bisque.lib;

import android.graphics.Typeface;

public class BQTypefaces {
	static private Implement m_implement = null;
	static public void registImplement(Implement _implement) {
		m_implement = _implement;
	}
	static public Typeface get(String _resource_name) {
		if( m_implement != null ) {
			return m_implement.getTypeface(_resource_name);
		}
		return null;
	}
	public interface Implement {
		public Typeface getTypeface(String _resource_name);
	}
}
