/*
 * Shows the car models from a JSON string passed in the launching intent, lets the user pick one
 * from a horizontal list, and books the trip with the picked model. start packs the JSON, a
 * BookInfo and an airport flag into the intent, and onCreate reads them back. onCreate parses the
 * JSON twice: Gson builds CarModelsResponse for display, and a raw JSONObject supplies each
 * model's trip_fare_details. Each selection through onCarModelSelection rewrites the detail views,
 * writes the model id, advance amount and approximate fare into the shared bookInfo, and may
 * replace advance_trip_details_value. The confirm button then either hands bookInfo to
 * PaymentActivity or posts it to savebooking through bookRequest, while a bottom sheet of model
 * details opens on double click and closes on taps or drags.
 */
package com.mitabex.limoCarmodels;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.transition.Explode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.mitabex.R;
import com.mitabex.Widgets.FontButton;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.data.apiData.CarModelsResponse;
import com.mitabex.limoHome.data.BookInfo;
import com.mitabex.payment.PaymentActivity;
import com.mitabex.service.APIService_Retrofit_JSON;
import com.mitabex.tripHistory.TripHistory;
import com.mitabex.util.Logger;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.TransitionHelper;
import com.mitabex.util.Utility;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.TransitionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's callback interface, so the adapter reports single selections through
 * onCarModelSelection and double clicks through onDoubleClickListener.
 */
public class CarModelsActivity extends AppCompatActivity implements CarModelsAdapter.ICarModelData {

    private ImageView backIcon, carFullImage, bottomSheetCarImage;
    private FontTextView txtModelName, txtModelType, txtModelMaxPeople, txtModelMaxLuggage, txtCarType, txtCarDesc, txtEstFare, txtAdvFare, txtCapVal, txtSummary;
    private LinearLayout carLay;
    private FontButton confirmBooking;
    private LinearLayout mBottomSheet, dismissLay, estimateFareLay;
    /**
     * Created in initializeBottomSheet; the click listeners and the sheet callback all drive it,
     * so it must exist before any of them fire.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private CarModelsResponse carModelsResponse;
    private RecyclerView recyclerViewCarmodels;
    private BookInfo bookInfo;
    private boolean isAirportType;
    /**
     * Raw copy of the intent JSON whose "detail" array is indexed by the same positions as
     * carModelsResponse.detail; stays null if parsing in onCreate fails.
     */
    private JSONObject carModelsJson;
    /**
     * The trip_fare_details object of a selected model, as a JSON string; onCarModelSelection only
     * overwrites it when the new model has a non-empty object, so it otherwise keeps the earlier
     * value, and it stays null until such a model is selected.
     */
    private String advance_trip_details_value;
    /**
     * elapsedRealtime of the last confirm click that was acted on; compared against the next click
     * to drop repeats within one second.
     */
    private long lastClickTime = 0;
    private FontTextView txt_title;


    public CarModelsActivity() {
    }

