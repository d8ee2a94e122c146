/*
 * Tells DiffUtil how two lists of WalkThroughItem differ so a RecyclerView can apply small
 * updates. Items count as the same entry when their ids match, and as unchanged when their titles
 * are equal.
 */
package com.mitabex.util;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.mitabex.walkthrough.WalkThroughItem;

import java.util.List;

public class CarModelDiffCallback extends DiffUtil.Callback {

    private final List<WalkThroughItem> mOldItems;
    private final List<WalkThroughItem> mNewItems;

    /**
     * The lists are kept as passed, so changing them while the diff runs gives wrong results.
     */
    public CarModelDiffCallback(List<WalkThroughItem> mOldItems, List<WalkThroughItem> mNewItems) {
        this.mOldItems = mOldItems;
        this.mNewItems = mNewItems;
    }

    @Override
    public int getOldListSize() {
        return mOldItems.size();
    }

    @Override
    public int getNewListSize() {
        return mNewItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return mOldItems.get(oldItemPosition).getId() == mNewItems.get(newItemPosition).getId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        WalkThroughItem oldItem = mOldItems.get(oldItemPosition);
        WalkThroughItem newItem = mNewItems.get(newItemPosition);

        // Only the title is compared, so a change in any other field will not rebind the item; a
        // null title on the old item throws NullPointerException.
        return oldItem.getTitle().equals(newItem.getTitle());
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The base class returns null, so a changed item is rebound in full with no partial
        // payload.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
