/*
 * Binds walkthrough items to pages. Each page inflates item_walkthrough, loads the item's drawable
 * into its image with Glide, and sets the title and description text. Each time a page's view is
 * attached to the window it gets a one-second fade-in. Detaching clears any animation still
 * running on it.
 */
package com.mitabex.walkthrough;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mitabex.R;
import com.mitabex.Widgets.FontTextView;

import java.util.List;

public class WalkThroughAdapter extends RecyclerView.Adapter<WalkThroughAdapter.ViewHolder> {
    private Context context;
    private int lastPosition = 0;
    private List<WalkThroughItem> data;

    public WalkThroughAdapter(List<WalkThroughItem> data, WalkThroughActivity context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public WalkThroughAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_walkthrough, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final WalkThroughAdapter.ViewHolder holder, int position) {
        lastPosition = position;
        // getImage returns a drawable resource id, as set by WalkThroughData, and Glide loads it
        // into the page's image view.
        Glide.with(holder.itemView.getContext())
                .load(data.get(position).getImage())
                .into(holder.image);

        holder.title.setText(data.get(position).getTitle());
        holder.desc.setText(data.get(position).getDesc());
    }

    @Override
    public int getItemCount() {
        // The count is exactly the list size, so the pager stops at the last page with no
        // wraparound.
        return data.size();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull WalkThroughAdapter.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Attach fires again whenever a page scrolls back into view, so the fade replays on every
        // return, not only the first time.
        setAlphaAnimation(holder.container);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any fade still running on a page scrolled out of view, so a recycled view is not
        // left part-way transparent.
        holder.itemView.clearAnimation();
    }

    /**
     * The fade goes from alpha 0 to 1 over 1000 ms and slows toward the end.
     */
    private void setAlphaAnimation(View view) {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1000);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(1000);
        fadeOut.setDuration(1000);

        // With false, each child animation keeps its own interpolator rather than sharing the
        // set's.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(fadeIn);

        // setAnimation only schedules the set; it starts when the view is next drawn.
        view.setAnimation(set);
    }

    /**
     * Caches the page's views once per inflation; container is the item root, which is the view
     * that gets animated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private View container;
        private FontTextView title, desc;

        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.txt_title);
            desc = itemView.findViewById(R.id.txt_desc);
        }
    }
}
