/*
 * Shows a passenger's saved favourite places (one home slot, one work slot and a list of other
 * places) and adds, edits and deletes them through JSON API calls. Each add, edit or delete that
 * returns status 1 reloads the whole list through getList. getList clears the stored home, work
 * and other ids before GetFavList refills them from the response, and addEditPlace reads those ids
 * to choose between add and edit requests. Places are chosen in PlacePickerActivity and come back
 * in onActivityResult: home and work are saved at once, while other places open an inline form
 * whose Save button calls addEditPlace. List rows report edit or delete taps through getFavId,
 * which records the row's id, type name and position for the later save.
 */
package com.mitabex.Favourites;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.mitabex.PlacePickerActivity;
import com.mitabex.R;
import com.mitabex.Widgets.FontButton;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.Widgets.MovableFloatingActionButton;
import com.mitabex.data.FavList;
import com.mitabex.features.CToast;
import com.mitabex.interfaces.APIResult;
import com.mitabex.service.APIService_Retrofit_JSON;
import com.mitabex.service.APIService_Retrofit_JSON_NoProgress;
import com.mitabex.util.CL;
import com.mitabex.util.NC;
import com.mitabex.util.NetworkStatus;
import com.mitabex.util.SessionSave;
import com.mitabex.util.ShowToast;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.TransitionHelper;
import com.mitabex.util.Utility;
import com.transitionseverywhere.ChangeText;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its own views and as the adapter's callback, so taps on list rows
 * come back to getFavId with a position into arrayList.
 */
public class FavouriteActivity extends AppCompatActivity implements View.OnClickListener, FavouritesAdapter.getFavIdData {

    /**
     * Holds every entry of the last successful list response in response order, home and work
     * entries included. The positions passed to getFavId and stored in editPosition index into it.
     * It is cleared at the start of each successful list result.
     */
    private ArrayList<FavList> arrayList = new ArrayList<>();
    private ImageView btnBack;
    private FontButton btnSave;
    /**
     * Server ids of the saved home place, the saved work place and the other place being edited.
     * An empty string means none, which makes addEditPlace send an add request instead of an edit.
     * getList clears all three before each reload.
     */
    private String homeFavId = "", workFavId = "", otherFavId = "";
    /**
     * A non-empty favLocationType holds the type name of the row opened for editing and marks the
     * inline form as being in edit mode. favouritePlace, favLatitude and favLongitude keep the
     * last picked place, which the Save button sends.
     */
    private String favouriteId = "", favouritePlace = "", favLocationType = "", favLatitude = "", favLongitude = "";
    /**
     * Each is 0 or 1, converted from the picker's boolean extras and sent as is_airport and
     * is_airport_type.
     */
    private int isAirport = 0, isAirportType = 0;
    private EditText edtName, edtAddress;
    /**
     * Start location taken from the launching intent. It may be null, in which case the picker
     * gets an empty location string.
     */
    private LatLng latLng;
    /**
     * Index into arrayList of the row last opened for editing. It is set only in getFavId.
     */
    private int editPosition = 0;
    private RecyclerView recyclerView;
    private FavouritesAdapter adapter;
    private FontTextView txtHome, txtWork, txtTitle, txtWorkAddress, txtHomeAddress, fav_label,
            txtAddOtherFav, fav_other_label;
    private int favLocationTypeId;
    private LinearLayout layoutAnimation, layMain, layTitle, layAdd, layoutFabAnimation,
            layWork, layHome;
    private TextInputLayout textInputLayoutAddress, name_txt;
    private AppCompatImageView homeDeleteBtn, workDeleteBtn;
    private MovableFloatingActionButton floatingActionButton;
    /**
     * Progress dialog of the list request. Each showDialog call replaces it, so closeDialog
     * dismisses only the latest one.
     */
    private Dialog mDialog;

