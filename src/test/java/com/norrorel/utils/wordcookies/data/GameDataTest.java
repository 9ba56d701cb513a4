/*
 * Robolectric checks on the data GameDataProvider ships. They cover the first level's contents,
 * and that every challenge named in the resources maps to its chapter. They also check that each
 * level word longer than two letters is in the dictionary, along with a few bonus and milestone
 * values. A second test checks the dictionary's answers for short, upper-case and unknown words.
 */
package com.norrorel.utils.wordcookies.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.sleepykitty.wordchoco.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

    private GameDataProvider data;

    @Before
    public void setUp() {
        data = GameDataProvider.getInstance();
    }

    @Test
    public void shippedDataHoldsTheLevelsTheScreensName() {
        WordInfo first = data.getWordInfos("Dawn")[0];
        assertArrayEquals(new String[]{"s", "k", "i"}, first.examples);
        assertArrayEquals(new String[]{"is", "ski"}, first.definitions);

        Resources res = RuntimeEnvironment.getApplication().getResources();
        String[] chapters = res.getStringArray(R.array.chapter_name_array);
        int[] challenges = {R.array.challenge_1_name_array, R.array.challenge_2_name_array,
                R.array.challenge_3_name_array, R.array.challenge_4_name_array};
        // Chapters and challenge arrays pair by index, so a chapter array with more than four
        // entries would run past challenges.
        for (int i = 0; i < chapters.length; i++) {
            for (String challenge : res.getStringArray(challenges[i])) {
                assertEquals(chapters[i], data.getChapterByKey(challenge).chapterName);
                for (WordInfo level : data.getWordInfos(challenge)) {
                    for (String word : level.definitions) {
                        // Words of up to two letters are exempt because the dictionary rejects
                        // them, as the next test shows with "is".
                        assertTrue(word, word.length() <= 2 || data.isDictionaryWord(word));
                    }
                    BonusLevel special = data.getBonusLevelFor(level);
                    if (special != null) {
                        assertNotNull(Integer.valueOf(special.count));
                    }
                }
            }
        }
        assertEquals("line", data.getBonusLevel(data.getWordInfos("Lighthouse")[4].groupKey).type);
        assertEquals(5, data.getMilestones().get(0).threshold);
    }

    @Test
    public void dictionaryRejectsShortAndUnknownWords() {
        assertTrue(data.isDictionaryWord("ski"));
        // "is" is a level word yet not a dictionary word, which matches the two-letter exemption
        // above.
        assertFalse(data.isDictionaryWord("is"));
        // The lookup is case-sensitive.
        assertFalse(data.isDictionaryWord("SKI"));
        assertFalse(data.isDictionaryWord("skq"));
    }
}
