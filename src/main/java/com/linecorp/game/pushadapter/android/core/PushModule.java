/*
 * Dagger module that creates one PushAdapterCore from the URL, timeout and context given at
 * construction. It hands that core out with the injected Server set on it. The core exists from
 * construction, but its server field is filled only when providesPresentCore runs.
 */
package com.linecorp.game.pushadapter.android.core;

import android.content.Context;

import com.linecorp.game.commons.android.shaded.dagger.Module;
import com.linecorp.game.commons.android.shaded.dagger.Provides;
import com.linecorp.game.pushadapter.android.service.Server;

import javax.inject.Singleton;

@Module(complete = false, library = true,
    injects = PushAdapterCore.class)
public class PushModule {
    final PushAdapterCore push_adapter_core;

    public PushModule(String url, int timeout, Context context) {
        this.push_adapter_core = new PushAdapterCore(url, timeout, context);
    }

    @Provides
    @Singleton
    PushAdapterCore providesPresentCore(Server server) {
        push_adapter_core.setServer(server);
        return push_adapter_core;
    }
}
