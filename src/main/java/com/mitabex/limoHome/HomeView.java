/*
 * A booking home screen built as a FrameLayout: it inflates the layout, wires the navigation
 * drawer, the map, the pickup and drop fields, the date and time pickers, the hours, passenger and
 * luggage dialogs, the notes dialog and the trip-type list, and passes every user choice to
 * HomeContract.Presenter. The presenter answers through the View methods here (setAddressForType,
 * zoomMap, routeMapResponse, showMessage, updateTripTypes and others), which update the widgets
 * and the map. setPresenter and attachActivity must both run before any click, callback or map
 * call, because almost every path goes through presenter or activity. The view keeps shared state
 * across these paths: the selected trip-type id, whether the pickup is an airport, the plate
 * checkbox state, the two flight text values and the click timestamps used for debouncing.
 */
package com.mitabex.limoHome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import com.mitabex.AccountSettingActivity;
import com.mitabex.Favourites.FavouriteActivity;
import com.mitabex.ModelsBrowsePage.BrowseActivity;
import com.mitabex.PaymentSelectionActivity;
import com.mitabex.PlacePickerActivity;
import com.mitabex.ProfileActivity;
import com.mitabex.R;
import com.mitabex.SplashActivity;
import com.mitabex.TermsAndConditions;
import com.mitabex.Widgets.FontButton;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.features.CToast;
import com.mitabex.interfaces.APIResult;
import com.mitabex.limoCarmodels.CarModelsActivity;
import com.mitabex.limoHome.data.BookInfo;
import com.mitabex.limoHome.data.TripSelectionResponse;
import com.mitabex.payment.PaymentActivity;
import com.mitabex.service.APIService_Retrofit_JSON;
import com.mitabex.tripHistory.TripHistory;
import com.mitabex.util.AppController;
import com.mitabex.util.CustomMenuTypeface;
import com.mitabex.util.LocationManager;
import com.mitabex.util.MapAnimator;
import com.mitabex.util.NC;
import com.mitabex.util.RoundedImageView;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.Utility;
import com.mitabex.util.googleApi.model.DirectionModel;
import com.shawnlin.numberpicker.NumberPicker;
import com.squareup.picasso.Picasso;
import com.transitionseverywhere.ChangeText;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as its own click, date-set and time-set listener, so a single onClick switch dispatches on
 * view id and the two picker dialogs return here in the order date first, then time.
 */
