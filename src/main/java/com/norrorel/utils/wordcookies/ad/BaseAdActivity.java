/*
 * Hosts a subclass's layout inside a shared frame that also carries a native ad banner. The
 * setContentView(int) override nests the requested layout in that frame. It binds the banner's
 * image, title, description and call-to-action views to the VirgoAutoView, then starts a load in
 * portrait only. onResume and onPause forward to that view, which is assigned only in
 * setContentView(int), so that call must run before the activity resumes.
 */
package com.norrorel.utils.wordcookies.ad;

import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.taltevel.ads.AdException;
import com.taltevel.ads.IAdLoadListener;
import com.taltevel.ads.VirgoAutoView;
import com.taltevel.ads.formats.VNativeAd;
import com.norrorel.utils.wordcookies.reward.base.GameActivity;

import java.util.List;

public class BaseAdActivity extends GameActivity {
    private FrameLayout contentFrame;
    VirgoAutoView virgoView;

    @Override
    public void setContentView(int layoutResID) {
        // The base layout is installed in place of the caller's layout id; the requested layout is
        // nested into its content frame below.
        super.setContentView(R.layout.activity_base);
        contentFrame = findViewById(R.id.activity_base);
        virgoView = findViewById(R.id.virgo_view);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with the frame as parent but without attaching gives the view FrameLayout
        // params from its root attributes; addView then attaches it.
        View inflateView = inflater.inflate(layoutResID, contentFrame, false);
        contentFrame.addView(inflateView);

        // Inflated without a parent, so layout attributes on the banner's root element are not
        // applied.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.ad_banner_layout, null);
        ImageView imageView = rootView.findViewById(R.id.image);
        TextView cta = rootView.findViewById(R.id.call_to_action);
        TextView title = rootView.findViewById(R.id.title);
        TextView desc = rootView.findViewById(R.id.desc);
        virgoView.withContainerView(rootView);
        virgoView.withCtaView(cta);
        virgoView.withTitleView(title);
        virgoView.withSubTitleView(desc);
        virgoView.withImageView(imageView);

        int orientation = getResources().getConfiguration().orientation;
        Log.d("ad_sdk", "orientation : " + orientation);
        // In landscape no load is requested, so this listener never runs and the banner is never
        // made visible here.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            virgoView.loadAd(4, new IAdLoadListener() {
                @Override
                public void onAdLoaded(List<VNativeAd> loaded) {
                    if (virgoView == null)
                        return;
                    Log.d("ad_sdk", "loadAd-----------------------------------");
                    // The banner is shown only after a successful load; on error the view keeps
                    // whatever visibility it already had.
                    virgoView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(AdException error) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        virgoView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        virgoView.onPause();
    }
}
