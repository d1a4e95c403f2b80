/*
 * Wires LGPresent into the shaded Dagger object graph through a single binding that builds an
 * LGPresent from a PresentCore. The constructor declares the injects key and module flags.
 * getBindings registers the nested provider under LGPresent's class name. That provider must
 * resolve PresentCore in attach before get can hand it to the module's provider method.
 */
package com.linecorp.lgcore.ext;

import com.linecorp.game.commons.android.shaded.dagger.internal.Binding;
import com.linecorp.game.commons.android.shaded.dagger.internal.Linker;
import com.linecorp.game.commons.android.shaded.dagger.internal.ModuleAdapter;
import com.linecorp.game.present.android.core.PresentCore;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger module adapter for {@link LGPresent.Module}.
 */
public final class LGPresent$Module$$ModuleAdapter extends ModuleAdapter<LGPresent.Module> {
    /**
     * Members-injection key for LGPresent, matching injects = LGPresent.class on the module
     * annotation.
     */
    private static final String[] INJECTS = { "members/com.linecorp.lgcore.ext.LGPresent", };
    private static final Class<?>[] STATIC_INJECTIONS = { };
    private static final Class<?>[] INCLUDES = {
    };

    public LGPresent$Module$$ModuleAdapter() {
        super(LGPresent.Module.class, INJECTS, STATIC_INJECTIONS, false /* overrides */, INCLUDES, false /* complete */, true /* library */);
    }

    @Override
    public void getBindings(Map<String, Binding<?>> map, LGPresent.Module module) {
        map.put("com.linecorp.lgcore.ext.LGPresent", new ProvidesLGPresentProvidesAdapter(module));
    }

    public static final class ProvidesLGPresentProvidesAdapter extends Binding<LGPresent> implements Provider<LGPresent> {
        private final LGPresent.Module module;
        private Binding<PresentCore> core;

        public ProvidesLGPresentProvidesAdapter(LGPresent.Module module) {
            // The key is LGPresent's class name with no members key; true marks the binding
            // singleton, matching @Singleton on providesLGPresent, and the last string names that
            // method as the requirer.
            super("com.linecorp.lgcore.ext.LGPresent", null, true, "com.linecorp.lgcore.ext.LGPresent.Module.providesLGPresent()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // The core field stays null until this runs, so calling get() before attach() would
            // throw a NullPointerException.
            core = (Binding<PresentCore>) linker.requestBinding("com.linecorp.game.present.android.core.PresentCore", LGPresent.Module.class, getClass().getClassLoader());
        }

        @Override
        public LGPresent get() {
            // Each call reaches providesLGPresent, which constructs a new LGPresent from the
            // linked core.
            return module.providesLGPresent(core.get());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // PresentCore is the only provision dependency reported; no members-injection
            // dependencies are added.
            getBindings.add(core);
        }

    }

    @Override
    public LGPresent.Module newModule() {
        return new LGPresent.Module();
    }
}
