/*
 * Robolectric tests of the reward screens. Each screen starts from a built intent, is idled and
 * tapped, and is then checked for its text, the change in coins, saved counters and the next
 * screen it starts. Coins live in the GameStats wallet and counters in GamePreferences; nothing is
 * reset between tests, so coin checks compare against a balance read at the start. tap() sends
 * real touch events that a disabled view ignores, while performClick calls the click listener
 * directly.
 */
package com.norrorel.utils.wordcookies.reward;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorel.utils.wordcookies.data.GameStats;
import com.norrorel.utils.wordcookies.mainscene.MainActivity3;
import com.norrorel.utils.wordcookies.mainscene.level2.ExtraWordTracker;
import com.norrorel.utils.wordcookies.reward.daily.DailyHintActivity;
import com.norrorel.utils.wordcookies.reward.daily.DailyRewardActivity;
import com.norrorel.utils.wordcookies.reward.extraword.ExtraWordActivity;
import com.norrorel.utils.wordcookies.reward.rankup.RankUpActivity;
import com.norrorel.utils.wordcookies.reward.speciallevel.SpecialLevelRewardActivity;
import com.norrorel.utils.wordcookies.reward.speciallevel.SpecialRewardActivity;
import com.norrorel.utils.wordcookies.ui.CheckPointActivity;
import com.norrorel.utils.wordcookies.utils.GamePreferences;
import com.sleepykitty.wordchoco.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Consumes the screen's next started intent and asserts its class; if nothing was started,
        // the null intent fails the test with a NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static {
        // Robolectric's media player needs each sound's length; any sound lasts 1 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger's tap on the middle of the view, which a disabled view ignores. */
    private static void tap(View view) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up at the view's centre with time 0; idle(0) then runs only the tasks
            // already due.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        }
        idle(0);
    }

    private static int coins() {
        return GameStats.getCoinWallet().getCoins();
    }

    /** The extras the play screen sends with a cleared level. */
    private static Intent cleared(Class<?> screen, boolean lastOfChallenge, boolean lastChallenge, boolean allCleared) {
        // The flags say whether the level was the last of its challenge, the challenge the last of
        // its chapter, and every chapter cleared; 12 points must show as "12".
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type_points", 12)
                .putExtra("IS_LAST_LEVEL_OF_CHALLENGE", lastOfChallenge)
                .putExtra("IS_LAST_CHALLENGE_OF_CHAPTER", lastChallenge)
                .putExtra("IS_ALL_CHAPTER_CLEARED", allCleared);
    }

    @Test
    public void levelClearedPlaysTheNextLevelOrReturnsToTheLevels() {
        GeneralRewardActivity reward = start(GeneralRewardActivity.class, cleared(GeneralRewardActivity.class, false, false, false));
        assertEquals("12", text(reward, R.id.tv_points));
        idle(2000);
        // The second tap must start nothing more: after the play screen starts for NEXT_LEVEL, the
        // queue must be empty.
        tap(reward.findViewById(R.id.btn_next));
        tap(reward.findViewById(R.id.btn_next));
        idle(1000);
        assertEquals("NEXT_LEVEL", next(reward, MainActivity3.class).getStringExtra("STAGE_TYPE"));
        assertNull(shadowOf(reward).getNextStartedActivity());

        GeneralRewardActivity closed = start(GeneralRewardActivity.class, cleared(GeneralRewardActivity.class, false, false, false));
        // Closing instead must lead back to the level list.
        closed.findViewById(R.id.close).performClick();
        idle(1000);
        next(closed, CheckPointActivity.class);
    }

    @Test
    public void afterTheLastLevelNextOpensTheFinishTalkAndAfterAChapterTheRankUp() {
        GeneralRewardActivity last = start(GeneralRewardActivity.class, cleared(GeneralRewardActivity.class, true, true, true));
        // With all three flags set, next must start the finish talk; three continue clicks must
        // reach its third line and finish the screen.
        last.findViewById(R.id.btn_next).performClick();
        idle(1000);
        FinishTotalLevelActivity finish = start(FinishTotalLevelActivity.class, next(last, FinishTotalLevelActivity.class));
        assertEquals(finish.getString(R.string.finish_total_level_desc1), text(finish, R.id.tv_talk));
        for (int tap = 0; tap < 3; tap++) {
            finish.findViewById(R.id.btn_continue).performClick();
        }
        assertEquals(finish.getString(R.string.finish_total_level_desc3), text(finish, R.id.tv_talk));
        assertTrue(finish.isFinishing());

        GeneralRewardActivity chapter = start(GeneralRewardActivity.class, cleared(GeneralRewardActivity.class, true, true, false));
        // With a chapter done but not the game, next must start the rank-up screen first and then
        // the play screen.
        chapter.findViewById(R.id.btn_next).performClick();
        idle(1000);
        // Saved at level 1, the badge grows back as the third rank
        GamePreferences.getInstance().commitInt("latest_game_level", 1);
        RankUpActivity rankUp = start(RankUpActivity.class, next(chapter, RankUpActivity.class));
        next(chapter, MainActivity3.class);
        idle(5000);
        assertEquals(View.VISIBLE, rankUp.findViewById(R.id.tv_rank_up_desc).getVisibility());
        ImageView badge = rankUp.findViewById(R.id.img_range);
        assertEquals(R.drawable.range_three, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }

    /** A screen left as soon as it is shown. */
    private static <T extends Activity> T leftAtOnce(Class<T> screen, Intent intent) {
        // Runs the whole lifecycle without idling, so anything the screen posts comes due only
        // after it is destroyed.
        return Robolectric.buildActivity(screen, intent).create().start().resume().pause().stop().destroy().get();
    }

    @Test
    public void rewardScreensLeftAtOnceStartNoLightAfterwards() {
        GeneralRewardActivity level = leftAtOnce(GeneralRewardActivity.class, cleared(GeneralRewardActivity.class, false, false, false));
        RankUpActivity rankUp = leftAtOnce(RankUpActivity.class, new Intent());
        SpecialLevelRewardActivity special = leftAtOnce(SpecialLevelRewardActivity.class, new Intent());
        // After 5 s, none of the three screens may have started its light or bird animation: the
        // rotator stays null and the views stay invisible.
        idle(5000);
        assertNull(level.lightRotator);
        assertEquals(View.INVISIBLE, rankUp.findViewById(R.id.img_rotate_light).getVisibility());
        assertEquals(View.INVISIBLE, special.findViewById(R.id.img_bird_first).getVisibility());
    }

    @Test
    public void specialLevelRewardCreditsTheBirdsOnNext() {
        int before = coins();
        SpecialLevelRewardActivity reward = start(SpecialLevelRewardActivity.class,
                cleared(SpecialLevelRewardActivity.class, false, false, false).putExtra("type_bird", 3));
        assertEquals("75", text(reward, R.id.img_total_coin_first));
        idle(2500);
        tap(reward.findViewById(R.id.btn_next));
        tap(reward.findViewById(R.id.btn_next));
        idle(1500);
        assertEquals(before + 75, coins());
        assertEquals("NEXT_LEVEL", next(reward, MainActivity3.class).getStringExtra("STAGE_TYPE"));

        SpecialRewardActivity offer = start(SpecialRewardActivity.class, cleared(SpecialRewardActivity.class, false, false, false));
        // The offer's play button must start a special level and credit nothing, so the balance
        // stays at before + 75.
        offer.findViewById(R.id.btn_play).performClick();
        assertEquals("SPECIAL_LEVEL", next(offer, MainActivity3.class).getStringExtra("STAGE_TYPE"));
        assertEquals(before + 75, coins());
    }

    @Test
    public void dailyRewardPaysTheDayBeingClaimedOnce() {
        // With 2 days claimed, the second pigeon shows and the third does not; two claim taps must
        // pay 125 once, raise the count to 3 and close the screen.
        GamePreferences.getInstance().commitInt("daily_reward_count", 2);
        int before = coins();
        DailyRewardActivity daily = start(DailyRewardActivity.class, new Intent());
        assertEquals(View.VISIBLE, daily.findViewById(R.id.img_pigeon_second).getVisibility());
        assertEquals(View.INVISIBLE, daily.findViewById(R.id.img_pigeon_three).getVisibility());

        tap(daily.findViewById(R.id.btn_claim));
        tap(daily.findViewById(R.id.btn_claim));
        idle(2000);
        assertEquals(3, GamePreferences.getInstance().getIntDefault("daily_reward_count"));
        assertEquals(before + 125, coins());
        assertTrue(daily.isFinishing());
    }

    @Test
    public void extraWordClaimOpensTheHintPanelWhichCreditsTheJar() {
        int threshold = ExtraWordTracker.getRewardThreshold();
        // Adds exactly the reward threshold of new words, so the jar can be claimed; earlier words
        // may already be counted, so the count is read back.
        for (int i = 0; i < threshold; i++) {
            ExtraWordTracker.getInstance().addWord("jar" + i);
        }
        int words = ExtraWordTracker.loadWordCount();
        ExtraWordActivity jar = start(ExtraWordActivity.class, new Intent().putExtra("extra_bgm", R.raw.bgm_b));
        assertEquals(words + "/" + threshold, text(jar, R.id.tv_progress_bar));
        jar.findViewById(R.id.btn_claim).performClick();
        Intent open = next(jar, DailyHintActivity.class);

        int before = coins();
        DailyHintActivity hint = start(DailyHintActivity.class, open);
        assertEquals(hint.getString(R.string.extra_word_desc), text(hint, R.id.tv_prompt_more));
        // Opening the hint panel must take one threshold of words off the count; its shown sum,
        // which must be positive, is credited when claimed and the panel closes.
        int reward = Integer.parseInt(text(hint, R.id.tv_coin_sum));
        assertTrue(reward > 0);
        assertEquals(words - threshold, ExtraWordTracker.loadWordCount());
        hint.findViewById(R.id.btn_claim).performClick();
        assertEquals(before + reward, coins());
        assertTrue(hint.isFinishing());
    }

    @Test
    public void giftBoxGrantsOnceThenPaysAndRestartsTheRingOfTen() {
        // With ten levels cleared while the first showing waited, the two taps must credit one
        // gift of 1500 coins.
        GamePreferences.getInstance().commitBoolean("is_first_show_gift_box", true);
        // Ten levels cleared while the first showing waited: one tap takes one gift
        GamePreferences.getInstance().commitInt("gift_box_level_cleared_count", 10);
        int before = coins();
        CustomsPassGiftActivity first = start(CustomsPassGiftActivity.class, new Intent());
        tap(first.findViewById(R.id.btn_close));
        tap(first.findViewById(R.id.close));
        idle(2000);
        assertEquals(before + 1500, coins());

        // Seven of ten cleared levels fill seven tenths of the ring
        GamePreferences.getInstance().commitInt("gift_box_level_cleared_count", 7);
        CustomsPassGiftActivity ring = start(CustomsPassGiftActivity.class, new Intent());
        idle(100);
        View bar = ring.findViewById(R.id.progress_bar_bg);
        int fill = ring.findViewById(R.id.progress).getWidth();
        assertTrue(fill + "/" + bar.getWidth(), fill > bar.getWidth() * 6 / 10 && fill < bar.getWidth() * 8 / 10);
        ring.onBackPressed();
        assertEquals(before + 1500, coins());

        // With the ring full, the button reads claim; claiming must add 500 more, for 2000 in all,
        // and reset the cleared count to 0.
        GamePreferences.getInstance().commitInt("gift_box_level_cleared_count", 10);
        CustomsPassGiftActivity full = start(CustomsPassGiftActivity.class, new Intent());
        assertEquals(full.getString(R.string.claim), text(full, R.id.btn_close));
        full.findViewById(R.id.btn_close).performClick();
        idle(2000);
        assertEquals(before + 2000, coins());
        assertEquals(0, GamePreferences.getInstance().getIntDefault("gift_box_level_cleared_count"));
    }
}
