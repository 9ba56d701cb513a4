package com.norrorel.utils.wordcookies.mainscene.level2;

import android.util.Log;
import android.util.SparseArray;

import com.norrorel.utils.wordcookies.mainscene.play.BasicPlayRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds one level's letters, its words sorted by length, and its play counters. In the base class
 * getResult always returns null, and subclasses keep their own result.
 */
public class LevelData{
    public static class LevelResult {
    }
    private final int mode;
    private final int stage;
    private SparseArray<BasicPlayRule.Letter> letters;
    private SparseArray<String> words;
    private int selected;
    private int count;
    private int bonus;
    private boolean finished;
    private final int level;
    private String answer;

    public LevelData(int stage, int level, int mode) {
        this.mode = mode;
        this.stage = stage;
        this.level = level;
        letters = new SparseArray<>();
        words = new SparseArray<>();
        selected = 0;
        count = 0;
        bonus = 0;
        finished = false;
        answer = null;
    }

    /**
     * Rebuilds both arrays from scratch. Letters are re-keyed 0..n-1 in the ascending key order of
     * letterLayout, and the layout's own keys are dropped.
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

        // Words are sorted and then re-keyed 0..n-1, so a word's key in getWords is its sort rank.
        // For example, tea, at, eat becomes 0=at, 1=eat, 2=tea.
        List list = new ArrayList();

        String word;
        for (i = 0; i < wordsLayout.size(); i++) {
            word = wordsLayout.valueAt(i);
            list.add(word);
        }
        // The comparator casts to String and calls length(), so a null word throws here.
        Collections.sort(list, new WordLengthComparator());
        Log.d("WordDebug","wordList:"+list.toString());

        for (i = 0; i < list.size(); i++) {
            word = (String) list.get(i);
            words.put(i, word);
        }
    }

    public void setResult(LevelResult levelResult) {

    }

    public LevelResult getResult() {
        return null;
    }


    public final int getMode() {
        return this.mode;
    }

    public final int getStage() {
        return this.stage;
    }

    public final void setSelected(int selected) {
        this.selected = selected;
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getSelected() {
        return this.selected;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final int getCount() {
        return this.count;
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

    public final boolean isFinished() {
        return this.finished;
    }

    public final void finish() {
        this.finished = true;
    }

    public final String getAnswer() {
        return this.answer;
    }

    public final void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Orders shorter words first; words of equal length use String.compareTo, which is
     * case-sensitive, so "Ab" sorts before "ab".
     */
    public static final class WordLengthComparator implements Comparator {
        @Override
        public final int compare(Object first, Object second) {
            String word1 = (String) first;
            String word2 = (String) second;
            return word1.length() > word2.length() ? 1 : (word1.length() < word2.length() ? -1 : word1.compareTo(word2));
        }
    }
}
