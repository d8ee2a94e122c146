/*
 * Shows the receipt for a finished trip and collects the passenger's rating and comment. start()
 * opens it with a JSON string holding trip_id, and onCreate binds the views, sets the label texts,
 * reads that id and calls getTripDetail. The trip-detail callback fills the fare breakdown,
 * payment rows, locations and car image, and it also stores the share-text strings, additonal_fare
 * and categoryItemList. The share button and the additional-fare dialog read those stored values,
 * so they depend on that callback having run; before it has, the share text shows "null" in those
 * lines. Submitting posts the rating and comment, and both a successful submit and the back button
 * open HomeActivity.
 */
package com.mitabex.Receipt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mitabex.R;
import com.mitabex.Widgets.FontButton;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.Widgets.ScrollViewExt;
import com.mitabex.adapter.AdditionalFareInfoAdapter;
import com.mitabex.data.CategoryItem;
import com.mitabex.interfaces.APIResult;
import com.mitabex.interfaces.ScrollViewListener;
import com.mitabex.limoHome.HomeActivity;
import com.mitabex.service.APIService_Retrofit_JSON;
import com.mitabex.util.AppController;
import com.mitabex.util.CL;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.mitabex.util.Utility;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScrollViewListener so that onScrollChanged receives scroll events from scrollView
 * once onCreate registers this activity as its listener; the header title swaps text depending on
 * the scroll position.
 */
public class ReceiptActivity extends AppCompatActivity implements ScrollViewListener {
    // view
    private LinearLayout lay_title;
    private ScrollViewExt scrollView;
    private ImageView ic_back;
    /**
     * layTax wraps the tax row. The two wallet-refund frames are always shown or hidden together,
     * depending on refund_wallet_amt in the trip detail.
     */
    private FrameLayout layTax, walletRefundLay, walletRefundNoteLay;
    private FontTextView titleTv, tripTotTv, tripFare, dropTmTv,
            advPayWalletTitleTv, advPayWalletTv, advPayCardTitleTv, advPayCardTv, walletRefundTv,
            postTrWalletTitleTv, postTrWalletTv, postTrCashCardTitleTv, postTrCashCardTv, totPayTv, paymentTypeTv,
            modelNameTv, modelAmtTv, modelShortTv, modelDropTmTv,
            pickTv, dropTv, tv_wallet_refund_title,
            tripTaxPay, txt_tax_title, txt_additional_fare, txt_label_distance_fare,
            txt_label_minutes_fare, txt_label_hourly_fare, txt_trip_complete, txt_thnks_for_choosing,
            txt_review_trip, txt_write_comment, txt_label_total_fare, txt_label_payment_type, tv_wallet_refund_note;
    private FontButton btn_continue;
    private EditText commentsEdt;
    private AppCompatImageView carIv;
    private RatingBar ratingBar;
    /**
     * Payment and fare-breakdown row containers. The trip-detail callback switches each one to
     * VISIBLE or GONE. Rows the callback never touches keep the visibility set in act_receipt.
     */
    private FrameLayout advWalletLay, advCardLay, postWalletLay, postCardCashLay, additionalFareLay,
            lay_distance_fare, lay_minutes_fare, lay_waiting_fare, lay_hourly_fare;
    private FontTextView tv_distance_fare, tv_minutes_fare, tv_waiting_fare, tv_label_waiting_fare, tv_hourly_fare, additionalFare;
    /**
     * Read from the "response" extra in onCreate. It is sent as trip_id in the detail request and
     * as pass_id in the rating request, and it is printed in the share text.
     */
    private String tripId;
    /**
     * Copied from the trip-detail response. They stay null until that callback succeeds, and
     * string concatenation then prints them as "null".
     */
    private String additonal_fare, driver_additional_fare, total_additional_fare_amt, msgTripFare, msgPickDate, msgPickupLoc, msgDropLoc;
    private View viewReceipt;
    /**
     * Kept so that a second tap on the additional-fare label first dismisses a dialog that is
     * still showing before building a new one.
     */
    private Dialog mAdditionalFareInfoWindow;
    CategoryItem categoryItem;
    /**
     * Filled by the trip-detail callback from category_details; categoryItem is only the temporary
     * object for each entry. The dialog opens only when this list is non-empty.
     */
    ArrayList<CategoryItem> categoryItemList = new ArrayList<>();
    /**
     * Holds fare_setup_type from the trip detail; the value 2 hides the distance, minute and
     * hourly rows.
     */
    private int farePricingType;

