package com.linecorp.game.present.android.service;

import com.linecorp.game.commons.android.shaded.dagger.internal.Binding;
import com.linecorp.game.commons.android.shaded.dagger.internal.Linker;
import com.linecorp.game.network.android.service.ServerCommunicator;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link Server}'s constructor.
 *
 */
public final class Server$$InjectAdapter extends Binding<Server> implements Provider<Server> {
  /**
   * Filled in by attach; get would fail if called before linking.
   */
  private Binding<ServerCommunicator> network;

  public Server$$InjectAdapter() {
    // The first key provides a Server; the second names its member injection; false marks it as
    // not a singleton.
    super("com.linecorp.game.present.android.service.Server", "members/com.linecorp.game.present.android.service.Server", false, Server.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Looked up by fully qualified name, so renaming or moving ServerCommunicator breaks the link
    // at run time.
    network = (Binding<ServerCommunicator>) linker.requestBinding("com.linecorp.game.network.android.service.ServerCommunicator", Server.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the constructor dependency is listed, because Server has no injected members.
    getBindings.add(network);
  }

  @Override
  public Server get() {
    // Builds a new Server on every call, each with its own timeout setup.
    Server result = new Server(network.get());
    return result;
  }

}
