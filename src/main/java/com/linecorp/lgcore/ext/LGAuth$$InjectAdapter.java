/*
 * Dagger binding that builds LGAuth through its @Inject constructor. attach must run before get,
 * because it resolves the AuthAdapterCore binding that get reads and that getDependencies reports.
 * get builds a new LGAuth each time it is called.
 */
package com.linecorp.lgcore.ext;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.commons.android.shaded.dagger.internal.Binding;
import com.linecorp.game.commons.android.shaded.dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LGAuth$$InjectAdapter extends Binding<LGAuth> implements Provider<LGAuth> {
  private Binding<AuthAdapterCore> core;

  public LGAuth$$InjectAdapter() {
    super("com.linecorp.lgcore.ext.LGAuth", "members/com.linecorp.lgcore.ext.LGAuth", false, LGAuth.class);
  }

  @Override
  public void attach(Linker linker) {
    core = (Binding<AuthAdapterCore>) linker.requestBinding("com.linecorp.game.authadapter.android.core.AuthAdapterCore", LGAuth.class, getClass().getClassLoader());
  }

  @Override
  public LGAuth get() {
    return new LGAuth(core.get());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(core);
  }
}
