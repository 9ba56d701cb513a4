/*
 * Robolectric tests for the splash, main menu, quit prompt, level selection and having-fun prompt.
 * Each test sets saved progress or daily-reward preferences first, builds the screen, then clicks
 * views or idles the looper. It then checks the started intents, their extras, results and
 * finishing. Level-selection tests read list items either straight from the on-screen RecyclerView
 * or by binding them through item, which builds any adapter position without it being laid out.
 * CurrentProgress.moveTo sets the saved chapter, challenge and level that the level screens then
 * show.
 */
package com.norrorel.utils.wordcookies.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorel.utils.wordcookies.billing.ui.BillingActivity;
import com.norrorel.utils.wordcookies.data.ChapterData;
import com.norrorel.utils.wordcookies.data.GameDataProvider;
import com.norrorel.utils.wordcookies.data.GameStats;
import com.norrorel.utils.wordcookies.data.WordInfo;
import com.norrorel.utils.wordcookies.feedback.FeedbackActivity;
import com.norrorel.utils.wordcookies.feedback.HavingFunActivity;
import com.norrorel.utils.wordcookies.mainscene.MainActivity3;
import com.norrorel.utils.wordcookies.mainscene.level2.LevelManager;
import com.norrorel.utils.wordcookies.mainscene.progress.CurrentProgress;
import com.norrorel.utils.wordcookies.reward.daily.DailyRewardActivity;
import com.norrorel.utils.wordcookies.settings.QuitGameActivity;
import com.norrorel.utils.wordcookies.settings.SettingRateUsActivity;
import com.norrorel.utils.wordcookies.splash.SplashActivity;
import com.norrorel.utils.wordcookies.utils.GamePreferences;
import com.sleepykitty.wordchoco.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * Runs main-looper tasks due within ms of simulated time, so delayed starts and animations
     * fire.
     */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Takes the next started intent off the shadow queue and checks its target class. A missing
     * start gives a null intent, which fails the test.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Returns the clicked view so callers can inspect it after the click.
     */
    private static View click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        return view;
    }

    /** Binds one item of a list the way the list itself does, without needing it on screen. */
    private static View item(RecyclerView.Adapter adapter, ViewGroup parent, int position) {
        // createViewHolder and bindViewHolder run the adapter's own create and bind steps. The
        // parent is used only for inflation, so positions the list never laid out can be checked
        // too.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void splashOpensTheMenuAfterOneSecond() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 900 ms nothing has started, and by 1100 ms the menu has. So the start falls between
        // the two.
        idle(900);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        idle(200);
        next(splash, MainMenuActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void menuShowsCoinsAndOpensEachScreen() {
        // A last-reward time of 0 and a count of 0 make the daily reward due when the menu opens.
        GamePreferences.getInstance().commitLong("daily_reward_time", 0L);
        GamePreferences.getInstance().commitInt("daily_reward_count", 0);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertEquals(GameStats.getCoinWallet().formatCoins(), ((TextView) menu.findViewById(R.id.tv_coin)).getText().toString());
        assertEquals(String.valueOf(GameStats.getScoreHolder().getScore()), ((TextView) menu.findViewById(R.id.tv_score)).getText().toString());
        // The daily reward is due on a first start and opens once the title has landed
        idle(2500);
        next(menu, DailyRewardActivity.class);

        click(menu, R.id.btn_play);
        assertEquals("CURRENT_LEVEL", next(menu, MainActivity3.class).getStringExtra("STAGE_TYPE"));
        click(menu, R.id.btn_menu_setting);
        next(menu, SettingRateUsActivity.class);
        click(menu, R.id.btn_menu_shop);
        next(menu, BillingActivity.class);
        // Both the shop button and the add-coin button lead to BillingActivity.
        click(menu, R.id.btn_add_coin);
        next(menu, BillingActivity.class);
        click(menu, R.id.btn_menu_contact);
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        // The contact button starts a chooser. The real mail intent sits inside it under
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());

        menu.onBackPressed();
        // Back starts QuitGameActivity for a result, so it is read from the for-result queue and
        // not through next.
        Intent quit = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(QuitGameActivity.class.getName(), quit.getComponent().getClassName());
        // receiveResult delivers the result to the menu. A cancel leaves the menu open, while
        // result code 102 finishes it.
        shadowOf(menu).receiveResult(quit, Activity.RESULT_CANCELED, null);
        assertFalse(menu.isFinishing());
        shadowOf(menu).receiveResult(quit, 102, null);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theDailyRewardWaitsADayFromTheLastOne() {
        // The last reward was only 15 minutes ago and one has already been taken, so nothing
        // should open by 2500 ms.
        GamePreferences.getInstance().commitLong("daily_reward_time", System.currentTimeMillis() - 15 * 60 * 1000L);
        GamePreferences.getInstance().commitInt("daily_reward_count", 1);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        idle(2500);
        assertEquals(null, shadowOf(menu).peekNextStartedActivity());
    }

    @Test
    public void quitYesFromTheMenuAnswers102AndNoAnswersNothing() {
        // The quit prompt is told it was opened from the main menu, which is the case where yes
        // answers 102.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuitGameActivity.class).putExtra("from", "main_menu");
        QuitGameActivity yes = Robolectric.buildActivity(QuitGameActivity.class, intent).setup().get();
        click(yes, R.id.btn_quit_yes);
        // Finishing happens after a delay, so the looper is idled before the state is checked.
        idle(1000);
        assertTrue(yes.isFinishing());
        assertEquals(102, shadowOf(yes).getResultCode());

        // The same intent is reused so the no button is tested from the same origin.
        QuitGameActivity no = Robolectric.buildActivity(QuitGameActivity.class, intent).setup().get();
        click(no, R.id.btn_quit_no);
        idle(1000);
        assertTrue(no.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(no).getResultCode());
    }

    @Test
    public void levelSelectionOpensAChallengeAndPlaysTheChosenLevel() {
        // Arguments are chapter, challenge and level. Here the save sits at chapter 0, challenge
        // 1, level 2.
        new CurrentProgress().moveTo(0, 1, 2, false);
        CheckPointActivity activity = Robolectric.buildActivity(CheckPointActivity.class).setup().get();
        idle(100);
        // The pack list is the first child of the container, and four packs are expected.
        RecyclerView packs = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        assertEquals(4, packs.getAdapter().getItemCount());
        RecyclerView grid = (RecyclerView) packs.getChildAt(0).findViewById(R.id.rv_grid);
        // Clicks challenge index 1 of the first pack, which is the saved challenge, and switches
        // the screen to its levels.
        grid.getChildAt(1).performClick();
        idle(100);
        assertEquals("LEVELS", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // After the switch, this id is expected to resolve to the level grid.
        RecyclerView levels = (RecyclerView) activity.findViewById(R.id.rv_grid);
        levels.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = next(activity, MainActivity3.class);
        assertEquals("SPECIFIC_LEVEL", play.getStringExtra("STAGE_TYPE"));
        // The first level was clicked, so index 0 must arrive with a SPECIFIC_LEVEL stage type.
        assertEquals(0, play.getIntExtra("LEVEL_INDEX", -1));
        assertEquals(new CurrentProgress().getPosition().getChallengeName(), play.getStringExtra("CHALLENGE_NAME"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void challengesBeforeTheSavedOneAreDoneTheSavedOneIsCurrentAndLaterOnesLocked() {
        // The save is chapter 1, challenge 1. All challenges of pack 0 are done, pack 1 reads
        // done, current, locked, and pack 2 is locked.
        new CurrentProgress().moveTo(1, 1, 0, false);
        CheckPointActivity activity = Robolectric.buildActivity(CheckPointActivity.class).setup().get();
        RecyclerView packs = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        RecyclerView.Adapter themes = packs.getAdapter();
        int[][] expected = {{0, 0, 0}, {0, 1, 2}, {2, 2, 2}}; // 0 done, 1 current, 2 locked
        for (int pack = 0; pack < expected.length; pack++) {
            View row = item(themes, packs, pack);
            // Only a pack whose challenges are all done shows its mark.
            assertEquals(pack == 0, row.findViewById(R.id.iv_mark).getVisibility() == View.VISIBLE);
            RecyclerView grid = (RecyclerView) row.findViewById(R.id.rv_grid);
            for (int i = 0; i < 3; i++) {
                View challenge = item(grid.getAdapter(), grid, i);
                int mark = expected[pack][i];
                assertEquals(mark == 0, challenge.findViewById(R.id.iv_icon).getVisibility() == View.VISIBLE);
                // Rotation of 8 marks the current challenge, and an alpha of 0.5 marks a locked
                // one. Locked challenges have no click listener.
                assertEquals(mark == 1 ? 8f : 0f, challenge.getRotation(), 0f);
                assertEquals(mark == 2 ? 0.5f : 1f, challenge.getAlpha(), 0f);
                assertEquals(mark != 2, challenge.hasOnClickListeners());
            }
        }
    }

    @Test
    public void levelMarksCountSpecialLevelsAsTheirOwnItems() {
        // A challenge whose level carries a special level; the saved level is the one after it
        GameDataProvider data = GameDataProvider.getInstance();
        // Searches every challenge for the first level that has a bonus level. It stops at the
        // first hit through return.
        for (ChapterData challenge : data.getAllChapters()) {
            WordInfo[] words = data.getWordInfos(challenge.challengeName);
            // special + 1 < length makes sure a saved level exists after the special one.
            for (int special = 0; special + 1 < words.length; special++) {
                if (data.getBonusLevelFor(words[special]) != null) {
                    LevelManager.LevelPosition saved = new LevelManager.LevelPosition(challenge.chapterName, challenge.challengeName, special + 1);
                    new CurrentProgress().moveTo(saved.getChapter(), saved.getChallenge(), special + 1, false);
                    Intent intent = CheckPointActivity.newIntent(RuntimeEnvironment.getApplication());
                    CheckPointActivity activity = Robolectric.buildActivity(CheckPointActivity.class, intent).setup().get();
                    idle(100);
                    RecyclerView levels = (RecyclerView) activity.findViewById(R.id.rv_grid);
                    // Level items up to the one with the special level, the special item, then the saved level
                    View specialItem = item(levels.getAdapter(), levels, special + 1);
                    assertEquals(0f, specialItem.getRotation(), 0f);
                    assertEquals(1f, specialItem.getAlpha(), 0f);
                    // The saved level, one position past the bonus item, is the one drawn as
                    // current.
                    assertEquals(8f, item(levels.getAdapter(), levels, special + 2).getRotation(), 0f);
                    return;
                }
            }
        }
        // Reached only when no level in the data has a bonus level.
        throw new AssertionError("no special level in the data");
    }

    @Test
    public void havingFunPromptAtItsPositionLeadsToTheStoreOrTheRatePrompt() {
        // Saving at chapter 0, challenge 2, level 0 makes the check-point screen start the
        // having-fun prompt at once.
        new CurrentProgress().moveTo(0, 2, 0, false);
        Intent intent = CheckPointActivity.newIntent(RuntimeEnvironment.getApplication());
        CheckPointActivity activity = Robolectric.buildActivity(CheckPointActivity.class, intent).setup().get();
        next(activity, HavingFunActivity.class);

        // Robolectric does not launch started activities, so the prompt is built separately for
        // each button.
        HavingFunActivity love = Robolectric.buildActivity(HavingFunActivity.class).setup().get();
        click(love, R.id.btn_love);
        // Love opens a store link and closes the prompt.
        assertTrue(shadowOf(love).getNextStartedActivity().getDataString().contains("details?id="));
        assertTrue(love.isFinishing());

        HavingFunActivity notReally = Robolectric.buildActivity(HavingFunActivity.class).setup().get();
        // Not-really sends the player to FeedbackActivity instead.
        click(notReally, R.id.btn_no_really);
        next(notReally, FeedbackActivity.class);
        assertTrue(notReally.isFinishing());
    }
}
