/*
 * Holds one level's saved progress: its chapter, challenge and level numbers, the cleared flag,
 * hinted letter tiles, found words, aliases and per-letter rotation statuses. It converts all of
 * this to and from a JSONObject. toJson writes the shared fields under fixed keys and then lets
 * the subclass add its own through putExtras. fromJson reads the speciallevel flag to build a
 * NormalLevel or a SpecialLevel, fills the shared fields, then calls readExtras on that instance
 * so the subclass reads its keys from the same object. Keys written in toJson must stay matched
 * with those read in fromJson, or saved progress stops loading.
 */
package com.norrorel.utils.wordcookies.mainscene.level;

import android.text.TextUtils;
import android.util.Log;

import com.norrorel.utils.wordcookies.mainscene.level2.LetterTile;
import com.norrorel.utils.wordcookies.mainscene.progress.letter.LetterStatus;
import com.norrorel.utils.wordcookies.mainscene.play.BasicPlayRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Level
{
    private int chapter;
    private int challenge;
    private int level;
    /**
     * Set once by the subclass constructor and never changed afterwards; fromJson uses it to
     * decide which subclass to rebuild.
     */
    private boolean specialLevel;
    private boolean levelCleared;
    /**
     * Each entry is a copy made by addLetterHint, unique by text, word and index.
     */
    private List<LetterTile> letterHints;
    /**
     * Kept free of repeats by addWord, but fromJson replaces it with the saved array exactly as
     * stored.
     */
    private List<String> words;
    private List<String> aliases;
    /**
     * Restored by fromJson from each letter's text and index plus its two rotation angles.
     */
    private List<LetterStatus> letterStatuses;

    /**
     * Package-private, so levels are created only through subclasses in this package; every list
     * starts empty rather than null, so toJson can iterate them on a fresh level.
     */
    Level(int chapter, int challenge, int level, boolean specialLevel)
    {
        this.chapter = chapter;
        this.challenge = challenge;
        this.level = level;
        this.specialLevel = specialLevel;
        levelCleared = false;
        letterHints = new ArrayList();
        words = new ArrayList();
        aliases = new ArrayList();
        letterStatuses = new ArrayList();
    }

    public final int getChapter()
    {
        return chapter;
    }
    
    public final int getChallenge()
    {
        return challenge;
    }

    public final int getLevel()
    {
        return level;
    }

    public final boolean isSpecialLevel()
    {
        return specialLevel;
    }

    public final boolean isLevelCleared()
    {
        return levelCleared;
    }

    public final void markCleared()
    {
        levelCleared = true;
    }

    /**
     * A JSONException inside one array section drops only that array's key while the remaining
     * keys are still written; only a failure while writing the five scalar keys makes the method
     * return null.
     */
    public final JSONObject toJson()
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("chapter", chapter);
            object.put("challenge", challenge);
            object.put("level", level);
            object.put("speciallevel", specialLevel);
            object.put("level_cleared", levelCleared);
            try
            {
                // Each hint becomes a small object, e.g. a tile with text "T", word "CAT" and
                // index 2 becomes word CAT, letter T, index 2.
                JSONArray letterHintsArray = new JSONArray();
                Iterator<LetterTile> tileIterator = letterHints.iterator();
                while(tileIterator.hasNext())
                {
                    LetterTile tile = tileIterator.next();
                    String word = tile.getWord();
                    String letter = tile.getText();
                    int index = tile.getIndex();
                    JSONObject letterObj = new JSONObject();
                    letterObj.put("word", word);
                    letterObj.put("letter", letter);
                    letterObj.put("index", index);
                    letterHintsArray.put(letterObj);
                }
                object.put("letter_array", letterHintsArray);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
            
            try
            {
                // Words are wrapped in one-key objects; fromJson reads them back through the same
                // "word" key.
                JSONArray wordsArray = new JSONArray();
                Iterator<String> iterator = words.iterator();
                while(iterator.hasNext())
                {
                    String word = iterator.next();
                    JSONObject wordObject = new JSONObject();
                    wordObject.put("word", word);
                    wordsArray.put(wordObject);
                }
                object.put("word_array", wordsArray);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
            
            try
            {
                JSONArray aliasArray = new JSONArray();
                Iterator<String> aliasIterator = aliases.iterator();
                for(;aliasIterator.hasNext();)
                {
                    String alias = aliasIterator.next();
                    JSONObject aliasObject = new JSONObject();
                    aliasObject.put("alias", alias);
                    aliasArray.put(aliasObject);
                }
                object.put("alias_array", aliasArray);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
            
            try
            {
                // Only the letter's text and index are stored alongside the two angles; fromJson
                // rebuilds the BasicPlayRule.Letter from these two values.
                JSONArray letterStatusArray = new JSONArray();
                Iterator<LetterStatus> statusIterator = letterStatuses.iterator();
                for(;statusIterator.hasNext();)
                {
                    LetterStatus status = statusIterator.next();
                    String letter = status.getLetter().getLetter();
                    int index = status.getLetter().getLetterIndex();
                    JSONObject letterStatusObject = new JSONObject();
                    letterStatusObject.put("letter", letter);
                    letterStatusObject.put("index", index);
                    letterStatusObject.put("letter_rotate_center_angle", status.getRotateAngle());
                    letterStatusObject.put("letter_rotate_self_angle", status.getSelfRotateAngle());
                    letterStatusArray.put(letterStatusObject);
                }
                object.put("letter_status_array", letterStatusArray);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
            
            // Called last, after the shared keys are in place, so subclass keys land in the same
            // object; putExtras declares no JSONException, so each subclass catches its own.
            putExtras(object);
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
            Log.d("devlog", "e:" + ex.toString());
            object = null;
        }
        
        return object;
    }
    
    /**
     * Rebuilds a level written by toJson. The five scalar keys are required: if any is missing or
     * has the wrong type, the outer catch returns null. The hint, word and alias sections each
     * have their own catch, so a missing array keeps an empty list and a bad element is skipped
     * while the rest load.
     */
    public static Level fromJson(JSONObject jsonObject)
    {
        Level level = null;
        try
        {
            int chapter = jsonObject.getInt("chapter");
            int challenge = jsonObject.getInt("challenge");
            int levelIndex = jsonObject.getInt("level");
            boolean specialLevel = jsonObject.getBoolean("speciallevel");
            boolean levelCleared = jsonObject.getBoolean("level_cleared");
            
            // Example: speciallevel true yields a SpecialLevel, whose readExtras at the end then
            // reads fly_passed_array, special_status_array and bird_count.
            if(!specialLevel)
            {
                level = new NormalLevel(chapter, challenge, levelIndex);
            }
            else
            {
                level = new SpecialLevel(chapter, challenge, levelIndex);
            }
            
            // Set on the field directly, because markCleared can only set true and the saved value
            // may be false.
            level.levelCleared = levelCleared;

            try
            {
                JSONArray letterHintsArray = jsonObject.getJSONArray("letter_array");
                for(int i = 0; i < letterHintsArray.length(); ++i)
                {
                    try
                    {
                        JSONObject letterObject = (JSONObject)letterHintsArray.get(i);
                        String word = letterObject.getString("word");
                        String letter = letterObject.getString("letter");
                        int index = letterObject.getInt("index");
                        LetterTile tile = new LetterTile(letter, word, index);
                        // Goes through addLetterHint, so repeated hints in the saved array are
                        // dropped and each stored copy gets the same state a live hint gets.
                        level.addLetterHint(tile);
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
            
            try
            {
                JSONArray wordsArray = jsonObject.getJSONArray("word_array");
                List<String> words = new ArrayList();
                for(int i = 0; i < wordsArray.length(); ++i)
                {
                    try
                    {
                        JSONObject wordObject = (JSONObject)wordsArray.get(i);
                        words.add(wordObject.getString("word"));
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                // Replaces the list in one step instead of calling addWord, so saved order and any
                // repeated entries are kept as stored.
                level.words = words;
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }

            try
            {
                JSONArray aliasArray = jsonObject.getJSONArray("alias_array");
                List<String> aliases = new ArrayList();
                for(int i = 0; i < aliasArray.length(); ++i)
                {
                    try
                    {
                        JSONObject aliasObject = (JSONObject)aliasArray.get(i);
                        aliases.add(aliasObject.getString("alias"));
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                level.aliases = aliases;
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }

            List<LetterStatus> letterStatuses = new ArrayList();
            // This lookup has no inner catch: if letter_status_array is absent, the JSONException
            // reaches the outer catch and the method returns null even though the level was
            // already built.
            JSONArray jsonArray = jsonObject.getJSONArray("letter_status_array");
            for(int i = 0; i < jsonArray.length(); ++i)
            {
                try
                {
                    JSONObject letterStatusObject = (JSONObject)jsonArray.get(i);
                    String letterText = letterStatusObject.getString("letter");
                    int index = letterStatusObject.getInt("index");
                    float rAngle = (float)letterStatusObject.getDouble("letter_rotate_center_angle");
                    float rSelfAngle = (float)letterStatusObject.getDouble("letter_rotate_self_angle");
                    BasicPlayRule.Letter letter = new BasicPlayRule.Letter(letterText, index);
                    LetterStatus letterStatus = new LetterStatus(letter);
                    letterStatus.setRotateAngle(rAngle);
                    letterStatus.setSelfRotateAngle(rSelfAngle);
                    letterStatuses.add(letterStatus);
                    // Assigned inside the loop, so if the array is empty or every element fails to
                    // parse, the level keeps the empty list from its constructor.
                    level.letterStatuses = letterStatuses;
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
            
            // Runs after every shared field is set; NormalLevel does nothing here, while
            // SpecialLevel reads its own arrays and bird_count.
            level.readExtras(jsonObject);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            level = null;
        }
        
        return level;
    }

    protected abstract void putExtras(JSONObject object);

    protected abstract void readExtras(JSONObject object);

    /**
     * Returns the internal list itself, so callers see later hints and any change they make edits
     * this level.
     */
    public final List<LetterTile> getLetterHints()
    {
        return letterHints;
    }

    public final List<String> getWords()
    {
        return words;
    }

    /**
     * Returns false and adds nothing when a hint with the same text, word and index exists;
     * TextUtils.equals treats two nulls as equal. Otherwise it stores a new tile copied from those
     * three fields with its state set, so the caller's tile is never shared or altered.
     */
    public final boolean addLetterHint(LetterTile tile)
    {
        Iterator<LetterTile> letterTileIterator = letterHints.iterator();
        for(;letterTileIterator.hasNext();)
        {
            LetterTile tempTile = letterTileIterator.next();
            if(TextUtils.equals(tempTile.getText(), tile.getText()) 
            && TextUtils.equals(tempTile.getWord(), tile.getWord()) 
            && tempTile.getIndex() == tile.getIndex())
            {
                Log.d("devlog", "Error Occured: add letter[" + tile.getText() + "]that has already been hinted");
                return false;
            }
        }
        
        LetterTile hintTile = new LetterTile(tile.getText(), tile.getWord(), tile.getIndex());
        hintTile.setState(4);
        letterHints.add(hintTile);
        return true;
    }

    public final List<String> getAliases()
    {
        return aliases;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes by the caller show up in
     * this level and in toJson.
     */
    public final void setAliases(List<String> aliases)
    {
        this.aliases = aliases;
    }

    public final List<LetterStatus> getLetterStatuses()
    {
        return letterStatuses;
    }

    public final void setLetterStatuses(List<LetterStatus> letterStatuses)
    {
        this.letterStatuses = letterStatuses;
    }
    
    /**
     * indexOf compares with equals, so an exact repeat is ignored and words stay in the order they
     * were first added.
     */
    public final void addWord(String word)
    {
        int pos = words.indexOf(word);
        if(pos < 0)
        {
            words.add(word);
        }
    }
}
