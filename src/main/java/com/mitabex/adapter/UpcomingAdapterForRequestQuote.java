/*
 * Binds requested quotes to rows of request_quote_list_item and handles the row actions. The price
 * and accept button show only when fare_request_send is 1. Accept either starts PaymentActivity
 * with a BookInfo built from the quote, or shows a yes/no alert that calls
 * TripHistory.acceptRideWithoutAdvancePayment. Cancel opens a dialog that needs a reason before it
 * calls TripHistory.cancelRide.
 */
package com.mitabex.adapter;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitabex.R;
import com.mitabex.Widgets.FontButton;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.data.apiData.RequestQuoteResponse;
import com.mitabex.limoHome.data.BookInfo;
import com.mitabex.payment.PaymentActivity;
import com.mitabex.tripHistory.TripHistory;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.Utility;

import java.util.List;

/**
 * Rows of the requested-quotes list. A priced quote can be accepted: directly when it asks for no
 * advance, otherwise through the payment screen (screen 6) for the advance. Any quote can be
 * cancelled with a reason.
 */
public class UpcomingAdapterForRequestQuote extends RecyclerView.Adapter<UpcomingAdapterForRequestQuote.CustomViewHolder> {
    private final List<RequestQuoteResponse.Detail> data;
    private final TripHistory mContext;
    /**
     * The wallet balance, fixed when the adapter is built and passed unchanged to PaymentActivity;
     * a new balance needs a new adapter.
     */
    private final double passengerWalletAmt;

    public UpcomingAdapterForRequestQuote(TripHistory mContext, List<RequestQuoteResponse.Detail> data, double passengerWalletAmt) {
        this.mContext = mContext;
        this.data = data;
        this.passengerWalletAmt = passengerWalletAmt;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.request_quote_list_item, parent, false);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        RequestQuoteResponse.Detail quote = data.get(position);
        String currency = SessionSave.getSession("Currency", mContext);
        holder.txt_trip_id.setText(NC.getString(R.string.trip_id).concat("# ").concat(String.valueOf(quote.trip_id)));
        holder.trip_time.setText(quote.pickup_time);
        holder.txt_model_name.setText(quote.model_name);
        holder.txt_pickup_loc.setText(quote.current_location);
        holder.txt_drop_loc.setText(quote.drop_location);
        // Visibility is set in both branches because rows are recycled; without that, an accept
        // button from a priced quote could show on an unpriced one.
        if (quote.fare_request_send == 1) {
            holder.txt_quote_amount.setText(NC.getString(R.string.quoted_price) + " " + currency + quote.manual_pricing_amt);
            holder.quote_accept.setVisibility(View.VISIBLE);
        } else {
            holder.txt_quote_amount.setText(NC.getString(R.string.awaiting_quote));
            holder.quote_accept.setVisibility(View.GONE);
        }
        // The advance line needs both flags, so fare_request_send 0 with advance_payment_trip 1
        // hides it, since no price has been sent.
        if (quote.fare_request_send == 1 && quote.advance_payment_trip == 1) {
            holder.txt_advance_amount.setVisibility(View.VISIBLE);
            holder.txt_advance_amount.setText(NC.getString(R.string.advance) + " " + currency + quote.advance_payment_amt_api);
        } else
            holder.txt_advance_amount.setVisibility(View.GONE);

