package com.norrorel.utils.wordcookies.guide.howtoplay;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.k;
import android.support.v4.app.n;

/**
 * One GuideFragment per resource id; the page count is the array length.
 */
public final class GuidePagerAdapter extends n {
    private int[] pictureResIds;
    private GuideFragment currentFragment;

    public GuidePagerAdapter(final k fragmentManager, int[] pictureResIds) {
        super(fragmentManager);
        this.pictureResIds = pictureResIds;
    }

    @Override
    public final Parcelable saveState() {
        // Returns null, so this adapter contributes no saved state.
        return null;
    }

    @Override
    public final Fragment a(final int position) {
        // Each call builds a fresh fragment. Position must index pictureResIds, or it throws
        // ArrayIndexOutOfBoundsException.
        currentFragment = GuideFragment.newInstance(pictureResIds[position]);
        return currentFragment;
    }

    @Override
    public final int getCount() {
        return pictureResIds.length;
    }
}
