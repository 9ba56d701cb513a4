/*
 * Shows one guide image as the background of an ImageView. The view is a square whose side is the
 * screen width minus 36 dp on each side. The image resource id arrives through the arguments
 * bundle built by newInstance, so it is read back in onCreate.
 */
package com.norrorel.utils.wordcookies.guide.howtoplay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.utils.AppUtils;

public final class GuideFragment extends Fragment {
    private View rootView;
    private int pictureRes = 0;

    private ImageView imageView;
    private int pictureWidth;
    private int imageHeight;

    /**
     * Uses setArguments because the framework recreates fragments through the empty constructor
     * and restores only the bundle.
     */
    public static GuideFragment newInstance(final int picture) {
        GuideFragment guideFragment = new GuideFragment();
        final Bundle args = new Bundle();
        args.putInt("picture", picture);
        guideFragment.setArguments(args);
        return guideFragment;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments or the key, pictureRes stays 0, and setBackgroundResource(0)
            // leaves the image with no background.
            pictureRes = arguments.getInt("picture", 0);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_how_to_play_guide1, null);
        imageView = (ImageView) rootView.findViewById(R.id.img_desc);
        imageView.setBackgroundResource(pictureRes);
        // For example, if the screen is 1080 px wide and 72 dp converts to 216 px, the image
        // becomes 864 × 864 px; the cast assumes img_desc sits in a LinearLayout.
        pictureWidth = this.getActivity().getResources().getDisplayMetrics().widthPixels - AppUtils
                .dpToPx(getContext(), 36 * 2);
        imageHeight = pictureWidth;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.height = imageHeight;
        imageView.setLayoutParams(layoutParams);
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override public final void onDestroyView() {
        super.onDestroyView();
    }
}
