package com.norrorel.utils.wordcookies.mainscene.widget;

import com.norrorel.utils.wordcookies.mainscene.level.Level;

/**
 * getDependency returns the stored level at the given chapter, challenge and level, or null.
 */
public interface CellHost {
    void onWordsLayoutPrepared();

    void refresh();

    Level getDependency(int chapter, int challenge, int level);
}
