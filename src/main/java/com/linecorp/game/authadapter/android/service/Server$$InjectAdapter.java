package com.linecorp.game.authadapter.android.service;

import com.linecorp.game.commons.android.shaded.dagger.internal.Binding;
import com.linecorp.game.commons.android.shaded.dagger.internal.Linker;
import com.linecorp.game.network.android.service.ServerCommunicator;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<Server>} which can also provide the value as a {@code Provider<Server>}.
 */
@SuppressWarnings("unchecked")
public final class Server$$InjectAdapter extends Binding<Server> implements Provider<Server> {


  private Binding<ServerCommunicator> network;
  public Server$$InjectAdapter() {
    super("com.linecorp.game.authadapter.android.service.Server", "members/com.linecorp.game.authadapter.android.service.Server", false, com.linecorp.game.authadapter.android.service.Server.class);
  }

  /**
   * Requests the bindings this binding depends on from the linker.
   */
  @Override
  public void attach(Linker linker) {
      // Links the ServerCommunicator binding so get() can build Server through its package-private
      // @Inject constructor.
      network = (Binding<ServerCommunicator>) linker.requestBinding("com.linecorp.game.network.android.service.ServerCommunicator", com.linecorp.game.authadapter.android.service.Server.class, getClass().getClassLoader());
  }

  /**
   * Returns a new instance built with the linked dependency.
   */
  @Override
  public Server get() {
    // Each call builds a new Server; any sharing of instances depends on how this binding is
    // scoped.
    final Server result = new Server(network.get());
    return result;
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Declares the communicator as a constructor dependency; no members are injected.
      getBindings.add(network);
  }
}
