/*
 * An Android view for a ride that is under way: it shows the driver, pickup, drop and booking time
 * on a Google Map and opens the payment, receipt or completion screen as the trip status changes.
 * Nearly every method uses the activity stored by attachActivity, so that call must come first.
 * attachActivity also loads the map asynchronously, and updateDisplay only stores trip JSON until
 * the map exists, after which the map callback replays it. travelStausUpdate handles status
 * updates and uses travelStatusTemp so each status's one-time steps run once. The presenter
 * supplies routes, cancellation and session values.
 */
package com.mitabex.tripInProgress;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mitabex.PaymentSucessActivity;
import com.mitabex.R;
import com.mitabex.Receipt.ReceiptActivity;
import com.mitabex.Widgets.FontButton;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.limoHome.HomeActivity;
import com.mitabex.limoHome.data.BookInfo;
import com.mitabex.payment.PaymentActivity;
import com.mitabex.util.AppController;
import com.mitabex.util.CarMovementAnimation;
import com.mitabex.util.LocationManager;
import com.mitabex.util.MapAnimator;
import com.mitabex.util.NC;
import com.mitabex.util.RoundedImageView;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.Utility;
import com.mitabex.util.googleApi.model.DirectionModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks from its own layout and from the dialogs it builds all go through the one onClick below,
 * so the ids handled there come from several layouts.
 */
class InProgressView extends FrameLayout implements InProgressContract.View, View.OnClickListener {

    /**
     * Set through setPresenter and used for stopAll, getDirection, cancelRide and
     * getStringSession; it stays null until set, and every status branch that touches it needs it.
     */
    private InProgressContract.Presenter presenter;
    /**
     * The three markers are rebuilt on each updateDisplay, which removes the old ones first so
     * repeated calls don't stack duplicates on the map.
     */
    private Marker pickUpMarker;
    private Marker dropMarker;
    private Marker driverMarker;
    private float bearing;
    /**
     * Kept as a field so moveToScreen(1) can close the reason dialog before it leaves for the home
     * screen.
     */
    private Dialog cancelDialog;
    /**
     * True when the server's trip_enroute is 0. It is refreshed by updateDisplay and by every
     * travelStausUpdate, and openDriver reads it to hide the cancel option.
     */
    private boolean enrouteStatus;

    private GoogleMap googleMap;

    /**
     * The last full trip detail from updateDisplay, null until then. The click cases check it, and
     * statuses 4, 5 and 11 copy model and trip fields from it into the payment data.
     */
    private JSONObject tripDetailObj;

    private FontTextView titleTv;
    private FontTextView timeTv;
    private FontTextView pickTv;
    private FontTextView dropTv;
    private FontTextView nameTv;
    private FontTextView carInfoTv;
    private RoundedImageView driverIv;
    private AppCompatImageView back;
    private LinearLayout placeLay;
    private InProgressActivity activity;
     public TextView txt_emergency;
    private Dialog dialog;
    private LocationManager locationManager;

    ArrayList<LatLng> listPoint = new ArrayList<>();
    /**
     * Camera zoom used each time updateDriverLocation recenters on the driver.
     */
    private float zoom = 16;
    private Double lastLat = 0.0,lastLng = lastLat;
    /**
     * The last travel status whose one-time steps have run. It starts at 0, so the first update
     * with status 1 to 5 always counts as a change.
     */
    private int travelStatusTemp;
    /**
     * One-time status steps only run and record the status while attached, so a status that
     * arrives while detached is retried on the next update.
     */
    private boolean isAttached;

    /**
     * Only inflates and binds views; the activity and the map arrive later through attachActivity.
     */
    public InProgressView(@NonNull Context context) {
        super(context);
        init();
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
    }

