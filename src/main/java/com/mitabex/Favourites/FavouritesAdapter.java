/*
 * Shows a list of favourite places, one row per FavList entry. Each row shows its name, address,
 * options button and icon only when the entry's place type id equals "3", and hides them
 * otherwise. Tapping the options button opens a themed two-entry popup menu. Choosing an entry
 * reports back through getFavIdData with a fixed first argument of 3, an action code (1 for edit,
 * 2 for remove) and the row's position. DoubleClick is a separate click listener that counts taps
 * inside a time window and reports a single or a double tap.
 */
package com.mitabex.Favourites;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import com.mitabex.R;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.data.FavList;
import com.mitabex.util.NC;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.transitionseverywhere.extra.Scale;

import java.util.ArrayList;

public class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.FavouritesViewHolder> {

    /**
     * The caller's list is kept by reference, so getItemCount and binding always read its current
     * contents, and outside changes appear only after the adapter is notified.
     */
    private ArrayList<FavList> favLists;
    private Context context;
    private FavList data;
    private getFavIdData getFavIdData;
    /**
     * Theme wrapper for the options popup, so the menu takes R.style.PopupMenu; it is assigned in
     * onCreateViewHolder, which always runs before any row can be bound or clicked.
     */
    private Context wrapper;

    FavouritesAdapter(ArrayList<FavList> favLists, FavouriteActivity context, getFavIdData getFavIdData) {
        this.favLists = favLists;
        this.context = context;
        this.getFavIdData = getFavIdData;
    }

    @NonNull
    @Override
    public FavouritesAdapter.FavouritesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflate = LayoutInflater.from(parent.getContext());
        wrapper = new ContextThemeWrapper(context, R.style.PopupMenu);
        View v = inflate.inflate(R.layout.item_fav_places, parent, false);
        return new FavouritesViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final FavouritesViewHolder holder, final int position) {

        // Both branches set all four views because holders are recycled, and a reused row would
        // otherwise keep the visibility of the entry it showed before; a null place type id throws
        // here.
        if (favLists.get(position).getPlaceTypeId().equalsIgnoreCase("3")) {
            holder.addressName.setVisibility(View.VISIBLE);
            holder.address.setVisibility(View.VISIBLE);
            holder.option.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);

            holder.addressName.setText(favLists.get(position).getfavLoctionType());
            holder.address.setText(favLists.get(position).getfavouritePlace());
        } else {
            holder.addressName.setVisibility(View.GONE);
            holder.address.setVisibility(View.GONE);
            holder.option.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);

        }

        // A new listener is attached on every bind, replacing the one left on a recycled holder;
        // it captures the position as of this bind, and that position is what the callback
        // receives.
        holder.option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(FavouritesAdapter.this.wrapper, holder.option);
                popup.inflate(R.menu.fav_menu);

                Menu menu = popup.getMenu();
                // Titles are assigned by menu index, so the first item of fav_menu gets the edit
                // text and the second gets the remove text; any further items keep their inflated
                // titles.
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem popUpItems = menu.getItem(i);
                    if (i == 0)
                        popUpItems.setTitle(NC.getString(R.string.edit));
                    if (i == 1)
                        popUpItems.setTitle(NC.getString(R.string.remove));
                }

                popup.setGravity(Gravity.RIGHT | Gravity.BOTTOM);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Choices are dispatched by item id rather than index; returning true
                        // consumes the click, and unknown ids return false so the menu falls
                        // through to default handling.
                        switch (item.getItemId()) {
                            case R.id.mnu_edit:
                                getFavIdData.getFavId(3, 1, position);
                                return true;
                            case R.id.mnu_remove:
                                getFavIdData.getFavId(3, 2, position);
                                return true;
                            default:
                                return false;
                        }

                    }
                });
                // Called only after the titles and the click listener are set, because this call
                // shows the popup.
                popupMenuEntryAnimation(holder.rootLay, popup);
            }
        });
    }

    @Override
    public int getItemCount() {
        return favLists.size();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull FavouritesViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull FavouritesViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }


    /**
     * Builds a 1000 ms decelerating fade from transparent to opaque; setAnimation only schedules
     * it for the view's next draw rather than starting it at once.
     */
    private void setAlphaAnimation(View view) {
        Animation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(1000);

        Animation fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setStartOffset(1000);
        fadeOutAnimation.setDuration(1000);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeInAnimation);
        view.setAnimation(animation);
    }


    private void popupMenuEntryAnimation(ConstraintLayout layout, PopupMenu popup) {
        // Layout changes to the row after this call are animated with a scale from 70% plus a
        // fade, using a fast-out-linear-in curve.
        TransitionManager.beginDelayedTransition(layout, new TransitionSet()
                .addTransition(new Scale(.7f))
                .addTransition(new Fade())
                .setInterpolator(new FastOutLinearInInterpolator()));

        popup.show();
    }

    /**
     * Caches the row's child views once per inflated layout, so binding does not search the view
     * tree again.
     */
    class FavouritesViewHolder extends RecyclerView.ViewHolder {
        private FontTextView addressName, address;
        private FontTextView option;
        private ConstraintLayout rootLay;
        private AppCompatImageView imageView;

        FavouritesViewHolder(View itemView) {
            super(itemView);
            rootLay = itemView.findViewById(R.id.rootlay);
            option = itemView.findViewById(R.id.options);
            addressName = itemView.findViewById(R.id.txt_address_name);
            address = itemView.findViewById(R.id.txt_address);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * As used in binding, whichPosition is always 3, eventWhich is 1 for edit or 2 for remove, and
     * position is the adapter index of the row.
     */
    public interface getFavIdData {
        public void getFavId(int whichPosition, int eventWhich, int position);
    }

    /**
     * Every tap increments clicks and posts a check after the interval. With a 200 ms interval,
     * taps at 0 and 150 ms give clicks 2 when the first check runs at 200 ms, which reports a
     * double tap and resets the count. The second check then runs at 350 ms, sees 0 and does
     * nothing. A lone tap reports a single tap.
     */
    public class DoubleClick implements View.OnClickListener {
        /**
         * Created with the constructing thread's Looper, so the delayed checks run on that thread.
         */
        private final Handler mHandler = new Handler();
        /**
         * Delay in milliseconds before taps are counted; the one-argument constructor uses 200.
         */
        private long DOUBLE_CLICK_INTERVAL = 200;
        private final DoubleClickListener doubleClickListener;

        private int clicks;
        private boolean isBusy = false;

        public DoubleClick(DoubleClickListener doubleClickListener, long doubleClickInterval) {
            this.doubleClickListener = doubleClickListener;
            DOUBLE_CLICK_INTERVAL = doubleClickInterval;
        }

        public DoubleClick(DoubleClickListener doubleClickListener) {
            this(doubleClickListener, 200);
        }

        @Override
        public void onClick(final View view) {
            if (!isBusy) {
                isBusy = true;
                clicks++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (clicks >= 2)
                            doubleClickListener.onDoubleClick(view);
                        if (clicks == 1)
                            doubleClickListener.onSingleClick(view);
                        clicks = 0;
                    }
                }, DOUBLE_CLICK_INTERVAL);
                isBusy = false;
            }
        }
    }

    public interface DoubleClickListener {
        public void onDoubleClick(View v);

        public void onSingleClick(View v);
    }

}
