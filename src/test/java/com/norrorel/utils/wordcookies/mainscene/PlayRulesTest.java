/*
 * Tests of play rules, saved level records and the saved position, run without the play screen.
 * start() feeds a loaded level into a rule and wires a callback that writes each report into
 * `told`, so a test can check both the result codes checkWord returns and the order of the
 * reports. The other tests round-trip records through LevelStore and move CurrentProgress. The
 * preferences are emptied before each test so no saved record or position carries over.
 */
package com.norrorel.utils.wordcookies.mainscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.norrorel.utils.wordcookies.mainscene.level.Level;
import com.norrorel.utils.wordcookies.mainscene.level.LevelStore;
import com.norrorel.utils.wordcookies.mainscene.level.NormalLevel;
import com.norrorel.utils.wordcookies.mainscene.level.SpecialLevel;
import com.norrorel.utils.wordcookies.mainscene.level2.ConnectionResult;
import com.norrorel.utils.wordcookies.mainscene.level2.LetterTile;
import com.norrorel.utils.wordcookies.mainscene.level2.LevelData;
import com.norrorel.utils.wordcookies.mainscene.level2.LevelManager;
import com.norrorel.utils.wordcookies.mainscene.level2.WordRow;
import com.norrorel.utils.wordcookies.mainscene.play.BasicPlayRule;
import com.norrorel.utils.wordcookies.mainscene.play.FlyPlayRule;
import com.norrorel.utils.wordcookies.mainscene.play.HintPlayRule;
import com.norrorel.utils.wordcookies.mainscene.progress.CurrentProgress;
import com.norrorel.utils.wordcookies.mainscene.progress.letter.LetterStatus;
import com.norrorel.utils.wordcookies.utils.GamePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
    /** What the rule told its presenter. */
    private final List<String> told = new ArrayList<>();

    @Before
    public void freshPlayer() {
        // The preferences outlive each test's application, so each test starts a new player.
        GamePreferences prefs = GamePreferences.getInstance();
        // Removes every key through one editor; commit writes synchronously, so the test starts
        // with no saved level or position.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            editor.remove(key);
        }
        editor.commit();
    }

    private static LevelData load(int chapter, int challenge, int level) {
        // LevelPosition turns the chapter and challenge numbers into the names loadLevel takes;
        // the level stays a number.
        LevelManager.LevelPosition at = new LevelManager.LevelPosition(chapter, challenge, level);
        return LevelManager.getInstance().loadLevel(at.getChapterName(), at.getChallengeName(), level);
    }

    private <R extends BasicPlayRule> R start(R rule, LevelData data, Level record) {
        // The rule gets the letters, words and record first, then the expected result; auto-check
        // is switched on before the callback is attached.
        rule.initLevel(data.getLetters(), data.getWords(), record);
        rule.setup(data.getResult(), record);
        rule.setAutoCheck(true);
        rule.setCallback(new BasicPlayRule.PlayCallback() {
            // The rows list is empty, and only the first row's text is written when rows are
            // updated.
            @Override public List<WordRow> getWordItems() { return Collections.emptyList(); }
            @Override public void updateWordItems(List<WordRow> words) { told.add("reveal " + words.get(0).getText()); }
            @Override public void onWordResult(String word, int result) { }
            @Override public void onLetterHinted(String word, BasicPlayRule.Letter letter) { told.add("hint " + word + " " + letter.getLetter()); }
            @Override public void onAllWordsFound() { told.add("cleared"); }
        });
        return rule;
    }

    @Test
    public void hintRuleResultCodes() {
        // Harvest level 3: pear (the star word), reap, pea, ape on the letters p e a r.
        HintPlayRule rule = start(new HintPlayRule(), load(1, 2, 2), new NormalLevel(1, 2, 2));
        // Codes as this level gives them: 3 for the star word, 0 for a new word, 2 for its repeat,
        // 5 for a new extra word (pare), 7 for its repeat, and 1 for a single letter, a doubled
        // letter or letters that make no word.
        assertEquals(3, rule.checkWord("pear"));
        assertEquals(0, rule.checkWord("reap"));
        assertEquals(2, rule.checkWord("reap"));
        assertEquals(5, rule.checkWord("pare"));
        assertEquals(7, rule.checkWord("pare"));
        assertTrue(rule.giveHint());
        assertEquals(1, rule.checkWord("e"));
        assertEquals(1, rule.checkWord("rr"));
        assertEquals(1, rule.checkWord("aer"));
        assertEquals(0, rule.checkWord("pea"));
        assertEquals(0, rule.checkWord("ape"));
        // Turns the boolean into 0 or 1; once every word is found, a hint must be refused.
        assertEquals(1, rule.giveHint() ? 0 : 1);
        // Fixes the order of reports: the hint on ape's letter a, then a reveal naming ape, then
        // the clear.
        assertEquals(List.of("hint ape a", "reveal ape", "cleared"), told);
    }

    @Test
    public void flyRuleResultCodes() {
        // The add level on Sunrise 3: art, rat, tar stand solved; the bird walks one of the others.
        SpecialLevel record = new SpecialLevel(0, 1, 2);
        // buildLevel turns the loaded level into its add_art special form; the bird's word is the
        // text of the first line in the built result.
        LevelData data = LevelManager.getInstance().buildLevel(load(0, 1, 2), "add_art", record);
        FlyPlayRule rule = start(new FlyPlayRule(), data, record);
        String birdWord = ((ConnectionResult) data.getResult()).getLines().get(0).getText();
        // Codes here: 2 for art, which stands solved; 4 for the bird's word; 6 for the other of
        // tea and eat; 1 for ret; 5 for the extra word are.
        assertEquals(2, rule.checkWord("art"));
        assertEquals(4, rule.checkWord(birdWord));
        // Picks whichever of tea and eat the bird is not walking.
        String other = birdWord.equals("tea") ? "eat" : "tea";
        assertEquals(6, rule.checkWord(other));
        assertEquals(1, rule.checkWord("ret"));
        assertEquals(5, rule.checkWord("are"));
    }

    @Test
    public void levelRecordsSurviveSaveAndLoad() {
        NormalLevel normal = new NormalLevel(0, 2, 1);
        normal.addWord("tea");
        normal.addLetterHint(new LetterTile("e", "eat", 0));
        LetterStatus status = new LetterStatus(new BasicPlayRule.Letter("t", 0));
        status.setRotateAngle(120f);
        status.setSelfRotateAngle(-8f);
        normal.setLetterStatuses(new ArrayList<>(List.of(status)));
        normal.markCleared();
        SpecialLevel special = new SpecialLevel(0, 2, 1);
        special.addFlyPassed("ate");
        // Both records are saved in one call; the loaded order is not relied on, so each is picked
        // out by isSpecialLevel.
        LevelStore.saveAll(List.of(normal, special));

        List<Level> loaded = new LevelStore().loadAll();
        assertEquals(2, loaded.size());
        Level back = loaded.get(0).isSpecialLevel() ? loaded.get(1) : loaded.get(0);
        Level backSpecial = loaded.get(0).isSpecialLevel() ? loaded.get(0) : loaded.get(1);
        assertEquals(List.of("tea"), back.getWords());
        assertEquals("eat", back.getLetterHints().get(0).getWord());
        // The hint was built with 0 as its last argument, yet the loaded copy must read state 4;
        // both angles must come back exactly, with a tolerance of 0.
        assertEquals(4, back.getLetterHints().get(0).getState());
        assertEquals(120f, back.getLetterStatuses().get(0).getRotateAngle(), 0f);
        assertEquals(-8f, back.getLetterStatuses().get(0).getSelfRotateAngle(), 0f);
        assertTrue(back.isLevelCleared());
        assertEquals(List.of("ate"), ((SpecialLevel) backSpecial).getFlyPassed());
        assertFalse(backSpecial.isLevelCleared());
    }

    @Test
    public void progressMovesAndResets() {
        CurrentProgress progress = new CurrentProgress();
        // A fresh player starts at level 0; (1, 2, 0) must not count as a chapter end.
        assertEquals(0, progress.getPosition().getLevel());
        // Harvest is Garden's last challenge; its first level does not end it.
        assertFalse(LevelManager.getInstance().isChapterEnd(1, 2, 0));
        // The level after (0, 0, 2) is the first level of Sunrise, saved as special; each new
        // CurrentProgress reads the position from preferences, so the checks see what moveTo and
        // reset wrote.
        LevelManager.LevelPosition next = LevelManager.getInstance().getNextLevel(0, 0, 2);
        progress.moveTo(next.getChapter(), next.getChallenge(), next.getLevel(), true);
        LevelManager.LevelPosition at = new CurrentProgress().getPosition();
        assertEquals("Sunrise", at.getChallengeName());
        assertEquals(0, at.getLevel());
        assertTrue(new CurrentProgress().isSpecialLevel());
        // Resetting to (3, 1, 2) with special off must give the Summit chapter and a normal level.
        progress.reset(3, 1, 2, false);
        assertEquals("Summit", new CurrentProgress().getPosition().getChapterName());
        assertFalse(new CurrentProgress().isSpecialLevel());
    }
}
