/*
 * Checks GameStats' coin wallet and extra-word cursor. Each test first writes the preference value
 * it depends on, then traces arithmetic from that value.
 */
package com.norrorel.utils.wordcookies.data;

import static org.junit.Assert.assertEquals;

import com.norrorel.utils.wordcookies.utils.GamePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStatsTest {

    @Test
    public void coinsEarnedAndSpent() {
        GamePreferences.getInstance().commitInt("coin", 1000);
        GameStats.CoinWallet wallet = GameStats.getCoinWallet();
        assertEquals(2075, wallet.addCoins(1075));
        assertEquals("2,075", wallet.formatCoins());
        // spendCoins() with no argument takes 125, bringing 2075 down to 1950.
        assertEquals(1950, wallet.spendCoins());
        assertEquals(1950, wallet.getCoins());
    }

    @Test
    public void extraWordMilestonesPayInOrder() {
        GamePreferences.getInstance().commitInt("extra_word_cursor", 0);
        GameStats.ExtraWordCursor cursor = GameStats.getExtraWordCursor();
        assertEquals(0, cursor.claimReward(4));
        // Four words reach no milestone. Five reaches the first, at threshold 5, which pays 25 and
        // moves the next threshold to 10.
        assertEquals(25, cursor.claimReward(5));
        assertEquals(10, cursor.getCurrentThreshold());
    }
}
