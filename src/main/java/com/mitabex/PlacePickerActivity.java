/*
 * Implements a place search screen that hands the chosen place back to its caller through
 * setResult. Text longer than two characters is sent by PlaceAdapter to GoogleApiUtil's
 * autocomplete, together with the "location" extra and a session token that GetSessionKey fetches
 * when the screen opens. Each reply replaces the suggestion list. Tapping a suggestion asks for
 * that place's details and passes its name, address, LatLng and airport flags to
 * sendLocationDetails, which sets RESULT_OK and leaves the screen. When screenType is 1 and saved
 * favourites exist, they are listed as well, and tapping one returns its stored coordinates
 * without any request. Which soft-input mode applies, and when the search field gets focus,
 * depends on whether that favourites list is animated in.
 */
package com.mitabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.data.FavList;
import com.mitabex.util.CallBack;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.Utility;
import com.mitabex.util.googleApi.GoogleApiUtil;
import com.mitabex.util.googleApi.model.AutoCompleteResponse;
import com.mitabex.util.googleApi.model.PlaceDetailsResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import retrofit2.Call;

public class PlacePickerActivity extends Activity {
    private EditText searchEdt;
    private PlaceAdapter adapter;
    private RecyclerView placeRv;
    private FavouritesAdapter favouritesAdapter;
    private View searchLine;
    private int type, screenType;
    private Set<String> airportCheck = new HashSet<>(Arrays.asList("airport", "air port"));
    /**
     * Set only in the type 1 branch of the details callback. For other types it keeps whatever
     * value it already has, false at first, and that value is still sent back.
     */
    private boolean isAirportType;
    /**
     * Starts empty. GetSessionKey replaces it with the response body on an HTTP 200. Autocomplete
     * requests sent before that arrives carry the empty value.
     */
    private String SessionToken = "";
    private String SessionTokenURL = "https://www.uuidgenerator.net/api/version4";

