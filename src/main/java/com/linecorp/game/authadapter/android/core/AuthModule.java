/*
 * Dagger module that builds one AuthAdapterCore from the given settings when the module is
 * constructed. It hands that instance to the graph after attaching the Server it receives.
 */
package com.linecorp.game.authadapter.android.core;

import android.content.Context;

import com.linecorp.game.authadapter.android.service.Server;
import com.linecorp.game.commons.android.shaded.dagger.Module;
import com.linecorp.game.commons.android.shaded.dagger.Provides;

import javax.inject.Singleton;

/**
 * Set with complete = false because Server is not provided here but is requested from elsewhere in
 * the graph.
 */
@Module(
    complete = false,
    library = true,
    injects = {
        AuthAdapterCore.class
    }
)
public class AuthModule {

  final AuthAdapterCore auth_adapter_core;

  public AuthModule(String gameId, Integer serverConnectionTimeout, Integer serverSocketTimeout, Context context,
                    String pubILogger, String downsamplingILogger, String serverUrl) {
    auth_adapter_core = new AuthAdapterCore(gameId, serverConnectionTimeout, serverSocketTimeout, context,
                                            pubILogger, downsamplingILogger, serverUrl);

  }

  // Returns the same instance on every call and sets its server again each time.
  @Provides @Singleton
  AuthAdapterCore providesAuthAdapterCore(Server server) {
    auth_adapter_core.setServer(server);
    return auth_adapter_core;
  }
}
