/*
 * Shows a looping four-frame loading animation (150 ms per frame, a 600 ms cycle) while waiting
 * for an ad from AdManager slot 5. If that ad is already loaded it is shown and the screen
 * finishes at once. Otherwise a load listener is registered: it shows the default ad on success
 * and simply finishes on error. onDestroy stops the animation and unregisters the listener.
 */
package com.norrorel.utils.wordcookies.billing.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.sleepykitty.wordchoco.R;
import com.taltevel.ads.AdException;
import com.taltevel.ads.IAdLoadListener;
import com.taltevel.ads.formats.VNativeAd;
import com.norrorel.utils.wordcookies.ad.AdManager;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;

import java.util.List;

public class LoadingActivity extends LBEActivity {

	private ImageView loadingImage;
	private AnimationDrawable loadingAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing_loading);

		loadingImage = (ImageView) findViewById(R.id.img_loading);
		loadingAnimation = new AnimationDrawable();
		loadingAnimation.addFrame(getResources().getDrawable(R.drawable.loading_first), 150);
		loadingAnimation.addFrame(getResources().getDrawable(R.drawable.loading_second), 150);
		loadingAnimation.addFrame(getResources().getDrawable(R.drawable.loading_three), 150);
		loadingAnimation.addFrame(getResources().getDrawable(R.drawable.loading_four), 150);
		loadingAnimation.setOneShot(false);
		loadingImage.setBackgroundDrawable(loadingAnimation);
		if (loadingAnimation != null) {
			loadingAnimation.start();
		}

		if (AdManager.getLoadedAd(this, 5) != null) {
			AdManager.showAd(this, 5);
			finish();
		} else {
			// adLoadListener is a field initializer, so it is already set when onCreate runs even
			// though it is declared further down.
			AdManager.addLoadListener(adLoadListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingAnimation != null) {
			loadingAnimation.stop();
		}
		// Removing the listener here keeps a late ad callback from calling finish or showing an ad
		// for a destroyed screen.
		AdManager.removeLoadListener(adLoadListener);
	}

	private IAdLoadListener adLoadListener = new IAdLoadListener() {
		@Override
		public void onAdLoaded(List<VNativeAd> list) {
			AdManager.showDefaultAd(LoadingActivity.this);
			finish();
		}

		@Override
		public void onError(AdException error) {
			finish();
		}
	};

	{
		// An ad callback is created here but never registered or kept
		new com.taltevel.ads.CloseCallback() {
		};
	}
}