    /**
     * The extra keys written here must match the ones read in onCreate; on Lollipop and higher the
     * given view becomes a shared element named by the trans_tool_bar_title string, otherwise the
     * activity starts with no scene transition.
     */
    public static void start(Activity activity, String carModelsJson, BookInfo bookInfo, View view, boolean isAirport) {
        Intent intent = new Intent(activity, CarModelsActivity.class);
        intent.putExtra("get_car_models", carModelsJson);
        intent.putExtra("book_info", bookInfo);
        intent.putExtra("isAirportType", isAirport);

        if (TaxiUtil.isLollipopHigher()) {
            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    TransitionHelper.createSafeTransitionParticipants(activity, false, new Pair<>(view, activity.getString(R.string.trans_tool_bar_title)
                    ))).toBundle();
            activity.startActivity(intent, bundle);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TaxiUtil.setupWindowAnimations(getWindow(), this);

        setContentView(R.layout.activity_carmodels);

        Intent intent = getIntent();
        // Read back with getSerializableExtra, matching how start stores the BookInfo; it is null
        // if the extra is absent.
        bookInfo = (BookInfo) intent.getSerializableExtra("book_info");
        isAirportType = intent.getBooleanExtra("isAirportType", false);

        backIcon = findViewById(R.id.back_click);
        carLay = findViewById(R.id.lay_car);
        carFullImage = findViewById(R.id.car_full_image);
        txtModelName = findViewById(R.id.txt_model_name);
        txtModelType = findViewById(R.id.txt_model_type);
        txtModelMaxPeople = findViewById(R.id.txt_model_people);
        txtModelMaxLuggage = findViewById(R.id.txt_model_luggage);
        confirmBooking = findViewById(R.id.confirm_booking);
        mBottomSheet = findViewById(R.id.bottom_sheet);
        dismissLay = findViewById(R.id.lay_dismiss);
        bottomSheetCarImage = findViewById(R.id.bottom_car_icon);
        estimateFareLay = findViewById(R.id.estimate_fare_lay);
        txtCarType = findViewById(R.id.bottom_car_type);
        txtCarDesc = findViewById(R.id.bottom_car_desc);
        txtEstFare = findViewById(R.id.txt_est_val);
        txtAdvFare = findViewById(R.id.txt_adv_val);
        txtCapVal = findViewById(R.id.txt_cap_val);
        txtSummary = findViewById(R.id.txt_summary);
        txt_title = findViewById(R.id.txt_title);

        txt_title.setText(NC.getString(R.string.choose_a_vehicle_model));

        if (this.bookInfo != null) {
            // Fare pricing type 2 switches the button label to the quote wording; the same value
            // also keeps the click handler below from opening the payment screen.
            if (this.bookInfo.getFarePricingType() == 2) {
                confirmBooking.setText(NC.getString(R.string.request_a_quote));
            } else {
                confirmBooking.setText(NC.getString(R.string.confirm_booking_new));
            }
        } else {
            confirmBooking.setText(NC.getString(R.string.confirm_booking_new));
        }

        backIcon.setOnClickListener(view -> {
            onBackPressed();
        });

        // Tapping the large image undoes onDoubleClickListener's position 1 case: button and list
        // come back and the sheet hides.
        carFullImage.setOnClickListener(view -> {
            //Car image onClick
            confirmBooking.animate().translationX(0);
            confirmBooking.setVisibility(View.VISIBLE);
            recyclerViewCarmodels.animate().translationX(0);
            recyclerViewCarmodels.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        });
        dismissLay.setOnClickListener(view -> {
            confirmBooking.animate().translationX(0);
            confirmBooking.setVisibility(View.VISIBLE);
            recyclerViewCarmodels.animate().translationX(0);
            recyclerViewCarmodels.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        });

        // The listeners above reference recyclerViewCarmodels only when clicked, so assigning it
        // after them works as long as no click arrives before onCreate finishes.
        recyclerViewCarmodels = findViewById(R.id.recyclerView_car_models);
        recyclerViewCarmodels.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Sets up bottomSheetBehavior, which every listener registered in onCreate uses.
        initializeBottomSheet();

        // Parsed a second time as a raw JSONObject so a model's trip_fare_details can be forwarded
        // as a string. If parsing fails, carModelsJson stays null.
        try {
            carModelsJson = new JSONObject(intent.getStringExtra("get_car_models"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Gson reads the same string as carModelsJson, so position n in detail matches index n of
        // the raw "detail" array.
        carModelsResponse = new Gson().fromJson(intent.getStringExtra("get_car_models"), CarModelsResponse.class);

        CarModelsAdapter carModelsAdapter = new CarModelsAdapter(carModelsResponse, 3,
                getScreenwidth(),
                bookInfo.getFarePricingType(),
                this,
                this);
        recyclerViewCarmodels.setAdapter(carModelsAdapter);

        // select the first car model initially
        onCarModelSelection(0);

        confirmBooking.setOnClickListener(view -> {
            // Debounce: if one click is accepted at 5000 ms, one at 5600 ms is dropped (600 <
            // 1000) and one at 6100 ms goes through.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (bookInfo != null) {
                String corporatePassenger = SessionSave.getSession("CorporatePassenger", CarModelsActivity.this);
                // The payment screen opens only when the passenger is not corporate ("1"), the
                // advance amount and advance setting are both nonzero and pricing is not the quote
                // type 2; every other case books directly.
                if (!corporatePassenger.equalsIgnoreCase("1") && bookInfo.getAdvancePaymentAmt() != 0
                        && bookInfo.getAdvancePaymentSetting() != 0 && bookInfo.getFarePricingType() != 2) {
                    // Forwards bookInfo, as filled by the latest selection, together with the
                    // selected model's trip fare details and the airport flag.
                    PaymentActivity.start(CarModelsActivity.this, TaxiUtil.FROM_CAR_MODEL, bookInfo, 0d, backIcon, advance_trip_details_value, isAirportType);
                } else {
                    bookRequest();
                }
            }
        });

    }

    // Book request functionality

    public void bookRequest() {
        // Builds the savebooking body from bookInfo, which onCarModelSelection filled. A status of
        // 1 opens TripHistory, another status shows the server's message in an alert, and no
        // response shows the connection error.
        try {
            JSONObject rootObject = new JSONObject();
            rootObject.put("booked_location", bookInfo.getBookedLocation());
            rootObject.put("booked_latitude", bookInfo.getBookedLatitude());
            rootObject.put("booked_longitude", bookInfo.getBookedLongitude());
            rootObject.put("pickup_latitude", bookInfo.getPickupLatitude());
            rootObject.put("pickup_longitude", bookInfo.getPickupLongitude());
            rootObject.put("pickup_place", bookInfo.getPickupPlace());
            rootObject.put("dropup_place", bookInfo.getDropupPlace());
            // A trip without a drop has zero coordinates, which go as an empty string; the longitude
            // follows the same rule.
            rootObject.put("dropup_latitude", bookInfo.getDropupLatitude() != 0 ? bookInfo.getDropupLatitude() : "");
            rootObject.put("dropup_longitude", bookInfo.getDropupLongitude() != 0 ? bookInfo.getDropupLongitude() : "");
            rootObject.put("pickup_time", bookInfo.getPickupTime());
            rootObject.put("approx_distance", bookInfo.getApproxDistance());
            rootObject.put("approx_duration", bookInfo.getApproxDuration());
            rootObject.put("motor_model", bookInfo.getMotorModel());
            rootObject.put("travel_modelid", bookInfo.getTravelModelId());
            rootObject.put("notes", bookInfo.getNotes());
            rootObject.put("approx_trip_fare", bookInfo.getApproxTripFare());
            rootObject.put("trip_type", bookInfo.getTripType());
            rootObject.put("flight_number", bookInfo.getFlightNumber());
            rootObject.put("sign_plate_name", bookInfo.getSignPlateName());
            // Card fields are blank and advance_payment_amt is "0" because this path sends no card
            // payment; the advance-payment route goes through PaymentActivity instead.
            rootObject.put("creditcard_no", "");
            rootObject.put("expmonth", "");
            rootObject.put("expyear", "");
            rootObject.put("card_holder_name", "");
            rootObject.put("save_new_card", "2");
            rootObject.put("card_payment_type", "1");
            rootObject.put("passenger_card_id", "");
            rootObject.put("creditcard_cvv", "");
            rootObject.put("advance_payment_amt", "0");
            rootObject.put("passenger_id", SessionSave.getSession("Id", CarModelsActivity.this));
            rootObject.put("device_type", "1");
            // Appends the name of the VERSION_CODES public field found at index SDK_INT in
            // getFields() to the release string.
            rootObject.put("os_version", Build.VERSION.RELEASE + " " + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName());
            rootObject.put("wallet_payment", "0");
            rootObject.put("saved_card_payment", "0");
            // Sends an empty string when no selected model has supplied trip_fare_details yet.
            rootObject.put("advance_trip_fare_details", advance_trip_details_value != null ? advance_trip_details_value : "");
            // Put as a JSON boolean, not a string like most other flags here.
            rootObject.put("airport_pickup_location", isAirportType);

            try {
                // Reads this app's own versionName; if the package lookup fails, an empty version
                // is sent instead.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                rootObject.put("passenger_app_version", version);

            } catch (PackageManager.NameNotFoundException e) {
                rootObject.put("passenger_app_version", "");
            }

            rootObject.put("model_name", Build.MANUFACTURER + " " + Build.MODEL);

            // A false returnval means no response arrived. A reply without an integer status
            // throws JSONException, which is only printed, so the user sees nothing.
            new APIService_Retrofit_JSON(CarModelsActivity.this, (returnval, responseData) -> {

                // if we got response from server
                if (returnval) {
                    JSONObject res;
                    try {
                        res = new JSONObject(responseData);

                        int retStatus = res.getInt("status");

                        if (1 == retStatus) {

                            TripHistory.startActivity(CarModelsActivity.this, null, true, "1");

                        } else {
                            Utility.alert_view(CarModelsActivity.this, "" + NC.getString(R.string.message), res.getString("message"),
                                    "" + NC.getString(R.string.ok), "");
                        }
                    } catch (JSONException el) {
                        el.printStackTrace();
                    }
                } else {
                    Utility.alert_view(CarModelsActivity.this, "" + NC.getString(R.string.message), NC.getString(R.string.server_con_error),
                            "" + NC.getString(R.string.ok), "");
                }

            }, rootObject, false).execute("type=savebooking");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The sheet is hideable and starts hidden. Its callback turns any drag into a hide and
     * restores the list and button, so a drag never leaves the sheet in another state.
     */
    private void initializeBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    confirmBooking.animate().translationX(0);
                    confirmBooking.setVisibility(View.VISIBLE);
                    recyclerViewCarmodels.animate().translationX(0);
                    recyclerViewCarmodels.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });
    }

    @Override
    public void onCarModelSelection(int position) {
        // Begins a delayed ChangeBounds transition before the text and image updates, so size
        // changes inside carLay animate.
        TransitionManager.beginDelayedTransition(carLay, new ChangeBounds());
        // position indexes both the Gson list and the raw carModelsJson array. Both come from the
        // same string, so entries line up.
        CarModelsResponse.CarModels carModels = carModelsResponse.detail.get(position);
        txtModelMaxPeople.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_user, 0, 0, 0);
        txtModelMaxLuggage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_luggage, 0, 0, 0);
        txtModelName.setText(carModels.model_name);
        txtModelType.setText(carModels.short_description);
        txtModelMaxPeople.setText(NC.getString(R.string.max) + " " + carModels.model_size);
        txtModelMaxLuggage.setText(NC.getString(R.string.max) + " " + carModels.maximum_luggage);
        //--------------bottomsheet
        txtCarType.setText(carModels.model_name);
        txtCarDesc.setText(carModels.short_description);
        String currencySymb = SessionSave.getSession("Currency", CarModelsActivity.this);
        // The estimate row shows only when approx_fare_amt is a number above zero.
        if (carModels.approx_fare_amt.matches("\\d*\\.?\\d+") && Double.parseDouble(carModels.approx_fare_amt) > 0) {
            estimateFareLay.setVisibility(View.VISIBLE);
            txtEstFare.setText(currencySymb + carModels.approx_fare_amt);
        } else {
            estimateFareLay.setVisibility(View.GONE);
        }
        // The advance amount is shown as received, prefixed with the currency symbol and not
        // checked.
        txtAdvFare.setText(currencySymb + carModels.advance_amount);
        txtCapVal.setText(carModels.model_size);
        txtSummary.setText(carModels.description);

