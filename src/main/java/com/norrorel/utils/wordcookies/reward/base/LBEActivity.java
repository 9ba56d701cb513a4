package com.norrorel.utils.wordcookies.reward.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen: the support FragmentActivity, whose fragment and loader managers the
 * screens use.
 */
public class LBEActivity extends FragmentActivity {
}
