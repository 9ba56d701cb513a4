/*
 * Hosts the how-to-play carousel: a ViewPager of image pages, a dot indicator and left/right arrow
 * buttons. onCreate picks the page images and hands that array to GuidePagerAdapter. It uses five
 * images by default, or only the last two when the launching intent carries
 * "action_from_extra_word" under "action_enter_how_to_play". Arrow taps move the pager by one
 * page. Page changes update the dots and swap the arrow images between normal and abnormal at the
 * two ends, and the close button finishes the activity.
 */
package com.norrorel.utils.wordcookies.guide.howtoplay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.reward.base.GameActivity;
import com.norrorel.utils.wordcookies.utils.AppUtils;

public class GuideActivity extends GameActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private PageIndicator pageIndicator;
    private GuidePagerAdapter pagerAdapter;
    private FrameLayout container;
    private ViewPager viewPager;
    private ImageView rightArrow;
    private ImageView leftArrow;

    private int[] pageImages;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Requests no transition animation for this activity's entry.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_play);

        container = (FrameLayout) findViewById(R.id.container);
        AppUtils.animateDropIn(container);
        viewPager = (ViewPager) findViewById(R.id.play_container);

        leftArrow = (ImageView) findViewById(R.id.img_left_indicator);
        leftArrow.setOnClickListener(this);
        rightArrow = (ImageView) findViewById(R.id.img_right_indicator);
        rightArrow.setOnClickListener(this);
        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(this);

        pageImages = new int[]{R.drawable.guide_first, R.drawable.guide_second, R.drawable.guide_three, R.drawable.guide_four,
                R.drawable.guide_five};
        Intent intent = getIntent();
        if (intent != null) {
            // A missing, empty or different value keeps the default five-page list.
            if (intent.hasExtra("action_enter_how_to_play")) {
                String action = intent.getStringExtra("action_enter_how_to_play");
                if (!TextUtils.isEmpty(action)) {
                    if (TextUtils.equals(action, "action_from_extra_word")) {
                        pageImages = new int[] {R.drawable.guide_four, R.drawable.guide_five};
                    }
                }
            }
        }
        pageIndicator = (PageIndicator) findViewById(R.id.page_indicator);
        // The same array drives the adapter and the last-page check in onPageSelected, so the two always
        // agree on the page count.
        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager(), pageImages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        pageIndicator.setResource(R.drawable.carousel, R.drawable.carousel_pre);
        // The dot count follows the adapter, for example two dots for the extra-word entry.
        pageIndicator.setTotalPageSize(pagerAdapter.getCount());
        viewPager.setCurrentItem(0);
        // The indicator is set here directly. The arrow images keep their layout state until
        // onPageSelected runs.
        pageIndicator.setCurrentPage(0);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_left_indicator:
                // On the first page this asks for -1; ViewPager clamps it to 0, so the tap changes
                // nothing.
                int previousPosition = viewPager.getCurrentItem() - 1;
                viewPager.setCurrentItem(previousPosition);
                break;

            case R.id.img_right_indicator:
                // Past the last page ViewPager clamps to count - 1, so asking for 5 with five
                // pages stays at 4.
                int nextPosition = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(nextPosition);
                break;

            case R.id.close:
                finish();
                break;
        }
    }

    @Override public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override public final void onPageSelected(int position) {
        pageIndicator.setCurrentPage(position);
        pageIndicator.setVisibility(View.VISIBLE);
        // Position 0 is tested first. With the two-page list, page 0 dims the left arrow, and page
        // 1, as the last index, dims the right one.
        if (position == 0) {
            leftArrow.setImageResource(R.drawable.arrow_left_abnormal);
            rightArrow.setImageResource(R.drawable.arrow_right_normal);
        } else if (position == pageImages.length - 1) {
            leftArrow.setImageResource(R.drawable.arrow_left_normal);
            rightArrow.setImageResource(R.drawable.arrow_right_abnormal);
        } else {
            leftArrow.setImageResource(R.drawable.arrow_left_normal);
            rightArrow.setImageResource(R.drawable.arrow_right_normal);
        }
    }

    @Override public final void onPageScrollStateChanged(int state) {
    }
}
