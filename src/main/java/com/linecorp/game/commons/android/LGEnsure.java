package com.linecorp.game.commons.android;

import com.linecorp.game.commons.android.shaded.google.common.base.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * 
 * Nullability validating tools.
 * 
 */
public class LGEnsure
{
    /*
     * Log Tag for this context
     */
    @Nonnull
    private final static String TAG = LGEnsure.class.getName();

    /**
     * Nullability guard procedure call guarding the parameter being non-null.
     * It throws Error in case of null value.
     * 
     * null을 입력받아 던져줄수 없을때 사용하는 assertion guard
     * 
     * @param value  
     *        피검 대상 오브젝트(nullable)
     * @return 입력 받은 오브젝트
     * @throws Error in case of null
     */
    @Nonnull
    public final static <T> T assertNotNull(final @Nullable T value)
    {
        if (null == value)
            throw new Error("non null assert failed!");
        return value;
    }

    public static void logParams(final String tag, final String name, final Object... objs)
    {
        if ((objs.length % 2) == 1)
            Log.e(TAG, "impair number of parameters!");
            
        final StringBuilder msg = new StringBuilder();
        msg.append("===");
        msg.append(name + " - logging params:\n");
        for (int i = 0; i + 1 < objs.length; i += 2)
        {
            msg.append(objs[i]).append(": ").append(objs[i + 1]).append("\n");
        }
        msg.append("===");
        Log.d(tag, msg.toString());
    }
    
    /**
     * Nullability guard procedure call guarding the parameter being non-null.
     * In case of null value it logs an error and returns the default value.
     * 
     * null을 입력받아 에러 로깅 후 concrete default 값으로 대치하는 assertion guard.
     * 
     * @param value
     *        피검 대상 오브젝트(nullable)
     * @param def
     *        default value
     * @return 입력 받은 오브젝트 또는 default value
     * 
     */
    @Nonnull
    public final static <T> T notNull(@Nullable T value, final T def)
    {
        if (null == value)
        {
            value = def;
            Log.e(TAG, "null value replaced with default value: " + def, new NotNullActed());
        }
        return value;
    }

    /**
     * Nullability guard for inserting variables into optional variables.
     * 
     * null을 입력받아 optional.absent() 값으로 대치하는 assertion guard.
     * 
     * @param value 
     *        피검 대상 오브젝트(nullable/non-null)
     * @return Optional.of(...) 또는 Optional.absent() 값
     */
    @Nonnull 
    public final static <T> Optional<T> optional(final @CheckForNull T value)
    {
        return (null == value) ? Optional.<T> absent() : Optional.<T> of(value);
    }

    private static final class NotNullActed extends Exception
    {
        private static final long serialVersionUID = 2531593815240247121L;
    }

}
