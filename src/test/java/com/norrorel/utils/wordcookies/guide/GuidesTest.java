/*
 * Robolectric tests of the guide screens. They check when GuideHelper launches each guide for a
 * progress position and how it records that in preferences. They also cover backing out of a guide
 * into settings with the game music, how many how-to-play pages show from the jar screen, and how
 * the line guide rotates its line and then moves on to the path text. Launches are observed as
 * activity starts recorded by the application shadow.
 */
package com.norrorel.utils.wordcookies.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorel.utils.wordcookies.guide.extraword.GuideExtraActivity;
import com.norrorel.utils.wordcookies.guide.howtoplay.GuideActivity;
import com.norrorel.utils.wordcookies.guide.shuffleandhint.ShuffleAndHintGuideActivity;
import com.norrorel.utils.wordcookies.guide.special.SpecialLevelLineGuideActivity;
import com.norrorel.utils.wordcookies.mainscene.level2.GuideHelper;
import com.norrorel.utils.wordcookies.mainscene.progress.CurrentProgress;
import com.norrorel.utils.wordcookies.mainscene.widget.remote.RemoteData;
import com.norrorel.utils.wordcookies.reward.extraword.ExtraWordActivity;
import com.norrorel.utils.wordcookies.settings.SettingActivity;
import com.norrorel.utils.wordcookies.utils.GamePreferences;
import com.sleepykitty.wordchoco.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    static {
        // Robolectric's media player needs each sound's length; any sound lasts 1 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Takes the next recorded launch and checks its class; if nothing was launched, getComponent
     * is called on null and the test fails.
     */
    private static Intent started(Class<?> expected) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void eachGuideShowsOnceAtItsPosition() {
        GamePreferences prefs = GamePreferences.getInstance();
        for (String flag : new String[]{"has_show_hint_shuffle_guide", "has_show_extra_word_guide", "has_show_star_guide"}) {
            // Clears all three flags so each guide is due when the test starts.
            prefs.commitBoolean(flag, false);
        }
        CurrentProgress progress = new CurrentProgress();
        Application app = RuntimeEnvironment.getApplication();

        // At position 0, 0, 2 the shuffle and hint guide launches; the second call returning false
        // proves it has been marked as shown.
        progress.moveTo(0, 0, 2, false);
        assertTrue(GuideHelper.showGuide());
        started(ShuffleAndHintGuideActivity.class);
        assertFalse(GuideHelper.showGuide());

        // The extra-word guide launches at 1, 1, 0 and only once there.
        progress.moveTo(1, 1, 0, false);
        GuideHelper.showExtraWordGuide();
        started(GuideExtraActivity.class);
        GuideHelper.showExtraWordGuide();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The extra-word guide belongs to its one position only
        progress.moveTo(0, 0, 2, false);
        // With its flag cleared again, the guide still does not launch, so the position alone
        // decides.
        prefs.commitBoolean("has_show_extra_word_guide", false);
        GuideHelper.showExtraWordGuide();
        assertNull(shadowOf(app).getNextStartedActivity());

        // At 1, 0, 0 showGuide reports a guide and records has_show_star_guide, so it returns
        // false the next time.
        progress.moveTo(1, 0, 0, false);
        assertTrue(GuideHelper.showGuide());
        assertTrue(prefs.getBooleanDefault("has_show_star_guide"));
        assertFalse(GuideHelper.showGuide());
    }

    @Test
    public void backFromAGuideOpensTheSettingsWithTheGameMusic() {
        ShuffleAndHintGuideActivity guide = Robolectric.buildActivity(ShuffleAndHintGuideActivity.class).setup().get();
        assertEquals(guide.getString(R.string.guide_shuffle_hint), ((TextView) guide.findViewById(R.id.tv_talk)).getText().toString());
        // Back leaves the guide for settings, passing bgm_b as the music extra.
        guide.onBackPressed();
        Intent settings = shadowOf(guide).getNextStartedActivity();
        assertEquals(R.raw.bgm_b, settings.getIntExtra("extra_bgm", -1));
        // Settings must accept that intent and not finish straight away.
        assertFalse(Robolectric.buildActivity(SettingActivity.class, settings).setup().get().isFinishing());
    }

    @Test
    public void howToPlayFromTheJarShowsOnlyItsLastTwoPages() {
        ExtraWordActivity jar = Robolectric.buildActivity(ExtraWordActivity.class,
                new Intent().putExtra("extra_bgm", R.raw.bgm_b)).setup().get();
        // The jar's help button launches GuideActivity with an intent that limits it to two pages.
        jar.findViewById(R.id.btn_what).performClick();
        Intent intent = shadowOf(jar).getNextStartedActivity();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        ViewPager pager = guide.findViewById(R.id.play_container);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) guide.findViewById(R.id.page_indicator)).getChildCount());

        // Without the jar's intent, the same screen shows all five pages.
        GuideActivity full = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(5, ((ViewPager) full.findViewById(R.id.play_container)).getAdapter().getCount());
    }

    @Test
    public void lineGuideShowsTheLastLetterTurnedByItsAngleThenThePath() {
        ArrayList<RemoteData> letters = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            RemoteData letter = new RemoteData(4);
            // Three letter slots 60 px apart on one row, each 50 x 50.
            letter.setSlotRect(R.drawable.coin, new RectF(10 + 60 * i, 300, 60 + 60 * i, 350));
            // Scales of 0, 30 and 60; the last letter's 60 becomes the line's rotation.
            letter.setScale(30f * i);
            letters.add(letter);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("GENERAL_RECTF_LIST", letters);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialLevelLineGuideActivity.class)
                .putExtra("REMOTE_DATA", bundle);
        SpecialLevelLineGuideActivity guide = Robolectric.buildActivity(SpecialLevelLineGuideActivity.class, intent).setup().get();

        ViewGroup stars = guide.findViewById(R.id.stars_container);
        // The line is the stars container's last child.
        ImageView line = (ImageView) stars.getChildAt(stars.getChildCount() - 1);
        assertEquals(60f, line.getRotation(), 0f);
        // The first tap switches to the second text and the second tap finishes the guide.
        guide.findViewById(R.id.btn_got_it).performClick();
        assertEquals(guide.getString(R.string.guide_special_line_level_text2),
                ((TextView) guide.findViewById(R.id.tv_talk)).getText().toString());
        guide.findViewById(R.id.btn_got_it).performClick();
        assertTrue(guide.isFinishing());
    }
}
