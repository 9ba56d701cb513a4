/*
 * Shows the splash image, sized and placed from the screen size, then after one second opens the
 * main menu and closes itself with no transition animation.
 */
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

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    this.splashImage = ((ImageView)findViewById(R.id.splash));
    int screenHeight = AppUtils.getScreenHeight(this);
    int screenWidth = AppUtils.getScreenWidth(this);
    // Margins and width are fractions of the screen, and 28% + 44% + 28% spans the full width. On
    // a 1080 px wide screen the image is 475 px wide and, by integer division, 475 * 253 / 340 =
    // 353 px high.
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.splashImage.getLayoutParams();
    layoutParams.bottomMargin = ((int)(0.45F * screenHeight));
    layoutParams.leftMargin = ((int)(0.28F * screenWidth));
    layoutParams.rightMargin = ((int)(0.28F * screenWidth));
    layoutParams.width = ((int)(0.44F * screenWidth));
    // Keep the splash image's 340x253 aspect ratio
    layoutParams.height = (layoutParams.width * 253 / 340);
    this.splashImage.setLayoutParams(layoutParams);
    this.splashImage.postDelayed(new Runnable()
    {
      public final void run()
      {
        SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainMenuActivity.class));
        // Finishing removes the splash from the task, so Back from the menu does not come back
        // here.
        SplashActivity.this.finish();
        SplashActivity.this.overridePendingTransition(0, 0);
      }
    }
    , 1000L);
  }
}
