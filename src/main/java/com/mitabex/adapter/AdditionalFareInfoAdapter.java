/*
 * Binds a list of CategoryItem to rows of additional_fare_info_item, one row per element in list
 * order. The list is held by reference, so changes to it show only after the caller notifies the
 * adapter.
 */
package com.mitabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitabex.R;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.data.CategoryItem;
import com.mitabex.util.SessionSave;

import java.util.ArrayList;

/**
 * One row per additional-fare category: its name and amount.
 */
public class AdditionalFareInfoAdapter extends RecyclerView.Adapter<AdditionalFareInfoAdapter.CustomViewHolder> {
    private final Context mContext;
    private final ArrayList<CategoryItem> data;

    public AdditionalFareInfoAdapter(Context mContext, ArrayList<CategoryItem> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.additional_fare_info_item, parent, false);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        holder.txt_category_name.setText(data.get(position).getCategory_name());
        // Shows the session's Currency value directly followed by the amount text, with no space:
        // "$" and "12.50" give "$12.50". Both are strings, so nothing is rounded or formatted.
        holder.txt_category_amount.setText(SessionSave.getSession("Currency", mContext) + data.get(position).getAmount());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the two text views once per inflated row, so binding does not repeat findViewById.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        private FontTextView txt_category_name, txt_category_amount;

        CustomViewHolder(View view) {
            super(view);
            txt_category_name = view.findViewById(R.id.txt_category_name);
            txt_category_amount = view.findViewById(R.id.txt_category_amount);
        }
    }
}
