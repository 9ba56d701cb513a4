package com.norrorel.utils.wordcookies;

import com.sleepykitty.wordchoco.R;

/**
 * The attribute arrays the custom views read, each in the order of the indexes they read.
 */
public final class AttrStyleables {
    public static final int[] BasicButtonView = R.styleable.BasicButtonView;
    public static final int[] PathViewAttrs = R.styleable.PathView;
    public static final int[] MainSceneGoldLayout = R.styleable.MainSceneGoldLayout;
    public static final int[] RoundProgressBar = R.styleable.RoundProgressBar;
    public static final int[] HorizontalProgressBar = R.styleable.HorizontalProgressBar;
}
