package com.norrorel.utils.wordcookies;

import static org.junit.Assert.assertEquals;

import com.norrorel.utils.wordcookies.ui.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensTheMainMenuAfterTheSplash() {
        Phone phone = new Phone();
        assertEquals("SplashActivity", phone.launch(0).getClass().getSimpleName());
        phone.pass(1500);
        // The splash has finished; the menu may show the day's reward over itself.
        assertEquals(MainMenuActivity.class, phone.activities().get(0).getClass());
    }
}
