/*
 * Shows a word as one horizontal row of letter tiles in a RecyclerView. setWord feeds a TileList
 * into a MultiTypeAdapter, whose LetterTile entries are bound by LetterItemBinder, and sets the
 * spacing decoration's column count to the tile count so the whole word is treated as one grid
 * row. setLetterSize stores a square tile size in one shared Point that every bound view receives,
 * derives the gap from that size and rebinds all tiles.
 */
package com.norrorel.utils.wordcookies.mainscene.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.adapter.MultiTypeAdapter;
import com.norrorel.utils.wordcookies.adapter.binding.BindingViewHolder;
import com.norrorel.utils.wordcookies.adapter.binding.DataBindingItemBinder;
import com.norrorel.utils.wordcookies.binding.LetterItemBinding;
import com.norrorel.utils.wordcookies.mainscene.level2.LetterTile;
import com.norrorel.utils.wordcookies.mainscene.level2.TileList;

public class WordLayout extends RecyclerView {
    private MultiTypeAdapter mMultiTypeAdapter;
    private TileList mWordInfo;
    private int mLetterSize;
    /**
     * One Point instance is shared by every tile binding; setLetterSize changes it in place rather
     * than replacing it.
     */
    private Point mItemSize;
    private GridSpaceDecoration mGridSpaceDecroation;
    private int spacingX;

    public WordLayout(Context context) {
        super(context);
        init(context, null);
    }

    public WordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setWord(TileList wordInfo) {
        mWordInfo = wordInfo;
        if (mWordInfo != null) {
            // The adapter is built once and then reused; after setWord(null) removes it, the next
            // word builds a new one.
            if (getAdapter() == null) {
                mMultiTypeAdapter = new MultiTypeAdapter(mWordInfo);
                mMultiTypeAdapter.register(LetterTile.class, new LetterItemBinder());
                // Span count equals the tile count, so in this single-row layout each tile's span
                // index is its position: 4 tiles with spacing 15 get left/right offsets of 0/12,
                // 3/8, 7/4 and 11/0, leaving 15 between neighbours and none at the ends.
                mGridSpaceDecroation.setSpanCount(mWordInfo.size());
                setAdapter(mMultiTypeAdapter);
            } else {
                mGridSpaceDecroation.setSpanCount(mWordInfo.size());
                mMultiTypeAdapter.setItems(mWordInfo);
            }
        } else {
            setAdapter(null);
        }
    }

    public void setLetterSize(int letterSize) {
        if (mLetterSize != letterSize) {
            mLetterSize = letterSize;
            // The gap is 15% of the tile size, truncated, so a 100-px tile gives 15 px; a first
            // call with 0 changes nothing, because the field starts at 0.
            spacingX = (int) (mLetterSize * 0.15f);
            mItemSize.set(mLetterSize, mLetterSize);
            mGridSpaceDecroation.setSpacing(spacingX);
            // Tiles already shown take the new spacing and size.
            invalidateItemDecorations();
            // Rebinding is what pushes the changed shared size into the tile bindings.
            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
            Log.i("dev", "WordLayout-->setLetterSize()" + letterSize + " W:" + mItemSize.x + " H:" + mItemSize.y + " spaceX:" + spacingX);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // With nested scrolling off, the row does not pass its scroll events on to a scrolling
        // parent.
        setNestedScrollingEnabled(false);
        mItemSize = new Point();
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));

        mGridSpaceDecroation = new GridSpaceDecoration();
        addItemDecoration(mGridSpaceDecroation);
    }

    final class LetterItemBinder extends DataBindingItemBinder {

        @Override
        protected int getVariableId() {
            return 3;
        }

        @Override
        protected int getLayoutRes() {
            return R.layout.letter_item;
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
            return inflateViewHolder(inflater, parent);
        }

        @Override
        protected BindingViewHolder<LetterItemBinding> inflateViewHolder(LayoutInflater inflater, ViewGroup parent) {
            BindingViewHolder<LetterItemBinding> holder = super.inflateViewHolder(inflater, parent);
            // New holders get the shared size before their first bind, and bindLetter sets it
            // again on every bind.
            holder.getBinding().setPosition(mItemSize);
            return holder;
        }

        @Override
        protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
            // Both bind paths go through bindLetter, so the size is applied before the item is
            // bound.
            bindLetter((BindingViewHolder) holder, (LetterTile) item);
        }

        @Override
        protected void bindItem(BindingViewHolder holder, Object item) {
            bindLetter(holder, (LetterTile) item);
        }

        private void bindLetter(BindingViewHolder<LetterItemBinding> holder, LetterTile item) {
            holder.getBinding().setPosition(mItemSize);
            super.bindItem(holder, item);
        }

    }
}
