/*
 * Shows the passenger's trips in one RecyclerView that switches between three lists: quote
 * requests awaiting a price, accepted upcoming trips, and paged past bookings. Initialize binds
 * the views and tab handlers, then CallAPIBasedOnFlag picks the first list from the
 * "flagForAPICall" extra; onNewIntent repeats that pick when the activity is reused. Each list
 * comes from an asynchronous Retrofit call that shows a progress dialog, fills a shared list,
 * swaps the adapter and lets NoRideViewHandling choose between the list and an empty-state note.
 * The static UP_COMING flag tells the scroll listener whether to page past bookings, while start,
 * limit and prevLimt hold the paging position. cancelRide and acceptRideWithoutAdvancePayment are
 * public entry points that post a trip action and reload a list on success.
 */
package com.mitabex.tripHistory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitabex.R;
import com.mitabex.Widgets.FontButton;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.adapter.PastBookingAdapter;
import com.mitabex.adapter.UpcomingAdapter;
import com.mitabex.adapter.UpcomingAdapterForRequestQuote;
import com.mitabex.data.apiData.ApiRequestData;
import com.mitabex.data.apiData.PastBookingResponse;
import com.mitabex.data.apiData.RequestQuoteResponse;
import com.mitabex.data.apiData.UpcomingResponse;
import com.mitabex.features.CToast;
import com.mitabex.limoHome.HomeActivity;
import com.mitabex.service.APIService_Retrofit_JSON;
import com.mitabex.service.CoreClient;
import com.mitabex.service.RetrofitCallbackClass;
import com.mitabex.service.ServiceGenerator;
import com.mitabex.util.CL;
import com.mitabex.util.NC;
import com.mitabex.util.NetworkStatus;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.TransitionHelper;
import com.mitabex.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnClickListener only for the back arrow and the book-ride button; the tab headers and
 * sub-tabs get lambdas in Initialize.
 */
public class TripHistory extends AppCompatActivity implements View.OnClickListener {
    /**
     * Offset of the next past-booking page sent to the server; reset to 0 when the past tab first
     * loads and raised by 10 for each extra page in the scroll listener.
     */
    int start = 0;
    /**
     * True while an upcoming list (quotes or accepted trips) is shown; the scroll listener pages
     * past bookings only when it is false. Being static, its value is shared by every TripHistory
     * instance and outlives the activity.
     */
    private static boolean UP_COMING = true;
    private FontButton btnBookRide;
    private LinearLayoutManager mLayoutManager;
    private LinearLayout no_ride_lay, history_lay;
    private FontTextView no_ride_note;
    private RecyclerView history_recyclerView;
    private ImageView btnBack;
    private Dialog mDialog;
    private boolean isFromPayment;
    private FontTextView txt_no_ride_desc, txt_your_trips;
    private UpcomingAdapterForRequestQuote upcomingAdapterForRequestQuote;
    private PastBookingAdapter past_booking_adapter;
    private LinearLayout request_quote_lay;
    private LinearLayout accepted_trips_lay;
    private LinearLayout requested_accepted_lay;
    private LinearLayout txt_past_booking_r;
    private LinearLayout txt_up_coming_r;
    private FontTextView txt_past_booking, txt_up_coming, txtRequestQuote, txtAcceptedTrips;
    private View upcoming_underline, past_underline;
    /**
     * Item count the list must hold before another page is asked for: the scroll listener loads
     * more only when the adapter holds exactly this many items, then adds 10.
     */
    private int limit = 10;
    private int preLast = -9;
    /**
     * Value of limit before the last page request; since limit only grows, the check limit >=
     * prevLimt holds once paging has started.
     */
    private int prevLimt;
    /**
     * Past bookings gathered across pages; the past adapter is built on this same list, so
     * appending to it and calling notifyDataSetChanged shows a new page.
     */
    private List<UpcomingResponse.PastBooking> pastData = new ArrayList<>();
    /**
     * Accepted upcoming trips, cleared and refilled on each non-null callUpComingData response.
     */
    private List<UpcomingResponse.PastBooking> upComingData = new ArrayList<>();
    /**
     * Quote requests handed to the request-quote adapter; cleared before each new result is added.
     */
    private List<RequestQuoteResponse.Detail> RequestQuoteData = new ArrayList<>();
    /**
     * Elapsed-realtime stamps of the last accepted tap for each tab; a tap within 1000 ms of the
     * previous one is ignored.
     */
    private long lastClickTimepastBooking;
    private long lastClickTimeUpcomingRequestQuote;
    private long lastClickTimeUpcomingAccepted;
    /**
     * Set false after the first past-tab tap; later taps rebuild the adapter from the cached
     * pastData without a request, and only scrolling fetches more.
     */
    private boolean isFirst = true;
    private boolean isFirstUpcoming = true;
    /**
     * Chooses the first list: "2" loads accepted trips, while null, empty or any other value loads
     * quote requests.
     */
    private String flagForAPICall = "1";

