/*
 * Keeps three process-wide holders backed by GamePreferences: the coin balance under coin, the
 * score under score, and a cursor under extra_word_cursor that indexes GameDataProvider's
 * milestone list. Class initialization constructs all three, and each calls
 * GamePreferences.getInstance() at that point. Coin changes do their read-modify-write inside a
 * lock on GameStats.class, so a concurrent add and spend cannot interleave between read and write.
 */
package com.norrorel.utils.wordcookies.data;

import com.norrorel.utils.wordcookies.utils.GamePreferences;

import java.text.DecimalFormat;
import java.util.List;

public final class GameStats {
    private static final CoinWallet coinWallet = new CoinWallet();
    private static final ScoreHolder scoreHolder = new ScoreHolder();
    private static final ExtraWordCursor extraWordCursor = new ExtraWordCursor();
    
    public static final class CoinWallet {
        private final GamePreferences prefs = GamePreferences.getInstance();

        private CoinWallet() {}

        private void setCoins(int coins) {
            prefs.commitInt("coin", coins);
        }

        public final String formatCoins() {
            // Grouping follows the default locale, e.g. 12345 becomes 12,345 where the separator
            // is a comma.
            return new DecimalFormat("#,##0").format(getCoins());
        }

        public final int getCoins() {
            return prefs.getIntDefault("coin");
        }

        /**
         * Returns the new balance; a negative amount subtracts.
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

        public final int spendCoins() {
            synchronized (GameStats.class) {
                // Deducts 125 whatever the balance, so callers must check funds first; a balance
                // of 100 becomes -25.
                int remaining = getCoins() - 125;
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

        public final int getCurrentThreshold() {
            int cursor = this.prefs.getIntDefault("extra_word_cursor");
            // Needs GameDataProvider.init to have run, since getInstance throws before it.
            List<Milestone> milestones = GameDataProvider.getInstance().getMilestones();
            return milestones.get(cursor).threshold;
        }
        
        public final int claimReward(int total) {
            int result;
            int cursor = prefs.getIntDefault("extra_word_cursor");
            List<Milestone> milestones = GameDataProvider.getInstance().getMilestones();
            // The reward comes from the milestone at the old cursor. With four milestones, cursor
            // 1 moves to 2, cursor 2 moves to 3, and cursor 3 stays at 3, so the last milestone
            // can be claimed again whenever total reaches its threshold. Below the threshold the
            // method returns 0 and the cursor stays.
            if (total >= milestones.get(cursor).threshold) {
                int nextCursor = cursor + 1;
                int lastIndex = milestones.size() - 1;
                if (nextCursor >= lastIndex) {
                    prefs.commitInt("extra_word_cursor", lastIndex);
                } else {
                    prefs.commitInt("extra_word_cursor", nextCursor);
                }
                result = milestones.get(cursor).reward;
            } else {
                result = 0;
            }
            return result;
        }
    }
    
    public static ExtraWordCursor getExtraWordCursor() {
        return extraWordCursor;
    }
}
