/*
 * An immutable word, letter and position with a mutable state, used as a line of a
 * ConnectionResult and compared against a LetterTile through matches.
 */
package com.norrorel.utils.wordcookies.mainscene.level2;

import android.text.TextUtils;

public final class PlacedWord {
    private final String text;
    private final String letter;
    private final int position;
    /**
     * The value 2 is always replaced by the state argument of the only constructor.
     */
    private int state = 2;

    public final String getText() {
        return this.text;
    }

    public final String getLetter() {
        return this.letter;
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

    public PlacedWord(String text, String letter, int position, int state) {
        this.text = text;
        this.letter = letter;
        this.position = position;
        this.state = state;
    }


    /**
     * The comparison is crosswise: text is compared with the tile's whole word, and letter with the
     * tile's letter.
     */
    public final boolean matches( LetterTile tile) {
        return tile != null &&
                TextUtils.equals(this.text, tile.getWord()) &&
                TextUtils.equals(this.letter, tile.getText()) &&
                this.position == tile.getIndex();
    }

}
