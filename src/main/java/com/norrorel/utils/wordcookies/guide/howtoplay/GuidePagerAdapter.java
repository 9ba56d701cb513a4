/*
 * Feeds the guide ViewPager one GuideFragment per image resource id, in array order, and reports
 * the array length as the page count.
 */
package com.norrorel.utils.wordcookies.guide.howtoplay;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public final class GuidePagerAdapter extends FragmentStatePagerAdapter {
    private int[] pictureResIds;
    private GuideFragment currentFragment;

    public GuidePagerAdapter(final FragmentManager fragmentManager, int[] pictureResIds) {
        super(fragmentManager);
        this.pictureResIds = pictureResIds;
    }

    @Override
    public final Parcelable saveState() {
        // Returning null means this adapter saves no fragment state into the pager's saved
        // instance state.
        return null;
    }

    @Override
    public final Fragment getItem(final int position) {
        // currentFragment holds the most recently created page, which can be a neighbour rather
        // than the visible page.
        currentFragment = GuideFragment.newInstance(pictureResIds[position]);
        return currentFragment;
    }

    @Override
    public final int getCount() {
        return pictureResIds.length;
    }
}
