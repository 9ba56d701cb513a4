package com.norrorel.utils.wordcookies.mainscene.play;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.norrorel.utils.wordcookies.mainscene.level.Level;
import com.norrorel.utils.wordcookies.mainscene.level2.LevelData;
import com.norrorel.utils.wordcookies.mainscene.level2.WordRow;
import com.norrorel.utils.wordcookies.utils.EscapeProguard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base for the play rules. Subclasses fill foundWords and hintedLetters and report results through
 * callback; the base holds the level's words and a do-nothing default for each optional action.
 */
public abstract class BasicPlayRule {
    protected PlayCallback callback;
    // count of consecutive wrong words, a word is revealed after three
    protected int wrongCount = 0;
    private SparseArray<Letter> letters = new SparseArray<Letter>();
    /**
     correct words, only used to check words
     */
    protected SparseArray<String> words = new SparseArray<String>();
    /**
     * used for fly play rule and hint play rule
     */
    protected List<String> foundWords = new ArrayList<String>();
    /**
     key word, value hint letter
     */
    protected HashMap<String,Letter> hintedLetters = new HashMap<String,Letter>();
    /**
     * When true, subclasses also check a word that would score 1 against the extra-word tracker.
     */
    protected boolean autoCheck = false;

    /**
     * arrange level, when level start, it is called
     * @param letters init:this is source letter
     * @param checkResult correct result
     * @param dependency level state
     */
    public final void initLevel(SparseArray<Letter> letters, SparseArray<String> checkResult,Level dependency){
        wrongCount=0;
        foundWords.clear();
        this.letters.clear();
        words.clear();

        this.letters=letters;
        // A clone, so later changes to the caller's array do not change which words are accepted.
        this.words=checkResult.clone();

        List<String> savedWords = null;
        Log.d("jdoe","dependency.isLevelCleared():"+dependency.isLevelCleared());
        // A cleared level starts with no found words, so every word can be found again. Otherwise
        // the words found earlier are restored and checkWord treats them as already found.
        if (dependency.isLevelCleared()){
            savedWords=null;
        }else{
            savedWords = dependency.getWords();
        }
        if (savedWords!=null && savedWords.size()>0){
            for (String word : savedWords) {
                foundWords.add(word);
            }
        }
    }

    /**
     * all rule must have this init method
     * @param result may be null
     */
    public abstract void setup(LevelData.LevelResult result,Level dependency);

    public final void setCallback(PlayCallback callback){
        this.callback=callback;
    }

    /**
     * @return true when we can check this word
     */
    public boolean validateLetters(List<Letter> letters){
        // The default accepts every letter path; only rules with path constraints override it.
        return true;
    }

    /**
     * @return 0:correct 1:incorrect 2:exists
     */
    public abstract int checkWord(String word);

    /**
     * when a letter is hinted, onLetterHinted is called
     * @return true if a letter was hinted
     */
    public boolean giveHint(){
        return false;
    }

    public void revealWord(){

    }

    /**
     * enable auto check
     */
    public final void setAutoCheck(boolean enable){
        autoCheck=enable;
    }

    /**
     * set hint word, only hint word can be check
     * @param hintWord
     */
    public void setHintWord(String hintWord){

    }

    public void clearHintWord(){

    }

    /**
     * Each constructor sets only some fields; the others stay null or 0.
     */
    public static class Letter implements EscapeProguard{
        String word;
        String letter;
        int letterIndex;

        public Letter(String word, String letter, int letterIndex){
            this.word = word;
            this.letter = letter;
            this.letterIndex = letterIndex;
        }

        public Letter(String word,String letter){
            this.word = word;
            this.letter = letter;
        }

        public Letter(String letter,int letterIndex){
            this.letter = letter;
            this.letterIndex = letterIndex;
        }

        public String getLetter() {
            return letter;
        }

        public void setLetter(String letter) {
            this.letter = letter;
        }

        public void setWord(String word) {
            this.word=word;
        }

        public String getWord() {
            return word;
        }

        public int getLetterIndex() {
            return letterIndex;
        }

        public void setLetterIndex(int letterIndex) {
            this.letterIndex=letterIndex;
        }

        /**
         * Returns null, not an empty list, for null or empty input. "CAT" gives three letters with
         * indices 0, 1 and 2, each holding "CAT" as its word. There is one Letter per char, so a
         * surrogate pair yields two.
         */
        public static List<Letter> createFromWord(String word){
            List<Letter> result=null;
            if (TextUtils.isEmpty(word)){

            }else {
                final int length = word.length();
                result = new ArrayList<Letter>(length);
                for (int i = 0; i < length; i++) {
                    Letter letter = new Letter(word, String.valueOf(word.charAt(i)), i);
                    result.add(letter);
                }
            }
            return result;
        }

        @Override
        public String toString() {
            return "{word:"+word+" letter:"+letter+" index:"+letterIndex+"}";
        }
    }

    public interface PlayCallback {
        /**
         * get word items, during check
         */
        List<WordRow> getWordItems();

        void updateWordItems(List<WordRow> words);

        void onWordResult(String word,int result);

        void onLetterHinted(String word,Letter letter);

        void onAllWordsFound();
    }
}
