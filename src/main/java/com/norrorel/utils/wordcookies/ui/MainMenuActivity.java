/*
 * Runs the main menu. It loads the layout, routes all the buttons to one click handler, and starts
 * an endless bounce pulse on the play button that a touch listener pauses while it is pressed.
 * Half a second after creation, an enlarged copy of the title image zooms into place; then the
 * bird fades in and starts rocking, and a daily reward screen may open. Coins, score and a pack
 * badge for the saved chapter are refreshed on each resume. Back opens a quit screen whose result
 * can close the menu.
 */
package com.norrorel.utils.wordcookies.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.ad.AdManager;
import com.norrorel.utils.wordcookies.billing.ui.BillingActivity;
import com.norrorel.utils.wordcookies.data.GameStats;
import com.norrorel.utils.wordcookies.mainscene.MainActivity3;
import com.norrorel.utils.wordcookies.mainscene.progress.CurrentProgress;
import com.norrorel.utils.wordcookies.mainscene.widget.PathViewEx;
import com.norrorel.utils.wordcookies.reward.base.GameActivity;
import com.norrorel.utils.wordcookies.reward.daily.DailyRewardActivity;
import com.norrorel.utils.wordcookies.settings.QuitGameActivity;
import com.norrorel.utils.wordcookies.settings.SettingRateUsActivity;
import com.norrorel.utils.wordcookies.sound.SoundManager;
import com.norrorel.utils.wordcookies.utils.AppUtils;
import com.norrorel.utils.wordcookies.utils.CommonUtils;
import com.norrorel.utils.wordcookies.utils.GamePreferences;

