/*
 * Full-screen browser of car models. onCreate marks the page as shown, decodes the model_details
 * JSON from the session into CarModel objects with Gson, and feeds them to a horizontal
 * RecyclerView through the inner ModelAdapter. Each item binds a name, a description, a capacity
 * line and the car image. Back closes the screen with the browse slide animations.
 */
package com.mitabex.ModelsBrowsePage;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitabex.R;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.threadPool.CarModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the car models kept in the session (model_details, saved by the core config) one per
 * page. Once shown, the home screen stops opening it on its own (model_browse_page_shown).
 */
public class BrowseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_browse_models);
        // The flag is written first, so the page counts as shown even when the model list turns
        // out to be empty.
        SessionSave.saveSession(TaxiUtil.MODEL_BROWSE_PAGE_SHOWN, "1", this);

        // The anonymous TypeToken subclass keeps the generic ArrayList<CarModel> type for Gson. An
        // empty or missing session value makes fromJson return null, which the next line handles.
        List<CarModel> models = new Gson().fromJson(SessionSave.getSession("model_details", this),
                new TypeToken<ArrayList<CarModel>>() {
                }.getType());
        if (models == null) models = new ArrayList<>();

        ((FontTextView) findViewById(R.id.txt_browse_title)).setText(NC.getString(R.string.browse_models));
        // With no models, the empty message shows and the list has zero items.
        findViewById(R.id.txt_browse_empty).setVisibility(models.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_browse_close).setOnClickListener(v -> onBackPressed());
        RecyclerView modelsRv = findViewById(R.id.rv_browse_models);
        modelsRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        modelsRv.setAdapter(new ModelAdapter(models));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide animations replace the default ones of the
        // finishing activity.
        overridePendingTransition(R.anim.browse_slide_up, R.anim.browse_slide_down);
    }

    private class ModelAdapter extends RecyclerView.Adapter<ModelAdapter.ModelHolder> {
        /**
         * Held as given, not copied; getItemCount and onBindViewHolder read it by position.
         */
        private final List<CarModel> models;

        ModelAdapter(List<CarModel> models) {
            this.models = models;
        }

        class ModelHolder extends RecyclerView.ViewHolder {
            ImageView image;
            FontTextView name, description, size;

            ModelHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.iv_browse_model);
                name = itemView.findViewById(R.id.txt_browse_model_name);
                description = itemView.findViewById(R.id.txt_browse_model_desc);
                size = itemView.findViewById(R.id.txt_browse_model_size);
            }
        }

        @NonNull
        @Override
        public ModelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item itself; parent still
            // supplies the layout params.
            return new ModelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browse_model, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ModelHolder holder, int position) {
            CarModel model = models.get(position);
            holder.name.setText(model.model_name);
            holder.description.setText(model.description);
            // Example: model_size 4 and maximum_luggage 2 give "<max> 4 <passenger>, 2
            // <luggages>".
            holder.size.setText(NC.getString(R.string.max) + " " + model.model_size + " " + NC.getString(R.string.passenger)
                    + ", " + model.maximum_luggage + " " + NC.getString(R.string.luggages));
            // The core config keeps the downloaded image as a local file; a web address is loaded.
            if (model.carImage == null) return;
            // Any value starting with "http", https included, goes to Glide. Anything else is
            // decoded as a file path, and a file that cannot be decoded gives a null bitmap, which
            // clears the image.
            if (model.carImage.startsWith("http"))
                Glide.with(holder.itemView.getContext()).load(model.carImage).into(holder.image);
            else
                holder.image.setImageBitmap(BitmapFactory.decodeFile(model.carImage));
        }

        @Override
        public int getItemCount() {
            return models.size();
        }
    }
}
