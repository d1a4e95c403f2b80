/*
 * Wires LGRanking into the shaded Dagger graph with a single binding keyed by LGRanking's class
 * name. The nested provider looks up RankingCore from the Linker in attach and lists it as its
 * dependency. In get, it passes the resolved core to LGRanking.Module.providesLGRanking, so
 * linking must happen before any instance is requested.
 */
package com.linecorp.lgcore.ext;

import com.linecorp.game.commons.android.shaded.dagger.internal.Binding;
import com.linecorp.game.commons.android.shaded.dagger.internal.Linker;
import com.linecorp.game.commons.android.shaded.dagger.internal.ModuleAdapter;
import com.linecorp.game.ranking.android.core.RankingCore;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger module adapter for {@link LGRanking.Module}.
 */
public final class LGRanking$Module$$ModuleAdapter extends ModuleAdapter<LGRanking.Module> {
    /**
     * Members-injection key for LGRanking, matching injects = LGRanking.class on the module
     * annotation.
     */
    private static final String[] INJECTS = { "members/com.linecorp.lgcore.ext.LGRanking", };
    private static final Class<?>[] STATIC_INJECTIONS = { };
    private static final Class<?>[] INCLUDES = {
    };

    public LGRanking$Module$$ModuleAdapter() {
        // Flags follow the module annotation: not complete and library, with no overrides.
        super(LGRanking.Module.class, INJECTS, STATIC_INJECTIONS, false /* overrides */, INCLUDES, false /* complete */, true /* library */);
    }

    @Override
    public void getBindings(Map<String, Binding<?>> map, LGRanking.Module module) {
        map.put("com.linecorp.lgcore.ext.LGRanking", new ProvidesLGRankingProvidesAdapter(module));
    }

    public static final class ProvidesLGRankingProvidesAdapter extends Binding<LGRanking> implements Provider<LGRanking> {
        private final LGRanking.Module module;
        private Binding<RankingCore> core;

        public ProvidesLGRankingProvidesAdapter(LGRanking.Module module) {
            // true marks the binding singleton, matching @Singleton on providesLGRanking; the last
            // argument names that method as the requirer.
            super("com.linecorp.lgcore.ext.LGRanking", null, true, "com.linecorp.lgcore.ext.LGRanking.Module.providesLGRanking()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // Leaves core null until called, so get() before attach() would throw a
            // NullPointerException.
            core = (Binding<RankingCore>) linker.requestBinding("com.linecorp.game.ranking.android.core.RankingCore", LGRanking.Module.class, getClass().getClassLoader());
        }

        @Override
        public LGRanking get() {
            // Each call constructs a new LGRanking through the module's provider method.
            return module.providesLGRanking(core.get());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // RankingCore is the only provision dependency; nothing is added for members
            // injection.
            getBindings.add(core);
        }

    }

    @Override
    public LGRanking.Module newModule() {
        return new LGRanking.Module();
    }
}
