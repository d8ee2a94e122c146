package com.mitabex.util;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.mitabex.walkthrough.WalkThroughItem;

import java.util.List;

public class CarModelDiffCallback extends DiffUtil.Callback {

    /**
     * Held by reference, so neither list may change while the diff runs.
     */
    private final List<WalkThroughItem> mOldCarModels;
    private final List<WalkThroughItem> mNewCarModels;

    public CarModelDiffCallback(List<WalkThroughItem> mOldCarModels, List<WalkThroughItem> mNewCarModels) {
        this.mOldCarModels = mOldCarModels;
        this.mNewCarModels = mNewCarModels;
    }

    @Override
    public int getOldListSize() {
        return mOldCarModels.size();
    }

    @Override
    public int getNewListSize() {
        return mNewCarModels.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Same id means the same row, even if it moved.
        return mOldCarModels.get(oldItemPosition).getId() == mNewCarModels.get(newItemPosition).getId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        WalkThroughItem oldCarModel = mOldCarModels.get(oldItemPosition);
        WalkThroughItem newCarModel = mNewCarModels.get(newItemPosition);

        return oldCarModel.getTitle().equals(newCarModel.getTitle());
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