        // Positions go into tags and are read back in the listeners, so a tap finds its quote in
        // data when it is clicked.
        holder.quote_accept.setTag(position);
        holder.quote_accept.setOnClickListener(v -> accept(data.get((int) v.getTag())));
        holder.quote_cancel.setTag(position);
        holder.quote_cancel.setOnClickListener(v -> openCancellation(data.get((int) v.getTag()).trip_id));
    }

    /**
     * Branches only on advance_payment_trip. It is reached only through quote_accept, which
     * binding hides unless fare_request_send is 1.
     */
    private void accept(RequestQuoteResponse.Detail quote) {
        if (quote.advance_payment_trip == 1) {
            BookInfo bookInfo = new BookInfo();
            bookInfo.setTrip_id(quote.trip_id);
            bookInfo.setTravelModelId(quote.model_id);
            // Two advance values go to the payment screen: advance_payment_amt as the advance
            // amount, and advance_payment_amt_api, the value shown in the row, as the manual-price
            // advance.
            bookInfo.setAdvancePaymentAmt(quote.advance_payment_amt);
            bookInfo.setManualPriceAdvanceAmt(quote.advance_payment_amt_api);
            // The origin constant and the BookInfo carry the quote; the remaining arguments are
            // the fixed values null, "" and false.
            PaymentActivity.start(mContext, TaxiUtil.FROM_REQUEST_QUOTE_SCREEN, bookInfo, passengerWalletAmt, null, "", false);
        } else {
            // accept_quote_confirm is formatted with currency plus price, so "$" and "80" give
            // "$80".
            String message = String.format(NC.getString(R.string.accept_quote_confirm), SessionSave.getSession("Currency", mContext) + quote.manual_pricing_amt);
            // Yes passes the trip id and the alert itself to acceptRideWithoutAdvancePayment and
            // does not dismiss it here; No only dismisses.
            Utility.showAlert(mContext, 0, NC.getString(R.string.message), message, NC.getString(R.string.yes),
                    (dialog, which) -> mContext.acceptRideWithoutAdvancePayment(quote.trip_id, dialog),
                    NC.getString(R.string.no), (dialog, which) -> dialog.dismiss(), true, 0);
        }
    }

    /**
     * The quote is cancelled only with a reason; TripHistory.cancelRide then reloads the quotes.
     */
    private void openCancellation(int tripId) {
        final Dialog canceDia = new Dialog(mContext);
        Window window = canceDia.getWindow();
        // requestFeature must run before setContentView or Android throws; the transparent
        // background lets the layout's own shape show.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        canceDia.setContentView(R.layout.dia_cancel_ride);
        // The counter text is set once to 0 of the maximum from the cancel_reason_max resource.
        int maxDescriptionChar = mContext.getResources().getInteger(R.integer.cancel_reason_max);
        ((FontTextView) canceDia.findViewById(R.id.txt_notes_count)).setText(String.format(mContext.getString(R.string.notes_char_len), 0, maxDescriptionChar));
        ((FontTextView) canceDia.findViewById(R.id.txt_reason_for_cancellation)).setText(NC.getString(R.string.reason_for_cancellation));
        ((FontTextView) canceDia.findViewById(R.id.tv_len)).setText(NC.getString(R.string.Character_left));
        ((FontButton) canceDia.findViewById(R.id.btn_continue)).setText(NC.getString(R.string.submit));
        canceDia.findViewById(R.id.iv_back).setOnClickListener(view -> canceDia.dismiss());
        EditText edt_reason = canceDia.findViewById(R.id.edt_message);
        edt_reason.setHint(NC.getString(R.string.write_your_message));
        canceDia.findViewById(R.id.btn_continue).setOnClickListener(view -> {
            // TextUtils.isEmpty rejects only a zero-length reason, so a reason of spaces is sent
            // as is; the last argument, "1", goes to cancelRide unchanged.
            if (!TextUtils.isEmpty(edt_reason.getText().toString()))
                mContext.cancelRide(tripId, edt_reason.getText().toString(), canceDia, "1");
            else
                Toast.makeText(mContext, NC.getString(R.string.cancel_reason), Toast.LENGTH_SHORT).show();
        });
        canceDia.show();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        private FontTextView txt_trip_id, trip_time, txt_model_name, txt_pickup_loc, txt_drop_loc, txt_quote_amount, txt_advance_amount, quote_accept, quote_cancel;

        CustomViewHolder(View view) {
            super(view);
            txt_trip_id = view.findViewById(R.id.txt_trip_id);
            trip_time = view.findViewById(R.id.trip_time);
            txt_model_name = view.findViewById(R.id.txt_model_name);
            txt_pickup_loc = view.findViewById(R.id.txt_pickup_loc);
            txt_drop_loc = view.findViewById(R.id.txt_drop_loc);
            txt_quote_amount = view.findViewById(R.id.txt_quote_amount);
            txt_advance_amount = view.findViewById(R.id.txt_advance_amount);
            quote_accept = view.findViewById(R.id.quote_accept);
            quote_cancel = view.findViewById(R.id.quote_cancel);
        }
    }
}
