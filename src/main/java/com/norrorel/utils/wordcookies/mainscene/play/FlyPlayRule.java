/*
 * Grades guessed words and moves a current position through the per-letter entries of one level
 * word at a time. setup takes the play state (a ConnectionResult), the words already flown and the
 * saved letter hints from a SpecialLevel. checkWord then grades guesses against the level words,
 * and treats the words listed by the play state as already present. flyToNextLetter advances
 * through the entries of the current word and, at its last letter, calls flyToWord. flyToWord
 * picks the next unfinished word, rebuilds the shared entry list in place and repaints rows
 * through the callback. Each step that moves the position stores the entries on the level and
 * saves it through LevelStore.
 */
package com.norrorel.utils.wordcookies.mainscene.play;

import android.text.TextUtils;
import android.util.Log;

import com.norrorel.utils.wordcookies.mainscene.level.LevelStore;
import com.norrorel.utils.wordcookies.mainscene.level.Level;
import com.norrorel.utils.wordcookies.mainscene.level.SpecialLevel;
import com.norrorel.utils.wordcookies.mainscene.level2.ConnectionResult;
import com.norrorel.utils.wordcookies.mainscene.level2.ExtraWordTracker;
import com.norrorel.utils.wordcookies.mainscene.level2.LetterTile;
import com.norrorel.utils.wordcookies.mainscene.level2.LevelData;
import com.norrorel.utils.wordcookies.mainscene.level2.PlacedWord;
import com.norrorel.utils.wordcookies.mainscene.level2.WordRow;

import java.util.ArrayList;
import java.util.List;

public final class FlyPlayRule extends BasicPlayRule {
    /**
     * Play data for the level. Its getWords() list holds words that checkWord answers with 2 and
     * that hints and reveals skip. Its getLines() list is the per-letter entry list that flyToWord
     * clears and refills in place, so every holder of that list sees the change.
     */
    private ConnectionResult playState;
    /**
     * Set only when setup receives a SpecialLevel. While it is null, nothing is saved and
     * checkWord treats the level as not cleared.
     */
    private SpecialLevel dependency;
    /**
     * Words whose path has been completed. setup restores them from getFlyPassed() and flyToWord
     * appends to them; the next-word search skips them.
     */
    private ArrayList<String> flyWords = new ArrayList<String>();

    @Override
    public final void setup(LevelData.LevelResult data,Level dependency) {
        // Cleared first so that a rule reused for another level does not keep the earlier level's
        // flown words.
        flyWords.clear();
        // A plain Level leaves this.dependency as it was, so a SpecialLevel from an earlier setup
        // stays in place.
        if (dependency instanceof SpecialLevel){
            this.dependency=(SpecialLevel) dependency;
        }

        if (this.dependency != null){
            if (this.dependency.getFlyPassed()!=null){
                for (String word : this.dependency.getFlyPassed()) {
                    flyWords.add(word);
                }
            }

            // Restored hints are keyed by word and keep only the letter text and index. giveHint
            // continues from the stored index for each word.
            List<LetterTile> letterHints = dependency.getLetterHints();
            if (letterHints!=null){
                for (LetterTile tile : letterHints) {
                    Letter simpleLetter = new Letter(tile.getText(), tile.getIndex());
                    hintedLetters.put(tile.getWord(),simpleLetter);
                }
            }
        }

        // Without a ConnectionResult, playState keeps its earlier value. checkWord and giveHint
        // read playState directly, so a ConnectionResult must have been stored before they run.
        if (data!=null && (data instanceof ConnectionResult)){
            this.playState = (ConnectionResult) data;
        }
    }

    @Override
    public final boolean validateLetters(List<Letter> letters){
        // Path checking applies only once the play state reports ready; before that, any selection
        // may be checked.
        if (this.playState!=null && this.playState.isReady()){
            return this.playState.isPathValid(letters);
        }else{
            return true;
        }
    }

