/*
 * One letter of a word together with that word and its position in it, plus a mutable int display
 * state; matches compares the identity fields only, while equals also requires equal state.
 */
package com.norrorel.utils.wordcookies.mainscene.level2;

import android.text.TextUtils;

public class LetterTile {
    private final String word;
    private final String text;
    private final int index;
    private int state;

    public final int getState() {
        return this.state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final String getText() {
        return this.text;
    }

    /**
     * Codes 0 to 2 are kept, 3 becomes 16 and 4 becomes 32; any other code leaves the state
     * unchanged.
     */
    public final void setStateFromCode(int state) {
        switch (state) {
            case 0:
                this.state = 0;
                break;
            case 1:
                this.state = 1;
                break;
            case 2:
                this.state = 2;
                break;
            case 3:
                this.state = 16;
                break;
            case 4:
                this.state = 32;
                break;
        }

    }

    public final String getWord() {
        return word;
    }

    public final int getIndex() {
        return index;
    }

    /**
     * Starts in state 1, unlike the three-argument constructor, which leaves state at its default
     * 0.
     */
    public LetterTile(String text, String word, int index, byte hinted) {
        super();
        this.text = text;
        this.word = word;
        this.index = index;
        this.state = 1;
    }

    public final boolean matches(LetterTile otherTile) {
        return otherTile != null &&
                TextUtils.equals(this.word, otherTile.word) &&
                TextUtils.equals(this.text, otherTile.text) &&
                this.index == otherTile.index;
    }

    @Override
    public boolean equals(Object other) {
        // Tiles are equal when matches holds and states agree; a non-LetterTile falls to
        // Object.equals, an identity check that already failed above, so it yields false.
        if (this == other) return true;
        else if (other instanceof LetterTile) {
            LetterTile otherTile = (LetterTile) other;
            return this.matches(otherTile) &&
                    state == otherTile.state;
        } else return super.equals(other);
    }

    public LetterTile(String text, String word, int index) {
        super();
        this.text = text;
        this.word = word;
        this.index = index;
    }

    /**
     * Returns the state unchanged when it is 2, 4, 8, 16 or 32 and 1 for anything else, e.g. 3 or
     * 0 both become 1.
     */
    public static final int clampToPowerOfTwo(int state) {
        switch (state) {
            case 2:
                return 2;
            case 4:
                return 4;
            case 8:
                return 8;
            case 16:
                return 16;
            case 32:
                return 32;
            default:
                return 1;
        }
    }

    /**
     * Same mapping as clampToPowerOfTwo: 16 stays 16, while 5 becomes 1.
     */
    public static final int roundToPowerOfTwo(int state) {
        switch (state) {
            case 2:
                return 2;
            case 4:
                return 4;
            case 8:
                return 8;
            case 16:
                return 16;
            case 32:
                return 32;
            default:
                return 1;
        }
    }
}
