/*
 * Runs the settings panel. onCreate wires the controls to onClick, sizes margins and spacers from
 * the screen width after layout, and paints the sound and music icons from their stored flags.
 * onClick flips those flags in GamePreferences and swaps the icons, or opens the guide, share or
 * checkpoint screens. Close and back play the drop-out animation, and its listener finishes the
 * activity. showStageSelector keeps chapter, challenge and level indices in fields; three wheel
 * listeners rewrite them, and the dialog's confirm button sends them to MainActivity3.
 */
package com.norrorel.utils.wordcookies.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.data.WordInfo;
import com.norrorel.utils.wordcookies.guide.howtoplay.GuideActivity;
import com.norrorel.utils.wordcookies.mainscene.MainActivity3;
import com.norrorel.utils.wordcookies.mainscene.level2.LevelManager;
import com.norrorel.utils.wordcookies.mainscene.widget.BasicButtonView;
import com.norrorel.utils.wordcookies.mainscene.widget.PathViewEx;
import com.norrorel.utils.wordcookies.reward.base.GameActivity;
import com.norrorel.utils.wordcookies.settings.select.WheelView;
import com.norrorel.utils.wordcookies.share.activity.ShareAppActivity;
import com.norrorel.utils.wordcookies.ui.CheckPointActivity;
import com.norrorel.utils.wordcookies.utils.AppUtils;
import com.norrorel.utils.wordcookies.utils.DeviceUtils;
import com.norrorel.utils.wordcookies.utils.GamePreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Settings panel. It holds the sound and music toggles stored in GamePreferences, plus guide,
 * share and quit actions, and a stage selector opened by tapping the title on a debug device.
 */
public class SettingActivity extends GameActivity implements View.OnClickListener {

    /**
     * These two buttons show the current on/off state of the "setting_sound_status" and
     * "setting_bgm_status" preferences; onCreate sets their images and onClick swaps them.
     */
    private BasicButtonView soundButton;
    private BasicButtonView bgmButton;
    private FrameLayout container;
    /**
     * These fields are package-visible and are read by the layout lambdas and by the nested setter
     * classes below.
     */
    LinearLayout settingLayout;
    View leftSpace;
    View rightSpace;
    PathViewEx askButton;
    PathViewEx quitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing 0 for both transition animations turns off the window transition, so the panel
        // only shows its own drop-in animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        container = (FrameLayout) findViewById(R.id.container);
        AppUtils.animateDropIn(container);

        settingLayout = (LinearLayout) findViewById(R.id.ly_setting);
        leftSpace = findViewById(R.id.space1);
        rightSpace = findViewById(R.id.space2);

