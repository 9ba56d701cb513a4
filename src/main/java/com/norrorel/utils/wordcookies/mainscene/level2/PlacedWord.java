package com.norrorel.utils.wordcookies.mainscene.level2;

import android.text.TextUtils;

public final class PlacedWord {
    private final String text;
    private final String word;
    private final int position;
    private int state = 2;

    public final String getText() {
        return this.text;
    }

    public final String getWord() {
        return this.word;
    }

    public final int getPosition() {
        return this.position;
    }

    public final int getState() {
        return this.state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public PlacedWord(String text, String word, int position, int state) {
        this.text = text;
        this.word = word;
        this.position = position;
        this.state = state;
    }


    /**
     * The comparison is crosswise: text is compared with the tile's whole word, and word with the
     * tile's letter.
     */
    public final boolean matches( LetterTile tile) {
        return tile != null &&
                TextUtils.equals(this.text, tile.getWord()) &&
                TextUtils.equals(this.word, tile.getText()) &&
                this.position == tile.getIndex();
    }

}
