/*
 * Holds a level's words and placed lines, plus a symmetric letter-adjacency matrix that decides
 * which letter-to-letter steps a swiped path may take. buildConnections must run before
 * isPathValid has any effect: until then ready is false and every path passes. The matrix is
 * indexed by each letter's getLetterIndex, so those indices must lie in 0..amount-1.
 */
package com.norrorel.utils.wordcookies.mainscene.level2;

import android.util.Log;

import com.norrorel.utils.wordcookies.mainscene.play.BasicPlayRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ConnectionResult extends LevelData.LevelResult {
    private List<String> words;
    private List<PlacedWord> lines;
    private boolean ready = false;
    private boolean[][] connected;

    public final boolean[][] getConnected() {
        return this.connected;
    }

    /**
     * Each key-neighbour pair marks both directions, so a link listed only one way still connects
     * both letters; e.g. amount 3 with {0:[2]} makes connected[0][2] and connected[2][0] true and
     * all else false. An index at or past amount throws here, since nothing catches it.
     */
    public final void buildConnections(int amount, HashMap<BasicPlayRule.Letter, List<BasicPlayRule.Letter>> letterConnections) {
        this.connected = new boolean[amount][amount];
        int row;
        int column;
        for (row = 0; row < amount; row++) {
            for (column = 0; column < amount; column++) {
                this.connected[row][column] = false;
            }
        }

        this.ready = true;
        for (BasicPlayRule.Letter letter : letterConnections.keySet()) {
            int letterIndex = letter.getLetterIndex();
            for (BasicPlayRule.Letter neighbour : letterConnections.get(letter)) {
                column = neighbour.getLetterIndex();
                Log.d("WordDebug", "line:" + letterIndex);
                Log.d("WordDebug", "row:" + column);
                this.connected[letterIndex][column] = true;
                this.connected[column][letterIndex] = true;
            }
        }


    }

    public final List<PlacedWord> getLines() {
        return this.lines;
    }

    public final void setLines(List<PlacedWord> lines) {
        this.lines = lines;
    }

    public final List<String> getWords() {
        return this.words;
    }

    public final boolean isReady() {
        return this.ready;
    }

    /**
     * Returns true when connections are not built or the path has fewer than two letters.
     * Otherwise each consecutive pair is looked up and the first missing link stops the loop; e.g.
     * path 0,2,1 with links 0-2 and 2-1 is valid, but without 2-1 it fails on the second pair.
     */
    public final boolean isPathValid(List<BasicPlayRule.Letter> path) {
        boolean valid = true;
        if (this.ready && path.size() > 1) {
            valid = false;

            int it;
            for (it = 0; it < path.size() - 1; it++) {
                BasicPlayRule.Letter current = path.get(it);
                BasicPlayRule.Letter next = path.get(it + 1);
                try {
                    valid = this.connected[current.getLetterIndex()][next.getLetterIndex()];
                } catch (Exception e) {
                    // An index outside the matrix or a null letter counts as a broken link instead
                    // of propagating the exception.
                    valid = false;
                }

                if (!valid) {
                    break;
                }
            }

            return valid;
        } else {
            return valid;
        }
    }

    public ConnectionResult(List<String> words) {
        this.words = words;
        this.lines = new ArrayList<>();
        this.ready = false;
    }
}