        soundButton = (BasicButtonView) findViewById(R.id.btn_sound);
        soundButton.setOnClickListener(this);
        bgmButton = (BasicButtonView) findViewById(R.id.btn_bgm);
        bgmButton.setOnClickListener(this);
        ((ImageView) findViewById(R.id.btn_setting_close)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.btn_guide)).setOnClickListener(this);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");
        askButton = (PathViewEx) findViewById(R.id.btn_setting_ask);
        askButton.setTypeface(typeface);
        askButton.setOnClickListener(this);
        quitButton = (PathViewEx) findViewById(R.id.btn_setting_quit);
        quitButton.setTypeface(typeface);
        quitButton.setOnClickListener(this);
        // On a debug device, tapping the panel's title opens the stage selector.
        titleView = (TextView)findViewById(R.id.title);
        // The title listener is only attached when DeviceUtils.isDebugDevice() is true; otherwise
        // tapping the title does nothing.
        if (DeviceUtils.isDebugDevice()) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStageSelector();
                }
            });
        }


        // The screen width is read once for the margin lambda; the two spacer lambdas read the
        // width again when they run.
        int width = AppUtils.getScreenWidth(this);
        // The panel gets 8% of the screen width as its left and right margins, e.g. 1080 px gives
        // (int) 86.4 = 86 px on each side.
        AppUtils.onGlobalLayout(settingLayout, ()->{
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) settingLayout.getLayoutParams();
            layoutParams.leftMargin = (int) (width * 0.08);
            layoutParams.rightMargin = (int) (width * 0.08);
            settingLayout.setLayoutParams(layoutParams);
        });
        // Each spacer is 5% of the screen width, e.g. 1080 px gives 54 px.
        AppUtils.onGlobalLayout(leftSpace, ()->{
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) leftSpace.getLayoutParams();
            layoutParams.width = (int) (AppUtils.getScreenWidth(SettingActivity.this) * 0.05);
            leftSpace.setLayoutParams(layoutParams);
        });
        AppUtils.onGlobalLayout(rightSpace, ()->{
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightSpace.getLayoutParams();
            layoutParams.width = (int) ( AppUtils.getScreenWidth(SettingActivity.this) * 0.05);
            rightSpace.setLayoutParams(layoutParams);
        });
        // The callback is registered on askButton so that its measured width can be read, and it
        // is copied to quitButton so both buttons end up the same width.
        AppUtils.onGlobalLayout(askButton, ()->{
            int askWidth = askButton.getWidth();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) quitButton.getLayoutParams();
            layoutParams.width = askWidth;
            quitButton.setLayoutParams(layoutParams);
        });

        // The initial icons come from the stored flags; onClick later shows the opposite icon and
        // then stores the negated value, so the icon and the preference stay in step.
        boolean soundOn = GamePreferences.getInstance().getBooleanDefault("setting_sound_status");
        if (soundOn) {
            soundButton.setImageResource(R.drawable.setting_sound_on);
        } else {
            soundButton.setImageResource(R.drawable.setting_sound_off);
        }
        boolean bgmOn = GamePreferences.getInstance().getBooleanDefault("setting_bgm_status");
        if (bgmOn) {
            bgmButton.setImageResource(R.drawable.setting_bgm_on);
        } else {
            bgmButton.setImageResource(R.drawable.setting_bgm_off);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_sound:
                // Toggle order: read the stored flag, show the icon for the new state, then commit
                // !soundOn. Example: stored true shows setting_sound_off and commits false.
                boolean soundOn = GamePreferences.getInstance().getBooleanDefault("setting_sound_status");
                if (soundOn) {
                    soundButton.setImageResource(R.drawable.setting_sound_off);
                } else {
                    soundButton.setImageResource(R.drawable.setting_sound_on);
                }
                GamePreferences.getInstance().commitBoolean("setting_sound_status", !soundOn);
                break;
            case R.id.btn_bgm :
                // The music toggle uses the same read, swap icon, commit negation order on
                // "setting_bgm_status".
                boolean bgmOn = GamePreferences.getInstance().getBooleanDefault("setting_bgm_status");
                if (bgmOn) {
                    bgmButton.setImageResource(R.drawable.setting_bgm_off);
                } else {
                    bgmButton.setImageResource(R.drawable.setting_bgm_on);
                }
                GamePreferences.getInstance().commitBoolean("setting_bgm_status", !bgmOn);
                break;
            case R.id.btn_guide :
                // The settings panel is closed straight away without the drop-out animation, so
                // the guide is not stacked on top of it.
                startActivity(new Intent(SettingActivity.this, GuideActivity.class));
                finish();
                break;
            case R.id.btn_setting_ask:
                // Sharing leaves the settings panel open under the share screen.
                startActivity(new Intent(SettingActivity.this, ShareAppActivity.class));
                break;
            case R.id.btn_setting_quit:
                // Quit goes to CheckPointActivity and finishes this panel immediately, without
                // animating.
                startActivity(new Intent(SettingActivity.this, CheckPointActivity.class));
                finish();
                break;
            case R.id.btn_setting_close:
                // Closing does not finish right away; exitListener calls finish() once the
                // drop-out animation ends.
                AppUtils.animateDropOut(container, exitListener);
                break;
        }
    }

    /**
     * 退出
     */
    private AnimatorListenerAdapter exitListener = new AnimatorListenerAdapter() {
        // Declared after onClick, but as an instance field it is initialized before onCreate runs,
        // so the close button and back key can both use it.
        @Override
        public void onAnimationEnd(Animator animation) {
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        // Back is overridden so that it plays the same drop-out animation as the close icon
        // instead of finishing at once.
        AppUtils.animateDropOut(container, exitListener);
    }

    /**
     * Used by the level wheel to tell level numbers from group-key items; it returns true only
     * when every character is an ASCII digit 0-9, e.g. "12" is true and "a1" is false.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern= Pattern.compile("[0-9]*");
        return  pattern.matcher(str).matches();
    }

    /**
     * 跳格子
     */
    private TextView titleView;

    /**
     * This is the selector state. showStageSelector resets it to zero, the wheel listeners update
     * it, and the confirm button reads it. specialLevel records whether the chosen level item was
     * a group-key entry rather than a plain number.
     */
    private int challengeIndex;
    private int chapterIndex;
    private int levelIndex;
    private boolean specialLevel;
    /**
     * Builds a three-wheel dialog (chapter, challenge, level) from string arrays and LevelManager
     * level lists, starting at chapter 0, challenge 0. Changing the chapter reloads the challenge
     * wheel and resets the challenge to 0. Changing the chapter or the challenge rebuilds the
     * level wheel and resets the level to 0. The listeners and the dialog are only set up when the
     * first level list is non-null.
     */
    public final void showStageSelector() {
        chapterIndex = 0;
        challengeIndex = 0;
        levelIndex = 0;
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.wheel_view, null);
        final WheelView wheelViewChapter = (WheelView) textEntryView.findViewById(R.id.wheel_view_chapter);
        final WheelView wheelViewChallenge = (WheelView) textEntryView.findViewById(R.id.wheel_view_challenge);
        final WheelView wheelViewLevel = (WheelView) textEntryView.findViewById(R.id.wheel_view_level);
        List<String> chapterNameList = Arrays.asList(getResources().getStringArray(R.array.chapter_name_array));
        // The challenge wheel starts with the names for chapter 0, matching the chapter wheel's
        // initial selection.
        List<String> challengeNameList = Arrays.asList(getResources().getStringArray(R.array.challenge_1_name_array));

        wheelViewChapter.setItems(chapterNameList);
        wheelViewChallenge.setItems(challengeNameList);
        LevelManager.LevelPosition levelPosition = new LevelManager.LevelPosition(0, 0, 0);
        List<WordInfo> wordInfoList = LevelManager.getInstance().getLevelList(levelPosition);
        List<String> levelNumberList = new ArrayList<>();
        if (wordInfoList != null) {
            // The level wheel lists each entry's 1-based position. An entry with a non-empty
            // groupKey adds its key as an extra item right after its number, e.g. entries 1, 2
            // (key g) and 3 give the items 1, 2, g, 3.
            for(WordInfo wordInfo : wordInfoList) {
                if (TextUtils.isEmpty(wordInfo.groupKey)) {
                    levelNumberList.add(String.valueOf(wordInfoList.indexOf(wordInfo) + 1));
                } else {
                    levelNumberList.add(String.valueOf(wordInfoList.indexOf(wordInfo) + 1));
                    levelNumberList.add(wordInfo.groupKey);
                }
            }
            wheelViewLevel.setItems(levelNumberList);
            wheelViewChapter.setSelection(0);
            wheelViewChallenge.setSelection(0);
            wheelViewLevel.setSelection(0);
            wheelViewChapter.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    // selectedIndex - 1 is stored as the chapter index, so the reported index is
                    // taken as one higher than the 0-based chapter index.
                    Log.d("zlei", "chapter onSelected :" + selectedIndex);
                    // The lists are rebuilt only when the chapter actually changes, so reporting
                    // the same chapter again keeps the current challenge and level.
                    if (chapterIndex != selectedIndex - 1) {
                        chapterIndex = selectedIndex - 1;
                        List<String> challengeNameList = null;
                        // Chapter indices 0 to 3 choose challenge_1 to challenge_4_name_array
                        // respectively.
                        switch (chapterIndex) {
                            case 0:
                                challengeNameList = Arrays.asList(getResources().getStringArray(R.array.challenge_1_name_array));
                                break;
                            case 1:
                                challengeNameList = Arrays.asList(getResources().getStringArray(R.array.challenge_2_name_array));
                                break;
                            case 2:
                                challengeNameList = Arrays.asList(getResources().getStringArray(R.array.challenge_3_name_array));
                                break;
                            case 3:
                                challengeNameList = Arrays.asList(getResources().getStringArray(R.array.challenge_4_name_array));
                                break;
                        }
                        wheelViewChallenge.setItems(challengeNameList);
                        wheelViewChallenge.setSelection(0);
                        // The scroller task is started after replacing the items, and it runs on
                        // the challenge wheel only.
                        wheelViewChallenge.startScrollerTask();

                        // The challenge is reset to 0 to match the selection shown, and the level
                        // list for (chapter, 0, 0) is loaded.
                        challengeIndex = 0;
                        LevelManager.LevelPosition levelPosition = new LevelManager.LevelPosition(chapterIndex, challengeIndex, 0);
                        List<WordInfo> wordInfoList = LevelManager.getInstance().getLevelList(levelPosition);

                        List<String> levelNumberList = new ArrayList<>();
                        if (wordInfoList != null) {
                            for(WordInfo wordInfo : wordInfoList) {
                                if (TextUtils.isEmpty(wordInfo.groupKey)) {
                                    levelNumberList.add(String.valueOf(wordInfoList.indexOf(wordInfo) + 1));
                                } else {
                                    levelNumberList.add(String.valueOf(wordInfoList.indexOf(wordInfo) + 1));
                                    levelNumberList.add(wordInfo.groupKey);
                                }
                            }
                            wheelViewLevel.setItems(levelNumberList);
                            wheelViewLevel.setSelection(0);
                            // The level state is reset only when a level list was returned;
                            // otherwise the previous level wheel and levelIndex stay as they were.
                            levelIndex = 0;
                            specialLevel = false;
                        }
                    }
                }

            });
            wheelViewChallenge.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    Log.d("zlei", "challenge onSelected :" + selectedIndex);
                    // Uses the same 1-offset and change guard as the chapter wheel; the chapter is
                    // kept and only the level list is reloaded.
                    if (challengeIndex != selectedIndex - 1) {
                        challengeIndex = selectedIndex - 1;

                        LevelManager.LevelPosition levelPosition = new LevelManager.LevelPosition(chapterIndex, challengeIndex, 0);
                        List<WordInfo> wordInfoList = LevelManager.getInstance().getLevelList(levelPosition);

                        List<String> levelNumberList = new ArrayList<>();
                        if (wordInfoList != null) {
                            for(WordInfo wordInfo : wordInfoList) {
                                if (TextUtils.isEmpty(wordInfo.groupKey)) {
                                    levelNumberList.add(String.valueOf(wordInfoList.indexOf(wordInfo) + 1));
                                } else {
                                    levelNumberList.add(String.valueOf(wordInfoList.indexOf(wordInfo) + 1));
                                    levelNumberList.add(wordInfo.groupKey);
                                }
                            }
                            wheelViewLevel.setItems(levelNumberList);
                            wheelViewLevel.setSelection(0);
                            levelIndex = 0;
                            specialLevel = false;
                        }
                    }
                }

            });
            wheelViewLevel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    Log.d("zlei", "level onSelected :" + selectedIndex);
                    // A numeric item is a level number: levelIndex becomes that number minus one,
                    // e.g. "5" gives 4, and specialLevel is cleared.
                    if (isNumeric(item)) {
                        levelIndex = Integer.valueOf(item) - 1;
                        specialLevel = false;
                    } else {
                        // For a group-key item, levelIndex is parsed from the wheel item at
                        // selectedIndex - 1 minus one, and specialLevel is set to true.
                        levelIndex = Integer.valueOf((String) wheelViewLevel.getItems().get(selectedIndex - 1)) - 1;
                        specialLevel = true;
                    }
                }

            });
            new AlertDialog.Builder(this)
                    .setTitle("Stage Selector:")
                    .setView(textEntryView)
                    .setPositiveButton("go to Stage", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The toast only echoes the chosen indices; navigation uses the intent
                            // extras built below.
                            StringBuilder message = new StringBuilder();
                            message.append("chapter:")
                                    .append(chapterIndex).append(",challenge:")
                                    .append(challengeIndex).append(",level")
                                    .append(levelIndex).append(",isSpecialLevel").append(specialLevel);
                            Toast.makeText(getBaseContext(), message.toString(), Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(SettingActivity.this, MainActivity3.class);
                            // CLEAR_TOP means that if MainActivity3 is already in the task, the
                            // activities above it, including this panel, are removed and that
                            // instance receives the intent.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // "RESET_LEVEL" marks the intent as a jump to the given chapter,
                            // challenge, level and special flag, all of them 0-based indices.
                            intent.putExtra("STAGE_TYPE", "RESET_LEVEL");
                            intent.putExtra("CHAPTER", chapterIndex);
                            intent.putExtra("CHALLENGE", challengeIndex);
                            intent.putExtra("LEVEL_INDEX", levelIndex);
                            intent.putExtra("IS_SPECIAL_LEVEL", specialLevel);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * This listener class does what the anonymous title listener in onCreate does: it opens the
     * stage selector for the activity it holds.
     */
    static final class StageTitleClickListener implements View.OnClickListener {
        private SettingActivity activity;

        StageTitleClickListener(SettingActivity settingActivity) {
            this.activity = settingActivity;
        }

        @Override
        public final void onClick(View view) {
            this.activity.showStageSelector();
        }
    }

    /**
     * Runnable form of the margin rule: the panel gets 8% of the stored width on the left and on
     * the right.
     */
    static final class SettingLayoutMarginSetter implements Runnable {
        private SettingActivity activity;
        private int width;

        SettingLayoutMarginSetter(SettingActivity activity, int width) {
            this.activity = activity;
            this.width = width;
        }

        @Override
        public final void run() {
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.settingLayout.getLayoutParams();
            layoutParams.leftMargin = (int) (width * 0.08);
            layoutParams.rightMargin = (int) (width * 0.08);
            activity.settingLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Runnable form of the left spacer rule; it reads the screen width at run time and uses 5% of
     * it.
     */
    static final class LeftSpaceWidthSetter implements Runnable {
        private SettingActivity activity;

        LeftSpaceWidthSetter(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.leftSpace.getLayoutParams();
            layoutParams.width = (int) (AppUtils.getScreenWidth(activity) * 0.05);
            activity.leftSpace.setLayoutParams(layoutParams);
        }
    }

    /**
     * Runnable form of the right spacer rule, which also uses 5% of the screen width read at run
     * time.
     */
    static final class RightSpaceWidthSetter implements Runnable {
        private SettingActivity activity;

        RightSpaceWidthSetter(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.rightSpace.getLayoutParams();
            layoutParams.width = (int) (AppUtils.getScreenWidth(activity) * 0.05);
            activity.rightSpace.setLayoutParams(layoutParams);
        }
    }

    /**
     * Runnable form of the ask-width copy. It only works once askButton has been measured, because
     * before layout getWidth() returns 0 and quitButton would be set to zero width.
     */
    static final class QuitButtonWidthSetter implements Runnable {
        private SettingActivity activity;

        QuitButtonWidthSetter(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            final int width = activity.askButton.getWidth();
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.quitButton.getLayoutParams();
            layoutParams.width = width;
            activity.quitButton.setLayoutParams(layoutParams);
        }
    }
}
