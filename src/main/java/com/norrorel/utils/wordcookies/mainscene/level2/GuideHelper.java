/*
 * Decides from the player's current chapter, challenge and level which one-time tutorial or offer
 * screen to open. Each guide is gated by its own boolean in GamePreferences, written as true
 * before the guide starts, so each flag lets its guide show once. Screens are started from the
 * application context with FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
 * activity outside an activity context, while showHavingFunIfNeeded uses the context it is given.
 * Some guides are started through MainScenePresenter instead of directly.
 */
package com.norrorel.utils.wordcookies.mainscene.level2;

import android.content.Context;
import android.content.Intent;

import com.norrorel.utils.wordcookies.App;
import com.norrorel.utils.wordcookies.billing.ui.BillingActivity;
import com.norrorel.utils.wordcookies.feedback.HavingFunActivity;
import com.norrorel.utils.wordcookies.guide.extraword.GuideExtraActivity;
import com.norrorel.utils.wordcookies.guide.shuffleandhint.ShuffleAndHintGuideActivity;
import com.norrorel.utils.wordcookies.mainscene.progress.CurrentProgress;
import com.norrorel.utils.wordcookies.reward.CustomsPassGiftActivity;
import com.norrorel.utils.wordcookies.utils.GamePreferences;

public class GuideHelper {
    private static GuideHelper instance = null;
    private GuideHelper(){}

    /**
     * Creates the instance on first call and re-checks inside the class lock, so a thread that
     * waited on the lock reuses the instance the earlier thread made.
     */
    public static GuideHelper getInstance(){
        if(instance == null){
            synchronized (GuideHelper.class){
                if(instance==null) {
                    instance = new GuideHelper();
                }
                return instance;
            }
        }else{
            return instance;
        }
    }

    /**
     * Shows the guide that belongs to the current level, each guide only once.
     *
     * @return true for showing guide, false for no guide to show
     */
    public static boolean showGuide() {
        // Only the first branch matching the position is tried; if its guide was already shown the
        // method falls through to false without checking later branches.
        CurrentProgress currentProgress = new CurrentProgress();
        int chapterId = currentProgress.getPosition().chapter;
        int challengeId = currentProgress.getPosition().challenge;
        int levelId = currentProgress.getPosition().level;

        if (chapterId == 0 && challengeId == 0 && levelId == 2) {
            if (!GamePreferences.getInstance().getBooleanDefault("has_show_hint_shuffle_guide")) {
                GamePreferences.getInstance().commitBoolean("has_show_hint_shuffle_guide", true);
                Intent i = new Intent(App.getInstance(), ShuffleAndHintGuideActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getInstance().startActivity(i);
                return true;
            }
        }else if((chapterId == 0) && (challengeId == 0) && (levelId == 0)) {
            if (!GamePreferences.getInstance().getBooleanDefault("has_show_first_play_guide")) {
                GamePreferences.getInstance().commitBoolean("has_show_first_play_guide", true);
                MainScenePresenter.getInstance().startFirstPlayGuide();
                return true;
            }
        } else if ((chapterId == 1) && (challengeId == 0) && (levelId == 0)) {
            if (!GamePreferences.getInstance().getBooleanDefault("has_show_star_guide")) {
                GamePreferences.getInstance().commitBoolean("has_show_star_guide", true);
                MainScenePresenter.getInstance().launchStarsRewardGuide();
                return true;
            }
        }else if (currentProgress.isSpecialLevel()) {
            if (!GamePreferences.getInstance().getBooleanDefault("has_show_special_level_guide")) {
                GamePreferences.getInstance().commitBoolean("has_show_special_level_guide", true);
                MainScenePresenter.getInstance().launchSpecialLevelGuide();
                return true;
            }
            // from chapter 2, challenge 2, level 4 on: line guide for levels with letter connections
            if (chapterId > 2 || (chapterId == 2 && challengeId > 2) || (chapterId == 2 && challengeId == 2 && levelId >= 4)) {
                LevelManager.LevelPosition position = new LevelManager.LevelPosition(chapterId, challengeId, levelId);
                LevelData levelData = LevelManager.getInstance().loadLevel(position.chapterName, position.challengeName, position.level);
                // The level is loaded and built again just to learn whether it has letter
                // connections; isReady turns true only once that ConnectionResult's
                // buildConnections has run.
                ConnectionResult result = (ConnectionResult) LevelManager.getInstance().buildLevel(levelData, levelData.getGroupKey(), null).getResult();
                if (result.isReady() && !GamePreferences.getInstance().getBooleanDefault("has_show_special_level_line_guide")) {
                    GamePreferences.getInstance().commitBoolean("has_show_special_level_line_guide", true);
                    MainScenePresenter.getInstance().launchLevelLineGuide();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the extra word guide once at chapter 1, challenge 1, level 0.
     */
    public static void showExtraWordGuide(){
        CurrentProgress currentProgress = new CurrentProgress();
        int chapterId = currentProgress.getPosition().chapter;
        int challengeId = currentProgress.getPosition().challenge;
        int levelId = currentProgress.getPosition().level;

        // Any other position does nothing, and unlike showGuide there is no result to tell the
        // caller whether a guide opened.
        if(chapterId==1 && challengeId==1 && levelId==0){
            if(!GamePreferences.getInstance().getBooleanDefault("has_show_extra_word_guide")){
                GamePreferences.getInstance().commitBoolean("has_show_extra_word_guide", true);
                Intent i = new Intent(App.getInstance(), GuideExtraActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getInstance().startActivity(i);
            }
        }
    }

    public static void showGiftGuide(){
        // The first call opens the gift screen and also sets the flag that shows the gift box in
        // the main scene; every later call opens the billing screen instead.
        if(!GamePreferences.getInstance().getBooleanDefault("has_show_gift_guide")){
            GamePreferences.getInstance().commitBoolean("has_show_gift_guide", true);
            //通关礼包活动
            Intent intent = new Intent(App.getInstance(), CustomsPassGiftActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().startActivity(intent);

            GamePreferences.getInstance().commitBoolean("show_gift_box_in_main_scene", true);
        }else{
            Intent intent= new Intent(App.getInstance(),BillingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().startActivity(intent);

        }


    }

    public static void showHavingFunIfNeeded(Context context){
        LevelManager.LevelPosition challengeProgress = new CurrentProgress().getPosition();
        // There is no preference flag here, so this opens on every call while the player is
        // anywhere in chapter 0, challenge 2, and no NEW_TASK flag is added because the caller's
        // context is used.
        if(challengeProgress.chapter==0 && challengeProgress.challenge ==2){
            Intent i = new Intent(context,HavingFunActivity.class);
            context.startActivity(i);
        }
    }
}
