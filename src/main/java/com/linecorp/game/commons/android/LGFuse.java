package com.linecorp.game.commons.android;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

/**
    LGFuse

    한번만 수행되어야 하는 first 작업과, 그 이후에만 허용되는 then 작업을 보호한다.

    1. defuse 를 호출해야 first 를 사용할 수 있다.
    2. first 는 단 한번만 호출할 수 있다.
    3. then 은 first 가 성공적으로 끝난 뒤에만 호출할 수 있다.
*/
public class LGFuse
{
	public static class MissingFirstCall extends Error
	{
		private static final long serialVersionUID = 1724967130060487622L;

		MissingFirstCall()
		{
			super("Tried to reuse a used fusible!");
		}
	}
	public static class NotDefusedYet extends Error
	{
		private static final long serialVersionUID = -3236484218111793425L;
		
		NotDefusedYet()
		{
			super("Fusible fused!");
		}
	}
	public static class FirstCallAlreadyDone extends Error
	{
		private static final long serialVersionUID = 8040853669081831253L;
		
		FirstCallAlreadyDone()
		{
			super("Tried to reuse a used fusible!");
		}
	}
	
	@CheckForNull Error error;
	volatile boolean defused = false;
	volatile boolean first_done = false;

	final AtomicBoolean used = new AtomicBoolean(false);
	
	/**
	 * defuse
	 * 
	 * first 메소드가 방문 가능해지는 시점을 정의함. 
	 * 이 메소드를 수행하지 않으면 first 메소드 사용 시, NotDefusedYet Error 
	 * 
	 */
	public void defuse()
	{
		defused = true;
	}
	
	/**
	 * first
	 * 
	 * 처음 한번만 접근할수 있는 작업을 수행해준다.
	 *   
	 */
	public <T> T first(Callable<T> callable)
	{
		if (!used.compareAndSet(false, true))
		{
			throw new FirstCallAlreadyDone();
		}
		if (!defused)
		{
			throw new NotDefusedYet();
		}
		
		try
		{
			T ret = callable.call();
			first_done = true;
			return ret;
		}
		catch (Exception e)
		{
			throw new Error(e);
		}
	}
	
	public boolean isFirstDone()
	{
		return this.first_done;
	}

	/**
	 * then
	 * 
	 * first가 끝난 뒤에만 동작한다 (first_done is volatile)
	 *  
	 */
	public <T> T then(Callable<T> callable) throws Exception
	{
		if (!first_done)
		{
			throw new MissingFirstCall();
		}
		
		return callable.call();
	}
}
