package com.norrorel.utils.wordcookies.data;

import com.norrorel.utils.wordcookies.utils.GamePreferences;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The holders call GamePreferences.getInstance() as soon as GameStats is first loaded.
 */
public final class GameStats {
    private static final CoinWallet coinWallet = new CoinWallet();
    private static final ScoreHolder scoreHolder = new ScoreHolder();
    private static final ExtraWordCursor trackWord = new ExtraWordCursor();
    
    public static final class CoinWallet {
        private final GamePreferences prefs = GamePreferences.getInstance();

        private CoinWallet() {}

        private void setCoins(int coins) {
            prefs.commitInt("coin", coins);
        }

        public final String formatCoins() {
            return new DecimalFormat("#,##0").format(getCoins());
        }

        public final int getCoins() {
            return prefs.getIntDefault("coin");
        }

        /**
         * Read and write happen under the GameStats class lock so concurrent changes are not lost;
         * a negative amount subtracts.
         */
        public final int addCoins(int amount) {
            synchronized (GameStats.class) {
                amount += getCoins();
                setCoins(amount);
            }
            return amount;
        }
        
        /**
         * Writes out any pending preference edits before returning.
         */
        public final void flush() {
            prefs.edit().commit();
        }

        /**
         * Always takes 125 without checking the balance; 100 coins become -25 and are stored that
         * way.
         */
        public final int spendCoins() {
            synchronized (GameStats.class) {
                int current = getCoins();
                int remaining = 125;
                remaining = current - remaining;
                setCoins(remaining);
                return remaining;
            }
        }
    }
    
    public static CoinWallet getCoinWallet() {
        return coinWallet;
    }
    
    public static final class ScoreHolder {
        private final GamePreferences prefs = GamePreferences.getInstance();

        private ScoreHolder() {}

        public final int getScore() {
            return prefs.getIntDefault("score");
        }
    }
    
    public static ScoreHolder getScoreHolder() {
        return scoreHolder;
    }
    
    public static final class ExtraWordCursor {
        private final GamePreferences prefs;

        public ExtraWordCursor() {
            this.prefs = GamePreferences.getInstance();
        }

        /**
         * Throws when the stored cursor is outside the milestone list.
         */
        public final int getCurrentThreshold() {
            int cursor = this.prefs.getIntDefault("extra_word_cursor");
            List<Milestone> milestones = GameDataProvider.getInstance().getMilestones();
            return milestones.get(cursor).threshold;
        }
        
        /**
         * If total reaches the current threshold, the cursor advances and that milestone's reward
         * is returned; otherwise 0. The cursor stops at the last index: with 4 milestones it goes
         * 2 to 3 and then stays at 3, so the last reward can be claimed again and again.
         */
        public final int claimReward(int total) {
            int result;
            int i = prefs.getIntDefault("extra_word_cursor");
            List<Milestone> milestones = GameDataProvider.getInstance().getMilestones();
            if (total >= milestones.get(i).threshold) {
                List<Milestone> milestones2 = GameDataProvider.getInstance().getMilestones();
                int cursor = prefs.getIntDefault("extra_word_cursor");
                int cursor1 = cursor + 1;
                int maybeMax = milestones2.size();
                int lastKey = maybeMax - 1;
                if (cursor1 >= lastKey) {
                    GamePreferences prefs = this.prefs;
                    String key = "extra_word_cursor";
                    prefs.commitInt(key, lastKey);
                } else {
                    GamePreferences prefs = this.prefs;
                    String key = "extra_word_cursor";
                    prefs.commitInt(key, cursor1);
                }
                // The reward comes from the milestone read before the cursor moved.
                result = milestones.get(i).reward;
            } else {
                result = 0;
            }
            return result;
        }
    }
    
    public static ExtraWordCursor getCursorTracker() {
        return trackWord;
    }
}
