package com.norrorel.utils.wordcookies.mainscene.widget;

import com.norrorel.utils.wordcookies.mainscene.level.Level;

/**
 * createCell returns a Level built from the given type, grade and background.
 */
public interface CellHost {
    void reset2();

    void refresh();

    Level createCell(int type, int grade, int background);
}
