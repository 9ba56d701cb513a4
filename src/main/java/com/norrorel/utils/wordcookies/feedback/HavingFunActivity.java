/*
 * Shows a drop-in "having fun" prompt and forwards the player based on the answer. The love button
 * opens the store listing, the decline button replaces this screen with FeedbackActivity, and the
 * close icon plays a drop-out animation before finishing. onCreate binds the views, sets a bold
 * asset typeface, and registers three layout callbacks. These size the stars row from the paper
 * height, and the description and button widths from the feedback container width. Each callback
 * reads sizes only after layout, because views report 0 before they are measured.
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
import com.norrorel.utils.wordcookies.utils.AppUtils;

public class HavingFunActivity
        extends LBEActivity
        implements View.OnClickListener {
    LinearLayout starsLayout;
    LinearLayout paperLayout;
    FrameLayout feedbackContainer;
    TextView feedbackDesc;
    PathView btnNoReally;
    PathView btnLove;
    /**
     * Saved by the paper layout callback; 0 until that callback has run.
     */
    int paperHeight;
    private FrameLayout container;
    /**
     * Finishes the Activity only once the drop-out animation ends, so the closing animation is
     * visible before the screen goes away.
     */
    private AnimatorListenerAdapter closeListener;

    public HavingFunActivity()
    {
        closeListener = new AnimatorListenerAdapter()
        {
            public final void onAnimationEnd(Animator animator)
            {
                finish();
            }
        };
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_having_fun);

        this.container = ( (FrameLayout) findViewById( R.id.container ) );
        AppUtils.animateDropIn( this.container );

        final Typeface bold = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");
        ( this.btnNoReally = (PathView) findViewById( R.id.btn_no_really ) )
                .setOnClickListener( this );
        this.btnNoReally.setTypeface( bold );

        ( this.btnLove = (PathView) findViewById( R.id.btn_love ) ).setOnClickListener( this );
        this.btnLove.setTypeface( bold );

        ( (TextView) findViewById( R.id.title ) ).setTypeface( bold );

        this.feedbackContainer = ( (FrameLayout) findViewById( R.id.feedback_container ) );
        ( this.feedbackDesc = ( (TextView) findViewById( R.id.feedback_desc ) ) ).setTypeface( bold );

        this.paperLayout = ( (LinearLayout) findViewById( R.id.ly_paper ) );
        this.starsLayout = ( (LinearLayout) findViewById( R.id.ly_stars ) );

        ( (ImageView) findViewById( R.id.btn_close ) ).setOnClickListener( this );

        // Stars layout takes the paper height minus 50dp
        AppUtils.onGlobalLayout( paperLayout, new Runnable()
        {
            @Override
            public void run()
            {
                paperHeight = paperLayout.getHeight();
                LinearLayout.LayoutParams starsLayoutParams = (LinearLayout.LayoutParams) starsLayout.getLayoutParams();
                // For example, a 600px paper leaves the stars row 600px minus 50dp converted to
                // pixels.
                starsLayoutParams.height = ( paperHeight - AppUtils.dpToPx( HavingFunActivity.this, 50 ) );
                starsLayout.setLayoutParams( starsLayoutParams );
            }
        } );

        // Generate the 2nd column width for Desc view
        AppUtils.onGlobalLayout( this.feedbackDesc, new Runnable()
        {
            @Override
            public void run()
            {
                LinearLayout.LayoutParams descLayoutParams = (LinearLayout.LayoutParams) feedbackDesc.getLayoutParams();
                // With a 1000px container this is (int)(1000 * 0.66) = 660px plus 12dp in pixels.
                descLayoutParams.width = (int) ( feedbackContainer.getWidth() * 0.66 ) + AppUtils.dpToPx( HavingFunActivity.this, 12 );
                feedbackDesc.setLayoutParams( descLayoutParams );
            }
        } );

        // Generate layout widths for buttons
        AppUtils.onGlobalLayout( this.feedbackContainer, new Runnable()
        {
            @Override
            public void run()
            {
                // A 1000px container gives each button (int)(1000 * 0.33) = 330px, the same
                // fraction FeedbackActivity uses for its buttons.
                int buttonWidth = (int) ( feedbackContainer.getWidth() * 0.33 );

                LinearLayout.LayoutParams noReallyLayoutParams = (LinearLayout.LayoutParams) btnNoReally.getLayoutParams();
                noReallyLayoutParams.width = buttonWidth;
                btnNoReally.setLayoutParams( noReallyLayoutParams );

                LinearLayout.LayoutParams loveLayoutParams = (LinearLayout.LayoutParams) btnLove.getLayoutParams();
                loveLayoutParams.width = buttonWidth;
                btnLove.setLayoutParams( loveLayoutParams );
            }
        } );
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
            default:
                // Clicks from any other view are ignored.
                return;
            case R.id.btn_close:
                AppUtils.animateDropOut(this.container, this.closeListener);
                return;
            case R.id.btn_no_really:
                startActivity(new Intent(this, FeedbackActivity.class));
                // finish runs right after startActivity, so going back from FeedbackActivity skips
                // this prompt.
                finish();
                return;
            case R.id.btn_love:
                AppUtils.openStoreListing(this);
                // Unlike the accept button in FeedbackActivity, this one also closes the prompt
                // after opening the store.
                finish();
        }
    }
}
