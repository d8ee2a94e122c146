/*
 * Concrete binding for activity_find_log. A static table maps each child view id to a slot, and
 * mapBindings fills a nine-slot array with the ScrollView root at slot 0 and the eight children in
 * slots 1 to 8. The constructor hands those slots to the parent's fields, marks the binding dirty
 * and requests a rebind. The layout declares no variables or observables, so executeBindings only
 * clears the dirty flags.
 */
package com.mitabex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mitabex.R;

public class ActivityFindLogBindingImpl extends ActivityFindLogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.edOriginLat, 1);
        sViewsWithIds.put(R.id.edOriginLng, 2);
        sViewsWithIds.put(R.id.edDestLat, 3);
        sViewsWithIds.put(R.id.edDestLng, 4);
        sViewsWithIds.put(R.id.btnDirections, 5);
        sViewsWithIds.put(R.id.btnGeocode, 6);
        sViewsWithIds.put(R.id.btnDistance, 7);
        sViewsWithIds.put(R.id.textResult, 8);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public ActivityFindLogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 9 is the root plus the eight mapped views. A smaller count would leave
        // slots out of the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    /**
     * The indices follow the parameter order of the parent constructor, not the slot order. For
     * example, btnDistance reads slot 7 while btnGeocode reads slot 6.
     */
    private ActivityFindLogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[6]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[2]
            , (android.widget.TextView) bindings[8]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clears the root's tag before setRootTag tags it as this binding's root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty flag so the first executeBindings pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any id without storing the value, because the layout has no variables
        // to set.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observable fields, so the switch has no cases and every change reports
        // false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reads and clears the flags inside the lock so that a concurrent invalidateAll is not
        // lost. There are no bindings to apply afterwards.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
        flag mapping end*/
}