    @Override
    public final int checkWord(String word) {
        // Result codes here: 1 is wrong and 2 is already counted. 4 is a level word that matches
        // the text of a playState line while the level is not cleared, and 6 is any other level
        // word. 5 is a new dictionary extra word and 7 is an extra word seen before.
        int result=2;
        boolean containsFly=false;
        // Words in playState.getWords() keep result 2, like words already found, and never reach
        // foundWords.
        if (playState.getWords()!=null && playState.getWords().size()>0) {
            containsFly = playState.getWords().indexOf(word)>=0;
        }
        if (foundWords.indexOf(word)<0 && !containsFly) {
            //incorrect unless the word is one of the level words
            result = 1;
            boolean exceptSuccess = false;
            // Linear scan of the level words. On a match the word goes into foundWords before its
            // kind is decided, so a second guess of it returns 2.
            for (int i = 0, length = words.size(); i < length; i++) {
                String tempWord = words.valueAt(i);
                if (TextUtils.equals(tempWord, word)) {
                    foundWords.add(tempWord);
                    exceptSuccess = true;
                    result = 1;

                    // On a cleared level, or when no SpecialLevel was set, the line check is
                    // skipped and every matched level word gets 6.
                    if (dependency == null || !dependency.isLevelCleared()) {
                        if (playState.getLines()!=null && playState.getLines().size()>0){
                            for (PlacedWord line : playState.getLines()) {
                                if (TextUtils.equals(line.getText(),word)){
                                    result = 4;
                                    exceptSuccess = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (exceptSuccess) {
                        result = 6;
                    }

                    break;
                }
            }
        }
        // Only wrong guesses are tried as extra words, and only when auto check is on. A
        // dictionary hit turns 1 into 5 or 7, which also resets wrongCount below.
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

        // wrongCount counts only consecutive 1 results. For example, 1, 1, 5, 1 leaves it at 1,
        // while 1, 1, 1 reveals a word and starts again from 0.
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

            // Words in playState.getWords() are never added to foundWords, so completion compares
            // against the rest. With 8 level words, of which 3 are listed there, onAllWordsFound
            // fires once foundWords reaches 5. This check runs only when a callback is set.
            if (foundWords.size()==(words.size()-playState.getWords().size())){
                callback.onAllWordsFound();
            }
        }
        return result;
    }

    /**
     * Guard for the path methods: they do nothing until a play state with an entry list exists.
     */
    private boolean hasWordList(){
        return playState!=null && playState.getLines()!=null;
    }

    /**
     * Returns the last entry whose state is 1, or null when there is none; the loop does not stop
     * at the first match.
     */
    private PlacedWord findCurrentWord(){
        PlacedWord result=null;
        List<PlacedWord> lines = playState.getLines();
        for (PlacedWord word : lines) {
            if (word.getState()==1){
                result=word;
            }
        }
        return result;
    }

    private void pushWordItems(List<WordRow> items){
        if (callback!=null){
            callback.updateWordItems(items);
        }
    }

    /**
     * Moves the current position one entry forward. Take a three-letter word with entries 0 to 2
     * and entry 0 current: entry 0 gets state 0, entry 1 gets state 1, and the word's row tiles
     * become 1, 16, 32. The next call gives 1, 1, 16. A call while the last entry is current hands
     * over to flyToWord(6) instead.
     */
    public final void flyToNextLetter() {
        Log.d("jdoe", "flyToNextLetter:6");
        //highlight next letter
        if (hasWordList()){
            List<PlacedWord> lines = playState.getLines();
            PlacedWord currentWord = findCurrentWord();
            if (currentWord!=null){
                int currentIndex = lines.indexOf(currentWord);
                final int wordLength = currentWord.getText().length();
                final int wordPosition = currentWord.getPosition();
                // getPosition() of the current entry decides whether the word has ended, while
                // currentIndex is its place in the list. For entries built by flyToWord, both
                // count from 0.
                if ((wordLength-1)==wordPosition){
                    //select next word
                    Log.d("jdoe", "flyToNextWord");
                    flyToWord(6);
                }else{
                    // Entries after currentIndex + 1 keep their state, so only the passed entries
                    // and the new current one change.
                    for (int i = 0; i < lines.size(); i++) {
                        PlacedWord word = lines.get(i);
                        if (i<=currentIndex){
                            word.setState(0);
                        }else if (i==currentIndex+1){
                            word.setState(1);
                        }
                    }

                    WordRow targetWord=null;
                    if (callback!=null){
                        // The row is found by text equality with the current entry. If the
                        // callback has no such row, no tiles change and nothing is pushed, but the
                        // new entry states are still saved.
                        for (WordRow word : callback.getWordItems()) {
                            if (TextUtils.equals(currentWord.getText(),word.getText())){
                                targetWord=word;
                                break;
                            }
                        }
                        if (targetWord!=null){
                            // Tile states mirror the entries: 1 for passed tiles, 16 for the new
                            // current tile and 32 for the rest. currentIndex is a list index, so
                            // this relies on the list order matching the letter order.
                            for (int i = 0; i < wordLength; i++) {
                                if (i<=currentIndex){
                                    //passed
                                    Log.d("jdoe", "setLetterStatus:" + targetWord.getTiles().get(i).getText() + ",:" + "WORD_STATUS_EMPTY");
                                    targetWord.setTileState(i,1);
                                }else if (i==currentIndex+1){
                                    Log.d("jdoe", "setLetterStatus:" + targetWord.getTiles().get(i).getText() + ",:" + "WORD_STATUS_BIRD");
                                    targetWord.setTileState(i,16);
                                }else{
                                    //not play
                                    Log.d("jdoe", "setLetterStatus:" + targetWord.getTiles().get(i).getText() + ",:" + "WORD_STATUS_CHOCO");
                                    targetWord.setTileState(i, 32);
                                }
                            }
                        }
                    }

                    List<WordRow> uiStates=new ArrayList<WordRow>();
                    if (targetWord!=null){
                        uiStates.add(targetWord);
                        pushWordItems(uiStates);
                    }

                    // setSpecialStatuses receives the live entry list and then the whole level is
                    // saved, so progress is persisted only when a SpecialLevel was set.
                    if(this.dependency !=null){
                        this.dependency.setSpecialStatuses(lines);
                        new LevelStore().save(this.dependency);
                    }
                }
            }
        }
    }

    /**
     * Finishes the current word and starts the next one. With fallbackResult 4, every tile of the
     * finished row gets state 2. With any other value, only tiles not already in state 2 or 4 are
     * set to 1. flyToNextLetter passes 6.
     */
    public final void flyToWord(int fallbackResult) {
        if (hasWordList()){
            int nextBeginIndex=-1;
            List<PlacedWord> lines = playState.getLines();
            final PlacedWord currentWord = findCurrentWord();
            if (currentWord!=null){
                final String currentWordString = currentWord.getText();

                //get current word's index
                for (int i = 0; i < words.size(); i++) {
                    String word = words.valueAt(i);
                    if (TextUtils.equals(currentWordString,word)){
                        nextBeginIndex=i;
                        break;
                    }
                }
                // Added before the search so that the wrap-around pass cannot choose the word just
                // finished.
                flyWords.add(currentWordString);
                if (nextBeginIndex>=0) {
                    //find next word
                    List<String> leftWords = playState.getWords();
                    String nextWord = null;
                    // Searches forward from the slot after the current word, skipping words listed
                    // by the play state, found words and flown words. If none is left there, the
                    // second loop starts again from slot 0. Example with words A, B, C, D, current
                    // C and A found: D is chosen, or, if D was flown, the wrap reaches B.
                    int i = nextBeginIndex+1;
                    while (i < words.size()) {
                        String tempWord = words.valueAt(i);
                        if ((leftWords!=null && leftWords.size()>0) && leftWords.indexOf(tempWord) >=0){
                            //skip bsp pass word
                        }else if((foundWords!=null && foundWords.size()>0) && foundWords.indexOf(tempWord)>=0){
                            //skip normal pass word
                        }else if(flyWords.contains(tempWord)){
                            //skip fly word
                        }else{
                            nextWord = tempWord;
                            break;
                        }
                        i++;
                    }
                    if (nextWord==null){
                        for (int j = 0; j < words.size(); j++) {
                            String tempWord = words.valueAt(j);
                            if ((leftWords!=null && leftWords.size()>0) && leftWords.indexOf(tempWord) >=0){
                                //skip bsp pass word
                            }else if((foundWords!=null && foundWords.size()>0) && foundWords.indexOf(tempWord)>=0){
                                //skip normal pass word
                            }else if(flyWords.contains(tempWord)){
                                //skip fly word
                            }else{
                                nextWord = tempWord;
                                break;
                            }
                        }
                    }

                    // No word is left, so the entry list is emptied. Afterwards findCurrentWord
                    // returns null and both path methods stop; only the finished row is repainted.
                    if (nextWord==null){
                        //not find none fly word, just cant update current word
                        lines.clear();

                        WordRow targetWord = null;
                        if (callback!=null){
                            for (WordRow word2 : callback.getWordItems()) {
                                if (TextUtils.equals(currentWordString,word2.getText())){
                                    targetWord=word2;
                                    break;
                                }
                            }

                            if (targetWord!=null){
                                if (fallbackResult==4){
                                    targetWord.setAllStates(2);
                                }else{
                                    for (LetterTile tile : targetWord.getTiles()) {
                                        if (tile.getState()==2 || tile.getState()==4){

                                        }else{
                                            targetWord.setTileState(tile.getIndex(),1);
                                        }
                                    }
                                }
                            }
                        }

                        List<WordRow> uiStates=new ArrayList<WordRow>();
                        if (targetWord!=null){
                            uiStates.add(targetWord);
                            pushWordItems(uiStates);
                        }
                    }else{
                        // Rebuilds the shared entry list for nextWord with one entry per letter,
                        // each carrying the word, the letter, index j and a state. The first entry
                        // gets state 1 so that findCurrentWord picks it, and the rest get state 2.
                        // For CAT this gives C/0/1, A/1/2, T/2/2.
                        lines.clear();
                        for (int j = 0; j < nextWord.length(); j++) {
                            int initState=2;
                            if (j==0){
                                initState=1;
                            }
                            PlacedWord newWordLetter = new PlacedWord(nextWord,nextWord.substring(j,j+1),j,initState);
                            lines.add(newWordLetter);
                        }

                        WordRow finishWord=null;
                        if (callback!=null) {
                            for (WordRow word : callback.getWordItems()) {
                                if (TextUtils.equals(currentWordString, word.getText())) {
                                    finishWord=word;
                                    break;
                                }
                            }

                            if (finishWord!=null){
                                if (fallbackResult==4){
                                    finishWord.setAllStates(2);
                                }else{
                                    for (LetterTile tile : finishWord.getTiles()) {
                                        if (tile.getState()==2 || tile.getState()==4){

                                        }else{
                                            finishWord.setTileState(tile.getIndex(),1);
                                        }
                                    }

                                }
                            }
                        }

                        List<WordRow> uiStates=new ArrayList<WordRow>();
                        if (finishWord!=null){
                            uiStates.add(finishWord);
                        }

                        WordRow updateWord=null;
                        if (callback!=null) {
                            for (WordRow word : callback.getWordItems()) {
                                if (TextUtils.equals(nextWord, word.getText())) {
                                    updateWord = word;
                                    break;
                                }
                            }
                            // The next word's row shows state 16 on its first tile and 32 on the
                            // rest, matching the fresh entry states.
                            if (updateWord!=null){
                                for (int j = 0; j < nextWord.length(); j++) {
                                    if (j==0){
                                        //bird in first letter
                                        updateWord.setTileState(j,16);
                                    }else{
                                        updateWord.setTileState(j,32);
                                    }
                                }
                            }
                        }
                        // The finished row and then the next word's row are pushed in one update.
                        uiStates.add(updateWord);
                        pushWordItems(uiStates);
                    }
                    // Records the finished word on the level as well as in flyWords, so a later
                    // setup restores it. This runs in both branches, including after the list was
                    // emptied.
                    if(this.dependency !=null){
                        Log.d("jdoe", "addFlyPassedList:" + currentWordString);
                        this.dependency.addFlyPassed(currentWordString);
                        this.dependency.setSpecialStatuses(lines);
                        new LevelStore().save(this.dependency);
                    }
                }
            }
        }
    }

    @Override
    public final void revealWord() {
        // Words listed by the play state are skipped only when that list exists and is non-empty.
        List<String> leftWords = null;
        if (playState!=null && playState.getWords()!=null && playState.getWords().size()>0){
            leftWords=playState.getWords();
        }

        //find first word
        String hintWord=null;
        boolean hasWord=false;
        // Reads words.get(i) by key, so it picks the first key from 0 upward whose word is neither
        // found nor listed. The row is sent with every tile in state 5 without adding the word to
        // foundWords, so a later guess of it still scores.
        for (int i = 0; i < words.size(); i++) {
            String word=words.get(i);
            if(foundWords.indexOf(word)>=0){
                //skip normal pass word
            }else if (leftWords!=null && leftWords.indexOf(word)>=0){
                //skip bsp pass word
            }else{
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
     * Hints one letter per call, column by column. For each letter position from 0, it scans words
     * by key and skips found words, listed words and words too short. It hints the first word
     * whose stored hint lies left of that position; a word with no hint gets its first letter.
     * Example with AT and CAT and no hints: A of AT, C of CAT, T of AT, A of CAT, T of CAT, then
     * false.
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
                boolean isLeftWord=false;
                if (playState.getWords()!=null && playState.getWords().size()>0) {
                    isLeftWord = playState.getWords().indexOf(tempWord)>=0;
                }
                if (isLeftWord){
                    //skip this word
                    continue;
                }
                // A word of length 2 is skipped from letterIndex 2 on. The outer bound is the
                // length of the word in the last slot, so letters beyond that length are never
                // hinted.
                if (letterIndex > tempWord.length()-1){
                    //word is shorter than final word, skip this word
                    continue;
                }
                // A stored hint is replaced rather than added to, so only the furthest hinted
                // index for each word is kept.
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
}
