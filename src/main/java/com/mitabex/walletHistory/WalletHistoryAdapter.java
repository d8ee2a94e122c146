/*
 * Binds each wallet history entry to a row showing its date, closing balance, amount and status,
 * and uses the entry's trip id to choose between a trip layout and a wallet recharge layout. Rows
 * with trip payment type 1 are clickable and open the trip detail screen after showing a progress
 * dialog. That dialog is kept in a field and dismissed by closeDialog, which getItemCount also
 * calls each time the RecyclerView asks for the count.
 */
package com.mitabex.walletHistory;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.mitabex.R;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.tripHistory.TripDetailActivity;
import com.mitabex.util.CL;
import com.mitabex.util.NC;
import com.mitabex.util.NetworkStatus;
import com.mitabex.util.SessionSave;

import java.util.List;

public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.MyViewHolder> {

    private Context context;
    /**
     * The same list instance that the view later appends pages to through getWalletHistoryList, so
     * additions show after a notify call.
     */
    private List<WalletHistoryResponse.Detail> walletHistoryList;
    private Dialog mDialog;

    public WalletHistoryAdapter(Context context, List<WalletHistoryResponse.Detail> walletHistoryList) {
        this.walletHistoryList = walletHistoryList;
        this.context = context;
    }

    public List<WalletHistoryResponse.Detail> getWalletHistoryList() {
        return walletHistoryList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        FontTextView txt_recharge, txt_recharge_date, txt_wallet_amount,
                txt_wallet_status,txt_closing_balance;

        LinearLayout wallet_history_parent_lay;
        AppCompatImageView wallet_icon;

        public MyViewHolder(View view) {
            super(view);
            wallet_icon = view.findViewById(R.id.wallet_icon);
            txt_recharge= view.findViewById(R.id.txt_recharge);
            txt_recharge_date= view.findViewById(R.id.txt_recharge_date);
            txt_wallet_amount= view.findViewById(R.id.txt_wallet_amount);
            txt_wallet_status= view.findViewById(R.id.txt_wallet_status);
            wallet_history_parent_lay= view.findViewById(R.id.wallet_history_parent_lay);
            txt_closing_balance= view.findViewById(R.id.txt_closing_balance);

        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.wallet_history_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final WalletHistoryResponse.Detail resValue = walletHistoryList.get(position);

        holder.txt_recharge_date.setText(resValue.createdate);
        holder.txt_closing_balance.setText(NC.getString(R.string.closing_bal) +" "+SessionSave.getSession("Currency", context)+resValue.current_amount);


        // trip_id must be numeric text, because Integer.parseInt throws on anything else,
        // including null. A value above zero marks a trip entry, and zero or less marks a wallet
        // recharge.
        if (Integer.parseInt(resValue.trip_id)>0) {
            // Only payment type 1 with credit_debit 1 counts as a credit. For example, amount "50"
            // becomes "+" plus the session currency plus "50" in green with the reverted amount
            // label, while any other combination gets "-" and the gradient color.
            holder.txt_wallet_amount.setText(resValue.trip_payment_type == 1 && resValue.credit_debit ==1 ? "+"+SessionSave.getSession("Currency", context)+resValue.amount :
                    "-"+SessionSave.getSession("Currency", context)+resValue.amount);
            // Status priority: type 2 is always labelled advance whatever credit_debit holds, then
            // the credit case, then trip fare for everything else.
            holder.txt_wallet_status.setText(resValue.trip_payment_type == 2?NC.getString(R.string.advance):
                     resValue.trip_payment_type == 1 && resValue.credit_debit ==1?NC.getString(R.string.reverted_amount):NC.getString(R.string.trip_fare));
            holder.txt_wallet_amount.setTextColor(resValue.trip_payment_type == 1 && resValue.credit_debit ==1?CL.getColor(context, R.color.limo_green):
                    CL.getColor(context, R.color.btn_gradient_1));
            holder.txt_recharge.setText(NC.getString(R.string.trip_id)+" "+resValue.trip_id);
            holder.wallet_icon.setBackgroundResource(R.drawable.ic_car_01);
            if (resValue.trip_payment_type == 1) {
                holder.txt_recharge.setPaintFlags(holder.txt_recharge.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                holder.wallet_history_parent_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shown before the detail screen starts so the user sees progress while it
                        // opens. The cast requires the adapter's context to be an
                        // AppCompatActivity.
                        showDialog();
                        TripDetailActivity.startActivity((AppCompatActivity) context, resValue.trip_id, v);
                    }
                });
            } else {
                // Holders are recycled, so every branch resets the underline and click listener a
                // previous row may have left. Only the underline flag is cleared.
                holder.txt_recharge.setPaintFlags(holder.txt_recharge.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                holder.wallet_history_parent_lay.setOnClickListener(null);
            }
        }else {
            holder.wallet_history_parent_lay.setOnClickListener(null);
            holder.txt_recharge.setPaintFlags(holder.txt_recharge.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            // Recharge rows show no status text and always a positive green amount.
            holder.txt_wallet_status.setText("");
            holder.txt_recharge.setText(NC.getString(R.string.wallet_recharge));
            holder.wallet_icon.setBackgroundResource(R.drawable.ic_wallet_payment);
            holder.txt_wallet_amount.setTextColor(CL.getColor(context, R.color.limo_green));
            holder.txt_wallet_amount.setText("+" + SessionSave.getSession("Currency", context) + resValue.amount);
        }
    }

    @Override
    public int getItemCount() {
        // Dismisses any progress dialog whenever the RecyclerView asks for the count, which it
        // does during layout, so a dialog opened by a row click closes the next time the list lays
        // out.
        closeDialog();
        return walletHistoryList.size();
    }

    /** close dialog */
    public void closeDialog() {
        try {
            // The null check covers the case where no row has been clicked yet. Exceptions from
            // dismissing are printed and ignored.
            if (mDialog!=null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** show dialog */
    public void showDialog() {
        try {
            // When offline, no dialog is created. When online, each call builds a new
            // non-cancelable dialog and stores it in mDialog in place of the earlier reference.
            if (NetworkStatus.isOnline(context)) {
                View view = View.inflate(context, R.layout.progress_bar, null);
                mDialog = new Dialog(context, R.style.dialogwinddow);
                mDialog.setContentView(view);
                mDialog.setCancelable(false);
                mDialog.show();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
