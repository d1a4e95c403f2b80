/*
 * A Predicate whose apply stores each argument, null included, into the AtomicReference given at
 * construction and always returns false.
 */
package com.linecorp.game.commons.android;

import com.linecorp.game.commons.android.shaded.google.common.base.Predicate;

import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.CheckForNull;

public class LGSetRefOnApply<T> implements Predicate<T>
{
	private final AtomicReference<T> aref;
	
	public LGSetRefOnApply(AtomicReference<T> aref)
	{
		// The caller keeps this same reference and reads the last applied value from it.
		this.aref = aref;
	}
	
	public boolean apply(@CheckForNull T t)
	{
		aref.set(t);				
		return false;
	}
	public boolean equals(@CheckForNull Object object)
	{
		return super.equals(object);
	}
	public int hashCode()
	{
		return super.hashCode();
	}
}
