/*
 * Holds the coin reward table and the two hint costs, served through GameDataProvider.
 */
package com.norrorel.utils.wordcookies.data;

public final class GameConstants {
    static final int[] coinRewards = new int[]{75, 100, 125, 175, 200, 225, 500};
    static final int[] hintCosts = new int[]{25, 125};
}
