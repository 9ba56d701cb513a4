/*
 * A Button that plays a touch sound. Each constructor and setSoundEffect pass this view and the
 * current sound resource to CommonUtils.setTouchSound. Any touch listener set later is wrapped by
 * SoundTouchListener with that resource, which defaults to R.raw.menu_button_click.
 */
package com.norrorel.utils.wordcookies.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.sound.SoundTouchListener;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

public final class GameButton extends Button {
  private int mSoundEffectRes = R.raw.menu_button_click;

  public GameButton(Context context) {
    super(context);
    // Field initializers run as soon as super returns, so mSoundEffectRes already holds its
    // default when this line runs.
    CommonUtils.setTouchSound(mSoundEffectRes, new View[]{this});
  }

  public GameButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    CommonUtils.setTouchSound(mSoundEffectRes, new View[]{this});
  }

  public GameButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    CommonUtils.setTouchSound(mSoundEffectRes, new View[]{this});
  }

  @TargetApi(VERSION_CODES.LOLLIPOP)
  public GameButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    CommonUtils.setTouchSound(mSoundEffectRes, new View[]{this});
  }

  public final void setSoundEffect(int res) {
    mSoundEffectRes = res;
    CommonUtils.setTouchSound(mSoundEffectRes, new View[]{this});
  }

  @Override public final void setOnTouchListener(OnTouchListener l) {
    // The resource id is passed by value, so a listener wrapped now keeps this resource even if
    // setSoundEffect changes it later.
    super.setOnTouchListener(SoundTouchListener.wrap(l, mSoundEffectRes));
  }
}
