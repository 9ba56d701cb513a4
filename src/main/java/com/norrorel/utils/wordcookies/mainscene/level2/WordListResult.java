/*
 * A LevelResult carrying a list of word entries; it starts with an empty list, and setEntries
 * keeps the given list reference rather than a copy.
 */
package com.norrorel.utils.wordcookies.mainscene.level2;

import java.util.ArrayList;
import java.util.List;

public final class WordListResult extends LevelData.LevelResult {
    private List<WordEntry> entries;

    public final List<WordEntry> getEntries() {
        return this.entries;
    }

    public final void setEntries( List<WordEntry> entries) {
        this.entries = entries;
    }

    public WordListResult() {
        this.entries = new ArrayList<>();
    }
}