    /**
     * Launches the screen with the two extras read in Initialize. Coming from payment, CLEAR_TASK
     * with NEW_TASK leaves this as the only activity in the task, which is why onBackPressed then
     * opens HomeActivity instead of finishing. A shared-element transition on the toolbar title is
     * used only on Lollipop or later and only when a revealView is given.
     */
    public static void startActivity(Activity activity, View revealView, boolean isFromPayment, String flagForAPICall) {
        Intent i = new Intent(activity, TripHistory.class);
        if (isFromPayment) {
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra("isFromPayment", isFromPayment);
        i.putExtra("flagForAPICall", flagForAPICall);
        if (TaxiUtil.isLollipopHigher() && revealView != null) {
            activity.startActivity(i, ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, TransitionHelper
                            .createSafeTransitionParticipants(activity, false, new Pair<>(revealView, activity.getString(R.string.trans_tool_bar_title))))
                    .toBundle());
        } else {
            activity.startActivity(i);
        }
    }

    /**
     * The layout must be set before Initialize, which looks up its views and sends the first
     * request.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_trip_history_layout);
        TaxiUtil.setupWindowAnimations(getWindow(), this);
        Initialize();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            flagForAPICall = intent.getStringExtra("flagForAPICall");
        }

        CallAPIBasedOnFlag();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_back:
                onBackPressed();
                break;
            case R.id.btn_book_ride:
                // Leaves this screen the same way as the back arrow, then opens the home screen to
                // book a ride.
                onBackPressed();
                HomeActivity.startActivity(this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After payment the task was cleared, so nothing lies beneath this screen; home is opened
        // instead of finishing.
        if (isFromPayment) {
            HomeActivity.startActivity(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the extras, binds views and listeners, sends the first request through
     * CallAPIBasedOnFlag, and only then attaches the paging scroll listener.
     */
    public void Initialize() {

        isFromPayment = getIntent().getBooleanExtra("isFromPayment", false);
        flagForAPICall = getIntent().getStringExtra("flagForAPICall");

        btnBack = findViewById(R.id.ic_back);
        btnBack.setOnClickListener(this);

        btnBookRide = findViewById(R.id.btn_book_ride);
        btnBookRide.setOnClickListener(this);

        history_lay = findViewById(R.id.history_lay);
        no_ride_lay = findViewById(R.id.no_rides_lay);
        no_ride_note = findViewById(R.id.txt_ride_note);

        // Horizontal swipes on the history area act as taps on the tab headers: right-to-left
        // opens past bookings, left-to-right opens upcoming.
        history_lay.setOnTouchListener(new LinearLayoutTouchListener(TripHistory.this));
        txt_past_booking = findViewById(R.id.txt_past_booking);
        txt_up_coming = findViewById(R.id.txt_up_coming);
        txt_up_coming_r = findViewById(R.id.txt_up_coming_r);
        txt_past_booking_r = findViewById(R.id.txt_past_booking_r);


        history_recyclerView = findViewById(R.id.history_recyclerView);
        mLayoutManager = new LinearLayoutManager(this);
        history_recyclerView.setLayoutManager(mLayoutManager);
        upcoming_underline = findViewById(R.id.upcoming_underline);
        past_underline = findViewById(R.id.past_underline);
        txt_your_trips = findViewById(R.id.txt_your_trips);
        txt_no_ride_desc = findViewById(R.id.txt_no_ride_desc);


        request_quote_lay = findViewById(R.id.request_quote_lay);
        accepted_trips_lay = findViewById(R.id.accepted_trips_lay);
        requested_accepted_lay = findViewById(R.id.requested_accepted_lay);
        txtRequestQuote = findViewById(R.id.txtRequestQuote);
        txtAcceptedTrips = findViewById(R.id.txtAcceptedTrips);
        // Upcoming is the initial tab, so its underline starts highlighted.
        upcoming_underline.setBackgroundColor(CL.getColor(TripHistory.this, R.color.btn_gradient_1));
        btnBookRide.setText(NC.getString(R.string.book_a_ride));
        txt_your_trips.setText(NC.getString(R.string.your_trips));
        txt_no_ride_desc.setText(NC.getString(R.string.no_rides_desc));


        // The upcoming header and the request-quote sub-tab both reload quote requests;
        // callRequestQuotes applies its own 1000 ms debounce.
        txt_up_coming_r.setOnClickListener(v -> callRequestQuotes());
        txt_past_booking_r.setOnClickListener(v -> {
            // Example: taps at 5000 ms and 5600 ms differ by 600, which is under 1000, so the
            // second tap returns here.
            if (SystemClock.elapsedRealtime() - lastClickTimepastBooking < 1000) {
                return;
            }
            lastClickTimepastBooking = SystemClock.elapsedRealtime();
            // The quote and accepted sub-tabs belong only to upcoming, so they are hidden while
            // past bookings show.
            requested_accepted_lay.setVisibility(View.GONE);
            HoldOnClickforasec(v);
            past_underline.setBackgroundColor(CL.getColor(TripHistory.this, R.color.btn_gradient_1));
            upcoming_underline.setBackgroundColor(CL.getColor(TripHistory.this, R.color.black));
            txt_past_booking.setTextColor(CL.getColor(TripHistory.this, R.color.white));
            txt_up_coming.setTextColor(CL.getColor(TripHistory.this, R.color.md_grey_500));
            // First visit: clear past data and adapter and restart paging at start 0, limit 10, so
            // the scroll listener's checks begin from a known state.
            if (isFirst) {
                isFirst = false;
                pastData.clear();
                history_recyclerView.setAdapter(null);
                past_booking_adapter = null;
                start = 0;
                limit = 10;
                UP_COMING = false;
                callPastBookingData();
            } else {
                // Later visits attach a fresh adapter over the cached pastData, so pages already
                // fetched reappear without a network call.
                UP_COMING = false;
                if (pastData.size() == 0) {
                    NoRideViewHandling(TaxiUtil.PAST_BOOKING_DATA_NULL);
                } else {
                    NoRideViewHandling(TaxiUtil.DATA_NOT_NULL);
                }
                past_booking_adapter = new PastBookingAdapter(TripHistory.this, pastData);
                history_recyclerView.setAdapter(past_booking_adapter);
            }
        });

        request_quote_lay.setOnClickListener(v -> callRequestQuotes());
        accepted_trips_lay.setOnClickListener(v -> {
            // Same one-second debounce as the past tab, with its own timestamp.
            if (SystemClock.elapsedRealtime() - lastClickTimeUpcomingAccepted < 1000) {
                return;
            }
            lastClickTimeUpcomingAccepted = SystemClock.elapsedRealtime();
            callUpComingData();
        });


        // The first list is requested here; its response arrives later on the main thread, after
        // the scroll listener below is attached.
        CallAPIBasedOnFlag();
        history_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging applies only to past bookings; each upcoming list comes in one request.
                if (!UP_COMING) {
                    // dy > 0 means the user is scrolling down.
                    if (dy > 0) {
                        int visibleItemCount = mLayoutManager.getChildCount();
                        int totalItemCount = mLayoutManager.getItemCount();
                        int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                        // True when the last row is visible, e.g. 4 visible rows starting at
                        // position 6 with 10 items: 4 + 6 = 10 >= 10.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // A full first page of 10 is required; totalItemCount == limit then
                            // means the last page came back full (e.g. 20 items with limit 20), so
                            // another may exist. A short page leaves the count below limit and
                            // paging stops.
                            if (totalItemCount >= 10 && limit >= prevLimt)
                                if (totalItemCount == limit) {
                                    if (start == 0) {
                                        // Worked numbers: the first extra page asks from start 10,
                                        // later ones from 20, 30 and so on, while limit grows 10,
                                        // 20, 30 in step with each request.
                                        start = 10;
                                    } else {
                                        start = start + 10;
                                    }
                                    // limit grows by 10 before the request goes out, so further
                                    // scroll events during loading see totalItemCount != limit and
                                    // do not send the same page again.
                                    prevLimt = limit;
                                    limit = limit + 10;
                                    callPastBookingData();
                                }
                        }
                    }
                }
            }
        });
    }

    /**
     * Only "2" loads accepted trips; null, empty or any other flag falls through to quote
     * requests.
     */
    private void CallAPIBasedOnFlag() {
        if (flagForAPICall == null || flagForAPICall.equalsIgnoreCase("")) {
            callRequestQuotes();
        } else {
            if (!flagForAPICall.equalsIgnoreCase("2")) {
                callRequestQuotes();
            } else {
                callUpComingData();
            }
        }
    }

    /**
     * Disables the tapped view for 1200 ms, longer than the 1000 ms timestamp debounce, so a quick
     * second tap cannot reach its listener. The Handler is made on the main thread, so the
     * re-enable runs there.
     */
    private void HoldOnClickforasec(View v) {
        //Block clicks briefly
        v.setClickable(false);
        v.setEnabled(false);
        new Handler().postDelayed(() -> {
            v.setEnabled(true);
            v.setClickable(true);
        }, 1200);
    }

    @Override
    public void onStop() {
        super.onStop();
        closeDialog();
    }

    /**
     * Switches between the list and the empty-state note; every case keeps history_lay visible and
     * sets the note text. DATA_NOT_NULL shows the list and hides the note, the other cases do the
     * reverse with their own message, and case 7 is the empty quote-request state. A code with no
     * case changes nothing.
     */
    private void NoRideViewHandling(int n) {

        switch (n) {

            case TaxiUtil.UPCOMING_DATA_NULL:
                no_ride_note.setText(NC.getString(R.string.upcoming_confirmed_trips));
                no_ride_lay.setVisibility(View.VISIBLE);
                history_lay.setVisibility(View.VISIBLE);
                history_recyclerView.setVisibility(View.GONE);
                break;

            case TaxiUtil.PAST_BOOKING_DATA_NULL:
                no_ride_note.setText(NC.getString(R.string.no_past_rides));
                no_ride_lay.setVisibility(View.VISIBLE);
                history_lay.setVisibility(View.VISIBLE);
                history_recyclerView.setVisibility(View.GONE);
                break;
            case TaxiUtil.NO_BOOKING_DATA:
                no_ride_note.setText(NC.getString(R.string.no_rides));
                no_ride_lay.setVisibility(View.VISIBLE);
                history_lay.setVisibility(View.VISIBLE);
                history_recyclerView.setVisibility(View.GONE);
                break;
            case TaxiUtil.DATA_NOT_NULL:
                no_ride_note.setText(NC.getString(R.string.no_rides));
                no_ride_lay.setVisibility(View.GONE);
                history_lay.setVisibility(View.VISIBLE);
                history_recyclerView.setVisibility(View.VISIBLE);
                break;
            case 7:
                no_ride_note.setText(NC.getString(R.string.no_request_rides));
                no_ride_lay.setVisibility(View.VISIBLE);
                history_lay.setVisibility(View.VISIBLE);
                history_recyclerView.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Applies the bottom-to-top layout animation and refreshes the adapter so the rows are laid
     * out again and animate in.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_bottom_top);
        recyclerView.setLayoutAnimation(controller);
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Loads accepted upcoming trips in one request (start 0, limit 100), trims each pickup time to
     * a date, and replaces the adapter. The response's past_bookings count picks between the
     * no-rides-at-all note and the no-upcoming note.
     */
    private void callUpComingData() {
        // Marks an upcoming list as shown before the request, so the scroll listener stops paging
        // past bookings.
        UP_COMING = true;
        txtRequestQuote.setTextColor(CL.getColor(TripHistory.this, R.color.linebottom_light));
        txtAcceptedTrips.setTextColor(CL.getColor(TripHistory.this, R.color.btn_emergency_2));

        CoreClient client = new ServiceGenerator(TripHistory.this).createService(CoreClient.class);
        ApiRequestData.UpcomingRequest input = new ApiRequestData.UpcomingRequest();
        input.setId(SessionSave.getSession("Id", TripHistory.this));
        input.setDeviceType("1");
        input.setLimit("100");
        input.setStart("0");
        Call<UpcomingResponse> call = client.callData("", "", input, SessionSave.getSession("Lang", TripHistory.this));
        // The dialog cannot be cancelled by the user; it is closed in both onResponse and
        // onFailure.
        showDialog();

        call.enqueue(new RetrofitCallbackClass<>(TripHistory.this, new Callback<UpcomingResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpcomingResponse> call, @NonNull Response<UpcomingResponse> response) {
                closeDialog();
                UpcomingResponse responseData = response.body();
                if (responseData != null) {
                    // Cleared on every non-null body, whatever its status, so a new result never
                    // adds to old trips.
                    upComingData.clear();
                    if (responseData.status == 1) {

                        if (responseData.detail.pending_bookings.size() > 0) {

                            String pickupTime = "";
                            // The server's yyyy-MM-dd HH:mm:ss value is rewritten as yyyy/MM/dd,
                            // dropping the time of day.
                            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            SimpleDateFormat inputDateFormatOne = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                            for (UpcomingResponse.PastBooking detail : responseData.detail.pending_bookings) {
                                pickupTime = detail.pickuptime;
                                // A time that fails to parse is kept as sent, since the catch only
                                // logs, and the trip is still added.
                                try {
                                    Date date = inputDateFormat.parse(pickupTime);
                                    detail.pickuptime = inputDateFormatOne.format(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                upComingData.add(detail);
                            }
                        }
                        // The adapter is set even for an empty list; NoRideViewHandling then hides
                        // the list view.
                        history_recyclerView.setAdapter(new UpcomingAdapter(TripHistory.this, upComingData));

                        // No past and no pending trips means the passenger has no rides at all; if
                        // past rides exist, only the no-upcoming note shows.
                        if (responseData.past_bookings == 0 && responseData.detail.pending_bookings.size() == 0) {
                            NoRideViewHandling(TaxiUtil.NO_BOOKING_DATA);
                        } else if (responseData.detail.pending_bookings.size() == 0) {
                            NoRideViewHandling(TaxiUtil.UPCOMING_DATA_NULL);
                        } else {
                            NoRideViewHandling(TaxiUtil.DATA_NOT_NULL);
                        }
                    } else if (responseData.status == 0) {
                        if (responseData.past_bookings == 0) {
                            NoRideViewHandling(TaxiUtil.NO_BOOKING_DATA);
                        } else {
                            NoRideViewHandling(TaxiUtil.UPCOMING_DATA_NULL);
                        }
                    } else {
                        // Any other status shows the server's message and leaves the views as they
                        // were.
                        CToast.ShowToast(TripHistory.this, responseData.message);
                    }
                } else
                    CToast.ShowToast(TripHistory.this, NC.getString(R.string.check_internet_connection));

            }

            @Override
            public void onFailure(Call<UpcomingResponse> call, Throwable t) {
                t.printStackTrace();
                CToast.ShowToast(TripHistory.this, NC.getString(R.string.check_internet_connection));
                closeDialog();
            }
        }));
    }

    /**
     * Shows the quote and accepted sub-tabs and marks upcoming active, then, unless debounced,
     * highlights the upcoming tab and quotes sub-tab and fetches pending quote requests. The
     * sub-tab visibility and UP_COMING change even when a tap is debounced.
     */
    private void callRequestQuotes() {
        requested_accepted_lay.setVisibility(View.VISIBLE);
        UP_COMING = true;
        if (SystemClock.elapsedRealtime() - lastClickTimeUpcomingRequestQuote < 1000) {
            return;
        }

        lastClickTimeUpcomingRequestQuote = SystemClock.elapsedRealtime();

        upcoming_underline.setBackgroundColor(CL.getColor(TripHistory.this, R.color.btn_gradient_1));
        past_underline.setBackgroundColor(CL.getColor(TripHistory.this, R.color.black));
        txt_past_booking.setTextColor(CL.getColor(TripHistory.this, R.color.md_grey_500));
        txt_up_coming.setTextColor(CL.getColor(TripHistory.this, R.color.white));
        txtRequestQuote.setTextColor(CL.getColor(TripHistory.this, R.color.btn_emergency_2));
        txtAcceptedTrips.setTextColor(CL.getColor(TripHistory.this, R.color.linebottom_light));

        CoreClient client = new ServiceGenerator(TripHistory.this).createService(CoreClient.class);
        ApiRequestData.UpcomingRequest input = new ApiRequestData.UpcomingRequest();
        input.setId(SessionSave.getSession("Id", TripHistory.this));
        // Only the passenger id is set on the request; no paging fields are sent.
        Call<RequestQuoteResponse> call = client.callManualPriceBookingList("", "", input, SessionSave.getSession("Lang", TripHistory.this));
        showDialog();

        call.enqueue(new RetrofitCallbackClass<>(TripHistory.this, new Callback<RequestQuoteResponse>() {
            @Override
            public void onResponse(@NonNull Call<RequestQuoteResponse> call, @NonNull Response<RequestQuoteResponse> response) {
                closeDialog();
                RequestQuoteResponse responseData = response.body();
                if (responseData != null) {
                    if (RequestQuoteData != null && RequestQuoteData.size() > 0) {
                        RequestQuoteData.clear();
                    }
                    if (history_recyclerView != null) {
                        // The adapter is detached before the status is checked: status 1 with rows
                        // attaches a new one, and every other outcome leaves the list without an
                        // adapter.
                        history_recyclerView.setAdapter(null);
                    }
                    if (upcomingAdapterForRequestQuote != null) {
                        upcomingAdapterForRequestQuote = null;
                    }
                    if (responseData.status == 1) {
                        if (responseData.detail.size() > 0) {
                            for (RequestQuoteResponse.Detail detail : responseData.detail) {
                                RequestQuoteData.add(detail);
                            }
                            // passenger_wallet_amt from the response is passed to the adapter
                            // along with the list.
                            history_recyclerView.setAdapter(new UpcomingAdapterForRequestQuote(TripHistory.this, RequestQuoteData, responseData.passenger_wallet_amt));
                            NoRideViewHandling(TaxiUtil.DATA_NOT_NULL);
                        } else {
                            NoRideViewHandling(7);
                        }
                    } else if (responseData.status == 0) {
                        NoRideViewHandling(7);
                    } else {
                        CToast.ShowToast(TripHistory.this, responseData.message);
                    }
                } else
                    CToast.ShowToast(TripHistory.this, NC.getString(R.string.check_internet_connection));
            }

            @Override
            public void onFailure(Call<RequestQuoteResponse> call, Throwable t) {
                t.printStackTrace();
                CToast.ShowToast(TripHistory.this, NC.getString(R.string.check_internet_connection));
                closeDialog();
            }
        }));
    }

    /**
     * Shows a progress dialog only when online; offline no dialog appears but the caller still
     * sends its request. mDialog holds only the latest dialog, which is the one closeDialog
     * dismisses. The gif image in the layout is hidden, and any exception is caught and logged.
     */
    public void showDialog() {
        try {
            if (NetworkStatus.isOnline(TripHistory.this)) {

                View view = View.inflate(TripHistory.this, R.layout.progress_bar, null);

                mDialog = new Dialog(TripHistory.this, R.style.dialogwinddow);
                mDialog.setContentView(view);
                mDialog.setCancelable(false);
                mDialog.show();
                ImageView img = mDialog.findViewById(R.id.giff);
                img.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a cancel_trip request with the trip id and remarks. Status 2 counts as success: the
     * caller's dialog is dismissed, the message shown, and a list reloaded, quote requests when
     * status is "1" and accepted trips otherwise. Other statuses only show the message and leave
     * the dialog open.
     */
    public void cancelRide(int id, String reason, Dialog dialog, String status) {
        JSONObject params = new JSONObject();
        try {
            params.put("trip_id", id);
            params.put("remarks", reason);

            // The callback gets a success flag and the raw response text, which is parsed here as
            // JSON.
            APIService_Retrofit_JSON mService = new APIService_Retrofit_JSON(TripHistory.this, (response, responseData) -> {
                if (response) {
                    try {
                        JSONObject jsonRootObject = new JSONObject(responseData);
                        if (jsonRootObject.getInt("status") == 2) {
                            dialog.dismiss();
                            CToast.ShowToast(TripHistory.this, jsonRootObject.getString("message"));

                            if (status.equalsIgnoreCase("1"))
                                callRequestQuotes();
                            else
                                callUpComingData();
                        } else {
                            CToast.ShowToast(TripHistory.this, jsonRootObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        // A response lacking status or message lands here and is only logged; the
                        // caller's dialog stays open.
                        e.printStackTrace();
                    }
                } else {
                    CToast.ShowToast(TripHistory.this, NC.getString(R.string.server_con_error));
                }
            }, params, false);
            mService.execute("type=cancel_trip");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends manual_price_acceptance for a quoted trip with every payment field empty. Status 1, 2
     * and -1 dismiss the caller's dialog and show an alert whose OK reloads quote requests; any
     * other status shows the message in an alert that only closes itself, leaving the caller's
     * dialog open.
     */
    public void acceptRideWithoutAdvancePayment(int id, DialogInterface dialog) {

        JSONObject params = new JSONObject();
        try {
            params.put("trip_id", id);
            params.put("wallet_payment", "");
            params.put("saved_card_payment", "");
            params.put("passenger_card_id", "");
            params.put("creditcard_cvv", "");
            APIService_Retrofit_JSON mService = new APIService_Retrofit_JSON(TripHistory.this, (response, responseData) -> {
                if (response) {
                    try {
                        JSONObject jsonRootObject = new JSONObject(responseData);
                        if (jsonRootObject.getInt("status") != 1) {
                            // Example: status -1 closes the caller's dialog and shows the server
                            // message, and OK reloads the quote list just as on success.
                            if (jsonRootObject.getInt("status") == 2 || jsonRootObject.getInt("status") == -1) {
                                dialog.dismiss();
                                String title = NC.getString(R.string.message);
                                String message = jsonRootObject.getString("message");
                                Utility.showAlert(TripHistory.this, 0, title, message, NC.getString(R.string.ok), (alertDialog, which) -> {
                                    alertDialog.dismiss();
                                    callRequestQuotes();
                                }, "", null, false, 0);
                                // Returning here keeps the success branch below from showing a
                                // second alert.
                                return;
                            }
                            String title = NC.getString(R.string.message);
                            String message = jsonRootObject.getString("message");
                            Utility.showAlert(TripHistory.this, 0, title, message, NC.getString(R.string.ok), (alertDialog, which) -> alertDialog.dismiss(), "", null, false, 0);
                            return;
                        }
                        dialog.dismiss();
                        String title = NC.getString(R.string.message);
                        String message = jsonRootObject.getString("message");
                        Utility.showAlert(TripHistory.this, 0, title, message, NC.getString(R.string.ok), (alertDialog, which) -> {
                            alertDialog.dismiss();
                            callRequestQuotes();
                        }, "", null, false, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    CToast.ShowToast(TripHistory.this, NC.getString(R.string.server_con_error));
                }
            }, params, false);
            mService.execute("type=manual_price_acceptance");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only a dialog that is showing; any exception from dismiss is caught and logged.
     */
    public void closeDialog() {
        try {
            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page of 10 past bookings from offset start with month and year left empty,
     * appends it to pastData, and either creates the adapter on the first page or notifies it for
     * later pages.
     */
    private void callPastBookingData() {
        CoreClient client = new ServiceGenerator(TripHistory.this).createService(CoreClient.class);
        ApiRequestData.PastBookingRequest input = new ApiRequestData.PastBookingRequest();
        input.setPassenger_id(SessionSave.getSession("Id", TripHistory.this));
        input.setDevice_type("1");
        // Page size stays 10 while limit grows, because limit only tracks how many items the list
        // should hold before the next page.
        input.setLimit("10");
        input.setStart(String.valueOf(start));
        input.setMonth("");
        input.setYear("");
        Call<PastBookingResponse> call = client.callData("", "", input, SessionSave.getSession("Lang", TripHistory.this));
        showDialog();

        call.enqueue(new RetrofitCallbackClass<>(TripHistory.this, new Callback<PastBookingResponse>() {
            @Override
            public void onResponse(Call<PastBookingResponse> call, Response<PastBookingResponse> response) {
                closeDialog();
                PastBookingResponse responseData = response.body();
                if (responseData != null) {

                    if (responseData.status == 1) {
                        if (responseData.trip_details.size() > 0) {
                            for (UpcomingResponse.PastBooking detail : responseData.trip_details) {
                                pastData.add(detail);
                            }
                        }
                        // A null adapter marks the first page, since the tab handler nulls it; the
                        // empty state is decided only here, while later pages just refresh rows.
                        if (past_booking_adapter == null) {
                            past_booking_adapter = new PastBookingAdapter(TripHistory.this, pastData);
                            history_recyclerView.setAdapter(past_booking_adapter);
                            if (responseData.trip_details.size() == 0) {
                                NoRideViewHandling(TaxiUtil.PAST_BOOKING_DATA_NULL);
                            } else {
                                NoRideViewHandling(TaxiUtil.DATA_NOT_NULL);
                            }
                        } else {
                            past_booking_adapter.notifyDataSetChanged();
                        }
                    } else if (responseData.status == 0) {


                        // Status 0 is taken as no rows: with earlier pages loaded the list stays
                        // visible, with none the no-past-rides note appears.
                        if (pastData.size() == 0) {
                            NoRideViewHandling(TaxiUtil.PAST_BOOKING_DATA_NULL);
                        } else {
                            NoRideViewHandling(TaxiUtil.DATA_NOT_NULL);
                        }

                    } else {
                        CToast.ShowToast(TripHistory.this, responseData.message);
                    }
                } else
                    CToast.ShowToast(TripHistory.this, NC.getString(R.string.check_internet_connection));

            }

            @Override
            public void onFailure(@NonNull Call<PastBookingResponse> call, @NonNull Throwable t) {
                t.printStackTrace();
                closeDialog();
                CToast.ShowToast(TripHistory.this, NC.getString(R.string.check_internet_connection));
            }
        }));
    }

    /**
     * Detects swipes on history_lay by comparing the down and up points; as an inner class it can
     * reach the tab headers.
     */
    class LinearLayoutTouchListener implements View.OnTouchListener {

        private Activity activity;
        private float downX, downY, upX, upY;
        final static String logTag = "ActivitySwipeDetector";
        /**
         * Distance in view pixels that a swipe must exceed on an axis.
         */
        static final int MIN_DISTANCE = 100;

        public LinearLayoutTouchListener(TripHistory acti) {
            activity = acti;
        }

        public void onRightToLeftSwipe() {
            Log.i(logTag, "RightToLeftSwipe!");
            Toast.makeText(activity, "RightToLeftSwipe", Toast.LENGTH_SHORT).show();
            // performClick runs the past tab's own listener, including its debounce and click
            // hold.
            txt_past_booking_r.performClick();

        }

        public void onLeftToRightSwipe() {
            txt_up_coming_r.performClick();
            Log.i(logTag, "LeftToRightSwipe!");
            Toast.makeText(activity, "LeftToRightSwipe", Toast.LENGTH_SHORT).show();
        }

        public void onTopToBottomSwipe() {
            Log.i(logTag, "onTopToBottomSwipe!");
            Toast.makeText(activity, "onTopToBottomSwipe", Toast.LENGTH_SHORT).show();
        }

        public void onBottomToTopSwipe() {
            Log.i(logTag, "onBottomToTopSwipe!");
            Toast.makeText(activity, "onBottomToTopSwipe", Toast.LENGTH_SHORT).show();
        }

        /**
         * ACTION_DOWN returns true so this view keeps getting the gesture up to ACTION_UP. The
         * horizontal axis is checked first, so a diagonal beyond 100 px on both axes counts as
         * horizontal. Example: down at x=300, up at x=150 gives deltaX 150 > 100 and positive, so
         * right-to-left opens past bookings.
         */
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    upX = event.getX();
                    upY = event.getY();

                    // A positive delta means the finger moved left or up.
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

                    // Neither axis passed the threshold, so the touch is not consumed.
                    return false;
                }
            }
            // Moves and other actions are not consumed.
            return false;
        }
    }
}
