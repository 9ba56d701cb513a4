package com.norrorel.utils.wordcookies.mainscene.level2;

import java.util.ArrayList;
import java.util.List;

public final class ConnectionLevel extends LevelData{
    private LevelResult result;
    private List<PlacedWord> wordList;

    /**
     * The old list is cleared first. A result with lines then replaces it with a copy of its
     * lines, so the result's own list is never cleared here. Any other result leaves the list
     * empty.
     */
    @Override
    public final void setResult( LevelResult result) {
        this.result = result;
        this.wordList.clear();
        if(result instanceof ConnectionResult) {
            List<PlacedWord> lines = ((ConnectionResult)result).getLines();
            if(lines != null && lines.size() != 0) {
                this.wordList = new ArrayList<>(lines);
            }
        }

    }

    @Override
    public final LevelResult getResult() {
        return this.result;
    }

    public ConnectionLevel(int chapter, int challenge, int level) {
        super(chapter, challenge, level);
        this.wordList = new ArrayList<>();
    }
}
