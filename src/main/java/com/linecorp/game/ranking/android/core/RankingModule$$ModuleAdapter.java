/*
 * Registers a Dagger binding through which RankingModule supplies RankingCore. getBindings maps
 * RankingCore's class name to ProvidesPresentCoreProvidesAdapter. When the graph links, attach
 * looks up the Server binding, and each get then calls providesPresentCore on the module with the
 * Server from that binding. attach must therefore run before get, since the server field is unset
 * until then.
 */
package com.linecorp.game.ranking.android.core;

import com.linecorp.game.commons.android.shaded.dagger.internal.Binding;
import com.linecorp.game.commons.android.shaded.dagger.internal.Linker;
import com.linecorp.game.commons.android.shaded.dagger.internal.ModuleAdapter;
import com.linecorp.game.ranking.android.service.Server;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

public final class RankingModule$$ModuleAdapter extends ModuleAdapter<RankingModule> {
  private static final String[] INJECTS = { "members/com.linecorp.game.ranking.android.core.RankingCore" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {  };

  public RankingModule$$ModuleAdapter() {
    super(RankingModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public void getBindings(Map<String, Binding<?>> map, RankingModule module) {
    map.put("com.linecorp.game.ranking.android.core.RankingCore", new ProvidesPresentCoreProvidesAdapter(module));
  }

  /**
   * getDependencies reports the Server binding as its only dependency, so the graph knows this
   * binding needs a Server.
   */
  public static final class ProvidesPresentCoreProvidesAdapter extends Binding<RankingCore> implements Provider<RankingCore> {
    private Binding<Server> server;

    private final RankingModule module;

    public ProvidesPresentCoreProvidesAdapter(RankingModule module) {
      super("com.linecorp.game.ranking.android.core.RankingCore", null, true, "com.linecorp.game.ranking.android.core.RankingModule.providesPresentCore()");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // The Server binding is requested by its class-name key, with RankingModule named as the
      // requester.
      server = (Binding<Server>) linker.requestBinding("com.linecorp.game.ranking.android.service.Server", RankingModule.class, getClass().getClassLoader());
    }

    @Override public RankingCore get() {
      return module.providesPresentCore(server.get());
    }

    @Override public void getDependencies(Set<Binding<?>> deps, Set<Binding<?>> injectMembersDeps) {
      deps.add(server);
    }
  }
}