    /**
     * Puts the location under the "location" extra even when it is null, so the extras bundle that
     * initialize requires always exists. On Lollipop or later, when a shared element is given,
     * that element is passed under the toolbar-title transition name so the title can animate
     * between screens. Otherwise the activity is started plainly.
     */
    public static void startActivity(Activity context, LatLng latLng, View sharedElement) {
        Intent starter = new Intent(context, FavouriteActivity.class);
        starter.putExtra("location", latLng);
        if (TaxiUtil.isLollipopHigher() && sharedElement != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    context, TransitionHelper.createSafeTransitionParticipants(context, false,
                            new Pair<>(sharedElement, context.getString(R.string.trans_tool_bar_title))));
            context.startActivity(starter, options.toBundle());
        } else {
            context.startActivity(starter);
        }
    }

    /**
     * Sets up window animations and the layout, looks up the views and attaches click listeners.
     * initialize runs last because it sets texts on these views and starts the list request, whose
     * result writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaxiUtil.setupWindowAnimations(getWindow(), this);
        setContentView(R.layout.activity_favourite);

        layoutAnimation = findViewById(R.id.layoutAnimation);
        layoutFabAnimation = findViewById(R.id.fab_layout);
        btnBack = findViewById(R.id.back_click);
        btnSave = findViewById(R.id.fav_save);
        edtName = findViewById(R.id.edt_name);
        edtAddress = findViewById(R.id.edt_address);
        // A tap on the address field opens the place picker through onClick rather than relying on
        // typed text.
        edtAddress.setOnClickListener(this);
        layTitle = findViewById(R.id.title_lay);

        floatingActionButton = findViewById(R.id.fab_add_fav);
        floatingActionButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.recycler_fav_other);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        txtAddOtherFav = findViewById(R.id.txt_add_other_fav);
        txtAddOtherFav.setOnClickListener(this);

        textInputLayoutAddress = findViewById(R.id.address_txt);
        textInputLayoutAddress.setOnClickListener(this);
        name_txt = findViewById(R.id.name_txt);

        layMain = findViewById(R.id.main_lay);
        layAdd = findViewById(R.id.add_fav_lay);

        layHome = findViewById(R.id.lay_home);
        layHome.setOnClickListener(this);
        txtTitle = findViewById(R.id.txt_title);
        txtHome = findViewById(R.id.txt_home_title);
        txtHomeAddress = findViewById(R.id.txt_home_address);
        homeDeleteBtn = findViewById(R.id.img_home_delete);
        homeDeleteBtn.setOnClickListener(this);
        layWork = findViewById(R.id.lay_work);
        layWork.setOnClickListener(this);
        txtWork = findViewById(R.id.txt_work_title);
        txtWorkAddress = findViewById(R.id.txt_work_address);
        fav_other_label = findViewById(R.id.fav_other_label);
        fav_label = findViewById(R.id.fav_label);
        workDeleteBtn = findViewById(R.id.img_work_delete);
        workDeleteBtn.setOnClickListener(this);

        initialize();
    }

    /**
     * Sets the localized texts through NC, reads the start location, wires the name watcher that
     * controls Save, and finally requests the list.
     */
    private void initialize() {
        txtTitle.setText(NC.getString(R.string.fav_places));
        txtHome.setText(NC.getString(R.string.add_home));
        txtWork.setText(NC.getString(R.string.add_work));
        fav_other_label.setText(NC.getString(R.string.fav_other_places));
        fav_label.setText(NC.getString(R.string.menu_favourites));
        btnSave.setText(NC.getString(R.string.save));
        textInputLayoutAddress.setHint(NC.getString(R.string.address));
        name_txt.setHint(NC.getString(R.string.name_txt));

        // The activity must be started with extras, or requireNonNull throws. The "location" extra
        // may be null (no current location yet); the picker is then opened without one.
        if (getIntent() != null)
            latLng = Objects.requireNonNull(getIntent().getExtras()).getParcelable("location");

        edtName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every change to the name field, including the setText calls in setLayAddFav.
            // Save is therefore enabled with the gradient background only while the name is
            // non-empty, and disabled in grey when it is empty.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edtName.getText().length() == 0) {
                    btnSave.setEnabled(false);
                    btnSave.setBackgroundColor(CL.getColor(FavouriteActivity.this, R.color.md_grey_500));
                } else {
                    btnSave.setEnabled(true);
                    changeViewBackground(btnSave);
                }
            }
        });
        getList();
    }

    /**
     * Shows a non-cancelable progress dialog only when NetworkStatus reports the device online.
     * Offline, no dialog appears. Any error is printed and swallowed.
     */
    public void showDialog() {
        try {
            if (NetworkStatus.isOnline(this)) {
                View inflate = View.inflate(this, R.layout.progress_bar, null);
                mDialog = new Dialog(this, R.style.dialogwinddow);
                mDialog.setContentView(inflate);
                mDialog.setCancelable(false);
                mDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog exists or it is already hidden. Any error is printed and
     * swallowed.
     */
    public void closeDialog() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * beginDelayedTransition must come before the visibility change so the change is captured and
     * the form fades out instead of vanishing at once.
     */
    private void makeAnimateAddFavView() {
        TransitionSet set = new TransitionSet()
                .addTransition(new Fade())
                .setInterpolator(new LinearOutSlowInInterpolator());

        TransitionManager.beginDelayedTransition(layAdd, set);
        layAdd.setVisibility(View.GONE);
    }

    /**
     * Back first closes the add/edit form if it is open. Only when the form is already hidden does
     * the activity finish through the default handling.
     */
    @Override
    public void onBackPressed() {
        if (!isAddLayVisible()) {
            super.onBackPressed();
        }
    }

    /**
     * Besides testing visibility, this closes the form when it is open: it shows the main list and
     * the add button again, restores the title and fades the form out. It returns true only when
     * it closed the form, which is how onBackPressed knows back was consumed.
     */
    private boolean isAddLayVisible() {
        if (layAdd.getVisibility() == View.VISIBLE) {
            layMain.setVisibility(View.VISIBLE);
            floatingActionButton.setVisibility(View.VISIBLE);
            titleChangeAnimation(NC.getString(R.string.fav_places));
            makeAnimateAddFavView();
            return true;
        }
        return false;
    }

    /**
     * The ChangeText transition is started before setText so that the old title fades out and the
     * new one fades in.
     */
    private void titleChangeAnimation(String title) {
        TransitionManager.beginDelayedTransition(layTitle, new ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN));
        txtTitle.setText(title);
    }

    /**
     * Switches to the inline form, hiding the main list and the add button, and stores the picked
     * place, coordinates and airport flags in fields for the Save button. The favouriteId argument
     * fills the name field and, when type is 2, the title. For example, type 2 with "Gym" shows
     * the edit string, a space, then "Gym", while type 1 shows the favourite places title.
     */
    private void setLayAddFav(int type, String favouriteId, String favouritePlace, String favLatitude, String favLongitude, int is_airport, int is_airportTypeBased) {
        layMain.setVisibility(View.GONE);
        floatingActionButton.setVisibility(View.GONE);
        layAdd.setVisibility(View.VISIBLE);
        edtAddress.setText(favouritePlace);
        this.favLatitude = favLatitude;
        this.favLongitude = favLongitude;
        this.favouritePlace = favouritePlace;
        isAirport = is_airport;
        isAirportType = is_airportTypeBased;
        // setText fires the name TextWatcher, so Save's enabled state follows this value. In add
        // mode the name is empty, which leaves Save disabled until the user types.
        edtName.setText(favouriteId);
        if (type == 2)
            titleChangeAnimation(NC.getString(R.string.edit) + " " + favouriteId);
        else
            titleChangeAnimation(NC.getString(R.string.fav_places));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_click:
                onBackPressed();
                break;

            case R.id.edt_address:
                // Re-picking the address keeps favLocationType and otherFavId, so an open edit
                // stays an edit.
                PlacePickerActivity.startActivity(this, pickerLocation(), TaxiUtil.FAV_OTHER, TaxiUtil.FROM_FAV_SCREEN);
                break;

            case R.id.lay_home:
                // Home and work open the picker with their own slot constants. onActivityResult
                // saves them straight away without going through the form.
                PlacePickerActivity.startActivity(this, pickerLocation(), TaxiUtil.FAV_HOME, TaxiUtil.FROM_FAV_SCREEN);
                break;

            case R.id.lay_work:
                PlacePickerActivity.startActivity(this, pickerLocation(), TaxiUtil.FAV_WORK, TaxiUtil.FROM_FAV_SCREEN);
                break;

            case R.id.txt_add_other_fav:
                // Clears the edit state the same way as the add button below, for the text link.
                favLocationType = otherFavId = "";
                PlacePickerActivity.startActivity(this, pickerLocation(), TaxiUtil.FAV_OTHER, TaxiUtil.FROM_FAV_SCREEN);
                break;

            // This clears favLocationType and otherFavId so the picked place opens the form in add
            // mode, and is saved as a new place, rather than editing a row opened earlier.
            case R.id.fab_add_fav:
                favLocationType = otherFavId = "";
                PlacePickerActivity.startActivity(this, pickerLocation(), TaxiUtil.FAV_OTHER, TaxiUtil.FROM_FAV_SCREEN);
                break;

            case R.id.fav_save:
                // Saves the form as an "other" place. otherFavId decides add versus edit inside
                // addEditPlace, the trimmed name becomes the place's type name, and the place,
                // coordinates and airport flags come from the fields set by setLayAddFav.
                addEditPlace(otherFavId, SessionSave.getSession("Id", this),
                        favouritePlace, edtName.getText().toString().trim(), 3,
                        favLatitude, favLongitude, isAirport, isAirportType);
                break;

            case R.id.img_home_delete:
                // Asks for confirmation and then deletes by homeFavId. The home delete icon is
                // made visible only in setHomeWorkViews case 1, which also stores that id.
                Utility.showAlert(this, 0, NC.getString(R.string.message), NC.getString(R.string.delete_fav), NC.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                deleteClick(homeFavId);
                            }
                        }, NC.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }, true, 0);
                break;

            case R.id.img_work_delete:
                // Same confirmation flow as home, using workFavId.
                Utility.showAlert(this, 0, NC.getString(R.string.message), NC.getString(R.string.delete_fav), NC.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                deleteClick(workFavId);
                            }
                        }, NC.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }, true, 0);
                break;
        }
    }

    /**
     * Formats the start location as "lat,lng". For example, 12.5 and 77.25 give "12.5,77.25". With
     * no location it returns an empty string.
     */
    private String pickerLocation() {
        return latLng == null ? "" : latLng.latitude + "," + latLng.longitude;
    }

    /**
     * Handles only successful picker results that carry data, so a cancelled picker leaves the
     * screen unchanged. The type extra picks the path: 1 and 2 save home or work at once with the
     * resource string as the type name, and 3 opens the inline form. Any other type does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            LatLng latLng = data.getParcelableExtra("location");
            int type = data.getIntExtra("type", 0);
            data.getStringExtra("address");
            String formatted_address = data.getStringExtra("formatted_add");
            // The boolean airport extras become 1 or 0, and a missing extra counts as false.
            int is_airport = data.getBooleanExtra("isAirport", false) ? 1 : 0;
            int is_airportType = data.getBooleanExtra("isAirportType", false) ? 1 : 0;

            switch (type) {
                case 1:
                    // homeFavId, set by the last list load, decides inside addEditPlace whether
                    // this sends an add or an edit.
                    addEditPlace(homeFavId, SessionSave.getSession("Id", this),
                            formatted_address, getString(R.string.home), 1,
                            String.valueOf(latLng.latitude), String.valueOf(latLng.longitude),
                            is_airport, is_airportType);
                    break;

                case 2:
                    addEditPlace(workFavId, SessionSave.getSession("Id", this),
                            formatted_address, getString(R.string.work), 2,
                            String.valueOf(latLng.latitude), String.valueOf(latLng.longitude),
                            is_airport, is_airportType);
                    break;

                case 3:
                    // Refreshes Save's state for the current name before the form opens.
                    // setLayAddFav then sets the name again, and the watcher updates the button
                    // once more.
                    if (edtName.getText().length() == 0) {
                        btnSave.setEnabled(false);
                        btnSave.setBackgroundColor(CL.getColor(this, R.color.md_grey_500));
                    } else {
                        btnSave.setEnabled(true);
                        changeViewBackground(btnSave);
                    }

                    // An empty favLocationType means the form was opened for a new place, so the
                    // name starts empty. Otherwise the edited row's type name is kept and the
                    // title reads as an edit.
                    if (favLocationType.isEmpty())
                        setLayAddFav(1, favLocationType, formatted_address,
                                String.valueOf(latLng.latitude), String.valueOf(latLng.longitude),
                                is_airport, is_airportType);
                    else
                        setLayAddFav(2, favLocationType, formatted_address,
                                String.valueOf(latLng.latitude), String.valueOf(latLng.longitude),
                                is_airport, is_airportType);
                    break;
            }
        }
    }

    /**
     * locationTypeId chooses the slot: 1 home, 3 other, and any other value is treated as work.
     * When the slot's stored id is empty the request adds a favourite. Otherwise it edits the
     * favourite with p_favourite_id. On success AddFavPlace reloads the whole list.
     */
    private void addEditPlace(String favouriteId, String passengerId, String formatted_address, String locationType, int locationTypeId, String latitude, String longitude, int is_airport, int is_airportType) {
        // Every branch sends the passenger id, place, type name, type id, coordinates and airport
        // flags under the keys shown, such as p_fav_longtitute. Edit requests also send
        // p_favourite_id.
        JSONObject jsonObject = new JSONObject();
        if (locationTypeId == 3)
            try {
                // For type 3, whether this is an add or an edit depends on the otherFavId field,
                // not the favouriteId argument. The field is cleared on every list reload and on
                // each new add, and set again only when a row is opened for edit.
                if (otherFavId.isEmpty()) {
                    jsonObject.put("passenger_id", passengerId);
                    jsonObject.put("p_favourite_place", formatted_address);
                    jsonObject.put("p_fav_locationtype", locationType);
                    jsonObject.put("p_fav_locationtype_id", locationTypeId);
                    jsonObject.put("p_fav_latitude", latitude);
                    jsonObject.put("p_fav_longtitute", longitude);
                    jsonObject.put("is_airport", is_airport);
                    jsonObject.put("is_airport_type", is_airportType);

                    new AddFavPlace("type=add_favourite", jsonObject);
                } else {
                    // Editing an "other" place reads the id and type id from arrayList at
                    // editPosition, and the address and name from the form fields, not from the
                    // arguments. editPosition is set only in getFavId, so the edit refers to
                    // the row last opened for editing.
                    jsonObject.put("p_favourite_id", arrayList.get(editPosition).getFavouriteId());
                    jsonObject.put("passenger_id", passengerId);
                    jsonObject.put("p_favourite_place", edtAddress.getText().toString().trim());
                    jsonObject.put("p_fav_locationtype", edtName.getText().toString().trim());
                    jsonObject.put("p_fav_locationtype_id", arrayList.get(editPosition).getPlaceTypeId());
                    jsonObject.put("p_fav_latitude", latitude);
                    jsonObject.put("p_fav_longtitute", longitude);
                    jsonObject.put("is_airport", isAirport);
                    jsonObject.put("is_airport_type", is_airportType);

                    new AddFavPlace("type=edit_favourite", jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        else if (locationTypeId == 1) {
            try {
                // The homeFavId field chooses add versus edit, and the edit sends the favouriteId
                // argument, which onActivityResult passes in as homeFavId. For example, if the
                // last list had a type-1 entry with id 42, picking a new home sends edit_favourite
                // with p_favourite_id 42. After that entry is deleted and the list reloads, the
                // next pick sends add_favourite.
                if (homeFavId.isEmpty()) {
                    jsonObject.put("passenger_id", passengerId);
                    jsonObject.put("p_favourite_place", formatted_address);
                    jsonObject.put("p_fav_locationtype", locationType);
                    jsonObject.put("p_fav_locationtype_id", locationTypeId);
                    jsonObject.put("p_fav_latitude", latitude);
                    jsonObject.put("p_fav_longtitute", longitude);
                    jsonObject.put("is_airport", is_airport);
                    jsonObject.put("is_airport_type", is_airportType);

                    new AddFavPlace("type=add_favourite", jsonObject);
                } else {
                    jsonObject.put("p_favourite_id", favouriteId);
                    jsonObject.put("passenger_id", passengerId);
                    jsonObject.put("p_favourite_place", formatted_address);
                    jsonObject.put("p_fav_locationtype", locationType);
                    jsonObject.put("p_fav_locationtype_id", locationTypeId);
                    jsonObject.put("p_fav_latitude", latitude);
                    jsonObject.put("p_fav_longtitute", longitude);
                    jsonObject.put("is_airport", is_airport);
                    jsonObject.put("is_airport_type", is_airportType);

                    new AddFavPlace("type=edit_favourite", jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Work mirrors home, with workFavId choosing between add and edit.
                if (workFavId.isEmpty()) {
                    jsonObject.put("passenger_id", passengerId);
                    jsonObject.put("p_favourite_place", formatted_address);
                    jsonObject.put("p_fav_locationtype", locationType);
                    jsonObject.put("p_fav_locationtype_id", locationTypeId);
                    jsonObject.put("p_fav_latitude", latitude);
                    jsonObject.put("p_fav_longtitute", longitude);
                    jsonObject.put("is_airport", is_airport);
                    jsonObject.put("is_airport_type", is_airportType);

                    new AddFavPlace("type=add_favourite", jsonObject);
                } else {
                    jsonObject.put("p_favourite_id", favouriteId);
                    jsonObject.put("passenger_id", passengerId);
                    jsonObject.put("p_favourite_place", formatted_address);
                    jsonObject.put("p_fav_locationtype", locationType);
                    jsonObject.put("p_fav_locationtype_id", locationTypeId);
                    jsonObject.put("p_fav_latitude", latitude);
                    jsonObject.put("p_fav_longtitute", longitude);
                    jsonObject.put("is_airport", is_airport);
                    jsonObject.put("is_airport_type", is_airportType);

                    new AddFavPlace("type=edit_favourite", jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears every slot id so the next list result can set only the ones present in it. Without
     * this, a deleted home or work place would keep its old id, and later saves would send edits
     * for it.
     */
    private void resetIds() {
        homeFavId = "";
        workFavId = "";
        otherFavId = "";
    }

    /**
     * Ids are cleared and the request sent only when online. Offline, nothing is requested, only a
     * log line is written, and the current views stay as they are.
     */
    private void getList() {
        try {
            if (TaxiUtil.isOnline(this)) {
                resetIds();
                new GetFavList("type=get_favourite_list");
            } else {
                Log.d("alert", "show alert from broadcasr receiver");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * eventWhich 1 opens the form to edit the row at currentPosition, and 2 asks to delete that
     * row. Other values, and whichPosition, are ignored.
     */
    @Override
    public void getFavId(int whichPosition, int eventWhich, int currentPosition) {
        if (eventWhich == 1) {   //   Callback Update or Edit ------------------------>
            // Setting favLocationType and otherFavId marks edit mode. onActivityResult keeps that
            // mode if the address is re-picked, and addEditPlace then sends edit_favourite with
            // this row's id.
            favLocationType = arrayList.get(currentPosition).getfavLoctionType();
            setLayAddFav(2, arrayList.get(currentPosition).getfavLoctionType(),
                    arrayList.get(currentPosition).getfavouritePlace(),
                    arrayList.get(currentPosition).getfavLatitude(),
                    arrayList.get(currentPosition).getfavLongitute(),
                    arrayList.get(currentPosition).getIsAirport(),
                    arrayList.get(currentPosition).getIsAirportTypeBased());
            otherFavId = arrayList.get(currentPosition).getFavouriteId();
            editPosition = currentPosition;
        } else if (eventWhich == 2) {   //   Callback delete ------------------------>
            Utility.showAlert(this, 0, NC.getString(R.string.message), NC.getString(R.string.delete_fav), NC.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The row is read from arrayList when OK is tapped, not when the
                            // dialog opens, so currentPosition indexes whatever list is current at
                            // that moment.
                            deleteClick(arrayList.get(currentPosition).getFavouriteId());
                        }
                    }, NC.getString(R.string.cancel), (dialog, which) -> dialog.cancel(), true, 0);
        }
    }

    //  Delete fav address ApI call ------------------------->
    public void deleteClick(String favouriteId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("passenger_id", "" + SessionSave.getSession("Id", this));
            jsonObject.put("p_favourite_id", favouriteId);
            new DelFavPlace("type=delete_favourite", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the home and work rows by case. Cases 1 and 2 fill a slot and store its id, case 3
     * resets only the slots left without an id after a load, and case 4 resets both and hides the
     * other-places list.
     */
    private void setHomeWorkViews(int position, String favId, String address) {
        switch (position) {
            case 1: //  Set Home TextView
                homeFavId = favId;
                txtHome.setText(NC.getString(R.string.home));
                txtHomeAddress.setText(address);
                txtHomeAddress.setVisibility(View.VISIBLE);
                homeDeleteBtn.setVisibility(View.VISIBLE);
                break;

            case 2: //  Set Work TextView
                workFavId = favId;
                txtWork.setText(NC.getString(R.string.work));
                txtWorkAddress.setText(address);
                txtWorkAddress.setVisibility(View.VISIBLE);
                workDeleteBtn.setVisibility(View.VISIBLE);
                break;

            case 3: //  Reset Home-Work TextViews that have no favourite saved
                // Relies on resetIds having run before the request. For example, a response with
                // only a type-1 entry leaves workFavId empty, so the work row goes back to its add
                // text while home keeps its address.
                if (homeFavId.isEmpty()) {
                    txtHome.setText(NC.getString(R.string.add_home));
                    homeDeleteBtn.setVisibility(View.GONE);
                    txtHomeAddress.setVisibility(View.GONE);
                }
                if (workFavId.isEmpty()) {
                    txtWork.setText(NC.getString(R.string.add_work));
                    workDeleteBtn.setVisibility(View.GONE);
                    txtWorkAddress.setVisibility(View.GONE);
                }
                break;

            case 4: //  If Api detail status is zero then recyclerview will be gone, Home-Work will be reset
                txtHome.setText(NC.getString(R.string.add_home));
                homeDeleteBtn.setVisibility(View.GONE);
                txtHomeAddress.setVisibility(View.GONE);

                recyclerView.setVisibility(View.GONE);

                txtWork.setText(NC.getString(R.string.add_work));
                workDeleteBtn.setVisibility(View.GONE);
                txtWorkAddress.setVisibility(View.GONE);

                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches this activity from TransitionHelper before the usual teardown.
        TransitionHelper.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }

    /**
     * Sets the bottom-to-top controller first. notifyDataSetChanged then makes the rows lay out
     * again, so scheduleLayoutAnimation has children to animate. The adapter must already be set,
     * because getAdapter is dereferenced.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_bottom_top);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Applies the same bottom-to-top animation to a plain LinearLayout. It plays on the layout's
     * next layout pass, so no data refresh is needed.
     */
    private void layoutAnimation(final LinearLayout linearLayout) {
        final Context context = linearLayout.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_bottom_top);
        linearLayout.setLayoutAnimation(controller);
        linearLayout.scheduleLayoutAnimation();
    }

    /**
     * Sends an add or edit request as soon as it is constructed, with url holding the request type
     * such as type=add_favourite. On status 1 it reloads the whole list; otherwise it shows the
     * server message in an alert.
     */
    private class AddFavPlace implements APIResult {
        private String Message;

        public AddFavPlace(String url, JSONObject jsonObject) {
            new APIService_Retrofit_JSON(FavouriteActivity.this, this, jsonObject, false).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            if (isSuccess) {
                try {
                    JSONObject object = new JSONObject(result);
                    // message is read before status is checked. A response without it throws
                    // JSONException, which is only printed, so there is neither a reload nor an
                    // alert.
                    Message = object.getString("message");

                    if (object.getInt("status") == 1) {
                        getList();
                    } else {
                        Utility.alert_view(FavouriteActivity.this, "" + NC.getString(R.string.message),
                                "" + Message, "" + NC.getString(R.string.ok), "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // runOnUiThread posts the toast to the main thread, or runs it at once if the
                // callback is already on that thread.
                runOnUiThread(() -> CToast.ShowToast(FavouriteActivity.this,
                        NC.getString(R.string.server_con_error)));
            }
        }
    }

    /**
     * Shows the progress dialog through showDialog and sends the list request with the passenger
     * id. Its result rebuilds the home and work rows and the other-places adapter.
     */
    private class GetFavList implements APIResult {

        GetFavList(String type) {
            showDialog();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("passenger_id", SessionSave.getSession("Id", FavouriteActivity.this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new APIService_Retrofit_JSON_NoProgress(FavouriteActivity.this, this, jsonObject, false).execute(type);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            // Closes the add/edit form, if it is open, before the response is handled. After any
            // reload the list screen is back in front and editPosition is not used until a row
            // is picked again.
            isAddLayVisible();
            if (isSuccess) {
                try {
                    // The dialog is closed before parsing, and again in the catch, so it does not
                    // stay up on bad responses.
                    closeDialog();
                    JSONObject object = new JSONObject(result);
                    // The list is cleared before the status is checked, so a status other than 1
                    // leaves it empty.
                    arrayList.clear();

                    if (object.getInt("status") == 1) {
                        JSONArray locationArr = object.getJSONArray("detail");

                        for (int i = 0, size = locationArr.length(); i < size; i++) {
                            // Type ids are compared as strings: "1" fills home and "2" fills work,
                            // and a later entry of the same type overwrites an earlier one. Every
                            // entry, home and work included, is also added to arrayList below.
                            if (locationArr.getJSONObject(i).getString("fav_loction_type_id").equalsIgnoreCase("1"))
                                setHomeWorkViews(1, locationArr.getJSONObject(i).getString("p_favourite_id"),
                                        locationArr.getJSONObject(i).getString("p_favourite_place"));
                            else if (locationArr.getJSONObject(i).getString("fav_loction_type_id").equalsIgnoreCase("2"))
                                setHomeWorkViews(2, locationArr.getJSONObject(i).getString("p_favourite_id"),
                                        locationArr.getJSONObject(i).getString("p_favourite_place"));

                            // is_airport must be present because it is read with getInt, while a
                            // missing is_airport_type becomes 0 through optInt. Any missing
                            // required key throws, which stops the loop and skips the adapter
                            // rebuild.
                            FavList item = new FavList(
                                    locationArr.getJSONObject(i).getString("p_favourite_id"),
                                    locationArr.getJSONObject(i).getString("p_favourite_place"),
                                    locationArr.getJSONObject(i).getString("p_fav_latitude"),
                                    locationArr.getJSONObject(i).getString("p_fav_longtitute"),
                                    locationArr.getJSONObject(i).getString("fav_loction_type"),
                                    locationArr.getJSONObject(i).getString("fav_loction_type_id"),
                                    locationArr.getJSONObject(i).getInt("is_airport"),
                                    locationArr.getJSONObject(i).optInt("is_airport_type"));
                            arrayList.add(item);
                        }
                        // After the loop, the slots this response did not set go back to their add
                        // state.
                        setHomeWorkViews(3, "", "");
                        // A new adapter is built on every load, over the same arrayList instance.
                        adapter = new FavouritesAdapter(arrayList, FavouriteActivity.this, FavouriteActivity.this);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);

                        runLayoutAnimation(recyclerView);
                        layoutAnimation(layoutAnimation);
                    } else if (object.getInt("status") == 0)
                        setHomeWorkViews(4, "", "");
                    else
                        ShowToast.center(FavouriteActivity.this, object.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    closeDialog();
                }
            } else {
                closeDialog();
                runOnUiThread(() -> CToast.ShowToast(FavouriteActivity.this,
                        getString(R.string.server_con_error)));
            }
            // Runs after every result, success or failure, so the add button's container animates
            // in after each load.
            layoutAnimation(layoutFabAnimation);
        }
    }

    /**
     * Sends the delete as soon as it is constructed. On status 1 it reloads the list; otherwise it
     * shows the server message as a centered toast.
     */
    private class DelFavPlace implements APIResult {
        private String Message;

        DelFavPlace(String url, JSONObject jsonObject) {
            new APIService_Retrofit_JSON(FavouriteActivity.this, this, jsonObject, false).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            if (isSuccess) {
                try {
                    JSONObject object = new JSONObject(result);
                    Message = object.getString("message");

                    if (object.getInt("status") == 1) {
                        getList();
                    } else {
                        ShowToast.center(FavouriteActivity.this, Message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                runOnUiThread(() -> CToast.ShowToast(FavouriteActivity.this,
                        getString(R.string.server_con_error)));
            }
        }
    }

    /**
     * Gives Save its enabled look: a left-to-right gradient from btn_gradient_1 to btn_gradient_2
     * with a white ripple. Both branches here make the same call, and the version check that
     * changes the result is inside getAdaptiveRippleDrawable.
     */
    private void changeViewBackground(FontButton fontButton) {
        int startColor = CL.getColor(this, R.color.btn_gradient_1);
        int endColor = CL.getColor(this, R.color.btn_gradient_2);
        int rippleColor = CL.getColor(this, R.color.white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fontButton.setBackground(getAdaptiveRippleDrawable(startColor, endColor, rippleColor));
        } else {
            fontButton.setBackground(getAdaptiveRippleDrawable(startColor, endColor, rippleColor));
        }
    }

    /**
     * On Lollipop and later, returns a ripple over a normalColor-to-pressedColor gradient with
     * 10-pixel corners, kept inside the mask from getRippleMask. Earlier versions get flat colours
     * instead: pressedColor when pressed, focused or activated, and normalColor otherwise.
     */
    public static Drawable getAdaptiveRippleDrawable(int normalColor, int pressedColor, int rippleColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{normalColor, pressedColor});
            shape.setCornerRadius(10);
            return new RippleDrawable(ColorStateList.valueOf(rippleColor), shape, getRippleMask(rippleColor));
        } else {
            return getStateListDrawable(normalColor, pressedColor);
        }
    }

    private static Drawable getRippleMask(int color) {
        // RoundRectShape takes eight radii, an x and a y value for each of the four corners.
        // Filling all eight with 3 rounds every corner by 3 pixels, and the null inset arguments
        // make the shape solid.
        float[] outerRadii = new float[8];
        // corner radius of the ripple mask
        Arrays.fill(outerRadii, 3.0f);

        RoundRectShape r = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(r);
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    public static StateListDrawable getStateListDrawable(int normalColor, int pressedColor) {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so the specific states are
        // added before the empty default. If the default were added first, it would match every
        // state.
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        states.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(pressedColor));
        states.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(pressedColor));
        states.addState(new int[]{}, new ColorDrawable(normalColor));
        return states;
    }
}
