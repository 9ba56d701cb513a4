/*
 * One word split into a tile per character, each tile carrying its letter, the whole word and its
 * index, plus a row-wide state code.
 */
package com.norrorel.utils.wordcookies.mainscene.level2;

import java.util.ArrayList;
import java.util.List;

public final class WordRow {
    private final String text;
    private final List<LetterTile> tiles;
    private int state;

    public final List<LetterTile> getTiles() {
        return this.tiles;
    }

    public final String getText() {
        return this.text;
    }

    public WordRow(String text) {
        int index;
        this.text = text;
        this.state = 0;
        this.tiles = new ArrayList<>();

        for (index = 0; index < text.length(); ++index) {
            String letter = text.substring(index, index + 1);
            LetterTile letterTile = new LetterTile(letter, text, index);
            this.tiles.add(letterTile);
        }
    }

    /**
     * The row keeps the raw code while tiles get its translation, e.g. 3 is stored as 3 here and
     * as 16 in each tile.
     */
    public final void setAllStates(int state) {
        this.state = state;

        for (LetterTile tile : this.tiles) {
            tile.setStateFromCode(state);
        }
    }

    public final int getState() {
        return this.state;
    }

    /**
     * Indices past the last tile are ignored, and the state is set as given, without the code
     * translation setAllStates applies.
     */
    public final void setTileState(int index, int state) {
        if (index <= this.tiles.size() - 1) {
            this.tiles.get(index).setState(state);
        }

    }
}
