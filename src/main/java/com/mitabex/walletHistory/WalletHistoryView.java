/*
 * Builds the wallet history screen from a layout and acts as the contract's view. It shows the
 * balance header, feeds entries into a WalletHistoryAdapter and shows a loading dialog. A scroll
 * listener asks the presenter for the next page when the last row is reached, and each returned
 * page is appended to the adapter's list. attachActivity must run before dialogs, messages or back
 * navigation are used, and paging stays off until setPresenter has run.
 */
package com.mitabex.walletHistory;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitabex.R;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.util.AppController;
import com.mitabex.util.NC;
import com.mitabex.util.NetworkStatus;
import com.mitabex.util.SessionSave;
import com.mitabex.util.Utility;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.List;

/**
 * View class for {@link WalletHistoryActivity}
 */

public class WalletHistoryView extends FrameLayout implements WalletHistoryContract.View {
    private WalletHistoryContract.Presenter presenter;
    private TickerView txtWalletAmount;
    private FontTextView txtLastUpdate;
    private RecyclerView rvWalletHistory;
    private WalletHistoryActivity walletHistoryActivity;
    /**
     * Paging state: limit is the row count expected once the next requested page arrives, prevLimt
     * holds the previous limit, maxLimit is the page size sent with each request, and start is the
     * page counter sent as the start value.
     */
    private int limit = WalletHistoryPresenter.PAGE_SIZE, prevLimt, maxLimit = WalletHistoryPresenter.PAGE_SIZE, start = 0;
    private WalletHistoryAdapter adapter;
    private FontTextView currentBalance;
    private Dialog loadingDialog;

    public WalletHistoryView(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.activity_wallet_history, this);
        txtWalletAmount = findViewById(R.id.txt_wallet_amount);
        txtWalletAmount.setTypeface(AppController.getInstance().getTypeFace(1));
        txtLastUpdate = findViewById(R.id.txt_last_update);
        rvWalletHistory = findViewById(R.id.rv_wallet_history);
        currentBalance = findViewById(R.id.current_balance);
        LinearLayoutManager manager = new LinearLayoutManager(walletHistoryActivity);
        rvWalletHistory.setLayoutManager(manager);
        rvWalletHistory.setHasFixedSize(true);
        currentBalance.setText(NC.getString(R.string.my_current_balance));
        // The listener reads the activity field at click time, so it works once attachActivity has
        // run.
        findViewById(R.id.ic_back).setOnClickListener(view -> walletHistoryActivity.onBackPressed());

        // Called on rvWalletHistory pagination.
        rvWalletHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    // True when the last item is visible, that is, when the first visible position
                    // plus the number of visible children reaches the total.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                        if (totalItemCount >= WalletHistoryPresenter.PAGE_SIZE && limit >= prevLimt) {
                            // Trace: after the first 10 rows, total 10 equals limit 10, so start
                            // becomes 1, limit becomes 20, and page 1 is requested with size 10.
                            // Further scrolls do nothing until the list reaches 20 rows. A page
                            // shorter than 10 leaves the total below limit, so no more requests
                            // follow.
                            if (totalItemCount == limit) {
                                start++;
                                prevLimt = limit;
                                limit = limit + WalletHistoryPresenter.PAGE_SIZE;
                                if (presenter != null) {
                                    presenter.callWalletHistory(start, maxLimit);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void setPresenter(WalletHistoryContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void attachActivity(WalletHistoryActivity walletHistoryActivity) {
        this.walletHistoryActivity = walletHistoryActivity;
    }

    @Override
    public void showMessage(int dialogType, String message) {
        // dialogType is not used; every message appears as a plain alert with an OK button.
        Utility.alert_view(walletHistoryActivity, ""+NC.getString(R.string.message), message, ""+NC.getString(R.string.ok), "");
    }

    @Override
    public void getWalletAmountDate(String walletAmount, String lastUpdate) {
        // The number character list lets the ticker animate digit changes.
        txtWalletAmount.setCharacterLists(TickerUtils.provideNumberList());
        txtWalletAmount.setText(SessionSave.getSession("Currency", walletHistoryActivity).trim()+walletAmount);
        // The label is hidden when the date is empty, though its text is still set.
        txtLastUpdate.setVisibility(TextUtils.isEmpty(lastUpdate) ? GONE : VISIBLE);
        txtLastUpdate.setText(NC.getString(R.string.last_update)+" "+lastUpdate);
    }

    @Override
    public void setWalletHistoryList(List<WalletHistoryResponse.Detail> walletHistoryList) {
        // A null or empty page changes nothing. The first non-empty page becomes the adapter's
        // list and runs the entry animation, and later pages are added to that same list before
        // the whole list is redrawn.
        if (walletHistoryList != null && walletHistoryList.size() > 0) {
            if (adapter == null) {
                adapter = new WalletHistoryAdapter(walletHistoryActivity, walletHistoryList);
                rvWalletHistory.setAdapter(adapter);
                runLayoutAnimation(rvWalletHistory);
            }else {
                adapter.getWalletHistoryList().addAll(walletHistoryList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showDialog() {
        try {
            if (NetworkStatus.isOnline(walletHistoryActivity)) {
                // Dismisses any dialog this view already shows, so repeated calls leave only one
                // on screen. When offline, no dialog is shown.
                if (loadingDialog!=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                View view = inflate(walletHistoryActivity, R.layout.progress_bar, null);
                loadingDialog = new Dialog(walletHistoryActivity, R.style.dialogwinddow);
                loadingDialog.setContentView(view);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeDialog() {
        try {
           if (loadingDialog!=null && loadingDialog.isShowing()) {
               loadingDialog.dismiss();
           }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setLayout animation.
     *
     * @param rvWalletHistory set on Recycler view
     */
    private void runLayoutAnimation(final RecyclerView rvWalletHistory) {
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(rvWalletHistory.getContext(), R.anim.layout_anim_bottom_top);

        rvWalletHistory.setLayoutAnimation(controller);
        // Rebinding makes the new animation apply to rows that are already bound, and
        // scheduleLayoutAnimation runs it on the next layout pass.
        if (rvWalletHistory.getAdapter() != null) {
            rvWalletHistory.getAdapter().notifyDataSetChanged();
        }
        rvWalletHistory.scheduleLayoutAnimation();
    }
}
