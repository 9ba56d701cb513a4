/*
 * Shows a scrolling column of text rows fixed at three rows high; the selected row is drawn black
 * and the rest gray. setItems pads the list with a blank row at each end and measures one row to
 * fix the view's height. A touch that ends with ACTION_UP starts a 50 ms poll. Once the scroll
 * position stops changing, the poll snaps to the nearest row, recolours the rows and tells the
 * listener. setSelection scrolls without telling the listener.
 */
package com.norrorel.utils.wordcookies.settings.select;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text rows; the middle row is the selection. The item list is padded with one
 * blank row at each end, so selected indexes count from 1.
 */
public class WheelView extends ScrollView {

    /**
     * Has an empty default, so a subclass overrides only onSelected; selectedIndex counts the
     * leading blank row.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    /**
     * Blank rows at each end; the view shows 2 * OFFSET + 1 rows, so the middle row lines up with
     * the selection.
     */
    private static final int OFFSET = 1;
    private final LinearLayout rows;
    private List<String> items = new ArrayList<>();
    private int selectedIndex = OFFSET;
    /**
     * Height of one row, measured from the first row ever added and kept across later setItems
     * calls; 0 until then.
     */
    private int itemHeight;
    private int lastScrollY;
    private OnWheelViewListener listener;

    // Waits until the scroll stops, then snaps to the nearest row and reports it
    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            // Still moving: poll again in 50 ms.
            if (getScrollY() != lastScrollY) {
                startScrollerTask();
                return;
            }
            if (itemHeight == 0) {
                return;
            }
            // Adding half a row rounds to the nearest row: with itemHeight 40 and scrollY 55, (55
            // + 20) / 40 = 1, so selectedIndex is 2 and the view snaps to 40.
            int position = (getScrollY() + itemHeight / 2) / itemHeight;
            // Clamps to the last real item. With an empty list the bound is -1, so position
            // becomes 0 and the trailing blank row is reported.
            position = Math.max(0, Math.min(position, items.size() - 2 * OFFSET - 1));
            selectedIndex = position + OFFSET;
            smoothScrollTo(0, position * itemHeight);
            refreshRows();
            if (listener != null) {
                listener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setItems(List<String> list) {
        items = new ArrayList<>();
        for (int i = 0; i < OFFSET; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < OFFSET; i++) {
            items.add("");
        }
        rows.removeAllViews();
        for (String item : items) {
            TextView row = new TextView(getContext());
            row.setText(item);
            row.setTextSize(20);
            row.setGravity(Gravity.CENTER);
            row.setSingleLine(true);
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            rows.addView(row, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // measure(0, 0) gives the row's unconstrained height; requestLayout then lets
            // onMeasure fix the view at three rows.
            if (itemHeight == 0) {
                row.measure(0, 0);
                itemHeight = row.getMeasuredHeight();
                requestLayout();
            }
        }
        refreshRows();
    }

    public List<String> getItems() {
        return items;
    }

    /** Selects the row at the given position of the unpadded list. */
    public void setSelection(final int position) {
        // Stored as a padded index. The scroll is posted so it runs after layout, and position *
        // itemHeight leaves the row in the middle because one blank row sits above it.
        selectedIndex = position + OFFSET;
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * itemHeight);
            }
        });
        refreshRows();
    }

    public void startScrollerTask() {
        lastScrollY = getScrollY();
        postDelayed(scrollerTask, 50);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private void refreshRows() {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i)).setTextColor(i == selectedIndex ? Color.BLACK : Color.GRAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight > 0) {
            // Exactly 2 * OFFSET + 1 rows tall once a row has been measured; before that the
            // parent's spec is used unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (2 * OFFSET + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Starting the poll on touch-up lets a fling settle before the snap.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            startScrollerTask();
        }
        return super.onTouchEvent(event);
    }
}
