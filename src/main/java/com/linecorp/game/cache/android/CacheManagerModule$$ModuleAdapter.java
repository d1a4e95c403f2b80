/*
 * Dagger adapter for CacheManagerModule that registers one binding under the CacheManager class
 * name. The binding's get() calls the module's providesCacheManager(), so every injected
 * CacheManager is built by that method. The constructor arguments repeat the module annotation:
 * CacheManager as the only injectable type, with no static injections and no included modules.
 */
package com.linecorp.game.cache.android;

import com.linecorp.game.commons.android.shaded.dagger.internal.Binding;
import com.linecorp.game.commons.android.shaded.dagger.internal.ModuleAdapter;

import java.util.Map;

import javax.inject.Provider;

/** A manager of modules and it's bindings. */
@SuppressWarnings("unchecked")
public final class CacheManagerModule$$ModuleAdapter extends ModuleAdapter<CacheManagerModule> {
    private static final java.lang.String[] INJECTS = { "com.linecorp.game.cache.android.CacheManager" };
    private static final java.lang.Class<?>[] STATIC_INJECTIONS = { };
    private static final java.lang.Class<?>[] INCLUDES = { };

    public CacheManagerModule$$ModuleAdapter() {
      super(CacheManagerModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
    }

    @Override
    public void getBindings(Map<String, Binding<?>> map, CacheManagerModule module) {
      map.put("com.linecorp.game.cache.android.CacheManager", new ProvidesCacheManagerProvidesAdapter(module));
    }

    public static final class ProvidesCacheManagerProvidesAdapter extends Binding<CacheManager>
        implements Provider<CacheManager> {
      private final CacheManagerModule module;

      public ProvidesCacheManagerProvidesAdapter(CacheManagerModule module) {
        // Marked as a singleton binding and as a library binding, matching @Singleton and library
        // = true on the module.
        super("com.linecorp.game.cache.android.CacheManager", null, true, "com.linecorp.game.cache.android.CacheManagerModule.providesCacheManager()");
        this.module = module;
        setLibrary(true);
      }

      @Override
      public CacheManager get() {
        return module.providesCacheManager();
      }
    }
  }
