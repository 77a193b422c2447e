package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Games v2's AchievementsClient (not served here): records the unlocked ids.
 */
public class AchievementsClient {
    private final List<String> unlocked = new ArrayList<>();

    public void unlock(String id) {
        unlocked.add(id);
    }

    public List<String> getUnlocked() {
        return unlocked;
    }

    public Task<Intent> getAchievementsIntent() {
        return new Task<>(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"), null);
    }
}
