package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Play Games Services' AchievementsClient: the signed-in player's achievements of a
 * small game, kept in memory. Calls fail with SIGN_IN_REQUIRED when the player is signed out.
 */
public class AchievementsClient {
    /** GamesClientStatusCodes: no achievement with the id; setting steps on a standard one. */
    static final int ACHIEVEMENT_UNKNOWN = 3001;
    static final int ACHIEVEMENT_NOT_INCREMENTAL = 3002;

    private final Map<String, Achievement> achievements = new LinkedHashMap<>();

    AchievementsClient() {
        restore();
    }

    synchronized void restore() {
        achievements.clear();
        put(new Achievement("CgkI_first_win", "First Victory", Achievement.TYPE_STANDARD, Achievement.STATE_REVEALED, 0, 0));
        put(new Achievement("CgkI_win_10", "Ten Victories", Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 0, 10));
        put(new Achievement("CgkI_explorer", "Explorer", Achievement.TYPE_INCREMENTAL, Achievement.STATE_HIDDEN, 0, 5));
    }

    private void put(Achievement a) {
        achievements.put(a.getAchievementId(), a);
    }

    public synchronized Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        if (!PlayGames.signedIn) {
            return failure(CommonStatusCodes.SIGN_IN_REQUIRED);
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(achievements.values()))));
    }

    /**
     * Sets an incremental achievement to at least numSteps (capped at its total); reaching the
     * total unlocks it. The result is true when this call unlocked it.
     */
    public synchronized Task<Boolean> setStepsImmediate(String id, int numSteps) {
        if (!PlayGames.signedIn) {
            return failure(CommonStatusCodes.SIGN_IN_REQUIRED);
        }
        Achievement a = achievements.get(id);
        if (a == null) {
            return failure(ACHIEVEMENT_UNKNOWN);
        }
        if (a.getType() != Achievement.TYPE_INCREMENTAL) {
            return failure(ACHIEVEMENT_NOT_INCREMENTAL);
        }
        int steps = Math.max(a.getCurrentSteps(), Math.min(numSteps, a.getTotalSteps()));
        boolean unlocked = steps >= a.getTotalSteps();
        put(new Achievement(id, a.getName(), a.getType(),
                unlocked ? Achievement.STATE_UNLOCKED : Math.min(a.getState(), Achievement.STATE_REVEALED),
                steps, a.getTotalSteps()));
        return Tasks.forResult(unlocked && a.getState() != Achievement.STATE_UNLOCKED);
    }

    private static <T> Task<T> failure(int statusCode) {
        return Tasks.forException(new ApiException(new Status(statusCode)));
    }
}
