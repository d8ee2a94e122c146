/*
 * Shows the details of one past trip. The static launcher starts the screen with a trip id.
 * onCreate binds the views and shows a progress dialog, then callDetail sends a trip-detail
 * request; its callback closes the dialog and fills the map, driver, route, fare breakdown,
 * payment rows and rating. The callback also stores the admin additional fare and builds
 * categoryItemList, which the additional-fare label reads when tapped to open an info dialog of
 * those items. All view fields are assigned in initialise, so it must run before the request is
 * sent.
 */
package com.mitabex.tripHistory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mitabex.R;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.adapter.AdditionalFareInfoAdapter;
import com.mitabex.data.CategoryItem;
import com.mitabex.data.apiData.ApiRequestData;
import com.mitabex.data.apiData.TripDetailResponse;
import com.mitabex.features.CToast;
import com.mitabex.service.CoreClient;
import com.mitabex.service.RetrofitCallbackClass;
import com.mitabex.service.ServiceGenerator;
import com.mitabex.util.NC;
import com.mitabex.util.NetworkStatus;
import com.mitabex.util.RoundedImageView;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.TransitionHelper;
import com.squareup.picasso.Picasso;
import com.transitionseverywhere.TransitionManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The class implements View.OnClickListener, but the screen's clicks go through anonymous
 * listeners set in initialise.
 */
