/*
 * Provides Server instances to the shaded Dagger object graph. attach asks the linker for the
 * ServerCommunicator binding, get builds a new Server from that binding's current instance on
 * every call, and getDependencies reports the binding so the graph can link it. attach has to run
 * before get, because network stays null until then.
 */
package com.linecorp.game.pushadapter.android.service;

import com.linecorp.game.commons.android.shaded.dagger.internal.Binding;
import com.linecorp.game.commons.android.shaded.dagger.internal.Linker;
import com.linecorp.game.network.android.service.ServerCommunicator;

import java.util.Set;

import javax.inject.Provider;

public final class Server$$InjectAdapter extends Binding<Server> implements Provider<Server> {
    private Binding<ServerCommunicator> network;

    public Server$$InjectAdapter() {
        super("com.linecorp.game.pushadapter.android.service.Server",
            "members/com.linecorp.game.pushadapter.android.service.Server", false, Server.class);
    }

    @Override
    public void attach(Linker linker) {
        network = (Binding<ServerCommunicator>) linker.requestBinding("com.linecorp.game.network.android.service.ServerCommunicator",
            Server.class, getClass().getClassLoader());
    }

    @Override
    public Server get() {
        return new Server(network.get());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(network);
    }
}