    @Override
    public void setPresenter(InProgressContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Inflates act_inprogress into this FrameLayout and binds its views. The call, message and
     * cancel ids that onClick handles live in the dialog layouts, not here.
     */
    private void init() {
        inflate(getContext(), R.layout.act_inprogress, this);
        titleTv = findViewById(R.id.tv_title);
        placeLay = findViewById(R.id.lay_ln_place);
        timeTv = findViewById(R.id.tv_pickup_time);
        pickTv = findViewById(R.id.tv_pick);
        dropTv = findViewById(R.id.tv_drop);
        nameTv = findViewById(R.id.name_txt);
        carInfoTv = findViewById(R.id.info);
        driverIv = findViewById(R.id.iv_driver);
        back = findViewById(R.id.iv_menu);

        driverIv.setOnClickListener(this);
        back.setOnClickListener(this);
        // The same view gets the click listener and is then bound as an AppCompatButton to set its
        // label.
        findViewById(R.id.txt_emergency).setOnClickListener(this);
        AppCompatButton emergencyBtn = findViewById(R.id.txt_emergency);
        emergencyBtn.setText(NC.getString(R.string.emergency));

        // the emergency button is always hidden, whatever the "sos_enable" setting
        SessionSave.getSession("sos_enable",getContext(),false);
        emergencyBtn.setVisibility(View.GONE);
    }

    /**
     * Handles back, driver photo and emergency from this layout, and call, message and cancel from
     * the driver dialog built in openDriver. The cases that need trip data do nothing until
     * updateDisplay has stored it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu:
                // Back is handed to the activity, so attachActivity must have run first.
                activity.onBackPressed();
                break;
            case R.id.iv_msg:
                if (tripDetailObj != null) {
                    try {
                        // Opens an sms: URI with the body prefilled with the trip id; if either
                        // key is missing, the exception is printed and nothing opens.
                        String number = tripDetailObj.getString("driver_phone");
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + number));
                        sendIntent.putExtra("sms_body", "TripId:"+tripDetailObj.getString("trip_id") +"\n");
                        activity.startActivity(sendIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.iv_call:
                if (tripDetailObj != null) {
                    // The call itself goes through the activity's callDriver.
                    activity.callDriver();
                }
                break;
            case R.id.iv_driver:
                if (tripDetailObj != null) {
                    openDriver();
                }
                break;
            case R.id.tv_cancel:
                // The No listener only closes the alert; Yes closes it and then opens the reason
                // dialog from openCancellation.
                Utility.showAlert(activity, 0, NC.getString(R.string.booking_cancellation), NC.getString(R.string.info_cancel_ride), NC.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, NC.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openCancellation();
                    }
                }, true, 0);
                break;

            case R.id.txt_emergency:
                // Yes closes the alert and then calls startSOSService; No only closes it.
                Utility.showAlert(activity, 0, NC.getString(R.string.message), NC.getString(R.string.send_emergency_alert), NC.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startSOSService();
                    }
                }, NC.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, true, 0);
                break;
        }
    }

    /**
     * Builds the driver dialog: name, taxi number, photo and call, message and cancel buttons, all
     * wired back to this view's onClick. Callers check that tripDetailObj is set; a missing key
     * throws before show, so no dialog appears.
     */
    private void openDriver() {
        try {
            Dialog dialog = new Dialog(activity);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.getAttributes().windowAnimations = R.style.DialogStyle;
            // requestFeature must run before setContentView, which is why the window is set up
            // first.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dia_diver);

            dialog.findViewById(R.id.iv_call).setOnClickListener(this);
            dialog.findViewById(R.id.iv_msg).setOnClickListener(this);


            FontTextView txtCancelRide = dialog.findViewById(R.id.tv_cancel);
            txtCancelRide.setText(NC.getString(R.string.cancel_ride));

            // With enrouteStatus true (trip_enroute was 0), cancel is hidden. Otherwise it is
            // shown and sent to onClick, where tv_cancel asks for confirmation.
            if (enrouteStatus) {
                dialog.findViewById(R.id.tv_cancel).setVisibility(GONE);
            } else if (!enrouteStatus ||
                    travelStatusTemp == 1 ||
                    travelStatusTemp == 2) {
                dialog.findViewById(R.id.tv_cancel).setVisibility(VISIBLE);
                dialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
            } else {
                dialog.findViewById(R.id.tv_cancel).setVisibility(GONE);
            }

            ((FontTextView) dialog.findViewById(R.id.name_txt)).setText(tripDetailObj.getString("driver_name"));
            ((FontTextView) dialog.findViewById(R.id.info)).setText(tripDetailObj.getString("taxi_number"));
            RoundedImageView profile = dialog.findViewById(R.id.profile_img);
            // Loads the photo as a bitmap with Glide and shows the user_profile drawable if
            // loading fails.
            Glide.with(activity).load(tripDetailObj.getString("driver_image")).asBitmap().error(R.drawable.user_profile).into(profile);

            // The window's attributes are copied, then after show the copy is changed to bottom
            // gravity, full width and content height and applied back.
            lp.copyFrom(window.getAttributes());
            dialog.show();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the activity and, only while no map is held, asks the SupportMapFragment with id map
     * in the activity's layout for its map. The callback styles it, pads it and redraws any trip
     * details that came in first.
     */
    @Override
    public void attachActivity(InProgressActivity activity) {
        this.activity = activity;

        if (googleMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(googleMap -> {
                InProgressView.this.googleMap = googleMap;
                this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.map_style));

                // Padding is 0 dp at the sides and top and 150 dp at the bottom, which lifts the
                // map's centre point and controls above the bottom area.
                int hPadding = (int) TaxiUtil.convertDpToPixel(0, getContext());
                int topPadding = (int) TaxiUtil.convertDpToPixel(0, getContext());
                int bottomPadding = (int) TaxiUtil.convertDpToPixel(150, getContext());

                this.googleMap.setPadding(hPadding, topPadding, hPadding, bottomPadding);
                // Replays trip details that updateDisplay stored before the map was ready.
                if (tripDetailObj != null) updateDisplay(tripDetailObj);
            });
        }
    }

    /**
     * Picks the alert by code. Code 121 has empty button labels and null listeners; 120's OK
     * button returns home through moveToScreen(1). Any other code gets an OK that only closes the
     * alert, and differs from 120 in the boolean flag it passes.
     */
    @Override
    public void showMessage(int exitScreen, String message) {
        switch (exitScreen) {
            case 121:
                Utility.showAlert(activity, 1, NC.getString(R.string.message), message, "", null, "", null, false, 0);
                break;
            case 120:
                Utility.showAlert(activity, 0, NC.getString(R.string.message), message,NC.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        moveToScreen(1);
                    }
                }, "", null, false, 0);
                break;
            default:
                Utility.showAlert(activity, 0, NC.getString(R.string.message), message, NC.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "", null, true, 0);
                break;
        }


    }

    /**
     * Stores the trip JSON and, once the map exists, redraws the screen. It removes old markers,
     * adds pickup, drop and driver markers, saves driver name and taxi number to the session, fits
     * the camera and sets the title. Any missing key stops the rest at that point.
     */
    @Override
    public void updateDisplay(JSONObject tripDetail) {
        if (tripDetail != null) {
            try {
                this.tripDetailObj = tripDetail;
                // drawn once the map is ready (attachActivity)
                if (googleMap == null) return;

                if (pickUpMarker != null) {
                    pickUpMarker.remove();
                }

                if (dropMarker != null) {
                    dropMarker.remove();
                }
                if (driverMarker != null) {
                    driverMarker.remove();
                }

                pickTv.setText(this.tripDetailObj.getString("current_location"));
                Glide.with(activity).load(this.tripDetailObj.getString("driver_image")).asBitmap().error(R.drawable.ic_circle_user).into(driverIv);
                LatLng pickUpLatLng = new LatLng(this.tripDetailObj.getDouble("pickup_latitude"), this.tripDetailObj.getDouble("pickup_longitude"));
                pickUpMarker = googleMap.addMarker(new MarkerOptions().position(pickUpLatLng).flat(true).icon(BitmapDescriptorFactory.fromBitmap(TaxiUtil.getBitmapFromVectorDrawable(activity, R.drawable.ic_pickup_grn))));
                String dropLocation = this.tripDetailObj.getString("drop_location");
                SessionSave.saveSession("driver_name", this.tripDetailObj.getString("driver_name"), activity);
                SessionSave.saveSession("taxi_number", this.tripDetailObj.getString("taxi_number"), activity);

                // With no drop location the text shows "--" and no drop marker is added, so the
                // later bounds cover only pickup and driver.
                if (TextUtils.isEmpty(dropLocation)) {
                    dropTv.setText("--");
                } else {
                    LatLng dropLatLng = new LatLng(this.tripDetailObj.getDouble("drop_latitude"), this.tripDetailObj.getDouble("drop_longitude"));
                    dropMarker = googleMap.addMarker(new MarkerOptions().position(dropLatLng).flat(true).icon(BitmapDescriptorFactory.fromBitmap(TaxiUtil.getBitmapFromVectorDrawable(activity, R.drawable.ic_drop_red))));
                    dropTv.setText(dropLocation);
                }
                LatLng rideLatlng = new LatLng(this.tripDetailObj.getDouble("driver_latitute"), this.tripDetailObj.getDouble("driver_longtitute"));
                // The driver's coordinates are saved as strings for the SOS feature; status 5 in
                // travelStausUpdate clears them.
                sosLastLocation(this.tripDetailObj.getDouble("driver_latitute")+"",this.tripDetailObj.getDouble("driver_longtitute")+"");
                listPoint.add(rideLatlng);
                driverMarker = googleMap.addMarker(new MarkerOptions().flat(true).rotation(0)
                        .position(rideLatlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_movement_icon))
                        .title(""+NC.getString(R.string.driver_location)).anchor(0.5f, 0.5f));

                // booking_time must contain a space; updatePickupTime shows the token after it.
                updatePickupTime(this.tripDetailObj.getString("booking_time"));

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                boolean canMove = false;
                if (pickUpMarker != null) {
                    builder.include(pickUpLatLng);
                    canMove = true;
                }

                if (driverMarker != null) {
                    builder.include(driverMarker.getPosition());
                    canMove = true;
                }

                if (dropMarker != null) {
                    builder.include(dropMarker.getPosition());
                    canMove = true;
                }

                if (canMove) {
                    LatLngBounds bounds = builder.build();
                    int width = getResources().getDisplayMetrics().widthPixels;
                    int height = getResources().getDisplayMetrics().heightPixels;
                    // Padding is 10% of screen width: on a 1080 px wide screen, 108 px on each
                    // side of the bounds inside the full display size.
                    int padding = (int) (width * 0.1);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));
                } else return;

                // maps the server's travel_status to the title state used by updateTitle
                int status = -1;
                // Maps server status to title state: for example travel_status 3 gives 2 ("driver
                // arrived"). Status 1 gives 5, which updateTitle has no case for, so the title is
                // blank, as it is for unlisted values that keep -1.
                switch (this.tripDetailObj.getInt("travel_status")) {
                    case 9:
                        status = 1;
                        break;
                    case 3:
                        status = 2;
                        break;
                    case 2:
                        status = 3;
                        break;
                    case 5:
                        status = 4;
                        break;
                    case 1:
                        status = 5;
                        break;
                }
                enrouteStatus = this.tripDetailObj.getInt("trip_enroute") == 0;
                updateTitle(status, this.tripDetailObj.getInt("trip_enroute") == 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the last driver coordinates under sos_last_lat and sos_last_lng; empty strings clear
     * them.
     */
    private void sosLastLocation(String lat, String lng) {
        SessionSave.saveSession("sos_last_lat",lat,activity);
        SessionSave.saveSession("sos_last_lng",lng,activity);
    }

    /**
     * States 1 to 4 set a title and any other state blanks it; the enroute flag only matters for
     * state 1, choosing between "driver on the way" and "trip confirmed".
     */
    private void updateTitle(int status, boolean enroute) {
        switch (status) {
            case 1:
                if (enroute) {
                    titleTv.setText(NC.getString(R.string.driver_way));
                } else {
                    titleTv.setText(NC.getString(R.string.trip_confirmed));
                }
                break;
            case 2:
                titleTv.setText(NC.getString(R.string.driver_arrived));
                break;
            case 3:
                titleTv.setText(NC.getString(R.string.trip_started));
                break;
            case 4:
                titleTv.setText(NC.getString(R.string.trip_complete));
                break;
            default:
                titleTv.setText("");
                break;
        }
    }

    /**
     * Shows the second space-separated token of the value, so "day 10:30 AM" shows "10:30" after
     * the pick-up-time label; the input must contain a space.
     */
    private void updatePickupTime(String dateTime) {
        String date = dateTime.split(" ")[1];
        timeTv.setText(NC.getString(R.string.picktime).concat(" ").concat(date));
    }

    /**
     * Only screen 1 is handled: it closes any open cancel dialog, then starts the home screen.
     */
    @Override
    public void moveToScreen(int screen) {
        if (screen == 1) {
            if (cancelDialog != null && cancelDialog.isShowing()) {
                cancelDialog.dismiss();
            }
            HomeActivity.startActivity(activity);
        }
    }

    /**
     * ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather than placing
     * the call. It needs tripDetailObj, so the call case in onClick checks it first.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void callDriver() {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("tel:" + tripDetailObj.getString("driver_phone")));
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to a status update. 7 to 10 and -1 stop the presenter and lead home; 1 to 3 follow
     * the driver and request a route; 4, 5 and 11 lead to payment, receipt or completion. For 1 to
     * 5, steps inside the travelStatusTemp check run once per status change.
     */
    @Override
    public void travelStausUpdate(int travel, JSONObject tripObj, LatLng latLng, float bearing, boolean isFirst) {
        try {
            // Refreshed on every update so the driver dialog always sees the latest enroute state.
            enrouteStatus = tripObj.getInt("trip_enroute") == 0;
            switch (travel) {
                case 7:
                case 8:
                    // Code 120 shows the server message with an OK that returns home; the
                    // presenter is stopped right away, not on OK.
                    showMessage(120, tripObj.getString("message"));
                    presenter.stopAll();
                    break;
                case 9:
                case 10:
                    showMessage(120, tripObj.getString("message"));
                    presenter.stopAll();
                    break;
                case -1:
                    // Unlike 7 to 10, no message is shown; the presenter stops and home opens at
                    // once.
                    presenter.stopAll();
                    HomeActivity.startActivity(activity);
                    break;
                case 1:
                    // Status 1 only records the change. The title, camera follow and route request
                    // below run on every status-1 update.
                    if (travelStatusTemp != travel) {
                        if (isAttached) {
                            travelStatusTemp = travel;
                        }

                    }
                    updateTitle(1, tripObj.getInt("trip_enroute") == 0);
                    updateDriverLocation(latLng,bearing);
                    if (pickUpMarker != null && latLng != null) {
                        // Asks for a route from the driver to the pickup marker as "lat,lng"
                        // strings; the result comes back through routeMapResponse.
                        presenter.getDirection(latLng.latitude + "," + latLng.longitude, pickUpMarker.getPosition().latitude + "," + pickUpMarker.getPosition().longitude);

                    }
                    break;
                case 2:

                    // Status 2 sets the "driver arrived" title once; the driver marker and the
                    // route to pickup still update on each call.
                    if (travelStatusTemp != travel) {
                        if (isAttached) {
                            travelStatusTemp = travel;
                            updateTitle(2, tripObj.getInt("trip_enroute") == 0);
                        }
                    }

                    updateDriverLocation(latLng,bearing);
                    if (pickUpMarker != null && latLng != null) {
                        presenter.getDirection(latLng.latitude + "," + latLng.longitude, pickUpMarker.getPosition().latitude + "," + pickUpMarker.getPosition().longitude);

                    }
                    break;
                case 3:
                    // When the trip starts, the title, time and pickup text switch to the actual
                    // pickup values, and the pickup marker is animated to the real pickup point.
                    if (travelStatusTemp != travel) {
                        if (isAttached) {
                            travelStatusTemp = travel;
                            updateTitle(3, tripObj.getInt("trip_enroute") == 0);
                            updatePickupTime(tripObj.getString("pickup_time"));
                            pickTv.setText(tripObj.getString("pickup_location"));
                            if (pickUpMarker != null) {
                                LatLng pickPoint = new LatLng(tripObj.getDouble("pickup_latitude"), tripObj.getDouble("pickup_longitude"));
                                MapAnimator.getInstance().animateMarker(pickUpMarker, pickPoint, bearing);
                            }
                        }
                    }
                    updateDriverLocation(latLng,bearing);
                    // From here the route runs from the driver to the drop marker, so a trip
                    // without a drop location gets no route.
                    if (dropMarker != null && latLng != null) {
                        presenter.getDirection(latLng.latitude + "," + latLng.longitude, dropMarker.getPosition().latitude + "," + dropMarker.getPosition().longitude);
                    }
                    break;
                case 4:

                    // Completion runs once: it clears the route, then branches on the
                    // CorporatePassenger session value and the amount still due.
                    if (travelStatusTemp != travel) {
                        if (isAttached) {
                            travelStatusTemp = travel;
                            updateTitle(4, tripObj.getInt("trip_enroute") == 0);
                            updateDriverLocation(latLng,bearing);
                            MapAnimator.getInstance().clearPolyline();
                            // For a value other than "1" with an amount due, the presenter is
                            // stopped and the payment screen opens with the balance, the advance
                            // and the trip data; with nothing due, code 121 shows the message.
                            if(!presenter.getStringSession("CorporatePassenger").equalsIgnoreCase("1")){
                                if (tripObj.getDouble("trip_amt_need_to_pay") > 0) {
                                    BookInfo bookInfo = new BookInfo();
                                    presenter.stopAll();
                                    bookInfo.setBalanceAmt(tripObj.getDouble("trip_amt_need_to_pay"));
                                    bookInfo.setAdvancePaymentAmt(Double.parseDouble(tripDetailObj.getString("advance_paid_amount")));
                                    // Fields the payment screen reads are copied from the stored
                                    // trip detail and the pickup text into the status JSON before
                                    // it is serialized.
                                    tripObj.put("pickup",pickTv.getText().toString());
                                    tripObj.put("model_name",tripDetailObj.getString("model_name"));
                                    tripObj.put("short_description",tripDetailObj.getString("short_description"));
                                    tripObj.put("model_image_android",tripDetailObj.getString("model_image_android"));
                                    tripObj.put("trip_id", tripDetailObj.getString("trip_id"));
                                    bookInfo.setResponseIfAny(tripObj.toString());
                                    // finish only schedules the activity to close, so it can still
                                    // be used to start the payment screen right after.
                                    activity.finish();
                                    PaymentActivity.start(activity, TaxiUtil.FROM_IN_PROGRESS, bookInfo, 0, back, "", false);
                                } else {
                                    showMessage(121, tripObj.getString("message"));
                                }
                            }else{
                                // When the CorporatePassenger value is "1", an amount due opens
                                // the receipt screen instead, and the presenter is not stopped
                                // here.
                                if (tripObj.getDouble("trip_amt_need_to_pay") > 0) {
                                    ReceiptActivity.start(activity,tripObj.toString());
                                } else {
                                    showMessage(121, tripObj.getString("message"));
                                }
                            }
                        }
                    }
                    break;
                case 5:
                    // Clears the saved SOS coordinates on every status-5 update, even after the
                    // one-time step has run.
                    sosLastLocation("","");
                    if (travelStatusTemp != travel) {
                        if (isAttached) {
                            travelStatusTemp = travel;
                            // Runs once: stops the presenter, adds trip and model fields and opens
                            // the completion screen with the enriched JSON.
                            presenter.stopAll();
                            tripObj.put("trip_id", tripDetailObj.getString("trip_id"));
                            tripObj.put("pickup",pickTv.getText().toString());
                            tripObj.put("model_name",tripDetailObj.getString("model_name"));
                            tripObj.put("short_description",tripDetailObj.getString("short_description"));
                            tripObj.put("model_image_android",tripDetailObj.getString("model_image_android"));


                            PaymentSucessActivity.start(activity, NC.getString(R.string.info_trip_comple), NC.getString(R.string.info_thank_comp), false, tripObj.toString());
                        }
                    }


                    break;
                // Status 11 has no travelStatusTemp check, so each such update repeats it. Only a
                // non-corporate passenger with an amount due goes to payment with the wallet and
                // cash-pay fields; everyone else sees the message under the default code.
                case 11:
                    if (!presenter.getStringSession("CorporatePassenger").equalsIgnoreCase("1")
                            && tripObj.getDouble("trip_amt_need_to_pay") > 0) {
                        BookInfo bookInfo = new BookInfo();
                        presenter.stopAll();
                        bookInfo.setDriverCashPayStatus(11);
                        bookInfo.setWalletAmt(tripObj.getString("wallet_amount"));
                        bookInfo.setTripRemainingAmt(tripObj.getString("trip_remaining_amt"));
                        bookInfo.setMinusWalletAmt(tripObj.getString("minus_wallet_amt"));
                        bookInfo.setDriverCashPayMessage(tripObj.getString("message"));
                        bookInfo.setTotalAfterCashPay(tripObj.getDouble("grand_total_fare"));
                        bookInfo.setBalanceAmt(tripObj.getDouble("trip_amt_need_to_pay"));
                        bookInfo.setAdvancePaymentAmt(Double.parseDouble(tripDetailObj.getString("advance_paid_amount")));
                        tripObj.put("pickup",pickTv.getText().toString());
                        tripObj.put("model_name",tripDetailObj.getString("model_name"));
                        tripObj.put("short_description",tripDetailObj.getString("short_description"));
                        tripObj.put("model_image_android",tripDetailObj.getString("model_image_android"));
                        tripObj.put("trip_id", tripDetailObj.getString("trip_id"));
                        bookInfo.setResponseIfAny(tripObj.toString());
                        activity.finish();
                        PaymentActivity.start(activity, TaxiUtil.FROM_IN_PROGRESS, bookInfo, 0, back, "", false);
                    } else {
                        showMessage(0, tripObj.getString("message"));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Decodes the first route's overview polyline and draws it with MapAnimator; an empty route
     * list or a failed decode leaves the current line as it is.
     */
    @Override
    public void routeMapResponse(DirectionModel model) {
        //Map Path line drawing
        if (model.routes != null && model.routes.size() > 0) {
            DirectionModel.Route route = model.routes.get(0);
            List<LatLng> decode = MapAnimator.getInstance().decodePolyline(route.overviewPolyline.points);
            if (decode != null) {
                MapAnimator.getInstance().drawRoute(googleMap, decode);
            }
        }
    }

    /**
     * Does nothing until updateDisplay has made the driver marker. It then recenters the camera at
     * zoom 16 on the new position when there is one and animates the marker to it with the given
     * bearing.
     */
    private void updateDriverLocation(LatLng latLng,float bearing) {
        if(driverMarker != null){
            if(googleMap != null && latLng != null){
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), zoom));
            }
            CarMovementAnimation.getInstance().animateMarker(driverMarker,latLng,bearing);
        }
    }

    /**
     * Builds the full-screen reason dialog. The counter shows characters typed against the
     * cancel_reason_max limit. Submit hands the text to presenter.cancelRide and leaves the dialog
     * open; it closes on back or when moveToScreen(1) runs.
     */
    private void openCancellation() {
        cancelDialog = new Dialog(activity);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = cancelDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.getAttributes().windowAnimations = R.style.DialogStyle;
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancelDialog.setContentView(R.layout.dia_cancel_ride);

        EditText reasonEdt = cancelDialog.findViewById(R.id.edt_message);
        reasonEdt.setTypeface(AppController.getInstance().getTypeFace(1));
        final String descriptionConcatenateStr = activity.getString(R.string.notes_char_len);
        final int maxDescriptionChar = getResources().getInteger(R.integer.cancel_reason_max);
        reasonEdt.setHint(NC.getString(R.string.write_your_message));
        FontTextView reasonTitleTv = cancelDialog.findViewById(R.id.txt_reason_for_cancellation);
        reasonTitleTv.setText(NC.getString(R.string.reason_for_cancellation));
        FontTextView lenTv = cancelDialog.findViewById(R.id.tv_len);
        lenTv.setText(NC.getString(R.string.Character_left));
        FontButton butSubmit = cancelDialog.findViewById(R.id.btn_continue);
        butSubmit.setText(NC.getString(R.string.submit));
        final FontTextView txtNotesCount = cancelDialog.findViewById(R.id.txt_notes_count);
        // notes_char_len is filled with the typed length and the maximum: with a limit of 200 it
        // starts as 0 and 200 and becomes 5 and 200 after five characters.
        txtNotesCount.setText(String.format(descriptionConcatenateStr, 0, maxDescriptionChar));
        reasonEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recounts after every edit using the text's full length.
                txtNotesCount.setText(String.format(descriptionConcatenateStr, editable.length(), maxDescriptionChar));

            }
        });

        /*onclick liseter for view.*/
        cancelDialog.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
            }
        });
        cancelDialog.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason is passed exactly as typed, even when empty.
                presenter.cancelRide(reasonEdt.getText().toString());
            }
        });


        // Same window handling as openDriver, except the changed copy makes the dialog fill the
        // screen in both directions.
        lp.copyFrom(window.getAttributes());
        cancelDialog.show();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }


    private void startSOSService(){

    }



}
