package com.google.android.gms.games;

import android.app.Activity;

/**
 * Stand-in for Play Games Services' PlayGames entry point (Play services is not on this machine).
 * The player is signed in unless {@link #signedIn} is switched off; events, uploads and
 * achievements are kept in memory for the run.
 */
public final class PlayGames {
    /** A setting for runs and tests: false answers every sign-in check as not signed in. */
    public static volatile boolean signedIn = true;

    private static final GameStatsClient GAME_STATS = new GameStatsClient();
    private static final AchievementsClient ACHIEVEMENTS = new AchievementsClient();

    private PlayGames() {}

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static GameStatsClient getGameStatsClient(Activity activity) {
        return GAME_STATS;
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return ACHIEVEMENTS;
    }

    /** Signed in again, no events or uploads, the achievements as at the start. */
    public static void reset() {
        signedIn = true;
        GAME_STATS.clear();
        ACHIEVEMENTS.restore();
    }
}
