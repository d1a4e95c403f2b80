/*
 * Stand-in for Google Play games services' achievements
 * (com.google.android.gms.games.achievement.Achievements), which can't be had here. Called members
 * only: a connected client's account unlocks an achievement (printed "[games] ..."); the
 * achievements screen's intent carries the account's unlocked achievements.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Achievements {

    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_UNLOCKED = "unlocked";

    public void unlock(final GoogleApiClient apiClient, final String id) {
        if (apiClient.isConnected()) {
            apiClient.unlock(id);
            System.out.println("[games] achievement unlocked: " + id);
        }
    }

    public Intent getAchievementsIntent(final GoogleApiClient apiClient) {
        return new Intent(ACTION_SHOW).putExtra(EXTRA_UNLOCKED, apiClient.unlocked().toArray(new String[0]));
    }
}
