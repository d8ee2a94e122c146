/*
 * Binds past bookings to rows of past_booking_list_item: map image, trip id, time, model, pickup
 * and drop places, and total fare. The list is held by reference, so entries TripHistory appends
 * show after it notifies the adapter. A tap reads the row's position from its tag and passes that
 * booking's trip id and the tapped view to TripDetailActivity.
 */
package com.mitabex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitabex.R;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.data.apiData.UpcomingResponse;
import com.mitabex.tripHistory.TripDetailActivity;
import com.mitabex.tripHistory.TripHistory;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of the past tab, over the list that TripHistory pages into. A tap opens the trip's detail.
 */
public class PastBookingAdapter extends RecyclerView.Adapter<PastBookingAdapter.CustomViewHolder> {
    private final List<UpcomingResponse.PastBooking> data;
    /**
     * Used both as the inflation context and as the activity that starts the detail screen.
     */
    private TripHistory mContext;

    public PastBookingAdapter(TripHistory mContext, List<UpcomingResponse.PastBooking> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.past_booking_list_item, parent, false);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        UpcomingResponse.PastBooking booking = data.get(position);
        // A null, empty or whitespace-only map URL skips the Picasso load.
        if (booking.map_image != null && !booking.map_image.trim().equals(""))
            Picasso.get().load(booking.map_image).into(holder.map_image);
        // Builds the trip_id string, then "# ", then the id, e.g. "Trip ID# 1234" if the string is
        // "Trip ID"; String.concat throws if trip_id is null.
        holder.txt_trip_id.setText(NC.getString(R.string.trip_id).concat("# ").concat(booking.trip_id));
        holder.trip_time.setText(booking.pickup_time);
        holder.txt_model_name.setText(booking.model_name);
        holder.txt_pickup_loc.setText(booking.pickup_location);
        holder.txt_drop_loc.setText(booking.drop_location);
        holder.txt_fare.setText(SessionSave.getSession("Currency", mContext) + booking.grand_total_fare);
        // The position is kept in the tag so the listener finds the booking from the clicked view
        // when it is tapped, not from a captured variable.
        holder.past_lay.setTag(position);
        holder.past_lay.setOnClickListener(v -> TripDetailActivity.startActivity(mContext, data.get((int) v.getTag()).trip_id, v));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView map_image;
        private FontTextView txt_trip_id, trip_time, txt_model_name, txt_pickup_loc, txt_drop_loc, txt_fare;
        private LinearLayout past_lay;

        CustomViewHolder(View view) {
            super(view);
            past_lay = view.findViewById(R.id.past_lay);
            map_image = view.findViewById(R.id.map_image);
            txt_trip_id = view.findViewById(R.id.txt_trip_id);
            trip_time = view.findViewById(R.id.trip_time);
            txt_model_name = view.findViewById(R.id.txt_model_name);
            txt_pickup_loc = view.findViewById(R.id.txt_pickup_loc);
            txt_drop_loc = view.findViewById(R.id.txt_drop_loc);
            txt_fare = view.findViewById(R.id.txt_fare);
        }
    }
}