    /**
     * Started for a result with request code TaxiUtil.LocationResult. The type extra comes back
     * unchanged in the result Intent, and screenType 1 enables the favourites list.
     */
    public static void startActivity(Activity activity, String location, int type, int screenType) {
        Intent intent = new Intent(activity, PlacePickerActivity.class);
        intent.putExtra("location", location);
        intent.putExtra("type", type);
        intent.putExtra("screenType", screenType);
        activity.startActivityForResult(intent, TaxiUtil.LocationResult);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        TaxiUtil.setupWindowAnimations(getWindow(), this);

        // The portrait lock is requested only below API 26; on newer versions the orientation is
        // left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_place_picker);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        searchEdt = findViewById(R.id.edt_search);

        // The token request runs on AsyncTask's background thread, so typing can start before
        // SessionToken is filled in.
        new GetSessionKey().execute(TaxiUtil.hostOverride(SessionTokenURL, this));

        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Searching starts at three characters. For example, "par" queries while "pa"
                // cancels any request still in flight and hides and empties the list.
                if (charSequence.length() > 2)
                    adapter.queryText(charSequence.toString());
                else {
                    // a reply still on its way is for text no longer in the field
                    if (adapter.call != null) adapter.call.cancel();
                    adapter.updateList(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        searchLine = findViewById(R.id.search_line);
        CardView card_view_fav_place = findViewById(R.id.card_view_fav_place);
        RecyclerView rv_fav_place = findViewById(R.id.rv_fav_place);
        rv_fav_place.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        placeRv = findViewById(R.id.rv_place);
        placeRv.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        Intent intent = getIntent();
        // Both default to 0 when the extra is missing, which means no favourites and the non-1
        // branches in the details callback.
        type = intent.getIntExtra("type", 0);
        screenType = intent.getIntExtra("screenType", 0);
        adapter = new PlaceAdapter(LayoutInflater.from(this), intent.getStringExtra("location"));
        placeRv.setAdapter(adapter);

        // Favourites show only when screenType is 1 and the stored "fav_list" is non-empty. In
        // that case the search field gets focus at the end of the layout animation. In every other
        // case it gets focus at once through setAdjustPan(1).
        if (screenType == 1) {
            if (SessionSave.getFavArrayList("fav_list", this).size() > 0) {
                card_view_fav_place.setVisibility(View.VISIBLE);
                favouritesAdapter = new FavouritesAdapter(SessionSave.getFavArrayList("fav_list", this));
                rv_fav_place.setAdapter(favouritesAdapter);
                runLayoutAnimation(rv_fav_place);
            } else {
                setAdjustPan(1);
            }
        } else {
            setAdjustPan(1);
            card_view_fav_place.setVisibility(View.GONE);
        }
    }

    /* Here is the part where you set the animation */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        // Applies the bottom-to-top animation, forces a rebind and schedules it; the search field
        // is focused once the animation has ended.
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_bottom_top);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setAdjustPan(1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        recyclerView.scheduleLayoutAnimation();
        // Handles the case where the controller's animation already reports ended at this point,
        // so focus does not wait on onAnimationEnd.
        if (controller.getAnimation().hasEnded()) {
            setAdjustPan(1);
        }
    }

    /**
     * Holds one suggestion row: the highlighted title, the secondary text and the divider line
     * below it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView subTv;
        View listLine;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.tv_title);
            subTv = itemView.findViewById(R.id.tv_sub);
            listLine = itemView.findViewById(R.id.list_line);
        }
    }

    class PlaceAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {
        private final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        /**
         * A copy-on-write list, so each read during a bind sees a consistent snapshot while
         * updateList clears and refills it.
         */
        private CopyOnWriteArrayList<AutoCompleteResponse.PlacePrediction> list = new CopyOnWriteArrayList<>();
        private LayoutInflater inflater;
        /**
         * True only while updateList swaps the contents. During that time getItemCount reports 0
         * and onBindViewHolder and onClick return early.
         */
        private boolean isUpdating;
        private String location;

        /**
         * Only the newest autocomplete call is kept; queryText and onClick cancel it before going
         * on.
         */
        private Call<AutoCompleteResponse> call;
        /**
         * The last text sent for autocomplete. getPrimaryText bolds this text in each result, and
         * it is updated before the reply arrives.
         */
        private String query;

        private GoogleApiUtil googleApiUtil;

        PlaceAdapter(LayoutInflater inflater, String location) {
            this.inflater = inflater;
            this.location = location;
            googleApiUtil = new GoogleApiUtil();
        }

        /**
         * Cancels any earlier call before starting the new one, so only the newest request stays
         * open. The reply arrives through callBack.
         */
        private synchronized void queryText(String search_input) {
            if (call != null) {
                call.cancel();
                call = null;
            }
            query = search_input;
            call = googleApiUtil.getAutoCompletePlace(search_input, location, SessionToken, callBack);
        }

        /**
         * A null list hides the results and the search line and empties the adapter. A non-null
         * list replaces the contents and shows both, even when it is empty and no rows result.
         * Either way, notifyDataSetChanged follows.
         */
        void updateList(List<AutoCompleteResponse.PlacePrediction> list) {
            if (list != null) {
                isUpdating = true;
                this.list.clear();
                this.list.addAll(list);
                isUpdating = false;

                placeRv.setVisibility(View.VISIBLE);
                searchLine.setVisibility(View.VISIBLE);
            } else {
                placeRv.setVisibility(View.GONE);
                searchLine.setVisibility(View.GONE);
                this.list.clear();
            }
            notifyDataSetChanged();
        }

        /**
         * A successful reply replaces the list with its predictions; a response failure or
         * connection failure clears and hides it.
         */
        private CallBack<AutoCompleteResponse> callBack = new CallBack<AutoCompleteResponse>() {
            @Override
            public void success(AutoCompleteResponse result) {
                updateList(result.predictions);

            }

            @Override
            public void responseFailure(AutoCompleteResponse result) {
                updateList(null);
            }

            @Override
            public void connectionFailure(Throwable error) {
                updateList(null);
            }
        };

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(inflater.inflate(R.layout.view_autocomplete, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
            if (isUpdating)
                return;
            AutoCompleteResponse.PlacePrediction place = list.get(i);
            // Every bound row sets the whole list's visibility, so a row with an empty description
            // hides the list until a later bind shows it again.
            if (place.description.isEmpty()) {
                placeRv.setVisibility(View.GONE);
                searchLine.setVisibility(View.GONE);
            } else {
                placeRv.setVisibility(View.VISIBLE);
                searchLine.setVisibility(View.VISIBLE);
            }
            // The divider is hidden only on the last row. With 3 items, the row at i = 2 has none.
            if (list.size() - 1 == i) {
                holder.listLine.setVisibility(View.GONE);
            } else {
                holder.listLine.setVisibility(View.VISIBLE);
            }
            holder.titleTv.setText(getPrimaryText(query, place.description));
            holder.subTv.setText(place.getSub());
            // The adapter position is kept as the tag so onClick can find the prediction without a
            // holder lookup.
            holder.itemView.setTag(i);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return isUpdating ? 0 : list.size();
        }

        /**
         * Pattern.quote makes the typed text literal, so characters such as "." or "(" are matched
         * as written, and matching ignores case. If either argument is null, fullText is returned
         * without spans.
         */
        CharSequence getPrimaryText(String constraint, String fullText) {
            if (constraint != null && fullText != null) {
                SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(fullText);
                Pattern pattern = Pattern.compile(Pattern.quote(constraint), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(fullText);
                while (matcher.find()) {
                    // Example: constraint "park" in "Central Park" gives a bold span from 8 to 12.
                    // Each match takes its own span; one span set again would only move.
                    ssb.setSpan(
                            new StyleSpan(Typeface.BOLD),
                            matcher.start(),
                            matcher.end(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                return ssb;
            } else {
                return fullText;
            }
        }

        @Override
        public void onClick(View v) {
            if (isUpdating)
                return;

            // Stops any autocomplete request still pending once a row is chosen, before the
            // details lookup starts.
            if (call != null) {
                call.cancel();
                call = null;
            }

            // The tag set in onBindViewHolder; the item is then read from the current list at that
            // position.
            final int position = (int) v.getTag();
            AutoCompleteResponse.PlacePrediction place = list.get(position);

            googleApiUtil.getDetailsFromPlaceId(place.place_id, new CallBack<PlaceDetailsResponse>() {
                @Override
                public void success(PlaceDetailsResponse result) {
                    // Only status "OK", in any letter case, continues; any other status shows the
                    // no_place alert. With "OK" but a null result or geometry, nothing is sent and
                    // no alert shows, so the screen stays open.
                    if (result.status.equalsIgnoreCase("OK")) {
                        if (result.result != null && result.result.geometry != null) {
                            PlaceDetailsResponse.Geometry geometry = result.result.geometry;
                            LatLng latLng = new LatLng(geometry.location.lat, geometry.location.lng);
                            // Both branches set isAirport the same way: it is true when types
                            // contains "airport", or when the name plus a space plus
                            // formatted_address, lowercased, contains "airport" or "air port".
                            // Only type 1 refreshes isAirportType from types. For example, name
                            // "City Air Port" with no airport type gives isAirport true and, for
                            // type 1, isAirportType false.
                            if (type == 1) {
                                int isAirport = 0;
                                isAirportType = result.result.types.contains("airport");
                                if (!result.result.types.contains("airport")) {
                                    if ((result.result.name + " " + result.result.formatted_address)
                                            .toLowerCase().contains("airport")) {
                                        isAirport = 1;
                                    } else if ((result.result.name + " " + result.result.formatted_address)
                                            .toLowerCase().contains("air port")) {
                                        isAirport = 1;
                                    }
                                    sendLocationDetails(result.result.name, result.result.formatted_address, latLng, isAirport == 1, isAirportType);

                                } else {
                                    sendLocationDetails(result.result.name, result.result.formatted_address, latLng, true, isAirportType);

                                }
                            } else {
                                int isAirport = 0;
                                if (!result.result.types.contains("airport")) {
                                    if ((result.result.name + " " + result.result.formatted_address)
                                            .toLowerCase().contains("airport")) {
                                        isAirport = 1;
                                    } else if ((result.result.name + " " + result.result.formatted_address)
                                            .toLowerCase().contains("air port")) {
                                        isAirport = 1;
                                    }
                                    sendLocationDetails(result.result.name, result.result.formatted_address, latLng, isAirport == 1, isAirportType);

                                } else {
                                    sendLocationDetails(result.result.name, result.result.formatted_address, latLng, true, isAirportType);
                                }
                            }
                        }
                    } else {
                        // The same no_place alert is shown for a non-OK status, a response failure
                        // and a connection failure. The screen stays open for another choice.
                        Utility.alert_view(PlacePickerActivity.this, "" + NC.getResources().getString(R.string.message),
                                "" + NC.getResources().getString(R.string.no_place), "" + NC.getResources().getString(R.string.ok), "");
                    }
                }

                @Override
                public void responseFailure(PlaceDetailsResponse result) {
                    Utility.alert_view(PlacePickerActivity.this, "" + NC.getResources().getString(R.string.message),
                            "" + NC.getResources().getString(R.string.no_place), "" + NC.getResources().getString(R.string.ok), "");
                }

                @Override
                public void connectionFailure(Throwable error) {
                    Utility.alert_view(PlacePickerActivity.this, "" + NC.getResources().getString(R.string.message),
                            "" + NC.getResources().getString(R.string.no_place), "" + NC.getResources().getString(R.string.ok), "");
                }
            });
        }
    }

    /**
     * Result keys: "location" holds the LatLng, "address" the place name, "formatted_add" the full
     * address, "type" the caller's type, and the two airport flags. Favourites pass an empty name.
     * The result is set before onBackPressed, which finishes the screen and delivers RESULT_OK.
     */
    private void sendLocationDetails(String name, String address, LatLng latLng, boolean isAirport, boolean isAirportType) {
        Intent intent = new Intent();
        intent.putExtra("location", latLng);
        intent.putExtra("address", name);
        intent.putExtra("formatted_add", address);
        intent.putExtra("type", type);
        intent.putExtra("isAirport", isAirport);
        intent.putExtra("isAirportType", isAirportType);
        setResult(Activity.RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * A value of 1 focuses the search field and switches the window to resize mode; any other
     * value asks for the keyboard to stay hidden. Every call here passes 1.
     */
    private void setAdjustPan(int adjustType) {
        if (adjustType == 1) {
            searchEdt.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Shows the saved favourites read from SessionSave in onCreate. A tapped row returns its
     * stored place at once, with no network call.
     */
    class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.FavouritesViewHolder> {
        private ArrayList<FavList> favLists;

        FavouritesAdapter(ArrayList<FavList> favLists) {
            this.favLists = favLists;
        }

        class FavouritesViewHolder extends RecyclerView.ViewHolder {
            private FontTextView addressName, address;
            private AppCompatImageView imageView;
            private ConstraintLayout rootLay;
            private View listLine;

            FavouritesViewHolder(View itemView) {
                super(itemView);
                addressName = itemView.findViewById(R.id.txt_address_name);
                address = itemView.findViewById(R.id.txt_address);
                imageView = itemView.findViewById(R.id.imageView);
                rootLay = itemView.findViewById(R.id.rootlay);
                listLine = itemView.findViewById(R.id.list_line);
            }
        }

        @NonNull
        @Override
        public FavouritesAdapter.FavouritesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fav_list, parent, false);
            return (new FavouritesViewHolder(view));
        }

        @Override
        public void onBindViewHolder(@NonNull FavouritesAdapter.FavouritesViewHolder holder, int position) {
            if (favLists.size() - 1 == position) {
                holder.listLine.setVisibility(View.GONE);
            } else {
                holder.listLine.setVisibility(View.VISIBLE);
            }
            // Place type ids "1", "2" and "3" get the home, bag and star icons with label and
            // address. Any other id hides the icon and both texts, but the row keeps its divider
            // and its click handler.
            switch (favLists.get(position).getPlaceTypeId()) {
                case "1":
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.addressName.setVisibility(View.VISIBLE);
                    holder.address.setVisibility(View.VISIBLE);
                    holder.imageView.setImageResource(R.drawable.ic_home_line);
                    holder.addressName.setText(favLists.get(position).getfavLoctionType());
                    holder.address.setText(favLists.get(position).getfavouritePlace());
                    break;
                case "2":
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.addressName.setVisibility(View.VISIBLE);
                    holder.address.setVisibility(View.VISIBLE);
                    holder.imageView.setImageResource(R.drawable.ic_bag_line);
                    holder.addressName.setText(favLists.get(position).getfavLoctionType());
                    holder.address.setText(favLists.get(position).getfavouritePlace());
                    break;

                case "3":
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.addressName.setVisibility(View.VISIBLE);
                    holder.address.setVisibility(View.VISIBLE);
                    holder.imageView.setImageResource(R.drawable.ic_star_line);
                    holder.addressName.setText(favLists.get(position).getfavLoctionType());
                    holder.address.setText(favLists.get(position).getfavouritePlace());
                    break;

                default:
                    holder.imageView.setVisibility(View.GONE);
                    holder.addressName.setVisibility(View.GONE);
                    holder.address.setVisibility(View.GONE);

                    break;
            }

            holder.rootLay.setOnClickListener(v -> {
                // The coordinates are stored as strings; a value that does not parse throws
                // NumberFormatException inside the click. The airport flags come from stored ints,
                // where 1 means true and any other value false.
                double lat = Double.parseDouble(favLists.get(position).getfavLatitude());
                double lon = Double.parseDouble(favLists.get(position).getfavLongitute());
                LatLng favLocation = new LatLng(lat, lon);
                sendLocationDetails("", favLists.get(position).getfavouritePlace(), favLocation, favLists.get(position).isAirport == 1, favLists.get(position).isAirportType == 1);
            });
        }

        @Override
        public int getItemCount() {

            return favLists.size();
        }
    }

    //Get Session Key
    private class GetSessionKey extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Only an HTTP 200 replaces SessionToken, with the whole response body. Another status
            // or an IOException leaves the current value, which is then returned.
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(params[0]);
                HttpResponse response = httpClient.execute(httpGet);
                int code = response.getStatusLine().getStatusCode();
                if (code == 200) {
                    HttpEntity httpEntity = response.getEntity();
                    SessionToken = EntityUtils.toString(httpEntity);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return SessionToken;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Writes the same value again, this time on the main thread, after doInBackground has
            // set it.
            SessionToken = s;
        }
    }
}
