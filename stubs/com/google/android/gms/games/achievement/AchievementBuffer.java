package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

/** Stand-in for Play Games Services' AchievementBuffer: the loaded achievements until release(). */
public class AchievementBuffer implements Iterable<Achievement> {
    private List<Achievement> items;

    public AchievementBuffer(List<Achievement> items) {
        this.items = items;
    }

    @Override
    public Iterator<Achievement> iterator() {
        return items.iterator();
    }

    public void release() {
        items = List.of();
    }
}
