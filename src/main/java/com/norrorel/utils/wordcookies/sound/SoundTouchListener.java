/*
 * Wraps a touch listener so that a sound effect plays through SoundManager whenever a finger goes
 * down, then hands the event on to the wrapped listener.
 */
package com.norrorel.utils.wordcookies.sound;

import android.view.MotionEvent;
import android.view.View;

public final class SoundTouchListener
        implements View.OnTouchListener {
    private final View.OnTouchListener listener;
    private final int soundId;

    public static SoundTouchListener wrap( View.OnTouchListener listener, int soundId )
    {
        // Unwrapping an existing SoundTouchListener keeps wraps one level deep, so wrapping twice
        // swaps the sound instead of playing two.
        if ((listener instanceof SoundTouchListener)) {
            return new SoundTouchListener(((SoundTouchListener)listener).listener, soundId);
        }
        return new SoundTouchListener(listener, soundId);
    }

    private SoundTouchListener(View.OnTouchListener listener, int soundId)
    {
        this.listener = listener;
        this.soundId = soundId;
    }

    public final boolean onTouch(View v, MotionEvent event)
    {
        // soundId 0 means no sound.
        if (( event.getAction() == MotionEvent.ACTION_DOWN ) && ( soundId != 0 )) {
            SoundManager.getInstance().playSound( v.getContext(), soundId );
        }
        // With no wrapped listener, the event is reported as not consumed.
        return ( listener != null ) && ( listener.onTouch( v, event ) );
    }
}
