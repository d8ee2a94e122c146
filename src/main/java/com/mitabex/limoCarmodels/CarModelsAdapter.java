/*
 * Shows car models from response.detail as fixed-width cells in a RecyclerView and keeps one of
 * them selected. The selected cell gets black text and its focus image, and every other cell gets
 * grey text and its unfocus image. An image value starting with "http" is loaded with Glide, and
 * any other value is read as a local file. Clicking an unselected cell moves the selection, tells
 * the ICarModelData listener and redraws every row. Clicking the selected cell again reports a
 * double click instead.
 */
package com.mitabex.limoCarmodels;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mitabex.R;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.data.apiData.CarModelsResponse;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.transitionseverywhere.TransitionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Adapter for the car-model strip. Exactly one row is selected at a time, tracked by
 * selectedPosition, which starts at the first row.
 */
public class CarModelsAdapter extends RecyclerView.Adapter<CarModelsAdapter.CarModelSelectedViewHolder> {
    private List<CarModelsResponse.CarModels> models;
    private int selectedPosition = 0;
    private ICarModelData carModelListener;
    private int maximumDisplayCount;
    private int recycleViewWidth;
    private String currency = "";
    private int farePricingType;

    /**
     * maximumDisplayCount must not be zero, because onCreateViewHolder divides by it.
     * response.detail must not be null, because its size is read at once.
     */
    CarModelsAdapter(CarModelsResponse response, int maximumDisplayCount, int recycleViewWidth,int pricing ,
                     CarModelsActivity context, ICarModelData carModelListener) {
        this.models = response.detail;
        this.maximumDisplayCount = maximumDisplayCount;

        // When there are more models than fit, the usable width shrinks by 20 dp converted to
        // pixels before it is split, so each cell gets a little narrower.
        if (models.size() > maximumDisplayCount) {
            this.recycleViewWidth = recycleViewWidth - TaxiUtil.getPixelsFromDp(context, 20.0F);
        } else {
            this.recycleViewWidth = recycleViewWidth;
        }

        this.carModelListener = carModelListener;
        // The session currency string is put in front of each fare exactly as stored, with no
        // space, so "$" and "12.50" give "$12.50".
        this.currency = SessionSave.getSession("Currency", context);
        this.farePricingType = pricing;
    }

    @NonNull
    @Override
    public CarModelSelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_model, parent, false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Integer division drops the remainder: a width of 1000 with 3 visible cells gives 333 px
        // each, and 1 px is left over.
        layoutParams.width = recycleViewWidth / maximumDisplayCount;
        itemView.setLayoutParams(layoutParams);
        return new CarModelSelectedViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CarModelSelectedViewHolder holder, int position) {
        // Starts a delayed transition on the cell root, so the colour, image and visibility
        // changes made below are animated rather than applied at once.
        TransitionManager.beginDelayedTransition(holder.rootView);

        if (selectedPosition == position) {
            holder.carName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.black));
            holder.carFare.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.black));
            // focus_image must be non-null, because startsWith is called on it directly.
            if (models.get(position).focus_image.startsWith("http")) {
                Glide.with(holder.itemView.getContext()).load(models.get(position).focus_image).crossFade().into(holder.carIcon);
            } else {
                // A value not starting with "http" is read as a local file path. If the file is
                // missing, the exception is printed and the icon is cleared.
                try {
                    // If the file exists but cannot be decoded, decodeStream returns null and the
                    // icon is cleared the same way as a missing file.
                    Bitmap b = BitmapFactory.decodeStream(new FileInputStream(new File(models.get(position).focus_image)));
                    holder.carIcon.setImageBitmap(b);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    holder.carIcon.setImageDrawable(null);
                }
            }
        } else {
            holder.carName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.grey_ligh_txt));
            holder.carFare.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.grey_ligh_txt));
            // Unselected cells follow the same http-or-file rule, using unfocus_image.
            if (models.get(position).unfocus_image.startsWith("http")) {
                Glide.with(holder.itemView.getContext()).load(models.get(position).unfocus_image).crossFade().into(holder.carIcon);
            } else {
                try {
                    Bitmap b = BitmapFactory.decodeStream(new FileInputStream(new File(models.get(position).unfocus_image)));
                    holder.carIcon.setImageBitmap(b);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    holder.carIcon.setImageDrawable(null);
                }
            }
        }

        holder.carName.setText(models.get(position).model_name);

        String carFare = models.get(position).approx_fare_amt;


        // The fare is hidden when it is exactly "0" or "0.00", or when the pricing type is 2,
        // whatever the amount. For example, "0.00" is hidden and "15" is shown as the currency
        // plus "15".
        if (!carFare.equalsIgnoreCase("0") &&
                !carFare.equalsIgnoreCase("0.00") && farePricingType!=2) {
            holder.carFare.setVisibility(View.VISIBLE);
            carFare = currency + models.get(position).approx_fare_amt;
            holder.carFare.setText(carFare);
        } else {
            // GONE takes the fare out of the layout, so the name is not followed by an empty gap.
            holder.carFare.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Both attach and detach overrides only call the superclass and add no behaviour.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull CarModelSelectedViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CarModelSelectedViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * The holder is an inner, non-static class, so its click listener can read and change the
     * adapter's selectedPosition and call notifyDataSetChanged.
     */
    class CarModelSelectedViewHolder extends RecyclerView.ViewHolder {
        private ImageView carIcon;
        private FontTextView carName;
        private FontTextView carFare;
        ViewGroup rootView;

        CarModelSelectedViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_car_model);
            carIcon = itemView.findViewById(R.id.car_icon);
            carName = itemView.findViewById(R.id.car_name);
            carFare = itemView.findViewById(R.id.car_fare);
            // getLayoutPosition gives the position the user sees now, even while an adapter update
            // is pending. The listener is told the new position before the full rebind recolours
            // the old and new cells.
            rootView.setOnClickListener(view -> {
                if (selectedPosition==getLayoutPosition()) {
                    // This passes the constant 1, not the clicked position.
                    carModelListener.onDoubleClickListener(1);
                }else {
                    selectedPosition = getLayoutPosition();
                    carModelListener.onCarModelSelection(selectedPosition);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The hosting screen implements this to learn about a new selection, or a repeated tap on the
     * current one.
     */
    public interface ICarModelData {
        void onDoubleClickListener(int selectedPosition);
        void onCarModelSelection(int selectedPosition);
    }
}
