/*
 * Data binding for the inset_layout layout: it maps the root frame and three child views by id and
 * exposes the three children as public fields. No data reaches any view, so the dirty flags only
 * drive hasPendingBindings. bind() checks the root's layout tag before it builds the binding.
 */
package com.norrorel.utils.wordcookies.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatImageView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sleepykitty.wordchoco.R;

public final class InsetLayoutBinding extends ViewDataBinding {

    /**
     * -1 sets every bit, so the binding counts as pending until the constructor narrows this.
     */
    private long mDirtyFlags = -1;
    private final FrameLayout rootLayout;
    public final FrameLayout adRoot;
    public final AppCompatImageView btnDelete;
    public final LinearLayout insetEnter;

    /**
     * Maps each view id to its slot in the array returned by mapBindings; slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ad_root, 1);
        sViewsWithIds.put(R.id.btn_delete, 2);
        sViewsWithIds.put(R.id.inset_enter, 3);
    }

    private InsetLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(root);
        // Four slots: the root plus the three id-mapped children.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sViewsWithIds);
        this.adRoot = (FrameLayout) bindings[1];
        this.btnDelete = (AppCompatImageView) bindings[2];
        this.insetEnter = (LinearLayout) bindings[3];
        this.rootLayout = (FrameLayout) bindings[0];
        // The layout tag on the root has served its purpose for bind(); setRootTag then attaches
        // this binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        synchronized (this) {
            // Only bit 0x2 is ever set here, and executeBindings() clears every bit without touching a view.
            mDirtyFlags = 0x2L;
        }
        // Schedules the first executeBindings pass, which clears the 0x2 bit.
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
            // The unboxing throws NullPointerException for null and ClassCastException for a
            // non-Boolean, even though the value is then discarded.
            case 2:
                // Accepted but not bound to any view.
                ((Boolean) variable).booleanValue();
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    // Applies the dirty bindings to the views.
    @Override
    protected final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    public static InsetLayoutBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view with no tag or the tag of another layout throws; a null tag appears as "null" in
        // the message.
        if (!"layout/inset_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new InsetLayoutBinding(bindingComponent, view);
    }
}