    /**
     * Entry point for callers. tripResponse must be a JSON object string with a trip_id field;
     * otherwise onCreate catches the JSONException, tripId stays null and no detail request is
     * sent.
     */
    public static void start(Activity activity, String tripResponse) {
        Intent i = new Intent(activity, ReceiptActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the caller's task stack, so the receipt
        // becomes the only screen in its task and Back has nothing earlier to return to.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("response", tripResponse);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_receipt);
        // init view
        lay_title = findViewById(R.id.lay_title);
        scrollView = findViewById(R.id.scrollView);
        ic_back = findViewById(R.id.ic_back);
        layTax = findViewById(R.id.lay_tax);
        titleTv = findViewById(R.id.tv_title);
        tripTotTv = findViewById(R.id.tv_trip_tot);
        tripFare = findViewById(R.id.tv_trip_fare);
        dropTmTv = findViewById(R.id.tv_drop_time);
        advWalletLay = findViewById(R.id.lay_adv_wallet);
        advPayWalletTitleTv = findViewById(R.id.tv_adv_pay_wallet_title);
        advPayWalletTv = findViewById(R.id.tv_adv_pay_wallet);
        advCardLay = findViewById(R.id.lay_adv_card);
        advPayCardTitleTv = findViewById(R.id.tv_adv_pay_card_title);
        advPayCardTv = findViewById(R.id.tv_adv_pay_card);
        postWalletLay = findViewById(R.id.lay_post_wallet);
        postTrWalletTitleTv = findViewById(R.id.tv_post_pay_wallet_title);
        postTrWalletTv = findViewById(R.id.tv_post_pay_wallet);
        postCardCashLay = findViewById(R.id.lay_post_cash_card);
        postTrCashCardTitleTv = findViewById(R.id.tv_post_pay_card_cash_title);
        postTrCashCardTv = findViewById(R.id.tv_post_pay_card_cash);
        totPayTv = findViewById(R.id.tv_tot_pay);
        paymentTypeTv = findViewById(R.id.tv_payment_type);
        modelNameTv = findViewById(R.id.tv_model);
        modelAmtTv = findViewById(R.id.tv_model_amt);
        modelShortTv = findViewById(R.id.tv_model_shrt);
        modelDropTmTv = findViewById(R.id.tv_model_drop_tm);
        pickTv = findViewById(R.id.tv_pick);
        dropTv = findViewById(R.id.tv_drop);
        carIv = findViewById(R.id.iv_car);
        tripTaxPay = findViewById(R.id.tv_tax);
        commentsEdt = findViewById(R.id.edt_comment);
        commentsEdt.setTypeface(AppController.getInstance().getTypeFace(1));
        ratingBar = findViewById(R.id.ratingBar1);
        // Starts at 4 stars, so the zero-rating check on submit only fails if the user drags the
        // bar down to zero.
        ratingBar.setRating(4);
        additionalFareLay = findViewById(R.id.lay_additional_fare);
        additionalFare = findViewById(R.id.tv_additional_fare);
        walletRefundLay = findViewById(R.id.lay_wallet_refund);
        walletRefundNoteLay = findViewById(R.id.lay_wallet_refund_note);
        walletRefundTv = findViewById(R.id.tv_wallet_refund);
        viewReceipt = findViewById(R.id.viewReceipt);
        lay_distance_fare = findViewById(R.id.lay_distance_fare);
        lay_minutes_fare = findViewById(R.id.lay_minutes_fare);
        lay_waiting_fare = findViewById(R.id.lay_waiting_fare);
        tv_distance_fare = findViewById(R.id.tv_distance_fare);
        tv_minutes_fare = findViewById(R.id.tv_minutes_fare);
        tv_waiting_fare = findViewById(R.id.tv_waiting_fare);
        tv_label_waiting_fare = findViewById(R.id.tv_label_waiting_fare);
        lay_hourly_fare = findViewById(R.id.lay_hourly_fare);
        tv_hourly_fare = findViewById(R.id.tv_hourly_fare);
        txt_trip_complete = findViewById(R.id.txt_trip_complete);
        txt_thnks_for_choosing = findViewById(R.id.txt_thnks_for_choosing);
        txt_review_trip = findViewById(R.id.txt_review_trip);
        txt_write_comment = findViewById(R.id.txt_write_comment);
        btn_continue = findViewById(R.id.btn_continue);
        txt_additional_fare = findViewById(R.id.txt_additional_fare);
        txt_additional_fare.setText(NC.getResources().getString(R.string.additional_fare));
        txt_label_distance_fare = findViewById(R.id.txt_label_distance_fare);
        txt_label_minutes_fare = findViewById(R.id.txt_label_minutes_fare);
        txt_label_hourly_fare = findViewById(R.id.txt_label_hourly_fare);
        txt_tax_title = findViewById(R.id.txt_tax_title);
        tv_wallet_refund_title = findViewById(R.id.tv_wallet_refund_title);
        txt_label_total_fare = findViewById(R.id.txt_label_total_fare);
        txt_label_payment_type = findViewById(R.id.txt_label_payment_type);
        tv_wallet_refund_note = findViewById(R.id.tv_wallet_refund_note);
        // set text from NC
        txt_label_distance_fare.setText(NC.getResources().getString(R.string.dist_fare));
        txt_label_minutes_fare.setText(NC.getResources().getString(R.string.min_fare));
        txt_label_hourly_fare.setText(NC.getResources().getString(R.string.hourly_cost));
        tv_wallet_refund_title.setText(NC.getResources().getString(R.string.refunded_wallet_amount));
        txt_label_total_fare.setText(NC.getResources().getString(R.string.total_fare));
        txt_label_payment_type.setText(NC.getResources().getString(R.string.payment_type));
        tv_wallet_refund_note.setText(NC.getResources().getString(R.string.wallet_refund_notes));
        titleTv.setText(NC.getResources().getString(R.string.e_receipt));
        txt_trip_complete.setText(NC.getResources().getString(R.string.trip_completed));
        txt_thnks_for_choosing.setText(NC.getResources().getString(R.string.thanks_you_for_choosing_us));
        txt_review_trip.setText(NC.getResources().getString(R.string.review_your_trip));
        txt_write_comment.setText(NC.getResources().getString(R.string.write_your_comment));
        btn_continue.setText(NC.getResources().getString(R.string.submit));
        // Tapping the additional-fare label opens the breakdown dialog, which does nothing until
        // the trip-detail callback has put at least one category into categoryItemList.
        txt_additional_fare.setOnClickListener(view -> {
            additionalFareDetailsInfoWindow();
        });

        // set listener & color
        scrollView.setScrollViewListener(this);
        // Gives the receipt header view the same gradient-with-ripple background used for buttons.
        changeViewBackground(viewReceipt);

        // set data
        try {
            // Any JSON failure here, such as a missing trip_id, is caught below, and getTripDetail
            // is then skipped.
            JSONObject json = new JSONObject(getIntent().getStringExtra("response"));
            tripId = json.getString("trip_id");
            // Must come after tripId is assigned because the request sends it.
            getTripDetail();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // on click
        findViewById(R.id.btn_continue).setOnClickListener((v) -> {
            // A zero rating only shows an alert and sends nothing.
            if (ratingBar.getRating() == 0) {
                Utility.alert_view(ReceiptActivity.this, NC.getResources().getString(R.string.message), NC.getResources().getString(R.string.info_rating), NC.getResources().getString(R.string.ok), "");
            } else {
                JSONObject params = new JSONObject();
                try {
                    params.put("pass_id", tripId);
                    // getRating returns a float, so the value goes out as text such as "4.0" or
                    // "3.5".
                    params.put("ratings", "" + ratingBar.getRating());
                    // An empty comment box is sent as an empty string, not omitted.
                    params.put("comments", "" + commentsEdt.getText().toString());

                    // On status 1 the passenger goes to HomeActivity. Any other status shows the
                    // server's message. A failed call shows the connection-error alert and the
                    // screen stays open, so the user can submit again.
                    APIService_Retrofit_JSON apiService = new APIService_Retrofit_JSON(this, new APIResult() {
                        @Override
                        public void getResult(boolean isSuccess, String response) {
                            if (isSuccess) {
                                try {
                                    JSONObject data = new JSONObject(response);
                                    if (data.getInt("status") == 1) {
                                        HomeActivity.startActivity(ReceiptActivity.this);
                                    } else {
                                        Utility.alert_view(ReceiptActivity.this, NC.getResources().getString(R.string.message), "" + data.getString("message"), NC.getResources().getString(R.string.ok), "");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Utility.alert_view(ReceiptActivity.this, NC.getResources().getString(R.string.message),
                                        NC.getResources().getString(R.string.server_con_error), NC.getResources().getString(R.string.ok), "");
                            }
                        }
                    }, params, false);
                    // The request type is chosen by this query string, while the JSON body carries
                    // pass_id, ratings and comments.
                    apiService.execute("type=update_ratings_comments");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // on click
        findViewById(R.id.iv_share).setOnClickListener((v) -> {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Each value ends with a newline so every label sits on its own line in the shared
            // text; the currency comes from the "Currency" session key and is joined to
            // msgTripFare with a space.
            String passengerName = SessionSave.getSession("ProfileName", ReceiptActivity.this) + "\n";
            String tripIdLine = tripId + "\n";
            String currency = SessionSave.getSession("Currency", ReceiptActivity.this);
            String tripFare = currency + " " + msgTripFare + "\n";
            String pickUpLoc = msgPickupLoc + "\n";
            String pickUpDate = msgPickDate + "\n";
            String dropLoc = msgDropLoc + "\n";
            String appName = SessionSave.getSession("app_name", ReceiptActivity.this);
            // The thanks line is last and has no trailing newline. The app name comes from the
            // "app_name" session key.
            String thanksLabel = "Thanks for choosing " + appName;
            String strShareText = "Passenger Name: " + passengerName +
                    "Trip ID:# " + tripIdLine +
                    "Trip Fare: " + tripFare +
                    "Pick-up Location: " + pickUpLoc +
                    "Pick-up Date & Time: " + pickUpDate +
                    "Drop Location: " + dropLoc +
                    thanksLabel;
            // Sent as a plain-text ACTION_SEND intent, so the system chooses which app receives
            // it.
            sendIntent.putExtra(Intent.EXTRA_TEXT, strShareText);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        });

        // on click
        ic_back.setOnClickListener((v) -> {
            // Calls the override below, which opens HomeActivity instead of finishing this
            // activity.
            onBackPressed();
        });
    }

    // change view color
    private void changeViewBackground(View view) {
        // btn_gradient_1 and btn_gradient_2 become the two ends of the gradient, and white becomes
        // the ripple color.
        int gradient_color1 = CL.getResources().getColor(this, R.color.btn_gradient_1);
        int gradient_color2 = CL.getResources().getColor(this, R.color.btn_gradient_2);
        int btnTxtColr = CL.getResources().getColor(this, R.color.white);

        // Both branches make the same call; the version split that changes the drawable is inside
        // getAdaptiveRippleDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackground(getAdaptiveRippleDrawable(gradient_color1, gradient_color2, btnTxtColr));
        } else {
            view.setBackground(getAdaptiveRippleDrawable(gradient_color1, gradient_color2, btnTxtColr));
        }
    }

    /**
     * On Lollipop and newer it returns a RippleDrawable whose content is a left-to-right gradient
     * from normalColor to pressedColor, with rippleColor as the ripple and a rounded mask. On
     * older versions it returns flat colors that change with the press state.
     */
    public static Drawable getAdaptiveRippleDrawable(int normalColor, int pressedColor, int rippleColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{normalColor, pressedColor});
            return new RippleDrawable(ColorStateList.valueOf(rippleColor), gd, getRippleMask(rippleColor));
        } else {
            return getStateListDrawable(normalColor, pressedColor);
        }
    }

    /**
     * The eight radii are x/y pairs for the four corners, all set to 3 px, so the ripple is
     * clipped to a slightly rounded rectangle. Only the mask's shape and alpha limit the ripple,
     * not its exact color.
     */
    private static Drawable getRippleMask(int color) {
        float[] outerRadii = new float[8];
        Arrays.fill(outerRadii, 3);
        RoundRectShape roundRect = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRect);
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    /**
     * A StateListDrawable uses the first state set that matches, so the empty wildcard set must
     * stay last. If it came first, pressed, focused and activated would never show pressedColor.
     */
    public static StateListDrawable getStateListDrawable(int normalColor, int pressedColor) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        states.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(pressedColor));
        states.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(pressedColor));
        states.addState(new int[]{}, new ColorDrawable(normalColor));
        return states;
    }

    /**
     * Sends trip_id and the session passenger id, then fills the receipt from the "detail" object.
     * The "#0.00" formatter is used only for the refund amount (for example 5 gives "5.00" and 0.5
     * gives "0.50"); every other amount is shown exactly as the server sends it.
     */
    private void getTripDetail() {
        final NumberFormat formatter = new DecimalFormat("#0.00");
        JSONObject params = new JSONObject();
        try {
            params.put("trip_id", tripId);
            params.put("passenger_id", SessionSave.getSession("Id", ReceiptActivity.this));
            APIService_Retrofit_JSON apiService = new APIService_Retrofit_JSON(this, new APIResult() {
                @Override
                public void getResult(boolean isSuccess, String response) {
                    if (isSuccess) {
                        try {
                            JSONObject data = new JSONObject(response);
                            // Only status 1 fills the screen; any other status shows the server's
                            // message field instead.
                            if (data.getInt("status") == 1) {
                                final String currency = SessionSave.getSession("Currency", ReceiptActivity.this);
                                JSONObject mDetail = data.getJSONObject("detail");
                                // The refund rows appear only when the key exists and its value is
                                // above zero. For example, 12.5 with currency "$" shows "$12.50",
                                // with no space between them.
                                if (mDetail.has("refund_wallet_amt")) {
                                    if (mDetail.getDouble("refund_wallet_amt") > 0) {
                                        walletRefundLay.setVisibility(View.VISIBLE);
                                        walletRefundNoteLay.setVisibility(View.VISIBLE);
                                        walletRefundTv.setText(currency + formatter.format(mDetail.getDouble("refund_wallet_amt")));
                                    } else {
                                        walletRefundLay.setVisibility(View.GONE);
                                        walletRefundNoteLay.setVisibility(View.GONE);
                                    }
                                } else {
                                    walletRefundLay.setVisibility(View.GONE);
                                    walletRefundNoteLay.setVisibility(View.GONE);
                                }
                                // getJSONArray throws JSONException when a key is missing, which
                                // jumps to the outer catch and leaves the rest of the receipt
                                // unfilled.
                                JSONArray advPaymentArr = mDetail.getJSONArray("advance_payment_details");
                                JSONArray postPaymentArr = mDetail.getJSONArray("post_trip_payment_details");

                                // Each payment label is lowercased and wrapped in a black font
                                // tag, then appended after the "paid via" or "paid by" text and
                                // parsed as HTML.
                                String card_content = "<font color='#000000'>" + NC.getResources().getString(R.string.card).toLowerCase() + "</font>";
                                String wallet_content = "<font color='#000000'>" + NC.getResources().getString(R.string.wallet).toLowerCase() + "</font>";
                                String cash_content = "<font color='#000000'>" + NC.getResources().getString(R.string.cash).toLowerCase() + "</font>";
                                //card corporate
                                String corporate_content = "<font color='#000000'>" + NC.getResources().getString(R.string.corporate).toLowerCase() + "</font>";

                                // advance advPayWalletTitleTv
                                if (advPaymentArr != null) {
                                    // CC shows the card row and W shows the wallet row. Any other
                                    // type hides both rows, including rows shown by earlier
                                    // entries in the same array; for example, the types W then X
                                    // end with both rows hidden.
                                    for (int i = 0, n = advPaymentArr.length(); i < n; i++) {
                                        String paymentType = advPaymentArr.getJSONObject(i).getString("payment_type");
                                        switch (paymentType) {
                                            case "CC": // advancePayCard
                                                advCardLay.setVisibility(View.VISIBLE);
                                                // On Android N and newer, fromHtml is given
                                                // FROM_HTML_OPTION_USE_CSS_COLORS; older versions
                                                // use the single-argument form.
                                                advPayCardTitleTv.setText((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(getString(R.string.advance_paid_via) + " " + card_content, Html.FROM_HTML_OPTION_USE_CSS_COLORS) : Html.fromHtml(getString(R.string.advance_paid_via) + " " + card_content));
                                                // The amount is the raw server string with the
                                                // currency prefixed and no space.
                                                advPayCardTv.setText(currency + advPaymentArr.getJSONObject(i).getString("amount"));
                                                break;
                                            case "W": // advPaymentWallet
                                                advWalletLay.setVisibility(View.VISIBLE);
                                                advPayWalletTitleTv.setText((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(getString(R.string.advance_paid_via) + " " + wallet_content, Html.FROM_HTML_OPTION_USE_CSS_COLORS) : Html.fromHtml(getString(R.string.advance_paid_via) + " " + wallet_content));
                                                advPayWalletTv.setText(currency + advPaymentArr.getJSONObject(i).getString("amount"));
                                                break;
                                            default:
                                                advWalletLay.setVisibility(View.GONE);
                                                advCardLay.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    advWalletLay.setVisibility(View.GONE);
                                    advCardLay.setVisibility(View.GONE);
                                }

                                // fill post paid details
                                if (postPaymentArr != null) {
                                    // CC and C both write into postCardCashLay and the same title
                                    // and amount views, so when both appear, the later entry's
                                    // text replaces the earlier one. W uses the separate wallet
                                    // row, and unknown types hide both rows.
                                    for (int i = 0, n = postPaymentArr.length(); i < n; i++) {
                                        String paymentType = postPaymentArr.getJSONObject(i).getString("payment_type");
                                        switch (paymentType) {
                                            case "CC": // postTripPayCard
                                                postCardCashLay.setVisibility(View.VISIBLE);
                                                postTrCashCardTitleTv.setText((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(getString(R.string.balance_paid_via) + " " + card_content, Html.FROM_HTML_OPTION_USE_CSS_COLORS) : Html.fromHtml(getString(R.string.balance_paid_via) + " " + card_content));
                                                postTrCashCardTv.setText(currency + postPaymentArr.getJSONObject(i).getString("amount"));
                                                break;
                                            case "W": // postPaymentMethodWallet
                                                postWalletLay.setVisibility(View.VISIBLE);
                                                postTrWalletTitleTv.setText((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(getString(R.string.balance_paid_via) + " " + wallet_content, Html.FROM_HTML_OPTION_USE_CSS_COLORS) : Html.fromHtml(getString(R.string.balance_paid_via) + " " + wallet_content));
                                                postTrWalletTv.setText(currency + postPaymentArr.getJSONObject(i).getString("amount"));
                                                break;
                                            case "C": // postTripCashCard
                                                postCardCashLay.setVisibility(View.VISIBLE);
                                                /*
                                                * Corporate bookings show the corporate label instead of cash
                                                * */
                                                if (mDetail.getString("corporate_company_id").equalsIgnoreCase("1")) {
                                                    postTrCashCardTitleTv.setText((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(getString(R.string.balance_paid_by) + " " + corporate_content, Html.FROM_HTML_OPTION_USE_CSS_COLORS) : Html.fromHtml(getString(R.string.balance_paid_by) + " " + corporate_content));
                                                }else {
                                                    postTrCashCardTitleTv.setText((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(getString(R.string.balance_paid_by) + " " + cash_content, Html.FROM_HTML_OPTION_USE_CSS_COLORS) : Html.fromHtml(getString(R.string.balance_paid_by) + " " + cash_content));
                                                }
                                                postTrCashCardTv.setText(currency + postPaymentArr.getJSONObject(i).getString("amount"));
                                                break;
                                            default:
                                                postWalletLay.setVisibility(View.GONE);
                                                postCardCashLay.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                // The row is hidden only for the exact string "0". A value such as
                                // "0.00" still shows the row with that amount.
                                if (mDetail.getString("total_additional_fare_amt").equalsIgnoreCase("0")) {
                                    additionalFareLay.setVisibility(View.GONE);
                                } else {
                                    additionalFareLay.setVisibility(View.VISIBLE);
                                    additionalFare.setText(currency + mDetail.getString("total_additional_fare_amt"));
                                }
                                // tax_fare must be a numeric string, because parseDouble throws
                                // NumberFormatException, which the JSONException handlers here do
                                // not catch. A positive value shows the tax row.
                                if (Double.parseDouble(mDetail.getString("tax_fare")) > 0) {
                                    layTax.setVisibility(View.VISIBLE);
                                    // Builds the title as the Tax text followed by the percentage
                                    // in brackets; for example, tax_percentage "5" gives the Tax
                                    // text then "(5%)".
                                    txt_tax_title.setText(NC.getString(R.string.Tax).concat("(").concat(mDetail.getString("tax_percentage").concat("%").concat(")")));
                                    tripTaxPay.setText(currency + mDetail.getString("tax_fare"));
                                } else {
                                    layTax.setVisibility(View.GONE);
                                }
                                if (Double.parseDouble(mDetail.getString("waiting_fare")) > 0) {
                                    lay_waiting_fare.setVisibility(View.VISIBLE);
                                    tv_waiting_fare.setText(currency + mDetail.getString("waiting_fare"));
                                    // The label reads as the waiting-fare text, then "( ", the
                                    // waiting_time value in green, then ")", joined as styled text
                                    // so the color survives.
                                    tv_label_waiting_fare.setText(TextUtils.concat(NC.getResources().getString(R.string.waiting_fare_) + "( ", Html.fromHtml("<font color='#87dc1f'>" + mDetail.getString("waiting_time") + "</font>"), ")"));
                                } else {
                                    lay_waiting_fare.setVisibility(View.GONE);
                                }
                                farePricingType = mDetail.getInt("fare_setup_type");
                                // Pricing type 2 shows grand_total_fare only when trip_type and
                                // zone_trip_type are both "1"; every other combination shows
                                // subtotal. The distance, minute and hourly rows are all hidden.
                                if (farePricingType == 2) {
                                    if (mDetail.getString("trip_type").equalsIgnoreCase("1") && mDetail.getString("zone_trip_type").equalsIgnoreCase("0")) {
                                        tripFare.setText(currency + mDetail.getString("subtotal"));
                                    } else if (mDetail.getString("trip_type").equalsIgnoreCase("1") && mDetail.getString("zone_trip_type").equalsIgnoreCase("1")) {
                                        tripFare.setText(currency + mDetail.getString("grand_total_fare"));
                                    } else {
                                        tripFare.setText(currency + mDetail.getString("subtotal"));
                                    }
                                    lay_distance_fare.setVisibility(View.GONE);
                                    lay_minutes_fare.setVisibility(View.GONE);
                                    lay_hourly_fare.setVisibility(View.GONE);
                                } else if (mDetail.getString("trip_type").equalsIgnoreCase("1") && mDetail.getString("zone_trip_type").equalsIgnoreCase("0")) {
                                    tripFare.setText(currency + mDetail.getString("subtotal"));
                                    if (Double.parseDouble(mDetail.getString("distance_fare")) > 0) {
                                        lay_distance_fare.setVisibility(View.VISIBLE);
                                        tv_distance_fare.setText(currency + mDetail.getString("distance_fare"));
                                    } else {
                                        lay_distance_fare.setVisibility(View.GONE);
                                    }
                                    if (Double.parseDouble(mDetail.getString("minutes_fare")) > 0) {
                                        lay_minutes_fare.setVisibility(View.VISIBLE);
                                        tv_minutes_fare.setText(currency + mDetail.getString("minutes_fare"));
                                    } else {
                                        lay_minutes_fare.setVisibility(View.GONE);
                                    }
                                } else if (mDetail.getString("trip_type").equalsIgnoreCase("1") && mDetail.getString("zone_trip_type").equalsIgnoreCase("1")) {
                                    tripFare.setText(currency + mDetail.getString("grand_total_fare"));
                                    lay_minutes_fare.setVisibility(View.GONE);
                                    lay_distance_fare.setVisibility(View.GONE);
                                } else {
                                    // The empty check runs first because parseDouble("") would
                                    // throw; an empty or non-positive hourly_cost hides the row.
                                    if (!TextUtils.isEmpty(mDetail.getString("hourly_cost"))) {
                                        if (Double.parseDouble(mDetail.getString("hourly_cost")) > 0) {
                                            lay_hourly_fare.setVisibility(View.VISIBLE);
                                            tv_hourly_fare.setText(currency + mDetail.getString("hourly_cost"));
                                        } else {
                                            lay_hourly_fare.setVisibility(View.GONE);
                                        }
                                    } else {
                                        lay_hourly_fare.setVisibility(View.GONE);
                                    }
                                    tripFare.setText(currency + mDetail.getString("subtotal"));
                                    lay_minutes_fare.setVisibility(View.GONE);
                                    lay_distance_fare.setVisibility(View.GONE);
                                }
                                // This inner try keeps a missing additional-fare or category key
                                // from stopping the rest of the fill. The summary texts and car
                                // image below still load.
                                try {
                                    driver_additional_fare = mDetail.getString("driver_additional_fare");
                                    total_additional_fare_amt = mDetail.getString("total_additional_fare_amt");
                                    additonal_fare = mDetail.getString("additional_fare");
                                    if (mDetail.has("category_details")) {
                                        // A non-empty category_details array adds the info icon at
                                        // the end of the additional-fare label, which signals that
                                        // the label opens the breakdown.
                                        if (mDetail.getJSONArray("category_details") != null && mDetail.getJSONArray("category_details").length() > 0) {
                                            txt_additional_fare.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(ReceiptActivity.this, R.drawable.ic_info_01), null);
                                            JSONArray jArray = mDetail.getJSONArray("category_details");
                                            // Each entry becomes a new CategoryItem with its name
                                            // and amount and is appended to categoryItemList,
                                            // which the dialog adapter reads later.
                                            for (int k = 0; k < jArray.length(); k++) {
                                                categoryItem = new CategoryItem();
                                                categoryItem.setCategory_name(jArray.getJSONObject(k).getString("name"));
                                                categoryItem.setAmount(jArray.getJSONObject(k).getString("amount"));
                                                categoryItemList.add(categoryItem);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // These four values are stored for the share button, which reads
                                // them only when it is tapped.
                                msgTripFare = mDetail.getString("grand_total_fare");
                                msgPickDate = mDetail.getString("pickup_date_time");
                                msgPickupLoc = mDetail.getString("current_location");
                                msgDropLoc = mDetail.getString("drop_location");
                                // The grand total appears in three places, each as currency, a
                                // space, then the server string.
                                tripTotTv.setText(currency + " " + mDetail.getString("grand_total_fare"));
                                dropTmTv.setText(mDetail.getString("pickup_date_time"));
                                totPayTv.setText(currency + " " + mDetail.getString("grand_total_fare"));
                                paymentTypeTv.setText(mDetail.getString("payment_type_label"));
                                modelAmtTv.setText(currency + " " + mDetail.getString("grand_total_fare"));
                                modelNameTv.setText(mDetail.getString("model_name"));
                                modelShortTv.setText(mDetail.getString("short_description"));
                                modelDropTmTv.setText(mDetail.getString("pickup_date_time"));
                                pickTv.setText(mDetail.getString("current_location"));
                                dropTv.setText(mDetail.getString("drop_location"));

                                // The request is asynchronous, so the activity may already be
                                // finishing; the image load is skipped then. A failed load shows
                                // car2_unfocus.
                                if (!isFinishing()) {
                                    Glide.with(ReceiptActivity.this)
                                            .load(mDetail.getString("model_image_android"))
                                            .error(R.drawable.car2_unfocus)
                                            .into(carIv);
                                }
                            } else {
                                Utility.alert_view(ReceiptActivity.this, NC.getResources().getString(R.string.message), "" + data.getString("message"), NC.getResources().getString(R.string.ok), "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Reached when the call itself fails, as opposed to a non-1 status.
                        Utility.alert_view(ReceiptActivity.this, NC.getResources().getString(R.string.message),
                                NC.getResources().getString(R.string.server_con_error), NC.getResources().getString(R.string.ok), "");
                    }
                }
            }, params, false);
            // The request type is chosen by this query string, while the body carries the trip and
            // passenger ids.
            apiService.execute("type=get_trip_detail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back never just finishes this screen. It always opens
        // HomeActivity, which matters because start() cleared the task below this activity.
        HomeActivity.startActivity(this);
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        // Measures the last child against the visible bottom edge, scrollY plus height. For
        // example, a child bottom of 1800, a height of 1000 and scrollY 800 give diff_bottom 0,
        // which means the view is scrolled exactly to the end.
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff_bottom = (view.getBottom() - (scrollView.getHeight() + scrollView
                .getScrollY()));
        int diff_top = (view.getTop() - (scrollView.getHeight() + scrollView
                .getScrollY()));
        // At the exact bottom the title animates to the review heading. When the child's top lines
        // up with the visible bottom, it animates back to the receipt heading.
        if (diff_bottom == 0) {
            textTransEffect();
            titleTv.setText(NC.getString(R.string.review_your_trip));
        } else if (diff_top == 0) {
            textTransEffect();
            titleTv.setText(NC.getString(R.string.e_receipt));
        } else {
            // Any other position sets the receipt heading without animation, so the review title
            // shows only while the scroll rests exactly at the end.
            titleTv.setText(NC.getString(R.string.e_receipt));
        }
    }

    private void textTransEffect() {
        // Slides lay_title's next layout change in from the top and fades titleTv from 0 to 1 over
        // 500 ms. fillAfter keeps the title fully opaque when the fade ends.
        TransitionManager.beginDelayedTransition(lay_title, new Slide(Gravity.TOP));
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(500L);
        fadeInAnimation.setInterpolator(new FastOutSlowInInterpolator());
        fadeInAnimation.setFillAfter(true);
        titleTv.setAnimation(fadeInAnimation);
    }

    private void additionalFareDetailsInfoWindow() {
        // Does nothing when no categories were loaded, so tapping the label before the trip detail
        // arrives, or for a trip without categories, has no effect.
        if ((categoryItemList.size() > 0)) {
            if (mAdditionalFareInfoWindow != null && mAdditionalFareInfoWindow.isShowing())
                mAdditionalFareInfoWindow.dismiss();

            View view = View.inflate(ReceiptActivity.this, R.layout.additional_fare_info_window, null);
            mAdditionalFareInfoWindow = new Dialog(ReceiptActivity.this, R.style.NewDialog);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = mAdditionalFareInfoWindow.getWindow();
            window.getAttributes().windowAnimations = R.style.DialogStyle;
            // A window feature must be requested before any content is set, which is why this
            // comes before setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mAdditionalFareInfoWindow.setContentView(view);
            mAdditionalFareInfoWindow.setCancelable(true);
            // The views are looked up after show() and read from the dialog's own content view,
            // not from the activity layout.
            mAdditionalFareInfoWindow.show();

            FontTextView mAdditionalFareValue = mAdditionalFareInfoWindow.findViewById(R.id.txt_additional_fare_value);
            LinearLayout mLinAdminAdditionalFare = mAdditionalFareInfoWindow.findViewById(R.id.ll_admin_additional_fare);
            RecyclerView info = mAdditionalFareInfoWindow.findViewById(R.id.rv_additional_fare_details);
            info.setLayoutManager(new LinearLayoutManager(ReceiptActivity.this));
            // With more than one category, the list is given a fixed 470-pixel height so it
            // scrolls inside the dialog instead of growing with its content.
            if ((categoryItemList.size() > 1)) {
                ViewGroup.LayoutParams params = info.getLayoutParams();
                params.height = 470;
                info.setLayoutParams(params);
            }
            // additonal_fare must be a numeric string here, or parseDouble throws. The admin fare
            // row is shown only for values above zero, with the currency taken from the
            // "Currency" session key.
            if (Double.parseDouble(additonal_fare) > 0) {
                mAdditionalFareValue.setText(SessionSave.getSession("Currency", ReceiptActivity.this) + additonal_fare);
                mLinAdminAdditionalFare.setVisibility(View.VISIBLE);
            } else {
                mLinAdminAdditionalFare.setVisibility(View.GONE);
            }
            // The adapter is given categoryItemList itself, the same list the trip-detail callback
            // fills.
            info.setAdapter(new AdditionalFareInfoAdapter(ReceiptActivity.this, categoryItemList));
            // Copies the window's current attributes, including the animation style set above,
            // then centers the dialog at full width and content height. Setting the attributes
            // after show() resizes a dialog that is already visible.
            lp.copyFrom(window.getAttributes());
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }
}
