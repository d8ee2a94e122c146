/*
 * Shows trip types as RecyclerView rows, each with an icon chosen by its id and, for the selected
 * type only, its name. The owner supplies the list and a click listener at construction, then
 * marks a choice with updateSelectedTripType, which rebinds every row. Each bind compares the
 * row's id with selectedTripType to expand or collapse the row. updateData replaces the contents
 * in place through a DiffUtil pass, while updateList only swaps the list reference.
 */
package com.mitabex.limoHome;

import android.animation.LayoutTransition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.mitabex.R;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.limoHome.data.TripSelectionResponse;
import com.transitionseverywhere.TransitionManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class TripTypeSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held weakly so the adapter by itself does not keep the HomeView alive.
     */
    private WeakReference<HomeView> context;
    /**
     * Shared with the caller: the constructor keeps the given list, and updateData clears and
     * refills that same object, so the caller's list changes too.
     */
    private List<TripSelectionResponse.tripSelectionDetail> tripSelectionDetailList;
    private TripTypeSelectionListener listener;
    /**
     * Fixed at 3 and only exposed through getMaximumCount; getItemCount is not capped by it.
     */
    private int maximumDisplayCount = 3;
    // Indexed by trip type id minus one
    private int[] activeIcons = {R.drawable.ic_point_to_point, R.drawable.ic_hourly};
    /**
     * Starts at 0, which matches no row because ids index activeIcons from 1, so every row binds
     * collapsed until updateSelectedTripType is called.
     */
    private int selectedTripType = 0;

    public interface TripTypeSelectionListener {
        /**
         * position is read when the click happens and is RecyclerView.NO_POSITION (-1) if the row
         * is being removed.
         */
        void onTripTypeSelectionClick(TripSelectionResponse.tripSelectionDetail tripType, int position);
    }

    public TripTypeSelectionAdapter(HomeView context, List<TripSelectionResponse.tripSelectionDetail> tripTypes,
                                    TripTypeSelectionListener listener) {
        this.context = new WeakReference<>(context);
        this.tripSelectionDetailList = tripTypes;
        this.listener = listener;
    }

    /**
     * Swaps the reference without notifying, so rows change only on a later notify call such as
     * updateSelectedTripType.
     */
    public void updateList(List<TripSelectionResponse.tripSelectionDetail> tripTypes) {
        tripSelectionDetailList = tripTypes;
    }

    @Override
    public long getItemId(int position) {
        // The trip type id is the item id, so ids stay distinct only while the list has no
        // repeated types.
        return tripSelectionDetailList.get(position).tripSelectionId;
    }

    public int getMaximumCount() { return maximumDisplayCount; }

    /**
     * Bind compares this value with tripSelectionId, so pass a trip type id. A full rebind is used
     * because both the old and the new selected rows change.
     */
    public void updateSelectedTripType(int tripTypeId) {
        selectedTripType = tripTypeId;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_trip_type_selection, parent, false);
        return new TripTypeSelectedViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TripSelectionResponse.tripSelectionDetail tripType = tripSelectionDetailList.get(position);
        holder.itemView.setTag(tripType);
        // The cast always holds because onCreateViewHolder creates only this holder type.
        TripTypeSelectedViewHolder tripTypeViewHolder = (TripTypeSelectedViewHolder)holder;
        // CHANGING is off in a LayoutTransition by default; enabling it animates the row resizing
        // as the name appears or vanishes. This needs the row root to have a LayoutTransition from
        // its layout.
        tripTypeViewHolder.rootView.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        holder.itemView.setOnClickListener(v -> {
            // the row's place now: updateData may have moved it since this bind
            listener.onTripTypeSelectionClick(tripType, holder.getAdapterPosition());
        });
        tripTypeViewHolder.bind(tripType);
    }

    @Override
    public int getItemCount() {
        return tripSelectionDetailList.size();
    }

    public void updateData(List<TripSelectionResponse.tripSelectionDetail> tripSelectionDetails) {
        // The diff is computed before the list is cleared and refilled, because the callback
        // receives this same list object as its old list.
        TripSelectionDiffCallback diffCallback = new TripSelectionDiffCallback(this.tripSelectionDetailList, tripSelectionDetails);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        this.tripSelectionDetailList.clear();
        this.tripSelectionDetailList.addAll(tripSelectionDetails);
        diffResult.dispatchUpdatesTo(this);
    }

    class TripTypeSelectedViewHolder extends RecyclerView.ViewHolder {
        ViewGroup rootView;
        AppCompatImageView icon, selectedTripTypeIcon, unselectTripTypeIcon;
        FontTextView nameTv;
        LinearLayout tripAdapterBg;

        public TripTypeSelectedViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.root_car_model);
            icon = view.findViewById(R.id.iv_car_model);
            selectedTripTypeIcon = view.findViewById(R.id.iv_car_model_selected);
            unselectTripTypeIcon = view.findViewById(R.id.iv_car_model_unselect);
            nameTv = view.findViewById(R.id.tv_name);
            tripAdapterBg = view.findViewById(R.id.l_car_model);
        }

        public void bind(TripSelectionResponse.tripSelectionDetail tripType) {
            unselectTripTypeIcon.setBackgroundResource(R.drawable.bg_car_model_diselected);
            unselectTripTypeIcon.setBackgroundResource(R.drawable.bg_trip_type_selected_white);
            // Ids 1 and 2 map to the two icons; any other id throws
            // ArrayIndexOutOfBoundsException.
            icon.setImageResource(activeIcons[tripType.tripSelectionId - 1]);
            // Example: with selectedTripType 2, the row with id 2 shows its name with 16 px right
            // padding, and row 1 sets the name to GONE so it takes no width.
            if (selectedTripType == tripType.tripSelectionId) {
                // Starting the transition before the changes lets the library animate the name
                // appearing.
                TransitionManager.beginDelayedTransition(rootView);
                nameTv.setVisibility(View.VISIBLE);
                nameTv.setText(tripType.tripSelectionName);
                nameTv.setPadding(0,0,16,0);
                selectedTripTypeIcon.setBackgroundResource(R.drawable.bg_trip_type_selected_white);
                tripAdapterBg.setBackgroundResource(R.drawable.trip_selector_bg_white);
            } else {
                // Cancelling any running transition makes a recycled row snap to the collapsed
                // state instead of finishing an earlier expand.
                TransitionManager.endTransitions(rootView);
                nameTv.setText("");
                nameTv.setVisibility(View.GONE);
                nameTv.setPadding(0,0,0,0);
                selectedTripTypeIcon.setBackgroundResource(R.drawable.bg_trip_type_selected_white);
                tripAdapterBg.setBackgroundResource(R.drawable.trip_selector_bg_white);
            }
        }
    }
}
