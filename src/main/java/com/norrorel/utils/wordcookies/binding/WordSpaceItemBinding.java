/*
 * Data binding for the word_space_item layout, whose only view is a Space root. The position
 * variable (id 4) sets the view's size through CommonUtils, and variable id 1 is accepted but
 * never used. Setting position marks a dirty bit and requests a rebind, and executeBindings
 * applies the size when that bit or the first-pass bit is set.
 */
package com.norrorel.utils.wordcookies.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.graphics.Point;
import android.view.View;
import android.widget.Space;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

public final class WordSpaceItemBinding extends ViewDataBinding {

    /**
     * -1 sets every bit, so hasPendingBindings() is true until the constructor narrows this.
     */
    private long mDirtyFlags = -1;
    private Point position;
    private final Space spaceView;

    private WordSpaceItemBinding(DataBindingComponent bindingComponent, View root) {
        super(root);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, null);
        this.spaceView = (Space) bindings[0];
        this.spaceView.setTag(null);
        setRootTag(root);
        synchronized (this) {
            // Bits: 0x2 for position and 0x4 for the first pass. Bit 0x1 is never set.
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
            case 1:
                // Accepted but not bound to any view.
                ((Integer) variable).intValue();
                break;
            case 4:
                // No setter exists for position, so this case does the same steps itself: store
                // the value, mark 0x2, notify and request a rebind.
                this.position = (Point) variable;
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                notifyChange();
                super.requestRebind();
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    // Applies the dirty bindings to the views.
    @Override
    protected final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Point position = this.position;

        // Example: the first pass has flags 0x4 and a position update has 0x2; both meet the 0x6
        // mask, so either one resizes the view.
        if ((dirtyFlags & 0x6L) != 0) {
            CommonUtils.setViewSize(spaceView, position);
        }
    }

    public static WordSpaceItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view with no tag or the tag of another layout throws before any binding is built.
        if (!"layout/word_space_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WordSpaceItemBinding(bindingComponent, view);
    }
}
