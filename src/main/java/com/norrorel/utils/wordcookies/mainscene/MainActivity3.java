/*
 * Runs the main word-puzzle screen: it picks which level to play from the launching intent, hands
 * its letter board, word list and other widgets to the shared MainScenePresenter singleton, and
 * reacts to the presenter's callbacks with animations, toasts and coin or star label updates.
 * handleIntent does the level selection and is run both from onCreate and from onNewIntent, so
 * chapter, challenge, level and specialLevel carry over between intents. Button click listeners
 * are removed while a level is loading or the first-play guide is shown, and are bound again when
 * the letters finish sliding in or the guide ends. A screen broadcast receiver and a preference
 * listener are registered in onCreate and released in onDestroy, together with the presenter's
 * hold on this activity.
 */
package com.norrorel.utils.wordcookies.mainscene;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.ad.BaseAdActivity;
import com.norrorel.utils.wordcookies.billing.ui.BillingActivity;
import com.norrorel.utils.wordcookies.data.GameStats;
import com.norrorel.utils.wordcookies.mainscene.level2.GuideHelper;
import com.norrorel.utils.wordcookies.mainscene.level2.LetterTile;
import com.norrorel.utils.wordcookies.mainscene.level2.LevelData;
import com.norrorel.utils.wordcookies.mainscene.level2.LevelManager;
import com.norrorel.utils.wordcookies.mainscene.level2.MainScenePresenter;
import com.norrorel.utils.wordcookies.mainscene.progress.CurrentProgress;
import com.norrorel.utils.wordcookies.mainscene.widget.BasicButtonView;
import com.norrorel.utils.wordcookies.mainscene.widget.CurrentWordView;
import com.norrorel.utils.wordcookies.mainscene.widget.ExtraWordView;
import com.norrorel.utils.wordcookies.mainscene.widget.GuideBackgroundView;
import com.norrorel.utils.wordcookies.mainscene.widget.LetterView;
import com.norrorel.utils.wordcookies.mainscene.widget.PathView;
import com.norrorel.utils.wordcookies.mainscene.widget.ResultToExtraView;
import com.norrorel.utils.wordcookies.mainscene.widget.StimulateWordView;
import com.norrorel.utils.wordcookies.mainscene.widget.TopWindowView;
import com.norrorel.utils.wordcookies.mainscene.widget.WordsLayout;
import com.norrorel.utils.wordcookies.reward.CustomsPassGiftActivity;
import com.norrorel.utils.wordcookies.reward.extraword.ExtraWordActivity;
import com.norrorel.utils.wordcookies.settings.SettingActivity;
import com.norrorel.utils.wordcookies.ui.CheckPointActivity;
import com.norrorel.utils.wordcookies.ui.widget.SlideToast;
import com.norrorel.utils.wordcookies.utils.AppUtils;
import com.norrorel.utils.wordcookies.utils.CommonUtils;
import com.norrorel.utils.wordcookies.utils.DeviceUtils;
import com.norrorel.utils.wordcookies.utils.GamePreferences;
import com.norrorel.utils.wordcookies.utils.ViewPlaceholder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the presenter's bonus-box, game, extra-word and verify-result listener and as a
 * preference key listener, so most public methods here are callbacks driven by MainScenePresenter
 * or GamePreferences rather than by this class.
 */
