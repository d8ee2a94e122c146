/*
 * Tells RecyclerView's DiffUtil how an old and a new list of trip types differ, so only changed
 * rows are redrawn. Rows match by tripSelectionId, and their content counts as unchanged when the
 * names are equal.
 */
package com.mitabex.limoHome;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.mitabex.limoHome.data.TripSelectionResponse;

import java.util.List;

public class TripSelectionDiffCallback extends DiffUtil.Callback{

    private final List<TripSelectionResponse.tripSelectionDetail> mOldTripSelection;
    private final List<TripSelectionResponse.tripSelectionDetail> mNewTripSelection;

    public TripSelectionDiffCallback(List<TripSelectionResponse.tripSelectionDetail> mOldTripSelection, List<TripSelectionResponse.tripSelectionDetail> mNewTripSelection) {
        this.mOldTripSelection = mOldTripSelection;
        this.mNewTripSelection = mNewTripSelection;
    }

    @Override
    public int getOldListSize() {
        return mOldTripSelection.size();
    }

    @Override
    public int getNewListSize() {
        return mNewTripSelection.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Row identity rests only on tripSelectionId, so a renamed type with the same id counts as
        // a change rather than a remove and insert.
        return  mOldTripSelection.get(oldItemPosition).tripSelectionId == mNewTripSelection.get(newItemPosition).tripSelectionId;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        TripSelectionResponse.tripSelectionDetail oldTripSelectionDetail = mOldTripSelection.get(oldItemPosition);
        TripSelectionResponse.tripSelectionDetail newTripSelectionDetail = mNewTripSelection.get(newItemPosition);

        // Only the name is compared, so changes to any other field are not reported as changes.
        return oldTripSelectionDetail.tripSelectionName.equals(newTripSelectionDetail.tripSelectionName);
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The superclass returns no payload, so every changed row is fully rebound.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
