/*
 * Shows a message that slides down into the top of the Activity's content area, stays for a while,
 * then slides back up and detaches. make fixes a 1500 ms hold. show attaches the inflated
 * TextView, and the end of its entry slide posts hideRunnable after that hold. hide's exit slide
 * removes the view when it finishes. The Context must be an Activity, because getContentView casts
 * it.
 */
package com.norrorel.utils.wordcookies.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.utils.CommonUtils;
import com.norrorel.utils.wordcookies.utils.Interpolators;

public final class SlideToast {
  private TextView view;

  private int duration;
  private CharSequence message;
  private Context context;

  private final Runnable hideRunnable = new Runnable() {
    @Override public void run() {
      hide();
    }
  };

  public static SlideToast make(Context context, CharSequence message) {
    SlideToast result = new SlideToast(context);
    result.message = message;
    result.duration = 1500;
    return result;
  }

  private SlideToast(Context context) {
    this.context = context;
    final LayoutInflater inflater = LayoutInflater.from(context);
    // The content view is passed only to supply layout parameters; attachToRoot false leaves the
    // actual adding to show.
    view = (TextView) inflater.inflate(R.layout.layout_toast, getContentView(), false);
    CommonUtils.applyGameFont(context, new TextView[]{view});
  }

  public final void show() {
    view.setText(message);
    // show is meant to run once per instance, because addView throws on a view that already has a
    // parent.
    getContentView().addView(view);
    // Y runs from -1 to 0 of the view's own height, so the view starts fully above its laid-out
    // position and slides into place over 500 ms.
    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
        Animation.RELATIVE_TO_SELF, 0.0f);
    animation.setDuration(500);
    Interpolator interpolator = Interpolators.fastOutSlowIn();
    animation.setInterpolator(interpolator);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
      }

      @Override public void onAnimationEnd(Animation finished) {
        // The hold starts only after the entry slide ends, so the message is fully visible for
        // about 1500 ms before hide begins.
        view.postDelayed(hideRunnable, duration);
      }

      @Override public void onAnimationRepeat(Animation animation) {
      }
    });
    view.startAnimation(animation);
  }

  public final void hide() {
    // Mirrors the entry slide: Y goes from 0 to -1 of the view's own height, accelerating as it
    // leaves.
    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, -1.0f);
    animation.setDuration(500);
    animation.setInterpolator(new AccelerateInterpolator());
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
      }

      @Override public void onAnimationEnd(Animation finished) {
        // Removal waits for the exit slide to finish; removing the view earlier would cut the
        // animation off.
        getContentView().removeView(view);
      }

      @Override public void onAnimationRepeat(Animation animation) {
      }
    });
    view.startAnimation(animation);
  }

  private ViewGroup getContentView() {
    return (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
  }
}
