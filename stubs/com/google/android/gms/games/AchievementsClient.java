package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games achievements (see Games): unlocked achievements are kept, and the
 * achievements intent carries their ids in the extra "unlocked".
 */
public class AchievementsClient {
    private final SharedPreferences unlocked;

    AchievementsClient(Context context) {
        unlocked = context.getSharedPreferences("achievements", Context.MODE_PRIVATE);
    }

    public void unlock(String achievementId) {
        unlocked.edit().putBoolean(achievementId, true).apply();
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                .putExtra("unlocked", unlocked.getAll().keySet().toArray(new String[0])));
    }
}
