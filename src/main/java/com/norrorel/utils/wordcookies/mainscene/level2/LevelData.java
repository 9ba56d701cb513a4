/*
 * Holds one level's position, numbered letters, length-sorted words and reward values. init
 * rebuilds the letter and word arrays from layout arrays; setResult and getResult do nothing in
 * this base and are overridden by level kinds that keep a LevelResult.
 */
package com.norrorel.utils.wordcookies.mainscene.level2;

import android.util.Log;
import android.util.SparseArray;

import com.norrorel.utils.wordcookies.mainscene.play.BasicPlayRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LevelData{
    /**
     * Empty base type that ConnectionResult and WordListResult extend, so setResult can take
     * either.
     */
    public static class LevelResult {
    }
    private final int level;
    private final int chapter;
    private SparseArray<BasicPlayRule.Letter> letters;
    private SparseArray<String> words;
    private int rewardCoins;
    private int points;
    private int bonus;
    private boolean hasSpecialLevel;
    private final int challenge;
    private String groupKey;

    public LevelData(int chapter, int challenge, int level) {
        this.level = level;
        this.chapter = chapter;
        this.challenge = challenge;
        letters = new SparseArray<>();
        words = new SparseArray<>();
        rewardCoins = 0;
        points = 0;
        bonus = 0;
        hasSpecialLevel = false;
        groupKey = null;
    }

    /**
     * Both arrays are cleared first, so calling init again replaces rather than appends. Letters
     * are re-keyed 0, 1, 2 in iteration order, which for SparseArray is ascending key order, so
     * layout keys 3 and 7 give letters with indices 0 and 1.
     */
    public final void init(SparseArray<String> letterLayout, SparseArray<String> wordsLayout) {
        int i;
        int index;
        String letterText;
        letters.clear();
        words.clear();

        for (i = 0; i < letterLayout.size(); i++) {
            letterText = letterLayout.valueAt(i);
            index = i;
            BasicPlayRule.Letter letter = new BasicPlayRule.Letter(letterText, index);
            letters.put(i, letter);
        }

        List list = new ArrayList();

        String word;
        for (i = 0; i < wordsLayout.size(); i++) {
            word = wordsLayout.valueAt(i);
            list.add(word);
        }
        // Sorting puts shorter words first and breaks ties alphabetically, e.g. dog, at, cat
        // becomes at, cat, dog; duplicates are kept.
        Collections.sort(list, new WordLengthComparator());
        Log.d("WordDebug","wordList:"+list.toString());

        // Words are stored under keys 0 upward in sorted order, so a word's key is its rank, not
        // its layout key.
        for (i = 0; i < list.size(); i++) {
            word = (String) list.get(i);
            words.put(i, word);
        }
    }

    /**
     * The base version ignores the result and getResult returns null; only subclasses keep one.
     */
    public void setResult(LevelResult levelResult) {

    }

    public LevelResult getResult() {
        return null;
    }


    public final int getLevel() {
        return this.level;
    }

    public final int getChapter() {
        return this.chapter;
    }

    public final void setRewardCoins(int rewardCoins) {
        this.rewardCoins = rewardCoins;
    }

    public final int getChallenge() {
        return this.challenge;
    }

    public final int getRewardCoins() {
        return this.rewardCoins;
    }

    public final void setPoints(int points) {
        this.points = points;
    }

    public final int getPoints() {
        return this.points;
    }

    public final void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public final int getBonus() {
        return this.bonus;
    }

    public final SparseArray<BasicPlayRule.Letter> getLetters() {
        return this.letters;
    }

    public final SparseArray<String> getWords() {
        return this.words;
    }

    public final boolean hasSpecialLevel() {
        return this.hasSpecialLevel;
    }

    public final void markSpecialLevel() {
        this.hasSpecialLevel = true;
    }

    public final String getGroupKey() {
        return this.groupKey;
    }

    public final void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public static final class WordLengthComparator implements Comparator {
        @Override
        public final int compare(Object first, Object second) {
            String word1 = (String) first;
            String word2 = (String) second;
            // Ties in length use String.compareTo, which is case-sensitive, so uppercase letters
            // sort before lowercase ones.
            return word1.length() > word2.length() ? 1 : (word1.length() < word2.length() ? -1 : word1.compareTo(word2));
        }
    }
}
