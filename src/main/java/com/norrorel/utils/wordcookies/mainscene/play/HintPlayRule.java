/*
 * Grades guessed words for a level whose play data is a list of word entries, and can limit
 * grading to one chosen word. setup copies the entries and restores saved letter hints. checkWord
 * then runs in one of two modes set by setHintWord and clearHintWord. Normal mode grades against
 * all level words and the extra-word dictionary; with a hint word set, only that word is accepted.
 * revealWord and giveHint show a whole word or a single letter through the callback.
 */
package com.norrorel.utils.wordcookies.mainscene.play;

import android.text.TextUtils;
import android.util.Log;

import com.norrorel.utils.wordcookies.mainscene.level.Level;
import com.norrorel.utils.wordcookies.mainscene.level2.ExtraWordTracker;
import com.norrorel.utils.wordcookies.mainscene.level2.LetterTile;
import com.norrorel.utils.wordcookies.mainscene.level2.LevelData;
import com.norrorel.utils.wordcookies.mainscene.level2.WordEntry;
import com.norrorel.utils.wordcookies.mainscene.level2.WordListResult;
import com.norrorel.utils.wordcookies.mainscene.level2.WordRow;

import java.util.ArrayList;
import java.util.List;

public final class HintPlayRule extends BasicPlayRule {
    /**
     * Read by checkWord only to ask whether the level is cleared; a null value counts as not
     * cleared.
     */
    private Level levelDependency;
    private String hintWord;
    /**
     * Copies of the entries, made with the WordEntry copy constructor. A level word whose text
     * appears here scores 3 instead of 0 while the level is not cleared.
     */
    private List<WordEntry> hintItems = new ArrayList<WordEntry>();

    public HintPlayRule() {
        super();
    }

    @Override
    public final void setup(LevelData.LevelResult data,Level dependency) {
        hintItems.clear();

        this.levelDependency = dependency;
        // dependency is used without a null test, so setup needs a Level.
        List<LetterTile> letterHints = dependency.getLetterHints();
        if (letterHints !=null){
            for (LetterTile tile : letterHints) {
                Letter simpleLetter = new Letter(tile.getText(), tile.getIndex());
                hintedLetters.put(tile.getWord(),simpleLetter);
            }
        }

        // The entries are refilled only by a WordListResult with at least one entry; otherwise
        // hintItems stays empty after the clear above.
        if (data!=null && (data instanceof WordListResult)){
            List<WordEntry> items = ((WordListResult) data).getEntries();
            if (items!=null && items.size()!=0){
                for (WordEntry item : items) {
                    hintItems.add(new WordEntry(item));
                }
            }
        }
    }

    @Override
    public final int checkWord(String word) {
        // Codes here: 0 is a level word, 3 is a level word also in hintItems, 1 is wrong, 5 or 7
        // is an extra word and 2 is already found. With a hint word set, only 0, 1 and 2 occur.
        int result=2;
        // A null or empty hintWord selects normal grading.
        if (TextUtils.isEmpty(hintWord)){
            //not hint word
            if (foundWords.indexOf(word)<0) {
                //incorrect unless the word is one of the level words
                result = 1;
                boolean exceptSuccess = false;
                for (int i = 0, length = words.size(); i < length; i++) {
                    String tempWord = words.valueAt(i);
                    if (TextUtils.equals(tempWord, word)) {
                        foundWords.add(tempWord);
                        exceptSuccess = true;
                        result = 1;

                        if (levelDependency == null || !levelDependency.isLevelCleared()) {
                            for (WordEntry item : hintItems) {
                                if (TextUtils.equals(item.getText(), word)) {
                                    result = 3;
                                    exceptSuccess = false;
                                    break;
                                }
                            }
                        }
                        if (exceptSuccess) {
                            result = 0;
                        }

                        break;
                    }
                }
            }
            if (result == 1 && autoCheck) {
                if (ExtraWordTracker.getInstance().isDictionaryWord(word)) {
                    if (ExtraWordTracker.getInstance().containsWord(word)) {
                        result = 7;
                    } else {
                        ExtraWordTracker.getInstance().addWord(word);
                        result = 5;
                    }
                }
            }

            // Three wrong guesses in a row call revealWord. Completion is reached when foundWords
            // matches the full count of level words.
            if (result != 1) {
                wrongCount = 0;
            } else {
                wrongCount++;
            }
            if (wrongCount==3){
                revealWord();
                wrongCount=0;
            }
            if (callback != null) {
                callback.onWordResult(word, result);
                if (foundWords.size()==words.size()){
                    callback.onAllWordsFound();
                }
            }
        }else{
            //word is hinted
            if (foundWords.indexOf(word)<0) {
                // In hint mode a guess is accepted only if it equals hintWord. Other guesses
                // return 1 without touching wrongCount or calling the callback, and an already
                // found word returns 2, also without the callback.
                if (TextUtils.equals(word,hintWord)){
                    // Every slot holding the word is added to foundWords, since the loop does not
                    // break.
                    for (int i = 0, length = words.size(); i < length; i++){
                        String tempWord = words.valueAt(i);
                        if (TextUtils.equals(tempWord, word)) {
                            foundWords.add(tempWord);
                        }
                    }

                    result=0;
                    if (callback!=null){
                        callback.onWordResult(word,result);
                        if (foundWords.size()==words.size()){
                            callback.onAllWordsFound();
                        }
                    }
                }else{
                    result=1;
                }
            }
        }
        return result;
    }

