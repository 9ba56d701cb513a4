/*
 * Robolectric tests drive the play screen (MainActivity3) through real touches and clicks, then
 * check its word rows, coins, guides, saved progress and the screens it starts. Each test first
 * saves a position with CurrentProgress.moveTo. play() then launches the screen with a STAGE_TYPE
 * extra and idles the main looper, and swipe() turns a word into one down/move/up gesture over the
 * wheel's letter nodes. newPlayer empties the preferences and drops the presenter and
 * ExtraWordTracker singletons before each test. newPlayerKeepingSaves drops only the presenter, so
 * a replay must read back what was saved. started() pops started intents and skips play-screen
 * starts that are not NEXT_LEVEL ones.
 */
package com.norrorel.utils.wordcookies.mainscene;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norrorel.utils.wordcookies.data.GameStats;
import com.norrorel.utils.wordcookies.mainscene.level2.LetterTile;
import com.norrorel.utils.wordcookies.mainscene.level2.MainScenePresenter;
import com.norrorel.utils.wordcookies.mainscene.level2.WordRow;
import com.norrorel.utils.wordcookies.mainscene.progress.CurrentProgress;
import com.norrorel.utils.wordcookies.mainscene.widget.LetterView;
import com.norrorel.utils.wordcookies.mainscene.widget.StimulateWordView;
import com.norrorel.utils.wordcookies.mainscene.widget.WordsLayout;
import com.norrorel.utils.wordcookies.utils.GamePreferences;
import com.sleepykitty.wordchoco.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainSceneTest {
    /**
     * Set by each play() call; a test that replays a level overwrites both this and the
     * controller, so later lookups go to the newest screen.
     */
    private MainActivity3 scene;
    private ActivityController<MainActivity3> controller;

    @Before
    public void newPlayer() throws Exception {
        // Robolectric's media player needs info for every source it is given; here each one
        // reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The preferences and the presenter outlive each test's application.
        GamePreferences prefs = GamePreferences.getInstance();
        SharedPreferences.Editor editor = prefs.edit();
        // Removes every saved key through one editor; commit writes synchronously, so the store is
        // empty before the presenter is dropped.
        for (String key : prefs.getAll().keySet()) {
            editor.remove(key);
        }
        editor.commit();
        newPlayerKeepingSaves();
        // Nulls the static instance field of ExtraWordTracker by reflection, as is done for the
        // presenter, so the next test does not reuse the object the last one filled.
        Field tracker = com.norrorel.utils.wordcookies.mainscene.level2.ExtraWordTracker.class.getDeclaredField("instance");
        tracker.setAccessible(true);
        tracker.set(null, null);
    }

    private static void idle(long ms) {
        // idleFor advances the main looper's clock by ms and runs every task due by then, which
        // plays posted animations and delayed callbacks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the play screen as the game does, and lets its entrance play. */
    private MainActivity3 play(String stageType) {
        // The tests here use CURRENT_LEVEL, SPECIAL_LEVEL and NEXT_LEVEL; setup() runs create,
        // start and resume and makes the screen visible, and the 4000 ms idle lets the entrance
        // finish before a test touches it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity3.class).putExtra("STAGE_TYPE", stageType);
        controller = Robolectric.buildActivity(MainActivity3.class, intent).setup();
        scene = controller.get();
        idle(4000);
        return scene;
    }

    /** Drags a finger across the wheel's letters of the word, as the player does. */
    private void swipe(String word) {
        LetterView letters = scene.findViewById(R.id.main_scene_letters);
        List<LetterView.LetterNode> used = new ArrayList<>();
        long down = SystemClock.uptimeMillis();
        // For each character, the first node not yet used whose letter matches is chosen, so a
        // word with a repeated letter lands on two different nodes; a character with no matching
        // node sends no event.
        for (int i = 0; i < word.length(); i++) {
            for (LetterView.LetterNode node : letters.getLetterNodeList()) {
                if (!used.contains(node) && node.getLetter().getLetter().equals(word.substring(i, i + 1))) {
                    used.add(node);
                    RectF rect = node.getDisplayRectF();
                    // Every event shares the same down time, so they form one gesture: the first
                    // letter is a DOWN and the rest are MOVEs at each node's centre.
                    touch(letters, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, rect.centerX(), rect.centerY());
                    break;
                }
            }
        }
        // The UP ends the gesture; the following idle(1000) lets whatever the release starts run
        // before the test asserts.
        touch(letters, down, MotionEvent.ACTION_UP, 0, 0);
        idle(1000);
    }

    private static void touch(LetterView view, long down, int action, float x, float y) {
        // obtain takes down time, event time, action, x, y and meta state; the event is recycled
        // into the pool once dispatched.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String text(int id, MainActivity3 scene) {
        return ((TextView) scene.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first presenter row whose text matches, or null; callers dereference the result
     * at once, so a missing word fails the test with a NullPointerException.
     */
    private static WordRow row(String word) {
        for (WordRow row : MainScenePresenter.getInstance().getWordItems()) {
            if (row.getText().equals(word)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void startsTheSavedLevelWithWheelRowsAndCoins() {
        // Position (0, 0, 1) is shown as "Level 2"; the wheel holds three letters and there are
        // two rows, top and pot, which the clearing test swipes in turn.
        new CurrentProgress().moveTo(0, 0, 1, false);
        play("CURRENT_LEVEL");
        LetterView letters = scene.findViewById(R.id.main_scene_letters);
        assertEquals(3, letters.getLetterNodeList().size());
        assertEquals(2, MainScenePresenter.getInstance().getWordItems().size());
        assertEquals("Level 2", text(R.id.main_scene_level, scene));
        assertEquals(GameStats.getCoinWallet().formatCoins(), text(R.id.main_scene_user_gold, scene));
        swipe("top");
        // A found word's first tile is expected to read state 2; the other tests expect 1 on a row
        // that is still unfound.
        assertEquals(2, row("top").getTiles().get(0).getState());
    }

    @Test
    public void sizeChangeAfterTheFirstLayoutLeavesOneBoxPerLetter() {
        new CurrentProgress().moveTo(0, 0, 1, false);
        play("CURRENT_LEVEL");
        WordsLayout words = scene.findViewById(R.id.main_scene_words_layout);
        // Lays the words layout out again 100 px shorter; with 3 letters in each of 2 words, 6
        // children means the new layout added no second box for any letter.
        words.layout(words.getLeft(), words.getTop(), words.getRight(), words.getBottom() - 100);
        idle(500);
        assertEquals(6, words.getChildCount());
    }

    private static Intent started() {
        // getNextStartedActivity consumes the queue, so each call returns a later start; the loop
        // ends on the first intent that is not a non-NEXT_LEVEL play-screen start, or on null once
        // the queue is empty.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && next.getComponent().getClassName().equals(MainActivity3.class.getName())
                && !"NEXT_LEVEL".equals(next.getStringExtra("STAGE_TYPE"))) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private boolean shown(String message) {
        // Only direct children of the content view are searched, and only for a TextView whose
        // text matches exactly; feedback nested deeper would not be found.
        android.view.ViewGroup content = scene.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof TextView
                    && message.equals(((TextView) content.getChildAt(i)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void wrongRepeatedAndSingleLetterTriesGetTheirFeedback() {
        new CurrentProgress().moveTo(0, 0, 1, false);
        play("CURRENT_LEVEL");
        // Swiping pot twice must leave it stored once in the saved words; the single letters t, o
        // and p are each a one-letter try, which must show the swipe-the-letters message and leave
        // top unfound.
        swipe("pot");
        swipe("pot");
        assertEquals(java.util.Collections.singletonList("pot"), MainScenePresenter.getInstance().getDependency(0, 0, 1).getWords());
        swipe("t");
        swipe("o");
        swipe("p");
        assertTrue(shown(scene.getString(R.string.toast_swipe_the_letters)));
        assertEquals(1, row("top").getTiles().get(0).getState());
    }

    @Test
    public void extraWordsAreCountedAndARepeatIsTold() {
        // At (1, 1, 0), post is accepted as an extra word: the tracker holds it and its count is
        // 1, and a second swipe only shows the already-found message.
        new CurrentProgress().moveTo(1, 1, 0, false);
        play("CURRENT_LEVEL");
        swipe("post");
        assertTrue(com.norrorel.utils.wordcookies.mainscene.level2.ExtraWordTracker.getInstance().containsWord("post"));
        assertEquals(1, com.norrorel.utils.wordcookies.mainscene.level2.ExtraWordTracker.loadWordCount());
        swipe("post");
        assertTrue(shown(scene.getString(R.string.toast_extra_already_found)));
    }

    @Test
    public void hintCostsCoinsAndWithoutCoinsShowsTheGiftBox() {
        new CurrentProgress().moveTo(0, 0, 1, false);
        play("CURRENT_LEVEL");
        // One hint must cost 125 coins and record one letter hint; addCoins with the negated
        // balance then empties the wallet, so the second click has no coins and must raise the
        // gift-box flag and show its layout.
        int coins = GameStats.getCoinWallet().getCoins();
        scene.findViewById(R.id.main_scene_hint).performClick();
        assertEquals(coins - 125, GameStats.getCoinWallet().getCoins());
        assertEquals(1, MainScenePresenter.getInstance().getDependency(0, 0, 1).getLetterHints().size());
        GameStats.getCoinWallet().addCoins(-GameStats.getCoinWallet().getCoins());
        scene.findViewById(R.id.main_scene_hint).performClick();
        idle(500);
        assertTrue(GamePreferences.getInstance().getBooleanDefault("show_gift_box_in_main_scene"));
        assertEquals(android.view.View.VISIBLE, scene.findViewById(R.id.main_scene_gift_layout).getVisibility());
    }

    @Test
    public void starWordPaysCoins() {
        // At (1, 2, 2), pear is the star word, which must add 25 coins when found.
        new CurrentProgress().moveTo(1, 2, 2, false);
        play("CURRENT_LEVEL");
        int coins = GameStats.getCoinWallet().getCoins();
        swipe("pear");
        assertEquals(coins + 25, GameStats.getCoinWallet().getCoins());
    }

    @Test
    public void thirdHitInARowShowsThePraise() throws Exception {
        new CurrentProgress().moveTo(0, 1, 0, false);
        play("CURRENT_LEVEL");
        // The praise text is a private field, read by reflection: it stays null after dog and god,
        // and is set once dogs makes the third hit in a row.
        Field praise = StimulateWordView.class.getDeclaredField("stimulateWord");
        praise.setAccessible(true);
        android.view.View view = scene.findViewById(R.id.main_scene_stimulate_word);
        swipe("dog");
        swipe("god");
        assertEquals(null, praise.get(view));
        swipe("dogs");
        assertNotNull(praise.get(view));
    }

    @Test
    public void specialLevelWalksTheBirdAndPassSkipsIt() {
        new CurrentProgress().moveTo(0, 1, 2, false);
        play("SPECIAL_LEVEL");
        // The special level first starts its guide; the RemoteData items in its GENERAL_RECTF_LIST
        // bundle must carry exactly the types 2 and 3.
        Intent guide = started();
        assertStarted(com.norrorel.utils.wordcookies.guide.special.SpecialLevelGuideActivity.class, guide);
        java.util.Set<Integer> highlighted = new java.util.HashSet<>();
        for (Object tile : guide.getBundleExtra("REMOTE_DATA").getParcelableArrayList("GENERAL_RECTF_LIST")) {
            highlighted.add(((com.norrorel.utils.wordcookies.mainscene.widget.remote.RemoteData) tile).getType());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(2, 3)), highlighted);
        assertTrue(MainScenePresenter.getInstance().isSpecialLevel());
        assertEquals(android.view.View.VISIBLE, scene.findViewById(R.id.main_scene_pass).getVisibility());
        // Swiping tea and then eat must reveal the eat row; the pass button, visible on a special
        // level, must then start the play screen for NEXT_LEVEL.
        swipe("tea");
        swipe("eat");
        assertEquals(2, row("eat").getTiles().get(0).getState());
        scene.findViewById(R.id.main_scene_pass).performClick();
        Intent next = started();
        assertStarted(MainActivity3.class, next);
        assertEquals("NEXT_LEVEL", next.getStringExtra("STAGE_TYPE"));
    }

    @Test
    public void lineGuidePathLiesOverTheWheelBeforeAnyBanner() {
        // With the special-level guide marked as shown, the special position (2, 2, 4) must start
        // the line guide instead; built from that intent, its path view must share the wheel's
        // screen position.
        GamePreferences.getInstance().commitBoolean("has_show_special_level_guide", true);
        new CurrentProgress().moveTo(2, 2, 4, true);
        play("CURRENT_LEVEL");
        Intent guide = started();
        assertStarted(com.norrorel.utils.wordcookies.guide.special.SpecialLevelLineGuideActivity.class, guide);
        android.app.Activity lineGuide = Robolectric.buildActivity(
                com.norrorel.utils.wordcookies.guide.special.SpecialLevelLineGuideActivity.class, guide).setup().get();
        int[] wheel = new int[2];
        int[] path = new int[2];
        scene.findViewById(R.id.main_scene_letters).getLocationOnScreen(wheel);
        lineGuide.findViewById(R.id.guide_path).getLocationOnScreen(path);
        assertArrayEquals(wheel, path);
    }

    @Test
    public void clearedLevelIsSavedAndItsRewardLeadsToTheNextLevel() throws Exception {
        new CurrentProgress().moveTo(0, 0, 1, false);
        play("CURRENT_LEVEL");
        // Finding both words clears the level and must start the general reward screen; dropping
        // the presenter makes the cleared flag come from saved data.
        swipe("top");
        swipe("pot");
        assertStarted(com.norrorel.utils.wordcookies.reward.GeneralRewardActivity.class, started());
        newPlayerKeepingSaves();
        assertTrue(MainScenePresenter.getInstance().getDependency(0, 0, 1).isLevelCleared());
        // NEXT_LEVEL must move the saved position to level 2, whose wheel has four letters.
        play("NEXT_LEVEL");
        assertEquals(2, new CurrentProgress().getPosition().getLevel());
        assertEquals(4, ((LetterView) scene.findViewById(R.id.main_scene_letters)).getLetterNodeList().size());
    }

    @Test
    public void foundWordsAndHintsComeBackWhenTheLevelIsPlayedAgain() throws Exception {
        // At (0, 0, 2), cats is found and one hint is bought; the screen is then destroyed and the
        // presenter dropped, so the replayed level must rebuild both from saved data.
        new CurrentProgress().moveTo(0, 0, 2, false);
        play("CURRENT_LEVEL");
        swipe("cats");
        scene.findViewById(R.id.main_scene_hint).performClick();
        controller.pause().stop().destroy();
        newPlayerKeepingSaves();
        play("CURRENT_LEVEL");
        // Each tile of cats in the rebuilt layout must read state 2; tiles of other words are not
        // checked.
        for (java.util.Map.Entry<LetterTile, RectF> box : ((WordsLayout) scene.findViewById(R.id.main_scene_words_layout)).getAllLettersDisplayRectF().entrySet()) {
            if (box.getKey().getWord().equals("cats")) {
                assertEquals(2, box.getKey().getState());
            }
        }
        assertEquals(1, MainScenePresenter.getInstance().getDependency(0, 0, 2).getLetterHints().size());
    }

    /**
     * Only the presenter singleton is nulled; the preferences keep the saves, unlike newPlayer.
     */
    private void newPlayerKeepingSaves() throws Exception {
        Field presenter = MainScenePresenter.class.getDeclaredField("instance");
        presenter.setAccessible(true);
        presenter.set(null, null);
    }

    @Test
    public void firstPlayGuideLeadsThroughIsThenSki() {
        // With no saved position the guide plate shows step 1: swiping ski first must leave it
        // unfound, is must move the talk to step 2, and only then does ski close the plate.
        play("CURRENT_LEVEL");
        assertEquals(android.view.View.VISIBLE, scene.findViewById(R.id.main_scene_plate_layout).getVisibility());
        assertEquals(scene.getString(R.string.guide_how_to_play_step1), text(R.id.tv_talk, scene));
        swipe("ski");
        assertEquals(1, row("ski").getTiles().get(0).getState());
        swipe("is");
        assertEquals(scene.getString(R.string.guide_how_to_play_step2), text(R.id.tv_talk, scene));
        swipe("ski");
        assertEquals(android.view.View.GONE, scene.findViewById(R.id.main_scene_plate_layout).getVisibility());
    }

    @Test
    public void buttonsOpenTheirScreensAndBackGoesToTheLevels() {
        // Each button must start its own screen (cherry the extra-word jar, add the billing
        // screen, setting the settings); back must start the level list and finish the play screen
        // within 2000 ms.
        new CurrentProgress().moveTo(1, 1, 0, false);
        play("CURRENT_LEVEL");
        scene.findViewById(R.id.main_scene_cherry).performClick();
        assertStarted(com.norrorel.utils.wordcookies.reward.extraword.ExtraWordActivity.class, started());
        scene.findViewById(R.id.main_scene_add).performClick();
        assertStarted(com.norrorel.utils.wordcookies.billing.ui.BillingActivity.class, started());
        scene.findViewById(R.id.main_scene_setting).performClick();
        assertStarted(com.norrorel.utils.wordcookies.settings.SettingActivity.class, started());
        scene.onBackPressed();
        assertStarted(com.norrorel.utils.wordcookies.ui.CheckPointActivity.class, started());
        idle(2000);
        assertTrue(scene.isFinishing());
    }

    private static Animator animator(Object view, String name) throws Exception {
        // getDeclaredField searches only the view's runtime class, so the field must be declared
        // there and not in a superclass.
        Field field = view.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (Animator) field.get(view);
    }

    /** The guide's steps as the play screen calls them, with no wait: Robolectric plays the endless hand only twice. */
    @Test
    public void guideHandStopsWhenReplayedClearedOrClosed() throws Exception {
        play("CURRENT_LEVEL");
        LetterView letters = scene.findViewById(R.id.main_scene_letters);
        // Each call is read back right after it is made: replaying the path must stop the hand it
        // replaces, clearing must stop the current one, and destroying the screen must stop a
        // running one.
        letters.playGuidePath("is");
        Animator hand = animator(letters, "guidePathAnimator");
        letters.playGuidePath("ski");
        assertFalse(hand.isRunning());
        hand = animator(letters, "guidePathAnimator");
        letters.clearGuidePath();
        assertFalse(hand.isRunning());
        letters.playGuidePath("ski");
        controller.pause().stop().destroy();
        assertFalse(animator(letters, "guidePathAnimator").isRunning());
    }

    @Test
    public void praiseShownAgainStopsTheFirstShow() throws Exception {
        new CurrentProgress().moveTo(0, 1, 0, false);
        play("CURRENT_LEVEL");
        StimulateWordView praise = scene.findViewById(R.id.main_scene_stimulate_word);
        // Showing a second word must stop the first popup animator, not leave it running alongside
        // the new one.
        praise.setStimulateWord("Yummy");
        praise.show();
        Animator first = animator(praise, "popupAnimator");
        praise.setStimulateWord("Tasty");
        praise.show();
        assertFalse(first.isRunning());
    }
}
