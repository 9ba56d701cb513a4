package com.norrorel.utils.wordcookies.mainscene;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norrorel.utils.wordcookies.data.GameStats;
import com.norrorel.utils.wordcookies.mainscene.level2.MainScenePresenter;
import com.norrorel.utils.wordcookies.mainscene.level2.WordRow;
import com.norrorel.utils.wordcookies.mainscene.progress.CurrentProgress;
import com.norrorel.utils.wordcookies.mainscene.widget.LetterView;
import com.norrorel.utils.wordcookies.utils.GamePreferences;
import com.sleepykitty.wordchoco.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainSceneTest {
    private MainActivity3 scene;

    @Before
    public void newPlayer() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The preferences and the presenter outlive each test's application.
        GamePreferences prefs = GamePreferences.getInstance();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            editor.remove(key);
        }
        editor.commit();
        Field presenter = MainScenePresenter.class.getDeclaredField("instance");
        presenter.setAccessible(true);
        presenter.set(null, null);
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the play screen as the game does, and lets its entrance play. */
    private MainActivity3 play(String stageType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity3.class).putExtra("STAGE_TYPE", stageType);
        scene = Robolectric.buildActivity(MainActivity3.class, intent).setup().get();
        idle(4000);
        return scene;
    }

    /** Drags a finger across the wheel's letters of the word, as the player does. */
    private void swipe(String word) {
        LetterView letters = scene.findViewById(R.id.main_scene_letters);
        List<LetterView.LetterNode> used = new ArrayList<>();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < word.length(); i++) {
            for (LetterView.LetterNode node : letters.getLetterNodeList()) {
                if (!used.contains(node) && node.getLetter2().getLetter().equals(word.substring(i, i + 1))) {
                    used.add(node);
                    RectF rect = node.getDisplayRectF();
                    touch(letters, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, rect.centerX(), rect.centerY());
                    break;
                }
            }
        }
        touch(letters, down, MotionEvent.ACTION_UP, 0, 0);
        idle(1000);
    }

    private static void touch(LetterView view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String text(int id, MainActivity3 scene) {
        return ((TextView) scene.findViewById(id)).getText().toString();
    }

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
        new CurrentProgress().moveTo(0, 0, 1, false);
        play("CURRENT_LEVEL");
        LetterView letters = scene.findViewById(R.id.main_scene_letters);
        assertEquals(3, letters.getLetterNodeList().size());
        assertEquals(2, MainScenePresenter.getInstance().getWordItems().size());
        assertEquals("Level 2", text(R.id.main_scene_level, scene));
        assertEquals(GameStats.getCoinWallet().formatCoins(), text(R.id.main_scene_user_gold, scene));
        swipe("top");
        assertEquals(2, row("top").getTiles().get(0).getState());
    }
}
