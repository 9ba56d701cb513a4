package com.norrorel.utils.wordcookies.mainscene.level2;

import android.text.TextUtils;

public final class WordEntry {
    private final String text;
    private final String letter;
    private final int position;

    public final String getText() {
        return this.text;
    }


    public final int getPosition() {
        return this.position;
    }

    public WordEntry(String text, String letter, int position) {
        this.text = text;
        this.letter = letter;
        this.position = position;
    }

    /**
     * The comparison is crosswise, like PlacedWord: text is checked against the tile's whole word,
     * and letter against the tile's letter.
     */
    public final boolean matches( LetterTile tile) {
        return tile != null &&
                TextUtils.equals(this.text, tile.getWord()) &&
                TextUtils.equals(this.letter, tile.getText()) &&
                this.position == tile.getIndex();
    }

    /**
     * Copies all three fields. A null argument throws.
     */
    public WordEntry(WordEntry other) {
        this(other.text, other.letter, other.position);
    }
}
