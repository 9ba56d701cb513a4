/*
 * Displays one preloaded native ad as a full-window inset, picked by the page id passed through
 * start. onCreate fetches the ad from AdManager and finishes at once when none is cached or the ad
 * is full-screen. Otherwise it builds the ad layout, sizes the cover to the screen width, binds
 * everything to a VNativeAdView and adds it under a top margin. The enter control and the delete
 * button both close the screen, back does nothing, and onDestroy releases the ad.
 */
package com.norrorel.utils.wordcookies.ad;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.taltevel.ads.formats.VNativeAd;
import com.taltevel.ads.formats.VNativeAdView;
import com.norrorel.utils.wordcookies.binding.InsetLayoutBinding;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;
import com.norrorel.utils.wordcookies.utils.CommonUtils;
import com.norrorel.utils.wordcookies.utils.DeviceUtils;

public class InsetAdActivity extends LBEActivity {

    /**
     * The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required for
     * startActivity to accept the intent.
     */
    public static void start(Context context, int pageId) {
        Intent intent = new Intent(context, InsetAdActivity.class);
        intent.putExtra("PAGEID", pageId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    private VNativeAd nativeAd;
    private int pageId;
    private InsetLayoutBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Presence is checked rather than the value, since getIntExtra would fall back to 0 for a
        // missing key.
        if (!getIntent().hasExtra("PAGEID")) {
            Log.d("ad_sdk", "none pageid");
            finish();
            return;
        }
        this.pageId = getIntent().getIntExtra("PAGEID", 0);

        // Kept local until the checks pass, so an early finish leaves the field null and onDestroy
        // has nothing to destroy.
        VNativeAd nativeAd = AdManager.getLoadedAd(this, pageId);
        if (nativeAd == null || CommonUtils.isFullScreenAd(nativeAd)) {
            finish();
            return;
        }

        this.nativeAd = nativeAd;
        binding = (InsetLayoutBinding) DataBindingUtil.setContentView(this, R.layout.inset_layout);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.adRoot.getLayoutParams();
        // Places the ad 56dp below the top of its frame.
        layoutParams.topMargin = DeviceUtils.dpToPx(this, 56);
        binding.adRoot.setLayoutParams(layoutParams);
        binding.insetEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // ad
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.inset_ad_layout, null);
        TextView name = rootView.findViewById(R.id.middle_ad_name);
        TextView desc = rootView.findViewById(R.id.middle_ad_desc);
        TextView action = rootView.findViewById(R.id.middle_ad_action);
        ImageView sign = rootView.findViewById(R.id.ad_sign);
        ImageView exitSign = rootView.findViewById(R.id.exit_ad_sign);
        TextView recTag = rootView.findViewById(R.id.skin_rec);
        ImageView cover = rootView.findViewById(R.id.middle_ad_cover);
        View topLine = rootView.findViewById(R.id.inset_top_line);
        ViewGroup.LayoutParams coverLps = cover.getLayoutParams();
        // Example at 1080 px width and density 3: width 1080 - 72 = 1008 px, height (int) 604.8 +
        // 48 = 652 px, roughly 0.56 of the width plus 16dp.
        coverLps.width = windowWidth - DeviceUtils.dpToPx(this, 24);
        coverLps.height = (int) (windowWidth * 0.56f) + DeviceUtils.dpToPx(this, 16);
        cover.setLayoutParams(coverLps);
        VNativeAdView nativeAdView = new VNativeAdView(this);
        nativeAdView.withContainerView(rootView);
        nativeAdView.withTitleView(name);
        // The subtitle slot takes the recommendation tag view, while desc goes to the body slot.
        nativeAdView.withSubTitleView(recTag);
        nativeAdView.withBodyView(desc);
        nativeAdView.withCtaView(action);
        nativeAdView.withImageView(cover);
        nativeAdView.setNativeAd(nativeAd);
        topLine.setVisibility(View.VISIBLE);
        // Source 3 swaps the regular sign for exitSign pinned top-left; every other source shows
        // the regular sign.
        switch (nativeAd.getAdSource()) {
            case 3:
                FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) exitSign.getLayoutParams();
                lps.gravity = Gravity.START | Gravity.TOP;
                lps.topMargin = DeviceUtils.dpToPx(this, 36);
                // Both widths come from the same display metrics, so this reduces to 24dp / 2,
                // which is 36 px at density 3, half of what the cover was narrowed by.
                lps.leftMargin = (getResources().getDisplayMetrics().widthPixels - windowWidth + DeviceUtils.dpToPx(this, 24)) / 2;
                exitSign.setLayoutParams(lps);
                exitSign.setVisibility(View.VISIBLE);
                sign.setVisibility(View.GONE);
                break;
            default:
                sign.setVisibility(View.VISIBLE);
                break;
        }
        binding.adRoot.addView(nativeAdView);
    }

    @Override
    public void onBackPressed() {
        // back is ignored while the ad is shown
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early, so there is nothing to release.
        if (nativeAd != null)
            nativeAd.destroy();
        nativeAd = null;
    }
}
