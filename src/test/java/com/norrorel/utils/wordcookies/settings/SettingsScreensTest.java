/*
 * Robolectric tests that drive the in-game settings, menu settings, rate prompt and share screens
 * by clicking their views. Each test checks which activity a click starts, which preference or
 * SoundManager volume changes, and whether the screen finishes. The helpers work together: idle
 * moves the main looper's clock so delayed posts run, next takes the next started intent and
 * checks its target class, open builds a screen with a music extra, and volume reads a private
 * SoundManager field. Tests write the GamePreferences values they depend on before opening a
 * screen.
 */
package com.norrorel.utils.wordcookies.settings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.norrorel.utils.wordcookies.feedback.FeedbackActivity;
import com.norrorel.utils.wordcookies.guide.howtoplay.GuideActivity;
import com.norrorel.utils.wordcookies.mainscene.MainActivity3;
import com.norrorel.utils.wordcookies.settings.select.WheelView;
import com.norrorel.utils.wordcookies.share.activity.ShareAppActivity;
import com.norrorel.utils.wordcookies.sound.SoundManager;
import com.norrorel.utils.wordcookies.ui.CheckPointActivity;
import com.norrorel.utils.wordcookies.utils.GamePreferences;
import com.sleepykitty.wordchoco.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Runs every main-looper task due within ms of simulated time, so postDelayed work and
     * animations finish without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so repeated calls
        // check starts in the order they happened. If nothing was started, the intent is null and
        // getComponent throws, which fails the test.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The play screen and the menu start their settings with their own music. */
    private static <T extends Activity> T open(Class<T> type, int music) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("extra_bgm", music);
        // setup takes the activity through create, start and resume, so its views exist and
        // listeners are set when get returns it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Object volume(String name) throws Exception {
        // getDeclaredField finds only fields declared on SoundManager itself. Renaming the field
        // makes this throw NoSuchFieldException.
        Field field = SoundManager.class.getDeclaredField(name);
        field.setAccessible(true);
        // The value comes back boxed, so assertEquals(0f, ...) compares Float objects and matches
        // only when the field really is a float.
        return field.get(SoundManager.getInstance());
    }

    @Test
    public void inGameSettingsToggleSoundAndMusicAndOpenGuideShareAndQuit() throws Exception {
        // Both switches start on, so each click below turns one off. Sound off gives 0, then music
        // off gives 0, then sound on again gives 1.
        GamePreferences.getInstance().commitBoolean("setting_sound_status", true);
        GamePreferences.getInstance().commitBoolean("setting_bgm_status", true);
        SettingActivity settings = open(SettingActivity.class, R.raw.bgm_b);
        settings.findViewById(R.id.btn_sound).performClick();
        assertFalse(GamePreferences.getInstance().getBooleanDefault("setting_sound_status"));
        assertEquals(0f, volume("soundVolume"));
        settings.findViewById(R.id.btn_bgm).performClick();
        assertEquals(0f, volume("musicVolume"));
        settings.findViewById(R.id.btn_sound).performClick();
        assertEquals(1f, volume("soundVolume"));

        // This start is taken off the queue here, so the guide check reads the start that follows
        // it.
        settings.findViewById(R.id.btn_setting_ask).performClick();
        next(settings, ShareAppActivity.class);
        settings.findViewById(R.id.btn_guide).performClick();
        next(settings, GuideActivity.class);

        // A second screen is used so the quit check begins with nothing queued. Quit must both
        // start CheckPointActivity and finish the screen.
        SettingActivity quit = open(SettingActivity.class, R.raw.bgm_b);
        quit.findViewById(R.id.btn_setting_quit).performClick();
        next(quit, CheckPointActivity.class);
        assertTrue(quit.isFinishing());
    }

    @Test
    public void stageSelectorOnlyOnADebugDeviceRestartsThePlayScreenAtTheChosenLevel() {
        // With the default build tags, a title click opens no dialog at all.
        SettingActivity release = open(SettingActivity.class, R.raw.bgm_b);
        release.findViewById(R.id.title).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The tags are set before the screen is built, so the new screen sees a test-keys build
        // and its title opens the level selector.
        ShadowBuild.setTags("test-keys");
        SettingActivity settings = open(SettingActivity.class, R.raw.bgm_b);
        settings.findViewById(R.id.title).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        WheelView levels = (WheelView) dialog.findViewById(R.id.wheel_view_level);
        // Lets the dialog and wheel lay out, so child heights are known before scrolling.
        idle(100);
        // Scroll the level wheel down two rows and let go
        levels.scrollTo(0, levels.getChildAt(0).getHeight() * 2 / (levels.getItems().size()));
        // An ACTION_UP ends the gesture, and the following idle gives the wheel time to settle on
        // a row.
        levels.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(1000);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent play = next(settings, MainActivity3.class);
        assertEquals("RESET_LEVEL", play.getStringExtra("STAGE_TYPE"));
        // Two rows down from the first item, which has index 0, gives level index 2.
        assertEquals(2, play.getIntExtra("LEVEL_INDEX", -1));
    }

    @Test
    public void menuSettingsToggleSoundAndOpenTheStoreAndTheGuide() throws Exception {
        GamePreferences.getInstance().commitBoolean("setting_bgm_status", true);
        // The menu's settings screen is opened with bgm_a instead of the play screen's bgm_b.
        SettingRateUsActivity settings = open(SettingRateUsActivity.class, R.raw.bgm_a);
        settings.findViewById(R.id.btn_bgm).performClick();
        assertEquals(0f, volume("musicVolume"));
        settings.findViewById(R.id.btn_setting_rate_us).performClick();
        // The rate button starts a store intent whose data string holds a details?id= query.
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().contains("details?id="));
        settings.findViewById(R.id.btn_guide).performClick();
        next(settings, GuideActivity.class);
        // Opening the guide from the menu settings also finishes that screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void ratePromptOpensTheStoreOrTheShareScreenOrCloses() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.btn_sure).performClick();
        // The store link must end with this app's own package name.
        assertTrue(shadowOf(feedback).getNextStartedActivity().getDataString().endsWith("details?id=" + feedback.getPackageName()));
        feedback.findViewById(R.id.btn_no_thanks).performClick();
        // No-thanks starts the share screen only after a delay, so the looper is idled before
        // checking.
        idle(1000);
        next(feedback, ShareAppActivity.class);
        feedback.findViewById(R.id.close).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void shareSendsTheImageAndTextsToTheChosenApp() throws Exception {
        // On a phone the pictures folder lies inside the external storage; Robolectric keeps them apart
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The public directory becomes the storage root, so a file saved under it counts as being
        // on mounted external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Send");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chat, filter);

        ShareAppActivity share = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
        RecyclerView list = null;
        // The list fills in asynchronously, so this polls up to 50 times. Each pass sleeps 20 ms
        // of real time and idles 20 ms of looper time, about a second in all. If the list is still
        // empty after that, getChildAt(0) fails.
        for (int i = 0; i < 50 && (list == null || list.getChildCount() == 0); i++) {
            Thread.sleep(20);
            idle(20);
            list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.share_app_list);
        }
        list.getChildAt(0).performClick();

        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(chat, send.getComponent());
        assertEquals(share.getString(R.string.new_share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(share.getString(R.string.share_website)));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content scheme shows the image is handed over through a content URI and not a raw file
        // path.
        assertEquals("content", image.getScheme());
        assertTrue(share.isFinishing());
    }
}
