/*
 * Compares two lists of wallet history entries for RecyclerView's DiffUtil. Rows count as the same
 * entry when their numeric id fields match, and as unchanged when equals returns true between
 * them.
 */
package com.mitabex.walletHistory;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class MyDiffCallback extends DiffUtil.Callback {

    List<WalletHistoryResponse.Detail> oldEntries;
    List<WalletHistoryResponse.Detail> newEntries;

    /**
     * Takes the new list first and the old list second, the reverse of the field order, so callers
     * must pass them in that order.
     */
    public MyDiffCallback(List<WalletHistoryResponse.Detail> newEntries, List<WalletHistoryResponse.Detail> oldEntries) {
        this.newEntries = newEntries;
        this.oldEntries = oldEntries;
    }

    @Override
    public int getOldListSize() {
        return oldEntries.size();
    }

    @Override
    public int getNewListSize() {
        return newEntries.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldEntries.get(oldItemPosition).id == (newEntries.get(newItemPosition).id);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldEntries.get(oldItemPosition).equals(newEntries.get(newItemPosition));
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
