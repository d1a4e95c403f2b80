/*
 * Dagger library module that builds one PresentCore from the connection and locale settings given
 * to its constructor and offers it to the object graph; @Singleton makes the provider run once per
 * graph.
 */
package com.linecorp.game.present.android.core;

import com.linecorp.game.commons.android.shaded.dagger.Module;
import com.linecorp.game.commons.android.shaded.dagger.Provides;
import com.linecorp.game.present.android.service.Server;

import javax.inject.Singleton;

/**
 * Library module that gives the PresentCore; the Server it is attached to comes from the graph.
 */
@Module(complete = false, library = true,
    injects = PresentCore.class)
public class PresentModule {

    final PresentCore present_core;

    public PresentModule(String serverUrl, int connectionTimeout, int asyncWaitTimeout, String appId,
                         String countryCode, String acceptLanguage) {
        this.present_core = new PresentCore(serverUrl, connectionTimeout, asyncWaitTimeout, appId, countryCode,
                acceptLanguage);
    }

    @Provides
    @Singleton
    PresentCore providesPresentCore(Server server) {
        // This is done here rather than in the constructor because the Server is known only when
        // the graph supplies it.
        present_core.setServer(server);
        return present_core;
    }
}
