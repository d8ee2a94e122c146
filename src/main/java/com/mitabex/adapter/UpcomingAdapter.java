/*
 * Shows a passenger's upcoming bookings as RecyclerView rows and handles each row's actions:
 * cancelling a trip through a reason dialog, opening live tracking, and looking up flight status.
 * onBindViewHolder picks the buttons from each booking's travel_status and sets click handlers
 * that read the row index back from the view tag. The flight icon starts FlightStatsAsny, whose
 * background step sendGET calls the FlightStats status API and writes the parsed values into the
 * adapter's flight fields. onPostExecute then reads those same fields to build flightInfoDialog,
 * or shows an error toast. Because the flight fields and selectedTripId live on the adapter, each
 * lookup resets them through clearText before parsing, and the cancel dialog submits whichever
 * trip id the last click stored.
 */
package com.mitabex.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.mitabex.R;
import com.mitabex.Widgets.FontButton;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.data.apiData.UpcomingResponse;
import com.mitabex.tripHistory.TripHistory;
import com.mitabex.tripInProgress.InProgressActivity;
import com.mitabex.util.AppController;
import com.mitabex.util.CL;
import com.mitabex.util.Colorchange;
import com.mitabex.util.NC;
import com.mitabex.util.NoSSLv3SocketFactory;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpcomingAdapter extends RecyclerView.Adapter<UpcomingAdapter.CustomViewHolder> {
    /**
     * Backing list for the rows; rows are bound by index, so the positions stored in view tags
     * refer into this list.
     */
    private final List<UpcomingResponse.PastBooking> data;
    private ProgressDialog progressDialog;
    /**
     * Hosting activity, used for inflating views, reading resources and session values, and
     * calling cancelRide. The flight click handler reassigns it from the tapped view's context.
     */
    private TripHistory mContext;
    /**
     * Both are built once in the constructor from a TLSv1.2 context.
     */
    private SSLContext sslcontext = null;
    private SSLSocketFactory NoSSLv3Factory;
    /**
     * mAdFlightInfo keeps the flight detail dialog so a new lookup can dismiss the previous one;
     * mDialog is the progress dialog shown while a lookup runs.
     */
    private Dialog mAdFlightInfo, mDialog;
    /**
     * Flight values written by sendGET and read when the detail dialog is built. departureGate
     * alone starts as "-", but clearText sets every one of them to an empty string before each
     * parse.
     */
    private String status, flightNumber, flightName, scheduledTime, actualTime, estimatedTime, departureTerminal, departureGate = "-", flightArrivalDate, arrivalDate, timeZoneAbbreviation, arrivalFSCode, arrivalCountryName;
    /**
     * Trip id parsed from the last tapped row's passengers_log_id; the cancel dialog's submit
     * button reads it later.
     */
    private int selectedTripId;
    /**
     * True only after a parsed response held appendix, airlines, airports and flightStatuses; it
     * decides between the detail dialog and the error toast.
     */
    private boolean flightLinkStatus;

    public UpcomingAdapter(TripHistory mContext, List<UpcomingResponse.PastBooking> data) {
        this.mContext = mContext;
        this.data = data;


        progressDialog = null;
        // The TLS context is created, initialized with default key managers, trust managers and
        // random source (the three nulls), and only then asked for its socket factory, which
        // NoSSLv3SocketFactory wraps.
        try {
            sslcontext = SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            sslcontext.init(null, null, null);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        try {
            // Asks Google Play services to update the security provider; its failures are only
            // logged, so construction continues either way.
            ProviderInstaller.installIfNeeded(mContext);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        NoSSLv3Factory = new NoSSLv3SocketFactory(sslcontext
                .getSocketFactory());

    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to parent, because RecyclerView attaches it
        // itself; the row's view tree then goes to Colorchange.ChangeColor.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.upcoming_list_item, parent, false);
        Colorchange.ChangeColor((ViewGroup) itemView, mContext);

        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        // The trip's map is always loaded; a blank profile_image shows the user drawable, so a
        // recycled holder keeps no other trip's images.
        Picasso.get().load(data.get(position).map_image).into(holder.map_image);
        if (!data.get(position).profile_image.trim().equals("")) {
            Picasso.get().load(data.get(position).profile_image).error(R.drawable.user).into(holder.driver_image);
        } else
            holder.driver_image.setImageResource(R.drawable.user);

        holder.trip_time.setText(data.get(position).pickup_time);
        // The label is the localized trip id text, then "# ", then the log id.
        holder.txt_trip_id.setText(NC.getString(R.string.trip_id).concat("# ").concat(data.get(position).passengers_log_id));

        // The flight icon appears only when the booking has a status other than "11", a flight
        // number that is neither "0", a single space nor empty, and the session value
        // skip_flight_stats is "0". Every other case hides the icon, so a recycled row never keeps
        // a stale one.
        if (data.get(position).travel_status != null
                && !data.get(position).travel_status.trim().equals("11")
                && (!data.get(position).flight_number.equalsIgnoreCase("0") && !data.get(position).flight_number.equalsIgnoreCase(" ") && !TextUtils.isEmpty(data.get(position).flight_number))
                && SessionSave.getSession("skip_flight_stats", mContext).equalsIgnoreCase("0")) {
            holder.flight_track_img.setTag(position);
            holder.flight_track_img.setVisibility(View.VISIBLE);
            holder.flight_track_img.setOnClickListener(v -> {
                // The context is taken from the tapped view, and the row index comes back from the
                // tag set during binding.
                mContext = (TripHistory) v.getContext();
                int pos = (int) v.getTag();
                // arrivalDate starts as the raw pickuptime. When that is not empty, only its first
                // whitespace-separated token is kept, with its dashes turned into slashes.
                arrivalDate = data.get(pos).pickuptime;
                String flightNumber = data.get(pos).flight_number;

                if (!(data.get(pos).pickuptime).equalsIgnoreCase("")) {
                    String[] array = data.get(pos).pickuptime.split("\\s+");
                    arrivalDate = array[0].replace('-', '/');
                }


                if (!flightNumber.equalsIgnoreCase("")) {
                    // The flight number is carrier and number separated by whitespace, or written
                    // together after a two-character carrier code. For example, "AA 100" and
                    // "AA100" give carrier "AA" and number "100". The day of pickuptime is sent as
                    // the date segment of the request, as yyyy/MM/dd.
                    String[] flightArray = flightNumber.trim().contains(" ") ? flightNumber.trim().split("\\s+") : new String[]{flightNumber.trim().substring(0, 2), flightNumber.trim().substring(2)};
                    // Carrier, number and date reach the background task in that order, matching
                    // sendGET's parameters.
                    new FlightStatsAsny().execute(flightArray[0], flightArray[1], arrivalDate);
                }
            });
        } else
            holder.flight_track_img.setVisibility(View.GONE);
        // Status "0" or "12" shows the travel message and a cancel button. "11" shows a
        // not-yet-confirmed label in orange, plus cancel. Any other status shows the vehicle model
        // and a green track button, and a null status hides both actions.
        if (data.get(position).travel_status != null) {
            if (data.get(position).travel_status.trim().equals("0") || data.get(position).travel_status.trim().equals("12")) {
                holder.tripIdLay.setVisibility(View.VISIBLE);
                holder.trip_driver_name.setVisibility(View.VISIBLE);
                holder.trip_driver_name.setText(data.get(position).travel_msg);
                holder.trip_track.setVisibility(View.GONE);
                holder.trip_cancel.setVisibility(View.VISIBLE);
                holder.trip_cancel.setTag(position);
                holder.trip_cancel.setTextColor(CL.getColor(mContext, R.color.btn_gradient_1));
                holder.trip_cancel.setOnClickListener(v -> {
                    int pos = (int) v.getTag();
                    // passengers_log_id is trimmed and parsed as an int, so it must hold plain
                    // digits. The id goes into the field that openCancellation's submit button
                    // reads later.
                    selectedTripId = Integer.parseInt(data.get(pos).passengers_log_id.trim());
                    openCancellation();
                });
            } else if (data.get(position).travel_status.trim().equals("11")) {
                // An unconfirmed booking hides the trip id row and the name row.
                holder.tripIdLay.setVisibility(View.GONE);
                holder.trip_driver_name.setVisibility(View.GONE);
                holder.trip_track.setTag(position);
                holder.trip_track.setVisibility(View.VISIBLE);
                holder.trip_track.setText(NC.getString(R.string.yet_confirm));
                holder.trip_track.setTextColor(CL.getColor(mContext, R.color.limo_orange));

                holder.trip_cancel.setTag(position);
                holder.trip_cancel.setVisibility(View.VISIBLE);
                holder.trip_cancel.setOnClickListener(v -> {
                    int pos = (int) v.getTag();
                    selectedTripId = Integer.parseInt(data.get(pos).passengers_log_id.trim());
                    openCancellation();
                });
            } else {
                holder.tripIdLay.setVisibility(View.VISIBLE);
                holder.trip_driver_name.setVisibility(View.VISIBLE);
                holder.trip_driver_name.setText(data.get(position).model_name);
                holder.trip_track.setVisibility(View.VISIBLE);
                holder.trip_track.setText(NC.getString(R.string.track_now));
                holder.trip_track.setTextColor(CL.getColor(mContext, R.color.limo_green));
                holder.trip_cancel.setVisibility(View.GONE);
                holder.trip_track.setTag(position);
                holder.trip_track.setOnClickListener(v -> {
                    int pos = (int) v.getTag();
                    selectedTripId = Integer.parseInt(data.get(pos).passengers_log_id.trim());
                    // The trip id is saved in the session under trip_id before InProgressActivity
                    // starts for it.
                    SessionSave.saveSession("trip_id", selectedTripId + "", mContext);
                    InProgressActivity.start(mContext, selectedTripId);
                });
            }
        } else {
            holder.trip_track.setVisibility(View.GONE);
            holder.trip_cancel.setVisibility(View.GONE);
        }
    }

    /**
     * Builds and shows a full-screen dialog where the user enters a cancellation reason, with a
     * live character counter; submitting goes through the hosting activity's cancelRide.
     */
    private void openCancellation() {
        // notes_char_len is a format string filled with the current length and the maximum from
        // the cancel_reason_max integer resource. For example, if that resource held 100, typing
        // 12 characters would fill it with 12 and 100.
        String descriptionConcatenateStr = mContext.getString(R.string.notes_char_len);
        int maxDescriptionChar = mContext.getResources().getInteger(R.integer.cancel_reason_max);

        final Dialog canceDia = new Dialog(mContext);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        Window window = canceDia.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.getAttributes().windowAnimations = R.style.DialogStyle;
        // requestFeature must run before setContentView, because Android rejects feature requests
        // once content has been set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        canceDia.setContentView(R.layout.dia_cancel_ride);

        FontTextView txtNotesCount = canceDia.findViewById(R.id.txt_notes_count);
        txtNotesCount.setText(String.format(descriptionConcatenateStr, 0, maxDescriptionChar));
        canceDia.findViewById(R.id.iv_back).setOnClickListener(view -> canceDia.dismiss());
        EditText edt_reason = canceDia.findViewById(R.id.edt_message);
        edt_reason.setTypeface(AppController.getInstance().getTypeFace(1));
        edt_reason.setHint(NC.getString(R.string.write_your_message));
        ((FontTextView) canceDia.findViewById(R.id.txt_reason_for_cancellation)).setText(NC.getString(R.string.reason_for_cancellation));
        ((FontTextView) canceDia.findViewById(R.id.tv_len)).setText(NC.getString(R.string.Character_left));
        ((FontButton) canceDia.findViewById(R.id.btn_continue)).setText(NC.getString(R.string.submit));
        // Only afterTextChanged does any work; it refreshes the counter with the new length after
        // every edit.
        edt_reason.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                txtNotesCount.setText(String.format(descriptionConcatenateStr, s.length(), maxDescriptionChar));
            }
        });

        // An empty reason keeps the dialog open and shows a toast. Otherwise cancelRide receives
        // the trip id stored by the last cancel click, the reason, this dialog and the fixed "2".
        canceDia.findViewById(R.id.btn_continue).setOnClickListener(view -> {
            if (!TextUtils.isEmpty(edt_reason.getText().toString()))
                mContext.cancelRide(selectedTripId, edt_reason.getText().toString(), canceDia, "2");
            else
                Toast.makeText(mContext, NC.getString(R.string.cancel_reason), Toast.LENGTH_SHORT).show();
        });

        // The current window attributes are copied and the dialog is shown. Only then are width
        // and height set to MATCH_PARENT and applied, so the dialog fills the screen.
        lpWindow.copyFrom(window.getAttributes());
        canceDia.show();
        lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT;
        lpWindow.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lpWindow);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding only has to set values.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView map_image, driver_image, flight_track_img;
        private FontTextView txt_trip_id, trip_time, trip_track, trip_cancel, trip_driver_name;
        private LinearLayout tripIdLay;

        CustomViewHolder(View view) {
            super(view);
            tripIdLay = view.findViewById(R.id.tripId_lay);
            map_image = view.findViewById(R.id.map_image);
            txt_trip_id = view.findViewById(R.id.txt_trip_id);
            flight_track_img = view.findViewById(R.id.flight_track_img);
            driver_image = view.findViewById(R.id.driver_image);
            trip_time = view.findViewById(R.id.trip_time);
            trip_driver_name = view.findViewById(R.id.trip_driver_name);
            trip_track = view.findViewById(R.id.trip_track);
            trip_cancel = view.findViewById(R.id.trip_cancel);
        }
    }


    /**
     * Fills and shows the flight detail dialog from the values sendGET parsed. Each argument
     * mirrors the field of the same name, while status is read from its field directly.
     */
    private void flightInfoDialog(final Context context, final String flightName, final String flightNumber, final String flightArrivalDate, final String scheduledTime, String estimatedTime, String departureTerminal, String departureGate, final String actualTime) {

        // A dialog still showing from an earlier lookup is dismissed first, so two never stack.
        if (mAdFlightInfo != null && mAdFlightInfo.isShowing())
            mAdFlightInfo.dismiss();
        View view = View.inflate(context, R.layout.flight_track_dialog, null);

        mAdFlightInfo = new Dialog(context, R.style.NewDialog);
        mAdFlightInfo.setContentView(view);
        mAdFlightInfo.setCancelable(true);

        FontTextView flight_name, flight_number, arrivalDateTxt, schedule_time, estimated_time_txt, departure_terminal_txt, departure_gate_txt, flight_status, actual_time;
        LinearLayout flight_name_lay, flight_number_lay, arrivalDate_lay, scheduleDate_lay, estimated_lay, actual_time_lay;
        flight_name = mAdFlightInfo.findViewById(R.id.flight_name_txt);
        flight_number = mAdFlightInfo.findViewById(R.id.flight_number_txt);
        arrivalDateTxt = mAdFlightInfo.findViewById(R.id.arrival_date_txt);
        schedule_time = mAdFlightInfo.findViewById(R.id.scheduled_time_txt);
        estimated_time_txt = mAdFlightInfo.findViewById(R.id.estimated_time_txt);
        departure_terminal_txt = mAdFlightInfo.findViewById(R.id.departureTerminal_txt);
        departure_gate_txt = mAdFlightInfo.findViewById(R.id.departureGate_txt);

        flight_name_lay = mAdFlightInfo.findViewById(R.id.flight_name_lay);
        flight_number_lay = mAdFlightInfo.findViewById(R.id.flight_number_lay);
        arrivalDate_lay = mAdFlightInfo.findViewById(R.id.arrival_date_lay);
        scheduleDate_lay = mAdFlightInfo.findViewById(R.id.schedule_date_lay);
        estimated_lay = mAdFlightInfo.findViewById(R.id.estimated_lay);
        flight_status = mAdFlightInfo.findViewById(R.id.flightStatus);
        actual_time_lay = mAdFlightInfo.findViewById(R.id.actual_lay);
        actual_time = mAdFlightInfo.findViewById(R.id.actual_time_txt);

        // Name, number, arrival date and scheduled time each hide their whole row when empty.
        if (TextUtils.isEmpty(flightName))
            flight_name_lay.setVisibility(View.GONE);
        else {
            flight_name_lay.setVisibility(View.VISIBLE);
            flight_name.setText(flightName);
        }

        if (TextUtils.isEmpty(flightNumber))
            flight_number_lay.setVisibility(View.GONE);
        else {
            flight_number_lay.setVisibility(View.VISIBLE);
            flight_number.setText(flightNumber);
        }

        if (TextUtils.isEmpty(flightArrivalDate))
            arrivalDate_lay.setVisibility(View.GONE);
        else {
            arrivalDate_lay.setVisibility(View.VISIBLE);
            arrivalDateTxt.setText(flightArrivalDate);
        }

        if (TextUtils.isEmpty(scheduledTime))
            scheduleDate_lay.setVisibility(View.GONE);
        else {
            scheduleDate_lay.setVisibility(View.VISIBLE);
            schedule_time.setText(scheduledTime);
        }

        // A status equal to the localized landed text, ignoring case, shows the actual time
        // (hidden when empty) and hides the estimated row. Any other status shows the estimated
        // row, with "-" when no estimate was parsed.
        if (status.equalsIgnoreCase(NC.getString(R.string.landed))) {
            if (TextUtils.isEmpty(actualTime))
                actual_time_lay.setVisibility(View.GONE);
            else {
                actual_time_lay.setVisibility(View.VISIBLE);
                actual_time.setText(actualTime);
            }
            estimated_lay.setVisibility(View.GONE);
        } else {
            actual_time_lay.setVisibility(View.GONE);
            estimated_lay.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(estimatedTime))
                estimated_time_txt.setText("-");
            else
                estimated_time_txt.setText(estimatedTime);
        }


        // Terminal, gate and status always stay visible and fall back to "-".
        if (TextUtils.isEmpty(departureTerminal))
            departure_terminal_txt.setText("-");
        else
            departure_terminal_txt.setText(departureTerminal);

        if (TextUtils.isEmpty(departureGate))
            departure_gate_txt.setText("-");
        else
            departure_gate_txt.setText(departureGate);

        if (TextUtils.isEmpty(status))
            flight_status.setText("-");
        else
            flight_status.setText(status);

        mAdFlightInfo.show();
    }

    /**
     * Resets every parsed flight value to an empty string and flightLinkStatus to false before a
     * new response is read. Values from an earlier flight therefore never carry over, and a parse
     * that fails part way leaves the flag false.
     */
    private void clearText() {
        flightName = "";
        flightNumber = "";
        scheduledTime = "";
        estimatedTime = "";
        departureTerminal = "";
        departureGate = "";
        flightArrivalDate = "";
        actualTime = "";
        status = "";
        timeZoneAbbreviation = "";
        arrivalFSCode = "";
        this.arrivalCountryName = "";
        flightLinkStatus = false;
    }

    // Maps FlightStats status codes to readable text; unknown codes are returned unchanged
    private String checkStatus(String status) {
        String statusTxt = "";
        switch (status) {
            case "A":
                statusTxt = "Active";
                break;
            case "C":
                statusTxt = "Canceled";
                break;
            case "D":
                statusTxt = "Diverted";
                break;
            case "DN":
                statusTxt = "Data source needed";
                break;
            case "L":
                statusTxt = "Landed";
                break;
            case "NO":
                statusTxt = "Not Operational";
                break;
            case "R":
                statusTxt = "Redirected";
                break;
            case "S":
                statusTxt = "Scheduled";
                break;
            case "U":
                statusTxt = "Unknown";
                break;
            default:
                statusTxt = status;
                break;
        }

        return statusTxt;
    }

    /**
     * Runs one flight lookup: it shows a blocking progress dialog, calls sendGET off the main
     * thread, then shows either the detail dialog or the error toast.
     */
    private class FlightStatsAsny extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final View view = View.inflate(mContext, R.layout.progress_bar, null);
            // The dialog is not cancelable, so the user waits until onPostExecute dismisses it.
            mDialog = new Dialog(mContext, R.style.dialogwinddow);
            mDialog.setContentView(view);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strParam) {
            try {
                // Only an IOException gives false; sendGET throws one on a network failure or a
                // non-200 reply. JSON and date errors are caught inside sendGET and show up as a
                // false flightLinkStatus instead.
                sendGET(strParam[0], strParam[1], strParam[2]);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mDialog.isShowing())
                mDialog.dismiss();

            // A failed request and a response missing required sections both end in the same error
            // toast.
            if (result) {
                if (flightLinkStatus)
                    flightInfoDialog(mContext, flightName, flightNumber, flightArrivalDate, scheduledTime, estimatedTime, departureTerminal, departureGate, actualTime);
                else
                    serverError();
            } else
                serverError();
        }
    }

    /**
     * Requests the status of a flight, given by carrier, flight number and arrival date, from
     * FlightStats, then parses the first flight status into the adapter's flight fields.
     */
    private void sendGET(String carrier, String flightNumber, String date) throws IOException {
        // The URL passes through TaxiUtil.hostOverride before it is opened. appId and appKey come
        // from the session keys flight_id and flight_stats_app_key, and utc=false asks for local
        // times.
        URL url = new URL(TaxiUtil.hostOverride("https://api.flightstats.com/flex/flightstatus/rest/v2/json/flight/status/" + carrier + "/" + flightNumber + "/arr/" + date + "?appId=" + SessionSave.getSession("flight_id", mContext) + "&appKey=" + SessionSave.getSession("flight_stats_app_key", mContext) + "&utc=false", mContext));
        HttpURLConnection con = (HttpURLConnection) url.openConnection();

        con.setRequestProperty("Content-Language", "en-US");
        con.setRequestProperty("Cache-Control", "no-cache");
        con.connect();

        int responseCode = con.getResponseCode();
        // Any response code other than 200 becomes an IOException, which FlightStatsAsny turns
        // into the error toast.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuilder response = new StringBuilder();

            // Lines are joined without separators, which still leaves valid JSON text.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            try {
                // clearText runs before parsing, so a failure below leaves blank fields and a
                // false flightLinkStatus.
                clearText();
                JSONObject responseJson = new JSONObject(response.toString());
                // formatter keeps only the hour and minute of a parsed dateLocal; for example, a
                // time of 14:05:00 becomes "14:05".
                DateFormat formatter = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                System.out.println("flight_api1" + response.toString());
                System.out.println("flight_api2" + responseJson.toString());


                // The displayed number is rebuilt as the carrier, a space and the number; for
                // example, "AA" and "100" give "AA 100".
                this.flightNumber = carrier + " " + flightNumber;

                JSONObject jsonAppendix = null;
                JSONArray airlineJsonArray = null, airportJsonArray = null, flightStatusJsonArray = null;

                if (responseJson.has("appendix") && responseJson.getJSONObject("appendix") != null) {
                    jsonAppendix = responseJson.getJSONObject("appendix");

                    if (jsonAppendix.has("airlines") && jsonAppendix.getJSONArray("airlines") != null) {
                        airlineJsonArray = jsonAppendix.getJSONArray("airlines");

                        if (airlineJsonArray.length() > 0) {
                            // flightName takes the name of an airline whose fs code matches the
                            // carrier, ignoring case. With several matches the last one wins, and
                            // with none it stays empty.
                            for (int i = 0; i < airlineJsonArray.length(); i++) {
                                if (carrier.equalsIgnoreCase(airlineJsonArray.getJSONObject(i).getString("fs")))
                                    this.flightName = airlineJsonArray.getJSONObject(i).getString("name");
                            }
                        }
                    }

                    if (jsonAppendix.has("airports") && jsonAppendix.getJSONArray("airports") != null) {
                        airportJsonArray = jsonAppendix.getJSONArray("airports");
                    }
                }

                // Only the first entry of flightStatuses is read.
                if (responseJson.has("flightStatuses") && responseJson.getJSONArray("flightStatuses") != null) {
                    flightStatusJsonArray = responseJson.getJSONArray("flightStatuses");
                    if (flightStatusJsonArray != null && flightStatusJsonArray.length() > 0) {
                        status = checkStatus(flightStatusJsonArray.getJSONObject(0).getString("status"));

                        if (flightStatusJsonArray.getJSONObject(0).has("arrivalAirportFsCode") &&
                                flightStatusJsonArray.getJSONObject(0).getString("arrivalAirportFsCode") != null) {
                            arrivalFSCode = flightStatusJsonArray.getJSONObject(0).getString("arrivalAirportFsCode");
                        }


                        // arrivalCountryName comes from an airport whose fs equals the arrival
                        // code; it stays empty when no airport matches.
                        if (airportJsonArray != null && airportJsonArray.length() > 0) {
                            for (int i = 0; i < airportJsonArray.length(); i++) {
                                if (airportJsonArray.getJSONObject(i).getString("fs").equalsIgnoreCase(arrivalFSCode)) {
                                    this.arrivalCountryName = (airportJsonArray.getJSONObject(i).getString("countryName"));
                                }
                            }
                        }

                        if (flightStatusJsonArray.getJSONObject(0).has("arrivalDate") && flightStatusJsonArray.getJSONObject(0).getJSONObject("arrivalDate") != null &&
                                flightStatusJsonArray.getJSONObject(0).getJSONObject("arrivalDate").getString("dateLocal") != null) {
                            // dateLocal is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss.
                            // DateFormat.parse reads from the start of the string, so trailing
                            // text such as fractional seconds is ignored. The result is
                            // reformatted as dd-MMM-yyyy: day, short month name, year.
                            String dateTime = flightStatusJsonArray.getJSONObject(0).getJSONObject("arrivalDate").getString("dateLocal");

                            SimpleDateFormat dateLocalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            SimpleDateFormat arrivalDateFormat = new SimpleDateFormat("dd-MMM-yyyy");

                            Date arrival = dateLocalFormat.parse(dateTime);
                            this.flightArrivalDate = arrivalDateFormat.format(arrival);
                        }

                        // Scheduled gate arrival, estimated gate arrival and actual runway arrival
                        // are each shown as HH:mm, a space, the arrival country name and the time_
                        // string, e.g. "14:05 " then the country and that suffix. A missing entry
                        // leaves its field empty.
                        if (flightStatusJsonArray.getJSONObject(0).has("operationalTimes") && flightStatusJsonArray.getJSONObject(0).getJSONObject("operationalTimes") != null) {
                            if (flightStatusJsonArray.getJSONObject(0).getJSONObject("operationalTimes").has("scheduledGateArrival") &&
                                    flightStatusJsonArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("scheduledGateArrival") != null &&
                                    flightStatusJsonArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("scheduledGateArrival").has("dateLocal") &&
                                    flightStatusJsonArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("scheduledGateArrival").getString("dateLocal") != null) {
                                scheduledTime = (formatter.format(simpleDateFormat.parse(flightStatusJsonArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("scheduledGateArrival").getString("dateLocal")))) + " " + this.arrivalCountryName + NC.getResources().getString(R.string.time_);
                            }

                            if (flightStatusJsonArray.getJSONObject(0).getJSONObject("operationalTimes").has("estimatedGateArrival") &&
                                    flightStatusJsonArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("estimatedGateArrival") != null &&
                                    flightStatusJsonArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("estimatedGateArrival").has("dateLocal") &&
                                    flightStatusJsonArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("estimatedGateArrival").getString("dateLocal") != null) {
                                estimatedTime = (formatter.format(simpleDateFormat.parse(flightStatusJsonArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("estimatedGateArrival").getString("dateLocal")))) + " " + this.arrivalCountryName + NC.getResources().getString(R.string.time_);
                            }


                            if (flightStatusJsonArray.getJSONObject(0).getJSONObject("operationalTimes").has("actualRunwayArrival") &&
                                    flightStatusJsonArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("actualRunwayArrival") != null &&
                                    flightStatusJsonArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("actualRunwayArrival").has("dateLocal") &&
                                    flightStatusJsonArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("actualRunwayArrival").getString("dateLocal") != null) {
                                actualTime = (formatter.format(simpleDateFormat.parse(flightStatusJsonArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("actualRunwayArrival").getString("dateLocal")))) + " " + this.arrivalCountryName + NC.getString(R.string.time_);
                            }
                        }

                        // The arrival terminal and arrival gate are stored in departureTerminal
                        // and departureGate, which the detail dialog shows.
                        if (flightStatusJsonArray.getJSONObject(0).has("airportResources") && flightStatusJsonArray.getJSONObject(0).getJSONObject("airportResources") != null) {
                            if (flightStatusJsonArray.getJSONObject(0).getJSONObject("airportResources").has("arrivalTerminal") && flightStatusJsonArray.getJSONObject(0).getJSONObject("airportResources").getString("arrivalTerminal") != null) {
                                this.departureTerminal = flightStatusJsonArray.getJSONObject(0).getJSONObject("airportResources").getString("arrivalTerminal");
                            }

                            if (flightStatusJsonArray.getJSONObject(0).getJSONObject("airportResources").has("arrivalGate") && flightStatusJsonArray.getJSONObject(0).getJSONObject("airportResources").getString("arrivalGate") != null) {
                                this.departureGate = flightStatusJsonArray.getJSONObject(0).getJSONObject("airportResources").getString("arrivalGate");
                            }
                        }
                    }
                }

                // The flag is true only when appendix, airlines, airports and flightStatuses were
                // all present. An exception earlier in parsing skips this line, so the flag keeps
                // the false set by clearText.
                flightLinkStatus = !(jsonAppendix == null || airlineJsonArray == null || airportJsonArray == null || flightStatusJsonArray == null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw new IOException("flight status HTTP " + responseCode);
        }
    }

    /**
     * Posts the no-information toast through a main-looper Handler, so it can be called from any
     * thread.
     */
    private void serverError() {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, NC.getString(R.string.no_info_right_now), Toast.LENGTH_SHORT).show());
    }
}