public class TripDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These are row containers whose visibility the response callback switches on and off.
     * corporCheckLay wraps the whole fare breakdown and is hidden when corporate_company_id is
     * "1".
     */
    private LinearLayout corporCheckLay, walletRefundLay, hourLay, advWalletLay, advCardLay, postWalletLay, postCardCashLay, lay_distance_fare, lay_minutes_fare, lay_waiting_fare, lay_hourly_fare;
    private LinearLayout bottomLay, additionalFareLay, taxLay;
    private FrameLayout rootLay;
    private FontTextView toolBarTitle, driverName, driverPlateNo, carModelName, pickupLocation, dropLocation,
            tripFare, tripFareVal, additionalFare, totalFare, payMode, walletRefund, tripDistance, tripDuration, txt_additional_fare,
            tripGrandTotal, tripStartTime, tripEndTime, hourValue, advWalletTitle, advWalletPay, advCardTitle, advCardPay,
            postWalletTitle, postWalletPay, postCardCashTitle, postCardCashPay, tripTaxTitle, tripTaxPay, label_total_fare,
            tv_distance_fare, tv_minutes_fare, tv_hourly_fare, tv_waiting_fare, tv_label_waiting_fare;

    private ImageView btnBackImg, mapImage, carModelImg, driverRateImg;
    private RoundedImageView driverImg;
    /**
     * Holds the progress dialog from showDialog. It stays null if the device was offline when
     * showDialog ran, which is why closeDialog checks for null.
     */
    private Dialog mDialog;
    /**
     * trip_id is sent in the request. additonal_fare is copied from the response and read by the
     * info dialog. categoryItemList is filled later in the same callback, so that dialog can only
     * open after this value has been assigned.
     */
    private String trip_id, title, additonal_fare, driver_additional_fare;
    private NestedScrollView nestedScrollView;
    private FontTextView txt_label_pickup, txt_label_drop, txt_label_total_fare, txt_label_fare_details, txt_label_distance_fare,
            txt_label_minutes_fare, txt_label_hourly_fare, txt_label_trip_fare, txt_label_refunded_amount, txt_label_payment_type,
            txt_hour_title;
    /**
     * Formats with two fixed decimals and at least one integer digit: 5.5 becomes "5.50" and 0.256
     * becomes "0.26". Only the refund amount uses it; the other amounts show the server text as it
     * is.
     */
    private NumberFormat formatter = new DecimalFormat("#0.00");
    /**
     * Only one info dialog is kept: a showing one is dismissed before a new one is built.
     */
    private Dialog mAdditionalFareInfoWindow;
    private String total_additional_fare_amt;
    CategoryItem categoryItem;
    /**
     * Filled from category_details when a status-1 response arrives and handed to
     * AdditionalFareInfoAdapter. Its size decides whether the info dialog opens and whether its
     * list gets a fixed height.
     */
    ArrayList<CategoryItem> categoryItemList = new ArrayList<>();

    /**
     * Passes the trip id as the "tripId" extra, which onCreate reads. On Lollipop and later, with
     * a non-null view, that view is paired with the toolbar-title transition name so it animates
     * into the new screen as a shared element. Otherwise the screen starts without scene options.
     */
    public static void startActivity(Activity act, String tripId, View v) {
        Intent intent = new Intent(act, TripDetailActivity.class);
        intent.putExtra("tripId", tripId);
        if (TaxiUtil.isLollipopHigher() && v != null) {
            Pair[] pairs = TransitionHelper.createSafeTransitionParticipants(act, false, new Pair<>(v, act.getString(R.string.trans_tool_bar_title)));
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(act, pairs);
            act.startActivity(intent, options.toBundle());
        } else act.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the window is configured before any content exists.
        TaxiUtil.setupWindowAnimations(getWindow(), this);
        setContentView(R.layout.activity_trip_detail);
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // getStringExtra returns null when the extra is absent, so trip_id can be null
                // here.
                trip_id = intent.getStringExtra("tripId");
                title = intent.getStringExtra("tripId");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // initialise must come first. It binds rootLay and every view that callDetail's callback
        // writes to, and it opens the progress dialog that the callback closes.
        initialise();
        callDetail();
    }

    /**
     * Binds the views and sets label texts and hints from string resources at runtime. It then
     * wires the additional-fare label and the back arrow, and opens the progress dialog last.
     */
    public void initialise() {
        nestedScrollView = findViewById(R.id.nested_scrollview);
        rootLay = findViewById(R.id.rootlay);
        corporCheckLay = findViewById(R.id.corpor_check_lay);
        additionalFareLay = findViewById(R.id.additional_fare_lay);
        advWalletLay = findViewById(R.id.adv_wallet_lay);
        advWalletTitle = findViewById(R.id.txt_adv_pay_wallet_title);
        advWalletPay = findViewById(R.id.txt_adv_pay_wallet);
        advCardLay = findViewById(R.id.adv_card_lay);
        advCardTitle = findViewById(R.id.txt_adv_pay_card_title);
        advCardPay = findViewById(R.id.txt_adv_pay_card);
        postWalletLay = findViewById(R.id.post_wallet_lay);
        postWalletTitle = findViewById(R.id.txt_post_pay_wallet_title);
        postWalletPay = findViewById(R.id.txt_post_pay_wallet);
        postCardCashLay = findViewById(R.id.post_card_cash_lay);
        postCardCashTitle = findViewById(R.id.txt_post_pay_cash_card_title);
        postCardCashPay = findViewById(R.id.txt_post_pay_cash_card);
        bottomLay = findViewById(R.id.bottom_lay);
        toolBarTitle = findViewById(R.id.txt_toolbar_title);
        btnBackImg = findViewById(R.id.ic_back);
        mapImage = findViewById(R.id.map_image);
        driverImg = findViewById(R.id.driver_image);
        driverRateImg = findViewById(R.id.driver_rating_img);
        carModelImg = findViewById(R.id.car_model_img);
        driverName = findViewById(R.id.trip_driver_name);
        driverPlateNo = findViewById(R.id.trip_driver_plate_no);
        carModelName = findViewById(R.id.txt_model_name);
        pickupLocation = findViewById(R.id.txt_pickup_loc);
        dropLocation = findViewById(R.id.txt_drop_loc);
        tripStartTime = findViewById(R.id.txt_trip_start_time);
        tripEndTime = findViewById(R.id.txt_trip_end_time);
        tripFareVal = findViewById(R.id.txt_trip_fare_val);
        additionalFare = findViewById(R.id.txt_adit_fare);
        totalFare = findViewById(R.id.txt_total_fare);
        payMode = findViewById(R.id.txt_pay_mode);
        tripFare = findViewById(R.id.txt_trip_fare);
        tripDistance = findViewById(R.id.txt_trip_distance);
        tripDuration = findViewById(R.id.txt_trip_duration);
        tripGrandTotal = findViewById(R.id.txt_grand_total);
        taxLay = findViewById(R.id.tax_lay);
        tripTaxTitle = findViewById(R.id.txt_tax_title);
        tripTaxPay = findViewById(R.id.txt_tax_pay);
        hourLay = findViewById(R.id.hour_lay);
        hourValue = findViewById(R.id.txt_hour_val);
        walletRefundLay = findViewById(R.id.wallet_refund_lay);
        walletRefund = findViewById(R.id.txt_wallet_refund);
        lay_distance_fare = findViewById(R.id.lay_distance_fare);
        lay_minutes_fare = findViewById(R.id.lay_minutes_fare);
        lay_waiting_fare = findViewById(R.id.lay_waiting_fare);
        tv_distance_fare = findViewById(R.id.tv_distance_fare);
        tv_minutes_fare = findViewById(R.id.tv_minutes_fare);
        tv_waiting_fare = findViewById(R.id.tv_waiting_fare);
        tv_label_waiting_fare = findViewById(R.id.tv_label_waiting_fare);
        lay_hourly_fare = findViewById(R.id.lay_hourly_fare);
        tv_hourly_fare = findViewById(R.id.tv_hourly_fare);
        txt_additional_fare = findViewById(R.id.txt_additional_fare);
        txt_additional_fare.setText(NC.getResources().getString(R.string.additional_fare));
        label_total_fare = findViewById(R.id.label_total_fare);
        txt_label_pickup = findViewById(R.id.txt_label_pickup);
        txt_label_drop = findViewById(R.id.txt_label_drop);
        txt_label_fare_details = findViewById(R.id.txt_label_fare_details);
        txt_label_distance_fare = findViewById(R.id.txt_label_distance_fare);
        txt_label_minutes_fare = findViewById(R.id.txt_label_minutes_fare);
        txt_label_hourly_fare = findViewById(R.id.txt_label_hourly_fare);
        txt_label_trip_fare = findViewById(R.id.txt_label_trip_fare);
        txt_hour_title = findViewById(R.id.txt_hour_title);
        txt_label_total_fare = findViewById(R.id.txt_label_total_fare);
        txt_label_refunded_amount = findViewById(R.id.txt_label_refunded_amount);
        txt_label_payment_type = findViewById(R.id.txt_label_payment_type);

        label_total_fare.setText(NC.getResources().getString(R.string.total_fare));
        txt_label_fare_details.setText(NC.getResources().getString(R.string.fare_details));
        txt_label_distance_fare.setText(NC.getResources().getString(R.string.dist_fare));
        txt_label_minutes_fare.setText(NC.getResources().getString(R.string.min_fare));
        txt_label_hourly_fare.setText(NC.getResources().getString(R.string.hourly_cost));
        txt_label_trip_fare.setText(NC.getResources().getString(R.string.trip_fare));
        txt_hour_title.setText(NC.getResources().getString(R.string.requested_hour));
        txt_label_total_fare.setText(NC.getResources().getString(R.string.total_fare));
        txt_label_refunded_amount.setText(NC.getResources().getString(R.string.refunded_wallet_amount));
        txt_label_payment_type.setText(NC.getResources().getString(R.string.payment_type));
        txt_label_pickup.setHint(NC.getResources().getString(R.string.picklocation));
        txt_label_drop.setHint(NC.getResources().getString(R.string.droplocation));

        // Before a response with categories arrives, categoryItemList is empty, so a tap on this
        // label does nothing.
        txt_additional_fare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                additionalFareDetailsInfoWindow();
            }
        });
        btnBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Opened last so that it covers the request which onCreate starts right after. Every
        // callback path calls closeDialog.
        showDialog();
    }

    /**
     * Attaches the bottom-to-top layout animation to the given layout and schedules it for that
     * layout's next layout pass. It then scrolls the scroll view to a y offset equal to its own
     * bottom coordinate.
     */
    private void runLayoutAnimation(final LinearLayout linearLayout) {
        final Context context = linearLayout.getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_bottom_top);
        linearLayout.setLayoutAnimation(controller);
        linearLayout.scheduleLayoutAnimation();
        nestedScrollView.scrollTo(0, nestedScrollView.getBottom());
    }

    /**
     * Shows the progress dialog only when the device is online. Offline, nothing is shown and
     * mDialog keeps its previous value. Any exception while inflating or showing is printed and
     * ignored.
     */
    public void showDialog() {
        try {
            if (NetworkStatus.isOnline(this)) {
                View view = View.inflate(this, R.layout.progress_bar, null);
                mDialog = new Dialog(this, R.style.dialogwinddow);
                mDialog.setContentView(view);
                // The back key cannot dismiss the dialog, so only closeDialog ends it. Both the
                // response callback and the failure callback call it.
                mDialog.setCancelable(false);
                mDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing. Calling it when showDialog skipped the
     * dialog, or after the dialog was already dismissed, does nothing.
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
     * Required by View.OnClickListener. No view here registers the activity itself as its
     * listener, so this body never receives the screen's clicks.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Builds the trip-detail request from trip_id and the "Id" session value, and sends it
     * asynchronously with the "Lang" session value. The callback fills the screen on a status of
     * 1, shows the server message for any other status, and shows the connection message for an
     * empty body or a failure.
     */
    private void callDetail() {
        // Records rootLay's current layout so that visibility and text changes made before the
        // next frame are animated by the transitions library.
        TransitionManager.beginDelayedTransition(rootLay);
        ServiceGenerator serviceGenerator = new ServiceGenerator(this);
        CoreClient myClient = serviceGenerator.createService(CoreClient.class);
        ApiRequestData.getTripDetailRequest tripDetailRequest = new ApiRequestData.getTripDetailRequest();
        tripDetailRequest.setTrip_id(trip_id);
        tripDetailRequest.setPassenger_id(SessionSave.getSession("Id", this));
        Call<TripDetailResponse> tripDetail = myClient.callData("", "", tripDetailRequest, SessionSave.getSession("Lang", this));
        tripDetail.enqueue(new RetrofitCallbackClass<>(this, new Callback<TripDetailResponse>() {
            @Override
            public void onResponse(Call<TripDetailResponse> call, Response<TripDetailResponse> response) {
                // The dialog is closed before the body is inspected. It therefore goes away on
                // success, on a status other than 1, and on an empty body alike.
                closeDialog();
                // Amounts below are prefixed with this symbol by plain concatenation: "$" and
                // "12.5" give "$12.5". Only the grand total adds a space between them.
                String currency_symbol = SessionSave.getSession("Currency", TripDetailActivity.this);
                TripDetailResponse data = response.body();
                if (data != null) {
                    if (data.status == 1) {
                        // Black HTML snippets holding the lowercased payment word. They are
                        // appended to the advance and balance titles below, and Html.fromHtml
                        // turns them into styled text.
                        String cardVal = "<font color='#000000'>" + NC.getResources().getString(R.string.card).toLowerCase() + "</font>";
                        String walletVal = "<font color='#000000'>" + NC.getResources().getString(R.string.wallet).toLowerCase() + "</font>";
                        String cashVal = "<font color='#000000'>" + NC.getResources().getString(R.string.cash).toLowerCase() + "</font>";
                        // Both loaders show loadingimage when the image fails to load. Picasso
                        // also resizes the driver photo to 100 by 100 pixels before putting it
                        // into the rounded view.
                        Glide.with(TripDetailActivity.this).load(data.detail.map_image).error(R.drawable.loadingimage).into(mapImage);
                        Picasso.get().load(data.detail.driver_image).error(R.drawable.loadingimage).resize(100, 100).into(driverImg);
                        toolBarTitle.setText(data.detail.pickup_date_time);
                        driverName.setText(data.detail.driver_name);
                        driverPlateNo.setText(data.detail.taxi_number);
                        carModelName.setText(data.detail.model_name);
                        payMode.setText(data.detail.payment_type_label);

                        if (data.detail.refund_wallet_amt > 0) {
                            walletRefundLay.setVisibility(View.VISIBLE);
                            walletRefund.setText(currency_symbol + formatter.format(data.detail.refund_wallet_amt));
                        } else walletRefundLay.setVisibility(View.GONE);
                        // The header fare shows the server's grand total text unchanged. The cost
                        // icon is drawn above the text, because the drawable goes in the top slot.
                        tripFare.setText(currency_symbol + data.detail.grand_total_fare);
                        tripFare.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_cost, 0, 0);
                        // Distance is actual_distance and metric joined by a space; duration is
                        // total_travel_time as sent. Each has its icon drawn above it.
                        tripDistance.setText(data.detail.actual_distance + " " + data.detail.metric);
                        tripDistance.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_speed_meter, 0, 0);
                        tripDuration.setText(data.detail.total_travel_time);
                        tripDuration.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_timer, 0, 0);
                        tripStartTime.setText(data.detail.pickup_time);
                        tripEndTime.setText(data.detail.drop_time);
                        pickupLocation.setText(data.detail.current_location);
                        dropLocation.setText(data.detail.drop_location);
                        // Kept for the info dialog, which parses it as a number. It is assigned on
                        // every status-1 response, corporate or not.
                        additonal_fare = data.detail.additional_fare;
                        // When the id is "1", the breakdown container is hidden and the rest of
                        // this block is skipped. The grand total, categories and rating below are
                        // still set either way. The id must not be null, or equalsIgnoreCase
                        // throws.
                        if (data.detail.corporate_company_id.equalsIgnoreCase("1")) {
                            corporCheckLay.setVisibility(View.GONE);
                        } else {
                            corporCheckLay.setVisibility(View.VISIBLE);
                            // Amount fields parsed here and below must hold numeric text.
                            // Double.parseDouble throws NumberFormatException for text such as ""
                            // or "abc" and NullPointerException for null, and onResponse does not
                            // catch either.
                            if (Double.parseDouble(data.detail.total_additional_fare_amt) > 0) {
                                additionalFareLay.setVisibility(View.VISIBLE);
                                additionalFare.setText(SessionSave.getSession("Currency", TripDetailActivity.this) + data.detail.total_additional_fare_amt);
                            } else additionalFareLay.setVisibility(View.GONE);
                            totalFare.setText(SessionSave.getSession("Currency", TripDetailActivity.this) + data.detail.grand_total_fare);

                            // Each entry of type "CC" or "W" shows its row with that entry's
                            // amount, and a later entry of the same type overwrites the earlier
                            // amount. Any other type hides both rows, including rows shown by
                            // earlier entries, so order matters: ["W", "X"] ends with the wallet
                            // row hidden. payment_type must not be null, since switching on a null
                            // String throws.
                            if (data.detail.advance_payment_details != null) {

                                for (int i = 0; i < data.detail.advance_payment_details.size(); i++) {
                                    switch (data.detail.advance_payment_details.get(i).payment_type) {

                                        case "CC":
                                            advCardLay.setVisibility(View.VISIBLE);
                                            // Html.fromHtml with a mode flag exists from API 24
                                            // (Nougat). Older devices use the one-argument form
                                            // instead.
                                            advCardTitle.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(NC.getResources().getString(R.string.advance_paid_via) + " " + cardVal, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(NC.getResources().getString(R.string.advance_paid_via) + " " + cardVal));
                                            advCardPay.setText(currency_symbol + data.detail.advance_payment_details.get(i).amount);
                                            break;
                                        case "W":
                                            advWalletLay.setVisibility(View.VISIBLE);
                                            advWalletTitle.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(NC.getResources().getString(R.string.advance_paid_via) + " " + walletVal, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(NC.getResources().getString(R.string.advance_paid_via) + " " + walletVal));
                                            advWalletPay.setText(currency_symbol + data.detail.advance_payment_details.get(i).amount);
                                            break;
                                        default:
                                            advWalletLay.setVisibility(View.GONE);
                                            advCardLay.setVisibility(View.GONE);
                                            break;
                                    }
                                }
                            } else {
                                advWalletLay.setVisibility(View.GONE);
                                advCardLay.setVisibility(View.GONE);
                            }
                            // Card ("CC") and cash ("C") share postCardCashLay, so when both
                            // appear, the later entry's title and amount replace the earlier ones.
                            // Wallet has its own row. As above, an unknown type hides both rows,
                            // and a null type throws.
                            if (data.detail.post_trip_payment_details != null) {

                                for (int i = 0; i < data.detail.post_trip_payment_details.size(); i++) {
                                    switch (data.detail.post_trip_payment_details.get(i).payment_type) {

                                        case "CC":
                                            postCardCashLay.setVisibility(View.VISIBLE);
                                            postCardCashTitle.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(NC.getResources().getString(R.string.balance_paid_via) + " " + cardVal, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(NC.getResources().getString(R.string.balance_paid_via) + " " + cardVal));
                                            postCardCashPay.setText(currency_symbol + data.detail.post_trip_payment_details.get(i).amount);
                                            break;
                                        case "W":
                                            postWalletLay.setVisibility(View.VISIBLE);
                                            postWalletTitle.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(NC.getResources().getString(R.string.balance_paid_via) + " " + walletVal, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(NC.getResources().getString(R.string.balance_paid_via) + " " + walletVal));
                                            postWalletPay.setText(currency_symbol + data.detail.post_trip_payment_details.get(i).amount);
                                            break;
                                        case "C":
                                            postCardCashLay.setVisibility(View.VISIBLE);
                                            postCardCashTitle.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(NC.getResources().getString(R.string.balance_paid_by) + " " + cashVal, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(NC.getResources().getString(R.string.balance_paid_by) + " " + cashVal));
                                            postCardCashPay.setText(currency_symbol + data.detail.post_trip_payment_details.get(i).amount);
                                            break;
                                        default:
                                            postWalletLay.setVisibility(View.GONE);
                                            postCardCashLay.setVisibility(View.GONE);
                                            break;
                                    }
                                }
                            } else {
                                postWalletLay.setVisibility(View.GONE);
                                postCardCashLay.setVisibility(View.GONE);
                            }

                            if (Double.parseDouble(data.detail.tax_fare) > 0) {
                                taxLay.setVisibility(View.VISIBLE);
                                // The title is the tax label followed by the percentage in
                                // parentheses: a tax_percentage of "5" appends " (5%)". The amount
                                // is the symbol concatenated with the tax_fare text.
                                tripTaxTitle.setText(NC.getResources().getString(R.string.tax_pay) + " (" + data.detail.tax_percentage + "%)");
                                tripTaxPay.setText(currency_symbol.concat(data.detail.tax_fare));
                            } else taxLay.setVisibility(View.GONE);

                            if (Double.parseDouble(data.detail.waiting_fare) > 0) {
                                lay_waiting_fare.setVisibility(View.VISIBLE);
                                tv_waiting_fare.setText(currency_symbol + data.detail.waiting_fare);
                                // TextUtils.concat keeps the span produced by Html.fromHtml. Only
                                // the waiting time is drawn in green, between "( " and ")" after
                                // the waiting-fare label.
                                tv_label_waiting_fare.setText(TextUtils.concat(NC.getResources().getString(R.string.waiting_fare_) + "( ", Html.fromHtml("<font color='#87dc1f'>" + data.detail.waiting_time + "</font>"), ")"));
                            } else lay_waiting_fare.setVisibility(View.GONE);

                            // With fare_setup_type 2, only the trip-fare line is filled, and the
                            // distance, minute and hourly rows are hidden. Values passed through
                            // Double.parseDouble are printed back by Double.toString, so "12.50"
                            // shows as "12.5" and "12" as "12.0". The concat branch shows the
                            // subtotal text unchanged.
                            if (data.detail.fare_setup_type == 2) {
                                if (data.detail.trip_type.equalsIgnoreCase("2")) {
                                    tripFareVal.setText(currency_symbol + Double.parseDouble(data.detail.subtotal));
                                } else if (data.detail.trip_type.equalsIgnoreCase("1") && data.detail.zone_trip_type.equalsIgnoreCase("0")) {
                                    tripFareVal.setText(currency_symbol.concat(data.detail.subtotal));
                                } else if (data.detail.trip_type.equalsIgnoreCase("1") && data.detail.zone_trip_type.equalsIgnoreCase("1")) {
                                    tripFareVal.setText(currency_symbol + Double.parseDouble(data.detail.grand_total_fare));
                                } else
                                    System.out.println("trip_type" + data.detail.trip_type);

                                lay_hourly_fare.setVisibility(View.GONE);
                                lay_minutes_fare.setVisibility(View.GONE);
                                lay_distance_fare.setVisibility(View.GONE);

                            } else {
                                // Trip type "2" shows the hour row as hourly_plan followed by the
                                // localized hours word, and shows the subtotal re-printed as a
                                // double, as described above.
                                if (data.detail.trip_type.equalsIgnoreCase("2")) {
                                    hourLay.setVisibility(View.VISIBLE);
                                    hourValue.setText(data.detail.hourly_plan + " " + NC.getString(R.string.hrs));
                                    tripFareVal.setText(currency_symbol + Double.parseDouble(data.detail.subtotal));
                                    // An empty hourly_cost leaves the hourly row as it was. A
                                    // positive cost shows the row; zero or less hides it.
                                    if (!TextUtils.isEmpty(data.detail.hourly_cost)) {
                                        if (Double.parseDouble(data.detail.hourly_cost) > 0) {
                                            lay_hourly_fare.setVisibility(View.VISIBLE);
                                            tv_hourly_fare.setText(currency_symbol + data.detail.hourly_cost);
                                        } else lay_hourly_fare.setVisibility(View.GONE);
                                    }
                                    lay_minutes_fare.setVisibility(View.GONE);
                                    lay_distance_fare.setVisibility(View.GONE);

                                } else if (data.detail.trip_type.equalsIgnoreCase("1") && data.detail.zone_trip_type.equalsIgnoreCase("0")) {
                                    tripFareVal.setText(currency_symbol.concat(data.detail.subtotal));
                                    // The distance row and the minutes row each appear only for a
                                    // positive amount, and show the server text after the symbol.
                                    if (Double.parseDouble(data.detail.distance_fare) > 0) {
                                        lay_distance_fare.setVisibility(View.VISIBLE);
                                        tv_distance_fare.setText(currency_symbol.concat(data.detail.distance_fare));
                                    } else lay_distance_fare.setVisibility(View.GONE);
                                    if (Double.parseDouble(data.detail.minutes_fare) > 0) {
                                        lay_minutes_fare.setVisibility(View.VISIBLE);
                                        tv_minutes_fare.setText(currency_symbol.concat(data.detail.minutes_fare));
                                    } else lay_minutes_fare.setVisibility(View.GONE);

                                } else if (data.detail.trip_type.equalsIgnoreCase("1") && data.detail.zone_trip_type.equalsIgnoreCase("1")) {
                                    // A zone trip shows the grand total, re-printed as a double,
                                    // as its trip fare. Its distance and minute rows are hidden.
                                    tripFareVal.setText(currency_symbol + Double.parseDouble(data.detail.grand_total_fare));
                                    lay_minutes_fare.setVisibility(View.GONE);
                                    lay_distance_fare.setVisibility(View.GONE);
                                } else
                                    System.out.println("trip_type" + data.detail.trip_type);
                            }
                        }
                        // Set on every status-1 response, corporate or not, with a space after the
                        // symbol, unlike the other amounts.
                        tripGrandTotal.setText(currency_symbol + " " + data.detail.grand_total_fare);
                        // A non-empty category list adds an info icon at the end of the
                        // additional-fare label. It also appends one CategoryItem per entry to
                        // categoryItemList, which is what lets the info dialog open.
                        if (data.detail.category_details != null && data.detail.category_details.size() > 0) {
                            txt_additional_fare.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(TripDetailActivity.this, R.drawable.ic_info_01), null);
                            for (int i = 0; i < data.detail.category_details.size(); i++) {
                                categoryItem = new CategoryItem();
                                categoryItem.setCategory_name(data.detail.category_details.get(i).name);
                                categoryItem.setAmount(data.detail.category_details.get(i).amount);
                                categoryItemList.add(categoryItem);
                            }
                        }

                        // The rating text is parsed and truncated toward zero: "3.7" becomes 3 and
                        // shows star3, while "0.5" becomes 0 and shows star6. Values outside 0 to
                        // 5 match no case and leave the current image. Non-numeric text throws
                        // NumberFormatException.
                        switch ((int) Float.parseFloat(data.detail.rating)) {
                            case 0:
                                driverRateImg.setImageResource(R.drawable.star6);
                                break;

                            case 1:
                                driverRateImg.setImageResource(R.drawable.star1);
                                break;
                            case 2:
                                driverRateImg.setImageResource(R.drawable.star2);
                                break;
                            case 3:
                                driverRateImg.setImageResource(R.drawable.star3);
                                break;
                            case 4:
                                driverRateImg.setImageResource(R.drawable.star4);
                                break;
                            case 5:
                                driverRateImg.setImageResource(R.drawable.star5);
                                break;
                        }

                    } else
                        CToast.ShowToast(TripDetailActivity.this, data.message);

                } else
                    CToast.ShowToast(TripDetailActivity.this, NC.getString(R.string.check_internet_connection));
            }

            @Override
            public void onFailure(Call<TripDetailResponse> call, Throwable t) {
                // On a network or conversion failure, the dialog is closed and the connection
                // message is shown. This is the same text used for an empty body.
                t.printStackTrace();
                closeDialog();
                CToast.ShowToast(TripDetailActivity.this, NC.getString(R.string.check_internet_connection));
            }
        }));
    }

    /**
     * Moves bottomLay down by 5.2 times its own height over 200 ms. setFillAfter with
     * setFillEnabled keeps the view drawn at the end position while the animation is attached. In
     * onAnimationEnd the view is made visible and clearAnimation detaches the animation, so the
     * view is drawn at its layout position again.
     */
    public void SlideToDown() {
        Animation animate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 5.2f);
        animate.setDuration(200);
        animate.setFillAfter(true);
        animate.setFillEnabled(true);
        bottomLay.startAnimation(animate);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomLay.setVisibility(View.VISIBLE);
                bottomLay.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Does nothing while categoryItemList is empty. Otherwise it replaces any showing dialog with
     * a new cancelable one, fills the admin additional-fare row and the category list, and then
     * resizes the window.
     */
    private void additionalFareDetailsInfoWindow() {
        if (categoryItemList.size() > 0) {
            if (mAdditionalFareInfoWindow != null && mAdditionalFareInfoWindow.isShowing()) {
                mAdditionalFareInfoWindow.dismiss();
            }
            View contentView = View.inflate(this, R.layout.additional_fare_info_window, null);
            mAdditionalFareInfoWindow = new Dialog(this, R.style.NewDialog);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = mAdditionalFareInfoWindow.getWindow();
            // The window animation, the no-title feature and the transparent background are set
            // before setContentView, because requestFeature throws if it is called after content
            // has been added.
            window.getAttributes().windowAnimations = R.style.DialogStyle;
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mAdditionalFareInfoWindow.setContentView(contentView);
            mAdditionalFareInfoWindow.setCancelable(true);
            mAdditionalFareInfoWindow.show();
            FontTextView additional_fare = mAdditionalFareInfoWindow.findViewById(R.id.txt_additional_fare_value);
            LinearLayout ll_admin_additional_fare = mAdditionalFareInfoWindow.findViewById(R.id.ll_admin_additional_fare);
            RecyclerView rv_additional_fare_details = mAdditionalFareInfoWindow.findViewById(R.id.rv_additional_fare_details);
            rv_additional_fare_details.setLayoutManager(new LinearLayoutManager(this));
            // With two or more items, the list gets a fixed height of 470 pixels (layout params
            // are in pixels), so longer lists scroll inside the dialog instead of growing it.
            if (categoryItemList.size() > 1) {
                ViewGroup.LayoutParams params = rv_additional_fare_details.getLayoutParams();
                params.height = 470;
                rv_additional_fare_details.setLayoutParams(params);
            }
            // additonal_fare must be numeric (see the parse rule above). This amount uses the
            // "Currency" session value, like the main screen.
            if (Double.parseDouble(additonal_fare) > 0) {
                additional_fare.setText(SessionSave.getSession("Currency", this) + additonal_fare);
                ll_admin_additional_fare.setVisibility(View.VISIBLE);
            } else ll_admin_additional_fare.setVisibility(View.GONE);
            // The adapter receives the activity's list itself, so it shows every item appended by
            // the response callback.
            rv_additional_fare_details.setAdapter(new AdditionalFareInfoAdapter(this, categoryItemList));
            // Layout is applied after show(). The current window attributes are copied, then
            // changed to centered, full width and content height, and written back.
            lp.copyFrom(window.getAttributes());
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }
}
