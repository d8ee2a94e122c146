package com.mitabex.walletHistory;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Compares two wallet history snapshots. Rows count as the same entry when their int ids match,
 * and as unchanged when Detail.equals holds.
 */
public class MyDiffCallback extends DiffUtil.Callback {

    List<WalletHistoryResponse.Detail> oldPersons;
    List<WalletHistoryResponse.Detail> newPersons;

    /**
     * The new list comes first, then the old. Swapping them would make DiffUtil report added rows
     * as removed ones.
     */
    public MyDiffCallback(List<WalletHistoryResponse.Detail> newPersons, List<WalletHistoryResponse.Detail> oldPersons) {
        this.newPersons = newPersons;
        this.oldPersons = oldPersons;
    }

    @Override
    public int getOldListSize() {
        return oldPersons.size();
    }

    @Override
    public int getNewListSize() {
        return newPersons.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldPersons.get(oldItemPosition).id == (newPersons.get(newItemPosition).id);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldPersons.get(oldItemPosition).equals(newPersons.get(newItemPosition));
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
