/*
 * Hands out praise words from a fixed ring of ten and decides when a run of correct answers earns
 * one; streak and misses are state shared through one process-wide instance, updated by
 * nextStreakPraise and onMiss.
 */
package com.norrorel.utils.wordcookies.mainscene.level2;

import android.util.SparseArray;

public class PraiseWords {
    private static PraiseWords instance = null;

    public static PraiseWords getInstance() {
        if (instance == null) {
            synchronized (PraiseWords.class) {
                if (instance == null) {
                    instance = new PraiseWords();
                }
                return instance;
            }
        } else {
            return instance;
        }
    }

    private final SparseArray<String> praises;
    private int index;
    private int streak;
    private int misses;

    private PraiseWords() {
        this.praises = new SparseArray<>();
        praises.put(0, "Delicious");
        praises.put(1, "Fascinating");
        praises.put(2, "Chocolicious");
        praises.put(3, "Incredible");
        praises.put(4, "Wonderful");
        praises.put(5, "BEAUTIFUL");
        praises.put(6, "Yummy");
        praises.put(7, "Tasty");
        praises.put(8, "Chocotastic");
        praises.put(9, "Fresh");
        index = 0;
        streak = 0;
        misses = 0;
    }

    /**
     * Cycles in key order and wraps around, so the eleventh call returns the first praise again.
     */
    private String nextPraise() {
        String word = praises.valueAt(index);
        index = (index + 1) % praises.size();
        return word;
    }

    public final String getNextPraise() {
        return nextPraise();
    }

    /**
     * Each call counts one more hit and clears misses. A praise comes on the third hit in a row
     * and every hit after, or at once after five or more misses; e.g. five onMiss calls then one
     * hit returns a praise, while two hits after reset return null twice.
     */
    public final String nextStreakPraise() {
        String word;
        if (misses >= 5) {
            misses = 0;
            streak++;
            word = nextPraise();
        } else {
            misses = 0;
            streak++;
            word = streak >= 3 ? nextPraise() : null;
        }

        return word;
    }

    public final void onMiss() {
        streak = 0;
        misses += 1;
    }

    public final void reset() {
        streak = 0;
        misses = 0;
    }
}
