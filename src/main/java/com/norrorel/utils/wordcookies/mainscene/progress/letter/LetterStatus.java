package com.norrorel.utils.wordcookies.mainscene.progress.letter;

import com.norrorel.utils.wordcookies.mainscene.play.BasicPlayRule;

/**
 * A wheel letter with its angle on the ring and its own tilt, saved with the level.
 */
public final class LetterStatus {
    private final BasicPlayRule.Letter letter;
    private float rotateAngle;
    private float selfRotateAngle;

    public LetterStatus(BasicPlayRule.Letter letter) {
        this.letter = letter;
    }

    public final BasicPlayRule.Letter getLetter() {
        return letter;
    }

    public final float getRotateAngle() {
        return rotateAngle;
    }

    public final void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public final float getSelfRotateAngle() {
        return selfRotateAngle;
    }

    public final void setSelfRotateAngle(float selfRotateAngle) {
        this.selfRotateAngle = selfRotateAngle;
    }
}
