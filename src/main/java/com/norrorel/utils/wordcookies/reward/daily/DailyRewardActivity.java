/*
 * Shows a seven-day daily reward screen, driven by the stored "daily_reward_count". onCreate sizes
 * the day tiles, labels each with its amount from the reward table, and shows pigeon marks on the
 * days already claimed. Tapping claim turns the button off, raises the stored count by one and
 * flies a coin image from that day's tile to the balance counter. When the flight ends, after 200
 * ms the day's amount is added to the wallet, the counter is refreshed and the container's
 * drop-out animation runs; its listener finishes the activity. Back presses are ignored, so the
 * screen's own exits all start from the claim button.
 */
package com.norrorel.utils.wordcookies.reward.daily;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.data.GameDataProvider;
import com.norrorel.utils.wordcookies.data.GameStats;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;
import com.norrorel.utils.wordcookies.utils.AppUtils;
import com.norrorel.utils.wordcookies.utils.CommonUtils;
import com.norrorel.utils.wordcookies.utils.GamePreferences;

public class DailyRewardActivity extends LBEActivity implements View.OnClickListener {
    /**
     * Coin images of the seven day tiles; onClick passes one of them to flyCoinToCounter as the
     * starting point of the flying coin.
     */
    private ImageView firstCoinView;
    private ImageView secondCoinView;
    private ImageView thirdCoinView;
    private ImageView fourthCoinView;
    private ImageView fifthCoinView;
    private ImageView sixthCoinView;
    private ImageView seventhCoinView;
    FrameLayout container;
    private TextView claimButton;

    /**
     * The image that actually moves during the claim animation; it starts hidden or not as the
     * layout sets it and is made visible at the start of each flight.
     */
    private ImageView maskCoinView;
    /**
     * Balance display, filled in onCreate and refreshed after the reward is added so it shows the
     * new total.
     */
    TextView maskGoldText;
    /**
     * Used only as a target: its on-screen location is where the flying coin ends.
     */
    private ImageView maskSumCoinView;
    /**
     * Per-day reward table; index i holds day i+1, and onCreate reads indexes 0 to 6, so it must
     * be non-null with at least seven entries there.
     */
    int[] rewardAmounts;

