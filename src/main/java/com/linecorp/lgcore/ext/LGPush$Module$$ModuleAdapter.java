/*
 * Registers LGPush in the shaded Dagger graph through one binding keyed by LGPush's class name. In
 * attach, the nested provider requests PushAdapterCore from the Linker and reports it as its sole
 * dependency. In get, it passes the resolved core to LGPush.Module.providesLGPush, so attach has
 * to run first.
 */
package com.linecorp.lgcore.ext;

import com.linecorp.game.commons.android.shaded.dagger.internal.Binding;
import com.linecorp.game.commons.android.shaded.dagger.internal.Linker;
import com.linecorp.game.commons.android.shaded.dagger.internal.ModuleAdapter;
import com.linecorp.game.pushadapter.android.core.PushAdapterCore;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger module adapter for {@link LGPush.Module}.
 */
public final class LGPush$Module$$ModuleAdapter extends ModuleAdapter<LGPush.Module> {
    /**
     * Members-injection key for LGPush, matching injects = LGPush.class on the module annotation.
     */
    private static final String[] INJECTS = { "members/com.linecorp.lgcore.ext.LGPush", };
    private static final Class<?>[] STATIC_INJECTIONS = { };
    private static final Class<?>[] INCLUDES = {
    };

    public LGPush$Module$$ModuleAdapter() {
        // Flags follow the module annotation: library and not complete, with no overrides.
        super(LGPush.Module.class, INJECTS, STATIC_INJECTIONS, false /* overrides */, INCLUDES, false /* complete */, true /* library */);
    }

    @Override
    public void getBindings(Map<String, Binding<?>> map, LGPush.Module module) {
        // This is the only binding the module contributes.
        map.put("com.linecorp.lgcore.ext.LGPush", new ProvidesLGPushProvidesAdapter(module));
    }

    public static final class ProvidesLGPushProvidesAdapter extends Binding<LGPush> implements Provider<LGPush> {
        private final LGPush.Module module;
        private Binding<PushAdapterCore> core;

        public ProvidesLGPushProvidesAdapter(LGPush.Module module) {
            // true marks the binding singleton, as @Singleton on providesLGPush declares; the
            // final string names that method as the requirer.
            super("com.linecorp.lgcore.ext.LGPush", null, true, "com.linecorp.lgcore.ext.LGPush.Module.providesLGPush()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // Until this runs, core is null, and get() would throw a NullPointerException.
            core = (Binding<PushAdapterCore>) linker.requestBinding("com.linecorp.game.pushadapter.android.core.PushAdapterCore", LGPush.Module.class, getClass().getClassLoader());
        }

        @Override
        public LGPush get() {
            return module.providesLGPush(core.get());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // PushAdapterCore is the only dependency reported.
            getBindings.add(core);
        }

    }

    @Override
    public LGPush.Module newModule() {
        return new LGPush.Module();
    }
}