public class MainActivity3 extends BaseAdActivity implements View.OnClickListener,
        MainScenePresenter.BonusBoxView,
        MainScenePresenter.GameListener,
        MainScenePresenter.ExtraWordListener,
        MainScenePresenter.VerifyResultListener,
        GamePreferences.KeyChangeCallback {

    private static final String TAG = "MainScene";

    private PathView shuffleText;
    private PathView hintText;
    private PathView hintCoinText;
    private TextView chapterText;
    private TextView levelText;
    private TextView goldText;
    private ImageView tapView;
    private PathView birdText;
    /**
     * Zero-based position of the level being played. The labels show challenge + 1 and level + 1,
     * so challenge 0 and level 4 display as 1 and 5. NEXT_LEVEL advances from these values, not
     * from a fresh read of progress.
     */
    private int chapter, challenge, level;
    /**
     * Copied from the choice made in handleIntent. It picks the round animations in onRoundRestart
     * and onRoundEnded and hides the gift box in onKeyChanged.
     */
    private boolean specialLevel;
    /**
     * Saved player position. onCreate seeds the three position fields from it, and handleIntent
     * moves or resets it for the SPECIAL_LEVEL, NEXT_LEVEL and RESET_LEVEL stage types.
     */
    private CurrentProgress progress;
    /**
     * Registered in onCreate for screen on, screen off and user present. Only ACTION_SCREEN_ON is
     * acted on, by opening SettingActivity. The other two actions reach onReceive and are ignored.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                startActivity(new Intent(MainActivity3.this, SettingActivity.class));
            }
        }
    };
    ImageView forkView;
    private BasicButtonView settingButton;
    private BasicButtonView addButton;
    private BasicButtonView shuffleButton;
    private BasicButtonView hintButton;
    private ExtraWordView extraWordView;
    private BasicButtonView passButton;
    private LinearLayout birdLayout;
    private ImageView birdIcon;
    private ImageView coinIcon;
    LetterView letterView;
    private WordsLayout wordsLayout;
    private CurrentWordView currentWordView;
    private StimulateWordView stimulateWordView;
    FrameLayout lettersLayout;
    private FrameLayout rootLayout;
    private GuideBackgroundView guideBackground;
    private RelativeLayout guideTalkLayout;
    private PathView passText;
    TextView guideTalkText;
    LinearLayout passTextLayout;
    /**
     * True from showFirstPlayGuide until hideGuide. While it is set, the back key opens
     * SettingActivity instead of leaving the level, and verify results move the guide forward.
     */
    private boolean guiding = false;
    /**
     * Guide stage: 0 while the player is shown the first word, 1 after it is verified and the
     * second word is shown. hideGuide resets it to 0.
     */
    private int guideStep = 0;

    private ImageView giftBoxView;
    private TextView giftTipsText;
    private LinearLayout giftLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        rootLayout = findViewById(R.id.activity_main);

        forkView = findViewById(R.id.main_scene_fork);
        // Runs once layout has given the fork view real sizes, and shrinks it by the navigation
        // bar height while keeping its aspect. Example: height 600 and bar 120 give a scale of
        // 480/600 = 0.8, so a width of 400 becomes 320.
        AppUtils.onGlobalLayout(forkView, () -> {
                    if (AppUtils.hasNavigationBar(this)) {
                        int navigationHeight = AppUtils.getNavigationBarHeight(this);

                        FrameLayout.LayoutParams forkViewLayoutParams = (FrameLayout.LayoutParams) forkView.getLayoutParams();
                        float forkViewScale = ((float) forkViewLayoutParams.height - navigationHeight) / (float) forkViewLayoutParams.height;

                        forkViewLayoutParams.height = forkViewLayoutParams.height - navigationHeight;
                        forkViewLayoutParams.width = (int) ((float) forkViewLayoutParams.width * forkViewScale);
                        forkView.setLayoutParams(forkViewLayoutParams);
                    }
                }
        );

        settingButton = findViewById(R.id.main_scene_setting);
        addButton = findViewById(R.id.main_scene_add);
        shuffleButton = findViewById(R.id.main_scene_shuffle);
        hintButton = findViewById(R.id.main_scene_hint);
        extraWordView = findViewById(R.id.main_scene_cherry);
        passButton = findViewById(R.id.main_scene_pass);

        shuffleText = findViewById(R.id.main_scene_shuffle_text);
        hintText = findViewById(R.id.main_scene_hint_text);
        hintCoinText = findViewById(R.id.main_scene_hint_coin_text);
        chapterText = findViewById(R.id.main_scene_chapter);
        levelText = findViewById(R.id.main_scene_level);
        goldText = findViewById(R.id.main_scene_user_gold);



        tapView = findViewById(R.id.main_scene_tap);

        letterView = findViewById(R.id.main_scene_letters);
        // Scales the letter drawing by the share of a 280dp base width left after subtracting the
        // navigation bar height. Example: 280dp at density 3 is 840px, and a 126px bar gives (840
        // − 126) / 840 = 0.85.
        if (AppUtils.hasNavigationBar(this)) {
            int baseWidth = DeviceUtils.dpToPx(this, 280);
            int navigationHeight = AppUtils.getNavigationBarHeight(this);

            float letterViewScale = ((float) baseWidth - navigationHeight) / (float) baseWidth;
            letterView.setLetterScale(letterViewScale);
        }
        wordsLayout = findViewById(R.id.main_scene_words_layout);
        currentWordView = findViewById(R.id.main_scene_current_word);


        shuffleButton.setSoundEffect(R.raw.shuffle);
        hintButton.setSoundEffect(R.raw.hint);
        // The extra-word view has no setSoundEffect call like the buttons above, so its touch
        // sound is attached through CommonUtils.
        CommonUtils.setTouchSound(R.raw.open_extra_word, new View[]{extraWordView});


        stimulateWordView = findViewById(R.id.main_scene_stimulate_word);

        guideBackground = findViewById(R.id.main_scene_plate_layout);
        guideTalkLayout = findViewById(R.id.ly_guide_talk);
        guideTalkText = findViewById(R.id.tv_talk);
        passText = findViewById(R.id.main_scene_pass_text);
        passTextLayout = findViewById(R.id.main_scene_pass_text_layout);
        // Sets the bottom margin to 28dp minus the layout's own measured height, which needs
        // layout to have run first. Example: 28dp at density 2 is 56px, and a height of 80 gives a
        // margin of −24, so the layout hangs partly below its gravity edge.
        AppUtils.onGlobalLayout(passTextLayout, () -> {
            FrameLayout.LayoutParams passTextLayoutParams = (FrameLayout.LayoutParams) passTextLayout.getLayoutParams();
            int bottomMargin = DeviceUtils.dpToPx(getApplicationContext(), 28);
            passTextLayoutParams.bottomMargin = bottomMargin - passTextLayout.getHeight();
            passTextLayout.setLayoutParams(passTextLayoutParams);
        });

        birdLayout = findViewById(R.id.main_scene_bird_layout);


        birdText = findViewById(R.id.main_scene_bird_text);

        lettersLayout = findViewById(R.id.main_scene_letters_layout);
        // The letters container is 287dp square less the navigation bar height. Example: 574px at
        // density 2 minus a 96px bar gives 478 × 478.
        if (AppUtils.hasNavigationBar(this)) {
            int navigationHeight = AppUtils.getNavigationBarHeight(this);
            FrameLayout.LayoutParams letterViewLayoutParams = (FrameLayout.LayoutParams) lettersLayout.getLayoutParams();
            letterViewLayoutParams.height = DeviceUtils.dpToPx(this, 287) - navigationHeight;
            letterViewLayoutParams.width = DeviceUtils.dpToPx(this, 287) - navigationHeight;
            lettersLayout.setLayoutParams(letterViewLayoutParams);
        }
        coinIcon = findViewById(R.id.main_scene_img_coin);
        birdIcon = findViewById(R.id.main_scene_img_bird);

        /*礼物盒*/
        giftTipsText = findViewById(R.id.main_scene_gift_tips);
        giftBoxView = findViewById(R.id.main_scene_gift_box);
        giftLayout = findViewById(R.id.main_scene_gift_layout);

        // One asset typeface is applied to every label that was found. Each view is null-checked
        // because the layout may not contain it.
        Typeface ArialBlackTypeface = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");
        if (ArialBlackTypeface != null) {
            if (shuffleText != null) {
                shuffleText.setTypeface(ArialBlackTypeface);
            }
            if (hintText != null) {
                hintText.setTypeface(ArialBlackTypeface);
            }
            if (hintCoinText != null) {
                hintCoinText.setTypeface(ArialBlackTypeface);
            }
            if (chapterText != null) {
                chapterText.setTypeface(ArialBlackTypeface);
            }
            if (levelText != null) {
                levelText.setTypeface(ArialBlackTypeface);
            }
            if (goldText != null) {
                goldText.setTypeface(ArialBlackTypeface);
            }
            if (guideTalkText != null) {
                guideTalkText.setTypeface(ArialBlackTypeface);
                guideTalkText.setIncludeFontPadding(false);
            }

            if (passText != null) {
                passText.setTypeface(ArialBlackTypeface);
            }

            if (birdText != null) {
                birdText.setTypeface(ArialBlackTypeface);
            }

            if (giftTipsText != null) {
                giftTipsText.setTypeface(ArialBlackTypeface);
            }
        }

        // Listeners are bound here, but handleIntent clears them again right away. They come back
        // through onRoundRestart's animation end or through hideGuide.
        bindClickListeners();

        // The position fields must be filled before handleIntent, because NEXT_LEVEL and
        // SPECIAL_LEVEL read them.
        progress = new CurrentProgress();
        chapter = progress.getPosition().getChapter();
        challenge = progress.getPosition().getChallenge();
        level = progress.getPosition().getLevel();
        MainScenePresenter.getInstance().clearLevel();
        handleIntent(getIntent());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, intentFilter);


        // Lets onKeyChanged show or hide the gift box when its preference changes while this
        // screen is open. onDestroy unregisters it.
        GamePreferences.getInstance().registerListener(this);

    }

    /**
     * Prepares and starts one level. It disables the buttons, empties the current word, adds one
     * to play_count, and then works out the position and the special flag from the STAGE_TYPE
     * extra. It wires the views into the presenter, starts the level, and sets which controls,
     * labels and gift box are visible. It runs once per intent, so a repeated intent starts the
     * level again.
     */
    private void handleIntent(Intent intent) {
        clearClickListeners();
        currentWordView.clear();
        GamePreferences.getInstance().commitLong("play_count", GamePreferences.getInstance().getLongDefault("play_count") + 1);

        /*获取关卡信息 LevelPosition 用来跟 LevelManager 通讯*/
        MainScenePresenter.getInstance().clearLevel();
        // With no STAGE_TYPE, or with an unknown value, the position fields keep their current
        // values. A missing extra takes the special flag from progress, while an unknown value
        // leaves it false.
        String stageType = intent.getStringExtra("STAGE_TYPE");
        boolean loadSpecialLevel = false;
        if (stageType != null) {
            switch (stageType) {
                case "SPECIAL_LEVEL":
                    Log.d(TAG, "SPECIAL_LEVEL!");
                    // Marks the current position as special in progress without changing chapter,
                    // challenge or level.
                    progress.moveTo(chapter, challenge, level, true);
                    loadSpecialLevel = true;
                    break;
                case "CURRENT_LEVEL":
                    loadSpecialLevel = progress.isSpecialLevel();
                    Log.d(TAG, "STAGE_TYPE_CURRENT_LEVEL" + " getChapter:" + progress.getPosition().getChapter());
                    Log.d(TAG, "getChallenge:" + progress.getPosition().getChallenge());
                    Log.d(TAG, "getLevel:" + progress.getPosition().getLevel());
                    Log.d(TAG, "isSpecialLevel :" + progress.isSpecialLevel());
                    break;
                case "NEXT_LEVEL":
                    Log.d(TAG, "NEXT_LEVEL!");
                    // LevelManager computes the position after the current fields, and both the
                    // fields and progress then move to it as a normal level.
                    LevelManager.LevelPosition nextPosition = LevelManager.getInstance().getNextLevel(chapter, challenge, level);
                    Log.d(TAG, "nextPosition:" + nextPosition);
                    chapter = nextPosition.getChapter();
                    challenge = nextPosition.getChallenge();
                    level = nextPosition.getLevel();
                    progress.moveTo(chapter, challenge, level, false);
                    break;
                case "RESET_LEVEL":
                    // Extras that are missing default to 0 and false. If anything throws, the
                    // empty catch leaves whatever fields were already assigned, and the level
                    // still loads from them.
                    try {
                        int chapterTmp, challengeTmp, levelTmp;
                        chapterTmp = intent.getIntExtra("CHAPTER", 0);
                        challengeTmp = intent.getIntExtra("CHALLENGE", 0);
                        levelTmp = intent.getIntExtra("LEVEL_INDEX", 0);

                        loadSpecialLevel = intent.getBooleanExtra("IS_SPECIAL_LEVEL", false);
                        Log.d(TAG, "STAGE_TYPE_RESET_LEVEL isSpecialLevel:" + loadSpecialLevel);
                        chapter = chapterTmp;
                        challenge = challengeTmp;
                        level = levelTmp;
                        progress.reset(chapter, challenge, level, loadSpecialLevel);
                    } catch (Exception e) {
                    }
                    break;
                case "SPECIFIC_LEVEL":
                    loadSpecialLevel = false;
                    try {
                        // LevelPosition turns the chapter and challenge names into indices. Only
                        // the activity's fields change here, and progress is not moved.
                        String chapterName = intent.getStringExtra("CHAPTER_NAME");
                        String challengeName = intent.getStringExtra("CHALLENGE_NAME");
                        int levelPos = intent.getIntExtra("LEVEL_INDEX", 0);
                        LevelManager.LevelPosition levelPosition = new LevelManager.LevelPosition(chapterName, challengeName, levelPos);
                        chapter = levelPosition.getChapter();
                        challenge = levelPosition.getChallenge();
                        level = levelPos;
                        Log.d(TAG, "STAGE_TYPE_SPECIFIC_LEVEL");
                        Log.d(TAG, "chapter:" + chapter);
                        Log.d(TAG, "challenge:" + challenge);
                        Log.d(TAG, "level:" + level);
                    } catch (Exception e) {
                    }
                    break;
                case "SPECIFIC_SPECIAL_LEVEL":
                    loadSpecialLevel = true;
                    try {
                        String chapterName = intent.getStringExtra("CHAPTER_NAME");
                        String challengeName = intent.getStringExtra("CHALLENGE_NAME");
                        int levelPos = intent.getIntExtra("LEVEL_INDEX", 0);
                        LevelManager.LevelPosition levelPosition = new LevelManager.LevelPosition(chapterName, challengeName, levelPos);
                        chapter = levelPosition.getChapter();
                        challenge = levelPosition.getChallenge();
                        level = levelPos;
                        loadSpecialLevel = true;
                    } catch (Exception e) {
                    }
                    break;
            }
        } else {
            loadSpecialLevel = progress.isSpecialLevel();
        }
        // Kept so that the animation callbacks and onKeyChanged, which run later, know which kind
        // of level was requested.
        specialLevel = loadSpecialLevel;

        //presenter 设置相应view
        MainScenePresenter.getInstance().setLetterBoardView(letterView);
        MainScenePresenter.getInstance().setWordListView(wordsLayout);
        MainScenePresenter.getInstance().setWordStatusListener(currentWordView);
        MainScenePresenter.getInstance().setBonusBoxView(extraWordView);
        MainScenePresenter.getInstance().setExtraWordListener(this);
        MainScenePresenter.getInstance().setStimulateView(stimulateWordView);
        MainScenePresenter.getInstance().setGameListener(this);
        MainScenePresenter.getInstance().setVerifyResultListener(this);
        /*加载关卡*/
        Log.d(TAG, "loadSpecialLevel:" + loadSpecialLevel);
        // Normal levels pass no group key; special levels pass the group key loaded
        // from LevelManager for this position.
        if (!loadSpecialLevel) {
            MainScenePresenter.getInstance().startLevel(chapter, challenge, level, null);
        } else {
            // A special level needs its LevelData loaded here to get the group key. This rebuilds
            // a LevelPosition from the indices to get the names loadLevel takes.
            LevelManager.LevelPosition levelPosition = new LevelManager.LevelPosition(chapter, challenge, level);
            LevelData levelData = LevelManager.getInstance().loadLevel(levelPosition.getChapterName(), levelPosition.getChallengeName(), levelPosition.getLevel());
            Log.d(TAG, "levelData:" + levelData);
            MainScenePresenter.getInstance().startLevel(chapter, challenge, level, levelData.getGroupKey());
        }

        // The visibility here follows the presenter's own special-level state after startLevel,
        // not the local loadSpecialLevel. The pass button, pass text and bird counter show only in
        // special levels, and the fork view shows only in normal ones.
        if (MainScenePresenter.getInstance().isSpecialLevel()) {
            passButton.setVisibility(View.VISIBLE);
            passText.setVisibility(View.VISIBLE);
            birdLayout.setVisibility(View.VISIBLE);
            forkView.setVisibility(View.GONE);
        } else {
            passButton.setVisibility(View.GONE);
            passText.setVisibility(View.GONE);
            birdLayout.setVisibility(View.GONE);
            forkView.setVisibility(View.VISIBLE);
        }

        if (chapterText != null) {
            chapterText.setText(getString(R.string.main_scene_chapter_name, challenge + 1));
        }

        if (levelText != null) {
            levelText.setText(getString(R.string.main_scene_level_name, level + 1));
        }


        // The extra-word button is made visible from chapter 1, challenge 1 onward. Example:
        // chapter 0 or chapter 1 with challenge 0 leave it as laid out. Nothing here hides it
        // again once shown.
        if (chapter > 1 || (chapter == 1 && challenge > 1) || (chapter == 1 && challenge == 1 && level >= 0)) {
            extraWordView.setVisibility(View.VISIBLE);
        }

        goldText.setText(GameStats.getCoinWallet().formatCoins());

        /*礼物盒*/
        boolean showGiftBox = GamePreferences.getInstance().getBooleanDefault("show_gift_box_in_main_scene");
        // The tip shows cleared levels out of 10. Example: a count of 3 shows "3/10".
        int levelClearedCount = GamePreferences.getInstance().getIntDefault("gift_box_level_cleared_count");
        if (giftTipsText != null) {
            StringBuilder giftTipBuilder = new StringBuilder();
            giftTipBuilder.append(levelClearedCount);
            giftTipBuilder.append("/10");
            giftTipsText.setText(giftTipBuilder.toString());
        }

        // The gift box is never shown in a special level; onKeyChanged applies the same
        // rule.
        if (showGiftBox && !loadSpecialLevel) {
            giftLayout.setVisibility(View.VISIBLE);
        } else {
            giftLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Re-runs the full level setup for an intent sent to this existing instance, such as the pass
     * button's NEXT_LEVEL request.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        handleIntent(intent);
    }

    /**
     * Attaches this activity as the click handler for every control that exists.
     * clearClickListeners undoes it. It also registers this as the extra-word view's callback,
     * which clearClickListeners does not undo.
     */
    final void bindClickListeners() {
        if (settingButton != null) {
            settingButton.setOnClickListener(this);
        }
        if (addButton != null) {
            addButton.setOnClickListener(this);
        }
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        if (hintButton != null) {
            hintButton.setOnClickListener(this);
        }
        if (extraWordView != null) {
            extraWordView.setOnClickListener(this);
        }
        if (passButton != null) {
            passButton.setOnClickListener(this);
        }
        if (extraWordView != null) {
            extraWordView.setExtraWordView(this);
        }

        if (giftBoxView != null) {
            giftBoxView.setOnClickListener(this);
        }
    }

    /**
     * Called by the presenter when a round starts. In both branches the buttons only work again
     * after the letters finish their slide-in shuffle animation, so taps during the entry
     * animation are ignored.
     */
    @Override
    public final void onRoundRestart() {

        Log.d(TAG, "currentStage.isSpecialLevel:" + specialLevel);
        if (specialLevel) {
            // Special levels play the slide-in straight away, once the container is about to draw.
            AppUtils.onPreDraw(lettersLayout, () -> {
                if (letterView != null) {
                    letterView.startSlideInShuffleAnimation(new TopWindowView.AnimationListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onEnd() {
                            bindClickListeners();
                        }
                    });
                }
            });
        } else {
            AppUtils.onPreDraw(lettersLayout, () -> {

                // Normal levels first slide the whole container up from below. The start offset is
                // its width plus its bottom margin. Example: width 478 and margin 20 start it
                // 498px lower, and it moves back to 0 over 1000ms before the letters shuffle in.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lettersLayout.getLayoutParams();
                int startOffset = layoutParams.width + layoutParams.bottomMargin;
                lettersLayout.setTranslationY(startOffset);
                lettersLayout.animate()
                        .translationY(0)
                        .setDuration(1000L)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (letterView != null) {
                                    letterView.startSlideInShuffleAnimation(new TopWindowView.AnimationListener() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onEnd() {
                                            bindClickListeners();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
            });

        }
    }

    /**
     * 所有的星星移动到星星区域结束
     *
     * @param starRectF    初始位置
     */
    @Override
    public final void onAllStarsMoved(RectF starRectF, final int totalStars) {
        // 用TopWindowView播放动画

        ViewPlaceholder coinViewPlaceholder = ViewPlaceholder.wrap(coinIcon, view ->
        {
            return new TopWindowView(view.getContext());
        });

        TopWindowView coinLayout = (TopWindowView) coinViewPlaceholder.attach();
        coinLayout.startCoinMoveUpAnimation(new TopWindowView.AnimationListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
                //动画结束后，更新星星数视图
                onStarsUpdated(totalStars);
                /*释放 TopWindowView */
                coinViewPlaceholder.detach();
            }
        }, starRectF);

    }

    /**
     * Same pattern as onAllStarsMoved, with the bird icon as the anchor and a downward bird
     * animation. The star and coin labels change only when the animation ends.
     */
    @Override
    public final void onStarMoveDone(RectF starRectF, final int totalStars) {
        // 用TopWindowView播放动画

        ViewPlaceholder birdViewPlaceholder = ViewPlaceholder.wrap(birdIcon, view ->
        {
            return new TopWindowView(view.getContext());
        });

        TopWindowView birdWindowView = (TopWindowView) birdViewPlaceholder.attach();
        birdWindowView.startBirdMoveDownAnimation(new TopWindowView.AnimationListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
                //动画结束后，更新星星数视图
                onStarsUpdated(totalStars);
                /*释放 TopWindowView */
                birdViewPlaceholder.detach();
            }
        }, starRectF);
    }

    /**
     * The placeholder comes from the caller, so this method only attaches it, animates towards
     * starGoalRectF and detaches it. It does not update any label.
     */
    @Override
    public final void onBirdArrived(final ViewPlaceholder birdViewPlaceholder, RectF starGoalRectF) {

        //开启星星到达界面动画。
        TopWindowView birdWindowView = (TopWindowView) birdViewPlaceholder.attach();

        birdWindowView.startBirdMoveToAnimation(new TopWindowView.AnimationListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                //动画结束后释放 TopWindowView 的布局占位视图
                birdViewPlaceholder.detach();
            }
        }, starGoalRectF);
    }

    /**
     * Plays the word list's enter animation. Special levels wait 1000ms first.
     */
    @Override
    public final void onRoundEnded() {
        Log.d(TAG, "currentStage.isSpecialLevel:" + specialLevel);
        if (specialLevel) {

            wordsLayout.postDelayed(() -> wordsLayout.startEnterAnimation(), 1000L);

        } else {
            wordsLayout.startEnterAnimation();
        }

    }

    @Override
    protected final int getBgmId() {
        return R.raw.bgm_b;
    }

    /**
     * Undoes what onCreate registered: the screen receiver, the presenter's reference to this
     * activity and the preference listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        MainScenePresenter.getInstance().releaseForActivity(this);
        GamePreferences.getInstance().unregisterListener(this);
    }

    /**
     * Dispatches by view id, so it only reacts to views that bindClickListeners attached. Clicks
     * do nothing while the listeners are cleared.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_scene_setting:
                Log.d(TAG, "onClick: main_scene_setting");
                startActivity(new Intent(this, SettingActivity.class));
                break;

            case R.id.main_scene_add:
                startActivity(new Intent(this, BillingActivity.class));
                Log.d(TAG, "onClick: main_scene_add");
                break;

            case R.id.main_scene_shuffle:
                Log.d(TAG, "onClick: main_scene_shuffle");
                MainScenePresenter.getInstance().shuffleLetters();
                break;
            case R.id.main_scene_hint:
                Log.d(TAG, "onClick: main_scene_hint");
                // A hint needs at least 125 coins. Coins are spent and the label refreshed only
                // when the presenter also reports giveHint. With fewer coins the gift guide
                // is shown instead.
                if (GameStats.getCoinWallet().getCoins() >= 125) {
                    if (MainScenePresenter.getInstance().giveHint()) {

                        GameStats.getCoinWallet().spendCoins();
                        /*更新钱包数额的View*/
                        goldText.setText(GameStats.getCoinWallet().formatCoins());
                    }
                } else {
                    GuideHelper.showGiftGuide();
                }

                break;

            case R.id.main_scene_cherry:
                startActivity(new Intent(this, ExtraWordActivity.class));
                Log.d(TAG, "onClick: main_scene_cherry");
                break;

            case R.id.main_scene_pass:
                Log.d(TAG, "onClick: main_scene_pass");
                // Asks for NEXT_LEVEL through a new intent to this same activity class.
                // handleIntent then advances from the current position fields.
                Intent intent = new Intent(this, MainActivity3.class);
                intent.putExtra("STAGE_TYPE", "NEXT_LEVEL");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.main_scene_gift_box:
                Log.d(TAG, "onClick: main_scene_gift_box");
                startActivity(new Intent(this, CustomsPassGiftActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Animates the found bonus word flying from the current-word area to the extra-word button.
     * The offset is the difference between the two on-screen centres. Example: the button at (40,
     * 900) with size 100 × 100 has centre (90, 950), and the word at (200, 500) with size 300 × 80
     * has centre (350, 540), which gives a translation of (−260, 410).
     */
    @Override
    public final void onExtraWordFound(final String foundWord) {

        int[] extraWordViewLocation = new int[2];
        extraWordView.getLocationOnScreen(extraWordViewLocation);
        Log.d(TAG, "location[0]:" + extraWordViewLocation[0]);
        Log.d(TAG, "location[1]:" + extraWordViewLocation[1]);
        int extraWordViewCenterX = extraWordViewLocation[0] + (extraWordView.getWidth() / 2);
        int extraWordViewCenterY = extraWordViewLocation[1] + (extraWordView.getHeight() / 2);

        int[] bonusWordLocation = new int[2];
        currentWordView.getLocationOnScreen(bonusWordLocation);
        int bonusWordCenterX = bonusWordLocation[0] + (currentWordView.getWidth() / 2);
        int bonusWordCenterY = bonusWordLocation[1] + (currentWordView.getHeight() / 2);

        // The flying copy shrinks to a 55dp square with the same radius.
        int bonusWordSize = DeviceUtils.dpToPx(this, 55);
        PointF translationPointF = new PointF(extraWordViewCenterX - bonusWordCenterX, extraWordViewCenterY - bonusWordCenterY);
        PointF sizePointF = new PointF(bonusWordSize, bonusWordSize);
        Log.d(TAG, "translationPointF:" + translationPointF);

        ResultToExtraView extraView = new ResultToExtraView(this);
        /*设置要显示的单词*/
        extraView.setWord(foundWord);
        extraView.setTargetPosition(translationPointF);
        extraView.setTargetSize(sizePointF);
        extraView.setTargetRadius(bonusWordSize);

        // The copy is given the current word view's measured size, gravity and margins, so it
        // starts exactly over that view inside rootLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentWordView.getLayoutParams();
        Log.d(TAG, "currentWordView.getMeasuredWidth():" + currentWordView.getMeasuredWidth());
        Log.d(TAG, "currentWordView.getMeasuredHeight():" + currentWordView.getMeasuredHeight());
        FrameLayout.LayoutParams extraLayoutParams = new FrameLayout.LayoutParams(currentWordView.getMeasuredWidth(), currentWordView.getMeasuredHeight());
        extraLayoutParams.gravity = layoutParams.gravity;
        extraLayoutParams.topMargin = layoutParams.topMargin;
        extraLayoutParams.leftMargin = layoutParams.leftMargin;
        extraLayoutParams.bottomMargin = layoutParams.bottomMargin;
        extraLayoutParams.rightMargin = layoutParams.rightMargin;
        extraView.setLayoutParams(extraLayoutParams);

        extraView.setTransformAnimationListener(new ResultToExtraView.TransformAnimationListener() {
            @Override
            public void onTransformEnd() {
                /*移除itemview*/
                Log.d(TAG, "removeView:");
                rootLayout.removeView(extraView);
                extraWordView.doAddAnimation();
            }
        });

        // The current word is cleared as the copy is added, so only the animated copy shows the
        // found word. The copy removes itself from rootLayout when its transform ends, and the
        // button's add animation plays after that.
        currentWordView.clear();
        rootLayout.addView(extraView);
    }

    /**
     * During the first-play guide the back key opens settings and keeps this screen. Otherwise it
     * opens the level map and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        if (guiding) {
            startActivity(new Intent(this, SettingActivity.class));
        } else {
            startActivity(CheckPointActivity.newIntent(this));
            finish();
        }
    }

    /**
     * Shows the tap indicator when the bonus box reports full. showEmpty hides it.
     */
    @Override
    public void showFull() {
        if (tapView != null) {
            tapView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEmpty() {
        if (tapView != null) {
            tapView.setVisibility(View.GONE);
        }
    }


    @Override
    public final void showFirstPlayGuide() {
        guiding = true;
        guideStep = 0;
        guideBackground.setVisibility(View.VISIBLE);
        clearClickListeners();
        guideTalkText.setText(R.string.guide_how_to_play_step1);
        FrameLayout.LayoutParams guideTalkLayoutParams = (FrameLayout.LayoutParams) guideTalkLayout.getLayoutParams();
        guideTalkLayoutParams.topMargin = (int) (AppUtils.getScreenHeight(this) * 0.25f);
        guideTalkLayout.setLayoutParams(guideTalkLayoutParams);
        //获取所有的字母的位置信息
        HashMap<LetterTile, RectF> letterStatusRectFHashMap = wordsLayout.getAllLettersDisplayRectF();
        Log.d(TAG, "letterStatusRectFHashMap:" + letterStatusRectFHashMap.size());
        String wordStr = "is";
        MainScenePresenter.getInstance().selectWord(wordStr);
        //找到 is 对应的独立 View
        List<RectF> rectFList = collectLetterRects(wordStr, letterStatusRectFHashMap);
        if (rectFList == null || rectFList.size() == 0) {
            hideGuide();
        } else {
            // The corner radius is 15/216 of the first tile's width. Example: a width of 216 gives
            // 15, and 108 gives 7 because the cast drops the .5.
            int radius = (int) (rectFList.get(0).width() * 15f / 216f);
            guideBackground.setTransparentRectFList(rectFList, radius);
            letterView.playGuidePath(wordStr);
        }
    }

    @Override
    public final void onSingleLetterStreak() {
        SlideToast.make(MainActivity3.this, getString(R.string.toast_swipe_the_letters)).show();
    }

    @Override
    public final void onRepeatWord() {
        SlideToast.make(MainActivity3.this, getString(R.string.toast_extra_already_found)).show();
    }

    /**
     * Refreshes both the coin label from the wallet and the bird counter with the given total.
     */
    @Override
    public final void onStarsUpdated(int totalStars) {
        goldText.setText(GameStats.getCoinWallet().formatCoins());
        birdText.setText(String.valueOf(totalStars));
    }

    /**
     * Mirror of bindClickListeners. It also brings the shuffle button to the front of its parent's
     * drawing order.
     */
    private void clearClickListeners() {
        if (settingButton != null) {
            settingButton.setOnClickListener(null);
        }
        if (addButton != null) {
            addButton.setOnClickListener(null);
        }
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(null);
            shuffleButton.bringToFront();
        }
        if (hintButton != null) {
            hintButton.setOnClickListener(null);
        }
        if (extraWordView != null) {
            extraWordView.setOnClickListener(null);
        }
        if (passButton != null) {
            passButton.setOnClickListener(null);
        }
        if (giftBoxView != null) {
            giftBoxView.setOnClickListener(null);
        }
    }


    /**
     * Ends the guide. It resets the guide state, turns the buttons back on, and removes the
     * overlay and the letter path.
     */
    private void hideGuide() {
        guiding = false;
        guideStep = 0;
        bindClickListeners();
        guideBackground.setVisibility(View.GONE);
        letterView.clearGuidePath();
    }

    /**
     * Collects the display rectangles of tiles whose word equals the given word. It returns null
     * for a null map or an empty word and an empty list when nothing matches. The order follows
     * HashMap iteration, so the first entry callers use for the radius is not fixed.
     */
    private static List<RectF> collectLetterRects(String word, HashMap<LetterTile, RectF> rectFHashMap) {
        if (rectFHashMap == null || TextUtils.isEmpty(word)) {
            return null;
        }
        List<RectF> resultList = new ArrayList<>();
        Iterator<Map.Entry<LetterTile, RectF>> iterator = rectFHashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<LetterTile, RectF> entry = iterator.next();
            LetterTile key = entry.getKey();
            Log.d(TAG, "key:" + key.getWord());
            if (TextUtils.equals(key.getWord(), word)) {
                RectF rectF = entry.getValue();
                Log.d(TAG, "add:" + key.getWord());
                resultList.add(rectF);
            }
        }
        return resultList;
    }

    /**
     * Only result 0 is acted on, and only while guiding. Step 0 moves the talk bubble up by 20% of
     * the screen height over 300ms, swaps in the step-two text when that finishes, and guides the
     * word "ski" the same way as the first word. Step 1 drops any unfinished selection and ends
     * the guide.
     */
    @Override
    public final void onVerifyResult(int result) {
        switch (result) {
            case 0:
                if (guiding) {
                    if (guideStep == 0) {
                        guideStep = 1;
                        guideTalkLayout.animate().translationY(-AppUtils.getScreenHeight(this) * 0.2f).setDuration(300L).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                guideTalkText.setText(R.string.guide_how_to_play_step2);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                        //获取所有的字母的位置信息
                        HashMap<LetterTile, RectF> letterStatusRectFHashMap = wordsLayout.getAllLettersDisplayRectF();
                        Log.d(TAG, "letterStatusRectFHashMap:" + letterStatusRectFHashMap.size());
                        String wordStr = "ski";
                        MainScenePresenter.getInstance().selectWord(wordStr);
                        /*找到 ski 对应的独立 View*/
                        List<RectF> rectFList = collectLetterRects(wordStr, letterStatusRectFHashMap);
                        if (rectFList == null || rectFList.size() == 0) {
                            hideGuide();
                        } else {
                            int radius = (int) (rectFList.get(0).width() * 15f / 216f);
                            guideBackground.setTransparentRectFList(rectFList, radius);
                            letterView.playGuidePath(wordStr);
                        }
                    } else if (guideStep == 1) {

                        /*清除未完成的单词*/
                        MainScenePresenter.getInstance().clearSelection();
                        hideGuide();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the presenter to save its state each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        MainScenePresenter.getInstance().onSaveState();
    }

    /*礼物盒view刷新*/
    @Override
    public final void onKeyChanged(GamePreferences.Key<?> key) {
        if (key.matches("show_gift_box_in_main_scene")) {
            boolean showGiftBox = GamePreferences.getInstance().getBooleanDefault("show_gift_box_in_main_scene");
            if (showGiftBox && !specialLevel) {
                giftLayout.setAlpha(0.0F);
                giftLayout.setVisibility(View.VISIBLE);
                giftLayout.animate().alpha(1.0F).setDuration(300L);
            } else {
                giftLayout.setVisibility(View.GONE);
            }
        }
    }
}
