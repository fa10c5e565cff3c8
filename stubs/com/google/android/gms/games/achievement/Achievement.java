package com.google.android.gms.games.achievement;

/** Stand-in for Play Games Services' Achievement: one achievement as the player holds it. */
public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String id;
    private final String name;
    private final int type;
    private final int state;
    private final int currentSteps;
    private final int totalSteps;

    /**
     * Here a plain class with a public constructor; in the library Achievement is an interface,
     * with no constructor.
     */
    public Achievement(String id, String name, int type, int state, int currentSteps, int totalSteps) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.state = state;
        this.currentSteps = currentSteps;
        this.totalSteps = totalSteps;
    }

    public String getAchievementId() { return id; }
    public String getName() { return name; }
    public int getType() { return type; }
    public int getState() { return state; }
    public int getCurrentSteps() { return currentSteps; }
    public int getTotalSteps() { return totalSteps; }
}
