/*
 * Runs as a standalone JUnit program that drives the game through Phone while a config server and
 * an offer server run for the whole session. main runs the play test through JUnitCore, prints
 * each failure's trace and sets the exit status. play clears the output folder and launches the
 * game, then reads commands until input ends or no activity is left. Each accepted command is
 * followed by passing time and then show, which prints a numbered line and saves a PNG; blank,
 * unknown and failing commands take no step.
 */
package com.norrorel.utils.wordcookies;

import android.graphics.Bitmap;

import com.norrorel.utils.wordcookies.api.ConfigServer;
import com.taltevel.ads.OfferServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * The README's start command (not part of the test suite): plays the game from commands, one a
 * line, read from the file named by -Dstart.input or from standard input: tap <view id name>,
 * tap <x> <y>, drag <x1> <y1> <x2> <y2> ..., back, home <ms>, unlock, wait <ms>. After each step it
 * prints the activity in front, with the window over it (and a new toast), and writes the screen
 * to a PNG in -Dstart.out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCommand {
    private ConfigServer configServer;
    private OfferServer offerServer;
    /**
     * How many toasts have already been reported, so show prints only a toast that appeared since
     * the previous step.
     */
    private int toasts;
    /**
     * Step number shared by the printed line and the PNG name, zero-padded to two digits.
     */
    private int step;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartCommand.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when the test passed, and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Before
    public void startServers() throws Exception {
        configServer = new ConfigServer(ConfigServer.listOf());
        offerServer = new OfferServer();
    }

    @After
    public void stopServers() {
        configServer.stop();
        offerServer.stop();
    }

    @Test
    public void play() throws Exception {
        File out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        // Deleting earlier files leaves only this run's numbered PNGs in the folder.
        for (File old : out.listFiles()) {
            old.delete();
        }
        String input = System.getProperty("start.input");
        // An unset or empty start.input makes the commands come from standard input.
        BufferedReader commands = new BufferedReader(input == null || input.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(input));
        Phone phone = new Phone();
        // Steps 00 and 01 capture the launcher activity at once and again after 1500 ms.
        phone.launch(0);
        show(phone, "start", out);
        phone.pass(1500);
        show(phone, "wait 1500", out);
        for (String line; (line = commands.readLine()) != null; ) {
            // A blank line trims to an empty string, and splitting that gives the single word "",
            // which the first case matches.
            String[] words = line.trim().split("\\s+");
            try {
                switch (words[0]) {
                    case "":
                        // continue skips both the time passing and show, so a blank line takes no
                        // step number.
                        continue;
                    case "tap":
                        // With one argument tap looks up a view by id name; "tap 180 320" becomes
                        // a one-point drag, a press and release at that screen point.
                        if (words.length == 2) {
                            phone.tap(words[1]);
                        } else {
                            phone.drag(new float[]{Float.parseFloat(words[1]), Float.parseFloat(words[2])});
                        }
                        break;
                    case "drag":
                        // With an odd count such as "drag 10 20 30", Phone.drag reads a missing y,
                        // and the IndexOutOfBoundsException is reported below as "cannot".
                        float[] points = new float[words.length - 1];
                        for (int i = 0; i < points.length; i++) {
                            points[i] = Float.parseFloat(words[i + 1]);
                        }
                        phone.drag(points);
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "home":
                        phone.home(Long.parseLong(words[1]));
                        break;
                    case "unlock":
                        phone.unlock();
                        break;
                    case "wait":
                        // wait does nothing here; its time passes at the common pass call below.
                        break;
                    default:
                        // An unknown command prints a line and takes no step.
                        System.out.println("unknown command: " + line);
                        continue;
                }
                // Every command but wait is followed by 500 ms; "wait 2000" passes 2000 ms
                // instead.
                phone.pass(words[0].equals("wait") ? Long.parseLong(words[1]) : 500);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("cannot " + line + ": " + e);
                continue;
            }
            show(phone, line, out);
            // When the last activity has finished there is no window left to receive later
            // commands, so reading stops.
            if (phone.top() == null) {
                break;
            }
        }
    }

    private void show(Phone phone, String command, File out) throws Exception {
        // name() returns null only when no activity is open.
        String name = phone.name() == null ? "(no activity: the game has ended)" : phone.name();
        System.out.println(String.format("%02d %s -> %s", step, command, name));
        // If several toasts appeared in one step, the count catches up to all of them, but only
        // the latest text is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (phone.top() != null) {
            // For example, step 3 showing "GameActivity + dialog" is saved as
            // 03-GameActivity+dialog.png.
            File png = new File(out, String.format("%02d-%s.png", step, name.replace(" + ", "+").replace(' ', '-')));
            try (FileOutputStream o = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                phone.screen().compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("   " + png.getPath());
        }
        // The count also advances for the two opening shots, so the first command read from input
        // is step 02.
        step++;
    }
}
