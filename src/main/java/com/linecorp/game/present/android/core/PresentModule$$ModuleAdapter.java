/*
 * Registers a Dagger binding for PresentCore under its fully qualified class name. The binding's
 * provider asks the linker for the Server binding during attach and, on each get, calls
 * PresentModule.providesPresentCore with the Server that binding yields. Reporting Server as a
 * dependency lets the linker resolve it before PresentCore is requested.
 */
package com.linecorp.game.present.android.core;

import com.linecorp.game.commons.android.shaded.dagger.internal.Binding;
import com.linecorp.game.commons.android.shaded.dagger.internal.Linker;
import com.linecorp.game.commons.android.shaded.dagger.internal.ModuleAdapter;
import com.linecorp.game.present.android.service.Server;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * this module provides PresentCore.
 */
public final class PresentModule$$ModuleAdapter extends ModuleAdapter<PresentModule> {
    /**
     * Dagger key format: the "members/" prefix names a members-injection key for PresentCore.
     */
    private static final String[] INJECTS = { "members/com.linecorp.game.present.android.core.PresentCore", };

    private static final Class<?>[] STATIC_INJECTIONS = { };

    private static final Class<?>[] INCLUDES = { };

    public PresentModule$$ModuleAdapter() {
        super(com.linecorp.game.present.android.core.PresentModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
    }

    @Override
    public void getBindings(Map<String, Binding<?>> map, PresentModule module) {
        // Any lookup of the PresentCore key resolves to this adapter, which delegates to the given
        // module instance.
        map.put("com.linecorp.game.present.android.core.PresentCore", new ProvidesPresentCoreProvidesAdapter(module));
    }

    /**
     * Provides the com.linecorp.game.present.android.core.PresentCore type using the "com.linecorp.game.present.android.core.PresentModule.providesPresentCore()" binding method.
     */
    public static final class ProvidesPresentCoreProvidesAdapter extends Binding<PresentCore> implements Provider<PresentCore> {
        private final PresentModule module;
        private Binding<Server> server;
        public ProvidesPresentCoreProvidesAdapter(PresentModule module) {
            super("com.linecorp.game.present.android.core.PresentCore", null, true, "com.linecorp.game.present.android.core.PresentModule.providesPresentCore()");
            this.module = module;
            setLibrary(true);
        }
        @Override public void attach(Linker linker) {
            // This must run before get, because server stays null until the linker attaches it.
            server = (Binding<Server>) linker.requestBinding("com.linecorp.game.present.android.service.Server", PresentModule.class, getClass().getClassLoader());
        }
        @Override public PresentCore get() {
            // Each get call goes to the module method; whether it returns the same PresentCore
            // depends on that method.
            return module.providesPresentCore(server.get());
        }
        @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Listing server here lets Dagger's linker check and link the Server binding as a
            // dependency of this binding.
            getBindings.add(server);
        }
    }
}
