/*
 * Turns stored chapter data into playable level objects and answers questions about where a level
 * sits in the play order. The singleton loads chapter names and four per-chapter challenge name
 * lists from app resources once. LevelPosition converts between those indices and names through
 * this singleton. loadLevel finds the ChapterData whose chapter and challenge names match and
 * builds a LevelData or WordListLevel for one level; buildLevel then turns a bonus group from
 * GameDataProvider into a ConnectionLevel. The navigation methods compare a position with the
 * matched chapter's level count and with the resource name lists.
 */
package com.norrorel.utils.wordcookies.mainscene.level2;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.App;
import com.norrorel.utils.wordcookies.data.BonusLevel;
import com.norrorel.utils.wordcookies.data.ChapterData;
import com.norrorel.utils.wordcookies.data.GameDataProvider;
import com.norrorel.utils.wordcookies.data.WordInfo;
import com.norrorel.utils.wordcookies.mainscene.level.SpecialLevel;
import com.norrorel.utils.wordcookies.mainscene.play.BasicPlayRule.Letter;
import com.norrorel.utils.wordcookies.utils.RandomUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LevelManager {
    /**
     * Chapter names in resource order. A name's position here is the chapter index used by
     * LevelPosition, loadLevel and hasNextChapter.
     */
    private final ArrayList<String> chapterNames;
    /**
     * Challenge name lists keyed 0 to 3, one per chapter. Callers read them with valueAt(chapter),
     * which matches the key only because the keys are inserted in ascending order with no gaps. A
     * chapter index of 4 or more has no list here.
     */
    private final SparseArray<List<String>> challengeNames;

    private static LevelManager instance;

    public static LevelManager getInstance() {
        if (instance == null) {
            synchronized (LevelManager.class) {
                if (instance == null) {
                    instance = new LevelManager();
                }
            }
        }
        return instance;
    }

    public final ArrayList<String> getChapterNames() {
        return this.chapterNames;
    }

    public final SparseArray<List<String>> getChallengeNames() {
        return this.challengeNames;
    }

    /**
     * Runs once, from getInstance. It must not create a LevelPosition: that calls getInstance
     * again before instance is assigned, which would re-enter this constructor.
     */
    private LevelManager() {
        synchronized (LevelManager.class) {
            // The navigation and loading methods all read chapter data through this repository.
            this.repository = GameDataProvider.getInstance();
            this.chapterNames = new ArrayList<>();
            Collections.addAll(chapterNames,
                    App.getInstance().getResources().getStringArray(R.array.chapter_name_array));
            this.challengeNames = new SparseArray<>();
            String[] challengeNameArray1 = App.getInstance().getResources().getStringArray(R.array.challenge_1_name_array);
            List<String> challengeList1 = new ArrayList<>();
            Collections.addAll(challengeList1, challengeNameArray1);
            challengeNames.put(0, challengeList1);
            String[] challengeNameArray2 = App.getInstance().getResources().getStringArray(R.array.challenge_2_name_array);
            List<String> challengeList2 = new ArrayList<>();
            Collections.addAll(challengeList2, challengeNameArray2);
            challengeNames.put(1, challengeList2);
            String[] challengeNameArray3 = App.getInstance().getResources().getStringArray(R.array.challenge_3_name_array);
            List<String> challengeList3 = new ArrayList<>();
            Collections.addAll(challengeList3, challengeNameArray3);
            challengeNames.put(2, challengeList3);
            String[] challengeNameArray4 = App.getInstance().getResources().getStringArray(R.array.challenge_4_name_array);
            List<String> challengeList4 = new ArrayList<>();
            Collections.addAll(challengeList4, challengeNameArray4);
            challengeNames.put(3, challengeList4);
        }
    }

    private final GameDataProvider repository;

    /**
     * Used for "line" bonus groups. It builds the same ConnectionLevel as the "add"/"attach"
     * branch of buildLevel, then also wires a letter graph into the result. Unlike that branch, it
     * sets no bonus count from special. Returns null when a special level needs a new hidden word
     * but no unfound answer sits at the chosen position.
     */
    private static LevelData buildLineLevel(LevelData oldLevel, BonusLevel group, SpecialLevel special) {
        // 连线关卡
        ConnectionLevel newLevel = new ConnectionLevel(oldLevel.getChapter(), oldLevel.getChallenge(), oldLevel.getLevel());
        SparseArray<String> displayNames = new SparseArray<>();  // 显示字的索引, SparseArray 更加节省空间
        SparseArray<String> allNames = new SparseArray<>();  // 备选字的索引
        // Answer i is stored under key i, so allNames.get(i) in the pick loop below walks the
        // answers in group order.
        for (int i = 0; i < group.answers.length; i++) {
            allNames.put(i, group.answers[i]);
        }
        for (int i = 0; i < group.letters.length; i++) {
            displayNames.put(i, group.letters[i]);
        }
        newLevel.init(displayNames, allNames);

        // Words the old level already holds. Answers found in this list are skipped when the
        // hidden word is picked.
        List<String> displayItems = new ArrayList<>();
        // 旧关卡中已有的单词
        for (int i = 0; i < oldLevel.getWords().size(); i++) {
            displayItems.add(oldLevel.getWords().valueAt(i));
        }
        ConnectionResult result = new ConnectionResult(displayItems);
        List<PlacedWord> newStatuses = new ArrayList<>();
        List<PlacedWord> statuses = newStatuses;
        // Special levels reuse the statuses cached on special. New ones are picked only when that
        // cache is null or empty, and they are stored back so that a rebuild shows the same word.
        // Non-special levels keep the empty newStatuses list.
        if (special != null && special.isSpecialLevel()) {
            statuses = special.getSpecialStatuses();
            if (statuses == null || statuses.size() <= 0) {
                Log.d("WordLevel", "随机bird的位置");
                // pos is a 1-based rank among the answers not in displayItems, raised to at least
                // 1. Example: answers [A, B, C, D], old words [B], pos 2. A counts as 1, B is
                // skipped, and C counts as 2 and is picked.
                int pos = Math.max(new RandomUtils().nextIndex(allNames.size() - oldLevel.getWords().size() - 1), 1);
                // 取在Bonus列表中的index
                int skipCount = 0;
                String displayItem = null;
                for (int i = 0; i < allNames.size(); i++) {
                    String item = allNames.get(i);
                    if (displayItems.indexOf(item) < 0) {
                        skipCount++;
                        if (skipCount == pos) {
                            displayItem = item;
                            break;
                        }
                    }
                }
                // Reached when pos is larger than the number of unfound answers; the level is then
                // not built at all.
                if (displayItem == null) {
                    return null;
                }
                // Adds one PlacedWord per character of the picked word. The first character gets 0
                // and 1; each later character i gets i and 2.
                for (int i = 0; i < displayItem.length(); i++) {
                    if (i == 0) {
                        newStatuses.add(new PlacedWord(displayItem, displayItem.substring(i, i + 1),
                                0, 1));
                    } else {
                        newStatuses.add(new PlacedWord(displayItem, displayItem.substring(i, i + 1),
                                i, 2));
                    }
                }
                special.setSpecialStatuses(newStatuses);
                statuses = newStatuses;
            } else {
                Log.d("WordLevel", "使用缓存bird位置");
            }
        }
        // Receives the cached statuses, the newly picked ones, or the empty list for a non-special
        // level.
        result.setLines(statuses);

        // 创建连接索引表
        HashMap<Letter, List<Letter>> connections = new HashMap<>();
        // The last letter is a hub linked to every other letter, and letters 0 to n-2 form a ring.
        // Example with 5 letters: the hub is index 4. Letter 0 links to 3, 1 and 4; letter 3 links
        // to 2, 0 and 4. The hub gets no key of its own in the map.
        int index = group.letters.length - 1;
        Letter hub = new Letter(group.letters[index], index);
        for (int i = 0; i < group.letters.length - 1; i++) {
            int preI;
            if (i == 0) {
                preI = group.letters.length - 2;
            } else {
                preI = i - 1;
            }
            int nextI;
            if (i < group.letters.length - 2) {
                nextI = i + 1;
            } else {
                nextI = 0;
            }
            Letter key = new Letter(group.letters[i], i);
            Letter pre = new Letter(group.letters[preI], preI);
            Letter next = new Letter(group.letters[nextI], nextI);
            List<Letter> pairs = new ArrayList<>();
            pairs.add(pre);
            pairs.add(next);
            pairs.add(hub);
            connections.put(key, pairs);
            Log.d("WordLevel", key.getLetter() + "----" + pre.getLetter());
            Log.d("WordLevel", key.getLetter() + "----" + next.getLetter());
            Log.d("WordLevel", key.getLetter() + "----" + hub.getLetter());
        }

        // The letter count passed here includes the hub.
        result.buildConnections(displayNames.size(), connections);
        newLevel.setResult(result);
        newLevel.setPoints(Integer.valueOf(group.count));
        return newLevel;
    }

    /**
     * Looks up the bonus group by key. A missing group, a null type or an unknown type all return
     * null. "add" and "attach" share one build with no connection graph, while "line" goes through
     * buildLineLevel.
     */
    public final LevelData buildLevel(LevelData oldLevel, String groupKey, SpecialLevel special) {
        BonusLevel group = repository.getBonusLevel(groupKey);
        if (group != null && group.type != null) {
            switch (group.type) {
                case "add":
                case "attach": {
                    // 连线关卡
                    ConnectionLevel newLevel = new ConnectionLevel(oldLevel.getChapter(), oldLevel.getChallenge(), oldLevel.getLevel());
                    SparseArray<String> displayNames = new SparseArray<>();  // 显示字的索引, SparseArray 更加节省空间
                    SparseArray<String> allNames = new SparseArray<>();  // 备选字的索引
                    for (int i = 0; i < group.answers.length; i++) {
                        allNames.put(i, group.answers[i]);
                    }
                    for (int i = 0; i < group.letters.length; i++) {
                        displayNames.put(i, group.letters[i]);
                    }
                    newLevel.init(displayNames, allNames);

                    List<String> displayItems = new ArrayList<>();
                    // 旧关卡中已有的单词
                    for (int i = 0; i < oldLevel.getWords().size(); i++) {
                        displayItems.add(oldLevel.getWords().valueAt(i));
                    }
                    ConnectionResult result = new ConnectionResult(displayItems);
                    List<PlacedWord> newStatuses = new ArrayList<>();
                    List<PlacedWord> statuses = newStatuses;
                    // Picks and caches the hidden word the same way as buildLineLevel. A null
                    // special or a non-special level leaves statuses as the empty list.
                    if (special != null && special.isSpecialLevel()) {
                        statuses = special.getSpecialStatuses();
                        if (statuses == null || statuses.size() <= 0) {
                            int pos = Math.max(new RandomUtils().nextIndex(allNames.size() - oldLevel.getWords().size() - 1), 1);
                            // 取在Bonus列表中的index
                            int skipCount = 0;
                            String displayItem = null;
                            for (int i = 0; i < allNames.size(); i++) {
                                String item = allNames.get(i);
                                if (displayItems.indexOf(item) < 0) {
                                    skipCount++;
                                    if (skipCount == pos) {
                                        displayItem = item;
                                        break;
                                    }
                                }
                            }
                            if (displayItem == null) {
                                return null;
                            }
                            for (int i = 0; i < displayItem.length(); i++) {
                                if (i == 0) {
                                    newStatuses.add(new PlacedWord(displayItem, displayItem.substring(i, i + 1), 0, 1));
                                } else {
                                    newStatuses.add(new PlacedWord(displayItem, displayItem.substring(i, i + 1), i, 2));
                                }
                            }
                            special.setSpecialStatuses(newStatuses);
                            statuses = newStatuses;
                        }
                        // Set for every special level, whether its statuses came from the cache or
                        // were just picked.
                        newLevel.setBonus(special.getBirdCount());
                    }
                    result.setLines(statuses);
                    newLevel.setResult(result);
                    newLevel.setPoints(Integer.valueOf(group.count));
                    return newLevel;
                }
                case "line": {
                    return buildLineLevel(oldLevel, group, special);
                }
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * A level address that holds both indices and names. Fields left at -1 or null mark what could
     * not be resolved. The package-private fields are read directly by LevelManager's methods.
     */
    public static final class LevelPosition {
        String chapterName = null;
        String challengeName = null;
        int chapter = -1;
        int challenge = -1;
        int level = -1;

        public final int getChapter() {
            return this.chapter;
        }

        public final int getChallenge() {
            return this.challenge;
        }

        public final int getLevel() {
            return this.level;
        }

        public final String getChapterName() {
            return this.chapterName;
        }

        public final String getChallengeName() {
            return this.challengeName;
        }

        /**
         * Indices are given here, and resolveNames fills in the names.
         */
        public LevelPosition(final int chapter, final int challenge, final int level) {
            this.chapter = chapter;
            this.challenge = challenge;
            this.level = level;
            resolveNames();
        }

        /**
         * Names are given here, and resolveNames derives the indices. Chapter and challenge stay
         * at -1 when a name is unknown.
         */
        public LevelPosition(final String chapterName, final String challengeName, final int level) {
            this.chapterName = chapterName;
            this.challengeName = challengeName;
            this.level = level;
            resolveNames();
        }

        /**
         * Resolves whichever side is missing. Any failure, such as an index out of range or an
         * unknown name, is swallowed, so the position is still built with the unresolved fields
         * left as they were. The chapter name can resolve while the challenge name stays null.
         */
        private void resolveNames() {
            LevelManager levelManager = LevelManager.getInstance();
            if (chapterName == null) {
                try {
                    chapterName = levelManager.getChapterNames().get(chapter);
                    challengeName = levelManager.getChallengeNames().valueAt(chapter).get(challenge);
                } catch (Exception e) {
                }
            } else {
                if (chapter < 0) {
                    try {
                        // indexOf gives -1 for an unknown name, and valueAt(-1) then throws. The
                        // catch absorbs that, leaving challenge at -1.
                        chapter = levelManager.getChapterNames().indexOf(chapterName);
                        challenge = levelManager.getChallengeNames().valueAt(chapter).indexOf(challengeName);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }


    /**
     * Builds one level of the named chapter/challenge pair; when several ChapterData entries
     * match, the last one wins. levelIdx is a position in the iteration order of the key set of
     * data.levels, so that map's ordering decides which level each index means. Returns null for
     * an unknown pair, an index past the end or a null entry.
     */
    public final LevelData loadLevel(String chapterName, String challengeName, int levelIdx) {
        ChapterData[] chaptersArray = repository.getAllChapters();
        boolean valid = false;
        ChapterData data = null;
        for (ChapterData chapter : chaptersArray) {
            // 在这里赋值data，找到章节的数据（以最后一个匹配为准）。
            if (TextUtils.equals(chapterName, chapter.chapterName) && TextUtils.equals(challengeName, chapter.challengeName)) {
                valid = true;
                data = chapter;
            }
        }
        // data is non-null whenever valid is true, so the size check runs only after a match.
        if (!valid || levelIdx > data.levels.size() - 1) {
            return null;
        }
        // 通过键，把当前章节的第level + 1关取出来。
        Object[] keyMap = data.levels.keySet().toArray();
        List<String> keyList = new ArrayList<>();
        for (Object aKeyMap : keyMap) {
            keyList.add((String) aKeyMap);
        }
        // Reached only when levelIdx is no greater than the last index of the key list.
        String key = keyList.get(levelIdx);

        WordInfo level = data.levels.get(key);
        if (level == null) {
            return null;
        }

        SparseArray<String> letterMap = new SparseArray<>();
        SparseArray<String> wordMap = new SparseArray<>();
        // wordMap is filled from definitions and letterMap from examples, each keyed by array
        // position. Both are passed to init as letters first, then words.
        for (int i = 0; i < level.definitions.length; i++) {
            wordMap.put(i, level.definitions[i]);
        }
        for (int i = 0; i < level.examples.length; i++) {
            letterMap.put(i, level.examples[i]);
        }

        // These indices come from the resource name lists, not from where data sits in the
        // repository.
        int chapterIndex = this.chapterNames.indexOf(chapterName);
        int challengeIndex = this.challengeNames.valueAt(chapterIndex).indexOf(challengeName);
        LevelData levelData;
        // With neither word nor pronunciation, the result is a plain LevelData with no result
        // entries; otherwise it is a WordListLevel. Both kinds take their points from hint and
        // apply the same groupKey marking.
        if (TextUtils.isEmpty(level.word) && TextUtils.isEmpty(level.pronunciation)) {
            levelData = new LevelData(chapterIndex, challengeIndex, levelIdx);
            levelData.init(letterMap, wordMap);
            levelData.setPoints(Integer.valueOf(level.hint));
            // A non-empty groupKey marks the level as followed by a special level and stores the key.
            if (level.groupKey != null && level.groupKey.length() > 0) {
                levelData.markSpecialLevel();
                levelData.setGroupKey(level.groupKey);
            }
        } else {
            WordListResult result = new WordListResult();
            List<WordEntry> words = new ArrayList<>();
            Log.d("WordLevel", "level.complimentKeyword:" + level.word);
            Log.d("WordLevel", "level.specialKeyword:" + level.pronunciation);
            int rewardCoins = 0;
            // word takes priority over pronunciation. A word yields a single entry for its first
            // character at position 0 and the reward for length 1. A pronunciation yields one
            // entry per character. Example: "CAT" gives C at 0, A at 1 and T at 2, with
            // getRewardFor(3).
            if (level.word != null && level.word.length() > 0) {
                rewardCoins = GameDataProvider.getRewardFor(1);
                words.add(new WordEntry(level.word, level.word.substring(0, 1), 0));
            } else if (level.pronunciation != null && level.pronunciation.length() > 0) {
                String word = level.pronunciation;
                rewardCoins = GameDataProvider.getRewardFor(word.length());
                for (int j = 0; j < word.length(); j++) {
                    words.add(new WordEntry(level.pronunciation, level.pronunciation.substring(j, j + 1), j));
                }
            }
            result.setEntries(words);
            levelData = new WordListLevel(chapterIndex, challengeIndex, levelIdx);
            levelData.init(letterMap, wordMap);
            levelData.setResult(result);
            levelData.setRewardCoins(rewardCoins);
            levelData.setPoints(Integer.valueOf(level.hint));
            if (level.groupKey != null && level.groupKey.length() > 0) {
                levelData.markSpecialLevel();
                levelData.setGroupKey(level.groupKey);
            }
        }

        return levelData;
    }

    /**
     * Resolves the names for the indices, then finds the matching chapter, with the last match
     * winning. Order of steps: next level in the same challenge, else level 0 of the next
     * challenge, else challenge 0, level 0 of the next chapter, else null. Unknown positions and
     * levels past the end also return null. Example: the last level of challenge 1, in a chapter
     * with three challenge names, gives challenge 2, level 0.
     */
    public final LevelPosition getNextLevel(int chapter, int challenge, int level) {
        Log.d("WordLevel", "getNextLevel" +
                " [chapter]:" + chapter +
                ",[challenge]:" + challenge +
                ",[level]:" + level
        );
        LevelPosition current = new LevelPosition(chapter, challenge, level);
        ChapterData[] chaptersArray = repository.getAllChapters();
        boolean valid = false;
        ChapterData data = null;
        for (ChapterData chapterData : chaptersArray) {
            if (TextUtils.equals(current.chapterName, chapterData.chapterName) && TextUtils.equals(current.challengeName, chapterData.challengeName)) {
                valid = true;
                data = chapterData;
            }
        }
        if (!valid || current.level > data.levels.size() - 1) {
            return null;
        }
        if (current.level < data.levels.size() - 1) {
            return new LevelPosition(chapter, challenge, level + 1);
        }
        // Whether a next challenge or chapter exists is judged from the resource name lists, not
        // from repository data.
        if (hasNextChallenge(chapter, challenge)) {
            return new LevelPosition(chapter, challenge + 1, 0);
        }
        if (hasNextChapter(chapter)) {
            return new LevelPosition(chapter + 1, 0, 0);
        }
        return null;
    }

    /**
     * True only for the final level of the final challenge of the final chapter. Invalid positions
     * give false.
     */
    public final boolean isLastLevel(int chapter, int challenge, int level) {
        LevelPosition current = new LevelPosition(chapter, challenge, level);
        ChapterData[] chaptersArray = repository.getAllChapters();
        boolean valid = false;
        ChapterData data = null;
        for (ChapterData chapterData : chaptersArray) {
            if (TextUtils.equals(current.chapterName, chapterData.chapterName) && TextUtils.equals(current.challengeName, chapterData.challengeName)) {
                valid = true;
                data = chapterData;
            }
        }
        if (!valid || current.level > data.levels.size() - 1) {
            return false;
        }
        if (current.level < data.levels.size() - 1) {
            return false;
        }
        if (hasNextChallenge(chapter, challenge)) {
            return false;
        }
        return !hasNextChapter(chapter);
    }

    // 是最后一关
    public final boolean isChapterEnd(int chapter, int challenge, int level) {
        LevelPosition current = new LevelPosition(chapter, challenge, level);
        ChapterData[] chaptersArray = repository.getAllChapters();
        boolean valid = false;
        ChapterData data = null;
        for (ChapterData chapterData : chaptersArray) {
            if (TextUtils.equals(current.chapterName, chapterData.chapterName) && TextUtils.equals(current.challengeName, chapterData.challengeName)) {
                valid = true;
                data = chapterData;
            }
        }
        if (!valid || current.level > data.levels.size() - 1) {
            return false;
        }
        if (current.level < data.levels.size() - 1) {
            return false;
        }
        if (hasNextChallenge(chapter, challenge)) {
            return false;
        }
        return true;
    }

    /**
     * True at the last level of any challenge. The challenge and chapter name lists are not
     * consulted.
     */
    public final boolean isLastLevelOfChallenge(int chapter, int challenge, int level) {
        LevelPosition current = new LevelPosition(chapter, challenge, level);
        ChapterData[] chaptersArray = repository.getAllChapters();
        boolean valid = false;
        ChapterData data = null;
        for (ChapterData chapterData : chaptersArray) {
            if (TextUtils.equals(current.chapterName, chapterData.chapterName) && TextUtils.equals(current.challengeName, chapterData.challengeName)) {
                valid = true;
                data = chapterData;
            }
        }
        if (!valid || current.level > data.levels.size() - 1) {
            return false;
        }
        if (current.level < data.levels.size() - 1) {
            return false;
        }
        return true;
    }

    private static boolean hasNextChallenge(int chapterIndex, int challengeIndex) {
        // 用章节id，找当前课时的索引位置
        int challengeListIndex = getInstance().challengeNames.valueAt(chapterIndex).size() - 1;
        return challengeIndex < challengeListIndex;
    }

    private static boolean hasNextChapter(int chapterIndex) {
        // 大单元列表的最后索引
        int chapterListIndex = getInstance().chapterNames.size() - 1;
        return chapterIndex < chapterListIndex;
    }

    /**
     * Delegates to the repository. ExtraWordTracker.isDictionaryWord routes through here.
     */
    public final boolean isDictionaryWord(String word) {
        return repository.isDictionaryWord(word);
    }

    /**
     * Unlike loadLevel, this stops at the first matching ChapterData. The WordInfo entries come
     * back in the key set's iteration order, so list index i is the level that loadLevel builds
     * for levelIdx i when only one entry matches. Returns null when nothing matches.
     */
    public final List<WordInfo> getLevelList(LevelPosition position) {
        ChapterData[] chaptersArray = repository.getAllChapters();
        ChapterData data = null;
        for (ChapterData chapterData : chaptersArray) {
            if (TextUtils.equals(position.chapterName, chapterData.chapterName) && TextUtils.equals(position.challengeName, chapterData.challengeName)) {
                data = chapterData;
                break;
            }
        }
        if (data == null) {
            return null;
        }
        Object[] keyMap = data.levels.keySet().toArray();
        List<String> keyList = new ArrayList<>();
        for (Object aKeyMap : keyMap) {
            keyList.add((String) aKeyMap);
        }
        List<WordInfo> levels = new ArrayList<>();
        for (String key : keyList) {
            WordInfo level = data.levels.get(key);
            levels.add(level);
        }
        return levels;
    }
}