    /**
     * Created in onCreate on the main thread, so the delayed runnable in flyCoinToCounter runs on
     * the UI thread and may touch views.
     */
    Handler handler;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_daily_reward);
        // Turns off the window transition, so the entrance effect comes from the container's own
        // animation started below.
        overridePendingTransition(0, 0);
       GameDataProvider.getInstance();
       this.rewardAmounts = GameDataProvider.getCoinRewards();
       handler = new Handler();
        firstCoinView = findViewById(R.id.img_coin_first);
        secondCoinView = findViewById(R.id.img_coin_second);
        thirdCoinView = findViewById(R.id.img_coin_three);
         fourthCoinView = findViewById(R.id.img_coin_four);
         fifthCoinView = findViewById(R.id.img_coin_five);
         sixthCoinView = findViewById(R.id.img_coin_six);
         seventhCoinView = findViewById(R.id.img_coin_seven);
        container = findViewById(R.id.container);
        AppUtils.animateDropIn(container);

        maskCoinView = findViewById(R.id.img_mask_coin);
         maskGoldText = findViewById(R.id.mask_user_gold);
         // Current wallet balance as display text, shown before any reward is added.
         String gold = GameStats.getCoinWallet().formatCoins();
         maskGoldText.setText(gold);
        maskSumCoinView = findViewById(R.id.mask_sum_coin);


        firstSquare = findViewById(R.id.first_square);
       secondSquare = findViewById(R.id.second_square);
        thirdSquare = findViewById(R.id.three_square);
        fourthSquare = findViewById(R.id.four_square);
       fifthSquare = findViewById(R.id.five_square);
        sixthSquare = findViewById(R.id.six_square);
       seventhSquare = findViewById(R.id.seven_square);
       dailyFiveBox = findViewById(R.id.daily_five);
        dailySixBox = findViewById(R.id.daily_six);
        dailySevenBox = findViewById(R.id.daily_seven);

        int screenWidth = AppUtils.getScreenWidth(this);
        int padding = AppUtils.dpToPx(this, 16);
        int margin = AppUtils.dpToPx(this, 10);
        // These dp values become pixels through dpToPx; if it scales by a density of 3, they are
        // 48, 30 and 60 px.
        int containerPadding = AppUtils.dpToPx(this, 20);

        // tính toán kích thước hình vuông
        int squareSize = (screenWidth - padding * 2 - margin * 3 - containerPadding*2) / 4;
        // squareSize splits the width left after two paddings, three gaps and two container
        // paddings into four columns. Example at 1080 px: (1080 − 96 − 90 − 120) / 4 = 774 / 4 =
        // 193 px after integer division. The row height is read from the first tile's params
        // before layout, so it is the layout file's value, and the cast needs that tile's parent
        // to be a LinearLayout.
        int fixedHeight = ((LinearLayout.LayoutParams) findViewById(R.id.daily_first).getLayoutParams()).height;

        // thiết lập bố cục lớp cho các hình vuông
        AppUtils.onGlobalLayout(dailyFiveBox, () -> {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dailyFiveBox.getLayoutParams();
            params.width = squareSize;
            params.height = fixedHeight;
            dailyFiveBox.setLayoutParams(params);
        });
        AppUtils.onGlobalLayout(dailySixBox, () -> {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dailySixBox.getLayoutParams();
            params.width = squareSize;
            params.height = fixedHeight;
            dailySixBox.setLayoutParams(params);
        });
        AppUtils.onGlobalLayout(dailySevenBox, () -> {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dailySevenBox.getLayoutParams();
            params.width = squareSize;
            params.height = fixedHeight;
            dailySevenBox.setLayoutParams(params);
        });

        // The inner squares sit in RelativeLayouts, hence the different cast, and are made square
        // at squareSize on both sides.
        AppUtils.onGlobalLayout(firstSquare, () -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) firstSquare.getLayoutParams();
            params.height = squareSize;
            params.width = squareSize;
            firstSquare.setLayoutParams(params);
        });
        AppUtils.onGlobalLayout(secondSquare, () -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) secondSquare.getLayoutParams();
            params.height = squareSize;
            params.width = squareSize;
            secondSquare.setLayoutParams(params);
        });
        AppUtils.onGlobalLayout(thirdSquare, () -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thirdSquare.getLayoutParams();
            params.height = squareSize;
            params.width = squareSize;
            thirdSquare.setLayoutParams(params);
        });

        AppUtils.onGlobalLayout(fourthSquare, () -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fourthSquare.getLayoutParams();
            params.height = squareSize;
            params.width = squareSize;
            fourthSquare.setLayoutParams(params);
        });

        AppUtils.onGlobalLayout(fifthSquare, () -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fifthSquare.getLayoutParams();
            params.height = squareSize;
            params.width = squareSize;
            fifthSquare.setLayoutParams(params);
        });

        AppUtils.onGlobalLayout(sixthSquare, () -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sixthSquare.getLayoutParams();
            params.height = squareSize;
            params.width = squareSize;
            sixthSquare.setLayoutParams(params);
        });

        AppUtils.onGlobalLayout(seventhSquare, () -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seventhSquare.getLayoutParams();
            params.height = squareSize;
            params.width = squareSize;
            seventhSquare.setLayoutParams(params);
        });

        // One font object is loaded and shared by every label; createFromAsset throws if the asset
        // file is missing, which would stop onCreate.
        Typeface blackTypeface = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");
        // The same variable is reused for each day label and finally for the title.
        TextView dayText = findViewById(R.id.tv_day_first);
        dayText.setTypeface(blackTypeface);
        dayText = findViewById(R.id.tv_day_two);
        dayText.setTypeface(blackTypeface);
        dayText = findViewById(R.id.tv_day_three);
        dayText.setTypeface(blackTypeface);
        dayText = findViewById(R.id.tv_day_four);
        dayText.setTypeface(blackTypeface);
        dayText = findViewById(R.id.tv_day_five);
        dayText.setTypeface(blackTypeface);
        dayText = findViewById(R.id.tv_day_six);
        dayText.setTypeface(blackTypeface);
        dayText = findViewById(R.id.tv_day_seven);
        dayText.setTypeface(blackTypeface);
        dayText = findViewById(R.id.title);
        dayText.setTypeface(blackTypeface);
        // The claim button gets the shared click handler, a coin sound on touch and the same font.
        claimButton  = findViewById(R.id.btn_claim);
        CommonUtils.setTouchSound(R.raw.gold, new View[]{claimButton});
        claimButton.setOnClickListener(this);
        claimButton.setTypeface(blackTypeface);

       TextView textCoin = findViewById(R.id.tv_money_first);
        textCoin.setTypeface(blackTypeface);
        // Tile labels are filled in day order, so label n shows rewardAmounts[n − 1], the same
        // index onClick later credits.
        textCoin.setText(String.valueOf(rewardAmounts[0]));
        textCoin = findViewById(R.id.tv_money_second);
        textCoin.setTypeface(blackTypeface);
        textCoin.setText(String.valueOf(rewardAmounts[1]));
        textCoin = findViewById(R.id.tv_money_three);
        textCoin.setTypeface(blackTypeface);
        textCoin.setText(String.valueOf(rewardAmounts[2]));
        textCoin = findViewById(R.id.tv_money_four);
        textCoin.setTypeface(blackTypeface);
        textCoin.setText(String.valueOf(rewardAmounts[3]));
        textCoin = findViewById(R.id.tv_money_five);
        textCoin.setTypeface(blackTypeface);
        textCoin.setText(String.valueOf(rewardAmounts[4]));
        textCoin = findViewById(R.id.tv_money_six);
        textCoin.setTypeface(blackTypeface);
        textCoin.setText(String.valueOf(rewardAmounts[5]));
        textCoin = findViewById(R.id.tv_money_seven);
        textCoin.setTypeface(blackTypeface);
        textCoin.setText(String.valueOf(rewardAmounts[6]));
        maskGoldText.setTypeface(blackTypeface);
        // Number of days already claimed; the switch reveals the pigeon marks on the first
        // checkDay tiles. Example: 3 shows the first, second and third marks. Any value outside 1
        // to 7, such as 0 or 8, matches no case and leaves every mark as the layout sets it.
        int checkDay = GamePreferences.getInstance().getIntDefault("daily_reward_count");
        switch (checkDay){
            case 1:{
               findViewById(R.id.img_pigeon_first).setVisibility(View.VISIBLE);
                break;
            }
            case 2:{
                findViewById(R.id.img_pigeon_first).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_second).setVisibility(View.VISIBLE);
                break;
            }
            case 3:{
                findViewById(R.id.img_pigeon_first).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_second).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_three).setVisibility(View.VISIBLE);
                break;
            }
            case 4:{
                findViewById(R.id.img_pigeon_first).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_second).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_three).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_four).setVisibility(View.VISIBLE);
                break;
            }
            case 5:{
                findViewById(R.id.img_pigeon_first).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_second).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_three).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_four).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_five).setVisibility(View.VISIBLE);
                break;
            }
            case 6:{
                findViewById(R.id.img_pigeon_first).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_second).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_three).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_four).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_five).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_six).setVisibility(View.VISIBLE);
                break;
            }
            case 7:{
                findViewById(R.id.img_pigeon_first).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_second).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_three).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_four).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_five).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_six).setVisibility(View.VISIBLE);
                findViewById(R.id.img_pigeon_seven).setVisibility(View.VISIBLE);
                break;
            }

        }
    }

    /**
     * Tile containers assigned in onCreate and resized there through the layout callbacks.
     */
    LinearLayout firstSquare;
    LinearLayout secondSquare;
    LinearLayout thirdSquare;
    LinearLayout fourthSquare;
    LinearLayout fifthSquare;
    LinearLayout sixthSquare;
    LinearLayout seventhSquare;
    LinearLayout dailyFiveBox;
    LinearLayout dailySixBox;
    LinearLayout dailySevenBox;

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Not calling super keeps the activity open on back.
     */
    @Override public void onBackPressed() {
        // Override this method to do nothing
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_claim: {
                // One claim a visit: the button stays off until the screen closes.
                claimButton.setEnabled(false);
                // Read, add one and store before choosing the tile, so the new count is the day
                // being claimed. Example: stored 2 becomes 3, which flies thirdCoinView and
                // credits rewardAmounts[2].
                int day = GamePreferences.getInstance().getIntDefault("daily_reward_count");
                GamePreferences.getInstance()
                        .commitInt("daily_reward_count", day+1);
                // The stored value is read back rather than using day+1, so the tile chosen
                // follows what the preferences now hold.
                switch (GamePreferences.getInstance().getIntDefault("daily_reward_count")){
                    case 1:{
                        flyCoinToCounter(firstCoinView,0);
                        break;
                    }
                    case 2:{
                        flyCoinToCounter(secondCoinView,1);
                        break;
                    }
                    case 3:{
                        flyCoinToCounter(thirdCoinView,2);
                        break;
                    }
                    case 4:{
                        flyCoinToCounter(fourthCoinView,3);
                        break;
                    }
                    case 5:{
                        flyCoinToCounter(fifthCoinView,4);
                        break;
                    }
                    case 6:{
                        flyCoinToCounter(sixthCoinView,5);
                        break;
                    }
                    case 7:{
                        flyCoinToCounter(seventhCoinView,6);
                        break;
                    }
                    // A new count outside 1 to 7, for example 8 after a stored 7, closes the
                    // screen straight away with no coins added; the raised count stays stored.
                    default:{
                        finish();
                    }
                }

                break;
            }

        }
    }

    /**
     * Shared end listener handed to animateDropOut, so the activity finishes only after the exit
     * animation ends, not as soon as the coins are credited.
     */
    AnimatorListenerAdapter animationEndListener = new AnimatorListenerAdapter() {

        @Override public void onAnimationEnd(Animator animation) {
            finish();
        }
    };

    /**
     * Moves maskCoinView from the chosen tile to the balance counter, then credits
     * rewardAmounts[index]; index is the day count minus one.
     */
    private void flyCoinToCounter(View coin, final int index) {


        // The mask is made visible before it is placed, so it is what the user sees moving while
        // the tile's own coin stays put.
        maskCoinView.setVisibility(View.VISIBLE);

        // Set vị trí ban đầu của mặt nạ đồng xu theo vị trí đồng xu được chọn
        int[] startCoords = new int[2];
        // Screen coordinates of the chosen coin become the mask's starting X and Y.
        coin.getLocationOnScreen(startCoords);
        maskCoinView.setX(startCoords[0]);
        maskCoinView.setY(startCoords[1]);

        // Tính toán vị trí cuối cùng của đồng xu dựa trên vị trí
        int[] endCoords = new int[2];
        // Screen coordinates of the counter target give the end point of both translations.
        maskSumCoinView.getLocationOnScreen(endCoords);

        // Both animators start from the mask's current position as just set and end at the
        // target's screen coordinates, one per axis.
        ObjectAnimator moveX = ObjectAnimator.ofFloat(maskCoinView, "translationX", maskCoinView.getX(),
        endCoords[0]);
        ObjectAnimator moveY = ObjectAnimator.ofFloat(maskCoinView, "translationY", maskCoinView.getY(),
           endCoords[1]);

        // Combine the translation animations
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // Playing both together with an accelerate-decelerate curve gives one diagonal flight that
        // eases in and out rather than two separate moves.
        animatorSet.playTogether(moveX, moveY);

        // When the coin arrives, credit the reward and close the screen
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The crediting waits 200 ms after the coin arrives, so the user sees it land
                // before the balance changes.
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        // Day amount from the table by index, or 100 when the table is null.
                        // Example: index 2 adds rewardAmounts[2].
                        int coins = rewardAmounts != null ? rewardAmounts[index] : 100;
                        GameStats.getCoinWallet().addCoins(coins);
                        // Refreshed after addCoins so the counter shows the new balance.
                        maskGoldText.setText(GameStats.getCoinWallet().formatCoins());
                        // The drop-out animation's end listener calls finish, so the screen closes
                        // after the updated balance has been on show for the animation's length.
                        AppUtils.animateDropOut(container, animationEndListener);
                    }
                }, 200);
            }
        });

        // The 500 ms set on the AnimatorSet applies to both child animators, so the two axes
        // finish at the same time.
        animatorSet.setDuration(500);
        animatorSet.start();
    }
}