        // Values starting with "http" load through Glide; any other value is treated as a local
        // file path, and a missing file leaves the previous image with only a stack trace.
        if (carModels.large_image.startsWith("http"))
            Glide.with(this).load(carModels.large_image).into(carFullImage);
        else {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(carModels.large_image)));
                carFullImage.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (carModels.focus_image.startsWith("http"))
            Glide.with(this).load(carModels.focus_image).crossFade().into(bottomSheetCarImage);
        else {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(carModels.focus_image)));
                bottomSheetCarImage.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Both images are decoded from file paths once more; for an "http" value the
        // FileInputStream throws FileNotFoundException, the catch skips the rest of the block, and
        // the images set above remain.
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(carModels.large_image)));
            carFullImage.setImageBitmap(bitmap);
            Bitmap bitmap1 = BitmapFactory.decodeStream(new FileInputStream(new File(carModels.focus_image)));
            bottomSheetCarImage.setImageBitmap(bitmap1);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The same model_id goes to both the motor model and the travel model fields, and the
        // advance amount set here is what the confirm handler tests against zero.
        bookInfo.setMotorModel(carModels.model_id);
        bookInfo.setTravelModelId(carModels.model_id);
        bookInfo.setAdvancePaymentAmt(carModels.advance_amount);

        try {
            // Each getJSONArray call throws JSONException if "detail" is missing, and the catch
            // below leaves advance_trip_details_value unchanged in that case.
            if (carModelsJson.getJSONArray("detail") != null && carModelsJson.getJSONArray("detail").length() > 0 &&
                    carModelsJson.getJSONArray("detail").getJSONObject(position).has("trip_fare_details") &&
                    carModelsJson.getJSONArray("detail").getJSONObject(position).optJSONObject("trip_fare_details") != null &&
                    carModelsJson.getJSONArray("detail").getJSONObject(position).optJSONObject("trip_fare_details").length() > 0) {
                System.out.println("trip_details" + carModelsJson.getJSONArray("detail").getJSONObject(position).getJSONObject("trip_fare_details"));
                advance_trip_details_value = carModelsJson.getJSONArray("detail").getJSONObject(position).getJSONObject("trip_fare_details").toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A non-numeric approx_fare_amt throws NumberFormatException, which is swallowed, so
        // bookInfo keeps its previous approximate fare.
        try {
            Double approxTripFare =
                    Double.parseDouble(carModels.approx_fare_amt);
            bookInfo.setApproxTripFare(approxTripFare);
        } catch (NumberFormatException e1) {
        }


    }

    /**
     * Attaches a 200 ms decelerating fade from transparent to opaque; clearAnimation first drops
     * any animation already attached to the view.
     */
    private void setAlphaAnimation(View v) {
        final Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(200);
        final Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setStartOffset(1000);
        fadeOutAnimation.setDuration(1000);
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeInAnimation);
        v.clearAnimation();
        v.setAnimation(animation);
    }

    /**
     * Position 1 hides the button and list and expands the sheet; any other position hides the
     * list, shows the button and hides the sheet.
     */
    @Override
    public void onDoubleClickListener(int position) {
        if (position == 1) {
            confirmBooking.animate().translationY(0);
            confirmBooking.setVisibility(View.GONE);
            recyclerViewCarmodels.animate().translationX(0);
            recyclerViewCarmodels.setVisibility(View.GONE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            confirmBooking.animate().translationX(0);
            confirmBooking.setVisibility(View.VISIBLE);
            recyclerViewCarmodels.animate().translationX(0);
            recyclerViewCarmodels.setVisibility(View.GONE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Compares where a touch went down with where it went up. Horizontal movement is checked
     * first, so a diagonal past 100 px on both axes counts as horizontal. For example, down at
     * (300,400) and up at (150,380) gives deltaX 150 > 100, positive, so onRightToLeftSwipe runs.
     * Every swipe direction toggles the list, button and sheet and shows a toast.
     */
    class LinearLayoutTouchListener implements View.OnTouchListener {

        private float downX, downY, upX, upY;
        private Activity activity;
        static final int MIN_DISTANCE = 100;
        static final String logTag = "ActivitySwipeDetector";

        public LinearLayoutTouchListener(CarModelsActivity activity) {
            this.activity = activity;
        }

        public void onRightToLeftSwipe() {
            toggleVisibility(recyclerViewCarmodels, confirmBooking, mBottomSheet);
            Log.i(logTag, "RightToLeftSwipe!");
            Toast.makeText(activity, "RightToLeftSwipe", Toast.LENGTH_SHORT).show();

        }

        public void onLeftToRightSwipe() {
            toggleVisibility(recyclerViewCarmodels, confirmBooking, mBottomSheet);
            Log.i(logTag, "LeftToRightSwipe!");
            Toast.makeText(activity, "LeftToRightSwipe", Toast.LENGTH_SHORT).show();

        }

        public void onTopToBottomSwipe() {
            toggleVisibility(recyclerViewCarmodels, confirmBooking, mBottomSheet);
            Log.i(logTag, "onTopToBottomSwipe!");
            Toast.makeText(activity, "onTopToBottomSwipe", Toast.LENGTH_SHORT).show();

        }

        public void onBottomToTopSwipe() {
            Logger.i(logTag, "onBottomToTopSwipe!");
            Toast.makeText(activity, "onBottomToTopSwipe", Toast.LENGTH_SHORT).show();
            toggleVisibility(recyclerViewCarmodels, confirmBooking, mBottomSheet);

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    // Consuming ACTION_DOWN is what makes the view deliver the later ACTION_UP to
                    // this listener.
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    upX = event.getX();
                    upY = event.getY();

                    float deltaX = downX - upX;
                    float deltaY = downY - upY;

                    // swipe horizontal?
                    if (Math.abs(deltaX) > MIN_DISTANCE) {
                        // left or right
                        if (deltaX < 0) {
                            this.onLeftToRightSwipe();
                            return true;
                        }
                        if (deltaX > 0) {
                            this.onRightToLeftSwipe();
                            return true;
                        }
                    } else {
                        Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long horizontally, need at least " + MIN_DISTANCE);
                    }

                    // swipe vertical?
                    if (Math.abs(deltaY) > MIN_DISTANCE) {
                        // top or down
                        if (deltaY < 0) {
                            this.onTopToBottomSwipe();
                            return true;
                        }
                        if (deltaY > 0) {
                            this.onBottomToTopSwipe();
                            return true;
                        }
                    } else {
                        Log.i(logTag, "Swipe was only " + Math.abs(deltaY) + " long vertically, need at least " + MIN_DISTANCE);
                    }

                    // Movement of 100 px or less on both axes is not treated as a swipe.
                    return false; // no swipe horizontally and no swipe vertically
                }
            }
            // Other actions, such as move or cancel, are left unconsumed.
            return false;
        }

    }

    /**
     * Flips each view between VISIBLE and GONE, and every flip also sets the sheet state, so the
     * last view decides it. With list, button and sheet all visible, all three become GONE and the
     * sheet ends COLLAPSED.
     */
    private void toggleVisibility(View... views) {

        for (View v : views) {
            if (v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.GONE);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                v.setVisibility(View.VISIBLE);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }


        }
    }

    /**
     * A 3000 ms Explode transition with an anticipate-overshoot interpolator; the annotation
     * limits calls to Lollipop and higher.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Explode makeExplodeTransition() {
        Explode explode = new Explode();
        explode.setDuration(3000);
        explode.setInterpolator(new AnticipateOvershootInterpolator());
        return explode;
    }

    /**
     * Reads car_model.json from assets into a buffer sized by available(), fills it with a single
     * read call and decodes it as UTF-8; returns null on IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("car_model.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Width in pixels of the default display, passed to the adapter in onCreate.
     */
    private int getScreenwidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;

    }

    @Override
    protected void onDestroy() {
        // Removes this activity from TransitionHelper before the framework tears the activity
        // down.
        TransitionHelper.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }

}
