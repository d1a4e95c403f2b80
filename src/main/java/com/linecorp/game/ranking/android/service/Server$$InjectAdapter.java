/*
 * Dagger binding that builds Server instances. attach looks up the ServerCommunicator binding
 * through the linker, and get then creates a new Server from that binding's value, so attach must
 * run before get. getDependencies reports the binding so the graph can check it.
 */
package com.linecorp.game.ranking.android.service;

import com.linecorp.game.commons.android.shaded.dagger.internal.Binding;
import com.linecorp.game.commons.android.shaded.dagger.internal.Linker;
import com.linecorp.game.network.android.service.ServerCommunicator;

import java.util.Set;

import javax.inject.Provider;

/** DI */
public final class Server$$InjectAdapter extends Binding<Server> implements Provider<Server>
{
    private Binding<ServerCommunicator> network;

    public Server$$InjectAdapter()
    {
        // Passes the provider key, the members-injection key, false for the singleton flag and
        // Server.class as the requester.
        super("com.linecorp.game.ranking.android.service.Server",
                "members/com.linecorp.game.ranking.android.service.Server", false, com.linecorp.game.ranking.android.service.Server.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        network = (Binding<ServerCommunicator>) linker.requestBinding("com.linecorp.game.network.android.service.ServerCommunicator",
                Server.class, getClass().getClassLoader());
    }

    @Override
    public Server get()
    {
        return new com.linecorp.game.ranking.android.service.Server(network.get());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        getBindings.add(network);
    }
}
