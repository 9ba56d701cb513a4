/*
 * Keeps the player's found extra words and a separate reward counter, both persisted through
 * GamePreferences. The singleton loads the stored JSON word list and the count once, on first
 * access. addWord appends an unseen word, then increments and saves the count before rewriting the
 * whole list. isRewardReady and takeReward compare that count with the threshold from the
 * GameStats extra-word cursor. A claim lowers only the count, so found words stay in the list and
 * are still rejected as duplicates.
 */
package com.norrorel.utils.wordcookies.mainscene.level2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norrorel.utils.wordcookies.data.GameStats;
import com.norrorel.utils.wordcookies.utils.GamePreferences;

public class ExtraWordTracker {

    /**
     * Words in insertion order. Lookups use indexOf, which scans the list linearly and compares by
     * exact, case-sensitive String equality.
     */
    private List<String> extraWords;

    /**
     * Counter toward the next reward. Unlike extraWords.size(), it is reduced by takeReward, so it
     * can be smaller than the list.
     */
    private int wordCount;

    private static ExtraWordTracker instance;

    /**
     * Double-checked lazy creation. The constructor reads preferences, so the first call performs
     * the storage reads.
     */
    public static ExtraWordTracker getInstance() {
        if (instance == null) {
            synchronized (ExtraWordTracker.class) {
                if (instance == null) {
                    instance = new ExtraWordTracker();
                }
            }
        }
        return instance;
    }

    private ExtraWordTracker() {
        synchronized (ExtraWordTracker.class) {
            extraWords = parseWords(GamePreferences.getInstance().getStringDefault("matched_extra_words"));
            wordCount = loadWordCount();
        }
    }

    public final boolean containsWord(String word) {
        return extraWords.indexOf(word) >= 0;
    }

    /**
     * Returns the counter after the call. A duplicate word changes nothing and gets the unchanged
     * count back. The count and the list are saved by two separate commits, count first.
     */
    public final int addWord(String word) {
        if (extraWords.indexOf(word) < 0) {
            extraWords.add(word);
            wordCount++;
            saveWordCount(wordCount);
            String wordsJson = toJson().toString();
            GamePreferences.getInstance().commitString("matched_extra_words", wordsJson);
        }
        return this.wordCount;
    }

    /**
     * Produces {"word_array":[{"word":...},...]}, which is the shape parseWords reads back.
     */
    private JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (String word : extraWords) {
                JSONObject obj = new JSONObject();
                obj.put("word", word);
                array.put(obj);
            }
            object.put("word_array", array);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * {@link #toJson()} 读取
     */
    private static List<String> parseWords(String json) {
        // A null string, unparsable JSON or a missing "word_array" each yield an empty list. An
        // element that is not an object with a "word" string is skipped, and the rest are kept.
        List<String> list = new ArrayList<>();
        if (json != null) {
            JSONObject object = null;
            try {
                object = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (object != null) {
                try {
                    JSONArray array = object.getJSONArray("word_array");
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            list.add(((JSONObject) array.get(i)).getString("word"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public static int loadWordCount() {
        return GamePreferences.getInstance().getIntDefault("matched_extra_word_count");
    }

    private static void saveWordCount(int count) {
        GamePreferences.getInstance().commitInt("matched_extra_word_count", count);
    }

    public static boolean isDictionaryWord(String word) {
        return LevelManager.getInstance().isDictionaryWord(word);
    }

    public static int getRewardThreshold() {
        return GameStats.getExtraWordCursor().getCurrentThreshold();
    }

    /**
     * The threshold is read before claimReward, so the subtraction uses the threshold as it stood
     * before the claim. Example: count 7 with threshold 5 leaves 2. Count 3 with threshold 5 is
     * clamped to 0 rather than going negative.
     */
    public final int takeReward() {
        int currentCosts = GameStats.getExtraWordCursor().getCurrentThreshold();
        int reward = GameStats.getExtraWordCursor().claimReward(wordCount);
        wordCount = Math.max(wordCount - currentCosts, 0);
        saveWordCount(wordCount);
        return reward;
    }

    public final boolean isRewardReady() {
        return wordCount >= GameStats.getExtraWordCursor().getCurrentThreshold();
    }
}
