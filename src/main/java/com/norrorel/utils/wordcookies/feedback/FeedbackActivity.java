/*
 * Shows a drop-in dialog asking the player for feedback, with two buttons and a close icon.
 * onCreate binds the views, applies a bold asset typeface and defers width calculations until
 * layout, so that the button and description widths follow the measured container. onClick routes
 * the close icon to finish and the decline button to a drop-out animation whose end opens
 * ShareAppActivity. The accept button opens the store listing. HavingFunActivity opens this screen
 * from its decline button.
 */
package com.norrorel.utils.wordcookies.feedback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.mainscene.widget.PathView;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;
import com.norrorel.utils.wordcookies.share.activity.ShareAppActivity;
import com.norrorel.utils.wordcookies.utils.AppUtils;

public class FeedbackActivity
        extends LBEActivity
        implements View.OnClickListener {
    FrameLayout feedbackContainer;
    TextView feedbackDesc;
    PathView btnNoThanks;
    PathView btnSure;
    private FrameLayout container;
    /**
     * Built in the constructor, before onCreate, but it only runs when the drop-out started by
     * btn_no_thanks ends. This Activity is not finished there, so it remains beneath
     * ShareAppActivity on the back stack.
     */
    private AnimatorListenerAdapter animationListener;

    public FeedbackActivity()
    {
        animationListener = new AnimatorListenerAdapter()
        {
            public final void onAnimationEnd(Animator animator)
            {
                startActivity(new Intent(FeedbackActivity.this, ShareAppActivity.class));
            }
        };
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_feedback );

        this.container = ( (FrameLayout) findViewById( R.id.container ) );
        AppUtils.animateDropIn( this.container );

        final Typeface bold = Typeface.createFromAsset( getAssets(), "ArialBlack.ttf" );
        ( this.btnNoThanks = (PathView) findViewById( R.id.btn_no_thanks ) ).setTypeface( bold );
        this.btnNoThanks.setOnClickListener( this );
        ( this.btnSure = (PathView) findViewById( R.id.btn_sure ) ).setTypeface( bold );
        this.btnSure.setOnClickListener( this );
        this.feedbackContainer = ( (FrameLayout) findViewById( R.id.feedback_container ) );
        ( this.feedbackDesc = ( (TextView) findViewById( R.id.feedback_desc ) ) ).setTypeface( bold );
        ( (ImageView) findViewById( R.id.close ) ).setOnClickListener( this );

        // Each button takes a third of the container width
        AppUtils.onGlobalLayout( feedbackContainer, new Runnable()
        {
            @Override
            public void run()
            {
                // Widths are read inside this callback, not directly in onCreate, because getWidth
                // returns 0 until the view has been laid out; for example, a 900px container gives
                // each button (int)(900 * 0.33) = 297px.
                int buttonWidth = (int) ( feedbackContainer.getWidth() * 0.33 );

                LinearLayout.LayoutParams btnNoThanksLayoutParams = (LinearLayout.LayoutParams) btnNoThanks.getLayoutParams();
                btnNoThanksLayoutParams.width = buttonWidth;
                btnNoThanks.setLayoutParams( btnNoThanksLayoutParams );

                LinearLayout.LayoutParams btnSureLayoutParams = (LinearLayout.LayoutParams) btnSure.getLayoutParams();
                btnSureLayoutParams.width = buttonWidth;
                btnSure.setLayoutParams( btnSureLayoutParams );
            }
        } );

        // Generate the 2nd column width for Desc view
        AppUtils.onGlobalLayout( this.feedbackDesc, new Runnable()
        {
            @Override
            public void run()
            {
                LinearLayout.LayoutParams descLayoutParams = (LinearLayout.LayoutParams) feedbackDesc.getLayoutParams();
                // With a 900px container this is (int)(900 * 0.66) = 594px plus 12dp converted to
                // pixels; the container's width is used, not the description's own.
                descLayoutParams.width = (int) ( feedbackContainer.getWidth() * 0.66 ) + AppUtils.dpToPx( FeedbackActivity.this, 12 );
                feedbackDesc.setLayoutParams( descLayoutParams );
            }
        } );
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Clicks from any other view are ignored.
            default:
                break;
            case R.id.close:
                finish();
                return;
            case R.id.btn_no_thanks:
                AppUtils.animateDropOut(this.container, this.animationListener);
                return;
            case R.id.btn_sure:
                // The dialog stays open after the store listing is launched.
                AppUtils.openStoreListing(this);
        }
    }
}
