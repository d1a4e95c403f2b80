/*
 * Dagger module that supplies the application's CacheManager as a singleton AsyncSqlCacheManager
 * built from the given Context.
 */
package com.linecorp.game.cache.android;

import android.content.Context;

import com.linecorp.game.commons.android.shaded.dagger.Provides;

import javax.inject.Singleton;

@com.linecorp.game.commons.android.shaded.dagger.Module(
        complete = true, // コンポーネントが確実に完成する
        library = true,
        injects = {
                CacheManager.class
        }
)
public class CacheManagerModule {

    public static final String CACHE_MANAGER_CONTEXT_NAME = "cache_manager_context";
    final Context context;

    public CacheManagerModule(Context context) {
        this.context = context;
    }

    // Each call opens the database and starts a writer thread, so @Singleton keeps that to one
    // manager per object graph.
    @Provides @Singleton
    CacheManager providesCacheManager() {
        return new AsyncSqlCacheManager(this.context);
    }

}
