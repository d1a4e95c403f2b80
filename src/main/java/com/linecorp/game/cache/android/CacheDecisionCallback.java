/*
 * Predicate deciding whether a possibly null loaded value counts as a successful load.
 */
package com.linecorp.game.cache.android;

import javax.annotation.Nullable;

/**
 * 非同期ロードの成功判定ロジック.
 */
public interface CacheDecisionCallback <V> {
    boolean recv(@Nullable V e);
}
