/*
 * Dagger module adapter for LGAuth.Module. It registers one provider binding under the LGAuth key,
 * and that binding delegates to Module.providesLGAuth with the AuthAdapterCore resolved during
 * attach. The binding is flagged singleton and library, matching the module's @Singleton and
 * library = true annotations.
 */
package com.linecorp.lgcore.ext;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.commons.android.shaded.dagger.internal.Binding;
import com.linecorp.game.commons.android.shaded.dagger.internal.Linker;
import com.linecorp.game.commons.android.shaded.dagger.internal.ModuleAdapter;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

public final class LGAuth$Module$$ModuleAdapter extends ModuleAdapter<LGAuth.Module> {
  private static final String[] INJECTS = { "members/com.linecorp.lgcore.ext.LGAuth", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public LGAuth$Module$$ModuleAdapter() {
    super(LGAuth.Module.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public void getBindings(Map<String, Binding<?>> map, LGAuth.Module module) {
    // Uses the same key as the provide key of LGAuth$$InjectAdapter, so both describe the LGAuth
    // binding.
    map.put("com.linecorp.lgcore.ext.LGAuth", new ProvidesLGAuthProvidesAdapter(module));
  }

  @Override
  public LGAuth.Module newModule() {
    return new LGAuth.Module();
  }

  public static final class ProvidesLGAuthProvidesAdapter extends Binding<LGAuth> implements Provider<LGAuth> {
    private final LGAuth.Module module;
    private Binding<AuthAdapterCore> core;

    public ProvidesLGAuthProvidesAdapter(LGAuth.Module module) {
      super("com.linecorp.lgcore.ext.LGAuth", null, true, "com.linecorp.lgcore.ext.LGAuth.Module.providesLGAuth()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      core = (Binding<AuthAdapterCore>) linker.requestBinding("com.linecorp.game.authadapter.android.core.AuthAdapterCore", LGAuth.Module.class, getClass().getClassLoader());
    }

    @Override
    public LGAuth get() {
      // Calls providesLGAuth, which builds a new LGAuth on each call; it reads core, so attach
      // must have run first.
      return module.providesLGAuth(core.get());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(core);
    }
  }
}
