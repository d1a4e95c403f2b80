package com.linecorp.game.authadapter.android.core;

import com.linecorp.game.authadapter.android.service.Server;
import com.linecorp.game.commons.android.shaded.dagger.internal.Binding;
import com.linecorp.game.commons.android.shaded.dagger.internal.Linker;
import com.linecorp.game.commons.android.shaded.dagger.internal.ModuleAdapter;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@link AuthModule}'s requirements. Modules are never instantiated by
 * {@code ObjectGraph.create}; this class captures each module's requirements
 * and is used for both JIT and AOT binding resolution.
 */
public final class AuthModule$$ModuleAdapter extends ModuleAdapter<AuthModule> {
    /**
     * Keys use the "members/" prefix for classes that get member injection.
     */
    private static final String[] INJECTS = new String[] {
      "members/com.linecorp.game.authadapter.android.core.AuthAdapterCore",
    };

    private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {
    };

    private static final Class<?>[] INCLUDES = new Class<?>[] {
    };

    public AuthModule$$ModuleAdapter() {
        // Arguments follow ModuleAdapter's order: module class, injects, static injections,
        // overrides=false, includes, complete=false, library=true, matching the @Module
        // annotation.
        super(AuthModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
    }

    @Override
    public void getBindings(Map<String, Binding<?>> map, AuthModule module) {
        // This module provides a just-in-time binding instead of a direct
        // binding. This essentially includes auxiliary bindings in the graph
        // only if they are necessary.
        map.put("com.linecorp.game.authadapter.android.core.AuthAdapterCore", new ProvidesAuthAdapterCoreProvidesAdapter(module));
    }

    /**
     * Provides Dagger a just-in-time binding for {@link AuthAdapterCore} that delegates
     * to {@link AuthModule#providesAuthAdapterCore(Server)}.
     */
    public static final class ProvidesAuthAdapterCoreProvidesAdapter extends Binding<AuthAdapterCore>
            implements Provider<AuthAdapterCore> {
        private final AuthModule module;
        private Binding<Server> server;

        public ProvidesAuthAdapterCoreProvidesAdapter(AuthModule module) {
            // Singleton binding (true), so get() is cached by Dagger and providesAuthAdapterCore
            // runs once per graph.
            super("com.linecorp.game.authadapter.android.core.AuthAdapterCore", null, true, "com.linecorp.game.authadapter.android.core.AuthModule.providesAuthAdapterCore()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // Resolved at link time; get() before attach would dereference a null server binding.
            server = (Binding<Server>) linker.requestBinding("com.linecorp.game.authadapter.android.service.Server", AuthModule.class, getClass().getClassLoader());
        }

        @Override
        public AuthAdapterCore get() {
            return module.providesAuthAdapterCore(server.get());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Declaring the Server binding lets Dagger validate and order it before this one.
            getBindings.add(server);
        }
    }
}
