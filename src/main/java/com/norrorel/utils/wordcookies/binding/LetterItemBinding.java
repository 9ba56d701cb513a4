package com.norrorel.utils.wordcookies.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.graphics.Point;
import android.view.View;

import com.norrorel.utils.wordcookies.mainscene.level2.LetterTile;
import com.norrorel.utils.wordcookies.mainscene.widget.ChocoBox;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

/**
 * Binds a LetterTile and a Point to a single ChocoBox root view.
 */
public final class LetterItemBinding extends ViewDataBinding {

    /**
     * -1 sets every bit, so hasPendingBindings() reports dirty until the constructor narrows this to 0x4.
     */
    private long mDirtyFlags = -1;
    private LetterTile letterState;
    private final ChocoBox letterView;
    private Point position;

    private LetterItemBinding(DataBindingComponent bindingComponent, View root) {
        super(root);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, null);
        this.letterView = (ChocoBox) bindings[0];
        this.letterView.setTag(null);
        setRootTag(root);
        synchronized (this) {
            // Bits: 0x1 letterState, 0x2 position, 0x4 first pass. Because 0x4 falls in both masks
            // in executeBindings(), the first pass applies both values.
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
            case 3:
                this.letterState = (LetterTile) variable;
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                notifyChange();
                super.requestRebind();
                break;
            case 4:
                setPosition((Point) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public final void setPosition(Point position) {
        this.position = position;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyChange();
        super.requestRebind();
    }

    // Applies the dirty bindings to the views.
    @Override
    protected final void executeBindings() {
        // Snapshot and clear under the lock. A setter that lands after this keeps its bit for the
        // next pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LetterTile letterState = this.letterState;
        Point position = this.position;

        // 0x5 means letterState changed or this is the first pass. If only setPosition ran, the
        // flags are 0x2, and 0x2 & 0x5 = 0 skips the letter.
        if ((dirtyFlags & 0x5L) != 0) {
            this.letterView.setLetterStatus(letterState);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            CommonUtils.setViewSize(letterView, position);
        }
    }

    public static LetterItemBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/letter_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LetterItemBinding(bindingComponent, view);
    }
}
