/*
 * An ImageView with the same touch-sound wiring as GameButton. Its constructors and setSoundEffect
 * register this view with CommonUtils.setTouchSound under the current resource, and
 * setOnTouchListener wraps each incoming listener through SoundTouchListener. Unlike GameButton,
 * the class and both setters are not final, so subclasses can replace them.
 */
package com.norrorel.utils.wordcookies.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.sound.SoundTouchListener;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

public class GameImageView extends ImageView {
  private int mSoundEffectRes = R.raw.menu_button_click;

  public GameImageView(Context context) {
    super(context);
    // mSoundEffectRes is already initialized when this body runs, because field initializers
    // follow the super call.
    CommonUtils.setTouchSound(mSoundEffectRes, new View[]{this});
  }

  public GameImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    CommonUtils.setTouchSound(mSoundEffectRes, new View[]{this});
  }

  public GameImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    CommonUtils.setTouchSound(mSoundEffectRes, new View[]{this});
  }

  @TargetApi(VERSION_CODES.LOLLIPOP)
  public GameImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    CommonUtils.setTouchSound(mSoundEffectRes, new View[]{this});
  }

  public void setSoundEffect(int res) {
    mSoundEffectRes = res;
    // Registers again with the new resource; any listener wrapped earlier captured the old id by
    // value.
    CommonUtils.setTouchSound(mSoundEffectRes, new View[]{this});
  }

  @Override public void setOnTouchListener(final OnTouchListener l) {
    super.setOnTouchListener(SoundTouchListener.wrap(l, mSoundEffectRes));
  }
}
