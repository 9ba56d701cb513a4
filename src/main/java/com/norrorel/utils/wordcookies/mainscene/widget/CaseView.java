/*
 * A full-view black mask with a circular hole at its centre, animated as an iris. start() shrinks
 * the hole from mMaxRadius to nothing, closing the mask over the view, then flips isEnter. close()
 * regrows the hole from nothing to mMaxRadius to reveal what lies beneath. Each frame only stores
 * mCurrentRadius and posts an invalidate, and onDraw reads it together with the size and centre
 * kept by onSizeChanged. close() is triggered by a "remove_case_view" broadcast on the application
 * object, registered while the view is built and dropped after the first such broadcast.
 */
package com.norrorel.utils.wordcookies.mainscene.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingComponent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.App;
import com.norrorel.utils.wordcookies.utils.AppUtils;

public class CaseView extends View {
    private Context mContext;
    /**
     * Widest hole radius: the screen diagonal. A 1080 by 1920 screen gives sqrt(1080² + 1920²) ≈
     * 2203 px. For a view filling that screen the corners are only about 1101 px from the centre,
     * so the circle covers them with room to spare.
     */
    private float mMaxRadius;
    /**
     * Hole radius for the next frame; it is 0 until an animation runs, so the mask starts fully
     * black.
     */
    private float mCurrentRadius;
    private Paint mMaskPaint;
    private int maskColor;
    private RectF mScreenRect;
    private float screenCenterX;
    private float screenCenterY;
    /**
     * Both modes clear the circle out of the opaque black rectangle already in the layer. DST_OUT
     * keeps the destination only where the source is absent, and SRC_OUT keeps the source only
     * where the destination is absent, so either way the circle becomes a hole.
     */
    private Xfermode xfermodeIn;
    private Xfermode xfermodeOut;
    /**
     * True until start() finishes; it picks which of the two modes onDraw uses.
     */
    private boolean isEnter = true;
    private DataBindingComponent mChangeListener;

    public CaseView(Context context) {
        super(context);
        init(context);
    }

    public CaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setChangeListener(DataBindingComponent changeListener) {
        this.mChangeListener = changeListener;
    }

    private void init(Context context) {
        mContext = context;
        mMaskPaint = new Paint();

        maskColor = context.getResources().getColor(R.color.black);
        mMaskPaint.setColor(maskColor);
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setStyle(Paint.Style.FILL);

        xfermodeIn = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        xfermodeOut = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

        // The view has no size yet during construction, so the radius is based on the screen.
        float screenWidth = AppUtils.getScreenWidth(context);
        float screenHeight = AppUtils.getScreenHeight(context);
        double widthSquared = Math.pow(screenWidth, 2);
        double heightSquared = Math.pow(screenHeight, 2);
        double diagonalSquared = widthSquared + heightSquared;
        mMaxRadius = (float) Math.sqrt(diagonalSquared);
        // The receiver is held by the application object rather than the view; inside this class
        // only the broadcast handler unregisters it.
        registerReceiver();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mScreenRect = new RectF(0, 0, w, h);
        Log.e("jielong", "mScreenRect = " + mScreenRect);
        // Integer division: a width of 1081 puts the centre at x = 540.
        screenCenterX = w / 2;
        screenCenterY = h / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // An offscreen layer makes the clearing mode act on the black rectangle alone, not on
        // whatever is already drawn beneath the view.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), mMaskPaint, 2);
        mMaskPaint.setColor(maskColor);
        canvas.drawRect(mScreenRect, mMaskPaint);
        if (isEnter) {
            mMaskPaint.setXfermode(xfermodeIn);
        } else {
            mMaskPaint.setXfermode(xfermodeOut);
        }
        canvas.drawCircle(screenCenterX, screenCenterY, mCurrentRadius, mMaskPaint);
        canvas.restoreToCount(saveCount);
        canvas.restore();

        // Reset so the next frame's drawRect paints the rectangle normally instead of with this
        // frame's clearing mode.
        mMaskPaint.setXfermode(null);
    }

    /**
     * Closes the iris: a linear 800 ms animation shrinks the hole from mMaxRadius to 0, leaving
     * the view fully black. When it ends, isEnter switches so later frames use SRC_OUT.
     */
    public void start() {
        ValueAnimator animator = ValueAnimator.ofFloat(mMaxRadius, 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentRadius = (Float) (animation.getAnimatedValue());
                postInvalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isEnter = false ;
            }
        });

        animator.start();
    }


    /**
     * Reopens the iris. The hole grows linearly from 0 to a freshly computed diagonal over 800 ms,
     * so the black recedes outwards from the centre until the corners are clear.
     */
    public void close() {
        float screenWidth = AppUtils.getScreenWidth(mContext);
        float screenHeight = AppUtils.getScreenHeight(mContext);
        double widthSquared = Math.pow(screenWidth, 2);
        double heightSquared = Math.pow(screenHeight, 2);
        double diagonalSquared = widthSquared + heightSquared;

        mMaxRadius = (float) Math.sqrt(diagonalSquared);
        ValueAnimator animator = ValueAnimator.ofFloat(0, mMaxRadius);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentRadius = (Float) (animation.getAnimatedValue());
                Log.e("jielong", "close--mMaxRadius =" + mCurrentRadius);
                postInvalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    /**
     * Failure to register is printed and otherwise ignored.
     */
    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("remove_case_view");
        try {
            App.getInstance().registerReceiver(mUpdateCaseViewReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarded because unregistering a receiver that is not registered throws
     * IllegalArgumentException, which here is only printed.
     */
    public void unRegisterReceiver() {
        try {
            App.getInstance().unregisterReceiver(this.mUpdateCaseViewReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver mUpdateCaseViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // TextUtils.equals also copes with a null action. close() starts the reveal and the
            // receiver is then dropped, so the mask reopens at most once per registration.
            if ((intent != null) && TextUtils.equals(intent.getAction(), "remove_case_view")) {
                close();
                unRegisterReceiver();
            }
        }
    };
}
