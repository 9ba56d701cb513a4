/*
 * Data binding for the word_item layout, whose only view is a WordLayout root. The two variables,
 * position (id 4) and word (id 5), each have a setter that marks its own dirty bit, notifies
 * observers and requests a rebind. executeBindings takes and clears the flags under the lock, then
 * applies only the changed parts outside it.
 */
package com.norrorel.utils.wordcookies.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.graphics.Point;
import android.view.View;

import com.norrorel.utils.wordcookies.mainscene.level2.TileList;
import com.norrorel.utils.wordcookies.mainscene.widget.WordLayout;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

public final class WordItemBinding extends ViewDataBinding {

    /**
     * -1 sets every bit, so hasPendingBindings() is true until the constructor narrows this to
     * 0x4.
     */
    private long mDirtyFlags = -1;
    private Point position;
    private TileList word;
    public final WordLayout wordView;

    private WordItemBinding(DataBindingComponent bindingComponent, View root) {
        super(root);
        // One slot and no id map: the root is the only bound view.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, null);
        this.wordView = (WordLayout) bindings[0];
        this.wordView.setTag(null);
        setRootTag(root);
        synchronized (this) {
            // Bits: 0x1 position, 0x2 word, 0x4 first pass. The first executeBindings() therefore applies both
            // values.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    // Whether any bindings are still dirty.
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    // Sets a binding variable by id; returns whether the id is known.
    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // The casts throw ClassCastException for a value of the wrong type, while null is
            // stored as is.
            case 4:
                setPosition((Point) variable);
                break;
            case 5:
                setWord((TileList) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public final void setPosition(Point position) {
        this.position = position;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyChange();
        super.requestRebind();
    }

    public final void setWord(TileList word) {
        this.word = word;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyChange();
        super.requestRebind();
    }

    // Applies the dirty bindings to the views.
    @Override
    protected final void executeBindings() {
        // Copying and clearing the flags under the lock means a setter that runs while views are
        // being updated sets a fresh bit for the next pass instead of losing it.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Point position = this.position;
        TileList word = this.word;

        // Example: after only setWord, the flags are 0x2; 0x2 & 0x5 is 0, so the size is skipped,
        // while 0x2 & 0x6 is nonzero, so the word is applied.
        if ((dirtyFlags & 0x5L) != 0) {
            CommonUtils.setViewSize(wordView, position);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.wordView.setWord(word);
        }
    }

    public static WordItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view with no tag or the tag of another layout throws before any binding is built.
        if (!"layout/word_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WordItemBinding(bindingComponent, view);
    }
}
