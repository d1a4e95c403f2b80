package com.linecorp.lgcore;

import javax.annotation.Nullable;

/**
 * Callback invoked with the response data.
 * @param <V> return type object
 */
public interface Callback<V> {
	/**
	 * The argument may be null, so implementations must handle a null result.
	 */
	void call(@Nullable V data);
}