public class HomeView extends FrameLayout implements HomeContract.View,
        View.OnClickListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    private HomeContract.Presenter presenter;
    private LocationManager locationManager;
    private LinearLayout airportLay;
    private FrameLayout hourlyLay;
    private FontTextView hourlyTv;
    private EditText flightCodeEdt;
    private FontTextView pickUpTimeTv;
    private AppCompatImageView dateTimePickerIv;
    private EditText flightNumEdt;
    private CardView pickTimeCv;
    private LinearLayout componentLay;
    /**
     * isAttached follows attach and detach. isAirport comes from the last pickup address.
     * isLocation turns true on the first location callback, whatever its error code.
     * isPlateChecked mirrors plateCb for setPlateName.
     */
    private boolean isAttached, isAirport, isLocation, isPlateChecked;

    private GoogleMap googleMap;
    private Marker pickMarker, dropMarker;
    private Cap polylineStartCap, polylineEndCap;
    private FontTextView pickTv, dropTv, nameTv, phoneNumberTv, hourlyAirport;
    private DrawerLayout drawerLayout;
    private RoundedImageView profilePic;
    private CheckBox plateCb;
    private EditText plateEdt;
    private HomeActivity activity;
    private FrameLayout notesLay;
    private FontTextView notesTv, notesHrTv, notesAirTv;
    private AppCompatImageView menu;
    private Context context;
    private FontTextView txtHomePeople, txtHomeLuggage;
    private RecyclerView tripTypeRecyclerView;
    private TripTypeSelectionAdapter adapter;
    private List<TripSelectionResponse.tripSelectionDetail> tripSelectionDetailList;
    /**
     * False until the first updateTripTypes call. That first list is applied unconditionally, and
     * later lists only when the admin setting time changes.
     */
    private boolean defaultTripTypeSelection;
    /**
     * Sets the earliest date and the starting date of the date picker. It holds the construction
     * time until onDateSet replaces it with the current time.
     */
    private Calendar currentCal = Calendar.getInstance();
    /**
     * Built up in two steps: onDateSet writes year, month and day, then onTimeSet writes hour,
     * minute and second before the whole value goes to the presenter.
     */
    private Calendar bookTimeCal = Calendar.getInstance();
    /**
     * Shared by the pickup, drop and date-time clicks, so a tap on any of them within 1000 ms of
     * another is ignored, not only repeated taps on the same view.
     */
    private long lastClickTime = 0;
    /**
     * Passenger and luggage dialogs each keep their own timestamp, so opening one does not block
     * the other.
     */
    private long previousTotalPassengersSelectionDialogClickTime = 0, previousTotalLuggagesSelectionDialogClickTime = 0;
    /**
     * Taken only from pickup results in setAddressForType and forwarded to the car model screen in
     * openCarModelSelection.
     */
    private boolean isGetAirportType;
    /**
     * Id of the selected trip type. Id 2 shows the hours fields, and the value is sent to
     * calEstimate when the user continues.
     */
    private int tripTypeSelectionId = 0, userSelectedTripType = 0;

    public HomeView(@NonNull Context context) {
        super(context);
        // Runs inflate and viewInit. Every findViewById in viewInit depends on the layout already
        // having been inflated into this view.
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.act_limo_home, this);
        viewInit();
    }

    /**
     * Looks up every child view and configures the drawer menu, text hints, typefaces, icons,
     * click listeners, text watchers and the trip-type RecyclerView. It must run once, before any
     * presenter callback touches these fields.
     */
    private void viewInit() {
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();

        MenuItem target = nav_Menu.findItem(R.id.mnu_payment);
        // The payment entry is hidden when the "CorporatePassenger" session value equals "1"
        // ignoring case, and shown for any other value.
        target.setVisible(!SessionSave.getSession("CorporatePassenger", getContext()).equalsIgnoreCase("1"));

        target = nav_Menu.findItem(R.id.mnu_emergency);
        target.setVisible(false);

        // Titles are assigned by position 0 to 6, not by item id, so reordering the menu resource
        // changes which item receives which title. The font span is applied after the title is
        // set, because setting a title afterwards would replace the spanned text and lose the
        // font.
        for (int i = 0; i < nav_Menu.size(); i++) {
            MenuItem item = nav_Menu.getItem(i);
            if (i == 0) {
                item.setTitle(NC.getString(R.string.your_trips));
            }
            if (i == 1) {
                item.setTitle(NC.getString(R.string.menu_favourites));
            }
            if (i == 2) {
                item.setTitle(NC.getString(R.string.payment));
            }
            if (i == 3) {
                item.setTitle(NC.getString(R.string.emergency_contact));
            }
            if (i == 4) {
                item.setTitle(NC.getString(R.string.browse_models));
            }
            if (i == 5) {
                item.setTitle(NC.getString(R.string.settings));
            }
            if (i == 6) {
                item.setTitle(NC.getString(R.string.help));
            }
            // Items with a non-empty submenu also get the font applied to each submenu entry, one
            // level deep.
            if (item.getSubMenu() != null && item.getSubMenu().size() > 0) {
                SubMenu subMenu = item.getSubMenu();
                for (int ii = 0; ii < subMenu.size(); ii++) {
                    applyFontToMenuItem(subMenu.getItem(ii));
                }
            }
            applyFontToMenuItem(item);
        }

        // Tapping the drawer header calls callPassengerProfile. The answer comes back through
        // moveToProfileScreen.
        View headerView = navigationView.getHeaderView(0);
        headerView.findViewById(R.id.lay_fr_header).setOnClickListener(this);
        profilePic = headerView.findViewById(R.id.menu_profile_img);
        nameTv = headerView.findViewById(R.id.menu_profile_name);
        phoneNumberTv = headerView.findViewById(R.id.menu_pno);

        pickTv = findViewById(R.id.tv_pick);
        dropTv = findViewById(R.id.tv_drop);
        pickUpTimeTv = findViewById(R.id.tv_pickup_time);
        dateTimePickerIv = findViewById(R.id.iv_date_picker);
        hourlyLay = findViewById(R.id.lay_fr_hr);
        airportLay = findViewById(R.id.lay_ln_airport);
        flightCodeEdt = findViewById(R.id.edt_flight_code);
        flightNumEdt = findViewById(R.id.edt_flight_num);
        hourlyAirport = findViewById(R.id.tv_hourly_air);
        plateCb = findViewById(R.id.ckb_plate);
        plateEdt = findViewById(R.id.edt_sign_plate);
        hourlyTv = findViewById(R.id.tv_hourly);
        componentLay = findViewById(R.id.lay_ln_book_comp);
        pickTimeCv = findViewById(R.id.cv_pick_time);
        notesLay = findViewById(R.id.lay_fr_notes);
        notesTv = findViewById(R.id.tv_notes);
        menu = findViewById(R.id.iv_menu);
        notesHrTv = findViewById(R.id.tv_notes_hr);
        notesAirTv = findViewById(R.id.tv_notes_open);


        hourlyAirport.setOnClickListener(this);
        hourlyTv.setOnClickListener(this);
        dateTimePickerIv.setOnClickListener(this);
        pickTv.setOnClickListener(this);
        dropTv.setOnClickListener(this);
        pickTimeCv.setOnClickListener(this);
        notesLay.setOnClickListener(this);
        tripTypeRecyclerView = findViewById(R.id.trip_selection_rv);
        this.findViewById(R.id.continue_phone).setOnClickListener(this);
        menu.setOnClickListener(this);
        findViewById(R.id.mov_cur_loc).setOnClickListener(this);
        notesAirTv.setOnClickListener(this);
        notesHrTv.setOnClickListener(this);

        // The three editable fields use the same typeface index 1 that applyFontToMenuItem and the
        // dialogs use.
        flightCodeEdt.setTypeface(AppController.getInstance().getTypeFace(1));
        flightNumEdt.setTypeface(AppController.getInstance().getTypeFace(1));
        plateEdt.setTypeface(AppController.getInstance().getTypeFace(1));

        setCompoundDrawable(hourlyTv, Gravity.START, R.drawable.ic_hour);
        setCompoundDrawable(flightCodeEdt, Gravity.START, R.drawable.ic_airport);
        setCompoundDrawable(hourlyAirport, Gravity.START, R.drawable.ic_hour);

        plateCb.setButtonDrawable(R.drawable.check_selection);
        txtHomePeople = findViewById(R.id.txt_home_people);
        txtHomePeople.setOnClickListener(this);
        txtHomeLuggage = findViewById(R.id.txt_home_luggage);
        txtHomeLuggage.setOnClickListener(this);
        setCompoundDrawable(txtHomePeople, Gravity.START, R.drawable.ic_circle_user);
        setCompoundDrawable(txtHomeLuggage, Gravity.START, R.drawable.ic_circle_luggage);

        // Hints and labels are set in code from resource strings instead of relying on the layout
        // text.
        pickTv.setHint(NC.getString(R.string.pick_up));
        dropTv.setHint(NC.getString(R.string.drop));
        notesHrTv.setText(NC.getString(R.string.add_notes));

        ((FontButton) findViewById(R.id.continue_phone)).setText(NC.getString(R.string.continue_));


        // Toggling clears the plate text and switches between the "name sign plate" and "sign
        // plate" hints. isPlateChecked mirrors the box for setPlateName.
        plateCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            animationChangeText();
            if (isChecked) {
                plateEdt.requestFocus();
            } else flightCodeEdt.requestFocus();

            isPlateChecked = isChecked;
            // Focusability follows the checkbox, so the plate field accepts typing only while the
            // box is checked. Unchecking also clears any text already typed.
            plateEdt.setFocusable(isChecked);
            plateEdt.setFocusableInTouchMode(isChecked);
            plateEdt.setCursorVisible(isChecked);
            plateEdt.setText("");
            plateEdt.setHint(isChecked ? NC.getString(R.string.name_sign_plate) : NC.getString(R.string.sign_plate));
        });
        // CompoundButton calls its listener only when the state actually changes, so on a box that
        // is already unchecked this leaves the layout's own hint and focus settings in place.
        plateCb.setChecked(false);

        // Each of the two flight watchers saves its text to a field so the other watcher can check
        // it. tv_flight_info is shown only while both code and number are blank. For example, code
        // "AB" with an empty number hides it, and clearing "AB" shows it again.
        flightCodeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // flightCode_str and flight_num_str are field initializers, so they already hold
                // "" when these watchers first fire from inside the constructor and trim() is
                // never called on null.
                flightCode_str = s.toString();
                if (s.toString().trim().isEmpty() && flight_num_str.trim().isEmpty()) {
                    findViewById(R.id.tv_flight_info).setVisibility(VISIBLE);
                } else {
                    findViewById(R.id.tv_flight_info).setVisibility(GONE);
                }
            }
        });
        flightNumEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                flight_num_str = s.toString();
                if (s.toString().trim().isEmpty() && flightCode_str.trim().isEmpty()) {
                    findViewById(R.id.tv_flight_info).setVisibility(VISIBLE);
                } else {
                    findViewById(R.id.tv_flight_info).setVisibility(GONE);
                }
            }
        });

        // Each drawer choice starts its screen or request, and the drawer then closes after a 100
        // ms delay on the main looper. Returning false keeps the tapped item from being shown as
        // selected. The emergency item has no case, since it is hidden in viewInit.
        navigationView.setNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.mnu_trips:
                    TripHistory.startActivity(activity, null, false, "1");
                    break;
                case R.id.mnu_payment:
                    // The "wallet_setting" session value decides the payment screen: "1" opens the
                    // selection screen, and any other value opens PaymentActivity directly from
                    // the home screen.
                    if (presenter.getStringSession("wallet_setting").equalsIgnoreCase("1")) {
                        PaymentSelectionActivity.start(activity, menu);
                    } else {
                        PaymentActivity.start(activity, TaxiUtil.FROM_HOME_SCREEN, null, 0, menu, "", false);
                    }
                    break;
                case R.id.mnu_setting:
                    AccountSettingActivity.start(activity, menu);
                    break;
                case R.id.mnu_model_browse:
                    startBrowseActivity(activity);
                    break;
                case R.id.mnu_help:
                    // The help page is fetched through ShowWebpage, whose constructor sends the
                    // request immediately. The result opens TermsAndConditions.
                    new ShowWebpage("&type=dynamic_page&pagename=3&device_type=1");
                    break;
                case R.id.mnu_fav:
                    FavouriteActivity.startActivity(activity, presenter.getCoordinates(TaxiUtil.CURRENT_LOC), menu);
                    break;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                drawerLayout.closeDrawer(GravityCompat.START);
            }, 100);
            return false;
        });

        // Starts with an empty list, which getTripSelectionList replaces. Tapping an item stores
        // its id, shows the hours fields only for id 2 and marks that item as selected in the
        // adapter.
        tripTypeRecyclerView.setHasFixedSize(true);
        tripSelectionDetailList = new ArrayList<>();
        adapter = new TripTypeSelectionAdapter(this, tripSelectionDetailList, (tripSelectionDetail, position) -> {
            tripTypeSelectionId = tripSelectionDetail.tripSelectionId;
            if (tripTypeSelectionId == 2) {
                homeSettingUpdate(true);
            } else homeSettingUpdate(false);
            adapter.updateSelectedTripType(tripTypeSelectionId);
        });
        tripTypeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        tripTypeRecyclerView.setAdapter(adapter);
    }

    /**
     * Handles only Gravity.START and Gravity.END, and any other value leaves the view unchanged.
     * The drawable uses its intrinsic size, and the sides not targeted are set to null, which
     * removes any drawable there.
     */
    private void setCompoundDrawable(TextView view, int location, @DrawableRes int res) {
        Drawable drawable = AppCompatResources.getDrawable(getContext(), res);
        switch (location) {
            case Gravity.START:
                view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                break;
            case Gravity.END:
                view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                break;
        }
    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
        stopLocationUpdate();
    }

    @Override
    public void attachActivity(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    /**
     * Place type 1 updates the pickup and records isGetAirportType, and type 2 updates the drop.
     */
    @Override
    public void setAddressForType(String address, int place_type, boolean isAirPort, boolean isAirPortType) {
        // Pickup results record isGetAirportType. Each new pickup or drop resets presenter int
        // slot 1, the hours value that openHours starts from, to 0.
        animationChangeText();
        if (place_type == TaxiUtil.PICK_UP) isGetAirportType = isAirPortType;
        switch (place_type) {
            case TaxiUtil.PICK_UP:
                pickTv.setText(address);
                presenter.setInt(1, 0);
                isAirport = isAirPort;
                // An airport pickup swaps the hourly layout for the airport layout, resets the
                // hours label, unchecks the plate box and clears the flight number. The flight
                // code text is kept.
                if (isAirPort) {
                    hourlyAirport.setVisibility(VISIBLE);
                    hourlyAirport.setText(NC.getString(R.string.hours));
                    plateCb.setChecked(false);
                    flightNumEdt.setText("");
                    airportLay.setVisibility(VISIBLE);
                    hourlyLay.setVisibility(GONE);
                } else {
                    // A non-airport pickup resets the hourly label and shows the hourly layout. A
                    // drop result changes neither layout nor any hours label.
                    hourlyTv.setText(NC.getString(R.string.hours));
                    airportLay.setVisibility(GONE);
                    hourlyLay.setVisibility(VISIBLE);
                }
                break;
            case TaxiUtil.DROP:
                dropTv.setText(address);
                presenter.setInt(1, 0);
                break;
        }
    }

    @Override
    public void getLocationAndShow() {
        if (googleMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync((map) -> {
                map.getUiSettings().setCompassEnabled(false);
                map.getUiSettings().setZoomGesturesEnabled(true);
                map.getUiSettings().setAllGesturesEnabled(true);
                map.getUiSettings().setMapToolbarEnabled(false);
                map.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.map_style));
                googleMap = map;
                int left = (int) (TaxiUtil.convertDpToPixel(0, getContext()));
                int top = (int) (TaxiUtil.convertDpToPixel(0, getContext()));
                int bottom = (int) (TaxiUtil.convertDpToPixel(380, getContext()));
                googleMap.setPadding(left, top, left, bottom);
                LatLng current = presenter.getCoordinates(TaxiUtil.CURRENT_LOC);
                if (current != null) animateCamera(current);
            });
        }

        // The location manager is built on the first call only. Later calls either reuse an
        // available location through updateObserver or restart updates.
        if (locationManager == null)
            locationManager = new LocationManager(activity, false, new LocationManager.LocationObserver() {
                @Override
                public void onLocationAvailable(Location location, int errorCode) {
                    isLocation = true;
                    // Only errorCode -1 uses the location. The first such fix becomes the pickup
                    // when none is set: it is stored, reverse-geocoded through getAddress and
                    // centred on. The browse screen opens when the stored MODEL_BROWSE_PAGE_SHOWN
                    // session value is empty. Every fix with that code also refreshes CURRENT_LOC.
                    if (errorCode == -1) {
                        LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
                        if (presenter.getCoordinates(TaxiUtil.PICK_UP) == null) {
                            presenter.setCoordinate(loc, TaxiUtil.PICK_UP);
                            presenter.getAddress(loc.latitude, loc.longitude, TaxiUtil.PICK_UP);
                            animateCamera(loc);

                            if (SessionSave.getSession(TaxiUtil.MODEL_BROWSE_PAGE_SHOWN, activity).equals("")) {
                                startBrowseActivity(activity);
                            }
                        }

                        presenter.setCoordinate(loc, TaxiUtil.CURRENT_LOC);
                    }
                }
            });
        else {
            if (locationManager.isLocationAvailable()) {
                locationManager.updateObserver();
            } else locationManager.startLocationUpdates();
        }
    }

    /**
     * Does nothing when the activity is finishing. Otherwise it opens the browse screen with the
     * browse slide-up and slide-down animations.
     */
    public void startBrowseActivity(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        Intent i = new Intent(activity, BrowseActivity.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.browse_slide_up, R.anim.browse_slide_down);
    }

    /**
     * Animate camera using latLng
     *
     * @param latLng location on where you want camera to animate
     */
    @Override
    public void animateCamera(LatLng latLng) {
        // Zoom level 15 centred on the point. A missing map or a null point leaves the camera
        // unchanged.
        if (googleMap != null && latLng != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }

    /**
     * Draw route polyline on map
     *
     * @param source      start point of the route
     * @param destination end point of the route
     * @param polyline    overview polyline of route
     */
    public void directionPolyline(LatLng source, LatLng destination, List<LatLng> polyline) {
        if (polylineStartCap == null)
            polylineStartCap = new CustomCap(BitmapDescriptorFactory.fromBitmap(getBitmap(R.drawable.ic_edit)));
        if (polylineEndCap == null)
            polylineEndCap = new CustomCap(BitmapDescriptorFactory.fromBitmap(getBitmap(R.drawable.ic_edit)));
        MapAnimator.getInstance().animateRoute(googleMap, source, destination, polyline, polylineStartCap, polylineEndCap);
    }

    /**
     * Rasterises the drawable at its intrinsic size into an ARGB_8888 bitmap. The drawable must
     * report a positive width and height, because createBitmap rejects sizes of zero or less.
     */
    private Bitmap getBitmap(int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(activity, drawableRes);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TaxiUtil.LocationResult
                && resultCode == Activity.RESULT_OK) {
            int type = data.getIntExtra("type", 0);
            LatLng latLng = data.getParcelableExtra("location");
            presenter.setCoordinate(latLng, type);
            // When "address" is empty, only "formatted_add" is used. Otherwise the two are joined
            // with a comma, so "Terminal 1" and "Main Rd" give "Terminal 1, Main Rd".
            String address = TextUtils.isEmpty(data.getStringExtra("address")) ? data.getStringExtra("formatted_add") : data.getStringExtra("address") + ", " + data.getStringExtra("formatted_add");
            presenter.setAddressForType(address, type, data.getBooleanExtra("isAirport", false),
                    data.getBooleanExtra("isAirportType", false));

            // setAddressForType on this view can make hourlyAirport visible. Re-running
            // homeSettingUpdate afterwards restores the hours fields for the selected trip type.
            if (tripTypeSelectionId == 2) {
                homeSettingUpdate(true);
            } else homeSettingUpdate(false);
        }
    }

    @Override
    public void updateMenuInfo() {
        String name = presenter.getStringSession("ProfileName");
        if (name != null && name.length() != 0) {
            name = name.substring(0, 1).toUpperCase() + name.substring(1);
        }
        nameTv.setText(name);
        // A country code that trims to exactly "+" is replaced by
        // SplashActivity.CURRENT_COUNTRY_CODE. Otherwise the stored code is used as is, so "+1"
        // and "5550100" give "+1 5550100".
        String phone = presenter.getStringSession("CountyCode").trim().length() == 1 &&
                presenter.getStringSession("CountyCode").
                        trim().equalsIgnoreCase("+") ? SplashActivity.CURRENT_COUNTRY_CODE + " " + presenter.getStringSession("Phone")
                : presenter.getStringSession("CountyCode") + " " + presenter.getStringSession("Phone");
        System.out.println("fb++++" + presenter.getStringSession("CountyCode") + "-------" + presenter.getStringSession("Phone"));

        // The phone row is hidden when no phone is stored. When no image URL is stored, no image
        // is loaded and the picture already shown stays. A failed load shows the default user
        // drawable.
        if (TextUtils.isEmpty(presenter.getStringSession("Phone"))) {
            phoneNumberTv.setVisibility(GONE);
        } else {
            phoneNumberTv.setVisibility(VISIBLE);
            phoneNumberTv.setText(phone);
        }

        if (!TextUtils.isEmpty(presenter.getStringSession("ProfileImage")))
            Picasso.get().load(presenter.getStringSession("ProfileImage"))
                    .error(R.drawable.user).into(profilePic);

    }

    @Override
    public void zoomMap(LatLng pickup_loc, LatLng drop_loc) {
        LatLngBounds.Builder bound = new LatLngBounds.Builder();
        boolean isBoundBuilded = false;
        if (pickup_loc != null) {
            bound.include(pickup_loc);
            isBoundBuilded = true;
            if (pickMarker != null)
                MapAnimator.getInstance().animateMarker(pickMarker, pickup_loc, 0);
            else pickMarker = googleMap.addMarker(new MarkerOptions()
                    .position(pickup_loc)
                    .flat(true)
                    .icon(BitmapDescriptorFactory.fromBitmap
                            (TaxiUtil.getBitmapFromVectorDrawable(activity, R.drawable.ic_pickup_grn))));
        }

        if (drop_loc != null) {
            bound.include(drop_loc);
            isBoundBuilded = true;
            if (dropMarker != null)
                MapAnimator.getInstance().animateMarker(dropMarker, drop_loc, 0);
            else dropMarker = googleMap.addMarker(new MarkerOptions()
                    .position(drop_loc)
                    .flat(true)
                    .icon(BitmapDescriptorFactory.fromBitmap
                            (TaxiUtil.getBitmapFromVectorDrawable(activity, R.drawable.ic_drop_red))));
        }
        if (!isBoundBuilded) return;

        // The bounds fit inside the full display size, padded by 10 percent of the width, so a
        // 1080 px wide screen gives 108 px. Passing an explicit width and height lets this
        // overload run before the map view is laid out.
        LatLngBounds bounds = bound.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        int padding = (int) (width * 0.10);
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
        googleMap.animateCamera(update);
    }

    @Override
    public void routeMapResponse(DirectionModel model, boolean isSuccess) {
        if (isSuccess) {
            presenter.directionAPIStatusHandle(model.status);
            if (model.routes != null && model.routes.size() > 0) {
                DirectionModel.Route route = model.routes.get(0);
                List<LatLng> list = MapAnimator.getInstance().decodePolyline(route.overviewPolyline.points);
                if (list != null) {
                    directionPolyline(presenter.getCoordinates(TaxiUtil.PICK_UP), presenter.getCoordinates(TaxiUtil.DROP), list);
                }
            }
        } else {
            presenter.directionAPIStatusHandle(model.status);
            MapAnimator.getInstance().clearPolyline();
        }
    }

    @Override
    public void showMessage(int type, String msg) {
        switch (type) {
            case 200:
                Utility.showAlert(activity, 0, NC.getResources().getString(R.string.message), msg, NC.getString(R.string.close),
                        (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            activity.finish();
                        }, "", null, false, 0);
                break;
            case 155://date_time details
                // performClick runs the same debounced onClick path, so this is ignored within
                // 1000 ms of another pickup, drop or date-time tap.
                dateTimePickerIv.performClick();
                break;
            case 156://duration
                // The hours dialog opens from whichever hours view belongs to the current pickup
                // layout: hourlyAirport for an airport pickup, hourlyTv otherwise.
                if (isAirport) {
                    hourlyAirport.performClick();
                } else {
                    hourlyTv.performClick();
                }
                break;
            case 4:
                Utility.showAlert(activity, 0, NC.getResources().getString(R.string.message), msg, NC.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                presenter.callHomeSettings();
                            }
                        }, "", null, false, 0);
                break;

            case -10:
                Utility.showAlert(activity, 0, NC.getResources().getString(R.string.message), msg,
                        NC.getString(R.string.ok),
                        (dialog, which) -> {
                            dialog.dismiss();
                            // After OK, the passenger_logout request with the stored user id is
                            // sent and the Facebook Login session is cleared only when the
                            // "Logout" session value is empty. Otherwise the went-wrong alert
                            // appears. Exceptions from building the JSON are printed and otherwise
                            // ignored.
                            try {
                                JSONObject json = new JSONObject();
                                json.put("id", presenter.getStringSession("Id"));
                                if (presenter.getStringSession("Logout").equals("")) {
                                    new TaxiUtil.Logout("type=passenger_logout", activity, json);
                                    LoginManager.getInstance().logOut();
                                } else {
                                    Utility.alert_view(activity, NC.getResources().getString(R.string.message), NC.getResources().getString(R.string.went_wrong), NC.getResources().getString(R.string.ok), "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, "", null, false, 0);
                break;
            default:
                Utility.alert_view(activity, NC.getResources().getString(R.string.message), msg, NC.getResources().getString(R.string.ok), "");
        }
    }

    @Override
    public void openCarModelSelection(String carModelsJson, BookInfo bookInfo) {
        CarModelsActivity.start(activity, carModelsJson, bookInfo, menu, isGetAirportType);
    }

    @Override
    public void homeSettingUpdate(boolean isMultipleTrip) {
        componentLay.setVisibility(VISIBLE);
        if (!isMultipleTrip) {
            hourlyTv.setVisibility(GONE);
            hourlyAirport.setVisibility(GONE);
        } else {
            hourlyTv.setVisibility(VISIBLE);
            hourlyAirport.setVisibility(VISIBLE);
        }
    }

    @Override
    public void stopLocationUpdate() {
        if (locationManager != null)
            locationManager.stopLocationUpdates(true);
    }

    @Override
    public void moveToDefaultTripType(int defaultId) {
        try {
            if (tripSelectionDetailList != null && tripSelectionDetailList.size() > 1 && tripTypeRecyclerView != null) {
                tripTypeRecyclerView.scrollToPosition(defaultId - 1);
                new Handler().postDelayed(() -> {
                    try {
                        tripTypeRecyclerView.findViewHolderForLayoutPosition(tripSelectionDetailList.size() == 1 ? 0 : defaultId - 1).itemView.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateTripTypes(List<TripSelectionResponse.tripSelectionDetail> tripSelectionDetailList, int defaultTripSelectionId, String settingModifiedDateTime) {
        // The first list is always applied and its date stored. Later lists are applied only when
        // settingModifiedDateTime is non-empty and differs from the stored
        // "admin_setting_changed_time", which is then updated.
        if (!defaultTripTypeSelection) {
            defaultTripTypeSelection = true;
            presenter.setStringSession(TaxiUtil.ADMIN_SETTING_CHANGED_TIME, settingModifiedDateTime);
            getTripSelectionList(tripSelectionDetailList, defaultTripSelectionId);
        } else {
            if (!TextUtils.isEmpty(settingModifiedDateTime))
                if (!presenter.getStringSession(TaxiUtil.ADMIN_SETTING_CHANGED_TIME).equalsIgnoreCase(settingModifiedDateTime)) {
                    presenter.setStringSession(TaxiUtil.ADMIN_SETTING_CHANGED_TIME, settingModifiedDateTime);
                    getTripSelectionList(tripSelectionDetailList, defaultTripSelectionId);
                }
        }
        // The list is visible only when the list just passed in has exactly two entries, whether
        // or not it was applied. A list of three, for example, hides it.
        tripTypeRecyclerView.setVisibility(tripSelectionDetailList != null && tripSelectionDetailList.size() == 2 ? VISIBLE : GONE);
    }

    @Override
    public void moveToProfileScreen(boolean isSuccess, String jsonResponse) {
        if (isSuccess) {
            try {
                JSONObject jo = new JSONObject(jsonResponse);
                if (jo.getInt("status") == 1) {
                    ProfileActivity.start(activity, menu, jsonResponse);
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else serverError(jo.getString("message"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else serverError(NC.getString(R.string.server_error));
    }

    @Override
    public void callFavouriteListApi() {
        presenter.getFavList();
    }

    /**
     * Asks for home settings only once both a location callback has arrived and the map is ready.
     */
    private void getStart() {
        if (isLocation && googleMap != null) {
            System.out.println("homesettings_called1");
            presenter.callHomeSettings();
        }

    }

    /**
     * Null or empty lists are ignored. Otherwise the list replaces the field and the adapter data,
     * the default item click is scheduled, and tripTypeSelectionId and the hours fields are set
     * immediately, so they stay correct even if the delayed click fails.
     */
    private void getTripSelectionList(List<TripSelectionResponse.tripSelectionDetail> tripSelectionDetailList, int defaultTripSelectionId) {
        if (tripSelectionDetailList != null && tripSelectionDetailList.size() > 0) {
            this.tripSelectionDetailList = tripSelectionDetailList;
            adapter.updateData(this.tripSelectionDetailList);
            moveToDefaultTripType(defaultTripSelectionId);
            tripTypeSelectionId = defaultTripSelectionId;
            homeSettingUpdate(defaultTripSelectionId == 2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pick:
                // The pickup picker opens only once pickup coordinates exist, which normally means
                // after the first location fix. Before that, the tap still updates lastClickTime.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (presenter.getCoordinates(TaxiUtil.PICK_UP) != null) {
                    LatLng latLng = presenter.getCoordinates(TaxiUtil.PICK_UP);
                    PlacePickerActivity.startActivity(activity, latLng.latitude + "," + latLng.longitude, TaxiUtil.PICK_UP, TaxiUtil.FROM_HOME_SCREEN);
                }
                break;
            case R.id.tv_drop:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Without a drop point, the drop picker starts at the pickup point, and nothing
                // opens if neither exists. With a drop point, it starts at that drop.
                if (presenter.getCoordinates(TaxiUtil.DROP) == null) {
                    LatLng latLng = presenter.getCoordinates(TaxiUtil.PICK_UP);
                    if (latLng != null)
                        PlacePickerActivity.startActivity(activity, latLng.latitude + "," + latLng.longitude, TaxiUtil.DROP, TaxiUtil.FROM_HOME_SCREEN);
                } else {
                    LatLng latLng = presenter.getCoordinates(TaxiUtil.DROP);
                    PlacePickerActivity.startActivity(activity, latLng.latitude + "," + latLng.longitude, TaxiUtil.DROP, TaxiUtil.FROM_HOME_SCREEN);
                }
                break;
            case R.id.tv_hourly:
            case R.id.tv_hourly_air:
                if (SystemClock.elapsedRealtime() - lastHourlyClickTime < 1000) {
                    return;
                }
                lastHourlyClickTime = SystemClock.elapsedRealtime();
                // The hours dialog opens only when presenter int slot 2, the minimum hours used as
                // the picker's minimum, is above zero.
                if (presenter.getInt(2) > 0) {
                    openHours((TextView) v);
                }
                break;
            case R.id.iv_date_picker:
            case R.id.cv_pick_time:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // The date picker starts at currentCal and cannot go earlier than it. Its answer
                // arrives in onDateSet, which then opens the time picker.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DATE));
                datePickerDialog.setAccentColor(ContextCompat.getColor(activity, R.color.btn_gradient_1));
                datePickerDialog.setMinDate(currentCal);
                datePickerDialog.autoDismiss(true);
                datePickerDialog.setOkText(NC.getString(R.string.ok));
                datePickerDialog.setCancelText(NC.getString(R.string.cancel));
                datePickerDialog.show(activity.getFragmentManager(), "");
                break;
            case R.id.mov_cur_loc:
                LatLng current = presenter.getCoordinates(TaxiUtil.CURRENT_LOC);
                animateCamera(current);
                break;
            case R.id.iv_menu:
                // Opens the drawer from the start edge, where viewInit configured the navigation
                // menu.
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.continue_phone:
                // The flight value is the trimmed code and the trimmed number joined by one space,
                // so "AB" and "123" give "AB 123", and two empty fields give " ".
                presenter.setFlightNumber(isAirport, flightCodeEdt.getText().toString().trim() + " " +
                        flightNumEdt.getText().toString().trim());
                presenter.setPlateName(isPlateChecked, plateEdt.getText().toString().trim());
                // Flight and plate values are sent first, so the presenter has them before it
                // calculates the estimate for the selected trip type.
                presenter.calEstimate(tripTypeSelectionId);
                break;
            case R.id.lay_fr_header:
                presenter.callPassengerProfile();
                break;
            case R.id.lay_fr_notes:
            case R.id.tv_notes_hr:
            case R.id.tv_notes_open:
                // All three notes entry points open the same dialog, which prefills the stored
                // notes.
                openNotes();
                break;
            case R.id.txt_home_people:
                if (SystemClock.elapsedRealtime() - previousTotalPassengersSelectionDialogClickTime < 1000) {
                    return;
                }
                previousTotalPassengersSelectionDialogClickTime = SystemClock.elapsedRealtime();
                openCountSelection((TextView) v, 1);
                break;
            case R.id.txt_home_luggage:
                if (SystemClock.elapsedRealtime() - previousTotalLuggagesSelectionDialogClickTime < 1000) {
                    return;
                }
                previousTotalLuggagesSelectionDialogClickTime = SystemClock.elapsedRealtime();
                openCountSelection((TextView) v, 2);
                break;
        }
    }

    /**
     * Posts the toast to the main looper, so this can be called from any thread.
     */
    void serverError(String message) {
        new Handler(Looper.getMainLooper()).post(() ->
                CToast.ShowToast(activity, message));
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        bookTimeCal.set(Calendar.YEAR, year);
        bookTimeCal.set(Calendar.MONTH, monthOfYear);
        bookTimeCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        currentCal = Calendar.getInstance();
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(HomeView.this, currentCal.get(Calendar.HOUR_OF_DAY), currentCal.get(Calendar.MINUTE), false);
        timePickerDialog.setAccentColor(ContextCompat.getColor(activity, R.color.btn_gradient_1));
        timePickerDialog.setOkText(NC.getResources().getString(R.string.ok));
        timePickerDialog.setCancelText(NC.getResources().getString(R.string.cancel));
        // Only a booking for today is limited to the current time
        if (currentCal.get(Calendar.YEAR) == year && currentCal.get(Calendar.MONTH) == monthOfYear
                && currentCal.get(Calendar.DATE) == dayOfMonth) {
            timePickerDialog.setMinTime(currentCal.get(Calendar.HOUR_OF_DAY), currentCal.get(Calendar.MINUTE), currentCal.get(Calendar.SECOND));
        }
        timePickerDialog.setTimeInterval(1, 1);
        timePickerDialog.show(activity.getFragmentManager(), "");
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        bookTimeCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        bookTimeCal.set(Calendar.MINUTE, minute);
        bookTimeCal.set(Calendar.SECOND, second);
        Date date = bookTimeCal.getTime();
        presenter.setBookTime(date);
        if (pickTimeCv.getVisibility() == GONE) {
            TransitionManager.beginDelayedTransition(componentLay, new Slide(Gravity.BOTTOM));
            pickTimeCv.setVisibility(VISIBLE);
        } else {
            pickTimeCv.setVisibility(GONE);
            TransitionManager.beginDelayedTransition(componentLay, new Slide(Gravity.BOTTOM));
            pickTimeCv.setVisibility(VISIBLE);
        }
        // The label uses an abbreviated English month, the day, the year and 12-hour time with AM
        // or PM, whatever the device locale. The calendar icon switches to its focused state.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm a", Locale.ENGLISH);
        String timeString = NC.getString(R.string.pickup_tim) + " " + dateFormat.format(date);
        pickUpTimeTv.setText(timeString);
        dateTimePickerIv.setImageResource(R.drawable.ic_cal_focus);
    }

    /**
     * Last text of each flight field, written by the two watchers in viewInit so each watcher can
     * see the other field's value.
     */
    private String flightCode_str = "";
    private String flight_num_str = "";

    /**
     * Opens a bottom, full-width notes dialog. requestFeature must come before setContentView,
     * which Android requires. The counter formats the current length against the notes_max
     * resource, so 12 typed characters give format(str, 12, max).
     */
    private void openNotes() {
        final Dialog dialog = new Dialog(activity);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.getAttributes().windowAnimations = R.style.DialogStyle;
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dia_notes);
        final String descriptionConcatenateStr = activity.getString(R.string.notes_char_len);
        int maxDescriptionChar = getResources().getInteger(R.integer.notes_max);


        FontTextView notes, enterNotes, extraCharges;
        notes = dialog.findViewById(R.id.txt_notes);
        enterNotes = dialog.findViewById(R.id.txt_enter_your_req);
        extraCharges = dialog.findViewById(R.id.txt_extra_charges);
        notes.setText(NC.getString(R.string.notes));
        enterNotes.setText(NC.getString(R.string.notes_desc));
        extraCharges.setText(NC.getString(R.string.notes_desc_one));
        ((FontButton) dialog.findViewById(R.id.btn_ok)).setText(NC.getString(R.string.done));
        final FontTextView txtNotesCount = dialog.findViewById(R.id.txt_notes_count);
        txtNotesCount.setText(String.format(descriptionConcatenateStr, 0, maxDescriptionChar));
        final EditText edtNotes = dialog.findViewById(R.id.edt_notes);
        edtNotes.setTypeface(AppController.getInstance().getTypeFace(1));
        edtNotes.setHint(NC.getString(R.string.notes_hint));
        edtNotes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = String.format(descriptionConcatenateStr, s.length(), maxDescriptionChar);
                txtNotesCount.setText(text);
            }
        });
        // Existing notes in presenter string slot 1 are prefilled, with the cursor placed at the
        // end.
        if (!TextUtils.isEmpty(presenter.getStringVal(1))) {
            edtNotes.setText(presenter.getStringVal(1));
            edtNotes.setSelection(presenter.getStringVal(1).length());
        }

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animationChangeText();
                String notes = edtNotes.getText().toString();
                // Saves the notes, including an empty string. Empty notes bring back the "add
                // notes" prompt for the current layout and hide the notes panel. Non-empty notes
                // hide that prompt and show the panel with the text.
                presenter.setStringVal(1, notes);
                if (TextUtils.isEmpty(notes)) {
                    if (isAirport) {
                        notesAirTv.setText(NC.getString(R.string.add_notes));
                        notesAirTv.setVisibility(VISIBLE);
                    } else {
                        notesHrTv.setText(NC.getString(R.string.add_notes));
                        notesHrTv.setVisibility(VISIBLE);
                    }
                    notesLay.setVisibility(GONE);
                } else {
                    if (isAirport)
                        notesAirTv.setVisibility(GONE);
                    else notesHrTv.setVisibility(GONE);
                    notesLay.setVisibility(VISIBLE);
                }
                notesTv.setText(notes);
                dialog.dismiss();
            }
        });
        dialog.show();
        // Applied after show, copying the window's current attributes so that only gravity, width
        // and height change.
        params.copyFrom(dialog.getWindow().getAttributes());
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setAttributes(params);

    }

    /**
     * Shared by hourlyTv and hourlyAirport, separate from lastClickTime, so hours taps are
     * debounced only against each other.
     */
    private long lastHourlyClickTime = 0;

    /**
     * The picker range runs from presenter int slot 2 to slot 3, starting at slot 1. On Done, the
     * value is stored back into slot 1 and written as "N hours" into the view that was tapped, so
     * 3 gives "3 " followed by the hours string.
     */
    private void openHours(final TextView textView) {
        final Dialog dialog = new Dialog(activity);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.getAttributes().windowAnimations = R.style.DialogStyle;
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dia_hours);
        FontButton btnOk = dialog.findViewById(R.id.btn_ok);
        FontTextView hoursTv = dialog.findViewById(R.id.txt_hours);
        btnOk.setText(NC.getString(R.string.done));
        hoursTv.setText(NC.getString(R.string.hours));
        final NumberPicker numberPicker = dialog.findViewById(R.id.np_hours);
        numberPicker.setDividerColor(ContextCompat.getColor(activity, R.color.btn_gradient_1));

        numberPicker.setTypeface(AppController.getInstance().getTypeFace(1));
        numberPicker.setMinValue(presenter.getInt(2));
        numberPicker.setValue(presenter.getInt(1));
        numberPicker.setMaxValue(presenter.getInt(3));
        numberPicker.setFadingEdgeEnabled(false);

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animationChangeText();
                presenter.setInt(1, numberPicker.getValue());
                textView.setText(numberPicker.getValue() + " " + NC.getString(R.string.hours));
                dialog.dismiss();
            }
        });
        dialog.show();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setAttributes(params);

    }

    /**
     * Reuses the hours dialog layout for counts. type 1 means passengers and type 2 means luggage,
     * each taking its minimum from slot 2 and its maximum from slot 3 of its own presenter getter.
     * On Done, the value is stored in slot 1 and written as a plain number into the tapped view.
     */
    private void openCountSelection(final TextView textView, int type) {
        final Dialog dialog = new Dialog(activity);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.getAttributes().windowAnimations = R.style.DialogStyle;
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dia_hours);
        FontButton btnOk = dialog.findViewById(R.id.btn_ok);
        FontTextView hoursTv = dialog.findViewById(R.id.txt_hours);
        btnOk.setText(NC.getString(R.string.done));
        hoursTv.setText(type == 1 ? NC.getString(R.string.passenger) : NC.getString(R.string.luggages));
        final NumberPicker numberPicker = dialog.findViewById(R.id.np_hours);
        numberPicker.setDividerColor(ContextCompat.getColor(activity, R.color.btn_gradient_1));

        numberPicker.setTypeface(AppController.getInstance().getTypeFace(1));
        numberPicker.setMinValue(type == 1 ? presenter.getPassCount(2)
                : presenter.getLuggageCount(2));
        numberPicker.setMaxValue(type == 1 ? presenter.getPassCount(3)
                : presenter.getLuggageCount(3));
        numberPicker.setFadingEdgeEnabled(false);

        dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            animationChangeText();
            if (type == 1) presenter.setPassengerCount(1,
                    numberPicker.getValue());
            else presenter.setLuggageCount(1, numberPicker.getValue());
            textView.setText(String.valueOf(numberPicker.getValue()));
            dialog.dismiss();
        });
        dialog.show();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setAttributes(params);

    }

    /**
     * Must be called before a text change. It starts a ChangeText transition on componentLay, so
     * the text changes that follow in that layout animate.
     */
    private void animationChangeText() {
        TransitionManager.beginDelayedTransition(componentLay, new ChangeText());
    }

    /**
     * Wraps the whole current title in a CustomMenuTypeface span with typeface index 1. Setting a
     * new title afterwards drops the span.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = AppController.getInstance().getTypeFace(1);
        SpannableString newTitle = new SpannableString(mi.getTitle());
        newTitle.setSpan(new CustomMenuTypeface("", font), 0, newTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(newTitle);
    }

    /**
     * Loads a dynamic page for the help menu. The constructor starts the request, and getResult
     * opens the page or shows a toast.
     */
    private class ShowWebpage implements APIResult {
        /*
         * Method for calling API call.
         */
        ShowWebpage(String pagename) {
            // The URL is API_BASE_URL plus "/?lang=", the stored "Lang", "&encode=", the stored
            // "encode" and then the given query fragment appended unchanged.
            new APIService_Retrofit_JSON(activity, this, true, TaxiUtil.API_BASE_URL + "/?lang=" + SessionSave.getSession("Lang", activity) +
                    "&encode=" + SessionSave.getSession("encode", activity) + pagename).execute();
        }

        /*
         * Getting response from server.
         */
        @Override
        public void getResult(boolean isSuccess, String response) {
            try {
                // On success, the raw response goes to TermsAndConditions as "content", with the
                // help title and status true added through a Bundle. On failure, a
                // connection-error toast is posted to the UI thread. Exceptions are printed.
                if (isSuccess) {
                    Intent i = new Intent(activity, TermsAndConditions.class);
                    Bundle b = new Bundle();
                    i.putExtra("content", response);
                    b.putString("name", activity.getString(R.string.help));
                    b.putBoolean("status", true);
                    i.putExtras(b);
                    activity.startActivity(i);
                } else {
                    activity.runOnUiThread(() -> CToast.ShowToast(activity, NC.getString(R.string.server_con_error)));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
