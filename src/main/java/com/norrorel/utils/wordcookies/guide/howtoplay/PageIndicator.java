/*
 * Displays one ImageView dot per page and marks the current one with a different background. Dot
 * size and margin are set in dp and turned into one shared LayoutParams when the view is built.
 * setTotalPageSize adds or removes dots to match a count, and setCurrentPage repaints every dot.
 * Callers set the drawables with setResource first, then the count, then the current page.
 */
package com.norrorel.utils.wordcookies.guide.howtoplay;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sleepykitty.wordchoco.R;

public class PageIndicator extends LinearLayout {
    private int mWidth = 21;
    private int mHeight = 8;
    private int mMargin = 8;
    private int resNormal;
    private int resSelected;
    private LayoutParams layoutParams;

    public PageIndicator(Context context) {
        super(context);
        initViews(context);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setResource(int normalRes, int selectedRes) {
        resNormal = normalRes;
        resSelected = selectedRes;
        // Only requests a redraw; existing dots keep their old backgrounds until setCurrentPage
        // runs.
        invalidate();
    }

    public void initViews(Context context) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // At density 2.0 each dot is 42 × 16 px with 16 px margins on every side, and all dots
        // share this one LayoutParams object.
        int width = (int) (displayMetrics.density * mWidth);
        int height = (int) (displayMetrics.density * mHeight);
        int margin = (int) (displayMetrics.density * mMargin);
        layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins(margin, margin, margin, margin);
    }

    public void setTotalPageSize(int totalPageSize) {
        if (totalPageSize != getChildCount()) {
            if (totalPageSize > getChildCount()) {
                while (getChildCount() < totalPageSize) {
                    // With no children the index is -1, which appends; after that each new dot
                    // goes before the last one. New dots have no background until setCurrentPage
                    // runs.
                    addView(new ImageView(getContext()), getChildCount() - 1, layoutParams);
                }
            } else {
                while (getChildCount() > totalPageSize) {
                    removeViewAt(getChildCount() - 1);
                }
            }
        }
    }

    public void setCurrentPage(int currentPage) {
        int childCount = getChildCount();
        int index = 0;
        while (index < childCount) {
            View child = getChildAt(index);
            // A page outside 0 to childCount - 1 matches no dot, so every dot shows the normal
            // image.
            if (index == currentPage) {
                if (resSelected != 0) {
                    child.setBackgroundResource(resSelected);
                } else {
                    child.setBackgroundResource(R.drawable.carousel_pre);
                }
            } else if (resNormal != 0) {
                child.setBackgroundResource(resNormal);
            } else {
                child.setBackgroundResource(R.drawable.carousel);
            }
            index++;
        }
    }

    public void addPage() {
        addView(new ImageView(getContext()), getChildCount() - 1, layoutParams);
    }

    public void removePage() {
        // Expects at least one dot; with none the index passed is -1.
        removeViewAt(getChildCount() - 1);
    }

    public int getPageCount() {
        return getChildCount();
    }

    public void setSizeAndMargin(int width, int height, int margin) {
        // These values take effect only when initViews runs again, since layoutParams is built
        // there from these fields.
        mWidth = width;
        mHeight = height;
        mMargin = margin;
    }
}