    @Override
    public final void revealWord() {
        String hintWord=null;
        boolean hasWord=false;
        // Picks the first key from 0 upward whose word is not found; nothing else is skipped, and
        // the word stays unfound.
        for (int i = 0; i < words.size(); i++) {
            String word=words.get(i);
            if (foundWords.indexOf(word)<0){
                hintWord=word;
                hasWord=true;
                break;
            }
        }
        if (hasWord && callback!=null){
            WordRow wordRow = new WordRow(hintWord);
            wordRow.setAllStates(5);
            List<WordRow> items=new ArrayList<WordRow>();
            items.add(wordRow);
            callback.updateWordItems(items);
        }
    }

    /**
     * Same column-by-column order as FlyPlayRule.giveHint, but only found words and words too
     * short are skipped. Example with words AT and CAT and no hints: successive calls hint A of
     * AT, C of CAT, T of AT, A of CAT and T of CAT, then return false.
     */
    @Override
    public final boolean giveHint() {
        //last word has max length
        final int finalWordLength = words.valueAt(words.size()-1).length();
        //start from first letter, from left to right
        String hintWord=null;
        Letter hintLetter=null;
        boolean foundLetter=false;
        for (int letterIndex=0; letterIndex < finalWordLength; letterIndex++) {
            for (int i = 0, length = words.size(); i < length; i++) {
                String tempWord = words.get(i);
                if (foundWords.indexOf(tempWord)>=0){
                    //skip this word
                    continue;
                }
                if (letterIndex > tempWord.length()-1){
                    //word is shorter than final word, skip this word
                    continue;
                }
                Letter existHint = hintedLetters.get(tempWord);
                if (existHint == null){
                    foundLetter=true;
                    hintWord=tempWord;
                    hintLetter = new Letter(hintWord.substring(0,1),0);
                    hintedLetters.put(hintWord,hintLetter);
                    break;
                }else if (existHint.getLetterIndex() < letterIndex){
                    foundLetter=true;
                    hintWord=tempWord;
                    hintLetter = new Letter(hintWord.substring(letterIndex,letterIndex+1),letterIndex);
                    hintedLetters.put(hintWord,hintLetter);
                    break;
                }
            }
            if (foundLetter){
                break;
            }
        }
        boolean result=false;
        if (foundLetter){
            result=true;
            if (callback!=null){
                Log.d("jdoe", "onLetterHinted:" + hintWord +",["+ hintLetter.getLetterIndex() +"]");
                callback.onLetterHinted(hintWord,hintLetter);
            }
        }else{
            Log.d("jdoe", "no letter to hint");
        }
        return result;
    }

    @Override
    public final void setHintWord(String hintWord) {
        this.hintWord=hintWord;
    }

    @Override
    public final void clearHintWord() {
        this.hintWord=null;
    }

}
