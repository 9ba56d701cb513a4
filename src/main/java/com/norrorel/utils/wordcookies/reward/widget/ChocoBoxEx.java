/*
 * Wraps a ChocoBox inflated from item_chocobox so callers can size it in pixels and switch it to
 * its star status. Every constructor runs init, so mChocoBox is set before any setter is called.
 */
package com.norrorel.utils.wordcookies.reward.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.mainscene.widget.ChocoBox;

public class ChocoBoxEx extends LinearLayout {
    private ChocoBox mChocoBox;

    public ChocoBoxEx(Context context) {
        super(context);
        init(context);
    }

    public ChocoBoxEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChocoBoxEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // Passing true attaches the inflated layout directly as a child of this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.item_chocobox, this, true);
        mChocoBox = (ChocoBox) findViewById(R.id.chocobox);
    }

    /**
     * The float is truncated (160.7 becomes 160). The cast only holds if the ChocoBox's parent in
     * item_chocobox is a FrameLayout; setHeight relies on the same cast.
     */
    public void setWidth(float width) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mChocoBox.getLayoutParams();
        layoutParams.width = (int) width;
        mChocoBox.setLayoutParams(layoutParams);
    }

    public void setHeight(float height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mChocoBox.getLayoutParams();
        layoutParams.height = (int) height;
        mChocoBox.setLayoutParams(layoutParams);
    }

    /**
     * Sets the box's status to the star constant defined by ChocoBox.
     */
    public void markAsStar() {
        mChocoBox.setBoxStatus(ChocoBox.CHOCO_BOX_STAR);
    }
}
