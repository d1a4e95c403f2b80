/*
 * Dagger binding adapter for PushModule that registers its provider without reflection.
 * getBindings adds one provider keyed by the PushAdapterCore class name. That provider asks the
 * linker for the Server binding in attach and calls providesPresentCore with the resolved Server
 * in get. The module is flagged incomplete and library, matching PushModule's annotation, so the
 * Server binding must come from elsewhere in the object graph.
 */
package com.linecorp.game.pushadapter.android.core;

import com.linecorp.game.commons.android.shaded.dagger.internal.Binding;
import com.linecorp.game.commons.android.shaded.dagger.internal.Linker;
import com.linecorp.game.commons.android.shaded.dagger.internal.ModuleAdapter;
import com.linecorp.game.pushadapter.android.service.Server;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Pre-generated adapter for {@link PushModule} that registers its {@code @Provides} bindings
 * without using reflection.
 */
public final class PushModule$$ModuleAdapter extends ModuleAdapter<PushModule> {
  /**
   * The entry point key for member injection of PushAdapterCore, in Dagger's "members/" key form.
   */
  private static final String[] INJECTS = { "members/com.linecorp.game.pushadapter.android.core.PushAdapterCore", };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {};
  private static final Class<?>[] INCLUDES = new Class<?>[] {};

  public PushModule$$ModuleAdapter() {
    super(PushModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES, /*complete*/ false, /*library*/ true);
  }

  /**
   * Seeds the {@code bindings} with all of the {@code @Provides} methods of this Module.
   */
  @Override public void getBindings(Map<String, Binding<?>> bindings, PushModule module) {
    bindings.put("com.linecorp.game.pushadapter.android.core.PushAdapterCore", new ProvidesPresentCoreProvidesAdapter(module));
  }


  /**
   * ProvidesBinding with @Provides method:
   * com.linecorp.game.pushadapter.android.core.PushModule.providesPresentCore
   */
  public static final class ProvidesPresentCoreProvidesAdapter extends Binding<PushAdapterCore>
      implements Provider<PushAdapterCore> {
    private final PushModule module;
    private Binding<Server> server;

    public ProvidesPresentCoreProvidesAdapter(PushModule module) {
      // Marked singleton, so the graph reuses the first PushAdapterCore that get returns.
      super("com.linecorp.game.pushadapter.android.core.PushAdapterCore", null, /*singleton*/ true,
          "com.linecorp.game.pushadapter.android.core.PushModule.providesPresentCore()");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked") @Override public void attach(Linker linker) {
      // attach must run before get, because get dereferences the Server binding stored here.
      server = (Binding<Server>) linker.requestBinding("com.linecorp.game.pushadapter.android.service.Server", PushModule.class, getClass().getClassLoader());
    }

    @Override public PushAdapterCore get() {
      return module.providesPresentCore(server.get());
    }

    /**
     * Reports Server as the only dependency, so the graph links and checks it before get is
     * called.
     */
    @Override public void getDependencies(Set<Binding<?>> dependencies, Set<Binding<?>> injectMembersBindings) {
      dependencies.add(server);
    }
  }
}
