/*
 * Loads the wallet history and balance header for the view, either by parsing a response handed in
 * at launch or by requesting pages from the model. start shows the loading dialog and then loads
 * the initial data. Each result path closes the dialog, passes the parsed entries to the view for
 * appending, and updates the wallet amount and last recharge date.
 */
package com.mitabex.walletHistory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitabex.R;
import com.mitabex.interfaces.APIResult;
import com.mitabex.util.NC;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter class for {@link WalletHistoryActivity}
 */

public class WalletHistoryPresenter implements WalletHistoryContract.Presenter {

    private WalletHistoryContract.Model model;
    private WalletHistoryContract.View view;
    private String walletInitialResponse;
    /**
     * Rows per request; the view also uses this value for its paging thresholds.
     */
    public static final int PAGE_SIZE = 10;
    private static final int FIRST_PAGE = 0;

    /**
     * Creates the presenter instance
     *
     * @param model {@link WalletHistoryContract.Model}
     * @param view  {@link WalletHistoryContract.View}
     */
    WalletHistoryPresenter(WalletHistoryContract.Model model, WalletHistoryContract.View view, String walletInitialResponse) {
        this.model = model;
        this.view = view;
        this.walletInitialResponse = walletInitialResponse;
        // Registers itself with the view so the view's scroll listener can request further pages.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        view.showDialog();
        loadWalletIntialData();
    }

    @Override
    public void callWalletHistory(int start, int limit) {
        model.getWalletHistory(start, limit, new APIResult() {
            @Override
            public void getResult(boolean success, String response) {
                try {
                    // Closed first so the dialog goes away whatever the outcome.
                    view.closeDialog();
                    if (success) {
                        JSONObject jobject = new JSONObject(response);
                        // getInt and getString throw JSONException when a key is missing, which
                        // lands in the catch below. Status 1 means success, and any other value
                        // shows the server's message.
                        if (jobject.getInt("status") == 1) {
                            List<WalletHistoryResponse.Detail> walletHistoryList = new Gson().fromJson(jobject.getJSONArray("detail").toString(),
                                    new TypeToken<List<WalletHistoryResponse.Detail>>() {
                                    }.getType());
                            view.setWalletHistoryList(walletHistoryList);
                            view.getWalletAmountDate(jobject.getString("passenger_wallet_amt"), jobject.getString("last_wallet_recharge_date"));
                        } else {
                            // FIRST_PAGE, which is zero, is passed as the dialog type, and the
                            // view's showMessage does not read that argument.
                            view.showMessage(FIRST_PAGE, jobject.getString("message"));
                        }
                    } else {
                        view.showMessage(FIRST_PAGE, NC.getString(R.string.server_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.closeDialog();
                }
            }
        });
    }

    @Override
    public void loadWalletIntialData() {
        if (walletInitialResponse != null) {
            try {
               view.closeDialog();
                JSONObject jobject = new JSONObject(walletInitialResponse);
                // Unlike callWalletHistory, a status other than 1 in the launch response shows
                // nothing.
                if (jobject.getInt("status") == 1) {
                    List<WalletHistoryResponse.Detail> walletHistoryList = new Gson().fromJson(jobject.getJSONArray("detail").toString(),
                            new TypeToken<List<WalletHistoryResponse.Detail>>() {
                            }.getType());
                    view.setWalletHistoryList(walletHistoryList);
                    view.getWalletAmountDate(jobject.getString("passenger_wallet_amt"), jobject.getString("last_wallet_recharge_date"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                view.closeDialog();
            }
        } else {
            // With no launch response, the first page of PAGE_SIZE rows is requested from the
            // server.
            callWalletHistory(FIRST_PAGE, PAGE_SIZE);
        }
    }
}
