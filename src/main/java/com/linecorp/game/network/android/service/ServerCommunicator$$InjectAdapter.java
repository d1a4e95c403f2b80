/*
 * Dagger binding that creates ServerCommunicator through its constructor. attach must run before
 * get, because it resolves the CacheManager binding by its fully qualified key. get then asks that
 * binding for a CacheManager and builds a new ServerCommunicator on each call. getDependencies
 * reports the CacheManager binding as the only constructor dependency.
 */
package com.linecorp.game.network.android.service;

import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.shaded.dagger.internal.Binding;
import com.linecorp.game.commons.android.shaded.dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ServerCommunicator$$InjectAdapter extends Binding<ServerCommunicator> implements
        Provider<ServerCommunicator> {
    private Binding<CacheManager> cacheManager;

    public ServerCommunicator$$InjectAdapter() {
        // The first string is the provider key and the second the members-injection key. false
        // marks the binding as not singleton, so get builds a new instance each time.
        super("com.linecorp.game.network.android.service.ServerCommunicator",
                "members/com.linecorp.game.network.android.service.ServerCommunicator",
                false, ServerCommunicator.class);
    }

    @Override
    public void attach(Linker linker) {
        this.cacheManager = (Binding<CacheManager>) linker.requestBinding(
                "com.linecorp.game.cache.android.CacheManager",
                ServerCommunicator.class, getClass().getClassLoader());
    }

    @Override
    public ServerCommunicator get() {
        return new ServerCommunicator(this.cacheManager.get());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
            Set<Binding<?>> injectMembersBindings) {
        // injectMembersBindings is left untouched because ServerCommunicator receives everything
        // through its constructor.
        getBindings.add(this.cacheManager);
    }
}
