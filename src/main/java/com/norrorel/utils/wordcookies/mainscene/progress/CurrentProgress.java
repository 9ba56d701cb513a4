package com.norrorel.utils.wordcookies.mainscene.progress;

import com.norrorel.utils.wordcookies.mainscene.level2.LevelManager;
import com.norrorel.utils.wordcookies.utils.GamePreferences;

/**
 * The player's current position and whether it is the special level there, kept in the
 * latest_game_* preferences.
 */
public final class CurrentProgress {
    private final GamePreferences prefs = GamePreferences.getInstance();

    public final LevelManager.LevelPosition getPosition() {
        return new LevelManager.LevelPosition(prefs.getIntDefault("latest_game_chapter"),
                prefs.getIntDefault("latest_game_challenge"), prefs.getIntDefault("latest_game_level"));
    }

    public final boolean isSpecialLevel() {
        return prefs.getBooleanDefault("latest_game_is_special_level");
    }

    public final void moveTo(int chapter, int challenge, int level, boolean specialLevel) {
        prefs.commitInt("latest_game_chapter", chapter);
        prefs.commitInt("latest_game_challenge", challenge);
        prefs.commitInt("latest_game_level", level);
        prefs.commitBoolean("latest_game_is_special_level", specialLevel);
    }

    /** Puts the player at a position chosen outside the normal order of play. */
    public final void reset(int chapter, int challenge, int level, boolean specialLevel) {
        moveTo(chapter, challenge, level, specialLevel);
    }
}
