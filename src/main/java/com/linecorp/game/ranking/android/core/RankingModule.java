package com.linecorp.game.ranking.android.core;

import com.linecorp.game.commons.android.shaded.dagger.Module;
import com.linecorp.game.commons.android.shaded.dagger.Provides;
import com.linecorp.game.ranking.android.service.Server;

import javax.inject.Singleton;

/**
 * Library module that gives the RankingCore built for one logged-in user; the Server it is
 * attached to comes from the graph.
 */
@Module(complete = false, library = true,
    injects = RankingCore.class)
public class RankingModule {

    final RankingCore ranking_core;

    public RankingModule(String serverHost, int connectionTimeout, int asyncWaitTimeout, String accountId,
                         String accessToken, String appId, String countryCode, String acceptLanguage) {
        this.ranking_core = new RankingCore(serverHost, connectionTimeout, asyncWaitTimeout, accountId, accessToken,
                appId, countryCode, acceptLanguage);
    }

    @Provides
    @Singleton
    RankingCore providesPresentCore(Server server) {
        ranking_core.setServer(server);
        return ranking_core;
    }
}
