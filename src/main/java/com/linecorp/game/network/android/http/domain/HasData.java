package com.linecorp.game.network.android.http.domain;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Unlike other types in this package, getData may return null.
 */
@ParametersAreNonnullByDefault
public interface HasData<T> {

    /**
     * this can be null if an error condition occurs.
     */
    @Nullable
    T getData();

}
