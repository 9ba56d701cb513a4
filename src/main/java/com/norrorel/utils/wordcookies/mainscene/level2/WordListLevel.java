/*
 * A level kind whose entries mirror a WordListResult: setResult clears them and refills them with
 * copies of the result's entries, while getResult returns the result object itself.
 */
package com.norrorel.utils.wordcookies.mainscene.level2;

import java.util.ArrayList;
import java.util.List;

public final class WordListLevel extends LevelData{
    private LevelResult result;
    private List<WordEntry> entries;

    @Override
    public final void setResult(LevelResult result) {
        this.result = result;
        this.entries.clear();
        if(result instanceof WordListResult) {
            List<WordEntry> resultEntries = ((WordListResult)result).getEntries();
            if(resultEntries != null && resultEntries.size() != 0) {
                // Copying through the copy constructor keeps this level's list and entries
                // separate from the result's; a result of another kind or with an empty list
                // leaves the entries empty.
                for (WordEntry source : resultEntries) {
                    WordEntry entry = new WordEntry(source);
                    this.entries.add(entry);
                }
            }
        }

    }

    @Override
    public final LevelResult getResult() {
        return this.result;
    }

    public WordListLevel(int chapter, int challenge, int level) {
        super(chapter, challenge, level);
        this.entries = new ArrayList<>();
    }
}
