/*
 * Stand-in for Google Play games services' entry point (com.google.android.gms.games.Games), which
 * can't be had here. Called members only: its achievements.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;

public final class Games {

    public static final Achievements Achievements = new Achievements();

    private Games() {
    }
}
