package com.norrorel.utils.wordcookies.splash;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;
import com.norrorel.utils.wordcookies.ui.MainMenuActivity;
import com.norrorel.utils.wordcookies.utils.AppUtils;

public class SplashActivity extends LBEActivity
{
  private ImageView splashImage;

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_splash);
    this.splashImage = ((ImageView)findViewById(R.id.splash));
    int i = AppUtils.getScreenHeight(this);
    int j = AppUtils.getScreenWidth(this);
    FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams)this.splashImage.getLayoutParams();
    // Margins and width are fractions of the screen. The side margins of 28% each leave the 44%
    // width. On a 1080-wide screen that gives 302 + 475 + 302, and the height becomes 475 * 253 /
    // 340 = 353.
    localLayoutParams.bottomMargin = ((int)(0.45F * i));
    localLayoutParams.leftMargin = ((int)(0.28F * j));
    localLayoutParams.rightMargin = ((int)(0.28F * j));
    localLayoutParams.width = ((int)(0.44F * j));
    // Keep the splash image's 340x253 aspect ratio
    localLayoutParams.height = (localLayoutParams.width * 253 / 340);
    this.splashImage.setLayoutParams(localLayoutParams);
    // After one second the menu opens and the splash finishes, so Back never returns to it. The
    // zero transition keeps the hand-off without animation.
    this.splashImage.postDelayed(new Runnable()
    {
      public final void run()
      {
        SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainMenuActivity.class));
        SplashActivity.this.finish();
        SplashActivity.this.overridePendingTransition(0, 0);
      }
    }
    , 1000L);
  }
}