public final class MainMenuActivity extends GameActivity
  implements View.OnClickListener
{
  private View addCoinButton;
  View birdView;
  private TextView coinText;
  private View contactButton;
  private ImageView markImage;
  private PathViewEx playView;
  /**
   * Kept so the touch listener can pause and restart the pulse and onDestroy can cancel it.
   */
  private AnimatorSet pulseAnimator;
  private TextView scoreText;
  private View settingButton;
  private View shopButton;
  View wordchocoView;

  private void refreshCoinText()
  {
    this.coinText.setText(String.valueOf(GameStats.getCoinWallet().getCoins()));
  }

  protected final void onCreate(Bundle savedInstanceState)
  {
    // Turns off the enter transition animation.
    overridePendingTransition(0, 0);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_menu);
    this.playView = findViewById(R.id.btn_play);
    this.settingButton = findViewById(R.id.btn_menu_setting);
    this.shopButton = findViewById(R.id.btn_menu_shop);
    this.contactButton = findViewById(R.id.btn_menu_contact);
    this.addCoinButton = findViewById(R.id.btn_add_coin);
    this.birdView = findViewById(R.id.iv_bird);
    this.wordchocoView = findViewById(R.id.iv_wordchoco);
    this.scoreText = findViewById(R.id.tv_score);
    this.coinText = findViewById(R.id.tv_coin);
    this.markImage = findViewById(R.id.iv_mark);
    CommonUtils.applyGameFont(this, new TextView[] { this.scoreText, this.coinText });
    // Touch events first pass through PlayTouchListener, which pauses or restarts the pulse and
    // then forwards them to the view given as its delegate.
    this.playView.setOnTouchListener(new PlayTouchListener(this.playView));
    this.playView.setOnClickListener(this);
    this.settingButton.setOnClickListener(this);
    this.shopButton.setOnClickListener(this);
    this.contactButton.setOnClickListener(this);
    this.addCoinButton.setOnClickListener(this);
    // Delayed so the title view has been laid out and its size and window position can be read.
    this.wordchocoView.postDelayed(new Runnable()
    {
      public final void run()
      {
        ViewGroup contentView = findViewById(android.R.id.content);
        // An enlarged copy of the title image zooms down onto the real one
        final int[] location = AppUtils.getLocationInWindow(wordchocoView);
        final ImageView titleCopy = new ImageView(wordchocoView.getContext());
        titleCopy.setImageResource(R.drawable.menu_wordchoco);
        // The copy is 1.2x the title's size, placed at the title's top-left corner in the window.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(1.2F * wordchocoView.getWidth()), (int)(1.2F * wordchocoView.getHeight()));
        layoutParams.leftMargin = location[0];
        layoutParams.topMargin = location[1];
        titleCopy.setLayoutParams(layoutParams);
        contentView.addView(titleCopy);
        // Scales from 3x down to 1x around the copy's center over one second, speeding up toward
        // the end.
        ScaleAnimation scaleAnimation = new ScaleAnimation(3.0F, 1.0F, 3.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setDuration(1000L);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener()
        {
          public final void onAnimationStart(Animation animation)
          {
          }

          public final void onAnimationEnd(Animation animation)
          {
            // The real title is shown and the copy removed in the same step, so the image never
            // appears twice.
            wordchocoView.setVisibility(View.VISIBLE);
            contentView.removeView(titleCopy);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
            alphaAnimation.setDuration(500L);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener()
            {
              public final void onAnimationStart(Animation animation)
              {
                // The bird becomes visible as its fade-in starts.
                birdView.setVisibility(View.VISIBLE);
              }

              public final void onAnimationEnd(Animation animation)
              {
                // Rocks between -10 and 10 degrees about its center, reversing every 200 ms
                // without end.
                RotateAnimation rotateAnimation = new RotateAnimation(-10.0F, 10.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                rotateAnimation.setRepeatMode(Animation.REVERSE);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(200L);
                birdView.startAnimation(rotateAnimation);
              }

              public final void onAnimationRepeat(Animation animation)
              {
              }
            });
            birdView.startAnimation(alphaAnimation);
            // The daily reward opens when at least 86400000 ms (one day) have passed since the
            // stored time and fewer than 7 rewards were counted. The time is stored before
            // opening, so the next check counts from now.
            long lastRewardTime = GamePreferences.getInstance().getLongDefault("daily_reward_time");
            int rewardCount = GamePreferences.getInstance().getIntDefault("daily_reward_count");
            // For example, with the last reward stored 25 hours ago and a count of 3 the screen
            // opens; at 23 hours, or with a count of 7, it does not.
            if ((System.currentTimeMillis() - lastRewardTime >= DateUtils.DAY_IN_MILLIS) && (rewardCount < 7))
            {
              GamePreferences.getInstance().commitLong("daily_reward_time", System.currentTimeMillis());
              startActivity(new Intent(MainMenuActivity.this, DailyRewardActivity.class));
            }
          }

          public final void onAnimationRepeat(Animation animation)
          {
          }
        });
        titleCopy.startAnimation(scaleAnimation);
      }
    }
    , 500L);
    // Play pulse: the width dips to 0.8 while the height rises to 1.2, and both return to 1
    // together over 1.5 s with a bounce, restarting forever.
    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this.playView, "scaleX", new float[] { 1.0F, 0.8F, 1.0F });
    scaleXAnimator.setRepeatMode(ValueAnimator.RESTART);
    scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this.playView, "scaleY", new float[] { 1.0F, 1.2F, 1.0F });
    scaleYAnimator.setRepeatMode(ValueAnimator.RESTART);
    scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(new Animator[] { scaleXAnimator, scaleYAnimator });
    animatorSet.setDuration(1500L);
    animatorSet.setInterpolator(new BounceInterpolator());
    animatorSet.start();
    this.pulseAnimator = animatorSet;
    refreshCoinText();
    // Ad slots 1, 2 and 3 are loaded ahead of use; CheckPointActivity later shows slot 1.
    AdManager.loadAd(this, 1);
    AdManager.loadAd(this, 2);
    AdManager.loadAd(this, 3);
  }

  protected final void onResume()
  {
    super.onResume();
    refreshCoinText();
    // The formatCoins text replaces the plain count that refreshCoinText set just above.
    this.coinText.setText(GameStats.getCoinWallet().formatCoins());
    this.scoreText.setText(String.valueOf(GameStats.getScoreHolder().getScore()));
    // Chapters 0 to 3 map to badges one to four. Case 3 falls through to the statement after the
    // switch, and any other chapter leaves the badge unchanged.
    switch (new CurrentProgress().getPosition().getChapter())
    {
    default:
      return;
    case 0:
      this.markImage.setImageResource(R.drawable.ic_pack_one);
      return;
    case 1:
      this.markImage.setImageResource(R.drawable.ic_pack_two);
      return;
    case 2:
      this.markImage.setImageResource(R.drawable.ic_pack_three);
      return;
    case 3:
    }
    this.markImage.setImageResource(R.drawable.ic_pack_four);
  }

  protected final void onDestroy()
  {
    super.onDestroy();
    // Stops the infinite pulse along with the activity.
    this.pulseAnimator.cancel();
  }

  protected final int getBgmId()
  {
    return R.raw.bgm_a;
  }

  public final void onClick(View view)
  {
    switch (view.getId())
    {
    default:
      return;
    // Play opens the game screen with STAGE_TYPE set to CURRENT_LEVEL.
    case R.id.btn_play:
      SoundManager.getInstance().playSound(this, R.raw.menu_button_click);
      Intent intent = new Intent(this, MainActivity3.class);
      intent.putExtra("STAGE_TYPE", "CURRENT_LEVEL");
      startActivity(intent);
      return;
    case R.id.btn_menu_setting:
      startActivity(new Intent(this, SettingRateUsActivity.class));
      return;
    // Shop and add-coin both open the billing screen.
    case R.id.btn_menu_shop:
    case R.id.btn_add_coin:
      startActivity(new Intent(this, BillingActivity.class));
      return;
    case R.id.btn_menu_contact:
    }
    // Contact falls through to here. It builds a mailto SENDTO intent to the address in the e_mail
    // string, with that address also as CC and a fixed subject and body, and offers it through a
    // chooser.
    String address = getResources().getString(R.string.e_mail);
    Intent mailIntent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:" + address));
    mailIntent.putExtra("android.intent.extra.CC", address);
    mailIntent.putExtra("android.intent.extra.SUBJECT", "请写下您的建议");
    mailIntent.putExtra("android.intent.extra.TEXT", "请写下您的建议");
    startActivity(Intent.createChooser(mailIntent, "请选择邮件类应用"));
  }

  public final void onBackPressed()
  {
    // Instead of closing, Back opens the quit screen for a result, tagged as coming from the main
    // menu.
    Intent intent = new Intent(this, QuitGameActivity.class);
    intent.putExtra("from", "main_menu");
    startActivityForResult(intent, 100);
  }

  protected final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only result 102 for request 100 closes the menu; any other result keeps it open.
    if ((requestCode == 100) && (resultCode == 102))
      finish();
  }

  // Pauses the play button's pulse while it is pressed
  final class PlayTouchListener
    implements View.OnTouchListener
  {
    /**
     * Captures the enclosing activity so it can reach the pulse animator.
     */
    private MainMenuActivity activity = MainMenuActivity.this;
    private View.OnTouchListener delegate;

    PlayTouchListener(View.OnTouchListener delegate)
    {
      this.delegate = delegate;
    }

    public final boolean onTouch(View view, MotionEvent event)
    {
      // A press cancels the pulse, and a release or cancel starts it again from the beginning;
      // moves change nothing. The delegate's return value decides whether the event is consumed.
      int action = event.getAction();
      if (action == MotionEvent.ACTION_DOWN)
        this.activity.pulseAnimator.cancel();
      else if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP))
        this.activity.pulseAnimator.start();
      return this.delegate.onTouch(view, event);
    }
  }
}
